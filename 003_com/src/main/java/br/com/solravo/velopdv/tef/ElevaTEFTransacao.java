/*
 * Condenses a TEF payment result into the fields kept for a sale's payment record. builder copies
 * values from an ElevaTEFPagamento, including the four codes its subclasses compute, and chooses
 * which transaction identifier is stored as NSU; prazoTEF, formaRecebimentoTEF and concluida are
 * left for callers to set through their setters. Two setters normalise input:
 * setFormaRecebimentoTEF gives a receiving form with no terms a cash term, and setNumParcelas
 * turns zero installments into one.
 */
package br.com.solravo.velopdv.tef;

import br.com.solravo.velopdv.model.FormaRecebimento;
import br.com.solravo.velopdv.model.PrazoRecebimento;

import lombok.NoArgsConstructor;

/**
 * Lombok generates the public no-argument constructor; fields stay null, zero or false until
 * builder or the setters run.
 */
@NoArgsConstructor
public class ElevaTEFTransacao {

    private String NSU;
    private String cnpjCredenciadora;
    private String formaRecebimento;
    private PrazoRecebimento prazoTEF;
    private FormaRecebimento formaRecebimentoTEF;
    private boolean concluida;
    private String codigoBandeiraVelo;
    private int modalidadePagamentoVelo;
    private int numParcelas;
    private String tBandNFCe;
    private String tPagNFCe;
    private String bin;
    private String embosso;

    public void builder(ElevaTEFPagamento tefPagamento) {
        // Uses the end-to-end id when tPag is "17" (case ignored) and that id is not empty,
        // otherwise the authorization code when it is non-null and non-empty, otherwise NSU_Host.
        // For tPag "03" with authorization "A1B2" the NSU is "A1B2"; for "17" with an empty
        // end-to-end id it falls through the same way. getTPagNFCe and getEndToEndId must not
        // return null here.
        this.setNSU(tefPagamento.getTPagNFCe().equalsIgnoreCase("17") && !tefPagamento.getEndToEndId().equalsIgnoreCase("") ? tefPagamento.getEndToEndId() : (tefPagamento.getCodigoAutorizacaoTransacao() != null && !tefPagamento.getCodigoAutorizacaoTransacao().isEmpty() ? tefPagamento.getCodigoAutorizacaoTransacao() : tefPagamento.getNSU_Host()));
        this.setCnpjCredenciadora(tefPagamento.getCnpjCredenciadora());
        this.setFormaRecebimento(tefPagamento.getFormaPagamentoPrazoDesc());
        this.setCodigoBandeiraVelo(tefPagamento.getCodigoBandeiraVelo());
        this.setModalidadePagamentoVelo(tefPagamento.getTipoCartaoVelo());
        this.setTPagNFCe(tefPagamento.getTPagNFCe());
        this.setTBandNFCe(tefPagamento.getTBandNFCe());
        // Goes through the setter, so a payment reporting 0 installments is stored as 1.
        this.setNumParcelas(tefPagamento.getNumParcelas());
        this.setBin(tefPagamento.getPrimeirasPosicoesCartao());
        this.setEmbosso(tefPagamento.getUltimasPosicoesCartao());
    }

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

    public PrazoRecebimento getPrazoTEF() {
        return prazoTEF;
    }

    public void setPrazoTEF(PrazoRecebimento prazoTEF) {
        this.prazoTEF = prazoTEF;
    }

    public FormaRecebimento getFormaRecebimentoTEF() {
        return formaRecebimentoTEF;
    }

    public void setFormaRecebimentoTEF(FormaRecebimento formaRecebimentoTEF) {
        // The argument must be non-null. When its term list is null or empty, criaPrazoAVista is
        // called on that same object before it is stored, so the caller's instance changes too.
        if (formaRecebimentoTEF.getPrazos() == null || formaRecebimentoTEF.getPrazos().size() < 1) {
            formaRecebimentoTEF.criaPrazoAVista();
        }
        this.formaRecebimentoTEF = formaRecebimentoTEF;
    }

    public boolean isConcluida() {
        return concluida;
    }

    public void setConcluida(boolean concluida) {
        this.concluida = concluida;
    }

    public String getCodigoBandeiraVelo() {
        return codigoBandeiraVelo;
    }

    public void setCodigoBandeiraVelo(String codigoBandeiraVelo) {
        this.codigoBandeiraVelo = codigoBandeiraVelo;
    }

    public int getModalidadePagamentoVelo() {
        return modalidadePagamentoVelo;
    }

    public void setModalidadePagamentoVelo(int modalidadePagamentoVelo) {
        this.modalidadePagamentoVelo = modalidadePagamentoVelo;
    }

    public int getNumParcelas() {
        return numParcelas;
    }

    public String getTBandNFCe() {
        return tBandNFCe;
    }

    public void setTBandNFCe(String tBandNFCe) {
        this.tBandNFCe = tBandNFCe;
    }

    public String getTPagNFCe() {
        return tPagNFCe;
    }

    public void setTPagNFCe(String tPagNFCe) {
        this.tPagNFCe = tPagNFCe;
    }

    public void setNumParcelas(int numParcelas) {
        // Only zero is replaced; negative counts are stored as given.
        if (numParcelas == 0) {
            numParcelas = 1;
        }
        this.numParcelas = numParcelas;
    }

    public String getBin() {
        return bin;
    }

    public void setBin(String bin) {
        this.bin = bin;
    }

    public String getEmbosso() {
        return embosso;
    }

    public void setEmbosso(String embosso) {
        this.embosso = embosso;
    }
}
