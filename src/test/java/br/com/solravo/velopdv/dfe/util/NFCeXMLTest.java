package br.com.solravo.velopdv.dfe.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.model.ElevaEmpresaCertificado;
import br.com.solravo.velopdv.model.Venda;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class NFCeXMLTest {

    @Test
    void vendaDeDoisItensComDuasFormasDeRecebimentoAssinada() throws Exception {
        ElevaEmpresaCertificado cert = DfeTeste.certificado();
        Venda venda = DfeTeste.venda(false);
        String chave = venda.getVendaNFCe().getChNFce();

        String assinado = Assinar.assinaDocNFe(NFCeXML.geraXML(venda, DfeTeste.empresa(cert), "65").toString(), AssinaturaEnum.NFE);
        Document doc = UtilXML.documentFactory(assinado);

        // Chave de acesso: 43 dígitos + dígito verificador do módulo 11 (pesos 2 a 9 da direita para a esquerda)
        int soma = 0;
        for (int i = 42, peso = 2; i >= 0; i--, peso = peso == 9 ? 2 : peso + 1) {
            soma += (chave.charAt(i) - '0') * peso;
        }
        int dv = soma % 11 < 2 ? 0 : 11 - soma % 11;
        assertEquals(44, chave.length());
        assertEquals(dv, chave.charAt(43) - '0');
        assertEquals("NFe" + chave, ((Element) doc.getElementsByTagNameNS(DfeTeste.NS, "infNFe").item(0)).getAttribute("Id"));
        assertEquals(String.valueOf(dv), DfeTeste.texto(doc, "cDV"));
        assertEquals("65", DfeTeste.texto(doc, "mod"));
        assertEquals("12345678909", DfeTeste.texto(doc, "CPF"));

        // Totais iguais aos da venda; pagamentos menos o troco iguais ao total da nota
        assertEquals(2, doc.getElementsByTagNameNS(DfeTeste.NS, "det").getLength());
        assertEquals(0, venda.getValorProdutos().compareTo(DfeTeste.total(doc, "vProd")));
        assertEquals(0, venda.getDescontoTotalVenda().compareTo(DfeTeste.total(doc, "vDesc")));
        BigDecimal vNF = DfeTeste.total(doc, "vNF");
        assertEquals(0, venda.getValorTotalVenda().compareTo(vNF));
        NodeList vPag = doc.getElementsByTagNameNS(DfeTeste.NS, "vPag");
        assertEquals(2, vPag.getLength());
        BigDecimal pago = new BigDecimal(vPag.item(0).getTextContent()).add(new BigDecimal(vPag.item(1).getTextContent()));
        assertEquals(0, vNF.compareTo(pago.subtract(new BigDecimal(DfeTeste.texto(doc, "vTroco")))));
        assertEquals("03", doc.getElementsByTagNameNS(DfeTeste.NS, "tPag").item(1).getTextContent());

        assertTrue(DfeTeste.assinaturaValida(assinado, "infNFe", DfeTeste.x509(cert)));
        assertTrue(Validar.validaXml(assinado, "envio").isEmpty());
    }

    @Test
    void pisCofinsPorUnidadeVaiNoGrupoQtdeAceitoPeloEsquema() throws Exception {
        ElevaEmpresaCertificado cert = DfeTeste.certificado();
        Venda venda = DfeTeste.venda(false);
        venda.getItens().get(0).setCstPis("03");
        venda.getItens().get(0).setCstCofins("03");

        String assinado = Assinar.assinaDocNFe(NFCeXML.geraXML(venda, DfeTeste.empresa(cert), "65").toString(), AssinaturaEnum.NFE);

        assertEquals("2.0000", DfeTeste.texto(UtilXML.documentFactory(assinado), "qBCProd"));
        String erros = Validar.validaXml(assinado, "envio");
        assertTrue(erros.isEmpty(), erros);
    }
}
