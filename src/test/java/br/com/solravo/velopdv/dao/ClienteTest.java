package br.com.solravo.velopdv.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.api.config.UnirestConfig;
import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.Endereco;
import br.com.solravo.velopdv.model.Estado;
import br.com.solravo.velopdv.model.Municipio;
import br.com.solravo.velopdv.model.Pais;
import br.com.solravo.velopdv.model.Pessoa;
import br.com.solravo.velopdv.model.PessoaCredito;
import br.com.solravo.velopdv.visual.CadastrarCliente;
import br.com.solravo.velopdv.visual.InserirCliente;
import br.com.solravo.velopdv.visual.PesquisarCreditoBarras;
import br.com.solravo.velopdv.visual.PopCreditoCliente;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Cadastro de cliente (CadastrarCliente.gravarCliente), cliente pelo CPF/CNPJ para a venda
 * (InserirCliente.localizarCliente) e crédito do cliente no recebimento (PesquisarCreditoBarras,
 * PopCreditoCliente). A API do PDV é um servidor local que responde como ela; o banco é o local
 * (bash db/servidor.sh).
 */
class ClienteTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    private HttpServer servidor;
    private String urlOriginal;
    private final Map<String, String> recebido = new ConcurrentHashMap<>();

    @BeforeAll
    static void dados() throws Exception {
        IconFontSwing.register(FontAwesome.getIconFont()); // como o MainPDV faz antes de usar o Global
        DadosTeste.carregar();
        UnirestConfig.configure();
        Global.veloIdCrypt = "1";
        Global.elevaEmpresa = UtilsDAO.selecionarEmpresaLocal(1);
    }

    @BeforeEach
    void sobe() throws Exception {
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/", troca -> {
            String caminho = troca.getRequestURI().getPath().substring(1);
            String query = troca.getRequestURI().getQuery();
            String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            recebido.put(caminho, query + " " + corpo);
            String resposta = "";
            if (caminho.equals("pessoa")) {
                // a API grava e devolve o cliente com o código
                ObjectNode pessoa = (ObjectNode) JSON.readTree(corpo);
                pessoa.put("pessoaId", 9101);
                resposta = pessoa.toString();
            } else if (caminho.equals("verificaCpfCnpjPessoa") && query.contains("cpfCnpj=11144477735")) {
                resposta = "{\"pessoaId\":9102,\"nomeRazaoSocial\":\"Cliente da Retaguarda\",\"cpfCnpj\":\"11144477735\",\"tipoPessoa\":1,"
                        + "\"endereco\":{\"logradouro\":\"Rua B\",\"numero\":\"2\",\"bairro\":{\"bairro\":\"Centro\"},"
                        + "\"municipio\":{\"municipio\":\"Campinas\",\"municipioCodigoIbge\":3509502},\"estado\":{\"sigla\":\"SP\"},"
                        + "\"pais\":{\"pais\":\"Brasil\",\"codigoIbgePais\":1058},\"cep\":\"13010000\"}}";
            } else if (caminho.equals("pesquisarPessoaCredito") && query.contains("codBarras=2000000000017")) {
                resposta = "{\"pessoaCreditoId\":7,\"pessoaId\":1,\"pessoaNome\":\"Cliente Teste\",\"valor\":25.50,\"isAtivo\":1,"
                        + "\"codBarras\":\"2000000000017\",\"registroUnicoId\":\"cred-7\"}";
            } else if (caminho.equals("pesquisarPessoaCredito") && query.contains("codBarras=2000000000024")) {
                resposta = "{\"pessoaCreditoId\":8,\"pessoaId\":1,\"valor\":10.00,\"isAtivo\":0,\"codBarras\":\"2000000000024\"}";
            } else if (caminho.equals("saldoPessoaCredito")) {
                resposta = "80.00";
            }
            byte[] bytes = resposta.getBytes(StandardCharsets.UTF_8);
            troca.sendResponseHeaders(resposta.isEmpty() ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream os = troca.getResponseBody()) {
                os.write(bytes);
            }
        });
        servidor.start();
        urlOriginal = DataSource.urlPDVAPI;
        DataSource.urlPDVAPI = "http://127.0.0.1:" + servidor.getAddress().getPort() + "/";
    }

    @AfterEach
    void desce() throws Exception {
        DataSource.urlPDVAPI = urlOriginal;
        servidor.stop(0);
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            st.executeUpdate("DELETE FROM pessoa WHERE pessoaId IN (9101, 9102)");
        }
    }

    @Test
    void cadastroGravaNaApiEComOCodigoDelaNoBancoLocal() throws Exception {
        Pessoa novo = new Pessoa("Maria Cadastro");
        novo.setTipoPessoa(1);
        novo.setCpfCnpj("39053344705");
        novo.setTelefone("11988887777");
        novo.setEmpresaId(1);
        novo.setLimite(new BigDecimal("150.00"));
        novo.setEndereco(new Endereco(0, new Pais("Brasil", 1058), new Estado("SP"), new Municipio("São Paulo", 3550308),
                "Sé", "20", "01001000", "", "Praça da Sé", ""));

        Pessoa gravado = CadastrarCliente.gravarCliente(novo);

        assertNotNull(gravado);
        assertEquals(9101, gravado.getPessoaId());
        assertTrue(recebido.get("pessoa").contains("\"cpfCnpj\":\"39053344705\""));
        List<Pessoa> local = PessoaDAO.pesquisaListaClientes("39053344705", 1, false);
        assertEquals(1, local.size());
        assertEquals(9101, local.get(0).getPessoaId());
        assertEquals("Maria Cadastro", local.get(0).getNomeRazaoSocial());
        assertEquals("São Paulo", local.get(0).getEndereco().getMunicipio().getMunicipio());
        assertEquals(0, new BigDecimal("150.00").compareTo(local.get(0).getLimiteTotal()));
    }

    @Test
    void clienteDaVendaPeloCpfVemDoBancoLocalOuDaApi() {
        // no banco local: não consulta a API
        Pessoa local = InserirCliente.localizarCliente("52998224725");
        assertEquals(1, local.getPessoaId());
        assertNull(recebido.get("verificaCpfCnpjPessoa"));

        // só na API: passa a ficar no banco local
        Pessoa daApi = InserirCliente.localizarCliente("11144477735");
        assertEquals(9102, daApi.getPessoaId());
        assertEquals("Campinas", PessoaDAO.pesquisaClienteById(9102).getEndereco().getMunicipio().getMunicipio());

        // em nenhum dos dois
        assertNull(InserirCliente.localizarCliente("87748248800"));
    }

    @Test
    void creditoPeloCodigoDeBarrasSoQuandoAtivo() {
        PessoaCredito credito = PesquisarCreditoBarras.pesquisarCredito("2000000000017");
        assertEquals(0, new BigDecimal("25.50").compareTo(credito.getValor()));
        assertEquals("cred-7", credito.getRegistroUnicoId());

        assertNull(PesquisarCreditoBarras.pesquisarCredito("2000000000024"));
        assertNull(PesquisarCreditoBarras.pesquisarCredito("2999999999999"));
    }

    @Test
    void saldoDeCreditoDescontaOJaLancadoNaVenda() {
        assertEquals(0, new BigDecimal("50.00").compareTo(PopCreditoCliente.saldoDisponivel(1, new BigDecimal("30.00"))));
        assertEquals(0, BigDecimal.ZERO.compareTo(PopCreditoCliente.saldoDisponivel(1, new BigDecimal("100.00"))));
    }
}
