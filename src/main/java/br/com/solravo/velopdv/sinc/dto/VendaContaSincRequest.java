/*
 * Immutable sync payload for a sale's account record, built through the Lombok builder and
 * serialized by Jackson via the generated getters; equality compares every field.
 */
package br.com.solravo.velopdv.sinc.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.math.BigDecimal;
import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * NON_NULL drops only null String, BigDecimal and list fields; the int fields are primitives, so
 * one never set on the builder is still sent as 0.
 */
@Getter
@Builder
@EqualsAndHashCode
@ToString
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class VendaContaSincRequest {

	private final String cupom;
	private final String nomeRazaoSocial;
	private final String dataEmissao;
	private final BigDecimal valor;
	private final int numParcelas;
	private final String contaUnicoId;
	private final int pessoaId;
	private final String registroUnicoId;
	private final String descricao;
	private final int isTipo;
	private final int elevaUsuarioId;
	private final String dataCadastro;
	private final String horaCadastro;
	private final String observacao;
	private final int formaRecebimentoId;
	private final int cadastroCaixaId;
	private final int prazoRecebimentoId;
	private final BigDecimal valorJurosPrazo;
	private final String dataCompetencia;
	private final int tipoRegistro;
	private final int elevaEmpresaId;
	private final int isTipoParcelamento;
	private final int cartaoCaixaId;
	private final int categoriaReceitaId;
	private final String categoriaReceita;
	private final int centroCustoId;
	private final String centroCusto;
	/**
	 * If the builder never sets this list, it stays null and the key is left out of the JSON.
	 */
	private final List<VendaContaParcelaSincRequest> contaParcela;
}
