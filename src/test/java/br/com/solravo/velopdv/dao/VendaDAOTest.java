package br.com.solravo.velopdv.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.CaixaAbertura;
import br.com.solravo.velopdv.model.ElevaPDV;
import br.com.solravo.velopdv.model.FormaRecebimento;
import br.com.solravo.velopdv.model.PrazoRecebimento;
import br.com.solravo.velopdv.model.Produto;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.VendaProduto;
import br.com.solravo.velopdv.model.VendaRecebimento;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A vida de uma venda pelas mesmas chamadas de DAO do programa (VendaController, Principal.finalizarRapido):
 * abre o caixa, inicia a venda, lança dois itens pelo código de barras, grava o pagamento, finaliza e lê de volta.
 * Precisa do banco local (127.0.0.1:33306, base pdv: bash db/servidor.sh) com src/test/resources/dados-teste.sql.
 */
public class VendaDAOTest {

    private String vendaUnicoId = "";
    private String caixaAberturaUnicoId = "";

    @BeforeAll
    static void dados() throws Exception {
        DadosTeste.carregar();
    }

    @AfterEach
    void limpar() throws Exception {
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            for (String tabela : new String[]{"vendarecebimento", "vendaproduto", "venda"}) {
                st.executeUpdate("DELETE FROM " + tabela + " WHERE vendaUnicoId = '" + vendaUnicoId + "'");
            }
            st.executeUpdate("DELETE FROM caixaabertura WHERE caixaAberturaUnicoId = '" + caixaAberturaUnicoId + "'");
        }
    }

    @Test
    void vendaComDoisItensEPagamentoEmDinheiroFicaFinalizadaNoBanco() throws Exception {
        Global.elevaPDV = new ElevaPDV();
        Global.elevaPDV.setElevaPdvId(1);
        Global.elevaEmpresa = UtilsDAO.selecionarEmpresaLocal(1);
        assertNotNull(Global.elevaEmpresa);
        assertTrue(new UsuarioDAO().login("operador", "1234", 1));

        // abertura de caixa (CaixaAbertura.gravarAbertura) e o caixa aberto que a venda usa (VendaController.verificaCaixa)
        CaixaAbertura abertura = new CaixaAbertura();
        abertura.setDataAbertura(new Date());
        abertura.setHoraAbertura(Global.gravaHora.format(abertura.getDataAbertura()));
        abertura.setObservacao("Abertura do teste");
        assertNotNull(CaixaDAO.gravarAberturaCaixa(abertura));
        caixaAberturaUnicoId = abertura.getCaixaAberturaUnicoId();
        Global.caixaAbertura = CaixaDAO.verificaCaixaAberto();
        assertNotNull(Global.caixaAbertura);

        Global.venda = new Venda();
        assertTrue(VendaDAO.iniciarVenda());
        vendaUnicoId = Global.venda.getVendaUnicoId();

        assertEquals(1, vender("7891000000014", new BigDecimal("2")));
        assertEquals(2, vender("7891000000038", BigDecimal.ONE));
        VendaDAO.atualizaVenda(Global.venda);

        // Principal.finalizarRapido: um pagamento em dinheiro do total
        VendaRecebimento recebimento = new VendaRecebimento();
        recebimento.setFormaRecebimento(new FormaRecebimento(1, "Dinheiro"));
        recebimento.setValorRecebido(Global.venda.getValorTotalVenda());
        recebimento.setValorRecebimento(Global.venda.getValorTotalVenda());
        recebimento.setPrazoRecebimento(new PrazoRecebimento(1, "A vista"));
        assertTrue(VendaRecebimentoDAO.gravarVendaRecebimentoVenda(recebimento, vendaUnicoId, 1));
        assertTrue(VendaDAO.finalizaVenda(Global.venda));

        BigDecimal total = new BigDecimal("65.79"); // 2 x 27,90 + 1 x 9,99
        Venda lida = VendaDAO.getByVendaId(vendaUnicoId);
        assertNotNull(lida);
        assertEquals(1, lida.getIsSituacao());
        assertEquals(2, lida.getNumeroItens());
        assertEquals(0, total.compareTo(lida.getValorTotalVenda()));
        assertEquals(Global.caixaAbertura.getCaixaAberturaUnicoId(), lida.getCaixaAberturaUnicoId());
        assertEquals(2, VendaProdutoDAO.getVendaProdutoByVendaId(vendaUnicoId).size());
        assertEquals(1, VendaRecebimentoDAO.getVendaRecebimentoByVendaId(vendaUnicoId).size());
        assertEquals(0, total.compareTo(VendaRecebimentoDAO.getVendaRecebimentoByVendaId(vendaUnicoId).get(0).getValorRecebido()));
    }

    // VendaController.vender -> vendeProduto: produto pelo código de barras, item com os dados do produto, gravarVendaProduto
    public static int vender(String codBarras, BigDecimal quantidade) {
        Produto produto = ProdutoDAO.pesquisaProduto(codBarras, 0, 0, 0);
        assertNotNull(produto, codBarras);
        BigDecimal precoVenda = produto.getPrecoVenda();
        VendaProduto item = new VendaProduto(produto.getProdutoId(), 0, precoVenda,
                precoVenda.multiply(quantidade).setScale(2, RoundingMode.HALF_UP), quantidade, produto.getProduto());
        item.setProdutoOrigem(produto);
        item.setPrecoVenda(produto.getPrecoVenda());
        item.setPrecoMinimo(produto.getPrecoMinimo());
        item.setValorAcrescimoTotal(BigDecimal.ZERO);
        item.setValorAcrescimoUnitario(BigDecimal.ZERO);
        item.setValorUnitarioOriginal(precoVenda);
        item.setPrecoCusto(produto.getPrecoCusto());
        item.setUnidade(produto.getUnidade());
        item.setCodBarras(produto.getCodBarras());
        item.setImpostoEstadual(produto.getImpostoEstadual());
        item.setImpostoFederal(produto.getImpostoFederal());
        item.setImpostoMunicipal(produto.getImpostoMunicipal());
        item.setImpostoImportado(produto.getImpostoImportado());
        item.setIsTipoPreco(produto.getIsTipoPreco());
        item.setCasaDecimal(produto.getCasaDecimal());
        item.setPrecoPromocao(produto.getPrecoPromocao());
        item.setCest(produto.getCest());
        item.setCfop(produto.getCfopNfce());
        item.setNcm(produto.getNcm());
        item.setCstCsosn(produto.getCstCsosnNfce());
        item.setCstOrigem(produto.getCstOrigem());
        item.setDescontoMaximo(produto.getDescontoMaximo());
        item.setIsControleEstoque(produto.getIsControleEstoque());
        item.setCstCofins(produto.getCstCofins());
        item.setCstPis(produto.getCstPis());
        item.setvBCCofins(item.getValorTotal());
        item.setvBCPis(item.getValorTotal());
        item.setpCofins(produto.getpCofins());
        item.setpPis(produto.getpPis());
        item.setvCofins(item.getvBCCofins().multiply(item.getpCofins().divide(new BigDecimal(100), 2, RoundingMode.HALF_UP)));
        item.setvPis(item.getvBCPis().multiply(item.getpPis().divide(new BigDecimal(100), 2, RoundingMode.HALF_UP)));
        item.setAliquotaIcms(produto.getAliquotaIcmsNfce());
        item.setProdutoGrupoTributarioId(produto.getProdutoGrupoTributarioId());
        item.setpRedBC(produto.getRedBcIcmsNfce());
        item.setValorDescontoUnitario(BigDecimal.ZERO);
        item.setValorDescontoTotal(BigDecimal.ZERO);
        return VendaProdutoDAO.gravarVendaProduto(item);
    }
}
