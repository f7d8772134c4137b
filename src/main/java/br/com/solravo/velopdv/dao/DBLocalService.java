package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.log.VeloLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Consulta no banco local com fechamento automático (try-with-resources): a
 * conexão, o statement e o ResultSet devolvido por {@link #executeQuery} ficam
 * abertos até o {@link #close()}.
 */
public class DBLocalService implements AutoCloseable {

    private Connection con;
    private PreparedStatement ps;
    private ResultSet rs;

    public ResultSet executeQuery(String sql, Object... parametros) throws SQLException {
        if (con == null) {
            con = ConexaoManager.getConnexaoLocal();
            if (con == null) {
                throw new SQLException("Sem conexão com o banco local");
            }
        }
        ConexaoManager.fechar(ps, rs, null);
        ps = con.prepareStatement(sql);
        for (int i = 0; i < parametros.length; i++) {
            ps.setObject(i + 1, parametros[i]);
        }
        VeloLog.logSql(ps);
        rs = ps.executeQuery();
        return rs;
    }

    @Override
    public void close() {
        ConexaoManager.fechar(ps, rs, con);
        ps = null;
        rs = null;
        con = null;
    }
}
