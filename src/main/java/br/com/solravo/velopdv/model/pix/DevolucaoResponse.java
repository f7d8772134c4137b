/*
 * Holds the response to a refund: its own id and the PIX id, a status, the request and settlement
 * times, the amount and a receipt link. It is a plain bean, and each field is stored and returned
 * as given.
 */
package br.com.solravo.velopdv.model.pix;

public class DevolucaoResponse {
    private String rtrId;
    private String pixId;
    private StatusDevolucao status;
    /**
     * Request and settlement times sit together in a nested HorarioDevolucao, held by reference.
     */
    private HorarioDevolucao horario;
    /**
     * The amount is kept as a String, so it is not parsed or rounded here. Callers that need
     * arithmetic must convert it.
     */
    private String valor;
    private String linkComprovante;

	public String getRtrId() {
		return rtrId;
	}

	public void setRtrId(String rtrId) {
		this.rtrId = rtrId;
	}

	public String getPixId() {
		return pixId;
	}

	public void setPixId(String pixId) {
		this.pixId = pixId;
	}

	
	public StatusDevolucao getStatus() {
		return status;
	}

	public void setStatus(StatusDevolucao status) {
		this.status = status;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public String getLinkComprovante() {
		return linkComprovante;
	}

	public void setLinkComprovante(String linkComprovante) {
		this.linkComprovante = linkComprovante;
	}

	public HorarioDevolucao getHorario() {
		return horario;
	}

	public void setHorario(HorarioDevolucao horario) {
		this.horario = horario;
	}
    
}
