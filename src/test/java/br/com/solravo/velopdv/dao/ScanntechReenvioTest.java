package br.com.solravo.velopdv.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.CaixaAbertura;
import br.com.solravo.velopdv.model.ScanntechAuth;
import br.com.solravo.velopdv.model.ScanntechFechamento;
import br.com.solravo.velopdv.model.ScanntechVenda;
import br.com.solravo.velopdv.scanntech.ScanntechRoutineHandler;
import br.com.solravo.velopdv.util.JacksonUtils;
import br.com.solravo.velopdv.visual.FechamentosScanntech;
import br.com.solravo.velopdv.visual.VendasScanntech;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Lista e reenvio das vendas e dos fechamentos da Scanntech pelo que as telas VendasScanntech e
 * FechamentosScanntech chamam (pesquisar: ScanntechDAO; reenviar: ScanntechRoutineHandler/ScanntechService),
 * com a API da Scanntech substituída por um servidor em 127.0.0.1. Precisa do banco local (bash db/servidor.sh).
 */
class ScanntechReenvioTest {

    private static final int PDV = 97;
    private static final String CAIXA = "SCANNTECH-TESTE-CX";
    private static final String VENDA = "SCANNTECH-TESTE-V1";

    private static HttpServer api;
    private static final List<String> caminhos = new CopyOnWriteArrayList<>();
    private static String urlOriginal;

    @BeforeAll
    static void dados() throws Exception {
        IconFontSwing.register(FontAwesome.getIconFont()); // como o MainPDV faz antes de usar o Global
        DadosTeste.carregar();
        Global.elevaEmpresa = UtilsDAO.selecionarEmpresaLocal(1);
        Global.caixaAbertura = new CaixaAbertura();
        Global.caixaAbertura.setElevaPdvId(PDV);
        Global.caixaAbertura.setCaixaAberturaUnicoId(CAIXA);

        api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.createContext("/", troca -> {
            String caminho = troca.getRequestURI().getPath();
            caminhos.add(caminho);
            byte[] resposta = (caminho.endsWith("/movimientos/lotes") ? "{\"idLote\":\"LOTE-7\",\"errores\":[]}" : "{\"ok\":true}")
                    .getBytes(StandardCharsets.UTF_8);
            troca.sendResponseHeaders(200, resposta.length);
            troca.getResponseBody().write(resposta);
            troca.close();
        });
        api.start();
        urlOriginal = DataSource.urlScanntech;
        DataSource.urlScanntech = "http://127.0.0.1:" + api.getAddress().getPort() + "/";
        Global.scanntechAuth = JacksonUtils.toObject("{\"email\":\"loja@teste\",\"senha\":\"s\",\"idEmpresa\":5,\"idLocal\":6}", ScanntechAuth.class);
        Global.scanntechHandler = new ScanntechRoutineHandler();
    }

    @AfterAll
    static void encerrar() {
        if (api != null) {
            api.stop(0);
        }
        DataSource.urlScanntech = urlOriginal;
        Global.scanntechHandler = null;
        Global.caixaAbertura = null;
    }

    @BeforeEach
    void movimento() throws Exception {
        limpar();
        executar("INSERT INTO caixaabertura (caixaAberturaUnicoId, elevaPdvId, isSituacao) VALUES ('" + CAIXA + "', " + PDV + ", 1)",
                "INSERT INTO venda (vendaUnicoId, dataFim, horaFim, caixaAberturaUnicoId, isSituacao, isCancelado, valorTotalVenda, cpfCnpj) "
                + "VALUES ('" + VENDA + "', '2021-03-15', '10:00:00', '" + CAIXA + "', 1, 0, 10.00, '')",
                "INSERT INTO vendaproduto (vendaUnicoId, numItem, produtoId, produto, codBarras, quantidade, valorUnitarioOriginal, valorTotal, "
                + "valorDescontoTotal, valorAcrescimoTotal, vFrete, isCancelado) VALUES ('" + VENDA + "', 1, 1, 'Produto', '7890000000001', 1, 10, 10, 0, 0, 0, 0)",
                "INSERT INTO vendarecebimento (vendaUnicoId, valorRecebido, formaRecebimentoId, caixaAberturaUnicoId, codNF) "
                + "VALUES ('" + VENDA + "', 10.00, 1, '" + CAIXA + "', '01')",
                "INSERT INTO scanntechvenda (vendaUnicoId, caixaId, elevaEmpresaId, dataRegistro, cancelamento, transmitido, retorno) "
                + "VALUES ('" + VENDA + "', " + PDV + ", 1, '2021-03-15T10:00:05', 0, 2, 'Erro ao enviar o lote')",
                "INSERT INTO scanntechfechamento (dataFechamento, retorno, transmitido, caixaId, elevaEmpresaId, dataEnvio) "
                + "VALUES ('2021-03-15', 'Erro ao processar fechamento', 2, " + PDV + ", 1, '2021-03-16T00:10:00')");
        caminhos.clear();
    }

    @AfterEach
    void limpar() throws Exception {
        executar("DELETE FROM scanntechvenda WHERE vendaUnicoId = '" + VENDA + "'",
                "DELETE FROM scanntechfechamento WHERE caixaId = " + PDV,
                "DELETE FROM vendarecebimento WHERE vendaUnicoId = '" + VENDA + "'",
                "DELETE FROM vendaproduto WHERE vendaUnicoId = '" + VENDA + "'",
                "DELETE FROM venda WHERE vendaUnicoId = '" + VENDA + "'",
                "DELETE FROM caixaabertura WHERE caixaAberturaUnicoId = '" + CAIXA + "'");
    }

    @Test
    void vendaComErroListadaEReenviadaFicaTransmitida() throws Exception {
        List<ScanntechVenda> vendas = VendasScanntech.pesquisar("15/03/2021", "15/03/2021", VENDA);
        assertEquals(1, vendas.size());
        assertEquals(2, vendas.get(0).getTransmitido());

        String retorno = VendasScanntech.reenviar(List.of(vendas.get(0).getVendaUnicoId()));

        assertTrue(retorno.contains("LOTE-7"), retorno);
        assertEquals(List.of("/5/locales/6/cajas/" + PDV + "/movimientos/lotes"), caminhos);
        ScanntechVenda depois = VendasScanntech.pesquisar("15/03/2021", "15/03/2021", VENDA).get(0);
        assertEquals(1, depois.getTransmitido());
        assertTrue(depois.getRetorno().contains("LOTE-7"), depois.getRetorno());
    }

    @Test
    void fechamentoComErroListadoEReenviadoFicaTransmitido() throws Exception {
        List<ScanntechFechamento> fechamentos = FechamentosScanntech.pesquisar("15/03/2021", "15/03/2021", "");
        assertEquals(1, fechamentos.size());
        assertEquals(2, fechamentos.get(0).getTransmitido());

        String retorno = FechamentosScanntech.reenviar(fechamentos.get(0).getDataFechamento());

        assertEquals("{\"ok\":true}", retorno);
        assertEquals(List.of("/5/locales/6/cajas/" + PDV + "/cierresDiarios"), caminhos);
        List<ScanntechFechamento> depois = FechamentosScanntech.pesquisar("15/03/2021", "15/03/2021", "");
        assertEquals(2, depois.size());
        assertEquals(1, depois.get(1).getTransmitido());
    }

    private static void executar(String... comandos) throws Exception {
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            for (String comando : comandos) {
                st.executeUpdate(comando);
            }
        }
    }
}
