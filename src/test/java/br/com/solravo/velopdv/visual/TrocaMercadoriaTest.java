package br.com.solravo.velopdv.visual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.api.service.TrocaMercadoriaService;
import br.com.solravo.velopdv.dao.VendaDAOTest;
import br.com.solravo.velopdv.model.CaixaAbertura;
import br.com.solravo.velopdv.model.PessoaCredito;
import br.com.solravo.velopdv.model.Troca;
import br.com.solravo.velopdv.model.TrocaProduto;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.teste.ApiTeste;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Troca de mercadoria (TrocaMercadoria: cupom de troca, salvarTroca) de um item de uma venda já sincronizada, que
 * gera o vale de crédito; e o vale usado numa venda (Principal: sobra de crédito, crédito usado por inteiro),
 * pesquisado pelo código de barras como o recebimento o pesquisa (PesquisarCreditoBarras). Contra o stand-in da API.
 */
class TrocaMercadoriaTest {

    private static CaixaAbertura caixa;
    private static Venda venda;

    @BeforeAll
    static void vendaSincronizada() throws Exception {
        ApiTeste.preparar();
        caixa = VendaDAOTest.entrarEAbrirCaixa();
        venda = ApiTeste.venderESincronizar();
    }

    @AfterAll
    static void apagar() throws Exception {
        VendaDAOTest.apagarVenda(venda.getVendaUnicoId());
        VendaDAOTest.apagarCaixa(caixa);
    }

    // TrocaMercadoria: cupom de troca lido (listarCupomTroca), o item de quantidade 1 selecionado
    // (adicionaItenSelecionado) e a troca gravada para o cliente (salvarTroca)
    private static Troca trocarRefrigerante() throws Exception {
        List<TrocaProduto> itens = TrocaMercadoriaService.listarCupomTroca(venda.getVendaUUID().toString());
        assertEquals(2, itens.size(), () -> "cupom da venda " + venda.getVendaUnicoId() + ": " + itens);
        TrocaProduto item = itens.stream().filter(i -> "7891000000038".equals(i.getCodBarras())).findFirst().orElseThrow();
        assertEquals(0, BigDecimal.ONE.compareTo(item.getQuantidade()));
        item.setQuantidade(BigDecimal.ONE);
        item.setValorTotal(BigDecimal.ONE.multiply(item.getValorUnitario()));

        Troca troca = new Troca();
        troca.setItensTroca(new ArrayList<>(List.of(item)));
        troca.setPessoaId(1);
        troca.setValorTotal(item.getValorTotal());
        return TrocaMercadoriaService.salvarTroca(troca);
    }

    @Test
    void trocaDeUmItemDaVendaGeraValeDeCreditoDoValorDoItem() throws Exception {
        Troca troca = trocarRefrigerante();

        assertTrue(troca.getMovimentacaoId() > 0);
        assertNotNull(troca.getPessoaCredito());
        String codBarras = troca.getPessoaCredito().getCodBarras();
        assertFalse(codBarras.isEmpty());
        PessoaCredito vale = PesquisarCreditoBarras.pesquisarCredito(codBarras);
        assertNotNull(vale);
        assertEquals(0, new BigDecimal("9.99").compareTo(vale.getValor()));
        assertEquals(1, vale.getPessoaId());
    }

    @Test
    void valeUsadoEmParteFicaComASobraEUsadoPorInteiroDeixaDeValer() throws Exception {
        String codBarras = trocarRefrigerante().getPessoaCredito().getCodBarras();

        // Principal: a venda usou 4,00 do vale; a sobra volta como crédito no mesmo código
        PessoaCredito sobra = new PessoaCredito();
        sobra.setPessoaId(1);
        sobra.setValor(new BigDecimal("5.99"));
        sobra.setRegistroUnicoId(venda.getVendaUnicoId());
        sobra.setTipoRegistro(4);
        sobra.setCodBarras(codBarras);
        assertEquals(codBarras, TrocaMercadoriaService.adicionarPessoaCredito(sobra).getCodBarras());
        assertEquals(0, new BigDecimal("5.99").compareTo(PesquisarCreditoBarras.pesquisarCredito(codBarras).getValor()));

        // Principal: a venda seguinte usou o vale por inteiro
        assertNotNull(TrocaMercadoriaService.gravaUtilizacaoCreditoCodBarras(codBarras));
        assertNull(PesquisarCreditoBarras.pesquisarCredito(codBarras));
        assertNull(TrocaMercadoriaService.gravaUtilizacaoCreditoCodBarras(codBarras));
    }
}
