/*
 * Holds one installment record as an immutable value for Jackson serialization. Lombok generates a
 * builder to create it, getters to read it, value-based equality and a toString. There are no
 * setters, so each field is fixed once built.
 */
package br.com.solravo.velopdv.sinc.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.math.BigDecimal;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Fields not set on the builder stay null if String or BigDecimal and become 0 if int, so an
 * omitted int cannot be told apart from an explicit zero.
 */
@Builder
@Getter
@EqualsAndHashCode
@ToString
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class VendaContaParcelaSincRequest {
    private final String contaParcelaUnicoId;
    private final String contaUnicoId;
    private final String nomeRazaoSocial;
    private final String cpfCnpj;
    private final String observacao;
    /**
     * Being primitive, this and every other int field is never null, so the NON_NULL rule never
     * drops it: each is written to the JSON, as 0 when unset.
     */
    private final int operadoraId;
    private final int isTipo;
    private final int pessoaId;
    private final int boletoId;
    private final String descricao;
    private final String categoria;
    private final String centroCusto;
    private final String documento;
    private final String parcela;
    /**
     * Dates are plain strings, with no parsing or format check here, so whatever text the builder
     * receives is sent unchanged.
     */
    private final String dataVencimento;
    /**
     * Equality compares BigDecimal amounts with their scale, so 1.0 and 1.00 make two requests
     * unequal.
     */
    private final BigDecimal totalDesconto;
    private final BigDecimal totalAcrescimo;
    private final String dataEmissao;
    private final int isCompensado;
    private final int isCancelado;
    private final BigDecimal valorParcela;
    private final BigDecimal totalParcela;
    private final BigDecimal totalValorPago;
    private final BigDecimal totalJuros;
    private final BigDecimal somaJuros;
    private final BigDecimal valorSaldo;
    private final BigDecimal valorPago;
    private final BigDecimal valorTaxaOperacao;
    private final BigDecimal valorJuros;
    private final BigDecimal valorJurosPago;
    private final BigDecimal valorDesconto;
    private final BigDecimal valorDescontoPago;
    private final int formaRecebimentoId;
    private final int isSituacao;
    private final String formaRecebimento;
    private final int cadastroCaixaId;
    private final String caixa;
    private final int categoriaId;
    private final int totalCategoriaCentroCusto;
    private final int centroCustoId;
    private final BigDecimal totalRecebido;
    private final BigDecimal totalVencido;
    private final BigDecimal totalDia;
    private final BigDecimal totalFuturo;
    private final BigDecimal totalCancelado;
    private final int numParcela;
    private final String codBarras;
    private final int prazoRecebimentoId;
    private final BigDecimal multaAtraso;
    private final BigDecimal jurosAtraso;
    private final int carenciaMulta;
    private final int carenciaJuros;
    private final String dataCompetencia;
    private final int cartaoCaixaId;
    private final int isControleCredito;
    private final int tipoRegistro;
    private final String registroUnicoId;
}
