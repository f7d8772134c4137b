/*
 * Distinguishes a card transaction from an administrative-function operation.
 */
package br.com.solravo.velopdv.tef.dtef;

public enum ElevaDTEFTipoOperacao {

    TRANSACAO,
    ADM
}
