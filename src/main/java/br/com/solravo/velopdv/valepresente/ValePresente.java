/*
 * Runs a dialog that sells a gift card. The operator types an amount and picks whether the card is
 * tied to a customer, found through the customer search, or to a barcode. adicionarCredito checks
 * the input and opens the payment screen. Once payment is finalized, it creates the card through
 * GiftCardService, stores the payment forms locally and sends them to the service, then offers to
 * print the card. Global.isRecebimentoGiftCard is raised before the payment screen opens and
 * cleared again through limpaVariaveisGiftCard, so other screens can tell a gift-card payment is
 * in progress.
 */
package br.com.solravo.velopdv.valepresente;

import br.com.solravo.velopdv.api.service.GiftCardService;
import br.com.solravo.velopdv.dao.RecebimentoValePresenteDAO;
import br.com.solravo.velopdv.estilo.FormataTxtPesquisa;
import br.com.solravo.velopdv.estilo.FormataValor;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.Pessoa;
import br.com.solravo.velopdv.model.PessoaCredito;
import br.com.solravo.velopdv.model.VendaRecebimento;
import br.com.solravo.velopdv.util.VeloException;
import br.com.solravo.velopdv.visual.PesquisaCliente;
import br.com.solravo.velopdv.visual.PrincipalView;
import br.com.solravo.velopdv.visual.Recebimento;

import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.JOptionPane;

public class ValePresente extends javax.swing.JDialog {

    /**
     * Customer returned by the last search; adicionarCredito requires it when the customer mode is
     * selected, and its id becomes the card's owner.
     */
    private Pessoa pessoaPesquisa;

    /**
     * Builds the components only: size, position, the initial amount and the alterarTipo
     * visibility toggle are not applied here, so both input groups start visible.
     */
    public ValePresente() {
        initComponents();
    }

    /**
     * Passes parent and modality to JDialog, then sizes the window and puts the fields in their
     * starting state through ajustaTela.
     */
    public ValePresente(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        ajustaTela();
    }

    private void ajustaTela() {
        // The size 540x370 is what counts here, because setLocation on the next line replaces the
        // position; on a 1920x1080 screen the dialog lands at x=(1920-540)/2=690,
        // y=(1080-370)/2=355.
        setBounds((Global.SCREEN_SIZE.width - 290) / 2, 0, 540, 370);
        setLocation((Global.SCREEN_SIZE.width - getWidth()) / 2, (Global.SCREEN_SIZE.height - getHeight()) / 2);
        // Sets the amount to 0,00, applies the current mode's visibility and clears the gift-card
        // globals before the dialog is first shown.
        limparDados();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        btgTipo = new javax.swing.ButtonGroup();
        txtValorRecarga = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        btnConfirmar = new javax.swing.JButton();
        txtClienteTroca = new javax.swing.JTextField();
        btnPesquisarClienteTroca = new javax.swing.JLabel();
        lblCpfCnpj = new javax.swing.JLabel();
        txtCpfCnpj = new javax.swing.JTextField();
        lblCliente = new javax.swing.JLabel();
        rbCliente = new javax.swing.JRadioButton();
        rbCodigo = new javax.swing.JRadioButton();
        txtCodBarras = new javax.swing.JTextField();
        lblCodigoBarras = new javax.swing.JLabel();
        lblAvisoBarrasAutomatico = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();

        setIconImage(Global.imageicon.getImage());
        // With a null layout every component is placed by its own setBounds call, so resizing the
        // dialog means moving these coordinates by hand.
        getContentPane().setLayout(null);

        txtValorRecarga.setDocument(new FormataValor(10, 2));
        txtValorRecarga.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        txtValorRecarga.setForeground(new java.awt.Color(112, 112, 112));
        txtValorRecarga.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // The amount field, the Save button, the client and CPF fields and the barcode radio all
        // route key presses to teclasAtalho, so Esc, F3, F5 and Ctrl+Space work from any of them.
        txtValorRecarga.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtValorRecargaKeyPressed(evt);
            }
        });
        getContentPane().add(txtValorRecarga);
        txtValorRecarga.setBounds(10, 50, 190, 30);

        jLabel3.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel3.setForeground(new java.awt.Color(112, 112, 112));
        jLabel3.setText("Valor R$:");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(10, 20, 170, 30);

        btnConfirmar.setBackground(Global.cor1);
        btnConfirmar.setFont(new java.awt.Font("Tahoma", 1, 16)); // NOI18N
        btnConfirmar.setForeground(new java.awt.Color(255, 255, 255));
        btnConfirmar.setText("<html><center>Salvar<br/><small><i>(F5)</small></i></center></html>");
        btnConfirmar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnConfirmarActionPerformed(evt);
            }
        });
        // Focus is moved to this button after a customer search, so this listener keeps the
        // shortcuts working at that point.
        btnConfirmar.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                btnConfirmarKeyPressed(evt);
            }
        });
        getContentPane().add(btnConfirmar);
        btnConfirmar.setBounds(330, 250, 170, 50);

        txtClienteTroca.setDocument(new FormataTxtPesquisa());
        txtClienteTroca.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        txtClienteTroca.setForeground(new java.awt.Color(112, 112, 112));
        txtClienteTroca.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        txtClienteTroca.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtClienteTrocaActionPerformed(evt);
            }
        });
        txtClienteTroca.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtClienteTrocaKeyPressed(evt);
            }
        });
        getContentPane().add(txtClienteTroca);
        // Shares its bounds with txtCodBarras; alterarTipo shows only one of the two, depending on
        // the selected mode.
        txtClienteTroca.setBounds(10, 120, 440, 30);

        btnPesquisarClienteTroca.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnPesquisarClienteTroca.setForeground(new java.awt.Color(112, 112, 112));
        btnPesquisarClienteTroca.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imgs/icon-busca_24.png"))); // NOI18N
        btnPesquisarClienteTroca.setText("F3");
        btnPesquisarClienteTroca.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        // A JLabel acts as the search button, so it reacts to mouse clicks only, not to keyboard
        // activation; F3 covers the keyboard.
        btnPesquisarClienteTroca.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                btnPesquisarClienteTrocaMouseClicked(evt);
            }
        });
        getContentPane().add(btnPesquisarClienteTroca);
        btnPesquisarClienteTroca.setBounds(460, 120, 50, 30);

        lblCpfCnpj.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        lblCpfCnpj.setForeground(new java.awt.Color(112, 112, 112));
        lblCpfCnpj.setText("CPF/CNPJ:");
        getContentPane().add(lblCpfCnpj);
        lblCpfCnpj.setBounds(10, 170, 110, 21);

        txtCpfCnpj.setDocument(new FormataTxtPesquisa());
        txtCpfCnpj.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        txtCpfCnpj.setForeground(new java.awt.Color(112, 112, 112));
        txtCpfCnpj.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        txtCpfCnpj.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtCpfCnpjActionPerformed(evt);
            }
        });
        txtCpfCnpj.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtCpfCnpjKeyPressed(evt);
            }
        });
        getContentPane().add(txtCpfCnpj);
        txtCpfCnpj.setBounds(10, 190, 270, 30);

        lblCliente.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        lblCliente.setForeground(new java.awt.Color(112, 112, 112));
        lblCliente.setText("Cliente:");
        getContentPane().add(lblCliente);
        lblCliente.setBounds(10, 100, 70, 21);

        // Grouping both radios in btgTipo keeps exactly one mode selected at a time.
        btgTipo.add(rbCliente);
        rbCliente.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        rbCliente.setForeground(new java.awt.Color(112, 112, 112));
        rbCliente.setText("Cliente");
        rbCliente.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbClienteActionPerformed(evt);
            }
        });
        getContentPane().add(rbCliente);
        rbCliente.setBounds(390, 50, 120, 30);

        btgTipo.add(rbCodigo);
        rbCodigo.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        rbCodigo.setForeground(new java.awt.Color(112, 112, 112));
        // Barcode mode is the default, so after alterarTipo runs the customer fields start hidden.
        rbCodigo.setSelected(true);
        rbCodigo.setText("Código de barras");
        rbCodigo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbCodigoActionPerformed(evt);
            }
        });
        rbCodigo.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                rbCodigoKeyPressed(evt);
            }
        });
        getContentPane().add(rbCodigo);
        rbCodigo.setBounds(220, 50, 150, 30);

        txtCodBarras.setDocument(new FormataTxtPesquisa());
        txtCodBarras.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        txtCodBarras.setForeground(new java.awt.Color(112, 112, 112));
        txtCodBarras.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        txtCodBarras.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtCodBarrasActionPerformed(evt);
            }
        });
        txtCodBarras.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtCodBarrasKeyPressed(evt);
            }
        });
        getContentPane().add(txtCodBarras);
        // Same position as the customer name field; the two are never visible together once
        // alterarTipo has run.
        txtCodBarras.setBounds(10, 120, 440, 30);

        lblCodigoBarras.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        lblCodigoBarras.setForeground(new java.awt.Color(112, 112, 112));
        lblCodigoBarras.setText("Código:");
        getContentPane().add(lblCodigoBarras);
        lblCodigoBarras.setBounds(10, 100, 70, 21);

        lblAvisoBarrasAutomatico.setFont(new java.awt.Font("Tahoma", 3, 10)); // NOI18N
        lblAvisoBarrasAutomatico.setForeground(new java.awt.Color(112, 112, 112));
        lblAvisoBarrasAutomatico.setText("***O código será gerado automaticamente caso não seja preenchido");
        getContentPane().add(lblAvisoBarrasAutomatico);
        // Occupies the row used by the CPF/CNPJ label and field in customer mode; visibility keeps
        // them from showing at once.
        lblAvisoBarrasAutomatico.setBounds(10, 170, 440, 13);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(112, 112, 112));
        jLabel1.setText("Tipo");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(220, 20, 40, 30);

        jLabel2.setFont(new java.awt.Font("Tahoma", 3, 10)); // NOI18N
        jLabel2.setForeground(new java.awt.Color(112, 112, 112));
        jLabel2.setText("(Ctrl + Espaço)");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(257, 21, 120, 30);
    }// </editor-fold>//GEN-END:initComponents

    private void btnConfirmarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnConfirmarActionPerformed
        adicionarCredito();
    }//GEN-LAST:event_btnConfirmarActionPerformed

    private void txtValorRecargaKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtValorRecargaKeyPressed
        teclasAtalho(evt);
    }//GEN-LAST:event_txtValorRecargaKeyPressed

    private void btnConfirmarKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_btnConfirmarKeyPressed
        teclasAtalho(evt);
    }//GEN-LAST:event_btnConfirmarKeyPressed

    /**
     * Enter in the customer name field has no effect; the field is read-only anyway and is filled
     * by the search.
     */
    private void txtClienteTrocaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtClienteTrocaActionPerformed

    }//GEN-LAST:event_txtClienteTrocaActionPerformed

    private void txtClienteTrocaKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtClienteTrocaKeyPressed
        teclasAtalho(evt);
    }//GEN-LAST:event_txtClienteTrocaKeyPressed

    private void btnPesquisarClienteTrocaMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_btnPesquisarClienteTrocaMouseClicked
        abrirPesquisaPessoa();
    }//GEN-LAST:event_btnPesquisarClienteTrocaMouseClicked

    private void txtCpfCnpjActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtCpfCnpjActionPerformed

    }//GEN-LAST:event_txtCpfCnpjActionPerformed

    private void txtCpfCnpjKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtCpfCnpjKeyPressed
        teclasAtalho(evt);
    }//GEN-LAST:event_txtCpfCnpjKeyPressed

    private void txtCodBarrasActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtCodBarrasActionPerformed

    }//GEN-LAST:event_txtCodBarrasActionPerformed

    /**
     * No shortcut handling here, so Esc, F3, F5 and Ctrl+Space do nothing while the barcode field
     * has focus.
     */
    private void txtCodBarrasKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtCodBarrasKeyPressed

    }//GEN-LAST:event_txtCodBarrasKeyPressed

    private void rbClienteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rbClienteActionPerformed
        alterarTipo();
    }//GEN-LAST:event_rbClienteActionPerformed

    private void rbCodigoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rbCodigoActionPerformed
        alterarTipo();
    }//GEN-LAST:event_rbCodigoActionPerformed

    private void rbCodigoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_rbCodigoKeyPressed
        teclasAtalho(evt);
    }//GEN-LAST:event_rbCodigoKeyPressed

    /**
     * Handles the dialog's keyboard shortcuts: Esc closes it without saving, F5 saves, F3 opens
     * the customer search and Ctrl+Space switches the mode.
     */
    private void teclasAtalho(java.awt.event.KeyEvent evt) {

        switch (evt.getKeyCode()) {

            case KeyEvent.VK_ESCAPE:
                dispose();
                break;

            case KeyEvent.VK_F5:
                adicionarCredito();
                break;

            case KeyEvent.VK_F3:
                abrirPesquisaPessoa();
                break;

            // A plain Space press without Ctrl falls through untouched, so it can still toggle a
            // focused radio button or type a space.
            case KeyEvent.VK_SPACE:
                if (evt.isControlDown()) {
                    if (rbCliente.isSelected()) {
                        rbCodigo.setSelected(true);
                    } else {
                        rbCliente.setSelected(true);
                    }
                    // setSelected does not fire ActionEvents, so the radio listeners stay silent
                    // and the layout must be refreshed here explicitly.
                    alterarTipo();
                }
                break;

        }

    }

    /**
     * Shows the customer fields or the barcode fields according to the selected radio and clears
     * all three text fields.
     */
    private void alterarTipo() {

        // Name and CPF/CNPJ can't be typed in; only abrirPesquisaPessoa fills them.
        txtClienteTroca.setEditable(false);
        txtCpfCnpj.setEditable(false);

        lblCliente.setVisible(rbCliente.isSelected());
        lblCpfCnpj.setVisible(rbCliente.isSelected());
        txtClienteTroca.setVisible(rbCliente.isSelected());
        txtCpfCnpj.setVisible(rbCliente.isSelected());
        btnPesquisarClienteTroca.setVisible(rbCliente.isSelected());

        lblCodigoBarras.setVisible(rbCodigo.isSelected());
        txtCodBarras.setVisible(rbCodigo.isSelected());
        lblAvisoBarrasAutomatico.setVisible(rbCodigo.isSelected());

        // Switching mode always discards what was typed or found for the other mode, so a barcode
        // never carries over into customer mode.
        txtCodBarras.setText("");
        txtCpfCnpj.setText("");
        txtClienteTroca.setText("");

    }

    /**
     * Resets the form to a fresh sale: amount 0,00, current mode's fields shown and empty, and the
     * gift-card globals cleared.
     */
    private void limparDados() {
        txtValorRecarga.setText("0,00");
        // Selecting the text lets the first keystroke replace 0,00 instead of appending to it.
        txtValorRecarga.selectAll();
        alterarTipo();
        limpaVariaveisGiftCard();
    }

    /**
     * Turns the typed amount into a BigDecimal by swapping the comma for a dot: "12,50" becomes
     * 12.50. Any text that still fails to parse yields zero, which adicionarCredito then rejects
     * as invalid.
     */
    private BigDecimal validaValorCredito() {

        try {
            return new BigDecimal(txtValorRecarga.getText().replaceAll(",", "."));
        } catch (Exception ex) {
            return BigDecimal.ZERO;
        }

    }

    /**
     * Validates the input, collects payment, creates the card and records the payment; the steps
     * run in this order because the card ids from the service are needed to record the payment.
     */
    private void adicionarCredito() {

        if (rbCliente.isSelected() && pessoaPesquisa == null) {
            JOptionPane.showMessageDialog(this, "É necessário selecionar a pessoa para gerar o Gift Card", "Atenção", JOptionPane.WARNING_MESSAGE, Global.iconWARN);
            return;
        }

        BigDecimal valorCredito = validaValorCredito();

        // compareTo returns -1, 0 or 1, so "< 1" rejects both zero and negative amounts; the
        // untouched 0,00 default is rejected here.
        if (valorCredito.compareTo(BigDecimal.ZERO) < 1) {
            JOptionPane.showMessageDialog(this, "Valor inválido", "Atenção", JOptionPane.WARNING_MESSAGE, Global.iconWARN);
            return;
        }

        //Inicia a tela de recebimento
        Global.isRecebimentoGiftCard = true;
        // The payment screen receives the card amount. Its isFinalizar field is read once
        // setVisible returns, and the card is created only if payment was completed.
        Recebimento frmRecebimento = new Recebimento(PrincipalView.getPrincipal(), valorCredito, false);
        frmRecebimento.setVisible(true);

        if (frmRecebimento.isFinalizar) {

            PessoaCredito giftCard = new PessoaCredito();
            // Record type 3 is set on every card created by this dialog, whichever mode was
            // chosen.
            giftCard.setTipoRegistro(3);
            giftCard.setValor(valorCredito);
            // A customer card gets an empty barcode and the customer's id. A barcode card gets the
            // typed code and person id 0; the on-screen notice says a blank code is generated
            // automatically.
            if (rbCliente.isSelected()) {
                giftCard.setCodBarras("");
                giftCard.setPessoaId(pessoaPesquisa.getPessoaId());
            } else {
                giftCard.setCodBarras(txtCodBarras.getText());
                giftCard.setPessoaId(0);
            }

            try {

                // The service's returned object replaces the local one, and its registroUnicoId
                // and pessoaCreditoId are used below.
                giftCard = GiftCardService.adicionarGiftCard(giftCard);

                giftCard.getPessoaId();

                // A failure in recording the payment is caught on its own: the card already
                // exists, so the operator is warned and the flow still goes on to printing.
                try {
                    lancarRecebimentosValePresente(frmRecebimento.retornoRecebimento.getRecebimentos(), giftCard.getRegistroUnicoId(), giftCard.getPessoaCreditoId());
                } catch (Exception exRecebimento) {
                    JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Gift Card gerado, porém houve erro ao registrar o recebimento", "Atenção", JOptionPane.INFORMATION_MESSAGE, Global.iconWARN);
                }

                Object[] options = {"Sim", "Não"};
                int i = JOptionPane.showOptionDialog(
                    PrincipalView.getPrincipal(),
                    "GiftCard adicionado com sucesso.\nImprimir GiftCard?",
                    "",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.INFORMATION_MESSAGE,
                    Global.iconOK,
                    options,
                    options[0]
                );

                // Index 0 is "Sim". Choosing "Não" or closing the prompt (-1) skips printing.
                if (i == 0) {
                    ValePresenteImprimir.imprimir(giftCard);
                }

                // dispose does not end this method, so limparDados below still runs and clears the
                // global flags after a successful sale.
                this.dispose();

            } catch (VeloException ve) {

                // A VeloException carries a message meant for the operator, so it is shown as is;
                // other exceptions get a generic error text.
                JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), ve.getMessage(), "Atenção", JOptionPane.INFORMATION_MESSAGE, Global.iconWARN);
                limpaVariaveisGiftCard();

            } catch (Exception ex) {

                JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Erro ao gerar o Gift Card", "Atenção", JOptionPane.INFORMATION_MESSAGE, Global.iconERRO);
                limpaVariaveisGiftCard();

            }

            // Runs whenever payment was finalized, on success or failure, resetting the form and
            // the globals so a failed attempt can be retried from a clean state.
            limparDados();

        }
    }

    /**
     * Stores the payment forms locally through the DAO first, then sends them to the service. If
     * the local write throws, nothing is sent, and the exception reaches the caller's warning.
     */
    private void lancarRecebimentosValePresente(List<VendaRecebimento> recebimentos, String registroUnicoId, int pessoaCreditoId) throws Exception {
        RecebimentoValePresenteDAO.gravarFormasRecebimento(recebimentos, registroUnicoId, pessoaCreditoId);
        GiftCardService.enviarRecebimentoGiftCard(recebimentos, registroUnicoId, pessoaCreditoId);
    }

    /**
     * Clears the shared flags that mark a gift-card payment in progress; called from limparDados
     * and from both error branches of adicionarCredito.
     */
    private void limpaVariaveisGiftCard() {
        Global.isRecebimentoGiftCard = false;
        Global.pessoaGiftCard = null;
    }

    /**
     * Opens the customer search with an empty filter and copies the chosen customer's name and
     * formatted CPF/CNPJ into the read-only fields.
     */
    private void abrirPesquisaPessoa() {

        PesquisaCliente pesquisaCliente = new PesquisaCliente(PrincipalView.getPrincipal(), true);
        pesquisaCliente.abrePesquisa("");
        pesquisaCliente.setVisible(true);
        // Read after setVisible returns; a null result replaces any earlier selection, so
        // adicionarCredito will then ask for a customer again.
        pessoaPesquisa = pesquisaCliente.getPessoaSelecionada();

        if (pessoaPesquisa != null) {
            txtClienteTroca.setText(pessoaPesquisa.getNomeRazaoSocial());
            txtCpfCnpj.setText(pessoaPesquisa.getCpfCnpjFormatado());
        } else {
            txtClienteTroca.setText("");
        }

        // Focus goes to Save so the operator can confirm right away with F5 or the button.
        btnConfirmar.requestFocus();

    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.ButtonGroup btgTipo;
    private javax.swing.JButton btnConfirmar;
    /**
     * A label used as the search button, driven by mouse clicks and the F3 shortcut.
     */
    private javax.swing.JLabel btnPesquisarClienteTroca;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel lblAvisoBarrasAutomatico;
    private javax.swing.JLabel lblCliente;
    private javax.swing.JLabel lblCodigoBarras;
    private javax.swing.JLabel lblCpfCnpj;
    private javax.swing.JRadioButton rbCliente;
    private javax.swing.JRadioButton rbCodigo;
    private javax.swing.JTextField txtClienteTroca;
    private javax.swing.JTextField txtCodBarras;
    private javax.swing.JTextField txtCpfCnpj;
    private javax.swing.JTextField txtValorRecarga;
    // End of variables declaration//GEN-END:variables
}
