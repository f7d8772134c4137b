package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.estilo.FormataValor;
import br.com.solravo.velopdv.geral.Global;

import java.awt.Color;
import java.math.BigDecimal;

/**
 * Valor do frete da venda, lançado no recebimento (zero retira o frete).
 */
public class ValorFrete extends javax.swing.JDialog {

    public boolean isLancouFrete = false;
    public BigDecimal valorFrete = BigDecimal.ZERO;

    public ValorFrete(java.awt.Frame parent, BigDecimal valorFrete) {
        super(parent, true);
        initComponents();
        this.getContentPane().setBackground(Color.WHITE);
        this.setLocationRelativeTo(parent);
        this.valorFrete = valorFrete;
        txtValorFrete.setText(Global.formataValor.format(valorFrete));
        txtValorFrete.selectAll();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        txtValorFrete = new javax.swing.JTextField();
        btnSair = new javax.swing.JButton();
        btnAplicar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Frete");
        setMinimumSize(new java.awt.Dimension(340, 230));
        setResizable(false);
        getContentPane().setLayout(null);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 18)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(112, 112, 112));
        jLabel1.setText("Valor do frete R$");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(30, 10, 240, 35);

        txtValorFrete.setDocument(new FormataValor(10, 2));
        txtValorFrete.setFont(new java.awt.Font("Tahoma", 1, 24)); // NOI18N
        txtValorFrete.setForeground(new java.awt.Color(112, 112, 112));
        txtValorFrete.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtValorFrete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAplicarActionPerformed(evt);
            }
        });
        txtValorFrete.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        getContentPane().add(txtValorFrete);
        txtValorFrete.setBounds(30, 50, 240, 50);

        btnSair.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnSair.setText("<html><center>Sair<br/><small><i>(ESC)</small></i></center></html>");
        btnSair.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSairActionPerformed(evt);
            }
        });
        getContentPane().add(btnSair);
        btnSair.setBounds(30, 120, 110, 40);

        btnAplicar.setBackground(Global.cor1);
        btnAplicar.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnAplicar.setForeground(new java.awt.Color(255, 255, 255));
        btnAplicar.setText("<html><center>Confirmar<br/><small><i>(F5)</small></i></center></html>");
        btnAplicar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAplicarActionPerformed(evt);
            }
        });
        getContentPane().add(btnAplicar);
        btnAplicar.setBounds(160, 120, 110, 40);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void teclasAtalho(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE) {
            btnSairActionPerformed(null);
        } else if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_F5) {
            btnAplicarActionPerformed(null);
        }
    }

    private void formKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_formKeyPressed
        teclasAtalho(evt);
    }//GEN-LAST:event_formKeyPressed

    private void btnSairActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSairActionPerformed
        isLancouFrete = false;
        dispose();
    }//GEN-LAST:event_btnSairActionPerformed

    private void btnAplicarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAplicarActionPerformed
        String texto = txtValorFrete.getText().trim().replace(",", ".");
        valorFrete = texto.isEmpty() || texto.equals(".") ? BigDecimal.ZERO : new BigDecimal(texto);
        isLancouFrete = true;
        dispose();
    }//GEN-LAST:event_btnAplicarActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnAplicar;
    private javax.swing.JButton btnSair;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JTextField txtValorFrete;
    // End of variables declaration//GEN-END:variables
}
