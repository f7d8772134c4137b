package br.com.solravo.velopdv.estilo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.Test;

class FormataDocumentosTest {

    /** O que o campo mostra após setText(texto) (remove tudo e insere). */
    private static String setText(AbstractDocument doc, String texto) throws BadLocationException {
        doc.replace(0, doc.getLength(), texto, null);
        return doc.getText(0, doc.getLength());
    }

    /** O que o campo mostra após digitar {@code texto} no fim. */
    private static String digitar(AbstractDocument doc, String texto) throws BadLocationException {
        doc.insertString(doc.getLength(), texto, null);
        return doc.getText(0, doc.getLength());
    }

    @Test
    void valorSoAceitaNumeroComVirgulaDentroDasCasas() throws Exception {
        FormataValor valor = new FormataValor(10, 2);
        assertEquals("0,00", setText(valor, "R$0,00"));
        assertEquals("1234,5", setText(valor, "1.234,5")); // ponto: separador de milhar (pt-BR)
        assertEquals("1234,5", digitar(valor, ","));
        assertEquals("1234,56", digitar(valor, "6"));
        assertEquals("1234,56", digitar(valor, "7"));
        assertEquals("", setText(valor, "12345678901"));

        FormataValor inteiro = new FormataValor(4, 0);
        assertEquals("9600", setText(inteiro, "9600"));
        assertEquals("9600", digitar(inteiro, "0"));

        FormataQuantidade quantidade = new FormataQuantidade();
        assertEquals("1,000", setText(quantidade, "1,000"));
        assertEquals("1,000", digitar(quantidade, "1"));
    }

    @Test
    void filtrosDeTexto() throws Exception {
        assertEquals("7891000 2,5", setText(new FormataCodBarras(), "7891000* 2,5"));
        assertEquals("JOÃO DA SILVA", setText(new FormataTxtPesquisa(), "João da Silva"));

        FormataAlfanumerico nsu = new FormataAlfanumerico(6);
        assertEquals("AB123", setText(nsu, "AB-123"));
        assertEquals("AB1234", digitar(nsu, "4"));
        assertEquals("AB1234", digitar(nsu, "5"));
    }
}
