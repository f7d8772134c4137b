/*
 * Wraps the list of tables to export, each giving a name, export type and schema.
 */
package br.com.solravo.velopdv.model.sincs3;

import java.util.List;

public class ExportacaoSincRequest {
    private List<TabelaExportacaoRequest> tabelas;

    /**
     * The empty constructor leaves tabelas null until setTabelas runs.
     */
    public ExportacaoSincRequest() {}

    public ExportacaoSincRequest(List<TabelaExportacaoRequest> tabelas) {
        this.tabelas = tabelas;
    }

    public List<TabelaExportacaoRequest> getTabelas() { return tabelas; }

    public void setTabelas(List<TabelaExportacaoRequest> tabelas) { this.tabelas = tabelas; }
}
