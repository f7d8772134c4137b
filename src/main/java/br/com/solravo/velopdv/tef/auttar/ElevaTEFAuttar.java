/*
 * A modal Swing dialog runs one payment-terminal exchange through ElevaTEFAuttarLibrary. Opening
 * the window calls iniciarTEF, which picks a transaction code from operator menus (or a fixed code
 * for initialization and undo) and starts the transaction. It then hands a SwingWorker a loop that
 * calls continuaTransacaoCTF again and again, where the command in each response decides what the
 * next call sends: collected operator input, a cancel command or empty buffers. Tagged result
 * fields fill novoPagamentoTEF, which is saved to a temporary file during sales and added to
 * ElevaTEFUtils.lstPagamentosTEFAuttar when approved. The event thread and the worker share state
 * only through plain fields such as the byte buffers, canceladoOperador and executandoTEF.
 */
package br.com.solravo.velopdv.tef.auttar;

import br.com.solravo.velopdv.dfe.util.Utilitarios;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.tef.ElevaTEFUtils;
import br.com.solravo.velopdv.tef.visual.ElevaTEFCampo;
import br.com.solravo.velopdv.tef.visual.ElevaTEFOpcoes;
import br.com.solravo.velopdv.tef.visual.ElevaTEFValor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

/**
 * Callers read operacaoOk, canceladoOperador and novoPagamentoTEF once the modal dialog closes,
 * which happens when the worker disposes it after its loop or when cancelarTEF runs.
 */
public class ElevaTEFAuttar extends JDialog {

	private int indicePagamento = 0;
	private BigDecimal valorPago;
	private final String formaPagamento;
	/**
	 * Guard of the worker loop. It is cleared by cancelarTEF, and after each call it is reset so
	 * that it stays true only while the result is "99".
	 */
	boolean executandoTEF = true;
	public ElevaTEFAuttarTipoOperacao tipoOperacao = ElevaTEFAuttarTipoOperacao.TRANSACAO;

	/**
	 * Code passed to iniciaTransacaoCTF. The menus set it, or iniciarTEF gives it a fixed value
	 * for initialization and undo.
	 */
	private String tipoTransacao = "0";

	/**
	 * Only tag 7000 with value "00" makes this true. The worker copies it into
	 * novoPagamentoTEF.setAprovado when the loop ends.
	 */
	public boolean operacaoOk = false;
	/**
	 * Set by the Escape confirmation, by cancelling any menu or input dialog, and by cancelarTEF.
	 * On its next pass the worker turns it into command "08" with cleared buffers.
	 */
	public boolean canceladoOperador = false;
	
	public int impressao = 0;

	public ElevaTEFAuttarPagamento novoPagamentoTEF;
	
	/**
	 * Reset in iniciarTEF. While true it suppresses the error message shown after a failed
	 * operation.
	 */
	public boolean isRetorna = false;

	/**
	 * Buffers that continuaTransacaoCTF reads and fills: a 2-byte result, a 2-byte command, a
	 * 4-byte field number, 99000 bytes of field data, a 5-digit length and a 1-byte flag. Before
	 * each call the worker either reallocates them or loads collected data into p_sc and tam_sc.
	 */
	private byte[] resultado = new byte[2];
	private byte[] comando = new byte[2];
	private byte[] num_sc = new byte[4];
	private byte[] p_sc = new byte[99000];
	private byte[] tam_sc = new byte[5];
	private byte[] aux = new byte[1];

	/**
	 * Text copies of the last response, rebuilt after every call. strComando picks which request
	 * the next pass builds.
	 */
	String strResultado = "";
	String strComando = "";
	String strNum_sc = "";
	String strP_sc = "";
	String strTam_sc = "";
	String strAux = "";

	/**
	 * dadoColeta holds the operator's answer to the last collect command, and the next pass copies
	 * it into p_sc. mensagemErro collects the retornoTEF texts of failed 7000 tags.
	 */
	String dadoColeta = "";
	String mensagemErro = "";
	/**
	 * These answer fields 7161 and 7012 during an undo. This class never assigns them, so they
	 * must be filled before the dialog is shown.
	 */
	public String dataDesfazimento;
	public String nsuDesfazimento;

	/**
	 * The anonymous SwingWorker cannot use this to reach the dialog, so child dialogs get their
	 * owner through this field.
	 */
	private final JDialog instance;
	private JLabel jLabel1;
	private JPanel jPanel1;
	private static JLabel lblMensagem;
	private JLabel lblMsgSiTEF;

	/**
	 * Unlike the frame-owned constructor, this one never applies the translucent styling for
	 * initialization and undo.
	 */
	public ElevaTEFAuttar(JDialog parent, boolean modal, BigDecimal valorPago, String formaPagamento,
			ElevaTEFAuttarTipoOperacao tipoOperacao, int indicePagamento) {
		super(parent, modal);
		initComponents();

		this.setSize(770, 580);
		this.setLocationRelativeTo(parent);

		this.indicePagamento = indicePagamento;
		operacaoOk = false;
		canceladoOperador = false;
		impressao = 0;
		this.tipoOperacao = tipoOperacao;
		this.valorPago = valorPago;
		this.formaPagamento = formaPagamento;

		this.instance = this;
	}

	
	
	public ElevaTEFAuttar(JFrame parent, boolean modal,BigDecimal valorPago, String formaPagamento,
			ElevaTEFAuttarTipoOperacao tipoOperacao, int indicePagamento) {
		super(parent, modal);
		initComponents();
		
		// initComponents has to run before this block because Window.setOpacity requires an
		// undecorated window, and setUndecorated(true) happens there.
		if (tipoOperacao == ElevaTEFAuttarTipoOperacao.INICIALIZACAO || tipoOperacao == ElevaTEFAuttarTipoOperacao.DESFAZIMENTO) {
	        // Inicialização e desfazimento rodam com a janela transparente e o painel oculto
	        getContentPane().setBackground(new Color(0, 0, 0, 0));
	        this.setBackground(new Color(0, 0, 0, 0));
	        this.setOpacity(0.5f);
			
			// With the panel hidden, the operator sees only the translucent window. The messages
			// and the Escape hint stay invisible.
			jPanel1.setVisible(false);
			jPanel1.setBackground(new Color(0, 0, 0, 0));
			jPanel1.setBorder(BorderFactory.createEmptyBorder());
			
			lblMsgSiTEF.setBorder(BorderFactory.createEmptyBorder());
		}
		
		this.setSize(770, 580);
		this.setLocationRelativeTo(parent);

		this.indicePagamento = indicePagamento;
		operacaoOk = false;
		canceladoOperador = false;
		impressao = 0;
		this.tipoOperacao = tipoOperacao;
		this.valorPago = valorPago;
		this.formaPagamento = formaPagamento;

		this.instance = this;
	}
	
	/**
	 * Builds a fixed 770x580 layout with absolute bounds. The window listener starts the exchange,
	 * and the key listener sends key presses on the dialog to the Escape handler.
	 */
	private void initComponents() {

		jPanel1 = new JPanel();
		lblMsgSiTEF = new JLabel();
		lblMensagem = new JLabel();
		jLabel1 = new JLabel();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Inserir Cliente");
		setMaximumSize(new Dimension(770, 580));
		setMinimumSize(new Dimension(770, 580));
		setUndecorated(true);
		setPreferredSize(new Dimension(770, 580));
		setResizable(false);
		// Showing the dialog is the only trigger for iniciarTEF, so a caller starts the operation
		// just by calling setVisible(true).
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent evt) {
				formWindowOpened(evt);
			}
		});
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				formKeyPressed(evt);
			}
		});
		// A null layout means every child must get explicit bounds, as set below.
		getContentPane().setLayout(null);

		jPanel1.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
		jPanel1.setMaximumSize(new Dimension(770, 580));
		jPanel1.setMinimumSize(new Dimension(770, 580));
		jPanel1.setLayout(null);

		lblMsgSiTEF.setBackground(new Color(255, 255, 255));
		lblMsgSiTEF.setFont(new Font("Tahoma", 1, 24));
		lblMsgSiTEF.setForeground(new Color(112, 112, 112));
		lblMsgSiTEF.setHorizontalAlignment(SwingConstants.CENTER);
		lblMsgSiTEF.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				lblMsgSiTEFKeyPressed(evt);
			}
		});
		jPanel1.add(lblMsgSiTEF);
		lblMsgSiTEF.setBounds(20, 120, 730, 320);

		lblMensagem.setFont(new Font("Tahoma", 1, 24));
		lblMensagem.setForeground(new Color(112, 112, 112));
		lblMensagem.setHorizontalAlignment(SwingConstants.CENTER);
		lblMensagem.setHorizontalTextPosition(SwingConstants.CENTER);
		lblMensagem.setVerticalTextPosition(SwingConstants.TOP);
		jPanel1.add(lblMensagem);
		lblMensagem.setBounds(20, 20, 730, 90);

		jLabel1.setFont(new Font("Tahoma", 1, 20));
		jLabel1.setForeground(new Color(112, 112, 112));
		jLabel1.setText("ESC - Retornar");
		jPanel1.add(jLabel1);
		jLabel1.setBounds(10, 540, 190, 30);

		getContentPane().add(jPanel1);
		jPanel1.setBounds(0, 0, 770, 580);

		pack();
	}

	private void formWindowOpened(WindowEvent evt) {
		iniciarTEF();
	}

	/**
	 * Escape only asks for confirmation and raises canceladoOperador. The terminal is told to stop
	 * on the worker's next pass, not here.
	 */
	private void lblMsgSiTEFKeyPressed(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
			String[] opcoes = { "Sim", "Não" };
			// The default button is "Não" (index 1). Only index 0 cancels, so closing the
			// confirmation, which returns CLOSED_OPTION, leaves the operation running.
			int resposta = JOptionPane.showOptionDialog(null, "Deseja retornar e cancelar a operação?", "ATENÇÃO",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[1]);
			if (resposta == 0) {
				canceladoOperador = true;
			}
		}
	}

	private void formKeyPressed(KeyEvent evt) {
		lblMsgSiTEFKeyPressed(evt);
	}

	/**
	 * Stops the loop, marks the operation as cancelled and closes the dialog. Any worker pass
	 * already running still finishes its current library call.
	 */
	public void cancelarTEF() {
		executandoTEF = false;
		canceladoOperador = true;
		this.dispose();
	}

	/**
	 * Chooses the transaction code, starts the transaction, and then leaves every later exchange
	 * to the worker so the event thread stays free to repaint labels.
	 */
	public void iniciarTEF() {
		
		this.isRetorna = false;
		
		// Each run, including the reruns from the submenus, starts from a new payment object.
		novoPagamentoTEF = new ElevaTEFAuttarPagamento();

		String num_trans = "";
		String valorPagamento = "";
		String cupomFiscal = "";
		String dataFiscal = "";
		mensagemErro = "";

		if (null != tipoOperacao) {
			switch (tipoOperacao) {
			case TRANSACAO:
				abreMenuTransacao();
				// Only credit ("1") and debit ("2") have submenus. A PIX choice keeps "422" and
				// starts right away.
				if (tipoTransacao.equalsIgnoreCase("1")) {
					abreMenuCredito();
				} else if (tipoTransacao.equalsIgnoreCase("2")) {
					abreMenuDebito();
				}
				break;
			case ADM:
				abreMenuAdministrativo();
				break;
			case INICIALIZACAO:
				tipoTransacao = "225";
				break;
			case DESFAZIMENTO:
				tipoTransacao = "281";
				break;
			default:
				cancelarTEF();
				break;
			}
		}

		// A cancelled menu ends the operation here, before any call to the library.
		if (canceladoOperador) {
			cancelarTEF();
			return;
		}

		dataFiscal = Global.gravaDataTef.format(new Date());
		// For non-sale operations the receipt number is random, between 0 and 999998. For
		// TRANSACAO the sale id below replaces it.
		cupomFiscal = String.valueOf(new Random().nextInt(999999));
		// The number is the count of TEF payments already kept plus one, padded with '0' to two
		// characters. With one payment kept, it is built from "2".
		num_trans = Utilitarios.lpadTo(Integer.toString(ElevaTEFUtils.lstPagamentosTEFAuttar.size() + 1), 2, '0');
		// Amounts are sent in cents as 12 characters. For example, 12.34 becomes 1234 through
		// movePointRight(2), and lpadTo then fills it with '0' up to 12 characters.
		valorPagamento = Utilitarios.lpadTo(Integer.toString(valorPago.movePointRight(2).intValue()), 12, '0');

		if (this.tipoOperacao == ElevaTEFAuttarTipoOperacao.TRANSACAO) {
			cupomFiscal = Integer.toString(Global.venda.getVendaId());
			novoPagamentoTEF.setFormaPagamento(formaPagamento);
			novoPagamentoTEF.setValorPagamento(valorPago);
		}

		VeloLog.logTef("Operacao: " + this.tipoOperacao);
		// A thrown exception is only printed, so resultado keeps its earlier bytes and the check
		// below decides whether the operation goes on.
		try {
			ElevaTEFAuttarLibrary.INSTANCE.iniciaTransacaoCTF(resultado, tipoTransacao, valorPagamento,
					cupomFiscal, dataFiscal, num_trans);
		} catch (Exception e) {
			e.printStackTrace();
		}
		VeloLog.logTef("Resultado: " + (new String(resultado)));

		// There is no return here. cancelarTEF clears executandoTEF, so the worker skips its loop
		// and records the payment as not approved. Because canceladoOperador is now true, no error
		// message is shown.
		if (!(new String(resultado)).equalsIgnoreCase("00")) {
			cancelarTEF();
		}

		novoPagamentoTEF.setData_cli(dataFiscal);
		novoPagamentoTEF.setNum_trans(num_trans);

		if (this.tipoOperacao == ElevaTEFAuttarTipoOperacao.TRANSACAO) {
			// For sales, the payment is written to the temporary file before any continuation call
			// and then rewritten after every result tag.
			ElevaTEFAuttarEvents.salvarArquivoTemporario(Global.venda.getVendaId(), novoPagamentoTEF, indicePagamento);
		}

		SwingWorker sw1 = new SwingWorker<String, UpdateInfo>() {
			@Override
			protected String doInBackground() throws Exception {

				try {
					// A transação continua enquanto o CTF retornar "99"
					while (executandoTEF) {
						synchronized (this) { // o worker: o monitor da janela é também o do AWT (deadlock)

							// Builds the request from the previous response. The cancel flag wins
							// over all else, and an unknown or empty previous command falls to the
							// last branch.
							if (canceladoOperador) {
								resultado = new byte[2];
								comando = "08".getBytes();
								num_sc = new byte[4];
								p_sc = new byte[99000];
								tam_sc = new byte[5];
								aux = new byte[1];
							} else if (strComando.equalsIgnoreCase("05")) {
								num_sc = new byte[4];
								tam_sc = Utilitarios.lpadTo(Integer.toString(dadoColeta.length()), 5, '0').getBytes();
								byte[] stringBytes = dadoColeta.getBytes();
								p_sc = new byte[99000];
								System.arraycopy(stringBytes, 0, p_sc, 0, stringBytes.length);
								VeloLog.logTef(new String(p_sc).trim());
							} else if (strComando.equalsIgnoreCase("06")) {
								resultado = new byte[2];
								comando = "06".getBytes();
								num_sc = new byte[4];
								p_sc = new byte[99000];
								tam_sc = new byte[5];
								aux = new byte[1];
							} else if (strComando.equalsIgnoreCase("07")) {
								if (strAux.equalsIgnoreCase("1")) {
									dadoColeta = Utilitarios.lpadTo(dadoColeta, Integer.parseInt(strP_sc), '0');
								}
								tam_sc = Utilitarios.lpadTo(Integer.toString(dadoColeta.length()), 5, '0').getBytes();
								byte[] stringBytes = dadoColeta.getBytes();
								p_sc = new byte[99000];
								System.arraycopy(stringBytes, 0, p_sc, 0, stringBytes.length);
								VeloLog.logTef(new String(p_sc).trim());
							} else {
								resultado = new byte[2];
								comando = "00".getBytes();
								num_sc = new byte[4];
								p_sc = new byte[99000];
								tam_sc = new byte[5];
								aux = new byte[1];
							}

							ElevaTEFAuttarLibrary.INSTANCE.continuaTransacaoCTF(resultado, comando, num_sc, p_sc,
									tam_sc, aux);
							strResultado = new String(resultado);
							strComando = new String(comando);
							strNum_sc = new String(num_sc);
							// Only the field data is decoded as UTF-8 and trimmed, which strips
							// the zero padding left in the 99000-byte buffer. The other buffers
							// use the platform charset.
							strP_sc = new String(p_sc, StandardCharsets.UTF_8).trim();
							strTam_sc = new String(tam_sc);
							strAux = new String(aux);

							VeloLog.logTef(strResultado);
							VeloLog.logTef(strComando);
							VeloLog.logTef(strNum_sc);
							VeloLog.logTef(strP_sc);
							VeloLog.logTef(strTam_sc);
							VeloLog.logTef(strAux);
							VeloLog.logTef("----------------------------------------");

							executandoTEF = strResultado.equalsIgnoreCase("99") ? true : false;

							// This switch uses the command the library wrote back, while the
							// request branch above uses the previous response.
							switch (new String(comando)) {
							case "00":
								switch (strNum_sc) {
								case "7000":
									// Any value other than "00" adds the matching retornoTEF text
									// to mensagemErro. An unknown code adds nothing.
									operacaoOk = strP_sc.equalsIgnoreCase("00");
									if(!operacaoOk) mensagemErro += retornoTEF(strP_sc);
									break;
								case "7001":
									novoPagamentoTEF.setModalidadePagamento(strP_sc);
									break;
								case "7005":
									// The amount comes back in cents. For example, "1234" becomes
									// 12.34 through movePointLeft(2).
									novoPagamentoTEF.setValorPagamento(new BigDecimal(strP_sc).movePointLeft(2));
									break;
								case "7008":
									try {
										// If the installment count does not parse, for example
										// when it is empty, it defaults to 1.
										novoPagamentoTEF.setNumParcelas(Integer.parseInt(strP_sc));
									} catch (Exception ex) {
										novoPagamentoTEF.setNumParcelas(1);
									}
									break;
								case "7011":
									novoPagamentoTEF.setCodigoRedeAutorizadora(strP_sc);
									break;
								case "7031":
									novoPagamentoTEF.setNSU_TEF(strP_sc);
									break;
								case "7081":
									novoPagamentoTEF.setNSU_Host(strP_sc);
									break;
								case "7095":
									novoPagamentoTEF.setCodigoAutorizacaoTransacao(strP_sc);
									break;
								case "7302":
									// A backslash in the receipt text marks a line break. Tags
									// 7302 and 7304 both fill the customer copy and 7303 and 7305
									// both fill the register copy, so whichever tag arrives last
									// wins.
									novoPagamentoTEF.setMsgViaCliente(strP_sc.replace("\\", "\n"));
									break;
								case "7303":
									novoPagamentoTEF.setMsgViaCaixa(strP_sc.replace("\\", "\n"));
									break;
								case "7304":
									novoPagamentoTEF.setMsgViaCliente(strP_sc.replace("\\", "\n"));
									break;
								case "7305":
									novoPagamentoTEF.setMsgViaCaixa(strP_sc.replace("\\", "\n"));
									break;
								case "7308":
									novoPagamentoTEF.setNomeRedeAutorizadora(strP_sc);
									break;
								case "7384":
									novoPagamentoTEF.setMsgViaClienteReduzido(strP_sc);
									break;
								case "7385":
									// Tag 7385 shows its text on the main label, with each ';'
									// turned into an HTML line break.
									publish(new UpdateInfo(lblMsgSiTEF, "<html><center>"
											+ strP_sc.replace(";", "<br>") + "</center></html>"));
									break;
								case "7389":
									novoPagamentoTEF.setNomeBandeira(strP_sc);
									
									// The brand code comes from case-sensitive prefixes checked in
									// order, so the first match wins. A name with no listed prefix
									// gets "99".
									if (strP_sc.startsWith("visa")) {
										novoPagamentoTEF.setCodigoBandeira("1");
								    } else if (strP_sc.startsWith("mastercard")) {
								    	novoPagamentoTEF.setCodigoBandeira("2");
								    } else if (strP_sc.startsWith("american")) {
								    	novoPagamentoTEF.setCodigoBandeira("3");
								    } else if (strP_sc.startsWith("sorocred")) {
								    	novoPagamentoTEF.setCodigoBandeira("4");
								    } else if (strP_sc.startsWith("diners")) {
								    	novoPagamentoTEF.setCodigoBandeira("5");
								    } else if (strP_sc.startsWith("elo")) {
								    	novoPagamentoTEF.setCodigoBandeira("6");
								    } else if (strP_sc.startsWith("hipercard")) {
								    	novoPagamentoTEF.setCodigoBandeira("7");
								    } else if (strP_sc.startsWith("aura")) {
								    	novoPagamentoTEF.setCodigoBandeira("8");
								    } else if (strP_sc.startsWith("cabal")) {
								    	novoPagamentoTEF.setCodigoBandeira("9");
								    } else {
								    	novoPagamentoTEF.setCodigoBandeira("99");
								    }
									
									break;
								case "7516":
									novoPagamentoTEF.setEndToEndId(strP_sc);
									break;
								case "7942":
									novoPagamentoTEF.setNomeRedeAutorizadora(strP_sc);
									
									// The network name is looked up in redes, and the value is
									// split on '|'. A value shaped like "a|b|c" gives three parts
									// and sets the third as the credenciadora id. String.split
									// drops trailing empty parts, so a value like "x||" gives one
									// part and sets nothing.
									String rede = redes.get(novoPagamentoTEF.getNomeRedeAutorizadora());
									if (rede != null) {
										
										String[] strRede = rede.split("\\|");
										
										if (strRede.length >= 3) {
											novoPagamentoTEF.setCnpjCredenciadora(rede.split("\\|")[2]);
										}
									}
									
									break;
								}
								// During a sale, the file is saved again after every tag so that
								// it always holds the latest fields.
								if (tipoOperacao == ElevaTEFAuttarTipoOperacao.TRANSACAO)
									ElevaTEFAuttarEvents.salvarArquivoTemporario(Global.venda.getVendaId(),
											novoPagamentoTEF, indicePagamento);
								break;
							// Commands "01" and "02" only display text. The next pass answers with
							// command "00".
							case "01":
								publish(new UpdateInfo(lblMsgSiTEF, "<html><center>" + strP_sc.replace(";", "<br>")
										+ "</center></html>"));
								break;
							case "02":
								publish(new UpdateInfo(lblMsgSiTEF, "<html><center>" + strP_sc.replace(";", "<br>")
										+ "</center></html>"));
								break;
							case "03":
								publish(new UpdateInfo(lblMsgSiTEF, ""));
								break;
							case "05":
								// The current prompt moves to the header label while a modal input
								// dialog is open. Because these dialogs are modal, the worker
								// waits until the operator answers.
								publish(new UpdateInfo(lblMensagem, lblMsgSiTEF.getText()));
								ElevaTEFOpcoes frmOpcoes = new ElevaTEFOpcoes(instance, true, strP_sc.split(";"));
								frmOpcoes.setVisible(true);
								if (frmOpcoes.cancelarTEF) {
									canceladoOperador = true;
									// A cancelled choice sends "-1", but the cancel flag takes
									// priority on the next pass, which sends command "08" instead.
									dadoColeta = "-1";
								} else {
									dadoColeta = frmOpcoes.ret;
									num_sc = new byte[4];
									tam_sc = Utilitarios.lpadTo(Integer.toString(dadoColeta.length()), 5, '0').getBytes();
									byte[] stringBytes = dadoColeta.getBytes();
									p_sc = new byte[99000];
									System.arraycopy(stringBytes, 0, p_sc, 0, stringBytes.length);
								}
								publish(new UpdateInfo(lblMensagem, ""));
								break;
							case "06":
								// The operator can only acknowledge this prompt. The next pass
								// answers "06" whatever happens here.
								JOptionPane.showMessageDialog(null, "Deseja continuar?", "Atenção", JOptionPane.WARNING_MESSAGE);
								break;
							case "07":
								publish(new UpdateInfo(lblMensagem, lblMsgSiTEF.getText()));
								switch (strNum_sc) {
								case "7005":
									ElevaTEFValor frmValor = new ElevaTEFValor(instance, true);
									frmValor.setVisible(true);
									if (frmValor.cancelarTEF) {
										canceladoOperador = true;
										dadoColeta = "";
									} else {
										// The value dialog returns a whole number, sent as its
										// decimal text.
										dadoColeta = Integer.toString(frmValor.retInt);
									}
									break;
								default:
									// During an undo, fields 7161 and 7012 are answered from the
									// public fields without asking the operator. Any other field
									// number keeps the previous dadoColeta.
									if (tipoOperacao == ElevaTEFAuttarTipoOperacao.DESFAZIMENTO) {
										if (strNum_sc.equalsIgnoreCase("7161")) {
											dadoColeta = dataDesfazimento;
										} else if (strNum_sc.equalsIgnoreCase("7012")) {
											dadoColeta = nsuDesfazimento;
										}
									} else {
										// The field data of a "07" command is read as the input
										// width for ElevaTEFCampo. Text that is not a number
										// throws, which the outer catch only prints.
										ElevaTEFCampo frmCampo = new ElevaTEFCampo(instance, true,
												Integer.parseInt(strP_sc));
										frmCampo.setVisible(true);
										if (frmCampo.cancelarTEF) {
											canceladoOperador = true;
											dadoColeta = "";
										} else {
											dadoColeta = frmCampo.ret;
										}
									}
									break;
								}
								publish(new UpdateInfo(lblMensagem, ""));
								break;
							}
						}
					}

					// Reached once the result is no longer "99" or the loop has been stopped. The
					// approval flag is copied before the payment is kept.
					novoPagamentoTEF.setAprovado(operacaoOk);
					
					if (operacaoOk) {
						canceladoOperador = false;
						// The payment's index in the receipt is the number of receipts already in
						// the sale plus one, or 1 when there is no sale or no receipt list.
						novoPagamentoTEF.setIndFormaPagamentoCupom(
								(((Global.venda != null) && (Global.venda.getRecebimentos() != null)) ? Global.venda.getRecebimentos().size() + 1
										: 1));
						ElevaTEFUtils.lstPagamentosTEFAuttar.add(novoPagamentoTEF);
						
					} else if(!canceladoOperador && !isRetorna) {
						JOptionPane.showMessageDialog(instance, mensagemErro, "Atenção", JOptionPane.ERROR_MESSAGE);
					}
					
					// Disposing ends the modal wait of the caller, which can then read the result
					// fields.
					dispose();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return "";
			}

			@Override
			protected void process(List<UpdateInfo> chunks) {
				// Only the newest update in each batch is applied, so intermediate texts published
				// close together may never appear.
				chunks.get(chunks.size() - 1).label.setText(chunks.get(chunks.size() - 1).text);
			}

			@Override
			protected void done() {
			}
		};
		sw1.execute();
	}

	/**
	 * Maps the menu answer to a transaction code. Cancelling or choosing anything not listed sets
	 * canceladoOperador, which iniciarTEF checks before starting.
	 */
	private void abreMenuTransacao() {
		lblMensagem.setText("Selecione");
		String opcao = abreOpcoesMenu(new String[] { "1 - Cartão de crédito", "2 - Cartão de débito", "3 - PIX" },
				false);
		lblMensagem.setText("");
		switch (opcao) {
		case "1":
			tipoTransacao = "1";
			break;
		case "2":
			tipoTransacao = "2";
			break;
		case "3":
			tipoTransacao = "422";
			break;
		default:
			canceladoOperador = true;
			break;
		}
	}

	/**
	 * Any answer other than "1" or "2", including "-1" after a cancel, calls iniciarTEF again.
	 * That reopens the transaction menu inside the current call, and the outer call then goes on
	 * with its own checks.
	 */
	private void abreMenuCredito() {
		lblMensagem.setText("Selecione");
		String opcao = abreOpcoesMenu(new String[] { "1 - A vista", "2 - Parcelado" }, false);
		lblMensagem.setText("");
		switch (opcao) {
		case "1":
			tipoTransacao = "112";
			break;
		case "2":
			tipoTransacao = "113";
			break;
		default:
			iniciarTEF();
			break;
		}
	}

	/**
	 * Works like the credit menu: an unmatched answer restarts iniciarTEF from the beginning.
	 */
	private void abreMenuDebito() {
		lblMensagem.setText("Selecione");
		String opcao = abreOpcoesMenu(new String[] { "1 - A vista", "2 - Pré-datado", "3 - Parcelado" }, false);
		lblMensagem.setText("");
		switch (opcao) {
		case "1":
			tipoTransacao = "101";
			break;
		case "2":
			tipoTransacao = "103";
			break;
		case "3":
			tipoTransacao = "104";
			break;
		default:
			iniciarTEF();
			break;
		}
	}

	private void abreMenuAdministrativo() {
		lblMensagem.setText("Selecione");
		String opcao = abreOpcoesMenu(new String[] { "1 - Estorno de transação",
				"2 - Reimpressão do Último Comprovante", "3 - Consulta Pix" }, false);
		lblMensagem.setText("");
		impressao = 0;
		switch (opcao) {
		case "1":
			tipoTransacao = "128";
			break;
		case "2":
			tipoTransacao = "012";
			break;
		// The PIX query asks for an amount first and replaces valorPago with it. That amount is
		// then sent in cents to iniciaTransacaoCTF.
		case "3":
			tipoTransacao = "423";
			ElevaTEFValor frmValor = new ElevaTEFValor(instance, true);
			frmValor.setVisible(true);
			if (frmValor.cancelarTEF) {
				canceladoOperador = true;
			} else {
				this.valorPago = frmValor.retDecimal;
			}
			break;
		default:
			iniciarTEF();
			break;
		}
	}

	/**
	 * Returns "-1" and raises canceladoOperador when the dialog is cancelled. With isSelecaoScope
	 * the answer is reduced to "1" or "0", but every call here passes false and receives the raw
	 * choice.
	 */
	private String abreOpcoesMenu(String[] opcoes, boolean isSelecaoScope) {
		ElevaTEFOpcoes frmOpcoes = new ElevaTEFOpcoes(this, true, opcoes);
		frmOpcoes.setVisible(true);
		if (frmOpcoes.cancelarTEF) {
			canceladoOperador = true;
			return "-1";
		}
		if (isSelecaoScope) {
			return frmOpcoes.ret.equalsIgnoreCase("1") ? "1" : "0";
		}
		return frmOpcoes.ret;
	}

	/**
	 * Carries one label update from the worker to process on the event thread, because Swing
	 * labels must not be changed from the worker thread.
	 */
	private class UpdateInfo {
		public final JLabel label;
		public final String text;

		public UpdateInfo(JLabel label, String text) {
			this.label = label;
			this.text = text;
		}
	}
	
	
	/**
	 * Turns the code carried in tag 7000 into an operator message. A code not listed gives an
	 * empty string.
	 */
	private String retornoTEF(String codigo) {
		String ret = "";
		switch(codigo) {
			case "06" : ret = "Transação cancelada pelo operador/cliente.";break;
			case "01" : ret = "Time out da transação.";break;
			case "02" : ret = "Apitef não inicializada.";break;
			case "04" : ret = "Erro nos parâmetros/erro de integração.";break;
			case "05" : ret = "Transação não autorizada.";break;
			case "10" : ret = "Erro de comunicação da Apitef.";break;
			case "11" : ret = "Erro no CTF.";break;
			case "12" : ret = "Erro na camada de Intertef da Apitef.";break;
			case "13" : ret = "Transação confirmada, mas ainda existem outras transações a confirmar";break;
			case "16" : ret = "Erro de criptografia da mensagem.";break;
			case "17" : ret = "Erro de formatação da mensagem.";break;
			case "18" : ret = "Confirmação de transação já confirmada ou desfeita.";break;
			case "20" : ret = "Dados de entrada inválidos.";break;
			case "25" : ret = "Erro interno do CTFClient.";break;
			case "26" : ret = "Erro do pinpad.";break;
			case "200" : ret = "Parâmetros inválidos";break;
		}
		return ret;
	}

	/**
	 * Network name to a '|'-separated value whose third part is the id used by tag 7942. Where a
	 * name is put twice, the later put replaces the earlier one, as HashMap always does.
	 */
	private static final Map<String, String> redes = new HashMap<String, String>() {{
	    put("VISANET", "000|012|01027058000191");
	    put("REDECARD", "001|025|01425787000104");
	    put("BANRISUL", "004||92702067000196");
	    put("CSHOP", "006||62895230000113");
	    put("TRIBANCO", "008|034|61071387000161");
	    put("POLICARD", "009|023|00904951000195");
	    put("FANCARD", "011||09205425000101");
	    put("BANCRED", "012||08602597000237");
	    put("BCARD", "013||03847413000102");
	    put("ACCORD", "014||60539095000148");
	    put("COOPERCR", "015||36767291000195");
	    put("ORGCARD", "016||");
	    put("GETNET", "017||10440482000154");
	    put("REPOM", "018||12815827000132");
	    put("VLCARD", "019|033|00604122000430");
	    put("MUXX", "020||06167186000154");
	    put("TKTCAR", "021|032|47866934000174");
	    put("PREMMIA", "022||");
	    put("NEUS", "023||04815773000187");
	    put("ALGORIX", "025||05903733000150");
	    put("SENFF", "026||11970623000103");
	    put("VERYCARD", "027||");
	    put("FILLIP", "043||");
	    put("VISANET", "044|012|01027058000191");
	    put("ELAVON", "045||12592831000189");
	    put("LIBCARD", "046||09370323000141");
	    put("RV", "047||05022353000106");
	    put("FSTDATA", "048||04962772000165");
	    put("FDCORBAN", "049||04962772000165");
	    put("CONDUCT", "050||03645772000179");
	    put("REDECARD", "052|025|01425787000104");
	    put("CREDSYST", "053||04670195000138");
	    put("0ICARDS", "54||01583361000170");
	    put("NDDCARGO", "056||06255692000103");
	    put("BANRISUL", "057||92702067000196");
	    put("GLOBAL", "058||17887874000105");
	    put("GAX", "059||28653025000103");
	    put("STONE", "060||16501555000157");
	    put("DMCARD", "061||16581207000137");
	    put("CTF", "062||72840002000108");
	    put("TKTLOG", "063||03506307000157");
	    put("GETNET", "064||10440482000154");
	    put("VCMAIS", "065||");
	    put("SAFRA", "066|005|58160789000128");
	    put("PAGSEG", "067||08561701000101");
	    put("BEBLUE", "068||20551972000181");
	    put("MERCPAG", "069||10573521000191");
	    put("FEPAS", "070||");
	    put("ACCENTIV", "071||59158642000166");
	    put("ASPEB", "072||34889238000131");
	    put("FLEETCOF", "073||72840002000108");
	    put("VALLEEXP", "074||18419115000180");
	    put("GOLDICAR", "075||20217208000174");
	    put("FLEETCOR", "076||72840002000108");
	    put("GREENCAR", "077||92559830000171");
	    put("FLEETCAR", "078||60786191000271");
	    put("DAYCARD", "079||08644984000155");
	    put("GREENCF", "080||");
	    put("VERDECAR", "081||01722480000167");
	    put("HUBPREPA", "082||23484182000119");
	    put("GOODCARD", "083||14484405000157");
	    put("JGV", "084||");
	    put("RVCARDS", "085||27509356000101");
	    put("REDEUSE", "086||13147504000180");
	    put("SOFTLAB", "087||");
	    put("NUCASH", "088||27739561000163");
	    put("VELOE", "089||04740876000125");
	    put("IZPAY", "090||24734420000160");
	    put("BANCOPAN", "091||59285411000113");
	    put("REDETREL", "092||09437293000143");
	    put("WIZEO", "093||69034668000156");
	    put("VALOREM", "094||18488755000495");
	    put("ALELO", "095||04740876000125");
	    put("VEE", "096||26401688000105");
	    put("PASSEPAY", "097||");
	    put("ITAU", "098||60701190000104");
	    put("TICKET", "099||47866934000174");
	    put("DEMO", "100||");
	    put("C6BANK", "101||31872495000172");
	    put("AME", "102||32778350000170");
	    put("PAGBANK", "103||08561701000101");
	    put("RAPPI", "104||26900161000125");
	    put("SENFF", "105||11970623000103");
	    put("BCARD", "106||03847413000102");
	    put("ALELO", "107||04740876000125");
	    put("C6PIX", "108||31872495000172");
	}};
}
