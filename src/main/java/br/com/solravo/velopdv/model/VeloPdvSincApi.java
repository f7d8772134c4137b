/*
 * Describes one sync entry: a JSON payload, a TipoSincronismoApi kind, an int action, a time
 * string and an int send state, plus its own id. The constructors fill different subsets of these
 * fields, and enviadoDesc turns the send state into a display label.
 */
package br.com.solravo.velopdv.model;

import br.com.solravo.velopdv.enums.TipoSincronismoApi;

public class VeloPdvSincApi {
    private int veloPdvSincApiId;
    private String JSON;
    private TipoSincronismoApi tipo;
    private int acao;
    private String dataHora;
    private int isEnviado;

    public VeloPdvSincApi() {
    }

    public VeloPdvSincApi(int veloPdvSincApiId, String JSON, TipoSincronismoApi tipo, int acao) {
        this.veloPdvSincApiId = veloPdvSincApiId;
        this.JSON = JSON;
        this.tipo = tipo;
        this.acao = acao;
    }

    /**
     * Leaves the id at 0, dataHora null and isEnviado 0; SangriaSuprimento.gravar builds entries
     * this way, and enviadoDesc then reports such an entry as not sent.
     */
    public VeloPdvSincApi(String JSON, TipoSincronismoApi tipo, int acao) {
        this.JSON = JSON;
        this.tipo = tipo;
        this.acao = acao;
    }

    /**
     * Fills every field, including dataHora and isEnviado.
     */
    public VeloPdvSincApi(int veloPdvSincApiId, String JSON, TipoSincronismoApi tipo, int acao, String dataHora, int isEnviado) {
        this.veloPdvSincApiId = veloPdvSincApiId;
        this.JSON = JSON;
        this.tipo = tipo;
        this.acao = acao;
        this.dataHora = dataHora;
        this.isEnviado = isEnviado;
    }

    public int getVeloPdvSincApiId() {
        return veloPdvSincApiId;
    }

    public void setVeloPdvSincApiId(int veloPdvSincApiId) {
        this.veloPdvSincApiId = veloPdvSincApiId;
    }

    public String getJSON() {
        return JSON;
    }

    public void setJSON(String JSON) {
        this.JSON = JSON;
    }

    public TipoSincronismoApi getTipo() {
        return tipo;
    }

    public void setTipo(TipoSincronismoApi tipo) {
        this.tipo = tipo;
    }

    public int getAcao() {
        return acao;
    }

    public void setAcao(int acao) {
        this.acao = acao;
    }

    public String getDataHora() {
        return dataHora;
    }

    public void setDataHora(String dataHora) {
        this.dataHora = dataHora;
    }

    public int getIsEnviado() {
        return isEnviado;
    }

    public void setIsEnviado(int isEnviado) {
        this.isEnviado = isEnviado;
    }

    /**
     * Maps 0, 1 and 2 to their labels; any other value, such as -1 or 3, gives an empty string
     * rather than an error.
     */
    public String enviadoDesc() {
        switch (isEnviado) {
            case 0:
                return "NÃO ENVIADO";
            case 1:
                return "ENVIADO";
            case 2:
                return "ERRO";
            default:
                return "";
        }
    }

}
