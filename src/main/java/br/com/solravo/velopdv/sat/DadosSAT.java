/*
 * Extracts identifying data from the XML a SAT device returns for a sale or a cancellation, copies
 * it into a VendaNFCe, and maps event type codes to text. The parse methods build a JDOM tree with
 * DOCTYPE declarations rejected. They then walk the root, infCFe and ide in the empty namespace
 * and store those elements in static fields that each call overwrites. Emission date and time
 * arrive as separate compact fields and are joined into one timestamp string.
 */
package br.com.solravo.velopdv.sat;

import br.com.solravo.velopdv.model.dfe.VendaNFCe;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;

public class DadosSAT {
	private static Element CFe;
	private static Element infCFe;
	private static Element ide;
	private static Element CFeCanc;
	private static Element protNFe;
	private static Element infProt;
	private static Element retEnvEvento;
	private static Element retEvento;
	private static Element infEvento;
	/**
	 * With the empty namespace, child lookups match only elements that have no namespace.
	 */
	private static Namespace ns = Namespace.getNamespace("");

	public static String lerRetornoSAT(VendaNFCe vendaNFCe, String xmlRet) {
		Document d = null;
		SAXBuilder sb = new SAXBuilder();
		// Bloqueia DOCTYPE para impedir resolução de entidades externas
		sb.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		try {
			d = sb.build(new ByteArrayInputStream(xmlRet.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		CFe = d.getRootElement();
		infCFe = CFe.getChild("infCFe", DadosSAT.ns);
		// The Id attribute carries the key prefixed by "CFe", and replace strips every occurrence
		// of that text. For example, Id "CFe123" yields "123", which becomes the sale's key and
		// the return value.
		vendaNFCe.setChNFce(infCFe.getAttributeValue("Id").replace("CFe", ""));
		
		ide = infCFe.getChild("ide", DadosSAT.ns);
		vendaNFCe.setnNf(Integer.parseInt(ide.getChildText("nCFe")));
		vendaNFCe.setCnf(Integer.parseInt(ide.getChildText("cNF")));
		vendaNFCe.setTpAmb(Integer.parseInt(ide.getChildText("tpAmb")));
		
		final String dEmi = ide.getChildText("dEmi");
		final String hEmi = ide.getChildText("hEmi");
		// dEmi is split 4-2-2 and hEmi 2-2-2, then a fixed "-03:00" suffix is appended. For
		// example, dEmi "12345678" and hEmi "135799" give "1234-56-78T13:57:99-03:00". Shorter
		// values throw StringIndexOutOfBoundsException.
		String dhemi = dEmi.substring(0, 4) + "-" + dEmi.substring(4, 6) + "-"
				+ dEmi.substring(6, 8) + "T"
				+ hEmi.substring(0, 2) + ":" + hEmi.substring(2, 4) + ":"
				+ hEmi.substring(4, 6) +  "-03:00";
		vendaNFCe.setDhEmi(dhemi);
		
		return vendaNFCe.getChNFce();
	}
	
	public static String lerRetornoCancelamentoSAT(VendaNFCe vendaNFCe, String xmlRet) {
		Document d = null;
		SAXBuilder sb = new SAXBuilder();
		// Bloqueia DOCTYPE para impedir resolução de entidades externas
		sb.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		try {
			d = sb.build(new ByteArrayInputStream(xmlRet.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		CFeCanc = d.getRootElement();
		infCFe = CFeCanc.getChild("infCFe", DadosSAT.ns);
		ide = infCFe.getChild("ide", DadosSAT.ns);
		vendaNFCe.setnNf(Integer.parseInt(ide.getChildText("nCFe")));
		vendaNFCe.setCnf(Integer.parseInt(ide.getChildText("cNF")));
		
		final String dEmi = ide.getChildText("dEmi");
		final String hEmi = ide.getChildText("hEmi");
		String dhemi = dEmi.substring(0, 4) + "-" + dEmi.substring(4, 6) + "-"
				+ dEmi.substring(6, 8) + "T"
				+ hEmi.substring(0, 2) + ":" + hEmi.substring(2, 4) + ":"
				+ hEmi.substring(4, 6) +  "-03:00";
		vendaNFCe.setDhEmi(dhemi);
		
		// Unlike lerRetornoSAT, this method does not store the key on the VendaNFCe and does not
		// read tpAmb; the caller sets the key itself.
		return infCFe.getAttributeValue("Id").replace("CFe", "");
	}
	
	/**
	 * Returns an empty string for any code not listed below.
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
}
