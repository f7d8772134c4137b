/*
 * Gathers message text under a status that starts OK; each adicionaRetorno appends its message,
 * and any non-empty one sets ERRO, which nothing here resets.
 */
package br.com.solravo.velopdv.model;

public class RetornoSincronismoAPI
{
    private Situacao situacao = Situacao.OK;
    private String retornos = "";

    public Situacao getSituacao()
    {
        return situacao;
    }

    public void setSituacao(Situacao situacao)
    {
        this.situacao = situacao;
    }

    public String getRetornos()
    {
        return retornos;
    }

    public void setRetornos(String retornos)
    {
        this.retornos = retornos;
    }

    public void adicionaRetorno(String mensagem)
    {
        // Empty text is appended without changing the status; null throws NullPointerException.
        if(!mensagem.equalsIgnoreCase(""))
            situacao = Situacao.ERRO;

        retornos += mensagem;
    }

    public boolean situacaoOk()
    {
        return situacao == Situacao.OK;
    }

    private enum Situacao{
        OK,
        ERRO
    }
}
