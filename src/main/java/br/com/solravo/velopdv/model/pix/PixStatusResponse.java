/*
 * Holds the result of a Pix transaction status lookup; Lombok generates accessors, a builder and
 * both constructors, and Jackson skips any JSON property not declared here.
 */
package br.com.solravo.velopdv.model.pix;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Resposta genérica de consulta de status de transação Pix.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class PixStatusResponse {
    private String transactionId;
    private String externalId;
    private String status;
    /**
     * BigDecimal keeps the amount exact, free of binary floating-point rounding.
     */
    private BigDecimal valor;
    private String endToEndId;
    private String createdAt;
    private String updatedAt;
    private String errorMessage;
    private String provider;
}
