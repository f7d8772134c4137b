/*
 * Mutable holder for one sale entry: ids, a return text, text dates, and integer transmission and
 * cancellation values, all private behind plain getters and setters with no validation.
 */
package br.com.solravo.velopdv.model;

public class ScanntechVenda {
  private int scanntechVendaId;
  /**
   * Kept as an int, not a boolean: the setters store any value, including negatives, and the
   * default is 0.
   */
  private int transmitido;
  private String retorno;
  /**
   * Text key with the same name and type as VendaRecebimento.vendaUnicoId, and null until set.
   */
  private String vendaUnicoId;
  private int elevaEmpresaId;
  /**
   * Both dates are stored as strings, so their format depends entirely on the caller.
   */
  private String dataRegistro;
  private String dataEnvio;
  private int cancelamento;

  public int getScanntechVendaId() {
    return scanntechVendaId;
  }

  public void setScanntechVendaId(int scanntechVendaId) {
    this.scanntechVendaId = scanntechVendaId;
  }

  public int getTransmitido() {
    return transmitido;
  }

  public void setTransmitido(int transmitido) {
    this.transmitido = transmitido;
  }

  public String getRetorno() {
    return retorno;
  }

  public void setRetorno(String retorno) {
    this.retorno = retorno;
  }

  public String getVendaUnicoId() {
    return vendaUnicoId;
  }

  public void setVendaUnicoId(String vendaUnicoId) {
    this.vendaUnicoId = vendaUnicoId;
  }

  public int getElevaEmpresaId() {
    return elevaEmpresaId;
  }

  public void setElevaEmpresaId(int elevaEmpresaId) {
    this.elevaEmpresaId = elevaEmpresaId;
  }

  public String getDataRegistro() {
    return dataRegistro;
  }

  public void setDataRegistro(String dataRegistro) {
    this.dataRegistro = dataRegistro;
  }

  public String getDataEnvio() {
    return dataEnvio;
  }

  public void setDataEnvio(String dataEnvio) {
    this.dataEnvio = dataEnvio;
  }

  public int getCancelamento() {
    return cancelamento;
  }

  public void setCancelamento(int cancelamento) {
    this.cancelamento = cancelamento;
  }
}
