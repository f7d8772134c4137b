/*
 * Every 1800 seconds, starting at once, looks up the current company's recent sales whose NFC-e
 * was issued in contingency and still has status 0, and transmits each one through
 * NFCeEnviar.enviar. start schedules executeTask on a one-thread scheduler, and stop sets
 * isShutdown and shuts that scheduler down, first gently and then forcibly. There is no back-off:
 * the interval is fixed.
 */
package br.com.solravo.velopdv.sinc;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.dfe.NFCeEnviar;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SincTransmissaoContingencia {

    private PreparedStatement stmConsulta = null;
    private ResultSet rsConsulta = null;
    private Connection conexaoConsulta = null;
    /**
     * Static SQL text, assigned again by each constructor call.
     */
    private static String consultaNFCeEnviar = "";
    public static boolean isTransmitindo = false;

    /**
     * The filters on vns columns keep only sales that have a vendanfce row, despite the LEFT JOIN.
     * The window is one day back from the end time: at 09:00 today, NOW() minus a day is 09:00
     * yesterday, so a sale that ended yesterday at 10:00 matches until 10:00 today.
     */
    public SincTransmissaoContingencia() {

        /*
        Consulta as NFC-e em contingência ainda não transmitidas
    */
        consultaNFCeEnviar
                = " SELECT "
                + "      v.vendaUnicoId "
                + " FROM "
                + "      venda v "
                + " LEFT JOIN "
                + "      vendanfce vns ON vns.vendaUnicoId = v.vendaUnicoId "
                + " WHERE "
                + "      v.elevaEmpresaId = ? "
                + " AND "
                + "      vns.isContigencia = 1 "
                + " AND "
                + "      vns.codStatus = 0 "
                + " AND "
                + "      v.isCancelado = 0 "
                + " AND "
                + "      CONCAT(v.datafim, ' ', v.horafim) >= NOW() - INTERVAL 1 DAY;";
    }

    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> taskFuture;
    /**
     * 1800 seconds is 30 minutes. Being final, this delay is never changed.
     */
    private final long currentDelay = 1800; // valor inicial em segundos
    private volatile boolean isShutdown = false;

    public void start() {
        if (!isShutdown) {
            taskFuture = scheduler.scheduleWithFixedDelay(
                    this::executeTask,
                    0,
                    currentDelay,
                    TimeUnit.SECONDS
            );
        }
    }

    private void executeTask() {
        if (isShutdown) {
            return;
        }

        stmConsulta = null;
        rsConsulta = null;
        conexaoConsulta = null;

        try {
            conexaoConsulta = ConexaoManager.getConnexaoLocal();
            stmConsulta = conexaoConsulta.prepareStatement(consultaNFCeEnviar);

            // Binds the company id from Global.elevaEmpresa. If that is null, the exception ends
            // the run in the catch block.
            stmConsulta.setInt(1, Global.elevaEmpresa.getEmpresaId());
            VeloLog.logInfo("CONSULTANDO CONTINGENCIA: " + stmConsulta);
            rsConsulta = stmConsulta.executeQuery();
            // Sales are sent one at a time while the result set stays open. An exception from one
            // send skips the remaining sales until the next run.
            while (rsConsulta.next()) {
                VeloLog.logInfo("TRANSMITINDO CONTINGENCIA");
                NFCeEnviar.enviar(rsConsulta.getString("vendaUnicoId"));
            }
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao executar a tarefa ", ex);
        } finally {
            ConexaoManager.fechar(stmConsulta, rsConsulta, conexaoConsulta);
        }
    }

    /**
     * cancel(true) interrupts a running transmission. After that, the scheduler gets up to 10
     * seconds to stop, and then 10 more after shutdownNow.
     */
    public void stop() {
        isShutdown = true;
        if (taskFuture != null) {
            taskFuture.cancel(true);
        }
        scheduler.shutdown();
        try {
            if (!scheduler.awaitTermination(10, TimeUnit.SECONDS)) {
                scheduler.shutdownNow();
                if (!scheduler.awaitTermination(10, TimeUnit.SECONDS)) {
                    VeloLog.logErro("Scheduler não finalizou adequadamente");
                }
            }
        } catch (InterruptedException ex) {
            scheduler.shutdownNow();
            Thread.currentThread().interrupt();
            VeloLog.logErro("Interrompido durante shutdown do scheduler", ex);
        }
    }
}
