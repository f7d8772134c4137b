/*
 * Records a sale's NFC-e as issued in offline contingency without contacting the tax authority. It
 * loads the sale with its items, payments and NFC-e record, then fills in or reuses the note
 * number, random code, contingency access key and emission time. Next it generates and signs the
 * NFC-e XML, adds the QR code and wraps the result in an enviNFe batch. The batch is stored as the
 * record's XML with status 0, and a RetornoDFe with code 100 is returned. Global.numSerie and
 * Global.elevaEmpresa provide the series, CNPJ, state code and time-zone offset.
 */
package br.com.solravo.velopdv.dfe;

import br.com.solravo.velopdv.dao.VendaDAO;
import br.com.solravo.velopdv.dao.VendaNFCeDAO;
import br.com.solravo.velopdv.dao.VendaProdutoDAO;
import br.com.solravo.velopdv.dao.VendaRecebimentoDAO;
import br.com.solravo.velopdv.dfe.util.Assinar;
import br.com.solravo.velopdv.dfe.util.AssinaturaEnum;
import br.com.solravo.velopdv.dfe.util.CertificadoService;
import br.com.solravo.velopdv.dfe.util.NFCeXML;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.dfe.RetornoDFe;
import br.com.solravo.velopdv.model.dfe.VendaNFCe;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.apache.axiom.om.OMElement;
import org.apache.commons.lang3.StringUtils;

public class NFCeContingenciaEnviar {

	public static RetornoDFe enviar(String vendaUnicoId) {
		SimpleDateFormat formataData = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formataHora = new SimpleDateFormat("HH:mm:ss");
		RetornoDFe ret = new RetornoDFe();
		try {
			
			Venda venda = VendaDAO.getByVendaId(vendaUnicoId, null, true);
			venda.setVendaNFCe(VendaNFCeDAO.carregarNFCe(vendaUnicoId));
			venda.setItens(VendaProdutoDAO.getVendaProdutoByVendaId(vendaUnicoId));
			venda.setRecebimentos(VendaRecebimentoDAO.getVendaRecebimentoByVendaId(vendaUnicoId));
			venda.getVendaNFCe().setIsContingencia(1);

			// Certificate failure returns null rather than a RetornoDFe, after the sale has been
			// loaded but before any note number is consumed.
			if (!CertificadoService.inicializaCertificado(Global.elevaEmpresa.getCertificado()))
				return null;

			String chaveNFCe = venda.getVendaNFCe().getChNFce() == null ? "" : venda.getVendaNFCe().getChNFce();

			String dhEmi = venda.getVendaNFCe().getDhEmi() == null ? "" : venda.getVendaNFCe().getDhEmi();

			int nNF = venda.getVendaNFCe().getnNf();

			// An existing random code is kept so retries reuse it. Otherwise Math.random is
			// rounded up to eight decimals and scaled, e.g. 0.123456789 becomes 0.12345679 and
			// then 12345679.
			int cNF = venda.getVendaNFCe().getCnf() == 0 ? new BigDecimal(Math.random()).setScale(8, RoundingMode.UP)
					.multiply(new BigDecimal(100000000)).intValueExact()
					: venda.getVendaNFCe().getCnf();

			// A zero note number means none was assigned yet, so the next number of the current
			// series is taken and the series counter updated, while a nonzero number from an
			// earlier attempt is reused.
			if (nNF == 0) {
				nNF = VendaNFCeDAO.pegaNumeroNFCe(Global.numSerie);

				VendaNFCeDAO.atualizaNumeroNFCe(Global.numSerie, nNF);
			}

			// In a 44-character access key, index 34 is the emission type digit, and 9 marks
			// offline contingency. Such a key from an earlier attempt is kept, while any other
			// key, or none, is replaced by a newly generated model 65 key with the contingency
			// flag set.
			boolean chaveEhContingencia = chaveNFCe.length() == 44 && chaveNFCe.charAt(34) == '9';

			if (!chaveEhContingencia)
				chaveNFCe = br.com.solravo.velopdv.dfe.util.Utilitarios.gerarChaveNFCe(nNF, cNF, true, Global.elevaEmpresa.getCnpj(), Global.numSerie,  Global.elevaEmpresa.getCodigoIbgeEstado(), "65");

			venda.getVendaNFCe().setChNFce(chaveNFCe);
			venda.getVendaNFCe().setnNf(nNF);
			venda.getVendaNFCe().setCnf(cNF);
			venda.getVendaNFCe().setSerie(Global.numSerie);

			// An emission time from an earlier attempt is kept. Otherwise the current default-zone
			// clock gets the -0 plus fuso suffix, e.g. -03:00 for fuso 3.
			if (dhEmi.equals(""))
				dhEmi = formataData.format(new Date()) + "T" + formataHora.format(new Date()) + "-0" + Global.elevaEmpresa.getFuso()
						+ ":00";
			
			venda.getVendaNFCe().setDhEmi(dhEmi);

			StringBuilder xmlLote = new StringBuilder();
			// The batch uses the note number as idLote and sets indSinc to 1.
			xmlLote.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>").append("<enviNFe versao=\"4.00\" xmlns=\"http://www.portalfiscal.inf.br/nfe\">")
					.append("<idLote>").append(venda.getVendaNFCe().getnNf()).append("</idLote>").append("<indSinc>1</indSinc>");
			
			StringBuilder xmlNfce = NFCeXML.geraXMLVenda(venda);

			VeloLog.logInfo(xmlNfce);
			venda.getVendaNFCe().setXml(Assinar.assinaDocNFe(xmlNfce.toString(), AssinaturaEnum.NFE));

			// The signed XML is stored on the record before geraQRCode is called with the sale,
			// and the element it returns is serialized into the batch.
			OMElement ome = br.com.solravo.velopdv.dfe.util.Utilitarios.geraQRCode(venda);
			xmlLote.append(ome.toString());
			xmlLote.append("</enviNFe>");
			
			if(Global.elevaEmpresa.getCodigoIbgeEstado().equalsIgnoreCase("41")) {
				Iterator<?> children = ome.getChildrenWithLocalName("NFe");
				while (children.hasNext()) {
					OMElement omElement = (OMElement) children.next();
					if (omElement != null && "NFe".equals(omElement.getLocalName())) {
						omElement.addAttribute("xmlns", "http://www.portalfiscal.inf.br/nfe", null);
					}
				}
			}

			// The stored XML is the whole enviNFe batch, not the bare NFC-e. Protocol, application
			// version and receipt time are blanked, status 0 with the contingency message marks it
			// as not yet transmitted, and the first DigestValue of the signature, or an empty
			// string, is kept as digVal.
			venda.getVendaNFCe().setXml(xmlLote.toString());
			venda.getVendaNFCe().setProtNfe("");
			String[] digestValues = StringUtils.substringsBetween(xmlLote.toString(), "<DigestValue>", "</DigestValue>");
			venda.getVendaNFCe().setDigVal(digestValues != null && digestValues.length > 0 ? digestValues[0] : "");
			venda.getVendaNFCe().setVersaoAplic("");
			venda.getVendaNFCe().setCodStatus("0");
			venda.getVendaNFCe().setMotivoStatus("Contingência off-line");
			venda.getVendaNFCe().setDhRec("");

			VendaNFCeDAO.gravaRetornoNFCe(venda);
			
			// Code 100 is returned once the contingency record is saved, although nothing was
			// transmitted.
			ret.setCodRetorno("100");
			ret.setVendaNFCe(venda.getVendaNFCe());
			ret.setRetorno("Transmitido em contingência");
			
			return ret;
		}
		catch (Exception e) {
			VeloLog.logErro("Erro ao emitir NFCe em contingência", e);
			e.printStackTrace();
			// On failure the exception text becomes the return code, and an empty NFC-e model
			// record is attached so callers can read getVendaNFCe without a null check.
			ret.setCodRetorno(e.toString());
			ret.setRetorno("Erro no envio da NFCe em contingência");
			if (ret.getVendaNFCe() == null)
				ret.setVendaNFCe(new VendaNFCe(VendaNFCe.Modelo.NFCE));
			return ret;
		}

	}
}
