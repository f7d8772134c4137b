package br.com.solravo.velopdv.tef.sitef;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.softwareexpress.sitef.JCliSiTefI;
import br.com.solravo.velopdv.dao.VendaDAO;
import br.com.solravo.velopdv.dao.VendaDAOTest;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.geral.VendaController;
import br.com.solravo.velopdv.model.CaixaAbertura;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.tef.ElevaTEFModelo;
import br.com.solravo.velopdv.tef.ElevaTEFUtils;
import br.com.solravo.velopdv.teste.FechaDialogos;

import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/**
 * A retomada do SiTef na abertura do PDV (ElevaTEFUtils.inicializarTEF: ElevaSiTEFEvents.configuraSiTEF) depois de o
 * PDV cair com uma compra aprovada, nem confirmada nem desfeita, numa venda que não terminou. A CliSiTef de stubs/
 * guarda a pendência na pasta de trabalho; a execução anterior é a CliSiTef carregada à parte. Precisa do banco local
 * (bash db/servidor.sh) e de um display (Xvfb).
 */
class ElevaSiTEFEventsTest {

    @Test
    void compraPendenteDaVendaNaoTerminadaEDesfeitaNaAbertura() throws Exception {
        CaixaAbertura caixa = VendaDAOTest.entrarEAbrirCaixa();
        VendaDAOTest.vender("7891000000014", BigDecimal.ONE);
        String vendaUnicoId = Global.venda.getVendaUnicoId();
        List<String> mensagens = new ArrayList<>();
        try {
            Venda ultima = VendaDAO.carregaUltCupomTEF(); // o que a retomada lê
            assertEquals(vendaUnicoId, ultima.getVendaUnicoId(), "outra venda entrou no banco: rode de novo");
            String cupom = Integer.toString(Global.venda.getVendaId()); // ElevaSiTEF.iniciarTEF
            try (URLClassLoader anterior = new URLClassLoader(new URL[]{
                JCliSiTefI.class.getProtectionDomain().getCodeSource().getLocation()}, ClassLoader.getPlatformClassLoader())) {
                Object sitef = anterior.loadClass(JCliSiTefI.class.getName()).getConstructor().newInstance();
                Class<?> c = sitef.getClass();
                c.getMethod("configuraIntSiTefInterativo", String.class, String.class, String.class)
                        .invoke(sitef, "127.0.0.1", "00000000", "VL000001");
                int ret = (int) c.getMethod("iniciaFuncaoSiTefInterativo", int.class, String.class, String.class,
                        String.class, String.class, String.class, String.class)
                        .invoke(sitef, 2, "27,90", cupom, ultima.getDataInicio(), "120000", "operador", ""); // débito
                while (ret == 10000) {
                    ret = (int) c.getMethod("continuaFuncaoSiTefInterativo").invoke(sitef);
                }
                assertEquals(0, ret, "a compra da execução anterior não foi aprovada");
            }

            FechaDialogos.ativo = false; // o teste lê a mensagem ao operador
            Global.isTEF = ElevaTEFModelo.SITEF;
            Global.ipSiTEF = "127.0.0.1";
            Global.idLojaSiTEF = "00000000";
            Global.idTerminalSiTEF = "VL000001";
            ElevaTEFUtils.inicializarTEF();
            for (int i = 0; i < 50 && mensagens.isEmpty(); i++) {
                Thread.sleep(200);
                EventQueue.invokeAndWait(() -> {
                    for (Window w : Window.getWindows()) {
                        if (w.isShowing() && w instanceof JDialog
                                && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                            mensagens.add(String.valueOf(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage()));
                            w.dispose();
                        }
                    }
                });
            }
            assertEquals(List.of("Última transação TEF não foi efetuada.\nFavor reter o Cupom."), mensagens);
            assertEquals(0, Global.jElevaSiTEF.obtemQuantidadeTransacoesPendentes(ultima.getDataInicio(), cupom));
        } finally {
            FechaDialogos.ativo = true;
            EventQueue.invokeAndWait(() -> VendaController.limpaTela(false, true));
            VendaDAOTest.apagarVenda(vendaUnicoId);
            VendaDAOTest.apagarCaixa(caixa);
        }
    }
}
