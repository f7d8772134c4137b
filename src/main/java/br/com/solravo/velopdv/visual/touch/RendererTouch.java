/*
 * Renders each touch-list entry as a bordered panel with a bold, centered label showing a
 * product's name, a group's name or the value's text, one word per line. The same panel and label
 * are reused for every cell, so each call resets the text, colors and border.
 */
package br.com.solravo.velopdv.visual.touch;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.GrupoProdutoTouch;
import br.com.solravo.velopdv.model.Produto;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

public class RendererTouch extends JPanel implements ListCellRenderer<Object> {

    private final JLabel lblNome = new JLabel("", SwingConstants.CENTER);

    public RendererTouch() {
        setLayout(new BorderLayout());
        setOpaque(true);

        lblNome.setFont(new Font("Tahoma", Font.BOLD, 12));
        add(lblNome, BorderLayout.CENTER);
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        String nome = "";

        if (value instanceof Produto) {
            nome = ((Produto) value).getProduto();
        } else if (value instanceof GrupoProdutoTouch) {
            nome = ((GrupoProdutoTouch) value).getGrupo();
        } else if (value != null) {
            nome = value.toString();
        }
        // The getters may return null; without this, the replace below would throw.
        nome = nome == null ? "" : nome;

        // Quebra uma linha a cada palavra, centralizado
        lblNome.setText("<html><center>" + nome.replace(" ", "<br>") + "</center></html>");

        Color base = Global.cor1 != null ? Global.cor1 : new Color(89, 27, 114);
        // The fallback tint is the base color at alpha 35 of 255, for example (89, 27, 114, 35)
        // when both globals are null.
        Color fundo = Global.cor1a30 != null ? Global.cor1a30 : new Color(base.getRed(), base.getGreen(), base.getBlue(), 35);

        // Selected cells invert the scheme, with a solid base background and white text.
        setBackground(isSelected ? base : fundo);
        lblNome.setForeground(isSelected ? Color.WHITE : base);
        setBorder(BorderFactory.createLineBorder(base, 1, true));

        return this;
    }
}
