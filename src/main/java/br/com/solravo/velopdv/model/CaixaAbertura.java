/*
 * Holds one cash-register session: opening, closing and check stamps, status flags, sangria and
 * suprimento totals, per-payment-method closing lines and summary totals. Every constructor copies
 * the revenue, surcharge and discount category ids from Global, and the field initializer copies
 * the cost center, so the values configured at setup become each new instance's defaults.
 * gravarAbertura and gravarFechamento stamp the current date and time and the connected user's
 * caixa registration, then hand the object to CaixaDAO. After that they serialize it with
 * JacksonUtils and queue it through SincApiDAO. Both read Global.usuarioConectado, so a user must
 * be logged in before either is called.
 */
package br.com.solravo.velopdv.model;

import br.com.solravo.velopdv.dao.CaixaDAO;
import br.com.solravo.velopdv.dao.SincApiDAO;
import br.com.solravo.velopdv.enums.TipoSincronismoApi;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.util.JacksonUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;

/**
 * Classe que representa o objeto CaixaAbertura
 */
public class CaixaAbertura extends Geral {
	
	/** INFORMAÇÕES DE ABERTURA DE CAIXA */
	private String caixaAberturaUnicoId;
	/**
	 * The Date holds the moment and the String holds its time of day as formatted by
	 * Global.gravaHora; gravarAbertura fills both from one Date, and gravarFechamento does the
	 * same for the closing pair.
	 */
	private Date dataAbertura;
	private String horaAbertura;
	private Date dataFechamento;
	private String horaFechamento;
	private Date dataConferencia;
	private String horaConferencia;
	private String situacao;
	private int isConferido;
	private int isFechado;
	private int elevaUsuarioConferidoId;
	private String observacao;
	private String observacaoFechamento;
	private BigDecimal valor;
	
	/** SANGRIA E SUPRIMENTO*/
	private BigDecimal totalSangria;
	private BigDecimal totalSuprimento;
	private int isSangriaSuprimento;
	
	/**
	 * Filled only by the seven-argument constructor and its setter, so it stays null otherwise.
	 */
	private List<FechamentoCaixaRecebimento> formaRecebimento;
	private List<SangriaSuprimento> sangriaSuprimento;
	
	/** FILTROS */
	private int isSituacao;
	private String conferidoPor;
	
	/** OUTRAS INFORMACOES USADS NA TELA */
	private String caixa;
	private int cadastroCaixaId;
	private String usuarioAbertura;
	
	private int categoriaReceitaId;
	private int categoriaAcrescimoId;
	private int categoriaDescontoId;
	/**
	 * Copied from Global.centroCustoId when the object is created, before any constructor body
	 * runs, so a later change in Global does not reach existing instances.
	 */
	private int centroCustoId = Global.centroCustoId;
	
	/** TOTAIS */
	private BigDecimal totalAcrescimo;
	private BigDecimal totalDesconto;
	private int totalNumeroCupom;
	private int totalNumeroCupomCancelado;
	private BigDecimal totalRecebimentoAVista;
	private BigDecimal totalSangriaSuprimento;
	
	/**
	 * Besides the Global defaults, every other int stays 0 and every reference null until setters
	 * run.
	 */
	public CaixaAbertura() {
		/** Categorias padroes vinculadas no setup do PDV */
		categoriaReceitaId = Global.categoriaReceitaId;
		categoriaAcrescimoId = Global.categoriaAcrescimoId;
		categoriaDescontoId = Global.categoriaDescontoId;
	}
	
	/**
	 * Minimal opening record: the category ids come from Global as in the no-argument constructor,
	 * and everything else keeps its default.
	 */
	public CaixaAbertura(String caixaAberturaUnicoId, Date dataAbertura, String horaAbertura, String observacao) {
		/** Categorias padroes vinculadas no setup do PDV */
		categoriaReceitaId = Global.categoriaReceitaId;
		categoriaAcrescimoId = Global.categoriaAcrescimoId;
		categoriaDescontoId = Global.categoriaDescontoId;
		
		this.caixaAberturaUnicoId = caixaAberturaUnicoId;
		this.dataAbertura = dataAbertura;
		this.horaAbertura = horaAbertura;
		this.observacao = observacao;
	}

	/**
	 * The list is stored as passed, not copied here, so later changes the caller makes to it show
	 * through this object.
	 */
	public CaixaAbertura(String caixaAberturaUnicoId, Date dataAbertura, String horaAbertura, String observacao,
			BigDecimal totalSangria, BigDecimal totalSuprimento, List<FechamentoCaixaRecebimento> formaRecebimento) {
		/** Categorias padroes vinculadas no setup do PDV */
		categoriaReceitaId = Global.categoriaReceitaId;
		categoriaAcrescimoId = Global.categoriaAcrescimoId;
		categoriaDescontoId = Global.categoriaDescontoId;
		
		this.caixaAberturaUnicoId = caixaAberturaUnicoId;
		this.dataAbertura = dataAbertura;
		this.horaAbertura = horaAbertura;
		this.observacao = observacao;
		
		this.totalSangria = totalSangria;
		this.totalSuprimento = totalSuprimento;
		this.formaRecebimento = formaRecebimento;
		
	}

	/**
	 * Fills identification, opening, closing and situation fields; the category ids come from
	 * Global as in the other constructors.
	 */
	public CaixaAbertura(String nomeUsuario, String caixaAberturaUnicoId, Date dataAbertura, String horaAbertura,
			Date dataFechamento, String horaFechamento, String situacao) {
		
		/** Categorias padroes vinculadas no setup do PDV */
		categoriaReceitaId = Global.categoriaReceitaId;
		categoriaAcrescimoId = Global.categoriaAcrescimoId;
		categoriaDescontoId = Global.categoriaDescontoId;
		
		this.caixaAberturaUnicoId = caixaAberturaUnicoId;
		this.dataAbertura = dataAbertura;
		this.horaAbertura = horaAbertura;
		this.dataFechamento = dataFechamento;
		this.horaFechamento = horaFechamento;
		this.situacao = situacao;
	}

	public List<SangriaSuprimento> getSangriaSuprimento() {
		return sangriaSuprimento;
	}

	public void setSangriaSuprimento(List<SangriaSuprimento> sangriaSuprimento) {
		this.sangriaSuprimento = sangriaSuprimento;
	}

	public int getIsSituacao() {
		return isSituacao;
	}

	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	public Date getDataConferencia() {
		return dataConferencia;
	}

	public void setDataConferencia(Date dataConferencia) {
		this.dataConferencia = dataConferencia;
	}

	public String getHoraConferencia() {
		return horaConferencia;
	}

	public String getConferidoPor() {
		return conferidoPor;
	}

	public void setConferidoPor(String conferidoPor) {
		this.conferidoPor = conferidoPor;
	}

	public void setHoraConferencia(String horaConferencia) {
		this.horaConferencia = horaConferencia;
	}

	public void setIsSituacao(int isSituacao) {
		this.isSituacao = isSituacao;
	}

	public String getObservacaoFechamento() {
		return observacaoFechamento;
	}

	public void setObservacaoFechamento(String observacaoFechamento) {
		this.observacaoFechamento = observacaoFechamento;
	}

	public BigDecimal getTotalSangria() {
		return totalSangria;
	}

	public void setTotalSangria(BigDecimal totalSangria) {
		this.totalSangria = totalSangria;
	}

	public BigDecimal getTotalSuprimento() {
		return totalSuprimento;
	}

	public void setTotalSuprimento(BigDecimal totalSuprimento) {
		this.totalSuprimento = totalSuprimento;
	}

	public List<FechamentoCaixaRecebimento> getFormaRecebimento() {
		return formaRecebimento;
	}

	public void setFormaRecebimento(List<FechamentoCaixaRecebimento> formaRecebimento) {
		this.formaRecebimento = formaRecebimento;
	}

	public int getIsSangriaSuprimento() {
		return isSangriaSuprimento;
	}

	public void setIsSangriaSuprimento(int isSangriaSuprimento) {
		this.isSangriaSuprimento = isSangriaSuprimento;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public int getIsFechado() {
		return isFechado;
	}

	public void setIsFechado(int isFechado) {
		this.isFechado = isFechado;
	}

	public String getCaixaAberturaUnicoId() {
		return caixaAberturaUnicoId;
	}

	public void setCaixaAberturaUnicoId(String caixaAberturaUnicoId) {
		this.caixaAberturaUnicoId = caixaAberturaUnicoId;
	}

	public Date getDataAbertura() {
		return dataAbertura;
	}

	public void setDataAbertura(Date dataAbertura) {
		this.dataAbertura = dataAbertura;
	}
	
	public LocalDate localDateAbertura() {
		// Going through java.sql.Date makes toLocalDate return the calendar day in the JVM's
		// default time zone, so an opening stamped at 23:30 stays on that day. It throws
		// NullPointerException while dataAbertura is null, as on a no-argument instance before
		// gravarAbertura or setDataAbertura.
		return new java.sql.Date(dataAbertura.getTime()).toLocalDate();
	}

	public String getHoraAbertura() {
		return horaAbertura;
	}

	public void setHoraAbertura(String horaAbertura) {
		this.horaAbertura = horaAbertura;
	}

	public Date getDataFechamento() {
		return dataFechamento;
	}

	public void setDataFechamento(Date dataFechamento) {
		this.dataFechamento = dataFechamento;
	}

	public String getHoraFechamento() {
		return horaFechamento;
	}

	public void setHoraFechamento(String horaFechamento) {
		this.horaFechamento = horaFechamento;
	}

	public int getIsConferido() {
		return isConferido;
	}

	public void setIsConferido(int isConferido) {
		this.isConferido = isConferido;
	}

	public int getElevaUsuarioConferidoId() {
		return elevaUsuarioConferidoId;
	}

	public void setElevaUsuarioConferidoId(int elevaUsuarioConferidoId) {
		this.elevaUsuarioConferidoId = elevaUsuarioConferidoId;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public String getCaixa() {
		return caixa;
	}

	public void setCaixa(String caixa) {
		this.caixa = caixa;
	}

	public int getCadastroCaixaId() {
		return cadastroCaixaId;
	}
	
	@Override
	public String toString() {
		// String concatenation turns a null caixaAberturaUnicoId or usuarioAbertura into the text
		// null, e.g. "A1 - <date> (null)"; dataAbertura goes to Global.formataData as it stands.
		return this.caixaAberturaUnicoId + " - " + Global.formataData.format(this.dataAbertura) + " ("+usuarioAbertura+")";
	}

	public void setCadastroCaixaId(int cadastroCaixaId) {
		this.cadastroCaixaId = cadastroCaixaId;
	}

	public String getUsuarioAbertura() {
		return usuarioAbertura;
	}

	public void setUsuarioAbertura(String usuarioAbertura) {
		this.usuarioAbertura = usuarioAbertura;
	}

	public int getCategoriaReceitaId() {
		return categoriaReceitaId;
	}

	public void setCategoriaReceitaId(int categoriaReceitaId) {
		this.categoriaReceitaId = categoriaReceitaId;
	}

	public int getCategoriaAcrescimoId() {
		return categoriaAcrescimoId;
	}

	public void setCategoriaAcrescimoId(int categoriaAcrescimoId) {
		this.categoriaAcrescimoId = categoriaAcrescimoId;
	}

	public int getCategoriaDescontoId() {
		return categoriaDescontoId;
	}

	public void setCategoriaDescontoId(int categoriaDescontoId) {
		this.categoriaDescontoId = categoriaDescontoId;
	}

	public int getCentroCustoId() {
		return centroCustoId;
	}

	public void setCentroCustoId(int centroCustoId) {
		this.centroCustoId = centroCustoId;
	}

	public BigDecimal getTotalAcrescimo() {
		return totalAcrescimo;
	}

	public void setTotalAcrescimo(BigDecimal totalAcrescimo) {
		this.totalAcrescimo = totalAcrescimo;
	}

	public BigDecimal getTotalDesconto() {
		return totalDesconto;
	}

	public void setTotalDesconto(BigDecimal totalDesconto) {
		this.totalDesconto = totalDesconto;
	}

	public int getTotalNumeroCupom() {
		return totalNumeroCupom;
	}

	public void setTotalNumeroCupom(int totalNumeroCupom) {
		this.totalNumeroCupom = totalNumeroCupom;
	}

	public int getTotalNumeroCupomCancelado() {
		return totalNumeroCupomCancelado;
	}

	public void setTotalNumeroCupomCancelado(int totalNumeroCupomCancelado) {
		this.totalNumeroCupomCancelado = totalNumeroCupomCancelado;
	}

	public BigDecimal getTotalRecebimentoAVista() {
		return totalRecebimentoAVista;
	}

	public void setTotalRecebimentoAVista(BigDecimal totalRecebimentoAVista) {
		this.totalRecebimentoAVista = totalRecebimentoAVista;
	}

	public BigDecimal getTotalSangriaSuprimento() {
		return totalSangriaSuprimento;
	}

	public void setTotalSangriaSuprimento(BigDecimal totalSangriaSuprimento) {
		this.totalSangriaSuprimento = totalSangriaSuprimento;
	}

	/** 
	 * Grava a abertura de caixa. 
	 * Conecta no banco de dados e grava a abertura de caixa,
	 * e registra o sincronismo para enviar ao sistema principal.
	 */
	public boolean gravarAbertura() {
		
		// Uses the local clock at the moment of saving and overwrites any date or hour a
		// constructor set. The hour string comes from this same Date, so the two always agree.
		this.dataAbertura = new Date();
		this.horaAbertura = Global.gravaHora.format(dataAbertura);
		// Binds the session to the logged-in user's caixa registration; a null
		// Global.usuarioConectado makes this line throw before anything is written.
		this.cadastroCaixaId = Global.usuarioConectado.getCadastroCaixaId();
		
		/** Grava a abertura de caixa e registra o sincronismo */
		CaixaDAO.gravarAberturaCaixa(this);
		// The JSON is built after the DAO call, so the queued payload carries the object as it
		// stands then, timestamps included. The last argument is 1 here and 2 in gravarFechamento,
		// the only argument that differs between the two records.
		SincApiDAO.gravar(new VeloPdvSincApi(JacksonUtils.toJson(this), TipoSincronismoApi.caixa, 1));
		
		// Constant true once both calls return; failures reach the caller only as unchecked
		// exceptions from those calls.
		return true;
	}
	
	/** 
	 * Fecha o caixa. 
	 * Conecta no banco de dados e fecha o caixa aberto,
	 * e registra o sincronismo para enviar ao sistema principal.
	 */
	public boolean gravarFechamento() {
		
		// Same sequence as the opening: closing date and hour come from one Date and replace any
		// values already present, while dataAbertura and horaAbertura are left untouched.
		this.dataFechamento = new Date();
		this.horaFechamento = Global.gravaHora.format(dataFechamento);
		// Read again at closing, so if a different user is logged in, cadastroCaixaId is
		// reassigned to that user's caixa before saving.
		this.cadastroCaixaId = Global.usuarioConectado.getCadastroCaixaId();
		
		/** Grava o fechamento de caixa e registra o sincronismo */
		CaixaDAO.gravarFechamentoCaixa(this);
		// Serialized after CaixaDAO.gravarFechamentoCaixa, so the sync record includes the closing
		// stamp and whatever lists and totals the object holds at that point.
		SincApiDAO.gravar(new VeloPdvSincApi(JacksonUtils.toJson(this), TipoSincronismoApi.caixa, 2));
		
		// As in gravarAbertura, returns true whenever both calls complete.
		return true;
	}
}
