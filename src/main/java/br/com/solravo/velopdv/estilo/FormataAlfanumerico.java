package br.com.solravo.velopdv.estilo;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Documento que aceita só letras e dígitos, até {@code tamanhoMaximo}
 * caracteres (ex.: NSU). Os demais caracteres são descartados.
 */
public class FormataAlfanumerico extends PlainDocument {

    private static final long serialVersionUID = 1L;

    private final int tamanhoMaximo;

    public FormataAlfanumerico(int tamanhoMaximo) {
        this.tamanhoMaximo = tamanhoMaximo;
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null) {
            return;
        }
        StringBuilder filtrado = new StringBuilder();
        for (char c : str.toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                filtrado.append(c);
            }
        }
        if (filtrado.length() == 0 || getLength() + filtrado.length() > tamanhoMaximo) {
            return;
        }
        super.insertString(offs, filtrado.toString(), a);
    }
}
