/*
 * Holds a discount setting: one modality and one BigDecimal amount, read and written unchanged
 * through plain accessors.
 */
package br.com.solravo.velopdv.model.pix;

import java.math.BigDecimal;

public class DescontoVencimento {
    private DescontoModalidade modalidade;
    private BigDecimal valorPerc;
    
    /**
     * Six modalities: a fixed value or a percentage up to a given date, and a value or a
     * percentage per day of early payment, counted in calendar or business days.
     */
    private enum DescontoModalidade  {
        ValorFixoDataInformada,
        PercentualDataInformada,
        ValorAntecipacaoDiaCorrido,
        ValorAntecipacaoDiaUtil,
        PercentualAntecipacaoDiaCorrido,
        PercentualAntecipacaoDiaUtil;
        }

	public DescontoModalidade getModalidade() {
		return modalidade;
	}

	public void setModalidade(DescontoModalidade modalidade) {
		this.modalidade = modalidade;
	}

	public BigDecimal getValorPerc() {
		return valorPerc;
	}

	public void setValorPerc(BigDecimal valorPerc) {
		this.valorPerc = valorPerc;
	}
    
    

}
