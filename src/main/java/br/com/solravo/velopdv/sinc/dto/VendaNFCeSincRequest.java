/*
 * Carries one NFC-e sale record for synchronization as an immutable value built through the Lombok
 * builder and serialized by Jackson, which leaves null String fields out of the JSON.
 */
package br.com.solravo.velopdv.sinc.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * DTO representando a Nota NFC-e para sincronização.
 */
@Getter
@Builder
@EqualsAndHashCode
@ToString
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class VendaNFCeSincRequest {
    /**
     * Primitive int fields are never null, so NON_NULL never omits them, and any int left unset in
     * the builder is sent as 0.
     */
    private final int vendaNfceId;
    private final String chNFce;
    /**
     * Lombok generates getNNf, from which Jackson's default naming would derive the key nnf; this
     * annotation keeps the key nNf.
     */
    @JsonProperty("nNf")
    private final int nNf;
    private final int cnf;
    private final int serie;
    private final String protNfe;
    private final String digVal;
    private final int tpAmb;
    private final String dhEmi;
    private final String dhRec;
    private final String codStatus;
    private final String motivoStatus;
    private final String versaoAplic;
    private final String dhRegEvento;
    private final String protEvento;
    private final int isContingencia;
    private final String dhContingencia;
    private final int numSeqEvento;
    private final String dataEnvio;
    private final String horaEnvio;
    private final String motivoCancelamento;
}
