/*
 * Plain result holder for a document operation: a return message, a return code, a validation flag
 * that starts false, and the VendaNFCe it concerns; callers fill it through the setters and read
 * it back through the getters.
 */
package br.com.solravo.velopdv.model.dfe;

public class RetornoDFe {

    private String retorno;
    private String codRetorno;
    private boolean validacao = false;

    private VendaNFCe vendaNFCe;

    public String getRetorno() {
        return retorno;
    }

    public void setRetorno(String retorno) {
        this.retorno = retorno;
    }
    
    public String getCodRetorno() {
        return codRetorno;
    }

    public void setCodRetorno(String codRetorno) {
        this.codRetorno = codRetorno;
    }

    public VendaNFCe getVendaNFCe() {
        return vendaNFCe;
    }

    public void setVendaNFCe(VendaNFCe vendaNFCe) {
        this.vendaNFCe = vendaNFCe;
    }

    public boolean isValidacao() {
        return validacao;
    }

    public void setValidacao(boolean validacao) {
        this.validacao = validacao;
    }
}
