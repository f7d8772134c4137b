package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.estilo.FormataValor;
import br.com.solravo.velopdv.geral.Global;

import java.awt.Color;
import java.math.BigDecimal;

/**
 * Nova quantidade de um item lançado. Sem confirmação, quantidade fica com o
 * valor recebido.
 */
public class AlterarQuantidade extends javax.swing.JDialog {

    public BigDecimal quantidade;

    private final int casaDecimal;

    public AlterarQuantidade(java.awt.Dialog parent, boolean modal, BigDecimal quantidade, int casaDecimal) {
        super(parent, modal);
        this.quantidade = quantidade;
        this.casaDecimal = casaDecimal;
        initComponents();
        this.getContentPane().setBackground(Color.WHITE);
        this.setLocationRelativeTo(parent);
        txtQuantidade.setText(Global.formataQtd[casaDecimal].format(quantidade));
        txtQuantidade.selectAll();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        txtQuantidade = new javax.swing.JTextField();
        btnSair = new javax.swing.JButton();
        btnAplicar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Alterar quantidade");
        setMinimumSize(new java.awt.Dimension(340, 230));
        setResizable(false);
        getContentPane().setLayout(null);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 18)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(112, 112, 112));
        jLabel1.setText("Quantidade");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(30, 10, 240, 35);

        txtQuantidade.setDocument(new FormataValor(6, casaDecimal));
        txtQuantidade.setFont(new java.awt.Font("Tahoma", 1, 24)); // NOI18N
        txtQuantidade.setForeground(new java.awt.Color(112, 112, 112));
        txtQuantidade.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtQuantidade.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAplicarActionPerformed(evt);
            }
        });
        txtQuantidade.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        getContentPane().add(txtQuantidade);
        txtQuantidade.setBounds(30, 50, 240, 50);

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
        dispose();
    }//GEN-LAST:event_btnSairActionPerformed

    private void btnAplicarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAplicarActionPerformed
        String texto = txtQuantidade.getText().trim().replace(",", ".");
        if (texto.isEmpty() || texto.equals(".") || new BigDecimal(texto).compareTo(BigDecimal.ZERO) <= 0) {
            txtQuantidade.requestFocus();
            txtQuantidade.selectAll();
            return;
        }
        quantidade = new BigDecimal(texto);
        dispose();
    }//GEN-LAST:event_btnAplicarActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnAplicar;
    private javax.swing.JButton btnSair;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JTextField txtQuantidade;
    // End of variables declaration//GEN-END:variables
}
