/*
 * Turns a TEF response map keyed by field codes such as "009-000" into the common payment fields
 * of ElevaTEFPagamento, then maps those fields to the codes used by the rest of the system and by
 * NFC-e. The constructor stores the map and then runs carregaDados. carregaDados fills approval,
 * network, brand, modality, NSU, installments and both receipt texts. The receipt builders read
 * the stored field, so the map must be assigned before loading. The brand and modality set there
 * drive the four mapping methods, and a "PIX" marker in the transaction text overrides the
 * modality in two of them.
 */
package br.com.solravo.velopdv.tef.dial;

import br.com.solravo.velopdv.tef.ElevaTEFPagamento;

import java.util.Map;

public class ElevaTEFDialPagamento extends ElevaTEFPagamento {

    private String id;
    /**
     * Raw response map kept after construction; impressao and trataImpressao read it, and it stays
     * null with the no-argument constructor, where impressao then returns 0.
     */
    private Map<String, String> dados;
    /**
     * Text searched for "PIX": field 801-000 when non-empty, otherwise 040-000, otherwise empty;
     * starting as "" keeps contains() usable before any loading.
     */
    private String dadosTransacao = "";

    /**
     * Leaves dados null and loads nothing, so every field must come through setters.
     */
    public ElevaTEFDialPagamento() {

    }

    public ElevaTEFDialPagamento(String id, Map<String, String> dados) {
        this.id = id;
        this.dados = dados;

        // Runs after this.dados is set because trataImpressao reads the field, not this parameter.
        carregaDados(dados);

    }

    private void carregaDados(Map<String, String> dados) {
        // Approved only when 009-000 is exactly "0"; a missing key or any other value counts as
        // not approved.
        this.setAprovado("0".equals(dados.get("009-000")));
        this.setNomeRedeAutorizadora(dados.get("010-000"));
        // Accreditor CNPJ falls back from 010-001 to 600-000 and ends as "" when both are null or
        // empty.
        if (dados.get("010-001") != null && !dados.get("010-001").equalsIgnoreCase("")) {
            this.setCnpjCredenciadora(dados.get("010-001"));
        } else {
            if (dados.get("600-000") != null && !dados.get("600-000").equalsIgnoreCase("")) {
                this.setCnpjCredenciadora(dados.get("600-000"));
            } else {
                this.setCnpjCredenciadora("");
            }
        }
        // Brand falls back from 010-002 to 601-000 to the brand name in 040-000, ending at "99";
        // with only 040-000="VISA", the code becomes "VISA", which the mapping switches accept.
        if (dados.get("010-002") != null && !dados.get("010-002").equalsIgnoreCase("")) {
            this.setCodigoBandeira(dados.get("010-002"));
        } else {
            if (dados.get("601-000") != null && !dados.get("601-000").equalsIgnoreCase("")) {
                this.setCodigoBandeira(dados.get("601-000"));
            } else {
                if (dados.get("040-000") != null && !dados.get("040-000").equalsIgnoreCase("")) {
                    this.setCodigoBandeira(dados.get("040-000"));
                } else {
                    this.setCodigoBandeira("99");
                }
            }
        }

        this.setModalidadePagamento(dados.get("011-000"));
        this.setNSU_TEF(dados.get("012-000"));
        this.setCodigoAutorizacaoTransacao(dados.get("013-000"));
        this.setDataHoraTransacao(dados.get("015-000"));

        // A missing or non-numeric 018-000 makes parseInt throw, which gives one installment; "3"
        // gives 3.
        try {
            this.setNumParcelas(Integer.parseInt(dados.get("018-000")));
        } catch (Exception ex) {
            this.setNumParcelas(1);
        }

        this.setNomeBandeira(dados.get("040-000"));
        this.setCodigoRedeAutorizadora(dados.get("603-000"));
        dadosTransacao = (dados.get("801-000") != null && !dados.get("801-000").equalsIgnoreCase("")) ? dados.get("801-000") : (dados.get("040-000") != null) ? dados.get("040-000") : "";
        this.setMsgViaCliente(dados);
        this.setMsgViaCaixa(dados);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns 737-000 as a number when present, otherwise 3 when 028-000 is a positive number (for
     * example "12" gives 3), otherwise 0; an unparsable value in either field gives 0 instead of
     * an exception.
     */
    public int impressao() {
        if (dados != null && dados.get("737-000") != null && !dados.get("737-000").equalsIgnoreCase("")) {
            try {
                return Integer.parseInt(dados.get("737-000"));
            } catch (Exception ex) {
                return 0;
            }
        } else if (dados != null && dados.get("028-000") != null && !dados.get("028-000").equalsIgnoreCase("")) {
            try {
                return Integer.parseInt(dados.get("028-000")) > 0 ? 3 : 0;
            } catch (Exception ex) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * The reduced client copy is built from the 711- lines only when 710-000 is non-empty and not
     * "0". The full copy uses the 712-000 count with the 713- lines, or else the 028-000 count
     * with the 029- lines, giving "" when 028-000 is absent. Counts must be numeric, since
     * Integer.valueOf throws otherwise.
     */
    public void setMsgViaCliente(Map<String, String> dados) {
        if (dados.get("710-000") != null && !dados.get("710-000").equals("0") && !dados.get("710-000").equals("")) {
            int linhas = Integer.valueOf(dados.get("710-000"));
            String chave = "711-";

            this.setMsgViaClienteReduzido(trataImpressao(linhas, chave));
        }
        if (dados.get("712-000") != null && !dados.get("712-000").equals("0")) {
            int linhas = Integer.valueOf(dados.get("712-000"));
            String chave = "713-";

            this.setMsgViaCliente(trataImpressao(linhas, chave));
        } else {
            int linhas = dados.get("028-000") != null ? Integer.valueOf(dados.get("028-000")) : 0;
            String chave = "029-";

            this.setMsgViaCliente(trataImpressao(linhas, chave));
        }
    }

    /**
     * Makes the same choice as the client copy, using 714-000 with the 715- lines when set and not
     * "0", else the shared 028-000 and 029- lines, so both copies can carry the same text.
     */
    public void setMsgViaCaixa(Map<String, String> dados) {
        int linhas;
        String chave;

        if (dados.get("714-000") != null && !dados.get("714-000").equals("0")) {
            linhas = Integer.valueOf(dados.get("714-000"));
            chave = "715-";
        } else {
            linhas = dados.get("028-000") != null ? Integer.valueOf(dados.get("028-000")) : 0;
            chave = "029-";
        }
        this.setMsgViaCaixa(trataImpressao(linhas, chave));
    }

    /**
     * Joins the lines chave001 up to the given count, stripping double quotes and ending each line
     * with "!!"; every key in that range must exist in dados, and a count of 0 or less gives "".
     */
    private String trataImpressao(int linhas, String chave) {
        StringBuilder sb = new StringBuilder();
        for (int linha = 1; linha <= linhas; linha++) {
            // chave + número da linha com três dígitos
            String indice = chave + ((linha < 100) ? "0" : "");
            indice += ((linha < 10) ? "0" : "");
            indice += linha;
            String[] resp = null;

            sb.append(dados.get(indice).replace("\"", "")).append("!!");
        }
        return sb.toString();
    }

    @Override
    public String getCodigoBandeiraVelo() {
        // Upper-cases the brand so both numeric codes and names match; "Mastercard" from 040-000
        // becomes "MASTERCARD" and yields "2", and unknown values, including the "99" fallback,
        // yield "99".
        switch (getCodigoBandeira().toUpperCase()) {
            //Visa
            case "04":
            case "VISA": {
                return "1";
            }
            //MasterCard
            case "02":
            case "MASTERCARD": {
                return "2";
            }
            //Sorocred
            case "03":
            case "SOROCRED": {
                return "4";
            }
            //Diners
            case "05":
            case "DINERS": {
                return "5";
            }
            //ELO
            case "ELO": {
                return "6";
            }
            //Vr
            case "VR": {
                return "26";
            }
            default:
                return "99";
        }
    }

    @Override
    public int getTipoCartaoVelo() {

        // A "PIX" marker in the transaction text outranks the modality code.
        if (dadosTransacao.contains("PIX")) {
            return 5;
        }

        // Modality 11 maps to 3 and 12 to 4, while debit, pre-paid and unlisted codes all fall to
        // 1.
        switch (this.getModalidadePagamento()) {
            case "30": //VOUCHER
            case "51": { //PIX
                return 5;
            }

            case "10": {//CREDITO
                return 2;
            }
            case "13": {//PRIVATE LABEL
                return 2;
            }
            case "20":
            case "21":
            case "24": {//DÉBITO
                return 1;
            }
            case "11": {//CREDITO
                return 3;
            }
            case "12": {
                return 4;
            }
            case "22": {//PRÉ PAGO
                return 1;
            }
            default:
                return 1;
        }
    }

    @Override
    public String getTBandNFCe() {
        // Uses the same upper-cased brand matching as getCodigoBandeiraVelo but returns two-digit
        // NFC-e brand codes.
        switch (getCodigoBandeira().toUpperCase()) {
            //Visa
            case "04":
            case "VISA": {
                return "01";
            }
            //MasterCard
            case "02":
            case "MASTERCARD": {
                return "02";
            }
            //Sorocred
            case "03":
            case "SOROCRED": {
                return "04";
            }
            //Diners
            case "05":
            case "DINERS": {
                return "05";
            }
            //ELO
            case "ELO": {
                return "06";
            }
            //Vr
            case "VR": {
                return "26";
            }
            default:
                return "99";
        }
    }

    @Override
    public String getTPagNFCe() {
        // PIX is detected in the transaction text or in the brand code itself before the modality
        // is consulted.
        if ((dadosTransacao != null && dadosTransacao.contains("PIX"))
                || (getCodigoBandeira().contains("PIX"))) {
            return "17";
        } else {
            // Credit-like modalities and unlisted codes give "03"; only 20, 21 and 24 give "04",
            // and 51 gives "17".
            switch (this.getModalidadePagamento()) {
                //Crédito
                case "10":
                case "12": {
                    return "03";
                }
                //Débito
                case "20":
                case "21": {
                    return "04";
                }
                //Private Label
                case "13": {
                    return "03";
                }
                //Crédito Financiado Emissor
                case "11": {
                    return "03";
                }
                //Pix
                case "51": {
                    return "17";
                }
                //Pré-Pago
                case "22": {
                    return "03";
                }
                case "24": {
                    return "04";
                }
                default:
                    return "03";
            }
        }
    }

}
