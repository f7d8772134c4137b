/*
 * Carries a payment's customer, its item list, a closed flag and its poi_payment_settings block,
 * each kept exactly as set.
 */
package br.com.solravo.velopdv.pos.stone.model;

import java.util.List;

public class StonePayment {
	
	private StoneCustomer customer;
	private List<StoneItem> items;
	/**
	 * Being a primitive, closed reads false until setClosed is called, while the object fields
	 * start as null.
	 */
	private boolean closed;
	private StonePoiPaymentSettings poi_payment_settings;
	
	public StoneCustomer getCustomer() {
		return customer;
	}
	public void setCustomer(StoneCustomer customer) {
		this.customer = customer;
	}
	public List<StoneItem> getItems() {
		return items;
	}
	public void setItems(List<StoneItem> items) {
		this.items = items;
	}
	public boolean isClosed() {
		return closed;
	}
	public void setClosed(boolean closed) {
		this.closed = closed;
	}
	public StonePoiPaymentSettings getPoi_payment_settings() {
		return poi_payment_settings;
	}
	public void setPoi_payment_settings(StonePoiPaymentSettings poi_payment_settings) {
		this.poi_payment_settings = poi_payment_settings;
	}

}
