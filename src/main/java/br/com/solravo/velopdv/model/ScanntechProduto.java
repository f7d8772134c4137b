/*
 * Holds one item row as plain fields: ids, text, int counts and int flags, a barcode and product
 * name, and two BigDecimal prices, each read and written through a getter and setter with no
 * validation. Nothing here derives one field from another, so values such as qtdVendida against
 * limitePorVenda or qtdMin stay whatever the caller sets.
 */
package br.com.solravo.velopdv.model;

import java.math.BigDecimal;

public class ScanntechProduto
{
    private int scanntechPromocaoItemId;
    /**
     * Keeps the underscore in its name, and the accessors follow it as getId_promocao and
     * setId_promocao.
     */
    private int id_promocao;
    private int elevaEmpresaId;
    private String titulo;
    private String descricao;
    private int tipoId;
    /**
     * Flag-like fields such as isFormaPago and isAtivo are int, not boolean, so any int value is
     * accepted and they start at 0.
     */
    private int isFormaPago;
    /**
     * precoDescuento and valorUnitarioOriginal are the only reference-typed numbers and start
     * null, unlike the int fields that start at 0, so arithmetic on them needs a null check first.
     */
    private BigDecimal precoDescuento;
    private int qtdMin;
    private int qtdPaga;
    private int limitePorVenda;
    private int isAtivo;
    private String codBarras;
    private String produtoNome;
    /**
     * Replaced whole by its setter; this class keeps no running count, so callers compute the new
     * total before setting it.
     */
    private int qtdVendida;
    private BigDecimal valorUnitarioOriginal;

    public int getScanntechPromocaoItemId()
    {
        return scanntechPromocaoItemId;
    }

    public void setScanntechPromocaoItemId(int scanntechPromocaoItemId)
    {
        this.scanntechPromocaoItemId = scanntechPromocaoItemId;
    }

    public int getId_promocao()
    {
        return id_promocao;
    }

    public void setId_promocao(int id_promocao)
    {
        this.id_promocao = id_promocao;
    }

    public int getElevaEmpresaId()
    {
        return elevaEmpresaId;
    }

    public void setElevaEmpresaId(int elevaEmpresaId)
    {
        this.elevaEmpresaId = elevaEmpresaId;
    }

    public String getTitulo()
    {
        return titulo;
    }

    public void setTitulo(String titulo)
    {
        this.titulo = titulo;
    }

    public String getDescricao()
    {
        return descricao;
    }

    public void setDescricao(String descricao)
    {
        this.descricao = descricao;
    }

    public int getTipoId()
    {
        return tipoId;
    }

    public void setTipoId(int tipoId)
    {
        this.tipoId = tipoId;
    }

    public int getIsFormaPago()
    {
        return isFormaPago;
    }

    public void setIsFormaPago(int isFormaPago)
    {
        this.isFormaPago = isFormaPago;
    }

    public BigDecimal getPrecoDescuento()
    {
        return precoDescuento;
    }

    public void setPrecoDescuento(BigDecimal precoDescuento)
    {
        this.precoDescuento = precoDescuento;
    }

    public int getQtdMin()
    {
        return qtdMin;
    }

    public void setQtdMin(int qtdMin)
    {
        this.qtdMin = qtdMin;
    }

    public int getQtdPaga()
    {
        return qtdPaga;
    }

    public void setQtdPaga(int qtdPaga)
    {
        this.qtdPaga = qtdPaga;
    }

    public int getLimitePorVenda()
    {
        return limitePorVenda;
    }

    public void setLimitePorVenda(int limitePorVenda)
    {
        this.limitePorVenda = limitePorVenda;
    }

    public int getIsAtivo()
    {
        return isAtivo;
    }

    public void setIsAtivo(int isAtivo)
    {
        this.isAtivo = isAtivo;
    }

    public String getCodBarras()
    {
        return codBarras;
    }

    public void setCodBarras(String codBarras)
    {
        this.codBarras = codBarras;
    }

    public String getProdutoNome()
    {
        return produtoNome;
    }

    public void setProdutoNome(String produtoNome)
    {
        this.produtoNome = produtoNome;
    }

    public int getQtdVendida()
    {
        return qtdVendida;
    }

    public void setQtdVendida(int qtdVendida)
    {
        this.qtdVendida = qtdVendida;
    }

    public BigDecimal getValorUnitarioOriginal()
    {
	return valorUnitarioOriginal;
    }

    public void setValorUnitarioOriginal(BigDecimal valorUnitarioOriginal)
    {
	this.valorUnitarioOriginal = valorUnitarioOriginal;
    }

}
