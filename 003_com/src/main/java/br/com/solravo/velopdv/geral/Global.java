/*
 * Holds application-wide static state for a point-of-sale terminal, which other classes read and
 * write directly: screen and icon resources, colors, shared formatters, configuration flags, the
 * sale in progress, the cash register session, and printing, payment-terminal and promotion
 * settings. The methods work on that state or are helpers. limpaVenda resets the per-sale fields
 * between sales and also resets the promotion fields through limparVendaScanntech.
 * inicializaSincronizador starts the sync components and keeps their references in static fields.
 * Other methods validate CPF/CNPJ check digits, encode an int into a random-padded string and
 * back, measure decimal places, and open the logo files for printing according to
 * tamanhoImpressao.
 */
package br.com.solravo.velopdv.geral;

import br.com.solravo.velopdv.enums.TamanhoImpressao;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.CaixaAbertura;
import br.com.solravo.velopdv.model.ConfigServer;
import br.com.solravo.velopdv.model.Conta;
import br.com.solravo.velopdv.model.ContaBancariaPix;
import br.com.solravo.velopdv.model.ContaRecebimento;
import br.com.solravo.velopdv.model.ElevaEmpresa;
import br.com.solravo.velopdv.model.ElevaPDV;
import br.com.solravo.velopdv.model.ElevaUsuario;
import br.com.solravo.velopdv.model.FormaRecebimento;
import br.com.solravo.velopdv.model.Pessoa;
import br.com.solravo.velopdv.model.Produto;
import br.com.solravo.velopdv.model.ProdutoSerial;
import br.com.solravo.velopdv.model.ProdutoTabelaPreco;
import br.com.solravo.velopdv.model.ScanntechCartaoBines;
import br.com.solravo.velopdv.model.ScanntechProduto;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.VendaProduto;
import br.com.solravo.velopdv.model.pix.MateraConta;
import br.com.solravo.velopdv.model.pix.PixMateraTransacoes;
import br.com.solravo.velopdv.sinc.SincModel;
import br.com.solravo.velopdv.sinc.SincPdvParaApi;
import br.com.solravo.velopdv.sinc.SincServidorHandler;
import br.com.solravo.velopdv.sinc.SincVerificaConexao;
import br.com.solravo.velopdv.tef.ElevaTEFModelo;
import br.com.softwareexpress.sitef.JCliSiTefI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

/**
 * Has no constructor and no instance state. Every member is static, so values set by one screen or
 * service stay visible to all others until something overwrites them or limpaVenda resets them.
 */
public class Global {
    
    /**
     * These are read once, when the class loads, so SCREEN_SIZE does not follow later changes to
     * the display resolution.
     */
    public static final Toolkit TOOLKIT = Toolkit.getDefaultToolkit();
    public static final Dimension SCREEN_SIZE = TOOLKIT.getScreenSize();
    
    /**
     * Each dialog icon is built once at class load with the same 30-point size, so all message
     * boxes share the same instances.
     */
    public static final Icon iconOK = IconFontSwing.buildIcon(FontAwesome.CHECK_CIRCLE, 30f, new Color(16, 144, 16));
    public static final Icon iconERRO = IconFontSwing.buildIcon(FontAwesome.TIMES_CIRCLE, 30f, new Color(230, 46, 31));
    public static final Icon iconINFO = IconFontSwing.buildIcon(FontAwesome.INFO_CIRCLE, 30f, new Color(45, 20, 184));
    public static final Icon iconWARN = IconFontSwing.buildIcon(FontAwesome.EXCLAMATION_CIRCLE, 30f, new Color(255, 223, 58));
    public static final Icon iconQUESTION = IconFontSwing.buildIcon(FontAwesome.QUESTION_CIRCLE, 30f, new Color(45, 20, 184));
    
    /**
     * The ini and screen-mode flags start at their defaults and are meant to be overwritten during
     * startup, before screens read them.
     */
    public static boolean isCarregouIni = false;
    public static int isTelaCheia = 0;
    
    public static Color corTextoPadrao = new Color(112,112,112);
    public static Font fontTextoPadrao = new Font("Tahoma", Font.BOLD, 14);
    public static Color corButton1;
    public static int estiloPdv = 0;
    
    public static ImageIcon imageicon = new ImageIcon("imgs/logo.png");
    public static boolean executando = false;
    
    public static boolean isContingencia = false;
    public static boolean isPreVendaLocal = false;
    public static boolean isUsuarioSuporte = false;
    
    public static boolean isHabAguardar = false;
    public static boolean isHabPedido = false;
    public static boolean isHabTrasmissaoContingencia = false;
    public static boolean isHabConsultaPendentes = false;
    
    public static Color cor1 = new Color(6298732);
    public static Color cor2 = new Color(15813641);
    public static Color cor3 = new Color(6298732);
    
    public static int tipoCor;
    public static String imagemLogo;
    public static int isCustom;
    public static Color cor1a30;
    public static Color cor1a60;

    /**
     * Stays null until configuration assigns it, so code reading it before then must allow for
     * null.
     */
    public static ElevaPDV elevaPDV = null;
    
    public static String CPU_NAME = "";
    public static String DISK_NS = "";
    public static String BIOS_NS = "";
    public static String MB_NS = "";
    public static String MAC_ADDRESS = "";
    public static String SERIAL_CRYPT = "";

    public static ConfigServer configServer = new ConfigServer();
    
    /**
     * formataValor always shows two decimals, and formataPreco shows two to four. For example, 3.5
     * becomes "3.50" with formataValor and 1.23456 becomes "1.2346" with formataPreco. The decimal
     * separator follows the default locale.
     */
    public static final NumberFormat formataValor = new DecimalFormat("#####0.00");
    public static final NumberFormat formataPreco = new DecimalFormat("#####0.00##");
    /**
     * SimpleDateFormat instances are shared statics. The display pattern gives dd/MM/yyyy, while
     * gravaData and gravaHora give the yyyy-MM-dd and HH:mm:ss forms used when a date or time is
     * stored.
     */
    public static final SimpleDateFormat formataData = new SimpleDateFormat("dd/MM/yyyy");
    public static final SimpleDateFormat gravaData = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat gravaHora = new SimpleDateFormat("HH:mm:ss");
    public static final NumberFormat formataNumPed = new DecimalFormat("000000");
    
    /**
     * This is the java.time counterpart of gravaData, for LocalDate values. The Tef formatters
     * below produce the compact forms, for example yyyyMMdd gives "20240105" for that day.
     */
    public static final DateTimeFormatter gravaDataFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    public static final SimpleDateFormat gravaDataTef = new SimpleDateFormat("yyyyMMdd");
    public static final SimpleDateFormat gravaHoraTef = new SimpleDateFormat("HHmmss");
    public static final SimpleDateFormat gravaDataTefCancelamento = new SimpleDateFormat("ddMMyy");
    /**
     * The currency symbol and separators come from the JVM default locale when the class loads.
     */
    public static final NumberFormat formataDinheiro = NumberFormat.getCurrencyInstance(); 
    
    /**
     * The array is indexed by the number of decimal places, from 0 to 4. formataQtd[3] formats 2.5
     * as "2.500", and an index above 4 throws ArrayIndexOutOfBoundsException.
     */
    public static final NumberFormat[] formataQtd = {new DecimalFormat("#####0"), new DecimalFormat("#####0.0"),
                                             new DecimalFormat("#####0.00"), new DecimalFormat("#####0.000"),
                                             new DecimalFormat("#####0.0000")};
    
    public static int numSerie = 5;
    public static boolean isSat = false;    
    public static int SATNumCaixa = 1;
    public static int SATmodelo = 0;
    public static String SATCodAtivacao = "";
    public static String SATSignAC = "";
    public static int SATAmbiente = 1;
    public static String SATVersao = "0.07";
    public static String cnpjSoftwareHouse = "00000000000000";
    
    public static boolean isMFe = false;
    
    //Usuario Logado
    public static ElevaUsuario usuarioConectado = null;
    public static ElevaEmpresa elevaEmpresa;
    public static int produtoEstoqueId = 1;
    public static Venda venda;
    public static String strObsLimiteCliente = "";
    
    //Controle de Carnê
    public static ContaRecebimento contaRecebimento;
    /**
     * limpaVenda replaces this list with a new one instead of clearing it, so any reference kept
     * to the old list keeps its old entries.
     */
    public static List<Conta> arrCarneConta = new ArrayList<>();
    public static boolean isConfissaoDivida = false;
    public static boolean exibirEditarParcelas = false;
    public static List<FormaRecebimento> formasRecebimento;
    
    //Controle de Caixa
    public static CaixaAbertura caixaAbertura = null;
    
    //Controle Impressão
    public static String cnpjEmpresa;
    public static String veloIdCrypt;
    public static String impressoraSelecionada;
    public static boolean mostrarPreview = false;
    public static int impressoraModelo = 0;
    public static boolean isGaveta = false;
    /**
     * The print size chosen here decides which logo file and position getLogosImpressao puts into
     * the report parameters.
     */
    public static TamanhoImpressao tamanhoImpressao = TamanhoImpressao.IMP_80MM;    
    public static int impressoraMargemEsquerda = 4;
    
    //Controle endereço padrão 
    public static int defPaisId;
    public static String defEstadoSigla;
    public static int defEstadoId;
    public static String defMunicipioIbge;
    public static int defTipoLogradouroId;
    
    //Parâmetros de Impressão
    public static TamanhoImpressao tamanhoImpressaoCarne = TamanhoImpressao.IMP_80MM;
    public static boolean permiteCodBarrasComLetra = false;
    public static boolean permiteVendaSemEstoque = true;
    public static boolean isVerificarCpfCnpjCliente = true;
    public static boolean isPassarQtdListagem = false;
    public static boolean isPassarPrecoListagem = false;
    public static boolean isPassarQtdBarras = false;
    public static boolean isBuscarPessoaServidorPDV = false;
    public static int numCasaDecValor = 2;
    public static boolean isObrigCpfCnpjCadCliente = false;
    public static boolean isObrigEnderecoCadCliente = false;
    public static int isMostrarValorFechamento = 0;
    public static boolean isPassarPrecoBarras = false;
    public static String rodapeCupom = "";
    public static boolean isMostrarEstoque = false;
    public static boolean isSempreSolicitarVendedor = false;
    public static boolean isSempreSolicitarCliente = false;
    public static boolean exigirLoginAoFecharCaixa = true;
    public static BigDecimal valorExigeCliente = BigDecimal.ZERO;
    public static int categoriaReceitaId;
    public static String categoriaReceita;
    public static int categoriaDescontoId;
    public static int categoriaAcrescimoId;
    public static int centroCustoId;
    public static String centroCusto;
    public static boolean isMostrarProdutosFechamento = false;
    public static boolean isMostrarContasFechamento = false;
    public static int isImprimirDescontoItemPedido = 0;
    public static int isMostrarSaldoDevedor = 0;
    public static String urlLogoImpressaoA4 = "";
    public static String logoImpressaoA4 = "";
    public static String urlLogoImpressaoCupom = "";
    public static String logoImpressaoCupom = "";
    public static int isSolicitacaoImpressaoCarne = 2;
    public static int isOcultarFinalizacaoRapida = 0;
    public static int posicaoLogoImpressaoA4 = 0;
    public static int posicaoLogoImpressaoCupom = 0;
    public static boolean isImagemProdutos = false;
    public static boolean inserirCFPCliente;
    
    public static ProdutoTabelaPreco tabelaPreco = null;
    public static Produto produtoSelecionado;
    public static boolean cupomAberto = false;
    public static int itemCancelar = 0;
    public static boolean isCancelarItem = false;
    public static String obsDesconto = "";
    public static boolean isCancelarPedido = false;
    
    public static boolean isUsuarioAsVendedor = false;
    public static Pessoa usuarioVendedor;

    public static boolean isParametroEstoqueSeparado = false;
    
    public static boolean imprimirSequenciaPedidoEntrega = false;
    
    public static int acaoFinalizacao = 0;
    
    public static int cupomTroca = 0;
    public static int tipoCupomTroca = 0;
    
    public static int tipoImpressaoDanfce = 0;
    public static boolean abrirOpcoesImpressaoDanfce = false;
    public static boolean solicitarCpfInicio = true;
    
    public static int qtdViasImpressao = 1;
    public static int imprimirItensConfissao = 0;
    
    public static int bloquearMultiplicador = 1;
    
    public static char digitoBalanca = '2';
    public static int numDigitoProduto = 4;
    public static int pesoPreco = 1;
    public static int numDigitoPrecoPeso = 7;
    public static int balancaCasaDecimal = 2;
    
    public static int isAbrirDesconto = 0;
    public static int isAbrirAcrescimo = 0;
    public static VendaProduto itemAcrescimo = null;
    public static boolean isLancouAcrescimo = false;
    public static BigDecimal valorFinalAcrescimo;
    public static BigDecimal percentualAcrescimo;
    public static BigDecimal valorAcrescimo;
    
    public static int tipoBalanca; 
    public static String portaBalanca;
    public static int velocidadePortaBalanca=9600;
    
    public static boolean isSalvarXMLLocal = true;
    /**
     * An empty File resolves to the process working directory at class load, so XML files are
     * saved there until this is changed.
     */
    public static String localSalvarXML = new File("").getAbsolutePath();
    
    //Dados Bancários
    public static ContaBancariaPix contaBancariaPix;
    public static MateraConta materaContaPix;    
    public static List<PixMateraTransacoes> recebimentosPIX;
    
    //Controles TEF
    public static ElevaTEFModelo isTEF = ElevaTEFModelo.NENHUM;
    public static int numPagTEF = 0;
    public static boolean isChequeTEF = false;
    public static boolean cupomReduzidoTEF = true;
    public static boolean NFCeCarneTEF = false;
    public static int tipoImpressaoTEF = 0;
    public static int portaPinPad = 0;
    public static boolean isPinPadOk = true;
    public static int numPagPOS = 0;
    
    //Controles TEF SiTEF
    public static String ipSiTEF = "127.0.0.1";
    public static String idLojaSiTEF = "00000000";
    public static String idTerminalSiTEF = "SE000001";
    public static JCliSiTefI jElevaSiTEF;
    public static int retSiTEF = 0;
    public static boolean isCancelarSiTEF = false;
    
    //Controles TEF Dial e DTEF
    public static String pastaReq = "C:\\TEF_DIAL"+File.separator+"REQ";
    public static String pastaResp = "C:\\TEF_DIAL"+File.separator+"RESP";
    public static String dirBaseDTEF = "C:\\ClientLinxTEF\\bin";
    public static String dirCuponsDTEF = "C:\\ClientLinxTEF\\cupons";
    public static String numPDVDTEF = "001";
    
    //Controles TEF Scope
    public static String ipScope = "203.0.113.10";
    public static String idEmpresaScope = "0001";
    public static String idFilialScope = "0001";
    public static String pdvScope = "033";
    public static String AutXML = "";
    //Fim dos Controles TEF
    
    //Controle Seriais
    public static ArrayList<ProdutoSerial> serialEmUso = new ArrayList<>();
    public static ArrayList<ProdutoSerial> listaSerialSelecionados = new ArrayList<>();
    
    public static Pessoa pessoaGiftCard = null;
    public static boolean isRecebimentoGiftCard = false;
    
    public static BigDecimal precoParaQtd = BigDecimal.ZERO;
    
    //Scanntech
    public static boolean isAtivoScanntech = false;
    public static boolean isScanntech = false;
    public static boolean isDescontoScanntechAplicado = false;
    public static List<ScanntechCartaoBines> listaBines = new ArrayList<>();
    public static boolean isScanntechFormasPago = false;
    public static boolean isRemoverDescontoManualItensScanntech = false;
    public static BigDecimal totalDescontoScanntechVenda = BigDecimal.ZERO;
    public static List<ScanntechProduto> listaPromocoesScanntechFormaPago = new ArrayList<>();
    public static boolean isAplicarPromoScanntechFormaPago = false;
    public static int tipoCartaoScanntech = 0;
    public static boolean utilizouFormaPagoScanntech = false;
    
    public static boolean isScaledPDV = false;
    
    /**
     * These references keep the started sync components reachable. Only syncServer is public, and
     * all three are assigned only by inicializaSincronizador.
     */
    private static SincPdvParaApi sync;
    public static SincServidorHandler syncServer;
    private static SincVerificaConexao sincVerificaConexao;
    
    /**
     * Resets the per-sale state so the next sale starts from a new Venda. Configuration, the
     * logged-in user, the cash session and the TEF settings are left as they are.
     */
    public static void limpaVenda(){
        venda = new Venda();
        inserirCFPCliente = false;
        cupomAberto = false;
        acaoFinalizacao = 0;
        isCancelarPedido = false;
        obsDesconto = "";
        arrCarneConta = new ArrayList<>();
        // The three surcharge values are set to zero rather than null, so code that adds to them
        // after a reset does not hit a NullPointerException.
        valorFinalAcrescimo = new BigDecimal(0);
        valorAcrescimo = new BigDecimal(0);
        percentualAcrescimo = new BigDecimal(0);
        serialEmUso = new ArrayList<>();
        strObsLimiteCliente = "";
        recebimentosPIX = new ArrayList<>();
        
        numPagPOS = 0;
        
        // Promotion state is reset in the same step, so a discount from the previous sale cannot
        // carry over.
        limparVendaScanntech();
        
        // Both calls only request a collection and the JVM may ignore them. They are the same
        // request made twice.
        Runtime.getRuntime().gc();//Força o Garbage Collector a passar
        System.gc();//Força o Garbage Collector a passar
    }
    
    /**
     * Restores every promotion flag to false and every total to zero, and gives the bin and
     * promotion lists new empty instances. isAtivoScanntech is not reset, so the feature stays
     * enabled across sales.
     */
    public static void limparVendaScanntech () {
        Global.isScanntech = false;
        Global.isDescontoScanntechAplicado = false;
        Global.listaBines = new ArrayList<>();
        Global.isScanntechFormasPago = false;
        Global.isRemoverDescontoManualItensScanntech = false;
        Global.totalDescontoScanntechVenda = BigDecimal.ZERO;
        Global.listaPromocoesScanntechFormaPago = new ArrayList<>();
        Global.isAplicarPromoScanntechFormaPago = false;
        Global.utilizouFormaPagoScanntech = false;
    }
    
    /**
     * Reports reachability as true only when getContent returns without throwing. DNS failures and
     * other I/O errors both give false, and no timeout is set on the connection here.
     */
    public static boolean isInternetReachable() {
        try {
            //make a URL to a known source
            URL url = new URL("http://www.google.com");           
            //open a connection to that source
            HttpURLConnection urlConnect = (HttpURLConnection)url.openConnection();            
            //trying to retrieve data from the source; if no exception
            //is thrown, the source is reachable
            urlConnect.getContent();
            
            // Reaching this line means the request finished without an exception. The HTTP status
            // code is not checked.
            return true;
        } catch (UnknownHostException e) {
            // UnknownHostException is a subclass of IOException, so this branch gives the same
            // result as the one below.
            return false;
        } catch (IOException e) {
            return false;
        }
    }
    
    
    /**
     * The four steps run in order, and each has its own try block, so a failure in one is logged
     * or printed and the next one still starts. Calling this twice replaces the stored references
     * with new started instances.
     */
    public static void inicializaSincronizador(){
        //Inicia o servidor para sincronização dos dados
        try {
            // The database model check runs before any sync component starts, so those components
            // see the updated model when the check succeeds.
            SincModel.consultaAlteracaoModelo();
        } catch (Exception ex) {
            VeloLog.logInfo("Não foi possivel consultar/alterar o modelo da base");
        }
        
        try {
            sync = new SincPdvParaApi();
            sync.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        try {
            syncServer = new SincServidorHandler();
            syncServer.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        try {
            sincVerificaConexao = new SincVerificaConexao();
            sincVerificaConexao.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Despite the name, this validates a CPF when isCpf is true and a CNPJ otherwise. Dots, dashes
     * and slashes are removed first, a null input throws NullPointerException, and any other
     * non-digit character throws NumberFormatException from parseInt.
     */
    public static boolean validaCPF(boolean isCpf, String cpf) {
        
        
        cpf = cpf.replaceAll("\\.","");
        cpf = cpf.replaceAll("-","");
        cpf = cpf.replaceAll("/","");
        
        String strCpf = cpf;
        
        if(isCpf) {
            
            // Only the empty string is rejected before digits are parsed. The CPF branch never
            // checks for a length of 11.
            if (strCpf.equals("")) return(false);
            
            int d1, d2;
            int digito1, digito2, resto;
            int digitoCPF;
            String nDigResult;
            
            d1 = d2 = 0;
            digito1 = digito2 = resto = 0;
            
            // For an 11-digit input the loop covers digits 1 to 9. d1 uses weights 10 down to 2
            // and d2 uses weights 11 down to 3. For 111444777, d1 = 10+9+8 + 4·(7+6+5) + 7·(4+3+2)
            // = 162 and d2 = 198.
            for (int nCount = 1; nCount < strCpf.length() -1; nCount++) {
                digitoCPF = Integer.parseInt (strCpf.substring(nCount-1, nCount));
                //multiplique a ultima casa por 2 a seguinte por 3 a seguinte por 4 e assim por diante.
                d1 = d1 + ( 11 - nCount ) * digitoCPF;
                //para o segundo digito repita o procedimento incluindo o primeiro digito calculado no passo anterior.
                d2 = d2 + ( 12 - nCount ) * digitoCPF;
            }

            //Primeiro resto da divisão por 11.
            resto = (d1 % 11);
            //Se o resultado for 0 ou 1 o digito é 0 caso contrário o digito é 11 menos o resultado anterior.
            if (resto < 2) digito1 = 0;
            else digito1 = 11 - resto;
            // The first check digit joins the second sum with weight 2. In the example, 162 % 11 =
            // 8 gives digito1 = 3, then d2 = 198 + 6 = 204, 204 % 11 = 6 gives digito2 = 5, and
            // "11144477735" passes.
            d2 += 2 * digito1;
            //Segundo resto da divisão por 11.
            resto = (d2 % 11);
            //Se o resultado for 0 ou 1 o digito é 0 caso contrário o digito é 11 menos o resultado anterior.
            if (resto < 2) digito2 = 0;
            else digito2 = 11 - resto;
            //Digito verificador do CPF que estamos validando.
            String nDigVerific = strCpf.substring(strCpf.length()-2, strCpf.length());
            //Concatenando o primeiro resto com o segundo.
            nDigResult = String.valueOf(digito1) + String.valueOf(digito2);
            
            // Sequences of one repeated digit would pass the digit arithmetic, so all ten are
            // rejected explicitly.
            return nDigVerific.equals(nDigResult) 
                    && !strCpf.equals("00000000000")
                    && !strCpf.equals("11111111111")
                    && !strCpf.equals("22222222222")
                    && !strCpf.equals("33333333333")
                    && !strCpf.equals("44444444444")
                    && !strCpf.equals("55555555555")
                    && !strCpf.equals("66666666666")
                    && !strCpf.equals("77777777777")
                    && !strCpf.equals("88888888888")
                    && !strCpf.equals("99999999999");
        }
        else{
            
            // The CNPJ branch needs exactly 14 characters after cleaning and rejects the ten
            // repeated-digit strings before any digit is parsed.
            if (!strCpf.equals("00000000000000") && !strCpf.equals("11111111111111") && !strCpf.equals("22222222222222") &&
                !strCpf.equals("33333333333333") && !strCpf.equals("44444444444444") && !strCpf.equals("55555555555555") &&
                !strCpf.equals("66666666666666") && !strCpf.equals("77777777777777") && !strCpf.equals("88888888888888") &&
                !strCpf.equals("99999999999999") && (strCpf.length() == 14)) {

                // The first check digit is computed over the 12-digit base, and the second over
                // the base plus that digit. For "112223330001" the weighted sum 102 gives 11 − 3 =
                // 8, then "1122233300018" sums to 120 and gives 11 − 10 = 1, so "11222333000181"
                // passes.
                Integer digito1 = calcularDigito(strCpf.substring(0, 12), pesoCNPJ);
                Integer digito2 = calcularDigito(strCpf.substring(0, 12) + digito1, pesoCNPJ);

                if (strCpf.equals(strCpf.substring(0, 12) + digito1.toString() + digito2.toString()))
                    return true;

                return strCpf.equals(strCpf.substring(0, 12) + digito1.toString() + digito2.toString());

            }
            else return false;
        }
    }
    
    /**
     * There are 13 weights. The 12-digit base uses the last 12 of them, from 5 down to 2, and the
     * 13-digit string uses all of them.
     */
    private static final int[] pesoCNPJ = {6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};
    private static int calcularDigito(final String str, final int[] peso) {
        int soma = 0;
        // Walks the digits from right to left and lines each one up with the matching weight,
        // counted from the end of pesoCNPJ. A string longer than 13 digits would produce a
        // negative index and throw.
        for (int indice = str.length() - 1, digito; indice >= 0; indice--) {
            digito = Integer.parseInt(str.substring(indice, indice + 1));
            soma += digito * peso[peso.length - str.length() + indice];
        }
        // A remainder of 0 or 1 would give 11 or 10 here, and both become check digit 0.
        soma = 11 - soma % 11;
        return soma > 9 ? 0 : soma;
    }

    /**
     * Each character is drawn uniformly from the 36 lowercase letters and digits. A length of 0
     * gives an empty string, and a negative length throws from the StringBuilder constructor.
     */
    public static String randomString(int tamanho){
        String padrao = "0123456789abcdefghijklmnopqrstuvwxyz";
        SecureRandom rnd = new SecureRandom();

        StringBuilder sb = new StringBuilder(tamanho);
        for (int i = 0; i < tamanho; i++) 
        sb.append(padrao.charAt(rnd.nextInt(padrao.length())));

        return sb.toString();
    }
     
    /**
     * The output has 6 random characters, then the multiplier digit, then the length of the hex
     * product, then the hex product, then 4 random characters. For 255 with multiplier 3, the hex
     * of 765 is "2fd", so the result is 6 random characters + "33" + "2fd" + 4 random characters.
     */
    public static String encryptInt(int number) {
        SecureRandom random = new SecureRandom();
        String inicio = randomString(6);
        String fim = randomString(4);
        // The multiplier falls in the range 2 to 8, so it always fits in the single character that
        // decryptInt reads at index 6.
        int multiplicador = random.nextInt(7)+2;
        // An int's hex form has at most 8 characters, so the length also fits in one digit. The
        // round trip holds only while number times multiplier stays non-negative within int range,
        // because otherwise parseInt in decryptInt cannot read the value back.
        String hexa = Integer.toHexString(number*multiplicador);
        String qtdChars = String.valueOf(hexa.length());
        String cripto = inicio+String.valueOf(multiplicador)+qtdChars+hexa+fim;
        return cripto;
    }

    /**
     * Reads the fixed layout built by encryptInt: the multiplier at index 6, the hex length at
     * index 7, and the hex digits from index 8. In the example, "2fd" is 765, and 765 / 3 = 255.
     * The trailing random characters are ignored.
     */
    public static int decryptInt(String text) {
        int multiplicador = Character.getNumericValue(text.charAt(6));
        int qtdChars = Character.getNumericValue(text.charAt(7));
        int convertido = Integer.parseInt(text.substring(8, 8+qtdChars),16);
        int resultado = convertido/multiplicador;
        return resultado;
    }
    
    /**
     * Depends on veloIdCrypt already holding a string in the encryptInt format. While it is null,
     * charAt throws.
     */
    public static int getVeloId() {
        return Global.decryptInt(Global.veloIdCrypt);
    }
    
    public static int getNumberOfDecimalPlaces(BigDecimal bigDecimal) {
        // Trailing zeros are stripped first, so 12.500 becomes "12.5" and the result is 1.
        // toPlainString keeps a value like 1200, whose stripped form is 1.2E+3, as "1200", so the
        // result is 0 instead of a negative count.
        String string = bigDecimal.stripTrailingZeros().toPlainString();
        int index = string.indexOf(".");
        return index < 0 ? 0 : string.length() - index - 1;
    }
    
    /**
     * The returned map holds "Logo" as an open FileInputStream and, for A4 and 80 mm, "isLogo" as
     * the logo position text. If the path is empty or the file cannot be opened, the exception is
     * swallowed and those keys are missing, so the caller gets an empty map.
     */
    public static HashMap getLogosImpressao() {
        HashMap parametros = new HashMap();
        
        switch(tamanhoImpressao){
            case IMP_A4:
                if(Global.logoImpressaoA4 != null && !Global.logoImpressaoA4.equalsIgnoreCase("")){
                    try {
                        // "Logo" is put before "isLogo", so when opening the file fails, neither
                        // key is added.
                        parametros.put("Logo", new FileInputStream(new File(Global.logoImpressaoA4)));
                        parametros.put("isLogo", Integer.toString(Global.posicaoLogoImpressaoA4));
                    } catch (Exception e) {}
                }
                break;
            case IMP_80MM:
                if(Global.logoImpressaoCupom != null && !Global.logoImpressaoCupom.equalsIgnoreCase("")){
                    try {
                        parametros.put("Logo", new FileInputStream(new File(Global.logoImpressaoCupom)));
                        parametros.put("isLogo", Integer.toString(Global.posicaoLogoImpressaoCupom));
                    } catch (Exception e) {}
                }
                break;
            // Any size other than A4 or 80 mm uses the receipt logo but adds no "isLogo" position.
            default:
                if(Global.logoImpressaoCupom != null && !Global.logoImpressaoCupom.equalsIgnoreCase("")){
                    try {
                        parametros.put("Logo", new FileInputStream(new File(Global.logoImpressaoCupom)));
                    } catch (Exception e) {}
                }
                break;
        }
        return parametros;
    }
    
}
