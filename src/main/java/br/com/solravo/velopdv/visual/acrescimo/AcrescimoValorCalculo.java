/*
 * Enumerates two constants, UNITARIO and TOTAL, with no fields or methods.
 */
package br.com.solravo.velopdv.visual.acrescimo;

public enum AcrescimoValorCalculo {
    UNITARIO,TOTAL;
}
