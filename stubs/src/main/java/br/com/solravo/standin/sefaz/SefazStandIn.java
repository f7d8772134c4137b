// Stand-in for SEFAZ, the tax authority's NFC-e/NF-e web services (layout 4.00), which cannot be had here: the HTTPS/SOAP
// side. A separate program: java -cp target/classes:target/lib/* br.com.solravo.standin.sefaz.SefazStandIn [port]
// (port: argument, or env VELO_SEFAZ_PORTA, default 8443; listens on 127.0.0.1 only; env VELO_SEFAZ_PASTA, default
// target/standin-sefaz, keeps what it authorised). At start it makes itself a self-signed certificate (keytool into a
// temporary keystore); it asks for the client certificate and accepts any. Services by path, as dfe/http/DfeHttpService
// posts them (SOAP 1.2, or 1.1): .../NFeAutorizacao4, NFeConsultaProtocolo4, NFeRecepcaoEvento4, NFeStatusServico4;
// the work itself is in Sefaz.
package br.com.solravo.standin.sefaz;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class SefazStandIn {

    static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
    static final String SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String WSDL = "http://www.portalfiscal.inf.br/nfe/wsdl/";

    private final Sefaz sefaz;

    SefazStandIn(Sefaz sefaz) {
        this.sefaz = sefaz;
    }

    public static void main(String[] args) throws Exception {
        int porta = Integer.parseInt(args.length > 0 ? args[0] : env("VELO_SEFAZ_PORTA", "8443"));
        Registro registro = new Registro(Paths.get(env("VELO_SEFAZ_PASTA", "target/standin-sefaz")));
        SefazStandIn standIn = new SefazStandIn(new Sefaz(registro));

        HttpsServer servidor = HttpsServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.setHttpsConfigurator(new HttpsConfigurator(contextoTls()) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
                ssl.setWantClientAuth(true);
                params.setSSLParameters(ssl);
            }
        });
        servidor.createContext("/", standIn::tratar);
        servidor.setExecutor(Executors.newFixedThreadPool(4));
        servidor.start();
        System.out.println("[SEFAZ stand-in] ouvindo em https://127.0.0.1:" + porta + "/ws/NFeAutorizacao4.asmx (e NFeConsultaProtocolo4, "
                + "NFeRecepcaoEvento4, NFeStatusServico4); " + registro.quantidade() + " nota(s) autorizada(s) em " + registro.getPasta());
    }

    private static String env(String nome, String padrao) {
        String v = System.getenv(nome);
        return v == null || v.isEmpty() ? padrao : v;
    }

    /** Certificado autoassinado do servidor (127.0.0.1), gerado pelo keytool num keystore temporário. */
    private static SSLContext contextoTls() throws Exception {
        char[] senha = UUID.randomUUID().toString().toCharArray();
        Path dir = Files.createTempDirectory("sefaz-standin");
        Path arquivo = dir.resolve("servidor.p12");
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "sefaz", "-keyalg", "RSA", "-keysize", "2048",
                "-sigalg", "SHA256withRSA", "-dname", "CN=127.0.0.1, OU=SEFAZ stand-in, O=VeloPDV, C=BR",
                "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-validity", "365", "-storetype", "PKCS12",
                "-keystore", arquivo.toString(), "-storepass", new String(senha), "-keypass", new String(senha), "-noprompt")
                .redirectErrorStream(true).start();
        String saida = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IllegalStateException("keytool: " + saida);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new ByteArrayInputStream(Files.readAllBytes(arquivo)), senha);
        Files.delete(arquivo);
        Files.delete(dir);

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, senha);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), new TrustManager[] { new AceitaCliente() }, null);
        return ctx;
    }

    /** O certificado do cliente (o A1/A3 da empresa) é pedido, e qualquer um é aceito. */
    private static final class AceitaCliente implements X509TrustManager {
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

    private void tratar(HttpExchange troca) {
        String caminho = troca.getRequestURI().getPath();
        try {
            String servico = servico(caminho);
            if (servico == null) {
                responder(troca, 404, "text/plain; charset=utf-8", "Serviço não encontrado: " + caminho);
                return;
            }
            if (!"POST".equalsIgnoreCase(troca.getRequestMethod())) {
                responder(troca, 405, "text/plain; charset=utf-8", "Use POST com a mensagem SOAP");
                return;
            }
            String versaoSoap = SOAP12;
            String resposta;
            try {
                Document envelope = parse(new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                Element raiz = envelope.getDocumentElement();
                versaoSoap = raiz.getNamespaceURI();
                Element corpo = primeiroFilho(raiz, "Body");
                Element dadosMsg = corpo == null ? null : primeiroFilho(corpo, null);
                Element msg = dadosMsg == null ? null : primeiroFilho(dadosMsg, null);
                if (!"Envelope".equals(raiz.getLocalName()) || (!SOAP12.equals(versaoSoap) && !SOAP11.equals(versaoSoap))
                        || !"nfeDadosMsg".equals(dadosMsg == null ? null : dadosMsg.getLocalName()) || msg == null) {
                    throw new IllegalArgumentException("esperado Envelope/Body/nfeDadosMsg com a mensagem");
                }
                // A mensagem vira um documento próprio: a assinatura é conferida sem os namespaces do envelope
                Document mensagem = parse(serializa(msg));
                resposta = sefaz.atender(servico, mensagem.getDocumentElement());
            } catch (Exception e) {
                responder(troca, 500, tipo(versaoSoap), falha(versaoSoap, e.getMessage()));
                System.out.println("[SEFAZ stand-in] " + caminho + " -> SOAP Fault: " + e.getMessage());
                return;
            }
            String envelopeResposta = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + versaoSoap
                    + "\"><soap:Body><nfeResultMsg xmlns=\"" + WSDL + servico + "\">" + resposta
                    + "</nfeResultMsg></soap:Body></soap:Envelope>";
            responder(troca, 200, tipo(versaoSoap), envelopeResposta);
            System.out.println("[SEFAZ stand-in] " + servico + (troca instanceof HttpsExchange ? " de " + titular((HttpsExchange) troca) : "")
                    + " -> " + resumo(resposta));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            troca.close();
        }
    }

    /** O serviço pelo caminho da URL (como o estado.servidorNfce... o guarda), ou null. */
    static String servico(String caminho) {
        String c = caminho.toLowerCase();
        for (String s : new String[] { "NFeAutorizacao4", "NFeConsultaProtocolo4", "NFeRecepcaoEvento4", "NFeStatusServico4" }) {
            if (c.contains("/" + s.toLowerCase())) {
                return s;
            }
        }
        return null;
    }

    private static String tipo(String versaoSoap) {
        return SOAP11.equals(versaoSoap) ? "text/xml; charset=utf-8" : "application/soap+xml; charset=utf-8";
    }

    private static String falha(String versaoSoap, String motivo) {
        String texto = Sefaz.escapa(String.valueOf(motivo));
        if (SOAP11.equals(versaoSoap)) {
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP11 + "\"><soap:Body><soap:Fault>"
                    + "<faultcode>soap:Client</faultcode><faultstring>" + texto + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP12 + "\"><soap:Body><soap:Fault>"
                + "<soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"pt-BR\">" + texto
                + "</soap:Text></soap:Reason></soap:Fault></soap:Body></soap:Envelope>";
    }

    private static String titular(HttpsExchange troca) {
        try {
            return ((X509Certificate) troca.getSSLSession().getPeerCertificates()[0]).getSubjectX500Principal().getName();
        } catch (Exception e) {
            return "cliente sem certificado";
        }
    }

    /** cStat/xMotivo de cada nível da resposta, para o console. */
    private static String resumo(String resposta) {
        StringBuilder sb = new StringBuilder();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<cStat>(\\d+)</cStat><xMotivo>([^<]*)</xMotivo>").matcher(resposta);
        while (m.find()) {
            sb.append(sb.length() > 0 ? " / " : "").append(m.group(1)).append(' ').append(m.group(2));
        }
        return sb.toString();
    }

    private static void responder(HttpExchange troca, int status, String tipo, String corpo) throws IOException {
        byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", tipo);
        troca.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = troca.getResponseBody()) {
            os.write(bytes);
        }
    }

    static Document parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    static String serializa(Node node) throws Exception {
        javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        StringWriter w = new StringWriter();
        t.transform(new DOMSource(node), new StreamResult(w));
        return w.toString();
    }

    /** Primeiro elemento filho (com esse nome local, ou qualquer um com null). */
    static Element primeiroFilho(Element pai, String nome) {
        for (Node n = pai.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && (nome == null || nome.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }
}
