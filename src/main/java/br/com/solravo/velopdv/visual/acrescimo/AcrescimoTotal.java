/*
 * Modal dialog that adds a surcharge to a given total. The operator can enter it as a percentage,
 * an amount or a final value, and the other two fields are recomputed on each key release.
 * validaAcrescimo enables or disables the apply button and refreshes the connected user's currency
 * ceiling. btnAplicarActionPerformed enforces that ceiling, optionally through a supervisor
 * password, then writes the three values into Global.percentualAcrescimo, Global.valorAcrescimo
 * and Global.valorFinalAcrescimo and closes. The public isLancouAcrescimo flag becomes true only
 * right after those globals are written; Esc or Sair closes with it false.
 */
package br.com.solravo.velopdv.visual.acrescimo;

import br.com.solravo.velopdv.estilo.FormataValor;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.visual.PrincipalView;
import br.com.solravo.velopdv.visual.SenhaLiberacao;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class AcrescimoTotal extends javax.swing.JDialog {

    /**
     * Base amount for every calculation: the surcharge percentage is applied to it, and it is the
     * divisor when an amount or final value is turned back into a percentage.
     */
    private final BigDecimal valorTotal;
    /**
     * Highest surcharge amount, in currency, the connected user may apply without a supervisor.
     * Only validaAcrescimo refreshes it, so the apply step calls validaAcrescimo before comparing
     * against it.
     */
    BigDecimal acrescimoMaximoUsuario = BigDecimal.ZERO;
    /**
     * Public result flag, set true only after the three Global surcharge values have been written.
     */
    public boolean isLancouAcrescimo = false;
    /**
     * Chooses which existing surcharge is deducted when ceilings are computed:
     * Global.contaRecebimento's finalization surcharge when true, Global.venda's total sale
     * surcharge when false.
     */
    private final boolean isRecebimentoConta;

    public AcrescimoTotal(java.awt.Frame parent,BigDecimal valorTotal, boolean isRecebimentoConta) {
        // The true argument makes the dialog modal, so the caller's setVisible(true) blocks until
        // dispose is called.
        super(parent, true);
        initComponents();
        getContentPane().setBackground(Color.WHITE);
        // Centering uses the dialog's own size, which is only known here because initComponents
        // ends with pack().
        setLocation((Global.SCREEN_SIZE.width - this.getWidth()) / 2,
                (Global.SCREEN_SIZE.height - this.getHeight()) / 2);
        this.isLancouAcrescimo = false;
        this.valorTotal = valorTotal;
        this.isRecebimentoConta = isRecebimentoConta;
        this.lblProdutoPreco.setText("Valor R$ " + Global.formataValor.format(valorTotal));
        // Replaces the "0,00%" and "R$0,00" placeholders from initComponents with plain numbers,
        // which the comma-to-point parsing used throughout can turn into a BigDecimal.
        this.txtAcrescimoPercentual.setText("0,00");
        this.txtAcrescimoValor.setText("0,00");
        this.txtValorFinal.setText("0,00");
        this.txtAcrescimoPercentual.requestFocus();
        // Selecting the text means the first keystroke replaces the zero instead of appending to
        // it.
        this.txtAcrescimoPercentual.selectAll();
    }

    /**
     * Builds the widgets with fixed pixel bounds. In each field, Enter runs the apply step, a key
     * press goes to the shortcut handler and a key release recalculates the other two fields.
     */
    private void initComponents() {

        lblProdutoNome = new JLabel();
        jLabel1 = new JLabel();
        lblProdutoPreco = new JLabel();
        txtAcrescimoPercentual = new JTextField();
        jLabel4 = new JLabel();
        txtAcrescimoValor = new JTextField();
        jLabel5 = new JLabel();
        txtValorFinal = new JTextField();
        jLabel6 = new JLabel();
        btnSair = new JButton();
        btnAplicar = new JButton();
        lblValidacao = new JLabel();

        lblProdutoNome.setFont(new Font("Tahoma", 0, 30));

        lblProdutoNome.setHorizontalAlignment(SwingConstants.CENTER);

        // Closing from the title bar only disposes, so isLancouAcrescimo keeps the false it was
        // given and no Global value is written.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        setMinimumSize(new java.awt.Dimension(625, 340));

        // Listening on the dialog itself keeps Esc and F5 working when no child component holds
        // focus.
        addKeyListener(new java.awt.event.KeyAdapter() {

            public void keyPressed(KeyEvent evt) {

                formKeyPressed(evt);
            }
        });

        // With no layout manager, each component below shows only where its setBounds call puts
        // it.
        getContentPane().setLayout(null);

        jLabel1.setFont(new Font("Tahoma", 1, 18));

        jLabel1.setForeground(new Color(112, 112, 112));

        jLabel1.setText("Acréscimo no recebimento");
        getContentPane().add(jLabel1);

        jLabel1.setBounds(30, 30, 310, 35);

        lblProdutoPreco.setFont(new Font("Tahoma", 1, 20));

        lblProdutoPreco.setForeground(new Color(112, 112, 112));

        lblProdutoPreco.setHorizontalAlignment(SwingConstants.CENTER);

        lblProdutoPreco.setText("jLabel4");
        getContentPane().add(lblProdutoPreco);

        lblProdutoPreco.setBounds(30, 80, 550, 40);

        txtAcrescimoPercentual.setDocument(new FormataValor(10, 2));

        txtAcrescimoPercentual.setFont(new Font("Tahoma", 1, 20));

        txtAcrescimoPercentual.setForeground(new Color(112, 112, 112));

        txtAcrescimoPercentual.setHorizontalAlignment(JTextField.RIGHT);

        txtAcrescimoPercentual.setText("0,00%");

        txtAcrescimoPercentual.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                txtAcrescimoPercentualActionPerformed(evt);
            }
        });

        // Recalculation runs on key release because by then the typed character is already in the
        // field, so getText sees the new value.
        txtAcrescimoPercentual.addKeyListener(new java.awt.event.KeyAdapter() {

            public void keyPressed(KeyEvent evt) {

                txtAcrescimoPercentualKeyPressed(evt);
            }

            public void keyReleased(KeyEvent evt) {

                txtAcrescimoPercentualKeyReleased(evt);
            }
        });
        getContentPane().add(txtAcrescimoPercentual);

        txtAcrescimoPercentual.setBounds(30, 180, 170, 30);

        jLabel4.setFont(new Font("Tahoma", 1, 14));

        jLabel4.setForeground(new Color(112, 112, 112));

        jLabel4.setText("Acréscimo (%)");
        getContentPane().add(jLabel4);

        jLabel4.setBounds(30, 160, 120, 17);

        txtAcrescimoValor.setDocument(new FormataValor(10, 2));

        txtAcrescimoValor.setFont(new Font("Tahoma", 1, 20));

        txtAcrescimoValor.setForeground(new Color(112, 112, 112));

        txtAcrescimoValor.setHorizontalAlignment(JTextField.RIGHT);

        txtAcrescimoValor.setText("R$0,00");

        txtAcrescimoValor.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                txtAcrescimoValorActionPerformed(evt);
            }
        });

        txtAcrescimoValor.addKeyListener(new java.awt.event.KeyAdapter() {

            public void keyPressed(KeyEvent evt) {

                txtAcrescimoValorKeyPressed(evt);
            }

            public void keyReleased(KeyEvent evt) {

                txtAcrescimoValorKeyReleased(evt);
            }
        });
        getContentPane().add(txtAcrescimoValor);

        txtAcrescimoValor.setBounds(220, 180, 170, 30);

        jLabel5.setFont(new Font("Tahoma", 1, 14));

        jLabel5.setForeground(new Color(112, 112, 112));

        jLabel5.setText("Acréscimo (R$)");
        getContentPane().add(jLabel5);

        jLabel5.setBounds(220, 160, 120, 17);

        txtValorFinal.setDocument(new FormataValor(10, 2));

        txtValorFinal.setFont(new Font("Tahoma", 1, 20));

        txtValorFinal.setForeground(new Color(112, 112, 112));

        txtValorFinal.setHorizontalAlignment(JTextField.RIGHT);

        txtValorFinal.setText("R$0,00");

        txtValorFinal.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                txtValorFinalActionPerformed(evt);
            }
        });

        txtValorFinal.addKeyListener(new java.awt.event.KeyAdapter() {

            public void keyPressed(KeyEvent evt) {

                txtValorFinalKeyPressed(evt);
            }

            public void keyReleased(KeyEvent evt) {

                txtValorFinalKeyReleased(evt);
            }
        });
        getContentPane().add(txtValorFinal);

        txtValorFinal.setBounds(410, 180, 170, 30);

        jLabel6.setFont(new Font("Tahoma", 1, 14));

        jLabel6.setForeground(new Color(112, 112, 112));

        jLabel6.setText("Valor final");
        getContentPane().add(jLabel6);

        jLabel6.setBounds(410, 160, 120, 17);

        btnSair.setFont(new Font("Tahoma", 1, 14));

        btnSair.setText("Sair (ESC)");

        btnSair.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                btnSairActionPerformed(evt);
            }
        });

        btnSair.addKeyListener(new java.awt.event.KeyAdapter() {

            public void keyPressed(KeyEvent evt) {

                btnSairKeyPressed(evt);
            }
        });
        getContentPane().add(btnSair);

        btnSair.setBounds(170, 240, 180, 40);

        btnAplicar.setBackground(Global.cor1);

        btnAplicar.setFont(new Font("Tahoma", 1, 14));

        btnAplicar.setForeground(new Color(255, 255, 255));

        btnAplicar.setText("Lançar acréscimo (F5)");

        btnAplicar.setPreferredSize(new Dimension(151, 46));

        btnAplicar.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                btnAplicarActionPerformed(evt);
            }
        });

        btnAplicar.addKeyListener(new java.awt.event.KeyAdapter() {

            public void keyPressed(KeyEvent evt) {

                btnAplicarKeyPressed(evt);
            }
        });
        getContentPane().add(btnAplicar);

        btnAplicar.setBounds(370, 240, 210, 40);

        lblValidacao.setFont(new Font("Tahoma", 3, 12));

        lblValidacao.setForeground(new Color(255, 51, 51));

        lblValidacao.setHorizontalAlignment(SwingConstants.RIGHT);
        getContentPane().add(lblValidacao);

        // Error line between the fields and the buttons; validaAcrescimo alone shows, hides and
        // fills it.
        lblValidacao.setBounds(20, 216, 560, 20);

        // Sizes the dialog before the constructor computes the centered position from its width
        // and height.
        pack();

    }

    /**
     * Leaves every Global surcharge value untouched and marks the dialog as not applied.
     */
    private void btnSairActionPerformed(ActionEvent evt) {

        this.isLancouAcrescimo = false;
        this.dispose();
    }

    /**
     * Applies only a valid, strictly positive amount. If the amount exceeds the user's ceiling, it
     * must also fit the ceiling of a supervisor who authenticates through SenhaLiberacao.
     * Otherwise the method returns early and the dialog stays open.
     */
    private void btnAplicarActionPerformed(ActionEvent evt) {

        // Besides the yes/no answer, this call recomputes acrescimoMaximoUsuario, which the
        // comparison two lines down depends on.
        if (validaAcrescimo()) {
            // An amount of zero falls through with no message and the dialog stays open.
            if (new BigDecimal(txtAcrescimoValor.getText().replaceAll(",", ".")).compareTo(BigDecimal.ZERO) == 1) {
                // Example: with a ceiling of 10.00, typing 12,00 enters the release path, while
                // 10,00 goes straight to writing the globals.
                if (new BigDecimal(txtAcrescimoValor.getText().replaceAll(",", ".")).compareTo(this.acrescimoMaximoUsuario) == 1) {
                    Object[] options = {"Ok", "Senha para liberação"};
                    // The message shows the user's raw percentage, not the currency ceiling it was
                    // compared with.
                    int i = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(), "Acréscimo maior que o permitido: "
                            + Global.formataValor.format(Global.usuarioConectado.getAcrescimo())
                            + "%",
                            "Atenção",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.INFORMATION_MESSAGE,
                            null, options, options[0]);

                    // Index 1 is "Senha para liberação"; "Ok" (0) or closing the option dialog
                    // (-1) aborts.
                    if (i != 1) {
                        return;
                    }

                    SenhaLiberacao senhaLiberacao = new SenhaLiberacao(PrincipalView.getPrincipal(), true);
                    senhaLiberacao.abreSenhaLiberacao();
                    senhaLiberacao.setVisible(true);

                    // Without an authenticated supervisor on the returned SenhaLiberacao, nothing
                    // is applied.
                    if (senhaLiberacao.usuarioSupervisor == null) {
                        return;
                    }
                    BigDecimal acrescimoMaximoSupervisor = BigDecimal.ZERO;

                    // Same formula as the user ceiling in validaAcrescimo, using the supervisor's
                    // percentage: for 15% on a total of 200 with no earlier surcharge, 0.15 × 200
                    // − 0 = 30.00.
                    if (this.isRecebimentoConta) {
                        acrescimoMaximoSupervisor =
                                senhaLiberacao.usuarioSupervisor
                                .getAcrescimo()
                                .divide(new BigDecimal(100))
                                .multiply(this.valorTotal
                                        .subtract(Global.contaRecebimento.getAcrescimoFinalizacao()))
                                        .subtract(Global.contaRecebimento.getAcrescimoFinalizacao());
                    } else {
                        acrescimoMaximoSupervisor =
                                senhaLiberacao.usuarioSupervisor
                                .getAcrescimo()
                                .divide(new BigDecimal(100))
                                .multiply(this.valorTotal
                                        .subtract(Global.venda.getAcrescimoTotalVenda())).subtract(Global.venda.getAcrescimoTotalVenda());
                    }

                    // An amount above even the supervisor's ceiling is refused, and the operator
                    // can lower it and try again.
                    if (new BigDecimal(txtAcrescimoValor.getText().replaceAll(",", ".")).compareTo(acrescimoMaximoSupervisor) == 1) {
                        JOptionPane.showMessageDialog(PrincipalView.getPrincipal(),
                                "Usuário não possui permissão para liberar o desconto",
                                "Atenção",
                                JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                }
                // The three field texts are parsed as shown, with the decimal comma converted to a
                // point, and stored for the calling screen.
                Global.percentualAcrescimo = new BigDecimal(txtAcrescimoPercentual.getText().replaceAll(",", "."));
                Global.valorAcrescimo = new BigDecimal(txtAcrescimoValor.getText().replaceAll(",", "."));
                Global.valorFinalAcrescimo = new BigDecimal(txtValorFinal.getText().replaceAll(",", "."));
                // Set only after all three globals are written, so a true flag always means they
                // hold this dialog's values.
                this.isLancouAcrescimo = true;
                this.dispose();
            }
        }

    }

    /**
     * Recomputes percentage and amount from a typed final value. Example: total 200 and final
     * 220,00 give 220.00 × 100 / 200 = 110.00, minus 100 = 10.00%, and an amount of 20.00.
     */
    private void txtValorFinalKeyReleased(KeyEvent evt) {

        // "" and a lone "," are skipped because new BigDecimal throws NumberFormatException on
        // both.
        if (!txtValorFinal.getText().equalsIgnoreCase("")
                && !txtValorFinal.getText().equalsIgnoreCase(",")) {
            // The comparison is strict, so a final value equal to the total also takes the else
            // branch and zeroes the surcharge.
            if (new BigDecimal(txtValorFinal
                    .getText()
                    .replaceAll(",", ".")).compareTo(this.valorTotal) == 1) {
                // The int overload of divide keeps the dividend's scale (2 here) and rounds with
                // mode 2, ceiling, so the percentage always has two decimals.
                BigDecimal percentualAcrescimo = new BigDecimal(txtValorFinal
                        .getText()
                        .replaceAll(",", "."))
                        .multiply(new BigDecimal(100))
                        .divide(this.valorTotal, 2)
                        .subtract(new BigDecimal(100));

                txtAcrescimoPercentual.setText(Global.formataValor.format(percentualAcrescimo));
                txtAcrescimoValor.setText(Global.formataValor.format(new BigDecimal(txtValorFinal
                        .getText()
                        .replaceAll(",", "."))
                        .subtract(this.valorTotal)));
                if (!validaAcrescimo()) {
                    btnAplicar.setEnabled(false);
                } else {
                    btnAplicar.setEnabled(true);
                }
            } else {
                // valor final abaixo do total seria um desconto: não há acréscimo
                txtAcrescimoPercentual.setText("0,00");
                txtAcrescimoValor.setText("0,00");
                // Only this recalculation path disables the button for a final value at or below
                // the total; validaAcrescimo is not consulted.
                btnAplicar.setEnabled(false);
            }
        }
    }

    /**
     * Recomputes amount and final value from a typed percentage; negative entries leave the other
     * fields as they were.
     */
    private void txtAcrescimoPercentualKeyReleased(KeyEvent evt) {

        if (!txtAcrescimoPercentual.getText().equalsIgnoreCase("") && !txtAcrescimoPercentual.getText().equalsIgnoreCase(",")) {
            if (new BigDecimal(txtAcrescimoPercentual
                    .getText()
                    .replaceAll(",", ".")).compareTo(BigDecimal.ZERO) >= 0) {
                // Both branches compute the same amount and final value; isRecebimentoConta
                // affects only the ceilings.
                if (this.isRecebimentoConta) {
                    // Example: 10,00% on 200 gives 10.00 / 100 = 0.10, an amount of 20.00 and a
                    // final value of 220.00.
                    BigDecimal valorAcrescimo = this.valorTotal
                            .multiply(new BigDecimal(txtAcrescimoPercentual
                                    .getText()
                                    .replaceAll(",", ".")).divide(new BigDecimal(100)));

                    txtAcrescimoValor.setText(Global.formataValor
                            .format(valorAcrescimo));
                    txtValorFinal.setText(Global.formataValor
                            .format(this.valorTotal.add(valorAcrescimo)));
                } else {
                    BigDecimal valorAcrescimo = this.valorTotal
                            .multiply(new BigDecimal(txtAcrescimoPercentual
                                    .getText()
                                    .replaceAll(",", ".")).divide(new BigDecimal(100)));

                    txtAcrescimoValor.setText(Global.formataValor
                            .format(valorAcrescimo));
                    txtValorFinal.setText(Global.formataValor
                            .format(this.valorTotal.add(valorAcrescimo)));
                }
                // A percentage of 100 or more still fills the other fields, but validaAcrescimo
                // then shows the error and disables apply.
                if (!validaAcrescimo()) {
                    btnAplicar.setEnabled(false);
                } else {
                    btnAplicar.setEnabled(true);
                }
            }
        }

    }

    /**
     * Recomputes percentage and final value from a typed surcharge amount; negative entries are
     * ignored.
     */
    private void txtAcrescimoValorKeyReleased(KeyEvent evt) {

        if (!txtAcrescimoValor.getText().equalsIgnoreCase("") && !txtAcrescimoValor.getText().equalsIgnoreCase(",")) {
            if (new BigDecimal(txtAcrescimoValor
                    .getText()
                    .replaceAll(",", ".")).compareTo(BigDecimal.ZERO) >= 0) {
                if (this.isRecebimentoConta) {
                    // Example: an amount of 20,00 on a total of 200 gives 2000.00 / 200 = 10.00%,
                    // with the scale kept at 2 by the int divide overload, and a final value of
                    // 220.00.
                    BigDecimal percentualAcrescimo = new BigDecimal(txtAcrescimoValor
                            .getText()
                            .replaceAll(",", "."))
                            .multiply(new BigDecimal(100))
                            .divide(this.valorTotal, 2);

                    txtAcrescimoPercentual.setText(Global.formataValor.format(percentualAcrescimo));
                    txtValorFinal.setText(Global.formataValor.format(this.valorTotal
                            .add(new BigDecimal(txtAcrescimoValor
                                    .getText()
                                    .replaceAll(",", ".")))));
                } else {
                    BigDecimal percentualAcrescimo = new BigDecimal(txtAcrescimoValor.getText().replaceAll(",", "."))
                            .multiply(new BigDecimal(100))
                            .divide(this.valorTotal, 2);

                    txtAcrescimoPercentual.setText(Global.formataValor.format(percentualAcrescimo));
                    txtValorFinal.setText(Global.formataValor.format(this.valorTotal
                            .add(new BigDecimal(txtAcrescimoValor
                                    .getText()
                                    .replaceAll(",", ".")))));
                }
                if (!validaAcrescimo()) {
                    btnAplicar.setEnabled(false);
                } else {
                    btnAplicar.setEnabled(true);
                }
            }
        }

    }

    /**
     * Enter in any of the three fields runs the same apply step as the button.
     */
    private void txtAcrescimoPercentualActionPerformed(ActionEvent evt) {

        btnAplicarActionPerformed(evt);
    }

    private void txtAcrescimoValorActionPerformed(ActionEvent evt) {

        btnAplicarActionPerformed(evt);
    }

    private void txtValorFinalActionPerformed(ActionEvent evt) {

        btnAplicarActionPerformed(evt);
    }

    private void txtAcrescimoPercentualKeyPressed(KeyEvent evt) {

        teclasAtalho(evt);
    }

    private void txtAcrescimoValorKeyPressed(KeyEvent evt) {

        teclasAtalho(evt);
    }

    private void txtValorFinalKeyPressed(KeyEvent evt) {

        teclasAtalho(evt);
    }

    private void btnSairKeyPressed(KeyEvent evt) {

        teclasAtalho(evt);
    }

    private void btnAplicarKeyPressed(KeyEvent evt) {

        teclasAtalho(evt);
    }

    private void formKeyPressed(KeyEvent evt) {

        teclasAtalho(evt);
    }

    /**
     * Shared by every component's key listener: Esc runs the exit action, F5 runs the apply
     * action. Both are called with a null event, which neither handler reads.
     */
    private void teclasAtalho(KeyEvent evt) {

        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            btnSairActionPerformed(null);
        } else if (evt.getKeyCode() == KeyEvent.VK_F5) {
            btnAplicarActionPerformed(null);
        }

    }

    /**
     * Returns whether the current fields can be applied and sets the apply button and error label
     * to match. On success it also recomputes acrescimoMaximoUsuario from
     * Global.usuarioConectado's percentage.
     */
    private boolean validaAcrescimo() {
        // If any field is empty, apply is disabled but the error label is left as it was.
        if (!txtAcrescimoValor.getText().equalsIgnoreCase("")
                && !txtValorFinal.getText().equalsIgnoreCase("")
                && !txtAcrescimoPercentual.getText().equalsIgnoreCase("")) {
            // All three at zero is the neutral starting state, so the error is hidden instead of
            // shown.
            if (new BigDecimal(txtAcrescimoValor.getText().replaceAll(",", ".")).compareTo(BigDecimal.ZERO) == 0
                    && new BigDecimal(txtValorFinal.getText().replaceAll(",", ".")).compareTo(BigDecimal.ZERO) == 0
                    && new BigDecimal(txtAcrescimoPercentual.getText().replaceAll(",", ".")).compareTo(BigDecimal.ZERO) == 0) {
                lblValidacao.setText("");
                lblValidacao.setVisible(false);
                btnAplicar.setEnabled(false);
                return false;
            } else {
                // Valid needs a positive amount, a positive final value and a percentage under
                // 100. So 100,00% is rejected, and so is a positive percentage whose amount is
                // still zero.
                if (new BigDecimal(txtAcrescimoValor.getText().replaceAll(",", ".")).compareTo(BigDecimal.ZERO) > 0
                        && new BigDecimal(txtValorFinal.getText().replaceAll(",", ".")).compareTo(BigDecimal.ZERO) > 0
                        && new BigDecimal(txtAcrescimoPercentual.getText().replaceAll(",", ".")).compareTo(new BigDecimal(100)) < 0) {
                    lblValidacao.setVisible(false);
                    btnAplicar.setEnabled(true);
                    if (this.isRecebimentoConta) {
                        // Ceiling = user percentage / 100 × (total − existing surcharge) −
                        // existing surcharge. Example: 5% on 200 with 4.00 already applied gives
                        // 0.05 × 196.00 − 4.00 = 5.80.
                        this.acrescimoMaximoUsuario =
                                Global.usuarioConectado
                                .getAcrescimo()
                                .divide(new BigDecimal(100))
                                .multiply(this.valorTotal.subtract(Global.contaRecebimento.getAcrescimoFinalizacao()))
                                .subtract(Global.contaRecebimento.getAcrescimoFinalizacao());
                    } else {
                        this.acrescimoMaximoUsuario = Global.usuarioConectado
                                .getAcrescimo()
                                .divide(new BigDecimal(100))
                                .multiply(this.valorTotal
                                        .subtract(Global.venda.getAcrescimoTotalVenda())).subtract(Global.venda.getAcrescimoTotalVenda());
                    }
                    return true;
                } else {
                    lblValidacao.setText("Percentual de acréscimo inválido");
                    lblValidacao.setVisible(true);
                    btnAplicar.setEnabled(false);
                    return false;
                }
            }
        } else {
            btnAplicar.setEnabled(false);
            return false;
        }
    }

    /**
     * Its enabled state is rewritten by validaAcrescimo and by each recalculation handler.
     */
    private JButton btnAplicar;

    private JButton btnSair;

    private JLabel jLabel1;

    private JLabel jLabel4;

    private JLabel jLabel5;

    private JLabel jLabel6;

    private JLabel lblProdutoNome;

    private JLabel lblProdutoPreco;

    private JLabel lblValidacao;

    /**
     * These three fields are parsed by replacing the decimal comma with a point; each edit to one
     * rewrites the other two.
     */
    private JTextField txtAcrescimoPercentual;

    private JTextField txtAcrescimoValor;

    private JTextField txtValorFinal;
}
