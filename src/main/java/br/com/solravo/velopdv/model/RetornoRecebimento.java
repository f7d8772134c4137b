/*
 * Lombok data holder grouping two lists and six BigDecimal amounts; @Data generates its getters,
 * setters, equals, hashCode and toString.
 */
package br.com.solravo.velopdv.model;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

@Data
public class RetornoRecebimento{

	/**
	 * No field has a default, so any field never set stays null.
	 */
	private List<VendaRecebimento> recebimentos;
	private BigDecimal totalDesconto;
	private BigDecimal totalAcrescimo;
	private BigDecimal totalFrete;
	private BigDecimal valorTroco;
	private BigDecimal totalOutros;
	private List<PessoaCredito> creditosSelecionados;
	private BigDecimal totalDescontoQuantidade;
    
    
}
