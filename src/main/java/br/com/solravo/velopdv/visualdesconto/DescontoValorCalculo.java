/*
 * Declares two constants, UNITARIO and TOTAL, with no fields or behaviour of their own.
 */
package br.com.solravo.velopdv.visualdesconto;

public enum DescontoValorCalculo {
    UNITARIO,TOTAL;
}
