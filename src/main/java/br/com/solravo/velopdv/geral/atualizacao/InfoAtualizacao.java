package br.com.solravo.velopdv.geral.atualizacao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * DTO do arquivo latest.json publicado no servidor de atualizações.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true) // tolera campos extras do JSON
public class InfoAtualizacao {
    
    private String versao;
    private String pacote;      // nome relativo ao base URL
    private boolean obrigatorio;

}
