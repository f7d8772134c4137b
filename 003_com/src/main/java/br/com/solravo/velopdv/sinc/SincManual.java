/*
 * Copies MySQL tables from the configured source server into a local database. It runs mysqldump
 * once per table on a thread pool, writes one .sql file per table under DUMP_DIR, and strips
 * foreign-key constraint lines from each file. Only after every dump task has finished does it
 * feed the files, one by one, to the local mysql client, because each import reads the file its
 * dump wrote. The other static methods copy the last remote log and update ids into local tables,
 * move local AUTO_INCREMENT counters past the highest remote per-PDV id, and run and delete
 * scripts found in a local "sql" folder.
 */
package br.com.solravo.velopdv.sinc;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.util.RetornoSincronismo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.ibatis.jdbc.ScriptRunner;

/**
 * Holds only static constants and static methods. Concurrent callers therefore share the dump
 * folder, the Global configuration and the fixed destination settings.
 */
public class SincManual {

    /**
     * Each table's file is named <table>.sql in this folder, so two dumps of the same table name,
     * from any schema or run, write to the same file.
     */
    private static final String DUMP_DIR = "C:\\temp\\mysql_dump\\";

    /**
     * These settings are used only for imports. The port differs from the 3306 that the mysqldump
     * commands use against the source server, and the password reaches the client through
     * MYSQL_PWD in executarComando.
     */
    private static final String DESTINO_HOST     = "localhost";
    private static final String DESTINO_PORTA    = "33306";
    private static final String DESTINO_USUARIO  = "pdvuser";
    private static final String DESTINO_SENHA    = "<DB_PASSWORD>";
    private static final String DESTINO_DB       = "pdv";

    /**
     * copiarDados chooses between a full dump and a structure-only dump. A table that fails in
     * either phase sets codRetorno to 1 and is added to tabelasErro. The import loop runs for
     * every table whatever its dump result, so one table can be listed twice. Only the directory
     * lookup can throw out of this method; per-table failures are recorded in the result instead.
     */
    public static RetornoSincronismo copiarTabelas(String schema, String[] tabelas, boolean copiarDados) throws Exception {

        // Pool threads write to this object during the dump phase, and this thread writes to it
        // during the import phase.
        RetornoSincronismo ret = new RetornoSincronismo();

        // 1) descobrir diretório do mysql.exe no destino
        String mysqlBinDir = obterDiretorioMysql();

        // 2) preparar pasta de dumps
        new File(DUMP_DIR).mkdirs();

        VeloLog.logInfo("Processadores dispinives: "+Runtime.getRuntime().availableProcessors());
        // The pool has one thread per available processor, capped at 20. For example, 8 processors
        // give 8 threads and 32 give 20, so the number of dumps running at once is bounded by both
        // the machine and the cap.
        int numThreads = Math.min(20, Runtime.getRuntime().availableProcessors());
        ExecutorService executor = Executors.newFixedThreadPool(numThreads);

        // These futures are kept only so the code can wait for every task. Their Boolean results
        // are not read, because failures are recorded in ret instead.
        List<Future<Boolean>> futures = new ArrayList<>();        
        
        
        for (String tabela : tabelas) {
            
            // Each task captures its own tabela, plus the shared schema and copiarDados values,
            // and runs one dump from start to finish.
            futures.add(
                executor.submit(() -> {
                    // === 1) DUMP (em paralelo) ===
                    VeloLog.logInfo("Carregando dados da tabela: " + tabela);
                    long startTime1 = System.currentTimeMillis();
                    // For table produto, the file is C:\temp\mysql_dump\produto.sql, and the
                    // import loop later rebuilds the same path.
                    String dumpFile = DUMP_DIR + tabela + ".sql";
                    // true selects the dump with data and false the structure-only dump. Both
                    // remove foreign keys before returning.
                    boolean dumpOk = copiarDados ? executarDump(schema, tabela, dumpFile) : executarDumpSemDados(schema, tabela, dumpFile);
                    long endTime1 = System.currentTimeMillis();
                    

                    // A failed dump is recorded in ret here, but the table still goes through the
                    // import loop.
                    if (!dumpOk) {
                        ret.setCodRetorno(1);
                        ret.getTabelasErro().add(tabela);
                        VeloLog.logErro("Erro ao carregar dados da tabela: " + tabela);
                        return false;
                    }
                    
                    VeloLog.logInfo("Dados da tabela " + tabela + " gerado em " + (endTime1 - startTime1) + "ms.");
                    return true;
                })
            );
            
        }

        // === 3) Aguarda todos os dumps terminarem ===
        for (Future<Boolean> future : futures) {
            // get() blocks until each task ends. Any exception from a task is printed and ignored,
            // so waiting in list order still guarantees that all dumps are done before any import
            // starts.
            try { future.get(); } catch (Exception e) { e.printStackTrace(); }
        }
        // This runs after all tasks have completed, so shutdown only lets the pool threads end.
        executor.shutdown();

        // Imports run one at a time, in array order. Because FOREIGN KEY constraint lines were
        // stripped from the dumps, the order of the tables does not have to follow their
        // references.
        for (String tabela : tabelas) {
             // === 2) IMPORT (sequencial no banco destino) ===
            String dumpFile = DUMP_DIR + tabela + ".sql";
            VeloLog.logInfo("Importando tabela: " + tabela);
            
            long startTime = System.currentTimeMillis();
            // This call runs the mysql client with the dump file as its standard input and
            // succeeds only on exit code 0.
            boolean importOk = importarDump(dumpFile, mysqlBinDir);
            long endTime = System.currentTimeMillis();
            
            if (!importOk) {
                ret.setCodRetorno(1);
                ret.getTabelasErro().add(tabela);
                VeloLog.logErro("Erro ao importar a tabela: " + tabela);
                // One failed import does not stop the loop, and the remaining tables are still
                // attempted.
                continue;
            }
            VeloLog.logInfo("Tabela " + tabela + " importada em " + (endTime - startTime) + "ms.");
            
        }

        // codRetorno is changed only when a dump or import fails, so a full success leaves
        // whatever value RetornoSincronismo starts with.
        return ret;
    }

    /* ------------------------------------------------------------------------------------------ */
    /* Método privado: roda mysqldump NESTE host para gerar um .sql com estrutura e dados         */
    /* ------------------------------------------------------------------------------------------ */
    private static boolean executarDump(String schema, String tabela, String dumpFile) {

        // A null table becomes empty, and no table argument is then appended, so mysqldump dumps
        // the whole schema.
        String tabelaCmd = (tabela != null) ? tabela : "";

        // Each list element is passed as a single argument, with no shell parsing. --skip-triggers
        // leaves triggers out, and --set-gtid-purged=OFF keeps the GTID_PURGED statement out of
        // the file, so it can be replayed on another server.
        List<String> dumpCmd = new ArrayList<>(Arrays.asList(
                "mysqldump",
                "--user=" + Global.configServer.getUsuarioServidor(),
                "--host=" + Global.configServer.getUrlServidor(),
                "--protocol=tcp", "--port=3306",
                "--default-character-set=utf8", "--skip-triggers", "--skip-comments",
                "--set-gtid-purged=OFF", "--skip-quick", "--max-allowed-packet=1G", "--net-buffer-length=1M",
                String.valueOf(schema)
        ));
        if (!tabelaCmd.isEmpty()) {
            dumpCmd.add(tabelaCmd);
        }
        
        // The dump's standard output is redirected to dumpFile, replacing any earlier content.
        // Standard input keeps its default because entrada is null.
        boolean ok = executarComando(dumpCmd, Global.configServer.getSenhaServidor(), null, new File(dumpFile));
        
        // 2) Remove FKs do dump para evitar erro de FK no destino
        if (ok) {
            try {
                // If rewriting the file fails, including a charset decoding error from the UTF-8
                // reader, the dump counts as failed.
                removerForeignKeys(dumpFile);
            } catch (IOException io) {
                // se falhar o tratamento, consideramos como erro de dump
                ok = false;
            }
        }
        
        return ok;

    }
    
    /**
     * Same flow as executarDump with --no-data, so only CREATE TABLE statements are produced.
     * Comments are kept, and the table argument is always appended.
     */
    private static boolean executarDumpSemDados(String banco, String tabela, String dumpFile) {
        List<String> dumpCmd = new ArrayList<>(Arrays.asList(
            "mysqldump",
            "--user=" + Global.configServer.getUsuarioServidor(),
            "--host=" + Global.configServer.getUrlServidor(),
            "--protocol=tcp", "--port=3306",
            "--default-character-set=utf8", "--no-data", "--skip-triggers",
            "--set-gtid-purged=OFF", "--skip-quick",
            String.valueOf(banco),
            String.valueOf(tabela)
        ));
        
        // The same redirection and foreign-key removal as the full dump apply to this
        // structure-only file.
        boolean ok = executarComando(dumpCmd, Global.configServer.getSenhaServidor(), null, new File(dumpFile));
        
        // 2) Remove FKs do dump para evitar erro de FK no destino
        if (ok) {
            try {
                removerForeignKeys(dumpFile);
            } catch (IOException io) {
                // se falhar o tratamento, consideramos como erro de dump
                ok = false;
            }
        }
        
        return ok;
    }

    /* ------------------------------------------------------------------------------------------ */
    /* Método privado: importa o arquivo no servidor destino (via mysql.exe)                      */
    /* ------------------------------------------------------------------------------------------ */
    private static boolean importarDump(String dumpFile, String mysqlBinDir) {
        
        
        // no SQL do dump usamos barras “/”
        String dumpFileEscaped = dumpFile.replace("\\", "/");

        // 2) comando de importação
        List<String> importCmd = Arrays.asList(
                mysqlBinDir + "mysql",
                "-h", DESTINO_HOST,
                "--port=" + DESTINO_PORTA,
                "-u", DESTINO_USUARIO,
                DESTINO_DB
        );

        // 3) executa
        return executarComando(importCmd, DESTINO_SENHA, new File(dumpFileEscaped), null);
    }

    /**
     * Starts the process and waits for it. stdin is read from entrada and stdout is written to
     * saida when they are non-null. Returns true only on exit code 0, and any exception from start
     * or wait gives false.
     */
    private static boolean executarComando(List<String> comando, String senha, File entrada, File saida) {
        try {
            ProcessBuilder pb = new ProcessBuilder(comando);
            // a senha vai pelo ambiente do processo (MYSQL_PWD), não pela linha de comando
            pb.environment().put("MYSQL_PWD", senha);
            if (entrada != null) pb.redirectInput(entrada);
            // Redirecting to a file truncates that file before the process writes to it.
            if (saida != null) pb.redirectOutput(saida);
            Process process = pb.start();
            return process.waitFor() == 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
    

    /* ------------------------------------------------------------------------------------------ */
    /* Executa um comando via cmd no Windows e retorna se terminou com código 0                   */
    /* ------------------------------------------------------------------------------------------ */
    private static boolean executarComando(String comando) {
        try {
            // The whole string goes through cmd /c, so it is parsed by the Windows shell, quoting
            // and operators included.
            Process process = Runtime.getRuntime().exec("cmd /c " + comando);

            int exitCode = process.waitFor();
        // Only exit code 0 counts as success, and every other code returns false.
        if (exitCode == 0) return true;

        // Lê o erro disponível
        InputStream errorStream = process.getErrorStream();
        byte[] buffer = new byte[errorStream.available()];
        errorStream.read(buffer);
        return false;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
        
        
    }
    
    /**
     * Retorna o diretório "bin" do MySQL da conexão local.
     * Faz uma consulta em @@basedir para compor o caminho.
     * Em caso de erro, retorna vazio.
     */
    private static String obterDiretorioMysql() throws Exception {
        // Asks the local server for @@basedir and appends bin\ to it. The concatenation assumes
        // the value ends with a separator: "C:\mysql\" gives "C:\mysql\bin\". With no row or on
        // error it returns "", and the import then runs plain "mysql", resolved from PATH.
        try (Connection con = ConexaoManager.getConnexaoLocal();
             PreparedStatement pst = con.prepareStatement("SELECT @@basedir");
             ResultSet rs = pst.executeQuery()) {

            if (rs.next()) {
                
                String base = rs.getString(1);
                // acrescenta "bin" ao caminho
                return base + "bin\\";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return "";
    }
    
    /**
     * Lê o arquivo SQL em dumpFile, remove linhas que definem FOREIGN KEYs dentro do CREATE TABLE,
     * e ajusta vírgulas pendentes. Em seguida sobrescreve o próprio arquivo.
     */
    private static void removerForeignKeys(String dumpFile) throws IOException {
        // Writes to a temporary file beside the dump and then moves it over the original. The
        // reader therefore never reads a file that is being rewritten.
        Path src = Paths.get(dumpFile);
        Path tmp = Paths.get(dumpFile + ".tmp");
        
        // Try-with-resources closes both streams before Files.move runs after this block, so the
        // move does not hit files that are still open.
        try (BufferedReader in = Files.newBufferedReader(src);
             BufferedWriter  out = Files.newBufferedWriter(tmp)) {
            
            String line;
            // Output stays one line behind the input, so a trailing comma can still be dropped
            // once the next kept line turns out to close the CREATE TABLE block.
            String prevLine = null;
            
            // Regex para detectar linhas que definam FK (CONSTRAINT ... FOREIGN KEY)
            String fkRegex = "^\\s*CONSTRAINT.*FOREIGN KEY.*";
            
            while ((line = in.readLine()) != null) {
                // matches() must match the whole line: optional leading spaces, then CONSTRAINT,
                // then FOREIGN KEY anywhere later on the same line. Consecutive constraint lines
                // are all skipped, and prevLine stays on the last kept line.
                if (line.matches(fkRegex)) {
                    // Pula toda linha que for FK
                    continue;
                }
                // Antes de gravar a linha atual, se a linha anterior terminar com vírgula
                // e a linha atual encerrar o bloco (começar com ")" ), então removemos essa vírgula
                if (prevLine != null
                    && prevLine.trim().endsWith(",")
                    && line.trim().matches("^\\).*")) {
                    // remove vírgula final
                    prevLine = prevLine.replaceFirst(",\\s*$", "");
                }
                // imprime a linha anterior
                if (prevLine != null) {
                    out.write(prevLine);
                    out.newLine();
                }
                // avança para a próxima comparação
                prevLine = line;
            }
            // grava a última linha que sobrou
            if (prevLine != null) {
                // The final buffered line is written after the loop, so nothing is written for an
                // empty file and the last line is never lost.
                out.write(prevLine);
                out.newLine();
            }
        }
        // substitui o arquivo original
        Files.move(tmp, src, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Two separate remote-read and local-insert pairs. Only a failure of the first remote read is
     * rethrown, and it stops everything before any insert. The later steps print their errors and
     * carry on.
     */
    public static void atualizarMigPdv() throws Exception{
        PreparedStatement pst = null;
        ResultSet rs = null;
        Connection con = null;
        // ultId is shared by both pairs. It changes only when a query returns a row, so if the
        // second remote query returns nothing or fails, the second insert stores the id from the
        // first step, or 0.
        int ultId = 0;
        try {
            con = ConexaoManager.getConnexaoRemoto(0);
            pst = con.prepareStatement("SELECT elevalogpdvId FROM base_?.elevalogpdv ORDER BY elevalogpdvId DESC LIMIT 1");
            // The statement's single parameter is set to Global.getVeloId().
            pst.setInt(1, Global.getVeloId());

            rs = pst.executeQuery();

            if (rs.next()) {
                ultId = rs.getInt("elevalogpdvId");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            ConexaoManager.fechar(pst, rs, con);
        }
        
        try {
            con = ConexaoManager.getConnexaoLocal();
            // ultId is an int, so concatenating it adds only digits to the SQL. The PDV id is
            // fixed at 1 and isEnvio at 0.
            pst = con.prepareStatement("INSERT INTO elevaLogPdvAtualizado (elevaPdvId,ultimoLogPdvId,dataHoraAtualizacao,isEnvio) VALUES (1, " + ultId + ", NOW(), 0)");
            pst.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(pst, con);
        }

        
        
        try {
            con = ConexaoManager.getConnexaoRemoto(0);
            // This query reads a fixed cep schema and has no parameter.
            pst = con.prepareStatement("SELECT velopdvupdateid FROM cep.velopdvupdate ORDER BY velopdvupdateid DESC LIMIT 1");

            rs = pst.executeQuery();

            if (rs.next()) {
                ultId = rs.getInt("velopdvupdateid");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(pst, rs, con);
        }
        
        try {
            con = ConexaoManager.getConnexaoLocal();
            // This stores whatever ultId holds at this point. See the note on its declaration.
            pst = con.prepareStatement("INSERT INTO velopdvupdateatualizado (ultimoId, dataHoraAtualizacao) VALUES (" + ultId + ", CURRENT_TIMESTAMP())");
            pst.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(pst, con);
        }
    }

    /**
     * For five tables, finds the highest numeric prefix among remote unique ids ending in
     * ".<pdvId>" and sets the local AUTO_INCREMENT one past it. For example, with ids "41.3" and
     * "120.3" for PDV 3, numeric ordering picks 120, where string ordering would pick 41, and the
     * counter becomes 121. Errors are printed and the next step still runs.
     */
    public static void verificarIndiceTabelas(){

        PreparedStatement pst = null;
        ResultSet rs = null;
        Connection con = null;
        int ultId = 0;
        try {
            VeloLog.logInfo("Verificando indice venda ");
            con = ConexaoManager.getConnexaoRemoto(0);
            // LIKE '%.<pdvId>' keeps only ids whose suffix after the last dot is exactly this
            // PDV's id. ABS turns the prefix before the first dot into a number, so the ordering
            // is numeric.
            pst = con.prepareStatement("SELECT vendaUnicoId FROM base_?.venda WHERE vendaUnicoId  LIKE '%." + Global.elevaPDV.getElevaPdvId() + "' ORDER BY ABS(SUBSTRING(vendaUnicoId, 1 ,POSITION('.' IN vendaUnicoId) - 1))  DESC LIMIT 1");
            pst.setInt(1, Global.getVeloId());
            VeloLog.logSql(pst);
            rs = pst.executeQuery();

            if (rs.next()) {
                // "120.3".split on a literal dot gives "120", which is parsed to 120. A
                // non-numeric prefix throws, and ultId stays 0.
                ultId = Integer.parseInt(rs.getString("vendaUnicoId").split("\\.")[0]);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(pst, rs, con);
        }
        
        try {
            con = ConexaoManager.getConnexaoLocal();
            // With no remote row or a failed query, ultId is 0 and the statement requests
            // AUTO_INCREMENT = 1.
            pst = con.prepareStatement("ALTER TABLE venda AUTO_INCREMENT = " + (ultId+1));
            pst.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(pst, con);
        }
        
        // The reset keeps one table's value from carrying into the next table when its query
        // returns nothing or fails.
        ultId = 0;
        
        try {
            VeloLog.logInfo("Verificando indice conta ");
            con = ConexaoManager.getConnexaoRemoto(0);
            // Same lookup as for venda, applied to conta and its contaUnicoId values.
            pst = con.prepareStatement("SELECT contaUnicoId FROM base_?.conta WHERE contaUnicoId LIKE '%."+Global.elevaPDV.getElevaPdvId()+"' ORDER BY ABS(SUBSTRING(contaunicoid, 1 ,POSITION('.' IN contaunicoid) - 1)) DESC LIMIT 1");
            pst.setInt(1, Global.getVeloId());
            VeloLog.logSql(pst);
            rs = pst.executeQuery();

            if (rs.next()) {
                ultId = Integer.parseInt(rs.getString("contaUnicoId").split("\\.")[0]);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(pst, rs, con);
        }
        
        try {
            con = ConexaoManager.getConnexaoLocal();
            pst = con.prepareStatement("ALTER TABLE conta AUTO_INCREMENT = " + (ultId+1));
            pst.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(pst, con);
        }
        
        ultId = 0;

        try {
            VeloLog.logInfo("Verificando indice contaParcela ");
            con = ConexaoManager.getConnexaoRemoto(0);
            // Same lookup, applied to contaParcela.
            pst = con.prepareStatement("SELECT contaParcelaUnicoId FROM base_?.contaParcela WHERE contaParcelaUnicoId  LIKE '%."+Global.elevaPDV.getElevaPdvId()+"' ORDER BY ABS(SUBSTRING(contaParcelaUnicoId, 1 ,POSITION('.' IN contaParcelaUnicoId) - 1)) DESC LIMIT 1");
            pst.setInt(1, Global.getVeloId());
            VeloLog.logSql(pst);
            rs = pst.executeQuery();

            if (rs.next()) {
                ultId = Integer.parseInt(rs.getString("contaParcelaUnicoId").split("\\.")[0]);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(pst, rs, con);
        }

        try {
            con = ConexaoManager.getConnexaoLocal();
            pst = con.prepareStatement("ALTER TABLE contaParcela AUTO_INCREMENT = " + (ultId+1));
            pst.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(pst, con);
        }

        ultId = 0;
        
        try {
            VeloLog.logInfo("Verificando indice caixaAbertura ");
            con = ConexaoManager.getConnexaoRemoto(0);
            // Same lookup, applied to caixaAbertura.
            pst = con.prepareStatement("SELECT caixaAberturaUnicoId FROM base_?.caixaAbertura WHERE caixaAberturaUnicoId  LIKE '%."+Global.elevaPDV.getElevaPdvId()+"' ORDER BY ABS(SUBSTRING(caixaAberturaUnicoId, 1 ,POSITION('.' IN caixaAberturaUnicoId) - 1)) DESC LIMIT 1");
            pst.setInt(1, Global.getVeloId());
            VeloLog.logSql(pst);
            rs = pst.executeQuery();

            if (rs.next()) {
                ultId = Integer.parseInt(rs.getString("caixaAberturaUnicoId").split("\\.")[0]);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(pst, rs, con);
        }

        try {
            con = ConexaoManager.getConnexaoLocal();
            pst = con.prepareStatement("ALTER TABLE caixaAbertura AUTO_INCREMENT = " + (ultId+1));
            pst.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(pst, con);
        }
        
        ultId = 0;

        try {
            VeloLog.logInfo("Verificando indice caixaSangriaSuprimento ");
            con = ConexaoManager.getConnexaoRemoto(0);
            // Same lookup, applied to caixaSangriaSuprimento, the last of the five tables.
            pst = con.prepareStatement("SELECT caixaSangriaSuprimentoUnicoId FROM base_?.caixaSangriaSuprimento WHERE caixaSangriaSuprimentoUnicoId  LIKE '%."+Global.elevaPDV.getElevaPdvId()+"' ORDER BY ABS(SUBSTRING(caixaSangriaSuprimentoUnicoId, 1 ,POSITION('.' IN caixaSangriaSuprimentoUnicoId) - 1)) DESC LIMIT 1");
            pst.setInt(1, Global.getVeloId());
            VeloLog.logSql(pst);
            rs = pst.executeQuery();

            if (rs.next()) {
                ultId = Integer.parseInt(rs.getString("caixaSangriaSuprimentoUnicoId").split("\\.")[0]);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(pst, rs, con);
        }

        try {
            con = ConexaoManager.getConnexaoLocal();
            pst = con.prepareStatement("ALTER TABLE caixaSangriaSuprimento AUTO_INCREMENT = " + (ultId+1));
            pst.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(pst, con);
        }

    }
    
    /**
     * Runs every file in the "sql" folder, resolved against the working directory, whose name
     * contains ".sql", each on a new local connection. A file is deleted only after its script
     * runs without throwing. A failing file is logged by name and kept, so the next call tries it
     * again.
     */
    public static void verificaArquivoSql(){
        try {
            Connection con = null;
            File directoryPath = new File("sql");
            //List of all files and directories
            File[] filesList = directoryPath.listFiles();
            // listFiles returns null when the folder does not exist, and that case does nothing.
            // The order of the files is not defined.
            if (filesList != null && filesList.length > 0) {
                for (File file : filesList) {

                    // contains() also accepts names such as "x.sql.bak", not only names ending in
                    // .sql.
                    if (file.getName().contains(".sql")) {
                        try {
                            con = ConexaoManager.getConnexaoLocal();
                            ScriptRunner sr = new ScriptRunner(con);
                            // The whole file is sent as a single statement batch instead of being
                            // split into separate statements.
                            sr.setSendFullScript(true);
                            Reader reader = new BufferedReader(new FileReader(file.getAbsolutePath()));
                            sr.runScript(reader);
                            reader.close();
                            sr.closeConnection();
                            // Deletion happens only when runScript and the closes return normally.
                            // If deletion fails, the file stays and will run again on the next
                            // call.
                            if(file.delete()){
                                VeloLog.logInfo("Arquivo " + file.getName() + " deletado");
                            }                            
                        } catch (Exception e) {
                            VeloLog.logErro(file.getName());
                            e.printStackTrace();
                        }finally {
                            ConexaoManager.fechar(null, con);
                        }
                    }
                }                
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
}
