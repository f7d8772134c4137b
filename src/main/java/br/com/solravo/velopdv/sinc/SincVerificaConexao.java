/*
 * Every 10 seconds, counts the rows in velopdvsincapi whose isEnviado is 0 (pending) or 2 (error)
 * and shows the result in the API status label and icon of the main window. start schedules
 * executeTask on a one-thread scheduler. Each run opens a local connection, runs the count, picks
 * text and colours by Global.estiloPdv and posts the label changes to the Swing event thread. stop
 * raises the shutdown flag, cancels the task and waits for the scheduler to end.
 */
package br.com.solravo.velopdv.sinc;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.geral.Global;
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

import javax.swing.SwingUtilities;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

public class SincVerificaConexao {

    private PreparedStatement stmConsulta = null;
    private ResultSet rsConsulta = null;
    private Connection conexaoConsulta = null;
    /**
     * Static, but the constructor assigns it, so every new instance writes the same query text
     * again.
     */
    private static String consultaResgistrosPendentes = "";

    /**
     * Volatile so that when stop sets it from another thread, the scheduler thread sees the
     * change; both start and each run check it.
     */
    private volatile boolean isShutdown = false;

    public SincVerificaConexao() {       
        // SUM over zero matching rows yields SQL NULL, and JDBC getInt reads NULL as 0, so an
        // empty table shows as 0 pending and 0 errors.
        consultaResgistrosPendentes = " SELECT"
                +"          SUM(CASE WHEN isEnviado = 0 THEN 1 ELSE 0 END) AS pendentes,"
                +"          SUM(CASE WHEN isEnviado = 2 THEN 1 ELSE 0 END) AS erros "
                +" FROM"
                +"          velopdvsincapi "
                +" WHERE"
                +"          isEnviado IN (0, 2) ";
    }

    /**
     * A single thread plus fixed-delay scheduling means runs never overlap, so only one run uses
     * the statement, result set and connection fields at a time.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> taskFuture;

    public void start() {
        if (!isShutdown) {
            // The first run starts at once, and each later run starts 10 seconds after the
            // previous one ends.
            taskFuture = scheduler.scheduleWithFixedDelay(
                    this::executeTask,
                    0, 10, TimeUnit.SECONDS);
        }
    }

    private void executeTask() {
        if (isShutdown) {
            return;
        }

        // Reset before the try so that finally receives null for anything this run failed to open,
        // not objects left over from the previous run.
        stmConsulta = null;
        rsConsulta = null;
        conexaoConsulta = null;
        try {
            conexaoConsulta = ConexaoManager.getConnexaoLocal();
            stmConsulta = conexaoConsulta.prepareStatement(consultaResgistrosPendentes);
            rsConsulta = stmConsulta.executeQuery();

            int pendentes = 0;
            int erros = 0;
            if (rsConsulta.next()) {
                pendentes = rsConsulta.getInt("pendentes");
                erros = rsConsulta.getInt("erros");
            }

            if (pendentes == 0 && erros == 0) {
                // tudo sincronizado
                Color corNuvem = (Global.estiloPdv == 1)
                        ? new Color(235, 235, 235) // Cinza claro
                        : new Color(96, 28, 108);  // Roxo escuro

                // Swing components are changed only on the event thread, through invokeLater, and
                // the lambda captures the effectively final corNuvem.
                SwingUtilities.invokeLater(() -> {
                    PrincipalView.getPrincipal().lblStatusAPI.setText("<html><span style=\"color:green\"></span></html>");
                    PrincipalView.getPrincipal().lblStatusAPIIcon.setIcon(IconFontSwing.buildIcon(FontAwesome.CLOUD_UPLOAD, 15f, corNuvem));
                });

            } else {

                // monta descrição dinâmica
                StringBuilder partes = new StringBuilder();

                // Example: 3 pending and 1 error gives "3 pendente(s) / 1 erro(s)", while 0
                // pending and 2 errors gives "2 erro(s)" with no separator.
                if (pendentes > 0) {
                    partes.append(pendentes).append(" pendente(s)");
                }

                if (erros > 0) {
                    if (partes.length() > 0) {
                        partes.append(" / ");
                    }
                    partes.append(erros).append(" erro(s)");
                }

                // Define a cor do texto
                String corTexto = (Global.estiloPdv == 1) ? "#FF8A80" : "red";

                // Texto entre parênteses e em itálico
                String texto = "<html><span style=\"color:" + corTexto + "\"><em> (" + partes + ")</em></span></html>";

                // Any pending rows give a red icon, and errors alone give an orange one, with
                // softer shades when estiloPdv is 1.
                Color corIcone;
                if (Global.estiloPdv == 1) {
                    // Tons suaves
                    corIcone = (pendentes > 0) ? new Color(255, 138, 128) : new Color(255, 193, 100);
                } else {
                    corIcone = (pendentes > 0) ? Color.RED : new Color(230, 145, 0);
                }

                SwingUtilities.invokeLater(() -> {
                    PrincipalView.getPrincipal().lblStatusAPI.setText(texto);
                    PrincipalView.getPrincipal().lblStatusAPIIcon.setIcon(IconFontSwing.buildIcon(FontAwesome.EXCLAMATION_CIRCLE, 15f, corIcone));
                });

            }

        } catch (Exception ex) {
            // Catching the exception keeps it from escaping; an exception escaping a
            // scheduleWithFixedDelay task would stop all later runs.
            VeloLog.logErro("Não foi possivel verificar os registros pendentes : \n" + consultaResgistrosPendentes, ex);
        } finally {
            ConexaoManager.fechar(stmConsulta, rsConsulta, conexaoConsulta);
        }
    }

    public void stop() {
        isShutdown = true;
        if (taskFuture != null) {
            // The true argument interrupts a run that is in progress.
            taskFuture.cancel(true);
        }
        scheduler.shutdown();
        try {
            // Waits up to 10 seconds for an orderly end, then forces shutdown, waits another 10
            // seconds and logs if the thread is still running.
            if (!scheduler.awaitTermination(10, TimeUnit.SECONDS)) {
                scheduler.shutdownNow();
                if (!scheduler.awaitTermination(10, TimeUnit.SECONDS)) {
                    VeloLog.logErro("Scheduler não finalizou adequadamente");
                }
            }
        } catch (InterruptedException ex) {
            scheduler.shutdownNow();
            // Restores the interrupt flag that awaitTermination cleared, so the caller can still
            // see it.
            Thread.currentThread().interrupt();
            VeloLog.logErro("Interrompido durante shutdown do scheduler", ex);
        }
    }
}
