/*
 * Checked exception whose only state is the message passed to its constructor.
 */
package br.com.paygo.exceptions;

public class InvalidPINPadInputEventType extends Exception {
	public InvalidPINPadInputEventType(String message) {
		super(message);
	}
}
