/*
 * Carries an export result: one entry per table, plus the export timestamp as text and an expiry
 * in minutes.
 */
package br.com.solravo.velopdv.model.sincs3;

import java.util.List;

public class ExportacaoSincResponse {
    private List<TabelaExportacaoResponse> tabelas;
    /**
     * Kept as a plain string, so no date format is enforced here.
     */
    private String timestampExportacao;
    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int expiracaoMinutos;

    public List<TabelaExportacaoResponse> getTabelas() { return tabelas; }

    public void setTabelas(List<TabelaExportacaoResponse> tabelas) { this.tabelas = tabelas; }

    public String getTimestampExportacao() { return timestampExportacao; }

    public void setTimestampExportacao(String timestampExportacao) {
        this.timestampExportacao = timestampExportacao;
    }

    public int getExpiracaoMinutos() { return expiracaoMinutos; }

    public void setExpiracaoMinutos(int expiracaoMinutos) { this.expiracaoMinutos = expiracaoMinutos; }
}
