/*
 * Turns off the price-check terminal parameter (id 139) by setting its value to '0' in both the
 * global and the per-company parameter tables, one update each; a failed first update is logged
 * and the second still runs.
 */
package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.log.VeloLog;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class TerminalConsultaDAO {

    public static final int PARAM_TERMINAL_CONSULTA = 139;
    public static final int PACOTE_TERMINAL_CONSULTA = 35;

    /**
     * Only the static methods are meant to be used, so no instances are made.
     */
    private TerminalConsultaDAO() {}

    public static void desligar() {
        atualizar("UPDATE elevaparametro SET valor = '0' WHERE elevaParametroId = ?");
        atualizar("UPDATE elevaparametroempresa SET valor = '0' WHERE elevaParametroId = ?");
    }

    /**
     * try-with-resources closes the statement and the connection even when the update fails.
     */
    private static void atualizar(String strSql) {
        try (Connection con = ConexaoManager.getConnexaoLocal();
                PreparedStatement ps = con.prepareStatement(strSql)) {
            ps.setInt(1, PARAM_TERMINAL_CONSULTA);
            ps.executeUpdate();
        } catch (Exception e) {
            VeloLog.logErro("Erro ao desligar o parâmetro do terminal de consulta de preço", e);
        }
    }
}
