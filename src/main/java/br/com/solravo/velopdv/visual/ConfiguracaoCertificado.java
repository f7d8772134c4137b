/*
 * A modal dialog that picks the certificate used for NFCe and stores it for the current company.
 * The certificate is either an A1 file, taken from disk or downloaded by ElevaCertificadoService,
 * or an A3 certificate installed in the Windows user key store. Selecting or importing loads the
 * certificate into the shared certificado field, and for A1 the password into senhaCertificado,
 * setting isValid when the checks pass. Gravar builds an ElevaEmpresaCertificado from that state,
 * saves it through ElevaCertificadoDao, reloads Global.elevaEmpresa with the saved certificate,
 * sets isSalvar and closes. The A3 checkbox switches which controls are visible and which branch
 * Gravar takes.
 */
package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.api.service.ElevaCertificadoService;
import br.com.solravo.velopdv.dao.ElevaCertificadoDao;
import br.com.solravo.velopdv.dao.ElevaEmpresaDAO;
import br.com.solravo.velopdv.dfe.util.Certificado;
import br.com.solravo.velopdv.dfe.util.CertificadoService;
import br.com.solravo.velopdv.dfe.util.Utilitarios;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.ElevaEmpresaCertificado;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

public class ConfiguracaoCertificado extends JDialog {

    /**
     * One chooser is kept for the dialog's life, so it reopens in the last folder visited.
     */
    JFileChooser fileChooser = new JFileChooser();
    /**
     * Last file chosen in the chooser; it is not cleared when a later chooser is cancelled.
     */
    File selectedFile = null;
    /**
     * Certificate loaded by the select, import or combo handlers; set to null when a check fails.
     */
    Certificado certificado = null;
    /**
     * Read by the caller after the dialog closes. It becomes true only after Gravar saved
     * successfully, and Sair and Selecionar arquivo reset it to false.
     */
    public boolean isSalvar = false;
    /**
     * True once a loaded certificate passed the validity checks; Gravar's A1 branch requires it.
     */
    private boolean isValid = false;

    SimpleDateFormat retFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Formats the expiry date shown in the expired-certificate message.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Password of the A1 certificate, from the password prompt or the server record; Gravar's A1
     * branch refuses an empty value.
     */
    String senhaCertificado = "";

    public ConfiguracaoCertificado(Frame parent, boolean modal) {
        super(parent, modal);

        initComponents();

        // setSelected does not fire the checkbox's action listener, so the A1 layout is set here
        // directly. The installed-certificate combo is hidden and the A3 checkbox starts
        // unchecked, overriding its default from initComponents.
        cmbCertificadoInstalado.setVisible(false);
        chkCertificadoA3.setSelected(false);

        getContentPane().setBackground(Color.WHITE);

        // Centering uses the size computed by pack in initComponents, so it must follow that call.
        this.setLocation((Global.SCREEN_SIZE.width - this.getWidth()) / 2, (Global.SCREEN_SIZE.height - this.getHeight()) / 2);

        // Lista os certificados instalados no Windows que são válidos, da empresa e não vencidos
        KeyStore ks = null;
        ArrayList<String> certificados = new ArrayList<>();
        try {
            // Windows-MY is the current user's certificate store on Windows, and load(null, null)
            // opens it without a file or password. On other platforms getInstance throws, and the
            // list stays empty.
            ks = KeyStore.getInstance("Windows-MY");
            ks.load(null, null);
            Enumeration<String> aliasesEnum = ks.aliases();

            while (aliasesEnum.hasMoreElements()) {
                Certificado tmpCert = CertificadoService.certificadoAlias(aliasesEnum.nextElement());

                // An alias is listed only if the certificate is valid, its CNPJ/CPF matches the
                // company's ignoring case, and it expires after today, so one expiring today is
                // left out. An exception stops the loop but keeps the names already added.
                if (tmpCert.isValido() && tmpCert.getCnpjCpf().equalsIgnoreCase(Global.elevaEmpresa.getCnpj()) && tmpCert.getVencimento().isAfter(LocalDate.now())) {
                    certificados.add(tmpCert.getNome());
                }

            }

        } catch (Exception ioe) {
            ioe.printStackTrace();
        }

        // Replaces the placeholder items set in initComponents. The combo holds getNome() values,
        // and later handlers pass the selected one back to certificadoAlias as an alias.
        cmbCertificadoInstalado.setModel(new javax.swing.DefaultComboBoxModel(certificados.toArray()));

    }

    /**
     * Builds the widgets on a null layout with fixed setBounds positions. The A3 label and the
     * installed-certificate combo share the area of the file buttons, and
     * chkCertificadoA3ActionPerformed shows one group or the other.
     */
    private void initComponents() {

        btnSelecionarArquivo = new JButton();
        btnImportarServidor = new JButton();
        lblCertificadoNome = new JLabel();
        cmbAmbiente = new JComboBox<>();
        lblCertificadoA3 = new JLabel();
        chkCertificadoA3 = new JCheckBox();
        btnGravar = new JButton();
        btnSair = new JButton();
        cmbCertificadoInstalado = new JComboBox<>();
        jLabel2 = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(580, 320));
        getContentPane().setLayout(null);

        btnSelecionarArquivo.setBackground(Global.cor1);
        btnSelecionarArquivo.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnSelecionarArquivo.setForeground(new java.awt.Color(255, 255, 255));
        btnSelecionarArquivo.setText("Selecionar arquivo");
        btnSelecionarArquivo.setMaximumSize(new java.awt.Dimension(90, 25));
        btnSelecionarArquivo.setMinimumSize(new java.awt.Dimension(90, 25));
        btnSelecionarArquivo.setPreferredSize(new java.awt.Dimension(90, 25));
        btnSelecionarArquivo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSelecionarArquivoActionPerformed(evt);
            }

        });
        getContentPane().add(btnSelecionarArquivo);
        btnSelecionarArquivo.setBounds(40, 80, 237, 46);

        btnImportarServidor.setBackground(Global.cor1);
        btnImportarServidor.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnImportarServidor.setForeground(new java.awt.Color(255, 255, 255));
        btnImportarServidor.setText("Importar do servidor");
        btnImportarServidor.setMaximumSize(new java.awt.Dimension(90, 25));
        btnImportarServidor.setMinimumSize(new java.awt.Dimension(90, 25));
        btnImportarServidor.setPreferredSize(new java.awt.Dimension(90, 25));
        btnImportarServidor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnImportarServidorActionPerformed(evt);
            }

        });
        getContentPane().add(btnImportarServidor);
        btnImportarServidor.setBounds(300, 80, 237, 46);

        lblCertificadoNome.setFont(new java.awt.Font("Tahoma", 0, 18));
        getContentPane().add(lblCertificadoNome);
        lblCertificadoNome.setBounds(40, 40, 490, 30);

        cmbAmbiente.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        cmbAmbiente.setModel(new DefaultComboBoxModel<>(new String[]{"Homologação", "Produção"}));
        // Index 1, Produção, is the default; Gravar maps index 1 to ambiente 1 and index 0,
        // Homologação, to 2.
        cmbAmbiente.setSelectedIndex(1);
        getContentPane().add(cmbAmbiente);
        cmbAmbiente.setBounds(40, 170, 237, 30);

        lblCertificadoA3.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        lblCertificadoA3.setForeground(new java.awt.Color(112, 112, 112));
        lblCertificadoA3.setText("Certificado");
        getContentPane().add(lblCertificadoA3);
        lblCertificadoA3.setBounds(40, 80, 80, 15);

        chkCertificadoA3.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        chkCertificadoA3.setForeground(new java.awt.Color(112, 112, 112));
        chkCertificadoA3.setSelected(true);
        chkCertificadoA3.setText("Usar certificado A3");
        chkCertificadoA3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chkCertificadoA3ActionPerformed(evt);
            }

        });
        getContentPane().add(chkCertificadoA3);
        chkCertificadoA3.setBounds(310, 170, 190, 25);

        btnGravar.setBackground(Global.cor1);
        btnGravar.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        btnGravar.setForeground(new Color(255, 255, 255));
        btnGravar.setText("Gravar");
        btnGravar.setPreferredSize(new Dimension(151, 46));
        btnGravar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnGravarActionPerformed(evt);
            }

        });
        getContentPane().add(btnGravar);
        btnGravar.setBounds(410, 230, 130, 40);

        btnSair.setBackground(new Color(255, 255, 255));
        btnSair.setFont(new Font("Tahoma", 1, 14));
        btnSair.setText("Sair");
        btnSair.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSairActionPerformed(evt);
            }

        });
        getContentPane().add(btnSair);
        btnSair.setBounds(40, 230, 130, 40);

        cmbCertificadoInstalado.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        cmbCertificadoInstalado.setModel(new DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        cmbCertificadoInstalado.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmbCertificadoInstaladoActionPerformed(evt);
            }

        });
        getContentPane().add(cmbCertificadoInstalado);
        cmbCertificadoInstalado.setBounds(40, 100, 500, 30);

        jLabel2.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        jLabel2.setForeground(new java.awt.Color(112, 112, 112));
        jLabel2.setText("Ambiente");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(40, 150, 80, 15);

        pack();
    }

    private void btnGravarActionPerformed(ActionEvent evt) {

        // The A3 branch ignores isValid and reloads the certificate from the selected alias. With
        // nothing selected it does nothing, and the dialog stays open.
        if (chkCertificadoA3.isSelected()) {
            if (cmbCertificadoInstalado.getSelectedIndex() >= 0) {
                try {
                    certificado = CertificadoService.certificadoAlias((String) cmbCertificadoInstalado.getSelectedItem());

                    ElevaEmpresaCertificado eeCert = new ElevaEmpresaCertificado();
                    eeCert.setNomeArquivo((String) cmbCertificadoInstalado.getSelectedItem());
                    eeCert.setIsSolicitarSenha(0);
                    eeCert.setCnpj(certificado.getCnpjCpf());

                    // Homologação (index 0) stores 2 and Produção (index 1) stores 1.
                    eeCert.setAmbienteCertificado(cmbAmbiente.getSelectedIndex() == 1 ? 1 : 2);
                    eeCert.setModeloCertificado("A3");
                    // For A3 the start date is the moment of saving, while the A1 branch uses the
                    // certificate's own start date.
                    eeCert.setDataInicioValidade(new Date());
                    // Expiry is stored as midnight of the expiry day in the system time zone.
                    eeCert.setDataValidade(Date.from(certificado.getVencimento().atStartOfDay(ZoneId.systemDefault()).toInstant()));

                    ElevaCertificadoDao.gravar(eeCert);

                    // After saving, the company is reloaded in the environment of the stored
                    // certificate, or in environment 2 when none is found. The certificate is then
                    // attached to the new Global.elevaEmpresa.
                    ElevaEmpresaCertificado eec = ElevaEmpresaDAO.carregarCertificado(Global.elevaEmpresa.getEmpresaId());
                    Global.elevaEmpresa = ElevaEmpresaDAO.selecionarEmpresaNFCe(Global.elevaEmpresa.getEmpresaId(), eec != null ? eec.getAmbienteCertificado() : 2);
                    Global.elevaEmpresa.setCertificado(eec);
                } catch (Exception e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(this, e.getMessage(), "Atenção", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                isSalvar = true;
                dispose();
            }
        } else {

            // Saving an A1 certificate needs a successful load, a non-empty password and a chosen
            // environment; if any is missing, the click does nothing.
            if (isValid && certificado.isValido() && !senhaCertificado.equalsIgnoreCase("") && cmbAmbiente.getSelectedIndex() > -1) {

                try {
                    // For A1 the PFX bytes and the password go into the stored record.
                    ElevaEmpresaCertificado eeCert = new ElevaEmpresaCertificado(certificado.getArquivoBytes(), senhaCertificado);
                    eeCert.setNomeArquivo(lblCertificadoNome.getText());
                    eeCert.setIsSolicitarSenha(0);
                    eeCert.setCnpj(certificado.getCnpjCpf());

                    eeCert.setAmbienteCertificado(cmbAmbiente.getSelectedIndex() == 1 ? 1 : 2);
                    eeCert.setModeloCertificado("A1");
                    eeCert.setDataInicioValidade(Date.from(certificado.getDataInicio().atStartOfDay(ZoneId.systemDefault()).toInstant()));
                    eeCert.setDataValidade(Date.from(certificado.getVencimento().atStartOfDay(ZoneId.systemDefault()).toInstant()));

                    ElevaCertificadoDao.gravar(eeCert);

                    ElevaEmpresaCertificado eec = ElevaEmpresaDAO.carregarCertificado(Global.elevaEmpresa.getEmpresaId());
                    Global.elevaEmpresa = ElevaEmpresaDAO.selecionarEmpresaNFCe(Global.elevaEmpresa.getEmpresaId(), eec != null ? eec.getAmbienteCertificado() : 2);
                    Global.elevaEmpresa.setCertificado(eec);
                } catch (Exception e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(this, e.getMessage(), "Atenção", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                isSalvar = true;
                dispose();
            }
        }
    }

    private void btnSairActionPerformed(ActionEvent evt) {
        // Leaving marks the dialog as not saved for the caller.
        isSalvar = false;
        dispose();
    }

    private void btnSelecionarArquivoActionPerformed(ActionEvent evt) {
        isSalvar = false;
        int resultado = fileChooser.showOpenDialog(PrincipalView.getPrincipal());

        // When the chooser is cancelled, selectedFile keeps any file chosen earlier, and
        // processing continues with that file.
        if (resultado == fileChooser.APPROVE_OPTION) {
            selectedFile = fileChooser.getSelectedFile();
        }

        if (selectedFile == null) {
            return;
        }

        lblCertificadoNome.setText(selectedFile.getName());

        String message = "";

        JLabel label = new JLabel("Digite a senha:");
        JPasswordField jpf = new JPasswordField();
        // The typed text is read whichever button closes the password prompt.
        JOptionPane.showConfirmDialog(null, new Object[]{label, jpf}, "Senha", JOptionPane.OK_CANCEL_OPTION);
        senhaCertificado = jpf.getText();

        try {

            // The PFX is parsed with the password here. A wrong password or unreadable file lands
            // in the catch, which clears the label and the certificate.
            certificado = CertificadoService.certificadoPfxBytes(Utilitarios.toByteArray(new FileInputStream(selectedFile)), senhaCertificado);
            isValid = true;

            // A certificate is rejected if isValido is false or its expiry is before today; one
            // that expires today passes.
            if (!certificado.isValido()) {
                message = "Certificado inválido";
                isValid = false;
            } else if (certificado.getVencimento().isBefore(LocalDate.now())) {
                message = "Certificado vencido, valido até " + dateFormat.format(Date.from(certificado.getVencimento().atStartOfDay(ZoneId.systemDefault()).toInstant()));
                isValid = false;
            }

            if (!isValid) {
                JOptionPane.showMessageDialog(this, message, "Atenção", JOptionPane.ERROR_MESSAGE);
                lblCertificadoNome.setText("");
                certificado = null;
            }

        } catch (Exception ex) {
            isValid = false;
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Atenção", JOptionPane.ERROR_MESSAGE);
            lblCertificadoNome.setText("");
            certificado = null;
            ex.printStackTrace();
        }

    }

    /**
     * Switches between A3 mode, showing the installed-certificate combo and its label, and A1
     * mode, showing the file and server buttons.
     */
    private void chkCertificadoA3ActionPerformed(ActionEvent evt) {
        if (chkCertificadoA3.isSelected()) {
            btnImportarServidor.setVisible(false);
            btnSelecionarArquivo.setVisible(false);
            cmbCertificadoInstalado.setVisible(true);
            lblCertificadoA3.setVisible(true);
        } else {
            btnImportarServidor.setVisible(true);
            btnSelecionarArquivo.setVisible(true);
            cmbCertificadoInstalado.setVisible(false);
            lblCertificadoA3.setVisible(false);
        }
    }

    /**
     * Runs when the installed-certificate combo fires an action. It reloads that alias and runs
     * the same checks as the file path, showing the message over the main window. An exception is
     * only printed, with no message to the user.
     */
    private void cmbCertificadoInstaladoActionPerformed(ActionEvent evt) {

        try {

            certificado = CertificadoService.certificadoAlias((String) cmbCertificadoInstalado.getSelectedItem());
            isValid = true;
            String message = "";

            if (!certificado.isValido()) {
                message = "Certificado inválido";
                isValid = false;
            } else if (certificado.getVencimento().isBefore(LocalDate.now())) {
                message = "Certificado vencido, valido até " + dateFormat.format(Date.from(certificado.getVencimento().atStartOfDay(ZoneId.systemDefault()).toInstant()));
                isValid = false;
            }

            if (!message.equals("")) {
                JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), message, "Atenção", JOptionPane.ERROR_MESSAGE);
                lblCertificadoNome.setText("");
                certificado = null;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * ElevaCertificadoService.listar yields the stored A1 record or null. On success, its bytes
     * and password are loaded and its file name shown; only isValido is checked here, not the
     * expiry date. When nothing is returned, an error is shown and the certificate is cleared.
     */
    private void btnImportarServidorActionPerformed(ActionEvent evt) {

        ElevaEmpresaCertificado eeCert = ElevaCertificadoService.listar();

        if (eeCert != null) {

            try {

                certificado = CertificadoService.certificadoPfxBytes(eeCert.getCertificado(), eeCert.getSenha());
                lblCertificadoNome.setText(eeCert.getNomeArquivo());
                senhaCertificado = eeCert.getSenha();
                isValid = true;

                String message = "";

                if (!certificado.isValido()) {
                    message = "Certificado inválido";
                    isValid = false;
                }

                if (!isValid) {
                    JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), message, "Atenção", JOptionPane.ERROR_MESSAGE);
                    lblCertificadoNome.setText("");
                    certificado = null;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Certificado não encontrado para o CNPJ cadastrado.", "Atenção", JOptionPane.ERROR_MESSAGE);
            lblCertificadoNome.setText("");
            certificado = null;
        }
    }

    /**
     * Widgets created in initComponents; certificado, isValid and senhaCertificado carry the
     * chosen certificate between the handlers.
     */
    private JButton btnGravar;
    private JButton btnImportarServidor;
    private JButton btnSair;
    private JButton btnSelecionarArquivo;
    private JCheckBox chkCertificadoA3;
    private JComboBox<String> cmbAmbiente;
    private JComboBox<String> cmbCertificadoInstalado;
    private JLabel jLabel2;
    private JLabel lblCertificadoA3;
    private JLabel lblCertificadoNome;

}
