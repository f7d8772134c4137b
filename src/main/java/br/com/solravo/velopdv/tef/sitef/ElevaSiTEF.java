package br.com.solravo.velopdv.tef.sitef;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.tef.ElevaTEFUtils;
import br.com.solravo.velopdv.tef.visual.ElevaTEFCampo;
import br.com.solravo.velopdv.tef.visual.ElevaTEFCampoSenha;
import br.com.solravo.velopdv.tef.visual.ElevaTEFConsultaCheque;
import br.com.solravo.velopdv.tef.visual.ElevaTEFOpcoes;
import br.com.solravo.velopdv.tef.visual.ElevaTEFValor;
import br.com.solravo.velopdv.util.IniFiles;

import java.awt.event.KeyEvent;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

/**
 * <p>
 * Interface com SiTEF.
 */
public class ElevaSiTEF extends javax.swing.JDialog {

	// VARIÁVEIS SITEF
	int proximoComando, tipoCampo, tamanhoMinimo, tamanhoMaximo;
	private String buffer;  // sempre será o último comando recebido
	private int indicePagamento = 0;
	private final BigDecimal valorPago;
	private final String formaPagamento;
	boolean executandoTEF = true;
	// VARIÁVEIS SISTEMA DE PDV
	public int tipoOperacao = 0;
	public boolean operacaoOk = false;
	public boolean canceladoOperador = false;
	public int impressao = 0;  // 0=nada 1=viaCaixa 2=viaCliente 3=ambas
	public ElevaSiTEFPagamento novoPagamentoSiTEF;  // pagamento tef
	public boolean isRetorna = false;
	private ElevaTEFCampo esc;
	private ElevaTEFValor esv;
	private ElevaTEFCampoSenha esp;
	private ElevaTEFOpcoes eso;
	private List<Integer> tipoCartao = new ArrayList<>();

	private final JDialog instance;
	
	// Retorna os tipos de operações SiTEF que requisitam uma venda
	private boolean ehVenda(){
		return tipoOperacao < 20 || tipoOperacao == 122;
	}

	/**
	 * Campo 505 = NÚMERO DE PARCELAS. Quando as parcelas já foram combinadas
	 * antes da chamada, responde ao SiTEF automaticamente com esse número, sem
	 * abrir o campo em tela.
	 *
	 * @param tipoCampo campo que o SiTEF acabou de requisitar
	 * @return true se a resposta automática foi enviada
	 */
	private boolean respondeuParcelasCombinadas(int tipoCampo) {
		if (tipoCampo == CAMPO_NUMERO_PARCELAS && parcelasCombinadas > 1) {
			VeloLog.logTef("Parcelas combinadas antes do cartao: "
					+ parcelasCombinadas + " (Continua=" + CAMPO_JA_COLETADO + ", sem perguntar)");
			novoPagamentoSiTEF.setNumParcelas(parcelasCombinadas);
			Global.jElevaSiTEF.setBuffer(Integer.toString(parcelasCombinadas));
			Global.jElevaSiTEF.setContinuaNavegacao(CAMPO_JA_COLETADO);
			return true;
		}
		return false;
	}
	private String paramAdic = "{TipoTratamento=4}";  // ParamAdic padrão
	private static final int CAMPO_NUMERO_PARCELAS = 505;
	private static final int CAMPO_JA_COLETADO = 10000;  // Continua: "campo já coletado, siga"
	/** Parcelas combinadas antes do cartão; 0 = sem combinação (fluxo normal). */
	private int parcelasCombinadas = 0;
	/** Sentinela devolvida por desfazerPagamento() quando não há número de pagamento para desfazer. */
	public static final int SEM_NUMERO_PAGAMENTO = -999;

	private JPanel jPanel1;
	public static JLabel lblMsgSiTEF;
	private static JLabel lblTitulo;

	/** Creates new form ElevaSiTEF */
	public ElevaSiTEF(JDialog parent, boolean modal, BigDecimal valorPago, String formaPagamento, int tipoOperacao, int indicePagamento) {
		this(parent, modal, valorPago, formaPagamento, tipoOperacao, indicePagamento, null);
	}

	/**
	 * Abre a tela de integração com o SiTEF.
	 * @param paramAdic string Param Adic para comunicaçao SiTef, pode ser nulo ou vazio para ficar como padrao {TipoTratamento=4}
	 */
	public ElevaSiTEF(JDialog parent, boolean modal, BigDecimal valorPago, String formaPagamento, int tipoOperacao, int indicePagamento, String paramAdic) {
		this(parent, modal, valorPago, formaPagamento, tipoOperacao, indicePagamento, paramAdic, 0);
	}

	/**
	 * Abre a tela de integração com o SiTEF, informando as parcelas já
	 * combinadas com o cliente (evita que o SiTEF peça o número de parcelas).
	 *
	 * @param parcelasCombinadas parcelas acordadas antes da chamada; 0 se não há.
	 */
	public ElevaSiTEF(JDialog parent, boolean modal, BigDecimal valorPago, String formaPagamento, int tipoOperacao, int indicePagamento, String paramAdic, int parcelasCombinadas) {
		super(parent, modal);
		this.parcelasCombinadas = parcelasCombinadas;

		// Usa o ParamAdic informado, se houver
		if (paramAdic != null && !paramAdic.trim().isEmpty()) {
			this.paramAdic = paramAdic;
		}
		// Demais casos continua como {TipoTratamento=4}

		initComponents();
		setSize(770, 580);
		setLocationRelativeTo(parent);
		this.indicePagamento = indicePagamento;
		operacaoOk = false;
		canceladoOperador = false;
		impressao = 0;
		this.tipoOperacao = tipoOperacao;
		this.valorPago = valorPago;
		this.formaPagamento = formaPagamento;
		instance = this;
	}

	public ElevaSiTEF(JFrame parent, boolean modal, BigDecimal valorPago, String formaPagamento, int tipoOperacao, int indicePagamento) {
		super(parent, modal);

		initComponents();
		setSize(770, 580);
		setLocationRelativeTo(parent);
		this.indicePagamento = indicePagamento;
		operacaoOk = false;
		canceladoOperador = false;
		impressao = 0;
		this.tipoOperacao = tipoOperacao;
		this.valorPago = valorPago;
		this.formaPagamento = formaPagamento;
		instance = this;
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		jPanel1 = new JPanel();
		lblTitulo = new JLabel();
		lblMsgSiTEF = new JLabel();

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("Inserir Cliente");
		setMaximumSize(new java.awt.Dimension(770, 580));
		setMinimumSize(new java.awt.Dimension(770, 580));
		setUndecorated(true);
		setPreferredSize(new java.awt.Dimension(770, 580));
		setResizable(false);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowOpened(java.awt.event.WindowEvent evt) {
				formWindowOpened(evt);
			}
		});
		addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				formKeyPressed(evt);
			}
		});
		getContentPane().setLayout(null);

		jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
		jPanel1.setMaximumSize(new java.awt.Dimension(770, 580));
		jPanel1.setMinimumSize(new java.awt.Dimension(770, 580));
		jPanel1.setLayout(null);

		lblTitulo.setFont(new java.awt.Font("Tahoma", 1, 24));
		lblTitulo.setForeground(new java.awt.Color(112, 112, 112));
		lblTitulo.setHorizontalAlignment(SwingConstants.CENTER);
		jPanel1.add(lblTitulo);
		lblTitulo.setBounds(20, 20, 730, 90);

		lblMsgSiTEF.setBackground(new java.awt.Color(255, 255, 255));
		lblMsgSiTEF.setFont(new java.awt.Font("Tahoma", 1, 24));
		lblMsgSiTEF.setForeground(new java.awt.Color(112, 112, 112));
		lblMsgSiTEF.setHorizontalAlignment(SwingConstants.CENTER);
		lblMsgSiTEF.setMaximumSize(new java.awt.Dimension(730, 320));
		lblMsgSiTEF.setMinimumSize(new java.awt.Dimension(730, 320));
		lblMsgSiTEF.setName("");
		lblMsgSiTEF.setPreferredSize(new java.awt.Dimension(730, 320));
		lblMsgSiTEF.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				lblMsgSiTEFKeyPressed(evt);
			}
		});
		jPanel1.add(lblMsgSiTEF);
		lblMsgSiTEF.setBounds(20, 120, 730, 320);

		getContentPane().add(jPanel1);
		jPanel1.setBounds(0, 0, 770, 580);

		pack();
	}// </editor-fold>//GEN-END:initComponents

	private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
		iniciarTEF();
	}//GEN-LAST:event_formWindowOpened

	private void formKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_formKeyPressed
		lblMsgSiTEFKeyPressed(evt);
	}//GEN-LAST:event_formKeyPressed

	private void lblMsgSiTEFKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_lblMsgSiTEFKeyPressed
		// Ao pressionar o ESC, o operador pode cancelar o pagamento
		if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
			String[] opcoes = {"Sim", "Não"};
			int o = JOptionPane.showOptionDialog(null, "Deseja retornar e cancelar a operação?", "ATENÇÃO", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[1]);
			if (o == 0) {
				this.canceladoOperador = true;
			}
		}
	}//GEN-LAST:event_lblMsgSiTEFKeyPressed

	/**
	 * Interrompe a operação TEF em curso: executandoTEF = false encerra o loop de
	 * continuação, canceladoOperador = true marca o cancelamento pelo operador e a tela é fechada.
	 */
	public void cancelarTEF() {
		this.executandoTEF = false;
		this.canceladoOperador = true;
		this.dispose();
	}

	/**
	 * Inicia a integração com o SiTEF.
	 */
	public void iniciarTEF() {
		isRetorna = false;
		novoPagamentoSiTEF = new ElevaSiTEFPagamento();

		String valorPagamento = "0";
		String cupomFiscal = "";
		String dataFiscal = "";
		String horaFiscal = "";

		dataFiscal = Global.gravaDataTef.format(new Date());
		horaFiscal = Global.gravaHoraTef.format(new Date());
		// gera um código para o pagamento, enquanto ele não é finalizado/gravado no banco
		cupomFiscal = Integer.toString(new Random().nextInt(999999));

		if (ehVenda()) {
			valorPagamento = Global.formataValor.format(valorPago);
			// Código do pagamento a ser enviado no comando de iniciar operação TEF
			cupomFiscal = Integer.toString(Global.venda.getVendaId());

			// lista de dados bancarios da venda para guardar tudo que o TEF retorna
			novoPagamentoSiTEF.setFormaPagamento(formaPagamento);
			novoPagamentoSiTEF.setValorPagamento(valorPago);

			// grava o pagamento sitef num arquivo, para manter salvo caso ocorra alguma falha
			salvarArquivoTemporario(Global.venda.getVendaId(), novoPagamentoSiTEF, indicePagamento);
		}

		// Setta os códigos fiscais
		novoPagamentoSiTEF.setChavesFiscais(cupomFiscal, dataFiscal, horaFiscal);

		VeloLog.logTef("Operacao: " + tipoOperacao + " | ParamAdic: " + paramAdic);
		// inicia a funcao interativa, informando o usuário logado no PDV como operador
		try {
			Global.retSiTEF = Global.jElevaSiTEF.iniciaFuncaoSiTefInterativo(tipoOperacao, valorPagamento, cupomFiscal, dataFiscal, horaFiscal, Global.usuarioConectado.getNomeUsuario(), paramAdic);
			VeloLog.logTef(Global.retSiTEF);
		} catch (Exception e) {
			e.printStackTrace();
		}

		SwingWorker sw1 = new SwingWorker<String, UpdateInfo>() {
			@Override
			protected String doInBackground() throws Exception {
				try {
					while (executandoTEF) {  // se ainda estiver executando
						synchronized (this) {  // o proprio worker: a janela e um Component, que o AWT tambem trava (impasse com o EDT)
							Global.retSiTEF = Global.jElevaSiTEF.continuaFuncaoSiTefInterativo();  // 0 = ok
							VeloLog.logTef(Global.retSiTEF);
							if (Global.retSiTEF == 10000) {
								Global.jElevaSiTEF.setContinuaNavegacao(0);  // zera o continua navegacao

								proximoComando = Global.jElevaSiTEF.getProximoComando();
								tipoCampo = Global.jElevaSiTEF.getTipoCampo();
								tamanhoMinimo = Global.jElevaSiTEF.getTamanhoMinimo();
								tamanhoMaximo = Global.jElevaSiTEF.getTamanhoMaximo();

								buffer = Global.jElevaSiTEF.getBuffer();

								VeloLog.logTef("ProximoComando = " + proximoComando);
								VeloLog.logTef("TipoCampo = " + tipoCampo);
								VeloLog.logTef("TamanhoMinimo = " + tamanhoMinimo);
								VeloLog.logTef("TamanhoMaximo = " + tamanhoMaximo);
								VeloLog.logTef("Buffer = " + buffer);

								switch (proximoComando) {
									case 0:  // GRAVA DADOS DA RESPOSTA

										// grava dados referentes ao pagamento atual
										switch (tipoCampo) {
											//NSU:
											case 133:
												novoPagamentoSiTEF.setNSU_TEF(buffer);
												break;
											case 134:
												novoPagamentoSiTEF.setNSU_Host(buffer);
												break;
											//VALOR DO PAGAMENTO:
											case 148:
												novoPagamentoSiTEF.setValorPagamento(new BigDecimal(buffer).movePointLeft(2));
												break;
											//DATA E HORA DA TRANSAÇÃO:
											case 105:
												novoPagamentoSiTEF.setDataHoraTransacao(buffer);
												break;
											//MODALIDADE DE PAGAMENTO:
											case 100:  
												novoPagamentoSiTEF.setModalidadePagamento(buffer);
												break;
											case 101:
												novoPagamentoSiTEF.setFormaPagamentoPrazoDesc(buffer);
												break;
											case 102:
												novoPagamentoSiTEF.setFormaPagamentoECF(buffer);
												break;
											case 106:
												novoPagamentoSiTEF.setCodigoBandeira(buffer);
												break;
											case 4029:
												adicionaDescontoPromocao(new BigDecimal(buffer).movePointLeft(2));
												break;
											case 131:
												novoPagamentoSiTEF.setCodigoRedeAutorizadora(buffer);
												break;
											case 132:
												novoPagamentoSiTEF.setCodigoBandeira(buffer);
												break;
											case 156:
												novoPagamentoSiTEF.setNomeBandeira(buffer);
												break;
											case 158:
												novoPagamentoSiTEF.setCodigoRedeAutorizadora(buffer);
												break;
											//codigo de autorizacao da transacao:
											case 135:
											case 2010:
												novoPagamentoSiTEF.setCodigoAutorizacaoTransacao(buffer);
												break;
											case 136:
												novoPagamentoSiTEF.setPrimeirasPosicoesCartao(buffer);
												break;
											case 1190:
												novoPagamentoSiTEF.setUltimasPosicoesCartao(buffer);
												break;
											case 157:
												novoPagamentoSiTEF.setCodEstabelecimento(buffer);
												break;
											case 950:
												novoPagamentoSiTEF.setCnpjCredenciadora(buffer);
												break;
											//NUMERO DO PAGAMENTO PARA COLOCAR NO CUPOM FISCAL:
											case 161:
												novoPagamentoSiTEF.setNumeroPagamentoCupom(buffer);
												break;
											case 2620:
												novoPagamentoSiTEF.setEndToEndId(buffer);
												break;
											//codigo PSP
											case 4153:
												try {
													novoPagamentoSiTEF.setCodPSP(Integer.parseInt(buffer));
												} catch (Exception ex) {
													novoPagamentoSiTEF.setCodPSP(0); // valor inválido
												}
												break;
											case 591:
												novoPagamentoSiTEF.setValorRecarga(new BigDecimal(buffer.replace(",", ".")));
												break;
											case 1:  
												novoPagamentoSiTEF.setDadosConfirmacaoTransacao(buffer);
												break;
											case 122:
												novoPagamentoSiTEF.setMsgViaCaixa(buffer);
												// marca a via do caixa para impressão
												impressao = (impressao == 2) ? 3 : 1;
												break;
											case 121:
												// Setou a via do cliente
												String arrLinhas[] = buffer.split("\n");
												if (arrLinhas.length <= 5){
													novoPagamentoSiTEF.setMsgViaClienteReduzido(buffer);  // via reduzida, até 5 linhas
												}
												novoPagamentoSiTEF.setMsgViaCliente(buffer);
												// marca a via do cliente para impressão
												impressao = (impressao == 1) ? 3 : 2;
												break;
											case 120:  // Mensagem apenas exibida ao operador
												JOptionPane.showMessageDialog(null, buffer, "", JOptionPane.INFORMATION_MESSAGE);
												break;
											case 123:  
												if (Global.isScanntechFormasPago && !Global.utilizouFormaPagoScanntech) {
													if (tipoCartao.size() == 0) {  // Só executa esta função uma vez, if de segurança
														tipoCartao = validaBinCartao(novoPagamentoSiTEF.getPrimeirasPosicoesCartao());

														// bin do cartao nao cadastrado: cancela
														if (tipoCartao.size() == 0) {
															// cancela tef automacao
															if (eso != null) {
																eso.cancelarTEF = true;
															}

															// interrompe a navegacao no SiTef
															Global.jElevaSiTEF.setContinuaNavegacao(-2);
															// indica retorno sem mensagem de erro
															isRetorna = true;
														}
													}
												}
												// segue para a validação da forma de pagamento
											case 125:
												// forma de pagamento incompatível com o tipo do cartão: cancela
												if (Global.isScanntechFormasPago && !Global.utilizouFormaPagoScanntech
														&& tipoCartao.size() > 0
														&& (!novoPagamentoSiTEF.getFormaPagamentoPrazoDesc().contains("Credito")
																|| !tipoCartao.stream().anyMatch(tipo -> tipo.intValue() == 10))
														&& (!novoPagamentoSiTEF.getFormaPagamentoPrazoDesc().contains("Debito")
																|| !tipoCartao.stream().anyMatch(tipo -> tipo.intValue() == 13))) {
													if (eso != null) {
														eso.cancelarTEF = true;
													}
													Global.jElevaSiTEF.setContinuaNavegacao(-2);
													isRetorna = true;
												}
												// segue para a soma do valor
											case 130:
												// soma o valor recebido ao valor do pagamento
												novoPagamentoSiTEF.setValorPagamento(novoPagamentoSiTEF.getValorPagamento().add(new BigDecimal(buffer.replace(",", "."))));
												break;
										}

										// after reading data, immediately save to allow recovering
										// data
										salvarArquivoTemporario(Global.venda.getVendaId(), novoPagamentoSiTEF, indicePagamento);
										break;

									case 4:
										// mensagem no titulo
										if (buffer.length() > 46) {
											publish(new UpdateInfo(lblTitulo, "<html><center>" + buffer.substring(0, 46) + "<br>" + buffer.substring(46, buffer.length()) + "</center></html>"));
										} else {
											publish(new UpdateInfo(lblTitulo, buffer));
										}
										break;

									case 11:
										// limpa o campo no meio da tela
										publish(new UpdateInfo(lblMsgSiTEF, ""));
										break;

									case 12:
										// limpa o campo no meio da tela
										publish(new UpdateInfo(lblMsgSiTEF, ""));
										break;

									case 13:
										// limpa o campo no meio da tela
										publish(new UpdateInfo(lblMsgSiTEF, ""));
										break;

									case 14:
										// limpa o titulo
										publish(new UpdateInfo(lblTitulo, ""));
										break;

									case 20:
										// tela de continuar ou cancelar pagamento
										String[] opcoes = {"Sim", "Não"};
										int o = JOptionPane.showOptionDialog(null, buffer, "ATENÇÃO", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes,
																						opcoes[1]);
										if (o == 0) {

											// continua a transação TEF
											Global.jElevaSiTEF.setBuffer("0");
											isRetorna = false;
										} else {

											// desfaz a transação TEF
											Global.jElevaSiTEF.setBuffer("1");
											isRetorna = true;
										}
										break;
									case 42:
									case 21:
										// menu de opcoes
										SiTefMenu menu = SiTefMenu.parse(proximoComando, buffer);
										VeloLog.logTef("Menu " + proximoComando
														+ (menu.identificado() ? " (identificado)" : "") + ": "
														+ menu.paraLog());
										eso = new ElevaTEFOpcoes(instance, true, menu.rotulos());
										eso.setVisible(true);

										if (eso.cancelarTEF) {
											// operador cancelou
											Global.jElevaSiTEF.setContinuaNavegacao(1);
											// indica retorno sem mensagem de erro
											isRetorna = true;
										} else {
											// continua transacao
											Global.jElevaSiTEF.setBuffer(menu.indiceDaPosicao(eso.retInt));
											isRetorna = false;
										}

										break;

									case 22:
										// mensagem informativa
										JOptionPane.showMessageDialog(null, buffer, "", JOptionPane.INFORMATION_MESSAGE);
										continue;

									case 23:
										// interrompe se o operador cancelou
										if (canceladoOperador) {
											Global.jElevaSiTEF.setContinuaNavegacao(-1);
										}
										break;

									case 29:
										if (respondeuParcelasCombinadas(tipoCampo)) {
											break;
										}
										VeloLog.logTef("Comando 29 (campo automatico) sem tratamento para TipoCampo "
												+ tipoCampo + "; coletando em tela");
									case 30:
										if (respondeuParcelasCombinadas(tipoCampo)) {
											break;
										}
										// leitura de campo
										if (buffer.length() > 46) {
											publish(new UpdateInfo(lblTitulo, "<html><center>" + buffer.substring(0, 46) + "<br>" + buffer.substring(46, buffer.length()) + "</center></html>"));
										} else {
											publish(new UpdateInfo(lblTitulo, buffer));
										}

										if (tipoCampo == 500) {  // Campo senha
											esp = new ElevaTEFCampoSenha(instance, true, tamanhoMaximo);
											esp.setVisible(true);

											if (esp.cancelarTEF) {
												// operador cancelou
												Global.jElevaSiTEF.setContinuaNavegacao(1);
												isRetorna = true;
											} else {
												// continua transacao
												Global.jElevaSiTEF.setBuffer(esp.ret);
												isRetorna = false;
											}

										} else {
											esc = new ElevaTEFCampo(instance, true, tamanhoMaximo);
											esc.setVisible(true);

											if (esc.cancelarTEF) {
												// operador cancelou
												Global.jElevaSiTEF.setContinuaNavegacao(1);
												// indica retorno sem mensagem de erro
												isRetorna = true;
											} else {
												// continua transacao
												Global.jElevaSiTEF.setBuffer(esc.ret);
												isRetorna = false;
												if (tipoCampo == CAMPO_NUMERO_PARCELAS) { // Se for campo NUMERODEPARCELAS
													novoPagamentoSiTEF.setNumParcelas(Integer.parseInt(Global.jElevaSiTEF.getBuffer()));
												}
											}
										}

										continue;

									case 31:
										// Tela de preencher os campos específicos de um cheque
										ElevaTEFConsultaCheque cc = new ElevaTEFConsultaCheque(instance, true);
										cc.setVisible(true);

										if (cc.isConfirma) {
											// continua transacao
											Global.jElevaSiTEF.setBuffer(cc.ret);
											isRetorna = false;
										} else {
											// operador cancelou
											Global.jElevaSiTEF.setContinuaNavegacao(1);
											// indica retorno sem mensagem de erro
											isRetorna = true;
										}

										break;
									case 34:
										// leitura de valor
										if (buffer.length() > 46) {
											publish(new UpdateInfo(lblTitulo, "<html><center>" + buffer.substring(0, 46) + "<br>" + buffer.substring(46, buffer.length()) + "</center></html>"));
										} else {
											publish(new UpdateInfo(lblTitulo, buffer));
										}

										esv = new ElevaTEFValor(instance, true);
										esv.setVisible(true);

										if (esv.cancelarTEF) {
											// operador cancelou
											Global.jElevaSiTEF.setContinuaNavegacao(1);
											// indica retorno sem mensagem de erro
											isRetorna = true;
										} else {
											// continua transacao
											Global.jElevaSiTEF.setBuffer(esv.ret);
											isRetorna = false;
										}
										break;
									default:
										// exibe a mensagem recebida do SiTEF
										if (!buffer.equalsIgnoreCase("")) {

											if (buffer.length() > 46) {
												publish(new UpdateInfo(lblMsgSiTEF, "<html><center>" + buffer.substring(0, 46) + "<br>" + buffer.substring(46, buffer.length()) + "</center></html>"));
											} else {
												publish(new UpdateInfo(lblMsgSiTEF, buffer));
											}
										}
										if (canceladoOperador) {
											// interrompe se o operador cancelou
											Global.jElevaSiTEF.setContinuaNavegacao(-1);
										}
										break;
								}
								continue;
							}
						}
						break;
					}

					if (Global.retSiTEF == 0) {  // aprovada TEF
						novoPagamentoSiTEF.setAprovado(true);
						// índice da forma de pagamento no cupom; 1 se ainda não há recebimentos
						novoPagamentoSiTEF.setIndFormaPagamentoCupom(Global.venda.getRecebimentos() != null ? Global.venda.getRecebimentos().size() + 1 : 1);
						ElevaTEFUtils.lstPagamentosSiTEF.add(novoPagamentoSiTEF);
						operacaoOk = true;
						canceladoOperador = false;
					} else if (!canceladoOperador && !isRetorna) {  // não avisa quando cancelado ou retornado
						VeloLog.logTef(retornoSiTEF(Global.retSiTEF));
						JOptionPane.showMessageDialog(null, retornoSiTEF(Global.retSiTEF), "Atenção", JOptionPane.ERROR_MESSAGE);
						operacaoOk = false;
						canceladoOperador = false;
					}

					dispose();
				} catch( Exception e ){
					e.printStackTrace();
					dispose();
				}
				return "";
			}

			@Override
			protected void process(List<UpdateInfo> chunks) {
				// get the most recent status update and display it
				UpdateInfo info = chunks.get(chunks.size() - 1);
				info.label.setText(info.text);
			}

			@Override
			protected void done() {
			}
		};
		sw1.execute();
	}

	public static int finalizarCupom(int confirma, ElevaSiTEFPagamento pagamento) {
		return finalizar(confirma, pagamento, "");
	}

	/**
	 * Desfaz no SiTEF o pagamento identificado (envia o NumeroPagamentoCupom no
	 * ParamAdic). Retorna -999 quando não há número de pagamento para desfazer.
	 */
	public static int desfazerPagamento(ElevaSiTEFPagamento pagamento) {
		if (pagamento == null || pagamento.getNumeroPagamentoCupom().isEmpty()) {
			return -999;
		}
		return finalizar(0, pagamento,
				"{NumeroPagamentoCupom=" + pagamento.getNumeroPagamentoCupom() + "}");
	}

	private static int finalizar(int confirma, ElevaSiTEFPagamento pagamento, String paramAdic) {

		if (pagamento == null || pagamento.getCupomFiscal() == null || pagamento.getCupomFiscal().isEmpty()) {
			VeloLog.logTef("SiTef: finalizacao ignorada, pagamento sem cupom fiscal");
			return -1;
		}

		int ret = Global.jElevaSiTEF.finalizaFuncaoSiTefInterativo((short) confirma, pagamento.getCupomFiscal(), pagamento.getDataFiscal(), pagamento.getHoraFiscal(), paramAdic);
		VeloLog.logTef("SiTef: FinalizaFuncao Confirma=" + confirma
				+ " Cupom=" + pagamento.getCupomFiscal()
				+ " ParamAdic=" + (paramAdic.isEmpty() ? "(vazio)" : paramAdic)
				+ " -> " + ret);
		return ret;

	}

	/**
	 * 
	 * @param i código de retorno do SiTEF
	 * @return mensagem correspondente ao código
	 */
	static String retornoSiTEF(int i) {
		String ret = "";
		switch (i) {
			case -100:
				ret = "Erro interno do módulo.";
				break;
			case -50:
				ret = "Transação não segura.";
				break;
			case -43:
				ret = "Problema na execução de alguma das rotinas no pinpad.";
				break;
			case -42:
				ret = "Reservado";
				break;
			case -41:
				ret = "Dados inválidos.";
				break;
			case -40:
				ret = "Transação negada pelo SiTef.";
				break;
			case -30:
				ret = "Erro de acesso ao arquivo. Certifique-se que o usuário que roda a aplicação tem direitos de leitura/escrita.";
				break;
			case -25:
				ret = "Erro no Correspondente bancário: Deve realizar sangria.";
				break;
			case -21:
				ret = "Utilizada uma palavra proibida, por exemplo SENHA, para coletar dados em aberto no pinpad. Por exemplo na função ObtemDadoPinpadDiretoEx.";
				break;
			case -20:
				ret = "Parâmetro inválido passado para a função.";
				break;
			case -15:
				ret = "Operação cancelada pela automação comercial.";
				break;
			case -12:
				ret = "Erro na execução da rotina iterativa. Provavelmente o processo iterativo anterior não foi finalizado até o final (enquanto o retorno for igual a 10000).";
				break;
			case -10:
				ret = "Algum parâmetro obrigatório não foi passado pela automação comercial.";
				break;
			case -9:
				ret = "A automação chamou a rotina ContinuaFuncaoSiTefInterativo sem antes iniciar uma função iterativa.";
				break;
			case -8:
				ret = "A CliSiTef não possui a implementação da função necessária, provavelmente está desatualizada (a CliSiTefI é mais recente).";
				break;
			case -7:
				ret = "Reservado";
				break;
			case -6:
				ret = "Operação cancelada pelo usuário (no pinpad).";
				break;
			case -5:
				ret = "Sem comunicação com o SiTef.";
				break;
			case -4:
				ret = "Falta de memória no PDV.";
				break;
			case -3:
				ret = "O parâmetro função / modalidade é inválido.";
				break;
			case -2:
				ret = "Operação cancelada pelo operador.";
				break;
			case -1:
				ret = "Módulo não inicializado. O PDV tentou chamar alguma rotina sem antes executar a função configura.";
				break;
			default:
				if (i > 0) {
					ret = "Negada pelo autorizador.";
				} else {
					ret = "Erros detectados internamente pela rotina.";
				}
				break;
		}
		return ret;
	}

	private static void adicionaDescontoPromocao(BigDecimal descontoPromocao) {
		// sem tratamento
	}

	/**
	 * Salva um pagamento SiTEF no arquivo <vendaId>.sitef.
	 */
	public static void salvarArquivoTemporario(int vendaId, ElevaSiTEFPagamento novoPagamentoSiTEF, int indicePagamento) {

        try {

            // Obtém objeto de manipulação de arquivo
            IniFiles ini = new IniFiles(vendaId + ".sitef");
            try {
            	
                // se o arquivo não existir, então cria
                if (!ini.exists()) {
                    ini.createNewFile();
                }

                // grava os dados do pagamento na seção do índice
				ini.setString(Integer.toString(indicePagamento), "MODALIDADE", novoPagamentoSiTEF.getModalidadePagamento());
				ini.setString(Integer.toString(indicePagamento), "FORMA_PAGAMENTO_PRAZO", novoPagamentoSiTEF.getFormaPagamentoPrazoDesc());
				ini.setString(Integer.toString(indicePagamento), "FORMA_PAGAMENTO", novoPagamentoSiTEF.getFormaPagamentoECF());
				ini.setString(Integer.toString(indicePagamento), "DATA_HORA_TRANSACAO", novoPagamentoSiTEF.getDataHoraTransacao());
				ini.setString(Integer.toString(indicePagamento), "VALOR_PAGAMENTO", novoPagamentoSiTEF.getValorPagamento().toString());
				ini.setString(Integer.toString(indicePagamento), "IND_INSTITUICAO", novoPagamentoSiTEF.getCodigoRedeAutorizadora());
				ini.setString(Integer.toString(indicePagamento), "IND_BANDEIRA", novoPagamentoSiTEF.getCodigoBandeira());
				ini.setString(Integer.toString(indicePagamento), "NSU_SITEF", novoPagamentoSiTEF.getNSU_TEF());
				ini.setString(Integer.toString(indicePagamento), "NSU_HOST", novoPagamentoSiTEF.getNSU_Host());
				ini.setString(Integer.toString(indicePagamento), "COD_AUTORIZACAO_CREDITO", novoPagamentoSiTEF.getCodigoAutorizacaoTransacao());
				ini.setString(Integer.toString(indicePagamento), "PRIMEIRAS_POSICOES_CARTAO", novoPagamentoSiTEF.getPrimeirasPosicoesCartao());
				ini.setString(Integer.toString(indicePagamento), "NOME_INSTITUICAO", novoPagamentoSiTEF.getNomeBandeira());
				ini.setString(Integer.toString(indicePagamento), "COD_ESTABELECIMENTO", novoPagamentoSiTEF.getCodEstabelecimento());
				ini.setString(Integer.toString(indicePagamento), "COD_REDE_AUTORIZADORA", novoPagamentoSiTEF.getCodigoRedeAutorizadora());
				ini.setString(Integer.toString(indicePagamento), "EMBOSSO", novoPagamentoSiTEF.getUltimasPosicoesCartao());

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}

	/**
	 * Lê pagamentos SiTEF já salvos no arquivo de uma venda.
	 * @return lista de pagamentos SiTEF, ou null se não houver
	 */
	public static List<ElevaSiTEFPagamento> lerArquivoTemporario(String vendaId) {
		
		try {
				
            // Obtém objeto de manipulação de arquivo
            IniFiles ini = new IniFiles(vendaId + ".sitef");
            List<ElevaSiTEFPagamento> ret = null;

            // se o arquivo existe, então lê
            if (ini.exists()) {

            	ret = new ArrayList<>();
            	int indice = 1;  // INICIA O ÍNDICE 1

            	outer:
				while (indice > 0) {
					try {
						// tenta ler o próximo, nos indices do ini
						ElevaSiTEFPagamento tmpPagamento = new ElevaSiTEFPagamento();
						tmpPagamento.setModalidadePagamento(ini.getString(Integer.toString(indice), "MODALIDADE"));
						tmpPagamento.setFormaPagamentoPrazoDesc(ini.getString(Integer.toString(indice), "FORMA_PAGAMENTO_PRAZO"));
						tmpPagamento.setFormaPagamentoECF(ini.getString(Integer.toString(indice), "FORMA_PAGAMENTO"));
						tmpPagamento.setDataHoraTransacao(ini.getString(Integer.toString(indice), "DATA_HORA_TRANSACAO"));
						tmpPagamento.setValorPagamento(new BigDecimal(ini.getString(Integer.toString(indice), "VALOR_PAGAMENTO")));
						tmpPagamento.setCodigoRedeAutorizadora(ini.getString(Integer.toString(indice), "IND_INSTITUICAO"));
						tmpPagamento.setCodigoBandeira(ini.getString(Integer.toString(indice), "IND_BANDEIRA"));
						tmpPagamento.setNSU_TEF(ini.getString(Integer.toString(indice), "NSU_SITEF"));
						tmpPagamento.setNSU_Host(ini.getString(Integer.toString(indice), "NSU_HOST"));
						tmpPagamento.setCodigoAutorizacaoTransacao(ini.getString(Integer.toString(indice), "COD_AUTORIZACAO_CREDITO"));
						tmpPagamento.setPrimeirasPosicoesCartao(ini.getString(Integer.toString(indice), "PRIMEIRAS_POSICOES_CARTAO"));
						tmpPagamento.setNomeBandeira(ini.getString(Integer.toString(indice), "NOME_INSTITUICAO"));
						tmpPagamento.setCodEstabelecimento(ini.getString(Integer.toString(indice), "COD_ESTABELECIMENTO"));
						tmpPagamento.setCodigoRedeAutorizadora(ini.getString(Integer.toString(indice), "COD_REDE_AUTORIZADORA"));
						tmpPagamento.setIndFormaPagamentoCupom(indice);
						tmpPagamento.setUltimasPosicoesCartao(ini.getString(Integer.toString(indice), "EMBOSSO"));
						tmpPagamento.setPrimeirasPosicoesCartao(ini.getString(Integer.toString(indice), "PRIMEIRAS_POSICOES_CARTAO"));
												
						// sem NSU do host, encerra a leitura; senão add a lista
						if (tmpPagamento.getNSU_Host() == null || tmpPagamento.getNSU_Host().equalsIgnoreCase("")){
							break outer;
						}
						ret.add(tmpPagamento);
											
						indice++;
												
					} catch (Exception ex) {
						// erro de leitura encerra a lista
						break outer;
					}
				}

            }
			return ret;
		
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public static void apagaArquivoTemporario() {

		try {
				
            // recupera o objeto que define o diretório especificado
            File directoryPath = new File(".");

            // obtém a lista de itens existentes dentro do diretório
            File[] filesList = directoryPath.listFiles();

            // se houver alguma coisa na lista
            if (filesList != null && filesList.length > 0) {
                // para cada item
                for (File file : filesList) {
                    // se é um arquivo .sitef
                    if (file.getName().contains(".sitef")) {
                        try {
	                            // se deletou
	                            if (file.delete()) {
	                            	VeloLog.logTef("Arquivo " + file.getName() + " deletado");
	                            }

                        } catch (Exception e) {
                            VeloLog.logErro(file.getName());
                            e.printStackTrace();
                        }
                    }
                }

            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        }

	}

	private class UpdateInfo {
		public final JLabel label;
		public final String text;

		public UpdateInfo(JLabel label, String text) {
			this.label = label;
			this.text = text;

		}
	}
	
	private static List<Integer> validaBinCartao(String buffer) {
		List<Integer> tipos = new ArrayList<Integer>();

		for(int c=0; Global.listaBines.size()>c; c++) {
			if(Global.listaBines.get(c).getBin().equals(buffer)) {
				tipos.add(Integer.valueOf(Global.listaBines.get(c).getCodigoTipoPagamento()));
			}
		}

		return tipos;
	}
	
}
