/*
 * Pairs an int code with a String bin through plain getters and setters, with no checks; fields
 * start at 0 and null.
 */
package br.com.solravo.velopdv.model;

public class ScanntechCartaoBines
{
	private int codigoTipoPagamento;
	private String bin;

	public int getCodigoTipoPagamento()
	{
		return codigoTipoPagamento;
	}

	public void setCodigoTipoPagamento(int codigoTipoPagamento)
	{
		this.codigoTipoPagamento = codigoTipoPagamento;
	}

	public String getBin()
	{
		return bin;
	}

	public void setBin(String bin)
	{
		this.bin = bin;
	}
}
