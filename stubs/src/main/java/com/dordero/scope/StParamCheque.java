/*
 * Stand-in for StParamCheque of the Scope TEF client library (com.dordero.scope): the cheque data of
 * ScopeGetCheque. The library is not available here; the program reads none of its fields.
 */
package com.dordero.scope;

public class StParamCheque {
}
