package br.com.solravo.velopdv.pos.stone.model;

import java.util.Map;

/**
 * Evento do pedido no POS Stone (type "charge.paid" / "charge.refunded"), com a cobrança em data.
 */
public class StoneWebhookEvent {

	private String id;
	private String type;
	private StoneCharge data;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public StoneCharge getData() {
		return data;
	}

	public void setData(StoneCharge data) {
		this.data = data;
	}

	/** Cobrança do evento: código (NSU), metadados do cartão e a última transação. */
	public static class StoneCharge {

		private String code;
		private Map<String, Object> metadata;
		private StoneTransaction last_transaction;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public Map<String, Object> getMetadata() {
			return metadata;
		}

		public void setMetadata(Map<String, Object> metadata) {
			this.metadata = metadata;
		}

		public StoneTransaction getLast_transaction() {
			return last_transaction;
		}

		public void setLast_transaction(StoneTransaction last_transaction) {
			this.last_transaction = last_transaction;
		}
	}

	/** Transação da cobrança: tipo ("pix", ...) e o end_to_end_id do PIX. */
	public static class StoneTransaction {

		private String transaction_type;
		private String end_to_end_id;

		public String getTransaction_type() {
			return transaction_type;
		}

		public void setTransaction_type(String transaction_type) {
			this.transaction_type = transaction_type;
		}

		public String getEnd_to_end_id() {
			return end_to_end_id;
		}

		public void setEnd_to_end_id(String end_to_end_id) {
			this.end_to_end_id = end_to_end_id;
		}
	}
}
