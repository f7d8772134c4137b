/*
 * Immutable request body for syncing one item of a sale. It carries identifiers, prices, quantity
 * and totals, discount and surcharge, price table, seller, cancellation, stock control and
 * per-item tax values. Instances are built only through the Lombok builder, which sets each field
 * once, and Jackson then serializes them straight from the fields. Reference fields left unset in
 * the builder are null and drop out of the JSON, while int fields left unset still appear with 0.
 */
package br.com.solravo.velopdv.sinc.dto;

import br.com.solravo.velopdv.model.ProdutoSerial;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.UUID;

import lombok.Builder;
import lombok.Data;

/**
 * Lombok generates getters alongside the builder, but the Jackson settings below hide getters and
 * expose every field whatever its access. So JSON keys are the field names as written, such as
 * vBCST or CPFRespTecAgro, not names derived from getters, and renaming a field changes the wire
 * format.
 */
@Data
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public final class VendaProdutoSincRequest {
        /**
         * Jackson writes the UUID as its standard hyphenated string.
         */
        private final UUID vendaProdutoUUID;
        private final String vendaUnicoId;
        private final int numItem;
        private final int produtoId;
        private final int produtoGradeId;
        private final String produto;
        private final String codBarras;
        private final String unidade;
        private final BigDecimal precoVenda;
        private final BigDecimal precoCusto;
        private final BigDecimal precoPromocao;
        /**
         * Flags like this one are primitive ints, so NON_NULL never removes them, and an item
         * built without setting this one is sent with 0.
         */
        private final int isTipoPrecoOriginal;
        private final BigDecimal valorUnitario;
        private final BigDecimal valorUnitarioOriginal;
        private final BigDecimal quantidade;
        private final BigDecimal valorTotal;
        private final BigDecimal valorDescontoTotal;
        private final BigDecimal valorAcrescimoTotal;
        private final int produtoTabelaPrecoId;
        private final int produtoTabelaPrecoEspecialId;
        private final String tabelaPreco;
        private final BigDecimal percentualPreco;
        private final int isTipoTabelaPreco;
        private final int elevaUsuarioVendedorId;
        private final String vendedor;
        private final BigDecimal descontoMaximo;
        private final int isCancelado;
        private final String dataCancelamento;
        private final String horaCancelamento;
        private final int isControleEstoque;
        private final int produtoEstoqueId;
        private final int produtoGrupoTributarioId;
        private final String cfop;
        private final String ncm;
        private final String cest;
        private final String stCsosn;
        private final String cstCsosn;
        private final String cstOrigem;
        private final BigDecimal impostoFederal;
        private final BigDecimal impostoEstadual;
        private final BigDecimal impostoMunicipal;
        private final BigDecimal impostoImportado;
        /**
         * Sent as a nested object using its own mapping when present, and omitted when null;
         * produtoSerialId and serial below are sent whether or not it is set.
         */
        private final ProdutoSerial produtoSerial;
        private final int produtoSerialId;
        private final String serial;
        /**
         * Explicit names pin these keys to the exact spelling the receiver expects, independent of
         * any accessor-based naming.
         */
        @JsonProperty("pRedBC")
        private final BigDecimal pRedBC;
        @JsonProperty("vBC")
        private final BigDecimal vBC;
        @JsonProperty("pIcms")
        private final BigDecimal pIcms;
        @JsonProperty("vIcmsOp")
        private final BigDecimal vIcmsOp;
        /**
         * The JSON key is picmsEfet, with a lowercase c unlike the field pIcmsEfet, so renaming
         * the field leaves the key unchanged.
         */
        @JsonProperty("picmsEfet")
        private final BigDecimal pIcmsEfet;
        @JsonProperty("vFrete")
        private final BigDecimal vFrete;
        private final BigDecimal vBCST;
        private final BigDecimal pICMSST;
        private final BigDecimal vICMSST;
        private final BigDecimal pRedBCST;
        @JsonProperty("pDif")
        private final BigDecimal pDif;
        @JsonProperty("vICMSDif")
        private final BigDecimal vICMSDif;
        @JsonProperty("pMVAST") 
        private final BigDecimal pMVAST;
        @JsonProperty("vBCSTRet") 
        private final BigDecimal vBCSTRet;
        @JsonProperty("vICMSSTRet") 
        private final BigDecimal vICMSSTRet;
        @JsonProperty("pSTRet") 
        private final BigDecimal pSTRet;
        @JsonProperty("vICMSSubstituto") 
        private final BigDecimal vICMSSubstituto;
        @JsonProperty("pRedBCEfet") 
        private final BigDecimal pRedBCEfet;
        @JsonProperty("vICMSDeson")
        private final BigDecimal vICMSDeson;
        private final int motDesICMS;
        @JsonProperty("pCredSN")
        private final BigDecimal pCredSN;
        @JsonProperty("vCredICMSSN")
        private final BigDecimal vCredICMSSN;
        private final BigDecimal aliquotaFcp;
        private final BigDecimal aliquotaFcpsT;
        private final String cstIpi;
        private final String cEnqIpi;
        @JsonProperty("pIpi")
        private final BigDecimal pIpi;
        @JsonProperty("vIpi")
        private final BigDecimal vIpi;
        @JsonProperty("pDevol")
        private final BigDecimal pDevol;
        @JsonProperty("vIpiDevol")
        private final BigDecimal vIpiDevol;
        private final String cstPis;
        @JsonProperty("vBCPis")
        private final BigDecimal vBCPis;
        @JsonProperty("pPis")
        private final BigDecimal pPis;
        @JsonProperty("vPis")
        private final BigDecimal vPis;
        private final String cstCofins;
        @JsonProperty("vBCCofins")
        private final BigDecimal vBCCofins;
        @JsonProperty("pCofins")
        private final BigDecimal pCofins;
        @JsonProperty("vCofins")
        private final BigDecimal vCofins;
        @JsonProperty("vSeg") 
        private final BigDecimal vSeg;
        @JsonProperty("vOutro")
        private final BigDecimal vOutro;
        @JsonProperty("vDescProporcional") 
        private final BigDecimal vDescProporcional;
        private final int cProdANP;
        private final String cBenef;
        private final String unidadeTributavel;
        private final BigDecimal quantidadeTributavel;
        private final BigDecimal valorPartida;
        private final String xPed;
        private final String nItemPed;
        /**
         * The Lombok builder skips final fields that already have an initializer, so callers
         * cannot set tpNf or isSaidaEntrada, and every request carries 1 for both.
         */
        private final int tpNf = 1;
        private final int isSaidaEntrada = 1;
        private final int tipoProduto;
        private final String nReceituario;
        private final String CPFRespTecAgro;


}
