package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.geral.Global;

import java.awt.Color;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

/**
 * Primeira configuração do PDV: o código Velo da empresa e o token do PDV. Sem
 * confirmação, getVeloIdCript e getToken voltam vazios.
 */
public class Configuracao extends javax.swing.JDialog {

    private String veloIdCript = "";
    private String token = "";

    public Configuracao(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        getContentPane().setBackground(Color.WHITE);
        this.setLocationRelativeTo(this.getParent());
    }

    /**
     * Código Velo informado, criptografado (Global.encryptInt); vazio se não
     * confirmado.
     */
    public String getVeloIdCript() {
        return veloIdCript;
    }

    public String getToken() {
        return token;
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        txtVeloId = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        txtToken = new javax.swing.JTextField();
        btnSair = new javax.swing.JButton();
        btnConfirmar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Configuração do PDV");
        setMinimumSize(new java.awt.Dimension(420, 330));
        setResizable(false);
        getContentPane().setLayout(null);

        jLabel1.setFont(new java.awt.Font("Tahoma", 0, 20)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(112, 112, 112));
        jLabel1.setText("Identificação do PDV");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(40, 20, 330, 25);

        jLabel2.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel2.setForeground(new java.awt.Color(112, 112, 112));
        jLabel2.setText("Código Velo");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(40, 65, 200, 15);

        txtVeloId.setFont(new java.awt.Font("Tahoma", 0, 20)); // NOI18N
        txtVeloId.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtVeloIdKeyPressed(evt);
            }
        });
        getContentPane().add(txtVeloId);
        txtVeloId.setBounds(40, 85, 330, 40);

        jLabel3.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel3.setForeground(new java.awt.Color(112, 112, 112));
        jLabel3.setText("Token do PDV");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(40, 140, 200, 15);

        txtToken.setFont(new java.awt.Font("Tahoma", 0, 20)); // NOI18N
        txtToken.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtTokenKeyPressed(evt);
            }
        });
        getContentPane().add(txtToken);
        txtToken.setBounds(40, 160, 330, 40);

        btnSair.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnSair.setText("Sair");
        btnSair.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSairActionPerformed(evt);
            }
        });
        getContentPane().add(btnSair);
        btnSair.setBounds(40, 230, 130, 40);

        btnConfirmar.setBackground(Global.cor1);
        btnConfirmar.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnConfirmar.setForeground(new java.awt.Color(255, 255, 255));
        btnConfirmar.setText("Confirmar");
        btnConfirmar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnConfirmarActionPerformed(evt);
            }
        });
        getContentPane().add(btnConfirmar);
        btnConfirmar.setBounds(240, 230, 130, 40);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnConfirmarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnConfirmarActionPerformed
        int veloId;
        try {
            veloId = Integer.parseInt(txtVeloId.getText().trim());
        } catch (NumberFormatException ex) {
            veloId = 0;
        }
        if (veloId <= 0) {
            JOptionPane.showMessageDialog(this, "Informe o código Velo", "Atenção", JOptionPane.ERROR_MESSAGE);
            txtVeloId.requestFocus();
            return;
        }
        if (txtToken.getText().trim().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Informe o token do PDV", "Atenção", JOptionPane.ERROR_MESSAGE);
            txtToken.requestFocus();
            return;
        }
        veloIdCript = Global.encryptInt(veloId);
        token = txtToken.getText().trim();
        dispose();
    }//GEN-LAST:event_btnConfirmarActionPerformed

    private void btnSairActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSairActionPerformed
        veloIdCript = "";
        token = "";
        dispose();
    }//GEN-LAST:event_btnSairActionPerformed

    private void txtVeloIdKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtVeloIdKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            txtToken.requestFocus();
        } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            btnSairActionPerformed(null);
        }
    }//GEN-LAST:event_txtVeloIdKeyPressed

    private void txtTokenKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtTokenKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            btnConfirmarActionPerformed(null);
        } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            btnSairActionPerformed(null);
        }
    }//GEN-LAST:event_txtTokenKeyPressed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnConfirmar;
    private javax.swing.JButton btnSair;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JTextField txtToken;
    private javax.swing.JTextField txtVeloId;
    // End of variables declaration//GEN-END:variables
}
