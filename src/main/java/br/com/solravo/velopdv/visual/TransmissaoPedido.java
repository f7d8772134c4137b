/*
 * A modal end-of-sale dialog that shows the change due and lets the operator pick what happens
 * next. Each choice writes a code into the shared Global.acaoFinalizacao and then disposes the
 * dialog. The codes are 1 for a new order (Esc, its button, or closing the window), 2 to print the
 * order (F9 or the main part of the split button), 3 to emit the fiscal receipt (F8 or its button)
 * and 4 to print on A4 (Ctrl+F9 or the popup item). The constructor only builds the widgets;
 * abreTransmissao then fills them from the Global sale and company data.
 */
package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.geral.Global;

import java.awt.Color;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;

public class TransmissaoPedido extends JDialog {

    /**
     * Creates new form TransmissaoPedido
     */
    public TransmissaoPedido(java.awt.Frame parent, boolean modal) {
        // Whether the dialog blocks its parent is left to the caller through the modal flag.
        super(parent, modal);
        initComponents();
    }

    /**
     * Loads the current state into the widgets built by initComponents, so it must run after
     * construction; until then the label shows its placeholder and the button keeps its default
     * text and visibility.
     */
    public void abreTransmissao() {
        this.getContentPane().setBackground(Color.WHITE);
        // Either SAT or MFe switches the label to CF-e SAT; otherwise the NFC-e text set in
        // initComponents stays.
        if (Global.isSat || Global.isMFe) {
            this.btnEmitirNFCe.setText("Emitir CF-e SAT (F8)");
        }
        // The fiscal button is shown only when the company IE is neither empty nor "ISENTO",
        // compared ignoring case; for example "isento" hides it, while any other non-empty value
        // shows it.
        if (!Global.elevaEmpresa.getIe().equalsIgnoreCase("") && !Global.elevaEmpresa.getIe().equalsIgnoreCase("ISENTO")) {
            this.btnEmitirNFCe.setVisible(true);
        } else {
            this.btnEmitirNFCe.setVisible(false);
        }
        // Replaces the "Troco: R$ 0,00" placeholder with the sale's change, formatted by
        // Global.formataDinheiro.
        this.lblTroco.setText("Troco " + Global.formataDinheiro.format(Global.venda.getValorTroco()));

        // Focus starts on the new-order button, whose key listener forwards Esc, F8 and F9 to
        // formKeyPressed straight away.
        this.btnNovoPedido.requestFocus();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPopupMenu1 = new javax.swing.JPopupMenu();
        jMenuItem1 = new javax.swing.JMenuItem();
        lblTroco = new javax.swing.JLabel();
        btnNovoPedido = new javax.swing.JButton();
        btnImprimirPedido = new com.alexandriasoftware.swing.JSplitButton();
        btnEmitirNFCe = new javax.swing.JButton();

        jPopupMenu1.setFont(new java.awt.Font("Tahoma", 1, 18)); // NOI18N
        jPopupMenu1.setForeground(new java.awt.Color(102, 102, 102));
        jPopupMenu1.setPreferredSize(new java.awt.Dimension(678, 60));

        jMenuItem1.setFont(new java.awt.Font("Tahoma", 1, 18)); // NOI18N
        jMenuItem1.setForeground(new java.awt.Color(102, 102, 102));
        jMenuItem1.setText("Imprimir pedido A4 (Ctrl + F9)");
        jMenuItem1.setBorder(null);
        jMenuItem1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jMenuItem1.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jMenuItem1.setPreferredSize(new java.awt.Dimension(678, 60));
        jMenuItem1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        jPopupMenu1.add(jMenuItem1);

        // Closing from the title bar first runs formWindowClosing, which records code 1, and then
        // DISPOSE_ON_CLOSE releases the dialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(1024, 680));
        setPreferredSize(new java.awt.Dimension(1024, 680));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        // With no layout manager, the setBounds calls below alone place and size each widget, so
        // the preferred and minimum sizes given to the buttons have no effect on their placement.
        getContentPane().setLayout(null);

        lblTroco.setFont(new java.awt.Font("Tahoma", 1, 26)); // NOI18N
        lblTroco.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblTroco.setText("Troco: R$ 0,00");
        getContentPane().add(lblTroco);
        lblTroco.setBounds(10, 79, 1004, 68);

        btnNovoPedido.setBackground(Global.cor1);
        btnNovoPedido.setFont(new java.awt.Font("Tahoma", 1, 24)); // NOI18N
        btnNovoPedido.setForeground(new java.awt.Color(255, 255, 255));
        btnNovoPedido.setText("Iniciar novo pedido (Esc)");
        btnNovoPedido.setMaximumSize(new java.awt.Dimension(90, 25));
        btnNovoPedido.setMinimumSize(new java.awt.Dimension(90, 25));
        btnNovoPedido.setPreferredSize(new java.awt.Dimension(90, 25));
        btnNovoPedido.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnNovoPedidoActionPerformed(evt);
            }
        });
        // Each button gets the same key handler as the dialog, because keys go to the focused
        // button rather than to the dialog itself.
        btnNovoPedido.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        getContentPane().add(btnNovoPedido);
        btnNovoPedido.setBounds(173, 190, 678, 80);

        btnImprimirPedido.setBackground(Global.cor1);
        btnImprimirPedido.setForeground(new java.awt.Color(255, 255, 255));
        btnImprimirPedido.setText("Imprimir pedido (F9)");
        btnImprimirPedido.setArrowColor(new java.awt.Color(255, 255, 254));
        btnImprimirPedido.setArrowSize(20);
        btnImprimirPedido.setDisabledArrowColor(new java.awt.Color(204, 204, 204));
        btnImprimirPedido.setFont(new java.awt.Font("Tahoma", 1, 24)); // NOI18N
        btnImprimirPedido.setMaximumSize(new java.awt.Dimension(678, 80));
        btnImprimirPedido.setMinimumSize(new java.awt.Dimension(678, 80));
        btnImprimirPedido.setPopupMenu(jPopupMenu1);
        btnImprimirPedido.setPreferredSize(new java.awt.Dimension(678, 80));
        btnImprimirPedido.setSplitWidth(40);
        // The main part of the split button prints the order; the arrow part only writes to
        // standard output, so the A4 choice comes from jMenuItem1 in the popup set at 117.
        btnImprimirPedido.addSplitButtonActionListener(new com.alexandriasoftware.swing.action.SplitButtonActionListener() {
            public void buttonClicked(java.awt.event.ActionEvent e) {
                imprimirPedido();
            }

            public void splitButtonClicked(java.awt.event.ActionEvent e) {
                System.out.println("Split Part licked");
            }
        });
        getContentPane().add(btnImprimirPedido);
        btnImprimirPedido.setBounds(173, 310, 678, 80);

        btnEmitirNFCe.setBackground(Global.cor1);
        btnEmitirNFCe.setFont(new java.awt.Font("Tahoma", 1, 24)); // NOI18N
        btnEmitirNFCe.setForeground(new java.awt.Color(255, 255, 255));
        btnEmitirNFCe.setText("Emitir NFC-e (F8)");
        btnEmitirNFCe.setMaximumSize(new java.awt.Dimension(90, 25));
        btnEmitirNFCe.setMinimumSize(new java.awt.Dimension(90, 25));
        btnEmitirNFCe.setPreferredSize(new java.awt.Dimension(90, 25));
        btnEmitirNFCe.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnEmitirNFCeActionPerformed(evt);
            }
        });
        btnEmitirNFCe.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        getContentPane().add(btnEmitirNFCe);
        btnEmitirNFCe.setBounds(173, 430, 678, 80);

        // With a null layout, pack sizes the window from the 1024x680 preferred size set above.
        pack();
    }

    private void btnNovoPedidoActionPerformed(java.awt.event.ActionEvent evt) {

        Global.acaoFinalizacao = 1;
        this.dispose();

    }

    private void btnEmitirNFCeActionPerformed(java.awt.event.ActionEvent evt) {

        Global.acaoFinalizacao = 3;
        this.dispose();

    }

    /**
     * Shortcut handler shared by the dialog and its buttons; keys it does not handle fall to the
     * default case and leave the dialog open.
     */
    private void formKeyPressed(java.awt.event.KeyEvent evt) {

        switch (evt.getKeyCode()) {
            case KeyEvent.VK_F8:
                Global.acaoFinalizacao = 3;
                this.dispose();
                break;
            case KeyEvent.VK_F9:
                // F9 uses the Ctrl modifier to choose the format: Ctrl+F9 leads to code 4 (A4),
                // while plain F9 leads to code 2.
                if (evt.isControlDown()) {
                    imprimirPedidoA4();
                } else {
                    imprimirPedido();
                }
                break;
            case KeyEvent.VK_ESCAPE:
                Global.acaoFinalizacao = 1;
                this.dispose();
                break;
            default:
                break;
        }

    }

    private void jMenuItem1ActionPerformed(java.awt.event.ActionEvent evt) {

        imprimirPedidoA4();

    }

    private void formWindowClosed(java.awt.event.WindowEvent evt) {

    }

    /**
     * Sets only the code; disposal is left to DISPOSE_ON_CLOSE. Dialogs closed through dispose()
     * do not fire windowClosing, so codes 2 to 4 are not overwritten here.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {

        Global.acaoFinalizacao = 1;

    }

    /**
     * Shared by F9 and the main part of the split button, so both report code 2.
     */
    private void imprimirPedido() {

        Global.acaoFinalizacao = 2;
        this.dispose();

    }

    /**
     * Shared by Ctrl+F9 and the popup menu item, so both report code 4.
     */
    private void imprimirPedidoA4() {

        Global.acaoFinalizacao = 4;
        this.dispose();

    }

    // Variables declaration - do not modify
    private javax.swing.JButton btnEmitirNFCe;
    private com.alexandriasoftware.swing.JSplitButton btnImprimirPedido;
    private javax.swing.JButton btnNovoPedido;
    private javax.swing.JMenuItem jMenuItem1;
    private javax.swing.JPopupMenu jPopupMenu1;
    private javax.swing.JLabel lblTroco;
    // End of variables declaration
}
