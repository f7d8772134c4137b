/*
 * Holds a points amount and a cashback value as BigDecimal, readable and writable through
 * accessors and printed together by toString.
 */
package br.com.solravo.velopdv.model;

import java.math.BigDecimal;

public class CashbackFidelidadeResponse {

    /**
     * Both amounts start at BigDecimal.ZERO, so an object built without arguments returns zero,
     * not null, until a setter runs.
     */
    private BigDecimal pontos = BigDecimal.ZERO;
    private BigDecimal valorCashback = BigDecimal.ZERO;

    public CashbackFidelidadeResponse() {
    }

    /**
     * Stores the arguments as given, so passing null here leaves that amount null despite the zero
     * defaults.
     */
    public CashbackFidelidadeResponse(BigDecimal pontos, BigDecimal valorCashback) {
        this.pontos = pontos;
        this.valorCashback = valorCashback;
    }

    public BigDecimal getPontos() { return pontos; }
    public void setPontos(BigDecimal pontos) { this.pontos = pontos; }

    public BigDecimal getValorCashback() { return valorCashback; }
    public void setValorCashback(BigDecimal valorCashback) { this.valorCashback = valorCashback; }

    @Override
    public String toString() {
        return "CashbackFidelidadeResponse{pontos=" + pontos + ", valorCashback=" + valorCashback + '}';
    }
}
