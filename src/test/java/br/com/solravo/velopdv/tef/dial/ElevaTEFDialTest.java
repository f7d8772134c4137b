package br.com.solravo.velopdv.tef.dial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * O teste faz o papel do gerenciador padrão: lê as requisições em REQ e grava o IntPos.Sts e a resposta em RESP.
 */
class ElevaTEFDialTest {

    @TempDir
    Path pasta;
    File req;
    File resp;
    Gerenciador gerenciador;

    @BeforeEach
    void configura() {
        req = pasta.resolve("REQ").toFile();
        resp = pasta.resolve("RESP").toFile();
        ElevaTEFDial.esperaStatusMs = 3000;
        ElevaTEFDial.esperaRespostaMs = 5000;
        ElevaTEFDial.configura(req, resp);
    }

    @AfterEach
    void para() throws InterruptedException {
        if (gerenciador != null) {
            gerenciador.ativo = false;
            gerenciador.join();
        }
    }

    /** Gerenciador de mentira: acusa cada requisição e, se for CRT/ADM, responde com as linhas dadas. */
    class Gerenciador extends Thread {
        final List<Map<String, String>> requisicoes = new CopyOnWriteArrayList<>();
        final String[] resposta;
        volatile boolean ativo = true;

        Gerenciador(String... resposta) {
            this.resposta = resposta;
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            File arq = new File(req, "IntPos.001");
            while (ativo) {
                try {
                    if (arq.exists()) {
                        Map<String, String> campos = ElevaTEFDial.lerArquivo(arq);
                        arq.delete();
                        requisicoes.add(campos);
                        String id = campos.get("001-000");
                        String cmd = campos.get("000-000");
                        Files.write(new File(resp, "IntPos.Sts").toPath(),
                                ("000-000 = " + cmd + "\r\n001-000 = " + id + "\r\n999-999 = 0\r\n").getBytes(StandardCharsets.ISO_8859_1));
                        if ("CRT".equals(cmd) || "ADM".equals(cmd)) {
                            Thread.sleep(300);
                            StringBuilder sb = new StringBuilder("000-000 = " + cmd + "\r\n001-000 = " + id + "\r\n");
                            for (String linha : resposta) {
                                sb.append(linha).append("\r\n");
                            }
                            sb.append("999-999 = 0\r\n");
                            Files.write(new File(resp, "IntPos.tmp").toPath(), sb.toString().getBytes(StandardCharsets.ISO_8859_1));
                            Files.move(new File(resp, "IntPos.tmp").toPath(), new File(resp, "IntPos.001").toPath());
                        }
                    }
                    Thread.sleep(50);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }

        Map<String, String> requisicao(String comando) {
            for (Map<String, String> r : requisicoes) {
                if (comando.equals(r.get("000-000"))) {
                    return r;
                }
            }
            return null;
        }
    }

    static final String[] APROVADA = {
            "009-000 = 0", "010-000 = REDECARD", "012-000 = 123456", "013-000 = AUT99", "011-000 = 10",
            "027-000 = FIN01", "040-000 = MASTERCARD", "028-000 = 2", "029-001 = \"COMPROVANTE\"", "029-002 = \"VALOR 12,34\""};

    @Test
    void vendaGravaARequisicaoComOValorEmCentavosELeARespostaAprovada() {
        gerenciador = new Gerenciador(APROVADA);

        ElevaTEFDial.realizarTransacao("4711", new BigDecimal("12.34"));

        Map<String, String> crt = gerenciador.requisicao("CRT");
        assertEquals("4711", crt.get("001-000"));
        assertEquals("1234", crt.get("003-000"));
        assertEquals("0", crt.get("999-999"));
        assertTrue(ElevaTEFDial.operacaoOk);
        ElevaTEFDialPagamento pagamento = new ElevaTEFDialPagamento("4711", ElevaTEFDial.cloneDados());
        assertTrue(pagamento.isAprovado());
        assertEquals("123456", pagamento.getNSU_TEF());
        assertEquals("AUT99", pagamento.getCodigoAutorizacaoTransacao());
        assertEquals("2", pagamento.getCodigoBandeiraVelo());
        assertEquals("COMPROVANTE!!VALOR 12,34!!", pagamento.getMsgViaCliente());
        assertFalse(new File(resp, "IntPos.001").exists(), "a resposta lida sai da pasta");
    }

    @Test
    void confirmacaoEnviaCnfComRedeNsuEFinalizacaoDaTransacao() throws Exception {
        gerenciador = new Gerenciador(APROVADA);
        ElevaTEFDial.realizarTransacao("4712", new BigDecimal("10"));

        ElevaTEFDial.confirmarTransacao("4712", true);
        ElevaTEFDial.confirmarTransacao("4712", true);

        Map<String, String> cnf = gerenciador.requisicao("CNF");
        assertEquals("4712", cnf.get("001-000"));
        assertEquals("REDECARD", cnf.get("010-000"));
        assertEquals("123456", cnf.get("012-000"));
        assertEquals("FIN01", cnf.get("027-000"));
        assertEquals(1, contar("CNF"), "confirmada uma vez só");
    }

    @Test
    void transacaoNegadaNaoFicaPendente() {
        gerenciador = new Gerenciador("009-000 = 5", "030-000 = Transacao negada", "028-000 = 0");
        ElevaTEFDial.realizarTransacao("4713", new BigDecimal("5"));

        assertFalse(ElevaTEFDial.operacaoOk);
        assertEquals("Transacao negada", ElevaTEFDial.getDados().get("030-000"));
        ElevaTEFDial.cancelarPendentes(false);
        assertEquals(0, contar("NCN"));
    }

    @Test
    void pendentesNaoConfirmadasSaoDesfeitasComNcn() {
        gerenciador = new Gerenciador(APROVADA);
        ElevaTEFDial.realizarTransacao("4714", new BigDecimal("1"));

        ElevaTEFDial.cancelarPendentes(false);

        Map<String, String> ncn = gerenciador.requisicao("NCN");
        assertEquals("4714", ncn.get("001-000"));
        assertEquals("123456", ncn.get("012-000"));
    }

    @Test
    void respostaAprovadaDeixadaNaPastaAoIniciarEhDesfeita() throws Exception {
        resp.mkdirs();
        Files.write(new File(resp, "IntPos.001").toPath(),
                "000-000 = CRT\r\n001-000 = 900\r\n009-000 = 0\r\n010-000 = CIELO\r\n012-000 = 777\r\n999-999 = 0\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
        ElevaTEFDial.configura(req, resp);
        gerenciador = new Gerenciador();

        ElevaTEFDial.cancelarPendentes(false);

        Map<String, String> ncn = gerenciador.requisicao("NCN");
        assertEquals("900", ncn.get("001-000"));
        assertEquals("777", ncn.get("012-000"));
    }

    @Test
    void gerenciadorQueNaoAcusaARequisicaoEstaInativo() {
        ElevaTEFDial.esperaStatusMs = 500;

        assertFalse(ElevaTEFDial.gpAtivo());
        assertFalse(new File(req, "IntPos.001").exists(), "a requisição não atendida é retirada");

        gerenciador = new Gerenciador();
        ElevaTEFDial.esperaStatusMs = 3000;
        assertTrue(ElevaTEFDial.gpAtivo());
    }

    private int contar(String comando) {
        List<Map<String, String>> iguais = new ArrayList<>();
        for (Map<String, String> r : gerenciador.requisicoes) {
            if (comando.equals(r.get("000-000"))) {
                iguais.add(r);
            }
        }
        return iguais.size();
    }
}
