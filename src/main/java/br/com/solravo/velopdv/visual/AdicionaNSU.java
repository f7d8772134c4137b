/*
 * Modal Swing dialog that asks the user for a transaction number (NSU) and returns it to the
 * caller through its public fields. The caller shows the dialog, then reads numero and cancelado
 * once it hides itself. Confirming a non-empty entry with Enter or the Adicionar button stores the
 * text in numero. Closing the window or pressing Escape goes through cancelar, which sets
 * cancelado and clears numero. Pressing Ctrl+V in the field only shows a warning message.
 */
package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.estilo.FormataAlfanumerico;
import br.com.solravo.velopdv.geral.Global;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class AdicionaNSU extends javax.swing.JDialog {

    /**
     * Result the caller reads after the dialog closes; it stays "" when the dialog is cancelled or
     * the entry is never confirmed.
     */
    public String numero = "";
    /**
     * Set to true only by cancelar, so a caller can tell a dismissed dialog apart from a confirmed
     * one.
     */
    public boolean cancelado = false;

    public AdicionaNSU(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        this.setLocationRelativeTo(parent);
        this.getContentPane().setBackground(Color.white);
        // The default close operation is DO_NOTHING_ON_CLOSE, so this listener is what actually
        // closes the window from its title bar, and it treats that close as a cancel.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                cancelar();
            }
        });

        Action escapeAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cancelar();
            }
        };

        // WHEN_IN_FOCUSED_WINDOW makes Escape cancel even while the text field has the keyboard
        // focus.
        getRootPane().registerKeyboardAction(escapeAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        txtNSU.requestFocus();
        txtNSU.setText("");
        
    }
    
    /**
     * Clears numero so that text typed before cancelling is never handed back to the caller.
     */
    private void cancelar() {
        this.cancelado = true;
        this.numero = "";
        this.setVisible(false);
        this.dispose();
    }

    private void initComponents() {

        txtNSU = new javax.swing.JTextField();
        lblNumItem = new javax.swing.JLabel();
        btnAdicionar = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(475, 280));
        setResizable(false);
        // With a null layout, each component is placed only by its own setBounds call below, so
        // moving or resizing one means editing its coordinates by hand.
        getContentPane().setLayout(null);

        txtNSU.setDocument(new FormataAlfanumerico(20));
        txtNSU.setFont(new java.awt.Font("Tahoma", 0, 30));
        txtNSU.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        txtNSU.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtNSUActionPerformed(evt);
            }
        });
        txtNSU.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtNSUKeyPressed(evt);
            }
        });
        getContentPane().add(txtNSU);
        txtNSU.setBounds(30, 50, 400, 71);

        lblNumItem.setFont(new java.awt.Font("Tahoma", 0, 20));
        lblNumItem.setForeground(new java.awt.Color(112, 112, 112));
        lblNumItem.setText("Número da transação (NSU)");
        getContentPane().add(lblNumItem);
        lblNumItem.setBounds(30, 20, 380, 25);

        btnAdicionar.setBackground(Global.cor1);
        btnAdicionar.setFont(new java.awt.Font("Tahoma", 1, 14));
        btnAdicionar.setForeground(new java.awt.Color(255, 255, 255));
        btnAdicionar.setText("Adicionar");
        btnAdicionar.setPreferredSize(new java.awt.Dimension(151, 46));
        btnAdicionar.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAdicionarActionPerformed(evt);
            }
        });
        getContentPane().add(btnAdicionar);
        btnAdicionar.setBounds(260, 160, 170, 40);

        jLabel1.setFont(new java.awt.Font("Tahoma", 3, 10));
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel1.setText("* O número da transação pode ser encontrado na impressão do pagamento.");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(30, 120, 400, 20);

        pack();
    }

    private void btnAdicionarActionPerformed(java.awt.event.ActionEvent evt) {
        adicionarNSU(txtNSU.getText());
    }

    private void txtNSUKeyPressed(java.awt.event.KeyEvent evt) {
        verificaInputNSU(evt);
    }

    /**
     * Pressing Enter in the field fires this listener, so the keyboard takes the same path as the
     * Adicionar button.
     */
    private void txtNSUActionPerformed(java.awt.event.ActionEvent evt) {
        adicionarNSU(txtNSU.getText());
    }

    /**
     * Rejects only the exact empty string, so an entry of "   " is accepted and stored. Both
     * callers pass the current field text, so reading txtNSU again below gives the same value as
     * strNumItem.
     */
    private void adicionarNSU(String strNumItem) {
        if (strNumItem.equalsIgnoreCase("")) {
            JOptionPane.showMessageDialog(this, "Não é possível adicionar uma numeração vazia!", "ATENÇÃO", JOptionPane.INFORMATION_MESSAGE);
        } else {
            this.numero = txtNSU.getText();
            this.setVisible(false);
            this.dispose();
        }
    }
    
    // Warns when the user tries to paste with Ctrl+V
    private void verificaInputNSU(java.awt.event.KeyEvent e) {
        // The modifier mask must equal CTRL_DOWN_MASK exactly, so Ctrl+V triggers the warning but
        // Ctrl+Shift+V does not.
        if (e.getKeyCode() == KeyEvent.VK_V && e.getModifiersEx() == InputEvent.CTRL_DOWN_MASK) {
            JOptionPane.showMessageDialog(this, "Não é possível colar neste campo!", "ATENÇÃO", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    private javax.swing.JButton btnAdicionar;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel lblNumItem;
    private javax.swing.JTextField txtNSU;
}
