/*
 * A panel with a preferred size of 150x80 that shows a clickable button above two bold labels, one
 * for a column and one for a row. The three components are public so that code building these
 * panels can set their texts and handle the button. The constructor calls initComponents, which
 * creates and arranges everything, and then sets the background to white.
 */
package br.com.solravo.velopdv.visual;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class gradeRenderer extends JPanel {

    /** Creates new form gradeRenderer */
    public gradeRenderer() {
        initComponents();
        this.setBackground(Color.WHITE);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    public javax.swing.JButton btnGrade;
    /**
     * Drawn in red, starting after an 83-pixel indent below the button.
     */
    public javax.swing.JLabel lblColuna;
    public javax.swing.JLabel lblLinha;

    // End of variables declaration//GEN-END:variables
    private void initComponents() {

        lblLinha = new javax.swing.JLabel();
        lblColuna = new javax.swing.JLabel();
        btnGrade = new javax.swing.JButton();

        setBackground(new java.awt.Color(255, 255, 255));
        setMinimumSize(new java.awt.Dimension(150, 80));
        setPreferredSize(new java.awt.Dimension(150, 80));

        lblLinha.setBackground(new java.awt.Color(255, 255, 255));
        // Font style 1 is bold in java.awt.Font.
        lblLinha.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblLinha.setHorizontalAlignment(SwingConstants.CENTER);

        lblColuna.setBackground(new java.awt.Color(255, 255, 255));
        lblColuna.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblColuna.setForeground(new java.awt.Color(255, 0, 51));
        lblColuna.setHorizontalAlignment(SwingConstants.CENTER);

        btnGrade.setBackground(new java.awt.Color(92, 26, 104));
        btnGrade.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnGrade.setForeground(new java.awt.Color(255, 255, 255));
        btnGrade.setCursor(new java.awt.Cursor(Cursor.HAND_CURSOR));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, the row label and the button stretch across the full width, while the
        // column label starts after an 83-pixel gap and fills the rest.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(lblLinha, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                .addGap(83, 83, 83)
                .addComponent(lblColuna, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addComponent(btnGrade, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        // Vertically, from top to bottom: the button at a fixed 81 pixels, a 12-pixel gap, the
        // 27-pixel column label, a flexible gap that takes up any extra height, then the 27-pixel
        // row label and the container's bottom margin.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(btnGrade, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)
                .addGap(12, 12, 12)
                .addComponent(lblColuna, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(lblLinha, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
                .addContainerGap()));
    }
}
