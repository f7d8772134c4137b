package br.com.solravo.velopdv.tef.destaxa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.FormaRecebimento;
import br.com.solravo.velopdv.print.viewer.ElevaViewer2;
import br.com.solravo.velopdv.tef.ElevaTEFDestaxaTipoOperacao;
import br.com.solravo.velopdv.tef.ElevaTEFModelo;
import br.com.solravo.velopdv.tef.ElevaTEFTransacao;
import br.com.solravo.velopdv.tef.ElevaTEFUtils;
import br.com.solravo.velopdv.tef.visual.ElevaTEFOpcoes;
import br.com.solravo.velopdv.teste.FechaDialogos;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * O TEF Destaxa com a biblioteca de stubs/nativo/destaxa.c (libdlltef_destaxa.so em target/pdv): o pagamento como o
 * Recebimento o pede (ElevaTEFUtils.recebimentoTEF), o estorno da linha (Del), a transação pendente desfeita na
 * inicialização do TEF, a reimpressão do menu administrativo (Ctrl+Alt+M) e o CPF no pinpad. O teste faz o operador
 * nas janelas do TEF. Precisa de um display (Xvfb).
 */
class ElevaTefDestaxaTest {

    private static final Path CPF = Path.of("target", "pdv", "pinpad-cpf.txt");
    /** O texto de cada comprovante que a visualização de impressão mostrou. */
    private static final List<String> IMPRESSOS = new CopyOnWriteArrayList<>();
    /** O NSU que o operador informa na reimpressão (null: a última transação). */
    private static volatile String nsuInformado;

    @BeforeAll
    static void iniciarTef() {
        Global.isTEF = ElevaTEFModelo.DESTAXA; // VELO.INI [TEF] HABILITAR=7
        ElevaTEFUtils.inicializarTEF();
        FechaDialogos.ativo = false;
    }

    @AfterEach
    void limpar() throws Exception {
        Files.deleteIfExists(CPF);
    }

    @Test
    void debitoAprovadoComComprovanteEEstornadoPeloDel() throws Exception {
        Thread operador = operador(List.of("Cartão (Crédito/Débito)", "Débito", "À Vista"));
        try { // no Recebimento, pelo clique na forma e pelo Del (na thread da tela)
            ElevaTEFTransacao[] transacao = {null};
            EventQueue.invokeAndWait(() -> transacao[0] = ElevaTEFUtils.recebimentoTEF(null,
                    new FormaRecebimento("Cartão de Débito"), new BigDecimal("12.34"), 1));
            ElevaTEFDestaxaPagamento pago = ElevaTEFUtils.lstPagamentosTEFDestaxa.get(0);

            assertTrue(transacao[0].isConcluida());
            assertEquals(pago.getCodigoAutorizacaoTransacao(), transacao[0].getNSU());
            assertTrue(pago.getMsgViaCliente().contains("VALOR R$ 12,34"), pago.getMsgViaCliente());
            assertTrue(pago.getMsgViaCaixa().contains("NSU " + pago.getNSU_TEF()), pago.getMsgViaCaixa());
            assertTrue(estornar(0), "o estorno da linha (Del no Recebimento)");
            assertTrue(pago.getEstornoOrEstornado());
            assertFalse(estornar(0), "uma compra já cancelada é recusada");
        } finally {
            operador.interrupt();
        }
    }

    @Test
    void transacaoNaoConfirmadaEDesfeitaAoIniciarOTef() {
        Destaxa destaxa = new Destaxa();
        destaxa.iniciaTransacaoDestaxa("CRT", "transacao_tipo_cartao=Debito;transacao_valor=7.50;transacao_pagamento=A vista");
        DestaxaResult aprovada = destaxa.continuaTransacaoDestaxa("");
        assertEquals("00", aprovada.getCode()); // o PDV cai aqui, antes de confirmar

        ElevaTEFUtils.inicializarTEF(); // a próxima abertura do PDV

        String data = aprovada.getList().get("transacao_data").split(" ")[0];
        DestaxaResult cancelamento = destaxa.iniciaTransacaoDestaxa("EST", "transacao_nsu="
                + aprovada.getList().get("transacao_nsu") + ";transacao_data=" + data + ";transacao_valor=7.50");
        destaxa.finalizaTransacaoDestaxa(9);
        assertEquals("01", cancelamento.getCode(), "nem pendente (A1) nem confirmada (99): desfeita");
    }

    @Test
    @Timeout(60)
    void reimpressaoDaUltimaTransacaoEDeUmNsuPeloMenuAdministrativo() throws Exception {
        Destaxa destaxa = new Destaxa(); // uma compra confirmada, como a finalização da venda a deixa
        destaxa.iniciaTransacaoDestaxa("CRT", "transacao_tipo_cartao=Credito;transacao_valor=4.56;transacao_pagamento=A vista");
        String nsu = destaxa.continuaTransacaoDestaxa("").getList().get("transacao_nsu");
        destaxa.finalizaTransacaoDestaxa(0);
        // a pasta de trabalho do programa (reports/<tamanho>), aqui um link para target/pdv/reports
        Path reports = Files.createSymbolicLink(Path.of("reports"), Path.of("target", "pdv", "reports").toAbsolutePath());
        Thread operador = operador(List.of("Reimpressão de Comprovante", "Última Transação", "Informar NSU"));
        try {
            assertTrue(administrativo(""), "a última transação");
            for (int i = 0; i < 1200 && IMPRESSOS.isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertTrue(IMPRESSOS.get(0).contains("NSU " + nsu), IMPRESSOS.get(0));

            assertFalse(administrativo("999999"), "um NSU que a biblioteca não conhece: a mensagem \"Reimpressão: ...\"");
        } finally {
            operador.interrupt();
            Files.delete(reports);
        }
    }

    @Test
    void cpfDoClienteDigitadoNoPinPad() throws Exception {
        Files.writeString(CPF, "12345678909\n");
        assertEquals("12345678909", ElevaTEFUtils.coletarCpfNoPinPad(null));

        Files.delete(CPF);
        assertNull(ElevaTEFUtils.coletarCpfNoPinPad(null), "sem CPF digitado");
    }

    /** Como o Recebimento faz ao remover a linha com Del: cancela a transação com os dados guardados dela. */
    private static boolean estornar(int indice) throws Exception {
        boolean[] ok = {false};
        EventQueue.invokeAndWait(() -> {
            ElevaTefDestaxa tela = new ElevaTefDestaxa((JFrame) null, true, BigDecimal.ZERO, "",
                    ElevaTEFDestaxaTipoOperacao.CANCELAMENTO_COM_DADOS, indice);
            tela.setVisible(true);
            ok[0] = tela.isOperacaoOk();
        });
        return ok[0];
    }

    /** Ctrl+Alt+M (ElevaTEFUtils.adiministrativoTEF); NSU é o que o operador informa quando a tela o pede. */
    private static boolean administrativo(String nsu) throws Exception {
        IMPRESSOS.clear();
        nsuInformado = nsu.isEmpty() ? null : nsu;
        EventQueue.invokeAndWait(() -> new ElevaTefDestaxa((JFrame) null, true, BigDecimal.ZERO, "",
                ElevaTEFDestaxaTipoOperacao.ADM, 0).setVisible(true));
        return ElevaTefDestaxa.operacaoOk;
    }

    /**
     * Escolhe nos menus do TEF as opções dadas ("Informar NSU" só com um NSU a informar), responde "Sim"/"OK" às
     * mensagens com o NSU no campo que o pede e fecha a visualização de impressão guardando o texto dela.
     */
    private static Thread operador(List<String> opcoes) {
        Set<Window> vistas = Collections.newSetFromMap(new IdentityHashMap<>());
        Thread operador = FechaDialogos.operador(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof ElevaViewer2 && w.isShowing()) {
                    IMPRESSOS.add(texto((ElevaViewer2) w));
                    w.dispose();
                }
                if (!w.isShowing() || vistas.add(w)) {
                    continue; // responde a partir da segunda volta em que a janela aparece
                }
                if (w instanceof ElevaTEFOpcoes) {
                    ElevaTEFOpcoes menu = (ElevaTEFOpcoes) w;
                    for (int i = 0; i < menu.lstOpcoes.getModel().getSize(); i++) {
                        String rotulo = String.valueOf(menu.lstOpcoes.getModel().getElementAt(i));
                        if (opcoes.stream().anyMatch(rotulo::endsWith)
                                && !(rotulo.endsWith("Última Transação") && nsuInformado != null)
                                && !(rotulo.endsWith("Informar NSU") && nsuInformado == null)) {
                            menu.lstOpcoes.setSelectedIndex(i);
                            menu.lstOpcoes.dispatchEvent(new MouseEvent(menu.lstOpcoes, MouseEvent.MOUSE_CLICKED,
                                    System.currentTimeMillis(), 0, 5, 5, 2, false));
                        }
                    }
                } else if (mensagem(w) != null) {
                    if (mensagem(w).getWantsInput()) {
                        mensagem(w).setInputValue(nsuInformado);
                    }
                    mensagem(w).setValue(JOptionPane.YES_OPTION);
                }
            }
        });
        return operador;
    }

    private static String texto(ElevaViewer2 visualizacao) {
        try {
            Field viewer = ElevaViewer2.class.getDeclaredField("viewer");
            viewer.setAccessible(true);
            Field contexto = JRViewer.class.getDeclaredField("viewerContext");
            contexto.setAccessible(true);
            StringBuilder texto = new StringBuilder();
            ((JRViewerController) contexto.get(viewer.get(visualizacao))).getJasperPrint().getPages().forEach(p -> p.getElements()
                    .stream().filter(e -> e instanceof JRPrintText).forEach(e -> texto.append(((JRPrintText) e).getFullText())));
            return texto.toString();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JOptionPane mensagem(Container c) {
        for (Component filho : c.getComponents()) {
            JOptionPane achado = filho instanceof JOptionPane ? (JOptionPane) filho
                    : filho instanceof Container ? mensagem((Container) filho) : null;
            if (achado != null) {
                return achado;
            }
        }
        return null;
    }
}
