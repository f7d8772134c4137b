package br.com.velmeno.exceptions;

public class MandatoryParamException extends Exception {
	public MandatoryParamException(String message) {
		super(message);
	}
}
