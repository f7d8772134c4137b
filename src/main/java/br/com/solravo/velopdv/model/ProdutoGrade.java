/*
 * Holds one cell of a product's variant grid, addressed by a column label and a row label with
 * their sort positions, plus that cell's barcode, prices, margin, markup, stock figures and
 * per-location quantity list. It is a plain data holder. Seven constructors fill different subsets
 * of fields, and every field a constructor skips keeps its Java default of 0 or null until a
 * setter runs. Prices and quantities come in current and previous pairs stored side by side. No
 * method here computes, compares or checks any value.
 */
package br.com.solravo.velopdv.model;

import java.math.BigDecimal;
import java.util.List;

/***
 * Classes utilizadas quando o produto possui grade, seja por cor, tamanho, peso, volume, medida, fragrância, protótipo, modelo, etc
 **/
public class ProdutoGrade {
    /**
     * Every constructor that takes arguments sets this id together with coluna, linha and
     * codBarras, so those four are the fields any constructed cell is sure to carry.
     */
    private int produtoGradeId;
    /**
     * Only the eight-argument constructor or setProdutoId fills this; every other constructor
     * leaves it 0.
     */
    private int produtoId;
    /**
     * The class never builds colunaLinha from coluna and linha, so callers must pass the combined
     * label themselves.
     */
    private String coluna;
    private String linha;
    /**
     * No constructor fills tipoColuna or tipoLinha; both stay null until their setters are called.
     */
    private String tipoColuna;
    private String tipoLinha;
    /**
     * Only the constructors that list it as a parameter, or the setter, fill this. Elsewhere it is
     * null, so read it with a null check.
     */
    private BigDecimal precoVendaOriginal;
    /**
     * These are plain ints with no range check. The four-argument constructor omits them, leaving
     * both at 0.
     */
    private int ordemColuna;
    private int ordemLinha;
    private String colunaLinha;
    private String codBarras;
    private String localizacao;
    private BigDecimal precoVenda;
    /**
     * Previous-value companions to precoVenda and precoCusto. Only the constructors that also take
     * acao fill them, and nothing here keeps them in step with the current prices.
     */
    private BigDecimal precoVendaOld;
    private BigDecimal precoCusto;
    private BigDecimal precoCustoOld;
    /**
     * Stored exactly as given; neither margemVenda nor markupVenda is derived from precoVenda and
     * precoCusto in this class.
     */
    private BigDecimal margemVenda;
    private BigDecimal markupVenda;
    /**
     * This is an int flag rather than a boolean, and any int is accepted. The constructors that
     * take estoqueAtual leave it at 0.
     */
    private int isAtivo;
    /**
     * Constructors that take this assign it through setAcao. That setter only stores the value, so
     * the effect matches a direct assignment.
     */
    private int acao;
    /**
     * The list is stored and returned by reference, with no copy on the way in or out, so a caller
     * that edits it edits this object's state. It is null unless passed to a constructor or set.
     */
    private List<ProdutoEstoqueQtd> produtoEstoqueQtd;
    /**
     * Backs two accessor pairs, get/setEstoqueAtual and get/setEstoqueTotal, so a write through
     * either pair is seen through the other.
     */
    private BigDecimal estoqueAtual;
    /**
     * The four quantity fields are filled only by the two constructors that also take the
     * produtoEstoqueQtd list; every other constructor leaves them null.
     */
    private BigDecimal quantidade;
    private BigDecimal quantidadeMinima;
    private BigDecimal quantidadeOld;
    private BigDecimal quantidadeMinimaOld;
    /**
     * Filled only through setUnidade.
     */
    private String unidade;

    /**
     * Filled only through their setters, so both default to 0. No code here links them to
     * ordemColuna or ordemLinha.
     */
    private int numColuna;
    private int numLinha;

    /**
     * Leaves every field at its default, for objects built up one setter at a time.
     */
    public ProdutoGrade() {
    }

    /**
     * Minimal form with only the id, the two labels and the barcode; all prices, quantities and
     * flags stay null or 0.
     */
    public ProdutoGrade(int produtoGradeId, String coluna, String linha, String codBarras) {
        this.produtoGradeId = produtoGradeId;
        this.coluna = coluna;
        this.linha = linha;
        this.codBarras = codBarras;
    }

    /**
     * The argument order differs from the field order: colunaLinha comes before codBarras, and
     * acao sits between isAtivo and ordemColuna. Many neighbouring parameters share a type, so a
     * swap compiles silently. precoVendaOriginal stays null.
     */
    public ProdutoGrade(int produtoGradeId, String coluna, String linha, String colunaLinha, String codBarras, BigDecimal precoVenda, BigDecimal precoVendaOld, BigDecimal precoCusto, BigDecimal precoCustoOld, BigDecimal margemVenda, BigDecimal markupVenda, int isAtivo, int acao, int ordemColuna, int ordemLinha, BigDecimal quantidade, BigDecimal quantidadeOld, BigDecimal quantidadeMinima, BigDecimal quantidadeMinimaOld, List<ProdutoEstoqueQtd> produtoEstoqueQtd) {
        this.produtoGradeId = produtoGradeId;
        this.coluna = coluna;
        this.linha = linha;
        this.codBarras = codBarras;
        this.colunaLinha = colunaLinha;
        this.precoVenda = precoVenda;
        this.precoVendaOld = precoVendaOld;
        this.precoCusto = precoCusto;
        this.precoCustoOld = precoCustoOld;
        this.margemVenda = margemVenda;
        this.markupVenda = markupVenda;
        this.produtoEstoqueQtd = produtoEstoqueQtd;
        this.ordemColuna = ordemColuna;
        this.ordemLinha = ordemLinha;
        this.isAtivo = isAtivo;
        this.quantidade = quantidade;
        this.quantidadeMinima = quantidadeMinima;
        this.quantidadeOld = quantidadeOld;
        this.quantidadeMinimaOld = quantidadeMinimaOld;
        this.setAcao(acao);
    }

    /**
     * Same as the previous constructor, with precoVendaOriginal added just before the stock list.
     */
    public ProdutoGrade(int produtoGradeId, String coluna, String linha, String colunaLinha, String codBarras, BigDecimal precoVenda, BigDecimal precoVendaOld, BigDecimal precoCusto,
                        BigDecimal precoCustoOld, BigDecimal margemVenda, BigDecimal markupVenda, int isAtivo, int acao, int ordemColuna, int ordemLinha,
                        BigDecimal quantidade, BigDecimal quantidadeOld, BigDecimal quantidadeMinima, BigDecimal quantidadeMinimaOld, BigDecimal precoVendaOriginal, List<ProdutoEstoqueQtd> produtoEstoqueQtd) {
        this.produtoGradeId = produtoGradeId;
        this.coluna = coluna;
        this.linha = linha;
        this.codBarras = codBarras;
        this.colunaLinha = colunaLinha;
        this.precoVenda = precoVenda;
        this.precoVendaOld = precoVendaOld;
        this.precoCusto = precoCusto;
        this.precoCustoOld = precoCustoOld;
        this.margemVenda = margemVenda;
        this.markupVenda = markupVenda;
        this.produtoEstoqueQtd = produtoEstoqueQtd;
        this.ordemColuna = ordemColuna;
        this.ordemLinha = ordemLinha;
        this.isAtivo = isAtivo;
        this.quantidade = quantidade;
        this.quantidadeMinima = quantidadeMinima;
        this.quantidadeOld = quantidadeOld;
        this.quantidadeMinimaOld = quantidadeMinimaOld;
        this.precoVendaOriginal = precoVendaOriginal;
        this.setAcao(acao);
    }

    /**
     * Prices and flags only: it takes acao and precoVendaOriginal but no quantities or stock list,
     * so those remain null.
     */
    public ProdutoGrade(int produtoGradeId, String coluna, String linha, String colunaLinha, String codBarras, BigDecimal precoVenda, BigDecimal precoVendaOld, BigDecimal precoCusto,
                        BigDecimal precoCustoOld, BigDecimal margemVenda, BigDecimal markupVenda, int isAtivo, int acao, int ordemColuna, int ordemLinha,
                        BigDecimal precoVendaOriginal) {
        this.produtoGradeId = produtoGradeId;
        this.coluna = coluna;
        this.linha = linha;
        this.codBarras = codBarras;
        this.colunaLinha = colunaLinha;
        this.precoVenda = precoVenda;
        this.precoVendaOld = precoVendaOld;
        this.precoCusto = precoCusto;
        this.precoCustoOld = precoCustoOld;
        this.margemVenda = margemVenda;
        this.markupVenda = markupVenda;
        this.ordemColuna = ordemColuna;
        this.ordemLinha = ordemLinha;
        this.isAtivo = isAtivo;
        this.precoVendaOriginal = precoVendaOriginal;
        this.setAcao(acao);
    }

    /**
     * Carries estoqueAtual instead of the per-location list and quantities. isAtivo and acao stay
     * 0, and the old prices, margin and markup stay null.
     */
    public ProdutoGrade(int produtoGradeId, String coluna, String linha, String colunaLinha, String codBarras, BigDecimal precoVenda, BigDecimal precoCusto, int ordemColuna, int ordemLinha, BigDecimal estoqueAtual) {
        this.produtoGradeId = produtoGradeId;
        this.coluna = coluna;
        this.linha = linha;
        this.codBarras = codBarras;
        this.colunaLinha = colunaLinha;
        this.precoVenda = precoVenda;
        this.precoCusto = precoCusto;
        this.estoqueAtual = estoqueAtual;
        this.ordemColuna = ordemColuna;
        this.ordemLinha = ordemLinha;
    }

    /**
     * Same as the previous constructor plus precoVendaOriginal, which comes just before
     * estoqueAtual. Both are BigDecimal, so swapping them compiles without error.
     */
    public ProdutoGrade(int produtoGradeId, String coluna, String linha, String colunaLinha, String codBarras, BigDecimal precoVenda, BigDecimal precoCusto, int ordemColuna, int ordemLinha,
                        BigDecimal precoVendaOriginal, BigDecimal estoqueAtual) {
        this.produtoGradeId = produtoGradeId;
        this.coluna = coluna;
        this.linha = linha;
        this.codBarras = codBarras;
        this.colunaLinha = colunaLinha;
        this.precoVenda = precoVenda;
        this.precoCusto = precoCusto;
        this.estoqueAtual = estoqueAtual;
        this.precoVendaOriginal = precoVendaOriginal;
        this.ordemColuna = ordemColuna;
        this.ordemLinha = ordemLinha;
    }

    /**
     * Sets produtoId, which no other constructor does, but no prices, so every BigDecimal field
     * stays null.
     */
    public ProdutoGrade(int produtoGradeId, int produtoId, String coluna, String linha, int ordemColuna, int ordemLinha, String codBarras, int isAtivo) {
        this.produtoGradeId = produtoGradeId;
        this.produtoId = produtoId;
        this.coluna = coluna;
        this.linha = linha;
        this.ordemColuna = ordemColuna;
        this.ordemLinha = ordemLinha;
        this.codBarras = codBarras;
        this.isAtivo = isAtivo;
    }

    public void setQuantidade(BigDecimal quantidade) {
        this.quantidade = quantidade;
    }

    public BigDecimal getQuantidade() {
        return quantidade;
    }

    public BigDecimal getQuantidadeMinima() {
        return quantidadeMinima;
    }

    public void setQuantidadeMinima(BigDecimal quantidadeMinima) {
        this.quantidadeMinima = quantidadeMinima;
    }

    public BigDecimal getQuantidadeOld() {
        return quantidadeOld;
    }

    public void setQuantidadeOld(BigDecimal quantidadeOld) {
        this.quantidadeOld = quantidadeOld;
    }

    public BigDecimal getQuantidadeMinimaOld() {
        return quantidadeMinimaOld;
    }

    public void setQuantidadeMinimaOld(BigDecimal quantidadeMinimaOld) {
        this.quantidadeMinimaOld = quantidadeMinimaOld;
    }

    public BigDecimal getMargemVenda() {
        return margemVenda;
    }

    public void setMargemVenda(BigDecimal margemVenda) {
        this.margemVenda = margemVenda;
    }

    public BigDecimal getMarkupVenda() {
        return markupVenda;
    }

    public void setMarkupVenda(BigDecimal markupVenda) {
        this.markupVenda = markupVenda;
    }

    /**
     * Returns the same estoqueAtual value as getEstoqueAtual; it is not a sum over
     * produtoEstoqueQtd.
     */
    public BigDecimal getEstoqueTotal() {
        return estoqueAtual;
    }

    public void setEstoqueTotal(BigDecimal estoqueAtual) {
        this.estoqueAtual = estoqueAtual;
    }

    public int getOrdemColuna() {
        return ordemColuna;
    }

    public void setOrdemColuna(int ordemColuna) {
        this.ordemColuna = ordemColuna;
    }

    public int getOrdemLinha() {
        return ordemLinha;
    }

    public String getLocalizacao() {
        return localizacao;
    }

    public void setLocalizacao(String localizacao) {
        this.localizacao = localizacao;
    }

    public void setOrdemLinha(int ordemLinha) {
        this.ordemLinha = ordemLinha;
    }

    /**
     * Returns the live list, or null if none was given.
     */
    public List<ProdutoEstoqueQtd> getProdutoEstoqueQtd() {
        return produtoEstoqueQtd;
    }

    public void setProdutoEstoqueQtd(List<ProdutoEstoqueQtd> produtoEstoqueQtd) {
        this.produtoEstoqueQtd = produtoEstoqueQtd;
    }

    public int getAcao() {
        return acao;
    }

    public void setAcao(int acao) {
        this.acao = acao;
    }

    public String getColunaLinha() {
        return colunaLinha;
    }

    public void setColunaLinha(String colunaLinha) {
        this.colunaLinha = colunaLinha;
    }

    public int getProdutoGradeId() {
        return produtoGradeId;
    }

    public void setProdutoGradeId(int produtoGradeId) {
        this.produtoGradeId = produtoGradeId;
    }

    public int getProdutoId() {
        return produtoId;
    }

    public void setProdutoId(int produtoId) {
        this.produtoId = produtoId;
    }

    public String getColuna() {
        return coluna;
    }

    public void setColuna(String coluna) {
        this.coluna = coluna;
    }

    public String getLinha() {
        return linha;
    }

    public void setLinha(String linha) {
        this.linha = linha;
    }

    public String getCodBarras() {
        return codBarras;
    }

    public void setCodBarras(String codBarras) {
        this.codBarras = codBarras;
    }

    public BigDecimal getPrecoVenda() {
        return precoVenda;
    }

    public void setPrecoVenda(BigDecimal precoVenda) {
        this.precoVenda = precoVenda;
    }

    public int getIsAtivo() {
        return isAtivo;
    }

    public void setIsAtivo(int isAtivo) {
        this.isAtivo = isAtivo;
    }

    public BigDecimal getPrecoVendaOld() {
        return precoVendaOld;
    }

    public void setPrecoVendaOld(BigDecimal precoVendaOld) {
        this.precoVendaOld = precoVendaOld;
    }

    public BigDecimal getPrecoCusto() {
        return precoCusto;
    }

    public void setPrecoCusto(BigDecimal precoCusto) {
        this.precoCusto = precoCusto;
    }

    public BigDecimal getPrecoCustoOld() {
        return precoCustoOld;
    }

    public void setPrecoCustoOld(BigDecimal precoCustoOld) {
        this.precoCustoOld = precoCustoOld;
    }

    public String getTipoColuna() {
        return tipoColuna;
    }

    public void setTipoColuna(String tipoColuna) {
        this.tipoColuna = tipoColuna;
    }

    public String getTipoLinha() {
        return tipoLinha;
    }

    public void setTipoLinha(String tipoLinha) {
        this.tipoLinha = tipoLinha;
    }

    public BigDecimal getEstoqueAtual() {
        return estoqueAtual;
    }

    public void setEstoqueAtual(BigDecimal estoqueAtual) {
        this.estoqueAtual = estoqueAtual;
    }

    public BigDecimal getPrecoVendaOriginal() {
        return precoVendaOriginal;
    }

    public void setPrecoVendaOriginal(BigDecimal precoVendaOriginal) {
        this.precoVendaOriginal = precoVendaOriginal;
    }

    public int getNumColuna() {
        return numColuna;
    }

    public void setNumColuna(int numColuna) {
        this.numColuna = numColuna;
    }

    public int getNumLinha() {
        return numLinha;
    }

    public void setNumLinha(int numLinha) {
        this.numLinha = numLinha;
    }

    public String getUnidade() {
        return unidade;
    }

    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }
}
