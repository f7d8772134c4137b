package br.com.solravo.velopdv.geral;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.enums.TamanhoImpressao;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;


import org.junit.jupiter.api.Test;

/** O logo impresso segue o tamanho de impressao: A4 usa o seu, 80 mm e 58 mm o do cupom (58 mm sem posicao). */
class GlobalLogosImpressaoTest {

    @Test
    void logoDependeDoTamanhoDeImpressao() throws Exception {
        File a4 = Files.createTempFile("logoA4", ".png").toFile();
        File cupom = Files.createTempFile("logoCupom", ".png").toFile();
        Global.logoImpressaoA4 = a4.getPath();
        Global.posicaoLogoImpressaoA4 = 2;
        Global.logoImpressaoCupom = cupom.getPath();
        Global.posicaoLogoImpressaoCupom = 1;

        Global.tamanhoImpressao = TamanhoImpressao.IMP_A4;
        assertEquals("2", Global.getLogosImpressao().get("isLogo"));
        Global.tamanhoImpressao = TamanhoImpressao.IMP_80MM;
        assertEquals("1", Global.getLogosImpressao().get("isLogo"));
        Global.tamanhoImpressao = TamanhoImpressao.IMP_58MM;
        HashMap parametros = Global.getLogosImpressao();
        assertTrue(parametros.containsKey("Logo"));
        assertFalse(parametros.containsKey("isLogo"));
    }
}
