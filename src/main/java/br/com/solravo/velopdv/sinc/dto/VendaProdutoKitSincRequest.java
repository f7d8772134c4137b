/*
 * Immutable, builder-built payload for one kit item of a sale, serialized by Jackson for
 * synchronization.
 */
package br.com.solravo.velopdv.sinc.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.math.BigDecimal;

import lombok.Builder;
import lombok.Value;

/**
 * Primitive int fields are never null, so NON_NULL only drops unset BigDecimal fields.
 */
@Value
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class VendaProdutoKitSincRequest {
    int produtoId;
    int produtoGradeId;
    BigDecimal quantidade;
    BigDecimal valorUnitario;
    BigDecimal valorTotal;
    int isControleEstoque;
    int produtoEstoqueId;
    int isCancelado;
    int numItem;
    BigDecimal precoCusto;
    BigDecimal precoVenda;
}
