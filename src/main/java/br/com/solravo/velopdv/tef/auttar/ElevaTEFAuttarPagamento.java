/*
 * Auttar card payment that adds the transaction number and client date to the shared payment
 * model. It maps the two-character modality code to a receipt description, a card type number and
 * an NFC-e payment code, with each mapping built on the one before it.
 */
package br.com.solravo.velopdv.tef.auttar;

import br.com.solravo.velopdv.tef.ElevaTEFPagamento;

public class ElevaTEFAuttarPagamento extends ElevaTEFPagamento {

    private String num_trans;
    private String data_cli;

    public ElevaTEFAuttarPagamento() {
        // A fresh payment starts with an empty modality so the string switches below hit their
        // default branch instead of failing on null.
        setModalidadePagamento("");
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

    @Override
    public String getFormaPagamentoPrazoDesc() {
        String ret = "";
        // Codes "13" and "14" give the same text, and unknown codes, including "", fall back to
        // the debit description.
        switch (getModalidadePagamento()) {
            case "01":
                ret = "Cartão de débito - a vista";
                break;
            case "03":
                ret = "Cartão de débito pre datado";
                break;
            case "04":
                ret = "Cartão de debito parcelado - " + getNumParcelas() + " x";
                break;
            case "12":
                ret = "Cartão de crédito - a vista";
                break;
            case "13":
                ret = "Cartão de crédito - " + getNumParcelas() + " x";
                break;
            case "14":
                ret = "Cartão de crédito - " + getNumParcelas() + " x";
                break;
            default:
                ret = "Cartão de débito - a vista";
                break;
        }
        return ret;
    }

    @Override
    public String getCodigoBandeiraVelo() {
        return getCodigoBandeira();
    }

    @Override
    public int getTipoCartaoVelo() {
        // Debit codes give 2, "12" and unknown codes give 1, "13" and "14" give 3, and "H8" gives
        // 5.
        switch (getModalidadePagamento()) {
            case "01":
            case "03":
            case "04":
                return 2;
            case "12":
                return 1;
            case "13":
            case "14":
                return 3;
            case "H8":
                return 5;
            default:
                return 1;
        }
    }

    @Override
    public String getTBandNFCe() {
        return getCodigoBandeiraVelo();
    }

    @Override
    public String getTPagNFCe() {
        // Built on getTipoCartaoVelo, so modality "01" becomes 2 and then "04", "H8" becomes 5 and
        // then "17", and every other code ends in "03".
        switch (getTipoCartaoVelo()) {
            case 2:
                return "04";
            case 5:
                return "17";
            default:
                return "03";
        }
    }

}
