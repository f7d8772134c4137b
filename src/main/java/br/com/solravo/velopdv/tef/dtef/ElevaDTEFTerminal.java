/*
 * Non-modal, undecorated 770x80 dialog that shows one message line prefixed "TERM: ", centered
 * over its parent. Key presses on the dialog and on its label both go to the same handler. On
 * Escape, that handler asks a Sim/Não question.
 */
package br.com.solravo.velopdv.tef.dtef;

import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

public class ElevaDTEFTerminal extends javax.swing.JDialog {

    public ElevaDTEFTerminal(javax.swing.JDialog parent,  String message) {
        // With false the dialog is non-modal, so setVisible does not block the caller.
        super(parent, false);
        initComponents();

        // Set after initComponents' pack so the window matches the label's 770x80 bounds.
        this.setSize(770, 80);
        this.setLocationRelativeTo(parent);
        this.lblMsgSiTEF.setText("TERM: " + message);
    }

    private void initComponents() {

        lblMsgSiTEF = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Inserir Cliente");
        setUndecorated(true);
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });
        addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        getContentPane().setLayout(null);

        lblMsgSiTEF.setBackground(new java.awt.Color(255, 255, 255));
        lblMsgSiTEF.setFont(new java.awt.Font("Tahoma", 1, 24)); // NOI18N
        lblMsgSiTEF.setForeground(new java.awt.Color(112, 112, 112));
        lblMsgSiTEF.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblMsgSiTEF.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        lblMsgSiTEF.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                lblMsgSiTEFKeyPressed(evt);
            }
        });
        getContentPane().add(lblMsgSiTEF);
        lblMsgSiTEF.setBounds(0, 0, 770, 80);

        pack();
    }

    private void formWindowOpened(java.awt.event.WindowEvent evt) {
    }

    private void lblMsgSiTEFKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            String[] opcoes = {"Sim", "Não"};
            // The question is parented to null, and "Não" is the preselected button.
            JOptionPane.showOptionDialog(null, "Deseja retornar e cancelar a operação?", "ATENÇÃO", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[1]);
        }
    }

    private void formKeyPressed(KeyEvent evt) {
        lblMsgSiTEFKeyPressed(evt);
    }

    /**
     * The label is static, so each new dialog replaces the reference that every instance shares.
     */
    public static javax.swing.JLabel lblMsgSiTEF;
}
