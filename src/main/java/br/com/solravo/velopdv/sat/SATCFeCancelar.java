/*
 * Cancels a sale's SAT fiscal coupon. It loads the sale and its saved XML, builds a CFeCanc
 * request carrying the original key, and sends it through the native library chosen by isMFe or
 * Global.SATmodelo. The device's pipe-separated reply is split into a code, a message and a Base64
 * cancellation XML. Only on code 7000 does the cancellation proceed: the reply XML is parsed,
 * saved and sent, the original sale is marked cancelled, its files are renamed and sent, a
 * combined receipt is printed and the event is recorded. Every outcome is reported through a
 * RetornoDFe with code "1" or "-1" rather than by an exception.
 */
package br.com.solravo.velopdv.sat;

import br.com.solravo.velopdv.dao.VendaDAO;
import br.com.solravo.velopdv.dao.VendaNFCeDAO;
import br.com.solravo.velopdv.dfe.util.Utilitarios;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.dfe.RetornoDFe;
import br.com.solravo.velopdv.model.dfe.VendaNFCe;
import br.com.solravo.velopdv.print.SATCFeImprimir;
import br.com.solravo.velopdv.sat.dll.DLLMFE;
import br.com.solravo.velopdv.sat.dll.DLLSAT;
import br.com.solravo.velopdv.sat.dll.DLLSAT_BEMA;
import br.com.solravo.velopdv.sat.dll.DLLSAT_DIMEP;
import br.com.solravo.velopdv.sat.dll.DLLSAT_ELGIN;
import br.com.solravo.velopdv.sat.dll.DLLSAT_SWEDA;
import br.com.solravo.velopdv.sat.dll.GerSATdll;
import br.com.solravo.velopdv.sat.dll.SATCaredll;
import br.com.solravo.velopdv.sat.dll.SATIddll;

import java.util.Random;

import org.apache.commons.codec.binary.Base64;

public class SATCFeCancelar {
	
	public static RetornoDFe cancelar(int empresaId, String vendaUnicoId, boolean isMFe) {
		// Supplies the session number passed to the device. nextInt(999999) yields 0 to 999998,
		// and one draw happens in whichever branch runs.
		Random gerador = new Random();
		RetornoDFe ret = new RetornoDFe();
		
		try {
			Venda vendaOrigem = VendaDAO.getByVendaId(vendaUnicoId);
			vendaOrigem.setVendaNFCe(VendaNFCeDAO.carregarNFCe(vendaUnicoId));
			// The XML is read from the local file and kept, so it can later be printed alongside
			// the cancellation reply.
			vendaOrigem.getVendaNFCe().setXml(vendaOrigem.getVendaNFCe().carregaStringLocal(VendaNFCe.TipoArquivo.XML));
			String xmlVendaOrigem = vendaOrigem.getVendaNFCe().getXml();
			
			StringBuilder xml = new StringBuilder();
			// The request names the coupon to cancel by its key with a "CFe" prefix. When
			// Global.SATAmbiente is 1 the configured CNPJ and signAC are used; otherwise the
			// SATCFeUtilitario values are used. The register number is padded to three characters
			// with '0'.
			xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>")
				.append("<CFeCanc>")
					.append("<infCFe chCanc=\"CFe").append(vendaOrigem.getVendaNFCe().getChNFce()).append("\">")
					.append("<ide>").append("<CNPJ>").append(Global.SATAmbiente == 1 ? Global.cnpjSoftwareHouse : SATCFeUtilitario.getCnpjSHHomologacao()).append("</CNPJ>")
						.append("<signAC>").append(Global.SATAmbiente == 1 ? Global.SATSignAC : SATCFeUtilitario.getAssinaturaHomologacao()).append("</signAC>")
						.append("<numeroCaixa>").append(Utilitarios.lpadTo(Integer.toString(Global.SATNumCaixa), 3, '0')).append("</numeroCaixa>")
						.append("</ide>")
					.append("<emit/>")
					.append("<dest/>")
					.append("<total/>")
					.append("</infCFe>")
				.append("</CFeCanc>");
				
			String resposta = "";
			if (isMFe)
			{
				final DLLMFE mfedll = DLLMFE.INSTANCE;
				resposta = mfedll.CancelarUltimaVenda((gerador.nextInt(999999)), Global.SATCodAtivacao, "CFe" + vendaOrigem.getVendaNFCe().getChNFce(), xml.toString()).getString(0, "UTF-8");
			}
			else
			{
				// Cases 4 and 5 both use GerSATdll. Case 8 gets a String back directly, while the
				// others read native memory as UTF-8 from offset 0. Any other model leaves
				// resposta empty, which later ends in the no-communication message.
				switch (Global.SATmodelo) {
					case 1:
						final SATIddll sdll = SATIddll.INSTANCE;
						resposta = sdll.CancelarUltimaVenda((gerador.nextInt(999999)), Global.SATCodAtivacao, "CFe" + vendaOrigem.getVendaNFCe().getChNFce(), xml.toString()).getString(0, "UTF-8");
						break;
					case 2:
						final DLLSAT tancadll = DLLSAT.INSTANCE;
						resposta = tancadll.CancelarUltimaVenda((gerador.nextInt(999999)), Global.SATCodAtivacao, "CFe" + vendaOrigem.getVendaNFCe().getChNFce(), xml.toString()).getString(0, "UTF-8");
						break;
					case 3:
						final SATCaredll satcaredll = SATCaredll.INSTANCE;
						resposta = satcaredll.CancelarUltimaVenda((gerador.nextInt(999999)), Global.SATCodAtivacao, "CFe" + vendaOrigem.getVendaNFCe().getChNFce(), xml.toString()).getString(0, "UTF-8");
						break;
					case 4:
						final GerSATdll gerdll = GerSATdll.INSTANCE;
						resposta = gerdll.CancelarUltimaVenda((gerador.nextInt(999999)), Global.SATCodAtivacao, "CFe" + vendaOrigem.getVendaNFCe().getChNFce(), xml.toString()).getString(0, "UTF-8");
						break;
					case 5:
						final GerSATdll darumaSat = GerSATdll.INSTANCE;
						resposta = darumaSat.CancelarUltimaVenda((gerador.nextInt(999999)), Global.SATCodAtivacao, "CFe" + vendaOrigem.getVendaNFCe().getChNFce(), xml.toString()).getString(0, "UTF-8");
						break;
					case 6:
						final DLLSAT_ELGIN elgindll = DLLSAT_ELGIN.INSTANCE;
						resposta = elgindll.CancelarUltimaVenda((gerador.nextInt(999999)), Global.SATCodAtivacao, "CFe" + vendaOrigem.getVendaNFCe().getChNFce(), xml.toString()).getString(0, "UTF-8");
						break;
					case 7:
						final DLLSAT_BEMA bemaDll = DLLSAT_BEMA.INSTANCE;
						resposta = bemaDll.CancelarUltimaVenda((gerador.nextInt(999999)), Global.SATCodAtivacao, "CFe" + vendaOrigem.getVendaNFCe().getChNFce(), xml.toString()).getString(0, "UTF-8");
						break;
					case 8:
						final DLLSAT_SWEDA swedaDll = DLLSAT_SWEDA.INSTANCE;
						resposta = swedaDll.CancelarUltimaVenda((gerador.nextInt(999999)), Global.SATCodAtivacao, "CFe" + vendaOrigem.getVendaNFCe().getChNFce(), xml.toString());
						break;
					case 9:
						final DLLSAT_DIMEP dimepDll = DLLSAT_DIMEP.INSTANCE;
						resposta = dimepDll.CancelarUltimaVenda((gerador.nextInt(999999)), Global.SATCodAtivacao, "CFe" + vendaOrigem.getVendaNFCe().getChNFce(), xml.toString()).getString(0, "UTF-8");
						break;
					}
			}
			VeloLog.logInfo(resposta);
			// The reply is split on '|': field 1 is the numeric code, fields 1 to 3 build the
			// message, and field 6 is the Base64 XML. For example, "s|7000|a|b|..." gives codRet
			// 7000 and strRet "7000 - a - b". A non-numeric field 1 throws and is reported as a
			// cancellation error.
			String[] respostaSplited = resposta.split("\\|");
			String xmlStr = "";
			int codRet = -1;
			String strRet = "";
			for (int i = 0; i < respostaSplited.length; i++) {
				switch (i) {
				case 1:
					codRet = Integer.parseInt(respostaSplited[i]);
					strRet += respostaSplited[i] + " - ";
					break;
				
				case 2:
					strRet += respostaSplited[i] + " - ";
					break;
					
				case 3:
					strRet += respostaSplited[i];
					break;
					
				case 6:
					byte[] byteArray = Base64.decodeBase64(respostaSplited[i].getBytes());
					xmlStr = new String(byteArray, "UTF-8");
					break;

				default:
					break;
				}
			}
			
			if (codRet == 7000) {
				VendaNFCe vendaNFCeCancelamento = new VendaNFCe(VendaNFCe.Modelo.SAT);
				String chaveCancelamento = DadosSAT.lerRetornoCancelamentoSAT(vendaNFCeCancelamento, xmlStr);
				
				vendaNFCeCancelamento.setXml(xmlStr);
				// The key returned by lerRetornoCancelamentoSAT is set on the new VendaNFCe before
				// it is saved and sent.
				vendaNFCeCancelamento.setChNFce(chaveCancelamento);
				
				vendaNFCeCancelamento.salvarArquivo(VendaNFCe.TipoArquivo.XML);
				
				vendaNFCeCancelamento.enviarArquivo();
				
				vendaOrigem.getVendaNFCe().setCodStatus("7000");
				vendaOrigem.getVendaNFCe().setMotivoStatus("Cancelado");
				
				vendaOrigem.getVendaNFCe().renomearArquivoCancelamentoLocal();
				vendaOrigem.getVendaNFCe().enviarArquivoCancelamento();
				// Both documents go under one root element for the cancellation report;
				// imprimirCancelamento strips their XML declarations first.
				SATCFeImprimir.imprimirCancelamento("<cancelamento>" + xmlStr + xmlVendaOrigem + "</cancelamento>");
				VendaNFCeDAO.gravaRetornoEventoNFCe(vendaOrigem);
				
				ret.setCodRetorno("1");
				ret.setRetorno("CF-e Cancelado com sucesso");
			} else {
				// When the reply has no field 1, codRet keeps its -1 sentinel and strRet would be
				// empty, so a fixed message replaces it.
				if (codRet == -1) 
					strRet = "Sem comunicação com o SAT";
				
				ret.setCodRetorno("-1");
				ret.setRetorno(strRet);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret.setCodRetorno("-1");
			ret.setRetorno("Erro no cancelamento do CFe");
		}
		return ret;
	}
}
