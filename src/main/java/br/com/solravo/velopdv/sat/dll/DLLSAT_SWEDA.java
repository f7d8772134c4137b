/*
 * Binds the native dllsat_sweda library through JNA and exposes its SAT operations as Java methods
 * that map by name to exported stdcall functions. Each method here is declared to return String,
 * so JNA converts the native character result into a Java String on return.
 */
package br.com.solravo.velopdv.sat.dll;

import br.com.solravo.velopdv.sat.SATCFeUtilitario;

import com.sun.jna.Native;
import com.sun.jna.win32.StdCallLibrary;

@Deprecated
public interface DLLSAT_SWEDA extends StdCallLibrary {

	/**
	 * The library is resolved once, when the interface is initialized, using the shared options
	 * from SATCFeUtilitario. A load failure leaves INSTANCE unusable for the rest of the run.
	 */
	DLLSAT_SWEDA INSTANCE = (DLLSAT_SWEDA) Native.loadLibrary("dllsat_sweda", DLLSAT_SWEDA.class, SATCFeUtilitario.OPCOES_DLL);

	String ConsultarStatusOperacional(int numeroSessao, String codigoAtivacao);

	String EnviarDadosVenda(int numeroSessao, String codigoAtivacao, String dadosVenda);

	String CancelarUltimaVenda(int numeroSessao, String codigoAtivacao, String chaveCancelamento, String dadosCancelamento);

	String TesteFimAFim(int numeroSessao, String codigoAtivacao, String dadosVenda);

	String ConsultarSAT(int numeroSessao);

	String ConsultarNumeroSessao(int numeroSessao, String codigoAtivacao, int numeroConsulta);

	String AtivarSAT(int numeroSessao, int tipoAtivacao, String codigoAtivacao, String cnpj, int codigoUf);

	String ComunicarCertificadoICPBRASIL(int numeroSessao, String codigoAtivacao, String certificado);

	String ConfigurarInterfaceDeRede(int numeroSessao, String codigoAtivacao, String dadosConfiguracao);

	String AssociarAssinatura(int numeroSessao, String codigoAtivacao, String cnpj, String assinatura);

	String DesbloquearSAT(int numeroSessao, String codigoAtivacao);

	String BloquearSAT(int numeroSessao, String codigoAtivacao);

	String TrocarCodigoDeAtivacao(int numeroSessao, String codigoAtivacao, int opcao, String novoCodigo, String codigoEmergencia);

	String ExtrairLogs(int numeroSessao, String codigoAtivacao);
}
