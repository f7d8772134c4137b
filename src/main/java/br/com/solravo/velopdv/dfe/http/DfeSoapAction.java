/*
 * Holds, for each NF-e web service operation, the SOAP action string, the service namespace and
 * the name of the element that wraps the payload. DfeHttpService puts the action in the
 * Content-Type (SOAP 1.2) or SOAPAction header (SOAP 1.1), and uses the namespace as the wrapper's
 * default xmlns.
 */
package br.com.solravo.velopdv.dfe.http;

/**
 * Each constant gives "nfeDadosMsg" as the wrapper element name; only the action and namespace
 * differ.
 */
public enum DfeSoapAction {

    NFE_AUTORIZACAO(
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4",
            "nfeDadosMsg"
    ),

    NFE_RET_AUTORIZACAO(
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/nfeRetAutorizacaoLote",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4",
            "nfeDadosMsg"
    ),

    NFE_RECEPCAO_EVENTO(
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEvento",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4",
            "nfeDadosMsg"
    ),

    NFE_CONSULTA_PROTOCOLO(
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4",
            "nfeDadosMsg"
    ),

    NFE_STATUS_SERVICO(
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4/nfeStatusServicoNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4",
            "nfeDadosMsg"
    ),

    NFE_INUTILIZACAO(
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4/nfeInutilizacaoNF",
            "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4",
            "nfeDadosMsg"
    );

    /**
     * The action string is written inside double quotes in the HTTP header, so it must not contain
     * a quote.
     */
    private final String action;
    private final String namespace;
    private final String methodName;

    DfeSoapAction(String action, String namespace, String methodName) {
        this.action = action;
        this.namespace = namespace;
        this.methodName = methodName;
    }

    public String getAction() {
        return action;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getMethodName() {
        return methodName;
    }
}
