package br.com.solravo.velopdv.pos.stone.model;

/**
 * Paginação da lista de pedidos do POS Stone.
 */
public class StonePaginacao {

	private int total;
	private String previous;
	private String next;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getPrevious() {
		return previous;
	}

	public void setPrevious(String previous) {
		this.previous = previous;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}
