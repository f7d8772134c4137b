/*
 * Keeps the local schema in step with model changes published by the API. The table
 * velopdvupdateatualizado holds a history of applied update ids. consultaAlteracaoModelo reads the
 * highest id, fetches newer commands, runs them in order, and appends the id of the last command
 * that succeeded. criaTabelaModeloAtualizado creates that table when it is absent, so it belongs
 * before the other methods.
 */
package br.com.solravo.velopdv.sinc;

import br.com.solravo.velopdv.api.service.SincApiService;
import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.AtualizacaoModeloItem;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

public class SincModel {

	public static void criaTabelaModeloAtualizado() {

		Connection con = ConexaoManager.getConnexaoLocal();
		PreparedStatement stm = null;
		ResultSet rs = null;

		try {
			DatabaseMetaData dbm = con.getMetaData();
			// The lookup is limited to catalog "pdv" and matches the table by exact name.
			rs = dbm.getTables("pdv", null, "velopdvupdateatualizado", null);

			if (!rs.next()) {

				// ultimoId is declared double, though it is read with getInt and written with
				// setInt.
				stm = con.prepareStatement("create table `velopdvupdateatualizado` (" + "\t`ultimoId` double," + "\t`dataHoraAtualizacao` datetime " + "); ");

				stm.executeUpdate();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			ConexaoManager.fechar(stm, rs, con);
		}

	}

	public static void consultaAlteracaoModelo() throws Exception {
		int ultimoId = buscarUltimoIdLocal();
		// An empty list returns without writing anything.
		List<AtualizacaoModeloItem> atualizacoes = SincApiService.consultarAtualizacoesModelo(ultimoId);
		if (atualizacoes.isEmpty())
			return;
		int idAtualizacao = 0;
		// Example: with ids 10, 11 and 12 where 12 fails, idAtualizacao is 11. That id is recorded
		// before the rethrow, so the next call sends 11 to the API.
		try {
			for (AtualizacaoModeloItem item : atualizacoes) {
				executaAlteracaoModelo(item.getComando());
				idAtualizacao = item.getVelopdvupdateid();
			}
		} catch (RuntimeException ex) {
			// If the first command fails, idAtualizacao is still 0 and nothing is recorded.
			if (idAtualizacao != 0)
				atualizaUltimoId(idAtualizacao);
			throw ex;
		}
		atualizaUltimoId(idAtualizacao);
	}

	private static int buscarUltimoIdLocal() {
		Connection con = null;
		PreparedStatement stm = null;
		ResultSet rs = null;

		try {
			con = ConexaoManager.getConnexaoLocal();
			stm = con.prepareStatement("SELECT MAX(ultimoId) as ultimoId FROM velopdvupdateatualizado LIMIT 1");
			rs = stm.executeQuery();
			// MAX over an empty table still returns one row holding NULL, and getInt reads that as
			// 0.
			if (!rs.next()) {
				return 0;
			}
			return rs.getInt("ultimoId");

		} catch (Exception ex) {
			// A read error also falls through to return 0.
			VeloLog.logErro("Erro ao buscar ultimo id de atualizacao de modelo", ex);
		} finally {
			ConexaoManager.fechar(stm, rs, con);
		}
		return 0;
	}

	private static void executaAlteracaoModelo(String sql) {
		Connection con = null;
		PreparedStatement stm = null;

		try {
			con = ConexaoManager.getConnexaoLocal();
			stm = con.prepareStatement(sql);
			stm.executeUpdate();

		} catch (Exception ex) {
			ex.printStackTrace();
			// Wrapped as a RuntimeException so that the catch in consultaAlteracaoModelo sees it
			// and records progress.
			throw new RuntimeException(ex);
		} finally {
			ConexaoManager.fechar(stm, con);
		}

	}

	private static void atualizaUltimoId(int ultimoId) {
		Connection con = null;
		PreparedStatement stm = null;

		try {
			con = ConexaoManager.getConnexaoLocal();
			stm = con.prepareStatement("INSERT INTO velopdvupdateatualizado (ultimoId, dataHoraAtualizacao) VALUES (?, CURRENT_TIMESTAMP())");
			stm.setInt(1, ultimoId);
			stm.execute();
		} catch (Exception ex) {
			// A failure here is only printed. The id may then go unrecorded, and the same commands
			// would be fetched again.
			ex.printStackTrace();
		} finally {
			ConexaoManager.fechar(stm, con);
		}

	}
}
