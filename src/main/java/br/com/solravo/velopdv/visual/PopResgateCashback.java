/*
 * Lets the operator choose how much of a customer's cashback balance to apply to a sale, up to the
 * lower of the balance and the sale total. The constructor stores both limits and calls
 * atualizaCampos to prefill the amount field with the smaller one. When the field loses focus,
 * formatarCampoValor reparses it and clamps it in place. The Resgatar button runs
 * validarEResgatar, which parses the same text but warns instead of clamping. Callers read the
 * public resgatarCashback and valorResgate once the dialog is disposed; they stay false and zero
 * unless every check in validarEResgatar passes.
 */
package br.com.solravo.velopdv.visual;

import java.awt.Color;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.JOptionPane;

public class PopResgateCashback extends javax.swing.JDialog {

    /**
     * The two upper limits for the amount; the constructor sets both once and neither is ever null
     * afterwards.
     */
    BigDecimal cashbackDisponivel = BigDecimal.ZERO;
    BigDecimal totalVenda = BigDecimal.ZERO;
    /**
     * Last amount accepted by atualizaCampos or formatarCampoValor; the field is restored to it
     * when its text cannot be parsed, and it is not what the caller receives.
     */
    BigDecimal valorUtilizado = BigDecimal.ZERO;

    /**
     * Outputs for the caller, read after the dialog closes; only validarEResgatar sets them to a
     * redemption, so Cancelar, the window close box and a failed validation all leave them false
     * and zero.
     */
    public boolean resgatarCashback = false;
    public BigDecimal valorResgate = BigDecimal.ZERO;

    public PopResgateCashback(javax.swing.JDialog parent, boolean modal, BigDecimal cashbackDisponivel, BigDecimal totalVenda) {
        super(parent, modal);
        initComponents();
        this.setLocationRelativeTo(this.getParent());
        this.getContentPane().setBackground(Color.WHITE);
        // Null limits become zero; with a zero balance the field prefills to 0,00 and
        // validarEResgatar then refuses every positive amount.
        this.cashbackDisponivel = (cashbackDisponivel != null) ? cashbackDisponivel : BigDecimal.ZERO;
        this.totalVenda = (totalVenda != null) ? totalVenda : BigDecimal.ZERO;
        this.resgatarCashback = false;
        this.valorResgate = BigDecimal.ZERO;
        // Must run after both limits are assigned, or it would format and prefill from the zero
        // defaults.
        atualizaCampos();
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        btnCancelar = new javax.swing.JButton();
        btnResgatar = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        lblCashbackDisponivel = new javax.swing.JLabel();
        lblTotalVenda = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        jLabel4 = new javax.swing.JLabel();
        txtValorUtilizar = new javax.swing.JTextField();
        jSeparator2 = new javax.swing.JSeparator();

        // Fixed 400 by 380 window; with the null layout set below, each component is placed by its
        // own setBounds, so moving one means editing its coordinates.
        setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
        setMaximumSize(new java.awt.Dimension(400, 380));
        setMinimumSize(new java.awt.Dimension(400, 380));
        setPreferredSize(new java.awt.Dimension(400, 380));
        setResizable(false);
        // windowActivated fires each time the dialog regains focus, not only on first show, so the
        // amount is reselected and typing replaces it.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowActivated(java.awt.event.WindowEvent evt) {
                formWindowActivated(evt);
            }
        });
        getContentPane().setLayout(null);

        btnCancelar.setBackground(new java.awt.Color(255, 255, 255));
        btnCancelar.setFont(new java.awt.Font("Tahoma", 1, 14));
        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });
        getContentPane().add(btnCancelar);
        btnCancelar.setBounds(30, 250, 120, 40);

        btnResgatar.setBackground(br.com.solravo.velopdv.geral.Global.cor1);
        btnResgatar.setFont(new java.awt.Font("Tahoma", 1, 14));
        btnResgatar.setForeground(new java.awt.Color(255, 255, 255));
        btnResgatar.setText("Resgatar");
        btnResgatar.setPreferredSize(new java.awt.Dimension(151, 46));
        btnResgatar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnResgataActionPerformed(evt);
            }
        });
        getContentPane().add(btnResgatar);
        btnResgatar.setBounds(250, 250, 120, 40);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 14));
        jLabel1.setForeground(new java.awt.Color(112, 112, 112));
        jLabel1.setText("Cashback disponível:");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(20, 20, 180, 25);

        jLabel2.setFont(new java.awt.Font("Tahoma", 1, 14));
        jLabel2.setForeground(new java.awt.Color(112, 112, 112));
        jLabel2.setText("Total da venda:");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(20, 80, 180, 25);

        jLabel3.setFont(new java.awt.Font("Tahoma", 1, 14));
        jLabel3.setForeground(new java.awt.Color(112, 112, 112));
        jLabel3.setText("Valor a utilizar:");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(20, 140, 180, 25);

        lblCashbackDisponivel.setFont(new java.awt.Font("Tahoma", 1, 24));
        lblCashbackDisponivel.setForeground(new java.awt.Color(0, 153, 0));
        lblCashbackDisponivel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        lblCashbackDisponivel.setText("R$ 0,00");
        getContentPane().add(lblCashbackDisponivel);
        lblCashbackDisponivel.setBounds(210, 15, 170, 35);

        lblTotalVenda.setFont(new java.awt.Font("Tahoma", 1, 24));
        lblTotalVenda.setForeground(new java.awt.Color(112, 112, 112));
        lblTotalVenda.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        lblTotalVenda.setText("R$ 0,00");
        getContentPane().add(lblTotalVenda);
        lblTotalVenda.setBounds(210, 75, 170, 35);
        getContentPane().add(jSeparator1);
        jSeparator1.setBounds(10, 65, 380, 10);

        jLabel4.setFont(new java.awt.Font("Tahoma", 0, 12));
        jLabel4.setForeground(new java.awt.Color(112, 112, 112));
        jLabel4.setText("Máximo: ");
        getContentPane().add(jLabel4);
        jLabel4.setBounds(20, 170, 70, 20);

        txtValorUtilizar.setFont(new java.awt.Font("Tahoma", 0, 18));
        txtValorUtilizar.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtValorUtilizar.setText("0,00");
        txtValorUtilizar.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtValorUtilizarFocusLost(evt);
            }
        });
        getContentPane().add(txtValorUtilizar);
        txtValorUtilizar.setBounds(210, 135, 170, 35);
        getContentPane().add(jSeparator2);
        jSeparator2.setBounds(10, 125, 380, 10);

        pack();
    }//GEN-END:initComponents

    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        // Only the flag needs clearing; valorResgate is still zero because it is assigned only
        // just before a successful dispose.
        this.resgatarCashback = false;
        dispose();
    }//GEN-LAST:event_btnCancelarActionPerformed

    private void btnResgataActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnResgataActionPerformed
        validarEResgatar();
    }//GEN-LAST:event_btnResgataActionPerformed

    private void formWindowActivated(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowActivated
        txtValorUtilizar.requestFocus();
        txtValorUtilizar.selectAll();
    }//GEN-LAST:event_formWindowActivated

    private void txtValorUtilizarFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtValorUtilizarFocusLost
        formatarCampoValor();
    }//GEN-LAST:event_txtValorUtilizarFocusLost

    private void atualizaCampos() {
        // The text written here is parsed back by formatarCampoValor and validarEResgatar, which
        // drop every '.' and read ',' as the decimal point, so this formatter's output must follow
        // that pattern to round-trip.
        lblCashbackDisponivel.setText("R$ " + br.com.solravo.velopdv.geral.Global.formataValor.format(cashbackDisponivel));
        lblTotalVenda.setText("R$ " + br.com.solravo.velopdv.geral.Global.formataValor.format(totalVenda));
        BigDecimal valorPadrao;
        // Default is the smaller limit: balance 50,00 and total 30,00 prefill 30,00; balance 20,00
        // and total 30,00 prefill 20,00; equal limits take the else branch and give the same
        // value.
        if (cashbackDisponivel.compareTo(totalVenda) > 0) {
            valorPadrao = totalVenda;
        } else {
            valorPadrao = cashbackDisponivel;
        }
        txtValorUtilizar.setText(br.com.solravo.velopdv.geral.Global.formataValor.format(valorPadrao));
        // Keeps the fallback value in step with what the field shows.
        this.valorUtilizado = valorPadrao;
    }

    private void formatarCampoValor() {
        try {
            // Turns display text into BigDecimal syntax: 'R$ 1.234,56' loses the symbol and the
            // grouping dot and becomes '1234.56'.
            String texto = txtValorUtilizar.getText()
                    .replace("R$", "")
                    .replace(".", "")
                    .replace(",", ".")
                    .trim();

            // An empty field counts as zero, which the first check below turns into 0,00.
            if (texto.isEmpty()) {
                texto = "0";
            }

            // Letters or a second separator such as '1,2,3' make this throw NumberFormatException,
            // and the catch below handles it by restoring valorUtilizado.
            BigDecimal valor = new BigDecimal(texto);
            // Rounds to cents half up: 10,005 becomes 10.01.
            valor = valor.setScale(2, RoundingMode.HALF_UP);

            // Clamps rather than rejects. The checks run in order and the first match wins:
            // non-positive goes to zero, above the balance goes to the balance, above the sale
            // total goes to the total, otherwise the rounded value itself is kept.
            if (valor.compareTo(BigDecimal.ZERO) <= 0) {
                txtValorUtilizar.setText("0,00");
                valorUtilizado = BigDecimal.ZERO;
            } else if (valor.compareTo(cashbackDisponivel) > 0) {
                txtValorUtilizar.setText(br.com.solravo.velopdv.geral.Global.formataValor.format(cashbackDisponivel));
                valorUtilizado = cashbackDisponivel;
            } else if (valor.compareTo(totalVenda) > 0) {
                txtValorUtilizar.setText(br.com.solravo.velopdv.geral.Global.formataValor.format(totalVenda));
                valorUtilizado = totalVenda;
            } else {
                txtValorUtilizar.setText(br.com.solravo.velopdv.geral.Global.formataValor.format(valor));
                valorUtilizado = valor;
            }
        } catch (Exception e) {
            // On any parse failure the field shows the last accepted amount again instead of
            // keeping the unparseable text.
            txtValorUtilizar.setText(br.com.solravo.velopdv.geral.Global.formataValor.format(valorUtilizado));
        }
    }

    /**
     * Parses the field exactly as formatarCampoValor does, but rejects out-of-range amounts with a
     * warning and leaves the dialog open; it is the only place that records a redemption and
     * closes the dialog with success.
     */
    private void validarEResgatar() {
        try {
            String texto = txtValorUtilizar.getText()
                    .replace("R$", "")
                    .replace(".", "")
                    .replace(",", ".")
                    .trim();

            if (texto.isEmpty()) {
                texto = "0";
            }

            BigDecimal valor = new BigDecimal(texto);
            valor = valor.setScale(2, RoundingMode.HALF_UP);

            // Zero, negative and empty input (read as zero above) are all refused here.
            if (valor.compareTo(BigDecimal.ZERO) <= 0) {
                JOptionPane.showMessageDialog(this, "Informe um valor maior que zero", "Validação", JOptionPane.WARNING_MESSAGE);
                return;
            }

            // With balance 50,00, total 30,00 and 40,00 typed, this check passes and the next one
            // refuses the amount with the sale-total message.
            if (valor.compareTo(cashbackDisponivel) > 0) {
                JOptionPane.showMessageDialog(this, "Valor não pode ser maior que o cashback disponível", "Validação", JOptionPane.WARNING_MESSAGE);
                return;
            }

            if (valor.compareTo(totalVenda) > 0) {
                JOptionPane.showMessageDialog(this, "Valor não pode ser maior que o total da venda", "Validação", JOptionPane.WARNING_MESSAGE);
                return;
            }

            // Both outputs are set before dispose, so when the dialog is modal the caller's
            // blocked setVisible call returns with them already filled.
            this.valorResgate = valor;
            this.resgatarCashback = true;
            dispose();

        } catch (Exception ex) {
            // Reached mainly by a NumberFormatException from parsing; the dialog stays open for
            // correction.
            JOptionPane.showMessageDialog(this, "Valor inválido: " + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }

//GEN-BEGIN:variables
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnResgatar;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JLabel lblCashbackDisponivel;
    private javax.swing.JLabel lblTotalVenda;
    /**
     * The only input; formatarCampoValor and validarEResgatar each parse its text independently.
     */
    private javax.swing.JTextField txtValorUtilizar;
//GEN-END:variables
}
