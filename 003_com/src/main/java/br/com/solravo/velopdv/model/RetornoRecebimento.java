/*
 * Carries a result of two lists and five BigDecimal totals from the code that fills it to the code
 * that reads it, with no logic of its own. No field has an initializer, so every list and total is
 * null until its setter runs, and readers must allow for that.
 */
package br.com.solravo.velopdv.model;

import java.math.BigDecimal;
import java.util.List;

public class RetornoRecebimento
{
	private List<VendaRecebimento> recebimentos;
	private BigDecimal totalDesconto;
	private BigDecimal totalAcrescimo;
	private BigDecimal totalFrete;
	private BigDecimal valorTroco;
	private BigDecimal totalOutros;
	private List<PessoaCredito> creditosSelecionados;

	public List<VendaRecebimento> getRecebimentos()
	{
		return recebimentos;
	}

	/**
	 * Keeps the caller's list object itself rather than a copy, so later changes to that list show
	 * through getRecebimentos; the same holds for setCreditosSelecionados.
	 */
	public void setRecebimentos(List<VendaRecebimento> recebimentos)
	{
		this.recebimentos = recebimentos;
	}

	public BigDecimal getTotalDesconto()
	{
		return totalDesconto;
	}

	public void setTotalDesconto(BigDecimal totalDesconto)
	{
		this.totalDesconto = totalDesconto;
	}

	public BigDecimal getTotalAcrescimo()
	{
		return totalAcrescimo;
	}

	public void setTotalAcrescimo(BigDecimal totalAcrescimo)
	{
		this.totalAcrescimo = totalAcrescimo;
	}

	public BigDecimal getTotalFrete()
	{
		return totalFrete;
	}

	public void setTotalFrete(BigDecimal totalFrete)
	{
		this.totalFrete = totalFrete;
	}

	public BigDecimal getValorTroco()
	{
		return valorTroco;
	}

	public void setValorTroco(BigDecimal valorTroco)
	{
		this.valorTroco = valorTroco;
	}

	public List<PessoaCredito> getCreditosSelecionados()
	{
		return creditosSelecionados;
	}

	public void setCreditosSelecionados(List<PessoaCredito> creditosSelecionados)
	{
		this.creditosSelecionados = creditosSelecionados;
	}

	public BigDecimal getTotalOutros()
	{
		return totalOutros;
	}

	public void setTotalOutros(BigDecimal totalOutros)
	{
		this.totalOutros = totalOutros;
	}

}
