/*
 * Modal dialog that lets the operator enter a discount on a total in one of three fields: a
 * percentage, an amount or a final value. Each key release fills in the other two fields. Every
 * key handler updates valorDesconto and valorFinal and then calls validaDesconto, which checks the
 * minimum-price floor and refreshes the user's allowed maximum. Applying, by button or by Enter in
 * any field, compares the static running total descontoMemoria plus the new amount with that
 * maximum. When it is exceeded, the dialog offers supervisor release, whose own limit must then
 * hold. An accepted discount is added to descontoMemoria, isLancouDesconto is set and the dialog
 * closes, while Escape or Sair close it without applying.
 */
package br.com.solravo.velopdv.visualdesconto;

import br.com.solravo.velopdv.estilo.FormataValor;
import br.com.solravo.velopdv.estilo.MascaraValor;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.visual.PrincipalView;
import br.com.solravo.velopdv.visual.SenhaLiberacao;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DescontoTotal extends javax.swing.JDialog {

    /**
     * Base amount that percentages and final values are computed from; set once in the
     * constructor.
     */
    private final BigDecimal valorTotal;
    /**
     * User's limit in currency, recomputed by validaDesconto as the user's percentage of
     * valorRecebimento; zero until the first successful validation.
     */
    private BigDecimal descontoMaximoUsuario = BigDecimal.ZERO;
    /**
     * Chooses which previously recorded discount the supervisor limit deducts: the account
     * receipt's when true, the sale's when false.
     */
    private boolean isRecebimentoParcela = false;
    /**
     * Percentage derived from the amount or final-value field; in this class it is only written
     * back into the percentage field.
     */
    private BigDecimal percentualDesconto = BigDecimal.ZERO;
    /**
     * Current discount and resulting value; public and not cleared by dispose, so they stay
     * readable after the modal dialog returns.
     */
    public BigDecimal valorDesconto = BigDecimal.ZERO;
    public BigDecimal valorFinal = BigDecimal.ZERO;
    /**
     * Base for both the user and supervisor limits, which may differ from valorTotal.
     */
    public BigDecimal valorRecebimento = BigDecimal.ZERO;
    /**
     * Static, so discounts accepted in earlier instances accumulate here; limparCampos does not
     * reset it, and both limits are checked against it plus the new amount.
     */
    public static BigDecimal descontoMemoria = BigDecimal.ZERO;

    /**
     * Lowest final value allowed, loaded from the sale's summed minimum item prices;
     * validaDesconto rejects any discount that goes below it.
     */
    private BigDecimal descontoMinimoProdutos = BigDecimal.ZERO;

    /**
     * Set true only just before btnAplicar closes the dialog; Sair sets it false and Escape leaves
     * the false value set by limparCampos.
     */
    public boolean isLancouDesconto = false;

    /**
     * Creates new form DescontoTotal
     */
    public DescontoTotal(java.awt.Frame parent, boolean isRecebimentoParcela, BigDecimal valorTotal, BigDecimal valorRecebimento) {
        // Modal, so the caller's setVisible(true) blocks until dispose is called.
        super(parent, true);
        initComponents();
        // Assigned after initComponents but before limparCampos, which needs valorTotal for the
        // price label.
        this.valorTotal = valorTotal;
        this.isRecebimentoParcela = isRecebimentoParcela;
        this.valorRecebimento = valorRecebimento;

        carregaTamanhoCentralizaTela();
        limparCampos();
    }

    private void carregaTamanhoCentralizaTela() {
        //Colocando fundo branco nesta janela
        getContentPane().setBackground(Color.WHITE);

        // Centres using the size set by pack(), e.g. a screen width of 1920 and a dialog width of
        // 625 give x = 647.
        setLocation((Global.SCREEN_SIZE.width - getWidth()) / 2, (Global.SCREEN_SIZE.height - getHeight()) / 2);
    }

    /**
     * Resets to a zero discount, shows the total and reloads the minimum-price floor; the initial
     * texts set in initComponents are replaced here.
     */
    private void limparCampos() {
        isLancouDesconto = false;
        lblValidacao.setVisible(false);
        lblProdutoPreco.setText("Valor R$ " + formataValor(valorTotal));
        txtDescontoPercentual.setText("0,00");
        txtDescontoValor.setText("0,00");
        txtValorFinal.setText("0,00");
        // Focus plus selection let the operator type a percentage straight over 0,00.
        txtDescontoPercentual.requestFocus();
        txtDescontoPercentual.selectAll();
        descontoMinimoProdutos();
    }

    private void descontoMinimoProdutos() {
        // Reads the floor from the global sale regardless of isRecebimentoParcela.
        descontoMinimoProdutos = Global.venda.totalPrecoMinimoItens();
    }

    private String formataValor(BigDecimal valor) {
        return Global.formataValor.format(valor);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblProdutoNome = new JLabel();
        jLabel1 = new JLabel();
        lblProdutoPreco = new JLabel();
        txtDescontoPercentual = new MascaraValor();
        jLabel4 = new JLabel();
        txtDescontoValor = new MascaraValor();
        jLabel5 = new JLabel();
        txtValorFinal = new MascaraValor();
        jLabel6 = new JLabel();
        btnSair = new JButton();
        btnAplicar = new JButton();
        lblValidacao = new JLabel();

        lblProdutoNome.setFont(new java.awt.Font("Tahoma", 0, 30)); // NOI18N
        lblProdutoNome.setHorizontalAlignment(SwingConstants.CENTER);

        // Closing through the window frame disposes without touching isLancouDesconto, so nothing
        // is applied.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(625, 340));
        setResizable(false);
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                formKeyPressed(evt);
            }
        });

        // Null layout: every component below is placed by setBounds at fixed pixel positions
        // inside the fixed 625x340 size.
        getContentPane().setLayout(null);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 18)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(112, 112, 112));
        jLabel1.setText("Desconto no recebimento");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(30, 30, 310, 35);

        lblProdutoPreco.setFont(new java.awt.Font("Tahoma", 1, 20)); // NOI18N
        lblProdutoPreco.setForeground(new java.awt.Color(112, 112, 112));
        lblProdutoPreco.setHorizontalAlignment(SwingConstants.CENTER);
        lblProdutoPreco.setText("jLabel4");
        getContentPane().add(lblProdutoPreco);
        lblProdutoPreco.setBounds(30, 80, 550, 40);

        txtDescontoPercentual.setDocument(new FormataValor(10,2));
        txtDescontoPercentual.setFont(new java.awt.Font("Tahoma", 1, 20)); // NOI18N
        txtDescontoPercentual.setForeground(new java.awt.Color(112, 112, 112));
        txtDescontoPercentual.setHorizontalAlignment(SwingConstants.RIGHT);
        txtDescontoPercentual.setText("0,00%");
        // Enter in this field runs the same apply path as the button.
        txtDescontoPercentual.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtDescontoPercentualActionPerformed(evt);
            }
        });
        // Key release recalculates the other two fields; key press only watches for Escape.
        txtDescontoPercentual.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtDescontoPercentualKeyPressed(evt);
            }
            public void keyReleased(KeyEvent evt) {
                txtDescontoPercentualKeyReleased(evt);
            }
        });
        getContentPane().add(txtDescontoPercentual);
        txtDescontoPercentual.setBounds(30, 180, 170, 35);

        jLabel4.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel4.setForeground(new java.awt.Color(112, 112, 112));
        jLabel4.setText("Desconto (%)");
        getContentPane().add(jLabel4);
        jLabel4.setBounds(30, 160, 120, 17);

        txtDescontoValor.setDocument(new FormataValor(10,2));
        txtDescontoValor.setFont(new java.awt.Font("Tahoma", 1, 20)); // NOI18N
        txtDescontoValor.setForeground(new java.awt.Color(112, 112, 112));
        txtDescontoValor.setHorizontalAlignment(SwingConstants.RIGHT);
        txtDescontoValor.setText("R$0,00");
        txtDescontoValor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtDescontoValorActionPerformed(evt);
            }
        });
        txtDescontoValor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtDescontoValorKeyPressed(evt);
            }
            public void keyReleased(KeyEvent evt) {
                txtDescontoValorKeyReleased(evt);
            }
        });
        getContentPane().add(txtDescontoValor);
        txtDescontoValor.setBounds(220, 180, 170, 35);

        jLabel5.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel5.setForeground(new java.awt.Color(112, 112, 112));
        jLabel5.setText("Desconto (R$)");
        getContentPane().add(jLabel5);
        jLabel5.setBounds(220, 160, 120, 17);

        txtValorFinal.setDocument(new FormataValor(10,2));
        txtValorFinal.setFont(new java.awt.Font("Tahoma", 1, 20)); // NOI18N
        txtValorFinal.setForeground(new java.awt.Color(112, 112, 112));
        txtValorFinal.setHorizontalAlignment(SwingConstants.RIGHT);
        txtValorFinal.setText("R$0,00");
        txtValorFinal.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtValorFinalActionPerformed(evt);
            }
        });
        txtValorFinal.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtValorFinalKeyPressed(evt);
            }
            public void keyReleased(KeyEvent evt) {
                txtValorFinalKeyReleased(evt);
            }
        });
        getContentPane().add(txtValorFinal);
        txtValorFinal.setBounds(410, 180, 170, 35);

        jLabel6.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel6.setForeground(new java.awt.Color(112, 112, 112));
        jLabel6.setText("Valor final");
        getContentPane().add(jLabel6);
        jLabel6.setBounds(410, 160, 120, 17);

        btnSair.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnSair.setText("Sair");
        btnSair.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSairActionPerformed(evt);
            }
        });
        btnSair.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                btnSairKeyPressed(evt);
            }
        });
        getContentPane().add(btnSair);
        btnSair.setBounds(220, 240, 130, 40);

        btnAplicar.setBackground(Global.cor1);
        btnAplicar.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnAplicar.setForeground(new java.awt.Color(255, 255, 255));
        btnAplicar.setText("Lançar desconto");
        btnAplicar.setPreferredSize(new java.awt.Dimension(151, 46));
        btnAplicar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnAplicarActionPerformed(evt);
            }
        });
        btnAplicar.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                btnAplicarKeyPressed(evt);
            }
        });
        getContentPane().add(btnAplicar);
        btnAplicar.setBounds(370, 240, 210, 40);

        // Sits between the inputs and the buttons and stays hidden until validaDesconto reports a
        // problem.
        lblValidacao.setFont(new java.awt.Font("Tahoma", 3, 12)); // NOI18N
        lblValidacao.setForeground(new java.awt.Color(255, 51, 51));
        lblValidacao.setHorizontalAlignment(SwingConstants.RIGHT);
        getContentPane().add(lblValidacao);
        lblValidacao.setBounds(20, 216, 560, 20);

        // pack() sizes the dialog before the constructor centres it.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnSairActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSairActionPerformed
        isLancouDesconto = false;
        dispose();
    }//GEN-LAST:event_btnSairActionPerformed

    private void btnAplicarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAplicarActionPerformed
        // validaDesconto runs first so descontoMaximoUsuario is fresh for the checks below; a zero
        // amount skips everything and the dialog stays open.
        if (validaDesconto() && valorDesconto.compareTo(BigDecimal.ZERO) == 1) {
            // Running total if this discount is accepted, e.g. 15.00 already applied plus 10.00
            // gives 25.00.
            BigDecimal descontoSomado = descontoMemoria.add(valorDesconto);
            // Over the limit when the accumulated total or the single amount exceeds
            // descontoMaximoUsuario; with a limit of 20.00, the 25.00 above opens the supervisor
            // path.
            if (descontoMaximoUsuario.compareTo(descontoMemoria.add(valorDesconto)) < 0 || valorDesconto.compareTo(descontoMaximoUsuario) == 1) {
                // Custom button text
                Object[] options = {"Ok", "Senha para liberação"};
                int opcaoEscolhida = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(),
                        "Desconto maior que o permitido: " + formataValor(Global.usuarioConectado.getDesconto()) + "%",
                        "Atenção",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.INFORMATION_MESSAGE,
                        null,
                        options,
                        options[0]
                );
                // Options map by index to YES_OPTION (Ok) and NO_OPTION (password); Ok or closing
                // the box (CLOSED_OPTION) returns without applying.
                if (opcaoEscolhida != JOptionPane.NO_OPTION) {
                    //Só segue se foi escolhida a liberação por senha
                    return;
                } else {
                    // usuarioSupervisor is read right after setVisible returns.
                    SenhaLiberacao senhaLiberacao = new SenhaLiberacao(this, true);
                    senhaLiberacao.abreSenhaLiberacao();
                    senhaLiberacao.setVisible(true);

                    //Se o supervisor não foi setado é pq ele não passou na senha
                    if (senhaLiberacao.usuarioSupervisor == null) {
                        return;
                    }

                    BigDecimal descontoMaximoSupervisor = BigDecimal.ZERO;

                    // Supervisor limit is their percentage of valorRecebimento minus the recorded
                    // discount, less that discount again, e.g. 20 ÷ 100 × (200.00 − 10.00) =
                    // 38.000, minus 10.00 gives 28.000.
                    if (isRecebimentoParcela) {
                        descontoMaximoSupervisor = senhaLiberacao.usuarioSupervisor.getDesconto().divide(new BigDecimal(100)).multiply(
                                valorRecebimento.subtract(Global.contaRecebimento.getDescontoFinalizacao())
                        ).subtract(Global.contaRecebimento.getDescontoFinalizacao());
                    } else {
                        descontoMaximoSupervisor = senhaLiberacao.usuarioSupervisor.getDesconto().divide(new BigDecimal(100)).multiply(
                                valorRecebimento.subtract(Global.venda.getDescontoTotalVenda())
                        ).subtract(Global.venda.getDescontoTotalVenda());
                    }

                    // The single amount is compared with the limit rounded to cents, the
                    // accumulated sum with the unrounded limit; exceeding either refuses and keeps
                    // the dialog open.
                    if (valorDesconto.compareTo(
                            descontoMaximoSupervisor.setScale(2, RoundingMode.HALF_EVEN)) == 1 || descontoSomado.compareTo(descontoMaximoSupervisor) == 1) {
                        JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Usuário não possui permissão para liberar o desconto", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                }
            }

            // Only accepted discounts reach here, and the static total grows before the dialog
            // closes.
            descontoMemoria = descontoMemoria.add(valorDesconto);
            isLancouDesconto = true;
            dispose();
        }
    }//GEN-LAST:event_btnAplicarActionPerformed

    /**
     * Derives the discount and percentage from a typed final value, e.g. total 200.00 and final
     * 150.00 give 50.00 and 25.00%.
     */
    private void txtValorFinalKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtValorFinalKeyReleased
        // Runs only for a positive number; otherwise the other two fields keep their previous
        // contents.
        if (validaCampoNumerico(txtValorFinal)) {
            BigDecimal valorFinalInformado = new BigDecimal(txtValorFinal.getText().replaceAll(",", "."));

            // The 2 in divide(valorTotal, 2) is the legacy rounding-mode constant (ceiling), not a
            // scale, so the quotient keeps the dividend's scale: 5000.00 ÷ 200.00 = 25.00.
            percentualDesconto = valorTotal.subtract(valorFinalInformado).multiply(new BigDecimal(100)).divide(valorTotal, 2);

            valorDesconto = valorTotal.subtract(valorFinalInformado);
            valorFinal = valorFinalInformado;

            txtDescontoPercentual.setText(Global.formataValor.format(percentualDesconto));
            txtDescontoValor.setText(Global.formataValor.format(valorDesconto));

            // validaDesconto reads the just-updated valorDesconto field, so it must come after the
            // assignments above.
            btnAplicar.setEnabled(validaDesconto());
        }
    }//GEN-LAST:event_txtValorFinalKeyReleased

    /**
     * Turns a percentage into an amount rounded half-up to cents, e.g. 12.5 × 200.00 = 2500.000, ÷
     * 100 = 25.00, leaving 175.00.
     */
    private void txtDescontoPercentualKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtDescontoPercentualKeyReleased
        if (validaCampoNumerico(txtDescontoPercentual)) {
            BigDecimal valorDescontoPercentualInformado = new BigDecimal(txtDescontoPercentual.getText().replaceAll(",", "."));

            valorDesconto = valorTotal.multiply(valorDescontoPercentualInformado).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);

            valorFinal = valorTotal.subtract(valorDesconto);

            txtDescontoValor.setText(formataValor(valorDesconto));
            txtValorFinal.setText(formataValor(valorFinal));

            btnAplicar.setEnabled(validaDesconto());
        } else {
            // An empty, comma-only or zero percentage resets to no discount and the full total,
            // then lets validaDesconto disable the button.
            valorDesconto = BigDecimal.ZERO;
            valorFinal = valorTotal;

            txtDescontoValor.setText(formataValor(valorDesconto));
            txtValorFinal.setText(formataValor(valorFinal));

            btnAplicar.setEnabled(validaDesconto());
        }
    }//GEN-LAST:event_txtDescontoPercentualKeyReleased

    /**
     * Takes the typed amount as the discount and derives the percentage with the same ceiling
     * division, e.g. 30.00 of 200.00 gives 3000.00 ÷ 200.00 = 15.00%.
     */
    private void txtDescontoValorKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtDescontoValorKeyReleased
        if (validaCampoNumerico(txtDescontoValor)) {
            percentualDesconto = new BigDecimal(txtDescontoValor.getText().replaceAll(",", ".")).multiply(new BigDecimal(100)).divide(valorTotal, 2);

            valorDesconto = new BigDecimal(txtDescontoValor.getText().replaceAll(",", "."));
            valorFinal = valorTotal.subtract(valorDesconto);

            txtDescontoPercentual.setText(Global.formataValor.format(percentualDesconto));
            txtValorFinal.setText(formataValor(valorFinal));

            btnAplicar.setEnabled(validaDesconto());
        }
    }//GEN-LAST:event_txtDescontoValorKeyReleased

    /**
     * Enter in any of the three fields goes through btnAplicarActionPerformed exactly like the
     * button.
     */
    private void txtDescontoPercentualActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtDescontoPercentualActionPerformed
        btnAplicarActionPerformed(evt);
    }//GEN-LAST:event_txtDescontoPercentualActionPerformed

    private void txtDescontoValorActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtDescontoValorActionPerformed
        btnAplicarActionPerformed(evt);
    }//GEN-LAST:event_txtDescontoValorActionPerformed

    private void txtValorFinalActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtValorFinalActionPerformed
        btnAplicarActionPerformed(evt);
    }//GEN-LAST:event_txtValorFinalActionPerformed

    private void txtDescontoPercentualKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtDescontoPercentualKeyPressed
        // Escape in any field, either button or the dialog itself only disposes, so no discount is
        // recorded.
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }//GEN-LAST:event_txtDescontoPercentualKeyPressed

    private void txtDescontoValorKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtDescontoValorKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }//GEN-LAST:event_txtDescontoValorKeyPressed

    private void txtValorFinalKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtValorFinalKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }//GEN-LAST:event_txtValorFinalKeyPressed

    private void btnSairKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_btnSairKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }//GEN-LAST:event_btnSairKeyPressed

    private void btnAplicarKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_btnAplicarKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }//GEN-LAST:event_btnAplicarKeyPressed

    private void formKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_formKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }//GEN-LAST:event_formKeyPressed

    /**
     * True only for non-empty, non-comma text whose value is above zero; the empty and comma
     * checks come first so those texts never reach the parse.
     */
    private boolean validaCampoNumerico(JTextField campoNumerico) {
        return !campoNumerico.getText().isEmpty()
                && !campoNumerico.getText().equalsIgnoreCase(",")
                && new BigDecimal(campoNumerico.getText().replaceAll(",", ".")).compareTo(BigDecimal.ZERO) == 1;
    }

    /**
     * Besides returning the verdict, enables or disables btnAplicar and shows lblValidacao. Valid
     * needs a positive amount, a positive final value, a percentage below 100 and valorTotal −
     * valorDesconto at or above the minimum-price floor.
     */
    private boolean validaDesconto() {
        if (!txtDescontoValor.getText().equalsIgnoreCase("")
                && !txtValorFinal.getText().equalsIgnoreCase("")
                && !txtDescontoPercentual.getText().equalsIgnoreCase("")) {

            // All three fields at zero is the untouched form, reported as an invalid percentage.
            if (new BigDecimal(txtDescontoValor.getText().replaceAll(",", ".")).compareTo(BigDecimal.ZERO) == 0
                    && new BigDecimal(txtValorFinal.getText().replaceAll(",", ".")).compareTo(BigDecimal.ZERO) == 0
                    && new BigDecimal(txtDescontoPercentual.getText().replaceAll(",", ".")).compareTo(BigDecimal.ZERO) == 0) {
                lblValidacao.setText("Percentual de desconto inválido");
                lblValidacao.setVisible(true);
                btnAplicar.setEnabled(false);
                return false;
            } else if (new BigDecimal(txtDescontoValor.getText().replaceAll(",", ".")).compareTo(BigDecimal.ZERO) > 0
                    && new BigDecimal(txtValorFinal.getText().replaceAll(",", ".")).compareTo(BigDecimal.ZERO) > 0
                    && new BigDecimal(txtDescontoPercentual.getText().replaceAll(",", ".")).compareTo(new BigDecimal(100)) < 0) {

                //Verifica se o valor final não seja menor que a soma do preço mínimo de todos os produtos
                if (valorTotal.subtract(valorDesconto).compareTo(descontoMinimoProdutos) == -1) {
                    lblValidacao.setText("O valor não pode ser menor que o preço minimo do produtos");
                    lblValidacao.setVisible(true);
                    btnAplicar.setEnabled(false);
                    return false;
                } else {
                    lblValidacao.setVisible(false);
                    btnAplicar.setEnabled(true);
                    // Dividing by 100 always terminates, so the exact divide cannot throw, e.g. 10
                    // ÷ 100 = 0.1, × 200.00 = 20.000, set to 20.00.
                    descontoMaximoUsuario = Global.usuarioConectado.getDesconto().divide(new BigDecimal(100)).multiply(valorRecebimento).setScale(2, RoundingMode.HALF_UP);

                    // Exceeding the user limit only warns: the result stays true and the button
                    // enabled, leaving btnAplicar to offer supervisor release.
                    if (descontoMaximoUsuario.compareTo(descontoMemoria.add(valorDesconto)) < 0) {
                        lblValidacao.setText("Total de desconto excede o máximo permitido para este usuário");
                        lblValidacao.setVisible(true);
                    }
                    return true;
                }
            } else {
                // Reached when the amount or the final value is not positive or the percentage is
                // 100 or more.
                lblValidacao.setText("Percentual de desconto inválido");
                lblValidacao.setVisible(true);
                btnAplicar.setEnabled(false);
                return false;
            }
        } else {
            // Reached when any of the three fields is empty.
            lblValidacao.setText("Percentual de desconto inválido");
            lblValidacao.setVisible(true);
            btnAplicar.setEnabled(false);
            return false;
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnAplicar;
    private JButton btnSair;
    private JLabel jLabel1;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel lblProdutoNome;
    private JLabel lblProdutoPreco;
    private JLabel lblValidacao;
    private JTextField txtDescontoPercentual;
    private JTextField txtDescontoValor;
    private JTextField txtValorFinal;
    // End of variables declaration//GEN-END:variables
}
