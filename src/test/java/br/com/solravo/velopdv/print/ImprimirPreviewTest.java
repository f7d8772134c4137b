package br.com.solravo.velopdv.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.print.viewer.ElevaViewer2;
import br.com.solravo.velopdv.teste.FechaDialogos;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;


import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.base.JRBasePrintPage;
import net.sf.jasperreports.swing.JRViewer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Visualização de impressão (Global.mostrarPreview) pelo que o PDV chama: Imprimir.imprimir abre o
 * ElevaViewer2 com o relatório e, se houver, o botão de e-mail. Precisa de tela (xvfb-run).
 */
class ImprimirPreviewTest {

    @BeforeEach
    void semFechamentoAutomatico() {
        FechaDialogos.ativo = false; // a visualização é modal: o teste a fecha ele mesmo
    }

    @AfterEach
    void fechamentoAutomatico() {
        FechaDialogos.ativo = true;
    }

    @Test
    void previewMostraORelatorioEOBotaoDeEmailSoDoRelatorioQueOPreparou() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        Global.mostrarPreview = true;
        JasperPrint relatorio = new JasperPrint();
        relatorio.setName("comprovante");
        relatorio.setPageWidth(226);
        relatorio.setPageHeight(400);
        relatorio.addPage(new JRBasePrintPage());
        AtomicInteger envios = new AtomicInteger();

        Thread impressao = new Thread(() -> Imprimir.imprimir(relatorio, envios::incrementAndGet));
        impressao.start();
        ElevaViewer2 viewer = aguardaViewer();
        assertNotNull(procura(viewer, JRViewer.class, null));
        AbstractButton email = procura(viewer, AbstractButton.class, "btnEmail");
        assertTrue(email.isVisible());
        SwingUtilities.invokeAndWait(email::doClick);
        assertEquals(1, envios.get());
        SwingUtilities.invokeAndWait(procura(viewer, AbstractButton.class, "btnFechar")::doClick);
        impressao.join(10000);
        assertFalse(impressao.isAlive());

        impressao = new Thread(() -> Imprimir.imprimir(relatorio));
        impressao.start();
        viewer = aguardaViewer();
        assertFalse(procura(viewer, AbstractButton.class, "btnEmail").isVisible());
        SwingUtilities.invokeAndWait(viewer::dispose);
        impressao.join(10000);
        assertFalse(impressao.isAlive());
    }

    @Test
    void previewFicaAbertoQuandoAJanelaSobreAQualAbriuSeFecha() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        Global.mostrarPreview = true;
        JasperPrint relatorio = new JasperPrint();
        relatorio.addPage(new JRBasePrintPage());
        JDialog tela = new JDialog((JFrame) null, "TEF"); // como a tela do TEF, que se fecha depois de imprimir
        SwingUtilities.invokeAndWait(() -> tela.setVisible(true));
        for (int i = 0; i < 100 && KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow() != tela; i++) {
            Thread.sleep(50);
        }
        assertEquals(tela, KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());

        Thread impressao = new Thread(() -> Imprimir.imprimir(relatorio));
        impressao.start();
        ElevaViewer2 viewer = aguardaViewer();
        SwingUtilities.invokeAndWait(tela::dispose);
        assertTrue(viewer.isShowing());
        SwingUtilities.invokeAndWait(viewer::dispose);
        impressao.join(10000);
        assertFalse(impressao.isAlive());
    }

    private static ElevaViewer2 aguardaViewer() throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            for (Window janela : Window.getWindows()) {
                if (janela instanceof ElevaViewer2 && janela.isShowing()) {
                    return (ElevaViewer2) janela;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("a visualização não abriu");
    }

    private static <T> T procura(Container pai, Class<T> tipo, String nome) {
        for (Component c : pai.getComponents()) {
            if (tipo.isInstance(c) && (nome == null || nome.equals(c.getName()))) {
                return tipo.cast(c);
            }
            if (c instanceof Container) {
                T achado = procura((Container) c, tipo, nome);
                if (achado != null) {
                    return achado;
                }
            }
        }
        return null;
    }
}
