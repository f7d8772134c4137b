package br.com.solravo.velopdv.model;

import lombok.Data;

/**
 * Endereço devolvido pela consulta de CEP do viaCEP (viacep.com.br/ws/&lt;cep&gt;/json/).
 */
@Data
public class EnderecoViaCep {

    private String cep;
    private String logradouro;
    private String complemento;
    private String bairro;
    /** município */
    private String localidade;
    private String uf;
    /** código IBGE do município */
    private String ibge;
}
