/*
 * Turns a CF-e XML, given as a string or read back from the saved XML tree, into a JasperReports
 * print and hands it to Imprimir for output. Each entry point parses the XML once with
 * documentXml, wraps that DOM in a JRXmlDataSource and also passes it as a report parameter, then
 * fills a compiled report picked by Global.tamanhoImpressao. Sale receipts also get the logo
 * parameters and the company id from Global; the cancellation receipt gets neither. Every failure
 * is printed and swallowed, so callers get no signal when nothing was printed.
 */
package br.com.solravo.velopdv.print;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.dfe.VendaNFCe;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRXmlDataSource;

import org.w3c.dom.Document;

public class SATCFeImprimir {
	public static void imprimir(String xmlStr){
		try {
			InputStream xmlArq = new ByteArrayInputStream(xmlStr.getBytes(StandardCharsets.UTF_8));
			JRXmlDataSource dataSource = null;
			HashMap<String, Object> reportParams = new HashMap<String, Object>();
			Document inputDocument = SATCFeImprimir.documentXml(xmlArq);
			dataSource = new JRXmlDataSource(inputDocument);
			dataSource.setLocale(Locale.US); // valores do XML com ponto decimal
			// Passing the DOM as XML_DATA_DOCUMENT lets XPath queries inside the report, such as
			// those of subreports, run against the same parsed document as the main data source.
			reportParams.put("XML_DATA_DOCUMENT", inputDocument);
			reportParams.putAll(Global.getLogosImpressao());
			reportParams.put("vEmpresaId", Global.elevaEmpresa.getEmpresaId());
			try {
	            // The report path is relative to the working directory, under a folder named by
	            // Global.tamanhoImpressao, so the receipt layout follows that setting.
	            JasperPrint jasperPrint = JasperFillManager.fillReport("reports/" +
	            	Global.tamanhoImpressao + "/Extrato_SAT.jasper", 
	                reportParams,
	                dataSource);
	            Imprimir.imprimir(jasperPrint);
	        } catch (JRException ex) {
				ex.printStackTrace();
	        }
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void reimprimir(VendaNFCe vendaNFCe){
		try {
			// Rebuilds the path where the XML was saved, reading dhEmi in the form DadosSAT
			// writes: characters 0-4 give the year folder and 5-7 the month folder. For example,
			// dhEmi "1234-56-78T..." with key K gives <localSalvarXML>/XML/1234/56/K.xml. A
			// shorter dhEmi throws, and the outer catch handles it.
			File xmlArq = new File(Global.localSalvarXML + File.separator + "XML" + File.separator 
					+ vendaNFCe.getDhEmi().substring(0, 4) + File.separator 
					+ vendaNFCe.getDhEmi().substring(5, 7) 
					+ 	File.separator + vendaNFCe.getChNFce() + ".xml");
			JRXmlDataSource dataSource = null;
			HashMap<String, Object> reportParams = new HashMap<String, Object>();
			Document inputDocument = SATCFeImprimir.documentXml(new FileInputStream(xmlArq));
			dataSource = new JRXmlDataSource(inputDocument);
			dataSource.setLocale(Locale.US); // valores do XML com ponto decimal
			reportParams.put("XML_DATA_DOCUMENT", inputDocument);
			reportParams.putAll(Global.getLogosImpressao());
			reportParams.put("vEmpresaId", Global.elevaEmpresa.getEmpresaId());
			try {
	            JasperPrint jasperPrint = JasperFillManager.fillReport("reports/" +
	            	Global.tamanhoImpressao + "/Extrato_SAT.jasper", 
	                reportParams,
	                dataSource);
	            Imprimir.imprimir(jasperPrint);
	        } catch (JRException ex) {
				ex.printStackTrace();
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void imprimirCancelamento(String xmlStr) {
		try {
			// The caller wraps two complete XML documents in one root, and a declaration anywhere
			// but the start makes the text malformed, so declarations are removed first. Only this
			// exact spelling is matched: double quotes and no space before ?>.
			xmlStr = xmlStr.replaceAll("<\\?xml version=\"1.0\" encoding=\"UTF-8\"\\?>", "");
			
			InputStream xmlArq = new ByteArrayInputStream(xmlStr.getBytes(StandardCharsets.UTF_8));
			JRXmlDataSource dataSource = null;
			HashMap<String, Object> reportParams = new HashMap<String, Object>();
			Document inputDocument = SATCFeImprimir.documentXml(xmlArq);
			dataSource = new JRXmlDataSource(inputDocument);
			dataSource.setLocale(Locale.US); // valores do XML com ponto decimal
			reportParams.put("XML_DATA_DOCUMENT", inputDocument);
			try {
	            JasperPrint jasperPrint = JasperFillManager.fillReport("reports/" +
	                	Global.tamanhoImpressao + "/Extrato_SAT_Cancelamento.jasper"
	            		, reportParams, dataSource);
	            Imprimir.imprimir(jasperPrint);
	        } catch (JRException ex) {
				ex.printStackTrace();
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses a stream into a DOM with DOCTYPE declarations rejected. If building or parsing fails
	 * it prints the stack trace and returns null, and the callers pass that result straight to
	 * JRXmlDataSource.
	 */
	public static Document documentXml(InputStream xmlDataSource) {
		try {
			final InputStream xmlData = xmlDataSource;
			final DocumentBuilderFactory dbFactory = 
					DocumentBuilderFactory.newInstance();
			// Bloqueia DOCTYPE para impedir resolução de entidades externas
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			return dBuilder.parse(xmlData);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
}
