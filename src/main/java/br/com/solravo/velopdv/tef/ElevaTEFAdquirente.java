/*
 * Holds an acquirer record: its CNPJ, its name and three identifier codes, one int and two
 * strings, all exposed through plain getters and setters.
 */
package br.com.solravo.velopdv.tef;

public class ElevaTEFAdquirente {

    private String cnpj;
    private String nomeAdquirente;
    /**
     * Primitive, so both constructors must supply it; the other two codes are strings and may be
     * null.
     */
    private int codSitef;
    private String codScope;
    private String codPayGo;

    public ElevaTEFAdquirente(String cnpj, String nomeAdquirente, int codSitef, String codScope, String codPayGo) {
        this.cnpj = cnpj;
        this.nomeAdquirente = nomeAdquirente;
        this.codSitef = codSitef;
        this.codScope = codScope;
        this.codPayGo = codPayGo;
    }

    /**
     * Leaves codScope and codPayGo null until their setters are called.
     */
    public ElevaTEFAdquirente(String cnpj, String nomeAdquirente, int codSitef) {
        this.cnpj = cnpj;
        this.nomeAdquirente = nomeAdquirente;
        this.codSitef = codSitef;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getNomeAdquirente() {
        return nomeAdquirente;
    }

    public void setNomeAdquirente(String nomeAdquirente) {
        this.nomeAdquirente = nomeAdquirente;
    }

    public int getCodSitef() {
        return codSitef;
    }

    public void setCodSitef(int codSitef) {
        this.codSitef = codSitef;
    }

    public String getCodScope() {
        return codScope;
    }

    public void setCodScope(String codScope) {
        this.codScope = codScope;
    }

    public String getCodPayGo() {
        return codPayGo;
    }

    public void setCodPayGo(String codPayGo) {
        this.codPayGo = codPayGo;
    }
}
