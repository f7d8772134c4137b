package br.com.solravo.velopdv.visual.componente;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

import com.alexandriasoftware.swing.JSplitButton;

public class VeloSplitButton extends JSplitButton {
    
    private boolean jaPintado = false;

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        jaPintado = true;
    }

    // Ignora o movimento do mouse até o botão ter sido pintado pela primeira vez
    @Override
    protected void processMouseMotionEvent(MouseEvent e) {
        if (!jaPintado && e.getID() == MouseEvent.MOUSE_MOVED) {
            return;
        }
        super.processMouseMotionEvent(e);
    }
}
