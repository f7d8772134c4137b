/*
 * Both overloads are empty: one returns null, the other an empty string.
 */
package br.com.solravo.velopdv.dfe;

import br.com.solravo.velopdv.model.Email;
import br.com.solravo.velopdv.model.Venda;

public class NFCeEmail {

	public static byte[] enviarEmail(String vendaId) {
		return null;
	}

	public static String enviarEmail(Venda venda, Email email) {
		return "";
	}
}
