package br.com.solravo.velopdv.dfe.util;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Leitura e montagem dos XML da NF-e/NFC-e: o nfeProc (NFe + protNFe) e o
 * procEventoNFe (evento + retEvento) que são guardados e impressos.
 */
public final class UtilXML {

    static final String NS_NFE = "http://www.portalfiscal.inf.br/nfe";

    private UtilXML() {
    }

    public static Document documentFactory(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /** O nó (e seus filhos) como texto, sem a declaração XML. */
    public static String outputXML(Node node) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(node), new StreamResult(writer));
        return writer.toString();
    }

    /**
     * O protNFe do retorno da SEFAZ (retEnviNFe ou retConsSitNFe) da chave
     * informada (com ou sem o prefixo "NFe"); vazio quando não há.
     */
    public static String getProtNFe(String xmlRetorno, String chave) throws Exception {
        return filhoDaChave(xmlRetorno, "protNFe", "infProt", chave);
    }

    /** O retEvento do retorno da SEFAZ (retEnvEvento) da chave informada; vazio quando não há. */
    public static String getProtEventoNFe(String xmlRetorno, String chave) throws Exception {
        return filhoDaChave(xmlRetorno, "retEvento", "infEvento", chave);
    }

    public static String buildNFeProc(String xmlNFe, String xmlProtNFe) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<nfeProc versao=\"4.00\" xmlns=\"" + NS_NFE + "\">"
                + semDeclaracao(xmlNFe) + semDeclaracao(xmlProtNFe)
                + "</nfeProc>";
    }

    /**
     * Monta o procEventoNFe com o evento assinado (o XML pode ser o envEvento
     * inteiro ou só o evento) e o retEvento da SEFAZ.
     */
    public static String buildEventoNFeProc(String xmlEvento, String xmlRetEvento) throws Exception {
        Node evento = documentFactory(xmlEvento).getElementsByTagNameNS(NS_NFE, "evento").item(0);
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<procEventoNFe versao=\"1.00\" xmlns=\"" + NS_NFE + "\">"
                + (evento == null ? semDeclaracao(xmlEvento) : outputXML(evento)) + semDeclaracao(xmlRetEvento)
                + "</procEventoNFe>";
    }

    private static String filhoDaChave(String xmlRetorno, String elemento, String info, String chave) throws Exception {
        String chaveNumeros = chave == null ? "" : chave.replaceAll("\\D", "");
        NodeList lista = documentFactory(xmlRetorno).getElementsByTagNameNS(NS_NFE, elemento);
        for (int i = 0; i < lista.getLength(); i++) {
            Element el = (Element) lista.item(i);
            NodeList chNFe = el.getElementsByTagNameNS(NS_NFE, "chNFe");
            if (el.getElementsByTagNameNS(NS_NFE, info).getLength() > 0 && chNFe.getLength() > 0
                    && chNFe.item(0).getTextContent().trim().equals(chaveNumeros)) {
                return outputXML(el);
            }
        }
        return "";
    }

    private static String semDeclaracao(String xml) {
        if (xml == null) {
            return "";
        }
        String ret = xml.trim();
        return ret.startsWith("<?xml") ? ret.substring(ret.indexOf("?>") + 2).trim() : ret;
    }
}
