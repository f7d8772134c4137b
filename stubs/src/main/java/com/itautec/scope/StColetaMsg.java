/*
 * Stand-in for StColetaMsg of the Scope TEF client library (com.itautec.scope): the last messages for the
 * operator (Op1, Op2) and the customer (Cl1, Cl2), as ScopeGetLastMsg gives them. The library is not available
 * here.
 */
package com.itautec.scope;

public class StColetaMsg {
	public String Op1 = "";
	public String Op2 = "";
	public String Cl1 = "";
	public String Cl2 = "";
}
