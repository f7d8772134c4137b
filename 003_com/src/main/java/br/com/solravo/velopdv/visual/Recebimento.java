/*
 * Runs a modal payment screen for either a sale held in Global.venda or an account settlement. The
 * operator types an amount, picks a payment form and adds VendaRecebimento rows until the amount
 * due is covered. Discount, increase, freight, exchange-credit and Scanntech rows share that list,
 * and calculaTotais derives every balance field from it. recalculaTotal is the hub: after each
 * change it either shows the remaining balance or, once receipts reach it, fills
 * retornoRecebimento, sets isFinalizar and disposes. State is also shared through Global flags and
 * DescontoTotal.descontoMemoria.
 */
package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.api.service.TrocaMercadoriaService;
import br.com.solravo.velopdv.dao.ScanntechDAO;
import br.com.solravo.velopdv.dao.VendaDAO;
import br.com.solravo.velopdv.estilo.FormataValor;
import br.com.solravo.velopdv.geral.Atalhos;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.geral.Principal;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.ContaParcela;
import br.com.solravo.velopdv.model.FormaRecebimento;
import br.com.solravo.velopdv.model.IntermediadorMarketplace;
import br.com.solravo.velopdv.model.Pessoa;
import br.com.solravo.velopdv.model.PessoaCredito;
import br.com.solravo.velopdv.model.PrazoRecebimento;
import br.com.solravo.velopdv.model.RetornoRecebimento;
import br.com.solravo.velopdv.model.ScanntechCartaoBines;
import br.com.solravo.velopdv.model.Troca;
import br.com.solravo.velopdv.model.VendaProduto;
import br.com.solravo.velopdv.model.VendaRecebimento;
import br.com.solravo.velopdv.pos.stone.ElevaPOSStone;
import br.com.solravo.velopdv.pos.velosmartpay.VeloSmartPayService;
import br.com.solravo.velopdv.print.ImprimirGeral;
import br.com.solravo.velopdv.tef.ElevaTEFTransacao;
import br.com.solravo.velopdv.tef.ElevaTEFUtils;
import br.com.solravo.velopdv.visual.acrescimo.AcrescimoTotal;
import br.com.solravo.velopdv.visualdesconto.DescontoTotal;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.LineBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

import org.apache.commons.lang3.SerializationUtils;

/**
 * The constructor does not show the dialog; the caller does. Because super(parent, true) makes it
 * modal, setVisible returns only after dispose, and the outcome is then read from
 * retornoRecebimento and isFinalizar. For account settlements the outcome is written into
 * Global.contaRecebimento by the partial-payment button instead.
 */
public class Recebimento extends javax.swing.JDialog {
   
    /**
     * Both models are taken from the tables in abreRecebimento by casting getModel(), so they stay
     * valid only while initComponents installs these exact model classes.
     */
    private ListaFormaRecebimentoTableModel listaFormasRecebimento;
    private DgRecebimentosTableModel listaRecebimentosAdicionados;
    /**
     * Amount due before any discount, increase, freight or "other" rows. calculaTotais starts from
     * it, and removing the Scanntech informative row adds that row's value back into it.
     */
    private BigDecimal valorRecebimento;
    /**
     * isCartoes, isDebitoConta and isBoleto mark that the forms table shows a sub-list instead of
     * the full list. While any flag is set, ESC restores the full list rather than closing, and
     * selecionaFormaRecebimento skips the special-form branches. isOpcaoTEF is only ever reset in
     * this class.
     */
    private boolean isRecebimentoConta = false, isCartoes = false, isDebitoConta = false, isBoleto = false, isOpcaoTEF = false;
    /**
     * Credits consumed by gift card, barcode lookup or exchange. The list is handed to
     * RetornoRecebimento and trimmed again when an exchange row is removed or reversed.
     */
    private List<PessoaCredito> creditosSelecionados;
    /**
     * Maps the receipt row index, as it was when the exchange row was appended, to the exchange
     * that produced it. Deleting a row or closing the screen uses it to offer reversal or credit
     * printing.
     */
    private HashMap<Integer, Troca> trocasRealizadas;
    /**
     * Passed into PopCreditoCliente so each later use of the client's balance sees what this
     * screen already consumed. It is reset to zero in limparCampos.
     */
    private BigDecimal totalCreditoPessoaSelecionada; //Total de bônus/credito de cliente selecionado que foi lançado
    /**
     * Built only in recalculaTotal once the receipts cover the balance; it stays null if the
     * operator closes first.
     */
    public RetornoRecebimento retornoRecebimento;
    /**
     * True once the balance is covered and the dialog is about to close. The Scanntech
     * card-promotion check can set it back to false before the dispose.
     */
    public boolean isFinalizar = false;
    
    /**
     * The fields are assigned before abreRecebimento because limparCampos and the sale start-up
     * read valorRecebimento. The shared discount memory is zeroed so discounts from an earlier
     * screen are not carried in.
     */
    public Recebimento(java.awt.Frame parent, BigDecimal valorRecebimento, boolean isRecebimentoConta) {
        super(parent, true);
        initComponents();
        this.valorRecebimento = valorRecebimento;
        this.isRecebimentoConta = isRecebimentoConta;
        DescontoTotal.descontoMemoria = BigDecimal.ZERO; 
        abreRecebimento();
    }
    
    /**
     * Prepares the screen in a fixed order. It caches the models, clears receipts, forms and
     * fields, then runs the mode-specific setup, which may already add rows and call
     * recalculaTotal. After that it decides the Scanntech button's visibility and clears any
     * pending TEF state.
     */
    private void abreRecebimento()
    {
        this.getContentPane().setBackground(Color.WHITE);
        // Centres the dialog using the size fixed by initComponents/pack.
        this.setLocation((Global.SCREEN_SIZE.width-this.getWidth())/2, (Global.SCREEN_SIZE.height-this.getHeight())/2);
        this.dgRecebimentos.getColumnModel().getColumn(0).setPreferredWidth(250);
        this.dgRecebimentos.getColumnModel().getColumn(0).setResizable(false);
        this.dgRecebimentos.getColumnModel().getColumn(1).setPreferredWidth(50);
        this.dgRecebimentos.getColumnModel().getColumn(1).setResizable(false);
        this.spRecebimentos.setBorder(BorderFactory.createEmptyBorder());
        this.spFormasRecebimento.setBorder(BorderFactory.createEmptyBorder());
        // The casts rely on initComponents having installed these inner model classes on the two
        // tables.
        this.listaFormasRecebimento = (ListaFormaRecebimentoTableModel) this.lstFormasRecebimento.getModel();
        this.listaRecebimentosAdicionados = (DgRecebimentosTableModel) this.dgRecebimentos.getModel();
        this.listaRecebimentosAdicionados.limpar();
        this.limparFormasRecebimento();
        this.limparCampos();
        // Account settlements and sales differ in which buttons show and which automatic rows
        // (Scanntech, quantity discount, pre-sale freight) are pre-loaded.
        if(isRecebimentoConta)
        {
            this.iniciaRecebimentoConta();
        }
        else
        {
            this.iniciaRecebimentoVenda();
        }
        
        // The card-promotion button appears only when Global holds at least one Scanntech
        // payment-form promotion.
        if(Global.listaPromocoesScanntechFormaPago.size() > 0)
            btnScanntechFormaPago.setVisible(true);
        else
            btnScanntechFormaPago.setVisible(false);
        
        ElevaTEFUtils.limparTEF();
    }
    
    /**
     * Account mode hides exchange and freight, and relabels the increase button for interest. The
     * partial-payment button keeps its default visibility, so it stays available here.
     */
    private void iniciaRecebimentoConta()
    {
        this.btnTrocaRecebimento.setVisible(false);
        this.btnFrete.setVisible(false);
        this.btnAcrescimoRecebimento.setText("Acresc. Juros (+)");
    }
    
    /**
     * Sale mode hides partial payment. It then pre-loads up to three automatic rows, each calling
     * recalculaTotal, so if those rows already reach the balance the dialog can finish before it
     * is shown.
     */
    private void iniciaRecebimentoVenda()
    {
        this.btnAcrescimoRecebimento.setText("Acréscimo (+)");        
        this.btnPagarParcial.setVisible(false);
        this.btnFrete.setVisible(true);
        if(Global.isScanntech) {
            insereDescontoScanntechInformativo();
        }
        this.verificaDescontoPromocao();
        this.verificaFretePreVenda();
    }
    
    /**
     * Resets the sub-list flags and reloads the full forms list. addListaDeFormasRecebimento
     * clones each item, so edits made during selection do not reach Global.formasRecebimento. In
     * account mode only forms with getIsQuitarParcela() == 1 are offered.
     */
    private void limparFormasRecebimento()
    {
        isCartoes = false;
        isDebitoConta = false;
        isBoleto = false;
        this.listaFormasRecebimento.limpar();
        if(isRecebimentoConta)
        {
            this.listaFormasRecebimento.addListaDeFormasRecebimento(Global.formasRecebimento.stream().filter(s -> s.getIsQuitarParcela() == 1).collect(Collectors.toList()));
        }
        else
            this.listaFormasRecebimento.addListaDeFormasRecebimento(Global.formasRecebimento);
    }
    
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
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
        btnRemover = new JButton();
        btnDescontoRecebimento = new JButton();
        btnFrete = new JButton();
        cmbTipoAtendimento = new JComboBox<>();
        lblTipoAtendimento = new JLabel();
        pnEntregador = new JPanel();
        jLabel11 = new JLabel();
        lblEntregador = new JLabel();

        // DISPOSE_ON_CLOSE plus the windowClosing listener below means the title-bar close still
        // runs fecharTela, so exchange reversal and Scanntech clean-up happen before the window
        // goes away.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(970, 750));
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            public void windowActivated(WindowEvent evt) {
                formWindowActivated(evt);
            }
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        // Null layout: every component is placed with the absolute setBounds calls that follow,
        // inside the fixed minimum size set above.
        getContentPane().setLayout(null);

        jLabel1.setFont(new Font("Tahoma", 1, 24)); // NOI18N
        jLabel1.setForeground(new Color(112, 112, 112));
        jLabel1.setText("Total recebido R$");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(510, 660, 230, 29);

        jLabel2.setFont(new Font("Tahoma", 1, 24)); // NOI18N
        jLabel2.setForeground(new Color(112, 112, 112));
        jLabel2.setText("Saldo R$");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(20, 120, 107, 29);

        btnScanntechFormaPago.setFont(new Font("Tahoma", 1, 16)); // NOI18N
        btnScanntechFormaPago.setForeground(new Color(112, 112, 112));
        btnScanntechFormaPago.setText("Promoção Scanntech no Cartão (Ctrl + S)");
        btnScanntechFormaPago.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnScanntechFormaPagoActionPerformed(evt);
            }
        });
        getContentPane().add(btnScanntechFormaPago);
        btnScanntechFormaPago.setBounds(500, 423, 430, 27);

        txtSaldo.setDocument(new FormataValor(8,2));
        txtSaldo.setFont(new Font("Tahoma", 0, 30)); // NOI18N
        txtSaldo.setHorizontalAlignment(SwingConstants.RIGHT);
        txtSaldo.setText("0,00");
        txtSaldo.setPreferredSize(new Dimension(200, 65));
        txtSaldo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtSaldoActionPerformed(evt);
            }
        });
        txtSaldo.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtSaldoKeyPressed(evt);
            }
        });
        getContentPane().add(txtSaldo);
        txtSaldo.setBounds(270, 110, 200, 50);

        txtTotalRecebido.setEditable(false);
        txtTotalRecebido.setBackground(new Color(255, 255, 255));
        txtTotalRecebido.setFont(new Font("Tahoma", 0, 30)); // NOI18N
        txtTotalRecebido.setHorizontalAlignment(4);
        txtTotalRecebido.setText("0,00");
        txtTotalRecebido.setFocusable(false);
        txtTotalRecebido.setPreferredSize(new Dimension(200, 65));
        txtTotalRecebido.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtTotalRecebidoActionPerformed(evt);
            }
        });
        getContentPane().add(txtTotalRecebido);
        txtTotalRecebido.setBounds(740, 650, 202, 50);

        lstFormasRecebimento.setFont(new Font("Tahoma", 1, 18)); // NOI18N
        lstFormasRecebimento.setForeground(new Color(85, 85, 85));
        // This model instance is what abreRecebimento later casts and caches as
        // listaFormasRecebimento.
        lstFormasRecebimento.setModel(new ListaFormaRecebimentoTableModel());
        lstFormasRecebimento.setRowHeight(30);
        lstFormasRecebimento.setSelectionBackground(Global.cor1);
        lstFormasRecebimento.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Without a header the single column shows only "ordem - name" strings from the model.
        lstFormasRecebimento.setTableHeader(null);
        lstFormasRecebimento.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lstFormasRecebimentoMouseClicked(evt);
            }
        });
        lstFormasRecebimento.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                lstFormasRecebimentoKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                lstFormasRecebimentoKeyTyped(evt);
            }
        });
        spFormasRecebimento.setViewportView(lstFormasRecebimento);

        getContentPane().add(spFormasRecebimento);
        spFormasRecebimento.setBounds(20, 180, 452, 520);

        btnTrocaRecebimento.setFont(new Font("Tahoma", 1, 16)); // NOI18N
        btnTrocaRecebimento.setForeground(new Color(112, 112, 112));
        btnTrocaRecebimento.setText("Troca (Ctrl + t)");
        btnTrocaRecebimento.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnTrocaRecebimentoActionPerformed(evt);
            }
        });
        getContentPane().add(btnTrocaRecebimento);
        btnTrocaRecebimento.setBounds(680, 120, 180, 40);

        // The same renderer is registered for both column classes so money values are formatted
        // and right-aligned while form names stay left-aligned.
        dgRecebimentos.setDefaultRenderer(BigDecimal.class, new dgRecebimentosCustomRenderer());
        dgRecebimentos.setDefaultRenderer(String.class, new dgRecebimentosCustomRenderer());
        dgRecebimentos.setFont(new Font("Tahoma", 1, 13)); // NOI18N
        dgRecebimentos.setForeground(new Color(85, 85, 85));
        dgRecebimentos.setModel(new DgRecebimentosTableModel());
        dgRecebimentos.setSelectionBackground(Global.cor1);
        dgRecebimentos.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        dgRecebimentos.setTableHeader(null);
        dgRecebimentos.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                dgRecebimentosKeyPressed(evt);
            }
        });
        spRecebimentos.setViewportView(dgRecebimentos);

        getContentPane().add(spRecebimentos);
        spRecebimentos.setBounds(490, 202, 452, 260);

        jLabel3.setFont(new Font("Tahoma", 1, 24)); // NOI18N
        jLabel3.setForeground(new Color(112, 112, 112));
        jLabel3.setText("Subtotal R$");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(20, 40, 142, 29);

        txtSubtotal.setEditable(false);
        txtSubtotal.setBackground(new Color(255, 255, 255));
        txtSubtotal.setFont(new Font("Tahoma", 0, 30)); // NOI18N
        txtSubtotal.setHorizontalAlignment(4);
        txtSubtotal.setText("0,00");
        txtSubtotal.setFocusable(false);
        txtSubtotal.setPreferredSize(new Dimension(200, 65));
        txtSubtotal.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtSubtotalActionPerformed(evt);
            }
        });
        getContentPane().add(txtSubtotal);
        txtSubtotal.setBounds(270, 30, 200, 50);
        getContentPane().add(jSeparator1);
        jSeparator1.setBounds(490, 200, 450, 10);

        jLabel7.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        jLabel7.setForeground(new Color(112, 112, 112));
        jLabel7.setText("Forma de recebimento");
        getContentPane().add(jLabel7);
        jLabel7.setBounds(490, 180, 230, 17);

        jLabel6.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        jLabel6.setForeground(new Color(112, 112, 112));
        jLabel6.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel6.setText("Valor R$");
        getContentPane().add(jLabel6);
        jLabel6.setBounds(820, 180, 120, 17);

        jLabel4.setIcon(new ImageIcon(getClass().getResource("/imgs/icon-vendas.png"))); // NOI18N
        jLabel4.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jLabel4MouseClicked(evt);
            }
        });
        getContentPane().add(jLabel4);
        jLabel4.setBounds(910, 30, 30, 40);

        btnPagarParcial.setBackground(Global.cor1);
        btnPagarParcial.setFont(new Font("Tahoma", 1, 16)); // NOI18N
        btnPagarParcial.setForeground(new Color(255, 255, 255));
        btnPagarParcial.setText("Pagamento Parcial");
        btnPagarParcial.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnPagarParcialActionPerformed(evt);
            }
        });
        getContentPane().add(btnPagarParcial);
        btnPagarParcial.setBounds(740, 111, 181, 50);

        btnAcrescimoRecebimento.setBackground(Global.cor2);
        btnAcrescimoRecebimento.setFont(new Font("Tahoma", 1, 16)); // NOI18N
        btnAcrescimoRecebimento.setForeground(new Color(255, 255, 255));
        btnAcrescimoRecebimento.setText("Acréscimo (+)");
        btnAcrescimoRecebimento.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnAcrescimoRecebimentoActionPerformed(evt);
            }
        });
        getContentPane().add(btnAcrescimoRecebimento);
        btnAcrescimoRecebimento.setBounds(490, 120, 180, 40);

        pnCliente.setBackground(new Color(255, 255, 255));
        pnCliente.setBorder(new LineBorder(new Color(204, 204, 204), 1, true));
        pnCliente.setLayout(null);

        jLabel9.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        jLabel9.setForeground(Global.cor1);
        jLabel9.setText("Bônus/Crédito:");
        pnCliente.add(jLabel9);
        jLabel9.setBounds(10, 70, 110, 15);

        lblClienteEndereco.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        lblClienteEndereco.setForeground(new Color(112, 112, 112));
        lblClienteEndereco.setText("Sem cliente identificado");
        pnCliente.add(lblClienteEndereco);
        lblClienteEndereco.setBounds(70, 25, 380, 15);

        jLabel10.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        jLabel10.setForeground(Global.cor1);
        jLabel10.setText("Cliente:");
        pnCliente.add(jLabel10);
        jLabel10.setBounds(10, 5, 60, 15);

        jLabel12.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        jLabel12.setForeground(Global.cor1);
        jLabel12.setText("Pontos:");
        pnCliente.add(jLabel12);
        jLabel12.setBounds(10, 50, 60, 15);

        lblPontosCliente.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        lblPontosCliente.setForeground(new Color(112, 112, 112));
        lblPontosCliente.setText("Sem pontos");
        pnCliente.add(lblPontosCliente);
        lblPontosCliente.setBounds(70, 50, 180, 15);

        lblCliente.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        lblCliente.setForeground(new Color(112, 112, 112));
        lblCliente.setText("Sem cliente identificado");
        pnCliente.add(lblCliente);
        lblCliente.setBounds(70, 5, 380, 15);

        lblBonusCliente.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        lblBonusCliente.setForeground(new Color(112, 112, 112));
        lblBonusCliente.setText("R$ 0,00");
        pnCliente.add(lblBonusCliente);
        lblBonusCliente.setBounds(110, 70, 140, 15);

        jLabel14.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        jLabel14.setForeground(Global.cor1);
        jLabel14.setText("Limite disponível:");
        pnCliente.add(jLabel14);
        jLabel14.setBounds(10, 90, 110, 15);

        lblLimiteDisponivel.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        lblLimiteDisponivel.setForeground(new Color(112, 112, 112));
        lblLimiteDisponivel.setText("R$ 0,00");
        pnCliente.add(lblLimiteDisponivel);
        lblLimiteDisponivel.setBounds(130, 90, 140, 15);

        btnRemover.setFont(new Font("Tahoma", 1, 8)); // NOI18N
        btnRemover.setForeground(Global.cor1);
        btnRemover.setIcon(IconFontSwing.buildIcon(FontAwesome.TIMES, 15, new Color(96, 28, 108)));
        btnRemover.setText("Remover");
        btnRemover.setBorder(null);
        btnRemover.setBorderPainted(false);
        btnRemover.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnRemoverActionPerformed(evt);
            }
        });
        pnCliente.add(btnRemover);
        btnRemover.setBounds(370, 2, 75, 25);

        getContentPane().add(pnCliente);
        pnCliente.setBounds(490, 510, 452, 120);

        btnDescontoRecebimento.setBackground(Global.cor2);
        btnDescontoRecebimento.setFont(new Font("Tahoma", 1, 16)); // NOI18N
        btnDescontoRecebimento.setForeground(new Color(255, 255, 255));
        btnDescontoRecebimento.setText("Desconto (-)");
        btnDescontoRecebimento.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnDescontoRecebimentoActionPerformed(evt);
            }
        });
        getContentPane().add(btnDescontoRecebimento);
        btnDescontoRecebimento.setBounds(490, 70, 180, 40);

        btnFrete.setBackground(Global.cor2);
        btnFrete.setFont(new Font("Tahoma", 1, 16)); // NOI18N
        btnFrete.setForeground(new Color(255, 255, 255));
        btnFrete.setText("Frete (Ctrl + B)");
        btnFrete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnFreteActionPerformed(evt);
            }
        });
        getContentPane().add(btnFrete);
        btnFrete.setBounds(680, 70, 180, 40);

        cmbTipoAtendimento.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        cmbTipoAtendimento.setForeground(new Color(112, 112, 112));
        // Index 0 and 1 of this combo are mapped in cmbTipoAtendimentoActionPerformed to the NF-e
        // presence indicators 1 and 4.
        cmbTipoAtendimento.setModel(new DefaultComboBoxModel<>(new String[] { "Operação presencial", "NFC-e em operação com entrega a domicilio" }));
        cmbTipoAtendimento.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmbTipoAtendimentoActionPerformed(evt);
            }
        });
        getContentPane().add(cmbTipoAtendimento);
        cmbTipoAtendimento.setBounds(632, 30, 230, 21);

        lblTipoAtendimento.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        lblTipoAtendimento.setForeground(new Color(112, 112, 112));
        lblTipoAtendimento.setText("Tipo de atendimento:");
        getContentPane().add(lblTipoAtendimento);
        lblTipoAtendimento.setBounds(490, 30, 140, 20);

        pnEntregador.setBackground(new Color(255, 255, 255));
        pnEntregador.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
        pnEntregador.setLayout(null);

        jLabel11.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        jLabel11.setForeground(Global.cor1);
        jLabel11.setText("Entregador:");
        pnEntregador.add(jLabel11);
        jLabel11.setBounds(10, 5, 100, 20);

        lblEntregador.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        lblEntregador.setForeground(new Color(112, 112, 112));
        lblEntregador.setText("Sem entregador selecionado");
        pnEntregador.add(lblEntregador);
        lblEntregador.setBounds(90, 5, 360, 20);

        getContentPane().add(pnEntregador);
        pnEntregador.setBounds(490, 470, 452, 30);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void txtTotalRecebidoActionPerformed(ActionEvent evt)//GEN-FIRST:event_txtTotalRecebidoActionPerformed
    {//GEN-HEADEREND:event_txtTotalRecebidoActionPerformed

    }//GEN-LAST:event_txtTotalRecebidoActionPerformed

    private void txtSubtotalActionPerformed(ActionEvent evt)//GEN-FIRST:event_txtSubtotalActionPerformed
    {//GEN-HEADEREND:event_txtSubtotalActionPerformed

    }//GEN-LAST:event_txtSubtotalActionPerformed

    /**
     * Enter in the balance field moves focus to the first payment form, but only when the typed
     * amount is above zero. The comma is swapped for a dot because the field uses the Brazilian
     * decimal format, for example "12,50" becomes 12.50.
     */
    private void txtSaldoActionPerformed(ActionEvent evt)//GEN-FIRST:event_txtSaldoActionPerformed
    {//GEN-HEADEREND:event_txtSaldoActionPerformed
        if(txtSaldo.getText().trim().equals("") || new BigDecimal(txtSaldo.getText().replace(",", ".")).compareTo(BigDecimal.ZERO) <= 0)
            return;
        try
        {
            if(!listaFormasRecebimento.linhas.isEmpty())
            {
                lstFormasRecebimento.requestFocus();
                lstFormasRecebimento.setRowSelectionInterval(0, 0);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_txtSaldoActionPerformed

    /**
     * A click selects a form only while a positive amount is typed and a row is actually selected,
     * matching the Enter path below.
     */
    private void lstFormasRecebimentoMouseClicked(MouseEvent evt)//GEN-FIRST:event_lstFormasRecebimentoMouseClicked
    {//GEN-HEADEREND:event_lstFormasRecebimentoMouseClicked
        if(!txtSaldo.getText().trim().equals("") && new BigDecimal(txtSaldo.getText().replace(",", ".")).compareTo(BigDecimal.ZERO) > 0)
        {
            if(lstFormasRecebimento.getSelectedRow() >= 0)
                selecionaFormaRecebimento();
        }
    }//GEN-LAST:event_lstFormasRecebimentoMouseClicked

    /**
     * Enter confirms the highlighted form under the same positive-amount guard. Every other key
     * goes to teclasAtalho, so shortcuts also work while the list has focus.
     */
    private void lstFormasRecebimentoKeyPressed(KeyEvent evt)//GEN-FIRST:event_lstFormasRecebimentoKeyPressed
    {//GEN-HEADEREND:event_lstFormasRecebimentoKeyPressed        
        switch (evt.getKeyCode())
        {
            case KeyEvent.VK_ENTER:
                if(!txtSaldo.getText().trim().equals("") && new BigDecimal(txtSaldo.getText().replace(",", ".")).compareTo(BigDecimal.ZERO) > 0)
                {
                    if(lstFormasRecebimento.getSelectedRow() >= 0)
                        selecionaFormaRecebimento();
                }
                break;
            default:
                teclasAtalho(evt);
                break;
        }
    }//GEN-LAST:event_lstFormasRecebimentoKeyPressed

    private void btnTrocaRecebimentoActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnTrocaRecebimentoActionPerformed
    {//GEN-HEADEREND:event_btnTrocaRecebimentoActionPerformed
        abrirTrocaMercadoria();
    }//GEN-LAST:event_btnTrocaRecebimentoActionPerformed

    private void jLabel4MouseClicked(MouseEvent evt)//GEN-FIRST:event_jLabel4MouseClicked
    {//GEN-HEADEREND:event_jLabel4MouseClicked
        fecharTela();
    }//GEN-LAST:event_jLabel4MouseClicked

    /**
     * Delete removes the selected receipt row and undoes its side effects by type. Desconto rows
     * reduce the shared discount memory in sale mode and restore hidden buttons in account mode.
     * The Scanntech informative row clears the promotion and returns its value to the amount due.
     * A card-promotion BIN resets the promotion flag. Exchange rows offer reversal or printing.
     */
    private void dgRecebimentosKeyPressed(KeyEvent evt)//GEN-FIRST:event_dgRecebimentosKeyPressed
    {//GEN-HEADEREND:event_dgRecebimentosKeyPressed
        switch(evt.getKeyCode())
        {
            case KeyEvent.VK_DELETE:
                if(dgRecebimentos.getSelectedRow() > -1)
                {
                    int indiceRemover = dgRecebimentos.getSelectedRow();
                    VendaRecebimento recebimentoRemover = listaRecebimentosAdicionados.getFormaRecebimento(indiceRemover);
                    // In sale mode DescontoTotal keeps a running discount memory; subtracting the
                    // removed value keeps it equal to the discounts still listed.
                    if(!isRecebimentoConta && listaRecebimentosAdicionados.getFormaRecebimento(indiceRemover).isDesconto()) {
                        BigDecimal descontoEstorno = listaRecebimentosAdicionados.getFormaRecebimento(indiceRemover).getValorRecebido();
                        DescontoTotal.descontoMemoria = DescontoTotal.descontoMemoria.subtract(descontoEstorno);
                    }
                    // calculaTotais hides partial payment and the opposite adjustment button
                    // whenever a discount or increase exists in account mode, so removing one
                    // makes them visible again.
                    if(isRecebimentoConta && listaRecebimentosAdicionados.getFormaRecebimento(indiceRemover).isDesconto())
                    {
                        btnPagarParcial.setVisible(true);
                        btnAcrescimoRecebimento.setVisible(true);
                    }
                    if(isRecebimentoConta && listaRecebimentosAdicionados.getFormaRecebimento(indiceRemover).isAcrescimo())
                    {
                        btnPagarParcial.setVisible(true);
                        btnDescontoRecebimento.setVisible(true);
                    }
                    // Type 99 marks the Scanntech informative row, whose value calculaTotais
                    // ignores. Removing it reverts the promotion in the database and adds the
                    // value back to valorRecebimento, for example 100.00 due plus a 15.00
                    // promotion row gives 115.00.
                    if(listaRecebimentosAdicionados.getFormaRecebimento(indiceRemover).getIsTipo() == 99) {
                        limparScanntech();
                        valorRecebimento = valorRecebimento.add(listaRecebimentosAdicionados.getFormaRecebimento(indiceRemover).getValorRecebido());
                        txtSubtotal.setText(Global.formataValor.format(valorRecebimento));
                        listaRecebimentosAdicionados.removeRecebimento(indiceRemover);
                    }
                    // When the removed receipt's BIN belongs to the promotion's card list, the
                    // promotion is no longer satisfied, so the flag is cleared and the row removed
                    // here.
                    if(Global.isScanntechFormasPago) {
                        if(Global.listaBines.stream().anyMatch(b -> b.getBin().equals(recebimentoRemover.getFormaRecebimento().getBin()))) {
                            Global.utilizouFormaPagoScanntech = false;
                            listaRecebimentosAdicionados.removeRecebimento(indiceRemover);
                        }
                    }
                    // The map is keyed by the row index recorded when the exchange row was
                    // appended, so the lookup uses the index of the row being deleted.
                    if(!trocasRealizadas.isEmpty() && trocasRealizadas.containsKey(indiceRemover))
                    {
                        Object[] options = { "Estonar", "<html>Remover o recebimento e imprimir<br/> o comprovante de crédito</html>" };
                        int i = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(),
                            "O recebimento é referente a uma troca." +
                            "\nDeseja estornar a troca?", "Atenção",
                            JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
                        if (i == JOptionPane.YES_OPTION)
                            estornarTrocaRealizada(indiceRemover);
                        else {
                            this.creditosSelecionados.remove(trocasRealizadas.get(indiceRemover).getPessoaCredito());
                            ImprimirGeral.imprimirCredito(trocasRealizadas.get(indiceRemover).getPessoaCredito());
                        }
                    }
                    // Final removal for ordinary rows: it acts only when the same object still
                    // sits at that index, so a row already removed above is not followed by
                    // removing its neighbour. TEF-approved receipts are not removed by this line.
                    if(indiceRemover < listaRecebimentosAdicionados.getRowCount() && listaRecebimentosAdicionados.getFormaRecebimento(indiceRemover) == recebimentoRemover
                            && recebimentoRemover.getFormaRecebimento().getIsTEF() == 0)
                        listaRecebimentosAdicionados.removeRecebimento(indiceRemover);
                    
                    // Recomputes totals and the balance field after any of the branches above.
                    recalculaTotal();
                }
                break;
            default:
                break;
        }
    }//GEN-LAST:event_dgRecebimentosKeyPressed

    private void txtSaldoKeyPressed(KeyEvent evt)//GEN-FIRST:event_txtSaldoKeyPressed
    {//GEN-HEADEREND:event_txtSaldoKeyPressed
        teclasAtalho(evt);
    }//GEN-LAST:event_txtSaldoKeyPressed

    /**
     * Partial payment applies only to a single-parcel account. It stores the current receipts and
     * discount in Global.contaRecebimento and records the launched total as the amount paid on
     * parcel 0. When receipts exceed the received field, the excess becomes change and is taken
     * off the last receipt, for example 60.00 launched against 50.00 gives 10.00 change.
     */
    private void btnPagarParcialActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnPagarParcialActionPerformed
    {//GEN-HEADEREND:event_btnPagarParcialActionPerformed
        if(Global.contaRecebimento.getParcelas().size() > 1)
        {
            JOptionPane.showMessageDialog(this, "Não é possível fazer o pagamento parcial em contas agrupadas!", "ATENÇÃO", JOptionPane.INFORMATION_MESSAGE);
        }
        else if(!listaRecebimentosAdicionados.recebimentos.isEmpty())
        {
            Global.contaRecebimento.setParcial(true);
            Global.contaRecebimento.setRecebimentos(listaRecebimentosAdicionados.recebimentos);
            calculaTotais();
            Global.contaRecebimento.setDescontoFinalizacao(totalDesconto);
            if(totalLancado.compareTo(new BigDecimal(txtTotalRecebido.getText().replaceAll(",", "."))) > 0)
            {
                Global.contaRecebimento.setValorTroco(totalLancado.subtract(new BigDecimal(txtTotalRecebido.getText().replaceAll(",", "."))));
                ((VendaRecebimento)listaRecebimentosAdicionados.recebimentos.get(listaRecebimentosAdicionados.recebimentos.size()-1)).setValorRecebido(((VendaRecebimento)listaRecebimentosAdicionados.recebimentos.get(listaRecebimentosAdicionados.recebimentos.size()-1)).getValorRecebido().subtract(Global.contaRecebimento.getValorTroco()));
            }
            Global.contaRecebimento.setValorTotal(totalLancado);
            Global.contaRecebimento.getParcelas().get(0).setValorPago(totalLancado);
            Global.contaRecebimento.setFinalizado(true);
            dispose();
        }
    }//GEN-LAST:event_btnPagarParcialActionPerformed

    /**
     * Runs on every activation, including the return from each child dialog, so the cursor always
     * lands in the amount field ready to overwrite.
     */
    private void formWindowActivated(WindowEvent evt)//GEN-FIRST:event_formWindowActivated
    {//GEN-HEADEREND:event_formWindowActivated
        txtSaldo.requestFocus();
        txtSaldo.selectAll();
    }//GEN-LAST:event_formWindowActivated

    /**
     * The button refuses increases while a Scanntech discount is applied, whereas the
     * numeric-keypad "+" shortcut in teclasAtalho only warns and proceeds.
     */
    private void btnAcrescimoRecebimentoActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnAcrescimoRecebimentoActionPerformed
    {//GEN-HEADEREND:event_btnAcrescimoRecebimentoActionPerformed
        if(Global.isDescontoScanntechAplicado) {
            JOptionPane.showMessageDialog(this, "Não é possível lançar acréscimos na finalização junto a promoção Scanntech." , "Atenção", JOptionPane.WARNING_MESSAGE); 
            return;
        }
        
        abrirAcrescimo();
    }//GEN-LAST:event_btnAcrescimoRecebimentoActionPerformed

    /**
     * Digits typed in the forms list accumulate here to jump to the form whose getOrdem matches.
     * isDigitando marks that a reset timer is already running.
     */
    String strFP = "";
    boolean isDigitando = false;
    private JButton btnAcrescimoRecebimento;
    private JButton btnDescontoRecebimento;
    private JButton btnFrete;
    private JButton btnPagarParcial;
    private JButton btnRemover;
    private JButton btnScanntechFormaPago;
    private JButton btnTrocaRecebimento;
    private JComboBox<String> cmbTipoAtendimento;
    private JTable dgRecebimentos;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel14;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel9;
    private JSeparator jSeparator1;
    private JLabel lblBonusCliente;
    private JLabel lblCliente;
    private JLabel lblClienteEndereco;
    private JLabel lblEntregador;
    private JLabel lblLimiteDisponivel;
    private JLabel lblPontosCliente;
    private JLabel lblTipoAtendimento;
    private JTable lstFormasRecebimento;
    private JPanel pnCliente;
    private JPanel pnEntregador;
    private JScrollPane spFormasRecebimento;
    private JScrollPane spRecebimentos;
    private JTextField txtSaldo;
    private JTextField txtSubtotal;
    private JTextField txtTotalRecebido;
    // End of variables declaration//GEN-END:variables

    private void lstFormasRecebimentoKeyTyped(KeyEvent evt)//GEN-FIRST:event_lstFormasRecebimentoKeyTyped
    {//GEN-HEADEREND:event_lstFormasRecebimentoKeyTyped
        // Each digit is appended and compared with every form's ordem, so typing "1" then "2"
        // selects ordem 12 if it exists. The 600 ms timer starts at the first digit and is not
        // restarted, so the buffer clears 600 ms after the first key rather than the last.
        if(Character.isDigit(evt.getKeyChar()))
        {
            strFP += evt.getKeyChar();
            for(int i=0; i < listaFormasRecebimento.getLinhas().size(); i++)
            {
                if(Integer.toString(listaFormasRecebimento.getLinhas().get(i).getOrdem()).equals(strFP))
                {
                    lstFormasRecebimento.requestFocus();
                    lstFormasRecebimento.setRowSelectionInterval(i, i);
                }
            }
            if(!isDigitando)
            {
                isDigitando = true;
                ActionListener action = new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        strFP = "";
                        isDigitando = false;
                    }
                };
                Timer timer = new Timer(600 , action);
                timer.setRepeats(false);
                timer.start();
            }
        }
    }//GEN-LAST:event_lstFormasRecebimentoKeyTyped

    private void btnRemoverActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnRemoverActionPerformed
    {//GEN-HEADEREND:event_btnRemoverActionPerformed
        removeCliente();
    }//GEN-LAST:event_btnRemoverActionPerformed

    /**
     * Same rule as the increase button: the button refuses a discount while a Scanntech discount
     * is applied, while the "-" shortcut only warns.
     */
    private void btnDescontoRecebimentoActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnDescontoRecebimentoActionPerformed
    {//GEN-HEADEREND:event_btnDescontoRecebimentoActionPerformed
        if(Global.isDescontoScanntechAplicado) {
            JOptionPane.showMessageDialog(this, "Não é possível lançar desconto na finalização junto a promoções Scanntech." , "Atenção", JOptionPane.WARNING_MESSAGE); 
            return;
        }
        
        abrirDesconto();
    }//GEN-LAST:event_btnDescontoRecebimentoActionPerformed

    private void formWindowClosing(WindowEvent evt)//GEN-FIRST:event_formWindowClosing
    {//GEN-HEADEREND:event_formWindowClosing
        fecharTela();
    }//GEN-LAST:event_formWindowClosing

    private void btnFreteActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnFreteActionPerformed
    {//GEN-HEADEREND:event_btnFreteActionPerformed
        if(Global.isDescontoScanntechAplicado) {
            JOptionPane.showMessageDialog(this, "Não é possível lançar frete na finalização junto a promoções Scanntech." , "Atenção", JOptionPane.WARNING_MESSAGE); 
            return;
        }
        
        abrirFrete();
    }//GEN-LAST:event_btnFreteActionPerformed

    /**
     * Index 0 sets presence indicator 1 (in-person). Any other index sets 4 (home delivery), which
     * requires a client and a transporter. If either is missing the combo is put back to index 0,
     * which fires this handler again and stores 1.
     */
    private void cmbTipoAtendimentoActionPerformed(ActionEvent evt)//GEN-FIRST:event_cmbTipoAtendimentoActionPerformed
    {//GEN-HEADEREND:event_cmbTipoAtendimentoActionPerformed
        Global.venda.setIndPres(cmbTipoAtendimento.getSelectedIndex() == 0 ? 1 : 4);
        
        if(Global.venda.getIndPres() == 2 || Global.venda.getIndPres() == 3) {
            if(!abrirPesquisaIntermediador()) {
                JOptionPane.showMessageDialog(this, "Para emitir NFC-e de entrega a domicilio é necessário ter as informações do cliente", "Atenção", JOptionPane.WARNING_MESSAGE);
                cmbTipoAtendimento.setSelectedIndex(0);
                return;
            }
        } else if(Global.venda.getIndPres() == 4) {
            if(!abrirPesquisaCliente()) {
                JOptionPane.showMessageDialog(this, "Para emitir NFC-e de entrega a domicilio é necessário ter as informações do cliente", "Atenção", JOptionPane.WARNING_MESSAGE);
                cmbTipoAtendimento.setSelectedIndex(0);
                return;
            }

            if(!abrirPesquisaTransportador()) {
                JOptionPane.showMessageDialog(this, "Para emitir NFC-e de entrega a domicilio é necessário ter as informações do transportador", "Atenção", JOptionPane.WARNING_MESSAGE);
                cmbTipoAtendimento.setSelectedIndex(0);
            } else {
                lblEntregador.setText(Global.venda.getTransportador().getNomeRazaoSocial());
                pnEntregador.setVisible(true);
            }
        }
    }//GEN-LAST:event_cmbTipoAtendimentoActionPerformed

    private void btnScanntechFormaPagoActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnScanntechFormaPagoActionPerformed
    {//GEN-HEADEREND:event_btnScanntechFormaPagoActionPerformed
        aplicaScanntechFormaPago();
    }//GEN-LAST:event_btnScanntechFormaPagoActionPerformed
        
    /**
     * Central shortcut handler for the balance field and the forms list. ESC steps back from a
     * sub-list or closes; keypad -/+ open discount or increase; Ctrl+T, Ctrl+B and Ctrl+S open
     * exchange, freight and card promotion. All other keys go to Atalhos, where a return of 3
     * refreshes the client panel.
     */
    private void teclasAtalho(KeyEvent evt)
    {
        if(evt.getKeyCode() == KeyEvent.VK_ESCAPE)
        {
            // While a sub-list (cards, account debit, boleto, TEF option) is shown, ESC only
            // restores the full list instead of leaving the screen.
            if(isBoleto || isCartoes || isDebitoConta || isOpcaoTEF)
            {
                this.limparFormasRecebimento();
            }
            else
                fecharTela();
        }
        else if (evt.getKeyCode() == KeyEvent.VK_SUBTRACT && !evt.isControlDown() && !evt.isAltDown()) // -
        {
            if(Global.isDescontoScanntechAplicado)
                JOptionPane.showMessageDialog(this, "Lançar descontos na finalização junto a promoções Scanntech pode invalidar a sua campanha de promoção.", "Atenção", JOptionPane.WARNING_MESSAGE);
            abrirDesconto();
        }
        else if (evt.getKeyCode() == KeyEvent.VK_ADD && !evt.isControlDown() && !evt.isAltDown()) // +
        {
            if(Global.isDescontoScanntechAplicado)
                JOptionPane.showMessageDialog(this, "Lançar acréscimos na finalização junto a promoções Scanntech pode invalidar a sua campanha de promoção.", "Atenção", JOptionPane.WARNING_MESSAGE);
            abrirAcrescimo();
        }
        else if (evt.getKeyCode() == KeyEvent.VK_T && evt.isControlDown() && !evt.isAltDown())
        {
            abrirTrocaMercadoria();
        }
        else if (evt.getKeyCode() == KeyEvent.VK_B && evt.isControlDown() && !evt.isAltDown())
        {
            abrirFrete();
        }
        else if (evt.getKeyCode() == KeyEvent.VK_S && evt.isControlDown() && !evt.isAltDown())
        {
            aplicaScanntechFormaPago();
        }
        else
        {
            int ret = Atalhos.teclasAtalho(evt, Atalhos.Origem.Recebimento);            
            if(ret == 3)
                adicionaCliente();
        }
    }
    
    /**
     * Turns the selected form and typed amount into a receipt row. Totals are refreshed first,
     * because the change rule, credit limit and remaining amount all read them. Forms with
     * sub-lists only swap the list and return. Credit, PIX, TEF and POS forms run their dialogs
     * first. Forms with several terms go to abrirPrazos, and the rest are built inline with
     * generated parcels. Any exception is logged and no row is added.
     */
    private void selecionaFormaRecebimento()
    {        
        try
        {            
            calculaTotais();
            // Remaining amount measured from valorRecebimento, not totalSaldo, so discounts and
            // freight rows are not counted in it. It caps how much a credit may cover.
            BigDecimal totalFaltante = valorRecebimento.subtract(totalLancado);
            FormaRecebimento fp = new FormaRecebimento(listaFormasRecebimento.getFormaRecebimento(lstFormasRecebimento.getSelectedRow()));
            BigDecimal valorRecebido = new BigDecimal(txtSaldo.getText().replace(",", "."));
            // Rejects an amount that would push receipts past the balance unless the form allows
            // change.
            if(!verificaFormaRecebimentoPermiteTroco(valorRecebido, totalLancado, fp))
                return;
            // Forms that require a client, and boletos, force a client choice unless they are PIX.
            // The chosen client is persisted through adicionaCliente before continuing, and the
            // receipt is abandoned if no client ends up set.
            if((fp.getExigeCliente() > 0 || fp.getIsBoleto() == 1) && (!Global.venda.temClienteSelecionado()) && (fp.getIsPIX() == 0))
            {
                Object[] options = { "Selecionar cliente", "Voltar" };
                int i = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(),
                    "A forma de recebimento exige um cliente cadastrado." +
                    "\nDeseja selecionar o cliente?", "Atenção",
                    JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
                if (i == JOptionPane.NO_OPTION)
                {
                    return;
                }
                Pessoa cliente =  Principal.abrePesquisaCliente();
                if(cliente != null)
                {
                    Global.venda.setCliente(cliente);
                }

                if(!Global.venda.temClienteSelecionado())
                    return;
                if(!adicionaCliente())
                {
                    JOptionPane.showMessageDialog(this, "Não foi possível adicionar o cliente na venda, verifique o cadastro do cliente", "ATENÇÃO", JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }

            // Store-credit forms check the client's limit against this amount plus what credit
            // forms already launched. For example, a limit of 200.00 with 150.00 launched and
            // 80.00 typed gives 230.00 > 200.00, which is refused unless the client is marked not
            // to block.
            if(fp.getIsControleCredito() == 1)
            {
                if(Global.venda.temClienteSelecionado())
                {                    
                    if(!Global.venda.getCliente().naoBloquearLimite() && (Global.venda.getCliente().getLimiteCreditoLoja().compareTo(valorRecebido.add(totalLancadoControleCredito)) == -1))
                    {                    
                        JOptionPane.showMessageDialog(this, "Limite de crédito insuficiente", "ATENÇÃO", JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                }
            }

            VendaRecebimento recebimento = new VendaRecebimento();
            // The special-form branches run only from the full list. Once a sub-list is shown, the
            // chosen entry goes straight to the terms logic below.
            if(!isCartoes && !isDebitoConta && !isBoleto)
            {
                if(fp.getIsGiftCard() == 1)
                {
                    // Gift card: the operator picks a credit by barcode. The receipt uses the
                    // smaller of the credit value and the remaining amount, for example 30.00 left
                    // with a 50.00 credit uses 30.00, and the credit id becomes the transaction
                    // number.
                    PesquisarCreditoBarras frmPesquisarCreditoBarras = new PesquisarCreditoBarras(this, true);
                    frmPesquisarCreditoBarras.setVisible(true);
                    PessoaCredito pc = frmPesquisarCreditoBarras.getPessoaCreditoSelecionado();
                    if(pc == null)
                        return;
                    if(totalFaltante.compareTo(pc.getValor()) == 1)
                    {
                        valorRecebido = pc.getValor();
                    }
                    else
                    {
                        valorRecebido = totalFaltante;
                    }
                    recebimento.setNumeroTransacao(pc.getRegistroUnicoId());
                    this.creditosSelecionados.add(pc);
                }
                else
                {
                    // A non-TEF operator form only replaces the list with its card forms (filtered
                    // for account mode) and waits for a second choice.
                    if(fp.getIsOperadora() > 0 && fp.getIsTEF() == 0)
                    {
                        listaFormasRecebimento.limpar();
                        if(isRecebimentoConta)
                            listaFormasRecebimento.setLinhas(fp.getFormaRecebimentoCartao().stream().filter(s -> s.getIsQuitarParcela() == 1).collect(Collectors.toList()));
                        else
                            listaFormasRecebimento.setLinhas(fp.getFormaRecebimentoCartao());
                        isCartoes = true;
                        return;
                    }
                    // This form opens its card sub-list as account debit, and does nothing if that
                    // sub-list is empty.
                    if(fp.getFormaRecebimentoId() == 6)
                    {
                        if(fp.getFormaRecebimentoCartao().size() < 1)
                            return;
                        listaFormasRecebimento.limpar();
                        listaFormasRecebimento.setLinhas(fp.getFormaRecebimentoCartao());
                        this.isDebitoConta = true;
                        return;
                    }
                    // This form replaces the list with its boleto options and waits for a second
                    // choice.
                    if(fp.getFormaRecebimentoId() == 7)
                    {
                        listaFormasRecebimento.limpar();
                        listaFormasRecebimento.setLinhas(fp.getFormaRecebimentoBoleto());
                        this.isBoleto = true;
                        return;
                    }

                    // Credit form: with a client, PopCreditoCliente either supplies the amount to
                    // use (adding it to the running credit total) or asks for a barcode search.
                    // Without a client the barcode search opens directly. Cancelling in either
                    // dialog adds nothing.
                    if(fp.getFormaRecebimentoId() == 8 || fp.getIsGiftCard() == 1)
                    {
                        boolean abrirPesquisaBarras = false;
                        if(Global.venda.temClienteSelecionado())
                        {
                            PopCreditoCliente pcc = new PopCreditoCliente(this, true, Global.venda.getCliente().getPessoaId(), valorRecebido, this.totalCreditoPessoaSelecionada);
                            pcc.setVisible(true);
                            if(pcc.utilizarSaldo)
                            {
                                valorRecebido = pcc.valorUtilizado;
                                this.totalCreditoPessoaSelecionada = this.totalCreditoPessoaSelecionada.add(pcc.valorUtilizado);
                            }
                            else if(pcc.buscarCodBarras)
                                abrirPesquisaBarras = true;
                            else
                                return;
                        }
                        else
                        {
                            abrirPesquisaBarras = true;
                        }
                        
                        if(abrirPesquisaBarras)
                        {
                            PesquisarCreditoBarras frmPesquisarCreditoBarras = new PesquisarCreditoBarras(this, true);
                            frmPesquisarCreditoBarras.setVisible(true);
                            PessoaCredito pc = frmPesquisarCreditoBarras.getPessoaCreditoSelecionado();
                            if(pc == null)
                                return;
                            if(totalFaltante.compareTo(pc.getValor()) == 1)
                            {
                                valorRecebido = pc.getValor();
                            }
                            else
                            {
                                valorRecebido = totalFaltante;
                            }

                            recebimento.setNumeroTransacao(pc.getRegistroUnicoId());
                            this.creditosSelecionados.add(pc);
                        }
                    }
                    else if(fp.getIsPIX() == 2)
                    {
                        // PIX by QR code: only situation 1 from the dialog proceeds, and the
                        // transaction is kept in Global.recebimentosPIX alongside the receipt.
                        PopMateraPIXQRcode pQrcode = new PopMateraPIXQRcode(PrincipalView.getPrincipal(), true, valorRecebido);
                        pQrcode.setVisible(true);
                        
                        if(pQrcode.isSituacaoPIX != 1) {
                            return;
                        }
                        
                        Global.recebimentosPIX.add(pQrcode.pTr);
                    }
                    else if(fp.getIsTEF() == 1)
                    {
                        // Runs the TEF transaction, numbered by the next row position. Only a
                        // concluded transaction produces a row. The form then takes the
                        // transaction's data: band, NFC-e payment code, term and BIN. Setting
                        // isTEF to 1 sends it down the single-term path below rather than to
                        // abrirPrazos.
                        ElevaTEFTransacao transacao = ElevaTEFUtils.recebimentoTEF(this, fp, valorRecebido, listaRecebimentosAdicionados.getRowCount() + 1);
                        if(Global.isScanntechFormasPago) {
                            // For a card-payment promotion, each promotion BIN matching the card
                            // is checked for a matching pair: code 13 with NFC-e tPag "04", or
                            // code 10 with "03". A match marks the promotion as used.
                            List<ScanntechCartaoBines> binesPagos = Global.listaBines.stream().filter(b -> b.getBin().equals(transacao.getBin())).collect(Collectors.toList());
                            for(int b = 0; binesPagos.size() > b; b++) {
                                if ((binesPagos.get(b).getCodigoTipoPagamento() == 13 && transacao.getTPagNFCe().equals("04")) ||
                                    (binesPagos.get(b).getCodigoTipoPagamento() == 10 && transacao.getTPagNFCe().equals("03"))) {
                                    Global.utilizouFormaPagoScanntech = true;
                                }
                            }
                            // o pagamento aprovado entra no recebimento, onde o operador o pode remover
                            if(!Global.utilizouFormaPagoScanntech) {
                                JOptionPane.showMessageDialog(this, "O cartão selecionado não está incluso na promoção. \nUtilize um cartão e/ou forma válida.", "Atenção", JOptionPane.ERROR_MESSAGE); 
                            }
                        }

                        if(!transacao.isConcluida())
                            return;
                        recebimento.setNumeroTransacao(transacao.getNSU());
                        recebimento.setCnpjCredenciadora(transacao.getCnpjCredenciadora());
                        fp = transacao.getFormaRecebimentoTEF();
                        fp.settBand(transacao.getTBandNFCe());
                        fp.setCodigoNfe(transacao.getTPagNFCe());
                        fp.setIsTEF(1);
                        fp.setFormaRecebimento(transacao.getFormaRecebimento());
                        fp.getPrazos().set(0, transacao.getPrazoTEF());
                        fp.setBin(transacao.getBin());
                        fp.setEmbosso(transacao.getEmbosso());
                        Global.numPagTEF++;
                    }
                    else if(fp.getIsTEF() == 2)
                    {
                        // POS forms: acquirer 1 uses the Stone dialog, where a cancel or failed
                        // operation stops; others use the VeloSmartPay service, where an
                        // unconcluded transaction stops. Both copy the transaction data into the
                        // form, mark it TEF and count a POS payment.
                        if(fp.getAdquirentePOS() == 1) {
                            ElevaPOSStone elevaPOS = new ElevaPOSStone(this, true, Global.venda.getVendaUnicoId(), valorRecebido, fp);
                            elevaPOS.setVisible(true);
                            if(elevaPOS.canceladoOperador || !elevaPOS.operacaoOk)
                                return;
                            
                            ElevaTEFTransacao transacao = elevaPOS.getTransacaoPOS();
                            recebimento.setNumeroTransacao(transacao.getNSU());
                            recebimento.setCnpjCredenciadora(transacao.getCnpjCredenciadora());
                            fp = transacao.getFormaRecebimentoTEF();
                            fp.setIsTEF(1);
                            fp.setFormaRecebimento(transacao.getFormaRecebimento());
                            fp.getPrazos().set(0, transacao.getPrazoTEF());
                            Global.numPagPOS++;
                        } else {
                            ElevaTEFTransacao transacao = VeloSmartPayService.recebimentoVeloSmartPay(this, fp, valorRecebido, listaRecebimentosAdicionados.getRowCount() + 1);
                            if(!transacao.isConcluida()) {
                                return;
                            }

                            recebimento.setNumeroTransacao(transacao.getNSU());
                            recebimento.setCnpjCredenciadora(transacao.getCnpjCredenciadora());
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
            // Terms are chosen in a dialog only when the form offers more than one term, or is
            // form id 5, and is not PIX, TEF or gift card. Everything else uses its first term, or
            // a single cash-like parcel, in the else branch.
            if(fp.getPrazos() != null && (fp.getPrazos().size() > 1 || fp.getFormaRecebimentoId() == 5) && fp.getIsPIX() == 0 && fp.getIsTEF() == 0 && fp.getIsGiftCard() == 0)
            {
                // With the gift-card receipt mode active and no gift-card person chosen yet, forms
                // needing a client prompt for one and re-check the credit limit against that
                // person.
                if((fp.getFormaRecebimentoId() == 5 || fp.getExigeCliente() == 1) && (Global.pessoaGiftCard == null && Global.isRecebimentoGiftCard))
                {
                    JOptionPane.showMessageDialog(this, "É necessário selecionar cliente para utilizar esta forma de recebimento.", "ATENÇÃO", JOptionPane.WARNING_MESSAGE);
                    Global.pessoaGiftCard = Principal.abrePesquisaCliente();
                    if(Global.pessoaGiftCard == null)
                        return;
                    if(fp.getIsControleCredito() == 1)
                    {
                        if(!Global.pessoaGiftCard.naoBloquearLimite() && (Global.pessoaGiftCard.getLimiteCreditoLoja().compareTo(valorRecebido.add(totalLancadoControleCredito)) == -1))
                        {                    
                            JOptionPane.showMessageDialog(this, "Limite de crédito insuficiente", "ATENÇÃO", JOptionPane.INFORMATION_MESSAGE);
                            return;
                        }
                    }
                }
                this.abrirPrazos(fp);
            }
            else
            {
                // Single-term path: the first term's parcels are generated inline, using the same
                // date and value rules as abrirPrazos.
                PrazoRecebimento prazoSelecionado = new PrazoRecebimento();
                List<ContaParcela> parcelas = new ArrayList<>();
                if(fp.getPrazos() != null && !fp.getPrazos().isEmpty())
                {
                    prazoSelecionado = fp.getPrazos().get(0);
                    prazoSelecionado.setTotal(valorRecebido);
                    // Parcel value keeps 6 decimals, for example 100.00 over 3 parcels gives
                    // 33.333333 each. The leftover is added on the last parcel below.
                    prazoSelecionado.setValorParcela(valorRecebido.divide(new BigDecimal(prazoSelecionado.getNumParcelas()), 6, RoundingMode.HALF_UP));
                    Calendar currentDate = Calendar.getInstance();
                    currentDate.setTime(new Date());
                    Date dataVencimento = new Date();

                    BigDecimal totalParcelas = BigDecimal.ZERO;
                    BigDecimal diferencaParcela = BigDecimal.ZERO;
                    for(int i=0; i<prazoSelecionado.getNumParcelas(); i++)
                    {
                        Calendar dataBase = Calendar.getInstance();
                        // For forms without an operator, dates follow the term. With a programmed
                        // first parcel, parcel 0 is due today plus getPrazoPrimeira and later ones
                        // count from that date. Otherwise parcel i is due i+1 periods from today.
                        // Periodicity type 0 is months, type 2 reads per-parcel day offsets from a
                        // "|"-separated string, and any other type multiplies a fixed day count.
                        if(fp.getOperadoraId() == 0)
                        {
                            if(prazoSelecionado.getIsPrimeiraProgramada() > 0) 
                            {
                                // A primeira parcela vence em hoje + prazo da primeira; as demais partem dessa data
                                dataBase.setTime(currentDate.getTime());
                                dataBase.add(Calendar.DAY_OF_MONTH, prazoSelecionado.getPrazoPrimeira());
                                if(i == 0)
                                    dataVencimento = dataBase.getTime();
                                else
                                {
                                    if(prazoSelecionado.getTipoPeriodicidade() == 2)
                                    {    dataBase.add(Calendar.DAY_OF_MONTH, Integer.parseInt(prazoSelecionado.getPeriodicidade().split("\\|")[i]));

                                    }
                                    else if(prazoSelecionado.getTipoPeriodicidade() == 0)
                                        dataBase.add(Calendar.MONTH, i);
                                    else
                                        dataBase.add(Calendar.DAY_OF_MONTH, i * Integer.parseInt(prazoSelecionado.getPeriodicidade()));
                                    dataVencimento = dataBase.getTime();
                                }
                            } 
                            else
                            {
                                
                                if(prazoSelecionado.getTipoPeriodicidade() == 2)
                                    dataBase.add(Calendar.DAY_OF_MONTH, Integer.parseInt(prazoSelecionado.getPeriodicidade().split("\\|")[i]));
                                else if(prazoSelecionado.getTipoPeriodicidade() == 0)
                                    dataBase.add(Calendar.MONTH, i + 1);
                                else
                                    dataBase.add(Calendar.DAY_OF_MONTH, (i + 1) * Integer.parseInt(prazoSelecionado.getPeriodicidade()));
                                
                                dataVencimento = dataBase.getTime();
                            }
                        }                        
                        else
                        {
                            // Operator forms fall due every getCreditoEm days, for example 30, 60
                            // and 90 days. Card type 4 generates only parcel 0.
                            if((fp.getTipoCartao() == 4 && i == 0) || fp.getTipoCartao() != 4)
                            {
                                dataBase.add(Calendar.DAY_OF_MONTH, (i + 1) * fp.getCreditoEm());
                                dataVencimento = dataBase.getTime();
                            }
                        }
                        if((fp.getTipoCartao() == 4 && i == 0) || fp.getTipoCartao() != 4)
                        {
                            totalParcelas = totalParcelas.add(prazoSelecionado.getValorParcela());
                            // On the last iteration the gap between the term total and the summed
                            // parcels is added to that parcel. For 100.00 over 3, the sum is
                            // 99.999999 and the last parcel gets 33.333334.
                            if((i==(prazoSelecionado.getNumParcelas() - 1))) {
                                if(totalParcelas != prazoSelecionado.getTotal())
                                    diferencaParcela = prazoSelecionado.getTotal().subtract(totalParcelas);
                            }
                            BigDecimal valorParcela = prazoSelecionado.getValorParcela();
                            // Card type 4 collapses the term into one parcel worth valorParcela ×
                            // count. Other types use the per-parcel value plus any last-parcel
                            // adjustment. The fee is that value times getTaxaOperacao()/100, or
                            // the rate/100 times the count for type 4.
                            valorParcela = fp.getTipoCartao() != 4 ? valorParcela.add(diferencaParcela) : valorParcela.multiply(new BigDecimal(prazoSelecionado.getNumParcelas()));
                            BigDecimal valorTaxaParcela = fp.getTipoCartao() != 4 ? (fp.getTaxaOperacao().compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : prazoSelecionado.getValorParcela().add(diferencaParcela).multiply(fp.getTaxaOperacao().divide(new BigDecimal(100)))) : (fp.getTaxaOperacao().compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : fp.getTaxaOperacao().divide(new BigDecimal(100)).multiply(new BigDecimal(prazoSelecionado.getNumParcelas())));
                            // Parcels of forms without an operator are created with compensated
                            // flag 1. Operator parcels take the form's own compensated setting.
                            parcelas.add(new ContaParcela(dataVencimento, valorParcela, valorTaxaParcela, fp.getOperadoraId() == 0 ? 1 : fp.getIsCompensado(), "", fp.getOperadoraId()));
                        }
                    }
                }
                else
                {
                    // A form without terms becomes one parcel due today for the full amount, with
                    // no fee and compensated flag 0.
                    prazoSelecionado.setTotal(valorRecebido);
                    prazoSelecionado.setValorParcela(valorRecebido);
                    parcelas.add(new ContaParcela(new Date(), valorRecebido, BigDecimal.ZERO, 0, "", fp.getOperadoraId()));
                }

                recebimento.setFormaRecebimento(fp);
                recebimento.setPrazoRecebimento(prazoSelecionado);
                recebimento.getConta().setContaParcela(parcelas);
                recebimento.setValorRecebido(valorRecebido);
                recebimento.setValorRecebimento(valorRecebido);

                // The receipt fee for card types other than 3 and 4 is the amount times the
                // rate/100, for example 200.00 at 2.5 gives 5.00. Types 3 and 4 use the term's
                // rate, or the form's rate when that is zero, divided by 100 and multiplied by the
                // parcel count.
                BigDecimal valorTaxaOperacao = fp.getTipoCartao() != 4 && fp.getTipoCartao() != 3 ? (fp.getTaxaOperacao().compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : recebimento.getValorRecebimento().multiply(fp.getTaxaOperacao().divide(new BigDecimal(100)))) : (prazoSelecionado.getTaxaOperacao().compareTo(BigDecimal.ZERO) == 0 ? fp.getTaxaOperacao().divide(new BigDecimal(100)).multiply(new BigDecimal(prazoSelecionado.getNumParcelas())) : prazoSelecionado.getTaxaOperacao().divide(new BigDecimal(100)).multiply(new BigDecimal(prazoSelecionado.getNumParcelas())));
                recebimento.setValorTaxaCartao(valorTaxaOperacao);                

                listaRecebimentosAdicionados.addRecebimento(recebimento);

                // The NSU is asked for after the row is added. The list holds the same object, so
                // the number typed here is what the row keeps.
                if(fp.getIsSolicitarNSUVenda() == 1)
                {
                    AdicionaNSU adicionaNSU = new AdicionaNSU(PrincipalView.getPrincipal(), true);
                    adicionaNSU.setVisible(true);
                    recebimento.setNumeroTransacao(adicionaNSU.numero);
                }

                // May close the dialog if this receipt covers the balance.
                recalculaTotal();
            }
        }
        catch(Exception ex)
        {
            VeloLog.logErro("Erro ao executar o recebimento", ex);
        }
    }
    
    /**
     * A receipt may push the total past the balance only with form id 1, the form whose amounts
     * calculaTotais sums as totalDinheiro. With a balance of 100.00, 60.00 launched and 50.00
     * typed, any other form is refused. recalculaTotal then restores the balance field.
     */
    private boolean verificaFormaRecebimentoPermiteTroco(BigDecimal valorRecebido, BigDecimal totalLancado, FormaRecebimento fp)
    {
        if((valorRecebido.add(totalLancado).compareTo(totalSaldo) == 1) && fp.getFormaRecebimentoId() != 1) // Dinheiro
        {
            JOptionPane.showMessageDialog(this, "A forma de recebimento selecionada não permite troco", "Atenção",
            JOptionPane.OK_OPTION);

            recalculaTotal();
            return false;
        }
        return true;
    }
    
    /**
     * Lets the operator pick a term for the typed amount and builds the parcels like the inline
     * path. The first due date is shifted by getPrazoPrimeira up front. The receipt takes the term
     * total, and the difference from the typed amount is stored as interest, which calculaTotais
     * adds to the increases.
     */
    private void abrirPrazos(FormaRecebimento fp)
    {
        try
        {
            ListaPrazosRecebimento lpr = new ListaPrazosRecebimento(PrincipalView.getPrincipal(), true, fp.getPrazos(), new BigDecimal(txtSaldo.getText().replace(",", ".")));
            lpr.setVisible(true);
            if(lpr.getPrazoSelecionado() != null)
            {
                Calendar currentDate = Calendar.getInstance();
                currentDate.setTime(new Date());
                Date dataVencimento = new Date();
                BigDecimal totalParcelas = BigDecimal.ZERO;
                BigDecimal diferencaParcela = BigDecimal.ZERO;
                List<ContaParcela> parcelas = new ArrayList<>();
                PrazoRecebimento prazoSelecionado = lpr.getPrazoSelecionado();
                // currentDate already includes the first-parcel delay, so the programmed branch
                // starts from it. The non-programmed branch starts from a fresh Calendar, that is,
                // today.
                currentDate.add(Calendar.DAY_OF_MONTH, prazoSelecionado.getPrazoPrimeira());
                for(int i=0; i<prazoSelecionado.getNumParcelas(); i++)
                {
                    Calendar dataBase = Calendar.getInstance();
                    if(fp.getOperadoraId() == 0)
                    {
                        if(prazoSelecionado.getIsPrimeiraProgramada() > 0) 
                        {
                            dataBase.setTime(currentDate.getTime());
                            if(i == 0)
                                dataVencimento = dataBase.getTime();
                            else
                            {
                                if(prazoSelecionado.getTipoPeriodicidade() == 2)
                                {    dataBase.add(Calendar.DAY_OF_MONTH, Integer.parseInt(prazoSelecionado.getPeriodicidade().split("\\|")[i]));

                                }
                                else if(prazoSelecionado.getTipoPeriodicidade() == 0)
                                    dataBase.add(Calendar.MONTH, i);
                                else
                                    dataBase.add(Calendar.DAY_OF_MONTH, i * Integer.parseInt(prazoSelecionado.getPeriodicidade()));
                                dataVencimento = dataBase.getTime();
                            }
                        } 
                        else
                        {

                            if(prazoSelecionado.getTipoPeriodicidade() == 2)
                                dataBase.add(Calendar.DAY_OF_MONTH, Integer.parseInt(prazoSelecionado.getPeriodicidade().split("\\|")[i]));
                            else if(prazoSelecionado.getTipoPeriodicidade() == 0)
                                dataBase.add(Calendar.MONTH, i + 1);
                            else
                                dataBase.add(Calendar.DAY_OF_MONTH, (i + 1) * Integer.parseInt(prazoSelecionado.getPeriodicidade()));

                            dataVencimento = dataBase.getTime();
                        }
                    }                        
                    else
                    {
                        if((fp.getTipoCartao() == 4 && i == 0) || fp.getTipoCartao() != 4)
                        {
                            dataBase.add(Calendar.DAY_OF_MONTH, (i + 1) * fp.getCreditoEm());
                            dataVencimento = dataBase.getTime();
                        }
                    }
                    if((fp.getTipoCartao() == 4 && i == 0) || fp.getTipoCartao() != 4)
                    {
                        totalParcelas = totalParcelas.add(prazoSelecionado.getValorParcela());
                        if((i==(prazoSelecionado.getNumParcelas() - 1))) {
                            if(totalParcelas != prazoSelecionado.getTotal())
                                diferencaParcela = prazoSelecionado.getTotal().subtract(totalParcelas);
                        }
                        
                        BigDecimal valorParcela = prazoSelecionado.getValorParcela();
                        valorParcela = fp.getTipoCartao() != 4 ? valorParcela.add(diferencaParcela) : valorParcela.multiply(new BigDecimal(prazoSelecionado.getNumParcelas()));
                        BigDecimal valorTaxaParcela = fp.getTipoCartao() != 4 && fp.getTipoCartao() != 3 ? (fp.getTaxaOperacao().compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : prazoSelecionado.getValorParcela().add(diferencaParcela).multiply(fp.getTaxaOperacao().divide(new BigDecimal(100)))) : (prazoSelecionado.getTaxaOperacao().compareTo(BigDecimal.ZERO) == 0 ? fp.getTaxaOperacao().divide(new BigDecimal(100)).multiply(new BigDecimal(prazoSelecionado.getNumParcelas())) : prazoSelecionado.getTaxaOperacao().divide(new BigDecimal(100)).multiply(new BigDecimal(prazoSelecionado.getNumParcelas())));
                        parcelas.add(new ContaParcela(dataVencimento, valorParcela, valorTaxaParcela, fp.getOperadoraId() == 0 ? 1 : fp.getIsCompensado(), ""));
                    }
                }
                VendaRecebimento recebimento = new VendaRecebimento();
                recebimento.setFormaRecebimento(fp);
                recebimento.setPrazoRecebimento(prazoSelecionado);
                recebimento.getConta().setContaParcela(parcelas);
                // Receipt value is the chosen term's total, which may exceed what was typed.
                recebimento.setValorRecebido(prazoSelecionado.getTotal());
                recebimento.setValorRecebimento(prazoSelecionado.getTotal());
                // Typed 100.00 with a term total of 106.00 stores 6.00 interest. In calculaTotais
                // that raises both totalLancado (106.00) and the balance (+6.00), so the extra
                // does not count as payment.
                recebimento.setValorJuros(prazoSelecionado.getTotal().subtract(new BigDecimal(txtSaldo.getText().replace(",", "."))));
                listaRecebimentosAdicionados.addRecebimento(recebimento);
                recalculaTotal();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Recomputes totals, then branches. When launched receipts reach the balance it builds
     * retornoRecebimento, works out change and closes. Otherwise it shows the remaining amount in
     * the balance field. Either way the full forms list is restored at the end, even after
     * dispose.
     */
    private void recalculaTotal()
    {
        calculaTotais();
        txtTotalRecebido.setText(Global.formataValor.format(totalSaldo));
        if(totalLancado.compareTo(totalSaldo) >= 0)
        {
            retornoRecebimento = new RetornoRecebimento();
            retornoRecebimento.setRecebimentos(listaRecebimentosAdicionados.recebimentos);
            retornoRecebimento.setTotalDesconto(totalDesconto);
            retornoRecebimento.setTotalAcrescimo(totalAcrescimo);
            retornoRecebimento.setTotalFrete(totalFrete);
            retornoRecebimento.setCreditosSelecionados(creditosSelecionados);
            retornoRecebimento.setTotalOutros(totalOutros);
            retornoRecebimento.setValorTroco(BigDecimal.ZERO);

            // Change exists only when cash strictly exceeds it. For example, a 50.00 balance with
            // 100.00 in cash gives 50.00 change, taken off the last receipt so that receipt
            // records what was kept. If the change is not strictly below the cash total, none is
            // recorded.
            if(totalLancado.compareTo(totalSaldo) > 0)
            {
                BigDecimal valorTroco = totalLancado.subtract(totalSaldo);
                if(totalDinheiro.compareTo(valorTroco) == 1)
                {
                    retornoRecebimento.setValorTroco(valorTroco);
                    ((VendaRecebimento)listaRecebimentosAdicionados.recebimentos.get(listaRecebimentosAdicionados.recebimentos.size()-1)).setValorRecebido(((VendaRecebimento)listaRecebimentosAdicionados.recebimentos.get(listaRecebimentosAdicionados.recebimentos.size()-1)).getValorRecebido().subtract(valorTroco));
                }
            }

            isFinalizar = true;
            // The discount memory is zeroed once payment is complete so the next screen starts
            // clean.
            DescontoTotal.descontoMemoria = BigDecimal.ZERO;
            
            // With a card-payment promotion active but no qualifying card used, completion is
            // refused. Every receipt is cleared, the informative row is re-added and the screen
            // stays open.
            if(Global.isScanntechFormasPago && !Global.utilizouFormaPagoScanntech) {
                JOptionPane.showMessageDialog(this, "Para finalizar a venda com esta promoção, é necessário utilizar o cartão e forma corretos. \nUtilize um cartão e/ou forma válida ou retorne a tela de cupom para cancelar o desconto.", "Atenção", JOptionPane.ERROR_MESSAGE); 
                listaRecebimentosAdicionados.limpar();
                insereDescontoScanntechInformativo();
                isFinalizar = false;
                return;
            }
            dispose();
        }
        else
        {
            // Not yet covered: shows what was launched and leaves the remaining amount selected so
            // the next keystroke replaces it. For example, a balance of 100.00 with 40.00 launched
            // shows 60,00.
            txtTotalRecebido.setText(Global.formataValor.format(totalLancado));
            txtSaldo.setText(Global.formataValor.format(totalSaldo.subtract(totalLancado)));
            txtSaldo.requestFocus();
            txtSaldo.selectAll();
        }
        this.limparFormasRecebimento();
    }
    
    /**
     * Resets per-screen state, including global carnê and parcel-edit flags, and shows the full
     * amount as the balance. It then refreshes the client panel, which also saves the sale when a
     * client is set.
     */
    private void limparCampos()
    {
        Global.arrCarneConta = new ArrayList<>();
        Global.exibirEditarParcelas = false;
        
        pnEntregador.setVisible(false);
        
        this.creditosSelecionados = new ArrayList<>();
        this.trocasRealizadas = new HashMap<>();
        this.totalCreditoPessoaSelecionada = BigDecimal.ZERO;
        
        isCartoes = false;
        isDebitoConta = false;
        isBoleto = false;
        isOpcaoTEF = false;
        
        txtTotalRecebido.setText("0,00");
        txtSubtotal.setText(Global.formataValor.format(this.valorRecebimento));
        txtSaldo.setText(Global.formataValor.format(this.valorRecebimento));
    
        this.adicionaCliente();
        
        txtSaldo.requestFocus();
        txtSaldo.selectAll();
    }
    
    /**
     * Shows the sale's client and persists the sale with VendaDAO.atualizaVenda, returning that
     * call's result. If saving throws, the client is removed and false returned. Without a client
     * the panel is hidden and true returned, so callers treat "no client" as success.
     */
    private boolean adicionaCliente()
    {
        if(Global.venda.temClienteSelecionado())
        {
            pnCliente.setVisible(true);
            lblCliente.setText(Global.venda.getCliente().getNomeRazaoSocial());
            lblClienteEndereco.setText(Global.venda.getCliente().getEndereco().toString());
            lblLimiteDisponivel.setText("R$ " + Global.formataValor.format(Global.venda.getCliente().getLimiteCreditoLoja()));
            lblPontosCliente.setText(Global.venda.getCliente().totalPontosDescricao());
            lblBonusCliente.setText("R$ " + Global.formataValor.format(Global.venda.getCliente().getBonusCashback()));

            try
            {
                return VendaDAO.atualizaVenda(Global.venda);
            }
            catch(Exception ex)
            {
                this.removeCliente();
                return false;
            }
        }
        else
        {
            pnCliente.setVisible(false);
            return true;
        }
    }
    
    /**
     * Principal.removeCliente updates the sale; this method only clears and hides the client panel
     * here.
     */
    public void removeCliente()
    {
        Principal.removeCliente();
        lblCliente.setText("");
        lblClienteEndereco.setText("");
        pnCliente.setVisible(false);
    }
    
    /**
     * A discount is allowed only before any real receipt exists. It is added as a desconto row and
     * then recalculaTotal runs. A discount equal to the whole amount makes the balance 0.00, and
     * 0.00 launched >= 0.00 finishes the screen at once.
     */
    private void abrirDesconto()
    {
        calculaTotais();
        if(temRecebimento)
        {
            JOptionPane.showMessageDialog(this,"Não é possível adicionar desconto com algum recebimento lançado", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }
        try
        {
            DescontoTotal descontoTotal = new DescontoTotal(PrincipalView.getPrincipal(), this.isRecebimentoConta, this.totalSaldo, this.valorRecebimento);
            descontoTotal.setVisible(true);
            if(descontoTotal.isLancouDesconto)
            {
                VendaRecebimento recebimentoDesconto = new VendaRecebimento();
                recebimentoDesconto.setFormaRecebimento(new FormaRecebimento("Desconto"));
                recebimentoDesconto.setIsDesconto(true);
                recebimentoDesconto.setValorRecebido(descontoTotal.valorDesconto);
                listaRecebimentosAdicionados.addRecebimento(recebimentoDesconto);
            }
            recalculaTotal();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Like abrirDesconto, but the value is read from Global.valorAcrescimo after AcrescimoTotal
     * closes, and the row is flagged as an increase.
     */
    private void abrirAcrescimo()
    {
        calculaTotais();
        if(temRecebimento)
        {
            JOptionPane.showMessageDialog(this,"Não é possível adicionar acréscimo com algum recebimento lançado", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }
        try
        {
            AcrescimoTotal at = new AcrescimoTotal(PrincipalView.getPrincipal(), this.totalSaldo, this.isRecebimentoConta);
            at.setVisible(true);
            if(at.isLancouAcrescimo)
            {
                VendaRecebimento recebimentoAcrescimo = new VendaRecebimento();
                recebimentoAcrescimo.setFormaRecebimento(new FormaRecebimento("Acrescimo"));
                recebimentoAcrescimo.setIsAcrescimo(true);
                recebimentoAcrescimo.setValorRecebido(Global.valorAcrescimo);
                listaRecebimentosAdicionados.addRecebimento(recebimentoAcrescimo);
            }
            recalculaTotal();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sale mode only. At most one freight row is kept: an existing one is found and edited in
     * place, and a new row is appended only when none exists. calculaTotais assigns rather than
     * adds the freight value, consistent with a single row.
     */
    private void abrirFrete()
    {
        if(!this.isRecebimentoConta)
        {
            try
            {
                VendaRecebimento recebimentoFrete = new VendaRecebimento();
                recebimentoFrete.setValorRecebido(BigDecimal.ZERO);
                boolean isEdicao = false;
                for(VendaRecebimento fr : listaRecebimentosAdicionados.recebimentos)
                {
                    if(fr.isFrete())
                    {
                        recebimentoFrete = fr;
                        isEdicao = true;
                    }
                }
                ValorFrete valFrete = new ValorFrete(PrincipalView.getPrincipal(), recebimentoFrete.getValorRecebido());
                valFrete.setVisible(true);
                if(valFrete.isLancouFrete)
                {
                    recebimentoFrete.setFormaRecebimento(new FormaRecebimento("Frete"));
                    recebimentoFrete.setIsFrete(true);
                    recebimentoFrete.setValorRecebido(valFrete.valorFrete);
                    if(!isEdicao)
                        listaRecebimentosAdicionados.addRecebimento(recebimentoFrete);
                }
                recalculaTotal();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Returns true immediately when the sale already has a client. Otherwise the choice must be
     * picked and also saved through adicionaCliente.
     */
    private boolean abrirPesquisaCliente()
    {
        if(!Global.venda.temClienteSelecionado())
        {
            Pessoa cliente =  Principal.abrePesquisaCliente();
            if(cliente != null)
                Global.venda.setCliente(cliente);

            if(!Global.venda.temClienteSelecionado())
                return false;
            
            if(!adicionaCliente())
            {
                JOptionPane.showMessageDialog(this, "Não foi possível adicionar o cliente na venda, verifique o cadastro do cliente", "ATENÇÃO", JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }
        return true;
    }
    
    /**
     * Succeeds when the sale ends up with a transporter that has a non-empty name, including one
     * set earlier if the search is cancelled.
     */
    private boolean abrirPesquisaTransportador() {
        Pessoa transportador =  Principal.abrePesquisaTransportador();
        if(transportador != null) {
            Global.venda.setTransportador(transportador);
        }
        
        return Global.venda.getTransportador() != null && Global.venda.getTransportador().getNomeRazaoSocial() != null && !Global.venda.getTransportador().getNomeRazaoSocial().equalsIgnoreCase("");
    }
    
    /**
     * Copies the marketplace intermediary into the sale and sets the intermediary indicator to 1.
     * Success requires a positive id, an identifier and a non-empty CNPJ on the sale.
     */
    private boolean abrirPesquisaIntermediador() {
        IntermediadorMarketplace intermediador = Principal.abreIntermediadorMarketplace();
        if(intermediador != null) {
            Global.venda.setIntermediadorMarketplaceId(intermediador.getIntermediadorMarketplaceId());
            Global.venda.setIdentificadorIntermediador(intermediador.getIdentificador());
            Global.venda.setCNPJIntermediador(intermediador.getCNPJ());
            Global.venda.setIndIntermed(1);
        }
        
        return Global.venda.getIntermediadorMarketplaceId() > 0 && Global.venda.getIdentificadorIntermediador() != null && !Global.venda.getCNPJIntermediador().equalsIgnoreCase("");
    }
    
    /**
     * Sums the quantity-price discounts the DAO reports for this sale and, when positive, adds one
     * row rounded to 2 decimals, for example 3.335 becomes 3.34. The row is not flagged as
     * desconto, so calculaTotais classifies it by its form id.
     */
    private void verificaDescontoPromocao()
    {
        List<VendaProduto> itensDescontoQtd = VendaDAO.getDescontoPrecoQtdPedidoId(Global.venda.getVendaUnicoId());
        BigDecimal valorDesconto = BigDecimal.ZERO;
        for(VendaProduto it : itensDescontoQtd)
        {
            valorDesconto = valorDesconto.add(it.getValorDescontoTotal());
        }
        if(valorDesconto.compareTo(BigDecimal.ZERO) == 1)
        {
            VendaRecebimento recebimentoDesconto = new VendaRecebimento();
            recebimentoDesconto.setFormaRecebimento(new FormaRecebimento("Desconto por quantidade"));
            recebimentoDesconto.setValorRecebido(valorDesconto.setScale(2, RoundingMode.HALF_UP));
            listaRecebimentosAdicionados.addRecebimento(recebimentoDesconto);
            recalculaTotal();
        }
    }
    
    /**
     * Sale mode only, and only before any real receipt. A completed exchange becomes a receipt on
     * form id 8 of the freshly reloaded full list. Its value is the smaller of the credit and the
     * remaining amount. The exchange is recorded by row index and its credit kept, and the
     * exchange's person becomes the sale's client when none was set.
     */
    private void abrirTrocaMercadoria()
    {
        if(!isRecebimentoConta)
        {
            calculaTotais();
            if(temRecebimento)
            {
                JOptionPane.showMessageDialog(this, "Não é possível realizar a troca/devolução com algum recebimento lançado", "Atenção", JOptionPane.WARNING_MESSAGE);
                return;
            }

            BigDecimal totalFaltante = valorRecebimento.subtract(totalLancado);
            TrocaMercadoria trocaMercadoria = new TrocaMercadoria(this, true);
            trocaMercadoria.iniciarTroca(Atalhos.Origem.Recebimento);
            trocaMercadoria.setVisible(true);
            Troca movimentacaoTroca = trocaMercadoria.getMovimentacaoTroca();
            if(movimentacaoTroca != null && movimentacaoTroca.getMovimentacaoId() > 0 && movimentacaoTroca.getPessoaCredito() != null)
            {
                VendaRecebimento recebimento = new VendaRecebimento();
                // The list is reloaded first so form id 8 is found even if a sub-list was showing.
                this.limparFormasRecebimento();
                recebimento.setFormaRecebimento(listaFormasRecebimento.getFormaRecebimentoById(8));

                recebimento.setPrazoRecebimento(new PrazoRecebimento());
                if(totalFaltante.compareTo(movimentacaoTroca.getPessoaCredito().getValor()) == 1)
                {
                    recebimento.setValorRecebido(movimentacaoTroca.getPessoaCredito().getValor());
                    recebimento.setValorRecebimento(movimentacaoTroca.getPessoaCredito().getValor());
                }
                else
                {
                    recebimento.setValorRecebido(totalFaltante);
                    recebimento.setValorRecebimento(totalFaltante);
                }
                listaRecebimentosAdicionados.addRecebimento(recebimento);

                trocasRealizadas.put(listaRecebimentosAdicionados.getRecebimentos().size() - 1, movimentacaoTroca);
                this.creditosSelecionados.add(movimentacaoTroca.getPessoaCredito());

                if(!Global.venda.temClienteSelecionado() && trocaMercadoria.getPessoaGerarCredito() != null)
                {
                    Global.venda.setCliente(trocaMercadoria.getPessoaGerarCredito());
                    adicionaCliente();
                }
            }
            recalculaTotal();
        }
    }
    /**
     * Reverses the exchange through the service, then drops its credit and its map entry. If the
     * service throws, both stay as they were.
     */
    private void estornarTrocaRealizada(int indiceEstornar)
    {
        try
        {
            TrocaMercadoriaService.estornarTroca(trocasRealizadas.get(indiceEstornar));
            this.creditosSelecionados.remove(trocasRealizadas.get(indiceEstornar).getPessoaCredito());
            trocasRealizadas.remove(indiceEstornar);
        }
        catch(Exception e) {
            
        }
    }
    
    /**
     * Before closing, pending exchanges are either all reversed, or their credits are removed and
     * receipts printed. A Scanntech discount is reverted on close unless aplicaScanntechFormaPago
     * cleared isLimparScanntech.
     */
    private void fecharTela()
    {
        if(!trocasRealizadas.isEmpty())
        {
            Object[] options = { "Estonar", "<html>Remover os recebimentos e imprimir<br/> os comprovantes de crédito</html>" };
            int i = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(),
                "Existem recebimentos referentes a trocas realizadas." +
                "\nDeseja estornar as trocas?", "Atenção",
                JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
            if (i == JOptionPane.YES_OPTION)
            {
                // Copia das chaves, pois o estorno remove a troca do mapa
                for (Integer indiceTroca : new ArrayList<>(trocasRealizadas.keySet())) {
                    estornarTrocaRealizada(indiceTroca);
                }
            }
            else
            {
                // Printing leaves the entries in the map; only the credits are removed from the
                // selected list.
                for (Map.Entry<Integer,Troca> troca : trocasRealizadas.entrySet()) {
                    this.creditosSelecionados.remove(troca.getValue().getPessoaCredito());
                    ImprimirGeral.imprimirCredito(troca.getValue().getPessoaCredito());
                }
            }
        }
        
        if(Global.isDescontoScanntechAplicado && isLimparScanntech) {
            limparScanntech();
        }
        
        this.dispose();
    }
    
    /**
     * Rebuilds every total from the receipt rows. Desconto rows add to totalDesconto. Type 99 rows
     * are skipped. Increases, freight, positive-id forms (with interest) and other rows go to
     * their totals. totalSaldo = due − discount + increase + freight − other: with 100.00 due,
     * 10.00 discount, 5.00 increase, 8.00 freight and 3.00 other, the balance is 100.00.
     */
    private void calculaTotais()
    {
        totalLancado = BigDecimal.ZERO;
        totalDesconto = BigDecimal.ZERO;
        totalAcrescimo = BigDecimal.ZERO;
        totalOutros = BigDecimal.ZERO;
        totalDinheiro =  BigDecimal.ZERO;
        totalFrete =  BigDecimal.ZERO;
        totalLancadoControleCredito = BigDecimal.ZERO;
        temRecebimento = false;
        for(VendaRecebimento fr : listaRecebimentosAdicionados.recebimentos)
        {
            if(fr.isDesconto())
            {
                totalDesconto = totalDesconto.add(fr.getValorRecebido());
                // As a side effect, any discount or increase hides partial payment, and in account
                // mode also hides the opposite adjustment button.
                btnPagarParcial.setVisible(false);
                if(isRecebimentoConta)
                    btnAcrescimoRecebimento.setVisible(false);
            }
            else if(fr.getIsTipo() != 99) {
                if(fr.isAcrescimo())
                {
                    totalAcrescimo = totalAcrescimo.add(fr.getValorRecebido());
                    btnPagarParcial.setVisible(false);
                    if(isRecebimentoConta)
                        btnDescontoRecebimento.setVisible(false);
                }
                else if(fr.isFrete())
                {
                    totalFrete = fr.getValorRecebido();
                }
                else if(fr.getFormaRecebimento().getFormaRecebimentoId() > 0)
                {
                    temRecebimento = true;
                    totalLancado = totalLancado.add(fr.getValorRecebido());
                    if(fr.getValorJuros().compareTo(BigDecimal.ZERO) == 1)
                        totalAcrescimo = totalAcrescimo.add(fr.getValorJuros());
                }
                else
                {
                    totalOutros = totalOutros.add(fr.getValorRecebido());
                }
            }
            // Cash and store-credit totals are counted for every row with those form flags,
            // including adjustment rows. They feed the change and credit-limit checks.
            if(fr.getFormaRecebimento().getFormaRecebimentoId() == 1)
                totalDinheiro = totalDinheiro.add(fr.getValorRecebido());
            if(fr.getFormaRecebimento().getIsControleCredito() > 0)
                totalLancadoControleCredito = totalLancadoControleCredito.add(fr.getValorRecebido());
        }

        totalSaldo = valorRecebimento.subtract(totalDesconto).add(totalAcrescimo).add(totalFrete).subtract(totalOutros);
    }
            
    /**
     * Forms list model. Each row shows "ordem - name", and lookups by row or form id return the
     * stored object. setLinhas keeps the given list itself, whereas addListaDeFormasRecebimento
     * adds clones.
     */
    private class ListaFormaRecebimentoTableModel extends AbstractTableModel
    {
        private List<FormaRecebimento> linhas;
        private final String[] colunas = 
        {
            ""
        };
        
        public ListaFormaRecebimentoTableModel()
        {
            linhas = new ArrayList<>();
        }
        
        public ListaFormaRecebimentoTableModel(List<FormaRecebimento> lista)
        {
            linhas = new ArrayList<>(lista);
        }

        @Override
        public int getColumnCount()
        {
            return colunas.length;
        }
        
        @Override
        public int getRowCount()
        {
            return linhas.size();
        }
        
        @Override
        public String getColumnName(int columnIndex)
        {
            return colunas[columnIndex];
        }

        @Override
        public Class<?> getColumnClass(int columnIndex)
        {
            switch(columnIndex)
            {
                case 0:
                    return String.class;
                default:
                    throw new IndexOutOfBoundsException("columnIndex out of bounds");
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            FormaRecebimento fr = linhas.get(rowIndex);
            switch(columnIndex)
            {
                case 0:
                    return fr.getOrdem() + " - " + fr.getFormaRecebimento();
                default:
                    throw new IndexOutOfBoundsException("columnIndex out of bounds");
            }
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
            fireTableCellUpdated(rowIndex, columnIndex);
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            return false;
        }
        
        public FormaRecebimento getFormaRecebimento(int indiceLinha)
        {
            return this.linhas.get(indiceLinha);
        }
        
        /**
         * Returns the first row with that id, or null when the current list has none.
         */
        public FormaRecebimento getFormaRecebimentoById(int formaRecebimentoId)
        {
            for(FormaRecebimento fr : this.linhas)
            {
                if(fr.getFormaRecebimentoId() == formaRecebimentoId)
                    return fr;
            }
            return null;
        }
        
        public void addFormaRecebimento(FormaRecebimento FormaRecebimento)
        {
            this.linhas.add(FormaRecebimento);
            int ultimoIndice = getRowCount() -1;
            
            this.fireTableRowsInserted(ultimoIndice, ultimoIndice);
        }
        
        public void removeFormaRecebimento(int indiceLinha)
        {
            this.linhas.remove(indiceLinha);
            
            this.fireTableRowsDeleted(indiceLinha, indiceLinha);
        }
        
        public void addListaDeFormasRecebimento(List<FormaRecebimento> formaRecebimento)
        {
            int tamanhoAntigo = getRowCount();            
            for(FormaRecebimento item : formaRecebimento)
            {
                // SerializationUtils.clone makes a deep copy, so the list's items are separate
                // from the global forms.
                this.linhas.add(SerializationUtils.clone(item));
            }
            this.fireTableRowsInserted(tamanhoAntigo, getRowCount()-1);
        }
        
        public void limpar()
        {
            this.linhas.clear();
            this.fireTableDataChanged();
        }

        public boolean isEmpty()
        {
            return this.linhas.isEmpty();
        }
        
        public List<FormaRecebimento> getLinhas() {
            return linhas;
        }

        public void setLinhas(List<FormaRecebimento> linhas) {
            this.linhas = linhas;
            this.fireTableDataChanged();
        }
    }
    /**
     * Receipt rows model: column 0 is the form, column 1 the received value. The recebimentos list
     * itself is handed to RetornoRecebimento and Global.contaRecebimento, so later edits to it are
     * seen there.
     */
    private class DgRecebimentosTableModel extends AbstractTableModel
    {
        private List<VendaRecebimento> recebimentos;
        private final String[] colunas = 
        {
            "", ""
        };
        
        public DgRecebimentosTableModel()
        {
            recebimentos = new ArrayList<>();
        }
        
        public DgRecebimentosTableModel(List<VendaRecebimento> lista)
        {
            recebimentos = new ArrayList<>(lista);
        }

        @Override
        public int getColumnCount()
        {
            return colunas.length;
        }
        
        @Override
        public int getRowCount()
        {
            return recebimentos.size();
        }
        
        @Override
        public String getColumnName(int columnIndex)
        {
            return colunas[columnIndex];
        }

        @Override
        public Class<?> getColumnClass(int columnIndex)
        {
            switch(columnIndex)
            {
                case 0:
                    return String.class;
                case 1:
                    return BigDecimal.class;
                default:
                    throw new IndexOutOfBoundsException("columnIndex out of bounds");
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            VendaRecebimento fr = recebimentos.get(rowIndex);
            switch(columnIndex)
            {
                case 0:
                    return fr.getFormaRecebimento();
                case 1:
                    return fr.getValorRecebido();
                default:
                    throw new IndexOutOfBoundsException("columnIndex out of bounds");
            }
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
            fireTableCellUpdated(rowIndex, columnIndex);
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            return false;
        }
                
        public VendaRecebimento getFormaRecebimento(int indiceLinha)
        {
            return this.recebimentos.get(indiceLinha);
        }
        
        public void addRecebimento(VendaRecebimento recebimento)
        {
            this.recebimentos.add(recebimento);
            int ultimoIndice = getRowCount() -1;
            
            this.fireTableRowsInserted(ultimoIndice, ultimoIndice);
        }
        
        public void removeRecebimento(int indiceLinha)
        {
            this.recebimentos.remove(indiceLinha);
            
            this.fireTableRowsDeleted(indiceLinha, indiceLinha);
        }
        
        public void addListaDeRecebimento(List<VendaRecebimento> recebimentos)
        {
            int tamanhoAntigo = getRowCount();            
            for(VendaRecebimento item : recebimentos)
            {
                this.recebimentos.add(item);
            }
            this.fireTableRowsInserted(tamanhoAntigo, getRowCount()-1);
        }
        
        public void limpar()
        {
            this.recebimentos.clear();
            this.fireTableDataChanged();
        }

        public boolean isEmpty()
        {
            return this.recebimentos.isEmpty();
        }

        public List<VendaRecebimento> getRecebimentos() {
            return recebimentos;
        }

        public void setRecebimentos(List<VendaRecebimento> recebimentos) {
            this.recebimentos = recebimentos;
            this.fireTableDataChanged();
        }
    }
    
    /**
     * Formats BigDecimal cells with Global.formataValor and aligns them right. Every other value
     * is aligned left.
     */
    private class dgRecebimentosCustomRenderer extends DefaultTableCellRenderer   
    {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
        {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if(value.getClass() == BigDecimal.class)
            {
                this.setText(Global.formataValor.format(value));
                this.setHorizontalAlignment(SwingConstants.RIGHT);
                this.setHorizontalTextPosition(SwingConstants.RIGHT);
            }
            else
            {
                this.setHorizontalAlignment(SwingConstants.LEFT);
                this.setHorizontalTextPosition(SwingConstants.LEFT);
            }
            return this;
        }
    }
    
    /**
     * Pre-sale freight becomes a freight row that abrirFrete can later edit. A transporter already
     * on the sale fills the delivery panel.
     */
    private void verificaFretePreVenda()
    {
        if(Global.venda.getFreteTotalVenda() != null && Global.venda.getFreteTotalVenda().compareTo(BigDecimal.ZERO) > 0)
        {
            totalFrete = Global.venda.getFreteTotalVenda();
            VendaRecebimento recebimentoFrete = new VendaRecebimento();
            recebimentoFrete.setFormaRecebimento(new FormaRecebimento("Frete"));
            recebimentoFrete.setIsFrete(true);
            recebimentoFrete.setValorRecebido(totalFrete);
            listaRecebimentosAdicionados.addRecebimento(recebimentoFrete);
            recalculaTotal();
        }
        
        if(Global.venda.getTransportador() != null) {
            lblEntregador.setText(Global.venda.getTransportador().getNomeRazaoSocial());
            pnEntregador.setVisible(true);
        }
    }
    
    /**
     * Totals shared by calculaTotais and its readers. They are valid only after a calculaTotais
     * call, since each is rebuilt from zero there.
     */
    boolean temRecebimento = false;
    
    BigDecimal totalLancado = BigDecimal.ZERO;
    BigDecimal totalDesconto = BigDecimal.ZERO;
    BigDecimal totalAcrescimo = BigDecimal.ZERO;
    BigDecimal totalOutros = BigDecimal.ZERO;
    BigDecimal totalDinheiro = BigDecimal.ZERO;
    BigDecimal totalFrete = BigDecimal.ZERO;
    BigDecimal totalSaldo = BigDecimal.ZERO;    
    BigDecimal totalLancadoControleCredito = BigDecimal.ZERO;
    
    /**
     * Removes any existing type-99 rows, then, while Scanntech is active, adds one informative row
     * with the sale's total promotion discount. The row does not change the balance, because
     * calculaTotais skips type 99.
     */
    private void insereDescontoScanntechInformativo() {            
        for(int f = 0; listaRecebimentosAdicionados.getRecebimentos().size() > f; f++) {
            if(listaRecebimentosAdicionados.getRecebimentos().get(f).getIsTipo() == 99)
                listaRecebimentosAdicionados.removeRecebimento(f);
        }
        if(Global.isScanntech) {
            VendaRecebimento recebimentoDesconto = new VendaRecebimento();
            recebimentoDesconto.setFormaRecebimento(new FormaRecebimento("Promoções Scanntech"));
            recebimentoDesconto.setValorRecebido(Global.totalDescontoScanntechVenda);
            recebimentoDesconto.setIsTipo(99);
            listaRecebimentosAdicionados.addRecebimento(recebimentoDesconto);
            recalculaTotal();
        }
    }

    /**
     * Cleared only by aplicaScanntechFormaPago, so fecharTela keeps the promotion when closing to
     * apply a card promotion.
     */
    boolean isLimparScanntech = true;
    /**
     * Reverts the applied promotion in both database tables, reloads the sale and resets every
     * Scanntech global. It then tells the operator and refreshes the main items grid so the
     * restored prices show.
     */
    private void limparScanntech() {
        ScanntechDAO.reverteDescontoScanntechAplicado(Global.venda.getVendaUnicoId());
        ScanntechDAO.reverteDescontoScanntechAplicadoVenda(Global.venda.getVendaUnicoId());
        Global.venda = VendaDAO.getByVendaId(Global.venda.getVendaUnicoId());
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
    }
    
    /**
     * Flags the card-payment promotion and hides this screen. It then applies the promotions
     * through Principal and closes without clearing Scanntech, so payment is redone with the
     * promotion active.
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
}
