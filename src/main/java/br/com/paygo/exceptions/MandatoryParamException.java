/*
 * Checked exception that simply forwards its message to Exception, adding no behaviour.
 */
package br.com.paygo.exceptions;

public class MandatoryParamException extends Exception {
	public MandatoryParamException(String message) {
		super(message);
	}
}
