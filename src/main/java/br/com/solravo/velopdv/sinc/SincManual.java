/*
 * Helpers for a manual synchronization that write to the local database, opening and closing a
 * ConexaoManager connection around each statement. atualizarMigPdv stores the latest log and model
 * ids reported by the API in local control tables. verificarIndiceTabelas moves the AUTO_INCREMENT
 * of five tables past the API's last ids. verificaArquivoSql runs, then deletes, the scripts found
 * in a local "sql" directory. Most local failures are only logged or printed, so the caller keeps
 * going.
 */
package br.com.solravo.velopdv.sinc;

import br.com.solravo.velopdv.api.service.SincApiService;
import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.IndicesTabelasResponse;
import br.com.solravo.velopdv.model.util.RetornoSincronismo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.apache.ibatis.jdbc.ScriptRunner;

public class SincManual {

	public static RetornoSincronismo copiarTabelas(String schema, String[] tabelas, boolean copiarDados) throws Exception {
		return SincS3.copiarTabelas(schema, tabelas, copiarDados);
	}

	/**
	 * Exceptions from the two API calls reach the caller. Failures of the three local statements
	 * are only printed, so the later steps still run.
	 */
	public static void atualizarMigPdv() throws Exception {

		PreparedStatement pst = null;
		Connection con = null;
		int ultId = 0;
		// Captura o ultimo LogPDVid da MIGRACAO (replicacao completa)
		ultId = SincApiService.receberUltimoIdLog();

		// When the API returns 0 or less, the old rows are kept, but a row carrying that value is
		// still inserted below.
		if (ultId > 0) { // apagar todos os logs do pdv
			try {

				con = ConexaoManager.getConnexaoLocal();
				// Clears every row, so the row inserted next is the only log marker left after a
				// full migration.
				pst = con.prepareStatement("DELETE FROM elevaLogPdvAtualizado");
				pst.execute();

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				ConexaoManager.fechar(pst, con);
			}
		}

		// Inserir o ultimo EndPoint MigracaoPDV no Log local
		try {

			con = ConexaoManager.getConnexaoLocal();
			// The PDV id is fixed at 1 and isEnvio at 0. For example, ultId 5400 gives VALUES (1,
			// 5400, NOW(), 0).
			pst = con.prepareStatement("INSERT INTO elevaLogPdvAtualizado (elevaPdvId,ultimoLogPdvId,dataHoraAtualizacao,isEnvio) VALUES (1, " + ultId + ", NOW(), 0)");
			pst.execute();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			ConexaoManager.fechar(pst, con);
		}
		// capturar o ultimo ModeloPDV replicado
		ultId = SincApiService.consultarUltimoIdModelo();

		try { // insere o ultimo ModeloPDV dentro da TabelaModelo local.
			con = ConexaoManager.getConnexaoLocal();
			// Appends a row. SincModel reads MAX(ultimoId) from this table, so this id becomes the
			// starting point for later model updates.
			pst = con.prepareStatement("INSERT INTO velopdvupdateatualizado (ultimoId, dataHoraAtualizacao) VALUES (" + ultId + ", CURRENT_TIMESTAMP())");
			pst.execute();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			ConexaoManager.fechar(pst, con);
		}
	}

	/**
	 * Consulta na API os ultimos IDs de venda, conta, contaParcela, caixaAbertura e
	 * caixaSangriaSuprimento e ajusta o AUTO_INCREMENT local de cada tabela para o ID seguinte.
	 */
	public static void verificarIndiceTabelas() {
		try {
			VeloLog.logInfo("Verificando indices de tabelas via API");
			IndicesTabelasResponse indices = SincApiService.consultarIndiceTabelas(Global.elevaPDV.getElevaPdvId());
			// A null response leaves every table untouched.
			if (indices == null) {
				VeloLog.logInfo("Indices de tabelas não retornados pela API — operação ignorada");
				return;
			}

			// Each call opens its own connection and catches its own errors, so one failing table
			// does not stop the others.
			aplicarAutoIncrement("venda", indices.getVenda());
			aplicarAutoIncrement("conta", indices.getConta());
			aplicarAutoIncrement("contaParcela", indices.getContaParcela());
			aplicarAutoIncrement("caixaAbertura", indices.getCaixaAbertura());
			aplicarAutoIncrement("caixaSangriaSuprimento", indices.getCaixaSangriaSuprimento());

		} catch (Exception ex) {
			VeloLog.logErro("Erro ao verificar indices de tabelas", ex);
		}
	}

	private static void aplicarAutoIncrement(String tabela, int ultId) {
		Connection con = null;
		PreparedStatement pst = null;
		try {
			VeloLog.logInfo("Ajustando AUTO_INCREMENT de " + tabela + " para " + (ultId + 1));
			con = ConexaoManager.getConnexaoLocal();
			// Sets the counter to the id after the API's last one. For example, ultId 1200 gives
			// AUTO_INCREMENT = 1201.
			pst = con.prepareStatement("ALTER TABLE " + tabela + " AUTO_INCREMENT = " + (ultId + 1));
			pst.execute();
		} catch (Exception ex) {
			VeloLog.logErro("Erro ao ajustar AUTO_INCREMENT da tabela " + tabela, ex);
		} finally {
			ConexaoManager.fechar(pst, con);
		}
	}

	/**
	 * "sql" is resolved against the working directory. If it is missing or is not a directory,
	 * listFiles returns null and nothing runs.
	 */
	public static void verificaArquivoSql() {

		try {

			Connection con = null;
			File directoryPath = new File("sql");
			File filesList[] = directoryPath.listFiles();
			if (filesList != null && filesList.length > 0) {
				for (File file : filesList) {
					// Matches ".sql" anywhere in the name, so "a.sql.bak" also runs. The order of
					// listFiles is not specified.
					if (file.getName().contains(".sql")) {
						try {
							con = ConexaoManager.getConnexaoLocal();
							ScriptRunner sr = new ScriptRunner(con);
							// Sends the whole file as a single statement instead of splitting it
							// at delimiters.
							sr.setSendFullScript(true);
							Reader reader = new BufferedReader(new FileReader(file.getAbsolutePath()));
							sr.runScript(reader);
							reader.close();
							sr.closeConnection();

							// A file is deleted only after its script runs without an exception,
							// so a failing script stays in place and runs again on the next call.
							if (file.delete()) {
								VeloLog.logInfo("Arquivo " + file.getName() + " deletado");
							}
						} catch (Exception e) {
							VeloLog.logErro(file.getName());
							e.printStackTrace();
						} finally {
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
