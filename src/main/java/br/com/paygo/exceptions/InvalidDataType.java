/*
 * Checked exception holding just the given message; callers must catch or declare it.
 */
package br.com.paygo.exceptions;

public class InvalidDataType extends Exception {
	public InvalidDataType(String message) {
		super(message);
	}
}
