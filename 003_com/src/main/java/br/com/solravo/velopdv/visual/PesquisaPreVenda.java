/*
 * Shows a dialog that lists pre-sales filtered by client text, a date range and a cancelled flag,
 * and imports the chosen one into the shared current sale in Global.venda. The isPrevendaLocal
 * flag picks the data source for every step: PreVendaDAO for local pre-sales, PreVendaService
 * otherwise. Callers must run abrePesquisa before showing the dialog, because it sizes the screen,
 * fills the default dates and runs the first search. Enter on the table or the load button calls
 * selecionaVenda, which checks whether the client is blocked, fetches the items and starts a sale.
 * It then writes each item through vendeProduto and copies client, observation, freight and
 * carrier onto Global.venda. The inner table model holds the rows, and the two renderers align
 * cells and headers.
 */
package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.api.service.PessoaService;
import br.com.solravo.velopdv.api.service.PreVendaService;
import br.com.solravo.velopdv.dao.PessoaDAO;
import br.com.solravo.velopdv.dao.PreVendaDAO;
import br.com.solravo.velopdv.dao.ProdutoDAO;
import br.com.solravo.velopdv.dao.VendaDAO;
import br.com.solravo.velopdv.dao.VendaProdutoDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.geral.Principal;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.Pessoa;
import br.com.solravo.velopdv.model.PessoaClassificacao;
import br.com.solravo.velopdv.model.Produto;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.VendaProduto;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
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

/**
 * Tela para pesquisar e carregar pré-vendas por cliente e período.
 */
public class PesquisaPreVenda extends javax.swing.JDialog {

	/**
	 * Model of the result table, cast once in the constructor; every search result, row lookup and
	 * clear goes through it.
	 */
	private dgPesquisaVendaTableModel dtm;
	/**
	 * Parses and shows the day/month/year text used by the masked date fields; gravaData below
	 * reorders the same date to year/month/day for the queries.
	 */
	private SimpleDateFormat formataData = new SimpleDateFormat("dd/MM/yyyy");
	private SimpleDateFormat gravaData = new SimpleDateFormat("yyyy/MM/dd");
	/**
	 * Full pre-sale reloaded by id in selecionaVenda; abrePesquisa resets it to null, so it stays
	 * null if the user closes without picking a row.
	 */
	private Venda vendaSelecionada;
	/**
	 * Chooses the data source for searching, reloading and item loading, and enables the
	 * serial-number prompt in vendeProduto; selecionaVenda copies it to Global.isPreVendaLocal.
	 */
	private boolean isPrevendaLocal;

	/**
	 * Construtor da classe.
	 * 
	 * @param parent Frame que realizou a chamada a visualização da tela.
	 * @param modal Se true, não permite a interação com outras janelas.
	 */
	public PesquisaPreVenda(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();

		// The cast holds because initComponents installs a dgPesquisaVendaTableModel as the table
		// model, so this line must come after that call.
		dtm = (dgPesquisaVendaTableModel) dgPesquisaVenda.getModel();
	}

	/**
	 * Abre a pesquisa de pré-vendas.
	 */
	public void abrePesquisa(String txtPesquisa, boolean isPrevendaLocal) {
		// The flag is set first because pesquisarVendas reads it to choose between the local DAO
		// and the remote service.
		this.isPrevendaLocal = isPrevendaLocal;

		// ajustaTela runs before the search because it fills the date fields (seven days ago to
		// today) that pesquisarVendas parses.
		ajustaTela();
		dtm.limpar();
		this.vendaSelecionada = null;

		pesquisarVendas(txtPesquisa);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		pnPesquisa = new javax.swing.JScrollPane();
		dgPesquisaVenda = new javax.swing.JTable();
		txtPesquisar = new javax.swing.JTextField();
		jLabel3 = new javax.swing.JLabel();
		chkCancelados = new javax.swing.JCheckBox();
		txtDataInicial = new javax.swing.JFormattedTextField();
		txtDataFinal = new javax.swing.JFormattedTextField();
		jLabel4 = new javax.swing.JLabel();
		jLabel11 = new javax.swing.JLabel();
		pnAcoes = new javax.swing.JPanel();
		btnSair = new javax.swing.JButton();
		btnContinuar = new javax.swing.JButton();

		// Closing the window disposes the dialog; the caller then reads getVendaSelecionada.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setBackground(new java.awt.Color(255, 255, 255));
		setMinimumSize(new java.awt.Dimension(1024, 700));
		setResizable(false);
		// Escape anywhere on the dialog closes it; the table and the search field have their own
		// Escape handlers too.
		addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				formKeyPressed(evt);
			}
		});

		pnPesquisa.setBackground(new java.awt.Color(255, 255, 255));
		pnPesquisa.setBorder(javax.swing.BorderFactory.createEmptyBorder());

		// One renderer class serves Integer, BigDecimal and String cells; JTable picks it by the
		// class that the model's getColumnClass returns for each column.
		dgPesquisaVenda.setDefaultRenderer(java.lang.Integer.class, new PesquisaPreVenda.PesquisaVendaCustomRenderer());
		dgPesquisaVenda.setDefaultRenderer(java.math.BigDecimal.class, new PesquisaPreVenda.PesquisaVendaCustomRenderer());
		dgPesquisaVenda.setDefaultRenderer(java.lang.String.class, new PesquisaPreVenda.PesquisaVendaCustomRenderer());
		dgPesquisaVenda.setFont(new java.awt.Font("Tahoma", 1, 13)); // NOI18N
		dgPesquisaVenda.setForeground(new java.awt.Color(85, 85, 85));
		dgPesquisaVenda.setModel(new PesquisaPreVenda.dgPesquisaVendaTableModel());
		dgPesquisaVenda.setGridColor(new java.awt.Color(255, 255, 255));
		dgPesquisaVenda.setRowHeight(25);
		dgPesquisaVenda.setSelectionBackground(Global.cor1);
		// Single selection makes getSelectedRow name the one pre-sale to import.
		dgPesquisaVenda.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		dgPesquisaVenda.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				dgPesquisaVendaKeyPressed(evt);
			}
		});
		pnPesquisa.setViewportView(dgPesquisaVenda);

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

		jLabel3.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
		jLabel3.setForeground(new java.awt.Color(112, 112, 112));
		jLabel3.setText("Data final");

		chkCancelados.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
		chkCancelados.setForeground(new java.awt.Color(112, 112, 112));
		chkCancelados.setText("Cancelados");

		// The mask matches the dd/MM/yyyy layout of formataData; the ParseException can only come
		// from the mask pattern itself, not from user input.
		try {
			txtDataInicial.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.MaskFormatter(
					"##/##/####")));
		} catch (java.text.ParseException ex) {
			ex.printStackTrace();
		}
		txtDataInicial.setFont(new java.awt.Font("Tahoma", 0, 20)); // NOI18N
		txtDataInicial.setMinimumSize(new java.awt.Dimension(90, 31));
		txtDataInicial.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				txtDataInicialActionPerformed(evt);
			}
		});

		try {
			txtDataFinal.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.MaskFormatter(
					"##/##/####")));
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

		jLabel4.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
		jLabel4.setForeground(new java.awt.Color(112, 112, 112));
		jLabel4.setText("Pesquisar pelo cliente");

		jLabel11.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
		jLabel11.setForeground(new java.awt.Color(112, 112, 112));
		jLabel11.setText("Data inicial");

		// Trailing flow alignment keeps the Sair and load buttons at the right edge of the action
		// panel.
		pnAcoes.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.TRAILING));

		btnSair.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
		btnSair.setText("Sair");
		btnSair.setPreferredSize(new java.awt.Dimension(185, 50));
		btnSair.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnSairActionPerformed(evt);
			}
		});
		pnAcoes.add(btnSair);

		btnContinuar.setBackground(Global.cor1);
		btnContinuar.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
		btnContinuar.setForeground(new java.awt.Color(255, 255, 255));
		btnContinuar.setText("Carregar prevenda");
		btnContinuar.setPreferredSize(new java.awt.Dimension(185, 50));
		btnContinuar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnContinuarActionPerformed(evt);
			}
		});
		pnAcoes.add(btnContinuar);

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addComponent(pnAcoes, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE,
								1280, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addGroup(
								layout.createSequentialGroup()
										.addGap(10, 10, 10)
										.addGroup(
												layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
														.addGroup(
																layout.createSequentialGroup()
																		.addComponent(jLabel4,
																				javax.swing.GroupLayout.PREFERRED_SIZE, 150,
																				javax.swing.GroupLayout.PREFERRED_SIZE)
																		.addGap(480, 480, 480)
																		.addComponent(jLabel11,
																				javax.swing.GroupLayout.PREFERRED_SIZE, 120,
																				javax.swing.GroupLayout.PREFERRED_SIZE)
																		.addGap(10, 10, 10)
																		.addComponent(jLabel3,
																				javax.swing.GroupLayout.PREFERRED_SIZE, 150,
																				javax.swing.GroupLayout.PREFERRED_SIZE))
														.addGroup(
																layout.createSequentialGroup()
																		.addComponent(txtPesquisar,
																				javax.swing.GroupLayout.PREFERRED_SIZE, 450,
																				javax.swing.GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																		.addComponent(chkCancelados,
																				javax.swing.GroupLayout.PREFERRED_SIZE, 140,
																				javax.swing.GroupLayout.PREFERRED_SIZE)
																		.addGap(34, 34, 34)
																		.addComponent(txtDataInicial,
																				javax.swing.GroupLayout.PREFERRED_SIZE, 120,
																				javax.swing.GroupLayout.PREFERRED_SIZE)
																		.addGap(10, 10, 10)
																		.addComponent(txtDataFinal,
																				javax.swing.GroupLayout.PREFERRED_SIZE, 120,
																				javax.swing.GroupLayout.PREFERRED_SIZE))
														.addComponent(pnPesquisa, javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE))));
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								layout.createSequentialGroup()
										.addGap(10, 10, 10)
										.addGroup(
												layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(jLabel4, javax.swing.GroupLayout.PREFERRED_SIZE, 14,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(jLabel11, javax.swing.GroupLayout.PREFERRED_SIZE, 14,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(jLabel3, javax.swing.GroupLayout.PREFERRED_SIZE, 14,
																javax.swing.GroupLayout.PREFERRED_SIZE))
										.addGap(6, 6, 6)
										.addGroup(
												layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
														.addGroup(
																layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
																		.addComponent(txtPesquisar,
																				javax.swing.GroupLayout.PREFERRED_SIZE, 40,
																				javax.swing.GroupLayout.PREFERRED_SIZE)
																		.addComponent(chkCancelados,
																				javax.swing.GroupLayout.PREFERRED_SIZE, 40,
																				javax.swing.GroupLayout.PREFERRED_SIZE))
														.addComponent(txtDataInicial, javax.swing.GroupLayout.PREFERRED_SIZE, 40,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(txtDataFinal, javax.swing.GroupLayout.PREFERRED_SIZE, 40,
																javax.swing.GroupLayout.PREFERRED_SIZE))
										.addGap(10, 10, 10)
										.addComponent(pnPesquisa, javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addGap(18, 18, 18)
										.addComponent(pnAcoes, javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addContainerGap()));

		// pack sizes the dialog to the layout; ajustaTela later overrides this with a size based
		// on the screen.
		pack();
	}

	/**
	 * Enter in the search field reruns the search with the current date fields and cancelled flag.
	 */
	private void txtPesquisarActionPerformed(java.awt.event.ActionEvent evt) {
		pesquisarVendas(this.txtPesquisar.getText());
	}

	/**
	 * Enter in either date field reruns the same search, so a changed period takes effect without
	 * another button.
	 */
	private void txtDataInicialActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			pesquisarVendas(this.txtPesquisar.getText());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void txtDataFinalActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			pesquisarVendas(this.txtPesquisar.getText());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void dgPesquisaVendaKeyPressed(java.awt.event.KeyEvent evt) {
		switch (evt.getKeyCode()) {
		case KeyEvent.VK_ENTER:
			// The table is disabled before the import, and a one-shot timer re-enables it, so
			// Enter presses arriving right after an import are ignored.
			this.dgPesquisaVenda.setEnabled(false);
			ActionListener taskPerformer = new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					dgPesquisaVenda.setEnabled(true);
				}

			};

			// selecionaVenda runs on the event thread, so the one-second timer below only starts
			// counting after the whole import has returned.
			selecionaVenda();
			// Creates the timer with the time in milliseconds:
			javax.swing.Timer timer = new javax.swing.Timer(1000, taskPerformer);
			timer.setRepeats(false); // Sets it to run only once!
			timer.start();
			break;
		// Escape on the table closes the dialog, as it does on the form and in the search field.
		case KeyEvent.VK_ESCAPE:
			dispose();
			break;
		}
	}

	private void btnSairActionPerformed(java.awt.event.ActionEvent evt) {
		dispose();
	}

	private void btnContinuarActionPerformed(java.awt.event.ActionEvent evt) {
		// Same guard as the Enter path: the button stays disabled until one second after
		// selecionaVenda returns.
		this.btnContinuar.setEnabled(false);
		ActionListener taskPerformer = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnContinuar.setEnabled(true);
			}

		};

		selecionaVenda();
		// Creates the timer with the time in milliseconds:
		javax.swing.Timer timer = new javax.swing.Timer(1000, taskPerformer);
		timer.setRepeats(false); // Sets it to run only once!
		timer.start();
	}

	/**
	 * Only Escape is handled here; Enter reaches txtPesquisarActionPerformed through the action
	 * listener.
	 */
	private void txtPesquisarKeyPressed(java.awt.event.KeyEvent evt) {
		if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE) {
			dispose();
		}
	}

	private void formKeyPressed(java.awt.event.KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
			dispose();
		}
	}

	/**
	 * Faz a pesquisa de pré-vendas pelo texto informado e pelo período selecionado.
	 * 
	 * @param txtPesquisa Texto a ser pesquisado.
	 */
	private void pesquisarVendas(String txtPesquisa) {

		// A blank or partly typed masked field makes parse throw, so that bound becomes an empty
		// string in the query; SimpleDateFormat is lenient by default, so a day of 32 rolls into
		// the next month instead of failing.
		Date tmpDataInicial = null;
		Date tmpDataFinal = null;
		String strDataInicial;
		String strDataFinal;
		try {
			tmpDataInicial = formataData.parse(this.txtDataInicial.getText());
			strDataInicial = gravaData.format(tmpDataInicial);
		} catch (Exception ex) {
			strDataInicial = "";
		}

		try {
			tmpDataFinal = formataData.parse(this.txtDataFinal.getText());
			strDataFinal = gravaData.format(tmpDataFinal);
		} catch (Exception ex) {
			strDataFinal = "";
		}

		// When a load fails, setLinhas is not called, so the table keeps whatever rows the
		// previous search left.
		if (isPrevendaLocal) {
			try {
				// setLinhas stores the returned list as is and fires a full refresh of the table.
				dtm.setLinhas(PreVendaDAO.listar(txtPesquisa, strDataInicial, strDataFinal,
						this.chkCancelados.isSelected()));
			} catch (Exception ex) {
				JOptionPane
						.showMessageDialog(
								this,
								"Infelizmente não foi possível carregar as pré vendas.\n"
										+ "Verifique a configuração do servidor de pré vendas locais e se ele está ativo.",
								"Atenção", JOptionPane.ERROR_MESSAGE);
			}

		} else {
			try {
				dtm.setLinhas(PreVendaService.listarPreVenda(txtPesquisa, strDataInicial, strDataFinal,
						this.chkCancelados.isSelected()));
			} catch (Exception ex) {
				JOptionPane
						.showMessageDialog(
								this,
								"Infelizmente não foi possível carregar as pré vendas.\n"
										+ "Verifique sua conexão com a internet e tente novamente.",
								"Atenção", JOptionPane.ERROR_MESSAGE);
			}

		}

		// The null test comes first because isEmpty dereferences the list; when there are results,
		// focus moves to the table with the first row selected, so Enter imports it at once.
		if (dtm.getLinhas() != null && !dtm.isEmpty() && !dtm.getLinhas().isEmpty()) {
			dgPesquisaVenda.requestFocus();
			dgPesquisaVenda.setRowSelectionInterval(0, 0);
		}

		tmpDataInicial = null;
		tmpDataFinal = null;
		strDataInicial = null;
		strDataFinal = null;
	}

	/**
	 * Ajusta o tamanho dos elementos da tela (98% do valor máximo da largura e 90% da altura).
	 */
	private void ajustaTela() {
		// Ajusta o tamanho da janela
		setSize((int) (Global.SCREEN_SIZE.width * 0.98), (int) (Global.SCREEN_SIZE.height * 0.90));
		// Sizes the dialog to 98% by 90% of the screen and centres it; on a 1920×1080 screen that
		// gives 1881×972 placed at (19, 54).
		setLocation((Global.SCREEN_SIZE.width - this.getWidth()) / 2, (Global.SCREEN_SIZE.height - this.getHeight()) / 2);
		// Ajusta o background do formulario
		getContentPane().setBackground(Color.WHITE);

		// ajusta o tamanho do scroll para acompanhar o tamanho da janela
		pnPesquisa.setPreferredSize(new Dimension(this.getWidth() - 40, this.getHeight() - 210));

		// Posiciona os botões de ação no final
		pnAcoes.setBounds(20, this.getHeight() - 200, this.getWidth() - 40, 80);

		// ajusta o tamanho do grid e formata as cores
		dgPesquisaVenda.getTableHeader().setFont(new Font("Tahoma", Font.BOLD, 12));
		// The scroll pane and action panel just above are sized from the window size set at the
		// top of this method, so they must follow setSize.
		dgPesquisaVenda.getTableHeader().setForeground(new Color(112, 112, 112));

		// alinhamento dos títulos

		dgPesquisaVenda.getColumnModel().getColumn(0).setHeaderRenderer(new PesquisaHeaderRenderer(SwingConstants.RIGHT));
		// Header alignments mirror the cell renderer: columns 0 and 4 (Integer and BigDecimal)
		// right, 1 and 2 (date and time) centred, the rest left; the indices must match the
		// colunas order in the model.
		dgPesquisaVenda.getColumnModel().getColumn(1).setHeaderRenderer(new PesquisaHeaderRenderer(SwingConstants.CENTER));
		dgPesquisaVenda.getColumnModel().getColumn(2).setHeaderRenderer(new PesquisaHeaderRenderer(SwingConstants.CENTER));
		dgPesquisaVenda.getColumnModel().getColumn(3).setHeaderRenderer(new PesquisaHeaderRenderer(SwingConstants.LEFT));
		dgPesquisaVenda.getColumnModel().getColumn(4).setHeaderRenderer(new PesquisaHeaderRenderer(SwingConstants.RIGHT));
		dgPesquisaVenda.getColumnModel().getColumn(5).setHeaderRenderer(new PesquisaHeaderRenderer(SwingConstants.LEFT));
		dgPesquisaVenda.getColumnModel().getColumn(6).setHeaderRenderer(new PesquisaHeaderRenderer(SwingConstants.LEFT));
		dgPesquisaVenda.getColumnModel().getColumn(7).setHeaderRenderer(new PesquisaHeaderRenderer(SwingConstants.LEFT));

		// define o tamanho das colunas
		dgPesquisaVenda.getColumnModel().getColumn(0).setPreferredWidth(50);
		// Every column gets a fixed preferred width and cannot be resized by the user; the two
		// 250-pixel columns hold the client name and the observation.
		dgPesquisaVenda.getColumnModel().getColumn(0).setResizable(false);
		dgPesquisaVenda.getColumnModel().getColumn(1).setPreferredWidth(70);
		dgPesquisaVenda.getColumnModel().getColumn(1).setResizable(false);
		dgPesquisaVenda.getColumnModel().getColumn(2).setPreferredWidth(70);
		dgPesquisaVenda.getColumnModel().getColumn(2).setResizable(false);
		dgPesquisaVenda.getColumnModel().getColumn(3).setPreferredWidth(250);
		dgPesquisaVenda.getColumnModel().getColumn(3).setResizable(false);
		dgPesquisaVenda.getColumnModel().getColumn(4).setPreferredWidth(70);
		dgPesquisaVenda.getColumnModel().getColumn(4).setResizable(false);
		dgPesquisaVenda.getColumnModel().getColumn(5).setPreferredWidth(100);
		dgPesquisaVenda.getColumnModel().getColumn(5).setResizable(false);
		dgPesquisaVenda.getColumnModel().getColumn(6).setPreferredWidth(100);
		dgPesquisaVenda.getColumnModel().getColumn(6).setResizable(false);
		dgPesquisaVenda.getColumnModel().getColumn(7).setPreferredWidth(250);
		dgPesquisaVenda.getColumnModel().getColumn(7).setResizable(false);

		// seta as datas inicial (sete dias atrás) e final (hoje)
		this.txtDataInicial.setText(this.formataData.format(new Date(new Date().getTime() - 604800000L)));
		// The start date set just above is now minus 604800000 ms, that is 7 × 86,400,000 ms or
		// seven days; the end date is today, so each search window starts as one week.
		this.txtDataFinal.setText(this.formataData.format(new Date()));

	}

	private void selecionaVenda() {
		// With no selected row, focus returns to the search field and nothing is loaded.
		if (dgPesquisaVenda.getSelectedRow() > -1) {
			try {

				List<VendaProduto> itens = null;

				if (this.isPrevendaLocal) {
					// The row holds the list entry; the full pre-sale is reloaded by its
					// getVendaUnicoId from the same source that produced the list.
					this.vendaSelecionada = PreVendaDAO.getByPreVendaId(dtm.getVenda(dgPesquisaVenda.getSelectedRow())
							.getVendaUnicoId());
				} else {
					this.vendaSelecionada = PreVendaService.listarPreVendaPorId(dtm.getVenda(dgPesquisaVenda.getSelectedRow())
							.getVendaUnicoId());
				}

				// verifica se o cliente pode comprar
				PessoaClassificacao pessoaClassificacao = null;
				// A connection failure only shows a notice and leaves the classification null,
				// which neither blocking branch below matches, so the import goes on.
				try {
					pessoaClassificacao = PessoaService
							.verificaBloqueioPessoa(this.vendaSelecionada.getCliente().getPessoaId());
				} catch (Exception ex) {
					JOptionPane
							.showMessageDialog(
									PrincipalView.getPrincipal(),
									"Erro de conexão com o servidor online. Não foi possível verificar as contas do cliente.",
									"Atenção", JOptionPane.INFORMATION_MESSAGE);
				}

				// A value of 2 blocks outright; a value of 1 blocks only when getTotalRegistros is
				// above zero, reported as overdue debt. Both exits clear the table and return
				// before anything is written to Global.venda.
				if (pessoaClassificacao != null && pessoaClassificacao.getIsBloquearVendas() == 2) {
					JOptionPane.showMessageDialog(PrincipalView.getPrincipal(),
							"Cliente bloqueado para vendas por estar classificado como "
									+ pessoaClassificacao.getPessoaClassificacao());
					dtm.limpar();
					return;
				} else if (pessoaClassificacao != null && pessoaClassificacao.getIsBloquearVendas() == 1
						&& pessoaClassificacao.getTotalRegistros() > 0) {
					JOptionPane.showMessageDialog(PrincipalView.getPrincipal(),
							"Cliente bloqueado por dívida vencida.");
					dtm.limpar();
					return;
				}

				// Grava o id da pré-venda na venda atual
				Global.venda.getPrevendasId().add(this.vendaSelecionada.getVendaUnicoId());
				Global.isPreVendaLocal = this.isPrevendaLocal;

				if (this.isPrevendaLocal) {
					itens = PreVendaDAO.getProdutoByPreVendaId(this.vendaSelecionada.getVendaUnicoId());
				} else {
					itens = PreVendaService.listarItensPreVenda(this.vendaSelecionada.getVendaUnicoId());
				}

				if (itens.isEmpty()) {
					// The cast to Object selects List.remove(Object), so the id is removed by
					// value instead of being read as a list position.
					Global.venda.getPrevendasId().remove((Object) this.vendaSelecionada.getVendaUnicoId());
					JOptionPane.showMessageDialog(this, "Não foi possível carregar os itens da pré venda", "Atenção",
					        JOptionPane.ERROR_MESSAGE);
					txtPesquisar.requestFocus();
					return;
				}

				// iniciarVenda must succeed before any item is recorded; on failure the id is
				// removed and an error is shown.
				if (VendaDAO.iniciarVenda()) {

					// Grava os itens da venda
					for (VendaProduto it : itens) {

						// Each item with a positive vendor id sets the sale's vendor, so with
						// mixed vendors the last such item wins; vendeProduto then stamps that
						// vendor on the item.
						if (it.getElevaUsuarioVendedorId() > 0) {
							Global.venda.setVendedor(new Pessoa(it.getElevaUsuarioVendedorId(), it.getVendedor()));
						}

						// The product lookup uses the current price table, or 0 when none is set.
						// The update just below happens after this lookup, so an item's own price
						// table only affects the items after it.
						Produto produto = ProdutoDAO.pesquisaProduto("", it.getProdutoId(), it.getProdutoGradeId(),
								Global.tabelaPreco != null ? Global.tabelaPreco.getProdutoTabelaPrecoId() : 0);

						vendeProduto(produto, it);

						if (it.getProdutoTabelaPrecoId() > 0) {
							Global.tabelaPreco = ProdutoDAO.tabelasDePrecoById(it.getProdutoTabelaPrecoId(),
									Global.elevaEmpresa.getEmpresaId());
							if (Global.tabelaPreco != null) {
								PrincipalView.getPrincipal().lblTabelaPreco.setText(Global.tabelaPreco.getTabelaPreco()
										+ " - Remover (Ctrl + F3)");
							}
						}

					}

					// The client is loaded only for a positive id; the blocking check repeats here
					// only to attach the classification to the Pessoa, not to stop the import.
					if (this.vendaSelecionada.getCliente().getPessoaId() > 0) {
						Pessoa pessoaSelecionada = PessoaDAO.pesquisaClienteById(Integer.toString(this.vendaSelecionada
								.getCliente().getPessoaId()));

						if (pessoaSelecionada != null) {

							try {
								PessoaClassificacao classificacao = PessoaService
										.verificaBloqueioPessoa(this.vendaSelecionada.getCliente().getPessoaId());
								if (classificacao != null) {
									pessoaSelecionada.setPessoaClassificacao(classificacao);
								}
							} catch (Exception ex) {
								JOptionPane
										.showMessageDialog(
												PrincipalView.getPrincipal(),
												"Erro de conexão com o servidor online. Não foi possível verificar as contas do cliente.",
												"Atenção", JOptionPane.INFORMATION_MESSAGE);
							}
							// consulta os pontos da pessoa por elevaPessoaId
							BigDecimal pontosFidelidade = PessoaService
									.pontosFidelidade((this.vendaSelecionada.getCliente().getPessoaId()));
							// Missing loyalty points or cashback credit are stored as zero, so the
							// Pessoa always carries a number.
							if (pontosFidelidade == null) {
								pontosFidelidade = BigDecimal.ZERO;
							}
							pessoaSelecionada.setTotalPontos(pontosFidelidade);

							// consulta o saldo creditado da pessoa por elevaPessoaId
							BigDecimal bonusCashBack = PessoaService
									.saldoPessoaCredito(this.vendaSelecionada.getCliente().getPessoaId());
							if (bonusCashBack == null) {
								bonusCashBack = BigDecimal.ZERO;
							}
							pessoaSelecionada.setBonusCashback(bonusCashBack);

							Global.venda.setCliente(pessoaSelecionada);
						} else {
							// When the client is not found locally, the sale keeps whatever client
							// it had.
							System.out.println("Pessoa null");
						}
					}

					Global.venda.setObservacao(this.vendaSelecionada.getObservacao());
					// Items are reread from the database for the current sale id, so the sale's
					// list matches what vendeProduto recorded, including the one-unit rows split
					// per serial.
					Global.venda.setItens(VendaProdutoDAO.getVendaProdutoByVendaId(Global.venda.getVendaUnicoId()));
					Global.venda.setFreteTotalVenda(this.vendaSelecionada.getFreteTotalVenda());
					// The carrier is copied only when present, so a pre-sale without one leaves
					// any existing carrier in place.
					if (this.vendaSelecionada.getTransportador() != null) {
						Global.venda.setTransportador(this.vendaSelecionada.getTransportador());
					}
					// The dialog closes only on a full import; every error path keeps it open for
					// another choice.
					dispose();
				} else {
					Global.venda.getPrevendasId().remove((Object) this.vendaSelecionada.getVendaUnicoId());
					JOptionPane.showMessageDialog(this, "Não foi possível iniciar a venda", "Atenção",
					        JOptionPane.ERROR_MESSAGE);
				}
			} catch (Exception ex) {
				// Any exception in the import is logged with the selected row's unique id and
				// reported as a failed import.
				VeloLog.logErro(
						"Erro ao importar a prevenda - "
								+ dtm.getVenda(dgPesquisaVenda.getSelectedRow()).getVendaUnicoId(), ex);
				JOptionPane.showMessageDialog(this, "Não foi possível importar a pré venda", "Atenção",
				        JOptionPane.ERROR_MESSAGE);
			}
		} else {
			txtPesquisar.requestFocus();
		}
	}

	/**
	 * Adiciona elemento do tipo VendaProduto em uma venda. Caso o produto seja controlado via número de série, esse método grava
	 * um item com uma unidade do produto para cada serial selecionado.
	 *
	 * @param produto Elemento do tipo Produto que será vendido.
	 * @param item Elemento do tipo VendaProduto que será inserido na venda.
	 * @return True se o item foi gravado diretamente; false caso contrário.
	 */
	private boolean vendeProduto(Produto produto, VendaProduto item) {
		// Keeps the name as it came from the pre-sale, before any grade suffix is added below.
		String nomeProduto = item.getProduto();
		// For grade products the grade id is taken from the looked-up product and the name gets a
		// suffix; for example "Camisa" with column "M" and row "Azul" becomes "Camisa (M - Azul)".
		if (produto.isGrade() && produto.getProdutoGrade() != null) {
			item.setProdutoGradeId(produto.getProdutoGrade().getProdutoGradeId());
			item.setProduto(item.getProduto() + " (" + produto.getProdutoGrade().getColuna() + " - "
					+ produto.getProdutoGrade().getLinha() + ")");
		}

		// verifica se o produto é controlado via número de série
		if (this.isPrevendaLocal && item.getIsSerial() == 1 && item.getSerial() == null) {
			int produtoGradeId = produto.isGrade() ? item.getProdutoGradeId() : 0;

			int serialPopOpcao = Principal.pesquisarSerial("", produto, produtoGradeId, true, item.getQuantidade().intValue());

			if (serialPopOpcao == 0) {
				return false;
			}

			// An empty selection after a confirmed picker is treated as an error, and nothing is
			// recorded.
			if (Global.listaSerialSelecionados.size() < 1) {
				JOptionPane.showMessageDialog(PrincipalView.getPrincipal(),
						"Ocorreu um erro inesperado na seleção de seriais", "Atenção", JOptionPane.WARNING_MESSAGE);
				return false;
			}

			// Grava o item para cada serial selecionado, com quantidade = 1, isSerial = 1 e valorTotal = precoVenda
			for (int serialN = 0; Global.listaSerialSelecionados.size() > serialN; serialN++) {
				Global.serialEmUso.add(Global.listaSerialSelecionados.get(serialN));

				VendaProduto itemUnidade = item;
				// cada unidade parte do nome como veio da pré-venda, sem a grade que a anterior lhe juntou
				itemUnidade.setProduto(nomeProduto);
				itemUnidade.setQuantidade(BigDecimal.ONE);
				itemUnidade.setProdutoSerial(Global.listaSerialSelecionados.get(serialN));
				itemUnidade.setSerial(Global.listaSerialSelecionados.get(serialN).getSerial());
				itemUnidade.setIsSerial(1);
				itemUnidade.setValorTotal(itemUnidade.getPrecoVenda());

				vendeProduto(produto, itemUnidade);

			}
			// The selection is cleared for the next item; false tells the caller that the original
			// item was not recorded as one row.
			Global.listaSerialSelecionados.clear();
			return false;

		}

		// A vendor-stamped item takes the sale's current vendor and gets a small HTML note. A line
		// break comes first only when the total discount is zero or less (compareTo below 1); a
		// discount of 5.00 gives 1, so no break is added.
		if (item.getElevaUsuarioVendedorId() > 0) {
			item.setElevaUsuarioVendedorId(Global.venda.getVendedor().getPessoaId());
			item.setVendedor(Global.venda.getVendedor().getNomeRazaoSocial());

			item.setProdutoDesc(item.getProdutoDesc()
					+ ((item.getValorDescontoTotal().compareTo(BigDecimal.ZERO) < 1) ? "<br>" : "")
					+ "<span style=\"font-family:Arial;font-size:8px;\"><em>(Vend.: " + item.getVendedor() + ")</em></span>");
		}
		// Wrapping in html tags lets the span and br markup above render in label-based cells.
		item.setProdutoDesc("<html>" + item.getProdutoDesc() + "</html>");

		// The item is saved before its serial is registered, so a failure while registering the
		// serial is only logged and the item stays recorded.
		VendaProdutoDAO.gravarVendaProduto(item);

		if (item.getProdutoSerial() != null) {
			try {
				// Registra o serial vendido
				VendaDAO.lancaSerialVendido(item.getProdutoSerial().getProdutoSerialId());
			} catch (Exception ex) {
				VeloLog.logErro("Erro ao gravar o uso de seriais.", ex);
			}
		}

		return true;
	}

	/**
	 * Retorna a venda selecionada pelo usuário através da tabela de pesquisa.
	 * 
	 * @return Elemento do tipo Venda selecionado pelo usuário.
	 */
	public Venda getVendaSelecionada() {
		return vendaSelecionada;
	}

	/**
	 * Atribui uma venda selecionada pelo usuário através da tabela de pesquisa.
	 * 
	 * @param vendaSelecionada Venda selecionada pelo usuário.
	 */
	public void setVendaSelecionada(Venda vendaSelecionada) {
		this.vendaSelecionada = vendaSelecionada;
	}

	/**
	 * Components created in initComponents; ajustaTela and the handlers resize, read and refocus
	 * them.
	 */
	private javax.swing.JButton btnContinuar;
	private javax.swing.JButton btnSair;
	private javax.swing.JCheckBox chkCancelados;
	private javax.swing.JTable dgPesquisaVenda;
	private javax.swing.JLabel jLabel11;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JPanel pnAcoes;
	private javax.swing.JScrollPane pnPesquisa;
	private javax.swing.JFormattedTextField txtDataFinal;
	private javax.swing.JFormattedTextField txtDataInicial;
	private javax.swing.JTextField txtPesquisar;

	/**
	 * TableModel que gerencia a lista de pré-vendas da pesquisa.
	 */
	private class dgPesquisaVendaTableModel extends AbstractTableModel {

		/**
		 * May be replaced through setLinhas by a list from the search, stored by reference and
		 * possibly null; getRowCount and limpar guard against null.
		 */
		private List<Venda> linhas;
		/**
		 * This order fixes the column indices used by getValueAt, getColumnClass, the cell
		 * renderer's column test and ajustaTela.
		 */
		private String[] colunas = { "Cód", "Data", "Hora", "Cliente", "Total R$", "Vendedor", "Situação", "Observação" };

		/**
		 * Construtor
		 */
		public dgPesquisaVendaTableModel() {
			linhas = new ArrayList<Venda>();
		}

		/**
		 * Construtor
		 * 
		 * @param lista Lista de Vendas.
		 */
		public dgPesquisaVendaTableModel(List<Venda> lista) {
			// Copies the given list, unlike setLinhas, which keeps the caller's list.
			linhas = new ArrayList<Venda>(lista);
		}

		@Override
		public int getColumnCount() {
			return colunas.length;
		}

		@Override
		public int getRowCount() {
			return linhas == null ? 0 : linhas.size();
		}

		@Override
		public String getColumnName(int columnIndex) {
			return colunas[columnIndex];
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {

			// Column 0 reports Integer and column 4 BigDecimal, which the cell renderer aligns
			// right and formats; every other column, including unknown indices, reports String.
			switch (columnIndex) {
			case 0:
				return Integer.class;
			case 1:
				return String.class;
			case 2:
				return String.class;
			case 3:
				return String.class;
			case 4:
				return BigDecimal.class;
			case 5:
				return String.class;
			case 6:
				return String.class;
			case 7:
				return String.class;
			default:
				return String.class;
			}

		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Column 3 reads the name through getCliente, so each listed pre-sale is expected to
			// carry a client.
			Venda venda = linhas.get(rowIndex);
			switch (columnIndex) {
			case 0:
				return venda.getVendaId();
			case 1:
				return venda.getDataInicio();
			case 2:
				return venda.getHoraInicio();
			case 3:
				return venda.getCliente().getNomeRazaoSocial();
			case 4:
				return venda.getValorTotalVenda();
			case 5:
				return venda.getVendedor();
			case 6:
				return venda.getSituacao();
			case 7:
				return venda.getObservacao();
			default:
				return "";
			}
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			fireTableCellUpdated(rowIndex, columnIndex);
		}

		/**
		 * No cell can be edited, so JTable never opens an editor for these rows.
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		/**
		 * Retorna uma venda da lista a partir do seu índice.
		 * 
		 * @param indiceLinha Índice da venda na lista.
		 * @return Venda.
		 */
		public Venda getVenda(int indiceLinha) {
			return linhas.get(indiceLinha);
		}

		/**
		 * Adiciona uma venda à lista.
		 * 
		 * @param venda Venda a ser adicionada.
		 */
		public void addVenda(Venda venda) {
			// New entries go to position 0, so they appear at the top of the table.
			linhas.add(0, venda);
			int ultimoIndice = getRowCount() - 1;
			fireTableRowsInserted(ultimoIndice, ultimoIndice);
		}

		/**
		 * Remove uma venda da lista.
		 * 
		 * @param indiceLinha Índice na lista da venda a ser removida.
		 */
		public void removeVenda(int indiceLinha) {
			linhas.remove(indiceLinha);
			fireTableRowsDeleted(indiceLinha, indiceLinha);
		}

		/**
		 * Adiciona uma lista de vendas à lista.
		 * 
		 * @param vendas Lista de vendas a ser adicionada.
		 */
		public void addListaDeVendas(List<Venda> vendas) {
			// Appended rows take indices from the old size onward; with 3 rows and 2 added, rows 3
			// to 4 are reported as inserted.
			int tamanhoAntigo = getRowCount();
			linhas.addAll(vendas);
			fireTableRowsInserted(tamanhoAntigo, getRowCount() - 1);
		}

		/**
		 * Limpa a lista de vendas.
		 */
		public void limpar() {
			// Clears in place, so after setLinhas the caller's own list object is emptied too; the
			// refresh is fired even when the list is null.
			if (linhas != null) {
				linhas.clear();
			}

			fireTableDataChanged();
		}

		/**
		 * Se existe ou não vendas na lista.
		 * 
		 * @return True caso a lista esteja vazia e false caso possua pelo menos uma venda.
		 */
		public boolean isEmpty() {
			// Dereferences the list without a null check, which is why pesquisarVendas tests
			// getLinhas for null first.
			return linhas.isEmpty();
		}

		/**
		 * Retorna a lista de vendas.
		 * 
		 * @return Lista de vendas.
		 */
		public List<Venda> getLinhas() {
			return linhas;
		}

		/**
		 * Atribui uma nova lista de vendas.
		 * 
		 * @param linhas Nova lista de vendas.
		 */
		public void setLinhas(List<Venda> linhas) {
			// A full data-changed event makes the table reread the row count and every cell from
			// the new list.
			this.linhas = linhas;
			fireTableDataChanged();
		}

	}

	/**
	 * Renderizador de célula.
	 */
	private class PesquisaVendaCustomRenderer extends DefaultTableCellRenderer {

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {

			// The superclass sets the text and default colours first; replacing null with an empty
			// string afterwards only keeps the getClass tests below from failing.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			if (value == null) {
				value = "";
			}

			// Exact class comparison picks the alignment: BigDecimal is formatted with
			// Global.formataValor and right-aligned, Integer right, columns 1 and 2 centred, all
			// others left.
			if (value.getClass() == BigDecimal.class) {
				setText(Global.formataValor.format(value));
				setHorizontalAlignment(SwingConstants.RIGHT);
				setHorizontalTextPosition(SwingConstants.RIGHT);
			} else if (value.getClass() == Integer.class) {
				setHorizontalAlignment(SwingConstants.RIGHT);
			} else if (column == 1 || column == 2) {
				setHorizontalAlignment(SwingConstants.CENTER);
			} else {
				setHorizontalAlignment(SwingConstants.LEFT);
				setHorizontalTextPosition(SwingConstants.LEFT);
			}

			// Opaque lets the background show; selected rows use the table's selection colour, set
			// from Global.cor1, and all other rows are plain white.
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
	 * Renderizador do cabeçalho.
	 */
	private class PesquisaHeaderRenderer implements TableCellRenderer {

		/**
		 * Starts as left alignment; the constructor replaces it with the value given per column in
		 * ajustaTela.
		 */
		private int alignment = SwingConstants.LEFT;

		/**
		 * Construtor
		 * 
		 * @param alignment Alinhamento horizontal do cabeçalho.
		 */
		public PesquisaHeaderRenderer(int alignment) {
			this.alignment = alignment;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {

			// Delegates to the header's default renderer and casts its component to JLabel; that
			// component is shared by all headers, so the alignment is set again on every call.
			TableCellRenderer r = table.getTableHeader().getDefaultRenderer();
			JLabel l = (JLabel) r.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			l.setHorizontalAlignment(alignment);
			return l;
		}
	}
}
