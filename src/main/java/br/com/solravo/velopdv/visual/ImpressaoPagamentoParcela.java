/*
 * A modal search dialog lists account installments filtered by a name and an optional date range,
 * and prints a payment receipt for the selected row. Listing goes from the text fields through
 * listarParcelas to ContaService.listarParcelas, whose result list becomes the table model's rows.
 * Printing reads the selected row back from that model and passes a WHERE fragment to
 * Imprimir.imprimirRemoto. Callers must run abrePesquisa after construction, because the model
 * reference dtm is only assigned in ajustaTela.
 */
package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.api.service.ContaService;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.ContaParcela;
import br.com.solravo.velopdv.print.Imprimir;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Uses absolute positioning: initComponents sets a null layout, so every component is placed with
 * setBounds and nothing reflows when sizes change.
 */
public class ImpressaoPagamentoParcela extends javax.swing.JDialog {
    /**
     * Stays null until ajustaTela runs. Listing or printing before abrePesquisa would dereference
     * null.
     */
    private dgResumoCaixaTableModel dtm;
    /**
     * Set both by the date field's Enter handler and by listarParcelas. A failed parse in
     * listarParcelas leaves the old Date here and only blanks the string.
     */
    private Date tmpDataInicial = null;
    private Date tmpDataFinal = null;
    /**
     * Holds the value actually sent to the service, formatted with Global.gravaData. It is set to
     * an empty string when the field cannot be parsed.
     */
    private String strDataInicial;
    private String strDataFinal;
    private javax.swing.JButton btnImprimirLancamento;
    private javax.swing.JButton btnListarResumo;
    private javax.swing.ButtonGroup btnTipoFiltro;
    private javax.swing.JCheckBox chkDataEmissao;
    private javax.swing.JCheckBox chkDataVencimento;
    private javax.swing.JTable dgResumoVenda;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JFormattedTextField txtDataFinal;
    private javax.swing.JFormattedTextField txtDataInicial;
    private javax.swing.JTextField txtNome;

    /**
     * Preselecting the emission-date box makes the default search type "0". setSelected does not
     * fire the box's ActionListener, so the other box is not touched here.
     */
    public ImpressaoPagamentoParcela(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        chkDataEmissao.setSelected(true);
    }

    /**
     * The order matters: ajustaTela binds dtm and sets up the columns before limpar and
     * listarParcelas use the model.
     */
    public void abrePesquisa() {
        ajustaTela();
        dtm.limpar();
        listarParcelas();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        btnTipoFiltro = new javax.swing.ButtonGroup();
        jScrollPane1 = new javax.swing.JScrollPane();
        dgResumoVenda = new javax.swing.JTable();
        txtDataInicial = new javax.swing.JFormattedTextField();
        jLabel11 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        txtDataFinal = new javax.swing.JFormattedTextField();
        btnImprimirLancamento = new javax.swing.JButton();
        btnListarResumo = new javax.swing.JButton();
        txtNome = new javax.swing.JTextField();
        jLabel12 = new javax.swing.JLabel();
        chkDataEmissao = new javax.swing.JCheckBox();
        chkDataVencimento = new javax.swing.JCheckBox();
        jLabel13 = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(1000, 700));
        setResizable(false);
        // With a null layout, pack() has no layout to size from, so setMinimumSize is what gives
        // the dialog its 1000x700 size.
        getContentPane().setLayout(null);

        jScrollPane1.setBorder(BorderFactory.createEmptyBorder());

        dgResumoVenda.setDefaultRenderer(Integer.class, new PesquisaContaParcelaCustomRenderer());
        dgResumoVenda.setDefaultRenderer(String.class, new PesquisaContaParcelaCustomRenderer());
        dgResumoVenda.setDefaultRenderer(BigDecimal.class, new PesquisaContaParcelaCustomRenderer());
        dgResumoVenda.setFont(new java.awt.Font("Tahoma", 1, 13)); // NOI18N
        dgResumoVenda.setForeground(new java.awt.Color(85, 85, 85));
        dgResumoVenda.setModel(new dgResumoCaixaTableModel());
        dgResumoVenda.setSelectionBackground(Global.cor1a30);
        dgResumoVenda.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        dgResumoVenda.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                dgResumoVendaMouseClicked(evt);
            }
        });
        dgResumoVenda.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                dgResumoVendaKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(dgResumoVenda);

        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(10, 110, 960, 390);

        try {
            // The mask accepts only digits in the eight # slots, with the slashes fixed.
            // ParseException is thrown only if the mask string itself is malformed.
            txtDataInicial.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.MaskFormatter("##/##/####")));
        } catch (java.text.ParseException ex) {
            ex.printStackTrace();
        }
        txtDataInicial.setFont(new java.awt.Font("Tahoma", 0, 20)); // NOI18N
        txtDataInicial.setMinimumSize(new java.awt.Dimension(90, 31));
        // Enter in this field fires the action. The value parsed here is parsed again by
        // listarParcelas, so this handler only gives early feedback.
        txtDataInicial.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtDataInicialActionPerformed(evt);
            }
        });
        getContentPane().add(txtDataInicial);
        txtDataInicial.setBounds(530, 30, 140, 40);

        jLabel11.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel11.setForeground(new java.awt.Color(112, 112, 112));
        jLabel11.setText("Nome/Razão Social");
        getContentPane().add(jLabel11);
        jLabel11.setBounds(10, 10, 120, 14);

        jLabel3.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel3.setForeground(new java.awt.Color(112, 112, 112));
        jLabel3.setText("Data final");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(690, 10, 150, 14);

        try {
            txtDataFinal.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.MaskFormatter("##/##/####")));
        } catch (java.text.ParseException ex) {
            ex.printStackTrace();
        }
        txtDataFinal.setFont(new java.awt.Font("Tahoma", 0, 20)); // NOI18N
        txtDataFinal.setMinimumSize(new java.awt.Dimension(90, 31));
        txtDataFinal.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtDataFinalActionPerformed(evt);
            }
        });
        getContentPane().add(txtDataFinal);
        txtDataFinal.setBounds(690, 30, 140, 40);

        btnImprimirLancamento.setBackground(Global.cor1);
        btnImprimirLancamento.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnImprimirLancamento.setForeground(new java.awt.Color(255, 255, 255));
        btnImprimirLancamento.setText("Imprimir lançamento");
        btnImprimirLancamento.setPreferredSize(new java.awt.Dimension(185, 50));
        btnImprimirLancamento.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnImprimirLancamentoActionPerformed(evt);
            }
        });
        getContentPane().add(btnImprimirLancamento);
        btnImprimirLancamento.setBounds(780, 520, 185, 50);

        btnListarResumo.setBackground(Global.corButton1);
        btnListarResumo.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnListarResumo.setForeground(new java.awt.Color(255, 255, 255));
        btnListarResumo.setText("Listar");
        btnListarResumo.setPreferredSize(new java.awt.Dimension(185, 50));
        btnListarResumo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnListarResumoActionPerformed(evt);
            }
        });
        getContentPane().add(btnListarResumo);
        btnListarResumo.setBounds(840, 30, 110, 40);

        txtNome.setFont(new java.awt.Font("Tahoma", 1, 14));
        // Enter is handled by the key listener below, which lists the rows.
        txtNome.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtNomeActionPerformed(evt);
            }
        });
        txtNome.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtNomeKeyPressed(evt);
            }
        });
        getContentPane().add(txtNome);
        txtNome.setBounds(10, 30, 510, 40);

        jLabel12.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel12.setForeground(new java.awt.Color(112, 112, 112));
        jLabel12.setText("Pesquisar por");
        getContentPane().add(jLabel12);
        jLabel12.setBounds(430, 80, 90, 20);

        chkDataEmissao.setText("Data de emissão");
        chkDataEmissao.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkDataEmissaoActionPerformed(evt);
            }
        });
        getContentPane().add(chkDataEmissao);
        chkDataEmissao.setBounds(700, 80, 160, 20);

        chkDataVencimento.setText("Data de vencimento");
        chkDataVencimento.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkDataVencimentoActionPerformed(evt);
            }
        });
        getContentPane().add(chkDataVencimento);
        chkDataVencimento.setBounds(530, 80, 180, 20);

        jLabel13.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel13.setForeground(new java.awt.Color(112, 112, 112));
        jLabel13.setText("Data inicial");
        getContentPane().add(jLabel13);
        jLabel13.setBounds(530, 10, 120, 14);

        pack();
    }

    private void dgResumoVendaMouseClicked(java.awt.event.MouseEvent evt) {
        // Double clicks are detected but start no action.
        if (evt.getClickCount() > 1) {

        }
    }

    private void dgResumoVendaKeyPressed(java.awt.event.KeyEvent evt) {
        // Enter is ignored here. Only Escape closes the dialog from the table, so the table's own
        // Enter handling still moves the selection.
        if (evt.getKeyCode() != KeyEvent.VK_ENTER) {
            if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                dispose();
            }
        }
    }

    /**
     * When parsing fails, only the error dialog appears, and both tmpDataInicial and
     * strDataInicial keep their previous values.
     */
    private void txtDataInicialActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            tmpDataInicial = Global.formataData.parse(txtDataInicial.getText());
            strDataInicial = Global.gravaData.format(tmpDataInicial);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Data inválida", "Atenção", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void txtDataFinalActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            tmpDataFinal = Global.formataData.parse(txtDataFinal.getText());
            strDataFinal = Global.gravaData.format(tmpDataFinal);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Data inválida", "Atenção", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * getSelectedRow returns -1 when nothing is selected, and then nothing is printed. No row
     * sorter is installed, so the view row index is also the model index. Adding sorting would
     * need convertRowIndexToModel here.
     */
    private void btnImprimirLancamentoActionPerformed(java.awt.event.ActionEvent evt) {
        if (dgResumoVenda.getSelectedRow() > -1) {
            ContaParcela cp = dtm.getContaParcela(dgResumoVenda.getSelectedRow());
            HashMap parametros = new HashMap();
            // The report receives the filter as a finished SQL fragment under the key param0. For
            // an id of 42 it is: WHERE cp.contaParcelaUnicoId = '42'.
            parametros.put("param0", "WHERE cp.contaParcelaUnicoId = '" + literalSql(String.valueOf(cp.getContaParcelaUnicoId())) + "' ");
            Imprimir.imprimirRemoto("parcelasPagamentos_PDV", parametros);
        }
    }

    /**
     * Doubles each single quote so the value stays inside one quoted SQL literal; for example, a'b
     * becomes a''b.
     */
    private static String literalSql(String valor) {
        return valor.replace("'", "''");
    }

    private void btnListarResumoActionPerformed(java.awt.event.ActionEvent evt) {
        listarParcelas();
    }

    private void txtNomeActionPerformed(java.awt.event.ActionEvent evt) {

    }

    /**
     * Enter runs the search with the current name and dates, and Escape closes the dialog. Other
     * keys type normally.
     */
    private void txtNomeKeyPressed(java.awt.event.KeyEvent evt) {
        switch (evt.getKeyCode()) {
            case KeyEvent.VK_ENTER:
                listarParcelas();
                break;
            case KeyEvent.VK_ESCAPE:
                dispose();
                break;
            default:
                break;
        }
    }

    /**
     * The two boxes act as mutually exclusive by clearing each other on click. Clicking a box that
     * is already checked unchecks it, so both can end up clear.
     */
    private void chkDataEmissaoActionPerformed(java.awt.event.ActionEvent evt) {
        chkDataVencimento.setSelected(false);
    }

    private void chkDataVencimentoActionPerformed(java.awt.event.ActionEvent evt) {
        chkDataEmissao.setSelected(false);
    }

    /**
     * Parses both dates again on each call. An unparseable field falls back to an empty string
     * instead of showing an error, so a blank or partial mask still lets the search run.
     */
    private void listarParcelas() {
        try {
            tmpDataInicial = Global.formataData.parse(txtDataInicial.getText());
            strDataInicial = Global.gravaData.format(tmpDataInicial);
        } catch (Exception ex) {
            strDataInicial = "";
        }

        try {
            tmpDataFinal = Global.formataData.parse(txtDataFinal.getText());
            strDataFinal = Global.gravaData.format(tmpDataFinal);
        } catch (Exception ex) {
            strDataFinal = "";
        }
        // Yields "0" only when the emission box alone is checked. Vencimento alone gives "1", and
        // both boxes clear also gives "1".
        String tipoPesquisa = chkDataEmissao.isSelected() && !chkDataVencimento.isSelected() ? "0" : "1";

        // The service's list becomes the model's row list itself, with no copy. Later limpar, add
        // or remove calls change that same list.
        dtm.setLinhas(ContaService.listarParcelas(txtNome.getText(), strDataInicial, strDataFinal, tipoPesquisa));
        // Focusing the table and selecting row 0 lets Escape close the dialog from the grid and
        // gives the print button a row without a click.
        if (!dtm.getLinhas().isEmpty()) {
            dgResumoVenda.requestFocus();
            if (dtm.getRowCount() > 0) {
                dgResumoVenda.setRowSelectionInterval(0, 0);
            }
        }
    }

    private void ajustaTela() {
        this.setLocationRelativeTo(this.getParent());
        this.getContentPane().setBackground(Color.WHITE);
        this.setLocationRelativeTo(getParent());
        // The only place dtm is assigned. It reuses the model instance that initComponents
        // installed, so the table and dtm share the same rows.
        dtm = (dgResumoCaixaTableModel) dgResumoVenda.getModel();

        dgResumoVenda.getTableHeader().setFont(new java.awt.Font("Tahoma", Font.BOLD, 12));
        dgResumoVenda.getTableHeader().setForeground(new java.awt.Color(112, 112, 112));

        // Header alignment matches the cells: columns 4 and 5 hold BigDecimal values, which the
        // cell renderer right-aligns, and the other columns are left-aligned.
        dgResumoVenda.getColumnModel().getColumn(0).setHeaderRenderer(new PesquisaContaParcelaHeaderRenderer(SwingConstants.LEFT));
        dgResumoVenda.getColumnModel().getColumn(1).setHeaderRenderer(new PesquisaContaParcelaHeaderRenderer(SwingConstants.LEFT));
        dgResumoVenda.getColumnModel().getColumn(2).setHeaderRenderer(new PesquisaContaParcelaHeaderRenderer(SwingConstants.LEFT));
        dgResumoVenda.getColumnModel().getColumn(3).setHeaderRenderer(new PesquisaContaParcelaHeaderRenderer(SwingConstants.LEFT));
        dgResumoVenda.getColumnModel().getColumn(4).setHeaderRenderer(new PesquisaContaParcelaHeaderRenderer(SwingConstants.RIGHT));
        dgResumoVenda.getColumnModel().getColumn(5).setHeaderRenderer(new PesquisaContaParcelaHeaderRenderer(SwingConstants.RIGHT));
        dgResumoVenda.getColumnModel().getColumn(6).setHeaderRenderer(new PesquisaContaParcelaHeaderRenderer(SwingConstants.LEFT));

        // The preferred widths add up to 1080 against a 960-pixel scroll pane. JTable's default
        // auto-resize mode shrinks them to fit, so they act as proportions. setResizable(false)
        // only stops the user from dragging column borders.
        dgResumoVenda.getColumnModel().getColumn(0).setPreferredWidth(120);
        dgResumoVenda.getColumnModel().getColumn(0).setResizable(false);
        dgResumoVenda.getColumnModel().getColumn(1).setPreferredWidth(100);
        dgResumoVenda.getColumnModel().getColumn(1).setResizable(false);
        dgResumoVenda.getColumnModel().getColumn(2).setPreferredWidth(250);
        dgResumoVenda.getColumnModel().getColumn(2).setResizable(false);
        dgResumoVenda.getColumnModel().getColumn(3).setPreferredWidth(250);
        dgResumoVenda.getColumnModel().getColumn(3).setResizable(false);
        dgResumoVenda.getColumnModel().getColumn(4).setPreferredWidth(120);
        dgResumoVenda.getColumnModel().getColumn(4).setResizable(false);
        dgResumoVenda.getColumnModel().getColumn(5).setPreferredWidth(120);
        dgResumoVenda.getColumnModel().getColumn(5).setResizable(false);
        dgResumoVenda.getColumnModel().getColumn(6).setPreferredWidth(120);
        dgResumoVenda.getColumnModel().getColumn(6).setResizable(false);
    }

    /**
     * Read-only model over a list of ContaParcela: one row per installment and seven fixed
     * columns, in the order given by colunas.
     */
    private class dgResumoCaixaTableModel extends AbstractTableModel {

        private List<ContaParcela> linhas;
        private String[] colunas = new String[]{"Data Emissão", "Parcela", "Cliente", "Descrição", "Valor Parcela R$", "Valor Pago R$", "Vencimento"};

        public dgResumoCaixaTableModel() {
            linhas = new ArrayList<ContaParcela>();
        }

        public dgResumoCaixaTableModel(List<ContaParcela> lista) {
            linhas = new ArrayList<ContaParcela>(lista);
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

        @SuppressWarnings("unchecked")
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // These classes must match what getValueAt returns for each column, because JTable
            // chooses the cell renderer from them.
            switch (columnIndex) {
                case 0:
                    return String.class;
                case 1:
                    return String.class;
                case 2:
                    return String.class;
                case 3:
                    return String.class;
                case 4:
                    return BigDecimal.class;
                case 5:
                    return BigDecimal.class;
                case 6:
                    return String.class;
                default:
                    throw new IndexOutOfBoundsException("columnIndex out of bounds");
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Throws IndexOutOfBoundsException from the list if rowIndex is outside 0..size-1.
            ContaParcela lancamento = linhas.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return lancamento.getDataEmissao();
                case 1:
                    // The installment's unique id is shown in the Parcela column and is also the
                    // key used to print it.
                    return lancamento.getContaParcelaUnicoId();
                case 2:
                    return lancamento.getNomeRazaoSocial();
                case 3:
                    return lancamento.getDescricao();
                case 4:
                    return lancamento.getValorParcela();
                case 5:
                    return lancamento.getValorPago();
                case 6:
                    return lancamento.getDataVencimento();
                default:
                    throw new IndexOutOfBoundsException("columnIndex out of bounds");
            }
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            fireTableCellUpdated(rowIndex, columnIndex);
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // No cell can be edited, so JTable never calls setValueAt through editing.
            return false;
        }

        public ContaParcela getContaParcela(int indiceLinha) {
            return linhas.get(indiceLinha);
        }

        public void addContaParcela(ContaParcela parcela) {
            // Inserts the new installment at the top of the list, which shifts every existing row
            // down by one.
            linhas.add(0, parcela);
            int ultimoIndice = getRowCount() - 1;
            fireTableRowsInserted(ultimoIndice, ultimoIndice);
        }

        public void removeContaParcela(int indiceLinha) {
            // The row index must be valid, or List.remove throws before any event is fired.
            linhas.remove(indiceLinha);
            fireTableRowsDeleted(indiceLinha, indiceLinha);
        }

        /**
         * Appends after the current rows. For 3 existing rows and 2 new ones, it fires an insert
         * for rows 3 to 4.
         */
        public void addListaDeContaParcelas(List<ContaParcela> parcelas) {
            int tamanhoAntigo = getRowCount();
            linhas.addAll(parcelas);
            fireTableRowsInserted(tamanhoAntigo, getRowCount() - 1);
        }

        public void limpar() {
            // Empties the current list in place. After setLinhas, that list is the one the service
            // returned.
            linhas.clear();
            fireTableDataChanged();
        }

        public boolean isEmpty() {
            return linhas.isEmpty();
        }

        public List<ContaParcela> getLinhas() {
            return linhas;
        }

        public void setLinhas(List<ContaParcela> parcelas) {
            this.linhas = parcelas;
            fireTableDataChanged();
        }
    }

    private class PesquisaContaParcelaCustomRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // DefaultTableCellRenderer stores setBackground as its unselected color. Resetting it
            // to null first keeps the selection color set further down from carrying over to the
            // next unselected cell this shared instance paints.
            this.setBackground(null);
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // A null value keeps whatever the superclass set, which is empty text and the default
            // alignment.
            if (value == null) {
                return this;
            }
            // Monetary columns get an "R$ " prefix in front of the text from Global.formataValor
            // and are right-aligned. Exact class checks are used, so subclasses of BigDecimal or
            // Integer fall through to the left-aligned branch.
            if (value.getClass() == BigDecimal.class) {
                this.setText("R$ " + Global.formataValor.format(value));
                this.setHorizontalAlignment(SwingConstants.RIGHT);
                this.setHorizontalTextPosition(SwingConstants.RIGHT);
            } else if (value.getClass() == Integer.class) {
                this.setHorizontalAlignment(SwingConstants.RIGHT);
            } else {
                this.setHorizontalAlignment(SwingConstants.LEFT);
                this.setHorizontalTextPosition(SwingConstants.LEFT);
            }
            this.setOpaque(true);
            if (isSelected) {
                this.setBackground(table.getSelectionBackground());
                // Selected rows get white text by wrapping the text in HTML, since the foreground
                // color set by the superclass is replaced by the font tag.
                this.setText("<html><font color=white>" + this.getText() + "</font></html>");
            }
            return this;
        }
    }

    /**
     * Reuses the header's default look and changes only its horizontal alignment. One instance is
     * created per column in ajustaTela.
     */
    private class PesquisaContaParcelaHeaderRenderer implements TableCellRenderer {

        private int alignment = SwingConstants.LEFT;

        public PesquisaContaParcelaHeaderRenderer(int alignment) {
            this.alignment = alignment;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The default header renderer is shared by all columns. Alignment is therefore set
            // again on every call, so another column's setting never sticks.
            TableCellRenderer r = table.getTableHeader().getDefaultRenderer();
            // Assumes the look-and-feel's header renderer returns a JLabel. Otherwise this cast
            // throws ClassCastException.
            JLabel l = (JLabel) r.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            l.setHorizontalAlignment(alignment);
            return l;
        }
    }

}
