package br.com.solravo.velopdv.model;

/**
 * Grupo de produto na representação mínima: o {@code toString()} é o próprio
 * nome do grupo.
 */
public class GrupoProdutoTouch {

    private final int produtoGrupoId;
    private final String grupo;

    public GrupoProdutoTouch(int produtoGrupoId, String grupo) {
        this.produtoGrupoId = produtoGrupoId;
        this.grupo = grupo;
    }

    public int getProdutoGrupoId() {
        return produtoGrupoId;
    }

    public String getGrupo() {
        return grupo;
    }

    @Override
    public String toString() {
        return grupo;
    }
}
