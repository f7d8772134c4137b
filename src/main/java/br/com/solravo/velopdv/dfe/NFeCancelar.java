/*
 * Cancels an issued NF-e by sending a signed cancellation event (type 110111) to the company's
 * configured cancellation URL. The sale and its NF-e are loaded and an event number is taken for
 * the document. The envEvento XML is then built, signed, validated against the "cancelar" schema
 * and sent, and the response is read into the VendaNFCe and the outcome stored.
 */
package br.com.solravo.velopdv.dfe;

import br.com.solravo.velopdv.dao.VendaDAO;
import br.com.solravo.velopdv.dao.VendaNFeDAO;
import br.com.solravo.velopdv.dfe.http.DfeHttpService;
import br.com.solravo.velopdv.dfe.util.Assinar;
import br.com.solravo.velopdv.dfe.util.AssinaturaEnum;
import br.com.solravo.velopdv.dfe.util.CertificadoService;
import br.com.solravo.velopdv.dfe.util.ObjetoUtil;
import br.com.solravo.velopdv.dfe.util.UtilXML;
import br.com.solravo.velopdv.dfe.util.Utilitarios;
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

public final class NFeCancelar {
	
	/**
	 * Only the static method is meant to be used; the private constructor blocks instances.
	 */
	private NFeCancelar() {
		
	}
	
	/**
	 * Returns codRetorno "1" when the response status is 135, and "-1" for a rejection, a schema
	 * error or any exception; returns null when the certificate cannot be initialized.
	 */
	public static RetornoDFe cancelar(int empresaId, String vendaUnicoId, String justificativa) {
		SimpleDateFormat formataData = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formataHora = new SimpleDateFormat("HH:mm:ss");
		RetornoDFe ret = new RetornoDFe();
		try {
			if (!CertificadoService.inicializaCertificado(Global.elevaEmpresa.getCertificado())) {
				return null;
			}
			Venda venda = VendaDAO.getByVendaId(vendaUnicoId);
			// The NF-e record is held in the sale's vendaNFCe field, which every step below reads.
			venda.setVendaNFCe(VendaNFeDAO.carregarNFe(vendaUnicoId));

			URL url = new URL(Global.elevaEmpresa.getServidorNfeCancelar());
			// The event number for this document's number and series becomes the batch id and is
			// advanced right after.
			int nEvento = VendaNFeDAO.pegaNumeroEventoNFe(venda.getVendaNFCe().getnNf(), venda.getVendaNFCe().getSerie());
			VendaNFeDAO.atualizaNumeroEventoNFe(venda.getVendaNFCe().getnNf(), venda.getVendaNFCe().getSerie());

			formataHora.setTimeZone(TimeZone.getTimeZone("GMT-0" + Global.elevaEmpresa.getFuso() + ":00"));
			String dhEvento = formataData.format(new Date()) + "T" + formataHora.format(new Date()) + "-0" + Global.elevaEmpresa.getFuso() + ":00";
			StringBuilder xml = new StringBuilder();
			xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			xml.append("<envEvento xmlns=\"http://www.portalfiscal.inf.br/nfe\"  versao=\"1.00\">");
			xml.append("<idLote>").append(nEvento).append("</idLote>");
			xml.append("<evento versao=\"1.00\" >");
			// The Id joins the event type, the access key and sequence 01, matching the fixed
			// nSeqEvento of 1.
			xml.append("<infEvento Id=\"ID110111").append(venda.getVendaNFCe().getChNFce()).append("01").append("\">");
			xml.append("<cOrgao>").append(Global.elevaEmpresa.getCodigoIbgeEstado()).append("</cOrgao>");
			xml.append("<tpAmb>").append(Global.elevaEmpresa.getCertificado().getAmbienteCertificado()).append("</tpAmb>");
			xml.append("<CNPJ>").append(Global.elevaEmpresa.getCnpj()).append("</CNPJ>");
			xml.append("<chNFe>").append(venda.getVendaNFCe().getChNFce()).append("</chNFe>");
			xml.append("<dhEvento>").append(dhEvento).append("</dhEvento>");
			xml.append("<tpEvento>110111</tpEvento>");
			xml.append("<nSeqEvento>1</nSeqEvento>");
			xml.append("<verEvento>1.00</verEvento>");
			xml.append("<detEvento versao=\"1.00\">");
			xml.append("<descEvento>Cancelamento</descEvento>");
			xml.append("<nProt>").append(venda.getVendaNFCe().getProtNfe()).append("</nProt>");
			// The justification loses its accents and is escaped with & first, so "A&B<C" becomes
			// "A&amp;B&lt;C" without the new entities being escaped twice.
			xml.append("<xJust>").append(Utilitarios.tiraAcento(justificativa).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</xJust>");
			xml.append("</detEvento>");
			xml.append("</infEvento>");
			xml.append("</evento>");
			xml.append("</envEvento>");

			VeloLog.logInfo(xml.toString());
			String xmlAssinado = Assinar.assinaDocNFe(xml.toString(), AssinaturaEnum.EVENTO);

			// The signed XML is parsed before validation, so malformed output ends in the catch
			// block rather than the validation branch.
			OMElement ome = AXIOMUtil.stringToOM(xmlAssinado);
			String erros = Validar.validaXml(xmlAssinado, "cancelar");
			// A validation error returns without contacting the server and without storing any
			// status.
			if (!ObjetoUtil.isEmpty(erros)) {
				VeloLog.logErro("Erro de Validação: " + erros);
				ret.setRetorno("Erro de Validação do XML: " + erros);
				ret.setCodRetorno("-1");
				return ret;
			}

			String retornoSefaz = DfeHttpService.enviarEvento(url.toString(), ome.toString());
			VeloLog.logInfo(retornoSefaz);
			// lerRetornoEventoNFe fills the VendaNFCe status that decides the branch below.
			ret.setRetorno(DadosNFCe.lerRetornoEventoNFCe(venda.getVendaNFCe(), retornoSefaz));
			// Status 135 is the only one treated as success; the event result is stored and the
			// cancellation file sent before the processed event is built.
			if (venda.getVendaNFCe().getCodStatus().equalsIgnoreCase("135")) {
				ret.setRetorno("NF-e Cancelada com sucesso");
				ret.setCodRetorno("1");
				VendaNFeDAO.gravaRetornoEventoNFe(venda);
				venda.getVendaNFCe().enviarArquivoCancelamento();

				// The signed envEvento is joined with the protEvento found for the access key, and
				// the result replaces the stored XML and is saved and sent under event type
				// 110111.
				Document document1 = UtilXML.documentFactory(xmlAssinado);
				NodeList nodeListNfe = document1.getElementsByTagName("envEvento");
				NodeList nodeListInfNfe = document1.getElementsByTagName("infEvento");

				for (int i = 0; i < nodeListNfe.getLength(); i++) {
					Element el1 = (Element) nodeListInfNfe.item(i);
					el1.getAttribute("Id");
					String xmlNFe = UtilXML.outputXML(nodeListNfe.item(i));
					String xmlProtNFe = UtilXML.getProtEventoNFe(retornoSefaz, venda.getVendaNFCe().getChNFce());
					venda.getVendaNFCe().setXml(UtilXML.buildEventoNFeProc(xmlNFe, xmlProtNFe));
					venda.getVendaNFCe().salvarArquivoEvento("110111");
					venda.getVendaNFCe().enviarArquivoEvento("110111");
				}

			} else {
				// Other statuses are stored as well and reported as -1.
				ret.setCodRetorno("-1");
				VendaNFeDAO.gravaRetornoEventoNFe(venda);
			}

		} catch (Exception e) {
			// Any failure, including parsing, signing or transport, is logged with the sale id and
			// reported as -1.
			VeloLog.logErro("Erro no cancelamento da NF-e da venda " + vendaUnicoId, e);
			ret.setCodRetorno("-1");
			ret.setRetorno("Erro no cancelamento da NF-e");
		}
		return ret;
	}
}
