/*
 * Swing dialog that lists sales returned by VendaDAO.listar for the current cash-register opening
 * and runs fiscal actions on the selected one: view, reload into the sale screen, cancel, query
 * status at SEFAZ, transmit as NFC-e, SAT/MFe CF-e or NF-e, reprint and e-mail. Each filter
 * control re-runs pesquisarVendas, which replaces the rows held by the table model dtm. Grid mouse
 * and key events call validarRow, which shows or hides the action buttons from the selected sale's
 * situation and status code. Two batch modes, chkEnvioLote and chkConsultaLote, turn on a checkbox
 * column and route F8 and F7 to batch transmission or batch status query. abrePesquisa must be
 * called after construction, because ajustaTela is where dtm is taken from the table and the
 * filters get their defaults.
 */
package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.api.service.PessoaService;
import br.com.solravo.velopdv.dao.PessoaDAO;
import br.com.solravo.velopdv.dao.ScanntechDAO;
import br.com.solravo.velopdv.dao.VendaDAO;
import br.com.solravo.velopdv.dao.VendaNFCeDAO;
import br.com.solravo.velopdv.dao.VendaNFeDAO;
import br.com.solravo.velopdv.dao.VendaProdutoDAO;
import br.com.solravo.velopdv.dfe.NFCeCancelar;
import br.com.solravo.velopdv.dfe.NFCeConsultaProtocolo;
import br.com.solravo.velopdv.dfe.NFCeContingenciaEnviar;
import br.com.solravo.velopdv.dfe.NFCeEnviar;
import br.com.solravo.velopdv.dfe.NFeCancelar;
import br.com.solravo.velopdv.dfe.NFeEnviar;
import br.com.solravo.velopdv.enums.TamanhoImpressao;
import br.com.solravo.velopdv.estilo.VeloTableColumn;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.geral.LiberacaoPermissaoUtil;
import br.com.solravo.velopdv.geral.Principal;
import br.com.solravo.velopdv.geral.PrincipalController;
import br.com.solravo.velopdv.geral.VendaController;
import br.com.solravo.velopdv.geral.atalho.AcaoAtalho;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.Pessoa;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.dfe.RetornoDFe;
import br.com.solravo.velopdv.print.ImprimirVenda;
import br.com.solravo.velopdv.print.NFCeImprimir;
import br.com.solravo.velopdv.print.NFeImprimir;
import br.com.solravo.velopdv.print.SATCFeImprimir;
import br.com.solravo.velopdv.sat.SATCFeCancelar;
import br.com.solravo.velopdv.sat.SATCFeEnviar;
import br.com.solravo.velopdv.util.Email;
import br.com.solravo.velopdv.util.IniFiles;
import br.com.solravo.velopdv.util.MotivoCancelamentoPrompt;
import br.com.solravo.velopdv.util.VeloException;
import br.com.solravo.velopdv.visual.componente.VeloSplitButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

import com.alexandriasoftware.swing.action.SplitButtonActionListener;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Minutes;

/**
 * Pesquisa de vendas.
 */
public class PesquisaVenda extends javax.swing.JDialog {

    /**
     * Typed handle on the grid's model. It stays null until ajustaTela casts it from
     * dgPesquisaVenda, so every method that reads rows depends on abrePesquisa having run first.
     */
    private dgPesquisaVendaTableModel dtm;
    /**
     * Reads the dd/MM/yyyy text of the two masked date fields. pesquisarVendas re-formats the
     * parsed Date with gravaData, so the day/month/year text reaches VendaDAO.listar as
     * year/month/day.
     */
    private final SimpleDateFormat formataData = new SimpleDateFormat("dd/MM/yyyy");
    private final SimpleDateFormat gravaData = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Parses the emission timestamp (getDhEmi) of a fiscal document during cancellation. Its time
     * zone is reset from the company's fuso just before each parse, so this shared formatter
     * carries whatever zone the last cancellation set.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Selects batch or single behaviour for the shared transmission and status code paths. It is
     * set before each call: enviarNFCeVenda skips the CPF prompt when it is true, and
     * statusNFCeVenda then shows no dialog and prints nothing.
     */
    private boolean isEnvioLote;
    /**
     * Default window, in minutes, used when no per-document cancellation time is configured.
     */
    private static final int MINUTOS_CANCELAMENTO_PADRAO = 60;

    /** Prazo final para cancelamento: valor do certificado da empresa se preenchido, senão 60 min. */
    private int minutosCancelamento(boolean ehNFe) {
        int minutos = 0;
        if (Global.elevaEmpresa != null && Global.elevaEmpresa.getCertificado() != null) {
            minutos = ehNFe ? Global.elevaEmpresa.getCertificado().getTempoCancelamentoNfe()
                    : Global.elevaEmpresa.getCertificado().getTempoCancelamentoNfce();
        }
        // A missing company or certificate, or a configured value of zero or less, falls back to
        // the default. A certificate with 0 for NFC-e gives 60 minutes. One with 30 gives 30.
        return minutos > 0 ? minutos : MINUTOS_CANCELAMENTO_PADRAO;
    }
    /**
     * Persists the user's column choice under section PESQUISA_VENDA, key COLUNAS, as a
     * comma-separated list of model column indices.
     */
    IniFiles ini = new IniFiles("VELO.INI");
    /**
     * Column definitions in model order. The position in this list is the model column index used
     * by getValueAt, getColumnClass, both renderers and configuraColunas, so entries must stay
     * aligned with those switches. Entry 0 is the batch-selection checkbox, which configuraColunas
     * shows only in a batch mode.
     */
    private List<VeloTableColumn> colunas = new ArrayList<>(Arrays.asList(
            new VeloTableColumn("Seleção Lote", false, 20, 0, 0),
            new VeloTableColumn("Código", false, 50, 1, 2),
            new VeloTableColumn("Data", false, 100, 2, 0),
            new VeloTableColumn("Hora", false, 100, 3, 0),
            new VeloTableColumn("Cliente", false, 330, 4, 2),
            new VeloTableColumn("Total R$", false, 100, 5, 4),
            new VeloTableColumn("Situação", false, 200, 6, 2),
            new VeloTableColumn("Status", false, 140, 7, 2),
            new VeloTableColumn("Vendedor", false, 120, 8, 2),
            new VeloTableColumn("Forma de recebimento", false, 150, 9, 2))
    );
    /**
     * Reset to null on every abrePesquisa. In the code shown it is otherwise read and written only
     * through its getter and setter.
     */
    private Venda vendaSelecionada;
    /**
     * Preset selector read by ajustaTela: 0 selects the sale-continuation filters, 1 selects the
     * cancellation filters, and any other value selects the detail filters.
     */
    private int isCancelar;
    /**
     * When true, ajustaTela starts with the contingency filter on and the other status checkboxes
     * hidden, instead of applying the isCancelar preset.
     */
    private boolean isContingencia = false;
    /**
     * Modal loading dialog shared by the transmission workers. Each transmission creates a new one
     * right after starting its worker, and that worker's done() disposes the instance held here.
     */
    PopCarregando popCarregando = null;
    private ButtonGroup btgCancelado;
    private JButton btnCancelar;
    private JButton btnContinuar;
    private JButton btnDetalhes;
    private JButton btnEmail;
    private VeloSplitButton btnEnviarNFCe;
    private JMenuItem btnEmitirNFe;
    private JPopupMenu pmEnviarDocumento;
    private VeloSplitButton btnImprimir;
    private JMenuItem btnImprimirA4;
    private JButton btnSair;
    private JButton btnSelecaoColunas;
    private JButton btnStatusNFCe;
    private JCheckBox chkAguardando;
    private JCheckBox chkConsultaLote;
    private JCheckBox chkContingencia;
    private JCheckBox chkEnvioLote;
    private JCheckBox chkFinalizados;
    private JCheckBox chkPendentes;
    private JCheckBox chkTransmitidos;
    private JTable dgPesquisaVenda;
    private JLabel jLabel11;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JPopupMenu jPopupMenu1;
    private JPanel pnAcoes;
    private JPanel pnChckBoxes;
    private JScrollPane pnPesquisaVenda;
    private JRadioButton rbListarCancelados;
    private JRadioButton rbNaoExibirCancelados;
    private JRadioButton rbSomenteCancelados;
    private JToggleButton toggleSelecionarTodos;
    private JFormattedTextField txtDataFinal;
    private JFormattedTextField txtDataInicial;
    private JTextField txtPesquisar;

    /**
     * Creates new form PesquisaVenda
     */
    public PesquisaVenda(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        try {
            // The saved value is a comma list of model indices. For example, "1,2,5" makes Código,
            // Data and Total R$ visible.
            String[] confColunas = ini.getString("PESQUISA_VENDA", "COLUNAS").split(",");
            for (String confColuna : confColunas) {
                colunas.get(Integer.parseInt(confColuna)).setVisivel(true);
            }
        } catch (Exception ex) {
            // Any failure falls back to showing columns 0 to 6: a missing key, a non-number, or an
            // index outside 0..9. Indices already made visible before the failure stay visible.
            for (int i = 0; i < 7; i++) {
                colunas.get(i).setVisivel(true);
            }
        }
    }

    /**
     * The order of steps matters. ajustaTela assigns dtm and the default dates and checkboxes, the
     * old rows are then cleared, and only then does the search read those filters.
     */
    public void abrePesquisa(String txtPesquisa, int isCancelar, boolean isContingencia) {
        this.isCancelar = isCancelar;
        this.isContingencia = isContingencia;
        ajustaTela();
        dtm.limpar();
        vendaSelecionada = null;
        pesquisarVendas(txtPesquisa);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        btgCancelado = new javax.swing.ButtonGroup();
        jPopupMenu1 = new javax.swing.JPopupMenu();
        btnImprimirA4 = new javax.swing.JMenuItem();
        pmEnviarDocumento = new javax.swing.JPopupMenu();
        btnEmitirNFe = new javax.swing.JMenuItem();
        toggleSelecionarTodos = new javax.swing.JToggleButton();
        pnPesquisaVenda = new javax.swing.JScrollPane();
        dgPesquisaVenda = new javax.swing.JTable();
        txtPesquisar = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        txtDataInicial = new javax.swing.JFormattedTextField();
        txtDataFinal = new javax.swing.JFormattedTextField();
        jLabel4 = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        pnChckBoxes = new javax.swing.JPanel();
        chkTransmitidos = new javax.swing.JCheckBox();
        chkFinalizados = new javax.swing.JCheckBox();
        chkContingencia = new javax.swing.JCheckBox();
        chkPendentes = new javax.swing.JCheckBox();
        chkAguardando = new javax.swing.JCheckBox();
        chkConsultaLote = new javax.swing.JCheckBox();
        chkEnvioLote = new javax.swing.JCheckBox();
        pnAcoes = new javax.swing.JPanel();
        btnDetalhes = new javax.swing.JButton();
        btnContinuar = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();
        btnStatusNFCe = new javax.swing.JButton();
        btnEnviarNFCe = new VeloSplitButton();
        btnImprimir = new VeloSplitButton();
        btnEmail = new javax.swing.JButton();
        btnSair = new javax.swing.JButton();
        rbSomenteCancelados = new javax.swing.JRadioButton();
        rbListarCancelados = new javax.swing.JRadioButton();
        rbNaoExibirCancelados = new javax.swing.JRadioButton();
        btnSelecaoColunas = new javax.swing.JButton();

        jPopupMenu1.setFont(new java.awt.Font("Segoe UI", 1, 12)); // NOI18N

        btnImprimirA4.setFont(new java.awt.Font("Tahoma", 1, 12));
        btnImprimirA4.setForeground(new java.awt.Color(102, 102, 102));
        btnImprimirA4.setText("Imprimir pedido A4 (Ctrl + F9)");
        btnImprimirA4.setComponentPopupMenu(jPopupMenu1);
        btnImprimirA4.setMaximumSize(new java.awt.Dimension(250, 30));
        btnImprimirA4.setMinimumSize(new java.awt.Dimension(250, 30));
        btnImprimirA4.setPreferredSize(new java.awt.Dimension(250, 30));
        btnImprimirA4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnImprimirA4ActionPerformed(evt);
            }
        });
        jPopupMenu1.add(btnImprimirA4);

        pmEnviarDocumento.setFont(new java.awt.Font("Segoe UI", 1, 12)); // NOI18N

        btnEmitirNFe.setFont(new java.awt.Font("Tahoma", 1, 12));
        btnEmitirNFe.setForeground(new java.awt.Color(102, 102, 102));
        btnEmitirNFe.setText("Emitir NF-e");
        btnEmitirNFe.setPreferredSize(new java.awt.Dimension(220, 30));
        btnEmitirNFe.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnEmitirNFeActionPerformed(evt);
            }
        });
        pmEnviarDocumento.add(btnEmitirNFe);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setBackground(new java.awt.Color(255, 255, 255));
        setMinimumSize(new java.awt.Dimension(1024, 700));
        setResizable(false);
        // Dialog-level key handler. The text field and the grid also forward their key presses to
        // teclasAtalho, so shortcuts work wherever the focus is.
        addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        // Absolute positioning. The bounds set here are only initial values: ajustaTela resizes
        // the dialog to the screen and recomputes the grid, action panel and toggle bounds.
        getContentPane().setLayout(null);

        toggleSelecionarTodos.setFont(new java.awt.Font("Tahoma", 1, 13));
        toggleSelecionarTodos.setForeground(new java.awt.Color(112, 112, 112));
        toggleSelecionarTodos.setText("Selecionar todos");
        toggleSelecionarTodos.setToolTipText("");
        toggleSelecionarTodos.setHorizontalAlignment(javax.swing.SwingConstants.LEADING);
        toggleSelecionarTodos.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        toggleSelecionarTodos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                toggleSelecionarTodosActionPerformed(evt);
            }
        });
        getContentPane().add(toggleSelecionarTodos);
        toggleSelecionarTodos.setBounds(10, 510, 170, 25);
        toggleSelecionarTodos.getAccessibleContext().setAccessibleName("selecionarTodos");

        pnPesquisaVenda.setBackground(new java.awt.Color(255, 255, 255));
        pnPesquisaVenda.setBorder(javax.swing.BorderFactory.createEmptyBorder());

        // All three value classes share one renderer type, so cell alignment comes from colunas
        // and the background follows selection. Column 0 is Boolean and keeps JTable's default
        // checkbox renderer.
        dgPesquisaVenda.setDefaultRenderer(Integer.class, new PesquisaVendaCustomRenderer());
        dgPesquisaVenda.setDefaultRenderer(BigDecimal.class, new PesquisaVendaCustomRenderer());
        dgPesquisaVenda.setDefaultRenderer(String.class, new PesquisaVendaCustomRenderer());
        dgPesquisaVenda.setFont(new java.awt.Font("Tahoma", 1, 14));
        dgPesquisaVenda.setForeground(new java.awt.Color(85, 85, 85));
        // The model is created here but only captured into dtm later by ajustaTela.
        dgPesquisaVenda.setModel(new dgPesquisaVendaTableModel());
        dgPesquisaVenda.setGridColor(new java.awt.Color(255, 255, 255));
        dgPesquisaVenda.setRowHeight(25);
        dgPesquisaVenda.setSelectionBackground(Global.cor1);
        // Single selection: the single-sale actions work on getSelectedRow(). Batch modes mark
        // sales through each Venda's selecionado flag instead of multi-row selection.
        dgPesquisaVenda.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        dgPesquisaVenda.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                dgPesquisaVendaMouseClicked(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                dgPesquisaVendaMouseExited(evt);
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                dgPesquisaVendaMousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                dgPesquisaVendaMouseReleased(evt);
            }
        });
        dgPesquisaVenda.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                dgPesquisaVendaKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                dgPesquisaVendaKeyReleased(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                dgPesquisaVendaKeyTyped(evt);
            }
        });
        pnPesquisaVenda.setViewportView(dgPesquisaVenda);

        getContentPane().add(pnPesquisaVenda);
        pnPesquisaVenda.setBounds(10, 107, 452, 395);

        txtPesquisar.setFont(new java.awt.Font("Tahoma", 0, 20));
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
        txtPesquisar.setBounds(10, 30, 396, 40);

        jLabel3.setFont(new java.awt.Font("Tahoma", 1, 12));
        jLabel3.setForeground(new java.awt.Color(112, 112, 112));
        jLabel3.setText("Data final");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(558, 10, 150, 14);

        try {
            txtDataInicial.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.MaskFormatter("##/##/####")));
        } catch (java.text.ParseException ex) {
            ex.printStackTrace();
        }
        txtDataInicial.setFont(new java.awt.Font("Tahoma", 0, 20));
        txtDataInicial.setMinimumSize(new java.awt.Dimension(90, 31));
        txtDataInicial.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtDataInicialActionPerformed(evt);
            }
        });
        getContentPane().add(txtDataInicial);
        txtDataInicial.setBounds(412, 30, 140, 40);

        try {
            txtDataFinal.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.MaskFormatter("##/##/####")));
        } catch (java.text.ParseException ex) {
            ex.printStackTrace();
        }
        txtDataFinal.setFont(new java.awt.Font("Tahoma", 0, 20));
        txtDataFinal.setMinimumSize(new java.awt.Dimension(90, 31));
        txtDataFinal.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtDataFinalActionPerformed(evt);
            }
        });
        getContentPane().add(txtDataFinal);
        txtDataFinal.setBounds(558, 30, 140, 40);

        jLabel4.setFont(new java.awt.Font("Tahoma", 1, 12));
        jLabel4.setForeground(new java.awt.Color(112, 112, 112));
        jLabel4.setText("Pesquisar pelo cliente");
        getContentPane().add(jLabel4);
        jLabel4.setBounds(10, 11, 150, 14);

        jLabel11.setFont(new java.awt.Font("Tahoma", 1, 12));
        jLabel11.setForeground(new java.awt.Color(112, 112, 112));
        jLabel11.setText("Data inicial");
        getContentPane().add(jLabel11);
        jLabel11.setBounds(412, 10, 120, 14);

        pnChckBoxes.setBackground(new java.awt.Color(255, 255, 255));
        pnChckBoxes.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        chkTransmitidos.setFont(new java.awt.Font("Tahoma", 1, 14));
        chkTransmitidos.setForeground(new java.awt.Color(112, 112, 112));
        chkTransmitidos.setText("Transmitidos");
        chkTransmitidos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkTransmitidosActionPerformed(evt);
            }
        });
        pnChckBoxes.add(chkTransmitidos);

        chkFinalizados.setFont(new java.awt.Font("Tahoma", 1, 14));
        chkFinalizados.setForeground(new java.awt.Color(112, 112, 112));
        chkFinalizados.setText("Finalizados");
        chkFinalizados.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkFinalizadosActionPerformed(evt);
            }
        });
        pnChckBoxes.add(chkFinalizados);

        chkContingencia.setFont(new java.awt.Font("Tahoma", 1, 14));
        chkContingencia.setForeground(new java.awt.Color(112, 112, 112));
        chkContingencia.setText("Emitidos em contingência");
        chkContingencia.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        chkContingencia.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkContingenciaActionPerformed(evt);
            }
        });
        pnChckBoxes.add(chkContingencia);

        chkPendentes.setFont(new java.awt.Font("Tahoma", 1, 14));
        chkPendentes.setForeground(new java.awt.Color(112, 112, 112));
        chkPendentes.setText("Pendente/Erro de transmissão");
        chkPendentes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkPendentesActionPerformed(evt);
            }
        });
        pnChckBoxes.add(chkPendentes);

        chkAguardando.setFont(new java.awt.Font("Tahoma", 1, 14));
        chkAguardando.setForeground(new java.awt.Color(112, 112, 112));
        chkAguardando.setText("Aguardando");
        chkAguardando.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkAguardandoActionPerformed(evt);
            }
        });
        pnChckBoxes.add(chkAguardando);

        chkConsultaLote.setFont(new java.awt.Font("Tahoma", 1, 14));
        chkConsultaLote.setForeground(new java.awt.Color(112, 112, 112));
        chkConsultaLote.setText("Consulta em Lote");
        chkConsultaLote.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkConsultaLoteActionPerformed(evt);
            }
        });
        pnChckBoxes.add(chkConsultaLote);

        chkEnvioLote.setFont(new java.awt.Font("Tahoma", 1, 14));
        chkEnvioLote.setForeground(new java.awt.Color(112, 112, 112));
        chkEnvioLote.setText("Emissão em Lote");
        chkEnvioLote.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkEnvioLoteActionPerformed(evt);
            }
        });
        pnChckBoxes.add(chkEnvioLote);

        getContentPane().add(pnChckBoxes);
        pnChckBoxes.setBounds(0, 70, 1283, 30);

        pnAcoes.setBackground(new java.awt.Color(255, 255, 255));
        pnAcoes.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        btnDetalhes.setBackground(Global.cor1);
        btnDetalhes.setFont(new java.awt.Font("Tahoma", 1, 14));
        btnDetalhes.setForeground(new java.awt.Color(255, 255, 255));
        btnDetalhes.setText("Visualizar (F4)");
        btnDetalhes.setPreferredSize(new java.awt.Dimension(170, 50));
        btnDetalhes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDetalhesActionPerformed(evt);
            }
        });
        pnAcoes.add(btnDetalhes);

        btnContinuar.setBackground(Global.cor1);
        btnContinuar.setFont(new java.awt.Font("Tahoma", 1, 14));
        btnContinuar.setForeground(new java.awt.Color(255, 255, 255));
        btnContinuar.setText("Carregar (F5)");
        btnContinuar.setPreferredSize(new java.awt.Dimension(170, 50));
        btnContinuar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnContinuarActionPerformed(evt);
            }
        });
        pnAcoes.add(btnContinuar);

        btnCancelar.setBackground(Global.cor1);
        btnCancelar.setFont(new java.awt.Font("Tahoma", 1, 14));
        btnCancelar.setForeground(new java.awt.Color(255, 255, 255));
        btnCancelar.setText("Cancelar (F6)");
        btnCancelar.setPreferredSize(new java.awt.Dimension(170, 50));
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });
        pnAcoes.add(btnCancelar);

        btnStatusNFCe.setBackground(Global.cor1);
        btnStatusNFCe.setFont(new java.awt.Font("Tahoma", 1, 14));
        btnStatusNFCe.setForeground(new java.awt.Color(255, 255, 255));
        btnStatusNFCe.setText("Status NFC-e (F7)");
        btnStatusNFCe.setPreferredSize(new java.awt.Dimension(170, 50));
        btnStatusNFCe.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStatusNFCeActionPerformed(evt);
            }
        });
        pnAcoes.add(btnStatusNFCe);

        btnEnviarNFCe.setBackground(Global.cor1);
        btnEnviarNFCe.setArrowColor(new java.awt.Color(254, 254, 254));
        btnEnviarNFCe.setDisabledArrowColor(new java.awt.Color(204, 204, 204));
        btnEnviarNFCe.setFont(new java.awt.Font("Tahoma", 1, 14));
        btnEnviarNFCe.setForeground(new java.awt.Color(255, 255, 255));
        btnEnviarNFCe.setPopupMenu(pmEnviarDocumento);
        btnEnviarNFCe.setText("Enviar NFC-e (F8)");
        btnEnviarNFCe.setMargin(new java.awt.Insets(2, 0, 2, 0));
        btnEnviarNFCe.setMaximumSize(new java.awt.Dimension(205, 50));
        btnEnviarNFCe.setMinimumSize(new java.awt.Dimension(205, 50));
        btnEnviarNFCe.setPreferredSize(new java.awt.Dimension(205, 50));
        btnEnviarNFCe.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnEnviarNFCeActionPerformed(evt);
            }
        });
        // A click on the main part of the split button starts enviarNFCe. The NF-e option lives in
        // the pmEnviarDocumento popup attached above.
        btnEnviarNFCe.addSplitButtonActionListener(new SplitButtonActionListener() {
            public void buttonClicked(ActionEvent e) {
                enviarNFCe();
            }

            public void splitButtonClicked(ActionEvent e) {
            }
        });
        pnAcoes.add(btnEnviarNFCe);

        btnImprimir.setArrowColor(Global.cor1);
        btnImprimir.setDisabledArrowColor(new java.awt.Color(204, 204, 204));
        btnImprimir.setFont(new java.awt.Font("Tahoma", 1, 14));
        btnImprimir.setForeground(Global.cor1);
        btnImprimir.setMaximumSize(new java.awt.Dimension(170, 50));
        btnImprimir.setMinimumSize(new java.awt.Dimension(170, 50));
        btnImprimir.setPopupMenu(jPopupMenu1);
        btnImprimir.setPreferredSize(new java.awt.Dimension(170, 50));
        btnImprimir.setSplitWidth(30);
        btnImprimir.setText("Imprimir (F9)");
        btnImprimir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnImprimirActionPerformed(evt);
            }
        });
        btnImprimir.addSplitButtonActionListener(new SplitButtonActionListener() {
            public void buttonClicked(ActionEvent e) {
                // "Imprime" quando o botão principal é clicado,
                // usando o tamanho definido nas opções do sistema.
                imprimir(Global.tamanhoImpressao);
            }

            public void splitButtonClicked(ActionEvent e) {
                System.out.println("Split Part licked");
            }
        });
        pnAcoes.add(btnImprimir);

        btnEmail.setBackground(Global.corButton1);
        btnEmail.setFont(new java.awt.Font("Tahoma", 1, 14));
        btnEmail.setForeground(new java.awt.Color(255, 255, 255));
        btnEmail.setText("Email (F10)");
        btnEmail.setPreferredSize(new java.awt.Dimension(170, 50));
        btnEmail.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnEmailActionPerformed(evt);
            }
        });
        pnAcoes.add(btnEmail);

        btnSair.setFont(new java.awt.Font("Tahoma", 1, 14));
        btnSair.setText("Sair (ESC)");
        btnSair.setPreferredSize(new java.awt.Dimension(170, 50));
        btnSair.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSairActionPerformed(evt);
            }
        });
        pnAcoes.add(btnSair);

        getContentPane().add(pnAcoes);
        pnAcoes.setBounds(0, 560, 1283, 60);

        // The three radios share one group, so exactly one is selected. pesquisarVendas maps them
        // to the cancelled-filter codes 0, 1 and 2.
        btgCancelado.add(rbSomenteCancelados);
        rbSomenteCancelados.setFont(new java.awt.Font("Tahoma", 1, 12));
        rbSomenteCancelados.setForeground(new java.awt.Color(112, 112, 112));
        rbSomenteCancelados.setLabel("<html>Somente<br>cancelados</html>");
        rbSomenteCancelados.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbSomenteCanceladosActionPerformed(evt);
            }
        });
        getContentPane().add(rbSomenteCancelados);
        rbSomenteCancelados.setBounds(894, 30, 95, 40);

        btgCancelado.add(rbListarCancelados);
        rbListarCancelados.setFont(new java.awt.Font("Tahoma", 1, 12));
        rbListarCancelados.setForeground(new java.awt.Color(112, 112, 112));
        rbListarCancelados.setLabel("<html>Listar<br>cancelados</html>");
        rbListarCancelados.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbListarCanceladosActionPerformed(evt);
            }
        });
        getContentPane().add(rbListarCancelados);
        rbListarCancelados.setBounds(804, 30, 90, 40);

        btgCancelado.add(rbNaoExibirCancelados);
        rbNaoExibirCancelados.setFont(new java.awt.Font("Tahoma", 1, 12));
        rbNaoExibirCancelados.setForeground(new java.awt.Color(112, 112, 112));
        // The default is to hide cancelled sales. ajustaTela selects this again on every open for
        // the non-contingency presets.
        rbNaoExibirCancelados.setSelected(true);
        rbNaoExibirCancelados.setLabel("<html>Não listar<br>cancelados</html>");
        rbNaoExibirCancelados.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbNaoExibirCanceladosActionPerformed(evt);
            }
        });
        getContentPane().add(rbNaoExibirCancelados);
        rbNaoExibirCancelados.setBounds(704, 30, 100, 40);

        btnSelecaoColunas.setFont(new java.awt.Font("Tahoma", 1, 12));
        btnSelecaoColunas.setIcon(IconFontSwing.buildIcon(FontAwesome.COLUMNS, 24f, new Color(112, 112, 112)));
        btnSelecaoColunas.setToolTipText("Selecionar colunas");
        btnSelecaoColunas.setBorder(null);
        btnSelecaoColunas.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSelecaoColunasActionPerformed(evt);
            }
        });
        getContentPane().add(btnSelecaoColunas);
        // Placeholder bounds. ajustaTela moves the button to 60 pixels from the right edge once
        // the dialog width is known.
        btnSelecaoColunas.setBounds(1060, 20, 10, 30);

        pack();
    }// </editor-fold>

    private void txtPesquisarActionPerformed(ActionEvent evt) {
        pesquisarVendas(txtPesquisar.getText());
    }

    /**
     * Every click, press, release and exit on the grid re-runs validarRow, so the visible buttons
     * always match the row under selection.
     */
    private void dgPesquisaVendaMouseClicked(MouseEvent evt) {
        validarRow();
    }

    /**
     * The date fields search on Enter only. Editing a date without pressing Enter leaves the grid
     * unchanged until another filter fires.
     */
    private void txtDataInicialActionPerformed(ActionEvent evt) {
        try {
            pesquisarVendas(txtPesquisar.getText());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void txtDataFinalActionPerformed(ActionEvent evt) {
        try {
            pesquisarVendas(txtPesquisar.getText());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The grid usually has focus after a search, because pesquisarVendas requests it. Its key
     * presses therefore also carry the function-key shortcuts.
     */
    private void dgPesquisaVendaKeyPressed(KeyEvent evt) {
        validarRow();
        teclasAtalho(evt);
    }

    private void dgPesquisaVendaKeyTyped(KeyEvent evt) {
        validarRow();
    }

    private void dgPesquisaVendaKeyReleased(KeyEvent evt) {
        validarRow();
    }

    private void btnSairActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void btnEnviarNFCeActionPerformed(ActionEvent evt) {
    }

    private void btnCancelarActionPerformed(ActionEvent evt) {
        cancelaVenda();
    }

    private void btnContinuarActionPerformed(ActionEvent evt) {
        continuarVenda();
    }

    private void txtPesquisarKeyPressed(KeyEvent evt) {
        teclasAtalho(evt);
    }

    private void formKeyPressed(KeyEvent evt) {
        teclasAtalho(evt);
    }

    private void dgPesquisaVendaMousePressed(MouseEvent evt) {
        validarRow();
    }

    private void dgPesquisaVendaMouseReleased(MouseEvent evt) {
        validarRow();
    }

    private void dgPesquisaVendaMouseExited(MouseEvent evt) {
        validarRow();
    }

    private void chkTransmitidosActionPerformed(ActionEvent evt) {
        pesquisarVendas(txtPesquisar.getText());
    }

    private void chkAguardandoActionPerformed(ActionEvent evt) {
        pesquisarVendas(txtPesquisar.getText());
    }

    private void chkFinalizadosActionPerformed(ActionEvent evt) {
        pesquisarVendas(txtPesquisar.getText());
    }

    /**
     * pesquisaContingencia must run before the search, because it clears the Aguardando,
     * Finalizados and Transmitidos boxes that pesquisarVendas passes to the DAO.
     */
    private void chkContingenciaActionPerformed(ActionEvent evt) {
        pesquisaContingencia(chkContingencia.isSelected());
        pesquisarVendas(txtPesquisar.getText());
    }

    private void rbNaoExibirCanceladosActionPerformed(ActionEvent evt) {
        pesquisarVendas(txtPesquisar.getText());
    }

    private void rbListarCanceladosActionPerformed(ActionEvent evt) {
        pesquisarVendas(txtPesquisar.getText());
    }

    private void rbSomenteCanceladosActionPerformed(ActionEvent evt) {
        pesquisarVendas(txtPesquisar.getText());
    }

    private void btnDetalhesActionPerformed(ActionEvent evt) {
        detalhesVenda();
    }

    private void btnEmailActionPerformed(ActionEvent evt) {
        enviarEmail();
    }

    private void chkPendentesActionPerformed(ActionEvent evt) {
        // The pending/error filter reuses the contingency toggle. Checking it hides and clears the
        // three other status boxes, and unchecking shows them again without restoring their
        // previous state.
        pesquisaContingencia(chkPendentes.isSelected());
        pesquisarVendas(txtPesquisar.getText());
    }

    /**
     * Trata as teclas de atalho da tela (esc, espaço e F4 a F10)
     *
     * @param evt
     */
    private void teclasAtalho(KeyEvent evt) {
        // Function keys mirror the buttons and are guarded by the button's visibility, so a key
        // never triggers an action that validarRow has hidden. Most of them are also blocked in
        // emission batch mode.
        switch (evt.getKeyCode()) {
            case KeyEvent.VK_ESCAPE:
                dispose();
                break;
            // In a batch mode, space toggles the selected row's batch flag after the eligibility
            // check. The table is then repainted so the checkbox column shows the change.
            case KeyEvent.VK_SPACE:
                verificaPermissaoChkBox();
                dtm.fireTableDataChanged();
                break;
            case KeyEvent.VK_F4:
                if (btnDetalhes.isVisible() && !chkEnvioLote.isSelected()) {
                    detalhesVenda();
                }
                break;
            case KeyEvent.VK_F5:
                if (btnContinuar.isVisible() && !chkEnvioLote.isSelected()) {
                    continuarVenda();
                }
                break;
            case KeyEvent.VK_F6:
                if (btnCancelar.isVisible() && !chkEnvioLote.isSelected()) {
                    cancelaVenda();
                }
                break;
            case KeyEvent.VK_F7:
                // This key is guarded by visibility only. validarRow hides the button in emission
                // batch mode, and in query batch mode F7 runs the batch status query.
                if (btnStatusNFCe.isVisible()) {
                    statusNFCe();
                }
                break;
            case KeyEvent.VK_F8:
                if (btnEnviarNFCe.isVisible() && !chkEnvioLote.isSelected()) {
                    enviarNFCe();
                }
                break;
            case KeyEvent.VK_F9:
                if (btnImprimir.isVisible() && !chkEnvioLote.isSelected()) {
                    // Ctrl+F9 forces A4 printing, matching the popup item. A plain F9 uses the
                    // size configured in Global.tamanhoImpressao.
                    if (evt.isControlDown()) {
                        imprimir(TamanhoImpressao.IMP_A4);
                    } else {
                        imprimir(Global.tamanhoImpressao);
                    }
                }
                break;
            case KeyEvent.VK_F10:
                if (btnEmail.isVisible() && !chkEnvioLote.isSelected()) {
                    enviarEmail();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Verifica a opção escolhida e envia a respectiva NFC-e.
     */
    private void enviarNFCe() {
        // Outside emission batch mode, a selected row is sent on its own. In batch mode, every row
        // whose selecionado flag is set is collected, whatever row is highlighted.
        if (dgPesquisaVenda.getSelectedRow() >= 0 && !chkEnvioLote.isSelected()) {
            // A sale flagged as NF-e always gets the warning first. It continues only when
            // deveEmitirNFe also holds: with emissaoNfePdv 0 the method stops here, and with
            // emissaoNfePdv 1 it goes on to NF-e transmission below.
            if (dtm.getVenda(dgPesquisaVenda.getSelectedRow()).getIsNfe() == 1) {
                JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Essa venda foi transmitida como NFe.\n Continue qualquer operação pelo sistema de gestão.", "Atenção", JOptionPane.WARNING_MESSAGE);
                if (!deveEmitirNFe(dtm.getVenda(dgPesquisaVenda.getSelectedRow()))) {
                    return;
                }
            }
            isEnvioLote = false;
            Venda vendaSelec = dtm.getVenda(dgPesquisaVenda.getSelectedRow());
            if (deveEmitirNFe(vendaSelec)) {
                enviarNFeVenda(vendaSelec);
                return;
            }
            // A sale emitted in contingency first has its contingency document sent. The method
            // then falls through to the normal NFC-e path for the same sale.
            if (vendaSelec.getVendaNFCe().getIsContingencia() == 1) {
                // NFC-e emitida em contingência
                NFCeContingenciaEnviar.enviar(vendaSelec.getVendaUnicoId());
            }
            enviarNFCeVenda(vendaSelec);
        } else if (chkEnvioLote.isSelected() && dtm.getLinhas().size() > 0) {
            isEnvioLote = true;
            List<Venda> selecionadas = new ArrayList<>();
            for (Venda tmpVenda : dtm.getLinhas()) {
                if (tmpVenda.isSelecionado()) {
                    selecionadas.add(tmpVenda);
                }
            }
            if (selecionadas.isEmpty()) {
                JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Não há vendas selecionadas para transmissão", "Atenção", JOptionPane.WARNING_MESSAGE);
            } else {
                enviarNFCeLote(selecionadas);
            }
        }
    }

    /**
     * Indica se a venda deve ser emitida como NF-e.
     */
    private boolean deveEmitirNFe(Venda venda) {
        // True only when NF-e emission is enabled in the PDV (a positive emissaoNfePdv) and the
        // sale itself is flagged as NF-e. A null sale gives false.
        return Global.emissaoNfePdv > 0 && venda != null && venda.getIsNfe() == 1;
    }

    /**
     * Ajusta a seta de envio conforme haja ou não opção de emissão de NF-e.
     */
    private void ajustaSetaEnvioDocumento() {
        // A split width and arrow size of 1 leave the NF-e popup arrow practically invisible. 30
        // and 8 expose it, and that happens only when the PDV may emit NF-e and no batch is
        // active.
        boolean temNFe = Global.emissaoNfePdv > 0 && !chkEnvioLote.isSelected();
        btnEnviarNFCe.setSplitWidth(temNFe ? 30 : 1);
        btnEnviarNFCe.setArrowSize(temNFe ? 8 : 1);
    }

    /**
     * The popup item sends the selected sale as NF-e directly, without checking its NF-e flag.
     * enviarNFeVenda still requires a client on the sale.
     */
    private void btnEmitirNFeActionPerformed(ActionEvent evt) {
        if (dgPesquisaVenda.getSelectedRow() < 0) {
            return;
        }
        isEnvioLote = false;
        enviarNFeVenda(dtm.getVenda(dgPesquisaVenda.getSelectedRow()));
    }

    /**
     * Transmite a NF-e correspondente à venda selecionada.
     */
    private void enviarNFeVenda(Venda venda) {
        // NF-e transmission needs a registered client on the sale. Without one, the user is told
        // and nothing is sent.
        if (!venda.temClienteSelecionado()) {
            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "A NF-e só pode ser emitida com um cliente cadastrado na venda.\nAdicione o cliente à venda e emita a NF-e novamente.", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // NFeEnviar runs off the event thread in doInBackground. done() runs back on the event
        // thread, closes the loading dialog, refreshes the grid and then inspects the result.
        SwingWorker<RetornoDFe, Void> sw = new SwingWorker<RetornoDFe, Void>() {
            @Override
            protected RetornoDFe doInBackground() {
                return NFeEnviar.enviar(venda.getVendaUnicoId());
            }

            @Override
            protected void done() {
                popCarregando.dispose();
                pesquisarVendas(txtPesquisar.getText());
                try {
                    RetornoDFe retd = get();
                    if (retd == null) {
                        return;
                    }
                    // Return code "100" is the success branch and offers to print. Choosing option
                    // index 1 ("Imprimir") reprints the NF-e. Any other code shows the SEFAZ
                    // message as a warning, and a null result only refreshes.
                    if ("100".equals(retd.getCodRetorno())) {
                        Object[] opcoes = {"Ok", "Imprimir"};
                        int f = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(), retd.getRetorno(), "",
                                JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, opcoes, opcoes[0]);
                        if (f == 1) {
                            NFeImprimir.reimprimir(retd.getVendaNFCe(), venda);
                        }
                    } else {
                        JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), retd.getRetorno(), "Atenção", JOptionPane.WARNING_MESSAGE);
                    }
                } catch (Exception ex) {
                    VeloLog.logErro("Erro ao tratar o retorno da NF-e", ex);
                }
            }
        };
        // The worker must start before the modal loader is shown. setVisible(true) on a modal
        // dialog blocks this method until done() disposes it, so starting the worker afterwards
        // would never run it.
        sw.execute();
        popCarregando = new PopCarregando(PrincipalView.getPrincipal(), true);
        popCarregando.setVisible(true);
    }

    /**
     * Transmite ao SEFAZ um lote de vendas (NFC-e, SAT/MFe ou NF-e, conforme a
     * emissão de cada uma) e apresenta o resultado — quais autorizaram e quais
     * rejeitaram, com o motivo.
     */
    private void enviarNFCeLote(List<Venda> selecionadas) {
        // Filled on the worker thread and read in done(), which Swing calls only after
        // doInBackground has returned.
        List<PopResultadoLote.ResultadoVendaLote> resultados = new ArrayList<>();
        SwingWorker<Void, Void> sw = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() {
                for (Venda tmpVenda : selecionadas) {
                    boolean sucesso = false;
                    String mensagem;
                    try {
                        // Each selected sale adds exactly one result. The NF-e path and the
                        // NF-e-flag rejection add theirs and continue. Every other outcome,
                        // including an exception, reaches the single add at the end of the loop.
                        boolean comoNFe = deveEmitirNFe(tmpVenda);
                        if (comoNFe) {
                            RetornoDFe retNfe = NFeEnviar.enviar(tmpVenda.getVendaUnicoId());
                            // NF-e success is return code "100". A null return is recorded as a
                            // failure with the message "Sem retorno da SEFAZ".
                            sucesso = retNfe != null && "100".equals(retNfe.getCodRetorno());
                            resultados.add(new PopResultadoLote.ResultadoVendaLote(tmpVenda.getVendaId(),
                                    tmpVenda.getVendaUnicoId(), sucesso,
                                    retNfe == null ? "Sem retorno da SEFAZ" : retNfe.getRetorno(), true));
                            continue;
                        }
                        if (tmpVenda.getIsNfe() == 1) {
                            resultados.add(new PopResultadoLote.ResultadoVendaLote(tmpVenda.getVendaId(), tmpVenda.getVendaUnicoId(), false,
                                    "Essa venda foi transmitida como NFe. Continue qualquer operação pelo sistema de gestão."));
                            continue;
                        }
                        // A contingency sale has its contingency document sent first. It is then
                        // transmitted normally like any other sale in the loop.
                        if (tmpVenda.getVendaNFCe().getIsContingencia() == 1) {
                            NFCeContingenciaEnviar.enviar(tmpVenda.getVendaUnicoId());
                        }
                        atualizaCpfCnpjLote(tmpVenda);
                        RetornoDFe retd;
                        // Success codes differ by emitter: "6000" for SAT/MFe and "100" for NFC-e.
                        // A null return leaves sucesso false.
                        if (Global.isSat || Global.isMFe) {
                            retd = SATCFeEnviar.enviar(tmpVenda.getVendaUnicoId(), tmpVenda.getVendaNFCe().getIsContingencia() == 1, Global.isMFe);
                            sucesso = retd != null && "6000".equals(retd.getCodRetorno());
                        } else {
                            retd = NFCeEnviar.enviar(tmpVenda.getVendaUnicoId());
                            sucesso = retd != null && "100".equals(retd.getCodRetorno());
                        }
                        // The user-facing message is chosen from the return. Null gives a fixed
                        // no-response text, code "timeOut" gives a connection-failure text, and
                        // anything else shows the SEFAZ message itself.
                        if (retd == null) {
                            mensagem = "Sem retorno da SEFAZ";
                        } else if ("timeOut".equals(retd.getCodRetorno())) {
                            mensagem = "Falha na conexão com a SEFAZ (possível instabilidade no estado)";
                        } else {
                            mensagem = retd.getRetorno();
                        }
                    } catch (Exception ex) {
                        // An exception from one sale is logged and recorded with its message. The
                        // loop then carries on with the next sale, so one failure does not stop
                        // the batch.
                        VeloLog.logErro("Erro ao transmitir a venda " + tmpVenda.getVendaUnicoId() + " no lote", ex);
                        mensagem = "Erro na transmissão: " + ex.getMessage();
                    }
                    resultados.add(new PopResultadoLote.ResultadoVendaLote(tmpVenda.getVendaId(),
                            tmpVenda.getVendaUnicoId(), sucesso, mensagem));
                }
                return null;
            }

            @Override
            protected void done() {
                popCarregando.dispose();
                // The grid is refreshed before the results dialog opens, so the statuses behind
                // the dialog already reflect the batch.
                pesquisarVendas(txtPesquisar.getText());
                new PopResultadoLote(PrincipalView.getPrincipal(), resultados).setVisible(true);
            }
        };
        sw.execute();
        popCarregando = new PopCarregando(PrincipalView.getPrincipal(), true);
        popCarregando.setVisible(true);
    }

    /**
     * Copies the client's CPF/CNPJ onto the stored sale before transmission. A value of 11 or 14
     * characters, the lengths of a CPF and a CNPJ, raises Global.inserirCFPCliente. Failures are
     * only logged, so the batch still transmits the sale.
     */
    private void atualizaCpfCnpjLote(Venda tmpVenda) {
        try {
            VendaDAO.atualizaVendaCpfCnpj(tmpVenda, tmpVenda.getCliente().getCpfCnpj());
            String cpfCnpj = tmpVenda.getCliente().getCpfCnpj();
            if (cpfCnpj != null && !cpfCnpj.equals("") && (cpfCnpj.length() == 11 || cpfCnpj.length() == 14)) {
                Global.inserirCFPCliente = true;
            }
        } catch (Exception ex) {
            VeloLog.logErro("Não foi possível atualizar o CPF/CNPJ da venda " + tmpVenda.getVendaUnicoId() + " no lote", ex);
        }
    }

    private void enviarNFCeVenda(Venda tmpVenda) {
        // A CPF/CNPJ is mandatory only when a threshold is configured, the sale total is strictly
        // above it, and the client has none. With a threshold of 200, a 250 sale without CPF gives
        // true, while a 150 sale or a 250 sale with CPF gives false.
        boolean obrigatorioCpf = Global.valorExigeCliente.compareTo(BigDecimal.ZERO) == 1
                && tmpVenda.getValorTotalVenda().compareTo(Global.valorExigeCliente) == 1
                && tmpVenda.getCliente().getCpfCnpj().equalsIgnoreCase("");
        if (!isEnvioLote) {
            // In single mode the user is asked for a document whenever the client has none, and
            // the prompt is made mandatory when obrigatorioCpf holds. The value returned replaces
            // the client's CPF/CNPJ before it is written to the sale.
            if (obrigatorioCpf || tmpVenda.getCliente().getCpfCnpj().equalsIgnoreCase("")) {
                tmpVenda.getCliente().setCpfCnpj(PrincipalController.abreTelaInserirCPF(PrincipalView.getPrincipal(), tmpVenda.getCliente(), obrigatorioCpf));
                try {
                    VendaDAO.atualizaVendaCpfCnpj(tmpVenda, tmpVenda.getCliente().getCpfCnpj());
                    if (tmpVenda.getCliente().getCpfCnpj() != null && !tmpVenda.getCliente().getCpfCnpj().equals("") && (tmpVenda.getCliente().getCpfCnpj().length() == 11 || tmpVenda.getCliente().getCpfCnpj().length() == 14)) {
                        Global.inserirCFPCliente = true;
                    }
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Não foi possível adicionar o cliente a venda", "Atenção", JOptionPane.WARNING_MESSAGE);
                }
            } else {
                try {
                    VendaDAO.atualizaVendaCpfCnpj(tmpVenda, tmpVenda.getCliente().getCpfCnpj());
                    if (tmpVenda.getCliente().getCpfCnpj() != null && !tmpVenda.getCliente().getCpfCnpj().equals("") && (tmpVenda.getCliente().getCpfCnpj().length() == 11 || tmpVenda.getCliente().getCpfCnpj().length() == 14)) {
                        Global.inserirCFPCliente = true;
                    }
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Não foi possível adicionar o cliente a venda", "Atenção", JOptionPane.WARNING_MESSAGE);
                }
            }
        } else {
            // In batch mode the user is never prompted. The current CPF/CNPJ, possibly empty, is
            // only persisted.
            try {
                VendaDAO.atualizaVendaCpfCnpj(tmpVenda, tmpVenda.getCliente().getCpfCnpj());
                if (tmpVenda.getCliente().getCpfCnpj() != null && !tmpVenda.getCliente().getCpfCnpj().equals("") && (tmpVenda.getCliente().getCpfCnpj().length() == 11 || tmpVenda.getCliente().getCpfCnpj().length() == 14)) {
                    Global.inserirCFPCliente = true;
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Não foi possível adicionar o cliente a venda", "Atenção", JOptionPane.WARNING_MESSAGE);
            }
        }

        // NFC-e is transmitted in a worker behind the loading dialog. SAT/MFe is handled
        // synchronously in the else branch.
        if (!Global.isSat && !Global.isMFe) {
            try {
                SwingWorker sw1 = new SwingWorker() {
                    @Override
                    protected String doInBackground() throws Exception {
                        RetornoDFe retd = NFCeEnviar.enviar(tmpVenda.getVendaUnicoId());
                        // Code "timeOut" gets a connection message, and any other non-"100" code
                        // shows the SEFAZ text as an error. A "100" return offers reprinting,
                        // where option index 1 is "Imprimir".
                        if (retd != null && retd.getCodRetorno().equals("timeOut")) {
                            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Falha na conexão com a SEFAZ :(\nPossível instabilidade na SEFAZ do estado.", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                        } else if (retd != null && !retd.getCodRetorno().equals("100")) {
                            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), retd.getRetorno(), "Atenção", JOptionPane.ERROR_MESSAGE);
                        } else if (retd != null) {
                            Object[] options = {"Ok", "Imprimir"};
                            int f = JOptionPane.showOptionDialog(null, retd.getRetorno(), "",
                                    JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
                                    null, options, options[0]);
                            if (f == 1) {
                                NFCeImprimir.reimprimir(retd.getVendaNFCe());
                            }
                        }
                        return "";
                    }

                    @Override
                    protected void process(List list) {
                    }

                    @Override
                    protected void done() {
                        // The grid is refreshed and the loader closed after the background send
                        // finishes, whatever the outcome.
                        pesquisarVendas(txtPesquisar.getText());
                        popCarregando.dispose();
                    }
                };
                sw1.execute();
                popCarregando = new PopCarregando(PrincipalView.getPrincipal(), true);
                popCarregando.setVisible(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // The SAT/MFe send runs on the calling thread and uses the sale at the selected grid
            // row. Code "6000" counts as success; anything else is shown as an error before the
            // refresh.
            RetornoDFe retd = SATCFeEnviar.enviar(dtm.getVenda(dgPesquisaVenda.getSelectedRow()).getVendaUnicoId(), tmpVenda.getVendaNFCe().getIsContingencia() == 1, Global.isMFe);
            if (!retd.getCodRetorno().equals("6000")) {
                JOptionPane.showMessageDialog(this, retd.getRetorno(), "Atenção", JOptionPane.ERROR_MESSAGE);
            }
            pesquisarVendas(txtPesquisar.getText());
        }
    }

    /**
     * Carrega a venda selecionada na Tela de Vendas
     */
    private void continuarVenda() {
        // Only a sale that is not finalized can be reloaded. Finalized sales, or no selection,
        // leave the dialog open and change nothing.
        if (dgPesquisaVenda.getSelectedRow() >= 0 && !dtm.getVenda(dgPesquisaVenda.getSelectedRow()).isFinalizado()) {
            // Replaces Global.venda with a fresh copy from the database. If the sale has a client,
            // that client is reloaded and its points and cashback are checked.
            Global.venda = VendaDAO.getByVendaId(dtm.getVenda(dgPesquisaVenda.getSelectedRow()).getVendaUnicoId());
            if (Global.venda.temClienteSelecionado()) {
                Global.venda.setCliente(PessoaDAO.pesquisaClienteById(Global.venda.getCliente().getPessoaId()));
                PessoaService.verificaPontosClienteSelecionado(Global.venda.getCliente());
                PessoaService.verificaCashBackClienteSelecionado(Global.venda.getCliente());
            }
            // The order of steps matters here. The coupon is marked open and the items are loaded
            // before the seller is read from the last item, and that happens only when that item
            // has a seller id above 0.
            Global.cupomAberto = true;
            Global.venda.setItens(VendaProdutoDAO.getVendaProdutoByVendaId(Global.venda.getVendaUnicoId()));
            if (Global.venda.getItens() != null && !Global.venda.getItens().isEmpty() && Global.venda.getItens().get(Global.venda.getItens().size() - 1).getElevaUsuarioVendedorId() > 0) {
                Global.venda.setVendedor(new Pessoa(Global.venda.getItens().get(Global.venda.getItens().size() - 1).getElevaUsuarioVendedorId(), Global.venda.getItens().get(Global.venda.getItens().size() - 1).getVendedor()));
            }
            // Any item whose original price type is 5 sets the discount flag in Global, so the
            // sale screen knows that discount was already applied.
            for (int i = 0; i < Global.venda.getItens().size(); i++) {
                if (Global.venda.getItens().get(i).getIsTipoPrecoOriginal() == 5) {
                    Global.isDescontoScanntechAplicado = true;
                }
            }
            // Closing the dialog hands control back to the caller, which continues with the sale
            // now held in Global.venda.
            dispose();
        }
    }

    /**
     * Mostra o espelho do cupom da venda
     */
    private void detalhesVenda() {
        if (dgPesquisaVenda.getSelectedRow() >= 0) {
            // The details dialog is modal, so the grid refresh below runs only after the user
            // closes it.
            DetalhesVenda detalhes = new DetalhesVenda(this, true);
            detalhes.abreDetalhamento(dtm.getVenda(dgPesquisaVenda.getSelectedRow()), false);
            detalhes.setVisible(true);
            pesquisarVendas(txtPesquisar.getText());
        }
    }

    /**
     * Envia a NF-e/NFC-e da venda selecionada por e-mail.
     *
     */
    private void enviarEmail() {
        if (dgPesquisaVenda.getSelectedRow() < 0) {
            return;
        }
        Venda venda = dtm.getVenda(dgPesquisaVenda.getSelectedRow());
        String vendaUnicoId = venda.getVendaUnicoId();
        int pessoaId = venda.getCliente().getPessoaId();
        // Situation 2 sends the stored NFC-e and situation 3 the stored NF-e, each addressed
        // through the sale's client id. Any other situation only shows the warning.
        if (venda.getIsSituacao() == 2) {
            Email.enviarEmailNFCe(vendaUnicoId, pessoaId, VendaNFCeDAO.carregarNFCe(vendaUnicoId));
        } else if (venda.getIsSituacao() == 3) {
            Email.enviarEmailNFe(vendaUnicoId, pessoaId, VendaNFeDAO.carregarNFe(vendaUnicoId));
        } else {
            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(),
                    "Esta venda não tem documento fiscal autorizado para enviar por e-mail.",
                    "Atenção", JOptionPane.WARNING_MESSAGE);
        }
    }

    private void btnStatusNFCeActionPerformed(ActionEvent evt) {
        statusNFCe();
    }

    private void btnImprimirA4ActionPerformed(ActionEvent evt) {
        imprimir(TamanhoImpressao.IMP_A4);
    }

    private void btnSelecaoColunasActionPerformed(ActionEvent evt) {
        SelecaoColunas selecaoColunas = new SelecaoColunas(this, colunas);
        selecaoColunas.setVisible(true);
        // An empty colunasConf leaves VELO.INI unchanged. configuraColunas runs either way and
        // applies whatever visibility colunas now holds.
        if (!selecaoColunas.colunasConf.equalsIgnoreCase("")) {
            ini.setString("PESQUISA_VENDA", "COLUNAS", selecaoColunas.colunasConf);
        }
        configuraColunas();
    }

    private void btnImprimirActionPerformed(ActionEvent evt) {
    }

    /**
     * The handler does not check whether the box was turned on or off. It forces Finalizados on
     * and Transmitidos off, clears the query-batch and pending boxes, and updates columns and
     * buttons before searching.
     */
    private void chkEnvioLoteActionPerformed(ActionEvent evt) {
        // Envio em lote: lista vendas finalizadas e não transmitidas
        chkFinalizados.setSelected(true);
        chkTransmitidos.setSelected(false);
        configuraColunas();
        validarRow();
        chkConsultaLote.setSelected(false);
        chkPendentes.setSelected(false);
        pesquisarVendas(txtPesquisar.getText());
    }

    /**
     * Query batch forces Pendentes and Transmitidos on and clears the emission batch box.
     * configuraColunas then shows the checkbox column and validarRow switches F7 to the batch
     * query.
     */
    private void chkConsultaLoteActionPerformed(ActionEvent evt) {
        // Consulta em lote: lista vendas transmitidas e pendentes
        chkPendentes.setSelected(true);
        chkTransmitidos.setSelected(true);
        configuraColunas();
        validarRow();
        chkEnvioLote.setSelected(false);
        pesquisarVendas(txtPesquisar.getText());
    }

    private void toggleSelecionarTodosActionPerformed(ActionEvent evt) {
        // Select-all marks only eligible rows. In emission batch these are finalized sales whose
        // code is not 100, 150 or 135. In query batch they are situation-2 sales with a code other
        // than those three. Turning the toggle off clears the flag on every row.
        if (toggleSelecionarTodos.isSelected()) {
            if (chkEnvioLote.isSelected()) {
                for (Venda v : dtm.linhas) {
                    if (v.getCodStatus() != 100 && v.getCodStatus() != 150 && v.getCodStatus() != 135 && v.isFinalizado()) {
                        v.setSelecionado(true);
                    }
                }
            }
            if (chkConsultaLote.isSelected()) {
                for (Venda v : dtm.linhas) {
                    if (v.getCodStatus() != 100 && v.getCodStatus() != 150 && v.getCodStatus() != 135 && v.getIsSituacao() == 2) {
                        v.setSelecionado(true);
                    }
                }
            }
        } else {
            for (Venda v : dtm.linhas) {
                v.setSelecionado(false);
            }
        }
        dtm.fireTableDataChanged();
    }

    private void statusNFCe() {
        // Query batch: each selected situation-2 sale is reloaded with its NFC-e, and contingency
        // ones are skipped without being counted. For example, three selected rows with two of
        // situation 2, one of them in contingency, give numVendasLote 1 and
        // numVendasNaoFinalizadas 1.
        if (chkConsultaLote.isSelected()) {
            isEnvioLote = true;
            int numVendasLote = 0;
            int numVendasNaoFinalizadas = 0;
            for (Venda tmpVendaLote : dtm.getLinhas()) {
                if (tmpVendaLote.isSelecionado()) {
                    if (tmpVendaLote.getIsSituacao() == 2) {
                        Venda tmpVenda = VendaDAO.getByVendaId(tmpVendaLote.getVendaUnicoId());
                        tmpVenda.setVendaNFCe(VendaNFCeDAO.carregarNFCe(tmpVenda.getVendaUnicoId()));
                        if (tmpVenda.getVendaNFCe().getIsContingencia() == 1) {
                            // vendas em contingência não são consultadas no lote
                        } else {
                            statusNFCeVenda(tmpVenda);
                            numVendasLote++;
                        }
                    } else {
                        numVendasNaoFinalizadas++;
                    }
                }
            }
            // The summary is chosen by the count of sales actually queried. When that count is
            // zero, it also reports how many selected sales were not of situation 2.
            if (numVendasLote == 0) {
                JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Não há vendas selecionadas para serem consultas \n" + numVendasNaoFinalizadas + " vendas da seleção não foram transmitidas", "Atenção", JOptionPane.WARNING_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "As vendas selecionadas foram consultadas e tiveram seu status atualizado", "Atenção", JOptionPane.WARNING_MESSAGE);
            }
            pesquisarVendas(txtPesquisar.getText());
        } else {
            isEnvioLote = false;
            if (dgPesquisaVenda.getSelectedRow() < 0) {
                return;
            }
            // In single mode the sale is reloaded. The fiscal document goes into the same
            // vendaNFCe field either way: an NF-e for situation 3, otherwise an NFC-e.
            Venda tmpVenda = VendaDAO.getByVendaId(dtm.getVenda(dgPesquisaVenda.getSelectedRow()).getVendaUnicoId());
            if (dtm.getVenda(dgPesquisaVenda.getSelectedRow()).getIsSituacao() == 3) {
                tmpVenda.setVendaNFCe(VendaNFeDAO.carregarNFe(tmpVenda.getVendaUnicoId()));
            } else {
                tmpVenda.setVendaNFCe(VendaNFCeDAO.carregarNFCe(tmpVenda.getVendaUnicoId()));
            }
            // A contingency document has no SEFAZ status to query, so the user is warned and no
            // query runs.
            if (tmpVenda.getVendaNFCe().getIsContingencia() == 1) {
                JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Esta venda não tem status na SEFAZ pois foi transmitida em contingência. Emita o cupom válido primeiro.", "Atenção", JOptionPane.WARNING_MESSAGE);
            } else {
                statusNFCeVenda(tmpVenda);
            }
        }
    }

    private void statusNFCeVenda(Venda tmpVenda) {
        String situacao;
        // A non-blank access key is required for the query. Without one, single mode warns and
        // batch mode silently skips the sale.
        if (tmpVenda.getVendaNFCe() != null && tmpVenda.getVendaNFCe().getChNFce() != null
                && !tmpVenda.getVendaNFCe().getChNFce().trim().isEmpty()) {
            try {
                situacao = NFCeConsultaProtocolo.consultaProtocolo(tmpVenda);
                // Only single mode reports back. It shows the result, prints the stored XML and
                // refreshes. In batch mode the result is discarded here and statusNFCe refreshes
                // once at the end.
                if (!isEnvioLote) {
                    // A non-editable borderless text field shows the result instead of a plain
                    // message, so the user can select and copy the text.
                    JTextField label = new JTextField(situacao);
                    label.setEditable(false);
                    label.setBorder(null);
                    label.setFocusable(true);
                    label.setBackground(Color.WHITE);
                    JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), label, "", JOptionPane.INFORMATION_MESSAGE);
                    NFCeImprimir.imprimir(tmpVenda.getVendaNFCe().getXml(), false, false);
                    pesquisarVendas(txtPesquisar.getText());
                }
            } catch (VeloException ve) {
                // A VeloException from the query is shown in both modes, so a batch can raise one
                // dialog per failing sale.
                JOptionPane.showMessageDialog(this, ve.getMessage());
            }
        } else if (!isEnvioLote) {
            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Esta venda ainda não foi transmitida (sem chave de acesso), portanto não há status para consultar na SEFAZ.", "Atenção", JOptionPane.WARNING_MESSAGE);
        }
    }

    private void imprimir(TamanhoImpressao tamanhoImpressao) {
        if (dgPesquisaVenda.getSelectedRow() >= 0) {
            Venda venda = dtm.getVenda(dgPesquisaVenda.getSelectedRow());
            // Reprint depends on situation. Situation 3 reloads and reprints the NF-e. Situation 1
            // prints the order in the requested size, and only that branch uses tamanhoImpressao.
            if (venda.getIsSituacao() == 3) {
                venda.setVendaNFCe(VendaNFeDAO.carregarNFe(venda.getVendaUnicoId()));
                NFeImprimir.reimprimir(venda.getVendaNFCe(), venda);
            } else if (venda.getIsSituacao() == 2) {
                venda.setVendaNFCe(VendaNFCeDAO.carregarNFCe(venda.getVendaUnicoId()));
                // For situation 2, code 6000 reprints through the SAT printer and code 100 through
                // the NFC-e printer. Any other code prints nothing.
                if (venda.getCodStatus() == 6000) {
                    SATCFeImprimir.reimprimir(venda.getVendaNFCe());
                }
                if (venda.getCodStatus() == 100) {
                    NFCeImprimir.reimprimir(venda.getVendaNFCe());
                }
            } else if (venda.getIsSituacao() == 1) {
                ImprimirVenda.imprimir(venda.getVendaUnicoId(), tamanhoImpressao);
            }
        } else {
            JOptionPane.showMessageDialog(this, "Selecione uma venda para imprimir.");
        }
    }

    private void pesquisaContingencia(boolean isContingencia) {
        // Hides the Aguardando, Finalizados and Transmitidos filters and clears them, and hides
        // the status button. Turning the filter off shows the three boxes again but leaves them
        // unchecked.
        if (isContingencia) {
            chkAguardando.setVisible(false);
            chkFinalizados.setVisible(false);
            chkTransmitidos.setVisible(false);
            btnStatusNFCe.setVisible(false);
            chkAguardando.setSelected(false);
            chkFinalizados.setSelected(false);
            chkTransmitidos.setSelected(false);
        } else {
            chkAguardando.setVisible(true);
            chkFinalizados.setVisible(true);
            chkTransmitidos.setVisible(true);
        }
    }

    private void pesquisarVendas(String txtPesquisa) {
        Date tmpDataInicial = null;
        Date tmpDataFinal = null;
        String strDataInicial;
        try {
            // A date that does not parse is sent as an empty string. The DAO therefore receives ""
            // for that bound, for example when the mask is left blank.
            tmpDataInicial = formataData.parse(txtDataInicial.getText());
            strDataInicial = gravaData.format(tmpDataInicial);
        } catch (Exception ex) {
            strDataInicial = "";
        }
        String strDataFinal;
        try {
            tmpDataFinal = formataData.parse(txtDataFinal.getText());
            strDataFinal = gravaData.format(tmpDataFinal);
        } catch (Exception ex) {
            strDataFinal = "";
        }
        // Cancelled filter: 0 hides cancelled sales, 1 lists them with the rest, and 2 lists only
        // cancelled ones. The list returned by the DAO becomes the model's rows as is.
        dtm.setLinhas(VendaDAO.listar(txtPesquisa, strDataInicial, strDataFinal,
                rbNaoExibirCancelados.isSelected() ? 0 : (rbListarCancelados.isSelected() ? 1 : 2),
                Global.caixaAbertura.getCaixaAberturaUnicoId(), chkAguardando.isSelected(),
                chkFinalizados.isSelected(), chkTransmitidos.isSelected(), chkContingencia.isSelected(), chkPendentes.isSelected()));
        // With results, the first row is selected and validarRow updates the buttons. With no
        // results, the previous button visibility is left as it was.
        if (!dtm.getLinhas().isEmpty()) {
            dgPesquisaVenda.requestFocus();
            dgPesquisaVenda.setRowSelectionInterval(0, 0);
            validarRow();
        }
        tmpDataInicial = null;
        tmpDataFinal = null;
        strDataInicial = null;
        strDataFinal = null;
    }

    private void ajustaTela() {
        toggleSelecionarTodos.setVisible(false);
        chkAguardando.setVisible(Global.isHabAguardar);
        // The dialog takes 98% of the screen width and 94% of its height. On a 1920x1080 screen
        // that is 1881x1015, giving a grid of 1841x765 and an action panel at y = 885.
        setSize((int) (Global.SCREEN_SIZE.width * 0.98), (int) (Global.SCREEN_SIZE.height * 0.94));
        setLocationRelativeTo(this.getParent());
        btnSelecaoColunas.setBounds(this.getWidth() - 60, 30, 30, 30);
        pnPesquisaVenda.setPreferredSize(new Dimension(this.getWidth() - 40, this.getHeight() - 250));
        pnPesquisaVenda.setBounds(10, 107, this.getWidth() - 40, this.getHeight() - 250);
        pnAcoes.setBounds(20, this.getHeight() - 130, this.getWidth() - 40, 125);
        toggleSelecionarTodos.setBounds(25, this.getHeight() - 130, 155, 25);
        getContentPane().setBackground(Color.white);
        dgPesquisaVenda.getTableHeader().setFont(new Font("Tahoma", Font.BOLD, 12));
        dgPesquisaVenda.getTableHeader().setForeground(new Color(112, 112, 112));
        // dtm is first assigned here, which is why abrePesquisa must call this method before
        // touching the model.
        dtm = (dgPesquisaVendaTableModel) dgPesquisaVenda.getModel();
        // Header alignment is taken from colunas for columns 0 to 7.
        dgPesquisaVenda.getColumnModel().getColumn(0).setHeaderRenderer(new PesquisaVendaHeaderRenderer(colunas.get(0).getAlinhamento()));
        dgPesquisaVenda.getColumnModel().getColumn(1).setHeaderRenderer(new PesquisaVendaHeaderRenderer(colunas.get(1).getAlinhamento()));
        dgPesquisaVenda.getColumnModel().getColumn(2).setHeaderRenderer(new PesquisaVendaHeaderRenderer(colunas.get(2).getAlinhamento()));
        dgPesquisaVenda.getColumnModel().getColumn(3).setHeaderRenderer(new PesquisaVendaHeaderRenderer(colunas.get(3).getAlinhamento()));
        dgPesquisaVenda.getColumnModel().getColumn(4).setHeaderRenderer(new PesquisaVendaHeaderRenderer(colunas.get(4).getAlinhamento()));
        dgPesquisaVenda.getColumnModel().getColumn(5).setHeaderRenderer(new PesquisaVendaHeaderRenderer(colunas.get(5).getAlinhamento()));
        dgPesquisaVenda.getColumnModel().getColumn(6).setHeaderRenderer(new PesquisaVendaHeaderRenderer(colunas.get(6).getAlinhamento()));
        dgPesquisaVenda.getColumnModel().getColumn(7).setHeaderRenderer(new PesquisaVendaHeaderRenderer(colunas.get(7).getAlinhamento()));
        configuraColunas();
        // 604800000 ms is seven days (7 x 24 x 3600 x 1000), so the start date defaults to one
        // week ago and the end date to today.
        txtDataInicial.setText(formataData.format(new java.util.Date(new java.util.Date().getTime() - 604800000)));
        txtDataFinal.setText(formataData.format(new java.util.Date()));
        if (isContingencia) {
            // Ao chamar a pesquisa da emissão de contingência, já habilitado o botão
            chkContingencia.setSelected(true);
            pesquisaContingencia(true);
        } else {
            // Presets per isCancelar. Mode 0 shows only waiting sales. Mode 1 shows waiting,
            // finalized and transmitted ones. Any other mode shows finalized and transmitted.
            // Every mode hides cancelled sales.
            switch (isCancelar) {
                case 0: //venda
                    chkAguardando.setSelected(true); // pedidos
                    chkFinalizados.setSelected(false);
                    chkTransmitidos.setSelected(false);
                    rbNaoExibirCancelados.setSelected(true);
                    break;
                case 1: // cupom cancelar
                    chkAguardando.setSelected(true);
                    chkFinalizados.setSelected(true);
                    chkTransmitidos.setSelected(true);
                    rbNaoExibirCancelados.setSelected(true);
                    break;
                default: // cupom detalhar
                    chkAguardando.setSelected(false);
                    chkFinalizados.setSelected(true);
                    chkTransmitidos.setSelected(true);
                    rbNaoExibirCancelados.setSelected(true);
            }
        }
    }

    private void configuraColunas() {
        // Starts at 1 because column 0, the batch checkbox, is handled after the loop by batch
        // mode. Hidden columns are squeezed to width 0 through min and max width, and visible ones
        // get their stored width with a 2000 maximum.
        for (int i = 1; i < dgPesquisaVenda.getColumnCount(); i++) {
            if (colunas.get(i).isVisivel()) {
                dgPesquisaVenda.getColumnModel().getColumn(i).setMaxWidth(2000);
                dgPesquisaVenda.getColumnModel().getColumn(i).setPreferredWidth(colunas.get(i).getTamanho());
            } else {
                dgPesquisaVenda.getColumnModel().getColumn(i).setMinWidth(0);
                dgPesquisaVenda.getColumnModel().getColumn(i).setMaxWidth(0);
            }
            dgPesquisaVenda.getColumnModel().getColumn(i).setResizable(false);
        }

        //Para manter a coluna de seleção sempre em primeiro, evitando bugs visuais
        int posicaoEnvioLote = 0;
        // The user may have dragged the checkbox column while reordering was allowed. Its current
        // view position is found by header name, and the search gives up with a message after
        // position 9.
        while (!dgPesquisaVenda.getColumnName(posicaoEnvioLote).equals("Seleção Lote")) {
            if (++posicaoEnvioLote > 9) {
                JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Houve um erro na formatação das colunas", "Atenção", JOptionPane.WARNING_MESSAGE);
                break;
            }
        }
        if (!dgPesquisaVenda.getColumnName(0).equals("Seleção Lote")) {
            dgPesquisaVenda.moveColumn(posicaoEnvioLote, 0);
        }

        // Outside batch modes the checkbox column collapses to zero width and reordering is
        // allowed. In a batch mode reordering is locked, so the checkbox column stays first while
        // rows are marked.
        if (!chkEnvioLote.isSelected() && !chkConsultaLote.isSelected()) {
            dgPesquisaVenda.getTableHeader().setReorderingAllowed(true);
            dgPesquisaVenda.getColumnModel().getColumn(0).setMaxWidth(0);
            dgPesquisaVenda.getColumnModel().getColumn(0).setMinWidth(0);
            dgPesquisaVenda.getColumnModel().getColumn(0).setPreferredWidth(0);
            colunas.get(0).setVisivel(false);

        } else {
            colunas.get(0).setVisivel(true);
            dgPesquisaVenda.getTableHeader().setReorderingAllowed(false);
            dgPesquisaVenda.getColumnModel().getColumn(0).setMaxWidth(2000);
            dgPesquisaVenda.getColumnModel().getColumn(0).setPreferredWidth(colunas.get(0).getTamanho());
        }
    }

    /**
     * Indica se a venda pode ter o documento enviado por e-mail (código de
     * status 100 ou 150).
     *
     * @param venda Venda selecionada.
     * @return true se a venda tem código de status 100 ou 150.
     */
    private boolean autorizadaParaEmail(Venda venda) {
        return venda != null && (venda.getCodStatus() == 100 || venda.getCodStatus() == 150);
    }

    private void validarRow() {
        // Button labels follow the mode. Batch modes relabel F8 or F7, and single mode names the
        // CF-e or NFC-e action depending on whether SAT/MFe is active.
        if (chkEnvioLote.isSelected()) {
            btnEnviarNFCe.setText("Enviar Lote (F8)");
        } else if (chkConsultaLote.isSelected()) {
            btnStatusNFCe.setText("Status Lote (F7)");
        } else {
            if (Global.isSat || Global.isMFe) {
                btnEnviarNFCe.setText("Emitir CF-e (F8)");
                btnStatusNFCe.setText("Status NFC-e (F7)");
            } else {
                btnEnviarNFCe.setText("Enviar NFC-e (F8)");
                btnStatusNFCe.setText("Status NFC-e (F7)");
            }
        }
        // Seta de emissão de NF-e só aparece com emissão de NF-e no PDV e fora do envio em lote
        ajustaSetaEnvioDocumento();
        // Emission batch leaves only the send button and the select-all toggle among the actions.
        // The Transmitidos and Aguardando filters are hidden because chkEnvioLoteActionPerformed
        // fixed them.
        if (chkEnvioLote.isSelected()) {
            btnDetalhes.setVisible(false);
            btnContinuar.setVisible(false);
            btnCancelar.setVisible(false);
            btnStatusNFCe.setVisible(false);
            btnImprimir.setVisible(false);
            chkTransmitidos.setVisible(false);
            chkFinalizados.setVisible(true);
            chkContingencia.setVisible(true);
            chkAguardando.setVisible(false);
            btnEnviarNFCe.setVisible(true);
            toggleSelecionarTodos.setVisible(true);
        } else if (chkConsultaLote.isSelected()) {
            chkTransmitidos.setVisible(true);
            chkFinalizados.setVisible(false);
            chkContingencia.setVisible(false);
            chkAguardando.setVisible(false);
            btnDetalhes.setVisible(false);
            btnContinuar.setVisible(false);
            btnCancelar.setVisible(false);
            btnStatusNFCe.setVisible(true);
            btnImprimir.setVisible(false);
            btnEnviarNFCe.setVisible(false);
            toggleSelecionarTodos.setVisible(true);
        } else {
            chkTransmitidos.setVisible(true);
            chkFinalizados.setVisible(true);
            chkContingencia.setVisible(true);
            chkAguardando.setVisible(true);
            toggleSelecionarTodos.setVisible(false);
            // In single mode with a selection, e-mail starts hidden and cancel shown, and the
            // print arrow is collapsed. The branches below then enable what the sale allows. With
            // no selection, the buttons keep their previous state.
            if (dgPesquisaVenda.getSelectedRow() >= 0) {
                btnEmail.setVisible(false);       // só visível quando há documento para enviar
                btnCancelar.setVisible(true);
                btnImprimir.setSplitWidth(1);
                btnImprimir.setArrowSize(1);
                // A cancelled sale hides every fiscal action, leaving only actions such as details
                // that this branch does not touch.
                if (dtm.getVenda(dgPesquisaVenda.getSelectedRow()).getIsCancelado() == 1) {
                    btnEnviarNFCe.setVisible(false);
                    btnImprimir.setVisible(false);
                    btnContinuar.setVisible(false);
                    btnCancelar.setVisible(false);
                    btnStatusNFCe.setVisible(false);
                } else {
                    switch (dtm.getVenda(dgPesquisaVenda.getSelectedRow()).getIsSituacao()) {
                        case 1: // aguardando e não cancelado
                            btnEnviarNFCe.setVisible(true);
                            btnImprimir.setVisible(true);
                            btnStatusNFCe.setVisible(false);
                            btnContinuar.setVisible(false);
                            // Only a waiting order exposes the print arrow, and with it the A4
                            // item in jPopupMenu1.
                            btnImprimir.setSplitWidth(30);
                            btnImprimir.setArrowSize(8);
                            break;
                        case 2: // NFCe
                            // For situation 2, codes 100, 998 and 6000 are treated as already
                            // issued, so they offer print and e-mail. Other codes offer resend and
                            // status.
                            if (dtm.getVenda(dgPesquisaVenda.getSelectedRow()).getCodStatus() == 100
                                    || dtm.getVenda(dgPesquisaVenda.getSelectedRow()).getCodStatus() == 998
                                    || dtm.getVenda(dgPesquisaVenda.getSelectedRow()).getCodStatus() == 6000) {
                                btnEnviarNFCe.setVisible(false);
                                btnImprimir.setVisible(true);
                                btnContinuar.setVisible(false);
                                btnEmail.setVisible(true);
                            } else {
                                btnEnviarNFCe.setVisible(true);
                                btnStatusNFCe.setVisible(true);
                                btnImprimir.setVisible(false);
                                btnContinuar.setVisible(false);
                                btnEmail.setVisible(false);
                            }
                            // Status só fica visível para códigos abaixo de 6000 (SAT)
                            btnStatusNFCe.setVisible(dtm.getVenda(dgPesquisaVenda.getSelectedRow()).getCodStatus() < 6000);
                            break;
                        case 3: // NFe
                            btnStatusNFCe.setText("Status NF-e (F7)");
                            // Resend is offered only for an NF-e with code 0 when the company's IE
                            // is empty or "ISENTO". Every other NF-e offers print.
                            if (dtm.getVenda(dgPesquisaVenda.getSelectedRow()).getCodStatus() == 0 && (Global.elevaEmpresa.getIe().equalsIgnoreCase("") || Global.elevaEmpresa.getIe().equalsIgnoreCase("ISENTO"))) {
                                btnEnviarNFCe.setVisible(true);
                                btnImprimir.setVisible(false);
                                btnContinuar.setVisible(false);
                            } else {
                                btnEnviarNFCe.setVisible(false);
                                btnImprimir.setVisible(true);
                                btnContinuar.setVisible(false);
                            }
                            // Envio por e-mail só aparece com código de status 100 ou 150
                            btnEmail.setVisible(autorizadaParaEmail(dtm.getVenda(dgPesquisaVenda.getSelectedRow())));
                            btnStatusNFCe.setVisible(true);
                            break;
                        default:
                            // Any other situation exposes only Carregar, and continuarVenda still
                            // refuses finalized sales.
                            btnEnviarNFCe.setVisible(false);
                            btnImprimir.setVisible(false);
                            btnContinuar.setVisible(true);
                            break;
                    }
                }
            }
        }
    }

    private void cancelaVenda() {
        if (dgPesquisaVenda.getSelectedRow() >= 0) {
            // Three gates run before any prompt: the sale is not already cancelled, it belongs to
            // the current cash-register opening, and the function permission or supervisor release
            // succeeds.
            if (dtm.getVenda(dgPesquisaVenda.getSelectedRow()).getIsCancelado() == 1) {
                JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Venda já foi cancelada", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            } else if (!dtm.getVenda(dgPesquisaVenda.getSelectedRow()).getCaixaAberturaUnicoId().equalsIgnoreCase(Global.caixaAbertura.getCaixaAberturaUnicoId())) {
                JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Não é possível cancelar a venda de outra abertura de caixa", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            } else {
                if (!LiberacaoPermissaoUtil.possuiPermissaoFuncaoOuLiberacaoSupervisor(AcaoAtalho.CANCELAR_VENDA)) {
                    return;
                }
                boolean isPermissaoCancelar = false;
                int usuarioCancelamentoId = Global.usuarioConectado.getUsuarioId();
                // The user's own cancel flag suffices. Otherwise a supervisor password can
                // authorise the cancel, and the supervisor's id is then recorded as the one who
                // cancelled.
                if (Global.usuarioConectado.getIsCancelarVenda() == 1) {
                    isPermissaoCancelar = true;
                } else {
                    Object[] options = {"Ok", "Senha para liberação"};
                    int i = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(),
                            "Você não possui permissão para cancelar a venda",
                            "Atenção",
                            JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
                            null, options, options[0]);
                    if (i == 1) {
                        SenhaLiberacao sl = new SenhaLiberacao(PrincipalView.getPrincipal(), true);
                        sl.setVisible(true);
                        if (sl.usuarioSupervisor != null) {
                            if (sl.usuarioSupervisor.getIsCancelarVenda() == 1) {
                                isPermissaoCancelar = true;
                                usuarioCancelamentoId = sl.usuarioSupervisor.getUsuarioId();
                            } else {
                                JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Usuário não possui permissão para cancelar a venda", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                            }
                        }
                    }
                }
                if (isPermissaoCancelar) {
                    RetornoDFe ret = new RetornoDFe();
                    String justificativa = "";
                    Object[] options = {"Voltar para relação", "Cancelar venda"};
                    // The confirmation text follows the document type. Situation 2 asks about a
                    // CF-e or NFC-e depending on SAT/MFe, situation 3 about an NF-e, and anything
                    // else about the order.
                    int i = JOptionPane.showOptionDialog(this, dtm.getVenda(dgPesquisaVenda.getSelectedRow()).getIsSituacao() == 2 ? (Global.isSat || Global.isMFe ? "Você tem certeza que deseja cancelar o CF-e?" : "Você tem certeza que deseja cancelar a NFC-e?") : (dtm.getVenda(dgPesquisaVenda.getSelectedRow()).getIsSituacao() == 3 ? "Você tem certeza que deseja cancelar a NF-e?" : "Você tem certeza que deseja cancelar o pedido?"),
                            "Atenção",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.INFORMATION_MESSAGE,
                            null, options, options[0]);
                    if (i == 1) {
                        Venda tmpVenda = dtm.getVenda(dgPesquisaVenda.getSelectedRow());
                        switch (tmpVenda.getIsSituacao()) {
                            case 1:
                                // Plain orders need no SEFAZ call. Code "1" marks them for local
                                // cancellation below.
                                ret.setCodRetorno("1");
                                ret.setRetorno("Pedido cancelado com sucesso");
                                break;
                            case 2:
                                if (!Global.isSat && !Global.isMFe) {
                                    // An NFC-e with code 998 must have its status queried first.
                                    // The method returns after the warning, so nothing is
                                    // cancelled.
                                    if (dtm.getVenda(dgPesquisaVenda.getSelectedRow()).getCodStatus() == 998) {
                                        JOptionPane.showMessageDialog(null, "NFC-e pendente de autorização, consulte o status antes de realizar o cancelamento", "Atenção", JOptionPane.WARNING_MESSAGE);
                                        ret.setCodRetorno("1");
                                        ret.setRetorno("Pedido cancelado com sucesso");
                                        return;
                                    }
                                    // An NFC-e without code 100 or 150 was never authorised. The
                                    // user can still cancel locally after confirming, and is
                                    // reminded of the series and number to void through the
                                    // management system.
                                    if (dtm.getVenda(dgPesquisaVenda.getSelectedRow()).getCodStatus() != 100 && dtm.getVenda(dgPesquisaVenda.getSelectedRow()).getCodStatus() != 150) {
                                        Object[] optionsSemTransmissaao = {"Voltar para relação", "Quero cancelar"};
                                        int pedidoSemTransmissao = JOptionPane.showOptionDialog(this, "A NFC-e ainda não foi transmitida e contém numeração.\nCancelando esta venda, você não poderá transmitir essa numeração NFCe e deverá inutilizá-la pelo gestão.", "Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, optionsSemTransmissaao, optionsSemTransmissaao[0]);
                                        if (pedidoSemTransmissao == 1) {
                                            JOptionPane.showMessageDialog(null, "Será necessário inutilizar essa numeração através do Gestão após o cancelamento da venda"
                                                    + "\nSérie: " + dtm.getVenda(dgPesquisaVenda.getSelectedRow()).getVendaNFCe().getSerie()
                                                    + "\nNúmero: " + dtm.getVenda(dgPesquisaVenda.getSelectedRow()).getVendaNFCe().getnNf(), "Atenção", JOptionPane.WARNING_MESSAGE);
                                            ret.setCodRetorno("1");
                                            ret.setRetorno("Pedido cancelado com sucesso");
                                        }
                                        break;
                                    }
                                    //Verifica o tempo para cancelar a NFCE
                                    tmpVenda.setVendaNFCe(VendaNFCeDAO.carregarNFCe(tmpVenda.getVendaUnicoId()));
                                    Date dataNfce = null;
                                    try {
                                        // The company's fuso builds the zone ID. Fuso 3 gives
                                        // "GMT-03:00" for parsing the emission time and offset -3
                                        // for the current time, and the absolute difference in
                                        // minutes is compared with the window.
                                        format.setTimeZone(TimeZone.getTimeZone("GMT-0" + Global.elevaEmpresa.getFuso() + ":00"));
                                        dataNfce = format.parse(tmpVenda.getVendaNFCe().getDhEmi());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    DateTime now = DateTime.now(DateTimeZone.forOffsetHours(Integer.parseInt("-" + Global.elevaEmpresa.getFuso())));
                                    DateTime horaNFe = new DateTime(dataNfce);
                                    System.out.println(Math.abs(Minutes.minutesBetween(now, horaNFe).getMinutes()));
                                    // Inside the window, the justification must have at least 15
                                    // characters after trimming. A cancelled input aborts, and a
                                    // shorter text shows an error and aborts. Outside the window,
                                    // the expiry message is shown and nothing is cancelled.
                                    if (Math.abs(Minutes.minutesBetween(now, horaNFe).getMinutes()) < minutosCancelamento(false)) {
                                        justificativa = JOptionPane.showInputDialog(this, "Justificativa:", "Cancelar NFC-e", JOptionPane.INFORMATION_MESSAGE);
                                        if (justificativa == null) {
                                            return;
                                        } else {
                                            if (justificativa.trim().length() > 14) {

                                                ret = NFCeCancelar.cancelar(tmpVenda.getElevaEmpresaId(), tmpVenda.getVendaUnicoId(), justificativa.trim());
                                            } else {
                                                JOptionPane.showMessageDialog(null, "O motivo do cancelamento da NFCE deverá possuir o mínimo de 15 digitos", "Atenção", JOptionPane.ERROR_MESSAGE);
                                                return;
                                            }
                                        }

                                    } else {
                                        JOptionPane.showOptionDialog(this, "Periodo para cancelamento  da NFC-e expirado", "Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
                                        return;
                                    }
                                    break;
                                }
                                //SAT
                                tmpVenda.setVendaNFCe(VendaNFCeDAO.carregarNFCe(tmpVenda.getVendaUnicoId()));
                                // SAT/MFe cancellation has no time-window check here. The result
                                // of SATCFeCancelar decides the local cancellation below.
                                ret = SATCFeCancelar.cancelar(tmpVenda.getElevaEmpresaId(), tmpVenda.getVendaUnicoId(), Global.isMFe);
                                break;
                            case 3:
                                tmpVenda.setVendaNFCe(VendaNFeDAO.carregarNFe(tmpVenda.getVendaUnicoId()));
                                Date dataNfe = null;
                                try {
                                    format.setTimeZone(TimeZone.getTimeZone("GMT-0" + Global.elevaEmpresa.getFuso() + ":00"));
                                    dataNfe = format.parse(tmpVenda.getVendaNFCe().getDhEmi());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                DateTime agoraNFe = DateTime.now(DateTimeZone.forOffsetHours(Integer.parseInt("-" + Global.elevaEmpresa.getFuso())));
                                DateTime horaNFe = new DateTime(dataNfe);
                                // NF-e uses the same window and 15-character rule as NFC-e, with
                                // the NF-e cancellation time from minutosCancelamento(true).
                                if (Math.abs(Minutes.minutesBetween(agoraNFe, horaNFe).getMinutes()) < minutosCancelamento(true)) {
                                    justificativa = JOptionPane.showInputDialog(this, "Justificativa:", "Cancelar NF-e", JOptionPane.INFORMATION_MESSAGE);
                                    if (justificativa == null) {
                                        return;
                                    } else {
                                        if (justificativa.trim().length() > 14) {
                                            ret = NFeCancelar.cancelar(tmpVenda.getElevaEmpresaId(), tmpVenda.getVendaUnicoId(), justificativa.trim());
                                        } else {
                                            JOptionPane.showMessageDialog(null, "O motivo do cancelamento da NF-e deverá possuir o mínimo de 15 digitos", "Atenção", JOptionPane.ERROR_MESSAGE);
                                            return;
                                        }
                                    }
                                } else {
                                    JOptionPane.showMessageDialog(this, "Periodo para cancelamento da NF-e expirado", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                                    return;
                                }
                                break;
                            case 4:
                                break;
                            default:
                                ret.setCodRetorno("1");
                                ret.setRetorno("Pedido cancelado com sucesso");
                                break;
                        }

                        // Only a return code of "1" cancels the sale locally, notifies the API and
                        // queues it in the integration DAO. The returned message is shown in every
                        // case, followed by a refresh.
                        if (ret.getCodRetorno().equalsIgnoreCase("1")) {
                            String motivoCancelamento;
                            if (justificativa != null && !justificativa.trim().isEmpty()) {
                                // Motivo já coletado da justificativa de cancelamento fiscal
                                motivoCancelamento = justificativa.trim();
                            } else if (tmpVenda.getIsSituacao() == 1) {
                                // Cancelamento de pedido (sem SEFAZ): motivo obrigatório
                                motivoCancelamento = MotivoCancelamentoPrompt.solicitar(this);
                                if (motivoCancelamento == null) {
                                    return;
                                }
                            } else {
                                motivoCancelamento = "Cancelamento de pedido";
                            }
                            // The API is notified only when the local cancellation reports
                            // success.
                            if (VendaController.cancelarVenda(tmpVenda, motivoCancelamento, usuarioCancelamentoId)) {
                                Principal.cancelarVendaApi(tmpVenda.getVendaUnicoId());
                            }
                            // When this integration flag is set, the sale is recorded with code 1
                            // and a resend of the closing is requested if a handler exists.
                            if (Global.isAtivoScanntech) {
                                ScanntechDAO.inserirVenda(dtm.getVenda(dgPesquisaVenda.getSelectedRow()).getVendaUnicoId(), 1);
                                if (Global.scanntechHandler != null) {
                                    Global.scanntechHandler.solicitarReenvioFechamento(dtm.getVenda(dgPesquisaVenda.getSelectedRow()).getVendaUnicoId());
                                }
                            }
                        }
                        // The same non-editable text field approach as the status dialog, so the
                        // returned message can be copied.
                        JTextField label = new JTextField(ret.getRetorno());
                        label.setEditable(false);
                        label.setBorder(null);
                        label.setFocusable(true);
                        label.setBackground(Color.WHITE);
                        JOptionPane.showMessageDialog(this, label, "", JOptionPane.INFORMATION_MESSAGE);
                        pesquisarVendas(txtPesquisar.getText());
                    }
                }
            }
        }
    }

    /**
     * Get the value of vendaSelecionada
     *
     * @return the value of vendaSelecionada
     */
    public Venda getVendaSelecionada() {
        return vendaSelecionada;
    }

    /**
     * Set the value of vendaSelecionada
     *
     * @param vendaSelecionada new value of vendaSelecionada
     */
    public void setVendaSelecionada(Venda vendaSelecionada) {
        this.vendaSelecionada = vendaSelecionada;
    }

    /**
     * Rows are the Venda objects themselves. setLinhas keeps the DAO's list without copying it, so
     * selecionado flags set through the grid are on the same objects that the batch methods
     * iterate through getLinhas.
     */
    private class dgPesquisaVendaTableModel extends AbstractTableModel {

        private List<Venda> linhas;

        public dgPesquisaVendaTableModel() {
            linhas = new ArrayList<>();
        }

        public dgPesquisaVendaTableModel(List<Venda> lista) {
            linhas = new ArrayList<>(lista);
        }

        @Override
        public int getColumnCount() {
            return colunas.size();
        }

        @Override
        public int getRowCount() {
            return linhas.size();
        }

        @Override
        public String getColumnName(int columnIndex) {
            return colunas.get(columnIndex).getNome();
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Column 0 reports Boolean so JTable draws and edits it as a checkbox. The other
            // classes choose the custom renderer registered for Integer, BigDecimal and String.
            switch (columnIndex) {
                case 0:
                    return Boolean.class;
                case 1:
                    return Integer.class;
                case 2:
                    return String.class;
                case 3:
                    return String.class;
                case 4:
                    return String.class;
                case 5:
                    return BigDecimal.class;
                case 6:
                    return String.class;
                case 7:
                    return String.class;
                case 8:
                    return String.class;
                case 9:
                    return String.class;

                default:
                    return String.class;
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            Venda venda = linhas.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return venda.isSelecionado();
                case 1:
                    return venda.getVendaId();
                case 2:
                    return venda.getDataInicio();
                case 3:
                    return venda.getHoraInicio();
                case 4:
                    return venda.getCliente().getNomeRazaoSocial();
                case 5:
                    return venda.getValorTotalVenda();
                case 6:
                    return venda.getSituacao();
                case 7:
                    return venda.getStatus();
                case 8:
                    return venda.getListaVendedor();
                case 9:
                    return venda.getListaFormaRecebimento();
                default:
                    return "";
            }
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // The new value is ignored. Editing column 0 toggles the flag of the grid's selected
            // row through verificaPermissaoChkBox, which does nothing outside the batch modes, and
            // the edited cell is then repainted.
            Venda venda = linhas.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    verificaPermissaoChkBox();
                    break;
                default:
            }
            fireTableCellUpdated(rowIndex, columnIndex);
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the checkbox column is editable, and it has zero width outside the batch modes.
            return columnIndex == 0;
        }

        public Venda getVenda(int indiceLinha) {
            return linhas.get(indiceLinha);
        }

        public void addVenda(Venda venda) {
            linhas.add(0, venda);
            int ultimoIndice = getRowCount() - 1;
            fireTableRowsInserted(ultimoIndice, ultimoIndice);
        }

        public void removeVenda(int indiceLinha) {
            linhas.remove(indiceLinha);
            fireTableRowsDeleted(indiceLinha, indiceLinha);
        }

        public void addListaDeVendas(List<Venda> vendas) {
            int tamanhoAntigo = getRowCount();
            linhas.addAll(vendas);
            fireTableRowsInserted(tamanhoAntigo, getRowCount() - 1);
        }

        public void limpar() {
            linhas.clear();
            fireTableDataChanged();
        }

        public boolean isEmpty() {
            return linhas.isEmpty();
        }

        /**
         * Get the value of linhas
         *
         * @return the value of linhas
         */
        public List<Venda> getLinhas() {
            // Returns the live list, not a copy, so callers' changes to the rows' flags appear in
            // the grid after a fireTableDataChanged.
            return linhas;
        }

        /**
         * Set the value of linhas
         *
         * @param linhas new value of linhas
         */
        public void setLinhas(List<Venda> linhas) {
            // The list is replaced and the table repainted. dtm keeps the reference, so no rows
            // are copied.
            this.linhas = linhas;
            fireTableDataChanged();
        }
    }

    private class PesquisaVendaHeaderRenderer implements TableCellRenderer {

        private int alignment = JLabel.LEFT;

        public PesquisaVendaHeaderRenderer(int alignment) {
            this.alignment = alignment;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Reuses the header's default renderer for its look and changes only the horizontal
            // alignment of the label it returns.
            TableCellRenderer r = table.getTableHeader().getDefaultRenderer();
            JLabel l = (JLabel) r.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            l.setHorizontalAlignment(alignment);
            return l;
        }
    }

    private class PesquisaVendaCustomRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (value == null) {
                value = "";
            }
            // Alignment is looked up in colunas by the column index passed in. The background is
            // forced opaque, either the table's selection colour or white, so the grid lines set
            // to white blend in.
            setHorizontalAlignment(colunas.get(column).getAlinhamento());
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
     * verificação de permissão para inserir ou remover no ChkBox.
     */
    private void verificaPermissaoChkBox() {
        // Emission batch: a finalized sale whose code is not 100, 150 or 135 can be toggled. For
        // any other sale the message names a reason: "not finalized" first, then "cancelled" for a
        // code other than 100 and 150 (such as 135), otherwise "already transmitted".
        if (chkEnvioLote.isSelected() && dgPesquisaVenda.getSelectedRow() > -1) {
            Venda vendaForChck = dtm.getVenda(dgPesquisaVenda.getSelectedRow());
            if (vendaForChck.getCodStatus() != 100 && vendaForChck.getCodStatus() != 150 && vendaForChck.getCodStatus() != 135 && vendaForChck.isFinalizado()) {
                vendaForChck.setSelecionado(!vendaForChck.isSelecionado());
            } else {
                JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Não é possível selecionar uma venda transmitida, cancelada ou não finalizada para envio em lote \n Venda " + vendaForChck.getVendaUnicoId() + " não pode ser selecionada porque " + (!vendaForChck.isFinalizado() ? "não foi finalizada" : vendaForChck.getCodStatus() != 100 && vendaForChck.getCodStatus() != 150 ? "está cancelada" : "já foi transmitida"), "Atenção", JOptionPane.WARNING_MESSAGE);
            }
        }
        if (chkConsultaLote.isSelected() && dgPesquisaVenda.getSelectedRow() > -1) {
            Venda vendaForChck = dtm.getVenda(dgPesquisaVenda.getSelectedRow());
            // Query batch: only situation-2 sales that are not SEFAZ-cancelled can be toggled. The
            // message blames a missing transmission attempt when the situation is not 2, and the
            // cancellation otherwise.
            if (vendaForChck.getCodStatus() != 135 && vendaForChck.getIsSituacao() == 2) { //Cancelada no SEFAZ = 135
                vendaForChck.setSelecionado(!vendaForChck.isSelecionado());
            } else {
                JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Não é possível selecionar uma venda cancelada ou que não tem código NFCe para consulta em lote \n Venda " + vendaForChck.getVendaUnicoId() + " não pode ser selecionada porque " + (vendaForChck.getIsSituacao() != 2 ? "não teve tentativa de transmissão" : "está cancelada"), "Atenção", JOptionPane.WARNING_MESSAGE);
            }
        }
    }
}
