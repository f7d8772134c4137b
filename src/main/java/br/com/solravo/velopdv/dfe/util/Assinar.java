package br.com.solravo.velopdv.dfe.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Assinatura XML-DSig envelopada exigida pela SEFAZ: RSA-SHA1, C14N,
 * Reference URI "#Id" do elemento assinado, com o certificado carregado por
 * {@link CertificadoService#inicializaCertificado}.
 */
public final class Assinar {

    static {
        // A SEFAZ não aceita quebras de linha (&#13;) no SignatureValue e no X509Certificate
        System.setProperty("com.sun.org.apache.xml.internal.security.ignoreLineBreaks", "true");
    }

    private Assinar() {
    }

    public static String assinaDocNFe(String xml, AssinaturaEnum tipo) throws Exception {
        if (CertificadoService.certificado == null || CertificadoService.chavePrivada == null) {
            throw new IllegalStateException("Certificado digital não inicializado");
        }
        Document doc = UtilXML.documentFactory(xml);
        XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
        List<Transform> transforms = Arrays.asList(
                fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
                fac.newTransform(CanonicalizationMethod.INCLUSIVE, (TransformParameterSpec) null));
        KeyInfoFactory kif = fac.getKeyInfoFactory();
        KeyInfo keyInfo = kif.newKeyInfo(Collections.singletonList(
                kif.newX509Data(Collections.singletonList(CertificadoService.certificado))));

        NodeList elementos = doc.getElementsByTagNameNS(UtilXML.NS_NFE, tipo.getElemento());
        for (int i = 0; i < elementos.getLength(); i++) {
            Element elemento = (Element) elementos.item(i);
            elemento.setIdAttribute("Id", true);
            Reference ref = fac.newReference("#" + elemento.getAttribute("Id"),
                    fac.newDigestMethod(DigestMethod.SHA1, null), transforms, null, null);
            SignedInfo signedInfo = fac.newSignedInfo(
                    fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
                    fac.newSignatureMethod(SignatureMethod.RSA_SHA1, null), Collections.singletonList(ref));
            fac.newXMLSignature(signedInfo, keyInfo)
                    .sign(new DOMSignContext(CertificadoService.chavePrivada, elemento.getParentNode()));
        }
        return UtilXML.outputXML(doc);
    }
}
