package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.estilo.FormataValor;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.SangriaSuprimento;
import br.com.solravo.velopdv.print.Imprimir;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * Suprimento (dinheiro colocado na gaveta) ou sangria (dinheiro retirado) do
 * caixa aberto.
 */
public class SuprimentoSangria extends javax.swing.JDialog {

    public SuprimentoSangria(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        this.getContentPane().setBackground(Color.WHITE);
        this.setLocationRelativeTo(parent);
        txtValor.setText("0,00");
        txtValor.selectAll();
    }

    /**
     * Grava o lançamento no caixa aberto.
     *
     * @param isSangriaSuprimento 1 suprimento, 0 sangria
     */
    public static SangriaSuprimento lancar(BigDecimal valor, int isSangriaSuprimento, String observacao) {
        SangriaSuprimento lancamento = new SangriaSuprimento(null, valor, isSangriaSuprimento, observacao, 0);
        lancamento.setCaixaAberturaUnicoId(Global.caixaAbertura.getCaixaAberturaUnicoId());
        lancamento.gravar();
        return lancamento;
    }

    /**
     * Imprime o comprovante da sangria ou do suprimento.
     */
    static void imprimirComprovante(SangriaSuprimento lancamento) {
        HashMap parametros = new HashMap();
        parametros.put("vNome", lancamento.getIsSangriaSuprimento() == 1 ? "Suprimento" : "Sangria");
        parametros.put("vId", lancamento.getCaixaSangriaSuprimentoUnicoId());
        Imprimir.imprimir("comprovanteSangriaSuprimento_PDV", parametros);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        grpTipo = new javax.swing.ButtonGroup();
        rbSangria = new javax.swing.JRadioButton();
        rbSuprimento = new javax.swing.JRadioButton();
        jLabel1 = new javax.swing.JLabel();
        txtValor = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        txtObservacao = new javax.swing.JTextField();
        btnSair = new javax.swing.JButton();
        btnSalvar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Sangria / suprimento");
        setMinimumSize(new java.awt.Dimension(420, 330));
        setResizable(false);
        getContentPane().setLayout(null);

        grpTipo.add(rbSangria);
        rbSangria.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        rbSangria.setForeground(new java.awt.Color(112, 112, 112));
        rbSangria.setOpaque(false);
        rbSangria.setSelected(true);
        rbSangria.setText("Sangria");
        rbSangria.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        getContentPane().add(rbSangria);
        rbSangria.setBounds(30, 15, 150, 30);

        grpTipo.add(rbSuprimento);
        rbSuprimento.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        rbSuprimento.setForeground(new java.awt.Color(112, 112, 112));
        rbSuprimento.setOpaque(false);
        rbSuprimento.setText("Suprimento");
        rbSuprimento.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        getContentPane().add(rbSuprimento);
        rbSuprimento.setBounds(200, 15, 170, 30);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(112, 112, 112));
        jLabel1.setText("Valor R$");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(30, 75, 340, 20);

        txtValor.setDocument(new FormataValor(10, 2));
        txtValor.setFont(new java.awt.Font("Tahoma", 1, 24)); // NOI18N
        txtValor.setForeground(new java.awt.Color(112, 112, 112));
        txtValor.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtValor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtValorActionPerformed(evt);
            }
        });
        txtValor.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        getContentPane().add(txtValor);
        txtValor.setBounds(30, 95, 340, 50);

        jLabel2.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel2.setForeground(new java.awt.Color(112, 112, 112));
        jLabel2.setText("Observação");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(30, 155, 340, 20);

        txtObservacao.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        txtObservacao.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSalvarActionPerformed(evt);
            }
        });
        txtObservacao.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        getContentPane().add(txtObservacao);
        txtObservacao.setBounds(30, 175, 340, 35);

        btnSair.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnSair.setText("<html><center>Sair<br/><small><i>(ESC)</small></i></center></html>");
        btnSair.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSairActionPerformed(evt);
            }
        });
        getContentPane().add(btnSair);
        btnSair.setBounds(30, 230, 160, 45);

        btnSalvar.setBackground(Global.cor1);
        btnSalvar.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnSalvar.setForeground(new java.awt.Color(255, 255, 255));
        btnSalvar.setText("<html><center>Confirmar<br/><small><i>(F5)</small></i></center></html>");
        btnSalvar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSalvarActionPerformed(evt);
            }
        });
        getContentPane().add(btnSalvar);
        btnSalvar.setBounds(210, 230, 160, 45);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void teclasAtalho(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE) {
            btnSairActionPerformed(null);
        } else if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_F5) {
            btnSalvarActionPerformed(null);
        }
    }

    private void formKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_formKeyPressed
        teclasAtalho(evt);
    }//GEN-LAST:event_formKeyPressed

    private void txtValorActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtValorActionPerformed
        txtObservacao.requestFocus();
    }//GEN-LAST:event_txtValorActionPerformed

    private void btnSairActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSairActionPerformed
        dispose();
    }//GEN-LAST:event_btnSairActionPerformed

    private void btnSalvarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSalvarActionPerformed
        if (Global.caixaAbertura == null) {
            JOptionPane.showMessageDialog(this, "Não há caixa aberto", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        String texto = txtValor.getText().trim().replace(",", ".");
        BigDecimal valor = texto.isEmpty() || texto.equals(".") ? BigDecimal.ZERO : new BigDecimal(texto);
        if (valor.compareTo(BigDecimal.ZERO) <= 0) {
            JOptionPane.showMessageDialog(this, "Informe o valor", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            txtValor.requestFocus();
            return;
        }

        SangriaSuprimento lancamento = lancar(valor, rbSuprimento.isSelected() ? 1 : 0, txtObservacao.getText().trim());
        imprimirComprovante(lancamento);

        dispose();
    }//GEN-LAST:event_btnSalvarActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnSair;
    private javax.swing.JButton btnSalvar;
    private javax.swing.ButtonGroup grpTipo;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JRadioButton rbSangria;
    private javax.swing.JRadioButton rbSuprimento;
    private javax.swing.JTextField txtObservacao;
    private javax.swing.JTextField txtValor;
    // End of variables declaration//GEN-END:variables
}
