package br.com.solravo.velopdv.dfe.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.model.ElevaEmpresaCertificado;

import javax.xml.crypto.dsig.XMLSignature;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class CancelamentoEventoTest {

    @Test
    void eventoDeCancelamentoAssinadoEProcEventoNFe() throws Exception {
        ElevaEmpresaCertificado cert = DfeTeste.certificado();
        String chave = Utilitarios.gerarChaveNFCe(123, 4567890, false, DfeTeste.CNPJ, 1, "43", "65");
        String id = "ID110111" + chave + "01";

        // Montado como em dfe/NFCeCancelar
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><envEvento xmlns=\"" + DfeTeste.NS + "\"  versao=\"1.00\">"
                + "<idLote>1</idLote><evento versao=\"1.00\" ><infEvento Id=\"" + id + "\"><cOrgao>43</cOrgao><tpAmb>2</tpAmb>"
                + "<CNPJ>" + DfeTeste.CNPJ + "</CNPJ><chNFe>" + chave + "</chNFe><dhEvento>2024-05-10T10:20:30-03:00</dhEvento>"
                + "<tpEvento>110111</tpEvento><nSeqEvento>1</nSeqEvento><verEvento>1.00</verEvento><detEvento versao=\"1.00\">"
                + "<descEvento>Cancelamento</descEvento><nProt>143240000000001</nProt>"
                + "<xJust>" + Utilitarios.tiraAcento("Cancelamento a pedido do cliente, operação desfeita") + "</xJust>"
                + "</detEvento></infEvento></evento></envEvento>";

        String assinado = Assinar.assinaDocNFe(xml, AssinaturaEnum.EVENTO);
        Document doc = UtilXML.documentFactory(assinado);
        Node assinatura = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
        assertEquals("evento", assinatura.getParentNode().getLocalName());
        assertEquals("infEvento", assinatura.getPreviousSibling().getLocalName());
        assertEquals("#" + id, ((Element) doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Reference").item(0)).getAttribute("URI"));
        assertTrue(DfeTeste.assinaturaValida(assinado, "infEvento", DfeTeste.x509(cert)));
        assertTrue(Validar.validaXml(assinado, "cancelar").isEmpty());

        String retorno = "<retEnvEvento xmlns=\"" + DfeTeste.NS + "\" versao=\"1.00\"><idLote>1</idLote><cStat>128</cStat>"
                + "<retEvento versao=\"1.00\"><infEvento><cStat>135</cStat><chNFe>" + chave + "</chNFe>"
                + "<nProt>143240000000002</nProt></infEvento></retEvento></retEnvEvento>";
        String proc = UtilXML.buildEventoNFeProc(assinado, UtilXML.getProtEventoNFe(retorno, chave));
        Document procDoc = UtilXML.documentFactory(proc);
        assertEquals("procEventoNFe", procDoc.getDocumentElement().getLocalName());
        Element retEvento = (Element) procDoc.getElementsByTagNameNS(DfeTeste.NS, "retEvento").item(0);
        assertEquals("143240000000002", retEvento.getElementsByTagNameNS(DfeTeste.NS, "nProt").item(0).getTextContent());
        assertEquals("evento", retEvento.getPreviousSibling().getLocalName());
        assertTrue(DfeTeste.assinaturaValida(proc, "infEvento", DfeTeste.x509(cert)));
    }
}
