package br.com.velmeno.exceptions;

public class InvalidConfirmationType extends Exception {
	public InvalidConfirmationType(String message) {
		super(message);
	}
}
