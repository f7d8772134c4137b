/*
 * Describes a price table: its id and name, active and type flags, a percentage, margin and
 * markup, a fixed-price requirement flag and a list of special rules. Three constructors fill
 * growing subsets of these fields. toString returns the name, so the object shows as its table
 * name wherever it is turned into text. Nothing here applies the percentage, margin or markup to a
 * price.
 */
package br.com.solravo.velopdv.model;

import java.math.BigDecimal;
import java.util.List;

public class ProdutoTabelaPreco {
    private int produtoTabelaPrecoId;
    private String tabelaPreco;
    private int isAtivo;
    /**
     * Any int is accepted for this flag; no values are checked here.
     */
    private int isTipoTabelaPreco;
    private BigDecimal percentualPreco;
    private BigDecimal margem;
    private BigDecimal markup;
    private String tipoPreco;
    /**
     * Filled only by the nine-argument constructor or its setter; otherwise 0.
     */
    private int isPrecoFixoObrigatorio;
    /**
     * Filled only through setRegrasEspeciais and kept by reference, so it is null on any newly
     * constructed object.
     */
    private List<ProdutoTabelaPrecoRegraEspecial> regrasEspeciais;

    public ProdutoTabelaPreco() {
    }

    /**
     * Id and name only, which is enough for toString. The flags stay 0 and every BigDecimal stays
     * null.
     */
    public ProdutoTabelaPreco(int produtoTabelaPrecoId, String tabelaPreco) {
        this.produtoTabelaPrecoId = produtoTabelaPrecoId;
        this.tabelaPreco = tabelaPreco;
    }

    public ProdutoTabelaPreco(int produtoTabelaPrecoId, String tabelaPreco, int isAtivo, int isTipoTabelaPreco, BigDecimal percentualPreco) {
        this.produtoTabelaPrecoId = produtoTabelaPrecoId;
        this.tabelaPreco = tabelaPreco;
        this.isAtivo = isAtivo;
        this.isTipoTabelaPreco = isTipoTabelaPreco;
        this.percentualPreco = percentualPreco;

    }

    /**
     * The argument order puts tipoPreco between percentualPreco and margem, unlike the field
     * order. margem and markup are both BigDecimal, so swapping them compiles unnoticed.
     */
    public ProdutoTabelaPreco(int produtoTabelaPrecoId, String tabelaPreco, int isAtivo, int isTipoTabelaPreco, BigDecimal percentualPreco, String tipoPreco, BigDecimal margem, BigDecimal markup, int isPrecoFixoObrigatorio) {
        this.produtoTabelaPrecoId = produtoTabelaPrecoId;
        this.tabelaPreco = tabelaPreco;
        this.isAtivo = isAtivo;
        this.isTipoTabelaPreco = isTipoTabelaPreco;
        this.percentualPreco = percentualPreco;
        this.tipoPreco = tipoPreco;
        this.margem = margem;
        this.markup = markup;
        this.isPrecoFixoObrigatorio = isPrecoFixoObrigatorio;


    }

    public int getIsPrecoFixoObrigatorio() {
        return isPrecoFixoObrigatorio;
    }

    public void setIsPrecoFixoObrigatorio(int isPrecoFixoObrigatorio) {
        this.isPrecoFixoObrigatorio = isPrecoFixoObrigatorio;
    }

    public BigDecimal getMargem() {
        return margem;
    }

    public void setMargem(BigDecimal margem) {
        this.margem = margem;
    }

    public BigDecimal getMarkup() {
        return markup;
    }

    public void setMarkup(BigDecimal markup) {
        this.markup = markup;
    }

    public int getProdutoTabelaPrecoId() {
        return produtoTabelaPrecoId;
    }

    public void setProdutoTabelaPrecoId(int produtoTabelaPrecoId) {
        this.produtoTabelaPrecoId = produtoTabelaPrecoId;
    }

    public String getTabelaPreco() {
        return tabelaPreco;
    }

    public void setTabelaPreco(String tabelaPreco) {
        this.tabelaPreco = tabelaPreco;
    }

    public int getIsAtivo() {
        return isAtivo;
    }

    public void setIsAtivo(int isAtivo) {
        this.isAtivo = isAtivo;
    }

    public int getIsTipoTabelaPreco() {
        return isTipoTabelaPreco;
    }

    public void setIsTipoTabelaPreco(int isTipoTabelaPreco) {
        this.isTipoTabelaPreco = isTipoTabelaPreco;
    }

    public BigDecimal getPercentualPreco() {
        return percentualPreco;
    }

    public void setPercentualPreco(BigDecimal percentualPreco) {
        this.percentualPreco = percentualPreco;
    }

    public String getTipoPreco() {
        return tipoPreco;
    }

    public void setTipoPreco(String tipoPreco) {
        this.tipoPreco = tipoPreco;
    }

    public List<ProdutoTabelaPrecoRegraEspecial> getRegrasEspeciais() {
        return regrasEspeciais;
    }

    public void setRegrasEspeciais(List<ProdutoTabelaPrecoRegraEspecial> regrasEspeciais) {
        this.regrasEspeciais = regrasEspeciais;
    }

    @Override
    public String toString() {
        // Returns null, not an empty string, when tabelaPreco was never set; string concatenation
        // then shows the text null.
        return this.tabelaPreco;
    }
}
