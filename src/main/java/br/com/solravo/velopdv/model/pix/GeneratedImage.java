/*
 * Describes an image held as text content, with its MIME type and an optional width, set through
 * fluent or plain setters over the same three fields.
 */
package br.com.solravo.velopdv.model.pix;

public class GeneratedImage {
	
	private String imageContent;
	/**
	 * Defaults to image/png, so a caller that sets only imageContent still gets a type. Passing
	 * null to mimeType or setMimeType clears it.
	 */
	private String mimeType = "image/png";
	/**
	 * Integer rather than int, so an unset width is null instead of 0.
	 */
	private Integer actualImageWidth;

	public GeneratedImage imageContent(String imageContent) {
		this.imageContent = imageContent;
		return this;
	}

	public String getImageContent() {
		return imageContent;
	}

	public void setImageContent(String imageContent) {
		this.imageContent = imageContent;
	}

	public GeneratedImage mimeType(String mimeType) {
		this.mimeType = mimeType;
		return this;
	}
	
	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public GeneratedImage actualImageWidth(Integer actualImageWidth) {
		this.actualImageWidth = actualImageWidth;
		return this;
	}

	public Integer getActualImageWidth() {
		return actualImageWidth;
	}

	public void setActualImageWidth(Integer actualImageWidth) {
		this.actualImageWidth = actualImageWidth;
	}

}
