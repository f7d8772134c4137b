/*
 * Parses a text field's contents as a decimal after turning commas into dots, and returns zero
 * whenever parsing fails.
 */
package br.com.solravo.velopdv.visualdesconto;

import java.math.BigDecimal;

import javax.swing.JTextField;

public class DescontoService {
    
    public BigDecimal validaValorInserido(JTextField campoValor){
        try{
            return new BigDecimal(campoValor.getText().replaceAll(",", "."));
        }catch(Exception e){
            return BigDecimal.ZERO;
        }
    }
    
}
