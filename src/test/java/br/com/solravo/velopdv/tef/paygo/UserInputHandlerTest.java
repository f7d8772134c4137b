package br.com.solravo.velopdv.tef.paygo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UserInputHandlerTest {

    private boolean valida(String dado, int max, int min, int tipo, int validacao, int vMin, int vMax) {
        return UserInputHandler.validateUserInput(null, dado, max, min, tipo, "", validacao, vMin, vMax, "", "", "", "");
    }

    @Test
    void tamanhoDoDadoRespeitaMinimoEMaximo() {
        assertFalse(valida("12", 6, 3, 0, 0, 0, 0));
        assertFalse(valida("1234567", 6, 3, 0, 0, 0, 0));
        assertTrue(valida("1234", 6, 3, 0, 0, 0, 0));
    }

    @Test
    void entradaNumericaAceitaSoDigitosDentroDaFaixa() {
        assertFalse(valida("12a", 10, 0, UserInputHandler.ENTRADA_NUMERICA, 0, 0, 0));
        assertFalse(valida("13", 10, 0, UserInputHandler.ENTRADA_NUMERICA, 0, 1, 12));
        assertTrue(valida("12", 10, 0, UserInputHandler.ENTRADA_NUMERICA, 0, 1, 12));
    }

    @Test
    void validadeMmaaPrecisaDeMesValido() {
        assertFalse(valida("1325", 4, 4, UserInputHandler.ENTRADA_NUMERICA, UserInputHandler.VALIDA_MMAA, 0, 0));
        assertTrue(valida("1225", 4, 4, UserInputHandler.ENTRADA_NUMERICA, UserInputHandler.VALIDA_MMAA, 0, 0));
    }
}
