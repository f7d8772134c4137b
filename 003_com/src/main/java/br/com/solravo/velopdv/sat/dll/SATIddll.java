/*
 * Binds the native libsatid library through JNA, adding DispositivoConectado and
 * ConfigurarPortaSerial to the same set of SAT calls. String arguments go to native code as C
 * strings, and results come back as raw Pointers, except for the boolean device check.
 */
package br.com.solravo.velopdv.sat.dll;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.win32.StdCallLibrary;

public interface SATIddll extends StdCallLibrary {

	/**
	 * Declared without modifiers, but still public, static and final like every interface field;
	 * the library loads once, on first use of the interface.
	 */
	SATIddll INSTANCE = (SATIddll) Native.loadLibrary("libsatid", SATIddll.class);
	
	/**
	 * Under JNA's default mapping, a Java boolean return corresponds to a native int, and any
	 * nonzero value reads as true.
	 */
	public boolean DispositivoConectado();
	
	public Pointer ConfigurarPortaSerial(String cPorta);

    public Pointer AtivarSAT(int numeroSessao, int subComando, String codigoDeAtivacao, String cnpj, int cUF);

    public Pointer AssociarAssinatura(int numeroSessao, String codigoDeAtivacao, String cnpjContribuinte, String dadosAssinatura);

    public Pointer EnviarDadosVenda(int numeroSessao, String codigoDeAtivacao, String dadosVenda);

    public Pointer CancelarUltimaVenda(int numeroSessao, String codigoDeAtivacao, String Chave, String xml);

    public Pointer ConsultarSAT(int numeroSessao);

    public Pointer TesteFimAFim(int numeroSessao, String codigoDeAtivacao, String dadosVenda);

    public Pointer ConsultarStatusOperacional(int numeroSessao, String codigoDeAtivacao);

    public Pointer ConsultarNumeroSessao(int numeroSessao, String codigoDeAtivacao, int cNumeroDeSessao);

    public Pointer ConfigurarInterfaceDeRede(int numeroSessao, String codigoDeAtivacao, String dadosConfiguracao);

    public Pointer AtualizarSoftwareSAT(int numeroSessao, String codigoDeAtivacao);

    public Pointer ExtrairLogs(int numeroSessao, String codigoDeAtivacao);

    public Pointer BloquearSAT(int numeroSessao, String codigoDeAtivacao);

    public Pointer DesbloquearSAT(int numeroSessao, String codigoDeAtivacao);

    /**
     * The parameter names differ from the other methods, but JNA passes arguments by position, so
     * only their order and types reach the native call.
     */
    public Pointer TrocarCodigoDeAtivacao(int numeroSessao, String CodigoAtivacao, int opt, String CodigoAtivacaoNovo, String CodigoAtivacaoConfirmacao);

    public Pointer ComunicarCertificadoICPBRASIL(int numeroSessao, String codigoDeAtivacao, String xml);

}
