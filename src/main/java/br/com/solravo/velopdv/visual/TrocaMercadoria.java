package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.api.service.TrocaMercadoriaService;
import br.com.solravo.velopdv.dao.PessoaDAO;
import br.com.solravo.velopdv.dao.ProdutoDAO;
import br.com.solravo.velopdv.estilo.FormataTxtPesquisa;
import br.com.solravo.velopdv.estilo.VeloTableHeaderRenderer;
import br.com.solravo.velopdv.geral.Atalhos;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.geral.PrincipalController;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.Pessoa;
import br.com.solravo.velopdv.model.Produto;
import br.com.solravo.velopdv.model.Troca;
import br.com.solravo.velopdv.model.TrocaProduto;
import br.com.solravo.velopdv.print.Imprimir;
import br.com.solravo.velopdv.util.JacksonUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Keeps its state in instance fields and Swing components. The upper model is refilled by each
 * search, while the lower model keeps growing until limparTela clears it, so changing search mode
 * keeps items already chosen. The child dialogs opened from here are read as soon as their
 * setVisible returns, so the flow depends on them blocking until they close.
 */
public class TrocaMercadoria extends javax.swing.JDialog {

    /**
     * Model of the upper table tbItens, which holds search results. It is null until iniciarTroca
     * casts it from the table, so every handler that touches it depends on that call having run.
     * Each listar method replaces its whole list through setLinhas.
     */
    private ItensTrocaTableModel dtm;
    /**
     * Model of the lower table of items chosen for the exchange. Its rows are the same
     * TrocaProduto objects taken from dtm, with quantity and total overwritten. salvarTroca hands
     * its live list to the Troca.
     */
    private ItensTrocaSelecionadosTableModel dtmSelecionadas;
    /**
     * Customer whose past sales are listed in the customer mode. It is set by a code lookup or by
     * the search dialog and reset to null by limparCamposPesquisa. F2 tests it for null to decide
     * between the sale-customer search and the credit-customer search.
     */
    private Pessoa pessoaPesquisa;
    /**
     * Customer who receives the credit. limparTela fills it from the current sale, a customer
     * found in customer mode overwrites it, and the credit search replaces it. salvarTroca
     * requires it with a positive id unless origem is Recebimento.
     */
    private Pessoa pessoaGerarCredito;
    /**
     * Screen that opened the dialog. salvarTroca uses it to waive the customer requirement for
     * Recebimento and to print the credit receipt only for Principal.
     */
    private Atalhos.Origem origem;
    /**
     * Troca from the latest save attempt: first the one built locally, then the one returned by
     * the service. limparCamposPesquisa sets it back to null, and getMovimentacaoTroca exposes it.
     */
    private Troca movimentacaoTroca;

    /**
     * Builds the components only. The table models are not cached and the layout is not final
     * until iniciarTroca runs.
     */
    public TrocaMercadoria(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

    }

    /**
     * Same setup as the Frame constructor, but the owner is another dialog, so the exchange can be
     * opened from inside a dialog.
     */
    public TrocaMercadoria(javax.swing.JDialog parent, boolean modal) {
        super(parent,modal);
        initComponents();
    }

    /**
     * Entry point to call after construction. It stores origem, caches both table models, then
     * ajustaTela sets size, columns and default mode, and limparTela resets the search fields and
     * the credit customer. The models must be cached first, because limparTela reaches
     * limparCamposPesquisa, which calls dtm.limpar.
     */
    public void iniciarTroca(Atalhos.Origem origem){
        this.origem = origem;

        // The casts hold because initComponents installed exactly these two model classes on the
        // two tables.
        dtm = (ItensTrocaTableModel) tbItens.getModel();
        dtmSelecionadas = (ItensTrocaSelecionadosTableModel) tbItensSelecionados.getModel();

        ajustaTela();
        limparTela();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        btgTipoVenda = new javax.swing.ButtonGroup();
        btnSairCliente = new javax.swing.JButton();
        btnTrocar = new javax.swing.JButton();
        rbCliente = new javax.swing.JRadioButton();
        rbProduto = new javax.swing.JRadioButton();
        rbCupom = new javax.swing.JRadioButton();
        rbProdutoSemCupom = new javax.swing.JRadioButton();
        pnTipoProdutoVendido = new javax.swing.JPanel();
        txtDataFinal = new javax.swing.JFormattedTextField();
        txtDataInicial = new javax.swing.JFormattedTextField();
        txtCodBarras = new javax.swing.JTextField();
        btnPesquisarProduto = new javax.swing.JLabel();
        lblCodBarras = new javax.swing.JLabel();
        lblDataFinal = new javax.swing.JLabel();
        lblDataInicial = new javax.swing.JLabel();
        pnTipoCliente = new javax.swing.JPanel();
        txtCodClientePesquisa = new javax.swing.JTextField();
        lblCodCliente = new javax.swing.JLabel();
        lblCliente = new javax.swing.JLabel();
        btnPesquisarClienteVenda = new javax.swing.JLabel();
        txtClientePesquisa = new javax.swing.JTextField();
        pnTipoVenda = new javax.swing.JPanel();
        rbNFCe = new javax.swing.JRadioButton();
        rbNFe = new javax.swing.JRadioButton();
        rbPedido = new javax.swing.JRadioButton();
        lblSerie = new javax.swing.JLabel();
        txtSerie = new javax.swing.JTextField();
        btnPesquisarVenda = new javax.swing.JButton();
        lblTipoVenda = new javax.swing.JLabel();
        txtNumVenda = new javax.swing.JTextField();
        lblChaveNFe = new javax.swing.JLabel();
        txtChaveNFe = new javax.swing.JTextField();
        lblOu = new javax.swing.JLabel();
        lblTexto = new javax.swing.JLabel();
        spTbItensComanda = new javax.swing.JScrollPane();
        tbItens = new javax.swing.JTable();
        spTbItensComanda1 = new javax.swing.JScrollPane();
        tbItensSelecionados = new javax.swing.JTable();
        lblTotalSelecionado = new javax.swing.JLabel();
        txtClienteTroca = new javax.swing.JTextField();
        btnPesquisarClienteCredito = new javax.swing.JLabel();
        lblCodCliente1 = new javax.swing.JLabel();
        txtCpfCnpjClienteTroca = new javax.swing.JTextField();
        lblCodCliente2 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        btnPesquisarMotivos = new javax.swing.JLabel();
        txtMotivoTrocaCodigo = new javax.swing.JTextField();
        txtMotivoTrocaDescricao = new javax.swing.JTextField();
        lblMotivoTroca = new javax.swing.JLabel();
        lblTipoTroca = new javax.swing.JLabel();
        lblTexto1 = new javax.swing.JLabel();
        btnAdicionarTodos = new javax.swing.JButton();
        rbCupomTroca = new javax.swing.JRadioButton();

        // Closing through the window frame disposes the dialog just like Esc and the Sair button
        // do, without saving.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // ajustaTela replaces this title with "Troca de Mercadoria" before the dialog is shown.
        setTitle("Recebimento de Contas");
        setIconImage(new javax.swing.ImageIcon(getClass().getResource("/imgs/logo.png")).getImage());
        setResizable(false);
        // With a null layout every component is placed by setBounds, so moving one means editing
        // its coordinates. ajustaTela later fixes the window at 910 by 750, which overrides the
        // size from pack.
        getContentPane().setLayout(null);

        btnSairCliente.setFont(new java.awt.Font("Tahoma", 1, 16)); // NOI18N
        btnSairCliente.setText("Esc-Sair");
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
        btnSairCliente.setBounds(270, 660, 150, 40);

        btnTrocar.setBackground(Global.cor1);
        btnTrocar.setFont(new java.awt.Font("Tahoma", 1, 16)); // NOI18N
        btnTrocar.setForeground(new java.awt.Color(255, 255, 255));
        btnTrocar.setText("F5-Trocar");
        btnTrocar.setPreferredSize(new java.awt.Dimension(150, 35));
        btnTrocar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnTrocarActionPerformed(evt);
            }
        });
        btnTrocar.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                btnTrocarKeyPressed(evt);
            }
        });
        getContentPane().add(btnTrocar);
        btnTrocar.setBounds(480, 660, 170, 40);

        // buttonGroup1 holds the five search-mode radios: rbCliente, rbProduto, rbCupom,
        // rbProdutoSemCupom and rbCupomTroca. Selecting one deselects another, and item events
        // fire on both buttons.
        buttonGroup1.add(rbCliente);
        rbCliente.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        rbCliente.setForeground(new java.awt.Color(112, 112, 112));
        rbCliente.setText("Cliente");
        // Item listeners fire for both the newly selected button and the one deselected, so a
        // single mode change runs alterarTipoTroca twice, and a mouse click adds a third run
        // through the action listener. alterarTipoTroca reads only the current selection, so the
        // repeats just clear the search fields again.
        rbCliente.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbClienteItemStateChanged(evt);
            }
        });
        rbCliente.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbClienteActionPerformed(evt);
            }
        });
        rbCliente.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                rbClienteKeyPressed(evt);
            }
        });
        getContentPane().add(rbCliente);
        rbCliente.setBounds(360, 40, 65, 19);

        buttonGroup1.add(rbProduto);
        rbProduto.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        rbProduto.setForeground(new java.awt.Color(112, 112, 112));
        rbProduto.setText("Produtos vendido");
        rbProduto.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbProdutoItemStateChanged(evt);
            }
        });
        rbProduto.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbProdutoActionPerformed(evt);
            }
        });
        rbProduto.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                rbProdutoKeyPressed(evt);
            }
        });
        getContentPane().add(rbProduto);
        rbProduto.setBounds(490, 40, 140, 19);

        buttonGroup1.add(rbCupom);
        rbCupom.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        rbCupom.setForeground(new java.awt.Color(112, 112, 112));
        // rbCupom is selected before its item listener is attached, and the other group members
        // are still unselected. Construction therefore triggers no alterarTipoTroca, which would
        // reach the still-null dtm.
        rbCupom.setSelected(true);
        rbCupom.setText("N° NFC-e/NF-e/Pedido");
        rbCupom.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbCupomItemStateChanged(evt);
            }
        });
        rbCupom.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbCupomActionPerformed(evt);
            }
        });
        rbCupom.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                rbCupomKeyPressed(evt);
            }
        });
        getContentPane().add(rbCupom);
        rbCupom.setBounds(10, 40, 163, 19);

        buttonGroup1.add(rbProdutoSemCupom);
        rbProdutoSemCupom.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        rbProdutoSemCupom.setForeground(new java.awt.Color(112, 112, 112));
        rbProdutoSemCupom.setText("Produtos");
        rbProdutoSemCupom.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbProdutoSemCupomItemStateChanged(evt);
            }
        });
        rbProdutoSemCupom.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbProdutoSemCupomActionPerformed(evt);
            }
        });
        rbProdutoSemCupom.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                rbProdutoSemCupomKeyPressed(evt);
            }
        });
        getContentPane().add(rbProdutoSemCupom);
        rbProdutoSemCupom.setBounds(680, 40, 200, 19);

        // pnTipoProdutoVendido, pnTipoCliente and pnTipoVenda all get the bounds 10, 80, 880, 70
        // and sit on top of each other. alterarTipoTroca keeps exactly one of them visible.
        pnTipoProdutoVendido.setLayout(null);

        txtDataFinal.setForeground(new java.awt.Color(112, 112, 112));
        try {
            // The ##/##/#### mask admits only digits in the day, month and year slots.
            // MaskFormatter throws ParseException only for a malformed mask, so this catch covers
            // construction alone.
            txtDataFinal.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.MaskFormatter("##/##/####")));
        } catch (java.text.ParseException ex) {
            ex.printStackTrace();
        }
        txtDataFinal.setFont(new java.awt.Font("Tahoma", 1, 15)); // NOI18N
        txtDataFinal.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtDataFinalKeyPressed(evt);
            }
        });
        pnTipoProdutoVendido.add(txtDataFinal);
        txtDataFinal.setBounds(630, 20, 121, 30);

        txtDataInicial.setForeground(new java.awt.Color(112, 112, 112));
        try {
            txtDataInicial.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.MaskFormatter("##/##/####")));
        } catch (java.text.ParseException ex) {
            ex.printStackTrace();
        }
        txtDataInicial.setFont(new java.awt.Font("Tahoma", 1, 15)); // NOI18N
        txtDataInicial.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtDataInicialKeyPressed(evt);
            }
        });
        pnTipoProdutoVendido.add(txtDataInicial);
        txtDataInicial.setBounds(480, 20, 121, 30);

        txtCodBarras.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        txtCodBarras.setForeground(new java.awt.Color(112, 112, 112));
        // Enter in the bar-code field goes to txtCodBarrasActionPerformed, which picks the search
        // by the selected mode.
        txtCodBarras.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtCodBarrasActionPerformed(evt);
            }
        });
        txtCodBarras.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtCodBarrasKeyPressed(evt);
            }
        });
        pnTipoProdutoVendido.add(txtCodBarras);
        txtCodBarras.setBounds(0, 20, 380, 30);

        btnPesquisarProduto.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnPesquisarProduto.setForeground(new java.awt.Color(112, 112, 112));
        btnPesquisarProduto.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imgs/icon-busca_24.png"))); // NOI18N
        btnPesquisarProduto.setText("F3");
        btnPesquisarProduto.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        btnPesquisarProduto.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                btnPesquisarProdutoMouseClicked(evt);
            }
        });
        pnTipoProdutoVendido.add(btnPesquisarProduto);
        btnPesquisarProduto.setBounds(390, 20, 43, 30);

        lblCodBarras.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblCodBarras.setForeground(new java.awt.Color(112, 112, 112));
        lblCodBarras.setText("Cód Barras:");
        pnTipoProdutoVendido.add(lblCodBarras);
        lblCodBarras.setBounds(0, 0, 110, 21);

        lblDataFinal.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblDataFinal.setForeground(new java.awt.Color(112, 112, 112));
        lblDataFinal.setText("Data Final:");
        pnTipoProdutoVendido.add(lblDataFinal);
        lblDataFinal.setBounds(630, 0, 65, 21);

        lblDataInicial.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblDataInicial.setForeground(new java.awt.Color(112, 112, 112));
        lblDataInicial.setText("Data Inicial:");
        pnTipoProdutoVendido.add(lblDataInicial);
        lblDataInicial.setBounds(480, 0, 74, 21);

        getContentPane().add(pnTipoProdutoVendido);
        pnTipoProdutoVendido.setBounds(10, 80, 880, 70);

        pnTipoCliente.setLayout(null);

        txtCodClientePesquisa.setDocument(new FormataTxtPesquisa());
        txtCodClientePesquisa.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        txtCodClientePesquisa.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        txtCodClientePesquisa.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtCodClientePesquisaActionPerformed(evt);
            }
        });
        txtCodClientePesquisa.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtCodClientePesquisaKeyPressed(evt);
            }
        });
        pnTipoCliente.add(txtCodClientePesquisa);
        txtCodClientePesquisa.setBounds(0, 20, 97, 30);

        lblCodCliente.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblCodCliente.setForeground(java.awt.Color.gray);
        lblCodCliente.setText("Cód.:");
        pnTipoCliente.add(lblCodCliente);
        lblCodCliente.setBounds(0, 0, 80, 21);

        lblCliente.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblCliente.setForeground(java.awt.Color.gray);
        lblCliente.setText("Cliente:");
        pnTipoCliente.add(lblCliente);
        lblCliente.setBounds(110, 0, 90, 21);

        btnPesquisarClienteVenda.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnPesquisarClienteVenda.setForeground(new java.awt.Color(112, 112, 112));
        btnPesquisarClienteVenda.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imgs/icon-busca_24.png"))); // NOI18N
        btnPesquisarClienteVenda.setText("F2");
        btnPesquisarClienteVenda.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        btnPesquisarClienteVenda.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                btnPesquisarClienteVendaMouseClicked(evt);
            }
        });
        pnTipoCliente.add(btnPesquisarClienteVenda);
        btnPesquisarClienteVenda.setBounds(820, 20, 45, 30);

        // Read-only and unfocusable, so it is filled only by a customer lookup and Tab skips over
        // it.
        txtClientePesquisa.setEditable(false);
        txtClientePesquisa.setDocument(new FormataTxtPesquisa());
        txtClientePesquisa.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        txtClientePesquisa.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        txtClientePesquisa.setFocusable(false);
        pnTipoCliente.add(txtClientePesquisa);
        txtClientePesquisa.setBounds(110, 20, 700, 30);

        getContentPane().add(pnTipoCliente);
        pnTipoCliente.setBounds(10, 80, 880, 70);

        pnTipoVenda.setLayout(null);

        // btgTipoVenda is a separate group of three radios (NFC-e, NF-e, Pedido). Choosing a
        // document kind leaves the search mode in buttonGroup1 untouched.
        btgTipoVenda.add(rbNFCe);
        rbNFCe.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        rbNFCe.setForeground(new java.awt.Color(112, 112, 112));
        rbNFCe.setSelected(true);
        rbNFCe.setText("NFC-e");
        rbNFCe.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbNFCeActionPerformed(evt);
            }
        });
        pnTipoVenda.add(rbNFCe);
        rbNFCe.setBounds(0, 20, 90, 30);

        btgTipoVenda.add(rbNFe);
        rbNFe.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        rbNFe.setForeground(new java.awt.Color(112, 112, 112));
        rbNFe.setText("NF-e");
        rbNFe.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbNFeActionPerformed(evt);
            }
        });
        pnTipoVenda.add(rbNFe);
        rbNFe.setBounds(100, 20, 90, 30);

        btgTipoVenda.add(rbPedido);
        rbPedido.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        rbPedido.setForeground(new java.awt.Color(112, 112, 112));
        rbPedido.setText("Pedido");
        rbPedido.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbPedidoActionPerformed(evt);
            }
        });
        pnTipoVenda.add(rbPedido);
        rbPedido.setBounds(190, 20, 90, 30);

        lblSerie.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblSerie.setForeground(new java.awt.Color(112, 112, 112));
        lblSerie.setText("Série");
        pnTipoVenda.add(lblSerie);
        lblSerie.setBounds(620, 0, 32, 20);

        txtSerie.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        txtSerie.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtSerieActionPerformed(evt);
            }
        });
        txtSerie.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtSerieKeyPressed(evt);
            }
        });
        pnTipoVenda.add(txtSerie);
        txtSerie.setBounds(620, 20, 100, 30);

        // The icon button runs listarItensCupom directly. That method has its own guard, which
        // needs a key or a number.
        btnPesquisarVenda.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imgs/icon-busca_24.png"))); // NOI18N
        btnPesquisarVenda.setBorder(null);
        btnPesquisarVenda.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnPesquisarVendaActionPerformed(evt);
            }
        });
        pnTipoVenda.add(btnPesquisarVenda);
        btnPesquisarVenda.setBounds(850, 20, 30, 30);

        lblTipoVenda.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblTipoVenda.setForeground(java.awt.Color.gray);
        lblTipoVenda.setText("N° NFC-e");
        pnTipoVenda.add(lblTipoVenda);
        lblTipoVenda.setBounds(740, 0, 90, 20);

        txtNumVenda.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        txtNumVenda.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtNumVendaActionPerformed(evt);
            }
        });
        txtNumVenda.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtNumVendaKeyPressed(evt);
            }
        });
        pnTipoVenda.add(txtNumVenda);
        txtNumVenda.setBounds(740, 20, 97, 30);

        lblChaveNFe.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblChaveNFe.setForeground(java.awt.Color.gray);
        lblChaveNFe.setText("Chave NF-e");
        pnTipoVenda.add(lblChaveNFe);
        lblChaveNFe.setBounds(280, 0, 100, 20);

        txtChaveNFe.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        txtChaveNFe.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtChaveNFeActionPerformed(evt);
            }
        });
        txtChaveNFe.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtChaveNFeKeyPressed(evt);
            }
        });
        pnTipoVenda.add(txtChaveNFe);
        txtChaveNFe.setBounds(280, 20, 300, 30);

        lblOu.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblOu.setForeground(new java.awt.Color(112, 112, 112));
        lblOu.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblOu.setText("ou");
        pnTipoVenda.add(lblOu);
        lblOu.setBounds(580, 24, 40, 20);

        getContentPane().add(pnTipoVenda);
        pnTipoVenda.setBounds(10, 80, 880, 70);

        lblTexto.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblTexto.setForeground(new java.awt.Color(112, 112, 112));
        lblTexto.setText("Produtos para devolução");
        getContentPane().add(lblTexto);
        lblTexto.setBounds(10, 366, 210, 23);

        spTbItensComanda.setBackground(new java.awt.Color(255, 255, 255));
        spTbItensComanda.setBorder(null);

        tbItens.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        tbItens.setForeground(new java.awt.Color(85, 85, 85));
        // The same renderer class is registered for every class the model may report, so every
        // tbItens column is drawn by ItensTrocaCustomRenderer, with its formatting and striping.
        tbItens.setModel(new ItensTrocaTableModel());
        tbItens.setDefaultRenderer(Integer.class, new ItensTrocaCustomRenderer());
        tbItens.setDefaultRenderer(BigDecimal.class, new ItensTrocaCustomRenderer());
        tbItens.setDefaultRenderer(String.class, new ItensTrocaCustomRenderer());
        tbItens.setDefaultRenderer(Time.class, new ItensTrocaCustomRenderer());
        tbItens.setDefaultRenderer(Date.class, new ItensTrocaCustomRenderer());
        tbItens.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        tbItens.setGridColor(new java.awt.Color(255, 255, 255));
        tbItens.setOpaque(false);
        tbItens.setSelectionBackground(Global.cor1);
        tbItens.getTableHeader().setResizingAllowed(false);
        tbItens.getTableHeader().setReorderingAllowed(false);
        tbItens.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tbItensMouseClicked(evt);
            }
        });
        tbItens.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tbItensKeyPressed(evt);
            }
        });
        spTbItensComanda.setViewportView(tbItens);

        getContentPane().add(spTbItensComanda);
        spTbItensComanda.setBounds(10, 190, 880, 170);

        spTbItensComanda1.setBackground(new java.awt.Color(255, 255, 255));
        spTbItensComanda1.setBorder(null);

        tbItensSelecionados.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        tbItensSelecionados.setForeground(new java.awt.Color(85, 85, 85));
        // Registered for the three classes ItensTrocaSelecionadosTableModel reports, so every
        // lower-table cell goes through ItensTrocaSelecionadosCustomRenderer.
        tbItensSelecionados.setModel(new ItensTrocaSelecionadosTableModel());
        tbItensSelecionados.setDefaultRenderer(Integer.class, new ItensTrocaSelecionadosCustomRenderer());
        tbItensSelecionados.setDefaultRenderer(BigDecimal.class, new ItensTrocaSelecionadosCustomRenderer());
        tbItensSelecionados.setDefaultRenderer(String.class, new ItensTrocaSelecionadosCustomRenderer());
        tbItensSelecionados.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        tbItensSelecionados.setGridColor(new java.awt.Color(255, 255, 255));
        tbItensSelecionados.setOpaque(false);
        tbItensSelecionados.setSelectionBackground(Global.cor1);
        tbItensSelecionados.getTableHeader().setResizingAllowed(false);
        tbItensSelecionados.getTableHeader().setReorderingAllowed(false);
        tbItensSelecionados.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tbItensSelecionadosMouseClicked(evt);
            }
        });
        tbItensSelecionados.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tbItensSelecionadosKeyPressed(evt);
            }
        });
        spTbItensComanda1.setViewportView(tbItensSelecionados);

        getContentPane().add(spTbItensComanda1);
        spTbItensComanda1.setBounds(10, 390, 880, 130);

        // Shows the sum of valorTotal over the chosen items. atualizaTotalSelecionado writes it,
        // and limparCamposPesquisa resets it to 0,00.
        lblTotalSelecionado.setFont(new java.awt.Font("Tahoma", 1, 24)); // NOI18N
        lblTotalSelecionado.setForeground(new java.awt.Color(102, 102, 102));
        lblTotalSelecionado.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        getContentPane().add(lblTotalSelecionado);
        lblTotalSelecionado.setBounds(740, 600, 140, 40);

        // Not editable. It changes only through the customer searches, a customer lookup by code,
        // or limparTela.
        txtClienteTroca.setEditable(false);
        txtClienteTroca.setDocument(new FormataTxtPesquisa());
        txtClienteTroca.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        txtClienteTroca.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        getContentPane().add(txtClienteTroca);
        txtClienteTroca.setBounds(10, 550, 620, 30);

        btnPesquisarClienteCredito.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnPesquisarClienteCredito.setForeground(new java.awt.Color(112, 112, 112));
        btnPesquisarClienteCredito.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imgs/icon-busca_24.png"))); // NOI18N
        btnPesquisarClienteCredito.setText("F2");
        btnPesquisarClienteCredito.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        btnPesquisarClienteCredito.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                btnPesquisarClienteCreditoMouseClicked(evt);
            }
        });
        getContentPane().add(btnPesquisarClienteCredito);
        btnPesquisarClienteCredito.setBounds(640, 550, 50, 30);

        lblCodCliente1.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblCodCliente1.setForeground(new java.awt.Color(112, 112, 112));
        lblCodCliente1.setText("CPF/CNPJ:");
        getContentPane().add(lblCodCliente1);
        lblCodCliente1.setBounds(700, 530, 110, 21);

        txtCpfCnpjClienteTroca.setEditable(false);
        txtCpfCnpjClienteTroca.setDocument(new FormataTxtPesquisa());
        txtCpfCnpjClienteTroca.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        txtCpfCnpjClienteTroca.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        getContentPane().add(txtCpfCnpjClienteTroca);
        txtCpfCnpjClienteTroca.setBounds(700, 550, 190, 30);

        lblCodCliente2.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblCodCliente2.setForeground(new java.awt.Color(112, 112, 112));
        lblCodCliente2.setText("Cliente:");
        getContentPane().add(lblCodCliente2);
        lblCodCliente2.setBounds(10, 530, 70, 21);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 24)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(112, 112, 112));
        jLabel1.setText("Total R$ ");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(610, 600, 120, 40);

        btnPesquisarMotivos.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imgs/icon-busca_24.png"))); // NOI18N
        btnPesquisarMotivos.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        btnPesquisarMotivos.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                btnPesquisarMotivosMouseClicked(evt);
            }
        });
        getContentPane().add(btnPesquisarMotivos);
        btnPesquisarMotivos.setBounds(64, 610, 24, 30);

        txtMotivoTrocaCodigo.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        txtMotivoTrocaCodigo.setForeground(new java.awt.Color(112, 112, 112));
        txtMotivoTrocaCodigo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtMotivoTrocaCodigoActionPerformed(evt);
            }
        });
        getContentPane().add(txtMotivoTrocaCodigo);
        txtMotivoTrocaCodigo.setBounds(10, 610, 80, 30);

        txtMotivoTrocaDescricao.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        txtMotivoTrocaDescricao.setForeground(new java.awt.Color(112, 112, 112));
        getContentPane().add(txtMotivoTrocaDescricao);
        txtMotivoTrocaDescricao.setBounds(90, 610, 430, 30);

        lblMotivoTroca.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblMotivoTroca.setForeground(new java.awt.Color(112, 112, 112));
        lblMotivoTroca.setText("Motivo da Troca:");
        getContentPane().add(lblMotivoTroca);
        lblMotivoTroca.setBounds(10, 590, 230, 15);

        lblTipoTroca.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        lblTipoTroca.setForeground(new java.awt.Color(112, 112, 112));
        lblTipoTroca.setText("Tipo de troca");
        getContentPane().add(lblTipoTroca);
        lblTipoTroca.setBounds(10, 10, 220, 23);

        lblTexto1.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblTexto1.setForeground(new java.awt.Color(112, 112, 112));
        lblTexto1.setText("Produtos/Itens vendidos");
        getContentPane().add(lblTexto1);
        lblTexto1.setBounds(10, 166, 210, 23);

        // Moves every row of the upper table at once. alterarTipoTroca shows it only in
        // sale-document mode.
        btnAdicionarTodos.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        btnAdicionarTodos.setForeground(new java.awt.Color(112, 112, 112));
        btnAdicionarTodos.setText("Adicionar todos");
        btnAdicionarTodos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAdicionarTodosActionPerformed(evt);
            }
        });
        getContentPane().add(btnAdicionarTodos);
        btnAdicionarTodos.setBounds(700, 160, 190, 20);

        // rbCupomTroca has no listeners of its own. Selecting it still deselects another group
        // member, whose item listener runs alterarTipoTroca, which then shows the product panel
        // without dates or the F3 label.
        buttonGroup1.add(rbCupomTroca);
        rbCupomTroca.setFont(new java.awt.Font("Verdana", 1, 12)); // NOI18N
        rbCupomTroca.setForeground(new java.awt.Color(112, 112, 112));
        rbCupomTroca.setText("Cupom de troca");
        getContentPane().add(rbCupomTroca);
        rbCupomTroca.setBounds(200, 40, 140, 20);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Closes without saving. movimentacaoTroca keeps whatever the last clear or save attempt left
     * in it.
     */
    private void btnSairClienteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSairClienteActionPerformed
        dispose();
    }//GEN-LAST:event_btnSairClienteActionPerformed

    /**
     * Does nothing while the lower table is empty. Otherwise salvarTroca checks the credit
     * customer and calls the service. F5 in teclasAtalho takes the same path.
     */
    private void btnTrocarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnTrocarActionPerformed
        VeloLog.logInfo("Clicou botão");
        if(dtmSelecionadas.getRowCount() > 0){
            VeloLog.logInfo("Possui produto para troca");
            salvarTroca();
        }
    }//GEN-LAST:event_btnTrocarActionPerformed

    /**
     * Sends the key to teclasAtalho, so Esc, Ctrl+Space, F2, F3 and F5 work while this field has
     * focus. The other KeyPressed handlers that only forward do the same for their components.
     */
    private void txtCodClientePesquisaKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtCodClientePesquisaKeyPressed
        teclasAtalho(evt);
    }//GEN-LAST:event_txtCodClientePesquisaKeyPressed

    private void btnTrocarKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_btnTrocarKeyPressed
        teclasAtalho(evt);
    }//GEN-LAST:event_btnTrocarKeyPressed

    private void btnSairClienteKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_btnSairClienteKeyPressed
        teclasAtalho(evt);
    }//GEN-LAST:event_btnSairClienteKeyPressed

    /**
     * Looks up the customer whose code was typed and lists that customer's items. With an empty
     * field it opens the search dialog instead.
     */
    private void txtCodClientePesquisaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtCodClientePesquisaActionPerformed
        txtClientePesquisa.setText("");
        if (!txtCodClientePesquisa.getText().isEmpty()) {
            try {
                pessoaPesquisa = PessoaDAO.pesquisaClienteById(txtCodClientePesquisa.getText());
                if (pessoaPesquisa != null) {
                    // A customer found by code also becomes the credit customer. This replaces one
                    // taken from the current sale or picked earlier, and the document is shown
                    // unformatted here.
                    pessoaGerarCredito = pessoaPesquisa;
                    txtClientePesquisa.setText(pessoaPesquisa.getNomeRazaoSocial());
                    txtClienteTroca.setText(pessoaPesquisa.getNomeRazaoSocial());
                    txtCpfCnpjClienteTroca.setText(pessoaPesquisa.getCpfCnpj());
                    listarItensCliente();
                } else {
                    // An unknown code clears the mode's search state: the typed code, the result
                    // table and pessoaPesquisa. The chosen items and the credit customer remain.
                    limparCamposPesquisa();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            abrirPesquisaPessoaVenda();
        }
    }//GEN-LAST:event_txtCodClientePesquisaActionPerformed

    /**
     * Enter searches only when a number is present. A key alone is searched from its own field,
     * whose handler calls listarItensCupom without this check.
     */
    private void txtNumVendaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtNumVendaActionPerformed
        if (!txtNumVenda.getText().equalsIgnoreCase("")) {
            listarItensCupom();
        }
    }//GEN-LAST:event_txtNumVendaActionPerformed

    /**
     * The series is only sent together with the other fields, so Enter here searches only when the
     * number field has text.
     */
    private void txtSerieActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtSerieActionPerformed
        if (!txtNumVenda.getText().equalsIgnoreCase("")) {
            listarItensCupom();
        }
    }//GEN-LAST:event_txtSerieActionPerformed

    /**
     * A double click on a selected result row moves that row to the chosen table. A single click
     * only selects it.
     */
    private void tbItensMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tbItensMouseClicked
        if (evt.getClickCount() > 1 && tbItens.getSelectedRow() > -1) {
            adicionaItenSelecionado();
        }
    }//GEN-LAST:event_tbItensMouseClicked

    /**
     * A double click on a chosen row removes it. removerItenSelecionado then repeats the search,
     * so the row can reappear above.
     */
    private void tbItensSelecionadosMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tbItensSelecionadosMouseClicked
        if (evt.getClickCount() > 1 && tbItensSelecionados.getSelectedRow() > -1) {
            removerItenSelecionado();
        }
    }//GEN-LAST:event_tbItensSelecionadosMouseClicked

    /**
     * The bar-code field serves three modes. For rbCupomTroca the text is a voucher code, for
     * rbProduto it is a product searched among sales in the date range, and otherwise it is a
     * product entered directly for rbProdutoSemCupom. An empty field does nothing.
     */
    private void txtCodBarrasActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtCodBarrasActionPerformed
        if(!txtCodBarras.getText().equalsIgnoreCase("")){
            if(rbCupomTroca.isSelected()){
                listarCupomTroca();
            }else if (rbProduto.isSelected()) {
                listarItensProduto();
            }else{
                listarItensProdutoSemCupom();
            }
        }
    }//GEN-LAST:event_txtCodBarrasActionPerformed

    /**
     * Consuming Enter keeps JTable's own Enter binding, which moves the selection down a row, from
     * acting before the row is moved. Other keys go to the shortcut handler.
     */
    private void tbItensKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_tbItensKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER && tbItens.getSelectedRow() > -1) {
            evt.consume();
            adicionaItenSelecionado();
        } else {
            teclasAtalho(evt);
        }
    }//GEN-LAST:event_tbItensKeyPressed

    /**
     * Delete removes the selected chosen row. Any other key, or Delete with nothing selected, goes
     * to teclasAtalho.
     */
    private void tbItensSelecionadosKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_tbItensSelecionadosKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_DELETE && tbItensSelecionados.getSelectedRow() > -1) {
            removerItenSelecionado();
        } else {
            teclasAtalho(evt);
        }
    }//GEN-LAST:event_tbItensSelecionadosKeyPressed

    private void rbCupomKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_rbCupomKeyPressed
        teclasAtalho(evt);
    }//GEN-LAST:event_rbCupomKeyPressed

    private void rbProdutoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_rbProdutoKeyPressed
        teclasAtalho(evt);
    }//GEN-LAST:event_rbProdutoKeyPressed

    private void rbClienteKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_rbClienteKeyPressed
        teclasAtalho(evt);
    }//GEN-LAST:event_rbClienteKeyPressed

    private void txtCodBarrasKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtCodBarrasKeyPressed
        teclasAtalho(evt);
    }//GEN-LAST:event_txtCodBarrasKeyPressed

    private void txtNumVendaKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtNumVendaKeyPressed
        teclasAtalho(evt);
    }//GEN-LAST:event_txtNumVendaKeyPressed

    private void txtSerieKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtSerieKeyPressed
        teclasAtalho(evt);
    }//GEN-LAST:event_txtSerieKeyPressed

    /**
     * Opens the product search. alterarTipoTroca shows this label only for rbProduto and
     * rbProdutoSemCupom.
     */
    private void btnPesquisarProdutoMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_btnPesquisarProdutoMouseClicked
        abrirPesquisaProduto();
    }//GEN-LAST:event_btnPesquisarProdutoMouseClicked

    /**
     * Changes only the credit customer, and leaves the customer whose sales are listed.
     */
    private void btnPesquisarClienteCreditoMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_btnPesquisarClienteCreditoMouseClicked
        abrirPesquisaPessoaCredito();
    }//GEN-LAST:event_btnPesquisarClienteCreditoMouseClicked

    private void rbProdutoSemCupomKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_rbProdutoSemCupomKeyPressed
        teclasAtalho(evt);
    }//GEN-LAST:event_rbProdutoSemCupomKeyPressed

    private void txtDataInicialKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtDataInicialKeyPressed
        
    }//GEN-LAST:event_txtDataInicialKeyPressed

    private void txtDataFinalKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtDataFinalKeyPressed
        
    }//GEN-LAST:event_txtDataFinalKeyPressed

    /**
     * Picks the customer whose sales are listed, and also sets that customer as the credit
     * customer.
     */
    private void btnPesquisarClienteVendaMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_btnPesquisarClienteVendaMouseClicked
        abrirPesquisaPessoaVenda();
    }//GEN-LAST:event_btnPesquisarClienteVendaMouseClicked

    private void btnPesquisarMotivosMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_btnPesquisarMotivosMouseClicked
    }//GEN-LAST:event_btnPesquisarMotivosMouseClicked

    private void txtMotivoTrocaCodigoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtMotivoTrocaCodigoActionPerformed
        if(!txtMotivoTrocaCodigo.getText().equalsIgnoreCase("")){
            
        }
    }//GEN-LAST:event_txtMotivoTrocaCodigoActionPerformed

    /**
     * Clicking a mode radio re-lays the panels. The item listeners further down do the same, so a
     * mode set in code, as Ctrl+Space does, takes effect too.
     */
    private void rbCupomActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rbCupomActionPerformed

        alterarTipoTroca();
    }//GEN-LAST:event_rbCupomActionPerformed

    /**
     * The three document-kind radios only relabel and show or hide fields through alteraTipoVenda.
     * They do not clear results.
     */
    private void rbNFCeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rbNFCeActionPerformed
        alteraTipoVenda();
    }//GEN-LAST:event_rbNFCeActionPerformed

    private void rbNFeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rbNFeActionPerformed
       alteraTipoVenda();
    }//GEN-LAST:event_rbNFeActionPerformed

    private void rbPedidoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rbPedidoActionPerformed
       alteraTipoVenda();
    }//GEN-LAST:event_rbPedidoActionPerformed

    private void rbClienteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rbClienteActionPerformed
        alterarTipoTroca();
    }//GEN-LAST:event_rbClienteActionPerformed

    private void rbProdutoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rbProdutoActionPerformed
        alterarTipoTroca();
    }//GEN-LAST:event_rbProdutoActionPerformed

    private void rbProdutoSemCupomActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rbProdutoSemCupomActionPerformed
        alterarTipoTroca();
    }//GEN-LAST:event_rbProdutoSemCupomActionPerformed

    private void rbCupomItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbCupomItemStateChanged
        alterarTipoTroca();
    }//GEN-LAST:event_rbCupomItemStateChanged

    private void rbClienteItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbClienteItemStateChanged
        alterarTipoTroca();
    }//GEN-LAST:event_rbClienteItemStateChanged

    private void rbProdutoItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbProdutoItemStateChanged
        alterarTipoTroca();
    }//GEN-LAST:event_rbProdutoItemStateChanged

    private void rbProdutoSemCupomItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbProdutoSemCupomItemStateChanged
        alterarTipoTroca();
    }//GEN-LAST:event_rbProdutoSemCupomItemStateChanged

    /**
     * Enter in the key field searches at once. listarItensCupom skips the call when both the key
     * and the number are empty.
     */
    private void txtChaveNFeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtChaveNFeActionPerformed
        listarItensCupom();
    }//GEN-LAST:event_txtChaveNFeActionPerformed

    private void txtChaveNFeKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtChaveNFeKeyPressed
        
    }//GEN-LAST:event_txtChaveNFeKeyPressed

    /**
     * Moves every result row. Rows whose quantity is not exactly 1 each ask for a quantity first.
     */
    private void btnAdicionarTodosActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAdicionarTodosActionPerformed
       adicionarTodos();
    }//GEN-LAST:event_btnAdicionarTodosActionPerformed

    /**
     * Same search as Enter in the document fields.
     */
    private void btnPesquisarVendaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnPesquisarVendaActionPerformed
        listarItensCupom();
    }//GEN-LAST:event_btnPesquisarVendaActionPerformed

    /**
     * Fits the sale-document panel to the document kind. NFC-e and NF-e show the key field, the
     * "ou" label and the series, relabel the key, and focus the key. Pedido hides those three and
     * focuses the number field. The hidden fields keep their text.
     */
    private void alteraTipoVenda(){
        if (rbNFCe.isSelected()) {
            lblTipoVenda.setText("N° NFC-e");
            lblChaveNFe.setText("Chave NFC-e");
            lblChaveNFe.setVisible(true);
            txtChaveNFe.setVisible(true);
            lblOu.setVisible(true);
            lblSerie.setVisible(true);
            txtSerie.setVisible(true);
            txtChaveNFe.requestFocus();
        }else if (rbNFe.isSelected()) {
            lblTipoVenda.setText("N° NF-e");
            lblChaveNFe.setText("Chave NF-e");
            lblChaveNFe.setVisible(true);
            txtChaveNFe.setVisible(true);
            lblOu.setVisible(true);
            lblSerie.setVisible(true);
            txtSerie.setVisible(true);
            txtChaveNFe.requestFocus();
        } else {
            lblTipoVenda.setText("N° Pedido");
            lblChaveNFe.setVisible(false);
            txtChaveNFe.setVisible(false);
            lblOu.setVisible(false);
            lblSerie.setVisible(false);
            txtSerie.setVisible(false);
            txtNumVenda.requestFocus();
        }
    }
    /**
     * Hides all three search panels, then shows the one for the selected mode: sale documents for
     * rbCupom, customer for rbCliente, and the product panel for rbProduto, rbProdutoSemCupom and
     * rbCupomTroca. In the product panel only rbProduto shows the date range, and the F3 label
     * appears for rbProduto and rbProdutoSemCupom but not for rbCupomTroca. It ends with
     * limparCamposPesquisa, so each mode change drops the current results but keeps the chosen
     * items.
     */
    private void alterarTipoTroca() {
        pnTipoVenda.setVisible(false);
        pnTipoCliente.setVisible(false);
        pnTipoProdutoVendido.setVisible(false);
        if (rbCupom.isSelected()) {
            pnTipoVenda.setVisible(true);
            txtNumVenda.requestFocus();
        } else if (rbCliente.isSelected()) {
            pnTipoCliente.setVisible(true);
            txtCodClientePesquisa.requestFocus();
        } else {
            pnTipoProdutoVendido.setVisible(true);
            txtDataInicial.setVisible(rbProduto.isSelected());
            txtDataFinal.setVisible(rbProduto.isSelected());
            lblDataInicial.setVisible(rbProduto.isSelected());
            lblDataFinal.setVisible(rbProduto.isSelected());

            btnPesquisarProduto.setVisible(rbProduto.isSelected()||rbProdutoSemCupom.isSelected());
            txtCodBarras.requestFocus();
        }
        btnAdicionarTodos.setVisible(rbCupom.isSelected());
        limparCamposPesquisa();
    }

    /**
     * Sets the window size, title and position, the column widths and header alignment of both
     * tables, the starting mode and its focus. It also hides the motivo fields.
     */
    private void ajustaTela(){
        setTitle("Troca de Mercadoria");
        setSize(910,750);
        // Centers the window, then raises it by 15 pixels. For example, on a 1920 by 1080 screen x
        // = (1920 - 910) / 2 = 505 and y = (1080 - 750) / 2 - 15 = 150.
        setLocation((Global.SCREEN_SIZE.width - getWidth()) / 2, (Global.SCREEN_SIZE.height - getHeight()) / 2 - 15);

        TableColumn column = null;

        // The seven upper columns take 80 + 300 + 100 + 80 + 80 + 90 + 90 = 820 pixels. None can
        // be resized, so this layout stays fixed within the 880-wide scroll pane.
        column = tbItens.getColumnModel().getColumn(0);
        column.setPreferredWidth(80);
        column.setResizable(false);
        column = tbItens.getColumnModel().getColumn(1);
        column.setPreferredWidth(300);
        column.setResizable(false);
        column = tbItens.getColumnModel().getColumn(2);
        column.setPreferredWidth(100);
        column.setResizable(false);
        column = tbItens.getColumnModel().getColumn(3);
        column.setPreferredWidth(80);
        column.setResizable(false);
        column = tbItens.getColumnModel().getColumn(4);
        column.setPreferredWidth(80);
        column.setResizable(false);
        column = tbItens.getColumnModel().getColumn(5);
        column.setPreferredWidth(90);
        column.setResizable(false);
        column = tbItens.getColumnModel().getColumn(6);
        column.setPreferredWidth(90);
        column.setResizable(false);
        

        tbItens.getTableHeader().setFont(new java.awt.Font("Tahoma", Font.BOLD, 12));
        tbItens.getTableHeader().setForeground(new java.awt.Color(112, 112, 112));

        // Header alignment follows the cell renderer: text columns left, date and time centered,
        // quantity and money right.
        tbItens.getColumnModel().getColumn(0).setHeaderRenderer(new VeloTableHeaderRenderer(JLabel.LEFT));
        tbItens.getColumnModel().getColumn(1).setHeaderRenderer(new VeloTableHeaderRenderer(JLabel.LEFT));
        tbItens.getColumnModel().getColumn(2).setHeaderRenderer(new VeloTableHeaderRenderer(JLabel.CENTER));
        tbItens.getColumnModel().getColumn(3).setHeaderRenderer(new VeloTableHeaderRenderer(JLabel.CENTER));
        tbItens.getColumnModel().getColumn(4).setHeaderRenderer(new VeloTableHeaderRenderer(JLabel.RIGHT));
        tbItens.getColumnModel().getColumn(5).setHeaderRenderer(new VeloTableHeaderRenderer(JLabel.RIGHT));
        tbItens.getColumnModel().getColumn(6).setHeaderRenderer(new VeloTableHeaderRenderer(JLabel.RIGHT));

        tbItens.getTableHeader().setReorderingAllowed(false);
        
        TableColumn columnSelecionadas = null;

        // The five lower columns also sum to 820 (80 + 480 + 80 + 90 + 90). The product column is
        // wider because there are no date and time columns.
        columnSelecionadas = tbItensSelecionados.getColumnModel().getColumn(0);
        columnSelecionadas.setPreferredWidth(80);
        columnSelecionadas.setResizable(false);
        columnSelecionadas = tbItensSelecionados.getColumnModel().getColumn(1);
        columnSelecionadas.setPreferredWidth(480);
        columnSelecionadas.setResizable(false);
        columnSelecionadas = tbItensSelecionados.getColumnModel().getColumn(2);
        columnSelecionadas.setPreferredWidth(80);
        columnSelecionadas.setResizable(false);
        columnSelecionadas = tbItensSelecionados.getColumnModel().getColumn(3);
        columnSelecionadas.setPreferredWidth(90);
        columnSelecionadas.setResizable(false);
        columnSelecionadas = tbItensSelecionados.getColumnModel().getColumn(4);
        columnSelecionadas.setPreferredWidth(90);
        columnSelecionadas.setResizable(false);

        tbItensSelecionados.getColumnModel().getColumn(0).setHeaderRenderer(new VeloTableHeaderRenderer(JLabel.LEFT));
        tbItensSelecionados.getColumnModel().getColumn(1).setHeaderRenderer(new VeloTableHeaderRenderer(JLabel.LEFT));
        tbItensSelecionados.getColumnModel().getColumn(2).setHeaderRenderer(new VeloTableHeaderRenderer(JLabel.RIGHT));
        tbItensSelecionados.getColumnModel().getColumn(3).setHeaderRenderer(new VeloTableHeaderRenderer(JLabel.RIGHT));
        tbItensSelecionados.getColumnModel().getColumn(4).setHeaderRenderer(new VeloTableHeaderRenderer(JLabel.RIGHT));

        tbItensSelecionados.getTableHeader().setFont(new java.awt.Font("Tahoma", Font.BOLD, 12));
        tbItensSelecionados.getTableHeader().setForeground(new java.awt.Color(112, 112, 112));
        tbItensSelecionados.getTableHeader().setReorderingAllowed(false);
        
        // Selects the first visible mode in the order rbCupom, rbProduto, rbCliente,
        // rbProdutoSemCupom. limparTela, called next from iniciarTroca, then selects rbCupom
        // explicitly.
        if(rbCupom.isVisible()){
            rbCupom.setSelected(true);            
            txtNumVenda.requestFocus();
        }else if(rbProduto.isVisible()){
            rbProduto.setSelected(true);            
            txtCodBarras.requestFocus();
        }else if(rbCliente.isVisible()){
            rbCliente.setSelected(true);
            txtCodClientePesquisa.requestFocus();
        }else{
            rbProdutoSemCupom.setSelected(true);            
            txtCodBarras.requestFocus();
        }
        
        txtMotivoTrocaCodigo.setVisible(false);
        txtMotivoTrocaDescricao.setVisible(false);
        btnPesquisarMotivos.setVisible(false);
        lblMotivoTroca.setVisible(false);
    }
    
    /**
     * Adds a product straight to the chosen items, with no sale behind it. It looks the product
     * up, resolves its grade if needed, asks for quantity and then unit value, builds a
     * TrocaProduto and appends it to dtmSelecionadas. Cancelling either dialog clears the code
     * field and stops.
     */
    private void listarItensProdutoSemCupom(){
        try {
            // The last argument is the current price table's id, or 0 when Global.tabelaPreco is
            // null.
            Produto produto = ProdutoDAO.pesquisaProduto(txtCodBarras.getText(), 0, 0, Global.tabelaPreco != null ? Global.tabelaPreco.getProdutoTabelaPrecoId() : 0);

            if (produto != null && produto.getProdutoId() > 0) {
                // A product with grades but no grade resolved from the code opens the Grade
                // dialog. If none is chosen the method returns at once, which skips the reset and
                // total refresh at the end and leaves the code in the field.
                if (produto.isGrade() && produto.getProdutoGrade() == null) {
                    Grade gr = new Grade(PrincipalView.getPrincipal(), true);
                    gr.txtId = produto.getProdutoId();
                    gr.produtoNome = produto.getProduto();
                    gr.precoUnitario = Global.formataValor.format(produto.carregaPrecoProduto());
                    gr.IniciaGrade();
                    gr.setVisible(true);
                    if (!gr.selecionouGrade) {
                        return;
                    }
                    // The chosen grade's price and stock replace the product-level ones, so the
                    // value dialog below defaults to the grade price.
                    produto.setProdutoGrade(gr.pg);
                    produto.setPrecoVenda(gr.pg.getPrecoVenda());
                    produto.setQuantidadeEstoque(gr.pg.getEstoqueAtual());
                }
                
                // The quantity dialog starts at "1". The value entered is parsed only after
                // isAlterouQtd confirms it.
                QuantidadeTroca qtdTroca = new QuantidadeTroca(this, true,"1");
                qtdTroca.setVisible(true);
                
                if(!qtdTroca.isAlterouQtd){                    
                    txtCodBarras.setText("");                    
                    txtCodBarras.requestFocus();
                    return;
                }
                TrocaProduto itemTroca = new TrocaProduto();            
                itemTroca.setProdutoId(produto.getProdutoId());
                // Converts typed text in the dotted-thousands, comma-decimal style to BigDecimal.
                // For example "1.234,5" drops the dot and swaps the comma to give 1234.5.
                itemTroca.setQuantidade(new BigDecimal(qtdTroca.txtNumItem.getText().replace(".","").replace(",", ".")));
                itemTroca.setValorUnitario(produto.getPrecoVenda());
                // The total is set to the plain unit price for now, and is recomputed as unit
                // times quantity once the value dialog confirms.
                itemTroca.setValorTotal(produto.getPrecoVenda());
                itemTroca.setPrecoVenda(produto.getPrecoVenda());
                itemTroca.setPrecoCusto(produto.getPrecoCusto());
                itemTroca.setCodBarras(produto.getCodBarras());
                itemTroca.setProduto(produto.getProduto());
                itemTroca.setProdutoId(produto.getProdutoId());

                itemTroca.setProdutoGradeId(produto.getProdutoGrade() != null ? produto.getProdutoGrade().getProdutoGradeId() : 0);
                itemTroca.setUnidade(produto.getUnidade());
                
                // The value dialog is seeded with the price rounded to two places in comma form.
                // For example 12.5 becomes "12.50", then "12,50".
                ValorTroca valorTroca = new ValorTroca(this, true,itemTroca.getValorUnitario().setScale(2, RoundingMode.HALF_UP).toString().replace(".", ","));
                valorTroca.setVisible(true);
                
                if(!valorTroca.isAlterouValor){                    
                    txtCodBarras.setText("");                    
                    txtCodBarras.requestFocus();
                    return;
                }
                
                itemTroca.setValorUnitario(new BigDecimal(valorTroca.txtNumItem.getText().replace(".", "").replace(",", ".")));
                // The total is the confirmed unit value times the quantity. For example "12,50"
                // with quantity 2 gives 12.50 × 2 = 25.00.
                itemTroca.setValorTotal(new BigDecimal(valorTroca.txtNumItem.getText().replace(".", "").replace(",", ".")).multiply(itemTroca.getQuantidade()));
                
                // Goes straight into the chosen table, bypassing dtm, since there is no sold row
                // to pick from.
                dtmSelecionadas.addItemCupom(itemTroca);
                
            } else {
                // The product table stays untouched, and the code is cleared so the next scan
                // starts fresh.
                JOptionPane.showMessageDialog(null, "Produto não localizado.", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                txtCodBarras.setText("");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Common end for the found, not-found and exception paths. It clears and refocuses the
        // code field, then recomputes the total.
        txtCodBarras.setText("");
        txtCodBarras.requestFocus();
        atualizaTotalSelecionado();        
    }
    
    /**
     * Replaces the results with the service's item list for pessoaPesquisa, so that field must be
     * set. atualizaItens then hides rows already chosen. Exceptions are only printed, leaving the
     * previous results.
     */
    private void listarItensCliente(){
        try {
            dtm.setLinhas(TrocaMercadoriaService.listarItensCliente(pessoaPesquisa.getPessoaId()));
            atualizaItens();
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Sends the code and both date fields as typed, in the mask's dd/mm/yyyy layout, and shows the
     * sales of that product in the range.
     */
    private void listarItensProduto(){
        try {
            dtm.setLinhas(TrocaMercadoriaService.listarItensProduto(txtCodBarras.getText(), txtDataInicial.getText(), txtDataFinal.getText()));
            
            // With no rows found the operator is told and the code is cleared. Otherwise the rows
            // already chosen are filtered out.
            if(dtm.isEmpty()){
                JOptionPane.showMessageDialog(null, "Não foi encontrado vendas com esse produto no período definido.", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                txtCodBarras.setText("");
            }else{            
                atualizaItens();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Lists the items for an exchange-voucher code typed in the bar-code field, with the same
     * empty-result message and filtering as the product search.
     */
    private void listarCupomTroca(){
        try {
            dtm.setLinhas(TrocaMercadoriaService.listarCupomTroca(txtCodBarras.getText()));
            
            if(dtm.isEmpty()){
                JOptionPane.showMessageDialog(null, "Não foi encontrado vendas com esse produto no período definido.", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                txtCodBarras.setText("");
            }else{            
                atualizaItens();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Lists the items of one sale document, identified by its key or by its number and series. The
     * kind code sent follows the document radio.
     */
    private void listarItensCupom() {
        try {
            if (!txtChaveNFe.getText().equalsIgnoreCase("") || !txtNumVenda.getText().equalsIgnoreCase("")) {
                // The kind code is 0 for NFC-e, 1 for NF-e and 2 otherwise, that is for Pedido.
                // The key, series and number texts are sent even when their fields are hidden.
                dtm.setLinhas(TrocaMercadoriaService.listarItensCupom(txtChaveNFe.getText(), txtSerie.getText(), txtNumVenda.getText(), rbNFCe.isSelected() ? 0 : rbNFe.isSelected() ? 1 : 2));

                if (dtm.isEmpty()) {                    
                    JOptionPane.showMessageDialog(null, "Venda não localizada.", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                    // When no sale is found, alterarTipoTroca reruns for the unchanged mode, which
                    // only clears the search fields and refocuses the number field.
                    alterarTipoTroca();
                }else{            
                    atualizaItens();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Removes from the fresh results every item already in the chosen list. List.contains relies
     * on TrocaProduto.equals, so what counts as the same item is decided there. For example, 3
     * results with 1 already chosen leave 2 rows. The total is then refreshed.
     */
    private void atualizaItens(){
        dtm.getLinhas().removeIf((TrocaProduto n) -> dtmSelecionadas.getLinhas().contains(n));
        atualizaTotalSelecionado();
    }
    
    /**
     * Moves the selected result row into the chosen list, asking for a quantity when the sold
     * quantity is not exactly 1. A row already chosen is ignored.
     */
    private void adicionaItenSelecionado() {
            // Guard against adding the same item twice, using the same equals test as
            // atualizaItens.
            if (!dtmSelecionadas.getLinhas().contains(dtm.getItemCupom(tbItens.getSelectedRow()))) {
                BigDecimal qtdTroca = BigDecimal.ONE;
                // compareTo ignores scale, so 1 and 1.000 both skip the dialog and take quantity
                // 1. Any other quantity opens the dialog prefilled with the sold quantity.
                if (dtm.getItemCupom(tbItens.getSelectedRow()).getQuantidade().compareTo(BigDecimal.ONE) != 0) {
                    QuantidadeTroca qt = new QuantidadeTroca(this, true, Global.formataQtd[3].format(dtm.getItemCupom(tbItens.getSelectedRow()).getQuantidade()));
                    qt.setVisible(true);
                    // Only the comma is swapped for a dot here. For example "2,5" becomes 2.5.
                    qtdTroca = new BigDecimal(qt.txtNumItem.getText().replace(",", "."));
                }
                // The shared TrocaProduto object is overwritten: quantity becomes the returned
                // amount, and total becomes quantity times unit. For example 2 × 4.00 = 8.00. The
                // sold quantity is not kept on the object afterwards.
                dtm.getItemCupom(tbItens.getSelectedRow()).setQuantidade(qtdTroca);
                dtm.getItemCupom(tbItens.getSelectedRow()).setValorTotal(qtdTroca.multiply(dtm.getItemCupom(tbItens.getSelectedRow()).getValorUnitario()));
                dtmSelecionadas.addItemCupom(dtm.getItemCupom(tbItens.getSelectedRow()));
                // Removed from the upper model only after it is added below. The selected row
                // index still points at the same row, because nothing changed dtm in between.
                dtm.removeItem(tbItens.getSelectedRow());
                atualizaTotalSelecionado();
            }


    }
    
    /**
     * Moves every result row into the chosen list, prompting per row as adicionaItenSelecionado
     * does, and rewriting quantity and total on each object. The upper list is cleared once after
     * the loop rather than row by row, since removing inside a for-each over the same list would
     * throw ConcurrentModificationException.
     */
    private void adicionarTodos() {
            for (TrocaProduto item : dtm.linhas){
                BigDecimal qtdTroca = BigDecimal.ONE;
                if (item.getQuantidade().compareTo(BigDecimal.ONE) != 0) {
                    QuantidadeTroca qt = new QuantidadeTroca(this, true, Global.formataQtd[3].format(item.getQuantidade()));
                    qt.setVisible(true);
                    qtdTroca = new BigDecimal(qt.txtNumItem.getText().replace(",", "."));
                }
                item.setQuantidade(qtdTroca);
                item.setValorTotal(qtdTroca.multiply(item.getValorUnitario())
                );
                dtmSelecionadas.addItemCupom(item);
            }
            dtm.limpar();
            atualizaTotalSelecionado();
    }
    
    /**
     * Removes the selected chosen row, then reruns the search for the current mode so the item can
     * return to the upper table with the service's values. The search reruns for customer or
     * sale-document mode, and otherwise for product in range. atualizaItens in that search keeps
     * the other chosen items out of the results.
     */
    private void removerItenSelecionado() {
        dtmSelecionadas.removeItem(tbItensSelecionados.getSelectedRow());
        if (rbCliente.isSelected()) {
            listarItensCliente();
        } else if(rbCupom.isSelected()){
            listarItensCupom();
        }else{
            listarItensProduto();
        }
        atualizaTotalSelecionado();
    }
    /**
     * Sums valorTotal over the chosen items, shows the sum in the total label and returns it, so
     * salvarTroca uses the same figure. For example 8.00 + 25.00 = 33.00. It also focuses tbItens
     * and selects its first row when there are results, so Enter can move the next row at once.
     */
    private BigDecimal atualizaTotalSelecionado() {
        BigDecimal tmpTotal = BigDecimal.ZERO;
        for (TrocaProduto it : dtmSelecionadas.getLinhas()) {
            tmpTotal = tmpTotal.add(it.getValorTotal());
        }
        lblTotalSelecionado.setText(Global.formataValor.format(tmpTotal));
        if (dtm.getRowCount() > 0) {
            tbItens.requestFocus();
            tbItens.setRowSelectionInterval(0, 0);
        }
        return tmpTotal;
    }
    /**
     * Opens the customer search with an empty query. A chosen customer becomes both the one whose
     * sales are listed and the credit customer, is shown with a formatted document, and has the
     * items listed.
     */
    private void abrirPesquisaPessoaVenda() {
        PesquisaCliente pesquisaCliente = new PesquisaCliente(PrincipalView.getPrincipal(), true);
        pesquisaCliente.abrePesquisa("");
        pesquisaCliente.setVisible(true);
        pessoaPesquisa = pesquisaCliente.getPessoaSelecionada();
        if (pessoaPesquisa != null) {
            pessoaGerarCredito = pessoaPesquisa;
            txtClientePesquisa.setText(pessoaPesquisa.getNomeRazaoSocial());
            txtClienteTroca.setText(pessoaPesquisa.getNomeRazaoSocial());
            txtCpfCnpjClienteTroca.setText(pessoaPesquisa.getCpfCnpjFormatado());
            listarItensCliente();                    
        } else{
            txtClienteTroca.setText("");
            txtCpfCnpjClienteTroca.setText("");
            txtClientePesquisa.requestFocus();
        }
    }
    
    /**
     * Opens the customer search only to choose who receives the credit. The result replaces
     * pessoaGerarCredito directly, so a null result clears it, and salvarTroca then refuses unless
     * origem is Recebimento. Focus moves to the Trocar button so Enter can confirm next.
     */
    private void abrirPesquisaPessoaCredito() {
        
        PesquisaCliente pesquisaCliente = new PesquisaCliente(PrincipalView.getPrincipal(), true);
        pesquisaCliente.abrePesquisa("");
        pesquisaCliente.setVisible(true);
        pessoaGerarCredito = pesquisaCliente.getPessoaSelecionada();
        
        if (pessoaGerarCredito != null) {            
            txtClienteTroca.setText(pessoaGerarCredito.getNomeRazaoSocial());
            txtCpfCnpjClienteTroca.setText(pessoaGerarCredito.getCpfCnpjFormatado());            
        } else {
            txtClienteTroca.setText("");
            txtCpfCnpjClienteTroca.setText("");
        }
        
        btnTrocar.requestFocus();
    }

    /**
     * Opens the shared product search, seeded with the current code. A returned code is written to
     * the field and searched as a product in range for rbProduto, otherwise as a direct product
     * entry. An empty result clears the field.
     */
    private void abrirPesquisaProduto() {
        String codBarrasPesquisa = PrincipalController.abrePesquisaProduto(PrincipalView.getPrincipal(), txtCodBarras.getText());

        if (!codBarrasPesquisa.equalsIgnoreCase("")) {
            txtCodBarras.setText(codBarrasPesquisa);
            if(rbProduto.isSelected()){
                listarItensProduto();
            }else{
                listarItensProdutoSemCupom();
            }
        } else {
            txtCodBarras.setText("");
            txtCodBarras.requestFocus();
        }
    }

    /**
     * Keyboard shortcuts shared by most focusable components: Esc closes, Ctrl+Space cycles the
     * search mode, F2 searches a customer, F3 searches a product and F5 saves.
     */
    private void teclasAtalho(java.awt.event.KeyEvent evt) {
         switch (evt.getKeyCode()) {
            case KeyEvent.VK_ESCAPE:
                dispose();
                break;
            case KeyEvent.VK_SPACE:
                // Ctrl+Espaço alterna entre os tipos de troca
                if (evt.isControlDown()) {
                    // Results are cleared first. The cycle runs rbCupom, rbCupomTroca, rbCliente,
                    // rbProduto, rbProdutoSemCupom and back to rbCupom. Each setSelected fires the
                    // item listeners, which run alterarTipoTroca and clear the search fields.
                    dtm.limpar();
                    if (rbCupom.isSelected()) {
                        rbCupomTroca.setSelected(true);
                        txtCodBarras.requestFocus();
                    } else if(rbCupomTroca.isSelected()){
                        rbCliente.setSelected(true);
                        txtCodClientePesquisa.requestFocus();
                    } else if(rbCliente.isSelected()){
                        rbProduto.setSelected(true);
                        txtCodBarras.requestFocus();
                    }else if(rbProduto.isSelected()){
                        rbProdutoSemCupom.setSelected(true);
                        txtCodBarras.requestFocus();
                    }else{
                        rbCupom.setSelected(true);
                        txtNumVenda.requestFocus();
                    }
                }
                break;
            case KeyEvent.VK_F2:                
                // F2 picks the sale customer only in customer mode while none is loaded.
                // Everywhere else, including customer mode once a customer is loaded, it changes
                // the credit customer.
                if (rbCliente.isSelected() && pessoaPesquisa == null) {
                    abrirPesquisaPessoaVenda();
                } else {
                    abrirPesquisaPessoaCredito();
                }
                break;
            case KeyEvent.VK_F3:
                // F3 works only in the two product modes, matching the visibility of the F3 label.
                if (rbProduto.isSelected() || rbProdutoSemCupom.isSelected()) {
                    abrirPesquisaProduto();
                }
                break;
            case KeyEvent.VK_F5:
                // Same guard as the Trocar button: nothing happens while no item is chosen.
                if (dtmSelecionadas.getRowCount() > 0) {
                    salvarTroca();
                }
                break;

        }
    }
        
    /**
     * Saves the exchange through the service. Outside Recebimento it first requires a credit
     * customer with a positive id. On a result with a movement id and a credit bar code it may
     * print a receipt and closes. Any exception shows an error and leaves the dialog open with the
     * chosen items intact.
     */
    private void salvarTroca(){
        VeloLog.logInfo("Possui produto para troca");
        // The customer check is skipped only for Recebimento. In that case the Troca may go out
        // with pessoaId 0.
        if(origem != Atalhos.Origem.Recebimento && (pessoaGerarCredito == null || pessoaGerarCredito.getPessoaId() <= 0)){
            JOptionPane.showMessageDialog(null, "Para gerar créditos de trocas/devoluções é necessário selecionar um cliente cadastrado", "Atenção",
                    JOptionPane.ERROR_MESSAGE);
        }else{
            VeloLog.logInfo("Entrou troca");
            try {
                movimentacaoTroca = new Troca();
                // The total is recomputed from the chosen rows rather than read back from the
                // label text.
                BigDecimal valorTroca = atualizaTotalSelecionado();

                // The live list of the lower model is handed to the Troca, not a copy.
                movimentacaoTroca.setItensTroca(dtmSelecionadas.getLinhas());
                movimentacaoTroca.setPessoaId(pessoaGerarCredito != null ? pessoaGerarCredito.getPessoaId(): 0);
                movimentacaoTroca.setValorTotal(valorTroca);


                // FAZ A TROCA COM O BANCO ONLINE
                movimentacaoTroca = TrocaMercadoriaService.salvarTroca(movimentacaoTroca);


                VeloLog.logInfo("salvou troca online");
                VeloLog.logInfo(JacksonUtils.toJson(movimentacaoTroca));

                // Success needs all three: a positive movement id, a credit customer in the reply,
                // and a non-empty credit bar code. Otherwise the dialog stays open with no
                // message.
                if (movimentacaoTroca.getMovimentacaoId() > 0 && movimentacaoTroca.getPessoaCredito() != null && !movimentacaoTroca.getPessoaCredito().getCodBarras().equalsIgnoreCase("")) {
                    // Only when opened from Principal does the operator see a confirmation and get
                    // the "comprovanteCredito" print. Other origins just close.
                    if(origem == Atalhos.Origem.Principal){
                        JOptionPane.showMessageDialog(null, "Troca realizada com sucesso", "", JOptionPane.INFORMATION_MESSAGE);

                        // Report parameters: the credit bar code, the company id, the exchange
                        // total and an observation that names the PDV id.
                        HashMap parametros = new HashMap();
                        parametros.put("vCodBarras", movimentacaoTroca.getPessoaCredito().getCodBarras());
                        parametros.put("vElevaEmpresaId", Global.elevaEmpresa.getEmpresaId());
                        parametros.put("vValor", valorTroca);
                        parametros.put("vObservacao", "Troca de mercadoria PDV " + Global.elevaPDV.getElevaPdvId());

                        Imprimir.imprimir("comprovanteCredito", parametros);

                    }
                    // Closing after a valid save happens for every origin, and the returned Troca
                    // stays in movimentacaoTroca for getMovimentacaoTroca.
                    dispose();
                }
            } catch (Exception ex) {
                // Any failure, from the service or from reading the reply, lands here. The chosen
                // items stay so the operator can retry.
                JOptionPane.showMessageDialog(null, "Erro ao salvar a troca", "Atenção", JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace();
            }

        }
    }
    
    /**
     * Clears one search: the results, every search input, pessoaPesquisa, movimentacaoTroca and
     * the total label. It then resets the date range to the last seven days. The chosen items and
     * the credit customer are kept, so items from several searches can be combined.
     */
    private void limparCamposPesquisa(){        
        pessoaPesquisa = null;
        movimentacaoTroca = null;
        
        dtm.limpar();
        txtSerie.setText("");
        txtCodBarras.setText("");
        txtCodClientePesquisa.setText("");
        txtNumVenda.setText("");
        txtChaveNFe.setText("");
        lblTotalSelecionado.setText("0,00");        
        txtClientePesquisa.setText("");
        // Seven days in milliseconds, 1000 × 60 × 60 × 24 × 7 = 604,800,000, fits in int
        // arithmetic, so the start date is exactly one week before now.
        txtDataInicial.setText(Global.formataData.format(new Date(new Date().getTime()- (1000 * 60 * 60 * 24 * 7))));
        txtDataFinal.setText(Global.formataData.format(new Date()));
    }
    /**
     * Full reset at start: sale-document mode, cleared search, and credit customer taken from the
     * current sale when it has one. It is also the only place that empties the chosen items.
     */
    private void limparTela() {
        rbCupom.setSelected(true);
        alterarTipoTroca();
        pessoaGerarCredito = null;
        
        // Global.venda is the sale in progress. Its customer is offered as the credit customer so
        // the operator does not search again.
        if (Global.venda.temClienteSelecionado()) {
            pessoaGerarCredito = Global.venda.getCliente();
            txtClienteTroca.setText(pessoaGerarCredito.getNomeRazaoSocial());
            txtCpfCnpjClienteTroca.setText(pessoaGerarCredito.getCpfCnpjFormatado());            
        } else {
            txtClienteTroca.setText("");
            txtCpfCnpjClienteTroca.setText("");
        }
        // Done last, because the mode change above clears only the upper table.
        dtmSelecionadas.limpar();
    }
    
    /**
     * Returns the Troca from the latest save attempt, or null when no save ran since the last
     * clear.
     */
    public Troca getMovimentacaoTroca() {
        return movimentacaoTroca;
    }

    public void setMovimentacaoTroca(Troca movimentacaoTroca) {
        this.movimentacaoTroca = movimentacaoTroca;
    }

    /**
     * Returns the credit customer in effect when the dialog closed, which may be null.
     */
    public Pessoa getPessoaGerarCredito() {
        return pessoaGerarCredito;
    }


    /**
     * Table model of search results over a list of TrocaProduto. It has seven read-only columns,
     * and row operations fire the matching table events. Besides the JTable, callers read and
     * mutate its list directly through getLinhas.
     */
    private class ItensTrocaTableModel extends AbstractTableModel {

        private List<TrocaProduto> linhas;
        /**
         * The column order must match getValueAt, getColumnClass, the widths in ajustaTela and the
         * column numbers tested in ItensTrocaCustomRenderer.
         */
        private String[] colunas = {"Cód. barras", "Produto", "Data", "Hora", "Qtd", "R$ Unit.","R$ Total"};

        public ItensTrocaTableModel() {
            this.linhas = new ArrayList<>();
        }

        /**
         * Copies the given list, so later changes to the caller's list do not reach the table.
         */
        public ItensTrocaTableModel(List<TrocaProduto> lista) {
            this.linhas = new ArrayList<>(lista);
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
         * The class reported here picks the default renderer. Date and hour are reported as
         * String, so they go through the String registration. Columns 4 to 6 are BigDecimal and
         * get right-aligned number formatting.
         */
        @Override
        public Class<?> getColumnClass(int columnIndex) {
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
                    return BigDecimal.class;

                default:
                    throw new IndexOutOfBoundsException("columnIndex out of bounds");
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // A row index past the end throws IndexOutOfBoundsException from the list. Column
            // indexes outside 0 to 6 throw from the default branch.
            TrocaProduto itemTroca = linhas.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return itemTroca.getCodBarras();
                case 1:
                    return itemTroca.getProduto();
                case 2:
                    return itemTroca.getDataVenda();
                case 3:
                    return itemTroca.getHoraVenda();
                case 4:
                    return itemTroca.getQuantidade();
                case 5:
                    return itemTroca.getValorUnitario();
                case 6:
                    return itemTroca.getValorTotal();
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

        public TrocaProduto getItemCupom(int indiceLinha) {
            return linhas.get(indiceLinha);
        }

        /**
         * Appends and announces just the new row. For example, with 3 rows the new item is at
         * index 3 and rows 3 to 3 are reported inserted.
         */
        public void addItemCupom(TrocaProduto itemTroca) {
            linhas.add(itemTroca);
            int ultimoIndice = getRowCount() - 1;
            fireTableRowsInserted(ultimoIndice, ultimoIndice);
        }

        /**
         * Removing shifts later rows up by one, so any stored row index past this one becomes
         * stale.
         */
        public void removeItem(int indiceLinha) {
            linhas.remove(indiceLinha);
            fireTableRowsDeleted(indiceLinha, indiceLinha);
        }

        /**
         * Announces the appended block. For example, 2 rows plus 3 items reports rows 2 to 4 as
         * inserted.
         */
        public void addListaDeItens(List<TrocaProduto> itens) {
            int tamanhoAntigo = getRowCount();
            this.linhas.addAll(itens);
            fireTableRowsInserted(tamanhoAntigo, getRowCount() - 1);
        }

        /**
         * Clears the current list in place, so a list passed earlier to setLinhas is emptied as
         * well.
         */
        public void limpar() {
            this.linhas.clear();
            fireTableDataChanged();
        }
        public boolean isEmpty() {
            return this.linhas.isEmpty();
        }

        public List<TrocaProduto> getLinhas() {
            return linhas;
        }

        /**
         * Keeps the caller's list itself, not a copy. atualizaItens and limpar therefore change
         * the list the service returned.
         */
        public void setLinhas(List<TrocaProduto> linhas) {
            this.linhas = linhas;
            fireTableDataChanged();
        }

    }

    /**
     * Renderer for the results table. It right-aligns and formats quantity and money, centers date
     * and time, and paints alternating row backgrounds.
     */
    private class ItensTrocaCustomRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // A null cell keeps the default rendering from super and skips the formatting and
            // striping below.
            if(value == null){
                return this;
            }
            // One renderer instance draws every cell, so alignment is reset to LEFT on each call.
            // Otherwise a previous money cell's RIGHT alignment would carry over to a text cell.
            setHorizontalAlignment(SwingConstants.LEFT);

            if (value.getClass() == BigDecimal.class) {
                setHorizontalAlignment(SwingConstants.RIGHT);
                // Quantity uses formataQtd[3], and unit and total use formataValor. The column
                // numbers follow the model's column order.
                if (column == 4) {
                    setText(Global.formataQtd[3].format(value));
                }
                if (column == 5) {
                    setText(Global.formataValor.format(value));
                }
                if (column == 6) {
                    setText(Global.formataValor.format(value));
                }                
            }else if(column == 2 || column == 3){
                setHorizontalAlignment(SwingConstants.CENTER);
            }

            setOpaque(true); //MUST do this for background to show up.

            // Selected rows take the table's selection color, set to Global.cor1. Otherwise odd
            // rows are white and even rows light gray (236, 236, 236), so row 0 is gray and row 1
            // white.
            if (isSelected) {
                setBackground(table.getSelectionBackground());
            } else if (row % 2 == 1) {
                setBackground(Color.WHITE);
            } else {
                setBackground(new Color(236, 236, 236));
            }
            return this;
        }
    }
    
    /**
     * Model of the chosen items. It works like the results model but has five columns without date
     * and hour. Its list is what atualizaTotalSelecionado sums and salvarTroca sends.
     */
    private class ItensTrocaSelecionadosTableModel extends AbstractTableModel {

        private List<TrocaProduto> linhas;
        /**
         * Column order must match getValueAt, getColumnClass, the widths in ajustaTela and the
         * column numbers in ItensTrocaSelecionadosCustomRenderer.
         */
        private String[] colunas = {"Cód. barras", "Produto", "Qtd", "R$ Unit.","R$ Total"};

        public ItensTrocaSelecionadosTableModel() {
            this.linhas = new ArrayList<>();
        }

        public ItensTrocaSelecionadosTableModel(List<TrocaProduto> lista) {
            this.linhas = new ArrayList<>(lista);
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
            switch (columnIndex) {
                case 0:
                    return String.class;
                case 1:
                    return String.class;
                case 2:
                    return BigDecimal.class;
                case 3:
                    return BigDecimal.class;
                case 4:
                    return BigDecimal.class;

                default:
                    throw new IndexOutOfBoundsException("columnIndex out of bounds");
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            TrocaProduto itemTroca = linhas.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return itemTroca.getCodBarras();
                case 1:
                    return itemTroca.getProduto();
                case 2:
                    return itemTroca.getQuantidade();
                case 3:
                    return itemTroca.getValorUnitario();
                case 4:
                    return itemTroca.getValorTotal();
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

        public TrocaProduto getItemCupom(int indiceLinha) {
            return linhas.get(indiceLinha);
        }

        /**
         * Appends at the end and reports that single row inserted. The items come from dtm or are
         * built in listarItensProdutoSemCupom.
         */
        public void addItemCupom(TrocaProduto itemTroca) {
            linhas.add(itemTroca);
            int ultimoIndice = getRowCount() - 1;
            fireTableRowsInserted(ultimoIndice, ultimoIndice);
        }

        /**
         * Called with the selected row of tbItensSelecionados. Rows after it shift up by one.
         */
        public void removeItem(int indiceLinha) {
            linhas.remove(indiceLinha);
            fireTableRowsDeleted(indiceLinha, indiceLinha);
        }

        public void addListaDeItens(List<TrocaProduto> itens) {
            int tamanhoAntigo = getRowCount();
            this.linhas.addAll(itens);
            fireTableRowsInserted(tamanhoAntigo, getRowCount() - 1);
        }

        /**
         * Empties the list in place and redraws. limparTela is the only caller shown.
         */
        public void limpar() {
            this.linhas.clear();
            fireTableDataChanged();
        }
        public boolean isEmpty() {
            return this.linhas.isEmpty();
        }

        public List<TrocaProduto> getLinhas() {
            return linhas;
        }

        /**
         * Keeps the caller's list itself rather than copying it.
         */
        public void setLinhas(List<TrocaProduto> linhas) {
            this.linhas = linhas;
            fireTableDataChanged();
        }

    }

    /**
     * Renderer for the chosen-items table. Quantity here uses formataQtd[0], while the upper table
     * uses formataQtd[3]. Unit and total use formataValor and are right-aligned.
     */
    private class ItensTrocaSelecionadosCustomRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if (value != null && value.getClass() == BigDecimal.class) {
                setHorizontalAlignment(SwingConstants.RIGHT);
                if (column == 2) {
                    setText(Global.formataQtd[0].format(value));
                }
                if (column == 3) {
                    setText(Global.formataValor.format(value));
                }
                if (column == 4) {
                    setText(Global.formataValor.format(value));
                }                
            }

            setOpaque(true); //MUST do this for background to show up.

            // Same striping as the results table: selection color when selected, white on odd
            // rows, light gray on even rows.
            if (isSelected) {
                setBackground(table.getSelectionBackground());
            } else if (row % 2 == 1) {
                setBackground(Color.WHITE);
            } else {
                setBackground(new Color(236, 236, 236));
            }
            return this;
        }
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup btgTipoVenda;
    private javax.swing.JButton btnAdicionarTodos;
    private javax.swing.JLabel btnPesquisarClienteCredito;
    private javax.swing.JLabel btnPesquisarClienteVenda;
    private javax.swing.JLabel btnPesquisarMotivos;
    private javax.swing.JLabel btnPesquisarProduto;
    private javax.swing.JButton btnPesquisarVenda;
    private javax.swing.JButton btnSairCliente;
    private javax.swing.JButton btnTrocar;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel lblChaveNFe;
    private javax.swing.JLabel lblCliente;
    private javax.swing.JLabel lblCodBarras;
    private javax.swing.JLabel lblCodCliente;
    private javax.swing.JLabel lblCodCliente1;
    private javax.swing.JLabel lblCodCliente2;
    private javax.swing.JLabel lblDataFinal;
    private javax.swing.JLabel lblDataInicial;
    private javax.swing.JLabel lblMotivoTroca;
    private javax.swing.JLabel lblOu;
    private javax.swing.JLabel lblSerie;
    private javax.swing.JLabel lblTexto;
    private javax.swing.JLabel lblTexto1;
    private javax.swing.JLabel lblTipoTroca;
    private javax.swing.JLabel lblTipoVenda;
    private javax.swing.JLabel lblTotalSelecionado;
    private javax.swing.JPanel pnTipoCliente;
    private javax.swing.JPanel pnTipoProdutoVendido;
    private javax.swing.JPanel pnTipoVenda;
    private javax.swing.JRadioButton rbCliente;
    private javax.swing.JRadioButton rbCupom;
    private javax.swing.JRadioButton rbCupomTroca;
    private javax.swing.JRadioButton rbNFCe;
    private javax.swing.JRadioButton rbNFe;
    private javax.swing.JRadioButton rbPedido;
    private javax.swing.JRadioButton rbProduto;
    private javax.swing.JRadioButton rbProdutoSemCupom;
    private javax.swing.JScrollPane spTbItensComanda;
    private javax.swing.JScrollPane spTbItensComanda1;
    private javax.swing.JTable tbItens;
    private javax.swing.JTable tbItensSelecionados;
    private javax.swing.JTextField txtChaveNFe;
    private javax.swing.JTextField txtClientePesquisa;
    private javax.swing.JTextField txtClienteTroca;
    private javax.swing.JTextField txtCodBarras;
    private javax.swing.JTextField txtCodClientePesquisa;
    private javax.swing.JTextField txtCpfCnpjClienteTroca;
    private javax.swing.JFormattedTextField txtDataFinal;
    private javax.swing.JFormattedTextField txtDataInicial;
    private javax.swing.JTextField txtMotivoTrocaCodigo;
    private javax.swing.JTextField txtMotivoTrocaDescricao;
    private javax.swing.JTextField txtNumVenda;
    private javax.swing.JTextField txtSerie;
    // End of variables declaration//GEN-END:variables
}
