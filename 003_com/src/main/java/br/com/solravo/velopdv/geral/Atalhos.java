/*
 * Maps keyboard shortcuts on the point-of-sale screens to actions and returns a numeric code for
 * the action taken, with 0 meaning none or handled in place. teclasAtalho acts only while the main
 * view's barcode field is editable and the key is not Enter. For origin Principal it first runs
 * the sale-screen shortcuts, where each branch either returns its own code or falls through to
 * refocus the barcode field. Both origins then share a second chain of customer, drawer, TEF and
 * support shortcuts. All state is read from and written to Global and to the main view obtained
 * through PrincipalView.getPrincipal().
 */
package br.com.solravo.velopdv.geral;

import br.com.solravo.velopdv.model.Pessoa;
import br.com.solravo.velopdv.pos.stone.ListarPedidosStone;
import br.com.solravo.velopdv.print.PrinterUtils;
import br.com.solravo.velopdv.visual.ConfiguracaoSuporte;
import br.com.solravo.velopdv.visual.InserirCliente;
import br.com.solravo.velopdv.visual.ListaDetalhesSincronismo;
import br.com.solravo.velopdv.visual.PrincipalView;
import br.com.solravo.velopdv.visual.ResumoCaixa;
import br.com.solravo.velopdv.visual.Sincronizacao;
import br.com.solravo.velopdv.visual.SincronizacaoEnvio;

import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Holds no state of its own; its only method is static and works through Global and the main view.
 */
public class Atalhos {
    /**
     * Tells teclasAtalho which screen raised the key: only Principal enables the sale-screen
     * chain, while Recebimento reaches only the shared chain, where F2 sets the chosen customer on
     * the sale directly.
     */
    public enum Origem {
        Principal,
        Recebimento
    }

    /**
     * Called with each key event; the caller gets 0 when nothing ran or the key was handled in
     * place, otherwise the code of the shortcut that ran (for example 5 for F5, 16 for Delete or a
     * quantity change).
     */
    public static int teclasAtalho(KeyEvent evt, Origem origem) {
        // Set only by the shared chain's F2 (3), Ctrl+End (19) and Alt+C (23) branches; every
        // other path returns its own code directly or leaves this at 0.
        int botao = 0;

        // Enter, and any key pressed while the barcode field is read-only, skips every shortcut
        // and yields 0.
        if (PrincipalView.getPrincipal().txtCodBarras.isEditable() && evt.getKeyCode() != KeyEvent.VK_ENTER) {
            // Numeric keypad digits and the asterisk key only pull focus back to the barcode field
            // on the sale screen, so the digits land there and 0 is returned.
            if (evt.getKeyCode() == KeyEvent.VK_SHIFT && evt.getKeyCode() >= KeyEvent.VK_0
                    && evt.getKeyCode() <= KeyEvent.VK_9
                    || evt.getKeyCode() >= KeyEvent.VK_NUMPAD0 && evt.getKeyCode() <= KeyEvent.VK_NUMPAD9
                    || evt.getKeyCode() == KeyEvent.VK_ASTERISK) {
                if (origem == Origem.Principal) {
                    PrincipalView.getPrincipal().txtCodBarras.requestFocus();
                }
            } else {
                if (origem == Origem.Principal) {
                    // Up or Down with a sale holding items: if the item grid already has the
                    // event, 0 is returned so the grid's own navigation moves the row; otherwise
                    // focus jumps to the grid with its first row selected.
                    if (evt.getKeyCode() == KeyEvent.VK_UP && Global.venda != null && !Global.venda.getItens().isEmpty()) {
                        if (evt.getSource() == PrincipalView.getPrincipal().dgItens) {
                            return 0;
                        } else {
                            PrincipalView.getPrincipal().dgItens.requestFocus();
                            PrincipalView.getPrincipal().dgItens
                                    .setRowSelectionInterval(0, 0);
                            return 0;
                        }
                    } else if (evt.getKeyCode() == KeyEvent.VK_DOWN && Global.venda != null
                            && !Global.venda.getItens().isEmpty()) {
                        if (evt.getSource() == PrincipalView.getPrincipal().dgItens) {
                            return 0;
                        } else {
                            PrincipalView.getPrincipal().dgItens.requestFocus();
                            PrincipalView.getPrincipal().dgItens
                                    .setRowSelectionInterval(0, 0);
                            return 0;
                        }
                    } else if (evt.getKeyCode() == KeyEvent.VK_DELETE && !evt.isAltDown() && !evt.isControlDown()) {
                        // Delete is left to the barcode field while that field still has text, so
                        // it edits the typed code; only an empty field calls Principal.removeItem
                        // with 0 and returns 16.
                        if ((evt.getSource() instanceof javax.swing.JTextField)
                                && ((JTextField) evt.getSource()).getName()
                                .equalsIgnoreCase("txtCodBarras")
                                && !((JTextField) evt.getSource()).getText().equalsIgnoreCase("")) {
                            return 0;
                        }
                        Principal.removeItem(0);
                        return 16;
                    } else if (evt.getKeyCode() == KeyEvent.VK_MULTIPLY
                            || evt.getKeyCode() == KeyEvent.VK_ASTERISK
                            || ((evt.isShiftDown()) && evt.getKeyCode() == KeyEvent.VK_8)) {

                        boolean isPermissaoQuantidade = false;
                        // Multiplier values 0 and 2 block quantity changes with a message; any
                        // other value goes on to the quantity entry below.
                        if (Global.bloquearMultiplicador == 0 || Global.bloquearMultiplicador == 2) {
                            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(),
                                    "Alteração de quantidades bloqueada nas configurações do sistema",
                                    "Atenção", JOptionPane.INFORMATION_MESSAGE);
                            return 0;
                        }
                        if (Global.bloquearMultiplicador != 0
                                || Global.bloquearMultiplicador != 2 || isPermissaoQuantidade) {
                            // With an empty barcode field, the quantity field is made focusable
                            // and editable, then focused with its text selected for manual entry.
                            if (PrincipalView.getPrincipal().txtCodBarras.getText().isEmpty()) {
                                PrincipalView.getPrincipal().txtQuantidade.setFocusable(true);
                                PrincipalView.getPrincipal().txtQuantidade.setEditable(true);
                                PrincipalView.getPrincipal().txtQuantidade.requestFocus();
                                PrincipalView.getPrincipal().txtQuantidade.selectAll();
                            } else {
                                BigDecimal tmpQtd;
                                try {
                                    // The barcode text is read as the quantity, with a comma
                                    // turned into a point: "2,5" becomes 2.5. Text that is not a
                                    // number, such as "abc", makes the constructor throw, which
                                    // clears the field and returns 0.
                                    tmpQtd = new BigDecimal(PrincipalView.getPrincipal().txtCodBarras
                                            .getText().replace(",", "."));
                                } catch (Exception e) {
                                    PrincipalView.getPrincipal().txtCodBarras.setText("");
                                    PrincipalView.getPrincipal().txtCodBarras.requestFocus();
                                    return 0;
                                }

                                // After a successful parse the barcode field is cleared for the
                                // next code, and the quantity field shows the value formatted by
                                // the fourth entry of Global.formataQtd.
                                PrincipalView.getPrincipal().txtCodBarras.setText("");
                                PrincipalView.getPrincipal().txtCodBarras.requestFocus();
                                PrincipalView.getPrincipal().txtQuantidade.setText(
                                        Global.formataQtd[3].format(tmpQtd));
                            }
                            isPermissaoQuantidade = false;
                            return 16;
                        }
                    } else if (evt.getKeyCode() == KeyEvent.VK_F3 && !evt.isAltDown() && !evt.isControlDown()) {
                        // Opens product search seeded with the current barcode text; a non-empty
                        // returned code is sold straight away, and 3 is returned whether or not
                        // anything was chosen.
                        String codBarrasPesquisa = PrincipalController.abrePesquisaProduto(PrincipalView.getPrincipal(),
                                PrincipalView.getPrincipal().txtCodBarras.getText());
                        if (!codBarrasPesquisa.equalsIgnoreCase("")) {
                            VendaController.vender(codBarrasPesquisa, false);
                        }
                        return 3;
                    } else if (evt.getKeyCode() == KeyEvent.VK_INSERT && !evt.isAltDown() && !evt.isControlDown()) {
                        // Insert alone opens supply or withdrawal and returns 11; Alt+Insert,
                        // checked next, opens payment withdrawal and returns 20.
                        Principal.abrirSuprimentoSangria();
                        return 11;
                    } else if (evt.getKeyCode() == KeyEvent.VK_INSERT && evt.isAltDown() && !evt.isControlDown()) {
                        Principal.abrirSangriaPagamento();
                        return 20;
                    } else if (evt.getKeyCode() == KeyEvent.VK_F2 && !evt.isAltDown() && evt.isControlDown()) {
                        // Ctrl+F2, Ctrl+F3, Ctrl+Alt+= and the Ctrl/Shift letter shortcuts further
                        // down set no code, so after their action they fall through to the refocus
                        // below and then to the shared chain, which none of them match.
                        Principal.pesquisarVendedor(true);
                    } else if (evt.getKeyCode() == KeyEvent.VK_F3 && !evt.isAltDown() && evt.isControlDown()) {
                        Principal.pesquisarTabelaPreco();
                    } else if (evt.getKeyCode() == KeyEvent.VK_F5 && !evt.isAltDown() && !evt.isControlDown()
                            && Global.venda != null
                            && Global.venda.getValorTotalVenda() != null
                            && Global.venda.getValorTotalVenda().compareTo(
                            new BigDecimal(0)) == 1) {
                        Principal.abrirRecebimento();
                        return 5;
                    } else if (evt.getKeyCode() == KeyEvent.VK_F4 && !evt.isAltDown() && !evt.isControlDown()) {
                        Principal.carregarVenda();
                        return 4;
                    } else if (evt.getKeyCode() == KeyEvent.VK_SUBTRACT && !evt.isAltDown() && !evt.isControlDown()) {
                        // Abrir desconto
                        Global.isAbrirDesconto = 1;
                        // The discount flag is raised, the barcode field cleared and the discount
                        // label shown; the discount itself is left to whatever reads
                        // Global.isAbrirDesconto, so 0 is returned.
                        PrincipalView.getPrincipal().txtCodBarras.setText("");
                        PrincipalView.getPrincipal().lblDesc.setVisible(true);
                        return 0;
                    } else if (evt.getKeyCode() == KeyEvent.VK_F8 && !evt.isControlDown() && !evt.isAltDown()) {
                        Principal.finalizarRapido();
                        return 8;
                    } else if (evt.getKeyCode() == KeyEvent.VK_F1 && !evt.isControlDown() && !evt.isAltDown()) {
                        Principal.abrirAjuda();
                        return 1;
                    } else if (evt.getKeyCode() == KeyEvent.VK_F6 && !evt.isControlDown() && !evt.isAltDown()) {
                        Principal.cancelarVenda();
                        return 6;

                    } else if (evt.getKeyCode() == KeyEvent.VK_F7 && !evt.isControlDown() && !evt.isAltDown()) {
                        Principal.deixarAguardando();
                        return 7;
                    } else if (evt.getKeyCode() == KeyEvent.VK_HOME && !evt.isControlDown() && !evt.isAltDown()
                            && !Global.cupomAberto) {
                        // Home opens the general configuration with 3 and Alt+End with 0, both
                        // returning 13 and both only while no coupon is open.
                        Principal.abrirConfiguracaoGeral(3);
                        return 13;
                    } else if (evt.getKeyCode() == KeyEvent.VK_END && evt.isControlDown() && evt.isAltDown()
                            && !Global.cupomAberto) {
                        // Ctrl+Alt+End opens the modal synchronization dialog only while no coupon
                        // is open; with a coupon open the key reaches the shared chain, whose
                        // Ctrl+End branch needs Alt up, so nothing runs.
                        Sincronizacao sic = new Sincronizacao(PrincipalView.getPrincipal(), true);
                        sic.setVisible(true);
                        return 14;
                    } else if (evt.getKeyCode() == KeyEvent.VK_EQUALS && !evt.isControlDown() && !evt.isAltDown()) {
                        // Marks the event consumed so later listeners and the component's default
                        // handling skip it before the register is closed.
                        evt.consume();
                        Principal.fecharCaixa();
                        return 15;
                    } else if (evt.getKeyCode() == KeyEvent.VK_F11 && !evt.isControlDown() && !evt.isAltDown()
                            && !Global.cupomAberto) {
                        Principal.abrirRecebimentoConta();
                        return 17;
                    } else if (evt.getKeyCode() == KeyEvent.VK_EQUALS && evt.isControlDown() && evt.isAltDown()) {
                        evt.consume();
                        Principal.abrirConfiguracaoCertificado();
                    } else if (evt.getKeyCode() == KeyEvent.VK_F9 && !evt.isControlDown() && !evt.isAltDown()) {
                        Principal.carregarPreVenda();
                        return 9;
                    } else if (evt.getKeyCode() == KeyEvent.VK_F9 && evt.isControlDown() && !evt.isAltDown()) {
                        Principal.carregarPreVendaLocal();
                        return 24;
                    } else if (evt.getKeyCode() == KeyEvent.VK_END && !evt.isControlDown() && evt.isAltDown()
                            && !Global.cupomAberto) {
                        Principal.abrirConfiguracaoGeral(0);
                        return 13;
                    } else if (evt.getKeyCode() == KeyEvent.VK_R && !evt.isControlDown() && evt.isAltDown()) {
                        Principal.reimprimirCarne();
                        return 21;
                    } else if (evt.getKeyCode() == KeyEvent.VK_R && evt.isControlDown() && !evt.isAltDown()
                            && !Global.cupomAberto) {
                        // Ctrl+R loads the cash summary search before the modal dialog is shown,
                        // and only while no coupon is open; Alt+R reprints the installment booklet
                        // instead.
                        ResumoCaixa rc = new ResumoCaixa(PrincipalView.getPrincipal(), true);
                        rc.abrePesquisa();
                        rc.setVisible(true);
                        return 25;
                    } else if (evt.getKeyCode() == KeyEvent.VK_N && evt.isControlDown() && evt.isShiftDown() && !Global.cupomAberto) {
                        ListaDetalhesSincronismo rc = new ListaDetalhesSincronismo(PrincipalView.getPrincipal(), true);
                        rc.setVisible(true);
                    } else if (evt.getKeyCode() == KeyEvent.VK_U && evt.isControlDown() && evt.isShiftDown() && !Global.cupomAberto) {
                        SincronizacaoEnvio se = new SincronizacaoEnvio(PrincipalView.getPrincipal(), true);
                        se.setVisible(true);
                    } else if (evt.getKeyCode() == KeyEvent.VK_T && evt.isControlDown() && !evt.isAltDown()) {
                        Principal.abrirTrocaMercadoria();
                    } else if (evt.getKeyCode() == KeyEvent.VK_K && evt.isControlDown() && evt.isShiftDown()) {
                        Principal.abrirNFCeDuplicidade();
                    } else if (evt.getKeyCode() == KeyEvent.VK_G && evt.isControlDown() && !evt.isShiftDown()
                            && !evt.isAltDown()) {
                        Principal.abrirValePresente();
                    } else if (evt.getKeyCode() == KeyEvent.VK_G && evt.isControlDown() && evt.isAltDown()) {
                        Principal.abrirValePresenteEmitido();
                    } else if (evt.getKeyCode() == KeyEvent.VK_Q && evt.isControlDown() && !evt.isShiftDown()
                            && !evt.isAltDown()) {
                        Principal.qtdPorValorTotal();
                    }
                    // Any sale-screen key that did not return, matched or not, sends focus back to
                    // the barcode field before the shared chain runs.
                    PrincipalView.getPrincipal().txtCodBarras.requestFocus();
                }

                // Shared chain, reached by both origins. On the sale screen it only sees keys the
                // chain above did not return for.
                if (evt.getKeyCode() == KeyEvent.VK_F2 && !evt.isAltDown() && !evt.isControlDown()) {
                    if (origem == Origem.Principal) {
                        Principal.adicionaClienteVenda(true);
                    } else {
                        // On the receiving screen F2 picks a customer through search and sets it
                        // on the current sale; during a gift card receipt the same customer is
                        // also kept as the gift card holder. A null result changes nothing, but 3
                        // is still returned.
                        Pessoa cliente = Principal.abrePesquisaCliente();
                        if (cliente != null) {
                            Global.venda.setCliente(cliente);
                            if (Global.isRecebimentoGiftCard) {
                                Global.pessoaGiftCard = cliente;
                            }
                        }
                    }
                    botao = 3;
                } else if (evt.getKeyCode() == KeyEvent.VK_END && evt.isControlDown() && !evt.isAltDown()) {
                    // Ctrl+End without Alt registers a customer and returns 19; Alt+C opens the
                    // customer insertion dialog and returns 23.
                    Principal.cadastrarCliente();
                    botao = 19;
                } else if (evt.getKeyCode() == KeyEvent.VK_C && !evt.isControlDown() && evt.isAltDown()) {
                    InserirCliente ic = new InserirCliente(PrincipalView.getPrincipal(), true);
                    ic.setVisible(true);
                    botao = 23;
                } else if (evt.getKeyCode() == KeyEvent.VK_END && !evt.isControlDown() && !evt.isAltDown()) {
                    // End without modifiers opens the cash drawer and returns 22; on the sale
                    // screen the End branches above all need Alt, so a plain End always gets here.
                    PrinterUtils.abrirGaveta();
                    return 22;
                } else if (evt.getKeyCode() == KeyEvent.VK_F12 && !evt.isControlDown() && !evt.isAltDown()) {
                    Principal.abrirObservacao();
                    return 12;
                } else if (evt.getKeyCode() == KeyEvent.VK_M && evt.isControlDown() && evt.isAltDown()) {
                    Principal.abrirAdministrativoTEF();
                    return 27;
                } else if (evt.getKeyCode() == KeyEvent.VK_S && evt.isControlDown() && evt.isAltDown()) {
                    ListarPedidosStone lps = new ListarPedidosStone(PrincipalView.getPrincipal(), true);
                    lps.setVisible(true);
                    return 28;
                } else if (evt.getKeyCode() == KeyEvent.VK_Q && evt.isControlDown() && evt.isShiftDown()) {
                    // The support configuration dialog opens only for a support user; anyone else
                    // gets no action and a result of 0.
                    if (Global.isUsuarioSuporte) {
                        ConfiguracaoSuporte rc = new ConfiguracaoSuporte(PrincipalView.getPrincipal(), true);
                        rc.setVisible(true);
                    }
                }
            }
        }

        // Reached only by the shared chain's F2, Ctrl+End and Alt+C branches, by keys that matched
        // nothing, or when the guard at the top was not met.
        return botao;
    }
}
