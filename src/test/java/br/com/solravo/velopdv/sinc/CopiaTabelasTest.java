package br.com.solravo.velopdv.sinc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.dao.DadosTeste;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.util.RetornoSincronismo;
import br.com.solravo.velopdv.teste.ApiTeste;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Cópia das tabelas da retaguarda (SincManual.copiarTabelas -> SincS3): o stand-in da API exporta a
 * estrutura e os dados de base_&lt;veloId&gt;, o PDV baixa os arquivos na pasta de trabalho da cópia, recria as
 * tabelas locais, carrega os dados e limpa a pasta.
 */
class CopiaTabelasTest {

    @BeforeAll
    static void retaguarda() throws Exception {
        ApiTeste.preparar();
        ApiTeste.retaguarda("INSERT INTO produto (produtoId, produto, unidade, codBarras, isAtivo) VALUES"
                + " (1, 'ARROZ DA RETAGUARDA', 'UN', '7891000000014', 1), (2, 'FEIJAO DA RETAGUARDA', 'KG', '7891000000021', 1)");
        ApiTeste.retaguarda("INSERT INTO produtobarras (produtoId, codBarras, multiplicador) VALUES (1, '7891000000014', 1),"
                + " (2, '7891000000021', 1)");
    }

    @AfterAll
    static void restaurar() throws Exception {
        ApiTeste.retaguarda("DELETE FROM produtobarras WHERE produtoId IN (1, 2)");
        ApiTeste.retaguarda("DELETE FROM produto WHERE produtoId IN (1, 2)");
        DadosTeste.carregar();
    }

    @Test
    void tabelasLocaisFicamComAsLinhasDaRetaguarda() throws Exception {
        RetornoSincronismo ret = SincManual.copiarTabelas("base_" + Global.getVeloId(), new String[]{"produto", "produtobarras"}, true);

        assertEquals(0, ret.getCodRetorno(), "tabelas com erro: " + ret.getTabelasErro());
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement();
                ResultSet rs = st.executeQuery("SELECT GROUP_CONCAT(produto ORDER BY produtoId),"
                        + " (SELECT COUNT(*) FROM produtobarras) FROM produto")) {
            assertTrue(rs.next());
            assertEquals("ARROZ DA RETAGUARDA,FEIJAO DA RETAGUARDA", rs.getString(1));
            assertEquals(2, rs.getInt(2));
        }
        String[] restos = new File(System.getProperty("java.io.tmpdir"), "mysql_sinc").list();
        assertEquals(0, restos == null ? 0 : restos.length, "pasta de trabalho da cópia não foi limpa");
    }
}
