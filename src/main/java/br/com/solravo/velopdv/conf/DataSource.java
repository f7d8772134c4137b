package br.com.solravo.velopdv.conf;

public class DataSource {

    // API PDV
    public static String urlPDVAPI = "https://api.retail-host.example/";
    public static String hostLocal = "localhost";
    public static String hostPreVenda = "localhost";
    public static String versaoPdv = "1.03.27";
}
