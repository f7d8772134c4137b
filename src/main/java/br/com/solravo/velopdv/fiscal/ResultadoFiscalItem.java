/*
 * Carries the fiscal outcome computed for one sale item, grouped into identification, apportioned
 * charges, ICMS, IPI, PIS, COFINS, total taxes, tax-reform IBS/CBS data and order reference.
 * Because every field is final, Lombok's @Data generates only getters, equals, hashCode, toString
 * and a constructor, with no setters, and @Builder supplies the builder that creates instances.
 * Any field left unset in the builder keeps its Java default, null for objects and zero for ints.
 */
package br.com.solravo.velopdv.fiscal;

import java.math.BigDecimal;

import lombok.Builder;
import lombok.Data;

/**
 * Resultado do cálculo fiscal de um item de venda. Imutável.
 */
@Data
@Builder
public final class ResultadoFiscalItem {

    // ── Identificação ─────────────────────────────────────────────────────────────
    private final int numItem;
    /**
     * An int cannot be null, so a builder that omits this value yields 0, which is
     * indistinguishable from a real id of zero.
     */
    private final int vendaProdutoId;

    private final String cfop;
    /**
     * Codes such as NCM, CEST and CFOP are held as String, so leading zeros survive, which a
     * numeric type would drop.
     */
    private final String ncm;
    private final String cest;
    private final String unidade;
    private final String unidadeTributavel;
    private final BigDecimal quantidade;
    private final BigDecimal quantidadeTributavel;
    private final BigDecimal valorUnitario;
    private final BigDecimal valorUnitarioOriginal;
    /**
     * The generated equals compares BigDecimal values with BigDecimal.equals, which also checks
     * scale, so two results holding 10.0 and 10.00 here are unequal.
     */
    private final BigDecimal valorTotal;
    private final BigDecimal valorPartida;
    private final String cProdANP;           // combustíveis (ANP)

    // ── Rateios ───────────────────────────────────────────────────────────────────
    private final BigDecimal vFrete;
    private final BigDecimal vSeg;
    private final BigDecimal vOutro;
    private final BigDecimal vDescProporcional;

    // ── ICMS ──────────────────────────────────────────────────────────────────────
    private final String cstOrigem;
    private final String cstCsosn;
    private final BigDecimal pRedBC;
    private final BigDecimal vBC;
    private final BigDecimal pICMS;
    private final BigDecimal vICMSOp;
    private final BigDecimal pDif;
    private final BigDecimal vICMSDif;
    private final BigDecimal pMVAST;
    private final BigDecimal pRedBCST;
    private final BigDecimal vBCST;
    private final BigDecimal pICMSST;
    private final BigDecimal vICMSST;
    private final BigDecimal vBCSTRet;
    private final BigDecimal vICMSSTRet;
    private final BigDecimal pSTRet;
    private final BigDecimal vICMSSubstituto;
    private final BigDecimal pICMSEfet;
    private final BigDecimal pRedBCEfet;
    private final BigDecimal vICMSDeson;
    /**
     * Unlike the BigDecimal fields, which read as null when unset, this int reads as 0 when the
     * builder leaves it out.
     */
    private final int motDesICMS;
    private final BigDecimal pCredSN;
    private final BigDecimal vCredICMSSN;
    private final BigDecimal aliquotaFcp;
    private final BigDecimal aliquotaFcpsT;
    private final BigDecimal adRemICMSRet;
    private final String cBenef;

    // ── IPI ───────────────────────────────────────────────────────────────────────
    private final String cstIpi;
    private final String cEnqIpi;
    private final BigDecimal pIpi;
    private final BigDecimal vIpi;
    private final BigDecimal pDevol;
    private final BigDecimal vIpiDevol;

    // ── PIS ───────────────────────────────────────────────────────────────────────
    private final String cstPis;
    private final BigDecimal vBCPis;
    private final BigDecimal pPis;
    private final BigDecimal vPis;

    // ── COFINS ────────────────────────────────────────────────────────────────────
    private final String cstCofins;
    private final BigDecimal vBCCofins;
    private final BigDecimal pCofins;
    private final BigDecimal vCofins;

    // ── Total de tributos ─────────────────────────────────────────────────────────
    private final BigDecimal vTotTrib;

    // ── Reforma Tributária ────────────────────────────────────────────────────────
    private final String cstReforma;
    private final String cClassTrib;
    private final String descClassTrib;
    private final BigDecimal aliqIbsUf;
    private final BigDecimal aliqIbsMun;
    private final BigDecimal aliqCbs;
    private final BigDecimal baseCalculoIbsCbs;
    private final BigDecimal percReducaoIbsUf;
    private final BigDecimal percReducaoIbsMun;
    private final BigDecimal percReducaoCbs;

    // ── Pedido ────────────────────────────────────────────────────────────────────
    private final String xPed;
    /**
     * Kept as a String rather than an int like numItem, so an unset value reads as null instead of
     * 0.
     */
    private final String nItemPed;
}
