/*
 * Keeps server connection settings; only the URL getter changes the stored value on the way out,
 * and the other getters return what was set.
 */
package br.com.solravo.velopdv.model;

/**
 * Classe para guardar a configuracao do servidor 
 */
public class ConfigServer{
	
	private String urlServidor = "";
	private String senhaServidor;
	private String usuarioServidor;
	private String veloId;
	
	public String getUrlServidor() {
		return urlServidor.replace("jdbc:mysql://", "").replace(":3306", "");
	}
	public void setUrlServidor(String urlServidor) {
		this.urlServidor = urlServidor;
	}
	public String getSenhaServidor() {
		return senhaServidor;
	}
	public void setSenhaServidor(String senhaServidor) {
		this.senhaServidor = senhaServidor;
	}
	public String getUsuarioServidor() {
		return usuarioServidor;
	}
	public void setUsuarioServidor(String usuarioServidor) {
		this.usuarioServidor = usuarioServidor;
	}
	public String getVeloId() {
		return veloId;
	}
	public void setVeloId(String veloId) {
		this.veloId = veloId;
	}
}
