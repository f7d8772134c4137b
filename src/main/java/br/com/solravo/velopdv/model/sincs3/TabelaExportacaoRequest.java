/*
 * Describes one table to export: its name, whether structure alone or structure with data is
 * wanted, and which schema it belongs to.
 */
package br.com.solravo.velopdv.model.sincs3;

public class TabelaExportacaoRequest {
    private String nome;
    private TipoExportacaoTabela tipo;
    private TipoSchemaExportacao schema;

    /**
     * All fields stay null after this constructor; the three-argument form sets them at once.
     */
    public TabelaExportacaoRequest() {}

    public TabelaExportacaoRequest(String nome, TipoExportacaoTabela tipo, TipoSchemaExportacao schema) {
        this.nome = nome;
        this.tipo = tipo;
        this.schema = schema;
    }

    public String getNome() { return nome; }

    public void setNome(String nome) { this.nome = nome; }

    public TipoExportacaoTabela getTipo() { return tipo; }

    public void setTipo(TipoExportacaoTabela tipo) { this.tipo = tipo; }

    public TipoSchemaExportacao getSchema() { return schema; }

    public void setSchema(TipoSchemaExportacao schema) { this.schema = schema; }
}
