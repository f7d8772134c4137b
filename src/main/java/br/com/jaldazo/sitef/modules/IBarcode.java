package br.com.jaldazo.sitef.modules;

public interface IBarcode {
	public int validate(String barcode);
}
