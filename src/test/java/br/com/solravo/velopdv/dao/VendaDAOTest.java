package br.com.solravo.velopdv.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.geral.Principal;
import br.com.solravo.velopdv.geral.VendaController;
import br.com.solravo.velopdv.model.CaixaAbertura;
import br.com.solravo.velopdv.model.ElevaPDV;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.VendaProduto;
import br.com.solravo.velopdv.visual.AberturaCaixa;
import br.com.solravo.velopdv.visual.PrincipalView;

import java.awt.EventQueue;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A vida de uma venda pelo código do programa, com o PDV como fica depois do login e da abertura do caixa: dois itens
 * lançados pelo código de barras (VendaController.vender, o que o campo de código de barras chama; o primeiro inicia
 * a venda), pagamento em dinheiro e finalização (Principal.finalizarRapido) e a venda lida de volta pelo VendaDAO.
 * Precisa do banco local (127.0.0.1:33306, base pdv: bash db/servidor.sh) e de um display (Xvfb).
 */
public class VendaDAOTest {

    private static CaixaAbertura caixa;
    private String vendaUnicoId = "";

    @BeforeAll
    static void entrar() throws Exception {
        caixa = entrarEAbrirCaixa();
    }

    @AfterAll
    static void fecharCaixa() throws Exception {
        apagarCaixa(caixa);
    }

    @AfterEach
    void limpar() throws Exception {
        apagarVenda(vendaUnicoId);
    }

    @Test
    void vendaComDoisItensEPagamentoEmDinheiroFicaFinalizadaNoBanco() throws Exception {
        assertEquals(1, vender("7891000000014", new BigDecimal("2")));
        vendaUnicoId = Global.venda.getVendaUnicoId();
        assertEquals(2, vender("7891000000038", BigDecimal.ONE));

        EventQueue.invokeAndWait(Principal::finalizarRapido); // botão "Finalizar rápido"

        BigDecimal total = new BigDecimal("65.79"); // 2 x 27,90 + 1 x 9,99
        Venda lida = VendaDAO.getByVendaId(vendaUnicoId);
        assertNotNull(lida);
        assertEquals(1, lida.getIsSituacao());
        assertEquals(2, lida.getNumeroItens());
        assertEquals(0, total.compareTo(lida.getValorTotalVenda()));
        assertEquals(caixa.getCaixaAberturaUnicoId(), lida.getCaixaAberturaUnicoId());
        assertEquals(2, VendaProdutoDAO.getVendaProdutoByVendaId(vendaUnicoId).size());
        assertEquals(1, VendaRecebimentoDAO.getVendaRecebimentoByVendaId(vendaUnicoId).size());
        assertEquals(0, total.compareTo(VendaRecebimentoDAO.getVendaRecebimentoByVendaId(vendaUnicoId).get(0).getValorRecebido()));
        assertFalse(Global.cupomAberto, "a tela fica livre para a venda seguinte");
    }

    @Test
    void kitDesmembradoVendeOsItensPeloPrecoDoKit() throws Exception {
        // kit de 5,01 com 2 arroz, 1 feijão e 1 refrigerante: o rateio arredondado fica em 5,00 e o centavo que falta vai
        // para o arroz, o primeiro item
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            apagarKit(st);
            st.executeUpdate("INSERT INTO produto (produtoId, produto, unidade, codBarras, casaDecimal, isGrade, isControleEstoque,"
                    + " tipoProduto, isKitDesmembrado, isAtivo) VALUES (91, 'KIT TESTE', 'UN', '7891000000915', 0, 0, 0, 3, 1, 1)");
            st.executeUpdate("INSERT INTO produtobarras (produtoId, codBarras, multiplicador) VALUES (91, '7891000000915', 1)");
            st.executeUpdate("INSERT INTO produtoempresa (produtoId, elevaEmpresaId, isAtivo, precoVenda, cstCsosnNfce, cstOrigem,"
                    + " cfopNfce, cstPis, cstCofins) VALUES (91, 1, 1, 5.01, '102', '0', '5102', '49', '49')");
            st.executeUpdate("INSERT INTO produtokit (produtoKitId, produtoPaiId, produtoId, quantidade) VALUES"
                    + " (9101, 91, 1, 2), (9102, 91, 2, 1), (9103, 91, 3, 1)");
        }
        try {
            vender("7891000000915", BigDecimal.ONE);
            vendaUnicoId = Global.venda.getVendaUnicoId();
            EventQueue.invokeAndWait(Principal::finalizarRapido);

            List<VendaProduto> itens = VendaProdutoDAO.getVendaProdutoByVendaId(vendaUnicoId);
            assertEquals(3, itens.size());
            BigDecimal total = itens.stream().map(i -> i.getValorUnitario().multiply(i.getQuantidade())).reduce(BigDecimal.ZERO, BigDecimal::add);
            assertTrue(total.subtract(new BigDecimal("5.01")).abs().compareTo(new BigDecimal("0.01")) <= 0, total.toString());
        } finally {
            try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
                apagarKit(st);
            }
        }
    }

    private static void apagarKit(Statement st) throws Exception {
        for (String tabela : new String[]{"produto", "produtobarras", "produtoempresa"}) {
            st.executeUpdate("DELETE FROM " + tabela + " WHERE produtoId = 91");
        }
        st.executeUpdate("DELETE FROM produtokit WHERE produtoPaiId = 91");
    }

    /**
     * O PDV como InicializacaoController.inicializacaoSistema o deixa depois do login (operador, parâmetros, formas de
     * recebimento, VELO.INI sem as chaves de CPF no início e de pedido) e a abertura do caixa (AberturaCaixa.abrirCaixa),
     * com a janela principal criada sem ser mostrada. Devolve o caixa aberto.
     */
    public static CaixaAbertura entrarEAbrirCaixa() throws Exception {
        EventQueue.invokeAndWait(() -> { // a janela principal existe antes do login (MainPDV.main)
            PrincipalView tela = PrincipalView.getPrincipal();
            tela.dgItensTableModel = (PrincipalView.DGItensTableModel) tela.dgItens.getModel(); // PrincipalView.formWindowOpened
        });
        DadosTeste.carregar();
        SincApiDAO.criaTabelaSincronismoApi();
        Global.elevaPDV = new ElevaPDV();
        Global.elevaPDV.setElevaPdvId(1);
        Global.elevaEmpresa = UtilsDAO.selecionarEmpresaLocal(1);
        Global.solicitarCpfInicio = false; // MainPDV.carregaConfiguracoesIni sem [GERAL] SOLICITAR_CPF_INICIO
        Global.isHabPedido = true; // MainPDV.carregaConfiguracoesIni sem [MOD] PEDIDO
        assertTrue(new UsuarioDAO().login("operador", "1234", 1));
        ElevaEmpresaDAO.carregaParametros();
        Global.formasRecebimento = FormaRecebimentoDAO.listarFormasRecebimento();
        CaixaAbertura aberto = AberturaCaixa.abrirCaixa(BigDecimal.ZERO, "");
        assertNotNull(aberto);
        EventQueue.invokeAndWait(() -> VendaController.limpaTela(false, true)); // fim do login: tela livre para vender
        return aberto;
    }

    /**
     * Lança um item como o campo de código de barras (PrincipalView.txtCodBarrasActionPerformed: VendaController.vender),
     * com a quantidade no campo de quantidade. Devolve o número do item lançado (0 se nenhum).
     */
    public static int vender(String codBarras, BigDecimal quantidade) throws Exception {
        int[] numItem = {0};
        EventQueue.invokeAndWait(() -> {
            PrincipalView tela = PrincipalView.getPrincipal();
            if (tela.dgItensTableModel == null) {
                tela.dgItensTableModel = (PrincipalView.DGItensTableModel) tela.dgItens.getModel(); // PrincipalView.formWindowOpened
            }
            if (Global.venda == null || Global.venda.getItens().isEmpty()) {
                tela.dgItensTableModel.limpar(); // a tela de uma venda nova (VendaController.limpaTela)
            }
            tela.txtQuantidade.setText(Global.formataQtd[3].format(quantidade));
            int antes = tela.dgItensTableModel.getLinhas().size();
            VendaController.vender(codBarras, true);
            List<VendaProduto> itens = tela.dgItensTableModel.getLinhas();
            numItem[0] = itens.size() > antes ? itens.get(0).getNumItem() : 0; // o último lançado fica no alto da lista
        });
        return numItem[0];
    }

    /** Apaga do banco local o caixa aberto pelo teste e o envio dele à API. */
    public static void apagarCaixa(CaixaAbertura caixa) throws Exception {
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            st.executeUpdate("DELETE FROM caixaabertura WHERE caixaAberturaUnicoId = '" + caixa.getCaixaAberturaUnicoId() + "'");
            st.executeUpdate("DELETE FROM velopdvsincapi WHERE tipo = 'caixa' AND JSON LIKE '%\"caixaAberturaUnicoId\":\""
                    + caixa.getCaixaAberturaUnicoId() + "\"%'");
        }
    }

    /** Apaga do banco local a venda, seus itens, recebimentos e o envio dela à API que a finalização põe na fila. */
    public static void apagarVenda(String vendaUnicoId) throws Exception {
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            for (String tabela : new String[]{"vendarecebimento", "vendaproduto", "venda"}) {
                st.executeUpdate("DELETE FROM " + tabela + " WHERE vendaUnicoId = '" + vendaUnicoId + "'");
            }
            // Principal.gravarVendaApi grava a fila em segundo plano
            for (int i = 0; i < 20 && st.executeUpdate("DELETE FROM velopdvsincapi WHERE JSON LIKE '%\"vendaUnicoId\":\""
                    + vendaUnicoId + "\"%'") == 0; i++) {
                Thread.sleep(250);
            }
        }
    }
}
