package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.sinc.SincCompleta;

import java.awt.Color;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Cópia completa das informações da retaguarda para a base local, com o
 * andamento na tela. Na primeira inicialização (recriarMovimento) também
 * cria as tabelas de movimento.
 */
public class PopCopiando extends javax.swing.JDialog {

    private final boolean recriarMovimento;

    public PopCopiando(java.awt.Frame parent, boolean modal, boolean recriarMovimento) {
        super(parent, modal);
        this.recriarMovimento = recriarMovimento;
        initComponents();
        this.getContentPane().setBackground(Color.WHITE);
        this.setLocationRelativeTo(parent);
    }

    private void copiar() {
        SwingWorker<Void, Void> sw = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                SincCompleta.executar(recriarMovimento);
                return null;
            }

            @Override
            protected void done() {
                try {
                    get();
                } catch (Exception ex) {
                    VeloLog.logErro("Erro ao copiar as informações da retaguarda", ex);
                    JOptionPane.showMessageDialog(PopCopiando.this, "Não foi possível copiar as informações", "Atenção", JOptionPane.ERROR_MESSAGE);
                }
                dispose();
            }
        };
        sw.execute();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblMensagem = new javax.swing.JLabel();
        pbCopiando = new javax.swing.JProgressBar();

        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(460, 150));
        setUndecorated(true);
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });
        getContentPane().setLayout(null);

        lblMensagem.setFont(new java.awt.Font("Tahoma", 1, 16)); // NOI18N
        lblMensagem.setForeground(new java.awt.Color(112, 112, 112));
        lblMensagem.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblMensagem.setText("<html><center>Copiando informações do sistema<br/>Aguarde...</center></html>");
        getContentPane().add(lblMensagem);
        lblMensagem.setBounds(20, 20, 420, 50);

        pbCopiando.setForeground(Global.cor1);
        pbCopiando.setIndeterminate(true);
        getContentPane().add(pbCopiando);
        pbCopiando.setBounds(20, 90, 420, 25);

        ((javax.swing.JComponent) getContentPane()).setBorder(javax.swing.BorderFactory.createLineBorder(Global.cor1, 2));

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
        copiar();
    }//GEN-LAST:event_formWindowOpened

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel lblMensagem;
    private javax.swing.JProgressBar pbCopiando;
    // End of variables declaration//GEN-END:variables
}
