/*
 * Checked exception that carries only a caller-supplied message, with no extra fields.
 */
package br.com.paygo.exceptions;

public class InvalidConfirmationType extends Exception {
	public InvalidConfirmationType(String message) {
		super(message);
	}
}
