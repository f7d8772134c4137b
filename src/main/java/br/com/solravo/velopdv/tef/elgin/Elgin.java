/*
 * Wraps the native Elgin TEF library with lower-camel-case methods. Each method passes its
 * arguments unchanged to the shared ElginApi.API instance and returns that result as is.
 * Initializing this class reads ElginApi.API, so the library is loaded at that point, and a load
 * failure surfaces there.
 */
package br.com.solravo.velopdv.tef.elgin;

public class Elgin
{
    /**
     * Shared by all Elgin instances, so every instance talks to the one loaded library.
     */
    private static final ElginApi API = ElginApi.API;

    public int getProdutoTef() {
        return API.GetProdutoTef();
    }

    public String getClientTCP() {
        return API.GetClientTCP();
    }

    public String setClientTCP(String ip, int porta) {
        return API.SetClientTCP(ip, porta);
    }

    public String configurarDadosPDV(String textoPinpad, String versaoAC, String nomeEstabelecimento, String loja, String identificadorPontoCaptura) {
        return API.ConfigurarDadosPDV(textoPinpad, versaoAC, nomeEstabelecimento, loja, identificadorPontoCaptura);
    }

    public String iniciarOperacaoTEF(String dadosCaptura) {
        return API.IniciarOperacaoTEF(dadosCaptura);
    }

    public String recuperarOperacaoTEF(String dadosCaptura) {
        return API.RecuperarOperacaoTEF(dadosCaptura);
    }

    public String realizarPagamentoTEF(int codigoOperacao, String dadosCaptura, boolean novaTransacao) {
        return API.RealizarPagamentoTEF(codigoOperacao, dadosCaptura, novaTransacao);
    }

    public String realizarAdmTEF(int codigoOperacao, String dadosCaptura, boolean novaTransacao) {
        return API.RealizarAdmTEF(codigoOperacao, dadosCaptura, novaTransacao);
    }

    /**
     * The Boolean is unboxed for the native call, so passing null throws NullPointerException.
     */
    public String realizarPixTEF(String dadosCaptura, Boolean novaTransacao) {
        return API.RealizarPixTEF(dadosCaptura, novaTransacao);
    }

    public String confirmarOperacaoTEF(int id, int acao) {
        return API.ConfirmarOperacaoTEF(id, acao);
    }

    public String finalizarOperacaoTEF(int id) {
        return API.FinalizarOperacaoTEF(id);
    }

    public String realizarColetaPinPad(int tipoColeta, boolean confirmar) {
        return API.RealizarColetaPinPad(tipoColeta, confirmar);
    }

    public String confirmarCapturaPinPad(int tipoCaptura, String dadosCaptura) {
        return API.ConfirmarCapturaPinPad(tipoCaptura, dadosCaptura);
    }
}
