/*
 * Stand-in for StParamCheque of the Scope TEF client library (com.itautec.scope): the cheque data of
 * ScopeGetCheque. The library is not available here; the program reads none of its fields.
 */
package com.itautec.scope;

public class StParamCheque {
}
