package br.com.solravo.velopdv.tef.dtef;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.FormaRecebimento;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.tef.ElevaTEFModelo;
import br.com.solravo.velopdv.tef.ElevaTEFTransacao;
import br.com.solravo.velopdv.tef.ElevaTEFUtils;
import br.com.solravo.velopdv.tef.visual.ElevaTEFCampo;
import br.com.solravo.velopdv.tef.visual.ElevaTEFOpcoes;
import br.com.solravo.velopdv.tef.visual.ElevaTEFValor;
import br.com.solravo.velopdv.teste.FechaDialogos;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Pagamento pelo D-TEF (a dposdrv de stubs/nativo) como o recebimento o chama (ElevaTEFUtils.recebimentoTEF), com o
 * dpos.ini que o PDV e a biblioteca leem na pasta de trabalho; o teste faz o operador nas janelas do TEF.
 */
class ElevaDTEFTest {

    @TempDir
    Path cupons;
    private final File dposIni = new File("C:\\Windows\\dpos.ini");
    private final Queue<String> respostas = new ConcurrentLinkedQueue<>();
    private final List<String> mensagens = new ArrayList<>();
    private final Map<Window, String> respondidas = new IdentityHashMap<>();
    private Thread operador;

    @BeforeEach
    void iniciar() throws Exception {
        Files.writeString(dposIni.toPath(), "[DIRETORIOS]\r\nCUPONS=" + cupons + "\r\n[EQUIPAMENTO]\r\nNumero PDV=7\r\n");
        Global.isTEF = ElevaTEFModelo.DTEF;
        Global.venda = new Venda();
        ElevaTEFUtils.inicializarTEF();
        FechaDialogos.ativo = false;
        operador = FechaDialogos.operador(this::responder);
    }

    @AfterEach
    void limpar() {
        operador.interrupt();
        FechaDialogos.ativo = true;
        dposIni.delete();
        new File("dposdrv-transacoes.txt").delete();
    }

    @Test
    void creditoParceladoAprovadoConfirmadoECanceladoNoAdministrativo() throws Exception {
        respostas.addAll(List.of("Cartão de crédito", "PARCELADO LOJA", "3"));
        ElevaTEFTransacao transacao = pagar(new BigDecimal("45.60"));

        assertTrue(transacao.isConcluida(), mensagens.toString());
        ElevaDTEFPagamento pago = ElevaTEFUtils.lstPagamentosDTEF.get(ElevaTEFUtils.lstPagamentosDTEF.size() - 1);
        assertEquals(3, transacao.getNumParcelas());
        assertEquals(3, pago.getTipoCartaoVelo(), "parcelado pela loja");
        assertEquals(pago.getCodigoAutorizacaoTransacao(), transacao.getNSU());
        assertTrue(pago.getMsgViaCliente().contains("VALOR: R$ 45,60"), pago.getMsgViaCliente());
        assertTrue(pago.getMsgViaCaixa().contains("NSU D-TEF: " + pago.getNSU_TEF()), pago.getMsgViaCaixa());
        ElevaTEFUtils.imprimeComprovantesTEF(false); // fim da venda: confirma

        respostas.addAll(List.of("CANCELAMENTO", pago.getNSU_TEF(), "45,60"));
        EventQueue.invokeAndWait(ElevaTEFUtils::adiministrativoTEF); // Ctrl+Alt+M

        assertEquals(List.of(), mensagens);
        ElevaDTEFPagamento cancelamento = ElevaTEFUtils.lstPagamentosDTEF.get(ElevaTEFUtils.lstPagamentosDTEF.size() - 1);
        assertEquals("CNC", cancelamento.getTipoRegistro());
        assertTrue(cancelamento.getMsgViaCliente().contains("NSU ORIGINAL: " + pago.getNSU_TEF()), cancelamento.getMsgViaCliente());
        assertEquals(-1, ElevaDTEFEvents.confirmaTransacao(pago.getNSU_TEF(), "CCR"), "a compra cancelada não se confirma mais");
    }

    @Test
    void pagamentoAbandonadoEDesfeitoNoInicioSeguinte() throws Exception {
        respostas.add("Cartão de débito");
        assertTrue(pagar(BigDecimal.TEN).isConcluida(), mensagens.toString());
        ElevaDTEFPagamento pago = ElevaTEFUtils.lstPagamentosDTEF.get(ElevaTEFUtils.lstPagamentosDTEF.size() - 1);

        ElevaTEFUtils.inicializarTEF(); // o recebimento foi abandonado sem confirmar e o PDV reiniciado

        assertEquals(-1, ElevaDTEFEvents.confirmaTransacao(pago.getNSU_TEF(), "CDB"), "desfeita no início");
    }

    /** O pagamento pelo recebimento, que o chama da thread da tela */
    private static ElevaTEFTransacao pagar(BigDecimal valor) throws Exception {
        ElevaTEFTransacao[] transacao = new ElevaTEFTransacao[1];
        EventQueue.invokeAndWait(() -> transacao[0] = ElevaTEFUtils.recebimentoTEF(null, new FormaRecebimento(), valor, 1));
        return transacao[0];
    }

    /**
     * O operador: escolhe nas listas, digita nos campos e fecha as mensagens (guardadas); a tela do D-TEF fica. Cada janela
     * leva uma resposta só, mesmo se ainda aparecer depois de fechada (as do D-TEF abrem fora da thread da tela).
     */
    private void responder() {
        for (Window w : Window.getWindows()) {
            if (!w.isShowing() || w instanceof ElevaDTEF || !(w instanceof JDialog) || !((Dialog) w).isModal()) {
                continue;
            }
            boolean nova = !respondidas.containsKey(w);
            String resposta = respondidas.computeIfAbsent(w, k -> k instanceof ElevaTEFOpcoes || k instanceof ElevaTEFCampo
                    || k instanceof ElevaTEFValor ? String.valueOf(respostas.poll()) : "");
            if (w instanceof ElevaTEFOpcoes) {
                ElevaTEFOpcoes menu = (ElevaTEFOpcoes) w;
                for (int i = 0; i < menu.lstOpcoes.getModel().getSize(); i++) {
                    if (menu.lstOpcoes.getModel().getElementAt(i).toString().contains(resposta)) {
                        menu.retInt = i + 1;
                        menu.ret = Integer.toString(i + 1);
                    }
                }
            } else if (w instanceof ElevaTEFCampo) {
                ((ElevaTEFCampo) w).ret = resposta;
            } else if (w instanceof ElevaTEFValor) {
                ((ElevaTEFValor) w).ret = resposta;
            } else if (nova) {
                Component c = ((JDialog) w).getContentPane().getComponent(0);
                mensagens.add(c instanceof JOptionPane ? String.valueOf(((JOptionPane) c).getMessage()) : w.getClass().getName());
            }
            w.dispose();
        }
    }
}
