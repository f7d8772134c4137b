/*
 * Runs supporter-discount queries and registrations through JCliSiTefI's interactive calls. Both
 * methods refuse to start without a listener in the shared FuncoesInternas. They pass a 10000
 * result to processoIterativo so the listener can answer each prompt, then return the final
 * library code.
 */
package br.com.softwareexpress.sitef.modules;

import br.com.softwareexpress.sitef.JCliSiTefI;

public class SocioTorcedor implements ISocioTorcedor {
	private JCliSiTefI jclisitefi;
	private FuncoesInternas funcInternas;
	
	public SocioTorcedor(JCliSiTefI jclisitefi, FuncoesInternas funcInternas){
		this.jclisitefi = jclisitefi;
		this.funcInternas = funcInternas;
	}
	
	@Override
	public int verifyDiscount(String sessionId, int discount, String conveniadoId,
			String redeAceitacao) throws Exception {
		if (!funcInternas.verificaListener())
			throw new Exception("Listener not set through addCliSiTefListener().");
		
		int ret = jclisitefi.consultaQtdeDescontoSocioTorcedor(sessionId, discount, conveniadoId, redeAceitacao);
		// A code other than 10000 is returned directly, with no listener calls.
		if (ret == 10000) {
			ret = funcInternas.processoIterativo(ret);
		}
		return ret;
	}

	@Override
	public int registerDiscount(String sessionId, String trnId, String targetStore,
			String cupom, String trnDate, String trnTime, int discount) throws Exception {
		if (!funcInternas.verificaListener())
			throw new Exception("Listener not set through addCliSiTefListener().");
		
		int ret = jclisitefi.registraDescontoSocioTorcedorSequencial(sessionId, trnId, targetStore, cupom, trnDate, trnTime, discount);
		// The discount registration follows the same continuation rule as the query above.
		if (ret == 10000) {
			ret = funcInternas.processoIterativo(ret);
		}
		return ret;
	}
}
