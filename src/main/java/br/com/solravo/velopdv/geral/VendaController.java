/*
 * Drives the point-of-sale item flow: a scanned or searched code becomes a product, the product
 * becomes one or more receipt lines, and the screen and sale totals are refreshed. vender resolves
 * the code, including scale barcodes and a search fallback, and runs the kit, grade and
 * checkout-scale steps. It then either sells at once or hands off to quantity or price entry,
 * which sairQuantidade and sairPrecoUnitario finish. iniciaVendaProduto opens the sale when needed
 * and splits kits into priced lines, vendeProduto builds, checks and stores each line, and
 * limparCamposItem resets per-item state and recomputes totals. Static fields carry the current
 * product and kit list between these calls, so one item's steps must finish before the next code
 * is entered.
 */
package br.com.solravo.velopdv.geral;

import br.com.solravo.velopdv.balanca.UtilitarioBalanca;
import br.com.solravo.velopdv.dao.CaixaDAO;
import br.com.solravo.velopdv.dao.ProdutoDAO;
import br.com.solravo.velopdv.dao.VendaDAO;
import br.com.solravo.velopdv.dao.VendaProdutoDAO;
import br.com.solravo.velopdv.geral.atalho.AcaoAtalho;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.Produto;
import br.com.solravo.velopdv.model.ProdutoKit;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.VendaProduto;
import br.com.solravo.velopdv.tef.ElevaTEFUtils;
import br.com.solravo.velopdv.visual.AberturaCaixa;
import br.com.solravo.velopdv.visual.Grade;
import br.com.solravo.velopdv.visual.ListaKitOpcoes;
import br.com.solravo.velopdv.visual.PrincipalView;
import br.com.solravo.velopdv.visual.SenhaLiberacao;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * All state is static and shared with Global and the main view, so every method assumes a single
 * sale in progress and is meant to be called from the screen's event handlers.
 */
public class VendaController {
    /**
     * Remembers whether the current item came from a scanned barcode (true) or from a listing pick
     * (false), because sairQuantidade later picks the price-entry rule for that origin.
     */
    private static boolean isBarras = true;
    /**
     * Product currently being entered; set by vender, read by the quantity and price exit
     * handlers, and reset to null by limparCamposItem.
     */
    private static Produto produto = null;
    /**
     * Component list of the current kit product, loaded in vender and consumed in
     * iniciaVendaProduto; the kit-option dialog appends the chosen components to it.
     */
    private static List<ProdutoKit> listaDeProdutosDoKit = null;
    /**
     * True only while the quantity field is open for typing after vender asked for a quantity;
     * sairQuantidade checks it to decide whether to finish the sale or just lock the fields.
     */
    private static boolean isPassandoQtd = false;
    /**
     * Difference between the typed unit price and the catalog price, written in iniciaVendaProduto
     * and spread over the zero-price components of an optional split kit.
     */
    private static BigDecimal precoDiferencial = BigDecimal.ZERO;

    /**
     * Opens the sale header after the mandatory selections: salesperson, customer and, when
     * configured, CPF. Returns false, after showing a warning and clearing the screen, when a
     * required salesperson or customer was not chosen; otherwise the result of
     * VendaDAO.iniciarVenda.
     */
    public static boolean iniciarVenda() {

        boolean ret = true;

        // Se o usuario entrar com o cupom e for vendedor, ele ja fica como vendedor
        if (Global.isUsuarioAsVendedor && Global.venda.getVendedor() == null) {
            // A logged-in user flagged as salesperson becomes the sale's salesperson only if none
            // was chosen yet, so a salesperson picked earlier is kept.
            Global.venda.setVendedor(Global.usuarioVendedor);
            PrincipalView.getPrincipal().lblVendedor.setText(Global.venda.getVendedor().getNomeRazaoSocial());
        }

        if (Global.isSempreSolicitarVendedor && Global.venda.getVendedor() == null) {
            // Opens the salesperson search; afterwards the sale is checked again because the user
            // may close the search without choosing.
            Principal.pesquisarVendedor(false);
            if (Global.venda.getVendedor() == null) {
                JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "É obrigatório a seleção de um vendedor para iniciar a venda.", "Atenção", JOptionPane.WARNING_MESSAGE);
                // The whole sale is cleared (keeping TEF data) because the sale cannot start
                // without the required salesperson.
                limpaTela(false, true);
                return false;
            }
        }

        if (Global.isSempreSolicitarCliente && !Global.venda.temClienteSelecionado()) {
            // Same pattern as the salesperson: open the customer picker, then re-check, since the
            // picker may return with nothing selected.
            Principal.adicionaClienteVenda(false);
            if (!Global.venda.temClienteSelecionado()) {
                JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "É obrigatório a seleção de um cliente cadastrado para iniciar a venda.", "Atenção", JOptionPane.WARNING_MESSAGE);
                limpaTela(false, true);
                return false;
            }
        }

        // CASO A FLAG ESTEJA ATIVA NO PARAMETRO, SOLICITAR SEMPRE O CPF
        if (Global.solicitarCpfInicio) {
            // Whatever the CPF dialog returns overwrites the customer's document, including any
            // value already present.
            Global.venda.getCliente().setCpfCnpj(PrincipalController.abreTelaInserirCPF(PrincipalView.getPrincipal(), Global.venda.getCliente(), false));
        }

        // The header is written only after every mandatory prompt succeeded; ret starts true, so
        // the result is just the DAO outcome.
        ret = ret && VendaDAO.iniciarVenda();

        return ret;

    }

    /**
     * Entry point when a code is confirmed. Resolves the product (direct lookup or scale barcode),
     * applies kit, grade and checkout-scale steps, then sells immediately or opens quantity or
     * price entry; an unknown code falls back to a text search. Any exception in the flow is
     * caught and logged, leaving the screen as it is.
     */
    public static void vender(String codBarras, boolean isBarras) {
        // Stored statically so sairQuantidade can apply the same barcode-versus-listing rules
        // after the user types the quantity.
        VendaController.isBarras = isBarras;
        try {

            // variavel que controla se é balanca para não pedir informar a quantidade
            boolean isBalanca = false;

            // PEGA A QUANTIDADE DIGITADA
            BigDecimal quantidade = new BigDecimal(PrincipalView.getPrincipal().txtQuantidade.getText().replace(",", "."));

            // VERIFICA SE O PRODUTO NÃO É DE BALANÇA, SE O PRODUTO NÃO É ENCONTRADO EXECUTA AS QUERYS
            // SE FOR BALANÇA FAZ O TRATAMENTO ABAIXO
            // SO EXECUTA SE O INICIO DA STRING FOR IGUAL AO DIGITO DEFINIDO
            // CÓDIGO DE BARRAS DEVE SER MAIOR QUE 10 (principio de tratamento de balança)
            if (codBarras.charAt(0) != Global.digitoBalanca || codBarras.length() <= 10 || ProdutoDAO.existeProdutoNormal(codBarras)) {

                // Looks up by code with the active price table id, or 0 when no table is selected.
                produto = ProdutoDAO.pesquisaProduto(codBarras, 0, 0, Global.tabelaPreco != null ? Global.tabelaPreco.getProdutoTabelaPrecoId() : 0);

            } else {

                BigDecimal vlrTot = new BigDecimal(0);
                BigDecimal pesoF, precoF;
                String codigoBarrasBalanca = codBarras;
                // The product part starts right after the leading scale digit. Example with
                // numDigitoProduto 4 and code "200010125007": substring(1, 5) gives "0001".
                String produtoB = codigoBarrasBalanca.substring(1, Global.numDigitoProduto + 1);

                if (Global.pesoPreco == 0) {

                    // Weight mode: the field runs from after the product digits to just before the
                    // last (check) character. Continuing the example, substring(5, 11) gives
                    // "012500".
                    String pesoB = codigoBarrasBalanca.substring(Global.numDigitoProduto + 1, codigoBarrasBalanca.length() - 1);
                    // The last three of the first numDigitoPrecoPeso digits are read as grams.
                    // With numDigitoPrecoPeso 5, "012500" becomes "01" + "." + "250", so 1.250 kg;
                    // extra digits after that are ignored.
                    pesoF = new BigDecimal(pesoB.substring(0, Global.numDigitoPrecoPeso - 3) + '.' + pesoB.substring(Global.numDigitoPrecoPeso - 3, Global.numDigitoPrecoPeso));
                    if (pesoF.compareTo(new BigDecimal(0)) == 1) {
                        // A zero weight keeps the quantity typed in the field.
                        quantidade = pesoF;
                    }
                } else {
                    String precoB = codigoBarrasBalanca.substring(Global.numDigitoProduto + 1, codigoBarrasBalanca.length() - 1);
                    // Price mode uses balancaCasaDecimal decimals. With numDigitoPrecoPeso 5 and
                    // balancaCasaDecimal 2, "012500" becomes "012" + "." + "50", so 12.50.
                    precoF = new BigDecimal(precoB.substring(0, Global.numDigitoPrecoPeso - Global.balancaCasaDecimal) + '.' + precoB.substring(Global.numDigitoPrecoPeso - Global.balancaCasaDecimal, Global.numDigitoPrecoPeso));
                    if (precoF.compareTo(new BigDecimal(0)) == 1) {
                        vlrTot = precoF;
                    }
                }

                // tratamento aqui para remover todos os digitos 0 antes do codigo
                // dessa forma não faz diferença se está no cód de barras ou não
                String codBarrasBal = produtoB.replaceAll("^0*", "");

                // tratamento para evitar que deixe em branco caso todos os digitos do cod seja 0
                if (codBarrasBal.equalsIgnoreCase("")) {
                    // An all-zero product part would strip to an empty string, so it is searched
                    // as "0".
                    codBarrasBal = "0";
                }

                produto = ProdutoDAO.pesquisaProduto(codBarrasBal, 0, 0, Global.tabelaPreco != null ? Global.tabelaPreco.getProdutoTabelaPrecoId() : 0);

                if (produto != null && produto.getProdutoId() > 0) {
                    if (vlrTot.compareTo(new BigDecimal(0)) != 0) {
                        // A price-encoded label turns into a quantity by dividing by the unit
                        // price at three decimals: 12.50 / 25.00 gives 0.500.
                        quantidade = vlrTot.divide(produto.getPrecoVenda(), 3, BigDecimal.ROUND_HALF_UP);
                    } else if (produto.getUnidade().equalsIgnoreCase("UN")) {
                        // For a unit product read in weight mode the decoded value is multiplied
                        // by 1000, so a label field of 0.005 becomes a quantity of 5.
                        quantidade = quantidade.multiply(new BigDecimal(1000));
                    }
                    // Marks the item as weighed so the quantity and price prompts below are
                    // skipped.
                    isBalanca = true;
                }
            }

            if (produto != null && produto.getProdutoId() > 0) {

                if (Global.isImagemProdutos) {
                    // Starts the image download in the background; the sale flow continues without
                    // waiting for it.
                    mostraImagemProduto(produto);
                }

                // se enquadra no produto com opção de escolher dentro do kit e o produto não está no opção ainda
                if (produto.getTipoProduto() == 3) {
                    // Type 3 products are handled as kits: their fixed components are loaded now,
                    // before any grade or quantity prompt.
                    listaDeProdutosDoKit = ProdutoDAO.carregaKitProduto(produto.getProdutoId(), Global.tabelaPreco != null ? Global.tabelaPreco.getProdutoTabelaPrecoId() : 0);
                    if (produto.getIsKitOpcao() == 1) {
                        ListaKitOpcoes pnlListaKitOpcoes = new ListaKitOpcoes(PrincipalView.getPrincipal(), true, produto.getProdutoId(), produto.getProduto());
                        pnlListaKitOpcoes.setVisible(true);
                        // A null selection means the option dialog was left without choosing, so
                        // the item is dropped; otherwise the chosen components join the fixed
                        // ones.
                        if (pnlListaKitOpcoes.getListaDeComponentesSelecionados() != null) {
                            listaDeProdutosDoKit.addAll(pnlListaKitOpcoes.getListaDeComponentesSelecionados());
                        } else {
                            limparCamposItem();
                            return;
                        }
                    }
                }

                // A product with grade variations and no variation chosen yet opens the grade
                // dialog; a variation already attached, for instance by a previous pass, skips it.
                if (produto.isGrade() && produto.getProdutoGrade() == null) {
                    Grade gr = new Grade(PrincipalView.getPrincipal(), true);

                    gr.txtId = produto.getProdutoId();
                    gr.produtoNome = produto.getProduto();
                    gr.precoUnitario = Global.formataValor.format(produto.carregaPrecoProduto());
                    gr.IniciaGrade();

                    gr.setVisible(true);
                    if (!gr.selecionouGrade) {
                        limparCamposItem();
                        return;
                    } else {
                        // The chosen variation replaces price and stock on the product, so later
                        // stock checks and the displayed price use the variation values.
                        produto.setProdutoGrade(gr.pg);
                        produto.setPrecoVenda(gr.pg.getPrecoVenda());
                        produto.setQuantidadeEstoque(gr.pg.getEstoqueAtual());
                    }
                }

                if (!isBalanca && produto.isBalancaCheckout() && Global.tipoBalanca != 0) {
                    // Products weighed at the checkout read the connected scale unless a scale
                    // label already supplied the quantity; a reading of zero or less aborts the
                    // item.
                    quantidade = UtilitarioBalanca.lerPesoBalanca();
                    if (quantidade.compareTo(new BigDecimal(0)) <= 0) {
                        PrincipalController.setTextoDescricao("Quantidade inválida");
                        limparCamposItem();
                        return;
                    }
                    isBalanca = true;
                }

                PrincipalController.setTextoDescricao(produto.getProduto());
                // Shows the effective price from carregaPrecoProduto, which is the price later
                // sent to iniciaVendaProduto in the direct-sale branches.
                PrincipalView.getPrincipal().txtPrecoUnitario.setText(Global.formataPreco.format(produto.carregaPrecoProduto()));

                if (!isBalanca) {

                    if (Global.precoParaQtd.compareTo(BigDecimal.ZERO) > 0) {

                        // A preset amount turns into a quantity: 10.00 at a unit price of 4.00
                        // with numDigitoPrecoPeso 5 gives 2.50000, rounded HALF_DOWN.
                        quantidade = Global.precoParaQtd.divide(produto.carregaPrecoProduto(), Global.numDigitoPrecoPeso, RoundingMode.HALF_DOWN);
                        iniciaVendaProduto(produto, quantidade, produto.carregaPrecoProduto());

                    } else if (Global.isPassarQtdBarras && isBarras || Global.isPassarQtdListagem && !isBarras) {

                        // The sale is not sent here; it finishes in sairQuantidade, which reads
                        // this flag and the static product.
                        isPassandoQtd = true;
                        // selecionar a quantidade
                        PrincipalView.getPrincipal().txtQuantidade.setFocusable(true);
                        PrincipalView.getPrincipal().txtQuantidade.setEditable(true);
                        PrincipalView.getPrincipal().txtQuantidade.requestFocus();
                        PrincipalView.getPrincipal().txtQuantidade.selectAll();

                    } else if (Global.isPassarPrecoBarras && isBarras || Global.isPassarPrecoListagem && !isBarras || produto.isPrecoAberto()) {

                        // selecionar o preço e lançar direto a venda
                        PrincipalView.getPrincipal().txtPrecoUnitario.setFocusable(true);
                        PrincipalView.getPrincipal().txtPrecoUnitario.setEditable(true);
                        PrincipalView.getPrincipal().txtPrecoUnitario.requestFocus();
                        PrincipalView.getPrincipal().txtPrecoUnitario.selectAll();

                    } else {
                        // lançar quantidade 1 e preço de tabela direto
                        iniciaVendaProduto(produto, quantidade, produto.carregaPrecoProduto());
                    }

                } else {
                    // é balança aqui já faz os tratamentos
                    if (Global.precoParaQtd.compareTo(BigDecimal.ZERO) > 0) {
                        // Even weighed items honour a preset amount, which overrides the decoded
                        // or read weight.
                        quantidade = Global.precoParaQtd.divide(produto.carregaPrecoProduto(), Global.numDigitoPrecoPeso, RoundingMode.HALF_DOWN);
                    }
                    iniciaVendaProduto(produto, quantidade, produto.carregaPrecoProduto());
                }

            } else {
                // Nothing matched the code, so the raw field text is used as a broad search over
                // the active company and price table.
                List<Produto> data = ProdutoDAO.pesquisaProdutos(PrincipalView.getPrincipal().txtCodBarras.getText(), Global.elevaEmpresa.getEmpresaId(), Global.tabelaPreco != null ? Global.tabelaPreco.getProdutoTabelaPrecoId() : 0, 0, 0, true, true, true, true);

                if (!data.isEmpty()) {
                    String textoPesquisa = PrincipalView.getPrincipal().txtCodBarras.getText();
                    PrincipalView.getPrincipal().txtCodBarras.setText("");
                    // The search screen returns the chosen product's code, or an empty string when
                    // nothing was chosen.
                    String codBarrasPesquisa = PrincipalController.abrePesquisaProduto(PrincipalView.getPrincipal(), textoPesquisa);
                    if (!codBarrasPesquisa.equalsIgnoreCase("")) {
                        // Recursion with isBarras false, so the listing rules for quantity and
                        // price entry apply to the picked product.
                        vender(codBarrasPesquisa, false);
                    }
                } else {
                    String[] opcoes = {"Sim", "Não"};
                    JLabel jl = new JLabel("<html>O ITEM " + PrincipalView.getPrincipal().txtCodBarras.getText() + " NÃO FOI ENCONTRADO.\nDESEJA CONTINUAR?</html>");
                    jl.setFont(jl.getFont().deriveFont(Font.BOLD, 24));
                    jl.setForeground(new Color(112, 112, 112));
                    int o = 1;
                    // Option 1 is "Não", so the dialog repeats until the user picks "Sim" (0) or
                    // closes it (-1); either way the item is then cleared.
                    while (o == 1) {
                        o = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(), jl, "ATENÇÃO", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[1]);
                    }
                    PrincipalController.setTextoDescricao("Produto não encontrado");
                    limparCamposItem();
                }
                data = null;
            }
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao vender produto", ex);
        }
    }

    /**
     * Sells the resolved product at the given quantity and unit price, opening the sale first if
     * none is open. Kits follow one of three paths: optional split kits priced per component,
     * optional whole kits sold as one line with components recorded, and fixed kits whose price is
     * shared out over components. Anything else is one line. Returns false only when the sale
     * cannot start or a kit has no components; it ends with limparCamposItem.
     */
    private static boolean iniciaVendaProduto(Produto produto, BigDecimal quantidade, BigDecimal precoVenda) {

        // A sale counts as open when Global.venda exists and has a non-empty unique id; otherwise
        // iniciarVenda runs, and its failure stops the item.
        if (!(Global.venda != null && !Global.venda.getVendaUnicoId().equalsIgnoreCase("")) && !iniciarVenda()) {
            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Não foi possível iniciar a venda", "Atenção", JOptionPane.WARNING_MESSAGE);
            limpaTela(false, true);
            return false;
        }


        List itensNum;
        if (produto.getPrecoVenda() != new BigDecimal(PrincipalView.getPrincipal().txtPrecoUnitario.getText().replace(",", "."))) {
            BigDecimal precoInputado = new BigDecimal(PrincipalView.getPrincipal().txtPrecoUnitario.getText().replace(",", "."));
            if (precoInputado.compareTo(BigDecimal.ZERO) == 1) {
                precoInputado = produto.getPrecoVenda();
            }

            precoDiferencial = precoInputado.subtract(produto.getPrecoVenda());
        }

        // Optional kit sold as separate lines: each component gets its own price derived from the
        // kit price, extra prices and the price difference.
        if (produto.getTipoProduto() == 3 && produto.getIsKitDesmembrado() == 1 && produto.getIsKitOpcao() == 1) {
            itensNum = new ArrayList();
            // carrega a quantidade de itens nao opcionais
            // se o itens for opcional o usuario pode nao querer todos esses opcionais e mesmo assim paga o mesmo preco

            int qtdNaoOpcionais = ProdutoDAO.getProdutoKitNaoOpcionais(produto.getProdutoId());
            int produtosPrecoZero = 0;
            for (ProdutoKit produtoKit : listaDeProdutosDoKit) {
                if (produtoKit.getValorAdicionaKit().compareTo(BigDecimal.ZERO) < 1) {
                    // Components with no extra price (zero or negative) share the kit's base price
                    // among themselves.
                    produtosPrecoZero++;
                }
            }

            boolean lancouAjuste = false;

            for (ProdutoKit produtoKit : listaDeProdutosDoKit) {

                BigDecimal diferencialAdicional = precoDiferencial;
                if (produtosPrecoZero != 0) {
                    // The price difference is spread evenly over the zero-price components; with
                    // none, each component would receive the whole difference.
                    diferencialAdicional = precoDiferencial.divide(BigDecimal.valueOf(produtosPrecoZero), RoundingMode.HALF_UP);
                }

                // Three cases. With no fixed and no zero-price components, each line is its extra
                // price per unit plus an equal share of the kit price: extra 3.00, quantity 1, kit
                // 20.00 over 2 components gives 13.0000. A component with an extra price is sold
                // at that extra per unit. Otherwise it gets (kit price + difference) / zero-price
                // count / quantity: 30.00 over 3 gives 10.0000.
                BigDecimal precoItem = qtdNaoOpcionais == 0 && produtosPrecoZero == 0 ?
                        // caso nao tenha nenhum opcional
                        produtoKit.getValorAdicionaKit().divide(produtoKit.getQuantidadeKit(), 4, RoundingMode.HALF_UP).add(
                                precoVenda.divide(new BigDecimal(listaDeProdutosDoKit.size()), 4, RoundingMode.HALF_UP)
                        ) : produtoKit.getValorAdicionaKit() != null && produtoKit.getValorAdicionaKit().compareTo(BigDecimal.ZERO) != 0 ?

                        // possui valor adicional
                        produtoKit.getValorAdicionaKit().divide(produtoKit.getQuantidadeKit(), 4, RoundingMode.HALF_UP)
                        :
                        // possui algum opcional
                        precoVenda
                                .add(diferencialAdicional)
                                .divide(new BigDecimal(produtosPrecoZero), 4, RoundingMode.HALF_UP)
                                .divide(produtoKit.getQuantidadeKit(), 4, RoundingMode.HALF_UP);

                BigDecimal precoAjuste = BigDecimal.ZERO;
                // At most one component, the first one that meets the conditions, absorbs the cent
                // lost when the shares are rounded to two decimals.
                if (!lancouAjuste && produtosPrecoZero != 0 && produtoKit.getValorAdicionaKit().divide(produtoKit.getQuantidadeKit(), 4, RoundingMode.HALF_UP).compareTo(precoItem) != 0
                        && precoItem.multiply(produtoKit.getQuantidadeKit()).setScale(2, RoundingMode.HALF_UP).multiply(new BigDecimal(produtosPrecoZero)).compareTo(precoVenda) != 0) {

                    // Example: kit 10.00 over 3 zero-price components of quantity 1 gives 3.3333
                    // each; rounded 3.33 × 3 = 9.99, so the adjustment is 0.01 and that line is
                    // priced 3.3433.
                    precoAjuste = precoVenda.subtract(precoItem.setScale(2, RoundingMode.HALF_UP).multiply(new BigDecimal(produtosPrecoZero)).multiply(produtoKit.getQuantidadeKit()));
                    lancouAjuste = true;
                }

                int numItem = vendeProduto(
                        produtoKit.getProduto(),
                        produtoKit.getQuantidadeKit() == null ? BigDecimal.ONE.multiply(quantidade) : produtoKit.getQuantidadeKit().multiply(quantidade),
                        precoItem.add(precoAjuste),
                        true
                );

                itensNum.add(numItem);
            }

            // zerar a parte opcional do kit para não interferir nos itens
            ListaKitOpcoes.setGuardaValorAdicional(BigDecimal.ZERO);

        } else if (produto.getTipoProduto() == 3 && produto.getIsKitDesmembrado() == 0 && produto.getIsKitOpcao() == 1) {

            // Optional kit sold as a single line: its price is the kit price plus the extra value
            // gathered by the option dialog.
            int numItem = vendeProduto(produto, quantidade, precoVenda.add(ListaKitOpcoes.getGuardaValorAdicional()), true);

            // grava os produtos do kit caso o kit nao seja completo
            VendaProdutoDAO.gravarVendaProdutoKit(listaDeProdutosDoKit, numItem, quantidade);

            // sincronizar o item na tela
            PrincipalView.getPrincipal()
                    .dgItensTableModel
                    .getItemCupomByNumItem(numItem)
                    .setVendaProdutoKit(VendaProdutoDAO.carregaVendaProdutoKitAfterInsert(Global.venda.getVendaUnicoId(), numItem));

            // zerar a parte opcional do kit para não interferir nos itens
            ListaKitOpcoes.setGuardaValorAdicional(BigDecimal.ZERO);

        } else {

            /**
             * SE FOR KIT COMPLETO DESMEMBRADO APURA O VALOR DOS ITENS CASO A VENDA SEJA REALIZADA COM VALOR DIFERENTE
             * **/

            if (produto.getTipoProduto() == 3) {
                // For fixed kits these accumulate the rounded sum of component totals
                // (somaTotalKit) and the catalog value of all components (valorTotalKit).
                BigDecimal somaTotalKit = BigDecimal.ZERO;
                BigDecimal valorTotalKit = BigDecimal.ZERO;
                ProdutoKit produtoKitMaiorValor = null;

                /**
                 * RECUPERA A LISTA DO KIT COMPOSTO
                 * */
                if (listaDeProdutosDoKit == null || listaDeProdutosDoKit.size() < 1) {
                    // A kit with no components cannot be priced; an open receipt keeps its lines
                    // and only the item fields are cleared.
                    JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Não foi possível listar os itens do kit", "Atenção", JOptionPane.WARNING_MESSAGE);
                    if (!Global.cupomAberto) {
                        limpaTela(false, true);
                    } else {
                        limparCamposItem();
                    }
                    return false;
                }

                /**
                 * SOMA O TOTAL ESTIPULADO AO ITENS DO KIT DE ACORDO COM A QUANTIDADE.
                 * */
                valorTotalKit = listaDeProdutosDoKit.stream().map(produtoKit -> produtoKit.getProduto().getPrecoVenda().multiply(produtoKit.getQuantidadeKit())).reduce(BigDecimal.ZERO, BigDecimal::add);

                /**
                 * REALIZA O RATEIO DE VALORES DE ACORDO COM O PREÇO DA VENDA
                 * */
                BigDecimal totalCalculado = BigDecimal.ZERO;
                for (ProdutoKit produtoKit : listaDeProdutosDoKit) {
                    if (produto.getIsKitDesmembrado() == 1) {
                        BigDecimal valorTotal = produtoKit.getProduto().getPrecoVenda().multiply(produtoKit.getQuantidadeKit());
                        // Each component gets the share of the kit price matching its share of
                        // catalog value, plus its extra price. Example: components 6.00 and 4.00
                        // (total 10.00) in a kit priced 8.00 get 60% and 40%, so 4.80 and 3.20.
                        produtoKit.setValorTotal((valorTotal.multiply(new BigDecimal(100))).divide(valorTotalKit, 6, RoundingMode.HALF_UP).multiply(produto.getPrecoVenda()).divide(new BigDecimal(100), 6, RoundingMode.HALF_UP).add(produtoKit.getValorAdicionaKit()));

                        // PROTEGER CALCULO DO VALOR UNITARIO PELO VALOR TOTAL DE ACORDO CASO SEJA KIT COM PREÇOS DIFERENTES DE ITENS
                        BigDecimal percAdicional = precoVenda.multiply(new BigDecimal(100)).divide(produto.getPrecoVenda(), 4, RoundingMode.HALF_UP).divide(new BigDecimal(100), 4, RoundingMode.HALF_UP);
                        produtoKit.setValorTotal(produtoKit.getValorTotal().multiply(percAdicional).setScale(2, RoundingMode.HALF_UP));
                        // Unit price is the line total over the component quantity at four
                        // decimals; the next step corrects it when unit × quantity no longer
                        // equals the total.
                        produtoKit.setValorUnitario(produtoKit.getValorTotal().divide(produtoKit.getQuantidadeKit(), 4, RoundingMode.HALF_UP));

                        totalCalculado = produtoKit.getValorUnitario().multiply(produtoKit.getQuantidadeKit());
                        if (totalCalculado.compareTo(produtoKit.getValorTotal()) != 0) {
                            BigDecimal diferenca = produtoKit.getValorTotal().subtract(totalCalculado, new MathContext(2, RoundingMode.HALF_UP));
                            produtoKit.setValorUnitario(produtoKit.getValorUnitario().add(diferenca.divide(produtoKit.getQuantidadeKit(), 4, RoundingMode.HALF_UP)));
                        }

                        if (produtoKitMaiorValor == null || produtoKit.getQuantidadeKit().compareTo(BigDecimal.ONE) == 0) {
                            produtoKitMaiorValor = produtoKit;
                        }

                    } else {
                        // Components of a kit sold as one line get a proportional unit price
                        // rounded up (CEILING) at each division; these values go to the stored kit
                        // components.
                        produtoKit.setValorUnitario((((produtoKit.getProduto().getPrecoVenda().multiply(new BigDecimal(100))).divide(precoVenda, RoundingMode.CEILING)).multiply(produto.getPrecoVenda())).divide(new BigDecimal(100), RoundingMode.CEILING));
                        produtoKit.setValorTotal(produtoKit.getQuantidadeKit().multiply(produtoKit.getValorUnitario()));
                    }

                    // Totals are summed at two decimals so they can be compared with the kit price
                    // in cents.
                    somaTotalKit = somaTotalKit.add(produtoKit.getValorTotal().setScale(2, RoundingMode.HALF_UP));
                }

                /**
                 * APROVEITA A DIFERENÇA
                 * */
                if (somaTotalKit.compareTo(precoVenda) != 0) {
                    // Any rounding leftover goes to the first component: if the shares add to 9.99
                    // on a 10.00 kit, its total grows by 0.01.
                    BigDecimal addTotal = listaDeProdutosDoKit.get(0).getValorTotal().add((precoVenda.subtract(somaTotalKit)));
                    listaDeProdutosDoKit.get(0).setValorTotal(addTotal);

                    // The first component's unit price is recomputed from its adjusted total at
                    // two decimals (HALF_DOWN).
                    BigDecimal addUnit = listaDeProdutosDoKit.get(0).getValorTotal().divide(listaDeProdutosDoKit.get(0).getQuantidadeKit(), 2, RoundingMode.HALF_DOWN);
                    listaDeProdutosDoKit.get(0).setValorUnitario(addUnit);

                    // If two-decimal unit × quantity still misses the total, the remainder divided
                    // by the quantity is added to the unit price.
                    if (listaDeProdutosDoKit.get(0).getValorUnitario().multiply(listaDeProdutosDoKit.get(0).getQuantidadeKit()).setScale(2, RoundingMode.HALF_DOWN).compareTo(listaDeProdutosDoKit.get(0).getValorTotal()) != 0) {
                        BigDecimal diferencaUnit = listaDeProdutosDoKit.get(0).getValorTotal().subtract(listaDeProdutosDoKit.get(0).getValorUnitario().multiply(listaDeProdutosDoKit.get(0).getQuantidadeKit()));
                        listaDeProdutosDoKit.get(0).setValorUnitario(listaDeProdutosDoKit.get(0).getValorUnitario().add(diferencaUnit.divide(listaDeProdutosDoKit.get(0).getQuantidadeKit(), 2, RoundingMode.HALF_UP)));
                    }
                }
            }

            /**
             * VENDE CADA ITEM DO KIT DESMEMBRADO
             * */
            if (produto.getTipoProduto() == 3 && produto.getIsKitDesmembrado() == 1 && produto.getIsKitOpcao() == 1) {
                listaDeProdutosDoKit.forEach(produtoKit -> vendeProduto(produtoKit.getProduto(), produtoKit.getQuantidadeKit().multiply(quantidade), produtoKit.getValorUnitario(), true));
            } else if (produto.getTipoProduto() == 3 && produto.getIsKitDesmembrado() == 1 && produto.getIsKitOpcao() != 1) {
                // Fixed split kit: each component is sold with quantity = kit quantity × product
                // multiplier × component quantity, at its shared-out unit price; stock and
                // fraction checks are skipped for these lines.
                listaDeProdutosDoKit.forEach(produtoKit -> vendeProduto(produtoKit.getProduto(), quantidade.multiply(produto.getMultiplicador()).multiply(produtoKit.getQuantidadeKit()), produtoKit.getValorUnitario(), true));
            } else {
                /**
                 * INICIA A VENDA
                 * */
                int numItem = vendeProduto(produto, quantidade.multiply(produto.getMultiplicador()), precoVenda, false);

                // grava os produtos do kit caso o kit nao seja completo
                if (produto.getTipoProduto() == 3 && numItem > 0) {
                    VendaProdutoDAO.gravarVendaProdutoKit(listaDeProdutosDoKit, numItem, quantidade);

                    // sincronizar o item na tela
                    PrincipalView.getPrincipal()
                            .dgItensTableModel
                            .getItemCupomByNumItem(numItem)
                            .setVendaProdutoKit(VendaProdutoDAO.carregaVendaProdutoKitAfterInsert(Global.venda.getVendaUnicoId(), numItem));
                }
            }
        }

        // Runs for every path that reached this point, which also persists the sale and recomputes
        // the totals.
        limparCamposItem();
        return true;
    }

    /**
     * Builds one receipt line from the product, validates it, stores it and adds it to the grid;
     * returns the stored line number or 0 when nothing was stored. isVendaKit marks component
     * lines, which skip the stock, fraction and discount steps. Serial products without a chosen
     * serial are expanded into one recursive call per serial.
     */
    private static int vendeProduto(Produto produto, BigDecimal quantidade, BigDecimal precoVenda, boolean isVendaKit) {
        long tempoInicio = System.currentTimeMillis();
        long tempoMarcador = tempoInicio;

        // tratamento para pedir os seriais do produto selecionado
        if (produto.getIsSerial() && produto.getProdutoSerial() == null) {
            int produtoGradeId = produto.isGrade() ? produto.getProdutoGrade().getProdutoGradeId() : 0;
            // The serial picker gets the quantity truncated to an int, so 2.7 asks for 2 serials;
            // a result of 0 means the picker was left without a choice.
            int serialPopOpcao = Principal.pesquisarSerial("", produto, produtoGradeId, true, quantidade.intValue());
            if (serialPopOpcao == 0) {
                // nao foi selecionado nenhum serial
                return 0;
            }

            // garante que tenha pelo menos um serial selecionado
            if (Global.listaSerialSelecionados.size() < 1) {
                JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Ocorreu um erro inesperado na seleção de seriais", "Atenção", JOptionPane.WARNING_MESSAGE);
                return 0;
            }

            int serialN = 0;
            while (Global.listaSerialSelecionados.size() > serialN) {
                // The same Produto object is reused: setting the serial makes the recursive call
                // skip this branch and store one line of quantity 1 per serial.
                produto.setProdutoSerial(Global.listaSerialSelecionados.get(serialN));
                produto.setIsSerial(true);
                // Each serial is added to the in-use list before its line is stored; cancelarVenda
                // resets that list.
                Global.serialEmUso.add(Global.listaSerialSelecionados.get(serialN));
                //Rotina recursiva para gravar a venda e os serials referentes a ela
                vendeProduto(produto, BigDecimal.ONE, precoVenda, false);
                serialN++;
            }
            // o cupom ja está aberto pois ja realizou a gravaçõa da rotina recursiva
            // esta aberto e será necessario limpar campos no retorno vindo do metodo iniciaVendaProduto
            Global.listaSerialSelecionados.clear();
            // Returns 0 even though lines were stored, so callers treat the serial path as having
            // no single line number; the picked list is cleared first for the next product.
            return 0;
        }

        // Stock is checked against what is already on the receipt plus this quantity; on refusal a
        // receipt with no lines is fully reset, an open one only loses the item fields.
        if (!isVendaKit && !verificaQuantidadeEstoque(produto, quantidade)) {
            if (!Global.cupomAberto) {
                limpaTela(false, true);
            } else {
                limparCamposItem();
            }
            return 0;
        }

        if (!isVendaKit && !verificaFracionado(produto, quantidade)) {
            if (!Global.cupomAberto) {
                limpaTela(false, true);
            } else {
                limparCamposItem();
            }
            return 0;
        }

        if(Global.isAtivoScanntech && produto.getCodBarras().length() != 13) {
            // With the integration active, a barcode that is not 13 characters is replaced by the
            // product's dedicated 13-character code when one exists.
            produto.setCodBarras(atualizaCodBarrasProdutoScanntech(produto));
        }

        // Line number is the grid size plus 1, counting cancelled rows too. The total is rounded
        // to two decimals, HALF_EVEN for SAT or MF-e and HALF_UP otherwise: 3 × 1.115 = 3.345
        // gives 3.34 and 3.35 respectively.
        VendaProduto item = new VendaProduto(produto.getProdutoId(), PrincipalView.getPrincipal().dgItensTableModel.getLinhas().size() + 1, precoVenda, precoVenda.multiply(quantidade).setScale(2, (Global.isSat || Global.isMFe) ? RoundingMode.HALF_EVEN : RoundingMode.HALF_UP), quantidade, produto.getProduto());

        item.setProdutoOrigem(produto);
        item.setPrecoVenda(produto.getPrecoVenda());
        item.setPrecoMinimo(produto.getPrecoMinimo());
        item.setValorAcrescimoTotal(BigDecimal.ZERO);
        item.setValorAcrescimoUnitario(BigDecimal.ZERO);
        item.setValorUnitarioOriginal(precoVenda);
        item.setPrecoCusto(produto.getPrecoCusto());
        item.setUnidade(produto.getUnidade());
        item.setCodBarras(produto.getCodBarras());
        item.setImpostoEstadual(produto.getImpostoEstadual());
        item.setImpostoFederal(produto.getImpostoFederal());
        item.setImpostoMunicipal(produto.getImpostoMunicipal());
        item.setImpostoImportado(produto.getImpostoImportado());
        item.setIsTipoPreco(produto.getIsTipoPreco());
        item.setCasaDecimal(produto.getCasaDecimal());
        item.setPrecoPromocao(produto.getPrecoPromocao());
        item.setCest(produto.getCest());
        item.setCfop(produto.getCfopNfce());
        item.setNcm(produto.getNcm());
        item.setCstCsosn(produto.getCstCsosnNfce());
        item.setCstOrigem(produto.getCstOrigem());
        item.setDescontoMaximo(produto.getDescontoMaximo());
        item.setIsControleEstoque(produto.getIsControleEstoque());
        item.setCstCofins(produto.getCstCofins());
        item.setCstPis(produto.getCstPis());
        // PIS and COFINS bases are the line total; the value is base × rate / 100, so 10.00 at 7.6
        // gives 0.760.
        item.setvBCCofins(item.getValorTotal());
        item.setvBCPis(item.getValorTotal());
        item.setpCofins(produto.getpCofins());
        item.setpPis(produto.getpPis());
        item.setvCofins(item.getvBCCofins().multiply((item.getpCofins().divide(new BigDecimal(100)))));
        item.setvPis(item.getvBCPis().multiply((item.getpPis().divide(new BigDecimal(100)))));
        item.setAliquotaIcms(produto.getAliquotaIcmsNfce());

        // For CST/CSOSN 60 the line ICMS rate is zeroed and the effective rate is taken from the
        // NFC-e rate when positive, otherwise from the ST rate.
        if (produto.getCstCsosnNfce().equals("60")) {
            item.setAliquotaIcms(BigDecimal.ZERO);
            if (produto.getAliquotaIcmsNfce() != null && produto.getAliquotaIcmsNfce().compareTo(BigDecimal.ZERO) > 0) {
                item.setPIcmsEfet(produto.getAliquotaIcmsNfce());
            } else {
                item.setPIcmsEfet(produto.getAliquotaIcmsSt());
            }
        }

        if (produto.isGrade() && produto.getProdutoGrade() != null) {
            item.setProdutoGradeId(produto.getProdutoGrade().getProdutoGradeId());
            // The variation's column and row are appended to the description, as in "Shirt (M -
            // Blue)", and the variation id is stored for stock matching.
            item.setProduto(item.getProduto() + " (" + produto.getProdutoGrade().getColuna() + " - " + produto.getProdutoGrade().getLinha() + ")");
        }

        if (produto.getIsSerial()) {
            item.setSerial(produto.getProdutoSerial().getSerial());
            item.setProdutoSerialId(produto.getProdutoSerial().getProdutoSerialId());
            item.setProdutoSerial(produto.getProdutoSerial());
        }

        item.setProdutoDesc(item.getProduto());
        item.setProdutoGrupoTributarioId(produto.getProdutoGrupoTributarioId());
        item.setpRedBC(produto.getRedBcIcmsNfce());
        item.setMotivoDesoneracao(produto.getMotivoDesoneracao());

        // A total above 999999 is refused; exactly 999999.00 passes because only a strictly
        // greater value compares as 1.
        if (item.getValorTotal().compareTo(new BigDecimal(999999)) == 1) {
            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Valor total do item maior que o permitido", "Atenção", JOptionPane.WARNING_MESSAGE);
            if (!Global.cupomAberto) {
                limpaTela(false, true);
            } else {
                limparCamposItem();
            }
            return 0;
        }

        String grade = produto.isGrade() && produto.getProdutoGrade() != null ? "(" + produto.getProdutoGrade().getColuna() + " - " + produto.getProdutoGrade().getLinha() + ")" : "";
        // Style 1 shows only the name; other styles also show "quantity = total" under it.
        if (Global.estiloPdv == 1) {
            PrincipalController.setTextoDescricao("<html><body><center>" + produto.getProduto() + grade + "</center></body></html>");
        } else {
            PrincipalController.setTextoDescricao("<html><body><center><p style=\"margin-top:-5;margin-bottom:-5\">" + produto.getProduto() + grade + "<br>" + item.getQuantidadeFormatada() + " = " + Global.formataDinheiro.format(item.getValorTotal()) + "</p></center></body></html>");
        }

        // Field shows the unrounded product of price and quantity, while the stored line holds the
        // two-decimal total.
        PrincipalView.getPrincipal().txtPrecoTotal.setText(Global.formataValor.format(precoVenda.multiply(quantidade)));
        PrincipalView.getPrincipal().txtQuantidade.setText(Global.formataQtd[3].format(quantidade));

        // CASO SEJA O KIT DESMEMBRADO NAO SOLICITA O DESCONTO NOS ITENS
        if (!isVendaKit && Global.isAbrirDesconto == 1) {
            // The discount prompt opens only for regular lines when the per-item flag is 1;
            // limparCamposItem resets that flag for the next item.
            Principal.abrirDescontoItem(item);
        } else {
            item.setValorDescontoUnitario(BigDecimal.ZERO);
            item.setValorDescontoTotal(BigDecimal.ZERO);
        }

        if (Global.venda.getVendedor() != null && Global.venda.getVendedor().getPessoaId() > 0) {
            item.setElevaUsuarioVendedorId(Global.venda.getVendedor().getPessoaId());
            item.setVendedor(Global.venda.getVendedor().getNomeRazaoSocial());
        }

        // INSERE A VENDAPRODUTO E RETORNA O NUMITEM
        tempoMarcador = System.currentTimeMillis();
        // The stored line number is what callers use to attach kit components; 0 or less means the
        // insert did not produce a line.
        int numItem = VendaProdutoDAO.gravarVendaProduto(item);
        VeloLog.logInfo("[PERF] gravarVendaProduto: " + (System.currentTimeMillis() - tempoMarcador) + "ms");

        if (item.getProdutoSerial() != null) {
            try {
                // Marks the serial as sold; a failure here is only logged and the line stays
                // stored.
                VendaDAO.lancaSerialVendido(item.getProdutoSerial().getProdutoSerialId());
            } catch (Exception ex) {
                VeloLog.logErro("Erro ao gravar o uso de seriais.", ex);
            }
        }

        if (numItem > 0) {
            // The sale's item list is replaced by the grid rows, so the grid is the in-memory
            // source of the sale's lines.
            PrincipalView.getPrincipal().dgItensTableModel.addItemCupom(item);
            Global.venda.setItens(PrincipalView.getPrincipal().dgItensTableModel.getLinhas());
        }

        // Set after any attempt to store a line; later resets choose between full clear and
        // item-only clear using this flag.
        Global.cupomAberto = true;

        //verifica se o produto tem preço diferenciado pela tabela de preço
        if (Global.tabelaPreco != null && Global.tabelaPreco.getProdutoTabelaPrecoId() > 0) {
            Global.venda.setProdutoTabelaPrecoId(Global.tabelaPreco.getProdutoTabelaPrecoId());
            Global.venda.setIsTipoPreco(Global.tabelaPreco.getIsTipoTabelaPreco());
            Global.venda.setDescontoTabelaPreco(Global.tabelaPreco.getPercentualPreco());
            Global.venda.setPercentualPreco(Global.tabelaPreco.getPercentualPreco());
            Global.venda.setTabelaPreco(Global.tabelaPreco.getTabelaPreco());

            // ATUALIZA NA CAPA DO CUPOM QUE A TABELA DE PREÇO É ALGUMA
            tempoMarcador = System.currentTimeMillis();
            // With a price table active the sale header records it, then all lines are reloaded
            // from the database and the grid is rebuilt, so prices shown are the ones the database
            // now holds.
            if (VendaDAO.alterarTabelaPreco(Global.venda, true)) {
                VeloLog.logInfo("[PERF] alterarTabelaPreco: " + (System.currentTimeMillis() - tempoMarcador) + "ms");

                // PESQUISA POR TODOS OS PRODUTOS NO BANCO PARA ATUALIZAR O PREÇO NO OBJETO COM O PREÇO DA TABELA
                tempoMarcador = System.currentTimeMillis();
                Global.venda.setItens(VendaProdutoDAO.getVendaProdutoByVendaId(Global.venda.getVendaUnicoId()));
                VeloLog.logInfo("[PERF] getVendaProdutoByVendaId: " + (System.currentTimeMillis() - tempoMarcador) + "ms");

                // ENVIA A LISTA ATUALZIADA NA TABELA DE VENDAPRODUTO PARA ATUALIZAR A EXIBIÇÃO
                tempoMarcador = System.currentTimeMillis();
                PrincipalView.getPrincipal().dgItensTableModel.limpar();
                PrincipalView.getPrincipal().dgItensTableModel.setLinhas(Global.venda.getItens());
                PrincipalView.getPrincipal().dgItens.updateUI();
                VeloLog.logInfo("[PERF] updateUI: " + (System.currentTimeMillis() - tempoMarcador) + "ms");
            }
        }

        VeloLog.logInfo("[PERF] vendeProduto TOTAL: " + (System.currentTimeMillis() - tempoInicio) + "ms");

        return numItem;
    }

    /**
     * Accepts the quantity when it is whole or when its fractional part fits the product's allowed
     * decimals (casaDecimal: 0 none, 1, 2, 3 any). The checks read digits of the fractional part
     * as text, so "0.250" has its second decimal at index 3 and third at index 4. Example:
     * casaDecimal 2 accepts 1.250 and refuses 1.255; casaDecimal 0 refuses 1.500.
     */
    private static boolean verificaFracionado(Produto produto, BigDecimal quantidadeVenda) {
        if (quantidadeVenda.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) != 0 && produto.getCasaDecimal() != 3
                && (produto.getCasaDecimal() != 1 || !quantidadeVenda.remainder(BigDecimal.ONE).toPlainString().substring(3, 4).equalsIgnoreCase("0") || !quantidadeVenda.remainder(BigDecimal.ONE).toPlainString().substring(4, 5).equalsIgnoreCase("0"))
                && (produto.getCasaDecimal() != 2 || !quantidadeVenda.remainder(BigDecimal.ONE).toPlainString().substring(4, 5).equalsIgnoreCase("0"))) {
            String msg = "Produto não pode ser vendido fracionado";
            // Message names the allowed decimal count, singular for 1; casaDecimal 0 keeps the
            // plain "cannot be fractioned" text.
            if (produto.getCasaDecimal() != 0) {
                if (produto.getCasaDecimal() == 1) {
                    msg = "Produto não pode ser vendido por uma fração maior que 1 casa decimal.";
                } else {
                    msg = "Produto não pode ser vendido por uma fração maior que " + produto.getCasaDecimal() + " casas decimais.";
                }
            }
            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), msg, "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Setting 0 skips the check; 1 warns and allows release; any other non-zero value blocks. Only
     * products with stock control are checked. Example: stock 5, already 3 on the receipt,
     * multiplier 1: asking 2 totals 5 and passes, asking 3 totals 6 and triggers the warning.
     */
    public static boolean verificaQuantidadeEstoque(Produto produto, BigDecimal quantidade) {
        if (Global.permiteVendaSemEstoque != 0 && produto.isControleEstoque()) {
            // PEGA A QUANTIDADE E MULTIPLICA PELO MULTIPLICADOR DE UNIDADE (USADO PARA LANÇAR CX COM X UNIDADES NO CUPOM)
            // SOMA A QUANTIDADE QUE JA ESTÁ LANÇADA PARA ESSE ITEM
            if ((quantidade.multiply(produto.getMultiplicador()).add(somaQuantidadeItem(produto))).compareTo(produto.getQuantidadeEstoque()) >= 1) {
                if (Global.permiteVendaSemEstoque == 1) {

                    PrincipalController.setTextoDescricao("Estoque insuficiente :(");

                    Object[] options = {"Cancelar produto", "Liberar produto"};
                    int i = JOptionPane.showOptionDialog(PrincipalView.getPrincipal(),
                            "Produto com estoque insuficiente \n"
                                    + "Estoque atual: " + Global.formataQtd[produto.getCasaDecimal()].format(produto.getQuantidadeEstoque().subtract(somaQuantidadeItem(produto))) + " " + produto.getUnidade(),
                            "Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
                            null, options, options[0]
                    );

                    // opção "Liberar produto"
                    if (i == 1) {
                        // Users with the release permission pass without a password; others need a
                        // supervisor through the password dialog.
                        if (Global.usuarioConectado.getIsLiberarVendaEstoqueInsuficiente() == 1) {
                            return true;
                        }
                        SenhaLiberacao senhaLiberacao = new SenhaLiberacao(PrincipalView.getPrincipal(), true);
                        senhaLiberacao.abreSenhaLiberacao();
                        senhaLiberacao.setVisible(true);

                        if (senhaLiberacao.usuarioSupervisor != null) {
                            if (senhaLiberacao.usuarioSupervisor.getIsLiberarVendaEstoqueInsuficiente() == 1) {
                                return true;
                            }
                            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Usuário não possui permissão para venda de produtos com estoque insuficiente", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                            return false;
                        }
                    }

                    // Reached when the user chose to cancel, or closed the supervisor dialog
                    // without a supervisor.
                    return false;

                } else {
                    JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "PDV bloqueado para venda de produtos com estoque insuficiente", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Sums quantities of non-cancelled receipt lines of the same product; for a variation product
     * only lines of that same variation count, so stock is checked per variation.
     */
    private static BigDecimal somaQuantidadeItem(Produto produto) {
        BigDecimal totalQtd = BigDecimal.ZERO;
        for (VendaProduto it : PrincipalView.getPrincipal().dgItensTableModel.getLinhas()) {
            if (it.getProdutoId() == produto.getProdutoId() && it.getIsCancelado() == 0) {
                // SE FOR GRADE, SO SOMA SE A GRADE FOR IGUAL A DO ITEM DA VENDA
                if (produto.getProdutoGrade() == null) {
                    totalQtd = totalQtd.add(it.getQuantidade());
                } else {
                    if (produto.getProdutoGrade().getProdutoGradeId() == it.getProdutoGradeId()) {
                        totalQtd = totalQtd.add(it.getQuantidade());
                    }
                }
            }
        }
        return totalQtd;
    }

    /**
     * Called when quantity entry ends. In quantity mode it fixes a non-positive entry to 1,000,
     * then sends the sale or moves to price entry; otherwise it locks both fields and returns
     * focus to the barcode field. The mode flag is always cleared at the end.
     */
    public static void sairQuantidade() {
        if (isPassandoQtd) {
            if (new BigDecimal(PrincipalView.getPrincipal().txtQuantidade.getText().replace(",", ".")).compareTo(BigDecimal.ZERO) < 1) {
                PrincipalView.getPrincipal().txtQuantidade.setText("1,000");
            }
            // Equivalent to not((scanned and price-on-barcode) or (listed and price-on-listing))
            // and not an open price, mirroring the branch order in vender.
            if (!produto.isPrecoAberto() && (!isBarras || !Global.isPassarPrecoBarras) && (isBarras || !Global.isPassarPrecoListagem)) {
                // The sale runs on a later event-queue turn and reads the quantity field at that
                // moment, together with the static product.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        iniciaVendaProduto(produto, new BigDecimal(PrincipalView.getPrincipal().txtQuantidade.getText().replace(",", ".")), produto.carregaPrecoProduto());
                    }
                });
            } else {
                // selecionar o preço e lançar direto a venda
                PrincipalView.getPrincipal().txtPrecoUnitario.setFocusable(true);
                PrincipalView.getPrincipal().txtPrecoUnitario.setEditable(true);
                PrincipalView.getPrincipal().txtPrecoUnitario.requestFocus();
                PrincipalView.getPrincipal().txtPrecoUnitario.selectAll();
            }
        } else {
            PrincipalView.getPrincipal().txtQuantidade.setEditable(false);
            PrincipalView.getPrincipal().txtQuantidade.setFocusable(false);
            PrincipalView.getPrincipal().txtPrecoUnitario.setEditable(false);
            PrincipalView.getPrincipal().txtPrecoUnitario.setFocusable(false);
            PrincipalView.getPrincipal().txtCodBarras.setText("");
            PrincipalView.getPrincipal().txtCodBarras.requestFocus();
        }
        isPassandoQtd = false;
    }

    /**
     * Holds the validated price for the deferred runnable below, which reads it when it runs
     * rather than when it is created.
     */
    static BigDecimal tmpValor = BigDecimal.ZERO;

    /**
     * Validates the typed unit price and, when valid, schedules the sale with the typed quantity
     * and price. Invalid input shows one message, restores the catalog price and reopens the
     * field.
     */
    public static void sairPrecoUnitario() {
        boolean isErro = false;
        String msgErro = "";
        tmpValor = BigDecimal.ZERO;

        if (PrincipalView.getPrincipal().txtPrecoUnitario.getText().equalsIgnoreCase("")) {
            isErro = true;
            msgErro = "Valor inválido";

        } else {
            tmpValor = new BigDecimal(PrincipalView.getPrincipal().txtPrecoUnitario.getText().replace(",", "."));

            // Below the minimum price is an error, but the next check runs after it and its
            // message replaces this one when both fail.
            if (tmpValor.compareTo(produto.getPrecoMinimo()) == -1) {
                isErro = true;
                msgErro = "O valor não pode ser menor que o preço minimo do produto: R$ " + Global.formataValor.format(produto.getPrecoMinimo());
            }

            // Zero, negatives and anything above 999999 are rejected; a price of 0 with minimum 1
            // reports only "Valor inválido".
            if (tmpValor.compareTo(BigDecimal.ZERO) < 1 || tmpValor.compareTo(new BigDecimal(999999)) == 1) {
                isErro = true;
                msgErro = "Valor inválido";
            }
        }

        if (isErro) {
            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), msgErro, "Atenção", JOptionPane.INFORMATION_MESSAGE);

            PrincipalView.getPrincipal().txtPrecoUnitario.setText(Global.formataPreco.format(produto.getPrecoVenda()));
            PrincipalView.getPrincipal().txtPrecoUnitario.setFocusable(true);
            PrincipalView.getPrincipal().txtPrecoUnitario.setEditable(true);
            PrincipalView.getPrincipal().txtPrecoUnitario.requestFocus();
            PrincipalView.getPrincipal().txtPrecoUnitario.selectAll();

        } else {
            // Deferred so the focus change below takes effect first; the runnable reads the
            // quantity field and tmpValor when it runs.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    iniciaVendaProduto(produto, new BigDecimal(PrincipalView.getPrincipal().txtQuantidade.getText().replace(",", ".")), tmpValor);
                }
            });
            PrincipalView.getPrincipal().txtCodBarras.requestFocus();
            PrincipalView.getPrincipal().txtPrecoUnitario.setEditable(false);
            PrincipalView.getPrincipal().txtPrecoUnitario.setFocusable(false);
        }
    }

    /**
     * Ends the current sale in memory, resets the screen, and optionally clears pending TEF data.
     */
    public static void limpaTela(boolean limparTEF, boolean limparTroco) {

        Global.limpaVenda();
        limparCampos(limparTroco);
        if (limparTEF) {
            ElevaTEFUtils.limparTEF();
        }
    }

    /**
     * Resets every sale-level field and the price table, then the item fields. verificaCaixa runs
     * on every call and may open the cash-opening dialog; the ready message shows when it returns
     * true or limparTroco is set.
     */
    public static void limparCampos(boolean limparTroco) {
        if (verificaCaixa() || limparTroco) {
            PrincipalController.setTextoDescricao("<html><body>Liberado para uma nova venda ;)</body></html>");
        }

        PrincipalView.getPrincipal().txtPrecoUnitario.setText("0,00");
        PrincipalView.getPrincipal().txtTotalCupom.setText(Global.formataDinheiro.format(0));
        PrincipalView.getPrincipal().txtTotalCupom.updateUI();
        PrincipalView.getPrincipal().dgItensTableModel.limpar();
        PrincipalView.getPrincipal().lblVendedor.setText("Sem vendedor (Ctrl + F2)");
        // Price table is per sale, so it is dropped here and vender's lookups fall back to table
        // id 0.
        Global.tabelaPreco = null;
        PrincipalView.getPrincipal().lblTabelaPreco.setText("Sem tabela definida (Ctrl + F3)");
        PrincipalView.getPrincipal().lblCliente.setText("");
        PrincipalView.getPrincipal().lblClienteEndereco.setText("");
        PrincipalView.getPrincipal().pnCliente.setVisible(false);
        PrincipalView.getPrincipal().mostrarLogoPdv();
        VendaController.limparCamposItem();

        if (Global.estiloPdv == 1) {
            PrincipalView.getPrincipal().txtPrecoTotal.setText("0,000");
        }

        if (!Global.isScanntechHandlerAtivo && Global.isAtivoScanntech) {
            // Starts the integration handler if it is enabled but not yet running, so each clear
            // also ensures it is up.
            Global.inicializaScanntechHandler();
        }
    }

    /**
     * Clears per-item state: current product, kit list, and the one-shot discount, surcharge and
     * amount-to-quantity flags. With an open receipt it shows the sale number and persists the
     * sale, logging any failure; then totals are recomputed.
     */
    public static void limparCamposItem() {
        produto = null;
        listaDeProdutosDoKit = null;
        PrincipalController.bloquearTela(false);
        PrincipalView.getPrincipal().txtCodBarras.setText("");
        PrincipalView.getPrincipal().txtQuantidade.setText("1,000");
        if (Global.estiloPdv != 1) {
            PrincipalView.getPrincipal().txtPrecoTotal.setText("0,000");
        }
        PrincipalView.getPrincipal().lblDesc.setVisible(false);
        PrincipalView.getPrincipal().dgItens.getSelectionModel().clearSelection();
        // These flags are meant for a single item, so they return to 0 before the next one.
        Global.isAbrirDesconto = 0;
        Global.isAbrirAcrescimo = 0;
        Global.precoParaQtd = BigDecimal.ZERO;

        if (Global.cupomAberto) {
            PrincipalView.getPrincipal().lblNumPedido.setText(Integer.toString(Global.venda.getVendaId()));
            // ATUALIZA O VALOR DA VENDA NA TABELA

            try {
                VendaDAO.atualizaVenda(Global.venda);
            } catch (Exception ex) {
                VeloLog.logErro("Erro ao atualizar a venda ao limpar campos do item", ex);
            }
        } else {
            PrincipalView.getPrincipal().lblNumPedido.setText("Livre");
        }

        somaItens();
        PrincipalView.getPrincipal().txtCodBarras.requestFocus();

    }

    /**
     * Recomputes receipt totals from the grid: non-cancelled lines add value, discount and count,
     * cancelled lines only count. Under SAT or MF-e each line is rounded to two decimals before
     * adding.
     */
    private static void somaItens() {

        BigDecimal totalCupom = BigDecimal.ZERO;
        BigDecimal totalDesconto = BigDecimal.ZERO;
        int totalItens = 0;
        int totalItensCancelados = 0;

        for (VendaProduto it : PrincipalView.getPrincipal().dgItensTableModel.getLinhas()) {
            if (it.getIsCancelado() == 0) {
                if (Global.isSat || Global.isMFe) {
                    totalCupom = totalCupom.add(it.getValorTotal().setScale(2, RoundingMode.HALF_UP));
                } else {
                    totalCupom = totalCupom.add(it.getValorTotal());
                }
                totalDesconto = totalDesconto.add(it.getValorDescontoTotal());
                totalItens++;
            } else {
                totalItensCancelados++;
            }
        }
        // SOMA A QUANIDADE DE ITENS E O VALOR TOTAL DO CUPOM
        PrincipalView.getPrincipal().lblTotalItens.setText(Integer.toString(totalItens));
        PrincipalView.getPrincipal().lblTotalItensCancelados.setText(Integer.toString(totalItensCancelados));
        PrincipalView.getPrincipal().lblTotalDesconto.setText(Global.formataDinheiro.format(totalDesconto));
        PrincipalView.getPrincipal().txtTotalCupom.setText(Global.formataDinheiro.format(totalCupom));
        PrincipalView.getPrincipal().txtTotalCupom.updateUI();

        // ATUALIZA A VENDA COM AS INFORMAÇÕES NOVAS
        if (Global.cupomAberto) {
            // The stored sale total is always two decimals HALF_UP, while the labels show the
            // unrounded sum formatted as money.
            Global.venda.setValorTotalVenda(totalCupom.setScale(2, RoundingMode.HALF_UP));
        }
    }

    /**
     * Returns true when no cash register is open, whether or not the opening dialog could be
     * shown; false when one is open or when the permission check throws.
     */
    private static boolean verificaCaixa() {
        Global.caixaAbertura = CaixaDAO.verificaCaixaAberto();
        if (Global.caixaAbertura == null) {
            try {
                // Without permission or supervisor release the dialog is skipped, but true is
                // still returned.
                if (!LiberacaoPermissaoUtil.possuiPermissaoFuncaoOuLiberacaoSupervisor(AcaoAtalho.ABERTURA_CAIXA)) {
                    return true;
                }
                PrincipalController.setTextoDescricao("Abertura de caixa");
                AberturaCaixa ac = new AberturaCaixa(PrincipalView.getPrincipal(), true);
                ac.setVisible(true);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Skips the download and shows the logo when the URL is null, blank or points to the
     * placeholder image; otherwise loads the image on a new thread.
     */
    private static void mostraImagemProduto(Produto produto) {
        final String urlImagem = produto.getUrlImagem();
        if (urlImagem == null || urlImagem.trim().isEmpty() || urlImagem.contains("produto-sem-imagem")) {
            PrincipalView.getPrincipal().mostrarLogoPdv();
            return;
        }

        Thread t = new Thread() {
            public void run() {
                InputStream urlStream = null;
                try {
                    URL url = new URL(produto.getUrlImagem());
                    URLConnection connection = url.openConnection();
                    connection.setRequestProperty("User-Agent", "xxxxxx");
                    urlStream = connection.getInputStream();
                    // ImageIO returns null for data it cannot decode; it is turned into an
                    // exception so the logo fallback handles it too.
                    java.awt.image.BufferedImage imgProduto = javax.imageio.ImageIO.read(urlStream);
                    if (imgProduto == null) {
                        throw new IOException("Imagem inválida");
                    }
                    JLabel lbl = PrincipalView.getPrincipal().lblImagemProduto;
                    // A label not laid out yet reports width or height 0, so a 230×210 card is
                    // used instead.
                    int w = lbl.getWidth() > 0 ? lbl.getWidth() : 230;
                    int h = lbl.getHeight() > 0 ? lbl.getHeight() : 210;
                    lbl.setIcon(montarCartaoProduto(imgProduto, w, h));
                } catch (Exception e) {
                    VeloLog.logErro("Não foi possivel carregar a imagem do produto");
                    PrincipalView.getPrincipal().mostrarLogoPdv();
                } finally {
                    // The stream is closed whether decoding worked or failed.
                    if (urlStream != null) {
                        try {
                            urlStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        t.start();
    }

    /**
     * Desenha a imagem do produto centralizada e redimensionada, com margem,
     * sobre um cartão branco de cantos arredondados com borda sutil.
     */
    private static javax.swing.ImageIcon montarCartaoProduto(java.awt.image.BufferedImage img, int w, int h) {

        // ARGB keeps the area outside the rounded corners transparent.
        java.awt.image.BufferedImage cartao = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = cartao.createGraphics();
        g.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        // cartao branco suavemente arredondado, borda bem sutil
        int arco = 20;
        g.setColor(java.awt.Color.WHITE);
        g.fillRoundRect(0, 0, w, h, arco, arco);
        g.setColor(new java.awt.Color(0, 0, 0, 30));
        // The border is drawn one pixel inside the card so its right and bottom edges are not
        // clipped.
        g.drawRoundRect(0, 0, w - 1, h - 1, arco, arco);

        // redimensiona a imagem para caber no cartao com margem
        int margem = 10;
        // The smaller ratio keeps the aspect ratio. Example: a 230×210 card with margin 10 leaves
        // 210×190; a 400×200 image scales by min(0.525, 0.95) = 0.525 to 210×105, drawn at (10,
        // 52).
        double escala = Math.min((double) (w - 2 * margem) / img.getWidth(), (double) (h - 2 * margem) / img.getHeight());
        // At least 1 pixel, so a tiny scale never yields a zero-size draw.
        int dw = Math.max(1, (int) (img.getWidth() * escala));
        int dh = Math.max(1, (int) (img.getHeight() * escala));
        g.drawImage(img, (w - dw) / 2, (h - dh) / 2, dw, dh, null);
        g.dispose();
        return new javax.swing.ImageIcon(cartao);
    }

    /**
     * Cancels the sale header, its lines, kit components and payments, then returns its serials
     * and empties the in-use serial list. An exception at any step stops the remaining ones and
     * yields false.
     */
    public static boolean cancelarVenda(Venda venda, String motivo, int usuarioCancelamentoId) {
        try {
            VendaDAO.cancelarVenda(venda, motivo, usuarioCancelamentoId);
            VendaDAO.cancelaVendaProdutoVenda(venda, usuarioCancelamentoId);
            VendaDAO.cancelarProdutoKitVenda(venda, usuarioCancelamentoId);
            VendaDAO.cancelaVendaRecebimento(venda);

            VendaDAO.retornaSeriaisVendaCancelada(venda);
            Global.serialEmUso = new ArrayList<>();
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Returns the product's dedicated integration barcode when it exists with exactly 13
     * characters; otherwise the product's own barcode.
     */
    public static String atualizaCodBarrasProdutoScanntech(Produto produto) {
        String codBarras = ProdutoDAO.verificaProdutoTemCodBarrasScanntech(produto.getProdutoId());
        // VALIDAÇÃO SCANNTECH
        if (codBarras != null && !codBarras.equals("") && codBarras.length() == 13) {
            return codBarras;
        }

        return produto.getCodBarras();
    }

}
