package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.estilo.FormataValor;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.VendaProduto;

import java.awt.Color;

/**
 * Escolhe, pelo número, o item da venda aberta a cancelar: devolve em
 * Global.itemCancelar o número e em Global.isCancelarItem a confirmação.
 */
public class CancelarItem extends javax.swing.JDialog {

    public CancelarItem(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        this.getContentPane().setBackground(Color.WHITE);
        this.setLocationRelativeTo(parent);
        Global.isCancelarItem = false;
        txtNumItem.setText(Global.itemCancelar > 0 ? Integer.toString(Global.itemCancelar) : "");
        mostraItem();
        txtNumItem.selectAll();
    }

    /**
     * Item não cancelado da venda com o número informado, ou null.
     */
    private VendaProduto itemInformado() {
        try {
            int numItem = Integer.parseInt(txtNumItem.getText().trim());
            for (VendaProduto item : PrincipalView.getPrincipal().dgItensTableModel.getLinhas()) {
                if (item.getNumItem() == numItem && item.getIsCancelado() == 0) {
                    return item;
                }
            }
        } catch (NumberFormatException ex) {
            // número vazio ou inválido
        }
        return null;
    }

    private void mostraItem() {
        VendaProduto item = itemInformado();
        lblProduto.setText(item != null ? item.getProduto() : txtNumItem.getText().trim().isEmpty() ? "" : "Item não encontrado");
        btnConfirmar.setEnabled(item != null);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        txtNumItem = new javax.swing.JTextField();
        lblProduto = new javax.swing.JLabel();
        btnSair = new javax.swing.JButton();
        btnConfirmar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Cancelar item");
        setMinimumSize(new java.awt.Dimension(420, 260));
        setResizable(false);
        getContentPane().setLayout(null);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(112, 112, 112));
        jLabel1.setText("Número do item");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(30, 15, 340, 20);

        txtNumItem.setDocument(new FormataValor(4, 0));
        txtNumItem.setFont(new java.awt.Font("Tahoma", 1, 24)); // NOI18N
        txtNumItem.setForeground(new java.awt.Color(112, 112, 112));
        txtNumItem.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtNumItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnConfirmarActionPerformed(evt);
            }
        });
        txtNumItem.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtNumItemKeyReleased(evt);
            }
        });
        getContentPane().add(txtNumItem);
        txtNumItem.setBounds(30, 35, 340, 50);

        lblProduto.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        lblProduto.setForeground(new java.awt.Color(255, 0, 0));
        getContentPane().add(lblProduto);
        lblProduto.setBounds(30, 95, 340, 30);

        btnSair.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnSair.setText("<html><center>Sair<br/><small><i>(ESC)</small></i></center></html>");
        btnSair.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSairActionPerformed(evt);
            }
        });
        getContentPane().add(btnSair);
        btnSair.setBounds(30, 145, 160, 45);

        btnConfirmar.setBackground(Global.cor1);
        btnConfirmar.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnConfirmar.setForeground(new java.awt.Color(255, 255, 255));
        btnConfirmar.setText("<html><center>Cancelar item<br/><small><i>(F5)</small></i></center></html>");
        btnConfirmar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnConfirmarActionPerformed(evt);
            }
        });
        getContentPane().add(btnConfirmar);
        btnConfirmar.setBounds(210, 145, 160, 45);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void teclasAtalho(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE) {
            btnSairActionPerformed(null);
        } else if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_F5) {
            btnConfirmarActionPerformed(null);
        }
    }

    private void formKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_formKeyPressed
        teclasAtalho(evt);
    }//GEN-LAST:event_formKeyPressed

    private void txtNumItemKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtNumItemKeyReleased
        mostraItem();
    }//GEN-LAST:event_txtNumItemKeyReleased

    private void btnSairActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSairActionPerformed
        Global.isCancelarItem = false;
        dispose();
    }//GEN-LAST:event_btnSairActionPerformed

    private void btnConfirmarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnConfirmarActionPerformed
        VendaProduto item = itemInformado();
        if (item == null) {
            return;
        }
        Global.itemCancelar = item.getNumItem();
        Global.isCancelarItem = true;
        dispose();
    }//GEN-LAST:event_btnConfirmarActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnConfirmar;
    private javax.swing.JButton btnSair;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel lblProduto;
    private javax.swing.JTextField txtNumItem;
    // End of variables declaration//GEN-END:variables
}
