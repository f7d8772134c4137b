package br.com.solravo.velopdv.api.scanntech;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
/**
 * Objeto JSON com o pagamento de uma venda na Scanntech.
 * 
 */
public class ScanntechPagamentoApiRequest {

	/** Tipo de pagamento */
	private Integer codigoTipoPago;

	/**
	 * Proveedor de códigos QR. Nulo quando o provedor informado é 0
	 */
	private Integer codigoProveedorQR;

	/** Código do banco */
	private String codigoBanco;
	// descrição do banco
	private String descripcionBanco;

	/** Código da moeda */
	private String codigoMoneda;

	/** Valor do recebimento */
	private BigDecimal importe;

	/** Cotização */
	private BigDecimal cotizacion;

	/** Documento do cliente, tipo e número */
	private String documentoCliente;

	/**
	 * BIN do cartão de crédito
	 */
	private String bin;

	/**
	 * Últimos digitos do cartão de crédito
	 */
	private String ultimosDigitosTarjeta;

	/**
	 * Número de autorização
	 */
	private String numeroAutorizacion;

	/**
	 * Código do cartão de crédito
	 */
	private String codigoTarjeta;

	// descrição do recebimento
	private String descricaoRecebimento;

	public ScanntechPagamentoApiRequest(Integer tipoPagamento, Integer provedorQr, BigDecimal valorRecebido,
			String bin, String ultimosDigitosCartao, String numeroTransacao, String descricaoRecebimento, String codigoBanco, String descripcionBanco) {
		this.codigoTipoPago = tipoPagamento;
		if(provedorQr == 0){
			this.codigoProveedorQR = null;
		}else {
			this.codigoProveedorQR = provedorQr;
		}
		
		this.codigoMoneda = "986";
		this.importe = valorRecebido;
		this.cotizacion = BigDecimal.ONE;
		this.bin = bin.equalsIgnoreCase("") ? null : bin;
		this.ultimosDigitosTarjeta = ultimosDigitosCartao.equalsIgnoreCase("") ? null : ultimosDigitosCartao;
		this.numeroAutorizacion = numeroTransacao.equalsIgnoreCase("") ? null : numeroTransacao;
		this.descricaoRecebimento = descricaoRecebimento;
		this.codigoBanco = codigoBanco;
		this.descripcionBanco = descripcionBanco;
	}

}
