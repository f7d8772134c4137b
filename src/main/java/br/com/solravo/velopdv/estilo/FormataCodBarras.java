package br.com.solravo.velopdv.estilo;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Documento do campo de código de barras da tela de venda. O campo recebe o
 * código (digitado ou do leitor), o texto da pesquisa de produto ou a
 * quantidade do multiplicador ("2,5" antes do *): aceita letras, dígitos,
 * espaço e vírgula, os mesmos caracteres que o campo deixa digitar; os demais
 * (inclusive o "*" do multiplicador) são descartados.
 */
public class FormataCodBarras extends PlainDocument {

    private static final long serialVersionUID = 1L;

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null) {
            return;
        }
        StringBuilder filtrado = new StringBuilder();
        for (char c : str.toCharArray()) {
            if (Character.isLetterOrDigit(c) || c == ' ' || c == ',') {
                filtrado.append(c);
            }
        }
        if (filtrado.length() > 0) {
            super.insertString(offs, filtrado.toString(), a);
        }
    }
}
