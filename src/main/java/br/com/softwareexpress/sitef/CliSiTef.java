package br.com.softwareexpress.sitef;

import br.com.softwareexpress.sitef.modules.Barcode;
import br.com.softwareexpress.sitef.modules.FuncoesInternas;
import br.com.softwareexpress.sitef.modules.IBarcode;
import br.com.softwareexpress.sitef.modules.IPinPad;
import br.com.softwareexpress.sitef.modules.ISPTrans;
import br.com.softwareexpress.sitef.modules.ISocioTorcedor;
import br.com.softwareexpress.sitef.modules.IVidalink;
import br.com.softwareexpress.sitef.modules.PinPad;
import br.com.softwareexpress.sitef.modules.SPTrans;
import br.com.softwareexpress.sitef.modules.SocioTorcedor;
import br.com.softwareexpress.sitef.modules.Vidalink;

/**
 * Provide the main access methods to functions of others modules. Have several
 * other classes that have specific SiTef's unified business functions.
 */
public class CliSiTef {
	public static final int CONFIG_OK = 0; // configuration done successfully
	// configuration error, invalid SiTef address
	public static final int CONFIG_ERROR_INVALID_SITEF_ADDRESS = 1;
	public static final int CONFIG_ERROR_INVALID_STORE_ID = 2; // configuration
																// error, invalid
																// store id
	// configuration error, invalid terminal id
	public static final int CONFIG_ERROR_INVALID_TERMINAL_ID = 3;
	// missing collection function for specified client
	public static final int CONFIG_ERROR_MISSING_COLLECT_FUNCTION = 4;
	// missing receive function for specified client
	public static final int CONFIG_ERROR_MISSING_RECEIVE_FUNCTION = 5;
	public static final int CONFIG_ERROR_TCPIP_SETUP = 6;
	// out of memory
	public static final int CONFIG_ERROR_OUT_OF_MEMORY = 7;
	// CliSiTef library were not found & loaded
	public static final int CONFIG_ERROR_CLISITEF_LIBRARY_NOT_FOUND = 8;
	// maximum number of SiTef addresses reached
	public static final int CONFIG_ERROR_MAX_SITEF_IP_REACHED = 9;
	// error initializing CliSiTef management files
	public static final int CONFIG_ERROR_INITIALIZING_FILES = 10;
	// configuration error, some field format is invalid
	public static final int CONFIG_ERROR_INVALID_FIELD = 11;
	// invalid operation mode: Secure or not secure
	public static final int CONFIG_ERROR_SECURE_MODE = 12;
	// configuration error, some folder (path) is invalid or does not exists
	public static final int CONFIG_ERROR_INVALID_PATH = 13;

	public static final int STATUS_OK = 0;
	// library is not initialized. Use configure() before calling other methods
	public static final int STATUS_ERROR_MODULE_NOT_INITIALIZED = -1;
	// operator gave up of using the library
	public static final int STATUS_ERROR_ABORTED_BY_OPERATOR = -2;
	public static final int STATUS_ERROR_INVALID_FUNCTION_CODE = -3; // invalid
																		// function
																		// code
	public static final int STATUS_ERROR_OUT_OF_MEMORY = -4; // out of memory
	// cannot connect to central - SiTef server could be offline
	public static final int STATUS_ERROR_SITEF_SERVER_OFFLINE = -5;
	// cancelled by customer
	public static final int STATUS_ERROR_ABORTED_BY_CUSTOMER = -6;
	public static final int STATUS_ERROR_TLS = -7;
	// feature is not available
	public static final int STATUS_ERROR_FUNCTION_NOT_AVAILABLE = -8;
	public static final int STATUS_ERROR_INVALID_FUNCTION_CALL = -9; // invalid
																		// call
																		// of
																		// function
	public static final int STATUS_ERROR_MISSING_PARAMETER = -10; // missing
																	// parameter
	public static final int STATUS_ERROR_MISSING_AMOUNT = -11; // missing
																// amount
	public static final int STATUS_ERROR_INTERACTIVE_PROCESS = -12; // error in
																	// interactive
																	// process
	// aborted by the application
	public static final int STATUS_ERROR_ABORTED_BY_APPLICATION = -15;
	// some sent parameter is invalid, no value sent or value sent in the wrong
	// format
	public static final int STATUS_ERROR_INVALID_PARAMETER = -20;
	public static final int STATUS_ERROR_PINPAD_FORBIDDEN_WORD = -21; // PIN-pad
																		// forbidden
																		// word
	public static final int STATUS_ERROR_PINPAD_DEVICE = -43; // PIN-pad device
																// error

	public static final int FUNCTION_NOT_DEFINED = 0; // no function defined
	public static final int FUNCTION_DEBIT = 2; // debit transaction
	public static final int FUNCTION_CREDIT = 3; // credit transaction
	public static final int FUNCTION_CPF_SEARCH = 61; // CPF search
	public static final int FUNCTION_MANAGEMENT_MENU = 110; // show management menu
	// show communication test menu with authorizers
	public static final int FUNCTION_COMMUNICATION_TEST = 111;
	public static final int FUNCTION_REPRINT_MENU = 112; // show reprint menu
	public static final int FUNCTION_REPRINT_SPECIFIC_RECEIPT = 113; // reprint specific
																		// receipt
	public static final int FUNCTION_REPRINT_LAST_RECEIPT = 114; // reprint last receipt
	public static final int FUNCTION_REFUND = 200; // refund transaction
	// displays information about PIN-pad
	public static final int FUNCTION_PINPAD_INFORMATION = 775;

	// jclisitefi (native lib)
	private JCliSiTefI jclisitefi;
	// listener to report back info to user, ask for info that is needed, etc.
	private ICliSiTefListener listener;
	// functions that drive the interactive SiTef process
	private FuncoesInternas funcInternas;

	// Modules
	public IPinPad pinpad;
	public IBarcode barcode;
	public ISocioTorcedor socioTorcedor;
	public IVidalink vidalink;
	public ISPTrans sptrans;

	// fiscal data of the last started transaction
	private String currentFiscalDoc = null;
	private String currentFiscalDate = null;
	private String currentFiscalTime = null;

	public CliSiTef() {
		this(null);
	}

	/**
	 * Once a listener is set, this method creates the others interfaces associated
	 * to the library module (pinPad, sptrans, etc..)
	 */
	private void criaObjetos() {
		funcInternas = new FuncoesInternas(jclisitefi, listener);

		pinpad = new PinPad(jclisitefi, funcInternas);
		barcode = new Barcode(jclisitefi);
		socioTorcedor = new SocioTorcedor(jclisitefi, funcInternas);
		sptrans = new SPTrans(jclisitefi);
		vidalink = new Vidalink(jclisitefi, funcInternas);
	}

	public CliSiTef(ICliSiTefListener listener) {
		jclisitefi = new JCliSiTefI();
		this.listener = listener;
		criaObjetos();
	}

	public void setListener(ICliSiTefListener listener) {
		this.listener = listener;
		criaObjetos();
	}

	/**
	 *
	 * This method configures the initial data to execute transactions in the SiTef
	 * server. Must be executed before any other function available in this class.
	 */
	public int configure(String sitefAddress, String storeId, String terminalId) {
		return jclisitefi.configuraIntSiTefInterativo(sitefAddress, storeId, terminalId);
	}

	public int configure(String sitefAddress, String storeId, String terminalId, String parameters) {
		return jclisitefi.configuraIntSiTefInterativoEx(sitefAddress, storeId, terminalId,
				(parameters == null ? "" : parameters));
	}

	public synchronized int startTransaction(int operation, String timeStamp4, String timeStamp3, String timeStamp2,
			String timeStamp1, String parameters, String extras) throws Exception {
		if (listener == null) {
			throw new Exception("Listener not set through addCliSiTefListener().");
		}

		int result = jclisitefi.iniciaFuncaoSiTefInterativo(operation, timeStamp4, timeStamp3, timeStamp2, timeStamp1,
				parameters, (extras == null ? "" : extras));

		// 10000: interactive process must continue
		if (result == 10000) {
			currentFiscalDoc = timeStamp3;
			currentFiscalDate = timeStamp2;
			currentFiscalTime = timeStamp1;

			result = funcInternas.processoIterativo(result);
		}

		return result;
	}

	public synchronized int startBillPayment(String timeStamp4, String timeStamp3, String timeStamp2,
			String timeStamp1, String parameters) throws Exception {
		if (listener == null) {
			throw new Exception("Listener not set through addCliSiTefListener().");
		}

		int result = jclisitefi.correspondenteBancarioSiTefInterativo(timeStamp4, timeStamp3, timeStamp2, timeStamp1,
				(parameters == null ? "" : parameters));

		if (result == 10000) {
			currentFiscalDoc = timeStamp4;
			currentFiscalDate = timeStamp3;
			currentFiscalTime = timeStamp2;

			result = funcInternas.processoIterativo(result);
		}

		return result;
	}

	public synchronized int startSelfServiceTransaction(int operation, String timeStamp4, String timeStamp3,
			String timeStamp2, String timeStamp1, String parameters, String extras, String feClass) throws Exception {
		if (listener == null) {
			throw new Exception("Listener not set through addCliSiTefListener().");
		}

		int result = jclisitefi.iniciaFuncaoAASiTefInterativo(operation, timeStamp4, timeStamp3, timeStamp2, timeStamp1,
				parameters, extras == null ? "" : extras, feClass);

		if (result == 10000) {
			currentFiscalDoc = timeStamp3;
			currentFiscalDate = timeStamp2;
			currentFiscalTime = timeStamp1;

			result = funcInternas.processoIterativo(result);
		}

		return result;
	}

	public synchronized int finishTransaction(boolean confirm) throws Exception {
		if (currentFiscalDoc == null || currentFiscalDate == null || currentFiscalTime == null) {
			throw new Exception("Last transaction made not found.");
		}

		int confirmSent = jclisitefi.finalizaFuncaoSiTefInterativo(confirm ? (short) 1 : (short) 0, currentFiscalDoc,
				currentFiscalDate, currentFiscalTime, "");

		return funcInternas.processoIterativo(confirmSent);
	}

	public synchronized int finishTransaction(boolean confirm, String timeStamp4, String timeStamp3, String timeStamp2) {
		int confirmSent = jclisitefi.finalizaFuncaoSiTefInterativo(confirm ? (short) 1 : (short) 0, timeStamp4,
				timeStamp3, timeStamp2, "");

		return funcInternas.processoIterativo(confirmSent);
	}

	public int getQttPendingTransactions() throws Exception {
		if (currentFiscalDoc == null || currentFiscalDate == null) {
			throw new Exception("No transaction done previously.");
		}

		return jclisitefi.obtemQuantidadeTransacoesPendentes(currentFiscalDate, currentFiscalDoc);
	}

	/**
	 *
	 * @return CliSiTef library version and CliSiTefI interface version, separated
	 *         by '/'
	 * @throws Exception if the version could not be obtained
	 */
	public String getVersion() throws Exception {
		int status;

		if ((status = jclisitefi.obtemVersao()) != 0) {
			throw new Exception("getVersion returned [" + status + "].");
		}

		return jclisitefi.getVersaoCliSiTef() + "/" + jclisitefi.getVersaoCliSiTefI();
	}

	public int submitPendingMessages() {
		int status = jclisitefi.descarregaMensagens();
		return status;
	}

	public int getSettings(int startDelimiter, String fieldName) {
		return jclisitefi.obtemParametrosSiTef(startDelimiter, fieldName);
	}

	public int loadTranslationFile(String fileName) throws Exception {
		try {
			return jclisitefi.carregaArquivosTraducao(fileName, fileName);
		} catch (UnsatisfiedLinkError e) {
			throw new Exception("UnsatisfiedLinkError - File not found");
		}
	}
}
