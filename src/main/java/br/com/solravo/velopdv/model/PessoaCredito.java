/*
 * Mutable bean for one credit entry of a person. It holds ids for the person, user and company, a
 * BigDecimal value, the date and time as strings, a barcode, a unique record string and a note,
 * plus name and tax-id fields for display. The two one-argument constructors fill a single field,
 * either a record count or a value, so one object can carry an aggregate instead of a row.
 * dataCreditoFormatada converts the stored date between the two shared formats in Global, and
 * equality rests only on the two ids.
 */
package br.com.solravo.velopdv.model;

import br.com.solravo.velopdv.geral.Global;

import java.math.BigDecimal;

public class PessoaCredito {

	private int pessoaCreditoId;
	private int pessoaId;
	private String pessoaNome;
	private String pessoaCpfCnpj;
	private int elevaUsuarioId;
	private int elevaEmpresaId;
	private int tipoRegistro;
	private BigDecimal valor;
	private String dataCredito;
	private String observacao;
	private String horaCredito;
	private String codBarras;
	private String registroUnicoId;

	private int totalRegistros;
	
	private int isAtivo;

	public PessoaCredito(){}
	/**
	 * Sets every row field except pessoaNome, pessoaCpfCnpj, isAtivo and totalRegistros, which
	 * keep null or zero. observacao comes last in the argument list, unlike its place among the
	 * fields.
	 */
	public PessoaCredito(int pessoaCreditoId, int pessoaId, int elevaUsuarioId, int elevaEmpresaId, int tipoRegistro, BigDecimal valor, String dataCredito, String horaCredito, String codBarras, String registroUnicoId, String observacao){

		this.pessoaCreditoId= pessoaCreditoId;
		this.pessoaId 		= pessoaId;
		this.elevaUsuarioId	= elevaUsuarioId;
		this.observacao		= observacao;
		this.elevaEmpresaId	= elevaEmpresaId;
		this.tipoRegistro 	= tipoRegistro;
		this.valor 			= valor;
		this.dataCredito 	= dataCredito;
		this.horaCredito 	= horaCredito;
		this.codBarras 		= codBarras;
		this.registroUnicoId= registroUnicoId;
	}
	/**
	 * Only totalRegistros is set; every other field stays zero or null.
	 */
	public PessoaCredito(int totalRegistros){
		this.totalRegistros= totalRegistros;
	}
	public PessoaCredito(BigDecimal valor){
		this.valor= valor;
	}
	public int getPessoaCreditoId() {
		return pessoaCreditoId;
	}
	public void setPessoaCreditoId(int pessoaCreditoId) {
		this.pessoaCreditoId = pessoaCreditoId;
	}
	public int getPessoaId() {
		return pessoaId;
	}
	public void setPessoaId(int pessoaId) {
		this.pessoaId = pessoaId;
	}


	public int getElevaUsuarioId() {
		return elevaUsuarioId;
	}
	public void setElevaUsuarioId(int elevaUsuarioId) {
		this.elevaUsuarioId = elevaUsuarioId;
	}
	public int getElevaEmpresaId() {
		return elevaEmpresaId;
	}
	public void setElevaEmpresaId(int elevaEmpresaId) {
		this.elevaEmpresaId = elevaEmpresaId;
	}
	public int getTipoRegistro() {
		return tipoRegistro;
	}
	public void setTipoRegistro(int tipoRegistro) {
		this.tipoRegistro = tipoRegistro;
	}
	public String getObservacao() {
		return observacao;
	}
	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
	public int getTotalRegistros() {
		return totalRegistros;
	}
	public void setTotalRegistros(int totalRegistros) {
		this.totalRegistros = totalRegistros;
	}
	public BigDecimal getValor() {
		return valor;
	}
	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}
	public String getDataCredito() {
		return dataCredito;
	}
	/**
	 * Parses dataCredito with Global.gravaData and reformats it with Global.formataData. If either
	 * step throws for any reason, including a value in another format, the stored string is
	 * returned unchanged, so callers get either the reformatted date or the original text.
	 */
	public String dataCreditoFormatada() {
		try{
			return Global.formataData.format(Global.gravaData.parse(this.dataCredito));
		}catch(Exception ex){
			// data fora do formato esperado: devolve o valor original
		}
		return dataCredito;
	}
	public void setDataCredito(String dataCredito) {
		this.dataCredito = dataCredito;
	}
	public String getHoraCredito() {
		return horaCredito;
	}
	public void setHoraCredito(String horaCredito) {
		this.horaCredito = horaCredito;
	}
	public String getCodBarras() {
		return codBarras;
	}
	public void setCodBarras(String codBarras) {
		this.codBarras = codBarras;
	}
	public String getRegistroUnicoId() {
		return registroUnicoId;
	}
	public int getIsAtivo() {
		return isAtivo;
	}
	public void setIsAtivo(int isAtivo) {
		this.isAtivo = isAtivo;
	}
	public void setRegistroUnicoId(String registroUnicoId) {
		this.registroUnicoId = registroUnicoId;
	}
	public String getPessoaNome() {
		return pessoaNome;
	}
	public void setPessoaNome(String pessoaNome) {
		this.pessoaNome = pessoaNome;
	}
	public String getPessoaCpfCnpj() {
		return pessoaCpfCnpj;
	}
	public void setPessoaCpfCnpj(String pessoaCpfCnpj) {
		this.pessoaCpfCnpj = pessoaCpfCnpj;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// Only pessoaCreditoId and pessoaId are compared; value, dates and the other fields are
		// ignored. The getClass check keeps a subclass instance from ever equalling a
		// PessoaCredito.
		PessoaCredito other = (PessoaCredito) obj;
		if (pessoaCreditoId != other.pessoaCreditoId)
			return false;
		if (pessoaId != other.pessoaId)
			return false;
		return true;
	}
}
