/*
 * Runs card-payment (TEF) operations against whichever provider integration `Global.isTEF`
 * selects: start-up, administrative menu, sale authorization, receipt printing with confirmation,
 * and cleanup. Each provider has a static payment list and, for most, a static dialog instance.
 * `recebimentoTEF` reads the newest list entry after its modal flow returns.
 * `imprimeComprovantesTEF` prints and confirms every entry. `limparTEF` resets the lists on a
 * background `SwingWorker` that `adiministrativoTEF` waits on. A JNA binding to `user32` supplies
 * input blocking and window focus, and `formatByteMessage` tidies fixed-size byte buffers into
 * text.
 */
package br.com.solravo.velopdv.tef;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.geral.PrincipalController;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.FormaRecebimento;
import br.com.solravo.velopdv.model.PrazoRecebimento;
import br.com.solravo.velopdv.print.Imprimir;
import br.com.solravo.velopdv.tef.auttar.ElevaTEFAuttar;
import br.com.solravo.velopdv.tef.auttar.ElevaTEFAuttarEvents;
import br.com.solravo.velopdv.tef.auttar.ElevaTEFAuttarPagamento;
import br.com.solravo.velopdv.tef.auttar.ElevaTEFAuttarTipoOperacao;
import br.com.solravo.velopdv.tef.dial.ElevaTEFDial;
import br.com.solravo.velopdv.tef.dial.ElevaTEFDialPagamento;
import br.com.solravo.velopdv.tef.dtef.ElevaDTEF;
import br.com.solravo.velopdv.tef.dtef.ElevaDTEFEvents;
import br.com.solravo.velopdv.tef.dtef.ElevaDTEFPagamento;
import br.com.solravo.velopdv.tef.dtef.ElevaDTEFTipoOperacao;
import br.com.solravo.velopdv.tef.dtef.TefManager;
import br.com.solravo.velopdv.tef.paygo.ElevaTEFPayGo;
import br.com.solravo.velopdv.tef.paygo.ElevaTEFPayGoEvents;
import br.com.solravo.velopdv.tef.paygo.ElevaTEFPayGoPagamento;
import br.com.solravo.velopdv.tef.scope.ElevaTEFScope;
import br.com.solravo.velopdv.tef.scope.ElevaTEFScopeEvents;
import br.com.solravo.velopdv.tef.scope.ElevaTEFScopePagamento;
import br.com.solravo.velopdv.tef.sitef.ElevaSiTEF;
import br.com.solravo.velopdv.tef.sitef.ElevaSiTEFEvents;
import br.com.solravo.velopdv.tef.sitef.ElevaSiTEFPagamento;
import br.com.solravo.velopdv.visual.PrincipalView;
import br.com.paygo.enums.PWOper;
import br.com.softwareexpress.sitef.JCliSiTefI;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.win32.W32APIFunctionMapper;
import com.sun.jna.win32.W32APITypeMapper;
import com.sun.jna.win32.StdCallLibrary;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class ElevaTEFUtils {

    /**
     * The last dialog created per provider is kept here so later calls can reach it. In SiTEF mode
     * `imprimeComprovantesTEF` calls `finalizaSiTEFInterativo` on this instance, so a SiTEF dialog
     * must have been created before printing.
     */
    private static ElevaSiTEF elevaSiTef;
    private static ElevaTEFScope elevaTefScope;
    private static ElevaTEFPayGo elevaTEFPayGo;
    private static ElevaTEFAuttar elevaTefAuttar;
    private static ElevaDTEF elevaDTEF;
    /**
     * `limparTEF` replaces these public lists with new ones instead of clearing them, so any
     * reference taken earlier keeps the old entries; always read the field again after a cleanup.
     */
    public static List<ElevaSiTEFPagamento> lstPagamentosSiTEF = new ArrayList<>();
    public static List<ElevaTEFPayGoPagamento> lstPagamentosTEFPayGo = new ArrayList<>();
    public static List<ElevaTEFScopePagamento> lstPagamentosTEFScope = new ArrayList<>();
    public static List<ElevaTEFDialPagamento> lstPagamentosTEFDial = new ArrayList<>();
    public static List<ElevaDTEFPagamento> lstPagamentosDTEF = new ArrayList<>();
    public static List<ElevaTEFAuttarPagamento> lstPagamentosTEFAuttar = new ArrayList<>();
    /**
     * Holds the worker started by the most recent `limparTEF`, so `adiministrativoTEF` can block
     * on `get()` until the reset has finished.
     */
    private static SwingWorker limpezaTEF;

    /**
     * Bound once in the static initializer below; if `user32` cannot be loaded, JNA throws and the
     * whole class fails to initialize.
     */
    static final User32 USER_32;
    static {

        // The Unicode function mapper makes `FindWindow` resolve to its wide-character export. The
        // Unicode type mapper passes Java strings as wide strings, and `STDCALL` matches the Win32
        // calling convention.
        Map options = new HashMap();

        options.put(Library.OPTION_FUNCTION_MAPPER, W32APIFunctionMapper.UNICODE);

        options.put(Library.OPTION_TYPE_MAPPER, W32APITypeMapper.UNICODE);

        options.put(Library.OPTION_CALLING_CONVENTION, StdCallLibrary.STDCALL_CONVENTION);

        USER_32 = (User32) Native.loadLibrary("user32", User32.class, options);

    }

    /**
     * Every branch configures one provider; any exception, including the `NullPointerException` a
     * null `Global.isTEF` causes in the enum switch, is printed and swallowed, so the method
     * returns true even when start-up fails.
     */
    public static boolean inicializarTEF() {
        try {
            switch (Global.isTEF) {
                case SITEF:
                    Global.jElevaSiTEF = new JCliSiTefI();
                    ElevaSiTEFEvents.configuraSiTEF();
                    break;
                case DTEF:
                    ElevaDTEFEvents.configuraDTEF();
                    break;
                case DIAL:
                    ElevaTEFDial.configuraTEFDial();
                    // An inactive manager only produces a warning; pending transactions are still
                    // cancelled right after.
                    if (!ElevaTEFDial.gpAtivo()) {
                        JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Gerenciador padrão não está ativo.", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                    }
                    ElevaTEFDial.cancelarPendentes(true);
                    break;
                case SCOPE:
                    ElevaTEFScopeEvents.configuraTEFScope();
                    break;
                case VELMENO:
                    ElevaTEFPayGoEvents.inicializarPayGo();
                    break;
                case AUTTAR:
                    ElevaTEFAuttarEvents.configura();
                    // Opens the Auttar dialog in initialization mode with zero amount, then checks
                    // pending transactions once `setVisible` returns.
                    elevaTefAuttar = new ElevaTEFAuttar(PrincipalView.getPrincipal(), true, BigDecimal.ZERO, "", ElevaTEFAuttarTipoOperacao.INICIALIZACAO, 0);
                    elevaTefAuttar.setVisible(true);
                    ElevaTEFAuttarEvents.verificaTransacoesPendentes();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * For each payment the receipt is printed first and the provider confirmation follows, so a
     * printing dialog that is answered "Não" still leads to confirmation. The lists are not
     * emptied here; that is left to `limparTEF`. The method returns true in every case.
     */
    public static boolean imprimeComprovantesTEF(boolean isReimpressao) {
        PrincipalController.setTextoDescricao("Imprimindo Cupom TEF");
        switch (Global.isTEF) {
            case SITEF:
                for (ElevaTEFPagamento pgtTef : lstPagamentosSiTEF) {
                    gerarImpressao(pgtTef.getMsgViaClienteReduzido(), pgtTef.getMsgViaCliente(), pgtTef.getMsgViaCaixa(), isReimpressao);
                }
                // SiTEF is finalized once for the whole batch with argument 1, even when the list
                // is empty; `limparTEF` uses 0 for pending transactions.
                elevaSiTef.finalizaSiTEFInterativo(1);
                break;
            case DTEF:
                for (ElevaDTEFPagamento pgtTef : lstPagamentosDTEF) {
                    gerarImpressao(pgtTef.getMsgViaClienteReduzido(), pgtTef.getMsgViaCliente(), pgtTef.getMsgViaCaixa(), isReimpressao);
                    ElevaDTEFEvents.confirmaTransacao(pgtTef.getNSU_TEF(), pgtTef.getTipoRegistro());
                }
                // DTEF confirms each transaction individually, then closes the batch once after
                // the loop, even with no payments.
                TefManager.FinalizaTransacao();
                break;
            case DIAL:
                for (ElevaTEFDialPagamento pgtTef : lstPagamentosTEFDial) {
                    gerarImpressao(pgtTef.getMsgViaClienteReduzido(), pgtTef.getMsgViaCliente(), pgtTef.getMsgViaCaixa(), isReimpressao);
                    ElevaTEFDial.confirmarTransacao(pgtTef.getId(), true);
                }
                break;
            case SCOPE:
                for (ElevaTEFScopePagamento pgtTef : lstPagamentosTEFScope) {
                    gerarImpressao(pgtTef.getMsgViaClienteReduzido(), pgtTef.getMsgViaCliente(), pgtTef.getMsgViaCaixa(), isReimpressao);
                    // Scope closes the session inside the loop, once per payment rather than once
                    // per batch.
                    ElevaTEFScopeEvents.finalizarSessao(true);
                }
                break;
            case VELMENO:
                for (ElevaTEFPayGoPagamento pgtTef : lstPagamentosTEFPayGo) {
                    gerarImpressao(pgtTef.getMsgViaClienteReduzido(), pgtTef.getMsgViaCliente(), pgtTef.getMsgViaCaixa(), isReimpressao);
                    pgtTef.confirmarTransacao();
                }
                break;
            case AUTTAR:
                for (ElevaTEFAuttarPagamento pgtTef : lstPagamentosTEFAuttar) {
                    gerarImpressao(pgtTef.getMsgViaClienteReduzido(), pgtTef.getMsgViaCliente(), pgtTef.getMsgViaCaixa(), isReimpressao);
                    ElevaTEFAuttarEvents.finalizarTransacao("1", pgtTef.getNum_trans(), pgtTef.getData_cli());
                }
                break;
        }

        return true;
    }

    /**
     * Concatenates each payment's reduced client receipt followed by a newline. With two payments
     * "A" and "B" the result is "A\nB\n". An empty list gives "".
     */
    public static String imprimeComprovantesTEFReduzido() {
        String cupomReduzido = "";
        switch (Global.isTEF) {
            case SITEF:
                for (ElevaTEFPagamento pgtTef : lstPagamentosSiTEF) {
                    cupomReduzido += pgtTef.getMsgViaClienteReduzido() + "\n";
                }
                break;
            case DTEF:
                for (ElevaDTEFPagamento pgtTef : lstPagamentosDTEF) {
                    cupomReduzido += pgtTef.getMsgViaClienteReduzido() + "\n";
                }
                break;
            case DIAL:
                for (ElevaTEFPagamento pgtTef : lstPagamentosTEFDial) {
                    cupomReduzido += pgtTef.getMsgViaClienteReduzido() + "\n";
                }
                break;
            case SCOPE:
                for (ElevaTEFPagamento pgtTef : lstPagamentosTEFScope) {
                    cupomReduzido += pgtTef.getMsgViaClienteReduzido() + "\n";
                }
                break;
            case VELMENO:
                for (ElevaTEFPagamento pgtTef : lstPagamentosTEFPayGo) {
                    cupomReduzido += pgtTef.getMsgViaClienteReduzido() + "\n";
                }
                break;
            case AUTTAR:
                for (ElevaTEFAuttarPagamento pgtTef : lstPagamentosTEFAuttar) {
                    cupomReduzido += pgtTef.getMsgViaClienteReduzido() + "\n";
                }
                break;
        }
        return cupomReduzido;
    }

    /**
     * Runs the provider's administrative menu and then reprints its receipts. Cleanup must finish
     * first, so that the lists hold only what the administrative operation produces when
     * `imprimeComprovantesTEF(true)` runs at the end.
     */
    public static boolean adiministrativoTEF() {
        SwingUtilities.invokeLater(() -> {
            PrincipalController.setTextoDescricao("Administrativo TEF");
        });

        limparTEF();
        try {
            // `get()` blocks until the background reset is done. Its completion also makes the
            // worker's new list assignments visible to this thread. A failure is only logged and
            // the flow continues.
            limpezaTEF.get();
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao limpar as transações TEF", ex);
        }
        switch (Global.isTEF) {
            case SITEF:
                // Opens the SiTEF dialog with zero amount and its own operation code instead of
                // the sale code 0 used in `recebimentoTEF`.
                elevaSiTef = new ElevaSiTEF(PrincipalView.getPrincipal(), true, BigDecimal.ZERO, "", 110, 0);
                elevaSiTef.setVisible(true);
                break;
            case DTEF:
                elevaDTEF = new ElevaDTEF(PrincipalView.getPrincipal(), true, BigDecimal.ZERO, "", ElevaDTEFTipoOperacao.ADM, 0);
                elevaDTEF.setVisible(true);
                break;
            case DIAL:
                String id = ElevaTEFDial.abrirADM();
                // TEF Dial has no dialog here, so the administrative result is appended to the
                // list directly, which lets the final reprint include it.
                lstPagamentosTEFDial.add(new ElevaTEFDialPagamento(id, ElevaTEFDial.getDados()));
                break;
            case SCOPE:
                elevaTefScope = new ElevaTEFScope(PrincipalView.getPrincipal(), true, BigDecimal.ZERO, "TEF", 2, 0);
                elevaTefScope.setVisible(true);
                break;
            case VELMENO:
                elevaTEFPayGo = new ElevaTEFPayGo(PrincipalView.getPrincipal(), true, PWOper.ADMIN, BigDecimal.ZERO, "TEF", 0);
                elevaTEFPayGo.setVisible(true);
                // Removes the "ADM.tef" pending record after the dialog returns.
                ElevaTEFPayGoEvents.deletaPendencia("ADM.tef");
                break;
            case AUTTAR:
                elevaTefAuttar = new ElevaTEFAuttar(PrincipalView.getPrincipal(), true, BigDecimal.ZERO, "", ElevaTEFAuttarTipoOperacao.ADM, 0);
                elevaTefAuttar.setVisible(true);
                break;
        }
        // Passing true forces the client via to be considered even when reduced receipts are
        // configured.
        imprimeComprovantesTEF(true);
        return true;
    }

    /**
     * Authorizes one card payment for `valorRecebido` and resolves which card form and installment
     * term it maps to. The result is not concluded when the pin pad is not ready or the operator
     * cancelled. For the dialog-based providers, the approved payment is taken as the last element
     * of that provider's list after the modal dialog returns.
     */
    public static ElevaTEFTransacao recebimentoTEF(JDialog parent, FormaRecebimento formaOperadora, BigDecimal valorRecebido, int indiceRecebimento) {
        ElevaTEFTransacao transacao = new ElevaTEFTransacao();
        if (!Global.isPinPadOk) {
            transacao.setConcluida(false);
            return transacao;
        }

        switch (Global.isTEF) {
            case SITEF:
                elevaSiTef = new ElevaSiTEF(parent, true, valorRecebido, "TEF", 0, indiceRecebimento);
                elevaSiTef.setVisible(true);
                if (!elevaSiTef.canceladoOperador && elevaSiTef.operacaoOk) {
                    ElevaSiTEFPagamento tefPagamento = lstPagamentosSiTEF.get(lstPagamentosSiTEF.size() - 1);
                    transacao.builder(tefPagamento);
                    transacao.setConcluida(true);
                } else {
                    transacao.setConcluida(false);
                }
                elevaSiTef.dispose();
                break;
            case DTEF:
                elevaDTEF = new ElevaDTEF(parent, true, valorRecebido, "TEF", ElevaDTEFTipoOperacao.TRANSACAO, indiceRecebimento);
                elevaDTEF.setVisible(true);
                if (!ElevaDTEF.canceladoOperador && elevaDTEF.operacaoOk) {
                    ElevaDTEFPagamento tefPagamento = lstPagamentosDTEF.get(lstPagamentosDTEF.size() - 1);
                    transacao.builder(tefPagamento);
                    transacao.setConcluida(true);
                } else {
                    transacao.setConcluida(false);
                }
                elevaDTEF.dispose();
                break;
            case DIAL:
                // Dots are removed from the sale id and the receipt index is appended; for
                // example, "123.45" with index 2 becomes "123452".
                String id = Global.venda.getVendaUnicoId().replaceAll("\\.", "") + indiceRecebimento; 
                ElevaTEFDial.realizarTransacao(id, valorRecebido);
                if (ElevaTEFDial.operacaoOk) {
                    // TEF Dial builds the payment from a clone of the shared data, so later
                    // transactions do not overwrite it, and appends it here itself.
                    ElevaTEFDialPagamento tefPagamento = new ElevaTEFDialPagamento(id, ElevaTEFDial.cloneDados());
                    lstPagamentosTEFDial.add(tefPagamento);
                    transacao.builder(tefPagamento);
                    transacao.setConcluida(true);
                } else {
                    transacao.setConcluida(false);
                }
                break;
            case SCOPE:
                elevaTefScope = new ElevaTEFScope(parent, true, valorRecebido, "TEF", 1, indiceRecebimento);
                elevaTefScope.setVisible(true);
                if (!elevaTefScope.canceladoOperador && elevaTefScope.operacaoOk) {
                    ElevaTEFScopePagamento tefPagamento = lstPagamentosTEFScope.get(lstPagamentosTEFScope.size() - 1);
                    transacao.builder(tefPagamento);
                    transacao.setConcluida(true);
                } else {
                    transacao.setConcluida(false);
                }
                elevaTefScope.dispose();
                break;
            case VELMENO:
                elevaTEFPayGo = new ElevaTEFPayGo(parent, true, PWOper.SALE, valorRecebido, "TEF", indiceRecebimento);
                elevaTEFPayGo.setVisible(true);
                if (!elevaTEFPayGo.canceladoOperador && elevaTEFPayGo.operacaoOk) {
                    ElevaTEFPayGoPagamento tefPagamento = lstPagamentosTEFPayGo.get(lstPagamentosTEFPayGo.size() - 1);
                    transacao.builder(tefPagamento);
                    transacao.setConcluida(true);
                } else {
                    transacao.setConcluida(false);
                }
                break;
            case AUTTAR:
                elevaTefAuttar = new ElevaTEFAuttar(parent, true, valorRecebido, "TEF", ElevaTEFAuttarTipoOperacao.TRANSACAO, indiceRecebimento);
                elevaTefAuttar.setVisible(true);
                if (!elevaTefAuttar.canceladoOperador && elevaTefAuttar.operacaoOk) {
                    ElevaTEFAuttarPagamento tefPagamento = lstPagamentosTEFAuttar.get(lstPagamentosTEFAuttar.size() - 1);
                    transacao.builder(tefPagamento);
                    transacao.setConcluida(true);
                } else {
                    transacao.setConcluida(false);
                }
                elevaTefAuttar.dispose();
                break;
        }
        if (transacao.isConcluida()) {
            if (formaOperadora.getFormaRecebimentoCartao() != null && !formaOperadora.getFormaRecebimentoCartao().isEmpty()) {
                // `forEachOrdered` sets the form on every match, so when several card forms match
                // the brand and modality, the last one in list order wins.
                formaOperadora.getFormaRecebimentoCartao().stream().filter((fpCartaoTef) -> (fpCartaoTef.verificaFPTEF(transacao.getCodigoBandeiraVelo(), transacao.getModalidadePagamentoVelo()))).forEachOrdered((fpCartaoTef) -> {
                    transacao.setFormaRecebimentoTEF(fpCartaoTef);
                });
            }
            // When no card form matches, the operator's own form is changed in place: it gets the
            // NFC-e payment code, the card brand and the name "T.E.F", and is then used as the
            // transaction form.
            if (transacao.getFormaRecebimentoTEF() == null) {
                formaOperadora.setCodigoNfe(transacao.getTPagNFCe());
                formaOperadora.settBand(transacao.getTBandNFCe());
                formaOperadora.setFormaRecebimento("T.E.F");
                transacao.setFormaRecebimentoTEF(formaOperadora);
            }

            // Same rule as above: among terms whose installment count matches, the last one is
            // kept.
            transacao.getFormaRecebimentoTEF().getPrazos().stream().filter((prCartaoTef) -> (prCartaoTef.verificaPrazoNumParcelas(transacao.getNumParcelas()))).forEachOrdered((prCartaoTef) -> {
                transacao.setPrazoTEF(prCartaoTef);
            });

            if (transacao.getPrazoTEF() == null) {
                // Fallback term built from the installment count; 3 installments gives a term
                // labelled "3 x" with count 3 and first argument 0.
                transacao.setPrazoTEF(new PrazoRecebimento(0, transacao.getNumParcelas() + " x", transacao.getNumParcelas()));
            }
        }

        return transacao;
    }

    /**
     * Resets all TEF state for the active provider on a `SwingWorker` background thread and
     * returns immediately. Callers that need the reset done must wait on `limpezaTEF`. Exceptions
     * are logged and `doInBackground` still returns "", so `get()` does not report them.
     */
    public static void limparTEF() {
        SwingWorker sw1 = new SwingWorker() {

            @Override
            protected String doInBackground() throws Exception {
                try {
                    switch (Global.isTEF) {
                        case SITEF:
                            // The coupon number is the part of the sale id before the first dot;
                            // `finalizaSiTEFInterativo(0)` runs only when a SiTEF dialog exists
                            // and SiTEF reports pending transactions for today's date and that
                            // coupon.
                            String numUltCupomStr = Global.venda.getVendaUnicoId().split("\\.")[0];
                            if (elevaSiTef != null && Global.jElevaSiTEF.obtemQuantidadeTransacoesPendentes(Global.gravaDataTef.format(new Date()), numUltCupomStr)>0) {
                                elevaSiTef.finalizaSiTEFInterativo(0);
                            }
                            lstPagamentosSiTEF = new ArrayList<>();
                            elevaSiTef = null;
                            break;
                        case DTEF:
                            lstPagamentosDTEF = new ArrayList<>();
                            break;
                        case DIAL:
                            ElevaTEFDial.cancelarPendentes(true);
                            lstPagamentosTEFDial = new ArrayList<>();
                            break;
                        case SCOPE:
                            ElevaTEFScopeEvents.finalizarSessao(false);
                            lstPagamentosTEFScope = new ArrayList<>();
                            elevaTefScope = null;
                            break;
                        case VELMENO:
                            // PayGo payments left in the list are confirmed here, not undone,
                            // before the list is replaced.
                            for (ElevaTEFPayGoPagamento esp : lstPagamentosTEFPayGo) {
                                esp.confirmarTransacao();
                            }
                            lstPagamentosTEFPayGo = new ArrayList<>();
                            elevaTEFPayGo = null;
                            break;
                        case AUTTAR:
                            for (ElevaTEFAuttarPagamento pgtTef : lstPagamentosTEFAuttar) {
                                // Auttar entries are finalized with "0", while the printing path
                                // uses "1".
                                ElevaTEFAuttarEvents.finalizarTransacao("0", pgtTef.getNum_trans(), pgtTef.getData_cli());
                            }
                            lstPagamentosTEFAuttar = new ArrayList<>();
                            elevaTefAuttar = null;
                            break;
                    }

                    // Reached only when the switch completes; if an earlier step throws, the
                    // payment counter keeps its old value.
                    Global.numPagTEF = 0;
                } catch (Exception e) {
                    VeloLog.logErro("Erro ao limpar as transações TEF",e);
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            protected void process(java.util.List chunks) {

            }

            @Override
            protected void done() {
            }
        };
        limpezaTEF = sw1;
        sw1.execute();
    }

    /**
     * Prints the client and merchant vias of one receipt; the strings must be non-null, since
     * `equalsIgnoreCase` is called on them. The client via is skipped when its text is empty.
     * Otherwise it is printed on reprint, when reduced receipts are off, or when no reduced text
     * exists.
     */
    private static void gerarImpressao(String sgViaClienteReduzido, String msgViaCliente, String msgViaCaixa, boolean isReimpressao) {
        boolean imprimir = true;
        if (!msgViaCliente.equalsIgnoreCase("")) {
            if (isReimpressao || !Global.cupomReduzidoTEF || sgViaClienteReduzido.equalsIgnoreCase("")) {//caso não for reduzido imprime a via do cliente

                // Print types 1 and 3 ask about the client via. "Não" is the default button, and
                // closing the dialog returns `CLOSED_OPTION`, which also skips printing. Other
                // types print without asking.
                if (Global.tipoImpressaoTEF == 1 || Global.tipoImpressaoTEF == 3) {//vai imprimir via do cliente
                    String[] opcoes = {"Sim", "Não"};
                    int o = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(), "Imprimir via do cliente?",
                            "Atenção", JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null, opcoes, opcoes[1]);
                    imprimir = (o == JOptionPane.YES_OPTION);
                }
                if (imprimir) {
                    HashMap<String, Object> parametros = new HashMap();
                    parametros.put("vTitulo", "Relatorio Gerencial");
                    parametros.put("vIsTitulo", false);
                    // Newlines become "!!", five "\r!!" blank-line pairs are appended, and each
                    // double space becomes ":;". For example, "A\nB  C" turns into "A!!B:;C"
                    // followed by the padding.
                    parametros.put("vMensagem", (msgViaCliente.replaceAll("\n", "!!") + "\r!!\r!!\r!!\r!!\r!!").replaceAll("  ", ":;"));
                    parametros.put("vRodape", "");
                    Imprimir.imprimir("RelatorioGerencial", parametros);
                }
            }
        }
        imprimir = true;

        // Print types 2 and 3 ask about the merchant via. This question is asked even when the
        // merchant text turns out to be empty.
        if (Global.tipoImpressaoTEF == 2 || Global.tipoImpressaoTEF == 3) {
            String[] opcoes = {"Sim", "Não"};
            int o = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(), "Imprimir via do lojista?",
                    "Atenção", JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    opcoes,
                    opcoes[1]);
            imprimir = (o == JOptionPane.YES_OPTION);
        }

        if (imprimir) {
            if (!msgViaCaixa.equalsIgnoreCase("")) {
                HashMap<String, Object> parametros = new HashMap();
                parametros.put("vIsTitulo", false);
                parametros.put("vMensagem", msgViaCaixa.replaceAll("\n", "!!").replaceAll("  ", ":;"));
                parametros.put("vRodape", "");
                // Several copies are printed in a loop only when more than one via is configured
                // and preview is off; otherwise exactly one copy is printed, including when the
                // count is 0.
                if (Global.qtdViasImpressao > 1 && !Global.mostrarPreview) {
                    int numImpressoes = 0;
                    while (numImpressoes < Global.qtdViasImpressao) {
                        Imprimir.imprimir("RelatorioGerencial", parametros);
                        numImpressoes++;
                    }
                } else {
                    Imprimir.imprimir("RelatorioGerencial", parametros);
                }
            }
        }
    }

    /**
     * Blocks or unblocks input through `block`/`unblock`. `Ret` is never changed, so the method
     * returns true even if the native call fails or throws, and the result of `BlockInput` is not
     * checked.
     */
    public static boolean travaTeclado(boolean Blk) {

        int Ret = 1;

        try {

            if (Blk == true) {

                block();

            } else {

                unblock();

            }

        } catch (Exception ex) {

            ex.printStackTrace();

        }

        if (Ret == 1) {

            return true;

        } else {

            return false;

        }
    }

    public static void focar(String titulo) {

        // With a null class name, `FindWindow` matches on window title only; when no window
        // matches, the null pointer it returns is passed on to `SetFocus`.
        Pointer win = USER_32.FindWindow(null, titulo);

        USER_32.SetFocus(win);

    }

    /**
     * Win32 `BlockInput(TRUE)` stops keyboard and mouse events from reaching applications until
     * `unblock` is called.
     */
    public static void block() {

        USER_32.BlockInput(true);

    }

    public static void unblock() {

        USER_32.BlockInput(false);

    }

    /**
     * JNA binding for the `user32` functions used above; the options in the static initializer
     * decide name mapping and string encoding.
     */
    public static interface User32 extends Library {

        boolean BlockInput(boolean bloquear);

        Pointer FindWindow(String classe, String titulo);

        Pointer SetFocus(Pointer janela);

    }

    /**
     * Decodes with the platform default charset, turns NUL padding into spaces, collapses every
     * run of whitespace into one space, then drops the last character. For example, "OK\0\0"
     * becomes "OK  ", then "OK ", then "OK". If the text does not end in whitespace, a real
     * character is dropped ("ABC" gives "AB"), and an empty array makes `substring` throw.
     */
    public static String formatByteMessage(byte[] param) {

        String value = new String(param);
        String formattedValue = value.replace('\0', ' ');
        Pattern p = Pattern.compile("\\s+");
        Matcher m = p.matcher(formattedValue);
        value = m.replaceAll(" ");

        return value.substring(0, value.length() - 1);
    }

}
