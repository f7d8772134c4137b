/*
 * Tracks operator activity across all AWT windows and, after the configured idle seconds, opens a
 * DescansoTela over the active window. One private instance holds the one-shot Swing timer, the
 * open screensaver and the last mouse position. iniciar installs the global listener once and arms
 * the timer, and reconfigurar re-reads the configuration. Keys, clicks, the wheel and real mouse
 * movement close an open screensaver and restart the countdown. While it is shown, the screensaver
 * calls back so it can close when a sale gains items or focus moves to a window it may not cover.
 */
package br.com.solravo.velopdv.geral;

import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.visual.AberturaCaixa;
import br.com.solravo.velopdv.visual.DescansoTela;
import br.com.solravo.velopdv.visual.DescansoTelaConfig;
import br.com.solravo.velopdv.visual.Login;
import br.com.solravo.velopdv.visual.PrincipalView;

import java.awt.AWTEvent;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Acompanha a inatividade do operador e abre o {@link DescansoTela} quando o
 * tempo configurado se esgota. Qualquer atividade fecha o descanso e reinicia
 * a contagem.
 */
public final class DescansoTelaWatcher {

    private static final DescansoTelaWatcher instancia = new DescansoTelaWatcher();

    private Timer inatividade;

    private DescansoTela descanso;

    private boolean instalado = false;

    private final AWTEventListener atividade = this::tratarEvento;

    private Point ultimoPonto;

    private DescansoTelaWatcher() {
    }

    /**
     * Installation must come first because rearmar refuses to arm the timer while instalado is
     * false.
     */
    public static void iniciar() {
        instancia.instalar();
        instancia.rearmar();
    }

    /**
     * The timer and the screensaver are Swing objects, so calls from other threads are posted to
     * the event thread.
     */
    public static void reconfigurar() {
        if (SwingUtilities.isEventDispatchThread()) {
            instancia.rearmar();
        } else {
            SwingUtilities.invokeLater(instancia::rearmar);
        }
    }

    private void instalar() {
        if (instalado) {
            return;
        }
        Toolkit.getDefaultToolkit().addAWTEventListener(atividade,
                AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
                        | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
        instalado = true;
    }

    /**
     * Always stops and drops the previous timer first, so a disabled configuration leaves no timer
     * running and also closes an open screensaver. For example, getSegundos() of 60 gives a single
     * 60000 ms delay.
     */
    private void rearmar() {
        if (inatividade != null) {
            inatividade.stop();
            inatividade = null;
        }

        if (!instalado) {
            return;
        }
        DescansoTelaConfig cfg = DescansoTelaConfig.get();
        if (!cfg.isAtivo()) {
            fecharDescanso();
            return;
        }

        inatividade = new Timer(cfg.getSegundos() * 1000, e -> abrirSePuder());
        inatividade.setRepeats(false);
        inatividade.start();
    }

    private void tratarEvento(AWTEvent evento) {
        if (evento instanceof MouseEvent) {
            MouseEvent me = (MouseEvent) evento;
            int id = me.getID();

            // Enter and exit events only mean the pointer crossed component bounds, so they are
            // not counted as activity.
            if (id == MouseEvent.MOUSE_ENTERED || id == MouseEvent.MOUSE_EXITED) {
                return;
            }
            if (id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED) {
                Point agora = me.getLocationOnScreen();
                // The first movement only records the point. After that, a move counts only beyond
                // 2 pixels: going from (100,100) to (101,101) is about 1.41 and is ignored, so
                // small jitter does not reset the timer.
                boolean mexeu = ultimoPonto != null && agora.distance(ultimoPonto) > 2;
                ultimoPonto = agora;
                if (!mexeu) {
                    return;
                }
            }
        }
        atividade();
    }

    private void atividade() {
        if (descanso != null) {
            fecharDescanso();
        }
        // restart only re-times an existing timer; when the feature is off there is none, and
        // activity changes nothing.
        if (inatividade != null) {
            inatividade.restart();
        }
    }

    /**
     * If the configuration, a sale in progress or a disallowed window blocks opening, the
     * countdown restarts for a full interval. An empty file list instead leaves the one-shot timer
     * stopped until the next activity.
     */
    private void abrirSePuder() {
        if (descanso != null) {
            return;
        }
        DescansoTelaConfig cfg = DescansoTelaConfig.get();
        Window ativa = janelaAtiva();

        if (!cfg.isAtivo() || vendaEmAndamento() || !janelaPermitida(ativa)) {
            if (inatividade != null) {
                inatividade.restart();
            }
            return;
        }

        List<String> arquivos = cfg.getArquivos();
        if (arquivos.isEmpty()) {
            return;
        }
        try {
            descanso = new DescansoTela(ativa, arquivos, cfg.getSegundosTroca(), this::conferirDuranteDescanso);
            descanso.setVisible(true);
        } catch (Exception e) {
            VeloLog.logErro("Não foi possível abrir o descanso de tela", e);
            descanso = null;
        }
    }

    private void conferirDuranteDescanso() {
        if (descanso == null) {
            return;
        }
        if (vendaEmAndamento() || !janelaPermitida(janelaAtiva())) {
            fecharDescanso();
            if (inatividade != null) {
                inatividade.restart();
            }
        }
    }

    private void fecharDescanso() {
        if (descanso == null) {
            return;
        }
        // The field is cleared before fechar so that any event or check fired during closing sees
        // no open screensaver and returns early.
        DescansoTela d = descanso;
        descanso = null;
        d.fechar();
    }

    /**
     * A sale counts as in progress only when it exists and has at least one item.
     */
    private static boolean vendaEmAndamento() {
        return Global.venda != null
                && Global.venda.getItens() != null
                && !Global.venda.getItens().isEmpty();
    }

    private static Window janelaAtiva() {
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    }

    /**
     * Janelas sobre as quais o descanso pode abrir: a tela principal do PDV,
     * o login e a abertura de caixa.
     */
    private static boolean janelaPermitida(Window w) {
        if (w == null) {
            return false;
        }
        return w instanceof Login
                || w instanceof AberturaCaixa
                || w == PrincipalView.getPrincipal();
    }
}
