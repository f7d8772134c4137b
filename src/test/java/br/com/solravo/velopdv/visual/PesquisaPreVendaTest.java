package br.com.solravo.velopdv.visual;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.solravo.velopdv.api.service.PreVendaService;
import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.VendaProduto;
import br.com.solravo.velopdv.teste.ApiTeste;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Importação de pré-venda (Principal.carregarPreVenda): a pré-venda da retaguarda listada na pesquisa
 * (PesquisaPreVenda.abrePesquisa: PreVendaService.listarPreVenda) e carregada numa venda nova com os seus itens
 * (importarPrevendas: listarPreVendaPorId, listarItensPreVenda, VendaDAO.iniciarVenda, gravarVendaProduto).
 * A pré-venda está na retaguarda do stand-in da API.
 */
class PesquisaPreVendaTest {

    private static final String CLIENTE = "Pre Venda Teste " + System.currentTimeMillis();
    private static final String PRE_VENDA = "PV" + System.currentTimeMillis() + ".9";

    @BeforeAll
    static void preVendaNaRetaguarda() throws Exception {
        ApiTeste.preparar();
        ApiTeste.abrirCaixa();
        ApiTeste.retaguarda("INSERT INTO venda (vendaUnicoId, elevaEmpresaId, elevaUsuarioId, dataInicio, horaInicio, isSituacao, isCancelado,"
                + " numeroItens, valorTotalVenda, vFrete, pessoaId, nomeRazaoSocial, observacao)"
                + " VALUES (?, 1, 1, CURDATE(), CURTIME(), 4, 0, 2, 65.79, 0, 0, ?, 'Entregar amanhã')", PRE_VENDA, CLIENTE);
        ApiTeste.retaguarda("INSERT INTO vendaproduto (vendaUnicoId, numItem, produtoId, produtoGradeId, produto, unidade, codBarras, quantidade,"
                + " valorUnitario, valorUnitarioOriginal, valorTotal, valorDescontoTotal, precoVenda, precoCusto, isCancelado, vendedor,"
                + " elevaUsuarioVendedorId) VALUES"
                + " (?, 1, 1, 0, 'ARROZ TIPO 1 5KG', 'UN', '7891000000014', 2, 27.90, 27.90, 55.80, 0, 27.90, 18.00, 0, 'Operador Teste', 1),"
                + " (?, 2, 3, 0, 'REFRIGERANTE COLA 2L', 'UN', '7891000000038', 1, 9.99, 9.99, 9.99, 0, 9.99, 6.00, 0, 'Operador Teste', 1)",
                PRE_VENDA, PRE_VENDA);
        icmsDoRefrigerante("60", 18); // substituição tributária: a venda não destaca ICMS
    }

    private static void icmsDoRefrigerante(String cst, int aliquota) throws Exception {
        try (Connection con = ConexaoManager.getConnexaoLocal(); PreparedStatement ps = con.prepareStatement(
                "UPDATE produtoempresa SET cstCsosnNfce = ?, aliquotaIcmsNfce = ? WHERE produtoId = 3 AND elevaEmpresaId = 1")) {
            ps.setString(1, cst);
            ps.setInt(2, aliquota);
            ps.executeUpdate();
        }
    }

    @AfterAll
    static void apagar() throws Exception {
        ApiTeste.retaguarda("DELETE FROM vendaproduto WHERE vendaUnicoId = ?", PRE_VENDA);
        ApiTeste.retaguarda("DELETE FROM venda WHERE vendaUnicoId = ?", PRE_VENDA);
        ApiTeste.apagarLocal(Global.venda.getVendaUnicoId());
        icmsDoRefrigerante("102", 0);
    }

    @Test
    void preVendaListadaECarregadaNumaVendaComOsSeusItens() throws Exception {
        Global.venda = new Venda();
        PesquisaPreVenda pesquisa = new PesquisaPreVenda(null, true);
        pesquisa.abrePesquisa(CLIENTE, false);

        List<Venda> listadas = PreVendaService.listarPreVenda(CLIENTE, "", "", false);
        assertEquals(1, listadas.size());
        assertEquals(PRE_VENDA, listadas.get(0).getVendaUnicoId());
        assertEquals("Operador Teste", String.valueOf(listadas.get(0).getVendedor())); // a coluna Vendedor, dos itens

        // Enter na pesquisa (selecionaVenda): importarPrevendas da linha selecionada, num SwingWorker atrás do
        // "Importando pré venda(s)..."; aqui, chamado direto
        Method importar = PesquisaPreVenda.class.getDeclaredMethod("importarPrevendas", List.class);
        importar.setAccessible(true);
        importar.invoke(pesquisa, List.of(0));

        assertEquals(List.of(PRE_VENDA), Global.venda.getPrevendasId());
        assertEquals("Entregar amanhã", Global.venda.getObservacao());
        assertEquals(2, Global.venda.getItens().size());
        VendaProduto arroz = item(1);
        assertEquals(1, arroz.getNumItem());
        assertEquals(0, new BigDecimal("2").compareTo(arroz.getQuantidade()));
        assertEquals(0, new BigDecimal("55.80").compareTo(arroz.getValorTotal()));
        VendaProduto refrigerante = item(3);
        assertEquals(2, refrigerante.getNumItem());
        assertEquals(0, new BigDecimal("9.99").compareTo(refrigerante.getValorTotal()));
        assertEquals("5102", refrigerante.getCfop());
        assertEquals(0, BigDecimal.ZERO.compareTo(refrigerante.getAliquotaIcms()));
    }

    private static VendaProduto item(int produtoId) {
        return Global.venda.getItens().stream().filter(i -> i.getProdutoId() == produtoId).findFirst().orElseThrow();
    }
}
