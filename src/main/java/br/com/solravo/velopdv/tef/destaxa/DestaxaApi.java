/*
 * JNA binding to the native dlltef_destaxa library. It declares four void functions that write
 * their status into a caller-supplied result array. The start and continue functions also write
 * output bytes, with their length returned in a one-element int array. The shared API instance is
 * loaded once, when the interface is first initialised, after the directories to search are
 * registered.
 */
package br.com.solravo.velopdv.tef.destaxa;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

import java.io.File;
import java.net.URISyntaxException;

public interface DestaxaApi extends Library {
	
	DestaxaApi API = carregar();

	/**
	 * Carrega a DLL dlltef_destaxa procurando ao lado do jar, na pasta dll do jar,
	 * no diretorio atual e em C:\VeloPDV.
	 */
	static DestaxaApi carregar() {
		try {
			File jarFile = new File(DestaxaApi.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			String jarDir = jarFile.getParent();
			System.out.println(">> DestaxaApi: tentando carregar DLL em: " + jarDir);

			// Search paths must be registered before Native.load, which consults them for this
			// library name.
			NativeLibrary.addSearchPath("dlltef_destaxa", jarDir);
			NativeLibrary.addSearchPath("dlltef_destaxa", jarDir + File.separator + "dll");
			NativeLibrary.addSearchPath("dlltef_destaxa", System.getProperty("user.dir"));

			// Caminhos fixos de instalacao
			NativeLibrary.addSearchPath("dlltef_destaxa", "C:\\VeloPDV");
			NativeLibrary.addSearchPath("dlltef_destaxa", "C:\\VeloPDV\\dll");

			return Native.load("dlltef_destaxa", DestaxaApi.class);
		} catch (URISyntaxException e) {
			// This is thrown while the API field is being initialised, so callers see it wrapped
			// in ExceptionInInitializerError.
			throw new RuntimeException("Erro ao localizar o JAR", e);
		}
	}

	void iniciaClientDestaxa(byte[] resultado, byte[] parametros, int tamanhoParametros);

	void iniciaTransacaoDestaxa(byte[] resultado, byte[] codigoTransacao, byte[] parametros, int tamanhoParametros, byte[] saida, int[] tamanhoSaida);

	void continuaTransacaoDestaxa(byte[] resultado, byte[] parametros, int tamanhoParametros, byte[] saida, int[] tamanhoSaida);

	void finalizaTransacaoDestaxa(byte[] resultado, int codigo);
}
