/*
 * Models one line item of a sale: product identity, quantity, prices, discount and surcharge
 * amounts, tax percentages and fiscal codes, plus HTML and text helpers for display in Swing. The
 * two constructors that take arguments, setValorUnitario and setValorTotal accept only values
 * greater than zero. On rejection they show a modal warning through validarValorUnitarioItem or
 * validarValorTotalItem, then throw a bare RuntimeException. Price changes go through
 * lancarDesconto, lancarAcrescimo, limparDesconto and limparAcrescimo, and each one ends by
 * calling atualizaValorTotal to rebuild valorTotal from valorUnitarioOriginal, quantidade and the
 * stored discount and surcharge totals. The approximate-tax getters return a stored positive
 * amount or derive one from valorTotal and a percentage, so read them only after the total is
 * current.
 */
package br.com.solravo.velopdv.model;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.util.UUIDUtil;
import br.com.solravo.velopdv.visual.PrincipalView;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.UUID;

import javax.swing.JOptionPane;

/**
 * Most BigDecimal fields start at BigDecimal.ZERO, so the arithmetic in atualizaValorTotal, the
 * tax getters and getProdutoDesc also works on an instance built with the no-argument constructor.
 * The BigDecimal fields without an initialiser stay null until a setter or calculaValorIcms
 * assigns them.
 */
public class VendaProduto {

    /**
     * Null until gerarUUID or setVendaProdutoUUID assigns it.
     */
    private UUID vendaProdutoUUID;
    private int numItem;
    private int produtoId;
    private int elevaUsuarioVendedorId;
    /**
     * After a discount this holds the net unit price, because limparDesconto restores the gross
     * price by adding valorDescontoUnitario back into it.
     */
    private BigDecimal valorUnitario = BigDecimal.ZERO;
    private BigDecimal valorTotal = BigDecimal.ZERO;
    private BigDecimal quantidade = BigDecimal.ZERO;
    private String descricao;
    private int produtoGradeId;
    /**
     * Gross unit price that atualizaValorTotal multiplies by quantidade, and the price that
     * getQuantidadeFormatada and getPrecoFormatado print.
     */
    private BigDecimal valorUnitarioOriginal = BigDecimal.ZERO;
    private BigDecimal precoVenda = BigDecimal.ZERO;
    private BigDecimal valorAcrescimoTotal = BigDecimal.ZERO;
    private int isTipoPreco;
    private BigDecimal precoCusto = BigDecimal.ZERO;
    private int produtoTabelaPrecoId;
    private int produtoTabelaPrecoEspecialId;
    /**
     * Defaults to 1 rather than 0, and the second constructor overwrites it with its argument.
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
    /**
     * Index into formataQtd, so only 0 to 4 are usable; any other value makes
     * getQuantidadeFormatada throw ArrayIndexOutOfBoundsException.
     */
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
    /**
     * Defaults to 1; no method in this class reads it.
     */
    private int isControleEstoque = 1;
    private String vendaUnicoId;
    private int elevaUsuarioId;
    private int elevaEmpresaId;
    private String descricaoItemGrid;
    private int elevaUsuarioDescontoId;
    private int elevaUsuarioCancelamentoId;
    private int isCancelado;
    private String dataCancelamento;
    private String horaCancelamento;
    /**
     * Percentage kept as text and parsed with new BigDecimal in calculaValorIcms, so it must use
     * '.' as its decimal separator.
     */
    private String aliquota;
    /**
     * A positive value here overrides the percentage-based estimate in getValorImpostoFederal.
     * Zero or null brings the estimate back; the same holds for the three fields below.
     */
    private BigDecimal valorImpostoFederal = BigDecimal.ZERO;
    private BigDecimal valorImpostoMunicipal = BigDecimal.ZERO;
    private BigDecimal valorImpostoEstadual = BigDecimal.ZERO;
    private BigDecimal valorImpostoImportado = BigDecimal.ZERO;
    private String cProdANP;
    private BigDecimal valorPartida = BigDecimal.ZERO;
    private String unidadeTributavel;
    private BigDecimal quantidadeTributavel = BigDecimal.ZERO;
    private String produtoDesc;
    private String cstCofins;
    /**
     * vCofins and pCofins have no zero default and stay null until set.
     */
    private BigDecimal vCofins;
    private BigDecimal pCofins;
    private String cstPis;
    private BigDecimal vPis = BigDecimal.ZERO;
    private BigDecimal pPis = BigDecimal.ZERO;
    private BigDecimal vBCPis = BigDecimal.ZERO;
    private BigDecimal vBCCofins = BigDecimal.ZERO;
    private BigDecimal vFrete = BigDecimal.ZERO;
    private BigDecimal vBC = BigDecimal.ZERO;
    private BigDecimal pRedBC = BigDecimal.ZERO;
    /**
     * Written by calculaValorIcms and by setvIcms, and read through getvIcmsOp.
     */
    private BigDecimal vIcmsOp;
    private BigDecimal pIcms;
    private BigDecimal adRemICMSRet;
    private String cBenef;

    /**
     * Element i shows exactly i decimal places, using the default locale's separator. For example,
     * casaDecimal 2 formats quantity 1.5 as 1.50. Jackson skips the field, so the formatters are
     * never serialized.
     */
    @JsonIgnore
    private final NumberFormat[] formataQtd =
        { new DecimalFormat( "#####0" ), new DecimalFormat( "#####0.0" ), new DecimalFormat( "#####0.00" ), new DecimalFormat( "#####0.000" ),
            new DecimalFormat( "#####0.0000" ) };
    /**
     * Prints at least two and at most four decimals: 12.5 becomes 12.50 and 3.14159 becomes
     * 3.1416.
     */
    @JsonIgnore
    private final NumberFormat formataDinheiro = new DecimalFormat( "#####0.00##" );
    /**
     * Not initialised, so it stays null until setVendaProdutoKit is called.
     */
    private List<VendaProdutoKit> vendaProdutoKit;

    private Produto produtoOrigem;

    /**
     * UI selection flag, flipped by inverteSelecao.
     */
    private boolean selecionado;

    private ProdutoSerial produtoSerial;

    private String serial;

    private int produtoSerialId;

    private int isSerial;

    private int produtoGrupoTributarioId;

    /**
     * Creates an item without the positive-value checks of the other constructors; every field
     * keeps its declared default.
     */
    public VendaProduto()
    {

    }

    /**
     * Checks the unit value first and stops there if it fails, because && short-circuits, so at
     * most one warning dialog appears. A null valorUnitario or valorTotal throws
     * NullPointerException inside the validators. Fields that are not assigned keep their
     * defaults.
     */
    public VendaProduto( int produtoId, int numItem, BigDecimal valorUnitario, BigDecimal valorTotal, BigDecimal quantidade, String produto )
    {
        if( validarValorUnitarioItem( valorUnitario ) && validarValorTotalItem( valorTotal ) )
        {
            this.produtoId = produtoId;
            this.valorUnitario = valorUnitario;
            this.valorTotal = valorTotal;
            this.quantidade = quantidade;
            this.produto = produto;
            this.numItem = numItem;
        }
        else
        {
            // Thrown with no message after the dialog has already told the user why.
            throw new RuntimeException();
        }
    }

    /**
     * The validation covers only valorUnitario and valorTotal; the other arguments,
     * valorUnitarioOriginal included, are stored exactly as given.
     */
    public VendaProduto( String vendaUnicoId, int produtoId, int elevaUsuarioVendedorId, BigDecimal valorUnitario, BigDecimal valorTotal, BigDecimal quantidade,
        int isCancelado, int produtoGradeId, BigDecimal valorUnitarioOriginal, int produtoEstoqueId, int vendaProdutoId, BigDecimal valorDescontoUnitario,
        String produto, String unidade, BigDecimal descontoMaximo, int casaDecimal, int isTipoPrecoOriginal )
    {
        if( validarValorUnitarioItem( valorUnitario ) && validarValorTotalItem( valorTotal ) )
        {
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
        }
        else
        {
            throw new RuntimeException();
        }

    }

    public BigDecimal getPercentualPreco()
    {
        // Returns zero when setPercentualPreco has stored null, so callers can do arithmetic
        // without a null check.
        return percentualPreco == null ? BigDecimal.ZERO : percentualPreco;
    }

    public BigDecimal getPrecoPromocao()
    {
        return precoPromocao == null ? BigDecimal.ZERO : precoPromocao;
    }

    /**
     * Builds "quantity unit x price". For example, casaDecimal 3, quantidade 2, unidade KG and
     * valorUnitarioOriginal 4.5 give "2.000 KG x 4.50". A null unidade is printed as the text
     * null.
     */
    public String getQuantidadeFormatada()
    {
        return formataQtd[casaDecimal].format( quantidade ) + " " + unidade + " x " + formataDinheiro.format( valorUnitarioOriginal );
    }

    public String getPrecoFormatado()
    {
        // Shows the gross price, not the discounted valorUnitario.
        return formataDinheiro.format( valorUnitarioOriginal );
    }

    public BigDecimal getValorImpostoFederal()
    {
        // BigDecimal.compareTo returns -1, 0 or 1, so >= 1 means strictly greater than zero.
        if( valorImpostoFederal != null && valorImpostoFederal.compareTo( BigDecimal.ZERO ) >= 1 )
        {
            return valorImpostoFederal;
        }
        else
        {
            // The rate is rounded to three decimals before it multiplies the total. For example,
            // valorTotal 50.00 and impostoFederal 13.45 give 0.1345, which rounds to 0.135, and
            // 50.00 × 0.135 = 6.75000 at scale 5. A null rate throws NullPointerException here.
            return valorTotal.multiply( impostoFederal.divide( new BigDecimal( 100 ), 3, RoundingMode.HALF_UP ) );
        }
    }

    public void setValorImpostoFederal( BigDecimal valorImpostoFederal )
    {
        this.valorImpostoFederal = valorImpostoFederal;
    }

    public BigDecimal getValorImpostoMunicipal()
    {
        if( valorImpostoMunicipal != null && valorImpostoMunicipal.compareTo( BigDecimal.ZERO ) >= 1 )
        {
            return valorImpostoMunicipal;
        }
        else
        {
            // Same estimate as the federal one, using impostoMunicipal.
            return valorTotal.multiply( impostoMunicipal.divide( new BigDecimal( 100 ), 3, RoundingMode.HALF_UP ) );
        }
    }

    public void setValorImpostoMunicipal( BigDecimal valorImpostoMunicipal )
    {
        this.valorImpostoMunicipal = valorImpostoMunicipal;
    }

    public BigDecimal getValorImpostoEstadual()
    {
        if( valorImpostoEstadual != null && valorImpostoEstadual.compareTo( BigDecimal.ZERO ) >= 1 )
        {
            return valorImpostoEstadual;
        }
        else
        {
            // Same estimate, using impostoEstadual.
            return valorTotal.multiply( impostoEstadual.divide( new BigDecimal( 100 ), 3, RoundingMode.HALF_UP ) );
        }
    }

    public void setValorImpostoEstadual( BigDecimal valorImpostoEstadual )
    {
        this.valorImpostoEstadual = valorImpostoEstadual;
    }

    public BigDecimal getValorImpostoImportado()
    {
        if( valorImpostoImportado != null && valorImpostoImportado.compareTo( BigDecimal.ZERO ) >= 1 )
        {
            return valorImpostoImportado;
        }
        else
        {
            // Same estimate, using impostoImportado.
            return valorTotal.multiply( impostoImportado.divide( new BigDecimal( 100 ), 3, RoundingMode.HALF_UP ) );
        }
    }

    public void setValorImpostoImportado( BigDecimal valorImpostoImportado )
    {
        this.valorImpostoImportado = valorImpostoImportado;
    }

    public void setQuantidadeTributavel( BigDecimal quantidadeTributavel )
    {
        this.quantidadeTributavel = quantidadeTributavel;
    }

    public BigDecimal getvTotTrib()
    {
        // Adds the four tax getters, so each part can be a stored amount or an estimate on its
        // own.
        return getValorImpostoFederal().add( getValorImpostoEstadual() ).add( getValorImpostoMunicipal() ).add( getValorImpostoImportado() );
    }

    public UUID getVendaProdutoUUID()
    {
        return vendaProdutoUUID;
    }

    public void setVendaProdutoUUID( UUID vendaProdutoUUID )
    {
        this.vendaProdutoUUID = vendaProdutoUUID;
    }

    public boolean isSelecionado()
    {
        return selecionado;
    }

    public void inverteSelecao()
    {
        // Flips the current state, so calling it twice restores the original selection.
        this.selecionado = !this.selecionado;
    }

    public void setSelecionado( boolean selecionado )
    {
        this.selecionado = selecionado;
    }

    public UUID gerarUUID()
    {
        // Each call replaces any UUID the item already had.
        vendaProdutoUUID = UUIDUtil.gerarUUID();

        VeloLog.logInfo( this.vendaProdutoUUID );

        return vendaProdutoUUID;
    }

    public String getProdutoDesc()
    {

        // Appends a small green "Desc. R$" line when valorDescontoTotal is above zero, and a
        // seller tag when vendedor is neither null nor empty. The seller tag gets its own <br>
        // only when there is no discount; otherwise it follows the discount span on the same line.
        // For example, product P with discount 1.50 and seller V1 gives P<br>[Desc. R$ 1.50
        // span][(Vend.: V1) span], where the amount is formatted by Global.formataValor. A null
        // valorDescontoTotal throws NullPointerException.
        produtoDesc = produto + ( valorDescontoTotal.compareTo( BigDecimal.ZERO ) == 1 ? "<br>" + "<span style=\"font-family:Arial;font-size:8px;color:green\"><em>"
            + "Desc. R$ " + Global.formataValor.format( valorDescontoTotal ) + "</em></span>" : "" ) + ( vendedor != null && !vendedor.equalsIgnoreCase( "" ) ? ( valorDescontoTotal.compareTo( BigDecimal.ZERO ) < 1 ? "<br>"
            : "" )
            + "<span style=" + "\"font-family:Arial;font-size:8px;\"><em>" + "(Vend.: " + vendedor + ")</em></span>" : "" );

        // The <html> wrapper makes Swing components render the markup. The field keeps the markup
        // without the wrapper, and any value set through setProdutoDesc is replaced.
        return "<html>" + produtoDesc + "</html>";
    }

    public void setProdutoDesc( String produtoDesc )
    {
        this.produtoDesc = produtoDesc;
    }

    public void limparDesconto()
    {
        // Undoes the last discount by adding the stored unit discount back. For example, a net
        // price of 9.00 with a unit discount of 1.00 returns to 10.00. A second call adds zero,
        // because the fields are cleared below.
        valorUnitario = valorUnitario.add( valorDescontoUnitario );
        this.valorDescontoUnitario = BigDecimal.ZERO;
        this.valorDescontoTotal = BigDecimal.ZERO;
        // Rebuilds the total without the discount; it starts from valorUnitarioOriginal, so the
        // surcharge still counts.
        atualizaValorTotal();
    }

    public void limparAcrescimo()
    {
        // Mirror of limparDesconto: it subtracts the stored unit surcharge from valorUnitario.
        valorUnitario = valorUnitario.subtract( valorAcrescimoUnitario );
        this.valorAcrescimoUnitario = BigDecimal.ZERO;
        this.valorAcrescimoTotal = BigDecimal.ZERO;
        atualizaValorTotal();
    }

    public void lancarAcrescimo( BigDecimal valorAcrescimoUnitario, BigDecimal valorAcrescimoTotal, BigDecimal valorUnitario )
    {
        // Stores the caller's values as they are, with no rounding and no positivity check on the
        // new unit price, which bypasses setValorUnitario.
        this.valorAcrescimoUnitario = valorAcrescimoUnitario;
        this.valorAcrescimoTotal = valorAcrescimoTotal;
        this.valorUnitario = valorUnitario;
        atualizaValorTotal();
    }

    /**
     * @param valorDescontoUnitario
     * @param valorDescontoTotal
     */
    public void lancarDesconto( BigDecimal valorDescontoUnitario, BigDecimal valorDescontoTotal, BigDecimal valorUnitario )
    {
        // Rounds in three steps, to 4, then 3, then 2 decimals, with ties going down. For example,
        // 0.1251 becomes 0.1251, then 0.125, then 0.12, whereas a single HALF_DOWN to two places
        // would give 0.13.
        this.valorDescontoUnitario = valorDescontoUnitario.setScale( 4, RoundingMode.HALF_DOWN ).setScale( 3, RoundingMode.HALF_DOWN ).setScale(
            2, RoundingMode.HALF_DOWN );
        this.valorDescontoTotal = valorDescontoTotal.setScale( 4, RoundingMode.HALF_DOWN ).setScale( 3, RoundingMode.HALF_DOWN ).setScale( 2,
            RoundingMode.HALF_DOWN );
        // The unit price is rounded in the same steps, with ties going up. For example, 1.2345
        // becomes 1.235 and then 1.24, whereas rounding straight to two places gives 1.23.
        // Assigning directly skips the check that setValorUnitario performs.
        this.valorUnitario = valorUnitario.setScale( 4, RoundingMode.HALF_UP ).setScale( 3, RoundingMode.HALF_UP ).setScale( 2,
            RoundingMode.HALF_UP );
        atualizaValorTotal();
    }

    public void atualizaValorTotal()
    {
        // Starts from the gross price. valorUnitario is already net of discount, so using it would
        // subtract the discount a second time through valorDescontoTotal.
        valorTotal = valorUnitarioOriginal.multiply( quantidade );
        // Adds the surcharge, subtracts the discount, then rounds HALF_UP to 4, 3 and 2 decimals.
        // For example, 3.333 × 3 = 9.999, minus 1.00 gives 8.999, which rounds to 9.00. Because
        // setValorTotal is not called, a discount larger than the gross amount leaves a zero or
        // negative total and shows no dialog.
        valorTotal = valorTotal.add( valorAcrescimoTotal ).subtract( valorDescontoTotal ).setScale( 4, RoundingMode.HALF_UP ).setScale( 3,
            RoundingMode.HALF_UP ).setScale( 2, RoundingMode.HALF_UP );
    }

    public void calculaValorIcms()
    {
        // A missing base or rate yields zero tax instead of an exception.
        if( vBC != null && aliquota != null )
        {
            // For example, vBC 100.00 and aliquota 18 give 1800.00 / 100 = 18.00, rounded HALF_UP
            // to two places. Text that new BigDecimal cannot parse throws NumberFormatException.
            vIcmsOp = vBC.multiply( new BigDecimal( aliquota ) ).divide( new BigDecimal( 100 ), 2, RoundingMode.HALF_UP );
        }
        else
        {
            vIcmsOp = BigDecimal.ZERO;
        }

    }

    /**
     * @return the numItem
     */
    public int getNumItem()
    {
        return numItem;
    }

    /**
     * @param numItem the numItem to set
     */
    public void setNumItem( int numItem )
    {
        this.numItem = numItem;
    }

    /**
     * @return the produtoId
     */
    public int getProdutoId()
    {
        return produtoId;
    }

    /**
     * @param produtoId the produtoId to set
     */
    public void setProdutoId( int produtoId )
    {
        this.produtoId = produtoId;
    }

    public int getElevaUsuarioVendedorId()
    {
        return elevaUsuarioVendedorId;
    }

    public void setElevaUsuarioVendedorId( int elevaUsuarioVendedorId )
    {
        this.elevaUsuarioVendedorId = elevaUsuarioVendedorId;
    }

    /**
     * @return the valorUnitario
     */
    public BigDecimal getValorUnitario()
    {
        return valorUnitario;
    }

    /**
     * @param valorUnitario the valorUnitario to set
     */
    public void setValorUnitario( BigDecimal valorUnitario )
    {
        // On a non-positive value, the validator shows its dialog before this throws, and the old
        // price is kept.
        if( !validarValorUnitarioItem( valorUnitario ) )
        {
            throw new RuntimeException();
        }
        else
        {
            this.valorUnitario = valorUnitario;
        }
    }

    /**
     * @return the valorTotal
     */
    public BigDecimal getValorTotal()
    {
        return valorTotal;
    }

    /**
     * @param valorTotal the valorTotal to set
     */
    public void setValorTotal( BigDecimal valorTotal )
    {
        // Same guard as setValorUnitario, applied to the line total.
        if( !validarValorTotalItem( valorTotal ) )
        {
            throw new RuntimeException();
        }
        else
        {
            this.valorTotal = valorTotal;
        }
    }

    /**
     * @return the quantidade
     */
    public BigDecimal getQuantidade()
    {
        return quantidade;
    }

    /**
     * @param quantidade the quantidade to set
     */
    public void setQuantidade( BigDecimal quantidade )
    {
        // Stored without checks; valorTotal does not change until atualizaValorTotal runs.
        this.quantidade = quantidade;
    }

    /**
     * @return the descricao
     */
    public String getDescricao()
    {
        return descricao;
    }

    /**
     * @param descricao the descricao to set
     */
    public void setDescricao( String descricao )
    {
        this.descricao = descricao;
    }

    /**
     * @return the produtoGradeId
     */
    public int getProdutoGradeId()
    {
        return produtoGradeId;
    }

    /**
     * @param produtoGradeId the produtoGradeId to set
     */
    public void setProdutoGradeId( int produtoGradeId )
    {
        this.produtoGradeId = produtoGradeId;
    }

    /**
     * @return the valorUnitarioOriginal
     */
    public BigDecimal getValorUnitarioOriginal()
    {
        return valorUnitarioOriginal;
    }

    /**
     * @param valorUnitarioOriginal the valorUnitarioOriginal to set
     */
    public void setValorUnitarioOriginal( BigDecimal valorUnitarioOriginal )
    {
        // Changing this alters the base of the next atualizaValorTotal and the price shown in the
        // formatted strings.
        this.valorUnitarioOriginal = valorUnitarioOriginal;
    }

    /**
     * @return the precoVenda
     */
    public BigDecimal getPrecoVenda()
    {
        return precoVenda;
    }

    /**
     * @param precoVenda the precoVenda to set
     */
    public void setPrecoVenda( BigDecimal precoVenda )
    {
        this.precoVenda = precoVenda;
    }

    /**
     * @return the valorAcrescimoTotal
     */
    public BigDecimal getValorAcrescimoTotal()
    {
        return valorAcrescimoTotal;
    }

    /**
     * @param valorAcrescimoTotal the valorAcrescimoTotal to set
     */
    public void setValorAcrescimoTotal( BigDecimal valorAcrescimoTotal )
    {
        // A direct assignment with no rounding and no recalculation, unlike lancarAcrescimo.
        this.valorAcrescimoTotal = valorAcrescimoTotal;
    }

    /**
     * @return the isTipoPreco
     */
    public int getIsTipoPreco()
    {
        return isTipoPreco;
    }

    /**
     * @param isTipoPreco the isTipoPreco to set
     */
    public void setIsTipoPreco( int isTipoPreco )
    {
        this.isTipoPreco = isTipoPreco;
    }

    /**
     * @return the precoCusto
     */
    public BigDecimal getPrecoCusto()
    {
        return precoCusto;
    }

    /**
     * @param precoCusto the precoCusto to set
     */
    public void setPrecoCusto( BigDecimal precoCusto )
    {
        this.precoCusto = precoCusto;
    }

    /**
     * @return the produtoTabelaPrecoId
     */
    public int getProdutoTabelaPrecoId()
    {
        return produtoTabelaPrecoId;
    }

    /**
     * @param produtoTabelaPrecoId the produtoTabelaPrecoId to set
     */
    public void setProdutoTabelaPrecoId( int produtoTabelaPrecoId )
    {
        this.produtoTabelaPrecoId = produtoTabelaPrecoId;
    }

    /**
     * @return the produtoTabelaPrecoEspecialId
     */
    public int getProdutoTabelaPrecoEspecialId()
    {
        return produtoTabelaPrecoEspecialId;
    }

    /**
     * @param produtoTabelaPrecoEspecialId the produtoTabelaPrecoEspecialId to set
     */
    public void setProdutoTabelaPrecoEspecialId( int produtoTabelaPrecoEspecialId )
    {
        this.produtoTabelaPrecoEspecialId = produtoTabelaPrecoEspecialId;
    }

    /**
     * @return the produtoEstoqueId
     */
    public int getProdutoEstoqueId()
    {
        return produtoEstoqueId;
    }

    /**
     * @param produtoEstoqueId the produtoEstoqueId to set
     */
    public void setProdutoEstoqueId( int produtoEstoqueId )
    {
        this.produtoEstoqueId = produtoEstoqueId;
    }

    /**
     * @return the isTipoTabelaPreco
     */
    public int getIsTipoTabelaPreco()
    {
        return isTipoTabelaPreco;
    }

    /**
     * @param isTipoTabelaPreco the isTipoTabelaPreco to set
     */
    public void setIsTipoTabelaPreco( int isTipoTabelaPreco )
    {
        this.isTipoTabelaPreco = isTipoTabelaPreco;
    }

    /**
     * @return the precoMinimo
     */
    public BigDecimal getPrecoMinimo()
    {
        return precoMinimo;
    }

    /**
     * @param precoMinimo the precoMinimo to set
     */
    public void setPrecoMinimo( BigDecimal precoMinimo )
    {
        this.precoMinimo = precoMinimo;
    }

    /**
     * @return the vendaProdutoId
     */
    public int getVendaProdutoId()
    {
        return vendaProdutoId;
    }

    /**
     * @param vendaProdutoId the vendaProdutoId to set
     */
    public void setVendaProdutoId( int vendaProdutoId )
    {
        this.vendaProdutoId = vendaProdutoId;
    }

    /**
     * @return the valorDescontoUnitario
     */
    public BigDecimal getValorDescontoUnitario()
    {
        return valorDescontoUnitario;
    }

    /**
     * @param valorDescontoUnitario the valorDescontoUnitario to set
     */
    public void setValorDescontoUnitario( BigDecimal valorDescontoUnitario )
    {
        this.valorDescontoUnitario = valorDescontoUnitario;
    }

    /**
     * @return the valorAcrescimoUnitario
     */
    public BigDecimal getValorAcrescimoUnitario()
    {
        return valorAcrescimoUnitario;
    }

    /**
     * @param valorAcrescimoUnitario the valorAcrescimoUnitario to set
     */
    public void setValorAcrescimoUnitario( BigDecimal valorAcrescimoUnitario )
    {
        this.valorAcrescimoUnitario = valorAcrescimoUnitario;
    }

    /**
     * @return the valorDescontoTotal
     */
    public BigDecimal getValorDescontoTotal()
    {
        return valorDescontoTotal;
    }

    /**
     * @param valorDescontoTotal the valorDescontoTotal to set
     */
    public void setValorDescontoTotal( BigDecimal valorDescontoTotal )
    {
        // A direct assignment with no rounding and no recalculation, unlike lancarDesconto.
        // getProdutoDesc and atualizaValorTotal read it, so a null value makes both throw.
        this.valorDescontoTotal = valorDescontoTotal;
    }

    /**
     * @return the unidade
     */
    public String getUnidade()
    {
        return unidade;
    }

    /**
     * @param unidade the unidade to set
     */
    public void setUnidade( String unidade )
    {
        this.unidade = unidade;
    }

    /**
     * @return the descontoMaximo
     */
    public BigDecimal getDescontoMaximo()
    {
        return descontoMaximo;
    }

    /**
     * @param descontoMaximo the descontoMaximo to set
     */
    public void setDescontoMaximo( BigDecimal descontoMaximo )
    {
        this.descontoMaximo = descontoMaximo;
    }

    /**
     * @return the casaDecimal
     */
    public int getCasaDecimal()
    {
        return casaDecimal;
    }

    /**
     * @param casaDecimal the casaDecimal to set
     */
    public void setCasaDecimal( int casaDecimal )
    {
        // Valid range is 0 to 4, the indexes of formataQtd.
        this.casaDecimal = casaDecimal;
    }

    /**
     * @return the isPromocao
     */
    public int getIsPromocao()
    {
        return isPromocao;
    }

    /**
     * @param isPromocao the isPromocao to set
     */
    public void setIsPromocao( int isPromocao )
    {
        this.isPromocao = isPromocao;
    }

    /**
     * @return the cfop
     */
    public String getCfop()
    {
        return cfop;
    }

    /**
     * @param cfop the cfop to set
     */
    public void setCfop( String cfop )
    {
        this.cfop = cfop;
    }

    /**
     * @return the aliquotaIcms
     */
    public BigDecimal getAliquotaIcms()
    {
        return aliquotaIcms;
    }

    /**
     * @param aliquotaIcms the aliquotaIcms to set
     */
    public void setAliquotaIcms( BigDecimal aliquotaIcms )
    {
        this.aliquotaIcms = aliquotaIcms;
    }

    /**
     * @return the cstCsosn
     */
    public String getCstCsosn()
    {
        return cstCsosn;
    }

    /**
     * @param cstCsosn the cstCsosn to set
     */
    public void setCstCsosn( String cstCsosn )
    {
        this.cstCsosn = cstCsosn;
    }

    /**
     * @return the cstOrigem
     */
    public String getCstOrigem()
    {
        return cstOrigem;
    }

    /**
     * @param cstOrigem the cstOrigem to set
     */
    public void setCstOrigem( String cstOrigem )
    {
        this.cstOrigem = cstOrigem;
    }

    /**
     * @return the ncm
     */
    public String getNcm()
    {
        return ncm;
    }

    /**
     * @param ncm the ncm to set
     */
    public void setNcm( String ncm )
    {
        this.ncm = ncm;
    }

    /**
     * @return the cest
     */
    public String getCest()
    {
        return cest;
    }

    /**
     * @param cest the cest to set
     */
    public void setCest( String cest )
    {
        this.cest = cest;
    }

    /**
     * @return the codBarras
     */
    public String getCodBarras()
    {
        return codBarras;
    }

    /**
     * @param codBarras the codBarras to set
     */
    public void setCodBarras( String codBarras )
    {
        this.codBarras = codBarras;
    }

    /**
     * @return the isTipoPrecoOriginal
     */
    public int getIsTipoPrecoOriginal()
    {
        return isTipoPrecoOriginal;
    }

    /**
     * @param isTipoPrecoOriginal the isTipoPrecoOriginal to set
     */
    public void setIsTipoPrecoOriginal( int isTipoPrecoOriginal )
    {
        this.isTipoPrecoOriginal = isTipoPrecoOriginal;
    }

    /**
     * @return the isSituacao
     */
    public int getIsSituacao()
    {
        return isSituacao;
    }

    /**
     * @param isSituacao the isSituacao to set
     */
    public void setIsSituacao( int isSituacao )
    {
        this.isSituacao = isSituacao;
    }

    /**
     * @return the motivoCancelamento
     */
    public String getMotivoCancelamento()
    {
        return motivoCancelamento;
    }

    /**
     * @param motivoCancelamento the motivoCancelamento to set
     */
    public void setMotivoCancelamento( String motivoCancelamento )
    {
        this.motivoCancelamento = motivoCancelamento;
    }

    /**
     * @return the produto
     */
    public String getProduto()
    {
        return produto;
    }

    /**
     * @param produto the produto to set
     */
    public void setProduto( String produto )
    {
        this.produto = produto;
    }

    /**
     * @return the vendedor
     */
    public String getVendedor()
    {
        return vendedor;
    }

    /**
     * @param vendedor the vendedor to set
     */
    public void setVendedor( String vendedor )
    {
        this.vendedor = vendedor;
    }

    /**
     * @return the impostoFederal
     */
    public BigDecimal getImpostoFederal()
    {
        return impostoFederal;
    }

    /**
     * @param impostoFederal the impostoFederal to set
     */
    public void setImpostoFederal( BigDecimal impostoFederal )
    {
        // Percentage used by getValorImpostoFederal only when no positive valorImpostoFederal is
        // stored. Setting null makes that fallback throw NullPointerException; the same holds for
        // the three rate setters below.
        this.impostoFederal = impostoFederal;
    }

    /**
     * @return the impostoEstadual
     */
    public BigDecimal getImpostoEstadual()
    {
        return impostoEstadual;
    }

    /**
     * @param impostoEstadual the impostoEstadual to set
     */
    public void setImpostoEstadual( BigDecimal impostoEstadual )
    {
        this.impostoEstadual = impostoEstadual;
    }

    /**
     * @return the impostoMunicipal
     */
    public BigDecimal getImpostoMunicipal()
    {
        return impostoMunicipal;
    }

    /**
     * @param impostoMunicipal the impostoMunicipal to set
     */
    public void setImpostoMunicipal( BigDecimal impostoMunicipal )
    {
        this.impostoMunicipal = impostoMunicipal;
    }

    /**
     * @return the impostoImportado
     */
    public BigDecimal getImpostoImportado()
    {
        return impostoImportado;
    }

    /**
     * @param impostoImportado the impostoImportado to set
     */
    public void setImpostoImportado( BigDecimal impostoImportado )
    {
        this.impostoImportado = impostoImportado;
    }

    /**
     * @return the isControleEstoque
     */
    public int getIsControleEstoque()
    {
        return isControleEstoque;
    }

    /**
     * @param isControleEstoque the isControleEstoque to set
     */
    public void setIsControleEstoque( int isControleEstoque )
    {
        this.isControleEstoque = isControleEstoque;
    }

    /**
     * @return the vendaUnicoId
     */
    public String getVendaUnicoId()
    {
        return vendaUnicoId;
    }

    /**
     * @param vendaUnicoId the vendaUnicoId to set
     */
    public void setVendaUnicoId( String vendaUnicoId )
    {
        this.vendaUnicoId = vendaUnicoId;
    }

    /**
     * @return the elevaUsuarioId
     */
    public int getElevaUsuarioId()
    {
        return elevaUsuarioId;
    }

    /**
     * @param elevaUsuarioId the elevaUsuarioId to set
     */
    public void setElevaUsuarioId( int elevaUsuarioId )
    {
        this.elevaUsuarioId = elevaUsuarioId;
    }

    /**
     * @return the elevaEmpresaId
     */
    public int getElevaEmpresaId()
    {
        return elevaEmpresaId;
    }

    /**
     * @param elevaEmpresaId the elevaEmpresaId to set
     */
    public void setElevaEmpresaId( int elevaEmpresaId )
    {
        this.elevaEmpresaId = elevaEmpresaId;
    }

    /**
     * @return the descricaoItemGrid
     */
    public String getDescricaoItemGrid()
    {
        return descricaoItemGrid;
    }

    /**
     * @param descricaoItemGrid the descricaoItemGrid to set
     */
    public void setDescricaoItemGrid( String descricaoItemGrid )
    {
        this.descricaoItemGrid = descricaoItemGrid;
    }

    /**
     * @return the elevaUsuarioDescontoId
     */
    public int getElevaUsuarioDescontoId()
    {
        return elevaUsuarioDescontoId;
    }

    /**
     * @param elevaUsuarioDescontoId the elevaUsuarioDescontoId to set
     */
    public void setElevaUsuarioDescontoId( int elevaUsuarioDescontoId )
    {
        this.elevaUsuarioDescontoId = elevaUsuarioDescontoId;
    }

    /**
     * @return the elevaUsuarioCancelamentoId
     */
    public int getElevaUsuarioCancelamentoId()
    {
        return elevaUsuarioCancelamentoId;
    }

    /**
     * @param elevaUsuarioCancelamentoId the elevaUsuarioCancelamentoId to set
     */
    public void setElevaUsuarioCancelamentoId( int elevaUsuarioCancelamentoId )
    {
        this.elevaUsuarioCancelamentoId = elevaUsuarioCancelamentoId;
    }

    /**
     * @return the isCancelado
     */
    public int getIsCancelado()
    {
        return isCancelado;
    }

    /**
     * @param isCancelado the isCancelado to set
     */
    public void setIsCancelado( int isCancelado )
    {
        this.isCancelado = isCancelado;
    }

    /**
     * @return the dataCancelamento
     */
    public String getDataCancelamento()
    {
        return dataCancelamento;
    }

    /**
     * @param dataCancelamento the dataCancelamento to set
     */
    public void setDataCancelamento( String dataCancelamento )
    {
        this.dataCancelamento = dataCancelamento;
    }

    /**
     * @return the horaCancelamento
     */
    public String getHoraCancelamento()
    {
        return horaCancelamento;
    }

    /**
     * @param horaCancelamento the horaCancelamento to set
     */
    public void setHoraCancelamento( String horaCancelamento )
    {
        this.horaCancelamento = horaCancelamento;
    }

    /**
     * @return the aliquota
     */
    public String getAliquota()
    {
        return aliquota;
    }

    /**
     * @param aliquota the aliquota to set
     */
    public void setAliquota( String aliquota )
    {
        // Read by calculaValorIcms, which parses it on each call.
        this.aliquota = aliquota;
    }

    public String getcProdANP()
    {
        return cProdANP;
    }

    public void setcProdANP( String cProdANP )
    {
        this.cProdANP = cProdANP;
    }

    public BigDecimal getValorPartida()
    {
        return valorPartida;
    }

    public void setValorPartida( BigDecimal valorPartida )
    {
        this.valorPartida = valorPartida;
    }

    public String getUnidadeTributavel()
    {
        return unidadeTributavel;
    }

    public void setUnidadeTributavel( String unidadeTributavel )
    {
        this.unidadeTributavel = unidadeTributavel;
    }

    public String getCstCofins()
    {
        return cstCofins;
    }

    public void setCstCofins( String cstCofins )
    {
        this.cstCofins = cstCofins;
    }

    public BigDecimal getvCofins()
    {
        return vCofins;
    }

    public void setvCofins( BigDecimal vCofins )
    {
        this.vCofins = vCofins;
    }

    public BigDecimal getpCofins()
    {
        return pCofins;
    }

    public void setpCofins( BigDecimal pCofins )
    {
        this.pCofins = pCofins;
    }

    public String getCstPis()
    {
        return cstPis;
    }

    public void setCstPis( String cstPis )
    {
        this.cstPis = cstPis;
    }

    public BigDecimal getvPis()
    {
        return vPis;
    }

    public void setvPis( BigDecimal vPis )
    {
        this.vPis = vPis;
    }

    public BigDecimal getpPis()
    {
        return pPis;
    }

    public void setpPis( BigDecimal pPis )
    {
        this.pPis = pPis;
    }

    public BigDecimal getvBCPis()
    {
        return vBCPis;
    }

    public void setvBCPis( BigDecimal vBCPis )
    {
        this.vBCPis = vBCPis;
    }

    public BigDecimal getvBCCofins()
    {
        return vBCCofins;
    }

    public void setvBCCofins( BigDecimal vBCCofins )
    {
        this.vBCCofins = vBCCofins;
    }

    public BigDecimal getvFrete()
    {
        return vFrete;
    }

    public void setvFrete( BigDecimal vFrete )
    {
        this.vFrete = vFrete;
    }

    public BigDecimal getvBC()
    {
        return vBC;
    }

    public void setvBC( BigDecimal vBC )
    {
        // With vBC null, calculaValorIcms stores zero.
        this.vBC = vBC;
    }

    public BigDecimal getpRedBC()
    {
        return pRedBC;
    }

    public void setpRedBC( BigDecimal pRedBC )
    {
        this.pRedBC = pRedBC;
    }

    public BigDecimal getvIcmsOp()
    {
        return vIcmsOp;
    }

    public void setvIcms( BigDecimal vIcmsOp )
    {
        // Writes the same field that calculaValorIcms sets, so whichever runs last wins.
        this.vIcmsOp = vIcmsOp;
    }

    public BigDecimal getAdRemICMSRet()
    {
        return adRemICMSRet;
    }

    public void setAdRemICMSRet( BigDecimal adRemICMSRet )
    {
        this.adRemICMSRet = adRemICMSRet;
    }

    public String getcBenef()
    {
        return cBenef;
    }

    public void setcBenef( String cBenef )
    {
        this.cBenef = cBenef;
    }

    public List<VendaProdutoKit> getVendaProdutoKit()
    {
        return vendaProdutoKit;
    }

    public void setVendaProdutoKit( List<VendaProdutoKit> vendaProdutoKit )
    {
        this.vendaProdutoKit = vendaProdutoKit;
    }

    public Produto getProdutoOrigem()
    {
        return produtoOrigem;
    }

    public void setProdutoOrigem( Produto produtoOrigem )
    {
        this.produtoOrigem = produtoOrigem;
    }

    public ProdutoSerial getProdutoSerial()
    {
        return produtoSerial;
    }

    public void setProdutoSerial( ProdutoSerial produtoSerial )
    {
        this.produtoSerial = produtoSerial;
    }

    public String getSerial()
    {
        return serial;
    }

    public void setSerial( String serial )
    {
        this.serial = serial;
    }

    public int getProdutoSerialId()
    {
        return produtoSerialId;
    }

    public void setProdutoSerialId( int produtoSerialId )
    {
        this.produtoSerialId = produtoSerialId;
    }

    public int getIsSerial()
    {
        return isSerial;
    }

    public void setIsSerial( int isSerial )
    {
        this.isSerial = isSerial;
    }

    public int getProdutoGrupoTributarioId()
    {
        return produtoGrupoTributarioId;
    }

    public void setProdutoGrupoTributarioId( int produtoGrupoTributarioId )
    {
        this.produtoGrupoTributarioId = produtoGrupoTributarioId;
    }

    public void setPercentualPreco( BigDecimal percentualPreco )
    {
        // Accepts null; getPercentualPreco then reports zero.
        this.percentualPreco = percentualPreco;
    }

    public void setPrecoPromocao( BigDecimal precoPromocao )
    {
        // Accepts null; getPrecoPromocao then reports zero.
        this.precoPromocao = precoPromocao;
    }

    public BigDecimal getQuantidadeTributavel()
    {
        return quantidadeTributavel;
    }

    public boolean validarValorUnitarioItem( BigDecimal valorUnitario )
    {
        // Rejects zero and negatives, so 0.00 fails and 0.01 passes. A null argument throws
        // NullPointerException before any dialog.
        if( valorUnitario.compareTo( BigDecimal.ZERO ) <= 0 )
        {
            String msg = "Valor unitário do item não pode ser igual ou menor que zero.";
            // showMessageDialog is modal and blocks the calling thread until the user dismisses
            // it, so every failed check interrupts the user.
            JOptionPane.showMessageDialog( PrincipalView.getPrincipal(), msg, "Atenção", JOptionPane.WARNING_MESSAGE );
            return false;
        }

        return true;
    }

    public BigDecimal getpIcms()
    {
        return pIcms;
    }

    public void setpIcms( BigDecimal pIcms )
    {
        this.pIcms = pIcms;
    }

    public boolean validarValorTotalItem( BigDecimal valorTotal )
    {
        // Same rule as the unit-value check: the total must be strictly positive.
        if( valorTotal.compareTo( BigDecimal.ZERO ) <= 0 )
        {
            String msg = "Valor total do item não pode ser igual ou menor que zero.";
            // Modal warning with the main window as parent; it returns only after the user closes
            // it.
            JOptionPane.showMessageDialog( PrincipalView.getPrincipal(), msg, "Atenção", JOptionPane.WARNING_MESSAGE );
            return false;
        }

        return true;
    }
}
