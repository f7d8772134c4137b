/*
 * Stand-in for LibFunctions of the PayGo integration library, the Java binding of PGWebLib
 * (PW_iInit, PW_iNewTransac, PW_iAddParam, PW_iExecTransac, PW_iGetResult, PW_iConfirmation, PW_iPPEventLoop
 * and the PIN-pad calls): a payment-terminal SDK that is not available here. It plays the library with its
 * host behind it, in memory and without any network or device: a SALE asks for the card type (and, on credit,
 * the financing and the installments) and is approved for the amount it was given; ADMIN cancels a confirmed
 * sale it approved, asked for by its NSU and amount. The approved transaction stays pending until
 * PW_iConfirmation, kept until then in PGWebLib-pendentes.dat of the working folder (standin.tef.Terminal).
 * PW_iPPGetUserData reads the digits the customer types (pinpad-cpf.txt, standin.tef.Terminal) within the sizes and
 * the seconds it is given (TIMEOUT after them, CANCEL when PW_iPPAbort interrupts it). Other PIN-pad captures need a
 * customer at a real PIN-pad: refused.
 */
package br.com.paygo.interop;

import br.com.paygo.enums.PWCnf;
import br.com.paygo.enums.PWData;
import br.com.paygo.enums.PWInfo;
import br.com.paygo.enums.PWOper;
import br.com.paygo.enums.PWRet;
import br.com.paygo.enums.PWUserDataMessage;

import br.com.solravo.standin.tef.Terminal;

import com.sun.jna.ptr.ShortByReference;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LibFunctions {

	private static boolean iniciada = false;
	/** The operation of the transaction in progress; null when none is. */
	private static PWOper operacao;
	private static final Map<PWInfo, String> parametros = new EnumMap<>(PWInfo.class);
	/** Results of the last transaction. */
	private static final Map<PWInfo, String> resultados = new EnumMap<>(PWInfo.class);
	/** The transaction the results are of, if it was approved. */
	private static Transacao atual;
	private static final String PENDENTES = "PGWebLib-pendentes.dat";
	/** What this "host" approved during this run, and the pending transactions of the runs before. */
	private static final List<Transacao> transacoes = Terminal.pendentes(PENDENTES);
	private static int ultimoNsu = transacoes.stream().mapToInt(t -> t.nsu).max().orElse(0);
	/** PW_iPPAbort was called during a PIN-pad capture. */
	private static volatile boolean abortada;

	private static final class Transacao implements Serializable {
		String reqNum;
		int nsu;
		String nsuHost;
		String autorizacao;
		long valor;
		String tipoCartao;
		String financiamento;
		int parcelas;
		String produto;
		String dataHora;
		boolean pendente = true;
		boolean cancelada = false;
		/** For a cancellation: the sale it cancels. */
		Transacao original;
	}

	public static synchronized PWRet init(String diretorio) {
		iniciada = true;
		return PWRet.OK;
	}

	public static synchronized PWRet newTransaction(PWOper operacaoNova) {
		if (!iniciada) {
			return PWRet.DLLNOTINIT;
		}
		operacao = operacaoNova;
		parametros.clear();
		resultados.clear();
		atual = null;
		return PWRet.OK;
	}

	public static synchronized PWRet addParam(PWInfo info, String valor) {
		if (operacao == null) {
			return PWRet.TRNNOTINIT;
		}
		parametros.put(info, valor == null ? "" : valor.trim());
		return PWRet.OK;
	}

	public static synchronized PWRet executeTransaction(PWGetData[] getData, ShortByReference numParams) {
		if (!iniciada) {
			return PWRet.DLLNOTINIT;
		}
		if (operacao == null) {
			return PWRet.TRNNOTINIT;
		}
		PWGetData pedido;
		if (operacao == PWOper.SALE) {
			if (centavos(parametros.get(PWInfo.TOTAMNT)) <= 0) {
				return recusa(PWRet.FROMHOST, "VALOR INVALIDO");
			}
			pedido = faltaNaVenda();
		} else if (operacao == PWOper.ADMIN) {
			pedido = faltaNoCancelamento();
		} else {
			return recusa(PWRet.FROMHOST, "OPERACAO NAO DISPONIVEL");
		}
		if (pedido != null) {
			getData[0] = pedido;
			numParams.setValue((short) 1);
			return PWRet.MOREDATA;
		}
		return operacao == PWOper.SALE ? aprovaVenda() : aprovaCancelamento();
	}

	public static synchronized PWRet getResult(PWInfo info, byte[] valor) {
		Arrays.fill(valor, (byte) 0);
		String texto = resultado(info);
		if (texto == null) {
			return PWRet.NODATA;
		}
		byte[] bytes = texto.getBytes();
		System.arraycopy(bytes, 0, valor, 0, Math.min(bytes.length, valor.length - 1));
		return PWRet.OK;
	}

	public static PWRet getResult(int info, byte[] valor) {
		PWInfo pwInfo = PWInfo.valueOf((short) info);
		if (pwInfo == null) {
			Arrays.fill(valor, (byte) 0);
			return PWRet.NODATA;
		}
		return getResult(pwInfo, valor);
	}

	/**
	 * Confirms (AUTO) or undoes (any other status) the pending transaction the data (REQNUM, AUTLOCREF,
	 * AUTEXTREF, VIRTMERCH, AUTHSYST, in that order) name.
	 */
	public static synchronized PWRet confirmTransaction(PWCnf status, List<String> dados) {
		if (!iniciada) {
			return PWRet.DLLNOTINIT;
		}
		String reqNum = dados.isEmpty() ? "" : dados.get(0);
		for (Iterator<Transacao> it = transacoes.iterator(); it.hasNext();) {
			Transacao t = it.next();
			if (!t.reqNum.equals(reqNum)) {
				continue;
			}
			if (!t.pendente) {
				return PWRet.OK;
			}
			if (status == PWCnf.AUTO) {
				t.pendente = false;
				if (t.original != null) {
					t.original.cancelada = true;
				}
			} else {
				it.remove();
			}
			Terminal.guardar(PENDENTES, transacoes, p -> p.pendente);
			return PWRet.OK;
		}
		return PWRet.FROMHOSTTRNNFOUND;
	}

	public static synchronized PWRet abortTransaction() {
		operacao = null;
		abortada = true;
		return PWRet.OK;
	}

	/** No PIN-pad operation is ever left running here: the loop reports it finished. */
	public static PWRet eventLoop(byte[] mensagem) {
		return PWRet.OK;
	}

	public static PWRet showMessageOnPINPad(String mensagem) {
		return iniciada ? PWRet.OK : PWRet.DLLNOTINIT;
	}

	public static PWRet removeCardFromPINPad() {
		return PWRet.OK;
	}

	public static PWRet getCardFromPINPad(short indice) {
		return PWRet.PINPADERR;
	}

	public static PWRet offlineCardProcessing(short indice) {
		return PWRet.PINPADERR;
	}

	public static PWRet finishOfflineProcessing(short indice) {
		return PWRet.PINPADERR;
	}

	public static PWRet getPIN(short indice) {
		return PWRet.PINPADERR;
	}

	public static PWRet ppConfirmationData(short indice) {
		return PWRet.PINPADERR;
	}

	public static PWRet ppPositiveConfirmation(short indice) {
		return PWRet.PINPADERR;
	}

	public static PWRet ppGetData(short indice) {
		return PWRet.PINPADERR;
	}

	public static PWRet ppGenericCommand(short indice) {
		return PWRet.PINPADERR;
	}

	public static PWRet getUserDataOnPINPad(PWUserDataMessage mensagem, int tamanhoMinimo, int tamanhoMaximo,
			int segundos, byte[] valor) {
		if (!iniciada) {
			return PWRet.DLLNOTINIT;
		}
		abortada = false;
		long limite = System.currentTimeMillis() + segundos * 1000L;
		while (!abortada && System.currentTimeMillis() < limite) {
			String digitado = Terminal.digitado(tamanhoMinimo, tamanhoMaximo);
			if (digitado != null) {
				Arrays.fill(valor, (byte) 0);
				System.arraycopy(digitado.getBytes(), 0, valor, 0, Math.min(digitado.length(), valor.length - 1));
				return PWRet.OK;
			}
		}
		return abortada ? PWRet.CANCEL : PWRet.TIMEOUT;
	}

	// ---- what each operation asks for

	private static PWGetData faltaNaVenda() {
		String tipo = parametros.get(PWInfo.CARDTYPE);
		if (!"1".equals(tipo) && !"2".equals(tipo)) {
			return menu(PWInfo.CARDTYPE, "TIPO DE CARTAO", new String[] {"CREDITO", "DEBITO"}, new String[] {"1", "2"});
		}
		if ("2".equals(tipo)) {
			return null;
		}
		String financiamento = parametros.get(PWInfo.FINTYPE);
		if (!"1".equals(financiamento) && !"2".equals(financiamento) && !"4".equals(financiamento)) {
			return menu(PWInfo.FINTYPE, "FORMA DE PAGAMENTO",
					new String[] {"A VISTA", "PARCELADO EMISSOR", "PARCELADO ESTABELECIMENTO"},
					new String[] {"1", "2", "4"});
		}
		long parcelas = numero(parametros.get(PWInfo.INSTALLMENTS));
		if (!"1".equals(financiamento) && (parcelas < 2 || parcelas > 99)) {
			return digitado(PWInfo.INSTALLMENTS, "NUMERO DE PARCELAS", 2, 2, 99);
		}
		return null;
	}

	private static PWGetData faltaNoCancelamento() {
		long nsu = numero(parametros.get(PWInfo.AUTLOCREF));
		if (nsu < 1 || nsu > 999999) {
			return digitado(PWInfo.AUTLOCREF, "NSU DA VENDA A CANCELAR", 6, 1, 999999);
		}
		if (centavos(parametros.get(PWInfo.TOTAMNT)) <= 0) {
			return digitado(PWInfo.TOTAMNT, "VALOR DA VENDA EM CENTAVOS", 9, 1, 999999999);
		}
		return null;
	}

	private static PWGetData menu(PWInfo info, String prompt, String[] textos, String[] valores) {
		PWGetData pedido = new PWGetData();
		pedido.identificador = info;
		pedido.tipoDeDado = PWData.MENU;
		pedido.prompt = prompt;
		pedido.textoMenu = textos;
		pedido.valorMenu = valores;
		return pedido;
	}

	private static PWGetData digitado(PWInfo info, String prompt, int tamanhoMaximo, int minimo, int maximo) {
		PWGetData pedido = new PWGetData();
		pedido.identificador = info;
		pedido.tipoDeDado = PWData.TYPED;
		pedido.prompt = prompt;
		pedido.tipoEntradaPermitido = 1;
		pedido.tamanhoMinimo = 1;
		pedido.tamanhoMaximo = tamanhoMaximo;
		pedido.valorMinimo = minimo;
		pedido.valorMaximo = maximo;
		pedido.msgDadoMenor = "VALOR ABAIXO DO MINIMO";
		pedido.msgDadoMaior = "VALOR ACIMA DO MAXIMO";
		return pedido;
	}

	// ---- the answers

	private static PWRet aprovaVenda() {
		Transacao t = nova(centavos(parametros.get(PWInfo.TOTAMNT)));
		t.tipoCartao = parametros.get(PWInfo.CARDTYPE);
		boolean credito = "1".equals(t.tipoCartao);
		t.financiamento = credito ? parametros.get(PWInfo.FINTYPE) : "1";
		t.parcelas = "1".equals(t.financiamento) ? 1 : (int) numero(parametros.get(PWInfo.INSTALLMENTS));
		if (!credito) {
			t.produto = "DEBITO A VISTA";
		} else if ("1".equals(t.financiamento)) {
			t.produto = "CREDITO A VISTA";
		} else {
			t.produto = "CREDITO PARCELADO " + ("2".equals(t.financiamento) ? "EMISSOR" : "ESTABELECIMENTO");
		}
		return aprova(t, "TRANSACAO APROVADA");
	}

	private static PWRet aprovaCancelamento() {
		int nsu = (int) numero(parametros.get(PWInfo.AUTLOCREF));
		long valor = centavos(parametros.get(PWInfo.TOTAMNT));
		Transacao original = null;
		for (Transacao t : transacoes) {
			if (t.original == null && !t.pendente && !t.cancelada && t.nsu == nsu && t.valor == valor) {
				original = t;
			}
		}
		if (original == null) {
			return recusa(PWRet.FROMHOSTTRNNFOUND, "TRANSACAO NAO ENCONTRADA");
		}
		Transacao c = nova(valor);
		c.original = original;
		c.tipoCartao = original.tipoCartao;
		c.financiamento = original.financiamento;
		c.parcelas = original.parcelas;
		c.produto = "CANCELAMENTO " + original.produto + " NSU " + String.format("%06d", original.nsu);
		return aprova(c, "CANCELAMENTO APROVADO");
	}

	private static Transacao nova(long valor) {
		Transacao t = new Transacao();
		t.nsu = ++ultimoNsu;
		t.valor = valor;
		t.dataHora = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		t.reqNum = t.dataHora + String.format("%06d", t.nsu);
		t.nsuHost = String.format("%09d", Math.floorMod((t.reqNum + valor).hashCode(), 1000000000));
		t.autorizacao = String.format("%06d", Math.floorMod((t.nsuHost + t.nsu).hashCode(), 1000000));
		return t;
	}

	private static PWRet aprova(Transacao t, String mensagem) {
		transacoes.add(t);
		Terminal.guardar(PENDENTES, transacoes, p -> p.pendente);
		atual = t;
		operacao = null;
		resultados.put(PWInfo.REQNUM, t.reqNum);
		resultados.put(PWInfo.AUTLOCREF, String.format("%06d", t.nsu));
		resultados.put(PWInfo.AUTEXTREF, t.nsuHost);
		resultados.put(PWInfo.AUTHCODE, t.autorizacao);
		resultados.put(PWInfo.VIRTMERCH, "STANDIN");
		resultados.put(PWInfo.AUTHSYST, "DEMO");
		resultados.put(PWInfo.TOTAMNT, Long.toString(t.valor));
		resultados.put(PWInfo.CARDTYPE, t.tipoCartao);
		resultados.put(PWInfo.FINTYPE, t.financiamento);
		resultados.put(PWInfo.INSTALLMENTS, Integer.toString(t.parcelas));
		resultados.put(PWInfo.PRODUCTNAME, t.produto);
		resultados.put(PWInfo.CARDNAME, "OUTROS");
		resultados.put(PWInfo.PAYMNTTYPE, "1");
		resultados.put(PWInfo.RCPTMERCH, comprovante(t, "VIA ESTABELECIMENTO"));
		resultados.put(PWInfo.RCPTCHOLDER, comprovante(t, "VIA CLIENTE"));
		resultados.put(PWInfo.RCPTCHSHORT, t.produto + "\nVALOR R$ " + reais(t.valor) + "\nNSU "
				+ String.format("%06d", t.nsu) + " AUT " + t.autorizacao);
		resultados.put(PWInfo.RCPTPRN, "3");
		resultados.put(PWInfo.RESULTMSG, mensagem);
		return PWRet.OK;
	}

	private static PWRet recusa(PWRet retorno, String mensagem) {
		operacao = null;
		resultados.put(PWInfo.RESULTMSG, mensagem);
		return retorno;
	}

	private static String resultado(PWInfo info) {
		switch (info) {
			case CNFREQ:
				return atual != null && atual.pendente ? "1" : "0";
			case PNDREQNUM:
			case PNDAUTLOCREF:
			case PNDAUTEXTREF:
			case PNDVIRTMERCH:
			case PNDAUTHSYST:
				for (Transacao t : transacoes) {
					if (t.pendente && t != atual) {
						switch (info) {
							case PNDREQNUM:
								return t.reqNum;
							case PNDAUTLOCREF:
								return String.format("%06d", t.nsu);
							case PNDAUTEXTREF:
								return t.nsuHost;
							case PNDVIRTMERCH:
								return "STANDIN";
							default:
								return "DEMO";
						}
					}
				}
				return null;
			default:
				return resultados.get(info);
		}
	}

	private static String comprovante(Transacao t, String via) {
		StringBuilder sb = new StringBuilder();
		sb.append("PAY&GO - TERMINAL SIMULADO\n");
		sb.append(via).append('\n');
		sb.append(t.produto).append('\n');
		sb.append("VALOR: R$ ").append(reais(t.valor)).append('\n');
		if (t.parcelas > 1) {
			sb.append("PARCELAS: ").append(t.parcelas).append('\n');
		}
		sb.append("DATA: ").append(t.dataHora, 6, 8).append('/').append(t.dataHora, 4, 6).append('/')
				.append(t.dataHora, 0, 4).append(' ').append(t.dataHora, 8, 10).append(':').append(t.dataHora, 10, 12)
				.append('\n');
		sb.append("NSU: ").append(String.format("%06d", t.nsu)).append(" NSU HOST: ").append(t.nsuHost).append('\n');
		sb.append("AUTORIZACAO: ").append(t.autorizacao).append('\n');
		return sb.toString();
	}

	private static String reais(long centavos) {
		return centavos / 100 + "," + String.format("%02d", centavos % 100);
	}

	/** An amount in cents, as PayGo takes it (digits only); -1 when it is not one. */
	private static long centavos(String texto) {
		return texto != null && texto.matches("\\d{1,12}") ? Long.parseLong(texto) : -1;
	}

	private static long numero(String texto) {
		return texto != null && texto.matches("\\d{1,9}") ? Long.parseLong(texto) : -1;
	}
}
