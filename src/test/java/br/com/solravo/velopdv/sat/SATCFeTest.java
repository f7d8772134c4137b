package br.com.solravo.velopdv.sat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.dao.VendaDAO;
import br.com.solravo.velopdv.dao.VendaDAOTest;
import br.com.solravo.velopdv.dao.VendaNFCeDAO;
import br.com.solravo.velopdv.dfe.util.Utilitarios;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.geral.Principal;
import br.com.solravo.velopdv.model.CaixaAbertura;
import br.com.solravo.velopdv.model.dfe.RetornoDFe;
import br.com.solravo.velopdv.model.dfe.VendaNFCe;

import java.awt.EventQueue;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/**
 * CF-e SAT pelo que o programa chama, contra o substituto nativo do aparelho (stubs/nativo/sat.c, em target/pdv, código
 * de ativação 12345678): a venda finalizada com F8 (Principal.finalizarRapido, [SAT] HABILITAR=1), a transmissão e o
 * cancelamento da relação de vendas (PesquisaVenda) e os botões da aba S@T/MFe (ConfiguracaoGeral).
 */
class SATCFeTest {

    @TempDir
    static Path pastaXml;
    private static CaixaAbertura caixa;
    private String vendaUnicoId;

    @BeforeAll
    static void dados() throws Exception {
        caixa = VendaDAOTest.entrarEAbrirCaixa();
        Global.localSalvarXML = pastaXml.toString();
        Global.isSat = true;
        Global.SATAmbiente = 2;
        Global.solicitarCpfInicio = true; // o CPF já pedido no início: a finalização não abre a tela do CPF
    }

    @BeforeEach
    void configuracao() {
        Global.SATCodAtivacao = "12345678";
        Global.isHabPedido = false; // sem pedido: o F8 emite o CF-e (Principal.finalizacaoVenda, ação 3)
    }

    @AfterEach
    void limpar() throws Exception {
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            st.executeUpdate("DELETE FROM vendanfce WHERE vendaUnicoId = '" + vendaUnicoId + "'");
            st.executeUpdate("DELETE FROM vendadfestatus WHERE vendaUnicoId = '" + vendaUnicoId + "'");
        }
        VendaDAOTest.apagarVenda(vendaUnicoId);
    }

    @AfterAll
    static void fecharCaixa() throws Exception {
        VendaDAOTest.apagarCaixa(caixa);
    }

    @Test
    void vendaDeTresItensComF8TemSeuCFeGravado() throws Exception {
        Global.SATmodelo = 2; // TANCA
        vendaUnicoId = venderTresItensEFinalizar();

        VendaNFCe cfe = VendaNFCeDAO.carregarNFCe(vendaUnicoId);
        assertEquals("6000", cfe.getCodStatus());
        assertTrue(Utilitarios.validaChaveDFe(cfe.getChNFce()), cfe.getChNFce());
        assertEquals("59", cfe.getChNFce().substring(20, 22));
        Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(arquivo(cfe, ".xml"));
        assertEquals(3, xml.getElementsByTagName("det").getLength());
        assertEquals(0, VendaDAO.getByVendaId(vendaUnicoId).getValorTotalVenda()
                .compareTo(new BigDecimal(xml.getElementsByTagName("vCFe").item(0).getTextContent())));
        assertEquals(cfe.getnNf(), Integer.parseInt(xml.getElementsByTagName("nCFe").item(0).getTextContent()));
    }

    @Test
    void codigoDeAtivacaoErradoRecusaAVenda() throws Exception {
        Global.SATmodelo = 1; // CONTROL ID
        Global.isHabPedido = true; // fica como pedido, que a relação de vendas transmite
        vendaUnicoId = venderTresItensEFinalizar();
        Global.SATCodAtivacao = "00000000";

        RetornoDFe ret = SATCFeEnviar.enviar(vendaUnicoId, false, false); // PesquisaVenda: transmitir

        assertEquals("6001", ret.getCodRetorno());
        assertTrue(ret.getRetorno().contains("Código de ativação inválido"), ret.getRetorno());
        assertFalse("6000".equals(VendaNFCeDAO.carregarNFCe(vendaUnicoId).getCodStatus()));
    }

    @Test
    void soOUltimoCFeECanceladoUmaVezEComOCodigoDeAtivacao() throws Exception {
        Global.SATmodelo = 8; // SWEDA
        vendaUnicoId = venderTresItensEFinalizar();
        int empresa = VendaDAO.getByVendaId(vendaUnicoId).getElevaEmpresaId();

        Global.SATCodAtivacao = "00000000";
        assertTrue(SATCFeCancelar.cancelar(empresa, vendaUnicoId, false).getRetorno().startsWith("07001"));
        Global.SATCodAtivacao = "12345678";
        RetornoDFe ret = SATCFeCancelar.cancelar(empresa, vendaUnicoId, false); // PesquisaVenda: cancelar, situação 2

        assertEquals("1", ret.getCodRetorno(), ret.getRetorno());
        VendaNFCe cfe = VendaNFCeDAO.carregarNFCe(vendaUnicoId);
        assertEquals("7000", cfe.getCodStatus());
        assertTrue(arquivo(cfe, "Canc.xml").exists());
        assertTrue(SATCFeCancelar.cancelar(empresa, vendaUnicoId, false).getRetorno().startsWith("07002"));
    }

    @Test
    void botoesDaAbaSATMostramARespostaDoAparelho() {
        assertEquals("Resposta do SAT: 08000 - SAT em operação.", SATCFeUtilitario.consultar(1, false));
        assertTrue(SATCFeUtilitario.ConsultarStatusOperacional(1, "12345678", false).contains("10000 - Resposta com Sucesso.\nSERIE: "));
        assertEquals("Resposta do SAT: 10001 - Código de ativação inválido.", SATCFeUtilitario.ConsultarStatusOperacional(1, "1", false));
        assertEquals("Resposta do SAT: 09000 - Emitido com sucesso", SATCFeUtilitario.testeFimAFim(1, "12345678", "0.07", false));
        assertEquals("Resposta do SAT: 13000 - Assinatura do AC registrada.",
                SATCFeUtilitario.vincularChave(1, "12345678", SATCFeUtilitario.getAssinaturaHomologacao(), "", 2));
    }

    /** Três itens lançados pelo código de barras e finalizados com F8 ("Finalizar rápido", dinheiro). */
    private static String venderTresItensEFinalizar() throws Exception {
        assertEquals(1, VendaDAOTest.vender("7891000000014", BigDecimal.ONE));
        String id = Global.venda.getVendaUnicoId();
        VendaDAOTest.vender("7891000000021", BigDecimal.ONE);
        assertEquals(3, VendaDAOTest.vender("7891000000038", BigDecimal.ONE));
        EventQueue.invokeAndWait(Principal::finalizarRapido);
        return id;
    }

    /** Onde o programa guarda o XML (Global.localSalvarXML/XML/ano/mês/chave.xml). */
    private static File arquivo(VendaNFCe cfe, String sufixo) {
        String dhEmi = cfe.getDhEmi();
        return pastaXml.resolve("XML").resolve(dhEmi.substring(0, 4)).resolve(dhEmi.substring(5, 7))
                .resolve(cfe.getChNFce() + sufixo).toFile();
    }
}
