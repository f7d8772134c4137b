/*
 * Card payment result read from the D-TEF library's fixed-width log records and stored in the
 * shared ElevaTEFPagamento fields. The override getters then map that result to the POS card-brand
 * and card-type codes and to the NFC-e payment codes. carregaRetorno must run before those
 * getters, because they read tipoRegistro, tipoOperacao and the brand code it sets. The
 * operator-cancel and TEF-cancel flags are only stored here.
 */
package br.com.solravo.velopdv.tef.dtef;

import br.com.solravo.velopdv.tef.ElevaTEFPagamento;

import java.nio.charset.Charset;

public class ElevaDTEFPagamento extends ElevaTEFPagamento {

    private boolean canceladoOperador = false;
    private boolean operacaoOk = false;
    private boolean cancelarTEF = false;
    private String numeroEquipamento = "";
    private String tipoRegistro = "";
    private String tipoOperacao = "";
    private String mensagemErro = "";

    /**
     * Slices fields at fixed byte offsets and decodes them as UTF-8, without trimming. sLog needs
     * at least 192 bytes and sLogEstendido at least 133, or new String throws
     * IndexOutOfBoundsException.
     */
    public void carregaRetorno(byte[] sLog, byte[] sLogEstendido, boolean operacaoOk) {
        this.operacaoOk = operacaoOk;
        Charset charset = Charset.forName("UTF-8");

        this.tipoRegistro = new String(sLog, 10, 3, charset);
        // Bytes 13-20 and 21-26 are joined with a single space between them.
        setDataHoraTransacao(new String(sLog, 13, 8, charset) + " " + new String(sLog, 21, 6, charset));
        this.numeroEquipamento = new String(sLog, 29, 3, charset);
        setCodigoRedeAutorizadora(new String(sLog, 59, 2, charset));
        this.tipoOperacao = new String(sLog, 102, 2, charset);
        try {
            // The two bytes at offset 104 must parse as digits. A padded value like " 3" makes
            // parseInt throw, and the count falls back to 1.
            setNumParcelas(Integer.parseInt(new String(sLog, 104, 2, charset)));
        } catch (Exception ex) {
            setNumParcelas(1);
        }

        setNSU_Host(new String(sLog, 151, 9, charset));
        setNSU_TEF(new String(sLog, 160, 6, charset));
        setCodigoAutorizacaoTransacao(new String(sLog, 166, 6, charset));
        this.mensagemErro = new String(sLog, 172, 20, charset);

        //Estendido
        setCodigoBandeira(new String(sLogEstendido, 74, 4, charset));
        setCnpjCredenciadora(new String(sLogEstendido, 119, 14, charset));
    }

    public boolean isCanceladoOperador() {
        return canceladoOperador;
    }

    public void setCanceladoOperador(boolean canceladoOperador) {
        this.canceladoOperador = canceladoOperador;
    }

    public boolean isOperacaoOk() {
        return operacaoOk;
    }

    public void setOperacaoOk(boolean operacaoOk) {
        this.operacaoOk = operacaoOk;
    }

    public boolean isCancelarTEF() {
        return cancelarTEF;
    }

    public void setCancelarTEF(boolean cancelarTEF) {
        this.cancelarTEF = cancelarTEF;
    }

    public String getTipoRegistro() {
        return tipoRegistro;
    }

    public void setTipoRegistro(String tipoRegistro) {
        this.tipoRegistro = tipoRegistro;
    }

    public String getTipoOperacao() {
        return tipoOperacao;
    }

    public void setTipoOperacao(String tipoOperacao) {
        this.tipoOperacao = tipoOperacao;
    }

    public String getMensagemErro() {
        return mensagemErro;
    }

    public void setMensagemErro(String mensagemErro) {
        this.mensagemErro = mensagemErro;
    }

    public String getNumeroEquipamento() {
        return numeroEquipamento;
    }

    public void setNumeroEquipamento(String numeroEquipamento) {
        this.numeroEquipamento = numeroEquipamento;
    }

    @Override
    public String getFormaPagamentoPrazoDesc() {
        // Any record other than CDB, voucher included, is described as credit. For example, CCR
        // with FL and 3 installments gives "Cartão de crédito - 3 x".
        String ret = getTipoRegistro().equalsIgnoreCase("CDB") ? "Cartão de débito" : "Cartão de crédito";
        if (tipoOperacao.equalsIgnoreCase("AV")) {
            ret += " - a vista";
        } else {
            ret += " - " + getNumParcelas() + " x";
        }
        return ret;
    }

    @Override
    public String getCodigoBandeiraVelo() {
        // Matches the untrimmed 4-character code exactly. 0004 and 0023 both map to 6, and any
        // unlisted code maps to "99".
        switch (getCodigoBandeira()) {
            case "0001":
                return "1";
            case "0002":
                return "2";
            case "0003":
                return "3";
            case "0004": //ELO
                return "6";
            case "0023": //ELO
                return "6";
            case "0005":
                return "7";
            case "0006":
                return "5"; //DINNERS
            case "0012":
                return "4";
            case "0015":
                return "9";
            default:
                return "99";
        }
    }

    @Override
    public int getTipoCartaoVelo() {
        // tipoRegistro is compared case-sensitively, while tipoOperacao is compared ignoring case.
        // Only CDB yields 2, and a CCR record with an operation other than AV, FL or FA yields 1.
        switch (this.tipoRegistro) {
            case "CCR":
                if (tipoOperacao.equalsIgnoreCase("AV")) {
                    return 1;
                } else if (tipoOperacao.equalsIgnoreCase("FL")) {
                    return 3;
                } else if (tipoOperacao.equalsIgnoreCase("FA")) {
                    return 4;
                } else {
                    return 1;
                }
            case "CDB":
                return 2;
            default: //CREDITO
                return 1;
        }
    }

    @Override
    public String getTBandNFCe() {
        return getCodigoBandeiraVelo();
    }

    @Override
    public String getTPagNFCe() {
        // Only card type 2 (debit) gives "04"; every other type gives "03".
        if (getTipoCartaoVelo() == 2) {
            return "04";
        } else {
            return "03";
        }
    }
}
