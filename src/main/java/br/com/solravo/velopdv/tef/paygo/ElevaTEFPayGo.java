/*
 * Drives one payment transaction from an undecorated modal dialog. When the window opens, the
 * transaction is configured and given its total, then a SwingWorker calls executarTransacao over
 * and over until the result is neither MOREDATA nor NOTHING or abort is set. Each MOREDATA runs
 * retrieveMoreData, which goes through the requested fields, gets them from the operator through
 * child dialogs or from the pin pad, and polls executarEventLoop. The Escape handlers only raise
 * cancelarTEF, which both loops check. At the end the outcome is written to operacaoOk,
 * canceladoOperador and impressao, an approved payment is appended to
 * ElevaTEFUtils.lstPagamentosTEFPayGo, and the dialog disposes itself, so callers read those
 * public fields once it closes.
 */
package br.com.solravo.velopdv.tef.paygo;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.tef.ElevaTEFUtils;
import br.com.solravo.velopdv.tef.visual.ElevaTEFCampo;
import br.com.solravo.velopdv.tef.visual.ElevaTEFCampoFormatado;
import br.com.solravo.velopdv.tef.visual.ElevaTEFCampoSenha;
import br.com.solravo.velopdv.tef.visual.ElevaTEFOpcoes;
import br.com.solravo.velopdv.tef.visual.ElevaTEFValor;
import br.com.paygo.enums.PWCnf;
import br.com.paygo.enums.PWInfo;
import br.com.paygo.enums.PWOper;
import br.com.paygo.enums.PWRet;
import br.com.paygo.exceptions.InvalidDataType;
import br.com.paygo.interop.LibFunctions;
import br.com.paygo.interop.PWGetData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Its state is shared by three parties: the event thread (key handlers, construction), the
 * SwingWorker thread that runs the transaction, and the caller that reads the public result fields
 * after setVisible returns.
 */
public class ElevaTEFPayGo extends javax.swing.JDialog {

    boolean executandoTEF = true;
    /**
     * Set to true when the run ends in CANCEL or when configuration fails; false after any other
     * outcome.
     */
    public boolean canceladoOperador = false;
    /**
     * True only when the final return code is OK; stays false after an exception or a cancel.
     */
    public boolean operacaoOk = false;
    /**
     * Raised only by the Escape confirmation and reset only in the constructors. The worker loop
     * reads it after each non-NOTHING pass, and executarEventLoop reads it on each poll.
     */
    private boolean cancelarTEF = false;
    /**
     * Copied from the payment object once the loop ends; stays 0 if configuration fails or an
     * exception happens before the copy.
     */
    public int impressao = 0;
    /**
     * Sent as the TOTAMNT parameter only when the operation is SALE.
     */
    private BigDecimal valorPago;
    /**
     * Passed to salvarArquivoTransacao on every pass of the worker loop.
     */
    private int indicePagamento;
    /**
     * A new object is built on each iniciarTEF call; it is added to the shared payment list only
     * when the transaction is approved.
     */
    public ElevaTEFPayGoPagamento novoPagamentoTEFPayGo;
    private PWOper operation;
    private ElevaTEFOpcoes frmOpcoes;
    private ElevaTEFCampo frmCampo;
    private ElevaTEFValor frmCampoValor;
    private ElevaTEFCampoSenha frmCampoSenha;
    private ElevaTEFCampoFormatado frmCampoFormatado;
    /**
     * Written by the worker on every pass and by the cancel overrides, then read by the outcome
     * checks after the loop.
     */
    PWRet returnedCode;
    /**
     * Ends the worker loop even while the code is still MOREDATA or NOTHING; cleared at the start
     * of iniciarTEF.
     */
    boolean abort;

    /**
     * Only stores the operation, amount and payment index. Nothing runs until the window opens,
     * and because the dialog can be modal, setVisible(true) blocks the caller until the worker
     * calls dispose.
     */
    public ElevaTEFPayGo(javax.swing.JDialog parent, boolean modal, PWOper operation, BigDecimal valorPago, String formaPagamento, int indicePagamento) {
        super(parent, modal);
        initComponents();
        setSize(770, 580);
        setLocationRelativeTo(parent);
        canceladoOperador = false;
        cancelarTEF = false;
        canceladoOperador = false;
        this.impressao = 0;
        this.operation = operation;
        this.valorPago = valorPago;
        this.indicePagamento = indicePagamento;
    }

    /**
     * Same setup as the JDialog-owned constructor, but owned by a frame.
     */
    public ElevaTEFPayGo(javax.swing.JFrame parent, boolean modal, PWOper operation, BigDecimal valorPago, String formaPagamento, int indicePagamento) {
        super(parent, modal);
        initComponents();
        setSize(770, 580);
        setLocationRelativeTo(parent);
        canceladoOperador = false;
        cancelarTEF = false;
        canceladoOperador = false;
        this.impressao = 0;
        this.operation = operation;
        this.valorPago = valorPago;
        this.indicePagamento = indicePagamento;
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        lblMsgSiTEF = new javax.swing.JLabel();
        lblTitulo = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Inserir Cliente");
        setUndecorated(true);
        setResizable(false);
        // Hooking windowOpened means the transaction starts only once the dialog is on screen.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });
        addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        // With a null layout, the setBounds calls below decide every position and size.
        getContentPane().setLayout(null);

        jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        jPanel1.setMaximumSize(new java.awt.Dimension(770, 580));
        jPanel1.setMinimumSize(new java.awt.Dimension(770, 580));
        jPanel1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jPanel1KeyPressed(evt);
            }
        });
        jPanel1.setLayout(null);

        lblMsgSiTEF.setBackground(new java.awt.Color(255, 255, 255));
        lblMsgSiTEF.setFont(new java.awt.Font("Tahoma", 1, 24)); // NOI18N
        lblMsgSiTEF.setForeground(new java.awt.Color(112, 112, 112));
        lblMsgSiTEF.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblMsgSiTEF.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                lblMsgSiTEFKeyPressed(evt);
            }
        });
        jPanel1.add(lblMsgSiTEF);
        lblMsgSiTEF.setBounds(20, 120, 730, 320);

        lblTitulo.setFont(new java.awt.Font("Tahoma", 1, 24)); // NOI18N
        lblTitulo.setForeground(new java.awt.Color(112, 112, 112));
        lblTitulo.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblTitulo.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                lblTituloKeyPressed(evt);
            }
        });
        jPanel1.add(lblTitulo);
        lblTitulo.setBounds(20, 20, 730, 90);

        getContentPane().add(jPanel1);
        jPanel1.setBounds(0, 0, 770, 580);

        pack();
    }

    /**
     * Since the transaction itself runs on a SwingWorker, this returns quickly and the dialog can
     * still receive Escape.
     */
    private void formWindowOpened(java.awt.event.WindowEvent evt) {
        iniciarTEF();
    }

    /**
     * Escape asks for confirmation, with "Não" preselected. Answering yes only raises the flag;
     * the transaction stops at the next check in the worker or event loop, not at once.
     */
    private void lblMsgSiTEFKeyPressed(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE) {
            String[] opcoes = {"Sim", "Não"};
            int o = JOptionPane.showOptionDialog(this, "Deseja retornar e cancelar a operação?", "ATENÇÃO", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[1]);
            if (o == JOptionPane.YES_OPTION) {
                cancelarTEF = true;
            }
        }
    }

    /**
     * Key presses on the dialog itself get the same Escape handling as the message label.
     */
    private void formKeyPressed(java.awt.event.KeyEvent evt) {
        lblMsgSiTEFKeyPressed(evt);
    }

    /**
     * Same Escape confirmation as the message label, for focus on the title label.
     */
    private void lblTituloKeyPressed(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE) {
            String[] opcoes = {"Sim", "Não"};
            int o = JOptionPane.showOptionDialog(this, "Deseja retornar e cancelar a operação?", "ATENÇÃO", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[1]);
            if (o == JOptionPane.YES_OPTION) {
                cancelarTEF = true;
            }
        }
    }

    /**
     * Same Escape confirmation, for focus on the panel.
     */
    private void jPanel1KeyPressed(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE) {
            String[] opcoes = {"Sim", "Não"};
            int o = JOptionPane.showOptionDialog(this, "Deseja retornar e cancelar a operação?", "ATENÇÃO", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[1]);
            if (o == JOptionPane.YES_OPTION) {
                cancelarTEF = true;
            }
        }
    }

    /**
     * iniciarTEF calls this when configuration fails. It marks the run as operator-cancelled and
     * closes the dialog before any worker is started.
     */
    public void cancelarTEF() {
        executandoTEF = false;
        canceladoOperador = true;
        dispose();
    }

    /**
     * Configures the transaction and sets its total on the event thread, then hands the
     * exec/collect loop to a SwingWorker and returns right away.
     */
    public void iniciarTEF() {
        novoPagamentoTEFPayGo = new ElevaTEFPayGoPagamento(operation);
        abort = false;
        // A single 1000-byte buffer is reused for every getResult/getValue read, including the
        // ones inside the worker.
        byte[] value = new byte[1000];
        try {
            returnedCode = novoPagamentoTEFPayGo.configurarTransacao();
            // If configuration fails, the library's result message is logged and the dialog
            // closes, with canceladoOperador set to true.
            if (returnedCode != PWRet.OK) {
                ElevaTEFPayGoEvents.getResult(PWInfo.RESULTMSG, value);
                VeloLog.logTef("\n\tRESPOSTA: " + ElevaTEFPayGoEvents.getValue(true, value));
                cancelarTEF();
                return;
            }
            // For a sale, the commas are stripped from the formatted amount; if the formatter
            // yields 12,50, the value sent is 1250. Other operations send a formatted zero with no
            // stripping.
            if(operation == PWOper.SALE){
                novoPagamentoTEFPayGo.addParam(PWInfo.TOTAMNT, Global.formataValor.format(valorPago).replace(",", ""));
            }else{
                novoPagamentoTEFPayGo.addParam(PWInfo.TOTAMNT, Global.formataValor.format(0L));
            }

            // Inicializando o worker
            final SwingWorker sw1 = new SwingWorker() {

                protected String doInBackground() throws Exception {
                    try {
                        do {
                            // Each pass lets the library move forward; the code it returns decides
                            // whether more data is needed.
                            returnedCode = novoPagamentoTEFPayGo.executarTransacao();
                            VeloLog.logTef("=> PW_iExecTransac: " + returnedCode + "(" + returnedCode.getValue() + ")");

                            // The transaction file is saved with REV_PWR_AUT on every pass, keyed
                            // by the sale id for SALE and by "ADM" for anything else.
                            novoPagamentoTEFPayGo.salvarArquivoTransacao(PWCnf.REV_PWR_AUT, operation == PWOper.SALE ? Integer.toString(Global.venda.getVendaId()): "ADM", indicePagamento);

                            if (null == returnedCode) {
                            } else {
                                switch (returnedCode) {
                                    // Only CANCEL and PINPADERR from retrieveMoreData end the
                                    // loop. Any other non-OK result leaves returnedCode as
                                    // MOREDATA, so after the pending file is resolved the library
                                    // is called again.
                                    case MOREDATA:
                                        PWRet moreDataRet = retrieveMoreData();
                                        if (moreDataRet == PWRet.CANCEL) {
                                            returnedCode = moreDataRet;
                                            abort = true;
                                            ElevaTEFPayGoEvents.resolverPendenciaArquivo();
                                        } else if (moreDataRet == PWRet.PINPADERR) {
                                            returnedCode = moreDataRet;
                                            JOptionPane.showMessageDialog(null, "Erro ao conectar com o PinPad");
                                            abort = true;
                                            ElevaTEFPayGoEvents.resolverPendenciaArquivo();
                                        }

                                        if (moreDataRet != PWRet.OK) {
                                            ElevaTEFPayGoEvents.resolverPendenciaArquivo();
                                        }
                                        break;
                                    // A pending transaction from the host stops the loop after
                                    // trancasaoPendente handles it. The code falls into the
                                    // failure branch below and also gets the extra resolve after
                                    // it.
                                    case FROMHOSTPENDTRN:
                                        abort = true;
                                        novoPagamentoTEFPayGo.trancasaoPendente();
                                        break;
                                    // In a do-while, continue jumps straight to the condition, so
                                    // this pass skips the cancelarTEF check. Since NOTHING keeps
                                    // the condition true, executarTransacao is simply called
                                    // again.
                                    case NOTHING:
                                        continue;
                                    default:
                                        break;
                                }

                            }

                            // The Escape request overrides whatever the library returned, so the
                            // outcome below is handled as a cancel.
                            if (cancelarTEF) {
                                System.out.println("Cancelar TEF");
                                abort = true;
                                returnedCode = PWRet.CANCEL;
                            }

                        } while ((returnedCode == PWRet.MOREDATA || returnedCode == PWRet.NOTHING) && !abort);
                        System.out.println("Saiu processo");

                        // Three outcomes follow. CANCEL shows the library's cancel display
                        // message, if it is non-empty, and marks an operator cancel. Any other
                        // non-OK code shows the result message and marks a failure that was not
                        // cancelled. OK records the approval.
                        if (returnedCode == PWRet.CANCEL) {
                            System.out.println("Solicitando cancelamento");
                            ElevaTEFPayGoEvents.getResult(PWInfo.CNCDSPMSG, value);
                            String msg = ElevaTEFPayGoEvents.getValue(true, value);
                            if (!msg.equalsIgnoreCase("")) {
                                JOptionPane.showMessageDialog(null, msg);
                            }
                            ElevaTEFPayGoEvents.resolverPendenciaArquivo();
                            operacaoOk = false;
                            canceladoOperador = true;

                        } else if (returnedCode != PWRet.OK) {
                            // Failure caused by the library or the host: the message is shown only
                            // when non-empty, and canceladoOperador stays false so callers can
                            // tell this apart from an Escape cancel.
                            ElevaTEFPayGoEvents.getResult(PWInfo.RESULTMSG, value);
                            String msg = ElevaTEFPayGoEvents.getValue(true, value);
                            if (!msg.equalsIgnoreCase("")) {
                                JOptionPane.showMessageDialog(null, msg);
                            }
                            ElevaTEFPayGoEvents.resolverPendenciaArquivo();
                            operacaoOk = false;
                            canceladoOperador = false;

                        } else {

                            // On approval the payment is flagged, given its place in the receipt,
                            // and added to the shared list that the rest of the sale reads.
                            ElevaTEFPayGoEvents.getResult(PWInfo.RESULTMSG, value);
                            String msg = ElevaTEFPayGoEvents.getValue(true, value);
                            if (!msg.equalsIgnoreCase("")) {
                                JOptionPane.showMessageDialog(null, msg);
                            }
                            novoPagamentoTEFPayGo.setAprovado(true);
                            // The receipt position comes after the sale's existing receipts: with
                            // no receipt list it is 1, and with two receipts it is 3.
                            novoPagamentoTEFPayGo.setIndFormaPagamentoCupom(Global.venda.getRecebimentos() == null ? 1 : Global.venda.getRecebimentos().size() + 1);
                            ElevaTEFUtils.lstPagamentosTEFPayGo.add(novoPagamentoTEFPayGo);
                            operacaoOk = true;
                            canceladoOperador = false;
                        }
                        // This runs after the failure branch above has already handled the
                        // pending-transaction code.
                        if (returnedCode == PWRet.FROMHOSTPENDTRN) {
                            ElevaTEFPayGoEvents.resolverPendenciaArquivo();
                        }

                        // The transaction return data is loaded for every outcome, including
                        // cancel and failure, before impressao is copied and the dialog closes to
                        // release the modal caller.
                        novoPagamentoTEFPayGo.carregarRetornoTransacao();

                        impressao = novoPagamentoTEFPayGo.impressao;
                        novoPagamentoTEFPayGo.executeIdleProc();
                        dispose();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dispose();
                    }
                    return "";
                }

                @Override
                protected void process(List chunks) {
                    // Swing can batch published chunks, so only the latest one is shown.
                    lblMsgSiTEF.setText((String) chunks.get(chunks.size() - 1));
                }

                @Override
                protected void done() {
                }

            };

            // execute returns at once; iniciarTEF finishes while the worker goes on in the
            // background.
            sw1.execute();

        } catch (Exception e) {
            // Exceptions from configuration or addParam are logged and close the dialog without
            // starting the worker.
            VeloLog.logErro("Ocorreu um erro: {" + e.getMessage() + "}");
            dispose();
        }
    }

    /**
     * Handles each of the numParams entries of getData in order. Menu and typed fields return
     * CANCEL as soon as the operator cancels, which skips the remaining fields. Otherwise the
     * result comes only from the pin-pad event loops, and a later one overwrites an earlier one:
     * if card reading returns OK and the PIN step returns an error, the error is returned.
     */
    private PWRet retrieveMoreData() throws InvalidDataType {
        PWRet response = PWRet.OK;
        PWRet eventLoopResponse = PWRet.OK;

        short index;
        for (index = 0; index < novoPagamentoTEFPayGo.numParams.getValue(); index++) {

            PWGetData pwGetData = novoPagamentoTEFPayGo.getData[index];

            PWInfo identifier = pwGetData.getIdentificador();
            VeloLog.logTef("=> PWGetData = " + pwGetData.toString());
            VeloLog.logTef("=> Dado requisitado = " + identifier + " | Tipo de Dado = " + pwGetData.getTipoDeDado());

            String strMenu;

            switch (pwGetData.getTipoDeDado()) {
                // The menu maps keys to labels. The operator sees the labels, and the chosen key
                // is sent back. retInt is 1-based, so choosing option 1 sends the key at index 0,
                // which matches because keySet and values are read from the same map.
                case MENU:
                    Menu menu = new Menu(pwGetData);
                    Map<String, String> menuOptions = menu.build();

                    String message = pwGetData.getPrompt();
                    // An empty prompt falls back to a default title.
                    if (message.compareTo("") == 0) {
                        message = "Selecione uma opção";
                    }

                    exibeMsgs(message, true);

                    // The concatenated keys are built only for the log.
                    strMenu = "";
                    for (Object m : menuOptions.keySet().toArray()) {
                        strMenu += (String) m;
                    }

                    VeloLog.logTef("=> Menu Options Array = " + strMenu);
                    VeloLog.logTef("=> Menu Options = " + menuOptions.values().toString());

                    // Captura Opção do menu
                    frmOpcoes = new ElevaTEFOpcoes(this, true, new ArrayList<String>(menuOptions.values()));
                    frmOpcoes.setVisible(true);

                    if (!frmOpcoes.cancelarTEF) {
                        VeloLog.logTef("=> Menu Selecionado = " + (String) menuOptions.keySet().toArray()[frmOpcoes.retInt - 1]);
                        novoPagamentoTEFPayGo.addParam(identifier, (String) menuOptions.keySet().toArray()[frmOpcoes.retInt - 1]);
                    } else {
                        return PWRet.CANCEL;
                    }

                    break;

                // Cancelling the password dialog does not cancel the transaction; an empty
                // password is sent instead.
                case USERAUTH:
                    exibeMsgs("Digite a senha:", true);
                    String password = "";

                    frmCampoSenha = new ElevaTEFCampoSenha(this, true, 20);
                    frmCampoSenha.setVisible(true);

                    if (!frmCampoSenha.cancelarTEF) {
                        password = frmCampoSenha.ret;
                    }

                    novoPagamentoTEFPayGo.addParam(identifier, password);

                    break;

                // Asks again until the input passes validation or the operator cancels. "-1" is
                // the internal marker for a cancelled capture.
                case TYPED:
                    boolean isValid = false;
                    String typedData;

                    String message2 = pwGetData.getPrompt();
                    if (message2.compareTo("") == 0) {
                        message2 = "Selecione uma opção";
                    }

                    exibeMsgs(message2, true);

                    do {
                        VeloLog.logTef(pwGetData.getMascaraDeCaptura());

                        // A hidden-input flag of 0 gives a plain field when there is no capture
                        // mask, or a masked field seeded with the initial value when there is one.
                        // Any other flag value uses the password field.
                        if (pwGetData.getOcultarDadosDigitados() == 0) {
                            if (pwGetData.getMascaraDeCaptura().equalsIgnoreCase("")) {
                                frmCampo = new ElevaTEFCampo(this, true, 20);
                                frmCampo.setVisible(true);
                                if (frmCampo.cancelarTEF) {
                                    typedData = "-1";
                                } else {
                                    typedData = frmCampo.ret;
                                }
                            } else {
                                frmCampoFormatado = new ElevaTEFCampoFormatado(this, true, pwGetData.getMascaraDeCaptura(), pwGetData.getValorInicial());
                                frmCampoFormatado.setVisible(true);

                                if (frmCampoFormatado.cancelarTEF) {
                                    typedData = "-1";
                                } else {
                                    typedData = frmCampoFormatado.getValue();
                                }
                            }
                        } else {
                            frmCampoSenha = new ElevaTEFCampoSenha(this, true, 20);
                            frmCampoSenha.setVisible(true);

                            if (frmCampoSenha.cancelarTEF) {
                                typedData = "-1";
                            } else {
                                typedData = frmCampoSenha.ret;
                            }
                        }

                        // Validation runs only on real input; a false result repeats the capture
                        // dialog.
                        if (!typedData.equalsIgnoreCase("-1")) {
                            isValid = UserInputHandler.validateUserInput(
                                    this,
                                    typedData,
                                    pwGetData.getTamanhoMaximo(),
                                    pwGetData.getTamanhoMinimo(),
                                    pwGetData.getTipoEntradaPermitido(),
                                    pwGetData.getValorInicial(),
                                    pwGetData.getValidacaoDado(),
                                    pwGetData.getValorMinimo(),
                                    pwGetData.getValorMaximo(),
                                    pwGetData.getSzMsgDadoMenor(),
                                    pwGetData.getMsgDadoMaior(),
                                    pwGetData.getMsgConfirmacao(),
                                    pwGetData.getMascaraDeCaptura()
                            );

                        }
                    } while (!isValid && !typedData.equals("-1"));

                    // A cancel returns at once. A failed addParam is only logged, and processing
                    // moves on to the next field.
                    if (typedData.equals("-1")) {
                        return PWRet.CANCEL;
                    } else {
                        PWRet ret = novoPagamentoTEFPayGo.addParam(identifier, typedData);
                        if (ret != PWRet.OK) {
                            VeloLog.logTef("Erro (" + ret + ") ao adicionar parâmetro (" + identifier + ")");
                        }
                    }

                    break;

                // Asks the pin pad to release the card, then polls with a fixed message as the
                // display buffer.
                case PPREMCRD:
                    PWRet ret = LibFunctions.removeCardFromPINPad();
                    VeloLog.logTef("=> PW_iPPRemoveCard: " + ret + "(" + ret.getValue() + ")");

                    eventLoopResponse = executarEventLoop("REMOVER O CARTAO".getBytes());

                    response = eventLoopResponse;
                    break;

                // Card entry type 1 asks the operator to type the card number, and a cancel sends
                // an empty number. Any other type reads the card on the pin pad for this field
                // index and polls with the payment's display buffer.
                case CARDINF:
                    VeloLog.logTef(pwGetData.getPrompt());
                    if (pwGetData.getTipoEntradaCartao() == 1) {
                        String cardNumber = "";
                        exibeMsgs("Digite o numero do cartão", true);

                        frmCampo = new ElevaTEFCampo(this, true, 20);
                        frmCampo.setVisible(true);

                        if (frmCampo.cancelarTEF) {
                            cardNumber = "";
                        } else {
                            cardNumber = frmCampo.ret;
                        }

                        novoPagamentoTEFPayGo.addParam(PWInfo.CARDFULLPAN, cardNumber);

                    } else {
                        VeloLog.logTef("CAPTURA DE DADOS DO PIN-PAD");

                        ret = LibFunctions.getCardFromPINPad(index);
                        VeloLog.logTef("=> PW_iPPGetCard: " + ret + "(" + ret.getValue() + ")");

                        eventLoopResponse = executarEventLoop(novoPagamentoTEFPayGo.displayMessage);

                        response = eventLoopResponse;
                    }
                    break;

                // The chip, PIN, confirmation, entry and generic-command cases all follow one
                // pattern: call the pin-pad function with the field index, log its code, then poll
                // the event loop, whose result becomes the response.
                case CARDOFF:
                    ret = LibFunctions.offlineCardProcessing(index);
                    VeloLog.logTef("=> PW_iPPGoOnChip: " + ret + "(" + ret.getValue() + ")");

                    eventLoopResponse = executarEventLoop(novoPagamentoTEFPayGo.displayMessage);

                    response = eventLoopResponse;
                    break;

                case CARDONL:
                    ret = LibFunctions.finishOfflineProcessing(index);
                    VeloLog.logTef("=> PW_iPPFinishChip: " + ret + "(" + ret.getValue() + ")");

                    eventLoopResponse = executarEventLoop(novoPagamentoTEFPayGo.displayMessage);

                    response = eventLoopResponse;
                    break;

                case PPENCPIN:
                    ret = LibFunctions.getPIN(index);
                    VeloLog.logTef("=> PW_iPPGetPIN: " + ret + "(" + ret.getValue() + ")");

                    eventLoopResponse = executarEventLoop(novoPagamentoTEFPayGo.displayMessage);

                    response = eventLoopResponse;
                    break;
                case PPCONF:
                    ret = LibFunctions.ppConfirmationData(index);
                    VeloLog.logTef("=> PW_iPPConfirmData: " + ret + "(" + ret.getValue() + ")");

                    eventLoopResponse = executarEventLoop(novoPagamentoTEFPayGo.displayMessage);

                    response = eventLoopResponse;
                    break;
                case PPDATAPOSCNF:
                    ret = LibFunctions.ppPositiveConfirmation(index);
                    VeloLog.logTef("=> PW_iPPPositiveConfirmation: " + ret + "(" + ret.getValue() + ")");

                    eventLoopResponse = executarEventLoop(novoPagamentoTEFPayGo.displayMessage);

                    response = eventLoopResponse;
                    break;
                case PPENTRY:
                    ret = LibFunctions.ppGetData(index);
                    VeloLog.logTef("=> PW_iPPGetData: " + ret + "(" + ret.getValue() + ")");

                    eventLoopResponse = executarEventLoop(novoPagamentoTEFPayGo.displayMessage);

                    response = eventLoopResponse;
                    break;
                case PPGENCMD:
                    ret = LibFunctions.ppGenericCommand(index);
                    VeloLog.logTef("=> PW_iPPGenericCMD: " + ret + "(" + ret.getValue() + ")");

                    eventLoopResponse = executarEventLoop(novoPagamentoTEFPayGo.displayMessage);

                    response = eventLoopResponse;
                    break;
                // The checkout prompt is shown in the message area and answered with an empty
                // value so the library can go on.
                case DSPCHECKOUT:
                    exibeMsgs(pwGetData.getPrompt(), false);
                    VeloLog.logTef(pwGetData.getPrompt());
                    novoPagamentoTEFPayGo.addParam(pwGetData.getIdentificador(), "");
                    break;
                // Key-test and QR-code requests are only logged; no parameter is added for them.
                case TSTKEY:
                    VeloLog.logTef(pwGetData.getPrompt());
                    break;
                case DSPQRCODE:
                    VeloLog.logTef(pwGetData.getPrompt());
                    break;
                default:
                    break;
            }
        }

        return response;
    }

    /**
     * Polls the library every 100 ms until it returns OK. DISPLAY refreshes the message label from
     * the buffer, and any code other than OK, DISPLAY or NOTHING is returned at once. On Escape,
     * the current DISPLAY or NOTHING code is returned; the worker loop's own flag check then turns
     * it into CANCEL.
     */
    private PWRet executarEventLoop(byte[] displayMessage) {
        PWRet eventLoopResponse;

        do {
            eventLoopResponse = LibFunctions.eventLoop(displayMessage);
            if (eventLoopResponse == PWRet.DISPLAY) {

                // Formats the current contents of displayMessage for the message label.
                String message = ElevaTEFUtils.formatByteMessage(displayMessage);
                exibeMsgs(message, false);
            }

            // Caso ocorra um erro, que irá retornar um valor RET.
            if (eventLoopResponse != PWRet.OK
                    && eventLoopResponse != PWRet.DISPLAY
                    && eventLoopResponse != PWRet.NOTHING) {
                return eventLoopResponse;
            }

            // Caso usuário tenha cancelado pela tecla ESC
            if (cancelarTEF) {
                System.out.println("Cancelando Loop");
                return eventLoopResponse;
            }

            // The pause keeps polling at about ten calls a second. An interruption is printed and
            // polling continues.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (eventLoopResponse != PWRet.OK);

        return eventLoopResponse;
    }

    /**
     * Logs every message. A title goes into the top label, and anything else replaces the body
     * label; newlines become <br/> inside centred HTML so multi-line prompts wrap.
     */
    public void exibeMsgs(String sMsg, boolean isTitulo) {
        VeloLog.logTef(sMsg);
        if (isTitulo) {
            lblTitulo.setText("<html><center>" + sMsg.replaceAll("\n", "<br/>") + "</center></html>");
        } else {
            // The label is cleared before the new HTML is set.
            lblMsgSiTEF.setText("");
            lblMsgSiTEF.setText("<html><center>" + sMsg.replaceAll("\n", "<br/>") + "</center></html>");
        }
    }

    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel lblMsgSiTEF;
    /**
     * As a static field, this one reference is shared by every instance, and each dialog's
     * initComponents replaces it.
     */
    private static javax.swing.JLabel lblTitulo;

}
