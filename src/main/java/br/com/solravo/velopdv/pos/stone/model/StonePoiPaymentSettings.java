/*
 * Holds settings for a payment's poi block: visibility and receipt flags, device serial numbers, a
 * payment setup, a display name and two timestamps.
 */
package br.com.solravo.velopdv.pos.stone.model;

import java.util.ArrayList;
import java.util.List;

public class StonePoiPaymentSettings {
	/**
	 * Both flags are strings rather than booleans, defaulting to the text "true" and "false", and
	 * their setters accept any string.
	 */
	private String visible="true";
	private String print_order_receipt="false";
	/**
	 * Starts as an empty list, so the getter returns a list before any setter is called.
	 */
	private List<String> devices_serial_number=new ArrayList<>();
	private StonePaymentSetup payment_setup;
	private String display_name;
	/**
	 * The timestamps are plain strings, stored as given with no parsing.
	 */
	private String updated_at;
	private String created_at;

	
	public String getVisible() {
		return visible;
	}
	public void setVisible(String visible) {
		this.visible = visible;
	}
	public String getPrint_order_receipt() {
		return print_order_receipt;
	}
	public void setPrint_order_receipt(String print_order_receipt) {
		this.print_order_receipt = print_order_receipt;
	}
	/**
	 * The getter and setter use the raw List type, so the setter accepts a list of any element
	 * type without a compile-time check.
	 */
	public List getDevices_serial_number() {
		return devices_serial_number;
	}
	public void setDevices_serial_number(List devices_serial_number) {
		this.devices_serial_number = devices_serial_number;
	}
	public StonePaymentSetup getPayment_setup() {
		return payment_setup;
	}
	public void setPayment_setup(StonePaymentSetup payment_setup) {
		this.payment_setup = payment_setup;
	}
	public String getDisplay_name() {
		return display_name;
	}
	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}
	public String getUpdated_at() {
		return updated_at;
	}
	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}
	public String getCreated_at() {
		return created_at;
	}
	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
	
}
