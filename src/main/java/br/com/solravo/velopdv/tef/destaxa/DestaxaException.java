/*
 * Checked exception that carries the DLL's error code, returned by getError, next to a readable
 * message.
 */
package br.com.solravo.velopdv.tef.destaxa;

public class DestaxaException extends Exception {

	private final String strError;
	
	public DestaxaException(String dllError, String message) {
		super(message);
		this.strError = dllError;
	}
	
	public String getError() {
		return this.strError;
	}
}
