/*
 * Operation modes for the TEF dialog; verificaTransacoesPendentes uses DESFAZIMENTO.
 */
package br.com.solravo.velopdv.tef.auttar;

public enum ElevaTEFAuttarTipoOperacao {

    TRANSACAO,
    ADM,
    INICIALIZACAO,
    DESFAZIMENTO;

}
