package br.com.solravo.velopdv.visual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.softwareexpress.sitef.JCliSiTefI;
import br.com.solravo.velopdv.dao.VendaDAO;
import br.com.solravo.velopdv.dao.VendaDAOTest;
import br.com.solravo.velopdv.dao.VendaRecebimentoDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.geral.Principal;
import br.com.solravo.velopdv.geral.VendaController;
import br.com.solravo.velopdv.model.CaixaAbertura;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.VendaRecebimento;
import br.com.solravo.velopdv.tef.ElevaTEFModelo;
import br.com.solravo.velopdv.tef.ElevaTEFUtils;
import br.com.solravo.velopdv.tef.sitef.ElevaSiTEF;
import br.com.solravo.velopdv.tef.sitef.ElevaSiTEFPagamento;
import br.com.solravo.velopdv.tef.visual.ElevaTEFOpcoes;
import br.com.solravo.velopdv.teste.FechaDialogos;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Os caminhos de pagamento da venda pelo que o botão "Finalizar" chama (Principal.abrirRecebimento): o teste faz o
 * operador, digita o valor e escolhe a forma no Recebimento, responde o menu do TEF e fecha a escolha da finalização
 * ("novo pedido"). O PDV tem SiTef (tef/sitef/ElevaSiTEF, com a CliSiTef de stubs/): dinheiro com troco e cartão de débito.
 * Venda de 2 x 27,90 + 1 x 9,99 = 65,79. Precisa do banco local (bash db/servidor.sh) e de um display (Xvfb).
 */
class RecebimentoTest {

    private static CaixaAbertura caixa;
    private String vendaUnicoId = "";
    private final Set<Window> respondidas = Collections.newSetFromMap(new IdentityHashMap<>());
    private final List<String> mensagens = new ArrayList<>();
    private ElevaSiTEFPagamento pagamentoSiTef;
    private int pendentesNaEscolha = -1;

    @BeforeAll
    static void entrar() throws Exception {
        caixa = VendaDAOTest.entrarEAbrirCaixa();
        // o PDV com SiTef: VELO.INI [TEF] HABILITAR=1 e [SITEF]; [MOD] OPTAR_EMISSAO_TEF=1 (com TEF o operador ainda
        // escolhe pedido ou NFC-e); o TEF iniciado no fim do login (InicializacaoController.inicializacaoSistema)
        Global.isTEF = ElevaTEFModelo.SITEF;
        Global.ipSiTEF = "127.0.0.1";
        Global.idLojaSiTEF = "00000000";
        Global.idTerminalSiTEF = "VL000001";
        Global.isOptarEmissaoTEF = true;
        ElevaTEFUtils.inicializarTEF();
        Thread.sleep(1000); // a primeira venda vem depois das pendências da última venda (configuraSiTEF, em segundo plano)
    }

    @AfterAll
    static void fecharCaixa() throws Exception {
        VendaDAOTest.apagarCaixa(caixa);
    }

    @BeforeEach
    void venderDoisItens() throws Exception {
        assertEquals(1, VendaDAOTest.vender("7891000000014", new BigDecimal("2")));
        assertEquals(2, VendaDAOTest.vender("7891000000038", BigDecimal.ONE));
        vendaUnicoId = Global.venda.getVendaUnicoId();
    }

    @AfterEach
    void limpar() throws Exception {
        FechaDialogos.ativo = true;
        EventQueue.invokeAndWait(() -> VendaController.limpaTela(false, true)); // tela livre, mesmo se a venda não terminou
        VendaDAOTest.apagarVenda(vendaUnicoId);
    }

    @Test
    void dinheiroAcimaDoTotalDevolveOTroco() throws Exception {
        pagar("100,00", "Dinheiro", null);

        assertEquals(List.of(), mensagens);
        Venda lida = VendaDAO.getByVendaId(vendaUnicoId);
        assertEquals(1, lida.getIsSituacao());
        assertEquals(0, new BigDecimal("34.21").compareTo(lida.getValorTroco()), "troco " + lida.getValorTroco());
        List<VendaRecebimento> recebimentos = VendaRecebimentoDAO.getVendaRecebimentoByVendaId(vendaUnicoId);
        assertEquals(1, recebimentos.size());
        assertEquals(1, recebimentos.get(0).getFormaRecebimento().getFormaRecebimentoId());
        assertEquals(0, new BigDecimal("65.79").compareTo(recebimentos.get(0).getValorRecebido()), "o troco sai do recebido");
    }

    @Test
    void cartaoDeDebitoPeloSiTefEConfirmadoAoFinalizar() throws Exception {
        pagar("65,79", "Cartão de Débito", "Cartao de Debito");

        assertEquals(List.of(), mensagens);
        assertNotNull(pagamentoSiTef, "o SiTef não aprovou");
        assertEquals(1, pendentesNaEscolha, "aprovada e à espera da confirmação enquanto o operador escolhe a finalização");
        assertEquals(1, VendaDAO.getByVendaId(vendaUnicoId).getIsSituacao());
        List<VendaRecebimento> recebimentos = VendaRecebimentoDAO.getVendaRecebimentoByVendaId(vendaUnicoId);
        assertEquals(1, recebimentos.size());
        assertEquals(3, recebimentos.get(0).getFormaRecebimento().getFormaRecebimentoId());
        assertEquals(0, new BigDecimal("65.79").compareTo(recebimentos.get(0).getValorRecebido()));
        assertEquals(pagamentoSiTef.getCodigoAutorizacaoTransacao(), recebimentos.get(0).getNumeroTransacao());
        assertTrue(confirmadaNoSiTef(pagamentoSiTef), "a compra ficou confirmada no SiTef");
    }

    /**
     * Finaliza a venda pelo recebimento, com o operador respondendo às janelas: no Recebimento digita o valor e clica
     * na forma; no menu do SiTef escolhe a opção; na escolha da finalização (TransmissaoPedido) fecha a janela;
     * qualquer outra janela modal (uma mensagem) é fechada e a mensagem guardada.
     */
    private void pagar(String valor, String forma, String opcaoTef) throws Exception {
        FechaDialogos.ativo = false;
        Thread operador = FechaDialogos.operador(() -> responder(valor, forma, opcaoTef));
        try {
            EventQueue.invokeAndWait(Principal::abrirRecebimento); // botão "Finalizar"
        } finally {
            operador.interrupt();
        }
    }

    private void responder(String valor, String forma, String opcaoTef) {
        for (Window w : Window.getWindows()) {
            if (!w.isShowing() || w instanceof ElevaSiTEF || !respondidas.add(w)) {
                continue;
            }
            try {
                if (w instanceof Recebimento) {
                    ((JTextField) campo(w, "txtSaldo")).setText(valor);
                    JTable formas = (JTable) campo(w, "lstFormasRecebimento");
                    for (int i = 0; i < formas.getRowCount(); i++) {
                        if (formas.getValueAt(i, 0).toString().endsWith(" - " + forma)) {
                            formas.setRowSelectionInterval(i, i);
                            clicar(formas, 1);
                        }
                    }
                } else if (w instanceof ElevaTEFOpcoes) {
                    ElevaTEFOpcoes menu = (ElevaTEFOpcoes) w;
                    for (int i = 0; i < menu.lstOpcoes.getModel().getSize(); i++) {
                        if (menu.lstOpcoes.getModel().getElementAt(i).toString().endsWith(opcaoTef)) {
                            menu.lstOpcoes.setSelectedIndex(i);
                            clicar(menu.lstOpcoes, 2);
                        }
                    }
                } else if (w instanceof TransmissaoPedido) {
                    if (!ElevaTEFUtils.lstPagamentosSiTEF.isEmpty()) {
                        pagamentoSiTef = ElevaTEFUtils.lstPagamentosSiTEF.get(ElevaTEFUtils.lstPagamentosSiTEF.size() - 1);
                        pendentesNaEscolha = Global.jElevaSiTEF.obtemQuantidadeTransacoesPendentes(pagamentoSiTef.getDataFiscal(),
                                pagamentoSiTef.getCupomFiscal());
                    }
                    w.dispose(); // fechar a escolha: novo pedido
                } else if (w instanceof Dialog && ((Dialog) w).isModal()) {
                    JOptionPane mensagem = achar(w, JOptionPane.class);
                    mensagens.add(mensagem != null ? String.valueOf(mensagem.getMessage()) : w.getClass().getSimpleName());
                    w.dispose();
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Se a compra ficou confirmada no SiTef: só uma compra confirmada pode ser cancelada (função 200), aqui de outro terminal. */
    private static boolean confirmadaNoSiTef(ElevaSiTEFPagamento pagamento) {
        JCliSiTefI sitef = new JCliSiTefI();
        sitef.configuraIntSiTefInterativo("127.0.0.1", "00000000", "VL000002");
        String data = pagamento.getDataFiscal();
        String[] respostas = {Global.formataValor.format(pagamento.getValorPagamento()),
            data.substring(6) + data.substring(4, 6) + data.substring(0, 4), pagamento.getNSU_TEF()};
        int ret = sitef.iniciaFuncaoSiTefInterativo(200, "", "1", data, pagamento.getHoraFiscal(), "", "");
        for (int i = 0; ret == 10000; ret = sitef.continuaFuncaoSiTefInterativo()) {
            if (sitef.getProximoComando() != 0) {
                sitef.setBuffer(respostas[i++]);
            }
        }
        sitef.finalizaFuncaoSiTefInterativo((short) 0, "1", data, pagamento.getHoraFiscal(), ""); // o cancelamento não fica pendente
        return ret == 0;
    }

    private static Object campo(Object tela, String nome) throws ReflectiveOperationException {
        Field f = tela.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(tela);
    }

    private static void clicar(JComponent c, int cliques) {
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, cliques, false));
    }

    private static <T> T achar(Container c, Class<T> tipo) {
        for (Component filho : c.getComponents()) {
            if (tipo.isInstance(filho)) {
                return tipo.cast(filho);
            }
            T achado = filho instanceof Container ? achar((Container) filho, tipo) : null;
            if (achado != null) {
                return achado;
            }
        }
        return null;
    }
}
