package br.com.solravo.velopdv.estilo;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.JTextField;

/**
 * Campo de valor: ao receber o foco seleciona todo o texto (o que for digitado
 * substitui o valor); ao perder o foco completa o texto com as casas decimais
 * ("5" -> "5,00", vazio -> "0,00"), deixando-o sempre legível com
 * {@code new BigDecimal(getText().replace(",", "."))}.
 */
public class MascaraValor extends JTextField {

    private static final long serialVersionUID = 1L;

    public MascaraValor() {
        this(2);
    }

    protected MascaraValor(int casasDecimais) {
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                selectAll();
            }

            @Override
            public void focusLost(FocusEvent evt) {
                if (!isEditable()) {
                    return;
                }
                String texto = getText().trim().replace(",", ".");
                if (texto.equals(".")) {
                    texto = "";
                }
                try {
                    BigDecimal valor = texto.isEmpty() ? BigDecimal.ZERO : new BigDecimal(texto);
                    setText(valor.setScale(casasDecimais, RoundingMode.HALF_UP).toPlainString().replace(".", ","));
                } catch (NumberFormatException ex) {
                    // texto que não é número fica como está
                }
            }
        });
    }
}
