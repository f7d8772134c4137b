/*
 * Stand-in for PWOper of the PayGo integration library: the operation started with PW_iNewTransac.
 * The library is not available here; only the operations the program names.
 */
package br.com.paygo.enums;

public enum PWOper {
	ADMIN,
	SALE,
	SALEVOID,
	PREAUTH,
	CASHWDRWL,
	SALEPRE
}
