/*
 * Holds one payment applied to a sale: amounts as BigDecimal, links to its payment form, term and
 * account, card and transaction details, and several flags. Most members are plain accessors.
 * gerarUUID fills the UUID, two getters substitute zero for null, and isCompensando derives a
 * boolean from the payment form's id and isCompensado value, so that form must be set before it is
 * called.
 */
package br.com.solravo.velopdv.model;

import br.com.solravo.velopdv.util.UUIDUtil;

import java.math.BigDecimal;
import java.util.UUID;

public class VendaRecebimento extends Geral {
    /**
     * Null until setVendaRecebimentoUUID or gerarUUID assigns it; nothing here generates it
     * automatically.
     */
    private UUID vendaRecebimentoUUID;
	private int vendaRecebimentoId;
    /**
     * valorRecebido and valorRecebimento are independent fields, and no code here keeps them equal
     * or derives one from the other.
     */
    private BigDecimal valorRecebido;
    private String vendaUnicoId;
    private int isCancelado;
    private FormaRecebimento formaRecebimento;
    private BigDecimal valorRecebimento;
    private PrazoRecebimento prazoRecebimento;
    private int isTipo;
    private int numIndice;
    private boolean isDesconto;
    private boolean isAcrescimo;
    private boolean isFrete;
    private BigDecimal valorTaxaCartao;
    private BigDecimal valorDesconto;
    private BigDecimal valorJuros;
    /**
     * Both start as empty strings rather than null, so reading them before any setter gives ""; a
     * setter may still store null.
     */
    private String numeroTransacao = "";
    private String cnpjCredenciadora = "";
    private String binCartao;
    private String ultimosDigitosCartao;
    private int modeloTEFCodigo;

	private boolean capturaPOS;

	// ==========================================
	// PLANO DE CONTAS
	//===========================================
	private Conta conta = new Conta();
    

	public int getVendaRecebimentoId() {
		return vendaRecebimentoId;
	}

	public void setVendaRecebimentoId(int vendaRecebimentoId) {
		this.vendaRecebimentoId = vendaRecebimentoId;
	}

    public BigDecimal getValorRecebido() {
        return valorRecebido;
    }

    public void setValorRecebido(BigDecimal valorRecebido) {
        this.valorRecebido = valorRecebido;
    }

    public String getVendaUnicoId() {
        return vendaUnicoId;
    }

    public void setVendaUnicoId(String vendaUnicoId) {
        this.vendaUnicoId = vendaUnicoId;
    }

	public int getIsCancelado() {
		return isCancelado;
	}

	public void setIsCancelado(int isCancelado) {
		this.isCancelado = isCancelado;
	}

	public FormaRecebimento getFormaRecebimento() {
		return formaRecebimento;
	}

	public void setFormaRecebimento(FormaRecebimento formaRecebimento) {
		this.formaRecebimento = formaRecebimento;
	}

	public BigDecimal getValorRecebimento() {
		return valorRecebimento;
	}

	public void setValorRecebimento(BigDecimal valorRecebimento) {
		this.valorRecebimento = valorRecebimento;
	}

	public PrazoRecebimento getPrazoRecebimento() {
		return prazoRecebimento;
	}

	public void setPrazoRecebimento(PrazoRecebimento prazoRecebimento) {
		this.prazoRecebimento = prazoRecebimento;
	}

	public int getIsTipo() {
		return isTipo;
	}

	public void setIsTipo(int isTipo) {
		this.isTipo = isTipo;
	}

	public int getNumIndice() {
		return numIndice;
	}

	public void setNumIndice(int numIndice) {
		this.numIndice = numIndice;
	}

	public boolean isDesconto() {
		return isDesconto;
	}

	public void setIsDesconto(boolean isDesconto) {
		this.isDesconto = isDesconto;
	}

	public boolean isAcrescimo() {
		return isAcrescimo;
	}

	public void setIsAcrescimo(boolean isAcrescimo) {
		this.isAcrescimo = isAcrescimo;
	}

	public boolean isFrete() {
		return isFrete;
	}

	public void setIsFrete(boolean isFrete) {
		this.isFrete = isFrete;
	}

	public Conta getConta() {
		return conta;
	}
	public void setConta(Conta conta) {
		this.conta = conta;
	}

    public BigDecimal getValorTaxaCartao() {
        // Null is reported as BigDecimal.ZERO without changing the field, so callers can add the
        // fee directly; getValorJuros does the same.
        return valorTaxaCartao == null ? BigDecimal.ZERO : valorTaxaCartao;
    }

    public void setValorTaxaCartao(BigDecimal valorTaxaCartao) {
        this.valorTaxaCartao = valorTaxaCartao;
    }
    
    public BigDecimal getValorDesconto() {
        // Unlike the fee and interest getters, this returns the raw field, which is null until
        // set.
        return valorDesconto;
    }

    public void setValorDesconto(BigDecimal valorDesconto) {
        this.valorDesconto = valorDesconto;
    }

    public BigDecimal getValorJuros() {
        return valorJuros == null ? BigDecimal.ZERO : valorJuros;
    }

    public void setValorJuros(BigDecimal valorJuros) {
        this.valorJuros = valorJuros;
    }

    public String getNumeroTransacao() {
        return numeroTransacao;
    }

    public void setNumeroTransacao(String numeroTransacao) {
        this.numeroTransacao = numeroTransacao;
    }

	public String getCnpjCredenciadora() {
		return cnpjCredenciadora;
	}

	public void setCnpjCredenciadora(String cnpjCredenciadora) {
		this.cnpjCredenciadora = cnpjCredenciadora;
	}

    public UUID getVendaRecebimentoUUID() {
        return vendaRecebimentoUUID;
    }

    public void setVendaRecebimentoUUID(UUID vendaRecebimentoUUID) {
        this.vendaRecebimentoUUID = vendaRecebimentoUUID;
    }

    public UUID gerarUUID() {
        // Assigns and returns in one step and discards any UUID already held, so calling it twice
        // gives the record a new identity.
        return this.vendaRecebimentoUUID = UUIDUtil.gerarUUID();
    }

	public boolean isCompensando() {
		// Forms with id 1, 2 or 6 always yield true; any other id yields true only when its
		// getIsCompensado() is 1, so id 3 with 0 gives false. A null formaRecebimento throws
		// NullPointerException.
		return (formaRecebimento.getFormaRecebimentoId() != 1 && formaRecebimento.getFormaRecebimentoId() != 2 && formaRecebimento.getFormaRecebimentoId() != 6) ?
			formaRecebimento.getIsCompensado() == 1 :
			true;
	}

	public String getBinCartao() {
		return binCartao;
	}

	public void setBinCartao(String binCartao) {
		this.binCartao = binCartao;
	}

	public String getUltimosDigitosCartao() {
		return ultimosDigitosCartao;
	}

	public void setUltimosDigitosCartao(String ultimosDigitosCartao) {
		this.ultimosDigitosCartao = ultimosDigitosCartao;
	}

	public int getModeloTEFCodigo() {
		// Plain int, 0 when unset, and no code here checks it against a list of codes.
		return modeloTEFCodigo;
	}

	public void setModeloTEFCodigo(int modeloTEFCodigo) {
		this.modeloTEFCodigo = modeloTEFCodigo;
	}


	public boolean isCapturaPOS() {
		// Defaults to false until setCapturaPOS(true) is called.
		return capturaPOS;
	}

	public void setCapturaPOS(boolean capturaPOS) {
		this.capturaPOS = capturaPOS;
	}
}
