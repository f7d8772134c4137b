package br.com.solravo.velopdv.api.exception;

public class PdvNaoVinculadoException extends Exception {

    public PdvNaoVinculadoException(String message) {
        super(message);
    }
}
