/*
 * Implements IBarcode by passing the barcode to the shared JCliSiTefI instance and returning its
 * integer code unchanged.
 */
package br.com.softwareexpress.sitef.modules;

import br.com.softwareexpress.sitef.JCliSiTefI;

public class Barcode implements IBarcode {
	private JCliSiTefI jclisitefi;

	public Barcode(JCliSiTefI jclisitefi){
		this.jclisitefi = jclisitefi;
	}
	
	@Override
	public int validate(String barcode){
		return jclisitefi.validaCampoCodigoEmBarras(barcode);
	}
}
