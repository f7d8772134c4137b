/*
 * Stand-in for the maker's library class br.com.solravo.velonfe.nfe.wsdl.NFeStatusServico4.NFeStatusServico4Stub
 * (an Axis2 client generated from the SEFAZ NFeStatusServico4 WSDL), which is not available. Only the members that
 * dfe/NFCeStatusServico calls: the consStatServ message is posted in the SOAP envelope by dfe/http/DfeHttpService,
 * and the answer (the content of nfeResultMsg) is handed back as an OMElement.
 */
package br.com.solravo.velonfe.nfe.wsdl.NFeStatusServico4;

import br.com.solravo.velopdv.dfe.http.DfeHttpService;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.util.AXIOMUtil;

public class NFeStatusServico4Stub {

    private final String endereco;

    public NFeStatusServico4Stub(String endereco) {
        this.endereco = endereco;
    }

    public NfeResultMsg nfeStatusServicoNF(NfeDadosMsg dadosMsg) throws Exception {
        String retorno = DfeHttpService.consultarStatusServico(endereco, dadosMsg.getExtraElement().toString());
        NfeResultMsg result = new NfeResultMsg();
        result.setExtraElement(AXIOMUtil.stringToOM(retorno));
        return result;
    }

    public static class NfeDadosMsg {

        private OMElement extraElement;

        public OMElement getExtraElement() {
            return extraElement;
        }

        public void setExtraElement(OMElement extraElement) {
            this.extraElement = extraElement;
        }
    }

    public static class NfeResultMsg {

        private OMElement extraElement;

        public OMElement getExtraElement() {
            return extraElement;
        }

        public void setExtraElement(OMElement extraElement) {
            this.extraElement = extraElement;
        }
    }
}
