/*
 * Periodically sends pending local sync records to the API and records the outcome of each send.
 * start schedules executeTask on a one-thread scheduler. Each run reads up to 20 rows with
 * isEnviado 0 or 2 into the shared static listaComandos, hands them to enviarJSONs, which sends
 * each one and writes back 1 or 2, then retunes the delay: any failure switches to 120 seconds,
 * and a clean batch returns to 3. stop sets isShutdown, which the task, the per-row loop and
 * rescheduling all check, and then shuts the scheduler down.
 */
package br.com.solravo.velopdv.sinc;

import br.com.solravo.velopdv.api.service.SincApiService;
import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.enums.TipoSincronismoApi;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.VeloPdvSincApi;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SincPdvParaApi {

    /**
     * JDBC handles are reset at the start of each run and closed in its finally block, so they
     * live for one run only.
     */
    private PreparedStatement stmConsulta = null;
    private PreparedStatement stmAtualiza = null;
    private ResultSet rsConsulta = null;
    private Connection conexaoConsulta = null;
    private Connection conexaoAtualiza = null;
    /**
     * The SQL texts are static but assigned by the constructor, so each new instance writes the
     * same text again.
     */
    private static String consultaJSONaEnviar = "";
    private static String atualizaEnviado = "";
    /**
     * Static, so all instances share this list; a run fills it and clears it in its finally block.
     */
    private static List<VeloPdvSincApi> listaComandos = new ArrayList<>();
    /**
     * Set true once enviarJSONs starts and reset in executeTask's finally block, so it reads true
     * while a batch is being sent.
     */
    public static boolean isExecutandoUpdate = false;

    /**
     * Pending rows are those with status 0, not yet sent, or 2, failed. LIMIT 20 caps each batch,
     * so a backlog of 50 rows drains over three runs.
     */
    public SincPdvParaApi() {
        /*
        Consulta os registros ainda não enviados ou com falha no envio
        */
        consultaJSONaEnviar
                = " SELECT"
                + "          veloPdvSincApiId, JSON, tipo, acao "
                + " FROM "
                + "          velopdvsincapi "
                + " WHERE "
                + "          isEnviado IN(0, 2) "
                + " LIMIT 20";

        /*
        Atualiza o registro criado como enviado
        */
        atualizaEnviado
                = "UPDATE velopdvsincapi "
                + "SET isEnviado = ? "
                + "WHERE veloPdvSincApiId = ? ";
    }

    /**
     * With a single thread, runs never overlap, even after reScheduleTask submits a new schedule.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> taskFuture;
    private long currentDelay = 3; // valor inicial em segundos
    private volatile boolean isShutdown = false;

    /**
     * The initial delay of 0 makes the first run immediate; later runs wait currentDelay after the
     * previous run ends.
     */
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
            stmConsulta = conexaoConsulta.prepareStatement(consultaJSONaEnviar);
            rsConsulta = stmConsulta.executeQuery();

            while (rsConsulta.next()) {
                // If tipo matches no TipoSincronismoApi constant, valueOf throws and the whole run
                // ends in the catch block. The rows stay pending.
                listaComandos.add(new VeloPdvSincApi(
                        rsConsulta.getInt("veloPdvSincApiId"),
                        rsConsulta.getString("JSON"),
                        TipoSincronismoApi.valueOf(rsConsulta.getString("tipo")),
                        rsConsulta.getInt("acao")
                ));
            }

            // An empty batch returns without touching the delay; the finally block still closes
            // resources and clears the list.
            if (listaComandos.size() < 1) {
                return;
            }

            // If one of 20 sends fails, the delay becomes 120 seconds. The failed row, now marked
            // 2, is fetched again on the next run.
            boolean success = enviarJSONs(listaComandos);
            if (!success) {
                currentDelay = 120;
                reScheduleTask(currentDelay);
            } else {
                // Rescheduling happens only when the delay changes, so repeated clean runs keep
                // the existing timer.
                if (currentDelay != 3) {
                    currentDelay = 3;
                    reScheduleTask(currentDelay);
                }
            }

        } catch (Exception ex) {
            VeloLog.logErro("Erro ao executar a tarefa ", ex);
        } finally {
            ConexaoManager.fechar(stmConsulta, rsConsulta, conexaoConsulta);
            listaComandos.clear();
            isExecutandoUpdate = false;
        }
    }

    /**
     * cancel(false) lets the calling run finish. The new schedule waits newDelay before its first
     * run, so the run after a failure comes 120 seconds later.
     */
    private void reScheduleTask(long newDelay) {
        if (isShutdown) {
            return;
        }

        if (taskFuture != null) {
            taskFuture.cancel(false);
        }

        currentDelay = newDelay;
        taskFuture = scheduler.scheduleWithFixedDelay(
                this::executeTask,
                currentDelay,
                currentDelay,
                TimeUnit.SECONDS
        );
    }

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

    /**
     * Envia os registros para a API e atualiza o status de envio de cada um
     */
    private synchronized boolean enviarJSONs(List<VeloPdvSincApi> listaComandos) {

        // Stays true only if every row was both sent successfully and updated without an
        // exception.
        boolean ret = true;
        isExecutandoUpdate = true;

        for (VeloPdvSincApi log : listaComandos) {

            // Rows skipped by a shutdown keep their old status and are fetched again once the task
            // runs again.
            if (isShutdown) {
                break;
            }

            conexaoAtualiza = null;
            stmAtualiza = null;

            try {
                conexaoAtualiza = ConexaoManager.getConnexaoLocal();
                stmAtualiza = conexaoAtualiza.prepareStatement(atualizaEnviado);

                // The send happens before the status UPDATE. If the UPDATE then throws, the row
                // stays pending and may be sent again on a later run.
                boolean enviouSucesso = SincApiService.enviar(log);

                // 1 marks a successful send and 2 a failed one, and both rows are fetched again
                // only if they hold 2.
                stmAtualiza.setInt(1, enviouSucesso ? 1 : 2);

                if (!enviouSucesso) {
                    VeloLog.logErro("Erro no envio LogId: " + log.getVeloPdvSincApiId());
                    ret = false;
                }

                stmAtualiza.setInt(2, log.getVeloPdvSincApiId());
                stmAtualiza.execute();

            } catch (Exception ex) {
                // Reached on a failure to connect, prepare, send or update. The row keeps its
                // previous status.
                VeloLog.logErro("Erro de conexão com a API: " + log.getJSON() + " - LogId = " + log.getVeloPdvSincApiId(), ex);
                ret = false;
            } finally {
                
                ConexaoManager.fechar(stmAtualiza, conexaoAtualiza);
                
            }

        }

        return ret;

    }

}
