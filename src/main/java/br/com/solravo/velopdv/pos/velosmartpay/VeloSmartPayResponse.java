/*
 * Holds the result of one VeloSmartPay transaction as plain getters and setters, with no logic of
 * its own. The acquirer classes read nomeBandeiraCartao and formaRecebimento from it to derive
 * brand, payment-mode and NFC-e codes, so those two fields must be filled before any of those
 * mapping methods run.
 */
package br.com.solravo.velopdv.pos.velosmartpay;

public class VeloSmartPayResponse {
    private String NSU;
    private String cnpjCredenciadora;
    private String formaRecebimento;
    /**
     * Without a constructor this starts false and every String field starts null until a setter
     * runs.
     */
    private boolean concluida;
    private String nomeBandeiraCartao;
    private String metodoPagamentoCartao;
    /**
     * The installment count is 0 until it is set.
     */
    private int numParcelas;
    /**
     * NFC-e brand and payment codes can be stored here as text, but the acquirer classes compute
     * their own codes from the brand name and the form text instead of reading these fields.
     */
    private String tBandNFCe;
    private String tPagNFCe;
    private String status;
    private String transactionId;
    private String erroDescricao;
    
    

    public String getNSU() {
        return NSU;
    }

    public void setNSU(String NSU) {
        this.NSU = NSU;
    }

    public String getCnpjCredenciadora() {
        return cnpjCredenciadora;
    }

    public void setCnpjCredenciadora(String cnpjCredenciadora) {
        this.cnpjCredenciadora = cnpjCredenciadora;
    }

    public String getFormaRecebimento() {
        return formaRecebimento;
    }

    public void setFormaRecebimento(String formaRecebimento) {
        this.formaRecebimento = formaRecebimento;
    }

    public boolean isConcluida() {
        return concluida;
    }

    public void setConcluida(boolean concluida) {
        this.concluida = concluida;
    }

    public int getNumParcelas() {
        return numParcelas;
    }

    public void setNumParcelas(int numParcelas) {
        this.numParcelas = numParcelas;
    }

    public String gettBandNFCe() {
        return tBandNFCe;
    }

    public void settBandNFCe(String tBandNFCe) {
        this.tBandNFCe = tBandNFCe;
    }

    public String gettPagNFCe() {
        return tPagNFCe;
    }

    public void settPagNFCe(String tPagNFCe) {
        this.tPagNFCe = tPagNFCe;
    }

    public String getNomeBandeiraCartao() {
        return nomeBandeiraCartao;
    }

    public void setNomeBandeiraCartao(String nomeBandeiraCartao) {
        this.nomeBandeiraCartao = nomeBandeiraCartao;
    }

    public String getMetodoPagamentoCartao() {
        return metodoPagamentoCartao;
    }

    public void setMetodoPagamentoCartao(String metodoPagamentoCartao) {
        this.metodoPagamentoCartao = metodoPagamentoCartao;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getErroDescricao() {
        return erroDescricao;
    }

    public void setErroDescricao(String erroDescricao) {
        this.erroDescricao = erroDescricao;
    }
    
    
   
    
}
