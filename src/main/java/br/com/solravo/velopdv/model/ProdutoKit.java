/*
 * Holds one kit entry linking a parent product id to a product and grid cell, with a quantity, an
 * extra value and a selected flag. An instance can also act as a named group of choices by holding
 * other ProdutoKit objects in produtoKitOpcao, so groups and their entries share this one type. Of
 * the two argument-taking constructors, one builds a group and the other builds an entry.
 * valorUnitario and valorTotal are only stored, never derived.
 */
package br.com.solravo.velopdv.model;

import java.math.BigDecimal;
import java.util.List;

public class ProdutoKit extends Geral {
    private int produtoKitId;
    private int produtoPaiId;
    private int produtoId;
    private int produtoGradeId;
    private String descricaoProdutoKit;
    private BigDecimal quantidadeKit;
    private int produtoKitOpcaoId;
    private String opcao;
    private BigDecimal valorAdicionaKit;
    /**
     * Child entries of a group, kept by reference and null unless passed in or set; nothing here
     * stops an entry from holding its own list.
     */
    private List<ProdutoKit> produtoKitOpcao;
    /**
     * Defaults to false; no constructor sets it.
     */
    private boolean selecionado;
    /**
     * No constructor fills this; it stays null until setProduto is called.
     */
    private Produto produto;
    /**
     * Both are set only through their setters. valorTotal is not computed from quantidadeKit and
     * valorUnitario in this class.
     */
    private BigDecimal valorUnitario;
    private BigDecimal valorTotal;

    public ProdutoKit() {
    }

    /**
     * Builds a group: option id, label and entry list, with every other field left at its default.
     */
    public ProdutoKit(int produtoKitOpcaoId, String opcao, List<ProdutoKit> produtoKitOpcao) {
        this.produtoKitOpcaoId = produtoKitOpcaoId;
        this.opcao = opcao;
        this.produtoKitOpcao = produtoKitOpcao;
    }

    /**
     * Builds a single entry. The descricao argument goes into descricaoProdutoKit and
     * valorAdicional into valorAdicionaKit, while quantidadeKit stays null and produtoKitId stays
     * 0.
     */
    public ProdutoKit(int produtoGradeId, int produtoPaiId, int produtoId, String descricao, int produtoKitOpcaoId, BigDecimal valorAdicional) {
        this.produtoGradeId = produtoGradeId;
        this.produtoPaiId = produtoPaiId;
        this.produtoId = produtoId;
        this.descricaoProdutoKit = descricao;
        this.produtoKitOpcaoId = produtoKitOpcaoId;
        this.valorAdicionaKit = valorAdicional;
    }

    public boolean isSelecionado() {
        return selecionado;
    }

    public void setSelecionado(boolean selecionado) {
        this.selecionado = selecionado;
    }

    public List<ProdutoKit> getProdutoKitOpcao() {
        return produtoKitOpcao;
    }

    public void setProdutoKitOpcao(List<ProdutoKit> produtoKitOpcao) {
        this.produtoKitOpcao = produtoKitOpcao;
    }

    public int getProdutoKitId() {
        return produtoKitId;
    }

    public void setProdutoKitId(int produtoKitId) {
        this.produtoKitId = produtoKitId;
    }

    public int getProdutoPaiId() {
        return produtoPaiId;
    }

    public void setProdutoPaiId(int produtoPaiId) {
        this.produtoPaiId = produtoPaiId;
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

    public int getProdutoKitOpcaoId() {
        return produtoKitOpcaoId;
    }

    public void setProdutoKitOpcaoId(int produtoKitOpcaoId) {
        this.produtoKitOpcaoId = produtoKitOpcaoId;
    }

    public String getOpcao() {
        return opcao;
    }

    public void setOpcao(String opcao) {
        this.opcao = opcao;
    }

    public BigDecimal getQuantidadeKit() {
        return quantidadeKit;
    }

    public void setQuantidadeKit(BigDecimal quantidadeKit) {
        this.quantidadeKit = quantidadeKit;
    }

    public BigDecimal getValorAdicionaKit() {
        return valorAdicionaKit;
    }

    public void setValorAdicionaKit(BigDecimal valorAdicionaKit) {
        this.valorAdicionaKit = valorAdicionaKit;
    }

    public Produto getProduto() {
        return produto;
    }

    public void setProduto(Produto produto) {
        this.produto = produto;
    }

    public String getDescricaoProdutoKit() {
        return descricaoProdutoKit;
    }

    public void setDescricaoProdutoKit(String descricaoProdutoKit) {
        this.descricaoProdutoKit = descricaoProdutoKit;
    }

    public BigDecimal getValorUnitario() {
        return valorUnitario;
    }

    public void setValorUnitario(BigDecimal valorUnitario) {
        this.valorUnitario = valorUnitario;
    }

    public BigDecimal getValorTotal() {
        return valorTotal;
    }

    public void setValorTotal(BigDecimal valorTotal) {
        this.valorTotal = valorTotal;
    }
}
