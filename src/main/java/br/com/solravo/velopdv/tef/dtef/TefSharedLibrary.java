package br.com.solravo.velopdv.tef.dtef;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallLibrary;

/**
 * Mapeamento JNA da biblioteca nativa do D-TEF (dposdrv).
 */
public interface TefSharedLibrary extends Library {

    TefSharedLibrary INSTANCE = Native.loadLibrary(Platform.isWindows() ? "dposdrv" : "libdposdrv", TefSharedLibrary.class);

    int TransacaoCartaoDebito(String cValor, String cDataHora, byte bRet []);
    int TransacaoCartaoCredito(String cValor, String cDataHora, byte bRet []);
    int TransacaoCartaoVoucher(String cValor, String cDataHora, byte bRet []);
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
    int ConfiguraModoDesfazimento(int iModo);
    int ConfiguraFluxoExternoDTEF5();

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

    interface Commands extends StdCallLibrary.StdCallCallback {
        void executeCommand(String cCmd, String cValue);
    }

    interface DisplayTerminal extends StdCallLibrary.StdCallCallback {
        void pCallBackDisplayTerminal(String terminal);
    }

    interface DisplayError extends StdCallLibrary.StdCallCallback {
        void displayError(String error);
    }

    interface MessageHandler extends StdCallLibrary.StdCallCallback {
        void handleMessage(String message);
    }

    interface Beep extends StdCallLibrary.StdCallCallback {
        void beep();
    }

    interface SolicitConfirmation extends StdCallLibrary.StdCallCallback {
        int confirm(String message);
    }

    interface EnterCard extends StdCallLibrary.StdCallCallback {
        int enterCard(String message, Pointer aFooBar);
    }

    interface EnterExpirationDate extends StdCallLibrary.StdCallCallback {
        int enterExpirationDate(String message, Pointer data);
    }

    interface EnterDate extends StdCallLibrary.StdCallCallback {
        int enterDate(String message, Pointer aFooBar);
    }

    interface EnterSecurityCode extends StdCallLibrary.StdCallCallback {
        int enterSecurityCode(String message, Pointer code, int maxlength);
    }

    interface SelectOption extends StdCallLibrary.StdCallCallback{
        int pCallBackSelecionaOpcao(String titulo, String opcoes, IntByReference opcaoSelecionada);
    }

    interface EnterValue extends StdCallLibrary.StdCallCallback{
        int enterValue(String message, Pointer aFooBar, String firstCharacters, String lastCharacters);
    }

    interface EnterNumber extends StdCallLibrary.StdCallCallback {
        int enterNumber(String message, Pointer aFooBar, int first, int last, int decplaces, int quant, int arredondamento);
    }

    interface OperationCancelled extends StdCallLibrary.StdCallCallback{
        int operationCancelled();
    }

    interface SetOperationCancelled extends StdCallLibrary.StdCallCallback{
        int setOperationCancelled(boolean status);
    }

    interface ProcessMessages extends StdCallLibrary.StdCallCallback{
        void processMessages();
    }

    interface EnterString extends StdCallLibrary.StdCallCallback {
        int enterString(String message, Pointer aFooBar, int maxlength);
    }

    interface ConsultAVS extends StdCallLibrary.StdCallCallback{
        void consultAVS(String rua, String num, String complem, String bairro, String cep, String cidade, String estado);
    }

    interface AdditionalMessage extends StdCallLibrary.StdCallCallback{
        void displayAdditionalMessage(String message);
    }

    interface AdditionalImage extends StdCallLibrary.StdCallCallback{
        void displayAdditionalImage(int imagem);
    }

    interface EnterBarcode extends StdCallLibrary.StdCallCallback{
        int enterBarcode(String message, Pointer valorRetorno);
    }

    interface BarcodeRead extends StdCallLibrary.StdCallCallback{
        int barcodeRead(String codigoBarras, Pointer isCartaoLido);
    }

    interface AlertMessage extends StdCallLibrary.StdCallCallback{
        void alertMessage(String mensagem);
    }

    interface PreviewReceipt extends StdCallLibrary.StdCallCallback{
        void previewReceipt(String comprovante);
    }

    interface SelectPlans extends StdCallLibrary.StdCallCallback{
        int selectPlans(int first, int last, int decplaces, int quant, String message,
                        int arredondamento, Pointer aFooBar, Pointer opcao1, Pointer opcao2, Pointer opcao3,
                        Pointer opcao4);
    }

    interface EnterSpecialValue extends StdCallLibrary.StdCallCallback{
        void enterSpecialValue(String message, String aFooBar, String a);
    }

    interface SelectPlansEx extends StdCallLibrary.StdCallCallback{
        void selectPlansEx(String sPlanos, String sQuantidade);
    }
}
