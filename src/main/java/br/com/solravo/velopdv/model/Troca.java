/*
 * Groups a BigDecimal total, a list of TrocaProduto items, a person id, two movement ids and a
 * PessoaCredito, on top of whatever Geral provides. Nothing here computes valorTotal from
 * itensTroca, so callers keep the two in step, and every reference field stays null until set.
 */
package br.com.solravo.velopdv.model;

import java.math.BigDecimal;
import java.util.List;

public class Troca extends Geral
{
    private BigDecimal valorTotal;
    private List<TrocaProduto> itensTroca;
    private int pessoaId;
    private int movimentacaoId;
    private PessoaCredito pessoaCredito;
    private int movimentacaoEstornoId;

    public BigDecimal getValorTotal()
    {
        return valorTotal;
    }

    public void setValorTotal(BigDecimal valorTotal)
    {
        this.valorTotal = valorTotal;
    }

    public List<TrocaProduto> getItensTroca()
    {
        return itensTroca;
    }

    /**
     * Stores the caller's list itself, not a copy, so later edits to that list are seen through
     * getItensTroca.
     */
    public void setItensTroca(List<TrocaProduto> itensTroca)
    {
        this.itensTroca = itensTroca;
    }

    public int getPessoaId()
    {
        return pessoaId;
    }

    public void setPessoaId(int pessoaId)
    {
        this.pessoaId = pessoaId;
    }

    public int getMovimentacaoId()
    {
        return movimentacaoId;
    }

    public void setMovimentacaoId(int movimentacaoId)
    {
        this.movimentacaoId = movimentacaoId;
    }

    public PessoaCredito getPessoaCredito()
    {
        return pessoaCredito;
    }

    public void setPessoaCredito(PessoaCredito pessoaCredito)
    {
        this.pessoaCredito = pessoaCredito;
    }

    public int getMovimentacaoEstornoId()
    {
        return movimentacaoEstornoId;
    }

    public void setMovimentacaoEstornoId(int movimentacaoEstornoId)
    {
        this.movimentacaoEstornoId = movimentacaoEstornoId;
    }

}
