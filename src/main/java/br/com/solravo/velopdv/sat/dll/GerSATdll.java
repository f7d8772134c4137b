/*
 * Binds the native GERSAT library through JNA using the stdcall convention, with one method per
 * exported SAT function plus a version query. Every method returns a raw Pointer, so callers read
 * the native result string from it themselves.
 */
package br.com.solravo.velopdv.sat.dll;

import br.com.solravo.velopdv.sat.SATCFeUtilitario;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.win32.StdCallLibrary;

@Deprecated
public interface GerSATdll extends StdCallLibrary {

    /**
     * INSTANCE is created when the interface is initialized, with the same shared SATCFeUtilitario
     * options the other bindings pass.
     */
    GerSATdll INSTANCE = (GerSATdll) Native.loadLibrary("GERSAT", GerSATdll.class, SATCFeUtilitario.OPCOES_DLL);

    Pointer ConfigurarInterfaceDeRede(int numeroSessao, String codigoAtivacao, String dadosConfiguracao);

    Pointer TrocarCodigoDeAtivacao(int numeroSessao, String codigoAtivacao, int opcao, String novoCodigo,
	    String codigoEmergencia);

    /**
     * Takes no session number, unlike every other method here.
     */
    Pointer VersaoDllGerSAT();

    Pointer ExtrairLogs(int numeroSessao, String codigoAtivacao);

    Pointer BloquearSAT(int numeroSessao, String codigoAtivacao);

    Pointer DesbloquearSAT(int numeroSessao, String codigoAtivacao);

    Pointer ConsultarNumeroSessao(int numeroSessao, String codigoAtivacao, int numeroConsulta);

    Pointer ConsultarSAT(int numeroSessao);

    Pointer ConsultarStatusOperacional(int numeroSessao, String codigoAtivacao);

    Pointer TesteFimAFim(int numeroSessao, String codigoAtivacao, String dadosVenda);

    Pointer EnviarDadosVenda(int numeroSessao, String codigoAtivacao, String dadosVenda);

    Pointer CancelarUltimaVenda(int numeroSessao, String codigoAtivacao, String chaveCancelamento,
	    String dadosCancelamento);

    Pointer AtualizarSoftwareSAT(int numeroSessao, String codigoAtivacao);

    Pointer AssociarAssinatura(int numeroSessao, String codigoAtivacao, String cnpj, String assinatura);
}
