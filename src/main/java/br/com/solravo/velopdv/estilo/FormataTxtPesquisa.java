package br.com.solravo.velopdv.estilo;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Documento dos campos de pesquisa (cliente, CPF/CNPJ, código de barras, CMC7):
 * o texto é mantido em maiúsculas.
 */
public class FormataTxtPesquisa extends PlainDocument {

    private static final long serialVersionUID = 1L;

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null) {
            return;
        }
        super.insertString(offs, str.toUpperCase(), a);
    }
}
