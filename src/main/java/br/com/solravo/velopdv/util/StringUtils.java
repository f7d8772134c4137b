package br.com.solravo.velopdv.util;

import java.text.Normalizer;

public class StringUtils {

    private StringUtils() {
    }

    /** Remove os acentos do texto ("DÉBITO" -> "DEBITO"); null devolve "". */
    public static String normalizeString(String texto) {
        if (texto == null) {
            return "";
        }
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
