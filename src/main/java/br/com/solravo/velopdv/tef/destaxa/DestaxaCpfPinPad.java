package br.com.solravo.velopdv.tef.destaxa;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.tef.CpfPinPad;
import br.com.solravo.velopdv.tef.ElevaTEFModelo;
import br.com.solravo.velopdv.tef.visual.ColetaCpfPinPad;

import java.awt.Window;

/**
 * Coleta do CPF do cliente no pinpad por "iniciaTransacaoDestaxa"
 * com a operacao CPF. Enquanto o Destaxa devolver "99" a conversa continua,
 * limitada a um numero maximo de voltas.
 */
public final class DestaxaCpfPinPad {

	public static final String OPERACAO_CPF = "CPF";

	public static final String ENTRADA_FLUXO_NOVO = "coleta_pinpad_formato=1;";
	public static final String PRECISA_DE_ACAO = "99";

	/** Codigo de sucesso da operacao. */
	public static final String SUCESSO = "00";
	/** Ja existe uma transacao pendente de confirmacao na maquina. */
	public static final String HA_TRANSACAO_PENDENTE = "A1";

	private static final int MAXIMO_DE_VOLTAS = 60;

	private DestaxaCpfPinPad() {}

	/**
	 * Null se a coleta pode rodar; senao devolve o motivo para o log.
	 */
	public static String impedimento() {
		if (Global.isTEF != ElevaTEFModelo.DESTAXA)
			return "o TEF deste caixa nao e Destaxa (esta como " + Global.isTEF + ")";
		if (ElevaTefDestaxa.cliente() == null)
			return "o Client do Destaxa nao inicializou na abertura do PDV";
		if (!Global.isPinPadOk)
			return "o pinpad nao respondeu na abertura do PDV";
		return null;
	}

	/**
	 * Mostra a tela de coleta e roda a operacao CPF no pinpad.
	 * Devolve o CPF ou null.
	 */
	public static String coletar(Window pai) {
		return ColetaCpfPinPad.executar(pai, new ColetaCpfPinPad.ColetorSimples() {
			@Override
			public String coletar(ColetaCpfPinPad tela) {
				return executarOperacao(tela);
			}
		});
	}

	private static String executarOperacao(ColetaCpfPinPad tela) {
		Destaxa destaxa = ElevaTefDestaxa.cliente();
		String cpf = null;
		boolean confirmar = false;

		try {
			VeloLog.logTef("CPF no pinpad (Destaxa): operacao " + OPERACAO_CPF
					+ " com " + ENTRADA_FLUXO_NOVO);

			DestaxaResult resultado = destaxa.iniciaTransacaoDestaxa(OPERACAO_CPF, ENTRADA_FLUXO_NOVO);
			int voltas = 0;
			while (true) {
				String codigo = resultado.getCode();
				VeloLog.logTef("CPF no pinpad (Destaxa): codigo=" + codigo
						+ (resultado.getList().containsKey("informacao") ? "" : " saida=" + resultado.getData()));

				if (HA_TRANSACAO_PENDENTE.equals(codigo)) {
					// Outra operacao aguarda confirmacao no pinpad: desiste.
					VeloLog.logTef("CPF no pinpad (Destaxa): ha transacao pendente de confirmacao");
					break;
				}

				// O CPF vem no campo "informacao" e so vale se tiver o formato de CPF.
				String informacao = resultado.getList().get("informacao");
				if (CpfPinPad.pareceCpf(informacao)) {
					cpf = informacao.trim();
				}

				if (!PRECISA_DE_ACAO.equals(codigo)) {
					confirmar = SUCESSO.equals(codigo) && cpf != null;
					break;
				}

				// 99: mostra ao operador a mensagem devolvida pelo Destaxa.
				tela.mostrar(resultado.getList().get("mensagem"));
				if (tela.cancelouOperador()) {
					VeloLog.logTef("CPF no pinpad (Destaxa): cancelando a operacao");
					break;
				}
				if (++voltas > MAXIMO_DE_VOLTAS) {
					VeloLog.logTef("CPF no pinpad (Destaxa): " + MAXIMO_DE_VOLTAS + " voltas sem concluir; desistindo");
					break;
				}

				resultado = destaxa.continuaTransacaoDestaxa("");
			}
		} catch (Exception e) {
			// Nunca derrubar a venda por causa do CPF.
			VeloLog.logErro("Erro na coleta do CPF no pinpad pelo Destaxa", e);
			cpf = null;
			confirmar = false;
		} finally {
			encerrar(destaxa, confirmar);
		}

		VeloLog.logTef("CPF no pinpad (Destaxa): " + (cpf == null ? "sem CPF" : "com CPF"));
		return cpf;
	}

	/**
	 * Confirma (0) quando tem CPF e cancela (9) quando nao tem.
	 */
	private static void encerrar(Destaxa destaxa, boolean confirmar) {
		int codigo = confirmar ? 0 : 9;
		try {
			DestaxaResult fim = destaxa.finalizaTransacaoDestaxa(codigo);
			VeloLog.logTef("CPF no pinpad (Destaxa): finaliza(" + codigo + ") -> " + fim.getCode());
		} catch (Exception e) {
			VeloLog.logErro("Nao foi possivel finalizar a coleta de CPF do Destaxa", e);
		}
	}
}
