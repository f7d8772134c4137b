/*
 * Stand-in for SPTrans of the Software Express CliSiTef Java library (the SPTrans transport-card module).
 * The library is not available here; the program only creates the module and calls none of its functions.
 */
package br.com.softwareexpress.sitef.modules;

import br.com.softwareexpress.sitef.JCliSiTefI;

public class SPTrans implements ISPTrans {

	public SPTrans(JCliSiTefI jclisitefi) {
	}
}
