package br.com.solravo.velopdv.tef.auttar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.dao.VendaDAOTest;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.geral.VendaController;
import br.com.solravo.velopdv.model.CaixaAbertura;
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
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * O modelo Auttar (tef/auttar) com a CTFClient de stubs/nativo/ctfclient.c: o pagamento de uma linha do recebimento
 * como o Recebimento o chama (ElevaTEFUtils.recebimentoTEF), com o teste fazendo o operador nos menus e campos do TEF.
 * Precisa do banco local (bash db/servidor.sh) e de um display (Xvfb).
 */
class ElevaTEFAuttarTest {

    private static CaixaAbertura caixa;
    private String vendaUnicoId;
    private final Deque<String> respostas = new ArrayDeque<>();
    private final List<String> mensagens = new ArrayList<>();

    @BeforeAll
    static void entrar() throws Exception {
        caixa = VendaDAOTest.entrarEAbrirCaixa();
        Global.isTEF = ElevaTEFModelo.AUTTAR; // VELO.INI [TEF] HABILITAR=6
        ElevaTEFAuttarEvents.configura();
    }

    @AfterAll
    static void sair() throws Exception {
        VendaDAOTest.apagarCaixa(caixa);
        new File("ctfclient.dat").delete(); // o que a CTFClient guardou na pasta de trabalho (a do teste)
    }

    @BeforeEach
    void vender() throws Exception {
        assertEquals(1, VendaDAOTest.vender("7891000000014", BigDecimal.ONE));
        vendaUnicoId = Global.venda.getVendaUnicoId();
        ElevaTEFUtils.lstPagamentosTEFAuttar = new ArrayList<>();
    }

    @AfterEach
    void limpar() throws Exception {
        FechaDialogos.ativo = true;
        ElevaTEFAuttarEvents.apagaArquivoTemporario();
        EventQueue.invokeAndWait(() -> VendaController.limpaTela(false, true));
        VendaDAOTest.apagarVenda(vendaUnicoId);
    }

    @Test
    void creditoParceladoAprovadoComNsuEComprovanteEConfirmado() throws Exception {
        ElevaTEFTransacao transacao = pagar(2, "12.34", "1", "2", "3"); // crédito, parcelado, 3 parcelas

        assertEquals(List.of(), mensagens);
        assertTrue(transacao.isConcluida());
        assertEquals(3, transacao.getModalidadePagamentoVelo());
        assertEquals(3, transacao.getNumParcelas());
        ElevaTEFAuttarPagamento pagamento = ElevaTEFUtils.lstPagamentosTEFAuttar.get(0);
        assertEquals(pagamento.getCodigoAutorizacaoTransacao(), transacao.getNSU());
        assertTrue(pagamento.getMsgViaCliente().contains("VALOR: R$ 12,34\nPARCELAS: 3\n"), pagamento.getMsgViaCliente());
        assertTrue(pagamento.getMsgViaCaixa().contains("NSU: " + pagamento.getNSU_TEF()), pagamento.getMsgViaCaixa());
        File pendente = new File(Global.venda.getVendaId() + ".auttar");
        assertTrue(pendente.exists(), "aprovada e à espera da confirmação");

        ElevaTEFAuttarEvents.finalizarTransacao("1", pagamento.getNum_trans(), pagamento.getData_cli());

        assertFalse(pendente.exists(), "a CTFClient confirmou a transação");
    }

    @Test
    void valorZeradoEPorElaRecusadoComAMensagemDaCtf() throws Exception {
        assertFalse(pagar(3, "0", "2", "1").isConcluida()); // débito à vista

        assertEquals(List.of("Dados de entrada inválidos."), mensagens);
        assertTrue(ElevaTEFUtils.lstPagamentosTEFAuttar.isEmpty());
    }

    /** A linha do recebimento paga pelo TEF na forma dada, com o operador respondendo, em ordem, os menus e campos. */
    private ElevaTEFTransacao pagar(int formaId, String valor, String... respostasOperador) throws Exception {
        respostas.addAll(Arrays.asList(respostasOperador));
        FormaRecebimento forma = Global.formasRecebimento.stream()
                .filter(f -> f.getFormaRecebimentoId() == formaId).findFirst().get();
        FechaDialogos.ativo = false;
        List<Window> respondidas = new ArrayList<>();
        Thread operador = FechaDialogos.operador(() -> responder(respondidas));
        ElevaTEFTransacao[] transacao = {null};
        try {
            EventQueue.invokeAndWait(() -> transacao[0] =
                    ElevaTEFUtils.recebimentoTEF(new JDialog(), forma, new BigDecimal(valor), 1));
        } finally {
            operador.interrupt();
        }
        return transacao[0];
    }

    /** Escolhe a opção do menu ou digita o campo (o que Enter faz neles); fecha uma mensagem e a guarda. */
    private void responder(List<Window> respondidas) {
        for (Window w : Window.getWindows()) {
            if (!w.isShowing() || w instanceof ElevaTEFAuttar || respondidas.contains(w)) {
                continue;
            }
            respondidas.add(w);
            if (w instanceof ElevaTEFOpcoes) {
                ((ElevaTEFOpcoes) w).ret = respostas.poll();
            } else if (w instanceof ElevaTEFCampo) {
                ((ElevaTEFCampo) w).ret = respostas.poll();
            } else if (w instanceof Dialog && ((Dialog) w).isModal()) {
                Object mensagem = ((JDialog) w).getContentPane().getComponent(0);
                mensagens.add(mensagem instanceof JOptionPane ? String.valueOf(((JOptionPane) mensagem).getMessage())
                        : w.getClass().getSimpleName());
            } else {
                continue;
            }
            w.dispose();
        }
    }
}
