/*
 * Runs one card operation through the Scope client inside an undecorated dialog and records the
 * result. Opening the window calls iniciarTEF, which resets the Scope structures, shows either the
 * sale menu or the administrative menu, starts the chosen Scope call in selecionaOpcaoDoMenu and
 * then hands off to executaTransacao. That method polls the client status on a SwingWorker thread,
 * answers each data-collection request with option, field or confirmation dialogs, and resumes the
 * client until it reports success, an error or a cancel. The shared flag cancelarTEF steers every
 * stage toward aborting. On approval the filled ElevaTEFScopePagamento is appended to
 * ElevaTEFUtils.lstPagamentosTEFScope.
 */
package br.com.solravo.velopdv.tef.scope;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.tef.ElevaTEFUtils;
import br.com.solravo.velopdv.tef.visual.ElevaTEFCampo;
import br.com.solravo.velopdv.tef.visual.ElevaTEFOpcoes;
import br.com.solravo.velopdv.tef.visual.ElevaTEFValor;

import com.itautec.scope.Buffer;
import com.itautec.scope.StColetaMsg;
import com.itautec.scope.StConsultaPP;
import com.itautec.scope.StCupomEx;
import com.itautec.scope.StParamCheque;
import com.itautec.scope.StParamColeta;
import com.itautec.scope.StRecCel;
import com.itautec.scope.stDados;
import com.itautec.scope.stSessaoTef;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * The public fields operacaoOk, canceladoOperador, impressao and novoPagamentoTEFScope hold the
 * outcome once the worker has finished and disposed the dialog.
 */
public class ElevaTEFScope extends javax.swing.JDialog {

	/**
	 * Loop condition of the background worker. Only cancelarTEF() clears it; otherwise the loop
	 * ends through a break on success, error or cancel.
	 */
	boolean executandoTEF = true;
	/**
	 * Set to true only by cancelarTEF(). The worker resets it to false both on approval and on a
	 * reported error.
	 */
	public boolean canceladoOperador = false;
	/**
	 * Becomes true only when the status returned after collection is 0 and the payment has been
	 * added to the shared list.
	 */
	public boolean operacaoOk = false;
	/**
	 * Raised by a confirmed Escape, by a cancelled sub-dialog, or by collection code 64645. Once
	 * it is set, the next resume sends action 2 with "-1" as the answer, and the loop breaks.
	 */
	private boolean cancelarTEF = false;
	/**
	 * Receipt flags: 1 when the store copy is non-empty, plus 2 when the customer copy is
	 * non-empty, so 3 means both. The reprint choice writes it directly, and cancels and the
	 * administrative menu reset it to 0.
	 */
	public int impressao = 0;

	/**
	 * Sent to Scope after Global.formataValor formats it and every comma is removed.
	 */
	private BigDecimal valorPago;
	public ElevaTEFScopePagamento novoPagamentoTEFScope;
	/**
	 * The constructor value only chooses which menu opens. The menus then overwrite it with the
	 * operation code that selecionaOpcaoDoMenu switches on.
	 */
	private int tipoOperacao;

	/**
	 * These Scope structures are recreated by iniciarTEF on each run, so no data carries over from
	 * an earlier transaction.
	 */
	private StParamColeta stColeta;
	private StCupomEx stCupom;
	private stDados stDados;
	private StRecCel recCel;
	private ElevaTEFValor frmCampoValor;

	/**
	 * Stores the amount and the operation type only. The TEF flow does not start here; it starts
	 * when the window opens, through formWindowOpened.
	 */
	public ElevaTEFScope(javax.swing.JDialog parent, boolean modal, BigDecimal valorPago, String formaPagamento, int tipoOperacao, int indicePagamento) {
		super(parent, modal);
		initComponents();
		// Called after initComponents, so it replaces whatever size pack() computed. The label
		// bounds assume this width: 20 + 730 + 20 = 770.
		this.setSize(770, 580);
		this.setLocationRelativeTo(parent);
		canceladoOperador = false;
		this.tipoOperacao = tipoOperacao;
		cancelarTEF = false;
		this.valorPago = valorPago;
	}

	/**
	 * Same setup as the JDialog-parent constructor, for a frame owner.
	 */
	public ElevaTEFScope(javax.swing.JFrame parent, boolean modal, BigDecimal valorPago, String formaPagamento, int tipoOperacao, int indicePagamento) {
		super(parent, modal);
		initComponents();
		this.setSize(770, 580);
		this.setLocationRelativeTo(parent);		
		canceladoOperador = false;
		this.tipoOperacao = tipoOperacao;
		cancelarTEF = false;
		this.valorPago = valorPago;
	}

	/**
	 * Builds the two labels on an absolute layout: lblTitulo at the top carries the first message
	 * line and lblMsgSiTEF below carries the second. Both the form's and the label's key listeners
	 * lead to lblMsgSiTEFKeyPressed.
	 */
	private void initComponents() {

		lblMsgSiTEF = new JLabel();
		lblTitulo = new JLabel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Inserir Cliente");
		setUndecorated(true);
		setResizable(false);

		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowOpened(java.awt.event.WindowEvent evt) {
				formWindowOpened(evt);
			}
		});
		addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent evt) {
				formKeyPressed(evt);
			}
		});

		// With a null layout, each component appears only at the bounds set for it below. Without
		// setBounds a label would have zero size.
		getContentPane().setLayout(null);

		lblMsgSiTEF.setBackground(new Color(255, 255, 255));
		lblMsgSiTEF.setFont(new Font("Tahoma", 1, 24)); // NOI18N
		lblMsgSiTEF.setForeground(new Color(112, 112, 112));
		lblMsgSiTEF.setHorizontalAlignment(0);
		lblMsgSiTEF.setLabelFor(lblMsgSiTEF);
		lblMsgSiTEF.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent evt) {
				lblMsgSiTEFKeyPressed(evt);
			}
		});
		getContentPane().add(lblMsgSiTEF);
		lblMsgSiTEF.setBounds(20, 120, 730, 320);

		lblTitulo.setFont(new Font("Tahoma", 1, 24)); // NOI18N
		lblTitulo.setForeground(new Color(112, 112, 112));
		lblTitulo.setHorizontalAlignment(0);
		getContentPane().add(lblTitulo);
		lblTitulo.setBounds(20, 20, 730, 90);

		pack();
	}

	/**
	 * Starts the whole flow on the event thread. When the dialog is modal, the owner's setVisible
	 * call blocks until the worker disposes it.
	 */
	private void formWindowOpened(java.awt.event.WindowEvent evt) {
		iniciarTEF();
	}

	/**
	 * Only sets the cancel flag; the actual abort happens when a menu check or the worker loop
	 * next reads it. "Sim" is index 0, so only that button cancels. Closing the prompt returns -1
	 * and leaves the flag unchanged.
	 */
	private void lblMsgSiTEFKeyPressed(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
			String[] opcoes = { "Sim", "Não" };
			int o = JOptionPane.showOptionDialog(null, "Deseja retornar e cancelar a operação?", "ATENÇÃO", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[1]);
			if (o == 0) {
				cancelarTEF = true;
			}
		}
	}

	/*
	 * Repassa as teclas pressionadas no formulario para o tratamento do lblMsgSiTEF.
	 */
	private void formKeyPressed(java.awt.event.KeyEvent evt) {
		lblMsgSiTEFKeyPressed(evt);
	}

	/**
	 * Used when the menu stage is cancelled before any Scope call has started, so there is nothing
	 * to abort on the client side.
	 */
	public void cancelarTEF() {
		executandoTEF = false;
		canceladoOperador = true;
		dispose();
	}

	/**
	 * Runs on the event thread, so the menus and selecionaOpcaoDoMenu block there with modal
	 * dialogs. Only executaTransacao moves the polling off that thread. stSessao and cPP are
	 * static fields on ElevaTEFScopeEvents and are replaced here for every instance. The
	 * structures must exist before the worker reads them.
	 */
	public void iniciarTEF() {
		stColeta = new StParamColeta();
		stCupom = new StCupomEx();
		ElevaTEFScopeEvents.stSessao = new stSessaoTef();
		stDados = new stDados();
		ElevaTEFScopeEvents.cPP = new StConsultaPP();
		this.recCel = new StRecCel(ElevaTEFScopeEvents.clScope);
		novoPagamentoTEFScope = new ElevaTEFScopePagamento();
		if (tipoOperacao == 1) {
			abreMenuTransacao();
		} else {
			abreMenuAdministrativo();
		}
		// Checked after the menu, so a cancel from the menu dialog or from Escape stops before any
		// Scope call is issued.
		if (cancelarTEF) {
			cancelarTEF();
			return;
		}
		// executaTransacao still starts when selecionaOpcaoDoMenu has raised cancelarTEF (the
		// amount prompt in case 5); the worker then takes its cancel branches.
		selecionaOpcaoDoMenu();
		executaTransacao();
	}

	/**
	 * Only options 1 and 2 are listed. Any other answer, including "-1" returned on cancel, raises
	 * cancelarTEF so that iniciarTEF stops.
	 */
	private void abreMenuTransacao() {
		String opcao = abreOpcoesMenu(new String[] { "1 - Cartão de crédito", "2 - Cartão de débito" }, false);
		switch (opcao) {
		case "1":
			tipoOperacao = 1; //cartao credito
			break;
		case "2":
			tipoOperacao = 2; //cartao debito
			break;
		case "3": //carteira virtual
			tipoOperacao = 25;
			break;
		default:
			cancelarTEF = true;
			break;
		}
	}

	/**
	 * Maps 1 to code 5, 2 to code 7 and 3 to code 6. There is no default, so any other answer
	 * keeps the constructor's tipoOperacao. A cancelled menu is still caught, because
	 * abreOpcoesMenu raises cancelarTEF itself.
	 */
	private void abreMenuAdministrativo() {
		lblTitulo.setText("Administrativo TEF");
		String opcao = abreOpcoesMenu(new String[] { "1 - Estorno de transação", "2 - Reimpressão de comprovante" }, false);
		impressao = 0;

		switch (opcao) {
		case "1":
			tipoOperacao = 5; //cancelamento de transacao
			break;
		case "2":
			tipoOperacao = 7; //reimpressao de comprovante
			break;
		case "3":
			tipoOperacao = 6; //resumo de vendas
			break;
		}

	}

	/**
	 * Starts the Scope operation matching tipoOperacao but does not wait for it; the worker's
	 * status polling decides the outcome. For example, if the formatter yields "12,50", the call
	 * receives "1250". A non-zero ret is only logged.
	 */
	private void selecionaOpcaoDoMenu() {
		int ret = 0;
		String valorPagamento = Global.formataValor.format(valorPago).replace(",", "");
		switch (tipoOperacao) {
		case 1:
			ret = ElevaTEFScopeEvents.clScope.compraCartaoCredito(valorPagamento, "");
			break;
		case 2:
			ret = ElevaTEFScopeEvents.clScope.compraCartaoDebito(valorPagamento);
			break;
		case 3:
			ret = ElevaTEFScopeEvents.clScope.consultaCheque(valorPagamento);
			break;
		case 4:
			ret = ElevaTEFScopeEvents.clScope.compraCDC(valorPagamento);
			break;
		case 5: //cancelamento de transacao
			// Asks for the amount in a separate modal field rather than using valorPago. A cancel
			// raises the flag. An empty answer skips the Scope call, so ret stays 0.
			lblTitulo.setText("Valor da operação R$");
			frmCampoValor = new ElevaTEFValor(this, true);
			frmCampoValor.setVisible(true);
			if (frmCampoValor.cancelarTEF) {
				cancelarTEF = true;
			} else {
				if (!frmCampoValor.ret.equalsIgnoreCase("")) {
					VeloLog.logTef("frmCampoValor.ret: " + frmCampoValor.ret);
					ret = ElevaTEFScopeEvents.clScope.cancelamento(Global.formataValor.format(frmCampoValor.retDecimal).replace(",", ""), "");
					VeloLog.logTef("retCancelamento: " + ret);
				}
			}
			break;
		case 6:
			ret = ElevaTEFScopeEvents.clScope.resumoVendas();
			break;
		case 7:
			ret = ElevaTEFScopeEvents.clScope.reimpressaoComprovante();
			break;
		case 8:
			ret = ElevaTEFScopeEvents.clScope.consultaCDC(valorPagamento, "");
			break;
		case 9:
			ret = ElevaTEFScopeEvents.clScope.preAutorizacaoCredito(valorPagamento, "");
			break;
		case 10: //versao
			// Scope fills the buffer in place, and its text is read right after the call.
			final Buffer auxb = new Buffer();
			ret = ElevaTEFScopeEvents.clScope.versao(auxb); // informa a versao da biblioteca
			VeloLog.logTef("Versao do Scope = " + auxb.buffer);
			break;
		// Codes 3, 4 and 8 to 14 are not assigned by either menu. They are reached only when
		// abreMenuAdministrativo leaves the constructor's tipoOperacao unchanged.
		case 11:
			ret = ElevaTEFScopeEvents.clScope.pagamento(85, 0);
			break;
		case 12:
			ret = ElevaTEFScopeEvents.clScope.pagamento(87, 0);
			break;
		case 13:
			ret = ElevaTEFScopeEvents.clScope.pagamento(91, 0);
			break;
		case 14:
			ret = ElevaTEFScopeEvents.clScope.recargaCelular();
			break;
		case 25:
			ret = ElevaTEFScopeEvents.clScope.carteiraVirtualEx(valorPagamento, "");
			break;
		default:
			VeloLog.logTef("Opcao Invalida !");
		}

		if (ret != 0) {
			VeloLog.logTef("\nScopeStatus, RC = " + Integer.toHexString(ret) + ", (" + ret + ")");
		}
	}

	/**
	 * The background loop reads the client status, answers one request per pass, and resumes the
	 * client with resumeParam. Label changes go through publish/process, so they are applied on
	 * the event thread. Modal sub-dialogs opened from the loop block it until they return.
	 */
	private void executaTransacao() {
		SwingWorker<String, UpdateInfo> sw1 = new SwingWorker<String, UpdateInfo>() {

			@Override
			protected String doInBackground() throws Exception {
				try {
					// Capture mode passed to every resumeParam call. It is 4 by default and
					// changes to 32 only in the 64512 branch.
					int wCaptura = 4;
					int RC = 0;
					int option = 0;
					String msgErro = "";
					// Action code for resumeParam: 0 continues, and 2 is sent when the operation
					// is being cancelled.
					char cAcao = 0;

					while (executandoTEF) {

						int h;
						// aguarda enquanto a transacao estiver em andamento (0xfe00)
						while ((RC = ElevaTEFScopeEvents.clScope.status()) == 0xfe00) {
							VeloLog.logTef("Coleta em andamento");
							Thread.sleep(200);
							if (cancelarTEF) {
								stDados.Work = "";
								RC = ElevaTEFScopeEvents.clScope.resumeParam(RC, stDados, 0, 2);
								VeloLog.logTef("\nScopeStatus, RC = " + Integer.toHexString(RC) + ", (" + RC + ")");
								Thread.sleep(500);
								break;
							}
						}

						VeloLog.logTef("\nScopeStatus, RC = " + Integer.toHexString(RC) + ", (" + RC + ")");

						// Reset on every pass so an answer from the previous request is never sent
						// again.
						String szWork = "";
						cAcao = 0;

						// Verifica se e uma coleta de dados
						if (RC >= 0xfc00 && RC <= 0xfcff) {
							// Fills stColeta with the client and operator messages shown after the
							// switch.
							ElevaTEFScopeEvents.clScope.getParam(RC, stColeta);

							switch (RC) {
							case 64514:
							case 64539: // impressao do cupom
								handleImprimeCupom();
								break;
							case 64520: { // dados do cheque
								StParamCheque spc = new StParamCheque();
								ElevaTEFScopeEvents.clScope.getCheque(spc);
								break;
							}
							case 64521: { // tipo de pagamento
								String opcao = abreOpcoesMenu(new String[] { "1 - À Vista", "0 - A Prazo" }, true);
								// isSelecaoScope already narrows the answer to "1" or "0", and any
								// other input also becomes "0".
								szWork = (opcao.equalsIgnoreCase("1") ? "1" : "0");
								break;
							}
							case 64523: {
								String opcao = abreOpcoesMenu(new String[] { "1 - Sim", "0 - Não" }, true);
								szWork = (opcao.equalsIgnoreCase("1") ? "1" : "0");
								break;
							}
							case 64526: // numero de parcelas
								// mostra aviso para digitar um valor
								publish(new UpdateInfo(lblTitulo, exibeMsgs("Numero de parcelas", "")));
								// Passes 3 as the digit count to the field dialog. A cancel there
								// returns "" and raises cancelarTEF.
								szWork = abreColetaCampo(3);
								break;
							case 64530: // numero de controle
								// mostra aviso para digitar um valor
								publish(new UpdateInfo(lblTitulo, exibeMsgs("Número de Controle", "")));
								szWork = abreColetaCampo(20);
								break;
							case 64541: {
								String opcao = abreOpcoesMenu(new String[] { "1 - Ultima transação", "0 - Outra transação" }, true);
								szWork = (opcao.equalsIgnoreCase("1") ? "1" : "0");
								break;
							}
							case 64624: // operadora
								handleColetaOperadora();
								break;
							case 64637: { // pode cancelar?
								String[] opcoes = { "Sim", "Não" };
								int o = JOptionPane.showOptionDialog(null, "Deseja realmente cancelar a operação?", "ATENÇÃO", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[1]);

								if (o == 0) {
									szWork = "1";
								} else {
									szWork = "0";
								}
								break;
							}
							case 64645:
								cancelarTEF = true;
								break;
							case 64652: // data da transacao
								publish(new UpdateInfo(lblTitulo, exibeMsgs("Data da transação", "(DDMMAA)")));
								szWork = abreColetaCampo(8);
								break;
							case 64653: // NSU
								publish(new UpdateInfo(lblTitulo, exibeMsgs("NSU da transação", "(6 digitos)")));
								szWork = abreColetaCampo(6);
								break;
							case 64655: { // vias a reimprimir
								// Trace: choice 0 gives impressao -1 and Work "-1"; choice 1 gives
								// impressao 3 and Work "0"; choice 2 gives impressao 1 and Work
								// "1". A non-numeric answer makes parseInt throw, and the outer
								// catch then disposes the dialog.
								String opcao2 = abreOpcoesMenu(new String[] { "0 - Todas as vias", "1 - Via lojista", "2 - Via Portador" }, false);
								int ret = Integer.parseInt(opcao2);
								impressao = (ret == 1) ? 3 : ret - 1;
								szWork = Integer.toString(ret - 1);
								break;
							}
							case 64767: // mensagem generica
								// Messages containing "AUTORIZADO" in any case are not shown. For
								// every message szWork stays "".
								if (!stColeta.MsgOp1.toUpperCase().contains("AUTORIZADO")) {
									JOptionPane.showMessageDialog(null, stColeta.MsgOp1 + "\n" + stColeta.MsgOp2, "Atenção", JOptionPane.WARNING_MESSAGE);
								}
								break;
							default:
								handleDefault();
								// option is still 0 here, so the condition excludes only 64560,
								// 64764, 64765 and 64766. Every other unlisted code prompts for a
								// free field of 30 digits.
								if (RC != 64766 && RC != 64764 && RC != 64765 && (RC == 64560 && option != 0 || RC != 64560)) {
									if (RC == 64529) {
										// A master-key position from 0 to 9 only selects which log
										// line is written; the collection itself is the same.
										if (stColeta.PosMasterKey >= 0 && stColeta.PosMasterKey <= 9) {
											VeloLog.logTef("Obtem senha com criptografia! " + "MasterK: <" + stColeta.PosMasterKey + ">");
										} else {
											VeloLog.logTef("Obtem senha sem criptografia!");
										}
									} else if (RC == 64512) {
										if (szWork.indexOf('=') == -1 && szWork.indexOf('D') == -1) {
											wCaptura = 4;
										} else {
											wCaptura = 32;
										}
									}
									if (RC != 64767) {
										szWork = abreColetaCampo(30);
									} else {
										szWork = "-1";
									}
								}
								break;
							}

							VeloLog.logInfo("MSGCli 1 : " + stColeta.MsgCl1 + " " + stColeta.MsgCl2);
							VeloLog.logInfo("MSGOp 1 : " + stColeta.MsgOp1 + " " + stColeta.MsgOp2);
							publish(new UpdateInfo(lblTitulo, exibeMsgs(stColeta.MsgCl1, stColeta.MsgOp1)));
							publish(new UpdateInfo(lblMsgSiTEF, exibeMsgs(stColeta.MsgCl2, stColeta.MsgOp2)));

							// Aborts the PIN-pad operation and then answers the pending request
							// with action 2 and "-1", so the client ends the transaction instead
							// of waiting for data.
							if (cancelarTEF) {
								int rs = ElevaTEFScopeEvents.clScope.ppAbort();
								if (rs == 0) {
									VeloLog.logTef("\nRC = [SUCESSO].");
								} else {
									VeloLog.logTef("\nERRO. RC = " + rs);
								}
								impressao = 0;
								cAcao = (char) 2;
								szWork = "-1";
							}

							stDados.Work = szWork;
							// resumeParam returns the next code. After a cancel the loop breaks
							// whatever that code is.
							RC = ElevaTEFScopeEvents.clScope.resumeParam(RC, stDados, wCaptura, cAcao);
							if (cancelarTEF) {
								break;
							}
							// On failure the client's last messages are logged and shown. Only
							// 65296 (0xff10) lets the loop continue for another status; any other
							// code ends it.
							if (RC != 0) {
								StColetaMsg smsg = new StColetaMsg();
								VeloLog.logTef("ScopeResumeParam, RC = " + Integer.toHexString(RC) + ", (" + RC + ")");
								ElevaTEFScopeEvents.clScope.getLastMsg(smsg);
								VeloLog.logInfo("MSGCli: " + smsg.Cl1 + " " + smsg.Cl2);
								VeloLog.logInfo("MSGOp: " + smsg.Op1 + " " + smsg.Op2);
								publish(new UpdateInfo(lblTitulo, exibeMsgs(smsg.Cl1, smsg.Cl2)));
								publish(new UpdateInfo(lblMsgSiTEF, exibeMsgs(smsg.Op1, smsg.Op2)));
								if (RC != 65296) {
									break;
								}
							}

						} else {
							// Status 0 outside the collection range means approval. Transaction
							// fields are read only when the handle exceeds 0xffff; otherwise the
							// payment is recorded without them.
							if (RC == 0) {
								if ((h = ElevaTEFScopeEvents.clScope.obtemHandle(0)) > 0xffff) {
									obtemInformacoesDaTransacao(h);
								}
								novoPagamentoTEFScope.setAprovado(true);
								// Position in the sale's receipts list: with 2 receipts already
								// recorded this is 3, and with a null list it is 1.
								novoPagamentoTEFScope.setIndFormaPagamentoCupom((Global.venda.getRecebimentos() != null) ? Global.venda.getRecebimentos().size() + 1 : 1);
								ElevaTEFUtils.lstPagamentosTEFScope.add(novoPagamentoTEFScope);
								operacaoOk = true;
								canceladoOperador = false;
								break;
							} else {
								// Same abort sequence as in collection, for a cancel that arrives
								// with a non-collection status.
								if (cancelarTEF) {
									int rs = ElevaTEFScopeEvents.clScope.ppAbort();
									if (rs == 0) {
										VeloLog.logTef("\nRC = [SUCESSO].");
									} else {
										VeloLog.logTef("\nERRO. RC = " + rs);
									}
									impressao = 0;
									cAcao = (char) 2;
									szWork = "-1";
									stDados.Work = szWork;
									RC = ElevaTEFScopeEvents.clScope.resumeParam(RC, stDados, wCaptura, cAcao);
									break;
								} else {
									VeloLog.logTef("\n\nErro ScopeStatus, RC = " + Integer.toHexString(RC) + ", (" + RC + ")");
									// Codes that retornoTEFScope does not list map to "", so no
									// dialog appears for them and the code is only logged.
									msgErro = retornoTEFScope(RC);
									if (!msgErro.equalsIgnoreCase("")) {
										JOptionPane.showMessageDialog(null, msgErro, "Atenção", JOptionPane.ERROR_MESSAGE);
									}
									operacaoOk = false;
									canceladoOperador = false;
									break;
								}
							}
						}
					}
					// Runs after every normal loop exit, before dispose, to write a fixed text to
					// the PIN-pad display.
					RC = ElevaTEFScopeEvents.clScope.ppDisplay("   VELO TEF    ");
					if (RC == 0) {
						VeloLog.logTef("\nppDisplay RC = [SUCESSO].");
					} else {
						VeloLog.logTef("\nppDisplay ERRO. RC = " + RC);
					}
					dispose(); //descarrega o form
				} catch (Exception e) {
					// Exceptions, including interruption of the sleeps, dispose the dialog without
					// the display reset. operacaoOk and canceladoOperador keep whatever values
					// they had.
					e.printStackTrace();
					dispose(); //descarrega o form
				}
				return "";
			}

			@Override
			protected void process(List<UpdateInfo> chunks) {
				chunks.get(chunks.size() - 1).label.setText(chunks.get(chunks.size() - 1).text);

			}

			@Override
			protected void done() {
			}
		};
		sw1.execute();
	}

	/**
	 * Reads each field from handle h into a fresh Buffer so no earlier text remains, and stores it
	 * in the payment. The field is selected by the mask argument. The CNPJ uses obtemCampoEx3,
	 * which takes its mask in a different argument position. The last read is only logged.
	 */
	private void obtemInformacoesDaTransacao(int h) {
		Buffer auxb = new Buffer();
		int RC = ElevaTEFScopeEvents.clScope.obtemCampoEx(h, 4, 0, (char) 0, auxb);
		novoPagamentoTEFScope.setNSU_TEF(auxb.buffer);
		VeloLog.logTef("NSU: " + auxb.buffer);

		auxb = new Buffer();
		RC = ElevaTEFScopeEvents.clScope.obtemCampoEx(h, 16384, 0, (char) 0, auxb);
		novoPagamentoTEFScope.setNSU_Host(auxb.buffer);
		VeloLog.logTef("NSU HOST: " + auxb.buffer);

		auxb = new Buffer();
		RC = ElevaTEFScopeEvents.clScope.obtemCampoEx(h, 262144, 0, (char) 0, auxb);
		novoPagamentoTEFScope.setCodigoBandeira(auxb.buffer);
		VeloLog.logTef("Cod Bandeira: " + auxb.buffer);

		auxb = new Buffer();
		RC = ElevaTEFScopeEvents.clScope.obtemCampoEx(h, 8388608, 0, (char) 0, auxb);
		novoPagamentoTEFScope.setNomeBandeira(auxb.buffer);
		VeloLog.logTef("Nome Bandeira: " + auxb.buffer);

		auxb = new Buffer();
		RC = ElevaTEFScopeEvents.clScope.obtemCampoEx(h, 4194304, 0, (char) 0, auxb);
		novoPagamentoTEFScope.setCodigoRedeAutorizadora(auxb.buffer);
		VeloLog.logTef("Cod Rede: " + auxb.buffer);

		auxb = new Buffer();
		RC = ElevaTEFScopeEvents.clScope.obtemCampoEx(h, 16777216, 0, (char) 0, auxb);
		novoPagamentoTEFScope.setNomeRedeAutorizadora(auxb.buffer);
		VeloLog.logTef("Nome Rede: " + auxb.buffer);

		auxb = new Buffer();
		RC = ElevaTEFScopeEvents.clScope.obtemCampoEx(h, 524288, 0, (char) 0, auxb);
		novoPagamentoTEFScope.setModalidadePagamento(auxb.buffer);
		VeloLog.logTef("Cod Servico: " + auxb.buffer);

		auxb = new Buffer();
		RC = ElevaTEFScopeEvents.clScope.obtemCampoEx(h, 4096, 0, (char) 0, auxb);
		novoPagamentoTEFScope.setNumParcelas(auxb.buffer);
		VeloLog.logTef("Num Parcelas: " + auxb.buffer);

		auxb = new Buffer();
		RC = ElevaTEFScopeEvents.clScope.obtemCampoEx3(h, 0, 0, 8192, 0, (char) 0, auxb);
		novoPagamentoTEFScope.setCnpjCredenciadora(auxb.buffer);
		VeloLog.logTef("Cnpj_Rede_SAT: " + auxb.buffer);

		auxb = new Buffer();
		RC = ElevaTEFScopeEvents.clScope.obtemCampoEx(h, 8388608, 0, (char) 0, auxb);
		VeloLog.logTef("Cod Servico Original: " + auxb.buffer);
	}

	/**
	 * Blocks until the modal options dialog closes. A cancel raises cancelarTEF and returns "-1".
	 * With isSelecaoScope, "1" is kept and every other answer becomes "0"; without it, the raw
	 * choice is returned.
	 */
	private String abreOpcoesMenu(String[] opcoes, boolean isSelecaoScope) {
		final ElevaTEFOpcoes frmOpcoes = new ElevaTEFOpcoes(this, true, opcoes);
		frmOpcoes.setVisible(true);
		if (frmOpcoes.cancelarTEF) {
			cancelarTEF = true;
			return "-1";
		} else {
			if (isSelecaoScope) {
				return (frmOpcoes.ret.equalsIgnoreCase("1") ? "1" : "0");
			} else {
				return frmOpcoes.ret;
			}
		}
	}

	/**
	 * numDigitos is passed to the field dialog. A cancel raises cancelarTEF and returns "", so the
	 * worker's cancel branch then replaces the answer with "-1".
	 */
	private String abreColetaCampo(int numDigitos) {
		final ElevaTEFCampo frmCampo = new ElevaTEFCampo(this, true, numDigitos);
		frmCampo.setVisible(true);
		if (frmCampo.cancelarTEF) {
			cancelarTEF = true;
			return "";
		} else {
			return frmCampo.ret;
		}
	}

	/**
	 * Copies the header, the store copy, the customer copy and, when nroLnReduzido is positive,
	 * the reduced copy into the payment. It sets impressao: store only gives 1, customer only
	 * gives 2, both give 3.
	 */
	private boolean handleImprimeCupom() {
		ElevaTEFScopeEvents.clScope.getCupomEx(stCupom);

		//carrega atributos da classe ElevaTEFScopePagamento
		novoPagamentoTEFScope.setMsgCabec(stCupom.cabec);
		VeloLog.logTef("CABECALHO ----------------------------- \n" + stCupom.cabec);

		novoPagamentoTEFScope.setMsgViaCaixa(stCupom.cpLoja);
		VeloLog.logTef("CUPOM LOJA ---------------------------- \n" + stCupom.cpLoja);
		impressao = ((!stCupom.cpLoja.equalsIgnoreCase("")) ? 1 : 0);

		novoPagamentoTEFScope.setMsgViaCliente(stCupom.cpCliente);
		VeloLog.logTef("CUPOM CLIENTE ------------------------- \n" + stCupom.cpCliente);
		impressao += ((!stCupom.cpCliente.equalsIgnoreCase("")) ? 2 : 0);

		if (stCupom.nroLnReduzido > 0) {
			novoPagamentoTEFScope.setMsgViaClienteReduzido(stCupom.cpReduzido);
			VeloLog.logTef("CUPOM REDUZIDO ------------------------ \n" + stCupom.cpReduzido);
		}

		return true;
	}

	/**
	 * Fetches the operator table of type 2 and only logs it; szWork stays "" for this request. A
	 * null OperCel means the call failed, and NumOperCel is then logged in hex as the error.
	 */
	private boolean handleColetaOperadora() {
		byte ttab = 2;

		VeloLog.logTef("\n\nRecupera/exibe operadoras da Recarga Celular\n");
		StRecCel.stREC_CEL_OPERADORAS operCel = this.recCel.recuperaOperadorasRecCel(ttab);
		if (operCel.OperCel == null) {
			VeloLog.logTef("\nErro da funcao recuperaOperadorasRecCel: " + Integer.toHexString(operCel.NumOperCel) + "\n");
			return false;
		}

		for (int option = 0; option < operCel.NumOperCel; option = option + 1) {
			VeloLog.logTef("Codigo da operadora: " + operCel.OperCel[option].CodOperCel + "\tNome da operadora: " + operCel.OperCel[option].NomeOperCel);
		}

		VeloLog.logTef("\nOperadora = ? ");
		return true;
	}

	private void handleDefault() {
	}

	/**
	 * Wraps the text in HTML so the JLabel centres it and can break lines. Pairs that are equal
	 * ignoring case are shown once: ("A", "a") gives just "a", while ("A", "B") gives "A<br>B".
	 */
	private String exibeMsgs(String sMsg1, String sMsg2) {
		if (sMsg1.equalsIgnoreCase(sMsg2)) {
			return "<html><center>" + sMsg2 + "</center></html>";
		} else {
			return "<html><center>" + sMsg1 + "<br>" + sMsg2 + "</center></html>";
		}
	}

	/**
	 * Static, so every instance shares the label that the most recent initComponents created.
	 */
	private static JLabel lblTitulo;
	private JLabel lblMsgSiTEF;

	/**
	 * Pairs a target label with its HTML text so that process can apply it on the event thread.
	 */
	private class UpdateInfo {
		final public JLabel label;
		final public String text;

		public UpdateInfo(JLabel label, String text) {
			this.label = label;
			this.text = text;
		}
	}

	/**
	 * Turns a status code into a message padded with tabs. Unlisted codes return "", which the
	 * worker uses to skip the error dialog. The labels mix decimal and hex; for example 64001 is
	 * 0xfa01.
	 */
	private String retornoTEFScope(int codRetorno) {
		switch (codRetorno) {
		case 11:
			return "\t Parâmetro inválido \t";
		case 12:
			return "\t Time-out – esgotado o tempo de resposta \t";
		case 13:
			return "\t Operação cancelada\t";
		case 14:
			return "\t PIN-Pad já foi aberto \t";
		case 15:
			return "\t PIN-Pad não foi aberto \t";
		case 16:
			return "\t Erro interno de execução \t";
		case 17:
			return "\t Função não suportada \t";
		case 18:
			return "\t Função não disponível\t";
		case 19:
			return "\t Ausência de dado mandatório para o processamento. \t";
		case 20:
			return "\t Tabelas expiradas \t";
		case 21:
			return "\t Erro ao tentar gravar tabelas (falta de espaço, por exemplo)\t";
		case 22:
			return "\t Aplicação da rede adquirente não existe no PIN-Pad. \t";
		case 30:
			return "\t Erro de comunicação: porta serial do PIN-Pad provavelmente ocupada.\t";
		case 31:
			return "\t Erro de comunicação: PIN-Pad provavelmente desconectado ou problemas com a interface serial. Pode ser que a porta que está passando como parâmetro esteja errada. \t";
		case 32:
			return "\t Status informado pelo PIN-Pad não é conhecido.\t";
		case 33:
			return "\t Mensagem recebida do PIN-Pad possui formato inválido. \t";
		case 34:
			return "\t Tempo esgotado ao esperar pela resposta do PIN-Pad (no caso de comandos não-blocantes). \t";
		case 40:
			return "\t Erro interno do PIN-Pad.\t";
		case 41:
			return "\t Erro de leitura do cartão magnético. \t";
		case 42:
			return "\t Erro na captura do PIN (senha) - Master Key pode não estar presente.\t";
		case 43:
			return "\t Não há cartão inteligente presente no acoplador. Cartão removido. \t";
		case 44:
			return "\t PIN-Pad não pode processar a captura de PIN temporariamente devido a questões de segurança (como quando é atingido o limite de capturas dentro de um intervalo de tempo).\t";
		case 50:
			return "\t Erro genérico no módulo SAM. \t";
		case 51:
			return "\t SAM ausente, “mudo”, ou com erro de comunicação. \t";
		case 52:
			return "\t SAM inválido, desconhecido ou com problemas.\t";
		case 60:
			return "\t Cartão não responde (“mudo”) ou chip não presente. \t";
		case 61:
			return "\t Erro de comunicação do PIN-Pad com o cartão inteligente. \t";
		case 62:
			return "\t Cartão do tipo inválido ou desconhecido, não pode ser tratado (não é EMV nem TIBC v1). \t";
		case 63:
			return "\t Cartão bloqueado por número excessivo de senhas incorretas (somente para Easy-Entry TIBC v1). \t";
		case 64:
			return "\t Cartão TIBC v1 não autenticado pelo módulo SAM (somente para Easy-Entry TIBC v1). \t";
		case 65:
			return "\t Cartão TIBC v1 expirado (somente para Easy-Entry TIBC v1). \t";
		case 66:
			return "\t Cartão com erro de estrutura - arquivos estão faltando.\t";
		case 67:
			return "\t Cartão foi invalidado. Se o cartão for TIBC v1, quando seleção de arquivo ou ATR retornar status ‘6284’. Se o cartão for EMV, quando seleção de aplicação retornar status ‘6ª81’. \t";
		case 68:
			return "\t Cartão com problemas. Esse status é válido para muitas ocorrências no processamento de cartões TIBC v1 e EMV onde o cartão não se comporta conforme o esperado e a transação deve ser finalizada. \t";
		case 69:
			return "\t O cartão, seja TIBC v1 ou EMV, comporta-se corretamente, porém possui dados inválidos ou inconsistentes. \t";
		case 70:
			return "\t Cartão sem nenhuma aplicação disponível para as condições pedidas (ou cartão é reconhecido como TIBC v1 ou EMV, mas não possui nenhuma aplicação compatível com a requerida). \t";
		case 71:
			return "\t Somente para cartão EMV. A aplicação selecionada não pode ser utilizada neste terminal, pois o “Get Processing Options” retornou status ‘6985’. \t";
		case 72:
			return "\t Somente para aplicação de moedeiro. O saldo do moedeiro é insuficiente para a operação. \t";
		case 73:
			return "\t Somente para aplicação de moedeiro. O limite máximo para a operação foi excedido. \t";
		case 74:
			return "\t Cartão ainda não efetivo (data de ativação posterior à atual) \t";
		case 75:
			return "\t Moeda inválida (cartão moedeiro) \t";
		case 76:
			return "\t Erro de alto nível no cartão EMV que é passível de “fallback” para tarja magnética.\t";
		case 80:
			return "\t Mais de um cartão sem contato foi apresentado ao leitor (este código de retorno é opcional e depende da capacidade do equipamento em detectar esta situação). \t";
		case 81:
			return "\t Erro de comunicação entre o terminal (antena) e o cartão com chip sem contato. \t";
		case 82:
			return "\t Cartão foi invalidado (seleção de aplicação retornou status ‘6ª81’). \t";
		case 83:
			return "\t Cartão com problemas. Esse status é válido para muitas ocorrências no processamento de cartões sem contato em que o cartão não se comporta conforme o esperado e a transação deve ser finalizada. \t";
		case 84:
			return "\t Cartão sem nenhuma aplicação disponível para as condições pedidas (nenhum AID encontrado). \t";
		case 85:
			return "\t A aplicação selecionada não pode ser utilizada (o Get Processing Options retornou status ‘6985’ ou houve erro no comando Select final), e não há outra aplicação compatível na lista de candidatas. \t";
		case 200:
			return "\t Transação negada na função PP_GoOnChip() \t";
		case 201:
			return "\t Transação negada na função PP_GoOnChip() \t";
		case 202:
			return "\t Memória não alocada para a estrutura do PIN-Pad compartilhado \t";
		case 203:
			return "\t Erro alocando memória\t";
		case 204:
			return "\t Memória insuficiente para receber os dados \t";
		case 205:
			return "\t PIN-Pad já aberto via SCOPE \t";
		case 206:
			return "\t Não foi possível definir a Master Key a ser utilizada\t";
		case 207:
			return "\t Não foi possível definir o Estado de coleta no PIN-Pad \t";
		case 208:
			return "\t Erro no parâmetro da função GetPIN \t";
		case 209:
			return "\t PIN-Pad não configurado \t";
		case 210:
			return "\t Display não permitido neste momento ou situação \t";
		case 211:
			return "\t PIN-Pad não foi aberto pela aplicação\t";
		case 212:
			return "\t Time-out do cliente / usuário \t";
		case 213:
			return "\t Dado no chip não encontrado \t";
		case 214:
			return "\t Comanda Vazia\t";
		case 215:
			return "\t Comanda Inválida \t";
		case 216:
			return "\t As tabelas do PINPad estão vazias \t";
		case 217:
			return "\t Problema na carga de tabelas do PINPad \t";
		case 218:
			return "\t A operação não é permitida no modo, pois não está disponível \t";
		case 60929://0xEE01
			return "\tTimeout Server-NA\t";
		case 60930://0xEE02
			return "\tTransação não autorizada\t";
		case 64001:
			return "\tParâmetro 1    inválido\t";
		case 64002:
			return "\tParâmetro 2    inválido\t";
		case 64003:
			return "\tParâmetro 3    inválido\t";
		case 64004:
			return "\tParâmetro 4    inválido\t";
		case 64005:
			return "\tParâmetro 5    inválido\t";
		case 0xfb01:
			return "\tNão foi possível criar a “thread” na coleta de dados\t";
		case 0xfb02:
			return "\tErro na montagem do serviço pela API\t";
		case 0xfb03:
			return "\tErro ao verificar mensagem – mensagem inválida\t";
		case 0xfb04:
			return "\tErro ao montar mensagem\t";
		case 0xfb05:
			return "\tErro no arquivo de controle da TEF\t";
		case 0xfb06:
			return "\tErro no contexto do arquivo de TEF (não mais utilizado)\t";
		case 0xfb07:
			return "\tErro na totalização de TEF\t";
		case 0xfb08:
			return "\tErro no arquivo de controle utilizado finalização no ciclo multi-TEF\t";
		case 0xfb09:
			return "\tEstourou o número máximo de TEF numa sessão multi-TEF\t";
		case 0xfb0a:
			return "\tNão salvou a mensagem de confirmação para o SAB\t";
		case 0xfb0b:
			return "\tNão salvou a mensagem de desfazimento para o SAB\t";
		case 0xfb0c:
			return "\tErro no processo de criptografia entre Client-Server\t";
		case 0xfe00:
			return "\tA transação em andamento – a aplicação deve aguardar\t";
		case 0xfe01:
			return "\tSCOPE API não foi inicializada corretamente\t";
		case 0xfe02:
			return "\tSCOPE API já foi inicializada corretamente\t";
		case 0xfe03:
			return "\tExiste transação suspensa\t";
		case 0xfe04:
			return "\tNão existe transação suspensa\t";
		case 0xfe05:
			return "\tAPI ainda não fez nenhuma transação após a inicialização. A aplicação está tentando obter um handle sem ter feito nenhuma transação desde última conexão com o com o ScopeSRV";
		case 0xfe06:
			return "\tLogon duplicado\t";
		case 0xfe07:
			return "\tProtocolo não suportado – SCOPE Client com versão de protocolo superior ao SCOPE Server\t";
		case 0xfe08:
			return "\tPOS não cadastrado\t";
		case 0xfe09:
			return "\tServidor não configurado no arquivo scope.ini\t";
		case 0xfe0a:
			return "\tNão há mais PDV’s disponíveis. Erro retornado quando a aplicação passa ocaractere '#' como PDV para que o SCOPE Server lhe dê um número de PDV válido, mas não há mais PDV’s disponíveis";
		case 0xfe0b:
			return "\tProtocolo incompatível – SCOPE Client com versão de protocolo extremamente antigo (P00, P01    ou P02).\t";
		case 0xfe0c:
			return "\tNão pode mais desfazer uma transação que já iniciou o ciclo de finalização – situação que pode ocorrer apos queda de energia ou na inicialização da aplicação.\t";
		case 0xfe0d:
			return "\tNão há arquivo com dados da transação anterior salvo\t";
		case 0xff00:
			return "\tScopeSrv off-line ou o IP configurado no arquivo scope.ini está apontando para a máquina errada\t";
		case 0xff01:
			return "\tInstituição off-line\t";
		case 0xff02:
			return "\tTransação cancelada pelo operador ou no caso de um estorno via REDE: estorno fora do prazo permitido, validade não confere.\t";
		case 0xff03:
			return "\tServiço ou BIN não configurado\t";
		case 0xff04:
			return "\tTransação já foi cancelada\t";
		case 0xff05:
			return "\tTransação não encontrada\t";
		case 0xff06:
			return "\tTransação não permite cancelamento\t";
		case 0xff07:
			return "\tDados informados não conferem com a transação original\t";
		case 0xff08:
			return "\tErro no acesso ao banco de dados\t";
		case 0xff09:
			return "\tTime-out no acesso ao banco de dados\t";
		case 0xff0a:
			return "\tBanco de dados off-line\t";
		case 0xff0b:
			return "\tTransação abortada pelo aplicativo\t";
		case 0xff0c:
			return "\tTransação não implementada\t";
		case 0xff0d:
			return "\tHandle inválido (ver Obtendo handle)\t";
		case 0xff0e:
			return "\tTaxa de serviço é inválida\t";
		case 0xff0f:
			return "\tTaxa de serviço excede limite\t";
		case 0xff10:
			return "\tDado inválido\t";
		case 0xff11:
			return "\tNão existe cupom válido\t";
		case 0xff12:
			return "\tÁrea reservada para o buffer é insuficiente para o SCOPE Client preencher com os dados solicitados\t";
		case 0xff13:
			return "\tLimite inválido – inferior ao permitido\t";
		case 0xff14:
			return "\tTransação desfeita\t";
		case 0xff15:
			return "\tDigitação não permitida\t";
		default:
			return "";
		}
	}

	/**
	 * Scans only the working directory, without recursion, and deletes every entry whose name
	 * contains ".sitef" anywhere. listFiles returns null when the path cannot be listed, and that
	 * case does nothing. A false result from delete is silent, and exceptions are logged per file.
	 */
	public static void apagaArquivoTemporario() {
		try {
			//Creating a File object for directory
			File directoryPath = new File(".");
			File[] filesList = directoryPath.listFiles();

			if (filesList != null && filesList.length > 0) {
				//List of all the files and directories
				for (File file : filesList) {
					if (file.getName().contains(".sitef")) {
						try {
							if (file.delete()) {
								VeloLog.logTef("Arquivo " + file.getName() + "deletado");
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

}
