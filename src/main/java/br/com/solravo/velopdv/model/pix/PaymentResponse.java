/*
 * Carries the result of a payment operation as a mutable bean: identifiers, boleto data, general
 * amounts and dates, and PIX QR code data. Each field can be set by a fluent method that returns
 * this, so calls chain, or by a plain setter. Getters return the stored value. Dates stay as
 * strings; only dataTransacaoFormatada converts one, reformatting transactionDate for display.
 * Fields that are never set stay null.
 */
package br.com.solravo.velopdv.model.pix;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PaymentResponse {

	private String transactionId;
	private String externalIdentifier;
	private String senderAccountId;
	private String creditCardToken;
	/**
	 * FinancialStatement and CouponDetails are nested objects. The fluent methods and setters
	 * store the given instance by reference, without copying it.
	 */
	private FinancialStatement financialStatement;
	
	//BOLETO
	private String boletoUrl;
	/**
	 * Boleto fields are plain strings, stored as given with no format check.
	 */
	private String typeableLine;
	private String dueDate;
			
	//GENERAL
	private String transactionDate;
	/**
	 * Explicitly null, the same as the default. Unlike the other fields it has no fluent method,
	 * only the setter.
	 */
	private String transactionType = null;
	/**
	 * Three separate amounts. Nothing here checks that paidAmount and discountAmount agree with
	 * totalAmount.
	 */
	private BigDecimal totalAmount;
	private BigDecimal paidAmount;
	private BigDecimal discountAmount;
	private String recipientDescription;
	private CouponDetails couponDetails;
	
	//GENPIX
	private String expirationDate;
	/**
	 * PIX QR code data lives in a nested InstantPaymentQRCodeResponse. The expirationDate beside
	 * it stays an unparsed string.
	 */
	private InstantPaymentQRCodeResponse instantPayment;

	/**
	 * Fluent form: it assigns the field and returns this, so
	 * transactionId(a).externalIdentifier(b) fills both fields on one instance.
	 */
	public PaymentResponse transactionId(String transactionId) {
		this.transactionId = transactionId;
		return this;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public PaymentResponse externalIdentifier(String externalIdentifier) {
		this.externalIdentifier = externalIdentifier;
		return this;
	}

	public String getExternalIdentifier() {
		return externalIdentifier;
	}

	public void setExternalIdentifier(String externalIdentifier) {
		this.externalIdentifier = externalIdentifier;
	}

	public PaymentResponse senderAccountId(String senderAccountId) {
		this.senderAccountId = senderAccountId;
		return this;
	}

	public String getSenderAccountId() {
		return senderAccountId;
	}

	public void setSenderAccountId(String senderAccountId) {
		this.senderAccountId = senderAccountId;
	}

	public PaymentResponse creditCardToken(String creditCardToken) {
		this.creditCardToken = creditCardToken;
		return this;
	}

	public String getCreditCardToken() {
		return creditCardToken;
	}

	public void setCreditCardToken(String creditCardToken) {
		this.creditCardToken = creditCardToken;
	}

	public PaymentResponse financialStatement(FinancialStatement financialStatement) {
		this.financialStatement = financialStatement;
		return this;
	}

	public FinancialStatement getFinancialStatement() {
		return financialStatement;
	}

	public void setFinancialStatement(FinancialStatement financialStatement) {
		this.financialStatement = financialStatement;
	}

	public PaymentResponse boletoUrl(String boletoUrl) {
		this.boletoUrl = boletoUrl;
		return this;
	}

	public String getBoletoUrl() {
		return boletoUrl;
	}

	public void setBoletoUrl(String boletoUrl) {
		this.boletoUrl = boletoUrl;
	}

	public PaymentResponse typeableLine(String typeableLine) {
		this.typeableLine = typeableLine;
		return this;
	}

	public String getTypeableLine() {
		return typeableLine;
	}

	public void setTypeableLine(String typeableLine) {
		this.typeableLine = typeableLine;
	}

	public PaymentResponse dueDate(String dueDate) {
		this.dueDate = dueDate;
		return this;
	}

	public String getDueDate() {
		return dueDate;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public PaymentResponse transactionDate(String transactionDate) {
		this.transactionDate = transactionDate;
		return this;
	}

	public String getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(String transactionDate) {
		this.transactionDate = transactionDate;
	}

	/**
	 * Builds a display string from transactionDate. It parses the value as a timestamp with
	 * milliseconds and a zone offset, then prints day-month-year and 24-hour time. For example, an
	 * input ending in .123-03:00 loses the milliseconds and the offset. It is shown in the JVM
	 * default time zone, so the hour can differ from the stored text.
	 */
	public String dataTransacaoFormatada() {
	    // Both formatters are built on each call. SimpleDateFormat holds mutable state, so
	    // concurrent calls never share one. XXX accepts an offset like -03:00 or a literal Z.
	    SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
	    SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	    try {
	        // Only ParseException is handled below. Any other exception thrown while parsing
	        // transactionDate propagates to the caller.
	        Date inputDate = inputDateFormat.parse(transactionDate);
	        String formattedDate = outputDateFormat.format(inputDate);
	        return formattedDate;
	    } catch (ParseException e) {
	        e.printStackTrace();
	        return "";
	    }
	}
	
	public String getTransactionType() {
		return transactionType;
	}
	
	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}
		
	public PaymentResponse totalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
		return this;
	}

	public BigDecimal getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}

	public PaymentResponse paidAmount(BigDecimal paidAmount) {
		this.paidAmount = paidAmount;
		return this;
	}

	public BigDecimal getPaidAmount() {
		return paidAmount;
	}

	public void setPaidAmount(BigDecimal paidAmount) {
		this.paidAmount = paidAmount;
	}

	public PaymentResponse discountAmount(BigDecimal discountAmount) {
		this.discountAmount = discountAmount;
		return this;
	}

	public BigDecimal getDiscountAmount() {
		return discountAmount;
	}

	public void setDiscountAmount(BigDecimal discountAmount) {
		this.discountAmount = discountAmount;
	}

	public PaymentResponse recipientDescription(String recipientDescription) {
		this.recipientDescription = recipientDescription;
		return this;
	}

	public String getRecipientDescription() {
		return recipientDescription;
	}

	public void setRecipientDescription(String recipientDescription) {
		this.recipientDescription = recipientDescription;
	}

	public PaymentResponse couponDetails(CouponDetails couponDetails) {
		this.couponDetails = couponDetails;
		return this;
	}

	public CouponDetails getCouponDetails() {
		return couponDetails;
	}

	public void setCouponDetails(CouponDetails couponDetails) {
		this.couponDetails = couponDetails;
	}

	public PaymentResponse expirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
		return this;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public PaymentResponse instantPayment(InstantPaymentQRCodeResponse instantPayment) {
		this.instantPayment = instantPayment;
		return this;
	}

	public InstantPaymentQRCodeResponse getInstantPayment() {
		return instantPayment;
	}

	public void setInstantPayment(InstantPaymentQRCodeResponse instantPayment) {
		this.instantPayment = instantPayment;
	}

}
