/*
 * Stand-in for ISocioTorcedor of the Software Express CliSiTef Java library (the "sócio torcedor" discount
 * module), declaring what the first commit's SocioTorcedor implements. The library is not available here.
 */
package br.com.softwareexpress.sitef.modules;

public interface ISocioTorcedor {

	int verifyDiscount(String sessionId, int discount, String conveniadoId, String redeAceitacao) throws Exception;

	int registerDiscount(String sessionId, String trnId, String targetStore, String cupom, String trnDate,
			String trnTime, int discount) throws Exception;
}
