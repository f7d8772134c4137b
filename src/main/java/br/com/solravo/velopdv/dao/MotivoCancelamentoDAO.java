/*
 * Reads the active cancellation reasons from the local database and returns them as a list; any
 * failure is logged and the rows read so far are returned, possibly none.
 */
package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.MotivoCancelamento;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class MotivoCancelamentoDAO {

	public static List<MotivoCancelamento> listarAtivos() {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Rows with the same ordem are sorted by descricao.
		String strSql = " SELECT motivoCancelamentoId, descricao, isAtivo, ordem " +
				" FROM motivoCancelamento " +
				" WHERE isAtivo = 1 " +
				" ORDER BY ordem, descricao ";
		List<MotivoCancelamento> lista = new ArrayList<>();

		try {
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			rs = ps.executeQuery();

			while (rs.next()) {
				lista.add(new MotivoCancelamento(
						rs.getInt("motivoCancelamentoId"),
						rs.getString("descricao"),
						rs.getInt("isAtivo"),
						rs.getInt("ordem")));
			}
		} catch (Exception ex) {
			VeloLog.logErro("Erro ao listar motivos de cancelamento", ex);
			ex.printStackTrace();
		} finally {
			// Runs after success or failure, so the statement, result set and connection are
			// released either way.
			ConexaoManager.fechar(ps, rs, con);
		}

		// Never null, so callers can iterate without a check.
		return lista;
	}
}
