/*
 * Stand-in for ICliSiTefListener of the Software Express CliSiTef Java library: the callback through which
 * CliSiTef hands each step of an interactive function to the application. The library is not available here.
 */
package br.com.softwareexpress.sitef;

public interface ICliSiTefListener {

	/**
	 * One step of the interactive function: the command, the field asked for, its size limits and the
	 * buffer CliSiTef sent; the answer goes into {@code output}.
	 *
	 * @return the value for ContinuaNavegacao (0 = go on).
	 */
	int clisitefEvent(int command, int fieldId, int minLength, int maxLength, byte[] input, StringBuffer output);
}
