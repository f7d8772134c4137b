package br.com.solravo.velopdv.tef.visual;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class ElevaTEFCamposTest {

    @Test
    void valorDigitadoComVirgulaTemDuasCasas() {
        assertEquals(new BigDecimal("12.30"), ElevaTEFValor.lerValor("12,3"));
        assertEquals(new BigDecimal("0.00"), ElevaTEFValor.lerValor(""));
    }

    @Test
    void campoFormatadoDevolveSoOQueFoiDigitadoNasPosicoesDaMascara() {
        assertEquals("12/2_", ElevaTEFCampoFormatado.aplicarMascara("@@/@@", "122"));
        assertEquals("1225", ElevaTEFCampoFormatado.valorSemMascara("@@/@@", "12/25"));
        assertEquals("122", ElevaTEFCampoFormatado.valorSemMascara("@@/@@", "12/2_"));
        assertEquals("**'/**", ElevaTEFCampoFormatado.mascaraSwing("@@/@@"));
    }

    @Test
    void rotuloDaOpcaoTrazONumeroQueOOperadorTecla() {
        assertEquals("2 - Cartao de Credito", ElevaTEFOpcoes.rotulo(2, "Cartao de Credito"));
        assertEquals("A - Outros", ElevaTEFOpcoes.rotulo("A", "Outros"));
        assertEquals("Sem indice", ElevaTEFOpcoes.rotulo("", "Sem indice"));
    }
}
