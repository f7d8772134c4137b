/*
 * Thin wrapper over TefSharedLibrary.INSTANCE. Each method passes its arguments straight through
 * and returns the library's int status unchanged. The transaction, administrative, log and
 * ConfiguraDPOS calls are instance methods, so they need a TefManager object. Confirmation,
 * finalization, initialization and undo-mode calls are static. ElevaDTEFEvents calls
 * InicializaDPOS before ConfiguraModoDesfazimento, and later calls the static confirmations chosen
 * by type code.
 */
package br.com.solravo.velopdv.tef.dtef;

public class TefManager {

    /**
     * The value and coupon number are forwarded as given, with no formatting or validation here.
     */
    public int TransacaoCartaoCredito(String pValorTransacao, String pNumeroCupomVenda, byte[] pNumeroControle) {
        return TefSharedLibrary.INSTANCE.TransacaoCartaoCredito(pValorTransacao, pNumeroCupomVenda, pNumeroControle);
    }

    public int TransacaoCartaoDebito(String pValorTransacao, String pNumeroCupomVenda, byte[] pNumeroControle) {
        return TefSharedLibrary.INSTANCE.TransacaoCartaoDebito(pValorTransacao, pNumeroCupomVenda, pNumeroControle);
    }

    public int TransacaoCartaoVoucher(String pValorTransacao, String pNumeroCupomVenda, byte[] pNumeroControle) {
        return TefSharedLibrary.INSTANCE.TransacaoCartaoVoucher(pValorTransacao, pNumeroCupomVenda, pNumeroControle);
    }

    public int TransacaoFuncoesAdministrativas(String pValorTransacao, String pNumeroCupom, byte[] pNumeroControle, String pReservado) {
        return TefSharedLibrary.INSTANCE.TransacaoFuncoesAdministrativas(pValorTransacao, pNumeroCupom, pNumeroControle, pReservado);
    }

    /**
     * The caller allocates the array, and no size is checked before the library call.
     */
    public int ObtemLogUltimaTransacao(byte[] pLogUltimaTransacao) {
        return TefSharedLibrary.INSTANCE.ObtemLogUltimaTransacao(pLogUltimaTransacao);
    }

    public static int ConfirmaCartaoCredito(byte[] pNumeroControle) {
        return TefSharedLibrary.INSTANCE.ConfirmaCartaoCredito(pNumeroControle);
    }

    public static int ConfirmaCartaoDebito(byte[] pNumeroControle) {
        return TefSharedLibrary.INSTANCE.ConfirmaCartaoDebito(pNumeroControle);
    }

    public static int ConfirmaCartaoVoucher(byte[] pNumeroControle) {
        return TefSharedLibrary.INSTANCE.ConfirmaCartaoVoucher(pNumeroControle);
    }

    public static int ConfirmaCartao(byte[] pNumeroControle) {
        return TefSharedLibrary.INSTANCE.ConfirmaCartao(pNumeroControle);
    }

    public static int FinalizaTransacao() {
        return TefSharedLibrary.INSTANCE.FinalizaTransacao();
    }

    public void ConfiguraDPOS() {
        TefSharedLibrary.INSTANCE.ConfiguraDPOS();
    }

    /**
     * Called by ElevaDTEFEvents.configuraDTEF after dpos.ini has been loaded.
     */
    public static int InicializaDPOS() {
        return TefSharedLibrary.INSTANCE.InicializaDPOS();
    }

    public static int FinalizaDPOS() {
        return TefSharedLibrary.INSTANCE.FinalizaDPOS();
    }

    /**
     * ElevaDTEFEvents passes 1 straight after InicializaDPOS.
     */
    public static int ConfiguraModoDesfazimento(int iModoDesfazimento) {
        return TefSharedLibrary.INSTANCE.ConfiguraModoDesfazimento(iModoDesfazimento);
    }
}
