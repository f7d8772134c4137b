/*
 * Holds one account record as a plain mutable bean: identifiers, the party name, amounts as
 * BigDecimal, dates kept as text, and the list of ContaParcela installments that belong to it.
 * Every field is read and written through its own getter and setter with no validation, so callers
 * may fill it in any order. Unset numbers stay 0, unset objects stay null, and the selection flag
 * starts false. The only derived value is getDataEmissaoFormatada, which turns the stored
 * yyyy-MM-dd emission date into dd/MM/yyyy text for display.
 */
package br.com.solravo.velopdv.model;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;

public class Conta {

    private String cupom;
    private String nomeRazaoSocial;
    /**
     * Emission date kept as text; getDataEmissaoFormatada expects it in yyyy-MM-dd form and
     * otherwise hands it back unchanged.
     */
    private String dataEmissao;
    /**
     * Total amount; null until the two-argument constructor or setValor fills it.
     */
    private BigDecimal valor;
    /**
     * Installment count as a plain int; nothing in this class checks it against the size of
     * contaParcela.
     */
    private int numParcelas;
    private String contaUnicoId;
    private int pessoaId;
    private String registroUnicoId;
    private String descricao;
    private int isTipo;
    private int elevaUsuarioId;
    /**
     * Registration date and time are stored as separate strings, and no format is enforced for
     * either.
     */
    private String dataCadastro;
    private String horaCadastro;
    private String observacao;
    private int formaRecebimentoId;
    private int cadastroCaixaId;
    private int prazoRecebimentoId;
    private BigDecimal valorJurosPrazo;
    /**
     * Kept as free text; unlike dataEmissao, no method here parses it.
     */
    private String dataCompetencia;
    private int tipoRegistro;
    private int elevaEmpresaId;
    private int isTipoParcelamento;
    private int cartaoCaixaId;
    private int categoriaReceitaId;
    /**
     * Text label carried alongside categoriaReceitaId; nothing here keeps the id and the label in
     * step, and the same holds for centroCusto and centroCustoId.
     */
    private String categoriaReceita;
    private int centroCustoId;
    private String centroCusto;
    /**
     * Installments of this account; null until setContaParcela is called.
     */
    private List<ContaParcela> contaParcela;
    /**
     * Starts false for every new object, and neither constructor changes it.
     */
    private boolean selecionado = false;

    public Conta() {
    }

    /**
     * Fills only the amount and the identifier; every other field keeps its default of 0, null or
     * false.
     */
    public Conta(BigDecimal valor, String contaUnicoId) {
        this.valor = valor;
        this.contaUnicoId = contaUnicoId;
    }

    public String getCupom() {
        return cupom;
    }

    public void setCupom(String cupom) {
        this.cupom = cupom;
    }

    public String getNomeRazaoSocial() {
        return this.nomeRazaoSocial;
    }

    public void setNomeRazaoSocial(String nomeRazaoSocial) {
        this.nomeRazaoSocial = nomeRazaoSocial;
    }

    public String getDataEmissao() {
        return dataEmissao;
    }

    public void setDataEmissao(String dataEmissao) {
        this.dataEmissao = dataEmissao;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public int getNumParcelas() {
        return numParcelas;
    }

    public void setNumParcelas(int numParcelas) {
        this.numParcelas = numParcelas;
    }

    public String getContaUnicoId() {
        return this.contaUnicoId;
    }

    public void setContaUnicoId(String contaUnicoId) {
        this.contaUnicoId = contaUnicoId;
    }

    public int getPessoaId() {
        return this.pessoaId;
    }

    public void setPessoaId(int pessoaId) {
        this.pessoaId = pessoaId;
    }

    public String getRegistroUnicoId() {
        return this.registroUnicoId;
    }

    public void setRegistroUnicoId(String registroUnicoId) {
        this.registroUnicoId = registroUnicoId;
    }

    public int getTipoRegistro() {
        return this.tipoRegistro;
    }

    public void setTipoRegistro(int tipoRegistro) {
        this.tipoRegistro = tipoRegistro;
    }

    public int getElevaEmpresaId() {
        return this.elevaEmpresaId;
    }

    public void setElevaEmpresaId(int elevaEmpresaId) {
        this.elevaEmpresaId = elevaEmpresaId;
    }

    public int getIsTipoParcelamento() {
        return this.isTipoParcelamento;
    }

    public void setIsTipoParcelamento(int isTipoParcelamento) {
        this.isTipoParcelamento = isTipoParcelamento;
    }

    public int getCartaoCaixaId() {
        return this.cartaoCaixaId;
    }

    public void setCartaoCaixaId(int cartaoCaixaId) {
        this.cartaoCaixaId = cartaoCaixaId;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public int getIsTipo() {
        return isTipo;
    }

    public void setIsTipo(int isTipo) {
        this.isTipo = isTipo;
    }

    public int getElevaUsuarioId() {
        return elevaUsuarioId;
    }

    public void setElevaUsuarioId(int elevaUsuarioId) {
        this.elevaUsuarioId = elevaUsuarioId;
    }

    public String getDataCadastro() {
        return dataCadastro;
    }

    public void setDataCadastro(String dataCadastro) {
        this.dataCadastro = dataCadastro;
    }

    public String getHoraCadastro() {
        return horaCadastro;
    }

    public void setHoraCadastro(String horaCadastro) {
        this.horaCadastro = horaCadastro;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public int getFormaRecebimentoId() {
        return formaRecebimentoId;
    }

    public void setFormaRecebimentoId(int formaRecebimentoId) {
        this.formaRecebimentoId = formaRecebimentoId;
    }

    public int getCadastroCaixaId() {
        return this.cadastroCaixaId;
    }

    public void setCadastroCaixaId(int cadastroCaixaId) {
        this.cadastroCaixaId = cadastroCaixaId;
    }

    public int getPrazoRecebimentoId() {
        return prazoRecebimentoId;
    }

    public void setPrazoRecebimentoId(int prazoRecebimentoId) {
        this.prazoRecebimentoId = prazoRecebimentoId;
    }

    public BigDecimal getValorJurosPrazo() {
        return valorJurosPrazo;
    }

    public void setValorJurosPrazo(BigDecimal valorJurosPrazo) {
        this.valorJurosPrazo = valorJurosPrazo;
    }

    public String getDataCompetencia() {
        return dataCompetencia;
    }

    public void setDataCompetencia(String dataCompetencia) {
        this.dataCompetencia = dataCompetencia;
    }

    public List<ContaParcela> getContaParcela() {
        return contaParcela;
    }

    /**
     * The list passed in is stored as the same object, so later changes the caller makes to it are
     * visible through getContaParcela.
     */
    public void setContaParcela(List<ContaParcela> contaParcela) {
        this.contaParcela = contaParcela;
    }

    public int getCategoriaReceitaId() {
        return this.categoriaReceitaId;
    }

    public void setCategoriaReceitaId(int categoriaReceitaId) {
        this.categoriaReceitaId = categoriaReceitaId;
    }

    public String getCategoriaReceita() {
        return categoriaReceita;
    }

    public void setCategoriaReceita(String categoriaReceita) {
        this.categoriaReceita = categoriaReceita;
    }

    public int getCentroCustoId() {
        return centroCustoId;
    }

    public void setCentroCustoId(int centroCustoId) {
        this.centroCustoId = centroCustoId;
    }

    public String getCentroCusto() {
        return centroCusto;
    }

    public void setCentroCusto(String centroCusto) {
        this.centroCusto = centroCusto;
    }

    public boolean isSelecionado() {
        return selecionado;
    }

    public void setSelecionado(boolean selecionado) {
        this.selecionado = selecionado;
    }

    /**
     * Parses dataEmissao with the yyyy-MM-dd pattern and formats the result day first with
     * slashes, so text in yyyy-MM-dd form comes back as dd/MM/yyyy; new formatter objects are
     * built on each call.
     */
    public String getDataEmissaoFormatada() {
        try {
            return new SimpleDateFormat("dd/MM/yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(this.dataEmissao));
        } catch (Exception ex) {
            // Any failure, including a null or differently shaped dataEmissao, falls back to the
            // stored text, so the method does not throw and returns null when no date was set.
            return this.dataEmissao;
        }
    }

}
