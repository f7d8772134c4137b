/*
 * Holds an Elgin TEF payment result, filled entirely through setters, and maps its brand name and
 * card type to the codes used elsewhere. Brand names must match exactly, case included, in
 * getTBandNFCe and getCodigoBandeiraVelo. The card type string, together with the payment and
 * financing strings, drives getTipoCartaoVelo and getTPagNFCe. precisaConfirmar and
 * sequencialConfirmacao are only stored and returned; nothing in this class reads them.
 */
package br.com.solravo.velopdv.tef.elgin;

import br.com.solravo.velopdv.tef.ElevaTEFPagamento;

public class ElevaTEFElginPagamento extends ElevaTEFPagamento {

    /**
     * Starts as "", so a type that was never set reaches the default branch of both card-type
     * switches, which throws AssertionError.
     */
    private String tipoCartao = "";
    private String num_trans;
    private String data_cli;
    private boolean estornoOrEstornado = false;

    /**
     * Defaults to "" so the equals() checks in getTipoCartaoVelo work before the setters run; only
     * "Estabelecimento" here changes a parcelled credit result.
     */
    private String transacao_financiado = "";

    /**
     * Defaults to ""; only "Parcelado" sends credit into the installment branch.
     */
    private String transacao_pagamento = "";

    private String sequencialConfirmacao;
    private boolean precisaConfirmar;

    public String getSequencialConfirmacao() {
        return sequencialConfirmacao;
    }

    public void setSequencialConfirmacao(String sequencialConfirmacao) {
        this.sequencialConfirmacao = sequencialConfirmacao;
    }

    public boolean isPrecisaConfirmar() {
        return precisaConfirmar;
    }

    public void setPrecisaConfirmar(boolean precisaConfirmar) {
        this.precisaConfirmar = precisaConfirmar;
    }

    @Override
    public String getTBandNFCe() {
        // A null brand gives "99", and so does any name not listed exactly; for example, "VISA" in
        // upper case gives "99".
        if (getCodigoBandeira() == null) {
            return "99";
        }

        switch (getCodigoBandeira()) {
            case "Visa":
                return "01";
            case "MasterCard":
                return "02";
            case "Amex":
                return "03";
            case "Sorocred":
                return "04";
            case "Diners":
                return "05";
            case "Elo":
                return "6";
            case "Hipercard":
                return "7";
            case "Aura":
                return "08";
            case "Cabal":
                return "9";
            case "Alelo":
                return "10";
            case "Sodexo":
                return "23";
            case "VR":
                return "26";
            case "Ticket":
                return "27";
        }

        return "99";
    }

    @Override
    public String getTPagNFCe() {
        // Only "Pix", "Credito" and "Debito" are accepted; any other value, including the initial
        // "", throws AssertionError, so setTipoCartao must be called first.
        switch (tipoCartao) {
            case "Pix":
                return "17";
            case "Credito":
                return "03";
            case "Debito":
                return "04";
            default:
                throw new AssertionError();
        }
    }

    @Override
    public String getCodigoBandeiraVelo() {
        // Mirrors getTBandNFCe with internal codes; for example, "Amex" gives "3" here and "03"
        // there.
        if (getCodigoBandeira() == null) {
            return "99";
        }

        switch (getCodigoBandeira()) {
            case "Visa":
                return "1";
            case "MasterCard":
                return "2";
            case "Amex":
                return "3";
            case "Sorocred":
                return "4";
            case "Diners":
                return "5";
            case "Elo":
                return "6";
            case "Hipercard":
                return "7";
            case "Aura":
                return "8";
            case "Cabal":
                return "9";
            case "Alelo":
                return "10";
            case "Sodexo":
                return "23";
            case "VR":
                return "26";
            case "Ticket":
                return "27";
        }

        return "99";
    }

    @Override
    public int getTipoCartaoVelo() {
        switch (tipoCartao) {
            case "Pix":
                return 5;
            case "Credito":
                // Credit splits by installment mode: "Parcelado" with "Estabelecimento" gives 3,
                // "Parcelado" with anything else gives 4, and any other payment mode gives 2.
                if(transacao_pagamento.equals("Parcelado")) {
                    if(transacao_financiado.equals("Estabelecimento")) {
                        return 3;
                    }
                    return 4;
                }
                return 2;
            case "Debito":
                return 1;
            default:
                throw new AssertionError();
        }
    }

    public String getTipoCartao() {
        return tipoCartao;
    }

    public void setTipoCartao(String tipoCartao) {
        this.tipoCartao = tipoCartao;
    }

    public String getNum_trans() {
        return num_trans;
    }

    public void setNum_trans(String num_trans) {
        this.num_trans = num_trans;
    }

    public String getData_cli() {
        return data_cli;
    }

    public void setData_cli(String data_cli) {
        this.data_cli = data_cli;
    }

    public boolean isEstornoOrEstornado() {
        return estornoOrEstornado;
    }

    public void setEstornoOrEstornado(boolean estornoOrEstornado) {
        this.estornoOrEstornado = estornoOrEstornado;
    }

    public void setTransacaoFinanciado(String transacao_financiado) {
        this.transacao_financiado = transacao_financiado;
    }

    public String getTransacaoFinanciado() {
        return transacao_financiado;
    }
    public void setTransacaoPagamento(String transacao_pagamento) {
        this.transacao_pagamento = transacao_pagamento;
    }

    public String getTransacaoPagamento() {
        return transacao_pagamento;
    }
}
