package br.com.solravo.velopdv.sinc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import br.com.solravo.velopdv.api.http.VeloHttpClient;
import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.dao.SincApiDAO;
import br.com.solravo.velopdv.dao.VendaDAO;
import br.com.solravo.velopdv.dao.VendaDAOTest;
import br.com.solravo.velopdv.dao.VendaRecebimentoDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.geral.Principal;
import br.com.solravo.velopdv.model.FormaRecebimento;
import br.com.solravo.velopdv.model.PrazoRecebimento;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.VendaRecebimento;
import br.com.solravo.velopdv.teste.ApiTeste;
import br.com.solravo.velopdv.util.JacksonUtils;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * O envio de uma venda finalizada: ao fim da venda o programa a põe na fila (Principal.gravarVendaApi, tabela
 * velopdvsincapi) e o SincPdvParaApi a esvazia na API, aqui o stand-in (stubs/iniciar.sh), que devolve o que recebeu.
 */
class SincPdvParaApiTest {

    private String vendaUnicoId = "";
    private int idFila;

    @AfterEach
    void limpar() throws Exception {
        ApiTeste.apagarLocal(vendaUnicoId);
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            st.executeUpdate("DELETE FROM velopdvsincapi WHERE veloPdvSincApiId = " + idFila);
        }
    }

    @Test
    void vendaFinalizadaSaiDaFilaEChegaNaApi() throws Exception {
        ApiTeste.preparar();
        ApiTeste.abrirCaixa();
        SincApiDAO.criaTabelaSincronismoApi();
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            st.executeUpdate("DELETE FROM velopdvsincapi WHERE isEnviado <> 1"); // só esta venda na fila
        }

        // a venda finalizada (VendaController, Principal.finalizarRapido) e o que o fim da venda põe na fila
        Global.venda = new Venda();
        assertTrue(VendaDAO.iniciarVenda());
        vendaUnicoId = Global.venda.getVendaUnicoId();
        VendaDAOTest.vender("7891000000014", new BigDecimal("2"));
        VendaDAOTest.vender("7891000000038", BigDecimal.ONE);
        VendaDAO.atualizaVenda(Global.venda);
        VendaRecebimento recebimento = new VendaRecebimento();
        recebimento.setFormaRecebimento(new FormaRecebimento(1, "Dinheiro"));
        recebimento.setValorRecebido(Global.venda.getValorTotalVenda());
        recebimento.setValorRecebimento(Global.venda.getValorTotalVenda());
        recebimento.setPrazoRecebimento(new PrazoRecebimento(1, "A vista"));
        assertTrue(VendaRecebimentoDAO.gravarVendaRecebimentoVenda(recebimento, vendaUnicoId, 1));
        assertTrue(VendaDAO.finalizaVenda(Global.venda));
        Principal.gravarVendaApi(vendaUnicoId, new ArrayList<>());
        for (int i = 0; i < 40 && idFila == 0; i++) {
            Thread.sleep(250);
            idFila = fila("SELECT veloPdvSincApiId FROM velopdvsincapi WHERE tipo = 'venda' AND JSON LIKE ?",
                    "%\"vendaUnicoId\":\"" + vendaUnicoId + "\"%");
        }
        assertTrue(idFila > 0, "a venda não entrou na fila");

        // o token da API, que a ativação deixaria no PDV
        Global.elevaPDV.setTokenApi("token-teste");
        SincPdvParaApi sincronizador = new SincPdvParaApi();
        sincronizador.start();
        try {
            for (int i = 0; fila("SELECT isEnviado FROM velopdvsincapi WHERE veloPdvSincApiId = ?", idFila) != 1; i++) {
                if (i == 60) {
                    fail("a venda não saiu da fila");
                }
                Thread.sleep(500);
            }
        } finally {
            sincronizador.stop();
        }

        JsonNode recebidos = JacksonUtils.getObjectMapper().readTree(VeloHttpClient.getString("standin/sincronismo",
                Map.of("veloId", Global.veloIdCrypt, "tipo", "venda", "chave", vendaUnicoId)));
        assertTrue(recebidos.size() > 0, "a API não recebeu a venda");
        JsonNode envio = recebidos.get(recebidos.size() - 1);
        assertEquals("POST", envio.get("metodo").asText());
        assertEquals(0, new BigDecimal("65.79").compareTo(envio.at("/json/valorTotalVenda").decimalValue()));
        assertEquals(2, envio.at("/json/itens").size());
        assertEquals(1, envio.at("/json/recebimentos").size());
        assertEquals(Global.caixaAbertura.getCaixaAberturaUnicoId(), envio.at("/json/caixaAberturaUnicoId").asText());
    }

    private static int fila(String sql, Object parametro) throws Exception {
        try (Connection con = ConexaoManager.getConnexaoLocal(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setObject(1, parametro);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }
}
