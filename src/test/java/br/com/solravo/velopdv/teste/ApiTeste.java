package br.com.solravo.velopdv.teste;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.api.config.UnirestConfig;
import br.com.solravo.velopdv.api.service.SincApiService;
import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.dao.CaixaDAO;
import br.com.solravo.velopdv.dao.DadosTeste;
import br.com.solravo.velopdv.dao.SincApiDAO;
import br.com.solravo.velopdv.dao.UsuarioDAO;
import br.com.solravo.velopdv.dao.UtilsDAO;
import br.com.solravo.velopdv.dao.VendaDAOTest;
import br.com.solravo.velopdv.enums.TipoSincronismoApi;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.geral.Principal;
import br.com.solravo.velopdv.model.CaixaAbertura;
import br.com.solravo.velopdv.model.ElevaPDV;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.VeloPdvSincApi;

import java.awt.EventQueue;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;

/**
 * Os jobs que passam pela API do fabricante, contra o stand-in de stubs/ (stubs/iniciar.sh, http://127.0.0.1:8089/):
 * o PDV de teste apontado para ele como o MainPDV o aponta pelo VELO.INI, com a empresa e o operador logado (e o caixa
 * aberto, quando o job precisa); a retaguarda (base_&lt;veloId&gt;) alcançada como o programa a alcança
 * (ConexaoManager.getConnexaoRemoto).
 */
public final class ApiTeste {

    public static final String URL = "http://127.0.0.1:8089/";

    private ApiTeste() {
    }

    /** Dados de teste, PDV 1 da empresa 1 com o operador logado (UtilsDAO também guarda o veloId cifrado). */
    public static void preparar() throws Exception {
        DataSource.urlPDVAPI = URL;
        DataSource.urlPix = URL;
        DataSource.urlAtualizacao = URL + "atualizacoes/";
        UnirestConfig.configure();
        DadosTeste.carregar();
        Global.elevaEmpresa = UtilsDAO.selecionarEmpresaLocal(1);
        Global.elevaPDV = new ElevaPDV();
        Global.elevaPDV.setElevaPdvId(1);
        assertTrue(new UsuarioDAO().login("operador", "1234", 1));
    }

    /** Abre o caixa como CaixaAbertura.gravarAbertura e o deixa em Global.caixaAbertura. */
    public static void abrirCaixa() {
        CaixaAbertura abertura = new CaixaAbertura();
        abertura.setDataAbertura(new Date());
        abertura.setHoraAbertura(Global.gravaHora.format(abertura.getDataAbertura()));
        abertura.setObservacao("Abertura do teste");
        assertNotNull(CaixaDAO.gravarAberturaCaixa(abertura));
        Global.caixaAbertura = CaixaDAO.verificaCaixaAberto();
        assertEquals(abertura.getCaixaAberturaUnicoId(), Global.caixaAbertura.getCaixaAberturaUnicoId());
    }

    /** Apaga do banco local a venda (se houver) e o caixa que o teste abriu. */
    public static void apagarLocal(String vendaUnicoId) throws Exception {
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            for (String tabela : new String[]{"vendarecebimento", "vendaproduto", "venda"}) {
                if (vendaUnicoId != null) {
                    st.executeUpdate("DELETE FROM " + tabela + " WHERE vendaUnicoId = '" + vendaUnicoId + "'");
                }
            }
            if (Global.caixaAbertura != null) {
                st.executeUpdate("DELETE FROM caixaabertura WHERE caixaAberturaUnicoId = '" + Global.caixaAbertura.getCaixaAberturaUnicoId() + "'");
            }
        }
    }

    /**
     * Uma venda feita na tela (VendaDAOTest.vender: 2 x 7891000000014 a 27,90 e 1 x 7891000000038 a 9,99), finalizada
     * em dinheiro (Principal.finalizarRapido, que a põe na fila do sincronismo) e enviada à API como SincPdvParaApi
     * envia a fila. Precisa do caixa aberto (VendaDAOTest.entrarEAbrirCaixa). Devolve a venda do banco local.
     */
    public static Venda venderESincronizar() throws Exception {
        VendaDAOTest.vender("7891000000014", new BigDecimal("2"));
        String vendaUnicoId = Global.venda.getVendaUnicoId();
        VendaDAOTest.vender("7891000000038", BigDecimal.ONE);
        EventQueue.invokeAndWait(Principal::finalizarRapido);

        VeloPdvSincApi envio = null;
        for (int i = 0; i < 40 && envio == null; i++) { // Principal.gravarVendaApi grava a fila em segundo plano
            Thread.sleep(i == 0 ? 0 : 250);
            envio = SincApiDAO.listarLogsEnvioManual().stream().filter(e -> e.getTipo() == TipoSincronismoApi.venda
                    && e.getJSON().contains("\"vendaUnicoId\":\"" + vendaUnicoId + "\"")).findFirst().orElse(null);
        }
        assertNotNull(envio, "venda " + vendaUnicoId + " fora da fila do sincronismo");
        assertTrue(SincApiService.enviar(envio));
        return Principal.listarVendaLocal(vendaUnicoId);
    }

    /** Grava na retaguarda (base_&lt;veloId&gt; do stand-in) o que ela teria como cadastro. */
    public static void retaguarda(String sql, Object... parametros) throws Exception {
        try (Connection con = ConexaoManager.getConnexaoRemoto(Global.getVeloId()); PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < parametros.length; i++) {
                ps.setObject(i + 1, parametros[i]);
            }
            ps.executeUpdate();
        }
    }

    /** Primeira coluna da primeira linha (null se nenhuma) de uma consulta à retaguarda: o que o stand-in guardou. */
    public static String daRetaguarda(String sql, Object... parametros) throws Exception {
        try (Connection con = ConexaoManager.getConnexaoRemoto(Global.getVeloId()); PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < parametros.length; i++) {
                ps.setObject(i + 1, parametros[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /** Chamada que só um teste (ou uma pessoa) faz ao stand-in, e.g. "standin/pix/pagar?veloId=1&amp;transactionId=..". */
    public static String standin(String caminho) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(URL + caminho).openConnection();
        con.setRequestMethod("POST");
        assertEquals(200, con.getResponseCode(), caminho);
        try (InputStream in = con.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            con.disconnect();
        }
    }
}
