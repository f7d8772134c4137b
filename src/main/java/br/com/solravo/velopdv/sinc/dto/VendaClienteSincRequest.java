/*
 * Immutable customer payload for a synced sale, nesting an EnderecoSincRequest. Null strings and a
 * null endereco are left out of the JSON, while pessoaId is always written.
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
public final class VendaClienteSincRequest {

    private final int pessoaId;
    private final String cpfCnpj;
    private final String cnhIe;
    private final String nomeRazaoSocial;
    private final EnderecoSincRequest endereco;
}
