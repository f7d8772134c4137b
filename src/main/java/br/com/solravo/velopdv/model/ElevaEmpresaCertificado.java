/*
 * Holds one certificate record as plain mutable state: the raw certificate bytes and their
 * password, validity dates, file name, owning id, tokens, environment and several int settings,
 * plus an already-parsed X509Certificate and PrivateKey. Nothing here reads, parses or checks the
 * bytes. The constructors copy in only the arguments they take and leave every other field at its
 * Java default. Callers fill in the rest through setters, in any order. The bytes and the parsed
 * cert/privateKey pair are separate fields, so whoever sets them is responsible for keeping them
 * consistent.
 */
package br.com.solravo.velopdv.model;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

public class ElevaEmpresaCertificado {

	/**
	 * The array is stored and returned as the same reference, so changing the array a caller
	 * passed in or got back also changes this object's content.
	 */
	private byte[] certificado;
	private String senha;
	private Date dataValidade;
	private Date dataInicioValidade;
	private String nomeArquivo;
	private int elevaEmpresaId;
	
	private String tokenNfce;
	private String tokenId;
	private String cnpj;
	
	private int ambienteCertificado;
	
	/**
	 * None of these int fields has a range check, and a constructor that leaves them out leaves
	 * them at 0.
	 */
	private int isSolicitarSenha;
	private int diasValido;
	private int tempoCancelamentoNfce;
	private int tempoCancelamentoNfe;
	
	/**
	 * This is the only field with a non-default start value; every constructor runs this
	 * initializer, so a new object reports 1 until setIsAtivo changes it.
	 */
	private int isAtivo = 1;
	
	/**
	 * These are filled only through setCert and setPrivateKey, and every constructor leaves both
	 * null.
	 */
	private X509Certificate cert;
	private PrivateKey privateKey;
	
	private String modeloCertificado;
	
	public ElevaEmpresaCertificado() {
		
	}
	
	public ElevaEmpresaCertificado(byte[] certificado, String senha) {
		this.certificado = certificado;
		this.senha = senha;
	}
	
	/**
	 * Unlike two of the other constructors, this one sets no dates, so dataValidade and
	 * dataInicioValidade stay null.
	 */
	public ElevaEmpresaCertificado(byte[] certificado, String senha, String tokenNfce, String tokenId, int ambienteCertificado) {
		this.certificado = certificado;
		this.senha = senha;
		this.tokenNfce = tokenNfce;
		this.tokenId = tokenId;
		this.ambienteCertificado = ambienteCertificado;
	}

	public ElevaEmpresaCertificado(byte[] certificado, String senha, Date dataValidade) {
		this.certificado = certificado;
		this.senha = senha;
		this.dataValidade = dataValidade;
	}

	/**
	 * This is the only constructor that sets elevaEmpresaId and nomeArquivo; with the others the
	 * id stays 0 and the name stays null.
	 */
	public ElevaEmpresaCertificado(byte[] certificado, String senha, Date dataValidade, int elevaEmpresaId, String nomeArquivo) {
		this.certificado = certificado;
		this.senha = senha;
		this.dataValidade = dataValidade;
		this.elevaEmpresaId = elevaEmpresaId;
		this.nomeArquivo = nomeArquivo;
	}

	public byte[] getCertificado() {
		
		return certificado;
	}

	public void setCertificado(byte[] certificado) {
		this.certificado = certificado;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public Date getDataValidade() {
		return dataValidade;
	}

	public void setDataValidade(Date dataValidade) {
		this.dataValidade = dataValidade;
	}

	public String getNomeArquivo() {
		return nomeArquivo;
	}

	public void setNomeArquivo(String nomeArquivo) {
		this.nomeArquivo = nomeArquivo;
	}

	public int getElevaEmpresaId() {
		return elevaEmpresaId;
	}

	public void setElevaEmpresaId(int elevaEmpresaId) {
		this.elevaEmpresaId = elevaEmpresaId;
	}

	public String getTokenNfce() {
		return tokenNfce;
	}

	public void setTokenNfce(String tokenNfce) {
		this.tokenNfce = tokenNfce;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}
	
	public int getAmbienteCertificado() {
		return ambienteCertificado;
	}

	public void setAmbienteCertificado(int ambienteCertificado) {
		this.ambienteCertificado = ambienteCertificado;
	}

	public int getIsSolicitarSenha() {
		return isSolicitarSenha;
	}

	public void setIsSolicitarSenha(int isSolicitarSenha) {
		this.isSolicitarSenha = isSolicitarSenha;
	}

	public int getDiasValido() {
		return diasValido;
	}

	public void setDiasValido(int diasValido) {
		this.diasValido = diasValido;
	}

	public int getTempoCancelamentoNfce() {
		return tempoCancelamentoNfce;
	}

	public void setTempoCancelamentoNfce(int tempoCancelamentoNfce) {
		this.tempoCancelamentoNfce = tempoCancelamentoNfce;
	}

	public int getTempoCancelamentoNfe() {
		return tempoCancelamentoNfe;
	}

	public void setTempoCancelamentoNfe(int tempoCancelamentoNfe) {
		this.tempoCancelamentoNfe = tempoCancelamentoNfe;
	}
	
	public String getModeloCertificado() {
		return modeloCertificado;
	}

	public void setModeloCertificado(String modeloCertificado) {
		this.modeloCertificado = modeloCertificado;
	}

	public int getIsAtivo() {
		return isAtivo;
	}

	public void setIsAtivo(int isAtivo) {
		this.isAtivo = isAtivo;
	}

	public Date getDataInicioValidade() {
		return dataInicioValidade;
	}

	public void setDataInicioValidade(Date dataInicioValidade) {
		this.dataInicioValidade = dataInicioValidade;
	}

	public X509Certificate getCert() {
		return cert;
	}

	public void setCert(X509Certificate cert) {
		this.cert = cert;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(PrivateKey privateKey) {
		this.privateKey = privateKey;
	}
}
