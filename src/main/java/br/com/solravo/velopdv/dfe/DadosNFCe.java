/*
 * Reads XML responses to NFC-e operations (submission, events, inutilização, status and situação
 * queries), copies their fields into a VendaNFCe and builds text for display. Each reading method
 * parses the UTF-8 bytes of the given string with a JDOM2 SAXBuilder that refuses DOCTYPE
 * declarations, then looks up children in the portal fiscal namespace. Parsed elements go into
 * static fields that each call overwrites, so they hold only the most recently read response and
 * are shared by every caller. The inutilização reader reports through a Swing dialog instead of
 * returning text.
 */
package br.com.solravo.velopdv.dfe;

import br.com.solravo.velopdv.model.dfe.VendaNFCe;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;

public class DadosNFCe {

	/**
	 * Reassigned by every reader from its own response, so their contents depend on which method
	 * ran last.
	 */
	private static Element retEnviNFe;
	private static Element protNFe;
	private static Element infProt;

	private static Element retEnvEvento;
	private static Element retEvento;
	private static Element infEvento;

	private static Element retConsSitNFe;

	/**
	 * Every lookup passes this namespace, so getChild and getChildText return null for same-named
	 * elements outside it.
	 */
	private static Namespace ns = Namespace.getNamespace("http://www.portalfiscal.inf.br/nfe");

	public static String lerRetornoNFCe(VendaNFCe vendaNFCe, String xmlRet) {

		Document d = null;
		SAXBuilder sb = new SAXBuilder();
		// With this feature on, parsing fails on any response that contains a DOCTYPE.
		sb.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

		try {
			d = sb.build(new ByteArrayInputStream(xmlRet.getBytes(StandardCharsets.UTF_8)));
		}

		catch (Exception ex) {
			ex.printStackTrace();
		}

		retEnviNFe = d.getRootElement();

		// Only a root cStat of 104 leads into protNFe/infProt; any other code is copied from the
		// root and returned as "cStat\nxMotivo".
		if (retEnviNFe.getChildText("cStat", ns).equalsIgnoreCase("104")) {
			protNFe = retEnviNFe.getChild("protNFe", ns);
			infProt = protNFe.getChild("infProt", ns);

			vendaNFCe.setVersaoAplic(infProt.getChildText("verAplic", ns));
			vendaNFCe.setCodStatus(infProt.getChildText("cStat", ns));
			vendaNFCe.setMotivoStatus(infProt.getChildText("xMotivo", ns));
			vendaNFCe.setDhRec(infProt.getChildText("dhRecbto", ns));

			// Checks the inner cStat just copied from infProt: with root 104 and inner 100, nProt
			// and digVal are stored too; with any other inner code only version, status, motive
			// and receipt time are set.
			if (vendaNFCe.getCodStatus().equalsIgnoreCase("100")) {
				vendaNFCe.setProtNfe(infProt.getChildText("nProt", ns));
				vendaNFCe.setDigVal(infProt.getChildText("digVal", ns));
			}

			// The access key comes from vendaNFCe itself, not from the response, giving e.g.
			// "<xMotivo>\nChave de Acesso: <key>".
			return vendaNFCe.getMotivoStatus() + "\n" + "Chave de Acesso: " + vendaNFCe.getChNFce();

		} else {
			vendaNFCe.setCodStatus(retEnviNFe.getChildText("cStat", ns));
			vendaNFCe.setMotivoStatus(retEnviNFe.getChildText("xMotivo", ns));

			return retEnviNFe.getChildText("cStat", ns) + "\n" + retEnviNFe.getChildText("xMotivo", ns);

		}

	}

	/**
	 * Reads only the first retEvento under the root; xMotivo is returned whatever the status, but
	 * vendaNFCe changes only when cStat is 135.
	 */
	public static String lerRetornoEventoNFCe(VendaNFCe vendaNFCe, String xmlRet) {

		Document d = null;
		SAXBuilder sb = new SAXBuilder();
		sb.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

		try {
			d = sb.build(new ByteArrayInputStream(xmlRet.getBytes(StandardCharsets.UTF_8)));
		}

		catch (Exception ex) {
			ex.printStackTrace();
		}

		retEnvEvento = d.getRootElement();
		retEvento = retEnvEvento.getChild("retEvento", ns);
		infEvento = retEvento.getChild("infEvento", ns);

		if (infEvento.getChildText("cStat", ns).equalsIgnoreCase("135")) {

			vendaNFCe.setCodStatus(infEvento.getChildText("cStat", ns));
			vendaNFCe.setDhRegEvento(infEvento.getChildText("dhRegEvento", ns));
			vendaNFCe.setProtEvento(infEvento.getChildText("nProt", ns));
			// The motive is the fixed text "Cancelado" whatever tpEvento holds.
			vendaNFCe.setMotivoStatus("Cancelado");
			vendaNFCe.setTpEvento(infEvento.getChildText("tpEvento", ns));
			// tpEvento must be an integer string or parseInt throws; for example "110111" becomes
			// 110111 and maps to "Cancelamento".
			vendaNFCe.setTpEventoDesc(tpEventoToDesc(Integer.parseInt(infEvento.getChildText("tpEvento", ns))));

		}

		return infEvento.getChildText("xMotivo", ns);

	}

	/**
	 * Codes not listed leave ret as the empty string.
	 */
	public static String tpEventoToDesc(int tpEvento) {

		String ret = "";

		switch (tpEvento) {

		case 110110:
			ret = "CCe";
			break;

		case 110111:
			ret = "Cancelamento";
			break;

		case 110140:
			ret = "EPEC";
			break;

		case 210200:
			ret = "Confirmação da Operação (Manifestação do Destinatário)";
			break;

		case 210210:
			ret = "Ciência da Operação (Manifestação do Destinatário)";
			break;

		case 210220:
			ret = "Desconhecimento da Operação (Manifestação do Destinatário)";
			break;

		case 210240:
			ret = "Operação não Realizada (Manifestação do Destinatário)\ufeff\ufeff";
			break;

		}

		return ret;

	}

	public static boolean lerRetornoStatusNFCe(String xmlRet, VendaNFCe cp) {

		Document d = null;
		SAXBuilder sb = new SAXBuilder();
		sb.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

		try {
			d = sb.build(new ByteArrayInputStream(xmlRet.getBytes(StandardCharsets.UTF_8)));
		}

		catch (Exception ex) {
			ex.printStackTrace();
		}

		retEnvEvento = d.getRootElement();

		return true;

	}

	/**
	 * A cStat of 102 under infInut shows xMotivo in an information dialog and returns true; any
	 * other code shows it under the title "Erro" and returns false. The dialog blocks the calling
	 * thread until closed.
	 */
	public static boolean lerRetornoInutilizacaoNFCe(String xmlRet) {

		Document d = null;
		SAXBuilder sb = new SAXBuilder();
		sb.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

		try {
			d = sb.build(new ByteArrayInputStream(xmlRet.getBytes(StandardCharsets.UTF_8)));
		}

		catch (Exception ex) {
			ex.printStackTrace();
		}

		retEnvEvento = d.getRootElement();
		// Stored in infEvento, replacing the last event element read.
		infEvento = retEnvEvento.getChild("infInut", ns);

		if (infEvento.getChildText("cStat", ns).equalsIgnoreCase("102")) {
			JOptionPane.showMessageDialog(null, infEvento.getChildText("xMotivo", ns), "", JOptionPane.INFORMATION_MESSAGE);
			return true;
		} else {
			JOptionPane.showMessageDialog(null, infEvento.getChildText("xMotivo", ns), "Erro", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Same flow as lerRetornoNFCe, but the branch tests a root cStat of 100 rather than 104.
	 */
	public static String lerRetornoSituacaoNFCe(VendaNFCe vendaNFCe, String xmlRet) {

		Document d = null;
		SAXBuilder sb = new SAXBuilder();
		sb.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

		try {
			d = sb.build(new ByteArrayInputStream(xmlRet.getBytes(StandardCharsets.UTF_8)));
		}

		catch (Exception ex) {
			ex.printStackTrace();
		}

		retConsSitNFe = d.getRootElement();

		if (retConsSitNFe.getChildText("cStat", ns).equalsIgnoreCase("100")) {
			protNFe = retConsSitNFe.getChild("protNFe", ns);
			infProt = protNFe.getChild("infProt", ns);

			vendaNFCe.setVersaoAplic(infProt.getChildText("verAplic", ns));
			vendaNFCe.setCodStatus(infProt.getChildText("cStat", ns));
			vendaNFCe.setMotivoStatus(infProt.getChildText("xMotivo", ns));
			vendaNFCe.setDhRec(infProt.getChildText("dhRecbto", ns));

			if (vendaNFCe.getCodStatus().equalsIgnoreCase("100")) {
				vendaNFCe.setProtNfe(infProt.getChildText("nProt", ns));
				vendaNFCe.setDigVal(infProt.getChildText("digVal", ns));
			}
			
			return vendaNFCe.getMotivoStatus() + "\n" + "Chave de Acesso: " + vendaNFCe.getChNFce();

		} else {

			// On this branch verAplic and dhRecbto also come from the root, and the result joins
			// status and motive with " - " instead of a newline.
			vendaNFCe.setVersaoAplic(retConsSitNFe.getChildText("verAplic", ns));
			vendaNFCe.setCodStatus(retConsSitNFe.getChildText("cStat", ns));
			vendaNFCe.setMotivoStatus(retConsSitNFe.getChildText("xMotivo", ns));
			vendaNFCe.setDhRec(retConsSitNFe.getChildText("dhRecbto", ns));

			return retConsSitNFe.getChildText("cStat", ns) + " - " + retConsSitNFe.getChildText("xMotivo", ns);

		}

	}

}
