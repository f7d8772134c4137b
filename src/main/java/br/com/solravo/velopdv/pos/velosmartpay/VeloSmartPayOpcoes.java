/*
 * Modal list dialog that walks the operator through a VeloSmartPayMenu tree and yields one leaf.
 * Double-click or Enter on an entry calls selecionaOpcao. That either replaces the list content
 * with the entry's submenu, or stores the entry in menuSelecionado and disposes the dialog. Escape
 * with confirmation sets cancelarTEF instead. The caller reads menuSelecionado or cancelarTEF once
 * the modal setVisible returns.
 */
package br.com.solravo.velopdv.pos.velosmartpay;

import br.com.solravo.velopdv.visual.PrincipalView;

import java.awt.Color;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class VeloSmartPayOpcoes extends javax.swing.JDialog {

    /**
     * Keeps the top-level options. Their count bounds the digit-shortcut check, even while a
     * submenu is shown.
     */
    private List<VeloSmartPayMenu> menuGeral;
    public VeloSmartPayMenu menuSelecionado;
    public boolean cancelarTEF = false;
    /**
     * The list content saved before descending into a submenu.
     */
    private List<VeloSmartPayMenu> menuAnterior;
    /**
     * The same model is cleared and refilled at each menu level, so the JList never needs a new
     * model.
     */
    DefaultListModel modelo;

    public VeloSmartPayOpcoes(JDialog parent, List<VeloSmartPayMenu> opcoes) {
        super(parent, true);
        initComponents();
        setSize(770, 632);
        getContentPane().setBackground(Color.WHITE);
        setLocation(parent.getX(), parent.getY() + 80);
        // The cast relies on initComponents installing a DefaultListModel, so it must come after
        // initComponents.
        modelo = (DefaultListModel) lstOpcoes.getModel();
        menuGeral = opcoes;
        atualizaMenu(opcoes);
    }

    /**
     * Replaces the visible entries, focuses the list and preselects the first entry, so pressing
     * Enter at once picks the first option.
     */
    private void atualizaMenu(List<VeloSmartPayMenu> opcoes) {
        modelo.clear();

        for (VeloSmartPayMenu op : opcoes) {
            modelo.addElement(op);  //adiciona item ao list
        }
        lstOpcoes.requestFocus();
        lstOpcoes.setSelectedIndex(0);
    }

    private void selecionaOpcao(VeloSmartPayMenu menuSelecionado) {
        if (menuSelecionado.temSubMenu()) {
            // A snapshot of the current level, taken before its entries are cleared for the
            // submenu.
            menuAnterior = Collections.list(modelo.elements());
            atualizaMenu(menuSelecionado.getSubMenu());
        } else {
            // A leaf ends the dialog: dispose() lets the caller's modal setVisible return with
            // menuSelecionado set.
            this.menuSelecionado = menuSelecionado;
            dispose();
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        lstOpcoes = new javax.swing.JList<>();
        jLabel1 = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Inserir Cliente");
        setMinimumSize(new java.awt.Dimension(770, 632));
        setUndecorated(true);
        setResizable(false);
        getContentPane().setLayout(null);

        jPanel1.setBackground(new java.awt.Color(255, 255, 255));
        jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        jPanel1.setMinimumSize(new java.awt.Dimension(770, 632));
        jPanel1.setPreferredSize(new java.awt.Dimension(770, 632));
        jPanel1.setLayout(null);

        jScrollPane1.setMinimumSize(new java.awt.Dimension(770, 632));
        jScrollPane1.setPreferredSize(new java.awt.Dimension(770, 632));

        lstOpcoes.setFont(new java.awt.Font("Tahoma", 0, 28)); // NOI18N
        lstOpcoes.setForeground(new java.awt.Color(112, 112, 112));
        lstOpcoes.setModel(new DefaultListModel<>());
        lstOpcoes.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        lstOpcoes.setSelectionBackground(new java.awt.Color(96, 28, 108));
        lstOpcoes.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lstOpcoesMouseClicked(evt);
            }
        });
        lstOpcoes.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                lstOpcoesKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(lstOpcoes);
        lstOpcoes.getAccessibleContext().setAccessibleName("");

        jPanel1.add(jScrollPane1);
        jScrollPane1.setBounds(10, 10, 750, 570);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 24)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(112, 112, 112));
        jLabel1.setText("ESC - Retornar");
        jPanel1.add(jLabel1);
        jLabel1.setBounds(10, 590, 190, 30);

        getContentPane().add(jPanel1);
        jPanel1.setBounds(0, 0, 770, 632);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void lstOpcoesMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lstOpcoesMouseClicked
        // The index check stops a double-click from acting when nothing is selected.
        if (evt.getClickCount() > 1 && lstOpcoes.getSelectedIndex() > -1) { //Double-click detected
            selecionaOpcao((VeloSmartPayMenu) lstOpcoes.getSelectedValue());
        }
    }//GEN-LAST:event_lstOpcoesMouseClicked

    private void lstOpcoesKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_lstOpcoesKeyPressed
        // 10 is the Enter key code, and Enter acts only when an entry is selected.
        if (evt.getKeyCode() == 10 && lstOpcoes.getSelectedIndex() > -1) {
            selecionaOpcao((VeloSmartPayMenu) lstOpcoes.getSelectedValue());
        } else if (Character.isDigit(evt.getKeyChar()) && (Character.getNumericValue(evt.getKeyChar()) > 0 && Character.getNumericValue(evt.getKeyChar()) <= menuGeral.size())) {
            // atalho numérico válido: nada a fazer
        } else if (evt.getKeyCode() == 27) {
            // Escape path: the default button is "Não", and only "Sim" (index 0) sets cancelarTEF
            // and closes. Otherwise the list stays open at the current level.
            String opcoesPopUp[] = {"Sim", "Não"};
            int o = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(), "Deseja retornar e cancelar a operação?", "ATENÇÃO", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoesPopUp, opcoesPopUp[1]);
            if (o == 0) {
                cancelarTEF = true;
                dispose();
            }
        }
    }//GEN-LAST:event_lstOpcoesKeyPressed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    public static javax.swing.JScrollPane jScrollPane1;
    public javax.swing.JList lstOpcoes;
    // End of variables declaration//GEN-END:variables
}
