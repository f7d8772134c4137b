package br.com.solravo.velopdv.visual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * O espelho da venda (SRC-03: relação de vendas, F4): o cliente de uma venda fiscal só se altera com o documento
 * autorizado (DetalhesVenda.recarregarTela, com o codStatus que a relação leu). A venda NFC-e está no banco local.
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
        executar("INSERT INTO vendanfce (vendaUnicoId, nNf, serie, codStatus, isContigencia) VALUES ('" + VENDA + "', 1, 1, '100', 0)");
    }

    @AfterAll
    static void apagar() throws Exception {
        for (String tabela : new String[]{"vendanfce", "vendaproduto", "venda"}) {
            executar("DELETE FROM " + tabela + " WHERE vendaUnicoId = '" + VENDA + "'");
        }
    }

    @Test
    void clienteSeAlteraNaNfceAutorizadaENaoNaDeContingencia() throws Exception {
        assertTrue(alterarClienteVisivel(), "NFC-e autorizada (100)");

        executar("UPDATE vendanfce SET codStatus = '0', isContigencia = 1 WHERE vendaUnicoId = '" + VENDA + "'");
        assertFalse(alterarClienteVisivel(), "NFC-e em contingência (0)");
    }

    /** F4 na relação de vendas (PesquisaVenda.detalhesVenda): o espelho da venda listada. */
    private static boolean alterarClienteVisivel() throws Exception {
        String hoje = LocalDate.now().toString();
        List<Venda> vendas = VendaDAO.listar("", hoje, hoje, 0, "", true, true, true, false, false);
        Venda listada = vendas.stream().filter(v -> VENDA.equals(v.getVendaUnicoId())).findFirst().orElseThrow();
        boolean[] visivel = {false};
        EventQueue.invokeAndWait(() -> {
            DetalhesVenda detalhes = new DetalhesVenda(null, true);
            detalhes.abreDetalhamento(listada, false);
            try {
                Field botao = DetalhesVenda.class.getDeclaredField("btnAlterarCliente");
                botao.setAccessible(true);
                visivel[0] = ((JButton) botao.get(detalhes)).isVisible();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            detalhes.dispose();
        });
        assertEquals(2, listada.getIsSituacao());
        return visivel[0];
    }

    private static void executar(String sql) throws Exception {
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            st.executeUpdate(sql);
        }
    }
}
