/*
 * Carries the data of one receivable: a total, the discount and surcharge applied when finishing,
 * the change given, finished and partial flags, text fields, the customer, and lists of receipts
 * and installments. Both constructors end in the two-argument one, which also copies the
 * cash-register opening id from Global.caixaAbertura. That global must therefore be set before any
 * instance is built, or the constructor throws a NullPointerException. The other members only read
 * or replace fields, with no checks or derived values.
 */
package br.com.solravo.velopdv.model;

import br.com.solravo.velopdv.geral.Global;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ContaRecebimento extends Geral {

    private BigDecimal valorTotal = BigDecimal.ZERO;
    private BigDecimal descontoFinalizacao = BigDecimal.ZERO;
    private BigDecimal acrescimoFinalizacao = BigDecimal.ZERO;
    /**
     * Unlike the three amounts above it, the change starts as null, not zero, and stays null until
     * setValorTroco is called.
     */
    private BigDecimal valorTroco;
    private boolean finalizado;
    private String descricao;
    private String observacao;
    private String aberturaCaixaUnicoId;
    private Pessoa cliente;

    private boolean parcial;
    /**
     * Neither constructor fills this list, so getRecebimentos returns null until setRecebimentos
     * runs.
     */
    private List<VendaRecebimento> recebimentos;
    private List<ContaParcela> parcelas;

    public ContaRecebimento() {

        // Passes zero and a new mutable list, so a default instance has a non-null, empty
        // installment list that callers can add to.
        this(BigDecimal.ZERO, new ArrayList<>());
    }

    /**
     * The installments list is stored by reference, not copied, so later changes the caller makes
     * to it show up here and the reverse.
     */
    public ContaRecebimento(BigDecimal valorTotal, List<ContaParcela> parcelas) {

        this.valorTotal = valorTotal;
        this.parcelas = parcelas;
        // The opening id is read once, at construction, so it does not follow later changes to
        // Global.caixaAbertura unless setAberturaCaixaUnicoId is called.
        this.aberturaCaixaUnicoId = Global.caixaAbertura.getCaixaAberturaUnicoId();
    }

    public BigDecimal getValorTotal() {

        return valorTotal;
    }

    public void setValorTotal(BigDecimal valorTotal) {

        this.valorTotal = valorTotal;
    }

    public BigDecimal getDescontoFinalizacao() {

        return descontoFinalizacao;
    }

    public void setDescontoFinalizacao(BigDecimal descontoFinalizacao) {

        this.descontoFinalizacao = descontoFinalizacao;
    }

    public List<VendaRecebimento> getRecebimentos() {

        return recebimentos;
    }

    public void setRecebimentos(List<VendaRecebimento> recebimentos) {

        this.recebimentos = recebimentos;
    }

    public List<ContaParcela> getParcelas() {

        return parcelas;
    }

    public void setParcelas(List<ContaParcela> parcelas) {

        this.parcelas = parcelas;
    }

    public BigDecimal getValorTroco() {

        return valorTroco;
    }

    public void setValorTroco(BigDecimal valorTroco) {

        this.valorTroco = valorTroco;
    }

    public boolean isFinalizado() {

        return finalizado;
    }

    public void setFinalizado(boolean finalizado) {

        this.finalizado = finalizado;
    }

    public boolean isParcial() {

        return parcial;
    }

    public void setParcial(boolean parcial) {

        this.parcial = parcial;
    }

    public String getDescricao() {

        return descricao;
    }

    public void setDescricao(String descricao) {

        this.descricao = descricao;
    }

    public String getObservacao() {

        return observacao;
    }

    public void setObservacao(String observacao) {

        this.observacao = observacao;
    }

    public BigDecimal getAcrescimoFinalizacao() {

        return acrescimoFinalizacao;
    }

    public void setAcrescimoFinalizacao(BigDecimal acrescimoFinalizacao) {

        this.acrescimoFinalizacao = acrescimoFinalizacao;
    }

    public Pessoa getCliente() {

        return cliente;
    }

    public void setCliente(Pessoa cliente) {

        this.cliente = cliente;
    }

    public String getAberturaCaixaUnicoId() {

        return aberturaCaixaUnicoId;
    }

    public void setAberturaCaixaUnicoId(String aberturaCaixaUnicoId) {

        this.aberturaCaixaUnicoId = aberturaCaixaUnicoId;
    }

}
