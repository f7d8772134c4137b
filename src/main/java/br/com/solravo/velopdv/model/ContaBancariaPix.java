/*
 * Carries a PIX key, its key type and the aarin_contaBancariaId value as three independent text
 * fields with plain getters and setters; nothing is validated or derived, and each field stays
 * null until set.
 */
package br.com.solravo.velopdv.model;

public class ContaBancariaPix {

    private String chavePIX;
    private String aarin_contaBancariaId;
    private String tipoChavePIX;

    public String getChavePIX() {
        return chavePIX;
    }

    public void setChavePIX(String chavePIX) {
        this.chavePIX = chavePIX;
    }

    public String getAarin_contaBancariaId() {
        return aarin_contaBancariaId;
    }

    public void setAarin_contaBancariaId(String aarin_contaBancariaId) {
        this.aarin_contaBancariaId = aarin_contaBancariaId;
    }

    public String getTipoChavePIX() {
        return tipoChavePIX;
    }

    public void setTipoChavePIX(String tipoChavePIX) {
        this.tipoChavePIX = tipoChavePIX;
    }

}
