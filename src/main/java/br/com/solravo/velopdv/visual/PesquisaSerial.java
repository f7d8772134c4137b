/*
 * Drives a modal dialog in which the user picks serial numbers for one product, up to an expected
 * quantity. The upper table lists the available serials and the lower table lists the chosen ones;
 * selecting a row moves a serial from one table's model to the other's. Callers must use
 * abrePesquisa before showing the dialog, because that call binds the two model fields, resets the
 * static state and runs the first search. On confirm the lower list is appended to
 * Global.listaSerialSelecionados for the caller to read, and the exit paths from the search field
 * and the SAIR button clear that list instead.
 */
package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.dao.ProdutoDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.Produto;
import br.com.solravo.velopdv.model.ProdutoSerial;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * <p>Classe para interface de pesquisa de seriais de um produto.</p>
 */
public class PesquisaSerial extends javax.swing.JDialog {
    /**
     * Model of the upper table (available serials); stays null until ajustaTela reads it from the
     * table, so no handler can run before abrePesquisa.
     */
    private dgPesquisaSerialTableModel dtm;
    /**
     * Model of the lower table (selected serials); its row count is checked against
     * quantidadeSelecionavel, and its rows are what salvando publishes.
     */
    private dgPesquisaSerialTableModel dtmBottom;
    /**
     * Static, so it is shared by every instance; it holds the serial most recently moved between
     * the tables in either direction, and abrePesquisa resets it to null.
     */
    public static ProdutoSerial serialSelecionado;
    /**
     * Static cap on how many serials the lower table may hold; set from the quantidade argument of
     * abrePesquisa and read by selecionaSerial and salvando.
     */
    public static int quantidadeSelecionavel;
    /**
     * Product and grid id of the current session, kept so a new search typed in the text field
     * repeats the query with the same filter.
     */
    private Produto produtoTela;
    private int produtoGradeId;

    public PesquisaSerial(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }    
    
    /**
     * Prepares and fills the dialog for one product without making it visible. ajustaTela must run
     * first because it assigns dtm and dtmBottom, which the next lines use. Both tables are
     * cleared so serials from an earlier session do not carry over. Because the lower table is
     * empty at this point, the search's removal of already-selected serials has no effect on this
     * first load.
     */
    public void abrePesquisa(String txtPesquisa, Produto produto, int produtoGradeId, int quantidade ) {
        ajustaTela();   
        dtm.limpar();
        dtmBottom.limpar();
        this.produtoTela = produto;
        this.produtoGradeId = produtoGradeId;
        serialSelecionado = null;
        quantidadeSelecionavel = quantidade;
        
        // Shows the expected quantity in the label placed next to "Qtd. Esperada:".
        jLabel7.setText(String.valueOf(quantidade));
        pesquisarProdutoSerial(txtPesquisa, produto, produtoGradeId);
        jLabel3.setText(produto.getProduto());
    }
    
    /**
     * Designer-built layout: absolute positions on a null layout, header-less single-column tables
     * with single-row selection, and listeners that forward to the handler methods below.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        dgPesquisaSerial = new javax.swing.JTable();
        txtPesquisar = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        jLabel4 = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        dgPesquisaSerial1 = new javax.swing.JTable();
        jLabel6 = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        jSeparator2 = new javax.swing.JSeparator();
        jLabel9 = new javax.swing.JLabel();
        jLabel10 = new javax.swing.JLabel();
        btnSair1 = new javax.swing.JButton();
        btnSalvar = new javax.swing.JButton();

        // Fixed minimum size together with the non-resizable flag keeps the absolute bounds below
        // on screen.
        setMinimumSize(new java.awt.Dimension(490, 800));
        setResizable(false);
        addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        getContentPane().setLayout(null);

        jScrollPane1.setBorder(javax.swing.BorderFactory.createEmptyBorder());

        dgPesquisaSerial.setDefaultRenderer(Integer.class, new PesquisaSerialCustomRenderer());
        dgPesquisaSerial.setDefaultRenderer(String.class, new PesquisaSerialCustomRenderer());
        dgPesquisaSerial.setFont(new java.awt.Font("Tahoma", 1, 13)); // NOI18N
        dgPesquisaSerial.setForeground(new java.awt.Color(85, 85, 85));
        // Each table gets its own model instance; ajustaTela later casts these back to
        // dgPesquisaSerialTableModel, so replacing the model type would break that cast.
        dgPesquisaSerial.setModel(new dgPesquisaSerialTableModel());
        dgPesquisaSerial.setRequestFocusEnabled(false);
        dgPesquisaSerial.setSelectionBackground(Global.cor1);
        dgPesquisaSerial.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        dgPesquisaSerial.setShowHorizontalLines(false);
        dgPesquisaSerial.setShowVerticalLines(false);
        dgPesquisaSerial.setTableHeader(null);
        dgPesquisaSerial.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                dgPesquisaSerialMouseClicked(evt);
            }
        });
        dgPesquisaSerial.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                dgPesquisaSerialKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(dgPesquisaSerial);

        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(10, 160, 450, 220);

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
        txtPesquisar.setBounds(10, 80, 450, 40);

        jLabel3.setFont(new java.awt.Font("Tahoma", 1, 20)); // NOI18N
        jLabel3.setForeground(new java.awt.Color(112, 112, 112));
        getContentPane().add(jLabel3);
        jLabel3.setBounds(20, 14, 430, 40);

        jLabel5.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel5.setForeground(new java.awt.Color(112, 112, 112));
        jLabel5.setText("Cód.");
        getContentPane().add(jLabel5);
        jLabel5.setBounds(20, 130, 40, 17);

        jLabel7.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel7.setForeground(new java.awt.Color(112, 112, 112));
        jLabel7.setMaximumSize(new java.awt.Dimension(113, 17));
        jLabel7.setMinimumSize(new java.awt.Dimension(113, 17));
        getContentPane().add(jLabel7);
        jLabel7.setBounds(390, 400, 70, 17);
        getContentPane().add(jSeparator1);
        jSeparator1.setBounds(10, 420, 450, 10);

        jLabel4.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel4.setForeground(new java.awt.Color(112, 112, 112));
        jLabel4.setText("Pesquisar pelo serial");
        getContentPane().add(jLabel4);
        jLabel4.setBounds(10, 60, 190, 14);

        jScrollPane2.setBorder(javax.swing.BorderFactory.createEmptyBorder());

        dgPesquisaSerial.setDefaultRenderer(Integer.class, new PesquisaSerialCustomRenderer());
        dgPesquisaSerial.setDefaultRenderer(String.class, new PesquisaSerialCustomRenderer());
        dgPesquisaSerial1.setFont(new java.awt.Font("Tahoma", 1, 13)); // NOI18N
        dgPesquisaSerial1.setForeground(new java.awt.Color(85, 85, 85));
        dgPesquisaSerial1.setModel(new dgPesquisaSerialTableModel());
        dgPesquisaSerial1.setRequestFocusEnabled(false);
        dgPesquisaSerial1.setSelectionBackground(Global.cor1);
        dgPesquisaSerial1.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        dgPesquisaSerial1.setShowHorizontalLines(false);
        dgPesquisaSerial1.setShowVerticalLines(false);
        dgPesquisaSerial1.setTableHeader(null);
        dgPesquisaSerial1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                dgPesquisaSerial1MouseClicked(evt);
            }
        });
        dgPesquisaSerial1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                dgPesquisaSerial1KeyPressed(evt);
            }
        });
        jScrollPane2.setViewportView(dgPesquisaSerial1);

        getContentPane().add(jScrollPane2);
        jScrollPane2.setBounds(10, 430, 450, 220);

        jLabel6.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel6.setForeground(new java.awt.Color(112, 112, 112));
        jLabel6.setText("Cód.");
        getContentPane().add(jLabel6);
        jLabel6.setBounds(20, 400, 40, 17);

        jLabel8.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel8.setForeground(new java.awt.Color(112, 112, 112));
        jLabel8.setText("Qtd. Esperada:");
        getContentPane().add(jLabel8);
        jLabel8.setBounds(280, 397, 120, 20);
        getContentPane().add(jSeparator2);
        jSeparator2.setBounds(10, 150, 450, 10);

        jLabel9.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel9.setForeground(new java.awt.Color(112, 112, 112));
        jLabel9.setText("Serial Disponíveis");
        getContentPane().add(jLabel9);
        jLabel9.setBounds(60, 130, 230, 17);

        jLabel10.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel10.setForeground(new java.awt.Color(112, 112, 112));
        jLabel10.setText("Serial Selecionados");
        getContentPane().add(jLabel10);
        jLabel10.setBounds(60, 400, 230, 17);

        btnSair1.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnSair1.setText("SAIR");
        btnSair1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSair1ActionPerformed(evt);
            }
        });
        getContentPane().add(btnSair1);
        btnSair1.setBounds(170, 670, 120, 40);

        btnSalvar.setBackground(Global.cor1);
        btnSalvar.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnSalvar.setForeground(new java.awt.Color(255, 255, 255));
        btnSalvar.setText("CONFIRMAR (F5)");
        btnSalvar.setMaximumSize(new java.awt.Dimension(90, 25));
        btnSalvar.setMinimumSize(new java.awt.Dimension(90, 25));
        btnSalvar.setPreferredSize(new java.awt.Dimension(90, 25));
        btnSalvar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSalvarActionPerformed(evt);
            }
        });
        getContentPane().add(btnSalvar);
        btnSalvar.setBounds(300, 670, 160, 40);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Enter in the search field repeats the query with the typed text, against the product and
     * grid id stored by abrePesquisa.
     */
    private void txtPesquisarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtPesquisarActionPerformed
        pesquisarProdutoSerial(txtPesquisar.getText(), produtoTela, produtoGradeId);
    }//GEN-LAST:event_txtPesquisarActionPerformed

    /**
     * Clearing the lower table's selection makes selecionaSerial choose the upper-table branch. A
     * double click moves the row, and a single click only selects it.
     */
    private void dgPesquisaSerialMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_dgPesquisaSerialMouseClicked
        dgPesquisaSerial1.clearSelection();
        if(evt.getClickCount() > 1)
        {
            selecionaSerial();
        }
    }//GEN-LAST:event_dgPesquisaSerialMouseClicked

    /**
     * Escape abandons the session by clearing the shared result list. Down moves focus to the
     * first available row when there is one, and F5 confirms.
     */
    private void txtPesquisarKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtPesquisarKeyPressed
        switch (evt.getKeyCode()) {
            case KeyEvent.VK_ESCAPE:
                Global.listaSerialSelecionados.clear();
                dispose();
                break;
            case KeyEvent.VK_DOWN:
                if (dtm.getLinhas().size() > 0) {
                    dgPesquisaSerial.requestFocus();
                    dgPesquisaSerial.setRowSelectionInterval(0, 0);
                }
                break;
            case KeyEvent.VK_F5:
                salvando();

                break;
            default:
                break;
        }
    }//GEN-LAST:event_txtPesquisarKeyPressed

    /**
     * Shared key handler for both tables (the lower table forwards here). Enter moves the selected
     * serial and then clears the upper selection. Escape closes the dialog directly. Other keys
     * with a code above 48, except J, are typed into the search field. For example, 'A' (code 65)
     * is appended to the search text, while the arrow keys (38 and 40) and the 0 key (48) are not.
     */
    private void dgPesquisaSerialKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_dgPesquisaSerialKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            selecionaSerial();
            dgPesquisaSerial.clearSelection();
        } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        } else if (evt.getKeyCode() != KeyEvent.VK_DOWN                 //Ignora seta para baixo
                && evt.getKeyCode() != KeyEvent.VK_UP                   //Ignora seta para cima
                && evt.getKeyCode() != KeyEvent.VK_J
                && evt.getKeyCode() > 48 ) {
            txtPesquisar.requestFocus();
            txtPesquisar.setText(txtPesquisar.getText() + evt.getKeyChar());
        }
    }//GEN-LAST:event_dgPesquisaSerialKeyPressed
    // <editor-fold defaultstate="collapsed" desc="events click">
    private void dgPesquisaSerial1MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_dgPesquisaSerial1MouseClicked
        // Mirrors the upper table's click handler. Clearing the upper selection is needed because
        // selecionaSerial checks the upper table first, so this row can only be moved back when
        // nothing is selected above.
        dgPesquisaSerial.clearSelection();
        if(evt.getClickCount() > 1)
        {
            selecionaSerial();
        }
    }//GEN-LAST:event_dgPesquisaSerial1MouseClicked

    private void dgPesquisaSerial1KeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_dgPesquisaSerial1KeyPressed
    dgPesquisaSerialKeyPressed(evt);    //Redireciona a tecla pressionada para o tratamento da tabela de seriais disponíveis.
    }

    /**
     * Cancels the session: the shared result list is emptied before closing, so the caller sees no
     * serials.
     */
    private void btnSair1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSair1ActionPerformed
        Global.listaSerialSelecionados.clear();
        dispose();
    }//GEN-LAST:event_btnSair1ActionPerformed

    private void btnSalvarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSalvarActionPerformed
        salvando();
    }

    private void formKeyPressed(java.awt.event.KeyEvent evt) {

    }

    /**
     * Replaces the upper rows with the DAO result, then filters out serials listed in
     * Global.serialEmUso and those already in the lower table, both by id. Example: the DAO
     * returns ids 1, 2 and 3, id 2 is in use and id 3 is already selected, so only id 1 remains.
     * Focus and the first row go to the upper table so Enter works immediately.
     */
    private void pesquisarProdutoSerial(String txtPesquisa, Produto produto, int produtoGradeId) {
        dtm.setLinhas(ProdutoDAO.pesquisaListaSerialProduto(txtPesquisa, produto, produtoGradeId));
        if(Global.serialEmUso != null) dtm.removeAll(Global.serialEmUso);
        dtm.removeAll(dtmBottom.getLinhas());
        if (dtm.getLinhas().size() > 0) {
            dgPesquisaSerial.requestFocus();
            if (dtm.getRowCount() > 0) {
                dgPesquisaSerial.setRowSelectionInterval(0, 0);  
            }
        }
    }
    
    /**
     * Centers the dialog using Global.SCREEN_SIZE and the current window size, and binds dtm and
     * dtmBottom to the models created in initComponents. It must run before any use of those
     * fields.
     */
    private void ajustaTela() {
        //Centraliza Interface na tela
        setLocation((Global.SCREEN_SIZE.width - getWidth()) / 2, (Global.SCREEN_SIZE.height - getHeight()) / 2);
        getContentPane().setBackground(Color.WHITE);
        setLocation((Global.SCREEN_SIZE.width - getWidth()) / 2, (Global.SCREEN_SIZE.height - getHeight()) / 2);
        dtm = (dgPesquisaSerialTableModel) dgPesquisaSerial.getModel();
        dgPesquisaSerial.getColumnModel().getColumn(0).setPreferredWidth(400);
        dgPesquisaSerial.getColumnModel().getColumn(0).setResizable(false);
        
        dtmBottom = (dgPesquisaSerialTableModel) dgPesquisaSerial1.getModel();
        dgPesquisaSerial1.getColumnModel().getColumn(0).setPreferredWidth(400);
        dgPesquisaSerial1.getColumnModel().getColumn(0).setResizable(false);
    }
    
    /**
     * Moves one serial between the tables, deciding the direction by which table has a selected
     * row, with the upper table checked first. Upper to lower is allowed only while the lower
     * count is below the cap: with quantidadeSelecionavel 2 and two rows already below, 2 > 2 is
     * false and an error is shown. Lower to upper has no limit. With nothing selected in either
     * table, focus returns to the search field.
     */
    private void selecionaSerial() {
        if (dgPesquisaSerial.getSelectedRow() > -1) {

            if(dtmBottom == null || quantidadeSelecionavel > dtmBottom.getRowCount()){
                //TODO: POR PLACE HOLDER EM TODOS OS TEXTOS DO PROJETO
                serialSelecionado = dtm.getProdutoSerial(dgPesquisaSerial.getSelectedRow()); 
                // The row is read and added below before it is removed above, because removal
                // shifts the indexes that getSelectedRow refers to.
                dtmBottom.addSerial(serialSelecionado);
                dtm.removeSerial(dgPesquisaSerial.getSelectedRow());
            } else {
                JOptionPane.showMessageDialog(null, "Quantidade de seriais não pode exceder número de itens vendidos", "Atenção", JOptionPane.ERROR_MESSAGE);
            }
        } else if (dgPesquisaSerial1.getSelectedRow() > -1) {
            serialSelecionado = dtmBottom.getProdutoSerial(dgPesquisaSerial1.getSelectedRow());
            dtm.addSerial(serialSelecionado);
            dtmBottom.removeSerial(dgPesquisaSerial1.getSelectedRow());
        } else {
            txtPesquisar.requestFocus();
        }
    }    
    
    /**
     * Returns the static field, which holds the last serial moved in either direction, not the
     * full selection; the full set is published through Global.listaSerialSelecionados.
     */
    public static ProdutoSerial getSerialSelecionado() {
        return serialSelecionado;
    }

    public void setSerialSelecionado(ProdutoSerial serialSelecionado) {
        PesquisaSerial.serialSelecionado = serialSelecionado;
    }
    
    /**
     * Single-column, read-only table model over a list of ProdutoSerial, showing only getSerial.
     * Its add and remove methods fire the matching row events so the JTable repaints.
     */
    private class dgPesquisaSerialTableModel extends AbstractTableModel {
        private List<ProdutoSerial> linhas;
        /**
         * One empty header name; the tables hide their headers anyway.
         */
        private String[] colunas = new String[]{
            ""
        };
        
        public dgPesquisaSerialTableModel() {
            linhas = new ArrayList<>();
        }
        
        public dgPesquisaSerialTableModel(List<ProdutoSerial> lista) {
            linhas = new ArrayList<>(lista);
        }
        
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
        
        /**
         * Declaring column 0 as String is what makes the tables use the renderer registered for
         * String.class.
         */
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return String.class;
                default:
                    throw new IndexOutOfBoundsException("columnIndex out of bounds");
            }
        }
        
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            ProdutoSerial produtoSerial = linhas.get(rowIndex);
            
            switch (columnIndex) {
                case 0:
                    return produtoSerial.getSerial();
                default:
                    throw new IndexOutOfBoundsException("columnIndex out of bounds");
                }
            
        }
        
        /**
         * Stores nothing and only fires an update; since isCellEditable is always false, the table
         * never edits a cell through this path.
         */
        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            fireTableCellUpdated(rowIndex, columnIndex);
        }
        
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }
        
        public ProdutoSerial getProdutoSerial(int indiceLinha) {
            return linhas.get(indiceLinha);
        }
        
        /**
         * Appends at the end, so the inserted index is the new size minus one. For example, adding
         * to 3 rows fires an insert event for row 3.
         */
        public void addSerial(ProdutoSerial produtoSerial) {
            linhas.add(produtoSerial);
            
            // Notifica os listeners
            int ultimoIndice = getRowCount() - 1;
            fireTableRowsInserted(ultimoIndice, ultimoIndice);
        }
        
        public void removeSerial(int indiceLinha) {
            linhas.remove(indiceLinha);
            
            // Notifica os listeners
            fireTableRowsDeleted(indiceLinha, indiceLinha);
        }
        
        /**
         * Fires a single insert event covering the old size through the new last index; an empty
         * argument list gives a range whose end is before its start.
         */
        public void addListaDeSerials(List<ProdutoSerial> seriais) {
            int tamanhoAntigo = getRowCount();
            linhas.addAll(seriais);
            
            // Notifica os listeners
            fireTableRowsInserted(tamanhoAntigo, getRowCount() - 1);
        }
        
        /**
         * Drops every row whose getProdutoSerialId matches one in the given list, so equal ids
         * count as the same serial even when the objects differ. A full data-changed event is
         * fired because the removed rows need not be contiguous.
         */
        public void removeAll(List<ProdutoSerial> seriais) {
            linhas.removeIf(l -> seriais.stream().anyMatch(s -> s.getProdutoSerialId() == l.getProdutoSerialId()));
            
            // Notifica os listeners
            fireTableDataChanged();
        }
        
        public void limpar() {
            linhas.clear();
            fireTableDataChanged();
        }
        
        public boolean isEmpty() {
            return linhas.isEmpty();
        }
        
        /**
         * Returns the live list, not a copy; salvando passes it to addAll, and changes made
         * through it bypass the table events.
         */
        public List<ProdutoSerial> getLinhas() {
            return linhas;
        }
        
        public ProdutoSerial getProdutoSerialLinha(int linha) {
            return linhas.get(linha);
        }
        
        /**
         * Keeps the list it is given rather than copying it, so the later removeAll and
         * removeSerial calls edit that same list object.
         */
        public void setLinhas(List<ProdutoSerial> linhas) {
            this.linhas = linhas;
            fireTableDataChanged();
        }
    }

    /**
     * Formats cells by the runtime type of the value. BigDecimal values are formatted with
     * Global.formataValor and right-aligned, Integer values are right-aligned and zero is shown
     * blank, and anything else is left-aligned. Selection color or white is applied explicitly so
     * alternating look and focus states don't leak through.
     */
    private class PesquisaSerialCustomRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table,
        Object value, boolean isSelected, boolean hasFocus, int row,
        int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        
        //Alinha valores numéricos à direita e textos à esquerda
        if (value.getClass() == BigDecimal.class) {
            setText(Global.formataValor.format(value));
            setHorizontalAlignment(JLabel.RIGHT);
            setHorizontalTextPosition(JLabel.RIGHT);
            
        } else if (value.getClass() == Integer.class) {
            setHorizontalAlignment(JLabel.RIGHT);
            
            if (((Integer) value) == 0)
                setText("");
        } else {
            setHorizontalAlignment(JLabel.LEFT);
            setHorizontalTextPosition(JLabel.LEFT);
        }
        // Opaque is required for the explicit background to be painted at all.
        setOpaque(true);
        if (isSelected) {
            setBackground(table.getSelectionBackground());
        } else {
            setBackground(Color.WHITE);
        }
        return this;
        }
    }
    
    /**
     * Confirms the selection. With no rows below, an error is shown and the dialog stays open.
     * With fewer rows than expected, the user is warned and the rows are still accepted: with 3
     * expected and 2 selected, the message shows 3 and 2, two serials are appended, and the dialog
     * closes. Otherwise the rows are appended and the dialog closes.
     */
    private void salvando() {
        
        if(dtmBottom.getLinhas().size() < 1){
            JOptionPane.showMessageDialog(null, "Não há nenhum serial selecionado", "Atenção", JOptionPane.ERROR_MESSAGE);
        } else if(dtmBottom.getLinhas().size() < quantidadeSelecionavel) {
            JOptionPane.showMessageDialog(null,"Na falta de seriais selecionados, item será lançado em menor quantidade. \nQuantidade esperada: " + quantidadeSelecionavel + "; \nQuantidade lançada: " + dtmBottom.getLinhas().size() + ".", "Atenção", JOptionPane.ERROR_MESSAGE);
            // addAll appends to whatever the shared list already holds; only the cancel paths
            // clear it.
            Global.listaSerialSelecionados.addAll(dtmBottom.getLinhas());
            dispose();
        } else {        
            Global.listaSerialSelecionados.addAll(dtmBottom.getLinhas());
            dispose();
        }
        
    }

    // <editor-fold defaultstate="collapsed" desc="Variables">
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnSair1;
    private javax.swing.JButton btnSalvar;
    private javax.swing.JTable dgPesquisaSerial;
    private javax.swing.JTable dgPesquisaSerial1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JTextField txtPesquisar;
    // End of variables declaration//GEN-END:variables
}
