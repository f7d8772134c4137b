/*
 * Holds one stored Pix transaction as a mutable bean with plain getters and setters, and turns its
 * text timestamp into a display string. Only dataTransacaoFormatada has logic: it reads dataHora,
 * tries an offset-aware ISO parse, falls back to a fixed SimpleDateFormat pattern, and returns an
 * empty string when the value is missing or neither parse succeeds.
 */
package br.com.solravo.velopdv.model.pix;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class PixMateraTransacoes {
	
	/**
	 * Primitive int fields such as this one, revendaId and origem read as 0 when never set, so an
	 * unset value looks the same as a real zero.
	 */
	private int veloPIXMateraId;
	private String accountId;
	private String transactionId;
	private String veloId;
	/**
	 * Kept as raw text, and dataTransacaoFormatada expects an ISO-8601 timestamp with an offset,
	 * such as one ending in -03:00 or Z.
	 */
	private String dataHora;
	private int revendaId;
	private String status;
	private BigDecimal valor;
	private String textContent;
	private String qrcodeURL;
	private String imageContent;
	private String registroId;
    private int origem; 
    private String endToEndId;
    private String provider;
    
	public int getVeloPIXMateraId() {
		return veloPIXMateraId;
	}
	public void setVeloPIXMateraId(int veloPIXMateraId) {
		this.veloPIXMateraId = veloPIXMateraId;
	}
	public String getAccountId() {
		return accountId;
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	public String getTransactionId() {
		return transactionId;
	}
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	public String getVeloId() {
		return veloId;
	}
	public void setVeloId(String veloId) {
		this.veloId = veloId;
	}
	public String getDataHora() {
		return dataHora;
	}
	public void setDataHora(String dataHora) {
		this.dataHora = dataHora;
	}
	public int getRevendaId() {
		return revendaId;
	}
	public void setRevendaId(int revendaId) {
		this.revendaId = revendaId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public BigDecimal getValor() {
		return valor;
	}
	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}
	public String getTextContent() {
		return textContent;
	}
	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}
	public String getQrcodeURL() {
		return qrcodeURL;
	}
	public void setQrcodeURL(String qrcodeURL) {
		this.qrcodeURL = qrcodeURL;
	}
	public String getImageContent() {
		return imageContent;
	}
	public void setImageContent(String imageContent) {
		this.imageContent = imageContent;
	}
	public String getRegistroId() { return registroId; }
	public void setRegistroId(String registroId) { this.registroId = registroId; }
	
	public int getOrigem() { return origem; }
	public void setOrigem(int origem) { this.origem = origem; }

	public String getEndToEndId() { return endToEndId; }
	public void setEndToEndId(String endToEndId) { this.endToEndId = endToEndId; }

	public String getProvider() { return provider; }
	public void setProvider(String provider) { this.provider = provider; }

	/**
	 * Returns dataHora as dd-MM-yyyy HH:mm:ss in the JVM default zone, and never returns null.
	 */
	public String dataTransacaoFormatada() {
		if (dataHora == null || dataHora.isEmpty())
			return "";
		try {
			// Primeiro tenta o formato com OffsetDateTime
			OffsetDateTime odt = OffsetDateTime.parse(dataHora);
			// Shifts the value to the same instant in the server zone, so the wall-clock time
			// shown depends on where the JVM runs.
			return odt.atZoneSameInstant(ZoneId.systemDefault())
					.format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss"));
		} catch (Exception e) {
			// Fallback para o SimpleDateFormat caso o formato seja diferente
			try {
				// Only reached when the ISO parse threw, and this pattern requires milliseconds
				// and an offset. Each call builds its own formatters because SimpleDateFormat is
				// not thread-safe.
				SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
				SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
				Date inputDate = inputDateFormat.parse(dataHora);
				return outputDateFormat.format(inputDate);
			} catch (ParseException e1) {
				// Neither format matched, so the failure is only printed and the caller gets an
				// empty string, the same as for missing input.
				e1.printStackTrace();
				return "";
			}
		}
	}
	
}
