package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.dao.PessoaDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.Pessoa;

import java.util.List;

/**
 * Pesquisa de transportadores (fornecedores com transporte) do banco local, para o frete da venda.
 * Mesma tela da {@link PesquisaCliente}; o chamador lê getPessoaSelecionada().
 */
public class PesquisaFornecedor extends PesquisaCliente {

    public PesquisaFornecedor(java.awt.Frame parent, boolean modal) {
        super(parent, modal, "Pesquisar transportador");
    }

    @Override
    protected List<Pessoa> listar(String texto) {
        return PessoaDAO.pesquisaListaClientes(texto, Global.elevaEmpresa.getEmpresaId(), true);
    }

    @Override
    protected void carregarSaldos(Pessoa pessoa) {
        // transportador não tem pontos nem crédito na venda
    }
}
