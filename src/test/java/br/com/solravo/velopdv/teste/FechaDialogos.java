package br.com.solravo.velopdv.teste;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Os testes rodam sob um display virtual (Xvfb): uma mensagem modal que o codigo do PDV abre
 * (JOptionPane, aviso de um dialogo) e que ninguem vai clicar e fechada sozinha, como um operador faria.
 * Registrada para todos os testes por META-INF/services e junit-platform.properties.
 */
public class FechaDialogos implements BeforeAllCallback {

    private static Thread vigia;

    /** Um teste que ele mesmo responde aos dialogos (como o do lancador) desliga o fechamento enquanto roda. */
    public static volatile boolean ativo = true;

    @Override
    public synchronized void beforeAll(ExtensionContext context) {
        if (vigia != null || java.awt.GraphicsEnvironment.isHeadless()) {
            return;
        }
        vigia = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(500);
                    EventQueue.invokeLater(() -> {
                        for (Window w : Window.getWindows()) {
                            if (ativo && w instanceof Dialog && w.isShowing() && ((Dialog) w).isModal()) {
                                w.dispose();
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "fecha-dialogos");
        vigia.setDaemon(true);
        vigia.start();
    }

    /**
     * Um operador de teste: a cada 300 ms, na fila do Swing, responde as janelas abertas com {@code resposta}, ate a
     * thread devolvida ser interrompida.
     */
    public static Thread operador(Runnable resposta) {
        Thread operador = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                EventQueue.invokeLater(resposta);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        operador.setDaemon(true);
        operador.start();
        return operador;
    }
}
