package br.com.solravo.velopdv.model;

import java.math.BigDecimal;

import lombok.Data;

/**
 * Item de uma troca de mercadoria (vindo do cupom, do cliente ou do produto pesquisado).
 */
@Data
public class TrocaProduto {

    private int produtoId;
    private int produtoGradeId;
    private String codBarras;
    private String produto;
    private String unidade;
    private BigDecimal quantidade;
    private BigDecimal valorUnitario;
    private BigDecimal valorTotal;
    private BigDecimal precoVenda;
    private BigDecimal precoCusto;
    private String dataVenda;
    private String horaVenda;
}
