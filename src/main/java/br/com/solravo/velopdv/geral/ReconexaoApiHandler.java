package br.com.solravo.velopdv.geral;

import br.com.solravo.velopdv.api.http.ApiCircuitBreaker;
import br.com.solravo.velopdv.log.VeloLog;

/**
 * Acompanha a queda e a volta da API pelo {@link ApiCircuitBreaker}. Quando a
 * API volta e o PDV está sem token (validado offline na abertura), reautentica
 * o PDV para que as chamadas seguintes voltem a ser autorizadas.
 */
public class ReconexaoApiHandler {

    private static final ReconexaoApiHandler INSTANCE = new ReconexaoApiHandler();

    private ReconexaoApiHandler() {
    }

    public static ReconexaoApiHandler getInstance() {
        return INSTANCE;
    }

    /** Passa a ouvir as mudanças de estado da API. */
    public void registrar() {
        ApiCircuitBreaker.getInstance().setStateChangeListener(this::aoMudarEstado);
    }

    private void aoMudarEstado(Boolean online) {
        if (!Boolean.TRUE.equals(online)) {
            VeloLog.logInfo("[Reconexao] API fora do ar");
            return;
        }
        VeloLog.logInfo("[Reconexao] API de volta");
        if (!Global.isApiAutenticada()) {
            // fora da thread que completou a chamada HTTP
            new Thread(ReautenticacaoScheduler::reautenticar, "ReconexaoApi").start();
        }
    }
}
