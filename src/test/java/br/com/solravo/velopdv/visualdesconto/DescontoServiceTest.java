package br.com.solravo.velopdv.visualdesconto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import javax.swing.JTextField;
import org.junit.jupiter.api.Test;

class DescontoServiceTest {

    @Test
    void valorDigitadoComVirgulaViraDecimalEInvalidoViraZero() {
        DescontoService service = new DescontoService();
        assertEquals(new BigDecimal("12.50"), service.validaValorInserido(new JTextField("12,50")));
        assertEquals(BigDecimal.ZERO, service.validaValorInserido(new JTextField("abc")));
    }
}
