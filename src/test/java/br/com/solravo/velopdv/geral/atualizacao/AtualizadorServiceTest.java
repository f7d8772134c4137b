package br.com.solravo.velopdv.geral.atualizacao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.teste.ApiTeste;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Atualização automática: um pacote publicado no servidor de atualizações (o stand-in da API anuncia em latest.json
 * o mais novo da sua pasta atualizacoes/, env VELO_API_PASTA ou target/standin-api), a decisão do AtualizadorService
 * pela versão instalada (VersaoUtil), e o VeloUpdater baixando e instalando esse pacote na pasta que recebe (aqui uma
 * pasta temporária, não este checkout), como AtualizadorService.lancarAtualizador o chama.
 */
class AtualizadorServiceTest {

    /** Mais nova que qualquer versão real do PDV, para ser a anunciada. */
    private static final String VERSAO = "99.0.0";
    private static final Path PACOTE = Paths.get(System.getenv().getOrDefault("VELO_API_PASTA", "target/standin-api"),
            "atualizacoes", "VeloPDV-" + VERSAO + ".zip");

    @BeforeAll
    static void publicarPacote() throws Exception {
        DataSource.urlAtualizacao = ApiTeste.URL + "atualizacoes/";
        Files.createDirectories(PACOTE.getParent());
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(PACOTE))) {
            for (String[] arquivo : new String[][]{{"LEIAME.txt", "VeloPDV " + VERSAO}, {"reports/IMP_80MM/cupom.txt", "novo"}}) {
                zip.putNextEntry(new ZipEntry(arquivo[0]));
                zip.write(arquivo[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
    }

    @AfterAll
    static void retirarPacote() throws Exception {
        Files.deleteIfExists(PACOTE);
    }

    @Test
    void versaoPublicadaMaisNovaPedeAtualizacaoEAMesmaVersaoNao() {
        InfoAtualizacao info = AtualizadorService.verificarAtualizacao().orElseThrow();
        assertEquals(VERSAO, info.getVersao());
        assertEquals("VeloPDV-" + VERSAO + ".zip", info.getPacote());

        String instalada = DataSource.versaoPdv;
        try {
            DataSource.versaoPdv = "99.00.0";
            assertFalse(AtualizadorService.verificarAtualizacao().isPresent());
        } finally {
            DataSource.versaoPdv = instalada;
        }
    }

    @Test
    void veloUpdaterInstalaOPacoteNaPastaQueRecebe(@TempDir Path pasta) throws Exception {
        Path instalacao = Files.createDirectories(pasta.resolve("VeloPDV"));
        Files.createDirectories(instalacao.resolve("reports/IMP_80MM"));
        Files.writeString(instalacao.resolve("reports/IMP_80MM/cupom.txt"), "antigo");
        Files.writeString(instalacao.resolve("VELO.INI"), "[API]\n");
        Path temporaria = Files.createDirectories(pasta.resolve("tmp"));
        // o "PDV" que o VeloUpdater reabre pelo jar (fora do Windows): aqui o próprio VeloUpdater.jar da pasta de trabalho,
        // que sem argumentos só registra no log da pasta temporária que recebeu pelas opções da JVM repassadas
        Files.copy(Paths.get("target/pdv/VeloUpdater.jar"), instalacao.resolve("VeloPDV.jar"));

        // AtualizadorService.lancarAtualizador: <zipUrl> <versao> <installDir> <pdvExe>
        InfoAtualizacao info = AtualizadorService.verificarAtualizacao().orElseThrow();
        Process updater = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.io.tmpdir=" + temporaria, "-cp", System.getProperty("java.class.path"), "VeloUpdater",
                DataSource.urlAtualizacao + info.getPacote(), info.getVersao(), instalacao.toString(), "VeloPDV.jar")
                .redirectErrorStream(true).redirectOutput(pasta.resolve("saida.txt").toFile()).start();
        assertTrue(updater.waitFor(60, TimeUnit.SECONDS), "VeloUpdater não terminou");

        String log = Files.readString(temporaria.resolve("VeloUpdaterLog.txt"));
        assertTrue(log.contains("Arquivos copiados: 2"), log);
        assertEquals("VeloPDV " + VERSAO, Files.readString(instalacao.resolve("LEIAME.txt")));
        assertEquals("novo", Files.readString(instalacao.resolve("reports/IMP_80MM/cupom.txt")));
        assertEquals("[API]\n", Files.readString(instalacao.resolve("VELO.INI")));
        assertFalse(new File(temporaria.toFile(), "VeloPDV_update.zip").exists());
        for (int i = 0; i < 100 && !log.contains("Argumentos insuficientes"); i++) {
            Thread.sleep(100);
            log = Files.readString(temporaria.resolve("VeloUpdaterLog.txt"));
        }
        assertTrue(log.contains("VeloPDV reaberto") && log.contains("Argumentos insuficientes"), log);
    }
}
