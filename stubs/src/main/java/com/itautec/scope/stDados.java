/*
 * Stand-in for stDados of the Scope TEF client library (com.itautec.scope): the answer the application hands
 * back to ScopeResumeParam for the datum being collected. The library is not available here.
 */
package com.itautec.scope;

public class stDados {
	public String Work = "";
}
