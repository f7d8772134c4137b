package br.com.solravo.velopdv.dfe.util;

public final class ObjetoUtil {

    private ObjetoUtil() {
    }

    /**
     * Verdadeiro quando o texto é nulo ou só tem espaços.
     */
    public static boolean isEmpty(String valor) {
        return valor == null || valor.trim().isEmpty();
    }
}
