package br.com.solravo.velopdv.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.IntermediadorMarketplace;
import br.com.solravo.velopdv.model.Pessoa;
import br.com.solravo.velopdv.model.ProdutoTabelaPreco;


import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * As listas das pesquisas de cliente, transportador, vendedor, tabela de preço e intermediador, pelo
 * que os diálogos chamam (PessoaDAO, ProdutoDAO, IntermediadorMarketplaceDAO), no banco local
 * (bash db/servidor.sh) com os dados de teste e as linhas que este teste põe.
 */
class PesquisasTest {

    @BeforeAll
    static void dados() throws Exception {
        DadosTeste.carregar();
        Global.elevaEmpresa = UtilsDAO.selecionarEmpresaLocal(1);
        Global.isSempreSolicitarVendedor = false;
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            apagar(st);
            st.executeUpdate("INSERT INTO pessoa (pessoaId, nomeRazaoSocial, isTipo, cpfCnpj, telefone, elevaEmpresaId, isCliente,"
                    + " isFornecedor, isTransporte) VALUES (9201, 'Transportes Rapido Ltda', 2, '11444777000161', '1133334444', 1, 0, 1, 1),"
                    + " (9202, 'Fornecedor Sem Frete Ltda', 2, '45997418000153', '', 1, 0, 1, 0)");
            st.executeUpdate("INSERT INTO elevausuariopermissaoempresa (elevaUsuarioId, elevaEmpresaId, elevaUsuarioPermissaoId, valor)"
                    + " VALUES (1, 1, 6, '1')");
            st.executeUpdate("INSERT INTO produtotabelapreco (produtoTabelaPrecoId, tabelaPreco, isAtivo, isTipoTabelaPreco, percentualPreco)"
                    + " VALUES (9201, 'ATACADO TESTE', 1, 1, 5.0000), (9202, 'ANTIGA TESTE', 0, 1, 3.0000)");
            st.executeUpdate("INSERT INTO intermediadormarketplace (intermediadorMarketplaceId, cnpj, nomeMarketplace, identificador, isPrincipal)"
                    + " VALUES (9201, '03007331000141', 'Marketplace Teste', 'loja-teste', 0)");
        }
    }

    @AfterAll
    static void limpar() throws Exception {
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            apagar(st);
        }
    }

    private static void apagar(Statement st) throws Exception {
        st.executeUpdate("DELETE FROM pessoa WHERE pessoaId IN (9201, 9202)");
        st.executeUpdate("DELETE FROM elevausuariopermissaoempresa WHERE elevaUsuarioId = 1 AND elevaUsuarioPermissaoId = 6");
        st.executeUpdate("DELETE FROM produtotabelapreco WHERE produtoTabelaPrecoId IN (9201, 9202)");
        st.executeUpdate("DELETE FROM intermediadormarketplace WHERE intermediadorMarketplaceId = 9201");
    }

    private static List<Integer> ids(List<Pessoa> pessoas) {
        return pessoas.stream().map(Pessoa::getPessoaId).collect(Collectors.toList());
    }

    @Test
    void clienteAchadoPorNomeCpfCodigoOuTelefoneSemFornecedores() {
        assertEquals(List.of(1), ids(PessoaDAO.pesquisaListaClientes("CLIENTE TESTE", 1, false)));
        assertEquals(List.of(1), ids(PessoaDAO.pesquisaListaClientes("529.982.247-25", 1, false)));
        assertEquals(List.of(1), ids(PessoaDAO.pesquisaListaClientes("(11) 99999-0000", 1, false)));
        assertTrue(PessoaDAO.pesquisaListaClientes("TRANSPORTES", 1, false).isEmpty());
    }

    @Test
    void transportadorSoFornecedorComTransporte() {
        assertEquals(List.of(9201), ids(PessoaDAO.pesquisaListaClientes("LTDA", 1, true)));
    }

    @Test
    void vendedoresComPermissaoDepoisDoSemVendedor() {
        List<Pessoa> vendedores = PessoaDAO.pesquisaListaVendedores("OPERADOR", 1);
        assertEquals(List.of(0, 1), ids(vendedores));
        assertEquals("Operador Teste", vendedores.get(1).getNomeRazaoSocial());
    }

    @Test
    void tabelaDePrecoSoAtivasPeloNome() {
        List<ProdutoTabelaPreco> tabelas = ProdutoDAO.listarTabelasDePrecos("TESTE", 1);
        assertEquals(1, tabelas.size());
        assertEquals(9201, tabelas.get(0).getProdutoTabelaPrecoId());
    }

    @Test
    void intermediadorPeloIdentificadorEAOperacaoSemIntermediador() {
        List<IntermediadorMarketplace> lista = new IntermediadorMarketplaceDAO().pesquisaListaIntermediadores("LOJA-TESTE", 1);
        assertEquals(Set.of(0, 9201), lista.stream().map(IntermediadorMarketplace::getIntermediadorMarketplaceId).collect(Collectors.toSet()));
        assertEquals("03007331000141", lista.stream().filter(i -> i.getIntermediadorMarketplaceId() == 9201).findFirst().get().getCNPJ());
    }
}
