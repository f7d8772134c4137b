package br.com.solravo.velopdv.print;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.geral.Atalhos.Origem;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.geral.atalho.AcaoAtalho;
import br.com.solravo.velopdv.geral.atalho.AcaoExecutor;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * O atalho End (AcaoAtalho.GAVETA) abre a gaveta pela impressora configurada: a fila GAVETA de stubs/impressora.sh
 * (CUPS, um arquivo por trabalho em /var/spool/velopdv-impressora) recebe só o pulso do modelo. Precisa da fila.
 */
class GavetaTest {

    private static final File PASTA = new File("/var/spool/velopdv-impressora");

    @Test
    void endEnviaAFilaOPulsoDaGavetaDoModeloConfigurado() throws Exception {
        Global.impressoraSelecionada = "GAVETA";
        Global.impressoraModelo = 0;
        assertArrayEquals(new byte[] {0x1B, 0x70, 0x00, 0x19, (byte) 0xFA}, trabalho());
        Global.impressoraModelo = 5;
        assertArrayEquals(new byte[] {0x1B, 0x76, (byte) 0x8C}, trabalho());
    }

    /** Tecla End e os bytes do trabalho que ela deixou na fila. */
    private static byte[] trabalho() throws Exception {
        List<String> antes = Arrays.asList(PASTA.list());
        assertTrue(AcaoExecutor.executar(AcaoAtalho.GAVETA, Origem.Principal, null));
        for (int i = 0; i < 100; i++) {
            for (File f : PASTA.listFiles()) {
                if (!antes.contains(f.getName())) {
                    Thread.sleep(200);
                    return Files.readAllBytes(f.toPath());
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("nenhum trabalho na fila GAVETA");
    }
}
