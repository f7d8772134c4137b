/*
 * Holds one selectable option as an integer id with a label. toString returns only the label, so
 * Swing lists and combo boxes display that text.
 */
package br.com.solravo.velopdv.tef.dtef;

public class ElevaDTEFOpcoes {

    private int idOpcao;
    private String labelOpcao;

    public int getIdOpcao() {
        return idOpcao;
    }

    public void setIdOpcao(int idOpcao) {
        this.idOpcao = idOpcao;
    }

    public String getLabelOpcao() {
        return labelOpcao;
    }

    public void setLabelOpcao(String labelOpcao) {
        this.labelOpcao = labelOpcao;
    }

    @Override
    public String toString() {
        return labelOpcao;
    }

}
