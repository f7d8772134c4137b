/*
 * Declares JNA bindings to the native GERSAT library, with the same call shapes as the other SAT
 * bindings but adding VersaoDllGerSAT and leaving out AtivarSAT and ComunicarCertificadoICPBRASIL;
 * each method returns the native result as a raw Pointer for the caller to read.
 */
package br.com.solravo.velopdv.sat.dll;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.win32.StdCallLibrary;

public interface GerSATdll extends StdCallLibrary {
	
	/**
	 * JNA maps the name GERSAT to the platform's library file name and loads it once, when this
	 * interface is first initialized.
	 */
	public static GerSATdll INSTANCE = (GerSATdll) Native.loadLibrary("GERSAT", GerSATdll.class);
	
    Pointer ConfigurarInterfaceDeRede(int numeroSessao, String codigoDeAtivacao, String dadosConfiguracao);
    Pointer TrocarCodigoDeAtivacao(int numeroSessao, String codigoDeAtivacao, int opcao, String novoCodigoDeAtivacao, String confNovoCodigoDeAtivacao);
    /**
     * Unlike every other call here, this one takes no session number or activation code.
     */
    Pointer VersaoDllGerSAT();
    Pointer ExtrairLogs(int numeroSessao, String codigoDeAtivacao);
    Pointer BloquearSAT(int numeroSessao, String codigoDeAtivacao);
    Pointer DesbloquearSAT(int numeroSessao, String codigoDeAtivacao);
    Pointer ConsultarNumeroSessao(int numeroSessao, String codigoDeAtivacao, int cNumeroDeSessao);
    Pointer ConsultarSAT(int numeroSessao);
    Pointer ConsultarStatusOperacional(int numeroSessao, String codigoDeAtivacao);
    Pointer TesteFimAFim(int numeroSessao, String codigoDeAtivacao, String dadosVenda);
    Pointer EnviarDadosVenda(int numeroSessao, String codigoDeAtivacao, String dadosVenda);
    Pointer CancelarUltimaVenda(int numeroSessao, String codigoDeAtivacao, String Chave, String xml);
    Pointer AtualizarSoftwareSAT(int numeroSessao, String codigoDeAtivacao);
    Pointer AssociarAssinatura(int numeroSessao, String codigoDeAtivacao, String cnpjContribuinte, String dadosAssinatura);

}
