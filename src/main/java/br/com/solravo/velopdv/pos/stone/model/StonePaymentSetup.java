package br.com.solravo.velopdv.pos.stone.model;

/**
 * Configuração do pagamento no POS Stone: tipo (credit/debit/voucher/pix), parcelas e tipo de parcelamento.
 */
public class StonePaymentSetup {

	private String type;
	private int installments;
	private String installment_type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getInstallments() {
		return installments;
	}

	public void setInstallments(int installments) {
		this.installments = installments;
	}

	public String getInstallment_type() {
		return installment_type;
	}

	public void setInstallment_type(String installment_type) {
		this.installment_type = installment_type;
	}
}
