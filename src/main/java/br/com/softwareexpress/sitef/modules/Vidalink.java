/*
 * Wraps JCliSiTefI's Vidalink calls. verify, sale and refund start interactive functions: each
 * throws if no listener is registered in the shared FuncoesInternas, and lets processoIterativo
 * carry a 10000 result to its final code. prepareSale and prepareRefund pass product data in one
 * direct call and return the library code without using the listener or the loop.
 */
package br.com.softwareexpress.sitef.modules;

import br.com.softwareexpress.sitef.JCliSiTefI;

public class Vidalink implements IVidalink {
	
	private JCliSiTefI jclisitefi;
	private FuncoesInternas funcInternas;
	
	public Vidalink(JCliSiTefI jclisitefi, FuncoesInternas funcInternas){
		this.jclisitefi = jclisitefi;
		this.funcInternas = funcInternas;
	}
	
	@Override
	public int verify(String password1, String password2, String password3,
			String currency, String permittedInstallments, String cardNumber)
			throws Exception {
		if (!funcInternas.verificaListener())
			throw new Exception("Listener not set through addCliSiTefListener().");
		
		int ret = jclisitefi.iniciaFuncaoSiTefInterativoConsultaVidalink(password1 , password2, password3, currency, permittedInstallments, cardNumber);
		// A 10000 result starts the listener-driven loop, and any other code is returned as is.
		if (ret == 10000){
			ret = funcInternas.processoIterativo(ret);
		}
		return ret;
	}

	@Override
	public int prepareSale(short productType, String productCode, short quantity,
			String amount) {
		// There is no listener check here because this call is direct and never enters the
		// interactive loop.
		return jclisitefi.informaProdutoVendaVidalink(productType, productCode, quantity, amount);
	}

	@Override
	public int sale(String password1, short installmentsNumber, String amount,
			String NSU, String permittedInstallments, String currency) throws Exception {
		if (!funcInternas.verificaListener())
			throw new Exception("Listener not set through addCliSiTefListener().");
		
		int ret = jclisitefi.iniciaFuncaoSiTefInterativoVendaVidalink(password1, installmentsNumber, amount, NSU, 
				permittedInstallments, currency);
		if (ret == 10000){
			ret = funcInternas.processoIterativo(ret);
		}
		return ret;
	}

	@Override
	public int prepareRefund(short productType, String productCode,
			short quantity) {
		// Like prepareSale, this is a single direct call whose code is returned unchanged.
		return jclisitefi.informaProdutoCancelamentoVidalink(productType, productCode, quantity);
	}

	@Override
	public int refund(short cancellationType, short paymentForm,
			String password, String establishmentCode, String installmentsNumber,
			String amount, String purchase, String referenceNumber1,
			String referenceNumber2, String referenceNumber3) throws Exception {
		if (!funcInternas.verificaListener())
			throw new Exception("Listener not set through addCliSiTefListener().");
		
		// All ten arguments are forwarded in the same order. The result is either the immediate
		// code or, after 10000, the code processoIterativo finishes with.
		int ret = jclisitefi.iniciaFuncaoSiTefInterativoCancelamentoVidalink(cancellationType, paymentForm, password, establishmentCode, 
				installmentsNumber, amount, purchase, referenceNumber1, referenceNumber2, referenceNumber3);
		if (ret == 10000){
			ret = funcInternas.processoIterativo(ret);
		}
		return ret;
	}
}
