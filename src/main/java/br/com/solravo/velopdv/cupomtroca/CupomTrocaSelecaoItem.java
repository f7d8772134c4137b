/*
 * Shows a modal dialog that lists sale items with a checkbox column, so the user can pick which
 * items get an exchange receipt. The constructor puts the caller's list into the inner table
 * model. That model's Boolean column shows as a checkbox and flips each item's selected flag in
 * place. Keys pressed on any focusable component go to one handler: Space toggles the current row,
 * Ctrl+Space toggles all rows, F5 confirms and ESC exits. After the dialog is disposed, the caller
 * reads itensSelecionados: the checked items on confirm, an empty list on exit, or null if the
 * window frame closed it.
 */
package br.com.solravo.velopdv.cupomtroca;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.VendaProduto;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class CupomTrocaSelecaoItem extends javax.swing.JDialog {

	/**
	 * Same object the table holds as its model, cast once here so the item and refresh helpers can
	 * be called without going through the table.
	 */
	private ItensTableModel dtm;
	/**
	 * Read by the caller after the modal dialog closes. It stays null until imprimir or sair
	 * assigns it, so closing through the window frame leaves it null.
	 */
	public List<VendaProduto> itensSelecionados;

	public CupomTrocaSelecaoItem(Frame parent, List<VendaProduto> itens) {
		// Modal: the caller's setVisible(true) blocks until dispose is called, which is what lets
		// the caller read itensSelecionados right afterwards.
		super(parent, true);
		initComponents();
		// initComponents must run first, since it creates the table and installs an
		// ItensTableModel as its model; the cast depends on that.
		this.dtm = (ItensTableModel) this.tbItensVenda.getModel();
		this.dtm.limpar();
		this.ajustaTela();
		// The list is stored by reference, not copied, so toggling selection changes the caller's
		// VendaProduto objects directly.
		this.dtm.setLinhas(itens);		
	}

	private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        btnSairCliente = new javax.swing.JButton();
        btnConfirmarCliente = new javax.swing.JButton();
        pnParcelas = new javax.swing.JScrollPane();
        tbItensVenda = new javax.swing.JTable();
        chkTodos = new javax.swing.JToggleButton();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setIconImage(new javax.swing.ImageIcon(getClass().getResource("/imgs/logo.png")).getImage());
        setLocationByPlatform(true);
        setMaximumSize(new java.awt.Dimension(540, 560));
        setMinimumSize(new java.awt.Dimension(540, 560));
        setPreferredSize(new java.awt.Dimension(540, 560));
        setResizable(false);
        // The key listeners on the dialog and on each child component all lead to teclaAtalho, so
        // shortcuts work whichever component has focus.
        addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        // Absolute layout: each component is placed by the setBounds call after it is added,
        // inside the fixed 540x560 size.
        getContentPane().setLayout(null);

        btnSairCliente.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnSairCliente.setText("<html><center>Sair<br/><small><i>(ESC)</i></small></center></html>");
        btnSairCliente.setPreferredSize(new java.awt.Dimension(105, 35));
        btnSairCliente.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSairClienteActionPerformed(evt);
            }
        });
        btnSairCliente.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                btnSairClienteKeyPressed(evt);
            }
        });
        getContentPane().add(btnSairCliente);
        btnSairCliente.setBounds(180, 455, 158, 50);

        btnConfirmarCliente.setBackground(new java.awt.Color(92, 26, 104));
        btnConfirmarCliente.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnConfirmarCliente.setForeground(new java.awt.Color(255, 255, 255));
        btnConfirmarCliente.setText("<html><center>Imprimir<br/><small><i>(F5)</small></i></center></html>");
        btnConfirmarCliente.setPreferredSize(new java.awt.Dimension(150, 35));
        btnConfirmarCliente.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnConfirmarClienteActionPerformed(evt);
            }
        });
        btnConfirmarCliente.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                btnConfirmarClienteKeyPressed(evt);
            }
        });
        getContentPane().add(btnConfirmarCliente);
        btnConfirmarCliente.setBounds(350, 455, 161, 50);

        pnParcelas.setBorder(javax.swing.BorderFactory.createEmptyBorder());

        tbItensVenda.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        tbItensVenda.setForeground(new java.awt.Color(112, 112, 112));
        // The column classes from this model decide which renderer applies. Column 1 reports
        // String and gets ItensCustomRenderer. Column 0 reports Boolean, which has no custom
        // renderer here, so JTable's default checkbox renderer and editor are used.
        tbItensVenda.setModel(new br.com.solravo.velopdv.cupomtroca.CupomTrocaSelecaoItem.ItensTableModel());
        tbItensVenda.setDefaultRenderer(Integer.class, new br.com.solravo.velopdv.cupomtroca.CupomTrocaSelecaoItem.ItensCustomRenderer());
        tbItensVenda.setDefaultRenderer(BigDecimal.class, new br.com.solravo.velopdv.cupomtroca.CupomTrocaSelecaoItem.ItensCustomRenderer());
        tbItensVenda.setDefaultRenderer(String.class, new br.com.solravo.velopdv.cupomtroca.CupomTrocaSelecaoItem.ItensCustomRenderer());
        tbItensVenda.setDefaultRenderer(Date.class, new br.com.solravo.velopdv.cupomtroca.CupomTrocaSelecaoItem.ItensCustomRenderer());
        tbItensVenda.setDefaultRenderer(java.sql.Date.class, new br.com.solravo.velopdv.cupomtroca.CupomTrocaSelecaoItem.ItensCustomRenderer());
        // Single row selection keeps selecionarItem acting on exactly one row.
        tbItensVenda.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        tbItensVenda.getTableHeader().setResizingAllowed(false);
        tbItensVenda.getTableHeader().setReorderingAllowed(false);
        tbItensVenda.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tbItensVendaKeyPressed(evt);
            }
        });
        pnParcelas.setViewportView(tbItensVenda);
        tbItensVenda.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);

        getContentPane().add(pnParcelas);
        pnParcelas.setBounds(10, 9, 500, 420);

        chkTodos.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        chkTodos.setForeground(new java.awt.Color(112, 112, 112));
        chkTodos.setText("<html><center>Selecionar todos<br/><small><i>(Ctrl +Espaço)</i></small></center></html>");
        chkTodos.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        chkTodos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkTodosActionPerformed(evt);
            }
        });
        chkTodos.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                chkTodosKeyPressed(evt);
            }
        });
        getContentPane().add(chkTodos);
        chkTodos.setBounds(10, 455, 160, 50);

        pack();
    }

    private void btnSairClienteActionPerformed(java.awt.event.ActionEvent evt) {
        sair();
    }

    private void btnConfirmarClienteActionPerformed(java.awt.event.ActionEvent evt) {
        imprimir();
    }

    private void btnConfirmarClienteKeyPressed(java.awt.event.KeyEvent evt) {
        teclaAtalho(evt);
    }

    private void btnSairClienteKeyPressed(java.awt.event.KeyEvent evt) {
        teclaAtalho(evt);
    }

    private void tbItensVendaKeyPressed(java.awt.event.KeyEvent evt) {
		teclaAtalho(evt);
    }

    private void formKeyPressed(java.awt.event.KeyEvent evt) {
        teclaAtalho(evt);
    }

    private void chkTodosActionPerformed(java.awt.event.ActionEvent evt) {
        selecionarTodos(chkTodos.isSelected());
    }

    private void chkTodosKeyPressed(java.awt.event.KeyEvent evt) {
        teclaAtalho(evt);
    }


	/**
	 * Central handler for every key listener; keys other than ESC, Space and F5 are ignored.
	 */
	private void teclaAtalho(KeyEvent evt) {
		switch (evt.getKeyCode()) {
		case KeyEvent.VK_ESCAPE:
			sair();
			break;
		case KeyEvent.VK_SPACE:
			// Ctrl+Space first toggles the button's state, then applies that new state to every
			// row. Plain Space falls through to toggling only the highlighted row.
			if(evt.isControlDown()) {
				chkTodos.doClick();	
				selecionarTodos(chkTodos.isSelected());
				break;
			}			
			selecionarItem();
			break;
		case KeyEvent.VK_F5:
			imprimir();
			break;
			
		}
	}

	private void sair() {
		// An empty list, unlike null, tells the caller the user chose to leave; the caller's loop
		// then prints nothing.
		this.itensSelecionados = new ArrayList<>();
		dispose();
	}

	/**
	 * Sets every row's flag to the same value rather than inverting each one, so a mixed selection
	 * becomes uniform; refresh then repaints all rows.
	 */
	public void selecionarTodos(boolean selecionar) {
		for (VendaProduto item : this.dtm.linhas) {
			item.setSelecionado(selecionar);
		}
		this.dtm.refresh();
	}

	public void selecionarItem() {
		// getSelectedRow returns -1 when no row is highlighted, and then nothing is toggled.
		if (tbItensVenda.getSelectedRow() > -1) {
			this.dtm.getItem(tbItensVenda.getSelectedRow()).inverteSelecao();
		}
		this.dtm.refresh();
	}

	private void ajustaTela() {
		
		// Centers the dialog on the screen size kept in Global. For example, a 1920x1080 screen
		// and a 540x560 dialog give position (690, 260).
		this.setLocation((Global.SCREEN_SIZE.width - this.getWidth()) / 2, (Global.SCREEN_SIZE.height - this.getHeight()) / 2);
		
		this.tbItensVenda.getTableHeader().setFont(new Font("Tahoma", Font.BOLD, 12));
		this.tbItensVenda.getTableHeader().setForeground(new Color(112, 112, 112));
		this.getContentPane().setBackground(Color.WHITE);

        this.tbItensVenda.getColumnModel().getColumn(0).setHeaderRenderer(new HeaderRenderer(SwingConstants.LEFT));
        this.tbItensVenda.getColumnModel().getColumn(1).setHeaderRenderer(new HeaderRenderer(SwingConstants.LEFT));

		this.tbItensVenda.getTableHeader().setFont(new Font("Tahoma", Font.BOLD, 12));
		this.tbItensVenda.getTableHeader().setReorderingAllowed(false);

		// A preferred width of 1 keeps the checkbox column as narrow as the table allows and
		// leaves the rest of the width to the item text.
		this.tbItensVenda.getColumnModel().getColumn(0).setPreferredWidth(1);
		this.tbItensVenda.getColumnModel().getColumn(0).setResizable(false);
		this.tbItensVenda.getColumnModel().getColumn(1).setPreferredWidth(350);
		this.tbItensVenda.getColumnModel().getColumn(1).setResizable(false);
	}

	private void imprimir() {
		// Rebuilds the result from the selected flags on every call, so a second F5 after the
		// warning keeps no stale entries.
		this.itensSelecionados = new ArrayList<>();
		for (VendaProduto item : dtm.getLinhas()) {
			if (item.isSelecionado()) {
				this.itensSelecionados.add(item);
			}
		}
		// With nothing checked, the dialog stays open and itensSelecionados is left as an empty
		// list.
		if (this.itensSelecionados.isEmpty()) {
			JOptionPane.showMessageDialog(this, "Nenhum item selecionado para impressão", "Atenção",
					JOptionPane.WARNING_MESSAGE, Global.iconWARN);
			return;
		}
		// Closing here returns control to the caller, which is blocked in setVisible.
		dispose();
	}

    /**
     * Table model over a list of VendaProduto. Column 0 is the item's selected flag and column 1
     * its product text; only column 0 is editable.
     */
    public class ItensTableModel extends AbstractTableModel {

        /**
         * Row order in this list is the table's row order, so a row index from the table is also
         * the list index.
         */
        private List<VendaProduto> linhas;
        private final String[] colunas = { "", "Itens do cupom de troca" };

        public ItensTableModel() {
            this.linhas = new ArrayList<>();
		}

		/**
		 * Copies the given list, unlike setLinhas, which keeps the caller's reference.
		 */
		public ItensTableModel(List<VendaProduto> lista) {
			this.linhas = new ArrayList<>(lista);
		}

		@Override
		public int getColumnCount() {
			return this.colunas.length;
		}

		@Override
		public int getRowCount() {
			return this.linhas.size();
		}

		@Override
		public String getColumnName(int columnIndex) {
			return this.colunas[columnIndex];
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return Boolean.class;
			case 1:
				return String.class;
			default:
				throw new IndexOutOfBoundsException("columnIndex out of bounds");
			}
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			VendaProduto vendaProduto = this.linhas.get(rowIndex);

			switch (columnIndex) {
			case 0:
				return vendaProduto.isSelecionado();
			case 1:
				return vendaProduto.getProduto();
			default:
				throw new IndexOutOfBoundsException("columnIndex out of bounds");
			}
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			VendaProduto vendaProduto = this.linhas.get(rowIndex);

			switch (columnIndex) {
			case 0:
				// Ignores aValue and inverts the current flag: a click on a checked row unchecks
				// it, and a click on an unchecked row checks it. Other columns change nothing but
				// still fire an update.
				vendaProduto.setSelecionado(!vendaProduto.isSelecionado());
				break;
			default:
				break;
			}
			fireTableCellUpdated(rowIndex, columnIndex);
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return (columnIndex == 0);
		}

		public VendaProduto getItem(int indiceLinha) {
			return this.linhas.get(indiceLinha);
		}

		public void addItem(VendaProduto vendaProduto) {
			this.linhas.add(vendaProduto);
			// The new row is always last, so the inserted range is a single index: with 4 rows
			// before, it is row 4.
			int ultimoIndice = this.getRowCount() - 1;
			fireTableRowsInserted(ultimoIndice, ultimoIndice);
		}

		public void removeItem(int indiceLinha) {
			this.linhas.remove(indiceLinha);
			fireTableRowsDeleted(indiceLinha, indiceLinha);
		}

		public void addListaDeConta(List<VendaProduto> itens) {
			int tamanhoAntigo = this.getRowCount();
			this.linhas.addAll(itens);
			// The inserted range runs from the old size to the new last index: 3 rows plus 2 items
			// gives rows 3 to 4.
			fireTableRowsInserted(tamanhoAntigo, this.getRowCount() - 1);
		}

		public void limpar() {
			this.linhas.clear();
			fireTableDataChanged();
		}

		public boolean isEmpty() {
			return this.linhas.isEmpty();
		}

		/**
		 * Returns the live list, so changes made through it reach the rows without any table event
		 * being fired.
		 */
		public List<VendaProduto> getLinhas() {
			return linhas;
		}

		/**
		 * Replaces the list reference. Later changes to the passed list show in the table only
		 * after refresh or another change event.
		 */
		public void setLinhas(List<VendaProduto> linhas) {
			this.linhas = linhas;
			fireTableDataChanged();
		}

		/**
		 * Fires a full data change so the table repaints every row after flags were changed
		 * directly on the items.
		 */
		public void refresh() {
			fireTableDataChanged();
		}
	}

	/**
	 * Renderer registered for the String, Integer, BigDecimal and date column classes; one
	 * component is reused for every cell it draws.
	 */
	public class ItensCustomRenderer extends DefaultTableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {

			// The superclass call sets the default text, colors and selection highlight; the code
			// below only adjusts format and alignment.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// A null value keeps the empty text from the superclass and skips all alignment
			// changes.
			if (value == null) {
				return this;
			}

			// Alignment is set on every call because the component is reused across cells and
			// would otherwise keep the previous cell's setting. Numbers are aligned right and
			// other values left; BigDecimal text is replaced with Global.formataValor output.
			if (value.getClass() == BigDecimal.class) {
				setText(Global.formataValor.format(value));
				setHorizontalAlignment(SwingConstants.RIGHT);
				setHorizontalTextPosition(SwingConstants.RIGHT);
			} else if (value.getClass() == Integer.class) {
				setHorizontalAlignment(SwingConstants.RIGHT);
				setHorizontalTextPosition(SwingConstants.RIGHT);
			} else if (column == 2) {
				setHorizontalAlignment(SwingConstants.CENTER);
			} else {
				setHorizontalAlignment(SwingConstants.LEFT);
				setHorizontalTextPosition(SwingConstants.LEFT);
			}

			// The check compares exact classes, so only java.util.Date values are reformatted with
			// Global.formataData; subclasses keep the superclass's text.
			if (value.getClass() == Date.class) {
				setText(Global.formataData.format(value));
			}

			return this;

		}

	}

	/**
	 * Header renderer that keeps the header's default look and changes only the text alignment of
	 * its column.
	 */
	private class HeaderRenderer implements TableCellRenderer {

		private int alignment = SwingConstants.LEFT;

		public HeaderRenderer(int alignment) {
			this.alignment = alignment;
		}

        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value,
                        final boolean isSelected, final boolean hasFocus, final int row, final int column) {
            // Delegates to the header's own default renderer so that font, border and colors match
            // the other headers.
            final TableCellRenderer renderer = table.getTableHeader().getDefaultRenderer();
            // The cast assumes the default header renderer returns a JLabel, as Swing's standard
            // header renderer does.
            final JLabel label = (JLabel) renderer.getTableCellRendererComponent(table, value, isSelected,
                            hasFocus, row, column);
            label.setHorizontalAlignment(this.alignment);
            return label;
        }

	}

    private javax.swing.JButton btnConfirmarCliente;
    private javax.swing.JButton btnSairCliente;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JToggleButton chkTodos;
    private javax.swing.JScrollPane pnParcelas;
    public javax.swing.JTable tbItensVenda;

}
