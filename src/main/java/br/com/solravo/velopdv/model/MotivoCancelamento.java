/*
 * Plain data class with an id, a description, an int active flag and an int order, filled through
 * either constructor or the setters without any checks.
 */
package br.com.solravo.velopdv.model;

/**
 * Motivo de cancelamento de venda.
 */
public class MotivoCancelamento {

    private int motivoCancelamentoId;
    private String descricao;
    /**
     * isAtivo is an int rather than a boolean; the class neither restricts nor interprets its
     * value.
     */
    private int isAtivo;
    /**
     * ordem is only stored; nothing here sorts by it, so any ordering depends on the code that
     * reads it.
     */
    private int ordem;

    /**
     * Leaves descricao null and the three numbers at 0 until setters fill them.
     */
    public MotivoCancelamento() {
    }

    public MotivoCancelamento(int motivoCancelamentoId, String descricao, int isAtivo, int ordem) {
        this.motivoCancelamentoId = motivoCancelamentoId;
        this.descricao = descricao;
        this.isAtivo = isAtivo;
        this.ordem = ordem;
    }

    public int getMotivoCancelamentoId() {
        return motivoCancelamentoId;
    }

    public void setMotivoCancelamentoId(int motivoCancelamentoId) {
        this.motivoCancelamentoId = motivoCancelamentoId;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public int getIsAtivo() {
        return isAtivo;
    }

    public void setIsAtivo(int isAtivo) {
        this.isAtivo = isAtivo;
    }

    public int getOrdem() {
        return ordem;
    }

    public void setOrdem(int ordem) {
        this.ordem = ordem;
    }

}
