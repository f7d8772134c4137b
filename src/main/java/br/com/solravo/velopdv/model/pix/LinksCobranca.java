/*
 * Holds three strings for a charge: a QR code link, a sharing link and the EMV text. Each has a
 * one-line getter and setter, with no checks.
 */
package br.com.solravo.velopdv.model.pix;

public class LinksCobranca {

	private String linkQrCode;
	private String linkCompartilhamento;
	private String emv; //(Pix Copia e Cola)

	public String getLinkQrCode() { return linkQrCode; }
	public void setLinkQrCode(String linkQrCode) { this.linkQrCode = linkQrCode; }

	public String getEmv() { return emv; }
	public void setEmv(String emv) { this.emv = emv; }

	public String getLinkCompartilhamento() { return linkCompartilhamento; }
	public void setLinkCompartilhamento(String linkCompartilhamento) { this.linkCompartilhamento = linkCompartilhamento; }


}
