package br.com.solravo.velopdv.api.http;

import java.io.IOException;

/**
 * Falha de transporte do {@link VeloHttpClient} (URL inválida, circuito aberto,
 * erro de conexão).
 */
public class VeloHttpException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public VeloHttpException(String mensagem) {
        super(mensagem);
    }

    public VeloHttpException(String mensagem, IOException causa) {
        super(mensagem, causa);
    }
}
