package br.com.solravo.velopdv.print.viewer;

import br.com.solravo.velopdv.geral.Global;

import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;

/**
 * Visualização de impressão (preview) dos relatórios do PDV, sobre o visualizador
 * Swing do JasperReports (JRViewer: salvar, imprimir, zoom e páginas). Quando
 * uma ação de e-mail foi preparada (prepararAcaoEmail), mostra o botão de envio.
 */
public class ElevaViewer2 extends javax.swing.JDialog {

    // Ação de e-mail do próximo relatório visualizado
    private static Runnable acaoEmailPreparada;

    private final Runnable acaoEmail;
    private final boolean isExitOnClose;
    private final JRViewer viewer;

    public ElevaViewer2(Window parent, JasperPrint impressao, boolean isExitOnClose, Locale locale, Runnable acaoEmail) {
        super(parent, ModalityType.APPLICATION_MODAL);
        this.acaoEmail = acaoEmail;
        this.isExitOnClose = isExitOnClose;
        initComponents();
        getContentPane().setBackground(Color.WHITE);

        viewer = new JRViewer(impressao, locale);
        getContentPane().add(viewer, java.awt.BorderLayout.CENTER);
        btnEmail.setVisible(acaoEmail != null);
        if (impressao.getName() != null) {
            setTitle("Visualização de impressão - " + impressao.getName());
        }

        getRootPane().registerKeyboardAction(evt -> btnFecharActionPerformed(null),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        setSize(Global.SCREEN_SIZE.width * 8 / 10, Global.SCREEN_SIZE.height * 9 / 10);
        setLocationRelativeTo(parent);
    }

    /**
     * Define a ação do botão de e-mail do próximo relatório visualizado (null: sem
     * botão).
     */
    public static void prepararAcaoEmail(Runnable acaoEmail) {
        acaoEmailPreparada = acaoEmail;
    }

    /**
     * Abre o relatório na visualização, sobre a janela ativa, e espera ser fechada.
     * A visualização pertence à janela principal da ativa (a primeira dona), e não
     * à ativa: fica aberta mesmo que a ativa se feche antes dela. A ação de e-mail
     * preparada vale somente para este relatório.
     */
    public static void viewReport(JasperPrint impressao, boolean isExitOnClose, Locale locale) {
        Runnable acao = acaoEmailPreparada;
        acaoEmailPreparada = null;
        Window ativa = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        while (ativa != null && ativa.getOwner() != null) {
            ativa = ativa.getOwner();
        }
        ElevaViewer2 ev = new ElevaViewer2(ativa, impressao, isExitOnClose, locale, acao);
        ev.setVisible(true);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        pnlBotoes = new javax.swing.JPanel();
        btnEmail = new javax.swing.JButton();
        btnFechar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Visualização de impressão");
        setMinimumSize(new java.awt.Dimension(600, 500));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        pnlBotoes.setBackground(new java.awt.Color(255, 255, 255));
        pnlBotoes.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 10, 8));

        btnEmail.setBackground(Global.cor1);
        btnEmail.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnEmail.setForeground(new java.awt.Color(255, 255, 255));
        btnEmail.setText("Enviar por e-mail");
        btnEmail.setName("btnEmail"); // NOI18N
        btnEmail.setPreferredSize(new java.awt.Dimension(170, 40));
        btnEmail.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnEmailActionPerformed(evt);
            }
        });
        pnlBotoes.add(btnEmail);

        btnFechar.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnFechar.setText("<html><center>Fechar <small><i>(ESC)</i></small></center></html>");
        btnFechar.setName("btnFechar"); // NOI18N
        btnFechar.setPreferredSize(new java.awt.Dimension(130, 40));
        btnFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnFecharActionPerformed(evt);
            }
        });
        pnlBotoes.add(btnFechar);

        getContentPane().add(pnlBotoes, java.awt.BorderLayout.SOUTH);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnEmailActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnEmailActionPerformed
        if (acaoEmail != null) {
            acaoEmail.run();
        }
    }//GEN-LAST:event_btnEmailActionPerformed

    private void btnFecharActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnFecharActionPerformed
        dispose();
    }//GEN-LAST:event_btnFecharActionPerformed

    private void formWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
        viewer.clear();
        if (isExitOnClose) {
            System.exit(0);
        }
    }//GEN-LAST:event_formWindowClosed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnEmail;
    private javax.swing.JButton btnFechar;
    private javax.swing.JPanel pnlBotoes;
    // End of variables declaration//GEN-END:variables
}
