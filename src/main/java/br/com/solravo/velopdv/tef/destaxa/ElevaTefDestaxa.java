/*
 * Runs card and PIX payments, refunds and receipt reprints through the shared Destaxa client from
 * an undecorated modal dialog, and starts the chosen flow when the window opens. Each flow gathers
 * the operator's choices on the Swing thread and builds a list of key=value fields joined by
 * semicolons. A SwingWorker then starts the transaction and keeps calling continue while the code
 * is 99, asking the operator on the event thread whenever a step carries a tipo key. On code 00
 * the response fills an ElevaTEFDestaxaPagamento and the transaction is finalized with the confirm
 * code; most other outcomes finalize with the cancel code. Outcomes reach callers through static
 * flags that every instance shares. ESC cancellation is coordinated between the event thread, the
 * worker and a helper thread through volatile flags and a one-shot latch.
 */
package br.com.solravo.velopdv.tef.destaxa;

import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.print.Imprimir;
import br.com.solravo.velopdv.tef.ElevaTEFDestaxaTipoOperacao;
import br.com.solravo.velopdv.tef.ElevaTEFUtils;
import br.com.solravo.velopdv.tef.visual.ElevaTEFOpcoes;

import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * The static flags below outlive the dialog. Callers read operacaoOk and canceladoOperador after
 * it closes, and both constructors that build the UI reset them, so a new dialog wipes the
 * previous outcome.
 */
public class ElevaTefDestaxa extends javax.swing.JDialog {

    public static boolean operacaoOk = false;
    /**
     * Set true by every operator cancel path: a closed menu, blank input or ESC. The worker reads
     * it right after invokeAndWait to decide whether to abort the DLL loop.
     */
    public static boolean canceladoOperador = false;
    public static boolean isRetorna = false;
    public static int impressao = 0;

    /**
     * Gate for ESC. It stays false until the worker's first iniciaTransacaoDestaxa call returns,
     * so no cancel is sent before the DLL has a transaction, and cancelarTEF drops it again. It is
     * volatile because the worker writes it and the event thread reads it.
     */
    private volatile boolean podeCancelar = false;

    private BigDecimal valorPago;
    private int indicePagamento;
    private final String formaPagamento;
    /**
     * Transaction type sent to the DLL. The menus set CRT or PIX, the refund flows set EST and
     * reprint sets ADM; the approval branch tests it for EST.
     */
    private String tipoTransacao = "CRT";
    /**
     * Payment record built by the current flow. An approved sale or refund appends it to
     * ElevaTEFUtils.lstPagamentosTEFDestaxa, and callers can also read it through this public
     * field.
     */
    public ElevaTEFDestaxaPagamento novoPagamentoTEF;

    /**
     * One client shared by every instance of this dialog and, through cliente(), by package code,
     * so DLL calls from different dialogs go through the same object.
     */
    private static Destaxa destaxa = new Destaxa();

    static Destaxa cliente() {
        return destaxa;
    }

    /**
     * Last error text. It is static and shared across instances, and it is cleared by iniciarTEF,
     * iniciarCancelamento and estornarTransacaoPossuiDados.
     */
    private static String mensagemErro = "";
    /**
     * Reference to this dialog, used as the dialog parent inside the anonymous SwingWorker, where
     * this would mean the worker.
     */
    private final JDialog instance;
    /**
     * Codes passed to finalizaTransacaoDestaxa. The rejection, error and cancel paths pass 9, and
     * the approval paths pass 0.
     */
    public static final int CANCEL_TRANSACTION_CODE = 9;
    public static final int CONFIRM_TRANSACTION_CODE = 0;

    /**
     * Cancellation state shared by the event thread (ESC), the worker and the destaxa-poke thread.
     * cancelamentoSolicitado stops the continue loop, pokeIniciado tells the drain a finalize is
     * already in flight, drenoFeito makes the drain run once, and codigoFinaliza keeps that
     * finalize's result code.
     */
    private volatile boolean cancelamentoSolicitado = false;
    private volatile boolean pokeIniciado = false;
    private volatile boolean drenoFeito = false;
    private volatile String codigoFinaliza = null;
    /**
     * The poke thread counts this down once its finalize call ends, whether it succeeded or not,
     * so drenarCancelamento can wait for codigoFinaliza. It is one-shot, matching the single
     * cancel that cancelarTEF allows per dialog.
     */
    private final CountDownLatch pokeLatch = new CountDownLatch(1);

    /**
     * Last code the DLL returned in the transaction loop. done() reads it after the worker ends to
     * choose an error message.
     */
    private String resultDestaxa;

    private ElevaTEFDestaxaTipoOperacao tipoOperacao = ElevaTEFDestaxaTipoOperacao.TRANSACAO;

    /**
     * The only constructor that sets tipoOperacao, so it is the one that can open the ADM,
     * manual-refund and stored-refund flows. The size matches the fixed 770x580 bounds in
     * initComponents.
     */
    public ElevaTefDestaxa(JFrame parent, boolean modal, BigDecimal valorPago, String formaPagamento, ElevaTEFDestaxaTipoOperacao tipoOperacao, int indicePagamento) {
        super(parent, modal);
        initComponents();
        this.setSize(770, 580);
        this.setLocationRelativeTo(parent);
        this.valorPago = valorPago;
        this.formaPagamento = formaPagamento;
        this.indicePagamento = indicePagamento;
        this.tipoOperacao = tipoOperacao;

        operacaoOk = false;
        canceladoOperador = false;

        instance = this;
    }

    /**
     * Builds no Swing components and leaves the amount null. configDll needs neither.
     */
    public ElevaTefDestaxa() {
        formaPagamento = null;
        instance = this;
    }

    /**
     * Leaves tipoOperacao at TRANSACAO, so a dialog built this way always starts the sale flow
     * when it opens.
     */
    public ElevaTefDestaxa(javax.swing.JDialog parent, boolean modal, BigDecimal valorPago, String formaPagamento, int indicePagamento) {
        super(parent, modal);
        initComponents();
        this.setSize(770, 580);
        this.setLocationRelativeTo(parent);
        this.valorPago = valorPago;
        this.formaPagamento = formaPagamento;
        this.indicePagamento = indicePagamento;
        operacaoOk = false;
        canceladoOperador = false;

        instance = this;
    }

    /**
     * Starts the shared DLL client and records in Global.isPinPadOk whether it is usable. Any
     * result code other than 00 throws a DestaxaException carrying that code.
     */
    public void configDll() throws DestaxaException {
        if (destaxa == null) {
            Global.isPinPadOk = false;
            throw new DestaxaException("99", "Objeto destaxa não inicializado");
        }
        // The configuration goes out as one string, e.g.
        // versao=v.<version>;aplicacao=VeloPDV;nivel_log=1;nome_arquivo_log=destaxa-log.
        java.util.ArrayList<String> inputList = new java.util.ArrayList<>();
        inputList.add("versao=v." + DataSource.versaoPdv);
        inputList.add("aplicacao=VeloPDV");
        inputList.add("nivel_log=1");
        inputList.add("nome_arquivo_log=destaxa-log");
        // Sends a cancel finalize before the client starts, so a transaction left open is closed
        // first. Any exception from this call is swallowed so startup goes on.
        try {
            destaxa.finalizaTransacaoDestaxa(CANCEL_TRANSACTION_CODE);
        } catch (Exception e) {
        }
        DestaxaResult result = destaxa.iniciaClientDestaxa(String.join(";", inputList));
        System.out.println("RESULTADO DA CONFIG DO DESTAXA");
        System.out.println(result);
        if (!result.getCode().equals("00")) {
            Global.isPinPadOk = false;
            throw new DestaxaException(result.getCode(), "A Dll retornou erro ao chamar a funcao 'startClient'. Codigo: " + result.getCode());
        }
        Global.isPinPadOk = true;
    }

    /**
     * Sale flow. It resets the shared flags, asks for the type, card kind and payment mode through
     * modal menus, then starts the worker. Any step can set canceladoOperador; this is checked
     * after each menu and closes the dialog without calling the DLL.
     */
    public void iniciarTEF() {
        isRetorna = false;
        operacaoOk = false;
        canceladoOperador = false;
        mensagemErro = "";

        novoPagamentoTEF = new ElevaTEFDestaxaPagamento();
        novoPagamentoTEF.setFormaPagamento(formaPagamento);
        novoPagamentoTEF.setValorPagamento(valorPago);
        abrirMenuTipoTransacao();
        if (canceladoOperador) {
            dispose();
            return;
        }
        java.util.ArrayList<String> inputList = new java.util.ArrayList<>();
        // PIX sends only the amount; a card sale also sends the card kind and the payment-mode
        // fields. For a 150 credit sale in 3 store-financed installments the worker gets
        // transacao_tipo_cartao=Credito;transacao_valor=150.00;transacao_pagamento=Parcelado;transacao_financiado=Estabelecimento;transacao_parcela=3.
        if ("PIX".equals(tipoTransacao)) {
            novoPagamentoTEF.setTipoCartao("Pix");
            inputList.add("transacao_valor=" + formatarValor(valorPago));
        } else {
            inputList.add("transacao_tipo_cartao=" + novoPagamentoTEF.getTipoCartao());
            inputList.add("transacao_valor=" + formatarValor(valorPago));
            // Any card kind other than Credito, compared in any case, gets the debit menu.
            if ("Credito".equalsIgnoreCase(novoPagamentoTEF.getTipoCartao())) {
                abrirMenuFormaPagamentoCredito(inputList);
                if (canceladoOperador) {
                    dispose();
                    return;
                }
            } else {
                abrirMenuFormaPagamentoDebito(inputList);
                if (canceladoOperador) {
                    dispose();
                    return;
                }
            }
        }

        executarTransacaoAsync(tipoTransacao, inputList);
    }

    /**
     * Adds the credit payment fields. Option 1 is a single payment; options 2 and 3 are
     * installments financed by Estabelecimento or Administradora and also ask for the count. A
     * closed menu or an answer outside 1 to 3 counts as an operator cancel.
     */
    private void abrirMenuFormaPagamentoCredito(java.util.ArrayList<String> inputList) {
        String[] opcoes = {"1 - À Vista", "2 - Parcelado Estabelecimento", "3 - Parcelado Administradora"};
        ElevaTEFOpcoes frmOpcoes = new ElevaTEFOpcoes(ElevaTefDestaxa.this, true, opcoes);
        frmOpcoes.setVisible(true);
        if (frmOpcoes.cancelarTEF) {
            canceladoOperador = true;
            return;
        }
        switch (frmOpcoes.ret) {
            case "1":
                inputList.add("transacao_pagamento=A vista");
                break;
            case "2":
                inputList.add("transacao_pagamento=Parcelado");
                inputList.add("transacao_financiado=Estabelecimento");
                perguntarParcelas(inputList);
                break;
            case "3":
                inputList.add("transacao_pagamento=Parcelado");
                inputList.add("transacao_financiado=Administradora");
                perguntarParcelas(inputList);
                break;
            default:
                canceladoOperador = true;
                break;
        }
    }

    /**
     * Debit counterpart with two choices, A vista or Pré-datado. Each adds only the
     * transacao_pagamento field, and any other answer cancels.
     */
    private void abrirMenuFormaPagamentoDebito(java.util.ArrayList<String> inputList) {
        String[] opcoes = {"1 - À Vista", "2 - Pré-datado"};
        ElevaTEFOpcoes frmOpcoes = new ElevaTEFOpcoes(ElevaTefDestaxa.this, true, opcoes);
        frmOpcoes.setVisible(true);
        if (frmOpcoes.cancelarTEF) {
            canceladoOperador = true;
            return;
        }
        switch (frmOpcoes.ret) {
            case "1":
                inputList.add("transacao_pagamento=A vista");
                break;
            case "2":
                inputList.add("transacao_pagamento=Pré-datado");
                break;
            default:
                canceladoOperador = true;
                break;
        }
    }

    /**
     * Reads the installment count. Cancel or blank input cancels. A non-number or a value outside
     * 2..12 shows a warning and cancels without asking again. E.g. ' 6 ' is trimmed and sent as
     * transacao_parcela=6, while 1 or 13 is rejected.
     */
    private void perguntarParcelas(java.util.ArrayList<String> inputList) {
        String strParcelas = javax.swing.JOptionPane.showInputDialog(this,
                "Informe a quantidade de parcelas (2 a 12):",
                "Parcelas", javax.swing.JOptionPane.QUESTION_MESSAGE);
        if (strParcelas == null || strParcelas.trim().isEmpty()) {
            canceladoOperador = true;
            return;
        }
        try {
            int parcelas = Integer.parseInt(strParcelas.trim());
            if (parcelas < 2 || parcelas > 12) {
                javax.swing.JOptionPane.showMessageDialog(this,
                        "Quantidade de parcelas inválida. Use entre 2 e 12.",
                        "Atenção", javax.swing.JOptionPane.WARNING_MESSAGE);
                canceladoOperador = true;
                return;
            }
            inputList.add("transacao_parcela=" + parcelas);
        } catch (NumberFormatException ex) {
            javax.swing.JOptionPane.showMessageDialog(this,
                    "Quantidade de parcelas inválida.",
                    "Atenção", javax.swing.JOptionPane.WARNING_MESSAGE);
            canceladoOperador = true;
        }
    }

    private void executarTransacaoAsync(String tipo, java.util.ArrayList<String> inputList) {
        executarTransacaoAsync(tipo, inputList, null);
    }

    /**
     * Runs the transaction on a SwingWorker so the dialog keeps painting. nsuToEstornar is
     * non-null only for the refund of a stored payment, so that payment can be flagged once the
     * refund is approved.
     */
    private void executarTransacaoAsync(String tipo, java.util.ArrayList<String> inputList, String nsuToEstornar) {
        // Reset so that ESC cannot cancel until the DLL has started this new transaction.
        podeCancelar = false;
        javax.swing.SwingWorker<String, String> sw = new javax.swing.SwingWorker<String, String>() {
            @Override
            protected String doInBackground() throws Exception {
                try {
                    // Code 99 is treated as 'more steps follow': the loop keeps calling
                    // continuaTransacaoDestaxa until another code arrives or a cancel is
                    // requested.
                    DestaxaResult result = destaxa.iniciaTransacaoDestaxa(tipo, String.join(";", inputList));
                    resultDestaxa = result.getCode();

                    podeCancelar = true;

                    while (result.getCode().equals("99") && !cancelamentoSolicitado) {
                        // Each step may carry a mensagem to display. A step with a tipo key needs
                        // an operator answer; a step without one is answered with an empty string.
                        Map<String, String> dados = result.getList();
                        if (dados.containsKey("mensagem")) {
                            publish(dados.get("mensagem"));
                        }
                        String collectedData = "";
                        boolean precisaDado = dados.containsKey("tipo");
                        if (precisaDado) {
                            String[] retorno = {""};
                            boolean[] cancelou = {false};
                            // The prompt must run on the event thread, so the worker blocks in
                            // invokeAndWait until the operator answers. The one-element arrays
                            // carry the answer and the cancel flag out of the lambda.
                            javax.swing.SwingUtilities.invokeAndWait(() -> {
                                String r = coletarDadoOperador(dados);
                                retorno[0] = r;
                                // The flag is read inside the lambda, right after
                                // coletarDadoOperador, so the worker sees the value that call set.
                                cancelou[0] = ElevaTefDestaxa.canceladoOperador;
                            });
                            // A cancel inside a prompt becomes a cancel request, so the drain
                            // below closes the DLL transaction.
                            if (cancelou[0]) {
                                cancelamentoSolicitado = true;
                                break;
                            }
                            collectedData = retorno[0];
                        }
                        // If cancelarTEF has already asked for a cancel, a failing continue ends
                        // the loop and leads to the drain. Otherwise the exception goes to the
                        // outer catch, which reports it and finalizes with the cancel code.
                        try {
                            result = destaxa.continuaTransacaoDestaxa(collectedData);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (cancelamentoSolicitado) {
                                break;
                            }
                            throw e;
                        }
                        resultDestaxa = result.getCode();
                    }

                    // A cancel request always returns here, so a cancelled transaction never adds
                    // a payment to the list.
                    if (cancelamentoSolicitado) {
                        drenarCancelamento();
                        return "";
                    }
                    // Approval path. preencherPagamento runs first; for Pix, Credito and Debito
                    // sales the switch below then overrides the modality and brand code it set.
                    if (result.getCode().equals("00")) {
                        preencherPagamento(result.getList());
                        operacaoOk = true;
                        canceladoOperador = false;
                        novoPagamentoTEF.setFormaPagamento(formaPagamento);
                        novoPagamentoTEF.setAprovado(true);
                        // Position of this payment on the receipt: one past the sale's current
                        // receipts, e.g. 3 when two are recorded, or 1 when there is no sale or no
                        // receipt list.
                        novoPagamentoTEF.setIndFormaPagamentoCupom(Global.venda != null && Global.venda.getRecebimentos() != null ? Global.venda.getRecebimentos().size() + 1 : 1);
                        // Refunding a stored payment flags both the new record and the first
                        // listed payment with the same NSU. A manual refund (no nsuToEstornar)
                        // flags neither, and no refund takes the card fields below.
                        if (tipoTransacao.equals("EST") && nsuToEstornar != null) {
                            novoPagamentoTEF.setEstornoOrEstornado(true);
                            ElevaTEFUtils.lstPagamentosTEFDestaxa.stream()
                                    .filter(p -> p.getNSU_TEF().equals(nsuToEstornar))
                                    .findFirst()
                                    .ifPresent(p -> p.setEstornoOrEstornado(true));
                        } else if (!tipoTransacao.equals("EST")) {
                            Map<String, String> listaResult = result.getList();
                            String transacao_pagamento = listaResult.get("transacao_pagamento");
                            novoPagamentoTEF.setTransacaoPagamento(transacao_pagamento);
                            String cnpjCredenciadora = listaResult.get("transacao_rede_cnpj");
                            if (cnpjCredenciadora != null) {
                                // Drops every non-digit, so a formatted registration number keeps
                                // only its digits.
                                cnpjCredenciadora = cnpjCredenciadora.replaceAll("\\D", "");
                            }
                            novoPagamentoTEF.setCnpjCredenciadora(cnpjCredenciadora);
                            // Each card kind gets a fixed modality code here. A card kind other
                            // than the three listed keeps whatever preencherPagamento copied from
                            // the response.
                            switch (novoPagamentoTEF.getTipoCartao()) {
                                case "Pix":
                                    novoPagamentoTEF.setModalidadePagamento("17");
                                    break;
                                case "Credito":
                                    novoPagamentoTEF.setModalidadePagamento("03");
                                    novoPagamentoTEF.setCodigoBandeira(listaResult.get("codigo_bandeira"));
                                    // The installment count and financer come from the DLL
                                    // response, not from the menu answers.
                                    if (transacao_pagamento.equals("Parcelado")) {
                                        novoPagamentoTEF.setNumParcelas(Integer.parseInt(listaResult.get("transacao_parcela")));
                                        novoPagamentoTEF.setTransacaoFinanciado(listaResult.get("transacao_financiado"));
                                    }
                                    break;
                                case "Debito":
                                    novoPagamentoTEF.setModalidadePagamento("04");
                                    novoPagamentoTEF.setCodigoBandeira(listaResult.get("codigo_bandeira"));
                                    break;
                            }
                        }
                        // The record is added to the shared list and then confirmed with code 0;
                        // approved refunds are added as well.
                        ElevaTEFUtils.lstPagamentosTEFDestaxa.add(novoPagamentoTEF);
                        destaxa.finalizaTransacaoDestaxa(CONFIRM_TRANSACTION_CODE);
                    } else {
                        // Any final code other than 00 is shown to the operator and the
                        // transaction is finalized with the cancel code.
                        mensagemErro = "Transação não aprovada. Código: " + result.getCode();
                        javax.swing.JOptionPane.showMessageDialog(instance, mensagemErro, "Atenção", javax.swing.JOptionPane.ERROR_MESSAGE);
                        destaxa.finalizaTransacaoDestaxa(CANCEL_TRANSACTION_CODE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On an exception, a pending cancel request is drained. An operator cancel
                    // with no request sends nothing to the DLL. Any other error is shown on the
                    // event thread and finalized with the cancel code.
                    if (cancelamentoSolicitado) {
                        drenarCancelamento();
                    } else if (!canceladoOperador) {
                        mensagemErro = "Erro inesperado: " + e.getMessage();
                        javax.swing.SwingUtilities.invokeLater(() -> {
                            javax.swing.JOptionPane.showMessageDialog(instance, mensagemErro, "Atenção", javax.swing.JOptionPane.ERROR_MESSAGE);
                        });
                        destaxa.finalizaTransacaoDestaxa(CANCEL_TRANSACTION_CODE);
                    }
                }
                return "";
            }

            @Override
            protected void process(java.util.List<String> chunks) {
                // publish may batch several messages into one call, so only the newest is shown. A
                // message starting with QRCODE| carries an image instead of text.
                String msg = chunks.get(chunks.size() - 1);
                if (msg.startsWith("QRCODE|")) {
                    exibirQRCodeNaTela(msg);
                } else {
                    lblMsgSiTEF.setText("<html><center>" + msg + "</center></html>");
                }
            }

            @Override
            protected void done() {
                // Runs on the event thread after doInBackground. The last DLL code picks one of
                // three communication messages (F1, 07, 06); other codes add none. The dialog
                // closes in every case.
                if (!cancelamentoSolicitado && resultDestaxa != null) {
                    switch (resultDestaxa) {
                        case "F1":
                            javax.swing.JOptionPane.showMessageDialog(instance, "Erro de comunicação com o Client.", "Atenção", javax.swing.JOptionPane.ERROR_MESSAGE);
                            break;
                        case "07":
                            javax.swing.JOptionPane.showMessageDialog(instance, "Problemas entre o V$PagueServer e a Rede.", "Atenção", javax.swing.JOptionPane.ERROR_MESSAGE);
                            break;
                        case "06":
                            javax.swing.JOptionPane.showMessageDialog(instance, "Problemas entre o V$PagueClient e V$PagueServer.", "Atenção", javax.swing.JOptionPane.ERROR_MESSAGE);
                            break;
                    }
                }
                dispose();
            }
        };
        sw.execute();
    }

    // Encerra a transacao cancelada, respondendo "Sim" as perguntas que a DLL ainda fizer.
    private void drenarCancelamento() {
        // Runs once per dialog, whether reached from the loop or from the outer catch. If ESC
        // already started a finalize on the poke thread, it waits up to 15 seconds for that code;
        // otherwise it sends the finalize itself.
        if (drenoFeito) {
            return;
        }
        drenoFeito = true;
        operacaoOk = false;
        canceladoOperador = true;
        try {
            if (!pokeIniciado) {
                pokeIniciado = true;
                DestaxaResult r = destaxa.finalizaTransacaoDestaxa(CANCEL_TRANSACTION_CODE);
                codigoFinaliza = (r == null) ? null : r.getCode();
            } else {
                pokeLatch.await(15, TimeUnit.SECONDS);
            }

            // Only a finalize answered with 99 leaves steps to answer. Any other code, or a null
            // code after the wait timed out, ends the drain.
            if (!"99".equals(codigoFinaliza)) {
                return;
            }

            // Answers each remaining step: a step with options gets the Sim option, any other an
            // empty string. The guard allows at most 30 answers after the first continue, so a DLL
            // that keeps returning 99 cannot hold the worker forever. A final 00 is confirmed with
            // code 0.
            DestaxaResult result = destaxa.continuaTransacaoDestaxa(null);
            int guarda = 0;
            while (result != null && "99".equals(result.getCode()) && guarda++ < 30) {
                Map<String, String> dados = result.getList();
                String resposta = dados.containsKey("opcao") ? "informacao=" + escolherSim(dados.get("opcao")) : "";
                result = destaxa.continuaTransacaoDestaxa(resposta);
            }
            if (result != null && "00".equals(result.getCode())) {
                destaxa.finalizaTransacaoDestaxa(CONFIRM_TRANSACTION_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits on ; or |, strips quotes, and returns the option that reads Sim in its own casing:
     * e.g. "Nao";"SIM" gives SIM. With no such option it still answers Sim.
     */
    private String escolherSim(String raw) {
        for (String op : raw.split("[;|]")) {
            String limpo = op.replace("\"", "").trim();
            if ("Sim".equalsIgnoreCase(limpo)) {
                return limpo;
            }
        }
        return "Sim";
    }

    /**
     * Copies response fields into novoPagamentoTEF. Each setter runs only when its key is present,
     * so missing fields keep earlier values. NSU, authorization, amount, date and installments are
     * appended to the receipts when their text lacks them.
     */
    private void preencherPagamento(Map<String, String> dados) {
        /* Extracao de dados */
        String nsu = dados.get("transacao_nsu");
        String autorizacao = dados.get("transacao_autorizacao");
        String data = dados.get("transacao_data");

        if (data != null && !data.isEmpty()) {
            novoPagamentoTEF.setDataHoraTransacao(data);
        }

        String parcelas;
        // Raw installment value, or null when the key is absent.
        parcelas = dados.getOrDefault("transacao_parcela", dados.get("transacao_parcela"));

        String valor = dados.get("transacao_valor");
        // Without transacao_valor the receipts use the amount that was sent, formatted the same
        // way, e.g. 150.00.
        if (valor == null || valor.isEmpty()) {
            valor = formatarValor(valorPago);
        }

        if (nsu != null) {
            novoPagamentoTEF.setNSU_TEF(nsu);
        }

        if (dados.containsKey("transacao_comprovante_1via")) {
            String comprovante = dados.get("transacao_comprovante_1via");
            comprovante = adicionarDadosAoComprovante(comprovante, nsu, autorizacao, valor, data, parcelas);
            novoPagamentoTEF.setMsgViaCliente(comprovante);
        }
        if (dados.containsKey("transacao_comprovante_2via")) {
            String comprovante = dados.get("transacao_comprovante_2via");
            comprovante = adicionarDadosAoComprovante(comprovante, nsu, autorizacao, valor, data, parcelas);
            novoPagamentoTEF.setMsgViaCaixa(comprovante);
        }
        if (dados.containsKey("transacao_comprovante_reduzido")) {
            novoPagamentoTEF.setMsgViaClienteReduzido(dados.get("transacao_comprovante_reduzido"));
        }
        // A non-numeric installment value is ignored and the count keeps its previous value.
        if (dados.containsKey("transacao_parcela")) {
            try {
                novoPagamentoTEF.setNumParcelas(Integer.parseInt(dados.get("transacao_parcela")));
            } catch (NumberFormatException e) {
            }
        }
        if (dados.containsKey("transacao_bandeira")) {
            novoPagamentoTEF.setNomeBandeira(dados.get("transacao_bandeira"));
            // Sets both the name and a code derived from it. For an approved Credito or Debito
            // sale the worker later replaces that code with codigo_bandeira.
            novoPagamentoTEF.setCodigoBandeira(resolverCodigoBandeira(dados.get("transacao_bandeira")));
        }
        if (dados.containsKey("transacao_tipo_cartao")) {
            novoPagamentoTEF.setTipoCartao(dados.get("transacao_tipo_cartao"));
            // The raw card kind also goes into the modality; for Pix, Credito and Debito sales the
            // worker overwrites it with a fixed code.
            novoPagamentoTEF.setModalidadePagamento(dados.get("transacao_tipo_cartao"));
        }
        if (dados.containsKey("transacao_autorizacao")) {
            novoPagamentoTEF.setCodigoAutorizacaoTransacao(dados.get("transacao_autorizacao"));
        }
        if (dados.containsKey("transacao_rede")) {
            novoPagamentoTEF.setNomeRedeAutorizadora(dados.get("transacao_rede"));
        }
        if (dados.containsKey("transacao_endtoendid")) {
            novoPagamentoTEF.setEndToEndId(dados.get("transacao_endtoendid"));
        }
    }

    /**
     * Appends each missing item to a receipt on its own line. The NSU check looks for the literal
     * word NSU, while authorization and date look for their own values. The amount check uses
     * contemValor, and installments are added only when more than one and no PARCELA text is
     * present. A null receipt yields an empty string.
     */
    private String adicionarDadosAoComprovante(String comprovante, String nsu, String autorizacao, String valor, String data, String parcelas) {
        if (comprovante == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(comprovante);
        if (nsu != null && !nsu.isEmpty()) {
            if (!comprovante.contains("NSU")) {
                sb.append("\nNSU: ").append(nsu);
            }
        }
        if (autorizacao != null && !autorizacao.isEmpty()) {
            if (!comprovante.contains(autorizacao)) {
                sb.append("\nAUTORIZACAO: ").append(autorizacao);
            }
        }
        if (valor != null && !valor.isEmpty()) {
            if (!contemValor(comprovante, valor)) {
                sb.append("\nVALOR: R$ ").append(valor);
            }
        }
        if (data != null && !data.isEmpty()) {
            if (!comprovante.contains(data)) {
                sb.append("\nDATA: ").append(data);
            }
        }
        if (parcelas != null && !parcelas.isEmpty()) {
            // Non-numeric installments add nothing. 3 adds PARCELAS: 3x, while 1 adds nothing.
            try {
                int qtdParcelas = Integer.parseInt(parcelas);
                if (qtdParcelas > 1) {
                    if (!comprovante.contains("PARCELA")) {
                        sb.append("\nPARCELAS: ").append(qtdParcelas).append("x");
                    }
                }
            } catch (NumberFormatException e) {
            }
        }
        return sb.toString();
    }

    /**
     * Compares amounts ignoring spaces and treating commas as dots, so a receipt showing R$ 150,00
     * matches 150.00. It is a plain substring test, so 50.00 also matches inside 150.00.
     */
    private boolean contemValor(String comprovante, String valor) {
        if (comprovante == null || valor == null) {
            return false;
        }
        String comprovanteNormalizado = comprovante.replace(",", ".").replace(" ", "");
        String valorNormalizado = valor.replace(",", ".").replace(" ", "");
        return comprovanteNormalizado.contains(valorNormalizado);
    }

    /**
     * First menu: option 1 sets CRT and asks for the card kind, option 2 sets PIX. Anything else,
     * or closing the menu, counts as an operator cancel.
     */
    private void abrirMenuTipoTransacao() {
        String[] opcoes = {"1 - Cartão (Crédito/Débito)", "2 - PIX"};
        ElevaTEFOpcoes frmOpcoes = new ElevaTEFOpcoes(ElevaTefDestaxa.this, true, opcoes);
        frmOpcoes.setVisible(true);
        if (frmOpcoes.cancelarTEF) {
            canceladoOperador = true;
            return;
        }
        switch (frmOpcoes.ret) {
            case "1":
                tipoTransacao = "CRT";
                abrirMenuTipoCartao();
                break;
            case "2":
                tipoTransacao = "PIX";
                break;
            default:
                canceladoOperador = true;
                break;
        }
    }

    /**
     * Stores the card kind as Credito or Debito, the exact spellings that iniciarTEF and the
     * approval switch compare against.
     */
    private void abrirMenuTipoCartao() {
        String[] opcoes = {"1 - Crédito", "2 - Débito"};
        ElevaTEFOpcoes frmOpcoes = new ElevaTEFOpcoes(ElevaTefDestaxa.this, true, opcoes);
        frmOpcoes.setVisible(true);
        if (frmOpcoes.cancelarTEF) {
            canceladoOperador = true;
            return;
        }
        switch (frmOpcoes.ret) {
            case "1":
                novoPagamentoTEF.setTipoCartao("Credito");
                break;
            case "2":
                novoPagamentoTEF.setTipoCartao("Debito");
                break;
            default:
                canceladoOperador = true;
                break;
        }
    }

    /**
     * Builds the answer to one DLL step, prefixed informacao= unless cancelled. With an opcao key,
     * the options are split on ; or |, quotes are removed, and they are shown in a menu titled
     * with the last non-blank line of mensagem. The 1-based choice picks the text: options
     * "Sim";"Nao" and choice 2 give informacao=Nao.
     */
    private String coletarDadoOperador(Map<String, String> dados) {
        if (dados.containsKey("opcao")) {
            String raw = dados.get("opcao");
            String[] lista = raw.split("[;|]");
            for (int i = 0; i < lista.length; i++) {
                lista[i] = lista[i].replace("\"", "").trim();
            }
            // split drops trailing empty strings, so an opcao made only of separators, such as ;|,
            // gives no options and is treated as a cancel.
            if (lista.length == 0) {
                canceladoOperador = true;
                return "";
            }
            String mensagemLimpa = "";
            if (dados.containsKey("mensagem")) {
                String[] linhas = dados.get("mensagem").split("\\r?\\n");
                for (int i = linhas.length - 1; i >= 0; i--) {
                    if (!linhas[i].trim().isEmpty()) {
                        mensagemLimpa = linhas[i].trim();
                        break;
                    }
                }
            }
            ElevaTEFOpcoes frmOpcoes = new ElevaTEFOpcoes(instance, true, lista, mensagemLimpa);
            frmOpcoes.setVisible(true);
            if (frmOpcoes.cancelarTEF) {
                canceladoOperador = true;
                return "";
            }
            // A retInt outside 1..lista.length is treated as a cancel.
            int idx = frmOpcoes.retInt - 1;
            if (idx >= 0 && idx < lista.length) {
                String tipo = dados.get("tipo");
                return "informacao=" + lista[idx];
            }
            canceladoOperador = true;
            return "";
        }
        // Free-text step. A prompt containing BOM PARA, in any case, goes to the date dialog.
        // Other prompts accept any text, and even an empty answer is sent as informacao=.
        String mensagem = dados.getOrDefault("mensagem", "Informe o dado solicitado:");
        if (mensagem.toUpperCase().contains("BOM PARA")) {
            return coletarDataBomPara(mensagem);
        }
        String input = javax.swing.JOptionPane.showInputDialog(instance, mensagem);
        if (input == null) {
            canceladoOperador = true;
            return "";
        }
        return "informacao=" + input;
    }

    /**
     * Loops until a valid date or Cancel. The strict uuuu pattern rejects impossible days such as
     * 31/02 instead of rolling them over. A date passes only if it is after tomorrow: with today
     * as day D, dataMinima is D+1, so D+2 is accepted and D+1 gets the warning.
     */
    private String coletarDataBomPara(String mensagem) {
        java.time.format.DateTimeFormatter fmt = java.time.format.DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(java.time.format.ResolverStyle.STRICT);
        while (true) {
            String input = javax.swing.JOptionPane.showInputDialog(instance, mensagem + "\n(Formato: dd/mm/aaaa, posterior a hoje)");
            if (input == null) {
                canceladoOperador = true;
                return "";
            }
            input = input.trim();
            java.time.LocalDate dataMinima = java.time.LocalDate.now().plusDays(1);
            java.time.LocalDate data;
            try {
                data = java.time.LocalDate.parse(input, fmt);
            } catch (java.time.format.DateTimeParseException e) {
                javax.swing.JOptionPane.showMessageDialog(instance, "Data inválida. Use o formato dd/mm/aaaa (ex: 25/12/2026).", "Atenção", javax.swing.JOptionPane.WARNING_MESSAGE);
                continue;
            }
            if (data.isAfter(dataMinima)) {
                return "informacao=" + input;
            }
            javax.swing.JOptionPane.showMessageDialog(instance, "A data deve ser superior a " + dataMinima.format(fmt) + ".", "Atenção", javax.swing.JOptionPane.WARNING_MESSAGE);
        }
    }

    private String extrairUltimaLinha(String texto) {
        if (texto == null) {
            return "";
        }
        String[] linhas = texto.split("\\r?\\n");
        for (int i = linhas.length - 1; i >= 0; i--) {
            if (!linhas[i].trim().isEmpty()) {
                return linhas[i].trim();
            }
        }
        return "";
    }

    /**
     * Gives two decimals with a dot whatever the default locale. 12.5 becomes 12.50, and a locale
     * that prints 12,50 is turned back into 12.50. %.2f rounds a BigDecimal half-up, so 10.005
     * gives 10.01.
     */
    private String formatarValor(BigDecimal valor) {
        return String.format("%.2f", valor).replace(",", ".");
    }

    /**
     * Checks the lower-cased brand name against the prefixes in order, and the first match wins.
     * null or an unknown name gives 99. Only the start is compared, so any text after a listed
     * prefix still matches.
     */
    private String resolverCodigoBandeira(String nomeBandeira) {
        if (nomeBandeira == null) {
            return "99";
        }
        String nome = nomeBandeira.toLowerCase();
        if (nome.startsWith("visa")) {
            return "1";
        }
        if (nome.startsWith("master")) {
            return "2";
        }
        if (nome.startsWith("american")) {
            return "3";
        }
        if (nome.startsWith("diners")) {
            return "5";
        }
        if (nome.startsWith("elo")) {
            return "6";
        }
        if (nome.startsWith("hipercard")) {
            return "7";
        }
        if (nome.startsWith("aura")) {
            return "8";
        }
        if (nome.startsWith("cabal")) {
            return "9";
        }
        return "99";
    }

    /**
     * Called on the event thread after the ESC confirmation; a second call does nothing. It sends
     * the cancel finalize from a separate destaxa-poke thread, while the worker sees
     * cancelamentoSolicitado at its next check or when its pending call fails.
     */
    public void cancelarTEF() {
        if (cancelamentoSolicitado) {
            return;
        }
        cancelamentoSolicitado = true;
        canceladoOperador = true;
        podeCancelar = false;
        lblMsgSiTEF.setIcon(null);
        lblMsgSiTEF.setText("<html><center>Cancelando operação...</center></html>");
        // Set before the thread starts, so a drain that begins at once waits on the latch instead
        // of sending a second finalize.
        pokeIniciado = true;
        new Thread(() -> {
            try {
                DestaxaResult r = destaxa.finalizaTransacaoDestaxa(CANCEL_TRANSACTION_CODE);
                codigoFinaliza = (r == null) ? null : r.getCode();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Counted down in finally, so the drain's wait ends even when the finalize call
                // throws.
                pokeLatch.countDown();
            }
        }, "destaxa-poke").start();
    }

    /**
     * Starts the flow chosen by tipoOperacao once the window has opened. The stored-refund case
     * needs indicePagamento to be a valid index into lstPagamentosTEFDestaxa.
     */
    private void formWindowOpened(java.awt.event.WindowEvent evt) {
        switch (tipoOperacao) {
            case ADM:
                abrirMenuAdministrativo();
                break;
            case CANCELAMENTO:
                iniciarCancelamento();
                break;
            case TRANSACAO:
                iniciarTEF();
                break;
            case CANCELAMENTO_COM_DADOS:
                estornarTransacaoPossuiDados(ElevaTEFUtils.lstPagamentosTEFDestaxa.get(indicePagamento));
                break;
            default:
                break;
        }
    }

    /**
     * ESC does nothing until podeCancelar is set. Closing the confirmation counts as Sim, although
     * the default button is Não.
     */
    private void formKeyPressed(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            if (!podeCancelar) {
                return;
            }
            String[] opcoes = {"Sim", "Não"};
            int o = javax.swing.JOptionPane.showOptionDialog(this, "Deseja cancelar a operação?", "ATENÇÃO", javax.swing.JOptionPane.YES_NO_OPTION, javax.swing.JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[1]);
            if (o == javax.swing.JOptionPane.YES_OPTION || o == javax.swing.JOptionPane.CLOSED_OPTION) {
                cancelarTEF();
            }
        }
    }

    private void lblMsgSiTEFKeyPressed(java.awt.event.KeyEvent evt) {
    }

    /**
     * Uses absolute layout on an undecorated 770x580 dialog: lblMensagem at the top, lblMsgSiTEF
     * in the middle for step messages and the QR image, and the ESC hint at the bottom. Closing
     * disposes the dialog, opening it starts the flow, and key presses reach formKeyPressed.
     */
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        lblMsgSiTEF = new javax.swing.JLabel();
        lblMensagem = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Inserir Cliente");
        setMaximumSize(new java.awt.Dimension(770, 580));
        setMinimumSize(new java.awt.Dimension(770, 580));
        setUndecorated(true);
        setPreferredSize(new java.awt.Dimension(770, 580));
        setResizable(false);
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
        getContentPane().setLayout(null);

        jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        jPanel1.setMaximumSize(new java.awt.Dimension(770, 580));
        jPanel1.setMinimumSize(new java.awt.Dimension(770, 580));
        jPanel1.setLayout(null);

        lblMsgSiTEF.setBackground(new java.awt.Color(255, 255, 255));
        lblMsgSiTEF.setFont(new java.awt.Font("Tahoma", 1, 24));
        lblMsgSiTEF.setForeground(new java.awt.Color(112, 112, 112));
        lblMsgSiTEF.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblMsgSiTEF.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                lblMsgSiTEFKeyPressed(evt);
            }
        });
        jPanel1.add(lblMsgSiTEF);
        lblMsgSiTEF.setBounds(20, 120, 730, 320);

        lblMensagem.setFont(new java.awt.Font("Tahoma", 1, 24)); // NOI18N
        lblMensagem.setForeground(new java.awt.Color(112, 112, 112));
        lblMensagem.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblMensagem.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        lblMensagem.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        jPanel1.add(lblMensagem);
        lblMensagem.setBounds(20, 20, 730, 90);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 20));
        jLabel1.setForeground(new java.awt.Color(112, 112, 112));
        jLabel1.setText("ESC - Retornar");
        jPanel1.add(jLabel1);
        jLabel1.setBounds(10, 540, 190, 30);

        getContentPane().add(jPanel1);
        jPanel1.setBounds(0, 0, 770, 580);

        pack();
    }

    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel lblMensagem;
    private javax.swing.JLabel lblMsgSiTEF;

    /**
     * Expects QRCODE|<hex of an image>|..., split into at most three parts so text after the
     * second bar stays out of the hex. The bytes are read with ImageIO, which returns null for an
     * unknown format, then scaled to 300x300 and shown above the caption. Any failure is reported
     * in the label.
     */
    private void exibirQRCodeNaTela(String mensagemQrCode) {
        try {
            String[] partes = mensagemQrCode.split("\\|", 3);
            if (partes.length < 2) {
                lblMsgSiTEF.setText("<html><center>QR Code inválido</center></html>");
                return;
            }
            String hexImagem = partes[1].trim();
            byte[] pngBytes = hexParaBytes(hexImagem);
            java.awt.image.BufferedImage imagem = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(pngBytes));
            if (imagem == null) {
                lblMsgSiTEF.setText("<html><center>Falha ao decodificar QR Code</center></html>");
                return;
            }
            int tamanhoDesejado = 300;
            java.awt.Image imagemEscalada = imagem.getScaledInstance(tamanhoDesejado, tamanhoDesejado, java.awt.Image.SCALE_SMOOTH);
            lblMsgSiTEF.setIcon(new javax.swing.ImageIcon(imagemEscalada));
            lblMsgSiTEF.setText("<html><center>Escaneie o QR Code para pagar</center></html>");
            lblMsgSiTEF.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
            lblMsgSiTEF.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        } catch (Exception e) {
            e.printStackTrace();
            lblMsgSiTEF.setText("<html><center>Erro ao exibir QR Code: " + e.getMessage() + "</center></html>");
        }
    }

    /**
     * Removes whitespace first, then turns each pair of hex digits into one byte, high digit
     * first: 0aFF gives 0x0A and 0xFF. An odd length or a non-hex character throws, and
     * exibirQRCodeNaTela reports that in the label.
     */
    private byte[] hexParaBytes(String hex) {
        hex = hex.replaceAll("\\s+", "");
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Hex com tamanho ímpar");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi == -1 || lo == -1) {
                throw new IllegalArgumentException("Caractere hex inválido");
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }

    /**
     * Administrative menu: option 1 runs the manual refund flow, option 2 a receipt reprint.
     * Cancel or any other answer closes the dialog.
     */
    private void abrirMenuAdministrativo() {
        String[] opcoes = {"1 - Cancelamento de Venda", "2 - Reimpressão de Comprovante"};
        ElevaTEFOpcoes frmOpcoes = new ElevaTEFOpcoes(ElevaTefDestaxa.this, true, opcoes);
        frmOpcoes.setVisible(true);
        if (frmOpcoes.cancelarTEF) {
            canceladoOperador = true;
            dispose();
            return;
        }
        switch (frmOpcoes.ret) {
            case "1":
                iniciarCancelamento();
                break;
            case "2":
                reimprimirComprovante();
                break;
            default:
                canceladoOperador = true;
                dispose();
                break;
        }
    }

    /**
     * Option 1 sends NSU 0 for the last transaction, and option 2 sends the NSU typed in. The DLL
     * gets e.g. transacao_nsu=0;transacao=Administracao Reimprimir. The zero-value record only
     * collects receipt fields and is never added to the payment list.
     */
    private void reimprimirComprovante() {
        String[] opcoes = {"1 - Última Transação", "2 - Informar NSU"};
        ElevaTEFOpcoes frmOpcoes = new ElevaTEFOpcoes(ElevaTefDestaxa.this, true, opcoes);
        frmOpcoes.setVisible(true);
        if (frmOpcoes.cancelarTEF) {
            canceladoOperador = true;
            dispose();
            return;
        }
        String nsu;
        switch (frmOpcoes.ret) {
            case "1":
                nsu = "0";
                break;
            case "2":
                String nsuInformado = javax.swing.JOptionPane.showInputDialog(this, "Informe o NSU da transação a reimprimir:", "Reimpressão", javax.swing.JOptionPane.QUESTION_MESSAGE);
                if (nsuInformado == null || nsuInformado.trim().isEmpty()) {
                    canceladoOperador = true;
                    dispose();
                    return;
                }
                nsu = nsuInformado.trim();
                break;
            default:
                canceladoOperador = true;
                dispose();
                return;
        }
        novoPagamentoTEF = new ElevaTEFDestaxaPagamento();
        novoPagamentoTEF.setFormaPagamento(formaPagamento != null ? formaPagamento : "ADM");
        novoPagamentoTEF.setValorPagamento(BigDecimal.ZERO);
        java.util.ArrayList<String> inputList = new java.util.ArrayList<>();
        inputList.add("transacao_nsu=" + nsu);
        inputList.add("transacao=Administracao Reimprimir");
        tipoTransacao = "ADM";
        executarReimpressaoAsync(inputList);
    }

    /**
     * Reprint worker with the same step loop as a sale, with a few differences. This path never
     * sets podeCancelar, so ESC stays inactive. A first code other than 99 or 00 is reported. The
     * finally block finalizes whenever the transaction started, confirming only when operacaoOk is
     * set.
     */
    private void executarReimpressaoAsync(java.util.ArrayList<String> inputList) {
        javax.swing.SwingWorker<String, String> sw = new javax.swing.SwingWorker<String, String>() {
            @Override
            protected String doInBackground() throws Exception {
                boolean transacaoIniciada = false;
                try {
                    DestaxaResult result = destaxa.iniciaTransacaoDestaxa("ADM", String.join(";", inputList));
                    transacaoIniciada = true;
                    if (result.getCode() != null && !result.getCode().equals("99") && !result.getCode().equals("00")) {
                        String msg = result.getList().getOrDefault("mensagem", "Operação não concluída");
                        mensagemErro = "Reimpressão: " + msg + " (código " + result.getCode() + ")";
                        return "";
                    }
                    while (result.getCode().equals("99")) {
                        Map<String, String> dados = result.getList();
                        if (dados.containsKey("mensagem")) {
                            publish(dados.get("mensagem"));
                        }
                        String collectedData = "";
                        boolean precisaDado = dados.containsKey("tipo");
                        if (precisaDado) {
                            String[] retornoOperador = {""};
                            boolean[] cancelou = {false};
                            javax.swing.SwingUtilities.invokeAndWait(() -> {
                                String r = coletarDadoOperador(dados);
                                retornoOperador[0] = r;
                                cancelou[0] = ElevaTefDestaxa.canceladoOperador;
                            });
                            if (cancelou[0]) {
                                return "";
                            }
                            String bruto = retornoOperador[0];
                            // Answers in this flow are sent with a tipo= prefix instead of
                            // informacao=, so informacao=Sim becomes tipo=Sim.
                            if (bruto != null && bruto.startsWith("informacao=")) {
                                collectedData = "tipo=" + bruto.substring("informacao=".length());
                            } else {
                                collectedData = bruto != null ? bruto : "";
                            }
                        }
                        try {
                            result = destaxa.continuaTransacaoDestaxa(collectedData);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mensagemErro = "Erro na comunicação com a DLL: " + e.getMessage();
                            return "";
                        }
                        // A null result or null code ends the flow with an error instead of
                        // looping.
                        if (result == null || result.getCode() == null) {
                            mensagemErro = "DLL retornou resposta inválida";
                            return "";
                        }
                    }
                    if (result.getCode().equals("00")) {
                        preencherPagamento(result.getList());
                        operacaoOk = true;
                        canceladoOperador = false;
                        // Printing is queued on the event thread; the confirm finalize in the
                        // finally block does not wait for it.
                        javax.swing.SwingUtilities.invokeLater(() -> {
                            imprimirComprovanteDoPagamento(novoPagamentoTEF);
                        });
                    } else {
                        mensagemErro = "Reimpressão não realizada. Código: " + result.getCode();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mensagemErro = "Erro inesperado na reimpressão: " + e.getMessage();
                } finally {
                    // Finalizes only if iniciaTransacaoDestaxa returned without throwing. Errors
                    // from the finalize itself are only logged.
                    if (transacaoIniciada) {
                        try {
                            int codigo = operacaoOk ? CONFIRM_TRANSACTION_CODE : CANCEL_TRANSACTION_CODE;
                            destaxa.finalizaTransacaoDestaxa(codigo);
                        } catch (Exception ex) {
                            System.out.println(">>> Erro ao finalizar transação: " + ex.getMessage());
                        }
                    }
                }
                return "";
            }

            @Override
            protected void process(java.util.List<String> chunks) {
                String msg = chunks.get(chunks.size() - 1);
                lblMsgSiTEF.setText("<html><center>" + msg + "</center></html>");
            }

            @Override
            protected void done() {
                // Shows the stored error only when the reprint failed without an operator cancel.
                if (!operacaoOk && !canceladoOperador && !mensagemErro.isEmpty()) {
                    javax.swing.JOptionPane.showMessageDialog(instance, mensagemErro, "Atenção", javax.swing.JOptionPane.ERROR_MESSAGE);
                }
                dispose();
            }
        };
        sw.execute();
    }

    /**
     * Prints the customer copy and then the store copy as two RelatorioGerencial reports, skipping
     * any blank copy. Line breaks become !! and double spaces become :;. The customer copy gets
     * five extra \r!! lines at its end, and only the first report sets vTitulo.
     */
    private void imprimirComprovanteDoPagamento(ElevaTEFDestaxaPagamento pagamento) {
        try {
            HashMap<String, Object> parametros = new HashMap<>();
            parametros.put("vTitulo", "Reimpressão de Comprovante");
            parametros.put("vIsTitulo", false);
            if (pagamento.getMsgViaCliente() != null && !pagamento.getMsgViaCliente().trim().isEmpty()) {
                parametros.put("vMensagem", (pagamento.getMsgViaCliente().replaceAll("\n", "!!") + "\r!!\r!!\r!!\r!!\r!!").replaceAll("  ", ":;"));
                parametros.put("vRodape", "");
                Imprimir.imprimir("RelatorioGerencial", parametros);
            }
            if (pagamento.getMsgViaCaixa() != null && !pagamento.getMsgViaCaixa().trim().isEmpty()) {
                HashMap<String, Object> parametros2 = new HashMap<>();
                parametros2.put("vIsTitulo", false);
                parametros2.put("vMensagem", pagamento.getMsgViaCaixa().replaceAll("\n", "!!").replaceAll("  ", ":;"));
                parametros2.put("vRodape", "");
                Imprimir.imprimir("RelatorioGerencial", parametros2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            javax.swing.JOptionPane.showMessageDialog(this, "Erro ao reimprimir comprovante: " + ex.getMessage(), "Erro", javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Manual refund: asks for the NSU, date and amount, and any of them left blank or closed
     * cancels. The date is sent as typed. An amount like 100,50 is read as 100.50 and sent as
     * transacao_valor=100.50. No NSU is passed on, so no listed payment is flagged as refunded.
     */
    private void iniciarCancelamento() {
        operacaoOk = false;
        canceladoOperador = false;
        mensagemErro = "";
        String nsu = javax.swing.JOptionPane.showInputDialog(this, "Informe o NSU da transação a cancelar:");
        if (nsu == null || nsu.trim().isEmpty()) {
            canceladoOperador = true;
            dispose();
            return;
        }
        String data = javax.swing.JOptionPane.showInputDialog(this, "Informe a data da transação (dd/MM/yyyy):");
        if (data == null || data.trim().isEmpty()) {
            canceladoOperador = true;
            dispose();
            return;
        }
        String valorStr = javax.swing.JOptionPane.showInputDialog(this, "Informe o valor da transação (ex: 100.00):");
        if (valorStr == null || valorStr.trim().isEmpty()) {
            canceladoOperador = true;
            dispose();
            return;
        }
        BigDecimal valorCancelar;
        try {
            valorCancelar = new BigDecimal(valorStr.replace(",", "."));
        } catch (NumberFormatException ex) {
            javax.swing.JOptionPane.showMessageDialog(this, "Valor inválido", "Atenção", javax.swing.JOptionPane.ERROR_MESSAGE);
            canceladoOperador = true;
            dispose();
            return;
        }
        int confirma = javax.swing.JOptionPane.showConfirmDialog(this,
                "Confirma o cancelamento?\nNSU: " + nsu + "\nData: " + data + "\nValor: R$ " + valorStr, "Confirmar Cancelamento", javax.swing.JOptionPane.YES_NO_OPTION);
        if (confirma != javax.swing.JOptionPane.YES_OPTION) {
            canceladoOperador = true;
            dispose();
            return;
        }
        novoPagamentoTEF = new ElevaTEFDestaxaPagamento();
        novoPagamentoTEF.setFormaPagamento(formaPagamento != null ? formaPagamento : "EST");
        novoPagamentoTEF.setValorPagamento(valorCancelar);
        // valorPago is updated so that preencherPagamento falls back to this amount when the
        // response has no transacao_valor.
        valorPago = valorCancelar;
        java.util.ArrayList<String> inputList = new java.util.ArrayList<>();
        inputList.add("transacao_nsu=" + nsu);
        inputList.add("transacao_data=" + data);
        inputList.add("transacao_valor=" + formatarValor(valorCancelar));
        tipoTransacao = "EST";
        executarTransacaoAsync("EST", inputList);
    }

    /**
     * Refunds a payment already in the list, taking its NSU, date and amount from the record.
     * After confirmation its NSU goes to the worker, so the original is flagged as refunded once
     * the refund is approved.
     */
    public void estornarTransacaoPossuiDados(ElevaTEFDestaxaPagamento pgt) {
        operacaoOk = false;
        canceladoOperador = false;
        mensagemErro = "";
        java.util.ArrayList<String> inputList = new java.util.ArrayList<>();
        inputList.add("transacao_nsu=" + pgt.getNSU_TEF());
        inputList.add("transacao_data=" + formatarDataParaDestaxa(pgt));
        inputList.add("transacao_valor=" + formatarValor(pgt.getValorPagamento()));
        int confirma = javax.swing.JOptionPane.showConfirmDialog(this,
                "Confirma o cancelamento?\nNSU: " + pgt.getNSU_TEF() + "\nData: " + formatarDataParaDestaxa(pgt) + "\nValor: R$ " + formatarValor(pgt.getValorPagamento()),
                "Confirmar Cancelamento", javax.swing.JOptionPane.YES_NO_OPTION);
        if (confirma != javax.swing.JOptionPane.YES_OPTION) {
            canceladoOperador = true;
            dispose();
            return;
        }
        novoPagamentoTEF = new ElevaTEFDestaxaPagamento();
        novoPagamentoTEF.setFormaPagamento(formaPagamento != null ? formaPagamento : "EST");
        novoPagamentoTEF.setValorPagamento(pgt.getValorPagamento());
        valorPago = pgt.getValorPagamento();
        tipoTransacao = "EST";
        executarTransacaoAsync("EST", inputList, pgt.getNSU_TEF());
    }

    /**
     * Keeps the text before the first space of the stored date-time: e.g. 'A B' gives 'A', and a
     * value with no space is returned whole.
     */
    private String formatarDataParaDestaxa(ElevaTEFDestaxaPagamento pgt) {
        String data = pgt.getDataHoraTransacao();
        String dataCorrigida = data.split(" ")[0];
        return dataCorrigida;
    }

    /**
     * Reads the static flag, so it reports the outcome of the last flow run by any instance, not
     * necessarily this one.
     */
    public boolean isOperacaoOk() {
        return operacaoOk;
    }
}
