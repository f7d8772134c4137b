/*
 * Names the two schema values an export request can target.
 */
package br.com.solravo.velopdv.model.sincs3;

public enum TipoSchemaExportacao {
    BASE,
    CEP;
}
