/*
 * Holds one product price rule as plain fields: an int product id, a BigDecimal percentage value,
 * a String and an int type field, the rule's own int id and a product String. Three constructors
 * fill different subsets of these, and the getters and setters read and write fields with no
 * validation and no derived values.
 */
package br.com.solravo.velopdv.model;

import java.math.BigDecimal;

public class ProdutoTabelaPrecoRegraEspecial
{
    private int produtoId;
    private BigDecimal percentualPreco;
    private String tipoPreco;
    private int isTipoPreco;
    private int produtoTabelaPrecoRegraEspecialId;
    private String produto;

    public ProdutoTabelaPrecoRegraEspecial()
    {
    }

    /**
     * Sets only produtoId, percentualPreco and isTipoPreco, so tipoPreco and produto stay null and
     * the rule id stays 0; code reading those fields must handle that.
     */
    public ProdutoTabelaPrecoRegraEspecial(int produtoId, BigDecimal percentualPreco, int isTipoPreco)
    {
        this.produtoId = produtoId;
        this.percentualPreco = percentualPreco;
        this.isTipoPreco = isTipoPreco;
    }

    /**
     * Fills all six fields in one call, for cases where every value is already known.
     */
    public ProdutoTabelaPrecoRegraEspecial(int produtoId, BigDecimal percentualPreco, String tipoPreco, int isTipoPreco, int produtoTabelaPrecoRegraEspecialId, String produto)
    {
	this.produtoId = produtoId;
	this.percentualPreco = percentualPreco;
	this.tipoPreco = tipoPreco;
	this.isTipoPreco = isTipoPreco;
	this.produtoTabelaPrecoRegraEspecialId = produtoTabelaPrecoRegraEspecialId;
	this.produto = produto;
    }

    public String getProduto()
    {
	return produto;
    }

    public void setProduto(String produto)
    {
	this.produto = produto;
    }

    public int getProdutoId()
    {
	return produtoId;
    }

    public void setProdutoId(int produtoId)
    {
	this.produtoId = produtoId;
    }

    public BigDecimal getPercentualPreco()
    {
	return percentualPreco;
    }

    public void setPercentualPreco(BigDecimal percentualPreco)
    {
	this.percentualPreco = percentualPreco;
    }

    public String getTipoPreco()
    {
	return tipoPreco;
    }

    public void setTipoPreco(String tipoPreco)
    {
	this.tipoPreco = tipoPreco;
    }

    public int getIsTipoPreco()
    {
	return isTipoPreco;
    }

    public void setIsTipoPreco(int isTipoPreco)
    {
	this.isTipoPreco = isTipoPreco;
    }

    public int getProdutoTabelaPrecoRegraEspecialId()
    {
	return produtoTabelaPrecoRegraEspecialId;
    }

    public void setProdutoTabelaPrecoRegraEspecialId(int produtoTabelaPrecoRegraEspecialId)
    {
	this.produtoTabelaPrecoRegraEspecialId = produtoTabelaPrecoRegraEspecialId;
    }
}
