/*
 * Restyles JOptionPane dialogs across the whole application as they open. instalar registers one
 * AWT listener; on each JDialog window-opened event it looks for a JOptionPane in the content pane
 * and, if one is found, walks the whole content tree. Buttons get a bold font and theme colours,
 * with the root pane's default button shown inverted. Text fields and message labels go to 18
 * points, over-wide labels are wrapped as HTML, and bare icon labels are rescaled to 44 pixels
 * high. The dialog is then repacked and recentred; each call to instalar adds another listener.
 */
package br.com.solravo.velopdv.estilo;

import br.com.solravo.velopdv.geral.Global;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public final class EstiloDialogos {

    private static final Font FONTE_MENSAGEM = new Font("Tahoma", Font.PLAIN, 18);
    private static final Font FONTE_BOTAO    = new Font("Tahoma", Font.BOLD, 16);
    private static final Insets MARGEM_BOTAO = new Insets(8, 22, 8, 22);
    private static final int TAMANHO_ICONE   = 44;
    private EstiloDialogos() {}
    /**
     * Must run before dialogs open, because only WINDOW_OPENED events are handled and a dialog
     * already showing is never restyled.
     */
    public static void instalar() {
        Toolkit.getDefaultToolkit().addAWTEventListener(
            (AWTEvent event) -> {
                // Acting on open rather than on creation means the option pane has already built
                // its buttons and labels.
                if (event.getID() != WindowEvent.WINDOW_OPENED) return;
                if (!(event.getSource() instanceof JDialog)) return;

                JDialog dialogo = (JDialog) event.getSource();
                JOptionPane optionPane = localizarOptionPane(dialogo.getContentPane());
                if (optionPane == null) return; // Não contém um JOptionPane: ignora.

                // Identifica o botão padrão da RootPane.
                JButton botaoPadrao = (dialogo.getRootPane() != null)
                        ? dialogo.getRootPane().getDefaultButton()
                        : null;

                // Largura máxima para quebra de linha automática.
                int larguraMaxTexto = calcularLarguraMaxTexto();

                // Aplica o estilo recursivamente.
                aplicarEstilo(dialogo.getContentPane(), botaoPadrao, larguraMaxTexto);

                // Reempacota para acomodar o novo tamanho da fonte e centraliza.
                dialogo.pack();
                // Runs after pack so centring uses the enlarged size.
                dialogo.setLocationRelativeTo(dialogo.getParent());
            },
            AWTEvent.WINDOW_EVENT_MASK);
    }
    /**
     * Takes 55% of the screen width, clamped to 360..720 px: 1920 gives 1056, capped to 720; 1024
     * gives 563; 600 gives 330, raised to 360.
     */
    private static int calcularLarguraMaxTexto() {
        int larguraTela = Toolkit.getDefaultToolkit().getScreenSize().width;
        int max = (int) (larguraTela * 0.55);
        return Math.max(360, Math.min(max, 720));
    }
    /**
     * Depth-first search that returns the first JOptionPane met, or null when the tree holds none.
     */
    private static JOptionPane localizarOptionPane(Component c) {
        if (c instanceof JOptionPane) return (JOptionPane) c;
        if (c instanceof Container) {
            for (Component filho : ((Container) c).getComponents()) {
                JOptionPane achado = localizarOptionPane(filho);
                if (achado != null) return achado;
            }
        }
        return null;
    }
    /**
     * Styles one component, then recurses into its children, so every nested button, label and
     * field in the dialog is reached.
     */
    private static void aplicarEstilo(Component c, JButton botaoPadrao, int larguraMaxTexto) {
        if (c instanceof JButton) {
        	JButton botao = (JButton) c;
            botao.setFont(FONTE_BOTAO);
            botao.setMargin(MARGEM_BOTAO);
            // Falls back to a fixed purple when no theme colour is set.
            Color corTema = (Global.cor1 != null) ? Global.cor1 : new Color(96, 28, 108);

            // Botão que recebe foco padrão => fundo "tema" + texto branco (em destaque)
            // Demais botões => fundo branco + texto na cor "tema"
            if (botao == botaoPadrao) {
                botao.setBackground(corTema);
                botao.setForeground(Color.WHITE);
            } else {
                botao.setBackground(Color.WHITE);
                botao.setForeground(corTema);
            }
        } else if (c instanceof JLabel) {
        	JLabel label = (JLabel) c;
            // Ícone sem texto => é o ícone grande (Information/Warning/Error/Question).
            if (label.getIcon() != null && ehVazio(label.getText())) {
                escalarIconeSeNecessario(label);
            } else {
                // Rótulo de mensagem => aumenta a fonte e quebra o texto se necessário.
                label.setFont(label.getFont() != null
                        ? label.getFont().deriveFont((float) FONTE_MENSAGEM.getSize())
                        : FONTE_MENSAGEM);
                quebrarTextoSeNecessario(label, larguraMaxTexto);
            }
        } else if (c instanceof JTextField) {
            // Entradas de showInputDialog.
            c.setFont(c.getFont() != null
                    ? c.getFont().deriveFont((float) FONTE_MENSAGEM.getSize())
                    : FONTE_MENSAGEM);
        }

        // Swing buttons and labels are containers too, so recursion also continues below them.
        if (c instanceof Container) {
            for (Component filho : ((Container) c).getComponents()) {
                aplicarEstilo(filho, botaoPadrao, larguraMaxTexto);
            }
        }
    }
    /**
     * Relies on aplicarEstilo having set the larger font first, so the preferred width measured
     * here reflects the final text size.
     */
    private static void quebrarTextoSeNecessario(JLabel label, int larguraMaxTexto) {
        String texto = label.getText();
        if (ehVazio(texto)) return;

        // Já é HTML? Deixa como está.
        if (texto.trim().toLowerCase().startsWith("<html")) return;

        // Recalcula largura preferida após a fonte já ter sido alterada.
        if (label.getPreferredSize().width <= larguraMaxTexto) {
            return; // Cabe em uma linha.
        }

        // Quebra pelos espaços em branco.
        StringBuilder html = new StringBuilder("<html><div style='width:")
                .append(larguraMaxTexto)
                .append("px'>")
                .append(escaparHtml(texto))
                .append("</div></html>");

        label.setText(html.toString());
    }
    /**
     * Heights within 2 px of 44 are left alone; a 32x32 icon becomes 44x44, a 64x32 one becomes
     * 88x44.
     */
    private static void escalarIconeSeNecessario(JLabel label) {
        Icon icone = label.getIcon();
        int altura = icone.getIconHeight();
        int largura = icone.getIconWidth();
        if (altura <= 0 || largura <= 0) return;
        if (Math.abs(altura - TAMANHO_ICONE) <= 2) return; // Já no tamanho alvo.

        // Painting into an image lets any Icon be scaled, not only ImageIcon instances.
        BufferedImage img = new BufferedImage(largura, altura, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        icone.paintIcon(label, g, 0, 0);
        g.dispose();

        // Keeps the aspect ratio, with width never below 1 pixel.
        int novaLargura = Math.max(1, Math.round(largura * (TAMANHO_ICONE / (float) altura)));
        Image escalada = img.getScaledInstance(novaLargura, TAMANHO_ICONE, Image.SCALE_SMOOTH);
        label.setIcon(new ImageIcon(escalada));
    }
    private static boolean ehVazio(String s) {
        return s == null || s.isEmpty();
    }
    private static String escaparHtml(String s) {
        // The ampersand is replaced first so the ampersands of the entities added next are not
        // escaped again.
        return s.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;");
    }
}
