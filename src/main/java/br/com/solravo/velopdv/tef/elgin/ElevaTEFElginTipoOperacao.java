/*
 * Names the five Elgin TEF operation kinds, from transaction to cancellation with data.
 */
package br.com.solravo.velopdv.tef.elgin;

public enum ElevaTEFElginTipoOperacao {
    TRANSACAO,
    ADM,
    CANCELAMENTO,
    INICIALIZACAO,
    CANCELAMENTO_COM_DADOS
}
