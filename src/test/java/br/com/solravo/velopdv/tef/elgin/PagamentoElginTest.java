package br.com.solravo.velopdv.tef.elgin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.FormaRecebimento;
import br.com.solravo.velopdv.tef.ElevaTEFModelo;
import br.com.solravo.velopdv.tef.ElevaTEFTransacao;
import br.com.solravo.velopdv.tef.ElevaTEFUtils;
import br.com.solravo.velopdv.tef.visual.ElevaTEFCampo;
import br.com.solravo.velopdv.tef.visual.ElevaTEFOpcoes;
import br.com.solravo.velopdv.teste.FechaDialogos;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * O pagamento Elgin pelo que o Recebimento chama (ElevaTEFUtils.recebimentoTEF) com a E1_Tef01 de stubs/nativo, o
 * teste fazendo o operador nas coletas, e o estorno que o Del na linha do Recebimento abre. Precisa de um display (Xvfb).
 */
class PagamentoElginTest {

    private final Set<Window> respondidas = Collections.newSetFromMap(new IdentityHashMap<>());
    private final List<String> mensagens = new ArrayList<>();
    private Deque<String> respostas;

    @BeforeAll
    static void iniciar() {
        FechaDialogos.ativo = false;
        Global.isTEF = ElevaTEFModelo.ELGIN; // VELO.INI [TEF] HABILITAR=8
        ElevaTEFUtils.inicializarTEF();
    }

    @AfterAll
    static void voltar() {
        Global.isTEF = ElevaTEFModelo.NENHUM;
        FechaDialogos.ativo = true;
    }

    @BeforeEach
    void limpar() {
        ElevaTEFUtils.lstPagamentoTEFElgin.clear();
    }

    @Test
    void creditoEmTresVezesAprovadoEEstornadoPeloDelDaLinha() throws Exception {
        ElevaTEFTransacao transacao = pagar("Cartão de crédito", "Parcelado", "Estabelecimento", "3");

        assertEquals(List.of(), mensagens);
        assertTrue(transacao.isConcluida());
        ElevaTEFElginPagamento pago = ElevaTEFUtils.lstPagamentoTEFElgin.get(0);
        assertEquals(pago.getNSU_TEF(), transacao.getNSU());
        assertEquals(3, transacao.getNumParcelas());
        assertEquals(3, transacao.getModalidadePagamentoVelo(), "parcelado pelo estabelecimento");
        assertTrue(pago.getMsgViaCliente().contains("R$ 65,79"), pago.getMsgViaCliente());

        // Del na linha do recebimento (Recebimento.removerRecebimento): NSU, data e valor vão sem perguntar
        ElevaTEFElgin estorno = new ElevaTEFElgin((JFrame) null, true, BigDecimal.ZERO, "",
                ElevaTEFElginTipoOperacao.CANCELAMENTO_COM_DADOS, 0);
        EventQueue.invokeAndWait(() -> estorno.setVisible(true));

        assertEquals(List.of(), mensagens);
        assertTrue(estorno.isOperacaoOk(), "só uma compra confirmada pode ser cancelada");
        assertTrue(pago.isEstornoOrEstornado());
        assertTrue(ElevaTEFUtils.lstPagamentoTEFElgin.get(1).getMsgViaCaixa().contains("NSU ORIGINAL: " + pago.getNSU_TEF()));
    }

    @Test
    void pagamentoAbandonadoNaColetaNaoEntraNoRecebimento() throws Exception {
        ElevaTEFTransacao transacao = pagar("Cartão de crédito", null);

        assertFalse(transacao.isConcluida());
        assertTrue(ElevaTEFElgin.canceladoOperador);
        assertTrue(ElevaTEFUtils.lstPagamentoTEFElgin.isEmpty());
    }

    /** Paga 65,79 no cartão respondendo às coletas na ordem: a opção da lista ou o texto; null cancela (Esc). */
    private ElevaTEFTransacao pagar(String... coletas) throws Exception {
        respostas = new LinkedList<>(Arrays.asList(coletas));
        Thread operador = FechaDialogos.operador(this::responder);
        ElevaTEFTransacao[] transacao = new ElevaTEFTransacao[1];
        try { // no Recebimento, pelo clique na forma (na thread da tela)
            EventQueue.invokeAndWait(() -> transacao[0] = ElevaTEFUtils.recebimentoTEF(null,
                    new FormaRecebimento(2, "Cartão de Crédito", 2, 1), new BigDecimal("65.79"), 0));
            return transacao[0];
        } finally {
            operador.interrupt();
        }
    }

    private void responder() {
        for (Window w : Window.getWindows()) {
            if (!w.isShowing() || w instanceof ElevaTEFElgin || !respondidas.add(w)) {
                continue;
            }
            String resposta = respostas.poll();
            if (w instanceof ElevaTEFOpcoes) {
                ElevaTEFOpcoes menu = (ElevaTEFOpcoes) w;
                for (int i = 0; i < menu.lstOpcoes.getModel().getSize(); i++) {
                    if (resposta != null && menu.lstOpcoes.getModel().getElementAt(i).toString().endsWith(resposta)) {
                        menu.retInt = i + 1;
                    }
                }
                menu.cancelarTEF = resposta == null;
            } else if (w instanceof ElevaTEFCampo) {
                ((ElevaTEFCampo) w).ret = resposta;
                ((ElevaTEFCampo) w).cancelarTEF = resposta == null;
            } else if (w instanceof Dialog && ((Dialog) w).isModal()) {
                mensagens.add(((Dialog) w).getTitle());
            }
            w.dispose();
        }
    }
}
