/*
 * Mutable bean for a person classification: an id, a label, a day count and an int flag tied to
 * blocking sales, plus a totalRegistros count. Each field has a plain getter and setter with no
 * checks, and no defaults beyond Java's zero and null.
 */
package br.com.solravo.velopdv.model;

public class PessoaClassificacao {

	private int pessoaClassificacaoId;
	private String pessoaClassificacao;
	private int numDiasBloquearVendas;
	/**
	 * An int flag, not a boolean, so any value is stored exactly as given.
	 */
	private int isBloquearVendas;
	
	private int totalRegistros;

	public int getPessoaClassificacaoId() {
		return pessoaClassificacaoId;
	}

	public void setPessoaClassificacaoId(int pessoaClassificacaoId) {
		this.pessoaClassificacaoId = pessoaClassificacaoId;
	}

	public String getPessoaClassificacao() {
		return pessoaClassificacao;
	}

	public void setPessoaClassificacao(String pessoaClassificacao) {
		this.pessoaClassificacao = pessoaClassificacao;
	}

	public int getNumDiasBloquearVendas() {
		return numDiasBloquearVendas;
	}

	public void setNumDiasBloquearVendas(int numDiasBloquearVendas) {
		this.numDiasBloquearVendas = numDiasBloquearVendas;
	}

	public int getIsBloquearVendas() {
		return isBloquearVendas;
	}

	public void setIsBloquearVendas(int isBloquearVendas) {
		this.isBloquearVendas = isBloquearVendas;
	}

	public int getTotalRegistros() {
		return totalRegistros;
	}

	public void setTotalRegistros(int totalRegistros) {
		this.totalRegistros = totalRegistros;
	}
}
