/*
 * Shows an undecorated list dialog from which the operator picks one option, and reports the
 * outcome through two public fields. Either constructor fills the list model, sizes the dialog and
 * places it under its parent, then preselects the first row. The key and mouse handlers then
 * either set ret to the chosen object or set cancelarTEF to true, and dispose the dialog. Callers
 * read both fields once the dialog is gone; ret null with cancelarTEF false means neither
 * happened.
 */
package br.com.solravo.velopdv.pos.velosmartpay;

import br.com.solravo.velopdv.visual.PrincipalView;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class VeloSmartPayOpcoesLista extends javax.swing.JDialog {

    /**
     * Holds the chosen list element; stays null until Enter or a double-click picks a selected
     * row.
     */
    public Object ret;
    /**
     * Becomes true only when the operator confirms leaving with ESC; otherwise it stays false.
     */
    public boolean cancelarTEF;

    /**
     * Cria a lista de opções a partir de um array.
     *
     * @param parent
     * @param modal
     * @param opcoes
     */
    public VeloSmartPayOpcoesLista(JDialog parent, boolean modal, Object[] opcoes) {
        super(parent, modal);
        ret = null;
        this.cancelarTEF = false;
        // initComponents must run first, because it creates lstOpcoes and installs the
        // DefaultListModel that the cast below relies on.
        initComponents();
        //Redimensiona tamanho padrão
        this.setSize(770, 632);
        getContentPane().setBackground(Color.WHITE);
        //Define localização inicial das janelas
        this.setLocation(parent.getX(), parent.getY() + 80);
        //Pre carregar lista
        DefaultListModel modelo = (DefaultListModel) lstOpcoes.getModel();
        modelo.clear();
        for (Object op : opcoes) {
            modelo.addElement(op);
        }
        //Define primeiro registro principal
        lstOpcoes.requestFocus();
        // With an empty option array JList ignores index 0, so nothing is selected; Enter or a
        // double-click then chooses nothing.
        lstOpcoes.setSelectedIndex(0);
    }

    /**
     * Cria a lista de opções a partir de uma lista.
     *
     * @param parent
     * @param modal
     * @param opcoes
     */
    public VeloSmartPayOpcoesLista(JDialog parent, boolean modal, ArrayList<Object> opcoes) {
        super(parent, modal);
        //Inicia variavel de retorno
        ret = null;
        this.cancelarTEF = false;
        // Same sequence as the array constructor; the two differ only in the type of opcoes, so a
        // change to one belongs in both.
        initComponents();
        //Redimensiona tamanho padrão
        this.setSize(770, 632);
        getContentPane().setBackground(Color.WHITE);
        //Define localização inicial das janelas
        this.setLocation(parent.getX(), parent.getY() + 80);
        //Pre carregar lista
        DefaultListModel modelo = (DefaultListModel) lstOpcoes.getModel();
        modelo.clear();
        for (Object op : opcoes) {
            modelo.addElement(op);
        }
        //Define primeiro registro principal
        lstOpcoes.requestFocus();
        lstOpcoes.setSelectedIndex(0);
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
        // Absolute layout: the 770x632 panel holds the list's scroll pane at (10,10), sized
        // 750x570, with the ESC hint label below it at y=590.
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
        // Single selection means getSelectedValue yields exactly one element, and that element is
        // what ends up in ret.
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
        // Only double-clicks choose; a single click just moves the selection.
        if(evt.getClickCount() > 1){
            //escolhe item selecionado
            if(lstOpcoes.getSelectedIndex() > -1){
                ret = lstOpcoes.getSelectedValue();
                this.dispose();
            }
        }
    }//GEN-LAST:event_lstOpcoesMouseClicked

    private void lstOpcoesKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_lstOpcoesKeyPressed
        // Enter chooses the highlighted row; with no selection (index -1) the dialog stays open.
        if(evt.getKeyCode() == KeyEvent.VK_ENTER){
            //escolhe item selecionado
            if(lstOpcoes.getSelectedIndex() > -1){
                ret = lstOpcoes.getSelectedValue();
                this.dispose();
            }
        }else if(evt.getKeyCode() == KeyEvent.VK_ESCAPE){
            //Retorna
            String[] opcoes = {"Sim", "Não"};
            // showOptionDialog returns the index of the clicked button, so 0 means "Sim". Choosing
            // "Não" (the default) or closing the prompt leaves the list open with cancelarTEF
            // false.
            int o = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(), "Deseja retornar e cancelar a operação?",
            "ATENÇÃO", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[1]);
            if (o == 0) {
                cancelarTEF = true;
                this.dispose();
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
