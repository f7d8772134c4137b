/*
 * Queries the current status of a sale's NFC-e from the protocol consultation web service and
 * persists the parsed result. If the query shows the note authorized under a status different from
 * the one held before, the locally stored TEMP signed XML is joined with the matching protNFe from
 * the response. That processed XML is then saved as XML and sent. Returns the parsed message.
 * Schema errors surface as VeloException; a certificate failure or any other exception yields
 * null.
 */
package br.com.solravo.velopdv.dfe;

import br.com.solravo.velonfe.nfe.wsdl.NFeConsultaProtocolo.NFeConsultaProtocolo4Stub;
import br.com.solravo.velopdv.dao.VendaNFCeDAO;
import br.com.solravo.velopdv.dfe.util.CertificadoService;
import br.com.solravo.velopdv.dfe.util.ObjetoUtil;
import br.com.solravo.velopdv.dfe.util.UtilXML;
import br.com.solravo.velopdv.dfe.util.Validar;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.dfe.VendaNFCe;
import br.com.solravo.velopdv.util.VeloException;

import java.net.URL;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.util.AXIOMUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NFCeConsultaProtocolo {

	public static String consultaProtocolo(Venda venda) throws VeloException {

		String ret = "";

		try {

			// Returns null here, the same value as the generic failure path below, so callers
			// cannot tell the two apart.
			if (!CertificadoService.inicializaCertificado(Global.elevaEmpresa.getCertificado()))
				return null;

			URL url = new URL(Global.elevaEmpresa.getServidorNfceConsultaProtocolo());
			StringBuilder xml = new StringBuilder();

			xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			xml.append("<consSitNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\"  versao=\"4.00\">");
			xml.append("<tpAmb>").append(Global.elevaEmpresa.getCertificado().getAmbienteCertificado()).append("</tpAmb>");
			xml.append("<xServ>").append("CONSULTAR").append("</xServ>");
			xml.append("<chNFe>").append(venda.getVendaNFCe().getChNFce()).append("</chNFe>");
			xml.append("</consSitNFe>");

			// The query is not signed; the same string is parsed for the SOAP payload and
			// validated under the "consultaXml" schema.
			OMElement ome = AXIOMUtil.stringToOM(xml.toString());

			String erros = Validar.validaXml(xml.toString(), "consultaXml");

			if (!ObjetoUtil.isEmpty(erros))
				throw new VeloException("Erro de Validação do XML: " + erros);

			NFeConsultaProtocolo4Stub.NfeDadosMsg dadosMsg = new NFeConsultaProtocolo4Stub.NfeDadosMsg();
			dadosMsg.setExtraElement(ome);

			NFeConsultaProtocolo4Stub stub = new NFeConsultaProtocolo4Stub(url.toString());
			NFeConsultaProtocolo4Stub.NfeResultMsg result = stub.nfeConsultaNF(dadosMsg);

			// Status is captured before parsing because the read below can replace it. The
			// comparison then rebuilds the file only when the status actually changes to an
			// authorized one.
			String situacaoAtual = venda.getVendaNFCe().getCodStatus();
			ret = DadosNFCe.lerRetornoSituacaoNFCe(venda.getVendaNFCe(), result.getExtraElement().toString());

			// Persisted whatever the returned status, before the authorized check.
			VendaNFCeDAO.gravaRetornoNFCe(venda);

			if (venda.getVendaNFCe().isAutorizado() && !venda.getVendaNFCe().getCodStatus().equalsIgnoreCase(situacaoAtual)) {

				// Salva arquivo do protocolo
				String xmlAssinado = venda.getVendaNFCe().carregaStringLocal(VendaNFCe.TipoArquivo.TEMP);
				Document document = UtilXML.documentFactory(xmlAssinado);
				NodeList nodeListNfe = document.getElementsByTagName("NFe");
				NodeList nodeListInfNfe = document.getElementsByTagName("infNFe");

				for (int i = 0; i < nodeListNfe.getLength(); i++) {

					Element infEl = (Element) nodeListInfNfe.item(i);
					String chave = infEl.getAttribute("Id");

					String xmlNFe = UtilXML.outputXML(nodeListNfe.item(i));

					String xmlProtNFe = UtilXML.getProtNFe(result.getExtraElement().toString(), chave);

					venda.getVendaNFCe().setXml(UtilXML.buildNFeProc(xmlNFe, xmlProtNFe));
					venda.getVendaNFCe().salvarArquivo(VendaNFCe.TipoArquivo.XML);
					venda.getVendaNFCe().enviarArquivo();
				}

			}
			
			return ret;

		} catch (VeloException e) {
			// Rethrown so the caller receives the validation message; every other exception is
			// only printed and the method returns null.
			throw e;
		} catch (Exception e) { 
			e.printStackTrace();
		}

		return null;
	}

}
