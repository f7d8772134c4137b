/*
 * Stand-in for IVidalink of the Software Express CliSiTef Java library (the Vidalink pharmacy-benefit module),
 * declaring what the first commit's Vidalink implements. The library is not available here.
 */
package br.com.softwareexpress.sitef.modules;

public interface IVidalink {

	int verify(String password1, String password2, String password3, String currency,
			String permittedInstallments, String cardNumber) throws Exception;

	int prepareSale(short productType, String productCode, short quantity, String amount);

	int sale(String password1, short installmentsNumber, String amount, String NSU, String permittedInstallments,
			String currency) throws Exception;

	int prepareRefund(short productType, String productCode, short quantity);

	int refund(short cancellationType, short paymentForm, String password, String establishmentCode,
			String installmentsNumber, String amount, String purchase, String referenceNumber1,
			String referenceNumber2, String referenceNumber3) throws Exception;
}
