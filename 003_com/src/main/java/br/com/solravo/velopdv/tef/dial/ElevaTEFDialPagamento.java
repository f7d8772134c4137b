/*
 * Builds a TEF payment record from a map of response fields keyed by codes such as "009-000". It
 * copies those fields into the inherited setters, then translates the card brand and the payment
 * modality into internal codes and NFC-e codes. The two-argument constructor stores the map and
 * then calls carregaDados, which fills approval, acquirer, brand, installments and both receipt
 * texts. getTipoCartaoVelo and getTPagNFCe read the dadosTransacao captured there, and
 * trataImpressao reads receipt lines from the stored map, not from the argument passed to the
 * receipt methods.
 */
package br.com.solravo.velopdv.tef.dial;

import br.com.solravo.velopdv.tef.ElevaTEFPagamento;

import java.util.Map;

public class ElevaTEFDialPagamento extends ElevaTEFPagamento {

    private String id;
    private Map<String, String> dados;
    /**
     * Starts as an empty string so the contains("PIX") checks work when "801-000" was never
     * loaded, as with the no-argument constructor.
     */
    private String dadosTransacao = "";

    public ElevaTEFDialPagamento() {
    }

    public ElevaTEFDialPagamento(String id, Map<String, String> dados) {
        this.id = id;
        this.dados = dados;
        // dados must be assigned before carregaDados runs, because trataImpressao, reached through
        // the receipt setters, reads this.dados.
        carregaDados(this.dados);
    }

    private void carregaDados(Map<String, String> dados) {
        // The payment counts as approved only when "009-000" is exactly "0"; a missing key gives
        // false.
        setAprovado("0".equals(dados.get("009-000")));
        setNomeRedeAutorizadora(dados.get("010-000"));
        if (dados.get("010-001") != null && !dados.get("010-001").equalsIgnoreCase("")) {
            setCnpjCredenciadora(dados.get("010-001"));
        } else if (dados.get("600-000") != null && !dados.get("600-000").equalsIgnoreCase("")) {
            setCnpjCredenciadora(dados.get("600-000"));
        } else {
            setCnpjCredenciadora("");
        }

        // The brand code falls back from "010-002" to "601-000" to "040-000", and is "99" if none
        // of them has a value. "040-000" is also stored as the brand name, so a text name such as
        // "VISA" can end up as the code, and the brand switches below match those names.
        if (dados.get("010-002") != null && !dados.get("010-002").equalsIgnoreCase("")) {
            setCodigoBandeira(dados.get("010-002"));
        } else if (dados.get("601-000") != null && !dados.get("601-000").equalsIgnoreCase("")) {
            setCodigoBandeira(dados.get("601-000"));
        } else if (dados.get("040-000") != null && !dados.get("040-000").equalsIgnoreCase("")) {
            setCodigoBandeira(dados.get("040-000"));
        } else {
            setCodigoBandeira("99");
        }

        setModalidadePagamento(dados.get("011-000"));
        setNSU_TEF(dados.get("012-000"));
        setCodigoAutorizacaoTransacao(dados.get("013-000"));
        setDataHoraTransacao(dados.get("015-000"));
        // Any parse failure, including a missing "018-000" since parseInt(null) throws
        // NumberFormatException, sets 1 installment.
        try {
            setNumParcelas(Integer.parseInt(dados.get("018-000")));
        } catch (Exception ex) {
            setNumParcelas(1);
        }

        setNomeBandeira(dados.get("040-000"));
        setCodigoRedeAutorizadora(dados.get("603-000"));

        //Carrega dados para pegar PIX
        dadosTransacao = dados.get("801-000") != null && !dados.get("801-000").equalsIgnoreCase("") ? dados.get("801-000") : "";
        setMsgViaCliente(dados);
        setMsgViaCaixa(dados);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns "737-000" as a number when it is present. Otherwise it returns 3 when "028-000" is
     * positive and 0 in all other cases; unparsable values also give 0. For example, "028-000" =
     * "5" with no "737-000" gives 3.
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

    public void setMsgViaCliente(Map<String, String> dados) {
        int linhas;
        String chave;

        // A reduced customer receipt is built only when "710-000" is non-empty and not "0", using
        // the "711-" line keys; a non-numeric count makes Integer.valueOf throw.
        if (dados.get("710-000") != null && !dados.get("710-000").equals("0") && !dados.get("710-000").equals("")) {
            linhas = Integer.valueOf(dados.get("710-000"));
            chave = "711-";
            setMsgViaClienteReduzido(trataImpressao(linhas, chave));
        }

        // The full customer receipt uses the "713-" lines. Otherwise it falls back to the shared
        // "029-" lines counted by "028-000"; when neither key exists, the count of 0 gives an
        // empty string.
        if (dados.get("712-000") != null && !dados.get("712-000").equals("0")) {
            linhas = Integer.valueOf(dados.get("712-000"));
            chave = "713-";
            setMsgViaCliente(trataImpressao(linhas, chave));
        } else {
            linhas = dados.get("028-000") != null ? Integer.valueOf(dados.get("028-000")) : 0;
            chave = "029-";
            setMsgViaCliente(trataImpressao(linhas, chave));
        }
    }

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

        setMsgViaCaixa(trataImpressao(linhas, chave));

    }

    private String trataImpressao(int linhas, String chave) {

        StringBuilder sb = new StringBuilder();
        for (int linha = 1; linha <= linhas; linha++) {
            String indice = chave + (linha < 100 ? "0" : "");
            indice += (linha < 10 ? "0" : "");
            indice += linha;
            String[] resp = null;
            sb.append(dados.get(indice).replace("\"", "")).append("!!");
        }
        return sb.toString();
    }

    @Override
    public String getCodigoBandeiraVelo() {
        // Matches either the numeric codes "02" to "05" or the brand names; "ELO" and "VR" match
        // by name only. Upper-casing makes the name match case-insensitive.
        switch (getCodigoBandeira().toUpperCase()) {
            case "02":
            case "MASTERCARD":
                return "2";
            case "03":
            case "SOROCRED":
                return "4";
            case "04":
            case "VISA":
                return "1";
            case "05":
            case "DINERS":
                return "5";
            case "ELO":
                return "6";
            case "VR":
                return "26";
            default:
                return "99";
        }
    }

    @Override
    public int getTipoCartaoVelo() {
        // PIX, detected as a substring of "801-000", takes priority over the modality; modalities
        // "51" and "30" also map to 5.
        if (dadosTransacao.contains("PIX")) {
            return 5;
        } else {
            switch (getModalidadePagamento()) {
                case "10":
                case "13":
                    return 2;
                case "20":
                case "21":
                case "22":
                case "24":
                    return 1;
                case "11":
                    return 3;
                case "12":
                    return 4;
                case "51":
                case "30":
                    return 5;
                default: //CREDITO
                    return 1;
            }
        }
    }

    @Override
    public String getTBandNFCe() {
        // Uses the same matching as getCodigoBandeiraVelo but returns two-digit NFC-e brand codes.
        switch (getCodigoBandeira().toUpperCase()) {
            case "02":
            case "MASTERCARD":
                return "02";
            case "03":
            case "SOROCRED":
                return "04";
            case "04":
            case "VISA":
                return "01";
            case "05":
            case "DINERS":
                return "05";
            case "ELO":
                return "06";
            case "VR":
                return "26";
            default:
                return "99";
        }
    }

    @Override
    public String getTPagNFCe() {
        // Returns "17" for PIX and for modality "51", "04" for "20", "21" and "24", and "03" for
        // every other modality.
        if (dadosTransacao.contains("PIX")) {
            return "17";
        } else {
            switch (getModalidadePagamento()) {
                case "10":
                    return "03";
                case "20":
                case "21":
                    return "04";
                case "22":
                    return "03";
                case "24":
                    return "04";
                case "11":
                case "12":
                    return "03";
                case "13":
                    return "03";
                case "51":
                    return "17";
                default: //CREDITO
                    return "03";
            }
        }
    }
}
