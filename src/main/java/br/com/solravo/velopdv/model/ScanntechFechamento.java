/*
 * Mutable holder for one closing record: ids, dates kept as text, a return text and an integer
 * transmission value, each with a getter and setter that read or write the field directly.
 */
package br.com.solravo.velopdv.model;

public class ScanntechFechamento {
    /**
     * The fields are public as well as exposed through accessors, so other code can change them
     * without going through the setters.
     */
    public int scanntechFechamentoId;
    /**
     * Dates are plain strings, and no format is parsed or checked here.
     */
    public String dataFechamento;
    public String retorno;
    /**
     * Stored as an int with no range check, so any value passed to the setter is kept.
     */
    public int transmitido;
    public int caixaId;
    public String dataEnvio;
    public int elevaEmpresaId;

    public int getScanntechFechamentoId() {
        return scanntechFechamentoId;
    }

    public void setScanntechFechamentoId(int scanntechFechamentoId) {
        this.scanntechFechamentoId = scanntechFechamentoId;
    }

    public String getDataFechamento() {
        return dataFechamento;
    }

    public void setDataFechamento(String dataFechamento) {
        this.dataFechamento = dataFechamento;
    }

    public String getRetorno() {
        return retorno;
    }

    public void setRetorno(String retorno) {
        this.retorno = retorno;
    }

    public int getTransmitido() {
        return transmitido;
    }

    public void setTransmitido(int transmitido) {
        this.transmitido = transmitido;
    }

    public int getCaixaId() {
        return caixaId;
    }

    public void setCaixaId(int caixaId) {
        this.caixaId = caixaId;
    }

    public String getDataEnvio() {
        return dataEnvio;
    }

    public void setDataEnvio(String dataEnvio) {
        this.dataEnvio = dataEnvio;
    }

    public int getElevaEmpresaId() {
        return elevaEmpresaId;
    }

    public void setElevaEmpresaId(int elevaEmpresaId) {
        this.elevaEmpresaId = elevaEmpresaId;
    }

}
