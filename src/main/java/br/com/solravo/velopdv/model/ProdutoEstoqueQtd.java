/*
 * Carries one stock entry's quantity and minimum quantity for a product and grade id, each kept
 * next to an "Old" copy so that current and earlier values can sit side by side. Both argument
 * constructors fill the same identifiers and four quantities, and the longer one also sets
 * localizacao. apelidoEmpresa, linha and coluna are filled only through their setters. No method
 * compares or derives values; all state is held as given.
 */
package br.com.solravo.velopdv.model;

import java.math.BigDecimal;

public class ProdutoEstoqueQtd {
    
    private int produtoId;
    private int produtoGradeId;
    /**
     * quantidade and quantidadeMinima each have a matching "Old" field. The class never copies one
     * into the other, so callers set both.
     */
    private BigDecimal quantidade;
    private BigDecimal quantidadeMinima;
    private BigDecimal quantidadeOld;
    private BigDecimal quantidadeMinimaOld;
    private int produtoEstoqueId;
    private String estoque;
    private String localizacao;
    /**
     * These three strings are not set by any constructor and stay null unless their setters are
     * called.
     */
    private String apelidoEmpresa;
    private String linha;
    private String coluna;

    /**
     * Leaves every reference field null and both ids at 0.
     */
    public ProdutoEstoqueQtd() {
    }

    /**
     * Argument order is quantidade, quantidadeOld, quantidadeMinima, quantidadeMinimaOld, which is
     * not the field declaration order. Swapping two BigDecimal arguments compiles silently, so
     * check the order at each call site.
     */
    public ProdutoEstoqueQtd(int produtoEstoqueId, String estoque, BigDecimal quantidade, BigDecimal quantidadeOld, BigDecimal quantidadeMinima,BigDecimal quantidadeMinimaOld, int produtoGradeId, int produtoId) {
        this.produtoEstoqueId = produtoEstoqueId;
        this.estoque = estoque;
        this.quantidade = quantidade;
        this.quantidadeMinima = quantidadeMinima;
        this.quantidadeOld = quantidadeOld;
        this.quantidadeMinimaOld = quantidadeMinimaOld;
        this.produtoGradeId = produtoGradeId;
        this.produtoId = produtoId;
    }
    
    /**
     * Same argument order as the eight-argument constructor, with localizacao added last. In the
     * shorter constructor localizacao stays null.
     */
    public ProdutoEstoqueQtd(int produtoEstoqueId, String estoque, BigDecimal quantidade, BigDecimal quantidadeOld, BigDecimal quantidadeMinima,BigDecimal quantidadeMinimaOld, int produtoGradeId, int produtoId, String localizacao) {
        this.produtoEstoqueId = produtoEstoqueId;
        this.estoque = estoque;
        this.localizacao = localizacao;
        this.quantidade = quantidade;
        this.quantidadeMinima = quantidadeMinima;
        this.quantidadeOld = quantidadeOld;
        this.quantidadeMinimaOld = quantidadeMinimaOld;
        this.produtoGradeId = produtoGradeId;
        this.produtoId = produtoId;
    }

    public int getProdutoId() {
        return produtoId;
    }

    public void setProdutoId(int produtoId) {
        this.produtoId = produtoId;
    }

    public int getProdutoGradeId() {
        return produtoGradeId;
    }

    public void setProdutoGradeId(int produtoGradeId) {
        this.produtoGradeId = produtoGradeId;
    }

    public BigDecimal getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(BigDecimal quantidade) {
        this.quantidade = quantidade;
    }

    public BigDecimal getQuantidadeMinima() {
        return quantidadeMinima;
    }

    public void setQuantidadeMinima(BigDecimal quantidadeMinima) {
        this.quantidadeMinima = quantidadeMinima;
    }

    public int getProdutoEstoqueId() {
        return produtoEstoqueId;
    }

    public void setProdutoEstoqueId(int produtoEstoqueId) {
        this.produtoEstoqueId = produtoEstoqueId;
    }

    public String getEstoque() {
        return estoque;
    }

    public void setEstoque(String estoque) {
        this.estoque = estoque;
    }

    public BigDecimal getQuantidadeOld() {
        return quantidadeOld;
    }

    public void setQuantidadeOld(BigDecimal quantidadeOld) {
        this.quantidadeOld = quantidadeOld;
    }

    public String getLocalizacao() {
        return localizacao;
    }

    public void setLocalizacao(String localizacao) {
        this.localizacao = localizacao;
    }

    public BigDecimal getQuantidadeMinimaOld() {
        return quantidadeMinimaOld;
    }

    public void setQuantidadeMinimaOld(BigDecimal quantidadeMinimaOld) {
        this.quantidadeMinimaOld = quantidadeMinimaOld;
    }

    public String getApelidoEmpresa() {
        return apelidoEmpresa;
    }

    public void setApelidoEmpresa(String apelidoEmpresa) {
        this.apelidoEmpresa = apelidoEmpresa;
    }

    public String getLinha() {
        return linha;
    }

    public void setLinha(String linha) {
        this.linha = linha;
    }

    public String getColuna() {
        return coluna;
    }

    public void setColuna(String coluna) {
        this.coluna = coluna;
    }
    
    
}
