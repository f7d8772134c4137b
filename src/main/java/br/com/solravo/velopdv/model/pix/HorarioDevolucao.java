/*
 * Holds the request and settlement times of a refund as plain strings, with no parsing.
 */
package br.com.solravo.velopdv.model.pix;

public class HorarioDevolucao {
	
	private String solicitacao;
	private String liquidacao;

	public String getSolicitacao() {
		return solicitacao;
	}

	public void setSolicitacao(String solicitacao) {
		this.solicitacao = solicitacao;
	}

	public String getLiquidacao() {
		return liquidacao;
	}

	public void setLiquidacao(String liquidacao) {
		this.liquidacao = liquidacao;
	}
	
}
