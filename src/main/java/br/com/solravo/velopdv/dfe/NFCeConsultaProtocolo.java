/*
 * Queries the tax authority for the current status of a sale's fiscal document by access key,
 * sending a consSitNFe 4.00 request to either the NF-e or the NFC-e status endpoint. The parsed
 * status is persisted through the DAO matching the document model. When the query changes an
 * authorized document's status, the locally kept signed XML is wrapped with the returned protocol,
 * saved and sent. It returns the parsed response text, throws VeloException for schema errors, and
 * returns null when the certificate cannot be initialized or any other exception occurs.
 */
package br.com.solravo.velopdv.dfe;

import br.com.solravo.velopdv.dao.VendaNFCeDAO;
import br.com.solravo.velopdv.dao.VendaNFeDAO;
import br.com.solravo.velopdv.dfe.http.DfeHttpService;
import br.com.solravo.velopdv.dfe.util.CertificadoService;
import br.com.solravo.velopdv.dfe.util.ObjetoUtil;
import br.com.solravo.velopdv.dfe.util.UtilXML;
import br.com.solravo.velopdv.dfe.util.Validar;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.dfe.VendaNFCe;
import br.com.solravo.velopdv.util.VeloException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NFCeConsultaProtocolo {
	
	public static String consultaProtocolo(Venda venda) throws VeloException {

		String ret = "";
		try {
			if (!CertificadoService.inicializaCertificado(Global.elevaEmpresa.getCertificado())) {
				return null;
			}

			// Characters 20 and 21 of the access key hold the document model, and 55 means NF-e.
			// Any other model, a null key or a key shorter than 22 characters is handled as NFC-e.
			boolean ehNFe = venda.getVendaNFCe() != null
					&& venda.getVendaNFCe().getChNFce() != null && venda.getVendaNFCe().getChNFce().length() >= 22
					&& "55".equals(venda.getVendaNFCe().getChNFce().substring(20, 22));

			// The NF-e endpoint is used only when it is configured and not blank; otherwise even
			// an NF-e key is queried against the NFC-e endpoint.
			String urlConsulta = ehNFe && Global.elevaEmpresa.getServidorNfeConsultaProtocolo() != null
					&& !Global.elevaEmpresa.getServidorNfeConsultaProtocolo().trim().isEmpty()
					? Global.elevaEmpresa.getServidorNfeConsultaProtocolo()
					: Global.elevaEmpresa.getServidorNfceConsultaProtocolo();

			StringBuilder xml = new StringBuilder();
			xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>")
					.append("<consSitNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\"  versao=\"4.00\">")
					.append("<tpAmb>").append(Global.elevaEmpresa.getCertificado().getAmbienteCertificado()).append("</tpAmb>")
					.append("<xServ>").append("CONSULTAR").append("</xServ>")
					.append("<chNFe>").append(venda.getVendaNFCe().getChNFce()).append("</chNFe>")
					.append("</consSitNFe>");

			String erros = Validar.validaXml(xml.toString(), "consultaXml");

			if (!ObjetoUtil.isEmpty(erros)) {
				throw new VeloException("Erro de Validação do XML: " + erros);
			}

			String strResult = DfeHttpService.consultarSituacao(urlConsulta, xml.toString());
			// The status is captured before parsing because lerRetornoSituacaoNFCe updates the
			// record, and comparing both later detects a transition.
			String situacaoAtual = venda.getVendaNFCe().getCodStatus();
			ret = DadosNFCe.lerRetornoSituacaoNFCe(venda.getVendaNFCe(), strResult);

			if (ehNFe) {
				VendaNFeDAO.gravaRetornoNFe(venda);
			}
			else {
				VendaNFCeDAO.gravaRetornoNFCe(venda);
			}

			// The processed XML is rebuilt only for an authorized document whose status changed,
			// so repeated queries of an unchanged authorized note do not resave or resend it.
			if (venda.getVendaNFCe().isAutorizado() && !venda.getVendaNFCe().getCodStatus().equalsIgnoreCase(situacaoAtual)) {
				
				String xmlAssinado = venda.getVendaNFCe().carregaStringLocal(VendaNFCe.TipoArquivo.TEMP);

				Document document = UtilXML.documentFactory(xmlAssinado);

				NodeList nodeListNfe = document.getElementsByTagName("NFe");
				NodeList nodeListInfNfe = document.getElementsByTagName("infNFe");

				for (int i = 0; i < nodeListNfe.getLength(); i++) {
					Element elInf = (Element) nodeListInfNfe.item(i);
					String chave = elInf.getAttribute("Id");

					String xmlNFe = UtilXML.outputXML(nodeListNfe.item(i));
					// The protocol is picked from the response by the infNFe Id attribute and
					// joined with the NFe element into an nfeProc document.
					String xmlProtNFe = UtilXML.getProtNFe(strResult, chave);
					venda.getVendaNFCe().setXml(UtilXML.buildNFeProc(xmlNFe, xmlProtNFe));

					// Salva o XML e envia
					venda.getVendaNFCe().salvarArquivo(VendaNFCe.TipoArquivo.XML);
					venda.getVendaNFCe().enviarArquivo();
				}
			}

			return ret;
		}
		catch (VeloException e) {
			// Validation errors reach the caller, while every other exception is swallowed and
			// reported as null.
			throw e;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

}
