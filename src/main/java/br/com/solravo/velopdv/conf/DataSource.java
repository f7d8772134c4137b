package br.com.solravo.velopdv.conf;

public class DataSource {

    // API PDV
    public static String urlPDVAPI = "https://api.retail-host.example/";
    // Atualizações automáticas (latest.json e pacotes)
    public static String urlAtualizacao = "https://atualizacoes.example/";
    // Gateway PIX (Matera, Efí, Fiserv) e API da Scanntech
    public static String urlPix = "https://pix-gateway.example/";
    public static String urlScanntech = "https://parceiro.scanntech.com/api-minoristas/api/v2/minoristas/";
    public static String hostLocal = "localhost";
    public static String hostPreVenda = "localhost";
    public static String versaoPdv = "1.03.27";
}
