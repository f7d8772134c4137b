package br.com.solravo.velopdv.model.pix;

/**
 * Situação financeira da transação na resposta do gateway PIX Matera (PaymentResponse).
 */
public class FinancialStatement {

	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
