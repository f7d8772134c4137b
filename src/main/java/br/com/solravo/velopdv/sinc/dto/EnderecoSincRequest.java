/*
 * Immutable address payload for sync requests, created through the Lombok builder. Jackson leaves
 * out null string fields, but the int fields are always written, as 0 when the builder never set
 * them.
 */
package br.com.solravo.velopdv.sinc.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Builder
@Getter
@EqualsAndHashCode
@ToString
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class EnderecoSincRequest {

    private final int enderecoId;
    private final String logradouro;
    private final String numero;
    private final String complemento;
    private final String bairro;
    private final String cep;
    private final String referencia;
    private final String municipio;
    private final int municipioCodigoIbge;
    private final String estado;
    private final String pais;
    private final int codigoIbgePais;
}
