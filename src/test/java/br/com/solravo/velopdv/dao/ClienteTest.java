package br.com.solravo.velopdv.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.model.Endereco;
import br.com.solravo.velopdv.model.Estado;
import br.com.solravo.velopdv.model.Municipio;
import br.com.solravo.velopdv.model.Pais;
import br.com.solravo.velopdv.model.Pessoa;
import br.com.solravo.velopdv.model.PessoaCredito;
import br.com.solravo.velopdv.teste.ApiTeste;
import br.com.solravo.velopdv.visual.CadastrarCliente;
import br.com.solravo.velopdv.visual.InserirCliente;
import br.com.solravo.velopdv.visual.PesquisarCreditoBarras;
import br.com.solravo.velopdv.visual.PopCreditoCliente;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Cadastro de cliente (CadastrarCliente.gravarCliente), cliente pelo CPF/CNPJ para a venda
 * (InserirCliente.localizarCliente) e crédito do cliente no recebimento (PesquisarCreditoBarras,
 * PopCreditoCliente), contra o stand-in da API: os clientes e créditos são os da retaguarda (base_1).
 */
class ClienteTest {

    @BeforeAll
    static void retaguarda() throws Exception {
        ApiTeste.preparar();
        apagar();
        ApiTeste.retaguarda("INSERT INTO pessoa (pessoaId, nomeRazaoSocial, isTipo, cpfCnpj, elevaEmpresaId, isCliente, logradouro, numero,"
                + " bairro, cidade, codigoIbge, estado, cep, pais, codigoIbgePais) VALUES (9102, 'Cliente da Retaguarda', 1, '11144477735', 1, 1,"
                + " 'Rua B', '2', 'Centro', 'Campinas', 3509502, 'SP', '13010000', 'Brasil', 1058),"
                + " (9104, 'Outro da Retaguarda', 1, '52998224725', 1, 1, '', '', '', '', 0, '', '', '', 0)");
        ApiTeste.retaguarda("INSERT INTO pessoacredito (pessoaId, tipoRegistro, valor, codBarras, registroUnicoId, isAtivo)"
                + " VALUES (9102, 1, 25.50, '2888000000017', 'cred-7', 1), (9102, 1, 10.00, '2888000000024', 'cred-8', 0)");
    }

    @AfterAll
    static void apagar() throws Exception {
        ApiTeste.retaguarda("DELETE FROM pessoacredito WHERE codBarras IN ('2888000000017', '2888000000024')");
        ApiTeste.retaguarda("DELETE FROM pessoa WHERE pessoaId IN (9102, 9104) OR cpfCnpj = '39053344705'");
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            st.executeUpdate("DELETE FROM pessoa WHERE pessoaId = 9102 OR cpfCnpj = '39053344705'");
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
        assertEquals("Maria Cadastro 39053344705 São Paulo", ApiTeste.daRetaguarda(
                "SELECT CONCAT(nomeRazaoSocial, ' ', cpfCnpj, ' ', cidade) FROM pessoa WHERE pessoaId = ?", gravado.getPessoaId()));
        List<Pessoa> local = PessoaDAO.pesquisaListaClientes("39053344705", 1, false);
        assertEquals(1, local.size());
        assertEquals(gravado.getPessoaId(), local.get(0).getPessoaId());
        assertEquals("Maria Cadastro", local.get(0).getNomeRazaoSocial());
        assertEquals("São Paulo", local.get(0).getEndereco().getMunicipio().getMunicipio());
        assertEquals(0, new BigDecimal("150.00").compareTo(local.get(0).getLimiteTotal()));
    }

    @Test
    void clienteDaVendaPeloCpfVemDoBancoLocalOuDaApi() {
        // no banco local: é o local (a retaguarda tem o CPF em outro cliente)
        assertEquals(1, InserirCliente.localizarCliente("52998224725").getPessoaId());

        // só na API: passa a ficar no banco local
        Pessoa daApi = InserirCliente.localizarCliente("11144477735");
        assertEquals(9102, daApi.getPessoaId());
        assertEquals("Campinas", PessoaDAO.pesquisaClienteById(9102).getEndereco().getMunicipio().getMunicipio());

        // em nenhum dos dois
        assertNull(InserirCliente.localizarCliente("87748248800"));
    }

    @Test
    void creditoPeloCodigoDeBarrasSoQuandoAtivo() {
        PessoaCredito credito = PesquisarCreditoBarras.pesquisarCredito("2888000000017");
        assertEquals(0, new BigDecimal("25.50").compareTo(credito.getValor()));
        assertEquals("cred-7", credito.getRegistroUnicoId());

        assertNull(PesquisarCreditoBarras.pesquisarCredito("2888000000024"));
        assertNull(PesquisarCreditoBarras.pesquisarCredito("2888999999999"));
    }

    @Test
    void saldoDeCreditoDescontaOJaLancadoNaVenda() {
        assertEquals(0, new BigDecimal("15.50").compareTo(PopCreditoCliente.saldoDisponivel(9102, new BigDecimal("10.00"))));
        assertEquals(0, BigDecimal.ZERO.compareTo(PopCreditoCliente.saldoDisponivel(9102, new BigDecimal("100.00"))));
    }
}
