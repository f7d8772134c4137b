package br.com.solravo.velopdv.dfe.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.model.ElevaEmpresa;
import br.com.solravo.velopdv.model.ElevaEmpresaCertificado;
import br.com.solravo.velopdv.model.Venda;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.xml.crypto.dsig.XMLSignature;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

class QRCodeTest {

    private static final String URL = "http://nfce.exemplo.gov.br/qrcode?p=";

    @Test
    void qrCodeVersao2Online() throws Exception {
        Venda venda = vendaAssinada(false);
        String chave = venda.getVendaNFCe().getChNFce();

        Utilitarios.geraQRCode(venda, empresa());

        String parametros = chave + "|2|2|1";
        assertEquals(URL + parametros + "|" + sha1(parametros + DfeTeste.CSC), venda.getVendaNFCe().getStrQrCode());
        Document doc = UtilXML.documentFactory(venda.getVendaNFCe().getXml());
        assertEquals(venda.getVendaNFCe().getStrQrCode(), DfeTeste.texto(doc, "qrCode"));
        assertEquals("http://nfce.exemplo.gov.br/consulta", DfeTeste.texto(doc, "urlChave"));
        Node supl = doc.getElementsByTagNameNS(DfeTeste.NS, "infNFeSupl").item(0);
        assertEquals("infNFe", supl.getPreviousSibling().getLocalName());
        assertEquals("Signature", supl.getNextSibling().getLocalName());
        assertTrue(DfeTeste.assinaturaValida(venda.getVendaNFCe().getXml(), "infNFe", DfeTeste.x509(DfeTeste.certificado())));
    }

    @Test
    void qrCodeVersao2ContingenciaOffline() throws Exception {
        Venda venda = vendaAssinada(true);
        String chave = venda.getVendaNFCe().getChNFce();
        Document assinado = UtilXML.documentFactory(venda.getVendaNFCe().getXml());
        String digVal = assinado.getElementsByTagNameNS(XMLSignature.XMLNS, "DigestValue").item(0).getTextContent();
        StringBuilder digValHex = new StringBuilder();
        for (byte b : digVal.getBytes(StandardCharsets.UTF_8)) {
            digValHex.append(String.format("%02x", b));
        }

        Utilitarios.geraQRCode(venda, empresa());

        String parametros = chave + "|2|2|" + venda.getVendaNFCe().getDhEmi().substring(8, 10) + "|24.99|" + digValHex + "|1";
        assertEquals('9', chave.charAt(34));
        assertEquals(URL + parametros + "|" + sha1(parametros + DfeTeste.CSC), venda.getVendaNFCe().getStrQrCode());
    }

    private static Venda vendaAssinada(boolean contingencia) throws Exception {
        ElevaEmpresaCertificado cert = DfeTeste.certificado();
        Venda venda = DfeTeste.venda(contingencia);
        venda.getVendaNFCe().setXml(Assinar.assinaDocNFe(NFCeXML.geraXML(venda, DfeTeste.empresa(cert), "65").toString(), AssinaturaEnum.NFE));
        return venda;
    }

    private static ElevaEmpresa empresa() throws Exception {
        return DfeTeste.empresa(DfeTeste.certificado());
    }

    private static String sha1(String texto) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(texto.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
