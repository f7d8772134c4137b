package br.com.solravo.velopdv.util;

/**
 * Erro de regra ou de integração do PDV, com a mensagem a exibir ao operador.
 * Não verificada: é lançada também de callbacks (UnirestConfig.onFail) que não
 * declaram exceções.
 */
public class VeloException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public VeloException(String mensagem) {
        super(mensagem);
    }

    public VeloException(Exception causa) {
        super(causa.getMessage(), causa);
    }
}
