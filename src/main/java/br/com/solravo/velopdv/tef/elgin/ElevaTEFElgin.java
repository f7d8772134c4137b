package br.com.solravo.velopdv.tef.elgin;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.tef.ElevaTEFUtils;
import br.com.solravo.velopdv.tef.visual.ElevaTEFCampo;
import br.com.solravo.velopdv.tef.visual.ElevaTEFOpcoes;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * TEF Elgin (E1_Tef01, pela tef/elgin/Elgin). Cada operação abre a conexão com o ElginTEF (IniciarOperacaoTEF), faz o
 * pagamento, o PIX ou a função administrativa respondendo às coletas (automacao_coleta_*), confirma a transação
 * aprovada (ConfirmarOperacaoTEF) e fecha a conexão (FinalizarOperacaoTEF).
 */
public class ElevaTEFElgin extends javax.swing.JDialog {

    public static boolean operacaoOk = false;
    public static boolean canceladoOperador = false;

    static final int CONFIRMAR = 1;
    static final int ADM_PERGUNTAR = 0;
    static final int ADM_CANCELAMENTO = 1;

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static Elgin elgin;

    private BigDecimal valorPago = BigDecimal.ZERO;
    private int indicePagamento;
    private String formaPagamento;
    private ElevaTEFElginTipoOperacao tipoOperacao = ElevaTEFElginTipoOperacao.TRANSACAO;
    public ElevaTEFElginPagamento novoPagamentoTEF;
    private volatile boolean cancelamentoSolicitado = false;

    public ElevaTEFElgin() {
    }

    public ElevaTEFElgin(JDialog parent, boolean modal, BigDecimal valorPago, String formaPagamento, int indicePagamento) {
        super(parent, modal);
        iniciarTela(parent, valorPago, formaPagamento, ElevaTEFElginTipoOperacao.TRANSACAO, indicePagamento);
    }

    public ElevaTEFElgin(JFrame parent, boolean modal, BigDecimal valorPago, String formaPagamento, ElevaTEFElginTipoOperacao tipoOperacao, int indicePagamento) {
        super(parent, modal);
        iniciarTela(parent, valorPago, formaPagamento, tipoOperacao, indicePagamento);
    }

    private void iniciarTela(java.awt.Window parent, BigDecimal valorPago, String formaPagamento, ElevaTEFElginTipoOperacao tipoOperacao, int indicePagamento) {
        initComponents();
        setSize(770, 580);
        setLocationRelativeTo(parent);
        this.valorPago = valorPago;
        this.formaPagamento = formaPagamento;
        this.tipoOperacao = tipoOperacao;
        this.indicePagamento = indicePagamento;
        operacaoOk = false;
        canceladoOperador = false;
    }

    private static Elgin cliente() {
        if (elgin == null) {
            elgin = new Elgin();
        }
        return elgin;
    }

    /**
     * Verifica a comunicação com o ElginTEF ao iniciar o PDV; sem ela o pinpad fica indisponível
     */
    public void configTEF() {
        try {
            JsonNode resp = ler(cliente().iniciarOperacaoTEF("{}"));
            boolean ok = resp.path("codigo").asInt(-1) == 0 && "1".equals(texto(resp.path("tef"), "retorno"));
            cliente().finalizarOperacaoTEF(1);
            Global.isPinPadOk = ok;
            VeloLog.logTef("Elgin: IniciarOperacaoTEF " + (ok ? "ok" : "falhou: " + resp));
        } catch (Throwable t) {
            Global.isPinPadOk = false;
            VeloLog.logErro("Elgin: não foi possível iniciar o TEF", t);
        }
    }

    public boolean isOperacaoOk() {
        return operacaoOk;
    }

    private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
        switch (tipoOperacao) {
            case TRANSACAO:
                iniciarTEF();
                break;
            case ADM:
                executarAsync(ADM_PERGUNTAR, null);
                break;
            case CANCELAMENTO:
                executarAsync(ADM_CANCELAMENTO, null);
                break;
            case CANCELAMENTO_COM_DADOS:
                executarAsync(ADM_CANCELAMENTO, ElevaTEFUtils.lstPagamentoTEFElgin.get(indicePagamento));
                break;
            default:
                dispose();
                break;
        }
    }//GEN-LAST:event_formWindowOpened

    private void formKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_formKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            String[] opcoes = {"Sim", "Não"};
            int o = JOptionPane.showOptionDialog(this, "Deseja cancelar a operação?", "ATENÇÃO", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[1]);
            if (o == JOptionPane.YES_OPTION) {
                cancelamentoSolicitado = true;
                lblMsgSiTEF.setText("<html><center>Cancelando operação...</center></html>");
            }
        }
    }//GEN-LAST:event_formKeyPressed

    /**
     * Pagamento: o operador escolhe crédito, débito ou PIX; o resto o ElginTEF pergunta nas coletas
     */
    private void iniciarTEF() {
        String[] opcoes = {"1 - Cartão de crédito", "2 - Cartão de débito", "3 - PIX"};
        ElevaTEFOpcoes frmOpcoes = new ElevaTEFOpcoes(this, true, opcoes);
        frmOpcoes.setVisible(true);
        if (frmOpcoes.cancelarTEF || frmOpcoes.retInt < 1 || frmOpcoes.retInt > 3) {
            canceladoOperador = true;
            dispose();
            return;
        }
        novoPagamentoTEF = new ElevaTEFElginPagamento();
        novoPagamentoTEF.setFormaPagamento(formaPagamento);
        novoPagamentoTEF.setValorPagamento(valorPago);
        novoPagamentoTEF.setTipoCartao(frmOpcoes.retInt == 1 ? "Credito" : frmOpcoes.retInt == 2 ? "Debito" : "Pix");
        executarAsync(frmOpcoes.retInt, null);
    }

    /**
     * Executa a operação em segundo plano
     *
     * @param codigo  pagamento: 1 crédito, 2 débito, 3 PIX; administrativo: 0 perguntar, 1 cancelamento
     * @param estorno pagamento a cancelar (CANCELAMENTO_COM_DADOS), cujos NSU, data e valor respondem as coletas
     */
    private void executarAsync(final int codigo, final ElevaTEFElginPagamento estorno) {
        final boolean adm = tipoOperacao != ElevaTEFElginTipoOperacao.TRANSACAO;
        final boolean pix = !adm && codigo == 3;
        if (adm) {
            novoPagamentoTEF = new ElevaTEFElginPagamento();
            novoPagamentoTEF.setFormaPagamento(formaPagamento);
            novoPagamentoTEF.setValorPagamento(estorno != null ? estorno.getValorPagamento() : BigDecimal.ZERO);
        }
        SwingWorker<String, String> sw = new SwingWorker<String, String>() {
            @Override
            protected String doInBackground() {
                boolean iniciada = false;
                try {
                    publish("Aguarde, iniciando operação");
                    JsonNode inicio = ler(cliente().iniciarOperacaoTEF("{}"));
                    if (!"1".equals(texto(inicio.path("tef"), "retorno"))) {
                        erro("Não foi possível iniciar a operação no TEF Elgin.\n" + inicio.path("mensagem").asText(""));
                        return "";
                    }
                    iniciada = true;
                    ObjectNode payload = MAPPER.createObjectNode();
                    payload.put("sequencial", proximoSequencial(texto(inicio.path("tef"), "sequencial")));
                    if (!adm) {
                        payload.put("valorTotal", centavos(valorPago));
                    }
                    JsonNode tef = ler(chamar(adm, pix, codigo, payload.toString(), true)).path("tef");
                    String coletaRetorno = texto(tef, "automacao_coleta_retorno");
                    while ("0".equals(coletaRetorno)) {
                        String mensagem = texto(tef, "mensagemResultado");
                        if (mensagem != null) {
                            publish(mensagem.startsWith("QRCODE") ? "Leia o QR Code no pinpad" : mensagem);
                        }
                        String informacao = "";
                        String retorno = "0";
                        if (cancelamentoSolicitado) {
                            retorno = "9";
                        } else if (notEmpty(texto(tef, "automacao_coleta_tipo")) || notEmpty(texto(tef, "automacao_coleta_opcao"))) {
                            String palavraChave = texto(tef, "automacao_coleta_palavra_chave");
                            informacao = informacaoAutomatica(palavraChave, estorno);
                            if (informacao == null) {
                                informacao = coletar(texto(tef, "automacao_coleta_opcao"), mensagem);
                            }
                            if (informacao == null) {
                                cancelamentoSolicitado = true;
                                retorno = "9";
                                informacao = "";
                            } else {
                                registrarResposta(novoPagamentoTEF, palavraChave, informacao);
                            }
                        }
                        String resposta = payloadColeta(retorno, texto(tef, "automacao_coleta_sequencial"), informacao);
                        tef = ler(chamar(adm, pix, codigo, resposta, false)).path("tef");
                        coletaRetorno = texto(tef, "automacao_coleta_retorno");
                    }
                    String retorno = texto(tef, "retorno");
                    if (!cancelamentoSolicitado && ("0".equals(retorno) || "1".equals(retorno))) {
                        preencherPagamento(novoPagamentoTEF, tef);
                        if ("0".equals(retorno)) {
                            cliente().confirmarOperacaoTEF(Integer.parseInt(texto(tef, "sequencial")), CONFIRMAR);
                        }
                        novoPagamentoTEF.setAprovado(true);
                        novoPagamentoTEF.setIndFormaPagamentoCupom(Global.venda != null && Global.venda.getRecebimentos() != null ? Global.venda.getRecebimentos().size() + 1 : 1);
                        if (adm) {
                            // comprovante da operação administrativa, não um pagamento da venda
                            novoPagamentoTEF.setEstornoOrEstornado(true);
                        }
                        if (estorno != null) {
                            estorno.setEstornoOrEstornado(true);
                        }
                        ElevaTEFUtils.lstPagamentoTEFElgin.add(novoPagamentoTEF);
                        operacaoOk = true;
                        canceladoOperador = false;
                    } else if (cancelamentoSolicitado) {
                        canceladoOperador = true;
                    } else {
                        erro(texto(tef, "mensagemResultado") != null ? texto(tef, "mensagemResultado") : "Transação não aprovada.");
                    }
                } catch (Throwable t) {
                    VeloLog.logErro("Elgin: erro na operação de TEF", t);
                    erro("Erro na operação do TEF Elgin: " + t.getMessage());
                } finally {
                    if (iniciada) {
                        try {
                            cliente().finalizarOperacaoTEF(1);
                        } catch (Throwable t) {
                            VeloLog.logErro("Elgin: erro ao finalizar a operação", t);
                        }
                    }
                }
                return "";
            }

            @Override
            protected void process(java.util.List<String> chunks) {
                lblMsgSiTEF.setText("<html><center>" + chunks.get(chunks.size() - 1) + "</center></html>");
            }

            @Override
            protected void done() {
                dispose();
            }
        };
        sw.execute();
    }

    private static String chamar(boolean adm, boolean pix, int codigo, String payload, boolean nova) {
        VeloLog.logTef("Elgin -> " + payload);
        String resp;
        if (adm) {
            resp = cliente().realizarAdmTEF(codigo, payload, nova);
        } else if (pix) {
            resp = cliente().realizarPixTEF(payload, nova);
        } else {
            resp = cliente().realizarPagamentoTEF(codigo, payload, nova);
        }
        VeloLog.logTef("Elgin <- " + resp);
        return resp;
    }

    /**
     * Pergunta ao operador o dado da coleta: uma das opções (separadas por ';') ou um texto livre
     *
     * @return o que o operador respondeu, ou null se cancelou
     */
    private String coletar(String opcoes, String mensagem) throws Exception {
        final String[] resposta = {null};
        SwingUtilities.invokeAndWait(() -> {
            lblMensagem.setText("<html><center>" + (mensagem != null ? mensagem : "") + "</center></html>");
            if (notEmpty(opcoes)) {
                String[] lista = opcoes.split(";");
                String[] rotulos = new String[lista.length];
                for (int i = 0; i < lista.length; i++) {
                    rotulos[i] = ElevaTEFOpcoes.rotulo(i + 1, lista[i].trim());
                }
                ElevaTEFOpcoes frmOpcoes = new ElevaTEFOpcoes(this, true, rotulos, mensagem);
                frmOpcoes.setVisible(true);
                if (!frmOpcoes.cancelarTEF && frmOpcoes.retInt >= 1 && frmOpcoes.retInt <= lista.length) {
                    resposta[0] = lista[frmOpcoes.retInt - 1].trim();
                }
            } else {
                ElevaTEFCampo frmCampo = new ElevaTEFCampo(this, true, 0);
                frmCampo.setVisible(true);
                if (!frmCampo.cancelarTEF) {
                    resposta[0] = frmCampo.ret;
                }
            }
            lblMensagem.setText("");
        });
        return resposta[0];
    }

    private void erro(String mensagem) {
        operacaoOk = false;
        VeloLog.logTef("Elgin: " + mensagem);
        SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(this, mensagem, "Atenção", JOptionPane.ERROR_MESSAGE));
    }

    /**
     * Resposta de uma coleta: o retorno (0 continua, 9 cancela), o sequencial da coleta e a informação
     */
    static String payloadColeta(String retorno, String sequencial, String informacao) {
        ObjectNode payload = MAPPER.createObjectNode();
        payload.put("automacao_coleta_retorno", retorno);
        payload.put("automacao_coleta_sequencial", sequencial);
        if ("0".equals(retorno)) {
            payload.put("automacao_coleta_informacao", informacao);
        }
        return payload.toString();
    }

    /**
     * No cancelamento de um pagamento da venda, as coletas de NSU, data e valor são respondidas com os dados dele
     *
     * @return a resposta, ou null se o operador deve responder
     */
    static String informacaoAutomatica(String palavraChave, ElevaTEFElginPagamento estorno) {
        if (estorno == null || palavraChave == null) {
            return null;
        }
        switch (palavraChave.toLowerCase()) {
            case "transacao_nsu":
                return estorno.getNSU_TEF();
            case "transacao_data":
                return estorno.getDataHoraTransacao() != null ? estorno.getDataHoraTransacao().split(" ")[0] : null;
            case "transacao_valor":
                return estorno.getValorPagamento().setScale(2, RoundingMode.HALF_UP).toPlainString();
            default:
                return null;
        }
    }

    /**
     * Guarda no pagamento o que o operador escolheu nas coletas de forma de pagamento, financiamento e parcelas
     */
    static void registrarResposta(ElevaTEFElginPagamento pagamento, String palavraChave, String informacao) {
        if (pagamento == null || palavraChave == null) {
            return;
        }
        switch (palavraChave.toLowerCase()) {
            case "transacao_pagamento":
                pagamento.setTransacaoPagamento(informacao);
                break;
            case "transacao_financiado":
                pagamento.setTransacaoFinanciado(informacao);
                break;
            case "transacao_parcela":
                try {
                    pagamento.setNumParcelas(Integer.parseInt(informacao.trim()));
                } catch (NumberFormatException e) {
                    pagamento.setNumParcelas(1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Preenche o pagamento com a resposta final da transação aprovada
     */
    static void preencherPagamento(ElevaTEFElginPagamento pagamento, JsonNode tef) {
        pagamento.setNSU_TEF(texto(tef, "nsuTransacao"));
        pagamento.setNSU_Host(texto(tef, "nsuTerminal"));
        pagamento.setCodigoAutorizacaoTransacao(texto(tef, "codigoAutorizacao"));
        pagamento.setDataHoraTransacao(texto(tef, "dataHoraTransacao"));
        pagamento.setNomeRedeAutorizadora(texto(tef, "nomeProvedor"));
        pagamento.setNomeBandeira(texto(tef, "nomeBandeira"));
        pagamento.setCodigoBandeira(bandeira(texto(tef, "nomeBandeira")));
        String cnpj = texto(tef, "cnpjCredenciadora");
        pagamento.setCnpjCredenciadora(cnpj != null ? cnpj.replaceAll("\\D", "") : "");
        String tipoCartao = texto(tef, "tipoCartao");
        if (tipoCartao != null) {
            String tipo = tipoCartao.toLowerCase();
            if (tipo.contains("pix")) {
                pagamento.setTipoCartao("Pix");
            } else if (tipo.startsWith("cred") || tipo.startsWith("créd")) {
                pagamento.setTipoCartao("Credito");
            } else if (tipo.startsWith("deb") || tipo.startsWith("déb")) {
                pagamento.setTipoCartao("Debito");
            }
        }
        if (texto(tef, "formaPagamento") != null && pagamento.getTransacaoPagamento().isEmpty()) {
            pagamento.setTransacaoPagamento(texto(tef, "formaPagamento"));
        }
        pagamento.setModalidadePagamento("Pix".equals(pagamento.getTipoCartao()) ? "17"
                : "Credito".equals(pagamento.getTipoCartao()) ? "03" : "04");
        pagamento.setMsgViaCliente(texto(tef, "comprovanteDiferenciadoPortador") != null ? texto(tef, "comprovanteDiferenciadoPortador") : "");
        pagamento.setMsgViaCaixa(texto(tef, "comprovanteDiferenciadoLoja") != null ? texto(tef, "comprovanteDiferenciadoLoja") : "");
        pagamento.setSequencialConfirmacao(texto(tef, "sequencial"));
        pagamento.setPrecisaConfirmar("0".equals(texto(tef, "retorno")));
    }

    /**
     * O nome da bandeira como o pagamento Elgin o reconhece ("VISA" -> "Visa"); desconhecida fica como veio
     */
    static String bandeira(String nome) {
        if (nome == null) {
            return null;
        }
        for (String conhecida : new String[]{"Visa", "MasterCard", "Amex", "Sorocred", "Diners", "Elo", "Hipercard",
                "Aura", "Cabal", "Alelo", "Sodexo", "VR", "Ticket"}) {
            if (nome.trim().toLowerCase().startsWith(conhecida.toLowerCase())) {
                return conhecida;
            }
        }
        return nome;
    }

    static String centavos(BigDecimal valor) {
        return valor.setScale(2, RoundingMode.HALF_UP).movePointRight(2).toPlainString();
    }

    private static String proximoSequencial(String sequencial) {
        try {
            return Integer.toString(Integer.parseInt(sequencial.trim()) + 1);
        } catch (Exception e) {
            return "1";
        }
    }

    private static JsonNode ler(String json) throws Exception {
        return MAPPER.readTree(json == null || json.isEmpty() ? "{}" : json);
    }

    static String texto(JsonNode no, String chave) {
        JsonNode valor = no.path(chave);
        return valor.isMissingNode() || valor.isNull() ? null : valor.asText();
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.trim().isEmpty();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        lblMsgSiTEF = new javax.swing.JLabel();
        lblMensagem = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setUndecorated(true);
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
        jPanel1.setLayout(null);

        lblMsgSiTEF.setFont(new java.awt.Font("Tahoma", 1, 24)); // NOI18N
        lblMsgSiTEF.setForeground(new java.awt.Color(112, 112, 112));
        lblMsgSiTEF.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jPanel1.add(lblMsgSiTEF);
        lblMsgSiTEF.setBounds(20, 120, 730, 320);

        lblMensagem.setFont(new java.awt.Font("Tahoma", 1, 24)); // NOI18N
        lblMensagem.setForeground(new java.awt.Color(112, 112, 112));
        lblMensagem.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jPanel1.add(lblMensagem);
        lblMensagem.setBounds(20, 20, 730, 90);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 20)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(112, 112, 112));
        jLabel1.setText("ESC - Retornar");
        jPanel1.add(jLabel1);
        jLabel1.setBounds(10, 540, 190, 30);

        getContentPane().add(jPanel1);
        jPanel1.setBounds(0, 0, 770, 580);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel lblMensagem;
    private javax.swing.JLabel lblMsgSiTEF;
    // End of variables declaration//GEN-END:variables
}
