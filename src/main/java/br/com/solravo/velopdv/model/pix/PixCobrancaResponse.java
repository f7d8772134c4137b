/*
 * Holds the result of creating a Pix charge: identifiers, the copy-and-paste code, the QR image,
 * the status, the amount and the provider.
 */
package br.com.solravo.velopdv.model.pix;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates the accessors and the builder, and the Jackson annotation below skips unknown
 * JSON properties instead of failing deserialization.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class PixCobrancaResponse {
    private String transactionId;
    private String externalId;
    private String emvContent;    // Código Copia e Cola
    private String qrCodeBase64;  // Imagem do QR Code em Base64
    private String status;
    private BigDecimal valor;
    private String provider;
}
