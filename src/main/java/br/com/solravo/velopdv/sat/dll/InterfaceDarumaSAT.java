/*
 * Nests a JNA binding to dllsat.dll with three SAT functions that return strings.
 */
package br.com.solravo.velopdv.sat.dll;

import com.sun.jna.Native;
import com.sun.jna.win32.StdCallLibrary;

@Deprecated
public class InterfaceDarumaSAT {

	public interface GerSATdll extends StdCallLibrary {

		/**
		 * No options map is passed here, so JNA's defaults apply.
		 */
		GerSATdll INSTANCE = (GerSATdll) Native.loadLibrary("dllsat.dll", GerSATdll.class);

		String ConsultarSAT(int numeroSessao);

		String TesteFimAFim(int numeroSessao, String codigoAtivacao, String dadosVenda);

		String VersaoDllGerSAT();
	}
}
