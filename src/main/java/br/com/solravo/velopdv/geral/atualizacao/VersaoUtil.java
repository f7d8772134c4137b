package br.com.solravo.velopdv.geral.atualizacao;

/**
 * Comparação das versões do PDV no formato "1.03.27": número a número, de modo
 * que "1.03.27" = "1.3.27" e "1.10.0" é mais nova que "1.9.9".
 */
public class VersaoUtil {

    private VersaoUtil() {
    }

    /** {@code true} se {@code publicada} é mais nova que {@code instalada}. */
    public static boolean ehMaisNova(String publicada, String instalada) {
        return comparar(publicada, instalada) > 0;
    }

    static int comparar(String a, String b) {
        String[] pa = partes(a);
        String[] pb = partes(b);
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long na = i < pa.length ? numero(pa[i]) : 0;
            long nb = i < pb.length ? numero(pb[i]) : 0;
            if (na != nb) {
                return Long.compare(na, nb);
            }
        }
        return 0;
    }

    private static String[] partes(String versao) {
        return versao == null ? new String[0] : versao.trim().split("\\.");
    }

    private static long numero(String parte) {
        String digitos = parte.replaceAll("[^0-9]", "");
        return digitos.isEmpty() ? 0 : Long.parseLong(digitos);
    }
}
