/*
 * Value object for one key with CTRL, ALT and SHIFT flags. Lombok's @Value makes the fields
 * private and final and generates the constructor, getters and value-based equals and hashCode. So
 * an Atalho read from a key press with de(KeyEvent) equals a default built by the factories when
 * the key and all three modifiers match.
 */
package br.com.solravo.velopdv.geral.atalho;

import java.awt.event.KeyEvent;

import lombok.Value;

/**
 * Combinacao de tecla para acionar uma acao do PDV: uma tecla (KeyEvent) com
 * modificadores opcionais (CTRL, ALT e/ou SHIFT).
 */
@Value
public class Atalho {

    int keyCode;

    boolean ctrl;

    boolean alt;

    boolean shift;

    public static Atalho de(int keyCode) {
        return new Atalho(keyCode, false, false, false);
    }

    public static Atalho ctrl(int keyCode) {
        return new Atalho(keyCode, true, false, false);
    }

    public static Atalho alt(int keyCode) {
        return new Atalho(keyCode, false, true, false);
    }

    public static Atalho ctrlAlt(int keyCode) {
        return new Atalho(keyCode, true, true, false);
    }

    public static Atalho ctrlShift(int keyCode) {
        return new Atalho(keyCode, true, false, true);
    }

    /**
     * Copies all three modifiers, so a pressed CTRL+SHIFT+N equals ctrlShift(VK_N), while
     * CTRL+ALT+SHIFT+N does not.
     */
    public static Atalho de(KeyEvent evt) {
        return new Atalho(evt.getKeyCode(), evt.isControlDown(), evt.isAltDown(), evt.isShiftDown());
    }

    /**
     * Atalho sem tecla (keyCode 0).
     */
    public boolean isDesabilitado() {
        // keyCode 0 is KeyEvent.VK_UNDEFINED, the key given to keyless actions.
        return keyCode == 0;
    }

    /**
     * Texto exibido para o atalho; vazio quando desabilitado.
     */
    public String getRotulo() {
        if (isDesabilitado()) {
            return "";
        }
        // Modifiers are always listed in the order CTRL, ALT, SHIFT; for example, ctrlAlt(VK_END)
        // gives "CTRL + ALT + END".
        StringBuilder sb = new StringBuilder();
        if (ctrl) {
            sb.append("CTRL + ");
        }
        if (alt) {
            sb.append("ALT + ");
        }
        if (shift) {
            sb.append("SHIFT + ");
        }
        sb.append(nomeTecla(keyCode));
        return sb.toString();
    }

    /**
     * Gives fixed names for the listed keys; any other key uses getKeyText converted to upper
     * case.
     */
    private static String nomeTecla(int keyCode) {
        switch (keyCode) {
            case KeyEvent.VK_SUBTRACT:
                return "-";
            case KeyEvent.VK_MULTIPLY:
                return "*";
            case KeyEvent.VK_EQUALS:
                return "=";
            case KeyEvent.VK_HOME:
                return "HOME";
            case KeyEvent.VK_END:
                return "END";
            case KeyEvent.VK_PAGE_DOWN:
                return "PAGE DOWN";
            case KeyEvent.VK_INSERT:
                return "INSERT";
            case KeyEvent.VK_DELETE:
                return "DELETE";
            default:
                return KeyEvent.getKeyText(keyCode).toUpperCase();
        }
    }
}
