/*
 * Abstract holder for the outcome of one TEF payment: amount, approval, receipt texts,
 * authorization and NSU data, card brand and network, installments and an end-to-end id.
 * Subclasses fill the fields through setters and implement four mappings: the NFC-e brand and
 * payment-type codes and the internal brand and card-type codes. ElevaTEFTransacao.builder reads
 * these values to build its transaction record, so the field defaults decide what it sees for
 * anything a subclass leaves unset.
 */
package br.com.solravo.velopdv.tef;

import java.math.BigDecimal;
import java.util.Date;

public abstract class ElevaTEFPagamento {

    private String formaPagamento;
    /**
     * Starts at zero rather than null, so an unset amount still reads as 0.
     */
    private BigDecimal valorPagamento = BigDecimal.ZERO;
    private int indFormaPagamentoCupom;
    private boolean aprovado;
    /**
     * The three receipt texts start empty, not null, so reading them before a subclass fills them
     * gives an empty string.
     */
    private String msgViaClienteReduzido = "";
    private String msgViaCliente = "";
    private String msgViaCaixa = "";
    /**
     * Null until set; builder treats null and empty alike and then falls back to NSU_Host.
     */
    private String codigoAutorizacaoTransacao;
    private String codigoBandeira;
    private String nomeBandeira;
    private String NSU_TEF;
    /**
     * This is the last fallback for the transaction's NSU in builder, used when neither the
     * end-to-end id nor the authorization code applies.
     */
    private String NSU_Host;
    private String dataHoraTransacao;
    private String codigoRedeAutorizadora;
    private String nomeRedeAutorizadora;
    private String formaPagamentoPrazoDesc;
    private String formaPagamentoECF;
    private String modalidadePagamento;
    /**
     * Defaults to 1; a subclass that stores 0 here still yields 1 in ElevaTEFTransacao, whose
     * setter replaces zero.
     */
    private int numParcelas = 1;
    private Date dataPredatado;
    /**
     * Starts empty, so builder copies an empty string rather than null when no credenciadora CNPJ
     * was set.
     */
    private String cnpjCredenciadora = "";
    private BigDecimal valorRecarga;
    /**
     * Empty by default, and builder treats empty as absent and uses the authorization code or
     * NSU_Host instead. Setting it to null makes builder throw when tPag is "17".
     */
    private String endToEndId = "";
    private int codPSP = 0;
    /**
     * builder copies the last card positions into the transaction's embosso and the first ones
     * into its bin.
     */
    private String ultimasPosicoesCartao;
    private String primeirasPosicoesCartao;

    public ElevaTEFPagamento() {
    }

    public String getFormaPagamento() {
        return formaPagamento;
    }

    public void setFormaPagamento(String formaPagamento) {
        this.formaPagamento = formaPagamento;
    }

    public BigDecimal getValorPagamento() {
        return valorPagamento;
    }

    public void setValorPagamento(BigDecimal valorPagamento) {
        this.valorPagamento = valorPagamento;
    }

    public int getIndFormaPagamentoCupom() {
        return indFormaPagamentoCupom;
    }

    public void setIndFormaPagamentoCupom(int indFormaPagamentoCupom) {
        this.indFormaPagamentoCupom = indFormaPagamentoCupom;
    }

    public boolean isAprovado() {
        return aprovado;
    }

    public void setAprovado(boolean aprovado) {
        this.aprovado = aprovado;
    }

    public String getMsgViaCliente() {
        return msgViaCliente;
    }

    public void setMsgViaCliente(String msgViaCliente) {
        this.msgViaCliente = msgViaCliente;
    }

    public String getMsgViaCaixa() {
        return msgViaCaixa;
    }

    public void setMsgViaCaixa(String msgViaCaixa) {
        this.msgViaCaixa = msgViaCaixa;
    }

    public String getCodigoAutorizacaoTransacao() {
        return codigoAutorizacaoTransacao;
    }

    public void setCodigoAutorizacaoTransacao(String codigoAutorizacaoTransacao) {
        this.codigoAutorizacaoTransacao = codigoAutorizacaoTransacao;
    }

    public String getCodigoBandeira() {
        return codigoBandeira;
    }

    public void setCodigoBandeira(String codigoBandeira) {
        this.codigoBandeira = codigoBandeira;
    }

    public String getNomeBandeira() {
        return nomeBandeira;
    }

    public void setNomeBandeira(String nomeBandeira) {
        this.nomeBandeira = nomeBandeira;
    }

    public String getNSU_TEF() {
        return NSU_TEF;
    }

    public void setNSU_TEF(String NSU_TEF) {
        this.NSU_TEF = NSU_TEF;
    }

    public String getNSU_Host() {
        return NSU_Host;
    }

    public void setNSU_Host(String NSU_Host) {
        this.NSU_Host = NSU_Host;
    }

    public String getDataHoraTransacao() {
        return dataHoraTransacao;
    }

    public void setDataHoraTransacao(String dataHoraTransacao) {
        this.dataHoraTransacao = dataHoraTransacao;
    }

    public String getCodigoRedeAutorizadora() {
        return codigoRedeAutorizadora;
    }

    public void setCodigoRedeAutorizadora(String codigoRedeAutorizadora) {
        this.codigoRedeAutorizadora = codigoRedeAutorizadora;
    }

    public String getNomeRedeAutorizadora() {
        return nomeRedeAutorizadora;
    }

    public void setNomeRedeAutorizadora(String nomeRedeAutorizadora) {
        this.nomeRedeAutorizadora = nomeRedeAutorizadora;
    }

    /**
     * Copied by builder into the transaction's formaRecebimento string.
     */
    public String getFormaPagamentoPrazoDesc() {
        return formaPagamentoPrazoDesc;
    }

    public void setFormaPagamentoPrazoDesc(String formaPagamentoPrazoDesc) {
        this.formaPagamentoPrazoDesc = formaPagamentoPrazoDesc;
    }

    public String getFormaPagamentoECF() {
        return formaPagamentoECF;
    }

    public void setFormaPagamentoECF(String formaPagamentoECF) {
        this.formaPagamentoECF = formaPagamentoECF;
    }

    public String getModalidadePagamento() {
        return modalidadePagamento;
    }

    public void setModalidadePagamento(String modalidadePagamento) {
        this.modalidadePagamento = modalidadePagamento;
    }

    public int getNumParcelas() {
        return numParcelas;
    }

    public void setNumParcelas(int numParcelas) {
        this.numParcelas = numParcelas;
    }

    public Date getDataPredatado() {
        return dataPredatado;
    }

    public void setDataPredatado(Date dataPredatado) {
        this.dataPredatado = dataPredatado;
    }

    public String getCnpjCredenciadora() {
        return cnpjCredenciadora;
    }

    public void setCnpjCredenciadora(String cnpjCredenciadora) {
        this.cnpjCredenciadora = cnpjCredenciadora;
    }

    public BigDecimal getValorRecarga() {
        return valorRecarga;
    }

    public void setValorRecarga(BigDecimal valorRecarga) {
        this.valorRecarga = valorRecarga;
    }

    public String getMsgViaClienteReduzido() {
        return msgViaClienteReduzido;
    }

    public void setMsgViaClienteReduzido(String msgViaClienteReduzido) {
        this.msgViaClienteReduzido = msgViaClienteReduzido;
    }

    public String getEndToEndId() {
        return endToEndId;
    }

    public void setEndToEndId(String endToEndId) {
        this.endToEndId = endToEndId;
    }

    public int getCodPSP() {
        return codPSP;
    }

    public void setCodPSP(int codPSP) {
        this.codPSP = codPSP;
    }

    /**
     * Copied by builder into the transaction's tBandNFCe.
     */
    public abstract String getTBandNFCe();

    /**
     * builder compares this result with "17" using equalsIgnoreCase, so implementations must
     * return a non-null value.
     */
    public abstract String getTPagNFCe();

    /**
     * Copied by builder into the transaction's codigoBandeiraVelo.
     */
    public abstract String getCodigoBandeiraVelo();

    /**
     * Copied by builder into the transaction's modalidadePagamentoVelo.
     */
    public abstract int getTipoCartaoVelo();

    public String getUltimasPosicoesCartao() {
        return ultimasPosicoesCartao;
    }

    public void setUltimasPosicoesCartao(String ultimasPosicoesCartao) {
        this.ultimasPosicoesCartao = ultimasPosicoesCartao;
    }

    public String getPrimeirasPosicoesCartao() {
        return primeirasPosicoesCartao;
    }

    public void setPrimeirasPosicoesCartao(String primeirasPosicoesCartao) {
        this.primeirasPosicoesCartao = primeirasPosicoesCartao;
    }
}
