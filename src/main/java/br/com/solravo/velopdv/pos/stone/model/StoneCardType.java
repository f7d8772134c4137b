package br.com.solravo.velopdv.pos.stone.model;

/**
 * Tipo de pagamento do pedido no POS Stone.
 */
public enum StoneCardType {
    CREDIT,
    DEBIT,
    VOUCHER,
    PIX
}
