package br.com.solravo.velopdv.estilo;

/**
 * Campo de quantidade: como {@link MascaraValor}, com 3 casas decimais
 * ("2" -> "2,000").
 */
public class MascaraQtd extends MascaraValor {

    private static final long serialVersionUID = 1L;

    public MascaraQtd() {
        super(3);
    }
}
