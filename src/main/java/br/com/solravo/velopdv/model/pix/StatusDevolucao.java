package br.com.solravo.velopdv.model.pix;

/**
 * Situação de uma devolução PIX (API PIX do Banco Central).
 */
public enum StatusDevolucao {
	EM_PROCESSAMENTO,
	DEVOLVIDO,
	NAO_REALIZADO
}
