/*
 * Holds one day's sales-closing totals: net sales amount with its movement count, and cancellation
 * amount with its count.
 */
package br.com.solravo.velopdv.api.scanntech;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ScanntechFechamentoApiRequest {
    /**
     * The all-args constructor takes the fields in this declaration order, so reordering them
     * changes its parameter order.
     */
    private String fechaVentas;

    private BigDecimal montoVentaLiquida;

    private Integer cantidadMovimientos;

    private BigDecimal montoCancelaciones;

    private Integer cantidadCancelaciones;
}
