/*
 * Stand-in for PWCnf of the PayGo integration library: the confirmation status handed to
 * PW_iConfirmation. The library is not available here; only the statuses the program names.
 */
package br.com.paygo.enums;

public enum PWCnf {
	/** Confirmed automatically by the application. */
	AUTO,
	/** Undone automatically by the application after a power failure. */
	REV_PWR_AUT
}
