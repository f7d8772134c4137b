/*
 * Runs one interactive card (TEF) transaction through the shared wrapper Global.jElevaSiTEF inside
 * a modal, undecorated dialog. When the window opens, iniciarTEF starts the function and hands
 * control to a SwingWorker. The worker keeps calling continuaFuncaoSiTefInterativo while it
 * returns 10000, and reads the next command, field type, size limits and buffer on each pass. Each
 * step either stores a result field in novoPagamentoSiTEF, shows text through publish/process, or
 * opens a child dialog and writes the answer back with setBuffer. Results are rewritten into a
 * per-sale "<vendaId>.sitef" INI file after each stored field. The public flags operacaoOk,
 * canceladoOperador, impressao and isRetorna carry the outcome out of the dialog.
 * finalizaSiTEFInterativo confirms or undoes the transaction and deletes the temp files.
 */
package br.com.solravo.velopdv.tef.sitef;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.tef.ElevaTEFUtils;
import br.com.solravo.velopdv.tef.visual.ElevaTEFCampo;
import br.com.solravo.velopdv.tef.visual.ElevaTEFCampoSenha;
import br.com.solravo.velopdv.tef.visual.ElevaTEFConsultaCheque;
import br.com.solravo.velopdv.tef.visual.ElevaTEFOpcoes;
import br.com.solravo.velopdv.tef.visual.ElevaTEFValor;
import br.com.solravo.velopdv.util.IniFiles;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class ElevaSiTEF extends javax.swing.JDialog {

    /**
     * State of the current step, copied from Global.jElevaSiTEF each time
     * continuaFuncaoSiTefInterativo returns 10000. It is written and read on the worker thread
     * within the same loop pass.
     */
    int proximoComando, tipoCampo, tamanhoMinimo, tamanhoMaximo;
    private String buffer;
    /**
     * Section name used in the temp INI file. lerArquivoTemporario reads sections 1, 2, 3… and
     * stops at the first gap, so payments of one sale must use consecutive indices from 1 to be
     * read back.
     */
    private int indicePagamento = 0;
    private final BigDecimal valorPago;
    private final String formaPagamento;
    /**
     * Loop guard for the worker. Only cancelarTEF clears it, and the loop checks it only at the
     * top of each pass.
     */
    boolean executandoTEF = true;
    /**
     * Values below 20 send the sale amount and sale id to the TEF call and save an initial record.
     * Values of 20 or more send amount "0" and a random coupon number.
     */
    public int tipoOperacao = 0;
    public boolean operacaoOk = false;
    public boolean canceladoOperador = false;
    /**
     * Tracks which receipt texts arrived: 1 means cashier copy only, 2 means customer copy only, 3
     * means both. For example, 0 goes to 2 on field 121, then 2 goes to 3 on field 122. Starting
     * with 122 gives 1, then 121 turns that into 3.
     */
    public int impressao = 0;
    public ElevaSiTEFPagamento novoPagamentoSiTEF;
    /**
     * True when a step ended because the operator backed out of a child dialog or the card-type
     * check rejected the card. Together with canceladoOperador, it suppresses the error dialog
     * when the final return is not 0.
     */
    public boolean isRetorna = false;
    private ElevaTEFCampo esc;
    private ElevaTEFValor esv;
    private ElevaTEFCampoSenha esp;
    private ElevaTEFOpcoes eso;
    /**
     * Payment type codes matched to the card's first digits. The list is filled once, at field
     * 123, when it is still empty. An empty list means the check has not run yet or no BIN entry
     * matched.
     */
    private List<Integer> tipoCartao = new ArrayList<>();
    /**
     * Holds this dialog so the anonymous SwingWorker, where this refers to the worker, can use it
     * as owner for child dialogs and dispose it.
     */
    private final javax.swing.JDialog instance;

    /**
     * Builds the fixed 770x580 layout and centres it on the parent. The transaction itself starts
     * only from windowOpened, so constructing the dialog talks to nothing.
     */
    public ElevaSiTEF(JDialog parent, boolean modal, BigDecimal valorPago, String formaPagamento, int tipoOperacao, int indicePagamento) {
        super(parent, modal);
        initComponents();
        this.setSize(770, 580);
        this.setLocationRelativeTo(parent);
        this.indicePagamento = indicePagamento;
        this.operacaoOk = false;
        this.canceladoOperador = false;
        this.impressao = 0;
        this.tipoOperacao = tipoOperacao;
        this.valorPago = valorPago;
        this.formaPagamento = formaPagamento;
        this.instance = this;
    }

    /**
     * Same setup as the JDialog constructor with a JFrame owner. The two bodies are identical and
     * have to be kept in step when either changes.
     */
    public ElevaSiTEF(JFrame parent, boolean modal, BigDecimal valorPago, String formaPagamento, int tipoOperacao, int indicePagamento) {
        super(parent, modal);
        initComponents();
        this.setSize(770, 580);
        this.setLocationRelativeTo(parent);
        this.indicePagamento = indicePagamento;
        this.operacaoOk = false;
        this.canceladoOperador = false;
        this.impressao = 0;
        this.tipoOperacao = tipoOperacao;
        this.valorPago = valorPago;
        this.formaPagamento = formaPagamento;
        this.instance = this;
    }

    /**
     * Lays out two labels on a null layout, so every component needs explicit setBounds. lblTitulo
     * fills the band from y 20 to 110 and lblMsgSiTEF fills y 120 to 440. Key listeners on both
     * the dialog and the message label route to the same Esc handler.
     */
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        lblTitulo = new javax.swing.JLabel();
        lblMsgSiTEF = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The dialog is undecorated, so this title never appears on screen.
        setTitle("Inserir Cliente");
        setMaximumSize(new java.awt.Dimension(770, 580));
        setMinimumSize(new java.awt.Dimension(770, 580));
        setUndecorated(true);
        setPreferredSize(new java.awt.Dimension(770, 580));
        setResizable(false);
        // Starting the transaction here means it runs only after the dialog is shown. For a modal
        // dialog, the caller's setVisible(true) stays blocked until the worker disposes the
        // dialog.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });
        addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        // Because the layout manager is null, the sizes set below are the only positioning.
        getContentPane().setLayout(null);

        jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        jPanel1.setMaximumSize(new java.awt.Dimension(770, 580));
        jPanel1.setMinimumSize(new java.awt.Dimension(770, 580));
        jPanel1.setLayout(null);

        lblTitulo.setFont(new java.awt.Font("Tahoma", 1, 24)); // NOI18N
        lblTitulo.setForeground(new java.awt.Color(112, 112, 112));
        lblTitulo.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jPanel1.add(lblTitulo);
        lblTitulo.setBounds(20, 20, 730, 90);

        lblMsgSiTEF.setBackground(new java.awt.Color(255, 255, 255));
        lblMsgSiTEF.setFont(new java.awt.Font("Tahoma", 1, 24)); // NOI18N
        lblMsgSiTEF.setForeground(new java.awt.Color(112, 112, 112));
        lblMsgSiTEF.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblMsgSiTEF.setMaximumSize(new java.awt.Dimension(730, 320));
        lblMsgSiTEF.setMinimumSize(new java.awt.Dimension(730, 320));
        lblMsgSiTEF.setName(""); // NOI18N
        lblMsgSiTEF.setPreferredSize(new java.awt.Dimension(730, 320));
        lblMsgSiTEF.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                lblMsgSiTEFKeyPressed(evt);
            }
        });
        jPanel1.add(lblMsgSiTEF);
        lblMsgSiTEF.setBounds(20, 120, 730, 320);

        getContentPane().add(jPanel1);
        jPanel1.setBounds(0, 0, 770, 580);

        pack();
    }

    private void formWindowOpened(java.awt.event.WindowEvent evt) {
        iniciarTEF();
    }

    private void formKeyPressed(java.awt.event.KeyEvent evt) {
        lblMsgSiTEFKeyPressed(evt);
    }

    /**
     * Key code 27 is Escape. Confirming with "Sim" (option index 0) only sets canceladoOperador.
     * The worker acts on it later, at command 23 or in the default branch, by sending -1 through
     * setContinuaNavegacao. "Não" or closing the prompt (result -1) changes nothing, and "Não" is
     * the preselected button.
     */
    private void lblMsgSiTEFKeyPressed(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == 27) {
            String[] opcoes = {"Sim", "Não"};
            int o = JOptionPane.showOptionDialog(null, "Deseja retornar e cancelar a operação?", "ATENÇÃO", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[1]);
            if (o == 0) {
                this.canceladoOperador = true;
            }
        }
    }

    /**
     * Stops the worker at the next loop check, marks the operation as cancelled by the operator
     * and closes the dialog. A step already inside the synchronized block finishes first.
     */
    public void cancelarTEF() {
        this.executandoTEF = false;
        this.canceladoOperador = true;
        this.dispose();
    }

    /**
     * Prepares a fresh payment record and fiscal date/time, starts the interactive function and
     * launches the worker that drives the remaining steps. A failure in the start call is only
     * printed, and the worker is still started.
     */
    public void iniciarTEF() {
        this.isRetorna = false;
        novoPagamentoSiTEF = new ElevaSiTEFPagamento();

        String valorPagamento = "0";
        String cupomFiscal = "";
        String dataFiscal = "";
        String horaFiscal = "";

        dataFiscal = Global.gravaDataTef.format(new Date());
        horaFiscal = Global.gravaHoraTef.format(new Date());
        // nextInt(999999) yields 0 to 999998. This placeholder coupon is kept only when
        // tipoOperacao is 20 or more.
        cupomFiscal = Integer.toString(new Random().nextInt(999999));

        // Sale-linked operations take the formatted amount and the sale id as coupon. They save an
        // initial record, holding payment form and amount, before the TEF call.
        if (this.tipoOperacao < 20) {
            valorPagamento = Global.formataValor.format(this.valorPago);
            cupomFiscal = Integer.toString(Global.venda.getVendaId());
            novoPagamentoSiTEF.setFormaPagamento(this.formaPagamento);
            novoPagamentoSiTEF.setValorPagamento(this.valorPago);
            salvarArquivoTemporario(Global.venda.getVendaId(), novoPagamentoSiTEF, indicePagamento);
        }

        VeloLog.logTef("Operacao: " + this.tipoOperacao);
        try {
            // "{TipoTratamento=4}" is passed as the extra parameter string. The return code is
            // stored in the shared Global.retSiTEF, which the worker later overwrites.
            Global.retSiTEF = Global.jElevaSiTEF.iniciaFuncaoSiTefInterativo(
                    this.tipoOperacao,
                    valorPagamento,
                    cupomFiscal,
                    dataFiscal,
                    horaFiscal,
                    Global.usuarioConectado.getNomeUsuario(),
                    "{TipoTratamento=4}"
            );
            VeloLog.logTef(Global.retSiTEF);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs the step loop off the event thread. Label changes go through publish, and process
        // applies them on the event thread.
        SwingWorker sw1 = new SwingWorker<String, UpdateInfo>() {
            @Override
            protected String doInBackground() throws Exception {
                try {
                    while (executandoTEF) {
                        // Locks the dialog's monitor for a whole step, so any other code that
                        // synchronizes on this dialog waits between steps rather than during one.
                        synchronized (ElevaSiTEF.this) {
                            // Only a return of 10000 keeps the loop going. Any other value leaves
                            // through the break below, and the code after the loop treats it as
                            // the final result.
                            Global.retSiTEF = Global.jElevaSiTEF.continuaFuncaoSiTefInterativo();
                            VeloLog.logTef(Global.retSiTEF);
                            if (Global.retSiTEF == 10000) {
                                // Resets the navigation value at the start of each step. Handlers
                                // below may override it with 1, -1 or -2 before the next
                                // continuaFuncaoSiTefInterativo call.
                                Global.jElevaSiTEF.setContinuaNavegacao(0);

                                proximoComando = Global.jElevaSiTEF.getProximoComando();
                                tipoCampo = Global.jElevaSiTEF.getTipoCampo();
                                tamanhoMinimo = Global.jElevaSiTEF.getTamanhoMinimo();
                                tamanhoMaximo = Global.jElevaSiTEF.getTamanhoMaximo();
                                buffer = Global.jElevaSiTEF.getBuffer();

                                VeloLog.logTef("ProximoComando = " + proximoComando);
                                VeloLog.logTef("TipoCampo = " + tipoCampo);
                                VeloLog.logTef("TamanhoMinimo = " + tamanhoMinimo);
                                VeloLog.logTef("TamanhoMaximo = " + tamanhoMaximo);
                                VeloLog.logTef("Buffer = " + buffer);

                                // Command 0 stores a result field chosen by tipoCampo. Commands 4,
                                // 29, 30 and 34 set the title, and 11–14 clear a label. Commands
                                // 20, 21, 29/30, 31 and 34 collect input and pass it back with
                                // setBuffer. Command 22 shows a message, and command 23 and the
                                // default branch forward an operator cancel.
                                switch (proximoComando) {
                                    case 0: {
                                        // An unlisted tipoCampo stores nothing, but the record is
                                        // still rewritten to the temp file after this switch.
                                        switch (tipoCampo) {
                                            case 1:
                                                novoPagamentoSiTEF.setDadosConfirmacaoTransacao(buffer);
                                                break;

                                            case 100:
                                                novoPagamentoSiTEF.setModalidadePagamento(buffer);
                                                break;

                                            case 101:
                                                novoPagamentoSiTEF.setFormaPagamentoPrazoDesc(buffer);
                                                break;

                                            case 102:
                                                novoPagamentoSiTEF.setFormaPagamentoECF(buffer);
                                                break;

                                            case 105:
                                                novoPagamentoSiTEF.setDataHoraTransacao(buffer);
                                                break;

                                            case 106:
                                                novoPagamentoSiTEF.setCodigoBandeira(buffer);
                                                break;

                                            case 120:
                                                // The message dialog blocks the worker until it is
                                                // dismissed.
                                                JOptionPane.showMessageDialog(null, buffer, "", JOptionPane.INFORMATION_MESSAGE);
                                                break;

                                            case 121: {
                                                // String.split drops trailing empty strings. So
                                                // "A\nB\nC\n" counts as 3 lines and is stored as
                                                // both the reduced and the full customer text. Six
                                                // lines or more are stored only as the full text.
                                                String[] arrLinhas = buffer.split("\n");
                                                if (arrLinhas.length <= 5) {
                                                    novoPagamentoSiTEF.setMsgViaClienteReduzido(buffer);
                                                }
                                                novoPagamentoSiTEF.setMsgViaCliente(buffer);

                                                // A second 121 with impressao already 2 leaves it at
                                                // 2.
                                                impressao = (impressao == 1 ? 3 : 2);
                                            }
                                            break;

                                            case 122:
                                                novoPagamentoSiTEF.setMsgViaCaixa(buffer);
                                                // A second 122 with impressao already 1 leaves it at
                                                // 1.
                                                impressao = (impressao == 2 ? 3 : 1);
                                                break;
                                            case 123:
                                                // The BIN check runs only when the Scanntech
                                                // payment-form flag is on and has not been used. It
                                                // runs once per transaction, using the first card
                                                // digits stored earlier by field 136. With no
                                                // matching BIN it sends -2 and sets isRetorna.
                                                if (Global.isScanntechFormasPago && !Global.utilizouFormaPagoScanntech) {
                                                    if (tipoCartao.size() == 0) {
                                                        tipoCartao = validaBinCartao(novoPagamentoSiTEF.getPrimeirasPosicoesCartao());
                                                        if (tipoCartao.size() <= 0) {
                                                            if (eso != null) {
                                                                // Sets the flag on the last options dialog shown, if
                                                                // any, so code that reads eso.cancelarTEF sees a
                                                                // cancel.
                                                                eso.cancelarTEF = true;
                                                            }
                                                            Global.jElevaSiTEF.setContinuaNavegacao(-2);
                                                            isRetorna = true;
                                                        }
                                                    }
                                                }
                                                // segue para a validação do tipo de cartão
                                            case 125:
                                                // The card is accepted when the installment
                                                // description contains "Credito" and the types
                                                // include 10, or "Debito" and the types include 13.
                                                // For example, "Credito a vista" with types [13] is
                                                // rejected with -2. The check is skipped while
                                                // tipoCartao is empty.
                                                if (Global.isScanntechFormasPago && !Global.utilizouFormaPagoScanntech) {
                                                    if (tipoCartao.size() > 0) {
                                                        if (!((novoPagamentoSiTEF.getFormaPagamentoPrazoDesc().contains("Credito") && tipoCartao.stream().anyMatch((tipo) -> (tipo == 10)))
                                                                || (novoPagamentoSiTEF.getFormaPagamentoPrazoDesc().contains("Debito") && tipoCartao.stream().anyMatch((tipo) -> (tipo == 13))))
                                                        ) {
                                                            if (eso != null) {
                                                                eso.cancelarTEF = true;
                                                            }
                                                            Global.jElevaSiTEF.setContinuaNavegacao(-2);
                                                            isRetorna = true;
                                                        }
                                                    }
                                                }
                                                // segue para a soma do valor
                                            case 130:
                                                // Adds the buffer to the running amount after
                                                // turning a decimal comma into a dot, so 10.00 plus
                                                // "5,50" gives 15.50. Fields 123 and 125 fall
                                                // through to here, so their buffer is also parsed
                                                // and added. A non-numeric buffer throws into the
                                                // outer catch, which closes the dialog without
                                                // recording the payment.
                                                novoPagamentoSiTEF.setValorPagamento(novoPagamentoSiTEF.getValorPagamento().add(new BigDecimal(buffer.replace(",", "."))));
                                                break;

                                            case 131:
                                                novoPagamentoSiTEF.setCodigoRedeAutorizadora(buffer);
                                                break;

                                            case 132:
                                                novoPagamentoSiTEF.setCodigoBandeira(buffer);
                                                break;

                                            case 133:
                                                novoPagamentoSiTEF.setNSU_TEF(buffer);
                                                break;

                                            case 134:
                                                novoPagamentoSiTEF.setNSU_Host(buffer);
                                                break;

                                            case 135:
                                                novoPagamentoSiTEF.setCodigoAutorizacaoTransacao(buffer);
                                                break;

                                            case 136:
                                                novoPagamentoSiTEF.setPrimeirasPosicoesCartao(buffer);
                                                break;

                                            case 148:
                                                // The buffer holds an amount in cents, and this
                                                // replaces rather than adds to the amount. For
                                                // example, "1250" becomes 12.50.
                                                novoPagamentoSiTEF.setValorPagamento(new BigDecimal(buffer).movePointLeft(2));
                                                break;

                                            case 156:
                                                novoPagamentoSiTEF.setNomeBandeira(buffer);
                                                break;

                                            case 157:
                                                novoPagamentoSiTEF.setCodEstabelecimento(buffer);
                                                break;

                                            case 158:
                                                // Fields 131 and 158 both write the same property,
                                                // so whichever arrives later wins.
                                                novoPagamentoSiTEF.setCodigoRedeAutorizadora(buffer);
                                                break;

                                            case 591:
                                                // Same comma-to-dot conversion as field 130, but
                                                // stored as the recharge value.
                                                novoPagamentoSiTEF.setValorRecarga(new BigDecimal(buffer.replace(",", ".")));
                                                break;

                                            case 950:
                                                novoPagamentoSiTEF.setCnpjCredenciadora(buffer);
                                                break;

                                            case 1190:
                                                novoPagamentoSiTEF.setUltimasPosicoesCartao(buffer);
                                                break;

                                            case 2010:
                                                novoPagamentoSiTEF.setCodigoAutorizacaoTransacao(buffer);
                                                break;

                                            case 2620:
                                                novoPagamentoSiTEF.setEndToEndId(buffer);
                                                break;

                                            case 4029:
                                                // Converts the cents buffer the same way as field
                                                // 148, so "300" is passed as 3.00.
                                                adicionaDescontoPromocao(new BigDecimal(buffer).movePointLeft(2));
                                                break;

                                            case 4153:
                                                try {
                                                    // A non-integer buffer, for example an empty string,
                                                    // stores 0 instead of stopping the transaction.
                                                    novoPagamentoSiTEF.setCodPSP(Integer.parseInt(buffer));
                                                } catch (Exception ex) {
                                                    novoPagamentoSiTEF.setCodPSP(0);
                                                }
                                                break;
                                        }

                                        // Rewrites the whole record after every command-0 step,
                                        // including for operations of type 20 or more, so the file
                                        // always reflects the latest stored fields under the
                                        // current sale id.
                                        salvarArquivoTemporario(Global.venda.getVendaId(), novoPagamentoSiTEF, indicePagamento);
                                    }
                                    break;

                                    case 4:
                                        // Inserts one HTML line break at character 46. A
                                        // 60-character text shows as 46 plus 14 characters, and
                                        // anything beyond the break stays on the second line
                                        // whatever its length.
                                        if (buffer.length() > 46) {
                                            publish(new UpdateInfo(lblTitulo, "<html><center>" + buffer.substring(0, 46) + "<br>" + buffer.substring(46, buffer.length()) + "</center></html>"));
                                        } else {
                                            publish(new UpdateInfo(lblTitulo, buffer));
                                        }
                                        break;

                                    case 11:
                                        // Commands 11, 12 and 13 each blank the message label, and
                                        // command 14 blanks the title.
                                        publish(new UpdateInfo(lblMsgSiTEF, ""));
                                        break;

                                    case 12:
                                        publish(new UpdateInfo(lblMsgSiTEF, ""));
                                        break;

                                    case 13:
                                        publish(new UpdateInfo(lblMsgSiTEF, ""));
                                        break;

                                    case 14:
                                        publish(new UpdateInfo(lblTitulo, ""));
                                        break;

                                    // Asks a yes/no question and answers through the buffer. "Sim"
                                    // sends "0", and "Não" or closing the prompt sends "1" and
                                    // marks the step as a return.
                                    case 20: {
                                        String[] opcoes = {"Sim", "Não"};
                                        int o = JOptionPane.showOptionDialog(null, buffer, "ATENÇÃO", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[1]);
                                        if (o == 0) {
                                            Global.jElevaSiTEF.setBuffer("0");
                                            isRetorna = false;

                                        } else {
                                            Global.jElevaSiTEF.setBuffer("1");
                                            isRetorna = true;
                                        }
                                    }
                                    break;

                                    case 21: {
                                        // Options arrive separated by ';'. The modal
                                        // ElevaTEFOpcoes blocks the worker until it closes.
                                        // Cancelling sends navigation 1, and otherwise the chosen
                                        // value returns through the buffer. The instance stays in
                                        // eso so fields 123 and 125 can flag it.
                                        eso = new ElevaTEFOpcoes(instance, true, buffer.split(";"));
                                        eso.setVisible(true);
                                        if (eso.cancelarTEF) {
                                            Global.jElevaSiTEF.setContinuaNavegacao(1);
                                            isRetorna = true;
                                        } else {
                                            Global.jElevaSiTEF.setBuffer(eso.ret);
                                            isRetorna = false;
                                        }
                                    }
                                    break;

                                    case 22:
                                        JOptionPane.showMessageDialog(null, buffer, "", JOptionPane.INFORMATION_MESSAGE);
                                        break;

                                    case 23:
                                        // Sends -1 only if the operator pressed Escape and
                                        // confirmed. Otherwise the step continues with navigation
                                        // 0.
                                        if (canceladoOperador) {
                                            Global.jElevaSiTEF.setContinuaNavegacao(-1);
                                        }
                                        break;

                                    case 31: {
                                        // Collects cheque data in a modal form. Confirming returns
                                        // its text through the buffer, and anything else sends
                                        // navigation 1.
                                        ElevaTEFConsultaCheque cc = new ElevaTEFConsultaCheque(instance, true);
                                        cc.setVisible(true);

                                        if (cc.isConfirma) {
                                            Global.jElevaSiTEF.setBuffer(cc.ret);
                                            isRetorna = false;
                                        } else {
                                            Global.jElevaSiTEF.setContinuaNavegacao(1);
                                            isRetorna = true;
                                        }

                                    }
                                    break;

                                    // Shows the prompt as the title, then opens a masked field
                                    // when tipoCampo is 500 and a plain field otherwise.
                                    // tamanhoMaximo is the only length limit passed to either
                                    // input dialog.
                                    case 29:
                                    case 30: {
                                        if (buffer.length() > 46) {
                                            publish(new UpdateInfo(lblTitulo, "<html><center>" + buffer.substring(0, 46) + "<br>" + buffer.substring(46, buffer.length()) + "</center></html>"));
                                        } else {
                                            publish(new UpdateInfo(lblTitulo, buffer));
                                        }

                                        if (tipoCampo == 500) {
                                            esp = new ElevaTEFCampoSenha(instance, true, tamanhoMaximo);
                                            esp.setVisible(true);
                                            if (esp.cancelarTEF) {
                                                Global.jElevaSiTEF.setContinuaNavegacao(1);
                                                isRetorna = false;
                                            } else {
                                                Global.jElevaSiTEF.setBuffer(esp.ret);
                                                isRetorna = true;
                                            }
                                        } else {
                                            esc = new ElevaTEFCampo(instance, true, tamanhoMaximo);
                                            esc.setVisible(true);
                                            if (esc.cancelarTEF) {
                                                Global.jElevaSiTEF.setContinuaNavegacao(1);
                                                isRetorna = true;
                                            } else {
                                                Global.jElevaSiTEF.setBuffer(esc.ret);
                                                isRetorna = false;
                                                // Field 505 stores the typed text as the installment
                                                // count. Input that does not parse as an integer
                                                // throws into the outer catch and closes the dialog.
                                                if (tipoCampo == 505) {
                                                    novoPagamentoSiTEF.setNumParcelas(Integer.parseInt(Global.jElevaSiTEF.getBuffer()));
                                                }
                                            }
                                        }
                                    }
                                    break;

                                    case 34: {
                                        if (buffer.length() > 46) {
                                            publish(new UpdateInfo(lblTitulo, "<html><center>" + buffer.substring(0, 46) + "<br>" + buffer.substring(46, buffer.length()) + "</center></html>"));
                                        } else {
                                            publish(new UpdateInfo(lblTitulo, buffer));
                                        }

                                        // Collects an amount in a modal value dialog. Cancelling
                                        // sends navigation 1, and otherwise the entered text
                                        // returns through the buffer.
                                        esv = new ElevaTEFValor(instance, true);
                                        esv.setVisible(true);
                                        if (esv.cancelarTEF) {
                                            Global.jElevaSiTEF.setContinuaNavegacao(1);
                                            isRetorna = true;
                                        } else {
                                            Global.jElevaSiTEF.setBuffer(esv.ret);
                                            isRetorna = false;
                                        }
                                    }
                                    break;

                                    default: {
                                        // Shows any non-empty text in the message label with the
                                        // same 46-character split. An empty buffer leaves the
                                        // previous text on screen.
                                        if (!buffer.equalsIgnoreCase("")) {
                                            if (buffer.length() > 46) {
                                                publish(new UpdateInfo(lblMsgSiTEF, "<html><center>" + buffer.substring(0, 46) + "<br>" + buffer.substring(46, buffer.length()) + "</center></html>"));
                                            } else {
                                                publish(new UpdateInfo(lblMsgSiTEF, buffer));
                                            }
                                        }

                                        if (canceladoOperador) {
                                            Global.jElevaSiTEF.setContinuaNavegacao(-1);
                                        }
                                    }
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    }

                    // A final return of 0 marks the payment approved and gives it the next coupon
                    // index: the current receipt count plus 1, or 1 when the list is null. With 2
                    // receipts, for example, it gets 3. The payment is then added to the shared
                    // ElevaTEFUtils.lstPagamentosSiTEF.
                    if (Global.retSiTEF == 0) {
                        novoPagamentoSiTEF.setAprovado(true);
                        novoPagamentoSiTEF.setIndFormaPagamentoCupom((Global.venda.getRecebimentos() != null ? Global.venda.getRecebimentos().size() + 1 : 1));
                        ElevaTEFUtils.lstPagamentosSiTEF.add(novoPagamentoSiTEF);
                        operacaoOk = true;
                        canceladoOperador = false;

                    } else if (!canceladoOperador && !isRetorna) {
                        VeloLog.logTef(retornoSiTEF(Global.retSiTEF));
                        JOptionPane.showMessageDialog(null, retornoSiTEF(Global.retSiTEF), "Atenção", JOptionPane.ERROR_MESSAGE);
                        operacaoOk = false;
                        canceladoOperador = false;
                    }

                    // Closing the dialog releases a caller blocked in a modal setVisible(true).
                    instance.dispose();
                } catch (Exception e) {
                    e.printStackTrace();
                    instance.dispose();
                }
                return "";
            }

            @Override
            protected void process(final List<UpdateInfo> chunks) {
                chunks.get(chunks.size() - 1).label.setText(chunks.get(chunks.size() - 1).text);
            }

            @Override
            protected void done() {
            }
        };
        sw1.execute();
    }

    /**
     * Passes confirma to the wrapper, ends the interactive transaction and then deletes every
     * ".sitef" file in the working directory, not only this sale's.
     */
    public void finalizaSiTEFInterativo(int confirma) {
        Global.jElevaSiTEF.setConfirma(confirma);
        Global.jElevaSiTEF.finalizaTransacaoSiTefInterativo();

        //excluir arquivo temporario com os dados da transação
        apagaArquivoTemporario();
    }

    private javax.swing.JPanel jPanel1;
    /**
     * Static, so every dialog instance shares these label slots. Each initComponents call replaces
     * them with that instance's labels, and the worker publishes to whatever they hold.
     */
    public static javax.swing.JLabel lblMsgSiTEF;
    private static javax.swing.JLabel lblTitulo;

    /**
     * Maps a final return code to a Portuguese message. Codes not listed fall to the default:
     * positive ones such as 5 read as denied by the authorizer, and zero or other negatives such
     * as -99 read as internal errors.
     */
    private String retornoSiTEF(int i) {
        String ret = "";
        switch (i) {
            case -100:
                ret = "Erro interno do módulo.";
                break;
            case -50:
                ret = "Transação não segura.";
                break;
            case -43:
                ret = "Problema na execução de alguma das rotinas no pinpad.";
                break;
            case -42:
                ret = "Reservado";
                break;
            case -41:
                ret = "Dados inválidos.";
                break;
            case -40:
                ret = "Transação negada pelo SiTef.";
                break;
            case -30:
                ret = "Erro de acesso ao arquivo. Certifique-se que o usuário que roda a aplicação tem direitos de leitura/escrita.";
                break;
            case -25:
                ret = "Erro no Correspondente bancário: Deve realizar sangria.";
                break;
            case -21:
                ret = "Utilizada uma palavra proibida, por exemplo SENHA, para coletar dados em aberto no pinpad. Por exemplo na função ObtemDadoPinpadDiretoEx.";
                break;
            case -20:
                ret = "Parâmetro inválido passado para a função.";
                break;
            case -15:
                ret = "Operação cancelada pela automação comercial.";
                break;
            case -12:
                ret = "Erro na execução da rotina iterativa. Provavelmente o processo iterativo anterior não foi finalizado até o final (enquanto o retorno for igual a 10000).";
                break;
            case -10:
                ret = "Algum parâmetro obrigatório não foi passado pela automação comercial.";
                break;
            case -9:
                ret = "A automação chamou a rotina ContinuaFuncaoSiTefInterativo sem antes iniciar uma função iterativa.";
                break;
            case -8:
                ret = "A CliSiTef não possui a implementação da função necessária, provavelmente está desatualizada (a CliSiTefI é mais recente).";
                break;
            case -7:
                ret = "Reservado";
                break;
            case -6:
                ret = "Operação cancelada pelo usuário (no pinpad).";
                break;
            case -5:
                ret = "Sem comunicação com o SiTef.";
                break;
            case -4:
                ret = "Falta de memória no PDV.";
                break;
            case -3:
                ret = "O parâmetro função / modalidade é inválido.";
                break;
            case -2:
                ret = "Operação cancelada pelo operador.";
                break;
            case -1:
                ret = "Módulo não inicializado. O PDV tentou chamar alguma rotina sem antes executar a função configura.";
                break;
            default:
                if (i > 0) {
                    ret = "Negada pelo autorizador.";
                } else {
                    ret = "Erros detectados internamente pela rotina.";
                }
                break;
        }
        return ret;
    }

    private static void adicionaDescontoPromocao(BigDecimal descontoPromocao) {
    }

    /**
     * Writes the payment fields into section indicePagamento of "<vendaId>.sitef" in the working
     * directory, creating the file first if it is absent. IND_INSTITUICAO and
     * COD_REDE_AUTORIZADORA receive the same value. Receipt texts, installment count and the
     * approved flag are not written. Errors are printed and swallowed, so callers get no signal of
     * failure.
     */
    public static void salvarArquivoTemporario(int vendaId, ElevaSiTEFPagamento novoPagamentoSiTEF, int indicePagamento) {
        try {
            IniFiles ini = new IniFiles(vendaId + ".sitef");
            try {
                if (!ini.exists()) {
                    ini.createNewFile();
                }

                ini.setString(Integer.toString(indicePagamento), "MODALIDADE", novoPagamentoSiTEF.getModalidadePagamento());
                ini.setString(Integer.toString(indicePagamento), "FORMA_PAGAMENTO_PRAZO", novoPagamentoSiTEF.getFormaPagamentoPrazoDesc());
                ini.setString(Integer.toString(indicePagamento), "FORMA_PAGAMENTO", novoPagamentoSiTEF.getFormaPagamentoECF());
                ini.setString(Integer.toString(indicePagamento), "DATA_HORA_TRANSACAO", novoPagamentoSiTEF.getDataHoraTransacao());
                // getValorPagamento() must be non-null here; a null throws and is caught by the
                // inner catch, skipping the keys after it.
                ini.setString(Integer.toString(indicePagamento), "VALOR_PAGAMENTO", novoPagamentoSiTEF.getValorPagamento().toString());
                ini.setString(Integer.toString(indicePagamento), "IND_INSTITUICAO", novoPagamentoSiTEF.getCodigoRedeAutorizadora());
                ini.setString(Integer.toString(indicePagamento), "IND_BANDEIRA", novoPagamentoSiTEF.getCodigoBandeira());
                ini.setString(Integer.toString(indicePagamento), "NSU_SITEF", novoPagamentoSiTEF.getNSU_TEF());
                ini.setString(Integer.toString(indicePagamento), "NSU_HOST", novoPagamentoSiTEF.getNSU_Host());
                ini.setString(Integer.toString(indicePagamento), "COD_AUTORIZACAO_CREDITO", novoPagamentoSiTEF.getCodigoAutorizacaoTransacao());
                ini.setString(Integer.toString(indicePagamento), "PRIMEIRAS_POSICOES_CARTAO", novoPagamentoSiTEF.getPrimeirasPosicoesCartao());
                ini.setString(Integer.toString(indicePagamento), "NOME_INSTITUICAO", novoPagamentoSiTEF.getNomeBandeira());
                ini.setString(Integer.toString(indicePagamento), "COD_ESTABELECIMENTO", novoPagamentoSiTEF.getCodEstabelecimento());
                ini.setString(Integer.toString(indicePagamento), "COD_REDE_AUTORIZADORA", novoPagamentoSiTEF.getCodigoRedeAutorizadora());
                ini.setString(Integer.toString(indicePagamento), "EMBOSSO", novoPagamentoSiTEF.getUltimasPosicoesCartao());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when the file is absent or opening it throws. Otherwise it returns a list,
     * possibly empty. Sections are read from 1 upward until one has a null or empty NSU_HOST, or a
     * read throws, for example on a non-numeric VALOR_PAGAMENTO. With sections 1, 2 and 4 saved,
     * only 1 and 2 come back.
     */
    public static List<ElevaSiTEFPagamento> lerArquivoTemporario(String vendaId) {
        try {
            IniFiles ini = new IniFiles(vendaId + ".sitef");

            List<ElevaSiTEFPagamento> ret = null;
            if (ini.exists()) {
                ret = new ArrayList();
                int indice = 1;
                // The loop ends by setting indice to 0, either at the first incomplete section or
                // on an exception.
                while (indice > 0) {
                    try {
                        ElevaSiTEFPagamento tmpPagamento = new ElevaSiTEFPagamento();
                        tmpPagamento.setModalidadePagamento(ini.getString(Integer.toString(indice), "MODALIDADE"));
                        tmpPagamento.setFormaPagamentoPrazoDesc(ini.getString(Integer.toString(indice), "FORMA_PAGAMENTO_PRAZO"));
                        tmpPagamento.setFormaPagamentoECF(ini.getString(Integer.toString(indice), "FORMA_PAGAMENTO"));
                        tmpPagamento.setDataHoraTransacao(ini.getString(Integer.toString(indice), "DATA_HORA_TRANSACAO"));
                        tmpPagamento.setValorPagamento(new BigDecimal(ini.getString(Integer.toString(indice), "VALOR_PAGAMENTO")));
                        tmpPagamento.setCodigoRedeAutorizadora(ini.getString(Integer.toString(indice), "IND_INSTITUICAO"));
                        tmpPagamento.setCodigoBandeira(ini.getString(Integer.toString(indice), "IND_BANDEIRA"));
                        tmpPagamento.setNSU_TEF(ini.getString(Integer.toString(indice), "NSU_SITEF"));
                        tmpPagamento.setNSU_Host(ini.getString(Integer.toString(indice), "NSU_HOST"));
                        tmpPagamento.setCodigoAutorizacaoTransacao(ini.getString(Integer.toString(indice), "COD_AUTORIZACAO_CREDITO"));
                        tmpPagamento.setPrimeirasPosicoesCartao(ini.getString(Integer.toString(indice), "PRIMEIRAS_POSICOES_CARTAO"));
                        tmpPagamento.setNomeBandeira(ini.getString(Integer.toString(indice), "NOME_INSTITUICAO"));
                        tmpPagamento.setCodEstabelecimento(ini.getString(Integer.toString(indice), "COD_ESTABELECIMENTO"));
                        // Overwrites the value just read from IND_INSTITUICAO, so
                        // COD_REDE_AUTORIZADORA is the one kept.
                        tmpPagamento.setCodigoRedeAutorizadora(ini.getString(Integer.toString(indice), "COD_REDE_AUTORIZADORA"));
                        // The section number becomes the payment's coupon index, matching the
                        // order the payments were saved in.
                        tmpPagamento.setIndFormaPagamentoCupom(indice);
                        tmpPagamento.setUltimasPosicoesCartao(ini.getString(Integer.toString(indice), "EMBOSSO"));
                        tmpPagamento.setPrimeirasPosicoesCartao(ini.getString(Integer.toString(indice), "PRIMEIRAS_POSICOES_CARTAO"));

                        if (tmpPagamento.getNSU_Host() != null && !tmpPagamento.getNSU_Host().equalsIgnoreCase("")) {
                            ret.add(tmpPagamento);
                            indice++;
                        } else {
                            indice = 0;
                        }

                    } catch (Exception ex) {
                        indice = 0;
                    }
                }
            }
            return ret;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes every file in the working directory whose name contains ".sitef" anywhere, for
     * example both "12.sitef" and "x.sitef.old". A null listing does nothing. A failed delete is
     * neither logged nor retried; only successful deletes are logged.
     */
    public static void apagaArquivoTemporario() {
        try {
            File directoryPath = new File(".");
            File filesList[] = directoryPath.listFiles();
            if (filesList != null && filesList.length > 0) {
                for (File file : filesList) {
                    if (file.getName().contains(".sitef")) {
                        try {
                            if (file.delete()) {
                                VeloLog.logTef("Arquivo " + file.getName() + " deletado");
                            }
                        } catch (Exception e) {
                            VeloLog.logErro(file.getName());
                            e.printStackTrace();
                        } finally {
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pairs a target label with its text so one publish call can address either the title or the
     * message label.
     */
    private class UpdateInfo {

        public final JLabel label;
        public final String text;

        public UpdateInfo(JLabel label, String text) {
            this.label = label;
            this.text = text;
        }
    }

    /**
     * Scans Global.listaBines and collects the payment type code of every entry whose BIN equals
     * the given digits exactly. Duplicate codes are kept. With entries ("123456", 10) and
     * ("123456", 13), the digits "123456" give [10, 13], while "12345" gives an empty list.
     */
    private static List<Integer> validaBinCartao(String buffer) {
        List<Integer> tipos = new ArrayList();

        for (int c = 0; Global.listaBines.size() > c; c++) {
            if (Global.listaBines.get(c).getBin().equals(buffer)) {
                tipos.add(Global.listaBines.get(c).getCodigoTipoPagamento());
            }
        }

        return tipos;
    }
}
