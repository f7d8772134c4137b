/*
 * Maps a native card-payment driver library into Java through JNA, and loads it once into a shared
 * instance when the interface is first initialized. The int-returning functions take their inputs
 * as strings and write textual output into a caller-supplied byte array. The RegPDV methods hand
 * Java callback objects to the native side. The library then calls those objects to show messages
 * or to collect data from the operator, such as card numbers, dates, amounts, options and
 * instalment plans.
 */
package br.com.solravo.velopdv.tef.dtef;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

/**
 * Mapeamento JNA da biblioteca nativa do D-TEF (dposdrv).
 */
public interface TefSharedLibrary extends Library {

    /**
     * The file name depends only on the platform check: "dposdrv" on Windows, "libdposdrv"
     * elsewhere. If JNA cannot find or load the library, initializing this interface fails with an
     * UnsatisfiedLinkError.
     */
    TefSharedLibrary INSTANCE = Native.loadLibrary(Platform.isWindows() ? "dposdrv" : "libdposdrv", TefSharedLibrary.class);

    /**
     * JNA binds each method by its exact Java name, so these names must match the symbols the
     * library exports. The String arguments go out as NUL-terminated C strings. The byte array
     * goes out as a buffer that the native code fills and JNA copies back after the call, so it
     * must be large enough for the reply.
     */
    int TransacaoCartaoDebito(String cValor, String cDataHora, byte bRet []);
    int TransacaoCartaoCredito(String cValor, String cDataHora, byte bRet []);
    int TransacaoCartaoVoucher(String cValor, String cDataHora, byte bRet []);
    /**
     * Takes the same arguments as the three card transactions plus a fourth string, which is
     * passed through unchanged.
     */
    int TransacaoFuncoesAdministrativas(String cValor, String cDataHora, byte bRet [], String cMsgInicializacao);
    int ObtemLogUltimaTransacao(byte bRet []);
    int ConfirmaCartaoCredito(byte bRet []);
    int ConfirmaCartaoDebito(byte bRet []);
    int ConfirmaCartaoVoucher(byte bRet []);
    int ConfirmaCartao(byte bRet []);
    int ConfiguraDPOS();
    int InicializaDPOS();
    int FinalizaDPOS();
    int FinalizaTransacao();
    /**
     * The int mode is passed to the native function as it is, with no check on the Java side.
     */
    int ConfiguraModoDesfazimento(int iModo);
    int ConfiguraFluxoExternoDTEF5();

    /**
     * JNA keeps a callback's native stub alive only while the Java object is reachable. The
     * objects registered here must therefore be held by strong references for as long as the
     * library may call them.
     */
    void RegPDVDisplayTerminal(DisplayTerminal pDisplayTerminal);
    void RegPDVDisplayErro(DisplayError pErro);
    void RegPDVMensagem(MessageHandler pMensagem);
    void RegPDVBeep(Beep pBeep);
    void RegPDVSolicitaConfirmacao(SolicitConfirmation pConfirmation);
    void RegPDVEntraCartao(EnterCard pEntraCartao);
    void RegPDVEntraDataValidade(EnterExpirationDate pEntraDataValidade);
    void RegPDVEntraData(EnterDate pEntraData);
    void RegPDVEntraCodigoSeguranca(EnterSecurityCode pEntraCodSeguranca);
    void RegPDVSelecionaOpcao(SelectOption pSelecionaOpcao);
    void RegPDVEntraValor(EnterValue pEntraValor);
    void RegPDVEntraNumero(EnterNumber pEntraNumero);
    void RegPDVOperacaoCancelada(OperationCancelled pOperacaoCancelada);
    void RegPDVSetaOperacaoCancelada(SetOperationCancelled pSetaOperacaoCancelada);
    void RegPDVProcessaMensagens(ProcessMessages pProcessaMensagens);
    void RegPDVEntraString(EnterString pEntraString);
    void RegPDVConsultaAVS(ConsultAVS pConsultaAVS);
    void RegPDVMensagemAdicional(AdditionalMessage pAdicionaMensagem);
    void RegPDVImagemAdicional(AdditionalImage pAdicionaImagem);
    void RegPDVEntraCodigoBarras(EnterBarcode pEntraCodigoBarras);
    void RegPDVEntraCodigoBarrasLido(BarcodeRead pBarcodeRead);
    void RegPDVMensagemAlerta(AlertMessage pMostraMensagemAlerta);
    void RegPDVPreviewComprovante(PreviewReceipt pPreviewComprovante);
    void RegPDVSelecionaPlanos(SelectPlans pSelecionaParcelado);
    void RegPDVSelecionaPlanosEx(SelectPlansEx pSelecionaParcelado);

    // callbacks na convencao C: fora do Windows o JNA recusa a stdcall (StdCallCallback); no Windows 64 bits e a mesma
    interface Commands extends Callback {
        void executeCommand(String cCmd, String cValue);
    }

    interface DisplayTerminal extends Callback {
        void pCallBackDisplayTerminal(String terminal);
    }

    interface DisplayError extends Callback {
        void displayError(String error);
    }

    interface MessageHandler extends Callback {
        void handleMessage(String message);
    }

    interface Beep extends Callback {
        void beep();
    }

    interface SolicitConfirmation extends Callback {
        int confirm(String message);
    }

    interface EnterCard extends Callback {
        /**
         * A Pointer argument is native memory that the callback writes its answer into, for
         * example with setString. No size is given here, so the callback must keep its output
         * short enough for that memory.
         */
        int enterCard(String message, Pointer cardNumber);
    }

    interface EnterExpirationDate extends Callback {
        int enterExpirationDate(String message, Pointer data);
    }

    interface EnterDate extends Callback {
        int enterDate(String message, Pointer data);
    }

    interface EnterSecurityCode extends Callback {
        /**
         * maxlength is the only bound the native side gives for the text written through code.
         */
        int enterSecurityCode(String message, Pointer code, int maxlength);
    }

    interface SelectOption extends Callback{
        /**
         * The chosen option goes back to the native side through setValue on opcaoSelecionada,
         * while the int return value is a separate result.
         */
        int pCallBackSelecionaOpcao(String titulo, String opcoes, IntByReference opcaoSelecionada);
    }

    interface EnterValue extends Callback{
        int enterValue(String message, Pointer value, String minValue, String maxValue);
    }

    interface EnterNumber extends Callback {
        int enterNumber(String message, Pointer number, int minNumber, int maxNumber, int minDigits, int maxDigits, int exactDigits);
    }

    interface OperationCancelled extends Callback{
        int operationCancelled();
    }

    interface SetOperationCancelled extends Callback{
        /**
         * JNA passes a Java boolean across the native boundary as a 32-bit int, zero or nonzero.
         */
        int setOperationCancelled(boolean status);
    }

    interface ProcessMessages extends Callback{
        void processMessages();
    }

    interface EnterString extends Callback {
        int enterString(String message, Pointer value, int maxlength);
    }

    interface ConsultAVS extends Callback{
        void consultAVS(String rua, String num, String complem, String bairro, String cep, String cidade, String estado);
    }

    interface AdditionalMessage extends Callback{
        void displayAdditionalMessage(String message);
    }

    interface AdditionalImage extends Callback{
        void displayAdditionalImage(int imagem);
    }

    interface EnterBarcode extends Callback{
        int enterBarcode(String message, Pointer valorRetorno);
    }

    interface BarcodeRead extends Callback{
        int barcodeRead(String codigoBarras, Pointer isCartaoLido);
    }

    interface AlertMessage extends Callback{
        void alertMessage(String mensagem);
    }

    interface PreviewReceipt extends Callback{
        void previewReceipt(String comprovante);
    }

    interface SelectPlans extends Callback{
        /**
         * The first six arguments describe the financing limits. The five Pointer arguments are
         * separate output areas, and the callback fills each one with part of the chosen plan.
         */
        int selectPlans(int codigoRede, int codigoTransacao, int tipoFinanciamento, int maximoParcelas, String valorMinimoParcela,
                        int maxDiasPreDatado, Pointer numeroParcelas, Pointer valorTransacao, Pointer valorParcela, Pointer valorEntrada,
                        Pointer data);
    }

    interface EnterSpecialValue extends Callback{
        void enterSpecialValue(String message, String aFooBar, String a);
    }

    interface SelectPlansEx extends Callback{
        /**
         * Receives the plans and the quantity as strings and returns nothing to the native side.
         */
        void selectPlansEx(String sPlanos, String sQuantidade);
    }
}
