package br.com.solravo.velopdv.dfe.util;

/**
 * Documentos assinados: o elemento com o atributo Id que recebe a assinatura
 * (a Signature é gravada no elemento pai, depois dele).
 */
public enum AssinaturaEnum {

    NFE("infNFe"),
    EVENTO("infEvento");

    private final String elemento;

    AssinaturaEnum(String elemento) {
        this.elemento = elemento;
    }

    public String getElemento() {
        return elemento;
    }
}
