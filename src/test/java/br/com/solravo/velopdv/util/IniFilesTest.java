package br.com.solravo.velopdv.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IniFilesTest {

    @TempDir
    Path pasta;

    @Test
    void valorGravadoEhLidoAoReabrirOArquivo() {
        String caminho = new File(pasta.toFile(), "VELO.INI").getPath();
        IniFiles ini = new IniFiles(caminho);
        ini.setString("IMPRESSORA", "TAMANHO_IMPRESSAO", "IMP_58MM");
        ini.setString("LAYOUT", "COR_PDV", "123");
        ini.setString("IMPRESSORA", "TAMANHO_IMPRESSAO", "IMP_80MM");

        IniFiles reaberto = new IniFiles(caminho);
        assertEquals("IMP_80MM", reaberto.getString("IMPRESSORA", "TAMANHO_IMPRESSAO"));
        assertEquals(123, reaberto.getInt("LAYOUT", "COR_PDV"));
        assertEquals("", reaberto.getString("LAYOUT", "LOGO"));
        assertThrows(NumberFormatException.class, () -> reaberto.getInt("LAYOUT", "LOGO"));
    }

    @Test
    void arquivoProtegidoNaoFicaEmTextoComum() throws Exception {
        String caminho = new File(pasta.toFile(), "VELO_MOD").getPath();
        new IniFiles(caminho, true).setString("MOD", "TRANS_CONTINGENCIA", "1");

        String conteudo = new String(Files.readAllBytes(Path.of(caminho)), StandardCharsets.ISO_8859_1);
        assertFalse(conteudo.contains("TRANS_CONTINGENCIA"));
        assertEquals(1, new IniFiles(caminho, true).getInt("MOD", "TRANS_CONTINGENCIA"));
    }
}
