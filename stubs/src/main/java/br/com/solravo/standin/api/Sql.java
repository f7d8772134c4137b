// Stand-in for the maker's back-office API server (api.retail-host.example): small JDBC helpers over its store.
package br.com.solravo.standin.api;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Sql {

    private Sql() {
    }

    /** Linhas da consulta, cada uma com os rótulos das colunas; datas e horas como texto (yyyy-MM-dd, HH:mm:ss). */
    static List<Map<String, Object>> consultar(Connection con, String sql, Object... parametros) throws SQLException {
        List<Map<String, Object>> linhas = new ArrayList<>();
        try (PreparedStatement pst = preparar(con, sql, parametros, false); ResultSet rs = pst.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> linha = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    Object v = rs.getObject(i);
                    if (v instanceof Date || v instanceof TemporalAccessor) {
                        v = rs.getString(i);
                    }
                    linha.put(md.getColumnLabel(i), v);
                }
                linhas.add(linha);
            }
        }
        return linhas;
    }

    static Map<String, Object> primeira(Connection con, String sql, Object... parametros) throws SQLException {
        List<Map<String, Object>> linhas = consultar(con, sql, parametros);
        return linhas.isEmpty() ? null : linhas.get(0);
    }

    static int executar(Connection con, String sql, Object... parametros) throws SQLException {
        try (PreparedStatement pst = preparar(con, sql, parametros, false)) {
            return pst.executeUpdate();
        }
    }

    /** INSERT que devolve a chave gerada. */
    static int inserir(Connection con, String sql, Object... parametros) throws SQLException {
        try (PreparedStatement pst = preparar(con, sql, parametros, true)) {
            pst.executeUpdate();
            try (ResultSet rs = pst.getGeneratedKeys()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    private static PreparedStatement preparar(Connection con, String sql, Object[] parametros, boolean chaves) throws SQLException {
        PreparedStatement pst = chaves ? con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) : con.prepareStatement(sql);
        for (int i = 0; i < parametros.length; i++) {
            pst.setObject(i + 1, parametros[i]);
        }
        return pst;
    }

    /** Colunas da tabela (nomes como estão no banco), para gravar só os campos de um JSON que a tabela tem. */
    static Map<String, String> colunas(Connection con, String tabela) throws SQLException {
        Map<String, String> colunas = new LinkedHashMap<>();
        for (Map<String, Object> c : consultar(con, "SELECT COLUMN_NAME FROM information_schema.COLUMNS"
                + " WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION", tabela)) {
            String nome = (String) c.get("COLUMN_NAME");
            colunas.put(nome.toLowerCase(), nome);
        }
        return colunas;
    }
}
