package br.com.velmeno.exceptions;

public class InvalidDataType extends Exception {
	public InvalidDataType(String message) {
		super(message);
	}
}
