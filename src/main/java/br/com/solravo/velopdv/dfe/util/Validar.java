package br.com.solravo.velopdv.dfe.util;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Confere o XML antes do envio à SEFAZ e devolve os erros encontrados (vazio
 * quando está certo): XML bem formado, chaves de acesso com o dígito
 * verificador certo, assinatura presente, justificativa do cancelamento; e o
 * XSD da SEFAZ quando o arquivo estiver na pasta "schemas" do PDV.
 */
public final class Validar {

    private static final Map<String, String> ESQUEMAS = new HashMap<>();

    static {
        ESQUEMAS.put("envio", "enviNFe_v4.00.xsd");
        ESQUEMAS.put("cancelar", "envEventoCancNFe_v1.00.xsd");
        ESQUEMAS.put("consultaXml", "consSitNFe_v4.00.xsd");
    }

    private Validar() {
    }

    public static String validaXml(String xml, String tipo) {
        StringBuilder erros = new StringBuilder();
        Document doc;
        try {
            doc = UtilXML.documentFactory(xml);
        } catch (Exception e) {
            return "XML mal formado: " + e.getMessage();
        }

        String esquema = ESQUEMAS.get(tipo);
        File xsd = new File("schemas", esquema == null ? "" : esquema);
        if (esquema != null && xsd.isFile()) {
            validaEsquema(xml, xsd, erros);
        }

        if ("envio".equals(tipo)) {
            NodeList infNFe = doc.getElementsByTagNameNS(UtilXML.NS_NFE, "infNFe");
            if (infNFe.getLength() == 0) {
                erros.append("NFe sem o grupo infNFe\n");
            }
            for (int i = 0; i < infNFe.getLength(); i++) {
                Element el = (Element) infNFe.item(i);
                String id = el.getAttribute("Id");
                if (!id.startsWith("NFe") || !Utilitarios.validaChaveDFe(id.substring(3))) {
                    erros.append("Chave de acesso inválida: ").append(id).append('\n');
                }
                if (((Element) el.getParentNode()).getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").getLength() == 0) {
                    erros.append("NFe ").append(id).append(" sem assinatura\n");
                }
            }
        } else if ("cancelar".equals(tipo)) {
            validaChaves(doc, erros);
            NodeList xJust = doc.getElementsByTagNameNS(UtilXML.NS_NFE, "xJust");
            for (int i = 0; i < xJust.getLength(); i++) {
                int tamanho = xJust.item(i).getTextContent().trim().length();
                if (tamanho < 15 || tamanho > 255) {
                    erros.append("A justificativa deve ter de 15 a 255 caracteres\n");
                }
            }
            if (doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").getLength() == 0) {
                erros.append("Evento sem assinatura\n");
            }
        } else if ("consultaXml".equals(tipo)) {
            validaChaves(doc, erros);
        }
        return erros.toString().trim();
    }

    private static void validaChaves(Document doc, StringBuilder erros) {
        NodeList chNFe = doc.getElementsByTagNameNS(UtilXML.NS_NFE, "chNFe");
        if (chNFe.getLength() == 0) {
            erros.append("Chave de acesso não informada\n");
        }
        for (int i = 0; i < chNFe.getLength(); i++) {
            String chave = chNFe.item(i).getTextContent().trim();
            if (!Utilitarios.validaChaveDFe(chave)) {
                erros.append("Chave de acesso inválida: ").append(chave).append('\n');
            }
        }
    }

    private static void validaEsquema(String xml, File xsd, StringBuilder erros) {
        try {
            Validator validator = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsd).newValidator();
            validator.setErrorHandler(new ErrorHandler() {
                @Override
                public void warning(SAXParseException e) {
                }

                @Override
                public void error(SAXParseException e) {
                    erros.append(e.getMessage()).append('\n');
                }

                @Override
                public void fatalError(SAXParseException e) {
                    erros.append(e.getMessage()).append('\n');
                }
            });
            validator.validate(new StreamSource(new StringReader(xml)));
        } catch (Exception e) {
            erros.append(e.getMessage()).append('\n');
        }
    }
}
