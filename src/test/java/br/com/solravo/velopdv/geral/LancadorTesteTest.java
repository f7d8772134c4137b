package br.com.solravo.velopdv.geral;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.dao.DadosTeste;
import br.com.solravo.velopdv.teste.FechaDialogos;
import br.com.solravo.velopdv.util.IniFiles;
import br.com.solravo.velopdv.visual.AberturaCaixa;
import br.com.solravo.velopdv.visual.Login;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * O inicio atras da verificacao de ativacao (LancadorTeste): roda os passos de Validacao.verificarEmpresa em volta da
 * licenca (sql/*.sql, alteracao de modelo aplicada uma vez, customizacao no VELO.INI), carrega a empresa, faz o login do
 * operador, carrega as formas de recebimento e pede a abertura do caixa, como o PDV ativado faria.
 */
class LancadorTesteTest {

    private final File ini = new File("VELO.INI");

    private final File sql = new File("sql/lancador.sql");
    private int modelo;

    @AfterEach
    void limpar() throws Exception {
        FechaDialogos.ativo = true;
        ini.delete();
        sql.delete();
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            st.executeUpdate("DELETE FROM cep.velopdvupdate WHERE velopdvupdateid = " + modelo);
            st.executeUpdate("DELETE FROM base_1.standincustomizacao WHERE cor1 = 1193046");
        }
        DadosTeste.carregar();
    }

    @Test
    void inicioAtrasDaVerificacaoChegaNaAberturaDeCaixa() throws Exception {
        Files.writeString(ini.toPath(), "[LAYOUT]\nLAYOUT=0\n[CONSULTA_PRECO]\nSERVIDOR=1\n");
        // os passos de Validacao.verificarEmpresa em volta da licenca: um sql/*.sql e, no stand-in da API (cep e base_1),
        // uma alteracao de modelo e a customizacao
        sql.getParentFile().mkdirs();
        Files.writeString(sql.toPath(), "UPDATE elevapdv SET descricaoPdv = 'PDV sql' WHERE elevaPdvId = 1;");
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            st.executeUpdate("UPDATE caixaabertura SET isSituacao = 1 WHERE elevaPdvId = 1"); // nenhum caixa aberto
            st.executeUpdate("INSERT INTO cep.velopdvupdate (comando) VALUES"
                    + " ('UPDATE elevapdv SET descricaoPdv = CONCAT(descricaoPdv, '' modelo'') WHERE elevaPdvId = 1')",
                    Statement.RETURN_GENERATED_KEYS);
            try (ResultSet rs = st.getGeneratedKeys()) {
                rs.next();
                modelo = rs.getInt(1);
            }
            st.executeUpdate("INSERT INTO base_1.standincustomizacao (tipoCor, cor1, cor2, cor3) VALUES (1, 1193046, 2, 3)");
        }
        FechaDialogos.ativo = false;
        CountDownLatch abertura = new CountDownLatch(1);
        Thread operador = new Thread(() -> {
            while (abertura.getCount() > 0) {
                EventQueue.invokeLater(() -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof Login && w.isShowing()) {
                            preencher(w, "operador", "1234");
                        } else if (w instanceof AberturaCaixa && w.isShowing()) {
                            abertura.countDown();
                            w.dispose();
                        }
                    }
                });
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        operador.setDaemon(true);
        operador.start();

        LancadorTeste.main(new String[0]);

        assertTrue(abertura.await(90, TimeUnit.SECONDS), "o pedido de abertura do caixa nao apareceu");
        assertEquals("11222333000181", Global.elevaEmpresa.getCnpj());
        assertNotNull(Global.usuarioConectado);
        assertEquals("operador", Global.usuarioConectado.getUsuario());
        assertFalse(Global.formasRecebimento.isEmpty());
        assertFalse(sql.exists(), "o sql/*.sql nao foi executado e apagado");
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement();
                ResultSet rs = st.executeQuery("SELECT descricaoPdv, (SELECT MAX(ultimoId) FROM velopdvupdateatualizado)"
                        + " FROM elevapdv WHERE elevaPdvId = 1")) {
            rs.next();
            assertEquals("PDV sql modelo", rs.getString(1));
            assertEquals(modelo, rs.getInt(2)); // o proximo inicio nao a aplica de novo
        }
        assertEquals(1193046, new IniFiles("VELO.INI").getInt("LAYOUT", "COR_1"));
        // o servidor da consulta de preço, ligado no VELO.INI, sobe com o PDV e responde do banco local
        assertTrue(consultaPreco("7891000000014").contains("\"codigoBarras\":\"7891000000014\""));
        assertTrue(consultaPreco("7899999999999").contains("Produto não encontrado."));
    }

    private static String consultaPreco(String codigo) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:8590/produto?codigo=" + codigo).openConnection();
        try (InputStream corpo = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream()) {
            return new String(corpo.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void preencher(Container c, String usuario, String senha) {
        JButton entrar = null;
        for (Component filho : c.getComponents()) {
            if (filho instanceof JPasswordField) {
                ((JPasswordField) filho).setText(senha);
            } else if (filho instanceof JTextField) {
                ((JTextField) filho).setText(usuario);
            } else if (filho instanceof JButton && "ENTRAR".equalsIgnoreCase(((JButton) filho).getText())) {
                entrar = (JButton) filho;
            } else if (filho instanceof Container) {
                preencher((Container) filho, usuario, senha);
            }
        }
        if (entrar != null) {
            entrar.doClick();
        }
    }
}
