/*
 * Holds one user's identity, credentials, int permission flags, discount and surcharge limits, and
 * a set of blocked PDV function ids. Six constructors fill different subsets of fields; all of
 * them first set isAcessoRecebimentoPDV to 1 and the blocked set to an empty set. Other code reads
 * permissions through the getters and asks isFuncaoPdvBloqueada whether a function id is blocked.
 * No value is validated anywhere in the class.
 */
package br.com.solravo.velopdv.model;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Set;

public class ElevaUsuario {

    private int usuarioId;
    private String nomeUsuario;
    private String emailUsuario;
    /**
     * The is-prefixed fields are plain ints; the class never checks or interprets their values, so
     * the meaning of each number is up to callers.
     */
    private int isAtivo;
    private int isAcessoSistema;
    private int isVendedor;
    private int isCancelarProduto;
    private int isCancelarVenda;
    private int elevaGrupoAcessoId;
    private String usuario;
    private String senha;
    private String cartaoAutorizacao;
    /**
     * Only the full constructor and the setters fill desconto and acrescimo, so objects from any
     * other constructor return null here.
     */
    private BigDecimal desconto;
    private BigDecimal acrescimo;
    private int isLiberarVendaEstoqueInsuficiente;
    /**
     * Filled only by the single-int constructor or its setter; every other constructor leaves it
     * at 0.
     */
    private int totalRegistros;
    private int cadastroCaixaId;
    /**
     * Unlike the other flags, which start at 0, every constructor sets this one to 1.
     */
    private int isAcessoRecebimentoPDV;
    /** IDs das funções do PDV bloqueadas para este usuário. Default: nenhuma bloqueada. */
    private Set<Integer> funcoesPdvBloqueadas;

    /**
     * Fills every field except totalRegistros and cadastroCaixaId, which stay 0; the order of
     * assignments does not matter, since no field depends on another.
     */
    public ElevaUsuario(int usuarioId, String nomeUsuario, String emailUsuario, int isAtivo,
            int isAcessoSistema, int isVendedor, int isCancelarProduto, int isCancelarVenda,
            int elevaGrupoAcessoId, String usuario, String senha, String cartaoAutorizacao,
            BigDecimal desconto, BigDecimal acrescimo, int isLiberarVendaEstoqueInsuficiente) {
        // These two defaults are repeated in every constructor; a new constructor must set them
        // too, or isFuncaoPdvBloqueada would throw on a null set and the flag would read 0 instead
        // of 1.
        this.isAcessoRecebimentoPDV = 1;
        this.funcoesPdvBloqueadas = Collections.emptySet();
        this.usuarioId = usuarioId;
        this.nomeUsuario = nomeUsuario;
        this.emailUsuario = emailUsuario;
        this.isAtivo = isAtivo;
        this.isAcessoSistema = isAcessoSistema;
        this.isVendedor = isVendedor;
        this.isCancelarProduto = isCancelarProduto;
        this.isCancelarVenda = isCancelarVenda;
        this.elevaGrupoAcessoId = elevaGrupoAcessoId;
        this.usuario = usuario;
        this.senha = senha;
        this.cartaoAutorizacao = cartaoAutorizacao;
        this.desconto = desconto;
        this.acrescimo = acrescimo;
        this.isLiberarVendaEstoqueInsuficiente = isLiberarVendaEstoqueInsuficiente;
    }

    /**
     * Leaves the other permission flags at 0 and senha, cartaoAutorizacao, desconto and acrescimo
     * null.
     */
    public ElevaUsuario(int usuarioId, String nomeUsuario, String emailUsuario, int isAtivo, int isAcessoSistema, String usuario) {
        this.isAcessoRecebimentoPDV = 1;
        this.funcoesPdvBloqueadas = Collections.emptySet();
        this.usuarioId = usuarioId;
        this.nomeUsuario = nomeUsuario;
        this.emailUsuario = emailUsuario;
        this.isAtivo = isAtivo;
        this.isAcessoSistema = isAcessoSistema;
        this.usuario = usuario;
    }

    /**
     * Same as the six-argument constructor, plus cartaoAutorizacao; senha, desconto and acrescimo
     * stay null.
     */
    public ElevaUsuario(int usuarioId, String nomeUsuario, String emailUsuario, int isAtivo, int isAcessoSistema, String usuario, String cartaoAutorizacao) {
        this.isAcessoRecebimentoPDV = 1;
        this.funcoesPdvBloqueadas = Collections.emptySet();
        this.usuarioId = usuarioId;
        this.nomeUsuario = nomeUsuario;
        this.emailUsuario = emailUsuario;
        this.isAtivo = isAtivo;
        this.isAcessoSistema = isAcessoSistema;
        this.usuario = usuario;
        this.cartaoAutorizacao = cartaoAutorizacao;
    }

    /**
     * Only the id and name are set; every other user field keeps its default of 0 or null.
     */
    public ElevaUsuario(int usuarioId, String nomeUsuario) {
        this.isAcessoRecebimentoPDV = 1;
        this.funcoesPdvBloqueadas = Collections.emptySet();
        this.usuarioId = usuarioId;
        this.nomeUsuario = nomeUsuario;
    }

    /**
     * Carries only a count; all identity and permission fields stay at 0 or null.
     */
    public ElevaUsuario(int totalRegistros) {
        this.isAcessoRecebimentoPDV = 1;
        this.funcoesPdvBloqueadas = Collections.emptySet();
        this.totalRegistros = totalRegistros;
    }

    public int getTotalRegistros() {
        return totalRegistros;
    }

    public void setTotalRegistros(int totalRegistros) {
        this.totalRegistros = totalRegistros;
    }

    public int getUsuarioId() {
        return usuarioId;
    }

    public void setUsuarioId(int usuarioId) {
        this.usuarioId = usuarioId;
    }

    public int getIsVendedor() {
        return isVendedor;
    }

    public void setIsVendedor(int isVendedor) {
        this.isVendedor = isVendedor;
    }

    public int getIsCancelarProduto() {
        return isCancelarProduto;
    }

    public void setIsCancelarProduto(int isCancelarProduto) {
        this.isCancelarProduto = isCancelarProduto;
    }

    public int getIsCancelarVenda() {
        return isCancelarVenda;
    }

    public void setIsCancelarVenda(int isCancelarVenda) {
        this.isCancelarVenda = isCancelarVenda;
    }

    public int getElevaGrupoAcessoId() {
        return elevaGrupoAcessoId;
    }

    public void setElevaGrupoAcessoId(int elevaGrupoAcessoId) {
        this.elevaGrupoAcessoId = elevaGrupoAcessoId;
    }

    public BigDecimal getDesconto() {
        return desconto;
    }

    public void setDesconto(BigDecimal desconto) {
        this.desconto = desconto;
    }

    public BigDecimal getAcrescimo() {
        return acrescimo;
    }

    public void setAcrescimo(BigDecimal acrescimo) {
        this.acrescimo = acrescimo;
    }

    /**
     * Sets only the two shared defaults, so every other field comes from setters.
     */
    public ElevaUsuario() {
        this.isAcessoRecebimentoPDV = 1;
        this.funcoesPdvBloqueadas = Collections.emptySet();
    }

    public String getEmailUsuario() {
        return emailUsuario;
    }

    public void setEmailUsuario(String emailUsuario) {
        this.emailUsuario = emailUsuario;
    }

    public String getNomeUsuario() {
        return nomeUsuario;
    }

    public void setNomeUsuario(String nomeUsuario) {
        this.nomeUsuario = nomeUsuario;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public int getIsAtivo() {
        return isAtivo;
    }

    public void setIsAtivo(int isAtivo) {
        this.isAtivo = isAtivo;
    }

    public String getCartaoAutorizacao() {
        return cartaoAutorizacao;
    }

    public void setCartaoAutorizacao(String cartaoAutorizacao) {
        this.cartaoAutorizacao = cartaoAutorizacao;
    }

    public int getIsAcessoSistema() {
        return isAcessoSistema;
    }

    public void setIsAcessoSistema(int isAcessoSistema) {
        this.isAcessoSistema = isAcessoSistema;
    }

    public int getIsLiberarVendaEstoqueInsuficiente() {
        return isLiberarVendaEstoqueInsuficiente;
    }

    public void setIsLiberarVendaEstoqueInsuficiente(int isLiberarVendaEstoqueInsuficiente) {
        this.isLiberarVendaEstoqueInsuficiente = isLiberarVendaEstoqueInsuficiente;
    }

    public int getCadastroCaixaId() {
        return cadastroCaixaId;
    }

    public void setCadastroCaixaId(int cadastroCaixaId) {
        this.cadastroCaixaId = cadastroCaixaId;
    }

    public int getIsAcessoRecebimentoPDV() {
        return isAcessoRecebimentoPDV;
    }

    public void setIsAcessoRecebimentoPDV(int isAcessoRecebimentoPDV) {
        this.isAcessoRecebimentoPDV = isAcessoRecebimentoPDV;
    }

    /** {@code true} se a função {@link br.com.solravo.velopdv.geral.atalho.AcaoAtalho}
     *  com aquele id estiver bloqueada para este usuário. */
    public boolean isFuncaoPdvBloqueada(int acaoAtalhoId) {
        // The int is autoboxed to Integer before the lookup; with a blocked set of {3, 7}, id 7
        // gives true and id 5 gives false.
        return funcoesPdvBloqueadas.contains(acaoAtalhoId);
    }

    /**
     * Returns the stored set itself; by default this is Collections.emptySet(), which is
     * immutable, so adding to it throws UnsupportedOperationException.
     */
    public Set<Integer> getFuncoesPdvBloqueadas() {
        return funcoesPdvBloqueadas;
    }

    public void setFuncoesPdvBloqueadas(Set<Integer> funcoesPdvBloqueadas) {
        // Null is turned into an empty set, which keeps isFuncaoPdvBloqueada from throwing; a
        // non-null set is stored as the same reference, not a copy.
        this.funcoesPdvBloqueadas = funcoesPdvBloqueadas == null
                ? Collections.emptySet() : funcoesPdvBloqueadas;
    }

}
