/*
 * Turns a key press on the main sale screen or the payment screen into a configured shortcut
 * action and runs it. teclasAtalho makes sure default shortcuts exist, ignores the key while the
 * barcode field is read-only, and applies main-screen guards for the arrow keys and Delete. It
 * then maps the key through Global.acaoPorAtalho, checks the action's scope with aceita and runs
 * it through exec. On the main screen, focus returns to the barcode field afterwards, except after
 * the quantity multiplier.
 */
package br.com.solravo.velopdv.geral;

import br.com.solravo.velopdv.geral.atalho.AcaoAtalho;
import br.com.solravo.velopdv.geral.atalho.AcaoExecutor;
import br.com.solravo.velopdv.geral.atalho.Atalho;
import br.com.solravo.velopdv.geral.atalho.AtalhoService;
import br.com.solravo.velopdv.visual.PrincipalView;

import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public class Atalhos {

    public enum Origem {
        Principal,
        Recebimento
    }

    /**
     * Returns the action id only when AcaoExecutor reports success, and 0 in every other case: a
     * guarded key, no mapping, an out-of-scope action or a failed execution all look the same to
     * the caller.
     */
    public static int teclasAtalho(KeyEvent evt, Origem origem) {

        AtalhoService.garantirPadrao();

        PrincipalView principal = PrincipalView.getPrincipal();
        // A read-only barcode field blocks every shortcut, and key code 10 is never looked up as a
        // shortcut here.
        if (!principal.txtCodBarras.isEditable() || evt.getKeyCode() == 10) {
            return 0;
        }

        /*
         * Guardas da tela principal: as setas levam o foco para a tabela de
         * itens (selecionando a primeira linha) e o Del com texto no campo de
         * codigo de barras nao dispara atalho.
         */
        if (origem == Origem.Principal) {
            // Both arrow branches apply only when a sale holds at least one item; with no sale or
            // an empty one, the arrows fall through to the shortcut lookup.
            if (evt.getKeyCode() == KeyEvent.VK_UP
                    && Global.venda != null && !Global.venda.getItens().isEmpty()) {
                if (evt.getSource() != principal.dgItens) {
                    principal.dgItens.requestFocus();
                    principal.dgItens.setRowSelectionInterval(0, 0);
                }
                return 0;
            }
            if (evt.getKeyCode() == KeyEvent.VK_DOWN
                    && Global.venda != null && !Global.venda.getItens().isEmpty()) {
                if (evt.getSource() != principal.dgItens) {
                    principal.dgItens.requestFocus();
                    principal.dgItens.setRowSelectionInterval(0, 0);
                }
                return 0;
            }
            // Plain Delete while the barcode field holds text is left to the field. An empty
            // field, or Delete with Alt or Ctrl, still reaches the lookup.
            if (evt.getKeyCode() == KeyEvent.VK_DELETE
                    && !evt.isAltDown()
                    && !evt.isControlDown()
                    && evt.getSource() instanceof JTextField
                    && ((JTextField) evt.getSource()).getName().equalsIgnoreCase("txtCodBarras")
                    && !((JTextField) evt.getSource()).getText().equalsIgnoreCase("")) {
                return 0;
            }
        }

        /*
         * Resolve a tecla pressionada no atalho correspondente. O asterisco
         * (inclusive shift+8) e tratado como o * do teclado numerico, que
         * aciona o multiplicador.
         */
        Atalho tecla = Atalho.de(evt);
        if (evt.getKeyCode() == KeyEvent.VK_ASTERISK
                || (evt.isShiftDown() && evt.getKeyCode() == KeyEvent.VK_8)) {
            tecla = Atalho.de(KeyEvent.VK_MULTIPLY);
        }

        AcaoAtalho acao = Global.acaoPorAtalho.get(tecla);

        if (acao != null && aceita(acao.getEscopo(), origem)) {

            int retorno = exec(acao, origem, evt);

            // The multiplier is excluded so that focus stays wherever that action placed it.
            if (origem == Origem.Principal && acao != AcaoAtalho.MULTIPLICADOR_QUANTIDADE) {
                principal.txtCodBarras.requestFocus();
            }

            return retorno;
        }

        // A key with no mapping, or one whose action is out of scope, still pulls focus back to
        // the barcode field on the main screen.
        if (origem == Origem.Principal) {
            principal.txtCodBarras.requestFocus();
        }

        return 0;
    }

    /**
     * Deriva a disponibilidade do atalho conforme a origem do evento.
     */
    private static boolean aceita(AcaoAtalho.Escopo escopo, Origem origem) {
        // GLOBAL actions fire from either origin. For example, a RECEBIMENTO action pressed on the
        // Principal screen gives false and the key is ignored; any other scope value is rejected.
        switch (escopo) {
            case GLOBAL:
                return true;
            case PRINCIPAL:
                return origem == Origem.Principal;
            case RECEBIMENTO:
                return origem == Origem.Recebimento;
            default:
                return false;
        }
    }

    private static int exec(AcaoAtalho acao, Origem origem, KeyEvent evt) {
        return AcaoExecutor.executar(acao, origem, evt) ? acao.getId() : 0;
    }
}
