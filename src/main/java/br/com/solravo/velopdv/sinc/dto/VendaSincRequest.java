package br.com.solravo.velopdv.sinc.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Defines the data transfer object for synchronizing a complete sale.
 * <p>
 * This class encapsulates all details of a sale, including header information,
 * customer data, associated products, payments, and totals. It is immutable and
 * is constructed through its static builder.
 *
 */
@Builder
@Getter
@ToString
@EqualsAndHashCode
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public final class VendaSincRequest {

	private final UUID vendaUUID;
	private final int vendaId;
	private final int elevaEmpresaId;
	private final int elevaUsuarioId;
	private final String vendaUnicoId;
	private final String caixaAberturaUnicoId;
	private final BigDecimal valorTotalVenda;
	private final int isCancelado;
	private final int elevaUsuarioCancelamentoId;
	private final String motivoCancelamento;
	private final String dataCancelamento;
	private final String horaCancelamento;
	private final String dataInicio;
	private final String horaInicio;
	private final String dataFim;
	private final String horaFim;
	private final String dhEmi;
	private final String dhSaiEnt;
	private final int finNfe;
	private final String natOp;
	private final int numeroItens;
	private final BigDecimal descontoTotalVenda;
	private final BigDecimal acrescimoTotalVenda;
	private final String observacao;
	private final BigDecimal valorImpostoFederal;
	private final BigDecimal valorImpostoEstadual;
	private final BigDecimal valorImpostoMunicipal;
	private final BigDecimal valorImpostoImportado;
	private final BigDecimal valorProdutos;
	private final BigDecimal valorTotalTributos;
	private final BigDecimal valorTroco;
	private final int isSituacao;
	private final int isFaturado;
	private final BigDecimal freteTotalVenda;
	private final VendaClienteSincRequest cliente;
	private final VendaNFCeSincRequest vendaNFCe;
	private final List<VendaProdutoSincRequest> itens;
	private final List<VendaRecebimentoSincRequest> recebimentos;
	private final List<VendaProdutoKitSincRequest> itensKit;
	private final List<String> prevendasId;
	@JsonProperty("vBC")
	private final BigDecimal vBC;
	@JsonProperty("vICMS")
	private final BigDecimal vICMS;
	@JsonProperty("vBCST")
	private final BigDecimal vBCST;
	@JsonProperty("vST")
	private final BigDecimal vST;
	@JsonProperty("vICMSDeson")
	private final BigDecimal vICMSDeson;
	@JsonProperty("vFCP")
	private final BigDecimal vFCP;
	@JsonProperty("vFCPST")
	private final BigDecimal vFCPST;
	@JsonProperty("vFCPSTRet")
	private final BigDecimal vFCPSTRet;
	@JsonProperty("vOutro")
	private final BigDecimal vOutro;
	@JsonProperty("vSeg")
	private final BigDecimal vSeg;
	@JsonProperty("vFrete")
	private final BigDecimal vFrete;
	@JsonProperty("vIpi")
	private final BigDecimal vIpi;
	@JsonProperty("vIpiDevol")
	private final BigDecimal vIpiDevol;
	@JsonProperty("vPis")
	private final BigDecimal vPis;
	@JsonProperty("vCofins")
	private final BigDecimal vCofins;
	@JsonProperty("vTotTrib")
	private final BigDecimal vTotTrib;

	/**
	 * Defines the NF-e type (tpNf).
	 * <p>
	 * This field is always '1' and is not set through the builder.
	 */
	private final int tpNf = 1;

	/**
	 * Defines the environment type (tpAmb).
	 */
	private final int tpAmb;

	/**
	 * Defines the final consumer indicator (indFinal).
	 * <p>
	 * This field is always '1' and is not set through the builder.
	 */
	private final int indFinal = 1;

	/**
	 * Defines the presence of the buyer at the time of the fiscal operation
	 * (indPres).
	 * <p>
	 * This field is always '1' and is not set through the builder.
	 */
	private final int indPres = 1;

	private final Integer idDest;

}
