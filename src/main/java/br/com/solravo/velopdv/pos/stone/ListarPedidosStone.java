/*
 * Shows a fixed-size dialog that lists pending Stone orders and lets the user cancel the selected
 * one. The constructor builds the components, and then ajustaTela centers the window and keeps the
 * table model in dtm. When the window opens, abrePesquisa clears the model and listarPedidos
 * refills it from ConnectStone.listarPedidosPendentes. The cancel button, or F5 while the button
 * has focus, sends the selected row's order id to ConnectStone.cancelarPedidoPendente and then
 * reloads the list. The inner model maps each StoneOrder to code, amount and date columns, and two
 * inner renderers set the alignment of cells and headers.
 */
package br.com.solravo.velopdv.pos.stone;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.pos.stone.model.StoneOrder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ListarPedidosStone extends JDialog {

    /**
     * Taken from the table's own model in ajustaTela, so it stays null until the constructor has
     * finished; abrePesquisa and listarPedidos both depend on it.
     */
    private dgPesquisaStoneOrderTableModel dtm;
    private JButton btnConfirmar;
    private JTable dgPesquisaStoneOrder;
    private JScrollPane jScrollPane1;

    /**
     * initComponents must run before ajustaTela, which reads the packed size and casts the model
     * that initComponents creates.
     */
    public ListarPedidosStone(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        ajustaTela();
    }

    /**
     * Empties the current rows and then loads the pending orders again; formWindowOpened calls it
     * when the window opens.
     */
    public void abrePesquisa() {

        dtm.limpar();
        listarPedidos();

    }

    private void initComponents() {

        /*
         * 
         * Funcoes de Inicializacao do Form
         * 
         */
        jScrollPane1 = new javax.swing.JScrollPane();
        dgPesquisaStoneOrder = new JTable();
        btnConfirmar = new javax.swing.JButton();

        // The minimum, maximum and preferred sizes are all 900 by 600 and resizing is off, so the
        // absolute bounds set below stay valid.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setMaximumSize(new java.awt.Dimension(900, 600));
        setMinimumSize(new java.awt.Dimension(900, 600));
        setPreferredSize(new java.awt.Dimension(900, 600));
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });
        // With no layout manager, every child is placed with setBounds, so any size change has to
        // be made by hand.
        getContentPane().setLayout(null);

        /*
         * 
         * 
         * fim Funcoes de Inicializacao
         */

        /* Inicio do corpo */
        jScrollPane1.setBorder(BorderFactory.createEmptyBorder());

        // One custom renderer handles Integer and String cells; cells of any other column class
        // use the table's own defaults.
        dgPesquisaStoneOrder.setDefaultRenderer(Integer.class, new PesquisaStoneOrderCustomRenderer());
        dgPesquisaStoneOrder.setDefaultRenderer(String.class, new PesquisaStoneOrderCustomRenderer());

        dgPesquisaStoneOrder.setFont(new java.awt.Font("Tahoma", 1, 13));
        dgPesquisaStoneOrder.setForeground(new java.awt.Color(85, 85, 85));
        dgPesquisaStoneOrder.setModel(new dgPesquisaStoneOrderTableModel());
        dgPesquisaStoneOrder.setSelectionBackground(Global.cor1);
        dgPesquisaStoneOrder.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        dgPesquisaStoneOrder.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                dgPesquisaStoneOrderMouseClicked(evt);
            }
        });
        dgPesquisaStoneOrder.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                dgPesquisaStoneOrderKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(dgPesquisaStoneOrder);

        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(10, 5, 860, 450);

        btnConfirmar.setBackground(Global.cor1);
        btnConfirmar.setFont(new java.awt.Font("Tahoma", 1, 18));
        btnConfirmar.setForeground(new java.awt.Color(255, 255, 255));
        // The label advertises F5, but F5 is handled only while this button has focus, in
        // btnConfirmarKeyPressed.
        btnConfirmar.setText("Cancelar Pedido  (F5)");

        btnConfirmar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnConfirmarActionPerformed(evt);
            }
        });
        btnConfirmar.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                btnConfirmarKeyPressed(evt);
            }
        });
        getContentPane().add(btnConfirmar);
        btnConfirmar.setBounds(620, 470, 250, 50);

        // pack applies the 900 by 600 size, which ajustaTela then uses to center the dialog.
        pack();
    }

    private void dgPesquisaStoneOrderMouseClicked(java.awt.event.MouseEvent evt) {

        if (evt.getClickCount() > 1) {
        }
    }

    /**
     * Escape closes the dialog; with DISPOSE_ON_CLOSE set, dispose releases the window.
     */
    private void dgPesquisaStoneOrderKeyPressed(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
        } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        } else if (evt.getKeyCode() == KeyEvent.VK_DOWN || evt.getKeyCode() == KeyEvent.VK_UP || evt.getKeyCode() == KeyEvent.VK_J) {

        } else if (evt.getKeyCode() > KeyEvent.VK_0) {

        }
    }

    /**
     * Loading waits for the windowOpened event, so the service is queried only once the dialog is
     * actually shown.
     */
    private void formWindowOpened(java.awt.event.WindowEvent evt) {
        abrePesquisa();
    }

    /**
     * Acts only when a row is selected, since getSelectedRow returns -1 otherwise. The view row is
     * used directly as the model index, which holds because no row sorter is set. After the call,
     * the service reply is printed, a confirmation is shown and the list is fetched again.
     */
    private void btnConfirmarActionPerformed(java.awt.event.ActionEvent evt) {
        if (dgPesquisaStoneOrder.getSelectedRow() > -1) {
            String ret=ConnectStone.cancelarPedidoPendente(dtm.getStoneOrder(dgPesquisaStoneOrder.getSelectedRow()).getId());
            System.out.println(ret);
            JOptionPane.showMessageDialog(null, "Pedido cancelado com sucesso", "", JOptionPane.DEFAULT_OPTION, Global.iconOK);
            listarPedidos();

        }
    }

    /**
     * The action method never reads its event argument, so F5 can pass null.
     */
    private void btnConfirmarKeyPressed(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        } else if (evt.getKeyCode() == KeyEvent.VK_F5) {
            btnConfirmarActionPerformed(null);
        }
    }

    /**
     * Replaces the model's rows with the data list of the pending-orders response. When rows
     * exist, the table takes focus and row 0 is selected, so the cancel button has a selection to
     * act on.
     */
    private void listarPedidos() {
        dtm.setLinhas(ConnectStone.listarPedidosPendentes().getData());
        if (!dtm.getLinhas().isEmpty()) {
            dgPesquisaStoneOrder.requestFocus();
            if (dtm.getRowCount() > 0) {
                dgPesquisaStoneOrder.setRowSelectionInterval(0, 0);
            }
        }
    }

    private void ajustaTela() {
        // Centers the dialog on Global.SCREEN_SIZE: a 1920 by 1080 screen and the 900 by 600
        // dialog give the location (510, 240).
        this.setLocation((Global.SCREEN_SIZE.width - getWidth()) / 2, (Global.SCREEN_SIZE.height - getHeight()) / 2);
        getContentPane().setBackground(Color.WHITE);

        dtm = (dgPesquisaStoneOrderTableModel) dgPesquisaStoneOrder.getModel();
        dgPesquisaStoneOrder.getTableHeader().setFont(new java.awt.Font("Tahoma", 1, 12));
        dgPesquisaStoneOrder.getTableHeader().setForeground(new java.awt.Color(112, 112, 112));

        // Preferred widths of 300, 200 and 200 add up to 700 of the 860-pixel viewport, and
        // JTable's default auto-resize spreads the remaining width.
        dgPesquisaStoneOrder.getColumnModel().getColumn(0).setPreferredWidth(300);
        dgPesquisaStoneOrder.getColumnModel().getColumn(0).setResizable(false);
        dgPesquisaStoneOrder.getColumnModel().getColumn(1).setPreferredWidth(200);
        dgPesquisaStoneOrder.getColumnModel().getColumn(1).setResizable(false);
        dgPesquisaStoneOrder.getColumnModel().getColumn(2).setPreferredWidth(200);
        dgPesquisaStoneOrder.getColumnModel().getColumn(2).setResizable(false);

        // Header alignment matches the cells: the code is on the left, and the amount and date are
        // on the right.
        dgPesquisaStoneOrder.getColumnModel().getColumn(0).setHeaderRenderer(new ListarHeaderRenderer(SwingConstants.LEFT));
        dgPesquisaStoneOrder.getColumnModel().getColumn(1).setHeaderRenderer(new ListarHeaderRenderer(SwingConstants.RIGHT));
        dgPesquisaStoneOrder.getColumnModel().getColumn(2).setHeaderRenderer(new ListarHeaderRenderer(SwingConstants.RIGHT));

    }

    /**
     * Read-only model over a list of StoneOrder; the entries in colunas serve as the header text.
     */
    private class dgPesquisaStoneOrderTableModel extends AbstractTableModel {

        /**
         * setLinhas stores the caller's list itself, so limpar, add and remove later act on that
         * same list.
         */
        private List<StoneOrder> linhas;
        private final String[] colunas = new String[]{"Código", "Valor R$", "Data"};

        public dgPesquisaStoneOrderTableModel() {
            linhas = new ArrayList<>();
        }

        public dgPesquisaStoneOrderTableModel(List<StoneOrder> lista) {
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

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Column 1 reports BigDecimal, and JTable looks up its renderer through that class and
            // its superclasses, not through the Integer and String registrations.
            switch (columnIndex) {
                case 0:
                    return String.class;
                case 1:
                    return BigDecimal.class;
                case 2:
                    return String.class;
                default:
                    throw new IndexOutOfBoundsException("columnIndex out of bounds");
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            StoneOrder pedido = linhas.get(rowIndex);

            switch (columnIndex) {
                case 0:
                    return pedido.getId();
                case 1:
                    // The amount is shifted two decimal places: 1990 becomes 19.90.
                    return new BigDecimal(pedido.getAmount()).movePointLeft(2);
                case 2:
                    return pedido.getCreated_at();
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
            // Every cell is read-only, so clicking never starts an editor.
            return false;
        }

        public StoneOrder getStoneOrder(int indiceLinha) {
            return linhas.get(indiceLinha);
        }

        public void addStoneOrder(StoneOrder pessoa) {
            linhas.add(0, pessoa);
            int ultimoIndice = getRowCount() - 1;
            fireTableRowsInserted(ultimoIndice, ultimoIndice);
        }

        /**
         * Removes one row and tells the table exactly which index went away.
         */
        public void removeStoneOrder(int indiceLinha) {
            linhas.remove(indiceLinha);
            fireTableRowsDeleted(indiceLinha, indiceLinha);
        }

        /**
         * Appends after the existing rows and announces the new index range: with 3 rows and 2
         * added, rows 3 to 4 are reported.
         */
        public void addListaDeStoneOrders(List<StoneOrder> pessoas) {
            // Pega tamanho antigo da tabela
            int tamanhoAntigo = getRowCount();

            // Adiciona todas as pessoas
            linhas.addAll(pessoas);

            // Notifica mudanças para a tabela
            fireTableRowsInserted(tamanhoAntigo, getRowCount() - 1);
        }

        /**
         * Clears in place, which also empties whatever list was last passed to setLinhas.
         */
        public void limpar() {
            linhas.clear();
            fireTableDataChanged();
        }

        public boolean isEmpty() {
            return linhas.isEmpty();
        }

        public List<StoneOrder> getLinhas() {
            return linhas;
        }

        /**
         * fireTableDataChanged makes the table rebuild every row, since the new list may have any
         * size.
         */
        public void setLinhas(List<StoneOrder> linhas) {
            this.linhas = linhas;
            fireTableDataChanged();
        }

    }

    /**
     * Each instance is reused for many cells, so alignment and background are set again on every
     * call instead of being left over from the previous cell.
     */
    private class PesquisaStoneOrderCustomRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            switch (column) {
                case 1:
                    // Formats the value with Global.formataValor and right-aligns the text.
                    setText(Global.formataValor.format(value));
                    setHorizontalAlignment(RIGHT);
                    setHorizontalTextPosition(RIGHT);
                    break;
                case 2:
                    setHorizontalAlignment(RIGHT);
                    break;
                default:
                    setHorizontalAlignment(LEFT);
                    setHorizontalTextPosition(LEFT);
                    break;
            }

            // The label must be opaque for the background to paint: selected rows take the table's
            // selection color and all other rows are white.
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
     * Adjusts only the alignment of the header's standard look, so fonts and borders stay those of
     * the table header.
     */
    private class ListarHeaderRenderer implements TableCellRenderer {

        private int alignment = SwingConstants.LEFT;

        public ListarHeaderRenderer(int alignment) {
            this.alignment = alignment;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            // The cast requires the header's default renderer to return a JLabel. Alignment is set
            // on every call because that renderer's component is shared by all columns.
            TableCellRenderer r = table.getTableHeader().getDefaultRenderer();
            JLabel l = (JLabel) r.getTableCellRendererComponent(table,
                    value, isSelected, hasFocus, row, column);
            l.setHorizontalAlignment(alignment);
            return l;
        }
    }
}
