package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.dao.IntermediadorMarketplaceDAO;
import br.com.solravo.velopdv.estilo.FormataTxtPesquisa;
import br.com.solravo.velopdv.estilo.VeloHeaderRenderer;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.IntermediadorMarketplace;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

/**
 * Pesquisa do intermediador (marketplace) da venda, pelo nome ou identificador; a lista traz também a
 * operação sem intermediador (código 0). Abre já com a lista. Enter ou duplo clique seleciona; Esc fecha.
 * O chamador lê getIntermediadorSelecionado().
 */
public class PesquisaIntermediadorMarketplace extends javax.swing.JDialog {

    private dgPesquisaIntermediadorTableModel dtm;
    private IntermediadorMarketplace intermediadorSelecionado;

    public PesquisaIntermediadorMarketplace(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        ajustaTela();
        pesquisar("");
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        txtPesquisar = new javax.swing.JTextField();
        pnPesquisa = new javax.swing.JScrollPane();
        dgPesquisa = new javax.swing.JTable();
        btnSair = new javax.swing.JButton();
        btnSelecionar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Intermediador da venda");
        setMinimumSize(new java.awt.Dimension(800, 480));
        setResizable(false);
        getContentPane().setLayout(null);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(112, 112, 112));
        jLabel1.setText("Pesquisar intermediador pelo nome ou identificador");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(20, 15, 500, 15);

        txtPesquisar.setDocument(new FormataTxtPesquisa());
        txtPesquisar.setFont(new java.awt.Font("Tahoma", 0, 20)); // NOI18N
        txtPesquisar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtPesquisarActionPerformed(evt);
            }
        });
        txtPesquisar.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtPesquisarKeyPressed(evt);
            }
        });
        getContentPane().add(txtPesquisar);
        txtPesquisar.setBounds(20, 35, 750, 40);

        pnPesquisa.setBorder(javax.swing.BorderFactory.createEmptyBorder());
        pnPesquisa.getViewport().setBackground(new java.awt.Color(255, 255, 255));

        dgPesquisa.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        dgPesquisa.setForeground(new java.awt.Color(85, 85, 85));
        dgPesquisa.setModel(new dgPesquisaIntermediadorTableModel());
        dgPesquisa.setGridColor(new java.awt.Color(255, 255, 255));
        dgPesquisa.setRowHeight(25);
        dgPesquisa.setSelectionBackground(Global.cor1);
        dgPesquisa.setSelectionForeground(new java.awt.Color(255, 255, 255));
        dgPesquisa.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        dgPesquisa.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                dgPesquisaMouseClicked(evt);
            }
        });
        dgPesquisa.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                dgPesquisaKeyPressed(evt);
            }
        });
        pnPesquisa.setViewportView(dgPesquisa);

        getContentPane().add(pnPesquisa);
        pnPesquisa.setBounds(20, 90, 750, 270);

        btnSair.setBackground(new java.awt.Color(255, 255, 255));
        btnSair.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnSair.setMargin(new java.awt.Insets(2, 2, 2, 2));
        btnSair.setText("Sair (Esc)");
        btnSair.setFocusable(false);
        btnSair.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSairActionPerformed(evt);
            }
        });
        getContentPane().add(btnSair);
        btnSair.setBounds(430, 380, 160, 40);

        btnSelecionar.setBackground(Global.cor1);
        btnSelecionar.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnSelecionar.setMargin(new java.awt.Insets(2, 2, 2, 2));
        btnSelecionar.setForeground(new java.awt.Color(255, 255, 255));
        btnSelecionar.setText("Selecionar (Enter)");
        btnSelecionar.setFocusable(false);
        btnSelecionar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSelecionarActionPerformed(evt);
            }
        });
        getContentPane().add(btnSelecionar);
        btnSelecionar.setBounds(610, 380, 160, 40);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void txtPesquisarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtPesquisarActionPerformed
        pesquisar(txtPesquisar.getText());
    }//GEN-LAST:event_txtPesquisarActionPerformed

    private void txtPesquisarKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtPesquisarKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        } else if (evt.getKeyCode() == KeyEvent.VK_DOWN && dtm.getRowCount() > 0) {
            dgPesquisa.requestFocus();
            dgPesquisa.setRowSelectionInterval(0, 0);
        }
    }//GEN-LAST:event_txtPesquisarKeyPressed

    private void dgPesquisaMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_dgPesquisaMouseClicked
        if (evt.getClickCount() > 1) {
            selecionaIntermediador();
        }
    }//GEN-LAST:event_dgPesquisaMouseClicked

    private void dgPesquisaKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_dgPesquisaKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            evt.consume();
            selecionaIntermediador();
        } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }//GEN-LAST:event_dgPesquisaKeyPressed

    private void btnSairActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSairActionPerformed
        dispose();
    }//GEN-LAST:event_btnSairActionPerformed

    private void btnSelecionarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSelecionarActionPerformed
        selecionaIntermediador();
    }//GEN-LAST:event_btnSelecionarActionPerformed

    private void pesquisar(String texto) {
        dtm.setLinhas(new IntermediadorMarketplaceDAO().pesquisaListaIntermediadores(texto.trim(), Global.elevaEmpresa.getEmpresaId()));
        if (dtm.getRowCount() > 0) {
            dgPesquisa.requestFocus();
            dgPesquisa.setRowSelectionInterval(0, 0);
        } else {
            txtPesquisar.requestFocus();
        }
    }

    private void selecionaIntermediador() {
        if (dgPesquisa.getSelectedRow() < 0) {
            txtPesquisar.requestFocus();
            return;
        }
        intermediadorSelecionado = dtm.getIntermediador(dgPesquisa.getSelectedRow());
        dispose();
    }

    private void ajustaTela() {
        getContentPane().setBackground(Color.WHITE);
        setLocation((Global.SCREEN_SIZE.width - getWidth()) / 2, (Global.SCREEN_SIZE.height - getHeight()) / 2);

        dtm = (dgPesquisaIntermediadorTableModel) dgPesquisa.getModel();
        dgPesquisa.getTableHeader().setFont(new Font("Tahoma", Font.BOLD, 12));
        dgPesquisa.getTableHeader().setForeground(new Color(112, 112, 112));
        int[] larguras = {60, 340, 160, 190};
        for (int i = 0; i < larguras.length; i++) {
            dgPesquisa.getColumnModel().getColumn(i).setPreferredWidth(larguras[i]);
            dgPesquisa.getColumnModel().getColumn(i).setHeaderRenderer(new VeloHeaderRenderer(i == 0 ? SwingConstants.RIGHT : SwingConstants.LEFT));
        }
    }

    public IntermediadorMarketplace getIntermediadorSelecionado() {
        return intermediadorSelecionado;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnSair;
    private javax.swing.JButton btnSelecionar;
    private javax.swing.JTable dgPesquisa;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JScrollPane pnPesquisa;
    private javax.swing.JTextField txtPesquisar;
    // End of variables declaration//GEN-END:variables

    private class dgPesquisaIntermediadorTableModel extends AbstractTableModel {

        private List<IntermediadorMarketplace> linhas = new ArrayList<>();
        private final String[] colunas = {"Cód", "Intermediador", "CNPJ", "Identificador"};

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
        public Class<?> getColumnClass(int columnIndex) {
            return columnIndex == 0 ? Integer.class : String.class;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            IntermediadorMarketplace intermediador = linhas.get(rowIndex);
            switch (columnIndex) {
                case 0: return intermediador.getIntermediadorMarketplaceId();
                case 1: return intermediador.getNomeMarketplace();
                case 2: return intermediador.getCNPJ();
                case 3: return intermediador.getIdentificador();
                default: throw new IndexOutOfBoundsException("columnIndex out of bounds");
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        public IntermediadorMarketplace getIntermediador(int indiceLinha) {
            return linhas.get(indiceLinha);
        }

        public void setLinhas(List<IntermediadorMarketplace> linhas) {
            this.linhas = linhas;
            fireTableDataChanged();
        }
    }
}
