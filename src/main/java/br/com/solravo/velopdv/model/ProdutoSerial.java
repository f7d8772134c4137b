/*
 * Records one serial number against a product id and grid cell id, with an int situation code and
 * a String reference to a sale. vendaUnicoId is filled only through its setter, so both
 * constructors leave it null.
 */
package br.com.solravo.velopdv.model;

public class ProdutoSerial {
    private int produtoSerialId;
    private int produtoId;
    private int produtoGradeId;
    private String serial;
    /**
     * Any int is accepted as the situation code; no values are checked here.
     */
    private int isSituacao;
    private String vendaUnicoId;

    public ProdutoSerial(int produtoSerialId, int produtoId, int produtoGradeId, String serial, int isSituacao) {
        this.produtoSerialId = produtoSerialId;
        this.produtoId = produtoId;
        this.produtoGradeId = produtoGradeId;
        this.serial = serial;
        this.isSituacao = isSituacao;
    }

    public ProdutoSerial() {
    }

    public int getProdutoSerialId() {
        return produtoSerialId;
    }

    public void setProdutoSerialId(int produtoSerialId) {
        this.produtoSerialId = produtoSerialId;
    }

    public int getProdutoId() {
        return produtoId;
    }

    public void setProdutoId(int produtoId) {
        this.produtoId = produtoId;
    }

    public int getProdutoGradeId() {
        return produtoGradeId;
    }

    public void setProdutoGradeId(int produtoGradeId) {
        this.produtoGradeId = produtoGradeId;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public int getIsSituacao() {
        return isSituacao;
    }

    public void setIsSituacao(int isSituacao) {
        this.isSituacao = isSituacao;
    }

    public String getVendaUnicoId() {
        return vendaUnicoId;
    }

    public void setVendaUnicoId(String vendaUnicoId) {
        this.vendaUnicoId = vendaUnicoId;
    }
}
