/*
 * Adapts a Destaxa payment to the codes the rest of the system reads from ElevaTEFPagamento. It
 * overrides the NFC-e payment type and brand, the Velo brand code and the Velo card modality,
 * deriving them from tipoCartao, the brand code and the instalment fields. It also keeps the
 * Destaxa instance handed to setDestaxa, so that confirmarTransacao and cancelarTransacao finalise
 * through that same object.
 */
package br.com.solravo.velopdv.tef.destaxa;

import br.com.solravo.velopdv.tef.ElevaTEFPagamento;

public class ElevaTEFDestaxaPagamento extends ElevaTEFPagamento {

	@Override
	public String getTBandNFCe() {
		int codigoBandeiraInt = 0;
		try {
			// A brand code that is null or not an integer gives "99", the same as an unlisted
			// number.
			codigoBandeiraInt = Integer.parseInt(getCodigoBandeira());
		} catch (NumberFormatException ex) {
			return "99";
		}
		
		// Quando a bandeira não for reconhecida deve ser retornado "99"
		switch (codigoBandeiraInt) {
			case 31	: return "01";
			case 18	: return "02";
			case  2	: return "03";
			case 24	: return "23";
			case 25	: return "04";
			case 15	: return "7";
			case  7	: return "9";
			case 12	: return "6";
			case 11	: return "05";
			case 26	: return "27";
			case 32	: return "26";

			case  1	: return "10";
			default	: return "99";
		}
	}
	
	@Override
	public String getTPagNFCe() {
		// Only the three exact, case-sensitive texts are accepted; any other value, including the
		// field's initial value, ends in AssertionError.
		switch (tipoCartao) {
		case "Pix"		: return "17";
		case "Credito"	: return "03";
		case "Debito"	: return "04";
		default			: throw new AssertionError();
		}
	}
	
	@Override
	public String getCodigoBandeiraVelo() {
		try {
			// Built on getTBandNFCe: brand 31 gives "01", which is parsed to 1 and returned as
			// "1"; brand 1 gives "10", which is at least 10 and becomes "99", as does any unmapped
			// brand.
			int retorno = Integer.parseInt(getTBandNFCe());
			if (retorno >= 10)
				return "99";
			else
				return Integer.toString(retorno);
			
		} catch (NumberFormatException e) {
			return "99";
		}
	}
	
	@Override
	public int getTipoCartaoVelo() {
		switch (tipoCartao) {
		case "Pix"		: return 5;
		case "Credito"	:
			// Only matters for Credito: "Parcelado" financed by "Administradora" gives 4,
			// "Parcelado" with any other financing gives 3, and any other payment text gives 2.
			if (transacao_pagamento.equals("Parcelado")) {
				if (transacao_financiado.equals("Administradora"))
					return 4; // Cartão de Crédito (Parcelado - Adm)
				else
					return 3; // Cartão de Crédito (Parcelado - Loja)
			} else
				return 2; // Cartão de Crédito (À Vista)
		case "Debito"	: return 1;
		default			: throw new AssertionError();
		}
	}
	
	private String tipoCartao = "";
	/**
	 * Transient, so serialisers that honour the modifier skip the native wrapper; both finalise
	 * methods do nothing while it is null.
	 */
	private transient Destaxa destaxa;
	
	public String getTipoCartao() {
		return tipoCartao;
	}

	public void setTipoCartao(String tipoCartao) {
		this.tipoCartao = tipoCartao;
	}

	/**
	 * Instância do Destaxa usada para finalizar a transação
	 * (0 confirma, 9 cancela).
	 * 
	 * @param destaxa o objeto de transação Destaxa
	 */
	public void setDestaxa(Destaxa destaxa) {
		this.destaxa = destaxa;
	}
	
	// Método para confirmação de transação TEF 
	public void confirmarTransacao() {
		if (destaxa != null) {
			destaxa.finalizaTransacaoDestaxa(0);
		}
	}
	
	// Método para cancelamento de transação TEF 
	public void cancelarTransacao() {
		if (destaxa != null) {
			destaxa.finalizaTransacaoDestaxa(9);
		}
	}
	
	private String num_trans;
	public String getNum_trans() {
		return num_trans;
	}

	public void setNum_trans(String num_trans) {
		this.num_trans = num_trans;
	}
	
	private String data_cli;

	public String getData_cli() {
		return data_cli;
	}

	public void setData_cli(String data_cli) {
		this.data_cli = data_cli;
	}
	
	private boolean estornoOrEstornado = false;
	public boolean getEstornoOrEstornado() {
		return estornoOrEstornado;
	}

	public void setEstornoOrEstornado(boolean estornoOrEstornado) {
		this.estornoOrEstornado = estornoOrEstornado;
	}
	
	private String transacao_financiado = "";
	
	public void setTransacaoFinanciado(String transacao_financiado) {
		this.transacao_financiado = transacao_financiado;
	}
	
	public String getTransacaoFinanciado() {
		return this.transacao_financiado;
	}

	private String transacao_pagamento = "";
	public void setTransacaoPagamento(String transacao_pagamento) {
		this.transacao_pagamento = transacao_pagamento;
	}
	
	public String getTransacaoPagamento() {
		return this.transacao_pagamento;
	}
	
}
