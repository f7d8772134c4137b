/*
 * Copies MySQL tables from a remote export into the local database. copiarTabelas builds a request
 * with montarRequest, posts it through chamarApiExportar, then hands each table in the response to
 * importarTabela on a bounded thread pool. Each import downloads a DDL script and, when present, a
 * CSV from pre-signed URLs into SINC_DIR, runs the DDL through ScriptRunner and loads the CSV with
 * the API-supplied SQL. All tasks share one RetornoSincronismo that collects failures as code 1
 * plus the table name, and the work folder is emptied only after every task has been waited on.
 */
package br.com.solravo.velopdv.sinc;

import br.com.solravo.velopdv.api.http.VeloHttpClient;
import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.sincs3.ExportacaoSincRequest;
import br.com.solravo.velopdv.model.sincs3.ExportacaoSincResponse;
import br.com.solravo.velopdv.model.sincs3.TabelaExportacaoRequest;
import br.com.solravo.velopdv.model.sincs3.TabelaExportacaoResponse;
import br.com.solravo.velopdv.model.sincs3.TipoExportacaoTabela;
import br.com.solravo.velopdv.model.sincs3.TipoSchemaExportacao;
import br.com.solravo.velopdv.model.util.RetornoSincronismo;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.ibatis.jdbc.ScriptRunner;

public class SincS3 {

  // pasta de trabalho da copia: C:\temp\mysql_sinc\ no Windows, a pasta temporaria do sistema nos demais
  private static final String SINC_DIR = com.sun.jna.Platform.isWindows() ? "C:\\temp\\mysql_sinc\\"
      : System.getProperty("java.io.tmpdir") + "/mysql_sinc/";
  private static final String ENDPOINT = "sincronizacao/exportar";
  private static final int TIMEOUT_EXPORTAR_SEGUNDOS = 300;

  /**
   * Solicita a exportação das tabelas à API, baixa DDL/DADOS do S3, e executa no MySQL local.
   */
  public static RetornoSincronismo copiarTabelas(String schema, String[] tabelas, boolean comDados)
      throws Exception {
    RetornoSincronismo ret = new RetornoSincronismo();

    ExportacaoSincRequest request = montarRequest(schema, tabelas, comDados);

    VeloLog.logInfo("[SincS3] Solicitando exportação de " + tabelas.length + " tabelas do schema "
        + schema);
    ExportacaoSincResponse response = chamarApiExportar(request);

    // A null response means chamarApiExportar already logged an exception. Both that case and an
    // empty table list end with code 1 and nothing downloaded, so SINC_DIR is not even created.
    if (response == null || response.getTabelas() == null || response.getTabelas().isEmpty()) {
      VeloLog.logInfo("[SincS3] Sem resposta da API de exportação.");
      ret.setCodRetorno(1);
      return ret;
    }

    VeloLog.logInfo("[SincS3] Exportação gerada em " + response.getTimestampExportacao()
        + " — URLs válidas por " + response.getExpiracaoMinutos() + " min");

    new File(SINC_DIR).mkdirs();

    // Pool size is the processor count capped at 10: 4 cores give 4 threads, 16 cores give 10.
    int numThreads = Math.min(10, Runtime.getRuntime().availableProcessors());
    ExecutorService executor = Executors.newFixedThreadPool(numThreads);
    List<Future<Boolean>> futures = new ArrayList<>();

    for (TabelaExportacaoResponse tabela : response.getTabelas()) {
      futures.add(executor.submit(() -> importarTabela(tabela, ret)));
    }

    try {
      for (Future<Boolean> future : futures) {
        try {
          // get blocks until that table finishes. importarTabela catches its own errors, so an
          // exception here comes from the task machinery or an interrupt. It is printed, and the
          // wait on the remaining futures goes on.
          future.get();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } finally {
      // Shutdown and cleanup run only after every future was waited on, so no task is still
      // writing files when limparDiretorioTemp deletes them.
      executor.shutdown();
      limparDiretorioTemp();
    }

    return ret;
  }

  private static ExportacaoSincRequest montarRequest(String schema, String[] tabelas,
      boolean comDados) {
    // Schema names starting with "base_" map to BASE and anything else to CEP: "base_loja" gives
    // BASE, "cep" gives CEP. A null schema throws NullPointerException here.
    TipoSchemaExportacao tipoSchema =
        schema.startsWith("base_") ? TipoSchemaExportacao.BASE : TipoSchemaExportacao.CEP;

    TipoExportacaoTabela tipoExportacao =
        comDados ? TipoExportacaoTabela.ESTRUTURA_E_DADOS : TipoExportacaoTabela.APENAS_ESTRUTURA;

    List<TabelaExportacaoRequest> lista = new ArrayList<>();
    for (String nome : tabelas) {
      lista.add(new TabelaExportacaoRequest(nome, tipoExportacao, tipoSchema));
    }
    return new ExportacaoSincRequest(lista);
  }

  private static ExportacaoSincResponse chamarApiExportar(ExportacaoSincRequest request) {
    try {
      Map<String, String> params = new LinkedHashMap<>();
      params.put("veloId", Global.veloIdCrypt);
      return VeloHttpClient.post(ENDPOINT, request, params,
          new TypeReference<ExportacaoSincResponse>() {}, TIMEOUT_EXPORTAR_SEGUNDOS);
    } catch (Exception e) {
      VeloLog.logInfo("[SincS3] Erro ao chamar API de exportação: " + e.getMessage());
      e.printStackTrace();
      return null;
    }
  }

  private static boolean importarTabela(TabelaExportacaoResponse tabela, RetornoSincronismo ret) {
    if (tabela.getErro() != null) {
      VeloLog.logInfo(
          "[SincS3] API reportou erro na tabela " + tabela.getTabela() + ": " + tabela.getErro());
      ret.setCodRetorno(1);
      ret.getTabelasErro().add(tabela.getTabela());
      return false;
    }

    long inicio = System.currentTimeMillis();
    VeloLog.logInfo("[SincS3] Importando: " + tabela.getTabela());

    try {
      // Baixa e executa DDL
      String ddlPath = SINC_DIR + tabela.getTabela() + "_ddl.sql";
      // File names derive from the table name, so table produto gives produto_ddl.sql and later
      // produto_data.csv. The DDL is executed before the load, so whatever it creates or alters is
      // in place when the CSV goes in.
      baixarArquivoPresigned(tabela.getUrlDdl(), ddlPath);
      executarDDL(ddlPath);

      // Baixa e executa LOAD DATA apenas se for ESTRUTURA_E_DADOS
      if (tabela.getUrlDados() != null && tabela.getLoadDataSql() != null) {
        // Both the data URL and the load SQL must be present; if either is null, only the
        // structure is imported.
        String csvPath = SINC_DIR + tabela.getTabela() + "_data.csv";
        baixarArquivoPresigned(tabela.getUrlDados(), csvPath);
        executarLoadData(tabela.getLoadDataSql(), csvPath);
      }

      VeloLog.logInfo("[SincS3] " + tabela.getTabela() + " concluída em "
          + (System.currentTimeMillis() - inicio) + "ms");
      return true;

    } catch (Exception e) {
      VeloLog.logInfo("[SincS3] Erro ao importar " + tabela.getTabela() + ": " + e.getMessage());
      e.printStackTrace();
      ret.setCodRetorno(1);
      ret.getTabelasErro().add(tabela.getTabela());
      return false;
    }
  }

  /**
   * Baixa um arquivo de uma URL pre-assinada do AWS S3 via HttpURLConnection. GET simples — sem
   * Authorization header (autenticação via query params da URL).
   */
  private static void baixarArquivoPresigned(String presignedUrl, String destinoPath)
      throws Exception {
    HttpURLConnection conn = (HttpURLConnection) new URL(presignedUrl).openConnection();
    conn.setConnectTimeout(30_000);
    conn.setReadTimeout(120_000);

    // getResponseCode sends the GET. Any status other than exactly 200 is an error, including
    // other 2xx codes.
    int status = conn.getResponseCode();
    if (status != 200) {
      conn.disconnect();
      throw new Exception("HTTP " + status + " ao baixar arquivo S3 para " + destinoPath);
    }

    try (InputStream is = conn.getInputStream()) {
      // REPLACE_EXISTING overwrites a leftover file of the same name instead of raising
      // FileAlreadyExistsException.
      Files.copy(is, Paths.get(destinoPath), StandardCopyOption.REPLACE_EXISTING);
    } finally {
      conn.disconnect();
    }
  }

  private static void executarDDL(String sqlPath) throws Exception {
    Connection con = null;
    try {
      con = ConexaoManager.getConnexaoLocal();
      ScriptRunner sr = new ScriptRunner(con);
      // sendFullScript passes the whole file to the driver as one execution instead of splitting
      // it on delimiters. With stopOnError false, ScriptRunner prints a SQL error in the script
      // rather than throwing it, so that error alone does not mark the table failed.
      sr.setSendFullScript(true);
      sr.setStopOnError(false);

      try (BufferedReader reader = new BufferedReader(new FileReader(sqlPath))) {
        sr.runScript(reader);
      }

    } finally {
      ConexaoManager.fechar(null, con);
    }
  }

  private static void executarLoadData(String loadDataSql, String csvPath) throws Exception {
    // Normaliza barras invertidas para o MySQL JDBC driver
    String caminhoNormalizado = csvPath.replace("\\", "/");
    // The API's SQL holds a {file} marker that is replaced by the local CSV path after backslashes
    // become slashes: C:\temp\mysql_sinc\produto_data.csv becomes
    // C:/temp/mysql_sinc/produto_data.csv.
    String sql = loadDataSql.replace("{file}", caminhoNormalizado);

    Connection con = null;
    Statement stmt = null;
    try {
      con = getConexaoLocalLoadData();
      stmt = con.createStatement();
      // local_infile is switched on server-wide before the load, on the same connection. If the
      // user may not change global variables this throws, and the table is recorded as failed.
      stmt.execute("SET GLOBAL local_infile = 1");
      stmt.execute(sql);
    } finally {
      ConexaoManager.fechar(stmt, con);
    }
  }

  /**
   * Deletes only the direct entries of SINC_DIR and keeps the folder itself. listFiles yields null
   * on an I/O error. A failed delete, such as a non-empty subfolder, is logged and the loop
   * continues.
   */
  private static void limparDiretorioTemp() {
    File dir = new File(SINC_DIR);
    if (!dir.exists())
      return;
    File[] arquivos = dir.listFiles();
    if (arquivos == null)
      return;
    for (File f : arquivos) {
      if (!f.delete()) {
        VeloLog.logInfo("[SincS3] Não foi possível remover arquivo temporário: " + f.getName());
      }
    }
    VeloLog.logInfo("[SincS3] Diretório temporário limpo: " + SINC_DIR);
  }

  /**
   * Opens a connection outside ConexaoManager. Its URL enables allowLoadLocalInfile, which
   * Connector/J requires before sending a client-side file for LOAD DATA LOCAL. It also sets
   * FOREIGN_KEY_CHECKS=0 for the session, so rows load without checking referenced tables.
   */
  private static Connection getConexaoLocalLoadData() throws Exception {
    Class.forName("com.mysql.cj.jdbc.Driver");
    return DriverManager.getConnection("jdbc:mysql://localhost:33306/pdv?"
        + "useUnicode=true&characterEncoding=UTF-8&serverTimezone=UTC"
        + "&allowMultiQueries=true&useSSL=false&allowPublicKeyRetrieval=true"
        + "&allowZeroDateTime=true&convertZeroDatetime=true"
        + "&sessionVariables=FOREIGN_KEY_CHECKS=0" + "&allowLoadLocalInfile=true", "db_usuario",
        "DB_PASSWORD_PLACEHOLDER");
  }
}
