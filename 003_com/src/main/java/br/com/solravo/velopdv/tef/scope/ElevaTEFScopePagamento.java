/*
 * Turns the stored modality and brand codes of a card payment into a description, an internal card
 * type and brand code, and the payment type and brand values for the NFC-e receipt. The NFC-e
 * methods are built on the Velo methods, so changing one mapping also changes the fiscal output.
 */
package br.com.solravo.velopdv.tef.scope;

import br.com.solravo.velopdv.tef.ElevaTEFPagamento;

public class ElevaTEFScopePagamento extends ElevaTEFPagamento {

	private String msgCabec = "";


	public ElevaTEFScopePagamento() {

		this.msgCabec = "";

	}


	/**
	 * Parses the text count. Null or non-numeric text falls back to one instalment, so "3" stores
	 * 3 and "abc" stores 1.
	 */
	public void setNumParcelas(String numParcelas) {

		try {

			super.setNumParcelas(Integer.parseInt(numParcelas));

		} catch (Exception ex) {

			super.setNumParcelas(1);

		}

	}


	public String getMsgCabec() {

		return msgCabec;

	}


	public void setMsgCabec(String msgCabec) {

		this.msgCabec = msgCabec;

	}


	/**
	 * Modalities 027 and 028 both append the instalment count, so 027 with 3 instalments gives
	 * "Cartão de crédito - 3 x". Any unlisted code is described as debit.
	 */
	@Override

	public String getFormaPagamentoPrazoDesc() {

		String ret = "";

		switch (super.getModalidadePagamento()) {

		case "006":

			ret = "Cartão de débito - a vista";

			break;

		case "009":

			ret = "Cartão de crédito - a vista";

			break;

		case "027":

			ret = "Cartão de crédito - " + super.getNumParcelas() + " x";

			break;

		case "028":

			ret = "Cartão de crédito - " + super.getNumParcelas() + " x";

			break;
		default:

			ret = "Cartão de débito - a vista";
		}

		return ret;

	}


	/**
	 * Several source codes collapse onto one internal code, such as 1 and 21 both giving 1. Any
	 * unlisted code yields 99.
	 */
	@Override

	public String getCodigoBandeiraVelo() {

		switch (super.getCodigoBandeira()) {

		case "1":

			return "1"; // itaucard

		case "21":

			return "1"; // itaucard

		case "2":

			return "2"; // mastercard

		case "8":

			return "2"; // mastercard maestro

		case "59":

			return "9";

		case "5":

			return "5"; // amex

		case "3":

			return "3";

		case "17":

			return "7";

		case "32":

			return "4"; // visa

		case "201":

			return "4"; // visa electron

		case "194":

			return "6"; // elo

		case "195":

			return "6"; // elo electron

		default:

			return "99";

		}

	}


	@Override

	public int getTipoCartaoVelo() {

		switch (super.getModalidadePagamento()) {

		case "006":

			return 1;

		case "009":

			return 2;

		case "027":

			return 3;

		case "028":

			return 4;

		default:

			return 1;
		}
	}


	@Override
	public String getTBandNFCe() {

		return this.getCodigoBandeiraVelo();

	}


	/**
	 * Only type 1 yields 04, and type 1 covers 006 and any unlisted modality. Modalities 009, 027
	 * and 028 yield 03.
	 */
	@Override
	public String getTPagNFCe() {

		if (this.getTipoCartaoVelo() == 1) {

			return "04";

		} else

			return "03";

	}


}
