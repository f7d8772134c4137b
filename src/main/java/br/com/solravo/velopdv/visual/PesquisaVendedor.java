package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.dao.PessoaDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.Pessoa;

import java.util.List;

/**
 * Pesquisa de vendedores (usuários com a permissão de vendedor na empresa), pelo nome. Quando o
 * vendedor não é obrigatório a lista começa por "(SEM VENDEDOR)", código 0, que o chamador usa
 * para remover o vendedor. Mesma tela da {@link PesquisaCliente}; o chamador lê getPessoaSelecionada().
 */
public class PesquisaVendedor extends PesquisaCliente {

    public PesquisaVendedor(java.awt.Frame parent, boolean modal) {
        super(parent, modal, "Pesquisar vendedor");
        esconderDetalhes();
    }

    @Override
    protected List<Pessoa> listar(String texto) {
        return PessoaDAO.pesquisaListaVendedores(texto, Global.elevaEmpresa.getEmpresaId());
    }

    @Override
    protected void carregarSaldos(Pessoa pessoa) {
        // vendedor não tem pontos nem crédito na venda
    }
}
