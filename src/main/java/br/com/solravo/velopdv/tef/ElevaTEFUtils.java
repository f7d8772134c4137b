/*
 * Coordinates the point-of-sale's card-payment (TEF) integrations behind one static facade:
 * Global.isTEF picks the terminal's TEF model, and methods such as inicializarTEF,
 * imprimeComprovantesTEF and limparTEF switch on it to delegate to that model's dialog or events
 * class. Per-model static payment lists collect the transactions produced during a receipt.
 * recebimentoTEF reads the newest entry into an ElevaTEFTransacao, imprimeComprovantesTEF later
 * prints and confirms them, and limparTEF or the SiTef undo methods drop them. The Dial model can
 * also run as a secondary TEF when a payment form forces it, so startup, printing and cleanup
 * handle lstPagamentosTEFDial apart from the main switch. Cleanup runs on SwingWorker threads
 * guarded by one AtomicBoolean, and a JNA binding to user32 supplies input blocking and window
 * focus on Windows.
 */
package br.com.solravo.velopdv.tef;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.geral.PrincipalController;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.FormaRecebimento;
import br.com.solravo.velopdv.model.PrazoRecebimento;
import br.com.solravo.velopdv.model.VendaRecebimento;
import br.com.solravo.velopdv.print.Imprimir;
import br.com.solravo.velopdv.tef.auttar.ElevaTEFAuttar;
import br.com.solravo.velopdv.tef.auttar.ElevaTEFAuttarEvents;
import br.com.solravo.velopdv.tef.auttar.ElevaTEFAuttarPagamento;
import br.com.solravo.velopdv.tef.auttar.ElevaTEFAuttarTipoOperacao;
import br.com.solravo.velopdv.tef.destaxa.DestaxaCpfPinPad;
import br.com.solravo.velopdv.tef.destaxa.ElevaTEFDestaxaPagamento;
import br.com.solravo.velopdv.tef.destaxa.ElevaTefDestaxa;
import br.com.solravo.velopdv.tef.dial.ElevaTEFDial;
import br.com.solravo.velopdv.tef.dial.ElevaTEFDialPagamento;
import br.com.solravo.velopdv.tef.dtef.ElevaDTEF;
import br.com.solravo.velopdv.tef.dtef.ElevaDTEFEvents;
import br.com.solravo.velopdv.tef.dtef.ElevaDTEFPagamento;
import br.com.solravo.velopdv.tef.dtef.ElevaDTEFTipoOperacao;
import br.com.solravo.velopdv.tef.dtef.TefManager;
import br.com.solravo.velopdv.tef.elgin.ElevaTEFElgin;
import br.com.solravo.velopdv.tef.elgin.ElevaTEFElginPagamento;
import br.com.solravo.velopdv.tef.elgin.ElevaTEFElginTipoOperacao;
import br.com.solravo.velopdv.tef.paygo.ElevaTEFPayGo;
import br.com.solravo.velopdv.tef.paygo.ElevaTEFPayGoEvents;
import br.com.solravo.velopdv.tef.paygo.ElevaTEFPayGoPagamento;
import br.com.solravo.velopdv.tef.paygo.PayGoCpfPinPad;
import br.com.solravo.velopdv.tef.scope.ElevaTEFScope;
import br.com.solravo.velopdv.tef.scope.ElevaTEFScopeEvents;
import br.com.solravo.velopdv.tef.scope.ElevaTEFScopePagamento;
import br.com.solravo.velopdv.tef.sitef.ElevaSiTEF;
import br.com.solravo.velopdv.tef.sitef.ElevaSiTEFEvents;
import br.com.solravo.velopdv.tef.sitef.ElevaSiTEFPagamento;
import br.com.solravo.velopdv.tef.sitef.SiTefConfig;
import br.com.solravo.velopdv.tef.sitef.SiTefCpfPinPad;
import br.com.solravo.velopdv.tef.sitef.SiTefEscolha;
import br.com.solravo.velopdv.tef.sitef.SiTefFluxo;
import br.com.solravo.velopdv.tef.visual.ElevaTEFOpcoes;
import br.com.solravo.velopdv.visual.PrincipalView;
import br.com.paygo.enums.PWOper;
import br.com.softwareexpress.sitef.JCliSiTefI;

import com.sun.jna.Function;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.win32.W32APIFunctionMapper;
import com.sun.jna.win32.W32APITypeMapper;

import java.awt.Component;
import java.awt.Window;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Holds only static state and static methods, so the payment lists and dialog references below are
 * shared by every caller in the process, and all receipts work on the same lists.
 */
public class ElevaTEFUtils {

    /**
     * Lista banco que irá guardar as transações de TEF
     */
    public static List<ElevaSiTEFPagamento> lstPagamentosSiTEF = new ArrayList<ElevaSiTEFPagamento>();
    /**
     * One list per TEF model. recebimentoTEF takes the last element after the model's dialog
     * closes, so it relies on that dialog having appended the new payment there; the Dial list is
     * filled by this class instead, in recebimentoTEF and adiministrativoTEF. limparTEF replaces
     * these lists with new ones rather than clearing them, so a reference taken earlier keeps the
     * old entries.
     */
    public static List<ElevaTEFPayGoPagamento> lstPagamentosTEFPayGo = new ArrayList<ElevaTEFPayGoPagamento>();
    public static List<ElevaTEFScopePagamento> lstPagamentosTEFScope = new ArrayList<ElevaTEFScopePagamento>();
    public static List<ElevaTEFDialPagamento> lstPagamentosTEFDial = new ArrayList<ElevaTEFDialPagamento>();
    public static List<ElevaDTEFPagamento> lstPagamentosDTEF = new ArrayList<ElevaDTEFPagamento>();
    public static List<ElevaTEFAuttarPagamento> lstPagamentosTEFAuttar = new ArrayList<>();
    public static List<ElevaTEFDestaxaPagamento> lstPagamentosTEFDestaxa = new ArrayList<>();
    public static List<ElevaTEFElginPagamento> lstPagamentoTEFElgin = new ArrayList<>();

    /**
     * Base do valor de isTEF que força o modelo de TEF pela forma de recebimento (base + código do modelo)
     */
    public static final int TEF_MODELO_FORCADO_BASE = 100;

    /**
     * Most recent dialog or client object per model, kept between calls; limparTEF sets most of
     * them back to null after a cleanup, and recebimentoTEF disposes most of the dialogs it opens.
     */
    private static ElevaSiTEF elevaSiTef;
    private static ElevaTEFScope elevaTefScope;
    private static ElevaTEFPayGo elevaTEFPayGo;
    private static ElevaTEFAuttar elevaTefAuttar;
    private static ElevaDTEF elevaDTEF;
    private static ElevaTefDestaxa elevaTefDestaxa;
    private static ElevaTEFElgin elevaTEFElgin;

    /**
     * Verifica se ja ha pagamentos do TEF do terminal neste recebimento, pela lista de pagamentos do modelo
     */
    public static boolean temTransacaoTefPendente() {
        // Only SiTef, the VELMENO model (whose cases use the PayGo classes) and Destaxa are
        // checked; any other terminal model reports nothing pending. A non-empty list means a
        // payment was captured in this receipt and has not yet been dropped by limparTEF.
        switch (Global.isTEF) {
            case SITEF:
                return lstPagamentosSiTEF != null && !lstPagamentosSiTEF.isEmpty();
            case VELMENO:
                return lstPagamentosTEFPayGo != null && !lstPagamentosTEFPayGo.isEmpty();
            case DESTAXA:
                return lstPagamentosTEFDestaxa != null && !lstPagamentosTEFDestaxa.isEmpty();
            default:
                return false;
        }
    }

    /**
     * Descreve por que NAO da para colher o CPF no pinpad agora: a opcao esta desligada, o TEF deste caixa
     * nao colhe CPF no pinpad, o proprio TEF recusou, ou ja ha pagamento aguardando confirmacao
     *
     * @return o motivo, ou null se a coleta e possivel
     */
    public static String impedimentoParaColetarCpfNoPinPad() {
        // Checks run in a fixed order and the first reason found is returned: the global option,
        // then whether the terminal model supports collection at all, then the model's own answer,
        // and last the pending-payment check, so a disabled option never reaches the model
        // classes.
        if (!CpfPinPad.habilitado()) {
            return "a opcao esta desligada (VELO.INI [TEF] CPF_PINPAD)";
        }
        String impedimento;
        switch (Global.isTEF) {
            case SITEF:
                impedimento = SiTefCpfPinPad.impedimento();
                break;
            case VELMENO:
                impedimento = PayGoCpfPinPad.impedimento();
                break;
            case DESTAXA:
                impedimento = DestaxaCpfPinPad.impedimento();
                break;
            default:
                // Any model without a CPF helper returns here and never reaches the
                // pending-payment check; the message includes the model name.
                return "o TEF deste caixa (" + Global.isTEF + ") nao coleta CPF no pinpad";
        }
        if (impedimento != null) {
            return impedimento;
        }
        if (temTransacaoTefPendente()) {
            return "ha pagamento aguardando confirmacao";
        }
        return null;
    }

    /**
     * Indica se a coleta do CPF no pinpad pode ser feita agora; quando nao pode e a opcao esta ligada,
     * registra o motivo no Velo.log
     */
    public static boolean coletaCpfNoPinPadDisponivel() {
        // Turns the reason from impedimentoParaColetarCpfNoPinPad into a boolean, keeping the
        // reason only for the log.
        String impedimento = impedimentoParaColetarCpfNoPinPad();
        if (impedimento == null) {
            return true;
        }
        // Logging only while the option is on keeps Velo.log quiet on terminals that never enabled
        // CPF collection, where each call would otherwise record the same reason.
        if (CpfPinPad.habilitado()) {
            VeloLog.logTef("CPF no pinpad indisponivel: " + impedimento);
        }
        return false;
    }

    /**
     * Pede o CPF no teclado do pinpad, pelo TEF configurado no terminal
     *
     * @return o CPF informado; ou null se a coleta nao foi possivel, ja havia outra em andamento ou o
     * operador desistiu
     */
    public static String coletarCpfNoPinPad(Window pai) {
        //uma coleta por vez: pedidos repetidos enquanto outra esta em andamento sao ignorados
        if (!coletaEmAndamento.compareAndSet(false, true)) {
            VeloLog.logTef("CPF no pinpad: ja ha uma coleta em andamento; pedido ignorado");
            return null;
        }
        // The finally block releases coletaEmAndamento on every exit, including a returned null or
        // a caught exception, so a failed collection does not block the next request; a request
        // rejected above never enters this try and so never resets the flag held by the running
        // collection.
        try {
            switch (Global.isTEF) {
                case SITEF:
                    return SiTefCpfPinPad.coletar(pai);
                case VELMENO:
                    return PayGoCpfPinPad.coletar(pai);
                case DESTAXA:
                    return DestaxaCpfPinPad.coletar(pai);
                default:
                    return null;
            }
        } catch (Exception e) {
            VeloLog.logErro("Erro ao coletar o CPF no pinpad", e);
            return null;
        } finally {
            coletaEmAndamento.set(false);
        }
    }

    /**
     * Guard for coletarCpfNoPinPad: compareAndSet(false, true) lets one collection in at a time,
     * and concurrent requests get null at once instead of waiting.
     */
    private static final AtomicBoolean coletaEmAndamento = new AtomicBoolean();

    /**
     * true se a forma de recebimento passa por TEF neste PDV: o TEF do terminal (valor 1) ou um modelo forçado
     * pela forma (valor = TEF_MODELO_FORCADO_BASE + código do ElevaTEFModelo)
     */
    public static boolean isFormaTEF(FormaRecebimento fp) {
        // Worked values: isTEF 1 means the terminal's TEF, 0 means no TEF, and a value above the
        // base, such as 103, forces the model whose code is 3. Values from 2 up to exactly 100
        // fall in neither range and return false, as does a null form.
        return fp != null && (fp.getIsTEF() == 1
                || fp.getIsTEF() > TEF_MODELO_FORCADO_BASE);
    }

    /**
     * Sentinel returned by modalidadeSiTef; it lies outside both 0 (CliSiTef conducts) and the
     * modality codes 1 to 3 built there, so recebimentoTEF can tell a cancellation apart from
     * both.
     */
    private static final int MODALIDADE_CANCELADA = -1;

    /**
     * Modelo que atenderá esta forma de recebimento: o forçado pela forma (TEF_MODELO_FORCADO_BASE + código do
     * modelo) ou, nos demais casos, o TEF do terminal
     */
    public static ElevaTEFModelo modeloDaForma(FormaRecebimento fp) {
        // Subtracts the base to recover the model code, e.g. isTEF 103 looks up code 3. An unknown
        // code (valueOfModeloCodigo returning null) or NENHUM falls through to the terminal model
        // instead of failing.
        if (fp != null && fp.getIsTEF() > TEF_MODELO_FORCADO_BASE) {
            ElevaTEFModelo forcado = ElevaTEFModelo.valueOfModeloCodigo(
                    fp.getIsTEF() - TEF_MODELO_FORCADO_BASE);
            if (forcado != null && forcado != ElevaTEFModelo.NENHUM) {
                return forcado;
            }
        }
        return Global.isTEF;
    }

    /**
     * Modelos que podem operar junto com o TEF do terminal. Apenas o Dial convive como secundario; os
     * outros so funcionam como TEF do terminal.
     */
    private static boolean modeloSecundarioSuportado(ElevaTEFModelo modelo) {
        // Consulted by recebimentoTEF to refuse a forced model different from Global.isTEF unless
        // it is DIAL; startup, printing and cleanup carry extra handling only for the Dial list.
        return modelo == ElevaTEFModelo.DIAL;
    }

    /**
     * Indica se alguma forma de recebimento (ou forma de cartao dela) aponta para este modelo de TEF forcado
     */
    public static boolean existeFormaComModeloForcado(ElevaTEFModelo modelo) {
        // False for a null model, or while Global.formasRecebimento has not been loaded.
        if (Global.formasRecebimento == null || modelo == null) {
            return false;
        }
        // A form forces a model by storing base plus the model's code, so one integer comparison
        // per form is enough.
        int valorEsperado = TEF_MODELO_FORCADO_BASE + modelo.getModeloCodigo();
        for (FormaRecebimento fp : Global.formasRecebimento) {
            if (fp == null) {
                continue;
            }
            if (fp.getIsTEF() == valorEsperado) {
                return true;
            }
            // Card sub-forms are searched one level deep only; sub-forms of a sub-form are not
            // visited. Null entries at either level are skipped.
            if (fp.getFormaRecebimentoCartao() != null) {
                for (FormaRecebimento fpCartao : fp.getFormaRecebimentoCartao()) {
                    if (fpCartao != null && fpCartao.getIsTEF() == valorEsperado) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean usaDialComoSecundario() {
        // True only when the terminal model is something else and at least one configured form
        // forces DIAL; inicializarTEF and limparTEF use it to handle Dial alongside the main TEF.
        return Global.isTEF != ElevaTEFModelo.DIAL
                && existeFormaComModeloForcado(ElevaTEFModelo.DIAL);
    }

    private static void inicializarDial() {
        // Configures the Dial client, warns the operator when its manager is not active, then
        // cancels pending Dial transactions, so each start begins without open Dial operations;
        // the warning does not stop the cancellation step.
        ElevaTEFDial.configuraTEFDial();

        if (!ElevaTEFDial.gpAtivo()) {
            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Gerenciador padrão não está ativo.", "Atenção",
                    JOptionPane.INFORMATION_MESSAGE);
        }
        ElevaTEFDial.cancelarPendentes(true);
    }

    /**
     * Inicializar o TEF
     */
    public static boolean inicializarTEF() {
        try {
            // Startup dispatch on the terminal model. Each case prepares that model's client;
            // exceptions thrown out of any case are caught below, printed and ignored, so the PDV
            // keeps running without that TEF.
            switch (Global.isTEF) {
                case SITEF:
                    Global.jElevaSiTEF = new JCliSiTefI();
                    ElevaSiTEFEvents.configuraSiTEF();
                    break;
                case VELMENO:
                    ElevaTEFPayGoEvents.inicializarPayGo();
                    break;
                case DESTAXA:
                    // Destaxa and ELGIN catch Throwable inside their case, which also covers Error
                    // subclasses the outer catch of Exception would not, and lets the secondary
                    // Dial check below still run after such a failure.
                    try {
                        elevaTefDestaxa = new ElevaTefDestaxa();
                        elevaTefDestaxa.configDll();
                        break;
                    } catch (Throwable t) {
                        System.out.println("ERRO NA CONFIG DESTAXA: " + t.getClass().getName());
                        t.printStackTrace();
                    }
                    break;
                case DTEF:
                    ElevaDTEFEvents.configuraDTEF();
                    break;
                case DIAL:
                    inicializarDial();
                    break;
                case SCOPE:
                    ElevaTEFScopeEvents.configuraTEFScope();
                    break;
                case AUTTAR:
                    /**
                     * Inicializando sistema
                     */
                    ElevaTEFAuttarEvents.configura();
                    // Auttar opens a dialog with the INICIALIZACAO operation and a zero amount;
                    // the pending-transaction check runs only after setVisible returns.
                    elevaTefAuttar = new ElevaTEFAuttar(PrincipalView.getPrincipal(), true, BigDecimal.ZERO, "",
                            ElevaTEFAuttarTipoOperacao.INICIALIZACAO, 0);
                    elevaTefAuttar.setVisible(true);
                    //Verificando se existem pendências de transações e tentando confirmar
                    ElevaTEFAuttarEvents.verificaTransacoesPendentes();
                    break;
                case ELGIN:
                    try {
                        elevaTEFElgin = new ElevaTEFElgin();
                        elevaTEFElgin.configTEF();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            /**
             * Formas de recebimento podem usar o dial mesmo que o TEF principal seja outro, ficando assim o
             * dial também inicializado.
             */
            if (usaDialComoSecundario()) {
                // Reached only when the switch did not throw to the outer catch; because Destaxa
                // and ELGIN failures are caught inside their cases, Dial still starts after them.
                inicializarDial();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Método para imprimir cupom de TEF na venda
     */
    public static boolean imprimeComprovantesTEF(boolean isReimpressao) {
        // Prints each captured payment of the terminal model and, for most models, confirms it to
        // the TEF right after printing it, so printing is also the step that commits the receipt's
        // card transactions.
        PrincipalController.setTextoDescricao("Imprimindo Cupom TEF");
        switch (Global.isTEF) {
            case SITEF:
                // SiTef skips undone payments and confirms the whole cupom once, through its last
                // active payment, instead of once per payment.
                confirmarPagamentosSiTEF(isReimpressao);
                break;
            case VELMENO:
                // PayGo and Destaxa payments confirm themselves; the list is not emptied here, so
                // these entries remain until limparTEF replaces it.
                for (ElevaTEFPayGoPagamento pgtTef : lstPagamentosTEFPayGo) {
                    gerarImpressao(pgtTef.getMsgViaClienteReduzido(), pgtTef.getMsgViaCliente(), pgtTef.getMsgViaCaixa(),
                            isReimpressao);
                    pgtTef.confirmarTransacao();
                }
                break;
            case DESTAXA:
                for (ElevaTEFDestaxaPagamento pgtTef : lstPagamentosTEFDestaxa) {
                    gerarImpressao(pgtTef.getMsgViaClienteReduzido(), pgtTef.getMsgViaCliente(), pgtTef.getMsgViaCaixa(),
                            isReimpressao);
                    pgtTef.confirmarTransacao();
                }
                break;
            case DTEF:
                for (ElevaDTEFPagamento pgtTef : lstPagamentosDTEF) {
                    gerarImpressao(pgtTef.getMsgViaClienteReduzido(), pgtTef.getMsgViaCliente(), pgtTef.getMsgViaCaixa(),
                            isReimpressao);
                    ElevaDTEFEvents.confirmaTransacao(pgtTef.getNSU_TEF(), pgtTef.getTipoRegistro());
                }
                // After each DTEF payment was confirmed on its own, TefManager.FinalizaTransacao
                // is called once for the whole list, even when the list is empty.
                TefManager.FinalizaTransacao();
                break;
            case DIAL:
                for (ElevaTEFDialPagamento pgtTef : lstPagamentosTEFDial) {
                    gerarImpressao(pgtTef.getMsgViaClienteReduzido(), pgtTef.getMsgViaCliente(), pgtTef.getMsgViaCaixa(),
                            isReimpressao);
                    // Dial confirms by the id the payment was created with, which recebimentoTEF
                    // builds from the sale id and row index.
                    ElevaTEFDial.confirmarTransacao(pgtTef.getId(), true);
                }
                break;
            case SCOPE:
                // finalizarSessao(true) is called once per payment in this loop, and with an empty
                // list it is not called at all.
                for (ElevaTEFScopePagamento pgtTef : lstPagamentosTEFScope) {
                    gerarImpressao(pgtTef.getMsgViaClienteReduzido(), pgtTef.getMsgViaCliente(), pgtTef.getMsgViaCaixa(),
                            isReimpressao);
                    //Confirmando transações
                    ElevaTEFScopeEvents.finalizarSessao(true);
                }
                break;
            case AUTTAR:
                for (ElevaTEFAuttarPagamento pgtTef : lstPagamentosTEFAuttar) {
                    gerarImpressao(pgtTef.getMsgViaClienteReduzido(), pgtTef.getMsgViaCliente(), pgtTef.getMsgViaCaixa(),
                            isReimpressao);
                    //Confirmando transações
                    ElevaTEFAuttarEvents.finalizarTransacao("1", pgtTef.getNum_trans(), pgtTef.getData_cli());
                }
                break;
            case ELGIN:
                // ELGIN payments are only printed; no confirmation call is made for them in this
                // method.
                for (ElevaTEFElginPagamento pgtTef : lstPagamentoTEFElgin) {
                    gerarImpressao(pgtTef.getMsgViaClienteReduzido(), pgtTef.getMsgViaCliente(), pgtTef.getMsgViaCaixa(),
                            isReimpressao);
                }
                break;
            default:
                break;
        }
        /**
         * Pagamentos feitos pela forma de recebimento forçada (dial secundário ao TEF do terminal)
         */
        if (Global.isTEF != ElevaTEFModelo.DIAL && !lstPagamentosTEFDial.isEmpty()) {
            // Secondary Dial payments, made through forms that force DIAL while the terminal uses
            // another model, are printed and confirmed after the main model's payments. When the
            // terminal model is DIAL itself the case above already handled this list, and the
            // guard keeps it from being printed twice.
            for (ElevaTEFDialPagamento pgtTef : lstPagamentosTEFDial) {
                gerarImpressao(pgtTef.getMsgViaClienteReduzido(), pgtTef.getMsgViaCliente(), pgtTef.getMsgViaCaixa(),
                        isReimpressao);
                ElevaTEFDial.confirmarTransacao(pgtTef.getId(), true);
            }
        }
        return true;
    }

    /**
     * Método para retornar o conteúdo do Cupom de TEF Reduzido
     */
    public static String imprimeComprovantesTEFReduzido() {
        // Builds the reduced customer copies, one per payment followed by a newline, starting from
        // an empty string, so with no payments the result is empty. ELGIN falls to the default
        // case and contributes nothing.
        String cupomReduzido = "";
        switch (Global.isTEF) {
            case SITEF:
                for (ElevaTEFPagamento pgtTef : lstPagamentosSiTEF) {
                    cupomReduzido = cupomReduzido + pgtTef.getMsgViaClienteReduzido() + "\n";
                }
                break;
            case VELMENO:
                for (ElevaTEFPagamento pgtTef : lstPagamentosTEFPayGo) {
                    cupomReduzido = cupomReduzido + pgtTef.getMsgViaClienteReduzido() + "\n";
                }
                break;
            case DESTAXA:
                for (ElevaTEFDestaxaPagamento pgtTef : lstPagamentosTEFDestaxa) {
                    cupomReduzido = cupomReduzido + pgtTef.getMsgViaClienteReduzido() + "\n";
                }
                break;
            case DTEF:
                for (ElevaDTEFPagamento pgtTef : lstPagamentosDTEF) {
                    cupomReduzido = cupomReduzido + pgtTef.getMsgViaClienteReduzido() + "\n";
                }
                break;
            case DIAL:
                for (ElevaTEFPagamento pgtTef : lstPagamentosTEFDial) {
                    cupomReduzido = cupomReduzido + pgtTef.getMsgViaClienteReduzido() + "\n";
                }
                break;
            case SCOPE:
                for (ElevaTEFPagamento pgtTef : lstPagamentosTEFScope) {
                    cupomReduzido = cupomReduzido + pgtTef.getMsgViaClienteReduzido() + "\n";
                }
                break;
            case AUTTAR:
                for (ElevaTEFAuttarPagamento pgtTef : lstPagamentosTEFAuttar) {
                    cupomReduzido = cupomReduzido + pgtTef.getMsgViaClienteReduzido() + "\n";
                }
                break;
            default:
                break;
        }
        // Secondary Dial payments are appended after the main model's text, with the same guard as
        // imprimeComprovantesTEF against adding them twice.
        if (Global.isTEF != ElevaTEFModelo.DIAL) {
            for (ElevaTEFPagamento pgtTef : lstPagamentosTEFDial) {
                cupomReduzido = cupomReduzido + pgtTef.getMsgViaClienteReduzido() + "\n";
            }
        }
        return cupomReduzido;
    }

    /**
     * Método para exibir a tela de administrativo usando o TEF
     */
    public static boolean adiministrativoTEF() {
        // invokeLater queues the label change on the Swing event thread; nothing below waits for
        // it.
        SwingUtilities.invokeLater(() -> PrincipalController.setTextoDescricao("Administrativo TEF"));

        // Pending transactions of the current receipt are dropped before the administrative dialog
        // opens: limparTEF starts a background worker and aguardarLimpezaTEF blocks until that
        // worker ends, so the admin operation does not run alongside the cleanup it started.
        limparTEF();
        aguardarLimpezaTEF();
        switch (Global.isTEF) {
            case SITEF:
                elevaSiTef = new ElevaSiTEF(PrincipalView.getPrincipal(), true, BigDecimal.ZERO, "", 110, 0);
                elevaSiTef.setVisible(true);
                break;
            case VELMENO:
                elevaTEFPayGo =
                        new ElevaTEFPayGo(PrincipalView.getPrincipal(), true, PWOper.ADMIN, BigDecimal.ZERO, "TEF", 0);
                elevaTEFPayGo.setVisible(true);
                //Removendo pendência anterior e permitindo fazer nova operação
                ElevaTEFPayGoEvents.deletaPendencia("ADM." + "tef");
                break;
            case DESTAXA:
                elevaTefDestaxa = new ElevaTefDestaxa(PrincipalView.getPrincipal(), true, BigDecimal.ZERO, "",
                        ElevaTEFDestaxaTipoOperacao.ADM, 0);
                elevaTefDestaxa.setVisible(true);
                break;
            case DTEF:
                elevaDTEF = new ElevaDTEF(PrincipalView.getPrincipal(), true, BigDecimal.ZERO, "",
                        ElevaDTEFTipoOperacao.ADM, 0);
                elevaDTEF.setVisible(true);
                break;
            case DIAL:
                // Dial has no dialog here: abrirADM returns an id, and the admin data is stored as
                // a Dial payment so that imprimeComprovantesTEF below prints and confirms it like
                // a sale payment.
                String id = ElevaTEFDial.abrirADM();
                lstPagamentosTEFDial.add(new ElevaTEFDialPagamento(id, ElevaTEFDial.getDados()));
                break;
            case SCOPE:
                elevaTefScope =
                        new ElevaTEFScope(PrincipalView.getPrincipal(), true, BigDecimal.ZERO, "TEF", 2, 0);
                elevaTefScope.setVisible(true);
                break;
            case AUTTAR:
                elevaTefAuttar = new ElevaTEFAuttar(PrincipalView.getPrincipal(), true, BigDecimal.ZERO, "",
                        ElevaTEFAuttarTipoOperacao.ADM, 0);
                elevaTefAuttar.setVisible(true);
                break;
            case ELGIN:
                elevaTEFElgin = new ElevaTEFElgin(PrincipalView.getPrincipal(), true, BigDecimal.ZERO, "",
                        ElevaTEFElginTipoOperacao.ADM, 0);
                elevaTEFElgin.setVisible(true);
                break;
            default:
                break;
        }
        // Reprint mode prints the full customer copy even when the reduced coupon is enabled, and
        // it also runs the per-model confirmation, so whatever the admin dialog appended to a
        // model list is confirmed here.
        imprimeComprovantesTEF(true);
        return true;
    }

    /**
     * Define a modalidade do pagamento SiTef antes do cartão: a da forma de recebimento, a única aceita no
     * caixa ou a escolhida pelo operador entre débito, crédito e carteira digital
     *
     * @return MODALIDADE_CANCELADA se o operador cancelou, 0 para o CliSiTef conduzir, ou a modalidade
     */
    private static int modalidadeSiTef(JDialog parent, FormaRecebimento formaOperadora) {
        // With the SiTef pre-selection flow off, 0 is returned so that CliSiTef conducts the
        // modality choice itself.
        if (!SiTefFluxo.ligado()) {
            VeloLog.logTef("SiTef: " + SiTefFluxo.descricao(0, ""));
            return 0;
        }
        // A modality fixed on the payment form wins over the caixa configuration; 0 from
        // modalidadeDaForma means the form fixes none.
        int daForma = SiTefFluxo.modalidadeDaForma(formaOperadora);
        if (daForma != 0) {
            VeloLog.logTef("SiTef: " + SiTefFluxo.descricao(daForma, "da forma de recebimento"));
            return daForma;
        }
        // With no accepted modality configured at all, 0 again hands the choice to CliSiTef rather
        // than showing an empty menu.
        SiTefConfig cfg = SiTefConfig.get();
        if (!cfg.algumaModalidadeAceita()) {
            VeloLog.logTef("SiTef: nenhuma forma aceita configurada; CliSiTef conduz");
            return 0;
        }
        java.util.List<String> rotulos = new java.util.ArrayList<>();
        java.util.List<Integer> modalidades = new java.util.ArrayList<>();
        // Modalities and labels grow in parallel, so menu option i maps to modalidades.get(i - 1);
        // labels are numbered by the current size, so with debit off and credit and wallet on,
        // credit is option 1 and wallet option 2.
        if (cfg.isAceitaDebito()) {
            modalidades.add(1);
            rotulos.add(ElevaTEFOpcoes.rotulo(modalidades.size(), "Cartao de Debito"));
        }
        if (cfg.isAceitaCredito()) {
            modalidades.add(2);
            rotulos.add(ElevaTEFOpcoes.rotulo(modalidades.size(), "Cartao de Credito"));
        }
        if (cfg.isAceitaCarteira()) {
            modalidades.add(3);
            rotulos.add(ElevaTEFOpcoes.rotulo(modalidades.size(), "Carteira digital (PIX)"));
        }
        //so uma alternativa: a escolha nao tem o que escolher
        if (modalidades.size() == 1) {
            // A single accepted modality is returned without any dialog, e.g. credit only gives 2.
            int unica = modalidades.get(0);
            VeloLog.logTef("SiTef: " + SiTefFluxo.descricao(unica, "unica forma aceita no caixa"));
            return unica;
        }
        ElevaTEFOpcoes escolha = new ElevaTEFOpcoes(parent, true,
                rotulos.toArray(new String[0]), "Forma do pagamento");
        escolha.setVisible(true);
        // An explicit cancel or any retInt outside 1..size counts as cancellation, so a closed
        // dialog never indexes the list.
        if (escolha.cancelarTEF || escolha.retInt < 1 || escolha.retInt > modalidades.size()) {
            VeloLog.logTef("SiTef: operador cancelou na escolha da modalidade");
            return MODALIDADE_CANCELADA;
        }
        // Example: menu [credit, wallet] and retInt 2 give modalidades.get(1), that is 3.
        int modalidade = modalidades.get(escolha.retInt - 1);
        VeloLog.logTef("SiTef: " + SiTefFluxo.descricao(modalidade, "escolhida pelo operador"));
        return modalidade;
    }

    /**
     * No crédito, se o caixa parcela, pergunta em quantas vezes ANTES do cartao
     *
     * @return a modalidade com o codigo do credito e as parcelas (cancelada se o operador desistiu)
     */
    private static SiTefEscolha parcelasSiTef(JDialog parent, int modalidade) {
        // Only modality 2, credit, has instalments; debit and wallet pass through with option code
        // 0 and 0 instalments.
        if (modalidade != 2) {
            return new SiTefEscolha(modalidade, 0, 0);
        }
        SiTefConfig cfg = SiTefConfig.get();
        // When the caixa does not allow instalments the choice is forced to cash credit, code 26,
        // without asking.
        if (!cfg.permiteParcelar()) {
            VeloLog.logTef("SiTef: credito a vista (cod 26), caixa nao parcela");
            return new SiTefEscolha(modalidade, 26, 0);
        }
        // One label per instalment count from 1 to getMaxParcelas, the first marked as cash. With
        // a maximum of 4 the menu reads '1x (a vista)', '2x', '3x', '4x', and retInt equals the
        // chosen count.
        String[] rotulos = new String[cfg.getMaxParcelas()];
        rotulos[0] = ElevaTEFOpcoes.rotulo(1, "1x (a vista)");
        for (int vezes = 2; vezes <= cfg.getMaxParcelas(); vezes++) {
            rotulos[vezes - 1] = ElevaTEFOpcoes.rotulo(vezes, vezes + "x");
        }
        ElevaTEFOpcoes escolha = new ElevaTEFOpcoes(parent, true, rotulos, "Em quantas vezes?");
        escolha.setVisible(true);
        // Same validation as modalidadeSiTef: a cancel or an out-of-range retInt returns
        // SiTefEscolha.CANCELADA.
        if (escolha.cancelarTEF || escolha.retInt < 1 || escolha.retInt > rotulos.length) {
            VeloLog.logTef("SiTef: operador cancelou na escolha das parcelas");
            return SiTefEscolha.CANCELADA;
        }
        int vezes = escolha.retInt;
        // Picking 1 gives code 26 with 0 instalments, the same result as a caixa that does not
        // allow instalments.
        if (vezes == 1) {
            VeloLog.logTef("SiTef: credito a vista (cod 26), escolhido antes do cartao");
            return new SiTefEscolha(modalidade, 26, 0);
        }
        //o codigo do parcelado depende de quem financia: administradora (28) ou estabelecimento
        int codigo = cfg.codigoDoParcelado();
        // The log names the financing party from the code alone: 28 reads as administradora and
        // any other value from codigoDoParcelado as estabelecimento.
        VeloLog.logTef("SiTef: credito parcelado em " + vezes + "x pelo "
                + (codigo == 28 ? "administradora" : "estabelecimento")
                + " (cod " + codigo + "), escolhido antes do cartao");
        // Example: a maximum of 6 and the operator picking 3 return modality 2,
        // codigoDoParcelado() and 3 instalments, which recebimentoTEF hands to ElevaSiTEF before
        // any card is read.
        return new SiTefEscolha(modalidade, codigo, vezes);
    }

    /**
     * Pegar trasações do TEF referente a forma de pagamento selecionada
     *
     * @param parent             - Parent que está chamando a tela
     * @param formaOperadora     - Forma de pagamento selecionada pelo operador
     * @param valorRecebido      - Valor a ser recebido
     * @param indiceRecebimento  - Numero da linha da grid de recebimento do PDV
     */
    public static ElevaTEFTransacao recebimentoTEF(JDialog parent, final FormaRecebimento formaOperadora,
                                                   final BigDecimal valorRecebido, final int indiceRecebimento) {
        // Returned on every path; isConcluida tells the caller whether a payment was captured, and
        // only then are the TEF form and prazo filled in.
        ElevaTEFTransacao transacao = new ElevaTEFTransacao();

        /**
         * Modelo que atenderá esta forma de recebimento: o forçado pela forma ou o TEF configurado no terminal
         */
        ElevaTEFModelo modelo = modeloDaForma(formaOperadora);
        // The model is stored before any check, so even a refused transaction reports which model
        // was chosen.
        transacao.setModelo(modelo);

        /**
         * Não mistura TEFs: um modelo diferente do configurado no terminal só é aceito se puder
         * conviver em modo secundário, como no caso do dial
         */
        if (modelo != Global.isTEF && !modeloSecundarioSuportado(modelo)) {
            // A forced model other than the terminal's is refused unless it is DIAL; no TEF client
            // is touched and the row stays unpaid.
            JOptionPane.showMessageDialog(parent,
                    "A forma de recebimento está configurada para " + modelo
                            + ", que ainda não pode ser usado junto com o TEF do terminal.",
                    "Atenção", JOptionPane.WARNING_MESSAGE);
            transacao.setConcluida(false);
            return transacao;
        }
        // Without a working pinpad every model except DIAL is refused with no message; Dial does
        // not depend on Global.isPinPadOk here.
        if (!Global.isPinPadOk && modelo != ElevaTEFModelo.DIAL) {
            transacao.setConcluida(false);
            return transacao;
        }
        switch (modelo) {
            case SITEF:
                // SiTef asks modality and instalments before opening the card dialog; cancelling
                // either step returns without creating ElevaSiTEF.
                int modalidade = modalidadeSiTef(parent, formaOperadora);
                if (modalidade == MODALIDADE_CANCELADA) {
                    transacao.setConcluida(false);
                    return transacao;
                }
                SiTefEscolha escolha = parcelasSiTef(parent, modalidade);
                if (escolha.isCancelada()) {
                    transacao.setConcluida(false);
                    return transacao;
                }
                // SiTefFluxo turns the modality into the SiTef function and additional parameters,
                // including the credit option code from parcelasSiTef; the instalment count goes
                // as its own argument.
                elevaSiTef = new ElevaSiTEF(parent, true, valorRecebido, "TEF", SiTefFluxo.funcao(modalidade),
                        indiceRecebimento, SiTefFluxo.paramAdic(modalidade, escolha.getOpcaoCredito()),
                        escolha.getParcelas());
                elevaSiTef.setVisible(true);
                if (!elevaSiTef.canceladoOperador && elevaSiTef.operacaoOk) {
                    // The result is read right after setVisible returns, and the newest element of
                    // lstPagamentosSiTEF is taken as this transaction's payment.
                    ElevaSiTEFPagamento tefPagamento = lstPagamentosSiTEF.get(lstPagamentosSiTEF.size() - 1);
                    transacao.builder(tefPagamento);
                    transacao.setConcluida(true);
                } else {
                    transacao.setConcluida(false);
                }
                // The dialog is disposed in both outcomes, after its flags were read.
                elevaSiTef.dispose();
                break;
            case VELMENO:
                elevaTEFPayGo =
                        new ElevaTEFPayGo(parent, true, PWOper.SALE, valorRecebido, "TEF", indiceRecebimento);
                elevaTEFPayGo.setVisible(true);
                // elevaTEFPayGo keeps the dialog reference until limparTEF sets it to null.
                if (!elevaTEFPayGo.canceladoOperador && elevaTEFPayGo.operacaoOk) {
                    ElevaTEFPayGoPagamento tefPagamento =
                            lstPagamentosTEFPayGo.get(lstPagamentosTEFPayGo.size() - 1);
                    transacao.builder(tefPagamento);
                    transacao.setConcluida(true);
                } else {
                    transacao.setConcluida(false);
                }
                break;
            case DESTAXA:
                elevaTefDestaxa = new ElevaTefDestaxa(parent, true, valorRecebido, "TEF",
                        indiceRecebimento);
                elevaTefDestaxa.setVisible(true);
                if (!ElevaTefDestaxa.canceladoOperador && ElevaTefDestaxa.operacaoOk) {
                    ElevaTEFDestaxaPagamento tefPagamento =
                            lstPagamentosTEFDestaxa.get(lstPagamentosTEFDestaxa.size() - 1);
                    transacao.builder(tefPagamento);
                    // Destaxa overrides the form description with the fixed text 'TEF Destaxa'
                    // after builder fills the rest.
                    transacao.setFormaRecebimento("TEF Destaxa");
                    transacao.setConcluida(true);
                } else {
                    transacao.setConcluida(false);
                }
                elevaTefDestaxa.dispose();
                break;
            case DTEF:
                elevaDTEF =
                        new ElevaDTEF(parent, true, valorRecebido, "TEF", ElevaDTEFTipoOperacao.TRANSACAO, indiceRecebimento);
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
                // The Dial id is the sale id without dots followed by the receipt row index, e.g.
                // sale '123.45' and row 2 give '123452', so each row of a sale gets its own id.
                String id = Global.venda.getVendaUnicoId().replaceAll("\\.", "") + indiceRecebimento;
                ElevaTEFDial.realizarTransacao(id, valorRecebido);
                /**
                 * Os dados da transação são copiados para um pagamento próprio desta linha antes da próxima
                 * transação ocorrer
                 */
                if (ElevaTEFDial.operacaoOk) {
                    // cloneDados copies the Dial data into this row's own payment, as the existing
                    // comment requires before the next transaction; the payment is added to the
                    // list here rather than by a dialog.
                    ElevaTEFDialPagamento tefPagamento =
                            new ElevaTEFDialPagamento(id, ElevaTEFDial.cloneDados());
                    lstPagamentosTEFDial.add(tefPagamento);
                    transacao.builder(tefPagamento);
                    transacao.setConcluida(true);
                } else {
                    transacao.setConcluida(false);
                }
                break;
            case SCOPE:
                elevaTefScope =
                        new ElevaTEFScope(parent, true, valorRecebido, "TEF", 1, indiceRecebimento);
                elevaTefScope.setVisible(true);
                if (!elevaTefScope.canceladoOperador && elevaTefScope.operacaoOk) {
                    ElevaTEFScopePagamento tefPagamento =
                            lstPagamentosTEFScope.get(lstPagamentosTEFScope.size() - 1);
                    transacao.builder(tefPagamento);
                    transacao.setConcluida(true);
                } else {
                    transacao.setConcluida(false);
                }
                elevaTefScope.dispose();
                break;
            case AUTTAR:
                elevaTefAuttar = new ElevaTEFAuttar(parent, true, valorRecebido, "TEF",
                        ElevaTEFAuttarTipoOperacao.TRANSACAO, indiceRecebimento);
                elevaTefAuttar.setVisible(true);
                if (!elevaTefAuttar.canceladoOperador && elevaTefAuttar.operacaoOk) {
                    ElevaTEFAuttarPagamento tefPagamento =
                            lstPagamentosTEFAuttar.get(lstPagamentosTEFAuttar.size() - 1);
                    transacao.builder(tefPagamento);
                    transacao.setConcluida(true);
                } else {
                    transacao.setConcluida(false);
                }
                elevaTefAuttar.dispose();
                break;
            case ELGIN:
                elevaTEFElgin = new ElevaTEFElgin(parent, true, valorRecebido, "TEF", indiceRecebimento);
                elevaTEFElgin.setVisible(true);
                // ELGIN also requires a non-empty list before taking the last element, and copies
                // NSU and the form description explicitly after builder.
                if (!ElevaTEFElgin.canceladoOperador && ElevaTEFElgin.operacaoOk && !lstPagamentoTEFElgin.isEmpty()) {
                    ElevaTEFElginPagamento tefPagamentoElgin =
                            lstPagamentoTEFElgin.get(lstPagamentoTEFElgin.size() - 1);
                    transacao.builder(tefPagamentoElgin);
                    transacao.setNSU(tefPagamentoElgin.getNSU_TEF());
                    transacao.setFormaRecebimento(tefPagamentoElgin.getFormaPagamento());
                    transacao.setConcluida(true);
                } else {
                    transacao.setConcluida(false);
                }
                elevaTEFElgin.dispose();
                break;
            default:
                break;
        }

        /**
         * Se a transação foi concluída, identificar forma de pagamento e já retornar o prazo
         */
        if (transacao.isConcluida()) {
            //Identificar FormaRecebimentoTEF
            if (formaOperadora.getFormaRecebimentoCartao() != null
                    && !formaOperadora.getFormaRecebimentoCartao().isEmpty()) {
                // Picks the card sub-form matching the captured brand and modality; forEachOrdered
                // assigns every match in list order, so when several match the last one is kept.
                formaOperadora.getFormaRecebimentoCartao().stream().filter((fpCartaoTef)
                        -> (fpCartaoTef.verificaFPTEF(transacao.getCodigoBandeiraVelo(),
                        transacao.getModalidadePagamentoVelo()))).forEachOrdered((fpCartaoTef) -> {
                    transacao.setFormaRecebimentoTEF(fpCartaoTef);
                });
            }
            //Se não tiver forma específica para a TEF, adicionar o código da operadora
            if (transacao.getFormaRecebimentoTEF() == null) {
                //Setando detalhes para forma genérica de recebimento
                formaOperadora.setCodigoNfe(transacao.getTPagNFCe());
                // Without a matching sub-form the operator's own form object is changed in place:
                // NFC-e payment code and brand come from the transaction and the description
                // becomes 'T.E.F'.
                formaOperadora.settBand(transacao.getTBandNFCe());
                formaOperadora.setFormaRecebimento("T.E.F"); //Trocando descrição caso tenha uma
                transacao.setFormaRecebimentoTEF(formaOperadora);
            }
            //Identificar PrazoTEF
            transacao.getFormaRecebimentoTEF().getPrazos().stream().filter((t)
                    -> (t.verificaPrazoNumParcelas(transacao.getNumParcelas()))).forEachOrdered((t) -> {
                // Same last-match rule for the prazo: among the form's prazos accepting the
                // transaction's instalment count, the last one in the list wins.
                transacao.setPrazoTEF(t);
            });
            //Se não tiver prazo específico para o número de parcelas, criar um com ele
            if (transacao.getPrazoTEF() == null) {
                // With no matching prazo a new one is built with code 0, e.g. 3 instalments give
                // description '3 x' and count 3, so a concluded transaction leaves here with a
                // prazo.
                transacao.setPrazoTEF(new PrazoRecebimento(0, transacao.getNumParcelas() + " x",
                        transacao.getNumParcelas()));
            }
        }
        return transacao;
    }

    /**
     * Imprime os comprovantes dos pagamentos SiTef não estornados e confirma o cupom pelo último deles
     */
    private static void confirmarPagamentosSiTEF(boolean isReimpressao) {
        // Tracks the last payment not undone; each active payment is printed in list order while
        // this variable is overwritten.
        ElevaSiTEFPagamento aConfirmar = null;
        for (ElevaSiTEFPagamento pgtTef : lstPagamentosSiTEF) {
            if (pgtTef.isEstornado()) {
                continue;
            }
            gerarImpressao(pgtTef.getMsgViaClienteReduzido(), pgtTef.getMsgViaCliente(), pgtTef.getMsgViaCaixa(),
                    isReimpressao);
            aConfirmar = pgtTef;
        }
        if (aConfirmar == null) {
            VeloLog.logTef("SiTef: nenhum pagamento a confirmar nesta venda");
            return;
        }
        // One finalizarCupom with 1 confirms the cupom through the last active payment, covering
        // the earlier ones with it. A non-zero return is logged and shown, but the steps below
        // still run.
        int ret = ElevaSiTEF.finalizarCupom(1, aConfirmar);
        if (ret != 0) {
            VeloLog.logErro("SiTef: falha ao confirmar o cupom "
                    + aConfirmar.getCupomFiscal() + " (retorno " + ret + ")");
            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(),
                    "A confirmação da transação de TEF não foi concluída (retorno " + ret + ").\n"
                            + "Confira a venda no portal do SiTef e comunique o suporte.",
                    "Atenção", JOptionPane.WARNING_MESSAGE);
        }
        /**
         * O arquivo temporario sai DEPOIS da confirmacao
         */
        ElevaSiTEF.apagaArquivoTemporario();
        // The list is replaced even when the confirmation failed, so these payments are not
        // confirmed or undone again from memory.
        lstPagamentosSiTEF = new ArrayList<>();
        descarregarMensagensSiTEF();
    }

    /**
     * Esvazia a fila de confirmacoes/desfazimentos que a CliSiTef acumula; um retorno diferente de 0 e
     * apenas registrado no Velo.log
     */
    public static void descarregarMensagensSiTEF() {
        // Acts only for SiTef and only after inicializarTEF created the CliSiTef client; in any
        // other case it returns at once, so callers may invoke it without checking the model.
        if (Global.isTEF != ElevaTEFModelo.SITEF || Global.jElevaSiTEF == null) {
            return;
        }
        try {
            // A non-zero result means confirmations or undo messages are still queued; it is
            // logged, not retried.
            int ret = Global.jElevaSiTEF.descarregaMensagens();
            if (ret != 0) {
                VeloLog.logTef("SiTef: DescarregaMensagens retornou " + ret
                        + " - ha confirmacao/desfazimento ainda na fila");
            }
        } catch (Throwable t) {
            // Catching Throwable stops Error subclasses as well as exceptions from the client
            // here; it is wrapped in an Exception to fit logErro as used elsewhere.
            VeloLog.logErro("Erro ao descarregar as mensagens pendentes do SiTef", new Exception(t));
        }
    }

    /**
     * Desfaz as pendencias do SiTef pelo cupom do ultimo pagamento nao estornado; sem pagamento em memoria,
     * usa o cupom tirado do id da venda (parte antes do ".") e a data atual
     */
    private static void desfazerPendenciasSiTEF() {
        // The reference is the last payment not undone, the same one confirmarPagamentosSiTEF
        // would confirm.
        ElevaSiTEFPagamento referencia = null;
        for (ElevaSiTEFPagamento pgtTef : lstPagamentosSiTEF) {
            if (pgtTef.isEstornado()) {
                continue;
            }
            referencia = pgtTef;
        }
        // Fallback with no payment in memory: the part of the sale id before the first dot, e.g.
        // '4521.3' gives '4521'. Without a sale or id the cupom is empty and the method returns
        // without contacting CliSiTef.
        String cupom = referencia != null
                ? referencia.getCupomFiscal()
                : (Global.venda != null && Global.venda.getVendaUnicoId() != null
                ? Global.venda.getVendaUnicoId().split("\\.")[0] : "");
        if (cupom == null || cupom.isEmpty()) {
            return;
        }
        // The fiscal date stored on the payment is preferred; otherwise today's date in
        // Global.gravaDataTef's format.
        String data = referencia != null && referencia.getDataFiscal() != null && !referencia.getDataFiscal().isEmpty()
                ? referencia.getDataFiscal()
                : Global.gravaDataTef.format(new Date());
        /**
         * Consulta ANTES de desfazer: sem pendencias nao ha nada a finalizar
         */
        if (Global.jElevaSiTEF.obtemQuantidadeTransacoesPendentes(data, cupom) < 1) {
            return;
        }
        // With a payment in memory, finalizarCupom with 0 undoes through ElevaSiTEF; without one,
        // CliSiTef is called directly with 0, the cupom, the date and the current time in
        // Global.gravaHoraTef's format.
        if (referencia != null) {
            ElevaSiTEF.finalizarCupom(0, referencia);
        } else {
            VeloLog.logTef("SiTef: desfazendo pendencias do cupom " + cupom
                    + " sem pagamento em memoria");
            Global.jElevaSiTEF.finalizaFuncaoSiTefInterativo((short) 0, cupom, data,
                    Global.gravaHoraTef.format(new Date()), "");
        }
        /**
         * Desfeito o cupom, o arquivo temporario nao e mais necessario
         */
        ElevaSiTEF.apagaArquivoTemporario();
        descarregarMensagensSiTEF();
    }

    /**
     * Desfaz, em segundo plano, as transacoes de TEF ja realizadas quando o recebimento e abandonado. So age
     * no modelo SiTef
     */
    public static void desfazerTEFAoAbandonarRecebimento() {
        //so o SiTef e tratado aqui
        if (Global.isTEF != ElevaTEFModelo.SITEF) {
            return;
        }
        // Runs on a SwingWorker so the CliSiTef undo stays off the event thread. It is not stored
        // in ultimaLimpezaTEF, so aguardarLimpezaTEF does not wait for it.
        SwingWorker sw = new SwingWorker() {
            @Override
            protected String doInBackground() throws Exception {
                //uma limpeza por vez
                if (!limpezaTEFEmAndamento.compareAndSet(false, true)) {
                    // A cleanup already running, from limparTEF or an earlier call, makes this
                    // worker return without undoing; limparTEF's SiTef case runs the same undo.
                    return "";
                }
                try {
                    // Undo first, then forget the payments and the dialog and reset the payment
                    // counter; if the undo throws, the catch logs it and the list keeps its
                    // payments.
                    desfazerPendenciasSiTEF();
                    lstPagamentosSiTEF = new ArrayList<>();
                    elevaSiTef = null;
                    Global.numPagTEF = 0;
                } catch (Exception e) {
                    VeloLog.logErro("Erro ao desfazer o TEF do recebimento abandonado", e);
                } finally {
                    limpezaTEFEmAndamento.set(false);
                }
                return "";
            }
        };
        sw.execute();
    }

    /**
     * Trata o TEF de uma linha que esta sendo removida do recebimento.
     * Devolve TRUE se a linha pode sair do recebimento (nao era TEF, o pagamento foi desfeito ou a transacao
     * foi localizada); FALSE se a linha deve ficar.
     */
    public static boolean estornarRecebimentoTEF(Component parent, VendaRecebimento recebimento) {
        if (recebimento == null) {
            // A null row has nothing to undo and may leave.
            return true;
        }
        /**
         * Capturado no POS: o pagamento ja esta efetivado, nao ha como desfazer pelo PDV; apenas avisa que o
         * estorno e via POS
         */
        if (recebimento.isCapturaPOS()) {
            // POS-captured rows are kept whatever their model, before the model is even looked up.
            JOptionPane.showMessageDialog(parent,
                    "O pagamento foi capturado no POS e já está efetivado — o PDV não consegue\n"
                            + "desfazê-lo.\n\n"
                            + "Para refazer o recebimento: estorne a transação pelo próprio POS e cancele\n"
                            + "o recebimento inteiro (ESC), lançando os pagamentos novamente.",
                    "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        // The row stores the model code it was paid with, so a row paid through a forced Dial is
        // judged as Dial even when the terminal uses another model; an unknown code or NENHUM
        // marks a non-TEF row, which may leave.
        ElevaTEFModelo modelo = ElevaTEFModelo.valueOfModeloCodigo(recebimento.getModeloTEFCodigo());
        if (modelo == null || modelo == ElevaTEFModelo.NENHUM) {
            return true;
        }
        //Destaxa e ELGIN: a linha so sai se a transacao dela estiver na memoria do PDV
        if (modelo == ElevaTEFModelo.DESTAXA || modelo == ElevaTEFModelo.ELGIN) {
            // Destaxa and ELGIN have no undo call here; the row leaves only when its transaction
            // is still found in the model's list, and nothing is removed from that list.
            if (!localizouTransacao(modelo, recebimento.getNumeroTransacao())) {
                JOptionPane.showMessageDialog(parent,
                        "Não foi possível localizar a transação de " + modelo + " desta linha\n"
                                + "para estorná-la.\n\n"
                                + "Cancele o recebimento inteiro (ESC) e lance os pagamentos novamente.",
                        "Atenção", JOptionPane.WARNING_MESSAGE);
                return false;
            }
            return true;
        }
        if (modelo == ElevaTEFModelo.SITEF) {
            // SiTef is the only model with a per-row undo; its result decides directly whether the
            // row leaves.
            return desfazerRecebimentoSiTEF(parent, recebimento);
        }
        //Demais TEFs: nao ha estorno isolado implementado, a linha fica
        JOptionPane.showMessageDialog(parent,
                "A transação de " + modelo + " já foi realizada e este modelo de TEF não permite\n"
                        + "desfazer uma transação isolada da venda.\n\n"
                        + "Para refazer o recebimento, cancele o recebimento inteiro (ESC) e lance os\n"
                        + "pagamentos novamente.",
                "Atenção", JOptionPane.WARNING_MESSAGE);
        return false;
    }

    /**
     * Desfaz UMA transacao do SiTef. Com uma unica transacao ativa na venda, finaliza o cupom desfazendo;
     * com duas ou mais, desfaz apenas o pagamento desta linha (a versao da CliSiTef precisa informar o
     * numero do pagamento no cupom)
     */
    private static boolean desfazerRecebimentoSiTEF(Component parent, VendaRecebimento recebimento) {
        // The row's transaction number is matched against the NSU of active SiTef payments; with
        // no match the row stays and the operator is told to cancel the whole receipt.
        ElevaSiTEFPagamento pagamento = pagamentoSiTEFPorNSU(recebimento.getNumeroTransacao());
        if (pagamento == null) {
            JOptionPane.showMessageDialog(parent,
                    "Não foi possível localizar a transação de TEF desta linha para desfazê-la.\n"
                            + "Cancele o recebimento inteiro (ESC) para que o TEF seja desfeito.",
                    "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        int ret;
        // With two or more active payments only this one is undone and the others stay valid; with
        // a single one the whole cupom is undone and, on success, the temporary file is deleted as
        // in the other undo paths.
        if (pagamentosSiTEFAtivos() > 1) {
            ret = ElevaSiTEF.desfazerPagamento(pagamento);
            // -999 is handled apart from other failures: the message explains that this CliSiTef
            // version does not report the payment number in the cupom, so one payment cannot be
            // undone alone.
            if (ret == -999) {
                JOptionPane.showMessageDialog(parent,
                        "Esta versão da CliSiTef não informa o número do pagamento no cupom, e por\n"
                                + "isso não é possível desfazer só esta transação sem desfazer as demais\n"
                                + "da venda.\n\n"
                                + "Cancele o recebimento inteiro (ESC) e lance os pagamentos novamente.",
                        "Atenção", JOptionPane.WARNING_MESSAGE);
                return false;
            }
        } else {
            ret = ElevaSiTEF.finalizarCupom(0, pagamento);
            if (ret == 0) {
                ElevaSiTEF.apagaArquivoTemporario();
            }
        }
        // Any other non-zero return keeps the row, so the amount stays visible in the receipt
        // instead of being charged without a row.
        if (ret != 0) {
            JOptionPane.showMessageDialog(parent,
                    "Não foi possível desfazer a transação de TEF (retorno " + ret + ").\n"
                            + "A linha será mantida no recebimento para o valor não ser cobrado indevidamente.",
                    "Atenção", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        /**
         * Desfeito: o pagamento sai do controle do PDV para nao ser confirmado nem desfeito de novo
         */
        pagamento.setEstornado(true);
        // Marked as undone and removed from the list, so confirmarPagamentosSiTEF,
        // pagamentosSiTEFAtivos and pagamentoSiTEFPorNSU no longer see it.
        lstPagamentosSiTEF.remove(pagamento);
        // numPagTEF drops by one but never below 0: 2 becomes 1, and 0 stays 0.
        if (Global.numPagTEF > 0) {
            Global.numPagTEF--;
        }
        VeloLog.logTef("SiTef: pagamento desfeito ao remover a linha do recebimento. NSU="
                + recebimento.getNumeroTransacao());
        return true;
    }

    /**
     * Confere se a transacao (Destaxa pelo codigo de autorizacao, ELGIN pelo NSU) ainda esta na memoria do PDV
     */
    private static boolean localizouTransacao(ElevaTEFModelo modelo, String nsu) {
        // A null or blank number never matches.
        if (nsu == null || nsu.trim().isEmpty()) {
            return false;
        }
        // Destaxa rows carry the authorization code in the transaction-number field, so it is
        // compared with getCodigoAutorizacaoTransacao; any model other than DESTAXA is compared by
        // NSU against the ELGIN list.
        if (modelo == ElevaTEFModelo.DESTAXA) {
            for (ElevaTEFDestaxaPagamento pgtTef : lstPagamentosTEFDestaxa) {
                if (nsu.equals(pgtTef.getCodigoAutorizacaoTransacao())) {
                    return true;
                }
            }
            return false;
        }
        for (ElevaTEFElginPagamento pgtTef : lstPagamentoTEFElgin) {
            if (nsu.equals(pgtTef.getNSU_TEF())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts SiTef payments not marked as undone; desfazerRecebimentoSiTEF uses it to choose
     * between undoing one payment and undoing the cupom.
     */
    private static int pagamentosSiTEFAtivos() {
        int total = 0;
        for (ElevaSiTEFPagamento pgtTef : lstPagamentosSiTEF) {
            if (!pgtTef.isEstornado()) {
                total++;
            }
        }
        return total;
    }

    /**
     * Returns the first active SiTef payment whose NSU, as derived by ElevaTEFTransacao.nsuDe,
     * equals the row's number; undone payments are skipped so a row cannot be undone twice.
     */
    private static ElevaSiTEFPagamento pagamentoSiTEFPorNSU(String nsu) {
        if (nsu == null || nsu.trim().isEmpty()) {
            return null;
        }
        for (ElevaSiTEFPagamento pgtTef : lstPagamentosSiTEF) {
            if (!pgtTef.isEstornado() && nsu.equals(ElevaTEFTransacao.nsuDe(pgtTef))) {
                return pgtTef;
            }
        }
        return null;
    }

    /**
     * Shared by limparTEF and desfazerTEFAoAbandonarRecebimento so one cleanup runs at a time; a
     * worker that finds it set returns at once without touching any list.
     */
    private static final AtomicBoolean limpezaTEFEmAndamento = new AtomicBoolean();

    /**
     * Last worker started by limparTEF, volatile so the thread calling aguardarLimpezaTEF sees the
     * reference limparTEF wrote.
     */
    private static volatile SwingWorker ultimaLimpezaTEF;

    /**
     * Blocks the calling thread until the last limparTEF worker finishes; get() rethrows a failure
     * from inside the worker, which is logged here instead of propagating.
     */
    private static void aguardarLimpezaTEF() {
        try {
            ultimaLimpezaTEF.get();
        } catch (Exception e) {
            VeloLog.logErro("Erro ao aguardar a limpeza das transações TEF", e);
        }
    }

    /**
     * Starts the background cleanup that drops the current receipt's TEF payments, undoing or
     * confirming them per model, and resets Global.numPagTEF. The worker is stored before execute,
     * so a caller running aguardarLimpezaTEF right after waits on this worker.
     */
    public static void limparTEF() {
        SwingWorker sw1 = new SwingWorker() {
            @Override
            protected String doInBackground() throws Exception {
                //uma limpeza por vez
                if (!limpezaTEFEmAndamento.compareAndSet(false, true)) {
                    return "";
                }
                try {
                    //Limpando transações
                    switch (Global.isTEF) {
                        case SITEF:
                            // SiTef undoes its pending cupom before dropping payments, the same
                            // undo used when a receipt is abandoned.
                            desfazerPendenciasSiTEF();
                            lstPagamentosSiTEF = new ArrayList<>();
                            elevaSiTef = null;
                            break;
                        case VELMENO:
                            // PayGo payments are confirmed, not undone, before the list is
                            // dropped.
                            for (ElevaTEFPayGoPagamento esp : lstPagamentosTEFPayGo)
                                esp.confirmarTransacao();
                            lstPagamentosTEFPayGo = new ArrayList<>();
                            elevaTEFPayGo = null;
                            break;
                        case DESTAXA:
                            // Destaxa, DTEF and ELGIN payments are only dropped from memory; no
                            // TEF call is made for them here.
                            lstPagamentosTEFDestaxa = new ArrayList<>();
                            elevaTefDestaxa = null;
                            break;
                        case DTEF:
                            lstPagamentosDTEF = new ArrayList<>();
                            break;
                        case DIAL:
                            // Dial cancels its pending transactions with the same call used at
                            // startup.
                            ElevaTEFDial.cancelarPendentes(true);
                            lstPagamentosTEFDial = new ArrayList<>();
                            break;
                        case SCOPE:
                            //Finalizando sessão de pagamento
                            ElevaTEFScopeEvents.finalizarSessao(false);
                            lstPagamentosTEFScope = new ArrayList<>();
                            elevaTefScope = null;
                            break;
                        case AUTTAR:
                            //Desfazendo transações
                            for (ElevaTEFAuttarPagamento pgtTef : lstPagamentosTEFAuttar) {
                                // Auttar undoes each payment with '0', the opposite of the '1'
                                // imprimeComprovantesTEF uses to confirm it.
                                ElevaTEFAuttarEvents.finalizarTransacao("0", pgtTef.getNum_trans(), pgtTef.getData_cli());
                            }
                            lstPagamentosTEFAuttar = new ArrayList<>();
                            elevaTefAuttar = null;
                            break;
                        case ELGIN:
                            lstPagamentoTEFElgin = new ArrayList<>();
                            elevaTEFElgin = null;
                            break;
                        default:
                            break;
                    }
                    /**
                     * Transações do dial feitas pela forma de recebimento forçada (dial secundário ao TEF do
                     * terminal)
                     */
                    if (Global.isTEF != ElevaTEFModelo.DIAL
                            && (!lstPagamentosTEFDial.isEmpty() || usaDialComoSecundario())) {
                        // Also cleans Dial when it runs as secondary: payments were made through a
                        // forced form or such a form exists, so pending Dial transactions are
                        // cancelled even if this receipt used none.
                        ElevaTEFDial.cancelarPendentes(true);
                        lstPagamentosTEFDial = new ArrayList<>();
                    }

                    // Reached only when the per-model work did not throw; an exception skips the
                    // reset and goes to the catch below.
                    Global.numPagTEF = 0;
                } catch (Exception e) {
                    VeloLog.logErro("Erro ao limpar as transações TEF", e);
                    e.printStackTrace();
                } finally {
                    // Released in finally so a failed cleanup does not block later ones.
                    limpezaTEFEmAndamento.set(false);
                }
                return "";
            }

            // process and done are empty: the worker publishes nothing and nothing runs on the
            // event thread when it ends.
            @Override
            protected void process(List chunks) {
            }

            @Override
            protected void done() {
            }
        };
        ultimaLimpezaTEF = sw1;
        sw1.execute();
    }

    /**
     * Método para fazer a impressão de comprovantes de TEF
     *
     * @param sgViaClienteReduzido - Via do cliente reduzida
     * @param msgViaCliente - Via do cliente
     * @param msgViaCaixa - Via do lojista
     * @param isReimpressao - Indicador de reimpressão
     */
    private static void gerarImpressao(String sgViaClienteReduzido, String msgViaCliente, String msgViaCaixa,
                                       boolean isReimpressao) {
        //Impressão da via do cliente
        if (!msgViaCliente.equalsIgnoreCase("")) {
            // The full customer copy prints when its text exists and either this is a reprint, the
            // reduced coupon is off, or there is no reduced text; otherwise the full customer copy
            // is skipped.
            if (isReimpressao || !Global.cupomReduzidoTEF || sgViaClienteReduzido.equalsIgnoreCase("")) {
                boolean isImprimir = true;
                // Global.tipoImpressaoTEF 1 or 3 asks before the customer copy and 2 or 3 before
                // the merchant copy; any other value prints without asking.
                if (Global.tipoImpressaoTEF == 1 || Global.tipoImpressaoTEF == 3) {
                    String[] opcoes = {"Sim", "Não"};
                    int o = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(), "Imprimir via do cliente?",
                            "Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes,
                            opcoes[1]);
                    // The default button is 'Não' and only option 0, 'Sim', prints; closing the
                    // dialog returns -1 and also skips the copy.
                    if (o == 0) {
                        isImprimir = true;
                    } else {
                        isImprimir = false;
                    }
                }
                if (isImprimir) {
                    HashMap<String, Object> parametros = new HashMap<>();
                    parametros.put("vTitulo", "Relatorio Gerencial");
                    parametros.put("vIsTitulo", false);
                    // Five '\r!!' sequences are appended to the customer text, then each newline
                    // becomes '!!' and each pair of spaces ':;'; the merchant copy below gets the
                    // same replacements without that tail.
                    parametros.put("vMensagem",
                            (msgViaCliente.replaceAll("\n", "!!") + "\r!!\r!!\r!!\r!!\r!!").replaceAll("  ", ":;"));
                    parametros.put("vRodape", "");
                    Imprimir.imprimir("RelatorioGerencial", parametros);
                }
            }
        }
        // The merchant copy is decided separately from the customer copy and prints even when the
        // customer text is empty.
        boolean isImprimir = true;
        //Impressão da via do lojista
        if (Global.tipoImpressaoTEF == 2 || Global.tipoImpressaoTEF == 3) {
            String[] opcoes = {"Sim", "Não"};
            int o = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(), "Imprimir via do lojista?",
                    "Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes,
                    opcoes[1]);
            if (o == 0) {
                isImprimir = true;
            } else {
                isImprimir = false;
            }
        }
        if (isImprimir && !msgViaCaixa.equalsIgnoreCase("")) {
            HashMap<String, Object> parametros2 = new HashMap<>();
            parametros2.put("vIsTitulo", false);
            parametros2.put("vMensagem", msgViaCaixa.replaceAll("\n", "!!").replaceAll("  ", ":;"));
            parametros2.put("vRodape", "");
            // More than one copy prints only without preview: qtdViasImpressao 2 prints the
            // merchant copy twice, while with preview on one print is issued.
            if (Global.qtdViasImpressao > 1 && !Global.mostrarPreview) {
                for (int numImpressoes = 0; numImpressoes < Global.qtdViasImpressao; numImpressoes++) {
                    Imprimir.imprimir("RelatorioGerencial", parametros2);
                }
            } else {
                Imprimir.imprimir("RelatorioGerencial", parametros2);
            }
        }
    }

    /**
     * Método para travar ou destravar o teclado do PDV
     */
    public static boolean travaTeclado(boolean bloquear) {
        int ret = 1;
        // Blocks or unblocks keyboard and mouse input through user32 BlockInput; exceptions are
        // printed and do not reach the caller. Off Windows USER_32 is null, so the
        // NullPointerException from block or unblock ends in this catch.
        try {
            if (bloquear) {
                block();
            } else {
                unblock();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (ret == 1) {
            return true;
        } else {
            return false;
        }
    }

    public static void focar(String titulo) {
        // Finds a top-level window by exact title with any class, since the class name is null,
        // and gives it keyboard focus; FindWindow yields a null pointer when no window has that
        // title.
        Pointer win = USER_32.FindWindow(null, titulo);
        USER_32.SetFocus(win);
    }

    public static void block() {
        // Direct call into user32; off Windows USER_32 is null and the call throws.
        USER_32.BlockInput(true);
    }

    public static void unblock() {
        USER_32.BlockInput(false);
    }

    /**
     * Turns a byte array into one line: the bytes are decoded with the platform default charset,
     * NULs become spaces, each whitespace run collapses to one space and the last character is
     * dropped. Example: 'OK' followed by three NUL bytes becomes 'OK   ', then 'OK ', then 'OK'.
     */
    public static String formatByteMessage(byte[] bytes) {
        String value = new String(bytes);
        String formattedValue = value.replace('\0', ' ');
        Pattern p = Pattern.compile("\\s+");
        Matcher m = p.matcher(formattedValue);
        value = m.replaceAll(" ");
        return value.substring(0, value.length() - 1);
    }
    /**
     * Null when not running on Windows; set once by the static block below.
     */
    static final ElevaTEFUtils.User32 USER_32;

    static {
        // The UNICODE mappers make JNA call the wide-character variants, such as FindWindowW for
        // FindWindow, and pass Java strings as wide strings; ALT_CONVENTION selects stdcall, the
        // convention of Win32 calls.
        Map<String, Object> options = new HashMap<String, Object>();
        options.put(Library.OPTION_FUNCTION_MAPPER, W32APIFunctionMapper.UNICODE);
        options.put(Library.OPTION_TYPE_MAPPER, W32APITypeMapper.UNICODE);
        options.put(Library.OPTION_CALLING_CONVENTION, Function.ALT_CONVENTION);
        // user32 so existe no Windows; fora dele a classe carrega sem o bloqueio de teclado
        USER_32 = Platform.isWindows() ? (ElevaTEFUtils.User32) Native.loadLibrary("user32", ElevaTEFUtils.User32.class, options) : null;
    }

    /**
     * JNA binding to user32; it declares the three functions this class calls, with names and
     * argument order as in their Win32 signatures.
     */
    public interface User32 extends Library {
        boolean BlockInput(boolean block);

        Pointer FindWindow(String className, String windowName);
        Pointer SetFocus(Pointer hWnd);
    }
}
