// Stand-in for the maker's back-office API server (api.retail-host.example): `sincronizacao/exportar`.
// Makes, from the back-office database (base_<veloId>, or `cep`), the DDL file and the data file of each table asked
// for and answers with the links that sinc/SincS3 downloads (served by this same stand-in in place of S3's
// presigned links) and the LOAD DATA statement it runs on the PDV's own database.
package br.com.solravo.standin.api;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Exportacao {

    static final int EXPIRACAO_MINUTOS = 60;

    private final Loja loja;
    private final Path pasta;

    /** pasta: onde ficam os arquivos gerados, um subdiretório por exportação. */
    Exportacao(Loja loja, Path pasta) {
        this.loja = loja;
        this.pasta = pasta;
    }

    /**
     * request: ExportacaoSincRequest {tabelas:[{nome, tipo APENAS_ESTRUTURA/ESTRUTURA_E_DADOS, schema BASE/CEP}]}.
     * urlBase: endereço deste stand-in como o PDV o chamou.
     */
    Map<String, Object> exportar(int veloId, JsonNode request, String urlBase) throws Exception {
        String lote = UUID.randomUUID().toString();
        Path dir = Files.createDirectories(pasta.resolve(lote));
        List<Map<String, Object>> tabelas = new ArrayList<>();
        for (JsonNode t : request.path("tabelas")) {
            String nome = t.path("nome").asText();
            String tipo = t.path("tipo").asText("APENAS_ESTRUTURA");
            String schema = "CEP".equals(t.path("schema").asText()) ? "cep" : "base_" + veloId;
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("tabela", nome);
            r.put("tipo", tipo);
            try (Connection con = "cep".equals(schema) ? loja.cep() : loja.base(veloId)) {
                String real = nomeReal(con, schema, nome);
                if (real == null) {
                    r.put("erro", "Tabela " + nome + " não existe em " + schema);
                } else {
                    Files.writeString(dir.resolve(nome + "_ddl.sql"), ddl(con, real), StandardCharsets.UTF_8);
                    r.put("urlDdl", urlBase + "sincronizacao/arquivo/" + lote + "/" + nome + "_ddl.sql");
                    if ("ESTRUTURA_E_DADOS".equals(tipo)) {
                        r.put("loadDataSql", dados(con, real, dir.resolve(nome + "_data.csv")));
                        r.put("urlDados", urlBase + "sincronizacao/arquivo/" + lote + "/" + nome + "_data.csv");
                    }
                }
            } catch (SQLException | IOException ex) {
                r.put("erro", ex.getMessage());
            }
            tabelas.add(r);
        }
        Map<String, Object> resposta = new LinkedHashMap<>();
        resposta.put("tabelas", tabelas);
        resposta.put("timestampExportacao", OffsetDateTime.now().toString());
        resposta.put("expiracaoMinutos", EXPIRACAO_MINUTOS);
        return resposta;
    }

    /** Arquivo de uma exportação, ou null se não existe. */
    Path arquivo(String lote, String nome) {
        Path p = pasta.resolve(lote).resolve(nome).normalize();
        return p.startsWith(pasta) && Files.isRegularFile(p) ? p : null;
    }

    private static String nomeReal(Connection con, String schema, String nome) throws SQLException {
        try (PreparedStatement pst = con.prepareStatement("SELECT TABLE_NAME FROM information_schema.TABLES"
                + " WHERE TABLE_SCHEMA = ? AND LOWER(TABLE_NAME) = LOWER(?)")) {
            pst.setString(1, schema);
            pst.setString(2, nome);
            try (ResultSet rs = pst.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /** A tabela é recriada no PDV com a estrutura que tem na retaguarda. */
    private static String ddl(Connection con, String tabela) throws SQLException {
        try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SHOW CREATE TABLE `" + tabela + "`")) {
            rs.next();
            return "DROP TABLE IF EXISTS `" + tabela + "`;\n" + rs.getString(2) + ";\n";
        }
    }

    /**
     * Grava os dados no formato padrão do LOAD DATA (campos separados por TAB, linhas por \n, escape \,
     * nulo \N); colunas binárias vão em hexadecimal e voltam por UNHEX. Devolve o LOAD DATA com {file}.
     */
    private static String dados(Connection con, String tabela, Path destino) throws SQLException, IOException {
        List<String> colunas = new ArrayList<>();
        List<Boolean> binarias = new ArrayList<>();
        try (PreparedStatement pst = con.prepareStatement("SELECT COLUMN_NAME, DATA_TYPE FROM information_schema.COLUMNS"
                + " WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION")) {
            pst.setString(1, tabela);
            try (ResultSet rs = pst.executeQuery()) {
                while (rs.next()) {
                    colunas.add(rs.getString(1));
                    binarias.add(rs.getString(2).toLowerCase().matches("binary|varbinary|tinyblob|blob|mediumblob|longblob|bit"));
                }
            }
        }
        StringBuilder select = new StringBuilder("SELECT ");
        StringBuilder campos = new StringBuilder();
        StringBuilder set = new StringBuilder();
        for (int i = 0; i < colunas.size(); i++) {
            String c = "`" + colunas.get(i) + "`";
            String sep = i > 0 ? ", " : "";
            select.append(sep).append(binarias.get(i) ? "HEX(" + c + ")" : "CAST(" + c + " AS CHAR)");
            if (binarias.get(i)) {
                campos.append(sep).append("@v").append(i);
                set.append(set.length() > 0 ? ", " : " SET ").append(c).append(" = UNHEX(@v").append(i).append(")");
            } else {
                campos.append(sep).append(c);
            }
        }
        select.append(" FROM `").append(tabela).append("`");
        try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(select.toString());
             BufferedWriter w = Files.newBufferedWriter(destino, StandardCharsets.UTF_8)) {
            while (rs.next()) {
                for (int i = 1; i <= colunas.size(); i++) {
                    if (i > 1) {
                        w.write('\t');
                    }
                    String v = rs.getString(i);
                    w.write(v == null ? "\\N" : v.replace("\\", "\\\\").replace("\t", "\\t")
                            .replace("\n", "\\n").replace("\r", "\\r").replace("\0", "\\0"));
                }
                w.write('\n');
            }
        }
        return "LOAD DATA LOCAL INFILE '{file}' REPLACE INTO TABLE `" + tabela + "` CHARACTER SET utf8mb4 ("
                + campos + ")" + set;
    }
}
