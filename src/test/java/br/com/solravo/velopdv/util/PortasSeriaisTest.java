package br.com.solravo.velopdv.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.balanca.UtilitarioBalanca;
import br.com.solravo.velopdv.geral.Global;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A balança serial de stubs/balanca.sh (peso lido de um arquivo a cada ENQ), pelo RXTX do nrjavaserial: a lista de
 * portas da configuração (cmbPorta da ConfiguracaoGeral) traz a porta, e a leitura do peso da venda a lê. Precisa de
 * root (o link em /dev) e do socat.
 */
class PortasSeriaisTest {

    private static File peso;
    private static Process balanca;

    @BeforeAll
    static void iniciarBalanca() throws Exception {
        peso = File.createTempFile("peso", ".txt");
        balanca = new ProcessBuilder("bash", "stubs/balanca.sh", peso.getPath()).redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
        for (int i = 0; i < 300 && !new File("/dev/ttyS9").exists(); i++) {
            Thread.sleep(100);
        }
    }

    @AfterAll
    static void pararBalanca() {
        balanca.destroy();
        peso.delete();
    }

    @Test
    void listaAPortaDaBalanca() {
        assertTrue(PortasSeriais.listar().contains("/dev/ttyS9"), PortasSeriais.listar().toString());
    }

    @Test
    void lePesoDaBalancaEZeroSemPeso() throws Exception {
        Global.tipoBalanca = 1;
        Global.portaBalanca = "/dev/ttyS9";
        Files.writeString(peso.toPath(), "0,875");
        assertEquals(new BigDecimal("0.875"), UtilitarioBalanca.lerPesoBalanca());
        Files.writeString(peso.toPath(), "");
        assertEquals(BigDecimal.ZERO, UtilitarioBalanca.lerPesoBalanca());
    }
}
