package br.com.solravo.velopdv.sinc.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.math.BigDecimal;
import java.util.UUID;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class VendaRecebimentoSincRequest {
    /** Identificador único universal do recebimento. */
    UUID vendaRecebimentoUUID;
    int vendaRecebimentoId;
    /** Valor total recebido na venda. Esse campo pode ser null. */
    BigDecimal valorRecebido;
    String vendaUnicoId;
    int isCancelado;
    /** Indica a forma de recebimento utilizada na venda. Esse campo pode ser null. */
    VendaRecebimentoFormaSincRequest formaRecebimento;
    BigDecimal valorRecebimento;
    /** Prazo de pagamento (esse campo pode ser null). */
    VendaRecebimentoPrazoSincRequest prazoRecebimento;
    int isTipo;
    int numIndice;
    BigDecimal valorTaxaCartao;
    BigDecimal valorDesconto;
    BigDecimal valorJuros;
    String numeroTransacao;
    String cnpjCredenciadora;
    String binCartao;
    String ultimosDigitosCartao;
    /** Cliente que deverá realizar o pagamento. Esse campo pode ser null. */
    VendaContaSincRequest conta;
}
