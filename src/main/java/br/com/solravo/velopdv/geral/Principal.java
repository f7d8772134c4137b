/*
 * Drives the main point-of-sale screen through static methods that read and change shared state in
 * Global, above all Global.venda and Global.cupomAberto. A sale is closed through abrirRecebimento
 * or finalizarRapido, which record the payments and then call finalizacaoVenda. That method
 * recalculates taxes, queues the sale for API sync and dispatches to a fiscal document, a printed
 * order or a plain close; each route ends in handleFinalizacaoVenda, which clears the screen.
 * Transmission, printing and sync run in SwingWorker instances whose done callbacks continue the
 * flow. The other methods open modal dialogs for customers, sellers, price tables, item discounts,
 * cancellation and cash control, then refresh the item grid.
 */
package br.com.solravo.velopdv.geral;

import br.com.solravo.velopdv.api.service.PessoaService;
import br.com.solravo.velopdv.api.service.TrocaMercadoriaService;
import br.com.solravo.velopdv.cupomtroca.CupomTrocaService;
import br.com.solravo.velopdv.dao.CaixaDAO;
import br.com.solravo.velopdv.dao.ContaDAO;
import br.com.solravo.velopdv.dao.ContaParcelaDAO;
import br.com.solravo.velopdv.dao.PessoaDAO;
import br.com.solravo.velopdv.dao.PreVendaDAO;
import br.com.solravo.velopdv.dao.ProdutoDAO;
import br.com.solravo.velopdv.dao.ScanntechDAO;
import br.com.solravo.velopdv.dao.SincApiDAO;
import br.com.solravo.velopdv.dao.VendaDAO;
import br.com.solravo.velopdv.dao.VendaNFCeDAO;
import br.com.solravo.velopdv.dao.VendaProdutoDAO;
import br.com.solravo.velopdv.dao.VendaRecebimentoDAO;
import br.com.solravo.velopdv.dfe.NFCeContingenciaEnviar;
import br.com.solravo.velopdv.dfe.NFCeEnviar;
import br.com.solravo.velopdv.dfe.NFeEnviar;
import br.com.solravo.velopdv.enums.TamanhoImpressao;
import br.com.solravo.velopdv.enums.TipoSincronismoApi;
import br.com.solravo.velopdv.fiscal.CalculoFiscalService;
import br.com.solravo.velopdv.fiscal.ResultadoFiscalVenda;
import br.com.solravo.velopdv.geral.atalho.AcaoAtalho;
import br.com.solravo.velopdv.geral.atalho.AcaoExecutor;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.FormaRecebimento;
import br.com.solravo.velopdv.model.IntermediadorMarketplace;
import br.com.solravo.velopdv.model.Pessoa;
import br.com.solravo.velopdv.model.PessoaClassificacao;
import br.com.solravo.velopdv.model.PessoaCredito;
import br.com.solravo.velopdv.model.PrazoRecebimento;
import br.com.solravo.velopdv.model.Produto;
import br.com.solravo.velopdv.model.ProdutoTabelaPreco;
import br.com.solravo.velopdv.model.RetornoRecebimento;
import br.com.solravo.velopdv.model.ScanntechProduto;
import br.com.solravo.velopdv.model.VeloPdvSincApi;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.VendaProduto;
import br.com.solravo.velopdv.model.VendaRecebimento;
import br.com.solravo.velopdv.model.dfe.RetornoDFe;
import br.com.solravo.velopdv.model.dfe.VendaNFCe;
import br.com.solravo.velopdv.print.ImprimirGeral;
import br.com.solravo.velopdv.print.ImprimirProdutosLocal;
import br.com.solravo.velopdv.print.ImprimirVenda;
import br.com.solravo.velopdv.print.NFCeImprimir;
import br.com.solravo.velopdv.print.NFeImprimir;
import br.com.solravo.velopdv.print.PrinterUtils;
import br.com.solravo.velopdv.sat.SATCFeEnviar;
import br.com.solravo.velopdv.sinc.SincPdvParaApi;
import br.com.solravo.velopdv.sinc.dto.VendaSincMapper;
import br.com.solravo.velopdv.tef.ElevaTEFUtils;
import br.com.solravo.velopdv.util.Email;
import br.com.solravo.velopdv.util.IniFiles;
import br.com.solravo.velopdv.util.JacksonUtils;
import br.com.solravo.velopdv.util.MotivoCancelamentoPrompt;
import br.com.solravo.velopdv.valepresente.ValePresente;
import br.com.solravo.velopdv.valepresente.ValePresenteEmitido;
import br.com.solravo.velopdv.visual.AlterarParcelasConta;
import br.com.solravo.velopdv.visual.CadastrarCliente;
import br.com.solravo.velopdv.visual.CancelarItem;
import br.com.solravo.velopdv.visual.ConfiguracaoCertificado;
import br.com.solravo.velopdv.visual.DetalhesItem;
import br.com.solravo.velopdv.visual.FechamentoCaixa;
import br.com.solravo.velopdv.visual.ListaAjuda;
import br.com.solravo.velopdv.visual.Observacao;
import br.com.solravo.velopdv.visual.PesquisaCliente;
import br.com.solravo.velopdv.visual.PesquisaFornecedor;
import br.com.solravo.velopdv.visual.PesquisaIntermediadorMarketplace;
import br.com.solravo.velopdv.visual.PesquisaNFCeDuplicidade;
import br.com.solravo.velopdv.visual.PesquisaPreVenda;
import br.com.solravo.velopdv.visual.PesquisaSerial;
import br.com.solravo.velopdv.visual.PesquisaTabelaPreco;
import br.com.solravo.velopdv.visual.PesquisaVenda;
import br.com.solravo.velopdv.visual.PesquisaVendedor;
import br.com.solravo.velopdv.visual.PopOpcoesDANFCe;
import br.com.solravo.velopdv.visual.PrincipalView;
import br.com.solravo.velopdv.visual.QtdPorValorTotal;
import br.com.solravo.velopdv.visual.Recebimento;
import br.com.solravo.velopdv.visual.RecebimentoParcela;
import br.com.solravo.velopdv.visual.ReimpressaoCarne;
import br.com.solravo.velopdv.visual.SangriaPagamento;
import br.com.solravo.velopdv.visual.SenhaLiberacao;
import br.com.solravo.velopdv.visual.SincronizacaoEnvioNovo;
import br.com.solravo.velopdv.visual.SuprimentoSangria;
import br.com.solravo.velopdv.visual.TrocaMercadoria;
import br.com.solravo.velopdv.visual.acrescimo.AcrescimoItem;
import br.com.solravo.velopdv.visualdesconto.DescontoItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Holds only static members. Every call shares the two static fields retd and vendaJaFinalizada,
 * so the finishing flow works on one sale at a time.
 */
public final class Principal {

    /**
     * Shuts the application down only after three gates: no open coupon, no server update running
     * in SincPdvParaApi, and an explicit Sim on the exit prompt. The contingency count is read
     * first, before the early returns, so the database is queried even when the close is then
     * refused.
     */
    public static void fecharSistema() {

        int nfceCont = VendaDAO.VerificaCuponsEmContingencia();

        if (Global.cupomAberto) {
            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Cupom aberto.\nFinalize ou cancele para fechar o sistema", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        if (SincPdvParaApi.isExecutandoUpdate) {
            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Atualizando servidor\nAguarde uns instantes para fechar o sistema", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // With coupons still in contingency, Global.executando is cleared before the prompt and
        // the user may open the contingency search. Whatever happens there, the flow continues to
        // the exit confirmation below instead of returning.
        if (nfceCont > 0) {
            String[] opcoes = {"Sim", "Não"};
            Global.executando = false;
            int o = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(),
                    "Existem " + nfceCont + " cupons em contingência não transmitidos.\nDeseja transmitir agora?", "Atenção",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[1]);
            if (o == 0) {
                abrirCuponsContingencia();
            }
        }

        // Both prompts pass opcoes[1] (Não) as the initial choice, so the default button keeps the
        // system open.
        String[] opcoes = {"Sim", "Não"};
        int o = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(),
                "Deseja realmente sair do sistema?", "Atenção",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[1]);
        // Only index 0 exits. A closed dialog returns -1 and takes the else branch like Não: focus
        // goes back to the barcode field and Global.executando is set to true again.
        if (o == 0) {
            Global.executando = false;
            System.exit(0);
        } else {
            PrincipalView.getPrincipal().txtCodBarras.requestFocus();
            Global.executando = true;
        }
    }

    /**
     * Runs after the payments are recorded and Global.venda is marked finished. Its steps run in a
     * fixed order on Global.venda: promotion registration, delivery sequence, local pre-sale
     * status, cash drawer, fiscal recalculation, API sync queueing, and then the closing action.
     * The outer catch prints and swallows any exception. A failure midway therefore leaves the
     * later steps unexecuted, including the screen clear in handleFinalizacaoVenda.
     */
    public static void finalizacaoVenda() {
        try {
            
            //Scanntech - Finalizacao Venda
            if(Global.isAtivoScanntech) 
                ScanntechDAO.inserirVenda(Global.venda.getVendaUnicoId(), 0);
            
            // The sequence number is stored before any printing branch runs.
            // handleFinalizacaoVenda prints the local product list under the same flag.
            if (Global.imprimirSequenciaPedidoEntrega) {
                adicionaSequenciaPedido();
            }

            // A local pre-sale loaded into this sale has its status changed here. For non-local
            // pre-sales, gravarVendaApi instead attaches prevendasId to the synced sale, and it
            // does so only when isPreVendaLocal is false.
            if (!Global.venda.getPrevendasId().isEmpty() && Global.isPreVendaLocal) {
                PreVendaDAO.alterarSituacaoPrevendaLocal();
            }

            if (Global.isGaveta) {
                PrinterUtils.abrirGaveta();
            }

            // Taxes are computed from the sale's items, so the items are reloaded from the
            // database when the in-memory list is null or empty. If the reload also yields
            // nothing, the user is warned and the fiscal update is skipped, but finishing still
            // goes on. Item fiscal data is written before the sale header, both from the same
            // ResultadoFiscalVenda. SQL failures are only logged.
            try {
                if (Global.venda.getItens() == null || Global.venda.getItens().isEmpty()) {
                    Global.venda.setItens(VendaProdutoDAO.getVendaProdutoByVendaId(Global.venda.getVendaUnicoId()));
                }
                if (Global.venda.getItens() == null || Global.venda.getItens().isEmpty()) {
                    JOptionPane.showMessageDialog(null,
                            "Erro ao atualizar os dados fiscais dos produtos vendidos. \nPor  favor, contate o suporte.\n Venda: " + Global.venda.getVendaUnicoId(),
                            "Atenção", JOptionPane.WARNING_MESSAGE);
                } else {
                    ResultadoFiscalVenda resultadoFiscal = CalculoFiscalService.calcular(Global.venda);
                    VendaProdutoDAO.atualizaFiscalItens(Global.venda.getVendaUnicoId(), resultadoFiscal);
                    VendaDAO.atualizaVenda(Global.venda, resultadoFiscal);
                }
            } catch (SQLException e) {
                VeloLog.logErro("Erro ao atualizar dados fiscais da venda", e);
            }

            // Queued after the fiscal update. The background worker reads the sale back from the
            // database, so the payload carries the recalculated values, but the worker may still
            // run after the steps below.
            gravarVendaApi(Global.venda.getVendaUnicoId(), Global.venda.getPrevendasId());

            // Chooses how the sale closes. Example: one TEF payment with isOptarEmissaoTEF and
            // isHabPedido both on opens the finalization screen. The same payment with
            // isOptarEmissaoTEF off reaches the second branch and forces action 3, fiscal
            // emission. With no TEF, cheque TEF or POS payment and orders enabled, the screen
            // opens as well, and the switch reads Global.acaoFinalizacao after it closes.
            boolean tefComEscolha = Global.numPagTEF > 0 && Global.isOptarEmissaoTEF && Global.isHabPedido;

            if (tefComEscolha) {
                PrincipalController.abreTelaFinalizacao(PrincipalView.getPrincipal());
            } else if (Global.numPagTEF > 0 || Global.isChequeTEF || !Global.isHabPedido || Global.numPagPOS > 0) {
                Global.acaoFinalizacao = 3;
            } else {
                PrincipalController.abreTelaFinalizacao(PrincipalView.getPrincipal());
            }

            // Action codes are 1 and any unknown value to close without a document, 2 to print the
            // order at Global.tamanhoImpressao, 3 to emit the consumer fiscal document, 4 to print
            // the order in A4, and 5 to emit an NF-e. Actions 2, 5 and the NFC-e route of 3 start
            // SwingWorker tasks and return at once. Their screen clear happens later, from done.
            switch (Global.acaoFinalizacao) {
                case 1:
                    handleFinalizacaoVenda(false);
                    break;
                case 2:
                    imprimirPedido(Global.venda.getVendaUnicoId(), Global.tamanhoImpressao);
                    break;
                case 3:
                    emitirDFe();
                    break;
                case 4:
                    imprimirPedido(Global.venda.getVendaUnicoId(), TamanhoImpressao.IMP_A4);
                    break;
                case 5:
                    emitirNFe();
                    break;
                default:
                    handleFinalizacaoVenda(false);
                    break;
            }

            // The cash-limit check runs right after the dispatch. For the asynchronous actions
            // this is before printing or transmission has finished.
            if (Global.avisoSangria > 0) {
                disparaAvisoSangria();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Prints the order in the background and finishes the sale from done, which runs on the Swing
     * event thread after printing returns or throws. An exception from printing is held by the
     * SwingWorker and is not reported here.
     */
    private static void imprimirPedido(String vendaUnicoId, TamanhoImpressao tipoImpressao) {
        try {
            PrincipalController.setTextoDescricao("Gerando impressão...");
            SwingWorker sw1 = new SwingWorker() {
                @Override
                protected String doInBackground() throws Exception {

                    ImprimirVenda.imprimir(vendaUnicoId, tipoImpressao);

                    return "";
                }

                @Override
                protected void done() {
                    handleFinalizacaoVenda(false);
                }
            };
            sw1.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prints an emitted NFC-e. Global.tipoImpressaoDanfce of 1 selects the summarized layout by
     * default. When abrirOpcoesImpressaoDanfce is on, the PopOpcoesDANFCe dialog decides instead.
     * Action 1 forces the full layout and 2 the summarized one. Action 3 e-mails the document and
     * prints nothing. Any other action skips printing.
     */
    private static void handleImpressaoNFCe(String vendaUnicoId, VendaNFCe vendaNFCe) {
        boolean isResumido = Global.tipoImpressaoDanfce == 1;

        if (Global.abrirOpcoesImpressaoDanfce) {
            PopOpcoesDANFCe popDanfce = new PopOpcoesDANFCe(PrincipalView.getPrincipal(), vendaNFCe);
            popDanfce.setVisible(true);
            switch (popDanfce.acaoImpressao) {
                case 1:
                    isResumido = false;
                    break;
                case 2:
                    isResumido = true;
                    break;
                case 3:
                    Email.enviarEmailNFCe(vendaUnicoId, 0, vendaNFCe);
                    return;
                default:
                    return;
            }
        }
        // Passes the stored record's own contingency flag (1 means true) and the chosen layout.
        // The contingency flag does not come from Global.isContingencia.
        NFCeImprimir.imprimir(vendaNFCe.getXml(), vendaNFCe.getIsContingencia() == 1, isResumido);
    }

    /**
     * Id of the last sale passed through handleFinalizacaoVenda. Comparing against it turns
     * repeated finishing calls for the same sale id into no-ops after the first.
     */
    private static String vendaJaFinalizada = "";
    /**
     * Result of the last fiscal transmission. The SAT path and the background workers write it and
     * read it right after. Being static, it is shared by every worker that is running.
     */
    static RetornoDFe retd;

    /**
     * Final step of every closing route. It returns at once when there is no current sale id or
     * when that id was already finished, so only the first call per sale prints and clears. TEF
     * receipts are printed before the id is recorded. Any TEF payment forces limparTEF to true for
     * the screen clear.
     */
    private static void handleFinalizacaoVenda(boolean limparTEF) {
        String vendaAtual = (Global.venda != null && Global.venda.getVendaUnicoId() != null) ? Global.venda.getVendaUnicoId() : "";
        boolean vendaValida = !vendaAtual.isEmpty() && !vendaAtual.equals(vendaJaFinalizada);
        boolean limparTroco = true;

        if (!vendaValida) {
            return;
        }

        if (Global.numPagTEF > 0) {
            ElevaTEFUtils.imprimeComprovantesTEF(false);
            limparTEF = true;
        }

        vendaJaFinalizada = vendaAtual;

        // Exchange coupons and then the local product list are printed before the screen is
        // cleared, while Global.venda still holds this sale.
        if (Global.cupomTroca > 0) {
            CupomTrocaService.imprimeCupomTroca(Global.venda);
        }

        if (Global.imprimirSequenciaPedidoEntrega) {
            ImprimirProdutosLocal.imprimir(Global.venda.getVendaUnicoId());
        }

        // compareTo == 1 means the change is above zero. Example: 50.00 paid on a 42.30 sale gives
        // 7.70 change. It is shown as HTML in the description area, and only in this case is
        // limparTroco false when passed to limpaTela.
        if (Global.venda.getValorTroco().compareTo(BigDecimal.ZERO) == 1) {
            PrincipalController.setTextoDescricao("<html><body><center>Troco<br>" + Global.formataDinheiro.format(Global.venda.getValorTroco()) + "</center></body></html>");
            limparTroco = false;
        }

        VendaController.limpaTela(limparTEF, limparTroco);
    }

    /**
     * Collects the customer's document number, then emits either a SAT/MFe coupon synchronously or
     * an NFC-e asynchronously through enviarNFCe. The CPF is mandatory when
     * Global.valorExigeCliente is positive, the sale total is strictly above it and the customer
     * has no number yet. Example: with a limit of 200.00 and an empty CPF, a total of 250.00 makes
     * obrigatorioCpf true, while a total of exactly 200.00 makes it false.
     */
    private static void emitirDFe() {
        boolean obrigatorioCpf = Global.valorExigeCliente.compareTo(BigDecimal.ZERO) == 1
                && Global.venda.getValorTotalVenda().compareTo(Global.valorExigeCliente) == 1
                && Global.venda.getCliente().getCpfCnpj().equalsIgnoreCase("");
        // Sales with indPres 4 skip the prompt and only set Global.inserirCFPCliente. Otherwise
        // the prompt opens when the CPF was not asked at the start of the sale, or when it is
        // mandatory and still empty. The value entered replaces the customer's number.
        if (Global.venda.getIndPres() == 4) {
            Global.inserirCFPCliente = true;
        } else if (!Global.solicitarCpfInicio || (obrigatorioCpf && Global.venda.getCliente().getCpfCnpj().equalsIgnoreCase(""))) {
            Global.venda.getCliente().setCpfCnpj(PrincipalController.abreTelaInserirCPF(PrincipalView.getPrincipal(), Global.venda.getCliente(), obrigatorioCpf));
        }

        // The number, possibly empty, is saved before emission. A failure only shows a warning,
        // and emission still proceeds.
        try {
            VendaDAO.atualizaVendaCpfCnpj(Global.venda, Global.venda.getCliente().getCpfCnpj());
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Não foi possível adicionar o cliente a venda", "Atenção", JOptionPane.WARNING_MESSAGE);
        }

        // The SAT/MFe path runs on the calling thread. Any return code other than "6000" has its
        // message shown. The finally block finishes the sale whether sending succeeded, was
        // rejected or threw, and the return keeps the NFC-e path from also running.
        if (Global.isSat || Global.isMFe) {
            try {
                retd = SATCFeEnviar.enviar(Global.venda.getVendaUnicoId(), false, Global.isMFe);
                if (retd != null && !retd.getCodRetorno().equals("6000")) {
                    JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), retd.getRetorno());
                }
            } catch (Exception ex) {
                VeloLog.logErro("Erro ao emitir o cupom no SAT/MFe", ex);
                ex.printStackTrace();
            } finally {
                handleFinalizacaoVenda(false);
            }
            return;
        }

        // Envia venda
        enviarNFCe(Global.venda.getVendaUnicoId());
    }

    /**
     * Emits a full NF-e. When NFeEnviar.motivoQueImpedeEmissao returns a message, it is shown and
     * the sale is finished without a document. Otherwise the screen is blocked and sending runs in
     * a SwingWorker. The sale id is captured in a final local before the worker starts, so the
     * background code never reads Global.venda.
     */
    private static void emitirNFe() {

        String impedimento = NFeEnviar.motivoQueImpedeEmissao(Global.venda);
        if (impedimento != null) {
            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), impedimento, "Atenção", JOptionPane.WARNING_MESSAGE);
            handleFinalizacaoVenda(false);
            return;
        }

        try {
            final String vendaUnicoId = Global.venda.getVendaUnicoId();
            PrincipalController.bloquearTela(true);
            PrincipalController.setTextoDescricao("Enviando NF-e. Aguarde...");
            SwingWorker sw1 = new SwingWorker() {
                @Override
                protected String doInBackground() throws Exception {

                    // A null result ends the worker silently. The "timeOut" code only tells the
                    // user to resend from the sales list; unlike the NFC-e path, it does not enter
                    // contingency mode. An authorized result is printed from its XML, and any
                    // other result shows the returned message.
                    retd = NFeEnviar.enviar(vendaUnicoId);
                    if (retd == null) {
                        return "";
                    }
                    if ("timeOut".equals(retd.getCodRetorno())) {
                        JOptionPane.showMessageDialog(PrincipalView.getPrincipal(),
                                "Falha na conexão com a SEFAZ :(\nPossível instabilidade na SEFAZ do estado.\nTransmita novamente pela relação de vendas.",
                                "Atenção", JOptionPane.INFORMATION_MESSAGE);

                    } else {
                        if (retd.getVendaNFCe() != null && retd.getVendaNFCe().isAutorizado()) {
                            NFeImprimir.imprimir(retd.getVendaNFCe().getXml(), retd.getVendaNFCe());
                        } else {
                            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), retd.getRetorno(), "Atenção", JOptionPane.WARNING_MESSAGE);
                        }
                    }

                    return "";
                }

                @Override
                protected void done() {
                    // done passes limparTEF true whatever the payments were, and runs even when
                    // doInBackground threw.
                    handleFinalizacaoVenda(true);
                }
            };
            sw1.execute();

        } catch (Exception ex) {
            // Only failures while creating or starting the worker reach this block. Errors inside
            // doInBackground are kept by the SwingWorker, and done still runs.
            VeloLog.logErro("Erro ao emitir a NF-e na finalização da venda", ex);
            handleFinalizacaoVenda(true);
        }

    }

    /**
     * Switches the terminal into contingency mode, persists that state through
     * Global.gravarEstadoContingencia and updates the toggle button. Nothing in this class turns
     * it off again, as the message in enviarNFCe tells the user.
     */
    public static void ativarContingencia() {
        Global.isContingencia = true;
        Global.gravarEstadoContingencia();
        PrincipalView.getPrincipal().atualizarBotaoContingencia();
    }

    /**
     * Transmits the NFC-e in a SwingWorker, choosing the normal or the contingency sender from
     * Global.isContingencia. It then handles the outcome and prints, and done finishes the sale.
     * After a timeout it calls itself once more from done. Only a call that does not request a
     * resend finishes the sale.
     */
    private static void enviarNFCe(String vendaUnicoId) {
        try {
            PrincipalController.bloquearTela(true);
            PrincipalController.setTextoDescricao("Enviando NFCe. Aguarde...");
            SwingWorker sw1 = new SwingWorker() {
                // Set in doInBackground and read in done. It belongs to each worker, so a resend
                // request applies only to this attempt.
                private boolean reenviar = false;

                @Override
                protected String doInBackground() throws Exception {

                    if (!Global.isContingencia) {
                        retd = NFCeEnviar.enviar(vendaUnicoId);
                    } else {
                        retd = NFCeContingenciaEnviar.enviar(vendaUnicoId);
                    }

                    // A "timeOut" code turns on contingency mode globally and marks this worker
                    // for a resend. Because isContingencia is now true, the recursive call in done
                    // takes the NFCeContingenciaEnviar branch. Example: SEFAZ is unreachable, so
                    // the first worker sets contingency and reenviar, and the second worker sends
                    // offline and its done finishes the sale.
                    if (retd != null && retd.getCodRetorno().equals("timeOut")) {
                        ativarContingencia();

                        JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Sem comunicação com a SEFAZ :(\nO cupom será emitido em contingência.\nO PDV permanecerá em contingência até ela ser desabilitada manualmente.", "Atenção", JOptionPane.INFORMATION_MESSAGE);

                        reenviar = true;
                    } else if (retd != null && retd.getRetorno().equals("Transmitido em contingência")) {
                        // A success in contingency is recognized by its exact return text rather
                        // than by a code, and goes straight to printing.
                        handleImpressaoNFCe(vendaUnicoId, retd.getVendaNFCe());
                    } else if (retd != null && (retd.getVendaNFCe() == null || !retd.getVendaNFCe().isAutorizado()) && !Global.isContingencia) {
                        // A rejected or unauthorized result outside contingency mode either offers
                        // an immediate contingency send, when isOfertaContingenciaRejeicao is on,
                        // or just shows the message. Accepting the offer sends this one coupon
                        // offline without calling ativarContingencia, so the terminal stays in
                        // normal mode for the next sale.
                        if (Global.isOfertaContingenciaRejeicao) {
                            Object[] options = {"Emitir em contingência", "Cancelar"};
                            int opcao = JOptionPane.showOptionDialog(
                                    PrincipalView.getPrincipal(),
                                    "A venda não foi transmitida devido a um erro\n" + retd.getRetorno() + "\nDeseja transmitir o cupom em contingência?",
                                    "Atenção",
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.INFORMATION_MESSAGE,
                                    Global.iconINFO,
                                    options,
                                    options[0]
                            );
                            if (opcao == 0) {
                                retd = NFCeContingenciaEnviar.enviar(vendaUnicoId);
                                if (retd != null && "Transmitido em contingência".equals(retd.getRetorno())) {
                                    handleImpressaoNFCe(vendaUnicoId, retd.getVendaNFCe());
                                } else {
                                    JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), retd != null ? retd.getRetorno() : "Falha ao emitir em contingência");
                                }
                            }
                        } else {
                            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), retd.getRetorno());
                        }
                    } else {
                        // All remaining results reach printing with the NFC-e record they carry.
                        handleImpressaoNFCe(vendaUnicoId, retd.getVendaNFCe());
                    }
                    return "";
                }

                @Override
                protected void done() {
                    // sem comunicação: envia de novo, em contingência, e só esse envio finaliza a venda
                    if (reenviar) {
                        enviarNFCe(vendaUnicoId);
                    } else {
                        handleFinalizacaoVenda(true);
                    }
                }
            };
            sw1.execute();

        } catch (Exception ex) {
            // Reached only when the worker cannot be created or started. The sale is still passed
            // to handleFinalizacaoVenda.
            ex.printStackTrace();
            handleFinalizacaoVenda(true);
        }
    }

    /**
     * With a coupon open, cancels the current sale after a permission check. With no coupon open,
     * it opens the sales search with mode argument 1 and clears the screen when the search closes.
     * The cancellation is credited to the logged-in user, or to the supervisor who authorized it
     * through SenhaLiberacao.
     */
    public static void cancelarVenda() {
        if (Global.cupomAberto) {

            boolean isPermissaoCancelar = false;
            int usuarioCancelamentoId = Global.usuarioConectado.getUsuarioId();
            if (Global.usuarioConectado.getIsCancelarVenda() == 1) {
                isPermissaoCancelar = true;
            } else {
                // A user without the cancel permission may ask a supervisor. A supervisor who also
                // lacks it gets a message. A closed password dialog, seen as a null
                // usuarioSupervisor, silently leaves the permission false.
                Object[] options = {"Ok", "Senha para liberação"};
                int i = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(), "Você não possui permissão para cancelar o pedido", "Atenção",
                        JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
                        null, options, options[0]);
                if (i == 1) {
                    SenhaLiberacao senhaLiberacao = new SenhaLiberacao(PrincipalView.getPrincipal(), true);
                    senhaLiberacao.abreSenhaLiberacao();
                    senhaLiberacao.setVisible(true);
                    if (senhaLiberacao.usuarioSupervisor != null) {
                        if (senhaLiberacao.usuarioSupervisor.getIsCancelarVenda() == 1) {
                            isPermissaoCancelar = true;
                            usuarioCancelamentoId = senhaLiberacao.usuarioSupervisor.getUsuarioId();
                        } else {
                            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Usuário não possui permissão para cancelar o pedido", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                }
            }

            if (isPermissaoCancelar) {
                Object[] options = {"Cancelar pedido", "Voltar ao pedido"};
                int i = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(), "Você tem certeza que deseja cancelar o pedido?", "Atenção",
                        JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
                        null, options, options[0]);
                // Index 0 is Cancelar pedido, the default button. A null reason from
                // MotivoCancelamentoPrompt aborts with nothing changed. Otherwise the sale is
                // cancelled, queued through gravarVendaApi (operation 1) with an empty pre-sale
                // list, and the screen is fully cleared. Exceptions are logged, and no failure
                // message is shown.
                if (i == 0) {
                    try {
                        String motivoCancelamento = MotivoCancelamentoPrompt.solicitar(PrincipalView.getPrincipal());
                        if (motivoCancelamento == null) {
                            return;
                        }
                        VendaController.cancelarVenda(Global.venda, motivoCancelamento, usuarioCancelamentoId);
                        gravarVendaApi(Global.venda.getVendaUnicoId(), new ArrayList<>());
                        VendaController.limpaTela(true, true);
                        JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Pedido cancelado com sucesso");
                    } catch (Exception ex) {
                        VeloLog.logErro("Erro ao cancelar a venda", ex);
                        ex.printStackTrace();
                    }
                }
            }
        } else {
            PesquisaVenda pesquisaVenda = new PesquisaVenda(PrincipalView.getPrincipal(), true);
            pesquisaVenda.abrePesquisa("", 1, false);
            pesquisaVenda.setVisible(true);
            VendaController.limpaTela(false, true);
        }
    }

    /**
     * Lets the user pick a customer and applies it. A closed search returns null and changes
     * nothing.
     */
    public static void adicionaClienteVenda(boolean limparTela) {
        Pessoa cliente = abrePesquisaCliente();
        if (cliente == null) {
            return;
        }
        adicionaClienteVenda(cliente, limparTela);
    }

    /**
     * Checks whether the customer may buy, then shows their data and applies their price table.
     * The block status comes from PessoaService, with a fallback to the local database when the
     * service throws. isBloquearVendas 2 always refuses the customer. A value of 1 refuses only
     * when getTotalRegistros is positive, matching the overdue-debt message. Any other value, or a
     * null classification, lets the customer through.
     */
    public static void adicionaClienteVenda(Pessoa cliente, boolean limparTela) {
        PessoaClassificacao pessoaClassificacao = null;
        try {
            pessoaClassificacao = PessoaService.verificaBloqueioPessoa(cliente.getPessoaId());
        } catch (Exception ex) {
            VeloLog.logErro("Não foi possível verificar a classificacao do cliente.", ex);
            pessoaClassificacao = PessoaDAO.pesquisaPessoaClassificacaoById(cliente.getPessoaId());
        }

        if (pessoaClassificacao != null) {
            if (pessoaClassificacao.getIsBloquearVendas() == 2) {
                JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Cliente bloqueado para vendas por estar classificado como " + pessoaClassificacao.getPessoaClassificacao());
                return;
            } else if (pessoaClassificacao.getIsBloquearVendas() == 1 && pessoaClassificacao.getTotalRegistros() > 0) {
                JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Cliente bloqueado por dívida vencida.");
                return;
            }
        }
        
        // The labels are filled from Global.venda after the customer is set. The cashback amount
        // is appended to the points text only when it is positive. Example: a cashback of 12.50
        // appends " (R$ ", the formatted value and ")" to the points description.
        Global.venda.setCliente(cliente);
        PrincipalView.getPrincipal().lblCliente.setText(Global.venda.getCliente().getNomeRazaoSocial());
        PrincipalView.getPrincipal().lblClienteEndereco.setText(Global.venda.getCliente().getEndereco().toString());
        PrincipalView.getPrincipal().lblLimiteDisponivel.setText("R$ " + Global.formataValor.format(Global.venda.getCliente().getLimiteCreditoLoja()));
        BigDecimal vcf = Global.venda.getCliente().getValorCashbackFidelidade();
        String descCashback = Global.venda.getCliente().totalPontosDescricao();
        if (vcf != null && vcf.compareTo(BigDecimal.ZERO) > 0) {
            descCashback += " (R$ " + Global.formataValor.format(vcf) + ")";
        }
        PrincipalView.getPrincipal().lblPontosCliente.setText(descCashback);
        PrincipalView.getPrincipal().lblBonusCliente.setText("R$ " + Global.formataValor.format(Global.venda.getCliente().getBonusCashback()));
        PrincipalView.getPrincipal().pnCliente.setVisible(true);

        // A customer linked to a price table id above zero replaces Global.tabelaPreco, if that
        // table exists for the current company. The sale record is updated and its items repriced
        // only when the sale already has a non-empty id. Otherwise only the global table changes.
        if (Global.venda.getCliente().getProdutoTabelaPrecoId() > 0) {
            ProdutoTabelaPreco tabelaPrecoCliente = ProdutoDAO.tabelasDePrecoById(Global.venda.getCliente().getProdutoTabelaPrecoId(), Global.elevaEmpresa.getEmpresaId());
            if (tabelaPrecoCliente != null) {
                Global.tabelaPreco = tabelaPrecoCliente;
                PrincipalView.getPrincipal().lblTabelaPreco.setText(Global.tabelaPreco.getTabelaPreco() + " - Remover (Ctrl + F3)");

                if (Global.venda != null && Global.venda.getVendaUnicoId() != null && !Global.venda.getVendaUnicoId().equalsIgnoreCase("")) {
                    Global.venda.setProdutoTabelaPrecoId(tabelaPrecoCliente.getProdutoTabelaPrecoId());
                    Global.venda.setIsTipoPreco(tabelaPrecoCliente.getIsTipoTabelaPreco());
                    Global.venda.setDescontoTabelaPreco(tabelaPrecoCliente.getPercentualPreco());
                    Global.venda.setPercentualPreco(tabelaPrecoCliente.getPercentualPreco());
                    Global.venda.setTabelaPreco(tabelaPrecoCliente.getTabelaPreco());
                    
                    // alterarTabelaPreco with false reprices the stored items. Only on success are
                    // the items reloaded and the grid refilled; on failure the grid keeps the old
                    // prices.
                    if (VendaDAO.alterarTabelaPreco(Global.venda, false)) {
                        Global.venda.setItens(VendaProdutoDAO.getVendaProdutoByVendaId(Global.venda.getVendaUnicoId()));
                        
                        PrincipalView.getPrincipal().dgItensTableModel.limpar();
                        PrincipalView.getPrincipal().dgItensTableModel.addListaDeEstacoes(Global.venda.getItens());
                        PrincipalView.getPrincipal().dgItens.updateUI();
                    }
                }
            }
        }

        if (limparTela) {
            VendaController.limparCamposItem();
        }

    }

    /**
     * Each search opens a modal dialog. setVisible blocks until the dialog closes, and the
     * selection, which can be null, is read afterwards.
     */
    public static Pessoa abrePesquisaCliente() {
        PesquisaCliente pesquisaCliente = new PesquisaCliente(PrincipalView.getPrincipal(), true);
        pesquisaCliente.abrePesquisa("");
        pesquisaCliente.setVisible(true);
        return pesquisaCliente.getPessoaSelecionada();
    }

    /**
     * Uses the supplier search to pick a carrier and returns its selection, or null when none is
     * chosen.
     */
    public static Pessoa abrePesquisaTransportador() {
        PesquisaFornecedor pesquisaFornecedor = new PesquisaFornecedor(PrincipalView.getPrincipal(), true);
        pesquisaFornecedor.abrePesquisa("");
        pesquisaFornecedor.setVisible(true);
        return pesquisaFornecedor.getPessoaSelecionada();
    }

    /**
     * Returns the marketplace intermediary selected in the modal dialog, read after it closes.
     */
    public static IntermediadorMarketplace abreIntermediadorMarketplace() {
        PesquisaIntermediadorMarketplace pesquisaIntermediadorMarketplacer = new PesquisaIntermediadorMarketplace(PrincipalView.getPrincipal(), true);
        pesquisaIntermediadorMarketplacer.setVisible(true);
        return pesquisaIntermediadorMarketplacer.getIntermediadorSelecionado();
    }

    /**
     * Replaces the customer with a new, empty Pessoa instead of null. The price table applied from
     * the customer and the limit, points and bonus labels are left as they were.
     */
    public static void removeCliente() {
        Global.venda.setCliente(new Pessoa());
        PrincipalView.getPrincipal().lblCliente.setText("");
        PrincipalView.getPrincipal().lblClienteEndereco.setText("");
        PrincipalView.getPrincipal().pnCliente.setVisible(false);
    }

    /**
     * Assigns a seller to the sale; a selection with pessoaId 0 means no seller. When the grid
     * already has items, the user chooses: index 0 (Cancelar) changes nothing and returns without
     * clearing the item fields. Index 1 keeps the existing items and applies the seller to the
     * next ones. Index 2 rewrites all items in the database and reloads the grid. Closing the
     * dialog returns -1 and acts like 1.
     */
    public static void pesquisarVendedor(boolean limparTela) {
        PesquisaVendedor pesquisaVendedor = new PesquisaVendedor(PrincipalView.getPrincipal(), true);
        pesquisaVendedor.abrePesquisa("");
        pesquisaVendedor.setVisible(true);
        if (pesquisaVendedor.getPessoaSelecionada() != null) {
            if (!PrincipalView.getPrincipal().dgItensTableModel.getLinhas().isEmpty()) {
                Object[] options = {"Cancelar", "Alterar os próximos", "Alterar todos"};
                int i = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(),
                        pesquisaVendedor.getPessoaSelecionada().getPessoaId() == 0 ? "Deseja remover de todos os produtos ou apenas para os próximos?" : "Você está realizando uma alteração de vendedor.\nDeseja alterar o vendedor para os produtos que já constam no pedido ou apenas para os próximos?",
                        "Atenção",
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.INFORMATION_MESSAGE,
                        null,
                        options,
                        options[0]);

                switch (i) {
                    case 2:
                        VendaDAO.alterarVendedor(Global.venda.getVendaUnicoId(), pesquisaVendedor.getPessoaSelecionada());
                        Global.venda.setItens(VendaProdutoDAO.getVendaProdutoByVendaId(Global.venda.getVendaUnicoId()));
                        PrincipalView.getPrincipal().dgItensTableModel.limpar();
                        PrincipalView.getPrincipal().dgItensTableModel.setLinhas(Global.venda.getItens());
                        break;
                    case 0:
                        return;
                    default:
                        break;
                }
            }
            // The sale's seller is set for choices 1 and 2, for a closed dialog, and when the grid
            // is empty. The label shows the shortcut hint when the seller was removed.
            Global.venda.setVendedor(pesquisaVendedor.getPessoaSelecionada());
            PrincipalView.getPrincipal().lblVendedor.setText(pesquisaVendedor.getPessoaSelecionada().getPessoaId() == 0 ? "Sem vendedor (Ctrl + F2)" : Global.venda.getVendedor().getNomeRazaoSocial());
        }

        if (limparTela) {
            VendaController.limparCamposItem();
        }
    }

    /**
     * Sets, swaps or removes the sale's price table. With a table already active, Remover clears
     * every table field on the sale and reprices all items. Voltar returns. Selecionar outra
     * tabela, or a closed dialog, goes on to the search.
     */
    public static void pesquisarTabelaPreco() {
        if (Global.tabelaPreco != null) {

            Object[] options = {"Remover", "Selecionar outra tabela", "Voltar"};
            int i = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(),
                    "Já existe uma tabela de preços na venda.\nSelecione sua opção.",
                    "Atenção",
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.INFORMATION_MESSAGE,
                    null,
                    options,
                    options[0]);

            switch (i) {
                case 0:
                    PrincipalView.getPrincipal().lblTabelaPreco.setText("Sem tabela definida (Ctrl + F3)");
                    Global.venda.setIsTipoPreco(0);
                    Global.tabelaPreco = null;
                    Global.venda.setProdutoTabelaPrecoId(0);
                    Global.venda.setDescontoTabelaPreco(BigDecimal.ZERO);
                    Global.venda.setPercentualPreco(BigDecimal.ZERO);
                    Global.venda.setTabelaPreco("");
                    atualizarItensTabelaPreco();
                    return;
                case 2:
                    return;
                default:
                    break;
            }
        }

        // A selected table becomes global at once. Its fields are copied to the sale only when the
        // sale has an id, and only a sale that also has items asks how to apply the table.
        PesquisaTabelaPreco pesquisaTabelaPreco = new PesquisaTabelaPreco(PrincipalView.getPrincipal(), true);
        pesquisaTabelaPreco.abrePesquisa();
        pesquisaTabelaPreco.setVisible(true);
        if (pesquisaTabelaPreco.getTabelaSelecionada() != null) {
            Global.tabelaPreco = pesquisaTabelaPreco.getTabelaSelecionada();
            PrincipalView.getPrincipal().lblTabelaPreco.setText(Global.tabelaPreco.getTabelaPreco() + " - Remover (Ctrl + F3)");

            if (Global.venda != null && Global.venda.getVendaUnicoId() != null && !Global.venda.getVendaUnicoId().equalsIgnoreCase("")) {
                Global.venda.setProdutoTabelaPrecoId(pesquisaTabelaPreco.getTabelaSelecionada().getProdutoTabelaPrecoId());
                Global.venda.setIsTipoPreco(pesquisaTabelaPreco.getTabelaSelecionada().getIsTipoTabelaPreco());
                Global.venda.setDescontoTabelaPreco(pesquisaTabelaPreco.getTabelaSelecionada().getPercentualPreco());
                Global.venda.setPercentualPreco(pesquisaTabelaPreco.getTabelaSelecionada().getPercentualPreco());
                Global.venda.setTabelaPreco(pesquisaTabelaPreco.getTabelaSelecionada().getTabelaPreco());

                if (!Global.venda.getItens().isEmpty()) {
                    Object[] options = {"Cancelar", "Alterar os próximos", "Alterar todos"};
                    int i = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(),
                            Global.tabelaPreco.getProdutoTabelaPrecoId() == 0 ? "Deseja remover a tabela de todos os produtos ou apenas para os próximos?" : "Você está realizando uma alteração de tabela de preço.\nDeseja alterar a tabela para os produtos que já constam no pedido ou apenas para os próximos?",
                            "Atenção",
                            JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.INFORMATION_MESSAGE,
                            null,
                            options,
                            options[0]);

                    // Case 2 reprices every item and then falls through to case 0's return,
                    // skipping the final limparCamposItem, which atualizarItensTabelaPreco already
                    // runs. Choice 1 or a closed dialog keeps the existing item prices and
                    // continues to the field clear.
                    switch (i) {
                        case 2:
                            atualizarItensTabelaPreco();
                        case 0:
                            return;
                        default:
                            break;
                    }
                }
            }
        }

        VendaController.limparCamposItem();

    }

    /**
     * Reprices every stored item with the sale's current table fields, which the callers set
     * beforehand. The grid is refreshed only if the database update reports success.
     */
    public static void atualizarItensTabelaPreco() {
        if (VendaDAO.alterarTabelaPreco(Global.venda, false)) {
            Global.venda.setItens(VendaProdutoDAO.getVendaProdutoByVendaId(Global.venda.getVendaUnicoId()));
            PrincipalView.getPrincipal().dgItensTableModel.limpar();
            PrincipalView.getPrincipal().dgItensTableModel.addListaDeEstacoes(Global.venda.getItens());
            PrincipalView.getPrincipal().dgItens.updateUI();
        }
        VendaController.limparCamposItem();
    }

    public static void cadastrarCliente() {
        CadastrarCliente cc = new CadastrarCliente(PrincipalView.getPrincipal(), true);
        cc.setVisible(true);
    }

    /**
     * Carnê reprint is offered only with no coupon open. The same guard protects the configuration
     * and cash-control dialogs below.
     */
    public static void reimprimirCarne() {
        if (!Global.cupomAberto) {
            ReimpressaoCarne reimpressaoCarne = new ReimpressaoCarne(PrincipalView.getPrincipal(), true);
            reimpressaoCarne.abreReimpressao();
            reimpressaoCarne.setVisible(true);
        }
    }

    /**
     * Rebuilds the screen for a sale loaded by one of the search dialogs. It does nothing unless
     * the dialog left a coupon open, and it shows customer data only for a customer with pessoaId
     * above zero.
     */
    private static void continuaVenda() {
        if (Global.cupomAberto) {
            PrincipalView.getPrincipal().dgItensTableModel.setLinhas(Global.venda.getItens());
            if (Global.venda.getCliente() != null && Global.venda.getCliente().getPessoaId() > 0) {
                PrincipalView.getPrincipal().lblCliente.setText(Global.venda.getCliente().getNomeRazaoSocial());
                PrincipalView.getPrincipal().lblClienteEndereco.setText(Global.venda.getCliente().getEndereco().toString());
                // lblLimiteDisponivel and lblPontosCliente are each written twice, and the later
                // write wins. The points label ends with the cashback suffix, and the limit label
                // gets the second format only when the limit is positive.
                PrincipalView.getPrincipal().lblLimiteDisponivel.setText("R$ " + Global.formataValor.format(Global.venda.getCliente().getLimiteCreditoLoja()));
                PrincipalView.getPrincipal().lblPontosCliente.setText(Global.venda.getCliente().totalPontosDescricao());
                BigDecimal vcf = Global.venda.getCliente().getValorCashbackFidelidade();
                String descCashback = Global.venda.getCliente().totalPontosDescricao();
                if (vcf != null && vcf.compareTo(BigDecimal.ZERO) > 0) {
                    descCashback += " (R$ " + Global.formataValor.format(vcf) + ")";
                }
                PrincipalView.getPrincipal().lblPontosCliente.setText(descCashback);
                BigDecimal vLimite = Global.venda.getCliente().getLimiteCreditoLoja();
                if (vLimite != null && vLimite.compareTo(BigDecimal.ZERO) > 0) {
                    PrincipalView.getPrincipal().lblLimiteDisponivel.setText(" R$ " + Global.formataValor.format(vLimite) + "");
                }
                PrincipalView.getPrincipal().lblBonusCliente.setText("R$ " + Global.formataValor.format(Global.venda.getCliente().getBonusCashback()));
                PrincipalView.getPrincipal().pnCliente.setVisible(true);
            }

            // When the CPF is asked at the start of a sale and the loaded customer has none (null
            // or empty), the prompt opens here as optional, with false passed for the mandatory
            // flag.
            if (Global.solicitarCpfInicio && (Global.venda.getCliente().getCpfCnpj() == null || Global.venda.getCliente().getCpfCnpj().equals(""))) {
                Global.venda.getCliente().setCpfCnpj(PrincipalController.abreTelaInserirCPF(PrincipalView.getPrincipal(), Global.venda.getCliente(), false));
            }
            if (Global.venda.getVendedor() != null) {
                PrincipalView.getPrincipal().lblVendedor.setText(Global.venda.getVendedor().getNomeRazaoSocial());
            }
            VendaController.limparCamposItem();
        }
    }

    /**
     * Opens the sales search with the third argument true, as used when coupons in contingency are
     * pending at shutdown.
     */
    public static void abrirCuponsContingencia() {
        PesquisaVenda pesquisaVenda = new PesquisaVenda(PrincipalView.getPrincipal(), true);
        pesquisaVenda.abrePesquisa("", 0, true);
        pesquisaVenda.setVisible(true);
    }

    /**
     * The search mode is 0 when parked sales are enabled and 2 otherwise. continuaVenda then shows
     * whatever sale the dialog opened.
     */
    public static void carregarVenda() {
        if (!Global.cupomAberto) {
            PesquisaVenda pesquisaVenda = new PesquisaVenda(PrincipalView.getPrincipal(), true);
            pesquisaVenda.abrePesquisa("", Global.isHabAguardar ? 0 : 2, false);
            pesquisaVenda.setVisible(true);
            continuaVenda();
        }
    }

    /**
     * The boolean picks the pre-sale source. It is false here and true in carregarPreVendaLocal
     * below; both then hand over to continuaVenda.
     */
    public static void carregarPreVenda() {
        if (!Global.cupomAberto) {
            PesquisaPreVenda pesquisaPrevenda = new PesquisaPreVenda(PrincipalView.getPrincipal(), true);
            pesquisaPrevenda.abrePesquisa("", false);
            pesquisaPrevenda.setVisible(true);
            continuaVenda();
        }
    }

    public static void carregarPreVendaLocal() {
        if (!Global.cupomAberto) {
            PesquisaPreVenda pesquisaPrevenda = new PesquisaPreVenda(PrincipalView.getPrincipal(), true);
            pesquisaPrevenda.abrePesquisa("", true);
            pesquisaPrevenda.setVisible(true);
            continuaVenda();
        }
    }

    public static void abrirObservacao() {
        Observacao obs = new Observacao(PrincipalView.getPrincipal(), true);
        obs.setVisible(true);
    }

    public static void abrirTrocaMercadoria() {
        TrocaMercadoria trocaMercadoria = new TrocaMercadoria(PrincipalView.getPrincipal(), true);
        trocaMercadoria.iniciarTroca(Atalhos.Origem.Principal);
        trocaMercadoria.setVisible(true);
    }

    public static void abrirValePresente() {
        ValePresente valePresente = new ValePresente(PrincipalView.getPrincipal(), true);
        valePresente.setVisible(true);
    }

    public static void abrirValePresenteEmitido() {
        ValePresenteEmitido valePresenteemitido = new ValePresenteEmitido(PrincipalView.getPrincipal(), true);
        valePresenteemitido.setVisible(true);
    }

    public static void abrirNFCeDuplicidade() {
        PesquisaNFCeDuplicidade pesquisaNFCeDuplicidade = new PesquisaNFCeDuplicidade(PrincipalView.getPrincipal(), true);
        pesquisaNFCeDuplicidade.abrePesquisa();
        pesquisaNFCeDuplicidade.setVisible(true);
    }

    /**
     * Parks the current sale for later finishing, only when parking is enabled and the total is
     * above zero. Database failures are logged and the screen is cleared anyway.
     */
    public static void deixarAguardando() {
        if (Global.isHabAguardar && Global.venda != null && Global.venda.getValorTotalVenda() != null && Global.venda.getValorTotalVenda().compareTo(BigDecimal.ZERO) == 1) {

            try {
                if (!Global.venda.getPrevendasId().isEmpty() && Global.isPreVendaLocal) {
                    PreVendaDAO.alterarSituacaoPrevendaLocal();
                }
                VendaDAO.atualizaVenda(Global.venda);
            } catch (Exception ex) {
                VeloLog.logErro("Erro ao deixar aguardando", ex);
            }

            // The numeric sale id is read before limpaTela, so the message shows the parked sale's
            // number.
            int idPed = Global.venda.getVendaId();
            VendaController.limpaTela(false, true);
            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Pedido " + idPed + " aguardando finalização", "", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    public static void abrirConfiguracaoCertificado() {
        if (!Global.cupomAberto) {
            ConfiguracaoCertificado cc = new ConfiguracaoCertificado(PrincipalView.getPrincipal(), true);
            cc.setVisible(true);
        }
    }

    public static void abrirSuprimentoSangria() {
        if (!Global.cupomAberto) {
            SuprimentoSangria ss = new SuprimentoSangria(PrincipalView.getPrincipal(), true);
            ss.setVisible(true);
        }
    }

    public static void abrirSangriaPagamento() {
        if (!Global.cupomAberto) {
            SangriaPagamento sangriaPagamento = new SangriaPagamento(PrincipalView.getPrincipal(), true);
            sangriaPagamento.abreSangriaPagamento();
            sangriaPagamento.setVisible(true);
        }
    }

    /**
     * ListaAjuda returns the id of an action picked from the help list, or 0 or less for none. The
     * id is mapped through AcaoAtalho.porId and run as if triggered from the main screen. Unknown
     * ids and the help action itself are ignored, so picking help does not reopen the list.
     */
    public static void abrirAjuda() {
        ListaAjuda la = new ListaAjuda(PrincipalView.getPrincipal(), true);
        la.setVisible(true);

        if (la.getRetorno() > 0) {
            AcaoAtalho acao = AcaoAtalho.porId(la.getRetorno());
            if (acao == null || acao == AcaoAtalho.AJUDA) {
                return;
            }
            AcaoExecutor.executar(acao, Atalhos.Origem.Principal, null);
        }
    }

    /**
     * A SQLException while building the pending-sync dialog is logged through java.util.logging,
     * not VeloLog.
     */
    public static void abrirSincronizacaoPendente() {
        if (!Global.cupomAberto) {

            try {
                SincronizacaoEnvioNovo sincPendente = new SincronizacaoEnvioNovo(PrincipalView.getPrincipal(), true);
                sincPendente.setVisible(true);
            } catch (SQLException ex) {
                Logger.getLogger(PrincipalView.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public static void abrirConfiguracaoGeral(int abaSelecionada) {
        if (!Global.cupomAberto) {
            PrincipalController.abreConfiguracaoGeral(null, abaSelecionada);
            VendaController.limpaTela(false, true);
        }
    }

    /**
     * Runs the TEF administrative routine off the event thread with the screen blocked. done
     * clears the screen, including TEF state. An error inside the routine is kept by the worker,
     * and no message is shown.
     */
    public static void abrirAdministrativoTEF() {
        if (!Global.cupomAberto) {
            PrincipalController.bloquearTela(true);
            try {
                final SwingWorker sw1 = new SwingWorker() {
                    @Override
                    protected String doInBackground() throws Exception {

                        ElevaTEFUtils.adiministrativoTEF();

                        return "";
                    }

                    @Override
                    protected void done() {
                        VendaController.limpaTela(true, true);
                    }
                };
                sw1.execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * The barcode field is emptied whether or not the register was closed. When FechamentoCaixa
     * reports isFechouCaixa, the description is emptied and, if configured, the login screen is
     * shown again. Any login exception is dropped, and then the screen is cleared.
     */
    public static void fecharCaixa() {
        if (!Global.cupomAberto) {
            FechamentoCaixa fc = new FechamentoCaixa(PrincipalView.getPrincipal(), true);
            fc.carregaTelaFechamento();
            fc.setVisible(true);
            PrincipalView.getPrincipal().txtCodBarras.setText("");
            if (fc.isFechouCaixa) {
                PrincipalController.setTextoDescricao("");
                if (Global.exigirLoginAoFecharCaixa) {
                    try {
                        InicializacaoController.chamaLogin();
                    } catch (Exception e) {
                    }
                }

                VendaController.limpaTela(false, true);

            }
        }
    }

    /**
     * Closes the sale as a single cash payment of the exact total, without the payment dialog. It
     * falls back to that dialog when the sale came from a pre-sale with freight, when a promotion
     * is applied, or when quantity-price discounts exist. Only lancarRecebimentosVenda spreads
     * those discounts over the items.
     */
    public static void finalizarRapido() {
        if (Global.isOcultarFinalizacaoRapida == 1) {
            JOptionPane.showMessageDialog(null, "A função de finalização rápida foi desabilitada.", "Atenção", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (Global.cupomAberto && Global.venda != null && Global.venda.getValorTotalVenda().compareTo(BigDecimal.ZERO) == 1) {

            if (Global.preVendaComFreteImportada) {
                abrirRecebimento();
            } else if (verificaScanntechPromocao()) { //Scanntech - Desconto Promocional  
                // verificaScanntechPromocao is called for its side effect. A true result means
                // discounts were just written to the sale and its total changed, so the full
                // dialog is used.
                abrirRecebimento();
            } else if (!VendaDAO.getDescontoPrecoQtdPedidoId(Global.venda.getVendaUnicoId()).isEmpty()) {
                abrirRecebimento();
            } else {
                // Builds one payment: form id 1 (Dinheiro) and term id 1 (A vista), with both
                // received and due equal to the total. Example: a total of 37.90 records 37.90
                // received, so no change arises. The change label shows the sale's stored
                // getValorTroco.
                VendaRecebimento recebimento = new VendaRecebimento();
                recebimento.setFormaRecebimento(new FormaRecebimento(1, "Dinheiro"));
                recebimento.setValorRecebido(Global.venda.getValorTotalVenda());
                recebimento.setValorRecebimento(Global.venda.getValorTotalVenda());
                recebimento.setPrazoRecebimento(new PrazoRecebimento(1, "A vista"));
                Global.venda.setRecebimentos(new ArrayList<>());
                Global.venda.getRecebimentos().add(recebimento);
                Global.venda.setFinalizado(true);

                PrincipalController.setTextoDescricao("<html><body><center>Troco<br>" + Global.formataDinheiro.format(Global.venda.getValorTroco()) + "</center></body></html>");

                // The sale is saved first. Then its single payment is written with sequence index
                // 1 and the sale is finalized. Only the first save is guarded, so a failure in the
                // payment insert or in finalizaVenda propagates to the caller.
                try {
                    VendaDAO.atualizaVenda(Global.venda);
                } catch (Exception ex) {
                    VeloLog.logErro("Erro ao atualizar a venda no finalizar rapido", ex);
                }
                VendaRecebimentoDAO.gravarVendaRecebimentoVenda(Global.venda.getRecebimentos().get(0), Global.venda.getVendaUnicoId(), 1);
                VendaDAO.finalizaVenda(Global.venda);
                finalizacaoVenda();
            }

        }
    }

    /**
     * Shows the item details dialog centered on the main window and resets the item fields when it
     * closes.
     */
    public static void abreDetalhesItem(VendaProduto item) {
        DetalhesItem detalhesItem = new DetalhesItem(PrincipalView.getPrincipal(), true);
        detalhesItem.abreDetalhamento(item);
        detalhesItem.setLocationRelativeTo(PrincipalView.getPrincipal());
        detalhesItem.setVisible(true);
        VendaController.limparCamposItem();
    }

    /**
     * Opens the payment dialog for the open sale. Promotions are checked first, but only when none
     * were applied yet and no payment-form promotions are waiting. After the dialog, confirmed
     * payments are recorded. A sale now finished shows its change and passes each id in
     * Global.arrCarneConta to the carnê check. finalizacaoVenda runs only when the dialog asked to
     * finalize.
     */
    public static void abrirRecebimento() {
        if (!Global.isDescontoScanntechAplicado && Global.listaPromocoesScanntechFormaPago.isEmpty()) //Scanntech 
        {
            verificaScanntechPromocao();
        }
        if (Global.cupomAberto && Global.venda != null && Global.venda.getValorTotalVenda().compareTo(BigDecimal.ZERO) == 1) {
            Recebimento frmRecebimento = new Recebimento(PrincipalView.getPrincipal(), Global.venda.getValorTotalVenda(), false);
            frmRecebimento.setVisible(true);

            if(frmRecebimento.isFinalizar) {
                lancarRecebimentosVenda(frmRecebimento.retornoRecebimento);
            }
            
            if (Global.venda.isFinalizado()) {
                PrincipalController.setTextoDescricao("<html><body><center>Troco<br>" + Global.formataDinheiro.format(Global.venda.getValorTroco()) + "</center></body></html>");

                Global.arrCarneConta.forEach((contaUnicoId) -> {
                    ImprimirGeral.verificaCarne(contaUnicoId);
                });

                if (frmRecebimento.isFinalizar) {
                    finalizacaoVenda();
                }
            }
        }
    }

    /**
     * Writes the dialog's result into the sale and the database, in this order: totals and change,
     * then each payment row with its credit and installment effects, then quantity-price discounts
     * spread over items, then sale-level discount, surcharge and freight spread over items. After
     * that come the observation and credit note, the sale finalization, and last the leftover
     * store credit.
     */
    private static void lancarRecebimentosVenda(RetornoRecebimento retornoRecebimento) {
        Global.venda.setRecebimentos(retornoRecebimento.getRecebimentos());
        Global.venda.setDescontoFinalizacao(retornoRecebimento.getTotalDesconto());
        Global.venda.setAcrescimoFinalizacao(retornoRecebimento.getTotalAcrescimo());
        Global.venda.setFreteTotalVenda(retornoRecebimento.getTotalFrete());
        Global.venda.setValorTroco(retornoRecebimento.getValorTroco());
        BigDecimal totalDescontoQuantidade = retornoRecebimento.getTotalDescontoQuantidade();

        boolean temFPControleCredito = false;
        BigDecimal totalLancadoControleCredito = BigDecimal.ZERO;

        // Payment rows get indexes 1, 2, 3 and so on in list order, skipping entries whose form id
        // is 0 or less, so the stored sequence has no gaps. Example: forms 0, 4, 0, 6 are stored
        // as 1 for form 4 and 2 for form 6.
        int indiceRecebimento = 1;
        for (VendaRecebimento recebimento : Global.venda.getRecebimentos()) {
            if (recebimento.getFormaRecebimento().getFormaRecebimentoId() > 0) {
                VendaRecebimentoDAO.gravarVendaRecebimentoVenda(recebimento, Global.venda.getVendaUnicoId(), indiceRecebimento++);
                // A credit-controlled form with a selected customer passes the amount due
                // (getValorRecebimento) to atualizaLimiteCreditoLocal. The tally below sums
                // getValorRecebido instead and does not require a customer.
                if (recebimento.getFormaRecebimento().getIsControleCredito() == 1 && Global.venda.temClienteSelecionado()) {
                    PessoaDAO.atualizaLimiteCreditoLocal(Global.venda.getCliente().getPessoaId(), recebimento.getValorRecebimento());
                }
            }
            // Term ids above 1 create a receivable account with its installments. Term 1, the one
            // finalizarRapido uses for cash, does not.
            if (recebimento.getFormaRecebimento().getFormaRecebimentoId() > 0 && recebimento.getPrazoRecebimento().getPrazoRecebimentoId() > 1) {
                String contaUnicoId = ContaDAO.gravarConta(recebimento, Global.venda.getVendaUnicoId());
                ContaParcelaDAO.gravarContaParcela(recebimento, contaUnicoId);
            }
            // This test is > 0, while the limit update above tests == 1, so a flag value such as 2
            // counts toward the credit note but does not change the local limit.
            if (recebimento.getFormaRecebimento().getIsControleCredito() > 0) {
                temFPControleCredito = true;
                totalLancadoControleCredito = totalLancadoControleCredito.add(recebimento.getValorRecebido());
            }
        }

        // Spreads quantity-price discounts over the coupon items. For each promotional row,
        // matching live items of the same product take discount units until the row's quantity is
        // used up. Example: a promotional quantity of 5 at 1.00 off per unit, over items of 3 and
        // 4 units. The first item gets 3.00 and leaves 2; the second gets 2.00 and leaves 0, and
        // any later items are skipped.
        List<VendaProduto> itensDescontoQtd = VendaDAO.getDescontoPrecoQtdPedidoId(Global.venda.getVendaUnicoId());
        BigDecimal valorDescontoPromocaoAplicado = BigDecimal.ZERO;
        BigDecimal valorDescontoQtdTotal = BigDecimal.ZERO;
        int indiceItemMenorQtd = 1;
        // Tracks the matched item with the fewest units below 100, which absorbs the rounding
        // remainder further down. If every matched item has 100 units or more, item number 1 is
        // used.
        BigDecimal menorQtd = new BigDecimal(100);
        Global.obsDesconto = "";
        for (VendaProduto itemDescontoQtd : itensDescontoQtd) {
            BigDecimal quantidadePromocao = itemDescontoQtd.getQuantidade();
            valorDescontoQtdTotal = valorDescontoQtdTotal.add(itemDescontoQtd.getValorDescontoTotal());
            for (VendaProduto itemCupom : Global.venda.getItens()) {
                if (itemCupom.getIsCancelado() == 0 && itemDescontoQtd.getProdutoId() == itemCupom.getProdutoId() && quantidadePromocao.compareTo(BigDecimal.ZERO) == 1) {
                    if (itemCupom.getQuantidade().compareTo(menorQtd) == -1) {
                        indiceItemMenorQtd = itemCupom.getNumItem();
                        menorQtd = itemCupom.getQuantidade();
                    }
                    // Every matched item has its unit price lowered by the full unit discount,
                    // even when only part of its quantity falls inside the promotion. The total
                    // discount added is limited to the covered units.
                    itemCupom.setValorUnitario(itemCupom.getValorUnitario().subtract(itemDescontoQtd.getValorDescontoUnitario()));
                    if (quantidadePromocao.compareTo(itemCupom.getQuantidade()) == 1) {
                        itemCupom.setValorDescontoTotal(itemCupom.getValorDescontoTotal().add(itemDescontoQtd.getValorDescontoUnitario().multiply(itemCupom.getQuantidade())));
                        Global.obsDesconto += "Desconto " + Global.formataValor.format(itemDescontoQtd.getValorDescontoUnitario().multiply(itemCupom.getQuantidade())) + " - " + itemCupom.getProduto() + "\n";
                        quantidadePromocao = quantidadePromocao.subtract(itemCupom.getQuantidade());
                        // Each applied amount is rounded to two places, half up, before it is
                        // summed, so the sum can differ from the unrounded amounts written to the
                        // items.
                        valorDescontoPromocaoAplicado = valorDescontoPromocaoAplicado.add(itemDescontoQtd.getValorDescontoUnitario().multiply(itemCupom.getQuantidade()).setScale(2, BigDecimal.ROUND_HALF_UP));
                        VeloLog.logInfo(itemDescontoQtd.getValorDescontoUnitario().multiply(itemCupom.getQuantidade()).setScale(2, BigDecimal.ROUND_HALF_UP));
                    } else {
                        itemCupom.setValorDescontoTotal(itemCupom.getValorDescontoTotal().add(itemDescontoQtd.getValorDescontoUnitario().multiply(quantidadePromocao)));
                        Global.obsDesconto += "Desconto " + Global.formataValor.format(itemDescontoQtd.getValorDescontoUnitario().multiply(quantidadePromocao)) + " - " + itemCupom.getProduto() + "\n";
                        valorDescontoPromocaoAplicado = valorDescontoPromocaoAplicado.add(itemDescontoQtd.getValorDescontoUnitario().multiply(quantidadePromocao).setScale(2, BigDecimal.ROUND_HALF_UP));
                        VeloLog.logInfo(itemDescontoQtd.getValorDescontoUnitario().multiply(quantidadePromocao).setScale(2, BigDecimal.ROUND_HALF_UP));
                        quantidadePromocao = BigDecimal.ZERO;
                    }
                    itemCupom.atualizaValorTotal();
                    VendaProdutoDAO.descontoProdutoVenda(itemCupom, true);
                }
            }
        }

        // Any gap between the dialog's total quantity discount and the rounded sum applied goes
        // onto the smallest-quantity item's discount. Example: 10.00 expected and 9.99 applied
        // adds 0.01 to that item; a negative gap lowers its discount.
        if (totalDescontoQuantidade.compareTo(valorDescontoPromocaoAplicado) != 0) {
            for (VendaProduto itemCupom : Global.venda.getItens()) {
                if (itemCupom.getNumItem() == indiceItemMenorQtd) {
                    itemCupom.setValorDescontoTotal(itemCupom.getValorDescontoTotal().add(totalDescontoQuantidade.subtract(valorDescontoPromocaoAplicado)));
                    itemCupom.atualizaValorTotal();
                    VendaProdutoDAO.descontoProdutoVenda(itemCupom, true);
                }
            }
        }
        VeloLog.logInfo(valorDescontoQtdTotal + " - " + valorDescontoPromocaoAplicado);
        // The sale is saved here only when quantity discounts existed.
        if (!itensDescontoQtd.isEmpty()) {
            try {
                VendaDAO.atualizaVenda(Global.venda);
            } catch (Exception ex) {
                VeloLog.logErro("Erro ao atualizar a venda desconto por quantiadade", ex);
            }
        }
        // Sale-level discount, surcharge and freight are spread over the items only when at least
        // one of them is positive, and then the sale is saved. verificaAcrescimoDescontoVenda runs
        // in every case.
        if (retornoRecebimento.getTotalDesconto().compareTo(BigDecimal.ZERO) > 0 || retornoRecebimento.getTotalAcrescimo().compareTo(BigDecimal.ZERO) > 0 || retornoRecebimento.getTotalFrete().compareTo(BigDecimal.ZERO) > 0) {
            VendaProdutoDAO.carregaPercentualAcrescimoDescontoProdutos(retornoRecebimento.getTotalDesconto(), retornoRecebimento.getTotalAcrescimo(), retornoRecebimento.getTotalFrete());
            try {
                VendaDAO.atualizaVenda(Global.venda);
            } catch (Exception ex) {
                VeloLog.logErro("Erro ao atualizar a venda desconto/acrescimo total", ex);
            }
        }

        VendaProdutoDAO.verificaAcrescimoDescontoVenda();

        // The discount lines gathered above are appended to the sale observation, with a newline
        // separator only when an observation already exists.
        if (!Global.obsDesconto.equalsIgnoreCase("")) {
            Global.venda.setObservacao(Global.venda.getObservacao() + (!Global.venda.getObservacao().equalsIgnoreCase("") ? "\n" : "") + Global.obsDesconto);
        }

        // Builds the printed credit note. Available is the store limit minus the credit used now,
        // and used is the total limit minus available; values of zero or below print as zero.
        // Example: a total limit of 1000, a store limit of 600 and credit payments of 100 give 500
        // available and 500 used.
        if (Global.venda.temClienteSelecionado() && temFPControleCredito) {
            BigDecimal saldoCreditoDisponivel = Global.venda.getCliente().getLimiteCreditoLoja().subtract(totalLancadoControleCredito);
            BigDecimal saldoCreditoUtilizado = Global.venda.getCliente().getLimiteTotal().subtract(saldoCreditoDisponivel);
            Global.strObsLimiteCliente = "\n!-LIM. CREDITO R$-! " + Global.formataValor.format(Global.venda.getCliente().getLimiteTotal())
                    + "   !-UTIL. R$-! " + Global.formataValor.format(saldoCreditoUtilizado.compareTo(BigDecimal.ZERO) < 1 ? BigDecimal.ZERO : saldoCreditoUtilizado)
                    + "   !-DISP. R$-! " + Global.formataValor.format(saldoCreditoDisponivel.compareTo(BigDecimal.ZERO) < 1 ? BigDecimal.ZERO : saldoCreditoDisponivel);
        }

        // Saved again so the observation and discounts reach the database before finalizaVenda.
        // Failures are only logged.
        try {
            VendaDAO.atualizaVenda(Global.venda);
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao atualizar a venda observação", ex);
        }
        // When enabled, the installment-editing dialog opens after the accounts are written and
        // before the sale is finalized.
        if (Global.exibirEditarParcelas) {
            AlterarParcelasConta acr = new AlterarParcelasConta(PrincipalView.getPrincipal(), true);
            acr.setVisible(true);
        }
        Global.venda.setFinalizado(true);
        VendaDAO.finalizaVenda(Global.venda);

        // Handles store credits used as payment. verificaDiferencaCreditosLancados compares the
        // selected credits with what the payments drew from them. A positive remainder becomes a
        // new credit of type 4 tied to this sale, carrying the first selected credit's barcode. It
        // is printed only when it comes back with a barcode and no customer. An exact match marks
        // each selected barcode as used. A negative result does neither.
        if (!retornoRecebimento.getCreditosSelecionados().isEmpty()) {
            List<PessoaCredito> creditosAtualizar = new ArrayList<>();
            for (PessoaCredito pc : retornoRecebimento.getCreditosSelecionados()) {
                if (pc.getPessoaId() < 1) {
                    creditosAtualizar.add(pc);
                }
            }

            BigDecimal diferencaCredito = verificaDiferencaCreditosLancados(retornoRecebimento);
            if (diferencaCredito.compareTo(BigDecimal.ZERO) == 1) {

                try {
                    PessoaCredito credito = new PessoaCredito();
                    credito.setPessoaId(Global.venda.temClienteSelecionado() ? Global.venda.getCliente().getPessoaId() : 0);
                    credito.setValor(diferencaCredito);
                    credito.setRegistroUnicoId(Global.venda.getVendaUnicoId());
                    credito.setTipoRegistro(4);
                    credito.setCodBarras(retornoRecebimento.getCreditosSelecionados().get(0).getCodBarras());
                    credito = TrocaMercadoriaService.adicionarPessoaCredito(credito);

                    if (credito != null && !credito.getCodBarras().equalsIgnoreCase("") && credito.getPessoaId() == 0) {
                        ImprimirGeral.imprimirCredito(credito);
                    }
                } catch (Exception e) {
                    VeloLog.logErro("Erro ao gerar o crédito restante", e);
                    JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Não foi possível gerar o crédito restante de R$ " + Global.formataValor.format(diferencaCredito), "Atenção", JOptionPane.WARNING_MESSAGE);
                }
            } else if (diferencaCredito.compareTo(BigDecimal.ZERO) == 0) { // Atualiza o valor dos creditos utilizados
                try {
                    for (int indiceCredito = 0; indiceCredito < retornoRecebimento.getCreditosSelecionados().size(); indiceCredito++) {
                        TrocaMercadoriaService.gravaUtilizacaoCreditoCodBarras(retornoRecebimento.getCreditosSelecionados().get(indiceCredito).getCodBarras());
                    }
                } catch (Exception e) {
                    VeloLog.logErro("Erro ao gravar a utilização dos créditos", e);
                    JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Não foi possível registrar a utilização dos créditos", "Atenção", JOptionPane.WARNING_MESSAGE);
                }
            }
        }

    }

    /**
     * Returns the selected credits' total minus the amount received through form id 8 or any
     * gift-card form. Example: credits of 50.00 and 30.00 against a 60.00 credit payment return
     * 20.00 left over; an 80.00 payment returns zero.
     */
    private static BigDecimal verificaDiferencaCreditosLancados(RetornoRecebimento retornoRecebimento) {
        BigDecimal totalCreditoLancado = BigDecimal.ZERO;
        BigDecimal totalCreditoFP = BigDecimal.ZERO;
        for (PessoaCredito credito : retornoRecebimento.getCreditosSelecionados()) {
            totalCreditoLancado = totalCreditoLancado.add(credito.getValor());
        }
        for (VendaRecebimento fr : retornoRecebimento.getRecebimentos()) {
            if (fr.getFormaRecebimento().getFormaRecebimentoId() == 8 || fr.getFormaRecebimento().getIsGiftCard() == 1) {
                totalCreditoFP = totalCreditoFP.add(fr.getValorRecebido());
            }
        }
        return totalCreditoLancado.subtract(totalCreditoFP);
    }

    /**
     * Receives account installments only with no coupon open and when the user's receipt access
     * flag is exactly 1. Change from Global.contaRecebimento is shown after the dialog only when
     * it is non-null and above zero.
     */
    public static void abrirRecebimentoConta() {
        if (!Global.cupomAberto) {
            if (Global.usuarioConectado.getIsAcessoRecebimentoPDV() != 1) {
                JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Usuário não possui permissão para receber parcelas.", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            RecebimentoParcela recebimentoParcela = new RecebimentoParcela(PrincipalView.getPrincipal(), true);
            recebimentoParcela.abreRecebimento();
            recebimentoParcela.setVisible(true);
            if (Global.contaRecebimento != null && Global.contaRecebimento.getValorTroco() != null && Global.contaRecebimento.getValorTroco().compareTo(BigDecimal.ZERO) == 1) {
                PrincipalController.setTextoDescricao("<html><body><center>Troco<br>" + Global.formataDinheiro.format(Global.contaRecebimento.getValorTroco()) + "</center></body></html>");
            }
        }
    }

    /**
     * Cancels one sold item. The target is chosen in rising priority: first the item from
     * carregaItemVendido(0), then the selected grid row if it is not cancelled, then numItem when
     * it is above zero and that item is not cancelled. Global.isCancelarItem is reset before the
     * CancelarItem dialog and read after it to learn whether cancellation was confirmed.
     */
    public static void removeItem(int numItem) {
        if (PrincipalController.existeItemVendido()) {
            Global.itemCancelar = PrincipalController.carregaItemVendido(0).getNumItem();
            Global.isCancelarItem = false;
            if (PrincipalView.getPrincipal().dgItens.getSelectedRow() > -1 && PrincipalView.getPrincipal().dgItensTableModel.getItemCupom(PrincipalView.getPrincipal().dgItens.getSelectedRow()).getIsCancelado() == 0) {
                Global.itemCancelar = PrincipalView.getPrincipal().dgItensTableModel.getItemCupom(PrincipalView.getPrincipal().dgItens.getSelectedRow()).getNumItem();
            }
            if (numItem > 0 && PrincipalView.getPrincipal().dgItensTableModel.getItemCupomByNumItem(numItem).getIsCancelado() == 0) {
                Global.itemCancelar = numItem;
            }

            // Same supervisor override as in cancelarVenda, using the product-cancel flag. Here
            // the authorizing user is not recorded.
            boolean isPermissaoCancelar = false;
            if (Global.usuarioConectado.getIsCancelarProduto() == 1) {
                isPermissaoCancelar = true;
            } else {
                Object[] options = {"Ok", "Senha para liberação"};
                int i = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(), "Você não possui permissão para cancelar itens da venda", "Atenção",
                        JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
                        null, options, options[0]);
                if (i == 1) {
                    SenhaLiberacao senhaLiberacao = new SenhaLiberacao(PrincipalView.getPrincipal(), true);
                    senhaLiberacao.abreSenhaLiberacao();
                    senhaLiberacao.setVisible(true);
                    if (senhaLiberacao.usuarioSupervisor != null) {
                        if (senhaLiberacao.usuarioSupervisor.getIsCancelarProduto() == 1) {
                            isPermissaoCancelar = true;
                        } else {
                            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Usuário não possui permissão para cancelar itens da venda", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                }

            }
            if (isPermissaoCancelar) {
                CancelarItem ci = new CancelarItem(PrincipalView.getPrincipal(), true);
                ci.setVisible(true);
                // A declined dialog resets the target to 0. On confirmation, the matching grid row
                // is marked cancelled and persisted together with its kit rows, and its in-memory
                // kit components are marked as well. A row that is already cancelled only gets a
                // message.
                if (!Global.isCancelarItem) {
                    Global.itemCancelar = 0;
                } else if (Global.isCancelarItem && Global.itemCancelar > 0) {
                    PrincipalView.getPrincipal().dgItensTableModel.getLinhas().stream()
                            .filter(it -> (it.getNumItem() == Global.itemCancelar)).forEachOrdered(it -> {
                                if(it.getIsCancelado() == 0){
                                    it.setIsCancelado(1);
                                    VendaProdutoDAO.cancelarProdutoVenda(it);
                                    VendaProdutoDAO.cancelarVendaProdutoKit(it.getNumItem(), Global.venda.getVendaUnicoId());
                                    if (it.getVendaProdutoKit() != null && !it.getVendaProdutoKit().isEmpty()) {
                                        for (int itemKit = 0; it.getVendaProdutoKit().size() > itemKit; itemKit++) {
                                            it.getVendaProdutoKit().get(itemKit).setIsCancelado(1);
                                        }
                                    }
                                } else {
                                    PrincipalController.setTextoDescricao("Item já cancelado :(");
                                }
                            });
                }
            }
            VendaController.limparCamposItem();
        }
    }

    /**
     * Applies the discount chosen in DescontoItem to the item in memory only, with no database
     * write. If no discount was entered, the item's unit and total discount are set to zero.
     */
    public static void abrirDescontoItem(VendaProduto item) {
        try {
            DescontoItem descontoItem = new DescontoItem(PrincipalView.getPrincipal(), true, item);
            descontoItem.setVisible(true);
            if (descontoItem.isLancouDesconto) {
                item.lancarDesconto(descontoItem.valorDescontoUnitario, descontoItem.valorDescontoTotal, descontoItem.valorUnitarioFinal);
            } else {
                item.setValorDescontoUnitario(BigDecimal.ZERO);
                item.setValorDescontoTotal(BigDecimal.ZERO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles an item's discount and saves the result. With a discount present, the user confirms
     * its removal. Only Não (index 1) aborts, so closing the dialog, which returns -1, also
     * removes the discount. Without a discount, the dialog's values are applied and saved. Both
     * paths that go ahead refresh the grid and reset the item fields.
     */
    public static void abrirDescontoItemLancado(VendaProduto item) {
        if (item.getValorDescontoTotal().compareTo(BigDecimal.ZERO) == 1) {
            Object[] options = {"Sim", "Não"};
            int i = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(), "O desconto anterior será removido.\nDeseja continuar?", "Atenção",
                    JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
                    null, options, options[0]);
            if (i == 1) {
                return;
            }
            item.limparDesconto();
            VendaProdutoDAO.descontoProdutoVenda(item, false);
        } else {
            try {
                DescontoItem descontoItem = new DescontoItem(PrincipalView.getPrincipal(), true, item);
                descontoItem.setVisible(true);
                if (descontoItem.isLancouDesconto) {
                    item.lancarDesconto(descontoItem.valorDescontoUnitario, descontoItem.valorDescontoTotal, descontoItem.valorUnitarioFinal);
                    VendaProdutoDAO.descontoProdutoVenda(item, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        VendaController.limparCamposItem();
        PrincipalView.getPrincipal().dgItens.updateUI();
    }

    /**
     * The same toggle for surcharges, with two differences: Global.itemAcrescimo is set before
     * AcrescimoItem opens, and success is read from Global.isLancouAcrescimo rather than from a
     * dialog field.
     */
    public static void abrirAcrescimoItemLancado(VendaProduto item) {
        if (item.getValorAcrescimoTotal().compareTo(BigDecimal.ZERO) == 1) {
            Object[] options = {"Sim", "Não"};
            int i = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(), "O acréscimo anterior será removido.\nDeseja continuar?", "Atenção",
                    JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
                    null, options, options[0]);
            if (i == 1) {
                return;
            }
            item.limparAcrescimo();
            VendaProdutoDAO.acrescimoProdutoVenda(item);
        } else {
            Global.itemAcrescimo = item;
            try {
                AcrescimoItem acrescimoItem = new AcrescimoItem(PrincipalView.getPrincipal(), true, item);
                acrescimoItem.setVisible(true);
                if (Global.isLancouAcrescimo) {
                    item.lancarAcrescimo(acrescimoItem.valorAcrescimoUnitario, acrescimoItem.valorAcrescimoTotal, acrescimoItem.valorUnitarioFinal);
                    VendaProdutoDAO.acrescimoProdutoVenda(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        VendaController.limparCamposItem();
        PrincipalView.getPrincipal().dgItens.updateUI();
    }

    /**
     * Assembles a full sale from the local database: header, NFC-e record, items, payments and kit
     * items, all loaded by the same unique id. The sync methods below call it in a worker thread,
     * so it sees the database as it is when the worker runs.
     */
    public static Venda listarVendaLocal(String vendaUnicoId) {
        Venda venda = VendaDAO.getByVendaId(vendaUnicoId, null, false);
        venda.setVendaNFCe(VendaNFCeDAO.carregarNFCe(vendaUnicoId));
        venda.setItens(VendaProdutoDAO.getVendaProdutoByVendaId(vendaUnicoId));
        venda.setRecebimentos(VendaRecebimentoDAO.getVendaRecebimentoByVendaId(vendaUnicoId));
        venda.setItensKit(VendaProdutoDAO.getVendaProdutoKitByVendaId(vendaUnicoId));
        return venda;
    }

    /**
     * Queues the sale for upload by storing a VeloPdvSincApi record that holds the JSON from
     * VendaSincMapper and operation 1; this method only writes that record. Pre-sale ids are
     * attached only when pre-sales are not local. Errors inside the worker are kept by the
     * SwingWorker and are not reported.
     */
    public static void gravarVendaApi(String vendaUnicoId, List<String> prevendasId) {
        try {
            SwingWorker sw1 = new SwingWorker() {
                @Override
                protected String doInBackground() throws Exception {
                    Venda venda = listarVendaLocal(vendaUnicoId);
                    if (!Global.isPreVendaLocal) {
                        venda.setPrevendasId(prevendasId);
                    }
                    SincApiDAO.gravar(new VeloPdvSincApi(JacksonUtils.toJson(VendaSincMapper.toRequest(venda)), TipoSincronismoApi.venda, 1));
                    return "";
                }
            };
            sw1.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as gravarVendaApi with operation 2 and no pre-sale ids.
     */
    public static void cancelarVendaApi(String vendaUnicoId) {
        try {
            SwingWorker sw1 = new SwingWorker() {
                @Override
                protected String doInBackground() throws Exception {
                    Venda venda = listarVendaLocal(vendaUnicoId);
                    SincApiDAO.gravar(new VeloPdvSincApi(JacksonUtils.toJson(VendaSincMapper.toRequest(venda)), TipoSincronismoApi.venda, 2));
                    return "";
                }
            };
            sw1.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as cancelarVendaApi with operation 3.
     */
    public static void atualizarVendaApi(String vendaUnicoId) {
        try {
            SwingWorker sw1 = new SwingWorker() {
                @Override
                protected String doInBackground() throws Exception {
                    Venda venda = listarVendaLocal(vendaUnicoId);
                    SincApiDAO.gravar(new VeloPdvSincApi(JacksonUtils.toJson(VendaSincMapper.toRequest(venda)), TipoSincronismoApi.venda, 3));
                    return "";
                }
            };
            sw1.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gives the sale the next delivery number from section NUMERACAO_PEDIDO, key SEQ, of VELO.INI,
     * cycling from 1 to 999. A missing or unreadable value starts at 1. Example: a stored 999
     * gives 1000, which wraps to 1. A failed database insert is ignored, yet the INI value still
     * advances, so that number is skipped.
     */
    private static void adicionaSequenciaPedido() {
        IniFiles ini = new IniFiles("VELO.INI");
        int sequencia;
        try {
            sequencia = ini.getInt("NUMERACAO_PEDIDO", "SEQ") + 1;
        } catch (Exception e) {
            sequencia = 1;
        }
        if (sequencia > 999) {
            sequencia = 1;
        }
        try {
            VendaDAO.insereSenhaEntrega(Integer.toString(sequencia), Global.venda);
        } catch (Exception e) {
        }
        ini.setInt("NUMERACAO_PEDIDO", "SEQ", sequencia);
    }

    /**
     * Lets the user pick serial numbers for the product. It returns 1 only when the first button
     * confirms the selection, after copying the chosen serial's text, id and object onto produto.
     * Any other outcome returns 0.
     */
    public static int pesquisarSerial(String pesquisa, Produto produto, int produtoGradeId, boolean limparTela, int quantidade) {
        PesquisaSerial pesquisaSerial = new PesquisaSerial(PrincipalView.getPrincipal(), true);
        pesquisaSerial.abrePesquisa("", produto, produtoGradeId, quantidade);
        pesquisaSerial.setVisible(true);
        if (Global.listaSerialSelecionados.size() > 0) {
            Object[] options = {"Confirmar seleção", "Cancelar"};
            int i = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(),
                    "Confirma a seleção deste(s) número(s) de serial?",
                    "Atenção",
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.INFORMATION_MESSAGE,
                    null,
                    options,
                    options[0]);

            switch (i) {
                case 0:
                    produto.setSerial(PesquisaSerial.getSerialSelecionado().getSerial());
                    produto.setProdutoSerialId(PesquisaSerial.getSerialSelecionado().getProdutoSerialId());
                    produto.setProdutoSerial(PesquisaSerial.getSerialSelecionado());
                    pesquisaSerial.setVisible(false);
                    return 1;
                case 2:
                    Global.listaSerialSelecionados.clear();
                    return 0;
                default:
                    break;
            }
        }

        return 0;
    }

    /**
     * Sells a product by money amount. The value typed in QtdPorValorTotal goes into
     * Global.precoParaQtd, a product search opens, and VendaController.vender runs with the chosen
     * code. A value of zero or less stops with a message. An empty search result resets
     * precoParaQtd to zero.
     */
    public static void qtdPorValorTotal() {
        QtdPorValorTotal qtdValorTotal = new QtdPorValorTotal(PrincipalView.getPrincipal(), BigDecimal.ZERO);
        qtdValorTotal.setVisible(true);
        if (qtdValorTotal.isLancouQtdValorTotal) {
            Global.precoParaQtd = qtdValorTotal.valorQtdValorTotal;
            if (Global.precoParaQtd.compareTo(BigDecimal.ZERO) <= 0) {
                JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Valor não pode ser igual ou menor que zero.", "", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            String codBarrasPesquisa = PrincipalController.abrePesquisaProduto(PrincipalView.getPrincipal(), PrincipalView.getPrincipal().txtCodBarras.getText());
            if (!codBarrasPesquisa.equalsIgnoreCase("")) {
                VendaController.vender(codBarrasPesquisa, false);
            } else {
                Global.precoParaQtd = BigDecimal.ZERO;
            }
        }
    }

    /**
     * Scanntech: Verifica o Desconto Promocional da Scanntech
     */
    private static boolean verificaScanntechPromocao() {
        // Finds the promotions the sale qualifies for and applies them, returning true only when
        // discounts were applied. It does nothing once Global.isDescontoScanntechAplicado is set.
        // Payment-form promotions have the entries from getBinesById_promocao added to
        // Global.listaBines.
        if (!Global.isAtivoScanntech) {
            return false;
        }
        if (Global.isDescontoScanntechAplicado) {
            return false;
        }
        List<ScanntechProduto> itensScanntech = ScanntechDAO.getDescontoScanntechPedidoId(Global.venda.getVendaUnicoId());

        if (!itensScanntech.isEmpty()) {
            int isFormasPago = 0;
            List<ScanntechProduto> promocoesValidas = verificaScanntechCupom(itensScanntech);
            for (int promofp = 0; promocoesValidas.size() > promofp; promofp++) {
                if (promocoesValidas.get(promofp).getIsFormaPago() == 1) {
                    isFormasPago = 1;
                    Global.listaBines.addAll(ScanntechDAO.getBinesById_promocao(promocoesValidas.get(promofp).getId_promocao()));
                }
            }

            // With no sale discount, no surcharge and no price table, the promotions are applied
            // without asking. Otherwise the user is asked. Sim removes the price table, reprices
            // the items and flags the manual discounts on promotion items for removal. Não shows a
            // message and applies nothing.
            if (promocoesValidas != null && Global.venda.getDescontoTotalVenda().compareTo(BigDecimal.ZERO) == 0 && Global.venda.getAcrescimoTotalVenda().compareTo(BigDecimal.ZERO) == 0 && Global.tabelaPreco == null) {
                Global.isScanntech = true;
            } else {
                Object[] options = {"Sim", "Não"};
                int i = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(), "Itens com possibilidade de desconto promocional Scanntech.\nDeseja aplicar estes descontos?\n \nA aplicação desse desconto remove tabelas de preço ou descontos adicionados manualmente nos itens com promoção scanntech.\nItens que não têm promoção Scanntech permanecem com seus descontos adicionados. ", "Atenção",
                        JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
                        null, options, options[0]);
                if (i == 0) {
                    PrincipalView.getPrincipal().lblTabelaPreco.setText("Sem tabela definida (Ctrl + F3)");
                    Global.venda.setIsTipoPreco(0);
                    Global.tabelaPreco = null;
                    Global.venda.setProdutoTabelaPrecoId(0);
                    Global.venda.setDescontoTabelaPreco(BigDecimal.ZERO);
                    Global.venda.setPercentualPreco(BigDecimal.ZERO);
                    Global.venda.setTabelaPreco("");
                    atualizarItensTabelaPreco();
                    Global.isRemoverDescontoManualItensScanntech = true;
                    Global.isScanntech = true;
                } else {
                    JOptionPane.showMessageDialog(null, "Nenhum desconto Scanntech aplicado.", "Atenção", JOptionPane.ERROR_MESSAGE);
                    Global.isScanntech = false;
                }
            }
            // isScanntech is global and is set on every path above, so here it reflects this call.
            if (Global.isScanntech) {
                aplicaPromocoesScanntech(promocoesValidas);
                return true;
            }
        }
        return false;
    }

    /**
     * Scanntech: Funcao para fazer o calculo da promocao, se a qtd minima foi
     * vendida
     */
    private static List<ScanntechProduto> verificaScanntechCupom(List<ScanntechProduto> listaProdutos) {
        // Collapses promotion rows into one row per promotion that reaches its minimum. Rows are
        // grouped by id_promocao, and each row's codBarras is replaced by the group's quoted,
        // comma-joined codes. A group whose summed qtdVendida is below its first row's qtdMin is
        // dropped. Example: rows A (1 sold at 10.00) and B (2 sold at 10.00) in promotion 7 with
        // minimum 3 become one row with codBarras 'A','B' and qtdVendida 3.
        List<ScanntechProduto> origem = listaProdutos;

        Map<Integer, List<ScanntechProduto>> agrupadoPorPromocao = origem.stream()
                .collect(Collectors.groupingBy(
                        ScanntechProduto::getId_promocao,
                        Collectors.collectingAndThen(
                                Collectors.toList(),
                                lista -> {
                                    String codsConcatenados = "'" + lista.stream()
                                            .map(ScanntechProduto::getCodBarras)
                                            .collect(Collectors.joining("','")) + "'";
                                    lista.forEach(p -> p.setCodBarras(codsConcatenados));
                                    return lista;
                                }
                        )
                ));

        List<ScanntechProduto> resultadoFiltrado = agrupadoPorPromocao.entrySet().stream()
                .flatMap(entry -> {
                    List<ScanntechProduto> lista = entry.getValue();

                    int somaQtdVendida = lista.stream()
                            .mapToInt(ScanntechProduto::getQtdVendida)
                            .sum();

                    int qtdMin = lista.get(0).getQtdMin();

                    if (somaQtdVendida < qtdMin) {
                        return java.util.stream.Stream.empty();
                    }

                    // For type 2, each row's unit value becomes the group's total sold value
                    // (30.00 in the example), which aplicaPromocoesScanntech uses as the
                    // percentage base. Every row gets the summed quantity.
                    BigDecimal valorTotal = (BigDecimal) lista.stream()
                            .map(p -> p.getValorUnitarioOriginal()
                            .multiply(BigDecimal.valueOf(p.getQtdVendida())))
                            .reduce(BigDecimal.ZERO, BigDecimal::add);

                    lista.forEach(p -> {
                        if (p.getTipoId() == 2) {
                            p.setValorUnitarioOriginal(valorTotal);
                        }
                        p.setQtdVendida(somaQtdVendida);
                    });

                    // Keeps one row per promotion id, the first met in the group; all rows now
                    // carry the same codes and quantity.
                    lista = lista.stream()
                            .collect(Collectors.toMap(
                                    ScanntechProduto::getId_promocao,
                                    p -> p,
                                    (existente, novo) -> existente))
                            .values().stream()
                            .collect(Collectors.toList());

                    return lista.stream();
                })
                .collect(Collectors.toList());
        return resultadoFiltrado;
    }

    /**
     * Scanntech: Funcao para adicionar o desconto nos produtos
     * vendidos dentro da promocao scanntech
     */

    public static void aplicaPromocoesScanntech(List<ScanntechProduto> promocoes) {
        // Computes and writes each promotion's discount, then reloads the sale. Payment-form
        // promotions are only stored in Global.listaPromocoesScanntechFormaPago, unless
        // isAplicarPromoScanntechFormaPago is set. In that case they are applied, and their total
        // is added to the earlier promotion discount instead of replacing it.
        BigDecimal valorTotalDesconto = BigDecimal.ZERO;
        for (int i = 0; promocoes.size() > i; i++) {
            List<Integer> vendaProdutoIdsForRatio = new ArrayList<>();
            if (promocoes.get(i).getIsFormaPago() == 1 && !Global.isAplicarPromoScanntechFormaPago) {
                Global.listaPromocoesScanntechFormaPago.add(promocoes.get(i));
            } else {
                if (Global.isRemoverDescontoManualItensScanntech) {
                    RemoverDescontoManualItensScanntech(promocoes.get(i).getCodBarras());
                }

                // The number of times the promotion fits, rounded down: 7 sold with a minimum of 3
                // gives 2. Type 3 with a minimum of 1 uses the whole quantity. A positive
                // limitePorVenda caps the count; for example, a count of 5 with a limit of 3
                // becomes 3.
                BigDecimal numPromocoes = (new BigDecimal(promocoes.get(i).getQtdVendida())).divide(new BigDecimal(promocoes.get(i).getQtdMin()), 0, RoundingMode.FLOOR);
                if (promocoes.get(i).getTipoId() == 3 && promocoes.get(i).getQtdMin() == 1) {
                    numPromocoes = new BigDecimal(promocoes.get(i).getQtdVendida());
                }
                if (promocoes.get(i).getLimitePorVenda() > 0) {
                    numPromocoes = (numPromocoes.intValue() < promocoes.get(i).getLimitePorVenda()) ? numPromocoes : BigDecimal.valueOf(promocoes.get(i).getLimitePorVenda());
                }
                BigDecimal valorPromocao = BigDecimal.ZERO;
                // Type 1: the unit value times the count, to two places, half down. Example: 4.50
                // times 2 gives 9.00.
                if (promocoes.get(i).getTipoId() == 1) { //Tipo de promocao Seleciona a qtd

                    valorPromocao = promocoes.get(i).getValorUnitarioOriginal().multiply(numPromocoes).setScale(2, RoundingMode.HALF_DOWN);
                }
                // Type 2: a percentage of the group total set in verificaScanntechCupom. A
                // precoDescuento of 50 becomes 0.50, so 30.00 gives 15.00. With a minimum above 1,
                // the base is scaled to the covered units. Example: a total of 70.00 over 7 sold
                // is 10.00 each; times minimum 3 times count 2 gives 60.00, and 50 percent of that
                // is 30.00.
                if (promocoes.get(i).getTipoId() == 2) { //Tipo de promocao Desconto na 2º Unidade - Velopdv
                    valorPromocao = promocoes.get(i).getValorUnitarioOriginal().multiply(promocoes.get(i).getPrecoDescuento().divide(new BigDecimal(100), 2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                }
                if (promocoes.get(i).getTipoId() == 2 && promocoes.get(i).getQtdMin() > 1) { //Tipo de promocao Desconto na 2ª unidade (Compre 3 pague 2 com desconto de 100% na 3º unidade)
                    BigDecimal valorRatio = promocoes.get(i).getValorUnitarioOriginal().divide(new BigDecimal(promocoes.get(i).getQtdVendida()), 2, RoundingMode.HALF_UP).multiply(new BigDecimal(promocoes.get(i).getQtdMin()).multiply(numPromocoes));
                    valorPromocao = valorRatio.multiply(promocoes.get(i).getPrecoDescuento().divide(new BigDecimal(100), 2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                }

                // Type 3: the unit value minus the offer price, times the count. With a minimum
                // above 1, this result is replaced below.
                if (promocoes.get(i).getTipoId() == 3) { //Tipo de promocao Preço de oferta Velopdv
                    valorPromocao = promocoes.get(i).getValorUnitarioOriginal().subtract(promocoes.get(i).getPrecoDescuento()).multiply(numPromocoes).setScale(2, RoundingMode.HALF_DOWN);
                }

                // Walks the promotion items in the order returned until count times minimum units
                // are covered. Full item values are added, and for the item that crosses the limit
                // only its covered units. Example: 2 units are needed; items of 1 and 3 units at
                // 5.00 add 5.00 and then 5.00 for one unit, giving 10.00. With an offer price of
                // 8.00 per set, the discount is 2.00. Each item reached goes into
                // vendaProdutoIdsForRatio.
                if (promocoes.get(i).getTipoId() == 3 && promocoes.get(i).getQtdMin() > 1) {  //Tipo de promocao Preço de oferta com adicao de 2 ou mais produtos

                    List<VendaProduto> itensPromocaoTipo3 = ScanntechDAO.carregaVendaProdutoPromocaoScanntechQtdAdicionada(promocoes.get(i).getId_promocao(), Global.venda.getVendaUnicoId());
                    BigDecimal numPromocoesQtdItens = (new BigDecimal(promocoes.get(i).getQtdMin())).multiply(numPromocoes);
                    BigDecimal qtdAdicionada = BigDecimal.ZERO;
                    BigDecimal valorProdutos = BigDecimal.ZERO;

                    for (int iCorridos = 0; itensPromocaoTipo3.size() > iCorridos; iCorridos++) {
                        if (numPromocoesQtdItens.compareTo(qtdAdicionada) > -1) {
                            qtdAdicionada = qtdAdicionada.add(itensPromocaoTipo3.get(iCorridos).getQuantidade());
                            if ((qtdAdicionada.compareTo(numPromocoesQtdItens) > 0)) {
                                BigDecimal itemDiferenca = itensPromocaoTipo3.get(iCorridos).getQuantidade().subtract(qtdAdicionada.subtract(numPromocoesQtdItens));
                                BigDecimal itemQtdReduzida = itensPromocaoTipo3.get(iCorridos).getValorUnitarioOriginal().multiply(itemDiferenca);
                                valorProdutos = valorProdutos.add(itemQtdReduzida);
                                BigDecimal difItensPromoQtdAdd = qtdAdicionada.subtract(itensPromocaoTipo3.get(iCorridos).getQuantidade());
                                if ((difItensPromoQtdAdd.compareTo(numPromocoesQtdItens) <= 0)) {
                                    vendaProdutoIdsForRatio.add(itensPromocaoTipo3.get(iCorridos).getVendaProdutoId());
                                }
                            } else {
                                valorProdutos = valorProdutos.add(itensPromocaoTipo3.get(iCorridos).getValorUnitarioOriginal().multiply(itensPromocaoTipo3.get(iCorridos).getQuantidade()));
                                vendaProdutoIdsForRatio.add(itensPromocaoTipo3.get(iCorridos).getVendaProdutoId());
                            }

                        }
                    }
                    valorPromocao = valorProdutos.subtract(promocoes.get(i).getPrecoDescuento().multiply(numPromocoes));

                }

                // For types 1 and 2, the same walk only collects the ids of the covered items,
                // which are passed with the discount to ScanntechDAO.
                if ((promocoes.get(i).getTipoId() == 1 || promocoes.get(i).getTipoId() == 2)) { //Esse For é apenas para verificar os itens compoem a promocao de compre x leve y e desconto na x unidade 

                    List<VendaProduto> itensPromocao = ScanntechDAO.carregaVendaProdutoPromocaoScanntechQtdAdicionada(promocoes.get(i).getId_promocao(), Global.venda.getVendaUnicoId());
                    BigDecimal numPromocoesQtdItens = (new BigDecimal(promocoes.get(i).getQtdMin())).multiply(numPromocoes);
                    BigDecimal qtdAdicionada = BigDecimal.ZERO;
                    for (int iCorridos = 0; itensPromocao.size() > iCorridos; iCorridos++) {
                        if (numPromocoesQtdItens.compareTo(qtdAdicionada) > -1) {
                            qtdAdicionada = qtdAdicionada.add(itensPromocao.get(iCorridos).getQuantidade());
                            if ((qtdAdicionada.compareTo(numPromocoesQtdItens) > 0)) {
                                BigDecimal difItensPromoQtdAdd = qtdAdicionada.subtract(itensPromocao.get(iCorridos).getQuantidade());
                                if ((difItensPromoQtdAdd.compareTo(numPromocoesQtdItens) <= 0)) {
                                    vendaProdutoIdsForRatio.add(itensPromocao.get(iCorridos).getVendaProdutoId());
                                }
                            } else {
                                vendaProdutoIdsForRatio.add(itensPromocao.get(iCorridos).getVendaProdutoId());
                            }
                        }
                    }

                }
                String vendaProdutoIds = "";
                if (vendaProdutoIdsForRatio.size() > 0) {
                    vendaProdutoIds = convertVendaProdutoIdsForRatio(vendaProdutoIdsForRatio);
                }

                // A negative result, as when the offer price is above the covered value, is raised
                // to zero.
                if (valorPromocao.compareTo(BigDecimal.ZERO) < 0) { //Se o valor da promocao estiver negativo, o minimo e zero
                    valorPromocao = BigDecimal.ZERO;
                }

                // The discount is handed to ScanntechDAO with the quoted barcode list and the
                // comma-joined item ids, which may be empty. The items with those barcodes are
                // then given the promotion price type.
                ScanntechDAO.carregaPercentualAcrescimoDescontoProdutosScanntech(valorPromocao, BigDecimal.ZERO, BigDecimal.ZERO, promocoes.get(i).getCodBarras(), vendaProdutoIds);

                ScanntechDAO.atualizaTipoPrecoProdutoScanntech(promocoes.get(i).getCodBarras());
                valorTotalDesconto = valorTotalDesconto.add(valorPromocao);
            }
        }

        // The sum over the non-deferred promotions is written to the sale. Global.venda is then
        // reloaded from the database, which replaces the in-memory object, so prevendasId is saved
        // first and put back.
        ScanntechDAO.atualizaVendaDescontoAplicado(Global.venda.getVendaUnicoId(), valorTotalDesconto);
        if (!Global.isAplicarPromoScanntechFormaPago) {
            Global.totalDescontoScanntechVenda = valorTotalDesconto;
        } else {
            Global.totalDescontoScanntechVenda = Global.totalDescontoScanntechVenda.add(valorTotalDesconto);
        }
        List<String> prevendasId = Global.venda.getPrevendasId();

        Global.venda = VendaDAO.getByVendaId(Global.venda.getVendaUnicoId());
        if (!prevendasId.isEmpty()) {
            Global.venda.setPrevendasId(prevendasId);
        }
        PrincipalView.getPrincipal().dgItens.updateUI();
        PrincipalView.getPrincipal().txtPrecoTotal.updateUI();
        // Marking the discount as applied stops verificaScanntechPromocao from running again for
        // this sale. In the payment-form pass, the pending list and the flag are reset before the
        // payment dialog reopens.
        Global.isDescontoScanntechAplicado = true;
        if (Global.isAplicarPromoScanntechFormaPago) {
            Global.listaPromocoesScanntechFormaPago = new ArrayList<>();
            Global.isAplicarPromoScanntechFormaPago = false;

            abrirRecebimento();
        }
    }

    /**
     * Scanntech: Funcao para Remover Desconto dos itens vendido manualmente
     * (Desconto ou Tabela de Preco) e que pertence a Promocao
     */
    private static void RemoverDescontoManualItensScanntech(String codBarras) {
        // Clears manual discounts and surcharges on the items whose barcode is in the quoted list
        // built by verificaScanntechCupom. Example: the text 'A','B' becomes the set {A, B}. Items
        // are reloaded first when the in-memory list is empty. Each matching item is cleared and
        // saved; the removed totals are only printed to standard output.
        if (Global.venda.getItens().isEmpty()) {
            Global.venda.setItens(VendaProdutoDAO.getVendaProdutoByVendaId(Global.venda.getVendaUnicoId()));
            PrincipalView.getPrincipal().dgItensTableModel.setLinhas(Global.venda.getItens());
        }
        Set<String> codsParaRemover = Arrays.stream(codBarras.split(","))
                .map(s -> s.replace("'", "").trim())
                .filter(s -> !s.isEmpty())
                .collect(Collectors.toSet());

        BigDecimal totalDescontoRemover = BigDecimal.ZERO;
        BigDecimal totalAcrescimoRemover = BigDecimal.ZERO;

        for (VendaProduto item : Global.venda.getItens()) {
            String codItem = item.getCodBarras();
            if (codsParaRemover.contains(codItem)) {
                totalDescontoRemover = totalDescontoRemover.add(item.getValorDescontoTotal());
                totalAcrescimoRemover = totalAcrescimoRemover.add(item.getValorAcrescimoTotal());
                item.limparDesconto();
                item.limparAcrescimo();
                VendaProdutoDAO.descontoProdutoVenda(item, false);
                VendaProdutoDAO.acrescimoProdutoVenda(item);
            }
        }

        VendaController.limparCamposItem();
        PrincipalView.getPrincipal().dgItens.updateUI();
        System.out.println("Desconto removido: " + totalDescontoRemover);
        System.out.println("Acrescimo removido: " + totalAcrescimoRemover);
    }

    /**
     * Joins the ids with commas and no spaces: [4, 9] gives "4,9". An empty list gives an empty
     * string, though the caller only passes non-empty lists.
     */
    public static String convertVendaProdutoIdsForRatio(List<Integer> ids) {
        String resultado = ids.stream()
                .map(String::valueOf)
                .collect(Collectors.joining(","));
        return resultado;
    }

    /**
     * Warns when the open register's cash balance is strictly above Global.valorAvisoSangria. Mode
     * 1 recommends a withdrawal and opens it only on Sim. Mode 2 states that a withdrawal is
     * mandatory and opens the screen directly. In both modes, the screen opens only with the
     * user's permission or a supervisor's release. Global.isAvisouSangria is set whether or not a
     * withdrawal happens.
     */
    public static void disparaAvisoSangria() {
        if (Global.avisoSangria > 0 && Global.valorAvisoSangria.compareTo(BigDecimal.ZERO) > 0) {
            BigDecimal valorDinheiro = CaixaDAO.verificaSaldoCaixaPedido(Global.caixaAbertura.getCaixaAberturaUnicoId());
            if (valorDinheiro.compareTo(Global.valorAvisoSangria) > 0) {
                switch (Global.avisoSangria) {
                    case 1:

                        String[] opcoes = {"Sim", "Não"};
                        int o = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(),
                                "O valor em caixa excedeu o limite recomendado.\n"
                                + "É recomendado realizar uma sangria.\n\n"
                                + "Deseja realizar a sangria agora?",
                                "Recomendação de Sangria",
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE,
                                null,
                                opcoes,
                                opcoes[1]);

                        if (o == 0) {
                            if (LiberacaoPermissaoUtil.possuiPermissaoFuncaoOuLiberacaoSupervisor(AcaoAtalho.SUPRIMENTO_SANGRIA)) {
                                abrirSuprimentoSangria();
                            }
                        }
                        Global.isAvisouSangria = true;
                        break;
                    case 2:

                        Global.isAvisouSangria = true;
                        JOptionPane.showMessageDialog(PrincipalView.getPrincipal(),
                                "O valor em caixa excedeu o limite permitido.\n"
                                + "Para continuar operando, é necessário realizar uma sangria.\n\n"
                                + "Você será direcionado para a tela de sangria.",
                                "Sangria Obrigatória",
                                JOptionPane.WARNING_MESSAGE);
                        if (LiberacaoPermissaoUtil.possuiPermissaoFuncaoOuLiberacaoSupervisor(AcaoAtalho.SUPRIMENTO_SANGRIA)) {
                            abrirSuprimentoSangria();
                        }
                        break;
                }
            }
        }
    }

}
