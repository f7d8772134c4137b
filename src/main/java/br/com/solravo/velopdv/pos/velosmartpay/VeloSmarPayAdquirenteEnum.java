/*
 * Acquirers that a smart POS request can target, passed to VeloSmartPayRequest.
 */
package br.com.solravo.velopdv.pos.velosmartpay;

public enum VeloSmarPayAdquirenteEnum {
    VERO,
    CIELO,
    MERCADOPAGO,
    GETNET,
    PAGBANK
}
