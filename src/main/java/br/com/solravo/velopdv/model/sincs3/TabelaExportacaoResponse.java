/*
 * Reports the outcome for one exported table: its name and export type, URLs for its DDL and data,
 * a load SQL statement, and an error text.
 */
package br.com.solravo.velopdv.model.sincs3;

public class TabelaExportacaoResponse {
    /**
     * Named tabela here but nome in the request type, so mapping one to the other must match the
     * fields by hand.
     */
    private String tabela;
    private TipoExportacaoTabela tipo;
    private String urlDdl;
    private String urlDados;
    private String loadDataSql;
    private String erro;

    public String getTabela() { return tabela; }

    public void setTabela(String tabela) { this.tabela = tabela; }

    public TipoExportacaoTabela getTipo() { return tipo; }

    public void setTipo(TipoExportacaoTabela tipo) { this.tipo = tipo; }

    public String getUrlDdl() { return urlDdl; }

    public void setUrlDdl(String urlDdl) { this.urlDdl = urlDdl; }

    public String getUrlDados() { return urlDados; }

    public void setUrlDados(String urlDados) { this.urlDados = urlDados; }

    public String getLoadDataSql() { return loadDataSql; }

    public void setLoadDataSql(String loadDataSql) { this.loadDataSql = loadDataSql; }

    public String getErro() { return erro; }

    public void setErro(String erro) { this.erro = erro; }
}
