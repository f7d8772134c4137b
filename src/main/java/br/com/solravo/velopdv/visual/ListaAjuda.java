package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.geral.atalho.AcaoAtalho;
import br.com.solravo.velopdv.geral.atalho.Atalho;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Lista das funções da tela de vendas com os seus atalhos; a escolhida volta
 * em getRetorno() (id da AcaoAtalho, 0 se nenhuma).
 */
public class ListaAjuda extends javax.swing.JDialog {

    private int retorno = 0;
    private final AjudaTableModel dtm = new AjudaTableModel();

    public ListaAjuda(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        this.getContentPane().setBackground(Color.WHITE);
        this.setLocationRelativeTo(parent);

        List<AcaoAtalho> acoes = new ArrayList<>();
        for (AcaoAtalho acao : AcaoAtalho.values()) {
            if (acao != AcaoAtalho.AJUDA && !acao.isSomentePermissao() && acao.getEscopo() != AcaoAtalho.Escopo.RECEBIMENTO) {
                acoes.add(acao);
            }
        }
        dtm.setLinhas(acoes);
        if (!acoes.isEmpty()) {
            dgAjuda.setRowSelectionInterval(0, 0);
        }
    }

    public int getRetorno() {
        return retorno;
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        dgAjuda = new javax.swing.JTable();
        btnSair = new javax.swing.JButton();
        btnExecutar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Ajuda - atalhos");
        setMinimumSize(new java.awt.Dimension(600, 600));
        setResizable(false);
        getContentPane().setLayout(null);

        dgAjuda.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        dgAjuda.setForeground(new java.awt.Color(85, 85, 85));
        dgAjuda.setModel(dtm);
        dgAjuda.setRowHeight(26);
        dgAjuda.setSelectionBackground(Global.cor1a30);
        dgAjuda.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        dgAjuda.setShowHorizontalLines(false);
        dgAjuda.setShowVerticalLines(false);
        dgAjuda.getTableHeader().setFont(new java.awt.Font("Tahoma", 1, 12));
        dgAjuda.getTableHeader().setForeground(new java.awt.Color(112, 112, 112));
        dgAjuda.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                dgAjudaMouseClicked(evt);
            }
        });
        dgAjuda.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                dgAjudaKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(dgAjuda);

        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(20, 20, 550, 450);

        btnSair.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnSair.setText("<html><center>Sair<br/><small><i>(ESC)</small></i></center></html>");
        btnSair.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSairActionPerformed(evt);
            }
        });
        getContentPane().add(btnSair);
        btnSair.setBounds(250, 490, 150, 50);

        btnExecutar.setBackground(Global.cor1);
        btnExecutar.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnExecutar.setForeground(new java.awt.Color(255, 255, 255));
        btnExecutar.setText("<html><center>Executar<br/><small><i>(ENTER)</small></i></center></html>");
        btnExecutar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnExecutarActionPerformed(evt);
            }
        });
        getContentPane().add(btnExecutar);
        btnExecutar.setBounds(420, 490, 150, 50);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void dgAjudaMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_dgAjudaMouseClicked
        if (evt.getClickCount() > 1) {
            btnExecutarActionPerformed(null);
        }
    }//GEN-LAST:event_dgAjudaMouseClicked

    private void dgAjudaKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_dgAjudaKeyPressed
        if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
            evt.consume();
            btnExecutarActionPerformed(null);
        } else if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE) {
            btnSairActionPerformed(null);
        }
    }//GEN-LAST:event_dgAjudaKeyPressed

    private void btnSairActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSairActionPerformed
        retorno = 0;
        dispose();
    }//GEN-LAST:event_btnSairActionPerformed

    private void btnExecutarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnExecutarActionPerformed
        if (dgAjuda.getSelectedRow() > -1) {
            retorno = dtm.getAcao(dgAjuda.getSelectedRow()).getId();
            dispose();
        }
    }//GEN-LAST:event_btnExecutarActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnExecutar;
    private javax.swing.JButton btnSair;
    private javax.swing.JTable dgAjuda;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables

    private class AjudaTableModel extends AbstractTableModel {

        private List<AcaoAtalho> linhas = new ArrayList<>();
        private final String[] colunas = {"Função", "Atalho"};

        @Override
        public int getColumnCount() {
            return colunas.length;
        }

        @Override
        public int getRowCount() {
            return linhas.size();
        }

        @Override
        public String getColumnName(int columnIndex) {
            return colunas[columnIndex];
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            AcaoAtalho acao = linhas.get(rowIndex);
            if (columnIndex == 0) {
                return acao.getDescricao();
            }
            if (acao.isSomenteMenu()) {
                return "";
            }
            Atalho atalho = Global.atalhoPorAcao.getOrDefault(acao, acao.getAtalhoPadrao());
            return atalho != null ? atalho.getRotulo() : "";
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        public AcaoAtalho getAcao(int indiceLinha) {
            return linhas.get(indiceLinha);
        }

        public void setLinhas(List<AcaoAtalho> linhas) {
            this.linhas = linhas;
            fireTableDataChanged();
        }
    }
}
