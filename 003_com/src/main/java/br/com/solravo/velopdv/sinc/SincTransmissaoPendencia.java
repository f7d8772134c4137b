/*
 * Retries fiscal documents for the current company on a fixed timer: uncancelled sales whose
 * vendanfce row has status code 998 or 999. Each run first counts matching rows and runs the list
 * query only when the count is positive, with both queries on the same local connection. For each
 * sale it loads the Venda and its NFC-e, queries the protocol, and sends the document again when
 * the status afterwards reads "217". Each sale is handled in its own try block, so one failure is
 * logged and the loop goes on to the next. stop ends polling permanently.
 */
package br.com.solravo.velopdv.sinc;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.dao.VendaDAO;
import br.com.solravo.velopdv.dao.VendaNFCeDAO;
import br.com.solravo.velopdv.dfe.NFCeConsultaProtocolo;
import br.com.solravo.velopdv.dfe.NFCeEnviar;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.Venda;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SincTransmissaoPendencia {

    private PreparedStatement stmConsulta = null;
    private ResultSet rsConsulta = null;
    private Connection conexaoConsulta = null;
    /**
     * Static, so every new instance rewrites both texts with the same SQL.
     */
    private static String consultaNFCeEnviar = "";
    private static String countSql = "";
    public static boolean isTransmitindo = false;

    // Construtor
    public SincTransmissaoPendencia() {

        System.out.println("Iniciando consulta de pendencias");
        // Query para contar registros
        countSql
                = "SELECT COUNT(*) AS total "
                + "FROM "
                + "                      venda v "
                + "                  INNER JOIN "
                + "                      vendanfce vns ON vns.vendaUnicoId = v.vendaUnicoId "
                + "                  WHERE "
                + "                     v.elevaEmpresaId = ? "
                + "                  AND "
                + "                      vns.codStatus IN (998, 999) "
                + "                  AND "
                + "                      v.isCancelado = 0 ";

        consultaNFCeEnviar
                = " SELECT "
                + "      v.vendaUnicoId "
                + " FROM "
                + "      venda v "
                + " INNER JOIN "
                + "      vendanfce vns ON vns.vendaUnicoId = v.vendaUnicoId "
                + " WHERE "
                + "      v.elevaEmpresaId = ? "
                + " AND "
                + "      vns.codStatus IN (998, 999) "
                + " AND "
                + "      v.isCancelado = 0 "
                + " ORDER BY "
                + "     vns.vendaNFCeId ";
    }

    /**
     * A single thread, so a slow run delays the next one and never overlaps it.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> taskFuture;
    /**
     * Fixed at 900 s (15 minutes); unlike the server sync there is no back-off on error.
     */
    private final long currentDelay = 900; // valor inicial em segundos
    private volatile boolean isShutdown = false;

    public void start() {
        if (!isShutdown) {
            // The first run comes 3 s after start, and later runs come 900 s after each previous
            // run ends.
            taskFuture = scheduler.scheduleWithFixedDelay(
                    this::executeTask,
                    3,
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
            stmConsulta = conexaoConsulta.prepareStatement(countSql);

            // Global.elevaEmpresa must be set before the first run; otherwise the exception is
            // caught below and the run does nothing until the next tick.
            stmConsulta.setInt(1, Global.elevaEmpresa.getEmpresaId());
            VeloLog.logInfo("CONSULTANDO PENDENCIAS: " + stmConsulta);
            // A local result set that the final fechar call does not cover, so it is closed right
            // here.
            ResultSet countRs = stmConsulta.executeQuery();
            int totalRecords = 0;

            try {
                if (countRs.next()) {
                    totalRecords = countRs.getInt("total");
                }
            } finally {
                // Fecha o ResultSet do COUNT imediatamente
                if (countRs != null) {
                    countRs.close();
                }
            }

            if (totalRecords > 0) {
                // Segunda query - só executa se houver registros
                stmConsulta = conexaoConsulta.prepareStatement(consultaNFCeEnviar);
                stmConsulta.setInt(1, Global.elevaEmpresa.getEmpresaId());

                VeloLog.logInfo("CARREGANDO NFCE PENDENTE: " + stmConsulta);
                rsConsulta = stmConsulta.executeQuery();

                while (rsConsulta.next()) {
                    try {
                        VeloLog.logInfo("VERIFICANDO NFCE PENDENTE");

                        // The id is read from the current row; the Venda is loaded first and its
                        // NFC-e attached, so the protocol query has the document to work on.
                        Venda tmpVenda = VendaDAO.getByVendaId(rsConsulta.getString("vendaUnicoId"));
                        tmpVenda.setVendaNFCe(VendaNFCeDAO.carregarNFCe(tmpVenda.getVendaUnicoId()));
                        NFCeConsultaProtocolo.consultaProtocolo(tmpVenda);
                        // Reads the status from the Venda's NFC-e after the protocol query; only
                        // "217" (case-insensitive) triggers a new send, and any other status
                        // leaves the sale for the next run.
                        if (tmpVenda.getVendaNFCe().getCodStatus().equalsIgnoreCase("217")) {
                            NFCeEnviar.enviar(rsConsulta.getString("vendaUnicoId"));
                        }
                    } catch (Exception exItem) {
                        // Catching per item keeps one bad sale from ending the loop over the rest.
                        VeloLog.logErro("Erro ao processar NFCe pendente ", exItem);
                    }
                }
            }

        } catch (Exception ex) {
            VeloLog.logErro("Erro ao executar a tarefa ", ex);
        } finally {
            // Closes the second statement, its result set and the connection; when the count was
            // 0, rsConsulta is still null here.
            ConexaoManager.fechar(stmConsulta, rsConsulta, conexaoConsulta);
        }

    }

    public void stop() {
        isShutdown = true;
        if (taskFuture != null) {
            // cancel(true) interrupts a run that is in progress; isShutdown stops any later run
            // from doing work.
            taskFuture.cancel(true);
        }
        scheduler.shutdown();
        try {
            // Waits 10 s for an orderly stop, then forces it and waits another 10 s before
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
}
