/*
 * Chooses between exporting a table's structure only or its structure plus data.
 */
package br.com.solravo.velopdv.model.sincs3;

public enum TipoExportacaoTabela {
    APENAS_ESTRUTURA,
    ESTRUTURA_E_DADOS;
}
