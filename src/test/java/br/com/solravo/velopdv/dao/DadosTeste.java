package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;

/**
 * Carrega src/test/resources/dados-teste.sql no banco local pdv (servidor de db/servidor.sh)
 * por uma conexão do ConexaoManager.
 */
public final class DadosTeste {

    private DadosTeste() {
    }

    public static void carregar() throws Exception {
        String sql;
        try (InputStream in = DadosTeste.class.getResourceAsStream("/dados-teste.sql")) {
            sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            for (String comando : sql.replaceAll("(?m)^--.*$", "").split(";\\s*(\\n|$)")) {
                if (!comando.isBlank()) {
                    st.execute(comando);
                }
            }
        }
    }
}
