package br.com.solravo.velopdv.pos.stone.model;

/**
 * Item do pedido enviado ao POS Stone. amount em centavos.
 */
public class StoneItem {

	private int amount;
	private String description;
	private int quantity;

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
