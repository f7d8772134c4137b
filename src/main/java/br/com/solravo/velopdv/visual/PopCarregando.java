package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.geral.Global;

import java.awt.Color;

/**
 * Aviso "carregando" exibido enquanto um SwingWorker trabalha; quem o abre
 * chama dispose() no done() do worker.
 */
public class PopCarregando extends javax.swing.JDialog {

    public PopCarregando(java.awt.Window parent, boolean modal) {
        this(parent, modal, "Carregando...");
    }

    public PopCarregando(java.awt.Window parent, boolean modal, String mensagem) {
        super(parent);
        setModal(modal);
        initComponents();
        lblMensagem.setText(mensagem);
        this.getContentPane().setBackground(Color.WHITE);
        this.setLocationRelativeTo(parent);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblMensagem = new javax.swing.JLabel();
        pbCarregando = new javax.swing.JProgressBar();

        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(400, 130));
        setUndecorated(true);
        setResizable(false);
        getContentPane().setLayout(null);

        lblMensagem.setFont(new java.awt.Font("Tahoma", 1, 16)); // NOI18N
        lblMensagem.setForeground(new java.awt.Color(112, 112, 112));
        lblMensagem.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        getContentPane().add(lblMensagem);
        lblMensagem.setBounds(20, 20, 360, 35);

        pbCarregando.setForeground(Global.cor1);
        pbCarregando.setIndeterminate(true);
        getContentPane().add(pbCarregando);
        pbCarregando.setBounds(20, 70, 360, 25);

        ((javax.swing.JComponent) getContentPane()).setBorder(javax.swing.BorderFactory.createLineBorder(Global.cor1, 2));

        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel lblMensagem;
    private javax.swing.JProgressBar pbCarregando;
    // End of variables declaration//GEN-END:variables
}
