/*
 * Card payment record for the Scope TEF path, extending ElevaTEFPagamento. The stored modality
 * code drives both the description text and the Velo card type, and that card type then picks the
 * NFC-e payment code. The brand code alone drives the Velo brand code, which the NFC-e brand field
 * reuses unchanged.
 */
package br.com.solravo.velopdv.tef.scope;

import br.com.solravo.velopdv.tef.ElevaTEFPagamento;

public class ElevaTEFScopePagamento extends ElevaTEFPagamento {
    
    private String msgCabec = "";

    public ElevaTEFScopePagamento() {
        super();
        this.msgCabec = "";
    }
    
    /**
     * Takes the installment count as text. Anything Integer.parseInt rejects, including null or
     * padded input such as " 3", falls back to 1. For example, "3" stores 3 but "3x" stores 1.
     */
    public void setNumParcelas(String numParcelas) {
        try {
            this.setNumParcelas(Integer.parseInt(numParcelas));
        } catch(Exception ex) {
            this.setNumParcelas(1);
        }
    }

    public String getMsgCabec() {
        return msgCabec;
    }

    public void setMsgCabec(String msgCabec) {
        this.msgCabec = msgCabec;
    }
    
    @Override
    @SuppressWarnings("ReturnOfNull") 
    public String getFormaPagamentoPrazoDesc() {
        String ret = "";
        // Codes 027 and 028 both use the stored count, so 3 installments gives "Cartão de crédito
        // - 3 x". Unlisted codes get the debit text, and a null modality makes the string switch
        // throw NullPointerException.
        switch (this.getModalidadePagamento()) {
            case "006":
                ret = "Cartão de débito - a vista";
                break;
            case "009":
                ret = "Cartão de crédito - a vista";
                break;
            case "027":
                ret = "Cartão de crédito - " + this.getNumParcelas() + " x";
                break;
            case "028":
                ret = "Cartão de crédito - " + this.getNumParcelas() + " x";
                break;
            default:
                ret = "Cartão de débito - a vista";
                break;
        }
        return ret;
    }
	
    @Override
    @SuppressWarnings("ReturnOfNull") 
    //Cod. Cielo / Cod. Velo: 1: Visa; 2: Master; 3: Elo; 4: Amex; 5: Hipercard; 6: Diners; 7: Rede Shop; 9: MaesTeR; 99: Outras bandeiras
    public String getCodigoBandeiraVelo() {
        // Unlisted brand codes keep 99. Several inputs collapse onto one result: 1 and 21 give 1,
        // 32 and 201 give 4, and 194 and 195 give 6. A null code throws NullPointerException in
        // the switch.
        String codBandeiraVelo = "99";
        switch (this.getCodigoBandeira()) {
            case "1":
                codBandeiraVelo = "1";
                break;
            case "21":
                codBandeiraVelo = "1";
                break;
            case "2": //master
                codBandeiraVelo = "2";
                break;
            case "8": //maestro
                codBandeiraVelo = "2";
                break;
            case "59": //maestro
                codBandeiraVelo = "9";
                break;
            case "5":
                codBandeiraVelo = "5";
                break;
            case "3":
                codBandeiraVelo = "3";
                break;
            case "17": //redeshop
                codBandeiraVelo = "7";
                break;
            case "32":
                codBandeiraVelo = "4";
                break;
            case "201":
                codBandeiraVelo = "4";
                break;
            case "194":
                codBandeiraVelo = "6";
                break;
            case "195":
                codBandeiraVelo = "6";
                break;
        }
        return codBandeiraVelo;
    }
	
    @Override
    public int getTipoCartaoVelo() {
        // The mapping is 006 to 1, 009 to 2, 028 to 3 and 027 to 4, with any other code giving 1,
        // which matches the debit text of the default description.
        int tipo = 0;
        switch (this.getModalidadePagamento()) {
            case "006":
                tipo = 1;
                break;
            case "009":
                tipo = 2;
                break;
            case "027":
                tipo = 4;
                break;
            case "028":
                tipo = 3;
                break;
            default:
                tipo = 1;
                break;
        }
        return tipo;
    }
	
    @Override
    public String getTBandNFCe() {
        return getCodigoBandeiraVelo();
    }
	
    @Override
    public String getTPagNFCe() {
        // Only type 1 gives 04, so unknown modalities, which become type 1, also give 04; types 2
        // to 4 give 03.
        if (getTipoCartaoVelo() == 1) {
            return "04";
        } else {
            return "03";
        }
    }
}
