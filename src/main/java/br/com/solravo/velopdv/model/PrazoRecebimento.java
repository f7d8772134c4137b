/*
 * Serializable bean describing a receivable payment term. It holds the installment count,
 * first-installment scheduling, periodicity, interest type and rate, an operation fee and a
 * display order, plus valorParcela and total to hold computed amounts. getNumParcelas reads a
 * stored zero as one installment. verificaPrazoNumParcelas tests whether the term is a plain
 * interest-free split into a given number of installments.
 */
package br.com.solravo.velopdv.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class PrazoRecebimento implements Serializable {

	/**
	 * Defaults to 1, so an instance built with the no-arg constructor already carries id 1 rather
	 * than 0.
	 */
	private int prazoRecebimentoId = 1;
	private String prazo;
	private int isPrimeiraProgramada;
	private int prazoPrimeira;
	private int numParcelas;
	private int tipoPeriodicidade;
	private int tipoJuros;
	/**
	 * Starts at ZERO so the compareTo in verificaPrazoNumParcelas has a value. The ten-argument
	 * constructor overwrites it with whatever is passed.
	 */
	private BigDecimal taxaJuros = BigDecimal.ZERO;
	private int isAtivo;
	private String periodicidade;
	private int ordem;
	private BigDecimal taxaOperacao = BigDecimal.ZERO;
	
	private BigDecimal valorParcela;
	private BigDecimal total;
	
	// Construtor padrão
	public PrazoRecebimento() {
	}
	public PrazoRecebimento(int prazoRecebimentoId, String prazo) {
		this.prazoRecebimentoId = prazoRecebimentoId;
		this.prazo = prazo;
	}
	public PrazoRecebimento(int prazoRecebimentoId, String prazo, int numParcelas) {
		this.prazoRecebimentoId = prazoRecebimentoId;
		this.prazo = prazo;
		this.numParcelas = numParcelas;
	}
	/**
	 * taxaOperacao and ordem are not parameters here, so they keep ZERO and 0.
	 */
	public PrazoRecebimento(int prazoRecebimentoId, String prazo, int isPrimeiraProgramada, int prazoPrimeira,
							int numParcelas, String periodicidade, int tipoPeriodicidade, int tipoJuros,
							BigDecimal taxaJuros, int isAtivo) {
		this.prazoRecebimentoId = prazoRecebimentoId;
		this.prazo = prazo;
		this.isPrimeiraProgramada = isPrimeiraProgramada;
		this.prazoPrimeira = prazoPrimeira;
		this.numParcelas = numParcelas;
		this.periodicidade= periodicidade;
		this.tipoPeriodicidade = tipoPeriodicidade;
		this.tipoJuros = tipoJuros;
		this.taxaJuros = taxaJuros;
		this.isAtivo = isAtivo;
	}
	
	public int getPrazoRecebimentoId() {
		return prazoRecebimentoId;
	}
	public void setPrazoRecebimentoId(int prazoRecebimentoId) {
		this.prazoRecebimentoId = prazoRecebimentoId;
	}
	public String getPrazo() {
		return prazo;
	}
	public void setPrazo(String prazo) {
		this.prazo = prazo;
	}
	public int getNumParcelas() {
		// A stored 0 is reported as 1 installment; negative values are returned as stored.
		if( numParcelas== 0 ){
			return 1;
		}
		return numParcelas;
	}
	public void setNumParcelas(int numParcelas) {
		this.numParcelas = numParcelas;
	}
	public int getTipoPeriodicidade() {
		return tipoPeriodicidade;
	}
	public void setTipoPeriodicidade(int tipoPeriodicidade) {
		this.tipoPeriodicidade = tipoPeriodicidade;
	}
	public int getTipoJuros() {
		return tipoJuros;
	}
	public void setTipoJuros(int tipoJuros) {
		this.tipoJuros = tipoJuros;
	}
	public BigDecimal getTaxaJuros() {
		return taxaJuros;
	}
	public void setTaxaJuros(BigDecimal taxaJuros) {
		this.taxaJuros = taxaJuros;
	}
	public BigDecimal getValorParcela() {
		return valorParcela;
	}
	public void setValorParcela(BigDecimal valorParcela) {
		this.valorParcela = valorParcela;
	}
	public BigDecimal getTotal() {
		return total;
	}
	public void setTotal(BigDecimal total) {
		this.total = total;
	}
	public int getIsPrimeiraProgramada() {
		return isPrimeiraProgramada;
	}
	public void setIsPrimeiraProgramada(int isPrimeiraProgramada) {
		this.isPrimeiraProgramada = isPrimeiraProgramada;
	}
	public int getPrazoPrimeira() {
		return prazoPrimeira;
	}
	public void setPrazoPrimeira(int prazoPrimeira) {
		this.prazoPrimeira = prazoPrimeira;
	}
	public int getIsAtivo() {
		return isAtivo;
	}
	public void setIsAtivo(int isAtivo) {
		this.isAtivo = isAtivo;
	}
	public String getPeriodicidade() {
		return periodicidade;
	}
	public void setPeriodicidade(String periodicidade) {
		this.periodicidade = periodicidade;
	}
	public int getOrdem() {
		return ordem;
	}
	public void setOrdem(int ordem) {
		this.ordem = ordem;
	}
	public BigDecimal getTaxaOperacao() {
		return taxaOperacao;
	}
	public void setTaxaOperacao(BigDecimal taxaOperacao) {
		this.taxaOperacao = taxaOperacao;
	}
	/**
	 * Verifica se o prazo é do tipo de Numero de Parcelas
	 * @param numParcelas
	 * @return Retorna true ou false se for ou não. 
	 */
	public boolean verificaPrazoNumParcelas(int numParcelas){
		// Reads the field, not getNumParcelas, so a stored 0 matches only an argument of 0.
		// compareTo ignores scale, so a rate of 0.00 counts as zero where equals would not.
		// periodicidade must be non-null, and the shorter constructors leave it null. Example:
		// numParcelas 3, tipoPeriodicidade 0, tipoJuros 1, taxaJuros 0.00, periodicidade "" and
		// isAtivo 1 give true for 3 and false for 2.
		return ( this.numParcelas== numParcelas &&
						this.tipoPeriodicidade== 0 &&
						this.tipoJuros== 1 &&
						this.taxaJuros.compareTo(BigDecimal.ZERO)== 0 &&
						(this.periodicidade.equalsIgnoreCase("0") || this.periodicidade.equalsIgnoreCase("") ) &&
						this.isAtivo== 1 );
	}
}
