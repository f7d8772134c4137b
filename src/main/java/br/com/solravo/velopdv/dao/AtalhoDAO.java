/*
 * Keeps each PDV action's key binding in a local table through static methods, each of which opens
 * its own connection from ConexaoManager and closes it with try-with-resources.
 * criarTabelaSeNaoExistir must run before the others so the table exists. carregar turns the rows
 * into a map, salvar inserts or overwrites one action's row, and remover and limparTudo delete
 * rows. Every method catches any exception and logs it through VeloLog without rethrowing, so on
 * failure carregar returns an empty or partial map.
 */
package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.geral.atalho.AcaoAtalho;
import br.com.solravo.velopdv.geral.atalho.Atalho;
import br.com.solravo.velopdv.log.VeloLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.EnumMap;
import java.util.Map;

/**
 * DAO de acesso à tabela {@code elevaatalhopdv} do banco local. Persiste o
 * binding tecla → função de cada ação do PDV.
 */
public class AtalhoDAO {
	
    public static void criarTabelaSeNaoExistir() {
		String strSql = ""
				+ " CREATE TABLE IF NOT EXISTS elevaatalhopdv ("
				+ "     acao      VARCHAR(50) NOT NULL PRIMARY KEY, "
				+ "     keyCode   INT         NOT NULL, "
				+ "     ctrl      TINYINT(1)  NOT NULL DEFAULT 0, "
				+ "     alt       TINYINT(1)  NOT NULL DEFAULT 0, "
				+ "     shift     TINYINT(1)  NOT NULL DEFAULT 0, "
				+ "     dataHora  DATETIME    NULL "
				+ " )";

		try (Connection con = ConexaoManager.getConnexaoLocal();
				PreparedStatement ps = con.prepareStatement(strSql)) {
			ps.execute();
		} catch (Exception e) {
			VeloLog.logErro("Erro ao criar tabela elevaatalhopdv", e);
		}
	}

    public static Map<AcaoAtalho, Atalho> carregar() {
		// EnumMap holds at most one binding per action and iterates in the enum's declaration
		// order.
		Map<AcaoAtalho, Atalho> atalhos = new EnumMap<>(AcaoAtalho.class);
		String strSql = " SELECT acao, keyCode, ctrl, alt, shift FROM elevaatalhopdv ";

		try (Connection con = ConexaoManager.getConnexaoLocal();
				PreparedStatement ps = con.prepareStatement(strSql);
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				AcaoAtalho acao = acaoDe(rs.getString("acao"));
				// Rows whose stored name matches no AcaoAtalho constant are skipped, so one stale
				// row does not stop the rest from loading.
				if (acao == null) {
					continue;
				}
				atalhos.put(acao, new Atalho(
						rs.getInt("keyCode"),
						rs.getBoolean("ctrl"),
						rs.getBoolean("alt"),
						rs.getBoolean("shift")));
			}
		} catch (Exception e) {
			VeloLog.logErro("Erro ao carregar atalhos do PDV", e);
		}
		return atalhos;
	}

    public static void salvar(AcaoAtalho acao, Atalho atalho) {
		// acao is the primary key, so saving the same action twice updates its row instead of
		// failing. The UPDATE clause has its own placeholders, which is why parameters 7 to 11
		// repeat 2 to 6.
		String strSql = ""
				+ " INSERT INTO elevaatalhopdv (acao, keyCode, ctrl, alt, shift, dataHora) "
				+ " VALUES (?, ?, ?, ?, ?, ?) "
				+ " ON DUPLICATE KEY UPDATE keyCode = ?, ctrl = ?, alt = ?, shift = ?, dataHora = ? ";

		try (Connection con = ConexaoManager.getConnexaoLocal();
				PreparedStatement ps = con.prepareStatement(strSql)) {

			// A single timestamp is shared so both the insert and the update branch record the
			// same instant.
			Timestamp agora = new Timestamp(System.currentTimeMillis());

			ps.setString(1, acao.name());
			ps.setInt(2, atalho.getKeyCode());
			ps.setBoolean(3, atalho.isCtrl());
			ps.setBoolean(4, atalho.isAlt());
			ps.setBoolean(5, atalho.isShift());
			ps.setTimestamp(6, agora);

			ps.setInt(7, atalho.getKeyCode());
			ps.setBoolean(8, atalho.isCtrl());
			ps.setBoolean(9, atalho.isAlt());
			ps.setBoolean(10, atalho.isShift());
			ps.setTimestamp(11, agora);

			ps.executeUpdate();

		} catch (Exception e) {
			VeloLog.logErro("Erro ao salvar atalho " + acao, e);
		}
	}

    public static void remover(AcaoAtalho acao) {
		String strSql = " DELETE FROM elevaatalhopdv WHERE acao = ? ";

		try (Connection con = ConexaoManager.getConnexaoLocal();
				PreparedStatement ps = con.prepareStatement(strSql)) {
			ps.setString(1, acao.name());
			ps.executeUpdate();
		} catch (Exception e) {
			VeloLog.logErro("Erro ao remover atalho " + acao, e);
		}
	}

    public static void limparTudo() {
		String strSql = " DELETE FROM elevaatalhopdv ";

		try (Connection con = ConexaoManager.getConnexaoLocal();
				PreparedStatement ps = con.prepareStatement(strSql)) {
			ps.executeUpdate();
		} catch (Exception e) {
			VeloLog.logErro("Erro ao limpar atalhos do PDV", e);
		}
	}

    private static AcaoAtalho acaoDe(String nome) {
		try {
			// valueOf throws for an unknown name or a null; both cases become null, which carregar
			// treats as "skip".
			return AcaoAtalho.valueOf(nome);
		} catch (Exception e) {
			return null;
		}
	}

    /**
     * Private constructor, since every member is static.
     */
    private AtalhoDAO() {
	}
}
