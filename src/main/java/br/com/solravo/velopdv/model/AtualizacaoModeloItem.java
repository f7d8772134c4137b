/*
 * Plain data holder pairing an int id with a command string; the fields start at 0 and null and
 * change only through the setters.
 */
package br.com.solravo.velopdv.model;

public class AtualizacaoModeloItem {

    private int velopdvupdateid;
    private String comando;

    public int getVelopdvupdateid() {
        return velopdvupdateid;
    }

    public String getComando() {
        return comando;
    }

    public void setVelopdvupdateid(int velopdvupdateid) {
        this.velopdvupdateid = velopdvupdateid;
    }

    public void setComando(String comando) {
        this.comando = comando;
    }
}
