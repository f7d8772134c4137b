/*
 * Shows an undecorated login dialog, reads its logo path and any saved default user from VELO.INI,
 * and checks the typed credentials with UsuarioDAO for the company in Global.elevaEmpresa. The
 * field initializers run before the constructor, so the INI reader and logo path exist before
 * initComponents builds the absolute-positioned panel. Enter in either text field or a click on
 * ENTRAR leads to login(), which closes the dialog only after a successful check. Escape in the
 * panel, the text fields or the button calls Principal.fecharSistema. F3 opens the product search
 * and Ctrl+Alt+P opens the price lookup. The "save as default" checkbox writes LOGIN/USUARIO back
 * to the same INI.
 */
package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.dao.UsuarioDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.geral.Principal;
import br.com.solravo.velopdv.util.IniFiles;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.border.LineBorder;

public class Login extends JDialog {
    /**
     * Must stay declared above logoLogin, usuarioPadrao and favIcon, because their initializers
     * read it and Java runs field initializers in declaration order; moved below them it would
     * still be null and the calls would throw.
     */
    IniFiles ini = new IniFiles("VELO.INI");

    UsuarioDAO usuarioDAO = null;

    /**
     * Computed before the constructor body runs, so initComponents can load the logo image from
     * this path.
     */
    String logoLogin = carregaLogoLogin();
    String usuarioPadrao = carregaUsuarioPadrao();
    String favIcon = carregaFavIcon();

    // Ref. ao Kit padrao de Ferramentas
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    // Ref. a Dimensao
    Dimension screenSize = toolkit.getScreenSize();

    /**
     * Builds the components first, then hides both error labels, adds the price-lookup link and
     * the Ctrl+Alt+P shortcut, and centers the dialog on the screen. Focus goes to the user field
     * unless a default user was saved. In that case the name is filled in, the checkbox starts
     * ticked, and focus moves to the password field.
     */
    public Login(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        lblErroSenha.setVisible(false);
        lblErroUsuario.setVisible(false);

        // Must run after initComponents, because it adds to jPanel1 and overwrites the text that
        // initComponents gave btnPesquisaProdutos.
        montarConsultaPreco();

        // Matem a janela sempre centralizada
        this.setLocationRelativeTo(null);

        txtUsuario.requestFocus();
        // carregaUsuarioPadrao turns a failed INI read into "", so an empty value here means no
        // default user.
        if (!usuarioPadrao.equalsIgnoreCase("")) {
            txtUsuario.setText(usuarioPadrao);
            chkUsuarioPadrao.setSelected(true);
            txtSenha.requestFocus();
        }

    }

    /**
     * Adds a second link label beside the F3 one and restyles the F3 label as an underlined link.
     * Ctrl+Alt+P is registered on the root pane with WHEN_IN_FOCUSED_WINDOW, so the shortcut works
     * whichever child has focus, unlike F3, which is only handled in the two text fields' key
     * listeners.
     */
    private void montarConsultaPreco() {
        // Link Consultar Preco
        JLabel lnkConsulta = new JLabel(
                "<html><u>[Ctrl+Alt+P] Consultar preço</u></html>");
        lnkConsulta.setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 10));
        lnkConsulta.setForeground(new Color(112, 112, 112));
        lnkConsulta.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // jPanel1 uses a null layout, so these absolute bounds place the link on the same row as
        // the F3 label at x 60, which is 180 wide and so ends at x 240.
        lnkConsulta.setBounds(250, 560, 210, 15);
        lnkConsulta.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                abrirConsultaPreco();
            }
        });
        // Shares the click behaviour with the keyboard shortcut through abrirConsultaPreco.
        jPanel1.add(lnkConsulta);

        // Consultar produtos
        btnPesquisaProdutos.setText("<html><u>[F3] Consultar produtos</u></html>");
        // Replaces the plain text and default cursor that initComponents set, so the label looks
        // like a link.
        btnPesquisaProdutos.setCursor(new Cursor(Cursor.HAND_CURSOR));

        // Registra a tecla para teclado
        this.getRootPane()
                .registerKeyboardAction(
                        evt -> abrirConsultaPreco(),
                        KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK),
                        JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Opens the price lookup owned by this dialog, then asks for focus back on the user field so
     * typing can go on.
     */
    private void abrirConsultaPreco() {
        // Cria consulta preco
        new ConsultaPreco(this).setVisible(true);
        txtUsuario.requestFocusInWindow();
    }

    /**
     * Any exception while reading LOGIN/USUARIO yields "", so the caller only has to test for the
     * empty string.
     */
    public String carregaUsuarioPadrao() {
        String usuario = "";
        try {
            usuario = ini.getString("LOGIN", "USUARIO");
        } catch (Exception ex) {
            usuario = "";
        }
        return usuario;
    }

    /**
     * Returns a path under imgs/ built from LAYOUT/LOGO_LOGIN, or the default logo when the key is
     * empty or reading it fails. For example, LOGO_LOGIN=loja.png gives "imgs/loja.png".
     */
    public String carregaLogoLogin() {
        String strLogoLogin = "imgs/velo_logo.png"; // Valor Padrao do Logo
        // Checa no INI se existe um logo definido
        if (!ini.getString("LAYOUT", "LOGO_LOGIN").equals("")) {
            try {
                // Salva o logo do login
                strLogoLogin = ini.getString("LAYOUT", "LOGO_LOGIN");
                if (strLogoLogin.equals("")) {
                    strLogoLogin = "imgs/velo_logo.png";
                } else {
                    // Acresenta o diretorio da imagem
                    strLogoLogin = "imgs/"
                            + ini.getString("LAYOUT", "LOGO_LOGIN");
                }
            } catch (Exception ex) {
                strLogoLogin = "imgs/velo_logo.png";
            }
        }
        return strLogoLogin;
    }

    /**
     * Same rule as carregaLogoLogin for LAYOUT/FAV_ICON: an empty value or a failed read gives
     * imgs/logo.png, and any other value is prefixed with "imgs/".
     */
    public String carregaFavIcon() {
        String strLogoLogin = "imgs/logo.png"; // Valor Padrao do Logo
        try {
            strLogoLogin = ini.getString("LAYOUT", "FAV_ICON");
            if (strLogoLogin.equals("")) {
                strLogoLogin = "imgs/logo.png";
            } else {
                strLogoLogin = "imgs/" + ini.getString("LAYOUT", "FAV_ICON");
            }
        } catch (Exception ex) {
            strLogoLogin = "imgs/logo.png";
        }
        return strLogoLogin;
    }

    /**
     * Creates and places every component at fixed coordinates in jPanel1. Listeners forward to the
     * handler methods below, and pack() sizes the dialog from the GroupLayout around the panel.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated
    // Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        txtUsuario = new javax.swing.JTextField();
        txtSenha = new javax.swing.JPasswordField();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        // Scales the configured logo to 320x150 so it exactly fills the bounds that lblLogoVelo
        // gets below.
        lblLogoVelo = new javax.swing.JLabel(new ImageIcon(
                new ImageIcon(logoLogin).getImage().getScaledInstance(320, 150, Image.SCALE_SMOOTH)));
        btnEntrar = new javax.swing.JButton();
        lblErroSenha = new javax.swing.JLabel();
        lblErroUsuario = new javax.swing.JLabel();
        btnPesquisaProdutos = new javax.swing.JLabel();
        chkUsuarioPadrao = new javax.swing.JCheckBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setBackground(new java.awt.Color(255, 255, 255));
        setMinimumSize(new java.awt.Dimension(446, 592));
        // With no title bar there is no window close button, so Escape, handled by the key
        // listeners, is the keyboard way out, and it closes the whole system.
        setUndecorated(true);
        setResizable(false);

        jPanel1.setBackground(new java.awt.Color(255, 255, 255));
        jPanel1.setBorder(new LineBorder(new Color(204, 204, 204), 1, true));
        jPanel1.setPreferredSize(new java.awt.Dimension(449, 670));
        jPanel1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jPanel1KeyPressed(evt);
            }
        });
        // A null layout means each component needs an explicit setBounds after being added, or it
        // stays at size zero and is not shown.
        jPanel1.setLayout(null);

        txtUsuario.setFont(new java.awt.Font("Tahoma", Font.BOLD, 20)); // NOI18N
        txtUsuario.setForeground(Global.cor1);
        txtUsuario.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtUsuario.setMargin(new java.awt.Insets(2, 2, 2, 20));
        txtUsuario.addInputMethodListener(new java.awt.event.InputMethodListener() {
            public void caretPositionChanged(
                    java.awt.event.InputMethodEvent evt) {
            }

            public void inputMethodTextChanged(
                    java.awt.event.InputMethodEvent evt) {
                txtUsuarioInputMethodTextChanged(evt);
            }
        });
        // Enter in the user field tries the login directly, so the error labels show if the
        // password is still empty.
        txtUsuario.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtUsuarioActionPerformed(evt);
            }
        });
        txtUsuario.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtUsuarioKeyPressed(evt);
            }
        });
        jPanel1.add(txtUsuario);
        txtUsuario.setBounds(60, 240, 317, 64);

        txtSenha.setFont(new java.awt.Font("Tahoma", Font.BOLD, 20)); // NOI18N
        txtSenha.setForeground(Global.cor1);
        txtSenha.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtSenha.setMargin(new java.awt.Insets(2, 2, 2, 20));
        txtSenha.addInputMethodListener(new java.awt.event.InputMethodListener() {
            public void caretPositionChanged(
                    java.awt.event.InputMethodEvent evt) {
            }

            public void inputMethodTextChanged(
                    java.awt.event.InputMethodEvent evt) {
                txtSenhaInputMethodTextChanged(evt);
            }
        });
        txtSenha.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtSenhaActionPerformed(evt);
            }
        });
        txtSenha.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtSenhaKeyPressed(evt);
            }
        });
        jPanel1.add(txtSenha);
        txtSenha.setBounds(60, 350, 317, 64);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 18)); // NOI18N
        jLabel1.setForeground(Global.cor1);
        jLabel1.setText("USUÁRIO OU E-MAIL");
        jPanel1.add(jLabel1);
        jLabel1.setBounds(60, 210, 270, 22);

        jLabel2.setFont(new java.awt.Font("Tahoma", 1, 18)); // NOI18N
        jLabel2.setForeground(Global.cor1);
        jLabel2.setText("SENHA");
        jPanel1.add(jLabel2);
        jLabel2.setBounds(60, 320, 65, 22);

        jPanel1.add(lblLogoVelo);
        lblLogoVelo.setBounds(60, 30, 320, 150);

        btnEntrar.setBackground(Global.cor2);
        btnEntrar.setFont(new java.awt.Font("Tahoma", 1, 20)); // NOI18N
        btnEntrar.setForeground(new java.awt.Color(255, 255, 255));
        btnEntrar.setText("ENTRAR");
        btnEntrar.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(
                            java.awt.event.ActionEvent evt) {
                        btnEntrarActionPerformed(evt);
                    }
                });
        btnEntrar.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                btnEntrarKeyPressed(evt);
            }
        });
        jPanel1.add(btnEntrar);
        btnEntrar.setBounds(60, 460, 320, 50);

        lblErroSenha.setForeground(new java.awt.Color(255, 0, 0));
        lblErroSenha.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        lblErroSenha.setText("Preencha a senha");
        lblErroSenha.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        lblErroSenha.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        jPanel1.add(lblErroSenha);
        lblErroSenha.setBounds(234, 420, 140, 16);

        lblErroUsuario.setForeground(new java.awt.Color(255, 0, 0));
        lblErroUsuario.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        lblErroUsuario.setText("Preencha o usuário ou e-mail");
        lblErroUsuario.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        lblErroUsuario.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        lblErroUsuario.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        jPanel1.add(lblErroUsuario);
        lblErroUsuario.setBounds(194, 310, 180, 16);

        btnPesquisaProdutos.setFont(new java.awt.Font("Tahoma", Font.BOLD | Font.ITALIC, 10));
        btnPesquisaProdutos.setForeground(new java.awt.Color(112, 112, 112));
        btnPesquisaProdutos.setText("[F3] Consultar produtos");
        btnPesquisaProdutos.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        btnPesquisaProdutos.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                btnPesquisaProdutosMouseClicked(evt);
            }
        });
        jPanel1.add(btnPesquisaProdutos);
        btnPesquisaProdutos.setBounds(60, 560, 180, 15);

        chkUsuarioPadrao.setBackground(new java.awt.Color(255, 255, 255));
        chkUsuarioPadrao.setFont(new java.awt.Font("Tahoma", Font.BOLD | Font.ITALIC, 10));
        chkUsuarioPadrao.setForeground(new java.awt.Color(102, 102, 102));
        chkUsuarioPadrao.setText("Salvar o e-mail como padrão");
        chkUsuarioPadrao.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        chkUsuarioPadrao.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        chkUsuarioPadrao.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkUsuarioPadraoActionPerformed(evt);
            }
        });
        jPanel1.add(chkUsuarioPadrao);
        chkUsuarioPadrao.setBounds(170, 520, 210, 19);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE,
                                446, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, 592,
                                        javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, Short.MAX_VALUE)));

        pack();
    }
    // </editor-fold>//GEN-END:initComponents

    private void btnEntrarActionPerformed(
            java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnEntrarActionPerformed
        login();
    }// GEN-LAST:event_btnEntrarActionPerformed

    private void jPanel1KeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jPanel1KeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            Principal.fecharSistema();
        }
    }// GEN-LAST:event_jPanel1KeyPressed

    private void txtUsuarioKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_txtUsuarioKeyPressed
        // There is no return after fecharSistema, so control still reaches the F3 and validation
        // checks below.
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            Principal.fecharSistema();
        }
        // The null event is acceptable because btnPesquisaProdutosMouseClicked never reads its
        // argument.
        if (evt.getKeyCode() == KeyEvent.VK_F3) {
            btnPesquisaProdutosMouseClicked(null);
        } else {

            // keyPressed runs before the key's character reaches the document, so these labels
            // reflect the text as it was before this keystroke. For example, the first letter
            // typed into an empty field still leaves the error visible until the next key.
            if (txtUsuario.getText().equals("")) {
                lblErroUsuario.setVisible(true);
            } else {
                lblErroUsuario.setVisible(false);
            }

            if (txtSenha.getText().equals("")) {
                lblErroSenha.setVisible(true);
            } else {
                lblErroSenha.setVisible(false);
            }
        }
    }// GEN-LAST:event_txtUsuarioKeyPressed

    private void txtSenhaKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_txtSenhaKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            Principal.fecharSistema();
        }
        if (evt.getKeyCode() == KeyEvent.VK_F3) {
            btnPesquisaProdutosMouseClicked(null);
        } else {

            if (txtUsuario.getText().equals("")) {
                lblErroUsuario.setVisible(true);
            } else {
                lblErroUsuario.setVisible(false);
            }

            if (txtSenha.getText().equals("")) {
                lblErroSenha.setVisible(true);
            } else {
                lblErroSenha.setVisible(false);
            }
        }
    }// GEN-LAST:event_txtSenhaKeyPressed

    private void btnEntrarKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_btnEntrarKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            Principal.fecharSistema();
        }
    }// GEN-LAST:event_btnEntrarKeyPressed

    private void txtUsuarioActionPerformed(
            java.awt.event.ActionEvent evt) {// GEN-FIRST:event_txtUsuarioActionPerformed
        login();
    }// GEN-LAST:event_txtUsuarioActionPerformed

    private void txtSenhaActionPerformed(
            java.awt.event.ActionEvent evt) {// GEN-FIRST:event_txtSenhaActionPerformed
        login();
    }// GEN-LAST:event_txtSenhaActionPerformed

    private void txtUsuarioInputMethodTextChanged(
            java.awt.event.InputMethodEvent evt) {// GEN-FIRST:event_txtUsuarioInputMethodTextChanged
    }// GEN-LAST:event_txtUsuarioInputMethodTextChanged

    private void txtSenhaInputMethodTextChanged(
            java.awt.event.InputMethodEvent evt) {// GEN-FIRST:event_txtSenhaInputMethodTextChanged
    }// GEN-LAST:event_txtSenhaInputMethodTextChanged

    private void btnPesquisaProdutosMouseClicked(
            java.awt.event.MouseEvent evt) {// GEN-FIRST:event_btnPesquisaProdutosMouseClicked
        // The search is opened with an empty filter. The reference is cleared once setVisible
        // returns.
        PesquisaProduto pesquisaProduto = new PesquisaProduto(this, true);
        pesquisaProduto.abrePesquisa("");
        pesquisaProduto.setVisible(true);
        pesquisaProduto = null;
    }// GEN-LAST:event_btnPesquisaProdutosMouseClicked

    private void chkUsuarioPadraoActionPerformed(
            java.awt.event.ActionEvent evt) {// GEN-FIRST:event_chkUsuarioPadraoActionPerformed
        // Only unticking asks anything. Ticking saves nothing now, because login() writes the user
        // only after a successful login.
        if (!chkUsuarioPadrao.isSelected()) {
            Object[] options = { "Sim", "Não" };
            int resposta = JOptionPane.showOptionDialog(this,
                    "Deseja apagar o usuario padrão salvo atualmente?", "Atenção",
                    JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, Global.iconINFO, options, options[0]);
            // Option index 0 is "Sim" and 1 is "Não". Any result other than 1, including -1 when
            // the dialog is closed without a choice, clears the saved user.
            if (resposta != 1) {
                ini.setString("LOGIN", "USUARIO", "");
            }
        }
    }// GEN-LAST:event_chkUsuarioPadraoActionPerformed

    /**
     * Shows an error label for each empty field and queries the DAO only when both fields are
     * filled. The labels are hidden again only on that path, so a field fixed since the last
     * attempt keeps its label until a key is pressed or both are filled.
     */
    private void login() {
        if (txtUsuario.getText().equals("")) {
            lblErroUsuario.setVisible(true);
        }
        if (txtSenha.getText().equals("")) {
            lblErroSenha.setVisible(true);
        }
        if (!txtUsuario.getText().equals("") && !txtSenha.getText().equals("")) {
            lblErroSenha.setVisible(false);
            lblErroUsuario.setVisible(false);

            try {

                // A new DAO is created for each attempt and dropped in finally. The company id
                // from Global.elevaEmpresa is passed with the credentials, so the same user and
                // password can fail for another company.
                usuarioDAO = new UsuarioDAO();
                // Tenta realizar o Login
                if (usuarioDAO.login(txtUsuario.getText(), txtSenha.getText(), Global.elevaEmpresa.getEmpresaId())) {
                    // Se conseguiu logar ve se é para salvar o usuario
                    // como padrão
                    if (chkUsuarioPadrao.isSelected()) {
                        // Saved only after a successful login, so a mistyped user never becomes
                        // the default.
                        ini.setString("LOGIN", "USUARIO", txtUsuario.getText());
                    }

                    // Disposing closes the dialog; a wrong user or password keeps it open with the
                    // alert below.
                    this.dispose();
                } else {
                    // Em qualquer uma das falhas apresenta a mesma mensagem de
                    // alerta
                    JOptionPane.showMessageDialog(this,
                            "Usuário ou senha inválidos",
                            "Atenção",
                            JOptionPane.ERROR_MESSAGE);
                }
            } catch (Exception ex) {
                // On an exception the stack trace is printed and the dialog stays open with no
                // alert shown.
                ex.printStackTrace();
            } finally {
                usuarioDAO = null;
            }

        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnEntrar;
    /**
     * Declared as a JLabel and made to act as a link by its mouse listener and the HTML text set
     * in montarConsultaPreco.
     */
    private javax.swing.JLabel btnPesquisaProdutos;
    private javax.swing.JCheckBox chkUsuarioPadrao;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel lblErroSenha;
    private javax.swing.JLabel lblErroUsuario;
    private javax.swing.JLabel lblLogoVelo;
    private javax.swing.JPasswordField txtSenha;
    private javax.swing.JTextField txtUsuario;
    // End of variables declaration//GEN-END:variables
}
