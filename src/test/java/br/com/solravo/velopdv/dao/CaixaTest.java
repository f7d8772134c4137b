package br.com.solravo.velopdv.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.CaixaAbertura;
import br.com.solravo.velopdv.model.ElevaPDV;
import br.com.solravo.velopdv.model.FechamentoCaixaRecebimento;
import br.com.solravo.velopdv.model.SangriaSuprimento;
import br.com.solravo.velopdv.visual.AberturaCaixa;
import br.com.solravo.velopdv.visual.FechamentoCaixa;
import br.com.solravo.velopdv.visual.SangriaPagamento;
import br.com.solravo.velopdv.visual.SuprimentoSangria;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;


import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Abertura, suprimento/sangria, sangria de pagamento e fechamento de caixa pelo que os diálogos do caixa
 * chamam (AberturaCaixa.abrirCaixa, SuprimentoSangria.lancar, SangriaPagamento.lancar,
 * FechamentoCaixa.totaisFechamento/fecharCaixa). Precisa do banco local (bash db/servidor.sh).
 */
class CaixaTest {

    private CaixaAbertura caixa;

    @BeforeAll
    static void dados() throws Exception {
        DadosTeste.carregar();
        SincApiDAO.criaTabelaSincronismoApi();
        Global.elevaPDV = new ElevaPDV();
        Global.elevaPDV.setElevaPdvId(1);
        Global.elevaEmpresa = UtilsDAO.selecionarEmpresaLocal(1);
        assertTrue(new UsuarioDAO().login("operador", "1234", 1));
    }

    @AfterEach
    void limpar() throws Exception {
        if (caixa == null) {
            return;
        }
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            for (String tabela : new String[]{"caixaabertura", "caixasangriasuprimento", "caixafechamento", "vendarecebimento"}) {
                st.executeUpdate("DELETE FROM " + tabela + " WHERE caixaAberturaUnicoId = '" + caixa.getCaixaAberturaUnicoId() + "'");
            }
        }
    }

    @Test
    void abrirCaixaGravaAberturaComOValorInicialNoDinheiro() {
        caixa = AberturaCaixa.abrirCaixa(new BigDecimal("100.00"), "Troco inicial");

        assertNotNull(caixa);
        assertEquals(caixa.getCaixaAberturaUnicoId(), CaixaDAO.verificaCaixaAberto().getCaixaAberturaUnicoId());
        assertEquals(caixa, Global.caixaAbertura);
        assertEquals(0, new BigDecimal("100.00").compareTo(CaixaDAO.verificaSangriaSuprimento(caixa.getCaixaAberturaUnicoId())));
        assertEquals(0, new BigDecimal("100.00").compareTo(CaixaDAO.verificaSaldoCaixaPedido(caixa.getCaixaAberturaUnicoId())));
    }

    @Test
    void suprimentoSomaESangriasSubtraemDoDinheiroDoCaixa() throws Exception {
        caixa = AberturaCaixa.abrirCaixa(new BigDecimal("50.00"), "");

        SuprimentoSangria.lancar(new BigDecimal("30.00"), 1, "Troco extra");
        SuprimentoSangria.lancar(new BigDecimal("20.00"), 0, "Recolhimento");
        SangriaSuprimento pagamento = SangriaPagamento.lancar(new BigDecimal("5.50"), 7, 3, "Pagamento do gás");

        assertEquals(0, new BigDecimal("54.50").compareTo(CaixaDAO.verificaSangriaSuprimento(caixa.getCaixaAberturaUnicoId())));
        // a categoria e o centro de custo do pagamento seguem no sincronismo da sangria
        try (Connection con = ConexaoManager.getConnexaoLocal();
                PreparedStatement ps = con.prepareStatement("SELECT JSON FROM velopdvsincapi WHERE JSON LIKE ?")) {
            ps.setString(1, "%\"caixaSangriaSuprimentoUnicoId\":\"" + pagamento.getCaixaSangriaSuprimentoUnicoId() + "\"%");
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                String json = rs.getString(1);
                assertTrue(json.contains("\"isSangriaPagamento\":1"), json);
                assertTrue(json.contains("\"categoriaId\":7"), json);
                assertTrue(json.contains("\"centroCustoId\":3"), json);
            }
        }
    }

    @Test
    void fecharCaixaGravaOInformadoContraOSistemaEBloqueiaAteNovaAbertura() throws Exception {
        caixa = AberturaCaixa.abrirCaixa(new BigDecimal("50.00"), "");
        String id = caixa.getCaixaAberturaUnicoId();
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            st.executeUpdate("INSERT INTO vendarecebimento (vendaUnicoId, valorRecebido, formaRecebimentoId, caixaAberturaUnicoId, isCancelado) VALUES "
                    + "('T1', 10.00, 1, '" + id + "', 0), ('T2', 40.00, 2, '" + id + "', 0), ('T3', 99.00, 2, '" + id + "', 1)");
        }

        List<FechamentoCaixaRecebimento> formas = FechamentoCaixa.totaisFechamento(id);
        assertEquals(2, formas.size());
        FechamentoCaixaRecebimento dinheiro = formas.stream().filter(f -> f.getFormaRecebimentoId() == 1).findFirst().get();
        FechamentoCaixaRecebimento credito = formas.stream().filter(f -> f.getFormaRecebimentoId() == 2).findFirst().get();
        assertEquals(0, new BigDecimal("60.00").compareTo(dinheiro.getValorCaixa()));
        assertEquals(0, new BigDecimal("40.00").compareTo(credito.getValorCaixa()));

        dinheiro.setValorOperador(new BigDecimal("58.00"));
        assertTrue(FechamentoCaixa.fecharCaixa(CaixaDAO.verificaCaixaAberto(), formas, "Faltaram 2,00"));

        assertNull(Global.caixaAbertura);
        CaixaAbertura aberto = CaixaDAO.verificaCaixaAberto();
        assertTrue(aberto == null || !id.equals(aberto.getCaixaAberturaUnicoId()));
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            try (ResultSet rs = st.executeQuery("SELECT isSituacao, observacaoFechamento, elevaUsuarioFechamentoId FROM caixaabertura WHERE caixaAberturaUnicoId = '" + id + "'")) {
                assertTrue(rs.next());
                assertEquals(1, rs.getInt(1));
                assertEquals("Faltaram 2,00", rs.getString(2));
                assertEquals(1, rs.getInt(3));
            }
            try (ResultSet rs = st.executeQuery("SELECT valor, valorInformado FROM caixafechamento WHERE caixaAberturaUnicoId = '" + id + "' AND formaRecebimentoId = 1")) {
                assertTrue(rs.next());
                assertEquals(0, new BigDecimal("60.00").compareTo(rs.getBigDecimal(1)));
                assertEquals(0, new BigDecimal("58.00").compareTo(rs.getBigDecimal(2)));
            }
            // o dinheiro informado sai da gaveta como sangria de fechamento
            try (ResultSet rs = st.executeQuery("SELECT valor FROM caixasangriasuprimento WHERE caixaAberturaUnicoId = '" + id
                    + "' AND isAberturaFechamento = 1 AND isSangriaSuprimento = 0")) {
                assertTrue(rs.next());
                assertEquals(0, new BigDecimal("58.00").compareTo(rs.getBigDecimal(1)));
            }
        }
    }
}
