/*
 * Runs the modal payment dialog that closes a sale or settles a receivable account: the operator
 * types an amount, picks a payment form, and each capture path appends a VendaRecebimento row to
 * dgRecebimentos. Discount, surcharge, freight, promotion and quantity-discount rows share that
 * same list and are told apart in calculaTotais, which derives totalSaldo from valorRecebimento.
 * recalculaTotal is called after rows are added or removed; once the launched total covers
 * totalSaldo it fills retornoRecebimento, sets isFinalizar and disposes the modal dialog.
 * Global.venda, the Global promotion flags and the static TEF lists are shared state that this
 * dialog both reads and resets.
 */
package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.api.service.PessoaService;
import br.com.solravo.velopdv.api.service.TrocaMercadoriaService;
import br.com.solravo.velopdv.dao.ScanntechDAO;
import br.com.solravo.velopdv.dao.VendaDAO;
import br.com.solravo.velopdv.estilo.FormataValor;
import br.com.solravo.velopdv.geral.Atalhos;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.geral.LiberacaoPermissaoUtil;
import br.com.solravo.velopdv.geral.Principal;
import br.com.solravo.velopdv.geral.atalho.AcaoAtalho;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.ContaParcela;
import br.com.solravo.velopdv.model.FormaRecebimento;
import br.com.solravo.velopdv.model.IntermediadorMarketplace;
import br.com.solravo.velopdv.model.Pessoa;
import br.com.solravo.velopdv.model.PessoaCredito;
import br.com.solravo.velopdv.model.PrazoRecebimento;
import br.com.solravo.velopdv.model.ResgateAsyncResponse;
import br.com.solravo.velopdv.model.ResgateStatusResponse;
import br.com.solravo.velopdv.model.RetornoRecebimento;
import br.com.solravo.velopdv.model.ScanntechCartaoBines;
import br.com.solravo.velopdv.model.Troca;
import br.com.solravo.velopdv.model.VendaProduto;
import br.com.solravo.velopdv.model.VendaRecebimento;
import br.com.solravo.velopdv.pos.stone.ElevaPOSStone;
import br.com.solravo.velopdv.pos.velosmartpay.VeloSmartPayService;
import br.com.solravo.velopdv.print.ImprimirGeral;
import br.com.solravo.velopdv.tef.ElevaTEFDestaxaTipoOperacao;
import br.com.solravo.velopdv.tef.ElevaTEFModelo;
import br.com.solravo.velopdv.tef.ElevaTEFTransacao;
import br.com.solravo.velopdv.tef.ElevaTEFUtils;
import br.com.solravo.velopdv.tef.destaxa.ElevaTefDestaxa;
import br.com.solravo.velopdv.tef.elgin.ElevaTEFElgin;
import br.com.solravo.velopdv.tef.elgin.ElevaTEFElginTipoOperacao;
import br.com.solravo.velopdv.visual.acrescimo.AcrescimoTotal;
import br.com.solravo.velopdv.visualdesconto.DescontoTotal;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.border.LineBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

import org.apache.commons.lang3.SerializationUtils;

/**
 * Modal dialog whose results are read back through the public fields retornoRecebimento and
 * isFinalizar after setVisible returns; both stay at their initial values when the operator leaves
 * without covering the balance.
 */
public class Recebimento extends JDialog {

    /**
     * Model of the left-hand table of payment forms, taken from lstFormasRecebimento in
     * abreRecebimento; its rows switch between the top-level forms and a drill-down list (cards,
     * boletos, debit accounts).
     */
    private ListaFormaRecebimentoTableModel listaFormasRecebimento;
    /**
     * Model of the launched entries; its recebimentos list is the one handed to retornoRecebimento
     * and to Global.contaRecebimento, so its order and content are what the caller receives.
     */
    private DgRecebimentosTableModel listaRecebimentosAdicionados;

    /**
     * Base amount the balance is derived from; discounts, surcharges and freight are applied on
     * top of it in calculaTotais, and it is rewritten when promotion or freight rows are removed.
     */
    private BigDecimal valorRecebimento;

    /**
     * Selects account-settlement mode: forms are filtered to getIsQuitarParcela() == 1, trade-in
     * and freight are hidden, partial payment is available and the cashback offer is skipped.
     */
    private boolean isRecebimentoConta = false;

    /**
     * Drill-down flags; when one is true the form table holds a sub-list,
     * selecionaFormaRecebimento skips the top-level branches, and ESC restores the top list
     * instead of closing.
     */
    private boolean isCartoes = false;
    private boolean isDebitoConta = false;
    private boolean isBoleto = false;
    private boolean isOpcaoTEF = false;

    /**
     * Credits (gift cards, customer credit, trade-in credit, cashback) already launched in this
     * dialog; checked with contains before each new credit so the same one is not used twice.
     */
    private List<PessoaCredito> creditosSelecionados;

    // Venda em que o resgate de cashback já foi iniciado, para não oferecê-lo novamente
    private static String vendaUnicoIdComResgateCashback;

    /**
     * Maps the row index of a trade-in credit entry in dgRecebimentos to its Troca; indexes must
     * be shifted by reindexarTrocas whenever an earlier row is removed.
     */
    private HashMap<Integer, Troca> trocasRealizadas;

    /**
     * Running sum of customer credit already consumed through PopCreditoCliente, passed back into
     * it so the next use sees the reduced available balance.
     */
    private BigDecimal totalCreditoPessoaSelecionada;

    /**
     * Built by recalculaTotal only when the launched total reaches the balance; holds the entries,
     * totals, credits used and change.
     */
    public RetornoRecebimento retornoRecebimento;

    /**
     * Set to true just before the dialog disposes with a covered balance, and set back to false
     * when the promotion card rule rejects the payments.
     */
    public boolean isFinalizar = false;

    /**
     * Running totals rebuilt from scratch by calculaTotais on each call; totalSaldo is the amount
     * still owed before payments and totalLancado the sum of real payments.
     */
    BigDecimal totalLancado = BigDecimal.ZERO;
    BigDecimal totalDesconto = BigDecimal.ZERO;
    BigDecimal totalAcrescimo = BigDecimal.ZERO;
    BigDecimal totalOutros = BigDecimal.ZERO;
    BigDecimal totalDinheiro = BigDecimal.ZERO;
    BigDecimal totalFrete = BigDecimal.ZERO;
    BigDecimal totalSaldo = BigDecimal.ZERO;
    /**
     * Sum of entries whose form has getIsControleCredito() > 0; added to a new amount before
     * comparing against the customer's store credit limit.
     */
    BigDecimal totalLancadoControleCredito = BigDecimal.ZERO;
    /**
     * Set by verificaDescontoPromocao and zeroed by limparDescontoPorQtd; calculaTotais does not
     * reset it, so it survives recalculations.
     */
    BigDecimal totalDescontoQuantidade = BigDecimal.ZERO;

    /**
     * True once any real payment row (form id > 0) exists; discount, surcharge and trade-in are
     * refused while it is true.
     */
    boolean temRecebimento = false;

    /**
     * Static references to the last cancellation dialogs opened from dgRecebimentosKeyPressed;
     * they are only read right after their modal setVisible returns.
     */
    private static ElevaTefDestaxa elevaTefDestaxa;

    private static ElevaTEFElgin elevaTEFElgin;

    /**
     * Cleared by aplicaScanntechFormaPago so that the following fecharTela keeps the promotion
     * data instead of reverting it.
     */
    boolean isLimparScanntech = true;

    /**
     * Order matters: initComponents must build the widgets, then the two fields are stored,
     * because abreRecebimento formats valorRecebimento and branches on isRecebimentoConta.
     */
    public Recebimento(Frame parent, BigDecimal valorRecebimento, boolean isRecebimentoConta) {
        super(parent, true);
        initComponents();
        // Overrides the DISPOSE_ON_CLOSE set inside initComponents, so the window's close button
        // only reaches formWindowClosing and tentarFecharTela, which can refuse to close.
        setDefaultCloseOperation(javax.swing.JDialog.DO_NOTHING_ON_CLOSE);

        this.valorRecebimento = valorRecebimento;
        this.isRecebimentoConta = isRecebimentoConta;
        // Resets the discount memory shared with DescontoTotal; deleting a discount row later
        // subtracts from it, so it must start at zero for each dialog.
        DescontoTotal.descontoMemoria = BigDecimal.ZERO;

        abreRecebimento();

    }

    /**
     * Setup sequence: table layout, model lookup, field reset, mode-specific rows, promotion
     * button, TEF reset and the deferred cashback offer. limparCampos must run before the
     * mode-specific step because it creates creditosSelecionados and trocasRealizadas, which
     * recalculaTotal and the row handlers use.
     */
    private void abreRecebimento() {
        getContentPane().setBackground(Color.WHITE);
        setLocationRelativeTo(getParent());

        /*Tamanho das colunas do grid de recebimentos*/
        dgRecebimentos.getColumnModel().getColumn(0).setPreferredWidth(250);
        dgRecebimentos.getColumnModel().getColumn(0).setResizable(false);
        dgRecebimentos.getColumnModel().getColumn(1).setPreferredWidth(50);
        dgRecebimentos.getColumnModel().getColumn(1).setResizable(false);

        spRecebimentos.setBorder(BorderFactory.createEmptyBorder());
        spFormasRecebimento.setBorder(BorderFactory.createEmptyBorder());

        // The models are instances created in initComponents, so the casts hold; later code uses
        // these references instead of calling getModel again.
        listaFormasRecebimento = (ListaFormaRecebimentoTableModel) lstFormasRecebimento.getModel();
        listaRecebimentosAdicionados = (DgRecebimentosTableModel) dgRecebimentos.getModel();
        listaRecebimentosAdicionados.limpar();

        // Must follow the model lookup above, since it fills listaFormasRecebimento.
        limparFormasRecebimento();
        limparCampos();

        if (isRecebimentoConta) {
            iniciaRecebimentoConta();
        } else {
            iniciaRecebimentoVenda();
        }

        // The card-promotion button is only offered when the global list of card-bound promotions
        // is non-empty.
        if (Global.listaPromocoesScanntechFormaPago.size() > 0) {
            btnScanntechFormaPago.setVisible(true);
        } else {
            btnScanntechFormaPago.setVisible(false);
        }

        /* Limpa registros anteriores do TEF */
        ElevaTEFUtils.limparTEF();

        // não executa verificação de cashback na finalização de conta
        if (!isRecebimentoConta) {
            // Runs the cashback offer once, after the dialog is actually on screen, so its prompts
            // have a visible owner; the listener removes itself so later re-shows do not prompt
            // again.
            addComponentListener(new ComponentAdapter() {
                @Override
                public void componentShown(ComponentEvent evt) {
                    verificarEOfereserCashbackFidelidade();
                    removeComponentListener(this);
                }
            });
        }
    }

    /**
     * Account mode hides trade-in and freight and relabels the surcharge button as interest; the
     * partial-payment button stays visible.
     */
    private void iniciaRecebimentoConta() {
        btnTrocaRecebimento.setVisible(false);
        btnFrete.setVisible(false);
        btnAcrescimoRecebimento.setText("Acresc. Juros (+)");

    }

    /**
     * Sale mode inserts automatic rows in this order: promotion informative row, quantity
     * discount, pre-saved freight. Each one that applies calls recalculaTotal, which may finalize
     * immediately if those rows alone cover the balance.
     */
    private void iniciaRecebimentoVenda() {
        btnAcrescimoRecebimento.setText("Acréscimo (+)");

        btnPagarParcial.setVisible(false);
        btnFrete.setVisible(true);

        if (Global.isScanntech) {
            insereDescontoScanntechInformativo();
        }

        verificaDescontoPromocao();

        verificaFretePreVenda();
    }

    /**
     * Resets the drill-down flags and reloads the top-level forms, filtered to settlement-capable
     * ones in account mode; rows are cloned on insertion, so edits made to a row do not reach
     * Global.formasRecebimento.
     */
    private void limparFormasRecebimento() {
        isCartoes = false;
        isDebitoConta = false;
        isBoleto = false;
        listaFormasRecebimento.limpar();
        if(isRecebimentoConta){
        listaFormasRecebimento.addListaDeFormasRecebimento(Global.formasRecebimento.stream().filter(s -> s.getIsQuitarParcela() == 1).collect(Collectors.toList()));
        } else {
        listaFormasRecebimento.addListaDeFormasRecebimento(Global.formasRecebimento);
        }
    }

    /**
     * Builds every widget with absolute bounds on a null layout and wires each listener to a
     * handler method of this dialog.
     */
    private void initComponents() {

        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        btnScanntechFormaPago = new JButton();
        txtSaldo = new JTextField();
        txtTotalRecebido = new JTextField();
        spFormasRecebimento = new JScrollPane();
        lstFormasRecebimento = new JTable();
        btnTrocaRecebimento = new JButton();
        spRecebimentos = new JScrollPane();
        dgRecebimentos = new JTable();
        jLabel3 = new JLabel();
        txtSubtotal = new JTextField();
        jSeparator1 = new JSeparator();
        jLabel7 = new JLabel();
        jLabel6 = new JLabel();
        jLabel4 = new JLabel();
        btnPagarParcial = new JButton();
        btnAcrescimoRecebimento = new JButton();
        pnCliente = new JPanel();
        jLabel9 = new JLabel();
        lblClienteEndereco = new JLabel();
        jLabel10 = new JLabel();
        jLabel12 = new JLabel();
        lblPontosCliente = new JLabel();
        lblCliente = new JLabel();
        lblBonusCliente = new JLabel();
        jLabel14 = new JLabel();
        lblLimiteDisponivel = new JLabel();
        btnIncluirCashback = new JButton();
        btnRemover = new JButton();
        btnDescontoRecebimento = new JButton();
        btnFrete = new JButton();
        cmbTipoAtendimento = new JComboBox<>();
        lblTipoAtendimento = new JLabel();
        pnEntregador = new JPanel();
        jLabel11 = new JLabel();
        lblEntregador = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Fixed, non-resizable size; pack at the end respects this minimum.
        setMinimumSize(new Dimension(970, 750));
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent evt) {
                formWindowActivated(evt);
            }

            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        getContentPane().setLayout(null);

        jLabel1.setFont(new Font("Tahoma", Font.BOLD, 24));
        jLabel1.setForeground(new Color(112, 112, 112));
        jLabel1.setText("Total recebido R$");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(510, 660, 230, 29);

        jLabel2.setFont(new Font("Tahoma", Font.BOLD, 24));
        jLabel2.setForeground(new Color(112, 112, 112));
        jLabel2.setText("Saldo R$");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(20, 120, 107, 29);

        btnScanntechFormaPago.setFont(new Font("Tahoma", Font.BOLD, 16));
        btnScanntechFormaPago.setForeground(new Color(112, 112, 112));
        btnScanntechFormaPago.setText("Promoção Scanntech no Cartão (Ctrl + S)");
        btnScanntechFormaPago.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnScanntechFormaPagoActionPerformed(evt);
            }
        });
        getContentPane().add(btnScanntechFormaPago);
        btnScanntechFormaPago.setBounds(500, 423, 430, 27);

        // The balance field gets a FormataValor document, which governs what text can be typed
        // into it.
        txtSaldo.setDocument(new FormataValor(8, 2));
        txtSaldo.setFont(new Font("Tahoma", Font.PLAIN, 30));
        txtSaldo.setHorizontalAlignment(JTextField.RIGHT);
        txtSaldo.setText("0,00");
        txtSaldo.setPreferredSize(new Dimension(200, 65));
        txtSaldo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                txtSaldoActionPerformed(evt);
            }
        });
        txtSaldo.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                txtSaldoKeyPressed(evt);
            }
        });
        getContentPane().add(txtSaldo);
        txtSaldo.setBounds(270, 110, 200, 50);

        txtTotalRecebido.setEditable(false);
        txtTotalRecebido.setBackground(new Color(255, 255, 255));
        txtTotalRecebido.setFont(new Font("Tahoma", Font.PLAIN, 30));
        txtTotalRecebido.setHorizontalAlignment(JTextField.RIGHT);
        txtTotalRecebido.setText("0,00");
        txtTotalRecebido.setFocusable(false);
        txtTotalRecebido.setPreferredSize(new Dimension(200, 65));
        txtTotalRecebido.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                txtTotalRecebidoActionPerformed(evt);
            }
        });
        getContentPane().add(txtTotalRecebido);
        txtTotalRecebido.setBounds(740, 650, 202, 50);

        lstFormasRecebimento.setFont(new Font("Tahoma", Font.BOLD, 18));
        lstFormasRecebimento.setForeground(new Color(85, 85, 85));
        // The model created here is the one abreRecebimento later casts and keeps.
        lstFormasRecebimento.setModel(new ListaFormaRecebimentoTableModel());
        lstFormasRecebimento.setRowHeight(30);
        lstFormasRecebimento.setSelectionBackground(Global.cor1);
        lstFormasRecebimento.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // No header: the single column shows "ordem - name" text built by the model.
        lstFormasRecebimento.setTableHeader(null);
        lstFormasRecebimento.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                lstFormasRecebimentoMouseClicked(evt);
            }
        });
        lstFormasRecebimento.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                lstFormasRecebimentoKeyPressed(evt);
            }

            @Override
            public void keyTyped(KeyEvent evt) {
                lstFormasRecebimentoKeyTyped(evt);
            }
        });
        spFormasRecebimento.setViewportView(lstFormasRecebimento);
        getContentPane().add(spFormasRecebimento);
        spFormasRecebimento.setBounds(20, 180, 452, 520);

        btnTrocaRecebimento.setFont(new Font("Tahoma", Font.BOLD, 16));
        btnTrocaRecebimento.setForeground(new Color(112, 112, 112));
        btnTrocaRecebimento.setText("Troca (Ctrl + t)");
        btnTrocaRecebimento.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnTrocaRecebimentoActionPerformed(evt);
            }
        });
        getContentPane().add(btnTrocaRecebimento);
        btnTrocaRecebimento.setBounds(680, 120, 180, 40);

        // One renderer for both column classes so the amount column is formatted and right-aligned
        // while the name column is left-aligned.
        dgRecebimentos.setDefaultRenderer(BigDecimal.class, new dgRecebimentosCustomRenderer());
        dgRecebimentos.setDefaultRenderer(String.class, new dgRecebimentosCustomRenderer());
        dgRecebimentos.setFont(new Font("Tahoma", Font.BOLD, 13));
        dgRecebimentos.setForeground(new Color(85, 85, 85));
        dgRecebimentos.setModel(new DgRecebimentosTableModel());
        dgRecebimentos.setSelectionBackground(Global.cor1);
        dgRecebimentos.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        dgRecebimentos.setTableHeader(null);
        dgRecebimentos.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                dgRecebimentosKeyPressed(evt);
            }
        });
        spRecebimentos.setViewportView(dgRecebimentos);
        getContentPane().add(spRecebimentos);
        spRecebimentos.setBounds(490, 202, 452, 260);

        jLabel3.setFont(new Font("Tahoma", Font.BOLD, 24));
        jLabel3.setForeground(new Color(112, 112, 112));
        jLabel3.setText("Subtotal R$");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(20, 40, 142, 29);

        txtSubtotal.setEditable(false);
        txtSubtotal.setBackground(new Color(255, 255, 255));
        txtSubtotal.setFont(new Font("Tahoma", Font.PLAIN, 30));
        txtSubtotal.setHorizontalAlignment(JTextField.RIGHT);
        txtSubtotal.setText("0,00");
        txtSubtotal.setFocusable(false);
        txtSubtotal.setPreferredSize(new Dimension(200, 65));
        txtSubtotal.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                txtSubtotalActionPerformed(evt);
            }
        });
        getContentPane().add(txtSubtotal);
        txtSubtotal.setBounds(270, 30, 200, 50);
        getContentPane().add(jSeparator1);
        jSeparator1.setBounds(490, 200, 450, 10);

        jLabel7.setFont(new Font("Tahoma", Font.BOLD, 14));
        jLabel7.setForeground(new Color(112, 112, 112));
        jLabel7.setText("Forma de recebimento");
        getContentPane().add(jLabel7);
        jLabel7.setBounds(490, 180, 230, 17);

        jLabel6.setFont(new Font("Tahoma", Font.BOLD, 14));
        jLabel6.setForeground(new Color(112, 112, 112));
        jLabel6.setHorizontalAlignment(JLabel.RIGHT);
        jLabel6.setText("Valor R$");
        getContentPane().add(jLabel6);
        jLabel6.setBounds(820, 180, 120, 17);

        // Clicking the icon label calls fecharTela directly, skipping the pending-TEF and
        // drill-down checks of tentarFecharTela.
        jLabel4.setIcon(new ImageIcon(getClass().getResource("/imgs/icon-vendas.png")));
        jLabel4.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jLabel4MouseClicked(evt);
            }
        });
        getContentPane().add(jLabel4);
        jLabel4.setBounds(910, 30, 30, 40);

        btnPagarParcial.setBackground(Global.cor1);
        btnPagarParcial.setFont(new Font("Tahoma", Font.BOLD, 16));
        btnPagarParcial.setForeground(new Color(255, 255, 255));
        btnPagarParcial.setText("Pagamento Parcial");
        btnPagarParcial.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnPagarParcialActionPerformed(evt);
            }
        });
        getContentPane().add(btnPagarParcial);
        btnPagarParcial.setBounds(740, 111, 181, 50);

        btnAcrescimoRecebimento.setBackground(Global.cor2);
        btnAcrescimoRecebimento.setFont(new Font("Tahoma", Font.BOLD, 16));
        btnAcrescimoRecebimento.setForeground(new Color(255, 255, 255));
        btnAcrescimoRecebimento.setText("Acréscimo (+)");
        btnAcrescimoRecebimento.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnAcrescimoRecebimentoActionPerformed(evt);
            }
        });
        getContentPane().add(btnAcrescimoRecebimento);
        btnAcrescimoRecebimento.setBounds(490, 120, 180, 40);

        pnCliente.setBackground(new Color(255, 255, 255));
        pnCliente.setBorder(new LineBorder(new Color(204, 204, 204), 1, true));
        pnCliente.setLayout(null);

        jLabel9.setFont(new Font("Tahoma", Font.BOLD, 12));
        jLabel9.setForeground(Global.cor1);
        jLabel9.setText("Bônus/Crédito:");
        pnCliente.add(jLabel9);
        jLabel9.setBounds(10, 70, 110, 15);

        lblClienteEndereco.setFont(new Font("Tahoma", Font.BOLD, 12));
        lblClienteEndereco.setForeground(new Color(112, 112, 112));
        lblClienteEndereco.setText("Sem cliente identificado");
        pnCliente.add(lblClienteEndereco);
        lblClienteEndereco.setBounds(70, 25, 380, 15);

        jLabel10.setFont(new Font("Tahoma", Font.BOLD, 12));
        jLabel10.setForeground(Global.cor1);
        jLabel10.setText("Cliente:");
        pnCliente.add(jLabel10);
        jLabel10.setBounds(10, 5, 60, 15);

        jLabel12.setFont(new Font("Tahoma", Font.BOLD, 12));
        jLabel12.setForeground(Global.cor1);
        jLabel12.setText("Pontos:");
        pnCliente.add(jLabel12);
        jLabel12.setBounds(10, 50, 60, 15);

        lblPontosCliente.setFont(new Font("Tahoma", Font.BOLD, 12));
        lblPontosCliente.setForeground(new Color(112, 112, 112));
        lblPontosCliente.setText("Sem pontos");
        pnCliente.add(lblPontosCliente);
        lblPontosCliente.setBounds(70, 50, 180, 15);

        lblCliente.setFont(new Font("Tahoma", Font.BOLD, 12));
        lblCliente.setForeground(new Color(112, 112, 112));
        lblCliente.setText("Sem cliente identificado");
        pnCliente.add(lblCliente);
        lblCliente.setBounds(70, 5, 380, 15);

        lblBonusCliente.setFont(new Font("Tahoma", Font.BOLD, 12));
        lblBonusCliente.setForeground(new Color(112, 112, 112));
        lblBonusCliente.setText("R$ 0,00");
        pnCliente.add(lblBonusCliente);
        lblBonusCliente.setBounds(110, 70, 140, 15);

        jLabel14.setFont(new Font("Tahoma", Font.BOLD, 12));
        jLabel14.setForeground(Global.cor1);
        jLabel14.setText("Limite disponível:");
        pnCliente.add(jLabel14);
        jLabel14.setBounds(10, 90, 110, 15);

        lblLimiteDisponivel.setFont(new Font("Tahoma", Font.BOLD, 12));
        lblLimiteDisponivel.setForeground(new Color(112, 112, 112));
        lblLimiteDisponivel.setText("R$ 0,00");
        pnCliente.add(lblLimiteDisponivel);
        lblLimiteDisponivel.setBounds(130, 90, 140, 15);

        btnIncluirCashback.setFont(new Font("Tahoma", Font.BOLD, 8));
        btnIncluirCashback.setForeground(Global.cor1);
        btnIncluirCashback.setText("Incluir Cashback");
        btnIncluirCashback.setBorder(null);
        btnIncluirCashback.setBorderPainted(false);
        btnIncluirCashback.setContentAreaFilled(false);
        btnIncluirCashback.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnIncluirCashback.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnIncluirCashbackActionPerformed(evt);
            }
        });
        pnCliente.add(btnIncluirCashback);
        btnIncluirCashback.setBounds(260, 48, 100, 20);

        btnRemover.setFont(new Font("Tahoma", Font.BOLD, 8));
        btnRemover.setForeground(Global.cor1);
        btnRemover.setIcon(IconFontSwing.buildIcon(FontAwesome.TIMES, 15.0F, new Color(96, 28, 108)));
        btnRemover.setText("Remover");
        btnRemover.setBorder(null);
        btnRemover.setBorderPainted(false);
        btnRemover.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnRemoverActionPerformed(evt);
            }
        });
        pnCliente.add(btnRemover);
        btnRemover.setBounds(370, 2, 75, 25);

        getContentPane().add(pnCliente);
        pnCliente.setBounds(490, 510, 452, 120);

        btnDescontoRecebimento.setBackground(Global.cor2);
        btnDescontoRecebimento.setFont(new Font("Tahoma", Font.BOLD, 16));
        btnDescontoRecebimento.setForeground(new Color(255, 255, 255));
        btnDescontoRecebimento.setText("Desconto (-)");
        btnDescontoRecebimento.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnDescontoRecebimentoActionPerformed(evt);
            }
        });
        getContentPane().add(btnDescontoRecebimento);
        btnDescontoRecebimento.setBounds(490, 70, 180, 40);

        btnFrete.setBackground(Global.cor2);
        btnFrete.setFont(new Font("Tahoma", Font.BOLD, 16));
        btnFrete.setForeground(new Color(255, 255, 255));
        btnFrete.setText("Frete (Ctrl + B)");
        btnFrete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnFreteActionPerformed(evt);
            }
        });
        getContentPane().add(btnFrete);
        btnFrete.setBounds(680, 70, 180, 40);

        cmbTipoAtendimento.setFont(new Font("Tahoma", Font.BOLD, 12));
        cmbTipoAtendimento.setForeground(new Color(112, 112, 112));
        // Item index 0 maps to indPres 1 and any other index to 4 in
        // cmbTipoAtendimentoActionPerformed.
        cmbTipoAtendimento.setModel(new DefaultComboBoxModel<>(new String[]{"Operação presencial", "NFC-e em operação com entrega a domicilio"}));
        cmbTipoAtendimento.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cmbTipoAtendimentoActionPerformed(evt);
            }
        });
        getContentPane().add(cmbTipoAtendimento);
        cmbTipoAtendimento.setBounds(632, 30, 230, 21);

        lblTipoAtendimento.setFont(new Font("Tahoma", Font.BOLD, 12));
        lblTipoAtendimento.setForeground(new Color(112, 112, 112));
        lblTipoAtendimento.setText("Tipo de atendimento:");
        getContentPane().add(lblTipoAtendimento);
        lblTipoAtendimento.setBounds(490, 30, 140, 20);

        pnEntregador.setBackground(new Color(255, 255, 255));
        pnEntregador.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
        pnEntregador.setLayout(null);

        jLabel11.setFont(new Font("Tahoma", Font.BOLD, 12));
        jLabel11.setForeground(Global.cor1);
        jLabel11.setText("Entregador:");
        pnEntregador.add(jLabel11);
        jLabel11.setBounds(10, 5, 100, 20);

        lblEntregador.setFont(new Font("Tahoma", Font.BOLD, 12));
        lblEntregador.setForeground(new Color(112, 112, 112));
        lblEntregador.setText("Sem entregador selecionado");
        pnEntregador.add(lblEntregador);
        lblEntregador.setBounds(90, 5, 360, 20);

        getContentPane().add(pnEntregador);
        pnEntregador.setBounds(490, 470, 452, 30);

        pack();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnAcrescimoRecebimento;
    private javax.swing.JButton btnDescontoRecebimento;
    private javax.swing.JButton btnFrete;
    private javax.swing.JButton btnPagarParcial;
    private javax.swing.JButton btnRemover;
    private javax.swing.JButton btnScanntechFormaPago;
    private javax.swing.JButton btnTrocaRecebimento;
    private javax.swing.JComboBox<String> cmbTipoAtendimento;
    private javax.swing.JTable dgRecebimentos;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JLabel lblBonusCliente;
    private javax.swing.JLabel lblCliente;
    private javax.swing.JLabel lblClienteEndereco;
    private javax.swing.JLabel lblEntregador;
    private javax.swing.JLabel lblLimiteDisponivel;
    private javax.swing.JLabel lblPontosCliente;
    private javax.swing.JLabel lblTipoAtendimento;
    private javax.swing.JButton btnIncluirCashback;
    private javax.swing.JTable lstFormasRecebimento;
    private javax.swing.JPanel pnCliente;
    private javax.swing.JPanel pnEntregador;
    private javax.swing.JScrollPane spFormasRecebimento;
    private javax.swing.JScrollPane spRecebimentos;
    private javax.swing.JTextField txtSaldo;
    private javax.swing.JTextField txtSubtotal;
    private javax.swing.JTextField txtTotalRecebido;
    // End of variables declaration//GEN-END:variables

    private void txtTotalRecebidoActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void txtSubtotalActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * Enter on the balance field moves focus to the form table and selects its first row, only
     * when the typed value parses as greater than zero; the comma is replaced with a dot so
     * "12,50" parses as 12.50.
     */
    private void txtSaldoActionPerformed(java.awt.event.ActionEvent evt) {
        /*Se o saldo for maior que zero, dá o foco pra seleção das formas de recebimento */
        if (!(txtSaldo.getText().trim().equals("") || new BigDecimal(txtSaldo.getText().replace(",", ".")).compareTo(BigDecimal.ZERO) != 1)) {
            try {
                // An empty form table has no row 0, so selection is skipped instead of raising an
                // exception.
                if (! listaFormasRecebimento.linhas.isEmpty()) {
                    lstFormasRecebimento.requestFocus();
                    lstFormasRecebimento.setRowSelectionInterval(0, 0);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * A click launches the selected form only when the balance field holds a positive amount and a
     * row is selected.
     */
    private void lstFormasRecebimentoMouseClicked(java.awt.event.MouseEvent evt) {
        if (!(txtSaldo.getText().trim().equals("") || new BigDecimal(txtSaldo.getText().replace(",", ".")).compareTo(BigDecimal.ZERO) != 1) && lstFormasRecebimento.getSelectedRow() >= 0) {
            selecionaFormaRecebimento();
        }
    }

    /**
     * Enter launches the selected form under the same positive-balance rule as a click; every
     * other key, ESC included, goes to teclasAtalho.
     */
    private void lstFormasRecebimentoKeyPressed(java.awt.event.KeyEvent evt) {
        switch (evt.getKeyCode()) {
            case KeyEvent.VK_ENTER:
                if (!(txtSaldo.getText().trim().equals("") || new BigDecimal(txtSaldo.getText().replace(",", ".")).compareTo(BigDecimal.ZERO) != 1) && lstFormasRecebimento.getSelectedRow() >= 0) {
                    selecionaFormaRecebimento();
                }
                break;
            default:
                teclasAtalho(evt);
                break;
        }
    }

    /**
     * Opens the trade-in screen only when the operator has the function or a supervisor releases
     * it.
     */
    private void btnTrocaRecebimentoActionPerformed(java.awt.event.ActionEvent evt) {
        if(LiberacaoPermissaoUtil.possuiPermissaoFuncaoOuLiberacaoSupervisor(AcaoAtalho.TROCA_MERCADORIA)){
            abrirTrocaMercadoria();
        };
    }

    private void jLabel4MouseClicked(java.awt.event.MouseEvent evt) {
        fecharTela();
    }

    /**
     * Delete undoes one entry. Per-type side effects run first (discount memory, button
     * visibility, promotion, bin flag, trade-in, quantity discount), then any TEF transaction is
     * cancelled, and only when cancellation succeeds is the row removed, the trade-in map
     * reindexed and the totals recalculated.
     */
    private void dgRecebimentosKeyPressed(java.awt.event.KeyEvent evt) {
        switch (evt.getKeyCode()) {
            case KeyEvent.VK_DELETE:
                if (dgRecebimentos.getSelectedRow() > -1) {
                    int indiceRemover = dgRecebimentos.getSelectedRow();

                    // Sale-mode discounts were accumulated in DescontoTotal.descontoMemoria, so
                    // the removed amount is taken back out of it.
                    if (!isRecebimentoConta && listaRecebimentosAdicionados.getFormaRecebimento(indiceRemover).isDesconto()) {
                        BigDecimal descontoEstorno = listaRecebimentosAdicionados.getFormaRecebimento(indiceRemover).getValorRecebido();

                        DescontoTotal.descontoMemoria = DescontoTotal.descontoMemoria.subtract(descontoEstorno);

                    }

                    // In account mode calculaTotais hides these buttons while a discount or
                    // surcharge exists; they are shown again here, and the following recalculation
                    // hides them again if another such row remains.
                    if (isRecebimentoConta && listaRecebimentosAdicionados.getFormaRecebimento(indiceRemover).isDesconto()) {
                        btnPagarParcial.setVisible(true);
                        btnAcrescimoRecebimento.setVisible(true);
                    }

                    if (isRecebimentoConta && listaRecebimentosAdicionados.getFormaRecebimento(indiceRemover).isAcrescimo()) {
                        btnPagarParcial.setVisible(true);
                        btnDescontoRecebimento.setVisible(true);
                    }

                    /*Retorna o valor do desconto scanntech ao saldo e seta a flag para não aparecer mais no recebimento */
                    if (listaRecebimentosAdicionados.getFormaRecebimento(indiceRemover).getIsTipo() == 99) {
                        limparScanntech();
                        valorRecebimento = valorRecebimento.add(listaRecebimentosAdicionados.getFormaRecebimento(indiceRemover).getValorRecebido());
                        txtSubtotal.setText(Global.formataValor.format(valorRecebimento));
                        btnScanntechFormaPago.setVisible(false);
                    }

                    // If the removed payment's card bin is in the promotion bin list, the
                    // promotion card requirement is marked as no longer met.
                    String binRemover = listaRecebimentosAdicionados.getFormaRecebimento(indiceRemover).getFormaRecebimento().getBin();
                    if (Global.isScanntechFormasPago && Global.listaBines.stream().anyMatch(b -> b.getBin().equals(binRemover))) {
                        Global.utilizouFormaPagoScanntech = false;
                    }

                    // A trade-in credit row offers two choices: the first reverses the trade-in;
                    // any other answer, including closing the dialog, drops the mapping and prints
                    // the credit voucher so the customer keeps the credit.
                    if (!trocasRealizadas.isEmpty() && trocasRealizadas.containsKey(indiceRemover)) {

                        Object[] options = {"Estonar", "<html>Remover o recebimento e imprimir<br/> o comprovante de crédito</html>"};

                        int i = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(), "O recebimento é referente a uma troca.\n" + "Deseja estornar a troca?", "Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);

                        if (i == JOptionPane.YES_OPTION) {

                            estornarTrocaRealizada(indiceRemover);
                            // estornarTrocaRealizada leaves the mapping in place when reversal
                            // fails; the break then leaves the switch before the row is removed.
                            if (trocasRealizadas.containsKey(indiceRemover)) {
                                break;
                            }

                        } else {
                            creditosSelecionados.remove(trocasRealizadas.get(indiceRemover).getPessoaCredito());
                            ImprimirGeral.imprimirCredito(trocasRealizadas.get(indiceRemover).getPessoaCredito());
                            trocasRealizadas.remove(indiceRemover);
                        }

                    }
                    
                    // Removing the quantity-discount row (type 98) reloads the sale and zeroes
                    // totalDescontoQuantidade.
                    if (listaRecebimentosAdicionados.getFormaRecebimento(indiceRemover).getIsTipo() == 98) {
                        limparDescontoPorQtd();
                    }

                    if (listaRecebimentosAdicionados.getFormaRecebimento(indiceRemover).getIsTipo() != 99 && !isRecebimentoConta && !listaRecebimentosAdicionados.getFormaRecebimento(indiceRemover).isDesconto()) {
                                                
                    }

                    // Verifica se existe a transação informada no TEF
                    VendaRecebimento recebimentoRemovido = listaRecebimentosAdicionados.getFormaRecebimento(indiceRemover);
                    // The transaction number stored on the row is what identifies the matching TEF
                    // transaction below.
                    String numTransProcurado = recebimentoRemovido.getNumeroTransacao();
                    // Starts as true, so rows with no TEF transaction, or whose transaction is not
                    // found in the lists, go straight to estornarRecebimentoTEF.
                    boolean tefCancelamentoOk = true;

                    // Seleciona o modelo TEF da transação removida
                    ElevaTEFModelo modeloDaLinha = ElevaTEFModelo.valueOfModeloCodigo(recebimentoRemovido.getModeloTEFCodigo());

                    // Caso a transação seja compatível com o modelo TEF, efetua o ESTORNO e a REMOÇÃO da transação
                    if (modeloDaLinha == ElevaTEFModelo.DESTAXA && !ElevaTEFUtils.lstPagamentosTEFDestaxa.isEmpty()) {
                        /* Verifica o indice do objeto TEF coerente com os dados do objeto contido na tabela
                         * de recebimentos */
                        final int indiceEncontrado = IntStream.range(0, ElevaTEFUtils.lstPagamentosTEFDestaxa.size())
                                .filter(indice -> numTransProcurado.equals(ElevaTEFUtils.lstPagamentosTEFDestaxa.get(indice).getCodigoAutorizacaoTransacao()))
                                .findFirst().orElse(-1);

                        // For the first TEF model the row's number is matched against the
                        // authorization code; when found, a cancellation dialog is opened for that
                        // list index and its result decides whether removal proceeds.
                        if (indiceEncontrado > -1) {
                            // Cancelar a transação
                            elevaTefDestaxa = new ElevaTefDestaxa(PrincipalView.getPrincipal(), true, BigDecimal.ZERO, "", ElevaTEFDestaxaTipoOperacao.CANCELAMENTO_COM_DADOS, indiceEncontrado);
                            elevaTefDestaxa.setVisible(true);
                            tefCancelamentoOk = elevaTefDestaxa.isOperacaoOk();
                        }

                    }

                    // For the second TEF model the row's number is matched against getNSU_TEF
                    // instead, with the same cancel-then-check flow.
                    if (modeloDaLinha == ElevaTEFModelo.ELGIN && !ElevaTEFUtils.lstPagamentoTEFElgin.isEmpty()) {
                        /* Verifica o indice do objeto TEF coerente com os dados do objeto contido na tabela
                         * de recebimentos */
                        final int indiceEncontrado = IntStream.range(0, ElevaTEFUtils.lstPagamentoTEFElgin.size())
                                .filter(indice -> numTransProcurado.equals(ElevaTEFUtils.lstPagamentoTEFElgin.get(indice).getNSU_TEF()))
                                .findFirst().orElse(-1);

                        if (indiceEncontrado > -1) {
                            // Cancelar a transação
                            elevaTEFElgin = new ElevaTEFElgin(PrincipalView.getPrincipal(), true, BigDecimal.ZERO, "", ElevaTEFElginTipoOperacao.CANCELAMENTO_COM_DADOS, indiceEncontrado);
                            elevaTEFElgin.setVisible(true);
                            tefCancelamentoOk = elevaTEFElgin.isOperacaoOk();
                        }

                    }

                    if (tefCancelamentoOk) {
                        // A general reversal step runs only after any model-specific cancellation
                        // succeeded, and its result also gates the removal.
                        tefCancelamentoOk = ElevaTEFUtils.estornarRecebimentoTEF(this, recebimentoRemovido);
                    }

                    // Remove o recebimento e recalcula o total desde que o estorno TEF tenha sucedido
                    if (tefCancelamentoOk) {
                        // Remove first, then shift trade-in indexes past the removed row, then
                        // recompute; recalculating before reindexing would leave trasRealizadas
                        // keys pointing at the wrong rows.
                        listaRecebimentosAdicionados.removeRecebimento(indiceRemover);
                        reindexarTrocas(indiceRemover);
                        recalculaTotal();
                    }

                }
                break;
            default:
                break;
        }


    }

    private void txtSaldoKeyPressed(java.awt.event.KeyEvent evt) {
        teclasAtalho(evt);
    }

    /**
     * Closes an account with less than the full amount. Grouped accounts (more than one parcel)
     * are refused, and nothing happens without launched entries. When totalLancado exceeds the
     * value shown in txtTotalRecebido the excess is stored as change and taken off the last entry;
     * e.g. launched 50 against 45 shown gives change 5 and the last entry drops by 5.
     */
    private void btnPagarParcialActionPerformed(java.awt.event.ActionEvent evt) {
        if (Global.contaRecebimento.getParcelas().size() > 1) {
            JOptionPane.showMessageDialog(this, "Não é possível fazer o pagamento parcial em contas agrupadas!", "ATENÇÃO", JOptionPane.INFORMATION_MESSAGE);
        } else if (!listaRecebimentosAdicionados.recebimentos.isEmpty()) {
            Global.contaRecebimento.setParcial(true);
            Global.contaRecebimento.setRecebimentos(listaRecebimentosAdicionados.recebimentos);
            calculaTotais();
            Global.contaRecebimento.setDescontoFinalizacao(totalDesconto);

            if (totalLancado.compareTo(new BigDecimal(txtTotalRecebido.getText().replaceAll(",", "."))) > 0) {
                Global.contaRecebimento.setValorTroco(totalLancado.subtract(new BigDecimal(txtTotalRecebido.getText().replaceAll(",", "."))));
                listaRecebimentosAdicionados.recebimentos.get(listaRecebimentosAdicionados.recebimentos.size() - 1).setValorRecebido(listaRecebimentosAdicionados.recebimentos.get(listaRecebimentosAdicionados.recebimentos.size() - 1).getValorRecebido().subtract(Global.contaRecebimento.getValorTroco()));
            }

            Global.contaRecebimento.setValorTotal(totalLancado);
            // The single parcel records the launched total as paid; the account is marked finished
            // and the dialog disposes without going through recalculaTotal.
            Global.contaRecebimento.getParcelas().get(0).setValorPago(totalLancado);
            Global.contaRecebimento.setFinalizado(true);

            dispose();
        }

    }

    /**
     * Each time the dialog gains focus, the cursor returns to the balance field with its text
     * selected, ready for a new amount.
     */
    private void formWindowActivated(java.awt.event.WindowEvent evt) {
        txtSaldo.requestFocus();
        txtSaldo.selectAll();
    }

    /**
     * Surcharge is refused while a promotion discount is applied; otherwise it needs the function
     * permission or a supervisor release.
     */
    private void btnAcrescimoRecebimentoActionPerformed(java.awt.event.ActionEvent evt) {
        if (Global.isDescontoScanntechAplicado) {
            JOptionPane.showMessageDialog(this,
                "Não é possível lançar acréscimos na finalização junto a promoção Scanntech.",
                "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }
        if(LiberacaoPermissaoUtil.possuiPermissaoFuncaoOuLiberacaoSupervisor(AcaoAtalho.ACRESCIMO)){
            abrirAcrescimo();
        }
    }

    // Digitação do número de ordem para selecionar a forma de recebimento
    String strFP = "";
    /**
     * Digits typed on the form table build strFP and select the row whose ordem equals it; a
     * single-shot 600 ms timer, started by the first digit of a burst, clears the buffer. Typing 1
     * then 2 within that window selects ordem 1 and then ordem 12.
     */
    boolean isDigitando = false;

    private void lstFormasRecebimentoKeyTyped(java.awt.event.KeyEvent evt) {
        if (Character.isDigit(evt.getKeyChar())) {
            strFP += evt.getKeyChar();

            // Every row is compared, so when no ordem matches the current buffer the previous
            // selection is left as it was.
            for (int i = 0; i < listaFormasRecebimento.getLinhas().size(); i++) {
                if (Integer.toString(listaFormasRecebimento.getLinhas().get(i).getOrdem()).equals(strFP)) {
                    lstFormasRecebimento.requestFocus();
                    lstFormasRecebimento.setRowSelectionInterval(i, i);
                }

            }

            // The timer is not restarted by later digits, so the window counts from the first
            // digit, not the last.
            if (!isDigitando) {
                isDigitando = true;
                ActionListener action = new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        strFP = "";
                        isDigitando = false;
                    }
                };
                Timer timer = new Timer(600, action);
                timer.setRepeats(false);
                timer.start();
            }
        }
    }

    /**
     * Removes the customer from the sale and hides the customer panel.
     */
    private void btnRemoverActionPerformed(java.awt.event.ActionEvent evt) {
        removeCliente();

    }

    /**
     * Lets the operator re-run the cashback offer manually, with the same guards as the automatic
     * offer on show.
     */
    private void btnIncluirCashbackActionPerformed(java.awt.event.ActionEvent evt) {
        verificarEOfereserCashbackFidelidade();
    }


    /**
     * Discount is refused while a promotion discount is applied; otherwise it needs the function
     * permission or a supervisor release.
     */
    private void btnDescontoRecebimentoActionPerformed(java.awt.event.ActionEvent evt) {
        if(Global.isDescontoScanntechAplicado){
            JOptionPane.showMessageDialog(this, "Não é possível lançar desconto na finalização junto a promoções Scanntech.", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }
        if(LiberacaoPermissaoUtil.possuiPermissaoFuncaoOuLiberacaoSupervisor(AcaoAtalho.DESCONTO)){
            abrirDesconto();
        }
    }

    /**
     * Reached because the close operation is DO_NOTHING_ON_CLOSE; closing goes through the same
     * checks as ESC.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        tentarFecharTela();
    }

    /**
     * Freight is refused while a promotion discount is applied; otherwise it needs the function
     * permission or a supervisor release.
     */
    private void btnFreteActionPerformed(java.awt.event.ActionEvent evt) {
        if (Global.isDescontoScanntechAplicado) {
            JOptionPane.showMessageDialog(this,
                "Não é possível lançar frete na finalização junto a promoções Scanntech.",
                "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (LiberacaoPermissaoUtil.possuiPermissaoFuncaoOuLiberacaoSupervisor(AcaoAtalho.FRETE)) {
            abrirFrete();
        }
    }

    /**
     * Choosing home delivery (indPres 4) requires a customer and then a carrier. Any failure
     * resets the combo to index 0, which fires this handler again and sets indPres back to 1.
     */
    private void cmbTipoAtendimentoActionPerformed(java.awt.event.ActionEvent evt) {
        // Define o tipo de pedido
        Global.venda.setIndPres(cmbTipoAtendimento.getSelectedIndex() == 0 ? 1 : 4);

        if (Global.venda.getIndPres() == 2 || Global.venda.getIndPres() == 3) {
            if (!abrirPesquisaIntermediador()) {
                JOptionPane.showMessageDialog(this, "Para emitir NFC-e de entrega a domicilio é necessário ter as informações do cliente", "Atenção", JOptionPane.WARNING_MESSAGE);
                cmbTipoAtendimento.setSelectedIndex(0);
            }
        } else if (Global.venda.getIndPres() == 4) {
            if (!abrirPesquisaCliente()) {
                JOptionPane.showMessageDialog(this, "Para emitir NFC-e de entrega a domicilio é necessário ter as informações do cliente", "Atenção", JOptionPane.WARNING_MESSAGE);
                cmbTipoAtendimento.setSelectedIndex(0);
                return;
            }

            // On success the carrier's name is shown in the deliverer panel that limparCampos hid.
            if (!abrirPesquisaTransportador()) {
                JOptionPane.showMessageDialog(this, "Para emitir NFC-e de entrega a domicilio é necessário ter as informações do transportador", "Atenção", JOptionPane.WARNING_MESSAGE);
                cmbTipoAtendimento.setSelectedIndex(0);
            } else {
                lblEntregador.setText(Global.venda.getTransportador().getNomeRazaoSocial());
                pnEntregador.setVisible(true);
            }
        }
    }

    private void btnScanntechFormaPagoActionPerformed(java.awt.event.ActionEvent evt) {
        aplicaScanntechFormaPago();
    }

    /**
     * ESC goes to tentarFecharTela and stops. Other keys are mapped by Atalhos to an action id;
     * for discount and surcharge an applied promotion only produces a warning here before the
     * dialog opens.
     */
    private void teclasAtalho(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            tentarFecharTela();
            return;
        }
        int ret = Atalhos.teclasAtalho(evt, Atalhos.Origem.Recebimento);

        if (ret == AcaoAtalho.PESQUISA_CLIENTE.getId()) {
            // pesquisar cliente
            adicionaCliente();
        } else if (ret == AcaoAtalho.DESCONTO.getId()) {
            if(Global.isDescontoScanntechAplicado){
                JOptionPane.showMessageDialog(this,
                    "Lançar descontos na finalização junto a promoções Scanntech pode invalidar a sua campanha de promoção.",
                    "Atenção", JOptionPane.WARNING_MESSAGE);
            }
            // desconto
            abrirDesconto();
        } else if (ret == AcaoAtalho.ACRESCIMO.getId()) {
            if(Global.isDescontoScanntechAplicado){
                JOptionPane.showMessageDialog(this,
                    "Lançar acréscimos na finalização junto a promoções Scanntech pode invalidar a sua campanha de promoção.",
                    "Atenção", JOptionPane.WARNING_MESSAGE);
            }
            // acréscimo
            abrirAcrescimo();
        } else if (ret == AcaoAtalho.TROCA_MERCADORIA.getId()) {
            // troca mercadoria
            abrirTrocaMercadoria();
        } else if (ret == AcaoAtalho.FRETE.getId()) {
            //Frete 
            abrirFrete();
        }
    }

    /**
     * Closing is refused while the configured TEF model still has any transaction not reversed.
     * Otherwise, inside a drill-down list the top-level forms are restored; only at the top level
     * is the dialog closed through fecharTela.
     */
    private void tentarFecharTela() {

        // Se houver transações válidas na lista do TEF da Destaxa...
        if (Global.isTEF == ElevaTEFModelo.DESTAXA && !ElevaTEFUtils.lstPagamentosTEFDestaxa.isEmpty() && ElevaTEFUtils.lstPagamentosTEFDestaxa.stream().anyMatch(p -> !p.getEstornoOrEstornado())) {
            // Mostra mensagem de erro
            JOptionPane.showMessageDialog(this, "Antes de cancelar o recebimento, estorne as transações via TEF.", "Atenção", JOptionPane.WARNING_MESSAGE);
            // Interrompe cancelamento.
            return;
        }

        // Se houver transações válidas na lista do TEF da Elgin...
        if (Global.isTEF == ElevaTEFModelo.ELGIN && !ElevaTEFUtils.lstPagamentoTEFElgin.isEmpty() && ElevaTEFUtils.lstPagamentoTEFElgin.stream().anyMatch(p -> !p.isEstornoOrEstornado())) {
            // Mostra mensagem de erro
            JOptionPane.showMessageDialog(this, "Antes de cancelar o recebimento, estorne as transações via TEF.", "Atenção", JOptionPane.WARNING_MESSAGE);
            // Interrompe cancelamento.
            return;
        }

        if (isBoleto || isCartoes || isDebitoConta || isOpcaoTEF) {
            limparFormasRecebimento();
        } else {
            fecharTela();
        }
    }

    /**
     * Launches one payment with the selected form for the amount typed in the balance field.
     * Checks run in order: change rule, required customer, credit limit. Then the form-specific
     * capture either fills the entry, drills into a sub-list and returns, or aborts; the entry's
     * parcels and fees are built, an NSU may be asked, and the row is added and totals
     * recalculated. Any exception is logged and nothing is added.
     */
    @SuppressWarnings("deprecation")
    private void selecionaFormaRecebimento() {
        try {
            // Totals are refreshed first so totalFaltante and the limit check see every row
            // already launched.
            calculaTotais();
            BigDecimal totalFaltante = totalSaldo.subtract(totalLancado);

            // Works on a copy of the table row, because TEF and POS paths replace or change the
            // form before it is stored on the entry.
            FormaRecebimento fp = new FormaRecebimento(listaFormasRecebimento.getFormaRecebimento(lstFormasRecebimento.getSelectedRow()));

            // The typed amount may be less than what is owed, which is how a sale is split across
            // several forms.
            BigDecimal valorRecebido = new BigDecimal(txtSaldo.getText().replace(",", "."));

            // Runs before any dialog so an amount exceeding the balance with a form other than id
            // 1 is rejected before capture starts.
            if (!verificaFormaRecebimentoPermiteTroco(valorRecebido, totalLancado, fp)) {
                return;
            }

            /*Verifica se a forma de pagamento exige cliente e seleciona o cliente*/
            if ((fp.getExigeCliente() > 0 || fp.getIsBoleto() == 1) && !Global.venda.temClienteSelecionado() && fp.getIsPIX() == 0) {
                Object[] options = {"Selecionar cliente", "Voltar"};

                int i = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(), "A forma de recebimento exige um cliente cadastrado.\n" + "Deseja selecionar o cliente?", "Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);

                if (i == JOptionPane.NO_OPTION) {
                    return;
                }

                Pessoa cliente = Principal.abrePesquisaCliente();
                if (cliente != null) {
                    Global.venda.setCliente(cliente);
                }

                // Aborts when the search ended without a customer, and also when adicionaCliente
                // cannot save the sale with that customer.
                if (!Global.venda.temClienteSelecionado()) {
                    return;
                } else {
                    if (!adicionaCliente()) {
                        JOptionPane.showMessageDialog(this, "Não foi possível adicionar o cliente na venda, verifique o cadastro do cliente", "ATENÇÃO", JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                }
            }

            // Customers flagged by naoBloquearLimite skip this check. Example: limit 500,
            // credit-controlled entries already 300, new amount 250 gives 550, above 500, so the
            // payment is refused.
            if (fp.getIsControleCredito() == 1 && Global.venda.temClienteSelecionado() && !Global.venda.getCliente().naoBloquearLimite()) {
                if (Global.venda.getCliente().getLimiteCreditoLoja().compareTo(valorRecebido.add(totalLancadoControleCredito)) == -1) {
                    JOptionPane.showMessageDialog(this, "Limite de crédito insuficiente", "ATENÇÃO", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
            }
            
            VendaRecebimento recebimento = new VendaRecebimento();

            /*Forma de recebimento não operadora de cartão*/
            if (!isCartoes && !isDebitoConta && !isBoleto) {

                // Gift-card forms always go through barcode search; the found credit is rejected
                // when it was already launched, and a cancelled search aborts.
                if (fp.getIsGiftCard() == 1) {
                    PesquisarCreditoBarras frmPesquisarCreditoBarras = new PesquisarCreditoBarras(this, true);
                    frmPesquisarCreditoBarras.setVisible(true);
                    PessoaCredito pc = frmPesquisarCreditoBarras.getPessoaCreditoSelecionado();

                    if (creditosSelecionados.contains(pc)) {
                        JOptionPane.showMessageDialog(this, "GiftCard já utilizado!", "Atneção", JOptionPane.WARNING_MESSAGE);
                        return;
                    }

                    if (pc == null) {
                        return;
                    } else {
                        // The credit pays at most what is still owed: owing 80 with a 100 credit
                        // uses 80; owing 120 uses the full 100.
                        if (totalFaltante.compareTo(pc.getValor()) == 1) {
                            valorRecebido = pc.getValor();
                        } else {
                            valorRecebido = totalFaltante;
                        }
                        recebimento.setNumeroTransacao(pc.getRegistroUnicoId());
                        creditosSelecionados.add(pc);

                    }

                } else {

                    // An operator form without TEF is only a group: its card list replaces the
                    // table (filtered to settlement-capable ones in account mode) and isCartoes
                    // makes the next pick skip this branch and go straight to parcel building.
                    if (fp.getIsOperadora() > 0 && fp.getIsTEF() == 0) {

                        listaFormasRecebimento.limpar();
                        if(isRecebimentoConta){
                            listaFormasRecebimento.setLinhas(fp.getFormaRecebimentoCartao().stream().filter(s -> s.getIsQuitarParcela() == 1).collect(Collectors.toList()));
                        } else {
                            listaFormasRecebimento.setLinhas(fp.getFormaRecebimentoCartao());
                        }
                        isCartoes = true;

                        return;
                    } else if (fp.getFormaRecebimentoId() == 6) {

                        // Form id 6 with no card entries does nothing; otherwise its list is shown
                        // and isDebitoConta set, like the card group above.
                        if (fp.getFormaRecebimentoCartao().size() < 1) {
                            return;
                        }

                        listaFormasRecebimento.limpar();
                        listaFormasRecebimento.setLinhas(fp.getFormaRecebimentoCartao());
                        isDebitoConta = true;

                        return;
                    } else if (fp.getFormaRecebimentoId() == 7) {

                        listaFormasRecebimento.limpar();
                        listaFormasRecebimento.setLinhas(fp.getFormaRecebimentoBoleto());
                        isBoleto = true;

                        return;
                    } else if (fp.getFormaRecebimentoId() == 8 || fp.getIsGiftCard() == 1) {

                        boolean abrirPesquisaBarras = false;

                        // With a customer, PopCreditoCliente either supplies the amount to use
                        // from the customer's credit, asks for a barcode search instead, or
                        // aborts. Without a customer the barcode search is the only route.
                        if (Global.venda.temClienteSelecionado()) {
                            PopCreditoCliente pcc = new PopCreditoCliente(this, true, Global.venda.getCliente().getPessoaId(), valorRecebido, totalCreditoPessoaSelecionada);
                            pcc.setVisible(true);

                            // The used amount also goes into totalCreditoPessoaSelecionada so the
                            // next credit use sees less available.
                            if (pcc.utilizarSaldo) {
                                valorRecebido = pcc.valorUtilizado;
                                totalCreditoPessoaSelecionada = totalCreditoPessoaSelecionada.add(pcc.valorUtilizado);
                            } else {
                                if (pcc.buscarCodBarras) {
                                    abrirPesquisaBarras = true;
                                } else {
                                    return;
                                }
                            }
                        } else {
                            abrirPesquisaBarras = true;
                        }

                        if (abrirPesquisaBarras) {
                            PesquisarCreditoBarras frmPesquisarCreditoBarras = new PesquisarCreditoBarras(this, true);
                            frmPesquisarCreditoBarras.setVisible(true);
                            PessoaCredito pc = frmPesquisarCreditoBarras.getPessoaCreditoSelecionado();
                            
                            if (creditosSelecionados.contains(pc)) {
                                JOptionPane.showMessageDialog(this, "Credito já utilizado!", "Atneção", JOptionPane.WARNING_MESSAGE);
                                return;
                            }

                            if (pc == null) {
                                return;
                            } else {
                                if (totalFaltante.compareTo(pc.getValor()) == 1) {
                                    valorRecebido = pc.getValor();
                                } else {
                                    valorRecebido = totalFaltante;
                                }
                                recebimento.setNumeroTransacao(pc.getRegistroUnicoId());
                                creditosSelecionados.add(pc);

                            }
                        }
                    } else if (fp.getIsPIX() == 2) {
                        PopPIXQRcode pQrcode = new PopPIXQRcode(PrincipalView.getPrincipal(), true, "matera", valorRecebido, Global.venda.getVendaUnicoId());
                        pQrcode.setVisible(true);
                        if (pQrcode.isSituacaoPIX == 1) {
                            Global.recebimentosPIX.add(pQrcode.pTr);
                        } else {
                            return;
                        }
                    } else if (fp.getIsPIX() == 3) {
                        PopPIXQRcode pQrcode = new PopPIXQRcode(PrincipalView.getPrincipal(), true, "fiserv", valorRecebido, Global.venda.getVendaUnicoId());
                        pQrcode.setVisible(true);
                        if (pQrcode.isSituacaoPIX == 1) {
                            Global.recebimentosPIX.add(pQrcode.pTr);
                        } else {
                            return;
                        }
                    } else if (fp.getIsPIX() == 4) {
                        PopPIXQRcode pQrcode = new PopPIXQRcode(PrincipalView.getPrincipal(), true, "efi", valorRecebido, Global.venda.getVendaUnicoId());
                        pQrcode.setVisible(true);
                        if (pQrcode.isSituacaoPIX == 1) {
                            Global.recebimentosPIX.add(pQrcode.pTr);
                        } else {
                            return;
                        }
                    } else if (ElevaTEFUtils.isFormaTEF(fp)) {
                        // TEF
                        /*
                         * Captura a transação através do TEF
                         */
                        ElevaTEFTransacao transacao = ElevaTEFUtils.recebimentoTEF(this, fp, valorRecebido, listaRecebimentosAdicionados.getRowCount() + 1);

                        // Marca o uso da forma de pagamento Scanntech quando o bin e o tipo de pagamento forem compatíveis com a promoção.
                        if (Global.isScanntechFormasPago) {
                            // With card-bound promotions active, the card's bin is looked up; the
                            // flag is set when any matching bin pairs its payment type code with
                            // the NFC-e payment code in one of the two combinations listed.
                            List<ScanntechCartaoBines> binesPagos;

                            binesPagos = Global.listaBines.stream()
                                    .filter(b -> b.getBin().equals(transacao.getBin()))
                                    .collect(Collectors.toList());

                            for (int b = 0; binesPagos.size() > b; b++) {
                                if (binesPagos.get(b).getCodigoTipoPagamento() == 13 && transacao.getTPagNFCe().equals("04")
                                        || binesPagos.get(b).getCodigoTipoPagamento() == 10 && transacao.getTPagNFCe().equals("03")) {

                                    Global.utilizouFormaPagoScanntech = true;
                                }
                            }

                            // o pagamento aprovado entra no recebimento, onde o operador o pode remover
                            if (!Global.utilizouFormaPagoScanntech) {
                                JOptionPane.showMessageDialog(this, "O cartão selecionado não está incluso na promoção. \n"
                                        + "Utilize um cartão e/ou forma válida.", "Atenção", JOptionPane.ERROR_MESSAGE);
                            }
                        }
                        /* Interrompe caso o pagamento não seja concluído */
                        if (!transacao.isConcluida()) {
                            return;
                        }

                        // dados específicos deste recebimento
                        recebimento.setNumeroTransacao(transacao.getNSU());
                        // The form's own integrator CNPJ takes precedence; the credenciadora CNPJ
                        // reported by the transaction is used only when the form has none.
                        recebimento.setCnpjCredenciadora(fp.getCnpjIntegradora() != null && !fp.getCnpjIntegradora().equals("") ? fp.getCnpjIntegradora() : transacao.getCnpjCredenciadora());
                        recebimento.setModeloTEFCodigo(transacao.getModelo() != null ? transacao.getModelo().getModeloCodigo() : 0);

                        // dados genéricos desta forma de recebimento
                        fp = transacao.getFormaRecebimentoTEF();
                        fp.settBand(transacao.getTBandNFCe());
                        fp.setCodigoNfe(transacao.getTPagNFCe());
                        fp.setIsTEF(1);
                        fp.setFormaRecebimento(transacao.getFormaRecebimento());
                        // Replacing the first prazo requires the form to carry at least one; the
                        // TEF prazo then drives the parcel loop below.
                        fp.getPrazos().set(0, transacao.getPrazoTEF());
                        fp.setBin(transacao.getBin());
                        fp.setEmbosso(transacao.getEmbosso());

                        Global.numPagTEF++;
                    } else if (fp.getIsTEF() == 2) {

                        // POS capture (isTEF 2): acquirer 1 uses the ElevaPOSStone dialog and
                        // aborts on cancel or failure; any other acquirer goes through
                        // VeloSmartPayService. Both mark the entry as POS capture and count it in
                        // Global.numPagPOS.
                        if (fp.getAdquirentePOS() == 1) {
                            // STONE
                            ElevaPOSStone elevaPOS = new ElevaPOSStone(this, true, Global.venda.getVendaUnicoId(), valorRecebido, fp);
                            elevaPOS.setVisible(true);
                            if (elevaPOS.canceladoOperador || !elevaPOS.operacaoOk) {
                                return;
                            }
                            ElevaTEFTransacao transacao = elevaPOS.getTransacaoPOS();
                            recebimento.setNumeroTransacao(transacao.getNSU());
                            recebimento.setCnpjCredenciadora(transacao.getCnpjCredenciadora());
                            recebimento.setCapturaPOS(true);
                            fp = transacao.getFormaRecebimentoTEF();
                            fp.setIsTEF(1);
                            fp.setFormaRecebimento(transacao.getFormaRecebimento());
                            fp.getPrazos().set(0, transacao.getPrazoTEF());

                            Global.numPagPOS++;
                        } else {
                            ElevaTEFTransacao transacao = VeloSmartPayService.recebimentoVeloSmartPay(this, fp, valorRecebido, listaRecebimentosAdicionados.getRowCount() + 1);
                            if (!transacao.isConcluida()) {
                                return;
                            }

                            // dados específicos deste recebimento
                            recebimento.setNumeroTransacao(transacao.getNSU());
                            recebimento.setCnpjCredenciadora(transacao.getCnpjCredenciadora());
                            recebimento.setCapturaPOS(true);

                            // dados genéricos desta forma de recebimento
                            fp = transacao.getFormaRecebimentoTEF();
                            fp.settBand(transacao.getTBandNFCe());
                            fp.setCodigoNfe(transacao.getTPagNFCe());
                            fp.setIsTEF(1);
                            fp.setFormaRecebimento(transacao.getFormaRecebimento());
                            fp.getPrazos().set(0, transacao.getPrazoTEF());

                            Global.numPagPOS++;
                        }

                    }
                }

            }

            /*A FORMA DE RECEBIMENTO PARCELA O VALOR*/
            if (fp.getPrazos() != null && ((fp.getPrazos().size() > 1 || fp.getFormaRecebimentoId() == 5) && fp.getIsPIX() == 0 && fp.getIsTEF() == 0 && fp.getIsGiftCard() == 0)) {
                /*Verifica se a forma de recebimento exige CLIENTE*/
                if ((fp.getFormaRecebimentoId() == 5 || fp.getExigeCliente() == 1) && Global.pessoaGiftCard == null && Global.isRecebimentoGiftCard) {
                    JOptionPane.showMessageDialog(this, "É necessário selecionar cliente para utilizar esta forma de recebimento.", "ATENÇÃO", JOptionPane.WARNING_MESSAGE);
                    Global.pessoaGiftCard = Principal.abrePesquisaCliente();
                    if (Global.pessoaGiftCard == null) {
                        return;
                    }

                    if (fp.getIsControleCredito() == 1 && !Global.pessoaGiftCard.naoBloquearLimite()) {
                        if (Global.pessoaGiftCard.getLimiteCreditoLoja().compareTo(valorRecebido.add(totalLancadoControleCredito)) == -1) {
                            JOptionPane.showMessageDialog(this, "Limite de crédito insuficiente", "ATENÇÃO", JOptionPane.INFORMATION_MESSAGE);
                            return;
                        }
                    }

                }

                abrirPrazos(fp);

                return;
            }

            PrazoRecebimento prazoSelecionado = new PrazoRecebimento();
            List<ContaParcela> parcelas = new ArrayList<>();

            // Single-prazo path: the first prazo takes the whole amount and the per-parcel value
            // at scale 6, e.g. 100 over 3 parcels gives 33.333333.
            if (fp.getPrazos() != null && !fp.getPrazos().isEmpty()) {
                prazoSelecionado = fp.getPrazos().get(0);
                prazoSelecionado.setTotal(valorRecebido);
                prazoSelecionado.setValorParcela(valorRecebido.divide(new BigDecimal(prazoSelecionado.getNumParcelas()), 6, RoundingMode.HALF_UP));

                Calendar currentDate = Calendar.getInstance(); // creates calendar
                currentDate.setTime(new Date()); // sets calendar time/date

                Date dataVencimento = new Date();

                BigDecimal totalParcelas = BigDecimal.ZERO;
                BigDecimal diferencaParcela = BigDecimal.ZERO;

                for (int i = 0; i < prazoSelecionado.getNumParcelas(); i++) {

                    Calendar dataBase = Calendar.getInstance();

                    // Forms with no operator get due dates from the prazo. Programmed first:
                    // parcel 0 falls on today + prazoPrimeira and later ones are offset from that
                    // date. Otherwise parcel i falls on today plus: for type 2 the i-th value of
                    // the "|"-separated periodicidade, for type 0 i + 1 months, else (i + 1) ×
                    // periodicidade days, e.g. "30" gives 30, 60, 90.
                    if (fp.getOperadoraId() == 0) {
                        if (prazoSelecionado.getIsPrimeiraProgramada()>0) {
                            dataBase.setTime(currentDate.getTime());
                            dataBase.add(Calendar.DAY_OF_MONTH, prazoSelecionado.getPrazoPrimeira());
                                                       
                                if (i == 0) {
                                    dataVencimento = dataBase.getTime();
                                } else {

                                    if (prazoSelecionado.getTipoPeriodicidade() == 2) {
                                        dataBase.add(Calendar.DAY_OF_MONTH, Integer.parseInt(prazoSelecionado.getPeriodicidade().split("\\|")[i]));
                                    } else if (prazoSelecionado.getTipoPeriodicidade() == 0) {
                                        //Mensal
                                        dataBase.add(Calendar.MONTH, i);
                                    } else {
                                        dataBase.add(Calendar.DAY_OF_MONTH, i * Integer.parseInt(prazoSelecionado.getPeriodicidade()));
                                    }
                                    dataVencimento = dataBase.getTime();
                                }                            
                        } else {
                            if (prazoSelecionado.getTipoPeriodicidade() == 2) {
                                dataBase.add(Calendar.DAY_OF_MONTH, Integer.parseInt(prazoSelecionado.getPeriodicidade().split("\\|")[i]));
                            } else if (prazoSelecionado.getTipoPeriodicidade() == 0) {
                                //Mensal
                                dataBase.add(Calendar.MONTH, i + 1);
                            } else {
                                dataBase.add(Calendar.DAY_OF_MONTH, (i + 1) * Integer.parseInt(prazoSelecionado.getPeriodicidade()));
                            }
                            dataVencimento = dataBase.getTime();
                        }
                    } else if (fp.getTipoCartao() == 4 && i == 0 || (fp.getTipoCartao() != 4)) {
                        dataBase.add(Calendar.DAY_OF_MONTH, (i + 1) * fp.getCreditoEm());
                        dataVencimento = dataBase.getTime();
                    }

                    // The rounding remainder is computed on the last parcel and added to it: three
                    // parcels of 33.333333 sum to 99.999999, so the last one gets 0.000001 more
                    // and the parcels total 100.
                    if (fp.getTipoCartao() == 4 && i == 0 || (fp.getTipoCartao() != 4)) {
                        totalParcelas = totalParcelas.add(prazoSelecionado.getValorParcela());

                        if (i == prazoSelecionado.getNumParcelas() - 1 && totalParcelas != prazoSelecionado.getTotal()) {
                            diferencaParcela = prazoSelecionado.getTotal().subtract(totalParcelas);
                        }

                        BigDecimal valorParcela = prazoSelecionado.getValorParcela();
                        // Card type 4 makes a single row worth the per-parcel value times the
                        // count, i.e. the full amount.
                        valorParcela = fp.getTipoCartao() != 4 ? valorParcela.add(diferencaParcela) : valorParcela.multiply(new BigDecimal(prazoSelecionado.getNumParcelas()));

                        // Parcel fee: zero when the form rate is zero; otherwise the parcel value
                        // times rate / 100 (50 at 3% gives 1.50); for card type 4, rate / 100
                        // times the parcel count.
                        BigDecimal valorTaxaParcela = fp.getTipoCartao() != 4 ? fp.getTaxaOperacao().compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : prazoSelecionado.getValorParcela().add(diferencaParcela).multiply(fp.getTaxaOperacao().divide(new BigDecimal(100)))
                                : fp.getTaxaOperacao().compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : fp.getTaxaOperacao().divide(new BigDecimal(100)).multiply(new BigDecimal(prazoSelecionado.getNumParcelas()));

                        // The compensated flag is 1 for forms without operator and comes from the
                        // form otherwise.
                        parcelas.add(new ContaParcela(dataVencimento, valorParcela, valorTaxaParcela, fp.getOperadoraId() == 0 ? 1 : fp.getIsCompensado(), "", fp.getOperadoraId()));
                    }
                }

            } else {
                // Without prazos the amount becomes one parcel due today, flagged as not
                // compensated and with no fee.
                prazoSelecionado.setTotal(valorRecebido);
                prazoSelecionado.setValorParcela(valorRecebido);

                parcelas.add(new ContaParcela(new Date(), valorRecebido, BigDecimal.ZERO, 0, "", fp.getOperadoraId()));
            }

            recebimento.setFormaRecebimento(fp);
            recebimento.setPrazoRecebimento(prazoSelecionado);
            recebimento.getConta().setContaParcela(parcelas);
            recebimento.setValorRecebido(valorRecebido);
            recebimento.setValorRecebimento(valorRecebido);

            // Entry fee: for card types other than 3 and 4, amount times rate / 100 (200 at 2.5%
            // gives 5.000). For types 3 and 4 the prazo rate, or the form rate when the prazo's is
            // zero, divided by 100 and multiplied by the parcel count.
            BigDecimal valorTaxaOperacao = fp.getTipoCartao() != 4 && fp.getTipoCartao() != 3 ? fp.getTaxaOperacao().compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : recebimento.getValorRecebimento().multiply(fp.getTaxaOperacao().divide(new BigDecimal(100)))
                    : prazoSelecionado.getTaxaOperacao().compareTo(BigDecimal.ZERO) == 0 ? fp.getTaxaOperacao().divide(new BigDecimal(100)).multiply(new BigDecimal(prazoSelecionado.getNumParcelas())) : prazoSelecionado.getTaxaOperacao().divide(new BigDecimal(100)).multiply(new BigDecimal(prazoSelecionado.getNumParcelas()));
            recebimento.setValorTaxaCartao(valorTaxaOperacao);

            // Forms that require an NSU ask for it; cancelling leaves the entry out and only
            // refreshes the totals and form list.
            if (fp.getIsSolicitarNSUVenda() == 1) {
                AdicionaNSU adicionaNSU = new AdicionaNSU(PrincipalView.getPrincipal(), true);
                adicionaNSU.setVisible(true);
                if (adicionaNSU.cancelado) {
                    recalculaTotal();
                    return;
                } else {
                    recebimento.setNumeroTransacao(adicionaNSU.numero);
                }
            }

            // Adding the row and recalculating may finalize and dispose the dialog when this
            // payment covers the balance.
            listaRecebimentosAdicionados.addRecebimento(recebimento);

            recalculaTotal();
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao executar o recebimento", ex);
        }

    }

    /**
     * Only form id 1 may exceed what is owed. Example: balance 100, launched 60, new 50 gives 110,
     * so any other form is refused and the form list is reset.
     */
    private boolean verificaFormaRecebimentoPermiteTroco(BigDecimal valorRecebido, BigDecimal totalLancado, FormaRecebimento fp) {
        if (valorRecebido.add(totalLancado).compareTo(totalSaldo) == 1 && fp.getFormaRecebimentoId() != 1) {
            JOptionPane.showMessageDialog(this, "A forma de recebimento selecionada não permite troco", "Atenção", JOptionPane.ERROR_MESSAGE);
            recalculaTotal();
            return false;
        }

        return true;
    }

    /**
     * Instalment choice: ListaPrazosRecebimento is given the form's prazos and the typed amount
     * and returns a prazo with its own total and per-parcel value. Parcels are built like in
     * selecionaFormaRecebimento, except that the programmed start date is shifted once before the
     * loop and the fee rule differs for card type 3; the difference between the plan total and the
     * typed amount is stored as interest.
     */
    private void abrirPrazos(FormaRecebimento fp) {
        try {
            ListaPrazosRecebimento lpr = new ListaPrazosRecebimento(PrincipalView.getPrincipal(), true, fp.getPrazos(), new BigDecimal(txtSaldo.getText().replace(",", ".")));
            lpr.setVisible(true);
            if (lpr.getPrazoSelecionado() != null) {
                Calendar currentDate = Calendar.getInstance(); // creates calendar
                currentDate.setTime(new Date()); // sets calendar time/date

                Date dataVencimento = new Date();

                BigDecimal totalParcelas = BigDecimal.ZERO;
                BigDecimal diferencaParcela = BigDecimal.ZERO;

                List<ContaParcela> parcelas = new ArrayList<>();
                PrazoRecebimento prazoSelecionado = lpr.getPrazoSelecionado();
                // data da primeira parcela programada
                currentDate.add(Calendar.DAY_OF_MONTH, prazoSelecionado.getPrazoPrimeira());
                   
                for (int i = 0; i < prazoSelecionado.getNumParcelas(); i++) {

                    Calendar dataBase = Calendar.getInstance();

                    if (fp.getOperadoraId() == 0) {
                        if (prazoSelecionado.getIsPrimeiraProgramada()>0) {
                            dataBase.setTime(currentDate.getTime());
                            if (i == 0) {
                                dataVencimento = dataBase.getTime();
                            } else {

                                if (prazoSelecionado.getTipoPeriodicidade() == 2) {
                                    dataBase.add(Calendar.DAY_OF_MONTH, Integer.parseInt(prazoSelecionado.getPeriodicidade().split("\\|")[i]));
                                } else if (prazoSelecionado.getTipoPeriodicidade() == 0) {
                                    //Mensal
                                    dataBase.add(Calendar.MONTH, i);
                                } else {
                                    dataBase.add(Calendar.DAY_OF_MONTH, (i) * Integer.parseInt(prazoSelecionado.getPeriodicidade()));
                                }
                                dataVencimento = dataBase.getTime();
                            }
                        } else {
                            if (prazoSelecionado.getTipoPeriodicidade() == 2) {
                                dataBase.add(Calendar.DAY_OF_MONTH, Integer.parseInt(prazoSelecionado.getPeriodicidade().split("\\|")[i]));
                            } else if (prazoSelecionado.getTipoPeriodicidade() == 0) {
                                //Mensal
                                dataBase.add(Calendar.MONTH, i + 1);
                            } else {
                                dataBase.add(Calendar.DAY_OF_MONTH, (i + 1) * Integer.parseInt(prazoSelecionado.getPeriodicidade()));
                            }
                            dataVencimento = dataBase.getTime();
                        }
                    } else if (fp.getTipoCartao() == 4 && i == 0 || (fp.getTipoCartao() != 4)) {
                        dataBase.add(Calendar.DAY_OF_MONTH, (i + 1) * fp.getCreditoEm());
                        dataVencimento = dataBase.getTime();
                    }

                    if (fp.getTipoCartao() == 4 && i == 0 || (fp.getTipoCartao() != 4)) {
                        totalParcelas = totalParcelas.add(prazoSelecionado.getValorParcela());

                        if (i == prazoSelecionado.getNumParcelas() - 1 && totalParcelas != prazoSelecionado.getTotal()) {
                            diferencaParcela = prazoSelecionado.getTotal().subtract(totalParcelas);
                        }

                        BigDecimal valorParcela = prazoSelecionado.getValorParcela();
                        valorParcela = fp.getTipoCartao() != 4 ? valorParcela.add(diferencaParcela) : valorParcela.multiply(new BigDecimal(prazoSelecionado.getNumParcelas()));

                        BigDecimal valorTaxaParcela = fp.getTipoCartao() != 4 && fp.getTipoCartao() != 3 ? fp.getTaxaOperacao().compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : prazoSelecionado.getValorParcela().add(diferencaParcela).multiply(fp.getTaxaOperacao().divide(new BigDecimal(100)))
                                : prazoSelecionado.getTaxaOperacao().compareTo(BigDecimal.ZERO) == 0 ? fp.getTaxaOperacao().divide(new BigDecimal(100)).multiply(new BigDecimal(prazoSelecionado.getNumParcelas())) : prazoSelecionado.getTaxaOperacao().divide(new BigDecimal(100)).multiply(new BigDecimal(prazoSelecionado.getNumParcelas()));

                        // This parcel constructor takes no operator id, unlike the one used for
                        // single-prazo payments.
                        parcelas.add(new ContaParcela(dataVencimento, valorParcela, valorTaxaParcela, fp.getOperadoraId() == 0 ? 1 : fp.getIsCompensado(), ""));
                    }
                }

                VendaRecebimento recebimento = new VendaRecebimento();
                recebimento.setFormaRecebimento(fp);
                recebimento.setPrazoRecebimento(prazoSelecionado);
                recebimento.getConta().setContaParcela(parcelas);
                recebimento.setValorRecebido(prazoSelecionado.getTotal());
                recebimento.setValorRecebimento(prazoSelecionado.getTotal());
                // Interest is the plan total minus the typed amount; 315 for a 300 amount gives
                // 15, which calculaTotais adds to totalAcrescimo.
                recebimento.setValorJuros(prazoSelecionado.getTotal().subtract(new BigDecimal(txtSaldo.getText().replace(",", "."))));

                if (fp.getIsSolicitarNSUVenda() == 1) {
                    AdicionaNSU adicionaNSU = new AdicionaNSU(PrincipalView.getPrincipal(), true);
                    adicionaNSU.setVisible(true);
                    if (adicionaNSU.cancelado) {
                        recalculaTotal();
                        return;
                    } else {
                        recebimento.setNumeroTransacao(adicionaNSU.numero);
                    }
                }
                listaRecebimentosAdicionados.addRecebimento(recebimento);

                recalculaTotal();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Central recalculation after each change. When launched payments reach the balance it builds
     * retornoRecebimento, handles change, enforces the card promotion and disposes; otherwise it
     * shows what was launched and what remains. The form table is reset in both cases.
     */
    private void recalculaTotal() {
        calculaTotais();

        txtTotalRecebido.setText(Global.formataValor.format(totalSaldo));

        if (totalLancado.compareTo(totalSaldo) >= 0) {
            retornoRecebimento = new RetornoRecebimento();
            retornoRecebimento.setRecebimentos(listaRecebimentosAdicionados.recebimentos);
            retornoRecebimento.setTotalDesconto(totalDesconto);
            retornoRecebimento.setTotalAcrescimo(totalAcrescimo);
            retornoRecebimento.setTotalFrete(totalFrete);
            retornoRecebimento.setCreditosSelecionados(creditosSelecionados);
            retornoRecebimento.setTotalOutros(totalOutros);
            retornoRecebimento.setValorTroco(BigDecimal.ZERO);
            retornoRecebimento.setTotalDescontoQuantidade(totalDescontoQuantidade);

            // Change is only given when cash exceeds it strictly and is taken off the last entry.
            // Example: balance 100, launched 120 with 120 in cash gives change 20 and the last row
            // drops by 20; with only 20 in cash no change is recorded.
            if (totalLancado.compareTo(totalSaldo) > 0) {
                BigDecimal valorTroco = totalLancado.subtract(totalSaldo);

                // troco só é devolvido quando o total em dinheiro o cobre
                if (totalDinheiro.compareTo(valorTroco) == 1) {
                    retornoRecebimento.setValorTroco(valorTroco);
                    listaRecebimentosAdicionados.recebimentos.get(listaRecebimentosAdicionados.recebimentos.size() - 1).setValorRecebido(listaRecebimentosAdicionados.recebimentos.get(listaRecebimentosAdicionados.recebimentos.size() - 1).getValorRecebido().subtract(valorTroco));
                }
            }

            isFinalizar = true;
            DescontoTotal.descontoMemoria = BigDecimal.ZERO;

            // When a card-bound promotion is active and no qualifying card was used, every entry
            // is discarded, the informative promotion row is put back and the dialog stays open.
            if (Global.isScanntechFormasPago && !Global.utilizouFormaPagoScanntech) {
                JOptionPane.showMessageDialog(this, "Para finalizar a venda com esta promoção, é necessário utilizar o cartão e forma corretos. \n"
                        + "Utilize um cartão e/ou forma válida ou retorne a tela de cupom para cancelar o desconto.", "Atenção", JOptionPane.ERROR_MESSAGE);
                listaRecebimentosAdicionados.limpar();
                insereDescontoScanntechInformativo();
                isFinalizar = false;
                return;
            }
            dispose();
        } else {
            // Not covered yet: the received field shows the launched total and the balance field
            // the remaining amount, e.g. balance 100 with 30 launched shows 30 and 70.
            txtTotalRecebido.setText(Global.formataValor.format(totalLancado));
            txtSaldo.setText(Global.formataValor.format(totalSaldo.subtract(totalLancado)));
            txtSaldo.requestFocus();
            txtSaldo.selectAll();
        }

        // Runs after dispose too, leaving the form table at its top level.
        limparFormasRecebimento();
    }

    /**
     * Resets per-dialog state (carnê list, credit and trade-in collections, drill-down flags) and
     * shows the base amount both as subtotal and as the first suggested payment.
     */
    private void limparCampos() {
        Global.arrCarneConta = new ArrayList<>();
        Global.exibirEditarParcelas = false;
        pnEntregador.setVisible(false);
        creditosSelecionados = new ArrayList<>();
        trocasRealizadas = new HashMap<>();
        totalCreditoPessoaSelecionada = BigDecimal.ZERO;

        isCartoes = false;
        isDebitoConta = false;
        isBoleto = false;
        isOpcaoTEF = false;

        txtTotalRecebido.setText("0,00");
        txtSubtotal.setText(Global.formataValor.format(valorRecebimento));
        txtSaldo.setText(Global.formataValor.format(valorRecebimento));

    // Fills the customer panel, or hides it when the sale has no customer.
    adicionaCliente();

        txtSaldo.requestFocus();
        txtSaldo.selectAll();
    }

    /**
     * Shows the customer's name, address, credit limit, points with cashback value and bonus, then
     * saves the sale through VendaDAO. Returns true with no customer or when the save reports
     * success; a save returning false gives false, and an exception also removes the customer.
     */
    private boolean adicionaCliente() {
        if (Global.venda.temClienteSelecionado()) {
            pnCliente.setVisible(true);
            lblCliente.setText(Global.venda.getCliente().getNomeRazaoSocial());
            lblClienteEndereco.setText(Global.venda.getCliente().getEndereco().toString());
            lblLimiteDisponivel.setText("R$ " + Global.formataValor.format(Global.venda.getCliente().getLimiteCreditoLoja()));

            // CASHBACK FIDELIDADE - Formato clean: R$ X,XX
            BigDecimal vcf = Global.venda.getCliente().getValorCashbackFidelidade();
            String descCashback = Global.venda.getCliente().totalPontosDescricao();
            if (vcf != null && vcf.compareTo(BigDecimal.ZERO) > 0) {
                descCashback += " (R$ " + Global.formataValor.format(vcf) + ")";
            }
            lblPontosCliente.setText(descCashback);

            lblBonusCliente.setText("R$ " + Global.formataValor.format(Global.venda.getCliente().getBonusCashback()));

            // CASHBACK FIDELIDADE - Mostra botão se tiver saldo
            BigDecimal valorCashback = Global.venda.getCliente().getValorCashbackFidelidade();
            btnIncluirCashback.setVisible(valorCashback != null && valorCashback.compareTo(BigDecimal.ZERO) > 0);

            try {
                if (VendaDAO.atualizaVenda(Global.venda)) {
                    return true;
                }
            } catch (Exception ex) {
                removeCliente();
                return false;
            }
        } else {
            pnCliente.setVisible(false);
            return true;
        }

        return false;
    }

    /**
     * Public so other screens can clear the customer; besides the sale-level removal it blanks the
     * labels and hides the cashback button and panel.
     */
    public void removeCliente() {
        Principal.removeCliente();
        lblCliente.setText("");
        lblClienteEndereco.setText("");
        btnIncluirCashback.setVisible(false);
        pnCliente.setVisible(false);
    }

    /**
     * Discounts are only allowed before any real payment. A launched discount becomes a row
     * flagged isDesconto; totals are recalculated even when nothing was launched. A discount equal
     * to the balance brings it to zero, which counts as covered and closes the dialog.
     */
    private void abrirDesconto() {
        calculaTotais();

        if (temRecebimento) {
            JOptionPane.showMessageDialog(this, "Não é possível adicionar desconto com algum recebimento lançado", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }

        try {
            DescontoTotal descontoTotal = new DescontoTotal(PrincipalView.getPrincipal(), isRecebimentoConta, totalSaldo, valorRecebimento);
            descontoTotal.setVisible(true);

            if (descontoTotal.isLancouDesconto) {
                VendaRecebimento recebimentoDesconto = new VendaRecebimento();
                recebimentoDesconto.setFormaRecebimento(new FormaRecebimento("Desconto"));
                recebimentoDesconto.setIsDesconto(true);
                recebimentoDesconto.setValorRecebido(descontoTotal.valorDesconto);

                listaRecebimentosAdicionados.addRecebimento(recebimentoDesconto);
            }

            recalculaTotal();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rule as discount; the launched surcharge amount is read from Global.valorAcrescimo.
     */
    private void abrirAcrescimo() {
        calculaTotais();

        if (temRecebimento) {
            JOptionPane.showMessageDialog(this, "Não é possível adicionar acréscimo com algum recebimento lançado", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }

        try {
            AcrescimoTotal at = new AcrescimoTotal(PrincipalView.getPrincipal(), totalSaldo, isRecebimentoConta);
            at.setVisible(true);

            if (at.isLancouAcrescimo) {
                VendaRecebimento recebimentoAcrescimo = new VendaRecebimento();
                recebimentoAcrescimo.setFormaRecebimento(new FormaRecebimento("Acrescimo"));
                recebimentoAcrescimo.setIsAcrescimo(true);
                recebimentoAcrescimo.setValorRecebido(Global.valorAcrescimo);

                listaRecebimentosAdicionados.addRecebimento(recebimentoAcrescimo);
            }

            recalculaTotal();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Freight is edited in place: the last existing freight row, if any, is passed to ValorFrete
     * and updated; a new row is only added when none existed. Account mode ignores the call.
     */
    private void abrirFrete() {
        
        if(!isRecebimentoConta){
            try {
            VendaRecebimento recebimentoFrete = new VendaRecebimento();
            recebimentoFrete.setValorRecebido(BigDecimal.ZERO);

            boolean isEdicao = false;

            for (VendaRecebimento fr : listaRecebimentosAdicionados.recebimentos) {
                if (fr.isFrete()) {
                    recebimentoFrete = fr;
                    isEdicao = true;
                }
            }

            ValorFrete valFrete = new ValorFrete(PrincipalView.getPrincipal(), recebimentoFrete.getValorRecebido());

            valFrete.setVisible(true);

            if (valFrete.isLancouFrete) {
                recebimentoFrete.setFormaRecebimento(new FormaRecebimento("Frete"));
                recebimentoFrete.setIsFrete(true);
                recebimentoFrete.setValorRecebido(valFrete.valorFrete);

                if (!isEdicao) {
                    listaRecebimentosAdicionados.addRecebimento(recebimentoFrete);
                }
            }
            recalculaTotal();
        } catch (Exception e) {
            e.printStackTrace();
        }

        }
        
    }

    /**
     * Abre a pesquisa de cliente para emissão de NFC-e a domicilio, caso a
     * venda ainda não tenha cliente.
     *
     * @return boolean - Retorna 'true' quando há cliente selecionado na venda.
     */
    private boolean abrirPesquisaCliente() {
        // When the sale already has a customer nothing is opened and the result is true.
        if (!Global.venda.temClienteSelecionado()) {
            Pessoa cliente = Principal.abrePesquisaCliente();
            if (cliente != null) {
                Global.venda.setCliente(cliente);
            }

            if (!Global.venda.temClienteSelecionado()) {
                return false;
            } else {
                if (!adicionaCliente()) {
                    JOptionPane.showMessageDialog(this, "Não foi possível adicionar o cliente na venda, verifique o cadastro do cliente", "ATENÇÃO", JOptionPane.WARNING_MESSAGE);
                    return false;
                }
            }
        }
        return true;
    }

    private boolean abrirPesquisaTransportador() {
        // A cancelled search keeps any carrier already on the sale, so the result can still be
        // true.
        Pessoa transportador = Principal.abrePesquisaTransportador();

        if (transportador != null) {
            Global.venda.setTransportador(transportador);
        }

        return !(Global.venda.getTransportador() == null
                || Global.venda.getTransportador().getNomeRazaoSocial() == null
                || Global.venda.getTransportador().getNomeRazaoSocial().equalsIgnoreCase(""));
    }

    /**
     * Abre a pesquisa de intermediador marketplace para emissão de NFC-e a
     * domicilio.
     *
     * @return boolean - Retorna 'true' quando o intermediador com identificador
     * e cnpj está definido na venda.
     */
    private boolean abrirPesquisaIntermediador() {
        IntermediadorMarketplace intermediador = Principal.abreIntermediadorMarketplace();

        if (intermediador != null) {
            Global.venda.setIntermediadorMarketplaceId(intermediador.getIntermediadorMarketplaceId());
            Global.venda.setIdentificadorIntermediador(intermediador.getIdentificador());
            Global.venda.setCNPJIntermediador(intermediador.getCNPJ());
            Global.venda.setIndIntermed(1);
        }

        return !(Global.venda.getIntermediadorMarketplaceId() <= 0
                || Global.venda.getIdentificadorIntermediador() == null
                || Global.venda.getCNPJIntermediador().equalsIgnoreCase(""));
    }

    /**
     * VERIFICA SE EXISTE UM VALOR DE DESCONTO E INSERE NA LISTA DE RECEBIMENTOS
     */
    private void verificaDescontoPromocao() {
        /* Verifica desconto por quantidade*/
        List<VendaProduto> itensDescontoQtd = VendaDAO.getDescontoPrecoQtdPedidoId(Global.venda.getVendaUnicoId());

        // Sums the discount of every item returned for this sale and rounds to cents, e.g. 12.345
        // becomes 12.35; a positive total becomes a type-98 row.
        totalDescontoQuantidade = BigDecimal.ZERO;

        for (VendaProduto it : itensDescontoQtd) {
            totalDescontoQuantidade = totalDescontoQuantidade.add(it.getValorDescontoTotal());
        }
        totalDescontoQuantidade = totalDescontoQuantidade.setScale(2, RoundingMode.HALF_UP);

        if (totalDescontoQuantidade.compareTo(BigDecimal.ZERO) == 1) {
            VendaRecebimento recebimentoDesconto = new VendaRecebimento();
            recebimentoDesconto.setFormaRecebimento(new FormaRecebimento("Desconto por quantidade"));
            recebimentoDesconto.setValorRecebido(totalDescontoQuantidade);
            recebimentoDesconto.setIsTipo(98);

            listaRecebimentosAdicionados.addRecebimento(recebimentoDesconto);

            recalculaTotal();
        }
    }

    /**
     * Trade-in only in sale mode and before any real payment. A completed trade-in with a credit
     * becomes a credit-form row worth at most what is owed, is mapped by its row index in
     * trocasRealizadas, and its credit is marked as used; a trade-in person becomes the sale's
     * customer when there was none.
     */
    private void abrirTrocaMercadoria() {
        if (!isRecebimentoConta) {
            calculaTotais();
            if (temRecebimento) {
                JOptionPane.showMessageDialog(this, "Não é possível realizar a troca/devolução com algum recebimento lançado", "Atenção", JOptionPane.WARNING_MESSAGE);
                return;
            }
            BigDecimal totalFaltante = totalSaldo.subtract(totalLancado);
            TrocaMercadoria trocaMercadoria = new TrocaMercadoria(this, true);
            trocaMercadoria.iniciarTroca(Atalhos.Origem.Recebimento);
            trocaMercadoria.setVisible(true);
            Troca movimentacaoTroca = trocaMercadoria.getMovimentacaoTroca();
            if (movimentacaoTroca != null
                    && movimentacaoTroca.getMovimentacaoId() > 0
                    && movimentacaoTroca.getPessoaCredito() != null) {
                VendaRecebimento recebimento = new VendaRecebimento();
                // The top-level list must be loaded for the lookup of form id 8 to find it, since
                // a drill-down list may be showing.
                this.limparFormasRecebimento();
                recebimento.setFormaRecebimento(listaFormasRecebimento.getFormaRecebimentoById(8)); // 8 - Formas de recebimento: Crédito
                recebimento.setPrazoRecebimento(new PrazoRecebimento());
                if (totalFaltante.compareTo(movimentacaoTroca.getPessoaCredito().getValor()) == 1) {
                    recebimento.setValorRecebido(movimentacaoTroca.getPessoaCredito().getValor());
                    recebimento.setValorRecebimento(movimentacaoTroca.getPessoaCredito().getValor());
                } else {
                    recebimento.setValorRecebido(totalFaltante);
                    recebimento.setValorRecebimento(totalFaltante);
                }
                listaRecebimentosAdicionados.addRecebimento(recebimento);
                // The new row is the last one, so its index is size - 1.
                trocasRealizadas.put(listaRecebimentosAdicionados.getRecebimentos().size() - 1, movimentacaoTroca);
                creditosSelecionados.add(movimentacaoTroca.getPessoaCredito());
                
                if (!Global.venda.temClienteSelecionado()
                        && trocaMercadoria.getPessoaGerarCredito() != null) {
                    Global.venda.setCliente(trocaMercadoria.getPessoaGerarCredito());
                    adicionaCliente();
                }
            }
            recalculaTotal();
        }
    }

    /**
     * On success the credit and the mapping are dropped; on failure both stay, which callers
     * detect with containsKey.
     */
    private void estornarTrocaRealizada(int indiceEstornar) {
        try {
            TrocaMercadoriaService.estornarTroca(trocasRealizadas.get(indiceEstornar));
            creditosSelecionados.remove(trocasRealizadas.get(indiceEstornar).getPessoaCredito());
            trocasRealizadas.remove(indiceEstornar);
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao estornar a troca", ex);
            JOptionPane.showMessageDialog(this, "Não foi possível estornar a troca.", "Atenção", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Shifts trade-in keys after a row removal: with keys 1 and 3, removing row 2 gives keys 1 and
     * 2; a key equal to the removed row is dropped.
     */
    private void reindexarTrocas(int indiceRemovido) {
        HashMap<Integer, Troca> reindexadas = new HashMap<>();
        for (Map.Entry<Integer, Troca> troca : trocasRealizadas.entrySet()) {
            int indice = troca.getKey();
            if (indice != indiceRemovido) {
                reindexadas.put(indice > indiceRemovido ? indice - 1 : indice, troca.getValue());
            }
        }
        trocasRealizadas = reindexadas;
    }

    /**
     * Leaves the dialog without finalizing: trade-ins are reversed or printed as vouchers, the
     * promotion is reverted unless isLimparScanntech was cleared, TEF receipts are printed for the
     * first model, pending TEF is undone and the dialog disposes.
     */
    private void fecharTela() {

        if (!trocasRealizadas.isEmpty()) {
            Object[] options = {"Estonar", "<html>Remover os recebimentos e imprimir<br/> os comprovantes de crédito</html>"};

            int i = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(),
                    "Existem recebimentos referentes a trocas realizadas.\n" + "Deseja estornar as trocas?",
                    "Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);

            if (i == JOptionPane.YES_OPTION) {

                // percorre uma cópia das chaves, pois o estorno remove a troca do mapa
                for (Integer indiceTroca : new ArrayList<>(trocasRealizadas.keySet())) {
                    estornarTrocaRealizada(indiceTroca);
                }
                // a troca que não pôde ser estornada continua como crédito: imprime o comprovante
                for (Troca troca : trocasRealizadas.values()) {
                    creditosSelecionados.remove(troca.getPessoaCredito());
                    ImprimirGeral.imprimirCredito(troca.getPessoaCredito());
                }

            } else {
                // Any answer other than the first option, including closing the dialog, keeps
                // every trade-in credit and prints its voucher.
                for (Map.Entry<Integer, Troca> troca : trocasRealizadas.entrySet()) {
                    creditosSelecionados.remove(troca.getValue().getPessoaCredito());
                    ImprimirGeral.imprimirCredito(troca.getValue().getPessoaCredito());
                }
            }

        }

        if (Global.isDescontoScanntechAplicado && isLimparScanntech) {
            //Limpa o desconto
            limparScanntech();
        }

        //imprime comprovante
        if (Global.isTEF == ElevaTEFModelo.DESTAXA && !ElevaTEFUtils.lstPagamentosTEFDestaxa.isEmpty()) {
            ElevaTEFUtils.imprimeComprovantesTEF(false);
        }

        // Desfaz TEF ao abandonar o recebimento
        ElevaTEFUtils.desfazerTEFAoAbandonarRecebimento();

        dispose();
    }

    /**
     * Rebuilds all totals by classifying each row: discount, informative promotion (not counted),
     * surcharge, freight, real payment (form id > 0, its interest also counted as surcharge) or
     * other. Cash and credit-controlled sums are taken from every row. As side effects it hides
     * buttons and, when both freight and promotion rows exist, asks which to remove.
     */
    private void calculaTotais() {

        totalLancado = BigDecimal.ZERO;
        totalDesconto = BigDecimal.ZERO;
        totalAcrescimo = BigDecimal.ZERO;
        totalOutros = BigDecimal.ZERO;
        totalDinheiro = BigDecimal.ZERO;
        totalFrete = BigDecimal.ZERO;
        totalLancadoControleCredito = BigDecimal.ZERO;

        temRecebimento = false;
        boolean temScanntech = false;
        boolean temFrete = false;

        for (VendaRecebimento fr : listaRecebimentosAdicionados.recebimentos) {

                
            if (fr.isDesconto()) {
                totalDesconto = totalDesconto.add(fr.getValorRecebido());
                btnPagarParcial.setVisible(false);
                if (isRecebimentoConta) {
                    btnAcrescimoRecebimento.setVisible(false);
                }
           } else if (fr.getIsTipo() == 99) {
                temScanntech = true;
            } else if (fr.isAcrescimo()) {
                totalAcrescimo = totalAcrescimo.add(fr.getValorRecebido());
                btnPagarParcial.setVisible(false);
                if (isRecebimentoConta) {
                    btnDescontoRecebimento.setVisible(false);
                }
            } else if (fr.isFrete()) {
                // Freight is assigned, not summed, so only the last freight row counts.
                totalFrete = fr.getValorRecebido();
                temFrete = true;
            } else {
                if (fr.getFormaRecebimento().getFormaRecebimentoId() > 0) {
                    temRecebimento = true;
                    totalLancado = totalLancado.add(fr.getValorRecebido());

                    if (fr.getValorJuros().compareTo(BigDecimal.ZERO) == 1) {
                        totalAcrescimo = totalAcrescimo.add(fr.getValorJuros());
                    }
                }else{
                    // Rows whose form id is not positive reduce the balance through totalOutros
                    // instead of counting as payment.
                    totalOutros = totalOutros.add(fr.getValorRecebido());
                }
                
            }
            
            if (fr.getFormaRecebimento().getFormaRecebimentoId() == 1) {
                    totalDinheiro = totalDinheiro.add(fr.getValorRecebido());
                }
            
            if(fr.getFormaRecebimento().getIsControleCredito() > 0){
               totalLancadoControleCredito = totalLancadoControleCredito.add(fr.getValorRecebido());
            }
            
        }

          if (temFrete && temScanntech) {
                validacaoFretePreVendaScanntech();
            }
        
        // Example: base 200, discount 20, surcharge 10, freight 15, others 0 gives a balance of
        // 205.
        totalSaldo = valorRecebimento.subtract(totalDesconto).add(totalAcrescimo).add(totalFrete).subtract(totalOutros);
    }

    /**
     * Freight and promotion cannot coexist: the first option removes the promotion rows and
     * reverts them, the second removes the freight row and clears it in the database; the amount
     * due is reduced by the freight in both cases. Closing the question repeats it until a choice
     * is made.
     */
    private void validacaoFretePreVendaScanntech() {
        Object[] options = {"Remover promoção", "Remover frete"};
        int i = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(),
                "Não é possível aplicar frete e promoção da Scanntech na mesma venda, uma vez que o valor do frete interfere no preço final do item. \n" + "Deseja remover o frete ou a promoção?",
                "Atenção!", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);

        if (i == JOptionPane.CLOSED_OPTION) {
            JOptionPane.showMessageDialog(this, "É necessário escolher uma opção para prosseguir.", "ATENÇÃO", JOptionPane.INFORMATION_MESSAGE);
            validacaoFretePreVendaScanntech();
        } else {
            for (int f = 0; listaRecebimentosAdicionados.getRecebimentos().size() > f; f++) {
                if (i == 0 && listaRecebimentosAdicionados.getRecebimentos().get(f).getIsTipo() == 99) {
                    listaRecebimentosAdicionados.removeRecebimento(f);

                    // Remove a promoção e desconta o frete do valor da venda
                    valorRecebimento = valorRecebimento.add(totalFrete.negate());
                        limparScanntech();
                }

                if (i == 1 && listaRecebimentosAdicionados.getRecebimentos().get(f).isFrete()) {
                    listaRecebimentosAdicionados.removeRecebimento(f);

                    //Decrementa o valor do frete do valor total da venda
                    valorRecebimento = valorRecebimento.add(totalFrete.negate());
                    totalFrete = BigDecimal.ZERO;
                    VendaDAO.limpaFrete(Global.venda.getVendaUnicoId());
                }
            }
            txtSubtotal.setText(Global.formataValor.format(valorRecebimento));
            txtSaldo.setText(Global.formataValor.format(valorRecebimento));
        }
    }

    /**
     * Table model of the payment forms; each row shows "ordem - name".
     */
    private class ListaFormaRecebimentoTableModel extends AbstractTableModel {

        private List<FormaRecebimento> linhas;
        private final String[] colunas = new String[]{""};

        public ListaFormaRecebimentoTableModel() {
            this.linhas = new ArrayList<>();
        }

        public ListaFormaRecebimentoTableModel(List<FormaRecebimento> lista) {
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
                    return String.class;
                default:
                    throw new IndexOutOfBoundsException("columnIndex out of bounds");
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            FormaRecebimento fr = this.linhas.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return fr.getOrdem() + " - " + fr.getFormaRecebimento();
                default:
                    throw new IndexOutOfBoundsException("columnIndex out of bounds");
            }
        }

        /**
         * Cells are not editable, so this only fires an update event.
         */
        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            this.fireTableCellUpdated(rowIndex, columnIndex);
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;

        }

        public FormaRecebimento getFormaRecebimento(int indiceLinha) {
            return this.linhas.get(indiceLinha);
        }

        /**
         * Returns null when the current list has no form with that id.
         */
        public FormaRecebimento getFormaRecebimentoById(int formaRecebimentoId) {
            for (FormaRecebimento fr : linhas) {
                if (fr.getFormaRecebimentoId() == formaRecebimentoId) {
                    return fr;
                }
            }

            return null;
        }

        public void addFormaRecebimento(FormaRecebimento FormaRecebimento) {
            this.linhas.add(FormaRecebimento);

            int ultimoIndice = this.getRowCount() - 1;
            this.fireTableRowsInserted(ultimoIndice, ultimoIndice);
        }

        public void removeFormaRecebimento(int indiceLinha) {
            this.linhas.remove(indiceLinha);

            this.fireTableRowsDeleted(indiceLinha, indiceLinha);
        }

        /**
         * Clones each form so later changes to the table's rows do not alter the source list.
         */
        public void addListaDeFormasRecebimento(List<FormaRecebimento> formaRecebimento) {
            int tamanhoAntigo = this.getRowCount();
            for (FormaRecebimento item : formaRecebimento) {
                this.linhas.add(SerializationUtils.clone(item));
            }
            this.fireTableRowsInserted(tamanhoAntigo, this.getRowCount() - 1);
        }

        public void limpar() {
            this.linhas.clear();
            this.fireTableDataChanged();
        }

        public boolean isEmpty() {
            return this.linhas.isEmpty();
        }

        public List<FormaRecebimento> getLinhas() {
            return linhas;
        }

        /**
         * Keeps the given list itself, not a copy, unlike addListaDeFormasRecebimento.
         */
        public void setLinhas(List<FormaRecebimento> linhas) {

            this.linhas = linhas;
            this.fireTableDataChanged();
        }

    }

    /**
     * Table model of launched entries; column 0 holds the FormaRecebimento, shown as text by the
     * default renderer, and column 1 the received amount.
     */
    private class DgRecebimentosTableModel extends AbstractTableModel {

        private List<VendaRecebimento> recebimentos;
        private final String[] colunas = new String[]{"", ""};

        public DgRecebimentosTableModel() {
            this.recebimentos = new ArrayList<>();
        }

        public DgRecebimentosTableModel(List<VendaRecebimento> lista) {
            this.recebimentos = new ArrayList<>(lista);
        }

        @Override
        public int getColumnCount() {
            return this.colunas.length;
        }

        @Override
        public int getRowCount() {
            return this.recebimentos.size();
        }

        @Override
        public String getColumnName(int columnIndex) {
            return this.colunas[columnIndex];
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return String.class;
                case 1:
                    return BigDecimal.class;
                default:
                    throw new IndexOutOfBoundsException("columnIndex out of bounds");
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            VendaRecebimento fr = this.recebimentos.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return fr.getFormaRecebimento();
                case 1:
                    return fr.getValorRecebido();
                default:
                    throw new IndexOutOfBoundsException("columnIndex out of bounds");
            }
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            this.fireTableCellUpdated(rowIndex, columnIndex);
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;

        }

        public VendaRecebimento getFormaRecebimento(int indiceLinha) {
            return this.recebimentos.get(indiceLinha);
        }

        public void addRecebimento(VendaRecebimento recebimento) {
            this.recebimentos.add(recebimento);

            int ultimoIndice = this.getRowCount() - 1;
            this.fireTableRowsInserted(ultimoIndice, ultimoIndice);
        }

        public void removeRecebimento(int indiceLinha) {
            this.recebimentos.remove(indiceLinha);

            this.fireTableRowsDeleted(indiceLinha, indiceLinha);
        }

        public void addListaDeRecebimento(List<VendaRecebimento> recebimentos) {
            int tamanhoAntigo = this.getRowCount();
            this.recebimentos.addAll(recebimentos);

            this.fireTableRowsInserted(tamanhoAntigo, this.getRowCount() - 1);
        }

        public void limpar() {
            this.recebimentos.clear();
            this.fireTableDataChanged();
        }

        public boolean isEmpty() {
            return this.recebimentos.isEmpty();
        }

        public List<VendaRecebimento> getRecebimentos() {
            return recebimentos;
        }

        /**
         * Replaces the list reference and redraws the whole table.
         */
        public void setRecebimentos(List<VendaRecebimento> recebimentos) {
            this.recebimentos = recebimentos;
            this.fireTableDataChanged();
        }

    }

    /**
     * Formats amounts with Global.formataValor aligned right; any other value is aligned left.
     */
    private class dgRecebimentosCustomRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            // Each time the renderer is used it needs to be initialized

            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if (value.getClass() == BigDecimal.class) {
                setText(Global.formataValor.format(value));
                setHorizontalAlignment(JTextField.RIGHT);
                setHorizontalTextPosition(JTextField.RIGHT);
            } else {
                setHorizontalAlignment(JTextField.LEFT);
                setHorizontalTextPosition(JTextField.LEFT);
            }

            return this;
        }
    }

    /**
     * Verifica frete pré-salvo na venda e insere como forma de recebimento
     */
    private void verificaFretePreVenda() {
        // A positive freight already stored on the sale becomes a freight row, and an existing
        // carrier is shown in the deliverer panel.
        if (Global.venda.getFreteTotalVenda() != null && Global.venda.getFreteTotalVenda().compareTo(BigDecimal.ZERO) > 0) {
            totalFrete = Global.venda.getFreteTotalVenda();
            VendaRecebimento recebimentoFrete = new VendaRecebimento();
            recebimentoFrete.setFormaRecebimento(new FormaRecebimento("Frete"));
            recebimentoFrete.setIsFrete(true);
            recebimentoFrete.setValorRecebido(totalFrete);
            listaRecebimentosAdicionados.addRecebimento(recebimentoFrete);
            recalculaTotal();
        }
        if (Global.venda.getTransportador() != null) {
            lblEntregador.setText(Global.venda.getTransportador().getNomeRazaoSocial());
            pnEntregador.setVisible(true);
        }
    }

    /*
     * INSERE O INFORMATIVO DAS PROMOÇÕES SCANNTECH NA LISTA DE RECEBIMENTOS
     */
    private void insereDescontoScanntechInformativo() {
        // Removes any previous type-99 row, then adds a new one with
        // Global.totalDescontoScanntechVenda while the promotion flag is set.
        for (int f = 0; listaRecebimentosAdicionados.getRecebimentos().size() > f; f++) {
            if (listaRecebimentosAdicionados.getRecebimentos().get(f).getIsTipo() == 99) {
                listaRecebimentosAdicionados.removeRecebimento(f);
            }
        }
        if (Global.isScanntech) {
            VendaRecebimento recebimentoDesconto = new VendaRecebimento();
            recebimentoDesconto.setFormaRecebimento(new FormaRecebimento("Promoções Scanntech"));
            recebimentoDesconto.setValorRecebido(Global.totalDescontoScanntechVenda);
            recebimentoDesconto.setIsTipo(99);
            listaRecebimentosAdicionados.addRecebimento(recebimentoDesconto);

            recalculaTotal();

        }
    }

    /*
     * Limpa as variáveis referentes a promoção Scanntech e a exclui do corpo da venda.
     */
    private void limparScanntech() {
        // Reverts the promotion in the database, reloads the sale while keeping its pre-sale ids,
        // resets every promotion global, refreshes the main item grid and recomputes the amount
        // due as sale total minus freight, e.g. 150 and 10 give 140.
        ScanntechDAO.reverteDescontoScanntechAplicado(Global.venda.getVendaUnicoId());
        ScanntechDAO.reverteDescontoScanntechAplicadoVenda(Global.venda.getVendaUnicoId());
        // Persiste prévendas vinculadas à venda
        // Para não perder os códigos das prévendas ao recarregar a venda
        List<String> prevendasId = Global.venda.getPrevendasId();
        Global.venda = VendaDAO.getByVendaId(Global.venda.getVendaUnicoId());
        if (!prevendasId.isEmpty()) {
            Global.venda.setPrevendasId(prevendasId);
        }

        Global.isDescontoScanntechAplicado = false;
        Global.totalDescontoScanntechVenda = BigDecimal.ZERO;
        Global.isScanntech = false;
        Global.listaBines = new ArrayList<>();
        Global.isScanntechFormasPago = false;
        Global.isRemoverDescontoManualItensScanntech = false;
        Global.totalDescontoScanntechVenda = BigDecimal.ZERO;
        Global.listaPromocoesScanntechFormaPago = new ArrayList<>();
        Global.isAplicarPromoScanntechFormaPago = false;

        JOptionPane.showMessageDialog(this, "Promoções Scanntech limpas.", "ATENÇÃO", JOptionPane.INFORMATION_MESSAGE);

        PrincipalView.getPrincipal().dgItens.updateUI();
        totalSaldo = Global.venda.getValorTotalVenda();
        totalFrete = Global.venda.getFreteTotalVenda();
        valorRecebimento = totalSaldo.add(totalFrete.negate());

    }

    /*
     * Recarrega a venda e limpa o desconto por quantidade.
     */
    private void limparDescontoPorQtd() {

        // Reloads the sale from the database, refreshes the item grid and recalculates with
        // totalDescontoQuantidade zeroed.
        Global.venda = VendaDAO.getByVendaId(Global.venda.getVendaUnicoId());

        JOptionPane.showMessageDialog(this, "Promoções por quantidade limpas.", "ATENÇÃO", JOptionPane.INFORMATION_MESSAGE);

        totalDescontoQuantidade = BigDecimal.ZERO;

        PrincipalView.getPrincipal().dgItens.updateUI();
        recalculaTotal();
    }

    /**
     * Applies the card-bound promotions from the main screen: sets both promotion flags, hides the
     * dialog, asks the main screen to apply them and closes through fecharTela with
     * isLimparScanntech false, so the promotion is not reverted; isFinalizar is not set here.
     */
    private void aplicaScanntechFormaPago() {
        Global.isAplicarPromoScanntechFormaPago = true;
        Global.isScanntechFormasPago = true;
        limparFormasRecebimento();
        isLimparScanntech = false;
        setVisible(false);
        Principal.aplicaPromocoesScanntech(Global.listaPromocoesScanntechFormaPago);
        fecharTela();

    }

    /**
     * Verifica se o cliente selecionado possui cashback de fidelidade e oferece para utilizar
     * Lógica:
     * - Cliente tem valorCashbackFidelidade > 0? Se sim, oferece
     * - Usuário aceita → Abre tela para definir o valor a utilizar (R$)
     * - Confirmado o resgate → Dispara API + polling e aplica código de barras
     */
    private void verificarEOfereserCashbackFidelidade() {
        // Guards: a customer must be selected, and a sale already marked with a started redemption
        // is not offered again; the marker is static, so it outlives this dialog.
        if (!Global.venda.temClienteSelecionado()) return;
        if (Global.venda.getVendaUnicoId() != null
                && Global.venda.getVendaUnicoId().equals(vendaUnicoIdComResgateCashback)) return;

        Pessoa cliente = Global.venda.getCliente();
        // Called before reading the customer's cashback value, which the offer below depends on.
        PessoaService.verificarCashbackFidelidadeClienteSelecionado(cliente);

        BigDecimal valorCashback = cliente.getValorCashbackFidelidade();
        if (valorCashback == null || valorCashback.compareTo(BigDecimal.ZERO) <= 0) return;

        int resposta = JOptionPane.showConfirmDialog(this,
            "O cliente possui R$ " + Global.formataValor.format(valorCashback) +
            " em cashback de fidelidade.\nDeseja utilizar o cashback nesta venda?",
            "Cashback Disponível", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (resposta != JOptionPane.YES_OPTION) return;

        // Abre tela de configuração de resgate (passa VALOR TOTAL e TOTAL COMPRA)
        PopResgateCashback popResgate = new PopResgateCashback(this, true, valorCashback, valorRecebimento);
        popResgate.setVisible(true);

        if (!popResgate.resgatarCashback) return;

        // Calcula proporção de PONTOS baseado na proporção de VALOR
        // Ex: Cliente tem 100 pontos = R$ 100, quer resgatar R$ 10
        // Pontos a resgatar = (100 / 100) * 10 = 10 pontos
        BigDecimal totalPontos = cliente.getTotalPontos();
        BigDecimal valorEscolhido = popResgate.valorResgate;
        BigDecimal pontosParaResgatar;

        if (valorCashback.compareTo(BigDecimal.ZERO) > 0) {
            pontosParaResgatar = totalPontos
                .multiply(valorEscolhido)
                .divide(valorCashback, 2, RoundingMode.HALF_UP);
        } else {
            pontosParaResgatar = totalPontos;
        }

        // Envia os pontos proporcionais e o valor escolhido para o resgate
        executarResgateComPolling(cliente.getPessoaId(), pontosParaResgatar, valorEscolhido);
    }

    /**
     * Starts a redemption and polls its status on a SwingWorker while a modal loading popup blocks
     * input; done() runs on the Swing thread, closes the popup and either shows the error or
     * updates the balance and launches the returned barcode as a credit payment.
     */
    private void executarResgateComPolling(int pessoaId, BigDecimal pontos, BigDecimal cashback) {
        PopCarregando popCarregando = new PopCarregando(this, true, "Processando resgate de cashback...");

        // One-element arrays let the background thread hand the barcode and error back to done().
        final String[] codBarrasRef = {null};
        final String[] erroRef = {null};

        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                ResgateAsyncResponse async = PessoaService.iniciarResgate(pessoaId, pontos, cashback);
                if (async == null || !async.isSuccess()) {
                    erroRef[0] = "Não foi possível iniciar o resgate de cashback.";
                    return null;
                }
                // Marca a venda para não oferecer o cashback novamente
                vendaUnicoIdComResgateCashback = Global.venda.getVendaUnicoId();

                String requestId = async.getRequestId();
                // Polls at most 60 times, one second apart, so about a minute; null status answers
                // are skipped and polling continues.
                for (int i = 0; i < 60; i++) {
                    Thread.sleep(1_000);
                    ResgateStatusResponse status = PessoaService.consultarStatusResgate(requestId);
                    if (status == null) continue;
                    if ("CONCLUIDO".equals(status.getStatus())) {
                        if (status.getResultado() != null) {
                            // The barcode is read from the "codBarras" key of the result map;
                            // without it done() shows nothing.
                            codBarrasRef[0] = (String) status.getResultado().get("codBarras");
                        }
                        return null;
                    } else if ("ERRO".equals(status.getStatus())) {
                        // Limpa a marca em caso de falha para permitir nova tentativa
                        vendaUnicoIdComResgateCashback = null;
                        erroRef[0] = "Erro ao processar resgate: " + (status.getMensagem() != null ? status.getMensagem() : "");
                        return null;
                    }
                }
                // Reached only when no final status came in within the 60 polls.
                erroRef[0] = "Timeout ao aguardar o processamento do cashback.";
                return null;
            }

            @Override
            protected void done() {
                popCarregando.dispose();
                if (erroRef[0] != null) {
                    JOptionPane.showMessageDialog(Recebimento.this,
                        erroRef[0], "Cashback", JOptionPane.WARNING_MESSAGE);
                } else if (codBarrasRef[0] != null) {
                    // The in-memory balance is updated before the credit is applied.
                    atualizarSaldoCashbackAposResgate(pontos, cashback);
                    aplicarCodBarrasCashback(codBarrasRef[0]);
                }
            }
        };

        worker.execute();
        popCarregando.setVisible(true); // bloqueia a EDT aqui; libera quando done() chama dispose()
    }

    /**
     * Atualiza o saldo de cashback em memória após resgate bem-sucedido.
     */
    private void atualizarSaldoCashbackAposResgate(BigDecimal pontosResgatados, BigDecimal cashbackResgatado) {
        if (!Global.venda.temClienteSelecionado()) return;

        Pessoa cliente = Global.venda.getCliente();

        // Atualiza valor de cashback fidelidade (saldo disponível para resgate futuro)
        if (cliente.getValorCashbackFidelidade() != null) {
            // Balances are reduced and floored at zero: 30 minus 50 gives 0.
            cliente.setValorCashbackFidelidade(
                cliente.getValorCashbackFidelidade().subtract(cashbackResgatado).max(BigDecimal.ZERO));
        }

        // Atualiza total de pontos
        if (cliente.getTotalPontos() != null) {
            cliente.setTotalPontos(cliente.getTotalPontos().subtract(pontosResgatados).max(BigDecimal.ZERO));
        }

        // Atualiza o label na UI com o novo saldo
        BigDecimal vcf = cliente.getValorCashbackFidelidade();
        String descCashback = cliente.totalPontosDescricao();
        if (vcf != null && vcf.compareTo(BigDecimal.ZERO) > 0) {
            descCashback += " (R$ " + Global.formataValor.format(vcf) + ")";
        }
        lblPontosCliente.setText(descCashback);
        btnIncluirCashback.setVisible(vcf != null && vcf.compareTo(BigDecimal.ZERO) > 0);
    }

    /**
     * Aplica o crédito gerado pelo resgate como forma de recebimento "Crédito".
     *
     * @param codBarras Código retornado pelo resgate, usado na consulta do crédito
     */
    private void aplicarCodBarrasCashback(String codBarras) {
        // Looks the credit up by the redemption barcode, rejects it when missing or already used,
        // and launches it for at most what is still owed; any exception is reported with its
        // message.
        try {
            PessoaCredito pc = TrocaMercadoriaService.pesquisarCredito(codBarras);

            if (pc == null || pc.getCodBarras() == null) {
                JOptionPane.showMessageDialog(this,
                        "Crédito de cashback não encontrado.",
                        "Atenção", JOptionPane.WARNING_MESSAGE);
                return;
            }

            // Verifica se já foi utilizado
            if (creditosSelecionados.contains(pc)) {
                JOptionPane.showMessageDialog(this,
                        "Este crédito de cashback já foi lançado nesta venda.",
                        "Atenção", JOptionPane.WARNING_MESSAGE);
                return;
            }

            // Adiciona o crédito como forma de recebimento
            BigDecimal totalFaltante = totalSaldo.subtract(totalLancado);
            BigDecimal valorRecebido;
            // Example: owing 80 with a 100 credit launches 80; owing 120 launches the full 100.
            if (totalFaltante.compareTo(pc.getValor()) > 0) {
                valorRecebido = pc.getValor();
            } else {
                valorRecebido = totalFaltante;
            }

            adicionarCreditoCashbackComoRecebimento(pc, valorRecebido);

        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this,
                    "Erro ao aplicar cashback: " + ex.getMessage(),
                    "Atenção", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Adiciona o crédito de cashback como forma de recebimento na venda.
     */
    private void adicionarCreditoCashbackComoRecebimento(PessoaCredito pc, BigDecimal valorRecebido) {
        // Busca a FormaRecebimento "Crédito" (id 8)
        FormaRecebimento fpCredito = null;
        // The form is taken from Global.formasRecebimento, not from the table, so it is found even
        // while a drill-down list is showing.
        for (FormaRecebimento fp : Global.formasRecebimento) {
            if (fp.getFormaRecebimentoId() == 8) {
                fpCredito = fp;
                break;
            }
        }

        if (fpCredito == null) {
            JOptionPane.showMessageDialog(this,
                    "Forma de recebimento de crédito não encontrada.",
                    "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }

        VendaRecebimento recebimento = new VendaRecebimento();
        recebimento.setFormaRecebimento(fpCredito);
        recebimento.setValorRecebido(valorRecebido);
        recebimento.setValorRecebimento(valorRecebido);
        recebimento.setNumeroTransacao(pc.getRegistroUnicoId());

        // The first prazo, or a new one when the form has none, gets the whole value and the
        // per-parcel value at scale 6.
        PrazoRecebimento prazoSelecionado = fpCredito.getPrazos().isEmpty()
                ? new PrazoRecebimento() : fpCredito.getPrazos().get(0);
        prazoSelecionado.setTotal(valorRecebido);
        prazoSelecionado.setValorParcela(valorRecebido.divide(
                new BigDecimal(prazoSelecionado.getNumParcelas()), 6, RoundingMode.HALF_UP));
        recebimento.setPrazoRecebimento(prazoSelecionado);

        listaRecebimentosAdicionados.addRecebimento(recebimento);
        // Marking the credit as used blocks the same barcode from being launched again in this
        // dialog.
        creditosSelecionados.add(pc);

        // Atualiza total
        totalLancado = totalLancado.add(valorRecebido);
        // Recalculation may finalize and close the dialog when the credit covers the balance.
        recalculaTotal();
    }

}
