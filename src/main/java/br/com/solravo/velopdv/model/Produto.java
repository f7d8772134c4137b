/*
 * Holds one product's catalog, stock, pricing and tax data as mutable fields with plain getters
 * and setters, and works out the sale price under the active price table. carregaPrecoProduto
 * reads the static Global.tabelaPreco. It may copy that table's type and percentage into this
 * product, clears isTipoPreco, and then applies one of five pricing rules to precoVenda or
 * precoCusto. The result therefore depends on which table is set globally at call time, and each
 * call can change the object's own fields. The price and quantity BigDecimal fields start at zero,
 * while percentualPreco and the tax-rate fields start null.
 */
package br.com.solravo.velopdv.model;

import br.com.solravo.velopdv.geral.Global;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Produto {
    private int    produtoId;
    private String produto;
    private String unidade;
    private String codBarras;
    private int    produtoTipoId;
    private int    produtoGrupoId;
    private String grupo;
    private int    produtoMarcaId;
    private String marca;
    private boolean balanca;
    private boolean balancaCheckout;
    private String ncm;
    private String cest;
    private int    casaDecimal;
    private boolean fracionado;
    private String referencia;
    private boolean controleEstoque;
    /**
     * Starts at zero, so getQuantidadeEstoque returns ZERO rather than null until a setter
     * replaces it.
     */
    private BigDecimal quantidadeEstoque = BigDecimal.ZERO;
    /**
     * Set on its own; nothing in this class derives it from quantidadeEstoque, so callers must
     * update both if they need them to match.
     */
    private String 	estoqueFormatado;
    private boolean precoAberto;
    private boolean grade;
    /**
     * carregaPrecoProduto forces this to 0 whenever a global price table with a positive id is
     * active, overwriting any earlier value.
     */
    private int isTipoPreco;
    private String localizacao;
    private String observacao;
    private BigDecimal multiplicador = BigDecimal.ZERO;
    private ProdutoGrade produtoGrade;
    /**
     * Public, like precoPromocao, so it can be changed without the setter. carregaPrecoProduto
     * uses it as the base for table types 1, 2 and 5, and returns it unchanged when no rule
     * applies.
     */
    public BigDecimal precoVenda = BigDecimal.ZERO;
    /**
     * Base for table types 3 and 4. Those rules apply only when it is non-null and greater than
     * zero.
     */
    private BigDecimal precoCusto = BigDecimal.ZERO;
    private BigDecimal valorAcrescimoTotal  = BigDecimal.ZERO;
    private BigDecimal valorAcrescimoUnitario = BigDecimal.ZERO;
    public BigDecimal precoPromocao = BigDecimal.ZERO;
    private BigDecimal descontoMaximo  = BigDecimal.ZERO;
    private BigDecimal precoMinimo  = BigDecimal.ZERO;
    private boolean promocao;
    private String cstOrigem;
    private String cstCsosnNfce;
    private BigDecimal aliquotaIcmsNfce;
    private BigDecimal aliquotaIcmsSt;
    private int motivoDesoneracao;
    private BigDecimal aliquotaFcpNfce;
    private String cfopNfce;
    private BigDecimal impostoFederal;
    private BigDecimal impostoEstadual;
    private BigDecimal impostoMunicipal;
    private BigDecimal impostoImportado;
    private int isKitDesmembrado;
    private int isKitOpcao;
    private int tipoProduto;
    /**
     * Per-product table settings. carregaPrecoProduto keeps percentualPreco and isTipoTabelaPreco
     * only while percentualPreco is above zero and produtoTabelaPrecoId equals the global table's
     * id; otherwise it overwrites them from the global table.
     */
    private BigDecimal percentualPreco;
    private int produtoTabelaPrecoEspecialId;
    private int produtoTabelaPrecoId;
    private int isTipoTabelaPreco;
    private String cstIpi;
    private BigDecimal aliquotaIpi;
    private String codigoEnquadramentoIpi;
    private BigDecimal pPis;
    private BigDecimal pCofins;
    private String cstCofins;
    private String cstPis;
    private String urlImagem;
    /**
     * Stored separately from the boolean controleEstoque; no code here keeps the two in step.
     */
    private int isControleEstoque;
    private boolean isSerial;
    /**
     * Capitalised field name; getSerial and setSerial are its only accessors.
     */
    private String Serial;
    private int produtoSerialId;
    private ProdutoSerial produtoSerial;
    private int produtoGrupoTributarioId;
    private BigDecimal redBcIcmsNfce;




	public int getProdutoId() {
		return produtoId;
	}

	public void setProdutoId(int produtoId) {
		this.produtoId = produtoId;
	}

	public String getProduto() {
		return produto;
	}

	public void setProduto(String produto) {
		this.produto = produto;
	}

	public String getUnidade() {
		return unidade;
	}

	public void setUnidade(String unidade) {
		this.unidade = unidade;
	}

	public String getCodBarras() {
		return codBarras;
	}

	public void setCodBarras(String codBarras) {
		this.codBarras = codBarras;
	}

	public int getProdutoTipoId() {
		return produtoTipoId;
	}

	public void setProdutoTipoId(int produtoTipoId) {
		this.produtoTipoId = produtoTipoId;
	}

	public int getProdutoGrupoId() {
		return produtoGrupoId;
	}

	public void setProdutoGrupoId(int produtoGrupoId) {
		this.produtoGrupoId = produtoGrupoId;
	}

	public String getGrupo() {
		return grupo;
	}

	public void setGrupo(String grupo) {
		this.grupo = grupo;
	}

	public int getProdutoMarcaId() {
		return produtoMarcaId;
	}

	public void setProdutoMarcaId(int produtoMarcaId) {
		this.produtoMarcaId = produtoMarcaId;
	}

	public String getMarca() {
		return marca;
	}

	public void setMarca(String marca) {
		this.marca = marca;
	}

	public boolean isBalanca() {
		return balanca;
	}

	public void setBalanca(boolean balanca) {
		this.balanca = balanca;
	}

	public boolean isBalancaCheckout() {
		return balancaCheckout;
	}

	public void setBalancaCheckout(boolean balancaCheckout) {
		this.balancaCheckout = balancaCheckout;
	}

	public String getNcm() {
		return ncm;
	}

	public void setNcm(String ncm) {
		this.ncm = ncm;
	}

	public String getCest() {
		return cest;
	}

	public void setCest(String cest) {
		this.cest = cest;
	}

	public int getCasaDecimal() {
		return casaDecimal;
	}

	public void setCasaDecimal(int casaDecimal) {
		this.casaDecimal = casaDecimal;
	}

	public boolean isFracionado() {
		return fracionado;
	}

	public void setFracionado(boolean fracionado) {
		this.fracionado = fracionado;
	}

	public BigDecimal getPrecoVenda() {
		return precoVenda;
	}

	public void setPrecoVenda(BigDecimal precoVenda) {
		this.precoVenda = precoVenda;
	}

	public BigDecimal getPrecoPromocao() {
		return precoPromocao;
	}

	public void setPrecoPromocao(BigDecimal precoPromocao) {
		this.precoPromocao = precoPromocao;
	}

	public boolean isPromocao() {
		return promocao;
	}

	public void setPromocao(boolean promocao) {
		this.promocao = promocao;
	}

	public String getCstOrigem() {
		return cstOrigem;
	}

	public void setCstOrigem(String cstOrigem) {
		this.cstOrigem = cstOrigem;
	}

	public String getCstCsosnNfce() {
		return cstCsosnNfce;
	}

	public void setCstCsosnNfce(String cstCsosnNfce) {
		this.cstCsosnNfce = cstCsosnNfce;
	}

	public BigDecimal getAliquotaIcmsNfce() {
		return aliquotaIcmsNfce;
	}

	public void setAliquotaIcmsNfce(BigDecimal aliquotaIcmsNfce) {
		this.aliquotaIcmsNfce = aliquotaIcmsNfce;
	}

	public BigDecimal getAliquotaIcmsSt() {
		return aliquotaIcmsSt;
	}

	public void setAliquotaIcmsSt(BigDecimal aliquotaIcmsSt) {
		this.aliquotaIcmsSt = aliquotaIcmsSt;
	}

	public int getMotivoDesoneracao() {
		return motivoDesoneracao;
	}

	public void setMotivoDesoneracao(int motivoDesoneracao) {
		this.motivoDesoneracao = motivoDesoneracao;
	}

	public BigDecimal getAliquotaFcpNfce() {
		return aliquotaFcpNfce;
	}

	public void setAliquotaFcpNfce(BigDecimal aliquotaFcpNfce) {
		this.aliquotaFcpNfce = aliquotaFcpNfce;
	}

	public String getCfopNfce() {
		return cfopNfce;
	}

	public void setCfopNfce(String cfopNfce) {
		this.cfopNfce = cfopNfce;
	}

	public BigDecimal getImpostoFederal() {
		return impostoFederal;
	}

	public void setImpostoFederal(BigDecimal impostoFederal) {
		this.impostoFederal = impostoFederal;
	}

	public BigDecimal getImpostoEstadual() {
		return impostoEstadual;
	}

	public void setImpostoEstadual(BigDecimal impostoEstadual) {
		this.impostoEstadual = impostoEstadual;
	}

	public BigDecimal getImpostoMunicipal() {
		return impostoMunicipal;
	}

	public void setImpostoMunicipal(BigDecimal impostoMunicipal) {
		this.impostoMunicipal = impostoMunicipal;
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}


	public BigDecimal getPrecoCusto() {
		return precoCusto;
	}

	public void setPrecoCusto(BigDecimal precoCusto) {
		this.precoCusto = precoCusto;
	}

	public boolean isControleEstoque() {
		return controleEstoque;
	}

	public void setControleEstoque(boolean controleEstoque) {
		this.controleEstoque = controleEstoque;
	}

	public BigDecimal getQuantidadeEstoque() {
		return quantidadeEstoque;
	}

	public void setQuantidadeEstoque(BigDecimal quantidadeEstoque) {
		this.quantidadeEstoque = quantidadeEstoque;
	}

	public String getEstoqueFormatado() {
		return estoqueFormatado;
	}

	public void setEstoqueFormatado(String estoqueFormatado) {
		this.estoqueFormatado = estoqueFormatado;
	}

	public boolean isPrecoAberto() {
		return precoAberto;
	}

	public void setPrecoAberto(boolean precoAberto) {
		this.precoAberto = precoAberto;
	}

	public BigDecimal getImpostoImportado() {
		return impostoImportado;
	}

	public void setImpostoImportado(BigDecimal impostoImportado) {
		this.impostoImportado = impostoImportado;
	}

	public boolean isGrade() {
		return grade;
	}

	public void setGrade(boolean grade) {
		this.grade = grade;
	}

	public ProdutoGrade getProdutoGrade() {
		return produtoGrade;
	}

	public void setProdutoGrade(ProdutoGrade produtoGrade) {
		this.produtoGrade = produtoGrade;
	}

	public BigDecimal getDescontoMaximo() {
		return descontoMaximo;
	}

	public void setDescontoMaximo(BigDecimal descontoMaximo) {
		this.descontoMaximo = descontoMaximo;
	}

	public int getIsControleEstoque() {
		return isControleEstoque;
	}

	public void setIsControleEstoque(int isControleEstoque) {
		this.isControleEstoque = isControleEstoque;
	}

	public BigDecimal getMultiplicador() {
		return multiplicador;
	}

	public void setMultiplicador(BigDecimal multiplicador) {
		this.multiplicador = multiplicador;
	}

	public int getIsTipoPreco() {
		return isTipoPreco;
	}

	public void setIsTipoPreco(int isTipoPreco) {
		this.isTipoPreco = isTipoPreco;
	}

	public String getUrlImagem() {
		return urlImagem;
	}

	public void setUrlImagem(String urlImagem) {
		this.urlImagem = urlImagem;
	}

	public BigDecimal getValorAcrescimoTotal() {
		return valorAcrescimoTotal;
	}

	public void setValorAcrescimoTotal(BigDecimal valorAcrescimoTotal) {
		this.valorAcrescimoTotal = valorAcrescimoTotal;
	}

	public BigDecimal getValorAcrescimoUnitario() {
		return valorAcrescimoUnitario;
	}

	public void setValorAcrescimoUnitario(BigDecimal valorAcrescimoUnitario) {
		this.valorAcrescimoUnitario = valorAcrescimoUnitario;
	}

	public int getIsKitDesmembrado() {
		return isKitDesmembrado;
	}

	public void setIsKitDesmembrado(int isKitDesmembrado) {
		this.isKitDesmembrado = isKitDesmembrado;
	}

	public int getIsKitOpcao() {
		return isKitOpcao;
	}

	public void setIsKitOpcao(int isKitOpcao) {
		this.isKitOpcao = isKitOpcao;
	}

	public int getTipoProduto() {
		return tipoProduto;
	}

	public void setTipoProduto(int tipoProduto) {
		this.tipoProduto = tipoProduto;
	}

	public String getLocalizacao() {
		return localizacao;
	}

	public void setLocalizacao(String localizacao) {
		this.localizacao = localizacao;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public BigDecimal getPrecoMinimo() {
		return precoMinimo;
	}

	public void setPrecoMinimo(BigDecimal precoMinimo) {
		this.precoMinimo = precoMinimo;
	}

	public BigDecimal getPercentualPreco() {
		return percentualPreco;
	}

	public void setPercentualPreco(BigDecimal percentualPreco) {
		this.percentualPreco = percentualPreco;
	}

	public int getProdutoTabelaPrecoEspecialId() {
		return produtoTabelaPrecoEspecialId;
	}

	public void setProdutoTabelaPrecoEspecialId(int produtoTabelaPrecoEspecialId) {
		this.produtoTabelaPrecoEspecialId = produtoTabelaPrecoEspecialId;
	}

	public int getProdutoTabelaPrecoId() {
		return produtoTabelaPrecoId;
	}

	public void setProdutoTabelaPrecoId(int produtoTabelaPrecoId) {
		this.produtoTabelaPrecoId = produtoTabelaPrecoId;
	}

	public int getIsTipoTabelaPreco() {
		return isTipoTabelaPreco;
	}

	public void setIsTipoTabelaPreco(int isTipoTabelaPreco) {
		this.isTipoTabelaPreco = isTipoTabelaPreco;
	}

	public String getCstIpi() {
		return cstIpi;
	}

	public void setCstIpi(String cstIpi) {
		this.cstIpi = cstIpi;
	}

	public BigDecimal getAliquotaIpi() {
		return aliquotaIpi;
	}

	public void setAliquotaIpi(BigDecimal aliquotaIpi) {
		this.aliquotaIpi = aliquotaIpi;
	}

	public String getCodigoEnquadramentoIpi() {
		return codigoEnquadramentoIpi;
	}

	public void setCodigoEnquadramentoIpi(String codigoEnquadramentoIpi) {
		this.codigoEnquadramentoIpi = codigoEnquadramentoIpi;
	}

	public BigDecimal getpPis() {
		return pPis;
	}

	public void setpPis(BigDecimal pPis) {
		this.pPis = pPis;
	}

	public BigDecimal getpCofins() {
		return pCofins;
	}

	public void setpCofins(BigDecimal pCofins) {
		this.pCofins = pCofins;
	}

	public String getCstCofins() {
		return cstCofins;
	}

	public void setCstCofins(String cstCofins) {
		this.cstCofins = cstCofins;
	}

	public String getCstPis() {
		return cstPis;
	}

	public void setCstPis(String cstPis) {
		this.cstPis = cstPis;
	}

	public boolean getIsSerial() {
		return isSerial;
	}

	public void setIsSerial(boolean isSerial) {
		this.isSerial = isSerial;
	}

	public String getSerial() {
		return Serial;
	}

	public void setSerial(String Serial) {
		this.Serial = Serial;
	}

	public int getProdutoSerialId() {
		return produtoSerialId;
	}

	public void setProdutoSerialId(int produtoSerialId) {
		this.produtoSerialId = produtoSerialId;
	}

	public ProdutoSerial getProdutoSerial() {
		return produtoSerial;
	}

	public void setProdutoSerial(ProdutoSerial produtoSerial) {
		this.produtoSerial = produtoSerial;
	}

	/**
	 * Returns a price without setting precoVenda. With no global table, or a table id of zero or
	 * less, the result is precoVenda as is. Otherwise it may rewrite percentualPreco and
	 * isTipoTabelaPreco before choosing a rule, and a type outside 1 to 5 also falls back to
	 * precoVenda.
	 */
	public BigDecimal carregaPrecoProduto(){
			BigDecimal valor = precoVenda;

			// The null check comes first so getProdutoTabelaPrecoId is never called on a missing
			// table.
			if (Global.tabelaPreco != null && Global.tabelaPreco.getProdutoTabelaPrecoId() > 0) {
				isTipoPreco = 0;

				// compareTo(ZERO) < 1 means "zero or negative". Products without their own
				// positive percentage, and products whose stored table id differs from the active
				// one, take the global table's type and percentage. produtoTabelaPrecoId is not
				// updated here, so a mismatched product reloads from the global table on every
				// call.
				if (percentualPreco == null || percentualPreco.compareTo(BigDecimal.ZERO) < 1 || this.produtoTabelaPrecoId != Global.tabelaPreco.getProdutoTabelaPrecoId()) {
					isTipoTabelaPreco = Global.tabelaPreco.getIsTipoTabelaPreco();
					percentualPreco = Global.tabelaPreco.getPercentualPreco();
				}

				// Once the reload step has run, the rule is chosen from the product's own
				// (possibly just overwritten) isTipoTabelaPreco.
				switch (isTipoTabelaPreco) {
					case 1://acrecimo
						// Dividing by 100 always gives an exact decimal, so the unscaled divide
						// does not throw. For example, precoVenda 10.00 and 15 percent give 0.15 ×
						// 10.00 = 1.5000, rounded to 1.50, plus 10.00 = 11.50.
						valor = percentualPreco.divide(new BigDecimal(100))
								.multiply(precoVenda).setScale(2, RoundingMode.HALF_UP)
								.add(precoVenda);
						break;
					// Discount on the sale price. The percentage is scaled to 6 places before
					// multiplying, and rounding happens only on the final difference. For example,
					// 10.00 and 15 give 10.00 − 1.5000000 = 8.50.
					case 2:
						BigDecimal divisor = new BigDecimal(100);
						BigDecimal resultadoDivisao = percentualPreco.divide(divisor, 6, RoundingMode.HALF_UP);
						BigDecimal resultadoMultiplicacao = resultadoDivisao.multiply(precoVenda);
						valor = precoVenda.subtract(resultadoMultiplicacao).setScale(2, RoundingMode.HALF_UP);
						break;
					case 3:
						// Markup on cost. For example, cost 8.00 and 25 percent give 0.250000 ×
						// 8.00 = 2.00, plus 8.00 = 10.00. A zero, negative or null cost leaves
						// valor at precoVenda.
						if (precoCusto != null && precoCusto.compareTo(BigDecimal.ZERO) == 1) {
							valor = percentualPreco
									.divide(new BigDecimal(100), 6,
											RoundingMode.HALF_UP)
									.multiply(precoCusto)
									.setScale(2, RoundingMode.HALF_UP)
									.add(precoCusto);
						}
						break;
					case 4:
						// Price from a margin on the selling price: cost × 100 / (100 −
						// percentual). For example, cost 8.00 and 20 give 800.00 / 80 = 10.00. A
						// percentual of exactly 100 makes the divisor zero, and BigDecimal.divide
						// then throws ArithmeticException.
						if (precoCusto != null && precoCusto.compareTo(BigDecimal.ZERO) == 1) {
							valor = (precoCusto).multiply(new BigDecimal(100))
									.divide((new BigDecimal(100)).subtract(percentualPreco), 2, RoundingMode.HALF_UP);
						}
						break;
					case 5:
						// Here percentualPreco is a fixed price rather than a percentage. A value
						// of zero falls back to precoVenda; for example, 12.90 returns 12.90
						// regardless of precoVenda.
						valor = (percentualPreco.compareTo(BigDecimal.ZERO) == 0) ? precoVenda : percentualPreco;
						break;
				}
			}

        return valor;
    }

	public int getProdutoGrupoTributarioId() {
		return produtoGrupoTributarioId;
	}

	public void setProdutoGrupoTributarioId(int produtoGrupoTributarioId) {
		this.produtoGrupoTributarioId = produtoGrupoTributarioId;
	}

	public BigDecimal getRedBcIcmsNfce() {
		return redBcIcmsNfce;
	}

	public void setRedBcIcmsNfce(BigDecimal redBcIcmsNfce) {
		this.redBcIcmsNfce = redBcIcmsNfce;
	}
}
