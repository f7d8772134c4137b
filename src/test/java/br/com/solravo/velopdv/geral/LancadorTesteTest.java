package br.com.solravo.velopdv.geral;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.teste.FechaDialogos;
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
import java.sql.Statement;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * O inicio atras da verificacao de ativacao (LancadorTeste): carrega a empresa, faz o login do operador, carrega as
 * formas de recebimento e pede a abertura do caixa, como o PDV ativado faria.
 */
class LancadorTesteTest {

    private final File ini = new File("VELO.INI");

    @AfterEach
    void limpar() {
        FechaDialogos.ativo = true;
        ini.delete();
    }

    @Test
    void inicioAtrasDaVerificacaoChegaNaAberturaDeCaixa() throws Exception {
        Files.writeString(ini.toPath(), "[LAYOUT]\nLAYOUT=0\n[CONSULTA_PRECO]\nSERVIDOR=1\n");
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            st.executeUpdate("UPDATE caixaabertura SET isSituacao = 1 WHERE elevaPdvId = 1"); // nenhum caixa aberto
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
