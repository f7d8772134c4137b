package br.com.solravo.velopdv.model;

import java.math.BigDecimal;

import lombok.Data;

/**
 * Componente de um produto kit vendido (vendaprodutokit).
 */
@Data
public class VendaProdutoKit {

    private int numItem;
    private int produtoId;
    private int produtoGradeId;
    private BigDecimal quantidade;
    private BigDecimal valorUnitario;
    private BigDecimal valorTotal;
    private int isControleEstoque;
    private int produtoEstoqueId;
    private int isCancelado;
    private BigDecimal precoCusto;
    private BigDecimal precoVenda;
}
