/*
 * Column settings holder; Lombok generates accessors and an all-fields constructor, while toString
 * shows only the name.
 */
package br.com.solravo.velopdv.estilo;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class VeloTableColumn {

	private String nome;
	private boolean visivel;
	private int tamanho;
	private int posicao;
	private int alinhamento;

	@Override
	public String toString() {
		return nome;
	}
}
