package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.estilo.FormataValor;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.tef.ElevaTEFUtils;

import java.awt.Color;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

/**
 * CPF/CNPJ do consumidor impresso na NFC-e. O caller lê {@link #cpfCnpj} depois de
 * setVisible(true): só os dígitos do número confirmado, "" quando o operador não informa
 * (permitido só quando não é obrigatório) ou o valor recebido em iniciar() quando sai com Esc.
 */
public class InserirCpfCliente extends javax.swing.JDialog {

    public String cpfCnpj = "";
    private boolean isObrigatorio;

    public InserirCpfCliente(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        getContentPane().setBackground(Color.WHITE);
    }

    /**
     * @param tipoPessoa 2 = pessoa jurídica (CNPJ), outro valor = física (CPF)
     * @param cpfCnpj número já informado na venda (vem preenchido)
     * @param isObrigatorio a venda exige o CPF/CNPJ: não fecha sem um número válido
     */
    public void iniciar(int tipoPessoa, String cpfCnpj, boolean isObrigatorio) {
        this.cpfCnpj = cpfCnpj != null ? cpfCnpj : "";
        this.isObrigatorio = isObrigatorio;
        String numero = this.cpfCnpj.replaceAll("[^0-9]", "");
        jLabel1.setText(tipoPessoa == 2 || numero.length() == 14 ? "CNPJ do consumidor" : "CPF do consumidor");
        lblObrigatorio.setVisible(isObrigatorio);
        txtCpfCnpj.setText(numero);
        // onde o TEF colhe o CPF no pinpad (VELO.INI [TEF] CPF_PINPAD), a tela o oferece ao lado do campo
        btnPinPad.setVisible(ElevaTEFUtils.coletaCpfNoPinPadDisponivel());
        txtCpfCnpj.setSize(btnPinPad.isVisible() ? 250 : 370, 45);
        txtCpfCnpj.selectAll();
        txtCpfCnpj.requestFocus();
    }

    /**
     * Regra do campo: devolve os dígitos do CPF (11) ou CNPJ (14) válido, "" para o campo vazio
     * quando não é obrigatório, ou null quando o texto não pode ser aceito (vazio e obrigatório,
     * ou número inválido).
     */
    static String cpfCnpjValido(String texto, boolean isObrigatorio) {
        String numero = texto == null ? "" : texto.replaceAll("[^0-9]", "");
        if (numero.isEmpty()) {
            return isObrigatorio ? null : "";
        }
        if ((numero.length() == 11 && Global.validaCPF(true, numero))
                || (numero.length() == 14 && Global.validaCPF(false, numero))) {
            return numero;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        txtCpfCnpj = new javax.swing.JTextField();
        lblObrigatorio = new javax.swing.JLabel();
        btnSair = new javax.swing.JButton();
        btnConfirmar = new javax.swing.JButton();
        btnPinPad = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("CPF/CNPJ na nota");
        setMinimumSize(new java.awt.Dimension(420, 260));
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        getContentPane().setLayout(null);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 18)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(112, 112, 112));
        jLabel1.setText("CPF do consumidor");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(20, 15, 370, 25);

        jLabel2.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        jLabel2.setForeground(new java.awt.Color(112, 112, 112));
        jLabel2.setText("CPF (11 dígitos) ou CNPJ (14 dígitos), só números");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(20, 50, 370, 20);

        txtCpfCnpj.setDocument(new FormataValor(14, 0));
        txtCpfCnpj.setFont(new java.awt.Font("Tahoma", 0, 24)); // NOI18N
        txtCpfCnpj.setForeground(new java.awt.Color(112, 112, 112));
        txtCpfCnpj.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtCpfCnpjActionPerformed(evt);
            }
        });
        txtCpfCnpj.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtCpfCnpjKeyPressed(evt);
            }
        });
        getContentPane().add(txtCpfCnpj);
        txtCpfCnpj.setBounds(20, 80, 370, 45);

        lblObrigatorio.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblObrigatorio.setForeground(new java.awt.Color(230, 46, 31));
        lblObrigatorio.setText("Informação obrigatória para o valor desta venda");
        getContentPane().add(lblObrigatorio);
        lblObrigatorio.setBounds(20, 130, 370, 20);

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
        btnSair.setBounds(20, 165, 175, 40);

        btnConfirmar.setBackground(Global.cor1);
        btnConfirmar.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnConfirmar.setMargin(new java.awt.Insets(2, 2, 2, 2));
        btnConfirmar.setForeground(new java.awt.Color(255, 255, 255));
        btnConfirmar.setText("Confirmar (Enter)");
        btnConfirmar.setFocusable(false);
        btnConfirmar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnConfirmarActionPerformed(evt);
            }
        });
        getContentPane().add(btnConfirmar);
        btnConfirmar.setBounds(215, 165, 175, 40);

        btnPinPad.setBackground(new java.awt.Color(255, 255, 255));
        btnPinPad.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnPinPad.setMargin(new java.awt.Insets(2, 2, 2, 2));
        btnPinPad.setText("PinPad (F2)");
        btnPinPad.setFocusable(false);
        btnPinPad.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnPinPadActionPerformed(evt);
            }
        });
        getContentPane().add(btnPinPad);
        btnPinPad.setBounds(280, 80, 110, 45);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void txtCpfCnpjActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtCpfCnpjActionPerformed
        confirmar();
    }//GEN-LAST:event_txtCpfCnpjActionPerformed

    private void txtCpfCnpjKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtCpfCnpjKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            sair();
        } else if (evt.getKeyCode() == KeyEvent.VK_F2 && btnPinPad.isVisible()) {
            coletarNoPinPad();
        }
    }//GEN-LAST:event_txtCpfCnpjKeyPressed

    private void btnConfirmarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnConfirmarActionPerformed
        confirmar();
    }//GEN-LAST:event_btnConfirmarActionPerformed

    private void btnSairActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSairActionPerformed
        sair();
    }//GEN-LAST:event_btnSairActionPerformed

    private void btnPinPadActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnPinPadActionPerformed
        coletarNoPinPad();
    }//GEN-LAST:event_btnPinPadActionPerformed

    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        sair();
    }//GEN-LAST:event_formWindowClosing

    private void confirmar() {
        String numero = cpfCnpjValido(txtCpfCnpj.getText(), isObrigatorio);
        if (numero == null) {
            JOptionPane.showMessageDialog(this, txtCpfCnpj.getText().trim().isEmpty()
                    ? "Informe o CPF/CNPJ do consumidor." : "CPF/CNPJ inválido.",
                    "Atenção", JOptionPane.WARNING_MESSAGE);
            txtCpfCnpj.selectAll();
            txtCpfCnpj.requestFocus();
            return;
        }
        cpfCnpj = numero;
        dispose();
    }

    /** O CPF digitado pelo cliente no pinpad entra no campo como o digitado pelo operador; sem ele, o campo fica para a digitação. */
    private void coletarNoPinPad() {
        String cpf = ElevaTEFUtils.coletarCpfNoPinPad(this);
        if (cpf == null) {
            txtCpfCnpj.requestFocus();
            return;
        }
        txtCpfCnpj.setText(cpf);
        confirmar();
    }

    private void sair() {
        // obrigatório: só sai com um número válido
        if (isObrigatorio && cpfCnpjValido(cpfCnpj, true) == null) {
            JOptionPane.showMessageDialog(this, "Informe o CPF/CNPJ do consumidor.", "Atenção", JOptionPane.WARNING_MESSAGE);
            txtCpfCnpj.requestFocus();
            return;
        }
        dispose();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnConfirmar;
    private javax.swing.JButton btnPinPad;
    private javax.swing.JButton btnSair;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel lblObrigatorio;
    private javax.swing.JTextField txtCpfCnpj;
    // End of variables declaration//GEN-END:variables
}
