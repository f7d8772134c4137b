/*
 * A dialog that asks for a replacement money amount. The constructor pre-fills the field with the
 * given text and selects it; Enter accepts only an amount above zero, and Escape cancels. Both
 * paths only hide the dialog and set the public isAlterouValor flag, so the caller can read that
 * flag and the text in txtNumItem afterwards. A zero or negative amount leaves the dialog open.
 */
package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.estilo.FormataValor;
import br.com.solravo.velopdv.geral.Global;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteLayout;

public class ValorTroca extends JDialog {

    public JTextField txtNumItem;
    public JLabel lblDesc;
    /**
     * True only after Enter has confirmed an amount above zero; Escape sets it back to false.
     */
    public boolean isAlterouValor = false;
    /**
     * Creates new form ValorTroca
     */
    public ValorTroca(JDialog parent, boolean modal, String numItem) {
        super(parent, modal);

        initComponents();
        setIconImage(Global.imageicon.getImage());
        setLocation(350, 310);
        txtNumItem.setEditable(true);
        txtNumItem.setEnabled(true);
        txtNumItem.setFocusable(true);
        txtNumItem.requestFocus();
        setTitle("Alterar o valor da devolução");
        this.setSize(300, 150);
        // This replaces the fixed position set earlier; for example, on a 1366x768 screen the
        // dialog lands at (593, 309).
        this.setLocation((Global.SCREEN_SIZE.width - 180) / 2, (Global.SCREEN_SIZE.height - 150) / 2);
        txtNumItem.setText(numItem);
        // Selecting the whole pre-filled text lets the first keystroke replace it instead of
        // adding to it.
        txtNumItem.select(0, txtNumItem.getText().length());
    }

    private void initComponents() {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        lblDesc = new JLabel();
        lblDesc.setLocation(10, 10);
        lblDesc.setSize(300, 20);
        lblDesc.setPreferredSize(new Dimension(100, 20));
        lblDesc.setMaximumSize(new Dimension(100, 20));
        lblDesc.setMinimumSize(new Dimension(100, 20));
        lblDesc.setFont(new java.awt.Font("Tahoma", 1, 18));
        lblDesc.setText("Valor R$:");

        txtNumItem = new JTextField();
        txtNumItem.setDocument(new FormataValor(8, 2));
        txtNumItem.setFont(new java.awt.Font("Tahoma", 1, 36));
        txtNumItem.setHorizontalAlignment(JTextField.CENTER);
        txtNumItem.setLocation(10, 40);
        txtNumItem.setSize(280, 64);
        txtNumItem.setPreferredSize(new Dimension(280, 64));
        txtNumItem.setMaximumSize(new Dimension(280, 64));
        txtNumItem.setMinimumSize(new Dimension(280, 64));
        txtNumItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                txtNumItemActionPerformed(evt);
            }
        });
        txtNumItem.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent evt) {
                txtNumItemKeyPressed(evt);
            }
        });
        getContentPane().add(txtNumItem);
        getContentPane().add(lblDesc);

        getContentPane().setLayout(new AbsoluteLayout());
    }

    private void txtNumItemActionPerformed(ActionEvent evt) {
        // An empty field is ignored, so pressing Enter with no value keeps the dialog open and the
        // flag unchanged.
        if (txtNumItem.getText().equalsIgnoreCase("")) {
            return;
        }
        // Dots are removed as thousands separators and the decimal comma becomes a point before
        // parsing, so "1.234,56" becomes 1234.56; compareTo returning 1 means strictly greater
        // than zero.
        if (new BigDecimal(txtNumItem.getText().replace(".", "").replace(",", ".")).compareTo(BigDecimal.ZERO) == 1) {
            isAlterouValor = true;
            setVisible(false);
        }
    }

    private void txtNumItemKeyPressed(KeyEvent evt) {
        // Escape closes without accepting, even if the text was edited.
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            isAlterouValor = false;
            setVisible(false);
        }
    }
}
