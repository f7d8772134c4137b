package br.com.solravo.velopdv.conf;

public class DataSource {

    // API PDV (cada endereco pode vir de uma propriedade do Java, -Dvelopdv.<campo>=..., ou do VELO.INI lido pelo MainPDV)
    public static String urlPDVAPI = System.getProperty("velopdv.urlPDVAPI", "https://api.retail-host.example/");
    // Atualizações automáticas (latest.json e pacotes)
    public static String urlAtualizacao = System.getProperty("velopdv.urlAtualizacao", "https://atualizacoes.example/");
    // Gateway PIX (Matera, Efí, Fiserv) e API da Scanntech
    public static String urlPix = System.getProperty("velopdv.urlPix", "https://pix-gateway.example/");
    public static String urlScanntech = System.getProperty("velopdv.urlScanntech", "https://parceiro.scanntech.com/api-minoristas/api/v2/minoristas/");
    // Consultas públicas de CEP (viaCEP), municípios (IBGE) e CNPJ (cnpj.ws); bibliotecas do TEF para baixar
    public static String urlViaCep = System.getProperty("velopdv.urlViaCep", "https://viacep.com.br/");
    public static String urlIbge = System.getProperty("velopdv.urlIbge", "https://servicodados.ibge.gov.br/");
    public static String urlCnpjWs = System.getProperty("velopdv.urlCnpjWs", "https://comercial.cnpj.ws/");
    public static String urlDownloads = System.getProperty("velopdv.urlDownloads", "https://release.pdv-downloads.example/");
    public static String hostLocal = "localhost";
    public static String hostPreVenda = "localhost";
    public static String versaoPdv = "1.03.27";
}
