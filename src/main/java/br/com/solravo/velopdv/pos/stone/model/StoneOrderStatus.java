package br.com.solravo.velopdv.pos.stone.model;

/**
 * Situação com que um pedido do POS Stone é fechado: pago (confirmar), cancelado ou com falha (rejeitar).
 */
public class StoneOrderStatus {

	private String status;

	public StoneOrderStatus confirmar() {
		this.status = "paid";
		return this;
	}

	public StoneOrderStatus cancelar() {
		this.status = "canceled";
		return this;
	}

	public StoneOrderStatus rejeitar() {
		this.status = "failed";
		return this;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
