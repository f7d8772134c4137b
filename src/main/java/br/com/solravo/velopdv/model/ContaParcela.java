/*
 * Models one installment of an account: due and emission dates as yyyy-MM-dd text, amounts as
 * BigDecimal, and carried totals, charges and display fields, all exposed through plain getters
 * and setters. The per-instance dateFormat converts between that text and java.util.Date, and the
 * formatted-due-date, overdue and days-late helpers all parse dataVencimento through it, so that
 * field must hold yyyy-MM-dd text before they are used. Three calculation methods split a received
 * amount in proportion to this installment's interest, discount or paid value against an account
 * total. Identity for equals and hashCode is contaParcelaUnicoId compared without regard to letter
 * case.
 */
package br.com.solravo.velopdv.model;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

public class ContaParcela {

    private String contaParcelaUnicoId;
    private String contaUnicoId;
    private String nomeRazaoSocial;
    private String cpfCnpj;
    private String observacao;
    private int operadoraId;
    private int isTipo;
    private int pessoaId;
    private int boletoId;
    private String descricao;
    private String categoria;
    private String centroCusto;
    private String documento;
    /**
     * Installment label as text, separate from the numeric numParcela; nothing in this class keeps
     * the two in step.
     */
    private String parcela;
    /**
     * Due date as text; the Date-based constructors and setter write it as yyyy-MM-dd, while the
     * String overloads store whatever they are given.
     */
    private String dataVencimento;
    private BigDecimal totalDesconto;
    private BigDecimal totalAcrescimo;
    /**
     * Read by getDataEmissaoFormatada, which expects yyyy-MM-dd text.
     */
    private String dataEmissao;
    private int isCompensado;
    private int isCancelado;
    private BigDecimal valorParcela;
    /**
     * The total fields, somaJuros and valorSaldo are only carried through their setters; no method
     * here derives them from the installment's own values.
     */
    private BigDecimal totalParcela;
    private BigDecimal totalValorPago;
    private BigDecimal totalJuros;
    private BigDecimal somaJuros;
    private BigDecimal valorSaldo;
    /**
     * Must be set before calculaValorPagoParcela is called, since that method divides it without a
     * null check.
     */
    private BigDecimal valorPago;
    /**
     * Filled by the constructors but not used by any calculation in this class.
     */
    private BigDecimal valorTaxaOperacao;
    /**
     * Must be set before calculaValorJurosParcela runs, because its comparison with zero
     * dereferences it; the same holds for valorDesconto and calculaValorDescontoParcela.
     */
    private BigDecimal valorJuros;
    private BigDecimal valorJurosPago;
    private BigDecimal valorDesconto;
    private BigDecimal valorDescontoPago;
    private int formaRecebimentoId;
    private int isSituacao;
    private String formaRecebimento;
    private int cadastroCaixaId;
    private String caixa;
    private int categoriaId;
    private int totalCategoriaCentroCusto;
    private int centroCustoId;
    private BigDecimal totalRecebido;
    private BigDecimal totalVencido;
    private BigDecimal totalDia;
    private BigDecimal totalFuturo;
    private BigDecimal totalCancelado;
    private int numParcela;
    private String codBarras;
    private int prazoRecebimentoId;
    private BigDecimal multaAtraso;
    private BigDecimal jurosAtraso;
    private int carenciaMulta;
    private int carenciaJuros;
    private String dataCompetencia;
    private int cartaoCaixaId;
    private int isControleCredito;
    private int tipoRegistro;
    private String registroUnicoId;
    private boolean selecionado;
    /**
     * Shared yyyy-MM-dd formatter for this instance; as a field initializer it runs before any
     * constructor body, so the Date constructors can already use it.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public ContaParcela() {

    }

    /**
     * Takes the due date already as text and stores it unchanged; every field not listed keeps its
     * default.
     */
    public ContaParcela(String dataVencimento, BigDecimal valorParcela, BigDecimal valorTaxaOperacao, int isCompensado, String documento) {
        this.dataVencimento = dataVencimento;
        this.isCompensado = isCompensado;
        this.valorParcela = valorParcela;
        this.valorTaxaOperacao = valorTaxaOperacao;
        this.documento = documento;
    }

    /**
     * Formats the Date through dateFormat into yyyy-MM-dd text, so any time of day is dropped; a
     * null Date throws from format and no object is built.
     */
    public ContaParcela(Date dataVencimento, BigDecimal valorParcela, BigDecimal valorTaxaOperacao, int isCompensado, String documento) {
        this.dataVencimento = dateFormat.format(dataVencimento);
        this.isCompensado = isCompensado;
        this.valorParcela = valorParcela;
        this.valorTaxaOperacao = valorTaxaOperacao;
        this.documento = documento;
    }

    /**
     * Same as the five-argument Date constructor, with operadoraId recorded as well.
     */
    public ContaParcela(Date dataVencimento, BigDecimal valorParcela, BigDecimal valorTaxaOperacao, int isCompensado, String documento, int operadoraId) {
        this.dataVencimento = dateFormat.format(dataVencimento);
        this.isCompensado = isCompensado;
        this.valorParcela = valorParcela;
        this.valorTaxaOperacao = valorTaxaOperacao;
        this.documento = documento;
        this.operadoraId = operadoraId;
    }

    /**
     * Reads only the selecionado entry, cast to String: "1" sets the flag, "0" clears it, and any
     * other text leaves it at its default false. All other fields keep their defaults. The entry
     * must be present and a String, because a missing key yields null and the equals call on it
     * then throws NullPointerException.
     */
    public ContaParcela(Hashtable contaParcela) {
        String strActive = (String) contaParcela.get("selecionado");
        if (strActive.equals("1")) {
            setSelecionado(true);
        } else if (strActive.equals("0")) {
            setSelecionado(false);
        }
    }

    public String getContaParcelaUnicoId() {
        return this.contaParcelaUnicoId;
    }

    public void setContaParcelaUnicoId(String contaParcelaUnicoId) {
        this.contaParcelaUnicoId = contaParcelaUnicoId;
    }

    public String getContaUnicoId() {
        return contaUnicoId;
    }

    public void setContaUnicoId(String contaUnicoId) {
        this.contaUnicoId = contaUnicoId;
    }

    public String getNomeRazaoSocial() {
        return nomeRazaoSocial;
    }

    public void setNomeRazaoSocial(String nomeRazaoSocial) {
        this.nomeRazaoSocial = nomeRazaoSocial;
    }

    public String getCpfCnpj() {
        return this.cpfCnpj;
    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public int getOperadoraId() {
        return operadoraId;
    }

    public void setOperadoraId(int operadoraId) {
        this.operadoraId = operadoraId;
    }

    public int getIsTipo() {
        return isTipo;
    }

    public void setIsTipo(int isTipo) {
        this.isTipo = isTipo;
    }

    public int getPessoaId() {
        return pessoaId;
    }

    public void setPessoaId(int pessoaId) {
        this.pessoaId = pessoaId;
    }

    public int getBoletoId() {
        return boletoId;
    }

    public void setBoletoId(int boletoId) {
        this.boletoId = boletoId;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getCentroCusto() {
        return centroCusto;
    }

    public void setCentroCusto(String centroCusto) {
        this.centroCusto = centroCusto;
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public String getParcela() {
        return parcela;
    }

    public void setParcela(String parcela) {
        this.parcela = parcela;
    }

    public String getDataVencimento() {
        return dataVencimento;
    }

    /**
     * Parses the stored text with dateFormat and formats it day first, so yyyy-MM-dd text becomes
     * dd/MM/yyyy.
     */
    public String getDataVencimentoFormatada() {
        try {
            return new SimpleDateFormat("dd/MM/yyyy").format(dateFormat.parse(this.dataVencimento));
        } catch (Exception ex) {
            // On any failure, including a null or unparsable due date, the stored text is returned
            // as is, which is null when nothing was set.
            return this.dataVencimento;
        }
    }

    /**
     * Overdue means the due date is strictly before today. Formatting and re-parsing new Date()
     * through dateFormat strips the current time and leaves today at midnight, so an installment
     * due today compares equal and is not overdue; comparing against the raw current time would
     * flag it as overdue from the first moment of its due day.
     */
    public boolean isVencida() {
        try {
            return dateFormat.parse(this.dataVencimento).before(dateFormat.parse(dateFormat.format(new Date())));
        } catch (Exception ex) {
            // A null or unparsable due date is reported as not overdue.
            return false;
        }
    }

    /**
     * Gives the due date at local midnight, or null when dataVencimento is null or cannot be
     * parsed, so callers have to check for null.
     */
    public Date getDataVencimentoDate() {
        try {
            return dateFormat.parse(this.dataVencimento);
        } catch (Exception ex) {
            return null;
        }

    }

    /**
     * Stores the Date as yyyy-MM-dd text; a null argument throws inside format, the empty catch
     * swallows it, and the previous due date stays in place.
     */
    public void setDataVencimento(Date dataVencimento) {
        try {
            this.dataVencimento = new SimpleDateFormat("yyyy-MM-dd").format(dataVencimento);
        } catch (Exception e) {
        }
    }

    /**
     * Stores the text as given without checking that it is in yyyy-MM-dd form, which the due-date
     * helpers rely on.
     */
    public void setDataVencimento(String dataVencimento) {
        this.dataVencimento = dataVencimento;
    }

    public BigDecimal getTotalDesconto() {
        return totalDesconto;
    }

    public void setTotalDesconto(BigDecimal totalDesconto) {
        this.totalDesconto = totalDesconto;
    }

    public BigDecimal getTotalAcrescimo() {
        return totalAcrescimo;
    }

    public void setTotalAcrescimo(BigDecimal totalAcrescimo) {
        this.totalAcrescimo = totalAcrescimo;
    }

    /**
     * Same conversion as for the due date, but with fresh formatter objects and reading
     * dataEmissao; any failure returns the stored text.
     */
    public String getDataEmissaoFormatada() {
        try {
            return new SimpleDateFormat("dd/MM/yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(this.dataEmissao));
        } catch (Exception ex) {
            return this.dataEmissao;
        }
    }

    public String getDataEmissao() {
        return dataEmissao;
    }

    public void setDataEmissao(String dataEmissao) {
        this.dataEmissao = dataEmissao;
    }

    public int getIsCompensado() {
        return isCompensado;
    }

    public void setIsCompensado(int isCompensado) {
        this.isCompensado = isCompensado;
    }

    public int getIsCancelado() {
        return isCancelado;
    }

    public void setIsCancelado(int isCancelado) {
        this.isCancelado = isCancelado;
    }

    public BigDecimal getValorParcela() {
        return valorParcela;
    }

    public void setValorParcela(BigDecimal valorParcela) {
        this.valorParcela = valorParcela;
    }

    public BigDecimal getTotalParcela() {
        return totalParcela;
    }

    public void setTotalParcela(BigDecimal totalParcela) {
        this.totalParcela = totalParcela;
    }

    public BigDecimal getTotalValorPago() {
        return totalValorPago;
    }

    public void setTotalValorPago(BigDecimal totalValorPago) {
        this.totalValorPago = totalValorPago;
    }

    public BigDecimal getTotalJuros() {
        return totalJuros;
    }

    public void setTotalJuros(BigDecimal totalJuros) {
        this.totalJuros = totalJuros;
    }

    public BigDecimal getSomaJuros() {
        return somaJuros;
    }

    public void setSomaJuros(BigDecimal somaJuros) {
        this.somaJuros = somaJuros;
    }

    public BigDecimal getValorSaldo() {
        return valorSaldo;
    }

    public void setValorSaldo(BigDecimal valorSaldo) {
        this.valorSaldo = valorSaldo;
    }

    public BigDecimal getValorPago() {
        return valorPago;
    }

    public void setValorPago(BigDecimal valorPago) {
        this.valorPago = valorPago;
    }

    public BigDecimal getValorTaxaOperacao() {
        return valorTaxaOperacao;
    }

    public void setValorTaxaOperacao(BigDecimal valorTaxaOperacao) {
        this.valorTaxaOperacao = valorTaxaOperacao;
    }

    public BigDecimal getValorJuros() {
        return valorJuros;
    }

    public void setValorJuros(BigDecimal valorJuros) {
        this.valorJuros = valorJuros;
    }

    public BigDecimal getValorJurosPago() {
        return valorJurosPago;
    }

    public void setValorJurosPago(BigDecimal valorJurosPago) {
        this.valorJurosPago = valorJurosPago;
    }

    public BigDecimal getValorDesconto() {
        return valorDesconto;
    }

    public void setValorDesconto(BigDecimal valorDesconto) {
        this.valorDesconto = valorDesconto;
    }

    public int getFormaRecebimentoId() {
        return formaRecebimentoId;
    }

    public void setFormaRecebimentoId(int formaRecebimentoId) {
        this.formaRecebimentoId = formaRecebimentoId;
    }

    public int getIsSituacao() {
        return isSituacao;
    }

    public void setIsSituacao(int isSituacao) {
        this.isSituacao = isSituacao;
    }

    public String getFormaRecebimento() {
        return formaRecebimento;
    }

    public void setFormaRecebimento(String formaRecebimento) {
        this.formaRecebimento = formaRecebimento;
    }

    public int getCadastroCaixaId() {
        return cadastroCaixaId;
    }

    public void setCadastroCaixaId(int cadastroCaixaId) {
        this.cadastroCaixaId = cadastroCaixaId;
    }

    public String getCaixa() {
        return caixa;
    }

    public void setCaixa(String caixa) {
        this.caixa = caixa;
    }

    public int getCategoriaId() {
        return this.categoriaId;
    }

    public void setCategoriaId(int categoriaId) {
        this.categoriaId = categoriaId;
    }

    public int getTotalCategoriaCentroCusto() {
        return totalCategoriaCentroCusto;
    }

    public void setTotalCategoriaCentroCusto(int totalCategoriaCentroCusto) {
        this.totalCategoriaCentroCusto = totalCategoriaCentroCusto;
    }

    public int getCentroCustoId() {
        return this.centroCustoId;
    }

    public void setCentroCustoId(int centroCustoId) {
        this.centroCustoId = centroCustoId;
    }

    public BigDecimal getTotalRecebido() {
        return totalRecebido;
    }

    public void setTotalRecebido(BigDecimal totalRecebido) {
        this.totalRecebido = totalRecebido;
    }

    public BigDecimal getTotalVencido() {
        return totalVencido;
    }

    public void setTotalVencido(BigDecimal totalVencido) {
        this.totalVencido = totalVencido;
    }

    public BigDecimal getTotalDia() {
        return totalDia;
    }

    public void setTotalDia(BigDecimal totalDia) {
        this.totalDia = totalDia;
    }

    public BigDecimal getTotalFuturo() {
        return totalFuturo;
    }

    public void setTotalFuturo(BigDecimal totalFuturo) {
        this.totalFuturo = totalFuturo;
    }

    public BigDecimal getTotalCancelado() {
        return totalCancelado;
    }

    public void setTotalCancelado(BigDecimal totalCancelado) {
        this.totalCancelado = totalCancelado;
    }

    public boolean isSelecionado() {
        return this.selecionado;
    }

    public void setSelecionado(boolean selecionado) {
        this.selecionado = selecionado;
    }

    public int getNumParcela() {
        return this.numParcela;
    }

    public void setNumParcela(int numParcela) {
        this.numParcela = numParcela;
    }

    public BigDecimal getValorDescontoPago() {
        return valorDescontoPago;
    }

    public void setValorDescontoPago(BigDecimal valorDescontoPago) {
        this.valorDescontoPago = valorDescontoPago;
    }

    public String getCodBarras() {
        return codBarras;
    }

    public void setCodBarras(String codBarras) {
        this.codBarras = codBarras;
    }

    public int getPrazoRecebimentoId() {
        return prazoRecebimentoId;
    }

    public void setPrazoRecebimentoId(int prazoRecebimentoId) {
        this.prazoRecebimentoId = prazoRecebimentoId;
    }

    public BigDecimal getMultaAtraso() {
        return multaAtraso;
    }

    public void setMultaAtraso(BigDecimal multaAtraso) {
        this.multaAtraso = multaAtraso;
    }

    public BigDecimal getJurosAtraso() {
        return jurosAtraso;
    }

    public void setJurosAtraso(BigDecimal jurosAtraso) {
        this.jurosAtraso = jurosAtraso;
    }

    public int getCarenciaMulta() {
        return carenciaMulta;
    }

    public void setCarenciaMulta(int carenciaMulta) {
        this.carenciaMulta = carenciaMulta;
    }

    public int getCarenciaJuros() {
        return carenciaJuros;
    }

    public void setCarenciaJuros(int carenciaJuros) {
        this.carenciaJuros = carenciaJuros;
    }

    public String getDataCompetencia() {
        return dataCompetencia;
    }

    public void setDataCompetencia(String dataCompetencia) {
        this.dataCompetencia = dataCompetencia;
    }

    public int getCartaoCaixaId() {
        return this.cartaoCaixaId;
    }

    public void setCartaoCaixaId(int cartaoCaixaId) {
        this.cartaoCaixaId = cartaoCaixaId;
    }

    public int getIsControleCredito() {
        return isControleCredito;
    }

    public void setIsControleCredito(int isControleCredito) {
        this.isControleCredito = isControleCredito;
    }

    public int getTipoRegistro() {
        return this.tipoRegistro;
    }

    public void setTipoRegistro(int tipoRegistro) {
        this.tipoRegistro = tipoRegistro;
    }

    public String getRegistroUnicoId() {
        return this.registroUnicoId;
    }

    public void setRegistroUnicoId(String registroUnicoId) {
        this.registroUnicoId = registroUnicoId;
    }

    /**
     * Gives the part of this installment's interest that matches valorRecebido out of
     * valorTotalConta: valorJuros divided by valorTotalConta, rounded half-up to 10 decimals,
     * times valorRecebido, rounded half-up to 2. For example interest 12.00 on a 300.00 total with
     * 100.00 received gives 0.0400000000 × 100.00 = 4.00. valorTotalConta must be non-zero, since
     * BigDecimal.divide throws ArithmeticException on a zero divisor.
     */
    public BigDecimal calculaValorJurosParcela(BigDecimal valorTotalConta, BigDecimal valorRecebido) {
        // compareTo yields 1 only when valorJuros is above zero, so zero or negative interest
        // skips the split and returns zero.
        if (this.valorJuros.compareTo(BigDecimal.ZERO) == 1) {
            return this.valorJuros.divide(valorTotalConta, 10, RoundingMode.HALF_UP).multiply(valorRecebido).setScale(2, RoundingMode.HALF_UP);
        } else {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Same proportional split and roundings applied to valorDesconto, again only when it is above
     * zero: a 5.00 discount on a 200.00 total with 50.00 received gives 0.0250000000 × 50.00 =
     * 1.25.
     */
    public BigDecimal calculaValorDescontoParcela(BigDecimal valorTotalConta, BigDecimal valorRecebido) {
        if (this.valorDesconto.compareTo(BigDecimal.ZERO) == 1) {
            return this.valorDesconto.divide(valorTotalConta, 10, RoundingMode.HALF_UP).multiply(valorRecebido).setScale(2, RoundingMode.HALF_UP);
        } else {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Splits valorPago with the same two roundings but without the positivity check, so a zero
     * valorPago gives 0.00 and a negative one gives a negative share. For example 90.00 paid of a
     * 270.00 total with 30.00 received: 90 / 270 rounds to 0.3333333333, times 30.00 is
     * 9.999999999, which rounds to 10.00.
     */
    public BigDecimal calculaValorPagoParcela(BigDecimal valorTotalConta, BigDecimal valorRecebido) {
        return this.valorPago.divide(valorTotalConta, 10, RoundingMode.HALF_UP).multiply(valorRecebido).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Counts whole days from the due date's midnight to now; TimeUnit conversion truncates, so 2
     * days and 9 hours of milliseconds give 2. A due date of today gives less than one day and a
     * future one a negative difference, and both return 0. dataVencimento must parse, because
     * getDataVencimentoDate returns null otherwise and the getTime call on it would throw.
     */
    public int diasEmAtraso() {
        long diff = TimeUnit.DAYS.convert(new Date().getTime() - this.getDataVencimentoDate().getTime(), TimeUnit.MILLISECONDS);
        if (diff <= 0) {
            return 0;
        }
        return (int) diff;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ContaParcela) || this.contaParcelaUnicoId == null) {
            return false;
        }
        return this.contaParcelaUnicoId.equalsIgnoreCase(((ContaParcela) obj).contaParcelaUnicoId);
    }

    @Override
    public int hashCode() {
        if (this.contaParcelaUnicoId == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < this.contaParcelaUnicoId.length(); i++) {
            // Upper-casing and then lower-casing each char folds case the way equalsIgnoreCase
            // compares characters; "Ab" and "aB" both give 31 × 97 + 98 = 3105.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(this.contaParcelaUnicoId.charAt(i)));
        }
        return h;
    }

}
