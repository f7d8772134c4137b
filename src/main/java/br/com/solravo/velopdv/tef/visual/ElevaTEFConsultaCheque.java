/*
 * Shows a modal dialog where a cheque is entered either as separate typed fields or as one CMC7
 * line, and hands the result back through the public fields isConfirma and ret. The constructor
 * builds the absolutely positioned form. It then calls trocaTipo, which enables only the inputs of
 * the mode chosen with the two radio buttons; both radio listeners call it again on every switch.
 * Confirming packs the active inputs into ret, padding the typed fields with zeros to fixed widths
 * that their FormataCampo documents keep from overflowing. isConfirma is true only once the
 * confirm handler has run, so it tells whether ret was built.
 */
package br.com.solravo.velopdv.tef.visual;

import br.com.solravo.velopdv.estilo.FormataTxtPesquisa;
import br.com.solravo.velopdv.geral.Global;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.math.BigDecimal;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * When built with modal true, a setVisible(true) call blocks until one of the handlers below calls
 * dispose, after which the public fields still hold the outcome.
 */
public class ElevaTEFConsultaCheque extends javax.swing.JDialog {

    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension screenSize = toolkit.getScreenSize();
    public BigDecimal valor;
    /**
     * Starts false and is set true only by the confirm button; closing from the title bar runs no
     * handler here, so it keeps its current value.
     */
    public boolean isConfirma = false;
    /**
     * After confirmation holds a leading mode digit, 0 for typed fields or 2 for CMC7, followed by
     * the cheque data; it stays empty if the dialog is left without confirming.
     */
    public String ret = "";

    /**
     * initComponents must run first, because trocaTipo and the sizing below use the components it
     * creates.
     */
    public ElevaTEFConsultaCheque(javax.swing.JDialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Overrides the size pack chose in initComponents so the dialog matches jPanel1's 805x260
        // bounds, since the content pane has no layout manager to size itself.
        setSize(805, 260);
        getContentPane().setBackground(Color.WHITE);
        // Centers on the screen size held in Global; for a 1920x1080 screen this gives x = (1920 -
        // 805) / 2 = 557 and y = (1080 - 260) / 2 = 410.
        setLocation((Global.SCREEN_SIZE.width - this.getWidth()) / 2, (Global.SCREEN_SIZE.height - this.getHeight()) / 2);
        // rbDigitado is preselected in initComponents, so this call opens the dialog with the
        // typed fields enabled and the CMC7 field disabled.
        trocaTipo();
    }

    public void iniciar() {
    }

    private void btnSairClienteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSairClienteActionPerformed    
        // ret is not cleared here, so it keeps whatever an earlier confirmation on this instance
        // wrote; isConfirma being false is what marks it as not new.
        isConfirma = false;
        dispose();
    }//GEN-LAST:event_btnSairClienteActionPerformed

    /**
     * ret is built from whichever mode is selected at the moment of the click.
     */
    private void btnConfirmarClienteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnConfirmarClienteActionPerformed
        isConfirma = true;
        // Only the mode is checked, not whether fields are filled: empty typed fields become runs
        // of zeros and an empty CMC7 field yields just "2".
        if (rbDigitado.isSelected()) {
            // Each field is right-aligned with %Ns, which pads with leading spaces but never
            // truncates, and replace turns every space into 0, including any typed inside a field.
            // Widths 3, 3, 4, 1, 10, 1, 6, 1 match the FormataCampo limits, so with the prefix ret
            // has 30 characters. Example: Comp 18, Banco 1, Agência 123, digit 4, Conta 5678,
            // digit 9, cheque 42, digit 7 gives 001800101234000000567890000427.
            ret = "0"
                    + String.format("%1$3s", txtComp.getText()).replace(" ", "0")
                    + String.format("%1$3s", txtBanco.getText()).replace(" ", "0")
                    + String.format("%1$4s", txtAgencia.getText()).replace(" ", "0")
                    + String.format("%1$1s", txtDigitoAgencia.getText()).replace(" ", "0")
                    + String.format("%1$10s", txtConta.getText()).replace(" ", "0")
                    + String.format("%1$1s", txtDigitoConta.getText()).replace(" ", "0")
                    + String.format("%1$6s", txtNumCheque.getText()).replace(" ", "0")
                    + String.format("%1$1s", txtDigitoNumCheque.getText()).replace(" ", "0");
        } else {
            // The CMC7 text is appended as typed, with no padding or length check here; any limit
            // on it comes from the FormataTxtPesquisa document set on txtCmc7.
            ret = "2" + txtCmc7.getText();
        }
        // dispose ends the modal wait; isConfirma and ret are both set before it, so they are
        // ready when setVisible returns.
        dispose();
    }//GEN-LAST:event_btnConfirmarClienteActionPerformed

    private void btnConfirmarClienteKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_btnConfirmarClienteKeyPressed
    }//GEN-LAST:event_btnConfirmarClienteKeyPressed

    private void btnSairClienteKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_btnSairClienteKeyPressed
    }//GEN-LAST:event_btnSairClienteKeyPressed

    private void txtCmc7KeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtCmc7KeyPressed
    }//GEN-LAST:event_txtCmc7KeyPressed

    private void txtCompKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtCompKeyPressed
    }//GEN-LAST:event_txtCompKeyPressed

    private void txtAgenciaKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtAgenciaKeyPressed
    }//GEN-LAST:event_txtAgenciaKeyPressed

    private void txtContaKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtContaKeyPressed
    }//GEN-LAST:event_txtContaKeyPressed

    private void txtNumChequeKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtNumChequeKeyPressed
    }//GEN-LAST:event_txtNumChequeKeyPressed

    private void txtDigitoAgenciaKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtDigitoAgenciaKeyPressed
    }//GEN-LAST:event_txtDigitoAgenciaKeyPressed

    private void txtDigitoContaKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtDigitoContaKeyPressed
    }//GEN-LAST:event_txtDigitoContaKeyPressed

    private void txtDigitoNumChequeKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtDigitoNumChequeKeyPressed
    }//GEN-LAST:event_txtDigitoNumChequeKeyPressed

    private void txtBancoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtBancoKeyPressed
    }//GEN-LAST:event_txtBancoKeyPressed

    /**
     * A switch deselects one radio button and selects the other, so both item listeners fire and
     * trocaTipo runs twice; that is harmless because it reads the current selection rather than
     * the event.
     */
    private void rbDigitadoItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbDigitadoItemStateChanged
        trocaTipo();
    }//GEN-LAST:event_rbDigitadoItemStateChanged

    private void rbCmc7ItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbCmc7ItemStateChanged
        trocaTipo();
    }//GEN-LAST:event_rbCmc7ItemStateChanged

    /**
     * Keeps the two entry modes exclusive: either the CMC7 field or the eight typed fields are
     * enabled, matching the branch the confirm handler takes from the same rbDigitado check.
     */
    private void trocaTipo() {
        if (rbDigitado.isSelected()) {
            txtCmc7.setEnabled(false);
            txtAgencia.setEnabled(true);
            txtBanco.setEnabled(true);
            txtComp.setEnabled(true);
            txtConta.setEnabled(true);
            txtDigitoAgencia.setEnabled(true);
            txtDigitoConta.setEnabled(true);
            txtDigitoNumCheque.setEnabled(true);
            txtNumCheque.setEnabled(true);
            // Moving focus to the first enabled input lets the operator start typing right after a
            // mode switch.
            txtComp.requestFocus();
        } else {
            txtCmc7.setEnabled(true);
            txtAgencia.setEnabled(false);
            txtBanco.setEnabled(false);
            txtComp.setEnabled(false);
            txtConta.setEnabled(false);
            txtDigitoAgencia.setEnabled(false);
            txtDigitoConta.setEnabled(false);
            txtDigitoNumCheque.setEnabled(false);
            txtNumCheque.setEnabled(false);
            txtCmc7.requestFocus();
        }
    }

    /**
     * Este método é chamado pelo editor do NetBeans. Não o modifique.
     */
    // <editor-fold defaultstate="collapsed" desc="GENERATED CODE">
    private void initComponents() {

        bgCheque = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        btnSairCliente = new javax.swing.JButton();
        btnConfirmarCliente = new javax.swing.JButton();
        jLabel5 = new javax.swing.JLabel();
        txtCmc7 = new javax.swing.JTextField();
        jLabel6 = new javax.swing.JLabel();
        txtComp = new javax.swing.JTextField();
        jLabel7 = new javax.swing.JLabel();
        txtAgencia = new javax.swing.JTextField();
        jLabel8 = new javax.swing.JLabel();
        txtConta = new javax.swing.JTextField();
        jLabel9 = new javax.swing.JLabel();
        txtNumCheque = new javax.swing.JTextField();
        txtDigitoAgencia = new javax.swing.JTextField();
        txtDigitoConta = new javax.swing.JTextField();
        txtDigitoNumCheque = new javax.swing.JTextField();
        jLabel10 = new javax.swing.JLabel();
        txtBanco = new javax.swing.JTextField();
        jPanel2 = new javax.swing.JPanel();
        rbCmc7 = new javax.swing.JRadioButton();
        rbDigitado = new javax.swing.JRadioButton();

        // Closing from the title bar only disposes, so neither button handler runs and ret and
        // isConfirma are left untouched.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Inserir Cliente");
        setResizable(false);
        // With a null layout every component is placed by its setBounds call below, so moving or
        // resizing a field means editing those coordinates.
        getContentPane().setLayout(null);

        jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        jPanel1.setMaximumSize(new java.awt.Dimension(805, 260));
        jPanel1.setMinimumSize(new java.awt.Dimension(805, 260));
        jPanel1.setPreferredSize(new java.awt.Dimension(805, 260));
        jPanel1.setLayout(null);

        btnSairCliente.setFont(new java.awt.Font("Tahoma", 1, 16)); // NOI18N
        btnSairCliente.setText("Esc-Sair");
        btnSairCliente.setPreferredSize(new java.awt.Dimension(105, 35));
        btnSairCliente.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSairClienteActionPerformed(evt);
            }
        });
        btnSairCliente.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                btnSairClienteKeyPressed(evt);
            }
        });
        jPanel1.add(btnSairCliente);
        btnSairCliente.setBounds(410, 160, 150, 50);

        btnConfirmarCliente.setFont(new java.awt.Font("Tahoma", 1, 16)); // NOI18N
        btnConfirmarCliente.setText("F5-Confirmar");
        btnConfirmarCliente.setPreferredSize(new java.awt.Dimension(150, 35));
        btnConfirmarCliente.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnConfirmarClienteActionPerformed(evt);
            }
        });
        btnConfirmarCliente.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                btnConfirmarClienteKeyPressed(evt);
            }
        });
        jPanel1.add(btnConfirmarCliente);
        btnConfirmarCliente.setBounds(220, 160, 150, 50);

        jLabel5.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        jLabel5.setForeground(new java.awt.Color(112, 112, 112));
        jLabel5.setText("Cmc7:");
        jPanel1.add(jLabel5);
        jLabel5.setBounds(270, 10, 52, 22);

        // txtCmc7 uses a different document class from the typed fields, so the FormataCampo
        // length limits do not apply to it.
        txtCmc7.setDocument(new FormataTxtPesquisa());
        txtCmc7.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        txtCmc7.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtCmc7KeyPressed(evt);
            }
        });
        jPanel1.add(txtCmc7);
        txtCmc7.setBounds(270, 40, 520, 28);

        jLabel6.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        jLabel6.setForeground(new java.awt.Color(112, 112, 112));
        jLabel6.setText("Comp:");
        jPanel1.add(jLabel6);
        jLabel6.setBounds(10, 80, 54, 22);

        // Each typed field gets its own FormataCampo whose limit equals the width used when
        // padding it on confirm: 3 here, then 4, 10, 6, the single digits and 3 for Banco;
        // changing one without the other alters the length of ret.
        txtComp.setDocument(new FormataCampo(3));
        txtComp.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        txtComp.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtCompKeyPressed(evt);
            }
        });
        jPanel1.add(txtComp);
        txtComp.setBounds(10, 110, 80, 28);

        jLabel7.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        jLabel7.setForeground(new java.awt.Color(112, 112, 112));
        jLabel7.setText("Agência:");
        jPanel1.add(jLabel7);
        jLabel7.setBounds(230, 80, 70, 22);

        txtAgencia.setDocument(new FormataCampo(4));
        txtAgencia.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        txtAgencia.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtAgenciaKeyPressed(evt);
            }
        });
        jPanel1.add(txtAgencia);
        txtAgencia.setBounds(230, 110, 125, 28);

        jLabel8.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        jLabel8.setForeground(new java.awt.Color(112, 112, 112));
        jLabel8.setText("Conta:");
        jPanel1.add(jLabel8);
        jLabel8.setBounds(420, 80, 54, 22);

        txtConta.setDocument(new FormataCampo(10));
        txtConta.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        txtConta.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtContaKeyPressed(evt);
            }
        });
        jPanel1.add(txtConta);
        txtConta.setBounds(420, 110, 135, 28);

        jLabel9.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        jLabel9.setForeground(new java.awt.Color(112, 112, 112));
        jLabel9.setText("Num. Cheque:");
        jPanel1.add(jLabel9);
        jLabel9.setBounds(620, 80, 117, 22);

        txtNumCheque.setDocument(new FormataCampo(6));
        txtNumCheque.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        txtNumCheque.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtNumChequeKeyPressed(evt);
            }
        });
        jPanel1.add(txtNumCheque);
        txtNumCheque.setBounds(620, 110, 125, 28);

        txtDigitoAgencia.setDocument(new FormataCampo(1));
        txtDigitoAgencia.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        txtDigitoAgencia.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtDigitoAgenciaKeyPressed(evt);
            }
        });
        jPanel1.add(txtDigitoAgencia);
        txtDigitoAgencia.setBounds(360, 110, 43, 28);

        txtDigitoConta.setDocument(new FormataCampo(1));
        txtDigitoConta.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        txtDigitoConta.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtDigitoContaKeyPressed(evt);
            }
        });
        jPanel1.add(txtDigitoConta);
        txtDigitoConta.setBounds(560, 110, 43, 28);

        txtDigitoNumCheque.setDocument(new FormataCampo(1));
        txtDigitoNumCheque.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        txtDigitoNumCheque.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtDigitoNumChequeKeyPressed(evt);
            }
        });
        jPanel1.add(txtDigitoNumCheque);
        txtDigitoNumCheque.setBounds(750, 110, 43, 28);

        jLabel10.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        jLabel10.setForeground(new java.awt.Color(112, 112, 112));
        jLabel10.setText("Banco:");
        jPanel1.add(jLabel10);
        jLabel10.setBounds(110, 80, 56, 22);

        txtBanco.setDocument(new FormataCampo(3));
        txtBanco.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        txtBanco.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtBancoKeyPressed(evt);
            }
        });
        jPanel1.add(txtBanco);
        txtBanco.setBounds(110, 110, 102, 28);

        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Tipo", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 18), new java.awt.Color(112, 112, 112))); // NOI18N
        jPanel2.setForeground(new java.awt.Color(112, 112, 112));

        // Grouping both radio buttons in bgCheque makes them mutually exclusive, which trocaTipo
        // and the confirm handler rely on when they check only rbDigitado.
        bgCheque.add(rbCmc7);
        rbCmc7.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        rbCmc7.setForeground(new java.awt.Color(112, 112, 112));
        rbCmc7.setText("CMC7");
        rbCmc7.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbCmc7ItemStateChanged(evt);
            }
        });

        bgCheque.add(rbDigitado);
        rbDigitado.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        rbDigitado.setForeground(new java.awt.Color(112, 112, 112));
        // The selection is set before this button's item listener is attached, so no trocaTipo
        // call fires during construction; the constructor makes that call explicitly instead.
        rbDigitado.setSelected(true);
        rbDigitado.setText("Digitação");
        rbDigitado.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbDigitadoItemStateChanged(evt);
            }
        });

        // Only jPanel2 uses GroupLayout, to line up the two radio buttons inside its titled
        // border, while jPanel1 around it stays absolutely positioned.
        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(rbDigitado, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(rbCmc7, javax.swing.GroupLayout.PREFERRED_SIZE, 95, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(7, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(rbDigitado)
                    .addComponent(rbCmc7))
                .addGap(0, 8, Short.MAX_VALUE))
        );

        jPanel1.add(jPanel2);
        jPanel2.setBounds(10, 10, 240, 70);

        getContentPane().add(jPanel1);
        jPanel1.setBounds(0, 0, 805, 260);

        // pack runs with null layouts here, and the constructor then replaces the resulting size
        // with setSize.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Caps a text field at a fixed number of characters; as an inner class it can only be created
     * through an instance of the dialog, which initComponents provides.
     */
    public class FormataCampo extends PlainDocument {

        /**
         * Overwritten by the only constructor, so the default of 8 never applies to an instance.
         */
        public int NUMERO_DIGITOS_MAXIMO = 8;

        public FormataCampo(int maxChars) {
            super();
            this.NUMERO_DIGITOS_MAXIMO = maxChars;
        }

        @Override
        public void insertString(int offset, String conteudo, AttributeSet atributos)
                throws BadLocationException {

            // Reads the whole current content only to measure it; AbstractDocument.replace removes
            // a selection before calling insertString, so typing over selected text is measured
            // after the removal.
            String texto = getText(0, getLength());

            // An insertion that would pass the limit is dropped entirely, not cut: pasting 12345
            // into an empty 4-character field leaves it empty, while typing 4 into 123 gives 1234.
            // Null content is ignored, and characters are not filtered to digits, so letters pass
            // through into ret.
            if (conteudo != null && texto.length() + conteudo.length() <= NUMERO_DIGITOS_MAXIMO) {
                super.insertString(offset, conteudo, atributos);
            }
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup bgCheque;
    private javax.swing.JButton btnConfirmarCliente;
    private javax.swing.JButton btnSairCliente;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    /**
     * These two radio buttons are the only state consulted to pick the entry mode, both in
     * trocaTipo and in the confirm handler.
     */
    private javax.swing.JRadioButton rbCmc7;
    private javax.swing.JRadioButton rbDigitado;
    /**
     * The typed-entry fields below and txtCmc7 are read only in the confirm handler and enabled or
     * disabled only in trocaTipo.
     */
    private javax.swing.JTextField txtAgencia;
    private javax.swing.JTextField txtBanco;
    private javax.swing.JTextField txtCmc7;
    private javax.swing.JTextField txtComp;
    private javax.swing.JTextField txtConta;
    private javax.swing.JTextField txtDigitoAgencia;
    private javax.swing.JTextField txtDigitoConta;
    private javax.swing.JTextField txtDigitoNumCheque;
    private javax.swing.JTextField txtNumCheque;
    // End of variables declaration//GEN-END:variables
}
