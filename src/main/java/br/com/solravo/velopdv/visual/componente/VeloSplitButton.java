package br.com.solravo.velopdv.visual.componente;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

import org.gpl.JSplitButton.JSplitButton;

public class VeloSplitButton extends JSplitButton {
    
    private boolean jaPintado = false;

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        jaPintado = true;
    }

    // Ignora o movimento do mouse até o botão ter sido pintado pela primeira vez
    @Override
    public void mouseMoved(MouseEvent e) {
        if (!jaPintado) {
            return;
        }
        super.mouseMoved(e);
    }
}
