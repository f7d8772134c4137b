/*
 * Polls the local database every ten seconds on a single scheduler thread, counting velopdvsincapi
 * rows whose isEnviado is 0, and writes the result to the main window's API status label and icon.
 * start schedules the poll, and stop sets the shutdown flag, cancels the task and shuts the
 * scheduler down. The statement, result set and connection are fields that each run resets, opens
 * and hands to ConexaoManager.fechar in its finally block.
 */
package br.com.solravo.velopdv.sinc;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.visual.PrincipalView;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

public class SincVerificaConexao {

    private PreparedStatement stmConsulta = null;
    private ResultSet rsConsulta = null;
    private Connection conexaoConsulta = null;
    /**
     * Static, so all instances share one query text, and it stays empty until a constructor has
     * run.
     */
    private static String consultaResgistrosPendentes = "";
    /**
     * Volatile so the scheduler thread sees the flag that stop sets from another thread, letting a
     * pending run return at once.
     */
    private volatile boolean isShutdown = false;

    public SincVerificaConexao() {
        consultaResgistrosPendentes = " SELECT COUNT(*) FROM          velopdvsincapi "
                + " WHERE          isEnviado = 0 ";
    }

    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> taskFuture;

    public void start() {
        if (!isShutdown) {
            // The first run starts immediately, and each later run starts ten seconds after the
            // previous one ends, so a slow query never overlaps the next.
            taskFuture = scheduler.scheduleWithFixedDelay(
                    this::executeTask,
                    0,
                    10,
                    TimeUnit.SECONDS
            );
        }
    }

    private void executeTask() {

        if (isShutdown) {
            return;
        }
        // Cleared first so the finally block only receives objects opened by this run, not ones
        // left from the previous run.
        stmConsulta = null;
        rsConsulta = null;
        conexaoConsulta = null;

        try {
            conexaoConsulta = ConexaoManager.getConnexaoLocal();
            stmConsulta = conexaoConsulta.prepareStatement(consultaResgistrosPendentes);
            rsConsulta = stmConsulta.executeQuery();

            // No row, or a count of zero, takes the else branch; a count of 3 shows "(3
            // registro(s) pendente(s))" in red with a warning icon.
            if (rsConsulta.next() && rsConsulta.getInt(1) > 0) {
                PrincipalView.getPrincipal().lblStatusAPI.setText("<html><span style=\"color:red\"><em> (" + rsConsulta.getInt(1) + " registro(s) pendente(s))</em></span></html>");
                PrincipalView.getPrincipal().lblStatusAPIIcon.setIcon(IconFontSwing.buildIcon(FontAwesome.EXCLAMATION_CIRCLE, 15f, Color.RED));
            } else {
                PrincipalView.getPrincipal().lblStatusAPI.setText("<html><span style=\"color:green\"></span></html>");
                PrincipalView.getPrincipal().lblStatusAPIIcon.setIcon(IconFontSwing.buildIcon(FontAwesome.CLOUD_UPLOAD, 15f, new Color(96, 28, 108)));
            }
        } catch (Exception ex) {
            // Catching here keeps the poll alive, because an exception escaping a fixed-delay task
            // cancels all of its later runs.
            VeloLog.logErro("Não foi possivel verificar os registros pendentes : " + "\n" + consultaResgistrosPendentes, ex);
        } finally {
            ConexaoManager.fechar(stmConsulta, rsConsulta, conexaoConsulta);
        }
    }

    public void stop() {
        isShutdown = true;
        if (taskFuture != null) {
            taskFuture.cancel(true);
        }

        scheduler.shutdown();
        try {
            // Waits up to ten seconds, then interrupts the worker and waits ten more, so stop can
            // block for about twenty seconds.
            if (!scheduler.awaitTermination(10, TimeUnit.SECONDS)) {
                scheduler.shutdownNow();
                if (!scheduler.awaitTermination(10, TimeUnit.SECONDS)) {
                    VeloLog.logErro("Scheduler não finalizou adequadamente");
                }
            }
        } catch (InterruptedException ex) {
            scheduler.shutdownNow();
            // Restores the interrupt status that the interrupted wait cleared, so the caller can
            // still see it.
            Thread.currentThread().interrupt();
            VeloLog.logErro("Interrompido durante shutdown do scheduler", ex);
        }
    }

}
