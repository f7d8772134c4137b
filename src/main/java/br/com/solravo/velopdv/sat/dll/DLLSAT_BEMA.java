/*
 * Binds the native BemaSAT library through JNA, so its SAT functions can be called from Java by
 * name using the stdcall convention. Each call takes a session number first. Results come back as
 * raw Pointer values, so callers must read the native string from the pointer themselves.
 */
package br.com.solravo.velopdv.sat.dll;

import br.com.solravo.velopdv.sat.SATCFeUtilitario;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.win32.StdCallLibrary;

@Deprecated
public interface DLLSAT_BEMA extends StdCallLibrary {

	/**
	 * INSTANCE is built when the interface is initialized, using the shared options from
	 * SATCFeUtilitario. If the library cannot be loaded, the error surfaces on the first access to
	 * INSTANCE rather than on each call.
	 */
	DLLSAT_BEMA INSTANCE = (DLLSAT_BEMA) Native.loadLibrary("BemaSAT", DLLSAT_BEMA.class, SATCFeUtilitario.OPCOES_DLL);

	Pointer AtivarSAT(int numeroSessao, int tipoAtivacao, String codigoAtivacao, String cnpj, int codigoUf);

	Pointer AssociarAssinatura(int numeroSessao, String codigoAtivacao, String cnpj, String assinatura);

	Pointer EnviarDadosVenda(int numeroSessao, String codigoAtivacao, String dadosVenda);

	Pointer CancelarUltimaVenda(int numeroSessao, String codigoAtivacao, String chaveCancelamento, String dadosCancelamento);

	Pointer ConsultarSAT(int numeroSessao);

	Pointer TesteFimAFim(int numeroSessao, String codigoAtivacao, String dadosVenda);

	Pointer ConsultarStatusOperacional(int numeroSessao, String codigoAtivacao);

	Pointer ConsultarNumeroSessao(int numeroSessao, String codigoAtivacao, int numeroConsulta);

	Pointer ConfigurarInterfaceDeRede(int numeroSessao, String codigoAtivacao, String dadosConfiguracao);

	Pointer AtualizarSoftwareSAT(int numeroSessao, String codigoAtivacao);

	Pointer ExtrairLogs(int numeroSessao, String codigoAtivacao);

	Pointer BloquearSAT(int numeroSessao, String codigoAtivacao);

	Pointer DesbloquearSAT(int numeroSessao, String codigoAtivacao);

	Pointer TrocarCodigoDeAtivacao(int numeroSessao, String codigoAtivacao, int opcao, String novoCodigo, String codigoEmergencia);

	Pointer ComunicarCertificadoICPBRASIL(int numeroSessao, String codigoAtivacao, String certificado);
}
