/*
 * Reads a text field as a BigDecimal with a comma as the decimal point, so "2,5" gives 2.5; text
 * that cannot be parsed gives zero.
 */
package br.com.solravo.velopdv.visual.acrescimo;

import java.math.BigDecimal;

import javax.swing.JTextField;

public class AcrescimoService {

    public BigDecimal validaValorInserido(JTextField campoValor) {
        try {
            return new BigDecimal(campoValor.getText().replaceAll(",", "."));
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }
}
