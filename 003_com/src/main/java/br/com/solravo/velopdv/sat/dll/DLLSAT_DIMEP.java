/*
 * Binds the functions of the native library dllsat_dimep through JNA, so Java code can call them
 * as ordinary interface methods. Each call passes its int and String arguments to the native
 * export of the same name and returns the raw Pointer the library gives back, leaving callers to
 * read it.
 */
package br.com.solravo.velopdv.sat.dll;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.win32.StdCallLibrary;

public interface DLLSAT_DIMEP extends StdCallLibrary {
	
/**
 * Interface fields are implicitly static and final, so the library loads once, when the interface
 * is first initialized; if it cannot be found, that initialization fails and no method here can be
 * used.
 */
public static DLLSAT_DIMEP INSTANCE =  (DLLSAT_DIMEP) Native.loadLibrary("dllsat_dimep", DLLSAT_DIMEP.class);
	
    /**
     * Method names must match the exported symbol names exactly, because JNA resolves each native
     * function by its method name.
     */
    Pointer AtivarSAT(int numeroSessao, int subComando, String codigoDeAtivacao, String cnpj, int cUF);

	Pointer AssociarAssinatura(int numeroSessao, String codigoDeAtivacao, String cnpjContribuinte, String assinaturaCNPJs);

	Pointer EnviarDadosVenda(int numeroSessao, String codigoDeAtivacao, String dadosVenda);

	Pointer CancelarUltimaVenda(int numeroSessao, String codigoDeAtivacao, String chaveCancelamento, String dadosCancelamento);

	Pointer ConsultarSAT(int numeroSessao);

	Pointer ConsultarStatusOperacional(int numeroSessao, String codigoDeAtivacao);
	
	Pointer TesteFimAFim(int numeroSessao, String codigoDeAtivacao, String dadosVenda);

	Pointer ConsultarNumeroSessao(int numeroSessao, String codigoDeAtivacao, int cNumeroDeSessao);

	Pointer ConfigurarInterfaceDeRede(int numeroSessao, String codigoDeAtivacao, String dadosConfiguracao);

	Pointer AtualizarSoftwareSAT(int numeroSessao, String codigoDeAtivacao);

	Pointer ExtrairLogs(int numeroSessao, String codigoDeAtivacao);

	Pointer BloquearSAT(int numeroSessao, String codigoDeAtivacao);

	Pointer DesbloquearSAT(int numeroSessao, String codigoDeAtivacao);

	Pointer TrocarCodigoDeAtivacao(int numeroSessao, String codigoDeAtivacao, int opcao, String novoCodigoDeAtivacao, String confNovoCodigoDeAtivacao);

	Pointer ComunicarCertificadoICPBRASIL(int numeroSessao, String codigoDeAtivacao, String certificado);
}
