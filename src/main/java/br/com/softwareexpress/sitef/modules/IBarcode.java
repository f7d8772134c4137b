/*
 * Declares barcode validation as a single call that returns an integer status code.
 */
package br.com.softwareexpress.sitef.modules;

public interface IBarcode {
	public int validate(String barcode);
}
