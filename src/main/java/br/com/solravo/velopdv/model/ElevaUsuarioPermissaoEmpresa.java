/*
 * Links a permission id, a user id and a string value, and keeps its own record id apart from
 * them.
 */
package br.com.solravo.velopdv.model;

public class ElevaUsuarioPermissaoEmpresa {

	private int elevaUsuarioPermissaoEmpresaId;
	private int elevaUsuarioPermissaoId;
	/**
	 * The value is a free-form string; the class neither parses it nor checks it against the
	 * permission id.
	 */
	private String valor;
	private int elevaUsuarioId;
	
	public ElevaUsuarioPermissaoEmpresa() {
		
	}
	
	/**
	 * This constructor leaves elevaUsuarioId at 0, and neither constructor sets
	 * elevaUsuarioPermissaoEmpresaId, so that id stays 0 until its setter is called.
	 */
	public ElevaUsuarioPermissaoEmpresa(int elevaUsuarioPermissaoId, String valor) {
		
		this.elevaUsuarioPermissaoId = elevaUsuarioPermissaoId;
		this.valor = valor;
	}
	
	/**
	 * This matches the two-argument form and also sets the user id.
	 */
	public ElevaUsuarioPermissaoEmpresa(int elevaUsuarioPermissaoId, String valor, int elevaUsuarioId) {
		
		this.elevaUsuarioPermissaoId = elevaUsuarioPermissaoId;
		this.valor = valor;
		this.elevaUsuarioId = elevaUsuarioId;
	}
	
	public int getElevaUsuarioPermissaoEmpresaId() {
		return elevaUsuarioPermissaoEmpresaId;
	}
	public void setElevaUsuarioPermissaoEmpresaId(int elevaUsuarioPermissaoEmpresaId) {
		this.elevaUsuarioPermissaoEmpresaId = elevaUsuarioPermissaoEmpresaId;
	}
	public int getElevaUsuarioPermissaoId() {
		return elevaUsuarioPermissaoId;
	}
	public void setElevaUsuarioPermissaoId(int elevaUsuarioPermissaoId) {
		this.elevaUsuarioPermissaoId = elevaUsuarioPermissaoId;
	}
	public String getValor() {
		return valor;
	}
	public void setValor(String valor) {
		this.valor = valor;
	}
	public int getElevaUsuarioId() {
		return elevaUsuarioId;
	}
	public void setElevaUsuarioId(int elevaUsuarioId) {
		this.elevaUsuarioId = elevaUsuarioId;
	}
}
