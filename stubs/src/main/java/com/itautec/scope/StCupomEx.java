/*
 * Stand-in for StCupomEx of the Scope TEF client library (com.itautec.scope): the receipt of the transaction
 * (header, store copy, customer copy and the reduced customer copy with its line count), as ScopeGetCupomEx
 * gives it. The library is not available here.
 */
package com.itautec.scope;

public class StCupomEx {
	public String cabec = "";
	public String cpLoja = "";
	public String cpCliente = "";
	public String cpReduzido = "";
	public int nroLnReduzido = 0;
}
