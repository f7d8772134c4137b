package br.com.solravo.velopdv.api.exception;

public class PdvDesativadoException extends Exception {

    public PdvDesativadoException(String message) {
        super(message);
    }
}
