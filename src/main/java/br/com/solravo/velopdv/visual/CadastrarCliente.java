package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.api.response.ConsultaCNPJInscricaoEstadualResponse;
import br.com.solravo.velopdv.api.response.ConsultaCNPJResponse;
import br.com.solravo.velopdv.api.service.PessoaService;
import br.com.solravo.velopdv.api.service.UtilService;
import br.com.solravo.velopdv.dao.EnderecoDAO;
import br.com.solravo.velopdv.dao.PessoaDAO;
import br.com.solravo.velopdv.estilo.FormataValor;
import br.com.solravo.velopdv.estilo.MascaraValor;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.Endereco;
import br.com.solravo.velopdv.model.EnderecoViaCep;
import br.com.solravo.velopdv.model.Estado;
import br.com.solravo.velopdv.model.MunicipioIBGE;
import br.com.solravo.velopdv.model.Municipio;
import br.com.solravo.velopdv.model.Pais;
import br.com.solravo.velopdv.model.Pessoa;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Cadastro de cliente (pessoa física ou jurídica) com documento, telefone, limite e endereço.
 * O CEP preenche o endereço (viaCEP), o CNPJ preenche razão social, fantasia e IE (cnpj.ws), a UF
 * carrega os municípios do IBGE. Grava na API (que devolve o código do cliente) e depois no banco local.
 */
public class CadastrarCliente extends javax.swing.JDialog {

    private Pessoa clienteCadastrado;
    private MunicipioIBGE municipioCep;
    private Estado ufCep;

    public CadastrarCliente(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        getContentPane().setBackground(Color.WHITE);
        setLocation((Global.SCREEN_SIZE.width - getWidth()) / 2, (Global.SCREEN_SIZE.height - getHeight()) / 2);

        String ufEmpresa = Global.elevaEmpresa != null && Global.elevaEmpresa.getUfEmpresa() != null ? Global.elevaEmpresa.getUfEmpresa() : "";
        List<Estado> estados = EnderecoDAO.listarEstados(1058, ufEmpresa);
        cmbUf.setModel(new DefaultComboBoxModel<>(estados.toArray(new Estado[0])));
        cmbUf.setSelectedIndex(-1);
        if (!estados.isEmpty()) {
            cmbUf.setSelectedIndex(0);
        }
        tipoPessoaAlterado();
    }

    /** Abre com o CPF/CNPJ já digitado (InserirCliente, cliente não encontrado). */
    public void setCpfCnpj(String cpfCnpj) {
        rbJuridica.setSelected(cpfCnpj != null && cpfCnpj.length() == 14);
        rbFisica.setSelected(!rbJuridica.isSelected());
        tipoPessoaAlterado();
        txtCpfCnpj.setText(cpfCnpj);
        txtNome.requestFocus();
    }

    /** O cliente gravado (com o código que a API deu), ou null se o cadastro não foi concluído. */
    public Pessoa getClienteCadastrado() {
        return clienteCadastrado;
    }

    /**
     * Grava o cliente na API e, com o código devolvido, no banco local.
     *
     * @return o cliente como a API o gravou, ou null quando a API não o gravou ou o banco local falhou
     */
    public static Pessoa gravarCliente(Pessoa pessoa) {
        Pessoa gravada = PessoaService.gravar(pessoa);
        if (gravada == null || gravada.getPessoaId() <= 0) {
            VeloLog.logErro("Cliente " + pessoa.getNomeRazaoSocial() + " não gravado: a API não devolveu o código");
            return null;
        }
        if (gravada.getLimite() == null) {
            gravada.setLimite(pessoa.getLimite());
        }
        return PessoaDAO.gravarClienteLocal(gravada) ? gravada : null;
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        btgTipo = new javax.swing.ButtonGroup();
        rbFisica = new javax.swing.JRadioButton();
        rbJuridica = new javax.swing.JRadioButton();
        lblCpfCnpj = new javax.swing.JLabel();
        txtCpfCnpj = new javax.swing.JTextField();
        btnConsultarCnpj = new javax.swing.JButton();
        lblNome = new javax.swing.JLabel();
        txtNome = new javax.swing.JTextField();
        lblFantasia = new javax.swing.JLabel();
        txtFantasia = new javax.swing.JTextField();
        lblRgIe = new javax.swing.JLabel();
        txtRgIe = new javax.swing.JTextField();
        lblNascimento = new javax.swing.JLabel();
        txtNascimento = new javax.swing.JFormattedTextField();
        jLabel1 = new javax.swing.JLabel();
        txtTelefone = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        txtLimite = new MascaraValor();
        jSeparator1 = new javax.swing.JSeparator();
        jLabel3 = new javax.swing.JLabel();
        txtCep = new javax.swing.JTextField();
        btnConsultarCep = new javax.swing.JButton();
        jLabel4 = new javax.swing.JLabel();
        txtLogradouro = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        txtNumero = new javax.swing.JTextField();
        jLabel6 = new javax.swing.JLabel();
        txtComplemento = new javax.swing.JTextField();
        jLabel7 = new javax.swing.JLabel();
        txtBairro = new javax.swing.JTextField();
        jLabel8 = new javax.swing.JLabel();
        cmbUf = new javax.swing.JComboBox<>();
        jLabel9 = new javax.swing.JLabel();
        cmbMunicipio = new javax.swing.JComboBox<>();
        btnSair = new javax.swing.JButton();
        btnSalvar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Cadastrar cliente");
        setMinimumSize(new java.awt.Dimension(780, 600));
        setResizable(false);
        getContentPane().setLayout(null);

        java.awt.Font fonteRotulo = new java.awt.Font("Tahoma", 1, 12);
        java.awt.Font fonteCampo = new java.awt.Font("Tahoma", 0, 16);
        java.awt.Color corRotulo = new java.awt.Color(112, 112, 112);
        java.awt.event.KeyAdapter teclas = new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        };

        btgTipo.add(rbFisica);
        rbFisica.setBackground(new java.awt.Color(255, 255, 255));
        rbFisica.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        rbFisica.setForeground(corRotulo);
        rbFisica.setSelected(true);
        rbFisica.setText("Pessoa física");
        rbFisica.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbTipoActionPerformed(evt);
            }
        });
        getContentPane().add(rbFisica);
        rbFisica.setBounds(20, 15, 150, 25);

        btgTipo.add(rbJuridica);
        rbJuridica.setBackground(new java.awt.Color(255, 255, 255));
        rbJuridica.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        rbJuridica.setForeground(corRotulo);
        rbJuridica.setText("Pessoa jurídica");
        rbJuridica.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbTipoActionPerformed(evt);
            }
        });
        getContentPane().add(rbJuridica);
        rbJuridica.setBounds(180, 15, 160, 25);

        lblCpfCnpj.setFont(fonteRotulo);
        lblCpfCnpj.setForeground(corRotulo);
        lblCpfCnpj.setText("CPF");
        getContentPane().add(lblCpfCnpj);
        lblCpfCnpj.setBounds(20, 50, 200, 15);

        txtCpfCnpj.setDocument(new FormataValor(14, 0));
        txtCpfCnpj.setFont(fonteCampo);
        txtCpfCnpj.addKeyListener(teclas);
        getContentPane().add(txtCpfCnpj);
        txtCpfCnpj.setBounds(20, 68, 220, 32);

        btnConsultarCnpj.setBackground(new java.awt.Color(255, 255, 255));
        btnConsultarCnpj.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnConsultarCnpj.setMargin(new java.awt.Insets(2, 2, 2, 2));
        btnConsultarCnpj.setText("Consultar CNPJ");
        btnConsultarCnpj.setFocusable(false);
        btnConsultarCnpj.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnConsultarCnpjActionPerformed(evt);
            }
        });
        getContentPane().add(btnConsultarCnpj);
        btnConsultarCnpj.setBounds(250, 68, 150, 32);

        lblNome.setFont(fonteRotulo);
        lblNome.setForeground(corRotulo);
        lblNome.setText("Nome *");
        getContentPane().add(lblNome);
        lblNome.setBounds(20, 110, 360, 15);

        txtNome.setFont(fonteCampo);
        txtNome.addKeyListener(teclas);
        getContentPane().add(txtNome);
        txtNome.setBounds(20, 128, 360, 32);

        lblFantasia.setFont(fonteRotulo);
        lblFantasia.setForeground(corRotulo);
        lblFantasia.setText("Apelido");
        getContentPane().add(lblFantasia);
        lblFantasia.setBounds(390, 110, 360, 15);

        txtFantasia.setFont(fonteCampo);
        txtFantasia.addKeyListener(teclas);
        getContentPane().add(txtFantasia);
        txtFantasia.setBounds(390, 128, 360, 32);

        lblRgIe.setFont(fonteRotulo);
        lblRgIe.setForeground(corRotulo);
        lblRgIe.setText("RG");
        getContentPane().add(lblRgIe);
        lblRgIe.setBounds(20, 170, 175, 15);

        txtRgIe.setFont(fonteCampo);
        txtRgIe.addKeyListener(teclas);
        getContentPane().add(txtRgIe);
        txtRgIe.setBounds(20, 188, 175, 32);

        lblNascimento.setFont(fonteRotulo);
        lblNascimento.setForeground(corRotulo);
        lblNascimento.setText("Data de nascimento");
        getContentPane().add(lblNascimento);
        lblNascimento.setBounds(205, 170, 175, 15);

        try {
            txtNascimento.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.MaskFormatter("##/##/####")));
        } catch (java.text.ParseException ex) {
            ex.printStackTrace();
        }
        txtNascimento.setFont(fonteCampo);
        txtNascimento.addKeyListener(teclas);
        getContentPane().add(txtNascimento);
        txtNascimento.setBounds(205, 188, 175, 32);

        jLabel1.setFont(fonteRotulo);
        jLabel1.setForeground(corRotulo);
        jLabel1.setText("Telefone");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(390, 170, 175, 15);

        txtTelefone.setFont(fonteCampo);
        txtTelefone.addKeyListener(teclas);
        getContentPane().add(txtTelefone);
        txtTelefone.setBounds(390, 188, 175, 32);

        jLabel2.setFont(fonteRotulo);
        jLabel2.setForeground(corRotulo);
        jLabel2.setText("Limite de crédito R$");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(575, 170, 175, 15);

        txtLimite.setDocument(new FormataValor(9, 2));
        txtLimite.setFont(fonteCampo);
        txtLimite.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtLimite.setText("0,00");
        txtLimite.addKeyListener(teclas);
        getContentPane().add(txtLimite);
        txtLimite.setBounds(575, 188, 175, 32);
        getContentPane().add(jSeparator1);
        jSeparator1.setBounds(20, 235, 730, 10);

        jLabel3.setFont(fonteRotulo);
        jLabel3.setForeground(corRotulo);
        jLabel3.setText("CEP");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(20, 245, 175, 15);

        txtCep.setDocument(new FormataValor(8, 0));
        txtCep.setFont(fonteCampo);
        txtCep.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnConsultarCepActionPerformed(evt);
            }
        });
        txtCep.addKeyListener(teclas);
        getContentPane().add(txtCep);
        txtCep.setBounds(20, 263, 175, 32);

        btnConsultarCep.setBackground(new java.awt.Color(255, 255, 255));
        btnConsultarCep.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnConsultarCep.setMargin(new java.awt.Insets(2, 2, 2, 2));
        btnConsultarCep.setText("Consultar CEP");
        btnConsultarCep.setFocusable(false);
        btnConsultarCep.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnConsultarCepActionPerformed(evt);
            }
        });
        getContentPane().add(btnConsultarCep);
        btnConsultarCep.setBounds(205, 263, 150, 32);

        jLabel4.setFont(fonteRotulo);
        jLabel4.setForeground(corRotulo);
        jLabel4.setText("Logradouro");
        getContentPane().add(jLabel4);
        jLabel4.setBounds(20, 305, 540, 15);

        txtLogradouro.setFont(fonteCampo);
        txtLogradouro.addKeyListener(teclas);
        getContentPane().add(txtLogradouro);
        txtLogradouro.setBounds(20, 323, 545, 32);

        jLabel5.setFont(fonteRotulo);
        jLabel5.setForeground(corRotulo);
        jLabel5.setText("Número");
        getContentPane().add(jLabel5);
        jLabel5.setBounds(575, 305, 175, 15);

        txtNumero.setFont(fonteCampo);
        txtNumero.addKeyListener(teclas);
        getContentPane().add(txtNumero);
        txtNumero.setBounds(575, 323, 175, 32);

        jLabel6.setFont(fonteRotulo);
        jLabel6.setForeground(corRotulo);
        jLabel6.setText("Complemento");
        getContentPane().add(jLabel6);
        jLabel6.setBounds(20, 365, 360, 15);

        txtComplemento.setFont(fonteCampo);
        txtComplemento.addKeyListener(teclas);
        getContentPane().add(txtComplemento);
        txtComplemento.setBounds(20, 383, 360, 32);

        jLabel7.setFont(fonteRotulo);
        jLabel7.setForeground(corRotulo);
        jLabel7.setText("Bairro");
        getContentPane().add(jLabel7);
        jLabel7.setBounds(390, 365, 360, 15);

        txtBairro.setFont(fonteCampo);
        txtBairro.addKeyListener(teclas);
        getContentPane().add(txtBairro);
        txtBairro.setBounds(390, 383, 360, 32);

        jLabel8.setFont(fonteRotulo);
        jLabel8.setForeground(corRotulo);
        jLabel8.setText("UF");
        getContentPane().add(jLabel8);
        jLabel8.setBounds(20, 425, 175, 15);

        cmbUf.setFont(fonteCampo);
        cmbUf.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                cmbUfItemStateChanged(evt);
            }
        });
        cmbUf.addKeyListener(teclas);
        getContentPane().add(cmbUf);
        cmbUf.setBounds(20, 443, 175, 32);

        jLabel9.setFont(fonteRotulo);
        jLabel9.setForeground(corRotulo);
        jLabel9.setText("Município");
        getContentPane().add(jLabel9);
        jLabel9.setBounds(205, 425, 545, 15);

        cmbMunicipio.setFont(fonteCampo);
        cmbMunicipio.addKeyListener(teclas);
        getContentPane().add(cmbMunicipio);
        cmbMunicipio.setBounds(205, 443, 545, 32);

        btnSair.setBackground(new java.awt.Color(255, 255, 255));
        btnSair.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnSair.setMargin(new java.awt.Insets(2, 2, 2, 2));
        btnSair.setText("Sair (Esc)");
        btnSair.setFocusable(false);
        btnSair.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSairActionPerformed(evt);
            }
        });
        getContentPane().add(btnSair);
        btnSair.setBounds(430, 500, 150, 40);

        btnSalvar.setBackground(Global.cor1);
        btnSalvar.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnSalvar.setMargin(new java.awt.Insets(2, 2, 2, 2));
        btnSalvar.setForeground(new java.awt.Color(255, 255, 255));
        btnSalvar.setText("Salvar (F5)");
        btnSalvar.setFocusable(false);
        btnSalvar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSalvarActionPerformed(evt);
            }
        });
        getContentPane().add(btnSalvar);
        btnSalvar.setBounds(600, 500, 150, 40);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void rbTipoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rbTipoActionPerformed
        tipoPessoaAlterado();
    }//GEN-LAST:event_rbTipoActionPerformed

    private void btnConsultarCnpjActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnConsultarCnpjActionPerformed
        consultarCnpj();
    }//GEN-LAST:event_btnConsultarCnpjActionPerformed

    private void btnConsultarCepActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnConsultarCepActionPerformed
        consultarCep();
    }//GEN-LAST:event_btnConsultarCepActionPerformed

    private void cmbUfItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_cmbUfItemStateChanged
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            carregarMunicipios((Estado) evt.getItem());
        }
    }//GEN-LAST:event_cmbUfItemStateChanged

    private void btnSairActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSairActionPerformed
        dispose();
    }//GEN-LAST:event_btnSairActionPerformed

    private void btnSalvarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSalvarActionPerformed
        salvar();
    }//GEN-LAST:event_btnSalvarActionPerformed

    private void formKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_formKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        } else if (evt.getKeyCode() == KeyEvent.VK_F5) {
            salvar();
        }
    }//GEN-LAST:event_formKeyPressed

    private void tipoPessoaAlterado() {
        boolean juridica = rbJuridica.isSelected();
        lblCpfCnpj.setText(juridica ? "CNPJ" : "CPF");
        lblNome.setText(juridica ? "Razão social *" : "Nome *");
        lblFantasia.setText(juridica ? "Nome fantasia" : "Apelido");
        lblRgIe.setText(juridica ? "Inscrição estadual" : "RG");
        lblNascimento.setText(juridica ? "Data de fundação" : "Data de nascimento");
        btnConsultarCnpj.setEnabled(juridica);
    }

    private void consultarCnpj() {
        String cnpj = InserirCpfCliente.cpfCnpjValido(txtCpfCnpj.getText(), true);
        if (cnpj == null || cnpj.length() != 14) {
            JOptionPane.showMessageDialog(this, "Informe um CNPJ válido.", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        ConsultaCNPJResponse ret = UtilService.consultarCNPJ(cnpj);
        setCursor(Cursor.getDefaultCursor());
        if (ret == null) {
            JOptionPane.showMessageDialog(this, "Não foi possível consultar o CNPJ.", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }
        txtNome.setText(ret.getRazao_social());
        if (ret.getEstabelecimento() != null) {
            txtFantasia.setText(ret.getEstabelecimento().getNome_fantasia());
            if (ret.getEstabelecimento().getInscricoes_estaduais() != null) {
                for (ConsultaCNPJInscricaoEstadualResponse ie : ret.getEstabelecimento().getInscricoes_estaduais()) {
                    if (ie.isAtivo()) {
                        txtRgIe.setText(ie.getInscricao_estadual());
                        break;
                    }
                }
            }
        }
    }

    private void consultarCep() {
        String cep = txtCep.getText().trim();
        if (cep.length() != 8) {
            JOptionPane.showMessageDialog(this, "Informe o CEP com 8 dígitos.", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        EnderecoViaCep endereco = EnderecoDAO.pesquisaViaCep(cep);
        setCursor(Cursor.getDefaultCursor());
        if (endereco == null || endereco.getLocalidade() == null) {
            JOptionPane.showMessageDialog(this, "CEP não encontrado.", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }
        txtLogradouro.setText(endereco.getLogradouro());
        txtComplemento.setText(endereco.getComplemento());
        txtBairro.setText(endereco.getBairro());
        municipioCep = new MunicipioIBGE();
        municipioCep.setNome(endereco.getLocalidade());
        try {
            municipioCep.setId(Integer.parseInt(endereco.getIbge()));
        } catch (NumberFormatException ex) {
            municipioCep.setId(0);
        }
        ufCep = null;
        for (int i = 0; i < cmbUf.getItemCount(); i++) {
            if (cmbUf.getItemAt(i).getSigla().equalsIgnoreCase(endereco.getUf())) {
                ufCep = cmbUf.getItemAt(i);
                if (cmbUf.getSelectedIndex() == i) {
                    selecionarMunicipioCep();
                } else {
                    cmbUf.setSelectedIndex(i); // carrega os municípios e seleciona o do CEP
                }
                break;
            }
        }
        txtNumero.requestFocus();
    }

    private void carregarMunicipios(Estado uf) {
        cmbMunicipio.setModel(new DefaultComboBoxModel<>());
        new SwingWorker<List<MunicipioIBGE>, Void>() {
            @Override
            protected List<MunicipioIBGE> doInBackground() {
                return EnderecoDAO.pesquisaMunicipiosIBGE(uf.getCodigoIbgeEstado());
            }

            @Override
            protected void done() {
                try {
                    List<MunicipioIBGE> municipios = get();
                    if (municipios != null && uf == cmbUf.getSelectedItem()) {
                        cmbMunicipio.setModel(new DefaultComboBoxModel<>(municipios.toArray(new MunicipioIBGE[0])));
                    }
                } catch (Exception ex) {
                    VeloLog.logErro("Erro ao carregar os municípios de " + uf.getSigla(), ex);
                }
                if (uf == ufCep) {
                    selecionarMunicipioCep();
                }
            }
        }.execute();
    }

    /** Seleciona o município do CEP consultado; sem a lista do IBGE, ele vira o único item. */
    private void selecionarMunicipioCep() {
        if (municipioCep == null) {
            return;
        }
        for (int i = 0; i < cmbMunicipio.getItemCount(); i++) {
            if (cmbMunicipio.getItemAt(i).getId() == municipioCep.getId()) {
                cmbMunicipio.setSelectedIndex(i);
                return;
            }
        }
        cmbMunicipio.addItem(municipioCep);
        cmbMunicipio.setSelectedItem(municipioCep);
    }

    private void salvar() {
        boolean juridica = rbJuridica.isSelected();
        String cpfCnpj = InserirCpfCliente.cpfCnpjValido(txtCpfCnpj.getText(), false);
        if (txtNome.getText().trim().length() < 2) {
            JOptionPane.showMessageDialog(this, "Informe o nome do cliente.", "Atenção", JOptionPane.WARNING_MESSAGE);
            txtNome.requestFocus();
            return;
        }
        if (cpfCnpj == null || (!cpfCnpj.isEmpty() && cpfCnpj.length() != (juridica ? 14 : 11))) {
            JOptionPane.showMessageDialog(this, juridica ? "CNPJ inválido." : "CPF inválido.", "Atenção", JOptionPane.WARNING_MESSAGE);
            txtCpfCnpj.requestFocus();
            return;
        }
        Date nascimento = null;
        if (txtNascimento.getText().matches(".*\\d.*")) {
            try {
                SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
                formato.setLenient(false);
                nascimento = formato.parse(txtNascimento.getText());
            } catch (java.text.ParseException ex) {
                JOptionPane.showMessageDialog(this, "Data inválida.", "Atenção", JOptionPane.WARNING_MESSAGE);
                txtNascimento.requestFocus();
                return;
            }
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            if (!cpfCnpj.isEmpty()) {
                Pessoa existente = PessoaService.verificaCpfCnpjPessoa(cpfCnpj);
                if (existente != null && existente.getPessoaId() > 0) {
                    setCursor(Cursor.getDefaultCursor());
                    JOptionPane.showMessageDialog(this, (juridica ? "CNPJ" : "CPF") + " já cadastrado para o cliente "
                            + existente.getPessoaId() + " - " + existente.getNomeRazaoSocial() + ".", "Atenção", JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }
            clienteCadastrado = gravarCliente(montarPessoa(juridica, cpfCnpj, nascimento));
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao cadastrar o cliente", ex);
            clienteCadastrado = null;
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }

        if (clienteCadastrado == null) {
            JOptionPane.showMessageDialog(this, "Não foi possível cadastrar o cliente. Verifique a conexão com o servidor.",
                    "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }
        JOptionPane.showMessageDialog(this, "Cliente cadastrado com o código " + clienteCadastrado.getPessoaId() + ".");
        dispose();
    }

    private Pessoa montarPessoa(boolean juridica, String cpfCnpj, Date nascimento) {
        Pessoa pessoa = new Pessoa(txtNome.getText().trim());
        pessoa.setApelidoFantasia(txtFantasia.getText().trim());
        pessoa.setTipoPessoa(juridica ? 2 : 1);
        pessoa.setCpfCnpj(cpfCnpj);
        if (juridica) {
            pessoa.setCnhIe(txtRgIe.getText().trim());
        } else {
            pessoa.setRgIm(txtRgIe.getText().trim());
        }
        pessoa.setDataNascimento(nascimento);
        pessoa.setTelefone(txtTelefone.getText().trim());
        pessoa.setEmpresaId(Global.elevaEmpresa.getEmpresaId());
        try {
            pessoa.setLimite(new BigDecimal(txtLimite.getText().replace(",", ".")));
        } catch (NumberFormatException ex) {
            pessoa.setLimite(BigDecimal.ZERO);
        }

        Estado uf = (Estado) cmbUf.getSelectedItem();
        MunicipioIBGE municipio = (MunicipioIBGE) cmbMunicipio.getSelectedItem();
        pessoa.setEndereco(new Endereco(0, new Pais("Brasil", 1058), uf != null ? new Estado(uf.getSigla()) : new Estado(""),
                municipio != null ? new Municipio(municipio.getNome(), municipio.getId()) : new Municipio(""),
                txtBairro.getText().trim(), txtNumero.getText().trim(), txtCep.getText().trim(),
                txtComplemento.getText().trim(), txtLogradouro.getText().trim(), ""));
        return pessoa;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup btgTipo;
    private javax.swing.JButton btnConsultarCep;
    private javax.swing.JButton btnConsultarCnpj;
    private javax.swing.JButton btnSair;
    private javax.swing.JButton btnSalvar;
    private javax.swing.JComboBox<MunicipioIBGE> cmbMunicipio;
    private javax.swing.JComboBox<Estado> cmbUf;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JLabel lblCpfCnpj;
    private javax.swing.JLabel lblFantasia;
    private javax.swing.JLabel lblNascimento;
    private javax.swing.JLabel lblNome;
    private javax.swing.JLabel lblRgIe;
    private javax.swing.JRadioButton rbFisica;
    private javax.swing.JRadioButton rbJuridica;
    private javax.swing.JFormattedTextField txtNascimento;
    private javax.swing.JTextField txtBairro;
    private javax.swing.JTextField txtCep;
    private javax.swing.JTextField txtComplemento;
    private javax.swing.JTextField txtCpfCnpj;
    private javax.swing.JTextField txtFantasia;
    private javax.swing.JTextField txtLimite;
    private javax.swing.JTextField txtLogradouro;
    private javax.swing.JTextField txtNome;
    private javax.swing.JTextField txtNumero;
    private javax.swing.JTextField txtRgIe;
    private javax.swing.JTextField txtTelefone;
    // End of variables declaration//GEN-END:variables
}
