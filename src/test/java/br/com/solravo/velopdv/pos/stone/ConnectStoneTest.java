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

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A API do PDV faz-se aqui por um servidor local que guarda o que recebeu e responde o que cada teste manda.
 */
class ConnectStoneTest {

    private HttpServer servidor;
    private String urlOriginal;
    private final Map<String, String> recebido = new ConcurrentHashMap<>();
    private final Map<String, Integer> status = new ConcurrentHashMap<>();
    private final Map<String, String> resposta = new ConcurrentHashMap<>();

    @BeforeEach
    void sobe() throws Exception {
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/", troca -> {
            String caminho = troca.getRequestURI().getPath().substring(1);
            recebido.put(caminho, troca.getRequestMethod() + " " + troca.getRequestURI().getRawQuery() + " "
                    + new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] corpo = resposta.getOrDefault(caminho, "").getBytes(StandardCharsets.UTF_8);
            troca.sendResponseHeaders(status.getOrDefault(caminho, 200), corpo.length == 0 ? -1 : corpo.length);
            try (OutputStream os = troca.getResponseBody()) {
                os.write(corpo);
            }
        });
        servidor.start();
        urlOriginal = DataSource.urlPDVAPI;
        DataSource.urlPDVAPI = "http://127.0.0.1:" + servidor.getAddress().getPort() + "/";
    }

    @AfterEach
    void desce() {
        DataSource.urlPDVAPI = urlOriginal;
        servidor.stop(0);
    }

    @Test
    void pedidoLevaValorEmCentavosTipoParcelasETerminal() throws Exception {
        resposta.put("stone-criarpedido", "{\"id\":\"or_1\",\"amount\":1234,\"status\":\"pending\"}");

        StoneOrder pedido = ConnectStone.criarPedido("Ref. N 10.1", new BigDecimal("12.34"), StoneCardType.CREDIT, 3,
                StoneInstallmentType.MERCHANT, "SN123");

        assertEquals("or_1", pedido.getId());
        String chamada = recebido.get("stone-criarpedido");
        assertTrue(chamada.startsWith("POST "));
        JsonNode corpo = new ObjectMapper().readTree(chamada.substring(chamada.indexOf('{')));
        assertEquals(1234, corpo.at("/items/0/amount").asInt());
        assertEquals("Ref. N 10.1", corpo.at("/items/0/description").asText());
        assertFalse(corpo.get("closed").asBoolean());
        assertEquals("SN123", corpo.at("/poi_payment_settings/devices_serial_number/0").asText());
        assertEquals("credit", corpo.at("/poi_payment_settings/payment_setup/type").asText());
        assertEquals(3, corpo.at("/poi_payment_settings/payment_setup/installments").asInt());
        assertEquals("merchant", corpo.at("/poi_payment_settings/payment_setup/installment_type").asText());
    }

    @Test
    void fecharPedidoEnviaASituacaoDoPedido() {
        StoneOrder pedido = new StoneOrder();
        pedido.setId("or_2");

        ConnectStone.fecharPedido(pedido, new StoneOrderStatus().confirmar());

        String chamada = recebido.get("stone-fecharpedido");
        assertTrue(chamada.startsWith("PATCH orderId=or_2 "));
        assertTrue(chamada.contains("\"status\":\"paid\""));
        assertEquals("", ConnectStone.fecharPedido(null, new StoneOrderStatus().cancelar()));
    }

    @Test
    void eventoDoPedidoELidoEApiForaDoArDevolveListaVazia() {
        resposta.put("stone-consultapedido", "{\"id\":\"hook_1\",\"type\":\"charge.paid\",\"data\":{\"code\":\"NSU9\"}}");
        StoneOrder pedido = new StoneOrder();
        pedido.setId("or_3");

        assertEquals("charge.paid", ConnectStone.verificaStatus(pedido).getType());
        assertEquals("NSU9", ConnectStone.verificaStatus(pedido).getData().getCode());

        status.put("stone-listarpedidos", 500);
        assertTrue(ConnectStone.listarPedidosPendentes().getData().isEmpty());
    }

    @Test
    void integracaoInativaNaApiLancaExcecao() throws Exception {
        status.put("stone-verificaintegracao", 404);
        assertThrows(Exception.class, ConnectStone::verificaIntegracaoStone);

        status.put("stone-verificaintegracao", 200);
        ConnectStone.verificaIntegracaoStone();
    }
}
