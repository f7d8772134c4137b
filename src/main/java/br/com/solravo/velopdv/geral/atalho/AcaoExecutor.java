/*
 * Turns a chosen AcaoAtalho into its effect on the point of sale. executar first asks
 * LiberacaoPermissaoUtil whether the function is allowed or released by a supervisor. Only then
 * does it switch on the action to call static methods of Principal, open dialogs parented on the
 * PrincipalView, or edit that view's fields directly. The Origem argument restricts several
 * actions to the main window, and flags in Global, mainly cupomAberto, gate many dialogs. The
 * KeyEvent may be null, so each consume call is guarded.
 */
package br.com.solravo.velopdv.geral.atalho;

import br.com.solravo.velopdv.geral.Atalhos.Origem;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.geral.LiberacaoPermissaoUtil;
import br.com.solravo.velopdv.geral.Principal;
import br.com.solravo.velopdv.geral.PrincipalController;
import br.com.solravo.velopdv.geral.VendaController;
import br.com.solravo.velopdv.model.Pessoa;
import br.com.solravo.velopdv.pos.stone.ListarPedidosStone;
import br.com.solravo.velopdv.print.PrinterUtils;
import br.com.solravo.velopdv.visual.ConfiguracaoAtalhos;
import br.com.solravo.velopdv.visual.ConfiguracaoSuporte;
import br.com.solravo.velopdv.visual.ConsultaPreco;
import br.com.solravo.velopdv.visual.FechamentosScanntech;
import br.com.solravo.velopdv.visual.ImpressaoPagamentoParcela;
import br.com.solravo.velopdv.visual.InserirCliente;
import br.com.solravo.velopdv.visual.ListaDetalhesSincronismo;
import br.com.solravo.velopdv.visual.PrincipalView;
import br.com.solravo.velopdv.visual.ResumoCaixa;
import br.com.solravo.velopdv.visual.Sincronizacao;
import br.com.solravo.velopdv.visual.VendasScanntech;

import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.swing.JOptionPane;

/**
 * Executa a acao associada a um atalho.
 */
public class AcaoExecutor {

    /**
     * The private constructor prevents instances, since the class holds only the static executar
     * method.
     */
    private AcaoExecutor() {
    }

    /**
     * Executa a acao, depois de verificar a permissao da funcao ou a liberacao
     * por supervisor.
     *
     * @param origem de onde o atalho foi acionado
     * @return false se a acao nao foi liberada; true caso contrario
     */
    public static boolean executar(AcaoAtalho acao, Origem origem, KeyEvent evt) {
        // The permission check comes first. When neither the function permission nor a supervisor
        // release is granted, no action runs and the caller gets false.
        if (!LiberacaoPermissaoUtil.possuiPermissaoFuncaoOuLiberacaoSupervisor(acao)) {
            if (evt != null) {
                // Marks the keystroke consumed so its source does not process it in the default
                // manner; evt may be null, hence the guard.
                evt.consume();
            }
            return false;
        }

        // Fetched once and used both as the parent of each dialog opened below and to reach the
        // main window's text fields and label.
        final PrincipalView principal = PrincipalView.getPrincipal();

        switch (acao) {
            case AJUDA:
                Principal.abrirAjuda();
                break;

            case PESQUISA_CLIENTE:
                // From the main window the customer is added through Principal; from any other
                // origin the search result is written straight into Global.venda.
                if (origem == Origem.Principal) {
                    Principal.adicionaClienteVenda(true);
                } else {
                    // fora da principal: vincula o cliente escolhido a venda
                    Pessoa cliente = Principal.abrePesquisaCliente();
                    // A null result leaves the sale's customer untouched; during a gift-card
                    // receipt the same person is also stored in Global.pessoaGiftCard.
                    if (cliente != null) {
                        Global.venda.setCliente(cliente);
                        if (Global.isRecebimentoGiftCard) {
                            Global.pessoaGiftCard = cliente;
                        }
                    }
                }
                break;

            case CONSULTA_PRECO:
                new ConsultaPreco(principal).setVisible(true);
                break;

            case PESQUISA_PRODUTO: {
                // The search starts from whatever is typed in the barcode field and returns a
                // code. An empty string sells nothing; any other code goes to
                // VendaController.vender with false.
                String codBarrasPesquisa = PrincipalController.abrePesquisaProduto(principal, principal.txtCodBarras.getText());
                if (!codBarrasPesquisa.equalsIgnoreCase("")) {
                    VendaController.vender(codBarrasPesquisa, false);
                }
                break;
            }

            case PESQUISA_VENDEDOR:
                Principal.pesquisarVendedor(true);
                break;

            case TABELA_PRECO:
                Principal.pesquisarTabelaPreco();
                break;

            case CANCELAR_ITEM:
                Principal.removeItem(0);
                break;

            case SUPRIMENTO_SANGRIA:
                Principal.abrirSuprimentoSangria();
                break;

            case SANGRIA_PAGAMENTO:
                Principal.abrirSangriaPagamento();
                break;

            // All three checks are needed: no sale, a null total, or a total of zero or less each
            // skip the receipt. A total of 12.50 compares as 1 against zero and opens it, while
            // 0.00 compares as 0 and does not.
            case FINALIZAR:
                // abre o recebimento somente se a venda tiver valor total positivo
                if (Global.venda != null
                        && Global.venda.getValorTotalVenda() != null
                        && Global.venda.getValorTotalVenda().compareTo(BigDecimal.ZERO) > 0) {
                    Principal.abrirRecebimento();
                }
                break;

            case FINALIZAR_RAPIDO:
                Principal.finalizarRapido();
                break;

            case CARREGAR_VENDA:
                Principal.carregarVenda();
                break;

            case CANCELAR_VENDA:
                Principal.cancelarVenda();
                break;

            case DEIXAR_AGUARDANDO:
                Principal.deixarAguardando();
                break;

            case PRE_VENDA:
                Principal.carregarPreVenda();
                break;

            case PRE_VENDA_LOCAL:
                Principal.carregarPreVendaLocal();
                break;

            case CONFIGURACAO_GERAL_SAT:
                // Like several cases below, this dialog opens only while Global.cupomAberto is
                // false; otherwise the case does nothing, yet executar still returns true.
                if (!Global.cupomAberto) {
                    Principal.abrirConfiguracaoGeral(0);
                }
                break;

            case FECHAR_CAIXA:
                // Both FECHAR_CAIXA and CONFIG_CERTIFICADO default to VK_EQUALS (the certificate
                // with CTRL+ALT), and both consume the event before their dialog runs.
                if (evt != null) {
                    evt.consume();
                }
                Principal.fecharCaixa();
                break;

            case CONFIG_CERTIFICADO:
				if (evt != null) {
					evt.consume();
				}
                Principal.abrirConfiguracaoCertificado();
                break;

            case RECEBIMENTO_CONTA:
                if (!Global.cupomAberto) {
                    Principal.abrirRecebimentoConta();
                }
                break;

            case SINCRONIZACAO:
                if (!Global.cupomAberto) {
                    Sincronizacao sinc = new Sincronizacao(principal, true);
                    sinc.setVisible(true);
                }
                break;

            case SINCRONIZACAO_PENDENTE:
                Principal.abrirSincronizacaoPendente();
                break;

            case SINCRONIZACAO_ENVIO:
                Principal.abrirSincronizacaoPendente();
                break;

            case LISTA_DETALHES_SINCRONISMO:
                if (!Global.cupomAberto) {
                    ListaDetalhesSincronismo lds = new ListaDetalhesSincronismo(principal, true);
                    lds.setVisible(true);
                }
                break;

            case RESUMO_CAIXA:
                if (!Global.cupomAberto) {
                    ResumoCaixa rc = new ResumoCaixa(principal, true);
                    // Data is loaded through abrePesquisa before the dialog is shown;
                    // IMPRESSAO_PAGAMENTO_PARCELA below uses the same order.
                    rc.abrePesquisa();
                    rc.setVisible(true);
                }
                break;

            case IMPRESSAO_PAGAMENTO_PARCELA:
                if (!Global.cupomAberto) {
                    ImpressaoPagamentoParcela cp = new ImpressaoPagamentoParcela(principal, true);
                    cp.abrePesquisa();
                    cp.setVisible(true);
                }
                break;

            case REIMPRIMIR_CARNE:
                Principal.reimprimirCarne();
                break;

            case VENDAS_SCANNTECH:
                if (!Global.cupomAberto) {
                    VendasScanntech vs = new VendasScanntech(principal, true);
                    vs.setVisible(true);
                }
                break;

            case FECHAMENTOS_SCANNTECH:
                if (!Global.cupomAberto) {
                    FechamentosScanntech fs = new FechamentosScanntech(principal, true);
                    fs.setVisible(true);
                }
                break;

            case TROCA_MERCADORIA:
                // Although TROCA_MERCADORIA has GLOBAL scope, it acts only from the main window
                // and with no receipt open.
                if (origem == Origem.Principal && !Global.cupomAberto) {
                    Principal.abrirTrocaMercadoria();
                }
                break;

            case MULTIPLICADOR_QUANTIDADE:
                // o multiplicador so se aplica na tela principal
                if (origem != Origem.Principal) {
                    // This break leaves the switch, so from other origins executar returns true
                    // having done nothing.
                    break;
                }
                // A bloquearMultiplicador value of 0 or 2 blocks the change and shows the warning;
                // any other value enables the multiplier.
                if (Global.bloquearMultiplicador != 0 && Global.bloquearMultiplicador != 2) {
                    // With no typed text, the quantity field is made focusable and editable, takes
                    // focus and has its content selected for the user to type over.
                    if (principal.txtCodBarras.getText().isEmpty()) {
                        principal.txtQuantidade.setFocusable(true);
                        principal.txtQuantidade.setEditable(true);
                        principal.txtQuantidade.requestFocus();
                        principal.txtQuantidade.selectAll();
                    } else {
                        BigDecimal tmpQtd;
                        try {
                            // The typed text is read as the quantity, with a comma accepted as the
                            // decimal separator. For example, "2,5" becomes 2.5, the barcode field
                            // is cleared and the quantity field shows 2.5 formatted by
                            // Global.formataQtd[3].
                            tmpQtd = new BigDecimal(principal.txtCodBarras.getText().replace(",", "."));
                        } catch (Exception e) {
                            // '*' sem quantidade valida apaga o codigo digitado
                            principal.txtCodBarras.setText("");
                            principal.txtCodBarras.requestFocus();
                            // This break exits the whole switch. For text like "7891abc" the
                            // quantity field keeps its value, and executar still returns true.
                            break;
                        }
                        principal.txtCodBarras.setText("");
                        principal.txtCodBarras.requestFocus();
                        principal.txtQuantidade.setText(Global.formataQtd[3].format(tmpQtd));
                    }
                } else {
                    JOptionPane.showMessageDialog(principal, "Alteração de quantidades bloqueada nas configurações do sistema", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                    principal.txtCodBarras.requestFocus();
                }
                break;

            case DESCONTO:
                if (origem == Origem.Principal) {
                    // Only from the main window does this raise the isAbrirDesconto flag, clear
                    // the barcode field and show the discount label; other origins do nothing here
                    // despite the GLOBAL scope.
                    Global.isAbrirDesconto = 1;
                    principal.txtCodBarras.setText("");
                    principal.lblDesc.setVisible(true);
                }
                break;

            case ACRESCIMO:
                if (origem == Origem.Principal) {
                    principal.abrirAcrescimoItemSelecionado();
                }
                break;

            case NFCE_DUPLICIDADE:
                Principal.abrirNFCeDuplicidade();
                break;

            case VALE_PRESENTE:
                Principal.abrirValePresente();
                break;

            case VALE_PRESENTE_EMITIDO:
                Principal.abrirValePresenteEmitido();
                break;

            case QTD_POR_VALOR_TOTAL:
                Principal.qtdPorValorTotal();
                break;

            case CADASTRAR_CLIENTE:
                Principal.cadastrarCliente();
                break;

            case INSERIR_CLIENTE: {
                InserirCliente ic = new InserirCliente(principal, true);
                ic.setVisible(true);
                break;
            }

            case GAVETA:
                PrinterUtils.abrirGaveta();
                break;

            case OBSERVACAO:
                Principal.abrirObservacao();
                break;

            case ADMIN_TEF:
                Principal.abrirAdministrativoTEF();
                break;

            case LISTAR_PEDIDOS_STONE: {
                ListarPedidosStone lps = new ListarPedidosStone(principal, true);
                lps.setVisible(true);
                break;
            }

            case CONFIG_SUPORTE:
                // Non-support users get no dialog and no message, though executar still returns
                // true.
                if (Global.isUsuarioSuporte) {
                    ConfiguracaoSuporte cs = new ConfiguracaoSuporte(principal, true);
                    cs.setVisible(true);
                }
                break;

            case CONFIGURAR_ATALHOS:
                if (!Global.cupomAberto) {
                    ConfiguracaoAtalhos ca = new ConfiguracaoAtalhos(principal, true);
                    ca.setVisible(true);
                }
                break;

            // FRETE and ABERTURA_CAIXA have no case and land here, so they pass the permission
            // check and return true without any effect.
            default:
                break;
        }
        // A true result means permission was granted, not that an action ran; guarded cases that
        // skip their work also reach this line.
        return true;
    }
}
