package br.com.velmeno.exceptions;

public class InvalidPINPadInputEventType extends Exception {
	public InvalidPINPadInputEventType(String message) {
		super(message);
	}
}
