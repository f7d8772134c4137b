package br.com.solravo.velopdv.util;

import br.com.solravo.velopdv.log.VeloLog;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import gnu.io.CommPortIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Listagem das portas seriais (COM) do Windows lida do registro, com o RXTX como
 * alternativa quando o registro não devolve nada. O resultado fica em cache da
 * JVM.
 */
public final class PortasSeriais {

	/** Chave que relaciona as portas existentes na máquina, uma por valor. */
	private static final String CHAVE_SERIALCOMM = "HARDWARE\\DEVICEMAP\\SERIALCOMM";

	/** Cache da lista por processo — a listagem ocorre uma vez por execução. */
	private static List<String> cache;

	private PortasSeriais() {
	}

	/**
	 * Devolve as portas seriais disponíveis (ex.: "COM1", "COM3"), em ordem
	 * numérica. A leitura principal é o registro do Windows; o RXTX é usado só como
	 * plano B (e mesmo assim, passando uma única vez por toda a duração do app).
	 * Nunca devolve null.
	 */
	public static synchronized List<String> listar() {
		if (cache != null) {
			return cache;
		}

		long inicio = System.currentTimeMillis();
		String origem = "registro do Windows";

		List<String> portas = lerDoRegistro();
		if (portas.isEmpty()) {
			origem = "RXTX";
			portas = lerDoRxtx();
		}

		ordenarPorNumero(portas);
		VeloLog.logInfo("Portas seriais pelo " + origem + ": " + portas + " ("
				+ (System.currentTimeMillis() - inicio) + " ms)");

		cache = portas;
		return cache;
	}

	/** Plano principal: lê os nomes das portas nos valores da chave SERIALCOMM. */
	private static List<String> lerDoRegistro() {
		List<String> portas = new ArrayList<String>();
		try {
			TreeMap<String, Object> valores = Advapi32Util.registryGetValues(WinReg.HKEY_LOCAL_MACHINE,
					CHAVE_SERIALCOMM);
			for (Map.Entry<String, Object> valor : valores.entrySet()) {
				if (valor.getValue() instanceof String) {
					String porta = ((String) valor.getValue()).trim();
					if (!porta.isEmpty() && !portas.contains(porta)) {
						portas.add(porta);
					}
				}
			}
		} catch (Throwable e) {
			// Throwable: a JNA pode falhar de formas que não são Exception — o app
			// continua de pé e a listagem tenta o RXTX como plano B.
			VeloLog.logInfo("Não foi possível ler as portas seriais do registro: " + e);
		}
		return portas;
	}

	/** Plano B: enumera as portas SERIAL via RXTX (carrega o driver nativo). */
	private static List<String> lerDoRxtx() {
		List<String> portas = new ArrayList<String>();
		try {
			Enumeration<?> lista = CommPortIdentifier.getPortIdentifiers();
			while (lista.hasMoreElements()) {
				CommPortIdentifier porta = (CommPortIdentifier) lista.nextElement();
				if (porta.getPortType() == CommPortIdentifier.PORT_SERIAL) {
					portas.add(porta.getName());
				}
			}
		} catch (UnsatisfiedLinkError | Exception e) {
			VeloLog.logErro("Não foi possível listar as portas seriais pelo RXTX");
		}
		return portas;
	}

	/** Ordena pelo número da porta ("COM10" vem depois de "COM9"). */
	private static void ordenarPorNumero(List<String> portas) {
		Collections.sort(portas, new Comparator<String>() {
			@Override
			public int compare(String portaA, String portaB) {
				int numeroA = numero(portaA);
				int numeroB = numero(portaB);
				return (numeroA != numeroB) ? Integer.compare(numeroA, numeroB) : portaA.compareTo(portaB);
			}

			private int numero(String porta) {
				try {
					return Integer.parseInt(porta.replaceAll("[^0-9]", ""));
				} catch (Exception e) {
					return Integer.MAX_VALUE;
				}
			}
		});
	}
}
