/*
 * Holds a PIX QR code result: its text content, a reference, a URL and a nested GeneratedImage.
 * Fields are filled by fluent methods that return this for chaining, or by plain setters, and are
 * read back unchanged.
 */
package br.com.solravo.velopdv.model.pix;

public class InstantPaymentQRCodeResponse {

	private String textContent;
	private String reference;
	private String qrcodeURL;
	/**
	 * The field is named generateImage but holds a GeneratedImage, and its accessors follow the
	 * field name.
	 */
	private GeneratedImage generateImage;

    /**
     * Assigns the field and returns this, so textContent(a).reference(b) chains on one instance.
     */
    public InstantPaymentQRCodeResponse textContent(String textContent) {
		this.textContent = textContent;
		return this;
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public InstantPaymentQRCodeResponse reference(String reference) {
		this.reference = reference;
		return this;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public InstantPaymentQRCodeResponse qrcodeURL(String qrcodeURL) {
		this.qrcodeURL = qrcodeURL;
		return this;
	}

	public String getQrcodeURL() {
		return qrcodeURL;
	}

	public void setQrcodeURL(String qrcodeURL) {
		this.qrcodeURL = qrcodeURL;
	}

	public InstantPaymentQRCodeResponse generateImage(GeneratedImage generateImage) {
		this.generateImage = generateImage;
		return this;
	}
	
	public GeneratedImage getGenerateImage() {
		return generateImage;
	}

	public void setGenerateImage(GeneratedImage generateImage) {
		this.generateImage = generateImage;
	}

}
