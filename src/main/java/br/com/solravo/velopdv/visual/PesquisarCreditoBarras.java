package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.api.service.TrocaMercadoriaService;
import br.com.solravo.velopdv.estilo.FormataAlfanumerico;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.PessoaCredito;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.swing.JOptionPane;

/**
 * Crédito de cliente (troca, GiftCard, cashback) pelo código de barras impresso no comprovante,
 * consultado na API. Enter no código pesquisa e mostra o cliente e o valor; Enter de novo (ou
 * Confirmar) usa o crédito. O Recebimento lê getPessoaCreditoSelecionado(): null quando sai sem usar.
 */
public class PesquisarCreditoBarras extends javax.swing.JDialog {

    private PessoaCredito pessoaCreditoEncontrado;
    private String codBarrasEncontrado = "";
    private PessoaCredito pessoaCreditoSelecionado;

    public PesquisarCreditoBarras(java.awt.Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        getContentPane().setBackground(Color.WHITE);
        setLocationRelativeTo(parent);
    }

    /** Crédito ativo e com saldo do código de barras, ou null (não encontrado, já utilizado ou sem conexão). */
    public static PessoaCredito pesquisarCredito(String codBarras) {
        try {
            PessoaCredito pc = TrocaMercadoriaService.pesquisarCredito(codBarras);
            if (pc != null && pc.getIsAtivo() == 1 && pc.getValor() != null && pc.getValor().compareTo(BigDecimal.ZERO) > 0) {
                return pc;
            }
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao pesquisar o crédito " + codBarras, ex);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        txtCodBarras = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        lblCliente = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        lblValor = new javax.swing.JLabel();
        btnSair = new javax.swing.JButton();
        btnConfirmar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Crédito do cliente");
        setMinimumSize(new java.awt.Dimension(480, 300));
        setResizable(false);
        getContentPane().setLayout(null);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(112, 112, 112));
        jLabel1.setText("Código de barras do crédito");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(20, 15, 420, 20);

        txtCodBarras.setDocument(new FormataAlfanumerico(30));
        txtCodBarras.setFont(new java.awt.Font("Tahoma", 0, 22)); // NOI18N
        txtCodBarras.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtCodBarrasActionPerformed(evt);
            }
        });
        txtCodBarras.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtCodBarrasKeyPressed(evt);
            }
        });
        getContentPane().add(txtCodBarras);
        txtCodBarras.setBounds(20, 40, 430, 45);

        jLabel2.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel2.setForeground(new java.awt.Color(112, 112, 112));
        jLabel2.setText("Cliente:");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(20, 100, 80, 20);

        lblCliente.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        lblCliente.setForeground(new java.awt.Color(85, 85, 85));
        getContentPane().add(lblCliente);
        lblCliente.setBounds(100, 100, 350, 20);

        jLabel3.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel3.setForeground(new java.awt.Color(112, 112, 112));
        jLabel3.setText("Valor R$:");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(20, 130, 80, 25);

        lblValor.setFont(new java.awt.Font("Tahoma", 1, 20)); // NOI18N
        lblValor.setForeground(new java.awt.Color(85, 85, 85));
        getContentPane().add(lblValor);
        lblValor.setBounds(100, 130, 350, 25);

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
        btnSair.setBounds(110, 190, 160, 40);

        btnConfirmar.setBackground(Global.cor1);
        btnConfirmar.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnConfirmar.setMargin(new java.awt.Insets(2, 2, 2, 2));
        btnConfirmar.setForeground(new java.awt.Color(255, 255, 255));
        btnConfirmar.setText("Utilizar (Enter)");
        btnConfirmar.setEnabled(false);
        btnConfirmar.setFocusable(false);
        btnConfirmar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnConfirmarActionPerformed(evt);
            }
        });
        getContentPane().add(btnConfirmar);
        btnConfirmar.setBounds(290, 190, 160, 40);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void txtCodBarrasActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtCodBarrasActionPerformed
        String codBarras = txtCodBarras.getText().trim();
        if (pessoaCreditoEncontrado != null && codBarras.equals(codBarrasEncontrado)) {
            confirmar();
        } else if (!codBarras.isEmpty()) {
            pesquisar(codBarras);
        }
    }//GEN-LAST:event_txtCodBarrasActionPerformed

    private void txtCodBarrasKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtCodBarrasKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }//GEN-LAST:event_txtCodBarrasKeyPressed

    private void btnSairActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSairActionPerformed
        dispose();
    }//GEN-LAST:event_btnSairActionPerformed

    private void btnConfirmarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnConfirmarActionPerformed
        confirmar();
    }//GEN-LAST:event_btnConfirmarActionPerformed

    private void pesquisar(String codBarras) {
        setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        pessoaCreditoEncontrado = pesquisarCredito(codBarras);
        setCursor(java.awt.Cursor.getDefaultCursor());

        btnConfirmar.setEnabled(pessoaCreditoEncontrado != null);
        if (pessoaCreditoEncontrado == null) {
            lblCliente.setText("");
            lblValor.setText("");
            JOptionPane.showMessageDialog(this, "Crédito não encontrado ou já utilizado.", "Atenção", JOptionPane.WARNING_MESSAGE);
            txtCodBarras.selectAll();
        } else {
            lblCliente.setText(pessoaCreditoEncontrado.getPessoaNome());
            lblValor.setText(Global.formataValor.format(pessoaCreditoEncontrado.getValor()));
            codBarrasEncontrado = codBarras; // o próximo Enter com o mesmo código confirma
        }
        txtCodBarras.requestFocus();
    }

    private void confirmar() {
        if (pessoaCreditoEncontrado != null) {
            pessoaCreditoSelecionado = pessoaCreditoEncontrado;
            dispose();
        }
    }

    public PessoaCredito getPessoaCreditoSelecionado() {
        return pessoaCreditoSelecionado;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnConfirmar;
    private javax.swing.JButton btnSair;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel lblCliente;
    private javax.swing.JLabel lblValor;
    private javax.swing.JTextField txtCodBarras;
    // End of variables declaration//GEN-END:variables
}
