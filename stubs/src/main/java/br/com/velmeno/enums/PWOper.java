/*
 * Stand-in for PWOper of the PayGo ("velmeno") integration library: the operation started with PW_iNewTransac.
 * The library is not available here; only the operations the program names.
 */
package br.com.velmeno.enums;

public enum PWOper {
	ADMIN,
	SALE,
	SALEVOID,
	PREAUTH,
	CASHWDRWL,
	SALEPRE
}
