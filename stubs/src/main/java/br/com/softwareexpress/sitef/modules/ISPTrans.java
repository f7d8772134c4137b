/*
 * Stand-in for ISPTrans of the Software Express CliSiTef Java library (the SPTrans transport-card module).
 * The library is not available here; the program only keeps a reference to the module and calls none of its
 * functions.
 */
package br.com.softwareexpress.sitef.modules;

public interface ISPTrans {
}
