package br.com.solravo.velopdv.model;

import br.com.solravo.velopdv.enums.TipoLancamento;

import java.math.BigDecimal;

import lombok.Data;

/**
 * Linha do resumo de caixa: abertura, fechamento, sangria, suprimento ou recebimento.
 */
@Data
public class LancamentoCaixa {

    private String dataLancamento;
    private String horaLancamento;
    private String descricao;
    private BigDecimal valor;
    private TipoLancamento tipo;
    private String registroUnicoId;
}
