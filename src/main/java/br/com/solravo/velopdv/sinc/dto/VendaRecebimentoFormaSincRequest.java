/*
 * Immutable, builder-built payload for one payment-method entry of a synced sale.
 */
package br.com.solravo.velopdv.sinc.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class VendaRecebimentoFormaSincRequest {
    int formaRecebimentoId;
    int isDebitoConta;
    /**
     * Keeps the JSON key as tBand; from the getter getTBand Jackson would otherwise derive tband.
     */
    @JsonProperty("tBand")
    String tBand;
    String codigoNfe;
    int cadastroCaixaId;
}
