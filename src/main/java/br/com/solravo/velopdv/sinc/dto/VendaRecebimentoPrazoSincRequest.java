/*
 * Builder-built payload naming one payment term id; the primitive is written even under NON_NULL.
 */
package br.com.solravo.velopdv.sinc.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class VendaRecebimentoPrazoSincRequest {
    int prazoRecebimentoId;
}
