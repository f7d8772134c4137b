package br.com.solravo.velopdv.geral;

import br.com.solravo.velopdv.api.service.ScanntechService;
import br.com.solravo.velopdv.enums.TamanhoImpressao;
import br.com.solravo.velopdv.geral.atalho.AcaoAtalho;
import br.com.solravo.velopdv.geral.atalho.Atalho;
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
import br.com.solravo.velopdv.model.ScanntechAuth;
import br.com.solravo.velopdv.model.ScanntechCartaoBines;
import br.com.solravo.velopdv.model.ScanntechProduto;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.VendaProduto;
import br.com.solravo.velopdv.model.pix.MateraConta;
import br.com.solravo.velopdv.model.pix.PixMateraTransacoes;
import br.com.solravo.velopdv.scanntech.ScanntechRoutineHandler;
import br.com.solravo.velopdv.sinc.SincModel;
import br.com.solravo.velopdv.sinc.SincPdvParaApi;
import br.com.solravo.velopdv.sinc.SincServidorHandler;
import br.com.solravo.velopdv.sinc.SincVerificaConexao;
import br.com.solravo.velopdv.tef.ElevaTEFModelo;
import br.com.solravo.velopdv.util.IniFiles;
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
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

public class Global {

    public static final Toolkit TOOLKIT = Toolkit.getDefaultToolkit();
    public static final Dimension SCREEN_SIZE = TOOLKIT.getScreenSize();
    public static final Icon iconOK = IconFontSwing.buildIcon(FontAwesome.CHECK_CIRCLE, 44f, new java.awt.Color(16, 144, 16));
    public static final Icon iconERRO = IconFontSwing.buildIcon(FontAwesome.TIMES_CIRCLE, 44f, new java.awt.Color(230, 46, 31));
    public static final Icon iconINFO = IconFontSwing.buildIcon(FontAwesome.INFO_CIRCLE, 44f, new java.awt.Color(45, 20, 184));
    public static final Icon iconWARN = IconFontSwing.buildIcon(FontAwesome.EXCLAMATION_CIRCLE, 44f, new java.awt.Color(255, 223, 58));
    public static final Icon iconQUESTION = IconFontSwing.buildIcon(FontAwesome.QUESTION_CIRCLE, 44f, new java.awt.Color(45, 20, 184));

    public static boolean isCarregouIni = false;

    /**
     * Define ou não o uso do Sincronizador S3
     */
    public static boolean USAR_SINC_S3 = true;

    public static int isTelaCheia = 0;

    public static Color corTextoPadrao = new Color(112, 112, 112);

    public static Font fontTextoPadrao = new Font("Tahoma", Font.BOLD, 14);

    public static Color corButton1;

    public static int estiloPdv = 0;

    public static ImageIcon imageicon = new ImageIcon("imgs/logo.png");

    /**
     * Se está executando a aplicação no cliente
     */
    public static boolean executando = false;

    /**
     * Define se o PDV está em modo de contigência
     */
    public static boolean isContingencia = false;

    /**
     * Grava o estado atual da contingência em um arquivo ini
     */
    public static void gravarEstadoContingencia() {
        try {
            IniFiles ini = new IniFiles("VELO_MOD", true);
            if (!ini.exists()) {
                ini.createNewFile();
            }
            ini.setString("MOD", "CONTINGENCIA_ATIVA", isContingencia ? "1" : "0");

        } catch (Exception ex) {
            VeloLog.logErro("Erro ao gravar o estado da contingência no VELO_MOD", ex);
        }
    }

    /**
     * Define se o PDV está como pré-venda de forma local
     */
    public static boolean isPreVendaLocal = false;

    public static boolean isUsuarioSuporte = false;

    public static boolean isHabAguardar = false;

    public static boolean isHabPedido = false;

    public static boolean isCopiarTabelasProdutoInicio = false;
    public static boolean isHabTrasmissaoContingencia = false;
    public static boolean isHabConsultaPendentes = false;
    public static boolean isOptarEmissaoTEF = false;
    public static boolean isOfertaContingenciaRejeicao = false;

    public static Color cor1 = new Color(6298732);
    public static Color cor2 = new Color(15813641);
    public static Color cor3 = new Color(6298732);
    public static int tipoCor;
    public static String imagemLogo;

    /**
     * Serve para alterar layout do PDV 0 - Original, usando a cor1 1 - Verde
     */
    public static int isCustom = 0;

    /**
     * Tom claro da cor 1
     */
    public static Color cor1a30;

    /**
     * Tom claro da cor 1, menos clareado que cor1a30
     */
    public static Color cor1a60;

    /**
     * Logo que aparece no PDV
     */
    public static String logoPdvUrl = "";

    /**
     * Arquivo da logo que aparece no PDV
     */
    public static String logoPdvArquivo = "";

    /**
     * Fundo do pdv
     */
    public static String fundoPdvUrl = "";

    /**
     * Arquivo do fundo do pdv
     */
    public static String fundoPdvArquivo = "";

    /**
     * Cor das labels no pdv
     */
    public static Color corLabelsPdv = null;

    public static Color corRevenda1;
    public static Color corRevenda2;
    public static Color corRevenda3;

    /**
     * Retorna um tom mais claro de uma cor com base na alpha específica.
     *
     * @param cor Cor de fundo sobre a qual o tom será aplicado.
     * @param alpha Valor de transparência aplicado sobre a cor base (0 a 255).
     * @return Instância da cor clareada.
     */
    public static Color tomClaro(Color cor, int alpha) {
        int r = (cor.getRed() * alpha + 255 * (255 - alpha)) / 255;
        int g = (cor.getGreen() * alpha + 255 * (255 - alpha)) / 255;
        int b = (cor.getBlue() * alpha + 255 * (255 - alpha)) / 255;
        return new Color(r, g, b);
    }

    /**
     * Substitui cor1 e cor3 pela cor informada e propaga tons derivados usados
     * pelo visual (cor1a30, cor1a60, cor2, corButton1).
     *
     * @param cor nova cor principal.
     */
    public static void aplicarCorPrincipal(Color cor) {
        cor1 = cor;
        cor3 = cor;
        cor2 = cor.brighter();
        cor1a30 = tomClaro(cor, 35);
        cor1a60 = tomClaro(cor, 105);
        corButton1 = cor;
    }

    /**
     * Restaura cor1, cor2 e cor3 da revenda, propagando os derivados.
     */
    public static void restaurarCorRevenda() {
        if (corRevenda1 == null) {
            return;
        }
        cor1 = corRevenda1;
        cor2 = corRevenda2;
        cor3 = corRevenda3;
        cor1a30 = tomClaro(cor1, 35);
        cor1a60 = tomClaro(cor1, 105);
        corButton1 = cor1;
    }

    public static ElevaPDV elevaPDV = null;

    public static String CPU_NAME = "";

    public static String DISK_NS = "";

    public static String BIOS_NS = "";

    public static String MB_NS = "";
    public static String MAC_ADDRESS = "";

    public static String SERIAL_CRYPT = "";

    public static ConfigServer configServer = new ConfigServer();

    /**
     * Variável para formatar o valor do produto Padrão: #####0.00
     */
    public static final NumberFormat formataValor = new DecimalFormat("#####0.00");
    /**
     * Variável para formatar o preço do produto Padrão: #####0.00##
     */
    public static final NumberFormat formataPreco = new DecimalFormat("#####0.00##");
    /**
     * Variável para formatar a data 24-11-2011 -> 24/11/2011
     */
    public static final SimpleDateFormat formataData = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Variável para formatar a data 24/11/2011 -> 2011-11-24
     */
    public static final SimpleDateFormat gravaData = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Formata a hora 05:20:59
     */
    public static final SimpleDateFormat gravaHora = new SimpleDateFormat("HH:mm:ss");
    /**
     * Formata 1 para 000001
     */
    public static final NumberFormat formataNumPed = new DecimalFormat("000000");
    /**
     * Variável para formatar a data 24/11/2011 -> 2011-11-24
     */
    public static final DateTimeFormatter gravaDataFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /**
     * Utilizado para formatar as strings passadas para a API do TEF
     */
    public static final SimpleDateFormat gravaDataTef = new SimpleDateFormat("yyyyMMdd");
    /**
     * Utilizado para formatar as strings passadas para a API do TEF
     */
    public static final SimpleDateFormat gravaHoraTef = new SimpleDateFormat("HHmmss");
    /**
     * Utilizado para formatar as strings passadas para a API do TEF
     */
    public static final SimpleDateFormat gravaDataTefCancelamento = new SimpleDateFormat("ddMMyy");
    public static final NumberFormat formataDinheiro = NumberFormat.getCurrencyInstance();

    /**
     * Formatos de quantidade indexados pelo número de casas decimais (0 a 4)
     */
    public static final NumberFormat[] formataQtd = {new DecimalFormat("#####0"),
        new DecimalFormat("#####0.0"),
        new DecimalFormat("#####0.00"),
        new DecimalFormat("#####0.000"),
        new DecimalFormat("#####0.0000")
    };

    /**
     * Numero de serie do producto
     */
    public static int numSerie = 5;

    /**
     * Define se o ECF atual é SAT. Da monitoração do CF-e
     */
    public static boolean isSat = false;

    /**
     * Número do caixa
     *
     * @deprecated
     */
    @Deprecated
    public static int SATNumCaixa = 1;

    /**
     * 0 - AllPos / ALL-Pos <br/>
     * 1 - Control iD / iD ACTIVATOR <br/>
     * 2 - Gertec Rio / GERTEC RIO <br/>
     * 3 - Gertec Horus / GERTEC <br/>
     * 4 - Sweda / SWEDA <br/>
     * 5 - Bematech / RETAGUARDA <br/>
     * 6 - KeSmart / KESMART <br/>
     * 7 - Elgin Conecta / ELGIN CONECTA <br/>
     * 8 - Simulador / SIMULADOR SAT
     */
    public static int SATmodelo = 0;

    /**
     * Código de ativação emitido pelo fisco. Da monitoração do CF-e a variável
     * é constante!
     */
    public static String SATCodAtivacao = "";

    /**
     * Conteúdo do Certificado de Assinatura AC Ativada na monitoração do CF-e,
     * retira-se os quebras de linhas, espaços, caracteres de formatação, o
     * identificar de início ----- BEGIN CERTIFICATE ------ e fim ----- END
     * CERTIFICATE ------ continua-se apenas com a cadeia de caracteres dos
     * certificados.
     */
    public static String SATSignAC = "";

    /**
     * 1 - produção 2 - homologação A variável será alterada de acordo com o
     * ambiente selecionado em modo produção ou homologação.
     */
    public static int SATAmbiente = 1;

    /**
     * Versão do software SAT.
     */
    public static String SATVersao = "0.07";

    public static String cnpjSoftwareHouse = "97526052000138";

    /**
     * Definir modo de emissão
     *
     * @deprecated
     */
    @Deprecated
    public static boolean isMFe = false;

    // USUÁRIO FINAL
    /**
     * Instancia usuário conectado
     */
    public static ElevaUsuario usuarioConectado = null;
    /**
     * Instancia a empresa conectado
     */
    public static ElevaEmpresa elevaEmpresa;

    /**
     * Utilizado na venda o estoque default
     */
    public static int produtoEstoqueId = 1;
    /**
     * Instancia module Venda
     */
    public static Venda venda;

    /**
     * Observação da situação do limite do cliente
     */
    public static String strObsLimiteCliente = "";
    /**
     * Informações da conta do recebimento
     */
    public static ContaRecebimento contaRecebimento;

    /**
     * Lista de arrCarneConta para impressão do cupom
     */
    public static List<Conta> arrCarneConta = new ArrayList<>();

    /**
     * Variável para saber se a venda foi efetuado confissão de divida
     */
    public static boolean isConfissaoDivida = false;

    /**
     * Variável para definir se o PDV exibirá opção de edição de parcelas a
     * receber.
     */
    public static boolean exibirEditarParcelas = false;

    /**
     * Lista de formas de pagamento da venda
     */
    public static List<FormaRecebimento> formasRecebimento;
    /**
     * Informações da abertura do caixa
     */
    public static CaixaAbertura caixaAbertura = null;

    /**
     * Variável que define e a empresa está enquadrada no regime tributário
     * "reforma tributária"
     */
    public static boolean ativoReformaTributaria = false;

    // IMPRESSORA
    /**
     * CNPJ da empresa
     */
    public static String cnpjEmpresa;
    /**
     * ID do PDV (VELOID) criptografado
     */
    public static String veloIdCrypt;
    /**
     * Impressora selecionada
     */
    public static String impressoraSelecionada;
    /**
     * Define se mostrará uma preview na impressão
     */
    public static boolean mostrarPreview = false;
    /**
     * 0 - Bobina 1 - ChequePD1 2 - Bematech MP-4200 3 - BEMATECH
     */
    public static int impressoraModelo = 0;
    /**
     * Define se utiliza gaveta
     */
    public static boolean isGaveta = false;

    /**
     * Tipo de tamanho do Papel para impressão
     */
    public static TamanhoImpressao tamanhoImpressao = TamanhoImpressao.IMP_80MM;

    /**
     * Margem para impressão
     */
    public static int impressoraMargemEsquerda = 4;

    /**
     * ID do pais para cadastro de pessoas
     */
    public static int defPaisId;
    /**
     * Sigla do estado para cadastro de pessoas
     */
    public static String defEstadoSigla;
    /**
     * ID do estado para cadastro de pessoas
     */
    public static int defEstadoId;
    /**
     * Código do Municipio para cadastro de pessoas
     */
    public static String defMunicipioIbge;
    /**
     * ID do tipo de logradouro para cadastro de pessoas
     */
    public static int defTipoLogradouroId;
    /**
     * mapa de ações para atalhos, permitindo acesso rápido e bidirecional
     */
    public static Map<AcaoAtalho, Atalho> atalhoPorAcao = new EnumMap<>(AcaoAtalho.class);
    /**
     * mapa de atalhos para ações, permitindo acesso rápido e bidirecional
     */
    public static Map<Atalho, AcaoAtalho> acaoPorAtalho = new HashMap<>();
    public static TamanhoImpressao tamanhoImpressaoCarne = TamanhoImpressao.IMP_80MM;

    public static boolean permiteCodBarrasComLetra = false;

    // CONFIGURAÇÕES
    /**
     * Define se permite ou não venda sem ter o produto em estoque -1 : pergunta
     * para o operador 0 : não permite 1 : permite
     */
    public static int permiteVendaSemEstoque = 0;

    /**
     * Define se irá validar ou não o CPF/CNPJ do cliente
     */
    public static boolean isVerificarCpfCnpjCliente = true;

    /**
     * Parâmetro para passar quantidade na tela de listagem de produtos
     */
    public static boolean isPassarQtdListagem = false;
    /**
     * Parâmetro para passar preco na tela de listagem de produtos
     */
    public static boolean isPassarPrecoListagem = false;
    /**
     * Parâmetro para passar quantidade na tela de codigo de barras
     *
     * true - Ao bipar sempre o produto ele acresce 1 unidade a mais padrão -
     * false
     */
    public static boolean isPassarQtdBarras = false;
    /**
     * Parâmetro para buscar o cliente no servidor
     */
    public static boolean isBuscarPessoaServidorPDV = false;

    public static int numCasaDecValor = 2;
    public static boolean isObrigCpfCnpjCadCliente = false;
    public static boolean isObrigRgIeCadCliente = false;

    public static boolean isObrigEnderecoCadCliente = false;

    public static boolean isObrigTelefoneCadCliente = false;

    public static boolean isObrigEmailCadCliente = false;

    public static int isMostrarValorFechamento = 0;

    public static boolean isPassarPrecoBarras = false;

    /**
     * Rodapé do cupom
     */
    public static String rodapeCupom = "";

    /**
     * Define se mostra o estoque
     */
    public static boolean isMostrarEstoque = false;

    /**
     * Define se o PDV solicitará sempre o Vendedor
     */
    public static boolean isSempreSolicitarVendedor = false;

    /**
     * Define se o PDV solicitará sempre o Cliente
     */
    public static boolean isSempreSolicitarCliente = false;

    /**
     * Define se a tela de opção ao Fechar o caixa pedirá logIn
     */
    public static boolean exigirLoginAoFecharCaixa = true;

    /**
     *
     * Exigir marcar cliente valor R$ xxx
     */
    public static BigDecimal valorExigeCliente = BigDecimal.ZERO;

    /**
     * ID da categoria de receita padrão a ser usada para contas a receber
     */
    public static int categoriaReceitaId;

    /**
     * Categoria de Receita Informada
     */
    public static String categoriaReceita;

    /**
     * ID da categoria de desconto padrão a ser usada para contas a receber
     */
    public static int categoriaDescontoId;

    /**
     * ID da categoria de acrescimo padrão a ser usada para contas a receber
     */
    public static int categoriaAcrescimoId;
    /**
     * ID do centro de custo padrão a ser usada para contas a receber
     */
    public static int centroCustoId;

    /**
     * Centro de Custo Informado
     */
    public static String centroCusto;

    /**
     * Se é para mostrar produtos de fechamento
     */
    public static boolean isMostrarProdutosFechamento = false;

    /**
     * Mostrar arrCarneConta
     */
    public static boolean isMostrarContasFechamento = false;

    /**
     * Se é para exibir os descontos ao imprimir um pedido 0 - Desabilitado 1 -
     * Habilitado
     */
    public static int isImprimirDescontoItemPedido = 0;

    /**
     * 0. Nunca, vai utilizar o layout original
     *
     * 1. Somente se houver saldo devedor, irá imprimir com o modelo ao lado.
     *
     * 2. Sempre
     */
    public static int isMostrarSaldoDevedor = 0;

    /**
     * URL do Logo para impressão.
     */
    public static String urlLogoImpressaoA4 = "";

    /**
     * Logo para impressão.
     */
    public static String logoImpressaoA4 = "";

    /**
     * URL do Logo para impressão.
     */
    public static String urlLogoImpressaoCupom = "";

    /**
     * Logo para impressão.
     */
    public static String logoImpressaoCupom = "";

    /**
     * URL do Logo para impressão.
     */
    public static String urlLogoImpressaoNfe = "";

    /**
     * Logo para impressão.
     */
    public static String logoImpressaoNfe = "";

    /**
     * Solicita Impressão do carne O sistema irá perguntar sempre que houver
     * contas a receber. 0. Nunca, vai utilizar o layout original 1. Somente se
     * houver contas a credito, irá exibir uma mensagem ao finalizar 2. Sempre
     * solicita Impressão do Carne
     */
    public static int isSolicitacaoImpressaoCarne = 2;

    /**
     * Oculta a finalização rápida
     *
     *
     * 1. Ocultar
     *
     * 0. Não Ocultar
     */
    public static int isOcultarFinalizacaoRapida = 0;

    /**
     * Posição logo impressão A4
     *
     * 0 - Centro 1 - Esquerda 2 - Direita
     */
    public static int posicaoLogoImpressaoA4 = 0;

    /**
     * Posição logo impressão Cupom
     *
     * 0 - Centro 1 - Esquerda 2 - Direita
     */
    public static int posicaoLogoImpressaoCupom = 0;

    /**
     * Controla se os produtos tem imagens habilitadas
     */
    public static boolean isImagemProdutos = false;

    /**
     * cpf/cnpj ao CupomVinculado *
     */
    public static boolean inserirCFPCliente;

    /**
     * Tabela de preço para a venda
     */
    public static ProdutoTabelaPreco tabelaPreco = null;

    /**
     * Produto deletado no TextField da Venda
     */
    public static Produto produtoSelecionado;

    /**
     * Se há cupom aberto
     */
    public static boolean cupomAberto = false;

    /**
     * Codigo do Item quando cancelar
     */
    public static int itemCancelar = 0;
    /**
     * Indica seo operador deseja cancelar itens da venda
     */
    public static boolean isCancelarItem = false;

    /**
     * Observação do desconto inserida pelo operador
     */
    public static String obsDesconto = "";

    /**
     * Se está cancelando um Pedido
     */
    public static boolean isCancelarPedido = false;

    /**
     * Controle para ler o XML
     */
    public static boolean preVendaComFreteImportada = false;

    /**
     * Ao finalizar a venda, irá usar/utilizará o próprio usuário como vendedor
     * Exemplo: Farmácia
     */
    public static boolean isUsuarioAsVendedor = false;

    /**
     * Usuário vendedor
     */
    public static Pessoa usuarioVendedor;

    /**
     * Parâmetro para definir se o estoque será separado
     *
     */
    public static boolean isParametroEstoqueSeparado = false;

    /**
     * Se tiver pedido deve imprimir o número em sequência Exemplo Pedido
     * #00000-1 - #00000-2 - #00000-3
     *
     */
    public static boolean imprimirSequenciaPedidoEntrega = false;
    /**
     * 0 - Sem ação 1 - Imprima 2 - Não Imprima
     */
    public static int acaoFinalizacao = 0;
    /**
     * Define se faz cupom de troca ou não
     */
    public static int cupomTroca = 0;
    /**
     * Define se faz Cupom Troca sem ler código de Barras ou só via código de
     * barras
     */
    public static int tipoCupomTroca = 0;
    /**
     * 0 - Usar configuração do ERP <br/>
     * 1 - Automático / 80MM <br/>
     * 2 - PERGUNTAR
     *
     */
    public static int tipoImpressaoDanfce = 0;

    /**
     * Se deve abrir opções de impressão para emissão da DANFCe
     */
    public static boolean abrirOpcoesImpressaoDanfce = false;
    /**
     * Se deve perguntar o cpf no inicio da Venda
     */
    public static boolean solicitarCpfInicio = true;

    /**
     * Quantidade de Vias a Imprimir
     */
    public static int qtdViasImpressao = 1;
    /**
     * Imprimir Itens da confissão
     */
    public static int imprimirItensConfissao = 0;
    /**
     * Define se bloqueia o multiplicador para ler somente quantidades inteiras
     * com base no tipo de unidade vinculado ao produto.
     */
    public static int bloquearMultiplicador = 1;
    /**
     * Define se alertará ao atingir valor limite na gaveta
     */
    public static int avisoSangria = 0;
    /**
     * Valor limite na gaveta
     */
    public static BigDecimal valorAvisoSangria = BigDecimal.ZERO;
    /**
     * Se já foi exibido aviso de sangria
     */
    public static boolean isAvisouSangria = false;

    // BALANÇA
    /**
     * Caracter de identificação da balança
     */
    public static char digitoBalanca = '2';
    /**
     * Numero de digitos do produto
     */
    public static int numDigitoProduto = 4;
    /**
     * Descartar Preço ou Peso 1-Descart Preço 2-Descart Peso
     */
    public static int pesoPreco = 1;
    /**
     * Número De Dígitos Do Preço Ou Peso
     */
    public static int numDigitoPrecoPeso = 7;
    /**
     * Casas Decimais No Preço Ou Peso
     */
    public static int balancaCasaDecimal = 2;
    /**
     * 0 : Não 1 : Sim
     */
    public static int isSolicitaMotivoCancelamento = 0;

    /**
     * 0 : Emitir automaticamente 1 : Nunca emitir 2 : Perguntar
     */
    public static int emissaoNfePdv = 0;
    /**
     * 0 : Não 1 : Sim
     */
    public static int isAbrirDesconto = 0;

    public static int isAbrirAcrescimo = 0;

    public static VendaProduto itemAcrescimo = null;

    public static boolean isLancouAcrescimo = false;

    /**
     * Valor final do acrescimo
     */
    public static BigDecimal valorFinalAcrescimo;

    /**
     * Percentual do acrescimo
     */
    public static BigDecimal percentualAcrescimo;

    /**
     * Valor do Acrescimo
     */
    public static BigDecimal valorAcrescimo;
    /**
     * 0 Mettler, 1 Toledo, 2 Filizola
     */
    public static int tipoBalanca;

    /**
     * COM
     */
    public static String portaBalanca;

    /**
     * Velocidade que será usada na porta da Balança
     */
    public static int velocidadePortaBalanca = 9600;

    /**
     * Se deve salvar XML Localmente
     */
    public static boolean isSalvarXMLLocal = true;

    /**
     * Local para Salvar o XML
     */
    public static String localSalvarXML = new File("").getAbsolutePath();

    /**
     * Instancia conta (usada na impressão do Cupom quando houver recebimento
     * PIX)
     */
    public static ContaBancariaPix contaBancariaPix;

    /**
     * Instancia conta (usada na impressão do Cupom quando houver recebimento
     * PIX Matera)
     */
    public static MateraConta materaContaPix;

    /**
     * Armazena a consulta da API do Matera para impressão do comprovante
     */
    public static List<PixMateraTransacoes> recebimentosPIX;

    // TEF
    /**
     * Modelo de TEF utilizado
     */
    public static ElevaTEFModelo isTEF = ElevaTEFModelo.NENHUM;
    public static int fluxoTefSitef = 0;
    /**
     * Número de parcelas e/ou pagamento.
     */
    public static int numPagTEF = 0;
    /**
     * Se o cliente pagou com cheque
     */
    public static boolean isChequeTEF = false;
    /**
     * Em caso de sucesso, deve imprimir a via reduzida?
     */
    public static boolean cupomReduzidoTEF = true;

    /**
     * Se deve emitir NFCe Carne TEF
     */
    public static boolean NFCeCarneTEF = false;

    /**
     * 1 - Via única e 2 - Duas Vias Obrigatória
     */
    public static int tipoImpressaoTEF = 0;

    /**
     * 0 : Não Utiliza <br/>
     * 1 : COM1 <br/>
     * 2 : COM2 <br/>
     * 3 : COM3 <br/>
     * 4 : COM4
     */
    public static int portaPinPad = 0;
    /**
     * Se PINPAD SERÁ USADO Para Leitura De Cheque
     */
    public static boolean isPinPadOk = true;
    /**
     * Número Da Verificação
     */
    public static int numPagPOS = 0;

    /**
     * IP da Máquina local
     */
    public static String ipSiTEF = "127.0.0.1";
    /**
     * Identificação da Loja
     */
    public static String idLojaSiTEF = "00000000";
    /**
     * Caso o computador não possua o arquivo terminal.dat
     */
    public static String idTerminalSiTEF = "SE000001";
    /**
     * SiTEF
     */
    public static JCliSiTefI jElevaSiTEF;
    /**
     * Retorno do SiTEF
     */
    public static int retSiTEF = 0;
    /**
     * Validar cancelamento
     */
    public static boolean isCancelarSiTEF = false;
    public static String pastaReq = "C:\\TEF_DIAL" + File.separator + "REQ";
    public static String pastaResp = "C:\\TEF_DIAL" + File.separator + "RESP";
    public static String dirBaseDTEF = "C:\\ClientLinxTEF\\bin";
    public static String dirCuponsDTEF = "C:\\ClientLinxTEF\\cupons";

    // D-TEF ClientLinx
    public static String numPDVDTEF = "001";

    // SCOPE
    public static String ipScope = "203.0.113.10";
    public static String idEmpresaScope = "0001";
    public static String idFilialScope = "0001";
    public static String pdvScope = "033";

    /**
     * Autorização XML
     */
    public static String AutXML = "";

    // CONTROLE DE SERIAL / IMEI
    /**
     * Serial Em Uso
     */
    public static ArrayList<ProdutoSerial> serialEmUso = new ArrayList<>();

    // CONTROLE DE UM LIST DE PRODUTOS SERIAL_ID
    public static ArrayList<ProdutoSerial> listaSerialSelecionados = new ArrayList<>();

    // GIFTCARD
    /**
     * Representa o portador do giftCard vinculado a venda
     */
    public static Pessoa pessoaGiftCard = null;

    /**
     * Se pode ou não receber com giftCard
     */
    public static boolean isRecebimentoGiftCard = false;

    /**
     * Quantidade minima para preço
     */
    public static BigDecimal precoParaQtd = BigDecimal.ZERO;

    /**
     * Define se o PDV está ou não integrado com a Scanntech
     */
    public static boolean isAtivoScanntech = false;

    /**
     * Define se o PDV iniciou uma venda contendo produtos Scanntech
     */
    public static boolean isScanntech = false;

    /**
     * Define se desconto de promoção da Scanntech já foi aplicado
     */
    public static boolean isDescontoScanntechAplicado = false;

    /**
     * Lista dos BINs de cartões que terão descontos da Scanntech
     */
    public static List<ScanntechCartaoBines> listaBines = new ArrayList<>();

    /**
     * Define se a forma de pagamento da Scanntech está ativa
     */
    public static boolean isScanntechFormasPago = false;

    /**
     * Define se deve remover os descontos dados manualmente para dar o desconto
     * da Scanntech
     */
    public static boolean isRemoverDescontoManualItensScanntech = false;

    /**
     * Valor total de descontos para a Scanntech, caso haja o desconto da
     * Scanntech, ele é atualizado
     */
    public static BigDecimal totalDescontoScanntechVenda = BigDecimal.ZERO;

    /**
     * Lista das promoções ativas para quando selecionar a forma de pagamento da
     * Scanntech
     */
    public static List<ScanntechProduto> listaPromocoesScanntechFormaPago = new ArrayList<>();

    /**
     * Define se deve aplicar promoções pela forma de pagamento
     */
    public static boolean isAplicarPromoScanntechFormaPago = false;

    /**
     * 0 - Débito <br/>
     * 1 - Crédito
     */
    public static int tipoCartaoScanntech = 0;

    public static boolean utilizouFormaPagoScanntech = false;

    /**
     * Token da API da Scanntech
     */
    public static ScanntechAuth scanntechAuth = new ScanntechAuth();

    /**
     * Se o Gerenciador de Rotinas da Scanntech está ativo
     */
    public static boolean isScanntechHandlerAtivo = false;

    /**
     * Adiciona a lógica para se o PDV está em uma balança ou não
     */
    public static boolean isScaledPDV = false;

    /**
     * Sincronizador
     */
    private static SincPdvParaApi sync;

    /**
     * Servidor Sincronizador
     */
    public static SincServidorHandler syncServer;

    /**
     * Verificador de conexões
     */
    private static SincVerificaConexao sincVerificaConexao;

    /**
     * Reautenticador de PDV
     */
    public static ReautenticacaoScheduler reautenticacaoScheduler;

    /**
     * Responsável por executar as rotinas da Scanntech
     */
    public static ScanntechRoutineHandler scanntechHandler;

    public static void limpaVenda() {
        venda = new Venda();
        inserirCFPCliente = false;
        cupomAberto = false;
        acaoFinalizacao = 0;
        isCancelarPedido = false;
        obsDesconto = "";
        arrCarneConta = new ArrayList<>();
        valorFinalAcrescimo = new BigDecimal(0);
        valorAcrescimo = new BigDecimal(0);
        percentualAcrescimo = new BigDecimal(0);
        Global.serialEmUso = new ArrayList<>();
        Global.strObsLimiteCliente = "";
        Global.recebimentosPIX = new ArrayList<>();
        Global.numPagPOS = 0;
        preVendaComFreteImportada = false;
        Global.listaSerialSelecionados = new ArrayList<>();
        limparVendaScanntech();

        // Garbage collector
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Limpa o cupom atual apenas para os parâmetros da Vendra da Scanntech
     */
    public static void limparVendaScanntech() {
        isScanntech = false;
        isDescontoScanntechAplicado = false;
        listaBines = new ArrayList<>();
        isScanntechFormasPago = false;
        isRemoverDescontoManualItensScanntech = false;
        totalDescontoScanntechVenda = BigDecimal.ZERO;
        listaPromocoesScanntechFormaPago = new ArrayList<>();
        isAplicarPromoScanntechFormaPago = false;
        utilizouFormaPagoScanntech = false;
    }

    /**
     * Verifica se há/está conectado à internet
     *
     * @return <code>true</code> quando conectado ou <code>false</code> para o
     * contrário.
     */
    public static boolean isInternetReachable() {
        try {
            //OPEN CONN
            URL url = new URL("http://www.google.com");
            HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
            urlConnect.getContent();

            //IS CONN SUCCESS
            return true;
        } catch (UnknownHostException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Inicializa a rotina que gerencia as atividades da Scanntech
     */
    public static void inicializaScanntechHandler() {
        // Busca o Token de acesso da Scanntech ao iniciar a aplicação
        scanntechAuth = ScanntechService.getAuth();

        // Se tiver token da Scanntech ativo, então inicia o Handler
        if (scanntechAuth != null) {
            try {
                scanntechHandler = new ScanntechRoutineHandler();
                scanntechHandler.start();
            } catch (Exception ex) {
                VeloLog.logInfo("Não foi possivel inicializar o gerenciador de rotinas da Scanntech.");
            }
        }
    }

    /**
     * Inicializa o sincronizador
     */
    public static void inicializaSincronizador() {
        // executa uma alteração no banco se precisar
        try {
            SincModel.consultaAlteracaoModelo();
        } catch (Exception ex) {
            VeloLog.logInfo("Não foi possivel consultar/alterar o modelo da base");
        }

        // sincronizador
        try {
            sync = new SincPdvParaApi();
            sync.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // servidor
        try {
            syncServer = new SincServidorHandler();
            syncServer.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // verifica a conexão a cada intervalo
        try {
            sincVerificaConexao = new SincVerificaConexao();
            sincVerificaConexao.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Faz as validações necessárias de cada pessoa
     *
     * @param isCpf indica se a validação é de CPF ou CNPJ, <code>true</code>
     * quando CPF ou <code>false</code> quando CNPJ
     * @param cpf CPF ou CNPJ em forma de <code>String</code>
     * @return
     */
    public static boolean validaCPF(boolean isCpf, String cpf) {
        String strCpf = cpf.replaceAll("\\.", "").replaceAll("-", "").replaceAll("/", "");

        if (isCpf) {
            /**
             * *******************************************
             * @Description: Rotina para validar o CPF. Base de Cálculo (Cada
             * posição é o índice + 1) 111.444.777-35 : d1 d2 d3 d4 d5 d6 d7 d8
             * d9 | ||||||||| 1 2 3 4 5 6 7 8 9
             * @CPF-Validar: 111.444.777-35 (String com 11 caracteres) O CPF
             * será validado no primeiro e segundo dígitos. Anatomia do CPF:
             * cccc ccc DD ccc: números sequenciais de identificação do CPF, um
             * para cada pessoa DD: posições para verificação CPF não deve ter
             * todos os dígitos iguais Assim: 111 111 111 11, 222 222 222 22 ...
             * 333 333 333 33 Não são CPFs válidos.
             ********************************************
             */
            if (strCpf.equals("")) {
                return false;
            }

            int nCount = 0;
            int d1 = 0;
            int d2 = 0;
            int resto = 0;
            int digito1 = 0;
            int digito2 = 0;
            int digitoCPF = 0;

            /**
             * ********************************************* Verificação do
             * primeiro dígito devemos multiplicar as nove primeiras posições
             * pela base de cálculo em ordem decrescente, a começar de 10 Para
             * o CPF (111.444.777-35) temos: d1 * 10 = 1 * 10 = 10; d2 * 9 = 1 *
             * 9 = 9; d3 * 8 = 1 * 8= 8; d4 * 7 = 4 * 7 = 28; d5 * 6 = 4 * 6 =
             * 24; d6 * 5 = 4 * 5 = 20; d7 * 4 = 7 * 4 = 28; d8 * 3 = 7 * 3 =
             * 21; d9 * 2 = 7 * 2 = 14.
             * ********************************************
             */
            for (nCount = 1; nCount < strCpf.length() - 1; nCount++) {
                digitoCPF = Integer.parseInt(strCpf.substring(nCount - 1, nCount));

                d1 = d1 + (11 - nCount) * digitoCPF;

                d2 = d2 + (12 - nCount) * digitoCPF;
            };

            /**
             * Primeiro resto da divisão por 11.
             */
            resto = (d1 % 11);

            /**
             * Primeiro dígito verificador.
             */
            if (resto < 2) {
                digito1 = 0;
            } else {
                digito1 = 11 - resto;
            }

            d2 += 2 * digito1;

            /**
             * Segundo resto da divisão por 11.
             */
            resto = (d2 % 11);

            /**
             * Segundo dígito verificador.
             */
            if (resto < 2) {
                digito2 = 0;
            } else {
                digito2 = 11 - resto;
            }

            /**
             * Digito verificador do CPF que está sendo validado.
             */
            String nDigVerific = strCpf.substring(strCpf.length() - 2, strCpf.length());

            /**
             * Concatenando o primeiro dígito com o segundo dígito.
             */
            String nDigResult = String.valueOf(digito1) + String.valueOf(digito2);
            /**
             * Comparar o digito verificador do cpf com o primeiro dígito + o
             * segundo dígito.
             */
            return (nDigVerific.equals(nDigResult) && !strCpf.equals("00000000000")
                    && !strCpf.equals("11111111111") && !strCpf.equals("22222222222") && !strCpf.equals("33333333333")
                    && !strCpf.equals("44444444444") && !strCpf.equals("55555555555") && !strCpf.equals("66666666666")
                    && !strCpf.equals("77777777777") && !strCpf.equals("88888888888") && !strCpf.equals("99999999999"));
        } else {
            /**
             * *******************************************
             * @Description: Rotina para validar o CNPJ
             * ********************************************
             */
            boolean isCNPJCorreto = false;

            // verifica se é um CNPJ
            if (strCpf.equals("00000000000000")
                    || strCpf.equals("11111111111111")
                    || strCpf.equals("22222222222222")
                    || strCpf.equals("33333333333333")
                    || strCpf.equals("44444444444444")
                    || strCpf.equals("55555555555555")
                    || strCpf.equals("66666666666666")
                    || strCpf.equals("77777777777777")
                    || strCpf.equals("88888888888888")
                    || strCpf.equals("99999999999999")
                    || (strCpf.length() != 14)) {
                isCNPJCorreto = false;
            } else {
                Integer digito1 = calcularDigito(strCpf.substring(0, 12), pesoCNPJ);
                Integer digito2 = calcularDigito(strCpf.substring(0, 12) + digito1, pesoCNPJ);
                isCNPJCorreto = strCpf.equals(strCpf.substring(0, 12) + digito1.toString() + digito2.toString());
            }

            return isCNPJCorreto;
        }

    }

    private static final int[] pesoCNPJ = {6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};

    private static int calcularDigito(String str, int[] peso) {
        int soma = 0;
        for (int indice = str.length() - 1, digito; indice >= 0; indice--) {
            digito = Integer.parseInt(str.substring(indice, indice + 1));
            soma += digito * peso[peso.length - str.length() + indice];
        }
        soma = 11 - soma % 11;
        return soma > 9 ? 0 : soma;
    }

    /**
     * Gera Aleatoriamente String contendo letras e/ou números, usa
     * <code>SecureRandom</code> para gerar.
     *
     * @param tamanho
     * @return
     */
    public static String randomString(int tamanho) {
        String padrao = "0123456789abcdefghijklmnopqrstuvwxyz";
        SecureRandom rnd = new SecureRandom();

        StringBuilder sb = new StringBuilder(tamanho);
        for (int i = 0; i < tamanho; i++) {
            sb.append(padrao.charAt(rnd.nextInt(padrao.length())));
        }
        return sb.toString();
    }

    /**
     * Criptografa <code>int</code> e retorna uma string contendo o valor
     * ofuscado.
     *
     * @param number
     * @return
     */
    public static String encryptInt(int number) {
        SecureRandom random = new SecureRandom();

        String inicio = randomString(6);
        String fim = randomString(4);
        int multiplicador = random.nextInt(7) + 2;
        String hexa = Integer.toHexString(number * multiplicador);
        String qtdChars = String.valueOf(hexa.length());
        String cripto = inicio + String.valueOf(multiplicador) + qtdChars + hexa + fim;

        return cripto;
    }

    /**
     * Descriptografa String gerada com <code>encryptInt(int)</code>, tem como
     * objetivo extrair o inteiro contendo em uma String.
     *
     * @param text
     * @return
     */
    public static int decryptInt(String text) {
        int multiplicador = Character.getNumericValue(text.charAt(6));
        int qtdChars = Character.getNumericValue(text.charAt(7));
        int convertido = Integer.parseInt(text.substring(8, 8 + qtdChars), 16);
        int resultado = convertido / multiplicador;

        return resultado;
    }

    /**
     * Retorna o ID do PDV ou VELOID descriptografado utilizando as funções
     * <code>DECRIPT</code>
     *
     * @return VELOID <code>int</code>
     */
    public static int getVeloId() {
        return decryptInt(Global.veloIdCrypt);
    }

    /**
     * Retorna se está autenticado na API. <code>true</code> para autenticado,
     * <code>false</code> para não autenticado.
     *
     * @return <code>boolean</code>
     */
    public static boolean isApiAutenticada() {
        return !(Global.elevaPDV == null || Global.elevaPDV.getTokenApi() == null || Global.elevaPDV.getTokenApi().trim().isEmpty());
    }

    /**
     * Pega o número de casas decimais de um <code>BigDecimal</code>
     *
     * @param bigDecimal
     * @return
     */
    public static int getNumberOfDecimalPlaces(BigDecimal bigDecimal) {
        String string = bigDecimal.stripTrailingZeros().toPlainString();
        int index = string.indexOf(".");
        return index < 0 ? 0 : string.length() - index - 1;
    }

    /**
     * Retorna o Logo da NF-e.
     *
     * @return
     */
    public static HashMap getLogoNfe() {
        HashMap parametros = new HashMap();
        if (Global.logoImpressaoNfe != null && !Global.logoImpressaoNfe.equalsIgnoreCase("")) {
            try {
                parametros.put("Logo", new FileInputStream(new java.io.File(Global.logoImpressaoNfe)));
            } catch (Exception ex) {
                VeloLog.logErro("Erro ao carregar o logo da NF-e: " + Global.logoImpressaoNfe, ex);
            }
        }
        return parametros;
    }

    /**
     * Retorna o Logo para impressão.
     *
     * @return
     */
    public static HashMap getLogosImpressao() {
        HashMap parametros = new HashMap();
        switch (Global.tamanhoImpressao) {
            case IMP_A4:
                if (Global.logoImpressaoA4 != null && !Global.logoImpressaoA4.equalsIgnoreCase("")) {
                    try {
                        parametros.put("Logo", new FileInputStream(new java.io.File(Global.logoImpressaoA4)));
                        parametros.put("isLogo", Integer.toString(Global.posicaoLogoImpressaoA4));
                    } catch (Exception e) {

                    }
                }
                break;
            case IMP_80MM:
                if (Global.logoImpressaoCupom != null && !Global.logoImpressaoCupom.equalsIgnoreCase("")) {
                    try {
                        parametros.put("Logo", new FileInputStream(new java.io.File(Global.logoImpressaoCupom)));
                        parametros.put("isLogo", Integer.toString(Global.posicaoLogoImpressaoCupom));
                    } catch (Exception e) {

                    }
                }
                break;
            default:
                if (Global.logoImpressaoCupom != null && !Global.logoImpressaoCupom.equalsIgnoreCase("")) {
                    try {
                        parametros.put("Logo", new FileInputStream(new java.io.File(Global.logoImpressaoCupom)));
                    } catch (Exception e) {

                    }
                }
                break;
        }

        return parametros;
    }

}
