package br.com.solravo.velopdv.dfe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.dao.ElevaCertificadoDao;
import br.com.solravo.velopdv.dao.ElevaEmpresaDAO;
import br.com.solravo.velopdv.dao.PessoaDAO;
import br.com.solravo.velopdv.dao.VendaDAO;
import br.com.solravo.velopdv.dao.VendaDAOTest;
import br.com.solravo.velopdv.dao.VendaNFCeDAO;
import br.com.solravo.velopdv.dao.VendaNFeDAO;
import br.com.solravo.velopdv.dfe.util.Certificado;
import br.com.solravo.velopdv.dfe.util.CertificadoService;
import br.com.solravo.velopdv.dfe.util.DfeTeste;
import br.com.solravo.velopdv.dfe.util.Utilitarios;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.geral.Principal;
import br.com.solravo.velopdv.geral.VendaController;
import br.com.solravo.velopdv.model.CaixaAbertura;
import br.com.solravo.velopdv.model.ContaRecebimento;
import br.com.solravo.velopdv.model.ElevaEmpresaCertificado;
import br.com.solravo.velopdv.model.FormaRecebimento;
import br.com.solravo.velopdv.model.Pessoa;
import br.com.solravo.velopdv.model.PrazoRecebimento;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.VendaRecebimento;
import br.com.solravo.velopdv.model.dfe.RetornoDFe;
import br.com.solravo.velopdv.model.dfe.VendaNFCe;
import br.com.solravo.velopdv.sinc.SincTransmissaoContingencia;

import java.awt.EventQueue;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/**
 * Os trabalhos fiscais pelas mesmas entradas que o programa usa, contra o substituto da SEFAZ
 * (https://127.0.0.1:8443, stubs/iniciar.sh) e o banco local com src/test/resources/dados-teste.sql:
 * a venda de dois itens lançada e finalizada pela tela (VendaController.vender, Principal.finalizarRapido) e
 * transmitida como no Principal.enviarNFCe/emitirNFe e na PesquisaVenda; consulta e cancelamento como na PesquisaVenda;
 * a contingência transmitida depois pela SincTransmissaoContingencia; o carnê como no RecebimentoParcela.
 * O certificado A1 (gerado pelo keytool, CNPJ da empresa de teste) é gravado e lido do banco como na
 * ConfiguracaoCertificado e na InicializacaoController.
 */
class EmissaoFiscalTest {

    private static final String NS = "http://www.portalfiscal.inf.br/nfe";
    private static final String JUSTIFICATIVA = "Venda registrada em duplicidade pelo operador";

    @TempDir
    static Path pastaXml;
    private static CaixaAbertura caixa;
    private String vendaUnicoId;

    @BeforeAll
    static void dados() throws Exception {
        caixa = VendaDAOTest.entrarEAbrirCaixa();
        VendaNFeDAO.criarTabelaSeNaoExistir(); // InicializacaoController.inicializacaoSistema
        Global.elevaPDV.setElevaEmpresaId(1);
        Global.localSalvarXML = pastaXml.toString();

        // ConfiguracaoCertificado.btnGravarActionPerformed (A1): lê o PFX e grava o certificado da empresa
        ElevaEmpresaCertificado pfx = DfeTeste.certificado();
        Certificado certificado = CertificadoService.certificadoPfxBytes(pfx.getCertificado(), pfx.getSenha());
        ElevaEmpresaCertificado eeCert = new ElevaEmpresaCertificado(certificado.getArquivoBytes(), pfx.getSenha());
        eeCert.setNomeArquivo("teste-emissao.pfx");
        eeCert.setIsSolicitarSenha(0);
        eeCert.setCnpj(certificado.getCnpjCpf());
        eeCert.setAmbienteCertificado(2);
        eeCert.setModeloCertificado("A1");
        eeCert.setDataInicioValidade(Date.from(certificado.getDataInicio().atStartOfDay(ZoneId.systemDefault()).toInstant()));
        eeCert.setDataValidade(Date.from(certificado.getVencimento().atStartOfDay(ZoneId.systemDefault()).toInstant()));
        ElevaCertificadoDao.gravar(eeCert);

        // InicializacaoController.inicializacaoPrincipal / inicializacaoSistema: certificado, empresa e série do PDV
        ElevaEmpresaCertificado eec = ElevaEmpresaDAO.carregarCertificado(1);
        assertNotNull(eec);
        Global.elevaEmpresa = ElevaEmpresaDAO.selecionarEmpresaNFCe(1, eec.getAmbienteCertificado());
        Global.elevaEmpresa.setCertificado(eec);
        assertEquals(1, ElevaEmpresaDAO.carregarSerie(1));
    }

    /**
     * O substituto da SEFAZ guarda o que autorizou entre execuções (e recusa o mesmo número com outra chave):
     * a série segue de um número ainda não usado, que cresce com o relógio.
     */
    @BeforeEach
    void numeracao() throws Exception {
        long inicio = (System.currentTimeMillis() / 1000 % 90_000_000L) * 10;
        try (Connection con = ConexaoManager.getConnexaoLocal();
                PreparedStatement ps = con.prepareStatement("UPDATE elevanumeronfcenfe SET numeroNfce = GREATEST(numeroNfce, ?), "
                        + "numeroNfe = GREATEST(numeroNfe, ?) WHERE serie = 1 AND elevaEmpresaId = 1")) {
            ps.setLong(1, inicio);
            ps.setLong(2, inicio);
            ps.executeUpdate();
        }
    }

    @AfterAll
    static void limparCertificadoECaixa() throws Exception {
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            st.executeUpdate("DELETE FROM elevacertificado WHERE nomeArquivo = 'teste-emissao.pfx'");
        }
        VendaDAOTest.apagarCaixa(caixa);
    }

    @AfterEach
    void limpar() throws Exception {
        if (vendaUnicoId == null) {
            return;
        }
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            for (String tabela : new String[]{"vendanfce", "vendanfe", "vendadfestatus"}) {
                st.executeUpdate("DELETE FROM " + tabela + " WHERE vendaUnicoId = '" + vendaUnicoId + "'");
            }
        }
        VendaDAOTest.apagarVenda(vendaUnicoId);
    }

    @Test
    void nfceDaVendaFinalizadaEAutorizadaEGuardada() throws Exception {
        vendaUnicoId = vendaFinalizada(false);

        RetornoDFe ret = NFCeEnviar.enviar(vendaUnicoId);

        assertEquals("100", ret.getCodRetorno(), ret.getRetorno());
        VendaNFCe nfce = VendaNFCeDAO.carregarNFCe(vendaUnicoId);
        assertTrue(nfce.getVendaNfceId() > 0);
        assertEquals("100", nfce.getCodStatus());
        assertTrue(Utilitarios.validaChaveDFe(nfce.getChNFce()), nfce.getChNFce());
        assertEquals("65", nfce.getChNFce().substring(20, 22));
        assertEquals(ret.getVendaNFCe().getChNFce(), nfce.getChNFce());
        assertEquals(1, nfce.getSerie());
        assertFalse(nfce.getProtNfe().isEmpty());
        assertEquals(2, VendaDAO.getByVendaId(vendaUnicoId).getIsSituacao());

        Document proc = nfeProc(nfce);
        assertEquals("nfeProc", proc.getDocumentElement().getLocalName());
        assertEquals(nfce.getProtNfe(), texto(proc, "nProt"));
        assertEquals(nfce.getChNFce(), texto(proc, "chNFe"));
        assertEquals(0, new BigDecimal("65.79").compareTo(new BigDecimal(texto(proc, "vNF")))); // 2 x 27,90 + 9,99
        assertEquals(2, proc.getElementsByTagNameNS(NS, "det").getLength());
        assertFalse(arquivo(nfce, ".tmp").exists());
    }

    @Test
    void consultaDoProtocoloDaNFCeAutorizadaDevolve100ComOMesmoProtocolo() throws Exception {
        vendaUnicoId = vendaFinalizada(false);
        assertEquals("100", NFCeEnviar.enviar(vendaUnicoId).getCodRetorno());
        String protocolo = VendaNFCeDAO.carregarNFCe(vendaUnicoId).getProtNfe();

        // PesquisaVenda.consultarStatus -> statusNFCeVenda
        Venda tmpVenda = VendaDAO.getByVendaId(vendaUnicoId);
        tmpVenda.setVendaNFCe(VendaNFCeDAO.carregarNFCe(tmpVenda.getVendaUnicoId()));
        String situacao = NFCeConsultaProtocolo.consultaProtocolo(tmpVenda);

        assertNotNull(situacao);
        assertTrue(situacao.startsWith("Autorizado o uso"), situacao);
        assertEquals("100", tmpVenda.getVendaNFCe().getCodStatus());
        assertEquals(protocolo, tmpVenda.getVendaNFCe().getProtNfe());
        VendaNFCe gravada = VendaNFCeDAO.carregarNFCe(vendaUnicoId);
        assertEquals("100", gravada.getCodStatus());
        assertEquals(protocolo, gravada.getProtNfe());
    }

    @Test
    void cancelamentoDaNFCeRegistraOEvento135EMarcaAVendaCancelada() throws Exception {
        vendaUnicoId = vendaFinalizada(false);
        assertEquals("100", NFCeEnviar.enviar(vendaUnicoId).getCodRetorno());

        // PesquisaVenda.cancelarVenda, situação 2 (NFC-e autorizada)
        Venda tmpVenda = VendaDAO.getByVendaId(vendaUnicoId);
        RetornoDFe ret = NFCeCancelar.cancelar(tmpVenda.getElevaEmpresaId(), tmpVenda.getVendaUnicoId(), JUSTIFICATIVA);
        assertEquals("1", ret.getCodRetorno(), ret.getRetorno());
        assertTrue(VendaController.cancelarVenda(tmpVenda, JUSTIFICATIVA, Global.usuarioConectado.getUsuarioId()));

        VendaNFCe nfce = VendaNFCeDAO.carregarNFCe(vendaUnicoId);
        assertEquals("135", nfce.getCodStatus());
        assertEquals("Cancelado", nfce.getMotivoStatus());
        assertFalse(nfce.getProtEvento().isEmpty());
        Venda cancelada = VendaDAO.getByVendaId(vendaUnicoId);
        assertEquals(1, cancelada.getIsCancelado());
        assertEquals(JUSTIFICATIVA, cancelada.getMotivoCancelamento());

        File evento = arquivo(nfce, "_110111-procEventoNFe.xml");
        assertTrue(evento.exists(), evento.getPath());
        Document proc = DocumentBuilderFactory.newNSInstance().newDocumentBuilder().parse(evento);
        assertEquals("procEventoNFe", proc.getDocumentElement().getLocalName());
        assertEquals("135", texto(proc, "cStat"));
        assertEquals(nfce.getProtEvento(), proc.getElementsByTagNameNS(NS, "nProt").item(1).getTextContent());
    }

    @Test
    void cancelamentoDaNFCeComEComercialNaJustificativa() throws Exception {
        vendaUnicoId = vendaFinalizada(false);
        assertEquals("100", NFCeEnviar.enviar(vendaUnicoId).getCodRetorno());

        Venda tmpVenda = VendaDAO.getByVendaId(vendaUnicoId);
        RetornoDFe ret = NFCeCancelar.cancelar(tmpVenda.getElevaEmpresaId(), tmpVenda.getVendaUnicoId(), "Troca & devolucao pedida pelo cliente");
        assertEquals("1", ret.getCodRetorno(), ret.getRetorno());
        assertEquals("135", VendaNFCeDAO.carregarNFCe(vendaUnicoId).getCodStatus());
    }

    @Test
    void nfceEmContingenciaETransmitidaDepoisPelaSincronizacao() throws Exception {
        vendaUnicoId = vendaFinalizada(false);

        // Principal.enviarNFCe com o PDV em contingência
        RetornoDFe ret = NFCeContingenciaEnviar.enviar(vendaUnicoId);
        assertEquals("Transmitido em contingência", ret.getRetorno());
        VendaNFCe contingencia = VendaNFCeDAO.carregarNFCe(vendaUnicoId);
        assertEquals(1, contingencia.getIsContingencia());
        assertEquals("0", contingencia.getCodStatus());
        assertEquals('9', contingencia.getChNFce().charAt(34)); // tpEmis 9: off-line
        assertTrue(Utilitarios.validaChaveDFe(contingencia.getChNFce()));

        // SincTransmissaoContingencia: a tarefa transmite as NFC-e em contingência ainda não transmitidas
        SincTransmissaoContingencia sinc = new SincTransmissaoContingencia();
        sinc.start();
        VendaNFCe nfce = contingencia;
        try {
            for (int i = 0; i < 300 && !nfce.isAutorizado(); i++) {
                Thread.sleep(100);
                nfce = VendaNFCeDAO.carregarNFCe(vendaUnicoId);
            }
        } finally {
            sinc.stop();
        }

        assertEquals("100", nfce.getCodStatus(), nfce.getMotivoStatus());
        assertEquals(contingencia.getChNFce(), nfce.getChNFce());
        assertEquals(contingencia.getnNf(), nfce.getnNf());
        assertFalse(nfce.getProtNfe().isEmpty());
        Document proc = nfeProc(nfce);
        assertEquals("9", texto(proc, "tpEmis"));
        assertEquals(nfce.getProtNfe(), texto(proc, "nProt"));
    }

    @Test
    void nfeDaVendaComClienteEAutorizadaEGuardada() throws Exception {
        vendaUnicoId = vendaFinalizada(true);
        Global.emissaoNfePdv = 1;

        // Principal.emitirNFe (NFeEnviar.enviar confere antes o motivoQueImpedeEmissao)
        RetornoDFe ret = NFeEnviar.enviar(vendaUnicoId);

        assertEquals("100", ret.getCodRetorno(), ret.getRetorno());
        VendaNFCe nfe = VendaNFeDAO.carregarNFe(vendaUnicoId);
        assertEquals("100", nfe.getCodStatus());
        assertTrue(Utilitarios.validaChaveDFe(nfe.getChNFce()), nfe.getChNFce());
        assertEquals("55", nfe.getChNFce().substring(20, 22));
        assertFalse(nfe.getProtNfe().isEmpty());
        assertEquals(3, VendaDAO.getByVendaId(vendaUnicoId).getIsSituacao());

        Document proc = nfeProc(nfe);
        assertEquals(nfe.getProtNfe(), texto(proc, "nProt"));
        assertEquals("52998224725", texto(proc, "CPF")); // destinatário: o cliente da venda
        assertEquals(0, new BigDecimal("65.79").compareTo(new BigDecimal(texto(proc, "vNF"))));
    }

    @Test
    void cancelamentoDaNFeRegistraOEvento135() throws Exception {
        vendaUnicoId = vendaFinalizada(true);
        Global.emissaoNfePdv = 1;
        assertEquals("100", NFeEnviar.enviar(vendaUnicoId).getCodRetorno());

        // PesquisaVenda.cancelarVenda, situação 3 (NF-e)
        Venda tmpVenda = VendaDAO.getByVendaId(vendaUnicoId);
        RetornoDFe ret = NFeCancelar.cancelar(tmpVenda.getElevaEmpresaId(), tmpVenda.getVendaUnicoId(), JUSTIFICATIVA);
        assertEquals("1", ret.getCodRetorno(), ret.getRetorno());
        assertTrue(VendaController.cancelarVenda(tmpVenda, JUSTIFICATIVA, Global.usuarioConectado.getUsuarioId()));

        VendaNFCe nfe = VendaNFeDAO.carregarNFe(vendaUnicoId);
        assertEquals("135", nfe.getCodStatus());
        assertFalse(nfe.getProtEvento().isEmpty());
        assertEquals(1, VendaDAO.getByVendaId(vendaUnicoId).getIsCancelado());
        assertTrue(arquivo(nfe, "_110111-procEventoNFe.xml").exists());
    }

    @Test
    void nfceDoRecebimentoDeCarneComCartaoEAutorizadaEGravadaNumaLinha() throws Exception {
        // RecebimentoParcela.finalizar com TEF e NFCeCarneTEF: os pacotes de pagamento gravados, entre aspas, e o cartão
        String pacotes = "PCT-" + System.nanoTime() + "','PCT-" + (System.nanoTime() + 1);
        ContaRecebimento conta = new ContaRecebimento();
        conta.setCliente(PessoaDAO.pesquisaListaClientes("Cliente Teste", Global.elevaEmpresa.getEmpresaId(), false).get(0));
        FormaRecebimento credito = new FormaRecebimento(2, "Cartão de Crédito", "03");
        credito.setIsTEF(1);
        credito.settBand("99");
        VendaRecebimento cartao = new VendaRecebimento();
        cartao.setFormaRecebimento(credito);
        cartao.setPrazoRecebimento(new PrazoRecebimento(1, "A vista"));
        cartao.setValorRecebimento(new BigDecimal("150.00"));
        cartao.setValorRecebido(new BigDecimal("150.00"));
        conta.setRecebimentos(new ArrayList<>(List.of(cartao)));

        RetornoDFe ret = NFCeEnviar.enviarRecebimentoCarne(pacotes, conta, new BigDecimal("150.00"));

        assertEquals("100", ret.getCodRetorno(), ret.getRetorno());
        String id = ("|" + pacotes.replace(",", "|") + "|").replace("'", "''");
        String chave = ret.getVendaNFCe().getChNFce();
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            try (ResultSet rs = st.executeQuery("SELECT chNFce, codStatus, protNfe FROM vendanfce WHERE vendaUnicoId = '" + id + "'")) {
                assertTrue(rs.next());
                assertEquals(chave, rs.getString("chNFce"));
                assertEquals("100", rs.getString("codStatus"));
                assertEquals(ret.getVendaNFCe().getProtNfe(), rs.getString("protNfe"));
                assertFalse(rs.next(), "uma só linha da NFC-e do carnê");
            }
            // gravaRetornoNFCe põe a NFC-e na fila de envio à API
            try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM velopdvsincapi WHERE tipo = 'vendaNFCe' AND JSON LIKE '%" + chave + "%'")) {
                assertTrue(rs.next());
                assertEquals(1, rs.getInt(1));
            }
        } finally {
            try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
                st.executeUpdate("DELETE FROM vendanfce WHERE vendaUnicoId = '" + id + "'");
                st.executeUpdate("DELETE FROM vendadfestatus WHERE vendaUnicoId = '" + id + "'");
                st.executeUpdate("DELETE FROM velopdvsincapi WHERE tipo = 'vendaNFCe' AND JSON LIKE '%" + chave + "%'");
            }
        }
        assertEquals(ret.getVendaNFCe().getProtNfe(), texto(nfeProc(ret.getVendaNFCe()), "nProt"));
    }

    /**
     * Venda de dois itens (2 x arroz 27,90 e 1 x refrigerante 9,99) lançados pelo código de barras e finalizada pelo
     * "Finalizar rápido" (dinheiro; Principal.finalizacaoVenda grava os dados fiscais); o diálogo da finalização fecha
     * sozinho e ela fica como pedido, que a relação de vendas transmite (PesquisaVenda: NFCeEnviar/NFeEnviar.enviar).
     * Com cliente, o cliente de teste escolhido na pesquisa de clientes (Principal.adicionaClienteVenda).
     */
    private static String vendaFinalizada(boolean comCliente) throws Exception {
        assertEquals(1, VendaDAOTest.vender("7891000000014", new BigDecimal("2")));
        String id = Global.venda.getVendaUnicoId();
        assertEquals(2, VendaDAOTest.vender("7891000000038", BigDecimal.ONE));
        if (comCliente) {
            Pessoa cliente = PessoaDAO.pesquisaListaClientes("Cliente Teste", Global.elevaEmpresa.getEmpresaId(), false).get(0);
            EventQueue.invokeAndWait(() -> Principal.adicionaClienteVenda(cliente, false));
        }
        EventQueue.invokeAndWait(Principal::finalizarRapido);
        assertEquals(1, VendaDAO.getByVendaId(id).getIsSituacao());
        return id;
    }

    /** O nfeProc guardado onde o programa guarda (Global.localSalvarXML/XML/ano/mês/chave.xml). */
    private static Document nfeProc(VendaNFCe nota) throws Exception {
        File xml = arquivo(nota, ".xml");
        assertTrue(xml.exists(), xml.getPath());
        Document doc = DocumentBuilderFactory.newNSInstance().newDocumentBuilder().parse(xml);
        assertEquals("nfeProc", doc.getDocumentElement().getLocalName());
        return doc;
    }

    private static File arquivo(VendaNFCe nota, String sufixo) {
        String dhEmi = nota.getDhEmi();
        return pastaXml.resolve("XML").resolve(dhEmi.substring(0, 4)).resolve(dhEmi.substring(5, 7))
                .resolve(nota.getChNFce() + sufixo).toFile();
    }

    private static String texto(Document doc, String nome) {
        return doc.getElementsByTagNameNS(NS, nome).item(0).getTextContent();
    }
}
