/*
 * Adds products to the open sale on the point-of-sale screen and keeps the screen, the sale held
 * in Global and the database in step. vender resolves a scanned or typed code, including scale
 * labels, kits, grades and a checkout scale, and then either sells at once or hands focus to the
 * quantity or price field. In that case sairQuantidade or sairPrecoUnitario later resumes the item
 * through iniciaVendaProduto, which opens the sale if needed, prices kit components and calls
 * vendeProduto to build, check and persist each line. The current product, its kit components and
 * the prompt flag live in static fields shared by these steps, so a prompt left open is resumed
 * with whatever those fields hold when its handler runs. limparCamposItem and limpaTela reset the
 * screen, and somaItens recomputes the totals shown and stored on the sale.
 */
package br.com.solravo.velopdv.geral;

import br.com.solravo.velopdv.balanca.UtilitarioBalanca;
import br.com.solravo.velopdv.dao.CaixaDAO;
import br.com.solravo.velopdv.dao.ProdutoDAO;
import br.com.solravo.velopdv.dao.VendaDAO;
import br.com.solravo.velopdv.dao.VendaProdutoDAO;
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

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * All members are static and read or write Global and the single PrincipalView, so the class acts
 * on one screen and one current sale at a time.
 */
public class VendaController {

    /**
     * True when the current item was scanned or typed as a code, false when it came from the
     * product listing. It picks which of the barcode or listing settings decide whether a quantity
     * or price is asked for, and sairQuantidade reads it again after vender has returned.
     */
    private static boolean isBarras = true;
    /**
     * Product being sold, set by vender and read later by sairQuantidade and sairPrecoUnitario;
     * limparCamposItem sets it back to null.
     */
    private static Produto produto = null;
    /**
     * Components of the current kit, loaded by vender for type 3 products and extended with the
     * options picked in ListaKitOpcoes; iniciaVendaProduto prices and sells from this list.
     */
    private static List<ProdutoKit> listaDeProdutosDoKit = null;
    /**
     * Set when vender hands focus to the quantity field, so sairQuantidade knows an item is
     * waiting; sairQuantidade clears it on every call.
     */
    private static boolean isPassandoQtd = false;
    /**
     * Difference between the entered unit price and the product's price, computed in
     * iniciaVendaProduto and spread over the zero-priced components of an optional split kit.
     */
    private static java.math.BigDecimal precoDiferencial = BigDecimal.ZERO;

    /**
     * Runs before the first item of a sale: it fills in the seller and customer as configured and
     * then opens the sale record. It returns false, after a warning and a full screen reset, when
     * a required seller or customer was not chosen. Otherwise it returns what
     * VendaDAO.iniciarVenda returns, because ret starts as true.
     */
    public static boolean iniciarVenda() {
        boolean ret = true;

        /*
		 * INICIA VENDA AUTOMATICA CASO UM USUARIO VENDEDOR SEJA SELECIONADO COMO VENDEDOR
         */
        if (Global.isUsuarioAsVendedor && Global.venda.getVendedor() == null) {
            // The configured seller user is attached only when no seller was chosen yet, and its
            // name goes to the seller label.
            Global.venda.setVendedor(Global.usuarioVendedor);
            PrincipalView.getPrincipal().lblVendedor.setText(Global.venda.getVendedor().getNomeRazaoSocial());
        }

		/*
		 * INICIA VENDA PERGUNTANDO PELO VENDEDOR SE A CONFIGURAÇÃO FOR MARCADA COMO TRUE
         */
        if (Global.isSempreSolicitarVendedor && Global.venda.getVendedor() == null) {
            // The seller search may close without a selection, so the sale is checked again right
            // after it.
            Principal.pesquisarVendedor(false);

            if (Global.venda.getVendedor() == null) {
                JOptionPane.showMessageDialog(
						PrincipalView.getPrincipal(), 
						"É obrigatório a seleção de um vendedor para iniciar a venda.", 
						"Atenção", 
						JOptionPane.WARNING_MESSAGE);
                // Passing true as limparTroco makes limparCampos show the ready message; TEF state
                // is left as it is.
                VendaController.limpaTela(false, true);
                return false;
            }
        }

		/*
		 * INICIA VENDA PERGUNTANDO PELO CLIENTE SE A CONFIGURAÇÃO FOR MARCADA COMO TRUE
         */
        if (Global.isSempreSolicitarCliente && !Global.venda.temClienteSelecionado()) {
            // The customer dialog may also close without a choice, so the check below decides
            // whether the sale may go on.
            Principal.adicionaClienteVenda(false);

            if (!Global.venda.temClienteSelecionado()) {
                JOptionPane.showMessageDialog(
						PrincipalView.getPrincipal(), 
						"É obrigatório a seleção de um cliente cadastrado para iniciar a venda.", 
						"Atenção", 
						JOptionPane.WARNING_MESSAGE);
                VendaController.limpaTela(false, true);
                return false;
            }
        }

        // When configured, the CPF typed in the dialog is written onto the sale's customer before
        // the sale record is created.
        if (Global.solicitarCpfInicio) {
            Global.venda.getCliente().setCpfCnpj(
					PrincipalController.abreTelaInserirCPF(
							PrincipalView.getPrincipal(), 
							Global.venda.getCliente(), 
							false));
        }

        ret = ret && VendaDAO.iniciarVenda();
        return ret;
    }

    /**
     * Entry point for a code from the barcode field or from a search. It reads the quantity field,
     * recognises scale labels and looks the product up with the current price table (0 when none
     * is set). It then runs the kit option, grade and checkout-scale steps, and either sells right
     * away through iniciaVendaProduto or leaves focus on the quantity or price field for
     * sairQuantidade or sairPrecoUnitario to finish. A code that is not found falls back to a text
     * search. Any exception, including a quantity field that is not a number, is only logged.
     */
    public static void vender(String codBarras, boolean isBarras) {
        VendaController.isBarras = isBarras;
        try {
            boolean isBalanca = false;
            // The field uses a comma as the decimal separator, so "1,500" is parsed as 1.500.
            BigDecimal quantidade = new BigDecimal(PrincipalView.getPrincipal().txtQuantidade.getText().replace(",", "."));
            //Verifica se eh um codigo barras de balanca
            if (codBarras.charAt(0) == Global.digitoBalanca && codBarras.length() > 10 && !ProdutoDAO.existeProdutoNormal(codBarras)) {
                // A scale label is a code longer than 10 characters whose first character is
                // Global.digitoBalanca and which is not itself a registered product code. vlrTot
                // stays zero in weight mode and holds the label's price in price mode.
                BigDecimal vlrTot = new BigDecimal(0);
                String codigoBarrasBalanca = codBarras;
                //produtoB eh o codigo de barras nosso do produto na balanca
                String produtoB = codigoBarrasBalanca.substring(1, Global.numDigitoProduto + 1);
				//pesoB eh o peso do produto ou o valor total calculado na balanca
                //se pesoPreco for 0 e peso, se for 1 preco

                if (Global.pesoPreco == 0) {
                    // Label layout: one prefix character, numDigitoProduto product digits, the
                    // weight or price digits, then a final check character that length() - 1
                    // drops. Example with numDigitoProduto 6 and numDigitoPrecoPeso 5:
                    // "2000123012508" gives the product part "000123" and pesoB "01250", which is
                    // read below as 01.250, a weight of 1.250.
                    String pesoB = codigoBarrasBalanca.substring(Global.numDigitoProduto + 1, codigoBarrasBalanca.length() - 1);
                    //convertendo o peso para BigDecimal
                    BigDecimal pesoF = new BigDecimal(pesoB.substring(0, Global.numDigitoPrecoPeso - 3) + '.' + pesoB.substring(Global.numDigitoPrecoPeso - 3, Global.numDigitoPrecoPeso));
                    // Only a positive weight replaces the typed quantity; a zero weight keeps the
                    // field value.
                    if (pesoF.compareTo(new BigDecimal(0)) == 1) {
                        quantidade = pesoF;
                    }
                } else {
                    // In price mode the last balancaCasaDecimal digits are decimals: the slice
                    // "01250" with balancaCasaDecimal 2 becomes 012.50, a price of 12.50.
                    String precoB = codigoBarrasBalanca.substring(Global.numDigitoProduto + 1, codigoBarrasBalanca.length() - 1);
                    //convertendo o preço para BigDecimal
                    BigDecimal precoF = new BigDecimal(precoB.substring(0, Global.numDigitoPrecoPeso - Global.balancaCasaDecimal) + '.' + precoB.substring(Global.numDigitoPrecoPeso - Global.balancaCasaDecimal, Global.numDigitoPrecoPeso));
                    if (precoF.compareTo(new BigDecimal(0)) == 1) {
                        vlrTot = precoF;
                    }
                }

                String codBarrasBal = produtoB.replaceAll("^0*", ""); //REMOVE OS ZEROS A ESQUERDA;

                if (codBarrasBal.equalsIgnoreCase("")) {
                    codBarrasBal = "0"; //CODIGO SO COM ZEROS VIRA "0"
                }

                // The search uses the product part of the label, for example "123" from "000123",
                // not the whole code.
                produto = ProdutoDAO.pesquisaProduto(codBarrasBal, 0, 0, (Global.tabelaPreco != null ? Global.tabelaPreco.getProdutoTabelaPrecoId() : 0));
                if (produto != null && produto.getProdutoId() > 0) {
                    if (vlrTot.compareTo(new BigDecimal(0)) != 0) {
                        // In price mode the quantity is the label price over the unit price at 3
                        // places, where rounding mode 4 is BigDecimal.ROUND_HALF_UP: 12.50 over
                        // 25.00 gives 0.500.
                        quantidade = vlrTot.divide(produto.getPrecoVenda(), 3, 4);
                    } else {
                        // In weight mode a product with unit "UN" gets the quantity times 1000, so
                        // a label weight of 1.250 sells 1250 units.
                        if (produto.getUnidade().equalsIgnoreCase("UN")) {
                            //COLOCAR EM MILI
                            quantidade = quantidade.multiply(new BigDecimal(1000));
                        }
                    }
                    // Set only when the label's product exists; otherwise isBalanca stays false
                    // and the not-found branch below runs.
                    isBalanca = true;
                }
            } else {
                // Ordinary codes are searched exactly as typed or passed in.
                produto = ProdutoDAO.pesquisaProduto(codBarras, 0, 0, (Global.tabelaPreco != null ? Global.tabelaPreco.getProdutoTabelaPrecoId() : 0));
            }

            if (produto != null && produto.getProdutoId() > 0) {
                if (Global.isImagemProdutos) {
                    VendaController.mostraImagemProduto(produto);
                }
                // Type 3 products are handled as kits: their component list is loaded here and
                // used later by iniciaVendaProduto.
                if (produto.getTipoProduto() == 3) {
                    listaDeProdutosDoKit = ProdutoDAO.carregaKitProduto(produto.getProdutoId(), (Global.tabelaPreco != null ? Global.tabelaPreco.getProdutoTabelaPrecoId() : 0));

                    // For option kits the modal ListaKitOpcoes dialog adds the chosen components
                    // to the loaded list.
                    if (produto.getIsKitOpcao() == 1) {
                        ListaKitOpcoes pnlListaKitOpcoes = new ListaKitOpcoes(PrincipalView.getPrincipal(), true, produto.getProdutoId(), produto.getProduto());
                        pnlListaKitOpcoes.setVisible(true);

                        if (pnlListaKitOpcoes.getListaDeComponentesSelecionados() != null) {
                            listaDeProdutosDoKit.addAll(pnlListaKitOpcoes.getListaDeComponentesSelecionados());
                        } else {
                            VendaController.limparCamposItem();
                        }
                    }
                }
                // A grade product without a chosen grade opens the modal Grade dialog. The chosen
                // grade's price and stock replace the product's, so the later stock check works on
                // that grade.
                if (produto.isGrade() && produto.getProdutoGrade() == null) {
                    Grade gr = new Grade(PrincipalView.getPrincipal(), true);
                    gr.txtId = produto.getProdutoId();
                    gr.produtoNome = produto.getProduto();
                    gr.precoUnitario = Global.formataValor.format(produto.carregaPrecoProduto());
                    gr.IniciaGrade();

                    gr.setVisible(true); // TRAVA AQUI ATE FECHAR
                    if (gr.selecionouGrade == false) {
                        VendaController.limparCamposItem();
                    } else {
                        produto.setProdutoGrade(gr.pg);
                        produto.setPrecoVenda(gr.pg.getPrecoVenda());
                        produto.setQuantidadeEstoque(gr.pg.getEstoqueAtual());
                    }
                }

                // A product marked for the checkout scale takes its quantity from the scale. This
                // is skipped when the quantity already came from a label or when no scale type is
                // configured (tipoBalanca 0).
                if (!isBalanca && produto.isBalancaCheckout()) {
                    if (Global.tipoBalanca != 0) {
                        quantidade = UtilitarioBalanca.lerPesoBalanca();
                        if (quantidade.compareTo(new BigDecimal(0)) <= 0) {
                            PrincipalController.setTextoDescricao("Quantidade inválida");
                            VendaController.limparCamposItem();
                        }
                        isBalanca = true;
                    }
                }
                PrincipalController.setTextoDescricao(produto.getProduto());
                // Shows the default price for this item; iniciaVendaProduto and sairPrecoUnitario
                // read this field back.
                PrincipalView.getPrincipal().txtPrecoUnitario.setText(Global.formataPreco.format(produto.carregaPrecoProduto()));

                // Without a scale quantity the settings choose the path: a preset amount of money,
                // a quantity prompt, a price prompt (also forced by open-price products), or an
                // immediate sale with the typed quantity.
                if (!isBalanca) {

                    // PASSA PRECO DIRETO SE O PRODUTO VENDE POR PRECO AO INVES DE QUANTIDADE
                    if (Global.precoParaQtd.compareTo(BigDecimal.ZERO) > 0) {
                        // Converts the preset amount of money into a quantity with
                        // numDigitoPrecoPeso decimal places: 10.00 at a price of 4.00 with 5
                        // places gives 2.50000.
                        quantidade = Global.precoParaQtd.divide(produto.carregaPrecoProduto(), Global.numDigitoPrecoPeso, RoundingMode.HALF_DOWN);
                        iniciaVendaProduto(produto, quantidade, produto.carregaPrecoProduto());

                    } else if ((Global.isPassarQtdBarras && isBarras) || (Global.isPassarQtdListagem && !isBarras)) { //referente a quantidade
                        // The sale stops here and resumes in sairQuantidade, which this flag
                        // enables.
                        isPassandoQtd = true;
                        PrincipalView.getPrincipal().txtQuantidade.setFocusable(true);
                        PrincipalView.getPrincipal().txtQuantidade.setEditable(true);
                        PrincipalView.getPrincipal().txtQuantidade.requestFocus();
                        PrincipalView.getPrincipal().txtQuantidade.selectAll();
                    } else if ((Global.isPassarPrecoBarras && isBarras) || (Global.isPassarPrecoListagem && !isBarras) || produto.isPrecoAberto()) {
                        //mostra a caixinha de valor
                        PrincipalView.getPrincipal().txtPrecoUnitario.setFocusable(true);
                        // The sale waits for sairPrecoUnitario, which validates the typed price
                        // and then sells.
                        PrincipalView.getPrincipal().txtPrecoUnitario.setEditable(true);
                        PrincipalView.getPrincipal().txtPrecoUnitario.requestFocus();
                        PrincipalView.getPrincipal().txtPrecoUnitario.selectAll();
                    } else {
                        iniciaVendaProduto(produto, quantidade, produto.carregaPrecoProduto());
                    }
                } else { // PASSA PRECO DIRETO SE O PRODUTO VENDE POR PRECO AO INVES DE QUANTIDADE
                    // Scale quantities skip both prompts, but a preset amount of money still
                    // overrides the weighed quantity.
                    if (Global.precoParaQtd.compareTo(BigDecimal.ZERO) > 0) {
                        quantidade = Global.precoParaQtd.divide(produto.carregaPrecoProduto(), Global.numDigitoPrecoPeso, RoundingMode.HALF_DOWN);
                    }
                    iniciaVendaProduto(produto, quantidade, produto.carregaPrecoProduto());
                }
            } else { //Produto Nao foi localizado...
                // For a code that is not found, the raw text of the barcode field, not codBarras,
                // is searched as a description. This lets the branch also handle names typed into
                // the code field.
                List<Produto> data = ProdutoDAO.pesquisaProdutos(PrincipalView.getPrincipal().txtCodBarras.getText(), Global.elevaEmpresa.getEmpresaId(), (Global.tabelaPreco != null ? Global.tabelaPreco.getProdutoTabelaPrecoId() : 0), 0, 0, true, true, true, true);
                if (!data.isEmpty()) {
                    String textoPesquisa = PrincipalView.getPrincipal().txtCodBarras.getText();
                    // The field is emptied before the search opens, and its old text is passed on
                    // as the search term.
                    PrincipalView.getPrincipal().txtCodBarras.setText("");
                    // An empty result means nothing was picked; otherwise the chosen code is sold
                    // again as a listing item, with isBarras false.
                    String codBarrasPesquisa = PrincipalController.abrePesquisaProduto(PrincipalView.getPrincipal(), textoPesquisa);
                    if (!codBarrasPesquisa.equalsIgnoreCase("")) {
                        vender(codBarrasPesquisa, false);
                    }
                } else {
                    Object[] options = {"Sim", "Não"};
                    JLabel jl = new JLabel("<html>O ITEM " + PrincipalView.getPrincipal().txtCodBarras.getText() + " NÃO FOI ENCONTRADO.\nDESEJA CONTINUAR?</html>");
                    jl.setFont(jl.getFont().deriveFont(Font.BOLD, 24));
                    jl.setForeground(new Color(112, 112, 112));
                    int o = 1;
                    // The dialog is shown again while "Não" (index 1) is chosen. "Sim" or closing
                    // the dialog ends the loop, and either way the item is cleared.
                    while (o == 1) {
                        o = JOptionPane.showOptionDialog(
                                PrincipalView.getPrincipal(),
                                jl,
                                "ATENÇÃO",
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE,
                                null,
                                options,
                                options[1]);
                    }
                    PrincipalController.setTextoDescricao("Produto não encontrado");
                    VendaController.limparCamposItem();
                }
                data = null;
            }
        } catch (Exception ex) {
            // Errors are only logged; prompts or fields that were already set are not reset here.
            VeloLog.logErro("Erro ao vender produto", ex);
        }
    }

    /**
     * Sells produto in quantidade at precoVenda, first opening a sale when Global.venda has no
     * vendaUnicoId. Kits take one of three paths: an optional split kit is priced per component
     * here, and an optional physical kit is sold as one line with its components recorded. Other
     * kits have component shares computed so that they sum to precoVenda. Returns false when the
     * sale can't be started or a kit has no components, and true otherwise, even when vendeProduto
     * recorded no line.
     */
    private static boolean iniciaVendaProduto(Produto produto, BigDecimal quantidade, BigDecimal precoVenda) {

        if (((Global.venda != null && !Global.venda.getVendaUnicoId().equalsIgnoreCase("")) || (iniciarVenda()))) {
            if (produto.getPrecoVenda() != new BigDecimal(PrincipalView.getPrincipal().txtPrecoUnitario.getText().replace(",", "."))) {
                BigDecimal precoInputado = new BigDecimal(PrincipalView.getPrincipal().txtPrecoUnitario.getText().replace(",", "."));

                if (precoInputado.compareTo(BigDecimal.ZERO) == 1) {
                    precoInputado = produto.getPrecoVenda();
                }
                // SE O PRECO FOI ALTERADO SALVA NO PRECO DIFERENCIAL
                precoDiferencial = precoInputado.subtract(produto.getPrecoVenda());
            }

            // Each component of this kit becomes its own line. produtosPrecoZero counts components
            // whose added value is zero or less. Those components share precoVenda plus
            // precoDiferencial, while a component with an added value is sold for that value per
            // unit.
            if ((produto.getTipoProduto() == 3) && (produto.getIsKitDesmembrado() == 1) && (produto.getIsKitOpcao() == 1)) {
                List itensNum = new ArrayList();
                //VERIFICA SE NA LISTA HA PRODUTOS QUE NÃO SÃO VALORES ADICIONAIS
                int qtdNaoOpcionais = ProdutoDAO.getProdutoKitNaoOpcionais(produto.getProdutoId());
                int produtosPrecoZero = 0;

                for (ProdutoKit produtoKit : listaDeProdutosDoKit) {
                    if (produtoKit.getValorAdicionaKit().compareTo(BigDecimal.ZERO) < 1) {
                        produtosPrecoZero += 1;
                    }
                }

                boolean lancouAjuste = false;

                for (ProdutoKit produtoKit : listaDeProdutosDoKit) {
                    BigDecimal diferencialAdicional = precoDiferencial;
                    // With zero-priced components, the price difference is divided evenly among
                    // them, keeping precoDiferencial's scale and rounding HALF_UP.
                    if (produtosPrecoZero != 0) {
                        diferencialAdicional = precoDiferencial.divide(java.math.BigDecimal.valueOf(produtosPrecoZero), RoundingMode.HALF_UP);
                    }

                    // There are three cases. With no non-optional and no zero-priced components,
                    // each item gets its added value per unit plus an equal share of precoVenda:
                    // for 2 components, 3.00 added and a 10.00 kit, that is 3.0000 + 5.0000 =
                    // 8.0000. A component with an added value gets that value per unit. Otherwise
                    // precoVenda plus diferencialAdicional is split by produtosPrecoZero and by
                    // the kit quantity: 10.00 over 3 zero-priced components of quantity 1 gives
                    // 3.3333.
                    BigDecimal precoItem = (qtdNaoOpcionais == 0 && produtosPrecoZero == 0) ? produtoKit.getValorAdicionaKit().divide(produtoKit.getQuantidadeKit(), 4, RoundingMode.HALF_UP).add(precoVenda.divide(new BigDecimal(listaDeProdutosDoKit.size()), 4, RoundingMode.HALF_UP)) : ((produtoKit.getValorAdicionaKit() != null && produtoKit.getValorAdicionaKit().compareTo(BigDecimal.ZERO) != 0) ? produtoKit.getValorAdicionaKit().divide(produtoKit.getQuantidadeKit(), 4, RoundingMode.HALF_UP) : precoVenda.add(diferencialAdicional).divide(new BigDecimal(produtosPrecoZero), 4, RoundingMode.HALF_UP).divide(produtoKit.getQuantidadeKit(), 4, RoundingMode.HALF_UP));

                    BigDecimal precoAjuste = BigDecimal.ZERO;

                    // The rounding remainder goes to the first component whose cent-rounded shares
                    // don't rebuild precoVenda. For example 3.33 x 3 = 9.99 against 10.00 adds
                    // 0.01, so that component sells at 3.3433 and the others at 3.3333.
                    // lancouAjuste limits this to one component.
                    if (!lancouAjuste
                            && produtosPrecoZero != 0
                            && produtoKit.getValorAdicionaKit().divide(produtoKit.getQuantidadeKit(), 4, RoundingMode.HALF_UP).compareTo(precoItem) != 0
                            && precoItem.multiply(produtoKit.getQuantidadeKit()).setScale(2, RoundingMode.HALF_UP).multiply(new BigDecimal(produtosPrecoZero)).compareTo(precoVenda) != 0) {

                        precoAjuste = precoVenda.subtract(precoItem.setScale(2, RoundingMode.HALF_UP).multiply(new BigDecimal(produtosPrecoZero)).multiply(produtoKit.getQuantidadeKit()));
                        lancouAjuste = true;
                    }
                    // The component quantity is the kit quantity times the sold quantity, or just
                    // the sold quantity when no kit quantity is set. isVendaKit true skips the
                    // stock and fraction checks in vendeProduto.
                    int numItem = VendaController.vendeProduto(produtoKit.getProduto(), (produtoKit.getQuantidadeKit() == null ? BigDecimal.ONE.multiply(quantidade) : produtoKit.getQuantidadeKit().multiply(quantidade)), precoItem.add(precoAjuste), true);
                    itensNum.add(numItem);
                }
                // Clears the option total kept by ListaKitOpcoes so the next kit starts from zero.
                ListaKitOpcoes.setGuardaValorAdicional(BigDecimal.ZERO);
            } else if ((produto.getTipoProduto() == 3) && (produto.getIsKitDesmembrado() == 0) && (produto.getIsKitOpcao() == 1)) {// Kit fisico e opcional
                // The physical kit is one line, priced with the options' added value; its
                // components are then recorded against that line number and quantity.
                int numItem = VendaController.vendeProduto(produto, quantidade, precoVenda.add(ListaKitOpcoes.getGuardaValorAdicional()), true);
                VendaProdutoDAO.gravarVendaProdutoKit(listaDeProdutosDoKit, numItem, quantidade);
                ListaKitOpcoes.setGuardaValorAdicional(BigDecimal.ZERO);
            } else {
                // Decompondo kit.
                if (produto.getTipoProduto() == 3) {
                    BigDecimal somaTotalKit = BigDecimal.ZERO;
                    BigDecimal valorTotalKit = BigDecimal.ZERO;

                    ProdutoKit produtoKitMaiorValor = null;

                    // A kit without components can't be priced, so the item is reset, or the whole
                    // screen when no receipt is open yet.
                    if (listaDeProdutosDoKit == null || listaDeProdutosDoKit.size() < 1) {
                        JOptionPane.showMessageDialog(
								PrincipalView.getPrincipal(), 
								"Não foi possível listar os itens do kit", 
								"Atenção", 
								JOptionPane.WARNING_MESSAGE);
                        if (Global.cupomAberto == false) {
                            VendaController.limpaTela(false, true);
                        } else {
                            VendaController.limparCamposItem();
                        }
                        return false;
                    }

                    // Reference value of the kit: the sum of each component's own price times its
                    // kit quantity.
                    valorTotalKit = (BigDecimal) listaDeProdutosDoKit.stream().map(produtoKit -> produtoKit.getProduto().getPrecoVenda().multiply(produtoKit.getQuantidadeKit())).reduce(BigDecimal.ZERO, BigDecimal::add);

                    BigDecimal totalCalculado = BigDecimal.ZERO;

                    for (ProdutoKit produtoKit : listaDeProdutosDoKit) {
                        if (produto.getIsKitDesmembrado() == 1) { //SE FOR UM KIT COM PREÇO DECOMPOSTO CALCULA O VALOR DO ITEM PELO VALOR TOTAL DO ITEM SOMADO O VALOR ADICIONA KIT
                            //CALCULA O VALOR TOTAL DA QUANTIDADE DO ITEM
                            BigDecimal valorTotal = produtoKit.getProduto().getPrecoVenda().multiply(produtoKit.getQuantidadeKit());

                            //CALCULA O VALOR PERCENTUAL DO ITEM SOBRE O VALOR TOTAL DA QUANTIDADE DO KIT
                            produtoKit.setValorTotal(valorTotal.
                                    multiply(new BigDecimal(100)).
                                    divide(valorTotalKit, 6, RoundingMode.HALF_UP).
                                    multiply(produto.getPrecoVenda()).//CALCULA O VALOR DESSE PRODUTO SOBRE O PERCENTUAL DO VALOR TOTAL DO KIT
                                    divide(new BigDecimal(100), 6, RoundingMode.HALF_UP).
                                    add(produtoKit.getValorAdicionaKit()));//CASO TENHA UM VALOR ACRESCENTADO NO KIT, ADICIONA ESSE VALOR NO ITEM
                            //CALCULA A PROPORCAO DO PRECO DE VENDA SOBRE O PRECO DO KIT E APLICA NO TOTAL DO ITEM
                            BigDecimal percAdicional = precoVenda.
                                    multiply(new BigDecimal(100)).
                                    divide(produto.getPrecoVenda(), 4, RoundingMode.HALF_UP).
                                    divide(new BigDecimal(100), 4, RoundingMode.HALF_UP);

                            // Each share is scaled by the ratio of the charged price to the kit's
                            // price. Example: components priced 6.00 and 4.00 make valorTotalKit
                            // 10.00, so a kit price of 8.00 gives shares of 4.80 and 3.20. If 9.00
                            // was charged, the ratio is 1.1250 and the shares become 5.40 and
                            // 3.60.
                            produtoKit.setValorTotal(produtoKit.getValorTotal().multiply(percAdicional).setScale(2, RoundingMode.HALF_UP));

                            // The unit value is kept at 4 places. When unit times quantity doesn't
                            // give the total back, the gap (kept to 2 significant digits) divided
                            // by the quantity is added to the unit value.
                            produtoKit.setValorUnitario(produtoKit.getValorTotal().divide(produtoKit.getQuantidadeKit(), 4, RoundingMode.HALF_UP));

                            totalCalculado = produtoKit.getValorUnitario().multiply(produtoKit.getQuantidadeKit());
                            if (totalCalculado.compareTo(produtoKit.getValorTotal()) != 0) {
                                BigDecimal diferenca = produtoKit.getValorTotal().subtract(totalCalculado, new MathContext(2, RoundingMode.HALF_UP));

                                produtoKit.setValorUnitario(produtoKit.getValorUnitario().add(diferenca.divide(produtoKit.getQuantidadeKit(), 4, RoundingMode.HALF_UP)));
                            }

                            if ((produtoKitMaiorValor == null) || (produtoKit.getQuantidadeKit().compareTo(BigDecimal.ONE) == 0)) {
                                produtoKitMaiorValor = produtoKit;
                            }
                        } else {
                            // For kits that are not split, the unit value is the component price
                            // times 100 over precoVenda, then times the kit price over 100. Each
                            // division rounds up (CEILING) at the dividend's scale, and the total
                            // is unit times kit quantity.
                            produtoKit.setValorUnitario(produtoKit.getProduto().getPrecoVenda().multiply(new BigDecimal(100)).divide(precoVenda, RoundingMode.CEILING).multiply(produto.getPrecoVenda()).divide(new BigDecimal(100), RoundingMode.CEILING));
                            produtoKit.setValorTotal(produtoKit.getQuantidadeKit().multiply(produtoKit.getValorUnitario()));
                        }
                        // Shares are summed at cents so they can be compared with precoVenda.
                        somaTotalKit = somaTotalKit.add(produtoKit.getValorTotal().setScale(2, RoundingMode.HALF_UP));
                    }
                    
                    // Any difference between the summed shares and precoVenda is added to the
                    // first component, whose unit value is then recalculated at 2 places. For
                    // example, three shares of 3.33 for 10.00 make the first one 3.34.
                    if (somaTotalKit.compareTo(precoVenda) != 0) {
                        BigDecimal addTotal = listaDeProdutosDoKit.get(0).getValorTotal().add(precoVenda.subtract(somaTotalKit));
                        listaDeProdutosDoKit.get(0).setValorTotal(addTotal);// ADICIONA A DIFERENCA AO PRIMEIRO ITEM

                        BigDecimal addUnit = listaDeProdutosDoKit.get(0).getValorTotal().divide(listaDeProdutosDoKit.get(0).getQuantidadeKit(), 2, RoundingMode.HALF_DOWN);
                        listaDeProdutosDoKit.get(0).setValorUnitario(addUnit);

                        // If the new unit value times the quantity still misses the total, the
                        // remaining gap over the quantity is added once more.
                        if (listaDeProdutosDoKit.get(0).getValorUnitario().multiply(listaDeProdutosDoKit.get(0).getQuantidadeKit()).setScale(2, RoundingMode.HALF_DOWN).compareTo(listaDeProdutosDoKit.get(0).getValorTotal()) != 0) {

                            BigDecimal diferencaUnit = listaDeProdutosDoKit.get(0).getValorTotal().subtract(listaDeProdutosDoKit.get(0).getValorUnitario().multiply(listaDeProdutosDoKit.get(0).getQuantidadeKit()));
                            listaDeProdutosDoKit.get(0).setValorUnitario(listaDeProdutosDoKit.get(0).getValorUnitario().add(diferencaUnit.divide(listaDeProdutosDoKit.get(0).getQuantidadeKit(), 2, RoundingMode.HALF_UP)));
                        }
                    }
                }

                if ((produto.getTipoProduto() == 3) && (produto.getIsKitDesmembrado() == 1) && (produto.getIsKitOpcao() == 1)) {
                    listaDeProdutosDoKit.forEach((produtoKit) -> VendaController.vendeProduto(produtoKit.getProduto(), (produtoKit.getQuantidadeKit().multiply(quantidade)), produtoKit.getValorUnitario(), true));
                } else if ((produto.getTipoProduto() == 3) && (produto.getIsKitDesmembrado() == 1) && (produto.getIsKitOpcao() != 1)) {
                    // Split kits that are not optional sell each component at its computed unit
                    // value, in a quantity of the sold quantity times the product's multiplier
                    // times the kit quantity.
                    listaDeProdutosDoKit.forEach((produtoKit) -> VendaController.vendeProduto(produtoKit.getProduto(), ((quantidade.multiply(produto.getMultiplicador())).multiply(produtoKit.getQuantidadeKit())), produtoKit.getValorUnitario(), true));
                } else {
                    // Everything else is one line in quantity times multiplier. For a kit, its
                    // components are recorded against the line only when a line number came back.
                    int numItem = VendaController.vendeProduto(produto, quantidade.multiply(produto.getMultiplicador()), precoVenda, false);
                    if ((produto.getTipoProduto() == 3) && (numItem > 0)) {
                        VendaProdutoDAO.gravarVendaProdutoKit(listaDeProdutosDoKit, numItem, quantidade);
                    }
                }
            }
            // Clears the item fields and refreshes the totals, and also saves the sale when a
            // receipt is open.
            VendaController.limparCamposItem();
        } else {
            JOptionPane.showMessageDialog(
					PrincipalView.getPrincipal(), 
					"Não foi possível iniciar a venda", 
					"Atenção", 
					JOptionPane.WARNING_MESSAGE);
            // If a sale can't be started, the whole screen is reset.
            VendaController.limpaTela(false, true);
            return false;
        }

        return true;
    }

    /**
     * Builds, checks and records one sale line and returns its line number from VendaProdutoDAO,
     * or 0 when nothing was recorded. A serial product without a serial first opens a selection
     * for the integer part of the quantity (2.5 asks for 2). It is then sold through recursive
     * calls, one line of quantity 1 per serial, and this call returns 0 even when those lines were
     * recorded.
     */
    private static int vendeProduto(Produto produto, BigDecimal quantidade, BigDecimal precoVenda, boolean isVendaKit) {
        if (produto.getIsSerial() && produto.getProdutoSerial() == null) {
            int produtoGradeId = (produto.isGrade() ? produto.getProdutoGrade().getProdutoGradeId() : 0);

            int serialPopOpcao = Principal.pesquisarSerial("", produto, produtoGradeId, true, quantidade.intValue());

            if (serialPopOpcao == 0) {
                return 0;
            }

            if (Global.listaSerialSelecionados.size() < 1) {
                JOptionPane.showMessageDialog(
								PrincipalView.getPrincipal(), 
								"Ocorreu um erro inesperado na seleção de seriais", 
								"Atenção", 
								JOptionPane.WARNING_MESSAGE);
                return 0;
            }

            for (int serialN = 0; Global.listaSerialSelecionados.size() > serialN; serialN++) {
                // The same produto object carries each serial in turn, and setting it is what
                // sends the recursive call into the non-serial branch.
                produto.setProdutoSerial(Global.listaSerialSelecionados.get(serialN));
                produto.setIsSerial(true);
                // serialEmUso collects the serials taken here; cancelarVenda sets it to null.
                Global.serialEmUso.add(Global.listaSerialSelecionados.get(serialN));

                vendeProduto(produto, BigDecimal.ONE, precoVenda, false);
            }
            Global.listaSerialSelecionados.clear();
            return 0;
        } else {
            // Kit components skip the stock and fraction checks. A failed check resets the item,
            // or the whole screen when no receipt is open.
            if (!isVendaKit && !verificaQuantidadeEstoque(produto, quantidade)) {
                if (Global.cupomAberto == false) {
                    VendaController.limpaTela(false, true);
                } else {
                    VendaController.limparCamposItem();
                }
                return 0;
            } else if (!isVendaKit && !verificaFracionado(produto, quantidade)) {
                if (Global.cupomAberto == false) {
                    VendaController.limpaTela(false, true);
                } else {
                    VendaController.limparCamposItem();
                }
                return 0;
            } else {

                // The line number is the next row of the items table. The line total is price
                // times quantity rounded to cents, using HALF_EVEN under SAT or MFe and HALF_UP
                // otherwise, so 2.50 x 0.05 = 0.125 becomes 0.12 or 0.13 respectively.
                VendaProduto item = new VendaProduto(
                        produto.getProdutoId(),
                        PrincipalView.getPrincipal().dgItensTableModel.getLinhas().size() + 1,
                        precoVenda,
                        precoVenda.multiply(quantidade).setScale(2, ((Global.isSat  || Global.isMFe) ? RoundingMode.HALF_EVEN : RoundingMode.HALF_UP)),
                        quantidade,
						produto.getProduto());

                item.setProdutoOrigem(produto);
                // The product's own price is stored next to the price this call charged, which
                // valorUnitarioOriginal keeps; the two differ for typed prices and kit shares.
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
                item.setCest(produto.getCest());
                item.setCfop(produto.getCfopNfce()); 
				item.setNcm(produto.getNcm());
                item.setCstCsosn(produto.getCstCsosnNfce());
                item.setCstOrigem(produto.getCstOrigem());
                item.setDescontoMaximo(produto.getDescontoMaximo());
                item.setIsControleEstoque(produto.getIsControleEstoque());
                item.setCstCofins(produto.getCstCofins());
                item.setCstPis(produto.getCstPis());
                // The PIS and COFINS bases are the line total, and each value is base times
                // percentage over 100: a 10.00 line at 7.6% COFINS gives 0.76000.
                item.setvBCCofins(item.getValorTotal());
                item.setvBCPis(item.getValorTotal());
                item.setpCofins(produto.getpCofins());
                item.setpPis(produto.getpPis());
                item.setvCofins(item.getvBCCofins().multiply(item.getpCofins().divide(new BigDecimal(100))));
                item.setvPis(item.getvBCPis().multiply(item.getpPis().divide(new BigDecimal(100))));
                item.setAliquotaIcms(produto.getAliquotaIcmsNfce());
                if (produto.isGrade() && produto.getProdutoGrade() != null) {
                    // Grade lines record the grade id and show " (coluna - linha)" after the
                    // product name.
                    item.setProdutoGradeId(produto.getProdutoGrade().getProdutoGradeId());
                    item.setProduto(item.getProduto() + " (" + produto.getProdutoGrade().getColuna() + " - " + produto.getProdutoGrade().getLinha() + ")");
                }
                // Serial lines carry the serial text, id and object; the serial is then marked as
                // sold through VendaDAO once the line is written.
                if (produto.getIsSerial()) {
                    item.setSerial(produto.getProdutoSerial().getSerial());
                    item.setProdutoSerialId(produto.getProdutoSerial().getProdutoSerialId());
                    item.setProdutoSerial(produto.getProdutoSerial());
                }
                item.setProdutoDesc(item.getProduto());
                item.setProdutoGrupoTributarioId(produto.getProdutoGrupoTributarioId());
                item.setpRedBC(produto.getRedBcIcmsNfce());

                // Lines above 999999 are refused before anything is written.
                if (item.getValorTotal().compareTo(new BigDecimal(999999)) == 1) {
                    JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Valor total do item maior que o permitido", "Atenção", JOptionPane.WARNING_MESSAGE);
                    if (Global.cupomAberto == false) {
                        VendaController.limpaTela(false, true);
                    } else {
                        VendaController.limparCamposItem();
                    }
                    return 0;
                } else {
                    PrincipalController.setTextoDescricao("<html><body><center><p style=\"margin-top:-5;margin-bottom:-5\">" 
							+ produto.getProduto() 
							+ (produto.isGrade() && produto.getProdutoGrade() != null ? "(" + produto.getProdutoGrade().getColuna() + " - " + produto.getProdutoGrade().getLinha() + ")" : "")
							+ "<br>" + item.getQuantidadeFormatada() + " = " 
							+ Global.formataDinheiro.format(item.getValorTotal()) + "</p></center></body></html>");
                    // The total field shows the unrounded price times quantity, unlike the rounded
                    // line total in the description.
                    PrincipalView.getPrincipal().txtPrecoTotal.setText(Global.formataValor.format(precoVenda.multiply(quantidade)));
                    PrincipalView.getPrincipal().txtQuantidade.setText(Global.formataQtd[3].format(quantidade));

                    // The item discount dialog opens only for non-kit lines when isAbrirDesconto
                    // is 1, a flag that limparCamposItem clears after each item.
                    if (!isVendaKit && Global.isAbrirDesconto == 1) {
                        Principal.abrirDescontoItem(item);
                    } else {
                        item.setValorDescontoUnitario(BigDecimal.ZERO);
                        item.setValorDescontoTotal(BigDecimal.ZERO);
                    }
                    if (Global.venda.getVendedor() != null && Global.venda.getVendedor().getPessoaId() > 0) {
                        item.setElevaUsuarioVendedorId(Global.venda.getVendedor().getPessoaId());
                        item.setVendedor(Global.venda.getVendedor().getNomeRazaoSocial());
                    }

                    // Marking the serial as sold doesn't depend on numItem; only lines with a
                    // positive number reach the table and the sale's item list.
                    int numItem = VendaProdutoDAO.gravarVendaProduto(item);
                    if (item.getProdutoSerial() != null) {
                        try {
                            VendaDAO.lancaSerialVendido(item.getProdutoSerial().getProdutoSerialId());
                        } catch (Exception ex) {
                            VeloLog.logErro("Erro ao gravar o uso de seriais.", ex);
                        }
                    }
                    if (numItem > 0) {
                        PrincipalView.getPrincipal().dgItensTableModel.addItemCupom(item);
                        Global.venda.setItens(PrincipalView.getPrincipal().dgItensTableModel.getLinhas());
                    }
                    // From here on the receipt counts as open, so later failures clear only the
                    // item instead of the whole screen.
                    Global.cupomAberto = true;

                    // With a price table set, its settings are copied onto the sale on every line.
                    // When alterarTabelaPreco reports success, the items are reloaded from the
                    // database and the table is rebuilt from them.
                    if (Global.tabelaPreco != null && Global.tabelaPreco.getProdutoTabelaPrecoId() > 0) {
                        Global.venda.setProdutoTabelaPrecoId(Global.tabelaPreco.getProdutoTabelaPrecoId());
                        Global.venda.setIsTipoPreco(Global.tabelaPreco.getIsTipoTabelaPreco());
                        Global.venda.setDescontoTabelaPreco(Global.tabelaPreco.getPercentualPreco());
                        Global.venda.setPercentualPreco(Global.tabelaPreco.getPercentualPreco());
                        Global.venda.setTabelaPreco(Global.tabelaPreco.getTabelaPreco());

                        if (VendaDAO.alterarTabelaPreco(Global.venda, true)) {
                            Global.venda.setItens(VendaProdutoDAO.getVendaProdutoByVendaId(Global.venda.getVendaUnicoId()));
                            PrincipalView.getPrincipal().dgItensTableModel.limpar();
                            PrincipalView.getPrincipal().dgItensTableModel.setLinhas(Global.venda.getItens());
                            PrincipalView.getPrincipal().dgItens.updateUI();
                        }
                    }
                    return numItem;
                }
            }
        }
    }

    //true se não tem fração irregular
    private static boolean verificaFracionado(Produto produto, BigDecimal quantidadeVenda) {

        // The fractional part is read as text in the form "0.ddd", where index 3 is the second
        // decimal and index 4 the third. With 1.250: casaDecimal 3 accepts any fraction, 2 needs
        // the third decimal to be 0 (accepted), and 1 needs the second and third to be 0 (refused,
        // since the second is 5). Any other casaDecimal refuses every fraction.
        if (quantidadeVenda.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) != 0) {
            if (produto.getCasaDecimal() == 3) {
                return true;
            } else if (produto.getCasaDecimal() == 1
                    && quantidadeVenda.remainder(BigDecimal.ONE).toPlainString().substring(3, 4).equalsIgnoreCase("0")
                    && quantidadeVenda.remainder(BigDecimal.ONE).toPlainString().substring(4, 5).equalsIgnoreCase("0")) {
                return true;
            } else if (produto.getCasaDecimal() == 2
                    && quantidadeVenda.remainder(BigDecimal.ONE).toPlainString().substring(4, 5).equalsIgnoreCase("0")) {
                return true;
            } else {
                String msg = "Produto não pode ser vendido fracionado";
                // casaDecimal 0 keeps the plain refusal, 1 uses the singular wording, and other
                // values state the number of allowed places.
                if (produto.getCasaDecimal() != 0) {
                    if (produto.getCasaDecimal() == 1) {
                        msg = "Produto não pode ser vendido por uma fração maior que 1 casa decimal.";
                    } else {
                        msg = "Produto não pode ser vendido por uma fração maior que " + produto.getCasaDecimal() + " casas decimais.";
                    }

                }
                JOptionPane.showMessageDialog(
						PrincipalView.getPrincipal(), 
						msg, 
						"Atenção",
						JOptionPane.WARNING_MESSAGE);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Returns true when the sale can proceed. The check runs only when sales without stock are not
     * allowed and the product controls stock. Quantity times multiplier plus what the receipt
     * already holds must not exceed the stock: with stock 5 and 3 on the receipt, 2 more pass (5
     * is not above 5) and 3 more open the dialog. The operator can then cancel, or release the
     * item with their own permission or a supervisor's password.
     */
    public static boolean verificaQuantidadeEstoque(Produto produto, BigDecimal quantidade) {
        if (!Global.permiteVendaSemEstoque && produto.isControleEstoque()) {
            if ((quantidade.multiply(produto.getMultiplicador())).add(somaQuantidadeItem(produto)).compareTo(produto.getQuantidadeEstoque()) >= 1) {

                PrincipalController.setTextoDescricao("Estoque insuficiente :(");

                Object[] options = {"Cancelar produto", "Liberar produto"};
                int i = JOptionPane.showOptionDialog(
						PrincipalView.getPrincipal(),
						"Produto com estoque insuficiente \nEstoque atual: " + Global.formataQtd[produto.getCasaDecimal()].format(produto.getQuantidadeEstoque().subtract(somaQuantidadeItem(produto))) + " " + produto.getUnidade(),
						"Atenção",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.INFORMATION_MESSAGE,
						null,
						options,
						options[0]);
                // Index 1 is "Liberar produto"; choosing cancel or closing the dialog returns
                // false.
                if (i == 1) // LIBERA VENDA COM PERMISSAO DO USUARIO OU SENHA DE SUPERVISOR
                {
                    if (Global.usuarioConectado.getIsLiberarVendaEstoqueInsuficiente() == 1) {
                        return true;
                    }

                    // Modal password dialog; when usuarioSupervisor comes back null the method
                    // returns false without another message.
                    SenhaLiberacao senhaLiberacao = new SenhaLiberacao(
                            PrincipalView.getPrincipal(),
                            true);
                    senhaLiberacao.abreSenhaLiberacao();
                    senhaLiberacao.setVisible(true);

                    if (senhaLiberacao.usuarioSupervisor != null) {
                        if (senhaLiberacao.usuarioSupervisor.getIsLiberarVendaEstoqueInsuficiente() == 1) {
                            return true;
                        }

                        JOptionPane.showMessageDialog(
								PrincipalView.getPrincipal(), 
								"Usuário não possui permissão para venda de produtos com estoque insuficiente", 
								"Atenção", 
								JOptionPane.INFORMATION_MESSAGE);
                    }
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Sums the quantities of uncancelled receipt lines of the same product; for a grade product
     * only lines with the same grade id count. Raw line quantities are summed, without the
     * multiplier.
     */
    private static BigDecimal somaQuantidadeItem(Produto produto) {
        BigDecimal totalQtd = BigDecimal.ZERO;

        for (VendaProduto it : PrincipalView.getPrincipal().dgItensTableModel.getLinhas()) {
            if ((it.getProdutoId() == produto.getProdutoId()) && (it.getIsCancelado() == 0)) {
                if (produto.getProdutoGrade() == null) {
                    totalQtd = totalQtd.add(it.getQuantidade());
                } else if (produto.getProdutoGrade().getProdutoGradeId() == it.getProdutoGradeId()) {
                    totalQtd = totalQtd.add(it.getQuantidade());
                }
            }
        }
        return totalQtd;
    }

    /**
     * Continues an item that vender left at the quantity prompt. A quantity of zero or less is
     * replaced with "1,000". The price prompt follows when the product or settings ask for a
     * price; otherwise the sale is queued with the field quantity and the product's price. With no
     * item waiting, the fields are locked and focus goes back to the barcode field.
     */
    public static void sairQuantidade() {
        if (isPassandoQtd) {
            if (new BigDecimal(PrincipalView.getPrincipal().txtQuantidade.getText().replace(",", ".")).compareTo(BigDecimal.ZERO) < 1) {
                PrincipalView.getPrincipal().txtQuantidade.setText("1,000");
            }

            if (produto.isPrecoAberto()
                    || (isBarras && Global.isPassarPrecoBarras)
                    || (!isBarras && Global.isPassarPrecoListagem)) {
                PrincipalView.getPrincipal().txtPrecoUnitario.setFocusable(true);
                PrincipalView.getPrincipal().txtPrecoUnitario.setEditable(true);
                PrincipalView.getPrincipal().txtPrecoUnitario.requestFocus();
                PrincipalView.getPrincipal().txtPrecoUnitario.selectAll();
            } else {
                // invokeLater runs the sale after the current event finishes, and the quantity
                // field is read at that moment.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        VendaController.iniciaVendaProduto(
								produto, 
								new BigDecimal(PrincipalView.getPrincipal().txtQuantidade.getText().replace(",", ".")), 
								produto.carregaPrecoProduto());
                    }
                });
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
     * Price validated by sairPrecoUnitario, kept in a field so the queued Runnable can read it;
     * the value is read when the Runnable runs, not when it is queued.
     */
    static BigDecimal tmpValor = BigDecimal.ZERO;

    /**
     * Continues an item left at the price prompt. An empty value, a value under the product's
     * minimum, or one outside (0, 999999] is refused; the range check comes last, so a value
     * failing both shows "Valor inválido". On refusal the product price is put back and the field
     * keeps focus. Otherwise the sale is queued with the field quantity and tmpValor.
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
            if (tmpValor.compareTo(produto.getPrecoMinimo()) == -1) {
                isErro = true;
                msgErro = "O valor não pode ser menor que o preço minimo do produto: R$ " + Global.formataValor.format(produto.getPrecoMinimo());
            }
            if (tmpValor.compareTo(BigDecimal.ZERO) < 1 || tmpValor.compareTo(new BigDecimal(999999)) == 1) {
                isErro = true;
                msgErro = "Valor inválido";
            }
        }

        if (isErro) {
            JOptionPane.showMessageDialog(
					PrincipalView.getPrincipal(), 
					msgErro, 
					"Atenção", 
					JOptionPane.INFORMATION_MESSAGE);
            PrincipalView.getPrincipal().txtPrecoUnitario.setText(Global.formataPreco.format(produto.getPrecoVenda()));
            PrincipalView.getPrincipal().txtPrecoUnitario.setFocusable(true);
            PrincipalView.getPrincipal().txtPrecoUnitario.setEditable(true);
            PrincipalView.getPrincipal().txtPrecoUnitario.requestFocus();
            PrincipalView.getPrincipal().txtPrecoUnitario.selectAll();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    VendaController.iniciaVendaProduto(
							produto, 
							new BigDecimal(PrincipalView.getPrincipal().txtQuantidade.getText().replace(",", ".")), 
							tmpValor);
                }
            });

            // Focus returns to the barcode field immediately, before the queued sale runs.
            PrincipalView.getPrincipal().txtCodBarras.requestFocus();
            PrincipalView.getPrincipal().txtPrecoUnitario.setEditable(false);
            PrincipalView.getPrincipal().txtPrecoUnitario.setFocusable(false);
        }

    }

    /**
     * Clears the whole sale: Global.limpaVenda first, then all screen fields, and the TEF state
     * when limparTEF is true.
     */
    public static void limpaTela(boolean limparTEF, boolean limparTroco) {
        Global.limpaVenda();
        limparCampos(limparTroco);
        if (limparTEF) {
            ElevaTEFUtils.limparTEF();
        }

    }

    public static void limparCampos(boolean limparTroco) {
        // verificaCaixa is evaluated first, so the open-cash check, and the opening dialog when no
        // cash session is open, runs on every call whatever limparTroco is.
        if (verificaCaixa() || limparTroco) {
            PrincipalController.setTextoDescricao("<html><body>Liberado para uma nova venda ;)</body></html>");
        }
        PrincipalView.getPrincipal().txtPrecoUnitario.setText("0,00");
        PrincipalView.getPrincipal().txtTotalCupom.setText(Global.formataDinheiro.format(0));
        PrincipalView.getPrincipal().txtTotalCupom.updateUI();
        PrincipalView.getPrincipal().dgItensTableModel.limpar();
        PrincipalView.getPrincipal().lblVendedor.setText("Sem vendedor (Ctrl + F2)");
        // Dropping the price table here means the next sale starts without one.
        Global.tabelaPreco = null;
        PrincipalView.getPrincipal().lblTabelaPreco.setText("Sem tabela definida (Ctrl + F3)");
        PrincipalView.getPrincipal().lblCliente.setText("");
        PrincipalView.getPrincipal().lblClienteEndereco.setText("");
        PrincipalView.getPrincipal().pnCliente.setVisible(false);
        PrincipalView.getPrincipal().lblImagemProduto.setIcon(null);
        limparCamposItem();
    }

    /**
     * Resets the item in progress: the static product and kit list, the one-item flags (discount,
     * surcharge, preset money amount) and the item fields. When a receipt is open it also shows
     * the sale id and saves the sale, logging any failure. Totals are then recomputed and focus
     * returns to the barcode field.
     */
    public static void limparCamposItem() {
        produto = null;
        listaDeProdutosDoKit = null;
        PrincipalController.bloquearTela(false);
        PrincipalView.getPrincipal().txtCodBarras.setText("");
        PrincipalView.getPrincipal().txtQuantidade.setText("1,000");
        PrincipalView.getPrincipal().txtPrecoTotal.setText("0,000");
        PrincipalView.getPrincipal().lblDesc.setVisible(false);
        PrincipalView.getPrincipal().dgItens.getSelectionModel().clearSelection();
        Global.isAbrirDesconto = 0;
        Global.isAbrirAcrescimo = 0;
        Global.precoParaQtd = BigDecimal.ZERO;
        if (Global.cupomAberto) {
            PrincipalView.getPrincipal().lblNumPedido.setText(Integer.toString(Global.venda.getVendaId()));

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
     * Totals the items table. Uncancelled lines add to the total, the discount and the item count,
     * while cancelled lines only add to their own count. Under SAT or MFe each line is rounded to
     * cents before adding. The sale's total is set, at 2 places, only while a receipt is open.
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
        PrincipalView.getPrincipal().lblTotalItens.setText(Integer.toString(totalItens));
        PrincipalView.getPrincipal().lblTotalItensCancelados.setText(Integer.toString(totalItensCancelados));
        PrincipalView.getPrincipal().lblTotalDesconto.setText(Global.formataDinheiro.format(totalDesconto));
        PrincipalView.getPrincipal().txtTotalCupom.setText(Global.formataDinheiro.format(totalCupom));
        PrincipalView.getPrincipal().txtTotalCupom.updateUI();

        if (Global.cupomAberto) {
            Global.venda.setValorTotalVenda(totalCupom.setScale(2, RoundingMode.HALF_UP));
        }
    }

    /**
     * Refreshes Global.caixaAbertura. Returns true only when no cash session was open and the
     * modal opening dialog was shown; returns false when one is already open or the dialog throws.
     */
    private static boolean verificaCaixa() {
        Global.caixaAbertura = CaixaDAO.verificaCaixaAberto();
        if (Global.caixaAbertura == null) {
            try {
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
     * Loads the product image from its URL on a new thread so the sale flow doesn't wait, scales
     * it to 230 by 230 pixels and shows it. Any failure is only logged, and the label keeps its
     * previous image.
     */
    private static void mostraImagemProduto(Produto produto) {
        new Thread() {
            @Override
            public void run() {
                // DOWNLOAD IMAGE
                InputStream urlStream = null;
                try {
                    URL url = new URL(produto.getUrlImagem());
                    URLConnection connection = url.openConnection();
                    connection.setRequestProperty("User-Agent", "xxxxxx");
                    urlStream = connection.getInputStream();

                    ImageIcon imgQrcode = new ImageIcon(ImageIO.read(urlStream));

                    ImageIcon scaledImage = new ImageIcon(imgQrcode.getImage().getScaledInstance(230, 230, java.awt.Image.SCALE_DEFAULT));

                    PrincipalView.getPrincipal().lblImagemProduto.setIcon(scaledImage);

                } catch (Exception e) {
                    VeloLog.logErro("Não foi possivel carregar a imagem do produto");
                } finally {
                    // The stream is closed in finally so it is released whether or not the read
                    // succeeded.
                    if (urlStream != null) {
                        try {
                            urlStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }
    
    /**
     * Cancels a sale in the database in this order: the sale, its lines, its kit components, its
     * payments, and then its serials are returned. It stops at the first exception and returns
     * false without logging it. Global.serialEmUso is cleared only when every step has finished.
     */
    public static boolean cancelarVenda(Venda venda, String motivo, int usuarioCancelamentoId) {
        try {
            VendaDAO.cancelarVenda(venda, motivo, usuarioCancelamentoId);
            VendaDAO.cancelaVendaProdutoVenda(venda, usuarioCancelamentoId);
            VendaDAO.cancelarProdutoKitVenda(venda, usuarioCancelamentoId);
            VendaDAO.cancelaVendaRecebimento(venda);
            VendaDAO.retornaSeriaisVendaCancelada(venda);
            Global.serialEmUso = null;
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
