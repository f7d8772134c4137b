package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.api.service.PessoaService;
import br.com.solravo.velopdv.estilo.FormataValor;
import br.com.solravo.velopdv.geral.Global;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.swing.JOptionPane;

/**
 * Recebimento com crédito do cliente da venda: mostra o saldo de crédito do cliente (o da API menos
 * o já lançado nesta venda) e deixa usar parte dele ou ir para a pesquisa pelo código de barras.
 * O Recebimento lê, depois de setVisible(true): {@link #utilizarSaldo} e {@link #valorUtilizado},
 * ou {@link #buscarCodBarras}; os dois falsos = voltar.
 */
public class PopCreditoCliente extends javax.swing.JDialog {

    public boolean utilizarSaldo = false;
    public boolean buscarCodBarras = false;
    public BigDecimal valorUtilizado = BigDecimal.ZERO;

    private final BigDecimal saldoDisponivel;
    private final BigDecimal valorRecebido;

    /**
     * @param pessoaId cliente da venda
     * @param valorRecebido valor que falta receber (o máximo a usar)
     * @param totalCreditoUtilizado crédito do cliente já lançado nesta venda
     */
    public PopCreditoCliente(java.awt.Dialog parent, boolean modal, int pessoaId, BigDecimal valorRecebido, BigDecimal totalCreditoUtilizado) {
        super(parent, modal);
        initComponents();
        getContentPane().setBackground(Color.WHITE);
        setLocationRelativeTo(parent);

        this.valorRecebido = valorRecebido;
        this.saldoDisponivel = saldoDisponivel(pessoaId, totalCreditoUtilizado);
        lblSaldo.setText(Global.formataValor.format(saldoDisponivel));
        txtValor.setText(Global.formataValor.format(saldoDisponivel.min(valorRecebido)));
        btnUtilizar.setEnabled(saldoDisponivel.compareTo(BigDecimal.ZERO) > 0);
        txtValor.setEditable(btnUtilizar.isEnabled());
        txtValor.selectAll();
    }

    /** Saldo de crédito do cliente na API menos o que já foi lançado na venda (nunca negativo). */
    public static BigDecimal saldoDisponivel(int pessoaId, BigDecimal totalCreditoUtilizado) {
        BigDecimal saldo = PessoaService.saldoPessoaCredito(pessoaId);
        return saldo.subtract(totalCreditoUtilizado != null ? totalCreditoUtilizado : BigDecimal.ZERO).max(BigDecimal.ZERO);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        lblSaldo = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        txtValor = new javax.swing.JTextField();
        btnVoltar = new javax.swing.JButton();
        btnCodBarras = new javax.swing.JButton();
        btnUtilizar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Crédito do cliente");
        setMinimumSize(new java.awt.Dimension(560, 260));
        setResizable(false);
        getContentPane().setLayout(null);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(112, 112, 112));
        jLabel1.setText("Saldo de crédito R$");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(20, 20, 200, 30);

        lblSaldo.setFont(new java.awt.Font("Tahoma", 1, 24)); // NOI18N
        lblSaldo.setForeground(new java.awt.Color(85, 85, 85));
        lblSaldo.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        getContentPane().add(lblSaldo);
        lblSaldo.setBounds(230, 20, 300, 30);

        jLabel2.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel2.setForeground(new java.awt.Color(112, 112, 112));
        jLabel2.setText("Valor a utilizar R$");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(20, 75, 200, 40);

        txtValor.setDocument(new FormataValor(9, 2));
        txtValor.setFont(new java.awt.Font("Tahoma", 0, 24)); // NOI18N
        txtValor.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtValor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtValorActionPerformed(evt);
            }
        });
        txtValor.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtValorKeyPressed(evt);
            }
        });
        getContentPane().add(txtValor);
        txtValor.setBounds(230, 75, 300, 40);

        btnVoltar.setBackground(new java.awt.Color(255, 255, 255));
        btnVoltar.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnVoltar.setMargin(new java.awt.Insets(2, 2, 2, 2));
        btnVoltar.setText("Voltar (Esc)");
        btnVoltar.setFocusable(false);
        btnVoltar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnVoltarActionPerformed(evt);
            }
        });
        getContentPane().add(btnVoltar);
        btnVoltar.setBounds(20, 150, 160, 40);

        btnCodBarras.setBackground(new java.awt.Color(255, 255, 255));
        btnCodBarras.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnCodBarras.setMargin(new java.awt.Insets(2, 2, 2, 2));
        btnCodBarras.setText("Cód. barras (F3)");
        btnCodBarras.setFocusable(false);
        btnCodBarras.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCodBarrasActionPerformed(evt);
            }
        });
        getContentPane().add(btnCodBarras);
        btnCodBarras.setBounds(195, 150, 160, 40);

        btnUtilizar.setBackground(Global.cor1);
        btnUtilizar.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnUtilizar.setMargin(new java.awt.Insets(2, 2, 2, 2));
        btnUtilizar.setForeground(new java.awt.Color(255, 255, 255));
        btnUtilizar.setText("Utilizar (Enter)");
        btnUtilizar.setFocusable(false);
        btnUtilizar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnUtilizarActionPerformed(evt);
            }
        });
        getContentPane().add(btnUtilizar);
        btnUtilizar.setBounds(370, 150, 160, 40);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void txtValorActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtValorActionPerformed
        utilizar();
    }//GEN-LAST:event_txtValorActionPerformed

    private void txtValorKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtValorKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        } else if (evt.getKeyCode() == KeyEvent.VK_F3) {
            codBarras();
        }
    }//GEN-LAST:event_txtValorKeyPressed

    private void btnVoltarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnVoltarActionPerformed
        dispose();
    }//GEN-LAST:event_btnVoltarActionPerformed

    private void btnCodBarrasActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCodBarrasActionPerformed
        codBarras();
    }//GEN-LAST:event_btnCodBarrasActionPerformed

    private void btnUtilizarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnUtilizarActionPerformed
        utilizar();
    }//GEN-LAST:event_btnUtilizarActionPerformed

    private void utilizar() {
        if (!btnUtilizar.isEnabled()) {
            return;
        }
        BigDecimal valor;
        try {
            valor = new BigDecimal(txtValor.getText().replace(",", "."));
        } catch (NumberFormatException ex) {
            valor = BigDecimal.ZERO;
        }
        if (valor.compareTo(BigDecimal.ZERO) <= 0 || valor.compareTo(saldoDisponivel) > 0 || valor.compareTo(valorRecebido) > 0) {
            JOptionPane.showMessageDialog(this, "Informe um valor maior que zero, até o saldo de crédito e o valor a receber.",
                    "Atenção", JOptionPane.WARNING_MESSAGE);
            txtValor.selectAll();
            return;
        }
        utilizarSaldo = true;
        valorUtilizado = valor;
        dispose();
    }

    private void codBarras() {
        buscarCodBarras = true;
        dispose();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCodBarras;
    private javax.swing.JButton btnUtilizar;
    private javax.swing.JButton btnVoltar;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel lblSaldo;
    private javax.swing.JTextField txtValor;
    // End of variables declaration//GEN-END:variables
}
