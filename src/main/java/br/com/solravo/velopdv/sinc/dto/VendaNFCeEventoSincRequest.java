package br.com.solravo.velopdv.sinc.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * DTO representando um Evento da Venda NFC-e
 * (pode ser Emissão, Contingência ou Cancelamento).
 */
@Getter
@Builder
@EqualsAndHashCode
@ToString
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class VendaNFCeEventoSincRequest {
    private final String vendaUnicoId;
    private final int elevaUsuarioId;
    private final int elevaEmpresaId;
    private final VendaNFCeSincRequest vendaNFCe;
}
