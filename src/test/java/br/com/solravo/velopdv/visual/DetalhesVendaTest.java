package br.com.solravo.velopdv.visual;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.dao.DadosTeste;
import br.com.solravo.velopdv.dao.UtilsDAO;
import br.com.solravo.velopdv.dao.VendaDAO;
import br.com.solravo.velopdv.dao.VendaNFeDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.Venda;

import java.awt.EventQueue;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * O espelho da venda (relação de vendas, F4): a situação pelo documento da venda, o operador que a relação
 * leu, e o cliente de uma venda fiscal só se altera com o documento autorizado (DetalhesVenda.recarregarTela, com o
 * codStatus que a relação leu). A venda está no banco local.
 */
class DetalhesVendaTest {

    private static final String VENDA = "DV" + System.currentTimeMillis() + ".1";

    @BeforeAll
    static void vendaNfce() throws Exception {
        DadosTeste.carregar();
        VendaNFeDAO.criarTabelaSeNaoExistir(); // InicializacaoController.inicializacaoSistema
        Global.elevaEmpresa = UtilsDAO.selecionarEmpresaLocal(1);
        executar("INSERT INTO venda (vendaUnicoId, elevaEmpresaId, elevaUsuarioId, isSituacao, isCancelado, numeroItens,"
                + " valorTotalVenda, dataInicio, horaInicio, dataFim, horaFim) VALUES ('" + VENDA + "', 1, 1, 2, 0, 1, 8.49,"
                + " CURDATE(), CURTIME(), CURDATE(), CURTIME())");
        executar("INSERT INTO vendaproduto (vendaUnicoId, numItem, produtoId, produto, quantidade, valorUnitario, valorTotal,"
                + " isCancelado) VALUES ('" + VENDA + "', 1, 2, 'FEIJAO CARIOCA 1KG', 1, 8.49, 8.49, 0)");
        executar("INSERT INTO vendanfce (vendaUnicoId, chNFce, nNf, serie, codStatus, isContigencia) VALUES ('" + VENDA + "', '"
                + chave("65") + "', 1, 1, '100', 0)");
    }

    @AfterAll
    static void apagar() throws Exception {
        for (String tabela : new String[]{"vendanfce", "vendaproduto", "venda"}) {
            executar("DELETE FROM " + tabela + " WHERE vendaUnicoId = '" + VENDA + "'");
        }
    }

    @Test
    void situacaoOperadorEAlteracaoDoClienteConformeODocumento() throws Exception {
        assertEquals(new Espelho("NFC-e", "Operador Teste", true), espelho(), "NFC-e autorizada (100)");

        executar("UPDATE vendanfce SET codStatus = '0', isContigencia = 1 WHERE vendaUnicoId = '" + VENDA + "'");
        assertEquals(new Espelho("NFC-e contingência", "Operador Teste", false), espelho(), "NFC-e em contingência (0)");

        executar("UPDATE vendanfce SET chNFce = '" + chave("59") + "', codStatus = '6000', isContigencia = 0 WHERE vendaUnicoId = '"
                + VENDA + "'");
        assertEquals(new Espelho("SAT", "Operador Teste", true), espelho(), "CF-e SAT (6000)");

        executar("DELETE FROM vendanfce WHERE vendaUnicoId = '" + VENDA + "'");
        executar("UPDATE venda SET isSituacao = 1 WHERE vendaUnicoId = '" + VENDA + "'");
        assertEquals(new Espelho("Sem documento Fiscal", "Operador Teste", true), espelho(), "venda sem documento");
    }

    private record Espelho(String situacao, String operador, boolean alterarCliente) {
    }

    /** F4 na relação de vendas (PesquisaVenda.detalhesVenda): o espelho da venda listada. */
    private static Espelho espelho() throws Exception {
        String hoje = LocalDate.now().toString();
        List<Venda> vendas = VendaDAO.listar("", hoje, hoje, 0, "", true, true, true, false, false);
        Venda listada = vendas.stream().filter(v -> VENDA.equals(v.getVendaUnicoId())).findFirst().orElseThrow();
        Espelho[] espelho = {null};
        EventQueue.invokeAndWait(() -> {
            DetalhesVenda detalhes = new DetalhesVenda(null, true);
            detalhes.abreDetalhamento(listada, false);
            espelho[0] = new Espelho(((JTextField) campo(detalhes, "txtSituacao")).getText(),
                    ((JTextField) campo(detalhes, "txtOperador")).getText(),
                    ((JButton) campo(detalhes, "btnAlterarCliente")).isVisible());
            detalhes.dispose();
        });
        return espelho[0];
    }

    private static Object campo(DetalhesVenda detalhes, String nome) {
        try {
            Field campo = DetalhesVenda.class.getDeclaredField(nome);
            campo.setAccessible(true);
            return campo.get(detalhes);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Chave de acesso do documento do modelo dado (65 NFC-e, 59 CF-e SAT), da empresa de teste. */
    private static String chave(String modelo) {
        return "352612" + "11222333000181" + modelo + "001000000001" + "1" + "00000001" + "0";
    }

    private static void executar(String sql) throws Exception {
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            st.executeUpdate(sql);
        }
    }
}
