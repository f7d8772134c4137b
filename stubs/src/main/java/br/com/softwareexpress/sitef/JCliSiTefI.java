/*
 * Stand-in for the Software Express CliSiTef Java library (JCliSiTefI): a payment-terminal SDK that is not
 * available here. It plays CliSiTef with its SiTef server and PIN-pad behind it, in memory and without any
 * network or device: the interactive functions the program drives (IniciaFuncaoSiTefInterativo /
 * ContinuaFuncaoSiTefInterativo with ProximoComando, TipoCampo, TamanhoMinimo/Maximo and Buffer) answer a
 * purchase (functions 0, 2 and 3) with an approval, and cancel (administrative menu 110 or function 200) a
 * purchase it approved and that was confirmed; FinalizaFuncaoSiTefInterativo confirms or undoes the pending
 * ones, which are kept in CliSiTef-pendentes.dat of the working folder until then (standin.tef.Terminal).
 * Function 789 reads on the PIN pad the digits the customer types (pinpad-cpf.txt, standin.tef.Terminal) within
 * the sizes and the seconds it is given, or ends with -43. What it is not given, or cannot do without a customer
 * at a real PIN-pad, it refuses.
 */
package br.com.softwareexpress.sitef;

import br.com.solravo.standin.tef.Terminal;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JCliSiTefI {

	private static final int CONTINUA = 10000;
	private static final int OK = 0;
	private static final int NAO_CONFIGURADA = -1;
	private static final int CANCELADA_OPERADOR = -2;
	private static final int FUNCAO_INVALIDA = -3;
	private static final int NAO_DISPONIVEL = -8;
	private static final int SEM_FUNCAO_INICIADA = -9;
	private static final int FALTA_PARAMETRO = -10;
	private static final int PARAMETRO_INVALIDO = -20;
	private static final int NEGADA = -40;
	private static final int ERRO_PINPAD = -43;

	private static final String PENDENTES = "CliSiTef-pendentes.dat";
	/** Transactions this "server" approved during this run of the program, and the pending ones of the runs before. */
	private static final List<Transacao> transacoes = Terminal.pendentes(PENDENTES);
	private static int ultimoNsu = transacoes.stream().mapToInt(t -> t.nsu).max().orElse(0);

	private boolean configurada = false;

	// the interactive function in progress
	private final Deque<Passo> passos = new ArrayDeque<>();
	private Passo atual;
	private boolean emAndamento = false;
	private int resultado;
	/** The error IniciaFuncao refused with, answered again by the first ContinuaFuncao after it. */
	private int recusaDoInicio = 0;
	private Transacao aRegistrar;
	private int continuaNavegacao = 0;
	private String buffer = "";

	// what the function was given
	private String cupom;
	private String data;
	private String hora;
	private String operador;
	private String paramAdic;
	private long valor;
	private boolean credito;
	private int parcelas;
	private long valorOriginal;
	private String dataOriginal;

	private static final class Passo {
		final int comando;
		final int tipoCampo;
		final int minimo;
		final int maximo;
		final String texto;
		/** Takes the answer; false when it is not acceptable (the step is asked again). Null: nothing to answer. */
		final Predicate<String> resposta;

		Passo(int comando, int tipoCampo, int minimo, int maximo, String texto, Predicate<String> resposta) {
			this.comando = comando;
			this.tipoCampo = tipoCampo;
			this.minimo = minimo;
			this.maximo = maximo;
			this.texto = texto;
			this.resposta = resposta;
		}
	}

	private static final class Transacao implements Serializable {
		int nsu;
		String nsuHost;
		String autorizacao;
		String cupom;
		String data;
		String hora;
		long valor;
		String modalidade;
		String descricao;
		int parcelas;
		int numeroPagamento;
		boolean pendente = true;
		boolean cancelada = false;
		/** For a cancellation: the purchase it cancels. */
		Transacao original;
	}

	public int configuraIntSiTefInterativo(String enderecoSiTef, String codigoLoja, String numeroTerminal) {
		return configuraIntSiTefInterativoEx(enderecoSiTef, codigoLoja, numeroTerminal, "");
	}

	public int configuraIntSiTefInterativoEx(String enderecoSiTef, String codigoLoja, String numeroTerminal,
			String parametrosAdicionais) {
		configurada = false;
		if (vazio(enderecoSiTef)) {
			return 1;
		}
		if (vazio(codigoLoja)) {
			return 2;
		}
		if (vazio(numeroTerminal)) {
			return 3;
		}
		configurada = true;
		return OK;
	}

	public int iniciaFuncaoSiTefInterativo(int funcao, String valor, String cupomFiscal, String dataFiscal,
			String horaFiscal, String operador, String paramAdic) {
		passos.clear();
		atual = null;
		aRegistrar = null;
		continuaNavegacao = 0;
		buffer = "";
		emAndamento = true;
		this.cupom = cupomFiscal;
		this.data = dataFiscal;
		this.hora = horaFiscal;
		this.operador = operador == null ? "" : operador;
		this.paramAdic = paramAdic == null ? "" : paramAdic;
		this.parcelas = 1;
		recusaDoInicio = 0;

		if (!configurada) {
			return recusaInicio(NAO_CONFIGURADA);
		}
		if (vazio(cupomFiscal) || vazio(dataFiscal) || vazio(horaFiscal)) {
			return recusaInicio(FALTA_PARAMETRO);
		}
		switch (funcao) {
			case 0:
			case 2:
			case 3:
				this.valor = centavos(valor);
				if (this.valor <= 0) {
					return recusaInicio(PARAMETRO_INVALIDO);
				}
				if (funcao == 2) {
					credito = false;
					autorizaCompra();
				} else if (funcao == 3) {
					credito();
				} else {
					passos.add(new Passo(21, -1, 1, 1, "1:Cartao de Debito;2:Cartao de Credito;", r -> {
						if ("1".equals(r)) {
							credito = false;
							autorizaCompra();
							return true;
						}
						if ("2".equals(r)) {
							credito();
							return true;
						}
						return false;
					}));
				}
				break;
			case 110:
				passos.add(new Passo(21, -1, 1, 1, "1:Cancelamento de transacao;", r -> {
					if (!"1".equals(r)) {
						return false;
					}
					pedeDadosDoCancelamento();
					return true;
				}));
				break;
			case 200:
				pedeDadosDoCancelamento();
				break;
			case 789:
				pedeDadoNoPinPad();
				break;
			default:
				return recusaInicio(FUNCAO_INVALIDA);
		}
		resultado = OK;
		return CONTINUA;
	}

	public int continuaFuncaoSiTefInterativo() {
		if (!emAndamento) {
			int retorno = recusaDoInicio != 0 ? recusaDoInicio : SEM_FUNCAO_INICIADA;
			recusaDoInicio = 0;
			return retorno;
		}
		if (atual != null) {
			int continua = continuaNavegacao;
			continuaNavegacao = 0;
			if (continua != 0 && continua != CONTINUA) {
				// the operator gave up: nothing of this function stays
				return encerra(CANCELADA_OPERADOR);
			}
			if (atual.resposta != null && !atual.resposta.test(buffer.trim())) {
				passos.addFirst(atual);
			}
		}
		atual = passos.poll();
		if (atual == null) {
			if (resultado == OK && aRegistrar != null) {
				synchronized (transacoes) {
					transacoes.add(aRegistrar);
					Terminal.guardar(PENDENTES, transacoes, t -> t.pendente);
				}
			}
			return encerra(resultado);
		}
		buffer = atual.texto;
		return CONTINUA;
	}

	public int finalizaFuncaoSiTefInterativo(short confirma, String cupomFiscal, String dataFiscal, String horaFiscal,
			String paramAdic) {
		if (!configurada) {
			return NAO_CONFIGURADA;
		}
		String numeroPagamento = null;
		Matcher m = Pattern.compile("NumeroPagamentoCupom=(\\d+)").matcher(paramAdic == null ? "" : paramAdic);
		if (m.find()) {
			numeroPagamento = m.group(1);
		}
		synchronized (transacoes) {
			for (Iterator<Transacao> it = transacoes.iterator(); it.hasNext();) {
				Transacao t = it.next();
				if (!t.pendente || !t.cupom.equals(cupomFiscal) || !t.data.equals(dataFiscal)
						|| (numeroPagamento != null && Integer.parseInt(numeroPagamento) != t.numeroPagamento)) {
					continue;
				}
				if (confirma == 1) {
					t.pendente = false;
					if (t.original != null) {
						t.original.cancelada = true;
					}
				} else {
					it.remove();
				}
			}
			Terminal.guardar(PENDENTES, transacoes, t -> t.pendente);
		}
		return OK;
	}

	public int obtemQuantidadeTransacoesPendentes(String dataFiscal, String cupomFiscal) {
		if (!configurada) {
			return NAO_CONFIGURADA;
		}
		int pendentes = 0;
		synchronized (transacoes) {
			for (Transacao t : transacoes) {
				if (t.pendente && t.cupom.equals(cupomFiscal) && t.data.equals(dataFiscal)) {
					pendentes++;
				}
			}
		}
		return pendentes;
	}

	/** Confirmations and undos are applied at once, so nothing is ever left to send. */
	public int descarregaMensagens() {
		return configurada ? OK : NAO_CONFIGURADA;
	}

	public int getProximoComando() {
		return atual == null ? 0 : atual.comando;
	}

	public int getTipoCampo() {
		return atual == null ? -1 : atual.tipoCampo;
	}

	public int getTamanhoMinimo() {
		return atual == null ? 0 : atual.minimo;
	}

	public int getTamanhoMaximo() {
		return atual == null ? 0 : atual.maximo;
	}

	public String getBuffer() {
		return buffer;
	}

	public void setBuffer(String buffer) {
		this.buffer = buffer == null ? "" : buffer;
	}

	public void setContinuaNavegacao(int continuaNavegacao) {
		this.continuaNavegacao = continuaNavegacao;
	}

	// ---- the purchase

	private void credito() {
		credito = true;
		List<String> restritos = restritos();
		if (restritos.contains("27") && restritos.contains("28")) {
			// only "a vista" left
			autorizaCompra();
			return;
		}
		passos.add(new Passo(30, 505, 1, 2, "Numero de parcelas", r -> {
			if (!r.matches("\\d{1,2}") || Integer.parseInt(r) < 1) {
				return false;
			}
			parcelas = Integer.parseInt(r);
			autorizaCompra();
			return true;
		}));
	}

	private void autorizaCompra() {
		Transacao t = novaTransacao(valor);
		if (!credito) {
			t.modalidade = "0100";
			t.descricao = "Debito a vista";
		} else if (parcelas <= 1) {
			t.modalidade = "0200";
			t.descricao = "Credito a vista";
		} else {
			boolean administradora = restritos().contains("27");
			t.modalidade = administradora ? "0203" : "0202";
			t.parcelas = parcelas;
			t.descricao = "Credito parcelado " + (administradora ? "administradora " : "loja ") + parcelas + "x";
		}
		respondeTransacao(t, credito ? "Cartao de Credito" : "Cartao de Debito");
	}

	// ---- the cancellation

	private void pedeDadosDoCancelamento() {
		passos.add(new Passo(34, 146, 1, 12, "Valor da transacao original", r -> {
			valorOriginal = centavos(r);
			return valorOriginal > 0;
		}));
		passos.add(new Passo(30, 515, 8, 8, "Data da transacao original (DDMMAAAA)", r -> {
			if (!r.matches("\\d{8}")) {
				return false;
			}
			dataOriginal = r.substring(4) + r.substring(2, 4) + r.substring(0, 2);
			return true;
		}));
		passos.add(new Passo(30, 516, 1, 9, "Numero do documento (NSU SiTef)", r -> {
			if (!r.matches("\\d{1,9}")) {
				return false;
			}
			autorizaCancelamento(Integer.parseInt(r));
			return true;
		}));
	}

	private void autorizaCancelamento(int nsu) {
		Transacao original = null;
		synchronized (transacoes) {
			for (Transacao t : transacoes) {
				if (t.original == null && !t.pendente && !t.cancelada && t.nsu == nsu
						&& t.data.equals(dataOriginal) && t.valor == valorOriginal) {
					original = t;
				}
			}
		}
		if (original == null) {
			// not a purchase this server approved (or already cancelled)
			resultado = NEGADA;
			return;
		}
		Transacao c = novaTransacao(original.valor);
		c.original = original;
		c.modalidade = original.modalidade;
		c.parcelas = original.parcelas;
		c.descricao = "Cancelamento - " + original.descricao + " - NSU " + nsu6(original.nsu) + " de "
				+ dataTexto(original.data);
		respondeTransacao(c, "Cancelamento");
	}

	// ---- the open datum typed on the PIN pad (function 789): its message code, sizes and time-out are asked first

	private int minimoPinPad;
	private int maximoPinPad;
	private long limitePinPad;

	private void pedeDadoNoPinPad() {
		passos.add(new Passo(29, 2967, 1, 2, "", r -> r.matches("\\d{1,2}")));
		passos.add(new Passo(29, 2968, 1, 2, "", r -> {
			minimoPinPad = r.matches("\\d{1,2}") ? Integer.parseInt(r) : -1;
			return minimoPinPad > 0;
		}));
		passos.add(new Passo(29, 2969, 1, 2, "", r -> {
			maximoPinPad = r.matches("\\d{1,2}") ? Integer.parseInt(r) : -1;
			return maximoPinPad >= minimoPinPad;
		}));
		passos.add(new Passo(29, 2970, 1, 3, "", r -> {
			if (!r.matches("\\d{1,3}")) {
				return false;
			}
			limitePinPad = System.currentTimeMillis() + Integer.parseInt(r) * 1000L;
			return true;
		}));
		// waiting for the customer's keys (the automation may interrupt it)
		passos.add(new Passo(23, -1, 0, 0, "Aguardando digitacao no pinpad", r -> {
			String digitado = Terminal.digitado(minimoPinPad, maximoPinPad);
			if (digitado != null) {
				dado(-1, digitado);
				return true;
			}
			if (System.currentTimeMillis() > limitePinPad) {
				resultado = ERRO_PINPAD;
				return true;
			}
			return false;
		}));
	}

	// ---- the answer of an approved transaction

	private Transacao novaTransacao(long valorTransacao) {
		Transacao t = new Transacao();
		synchronized (transacoes) {
			t.nsu = ++ultimoNsu;
			int numero = 1;
			for (Transacao o : transacoes) {
				if (o.cupom.equals(cupom) && o.data.equals(data)) {
					numero++;
				}
			}
			t.numeroPagamento = numero;
		}
		t.cupom = cupom;
		t.data = data;
		t.hora = hora;
		t.valor = valorTransacao;
		t.parcelas = 1;
		t.nsuHost = String.format("%09d", Math.floorMod((cupom + data + hora + valorTransacao).hashCode(), 1000000000));
		t.autorizacao = String.format("%06d", Math.floorMod((t.nsu + t.nsuHost + operador).hashCode(), 1000000));
		return t;
	}

	private void respondeTransacao(Transacao t, String forma) {
		dado(100, t.modalidade);
		dado(101, t.descricao);
		dado(102, forma);
		dado(105, t.data + t.hora);
		dado(132, "00000");
		dado(156, "OUTROS");
		dado(133, nsu6(t.nsu));
		dado(134, t.nsuHost);
		dado(135, t.autorizacao);
		dado(161, Integer.toString(t.numeroPagamento));
		dado(121, comprovante(t, "VIA CLIENTE"));
		dado(122, comprovante(t, "VIA ESTABELECIMENTO"));
		aRegistrar = t;
	}

	private void dado(int tipoCampo, String valorCampo) {
		passos.add(new Passo(0, tipoCampo, 0, 0, valorCampo, null));
	}

	private String comprovante(Transacao t, String via) {
		StringBuilder sb = new StringBuilder();
		sb.append("SITEF - TERMINAL SIMULADO\n");
		sb.append(via).append('\n');
		sb.append(t.descricao.toUpperCase()).append('\n');
		sb.append("VALOR: R$ ").append(t.valor / 100).append(',').append(String.format("%02d", t.valor % 100))
				.append('\n');
		if (t.parcelas > 1) {
			sb.append("PARCELAS: ").append(t.parcelas).append('\n');
		}
		sb.append("DATA: ").append(dataTexto(t.data)).append(" HORA: ").append(t.hora, 0, 2).append(':')
				.append(t.hora, 2, 4).append(':').append(t.hora, 4, 6).append('\n');
		sb.append("CUPOM: ").append(t.cupom).append(" PAGAMENTO: ").append(t.numeroPagamento).append('\n');
		sb.append("NSU SITEF: ").append(nsu6(t.nsu)).append(" NSU HOST: ").append(t.nsuHost).append('\n');
		sb.append("AUTORIZACAO: ").append(t.autorizacao).append('\n');
		if (!operador.isEmpty()) {
			sb.append("OPERADOR: ").append(operador).append('\n');
		}
		return sb.toString();
	}

	private int recusaInicio(int retorno) {
		recusaDoInicio = retorno;
		return encerra(retorno);
	}

	private int encerra(int retorno) {
		passos.clear();
		atual = null;
		aRegistrar = null;
		emAndamento = false;
		return retorno;
	}

	/** The menu codes the ParamAdic restricts ("[c1;c2;...];"). */
	private List<String> restritos() {
		int ini = paramAdic.indexOf('[');
		int fim = paramAdic.indexOf(']');
		if (ini < 0 || fim < ini) {
			return new ArrayList<>();
		}
		return Arrays.asList(paramAdic.substring(ini + 1, fim).split(";"));
	}

	/** An amount ("12,34", "12.34" or "12") in cents; -1 when it is not one. */
	private static long centavos(String texto) {
		if (texto == null || !texto.trim().matches("\\d+([.,]\\d{1,2})?")) {
			return -1;
		}
		String[] partes = texto.trim().split("[.,]");
		long reais = Long.parseLong(partes[0]);
		long cents = partes.length > 1 ? Long.parseLong((partes[1] + "0").substring(0, 2)) : 0;
		return reais * 100 + cents;
	}

	private static String nsu6(int nsu) {
		return String.format("%06d", nsu);
	}

	private static String dataTexto(String aaaammdd) {
		return aaaammdd.substring(6, 8) + "/" + aaaammdd.substring(4, 6) + "/" + aaaammdd.substring(0, 4);
	}

	private static boolean vazio(String s) {
		return s == null || s.trim().isEmpty();
	}

	// ---- PIN-pad: a simulated one is present and shows messages; reading from it needs a customer, refused

	public int abrePinPad() {
		return configurada ? OK : NAO_CONFIGURADA;
	}

	public int fechaPinPad() {
		return OK;
	}

	public int verificaPresencaPinPad() {
		return 1;
	}

	public int escreveMensagemPinPad(String mensagem) {
		return OK;
	}

	public int escreveMensagemPermanentePinPad(String mensagem) {
		return OK;
	}

	public int obtemInformacoesPinPad() {
		buffer = "";
		return OK;
	}

	public String getDadosSaida() {
		return "PIN-PAD SIMULADO";
	}

	public int obtemVersao() {
		return OK;
	}

	public String getVersaoCliSiTef() {
		return "STAND-IN";
	}

	public String getVersaoCliSiTefI() {
		return "STAND-IN";
	}

	public int leSimNaoPinPad(String mensagem) {
		return NAO_DISPONIVEL;
	}

	public int leCartaoSeguro(String mensagem) {
		return NAO_DISPONIVEL;
	}

	public int leCartaoDiretoSeguro(String mensagem, short tipo) {
		return NAO_DISPONIVEL;
	}

	public int leTrilhaChipInterativo(int tipo) {
		return NAO_DISPONIVEL;
	}

	public int leTrilha3(String mensagem) {
		return NAO_DISPONIVEL;
	}

	public int leSenhaInterativo(String mensagem) {
		return NAO_DISPONIVEL;
	}

	public int leSenhaDiretoEx(String mensagem, String mascara, short tamanhoMinimo) {
		return NAO_DISPONIVEL;
	}

	public int obtemDadoPinPadEx(String mensagem, String titulo, String parametro) {
		return NAO_DISPONIVEL;
	}

	public int obtemDadoPinPadDiretoEx(String mensagem, String titulo, String parametro) {
		return NAO_DISPONIVEL;
	}

	public int leCampoPinPad(String mensagem, short tamanhoMinimo, short tamanhoMaximo) {
		return NAO_DISPONIVEL;
	}

	public int leCampoCriptografadoPinPad(String mensagem, String mascara, short tamanhoMinimo, short tamanhoMaximo) {
		return NAO_DISPONIVEL;
	}

	public int leDigitoPinPad(String mensagem) {
		return NAO_DISPONIVEL;
	}

	public int leDoisDigitosPinPad(String mensagem) {
		return NAO_DISPONIVEL;
	}

	public int obtemChaveSeguranca(String tipo, String parametro) {
		return NAO_DISPONIVEL;
	}

	public String getCampo() {
		return "";
	}

	public String getSenha() {
		return "";
	}

	public String getTrilha1() {
		return "";
	}

	public String getTrilha2() {
		return "";
	}

	public String getTipoTrilha1() {
		return "";
	}

	public String getTipoTrilha2() {
		return "";
	}

	public String getChaveSeguranca() {
		return "";
	}

	// ---- functions of other SiTef products: not offered by this stand-in

	public int iniciaFuncaoAASiTefInterativo(int funcao, String valor, String cupomFiscal, String dataFiscal,
			String horaFiscal, String operador, String paramAdic, String classeFe) {
		return NAO_DISPONIVEL;
	}

	public int correspondenteBancarioSiTefInterativo(String cupomFiscal, String dataFiscal, String horaFiscal,
			String operador, String paramAdic) {
		return NAO_DISPONIVEL;
	}

	public int validaCampoCodigoEmBarras(String codigoEmBarras) {
		return NAO_DISPONIVEL;
	}

	public int consultaQtdeDescontoSocioTorcedor(String sessao, int desconto, String conveniado, String rede) {
		return NAO_DISPONIVEL;
	}

	public int registraDescontoSocioTorcedorSequencial(String sessao, String transacao, String loja, String cupom,
			String data, String hora, int desconto) {
		return NAO_DISPONIVEL;
	}

	public int iniciaFuncaoSiTefInterativoConsultaVidalink(String senha1, String senha2, String senha3,
			String moeda, String parcelasPermitidas, String cartao) {
		return NAO_DISPONIVEL;
	}

	public int informaProdutoVendaVidalink(short tipo, String codigo, short quantidade, String valor) {
		return NAO_DISPONIVEL;
	}

	public int iniciaFuncaoSiTefInterativoVendaVidalink(String senha, short parcelas, String valor, String nsu,
			String parcelasPermitidas, String moeda) {
		return NAO_DISPONIVEL;
	}

	public int informaProdutoCancelamentoVidalink(short tipo, String codigo, short quantidade) {
		return NAO_DISPONIVEL;
	}

	public int iniciaFuncaoSiTefInterativoCancelamentoVidalink(short tipoCancelamento, short formaPagamento,
			String senha, String estabelecimento, String parcelas, String valor, String compra, String referencia1,
			String referencia2, String referencia3) {
		return NAO_DISPONIVEL;
	}

	public int obtemParametrosSiTef(int delimitador, String campo) {
		return NAO_DISPONIVEL;
	}

	public int carregaArquivosTraducao(String arquivo, String arquivoAlternativo) {
		return NAO_DISPONIVEL;
	}
}
