/*
 * Represents one sold item for the Scanntech API. It can be built empty and filled through Lombok
 * setters, or built in one call from a sale item's values.
 */
package br.com.solravo.velopdv.api.scanntech;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ScanntechItemVendaApiRequest {
    private String codigoArticulo;
    private String codigoBarras;
    private String descripcionArticulo;
    private BigDecimal cantidad;
    private BigDecimal importeUnitario;
    private BigDecimal importe;
    private BigDecimal descuento;
    private BigDecimal recargo;

    /**
     * Copies each argument unchanged into the matching field: precoVenda becomes importeUnitario,
     * valorTotal becomes importe, and the discount and surcharge totals become descuento and
     * recargo. Five of the parameters are BigDecimal, so swapping two of them still compiles.
     * Nothing is checked or rounded here, so null values are kept as null.
     */
    public ScanntechItemVendaApiRequest(String produtoId, String codBarras, String produto, BigDecimal quantidade,
            BigDecimal precoVenda, BigDecimal valorTotal, BigDecimal valorDescontoTotal, BigDecimal valorAcrescimoTotal) {
        this.codigoArticulo = produtoId;
        this.codigoBarras = codBarras;
        this.descripcionArticulo = produto;
        this.cantidad = quantidade;
        this.importeUnitario = precoVenda;
        this.importe = valorTotal;
        this.descuento = valorDescontoTotal;
        this.recargo = valorAcrescimoTotal;

    }
}
