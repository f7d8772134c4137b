/*
 * Plain set of five operation kinds, with no fields or behaviour.
 */
package br.com.solravo.velopdv.tef;

public enum ElevaTEFDestaxaTipoOperacao {

	TRANSACAO,
	ADM,
	CANCELAMENTO,
	INICIALIZACAO,
	CANCELAMENTO_COM_DADOS,
	
}
