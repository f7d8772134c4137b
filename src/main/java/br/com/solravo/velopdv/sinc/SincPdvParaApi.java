/*
 * Background sender that drains the local queue table velopdvsincapi to the API. A single-thread
 * scheduler runs executeTask with a fixed delay. Each run reads up to 20 rows whose isEnviado is 0
 * or 2 and sends each one through SincApiService.enviar. A row is marked 1 on success or 2 on
 * failure, so failed rows are picked up again. A failed batch stretches the delay from 3 to 120
 * seconds, and a successful batch restores it.
 */
package br.com.solravo.velopdv.sinc;

import br.com.solravo.velopdv.api.service.SincApiService;
import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.enums.TipoSincronismoApi;
import br.com.solravo.velopdv.geral.Global;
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
    private PreparedStatement stmConsulta = null;
    private PreparedStatement stmAtualiza = null;
    private ResultSet rsConsulta = null;
    private Connection conexaoConsulta = null;
    private Connection conexaoAtualiza = null;
    /**
     * Static SQL text, reassigned with the same value by every constructor call and shared by all
     * instances.
     */
    private static String consultaJSONaEnviar = "";
    private static String atualizaEnviado = "";
    /**
     * Raised while a batch is being sent and cleared in the finally block of executeTask. It is
     * public and volatile so that other threads can read it.
     */
    public static volatile boolean isExecutandoUpdate = false;

    public SincPdvParaApi() {

        // 0 = Pendente
        // 1 = Enviado
        // 2 = Rejeitado


        consultaJSONaEnviar =   " SELECT " +
                "         " + "veloPdvSincApiId, JSON, tipo, acao " + " FROM " +
                "         " + "velopdvsincapi " + " WHERE " +
                "         " + "isEnviado IN(0, 2) " + " LIMIT 20";
        atualizaEnviado = "UPDATE velopdvsincapi SET isEnviado = ? WHERE veloPdvSincApiId = ? ";
    }

    /**
     * A single thread keeps runs from overlapping, so the statement and connection fields are
     * never used by two runs at once.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> taskFuture;
    /**
     * Delay in seconds between the end of one run and the start of the next.
     */
    private long currentDelay = 3;
    private volatile boolean isShutdown = false;

    /**
     * The first run starts at once. Once stop has set isShutdown, start schedules nothing.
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
        if (isShutdown) return;
        // Nao tenta sincronizar enquanto a API nao autenticou
        if (!Global.isApiAutenticada()) return;


        stmConsulta = null;
        rsConsulta = null;
        conexaoConsulta = null;

        List<VeloPdvSincApi> listaComandos = new ArrayList<>();
        try {
            conexaoConsulta = ConexaoManager.getConnexaoLocal();
            stmConsulta = conexaoConsulta.prepareStatement(consultaJSONaEnviar);
            rsConsulta = stmConsulta.executeQuery();

            while (rsConsulta.next()) {

                listaComandos.add(
                        new VeloPdvSincApi(
                                rsConsulta.getInt("veloPdvSincApiId"),
                                rsConsulta.getString("JSON"),
                                TipoSincronismoApi.valueOf(rsConsulta.getString("tipo")),
                                rsConsulta.getInt("acao")
                        )
                );
            }

            // An empty queue leaves the current delay unchanged.
            if (listaComandos.isEmpty()) {
                return;
            }

            boolean success = enviarJSONs(listaComandos);

            // Every failed batch reschedules with 120 seconds. A successful batch reschedules with
            // 3 only when the delay differs from 3.
            if (!success) {
                currentDelay = 120;
                reScheduleTask(currentDelay);
            } else if (currentDelay != 3) {
                currentDelay = 3;
                reScheduleTask(currentDelay);
            }

        } catch (Exception ex) {
            VeloLog.logErro("Erro ao executar a tarefa ", ex);
        } finally {
            ConexaoManager.fechar(stmConsulta, rsConsulta, conexaoConsulta);
            isExecutandoUpdate = false;
        }
    }

    /**
     * Called from inside executeTask. cancel(false) lets the current run finish, and the new
     * schedule starts only after newDelay, not immediately.
     */
    private void reScheduleTask(long newDelay) {
        if (isShutdown) return;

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
            taskFuture.cancel(true);  // Interrompe execução em andamento
        }
        scheduler.shutdown();
        try {
            // Waits up to 10 seconds for a graceful end, then forces shutdown and waits another 10
            // seconds.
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

    private synchronized boolean enviarJSONs(List<VeloPdvSincApi> listaComandos) {
        boolean ret = true;

        isExecutandoUpdate = true;

        // Each row gets its own connection, so an error on one row sets ret to false but does not
        // stop the rest.
        for (VeloPdvSincApi log : listaComandos) {

            // After stop, the loop exits early and unsent rows keep their 0 or 2 state for a later
            // run.
            if (isShutdown) break;

            conexaoAtualiza = null;
            stmAtualiza = null;

            try {
                // NÃO atualiza o log antes do envio
                conexaoAtualiza = ConexaoManager.getConnexaoLocal();
                stmAtualiza = conexaoAtualiza.prepareStatement(atualizaEnviado);
                // tenta enviar
                boolean enviouSucesso = SincApiService.enviar(log);
                if (!enviouSucesso) {
                    VeloLog.logErro("Erro no envio LogId: " + log.getVeloPdvSincApiId());
                    ret = false;
                    // erro no envio / False
                    stmAtualiza.setInt(1, 2);
                } else {
                    // 1 Enviado
                    stmAtualiza.setInt(1, 1);
                }
                stmAtualiza.setInt(2, log.getVeloPdvSincApiId());
                stmAtualiza.execute();

            } catch (Exception ex) {
                // If an exception occurs before the update runs, the row keeps its previous state
                // and is selected again on the next run.
                VeloLog.logErro("Erro de conexão com a API: " + log.getJSON() + " - LogId = " +
                        log.getVeloPdvSincApiId(), ex);
                ret = false; // Não afeta o próximo item
            } finally {
                ConexaoManager.fechar(stmAtualiza, conexaoAtualiza);
            }
        }
        return ret;
    }
}
