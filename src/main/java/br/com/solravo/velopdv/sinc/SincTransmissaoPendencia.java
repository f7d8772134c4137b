/*
 * Every 15 minutes, first 3 s after start, finds the current company's sales that are not
 * cancelled and whose NFCe codStatus is 998 or 999, and rechecks each one. A COUNT query runs
 * first, and only a positive count runs the query listing those sales in vendaNFCeId order. For
 * each sale, the sale and its NFCe are loaded and the protocol is consulted. When the NFCe status
 * then reads "217", the sale is sent again with NFCeEnviar. The SQL strings are static fields
 * filled by the constructor, so an instance must exist before start runs.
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
  private static String consultaNFCeEnviar = "";
  private static String countSql = "";

  public static volatile boolean isTransmitindo = false;
  private volatile boolean isShutdown = false;

  /**
   * Construtor da classe que monta a SQL.
   */
  public SincTransmissaoPendencia() {
    // Both queries share the same filter, and the empresa id from Global.elevaEmpresa is bound to
    // the single parameter each time.
    countSql = "SELECT COUNT(*) AS total FROM "
        + "                      venda v "
        + "                  INNER JOIN "
        + "                      vendanfce vns ON vns.vendaUnicoId = v.vendaUnicoId "
        + "                  WHERE "
        + "                     v.elevaEmpresaId = ? "
        + "                  AND "
        + "                      vns.codStatus "
        + "                  IN "
        + "                      (998, 999) "
        + "                  AND "
        + "                      v.isCancelado = 0 ";

    consultaNFCeEnviar = " SELECT "
        + "      v.vendaUnicoId "
        + " FROM "
        + "     venda v "
        + " INNER JOIN "
        + "     vendanfce vns ON vns.vendaUnicoId = v.vendaUnicoId "
        + " WHERE "
        + "     v.elevaEmpresaId = ? "
        + " AND "
        + "     vns.codStatus IN (998, 999) "
        + " AND "
        + "     v.isCancelado = 0 "
        + " ORDER BY "
        + "     vns.vendaNFCeId ";
  }

  private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
  private ScheduledFuture<?> taskFuture;
  /**
   * 15 * 60 = 900 s, measured by scheduleWithFixedDelay from the end of one run to the start of
   * the next.
   */
  private final long currentDelay = 15 * 60;

  public void start() {
    if (!this.isShutdown) {
      this.taskFuture =
          this.scheduler.scheduleWithFixedDelay(this::executeTask, 3, this.currentDelay, TimeUnit.SECONDS);
    }
  }

  private void executeTask() {
    if (this.isShutdown)
      return;
    this.stmConsulta = null;
    this.rsConsulta = null;
    this.conexaoConsulta = null;

    try {
      this.conexaoConsulta = ConexaoManager.getConnexaoLocal();

      // Executa COUNT primeiro
      this.stmConsulta = this.conexaoConsulta.prepareStatement(countSql);
      this.stmConsulta.setInt(1, Global.elevaEmpresa.getEmpresaId());

      VeloLog.logInfo("CONSULTANDO PENDENCIAS: " + this.stmConsulta);
      // This result set is local, not a field, so it is closed in its own finally; fechar at the
      // end only sees rsConsulta.
      ResultSet countRs = this.stmConsulta.executeQuery();
      int totalRecords = 0;
      try {
        if (countRs.next()) {
          totalRecords = countRs.getInt("total");
        }
      } finally {
        if (countRs != null) {
          countRs.close();
        }
      }

      // Se há registros pendentes, executa a query completa
      if (totalRecords > 0) {
        // Fecha o statement anterior
        try {
          // The field is reused for the second query, so the COUNT statement is closed here or it
          // would never reach fechar.
          if (this.stmConsulta != null) {
            this.stmConsulta.close();
          }
        } catch (Exception e) {
          // falha ao fechar é ignorada
        }

        this.stmConsulta = this.conexaoConsulta.prepareStatement(consultaNFCeEnviar);
        this.stmConsulta.setInt(1, Global.elevaEmpresa.getEmpresaId());

        VeloLog.logInfo("CARREGANDO NFCE PENDENTE: " + this.stmConsulta);
        this.rsConsulta = this.stmConsulta.executeQuery();

        // Each sale is handled in its own try, so a failure on one, such as a null status, is
        // logged and the loop moves on.
        while (this.rsConsulta.next()) {
          try {
            VeloLog.logInfo("VERIFICANDO NFCE PENDENTE");
            Venda tmpVenda = VendaDAO.getByVendaId(this.rsConsulta.getString("vendaUnicoId"));
            tmpVenda.setVendaNFCe(VendaNFCeDAO.carregarNFCe(tmpVenda.getVendaUnicoId()));
            NFCeConsultaProtocolo.consultaProtocolo(tmpVenda);

            // The status is read from the object after consultaProtocolo. Only "217", compared
            // case-insensitively, triggers a new send, keyed by the same vendaUnicoId.
            if (tmpVenda.getVendaNFCe().getCodStatus().equalsIgnoreCase("217")) {
              NFCeEnviar.enviar(this.rsConsulta.getString("vendaUnicoId"));
            }
          } catch (Exception exItem) {
            VeloLog.logErro("Erro ao processar NFCe pendente ", exItem);
          }
        }
      }
    } catch (Exception ex) {
      VeloLog.logErro("Erro ao executar a tarefa ", ex);
    } finally {
      ConexaoManager.fechar(this.stmConsulta, this.rsConsulta, this.conexaoConsulta);
    }
  }

  public void stop() {
    this.isShutdown = true;

    if (this.taskFuture != null) {
      // true interrupts a run in progress, which may be in the middle of a consultation or a send.
      this.taskFuture.cancel(true);
    }

    this.scheduler.shutdown();
    try {
      if (!this.scheduler.awaitTermination(10, TimeUnit.SECONDS)) {
        this.scheduler.shutdownNow();
        if (!this.scheduler.awaitTermination(10, TimeUnit.SECONDS)) {
          VeloLog.logErro("Scheduler não finalizou adequadamente");
        }
      }
    } catch (InterruptedException ex) {
      this.scheduler.shutdownNow();
      Thread.currentThread().interrupt();
      VeloLog.logErro("Interrompido durante shutdown do scheduler", ex);
    }
  }
}
