/*
 * Holds an abatement setting: one modality and one BigDecimal amount, stored and returned
 * unchanged by plain getters and setters.
 */
package br.com.solravo.velopdv.model.pix;

import java.math.BigDecimal;

public class AbatimentoVencimento {
	
	private enum AbatimentoModalidade { ValorFixo, ValorPercentual };
	
    private AbatimentoModalidade modalidade;
    /**
     * One amount serves both modalities; no sign, range or scale check is made here.
     */
    private BigDecimal valorPerc;

	public AbatimentoModalidade getModalidade() {
		return modalidade;
	}

	public void setModalidade(AbatimentoModalidade modalidade) {
		this.modalidade = modalidade;
	}

	public BigDecimal getValorPerc() {
		return valorPerc;
	}

	public void setValorPerc(BigDecimal valorPerc) {
		this.valorPerc = valorPerc;
	}
    
    

}
