/*
 * Polls a remote API on a single-thread scheduler for logged SQL commands newer than the last one
 * applied locally, and runs them against the local database. The last applied id comes from
 * elevaLogPdvAtualizado rows with isEnvio = 0. It is passed to SincApiService.receber, and
 * executaSql runs the returned commands in list order and inserts a row holding the id of the last
 * one that succeeded. executeTask repeats every 5 seconds and switches to 120 seconds after an
 * exception until a run succeeds. forcarSincronizacao runs the same cycle on the caller's thread.
 * Connections, statements and the result set live in instance fields that both paths reassign.
 */
package br.com.solravo.velopdv.sinc;

import br.com.solravo.velopdv.api.service.SincApiService;
import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.ElevaLogPdv;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SincServidorHandler {

    private PreparedStatement stmEstacao = null;
    private PreparedStatement stmUpdate = null;
    private String consultaEstacao = "";
    private String updateEstacao = "";
    private ResultSet rs2 = null;
    private Connection conLocal = null;
    private Connection conLocalUpdate = null;
    private Connection conLocalEstacao = null;
    /**
     * Static, so every instance shares the same list reference; each cycle replaces it with the
     * API result and clears it afterwards.
     */
    private static List<ElevaLogPdv> listaComandos = null;
    /**
     * Set only while executaSql runs; executeTask reads it to skip a cycle instead of starting a
     * second batch.
     */
    private boolean executandoComandos = false;

    /**
     * Only stores the two SQL texts; no connection is opened until a sync runs.
     */
    public SincServidorHandler() throws Exception {

        /*
        Consulta último Id do log da tabela para atualizar o mesmo registro no banco local da estação
         */
        consultaEstacao
                = " SELECT "
                + "                                     ultimoLogPdvId "
                + "                                 FROM "
                + "                                     elevaLogPdvAtualizado "
                + "                                 WHERE "
                + "                                     isEnvio = 0 "
                + "                                 ORDER BY "
                + "                                     ultimoLogPdvId DESC LIMIT 0,1";

        /*
        Registra o último Id aplicado na estação
         */
        updateEstacao
                = "INSERT INTO "
                + "elevaLogPdvAtualizado (elevaPdvId,ultimoLogPdvId,dataHoraAtualizacao,isEnvio) "
                + "VALUES (1, ?, NOW(), 0)";

    }

    /**
     * Executa a sincronização forçada
     */
    public void forcarSincronizacao() {

        // Same sequence as executeTask, but without the busy check or any change to the polling
        // delay; errors are logged and not thrown to the caller.
        conLocal = null;

        try {

            /*
        Consulta no lado do servidor se tem algum log ainda não executado
             */
            int ultimoIdTabela = 0;
            conLocal = ConexaoManager.getConnexaoLocal();
            stmEstacao = conLocal.prepareStatement(consultaEstacao);
            rs2 = stmEstacao.executeQuery();
            if (rs2.next()) {
                ultimoIdTabela = rs2.getInt("ultimoLogPdvId");
            }

            /*
                Monta o array de comandos para ser executado
             */
            listaComandos = SincApiService.receber(ultimoIdTabela);

            if (!listaComandos.isEmpty()) {
                executaSql(listaComandos);
            }

            if (listaComandos != null) {
                listaComandos.clear();
            }
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao conectar a API sinc forçada", ex);
        } finally {
            ConexaoManager.fechar(stmEstacao, rs2, conLocal);
        }

    }

    /**
     * One thread, so scheduled runs never overlap one another; forcarSincronizacao runs on its own
     * thread, and executaSql being synchronized keeps the two from running commands at the same
     * time.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> taskFuture;
    private long currentDelay = 5; // valor inicial em segundos
    /**
     * Volatile so that stop, called from another thread, is seen by the scheduler thread before
     * its next check.
     */
    private volatile boolean isShutdown = false;

    public void start() {
        if (!isShutdown) {
            // The first run starts at once, and each later run starts currentDelay seconds after
            // the previous one ends, not after it starts.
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

        // While a batch is running, for example one started by forcarSincronizacao, this cycle
        // does nothing and waits for the next tick.
        if (!executandoComandos) {

            conLocal = null;
            stmEstacao = null;
            rs2 = null;

            try {

                /*
                    Consulta no lado do servidor se tem algum log ainda não executado
                 */
                int ultimoIdTabela = 0;
                conLocal = ConexaoManager.getConnexaoLocal();
                stmEstacao = conLocal.prepareStatement(consultaEstacao);
                rs2 = stmEstacao.executeQuery();
                if (rs2.next()) {
                    ultimoIdTabela = rs2.getInt("ultimoLogPdvId");
                }

                /*
                    Monta o array de comandos para ser executado
                 */
                listaComandos = SincApiService.receber(ultimoIdTabela);

                if (!listaComandos.isEmpty()) {
                    executaSql(listaComandos);
                }

                if (listaComandos != null) {
                    listaComandos.clear();
                }

                // A successful run after a back-off restores the 5-second interval; while the
                // delay is already 5, no rescheduling takes place.
                if (currentDelay != 5) {
                    currentDelay = 5;
                    reScheduleTask(currentDelay);
                }

            } catch (Exception ex) {
                VeloLog.logErro("Erro ao conectar a API SincServidor", ex);

                // Any exception, including an unreachable API, backs off to 120 seconds. Example:
                // with the API down, attempts run every 120 s until one succeeds, and the check
                // above then returns the interval to 5 s.
                currentDelay = 120;
                reScheduleTask(currentDelay);

            } finally {
                ConexaoManager.fechar(stmEstacao, rs2, conLocal);
                // Clears the shared list on both the success and failure paths, so no commands are
                // carried into the next cycle.
                if (listaComandos != null) {
                    listaComandos.clear();
                }
            }
        }
    }

    public void stop() {
        isShutdown = true;
        if (taskFuture != null) {
            // cancel(true) interrupts a run in progress; the loop in executaSql also checks
            // isShutdown between commands.
            taskFuture.cancel(true);
        }
        scheduler.shutdown();
        try {
            // Waits up to 10 s for an orderly stop, then forces it and waits another 10 s before
            // logging.
            if (!scheduler.awaitTermination(10, TimeUnit.SECONDS)) {
                scheduler.shutdownNow();
                if (!scheduler.awaitTermination(10, TimeUnit.SECONDS)) {
                    VeloLog.logErro("Scheduler não finalizou adequadamente");
                }
            }
        } catch (InterruptedException ex) {
            scheduler.shutdownNow();
            // Restores the interrupt flag that awaitTermination cleared, so callers further up can
            // still see it.
            Thread.currentThread().interrupt();
            VeloLog.logErro("Interrompido durante shutdown do scheduler", ex);
        }
    }

    private void reScheduleTask(long newDelay) {
        if (isShutdown) {
            return;
        }

        if (taskFuture != null) {
            // Called from inside executeTask, so cancel(false) lets that current run finish rather
            // than interrupting itself.
            taskFuture.cancel(false);
        }

        currentDelay = newDelay;
        // Unlike start, the first run waits the full new delay, so a failure is not retried at
        // once.
        taskFuture = scheduler.scheduleWithFixedDelay(
                this::executeTask,
                currentDelay,
                currentDelay,
                TimeUnit.SECONDS
        );
    }

    /**
     * Executa o array de comandos e atualiza o ultimo Id na estação
     */
    private synchronized void executaSql(List<ElevaLogPdv> listaComandos) throws SQLException {

        if (isShutdown) {
            return;
        }

        conLocalUpdate = null;
        stmUpdate = null;
        // Set before any connection is opened and reset in the finally block, so an exception
        // cannot leave executeTask skipping forever.
        executandoComandos = true;
        try {
            conLocalUpdate = ConexaoManager.getConnexaoLocal();
            stmUpdate = conLocalUpdate.prepareStatement(updateEstacao);

            // Advances only after a command runs without error; stays 0 if the list is empty or
            // the first command fails.
            int ultimoId = 0;

            /*
                Executa os comandos
             */
            for (ElevaLogPdv log : listaComandos) {
                if (isShutdown) {
                    break;
                }
                conLocalEstacao = null;
                stmEstacao = null;
                try {
                    // Each command gets its own connection, separate from conLocalUpdate, which
                    // holds the pending insert.
                    conLocalEstacao = ConexaoManager.getConnexaoLocal();
                    stmEstacao = conLocalEstacao.prepareStatement(log.getComando());
                    stmEstacao.execute();
                    ultimoId = log.getElevalogpdvid();
                } catch (Exception ex) {
                    VeloLog.logErro("Erro ao executar o comando SQL: " + log.getComando() + " - MigPdvId = " + log.getElevalogpdvid(), ex);
                    // The first failure stops the batch so that later commands never run ahead of
                    // a failed one. Example: for ids 10, 11 and 12 where 11 fails, 10 is recorded,
                    // and the next poll requests ids after 10, so 11 is retried.
                    break;
                } finally {
                    ConexaoManager.fechar(stmEstacao, conLocalEstacao);
                }
            }

            /*
                Atualiza o ultimo Id na tabela de log da estação
             */
            if (ultimoId > 0) {
                stmUpdate.setInt(1, ultimoId);
                stmUpdate.executeUpdate();
            }
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao atualizar o ultimo Id", ex);
        } finally {
            ConexaoManager.fechar(stmUpdate, conLocalUpdate);
            executandoComandos = false;
        }

    }

}
