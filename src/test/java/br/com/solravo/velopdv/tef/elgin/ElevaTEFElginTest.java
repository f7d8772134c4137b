package br.com.solravo.velopdv.tef.elgin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class ElevaTEFElginTest {

    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    void respostaFinalAprovadaPreencheOPagamento() throws Exception {
        JsonNode tef = mapper.readTree("{\"retorno\":\"0\",\"sequencial\":\"12\",\"nsuTransacao\":\"000123\","
                + "\"codigoAutorizacao\":\"A1B2\",\"nomeBandeira\":\"MASTERCARD\",\"tipoCartao\":\"Credito\","
                + "\"cnpjCredenciadora\":\"01.027.058/0001-91\",\"dataHoraTransacao\":\"10/05/2025 14:30\","
                + "\"comprovanteDiferenciadoPortador\":\"VIA CLIENTE\",\"comprovanteDiferenciadoLoja\":\"VIA LOJA\"}");
        ElevaTEFElginPagamento pagamento = new ElevaTEFElginPagamento();

        ElevaTEFElgin.preencherPagamento(pagamento, tef);

        assertEquals("000123", pagamento.getNSU_TEF());
        assertEquals("A1B2", pagamento.getCodigoAutorizacaoTransacao());
        assertEquals("2", pagamento.getCodigoBandeiraVelo());
        assertEquals("03", pagamento.getTPagNFCe());
        assertEquals("01027058000191", pagamento.getCnpjCredenciadora());
        assertEquals("VIA CLIENTE", pagamento.getMsgViaCliente());
        assertEquals("VIA LOJA", pagamento.getMsgViaCaixa());
        assertEquals("12", pagamento.getSequencialConfirmacao());
        assertTrue(pagamento.isPrecisaConfirmar());
    }

    @Test
    void escolhasDasColetasDefinemOParceladoPeloEstabelecimento() {
        ElevaTEFElginPagamento pagamento = new ElevaTEFElginPagamento();
        pagamento.setTipoCartao("Credito");

        ElevaTEFElgin.registrarResposta(pagamento, "transacao_pagamento", "Parcelado");
        ElevaTEFElgin.registrarResposta(pagamento, "transacao_financiado", "Estabelecimento");
        ElevaTEFElgin.registrarResposta(pagamento, "transacao_parcela", "3");

        assertEquals(3, pagamento.getTipoCartaoVelo());
        assertEquals(3, pagamento.getNumParcelas());
    }

    @Test
    void cancelamentoDoPagamentoRespondeNsuDataEValorSemPerguntar() {
        ElevaTEFElginPagamento pago = new ElevaTEFElginPagamento();
        pago.setNSU_TEF("000123");
        pago.setDataHoraTransacao("10/05/2025 14:30");
        pago.setValorPagamento(new BigDecimal("25.5"));

        assertEquals("000123", ElevaTEFElgin.informacaoAutomatica("transacao_nsu", pago));
        assertEquals("10/05/2025", ElevaTEFElgin.informacaoAutomatica("transacao_data", pago));
        assertEquals("25.50", ElevaTEFElgin.informacaoAutomatica("transacao_valor", pago));
        assertNull(ElevaTEFElgin.informacaoAutomatica("transacao_senha", pago));
        assertNull(ElevaTEFElgin.informacaoAutomatica("transacao_nsu", null));
    }

    @Test
    void respostaDaColetaLevaRetornoSequencialEInformacao() throws Exception {
        JsonNode continua = mapper.readTree(ElevaTEFElgin.payloadColeta("0", "3", "Debito"));
        JsonNode cancela = mapper.readTree(ElevaTEFElgin.payloadColeta("9", "4", ""));

        assertEquals("0", continua.get("automacao_coleta_retorno").asText());
        assertEquals("3", continua.get("automacao_coleta_sequencial").asText());
        assertEquals("Debito", continua.get("automacao_coleta_informacao").asText());
        assertEquals("9", cancela.get("automacao_coleta_retorno").asText());
        assertFalse(cancela.has("automacao_coleta_informacao"));
    }
}
