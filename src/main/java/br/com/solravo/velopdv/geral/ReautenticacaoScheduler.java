package br.com.solravo.velopdv.geral;

import br.com.solravo.velopdv.api.service.ValidacaoService;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.ElevaPDV;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Reautenticação periódica do PDV na API: repete a validação do serial
 * ({@link ValidacaoService#validaPdvSerial}) para renovar o token da API em
 * {@link Global#elevaPDV}. A validação continua valendo: só uma resposta válida
 * do servidor substitui o PDV em memória.
 */
public class ReautenticacaoScheduler {

    /** Intervalo entre as reautenticações. */
    private static final long INTERVALO_HORAS = 4;

    private ScheduledExecutorService executor;

    public synchronized void iniciar() {
        if (executor != null) {
            return;
        }
        executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "ReautenticacaoScheduler");
            t.setDaemon(true);
            return t;
        });
        executor.scheduleWithFixedDelay(ReautenticacaoScheduler::reautenticar, INTERVALO_HORAS, INTERVALO_HORAS,
                TimeUnit.HOURS);
    }

    public synchronized void parar() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Valida o PDV no servidor e, se a resposta for válida, guarda o PDV
     * devolvido (com o token novo). Devolve {@code true} se reautenticou.
     */
    public static boolean reautenticar() {
        try {
            ElevaPDV pdv = ValidacaoService.validaPdvSerial(Global.SERIAL_CRYPT, Global.MAC_ADDRESS, Global.DISK_NS,
                    Global.BIOS_NS, Global.MB_NS, Global.CPU_NAME);
            if (pdv != null && pdv.getElevaPdvId() > 0) {
                Global.elevaPDV = pdv;
                VeloLog.logInfo("PDV reautenticado na API");
                return true;
            }
        } catch (Exception ex) {
            VeloLog.logErro("Não foi possível reautenticar o PDV na API", ex);
        }
        return false;
    }
}
