package br.com.solravo.velopdv.dfe.util;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.Venda;

/**
 * XML da NF-e (modelo 55), leiaute 4.00, ainda sem assinatura: o mesmo da
 * NFC-e (ver {@link NFCeXML}) com o endereço e a IE do destinatário, o
 * transportador e a impressão em retrato, sem o QR Code.
 */
public final class NFeXML {

    private NFeXML() {
    }

    public static StringBuilder geraXMLVenda(Venda venda) {
        return NFCeXML.geraXML(venda, Global.elevaEmpresa, "55");
    }
}
