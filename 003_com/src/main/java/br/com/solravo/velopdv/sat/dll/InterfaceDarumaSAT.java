package br.com.solravo.velopdv.sat.dll;

import com.sun.jna.Native;
import com.sun.jna.win32.StdCallLibrary;

public class InterfaceDarumaSAT {

	/* Interfaces de integração com DLL SAT Daruma 
	 * 1 - Consultar o equipamento de cupom (ConsultarSAT)
	 * 2 - Teste Fim a Fim (TesteFimAFim)
	 * 3 - Verificar versão da DLL (VersaoDllGerSAT)
	 */
	
	public interface GerSATdll extends StdCallLibrary {
		
		public static GerSATdll INSTANCE = (GerSATdll) Native.loadLibrary("dllsat.dll", GerSATdll.class);
		
	    String ConsultarSAT(int numeroSessao);
	    String TesteFimAFim(int numeroSessao, String codigoDeAtivacao, String dadosVenda);
	    String VersaoDllGerSAT();
	    
	}
	
}
