/*
 * Modal status dialog that runs one smart POS payment from start to finish. Opening the window
 * calls iniciarPOS, which picks a terminal, lets the operator choose an option from the acquirer
 * menu and, if needed, type an extra value. It then hands off to a SwingWorker that creates the
 * transaction through ConnectVeloSmartPay and polls its status every 500 ms. The worker fills
 * transacao and the public flags operacaoOk and canceladoOperador, and its done() disposes the
 * dialog, so these are settled once the modal dialog returns. Escape sets cancelarPOS, which the
 * loop checks before each poll.
 */
package br.com.solravo.velopdv.pos.velosmartpay;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.FormaRecebimento;
import br.com.solravo.velopdv.pos.velosmartpay.model.VeloSmartPayPOS;
import br.com.solravo.velopdv.tef.ElevaTEFTransacao;
import br.com.solravo.velopdv.tef.visual.ElevaTEFCampo;
import br.com.solravo.velopdv.visual.PrincipalView;

import java.math.BigDecimal;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class VeloSmartPay extends javax.swing.JDialog {

    /**
     * Result flags for the code that opened the dialog. canceladoOperador is set on an operator
     * cancel, when no POS is linked, when the transaction cannot be created, or on errors.
     * operacaoOk is set only on a CONCLUIDA status.
     */
    public boolean canceladoOperador = false;
    public boolean operacaoOk = false;
    private BigDecimal valorPago;
    /**
     * cancelarPOS is the operator's request to stop, set from the key handler. executandoPOS keeps
     * the polling loop alive and is cleared when the loop should end.
     */
    private boolean cancelarPOS = false;
    private boolean executandoPOS = false;
    private VeloSmartPayOpcoes frmOpcoes;
    private ElevaTEFCampo frmCampo;
    private VeloSmartPayOpcoesLista frmOpcoesLista;
    public ElevaTEFTransacao transacao;
    private String transactionId;
    private VeloSmartPayResponse event;
    private VeloSmartPayAdquirente adquirenteImp;
    private String valorCampoAdicional;
    private String tipoTransacao;
    private FormaRecebimento formaOperadora;
    private String device_token;
    private VeloSmarPayAdquirenteEnum POSnome;

    /**
     * The acquirer implementation supplies the menu, the request parameters and the mapping of the
     * final response. Nothing runs until the window opens.
     */
    public VeloSmartPay(JDialog parent, String vendaunicoid, BigDecimal valorPago, VeloSmartPayAdquirente adquirenteImp, FormaRecebimento formaOperadora, String tipoTransacao, VeloSmarPayAdquirenteEnum POSnome) {
        super(parent, true);
        initComponents();
        // The size is set after pack() in initComponents, so the dialog becomes the 770 x 80 strip
        // filled by lblMsgPOS. It is placed 100 px right of and 30 px below the parent's corner.
        setSize(770, 80);
        setLocation(parent.getX() + 100, parent.getY() + 30);
        canceladoOperador = false;
        this.valorPago = valorPago;
        cancelarPOS = false;
        this.adquirenteImp = adquirenteImp;
        this.tipoTransacao = tipoTransacao;
        this.formaOperadora = formaOperadora;
        this.POSnome = POSnome;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblMsgPOS = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Inserir Cliente");
        // With no decoration there is no title-bar close button, so the dialog closes through
        // dispose() from cancelarPOS or from the worker's done().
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

        lblMsgPOS.setBackground(new java.awt.Color(255, 255, 255));
        lblMsgPOS.setFont(new java.awt.Font("Tahoma", 1, 24)); // NOI18N
        lblMsgPOS.setForeground(new java.awt.Color(112, 112, 112));
        lblMsgPOS.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblMsgPOS.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        lblMsgPOS.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                lblMsgPOSKeyPressed(evt);
            }
        });
        getContentPane().add(lblMsgPOS);
        lblMsgPOS.setBounds(0, 0, 770, 80);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
        iniciarPOS();
    }//GEN-LAST:event_formWindowOpened

    private void lblMsgPOSKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_lblMsgPOSKeyPressed
        // 27 is the Escape key code. Confirming with "Sim" (index 0) only raises cancelarPOS. The
        // worker sees the flag at the top of its next loop pass, at most one 500 ms sleep plus one
        // status call later.
        if (evt.getKeyCode() == 27) {
            String opcoes[] = {"Sim", "Não"};
            int o = JOptionPane.showOptionDialog(null, "Deseja retornar e cancelar a operação?", "ATENÇÃO", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[1]);
            if (o == 0) {
                cancelarPOS = true;
            }
        }
    }//GEN-LAST:event_lblMsgPOSKeyPressed

    private void formKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_formKeyPressed
        // Key presses on the dialog go to the same Escape handler, so cancelling works whether the
        // dialog or the label has focus.
        lblMsgPOSKeyPressed(evt);
    }//GEN-LAST:event_formKeyPressed

    /**
     * Marks the operation as cancelled by the operator and closes the dialog, which releases the
     * modal wait of whoever opened it.
     */
    public void cancelarPOS() {
        canceladoOperador = true;
        dispose();
    }

    public void iniciarPOS() {
        // If no POS is linked to the payment method, the flow goes to the else branch, which shows
        // a warning and cancels.
        if (formaOperadora.getListaPOS() != null && !formaOperadora.getListaPOS().isEmpty()) {
            // The first POS is the default. When there is exactly one, it is used without asking.
            device_token = formaOperadora.getListaPOS().get(0).getDevice_token();

            if (formaOperadora.getListaPOS().size() > 1) {
                frmOpcoesLista = new VeloSmartPayOpcoesLista(this, true, formaOperadora.getListaPOS().toArray());
                frmOpcoesLista.setVisible(true);

                // Each modal sub-dialog blocks until it is closed. Cancelling any of them cancels
                // the whole operation before any request is sent.
                if (frmOpcoesLista.cancelarTEF) {
                    cancelarPOS();
                    return;
                }
                device_token = ((VeloSmartPayPOS) frmOpcoesLista.ret).getDevice_token();
            }

            frmOpcoes = new VeloSmartPayOpcoes(this, adquirenteImp.geraMenu());
            frmOpcoes.setVisible(true);
            if (frmOpcoes.cancelarTEF) {
                cancelarPOS();
                return;
            }

            // A leaf chosen in VeloSmartPayOpcoes. This local is never reassigned, which lets the
            // anonymous worker capture it.
            VeloSmartPayMenu menuSelecionado = frmOpcoes.menuSelecionado;
            if (menuSelecionado.isSolicitarDado()) {
                // The status label shows the description of the requested data while ElevaTEFCampo
                // collects the value. geraParametros later receives that value as infoAdcional.
                exibeMsgs(menuSelecionado.getDescricaoDado(), "");
                frmCampo = new ElevaTEFCampo(this, true, 30);
                frmCampo.setVisible(true);
                if (frmCampo.cancelarTEF) {
                    cancelarPOS();
                    return;
                }
                valorCampoAdicional = frmCampo.ret;
            }

            // Resets the per-run state so each run starts with a fresh transaction and an empty
            // id, then arms the polling loop.
            event = null;
            executandoPOS = true;
            transacao = new ElevaTEFTransacao();
            transactionId = "";

            // The network calls and the wait for the POS run off the event dispatch thread, so the
            // dialog keeps receiving the Escape key.
            SwingWorker sw1 = new SwingWorker() {

                @Override
                protected String doInBackground() throws Exception {
                    try {
                        VeloSmartPayRequest request = new VeloSmartPayRequest(POSnome);
                        // Commas are stripped from the formatted amount, so a value rendered as
                        // "12,50" is sent as "1250".
                        request.setValor(Global.formataValor.format(valorPago).replace(",", ""));
                        request.setDevice_token(device_token);
                        request.setParametros(adquirenteImp.geraParametros(menuSelecionado, valorCampoAdicional));
                        // Receipt printing is requested on every run, overriding any value that
                        // geraParametros put under this key.
                        request.getParametros().put("IMPRIMIR_COMPROVANTE", "true");
                        request.setTipoTransacao(tipoTransacao);
                        exibeMsgs("Enviando pedido", "");
                        transactionId = ConnectVeloSmartPay.criarPedido(request);
                        // A null or empty id means the transaction was not created. The flags mark
                        // the run as cancelled, and clearing executandoPOS skips the loop, so the
                        // worker ends and done() closes the dialog.
                        if (transactionId == null || transactionId.equalsIgnoreCase("")) {
                            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Não foi possível realizar a transação", "ATENÇÃO", JOptionPane.WARNING_MESSAGE);
                            executandoPOS = false;
                            canceladoOperador = true;
                            operacaoOk = false;
                        }

                        while (executandoPOS) {
                            synchronized (this) {
                                exibeMsgs("Aguardando pagamento", "Prossiga no POS");
                                // The cancel check runs before each status request, so once Escape
                                // is confirmed, polling stops without reading the transaction
                                // again.
                                if (cancelarPOS) {
                                    executandoPOS = false;
                                    canceladoOperador = true;
                                    operacaoOk = false;
                                    return "";
                                }

                                event = ConnectVeloSmartPay.verificaStatus(transactionId);
                                // A null status is retried after 500 ms rather than treated as an
                                // error.
                                if (event == null) {
                                    Thread.sleep(500L);
                                    continue;
                                }
                                // Only CONCLUIDA, CANCELADA and REJEITADA end the loop. Any other
                                // status falls through to the sleep and is polled again.
                                switch (event.getStatus()) {
                                    // Approval copies the payment data into transacao. The brand,
                                    // modality and NFC-e codes are mapped by the acquirer
                                    // implementation from the same response.
                                    case "CONCLUIDA":
                                        exibeMsgs("Pagamento aprovado", "");
                                        transacao.setNSU(event.getNSU());
                                        transacao.setCnpjCredenciadora(event.getCnpjCredenciadora());
                                        transacao.setFormaRecebimento(event.getFormaRecebimento());
                                        transacao.setCodigoBandeiraVelo(adquirenteImp.getCodigoBandeiraVelo(event));
                                        transacao.setModalidadePagamentoVelo(adquirenteImp.getModalidadePagamentoVelo(event));
                                        transacao.setNumParcelas(event.getNumParcelas());
                                        transacao.setTPagNFCe(adquirenteImp.getTPagNFCe(event));
                                        transacao.setTBandNFCe(adquirenteImp.getTBandNFCe(event));
                                        transacao.setConcluida(true);
                                        operacaoOk = true;
                                        executandoPOS = false;
                                        break;
                                    case "CANCELADA":
                                    case "REJEITADA":
                                        // Only a rejection shows the acquirer's error description.
                                        // Both cases then leave operacaoOk false and mark the
                                        // transaction as not concluded.
                                        if (event.getStatus().equalsIgnoreCase("REJEITADA")) {
                                            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), event.getErroDescricao(), "ATENÇÃO", JOptionPane.WARNING_MESSAGE);
                                        }
                                        exibeMsgs("Não foi possível realizar a transação", "");
                                        operacaoOk = false;
                                        executandoPOS = false;

                                        transacao.setConcluida(false);
                                        break;
                                }

                                Thread.sleep(500L);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception after approval keeps the approved result. Otherwise the run
                        // counts as cancelled and a warning is shown.
                        if (!operacaoOk) {
                            executandoPOS = false;
                            canceladoOperador = true;
                            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Não foi possível realizar a transação", "ATENÇÃO", JOptionPane.WARNING_MESSAGE);
                        }
                    }
                    return "";
                }

                @Override
                protected void done() {
                    dispose();
                }
            };
            sw1.execute();
        } else {
            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Nenhum POS foi vinculado a essa operadora", "ATENÇÃO", JOptionPane.WARNING_MESSAGE);
            cancelarPOS();
        }
    }

    /**
     * Builds a two-line centred HTML label and cuts each line to its first 40 characters, so a
     * 45-character first message shows only characters 0 to 39. The <br> is always added, so an
     * empty second message gives a blank second row.
     */
    public void exibeMsgs(String sMsgOp1, String sMsgOp2) {
        String lblMsg = "<html><center>";
        if (sMsgOp1.length() > 40) {
            lblMsg += sMsgOp1.substring(0, 40);
        } else {
            lblMsg += sMsgOp1;
        }
        if (sMsgOp2.length() > 40) {
            lblMsg += "<br>" + sMsgOp2.substring(0, 40);
        } else {
            lblMsg += "<br>" + sMsgOp2;
        }
        lblMsg += "</center></html>";

        lblMsgPOS.setText(lblMsg);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel lblMsgPOS;
    // End of variables declaration//GEN-END:variables
}
