/*
 * Holds five int values with getters and setters; each starts at 0, and the class neither checks
 * them nor relates one to another.
 */
package br.com.solravo.velopdv.model;

public class IndicesTabelasResponse {

    /**
     * A value that is never set stays 0, so a zero read here cannot be told apart from one that
     * was never filled.
     */
    private int venda;
    private int conta;
    private int contaParcela;
    private int caixaAbertura;
    private int caixaSangriaSuprimento;

    public int getVenda() {
        return venda;
    }

    public int getConta() {
        return conta;
    }

    public int getContaParcela() {
        return contaParcela;
    }

    public int getCaixaAbertura() {
        return caixaAbertura;
    }

    public int getCaixaSangriaSuprimento() {
        return caixaSangriaSuprimento;
    }

    public void setVenda(int venda) {
        this.venda = venda;
    }

    public void setConta(int conta) {
        this.conta = conta;
    }

    public void setContaParcela(int contaParcela) {
        this.contaParcela = contaParcela;
    }

    public void setCaixaAbertura(int caixaAbertura) {
        this.caixaAbertura = caixaAbertura;
    }

    public void setCaixaSangriaSuprimento(int caixaSangriaSuprimento) {
        this.caixaSangriaSuprimento = caixaSangriaSuprimento;
    }
}
