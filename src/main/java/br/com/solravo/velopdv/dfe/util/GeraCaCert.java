package br.com.solravo.velopdv.dfe.util;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.ElevaEmpresa;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Gera o arquivo NFeCacerts (JKS) com as cadeias de certificados dos
 * servidores da SEFAZ configurados para a empresa, usado por
 * {@link SocketFactoryDinamico} para aceitar esses servidores.
 */
public final class GeraCaCert {

    private static final int TIMEOUT = 15000;

    private GeraCaCert() {
    }

    public static void gerar(String arquivo) {
        try {
            KeyStore ks = KeyStore.getInstance("JKS");
            ks.load(null, null);
            for (String endereco : servidores(Global.elevaEmpresa)) {
                adicionaCadeia(ks, new URL(endereco));
            }
            try (FileOutputStream out = new FileOutputStream(arquivo)) {
                ks.store(out, SocketFactoryDinamico.SENHA_CACERTS);
            }
        } catch (Exception e) {
            VeloLog.logErro("Erro ao gerar o arquivo " + arquivo, e);
        }
    }

    private static Set<String> servidores(ElevaEmpresa empresa) {
        Set<String> ret = new LinkedHashSet<>();
        if (empresa == null) {
            return ret;
        }
        for (String url : Arrays.asList(empresa.getServidorNfce(), empresa.getServidorNfceCancelar(),
                empresa.getServidorNfceConsultaProtocolo(), empresa.getServidorNfe(), empresa.getServidorNfeCancelar(),
                empresa.getServidorNfeConsultaProtocolo())) {
            if (url != null && url.trim().toLowerCase().startsWith("https://")) {
                ret.add(url.trim());
            }
        }
        return ret;
    }

    private static void adicionaCadeia(KeyStore ks, URL url) throws Exception {
        GuardaCadeia guarda = new GuardaCadeia();
        SSLContext ctx = SSLContext.getInstance("TLSv1.2");
        ctx.init(null, new TrustManager[] { guarda }, null);
        int porta = url.getPort() > 0 ? url.getPort() : 443;
        try (SSLSocket socket = (SSLSocket) ctx.getSocketFactory().createSocket()) {
            socket.connect(new InetSocketAddress(url.getHost(), porta), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            socket.startHandshake();
        } catch (IOException e) {
            // O servidor pede o certificado do cliente e encerra o handshake, mas a cadeia já foi recebida
            VeloLog.logInfo("Handshake com " + url.getHost() + " interrompido: " + e.getMessage());
        }
        if (guarda.cadeia != null) {
            for (int i = 0; i < guarda.cadeia.length; i++) {
                ks.setCertificateEntry(url.getHost() + "-" + (i + 1), guarda.cadeia[i]);
            }
        }
    }

    /** Guarda a cadeia que o servidor apresenta no handshake. */
    private static final class GuardaCadeia implements X509TrustManager {

        private X509Certificate[] cadeia;

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
            this.cadeia = chain;
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
