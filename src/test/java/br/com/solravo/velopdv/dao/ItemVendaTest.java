package br.com.solravo.velopdv.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.ElevaPDV;
import br.com.solravo.velopdv.model.Produto;
import br.com.solravo.velopdv.model.ProdutoGrade;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.VendaProduto;
import br.com.solravo.velopdv.visual.AberturaCaixa;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;


import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * O que o programa faz com o que os diálogos da venda devolvem: cancelar item (CancelarItem -> Principal.removeItem),
 * alterar quantidade (AlterarQuantidade -> DetalhesItem), frete (ValorFrete -> rateio na finalização) e a grade
 * escolhida (Grade -> ProdutoDAO.listarGrade). Precisa do banco local (bash db/servidor.sh).
 */
class ItemVendaTest {

    private VendaProduto arroz;
    private VendaProduto refrigerante;

    @BeforeAll
    static void dados() throws Exception {
        DadosTeste.carregar();
        SincApiDAO.criaTabelaSincronismoApi();
        Global.elevaPDV = new ElevaPDV();
        Global.elevaPDV.setElevaPdvId(1);
        Global.elevaEmpresa = UtilsDAO.selecionarEmpresaLocal(1);
        assertTrue(new UsuarioDAO().login("operador", "1234", 1));
    }

    @BeforeEach
    void venda() {
        assertNotNull(AberturaCaixa.abrirCaixa(BigDecimal.ZERO, ""));
        Global.venda = new Venda();
        assertTrue(VendaDAO.iniciarVenda());
        arroz = lancar(1, "ARROZ TIPO 1 5KG", "27.90", "2");
        refrigerante = lancar(3, "REFRIGERANTE COLA 2L", "9.99", "1");
    }

    @AfterEach
    void limpar() throws Exception {
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            st.executeUpdate("DELETE FROM vendaproduto WHERE vendaUnicoId = '" + Global.venda.getVendaUnicoId() + "'");
            st.executeUpdate("DELETE FROM venda WHERE vendaUnicoId = '" + Global.venda.getVendaUnicoId() + "'");
            st.executeUpdate("DELETE FROM caixaabertura WHERE caixaAberturaUnicoId = '" + Global.caixaAbertura.getCaixaAberturaUnicoId() + "'");
            st.executeUpdate("DELETE FROM produtoprecoqtd WHERE produtoId = 1");
            apagarGrade(st);
        }
    }

    private static void apagarGrade(Statement st) throws Exception {
        st.executeUpdate("DELETE FROM produto WHERE produtoId = 90");
        st.executeUpdate("DELETE FROM produtobarras WHERE produtoId = 90");
        st.executeUpdate("DELETE FROM produtoempresa WHERE produtoId = 90");
        st.executeUpdate("DELETE FROM produtograde WHERE produtoId = 90");
        st.executeUpdate("DELETE FROM produtogradeempresa WHERE produtoGradeId IN (901, 902, 903)");
    }

    private static VendaProduto lancar(int produtoId, String produto, String preco, String quantidade) {
        BigDecimal valor = new BigDecimal(preco);
        BigDecimal qtd = new BigDecimal(quantidade);
        VendaProduto item = new VendaProduto(produtoId, 0, valor, valor.multiply(qtd).setScale(2, RoundingMode.HALF_UP), qtd, produto);
        item.setValorUnitarioOriginal(valor);
        item.setPrecoVenda(valor);
        item.setUnidade("UN");
        item.setCstCsosn("102");
        item.setNumItem(VendaProdutoDAO.gravarVendaProduto(item));
        return item;
    }

    private static BigDecimal coluna(String sql) throws Exception {
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement();
                ResultSet rs = st.executeQuery(sql)) {
            assertTrue(rs.next());
            return rs.getBigDecimal(1);
        }
    }

    @Test
    void cancelarItemMarcaOItemETiraDoTotalDaVenda() throws Exception {
        // Principal.removeItem com o item confirmado no CancelarItem
        arroz.setIsCancelado(1);
        assertTrue(VendaProdutoDAO.cancelarProdutoVenda(arroz));
        VendaProdutoDAO.cancelarVendaProdutoKit(arroz.getNumItem(), Global.venda.getVendaUnicoId());

        assertEquals(1, coluna("SELECT isCancelado FROM vendaproduto WHERE vendaUnicoId = '" + Global.venda.getVendaUnicoId()
                + "' AND numItem = " + arroz.getNumItem()).intValue());
        assertEquals(0, new BigDecimal("9.99").compareTo(Global.venda.getValorTotalVenda()));
        assertEquals(1, Global.venda.getNumeroItens());
    }

    @Test
    void alterarQuantidadeRecalculaOItemEAVenda() throws Exception {
        // DetalhesItem com a quantidade devolvida pelo AlterarQuantidade
        refrigerante.setQuantidade(new BigDecimal("3"));
        refrigerante.setValorDescontoTotal(refrigerante.getValorDescontoUnitario().multiply(refrigerante.getQuantidade()));
        refrigerante.setValorAcrescimoTotal(refrigerante.getValorAcrescimoUnitario().multiply(refrigerante.getQuantidade()));
        refrigerante.atualizaValorTotal();
        assertTrue(VendaProdutoDAO.alteraQuantidadeProdutoVenda(refrigerante));

        assertEquals(0, new BigDecimal("29.97").compareTo(coluna("SELECT valorTotal FROM vendaproduto WHERE vendaUnicoId = '"
                + Global.venda.getVendaUnicoId() + "' AND numItem = " + refrigerante.getNumItem())));
        assertEquals(0, new BigDecimal("85.77").compareTo(Global.venda.getValorTotalVenda()));
    }

    @Test
    void freteDoRecebimentoERateadoNosItens() throws Exception {
        // finalização com o frete lançado pelo ValorFrete
        VendaProdutoDAO.carregaPercentualAcrescimoDescontoProdutos(BigDecimal.ZERO, BigDecimal.ZERO, new BigDecimal("10.00"));

        assertEquals(0, new BigDecimal("10.00").compareTo(coluna("SELECT ROUND(SUM(vFrete), 2) FROM vendaproduto WHERE vendaUnicoId = '"
                + Global.venda.getVendaUnicoId() + "' AND isCancelado = 0")));
    }

    @Test
    void gradeListaAsOpcoesAtivasComPrecoEEstoque() throws Exception {
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            apagarGrade(st);
            st.executeUpdate("INSERT INTO produto (produtoId, produto, unidade, codBarras, isGrade, isAtivo) VALUES (90, 'CAMISETA', 'UN', '7891000000908', 2, 1)");
            st.executeUpdate("INSERT INTO produtoempresa (produtoId, elevaEmpresaId, isAtivo, precoVenda) VALUES (90, 1, 1, 49.90)");
            st.executeUpdate("INSERT INTO produtograde (produtoGradeId, produtoId, coluna, linha, codBarras, isAtivo, ordemColuna, ordemLinha) VALUES "
                    + "(901, 90, 'P', 'Azul', '7891000009011', 1, 1, 1), (902, 90, 'M', 'Azul', '7891000009028', 1, 2, 1), "
                    + "(903, 90, 'G', 'Azul', '7891000009035', 0, 3, 1)");
            st.executeUpdate("INSERT INTO produtogradeempresa (produtoGradeId, elevaEmpresaId, precoVenda, quantidade) VALUES "
                    + "(901, 1, 59.90, 5), (902, 1, 0, 3), (903, 1, 59.90, 1)");
        }

        List<ProdutoGrade> grades = ProdutoDAO.listarGrade(90);

        assertEquals(2, grades.size());
        assertEquals(901, grades.get(0).getProdutoGradeId());
        assertEquals("P - Azul", grades.get(0).getColunaLinha());
        assertEquals(0, new BigDecimal("59.90").compareTo(grades.get(0).getPrecoVenda()));
        assertEquals(0, new BigDecimal("5").compareTo(grades.get(0).getEstoqueAtual()));
        assertEquals(0, new BigDecimal("49.90").compareTo(grades.get(1).getPrecoVenda()));
        assertEquals(2, grades.get(0).getNumColuna());
    }

    @Test
    void descontoPorQuantidadeUsaOMaiorPacoteQueAQuantidadeVendidaAlcanca() throws Exception {
        // a finalização (Principal.finalizarRapido, Recebimento) lê o desconto por quantidade da venda: 2 arroz, pacotes de 2 e de 5
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            st.executeUpdate("DELETE FROM produtoprecoqtd WHERE produtoId = 1");
            st.executeUpdate("INSERT INTO produtoprecoqtd (produtoId, quantidade, valorFinal, tipoVenda) VALUES (1, 2, 25.00, 1), (1, 5, 24.00, 1)");
        }

        List<VendaProduto> descontos = VendaDAO.getDescontoPrecoQtdPedidoId(Global.venda.getVendaUnicoId());

        assertNotNull(descontos);
        assertEquals(1, descontos.size());
        assertEquals(0, new BigDecimal("2").compareTo(descontos.get(0).getQuantidade()));
        assertEquals(0, new BigDecimal("5.80").compareTo(descontos.get(0).getValorDescontoTotal())); // 2 x (27,90 - 25,00)
    }

    @Test
    void gradeEmPromocaoSemPrecoPromocionalVendeAoPrecoDaGrade() throws Exception {
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            apagarGrade(st);
            st.executeUpdate("INSERT INTO produto (produtoId, produto, unidade, codBarras, isGrade, tipoProduto, isAtivo) VALUES (90, 'CAMISETA', 'UN', '7891000000908', 2, 2, 1)");
            st.executeUpdate("INSERT INTO produtobarras (produtoId, codBarras, multiplicador) VALUES (90, '7891000000908', 1)");
            st.executeUpdate("INSERT INTO produtoempresa (produtoId, elevaEmpresaId, isAtivo, precoVenda, isPromocao, precoPromocao) VALUES (90, 1, 1, 49.90, 1, 0)");
            st.executeUpdate("INSERT INTO produtograde (produtoGradeId, produtoId, coluna, linha, codBarras, isAtivo, ordemColuna, ordemLinha) VALUES "
                    + "(901, 90, 'P', 'Azul', '7891000009011', 1, 1, 1)");
            st.executeUpdate("INSERT INTO produtogradeempresa (produtoGradeId, elevaEmpresaId, precoVenda, quantidade) VALUES (901, 1, 59.90, 5)");
        }

        // VendaController.vender com a grade escolhida
        Produto camiseta = ProdutoDAO.pesquisaProduto("", 90, 901, 0);

        assertNotNull(camiseta);
        assertEquals(0, new BigDecimal("59.90").compareTo(camiseta.getPrecoVenda()));
    }
}
