/*
 * Shows a modal discount editor for one sale item. The discount can be typed as a percentage, as
 * an amount or as a final price, either per unit or over the whole item total. Each key release in
 * one of the three inputs reads that field through DescontoService. It then recomputes the other
 * amounts from the item's unit price, total and quantity, rewrites the other inputs and the
 * summary line, and revalidates. Validation enables the apply button only for positive amounts, a
 * percentage under 100 and a final price not under the item's minimum. Applying checks the
 * per-unit discount against the connected user's limit and may ask for a supervisor password; on
 * success it sets isLancouDesconto and closes, and the results stay in the public fields.
 */
package br.com.solravo.velopdv.visualdesconto;

import br.com.solravo.velopdv.estilo.FormataValor;
import br.com.solravo.velopdv.estilo.MascaraValor;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.VendaProduto;
import br.com.solravo.velopdv.visual.PrincipalView;
import br.com.solravo.velopdv.visual.SenhaLiberacao;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;

public class DescontoItem extends javax.swing.JDialog {

    /**
     * Turns the typed text of each masked input into a BigDecimal; every key handler and
     * validaDesconto read the inputs through it.
     */
    final DescontoService descontoService;
    /**
     * Chooses whether typed values refer to one unit (UNITARIO) or to the item total (TOTAL),
     * which decides the percentage's base price and whether the inputs show unit or total amounts.
     * Only alteraTipoDesconto changes it.
     */
    private DescontoValorCalculo descontoValorCalculo = DescontoValorCalculo.UNITARIO;
    /**
     * The sale item being discounted; its unit price, total, quantity and minimum price are the
     * fixed base of every calculation, and this dialog only calls its getters.
     */
    final VendaProduto itemDesconto;
    /**
     * Set true only when btnAplicarActionPerformed passes every check; Sair and Escape set it
     * false before closing.
     */
    public boolean isLancouDesconto = false;
    /**
     * Results of the last recalculation, left public and still set after dispose; each key handler
     * overwrites all five amounts together when its value is above zero.
     */
    public BigDecimal valorUnitarioFinal = BigDecimal.ZERO;
    public BigDecimal valorDescontoUnitario = BigDecimal.ZERO;
    public BigDecimal valorDescontoTotal = BigDecimal.ZERO;
    /**
     * Final total price; in TOTAL mode validaDesconto compares it with the minimum price times
     * quantity.
     */
    private BigDecimal valorTotalFinal = BigDecimal.ZERO;
    /**
     * Percentage from the last recalculation; apply checks the user's limit only when it is above
     * zero.
     */
    private BigDecimal percentualDesconto = BigDecimal.ZERO;

    /**
     * Builds the components first because every later step writes to them, then stores the item,
     * centres, clears and starts in UNITARIO mode.
     */
    public DescontoItem(java.awt.Frame parent, boolean modal, VendaProduto itemDesconto) {
        super(parent, modal);
        initComponents();

        this.itemDesconto = itemDesconto;
        this.descontoService = new DescontoService();

        // initComponents ends with pack(), so the dialog already has its size when this reads
        // getWidth and getHeight.
        carregaTamanhoCentralizaTela();
        limpaTela();

        lblProdutoNome.setText(itemDesconto.getProduto());
        // Must come after itemDesconto is assigned, since it reads the item's prices; it puts the
        // unit price in txtValorFinal and fills both price labels.
        alteraTipoDesconto(DescontoValorCalculo.UNITARIO);
    }

    /**
     * Centres the dialog on Global.SCREEN_SIZE using its packed size; on a 1920-wide screen a
     * 950-wide dialog gets x = (1920 - 950) / 2 = 485.
     */
    private void carregaTamanhoCentralizaTela() {
        getContentPane().setBackground(Color.WHITE);
        this.setLocation((Global.SCREEN_SIZE.width - this.getWidth()) / 2,
                (Global.SCREEN_SIZE.height - this.getHeight()) / 2);
    }

    /**
     * Zeroes the three inputs and disables apply, so nothing can be applied until validaDesconto
     * passes after a keystroke; focus goes to the percentage input with its text selected.
     */
    private void limpaTela() {
        txtDescontoPercentual.setText("0,00");
        txtDescontoValor.setText("0,00");
        txtValorFinal.setText("0,00");
        lblValidacao.setVisible(false);
        btnAplicar.setEnabled(false);
        txtDescontoPercentual.requestFocus();
        txtDescontoPercentual.selectAll();
        txtDescontoPercentual.select(0, 4);
    }

    /**
     * Formats with Global.formataValor, the pattern used for the input values and the limit
     * message.
     */
    private String formataValor(BigDecimal valor) {
        return Global.formataValor.format(valor);
    }

    /**
     * Creates and places the components with absolute bounds on a null layout, so any new
     * component needs its own setBounds call; each listener only forwards to a handler method
     * below.
     */
    private void initComponents() {

        jLabel1 = new JLabel();
        lblProdutoNome = new JLabel();
        jSeparator2 = new JSeparator();
        jLabel2 = new JLabel();
        jSeparator3 = new JSeparator();
        jLabel3 = new JLabel();
        btnDescontoUnitario = new JButton();
        btnDescontoTotal = new JButton();
        lblProdutoPrecoFinal = new JLabel();
        lblProdutoPreco = new JLabel();
        txtDescontoPercentual = new MascaraValor();
        jLabel4 = new JLabel();
        txtDescontoValor = new MascaraValor();
        jLabel5 = new JLabel();
        txtValorFinal = new MascaraValor();
        lblValorFinal = new JLabel();
        btnSair = new JButton();
        btnAplicar = new JButton();
        lblValidacao = new JLabel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(950, 560));
        setResizable(false);
        // Catches key presses delivered to the dialog itself; formKeyPressed closes it on Escape.
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        getContentPane().setLayout(null);

        jLabel1.setFont(new Font("Tahoma", 1, 18));
        jLabel1.setForeground(new Color(112, 112, 112));
        jLabel1.setText("Desconto no item");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(20, 30, 180, 35);

        lblProdutoNome.setFont(new Font("Tahoma", 0, 30));
        lblProdutoNome.setForeground(new Color(112, 112, 112));
        lblProdutoNome.setHorizontalAlignment(SwingConstants.CENTER);
        getContentPane().add(lblProdutoNome);
        lblProdutoNome.setBounds(20, 70, 900, 50);
        getContentPane().add(jSeparator2);
        jSeparator2.setBounds(20, 210, 900, 10);

        jLabel2.setFont(new Font("Tahoma", 1, 14));
        jLabel2.setForeground(new Color(112, 112, 112));
        jLabel2.setText("Valor final");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(20, 210, 110, 30);
        getContentPane().add(jSeparator3);
        jSeparator3.setBounds(20, 130, 900, 10);

        jLabel3.setFont(new Font("Tahoma", 1, 14));
        jLabel3.setForeground(new Color(112, 112, 112));
        jLabel3.setText("Valor original");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(20, 130, 110, 30);

        btnDescontoUnitario.setBackground(Global.cor1a30);
        btnDescontoUnitario.setFont(new Font("Tahoma", 1, 14));
        btnDescontoUnitario.setForeground(Global.cor1);
        btnDescontoUnitario.setText("Desconto unitário");
        btnDescontoUnitario.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnDescontoUnitarioActionPerformed(evt);
            }
        });
        getContentPane().add(btnDescontoUnitario);
        btnDescontoUnitario.setBounds(270, 310, 180, 40);

        btnDescontoTotal.setBackground(Global.cor1a30);
        btnDescontoTotal.setFont(new Font("Tahoma", 1, 14));
        btnDescontoTotal.setForeground(Global.cor1);
        btnDescontoTotal.setText("Desconto no total");
        btnDescontoTotal.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnDescontoTotalActionPerformed(evt);
            }
        });
        getContentPane().add(btnDescontoTotal);
        btnDescontoTotal.setBounds(480, 310, 180, 40);

        lblProdutoPrecoFinal.setFont(new Font("Tahoma", 1, 20));
        lblProdutoPrecoFinal.setForeground(new Color(112, 112, 112));
        lblProdutoPrecoFinal.setHorizontalAlignment(SwingConstants.CENTER);
        getContentPane().add(lblProdutoPrecoFinal);
        lblProdutoPrecoFinal.setBounds(20, 240, 900, 40);

        lblProdutoPreco.setFont(new Font("Tahoma", 1, 20));
        lblProdutoPreco.setForeground(new Color(112, 112, 112));
        lblProdutoPreco.setHorizontalAlignment(SwingConstants.CENTER);
        getContentPane().add(lblProdutoPreco);
        lblProdutoPreco.setBounds(20, 160, 900, 40);

        // Each of the three inputs uses a FormataValor(10, 2) document; the text set here is
        // overwritten by limpaTela and alteraTipoDesconto in the constructor.
        txtDescontoPercentual.setDocument(new FormataValor(10, 2));
        txtDescontoPercentual.setFont(new Font("Tahoma", 1, 20));
        txtDescontoPercentual.setForeground(new Color(112, 112, 112));
        txtDescontoPercentual.setHorizontalAlignment(SwingConstants.RIGHT);
        txtDescontoPercentual.setText("0,00%");
        // Enter in any of the three inputs runs the same apply path as the button.
        txtDescontoPercentual.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                txtDescontoPercentualActionPerformed(evt);
            }
        });
        // Recalculation runs on key release, after the keystroke has reached the document, so the
        // handler reads the updated text.
        txtDescontoPercentual.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                txtDescontoPercentualKeyReleased(evt);
            }
        });
        getContentPane().add(txtDescontoPercentual);
        txtDescontoPercentual.setBounds(190, 400, 170, 35);

        jLabel4.setFont(new Font("Tahoma", 1, 14));
        jLabel4.setForeground(new Color(112, 112, 112));
        jLabel4.setText("Desconto (%)");
        getContentPane().add(jLabel4);
        jLabel4.setBounds(190, 380, 120, 17);

        txtDescontoValor.setDocument(new FormataValor(10, 2));
        txtDescontoValor.setFont(new Font("Tahoma", 1, 20));
        txtDescontoValor.setForeground(new Color(112, 112, 112));
        txtDescontoValor.setHorizontalAlignment(SwingConstants.RIGHT);
        txtDescontoValor.setText("R$0,00");
        txtDescontoValor.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                txtDescontoValorActionPerformed(evt);
            }
        });
        txtDescontoValor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                txtDescontoValorKeyReleased(evt);
            }
        });
        getContentPane().add(txtDescontoValor);
        txtDescontoValor.setBounds(380, 400, 170, 35);

        jLabel5.setFont(new Font("Tahoma", 1, 14));
        jLabel5.setForeground(new Color(112, 112, 112));
        jLabel5.setText("Desconto (R$)");
        getContentPane().add(jLabel5);
        jLabel5.setBounds(380, 380, 120, 17);

        txtValorFinal.setDocument(new FormataValor(10, 2));
        txtValorFinal.setFont(new Font("Tahoma", 1, 20));
        txtValorFinal.setForeground(new Color(112, 112, 112));
        txtValorFinal.setHorizontalAlignment(SwingConstants.RIGHT);
        txtValorFinal.setText("R$0,00");
        txtValorFinal.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                txtValorFinalActionPerformed(evt);
            }
        });
        txtValorFinal.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                txtValorFinalKeyReleased(evt);
            }
        });
        getContentPane().add(txtValorFinal);
        txtValorFinal.setBounds(570, 400, 170, 35);

        lblValorFinal.setFont(new Font("Tahoma", 1, 14));
        lblValorFinal.setForeground(new Color(112, 112, 112));
        lblValorFinal.setText("Valor final");
        getContentPane().add(lblValorFinal);
        lblValorFinal.setBounds(570, 380, 230, 17);

        btnSair.setFont(new Font("Tahoma", 1, 14));
        btnSair.setText("Sair");
        btnSair.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnSairActionPerformed(evt);
            }
        });
        getContentPane().add(btnSair);
        btnSair.setBounds(550, 460, 130, 40);

        btnAplicar.setBackground(Global.corButton1);
        btnAplicar.setFont(new Font("Tahoma", 1, 14));
        btnAplicar.setForeground(new Color(255, 255, 255));
        btnAplicar.setText("Lançar desconto");
        btnAplicar.setPreferredSize(new Dimension(151, 46));
        btnAplicar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnAplicarActionPerformed(evt);
            }
        });
        getContentPane().add(btnAplicar);
        btnAplicar.setBounds(700, 460, 210, 40);

        // Red message line under the inputs; validaDesconto sets its text and hides it again when
        // the values pass.
        lblValidacao.setFont(new Font("Tahoma", 3, 12));
        lblValidacao.setForeground(new Color(255, 51, 51));
        lblValidacao.setHorizontalAlignment(SwingConstants.RIGHT);
        getContentPane().add(lblValidacao);
        lblValidacao.setBounds(90, 435, 650, 20);

        pack();
    }

    private void btnDescontoUnitarioActionPerformed(ActionEvent evt) {
        alteraTipoDesconto(DescontoValorCalculo.UNITARIO);
    }

    /**
     * Closes without applying; the public amounts may still hold the last typed values, so only
     * isLancouDesconto tells whether a discount was applied.
     */
    private void btnSairActionPerformed(ActionEvent evt) {
        isLancouDesconto = false;
        dispose();
    }

    /**
     * Revalidates first because Enter in an input reaches here even while the button is disabled.
     */
    private void btnAplicarActionPerformed(ActionEvent evt) {
        if (validaDesconto()) {
            //verifica se o percentual foi mudado e se é maior que o permitido
            if (percentualDesconto.compareTo(BigDecimal.ZERO) == 1) {
                // The user's limit is a percent of the unit price, compared as money per unit. A
                // 10% limit on a 50.00 unit price allows 5.00, so a 6.00 unit discount opens the
                // prompt. In TOTAL mode valorDescontoUnitario is the total discount spread over
                // the quantity, so the same per-unit test applies.
                if (valorDescontoUnitario.compareTo(Global.usuarioConectado.getDesconto().divide(new BigDecimal(100)).multiply(itemDesconto.getValorUnitario()))
                        == 1) {
                    Object[] options = {"Ok", "Senha para liberação"};
                    int i = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(),
                            "Desconto maior que o permitido: "
                            + formataValor(Global.usuarioConectado.getDesconto()) + "%",
                            "Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
                            null, options, options[0]);
                    // Option 1 opens the supervisor password prompt; Ok, or closing the option
                    // dialog, leaves this dialog open with nothing applied.
                    if (i == 1) {
                        //comeca a tela de solicitacao de senha do supervisor
                        SenhaLiberacao senhaLiberacao = new SenhaLiberacao(this, true);
                        // SenhaLiberacao is created modal, so setVisible blocks until it closes,
                        // and usuarioSupervisor is read only after that.
                        senhaLiberacao.abreSenhaLiberacao();
                        senhaLiberacao.setVisible(true);
                        // A null usuarioSupervisor leaves this dialog open with nothing applied.
                        if (senhaLiberacao.usuarioSupervisor == null) {
                            return;
                        }
                        //verifica se o valor e permitido para este usuario
                        if (valorDescontoUnitario.compareTo(senhaLiberacao.usuarioSupervisor.getDesconto().divide(new BigDecimal(100)).multiply(itemDesconto.getValorUnitario()))
                                == 1) {
                            // Reached when the discount also exceeds the supervisor's own limit,
                            // computed the same way as the user's; the dialog stays open.
                            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Usuário não possui permissão para liberar o desconto", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                            return;
                        }
                    } else {
                        return;
                    }
                }
            }
            // Reached for a zero percentage, a discount within the user's limit or one released by
            // a supervisor; dispose lets the modal setVisible call of the opener return.
            this.isLancouDesconto = true;
            dispose();
        }
    }

    /**
     * Derives all amounts from a typed final price. In UNITARIO, unit price 10.00, quantity 3,
     * total 30.00 and final 8.00 give total final 24.00, unit discount 2.00, percentage 20.00000
     * and total discount 6.00. In TOTAL the typed 24.00 is the total, so unit final is 24 / 3 =
     * 8.00000000 and the other amounts match.
     */
    private void calculaDescontoPorValorFinal(BigDecimal valorFinal) {

        if (descontoValorCalculo == DescontoValorCalculo.UNITARIO) {
            valorUnitarioFinal = valorFinal;
            valorTotalFinal = valorUnitarioFinal.multiply(itemDesconto.getQuantidade());
            //pega o valor final e diminiu do valor original
            valorDescontoUnitario = itemDesconto.getValorUnitario().subtract(valorUnitarioFinal);
            //calcula o percentual de desconto
            percentualDesconto = calculaPercentualPorValor(valorDescontoUnitario, itemDesconto.getValorUnitario());
            valorDescontoTotal = itemDesconto.getValorTotal().subtract(valorTotalFinal);
            // Only the discount input is rewritten here; txtValorFinal keeps the user's text, and
            // the caller writes the percentage and the summary.
            txtDescontoValor.setText(formataValor(valorDescontoUnitario));
        } else {
            valorTotalFinal = valorFinal;
            // Eight places with HALF_UP keep non-terminating quotients such as 10 / 3 from
            // throwing; a zero quantity still throws ArithmeticException.
            valorUnitarioFinal = valorTotalFinal.divide(itemDesconto.getQuantidade(), 8, RoundingMode.HALF_UP);
            valorDescontoTotal = itemDesconto.getValorTotal().subtract(valorTotalFinal);
            // In TOTAL mode the percentage is taken against the item total instead of the unit
            // price.
            percentualDesconto = calculaPercentualPorValor(valorDescontoTotal, itemDesconto.getValorTotal());
            valorDescontoUnitario = itemDesconto.getValorUnitario().subtract(valorUnitarioFinal);
            txtDescontoValor.setText(formataValor(valorDescontoTotal));
        }
    }

    /**
     * Returns valorDesconto as a percent of the base at five places, HALF_UP: 2.00 of 10.00 gives
     * 20.00000. A zero base throws ArithmeticException.
     */
    private BigDecimal calculaPercentualPorValor(BigDecimal valorDesconto, BigDecimal valorTotalSemDesconto) {
        return valorDesconto.multiply(new BigDecimal(100)).divide(valorTotalSemDesconto, 5, RoundingMode.HALF_UP);
    }

    /**
     * Returns the amount that percentual percent of valor represents; the rate is first cut to
     * eight places, so 15% of 10 gives 10 × 0.15000000 = 1.50000000.
     */
    private BigDecimal calculaValorPorPercentual(BigDecimal valor, BigDecimal percentual) {
        return valor.multiply(percentual.divide(new BigDecimal(100), 8, RoundingMode.HALF_UP));
    }

    /**
     * Derives all amounts from a typed percentage and also stores it, so the apply step sees it.
     * In UNITARIO, 20% of a 10.00 unit price with quantity 3 gives unit discount 2.00, total
     * discount 6.00, unit final 8.00 and total final 24.00. In TOTAL the percentage applies to the
     * item total, and the unit discount is that amount divided by the quantity at eight places.
     */
    private void calculaDescontoPorPercentual(BigDecimal percentualDesconto) {
        this.percentualDesconto = percentualDesconto;
        if (descontoValorCalculo == DescontoValorCalculo.UNITARIO) {
            valorDescontoUnitario = calculaValorPorPercentual(itemDesconto.getValorUnitario(), percentualDesconto);
            valorDescontoTotal = valorDescontoUnitario.multiply(itemDesconto.getQuantidade());
            valorUnitarioFinal = itemDesconto.getValorUnitario().subtract(valorDescontoUnitario);

            valorTotalFinal = itemDesconto.getValorTotal().subtract(valorDescontoTotal);
            // Both other inputs show unit values here, while the percentage input keeps what the
            // user typed.
            txtValorFinal.setText(formataValor(valorUnitarioFinal));
            txtDescontoValor.setText(formataValor(valorDescontoUnitario));
        } else {
            valorDescontoTotal = calculaValorPorPercentual(itemDesconto.getValorTotal(), percentualDesconto);
            valorDescontoUnitario = valorDescontoTotal.divide(itemDesconto.getQuantidade(), 8, RoundingMode.HALF_UP);
            valorTotalFinal = itemDesconto.getValorTotal().subtract(valorDescontoTotal);

            valorUnitarioFinal = itemDesconto.getValorUnitario().subtract(valorDescontoUnitario);
            // In TOTAL mode the inputs show totals, matching the label that alteraTipoDesconto
            // set.
            txtValorFinal.setText(formataValor(valorTotalFinal));
            txtDescontoValor.setText(formataValor(valorDescontoTotal));
        }
    }

    /**
     * A value not above zero skips the recalculation, so the stored amounts stay from the previous
     * keystroke; validaDesconto still runs and disables apply.
     */
    private void txtValorFinalKeyReleased(KeyEvent evt) {

        BigDecimal tmpValorFinal = descontoService.validaValorInserido(txtValorFinal);
        if (tmpValorFinal.compareTo(BigDecimal.ZERO) == 1) {
            calculaDescontoPorValorFinal(tmpValorFinal);
            // Written here because calculaDescontoPorValorFinal only updates the discount input.
            txtDescontoPercentual.setText(formataValor(percentualDesconto));
            atualizaCampos(valorUnitarioFinal, valorTotalFinal);
        }
        validaDesconto();
    }

    /**
     * Recalculates only for a value above zero; a percentage of 100 or more is still calculated,
     * then rejected by validaDesconto.
     */
    private void txtDescontoPercentualKeyReleased(KeyEvent evt) {

        BigDecimal tmpPercentual = descontoService.validaValorInserido(txtDescontoPercentual);
        if (tmpPercentual.compareTo(BigDecimal.ZERO) == 1) {
            calculaDescontoPorPercentual(tmpPercentual);
            atualizaCampos(valorUnitarioFinal, valorTotalFinal);
        }
        validaDesconto();
    }

    /**
     * Derives everything from a typed discount amount, per unit or for the whole item depending on
     * the mode. In UNITARIO a 2.00 discount on a 10.00 unit price with quantity 3 gives total
     * discount 6.00, percentage 20.00000, unit final 8.00 and total final 24.00.
     */
    private void txtDescontoValorKeyReleased(KeyEvent evt) {
        BigDecimal tmpValorDesconto = descontoService.validaValorInserido(txtDescontoValor);
        if (tmpValorDesconto.compareTo(BigDecimal.ZERO) == 1) {
            if (descontoValorCalculo == DescontoValorCalculo.UNITARIO) {
                valorDescontoUnitario = tmpValorDesconto;
                valorDescontoTotal = valorDescontoUnitario.multiply(itemDesconto.getQuantidade());
                percentualDesconto = valorDescontoUnitario.multiply(new BigDecimal(100)).divide(itemDesconto.getValorUnitario(), 5, RoundingMode.HALF_UP);
                valorUnitarioFinal = itemDesconto.getValorUnitario().subtract(valorDescontoUnitario);
                valorTotalFinal = itemDesconto.getValorTotal().subtract(valorDescontoTotal);
                txtValorFinal.setText(formataValor(valorUnitarioFinal));
            } else {
                valorDescontoTotal = tmpValorDesconto;
                // Rounded to five places HALF_UP: a 10.00 total discount over quantity 3 gives
                // 3.33333 per unit.
                valorDescontoUnitario = valorDescontoTotal.divide(itemDesconto.getQuantidade(), 5, RoundingMode.HALF_UP);
                percentualDesconto = valorDescontoTotal.multiply(new BigDecimal(100)).divide(itemDesconto.getValorTotal(), 5, RoundingMode.HALF_UP);
                valorTotalFinal = itemDesconto.getValorTotal().subtract(valorDescontoTotal);
                valorUnitarioFinal = itemDesconto.getValorUnitario().subtract(valorDescontoUnitario);
                txtValorFinal.setText(formataValor(valorTotalFinal));
            }
            // Rewrites the percentage input from the derived value, as the final-price handler
            // does.
            txtDescontoPercentual.setText(Global.formataValor.format(percentualDesconto));

            atualizaCampos(valorUnitarioFinal, valorTotalFinal);
        }
        validaDesconto();
    }

    /**
     * Switches to whole-item mode; the inputs reset to zero discount and txtValorFinal shows the
     * item total.
     */
    private void btnDescontoTotalActionPerformed(ActionEvent evt) {
        alteraTipoDesconto(DescontoValorCalculo.TOTAL);
    }

    private void txtValorFinalActionPerformed(ActionEvent evt) {
        btnAplicarActionPerformed(evt);
    }

    private void txtDescontoPercentualActionPerformed(ActionEvent evt) {
        btnAplicarActionPerformed(evt);
    }

    private void txtDescontoValorActionPerformed(ActionEvent evt) {
        btnAplicarActionPerformed(evt);
    }

    /**
     * Escape closes without applying, like Sair.
     */
    private void formKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            this.isLancouDesconto = false;
            this.dispose();
        }
    }

    /**
     * Decides whether apply is allowed and keeps lblValidacao and btnAplicar in step with that
     * result; the same boolean gates btnAplicarActionPerformed.
     */
    private boolean validaDesconto() {
        boolean validacaoCampos = false;

        // All three must hold: a discount above zero, a final price above zero and a percentage
        // below 100. Any failure shows the percentage message, whichever input caused it.
        validacaoCampos = (descontoService.validaValorInserido(txtDescontoValor).compareTo(BigDecimal.ZERO) > 0
                && descontoService.validaValorInserido(txtValorFinal).compareTo(BigDecimal.ZERO) > 0
                && descontoService.validaValorInserido(txtDescontoPercentual).compareTo(new BigDecimal(100)) < 0);
        if (!validacaoCampos) {
            lblValidacao.setText("Percentual de desconto inválido");
            lblValidacao.setVisible(true);
            btnAplicar.setEnabled(false);
            return false;
        }

        //Verifica se o valor final nao é menor que o preço minimo
        if ((descontoValorCalculo == DescontoValorCalculo.UNITARIO && valorUnitarioFinal.compareTo(itemDesconto.getPrecoMinimo()) == -1)
                || (descontoValorCalculo == DescontoValorCalculo.TOTAL && valorTotalFinal.compareTo(itemDesconto.getPrecoMinimo().multiply(itemDesconto.getQuantidade())) == -1)) {
            // The minimum price is per unit, so TOTAL mode compares against minimum times
            // quantity: a 7.00 minimum with quantity 3 rejects any total below 21.00. Both tests
            // use the stored amounts, not the input text.
            lblValidacao.setText("O valor não pode ser menor que o preço minimo do produto: "
                    + "R$ " + formataValor(itemDesconto.getPrecoMinimo()));
            lblValidacao.setVisible(true);
            btnAplicar.setEnabled(false);
            return false;
        }

        lblValidacao.setVisible(false);
        btnAplicar.setEnabled(true);
        return true;
    }

    /**
     * Switches the mode and restarts the entry. It highlights the chosen button, shows the unit
     * price or the item total as the starting final value, zeroes both discount inputs and redraws
     * the summary at undiscounted prices. Only the text is reset; the stored amounts keep their
     * last values until a keystroke recalculates them.
     */
    private void alteraTipoDesconto(DescontoValorCalculo descontoValorCalculo) {
        this.descontoValorCalculo = descontoValorCalculo;
        if (this.descontoValorCalculo == DescontoValorCalculo.UNITARIO) {
            btnDescontoUnitario.setBorder(new LineBorder(new Color(7549075)));
            btnDescontoTotal.setBorder(new LineBorder(new Color(233, 233, 241)));
            txtValorFinal.setText(formataValor(itemDesconto.getValorUnitario()));
            lblValorFinal.setText("Valor unitário (R$)");
        } else {
            btnDescontoTotal.setBorder(new LineBorder(new Color(7549075)));
            btnDescontoUnitario.setBorder(new LineBorder(new Color(233, 233, 241)));
            txtValorFinal.setText(Global.formataValor.format(itemDesconto.getValorTotal()));
            lblValorFinal.setText("Valor total (R$)");
        }
        txtDescontoPercentual.setText("0,00");
        txtDescontoValor.setText("0,00");
        txtDescontoPercentual.requestFocus();
        // The upper label always shows the original quantity and total, while atualizaCampos fills
        // the lower one.
        lblProdutoPreco.setText(itemDesconto.getQuantidadeFormatada() + " = "
                + Global.formataDinheiro.format(itemDesconto.getValorTotal()));
        atualizaCampos(itemDesconto.getValorUnitario(), itemDesconto.getValorTotal());
    }

    /**
     * Writes the summary line as quantity, unit, " x ", unit price, " = ", total. The quantity
     * uses the Global.formataQtd entry indexed by the item's getCasaDecimal, so that value must be
     * a valid index into the array.
     */
    private void atualizaCampos(BigDecimal valorUnitarioFinal, BigDecimal valorTotalFinal) {
        lblProdutoPrecoFinal.setText(Global.formataQtd[itemDesconto.getCasaDecimal()].format(itemDesconto.getQuantidade())
                + " " + itemDesconto.getUnidade() + " x " + Global.formataDinheiro.format(valorUnitarioFinal)
                + " = " + Global.formataDinheiro.format(valorTotalFinal));
    }

    /**
     * Assigned in initComponents, which the constructor calls first, so these are set before any
     * other method runs.
     */
    private javax.swing.JButton btnAplicar;
    private javax.swing.JButton btnDescontoTotal;
    private javax.swing.JButton btnDescontoUnitario;
    private javax.swing.JButton btnSair;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JLabel lblProdutoNome;
    private javax.swing.JLabel lblProdutoPreco;
    private javax.swing.JLabel lblProdutoPrecoFinal;
    private javax.swing.JLabel lblValidacao;
    private javax.swing.JLabel lblValorFinal;
    private javax.swing.JTextField txtDescontoPercentual;
    private javax.swing.JTextField txtDescontoValor;
    private javax.swing.JTextField txtValorFinal;

}
