/*
 * Stand-in for IPinPad of the Software Express CliSiTef Java library (the PIN-pad module), declaring what the
 * first commit's PinPad implements. The library is not available here.
 */
package br.com.softwareexpress.sitef.modules;

public interface IPinPad {

	boolean isPresent() throws Exception;

	int open();

	int close();

	int getInformation(StringBuffer target) throws Exception;

	int setDisplayMessage(String message);

	int setDisplayMessage(String message, boolean isPermanent);

	int readYesNo(String message);

	int readCard(String message) throws Exception;

	int readCard(String message, short type, StringBuffer target1Type, StringBuffer target1,
			StringBuffer target2Type, StringBuffer target2) throws Exception;

	int readEMVCard(int type) throws Exception;

	int readTrack3(String message) throws Exception;

	int readPIN(String message) throws Exception;

	String readPIN(String message, String mask, short minPinSize) throws Exception;

	int getData(String message, String menuTitle, String parameter) throws Exception;

	int getData(String message, String menuTitle, String parameter, StringBuffer target) throws Exception;

	String readField(String message, short minFieldSize) throws Exception;

	String readEncryptedField(String message, String mask, short minFieldSize, short maxFieldSize) throws Exception;

	int readDigit(String message);

	int readTwoDigits(String message);

	int getSecurityKey(String type, String parameter, StringBuffer target) throws Exception;
}
