/*
 * Exposes PIN pad operations by calling JCliSiTefI and translating its integer codes. Direct calls
 * either return the code, filling the caller's StringBuffers from library getters only when the
 * code is 0, or return a string and throw on any other code. Interactive calls need a listener
 * registered in the shared FuncoesInternas. They hand any 10000 result to its processoIterativo
 * loop and return the final code.
 */
package br.com.softwareexpress.sitef.modules;

import br.com.softwareexpress.sitef.JCliSiTefI;

public class PinPad implements IPinPad {
	
	private JCliSiTefI jclisitefi;
	private FuncoesInternas funcInternas;
	
	public PinPad(JCliSiTefI jclisitefi, FuncoesInternas funcInternas){
		this.jclisitefi = jclisitefi;
		this.funcInternas = funcInternas;
	}
	
	@Override
	public boolean isPresent() throws Exception {
		// Only 0 and 1 map to a boolean. Any other code, such as a negative error, is thrown as an
		// exception that carries the code.
		int ret = jclisitefi.verificaPresencaPinPad();
		if (ret == 0)
			return false;
		else if (ret == 1)
			return true;
		else
			throw new Exception("IPinPad.isPresent err [" + ret + "]");
	}

	@Override
	public int open() {
		return jclisitefi.abrePinPad();
	}

	@Override
	public int close() {
		return jclisitefi.fechaPinPad();
	}

	@Override
	public int getInformation(StringBuffer target) throws Exception {
		// A null buffer is rejected before the library call, so the append below never sees null.
		if (target == null)
			throw new Exception("Output data sent as null.");
		
		int ret = jclisitefi.obtemInformacoesPinPad();
		// The buffer is replaced rather than appended to, and only on success. On any other code
		// it keeps whatever the caller left in it.
		if (ret == 0){
			target.delete(0, target.length());
			target.append(jclisitefi.getDadosSaida());
		}
		return ret;
	}

	@Override
	public int setDisplayMessage(String message) {
		// The one-argument form always uses the non-permanent message call.
		return setDisplayMessage(message, false);
	}
	
	@Override
	public int setDisplayMessage(String message, boolean isPermanent) {
		if (isPermanent)
			return jclisitefi.escreveMensagemPermanentePinPad(message);
		else
			return jclisitefi.escreveMensagemPinPad(message);
	}

	@Override
	public int readYesNo(String message) {
		return jclisitefi.leSimNaoPinPad(message);
	}
	
	@Override
	public int readCard(String message) throws Exception {
		// This check comes first because processoIterativo calls the listener at every 10000 step.
		if (!funcInternas.verificaListener())
			throw new Exception("Listener not set through addCliSiTefListener().");
		
		int ret = jclisitefi.leCartaoSeguro(message);
		// A result of 10000 means the library needs more interaction. Any other code, whether
		// success or error, is returned at once without entering the loop.
		if (ret == 10000) {
			ret = funcInternas.processoIterativo(ret);
		}
		return ret;
	}

	@Override
	public int readCard(String message, short type, StringBuffer target1Type,
			StringBuffer target1, StringBuffer target2Type, StringBuffer target2) throws Exception {
		// All four buffers must be non-null because each one is cleared and refilled on success.
		if (target1Type == null || target1 == null || target2Type == null || target2 == null)
			throw new Exception("Output data sent as null.");
		
		int ret = jclisitefi.leCartaoDiretoSeguro(message, type);
		if (ret == 0){
			target1Type.delete(0, target1Type.length());
			target1.delete(0, target1.length());
			target2Type.delete(0, target2Type.length());
			target2.delete(0, target2.length());
			target1Type.append(jclisitefi.getTipoTrilha1());
			target1.append(jclisitefi.getTrilha1());
			target2Type.append(jclisitefi.getTipoTrilha2());
			target2.append(jclisitefi.getTrilha2());
		}
		return ret;
	}

	@Override
	public int readEMVCard(int type) throws Exception {
		if (!funcInternas.verificaListener())
			throw new Exception("Listener not set through addCliSiTefListener().");
		
		// Only types 50 and 51 reach the library. Any other value returns -20 without a library
		// call, so readEMVCard(52) gives -20.
		if (type != 50 && type != 51)
			return -20;
		
		int ret = jclisitefi.leTrilhaChipInterativo(type);
		
		if (ret == 10000) {
			ret = funcInternas.processoIterativo(ret);
		}
		return ret;
	}

	@Override
	public int readTrack3(String message) throws Exception {
		if (!funcInternas.verificaListener())
			throw new Exception("Listener not set through addCliSiTefListener().");
		
		int ret = jclisitefi.leTrilha3(message);
		
		if (ret == 10000) {
			ret = funcInternas.processoIterativo(ret);
		}
		return ret;
	}
	
	@Override
	public int readPIN(String message) throws Exception {
		if (!funcInternas.verificaListener())
			throw new Exception("Listener not set through addCliSiTefListener().");
		
		// Same interactive pattern as readCard: a 10000 result is carried through
		// processoIterativo to its final code.
		int ret = jclisitefi.leSenhaInterativo(message);

		if (ret == 10000) {
			ret = funcInternas.processoIterativo(ret);
		}
		return ret;
	}

	@Override
	public String readPIN(String message, String mask, short minPinSize)
			throws Exception {
		int ret = jclisitefi.leSenhaDiretoEx(message, mask, minPinSize);
		// On success the PIN text from getSenha is returned. Any nonzero code becomes an
		// exception, so callers never receive a code from this overload.
		if (ret == 0) 
            return jclisitefi.getSenha();
		else
			throw new Exception("IPinPad.readPIN err [" + ret + "]");
	}

	@Override
	public int getData(String message, String menuTitle, String parameter) throws Exception {
		if (!funcInternas.verificaListener())
			throw new Exception("Listener not set through addCliSiTefListener().");
		
		int ret = jclisitefi.obtemDadoPinPadEx(message, menuTitle, parameter);
		
		if (ret == 10000) {
			ret = funcInternas.processoIterativo(ret);
		}
		return ret;
	}
	
	@Override
	public int getData(String message, String menuTitle, String parameter, StringBuffer target)
			throws Exception {
		if (target == null)
			throw new Exception("Output data sent as null.");
		
		// This follows the same replace-on-success rule as getInformation, reading the result from
		// getDadosSaida.
		int ret = jclisitefi.obtemDadoPinPadDiretoEx(message, menuTitle, parameter);
		if (ret == 0){
			target.delete(0, target.length());
			target.append(jclisitefi.getDadosSaida());
		}
		return ret;
	}

	@Override
	public String readField(String message, short minFieldSize)
			throws Exception {
		// The third argument is fixed at 0, and only the minimum size comes from the caller.
		int ret = jclisitefi.leCampoPinPad(message, minFieldSize, (short)0);
		if (ret == 0) 
            return jclisitefi.getCampo();
		else
			throw new Exception("IPinPad.readField err [" + ret + "]");
	}

	@Override
	public String readEncryptedField(String message, String mask, short minFieldSize,
			short maxFieldSize) throws Exception {
		int ret = jclisitefi.leCampoCriptografadoPinPad(message, mask, minFieldSize, maxFieldSize);
		// Returns getCampo on code 0 and throws with the code otherwise.
		if (ret == 0) 
            return jclisitefi.getCampo();
		else
			throw new Exception("IPinPad.readField err [" + ret + "]");
	}
	
	@Override
	public int readDigit(String message) {
		return jclisitefi.leDigitoPinPad(message);
	}
	
	@Override
	public int readTwoDigits(String message) {
		return jclisitefi.leDoisDigitosPinPad(message);
	}
	
	@Override
	public int getSecurityKey(String type, String parameter, StringBuffer target)
			throws Exception {
		if (target == null)
			throw new Exception("Output data sent as null.");
		
		// On success the buffer holds only the key returned by getChaveSeguranca.
		int ret = jclisitefi.obtemChaveSeguranca(type, parameter);
		if (ret == 0){
			target.delete(0, target.length());
			target.append(jclisitefi.getChaveSeguranca());
		}
		return ret;
	}
}
