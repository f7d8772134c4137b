package br.com.solravo.velopdv.api.response;

/**
 * Estado de uma inscrição estadual na consulta de CNPJ (cnpj.ws).
 */
public class ConsultaCNPJEstadoResponse {

    private int id;
    private String nome;
    private String sigla;
    private int ibge_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getSigla() {
        return sigla;
    }

    public void setSigla(String sigla) {
        this.sigla = sigla;
    }

    public int getIbge_id() {
        return ibge_id;
    }

    public void setIbge_id(int ibge_id) {
        this.ibge_id = ibge_id;
    }
}
