/*
 * Holds a fine setting: a modality, either a fixed value or a percentage, and one BigDecimal
 * amount, exposed through plain getters and setters.
 */
package br.com.solravo.velopdv.model.pix;

import java.math.BigDecimal;

public class MultaVencimento {
	
	private enum MultaModalidade { ValorFixo, ValorPercentual };
	
    private MultaModalidade modalidade;
    /**
     * One amount serves both modalities, and no sign or range check is made on it.
     */
    private BigDecimal valorPerc;

	public MultaModalidade getModalidade() {
		return modalidade;
	}

	public void setModalidade(MultaModalidade modalidade) {
		this.modalidade = modalidade;
	}

	public BigDecimal getValorPerc() {
		return valorPerc;
	}

	public void setValorPerc(BigDecimal valorPerc) {
		this.valorPerc = valorPerc;
	}
    
    

}
