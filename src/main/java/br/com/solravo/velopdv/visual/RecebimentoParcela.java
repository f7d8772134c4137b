/*
 * Runs a Swing dialog in which an operator picks a customer or scans parcel codes, moves open
 * installments from an upper to-receive table into a lower selected table, and settles them. Both
 * tables share one model class whose add method recalculates the totals labels. The payment code
 * later parses those label texts back into numbers, so the totals must be current before paying.
 * The quick path records one cash entry for the full total. The detailed path opens the
 * Recebimento dialog, spreads discount and surcharge over the entries and may issue an NFC-e. Both
 * save Global.contaRecebimento through ContaService and print a receipt.
 */
package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.api.service.ContaService;
import br.com.solravo.velopdv.api.service.PessoaService;
import br.com.solravo.velopdv.api.service.ValidacaoService;
import br.com.solravo.velopdv.dao.PessoaDAO;
import br.com.solravo.velopdv.dfe.NFCeEnviar;
import br.com.solravo.velopdv.estilo.FormataTxtPesquisa;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.ContaParcela;
import br.com.solravo.velopdv.model.ContaRecebimento;
import br.com.solravo.velopdv.model.FormaRecebimento;
import br.com.solravo.velopdv.model.Pessoa;
import br.com.solravo.velopdv.model.RetornoRecebimento;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.VendaRecebimento;
import br.com.solravo.velopdv.model.dfe.RetornoDFe;
import br.com.solravo.velopdv.print.Imprimir;
import br.com.solravo.velopdv.print.NFCeImprimir;
import br.com.solravo.velopdv.tef.ElevaTEFUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Modal dialog whose event handlers all funnel into the private functions further down; those
 * functions share the two table models, strPessoaUnicoId and the static Global.contaRecebimento.
 */
public class RecebimentoParcela extends javax.swing.JDialog {

    // <editor-fold defaultstate="collapsed" desc="declaracoes">
    private ParcelasReceberTableModel dtm;
    /**
     * Model of tbParcelasSelecionadas, the parcels queued for payment; both payment paths read
     * their parcels from this list and nothing else.
     */
    private ParcelasReceberTableModel dtmSelecionadas;
    /**
     * Customer id kept as text; it starts as "0", limparCampos and a cancelled search set it to an
     * empty string, and the receipt code parses it with Integer.parseInt only when it is not empty
     * and the saldo devedor option is 1.
     */
    public String strPessoaUnicoId = "0"; // variavel que tem o cliente escolhido para o recebimento
    private javax.swing.JButton btnAdicionarTodos;
    private javax.swing.JButton btnDetalhes;
    private javax.swing.JButton btnPagarDetalhado;
    private javax.swing.JButton btnPagarRapido;
    private javax.swing.JButton btnPesquisarClienteTroca;
    private javax.swing.JButton btnSairCliente;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JLabel lblTotalGeralReceber;
    private javax.swing.JLabel lblTotalGeralSelecionado;
    private javax.swing.JLabel lblTotalJurosReceber;
    private javax.swing.JLabel lblTotalJurosSelecionado;
    private javax.swing.JLabel lblTotalPagoReceber;
    private javax.swing.JLabel lblTotalPagoSelecionado;
    private javax.swing.JLabel lblTotalParcelasReceber;
    private javax.swing.JLabel lblTotalParcelasSelecionado;
    private javax.swing.JPanel pnAcoes;
    private javax.swing.JScrollPane pnParcelas;
    private javax.swing.JScrollPane pnParcelasSelecionadas;
    private javax.swing.JPanel pnTotalReceber;
    private javax.swing.JPanel pnTotalSelecionado;
    private javax.swing.JTable tbParcelas;
    private javax.swing.JTable tbParcelasSelecionadas;
    private javax.swing.JTextField txtClienteRecebimento;
    private javax.swing.JTextField txtCodCliente;
    private javax.swing.JTextField txtCodParcela;
    // </editor-fold>

    /**
     * Cria um novo modal RecebimentoParcela
     */
    public RecebimentoParcela(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // initComponents builds the widgets but leaves dtm and dtmSelecionadas unset, so the
        // caller must follow construction with abreRecebimento before showing the dialog.
        initComponents();
    }

    /**
     * Inicia o formulário de Recebimento de Contas
     */
    public void abreRecebimento() {
        // These casts hold because initComponents installs a ParcelasReceberTableModel on each
        // table; the two fields then alias those models for all later handlers.
        dtm = (ParcelasReceberTableModel) tbParcelas.getModel();
        dtmSelecionadas = (ParcelasReceberTableModel) tbParcelasSelecionadas.getModel();

        // ajustaTela needs the column model created from the installed table model. limparCampos
        // then empties both models and labels and puts the focus on the parcel code field.
        ajustaTela();
        limparCampos();
    }

    /**
     * Builds every widget with absolute coordinates on a null layout and wires each listener to a
     * named handler; the table renderers are keyed by the classes the table model reports per
     * column, so changing a column class changes which renderer draws it.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="initComponents">
    private void initComponents() {

        txtCodCliente = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        txtCodParcela = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        pnParcelas = new javax.swing.JScrollPane();
        tbParcelas = new javax.swing.JTable();
        pnParcelasSelecionadas = new javax.swing.JScrollPane();
        tbParcelasSelecionadas = new javax.swing.JTable();
        pnTotalReceber = new javax.swing.JPanel();
        lblTotalParcelasReceber = new javax.swing.JLabel();
        lblTotalJurosReceber = new javax.swing.JLabel();
        lblTotalPagoReceber = new javax.swing.JLabel();
        lblTotalGeralReceber = new javax.swing.JLabel();
        pnTotalSelecionado = new javax.swing.JPanel();
        lblTotalParcelasSelecionado = new javax.swing.JLabel();
        lblTotalJurosSelecionado = new javax.swing.JLabel();
        lblTotalPagoSelecionado = new javax.swing.JLabel();
        lblTotalGeralSelecionado = new javax.swing.JLabel();
        txtClienteRecebimento = new javax.swing.JTextField();
        jLabel15 = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        jLabel9 = new javax.swing.JLabel();
        btnPesquisarClienteTroca = new javax.swing.JButton();
        btnAdicionarTodos = new javax.swing.JButton();
        pnAcoes = new javax.swing.JPanel();
        btnSairCliente = new javax.swing.JButton();
        btnDetalhes = new javax.swing.JButton();
        btnPagarDetalhado = new javax.swing.JButton();
        btnPagarRapido = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Recebimento de Contas");
        setIconImage(Global.imageicon.getImage());
        setMinimumSize(new java.awt.Dimension(1020, 720));
        setResizable(false);
        // When the window first opens, formWindowOpened runs the plan check, which can close the
        // dialog again.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });
        // With a null layout nothing is placed automatically, so every component added below needs
        // its own setBounds call to appear.
        getContentPane().setLayout(null);

        txtCodCliente.setDocument(new FormataTxtPesquisa());
        txtCodCliente.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        txtCodCliente.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // Enter in the customer code field looks the customer up by id; the key listener below
        // handles the function-key shortcuts instead.
        txtCodCliente.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtCodClienteActionPerformed(evt);
            }
        });
        txtCodCliente.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtCodClienteKeyPressed(evt);
            }
        });
        getContentPane().add(txtCodCliente);
        txtCodCliente.setBounds(10, 90, 97, 30);

        jLabel2.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel2.setForeground(new java.awt.Color(112, 112, 112));
        jLabel2.setText("Cód");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(10, 70, 97, 15);

        jLabel3.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel3.setForeground(new java.awt.Color(112, 112, 112));
        jLabel3.setText("Cliente");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(110, 70, 90, 15);

        txtCodParcela.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        txtCodParcela.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtCodParcelaActionPerformed(evt);
            }
        });
        txtCodParcela.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtCodParcelaKeyPressed(evt);
            }
        });
        getContentPane().add(txtCodParcela);
        txtCodParcela.setBounds(10, 30, 327, 30);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(112, 112, 112));
        jLabel1.setText("Cód. da Parcela");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(10, 10, 94, 15);

        pnParcelas.setBackground(new java.awt.Color(255, 255, 255));
        pnParcelas.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        tbParcelas.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        // Each table gets its own model instance; abreRecebimento later casts these back into dtm
        // and dtmSelecionadas.
        tbParcelas.setModel(new ParcelasReceberTableModel());
        // A renderer is registered for every class getColumnClass can return, plus both Date
        // types, so every cell of this table passes through the custom coloring.
        tbParcelas.setDefaultRenderer(Integer.class, new ParcelasReceberCustomRenderer());
        tbParcelas.setDefaultRenderer(BigDecimal.class, new ParcelasReceberCustomRenderer());
        tbParcelas.setDefaultRenderer(String.class, new ParcelasReceberCustomRenderer());
        tbParcelas.setDefaultRenderer(Date.class, new ParcelasReceberCustomRenderer());
        tbParcelas.setDefaultRenderer(java.sql.Date.class, new ParcelasReceberCustomRenderer());
        // Single selection lets the handlers treat getSelectedRow as the one row being added,
        // removed or inspected.
        tbParcelas.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        tbParcelas.getTableHeader().setResizingAllowed(false);
        tbParcelas.getTableHeader().setReorderingAllowed(false);
        // A double click adds the row to the selection; press and exit only re-run validarRow to
        // refresh the details button.
        tbParcelas.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tbParcelasMouseClicked(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                tbParcelasMouseExited(evt);
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                tbParcelasMousePressed(evt);
            }
        });
        // Key presses either add the focused row on Enter or are forwarded to the shortcut
        // dispatcher; release and typed events only re-run validarRow.
        tbParcelas.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tbParcelasKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                tbParcelasKeyReleased(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                tbParcelasKeyTyped(evt);
            }
        });
        pnParcelas.setViewportView(tbParcelas);
        tbParcelas.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);

        getContentPane().add(pnParcelas);
        pnParcelas.setBounds(10, 140, 990, 180);

        pnParcelasSelecionadas.setBackground(new java.awt.Color(255, 255, 255));
        pnParcelasSelecionadas.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        tbParcelasSelecionadas.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        tbParcelasSelecionadas.setModel(new ParcelasReceberTableModel());
        tbParcelasSelecionadas.setDefaultRenderer(Date.class, new ParcelasSelecionadasCustomRenderer());
        tbParcelasSelecionadas.setDefaultRenderer(java.sql.Date.class, new ParcelasSelecionadasCustomRenderer());
        tbParcelasSelecionadas.setDefaultRenderer(Integer.class, new ParcelasSelecionadasCustomRenderer());
        tbParcelasSelecionadas.setDefaultRenderer(BigDecimal.class, new ParcelasSelecionadasCustomRenderer());
        tbParcelasSelecionadas.setDefaultRenderer(String.class, new ParcelasSelecionadasCustomRenderer());
        tbParcelasSelecionadas.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // The selected table has no header of its own; ajustaTela gives it the same column widths
        // as tbParcelas, so its columns sit in the same positions as the upper table's columns.
        tbParcelasSelecionadas.setTableHeader(null);
        tbParcelasSelecionadas.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tbParcelasSelecionadasMouseClicked(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                tbParcelasSelecionadasMouseExited(evt);
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                tbParcelasSelecionadasMousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                tbParcelasSelecionadasMouseReleased(evt);
            }
        });
        tbParcelasSelecionadas.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tbParcelasSelecionadasKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                tbParcelasSelecionadasKeyReleased(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                tbParcelasSelecionadasKeyTyped(evt);
            }
        });
        pnParcelasSelecionadas.setViewportView(tbParcelasSelecionadas);
        tbParcelasSelecionadas.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);

        getContentPane().add(pnParcelasSelecionadas);
        pnParcelasSelecionadas.setBounds(10, 400, 990, 110);

        pnTotalReceber.setLayout(null);

        // The four totals labels in each panel sit under columns 4 to 7 and use the same colors
        // the renderers give those columns: green value, red interest, orange paid, blue total.
        lblTotalParcelasReceber.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblTotalParcelasReceber.setForeground(new java.awt.Color(0, 102, 0));
        lblTotalParcelasReceber.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        pnTotalReceber.add(lblTotalParcelasReceber);
        lblTotalParcelasReceber.setBounds(580, 5, 90, 15);

        lblTotalJurosReceber.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblTotalJurosReceber.setForeground(new java.awt.Color(255, 0, 0));
        lblTotalJurosReceber.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        pnTotalReceber.add(lblTotalJurosReceber);
        lblTotalJurosReceber.setBounds(680, 5, 90, 15);

        lblTotalPagoReceber.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblTotalPagoReceber.setForeground(new java.awt.Color(255, 102, 0));
        lblTotalPagoReceber.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        pnTotalReceber.add(lblTotalPagoReceber);
        lblTotalPagoReceber.setBounds(782, 5, 90, 15);

        lblTotalGeralReceber.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblTotalGeralReceber.setForeground(new java.awt.Color(0, 51, 204));
        lblTotalGeralReceber.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        pnTotalReceber.add(lblTotalGeralReceber);
        lblTotalGeralReceber.setBounds(890, 5, 90, 15);

        getContentPane().add(pnTotalReceber);
        pnTotalReceber.setBounds(10, 330, 990, 50);

        pnTotalSelecionado.setLayout(null);

        lblTotalParcelasSelecionado.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblTotalParcelasSelecionado.setForeground(new java.awt.Color(0, 102, 0));
        lblTotalParcelasSelecionado.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        pnTotalSelecionado.add(lblTotalParcelasSelecionado);
        lblTotalParcelasSelecionado.setBounds(580, 5, 90, 15);

        lblTotalJurosSelecionado.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblTotalJurosSelecionado.setForeground(new java.awt.Color(255, 0, 0));
        lblTotalJurosSelecionado.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        pnTotalSelecionado.add(lblTotalJurosSelecionado);
        lblTotalJurosSelecionado.setBounds(680, 5, 90, 15);

        lblTotalPagoSelecionado.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblTotalPagoSelecionado.setForeground(new java.awt.Color(255, 102, 0));
        lblTotalPagoSelecionado.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        pnTotalSelecionado.add(lblTotalPagoSelecionado);
        lblTotalPagoSelecionado.setBounds(782, 5, 90, 15);

        lblTotalGeralSelecionado.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblTotalGeralSelecionado.setForeground(new java.awt.Color(0, 51, 204));
        lblTotalGeralSelecionado.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        pnTotalSelecionado.add(lblTotalGeralSelecionado);
        lblTotalGeralSelecionado.setBounds(890, 5, 90, 15);

        getContentPane().add(pnTotalSelecionado);
        pnTotalSelecionado.setBounds(10, 520, 990, 75);

        // Read-only field that only the customer lookup and the search dialog fill with the
        // customer name.
        txtClienteRecebimento.setEditable(false);
        txtClienteRecebimento.setDocument(new FormataTxtPesquisa());
        txtClienteRecebimento.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        txtClienteRecebimento.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        getContentPane().add(txtClienteRecebimento);
        txtClienteRecebimento.setBounds(113, 90, 580, 30);

        jLabel15.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel15.setForeground(new java.awt.Color(112, 112, 112));
        jLabel15.setText("Parcelas selecionadas");
        getContentPane().add(jLabel15);
        jLabel15.setBounds(10, 380, 290, 20);
        getContentPane().add(jSeparator1);
        jSeparator1.setBounds(10, 160, 740, 10);

        jLabel9.setFont(new java.awt.Font("Tahoma", 3, 8)); // NOI18N
        jLabel9.setForeground(new java.awt.Color(112, 112, 112));
        jLabel9.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel9.setText("[ENTER] ou duplo clique para selecionar as parcelas");
        getContentPane().add(jLabel9);
        jLabel9.setBounds(740, 130, 260, 10);

        btnPesquisarClienteTroca.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnPesquisarClienteTroca.setForeground(new java.awt.Color(112, 112, 112));
        btnPesquisarClienteTroca.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imgs/icon-busca_24.png"))); // NOI18N
        btnPesquisarClienteTroca.setText("F2");
        btnPesquisarClienteTroca.setBorder(null);
        btnPesquisarClienteTroca.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnPesquisarClienteTrocaActionPerformed(evt);
            }
        });
        getContentPane().add(btnPesquisarClienteTroca);
        btnPesquisarClienteTroca.setBounds(700, 85, 80, 40);

        btnAdicionarTodos.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        btnAdicionarTodos.setForeground(new java.awt.Color(112, 112, 112));
        btnAdicionarTodos.setText("Adicionar todos");
        btnAdicionarTodos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAdicionarTodosActionPerformed(evt);
            }
        });
        getContentPane().add(btnAdicionarTodos);
        btnAdicionarTodos.setBounds(810, 100, 190, 20);

        // pnAcoes keeps JPanel's default FlowLayout, so the four action buttons are laid out by
        // their 170 by 50 preferred sizes instead of explicit bounds.
        pnAcoes.setMinimumSize(new java.awt.Dimension(456, 60));

        btnSairCliente.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnSairCliente.setText("Sair (ESC)");
        btnSairCliente.setPreferredSize(new java.awt.Dimension(170, 50));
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
        pnAcoes.add(btnSairCliente);

        btnDetalhes.setBackground(Global.cor1);
        btnDetalhes.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnDetalhes.setForeground(new java.awt.Color(255, 255, 255));
        btnDetalhes.setText("Vis. venda (F4)");
        btnDetalhes.setPreferredSize(new java.awt.Dimension(170, 50));
        btnDetalhes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDetalhesActionPerformed(evt);
            }
        });
        pnAcoes.add(btnDetalhes);

        btnPagarDetalhado.setBackground(Global.cor1);
        btnPagarDetalhado.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnPagarDetalhado.setForeground(new java.awt.Color(255, 255, 255));
        btnPagarDetalhado.setText("Pag. Detal. (F5)");
        btnPagarDetalhado.setPreferredSize(new java.awt.Dimension(170, 50));
        btnPagarDetalhado.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnPagarDetalhadoActionPerformed(evt);
            }
        });
        btnPagarDetalhado.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                btnPagarDetalhadoKeyPressed(evt);
            }
        });
        pnAcoes.add(btnPagarDetalhado);

        btnPagarRapido.setBackground(Global.cor1);
        btnPagarRapido.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnPagarRapido.setForeground(new java.awt.Color(255, 255, 255));
        btnPagarRapido.setText("Pag. Rápido (F8)");
        btnPagarRapido.setPreferredSize(new java.awt.Dimension(170, 50));
        btnPagarRapido.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnPagarRapidoActionPerformed(evt);
            }
        });
        btnPagarRapido.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                btnPagarRapidoKeyPressed(evt);
            }
        });
        pnAcoes.add(btnPagarRapido);

        getContentPane().add(pnAcoes);
        pnAcoes.setBounds(0, 600, 1020, 60);

        // pack is followed later by ajustaTela, whose setBounds gives the dialog its final size
        // and position.
        pack();
    }

    /**
     * Closing disposes the dialog without touching Global.contaRecebimento or the queued parcels.
     */
    private void btnSairClienteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSairClienteActionPerformed
        this.dispose();
    }//GEN-LAST:event_btnSairClienteActionPerformed

    private void btnPagarDetalhadoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnPagarDetalhadoActionPerformed
        finalizarRecebimento();
    }//GEN-LAST:event_btnPagarDetalhadoActionPerformed

    /**
     * Central shortcut dispatcher: ESC closes, F2 opens the customer search, F4 shows sale
     * details, F5 starts detailed payment and F8 quick payment; other keys are ignored. Fields,
     * buttons and both tables forward their key presses here so the shortcuts work wherever the
     * focus is.
     */
    private void txtCodClienteKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtCodClienteKeyPressed

        switch (evt.getKeyCode()) {
            case KeyEvent.VK_ESCAPE:
                this.dispose();
                break;

            case KeyEvent.VK_F2:
                abrirPesquisaPessoa();
                break;

            case KeyEvent.VK_F4:
                detalhesVenda();
                break;

            case KeyEvent.VK_F5:
                finalizarRecebimento();
                break;

            case KeyEvent.VK_F8:
                // Unlike the quick-pay button, F8 does nothing and shows no message when no parcel
                // is queued.
                if (dtmSelecionadas.getRowCount() > 0) {
                    fechamentoRapidoRecebimentoParcela();
                }
                break;
        }
    }//GEN-LAST:event_txtCodClienteKeyPressed

    private void btnPagarDetalhadoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_btnPagarDetalhadoKeyPressed
        txtCodClienteKeyPressed(evt);
    }//GEN-LAST:event_btnPagarDetalhadoKeyPressed

    private void btnSairClienteKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_btnSairClienteKeyPressed
        txtCodClienteKeyPressed(evt);
    }//GEN-LAST:event_btnSairClienteKeyPressed

    private void txtCodClienteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtCodClienteActionPerformed
        // The name is cleared first so a failed or empty lookup never leaves the previous
        // customer's name beside a new code.
        txtClienteRecebimento.setText("");

        if (!txtCodCliente.getText().isEmpty()) {
            // The id is stored before the lookup, so it holds the typed text even when the lookup
            // throws.
            strPessoaUnicoId = txtCodCliente.getText();
            try {
                Pessoa pessoaSelecionada = PessoaDAO.pesquisaClienteById(strPessoaUnicoId);
                if (pessoaSelecionada != null) {
                    txtClienteRecebimento.setText(pessoaSelecionada.getNomeRazaoSocial());
                    listarParcelas();
                } else {
                    // An unknown code calls limparCampos, which also empties the queued parcels
                    // and resets the id just stored.
                    limparCampos();
                }
            } catch (Exception ex) {
                // On an exception the trace is only printed; both tables and the totals keep their
                // previous content.
                ex.printStackTrace();
            }
        } else {
            // Pressing Enter on an empty code opens the search dialog instead of doing a lookup.
            abrirPesquisaPessoa();
        }
    }//GEN-LAST:event_txtCodClienteActionPerformed

    private void tbParcelasMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tbParcelasMouseClicked
        // Only a double click with a row actually selected moves the parcel; single clicks just
        // change the selection.
        if (evt.getClickCount() > 1 && tbParcelas.getSelectedRow() > -1) {
            adicionaParcelaSelecionada();
        }
    }//GEN-LAST:event_tbParcelasMouseClicked

    private void tbParcelasKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_tbParcelasKeyPressed
        // validarRow runs before the key is handled, while the selection is still the one the key
        // acts on.
        validarRow();

        if (evt.getKeyCode() == KeyEvent.VK_ENTER && tbParcelas.getSelectedRow() > -1) {
            adicionaParcelaSelecionada();
        } else {
            // Every key other than Enter, including arrows, also passes through the dispatcher,
            // which ignores keys it has no case for.
            txtCodClienteKeyPressed(evt);
        }
    }//GEN-LAST:event_tbParcelasKeyPressed

    private void tbParcelasSelecionadasMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tbParcelasSelecionadasMouseClicked
        if (evt.getClickCount() > 1 && tbParcelasSelecionadas.getSelectedRow() > -1) {
            // Double click removes the clicked parcel from the queue, the mirror of adding from
            // the upper table.
            removerParcelaSelecionada();
        }
    }//GEN-LAST:event_tbParcelasSelecionadasMouseClicked

    private void tbParcelasSelecionadasKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_tbParcelasSelecionadasKeyPressed
        validarRow();

        // Both Delete and Enter remove the selected parcel from the queue; any other key goes to
        // the shortcut dispatcher.
        if ((evt.getKeyCode() == KeyEvent.VK_DELETE || evt.getKeyCode() == KeyEvent.VK_ENTER) && tbParcelasSelecionadas.getSelectedRow() > -1) {
            removerParcelaSelecionada();
        } else {
            txtCodClienteKeyPressed(evt);
        }
    }//GEN-LAST:event_tbParcelasSelecionadasKeyPressed

    private void txtCodParcelaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtCodParcelaActionPerformed

        // An empty code is ignored so pressing Enter on a blank field does not query the service.
        if (!txtCodParcela.getText().isEmpty()) {
            pesquisarParcelaCodigo();
        }
    }//GEN-LAST:event_txtCodParcelaActionPerformed

    private void txtCodParcelaKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtCodParcelaKeyPressed
        txtCodClienteKeyPressed(evt);
    }//GEN-LAST:event_txtCodParcelaKeyPressed

    private void btnPagarRapidoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnPagarRapidoActionPerformed
        // Quick pay requires at least one queued parcel; otherwise the operator gets a prompt and
        // nothing is recorded.
        if (dtmSelecionadas.getRowCount() > 0) {
            fechamentoRapidoRecebimentoParcela();
        } else {
            JOptionPane.showMessageDialog(this, "Seleciona a(s) parcelas a serem quitadas", "", JOptionPane.INFORMATION_MESSAGE);
        }
    }//GEN-LAST:event_btnPagarRapidoActionPerformed

    private void btnPagarRapidoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_btnPagarRapidoKeyPressed
        txtCodClienteKeyPressed(evt);
    }//GEN-LAST:event_btnPagarRapidoKeyPressed

    private void btnPesquisarClienteTrocaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnPesquisarClienteTrocaActionPerformed

        // Both the F2 button and the F2 key lead to the same search routine.
        abrirPesquisaPessoa();
    }//GEN-LAST:event_btnPesquisarClienteTrocaActionPerformed

    private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
        try {
            // A result of zero or less lets the dialog stay open silently; any positive result
            // shows the warning, and only a result of 2 also closes the dialog.
            int verificaPacote = ValidacaoService.getPlanoPacotes(3);
            if (verificaPacote > 0) {
                JOptionPane.showMessageDialog(this, "Este módulo não é compatível com o seu pacote atual.\n"
                        + "Entre em contato com seu representante para continuar a utilização", "ATENÇÃO", JOptionPane.WARNING_MESSAGE, Global.iconWARN);
                if (verificaPacote == 2) {
                    this.dispose();
                }
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Não foi possivel estabelecer conexão com o servidor.\n"
                    + "Verifique sua conexão com a internet", "ATENÇÃO", JOptionPane.WARNING_MESSAGE, Global.iconWARN);
            this.dispose();
        }
    }//GEN-LAST:event_formWindowOpened

    private void btnAdicionarTodosActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAdicionarTodosActionPerformed
        // Moves every visible parcel into the queue in one step.
        adicionarTodos();
    }//GEN-LAST:event_btnAdicionarTodosActionPerformed

    private void btnDetalhesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnDetalhesActionPerformed
        // Shows details only for a selection in the upper table; detalhesVenda ignores the queued
        // table.
        detalhesVenda();
    }//GEN-LAST:event_btnDetalhesActionPerformed

    private void tbParcelasKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_tbParcelasKeyReleased
        // Swing delivers keyPressed to listeners before the table's own key bindings move the
        // selection, so re-checking on release picks up the row an arrow key just moved to.
        validarRow();
    }//GEN-LAST:event_tbParcelasKeyReleased

    private void tbParcelasKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_tbParcelasKeyTyped
        validarRow();
    }//GEN-LAST:event_tbParcelasKeyTyped

    private void tbParcelasSelecionadasKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_tbParcelasSelecionadasKeyReleased
        validarRow();
    }//GEN-LAST:event_tbParcelasSelecionadasKeyReleased

    private void tbParcelasSelecionadasKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_tbParcelasSelecionadasKeyTyped
        validarRow();
    }//GEN-LAST:event_tbParcelasSelecionadasKeyTyped

    private void tbParcelasSelecionadasMouseExited(MouseEvent evt) {//GEN-FIRST:event_tbParcelasSelecionadasMouseExited
        // Mouse presses, releases and exits all re-run validarRow so the details button follows
        // the selection made with the mouse.
        validarRow();
    }//GEN-LAST:event_tbParcelasSelecionadasMouseExited

    private void tbParcelasSelecionadasMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tbParcelasSelecionadasMousePressed
        validarRow();
    }//GEN-LAST:event_tbParcelasSelecionadasMousePressed

    private void tbParcelasMouseExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tbParcelasMouseExited
        validarRow();
    }//GEN-LAST:event_tbParcelasMouseExited

    private void tbParcelasMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tbParcelasMousePressed
        validarRow();
    }//GEN-LAST:event_tbParcelasMousePressed

    private void tbParcelasSelecionadasMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tbParcelasSelecionadasMouseReleased
        validarRow();
    }//GEN-LAST:event_tbParcelasSelecionadasMouseReleased
    // </editor-fold>  

    // <editor-fold defaultstate="collapsed" desc="funcoes">
    private void validarRow() {
        // The button is hidden first and re-shown only when the selected parcel has tipoRegistro
        // 1, the only type detalhesVenda opens as a sale.
        btnDetalhes.setVisible(false);
        if (tbParcelas.getSelectedRow() >= 0) {
            if (dtm.getContaReceberParcela(tbParcelas.getSelectedRow()).getTipoRegistro() == 1) {
                btnDetalhes.setVisible(true);
            }
        } else if (tbParcelasSelecionadas.getSelectedRow() >= 0) {
            if (dtmSelecionadas.getContaReceberParcela(tbParcelasSelecionadas.getSelectedRow()).getTipoRegistro() == 1) {
                btnDetalhes.setVisible(true);
            }
        }
    }

    //ajusta tamanho e titulo da tela
    private void ajustaTela() {
        setTitle("Recebimento de contas");
        // Centers a 1000 by 700 window on the screen; on a 1920 by 1080 screen the origin is (1920
        // - 1000) / 2 = 460 and (1080 - 700) / 2 = 190.
        setBounds((Global.SCREEN_SIZE.width - 1000) / 2, (Global.SCREEN_SIZE.height - 700) / 2, 1000, 700);

        // Recomputes the centered position from the size the window really got, in case it differs
        // from the requested 1000 by 700.
        setLocation((Global.SCREEN_SIZE.width - this.getWidth()) / 2, (Global.SCREEN_SIZE.height - this.getHeight()) / 2);

        tbParcelas.getTableHeader().setFont(new java.awt.Font("Tahoma", Font.BOLD, 12));
        tbParcelas.getTableHeader().setForeground(new java.awt.Color(112, 112, 112));

        // Header alignments mirror the cell renderers: the description is left, the two date
        // columns are centered and the numeric columns 3 to 7 are right-aligned.
        tbParcelas.getColumnModel().getColumn(0).setHeaderRenderer(new ParcelaHeaderRenderer(SwingConstants.LEFT));
        tbParcelas.getColumnModel().getColumn(1).setHeaderRenderer(new ParcelaHeaderRenderer(SwingConstants.CENTER));
        tbParcelas.getColumnModel().getColumn(2).setHeaderRenderer(new ParcelaHeaderRenderer(SwingConstants.CENTER));

        tbParcelas.getColumnModel().getColumn(3).setHeaderRenderer(new ParcelaHeaderRenderer(SwingConstants.RIGHT));
        tbParcelas.getColumnModel().getColumn(4).setHeaderRenderer(new ParcelaHeaderRenderer(SwingConstants.RIGHT));
        tbParcelas.getColumnModel().getColumn(5).setHeaderRenderer(new ParcelaHeaderRenderer(SwingConstants.RIGHT));
        tbParcelas.getColumnModel().getColumn(6).setHeaderRenderer(new ParcelaHeaderRenderer(SwingConstants.RIGHT));
        tbParcelas.getColumnModel().getColumn(7).setHeaderRenderer(new ParcelaHeaderRenderer(SwingConstants.RIGHT));

        // JTable's default auto-resize fits the columns into the viewport, so these preferred
        // widths act as relative shares, with the description taking the largest one.
        tbParcelas.getColumnModel().getColumn(0).setPreferredWidth(175);
        tbParcelas.getColumnModel().getColumn(0).setResizable(false);

        tbParcelas.getColumnModel().getColumn(1).setPreferredWidth(30);
        tbParcelas.getColumnModel().getColumn(1).setResizable(false);

        tbParcelas.getColumnModel().getColumn(2).setPreferredWidth(30);
        tbParcelas.getColumnModel().getColumn(2).setResizable(false);

        tbParcelas.getColumnModel().getColumn(3).setPreferredWidth(25);
        tbParcelas.getColumnModel().getColumn(3).setResizable(false);

        tbParcelas.getColumnModel().getColumn(4).setPreferredWidth(18);
        tbParcelas.getColumnModel().getColumn(4).setResizable(false);

        tbParcelas.getColumnModel().getColumn(5).setPreferredWidth(18);
        tbParcelas.getColumnModel().getColumn(5).setResizable(false);

        tbParcelas.getColumnModel().getColumn(6).setPreferredWidth(18);
        tbParcelas.getColumnModel().getColumn(6).setResizable(false);

        tbParcelas.getColumnModel().getColumn(7).setPreferredWidth(25);
        tbParcelas.getColumnModel().getColumn(7).setResizable(false);

        // The queued table gets the same widths so its columns match the upper table's column
        // positions.
        tbParcelasSelecionadas.getColumnModel().getColumn(0).setPreferredWidth(175);
        tbParcelasSelecionadas.getColumnModel().getColumn(0).setResizable(false);

        tbParcelasSelecionadas.getColumnModel().getColumn(1).setPreferredWidth(30);
        tbParcelasSelecionadas.getColumnModel().getColumn(1).setResizable(false);

        tbParcelasSelecionadas.getColumnModel().getColumn(2).setPreferredWidth(30);
        tbParcelasSelecionadas.getColumnModel().getColumn(2).setResizable(false);

        tbParcelasSelecionadas.getColumnModel().getColumn(3).setPreferredWidth(25);
        tbParcelasSelecionadas.getColumnModel().getColumn(3).setResizable(false);

        tbParcelasSelecionadas.getColumnModel().getColumn(4).setPreferredWidth(18);
        tbParcelasSelecionadas.getColumnModel().getColumn(4).setResizable(false);

        tbParcelasSelecionadas.getColumnModel().getColumn(5).setPreferredWidth(18);
        tbParcelasSelecionadas.getColumnModel().getColumn(5).setResizable(false);

        tbParcelasSelecionadas.getColumnModel().getColumn(6).setPreferredWidth(18);
        tbParcelasSelecionadas.getColumnModel().getColumn(6).setResizable(false);

        tbParcelasSelecionadas.getColumnModel().getColumn(7).setPreferredWidth(25);
        tbParcelasSelecionadas.getColumnModel().getColumn(7).setResizable(false);
    }

    // abre a pesquisa de pessoa para escolher o cliente
    private void abrirPesquisaPessoa() {
        // The search dialog is modal, so setVisible blocks until it closes and the selected person
        // can be read right after.
        PesquisaCliente pesquisaCliente = new PesquisaCliente(PrincipalView.getPrincipal(), true);
        pesquisaCliente.abrePesquisa("");
        pesquisaCliente.setVisible(true);

        // A chosen person fills the id, code and name and reloads the parcels; a cancelled search
        // clears those three but leaves both tables as they were.
        if (pesquisaCliente.getPessoaSelecionada() != null) {
            strPessoaUnicoId = Integer.toString(pesquisaCliente.getPessoaSelecionada().getPessoaId());
            txtClienteRecebimento.setText(pesquisaCliente.getPessoaSelecionada().getNomeRazaoSocial());
            txtCodCliente.setText(Integer.toString(pesquisaCliente.getPessoaSelecionada().getPessoaId()));
            listarParcelas();
        } else {
            strPessoaUnicoId = "";
            txtClienteRecebimento.setText("");
            txtCodCliente.setText("");
        }
    }

    /**
     * Atualiza a lista de parcelas somente se não estiverem na lista de
     * parcelas selecionadas
     */
    private void listarParcelas() {
        // The upper table is rebuilt from scratch on every call, so it always reflects the
        // service's current list minus what is queued.
        dtm.limpar();
        try {
            List<ContaParcela> lstCp = ContaService.listarParcelasCliente(strPessoaUnicoId);
            for (ContaParcela tmpCp : lstCp) {
                // The contains check relies on ContaParcela equality, so whether a freshly loaded
                // parcel matches one already queued depends on how that class compares objects.
                if (!dtmSelecionadas.getLinhas().contains(tmpCp)) {
                    // Each add also refreshes the totals through the model, and the call after the
                    // loop refreshes them once more after the last row.
                    dtm.addContaReceberParcela(tmpCp);
                }
            }
            atualizaValores();
        } catch (Exception ex) {
            // On failure limparCampos drops the customer and the queue as well as the list before
            // the message appears.
            limparCampos();
            JOptionPane.showMessageDialog(this, "Não foi possível consultar as parcelas do cliente,"
                    + " verifique sua conexão com a internet e tente novamente", "ATENÇÃO", JOptionPane.WARNING_MESSAGE);
        }
    }

    private void pesquisarParcelaCodigo() {
        String codBarras = txtCodParcela.getText();
        // Only the first 21 characters are sent; a 25-character scanned code is searched as its
        // first 21 characters, and shorter codes go unchanged.
        if (codBarras.length() > 21) {
            codBarras = codBarras.substring(0, 21);
        }
        // Any exception from the service leaves this handler uncaught, and the code field then
        // keeps its text.
        List<ContaParcela> lstCp = ContaService.listarContasCodigo(codBarras);
        for (ContaParcela tmpCp : lstCp) {
            if (!dtmSelecionadas.getLinhas().contains(tmpCp)) {
                // Scanned parcels go straight into the queue, skipping ones already there, and the
                // upper table is not reloaded.
                dtmSelecionadas.addContaReceberParcela(tmpCp);
            }
        }
        txtCodParcela.setText("");
        // Focus is pulled back because each add runs atualizaValores, which may move the focus to
        // one of the tables.
        txtCodParcela.requestFocus();
    }

    private void fechamentoRapidoRecebimentoParcela() {
        // Replaces any previous shared receipt object, so each payment starts from an empty parcel
        // list and a zero running total.
        Global.contaRecebimento = new ContaRecebimento();
        for (ContaParcela cp : dtmSelecionadas.getLinhas()) {
            Global.contaRecebimento.getParcelas().add(cp);
            // The total sums each parcel's totalParcela, and each parcel's valorPago is set to
            // that same amount, so every queued parcel is paid in full.
            Global.contaRecebimento.setValorTotal(Global.contaRecebimento.getValorTotal().add(cp.getTotalParcela()));
            cp.setValorPago(cp.getTotalParcela());
        }

        // With no parcels the method returns before anything is saved or printed.
        if (!Global.contaRecebimento.getParcelas().isEmpty()) {
            VendaRecebimento vr = new VendaRecebimento();

            // A single cash entry covers the whole total, with no card fee; interest and discount
            // are filled in below.
            vr.setFormaRecebimento(new FormaRecebimento(1, "Dinheiro"));
            vr.setValorRecebido(Global.contaRecebimento.getValorTotal());
            vr.setValorTaxaCartao(BigDecimal.ZERO);
            vr.setValorRecebimento(Global.contaRecebimento.getValorTotal());
            vr.setValorJuros(BigDecimal.ZERO);
            vr.setValorDesconto(BigDecimal.ZERO);

            Global.contaRecebimento.setRecebimentos(new ArrayList<>());
            Global.contaRecebimento.getRecebimentos().add(vr);
            Global.contaRecebimento.setFinalizado(true);
        } else {
            return;
        }

        if (Global.contaRecebimento.isFinalizado()) {

            // Interest comes from the selected-interest label text, turning "R$ 5,00" into 5.00,
            // so atualizaValores must have filled it; the empty text left by limparCampos makes
            // new BigDecimal throw.
            BigDecimal jurosProporcional = new BigDecimal(lblTotalJurosSelecionado.getText().
                    replace("R$ ", "").replaceAll(",", "."));
            // The interest share is interest over total with five decimals: 5.00 over 105.00 gives
            // 0.04762, so the one cash entry of 105.00 gets 105.00 × 0.04762 = 5.0001 as interest.
            jurosProporcional = jurosProporcional.divide(Global.contaRecebimento.getValorTotal(), 5, RoundingMode.HALF_UP);
            // The quick path grants no discount, so every entry's discount comes out as zero.
            BigDecimal descontosProporcional = BigDecimal.ZERO;

            for (VendaRecebimento vr : Global.contaRecebimento.getRecebimentos()) {
                vr.setValorJuros(vr.getValorRecebimento().multiply(jurosProporcional));

                vr.setValorDesconto(vr.getValorRecebimento().
                        multiply(descontosProporcional));
            }

            // The returned text lists the saved package ids, each followed by a comma; an empty
            // result skips the receipt.
            String pacoteRecebimento = ContaService.gravarRecebimento(Global.contaRecebimento);

            JOptionPane.showMessageDialog(this, "Parcela quitada com sucesso", "", JOptionPane.INFORMATION_MESSAGE);
            //GERA O COMPROVANTE AUTOMATICAMENTE
            if (!pacoteRecebimento.equalsIgnoreCase("")) {
                // Dropping the last character before splitting turns "A,B," into the array A and
                // B.
                String[] arrPacote = pacoteRecebimento.substring(0, pacoteRecebimento.length() - 1).split(",");
                // The loop appends each id followed by a quote, comma and quote, and cutting two
                // characters then adding a parenthesis turns "A','B','" into the clause ending IN
                // ('A','B').
                String arrConta = "WHERE contaPacotePagamentoUnicoId IN ('";
                Integer mostrarSaldoDevedor = Global.isMostrarSaldoDevedor;

                BigDecimal saldoDevedor = BigDecimal.ZERO;

                // The customer's remaining balance is fetched only when the option is 1 and a
                // customer id is known; otherwise the receipt receives zero.
                if (Global.isMostrarSaldoDevedor == 1 && !strPessoaUnicoId.isEmpty()) {
                    saldoDevedor = PessoaService.verificaSaldoDevedor(Integer.parseInt(strPessoaUnicoId));
                }
                for (String cp : arrPacote) {
                    arrConta += (cp + "','");
                }
                arrConta = arrConta.substring(0, arrConta.length() - 2);
                arrConta += ")";
                // The report name and these three parameters are what the remote print of the
                // payment receipt receives.
                HashMap parametros = new HashMap();
                parametros.put("param0", arrConta);
                parametros.put("isMostrarSaldoDevedor", mostrarSaldoDevedor);
                parametros.put("saldoDevedor", saldoDevedor);

                VeloLog.logInfo(arrConta);
                Imprimir.imprimirRemoto("ComprovanteRecebimento_PDV", parametros);
            }
            // The quick path clears everything and keeps the dialog open for the next customer,
            // unlike the detailed path, which closes it.
            limparCampos();
        }
    }

    private void adicionaParcelaSelecionada() {
        // The selected upper row is queued only if absent, and the upper table is then reloaded
        // from the service, which drops the parcel from it.
        if (!dtmSelecionadas.getLinhas().contains(dtm.getContaReceberParcela(tbParcelas.getSelectedRow()))) {
            dtmSelecionadas.addContaReceberParcela(dtm.getContaReceberParcela(tbParcelas.getSelectedRow()));
            listarParcelas();
        }
        // Totals are refreshed even when the parcel was already queued and nothing changed.
        atualizaValores();
    }

    private void removerParcelaSelecionada() {
        // Removal is by row index of the queued table; the model's remove does not refresh the
        // totals, so the call below is needed.
        dtmSelecionadas.removeContaReceberParcela(tbParcelasSelecionadas.getSelectedRow());
        // The upper table is reloaded only when a customer code is filled in, so the removed
        // parcel shows up there again only if the service lists it for that customer.
        if (!txtCodCliente.getText().isEmpty()) {
            listarParcelas();
        }
        atualizaValores();
    }

    private void adicionarTodos() {
        // Every visible parcel is queued, and the reload that follows leaves the upper table empty
        // of the ones that now match queued parcels.
        for (ContaParcela item : dtm.getLinhas()) {
            if (!dtmSelecionadas.getLinhas().contains(item)) {
                dtmSelecionadas.addContaReceberParcela(item);
            }
        }
        listarParcelas();
    }

    private void detalhesVenda() {
        if (tbParcelas.getSelectedRow() >= 0) {
            ContaParcela cp = dtm.getContaReceberParcela(tbParcelas.getSelectedRow());
            // Only parcels with tipoRegistro 1 open the sale, loaded by registroUnicoId; other
            // types get a message, and no selection does nothing.
            if (cp.getTipoRegistro() == 1) {
                Venda venda = new Venda(cp.getRegistroUnicoId());
                DetalhesVenda detalhes = new DetalhesVenda(this, true);
                detalhes.abreDetalhamento(venda, true);
                detalhes.setVisible(true);
            } else {
                JOptionPane.showMessageDialog(this, "Conta não é de origem de uma venda", "", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /**
     * Atualiza os valores de Total, Juros e Pago dos paineis de parcelas
     * Receber e Selecionadas
     */
    private void atualizaValores() {
        // Four sums are kept per table: base value, interest, amount already paid and parcel
        // total.
        BigDecimal totalParcelasReceber = BigDecimal.ZERO;
        BigDecimal totalJurosReceber = BigDecimal.ZERO;
        BigDecimal totalPagoReceber = BigDecimal.ZERO;
        BigDecimal totalGeralReceber = BigDecimal.ZERO;

        BigDecimal totalParcelasSelecionado = BigDecimal.ZERO;
        BigDecimal totalJurosSelecionado = BigDecimal.ZERO;
        BigDecimal totalPagoSelecionado = BigDecimal.ZERO;
        BigDecimal totalGeralSelecionado = BigDecimal.ZERO;

        // For example, two parcels of 50.00 with 2.00 and 0.00 interest, nothing paid and totals
        // 52.00 and 50.00 give 100.00, 2.00, 0.00 and 102.00.
        for (ContaParcela crp : dtm.getLinhas()) {
            totalParcelasReceber = totalParcelasReceber.add(crp.getValorParcela());
            totalJurosReceber = totalJurosReceber.add(crp.getValorJuros());
            totalPagoReceber = totalPagoReceber.add(crp.getTotalValorPago());
            totalGeralReceber = totalGeralReceber.add(crp.getTotalParcela());
        }

        for (ContaParcela crp : dtmSelecionadas.getLinhas()) {
            totalParcelasSelecionado = totalParcelasSelecionado.add(crp.getValorParcela());
            totalJurosSelecionado = totalJurosSelecionado.add(crp.getValorJuros());
            totalPagoSelecionado = totalPagoSelecionado.add(crp.getTotalValorPago());
            totalGeralSelecionado = totalGeralSelecionado.add(crp.getTotalParcela());
        }

        lblTotalParcelasReceber.setText(Global.formataValor.format(totalParcelasReceber));
        lblTotalJurosReceber.setText(Global.formataValor.format(totalJurosReceber));
        lblTotalPagoReceber.setText(Global.formataValor.format(totalPagoReceber));
        lblTotalGeralReceber.setText(Global.formataValor.format(totalGeralReceber));

        lblTotalParcelasSelecionado.setText(Global.formataValor.format(totalParcelasSelecionado));
        lblTotalJurosSelecionado.setText(Global.formataValor.format(totalJurosSelecionado));
        lblTotalPagoSelecionado.setText(Global.formataValor.format(totalPagoSelecionado));
        lblTotalGeralSelecionado.setText(Global.formataValor.format(totalGeralSelecionado));

        // When the queued table has focus and rows, its first row is selected; otherwise the first
        // row of the upper table is selected and takes the focus.
        if (tbParcelasSelecionadas.isFocusOwner() && dtmSelecionadas.getRowCount() > 0) {
            tbParcelasSelecionadas.requestFocus();
            tbParcelasSelecionadas.setRowSelectionInterval(0, 0);
        } else if (dtm.getRowCount() > 0) {
            tbParcelas.requestFocus();
            tbParcelas.setRowSelectionInterval(0, 0);
        }
    }

    private void limparCampos() {
        txtCodParcela.setText("");
        // The parcel code field takes focus first so the operator can scan right away after a
        // reset.
        txtCodParcela.requestFocus();

        dtm.limpar();
        dtmSelecionadas.limpar();

        strPessoaUnicoId = "";
        txtCodCliente.setText("");
        txtClienteRecebimento.setText("");

        // Labels are blanked rather than set to zero, so payment cannot parse them until
        // atualizaValores runs again.
        lblTotalParcelasReceber.setText("");
        lblTotalJurosReceber.setText("");
        lblTotalPagoReceber.setText("");
        lblTotalGeralReceber.setText("");

        lblTotalParcelasSelecionado.setText("");
        lblTotalJurosSelecionado.setText("");
        lblTotalPagoSelecionado.setText("");
        lblTotalGeralSelecionado.setText("");
    }

    private void finalizarRecebimento() {
        // With nothing queued the operator gets a prompt instead of the payment dialog.
        if (dtmSelecionadas.getRowCount() > 0) {
            Global.contaRecebimento = new ContaRecebimento();

            for (ContaParcela cp : dtmSelecionadas.getLinhas()) {
                // Builds the shared receipt the same way as the quick path: every queued parcel is
                // added, summed and marked paid in full.
                Global.contaRecebimento.getParcelas().add(cp);
                Global.contaRecebimento.setValorTotal(Global.contaRecebimento.getValorTotal().add(cp.getTotalParcela()));
                cp.setValorPago(cp.getTotalParcela());
            }

            // The payment dialog is modal and receives the total; control returns here only after
            // it closes.
            Recebimento frmRecebimento = new Recebimento(PrincipalView.getPrincipal(), Global.contaRecebimento.getValorTotal(), true);
            frmRecebimento.setVisible(true);

            // Only a confirmed dialog copies its entries, discount, surcharge and change into the
            // shared receipt.
            if (frmRecebimento.isFinalizar) {
                lancarRecebimentosConta(frmRecebimento.retornoRecebimento);
            }

            // In this class only lancarRecebimentosConta marks the receipt finished; otherwise the
            // dialog stays open with the queue unchanged.
            if (Global.contaRecebimento.isFinalizado()) {
                finalizarRecebimentoConta();

                // Card-terminal receipts are printed only when the payment used card transactions.
                if (Global.numPagTEF > 0) {
                    ElevaTEFUtils.imprimeComprovantesTEF(false);
                }

                // A completed detailed payment closes the whole dialog.
                this.dispose();
            }
        } else {
            JOptionPane.showMessageDialog(this, "Seleciona a(s) parcelas a serem quitadas", "", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    private void lancarRecebimentosConta(RetornoRecebimento retornoRecebimento) {
        // The entry list is taken from the payment dialog's result and may still hold discount and
        // surcharge entries, which finalizarRecebimentoConta later removes.
        Global.contaRecebimento.setRecebimentos(retornoRecebimento.getRecebimentos());

        Global.contaRecebimento.setDescontoFinalizacao(retornoRecebimento.getTotalDesconto());
        Global.contaRecebimento.setAcrescimoFinalizacao(retornoRecebimento.getTotalAcrescimo());
        Global.contaRecebimento.setValorTroco(retornoRecebimento.getValorTroco());
        Global.contaRecebimento.setFinalizado(true);
    }

    private void finalizarRecebimentoConta() {
        // The base is the selected-total label minus the closing discount: 100.00 with a 10.00
        // discount gives 90.00.
        BigDecimal totalRecebimento = new BigDecimal(lblTotalGeralSelecionado.getText().replace("R$ ", "").replaceAll(",", "."));
        totalRecebimento = totalRecebimento.subtract(Global.contaRecebimento.getDescontoFinalizacao());
        BigDecimal jurosProporcional = new BigDecimal(lblTotalJurosSelecionado.getText().replace("R$ ", "").replaceAll(",", "."));
        // Interest share over that base with five decimals: 5.00 over 90.00 gives 0.05556.
        jurosProporcional = jurosProporcional.divide(totalRecebimento, 5, RoundingMode.HALF_UP);
        // The surcharge share divides by base plus surcharge: 10.00 over 100.00 gives 0.10000,
        // added to the interest share; with no surcharge it adds zero.
        BigDecimal acrescimoAsJuros = Global.contaRecebimento.getAcrescimoFinalizacao().divide(totalRecebimento.add(Global.contaRecebimento.getAcrescimoFinalizacao()), 5, RoundingMode.HALF_UP);
        jurosProporcional = jurosProporcional.add(acrescimoAsJuros);
        // Discount share over the base: 10.00 over 90.00 gives 0.11111.
        BigDecimal descontosProporcional = Global.contaRecebimento.getDescontoFinalizacao().divide(totalRecebimento, 5, RoundingMode.HALF_UP);

        //Removo os recebimentos de desconto e acréscimo, que são rateados abaixo
        Iterator itr = Global.contaRecebimento.getRecebimentos().iterator();
        // Discount and surcharge entries are dropped because their amounts are spread over the
        // remaining payment entries as shares below.
        while (itr.hasNext()) {
            VendaRecebimento x = (VendaRecebimento) itr.next();
            if (x.isDesconto() || x.isAcrescimo()) {
                itr.remove();
            }
        }

        // The parcel count divides each entry's interest, spreading it across the parcels.
        BigDecimal parcelasSize = new BigDecimal(Global.contaRecebimento.getParcelas().size());

        for (VendaRecebimento vr : Global.contaRecebimento.getRecebimentos()) {

            // An entry of 90.00 with share 0.05556 gives 5.0004, kept to four significant digits
            // as 5.000; over two parcels that is 2.50 at scale 2. A zero share skips the
            // multiplication.
            vr.setValorJuros((jurosProporcional.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : vr.getValorRecebimento().multiply(jurosProporcional, new MathContext(4, RoundingMode.HALF_DOWN))).
                    divide(parcelasSize, 2, RoundingMode.HALF_DOWN));

            // The same entry with share 0.11111 gives 9.9999, which rounds to four significant
            // digits as 10.00.
            vr.setValorDesconto(descontosProporcional.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : vr.getValorRecebimento().multiply(descontosProporcional, new MathContext(4, RoundingMode.HALF_DOWN)));
        }

        for (ContaParcela cp : Global.contaRecebimento.getParcelas()) {
            // Each parcel stores its own discount share of its paid amount, while valorDesconto
            // holds the whole closing discount for every parcel.
            cp.setValorDescontoPago(descontosProporcional.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : (cp.getValorPago().multiply(descontosProporcional, new MathContext(4, RoundingMode.HALF_DOWN))));
            cp.setValorDesconto(Global.contaRecebimento.getDescontoFinalizacao());
        }

        // Saving returns the package ids the same way as in the quick path; an empty result skips
        // both NFC-e and receipt.
        String pacoteRecebimento = ContaService.gravarRecebimento(Global.contaRecebimento);

        JOptionPane.showMessageDialog(this, "Parcela quitada com sucesso", "", JOptionPane.INFORMATION_MESSAGE);
        //GERA O COMPROVANTE AUTOMATICAMENTE
        if (!pacoteRecebimento.equalsIgnoreCase("")) {
            String[] arrPacote = pacoteRecebimento.substring(0, pacoteRecebimento.length() - 1).split(",");
            Integer mostrarSaldoDevedor = Global.isMostrarSaldoDevedor;

            BigDecimal saldoDevedor = BigDecimal.ZERO;

            if (Global.isMostrarSaldoDevedor == 1 && !strPessoaUnicoId.isEmpty()) {
                saldoDevedor = PessoaService.verificaSaldoDevedor(Integer.parseInt(strPessoaUnicoId));
            }
            String arrConta = "";
            for (String cp : arrPacote) {
                arrConta += (cp + "','");
            }
            // Cutting three characters turns "A','B','" into "A','B", which is wrapped into the
            // clause and also sent on its own to the NFC-e call.
            arrConta = arrConta.substring(0, arrConta.length() - 3);
            String arrContaWhere = "WHERE contaPacotePagamentoUnicoId IN ('" + arrConta + "')";
            HashMap parametros = new HashMap();
            parametros.put("param0", arrContaWhere);
            // Unlike the quick path, the flag is read from Global again rather than from the local
            // copy; both hold the same value here.
            parametros.put("isMostrarSaldoDevedor", Global.isMostrarSaldoDevedor);
            parametros.put("saldoDevedor", saldoDevedor);

            VeloLog.logInfo(arrConta);
            // An NFC-e is issued and printed only when card transactions happened and the
            // NFCeCarneTEF option is on; the ordinary receipt prints either way.
            if (Global.numPagTEF > 0 && Global.NFCeCarneTEF) {
                RetornoDFe ret = NFCeEnviar.enviarRecebimentoCarne(arrConta, Global.contaRecebimento, totalRecebimento);
                NFCeImprimir.imprimir(ret.getVendaNFCe().getXml(), false, false);
            }
            Imprimir.imprimirRemoto("ComprovanteRecebimento_PDV", parametros);
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="table model">
    /**
     * Classe para tratar a tabela de Parcalas a Receber e Parcelas
     * Selecionadas.
     */
    private class ParcelasReceberTableModel extends AbstractTableModel {

        /**
         * Backing list returned as is by getLinhas; callers iterate it and call contains on it
         * directly.
         */
        private List<ContaParcela> linhas;

        //colunas que possui a tabela de parcelas a receber e tabela de parcelas selecionadas
        private final String[] colunas = new String[]{"Parcela", "Cadastro", "Vencimento", "Dias em atraso",
            "Valor R$", "Juros R$", "Pago R$", "Total R$"};

        // primeiro construtor da classe
        public ParcelasReceberTableModel() {
            linhas = new ArrayList<>();
        }

        // segundo construtor da classe sobrecarga
        public ParcelasReceberTableModel(List<ContaParcela> lista) {
            // Copies the given list, so later changes to the caller's list do not reach the table.
            linhas = new ArrayList<>(lista);
        }

        // sobrescrevendo o metodo getColumnCount()
        @Override
        public int getColumnCount() {
            return colunas.length;
        }

        // sobrescrevendo o metodo getRowCount()
        @Override
        public int getRowCount() {
            return linhas.size();
        }

        // sobrescrevendo o metodo getColumnName(int indiceColuna)
        @Override
        public String getColumnName(int columnIndex) {
            return colunas[columnIndex];
        }

        // sobrescrevendo o metodo getColumnClass(int indiceColuna)
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // These classes decide which default renderer JTable picks: String for the description
            // and both formatted dates, Integer for days overdue, BigDecimal for the four amounts.
            switch (columnIndex) {
                case 0:
                    return String.class;
                case 1:
                    return String.class;
                case 2:
                    return String.class;
                case 3:
                    return Integer.class;
                case 4:
                    return BigDecimal.class;
                case 5:
                    return BigDecimal.class;
                case 6:
                    return BigDecimal.class;
                case 7:
                    return BigDecimal.class;
                default:
                    throw new IndexOutOfBoundsException("columnIndex out of bounds");
            }
        }

        // sobrescrevendo o metodo getValueAt(int linha, int coluna)
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Columns 1 and 2 return already formatted date strings, so they reach the renderer as
            // text.
            ContaParcela contaReceberParcela = linhas.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return contaReceberParcela.getDescricao();
                case 1:
                    return contaReceberParcela.getDataEmissaoFormatada();
                case 2:
                    return contaReceberParcela.getDataVencimentoFormatada();
                case 3:
                    return contaReceberParcela.diasEmAtraso();
                case 4:
                    return contaReceberParcela.getValorParcela();
                case 5:
                    return contaReceberParcela.getValorJuros();
                case 6:
                    return contaReceberParcela.getTotalValorPago();
                case 7:
                    return contaReceberParcela.getTotalParcela();
                default:
                    throw new IndexOutOfBoundsException("columnIndex out of bounds");
            }
        }

        // sobrescrevendo o metodo setValueAt(Object valor, int linha, int coluna)
        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            ContaParcela contaReceberParcela = linhas.get(rowIndex);
            fireTableCellUpdated(rowIndex, columnIndex);
        }

        // sobrescrevendo o metodo isCellEditable(int rowIndex, int columnIndex)
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Cells are read-only, so a double click reaches the mouse handlers instead of
            // starting a cell editor.
            return false;
        }

        public ContaParcela getContaReceberParcela(int indiceLinha) {
            // Takes a model index; callers pass view rows, which match because no sorter is
            // installed.
            return linhas.get(indiceLinha);
        }

        public void addContaReceberParcela(ContaParcela contaReceberParcela) {
            linhas.add(contaReceberParcela);

            // After adding to a list of three rows, the new row's index is 3, and the insert event
            // covers just that row.
            int ultimoIndice = getRowCount() - 1;
            // notifica o JTable que uma nova linha foi inserida
            fireTableRowsInserted(ultimoIndice, ultimoIndice);
            // Every single add refreshes the dialog's totals and may move the focus, which is why
            // loops over many parcels redo this per row.
            atualizaValores();
        }

        public void removeContaReceberParcela(int indiceLinha) {
            // Removing fires a delete event but leaves the totals as they were; the caller
            // refreshes them.
            linhas.remove(indiceLinha);
            // notifica o JTable que uma linha foi deletada
            fireTableRowsDeleted(indiceLinha, indiceLinha);
        }

        public void addListaDeContaReceberParcela(List<ContaParcela> estacoes) {
            // Batch add: with 2 rows and 3 new ones the insert event covers rows 2 to 4; the
            // totals are not refreshed.
            int tamanhoAntigo = getRowCount();
            linhas.addAll(estacoes);

            fireTableRowsInserted(tamanhoAntigo, getRowCount() - 1);
        }

        public void limpar() {
            linhas.clear();
            // Clearing fires a full data change so the table drops every row and its selection.
            fireTableDataChanged();
        }

        public boolean isEmpty() {
            return linhas.isEmpty();
        }

        public List<ContaParcela> getLinhas() {
            // Returns the live list, so code that changes it directly bypasses the table events.
            return linhas;
        }

        public void setLinhas(List<ContaParcela> linhas) {
            // Stores the given list itself without copying it and repaints everything.
            this.linhas = linhas;
            fireTableDataChanged();
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="custom renderer">
    /**
     * Classe para customizar o preenchimento de cada parcela (linha) da tabela
     * de parcelas a receber de acordo com a posicao da mesma com relacao aos
     * itens selecionados e seta as cores nas colunas de acordo com seu conteudo
     */
    private class ParcelasReceberCustomRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The parent call sets the plain text and default colors, which the steps below then
            // adjust.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if (value == null) {
                // A null value keeps the parent's default look.
                return this;
            }

            // formata tipo e alinha valores
            if (value.getClass() == BigDecimal.class) {
                // Amounts are shown through the shared currency formatter rather than BigDecimal's
                // toString.
                this.setText(Global.formataValor.format(value));
                this.setHorizontalAlignment(RIGHT);
                this.setHorizontalTextPosition(RIGHT);
            } else if (value.getClass() == Integer.class) {
                this.setHorizontalAlignment(RIGHT);
                this.setHorizontalTextPosition(RIGHT);
            } else if (column == 1 || column == 2) {
                this.setHorizontalAlignment(CENTER);
                this.setHorizontalTextPosition(CENTER);
            } else {
                this.setHorizontalAlignment(LEFT);
                this.setHorizontalTextPosition(LEFT);
            }

            // The class comparison is exact, so only java.util.Date values go through the date
            // formatter here.
            if (value.getClass() == Date.class) {
                this.setText(Global.formataData.format(value));
            }

            // The label must be opaque or the background colors set below would not paint.
            this.setOpaque(true);
            if (isSelected) {
                this.setBackground(table.getSelectionBackground());
                // Selected rows show white text on the selection background, wrapped in HTML so
                // the color applies to the text.
                this.setText("<html><font color=white>" + this.getText() + "</font></html>");
            } else {
                // Overdue state comes from the upper table's model for that row, so this renderer
                // belongs to tbParcelas only.
                if (row > -1 && !dtm.isEmpty() && dtm.getContaReceberParcela(row).isVencida()) {
                    this.setBackground(new Color(255, 200, 230));
                } else {
                    // Rows that are not overdue alternate white for odd indexes and light grey for
                    // even ones.
                    if (row % 2 == 1) {
                        this.setBackground(Color.WHITE);
                    } else {
                        this.setBackground(new Color(236, 236, 236));
                    }
                }

                // Amount columns get the same colors as their totals labels; the HTML font tag
                // overrides the foreground.
                switch (column) {
                    case 4:
                        this.setText("<html><font color=green>" + this.getText() + "</font></html>");
                        break;
                    case 5:
                        this.setText("<html><font color=red>" + this.getText() + "</font></html>");
                        break;
                    case 6:
                        this.setText("<html><font color=orange>" + this.getText() + "</font></html>");
                        break;
                    case 7:
                        this.setText("<html><font color=blue>" + this.getText() + "</font></html>");
                        break;
                    default:
                        break;
                }
            }

            return this;
        }

    }

    /**
     * Classe para customizar o preenchimento de cada parcela (linha) da tabela
     * de parcelas Selecionadas de acordo com a posicao da mesma com relacao aos
     * itens selecionados e seta as cores nas colunas de acordo com seu conteudo
     */
    private class ParcelasSelecionadasCustomRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if (value == null) {
                return this;
            }

            // formata tipo e alinha valores
            if (value.getClass() == BigDecimal.class) {
                this.setText(Global.formataValor.format(value));
                this.setHorizontalAlignment(RIGHT);
                this.setHorizontalTextPosition(RIGHT);
            } else if (value.getClass() == Integer.class) {
                this.setHorizontalAlignment(RIGHT);
                this.setHorizontalTextPosition(RIGHT);
            } else if (column == 1 || column == 2) {
                this.setHorizontalAlignment(CENTER);
                this.setHorizontalTextPosition(CENTER);
            } else {
                this.setHorizontalAlignment(LEFT);
                this.setHorizontalTextPosition(LEFT);
            }

            if (value.getClass() == Date.class) {
                this.setText(Global.formataData.format(value));
            }

            this.setOpaque(true);
            if (isSelected) {
                this.setBackground(table.getSelectionBackground());
                this.setText("<html><font color=white>" + this.getText() + "</font></html>");
            } else {
                // Reads dtmSelecionadas, so this renderer belongs to tbParcelasSelecionadas only.
                if (row > -1 && !dtmSelecionadas.isEmpty() && dtmSelecionadas.getContaReceberParcela(row).isVencida()) {
                    this.setBackground(new Color(255, 200, 230));
                } else {
                    if (row % 2 == 1) {
                        this.setBackground(Color.WHITE);
                    } else {
                        this.setBackground(new Color(236, 236, 236));
                    }
                }

                switch (column) {
                    case 4:
                        this.setText("<html><font color=green>" + this.getText() + "</font></html>");
                        break;
                    case 5:
                        this.setText("<html><font color=red>" + this.getText() + "</font></html>");
                        break;
                    case 6:
                        this.setText("<html><font color=orange>" + this.getText() + "</font></html>");
                        break;
                    case 7:
                        this.setText("<html><font color=blue>" + this.getText() + "</font></html>");
                        break;
                    default:
                        break;
                }
            }

            return this;
        }

    }

    /**
     * Header renderer that keeps the look of the table's default header and only changes the text
     * alignment per column.
     */
    private class ParcelaHeaderRenderer implements TableCellRenderer {

        private int alignment = SwingConstants.LEFT;

        public ParcelaHeaderRenderer(int alignment) {
            this.alignment = alignment;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Delegates to the header's default renderer, so fonts and borders set on the header
            // stay in effect.
            TableCellRenderer r = table.getTableHeader().getDefaultRenderer();
            JLabel l = (JLabel) r.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The alignment is set on the component each time, right before it is returned, so
            // each column header is drawn with its own alignment.
            l.setHorizontalAlignment(alignment);
            return l;
        }

    }
    // </editor-fold>
}
