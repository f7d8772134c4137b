/*
 * Stand-in for Scope, the Java binding of the Scope TEF client library (com.itautec.scope): a payment-terminal
 * SDK that is not available here. It plays the library with its Scope server and PIN-pad behind it, in memory
 * and without any network or device: after open, a credit or debit purchase is collected through
 * ScopeStatus / ScopeGetParam / ScopeResumeParam (cash or installments, then the receipt) and approved for the
 * amount it was given; a cancellation (amount, date and NSU) is approved for a purchase it approved whose
 * session was confirmed. ScopeFechaSessaoTEF confirms or undoes what the session holds, kept until then in
 * Scope-pendentes.dat of the working folder (standin.tef.Terminal). Other transactions, and
 * PIN-pad captures (they need a customer at a real PIN-pad), are refused.
 */
package com.itautec.scope;

import br.com.solravo.standin.tef.Terminal;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Scope {

	private static final int OK = 0;
	private static final int FUNCAO_NAO_SUPORTADA = 17;
	private static final int COLETA_A_VISTA_OU_A_PRAZO = 0xfc09;
	private static final int COLETA_PARCELAS = 0xfc0e;
	private static final int COLETA_CUPOM = 0xfc1b;
	private static final int COLETA_DATA = 0xfc8c;
	private static final int COLETA_NSU = 0xfc8d;
	private static final int PARAMETRO_1_INVALIDO = 64001;
	private static final int NAO_INICIALIZADA = 0xfe01;
	private static final int NAO_ENCONTRADA = 0xff05;
	private static final int ABORTADA = 0xff0b;
	private static final int NAO_IMPLEMENTADA = 0xff0c;
	private static final int HANDLE_INVALIDO = 0xff0d;
	private static final int DADO_INVALIDO = 0xff10;

	private static final String PENDENTES = "Scope-pendentes.dat";
	/** Transactions this "server" approved during this run of the program, and the pending ones of the runs before. */
	private static final List<Transacao> transacoes = Terminal.pendentes(PENDENTES);
	private static int ultimoNsu = transacoes.stream().mapToInt(t -> t.nsu).max().orElse(0);

	private boolean aberta = false;
	/** What ScopeStatus answers: the datum being collected, 0 when approved, or the error. */
	private int estado = NAO_INICIALIZADA;
	private final String[] mensagens = {"", "", "", ""};

	// the transaction in progress
	private String servico;
	private long valor;
	private int parcelas;
	private String dataOriginal;
	private Transacao ultima;

	private static final class Transacao implements Serializable {
		int nsu;
		String nsuHost;
		String autorizacao;
		String servico;
		String descricao;
		long valor;
		int parcelas;
		Date dataHora;
		boolean pendente = true;
		boolean cancelada = false;
		/** For a cancellation: the purchase it cancels. */
		Transacao original;
	}

	public int open(String tipo, String empresa, String filial, String pdv) {
		if (vazio(empresa)) {
			return 64002;
		}
		if (vazio(filial)) {
			return 64003;
		}
		if (vazio(pdv)) {
			return 64004;
		}
		aberta = true;
		return OK;
	}

	public int setAplColeta() {
		return aberta ? OK : NAO_INICIALIZADA;
	}

	public int configura(int parametro, int valorParametro) {
		return aberta ? OK : NAO_INICIALIZADA;
	}

	public int versao(Buffer buffer) {
		buffer.buffer = "SCOPE STAND-IN";
		return OK;
	}

	// ---- transactions

	public int compraCartaoCredito(String valorCompra, String taxaServico) {
		return inicia("009", valorCompra, COLETA_A_VISTA_OU_A_PRAZO);
	}

	public int compraCartaoDebito(String valorCompra) {
		return inicia("006", valorCompra, COLETA_CUPOM);
	}

	public int cancelamento(String valorOriginal, String taxaServico) {
		return inicia("CANCELAMENTO", valorOriginal, COLETA_DATA);
	}

	private int inicia(String servicoTransacao, String valorTransacao, int primeiraColeta) {
		if (!aberta) {
			return NAO_INICIALIZADA;
		}
		ultima = null;
		servico = servicoTransacao;
		parcelas = 1;
		valor = valorTransacao != null && valorTransacao.matches("\\d{1,12}") ? Long.parseLong(valorTransacao) : 0;
		if (valor <= 0) {
			estado = PARAMETRO_1_INVALIDO;
			return estado;
		}
		if (primeiraColeta == COLETA_CUPOM) {
			autoriza(null);
		} else {
			estado = primeiraColeta;
		}
		return OK;
	}

	public int status() {
		return estado;
	}

	public int getParam(int coleta, StParamColeta param) {
		switch (coleta) {
			case COLETA_A_VISTA_OU_A_PRAZO:
				mensagens("A VISTA OU A PRAZO?", "", "AGUARDE", "");
				break;
			case COLETA_PARCELAS:
				mensagens("NUMERO DE PARCELAS", "(2 A 99)", "AGUARDE", "");
				break;
			case COLETA_DATA:
				mensagens("DATA DA TRANSACAO ORIGINAL", "(DDMMAA)", "AGUARDE", "");
				break;
			case COLETA_NSU:
				mensagens("NSU DA TRANSACAO ORIGINAL", "", "AGUARDE", "");
				break;
			case COLETA_CUPOM:
				mensagens("TRANSACAO APROVADA", "IMPRIMINDO", "TRANSACAO APROVADA", "");
				break;
			default:
				return coleta == estado ? OK : DADO_INVALIDO;
		}
		param.MsgOp1 = mensagens[0];
		param.MsgOp2 = mensagens[1];
		param.MsgCl1 = mensagens[2];
		param.MsgCl2 = mensagens[3];
		param.PosMasterKey = -1;
		return OK;
	}

	/**
	 * The answer to the datum being collected; {@code acao} 2 aborts the transaction. A datum that is not
	 * acceptable answers DADO_INVALIDO and is collected again.
	 */
	public int resumeParam(int coleta, stDados dados, int captura, int acao) {
		if (acao == 2) {
			estado = ABORTADA;
			return OK;
		}
		if (coleta != estado) {
			return 11;
		}
		String work = dados.Work == null ? "" : dados.Work.trim();
		switch (coleta) {
			case COLETA_A_VISTA_OU_A_PRAZO:
				if ("1".equals(work)) {
					autoriza(null);
				} else if ("0".equals(work)) {
					estado = COLETA_PARCELAS;
				} else {
					return invalido();
				}
				break;
			case COLETA_PARCELAS:
				if (!work.matches("\\d{1,2}") || Integer.parseInt(work) < 2) {
					return invalido();
				}
				parcelas = Integer.parseInt(work);
				servico = "028";
				autoriza(null);
				break;
			case COLETA_DATA:
				if (!work.matches("\\d{6}")) {
					return invalido();
				}
				dataOriginal = work;
				estado = COLETA_NSU;
				break;
			case COLETA_NSU:
				if (!work.matches("\\d{1,6}")) {
					return invalido();
				}
				cancela(Integer.parseInt(work));
				break;
			case COLETA_CUPOM:
				estado = OK;
				break;
			default:
				return 11;
		}
		return OK;
	}

	private int invalido() {
		mensagens("DADO INVALIDO", "", "DADO INVALIDO", "");
		return DADO_INVALIDO;
	}

	private void cancela(int nsu) {
		Transacao original = null;
		synchronized (transacoes) {
			for (Transacao t : transacoes) {
				if (t.original == null && !t.pendente && !t.cancelada && t.nsu == nsu && t.valor == valor
						&& new SimpleDateFormat("ddMMyy").format(t.dataHora).equals(dataOriginal)) {
					original = t;
				}
			}
		}
		if (original == null) {
			estado = NAO_ENCONTRADA;
			return;
		}
		servico = original.servico;
		parcelas = original.parcelas;
		autoriza(original);
	}

	private void autoriza(Transacao original) {
		Transacao t = new Transacao();
		synchronized (transacoes) {
			t.nsu = ++ultimoNsu;
			transacoes.add(t);
		}
		t.servico = servico;
		t.valor = valor;
		t.parcelas = parcelas;
		t.dataHora = new Date();
		t.original = original;
		t.nsuHost = String.format("%09d", Math.floorMod((t.nsu + "" + valor + t.dataHora.getTime()).hashCode(), 1000000000));
		t.autorizacao = String.format("%06d", Math.floorMod((t.nsuHost + t.nsu).hashCode(), 1000000));
		String tipo = "006".equals(servico) ? "DEBITO A VISTA"
				: parcelas > 1 ? "CREDITO PARCELADO " + parcelas + "X" : "CREDITO A VISTA";
		t.descricao = original == null ? tipo : "CANCELAMENTO " + tipo + " NSU " + String.format("%06d", original.nsu);
		synchronized (transacoes) {
			Terminal.guardar(PENDENTES, transacoes, p -> p.pendente);
		}
		ultima = t;
		estado = COLETA_CUPOM;
	}

	public int getCupomEx(StCupomEx cupom) {
		if (ultima == null) {
			return NAO_ENCONTRADA;
		}
		Transacao t = ultima;
		String valorTexto = t.valor / 100 + "," + String.format("%02d", t.valor % 100);
		String corpo = t.descricao + "\n"
				+ "VALOR: R$ " + valorTexto + "\n"
				+ (t.parcelas > 1 ? "PARCELAS: " + t.parcelas + "\n" : "")
				+ "DATA: " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(t.dataHora) + "\n"
				+ "NSU: " + String.format("%06d", t.nsu) + " NSU HOST: " + t.nsuHost + "\n"
				+ "AUTORIZACAO: " + t.autorizacao + "\n";
		cupom.cabec = "SCOPE - TERMINAL SIMULADO\n";
		cupom.cpLoja = "VIA ESTABELECIMENTO\n" + corpo;
		cupom.cpCliente = "VIA CLIENTE\n" + corpo;
		cupom.cpReduzido = t.descricao + "\nVALOR: R$ " + valorTexto + "\nNSU: " + String.format("%06d", t.nsu)
				+ " AUT: " + t.autorizacao + "\n";
		cupom.nroLnReduzido = 3;
		return OK;
	}

	public int obtemHandle(int indice) {
		return estado == OK && ultima != null ? 0x10000 + ultima.nsu : HANDLE_INVALIDO;
	}

	public int obtemCampoEx(int handle, int mascara, int mascara2, char separador, Buffer buffer) {
		Transacao t = ultima;
		if (t == null || handle != 0x10000 + t.nsu) {
			return HANDLE_INVALIDO;
		}
		switch (mascara) {
			case 4:
				buffer.buffer = String.format("%06d", t.nsu);
				break;
			case 16384:
				buffer.buffer = t.nsuHost;
				break;
			case 262144:
				// card brand: no card was given
				buffer.buffer = "0";
				break;
			case 8388608:
				buffer.buffer = "OUTROS";
				break;
			case 4194304:
				buffer.buffer = "0";
				break;
			case 16777216:
				buffer.buffer = "SIMULADA";
				break;
			case 524288:
				buffer.buffer = t.servico;
				break;
			case 4096:
				buffer.buffer = Integer.toString(t.parcelas);
				break;
			default:
				buffer.buffer = "";
				break;
		}
		return OK;
	}

	public int obtemCampoEx3(int handle, int mascara1, int mascara2, int mascara3, int mascara4, char separador,
			Buffer buffer) {
		Transacao t = ultima;
		if (t == null || handle != 0x10000 + t.nsu) {
			return HANDLE_INVALIDO;
		}
		// the acquirer's CNPJ (mascara3 8192) is not known here
		buffer.buffer = "";
		return OK;
	}

	public int getLastMsg(StColetaMsg msg) {
		msg.Op1 = mensagens[0];
		msg.Op2 = mensagens[1];
		msg.Cl1 = mensagens[2];
		msg.Cl2 = mensagens[3];
		return OK;
	}

	/** Confirms (confirmaTef 1) or undoes what the session approved; desfforc tells whether anything was undone. */
	public int fechaSessaoTEF(stSessaoTef sessao) {
		if (!aberta) {
			return NAO_INICIALIZADA;
		}
		sessao.desfforc = 0;
		synchronized (transacoes) {
			for (Iterator<Transacao> it = transacoes.iterator(); it.hasNext();) {
				Transacao t = it.next();
				if (!t.pendente) {
					continue;
				}
				if (sessao.confirmaTef == 1) {
					t.pendente = false;
					if (t.original != null) {
						t.original.cancelada = true;
					}
				} else {
					it.remove();
					sessao.desfforc = 1;
				}
			}
			Terminal.guardar(PENDENTES, transacoes, p -> p.pendente);
		}
		return OK;
	}

	private void mensagens(String op1, String op2, String cl1, String cl2) {
		mensagens[0] = op1;
		mensagens[1] = op2;
		mensagens[2] = cl1;
		mensagens[3] = cl2;
	}

	private static boolean vazio(String s) {
		return s == null || s.trim().isEmpty();
	}

	// ---- transactions this stand-in does not offer

	private int recusa() {
		if (!aberta) {
			return NAO_INICIALIZADA;
		}
		ultima = null;
		estado = NAO_IMPLEMENTADA;
		return estado;
	}

	public int compraCDC(String valorCompra) {
		return recusa();
	}

	public int consultaCDC(String valorCompra, String taxaServico) {
		return recusa();
	}

	public int consultaCheque(String valorCompra) {
		return recusa();
	}

	public int preAutorizacaoCredito(String valorCompra, String taxaServico) {
		return recusa();
	}

	public int carteiraVirtualEx(String valorCompra, String taxaServico) {
		return recusa();
	}

	public int pagamento(int servicoPagamento, int codigoBarras) {
		return recusa();
	}

	public int recargaCelular() {
		return recusa();
	}

	public int resumoVendas() {
		return recusa();
	}

	public int reimpressaoComprovante() {
		return recusa();
	}

	public int getCheque(StParamCheque cheque) {
		return NAO_IMPLEMENTADA;
	}

	public int recuperaOperadorasRecCel(byte tipo, Buffer buffer) {
		return NAO_IMPLEMENTADA;
	}

	public int recuperaValoresRecCel(byte tipo, Buffer buffer) {
		return NAO_IMPLEMENTADA;
	}

	// ---- PIN-pad: a simulated one is present and shows messages; captures need a customer, refused

	public int validaInterfacePP(byte interfacePP) {
		return OK;
	}

	public int consultaPP(StConsultaPP consulta) {
		consulta.configurado = 1;
		consulta.usoExclusivoScope = 0;
		consulta.porta = 1;
		return OK;
	}

	public int ppOpen(byte porta) {
		return OK;
	}

	public int ppClose(String mensagem) {
		return OK;
	}

	public int ppDisplay(String mensagem) {
		return OK;
	}

	public int ppAtualizaTabelas() {
		return OK;
	}

	public int ppAbort() {
		return OK;
	}

	public int ppStartGetKey() {
		return FUNCAO_NAO_SUPORTADA;
	}

	public int ppGetKey() {
		return FUNCAO_NAO_SUPORTADA;
	}

	public int ppStartGetPIN(String mensagem) {
		return FUNCAO_NAO_SUPORTADA;
	}

	public int ppGetPIN(Buffer buffer) {
		return FUNCAO_NAO_SUPORTADA;
	}
}
