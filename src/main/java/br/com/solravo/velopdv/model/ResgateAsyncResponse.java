package br.com.solravo.velopdv.model;

import lombok.Data;

/**
 * Resposta da API ao iniciar o resgate de cashback de fidelidade: o id da requisição a acompanhar.
 */
@Data
public class ResgateAsyncResponse {

    private boolean success;
    private String requestId;
}
