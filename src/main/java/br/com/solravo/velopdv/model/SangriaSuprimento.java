/*
 * Models a record with an amount, int flags, a note, date and time strings and several ids, and
 * saves it through gravar. Both constructors stamp the date and time at creation using the
 * formatters in Global, so a record built now and saved later keeps its creation moment unless the
 * setters change it. gravar writes the record through SangriaSuprimentoDAO and then hands a JSON
 * copy of it to SincApiDAO as a VeloPdvSincApi entry.
 */
package br.com.solravo.velopdv.model;

import br.com.solravo.velopdv.dao.SangriaSuprimentoDAO;
import br.com.solravo.velopdv.dao.SincApiDAO;
import br.com.solravo.velopdv.enums.TipoSincronismoApi;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.util.JacksonUtils;

import java.math.BigDecimal;
import java.util.Date;

public class SangriaSuprimento extends Geral {

    private String caixaSangriaSuprimentoUnicoId;
    private BigDecimal valor;
    private int isSangriaSuprimento;
    private String observacao;
    private String dataLancamento;
    private String horaLancamento;
    private int isAberturaFechamento;
    private String caixaAberturaUnicoId;
    private int cadastroCaixaId;
    private int categoriaId;
    private int centroCustoId;
    /**
     * Starts at 0 explicitly; no constructor changes it, so only setIsSangriaPagamento gives it
     * another value.
     */
    private int isSangriaPagamento = 0;

    public SangriaSuprimento()
    {
        // Each part is formatted by its own Global formatter; the no-arg constructor sets nothing
        // else, so ids and flags start at 0 and strings at null.
        this.dataLancamento = Global.gravaData.format(new Date());
        this.horaLancamento = Global.gravaHora.format(new Date());
    }

    /**
     * Sets the given id, amount, flags and note plus the timestamps; caixaAberturaUnicoId stays
     * null and cadastroCaixaId, categoriaId and centroCustoId stay 0.
     */
    public SangriaSuprimento(String caixaSangriaSuprimentoUnicoId, BigDecimal valor, int isSangriaSuprimento, String observacao, int isAberturaFechamento)
    {
        this.caixaSangriaSuprimentoUnicoId = caixaSangriaSuprimentoUnicoId;
        this.valor = valor;
        this.isSangriaSuprimento = isSangriaSuprimento;
        this.observacao = observacao;
        this.isAberturaFechamento = isAberturaFechamento;
        this.dataLancamento = Global.gravaData.format(new Date());
        this.horaLancamento = Global.gravaHora.format(new Date());
    }

    public String getCaixaSangriaSuprimentoUnicoId() {

        // Without a stored id, a new random one is generated on each call
        if (this.caixaSangriaSuprimentoUnicoId == null || this.caixaSangriaSuprimentoUnicoId.equalsIgnoreCase("")) {
            return gerarRandomUnicoId();
        } else {
            return this.caixaSangriaSuprimentoUnicoId;
        }
    }

    public void setCaixaSangriaSuprimentoUnicoId(String caixaSangriaSuprimentoUnicoId)
    {
        this.caixaSangriaSuprimentoUnicoId = caixaSangriaSuprimentoUnicoId;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public int getIsSangriaSuprimento() {
        return isSangriaSuprimento;
    }

    public void setIsSangriaSuprimento(int isSangriaSuprimento) {
        this.isSangriaSuprimento = isSangriaSuprimento;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getDataLancamento() {
        return dataLancamento;
    }

    public void setDataLancamento(String dataLancamento) {
        this.dataLancamento = dataLancamento;
    }

    public String getHoraLancamento() {
        return horaLancamento;
    }

    public void setHoraLancamento(String horaLancamento) {
        this.horaLancamento = horaLancamento;
    }

    public int getIsAberturaFechamento() {
        return isAberturaFechamento;
    }

    public void setIsAberturaFechamento(int isAberturaFechamento) {
        this.isAberturaFechamento = isAberturaFechamento;
    }

    public String getCaixaAberturaUnicoId() {
        return caixaAberturaUnicoId;
    }

    public void setCaixaAberturaUnicoId(String caixaAberturaUnicoId) {
        this.caixaAberturaUnicoId = caixaAberturaUnicoId;
    }

    public int getCadastroCaixaId() {
        return cadastroCaixaId;
    }

    public void setCadastroCaixaId(int cadastroCaixaId) {
        this.cadastroCaixaId = cadastroCaixaId;
    }

    public int getCategoriaId() {
        return categoriaId;
    }

    public void setCategoriaId(int categoriaId) {
        this.categoriaId = categoriaId;
    }

    public int getCentroCustoId() {
        return centroCustoId;
    }

    public void setCentroCustoId(int centroCustoId) {
        this.centroCustoId = centroCustoId;
    }

    /**
     * @return the isSangriaPagamento
     */
    public int getIsSangriaPagamento() {
        return isSangriaPagamento;
    }

    /**
     * @param isSangriaPagamento the isSangriaPagamento to set
     */
    public void setIsSangriaPagamento(int isSangriaPagamento) {
        this.isSangriaPagamento = isSangriaPagamento;
    }

    /**
     * Order matters: the DAO call receives the object before cadastroCaixaId is replaced with the
     * value from Global.usuarioConectado, which must be set before this call, so only the JSON
     * built afterwards carries that value. The sync entry uses
     * TipoSincronismoApi.sangriaSuprimento and acao 1 and leaves its id, time and sent flag at
     * their defaults. The method returns true on every path that reaches its end.
     */
    public boolean gravar()
    {
        SangriaSuprimentoDAO.gravarSangriaSuprimento(this);
        this.cadastroCaixaId = Global.usuarioConectado.getCadastroCaixaId();

        SincApiDAO.gravar(new VeloPdvSincApi(JacksonUtils.toJson(this), TipoSincronismoApi.sangriaSuprimento, 1));
        return true;
    }
    
}
