/*
 * Immutable holder for a sale's fiscal result, with per-item results and summed monetary totals,
 * built once through the Lombok builder and read through the generated getters.
 */
package br.com.solravo.velopdv.fiscal;

import java.math.BigDecimal;
import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@Builder
public final class ResultadoFiscalVenda {
    private final List<ResultadoFiscalItem> itens;
    private final BigDecimal vBC;
    private final BigDecimal vICMS;
    private final BigDecimal vBCST;
    private final BigDecimal vST;
    private final BigDecimal vICMSDeson;
    private final BigDecimal vFCP;
    private final BigDecimal vFCPST;
    private final BigDecimal vFCPSTRet;
    private final BigDecimal vOutro;
    private final BigDecimal vFrete;
    private final BigDecimal vSeg;
    private final BigDecimal vIpi;
    private final BigDecimal vIpiDevol;
    private final BigDecimal vPis;
    private final BigDecimal vCofins;
    private final BigDecimal vTotTrib;
    private final BigDecimal valorProdutos;
    private final BigDecimal descontoTotalVenda;
    private final BigDecimal valorTotalVenda;
    
    private final int numeroItens;

    // Totais por esfera governamental
    private final BigDecimal valorImpostoFederal;
    private final BigDecimal valorImpostoEstadual;
    private final BigDecimal valorImpostoMunicipal;
    private final BigDecimal valorImpostoImportado;
}
