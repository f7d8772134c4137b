package br.com.solravo.velopdv.pos.stone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.pos.stone.model.StoneCardType;
import br.com.solravo.velopdv.pos.stone.model.StoneInstallmentType;
import br.com.solravo.velopdv.pos.stone.model.StoneOrder;
import br.com.solravo.velopdv.pos.stone.model.StoneOrderStatus;
import br.com.solravo.velopdv.teste.ApiTeste;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Pedidos do POS Stone pela API do PDV, contra o stand-in: o terminal SN123 é o que a retaguarda tem cadastrado
 * (standinstonepos) e o que o PDV envia é o que o stand-in guardou (standinstonepedido).
 */
class ConnectStoneTest {

    @BeforeAll
    static void preparar() throws Exception {
        ApiTeste.preparar();
    }

    @BeforeEach
    void terminal() throws Exception {
        apagar();
        ApiTeste.retaguarda("INSERT INTO standinstonepos (numeroSerie, descricao) VALUES ('SN123', 'POS do teste')");
    }

    @AfterAll
    static void apagar() throws Exception {
        ApiTeste.retaguarda("DELETE FROM standinstonepedido WHERE json LIKE '%\"SN123\"%'");
        ApiTeste.retaguarda("DELETE FROM standinstonepos WHERE numeroSerie = 'SN123'");
    }

    private static StoneOrder pedido() throws Exception {
        return ConnectStone.criarPedido("Ref. N 10.1", new BigDecimal("12.34"), StoneCardType.CREDIT, 3,
                StoneInstallmentType.MERCHANT, "SN123");
    }

    private static String guardado(String campo, StoneOrder pedido) throws Exception {
        return ApiTeste.daRetaguarda("SELECT " + campo + " FROM standinstonepedido WHERE id = ?", pedido.getId());
    }

    @Test
    void pedidoLevaValorEmCentavosTipoParcelasETerminal() throws Exception {
        StoneOrder pedido = pedido();

        assertEquals(1234, pedido.getAmount());
        JsonNode corpo = new ObjectMapper().readTree(guardado("json", pedido));
        assertEquals(1234, corpo.at("/items/0/amount").asInt());
        assertEquals("Ref. N 10.1", corpo.at("/items/0/description").asText());
        assertFalse(corpo.get("closed").asBoolean());
        assertEquals("SN123", corpo.at("/poi_payment_settings/devices_serial_number/0").asText());
        assertEquals("credit", corpo.at("/poi_payment_settings/payment_setup/type").asText());
        assertEquals(3, corpo.at("/poi_payment_settings/payment_setup/installments").asInt());
        assertEquals("merchant", corpo.at("/poi_payment_settings/payment_setup/installment_type").asText());
    }

    @Test
    void fecharPedidoEnviaASituacaoDoPedido() throws Exception {
        StoneOrder pedido = pedido();

        ConnectStone.fecharPedido(pedido, new StoneOrderStatus().confirmar());

        assertEquals("paid", guardado("status", pedido));
        assertEquals("", ConnectStone.fecharPedido(null, new StoneOrderStatus().cancelar()));
    }

    @Test
    void eventoDoPedidoELidoEApiForaDoArDevolveListaVazia() throws Exception {
        StoneOrder pedido = pedido();

        assertEquals("charge.paid", ConnectStone.verificaStatus(pedido).getType());
        assertEquals(pedido.getCode(), ConnectStone.verificaStatus(pedido).getData().getCode());
        assertTrue(ConnectStone.listarPedidosPendentes().getData().stream().anyMatch(p -> p.getId().equals(pedido.getId())));

        DataSource.urlPDVAPI = "http://127.0.0.1:1/"; // nada ouve nessa porta
        try {
            assertTrue(ConnectStone.listarPedidosPendentes().getData().isEmpty());
        } finally {
            DataSource.urlPDVAPI = ApiTeste.URL;
        }
    }

    @Test
    void integracaoInativaNaApiLancaExcecao() throws Exception {
        ConnectStone.verificaIntegracaoStone();

        ApiTeste.retaguarda("DELETE FROM standinstonepos");
        assertThrows(Exception.class, ConnectStone::verificaIntegracaoStone);
    }
}
