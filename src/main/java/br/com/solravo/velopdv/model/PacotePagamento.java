package br.com.solravo.velopdv.model;

import java.math.BigDecimal;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Pacote de pagamento de contas (contapacotepagamento) recebido no caixa.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PacotePagamento {

    private BigDecimal valor;
    private Date dataCompensado;
    private String horaCompensado;
    private int cadastroCaixaId;
    private int formaRecebimentoId;
    private String caixaAberturaUnicoId;
}
