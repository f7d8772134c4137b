package br.com.solravo.velopdv.model;

import java.math.BigDecimal;

import lombok.Data;

/**
 * Troca de mercadoria já realizada (movimentoObservacao com tipoMovimentacao 7).
 */
@Data
public class TrocaRealizada {

    private String nomeRazaoSocial;
    private BigDecimal valorTotal;
    private String dataAtualizacao;
    private String horaAtualizacao;
    private String movimentoObservacaoUnicoId;
}
