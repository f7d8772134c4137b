package br.com.solravo.velopdv.dfe.util;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.ElevaEmpresa;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.dfe.VendaNFCe;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.crypto.dsig.XMLSignature;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.util.AXIOMUtil;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class Utilitarios {

    private Utilitarios() {
    }

    /** Completa à esquerda com o caractere até a largura (o texto maior fica como está). */
    public static String lpadTo(String input, int width, char ch) {
        return lpadTo(input, width, String.valueOf(ch));
    }

    /** Completa à esquerda com o texto até a largura (o texto maior fica como está). */
    public static String lpadTo(String input, int width, String pad) {
        String texto = input == null ? "" : input.trim();
        StringBuilder sb = new StringBuilder(texto);
        while (sb.length() < width && !pad.isEmpty()) {
            sb.insert(0, pad);
        }
        return sb.length() > Math.max(width, texto.length()) ? sb.substring(sb.length() - width) : sb.toString();
    }

    /** Completa à direita com o texto até a largura (o texto maior fica como está). */
    public static String rpadTo(String input, int width, String pad) {
        String texto = input == null ? "" : input;
        StringBuilder sb = new StringBuilder(texto);
        while (sb.length() < width && !pad.isEmpty()) {
            sb.append(pad);
        }
        return sb.length() > Math.max(width, texto.length()) ? sb.substring(0, width) : sb.toString();
    }

    /** Tira acentos e cedilha (os XML fiscais são gravados sem eles). */
    public static String tiraAcento(String texto) {
        if (texto == null) {
            return "";
        }
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Chave de acesso de 44 dígitos: cUF, AAMM, CNPJ, modelo, série, número,
     * tipo de emissão (1 normal, 9 contingência off-line da NFC-e), código
     * numérico e o dígito verificador (módulo 11).
     */
    public static String gerarChaveNFCe(int nNF, int cNF, boolean contingencia, String cnpj, int serie, String cUF, String modelo) {
        StringBuilder chave = new StringBuilder()
                .append(lpadTo(cUF, 2, '0'))
                .append(new SimpleDateFormat("yyMM").format(new Date()))
                .append(lpadTo(cnpj == null ? "" : cnpj.replaceAll("\\D", ""), 14, '0'))
                .append(lpadTo(modelo, 2, '0'))
                .append(lpadTo(String.valueOf(serie), 3, '0'))
                .append(lpadTo(String.valueOf(nNF), 9, '0'))
                .append(contingencia ? '9' : '1')
                .append(String.format("%08d", Math.abs(cNF) % 100000000));
        return chave.append(modulo11(chave.toString())).toString();
    }

    /** Verdadeiro quando a chave tem 44 dígitos e o dígito verificador confere. */
    public static boolean validaChaveDFe(String chave) {
        return chave != null && chave.matches("\\d{44}")
                && modulo11(chave.substring(0, 43)) == chave.charAt(43) - '0';
    }

    /**
     * Gera o QR Code (versão 2) da NFC-e assinada em venda.getVendaNFCe().getXml(),
     * com o CSC do emitente, e devolve a NFe com o infNFeSupl (qrCode e urlChave);
     * o XML e o texto do QR Code ficam gravados na VendaNFCe.
     */
    public static OMElement geraQRCode(Venda venda) throws Exception {
        return geraQRCode(venda, Global.elevaEmpresa);
    }

    static OMElement geraQRCode(Venda venda, ElevaEmpresa empresa) throws Exception {
        VendaNFCe nfce = venda.getVendaNFCe();
        Document doc = UtilXML.documentFactory(nfce.getXml());
        Element nfe = (Element) doc.getElementsByTagNameNS(UtilXML.NS_NFE, "NFe").item(0);
        String chave = ((Element) nfe.getElementsByTagNameNS(UtilXML.NS_NFE, "infNFe").item(0)).getAttribute("Id").substring(3);

        StringBuilder parametros = new StringBuilder(chave).append("|2|").append(texto(nfe, UtilXML.NS_NFE, "tpAmb"));
        if (chave.charAt(34) == '9') {
            // Contingência off-line: dia da emissão, valor da nota e DigestValue em hexadecimal
            parametros.append('|').append(texto(nfe, UtilXML.NS_NFE, "dhEmi").substring(8, 10))
                    .append('|').append(texto(nfe, UtilXML.NS_NFE, "vNF"))
                    .append('|').append(Hex.encodeHexString(texto(nfe, XMLSignature.XMLNS, "DigestValue").getBytes(StandardCharsets.UTF_8)));
        }
        parametros.append('|').append(Integer.parseInt(empresa.getTokenId().trim()));
        String hash = DigestUtils.sha1Hex(parametros + empresa.getTokenNFCe().trim()).toUpperCase();

        String url = empresa.getServidorNfceQrCode().trim();
        String qrCode = (url.endsWith("?p=") ? url : url + "?p=") + parametros + "|" + hash;

        Element infNFeSupl = doc.createElementNS(UtilXML.NS_NFE, "infNFeSupl");
        Element elQrCode = doc.createElementNS(UtilXML.NS_NFE, "qrCode");
        elQrCode.appendChild(doc.createCDATASection(qrCode));
        Element urlChave = doc.createElementNS(UtilXML.NS_NFE, "urlChave");
        urlChave.setTextContent(empresa.getServidorNfceConsultarPorChave().trim());
        infNFeSupl.appendChild(elQrCode);
        infNFeSupl.appendChild(urlChave);
        nfe.insertBefore(infNFeSupl, nfe.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0));

        String xml = UtilXML.outputXML(nfe);
        nfce.setStrQrCode(qrCode);
        nfce.setXml(xml);
        return AXIOMUtil.stringToOM(xml);
    }

    public static byte[] toByteArray(FileInputStream in) throws IOException {
        try (FileInputStream arquivo = in) {
            return arquivo.readAllBytes();
        }
    }

    static int modulo11(String numeros) {
        int soma = 0;
        int peso = 2;
        for (int i = numeros.length() - 1; i >= 0; i--) {
            soma += (numeros.charAt(i) - '0') * peso;
            peso = peso == 9 ? 2 : peso + 1;
        }
        int resto = soma % 11;
        return resto < 2 ? 0 : 11 - resto;
    }

    private static String texto(Element el, String ns, String nome) {
        return el.getElementsByTagNameNS(ns, nome).item(0).getTextContent().trim();
    }
}
