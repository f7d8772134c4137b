package br.com.solravo.velopdv.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.api.service.ScanntechService;
import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.CaixaAbertura;
import br.com.solravo.velopdv.model.ScanntechFechamento;
import br.com.solravo.velopdv.model.ScanntechVenda;
import br.com.solravo.velopdv.scanntech.ScanntechRoutineHandler;
import br.com.solravo.velopdv.teste.ApiTeste;
import br.com.solravo.velopdv.visual.FechamentosScanntech;
import br.com.solravo.velopdv.visual.VendasScanntech;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Lista e reenvio das vendas e dos fechamentos da Scanntech pelo que as telas VendasScanntech e
 * FechamentosScanntech chamam (pesquisar: ScanntechDAO; reenviar: ScanntechRoutineHandler/ScanntechService),
 * contra o stand-in da API (DataSource.urlScanntech), com as credenciais da empresa na retaguarda (standinscanntech).
 */
class ScanntechReenvioTest {

    private static final int PDV = 97;
    private static final String CAIXA = "SCANNTECH-TESTE-CX";
    private static final String VENDA = "SCANNTECH-TESTE-V1";

    @BeforeAll
    static void dados() throws Exception {
        ApiTeste.preparar();
        ApiTeste.retaguarda("DELETE FROM standinscanntech WHERE elevaEmpresaId = 1");
        ApiTeste.retaguarda("INSERT INTO standinscanntech (elevaEmpresaId, email, senha, idEmpresa, idLocal) VALUES (1, 'loja@teste', 's', 5, 6)");
        Global.scanntechAuth = ScanntechService.getAuth();
        Global.scanntechHandler = new ScanntechRoutineHandler();
        Global.caixaAbertura = new CaixaAbertura();
        Global.caixaAbertura.setElevaPdvId(PDV);
        Global.caixaAbertura.setCaixaAberturaUnicoId(CAIXA);
    }

    @AfterAll
    static void encerrar() throws Exception {
        ApiTeste.retaguarda("DELETE FROM standinscanntech WHERE elevaEmpresaId = 1");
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

        assertTrue(retorno.matches("Scanntech - Lote \\{\\d+} enviado com sucesso"), retorno);
        String lote = retorno.replaceAll("\\D", "");
        assertEquals("lote 5 6 " + PDV, guardado(lote, "CONCAT(tipo, ' ', idEmpresa, ' ', idLocal, ' ', idCaixa)"));
        JsonNode aceitas = new ObjectMapper().readTree(guardado(lote, "json"));
        assertEquals(1, aceitas.size());
        assertEquals(0, aceitas.at("/0/total").decimalValue().compareTo(BigDecimal.TEN));
        ScanntechVenda depois = VendasScanntech.pesquisar("15/03/2021", "15/03/2021", VENDA).get(0);
        assertEquals(1, depois.getTransmitido());
        assertTrue(depois.getRetorno().contains(lote), depois.getRetorno());
    }

    @Test
    void fechamentoComErroListadoEReenviadoFicaTransmitido() throws Exception {
        List<ScanntechFechamento> fechamentos = FechamentosScanntech.pesquisar("15/03/2021", "15/03/2021", "");
        assertEquals(1, fechamentos.size());
        assertEquals(2, fechamentos.get(0).getTransmitido());

        String retorno = FechamentosScanntech.reenviar(fechamentos.get(0).getDataFechamento());

        assertEquals("cierre 5 6 " + PDV, guardado(retorno, "CONCAT(tipo, ' ', idEmpresa, ' ', idLocal, ' ', idCaixa)"));
        JsonNode fechamento = new ObjectMapper().readTree(guardado(retorno, "json"));
        assertEquals("2021-03-15", fechamento.path("fechaVentas").asText());
        assertEquals(0, fechamento.path("montoVentaLiquida").decimalValue().compareTo(BigDecimal.TEN));
        List<ScanntechFechamento> depois = FechamentosScanntech.pesquisar("15/03/2021", "15/03/2021", "");
        assertEquals(2, depois.size());
        assertEquals(1, depois.get(1).getTransmitido());
    }

    /** Campo do lote ou fechamento que o stand-in guardou. */
    private static String guardado(String id, String campo) throws Exception {
        return ApiTeste.daRetaguarda("SELECT " + campo + " FROM standinscanntechmovimento WHERE standinScanntechMovimentoId = ?", id);
    }

    private static void executar(String... comandos) throws Exception {
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            for (String comando : comandos) {
                st.executeUpdate(comando);
            }
        }
    }
}
