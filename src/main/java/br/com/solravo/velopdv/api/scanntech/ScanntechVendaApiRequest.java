package br.com.solravo.velopdv.api.scanntech;

import java.math.BigDecimal;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
/**
 * Objeto JSON com todos os itens de uma venda em Scanntech
 * 
 * 
 */
public class ScanntechVendaApiRequest {

	/**
	 * Data e hora da venda.
	 */
	private String fecha;

	/** Numero da venda */
	private String numero;

	/** Total dos descontos */
	private BigDecimal descuentoTotal;

	/** Total do recargo/acrescimo */
	private BigDecimal recargoTotal;

	/** Código da moeda */
	private String codigoMoneda;

	/** Cotização da moeda */
	private BigDecimal cotizacion;

	/** Total da venda */
	private BigDecimal total;

	/** Cancelado/Devolução S/N */
	private boolean cancelacion;

	/** Documento do cliente, tipo e número */
	private String documentoCliente;

	/**
	 * Código do canal de venda
	 */
	private Integer codigoCanalVenta;

	// descrição do canal de venda
	private String descripcionCanalVenta;

	/** Itens da venda */
	private List<ScanntechItemVendaApiRequest> detalles;

	/** Pagamentos */
	private List<ScanntechPagamentoApiRequest> pagos;

	public ScanntechVendaApiRequest(String dataHora, String numero, BigDecimal descontoTotal, BigDecimal acrescimoTotal,
			BigDecimal total, boolean cancelado, String documentoCliente, Integer canalVenda,
			String descricaoCanalVenda) {
		this.fecha = dataHora;
		this.numero = numero;
		this.descuentoTotal = descontoTotal;
		this.recargoTotal = acrescimoTotal;
		this.codigoMoneda = "986";
		this.cotizacion = BigDecimal.ONE;
		this.total = total;
		this.cancelacion = cancelado;
		this.documentoCliente = documentoCliente.equalsIgnoreCase("") ? null : documentoCliente;
		this.codigoCanalVenta = canalVenda;
		this.descripcionCanalVenta = descricaoCanalVenda;
	}

	public void setPagos(List<ScanntechPagamentoApiRequest> pagos) {
		this.pagos = pagos;

		// acrescenta a descrição de cada recebimento à descrição do canal de venda
		for (ScanntechPagamentoApiRequest pagamento : pagos) {
			this.descripcionCanalVenta = this.descripcionCanalVenta + "-" + pagamento.getDescricaoRecebimento();
		}

	}

}
