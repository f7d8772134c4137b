package br.com.solravo.velopdv.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * A lista de portas da configuração (cmbPorta da ConfiguracaoGeral) traz a porta da balança de stubs/balanca.sh,
 * pelo RXTX com a parte nativa do Debian (librxtx-java). Precisa de root (o link em /dev) e do socat.
 */
class PortasSeriaisTest {

    @Test
    void listaAPortaDaBalanca() throws Exception {
        Process balanca = new ProcessBuilder("bash", "stubs/balanca.sh", "1.250").redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
        try {
            for (int i = 0; i < 300 && !new File("/dev/ttyS9").exists(); i++) {
                Thread.sleep(100);
            }
            assertTrue(PortasSeriais.listar().contains("/dev/ttyS9"), PortasSeriais.listar().toString());
        } finally {
            balanca.destroy();
        }
    }
}
