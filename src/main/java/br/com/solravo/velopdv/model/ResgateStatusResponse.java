package br.com.solravo.velopdv.model;

import java.util.Map;

import lombok.Data;

/**
 * Situação do resgate de cashback (status CONCLUIDO / ERRO); o resultado traz o codBarras do crédito gerado.
 */
@Data
public class ResgateStatusResponse {

    private String status;
    private String mensagem;
    private Map<String, Object> resultado;
}
