package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.estilo.FormataValor;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.geral.PrincipalController;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.CaixaAbertura;
import br.com.solravo.velopdv.model.SangriaSuprimento;
import br.com.solravo.velopdv.print.Imprimir;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * Abertura de caixa: operador conectado e valor inicial (troco) da gaveta.
 */
public class AberturaCaixa extends javax.swing.JDialog {

    public AberturaCaixa(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        this.getContentPane().setBackground(Color.WHITE);
        this.setLocationRelativeTo(parent);
        lblOperador.setText(Global.usuarioConectado != null ? Global.usuarioConectado.getNomeUsuario() : "");
        txtValor.setText("0,00");
        txtValor.selectAll();
    }

    /**
     * Grava a abertura, o valor inicial como suprimento de abertura e imprime o
     * comprovante.
     *
     * @return a abertura gravada ou null se não foi possível gravar
     */
    public static CaixaAbertura abrirCaixa(BigDecimal valorInicial, String observacao) {
        CaixaAbertura caixaAbertura = new CaixaAbertura();
        caixaAbertura.setObservacao(observacao);
        caixaAbertura.setValor(valorInicial);
        caixaAbertura.gravarAbertura();
        if (caixaAbertura.getCaixaAberturaUnicoId() == null || caixaAbertura.getCaixaAberturaUnicoId().isEmpty()) {
            return null;
        }
        if (valorInicial.compareTo(BigDecimal.ZERO) > 0) {
            SangriaSuprimento suprimento = new SangriaSuprimento(null, valorInicial, 1, observacao, 1);
            suprimento.setCaixaAberturaUnicoId(caixaAbertura.getCaixaAberturaUnicoId());
            suprimento.gravar();
        }
        Global.caixaAbertura = caixaAbertura;
        return caixaAbertura;
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        lblOperador = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        txtValor = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        txtObservacao = new javax.swing.JTextField();
        btnSair = new javax.swing.JButton();
        btnAbrir = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Abertura de caixa");
        setMinimumSize(new java.awt.Dimension(420, 330));
        setResizable(false);
        getContentPane().setLayout(null);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(112, 112, 112));
        jLabel1.setText("Operador");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(30, 15, 340, 20);

        lblOperador.setFont(new java.awt.Font("Tahoma", 1, 18)); // NOI18N
        lblOperador.setForeground(Global.cor1);
        getContentPane().add(lblOperador);
        lblOperador.setBounds(30, 35, 340, 30);

        jLabel2.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel2.setForeground(new java.awt.Color(112, 112, 112));
        jLabel2.setText("Valor inicial em dinheiro R$");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(30, 75, 340, 20);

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

        jLabel3.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel3.setForeground(new java.awt.Color(112, 112, 112));
        jLabel3.setText("Observação");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(30, 155, 340, 20);

        txtObservacao.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        txtObservacao.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAbrirActionPerformed(evt);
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

        btnAbrir.setBackground(Global.cor1);
        btnAbrir.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnAbrir.setForeground(new java.awt.Color(255, 255, 255));
        btnAbrir.setText("<html><center>Abrir caixa<br/><small><i>(F5)</small></i></center></html>");
        btnAbrir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAbrirActionPerformed(evt);
            }
        });
        getContentPane().add(btnAbrir);
        btnAbrir.setBounds(210, 230, 160, 45);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void teclasAtalho(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE) {
            btnSairActionPerformed(null);
        } else if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_F5) {
            btnAbrirActionPerformed(null);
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

    private void btnAbrirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAbrirActionPerformed
        String texto = txtValor.getText().trim().replace(",", ".");
        BigDecimal valor = texto.isEmpty() || texto.equals(".") ? BigDecimal.ZERO : new BigDecimal(texto);

        CaixaAbertura caixaAbertura = abrirCaixa(valor, txtObservacao.getText().trim());
        if (caixaAbertura == null) {
            JOptionPane.showMessageDialog(this, "Não foi possível abrir o caixa", "Atenção", JOptionPane.ERROR_MESSAGE);
            return;
        }
        VeloLog.logInfo("Caixa aberto: " + caixaAbertura.getCaixaAberturaUnicoId());
        PrincipalController.setTextoDescricao("<html><body>Liberado para uma nova venda ;)</body></html>");

        HashMap parametros = new HashMap();
        parametros.put("vId", caixaAbertura.getCaixaAberturaUnicoId());
        Imprimir.imprimir("comprovanteAberturaCaixa", parametros);

        dispose();
    }//GEN-LAST:event_btnAbrirActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnAbrir;
    private javax.swing.JButton btnSair;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel lblOperador;
    private javax.swing.JTextField txtObservacao;
    private javax.swing.JTextField txtValor;
    // End of variables declaration//GEN-END:variables
}
