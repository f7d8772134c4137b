/*
 * Holds the JCliSiTefI instance and listener that the module classes share, and runs the loop they
 * enter whenever a library call returns 10000, passing each prompt to the listener. Callers call
 * verificaListener first, because every step of the loop calls the listener.
 */
package br.com.softwareexpress.sitef.modules;

import br.com.softwareexpress.sitef.ICliSiTefListener;
import br.com.softwareexpress.sitef.JCliSiTefI;

public class FuncoesInternas {
	private JCliSiTefI jclisitefi;
	private ICliSiTefListener listener;
	
	public FuncoesInternas(JCliSiTefI jclisitefi, ICliSiTefListener listener){
		this.jclisitefi = jclisitefi;
		this.listener = listener;
	}
	
	public boolean verificaListener(){
		return (listener != null);
	}
	
	/**
	 * Keeps calling continuaFuncaoSiTefInterativo until it returns a code other than 10000, and
	 * returns that code. Because the method is synchronized on this instance, two callers sharing
	 * it never run their loops at the same time.
	 */
	public synchronized int processoIterativo(int ret){
		StringBuffer target = new StringBuffer();
		while (ret == 10000) {
			ret = jclisitefi.continuaFuncaoSiTefInterativo();
			if (ret == 10000) {
				// The buffer is cleared each round so it holds only the listener's reply. That
				// reply then becomes the library buffer, and the listener's return value sets
				// whether navigation continues.
				target.setLength(0);
				int ret2 = listener.clisitefEvent(jclisitefi.getProximoComando(), jclisitefi.getTipoCampo(), jclisitefi.getTamanhoMinimo(), 
						jclisitefi.getTamanhoMaximo(), jclisitefi.getBuffer().getBytes(), target);
				jclisitefi.setBuffer(target.toString());
				jclisitefi.setContinuaNavegacao(ret2);
			}
		}
		
		return ret;
	}

}
