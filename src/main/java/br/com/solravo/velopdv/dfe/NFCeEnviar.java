/*
 * Transmits NFC-e documents to the server URL configured for the company, either for a stored sale
 * or for a receipt of installment payments built on the fly. Both methods follow the same path.
 * They check and load the certificate, obtain number, key and emission time, and generate and sign
 * the document XML. They then wrap it with its QR code in an enviNFe batch, validate the batch
 * against the "envio" schema, send it, and read the response into the VendaNFCe and persist it. On
 * authorization they save and send the document joined with its protocol. Both read the shared
 * company settings in Global.elevaEmpresa and the series in Global.numSerie.
 */
package br.com.solravo.velopdv.dfe;

import br.com.solravo.velopdv.dao.VendaDAO;
import br.com.solravo.velopdv.dao.VendaNFCeDAO;
import br.com.solravo.velopdv.dao.VendaProdutoDAO;
import br.com.solravo.velopdv.dao.VendaRecebimentoDAO;
import br.com.solravo.velopdv.dfe.http.DfeHttpService;
import br.com.solravo.velopdv.dfe.util.Assinar;
import br.com.solravo.velopdv.dfe.util.AssinaturaEnum;
import br.com.solravo.velopdv.dfe.util.CertificadoService;
import br.com.solravo.velopdv.dfe.util.NFCeXML;
import br.com.solravo.velopdv.dfe.util.ObjetoUtil;
import br.com.solravo.velopdv.dfe.util.UtilXML;
import br.com.solravo.velopdv.dfe.util.Utilitarios;
import br.com.solravo.velopdv.dfe.util.Validar;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.ContaRecebimento;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.dfe.RetornoDFe;
import br.com.solravo.velopdv.model.dfe.VendaNFCe;
import br.com.solravo.velopdv.visual.PrincipalView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import javax.swing.JOptionPane;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.util.AXIOMUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NFCeEnviar {

	/**
	 * Sends the NFC-e for the sale with the given id and returns the outcome in a RetornoDFe. An
	 * invalid or expired certificate shows a warning and returns a fresh RetornoDFe with nothing
	 * set, while a certificate that cannot be initialized returns null, so callers must handle
	 * both. Schema errors give codRetorno "0" with validacao set.
	 */
	public static RetornoDFe enviar(String vendaUnicoId) {
		SimpleDateFormat formataData = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formataHora = new SimpleDateFormat("HH:mm:ss");
		RetornoDFe ret = new RetornoDFe();
		StringBuilder xmlLote = null;
		StringBuilder xmlNfce = null;
		System.out.println("Enviando NFCe");
		try {
			if (!Global.elevaEmpresa.isCertificadoValido()) {
				JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Certificado digital inválido ou vencido", "Atenção", JOptionPane.WARNING_MESSAGE);
				return ret;
			}
			System.out.println("Carregando dados de envio");
			// Header, NFC-e data, items and payments are loaded separately onto one Venda, which
			// the XML and QR code steps receive later.
			Venda venda = VendaDAO.getByVendaId(vendaUnicoId, null, true);
			venda.setVendaNFCe(VendaNFCeDAO.carregarNFCe(vendaUnicoId));
			venda.setItens(VendaProdutoDAO.getVendaProdutoByVendaId(vendaUnicoId));
			venda.setRecebimentos(VendaRecebimentoDAO.getVendaRecebimentoByVendaId(vendaUnicoId));
			if (!CertificadoService.inicializaCertificado(Global.elevaEmpresa.getCertificado())) {
				return null;
			}
			System.out.println("Carregando URL do servidor");
			URL url = new URL(Global.elevaEmpresa.getServidorNfce());
			
			// Series and number are assigned only when missing, so resending a sale keeps the
			// number, and with it the key, it was first given; a newly taken number is written
			// back for the series at once.
			if (venda.getVendaNFCe().getSerie() <= 0) {
				venda.getVendaNFCe().setSerie(Global.numSerie);
			}
			if (venda.getVendaNFCe().getnNf() <= 0) {
				venda.getVendaNFCe().setnNf(VendaNFCeDAO.pegaNumeroNFCe(venda.getVendaNFCe().getSerie()));
				VendaNFCeDAO.atualizaNumeroNFCe(venda.getVendaNFCe().getSerie(), venda.getVendaNFCe().getnNf());
			}
			
			// Outside contingency (flag other than 1) a fresh emission time is stamped and the row
			// is saved with status 998 before transmission, so an interrupted send leaves it
			// marked pending; in contingency the stored time, key and status are kept.
			if (venda.getVendaNFCe().getIsContingencia() != 1) {
				// The offset is assembled as text, so a fuso of 3 gives the zone "GMT-03:00" and
				// the suffix "-03:00"; the date part is formatted in the default zone.
				formataHora.setTimeZone(TimeZone.getTimeZone("GMT-0" + Global.elevaEmpresa.getFuso() + ":00"));
				venda.getVendaNFCe().setDhEmi(formataData.format(new java.util.Date()) + "T" + formataHora.format(new java.util.Date()) + "-0" + Global.elevaEmpresa.getFuso() + ":00");
				// A stored key is kept when it passes validaChaveDFe; otherwise a new numeric code
				// and key are generated.
				if (!Utilitarios.validaChaveDFe(venda.getVendaNFCe().getChNFce())) {
					// Worked example: 0.123456789 rounds up to 0.12345679, times 100000000 gives
					// 12345679; the result lies from 0 to 100000000 and intValueExact succeeds
					// because the eight decimals cancel exactly.
					venda.getVendaNFCe().setCnf(new BigDecimal(Math.random()).setScale(8, RoundingMode.UP).multiply(new BigDecimal(100000000)).intValueExact());
					venda.getVendaNFCe().setChNFce(Utilitarios.gerarChaveNFCe(venda.getVendaNFCe().getnNf(), venda.getVendaNFCe().getCnf(), false, Global.elevaEmpresa.getCnpj(), Global.numSerie, Global.elevaEmpresa.getCodigoIbgeEstado(), "65"));	
				}
				venda.getVendaNFCe().setCodStatus("998");
				venda.getVendaNFCe().setMotivoStatus("Pendente de autorização");
				VendaNFCeDAO.gravaRetornoNFCe(venda);
			}
			
			xmlLote = new StringBuilder();
			xmlLote.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			xmlLote.append("<enviNFe versao=\"4.00\" xmlns=\"http://www.portalfiscal.inf.br/nfe\">");
			// The batch id reuses the document number.
			xmlLote.append("<idLote>").append(venda.getVendaNFCe().getnNf()).append("</idLote>");
			xmlLote.append("<indSinc>1</indSinc>");
			
			// The signed XML is stored on the sale before geraQRCode receives it, and the NFe
			// placed in the batch is the OMElement geraQRCode returns, not xmlNfce itself.
			xmlNfce = NFCeXML.geraXMLVenda(venda);
			VeloLog.logInfo(xmlNfce);
			venda.getVendaNFCe().setXml(Assinar.assinaDocNFe(xmlNfce.toString(), AssinaturaEnum.NFE));
			OMElement ome = Utilitarios.geraQRCode(venda);
			xmlLote.append(ome.toString());
			xmlLote.append("</enviNFe>");
			// The TEMP copy is saved before validation, so it exists even when the batch is
			// rejected below.
			venda.getVendaNFCe().salvarArquivo(VendaNFCe.TipoArquivo.TEMP);

			// A non-empty error text stops the send: the XML is cleared, status 999 is stored with
			// the errors flattened to one line and apostrophes turned into spaces, and nothing
			// reaches the server.
			String erros = Validar.validaXml(xmlLote.toString(), "envio");
			if (!ObjetoUtil.isEmpty(erros)) {
				ret.setCodRetorno("0");
				ret.setVendaNFCe(venda.getVendaNFCe());
				ret.setRetorno(erros);
				ret.setValidacao(true);
				venda.getVendaNFCe().setXml("");
				venda.getVendaNFCe().setCodStatus("999");
				venda.getVendaNFCe().setMotivoStatus(erros.replaceAll("\n", "").replaceAll("\r", "").replaceAll("'", " "));
				VendaNFCeDAO.gravaRetornoNFCe(venda);
				return ret;
			}

			// The batch is parsed into an Axiom tree so the namespace step below can edit it
			// before it is serialized for sending.
			OMElement omeLote = AXIOMUtil.stringToOM(xmlLote.toString());
			
			// Para a UF 41, repete o namespace em cada NFe do lote
			if (Global.elevaEmpresa.getCodigoIbgeEstado().equalsIgnoreCase("41")) {
				
				// Only direct children named NFe are visited; each gets an explicit xmlns
				// attribute besides the default namespace inherited from enviNFe.
				@SuppressWarnings("unchecked")
				Iterator<OMElement> children = omeLote.getChildrenWithLocalName("NFe");
				while(children.hasNext()) {
					
					OMElement omElement = children.next();
					if(omElement != null) {
						if("NFe".equals(omElement.getLocalName())) {
							omElement.addAttribute("xmlns", "http://www.portalfiscal.inf.br/nfe", null);
						}
					}
				}
			}
			
			// lerRetornoNFCe reads the response into the VendaNFCe, which is where the status used
			// from here on comes from, and the result is persisted whatever its outcome.
			String retornoSefaz = DfeHttpService.enviar(url.toString(), omeLote.toString());
			VeloLog.logInfo(retornoSefaz);
			
			ret.setRetorno(DadosNFCe.lerRetornoNFCe(venda.getVendaNFCe(), retornoSefaz));
			ret.setCodRetorno(venda.getVendaNFCe().getCodStatus());
			VendaNFCeDAO.gravaRetornoNFCe(venda);
			
			// On authorization each NFe of the signed XML is paired by index with its infNFe,
			// whose Id selects the matching protocol in the response; the joined nfeProc replaces
			// the stored XML and is then saved and sent.
			if (venda.getVendaNFCe().isAutorizado()) {
				Document document1 = UtilXML.documentFactory(venda.getVendaNFCe().getXml());
				NodeList nodeListNfe = document1.getElementsByTagName("NFe");
				NodeList nodeListInfNfe = document1.getElementsByTagName("infNFe");
				for (int i = 0; i < nodeListNfe.getLength(); i++) {
					Element el1 = (Element) nodeListInfNfe.item(i);
					String chaveNFe = el1.getAttribute("Id");
					String xmlNFe = UtilXML.outputXML(nodeListNfe.item(i));
					String xmlProtNFe = UtilXML.getProtNFe(retornoSefaz, chaveNFe);
					venda.getVendaNFCe().setXml(UtilXML.buildNFeProc(xmlNFe, xmlProtNFe));
					venda.getVendaNFCe().salvarArquivo(VendaNFCe.TipoArquivo.XML);
					venda.getVendaNFCe().enviarArquivo();
				}
			}

			// A status still at 998 after reading the response triggers a separate protocol query.
			if (venda.getVendaNFCe().getCodStatus().equals("998")) {
				NFCeConsultaProtocolo.consultaProtocolo(venda);
			}
			ret.setVendaNFCe(venda.getVendaNFCe());
			
		} catch (SocketTimeoutException | SocketException | UnknownHostException f) {
			f.printStackTrace();
			ret.setRetorno("Erro no envio da NFCe");
			ret.setCodRetorno("timeOut");
		} catch (Exception e) {
			e.printStackTrace();
			ret.setRetorno("Erro no envio da NFCe");
			ret.setCodRetorno(e.toString());
		}
		return ret;
	}
	
	/**
	 * Issues an NFC-e for a receipt of the installment payments listed in arrPacotePagamentos,
	 * always under a new number of Global.numSerie, and returns the outcome as enviar does, with
	 * the same null and early-return rules. Any final status other than 100 triggers a protocol
	 * query and a warning that the number must be cancelled in the management system.
	 */
	public static RetornoDFe enviarRecebimentoCarne(String arrPacotePagamentos, ContaRecebimento contaRecebimento, BigDecimal totalRecebimento) {
		SimpleDateFormat formataData = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formataHora = new SimpleDateFormat("HH:mm:ss");
		RetornoDFe ret = new RetornoDFe();
		StringBuilder xmlLote = null;
		StringBuilder xmlNfce = null;
		
		try {

			if (!Global.elevaEmpresa.isCertificadoValido()) {
				JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Certificado digital inválido ou vencido", "Atenção", JOptionPane.WARNING_MESSAGE);
				return ret;
			}

			if (!CertificadoService.inicializaCertificado(Global.elevaEmpresa.getCertificado())) {
				return null;
			}
			System.out.println("Carregando URL do servidor");
			URL url = new URL(Global.elevaEmpresa.getServidorNfce());

			System.out.println("Enviando NFCe");

			// A new number is always taken, since there is no stored sale to reuse one from.
			int numeroNfceRecebimentoInt = VendaNFCeDAO.pegaNumeroNFCe(Global.numSerie);
			VendaNFCeDAO.atualizaNumeroNFCe(Global.numSerie, numeroNfceRecebimentoInt);

			String numeroNfceRecebimento = String.valueOf(numeroNfceRecebimentoInt);
			String dataFormatada = formataData.format(new java.util.Date()) + "T" + formataHora.format(new java.util.Date()) + "-0" + Global.elevaEmpresa.getFuso() + ":00";
			// Same random code as in enviar: a value from 0 to 100000000 with the eight decimals
			// scaled away.
			int nfceRecebimentoCnf = new BigDecimal(Math.random()).setScale(8, RoundingMode.UP).multiply(new BigDecimal(100000000)).intValueExact();
			String chnfceRecebimento = Utilitarios.gerarChaveNFCe(numeroNfceRecebimentoInt, nfceRecebimentoCnf, false, Global.elevaEmpresa.getCnpj(), Global.numSerie, Global.elevaEmpresa.getCodigoIbgeEstado(), "65");
			
			if (!Utilitarios.validaChaveDFe(chnfceRecebimento)) {
				VendaNFCeDAO.insereNFCeRecebimento(chnfceRecebimento, nfceRecebimentoCnf, numeroNfceRecebimento, dataFormatada, arrPacotePagamentos);
			}
			

			xmlLote = new StringBuilder();
			xmlLote.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			xmlLote.append("<enviNFe versao=\"4.00\" xmlns=\"http://www.portalfiscal.inf.br/nfe\">");
			xmlLote.append("<idLote>").append(numeroNfceRecebimento).append("</idLote>");
			xmlLote.append("<indSinc>1</indSinc>");

			// The XML is generated from the comma-separated list as received, before the list is
			// rewritten below.
			xmlNfce = NFCeXML.geraXMLRecebimentoCarne(arrPacotePagamentos, contaRecebimento, totalRecebimento, chnfceRecebimento, dataFormatada, nfceRecebimentoCnf, numeroNfceRecebimentoInt);
			VeloLog.logInfo(xmlNfce);

			// Monta uma venda com os dados da NFCe do recebimento
			arrPacotePagamentos = "|" + arrPacotePagamentos.replace(",", "|") + "|";
			// The list has just been turned into a pipe-delimited id, so "12,15" becomes
			// "|12|15|", and it serves as the id of a transient Venda carrying only the NFC-e
			// fields the later steps read.
			Venda venda = new Venda();
			venda.setVendaNFCe(new VendaNFCe(VendaNFCe.Modelo.NFCE));
			venda.getVendaNFCe().setDhEmi(dataFormatada);
			venda.getVendaNFCe().setnNf(numeroNfceRecebimentoInt);
			venda.getVendaNFCe().setCnf(nfceRecebimentoCnf);
			venda.getVendaNFCe().setChNFce(chnfceRecebimento);
			venda.getVendaNFCe().setSerie(Global.numSerie);
			venda.setVendaUnicoId(arrPacotePagamentos);
			

			// A signing failure is recorded in ret but does not end the method, so the steps below
			// still run.
			try {
				venda.getVendaNFCe().setXml(Assinar.assinaDocNFe(xmlNfce.toString(), AssinaturaEnum.NFE));
			} catch (Exception e) {
				e.printStackTrace();
				ret.setRetorno("Erro no envio da NFCe");
				ret.setCodRetorno(e.toString());
			}
			
			venda.setValorTotalVenda(BigDecimal.ZERO);
			
			OMElement ome = Utilitarios.geraQRCode(venda);
			xmlLote.append(ome.toString());
			xmlLote.append("</enviNFe>");
			venda.getVendaNFCe().salvarArquivo(VendaNFCe.TipoArquivo.TEMP);

			// Schema failure is handled as in enviar: status 999, XML cleared, code "0", nothing
			// sent.
			String erros = Validar.validaXml(xmlLote.toString(), "envio");
			if (!ObjetoUtil.isEmpty(erros)) {
				ret.setCodRetorno("0");
				ret.setVendaNFCe(venda.getVendaNFCe());
				ret.setRetorno(erros);
				ret.setValidacao(true);
				venda.getVendaNFCe().setXml("");
				venda.getVendaNFCe().setCodStatus("999");
				venda.getVendaNFCe().setMotivoStatus(erros.replaceAll("\n", "").replaceAll("\r", "").replaceAll("'", " "));
				VendaNFCeDAO.gravaRetornoNFCe(venda);
				return ret;
			}

			OMElement omeLote = AXIOMUtil.stringToOM(xmlLote.toString());
			
			// Para a UF 41, repete o namespace em cada NFe do lote
			if (Global.elevaEmpresa.getCodigoIbgeEstado().equalsIgnoreCase("41")) {
				
				@SuppressWarnings("unchecked")
				Iterator<OMElement> children = omeLote.getChildrenWithLocalName("NFe");
				while(children.hasNext()) {
					
					OMElement omElement = children.next();
					if(omElement != null) {
						if("NFe".equals(omElement.getLocalName())) {
							omElement.addAttribute("xmlns", "http://www.portalfiscal.inf.br/nfe", null);
						}
					}
				}
			}
			
			String retornoSefaz = DfeHttpService.enviar(url.toString(), omeLote.toString());
			VeloLog.logInfo(retornoSefaz);

			// Response reading, persistence and the authorized-file step match enviar.
			ret.setRetorno(DadosNFCe.lerRetornoNFCe(venda.getVendaNFCe(), retornoSefaz));
			ret.setCodRetorno(venda.getVendaNFCe().getCodStatus());
			VendaNFCeDAO.gravaRetornoNFCe(venda);

			if (venda.getVendaNFCe().isAutorizado()) {
				Document document1 = UtilXML.documentFactory(venda.getVendaNFCe().getXml());
				NodeList nodeListNfe = document1.getElementsByTagName("NFe");
				NodeList nodeListInfNfe = document1.getElementsByTagName("infNFe");
				for (int i = 0; i < nodeListNfe.getLength(); i++) {
					Element el1 = (Element) nodeListInfNfe.item(i);
					String chaveNFe = el1.getAttribute("Id");
					String xmlNFe = UtilXML.outputXML(nodeListNfe.item(i));
					String xmlProtNFe = UtilXML.getProtNFe(retornoSefaz, chaveNFe);
					venda.getVendaNFCe().setXml(UtilXML.buildNFeProc(xmlNFe, xmlProtNFe));
					venda.getVendaNFCe().salvarArquivo(VendaNFCe.TipoArquivo.XML);
					venda.getVendaNFCe().enviarArquivo();
				}
			}
			
			// Any status other than 100, including 998, triggers a protocol query; the query text
			// becomes the dialog body and the notice to cancel the number becomes its title.
			if (!venda.getVendaNFCe().getCodStatus().equals("100")) {
				String retornoNfcePagamento = NFCeConsultaProtocolo.consultaProtocolo(venda);
				
				JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), retornoNfcePagamento, "Erro na transmissão da NFCe :/ \n \nÉ necessário cancelar a numeração "+numeroNfceRecebimentoInt+" da série "+Global.numSerie+" no sistema de gestão.", JOptionPane.WARNING_MESSAGE);
				
			}
			ret.setVendaNFCe(venda.getVendaNFCe());
		} catch (SocketTimeoutException | SocketException | UnknownHostException f) {
			f.printStackTrace();
			ret.setRetorno("Erro no envio da NFCe");
			ret.setCodRetorno("timeOut");
		} catch (Exception e) {
			e.printStackTrace();
			ret.setRetorno("Erro no envio da NFCe");
			ret.setCodRetorno(e.toString());
		}

		return ret;
	}
}
