/*
 * Holds one PIX charge record as a mutable bean, with identifiers, QR and EMV data, status,
 * amount, debtor details and date strings. The thirteen-argument constructor fills most fields at
 * once; the no-argument constructor leaves every field at its Java default for setters to fill.
 * Dates and status stay plain strings, and no field is validated.
 */
package br.com.solravo.velopdv.model.pix;

import java.math.BigDecimal;

public class PixTransacoes {
    /**
     * int fields start at 0, and String and BigDecimal fields start at null until assigned.
     */
    private int PIX_TransacoesId;
    private int expiracao;
    private String linkQrCode;
    /**
     * Free text; no set of allowed values is enforced here.
     */
    private String status;
    private String aarin_txId;
    private String aarin_cobrancaId;
    private String  contaBancariaId;  
    /**
     * BigDecimal keeps exact decimal digits. The constructor and setter store the given instance
     * as is.
     */
    private BigDecimal valor;
    private String criacao;
    private String devedor_nome;
    private String devedor_cpfCnpj;
    private int devedor_isCpfCnpj;
    private String emv;
    /**
     * The initializer 0 equals the int default, so both constructors leave origem at 0 until
     * setOrigem runs.
     */
    private int origem = 0;
    private String dataVencimento;
    private String registroId;

    // Construtor padrão
    public PixTransacoes() {
    }

    /**
     * Sets thirteen of the sixteen fields in their declared order. The fields devedor_isCpfCnpj,
     * origem and dataVencimento are not parameters, so they stay 0, 0 and null until their setters
     * run.
     */
    public PixTransacoes(int PIX_TransacoesId, int expiracao, String linkQrCode, String status, String aarin_txId, String aarin_cobrancaId, String contaBancariaId, BigDecimal valor, String  criacao, String devedor_nome, String devedor_cpfCnpj, String emv, String registroId) {
        this.PIX_TransacoesId = PIX_TransacoesId;
        this.expiracao = expiracao;
        this.linkQrCode = linkQrCode;
        this.status = status;
        this.aarin_txId = aarin_txId;
        this.aarin_cobrancaId = aarin_cobrancaId;
        this.contaBancariaId = contaBancariaId;
        this.valor = valor;
        this.criacao = criacao;
        this.devedor_nome = devedor_nome;
        this.devedor_cpfCnpj = devedor_cpfCnpj;
        this.emv = emv;
        this.registroId = registroId;
    }

    // Getters e setters
    public int getPIX_TransacoesId() {
        return PIX_TransacoesId;
    }

    public void setPIX_TransacoesId(int PIX_TransacoesId) {
        this.PIX_TransacoesId = PIX_TransacoesId;
    }

    public int getExpiracao() {
        return expiracao;
    }

    public void setExpiracao(int expiracao) {
        this.expiracao = expiracao;
    }

    public String getLinkQrCode() {
        return linkQrCode;
    }

    public void setLinkQrCode(String linkQrCode) {
        this.linkQrCode = linkQrCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAarin_txId() {
        return aarin_txId;
    }

    public void setAarin_txId(String aarin_txId) {
        this.aarin_txId = aarin_txId;
    }

    public String getAarin_cobrancaId() {
        return aarin_cobrancaId;
    }

    public void setAarin_cobrancaId(String aarin_cobrancaId) {
        this.aarin_cobrancaId = aarin_cobrancaId;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public String getCriacao() {
        return criacao;
    }

    public void setCriacao(String criacao) {
        this.criacao = criacao;
    }

    public String getDevedor_nome() {
        return devedor_nome;
    }

    public void setDevedor_nome(String devedor_nome) {
        this.devedor_nome = devedor_nome;
    }

    public String getDevedor_cpfCnpj() {
        return devedor_cpfCnpj;
    }

    public void setDevedor_cpfCnpj(String devedor_cpfCnpj) {
        this.devedor_cpfCnpj = devedor_cpfCnpj;
    }

    public int getDevedor_isCpfCnpj() {
		return devedor_isCpfCnpj;
	}

	public void setDevedor_isCpfCnpj(int devedor_isCpfCnpj) {
		this.devedor_isCpfCnpj = devedor_isCpfCnpj;
  }

	public String getContaBancariaId() {
		return contaBancariaId;
	}

	public void setContaBancariaId(String contaBancariaId) {
		this.contaBancariaId = contaBancariaId;
	}
    
	public String getEmv() {
		return emv;
	}

	public void setEmv(String emv) {
		this.emv = emv;
	}

	public int getOrigem() {
			return origem;
		}

	public void setOrigem(int origem) {
			this.origem = origem;
		}
	


		public String getDataVencimento() {
		return dataVencimento;
	}

	/**
	 * The only way to set dataVencimento, since no constructor takes it. The value is stored as
	 * given.
	 */
	public void setDataVenciment(String dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

		/**
		 * Filled by the last constructor argument or by setRegistroId.
		 */
		public String getRegistroId() {
			return registroId;
		}

		public void setRegistroId(String registroId) {
			this.registroId = registroId;
		}
}
