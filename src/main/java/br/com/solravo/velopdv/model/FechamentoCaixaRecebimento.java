package br.com.solravo.velopdv.model;

import java.math.BigDecimal;

import lombok.Data;

/**
 * Total de uma forma de recebimento no fechamento de caixa: o valor apurado pelo sistema
 * (valorCaixa) e o valor informado pelo operador (valorOperador).
 */
@Data
public class FechamentoCaixaRecebimento {

    private int formaRecebimentoId;
    private String formaRecebimento;
    private BigDecimal valorCaixa;
    private BigDecimal valorOperador;
}
