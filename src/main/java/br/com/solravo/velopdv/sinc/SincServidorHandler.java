/*
 * Pulls SQL commands from the sync API and applies them to the local database, tracking progress
 * in elevaLogPdvAtualizado. executeTask on a single-thread scheduler and forcarSincronizacao on
 * the caller's thread both read the last applied id, pass it to SincApiService.receber and hand
 * the returned logs to executaSql. executaSql runs them in order, stops at the first failure and
 * records the id of the last success. After each scheduled run, ajustarDelay picks the next
 * interval, while executandoComandos, sincronizandoManual and isShutdown make runs skip or stop.
 */
package br.com.solravo.velopdv.sinc;

import br.com.solravo.velopdv.api.service.SincApiService;
import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.ElevaLogPdv;
import br.com.solravo.velopdv.model.SincRecebimentoResposta;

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
  private List<ElevaLogPdv> listaComandos = null;
  private volatile boolean executandoComandos = false;
  private volatile boolean isShutdown = false;
  public static volatile boolean sincronizandoManual = false;

  public SincServidorHandler() throws Exception {
    // Takes the highest ultimoLogPdvId among rows with isEnvio = 0; with no row, callers send 0 to
    // receber.
    this.consultaEstacao = " SELECT "
        + "                                    ultimoLogPdvId "
        + "                                 FROM "
        + "                                    elevaLogPdvAtualizado "
        + "                                 WHERE "
        + "                                    isEnvio = 0 "
        + "                                 ORDER BY "
        + "                                    ultimoLogPdvId DESC LIMIT 0,1";

    // Each batch inserts a new row instead of updating one, which is why the query above orders by
    // id descending and keeps only the first.
    this.updateEstacao =
        "INSERT INTO elevaLogPdvAtualizado (elevaPdvId,ultimoLogPdvId,dataHoraAtualizacao,isEnvio) VALUES (1, ?, NOW(), 0)";
  }

  public void forcarSincronizacao() {
    if (!Global.isApiAutenticada()) {
      return;
    }
    this.conLocal = null;

    try {
      this.conLocal = ConexaoManager.getConnexaoLocal();
      this.stmEstacao = this.conLocal.prepareStatement(this.consultaEstacao);
      this.rs2 = this.stmEstacao.executeQuery();
      SincRecebimentoResposta resposta =
          SincApiService.receber(this.rs2.next() ? this.rs2.getInt("ultimoLogPdvId") : 0);
      this.listaComandos = resposta.getLogs();
      // Unlike executeTask, this path ignores executandoComandos and sincronizandoManual and
      // leaves the delay unchanged. Overlap with a scheduled run is serialised only inside the
      // synchronized executaSql.
      if (!this.listaComandos.isEmpty()) {
        this.executaSql(this.listaComandos);
      }
      if (this.listaComandos != null) {
        this.listaComandos.clear();
      }
    } catch (Exception ex) {
      VeloLog.logErro("Erro ao conectar a API sinc forçada", ex);
      return;
    } finally {
      ConexaoManager.fechar(this.stmEstacao, this.rs2, this.conLocal);
    }
  }

  private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
  private ScheduledFuture<?> taskFuture;
  /**
   * Seconds. Starts at 10 and is changed only by reScheduleTask.
   */
  private long currentDelay = 10;

  // Configurações de intervalo
  private static final long DELAY_HAS_MORE = 1; // 1s — página cheia, descarrega backlog rápido
  private static final long DELAY_NORMAL = 10; // 10s — página parcial (ainda registrando)
  private static final long DELAY_IDLE_MAX = 30; // 30s — vazio, cresce até aqui
  private static final long DELAY_ERROR = 120; // 2min — em caso de erro

  public void start() {
    if (!this.isShutdown) {
      this.taskFuture = this.scheduler.scheduleWithFixedDelay(this::executeTask, 0,
          this.currentDelay, TimeUnit.SECONDS);
    }
  }

  private void executeTask() {
    if (this.isShutdown)
      return;
    if (!Global.isApiAutenticada())
      return;
    // The scheduler thread does not wait while a batch or a manual sync runs; this run is skipped
    // and the next comes after the current delay.
    if (this.executandoComandos || sincronizandoManual)
      return;

    this.conLocal = null;
    this.stmEstacao = null;
    this.rs2 = null;

    try {
      this.conLocal = ConexaoManager.getConnexaoLocal();
      this.stmEstacao = this.conLocal.prepareStatement(this.consultaEstacao);
      this.rs2 = this.stmEstacao.executeQuery();

      SincRecebimentoResposta resposta =
          SincApiService.receber(this.rs2.next() ? this.rs2.getInt("ultimoLogPdvId") : 0);

      this.listaComandos = resposta.getLogs();
      if (!this.listaComandos.isEmpty()) {
        this.executaSql(this.listaComandos);
      }

      // Ajusta o intervalo antes de limpar a lista, que pode ser a mesma da resposta
      this.ajustarDelay(resposta);

      this.listaComandos.clear();

    } catch (Exception ex) {
      VeloLog.logErro("Erro ao conectar a API SincServidor", ex);
      // Any failure, including a null log list reaching isEmpty, moves the schedule to 120 s. The
      // next successful run sets a new delay through ajustarDelay.
      this.reScheduleTask(DELAY_ERROR);
    } finally {
      ConexaoManager.fechar(this.stmEstacao, this.rs2, this.conLocal);
      if (this.listaComandos != null) {
        this.listaComandos.clear();
      }
    }
  }

  /**
   * From 10 s, empty pages give 20 s, then 30 s, then stay at 30 s because min(60, 30) is 30. A
   * full page drops the delay to 1 s and a partial page sets 10 s. After an error at 120 s, an
   * empty page gives min(240, 30) = 30 s.
   */
  private void ajustarDelay(SincRecebimentoResposta resposta) {
    long novoDelay;
    if (resposta.isHasMore()) {
      // Página cheia — backlog grande, descarrega rápido
      novoDelay = DELAY_HAS_MORE;
    } else if (!resposta.getLogs().isEmpty()) {
      // Página parcial — ainda registrando, acompanha com delay normal
      novoDelay = DELAY_NORMAL;
    } else {
      // Vazio — faz backoff até o máximo
      novoDelay = Math.min(this.currentDelay * 2, DELAY_IDLE_MAX);
    }

    // Rescheduling only on a change keeps the existing fixed-delay schedule in a steady state.
    if (novoDelay != this.currentDelay) {
      this.reScheduleTask(novoDelay);
    }
  }

  public void stop() {
    // Set first so that executeTask, reScheduleTask and the loop in executaSql stop creating work
    // once stop begins.
    this.isShutdown = true;

    if (this.taskFuture != null) {
      // true interrupts a run in progress.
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

  /**
   * Called from inside executeTask on the scheduler thread, so cancel(false) lets that same run
   * finish. The next run starts newDelay seconds after the new schedule is created.
   */
  private void reScheduleTask(long newDelay) {
    if (this.isShutdown)
      return;

    if (this.taskFuture != null) {
      this.taskFuture.cancel(false);
    }

    this.currentDelay = newDelay;
    this.taskFuture = this.scheduler.scheduleWithFixedDelay(this::executeTask, this.currentDelay,
        this.currentDelay, TimeUnit.SECONDS);
  }

  /**
   * synchronized keeps the scheduled and forced paths from applying two batches at once.
   * executandoComandos lets executeTask skip a run instead of waiting for the lock.
   */
  private synchronized void executaSql(List<ElevaLogPdv> listaComandos) throws SQLException {
    if (this.isShutdown)
      return;

    this.conLocalUpdate = null;
    this.stmUpdate = null;
    this.executandoComandos = true;

    try {
      this.conLocalUpdate = ConexaoManager.getConnexaoLocal();
      this.stmUpdate = this.conLocalUpdate.prepareStatement(this.updateEstacao);
      int ultimoId = 0;

      // Commands 101, 102 and 103 with 103 failing execute 101 and 102, then a row with 102 is
      // inserted. If 101 fails, nothing is inserted.
      for (ElevaLogPdv log : listaComandos) {
        if (this.isShutdown)
          break;

        this.conLocalEstacao = null;
        PreparedStatement stmComando = null;

        try {
          // Each command gets its own connection, closed in finally, and runs without parameters
          // exactly as received.
          this.conLocalEstacao = ConexaoManager.getConnexaoLocal();
          stmComando = this.conLocalEstacao.prepareStatement(log.getComando());
          stmComando.execute();
          ultimoId = log.getElevalogpdvid();
        } catch (Exception ex) {
          VeloLog.logErro("Erro ao executar o comando SQL: " + log.getComando() + " - MigPdvId = "
              + log.getElevalogpdvid(), ex);
          break;
        } finally {
          ConexaoManager.fechar(stmComando, this.conLocalEstacao);
        }
      }

      if (ultimoId > 0) {
        this.stmUpdate.setInt(1, ultimoId);
        this.stmUpdate.executeUpdate();
      }
    } catch (Exception ex) {
      VeloLog.logErro("Erro ao atualizar o ultimo Id", ex);
    } finally {
      ConexaoManager.fechar(this.stmUpdate, this.conLocalUpdate);
      // Cleared in finally, so a failure above never leaves scheduled runs skipping forever.
      this.executandoComandos = false;
    }
  }
}
