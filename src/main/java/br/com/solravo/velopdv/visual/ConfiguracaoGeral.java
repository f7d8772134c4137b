/*
 * Settings dialog for one PDV station, with tabs for general layout, scale, pre-sale server,
 * SAT/MFe, TEF, printing, price lookup and screen saver. The constructor builds the designer form,
 * then adds the price lookup and screen saver tabs and extra TEF controls. The opener must then
 * call abreConfiguracao, which lists serial ports and copies values from Global and the INI files
 * into the controls. salvar writes each control back to the INI files and to its Global field, and
 * for the SCOPE or SITEF provider it rebuilds that provider's INI and fetches its DLL bundle when
 * the DLL is missing. SAT buttons pass the form values to SATCFeUtilitario and show any non-empty
 * reply.
 */
package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.api.service.SATService;
import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.dfe.util.Utilitarios;
import br.com.solravo.velopdv.enums.TamanhoImpressao;
import br.com.solravo.velopdv.estilo.FormataValor;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.sat.SATCFeUtilitario;
import br.com.solravo.velopdv.tef.ElevaTEFModelo;
import br.com.solravo.velopdv.tef.visual.ConfiguracaoFluxoTEF;
import br.com.solravo.velopdv.util.IniFiles;
import br.com.solravo.velopdv.util.PortasSeriais;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.text.DefaultFormatter;

/**
 * Positioning is absolute throughout. Every JPanel and the content pane have a null layout, and
 * each control gets explicit bounds, so a control added without setBounds has zero size and does
 * not show.
 */
public class ConfiguracaoGeral extends javax.swing.JDialog {

    /**
     * sair sets this to an empty string just before the dialog is disposed; this class assigns it
     * nowhere else.
     */
    public String servidor;
    /**
     * Printer names for cmbImpressoras, built by carregarInfos: the entry "SEM IMPRESSORA" first,
     * then each print service name. Nothing clears the list, so a second load would append the
     * names again.
     */
    List impressoras = new ArrayList();
    /**
     * Serial port names, filled by abreConfiguracao from PortasSeriais.listar(). carregarInfos
     * matches Global.portaBalanca against this list to preselect cmbPorta.
     */
    List<String> ports = new ArrayList();
    /**
     * Main station INI. salvar creates it when it does not exist and writes every tab setting here
     * except the contingency transmission flag. carregarInfos reads the order sequence and the
     * resize flag straight from it.
     */
    IniFiles ini = new IniFiles("VELO.INI");
    /**
     * Holds MOD/TRANS_CONTINGENCIA for this dialog: carregarInfos reads it as an int and salvar
     * writes it as "1" or "0".
     */
    IniFiles iniMod = new IniFiles("VELO_MOD", true);
    /**
     * Modal waiting dialog for downloadFile. It is assigned right after the worker starts and
     * disposed by the worker's done().
     */
    PopCarregando popCarregando = null;

    /**
     * Index 0 keeps the provider-driven flow, and index 1 has the PDV choose the payment form
     * before the card. salvar stores the index in Global.fluxoTefSitef and TEF/FLUXO, and
     * carregarInfos maps any stored value above 0 back to index 1.
     */
    private final javax.swing.JComboBox<String> cmbFluxoTEF = new javax.swing.JComboBox<>(
            new String[]{
                "CliSiTef conduz (padrão)",
                "PDV define a forma antes do cartão"});
    /**
     * Opens ConfiguracaoFluxoTEF. It is enabled only while cmbFluxoTEF is past index 0.
     */
    private final javax.swing.JButton btnConfigFluxoTEF = new javax.swing.JButton("Configurar...");
    /**
     * montarCpfNoPinPad places this on pnTef. ajustaCpfNoPinPad disables and clears it for
     * providers other than SITEF, VELMENO and DESTAXA.
     */
    private final javax.swing.JCheckBox chkCpfPinPad = new javax.swing.JCheckBox("Coletar CPF do cliente no PinPad");

    /**
     * Creates new form ConfiguracaoGeral
     */
    public ConfiguracaoGeral(java.awt.Frame parent, boolean modal) {

        super(parent, modal);
        // initComponents must run first, because the montar methods below add controls to pnSitef,
        // pnTef and tpPrincipal, which are created there.
        initComponents();
        montarFluxoTEF();
        montarCpfNoPinPad();
        // The two added tabs go after the designer tabs, so "Consulta de preço" and "Descanso de
        // tela" are the last two tabs of tpPrincipal, in that order.
        montarConsultaPreco();
        montarDescansoTela();
    }

    /**
     * Checked when this station overrides the company setting. When it is unchecked, salvar clears
     * the local values and the company values apply.
     */
    private final javax.swing.JCheckBox chkDescansoLocal
            = new javax.swing.JCheckBox("Usar configuração desta estação");
    private final javax.swing.JCheckBox chkDescansoAtivo
            = new javax.swing.JCheckBox("Exibir descanso de tela neste caixa");
    /**
     * Idle seconds before the screen saver starts: 120 by default, 30 to 7200, in steps of 10.
     * salvar stores it only while chkDescansoLocal is checked.
     */
    private final javax.swing.JSpinner txtDescansoSegundos
            = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(120, 30, 7200, 10));

    /**
     * Descanso de tela neste caixa: no Gestão ele é definido para a empresa
     * inteira (imagens e tempo). Aqui só entra o que pode mudar de uma tela
     * para outra — se o caixa mostra descanso e depois de quantos segundos.
     */
    private void montarDescansoTela() {

        // With a null layout, each control below sits at fixed coordinates. Labels start at x 20
        // and the spinner at x 325.
        javax.swing.JPanel pn = new javax.swing.JPanel(null);
        pn.setBackground(java.awt.Color.WHITE);
        java.awt.Color cinza = new java.awt.Color(112, 112, 112);
        java.awt.Font fonteRotulo = new java.awt.Font("Tahoma", 1, 12);

        // Source of the initial values shown on this tab. salvar calls DescansoTelaConfig.get()
        // again to store the edited values.
        DescansoTelaConfig cfg = DescansoTelaConfig.get();

        chkDescansoLocal.setFont(fonteRotulo);
        chkDescansoLocal.setForeground(cinza);
        chkDescansoLocal.setBackground(java.awt.Color.WHITE);
        chkDescansoLocal.setBounds(20, 20, 400, 24);
        // Starts checked only if the station already has its own values, as reported by
        // temConfiguracaoLocal().
        chkDescansoLocal.setSelected(cfg.temConfiguracaoLocal());
        // Each toggle re-runs habilitarDescansoLocal, so the two local controls follow the
        // checkbox.
        chkDescansoLocal.addActionListener(evt -> habilitarDescansoLocal());
        pn.add(chkDescansoLocal);

        javax.swing.JLabel ajuda = new javax.swing.JLabel(
                "<html>Desmarcado, vale o que foi configurado no Gestão para a empresa"
                + " inteira. As imagens e o tempo de troca do carrossel vêm sempre de lá.</html>");
        ajuda.setFont(new java.awt.Font("Tahoma", 0, 11));
        ajuda.setForeground(new java.awt.Color(150, 150, 150));
        ajuda.setBounds(20, 46, 780, 20);
        pn.add(ajuda);

        // Shows the station value when one is stored (getAtivoLocal() not null); otherwise it
        // falls back to the company flag. A station with no override therefore starts out matching
        // the company behaviour.
        caixaConsulta(pn, chkDescansoAtivo, 84,
                cfg.getAtivoLocal() != null ? cfg.getAtivoLocal() : cfg.isAtivoEmpresa(),
                fonteRotulo, cinza);

        javax.swing.JLabel lblSegundos = new javax.swing.JLabel("Ativar após (segundos sem uso):");
        lblSegundos.setFont(fonteRotulo);
        lblSegundos.setForeground(cinza);
        lblSegundos.setBounds(20, 120, 300, 20);
        pn.add(lblSegundos);

        txtDescansoSegundos.setFont(new java.awt.Font("Tahoma", 1, 13));
        txtDescansoSegundos.setBounds(325, 118, 80, 26);
        // Loaded from getSegundos(). salvar later reads the spinner value back with an Integer
        // cast, which holds because the model was built from int values.
        txtDescansoSegundos.setValue(cfg.getSegundos());
        pn.add(txtDescansoSegundos);

        javax.swing.JLabel ajudaSegundos = new javax.swing.JLabel(
                "<html>O descanso entra sem venda em andamento ou na tela de login"
                + " parada, e sai com qualquer tecla, clique ou leitura do leitor"
                + " — o bipe que acorda a tela também vende.</html>");
        ajudaSegundos.setFont(new java.awt.Font("Tahoma", 0, 11));
        ajudaSegundos.setForeground(new java.awt.Color(150, 150, 150));
        ajudaSegundos.setBounds(20, 146, 780, 36);
        pn.add(ajudaSegundos);

        // Runs once after all the controls exist, so their enabled state matches the initial
        // checkbox before the tab is first shown.
        habilitarDescansoLocal();

        tpPrincipal.addTab("Descanso de tela", pn);
    }

    /**
     * Enables the active flag and the seconds spinner only while the station override is checked.
     * Disabled controls keep their values, but salvar ignores them in that case.
     */
    private void habilitarDescansoLocal() {

        boolean local = chkDescansoLocal.isSelected();
        chkDescansoAtivo.setEnabled(local);
        txtDescansoSegundos.setEnabled(local);
    }

    /**
     * Follows the same rule as chkDescansoLocal: checked stores station values, and unchecked
     * makes salvar call limparConfiguracaoLocal.
     */
    private final javax.swing.JCheckBox chkConsultaLocal
            = new javax.swing.JCheckBox("Usar configuração desta estação");
    private final javax.swing.JCheckBox chkConsultaTelaCheia
            = new javax.swing.JCheckBox("Abrir em tela cheia");
    private final javax.swing.JCheckBox chkConsultaTabelaPreco
            = new javax.swing.JCheckBox("Exibir seleção de tabela de preço");
    private final javax.swing.JCheckBox chkConsultaQuantidade
            = new javax.swing.JCheckBox("Exibir campo de quantidade");
    private final javax.swing.JCheckBox chkConsultaImagem
            = new javax.swing.JCheckBox("Exibir imagem do produto");
    /**
     * Seconds a looked-up product stays on screen: 15 by default, 0 to 600, in steps of 5.
     * According to the help text below, 0 keeps the product shown.
     */
    private final javax.swing.JSpinner txtConsultaSegundos
            = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(15, 0, 600, 5));

    /**
     * Consulta de preço neste caixa: no Gestão cada config é do sistema (vale
     * para a empresa inteira). Aqui só entra o que pode mudar de uma tela para
     * a outra — tela cheia, tabela de preço, quantidade, imagem e tempo.
     */
    private void montarConsultaPreco() {

        javax.swing.JPanel pn = new javax.swing.JPanel(null);
        pn.setBackground(java.awt.Color.WHITE);
        java.awt.Color cinza = new java.awt.Color(112, 112, 112);
        java.awt.Font fonteRotulo = new java.awt.Font("Tahoma", 1, 12);

        // Every control's initial value comes from this config. The override checkbox only decides
        // whether the controls can be edited.
        ConsultaPrecoConfig cfg = ConsultaPrecoConfig.get();

        chkConsultaLocal.setFont(fonteRotulo);
        chkConsultaLocal.setForeground(cinza);
        chkConsultaLocal.setBackground(java.awt.Color.WHITE);
        chkConsultaLocal.setBounds(20, 20, 400, 24);
        chkConsultaLocal.setSelected(cfg.temConfiguracaoLocal());
        chkConsultaLocal.addActionListener(evt -> habilitarConsultaLocal());
        pn.add(chkConsultaLocal);

        javax.swing.JLabel ajuda = new javax.swing.JLabel(
                "<html>Desmarcado, valem o tempo e os campos configurados no Gestão para"
                + " a empresa inteira. Título, cor e imagem de fundo vêm sempre de lá.</html>");
        ajuda.setFont(new java.awt.Font("Tahoma", 0, 11));
        ajuda.setForeground(new java.awt.Color(150, 150, 150));
        ajuda.setBounds(20, 46, 780, 20);
        pn.add(ajuda);

        // The rows are 28 pixels apart (84, 112, 140, 168), which leaves room under the help label
        // at y 46.
        caixaConsulta(pn, chkConsultaTelaCheia, 84, cfg.isTelaCheia(), fonteRotulo, cinza);
        caixaConsulta(pn, chkConsultaTabelaPreco, 112, cfg.isExibirTabelaPreco(), fonteRotulo, cinza);
        caixaConsulta(pn, chkConsultaQuantidade, 140, cfg.isExibirQuantidade(), fonteRotulo, cinza);
        caixaConsulta(pn, chkConsultaImagem, 168, cfg.isExibirImagem(), fonteRotulo, cinza);

        javax.swing.JLabel lblSegundos = new javax.swing.JLabel("Tempo de exibição do produto (segundos):");
        lblSegundos.setFont(fonteRotulo);
        lblSegundos.setForeground(cinza);
        lblSegundos.setBounds(20, 204, 300, 20);
        pn.add(lblSegundos);

        txtConsultaSegundos.setFont(new java.awt.Font("Tahoma", 1, 13));
        txtConsultaSegundos.setBounds(325, 202, 80, 26);
        // Loaded from getSegundosExibicao(). salvar reads it back with an Integer cast.
        txtConsultaSegundos.setValue(cfg.getSegundosExibicao());
        pn.add(txtConsultaSegundos);

        javax.swing.JLabel ajudaSegundos = new javax.swing.JLabel(
                "<html>Passado esse tempo sem ninguém mexer, a tela volta para a busca,"
                + " para o próximo cliente não ler o preço do produto anterior."
                + " Zero mantém o produto na tela.</html>");
        ajudaSegundos.setFont(new java.awt.Font("Tahoma", 0, 11));
        ajudaSegundos.setForeground(new java.awt.Color(150, 150, 150));
        ajudaSegundos.setBounds(20, 230, 780, 20);
        pn.add(ajudaSegundos);

        // Applies the enabled state once, after every control has been added, so the tab opens
        // consistent with chkConsultaLocal.
        habilitarConsultaLocal();

        tpPrincipal.addTab("Consulta de preço", pn);
    }

    /**
     * Styles one checkbox, places it at x 20 and the given y in a 400 by 24 box, sets its starting
     * state and adds it to the panel. The screen saver tab also uses it for chkDescansoAtivo.
     */
    private void caixaConsulta(javax.swing.JPanel pn, javax.swing.JCheckBox chk, int y,
            boolean marcada, java.awt.Font fonte, java.awt.Color cor) {

        chk.setFont(fonte);
        chk.setForeground(cor);
        chk.setBackground(java.awt.Color.WHITE);
        chk.setBounds(20, y, 400, 24);
        chk.setSelected(marcada);
        pn.add(chk);
    }

    /**
     * Enables the four display checkboxes and the seconds spinner only while the station override
     * is checked.
     */
    private void habilitarConsultaLocal() {

        boolean local = chkConsultaLocal.isSelected();
        chkConsultaTelaCheia.setEnabled(local);
        chkConsultaTabelaPreco.setEnabled(local);
        chkConsultaQuantidade.setEnabled(local);
        chkConsultaImagem.setEnabled(local);
        txtConsultaSegundos.setEnabled(local);
    }

    /**
     * Seletor de fluxo do TEF, no quadro do SiTEF.
     */
    private void montarFluxoTEF() {

        // These controls sit on pnSitef to the right of the store, terminal and server fields,
        // which span x 10 to 200.
        javax.swing.JLabel lbl = new javax.swing.JLabel("Fluxo do TEF:");
        lbl.setFont(new java.awt.Font("Tahoma", 1, 12));
        lbl.setForeground(new java.awt.Color(112, 112, 112));
        lbl.setBounds(250, 10, 200, 20);
        pnSitef.add(lbl);

        cmbFluxoTEF.setFont(new java.awt.Font("Tahoma", 1, 13));
        cmbFluxoTEF.setForeground(new java.awt.Color(112, 112, 112));
        cmbFluxoTEF.setBounds(250, 30, 330, 30);
        // Each selection change updates the enabled state of the rules button.
        cmbFluxoTEF.addActionListener(evt -> ajustaBotaoFluxoTEF());
        pnSitef.add(cmbFluxoTEF);

        btnConfigFluxoTEF.setFont(new java.awt.Font("Tahoma", 1, 12));
        btnConfigFluxoTEF.setBounds(590, 30, 140, 30);
        btnConfigFluxoTEF.setToolTipText("Formas aceitas e regras de parcelamento deste caixa");
        btnConfigFluxoTEF.addActionListener(evt -> {
            // ConfiguracaoFluxoTEF is modal, so setVisible blocks until it closes, and only then
            // does SiTefConfig write. This write happens at once and does not depend on SALVAR or
            // SAIR in this dialog.
            new ConfiguracaoFluxoTEF(this, true).setVisible(true);
            // grava no INI o que foi definido na tela de fluxo.
            br.com.solravo.velopdv.tef.sitef.SiTefConfig.get().gravar(ini);
        });
        pnSitef.add(btnConfigFluxoTEF);

        javax.swing.JLabel ajuda = new javax.swing.JLabel(
                "<html>Com o PDV definindo, o operador escolhe a forma antes de o cartão passar.</html>");
        ajuda.setFont(new java.awt.Font("Tahoma", 0, 11));
        ajuda.setForeground(new java.awt.Color(150, 150, 150));
        ajuda.setBounds(250, 62, 480, 20);
        pnSitef.add(ajuda);
    }

    /**
     * Liga a coleta do CPF no PinPad, na aba do TEF. O checkbox só fica
     * habilitado para os provedores que sabem colocar uma tela no PinPad.
     */
    private void montarCpfNoPinPad() {

        chkCpfPinPad.setFont(new java.awt.Font("Tahoma", 1, 12));
        chkCpfPinPad.setForeground(new java.awt.Color(112, 112, 112));
        chkCpfPinPad.setBackground(new java.awt.Color(255, 255, 255));
        // Sits at y 70 on pnTef, next to chkNFCeCarneTEF and above the provider panels, which
        // start at y 100.
        chkCpfPinPad.setBounds(420, 70, 390, 30);
        chkCpfPinPad.setToolTipText("A tela do CPF passa a oferecer a coleta no PinPad; o teclado continua valendo");
        pnTef.add(chkCpfPinPad);

        // Applies the provider rule once at build time, using whatever cmbIsTEF has selected
        // before carregarInfos runs.
        ajustaCpfNoPinPad();
    }

    /**
     * A coleta do CPF no PinPad só é oferecida para SiTEF, PayGo e Destaxa.
     */
    private void ajustaCpfNoPinPad() {

        // The combo index is taken as the provider code, the same mapping that
        // cmbIsTEFActionPerformed and salvar use.
        ElevaTEFModelo modelo = ElevaTEFModelo.valueOfModeloCodigo(cmbIsTEF.getSelectedIndex());
        boolean suportado = modelo == ElevaTEFModelo.SITEF
                || modelo == ElevaTEFModelo.VELMENO
                || modelo == ElevaTEFModelo.DESTAXA;

        // An unsupported provider disables the box and also unchecks it, so salvar stores false.
        // Switching back to a supported provider re-enables the box but leaves it unchecked.
        chkCpfPinPad.setEnabled(suportado);
        if (!suportado) {
            chkCpfPinPad.setSelected(false);
        }
    }

    /**
     * O botão de regras só fica habilitado quando o PDV define a forma.
     */
    private void ajustaBotaoFluxoTEF() {

        // Index 0 is the provider-driven flow, so the button is enabled only for index 1, the
        // PDV-defined flow.
        btnConfigFluxoTEF.setEnabled(cmbFluxoTEF.getSelectedIndex() > 0);
    }

    /**
     * The opener calls this once after construction. The constructor only builds the form, while
     * this method fills the port list and loads the current values into it.
     */
    public void abreConfiguracao() {

        this.getContentPane().setBackground(Color.WHITE);
        // The SignAC area is read-only for the user. Its text changes only through gerarSignAC,
        // the environment radio buttons and carregarInfos.
        txaSignAC.setEditable(false);

        // Não aceita valor inválido digitado na margem esquerda
        JFormattedTextField ftf = ((JSpinner.DefaultEditor) txtImpressoraMargemEsquerda.getEditor()).getTextField();
        // The spinner's default editor exposes a formatted text field. Turning off allowsInvalid
        // makes that field refuse any keystroke that leaves text the formatter cannot convert,
        // rather than holding the text until focus leaves.
        DefaultFormatter formatter = (DefaultFormatter) ftf.getFormatter();
        formatter.setAllowsInvalid(false);

        // Must run before carregarInfos, which searches ports for Global.portaBalanca to preselect
        // cmbPorta.
        ports.addAll(PortasSeriais.listar());

        cmbPorta.setModel(new javax.swing.DefaultComboBoxModel(ports.toArray()));
        try {
            carregarInfos();
        } catch (Exception e) {
            // Falha ao carregar não impede abrir a tela; o que não foi
            // carregado fica com o valor padrão da tela.
            VeloLog.logErro("Erro ao carregar informações da configuração; abrindo a tela mesmo assim", e);
        }

    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Each button group makes its set of radio buttons mutually exclusive, so selecting one
        // deselects the others in that group.
        rbgAmbienteSAT = new javax.swing.ButtonGroup();
        rbgTamanhoImpressao = new javax.swing.ButtonGroup();
        rbgTipoCupomTroca = new javax.swing.ButtonGroup();
        rbgTipoImpressaoDanfce = new javax.swing.ButtonGroup();
        rbgImpressaoCarneConf = new javax.swing.ButtonGroup();
        btnSair = new javax.swing.JButton();
        btnSalvar = new javax.swing.JButton();
        tpPrincipal = new javax.swing.JTabbedPane();
        jPanel4 = new javax.swing.JPanel();
        chkSalvarXMLLocalmente = new javax.swing.JCheckBox();
        txtDiretorio = new javax.swing.JTextField();
        jLabel6 = new javax.swing.JLabel();
        btnAlterar = new javax.swing.JButton();
        jLabel32 = new javax.swing.JLabel();
        cmbFormatoTela = new javax.swing.JComboBox<>();
        jLabel35 = new javax.swing.JLabel();
        cmbSolicitarCPFInicio = new javax.swing.JComboBox<>();
        chkRedimensionarPDV = new javax.swing.JCheckBox();
        chkHabTransmissaoContingencia = new javax.swing.JCheckBox();
        chkCopiarTabelasProdutoInicio = new javax.swing.JCheckBox();
        jPanel2 = new javax.swing.JPanel();
        cmbModeloBalanca = new javax.swing.JComboBox<>();
        jLabel2 = new javax.swing.JLabel();
        txtVelocidaceBalanca = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        cmbPorta = new javax.swing.JComboBox<>();
        pnPrevenda = new javax.swing.JPanel();
        jLabel7 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        btnTestarConexao = new javax.swing.JButton();
        txtServidor = new javax.swing.JTextField();
        chkPreVendaLocal = new javax.swing.JCheckBox();
        jPanel1 = new javax.swing.JPanel();
        btnConsultarSAT = new javax.swing.JButton();
        txtCodAtivacao = new javax.swing.JTextField();
        jLabel8 = new javax.swing.JLabel();
        jLabel9 = new javax.swing.JLabel();
        cmbModeloSAT = new javax.swing.JComboBox<>();
        jScrollPane1 = new javax.swing.JScrollPane();
        txaSignAC = new javax.swing.JTextArea();
        jLabel10 = new javax.swing.JLabel();
        btnGerarChaveSAT = new javax.swing.JButton();
        txtCnpjEmpresa = new javax.swing.JTextField();
        jLabel11 = new javax.swing.JLabel();
        txtNumCaixa = new javax.swing.JTextField();
        jLabel12 = new javax.swing.JLabel();
        cmbVersaoSAT = new javax.swing.JComboBox<>();
        jLabel14 = new javax.swing.JLabel();
        btnTesteFimaFimSAT = new javax.swing.JButton();
        rbProducaoSAT = new javax.swing.JRadioButton();
        rbHomologacaoSAT = new javax.swing.JRadioButton();
        jLabel15 = new javax.swing.JLabel();
        chkHabilitarMFe = new javax.swing.JCheckBox();
        chkHabilitarSAT = new javax.swing.JCheckBox();
        btnVincularChaveSAT = new javax.swing.JButton();
        btnStatusOperacionalSAT = new javax.swing.JButton();
        pnTef = new javax.swing.JPanel();
        jLabel31 = new javax.swing.JLabel();
        jLabel29 = new javax.swing.JLabel();
        // The combo is filled from ElevaTEFModelo.values(). Elsewhere its index is passed to
        // valueOfModeloCodigo and saved as TEF/HABILITAR, so the index and the model code are
        // treated as the same number.
        cmbIsTEF = new javax.swing.JComboBox(ElevaTEFModelo.values());
        cmbPortaPinPad = new javax.swing.JComboBox(ElevaTEFModelo.values());
        chkCupomReduzido = new javax.swing.JCheckBox();
        chkNFCeCarneTEF = new javax.swing.JCheckBox();
        pnSitef = new javax.swing.JPanel();
        jLabel20 = new javax.swing.JLabel();
        txtEnderecoServidorSitef = new javax.swing.JTextField();
        jLabel19 = new javax.swing.JLabel();
        txtIDTerminalSitef = new javax.swing.JTextField();
        txtCodigoLojaSitef = new javax.swing.JTextField();
        jLabel18 = new javax.swing.JLabel();
        pnScope = new javax.swing.JPanel();
        jLabel25 = new javax.swing.JLabel();
        txtEnderecoServidorScope = new javax.swing.JTextField();
        jLabel26 = new javax.swing.JLabel();
        txtFilialScope = new javax.swing.JTextField();
        txtEmpresaScope = new javax.swing.JTextField();
        jLabel27 = new javax.swing.JLabel();
        txtPdvScope = new javax.swing.JTextField();
        jLabel28 = new javax.swing.JLabel();
        pnDTEF = new javax.swing.JPanel();
        txtDirClienteDTEF = new javax.swing.JTextField();
        jLabel23 = new javax.swing.JLabel();
        btnAlterarDirClienteDTEF = new javax.swing.JButton();
        txtDirCuponsDTEF = new javax.swing.JTextField();
        jLabel24 = new javax.swing.JLabel();
        btnAlterarDirCuponsDTEF = new javax.swing.JButton();
        pnTEFDial = new javax.swing.JPanel();
        txtDirReq = new javax.swing.JTextField();
        jLabel21 = new javax.swing.JLabel();
        btnAlterarDirReq = new javax.swing.JButton();
        txtDirResp = new javax.swing.JTextField();
        jLabel22 = new javax.swing.JLabel();
        btnAlterarDirResp = new javax.swing.JButton();
        jLabel30 = new javax.swing.JLabel();
        cmbTipoImpressaoTEF = new javax.swing.JComboBox<>();
        jLabel38 = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        cmbImpressoras = new javax.swing.JComboBox<>();
        jLabel3 = new javax.swing.JLabel();
        chkPreview = new javax.swing.JCheckBox();
        jLabel13 = new javax.swing.JLabel();
        cmbImpressorasModelo = new javax.swing.JComboBox<>();
        chkGaveta = new javax.swing.JCheckBox();
        rb80mm = new javax.swing.JRadioButton();
        rb58mm = new javax.swing.JRadioButton();
        txtImpressoraMargemEsquerda = new javax.swing.JSpinner();
        jLabel17 = new javax.swing.JLabel();
        jLabel33 = new javax.swing.JLabel();
        cmbCupomTroca = new javax.swing.JComboBox<>();
        rbTipoItem = new javax.swing.JRadioButton();
        rbTipoCupom = new javax.swing.JRadioButton();
        jLabel34 = new javax.swing.JLabel();
        rbDanfceResumido = new javax.swing.JRadioButton();
        rbDanfceNormal = new javax.swing.JRadioButton();
        chkAbrirOpcoesImpressaoDanfce = new javax.swing.JCheckBox();
        chkImprimirNumeroPedido = new javax.swing.JCheckBox();
        txtSequenciaNumeracaoPedido = new javax.swing.JTextField();
        jLabel36 = new javax.swing.JLabel();
        jLabel37 = new javax.swing.JLabel();
        txtQtdVias = new javax.swing.JSpinner();
        jLabel39 = new javax.swing.JLabel();

        // With DISPOSE_ON_CLOSE and the windowClosed listener below, closing through the title bar
        // still runs sair.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(890, 550));
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });
        getContentPane().setLayout(null);

        btnSair.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnSair.setText("SAIR");
        btnSair.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSairActionPerformed(evt);
            }
        });
        getContentPane().add(btnSair);
        btnSair.setBounds(260, 430, 120, 40);

        btnSalvar.setBackground(Global.cor1);
        btnSalvar.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnSalvar.setForeground(new java.awt.Color(255, 255, 255));
        btnSalvar.setText("SALVAR");
        btnSalvar.setMaximumSize(new java.awt.Dimension(90, 25));
        btnSalvar.setMinimumSize(new java.awt.Dimension(90, 25));
        btnSalvar.setPreferredSize(new java.awt.Dimension(90, 25));
        btnSalvar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSalvarActionPerformed(evt);
            }
        });
        getContentPane().add(btnSalvar);
        btnSalvar.setBounds(490, 430, 120, 40);

        tpPrincipal.setBackground(new java.awt.Color(255, 255, 255));
        tpPrincipal.setForeground(new java.awt.Color(112, 112, 112));
        tpPrincipal.setTabLayoutPolicy(javax.swing.JTabbedPane.SCROLL_TAB_LAYOUT);
        tpPrincipal.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        tpPrincipal.setPreferredSize(new java.awt.Dimension(900, 500));

        jPanel4.setBackground(new java.awt.Color(255, 255, 255));
        jPanel4.setLayout(null);

        chkSalvarXMLLocalmente.setBackground(new java.awt.Color(255, 255, 255));
        chkSalvarXMLLocalmente.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        chkSalvarXMLLocalmente.setForeground(new java.awt.Color(112, 112, 112));
        // Checked by default, but carregarInfos overwrites it with Global.isSalvarXMLLocal.
        chkSalvarXMLLocalmente.setSelected(true);
        chkSalvarXMLLocalmente.setText("Salvar arquivos XML localmente");
        chkSalvarXMLLocalmente.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkSalvarXMLLocalmenteActionPerformed(evt);
            }
        });
        jPanel4.add(chkSalvarXMLLocalmente);
        chkSalvarXMLLocalmente.setBounds(20, 30, 310, 19);

        // Not editable by typing: the directory changes only through btnAlterar's folder chooser.
        txtDiretorio.setEditable(false);
        txtDiretorio.setBackground(new java.awt.Color(255, 255, 255));
        txtDiretorio.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        txtDiretorio.setDisabledTextColor(new java.awt.Color(255, 255, 255));
        jPanel4.add(txtDiretorio);
        txtDiretorio.setBounds(20, 80, 330, 30);

        jLabel6.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel6.setForeground(new java.awt.Color(112, 112, 112));
        jLabel6.setText("Diretório ");
        jPanel4.add(jLabel6);
        jLabel6.setBounds(20, 60, 310, 20);

        btnAlterar.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnAlterar.setForeground(Global.cor1);
        btnAlterar.setText("Alterar");
        btnAlterar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAlterarActionPerformed(evt);
            }
        });
        jPanel4.add(btnAlterar);
        btnAlterar.setBounds(350, 80, 80, 30);

        jLabel32.setFont(new java.awt.Font("Tahoma", 1, 12));
        jLabel32.setForeground(new java.awt.Color(112, 112, 112));
        jLabel32.setText("Solicitar CPF do cliente");
        jPanel4.add(jLabel32);
        jLabel32.setBounds(20, 220, 260, 15);

        cmbFormatoTela.setFont(new java.awt.Font("Tahoma", 1, 12));
        cmbFormatoTela.setForeground(new java.awt.Color(112, 112, 112));
        // The selected index is saved as LAYOUT/TELA and loaded from Global.isTelaCheia, so the
        // order of these three entries is part of the stored format.
        cmbFormatoTela.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Janela normal", "Janela expandido", "Tela cheia"}));
        jPanel4.add(cmbFormatoTela);
        cmbFormatoTela.setBounds(20, 160, 200, 30);

        jLabel35.setFont(new java.awt.Font("Tahoma", 1, 12));
        jLabel35.setForeground(new java.awt.Color(112, 112, 112));
        jLabel35.setText("Formato da tela ao iniciar");
        jPanel4.add(jLabel35);
        jLabel35.setBounds(20, 140, 260, 15);

        cmbSolicitarCPFInicio.setFont(new java.awt.Font("Tahoma", 1, 12));
        cmbSolicitarCPFInicio.setForeground(new java.awt.Color(112, 112, 112));
        // Index 1 means the CPF is asked at the start of the sale. salvar stores the index and
        // sets Global.solicitarCpfInicio to index == 1.
        cmbSolicitarCPFInicio.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Final da venda", "Inicio da venda"}));
        jPanel4.add(cmbSolicitarCPFInicio);
        cmbSolicitarCPFInicio.setBounds(20, 240, 200, 30);

        chkRedimensionarPDV.setBackground(new java.awt.Color(255, 255, 255));
        chkRedimensionarPDV.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        chkRedimensionarPDV.setForeground(new java.awt.Color(112, 112, 112));
        chkRedimensionarPDV.setSelected(true);
        chkRedimensionarPDV.setText("Redimensionar PDV automaticamente");
        chkRedimensionarPDV.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkRedimensionarPDVActionPerformed(evt);
            }
        });
        jPanel4.add(chkRedimensionarPDV);
        chkRedimensionarPDV.setBounds(370, 30, 310, 19);

        chkHabTransmissaoContingencia.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        chkHabTransmissaoContingencia.setForeground(new java.awt.Color(112, 112, 112));
        chkHabTransmissaoContingencia.setText("<html>Habilitar transmissão automática<br>de NFCe em contingência</html>");
        chkHabTransmissaoContingencia.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkHabTransmissaoContingenciaActionPerformed(evt);
            }
        });
        jPanel4.add(chkHabTransmissaoContingencia);
        chkHabTransmissaoContingencia.setBounds(370, 150, 310, 40);

        chkCopiarTabelasProdutoInicio.setBackground(new java.awt.Color(255, 255, 255));
        chkCopiarTabelasProdutoInicio.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        chkCopiarTabelasProdutoInicio.setForeground(new java.awt.Color(112, 112, 112));
        chkCopiarTabelasProdutoInicio.setText("<html>Carregar produtos do online<br>na inicialização do PDV</html>");
        jPanel4.add(chkCopiarTabelasProdutoInicio);
        chkCopiarTabelasProdutoInicio.setBounds(370, 200, 310, 40);

        tpPrincipal.addTab("Geral", jPanel4);

        jPanel2.setBackground(new java.awt.Color(255, 255, 255));
        jPanel2.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        jPanel2.setLayout(null);

        cmbModeloBalanca.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // The model is stored by index in BALANCA/MODELO and Global.tipoBalanca, so reordering
        // these entries would change what saved values mean.
        cmbModeloBalanca.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Nenhum", "Filizola BP, Toledo(prt3)", "Filizola MF e Pluris", "Toledo(prt1)", "Toledo(prt2)", "UPX Wind", "Urano POP"}));
        jPanel2.add(cmbModeloBalanca);
        cmbModeloBalanca.setBounds(20, 50, 300, 30);

        jLabel2.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel2.setForeground(new java.awt.Color(112, 112, 112));
        jLabel2.setText("Velocidade");
        jPanel2.add(jLabel2);
        jLabel2.setBounds(110, 90, 70, 20);

        txtVelocidaceBalanca.setDocument(new FormataValor(4, 0));
        txtVelocidaceBalanca.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        jPanel2.add(txtVelocidaceBalanca);
        txtVelocidaceBalanca.setBounds(110, 110, 70, 30);

        jLabel4.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel4.setForeground(new java.awt.Color(112, 112, 112));
        jLabel4.setText("Modelo");
        jPanel2.add(jLabel4);
        jLabel4.setBounds(20, 30, 310, 20);

        jLabel5.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel5.setForeground(new java.awt.Color(112, 112, 112));
        jLabel5.setText("Porta");
        jPanel2.add(jLabel5);
        jLabel5.setBounds(20, 90, 70, 20);

        cmbPorta.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        jPanel2.add(cmbPorta);
        cmbPorta.setBounds(20, 110, 80, 30);

        tpPrincipal.addTab("Balança checkout", jPanel2);

        pnPrevenda.setBackground(new java.awt.Color(255, 255, 255));
        pnPrevenda.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        pnPrevenda.setLayout(null);

        jLabel7.setFont(new java.awt.Font("Tahoma", 2, 10)); // NOI18N
        jLabel7.setText("Ex. localhost, 127.0.0.1, 10.0.0.1");
        pnPrevenda.add(jLabel7);
        jLabel7.setBounds(10, 110, 320, 20);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(112, 112, 112));
        jLabel1.setText("SERVIDOR");
        pnPrevenda.add(jLabel1);
        jLabel1.setBounds(10, 60, 310, 20);

        btnTestarConexao.setBackground(Global.cor1);
        btnTestarConexao.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnTestarConexao.setForeground(new java.awt.Color(255, 255, 255));
        btnTestarConexao.setText("Testar conexão");
        btnTestarConexao.setMaximumSize(new java.awt.Dimension(90, 25));
        btnTestarConexao.setMinimumSize(new java.awt.Dimension(90, 25));
        btnTestarConexao.setPreferredSize(new java.awt.Dimension(90, 25));
        btnTestarConexao.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnTestarConexaoActionPerformed(evt);
            }
        });
        pnPrevenda.add(btnTestarConexao);
        btnTestarConexao.setBounds(10, 150, 317, 40);

        txtServidor.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        txtServidor.setForeground(Global.cor1);
        txtServidor.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtServidor.setMargin(new java.awt.Insets(2, 2, 2, 20));
        txtServidor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtServidorActionPerformed(evt);
            }
        });
        txtServidor.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtServidorKeyPressed(evt);
            }
        });
        pnPrevenda.add(txtServidor);
        txtServidor.setBounds(10, 80, 317, 30);

        chkPreVendaLocal.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        chkPreVendaLocal.setForeground(new java.awt.Color(112, 112, 112));
        chkPreVendaLocal.setText("Importar pré venda local");
        chkPreVendaLocal.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkPreVendaLocalActionPerformed(evt);
            }
        });
        pnPrevenda.add(chkPreVendaLocal);
        chkPreVendaLocal.setBounds(10, 30, 270, 19);

        tpPrincipal.addTab("Pré venda desktop", pnPrevenda);

        jPanel1.setBackground(new java.awt.Color(255, 255, 255));
        jPanel1.setLayout(null);

        btnConsultarSAT.setText("Consultar SAT");
        btnConsultarSAT.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnConsultarSATActionPerformed(evt);
            }
        });
        jPanel1.add(btnConsultarSAT);
        btnConsultarSAT.setBounds(690, 200, 140, 30);

        txtCodAtivacao.setText("senha12345");
        jPanel1.add(txtCodAtivacao);
        txtCodAtivacao.setBounds(330, 80, 190, 30);

        jLabel8.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel8.setForeground(new java.awt.Color(112, 112, 112));
        jLabel8.setText("Cód de Ativação");
        jPanel1.add(jLabel8);
        jLabel8.setBounds(330, 60, 130, 20);

        jLabel9.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel9.setForeground(new java.awt.Color(112, 112, 112));
        jLabel9.setText("Chave de vinculação");
        jPanel1.add(jLabel9);
        jLabel9.setBounds(20, 180, 130, 20);

        cmbModeloSAT.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        // The index goes to SAT/MODELO, to Global.SATmodelo and to every SATCFeUtilitario call, so
        // the position of each entry is its model code.
        cmbModeloSAT.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"NENHUM", "CONTROL ID", "TANCA", "CS CARE", "GERTEC", "DARUMA", "ELGIN", "BEMATECH", "SWEDA", "DIMEP"}));
        jPanel1.add(cmbModeloSAT);
        cmbModeloSAT.setBounds(20, 80, 290, 30);

        txaSignAC.setColumns(20);
        txaSignAC.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        txaSignAC.setLineWrap(true);
        txaSignAC.setRows(5);
        jScrollPane1.setViewportView(txaSignAC);

        jPanel1.add(jScrollPane1);
        jScrollPane1.setBounds(20, 200, 660, 110);

        jLabel10.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel10.setForeground(new java.awt.Color(112, 112, 112));
        jLabel10.setText("Versão");
        jPanel1.add(jLabel10);
        jLabel10.setBounds(540, 60, 130, 20);

        btnGerarChaveSAT.setText("Gerar chave");
        btnGerarChaveSAT.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnGerarChaveSATActionPerformed(evt);
            }
        });
        jPanel1.add(btnGerarChaveSAT);
        btnGerarChaveSAT.setBounds(20, 320, 130, 40);

        txtCnpjEmpresa.setEditable(false);
        txtCnpjEmpresa.setBackground(new java.awt.Color(255, 255, 255));
        txtCnpjEmpresa.setDisabledTextColor(new java.awt.Color(0, 0, 0));
        txtCnpjEmpresa.setEnabled(false);
        jPanel1.add(txtCnpjEmpresa);
        txtCnpjEmpresa.setBounds(20, 140, 190, 30);

        jLabel11.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel11.setForeground(new java.awt.Color(112, 112, 112));
        jLabel11.setText("CNPJ:");
        jPanel1.add(jLabel11);
        jLabel11.setBounds(20, 120, 130, 20);

        txtNumCaixa.setDocument(new FormataValor(4, 0));
        txtNumCaixa.setDisabledTextColor(new java.awt.Color(255, 255, 255));
        jPanel1.add(txtNumCaixa);
        txtNumCaixa.setBounds(230, 140, 80, 30);

        jLabel12.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel12.setForeground(new java.awt.Color(112, 112, 112));
        jLabel12.setText("Ambiente:");
        jPanel1.add(jLabel12);
        jLabel12.setBounds(350, 120, 80, 20);

        // The version is selected by item text rather than index. carregarInfos calls
        // setSelectedItem(Global.SATVersao), and a version missing from this list leaves the
        // previous selection in place.
        cmbVersaoSAT.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"0.07", "0.08"}));
        jPanel1.add(cmbVersaoSAT);
        cmbVersaoSAT.setBounds(540, 80, 70, 30);

        jLabel14.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel14.setForeground(new java.awt.Color(112, 112, 112));
        jLabel14.setText("Modelo");
        jPanel1.add(jLabel14);
        jLabel14.setBounds(20, 60, 130, 20);

        btnTesteFimaFimSAT.setText("Teste Fim a Fim");
        btnTesteFimaFimSAT.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnTesteFimaFimSATActionPerformed(evt);
            }
        });
        jPanel1.add(btnTesteFimaFimSAT);
        btnTesteFimaFimSAT.setBounds(690, 280, 140, 30);

        rbgAmbienteSAT.add(rbProducaoSAT);
        rbProducaoSAT.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        rbProducaoSAT.setForeground(new java.awt.Color(112, 112, 112));
        // Production is the default. rbProducaoSAT has a change listener rather than an action
        // listener, so setSelected calls made in code also reach rbProducaoSATStateChanged.
        rbProducaoSAT.setSelected(true);
        rbProducaoSAT.setText("Produção");
        rbProducaoSAT.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                rbProducaoSATStateChanged(evt);
            }
        });
        jPanel1.add(rbProducaoSAT);
        rbProducaoSAT.setBounds(350, 140, 130, 30);

        rbgAmbienteSAT.add(rbHomologacaoSAT);
        rbHomologacaoSAT.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        rbHomologacaoSAT.setForeground(new java.awt.Color(112, 112, 112));
        rbHomologacaoSAT.setText("Homologação");
        rbHomologacaoSAT.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbHomologacaoSATActionPerformed(evt);
            }
        });
        jPanel1.add(rbHomologacaoSAT);
        rbHomologacaoSAT.setBounds(490, 140, 170, 30);

        jLabel15.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel15.setForeground(new java.awt.Color(112, 112, 112));
        jLabel15.setText("Caixa:");
        jPanel1.add(jLabel15);
        jLabel15.setBounds(230, 120, 80, 20);

        chkHabilitarMFe.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        chkHabilitarMFe.setForeground(new java.awt.Color(112, 112, 112));
        chkHabilitarMFe.setText("Habilitar MFE(CE)");
        chkHabilitarMFe.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkHabilitarMFeActionPerformed(evt);
            }
        });
        jPanel1.add(chkHabilitarMFe);
        chkHabilitarMFe.setBounds(230, 20, 170, 19);

        chkHabilitarSAT.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        chkHabilitarSAT.setForeground(new java.awt.Color(112, 112, 112));
        chkHabilitarSAT.setText("Habilitar SAT");
        chkHabilitarSAT.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkHabilitarSATActionPerformed(evt);
            }
        });
        jPanel1.add(chkHabilitarSAT);
        chkHabilitarSAT.setBounds(20, 20, 160, 19);

        btnVincularChaveSAT.setText("Vincular chave");
        btnVincularChaveSAT.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnVincularChaveSATActionPerformed(evt);
            }
        });
        jPanel1.add(btnVincularChaveSAT);
        btnVincularChaveSAT.setBounds(550, 320, 130, 40);

        btnStatusOperacionalSAT.setText("Status Operacional");
        btnStatusOperacionalSAT.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStatusOperacionalSATActionPerformed(evt);
            }
        });
        jPanel1.add(btnStatusOperacionalSAT);
        btnStatusOperacionalSAT.setBounds(690, 240, 140, 30);

        tpPrincipal.addTab("S@T/MFe", jPanel1);

        pnTef.setBackground(new java.awt.Color(255, 255, 255));
        pnTef.setLayout(null);

        jLabel31.setFont(new java.awt.Font("Tahoma", 3, 10)); // NOI18N
        jLabel31.setForeground(new java.awt.Color(0, 0, 255));
        jLabel31.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel31.setText("***As configurações de TEF só terão efeito após a reinicialização do PDV");
        pnTef.add(jLabel31);
        jLabel31.setBounds(350, 360, 480, 13);

        jLabel29.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel29.setForeground(new java.awt.Color(112, 112, 112));
        jLabel29.setText("TEF:");
        pnTef.add(jLabel29);
        jLabel29.setBounds(20, 10, 180, 20);

        cmbIsTEF.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        cmbIsTEF.setForeground(new java.awt.Color(112, 112, 112));
        cmbIsTEF.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbIsTEFActionPerformed(evt);
            }
        });
        pnTef.add(cmbIsTEF);
        cmbIsTEF.setBounds(20, 30, 190, 30);

        cmbPortaPinPad.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        cmbPortaPinPad.setForeground(new java.awt.Color(112, 112, 112));
        // Index 0 means automatic and index n means COMn. salvar writes the index to
        // TEF/PORTA_PIN_PAD and turns index 0 into AUTO_USB in CliSitef.ini.
        cmbPortaPinPad.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"AUTO", "COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8", "COM9", "COM10"}));
        cmbPortaPinPad.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbPortaPinPadActionPerformed(evt);
            }
        });
        pnTef.add(cmbPortaPinPad);
        cmbPortaPinPad.setBounds(240, 30, 110, 30);

        chkCupomReduzido.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        chkCupomReduzido.setForeground(new java.awt.Color(112, 112, 112));
        chkCupomReduzido.setText("Cupom reduzido");
        pnTef.add(chkCupomReduzido);
        chkCupomReduzido.setBounds(640, 30, 150, 30);

        chkNFCeCarneTEF.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        chkNFCeCarneTEF.setForeground(new java.awt.Color(112, 112, 112));
        chkNFCeCarneTEF.setText("Emitir NFCe do recebimento de carnê no TEF");
        chkNFCeCarneTEF.setActionCommand("Emitir NFCe do recebimento de carnê");
        chkNFCeCarneTEF.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkNFCeCarneTEFActionPerformed(evt);
            }
        });
        pnTef.add(chkNFCeCarneTEF);
        chkNFCeCarneTEF.setBounds(20, 70, 380, 30);

        pnSitef.setBackground(new java.awt.Color(255, 255, 255));
        pnSitef.setLayout(null);

        jLabel20.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel20.setForeground(new java.awt.Color(112, 112, 112));
        jLabel20.setText("Endereço servidor SiTEF:");
        pnSitef.add(jLabel20);
        jLabel20.setBounds(10, 130, 190, 20);

        txtEnderecoServidorSitef.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        pnSitef.add(txtEnderecoServidorSitef);
        txtEnderecoServidorSitef.setBounds(10, 150, 190, 30);

        jLabel19.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel19.setForeground(new java.awt.Color(112, 112, 112));
        jLabel19.setText("ID do Terminal:");
        pnSitef.add(jLabel19);
        jLabel19.setBounds(10, 70, 190, 20);

        txtIDTerminalSitef.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtIDTerminalSitef.setDisabledTextColor(new java.awt.Color(255, 255, 255));
        pnSitef.add(txtIDTerminalSitef);
        txtIDTerminalSitef.setBounds(10, 90, 190, 30);

        txtCodigoLojaSitef.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtCodigoLojaSitef.setDisabledTextColor(new java.awt.Color(0, 0, 0));
        pnSitef.add(txtCodigoLojaSitef);
        txtCodigoLojaSitef.setBounds(10, 30, 190, 30);

        jLabel18.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel18.setForeground(new java.awt.Color(112, 112, 112));
        jLabel18.setText("Código da loja:");
        pnSitef.add(jLabel18);
        jLabel18.setBounds(10, 10, 190, 20);

        // pnSitef, pnScope, pnDTEF and pnTEFDial all get the same bounds on pnTef.
        // cmbIsTEFActionPerformed toggles their visibility so that only the panel for the chosen
        // provider shows.
        pnTef.add(pnSitef);
        pnSitef.setBounds(10, 100, 810, 250);

        pnScope.setBackground(new java.awt.Color(255, 255, 255));
        pnScope.setLayout(null);

        jLabel25.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel25.setForeground(new java.awt.Color(112, 112, 112));
        jLabel25.setText("Endereço servidor Scope:");
        pnScope.add(jLabel25);
        jLabel25.setBounds(10, 190, 190, 20);

        txtEnderecoServidorScope.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        pnScope.add(txtEnderecoServidorScope);
        txtEnderecoServidorScope.setBounds(10, 210, 190, 30);

        jLabel26.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel26.setForeground(new java.awt.Color(112, 112, 112));
        jLabel26.setText("Filial:");
        pnScope.add(jLabel26);
        jLabel26.setBounds(10, 70, 190, 20);

        txtFilialScope.setDocument(new FormataValor(4,0));
        txtFilialScope.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtFilialScope.setDisabledTextColor(new java.awt.Color(255, 255, 255));
        pnScope.add(txtFilialScope);
        txtFilialScope.setBounds(10, 90, 190, 30);

        txtEmpresaScope.setDocument(new FormataValor(4,0));
        txtEmpresaScope.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtEmpresaScope.setDisabledTextColor(new java.awt.Color(0, 0, 0));
        pnScope.add(txtEmpresaScope);
        txtEmpresaScope.setBounds(10, 30, 190, 30);

        jLabel27.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel27.setForeground(new java.awt.Color(112, 112, 112));
        jLabel27.setText("Empresa:");
        pnScope.add(jLabel27);
        jLabel27.setBounds(10, 10, 190, 20);

        txtPdvScope.setDocument(new FormataValor(3,0));
        txtPdvScope.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtPdvScope.setDisabledTextColor(new java.awt.Color(255, 255, 255));
        pnScope.add(txtPdvScope);
        txtPdvScope.setBounds(10, 150, 190, 30);

        jLabel28.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel28.setForeground(new java.awt.Color(112, 112, 112));
        jLabel28.setText("PDV:");
        pnScope.add(jLabel28);
        jLabel28.setBounds(10, 130, 190, 20);

        pnTef.add(pnScope);
        pnScope.setBounds(10, 100, 810, 250);

        pnDTEF.setLayout(null);

        txtDirClienteDTEF.setEditable(false);
        txtDirClienteDTEF.setBackground(new java.awt.Color(255, 255, 255));
        txtDirClienteDTEF.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        txtDirClienteDTEF.setDisabledTextColor(new java.awt.Color(255, 255, 255));
        pnDTEF.add(txtDirClienteDTEF);
        txtDirClienteDTEF.setBounds(190, 20, 400, 30);

        jLabel23.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel23.setForeground(new java.awt.Color(112, 112, 112));
        jLabel23.setText("Diretório base cliente TEF: ");
        pnDTEF.add(jLabel23);
        jLabel23.setBounds(10, 20, 180, 30);

        btnAlterarDirClienteDTEF.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnAlterarDirClienteDTEF.setText("Alterar");
        btnAlterarDirClienteDTEF.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAlterarDirClienteDTEFActionPerformed(evt);
            }
        });
        pnDTEF.add(btnAlterarDirClienteDTEF);
        btnAlterarDirClienteDTEF.setBounds(590, 20, 80, 30);

        txtDirCuponsDTEF.setEditable(false);
        txtDirCuponsDTEF.setBackground(new java.awt.Color(255, 255, 255));
        txtDirCuponsDTEF.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        txtDirCuponsDTEF.setDisabledTextColor(new java.awt.Color(255, 255, 255));
        pnDTEF.add(txtDirCuponsDTEF);
        txtDirCuponsDTEF.setBounds(190, 80, 400, 30);

        jLabel24.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel24.setForeground(new java.awt.Color(112, 112, 112));
        jLabel24.setText("Diretório cupons TEF:");
        pnDTEF.add(jLabel24);
        jLabel24.setBounds(10, 80, 180, 30);

        btnAlterarDirCuponsDTEF.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnAlterarDirCuponsDTEF.setText("Alterar");
        btnAlterarDirCuponsDTEF.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAlterarDirCuponsDTEFActionPerformed(evt);
            }
        });
        pnDTEF.add(btnAlterarDirCuponsDTEF);
        btnAlterarDirCuponsDTEF.setBounds(590, 80, 80, 30);

        pnTef.add(pnDTEF);
        pnDTEF.setBounds(10, 100, 810, 250);

        pnTEFDial.setBackground(new java.awt.Color(255, 255, 255));
        pnTEFDial.setLayout(null);

        txtDirReq.setEditable(false);
        txtDirReq.setBackground(new java.awt.Color(255, 255, 255));
        txtDirReq.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        txtDirReq.setDisabledTextColor(new java.awt.Color(255, 255, 255));
        pnTEFDial.add(txtDirReq);
        txtDirReq.setBounds(120, 20, 470, 30);

        jLabel21.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel21.setForeground(new java.awt.Color(112, 112, 112));
        jLabel21.setText("Diretório Req: ");
        pnTEFDial.add(jLabel21);
        jLabel21.setBounds(10, 20, 130, 30);

        btnAlterarDirReq.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnAlterarDirReq.setText("Alterar");
        btnAlterarDirReq.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAlterarDirReqActionPerformed(evt);
            }
        });
        pnTEFDial.add(btnAlterarDirReq);
        btnAlterarDirReq.setBounds(590, 20, 80, 30);

        txtDirResp.setEditable(false);
        txtDirResp.setBackground(new java.awt.Color(255, 255, 255));
        txtDirResp.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        txtDirResp.setDisabledTextColor(new java.awt.Color(255, 255, 255));
        pnTEFDial.add(txtDirResp);
        txtDirResp.setBounds(120, 80, 470, 30);

        jLabel22.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel22.setForeground(new java.awt.Color(112, 112, 112));
        jLabel22.setText("Diretório Resp:");
        pnTEFDial.add(jLabel22);
        jLabel22.setBounds(10, 80, 120, 30);

        btnAlterarDirResp.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnAlterarDirResp.setText("Alterar");
        btnAlterarDirResp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAlterarDirRespActionPerformed(evt);
            }
        });
        pnTEFDial.add(btnAlterarDirResp);
        btnAlterarDirResp.setBounds(590, 80, 80, 30);

        pnTef.add(pnTEFDial);
        pnTEFDial.setBounds(10, 100, 810, 250);

        jLabel30.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel30.setForeground(new java.awt.Color(112, 112, 112));
        jLabel30.setText("Impressão:");
        pnTef.add(jLabel30);
        jLabel30.setBounds(380, 10, 130, 20);

        cmbTipoImpressaoTEF.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        cmbTipoImpressaoTEF.setForeground(new java.awt.Color(112, 112, 112));
        // The index is stored as TEF/TIPO_IMPRESSAO and in Global.tipoImpressaoTEF.
        cmbTipoImpressaoTEF.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Imprimir todas as vias", "Solicitar Via Cliente", "Solicitar Via Lojista", "Solicitar todas as vias"}));
        cmbTipoImpressaoTEF.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbTipoImpressaoTEFActionPerformed(evt);
            }
        });
        pnTef.add(cmbTipoImpressaoTEF);
        cmbTipoImpressaoTEF.setBounds(380, 30, 240, 30);

        jLabel38.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel38.setForeground(new java.awt.Color(112, 112, 112));
        jLabel38.setText("Porta do Pin Pad:");
        pnTef.add(jLabel38);
        jLabel38.setBounds(240, 10, 130, 20);

        tpPrincipal.addTab("TEF", pnTef);

        jPanel3.setBackground(new java.awt.Color(255, 255, 255));
        jPanel3.setLayout(null);

        cmbImpressoras.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        cmbImpressoras.setForeground(new java.awt.Color(112, 112, 112));
        jPanel3.add(cmbImpressoras);
        cmbImpressoras.setBounds(20, 50, 290, 30);

        jLabel3.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel3.setForeground(new java.awt.Color(112, 112, 112));
        jLabel3.setText("Modelo");
        jPanel3.add(jLabel3);
        jLabel3.setBounds(350, 30, 130, 20);

        chkPreview.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        chkPreview.setForeground(new java.awt.Color(112, 112, 112));
        chkPreview.setText("Preview");
        chkPreview.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkPreviewActionPerformed(evt);
            }
        });
        jPanel3.add(chkPreview);
        chkPreview.setBounds(20, 90, 190, 19);

        jLabel13.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel13.setForeground(new java.awt.Color(112, 112, 112));
        jLabel13.setText("Margem esquerda");
        jPanel3.add(jLabel13);
        jLabel13.setBounds(530, 90, 190, 20);

        cmbImpressorasModelo.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        cmbImpressorasModelo.setForeground(new java.awt.Color(112, 112, 112));
        cmbImpressorasModelo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Genérica", "Elgin I7", "Elgin I9", "Epson TM T20", "Epson TM T20X", "Bematech MP 4200", "Bematech MP 2500", "Daruma 700", "Control Id", " "}));
        jPanel3.add(cmbImpressorasModelo);
        cmbImpressorasModelo.setBounds(350, 50, 290, 30);

        chkGaveta.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        chkGaveta.setForeground(new java.awt.Color(112, 112, 112));
        chkGaveta.setText("Habilitar gaveta");
        chkGaveta.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkGavetaActionPerformed(evt);
            }
        });
        jPanel3.add(chkGaveta);
        chkGaveta.setBounds(20, 120, 190, 19);

        // Neither size button starts selected. carregarInfos sets only rb58mm, and salvar saves
        // any state other than 58 mm as 80 mm.
        rbgTamanhoImpressao.add(rb80mm);
        rb80mm.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        rb80mm.setForeground(new java.awt.Color(112, 112, 112));
        rb80mm.setText("80mm");
        jPanel3.add(rb80mm);
        rb80mm.setBounds(350, 120, 80, 20);

        rbgTamanhoImpressao.add(rb58mm);
        rb58mm.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        rb58mm.setForeground(new java.awt.Color(112, 112, 112));
        rb58mm.setText("58mm");
        jPanel3.add(rb58mm);
        rb58mm.setBounds(430, 120, 80, 20);

        txtImpressoraMargemEsquerda.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        // The left margin starts at 4 and may range from -10 to 10. abreConfiguracao further
        // restricts what can be typed in the spinner's editor.
        txtImpressoraMargemEsquerda.setModel(new javax.swing.SpinnerNumberModel(4, -10, 10, 1));
        jPanel3.add(txtImpressoraMargemEsquerda);
        txtImpressoraMargemEsquerda.setBounds(530, 110, 60, 30);

        jLabel17.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel17.setForeground(new java.awt.Color(112, 112, 112));
        jLabel17.setText("Tamanho da impressão ");
        jPanel3.add(jLabel17);
        jLabel17.setBounds(350, 90, 190, 20);

        jLabel33.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel33.setForeground(new java.awt.Color(112, 112, 112));
        jLabel33.setText("Impressora");
        jPanel3.add(jLabel33);
        jLabel33.setBounds(20, 30, 130, 20);

        cmbCupomTroca.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        cmbCupomTroca.setForeground(new java.awt.Color(112, 112, 112));
        // Index 0, 1 or 2 is saved as VALE_TROCA/IMPRIMIR and in Global.cupomTroca.
        cmbCupomTroca.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Não imprimir", "Perguntar ao finalizar", "Sempre imprimir"}));
        cmbCupomTroca.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbCupomTrocaActionPerformed(evt);
            }
        });
        jPanel3.add(cmbCupomTroca);
        cmbCupomTroca.setBounds(20, 190, 230, 30);

        rbgTipoCupomTroca.add(rbTipoItem);
        rbTipoItem.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        rbTipoItem.setForeground(new java.awt.Color(112, 112, 112));
        rbTipoItem.setSelected(true);
        rbTipoItem.setText("Por item");
        rbTipoItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbTipoItemActionPerformed(evt);
            }
        });
        jPanel3.add(rbTipoItem);
        rbTipoItem.setBounds(20, 230, 130, 20);

        rbgTipoCupomTroca.add(rbTipoCupom);
        rbTipoCupom.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        rbTipoCupom.setForeground(new java.awt.Color(112, 112, 112));
        rbTipoCupom.setText("Cupom");
        jPanel3.add(rbTipoCupom);
        rbTipoCupom.setBounds(150, 230, 98, 20);

        jLabel34.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel34.setForeground(new java.awt.Color(112, 112, 112));
        jLabel34.setText("Quantidade de vías (Venda)");
        jPanel3.add(jLabel34);
        jLabel34.setBounds(350, 260, 200, 20);

        rbgTipoImpressaoDanfce.add(rbDanfceResumido);
        rbDanfceResumido.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        rbDanfceResumido.setForeground(new java.awt.Color(112, 112, 112));
        rbDanfceResumido.setText("Resumido");
        jPanel3.add(rbDanfceResumido);
        rbDanfceResumido.setBounds(460, 190, 120, 30);

        rbgTipoImpressaoDanfce.add(rbDanfceNormal);
        rbDanfceNormal.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        rbDanfceNormal.setForeground(new java.awt.Color(112, 112, 112));
        rbDanfceNormal.setSelected(true);
        rbDanfceNormal.setText("Normal");
        jPanel3.add(rbDanfceNormal);
        rbDanfceNormal.setBounds(350, 190, 110, 30);

        chkAbrirOpcoesImpressaoDanfce.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        chkAbrirOpcoesImpressaoDanfce.setForeground(new java.awt.Color(112, 112, 112));
        chkAbrirOpcoesImpressaoDanfce.setText("Abrir opções de impressão ao transmitir");
        jPanel3.add(chkAbrirOpcoesImpressaoDanfce);
        chkAbrirOpcoesImpressaoDanfce.setBounds(350, 220, 420, 30);

        chkImprimirNumeroPedido.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        chkImprimirNumeroPedido.setForeground(new java.awt.Color(112, 112, 112));
        chkImprimirNumeroPedido.setText("Imprimir número de pedido para entrega");
        chkImprimirNumeroPedido.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkImprimirNumeroPedidoActionPerformed(evt);
            }
        });
        jPanel3.add(chkImprimirNumeroPedido);
        chkImprimirNumeroPedido.setBounds(20, 280, 300, 19);

        txtSequenciaNumeracaoPedido.setDocument(new FormataValor(3,0));
        txtSequenciaNumeracaoPedido.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        txtSequenciaNumeracaoPedido.setForeground(new java.awt.Color(112, 112, 112));
        txtSequenciaNumeracaoPedido.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // Starts at 0. carregarInfos replaces it with NUMERACAO_PEDIDO/SEQ from the INI and falls
        // back to 0 when that read throws.
        txtSequenciaNumeracaoPedido.setText("0");
        jPanel3.add(txtSequenciaNumeracaoPedido);
        txtSequenciaNumeracaoPedido.setBounds(20, 330, 70, 30);

        jLabel36.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel36.setForeground(new java.awt.Color(112, 112, 112));
        jLabel36.setText("Cupom de troca");
        jPanel3.add(jLabel36);
        jLabel36.setBounds(20, 170, 130, 20);

        jLabel37.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel37.setForeground(new java.awt.Color(112, 112, 112));
        jLabel37.setText("Sequência da numeração ");
        jPanel3.add(jLabel37);
        jLabel37.setBounds(20, 310, 200, 20);

        txtQtdVias.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        // Copies per sale, from 1 to 4, stored as IMPRESSORA/QUANTIDADE_VIAS and in
        // Global.qtdViasImpressao.
        txtQtdVias.setModel(new javax.swing.SpinnerNumberModel(1, 1, 4, 1));
        jPanel3.add(txtQtdVias);
        txtQtdVias.setBounds(350, 280, 60, 30);

        jLabel39.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel39.setForeground(new java.awt.Color(112, 112, 112));
        jLabel39.setText("Padrão impressão DANFCe");
        jPanel3.add(jLabel39);
        jLabel39.setBounds(350, 170, 230, 20);

        tpPrincipal.addTab("Impressão", jPanel3);

        getContentPane().add(tpPrincipal);
        tpPrincipal.setBounds(10, 0, 850, 410);
        tpPrincipal.getAccessibleContext().setAccessibleName("");

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Pressing Enter in the server field saves and closes, the same as SALVAR.
     */
    private void txtServidorActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtServidorActionPerformed
        salvar();
    }//GEN-LAST:event_txtServidorActionPerformed

    private void btnTestarConexaoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnTestarConexaoActionPerformed
        Connection con = null;
        ResultSet resultSet = null;
        try {
            // Connects to the typed host on port 33306, database pdv. Any failure, including an
            // unreachable host, ends in the catch with the not-found message.
            con = ConexaoManager.conectar(txtServidor.getText() + ":33306", "pdv", "db_usuario", "DB_PASSWORD_PLACEHOLDER");

            //Verifica se existe a tabela elevaempresa
            resultSet = con.getMetaData().getTables("pdv", "pdv", "elevaempresa", null);
            if (resultSet.next()) {
                JOptionPane.showMessageDialog(null, "Conexão realizada com sucesso.", "Atenção", JOptionPane.PLAIN_MESSAGE);
            }else{
                JOptionPane.showMessageDialog(null, "Servidor não localizado.", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            }
            resultSet.close();
        } catch (Exception ex) {            
            JOptionPane.showMessageDialog(null, "Servidor não localizado.", "Atenção", JOptionPane.INFORMATION_MESSAGE);
        } finally {
            // Runs on every path, so the result set and connection are released whether the test
            // passed, found nothing or threw.
            ConexaoManager.fechar(null, resultSet, con);
        }

    }//GEN-LAST:event_btnTestarConexaoActionPerformed

    private void btnSairActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSairActionPerformed
        sair();
    }//GEN-LAST:event_btnSairActionPerformed

    private void txtServidorKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtServidorKeyPressed
        // 27 and 10 are the key codes for Escape and Enter: Escape leaves without saving, and
        // Enter saves and closes.
        if (evt.getKeyCode() == 27) {
            sair();
        } else if (evt.getKeyCode() == 10) {
            salvar();
        }
    }//GEN-LAST:event_txtServidorKeyPressed

    private void formWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
        // Any dispose of this dialog, including the one at the end of salvar, fires windowClosed.
        // So sair runs on every close and servidor ends up empty.
        sair();
    }//GEN-LAST:event_formWindowClosed

    private void btnSalvarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSalvarActionPerformed
        salvar();
    }//GEN-LAST:event_btnSalvarActionPerformed

    private void chkPreVendaLocalActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chkPreVendaLocalActionPerformed
    }//GEN-LAST:event_chkPreVendaLocalActionPerformed

    private void chkPreviewActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chkPreviewActionPerformed
    }//GEN-LAST:event_chkPreviewActionPerformed

    private void chkSalvarXMLLocalmenteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chkSalvarXMLLocalmenteActionPerformed
    }//GEN-LAST:event_chkSalvarXMLLocalmenteActionPerformed

    private void btnAlterarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAlterarActionPerformed
        // The chooser opens at the current directory text. Approving keeps the selected folder, or
        // the chooser's current directory when nothing is selected. Cancelling only shows a
        // warning and keeps the old value.
        JFileChooser chooser = new JFileChooser(txtDiretorio.getText());
        chooser.setDialogTitle("Selecione a pasta");
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File pasta = chooser.getSelectedFile() != null ? chooser.getSelectedFile() : chooser.getCurrentDirectory();
            txtDiretorio.setText(pasta.getAbsolutePath());
        } else {
            javax.swing.JOptionPane.showMessageDialog(this, "Pasta não selecionada", "Atenção", javax.swing.JOptionPane.WARNING_MESSAGE);
        }

    }//GEN-LAST:event_btnAlterarActionPerformed
    Random gerador = new Random();
    private javax.swing.JButton btnAlterar;
    private javax.swing.JButton btnAlterarDirClienteDTEF;
    private javax.swing.JButton btnAlterarDirCuponsDTEF;
    private javax.swing.JButton btnAlterarDirReq;
    private javax.swing.JButton btnAlterarDirResp;
    private javax.swing.JButton btnConsultarSAT;
    private javax.swing.JButton btnGerarChaveSAT;
    private javax.swing.JButton btnSair;
    private javax.swing.JButton btnSalvar;
    private javax.swing.JButton btnStatusOperacionalSAT;
    private javax.swing.JButton btnTestarConexao;
    private javax.swing.JButton btnTesteFimaFimSAT;
    private javax.swing.JButton btnVincularChaveSAT;
    private javax.swing.JCheckBox chkAbrirOpcoesImpressaoDanfce;
    private javax.swing.JCheckBox chkCupomReduzido;
    private javax.swing.JCheckBox chkGaveta;
    private javax.swing.JCheckBox chkCopiarTabelasProdutoInicio;
    private javax.swing.JCheckBox chkHabTransmissaoContingencia;
    private javax.swing.JCheckBox chkHabilitarMFe;
    private javax.swing.JCheckBox chkHabilitarSAT;
    private javax.swing.JCheckBox chkImprimirNumeroPedido;
    private javax.swing.JCheckBox chkNFCeCarneTEF;
    private javax.swing.JCheckBox chkPreVendaLocal;
    private javax.swing.JCheckBox chkPreview;
    private javax.swing.JCheckBox chkRedimensionarPDV;
    private javax.swing.JCheckBox chkSalvarXMLLocalmente;
    private javax.swing.JComboBox<String> cmbCupomTroca;
    private javax.swing.JComboBox<String> cmbFormatoTela;
    private javax.swing.JComboBox<String> cmbImpressoras;
    private javax.swing.JComboBox<String> cmbImpressorasModelo;
    private javax.swing.JComboBox<String> cmbIsTEF;
    private javax.swing.JComboBox<String> cmbModeloBalanca;
    private javax.swing.JComboBox<String> cmbModeloSAT;
    private javax.swing.JComboBox<String> cmbPorta;
    private javax.swing.JComboBox<String> cmbPortaPinPad;
    private javax.swing.JComboBox<String> cmbSolicitarCPFInicio;
    private javax.swing.JComboBox<String> cmbTipoImpressaoTEF;
    private javax.swing.JComboBox<String> cmbVersaoSAT;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel17;
    private javax.swing.JLabel jLabel18;
    private javax.swing.JLabel jLabel19;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel20;
    private javax.swing.JLabel jLabel21;
    private javax.swing.JLabel jLabel22;
    private javax.swing.JLabel jLabel23;
    private javax.swing.JLabel jLabel24;
    private javax.swing.JLabel jLabel25;
    private javax.swing.JLabel jLabel26;
    private javax.swing.JLabel jLabel27;
    private javax.swing.JLabel jLabel28;
    private javax.swing.JLabel jLabel29;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel30;
    private javax.swing.JLabel jLabel31;
    private javax.swing.JLabel jLabel32;
    private javax.swing.JLabel jLabel33;
    private javax.swing.JLabel jLabel34;
    private javax.swing.JLabel jLabel35;
    private javax.swing.JLabel jLabel36;
    private javax.swing.JLabel jLabel37;
    private javax.swing.JLabel jLabel38;
    private javax.swing.JLabel jLabel39;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JPanel pnDTEF;
    private javax.swing.JPanel pnPrevenda;
    private javax.swing.JPanel pnScope;
    private javax.swing.JPanel pnSitef;
    private javax.swing.JPanel pnTEFDial;
    private javax.swing.JPanel pnTef;
    private javax.swing.JRadioButton rb58mm;
    private javax.swing.JRadioButton rb80mm;
    private javax.swing.JRadioButton rbDanfceNormal;
    private javax.swing.JRadioButton rbDanfceResumido;
    private javax.swing.JRadioButton rbHomologacaoSAT;
    private javax.swing.JRadioButton rbProducaoSAT;
    private javax.swing.JRadioButton rbTipoCupom;
    private javax.swing.JRadioButton rbTipoItem;
    private javax.swing.ButtonGroup rbgAmbienteSAT;
    private javax.swing.ButtonGroup rbgImpressaoCarneConf;
    private javax.swing.ButtonGroup rbgTamanhoImpressao;
    private javax.swing.ButtonGroup rbgTipoCupomTroca;
    private javax.swing.ButtonGroup rbgTipoImpressaoDanfce;
    public javax.swing.JTabbedPane tpPrincipal;
    private javax.swing.JTextArea txaSignAC;
    private javax.swing.JTextField txtCnpjEmpresa;
    private javax.swing.JTextField txtCodAtivacao;
    private javax.swing.JTextField txtCodigoLojaSitef;
    private javax.swing.JTextField txtDirClienteDTEF;
    private javax.swing.JTextField txtDirCuponsDTEF;
    private javax.swing.JTextField txtDirReq;
    private javax.swing.JTextField txtDirResp;
    private javax.swing.JTextField txtDiretorio;
    private javax.swing.JTextField txtEmpresaScope;
    private javax.swing.JTextField txtEnderecoServidorScope;
    private javax.swing.JTextField txtEnderecoServidorSitef;
    private javax.swing.JTextField txtFilialScope;
    private javax.swing.JTextField txtIDTerminalSitef;
    private javax.swing.JSpinner txtImpressoraMargemEsquerda;
    private javax.swing.JTextField txtNumCaixa;
    private javax.swing.JTextField txtPdvScope;
    private javax.swing.JSpinner txtQtdVias;
    private javax.swing.JTextField txtSequenciaNumeracaoPedido;
    private javax.swing.JTextField txtServidor;
    private javax.swing.JTextField txtVelocidaceBalanca;
    // End of variables declaration//GEN-END:variables

    private void btnConsultarSATActionPerformed(ActionEvent evt) {

        // Sends the model index and the MFe flag. A non-empty reply is shown as an information
        // message (type 1); an empty reply shows nothing.
        String resposta = SATCFeUtilitario.consultar(cmbModeloSAT.getSelectedIndex(), chkHabilitarMFe.isSelected());
        if (!resposta.equalsIgnoreCase("")) {
            javax.swing.JOptionPane.showMessageDialog(this, resposta, "", 1);
        }

    }

    private void btnGerarChaveSATActionPerformed(ActionEvent evt) {

        gerarSignAC();
    }

    private void chkGavetaActionPerformed(ActionEvent evt) {
    }

    private void btnTesteFimaFimSATActionPerformed(ActionEvent evt) {
        // Passes the model index, activation code, version text and MFe flag, with the same reply
        // handling as the query button.
        String resposta = SATCFeUtilitario.testeFimAFim(cmbModeloSAT.getSelectedIndex(), txtCodAtivacao.getText(), cmbVersaoSAT.getSelectedItem().toString(), chkHabilitarMFe.isSelected());
        if (!resposta.equalsIgnoreCase("")) {
            javax.swing.JOptionPane.showMessageDialog(this, resposta, "", 1);
        }
    }

    private void chkHabilitarMFeActionPerformed(ActionEvent evt) {
        // SAT and MFe exclude each other: checking MFe unchecks SAT, and
        // chkHabilitarSATActionPerformed does the reverse. Unchecking either one leaves the other
        // as it was, so both can be off.
        if (chkHabilitarMFe.isSelected()) {
            chkHabilitarSAT.setSelected(false);
        }
    }

    private void btnVincularChaveSATActionPerformed(ActionEvent evt) {

        // Does nothing when the SignAC area is empty. Otherwise the CNPJ sent is
        // Global.cnpjSoftwareHouse followed by the text shown in txtCnpjEmpresa, and the
        // environment is sent as 1 for production or 2 for homologation.
        if (!txaSignAC.getText().equalsIgnoreCase("")) {
            String cnpj = Global.cnpjSoftwareHouse + txtCnpjEmpresa.getText();

            String resposta = SATCFeUtilitario.vincularChave(cmbModeloSAT.getSelectedIndex(), txtCodAtivacao.getText(), txaSignAC.getText(), cnpj, rbProducaoSAT.isSelected() ? 1 : 2);
            if (!resposta.equalsIgnoreCase("")) {
                javax.swing.JOptionPane.showMessageDialog(this, resposta, "", 1);
            }
        }
    }

    private void chkHabilitarSATActionPerformed(ActionEvent evt) {

        // Mirror of chkHabilitarMFeActionPerformed, so SAT and MFe are never both checked through
        // these handlers.
        if (chkHabilitarSAT.isSelected()) {
            chkHabilitarMFe.setSelected(false);
        }

    }

    private void btnStatusOperacionalSATActionPerformed(ActionEvent evt) {

        // Same reply handling as the query button: only non-empty replies reach the user.
        String resposta = SATCFeUtilitario.ConsultarStatusOperacional(cmbModeloSAT.getSelectedIndex(), txtCodAtivacao.getText(), chkHabilitarMFe.isSelected());
        if (!resposta.equalsIgnoreCase("")) {
            javax.swing.JOptionPane.showMessageDialog(this, resposta, "", 1);
        }

    }

    private void rbHomologacaoSATActionPerformed(ActionEvent evt) {
        // Puts a fixed SignAC text in the area and disables Gerar chave. rbProducaoSATStateChanged
        // checks that disabled button before restoring a key.
        if (rbHomologacaoSAT.isSelected()) {
            txaSignAC.setText("SGR-SAT SISTEMA DE GESTAO E RETAGUARDA DO SAT");
            btnGerarChaveSAT.setEnabled(false);
        }
    }

    private void rbProducaoSATStateChanged(ChangeEvent evt) {
        // Fires on any change to the production button's model, including loss of selection. The
        // disabled-button test limits the restore to a real switch back from homologation. The
        // restored value is Global.SATSignAC, the loaded or last saved key, not a key generated
        // earlier in this session.
        if (rbProducaoSAT.isSelected() && !btnGerarChaveSAT.isEnabled()) {
            txaSignAC.setText(Global.SATSignAC);
            btnGerarChaveSAT.setEnabled(true);
        }
    }

    private void btnAlterarDirReqActionPerformed(ActionEvent evt) {

        // selecionarPasta returns the old path on cancel, so assigning its result unconditionally
        // leaves the field unchanged in that case.
        String pasta = selecionarPasta(txtDirReq.getText());
        txtDirReq.setText(pasta);

    }

    private void btnAlterarDirRespActionPerformed(ActionEvent evt) {

        String pasta = selecionarPasta(txtDirResp.getText());
        txtDirResp.setText(pasta);
    }

    private void btnAlterarDirClienteDTEFActionPerformed(ActionEvent evt) {

        String pasta = selecionarPasta(txtDirClienteDTEF.getText());
        txtDirClienteDTEF.setText(pasta);
    }

    private void btnAlterarDirCuponsDTEFActionPerformed(ActionEvent evt) {
        String pasta = selecionarPasta(txtDirCuponsDTEF.getText());
        txtDirCuponsDTEF.setText(pasta);
    }

    private void cmbIsTEFActionPerformed(ActionEvent evt) {

        // Provider codes above 8 are refused with a message and the combo is reset to 0. That
        // setSelectedIndex fires this listener again, which applies the updates for index 0 before
        // this outer call applies them once more.
        if (cmbIsTEF.getSelectedIndex() > 8) {
            JOptionPane.showMessageDialog(this, "A integração com " + ElevaTEFModelo.valueOfModeloCodigo(cmbIsTEF.getSelectedIndex()).toString() + " está em processo de homologação. Em breve já estará disponível", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            cmbIsTEF.setSelectedIndex(0);
        }
        // Only codes 1, 3 and 4 have a settings panel, and every other code shows none. pnDTEF is
        // hidden for every code.
        pnSitef.setVisible(cmbIsTEF.getSelectedIndex() == 1);
        pnDTEF.setVisible(false);
        pnTEFDial.setVisible(cmbIsTEF.getSelectedIndex() == 3);
        pnScope.setVisible(cmbIsTEF.getSelectedIndex() == 4);

        // Re-evaluates the PinPad CPF option each time the provider changes.
        ajustaCpfNoPinPad();
    }

    private void cmbPortaPinPadActionPerformed(ActionEvent evt) {

    }

    private void rbTipoItemActionPerformed(ActionEvent evt) {

    }

    private void chkImprimirNumeroPedidoActionPerformed(ActionEvent evt) {

        // The sequence field accepts typing only while order numbers are printed. Its value is
        // kept and saved either way.
        txtSequenciaNumeracaoPedido.setEditable(chkImprimirNumeroPedido.isSelected());

    }

    private void cmbTipoImpressaoTEFActionPerformed(ActionEvent evt) {

    }

    private void chkNFCeCarneTEFActionPerformed(ActionEvent evt) {

    }

    private void cmbCupomTrocaActionPerformed(ActionEvent evt) {

    }

    private void chkRedimensionarPDVActionPerformed(ActionEvent evt) {

    }

    /**
     * Same chooser as btnAlterarActionPerformed, but it returns the chosen absolute path, or
     * oldPasta after a warning when the user cancels.
     */
    private String selecionarPasta(String oldPasta) {
        JFileChooser chooser = new JFileChooser(oldPasta);
        chooser.setDialogTitle("Selecione a pasta");
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File pasta = chooser.getSelectedFile() != null ? chooser.getSelectedFile() : chooser.getCurrentDirectory();
            return pasta.getAbsolutePath();
        } else {
            javax.swing.JOptionPane.showMessageDialog(this, "Pasta não selecionada", "Atenção", javax.swing.JOptionPane.WARNING_MESSAGE);
            return oldPasta;
        }
    }

    private void chkHabTransmissaoContingenciaActionPerformed(ActionEvent evt) {

    }

    /**
     * Copies the current values into the controls, mostly from Global fields and a few straight
     * from ini and iniMod. It expects ports to be filled already and appends to impressoras.
     */
    private void carregarInfos() {
        // Stored indexes select combo entries directly. A stored index outside a combo's range
        // makes setSelectedIndex throw IllegalArgumentException, which stops the load at that
        // step.
        cmbFormatoTela.setSelectedIndex(Global.isTelaCheia);
        chkSalvarXMLLocalmente.setSelected(Global.isSalvarXMLLocal);
        txtDiretorio.setText(Global.localSalvarXML);
        cmbModeloBalanca.setSelectedIndex(Global.tipoBalanca);
        txtVelocidaceBalanca.setText(Integer.toString(Global.velocidadePortaBalanca));
        txtServidor.setText(DataSource.hostPreVenda);
        chkPreVendaLocal.setSelected(Global.isPreVendaLocal);

        // The port is matched case-insensitively against the listed names. When no name matches,
        // cmbPorta keeps its first entry.
        if (Global.portaBalanca != null && !Global.portaBalanca.equalsIgnoreCase("")) {
            for (Object p : ports) {
                VeloLog.logInfo((String) p + " - " + Global.portaBalanca);
                if (((String) p).equalsIgnoreCase(Global.portaBalanca)) {
                    cmbPorta.getModel().setSelectedItem(p);
                    break;
                }
            }
        }

        cmbImpressoras.requestFocus();

        // This entry is always first, so a machine with no print services still has a selectable
        // item, and a saved printer that is no longer installed falls back to it.
        impressoras.add("SEM IMPRESSORA");

        try {
            // Passing null flavor and attributes asks for every print service. An exception is
            // logged and the list keeps only the first entry.
            PrintService services[] = PrintServiceLookup.lookupPrintServices(null, null);

            if (services != null && services.length > 0) {
                for (PrintService service : services) {
                    impressoras.add(service.getName());
                }
            }
        } catch (Exception e) {
            // Um driver de impressora ruim não pode travar a configuração: a
            // lista fica com o que já entrou acima.
            VeloLog.logErro("Não foi possível listar as impressoras; tela de configuração segue sem impressoras", e);
        }

        cmbImpressoras.setModel(new javax.swing.DefaultComboBoxModel(impressoras.toArray()));

        // The saved printer name is matched case-insensitively. With no match, the combo stays on
        // the first entry.
        if (Global.impressoraSelecionada != null && !Global.impressoraSelecionada.equalsIgnoreCase("")) {
            for (Object p : impressoras) {
                VeloLog.logInfo((String) p + " - " + Global.impressoraSelecionada);
                if (((String) p).equalsIgnoreCase(Global.impressoraSelecionada)) {
                    cmbImpressoras.getModel().setSelectedItem(p);
                    break;
                }
            }
        }

        cmbImpressorasModelo.setSelectedIndex(Global.impressoraModelo);
        // Only the 58 mm button is set. When 80 mm is stored, this passes false and no size button
        // ends up selected, which salvar still saves as 80 mm.
        rb58mm.setSelected(Global.tamanhoImpressao == TamanhoImpressao.IMP_58MM);
        txtImpressoraMargemEsquerda.setValue(Global.impressoraMargemEsquerda);
        txtQtdVias.setValue(Global.qtdViasImpressao);

        chkGaveta.setSelected(Global.isGaveta);
        chkPreview.setSelected(Global.mostrarPreview);

        cmbCupomTroca.setSelectedIndex(Global.cupomTroca);

        rbTipoItem.setSelected(Global.tipoCupomTroca == 0);
        rbTipoCupom.setSelected(Global.tipoCupomTroca == 1);

        chkAbrirOpcoesImpressaoDanfce.setSelected(Global.abrirOpcoesImpressaoDanfce);
        rbDanfceNormal.setSelected(Global.tipoImpressaoDanfce == 0);
        rbDanfceResumido.setSelected(Global.tipoImpressaoDanfce == 1);

        cmbSolicitarCPFInicio.setSelectedIndex(Global.solicitarCpfInicio ? 1 : 0);
        chkCopiarTabelasProdutoInicio.setSelected(Global.isCopiarTabelasProdutoInicio);

        chkImprimirNumeroPedido.setSelected(Global.imprimirSequenciaPedidoEntrega);
        try {
            // The sequence comes from the INI rather than from Global. A read that throws shows 0.
            txtSequenciaNumeracaoPedido.setText(ini.getString("NUMERACAO_PEDIDO", "SEQ"));
        } catch (Exception ex) {
            txtSequenciaNumeracaoPedido.setText("0");
        }

        try {
            // Only a stored 1 checks the box. A read that throws leaves it unchecked.
            chkHabTransmissaoContingencia.setSelected(iniMod.getInt("MOD", "TRANS_CONTINGENCIA") == 1);
        } catch (Exception ex) {
            chkHabTransmissaoContingencia.setSelected(false);
        }

        // Unlike the reads above, this one has no catch of its own. If it throws, carregarInfos
        // stops here, and the SAT, TEF and SCOPE controls below keep their form defaults.
        chkRedimensionarPDV.setSelected(ini.getString("LAYOUT", "IS_REDIMENSIONAR").equals("1"));

        chkHabilitarSAT.setSelected(Global.isSat);
        cmbModeloSAT.setSelectedIndex(Global.SATmodelo);
        txtCodAtivacao.setText(Global.SATCodAtivacao);
        txaSignAC.setText(Global.SATSignAC);
        txtNumCaixa.setText(Integer.toString(Global.SATNumCaixa));
        cmbVersaoSAT.setSelectedItem(Global.SATVersao);
        // setSelected on these grouped buttons fires no action event, so
        // rbHomologacaoSATActionPerformed does not run and the stored SignAC stays in the area.
        // The production change listener does fire, but it finds Gerar chave enabled and changes
        // nothing.
        rbProducaoSAT.setSelected(Global.SATAmbiente == 1); // 1 - Produção, 2 - Homologação
        rbHomologacaoSAT.setSelected(Global.SATAmbiente != 1); // 1 - Produção, 2 - Homologação
        chkHabilitarMFe.setSelected(Global.isMFe);

        // setSelectedIndex fires cmbIsTEF's action listener. The provider panels and the CPF
        // option are therefore updated here, and a stored code above 8 is reset to 0 with its
        // message.
        cmbIsTEF.setSelectedIndex(Global.isTEF.getModeloCodigo());
        cmbPortaPinPad.setSelectedIndex(Global.portaPinPad);
        chkCupomReduzido.setSelected(Global.cupomReduzidoTEF);
        cmbTipoImpressaoTEF.setSelectedIndex(Global.tipoImpressaoTEF);
        // Any stored flow above 0 selects index 1, the PDV-defined flow.
        cmbFluxoTEF.setSelectedIndex(Global.fluxoTefSitef > 0 ? 1 : 0);
        ajustaBotaoFluxoTEF();
        chkCpfPinPad.setSelected(br.com.solravo.velopdv.tef.CpfPinPad.habilitado());
        // Must follow the setSelected above. The provider listener ran before the stored CPF flag
        // was applied, so this call is what clears the flag again for an unsupported provider.
        ajustaCpfNoPinPad();
        txtCodigoLojaSitef.setText(Global.idLojaSiTEF);
        txtIDTerminalSitef.setText(Global.idTerminalSiTEF);
        txtEnderecoServidorSitef.setText(Global.ipSiTEF);
        chkNFCeCarneTEF.setSelected(Global.NFCeCarneTEF);

        // The CNPJ field stays empty when Global has no company loaded.
        if (Global.elevaEmpresa != null) {
            // A stored CNPJ of at least 14 characters is shown with punctuation. Each insert index
            // counts the separators already added, so AABBBCCCDDDDEE becomes AA.BBB.CCC/DDDD-EE.
            // Shorter values are shown as stored.
            StringBuilder sBuilder = new StringBuilder(Global.elevaEmpresa.getCnpj());

            if (sBuilder.length() >= 14) {
                sBuilder.insert(2, ".");
                sBuilder.insert(6, ".");
                sBuilder.insert(10, "/");
                sBuilder.insert(15, "-");
            }

            txtCnpjEmpresa.setText(sBuilder.toString());
        }

        txtDirReq.setText(Global.pastaReq);
        txtDirResp.setText(Global.pastaResp);

        txtDirClienteDTEF.setText(Global.dirBaseDTEF);
        txtDirCuponsDTEF.setText(Global.dirCuponsDTEF);

        txtEmpresaScope.setText(Global.idEmpresaScope);
        txtFilialScope.setText(Global.idFilialScope);
        txtEnderecoServidorScope.setText(Global.ipScope);
        txtPdvScope.setText(Global.pdvScope);
    }

    private void sair() {
        // Nothing here writes settings, so leaving this way discards the edits on every tab. The
        // fluxo rules dialog is the exception, since it writes on its own.
        servidor = "";
        this.dispose();
    }

    /**
     * Writes every tab to ini and iniMod, copies the same values into Global, then closes. On any
     * exception not caught inside, it warns and returns with the dialog still open; values written
     * before the failing step stay in the files and in Global.
     */
    private void salvar() {

        try {
            // A new INI gets LAYOUT/LAYOUT set to 0 before anything else. An existing file keeps
            // its current value for that key.
            if (!ini.exists()) {
                ini.createNewFile();
                ini.setString("LAYOUT", "LAYOUT", "0");
            }

            ini.setInt("LAYOUT", "TELA", cmbFormatoTela.getSelectedIndex());
            ini.setString("LAYOUT", "IS_REDIMENSIONAR", chkRedimensionarPDV.isSelected() ? "1" : "0");
            Global.isScaledPDV = chkRedimensionarPDV.isSelected();

            ini.setInt("GERAL", "SOLICITAR_CPF_INICIO", cmbSolicitarCPFInicio.getSelectedIndex());
            Global.solicitarCpfInicio = cmbSolicitarCPFInicio.getSelectedIndex() == 1;
            ini.setString("GERAL", "COPIAR_TABELAS_PRODUTO_INICIO", chkCopiarTabelasProdutoInicio.isSelected() ? "1" : "0");
            Global.isCopiarTabelasProdutoInicio = chkCopiarTabelasProdutoInicio.isSelected();

            ConsultaPrecoConfig consulta = ConsultaPrecoConfig.get();
            // With the override checked, the five station values are stored. Unchecked,
            // limparConfiguracaoLocal removes them so the company-wide values apply. gravar writes
            // either outcome to ini.
            if (chkConsultaLocal.isSelected()) {
                consulta.setTelaCheiaLocal(chkConsultaTelaCheia.isSelected());
                consulta.setExibirTabelaPrecoLocal(chkConsultaTabelaPreco.isSelected());
                consulta.setExibirQuantidadeLocal(chkConsultaQuantidade.isSelected());
                consulta.setExibirImagemLocal(chkConsultaImagem.isSelected());
                // The cast holds because the spinner model is a SpinnerNumberModel built from int
                // values.
                consulta.setSegundosLocal((Integer) txtConsultaSegundos.getValue());
            } else {
                consulta.limparConfiguracaoLocal();
            }
            consulta.gravar(ini);

            DescansoTelaConfig descanso = DescansoTelaConfig.get();
            // Same override rule as the price lookup block, with only the active flag and the
            // seconds stored per station.
            if (chkDescansoLocal.isSelected()) {
                descanso.setAtivoLocal(chkDescansoAtivo.isSelected());
                descanso.setSegundosLocal((Integer) txtDescansoSegundos.getValue());
            } else {
                descanso.limparConfiguracaoLocal();
            }
            descanso.gravar(ini);
            // Rearma o descanso de tela com os valores acima.
            br.com.solravo.velopdv.geral.DescansoTelaWatcher.reconfigurar();

            ini.setString("PREVENDA", "IMPORTAR_LOCAL", chkPreVendaLocal.isSelected() ? "1" : "0");
            ini.setString("PREVENDA", "HOST", txtServidor.getText());

            // The pre-sale host takes effect in DataSource at once, in addition to being written
            // to PREVENDA/HOST.
            DataSource.hostPreVenda = txtServidor.getText();
            Global.isPreVendaLocal = chkPreVendaLocal.isSelected();

            ini.setString("BALANCA", "MODELO", Integer.toString(cmbModeloBalanca.getSelectedIndex()));
            // The port is saved by name, the same string carregarInfos looks up in ports.
            ini.setString("BALANCA", "PORTA", (String) cmbPorta.getSelectedItem());
            ini.setString("BALANCA", "VELOCIDADE", txtVelocidaceBalanca.getText());

            Global.tipoBalanca = cmbModeloBalanca.getSelectedIndex();
            // parseInt throws on an empty or non-numeric speed. That aborts the save here with the
            // warning dialog, after the BALANCA keys above have already been written.
            Global.velocidadePortaBalanca = Integer.parseInt(txtVelocidaceBalanca.getText());
            Global.portaBalanca = (String) cmbPorta.getSelectedItem();

            ini.setString("ARQUIVOS", "SALVAR_XML", chkSalvarXMLLocalmente.isSelected() ? "1" : "0");
            ini.setString("ARQUIVOS", "LOCAL_XML", txtDiretorio.getText());

            Global.isSalvarXMLLocal = chkSalvarXMLLocalmente.isSelected();
            Global.localSalvarXML = txtDiretorio.getText();

            ini.setString("IMPRESSORA", "PREVIEW", chkPreview.isSelected() ? "1" : "0");
            // The printer is saved by name, including "SEM IMPRESSORA" when that entry is
            // selected.
            ini.setString("IMPRESSORA", "IMPRESSORA", (String) cmbImpressoras.getSelectedItem());
            ini.setString("IMPRESSORA", "MODELO", Integer.toString(cmbImpressorasModelo.getSelectedIndex()));
            ini.setString("IMPRESSORA", "GAVETA", chkGaveta.isSelected() ? "1" : "0");
            // The size is stored by enum name. Any state other than 58 mm selected, including no
            // selection, is saved as IMP_80MM.
            ini.setString("IMPRESSORA", "TAMANHO_IMPRESSAO", rb58mm.isSelected() ? TamanhoImpressao.IMP_58MM.name() : TamanhoImpressao.IMP_80MM.name());
            ini.setString("IMPRESSORA", "MARGEM_ESQUERDA", txtImpressoraMargemEsquerda.getValue().toString());
            ini.setString("IMPRESSORA", "QUANTIDADE_VIAS", txtQtdVias.getValue().toString());

            // The only value this dialog writes to iniMod.
            iniMod.setString("MOD", "TRANS_CONTINGENCIA", chkHabTransmissaoContingencia.isSelected() ? "1" : "0");

            Global.impressoraSelecionada = (String) cmbImpressoras.getSelectedItem();
            Global.mostrarPreview = chkPreview.isSelected();
            Global.impressoraModelo = cmbImpressorasModelo.getSelectedIndex();
            Global.isGaveta = chkGaveta.isSelected();
            Global.tamanhoImpressao = rb58mm.isSelected() ? TamanhoImpressao.IMP_58MM : TamanhoImpressao.IMP_80MM;
            // The casts unbox the Integer values held by the two spinners.
            Global.impressoraMargemEsquerda = (int) txtImpressoraMargemEsquerda.getValue();
            Global.qtdViasImpressao = (int) txtQtdVias.getValue();

            ini.setString("VALE_TROCA", "IMPRIMIR", Integer.toString(cmbCupomTroca.getSelectedIndex()));
            Global.cupomTroca = cmbCupomTroca.getSelectedIndex();

            // rbTipoItem maps to 0 and anything else to 1, matching the 0/1 test that
            // carregarInfos applies to Global.tipoCupomTroca.
            ini.setString("VALE_TROCA", "TIPO_IMPRESSAO", (rbTipoItem.isSelected() ? "0" : "1"));
            Global.tipoCupomTroca = rbTipoItem.isSelected() ? 0 : 1;

            ini.setString("DANFCE", "TIPO_IMPRESSAO", rbDanfceResumido.isSelected() ? "1" : "0");
            Global.tipoImpressaoDanfce = rbDanfceResumido.isSelected() ? 1 : 0;
            ini.setString("DANFCE", "ABRIR_OPCOES_IMPRESSAO", chkAbrirOpcoesImpressaoDanfce.isSelected() ? "1" : "0");
            Global.abrirOpcoesImpressaoDanfce = chkAbrirOpcoesImpressaoDanfce.isSelected();

            ini.setString("NUMERACAO_PEDIDO", "ATIVO", chkImprimirNumeroPedido.isSelected() ? "1" : "0");
            Global.imprimirSequenciaPedidoEntrega = chkImprimirNumeroPedido.isSelected();
            // The sequence is written as typed and is not parsed, so an empty field is saved
            // empty.
            ini.setString("NUMERACAO_PEDIDO", "SEQ", txtSequenciaNumeracaoPedido.getText());

            // SAT and MFe flags go to separate sections, SAT/HABILITAR and MFE/HABILITAR. The
            // environment is 1 for production and 2 otherwise.
            ini.setString("SAT", "HABILITAR", chkHabilitarSAT.isSelected() ? "1" : "0");
            ini.setString("SAT", "MODELO", Integer.toString(cmbModeloSAT.getSelectedIndex()));
            ini.setString("SAT", "CODIGO_ATIVACAO", txtCodAtivacao.getText());
            ini.setString("SAT", "SIGNAC", txaSignAC.getText());
            ini.setString("SAT", "NUM_CAIXA", txtNumCaixa.getText());
            ini.setString("SAT", "AMBIENTE", rbProducaoSAT.isSelected() ? "1" : "2");
            ini.setString("SAT", "VERSAO", cmbVersaoSAT.getSelectedItem().toString());
            ini.setString("MFE", "HABILITAR", chkHabilitarMFe.isSelected() ? "1" : "0");

            Global.isSat = chkHabilitarSAT.isSelected();
            Global.SATmodelo = cmbModeloSAT.getSelectedIndex();
            Global.SATCodAtivacao = txtCodAtivacao.getText();
            Global.SATSignAC = txaSignAC.getText();
            // Another parse that can abort the save, on an empty or non-numeric caixa number. It
            // runs after all the SAT keys are already written.
            Global.SATNumCaixa = Integer.parseInt(txtNumCaixa.getText());
            Global.SATVersao = cmbVersaoSAT.getSelectedItem().toString();
            Global.SATAmbiente = rbProducaoSAT.isSelected() ? 1 : 2;
            Global.isMFe = chkHabilitarMFe.isSelected();

            // The provider is stored by combo index, the same number carregarInfos gets from
            // getModeloCodigo() and passes to setSelectedIndex.
            ini.setString("TEF", "HABILITAR", Integer.toString(cmbIsTEF.getSelectedIndex()));
            ini.setString("TEF", "CUPOM_REDUZIDO", chkCupomReduzido.isSelected() ? "1" : "0");
            ini.setString("TEF", "NFCE_CARNE_TEF", chkNFCeCarneTEF.isSelected() ? "1" : "0");
            ini.setString("TEF", "PORTA_PIN_PAD", Integer.toString(cmbPortaPinPad.getSelectedIndex()));
            ini.setInt("TEF", "TIPO_IMPRESSAO", cmbTipoImpressaoTEF.getSelectedIndex());
            // Global.fluxoTefSitef becomes the combo index, 0 or 1, and the same value goes to
            // TEF/FLUXO.
            Global.fluxoTefSitef = cmbFluxoTEF.getSelectedIndex();
            ini.setInt("TEF", "FLUXO", Global.fluxoTefSitef);

            // CPF do cliente no PinPad, gravado no VELO.INI.
            br.com.solravo.velopdv.tef.CpfPinPad.definirHabilitado(chkCpfPinPad.isSelected());
            // definirHabilitado has to come first so that gravar writes the new flag.
            br.com.solravo.velopdv.tef.CpfPinPad.gravar(ini);

            Global.portaPinPad = cmbPortaPinPad.getSelectedIndex();
            Global.cupomReduzidoTEF = chkCupomReduzido.isSelected();
            Global.NFCeCarneTEF = chkNFCeCarneTEF.isSelected();
            Global.tipoImpressaoTEF = cmbTipoImpressaoTEF.getSelectedIndex();

            // The TEF_DIAL and D_TEF folders are saved for every provider, whichever panel is
            // visible.
            ini.setString("TEF_DIAL", "PASTA_REQ", txtDirReq.getText());
            ini.setString("TEF_DIAL", "PASTA_RESP", txtDirResp.getText());

            Global.pastaReq = txtDirReq.getText();
            Global.pastaResp = txtDirResp.getText();

            ini.setString("D_TEF", "PASTA_BASE", txtDirClienteDTEF.getText());
            ini.setString("D_TEF", "PASTA_CUPONS", txtDirCuponsDTEF.getText());

            Global.dirBaseDTEF = txtDirClienteDTEF.getText();
            Global.dirCuponsDTEF = txtDirCuponsDTEF.getText();

            // For SCOPE only, the three numeric ids are left-padded with zeros before they go to
            // Global and ini. Company 12 becomes 0012, branch 3 becomes 0003 and PDV 7 becomes
            // 007.
            if (ElevaTEFModelo.valueOfModeloCodigo(cmbIsTEF.getSelectedIndex()) == ElevaTEFModelo.SCOPE) {
                Global.idEmpresaScope = Utilitarios.lpadTo(txtEmpresaScope.getText(), 4, '0');
                Global.idFilialScope = Utilitarios.lpadTo(txtFilialScope.getText(), 4, '0');
                Global.ipScope = txtEnderecoServidorScope.getText();
                Global.pdvScope = Utilitarios.lpadTo(txtPdvScope.getText(), 3, '0');

                ini.setString("SCOPE", "ID_EMPRESA", Global.idEmpresaScope);
                ini.setString("SCOPE", "ID_FILIAL", Global.idFilialScope);
                ini.setString("SCOPE", "IP_SERVIDOR", Global.ipScope);
                ini.setString("SCOPE", "PDV", Global.pdvScope);

                // scope.ini is rebuilt from nothing on each save: an existing file is cleared and
                // deleted, then recreated, so keys added by hand do not survive.
                IniFiles scopeIni = new IniFiles("scope.ini");
                try {

                    if (scopeIni.exists()) {
                        scopeIni.clear();
                        scopeIni.delete();
                    }

                    scopeIni.createNewFile();
                    // The server section is named by the company id followed by the branch id, so
                    // 0012 and 0003 give section 00120003. It gets the server address, port 2046
                    // and TimeOutAdm 120.
                    scopeIni.setString(Global.idEmpresaScope + Global.idFilialScope, "Name", Global.ipScope);
                    scopeIni.setString(Global.idEmpresaScope + Global.idFilialScope, "Port", "2046");
                    scopeIni.setString(Global.idEmpresaScope + Global.idFilialScope, "TimeOutAdm", "120");

                    scopeIni.setString("SCOPEAPI", "ArqControlPath", "C:\\Tef_Dial\\");
                    scopeIni.setString("SCOPEAPI", "ArqTracePath", "C:\\Tef_Dial\\");
                    scopeIni.setString("SCOPEAPI", "RedecardBit47Tag6", "0");

                    // addString is called six times with the same key, once per value, while
                    // setString is used for keys that hold a single value.
                    scopeIni.addString("PINPAD", "ContactlessModeElo", "Rede,auto");
                    scopeIni.addString("PINPAD", "ContactlessModeElo", "Cielo,auto");
                    scopeIni.addString("PINPAD", "ContactlessModeElo", "GetNetLac,auto");
                    scopeIni.addString("PINPAD", "ContactlessModeElo", "SafraPay,auto");
                    scopeIni.addString("PINPAD", "ContactlessModeElo", "Stone,auto");
                    scopeIni.addString("PINPAD", "ContactlessModeElo", "Pagseguro,auto");

                    scopeIni.setString("PINPAD", "TamMinDados", "4");

                } catch (Exception ex) {
                    // A failure while writing scope.ini is only printed. The save continues to the
                    // DLL check and then closes the dialog.
                    ex.printStackTrace();
                }

                // The DLL is looked up relative to the working directory, which is also where
                // unzip extracts, so a DLL already present skips the download.
                File file = new File("scopeapi.dll");
                try {
                    if (!file.exists()) {
                        // downloadFile holds this save behind a modal waiting dialog until the zip
                        // is fetched and extracted. A false result only warns; the settings are
                        // already saved.
                        if (!downloadFile(DataSource.urlDownloads + "dll/Scope.zip")) {
                            JOptionPane.showMessageDialog(this, "Não foi possivel fazer o download dos arquivos do TEF SCOPE.", "Atenção", JOptionPane.WARNING_MESSAGE);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (ElevaTEFModelo.valueOfModeloCodigo(cmbIsTEF.getSelectedIndex()) == ElevaTEFModelo.SITEF) {
                // The SITEF terminal id is padded to 8 characters, then its first two are
                // replaced. For example, 123 becomes 00000123 and is stored as SE000123.
                char[] idTerminal = Utilitarios.lpadTo(txtIDTerminalSitef.getText(), 8, '0').toCharArray();

                idTerminal[0] = 'S';
                idTerminal[1] = 'E';

                ini.setString("SITEF", "ID_LOJA", Utilitarios.lpadTo(txtCodigoLojaSitef.getText(), 8, '0'));
                ini.setString("SITEF", "ID_TERMINAL", new String(idTerminal));
                ini.setString("SITEF", "IP_SERVIDOR", txtEnderecoServidorSitef.getText());

                // Global keeps the texts as typed, while the INI gets the padded store id and the
                // SE-prefixed terminal id.
                Global.idLojaSiTEF = txtCodigoLojaSitef.getText();
                Global.idTerminalSiTEF = txtIDTerminalSitef.getText();
                Global.ipSiTEF = txtEnderecoServidorSitef.getText();

                // Like scope.ini, CliSitef.ini is deleted and regenerated on every save, so only
                // the keys set below remain.
                IniFiles clisitefIni = new IniFiles("CliSitef.ini");

                try {

                    if (clisitefIni.exists()) {
                        clisitefIni.clear();
                        clisitefIni.delete();
                    }

                    clisitefIni.createNewFile();

                    clisitefIni.setString("CliSiTef", "HabilitaTrace", "1");

                    clisitefIni.setString("PinPad", "MensagemPadrao", "     Velo TEF|      Velo");

                    // Pin pad index 0 becomes AUTO_USB, and any other index is written as its
                    // number; COM3 at index 3 becomes 3.
                    clisitefIni.setString("PinPadCompartilhado", "Porta", (cmbPortaPinPad.getSelectedIndex() == 0 ? "AUTO_USB" : Integer.toString(cmbPortaPinPad.getSelectedIndex())));

                    clisitefIni.setString("Geral", "TransacoesDesabilitadas", "10;31;45;47;3145");
                    clisitefIni.setString("Geral", "TransacoesAdicionaisHabilitadas", "7;8");

                    clisitefIni.setString("SiTef", "TempoEsperaConfirmacao", "15");
                    clisitefIni.setString("SiTef", "TempoEsperaDesfazimento", "15");

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Same download rule as SCOPE, keyed on CliSiTef32I.dll in the working directory.
                File file = new File("CliSiTef32I.dll");
                try {
                    if (!file.exists()) {
                        if (!downloadFile(DataSource.urlDownloads + "dll/CliSitef.zip")) {
                            JOptionPane.showMessageDialog(this, "Não foi possivel fazer o download dos arquivos do TEF SiTEF.", "Atenção", JOptionPane.WARNING_MESSAGE);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, "Não foi possível salvar as configurações. Verifique os campos preenchidos.", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Reached only when the outer try completes, so a failed save leaves the dialog open for
        // correction.
        this.dispose();
    }

    private void gerarSignAC() {

        try {
            // Only a non-empty result replaces the text area. An exception is printed and the old
            // key stays.
            String signAC = SATService.gerarSignAC();
            if (!signAC.equalsIgnoreCase("")) {
                txaSignAC.setText(signAC);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     * Baixa o zip da URL e extrai o conteúdo na pasta de trabalho,
     * mostrando a tela de carregando enquanto isso.
     */
    private boolean downloadFile(final String fileURL) throws Exception {
        SwingWorker sw1;
        // The worker downloads and extracts off the event thread, while this method waits on the
        // event thread inside the modal PopCarregando. done() then closes that dialog, and
        // sw1.get() reports how the work ended.
        sw1 = new SwingWorker<String, String>() {

            @Override
            protected String doInBackground() throws Exception {
                InputStream inputStream = null;
                try {
                    URL url = new URL(fileURL);
                    HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                    // Only HTTP 200 leads to extraction. Any other code becomes an IOException
                    // that carries the code.
                    int responseCode = httpConn.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // opens input stream from the HTTP connection
                        inputStream = httpConn.getInputStream();

                        // Closing the ZipInputStream inside unzip also closes this connection
                        // stream.
                        if (!unzip(inputStream)) {
                            throw new IOException("Could not extract downloaded file.");
                        }
                    } else {
                        throw new IOException("No file to download. Server replied HTTP code: " + responseCode);
                    }
                } catch (Exception ex) {
                    throw ex;
                }
                return "";
            }

            @Override
            protected void process(List chunks) {
            }

            @Override
            protected void done() {
                // done runs on the event thread. Because salvar calls downloadFile from an event
                // handler, done can only run once setVisible below has started the modal loop, and
                // by then popCarregando is already assigned.
                popCarregando.dispose();
            }
        };

        sw1.execute();
        // Assigned after execute but before the modal wait. setVisible(true) blocks here until
        // done disposes the dialog.
        popCarregando = new PopCarregando(PrincipalView.getPrincipal(), true);
        popCarregando.setVisible(true);
        try {
            // get rethrows a worker failure, which becomes a false result. A normal finish returns
            // true.
            sw1.get();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Extracts each zip entry into the current working directory. It returns false when any step
     * throws; later entries are then skipped, and entries already written stay on disk.
     */
    private boolean unzip(InputStream fis) throws IOException {

        try {
            ZipEntry entry = null;
            // The canonical working directory plus a separator, the prefix every extracted path
            // must start with.
            String pastaBase = new File("").getCanonicalPath() + File.separator;
            try (ZipInputStream zipInputStream = new ZipInputStream(fis)) {
                while ((entry = zipInputStream.getNextEntry()) != null) {
                    String fileName = entry.getName();
                    // Entry names resolve relative to the working directory. A name such as
                    // ../x.dll resolves outside the base and is skipped.
                    File file = new File(fileName);
                    // ignora entradas que gravariam fora da pasta de trabalho
                    if (!file.getCanonicalPath().startsWith(pastaBase)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        // mkdir creates only that single directory level.
                        file.mkdir();
                    } else {
                        try (OutputStream outputStream = new FileOutputStream(file)) {
                            // Copies the entry in 1024-byte chunks until read reports the end of
                            // the entry. try-with-resources closes the output file even when a
                            // write fails.
                            byte[] buffer = new byte[1024];
                            int length = 0;
                            while ((length = zipInputStream.read(buffer)) > 0) {
                                outputStream.write(buffer, 0, length);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }

        return true;

    }
}
