/*
 * A modal, undecorated Swing dialog that runs one card-payment or administrative operation through
 * the native TEF library and routes every prompt the library raises to this screen. When the
 * window opens, iniciarTEF registers Java callbacks on TefSharedLibrary, so terminal text,
 * messages, confirmations and typed input go through two labels and child modal dialogs. It then
 * either shows the payment menu and starts a sale, or starts the administrative function, each on
 * a worker thread that reads the result logs and receipt files into an ElevaDTEFPagamento, adds it
 * to ElevaTEFUtils.lstPagamentosDTEF on success and disposes the dialog. The labels, the dialog
 * reference and the cancellation flag are static and are replaced on every construction, so
 * callbacks act on the most recently built dialog.
 */
package br.com.solravo.velopdv.tef.dtef;

import br.com.solravo.velopdv.dfe.util.Utilitarios;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.tef.ElevaTEFUtils;
import br.com.solravo.velopdv.tef.visual.ElevaTEFCampo;
import br.com.solravo.velopdv.tef.visual.ElevaTEFOpcoes;
import br.com.solravo.velopdv.tef.visual.ElevaTEFValor;
import br.com.solravo.velopdv.visual.PrincipalView;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ElevaDTEF extends JDialog {

    /**
     * Created anew in iniciarTEF and used from the worker threads for every native transaction and
     * log call.
     */
    private TefManager tefManager;
    /**
     * Decides in iniciarTEF whether a sale or the administrative function runs; any other value
     * cancels and closes the dialog.
     */
    public ElevaDTEFTipoOperacao tipoOperacao = ElevaDTEFTipoOperacao.TRANSACAO;

    /**
     * Set by abreMenuTransacao from the menu choice 1 to 4; executaTransacao has branches for 1, 2
     * and 4 only, so 3 reaches its default branch.
     */
    private int tipoTransacao;

    /**
     * Becomes true only when a sale returns 0, and false when it returns anything else.
     */
    public boolean operacaoOk = false;
    /**
     * Static so the native callbacks can read it: OperacaoCancelada reports it back to the library
     * and EntraCartao refuses input once it is set.
     */
    public static boolean canceladoOperador = false;
    public int impressao = 0;
    /**
     * Built in iniciarTEF before either flow starts, so the default and failure branches can mark
     * it as well.
     */
    public ElevaDTEFPagamento novoPagamentoTEF;
    private int indicePagamento = 0;
    private BigDecimal valorPago;
    private String formaPagamento;
    boolean executandoTEF = true;

    private String[] opcoes;
    public String ret = "-1";
    public int retInt = -1;
    public boolean cancelarTEF = false;

    /**
     * Parent for the message boxes and input dialogs that the static callback helpers open; set by
     * each constructor.
     */
    private static JDialog instance;

    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    /**
     * Static so the static helpers can write to it; the top label shows the prompt that belongs to
     * the current request.
     */
    private static javax.swing.JLabel lblMensagem;
    /**
     * The large centre label holds the terminal display text, which the confirmation callback also
     * reuses as its question.
     */
    public static javax.swing.JLabel lblTerminal;

    /**
     * Construtor
     *
     * @param parent
     * @param modal
     * @param valorPago
     * @param formaPagamento
     * @param tipoOperacao
     * @param indicePagamento
     */
    public ElevaDTEF(JDialog parent, boolean modal, BigDecimal valorPago, String formaPagamento, ElevaDTEFTipoOperacao tipoOperacao, int indicePagamento) {
        // Both constructors reset the flags because canceladoOperador is static and may still hold
        // the result of a previous dialog.
        super(parent, modal);
        initComponents();
        setSize(770, 580);
        setLocationRelativeTo(parent);

        this.indicePagamento = indicePagamento;

        operacaoOk = false;
        canceladoOperador = false;
        impressao = 0;
        this.tipoOperacao = tipoOperacao;
        this.valorPago = valorPago;
        this.formaPagamento = formaPagamento;
        // From here on all callbacks and helpers address this dialog.
        instance = this;

    }

    /**
     * Construtor
     *
     * @param parent
     * @param modal
     * @param valorPago
     * @param formaPagamento
     * @param tipoOperacao
     * @param indicePagamento
     */
    public ElevaDTEF(JFrame parent, boolean modal, BigDecimal valorPago, String formaPagamento, ElevaDTEFTipoOperacao tipoOperacao, int indicePagamento) {
        // Same setup as the JDialog constructor, for a frame parent.
        super(parent, modal);
        initComponents();
        setSize(770, 580);
        setLocationRelativeTo(parent);

        this.indicePagamento = indicePagamento;

        operacaoOk = false;
        canceladoOperador = false;
        impressao = 0;
        this.tipoOperacao = tipoOperacao;
        this.valorPago = valorPago;
        this.formaPagamento = formaPagamento;
        instance = this;

    }

    /**
     * Builds a fixed 770 by 580 layout with absolute positions (null layouts), a message label
     * above a larger terminal label and an ESC hint at the bottom.
     */
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        lblMensagem = new javax.swing.JLabel();
        lblTerminal = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Inserir Cliente");
        setMaximumSize(new java.awt.Dimension(770, 580));
        setMinimumSize(new java.awt.Dimension(770, 580));
        // Without decorations there is no close button; the window closes through the dispose
        // calls in the transaction flow.
        setUndecorated(true);
        setPreferredSize(new java.awt.Dimension(770, 580));
        setResizable(false);
        // The TEF flow begins only once the window has been shown, and because the dialog is modal
        // the caller of setVisible stays blocked until dispose.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });
        // The form and the terminal label both send key presses to the same ESC handler, so ESC
        // works whichever one has focus.
        addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        getContentPane().setLayout(null);

        jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        jPanel1.setMaximumSize(new java.awt.Dimension(770, 580));
        jPanel1.setMinimumSize(new java.awt.Dimension(770, 580));
        jPanel1.setPreferredSize(new java.awt.Dimension(770, 580));
        jPanel1.setLayout(null);

        // Font style 1 is bold.
        lblMensagem.setFont(new java.awt.Font("Tahoma", 1, 24)); // NOI18N
        lblMensagem.setForeground(new java.awt.Color(112, 112, 112));
        lblMensagem.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblMensagem.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        lblMensagem.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        jPanel1.add(lblMensagem);
        lblMensagem.setBounds(20, 20, 730, 90);

        lblTerminal.setBackground(new java.awt.Color(255, 255, 255));
        lblTerminal.setFont(new java.awt.Font("Tahoma", 1, 24)); // NOI18N
        lblTerminal.setForeground(new java.awt.Color(112, 112, 112));
        lblTerminal.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblTerminal.setMaximumSize(new java.awt.Dimension(730, 320));
        lblTerminal.setMinimumSize(new java.awt.Dimension(730, 320));
        lblTerminal.setName(""); // NOI18N
        lblTerminal.setPreferredSize(new java.awt.Dimension(730, 320));
        lblTerminal.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                lblTerminalKeyPressed(evt);
            }
        });
        jPanel1.add(lblTerminal);
        lblTerminal.setBounds(20, 120, 730, 320);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 20)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(112, 112, 112));
        jLabel1.setText("ESC - Retornar");
        jPanel1.add(jLabel1);
        jLabel1.setBounds(10, 540, 190, 30);

        getContentPane().add(jPanel1);
        jPanel1.setBounds(0, 0, 770, 580);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Runs on the event dispatch thread, so the payment menu opened inside iniciarTEF blocks that
     * thread until the operator chooses.
     */
    private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
        iniciarTEF();
    }//GEN-LAST:event_formWindowOpened

    /**
     * The default button is "Não"; only index 0 ("Sim") cancels. Cancelling just sets flags, and
     * the library learns of it when it next calls the OperacaoCancelada or EntraCartao callback.
     */
    private void lblTerminalKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_lblTerminalKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            String[] opcoes = {"Sim", "Não"};
            int o = JOptionPane.showOptionDialog(null, "Deseja retornar e cancelar a operação?", "ATENÇÃO", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[1]);
            if (o == 0) {
                cancelarTEF();
            }
        }
    }//GEN-LAST:event_lblTerminalKeyPressed

    private void formKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_formKeyPressed
        lblTerminalKeyPressed(evt);
    }//GEN-LAST:event_formKeyPressed

    /**
     * Stops nothing directly: it marks the operator cancellation that the callbacks and iniciarTEF
     * check.
     */
    public void cancelarTEF() {
        executandoTEF = false;
        canceladoOperador = true;
    }

    /**
     * Inicia a operacao TEF ao abrir a tela
     */
    public void iniciarTEF() {
        // Callbacks must be registered before any transaction call, so ativarSemTela runs before
        // the menu and before either worker thread starts.
        tefManager = new TefManager();

        ativarSemTela();

        novoPagamentoTEF = new ElevaDTEFPagamento();

        // vejo qual o tipo de operacao esta sendo chamada
        if (null != tipoOperacao) {
            switch (tipoOperacao) {
                case TRANSACAO:
                    // The menu blocks until a choice is made; a cancelled or unknown choice sets
                    // canceladoOperador, which sends control to dispose instead of the sale.
                    abreMenuTransacao();
                    if (!canceladoOperador) {
                        executaTransacao();
                    } else {
                        // se cancelou na escolha do menu fecho a tela da do cartao
                        dispose();
                    }
                    break;
                case ADM:
                    // se for operacao ADM chamo a funcao administrativa
                    abreMenuAdministrativo();
                    break;
                default:
                    // se nao for nenhum dos casos anteriores cancelo a TEF
                    cancelarTEF();
                    dispose();
                    break;
            }
        }

        // Repeats the cancellation so executandoTEF is also cleared when only the static flag was
        // set by the menu.
        if (canceladoOperador) {
            cancelarTEF();
        }

    }

    /**
     * Registra os callbacks do TEF para que as mensagens e entradas sejam tratadas pelo PDV, sem a tela do TEF
     */
    private void ativarSemTela() {
        try {
            // Terminal text replaces the centre label as centred HTML through exibeTerminal.
            TefSharedLibrary.INSTANCE.RegPDVDisplayTerminal((String Message) -> {
                exibeTerminal(Message);
            });

            // Clears both labels first so stale prompts are not left behind the modal error box.
            TefSharedLibrary.INSTANCE.RegPDVDisplayErro((String Message) -> {
                System.err.println("Error Message: " + Message);
                limpaMensagens();
                JOptionPane.showMessageDialog(instance, Message, "Atenção", JOptionPane.ERROR_MESSAGE, Global.iconERRO);
            });

            TefSharedLibrary.INSTANCE.RegPDVMensagem((String Message) -> {
                exibeMensagem(Message);
            });

            TefSharedLibrary.INSTANCE.RegPDVBeep(() -> {
                System.out.println("Beep");
            });

            // An empty request with an empty terminal label returns 0 without asking. With text on
            // the terminal, for example "VALOR 10,00", the question becomes "VALOR 10,00\nConfirma
            // ?" and the label is cleared. Yes returns 0; No or closing the box returns -1.
            TefSharedLibrary.INSTANCE.RegPDVSolicitaConfirmacao((String Message) -> {
                if (Message.equalsIgnoreCase("")) {
                    if (lblTerminal.getText().equalsIgnoreCase("")) {
                        return 0;
                    } else {
                        Message = lblTerminal.getText() + "\nConfirma ?";
                        lblTerminal.setText("");
                    }
                }
                System.out.println("Solicita Confirmacao: " + Message);
                int result = JOptionPane.showConfirmDialog(instance, Message, "Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, Global.iconQUESTION);
                if (result == 0) {
                    return 0;
                } else {
                    return -1;
                }
            });

            TefSharedLibrary.INSTANCE.RegPDVMensagemAlerta((String Message) -> {
                System.out.println("Mensagem Alerta: " + Message);
                limpaMensagens();
                JOptionPane.showMessageDialog(instance, Message, "Atenção", JOptionPane.WARNING_MESSAGE, Global.iconWARN);
            });

            // Opens a free-text field of up to 8 characters and writes the answer at offset 0 of
            // the native buffer; on cancel the prompt stays in the label.
            TefSharedLibrary.INSTANCE.RegPDVEntraData((String Label, Pointer Data) -> {
                System.out.println("Seleciona Opcao label" + Label);
                System.out.println("Seleciona Opcao date" + Data);
                lblMensagem.setText(Label);

                String retornoSelecao = abreCampo(8, false);
                if (retornoSelecao.equalsIgnoreCase("-1")) {
                    return -1;
                } else {
                    Data.setString(0, retornoSelecao);
                    lblMensagem.setText("");
                    return 0;
                }
            });

            // The minimum and maximum are only logged, not checked here. The typed value loses its
            // commas and goes through Utilitarios.lpadTo with width 12 and pad "0" before being
            // written to the native buffer.
            TefSharedLibrary.INSTANCE.RegPDVEntraValor((String Label, Pointer Value, String MinValue, String MaxValue) -> {
                System.out.println("Seleciona Opcao label" + Label);
                System.out.println("Seleciona Opcao value" + Value.getString(0));
                System.out.println("Seleciona Opcao minValue" + MinValue);
                System.out.println("Seleciona Opcao maxValue" + MaxValue);
                lblMensagem.setText(Label);
                String retornoSelecao = abreCampoValor();
                if (retornoSelecao.equalsIgnoreCase("-1")) {
                    return -1;
                } else {
                    Value.setString(0, Utilitarios.lpadTo(retornoSelecao.replace(",", ""), 12, "0"));
                    lblMensagem.setText("");

                    return 0;
                }
            });

            // Only maxDigits limits the numeric field; the minimum, maximum and exact digit counts
            // are logged but not enforced.
            TefSharedLibrary.INSTANCE.RegPDVEntraNumero((String label, Pointer number, int minNumber, int maxNumber, int minDigits, int maxDigits, int exactDigits) -> {
                System.out.println("entraNumero label" + label);
                System.out.println("entraNumero number" + number.getString(0));
                System.out.println("entraNumero minNumber" + minNumber);
                System.out.println("entraNumero maxNumber" + maxNumber);
                System.out.println("entraNumero minDigits" + minDigits);
                System.out.println("entraNumero maxDigits" + maxDigits);
                lblMensagem.setText(label);
                String retornoSelecao = abreCampo(maxDigits, true);
                if (retornoSelecao.equalsIgnoreCase("-1")) {
                    return -1;
                } else {
                    number.setString(0, retornoSelecao);
                    lblMensagem.setText("");
                    return 0;
                }
            });

            // Returns 0 without opening a field or writing anything into Value.
            TefSharedLibrary.INSTANCE.RegPDVEntraString((String Label, Pointer Value, int MaxLength) -> {
                System.out.println("Seleciona Opcao label" + Label);
                System.out.println("Seleciona Opcao value" + Value);
                System.out.println("Seleciona Opcao maxLength" + MaxLength);
                return 0;
            });

            TefSharedLibrary.INSTANCE.RegPDVMensagemAdicional((String Message) -> {
                System.out.println("Mensagem Adicional: " + Message);
            });

            // Returns 1 once the operator has cancelled, otherwise 0; this is the path by which
            // ESC reaches the library.
            TefSharedLibrary.INSTANCE.RegPDVOperacaoCancelada(() -> {
                System.out.println("Operacao Cancelada");
                if (canceladoOperador) {
                    return 1;
                } else {
                    return 0;
                }
            });

            // Only logs the flag; canceladoOperador is not changed here.
            TefSharedLibrary.INSTANCE.RegPDVSetaOperacaoCancelada((boolean Cancelada) -> {
                System.out.println("Seta Operacao Cancelada: " + Cancelada);
                return 0;
            });

            // On cancel SelectedOption keeps the value the library passed in; otherwise it
            // receives the index returned by the options dialog.
            TefSharedLibrary.INSTANCE.RegPDVSelecionaOpcao((String Label, String Options, IntByReference SelectedOption) -> {

                int retornoSelecao = selecionaOpcao(Label, Options, SelectedOption.getValue());
                if (retornoSelecao == -1) {
                    return -1;
                } else {
                    SelectedOption.setValue(retornoSelecao);
                    return 0;
                }
            });

            // The cancellation check comes before the dialog so that, after ESC, the library gets
            // -1 at once instead of another prompt. The card field is numeric with up to 19
            // digits.
            TefSharedLibrary.INSTANCE.RegPDVEntraCartao((String Label, Pointer CardNumber) -> {

                if (canceladoOperador) {
                    return -1;
                }

                System.out.println("EntraCartao: " + Label);
                lblMensagem.setText(Label);
                String retornoSelecao = abreCampo(19, true);

                if (retornoSelecao.equalsIgnoreCase("-1")) {
                    return -1;
                } else {
                    CardNumber.setString(0, retornoSelecao);
                    lblMensagem.setText("");
                    return 0;
                }
            });

            // The expiry date, security code and barcode callbacks below return 0 without filling
            // their buffers.
            TefSharedLibrary.INSTANCE.RegPDVEntraDataValidade((String Label, Pointer CardNumber) -> {
                System.out.println("EntraDataValidade: " + Label);
                return 0;
            });

            TefSharedLibrary.INSTANCE.RegPDVEntraCodigoSeguranca((String Label, Pointer Code, int MaxLen) -> {
                System.out.println("EntraCodigoSeguranca: " + Label);
                return 0;
            });

            // Registered with an empty body.
            TefSharedLibrary.INSTANCE.RegPDVProcessaMensagens(() -> {

            });

            TefSharedLibrary.INSTANCE.RegPDVConsultaAVS((String address, String number, String apartment, String block, String zipCode, String neighborhood, String CPF) -> {
                System.out.println("ConsultaAVS");

            });

            TefSharedLibrary.INSTANCE.RegPDVMensagemAdicional((String AdditionalMessage) -> {
                System.out.println("MensagemAdicional: " + AdditionalMessage);

            });

            TefSharedLibrary.INSTANCE.RegPDVImagemAdicional((int Imagem) -> {
                System.out.println("ImagemAdicional: " + Imagem);

            });

            TefSharedLibrary.INSTANCE.RegPDVEntraCodigoBarras((String Label, Pointer Field) -> {
                System.out.println("EntraCodigoBarras: " + Label);
                return 0;
            });

            TefSharedLibrary.INSTANCE.RegPDVEntraCodigoBarrasLido((String Label, Pointer Field) -> {
                System.out.println("EntraCodigoBarrasLido: " + Label);
                return 0;
            });

            TefSharedLibrary.INSTANCE.RegPDVPreviewComprovante((String Receipt) -> {
                System.out.println("PreviewComprovante: " + Receipt);

            });

            // Always returns -1 and leaves every output pointer untouched.
            TefSharedLibrary.INSTANCE.RegPDVSelecionaPlanos((int iCodigoRede, int iCodigoTransacao, int iTipoFinanciamento, int iMaximoParcelas, String pValorMinimoParcela, int iMaxDiasPreDatado, Pointer pNumeroParcelas, Pointer pValorTransacao, Pointer pValorParcela, Pointer pValorEntrada, Pointer pData) -> {
                return -1;
            });

            TefSharedLibrary.INSTANCE.RegPDVSelecionaPlanosEx((Request, Response) -> {
                System.out.println("SelecionaPlanosEx: " + Request);
            });

            // Called after all registrations, once the library has every callback in place.
            TefSharedLibrary.INSTANCE.ConfiguraFluxoExternoDTEF5();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * faz a transacao de acordo com o metodo de pagamento selecionado
     *
     */
    private void executaTransacao() {
        new Thread(() -> {
            try {
                byte[] bNSU;
                // Passed to the transaction call and printed afterwards as text.
                bNSU = new byte[7];

                int ret = -1;
                // The value goes through Global.formataValor with commas removed, so a formatted
                // "12,34" reaches the library as "1234".
                String pValorTransacao = Global.formataValor.format(valorPago).replace(",", "");
                // A random number from 0 to 999998 as an unpadded decimal string.
                String pNumeroCupom = Integer.toString(new Random().nextInt(999999));
                // executo as transacoes do TEF

                switch (tipoTransacao) {
                    case 1:
                        ret = tefManager.TransacaoCartaoCredito(pValorTransacao, pNumeroCupom, bNSU);
                        break;

                    case 2:
                        ret = tefManager.TransacaoCartaoDebito(pValorTransacao, pNumeroCupom, bNSU);
                        break;
                    case 4:
                        ret = tefManager.TransacaoCartaoVoucher(pValorTransacao, pNumeroCupom, bNSU);
                        break;

                    // Also reached for choice 3; ret stays -1, so the failure branch below runs as
                    // well and shows a second warning.
                    default:
                        JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Opção não encontrada", "Atenção", JOptionPane.ERROR_MESSAGE
                        );
                        // opcao sem transacao: marca o pagamento como cancelado
                        novoPagamentoTEF.setCanceladoOperador(true);
                        novoPagamentoTEF.setCancelarTEF(true);
                        novoPagamentoTEF.setOperacaoOk(false);
                        break;
                }

                System.out.println(ret);
                System.out.println(new String(bNSU));

                // The first log buffer starts as "LOGESTENDIDO" padded with spaces to 257 bytes,
                // the second as 257 zero bytes; both go to the same call and then to
                // carregaRetorno in that order.
                if (ret == 0) {
                    byte[] bLogEstendido = Utilitarios.rpadTo("LOGESTENDIDO", 257, " ").getBytes();
                    tefManager.ObtemLogUltimaTransacao(bLogEstendido);

                    byte[] bLog = new byte[257];
                    tefManager.ObtemLogUltimaTransacao(bLog);

                    System.out.println(new String(bLog));
                    System.out.println(new String(bLogEstendido));

                    novoPagamentoTEF.carregaRetorno(bLog, bLogEstendido, true);
                    verificaMsgCupom(novoPagamentoTEF);
                    novoPagamentoTEF.setAprovado(true);
                    // The receipt position is the number of receipts already in the sale plus one,
                    // or 1 when the list is null.
                    novoPagamentoTEF.setIndFormaPagamentoCupom(Global.venda.getRecebimentos() != null ? Global.venda.getRecebimentos().size() + 1 : 1);
                    ElevaTEFUtils.lstPagamentosDTEF.add(novoPagamentoTEF);
                    operacaoOk = true;
                    canceladoOperador = false;
                } else {
                    String msgErro = "Transação não concluída";
                    // Uses the payment's own error text when it is not empty, otherwise the
                    // generic message.
                    if (!novoPagamentoTEF.getMensagemErro().equalsIgnoreCase("")) {
                        msgErro = novoPagamentoTEF.getMensagemErro();
                    }
                    JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), msgErro, "Atenção", JOptionPane.WARNING_MESSAGE);
                    operacaoOk = false;
                    canceladoOperador = true;
                }

                // Runs from the worker thread on success and on failure and releases the modal
                // caller; an exception skips it and the dialog stays open.
                dispose();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();

    }

    /**
     * carrega o menu com as opcoes dos tipos de transacao suportadas pelo sistema
     *
     */
    private void abreMenuTransacao() {
        String opcao = abreOpcoesMenu(new String[]{"1 - Cartão de crédito", "2 - Cartão de débito", "3 - PIX", "4 - Voucher"});

        switch (opcao) {
            case "1":
                tipoTransacao = 1;
                break;
            case "2":
                tipoTransacao = 2;
                break;
            case "3":
                tipoTransacao = 3;
                break;
            case "4":
                tipoTransacao = 4;
                break;
            default:
                canceladoOperador = true;
                break;
        }

    }

    /**
     * Faz a chamada para a funcao administrativa.
     *
     */
    public void abreMenuAdministrativo() {

        // Sends a zero value of 12 digits, cupom "000000", a reserved field of spaces and a 6-byte
        // control buffer. The buffer is decoded as UTF-8 into the NSU, which is stored whatever
        // the result, because verificaMsgCupom builds the receipt file names from it and the
        // equipment number.
        new Thread(() -> {
            try {

                String nsu = null;
                String pNumeroCupom = "000000";
                String pReservado = "                                                                                                                                                              ";
                // Inicializa o parâmetro de valor da transação
                String pValorTransacao = "000000000000";
                // Inicializa o parâmetro de NSU
                byte[] pNumeroControle = new byte[6];

                int ret = tefManager.TransacaoFuncoesAdministrativas(pValorTransacao, pNumeroCupom, pNumeroControle, pReservado);

                nsu = new String(pNumeroControle, Charset.forName("UTF-8"));

                novoPagamentoTEF.setNSU_TEF(nsu);
                novoPagamentoTEF.setNumeroEquipamento(Global.numPDVDTEF);

                // Unlike the sale path, success changes neither operacaoOk nor the receipt index;
                // failure adds nothing, and the dialog is disposed in both cases.
                if (ret == 0) {
                    byte[] bLogEstendido = Utilitarios.rpadTo("LOGESTENDIDO", 257, " ").getBytes();
                    tefManager.ObtemLogUltimaTransacao(bLogEstendido);

                    byte[] bLog = new byte[257];
                    tefManager.ObtemLogUltimaTransacao(bLog);

                    System.out.println(new String(bLog));
                    System.out.println(new String(bLogEstendido));

                    novoPagamentoTEF.carregaRetorno(bLog, bLogEstendido, true);
                    novoPagamentoTEF.setAprovado(true);
                    verificaMsgCupom(novoPagamentoTEF);
                    ElevaTEFUtils.lstPagamentosDTEF.add(novoPagamentoTEF);
                }
                System.out.println(new String(pNumeroControle));
                dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();

    }

    /**
     * monta o menu para que o usuario escolha o tipo de transacao ou cancele
     *
     */
    private String abreOpcoesMenu(String[] opcoes) {
        // The options dialog is modal, so this returns only after the operator chooses or cancels.
        ElevaTEFOpcoes frmOpcoes = new ElevaTEFOpcoes(instance, true, opcoes);

        frmOpcoes.setVisible(true);

        if (frmOpcoes.cancelarTEF) {
            // verifico se o usuario cancelou, se nao ele retorna o valor da opcao
            return "-1";
        } else {
            return frmOpcoes.ret;
        }
    }

    /**
     * carrega as informacoes de retorno da venda
     *
     */
    private void verificaMsgCupom(ElevaDTEFPagamento pagamentoDTEF) {
        String cupomReduzido = "";
        String msgImpressao1via = "";
        String msgImpressao2via = "";
        boolean is2Via = false;

        BufferedReader reader = null;
        // With NSU "123456" and equipment "01" the files read are "123456.01" and the reduced
        // "R123456.01", with "ULTIMO.PRN" as fallback for the full receipt.
        String nomeArquivoCupom = pagamentoDTEF.getNSU_TEF() + "." + pagamentoDTEF.getNumeroEquipamento();

        File arquivoCupomReduzido = new File(Global.dirCuponsDTEF + File.separator + "R" + nomeArquivoCupom);
        File arquivoCupom = new File(Global.dirCuponsDTEF + File.separator + nomeArquivoCupom);
        File arquivoCupomUltimo = new File(Global.dirCuponsDTEF + File.separator + "ULTIMO.PRN");

        // The reduced receipt is optional; when it is missing cupomReduzido stays empty.
        if (arquivoCupomReduzido.exists()) {
            try {
                reader = new BufferedReader(new FileReader(arquivoCupomReduzido));

                String line = reader.readLine();

                while (line != null) {
                    cupomReduzido += line + "\n";
                    line = reader.readLine();
                }

                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If neither the named receipt nor ULTIMO.PRN exists, the exception is caught and both
        // copies are stored as empty strings.
        try {
            if (arquivoCupom.exists()) {
                reader = new BufferedReader(new FileReader(arquivoCupom));
            } else if (arquivoCupomUltimo.exists()) {
                reader = new BufferedReader(new FileReader(arquivoCupomUltimo));
            }

            String line = reader.readLine();

            while (line != null) {

                // The line holding "NSU D-TEF" is appended before the check, so it ends the
                // customer copy and the next line starts the cashier copy.
                if (!is2Via) {
                    msgImpressao1via += line + "\n";
                } else {
                    msgImpressao2via += line + "\n";
                }

                // as linhas apos o NSU D-TEF pertencem a segunda via
                if (line.contains("NSU D-TEF")) {
                    is2Via = true;
                }

                line = reader.readLine();
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        pagamentoDTEF.setMsgViaCliente(msgImpressao1via);
        pagamentoDTEF.setMsgViaCaixa(msgImpressao2via);
        pagamentoDTEF.setMsgViaClienteReduzido(cupomReduzido);

        // Deleting ULTIMO.PRN here keeps a later transaction whose own receipt is missing from
        // reading this one through the fallback.
        apagaArquivosCupom(nomeArquivoCupom);
    }

    /**
     * deleta os arquivos com as informacoes dos cupons impressos
     *
     */
    private static void apagaArquivosCupom(String arquivoCupom) {
        try {
            Files.delete(Paths.get(Global.dirCuponsDTEF + File.separator + arquivoCupom));
        } catch (Exception e) {

        }

        try {
            Files.delete(Paths.get(Global.dirCuponsDTEF + File.separator + "R" + arquivoCupom));
        } catch (Exception e) {
        }

        try {
            Files.delete(Paths.get(Global.dirCuponsDTEF + File.separator + "ULTIMO.PRN"));
        } catch (Exception e) {

        }

    }

    /**
     * Gera o identificador da transacao
     *
     * @return ID do pagamento gerado de acordo com a quantidade de digitos do TEF
     */
    private static String gerarId() {
        // The one-second sleep gives consecutive calls different values at second resolution; the
        // pattern yields 10 digits, two each for month, day, hour, minute and second.
        try {
            Thread.sleep(1000);
            return new SimpleDateFormat("MMddHHmmss").format(new Date());
        } catch (InterruptedException ex) {
            // If interrupted, the last 10 digits of the epoch milliseconds keep the same length.
            String id = new Date().getTime() + "";
            return id.substring(id.length() - 10);
        }
    }

    /**
     * limpa dos labels as mensagens exibidas como resposta do TEF
     *
     */
    private static void limpaMensagens() {
        lblTerminal.setText("");
        lblMensagem.setText("");
    }

    /**
     * exibe no label do terminal a mensagem enviada pelo TEF
     *
     * @param mensagem mensagem a ser exibida em tela com as especificacoes do TEF
     */
    public static void exibeTerminal(String mensagem) {
        System.out.println("Display Terminal: " + mensagem);
        lblTerminal.setText("<html><center>" + mensagem.trim().replaceAll("\n", "<br>") + "</center></html>");
    }

    /**
     * indica ao usuario como sera executada a operacao
     *
     * @param mensagem mensagem a ser exibida em tela com as especificacoes do TEF
     */
    public static void exibeMensagem(String mensagem) {
        System.out.println("Display Message: " + mensagem);
        lblMensagem.setText("<html><center>" + mensagem.trim().replaceAll("\n", "<br>") + "</center></html>");
    }

    /**
     * exibe as opcoes enviadas pelo TEF para que o usuario escolha uma
     *
     * @param label          label exibido na operacao
     * @param options        opcoes separadas por #
     * @param selectedOption opcao selecionada
     * @return indice escolhido ou -1 se cancelado
     */
    public static int selecionaOpcao(String label, String options, int selectedOption) {
        System.out.println("Seleciona Opcao label" + label);
        System.out.println("Seleciona Opcao options" + options);
        System.out.println("Seleciona Opcao selectedOption" + selectedOption);
        lblMensagem.setText(label);

//        PIX PIX#[0,PIX#[6,INFORME AS OPCOES NECESSARIO CARACTERES NO CODIGO]]
        String[] optionsArray = options.split("#");
        ArrayList<String> opcoes = new ArrayList<>();

        for (String option : optionsArray) {
            String[] parts = option.split(",");
            Integer.parseInt(parts[0].substring(1));
            // Text after a second comma in an item is dropped, because only parts[1] is used.
            String displayText = parts[1].substring(1, parts[1].length() - 2);

            opcoes.add(displayText);
        }

        ElevaTEFOpcoes frmOpcoes = new ElevaTEFOpcoes(instance, true, opcoes);
        frmOpcoes.setVisible(true);

        // The prompt is cleared whether the operator chose or cancelled.
        lblMensagem.setText("");

        if (frmOpcoes.cancelarTEF) {
            // verifico se o usuario cancelou, se nao ele retorna um int com o valor da opcao
            return -1;
        } else {
            return frmOpcoes.retInt;
        }
    }

    /**
     * seleciona os planos disponiveis para a transacao 0 = Nenhum, 1 = Parcelado Loja, 2 = Parcelado Adm, 3 = Pre-Datado Loja, 4 = Pre-Datado
     * Adm
     *
     * @param iCodigoRede           rede utilizada para a transacao
     * @param iCodigoTransacao      codigo da transacao
     * @param iTipoFinanciamento    tipo de financiamento a ser utilizado
     * @param iMaximoParcelas       numero maximo de parcelas
     * @param pValorMinimoParcela   taxa minima para parcelamento
     * @param iMaxDiasPreDatado     maximo de dias para pre-datado
     * @param pNumeroParcelas       quantidade de parcelas
     * @param pValorTransacao       valor total da transacao
     * @param pValorParcela         valor total da parcela
     * @param pValorEntrada         valor de entrada parcial
     * @param pData                 data para pagamento da parcela parcial
     * @return sempre 0
     */
    public static int selecionaPlanos(int iCodigoRede, int iCodigoTransacao, int iTipoFinanciamento, int iMaximoParcelas, String pValorMinimoParcela, int iMaxDiasPreDatado, String pNumeroParcelas, String pValorTransacao, String pValorParcela, String pValorEntrada, String pData) {
        System.out.println("SelecionaPlanos iCodigoRede: " + iCodigoRede);
        System.out.println("SelecionaPlanos iCodigoTransacao: " + iCodigoTransacao);
        System.out.println("SelecionaPlanos iTipoFinanciamento: " + iTipoFinanciamento);
        System.out.println("SelecionaPlanos iMaximoParcelas: " + iMaximoParcelas);
        System.out.println("SelecionaPlanos pValorMinimoParcela: " + pValorMinimoParcela);
        System.out.println("SelecionaPlanos iMaxDiasPreDatado: " + iMaxDiasPreDatado);
        System.out.println("SelecionaPlanos pNumeroParcelas: " + pNumeroParcelas);
        System.out.println("SelecionaPlanos pValorTransacao: " + pValorTransacao);
        System.out.println("SelecionaPlanos pValorParcela: " + pValorParcela);
        System.out.println("SelecionaPlanos pValorEntrada: " + pValorEntrada);
        System.out.println("SelecionaPlanos pData: " + pData);

        return 0;

    }

    /**
     * Opens a modal input field limited to numeroDigitos characters, numeric only when isNumerico
     * is true; callers treat the string "-1" as cancellation.
     */
    private static String abreCampo(int numeroDigitos, boolean isNumerico) {
        ElevaTEFCampo frmCampo = new ElevaTEFCampo(instance, true, numeroDigitos, isNumerico);
        frmCampo.setVisible(true);

        if (frmCampo.cancelarTEF) {
            // verifico se o usuario cancelou, se nao ele retorna o valor digitado
            return "-1";
        } else {
            return frmCampo.ret;
        }
    }

    /**
     * Same as abreCampo but with the value dialog, which takes no length or numeric arguments.
     */
    private static String abreCampoValor() {
        ElevaTEFValor frmCampo = new ElevaTEFValor(instance, true);
        frmCampo.setVisible(true);

        if (frmCampo.cancelarTEF) {
            // verifico se o usuario cancelou, se nao ele retorna o valor digitado
            return "-1";
        } else {
            return frmCampo.ret;
        }
    }

}
