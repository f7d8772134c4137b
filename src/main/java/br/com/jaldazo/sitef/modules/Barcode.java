package br.com.jaldazo.sitef.modules;

import br.com.jaldazo.sitef.JCliSiTefI;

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
