/*
 * Holds the result of a shortcut: a success flag, an integer module, and an untyped return value.
 * All three fields can be changed after construction.
 */
package br.com.solravo.velopdv.geral;

public class RetornoAtalho {

    private boolean ok;
    private int modulo;
    /**
     * Any object can be stored here, so callers must cast it to the type they expect.
     */
    private Object retorno;

    public RetornoAtalho(boolean ok, int modulo, Object retorno) {
        this.ok = ok;
        this.modulo = modulo;
        this.retorno = retorno;
    }

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public int getModulo() {
        return modulo;
    }

    public void setModulo(int modulo) {
        this.modulo = modulo;
    }

    public Object getRetorno() {
        return retorno;
    }

    public void setRetorno(Object retorno) {
        this.retorno = retorno;
    }

}
