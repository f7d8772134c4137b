package br.com.solravo.velopdv.tef.paygo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.paygo.enums.PWOper;

import org.junit.jupiter.api.Test;

/**
 * O pagamento PayGo com o tipo de cartão que a biblioteca devolve (PW_iGetResult CARDTYPE: 1 crédito, 2 débito): o
 * nome que a linha do recebimento e a transação TEF mostram diz o mesmo cartão que o tPag da NFC-e.
 */
class ElevaTEFPayGoPagamentoTest {

    @Test
    void nomeDoPagamentoEOTipoDaNfceDizemOMesmoCartao() {
        ElevaTEFPayGoPagamento credito = new ElevaTEFPayGoPagamento(PWOper.SALE);
        credito.setModalidadePagamento("1");
        assertEquals("03", credito.getTPagNFCe());
        assertEquals("Cartão de crédito - a vista", credito.getFormaPagamentoPrazoDesc());

        ElevaTEFPayGoPagamento debito = new ElevaTEFPayGoPagamento(PWOper.SALE);
        debito.setModalidadePagamento("2");
        assertEquals("04", debito.getTPagNFCe());
        assertEquals("Cartão de débito - a vista", debito.getFormaPagamentoPrazoDesc());
    }
}
