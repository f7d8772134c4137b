/*
 * Starts the desktop point-of-sale program. It reads VELO.INI and VELO_MOD into static fields of
 * Global and DataSource, and loads a boot layout from ElevaEmpresaDAO when the INI was read. It
 * then installs FlatLaf with colours and fonts taken from Global, runs the single-instance and
 * updater checks, and shows the main window on the Swing event thread. The order matters: the INI
 * must be read before the UIManager keys are set, because those keys copy Global.cor1.
 * Global.isCarregouIni is the flag that decides between the normal start and opening the general
 * configuration screen first.
 */
package br.com.solravo.velopdv.geral;

import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.dao.ElevaEmpresaDAO;
import br.com.solravo.velopdv.enums.TamanhoImpressao;
import br.com.solravo.velopdv.estilo.EstiloDialogos;
import br.com.solravo.velopdv.geral.atualizacao.AtualizadorService;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.tef.CpfPinPad;
import br.com.solravo.velopdv.tef.ElevaTEFModelo;
import br.com.solravo.velopdv.tef.sitef.SiTefConfig;
import br.com.solravo.velopdv.util.IniFiles;
import br.com.solravo.velopdv.visual.ConsultaPrecoConfig;
import br.com.solravo.velopdv.visual.DescansoTelaConfig;
import br.com.solravo.velopdv.visual.PrincipalView;

import com.formdev.flatlaf.FlatLightLaf;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Insets;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

public class MainPDV {

	public static void main(String[] args) {
		try {
			IconFontSwing.register(FontAwesome.getIconFont());
			// Must run before the UIManager keys below, which wrap Global.cor1 as it stands after
			// the INI read; with no VELO.INI, cor1 keeps whatever value Global already holds.
			carregaConfiguracoesIni();
			// The boot layout is loaded only when the INI read got as far as setting
			// isCarregouIni; otherwise main opens the configuration screen later instead.
			if (Global.isCarregouIni) {
				ElevaEmpresaDAO.carregaLayoutBoot();
			}
			// The look-and-feel is installed first so that the following put calls override
			// FlatLaf's own values rather than being replaced by them.
			UIManager.setLookAndFeel(new FlatLightLaf());
			// The arc keys are FlatLaf corner roundness values; buttons and text components get
			// 20, while generic components get 10 and panels 15.
			UIManager.put("Button.arc", 20);
			UIManager.put("TextComponent.arc", 20);
			//Cor da Seleção do JTextField e JTextPane
			UIManager.put( "TextPane.selectionBackground", new ColorUIResource(Global.cor1));
			UIManager.put( "TextField.selectionBackground", new ColorUIResource(Global.cor1));			
			UIManager.put("Component.arc", 10);
			UIManager.put("Panel.arc", 15);
			UIManager.put("Button.default.borderColor", new ColorUIResource(Global.cor1));
			UIManager.put("Component.focus", new ColorUIResource(Global.cor1));
			UIManager.put("textHighlight", new ColorUIResource(Global.cor1));
			UIManager.put("Objects.Blue", new ColorUIResource(Global.cor1));
			UIManager.put("Component.linkColor", new ColorUIResource(Global.cor1));
			UIManager.put("Actions.Blue", new ColorUIResource(Global.cor1));
			UIManager.put("RadioButton.select", new ColorUIResource(Global.cor1));
			UIManager.put("RadioButton.light", new ColorUIResource(Global.cor1));
			UIManager.put("RadioButton.focus", new ColorUIResource(Global.cor1));
			EstiloDialogos.instalar();
			// These two keys are written into the look-and-feel defaults table directly, not via
			// UIManager.put; the zero insets remove the padding around tab contents.
			UIManager.getDefaults().put("TabbedPane.contentBorderInsets", new Insets(0, 0, 0, 0));
			UIManager.getDefaults().put("TabbedPane.tabsOverlapBorder", true);
			UIManager.put("TabbedPane.focus", new ColorUIResource(Global.cor1));
			// Toggle buttons are the one selection colour fixed to green instead of cor1.
			UIManager.put("ToggleButton.select", new ColorUIResource(Color.GREEN));
			UIManager.put("OptionPane.messageFont", Global.fontTextoPadrao);
			UIManager.put("OptionPane.buttonFont", Global.fontTextoPadrao);
			UIManager.put("OptionPane.textFieldFont", Global.fontTextoPadrao);
			UIManager.put("OptionPane.font", Global.fontTextoPadrao);
			UIManager.put("TextField.font", Global.fontTextoPadrao);
			UIManager.put("InternalFrame.titleFont", Global.fontTextoPadrao);
			UIManager.put("OptionPane.textFieldForeground", Global.corTextoPadrao);
			UIManager.put("OptionPane.messageForeground", Global.corTextoPadrao);
			UIManager.put("OptionPane.foreground", Global.corTextoPadrao);
			UIManager.put("OptionPane.buttonForeground", Global.corTextoPadrao);
			UIManager.put("TextField.foreground", Global.corTextoPadrao);
			UIManager.put("TextField.foreground", Global.corTextoPadrao);
			UIManager.put("FormattedTextField.foreground", Global.corTextoPadrao);
			UIManager.put("ComboBox.foreground", Global.corTextoPadrao);
			UIManager.put("InternalFrame.foreground", Global.corTextoPadrao);
			UIManager.put("OptionPane.background", Color.white);
			UIManager.put("Panel.background", Color.white);
			UIManager.put("Button.disabledBackground", Color.white);
			// Sets Portuguese captions for the standard JOptionPane buttons.
			UIManager.put("OptionPane.yesButtonText", "Sim");
			UIManager.put("OptionPane.noButtonText", "Não");
			UIManager.put("OptionPane.cancelButtonText", "Cancelar");
			UIManager.put("OptionPane.okButtonText", "OK");
		} catch (Exception ex) {
			// A failure anywhere in the theme setup is only printed; startup continues with
			// whatever keys were already applied.
			ex.printStackTrace();
		}
		// Verifica se o PDV já está aberto
		InicializacaoController.verificaExecucaoPdv();
		// Verifica/instala o serviço de atualização automática no PC durante o boot.
		AtualizadorService.verificarEInstalarNoBoot();
		if (!Global.isCarregouIni) {
			// Runs only when VELO.INI was missing or its read stopped before the flag was set; it
			// is called with a null parent and 0, before the main window exists.
			PrincipalController.abreConfiguracaoGeral(null, 0);
		}
		// The frame is built and shown on the event dispatch thread, as Swing requires.
		EventQueue.invokeLater(() -> {
			try {
				PrincipalView principalView = PrincipalView.getPrincipal();
				// dispose makes the frame non-displayable, which setUndecorated requires; calling
				// setUndecorated on a displayable frame throws IllegalComponentStateException.
				principalView.dispose();
				// Only the value 2 from LAYOUT/TELA removes the window decorations; 0, 1 or any
				// other value keeps the normal title bar.
				if (Global.isTelaCheia == 2) {
					principalView.setUndecorated(true);
				}
				// A null reference centres the window on the screen.
				principalView.setLocationRelativeTo(null);
				principalView.setVisible(true);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		});
	}
	
	/**
	 * Fills Global, DataSource and VeloLog from VELO.INI and then from VELO_MOD, but only when
	 * VELO.INI exists; otherwise nothing is touched and isCarregouIni stays false. Most keys have
	 * their own try so a bad value falls back to a default without stopping the rest. Some
	 * fallbacks also write the default back to the file, so the next start finds the key.
	 */
	public static void carregaConfiguracoesIni() {
		IniFiles ini = new IniFiles("VELO.INI");
		try {
			if (ini.exists()) {
				try {
					// A non-numeric LAYOUT gives 0, and the value 2 is also folded into 0, so
					// estiloPdv never ends up as 2.
					Global.estiloPdv = Integer.parseInt(ini.getString("LAYOUT", "LAYOUT"));
					if (Global.estiloPdv == 2) {
						Global.estiloPdv = 0;
					}
				} catch (NumberFormatException ex) {
					Global.estiloPdv = 0;
				}
				try {
					Global.isTelaCheia = ini.getInt("LAYOUT", "TELA");
				} catch (NumberFormatException ex) {
					Global.isTelaCheia = 0;
				}
				
				try {
					// COR_1 is a packed RGB integer given to Color(int); for example 16711680
					// yields (255,0,0). Zero, a negative value or a non-number falls back to the
					// built-in default.
					Global.cor1 = new Color(ini.getInt("LAYOUT", "COR_1") > 0 
							? ini.getInt("LAYOUT", "COR_1") : 6298732);
				} catch (NumberFormatException ex) {
					Global.cor1 = new Color(6298732);
				}
				try {
					Global.cor2 = new Color(ini.getInt("LAYOUT", "COR_2") > 0 
							? ini.getInt("LAYOUT", "COR_2") : 15813641);
				} catch (NumberFormatException ex) {
					Global.cor2 = new Color(15813641);
				}
				try {
					Global.cor3 = new Color(ini.getInt("LAYOUT", "COR_3") > 0 
							? ini.getInt("LAYOUT", "COR_3") : 6298732);
				} catch (NumberFormatException ex) {
					Global.cor3 = new Color(6298732);
				}
				// The lighter tones and reseller colours are derived from the COR_1 value read
				// just above, before any COR_PDV override is applied.
				Global.cor1a30 = Global.tomClaro(Global.cor1, 35);
				Global.cor1a60 = Global.tomClaro(Global.cor1, 105);
				Global.corButton1 = Global.cor1;
				Global.corRevenda1 = Global.cor1;
				Global.corRevenda2 = Global.cor2;
				Global.corRevenda3 = Global.cor3;
				// Personalização de Cores/Imagens do PDV (seção [LAYOUT] do VELO.INI)
				try {
					// COR_PDV is applied only when it is positive; any error from reading it or
					// from aplicarCorPrincipal is silently ignored.
					int corPdv = ini.getInt("LAYOUT", "COR_PDV");
					if (corPdv > 0) {
						Global.aplicarCorPrincipal(new Color(corPdv));
					}
				} catch (Exception ignore) {}
				try {
					String fundoPdv = ini.getString("LAYOUT", "FUNDO_PDV");
					// An empty or null FUNDO_PDV stores an empty string; any other value becomes a
					// path under imgs/, e.g. "fundo.png" gives "imgs/fundo.png".
					Global.fundoPdvArquivo = (fundoPdv != null && !fundoPdv.isEmpty()) ? "imgs/" + fundoPdv : "";
				} catch (Exception ignore) {}
				try {
					String logoPdv = ini.getString("LAYOUT", "LOGO_PDV");
					Global.logoPdvArquivo = (logoPdv != null && !logoPdv.isEmpty()) ? "imgs/" + logoPdv : "";
				} catch (Exception ignore) {}
				// Cor dos rótulos/textos do PDV: pode ser diferente da cor de botões/destaques (cor1).
				try {
					String corLabels = ini.getString("LAYOUT", "COR_LABEL_PDV");
					// A blank COR_LABEL_PDV leaves corLabelsPdv unchanged; otherwise the trimmed
					// text is parsed as a decimal RGB integer, and a parse failure also leaves it
					// unchanged.
					if (corLabels != null && !corLabels.trim().isEmpty()) {
						Global.corLabelsPdv = new Color(Integer.parseInt(corLabels.trim()));
					}
				} catch (Exception ignore) {}
				String strImgLogo;
				try {
					// An empty LOGO value, or any exception while reading it, selects the default
					// logo file name.
					strImgLogo = ini.getString("LAYOUT", "LOGO");
					if (strImgLogo.equals("")) {
						strImgLogo = "velo-logo-pedido-curto.png";
					} else {
						strImgLogo = ini.getString("LAYOUT", "LOGO");
					}
				} catch (Exception ex) {
					strImgLogo = "velo-logo-pedido-curto.png";
				}
				try {
					Global.imagemLogo = "imgs/" + strImgLogo;
				} catch (Exception e) {
					VeloLog.logErro("Não foi possivel carregar a imagem do logo");
					Global.imagemLogo = "imgs/velo-logo-pedido-curto.png";
				}
				String strFavIcon = "logo.png";
				strFavIcon = "logo.png";
				try {
					// FAV_ICON follows the same rule as LOGO: empty or unreadable gives logo.png;
					// the name is then resolved under imgs/.
					strFavIcon = ini.getString("LAYOUT", "FAV_ICON");
					if (strFavIcon.equals("")) {
						strFavIcon = "logo.png";
					} else {
						strFavIcon = ini.getString("LAYOUT", "FAV_ICON");
					}
				} catch (Exception ex) {
					strFavIcon = "logo.png";
				}
				try {
					Global.imageicon = new ImageIcon("imgs/" + strFavIcon);
				} catch (Exception e) {
					VeloLog.logErro("Não foi possivel carregar o ícone");
					Global.imageicon =  new ImageIcon("imgs/logo.png");
				}
				try {
					Global.tipoCor = ini.getInt("LAYOUT", "TIPO_COR");
				} catch (NumberFormatException ex) {
					Global.tipoCor = 0;
				}
				try {
					Global.isCustom = ini.getInt("LAYOUT", "IS_CUSTOM");
				} catch (NumberFormatException ex) {
					Global.isCustom = 0;
				}
				// HOST is stored as read, with no default applied.
				DataSource.hostPreVenda = ini.getString("PREVENDA", "HOST");
				// Each service URL replaces the DataSource value only when the INI entry is
				// non-empty; otherwise the existing value is kept.
				DataSource.urlPDVAPI = ini.getString("API", "URL").isEmpty() ? DataSource.urlPDVAPI : ini.getString("API", "URL");
				DataSource.urlAtualizacao = ini.getString("ATUALIZACAO", "URL").isEmpty() ? DataSource.urlAtualizacao : ini.getString("ATUALIZACAO", "URL");
				DataSource.urlPix = ini.getString("PIX", "URL").isEmpty() ? DataSource.urlPix : ini.getString("PIX", "URL");
				DataSource.urlScanntech = ini.getString("SCANNTECH", "URL").isEmpty() ? DataSource.urlScanntech : ini.getString("SCANNTECH", "URL");
				DataSource.urlViaCep = ini.getString("VIACEP", "URL").isEmpty() ? DataSource.urlViaCep : ini.getString("VIACEP", "URL");
				DataSource.urlIbge = ini.getString("IBGE", "URL").isEmpty() ? DataSource.urlIbge : ini.getString("IBGE", "URL");
				DataSource.urlCnpjWs = ini.getString("CNPJWS", "URL").isEmpty() ? DataSource.urlCnpjWs : ini.getString("CNPJWS", "URL");
				DataSource.urlDownloads = ini.getString("DOWNLOADS", "URL").isEmpty() ? DataSource.urlDownloads : ini.getString("DOWNLOADS", "URL");
				try {
					// Only the text "1", in any case, enables local pre-sale import; any other
					// value gives false.
					Global.isPreVendaLocal = ini.getString("PREVENDA", "IMPORTAR_LOCAL").equalsIgnoreCase("1");
				} catch (Exception ex) {
					Global.isPreVendaLocal = false;
				}
				try {
					// Both balance values share one try: if MODELO parses but VELOCIDADE is "abc",
					// both are reset, to 0 and 9600.
					Global.tipoBalanca = Integer.parseInt(ini.getString("BALANCA", "MODELO"));
					Global.velocidadePortaBalanca = Integer.parseInt(ini.getString("BALANCA", "VELOCIDADE"));
				} catch (Exception e) {
					Global.tipoBalanca = 0;
					Global.velocidadePortaBalanca = 9600;
				}
				Global.portaBalanca = ini.getString("BALANCA", "PORTA");
				// Arquivos
				if (ini.getString("ARQUIVOS", "LOCAL_XML").equalsIgnoreCase("")) {
					ini.setString("ARQUIVOS", "LOCAL_XML", new File("").getAbsolutePath());
				} else {
					Global.localSalvarXML = ini.getString("ARQUIVOS", "LOCAL_XML");
				}
				// Likewise, an empty SALVAR_XML writes "1" to the file and leaves
				// Global.isSalvarXMLLocal at its previous value for this run.
				if (ini.getString("ARQUIVOS", "SALVAR_XML").equalsIgnoreCase("")) {
					ini.setString("ARQUIVOS", "SALVAR_XML", "1");
				} else {
					Global.isSalvarXMLLocal = ini.getString("ARQUIVOS", "SALVAR_XML").equalsIgnoreCase("1");
				}		
				//IMPRESSORA
				if (!ini.getString("IMPRESSORA", "IMPRESSORA").equalsIgnoreCase("")) {
					Global.mostrarPreview = ini.getString("IMPRESSORA", "PREVIEW").equalsIgnoreCase("1");
					Global.impressoraSelecionada = ini.getString("IMPRESSORA", "IMPRESSORA");
				}
				try {
					// valueOf needs the exact enum constant name; a missing or unknown name falls
					// back to IMP_80MM.
					Global.tamanhoImpressao = TamanhoImpressao.valueOf(ini.getString("IMPRESSORA", "TAMANHO_IMPRESSAO"));
				} catch (Exception ex) {
					Global.tamanhoImpressao = TamanhoImpressao.IMP_80MM;
				}
				try {
					Global.tamanhoImpressaoCarne = TamanhoImpressao.valueOf(ini.getString("IMPRESSORA", "TAMANHO_IMPRESSAO_CARNE"));
				} catch (Exception ex) {
					Global.tamanhoImpressaoCarne = TamanhoImpressao.IMP_80MM;
				}
				try {
					Global.impressoraMargemEsquerda = Integer.parseInt(ini.getString("IMPRESSORA", "MARGEM_ESQUERDA"));
				} catch (Exception ex) {
					Global.impressoraMargemEsquerda = 4;
				}
				try {
					Global.qtdViasImpressao = Integer.parseInt(ini.getString("IMPRESSORA", "QUANTIDADE_VIAS"));
				} catch (Exception ex) {
					Global.qtdViasImpressao = 1;
				}
				try {
					Global.impressoraModelo = Integer.parseInt(ini.getString("IMPRESSORA", "MODELO"));
				} catch (Exception ex) {
					Global.impressoraModelo = 0;
				}
				try {
					Global.isGaveta = Integer.parseInt(ini.getString("IMPRESSORA", "GAVETA")) == 1;
				} catch (Exception ex) {
					Global.isGaveta = false;
				}
				try {
					// From here on, a failed read usually writes a default back into VELO.INI as
					// well as into Global.
					Global.isSat = Integer.parseInt(ini.getString("SAT", "HABILITAR")) == 1;
				} catch (Exception e) {
					Global.isSat = false;
					ini.setString("SAT", "HABILITAR", "0");
				}
				try {
					Global.SATmodelo = Integer.parseInt(ini.getString("SAT", "MODELO"));
				} catch (Exception e) {
					ini.setString("SAT", "MODELO", "0");
					Global.SATmodelo = 0;
				}
				try {
					// The string keys fall back only if getString throws; a value that is present
					// but empty is kept as an empty string.
					Global.SATCodAtivacao = ini.getString("SAT", "CODIGO_ATIVACAO");
				} catch (Exception e) {
					ini.setString("SAT", "CODIGO_ATIVACAO", "");
					Global.SATCodAtivacao = "";
				}
				try {
					Global.SATSignAC = ini.getString("SAT", "SIGNAC");
				} catch (Exception e) {
					ini.setString("SAT", "SIGNAC", "");
					Global.SATSignAC = "";
				}
				try {
					Global.SATNumCaixa = Integer.parseInt(ini.getString("SAT", "NUM_CAIXA"));
				} catch (Exception e) {
					ini.setString("SAT", "NUM_CAIXA", "1");
					Global.SATNumCaixa = 1;
				}
				try {
					Global.SATAmbiente = Integer.parseInt(ini.getString("SAT", "AMBIENTE"));
				} catch (Exception e) {
					ini.setString("SAT", "AMBIENTE", "1");
					Global.SATAmbiente = 1;
				}
				try {
					Global.SATVersao = ini.getString("SAT", "VERSAO");
				} catch (Exception e) {
					ini.setString("SAT", "VERSAO", "0.07");
					Global.SATVersao = "0.07";
				}
				try {
					Global.isMFe = Integer.parseInt(ini.getString("MFE", "HABILITAR")) == 1;
				} catch (Exception e) {
					Global.isMFe = false;
					ini.setString("MFE", "HABILITAR", "0");
				}
				try {
					// The HABILITAR code is mapped to a TEF model; an unknown code or a read error
					// gives NENHUM and rewrites the key as "0".
					Global.isTEF = ElevaTEFModelo.valueOfModeloCodigo(ini.getString("TEF", "HABILITAR"));
				} catch (Exception e) {
					Global.isTEF = ElevaTEFModelo.NENHUM;
					ini.setString("TEF", "HABILITAR", "0");
				}
				try {
					Global.fluxoTefSitef = ini.getInt("TEF", "FLUXO");
				} catch (Exception e) {
					Global.fluxoTefSitef = 0;
					ini.setString("TEF", "FLUXO", "0");
				}
				//Carrega recursos adicionais de personalização do TEF
				SiTefConfig.carregar();
				//Carrega recursos adicionais de CPF no PinPad
				CpfPinPad.carregar();
				ConsultaPrecoConfig.carregar();
				DescansoTelaConfig.carregar();
				
				try {
					Global.portaPinPad = Integer.parseInt(ini.getString("TEF", "PORTA_PIN_PAD"));
				} catch (Exception e) {
					Global.portaPinPad = 0;
					ini.setString("TEF", "PORTA_PIN_PAD", "0");
				}
				try {
					// Only "1", in any case, enables the reduced TEF receipt.
					Global.cupomReduzidoTEF = ini.getString("TEF", "CUPOM_REDUZIDO").equalsIgnoreCase("1");
				} catch (Exception e) {
					Global.cupomReduzidoTEF = false;
					ini.setString("TEF", "CUPOM_REDUZIDO", "0");
				}
				try {
					Global.NFCeCarneTEF = ini.getString("TEF", "NFCE_CARNE_TEF").equalsIgnoreCase("1");
				} catch (Exception e) {
					Global.NFCeCarneTEF = false;
					ini.setString("TEF", "NFCE_CARNE_TEF", "0");
				}
				try {
					Global.tipoImpressaoTEF = ini.getInt("TEF", "TIPO_IMPRESSAO");
				} catch (Exception e) {
					Global.tipoImpressaoTEF = 0;
					ini.setString("TEF", "TIPO_IMPRESSAO", "0");
				}
				try {
					Global.idLojaSiTEF = ini.getString("SITEF", "ID_LOJA");
				} catch (Exception e) {
					ini.setString("SITEF", "ID_LOJA", "");
					Global.idLojaSiTEF = "";
				}
				try {
					Global.idTerminalSiTEF = ini.getString("SITEF", "ID_TERMINAL");
				} catch (Exception e) {
					ini.setString("SITEF", "ID_TERMINAL", "");
					Global.idTerminalSiTEF = "";
				}
				try {
					Global.ipSiTEF = ini.getString("SITEF", "IP_SERVIDOR");
				} catch (Exception e) {
					ini.setString("SITEF", "IP_SERVIDOR", "");
					Global.ipSiTEF = "";
				}
				try {
					String strPastaReq = ini.getString("TEF_DIAL", "PASTA_REQ");
					// Request and response folders replace the Global values only when non-empty,
					// so their existing values stay in place otherwise.
					if (!strPastaReq.equalsIgnoreCase("")) {
						Global.pastaReq = strPastaReq;
					}
				} catch (Exception ex) {
					
				}
				try {
					String strPastaResp = ini.getString("TEF_DIAL", "PASTA_RESP");
					if (!strPastaResp.equalsIgnoreCase("")) {
						Global.pastaResp = strPastaResp;
					}
				} catch (Exception ex) {
					
				}
				//Configurações SCOPE
				try {
					// SCOPE values are copied as read; on an exception the previous Global value
					// is kept and nothing is logged.
					Global.idEmpresaScope = ini.getString("SCOPE", "ID_EMPRESA");
				} catch (Exception ex) {
					
				}
				try {
					Global.idFilialScope = ini.getString("SCOPE", "ID_FILIAL");
				} catch (Exception ex) {
					
				}
				try {
					Global.ipScope = ini.getString("SCOPE", "IP_SERVIDOR");
				} catch (Exception ex) {
					
				}
				try {
					Global.pdvScope = ini.getString("SCOPE", "PDV");
				} catch (Exception ex) {
					
				}		
				try {
					// SQL logging is on only for "1".
					VeloLog.IS_LOG_SQL = ini.getString("LOG", "SQL").equalsIgnoreCase("1");
				} catch (Exception ex) {
					VeloLog.IS_LOG_SQL = false;
				}
				try{
					Global.cupomTroca = Integer.parseInt(ini.getString("VALE_TROCA", "IMPRIMIR"));
				}catch(Exception ex) {
					Global.cupomTroca = 0;
				}
				try{
					Global.tipoCupomTroca = Integer.parseInt(ini.getString("VALE_TROCA", "TIPO_IMPRESSAO"));
				}catch(Exception ex) {
					Global.tipoCupomTroca = 0;
				}
				try {
					Global.tipoImpressaoDanfce = Integer.parseInt(ini.getString("DANFCE", "TIPO_IMPRESSAO"));
				} catch (Exception ex) {
					Global.tipoImpressaoDanfce = 0;
				}
				try {
					Global.abrirOpcoesImpressaoDanfce = ini.getString("DANFCE", "ABRIR_OPCOES_IMPRESSAO").equalsIgnoreCase("1");
				} catch (Exception ex) {
					Global.abrirOpcoesImpressaoDanfce = false;
				}
				try {
					Global.solicitarCpfInicio = ini.getString("GERAL", "SOLICITAR_CPF_INICIO").equalsIgnoreCase("1");
				} catch (Exception ex) {
					Global.solicitarCpfInicio = false;
				}
				try {
					Global.isCopiarTabelasProdutoInicio = ini.getString("GERAL", "COPIAR_TABELAS_PRODUTO_INICIO").equalsIgnoreCase("1");
				} catch (Exception ex) {
					Global.isCopiarTabelasProdutoInicio = false;
				}
				try {
					// IS_BLOQUEAR_FINRAPIDA is kept as a raw integer, not a boolean; a non-number
					// gives 0.
					Global.isOcultarFinalizacaoRapida = Integer.parseInt(ini.getString("GERAL", "IS_BLOQUEAR_FINRAPIDA"));
				} catch (Exception ex) {
					Global.isOcultarFinalizacaoRapida = 0;
				}
				try {
					Global.imprimirSequenciaPedidoEntrega = ini.getString("NUMERACAO_PEDIDO", "ATIVO").equalsIgnoreCase("1");
				} catch (Exception ex) {
					Global.imprimirSequenciaPedidoEntrega = false;
				}
				// The flag is set only after every read above has completed; an exception escaping
				// an unguarded read earlier jumps to the outer catch and leaves it false. The
				// later reads each have their own try.
				Global.isCarregouIni = true;
				try {
					Global.isAtivoScanntech = ini.getInt("SCANNTECH", "ATIVO") == 1;
				} catch (Exception ex) {
					Global.isAtivoScanntech = false;
				}
				// The variable is reused for the VELO_MOD file, and the MOD settings come only
				// from that file.
				ini = new IniFiles("VELO_MOD", true);
				try {
					// Each MOD flag is true only when its value is exactly 1. When the read
					// throws, AGUARDANDO and PEDIDO default to enabled and the remaining flags
					// default to disabled.
					Global.isHabAguardar = ini.getInt("MOD", "AGUARDANDO") == 1;
				} catch (Exception ex) {
					Global.isHabAguardar = true;
				}
				try {
					Global.isHabPedido = ini.getInt("MOD", "PEDIDO") == 1;
				} catch (Exception ex) {
					Global.isHabPedido = true;
				}
				try {
					Global.isHabTrasmissaoContingencia = ini.getInt("MOD", "TRANS_CONTINGENCIA") == 1;
				} catch (Exception ex) {
					Global.isHabTrasmissaoContingencia = false;
				}
				try {
					Global.isHabConsultaPendentes = ini.getInt("MOD", "CONS_PENDENTES") == 1;
				} catch (Exception ex) {
					Global.isHabConsultaPendentes = false;
				}
				try {
					Global.isOptarEmissaoTEF = ini.getInt("MOD", "OPTAR_EMISSAO_TEF") == 1;
				} catch (Exception ex) {
					Global.isOptarEmissaoTEF = false;
				}
				try {
					Global.isOfertaContingenciaRejeicao = ini.getInt("MOD", "OFERTA_CONTINGENCIA") == 1;
				} catch (Exception ex) {
					Global.isOfertaContingenciaRejeicao = false;
				}
				try {
					Global.isContingencia = ini.getInt("MOD", "CONTINGENCIA_ATIVA") == 1;
				} catch (Exception ex) {
					Global.isContingencia = false;
				}
			} 
		} catch (Exception ex) {
			// Any exception reaching here is only printed; fields assigned before it keep their
			// new values and the rest keep their previous ones.
			ex.printStackTrace();
		}
	}

}
