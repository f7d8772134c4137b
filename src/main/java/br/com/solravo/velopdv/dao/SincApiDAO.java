/*
 * Manages a local queue table, velopdvsincapi, of JSON payloads to send to an API. It creates the
 * table when missing, appends entries that start unsent (isEnviado 0) and lists pending ones, by
 * date range or all at once. It also joins every sale payload into one JSON array string and reads
 * the last synced log id from elevaLogPdvAtualizado. Each method opens its own local connection,
 * prints any error, and returns an empty or default result instead of throwing.
 */
package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.enums.TipoSincronismoApi;
import br.com.solravo.velopdv.model.VeloPdvSincApi;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SincApiDAO {
    
    /**
     * Creates the queue table only when the metadata lookup finds no table of that name; isEnviado
     * is indexed because the listing queries filter on it.
     */
    public static void criaTabelaSincronismoApi() {
        Connection conn = ConexaoManager.getConnexaoLocal();
        PreparedStatement stm = null;
        ResultSet rs = null;
        try {
            DatabaseMetaData dbm = conn.getMetaData();
            // The lookup is limited to the catalog named "pdv"; the connection is taken before the
            // try, so only the later steps are covered by its catch and finally.
            rs = dbm.getTables("pdv", null, "velopdvsincapi", null);
            if (!rs.next()) {
                stm = conn.prepareStatement("CREATE TABLE `velopdvsincapi` ( "
                        + " `veloPdvSincApiId` INT(11) NOT NULL AUTO_INCREMENT, "
                        + " `JSON` LONGTEXT, "
                        + " `tipo` VARCHAR(100) NOT NULL,  "
                        + "  `acao` INT NOT NULL DEFAULT '1',  "
                        + "  `dataHora` TIMESTAMP NULL DEFAULT NULL, "
                        + " `isEnviado` INT(11) NOT NULL DEFAULT '0',   "
                        + "  PRIMARY KEY (`veloPdvSincApiId`),   "
                        + "  KEY `isEnviado` (`isEnviado`) "
                        + ") ");
                stm.executeUpdate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(stm, rs, conn);
        }
    }
    
    /**
     * The new row keeps the column defaults for isEnviado (0, pending), and its timestamp comes
     * from the local clock at the time of the call.
     */
    public static void gravar(VeloPdvSincApi sincApi) {
        
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String strSql = "";
        
        strSql = " INSERT INTO velopdvsincapi ("
                + "     JSON, "
                + "     tipo, "
                + "     acao, "
                + "     dataHora) "
                + "VALUES(?,?,?,?)";
        
        try {
            
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setString(1, sincApi.getJSON());
            // The stored tipo is the enum's label field, while the list methods rebuild the enum
            // with valueOf on that text.
            ps.setString(2, sincApi.getTipo().label);
            ps.setInt(3, sincApi.getAcao());
            ps.setTimestamp(4, new Timestamp(Calendar.getInstance().getTimeInMillis()));
            ps.execute();
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
    }
    
    /**
     * Lists queue entries whose timestamp falls within whole days: a date D passed as both bounds
     * becomes "D 00:00:00" to "D 23:59:59", inclusive; with exibirEnviados false, entries already
     * marked sent (1) are left out.
     */
    public static List<VeloPdvSincApi> listarLogsComErro(String dataInicial, String dataFinal, boolean exibirEnviados) {
        
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        ArrayList<VeloPdvSincApi> ret = new ArrayList<>();
        String strSql = "";
        
        strSql = " SELECT * "
                + " FROM "
                + "     velopdvsincapi "
                + " WHERE "
                + "     dataHora BETWEEN ? AND ? "
                + (exibirEnviados ? "" : " AND isEnviado <> 1 ");
        
        try {
            
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setString(1, dataInicial + " 00:00:00");
            ps.setString(2, dataFinal + " 23:59:59");
            rs = ps.executeQuery();
            
            while (rs.next()) {
                ret.add(new VeloPdvSincApi(rs.getInt("veloPdvSincApiId"),
                        rs.getString("JSON"),
                        TipoSincronismoApi.valueOf(rs.getString("tipo")),
                        rs.getInt("acao"),
                        rs.getString("dataHora"),
                        rs.getInt("isEnviado")));
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
        
        return ret;
    }
    
    /**
     * Returns the highest ultimoLogPdvId, with NULL mapped to 0 before sorting, and gives 0 when
     * the table is empty or the query fails.
     */
    public static int getLastSyncId() {
        
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        String strSql = "";
        
        strSql = " SELECT IFNULL(ultimoLogPdvId,0) as Id "
                + " FROM "
                + "     elevaLogPdvAtualizado "
                + " ORDER BY 1 DESC LIMIT 1 ";
        
        try {
            
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            rs = ps.executeQuery();
            
            if (rs.next()) {
                return rs.getInt("Id");
            } else {
                return 0;
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
    }
    
    /**
     * Same pending filter as listarLogsComErro but with no date range, so it returns every entry
     * not marked as sent.
     */
    public static List<VeloPdvSincApi> listarLogsEnvioManual() {
        
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        ArrayList<VeloPdvSincApi> ret = new ArrayList<>();
        String strSql = "";
        
        strSql = " SELECT * "
                + " FROM "
                + "     velopdvsincapi "
                + " WHERE "
                + "     isEnviado <> 1 ";
        
        try {
            
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            rs = ps.executeQuery();
            
            while (rs.next()) {
                ret.add(new VeloPdvSincApi(rs.getInt("veloPdvSincApiId"),
                        rs.getString("JSON"),
                        TipoSincronismoApi.valueOf(rs.getString("tipo")),
                        rs.getInt("acao"),
                        rs.getString("dataHora"),
                        rs.getInt("isEnviado")));
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
        
        return ret;
    }
    
    /**
     * Builds a JSON array text by joining the JSON column of every "venda" row, sent or not: rows
     * {"a":1} and {"b":2} give [{"a":1},{"b":2}], and no rows give "[]".
     */
    public static String listarLogsVenda() {
        
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        String ret = "[";
        String strSql = "";
        
        strSql = " SELECT * "
                + " FROM "
                + "     velopdvsincapi "
                + " WHERE "
                + "    tipo = 'venda'";
        
        try {
            
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            rs = ps.executeQuery();
            
            while (rs.next()) {
                
                ret += rs.getString("JSON") + ",";
            }
            
            // remove a virgula final, se houver registros
            if (ret.endsWith(",")) {
                ret = ret.substring(0, ret.length() - 1);
            }
            // If the query throws, this line is skipped and the returned text keeps only the
            // opening bracket and whatever was joined so far.
            ret += "]";
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
        
        return ret;
    }
    
}
