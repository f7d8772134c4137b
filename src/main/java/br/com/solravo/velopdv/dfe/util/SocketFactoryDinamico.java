package br.com.solravo.velopdv.dfe.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * Sockets TLS com o certificado digital da empresa como certificado do cliente
 * (exigido pelos web services da SEFAZ). Os servidores são aceitos pelo
 * arquivo de cadeias gerado por {@link GeraCaCert}; sem arquivo, qualquer
 * servidor é aceito, como o DfeHttpService espera.
 */
public class SocketFactoryDinamico implements SecureProtocolSocketFactory {

    private static final String ALIAS = "certificado";

    /** Senha do arquivo de cadeias gerado por {@link GeraCaCert} */
    static final char[] SENHA_CACERTS = "changeit".toCharArray();

    private final SSLContext sslContext;

    public SocketFactoryDinamico(X509Certificate certificado, PrivateKey chavePrivada, String arquivoCacerts)
            throws GeneralSecurityException, IOException {
        TrustManager[] trustManagers;
        if (arquivoCacerts != null && new File(arquivoCacerts).exists()) {
            KeyStore cacerts = KeyStore.getInstance("JKS");
            try (FileInputStream in = new FileInputStream(arquivoCacerts)) {
                cacerts.load(in, SENHA_CACERTS);
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(cacerts);
            trustManagers = tmf.getTrustManagers();
        } else {
            trustManagers = new TrustManager[] { new ConfiaServidor() };
        }
        sslContext = SSLContext.getInstance("TLSv1.2");
        sslContext.init(new KeyManager[] { new ChaveCliente(certificado, chavePrivada) }, trustManagers, null);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        return sslContext.getSocketFactory().createSocket(host, port, localAddress, localPort);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params)
            throws IOException {
        int timeout = params == null ? 0 : params.getConnectionTimeout();
        if (timeout == 0) {
            return createSocket(host, port, localAddress, localPort);
        }
        Socket socket = sslContext.getSocketFactory().createSocket();
        socket.bind(new InetSocketAddress(localAddress, localPort));
        socket.connect(new InetSocketAddress(host, port), timeout);
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return sslContext.getSocketFactory().createSocket(host, port);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    /** Entrega sempre o certificado da empresa (A1 ou A3) na autenticação do cliente. */
    private static final class ChaveCliente implements X509KeyManager {

        private final X509Certificate certificado;
        private final PrivateKey chavePrivada;

        ChaveCliente(X509Certificate certificado, PrivateKey chavePrivada) {
            this.certificado = certificado;
            this.chavePrivada = chavePrivada;
        }

        @Override
        public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
            return ALIAS;
        }

        @Override
        public String[] getClientAliases(String keyType, Principal[] issuers) {
            return new String[] { ALIAS };
        }

        @Override
        public X509Certificate[] getCertificateChain(String alias) {
            return new X509Certificate[] { certificado };
        }

        @Override
        public PrivateKey getPrivateKey(String alias) {
            return chavePrivada;
        }

        @Override
        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            return null;
        }

        @Override
        public String[] getServerAliases(String keyType, Principal[] issuers) {
            return null;
        }
    }

    private static final class ConfiaServidor implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
