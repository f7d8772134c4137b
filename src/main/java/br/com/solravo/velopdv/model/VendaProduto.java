/*
 * Models one line item of a sale: price, quantity, discount, surcharge, stock and seller
 * references, and the tax data needed for the fiscal document. Lombok generates every accessor
 * that is not written by hand. The constructors and the unit and total value setters reject values
 * of zero or less by showing a Swing warning and then throwing. The discount and surcharge methods
 * change the item's values and then call atualizaValorTotal to recompute valorTotal. The tax
 * amount getters fall back to rates applied to valorTotal when no positive amount is stored, so
 * valorTotal should be current before they are read.
 */
package br.com.solravo.velopdv.model;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.util.UUIDUtil;
import br.com.solravo.velopdv.visual.PrincipalView;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.UUID;

import javax.swing.JOptionPane;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for the fields; where a method
 * with the same name is written below, Lombok skips its own, which is how the validating setters
 * and null-safe getters take effect.
 */
@Data
public class VendaProduto {

    private UUID vendaProdutoUUID; // Identificador único do ProdutoVenda
    private int numItem;
    private int produtoId;
    private int elevaUsuarioVendedorId;
    private BigDecimal valorUnitario = BigDecimal.ZERO;
    private BigDecimal valorTotal = BigDecimal.ZERO;
    private BigDecimal quantidade = BigDecimal.ZERO;
    private String descricao;
    private int produtoGradeId;
    private BigDecimal valorUnitarioOriginal = BigDecimal.ZERO;
    private BigDecimal precoVenda = BigDecimal.ZERO;
    private BigDecimal valorAcrescimoTotal = BigDecimal.ZERO;
    private int isTipoPreco;
    private BigDecimal precoCusto = BigDecimal.ZERO;
    private int produtoTabelaPrecoId;
    private int produtoTabelaPrecoEspecialId;
    private String tabelaPreco;
    /**
     * Defaults to 1 rather than 0, as isControleEstoque does; the long constructor overwrites it
     * with the caller's value.
     */
    private int produtoEstoqueId = 1;
    private BigDecimal percentualPreco = BigDecimal.ZERO;
    private int isTipoTabelaPreco;
    private BigDecimal precoPromocao = BigDecimal.ZERO;
    private BigDecimal precoMinimo = BigDecimal.ZERO;
    private int vendaProdutoId;
    private BigDecimal valorDescontoUnitario = BigDecimal.ZERO;
    private BigDecimal valorAcrescimoUnitario = BigDecimal.ZERO;
    private BigDecimal valorDescontoTotal = BigDecimal.ZERO;
    private String unidade;
    private BigDecimal descontoMaximo = BigDecimal.ZERO;
    private int casaDecimal;
    private int isPromocao;
    private String cfop;
    private BigDecimal aliquotaIcms = BigDecimal.ZERO;
    private String cstCsosn;
    private String cstOrigem;
    private String ncm;
    private String cest;
    private String codBarras;
    private int isTipoPrecoOriginal;
    private int isSituacao;
    private String motivoCancelamento;
    private String produto;
    private String vendedor;
    private BigDecimal impostoFederal = BigDecimal.ZERO;
    private BigDecimal impostoEstadual = BigDecimal.ZERO;
    private BigDecimal impostoMunicipal = BigDecimal.ZERO;
    private BigDecimal impostoImportado = BigDecimal.ZERO;
    private int isControleEstoque = 1;
    private int tipoProduto;
    private String vendaUnicoId;
    private int elevaUsuarioId;
    private int elevaEmpresaId;
    private String descricaoItemGrid;
    private int elevaUsuarioDescontoId;
    private int elevaUsuarioCancelamentoId;
    private int isCancelado;
    private String dataCancelamento;
    private String horaCancelamento;

    private String aliquota;
    private BigDecimal valorImpostoFederal = BigDecimal.ZERO;
    private BigDecimal valorImpostoMunicipal = BigDecimal.ZERO;
    private BigDecimal valorImpostoEstadual = BigDecimal.ZERO;
    private BigDecimal valorImpostoImportado = BigDecimal.ZERO;
    /**
     * The explicit JSON names keep these short lowercase-prefixed field names unchanged in
     * serialized output, whatever accessor names Lombok or the hand-written methods use.
     */
    @JsonProperty("cProdANP")
    private String cProdANP;
    private BigDecimal valorPartida = BigDecimal.ZERO;
    private String unidadeTributavel;
    private BigDecimal quantidadeTributavel = BigDecimal.ZERO;
    private String produtoDesc;
    @JsonProperty("cstCofins")
    private String cstCofins;
    @JsonProperty("vCofins")
    private BigDecimal vCofins;
    @JsonProperty("pCofins")
    private BigDecimal pCofins;
    @JsonProperty("cstPis")
    private String cstPis;
    @JsonProperty("vPis")
    private BigDecimal vPis = BigDecimal.ZERO;
    @JsonProperty("pPis")
    private BigDecimal pPis = BigDecimal.ZERO;
    @JsonProperty("vBCPis")
    private BigDecimal vBCPis = BigDecimal.ZERO;
    @JsonProperty("vBCCofins")
    private BigDecimal vBCCofins = BigDecimal.ZERO;
    @JsonProperty("vFrete")
    private BigDecimal vFrete = BigDecimal.ZERO;
    @JsonProperty("vBC")
    private BigDecimal vBC = BigDecimal.ZERO;
    @JsonProperty("pRedBC")
    private BigDecimal pRedBC = BigDecimal.ZERO;
    @JsonProperty("vIcmsOp")
    private BigDecimal vIcmsOp;
    @JsonProperty("pIcms")
    private BigDecimal pIcms;
    @JsonProperty("pIcmsEfet")
    private BigDecimal pIcmsEfet;
    @JsonProperty("adRemICMSRet")
    private BigDecimal adRemICMSRet;
    @JsonProperty("cBenef")
    private String cBenef;
    /**
     * Serialized under the name motDesICMS, not under the Java field name.
     */
    @JsonProperty("motDesICMS")
    private int motivoDesoneracao;
    @JsonProperty("vICMSDeson")
    private BigDecimal vICMSDeson;
    // Reforma Tributaria
    private String cstReforma;
    @JsonProperty("cClassTrib")
    private String cClassTrib;
    @JsonProperty("descClassTrib")
    private String descClassTrib;
    @JsonProperty("aliqIbsUf")
    private BigDecimal aliqIbsUf;
    @JsonProperty("aliqIbsMun")
    private BigDecimal aliqIbsMun;
    @JsonProperty("aliqCbs")
    private BigDecimal aliqCbs;
    @JsonProperty("baseCalculoIbsCbs")
    private BigDecimal baseCalculoIbsCbs;
    @JsonProperty("percReducaoIbsUf")
    private BigDecimal percReducaoIbsUf;
    @JsonProperty("percReducaoIbsMun")
    private BigDecimal percReducaoIbsMun;
    @JsonProperty("percReducaoCbs")
    private BigDecimal percReducaoCbs;

    /**
     * Indexed by casaDecimal, so only 0 to 4 are valid; the array position equals the number of
     * decimal places printed.
     */
    @JsonIgnore
    private final NumberFormat[] formataQtd = {
        new DecimalFormat("#####0"), // 0
        new DecimalFormat("#####0.0"), // 1
        new DecimalFormat("#####0.00"), // 2
        new DecimalFormat("#####0.000"), // 3
        new DecimalFormat("#####0.0000")}; // 4
    /**
     * Prints at least two and at most four decimal places: 10.5 becomes "10.50" and 2.12345 is cut
     * to four places; the decimal separator follows the default locale.
     */
    @JsonIgnore
    private final NumberFormat formataDinheiro = new DecimalFormat("#####0.00##");
    private List<VendaProdutoKit> vendaProdutoKit;
    /**
     * Kept out of JSON, unlike the kit and serial references below, which are serialized.
     */
    @JsonIgnore
    private Produto produtoOrigem;
    private boolean selecionado;
    private ProdutoSerial produtoSerial;
    private String serial;
    private int produtoSerialId;
    private int isSerial;
    private int produtoGrupoTributarioId;

    public VendaProduto() {
    }

    /**
     * Both values are checked before any field is set, so on failure the warning dialog appears
     * and a RuntimeException is thrown with no object left half-filled; a null value fails with a
     * NullPointerException inside the check instead.
     */
    public VendaProduto(int produtoId, int numItem, BigDecimal valorUnitario, BigDecimal valorTotal,
            BigDecimal quantidade, String produto) {
        if (validarValorUnitarioItem(valorUnitario) && validarValorTotalItem(valorTotal)) {
            this.produtoId = produtoId;
            this.valorUnitario = valorUnitario;
            this.valorTotal = valorTotal;
            this.quantidade = quantidade;
            this.produto = produto;
            this.numItem = numItem;
        } else {
            throw new RuntimeException();
        }
    }

    /**
     * Same validation as the short constructor; the values are stored exactly as passed, and
     * valorTotal is not recomputed from the quantity and unit price.
     */
    public VendaProduto(String vendaUnicoId, int produtoId, int elevaUsuarioVendedorId,
            BigDecimal valorUnitario, BigDecimal valorTotal, BigDecimal quantidade,
            int isCancelado, int produtoGradeId, BigDecimal valorUnitarioOriginal, int produtoEstoqueId,
            int vendaProdutoId, BigDecimal valorDescontoUnitario, String produto,
            String unidade, BigDecimal descontoMaximo,
            int casaDecimal, int isTipoPrecoOriginal) {
        if (validarValorUnitarioItem(valorUnitario) && validarValorTotalItem(valorTotal)) {
            this.vendaUnicoId = vendaUnicoId;
            this.produtoId = produtoId;
            this.elevaUsuarioVendedorId = elevaUsuarioVendedorId;
            this.valorUnitario = valorUnitario;
            this.valorTotal = valorTotal;
            this.quantidade = quantidade;
            this.produtoGradeId = produtoGradeId;
            this.valorUnitarioOriginal = valorUnitarioOriginal;
            this.produtoEstoqueId = produtoEstoqueId;
            this.vendaProdutoId = vendaProdutoId;
            this.valorDescontoUnitario = valorDescontoUnitario;
            this.produto = produto;
            this.unidade = unidade;
            this.descontoMaximo = descontoMaximo;
            this.casaDecimal = casaDecimal;
            this.isTipoPrecoOriginal = isTipoPrecoOriginal;
            this.isCancelado = isCancelado;
        } else {
            throw new RuntimeException();
        }
    }

    /**
     * Returns zero instead of null, so callers can do arithmetic on the result without a null
     * check.
     */
    public BigDecimal getPercentualPreco() {
        return percentualPreco == null ? BigDecimal.ZERO : percentualPreco;
    }

    public BigDecimal getPrecoPromocao() {
        return precoPromocao == null ? BigDecimal.ZERO : precoPromocao;
    }

    /**
     * Builds text such as quantity, unit, "x", original unit price; with casaDecimal 3, quantity
     * 1.5 and unit KG the quantity part prints with three decimals. A casaDecimal outside 0 to 4
     * throws ArrayIndexOutOfBoundsException.
     */
    public String getQuantidadeFormatada() {
        return formataQtd[casaDecimal].format(quantidade) + " " + unidade + " x " + formataDinheiro.format(valorUnitarioOriginal);
    }

    public String getPrecoFormatado() {
        return formataDinheiro.format(valorUnitarioOriginal);
    }

    public BigDecimal getValorImpostoFederal() {
        // BigDecimal.compareTo returns only -1, 0 or 1, so ">= 1" means strictly positive; a
        // stored zero or negative amount falls through to the rate-based calculation.
        if (valorImpostoFederal != null && valorImpostoFederal.compareTo(BigDecimal.ZERO) >= 1) {
            return valorImpostoFederal;
        } else {
            // The rate is divided by 100 and rounded to three places before multiplying:
            // valorTotal 50.00 with rate 13.45 gives 0.1345, rounded to 0.135, then 6.75000; the
            // result keeps the product's scale and is not rounded again.
            return valorTotal.multiply((impostoFederal == null ? BigDecimal.ZERO : impostoFederal).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP));
        }
    }

    public void setValorImpostoFederal(BigDecimal valorImpostoFederal) {
        this.valorImpostoFederal = valorImpostoFederal;
    }

    public BigDecimal getValorImpostoMunicipal() {
        if (valorImpostoMunicipal != null && valorImpostoMunicipal.compareTo(BigDecimal.ZERO) >= 1) {
            return valorImpostoMunicipal;
        } else {
            return valorTotal.multiply((impostoMunicipal == null ? BigDecimal.ZERO : impostoMunicipal).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP));
        }
    }

    public void setValorImpostoMunicipal(BigDecimal valorImpostoMunicipal) {
        this.valorImpostoMunicipal = valorImpostoMunicipal;
    }

    public BigDecimal getValorImpostoEstadual() {
        if (valorImpostoEstadual != null && valorImpostoEstadual.compareTo(BigDecimal.ZERO) >= 1) {
            return valorImpostoEstadual;
        } else {
            return valorTotal.multiply((impostoEstadual == null ? BigDecimal.ZERO : impostoEstadual).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP));
        }
    }

    public void setValorImpostoEstadual(BigDecimal valorImpostoEstadual) {
        this.valorImpostoEstadual = valorImpostoEstadual;
    }

    public BigDecimal getValorImpostoImportado() {
        if (valorImpostoImportado != null && valorImpostoImportado.compareTo(BigDecimal.ZERO) >= 1) {
            return valorImpostoImportado;
        } else {
            return valorTotal.multiply((impostoImportado == null ? BigDecimal.ZERO : impostoImportado).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP));
        }
    }

    public void setValorImpostoImportado(BigDecimal valorImpostoImportado) {
        this.valorImpostoImportado = valorImpostoImportado;
    }

    /**
     * Sums the four tax getters, so each part is either its stored positive amount or its rate
     * applied to the current valorTotal.
     */
    public BigDecimal getvTotTrib() {
        return getValorImpostoFederal().add(getValorImpostoEstadual()).add(getValorImpostoMunicipal()).add(getValorImpostoImportado());
    }

    public boolean isSelecionado() {
        return selecionado;
    }

    public void inverteSelecao() {
        this.selecionado = !selecionado;
    }

    public void setSelecionado(boolean selecionado) {
        this.selecionado = selecionado;
    }

    /**
     * Each call replaces vendaProdutoUUID with a new value and logs it; the returned value is the
     * one now held by the item.
     */
    public UUID gerarUUID() {
        vendaProdutoUUID = UUIDUtil.gerarUUID();
        VeloLog.logInfo(vendaProdutoUUID);
        return vendaProdutoUUID;
    }

    public String getProdutoDesc() {
        // Rebuilt on every call, overwriting any value given to setProdutoDesc. A positive
        // discount adds a green "Desc." line; a non-empty seller name adds a seller span. The
        // seller span gets its own line break only when there is no discount; with a discount it
        // follows the discount span on the same line. A null valorDescontoTotal throws
        // NullPointerException.
        produtoDesc = produto
            + ((valorDescontoTotal.compareTo(BigDecimal.ZERO) == 1) ? ("<br>"
                + "<span style=\"font-family:Arial;font-size:8px;color:green\">"
                + "<em>Desc. R$ " + Global.formataValor.format(valorDescontoTotal) + "</em></span>") : "")
            + ((vendedor != null && !vendedor.equalsIgnoreCase(""))
                ? (((valorDescontoTotal.compareTo(BigDecimal.ZERO) < 1) ? "<br>" : "") + "<span style=\"font-family:Arial;font-size:8px;\">"
                + "<em>(Vend.: " + vendedor + ")</em></span>") : "");
        // The html wrapper makes Swing components render the line breaks and styled spans.
        return "<html>" + this.produtoDesc + "</html>";
    }

    /**
     * @param produtoDesc the produtoDesc to set
     */
    public void setProdutoDesc(String produtoDesc) {
        this.produtoDesc = produtoDesc;
    }

    /**
     * Adds the per-unit discount back to the unit price, so it should run only while the current
     * discount is still applied; the total is then recomputed without any discount.
     */
    public void limparDesconto() {
        this.valorUnitario = valorUnitario.add(valorDescontoUnitario);
        this.valorDescontoUnitario = BigDecimal.ZERO;
        this.valorDescontoTotal = BigDecimal.ZERO;
        atualizaValorTotal();
    }

    /**
     * Mirror of limparDesconto: takes the per-unit surcharge off the unit price, zeros both
     * surcharge fields and recomputes the total.
     */
    public void limparAcrescimo() {
        this.valorUnitario = valorUnitario.subtract(valorAcrescimoUnitario);
        this.valorAcrescimoUnitario = BigDecimal.ZERO;
        this.valorAcrescimoTotal = BigDecimal.ZERO;
        atualizaValorTotal();
    }

    /**
     * Stores the three values as given, with no rounding, and assigns valorUnitario directly, so
     * the positive-value check in setValorUnitario does not run.
     */
    public void lancarAcrescimo(BigDecimal valorAcrescimoUnitario, BigDecimal valorAcrescimoTotal, BigDecimal valorUnitario) {
        this.valorAcrescimoUnitario = valorAcrescimoUnitario;
        this.valorAcrescimoTotal = valorAcrescimoTotal;
        this.valorUnitario = valorUnitario;
        atualizaValorTotal();
    }

    public void lancarDesconto(BigDecimal valorDescontoUnitario, BigDecimal valorDescontoTotal, BigDecimal valorUnitario) {
        // Rounds step by step from four to three to two places. Discounts use HALF_DOWN: 0.12451
        // becomes 0.1245, then 0.124, then 0.12. The unit price uses HALF_UP: 0.12451 becomes
        // 0.1245, then 0.125, then 0.13.
        this.valorDescontoUnitario = valorDescontoUnitario.setScale(4, RoundingMode.HALF_DOWN).setScale(3, RoundingMode.HALF_DOWN).setScale(2, RoundingMode.HALF_DOWN);
        this.valorDescontoTotal = valorDescontoTotal.setScale(4, RoundingMode.HALF_DOWN).setScale(3, RoundingMode.HALF_DOWN).setScale(2, RoundingMode.HALF_DOWN);
        this.valorUnitario = valorUnitario.setScale(4, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
        atualizaValorTotal();
    }

    /**
     * The total is based on valorUnitarioOriginal, not valorUnitario, so discounts and surcharges
     * reach it only through their total fields; the result is not checked for being positive.
     */
    public void atualizaValorTotal() {
        // Example: original price 3.333 and quantity 3 give 9.999; adding 0 and subtracting 0.50
        // gives 9.499, which rounds step by step to 9.499 and then 9.50.
        valorTotal = valorUnitarioOriginal.multiply(quantidade);
        valorTotal = valorTotal.add(valorAcrescimoTotal).subtract(valorDescontoTotal).setScale(4, RoundingMode.HALF_UP)
            .setScale(3, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Uses vBC and the aliquota string; pIcms is not read here.
     */
    public void calculaValorIcms() {
        if (vBC != null && aliquota != null) {
            // Example: vBC 100.00 with aliquota "18" gives 1800.00 / 100 = 18.00, rounded to two
            // places HALF_UP; an aliquota that is not a number throws NumberFormatException.
            vIcmsOp = vBC.multiply(new BigDecimal(aliquota)).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        } else {
            vIcmsOp = BigDecimal.ZERO;
        }
    }

    public void setvBC(BigDecimal vBC) {
        this.vBC = vBC;
    }

    public BigDecimal getvBC() {
        return vBC;
    }

    public void setpIcms(BigDecimal pIcms) {
        this.pIcms = pIcms;
    }

    public BigDecimal getpIcms() {
        return pIcms;
    }

    public void setpCofins(BigDecimal pCofins) {
        this.pCofins = pCofins;
    }

    public BigDecimal getpCofins() {
        return pCofins;
    }

    public void setvCofins(BigDecimal vCofins) {
        this.vCofins = vCofins;
    }

    public BigDecimal getvCofins() {
        return vCofins;
    }

    public void setpPis(BigDecimal pPis) {
        this.pPis = pPis;
    }

    public BigDecimal getpPis() {
        return pPis;
    }

    public void setvPis(BigDecimal vPis) {
        this.vPis = vPis;
    }

    public BigDecimal getvPis() {
        return vPis;
    }

    public void setvBCPis(BigDecimal vBCPis) {
        this.vBCPis = vBCPis;
    }

    public BigDecimal getvBCPis() {
        return vBCPis;
    }

    public void setvBCCofins(BigDecimal vBCCofins) {
        this.vBCCofins = vBCCofins;
    }

    public BigDecimal getvBCCofins() {
        return vBCCofins;
    }

    public void setpRedBC(BigDecimal pRedBC) {
        this.pRedBC = pRedBC;
    }

    public BigDecimal getpRedBC() {
        return pRedBC;
    }

    public void setvFrete(BigDecimal vFrete) {
        this.vFrete = vFrete;
    }

    public BigDecimal getvFrete() {
        return vFrete;
    }

    public void setcProdANP(String cProdANP) {
        this.cProdANP = cProdANP;
    }

    public String getcProdANP() {
        return cProdANP;
    }

    public void setcBenef(String cBenef) {
        this.cBenef = cBenef;
    }

    public String getcBenef() {
        return cBenef;
    }

    public BigDecimal getvIcmsOp() {
        return vIcmsOp;
    }

    /**
     * Despite its name, this writes vIcmsOp, the same field that calculaValorIcms sets.
     */
    public void setvIcms(BigDecimal vIcmsOp) {
        this.vIcmsOp = vIcmsOp;
    }

    public BigDecimal getVICMSDeson() {
        return vICMSDeson;
    }

    public void setVICMSDeson(BigDecimal vICMSDeson) {
        this.vICMSDeson = vICMSDeson;
    }

    public int getMotivoDesoneracao() {
        return motivoDesoneracao;
    }

    public void setMotivoDesoneracao(int motivoDesoneracao) {
        this.motivoDesoneracao = motivoDesoneracao;
    }

    /**
     * On a value of zero or less the warning dialog is shown and then a RuntimeException is
     * thrown, leaving the old value in place.
     */
    public void setValorUnitario(BigDecimal valorUnitario) {
        if (validarValorUnitarioItem(valorUnitario)) {
            this.valorUnitario = valorUnitario;
        } else {
            throw new RuntimeException();
        }
    }

    public void setValorTotal(BigDecimal valorTotal) {
        if (validarValorTotalItem(valorTotal)) {
            this.valorTotal = valorTotal;
        } else {
            throw new RuntimeException();
        }
    }

    /**
     * Returns false for zero or negative values after showing the warning; a null argument throws
     * NullPointerException from compareTo.
     */
    public boolean validarValorUnitarioItem(BigDecimal valorUnitario) {
        if (valorUnitario.compareTo(BigDecimal.ZERO) <= 0) {
            String msg = "Valor unitário do item não pode ser igual ou menor que zero.";
            // showMessageDialog is modal, so the caller, and the exception that follows in the
            // constructors and setters, waits until the user dismisses the warning.
            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), msg, "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    public boolean validarValorTotalItem(BigDecimal valorTotal) {
        // Same rule as the unit value check: zero counts as invalid, so a free item cannot be
        // stored through the constructors or setValorTotal.
        if (valorTotal.compareTo(BigDecimal.ZERO) <= 0) {
            String msg = "Valor total do item não pode ser igual ou menor que zero.";
            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), msg, "Atenção", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

}
