/*
 * Holds an interest setting: one modality plus one BigDecimal amount, kept unchanged by plain
 * accessors.
 */
package br.com.solravo.velopdv.model.pix;

import java.math.BigDecimal;

public class JurosVencimento {
	
    /**
     * Eight modalities: a value, or a percentage per day, month or year, each also in a
     * business-day variant.
     */
    private enum JurosModalidade {
        Valor,
        PercentualDia,
        PercentualMes,
        PercentualAno,
        ValorDiasUteis,
        PercentualDiaDiasUteis,
        PercentualMesDiasUteis,
        PercentualAnoDiasUteis
    }

    private JurosModalidade modalidade;
    private BigDecimal valorPerc;

	public JurosModalidade getModalidade() {
		return modalidade;
	}

	public void setModalidade(JurosModalidade modalidade) {
		this.modalidade = modalidade;
	}

	public BigDecimal getValorPerc() {
		return valorPerc;
	}

	public void setValorPerc(BigDecimal valorPerc) {
		this.valorPerc = valorPerc;
	}
    
    

}
