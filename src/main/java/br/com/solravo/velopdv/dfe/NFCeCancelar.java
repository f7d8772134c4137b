/*
 * Cancels an issued NFC-e by building a cancellation event envelope, signing it, validating it
 * against the cancel schema and sending it to the configured cancellation server. The sale and its
 * NFC-e record are loaded by unique id. The response fills in the record's status, and the outcome
 * is both persisted and returned as a RetornoDFe. On a success status the signed event is joined
 * with the returned protocol, saved locally and sent on as event 110111. Global.elevaEmpresa
 * supplies the certificate, endpoint, state code, CNPJ and time-zone offset, so it must be set
 * before calling.
 */
package br.com.solravo.velopdv.dfe;

import br.com.solravo.velopdv.dao.VendaDAO;
import br.com.solravo.velopdv.dao.VendaNFCeDAO;
import br.com.solravo.velopdv.dfe.http.DfeHttpService;
import br.com.solravo.velopdv.dfe.util.Assinar;
import br.com.solravo.velopdv.dfe.util.AssinaturaEnum;
import br.com.solravo.velopdv.dfe.util.CertificadoService;
import br.com.solravo.velopdv.dfe.util.ObjetoUtil;
import br.com.solravo.velopdv.dfe.util.UtilXML;
import br.com.solravo.velopdv.dfe.util.Validar;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.dfe.RetornoDFe;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.util.AXIOMUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class NFCeCancelar {
	
	public static RetornoDFe cancelar(int empresaId, String vendaUnicoId, String justificativa) {
		SimpleDateFormat formataData = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formataHora = new SimpleDateFormat("HH:mm:ss");
		RetornoDFe ret = new RetornoDFe();
		try {
			// A null return, not a RetornoDFe, signals that the company certificate could not be
			// initialized, so callers must check for it.
			if (!CertificadoService.inicializaCertificado(Global.elevaEmpresa.getCertificado())) {
				return null;
			}

			Venda venda = VendaDAO.getByVendaId(vendaUnicoId);
			venda.setVendaNFCe(VendaNFCeDAO.carregarNFCe(vendaUnicoId));
			
			URL url = new URL(Global.elevaEmpresa.getServidorNfceCancelar());
			// The event number is read and the stored counter is advanced before anything is sent,
			// so a rejected or failed request still consumes that number; it becomes the batch
			// idLote.
			int nEvento = VendaNFCeDAO.pegaNumeroEventoNFCe(venda.getVendaNFCe().getnNf(), venda.getVendaNFCe().getSerie());
			VendaNFCeDAO.atualizaNumeroEventoNFCe(venda.getVendaNFCe().getnNf(), venda.getVendaNFCe().getSerie());
			
			// Only the time formatter gets the company offset: with fuso 3 the zone is GMT-03:00
			// and the suffix appended below is -03:00, the fixed -0 giving a two-digit hour for a
			// single-digit fuso.
			formataHora.setTimeZone(TimeZone.getTimeZone("GMT-0" + Global.elevaEmpresa.getFuso() + ":00"));
			
			String dhEvento = formataData.format(new Date()) + "T" + formataHora.format(new Date()) + "-0" + Global.elevaEmpresa.getFuso() + ":00";

			StringBuilder xml = new StringBuilder();
			// The event Id is ID, then event type 110111, then the access key, then sequence 01,
			// matching the fixed nSeqEvento 1. The justification loses its accents and has &, <
			// and > escaped, with & replaced first so the entities added by the later replacements
			// are not escaped again.
			xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>").append("<envEvento xmlns=\"http://www.portalfiscal.inf.br/nfe\"  versao=\"1.00\">")
					.append("<idLote>").append(nEvento).append("</idLote>").append("<evento versao=\"1.00\" >")
					.append("<infEvento Id=\"ID110111").append(venda.getVendaNFCe().getChNFce()).append("01").append("\">")
					.append("<cOrgao>").append(Global.elevaEmpresa.getCodigoIbgeEstado()).append("</cOrgao>").append("<tpAmb>").append(Global.elevaEmpresa.getCertificado().getAmbienteCertificado())
					.append("</tpAmb>").append("<CNPJ>").append(Global.elevaEmpresa.getCnpj()).append("</CNPJ>").append("<chNFe>")
					.append(venda.getVendaNFCe().getChNFce()).append("</chNFe>").append("<dhEvento>").append(dhEvento).append("</dhEvento>").append("<tpEvento>110111</tpEvento>")
					.append("<nSeqEvento>1</nSeqEvento>").append("<verEvento>1.00</verEvento>").append("<detEvento versao=\"1.00\">").append("<descEvento>Cancelamento</descEvento>")
					.append("<nProt>").append(venda.getVendaNFCe().getProtNfe()).append("</nProt>").append("<xJust>")
					.append(br.com.solravo.velopdv.dfe.util.Utilitarios.tiraAcento(justificativa).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</xJust>").append("</detEvento>")
					.append("</infEvento>").append("</evento>").append("</envEvento>");

			VeloLog.logInfo(xml.toString());
			// The signed string is parsed into an Axiom element whose serialization becomes the
			// request body.
			String xmlAssinado = Assinar.assinaDocNFe(xml.toString(), AssinaturaEnum.EVENTO);

			OMElement ome = AXIOMUtil.stringToOM(xmlAssinado);

			// Schema validation runs on the signed document, and any error text stops the flow
			// with code -1 before the request, after the event counter has already advanced.
			String erros = Validar.validaXml(xmlAssinado, "cancelar");

			if (!ObjetoUtil.isEmpty(erros)) {
				VeloLog.logErro("Erro de Validação: " + erros);
				ret.setRetorno("Erro de Validação do XML: " + erros);
				ret.setCodRetorno("-1");
				return ret;
			}

			String retornoSefaz = DfeHttpService.enviarEvento(url.toString(), ome.toString());
			VeloLog.logInfo(retornoSefaz);
			// lerRetornoEventoNFCe updates the NFC-e record from the response, including the
			// status code checked next, and its message is the default return text.
			ret.setRetorno(DadosNFCe.lerRetornoEventoNFCe(venda.getVendaNFCe(), retornoSefaz));

			// Status 135 is the only code treated as a successful cancellation; its fixed message
			// and code 1 replace the parsed text.
			if (venda.getVendaNFCe().getCodStatus().equalsIgnoreCase("135")) {

				ret.setRetorno("NFC-e Cancelada com sucesso");
				ret.setCodRetorno("1");

				VendaNFCeDAO.gravaRetornoEventoNFCe(venda);

				venda.getVendaNFCe().enviarArquivoCancelamento();

				// The signed request is reparsed so each envEvento can be paired with the event
				// protocol found in the response for this key, and buildEventoNFeProc joins them
				// into the processed-event XML stored on the record before it is saved and sent.
				Document document = UtilXML.documentFactory(xmlAssinado);

				NodeList nodeListNfe = document.getElementsByTagName("envEvento");
				NodeList nodeListInfNfe = document.getElementsByTagName("infEvento");

				for (int i = 0; i < nodeListNfe.getLength(); i++) {
					Element elInf = (Element) nodeListInfNfe.item(i);
					String chave = elInf.getAttribute("Id");

					String xmlNFe = UtilXML.outputXML(nodeListNfe.item(i));
					String xmlProtNFe = UtilXML.getProtEventoNFe(retornoSefaz, venda.getVendaNFCe().getChNFce());
					venda.getVendaNFCe().setXml(UtilXML.buildEventoNFeProc(xmlNFe, xmlProtNFe));
		
					// Salva o XML e envia
					venda.getVendaNFCe().salvarArquivoEvento("110111");
					venda.getVendaNFCe().enviarArquivoEvento("110111");
				}
			}
			else{
				// Any other status keeps the parsed response message, returns -1 and still
				// persists the event response so the rejection is recorded.
				ret.setCodRetorno("-1");
				VendaNFCeDAO.gravaRetornoEventoNFCe(venda);
			}

		
			return ret;
		}
		catch (Exception e) {
			// Any exception yields -1 with a generic message, and the detail goes only to standard
			// error.
			e.printStackTrace();
			ret.setCodRetorno("-1");
			ret.setRetorno("Erro no cancelamento da NFCe");
			return ret;
		}

	}
}
