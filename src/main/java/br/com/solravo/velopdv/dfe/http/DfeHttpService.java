/*
 * Sends NF-e SOAP requests to SEFAZ web services over a client-certificate TLS connection and
 * returns only the payload found inside the reply's SOAP Body. Each public entry point binds a
 * DfeSoapAction and goes through enviarSoap, which calls executar and, for the three read-only
 * actions, retries once after a socket timeout. executar strips the caller's XML declaration,
 * picks SOAP 1.1 or 1.2 from the URL, wraps the payload in an envelope, posts it with the client
 * from clienteSeguro and passes the reply text to extraiCorpoSoap. The client, its socket factory
 * and the company's UF live in static fields that are rebuilt, under the class lock, only when the
 * factory instance or the UF changes.
 */
package br.com.solravo.velopdv.dfe.http;

import br.com.solravo.velopdv.dfe.util.CertificadoService;
import br.com.solravo.velopdv.dfe.util.SocketFactoryDinamico;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;

import java.io.IOException;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.RequestBody;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class DfeHttpService {

    /**
     * Used as the body type for SOAP 1.1 only. SOAP 1.2 builds its media type per call, because
     * the action is a parameter inside it.
     */
    private static final MediaType SOAP_MEDIA_TYPE = MediaType.parse("text/xml; charset=utf-8");
    private static final MediaType SOAP12_MEDIA_TYPE = MediaType.parse("application/soap+xml; charset=utf-8");

    /**
     * Only these actions are repeated after a timeout. Authorization batches and events are not in
     * the set, so enviarSoap rethrows their timeout at once instead of posting them a second time.
     */
    private static final Set<DfeSoapAction> ACOES_SOMENTE_LEITURA_COM_RETRY = EnumSet.of(
            DfeSoapAction.NFE_CONSULTA_PROTOCOLO,
            DfeSoapAction.NFE_STATUS_SERVICO,
            DfeSoapAction.NFE_RET_AUTORIZACAO);

    // Timeouts
    private static final int TIMEOUT_CONEXAO_SEGUNDOS = 60;
    /**
     * All three timeouts are read only when a client is built. Because the client is cached, a
     * changed value affects only clients built after the factory or UF changes.
     */
    private static final int TIMEOUT_LEITURA_SEGUNDOS = 120;
    private static final int TIMEOUT_ESCRITA_SEGUNDOS = 60;

    // Cache do cliente HTTP e do SocketFactory: o OkHttpClient cria seu connection pool na construção,
    // então reutilizá-lo preserva as conexões keep-alive entre transmissões.
    private static okhttp3.OkHttpClient clientCache;
    /**
     * Compared by identity (==), so any new factory instance returned by CertificadoService forces
     * a new client, even for the same certificate.
     */
    private static SocketFactoryDinamico socketFactoryCache;
    /**
     * May be null. The cache check treats null as matching only another null.
     */
    private static String ufClientCache;

    private DfeHttpService() {
        // Utility class
    }

    /**
     * Envia uma requisição SOAP e devolve o conteúdo que está DENTRO do corpo da
     * mensagem.
     * Consultas inteiramente de leitura são repetidas uma vez no timeout da
     * conexão.
     */
    public static String enviarSoap(String endpointUrl, String xmlContent, DfeSoapAction soapAction) throws Exception {
        try {
            return executar(endpointUrl, xmlContent, soapAction);
        } catch (SocketTimeoutException timeoutPrimeiraTentativa) {
            if (!ACOES_SOMENTE_LEITURA_COM_RETRY.contains(soapAction)) {
                throw timeoutPrimeiraTentativa;
            }
            VeloLog.logInfo("Timeout na SEFAZ em " + soapAction + " (" + endpointUrl + "), repetindo a consulta uma vez");
            // The second attempt's exceptions, including a second timeout, go straight to the
            // caller. There is no further retry.
            return executar(endpointUrl, xmlContent, soapAction);
        }
    }

    /**
     * Authorization is not in the retry set, so a timeout here surfaces after a single attempt.
     */
    public static String enviar(String endpointUrl, String xmlLote) throws Exception {
        return enviarSoap(endpointUrl, xmlLote, DfeSoapAction.NFE_AUTORIZACAO);
    }

    public static String enviarEvento(String endpointUrl, String xmlEvento) throws Exception {
        return enviarSoap(endpointUrl, xmlEvento, DfeSoapAction.NFE_RECEPCAO_EVENTO);
    }

    public static String consultarSituacao(String endpointUrl, String xmlConsulta) throws Exception {
        return enviarSoap(endpointUrl, xmlConsulta, DfeSoapAction.NFE_CONSULTA_PROTOCOLO);
    }

    public static String consultarRecibo(String endpointUrl, String xmlConsulta) throws Exception {
        return enviarSoap(endpointUrl, xmlConsulta, DfeSoapAction.NFE_RET_AUTORIZACAO);
    }

    public static String consultarStatusServico(String endpointUrl, String xmlStatus) throws Exception {
        return enviarSoap(endpointUrl, xmlStatus, DfeSoapAction.NFE_STATUS_SERVICO);
    }

    private static String executar(String endpointUrl, String xmlContent, DfeSoapAction soapAction) throws Exception {
        // The payload is placed inside an envelope that carries its own declaration. A second
        // declaration in the middle would make the envelope malformed XML.
        String xmlLimpo = limparDeclaracaoXml(xmlContent);
        boolean usaSoap12 = usaSoap12(endpointUrl);
        String soapEnvelope = montaEnvelope(xmlLimpo, soapAction, usaSoap12);

        okhttp3.OkHttpClient client = clienteSeguro();

        // For SOAP 1.2 the action becomes a media-type parameter, giving for example
        // application/soap+xml; charset=utf-8; action="<action>".
        MediaType mediaType = usaSoap12
                ? MediaType.parse("application/soap+xml; charset=utf-8; action=\"" + soapAction.getAction() + "\"")
                : SOAP_MEDIA_TYPE;
        RequestBody body = RequestBody.create(soapEnvelope, mediaType);

        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder()
                .url(endpointUrl)
                .post(body)
                .addHeader("Content-Length", String.valueOf(soapEnvelope.getBytes("UTF-8").length))
                .addHeader("User-Agent", "okhttp/4.12.0");
        // SOAP 1.2 leva a action no Content-Type; SOAP 1.1 usa o cabeçalho SOAPAction.
        if (usaSoap12) {
            requestBuilder.addHeader("Content-Type", "application/soap+xml; charset=utf-8; action=\"" + soapAction.getAction() + "\"");
        } else {
            requestBuilder.addHeader("Content-Type", "text/xml; charset=utf-8");
            requestBuilder.addHeader("SOAPAction", "\"" + soapAction.getAction() + "\"");
        }

        okhttp3.Request request = requestBuilder.build();

        // try-with-resources closes the response, which lets the connection return to the cached
        // client's pool.
        try (okhttp3.Response response = client.newCall(request).execute()) {
            // The body is read in full before the status is checked, so that error replies can be
            // logged and included in the exception text.
            String corpo = response.body() == null ? "" : response.body().string();

            if (!response.isSuccessful()) {
                VeloLog.logErro("Erro na transmissão para " + endpointUrl + " - HTTP " + response.code() + ": " + corpo);
                // This is an IOException but not a SocketTimeoutException, so enviarSoap never
                // retries an HTTP error status.
                throw new IOException("Erro na transmissão: " + response.code() + " - " + corpo);
            }

            return extraiCorpoSoap(corpo);
        }
    }

    // Monta (ou reaproveita) o cliente HTTP que usa o SocketFactory do certificado digital
    private static synchronized okhttp3.OkHttpClient clienteSeguro() throws Exception {
        // If no factory exists yet, one is initialized from the current company's certificate and
        // requested again. A second null ends in IllegalStateException.
        SocketFactoryDinamico socketFactory = CertificadoService.getSocketFactoryCertificado();
        if (socketFactory == null) {
            CertificadoService.inicializaCertificado(Global.elevaEmpresa.getCertificado());
            socketFactory = CertificadoService.getSocketFactoryCertificado();
        }

        if (socketFactory == null) {
            throw new IllegalStateException("Não foi possível obter o SocketFactory do certificado digital");
        }

        // The UF is read from the global company on every call, so switching companies can change
        // the cache key.
        String uf = Global.elevaEmpresa.getUfEmpresa();

        // O cliente depende do SocketFactory e da UF: enquanto ambos se mantiverem, a mesma
        // instância é devolvida e o connection pool segue vivo entre chamadas.
        if (clientCache != null && socketFactory == socketFactoryCache && (uf == null ? ufClientCache == null : uf.equals(ufClientCache))) {
            return clientCache;
        }

        // This is an effectively final copy, so the anonymous SSLSocketFactory below can capture
        // it.
        final SocketFactoryDinamico factory = socketFactory;

        // Implementação customizada de SSLSocketFactory que delega para o nosso SocketFactoryDinamico
        javax.net.ssl.SSLSocketFactory sslSocketFactory = new javax.net.ssl.SSLSocketFactory() {
            @Override
            public String[] getDefaultCipherSuites() {
                return new String[] { "TLS_RSA_WITH_AES_256_CBC_SHA", "TLS_RSA_WITH_AES_128_CBC_SHA" };
            }

            @Override
            public String[] getSupportedCipherSuites() {
                // Reports the same two suite names as the default list.
                return getDefaultCipherSuites();
            }

            @Override
            public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
                return factory.createSocket(socket, host, port, autoClose);
            }

            @Override
            public Socket createSocket(String host, int port) throws IOException {
                return factory.createSocket(host, port);
            }

            @Override
            public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort)
                    throws IOException {
                return factory.createSocket(host, port, clientHost, clientPort);
            }

            @Override
            public Socket createSocket(InetAddress host, int port) throws IOException {
                // The InetAddress overloads pass the textual IP address, because the delegated
                // factory takes host strings.
                return factory.createSocket(host.getHostAddress(), port);
            }

            @Override
            public Socket createSocket(InetAddress host, int port, InetAddress clientHost, int clientPort)
                    throws IOException {
                return factory.createSocket(host.getHostAddress(), port, clientHost, clientPort);
            }
        };

        // TrustManager que aceita qualquer certificado do servidor
        X509TrustManager trustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
                // Não validamos cadeia do cliente
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
                // Não validamos cadeia do servidor
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // An empty array means no issuer list is advertised.
                return new X509Certificate[0];
            }
        };

        // Restricting protocols to HTTP_1_1 stops OkHttp from negotiating HTTP/2 with the server.
        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_CONEXAO_SEGUNDOS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_LEITURA_SEGUNDOS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_ESCRITA_SEGUNDOS, TimeUnit.SECONDS)
                .sslSocketFactory(sslSocketFactory, trustManager)
                // Fixado em HTTP/1.1.
                .protocols(Arrays.asList(Protocol.HTTP_1_1));

        // Para MG, remove o Transfer-Encoding e fixa o Content-Length da requisição.
        if ("MG".equals(uf))
        {
            // This interceptor runs on every request of the MG client. It rewrites the headers so
            // that a fixed length is sent: the body's reported length, or 0 when there is no body.
            builder.addInterceptor(chain -> {

                okhttp3.Request original = chain.request();

                RequestBody corpo = original.body();

                long contentLength =
                        corpo != null ? corpo.contentLength() : 0L;

                return chain.proceed(
                        original.newBuilder()
                                .removeHeader("Transfer-Encoding")
                                .header(
                                        "Content-Length",
                                        String.valueOf(contentLength))
                                .build());

            });
        }

        // The new client replaces the previous one in the cache, and the key fields are updated
        // together while the lock is still held.
        clientCache = builder.build();
        socketFactoryCache = socketFactory;
        ufClientCache = uf;

        return clientCache;
    }

    /**
     * Identifica os ambientes que operam com SOAP 1.2.
     *
     * Endpoints de Pernambuco (sefaz.pe.gov.br) usam SOAP 1.1; os demais usam
     * SOAP 1.2 quando o caminho corresponde a um dos serviços conhecidos.
     */
    private static boolean usaSoap12(String endpointUrl) {
        // Lowercasing makes the match case-insensitive, so ".../NFeAutorizacao4" matches
        // "/nfeautorizacao4". A null URL throws NullPointerException here.
        String endpoint = endpointUrl.toLowerCase();

        // Pernambuco utiliza SOAP 1.1
        if (endpoint.contains("sefaz.pe.gov.br")) {
            return false;
        }

        // Any URL that matches none of these paths falls back to SOAP 1.1. Only the distribution
        // path is matched without the trailing 4.
        return endpoint.contains("/nfeautorizacao4") ||
                endpoint.contains("/nferetautorizacao4") ||
                endpoint.contains("/nfeconsultaprotocolo4") ||
                endpoint.contains("/nfestatusservico4") ||
                endpoint.contains("/nferecepcaoevento4") ||
                endpoint.contains("/nfeinutilizacao4") ||
                endpoint.contains("/nfedistribuicaodfe") ||
                endpoint.contains("/cadconsultacadastro4");
    }

    private static String montaEnvelope(String xmlContent, DfeSoapAction soapAction, boolean usaSoap12) {
        String prefixo = usaSoap12 ? "soap12" : "soap";
        String namespaceEnvelope = usaSoap12
                ? "http://www.w3.org/2003/05/soap-envelope"
                : "http://schemas.xmlsoap.org/soap/envelope/";

        // The payload is inserted verbatim, without escaping, so it must already be a well-formed
        // fragment. Its unprefixed elements that declare no namespace of their own inherit the
        // action's namespace.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><" + prefixo
                + ":Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:"
                + prefixo + "=\"" + namespaceEnvelope + "\"><" + prefixo + ":Body><"
                + soapAction.getMethodName() + " xmlns=\"" + soapAction.getNamespace() + "\">"
                + xmlContent + "</" + soapAction.getMethodName() + "></" + prefixo
                + ":Body></" + prefixo + ":Envelope>";
    }

    private static String limparDeclaracaoXml(String xml) {
        // The declaration is stripped only when it is at the very start. Leading whitespace keeps
        // it in place, and null is returned unchanged. For example, "<?xml
        // version=\"1.0\"?>\n<enviNFe>" becomes "<enviNFe>".
        if (xml != null && xml.startsWith("<?xml")) {
            return xml.substring(xml.indexOf("?>") + 2).trim();
        }
        return xml;
    }

    /**
     * The lookup runs in three stages: known result names, then any element whose local name ends
     * in "Result", then the Body's child elements.
     */
    private static String extraiCorpoSoap(String respostaSoap) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // Every external entity resolves to empty input, so DTD or entity references in a reply
        // are not fetched.
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new java.io.StringReader("")));
        Document doc = builder.parse(new InputSource(new java.io.StringReader(respostaSoap)));

        // Alguns nomes que comumente contém o retorno
        String[] nomesConhecidos = { "nfeResultMsg", "nfeAutorizacaoLoteResult", "return" };
        
        for (String nome : nomesConhecidos) {
            // The "*" wildcard matches any namespace, and the first match in document order is
            // used.
            NodeList nodeList = doc.getElementsByTagNameNS("*", nome);
            if (nodeList.getLength() > 0) {
                return serializaElemento((Element) nodeList.item(0));
            }
        }

        // Fallback genérico: Procura qualquer tag que termine com 'Result'
        NodeList todosElementos = doc.getElementsByTagNameNS("*", "*");
        for (int i = 0; i < todosElementos.getLength(); i++) {
            Element elemento = (Element) todosElementos.item(i);
            if (elemento.getLocalName() != null && elemento.getLocalName().endsWith("Result")) {
                return serializaElemento(elemento);
            }
        }
        
        // Por fim, devolve os elementos filhos do Body
        NodeList bodyList = doc.getElementsByTagNameNS("*", "Body");
        if (bodyList.getLength() > 0) {
            return serializaFilhos((Element) bodyList.item(0));
        }

        // Reached only when the parsed reply has no recognised result element and no Body. A reply
        // that is not XML fails earlier, inside parse.
        throw new IOException("Resposta SOAP inválida: " + respostaSoap);
    }

    private static String serializaElemento(Element element) throws Exception {
        // An element with element children yields their markup, without the element itself.
        // Otherwise its text is returned, so escaped XML such as &lt;ret&gt; comes back as the
        // decoded string "<ret>".
        return possuiFilhoElemento(element) ? serializaFilhos(element) : element.getTextContent();
    }

    private static boolean possuiFilhoElemento(Element element) {
        NodeList filhos = element.getChildNodes();
        for (int i = 0; i < filhos.getLength(); i++) {
            if (filhos.item(i).getNodeType() == Node.ELEMENT_NODE) {
                return true;
            }
        }
        return false;
    }

    private static String serializaFilhos(Element element) throws Exception {
        // A new Transformer is created per call. Only element children are written, back to back
        // and without declarations. Text and comment siblings are dropped.
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter writer = new StringWriter();
        NodeList filhos = element.getChildNodes();
        for (int i = 0; i < filhos.getLength(); i++) {
            Node filho = filhos.item(i);
            if (filho.getNodeType() == Node.ELEMENT_NODE) {
                transformer.transform(new DOMSource(filho), new StreamResult(writer));
            }
        }
        return writer.toString();
    }
}
