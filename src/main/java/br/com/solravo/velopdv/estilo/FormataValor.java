package br.com.solravo.velopdv.estilo;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Documento de campo numérico: só dígitos e uma vírgula decimal, com no máximo
 * {@code inteiros} dígitos antes e {@code decimais} depois da vírgula (sem
 * vírgula quando {@code decimais} é 0). Como no formato de valores pt-BR, o ponto é o separador de milhar e é
 * descartado com os demais caracteres ("R$", "%"...), de modo que o
 * texto sempre pode ser lido com {@code new BigDecimal(getText().replace(",", "."))}.
 * Inserção que ultrapasse os limites é recusada.
 */
public class FormataValor extends PlainDocument {

    private static final long serialVersionUID = 1L;

    private final int inteiros;
    private final int decimais;

    public FormataValor(int inteiros, int decimais) {
        this.inteiros = inteiros;
        this.decimais = decimais;
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null) {
            return;
        }
        StringBuilder filtrado = new StringBuilder();
        for (char c : str.toCharArray()) {
            if (c >= '0' && c <= '9') {
                filtrado.append(c);
            } else if (c == ',' && decimais > 0) {
                filtrado.append(',');
            }
        }
        if (filtrado.length() == 0) {
            return;
        }
        String atual = getText(0, getLength());
        String resultado = atual.substring(0, offs) + filtrado + atual.substring(offs);

        int virgula = resultado.indexOf(',');
        if (virgula != resultado.lastIndexOf(',')) {
            return;
        }
        int digitosInteiros = virgula < 0 ? resultado.length() : virgula;
        int digitosDecimais = virgula < 0 ? 0 : resultado.length() - virgula - 1;
        if (digitosInteiros > inteiros || digitosDecimais > decimais) {
            return;
        }
        super.insertString(offs, filtrado.toString(), a);
    }
}
