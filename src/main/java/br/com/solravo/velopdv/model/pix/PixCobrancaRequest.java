/*
 * Carries the input for creating a Pix charge: amount, identifiers, origin, description and
 * validity. Lombok generates its accessors, equals/hashCode, a builder and both constructors.
 */
package br.com.solravo.velopdv.model.pix;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PixCobrancaRequest {
    private Integer veloId;
    private Integer empresaId;
    
    private Integer isPix;

    private BigDecimal valor;
    private String registroId;
    private Integer origem;
    private String descricao;
    
    // Validade em segundos
    private Integer expirationSeconds;
    
}
