package br.com.solravo.velopdv.pos.stone.model;

/**
 * Tipo de parcelamento no POS Stone: pela loja (MERCHANT) ou pelo emissor (ISSUER).
 */
public enum StoneInstallmentType {
    MERCHANT,
    ISSUER
}
