/*
 * Carries one state registration entry from a CNPJ lookup: the registration number, an active
 * flag, the update time as text and the nested state. Under Jackson's default naming, the
 * underscored getters map to JSON keys such as inscricao_estadual.
 */
package br.com.solravo.velopdv.api.response;

public class ConsultaCNPJInscricaoEstadualResponse {

    private String inscricao_estadual;
    private boolean ativo;
    private String atualizado_em;
    private ConsultaCNPJEstadoResponse estado;

    public String getInscricao_estadual() {
        return inscricao_estadual;
    }

    public void setInscricao_estadual(String inscricao_estadual) {
        this.inscricao_estadual = inscricao_estadual;
    }

    public boolean isAtivo() {
        return ativo;
    }

    public void setAtivo(boolean ativo) {
        this.ativo = ativo;
    }

    public String getAtualizado_em() {
        return atualizado_em;
    }

    public void setAtualizado_em(String atualizado_em) {
        this.atualizado_em = atualizado_em;
    }

    public ConsultaCNPJEstadoResponse getEstado() {
        return estado;
    }

    public void setEstado(ConsultaCNPJEstadoResponse estado) {
        this.estado = estado;
    }
}
