/*
 * Issues a model 55 NF-e for a stored sale in one synchronous pass: enviar loads the sale with its
 * items, payments and NF-e record, and motivoQueImpedeEmissao refuses it early when the
 * configuration or customer data rule it out. It then assigns series, number, emission time and
 * access key, and saves the record as pending. Next it builds and signs the XML through NFeXML and
 * Assinar, wraps it in an enviNFe batch, checks it against the XSD and posts it with
 * DfeHttpService. The SEFAZ reply is parsed into the record and persisted; an authorized note
 * becomes an nfeProc file, and a note still pending is looked up by protocol.
 */
package br.com.solravo.velopdv.dfe;

import br.com.solravo.velopdv.dao.VendaDAO;
import br.com.solravo.velopdv.dao.VendaNFeDAO;
import br.com.solravo.velopdv.dao.VendaProdutoDAO;
import br.com.solravo.velopdv.dao.VendaRecebimentoDAO;
import br.com.solravo.velopdv.dfe.http.DfeHttpService;
import br.com.solravo.velopdv.dfe.util.Assinar;
import br.com.solravo.velopdv.dfe.util.AssinaturaEnum;
import br.com.solravo.velopdv.dfe.util.CertificadoService;
import br.com.solravo.velopdv.dfe.util.NFeXML;
import br.com.solravo.velopdv.dfe.util.ObjetoUtil;
import br.com.solravo.velopdv.dfe.util.UtilXML;
import br.com.solravo.velopdv.dfe.util.Validar;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.dfe.RetornoDFe;
import br.com.solravo.velopdv.model.dfe.VendaNFCe;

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

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.util.AXIOMUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Emissão de NF-e (modelo 55) no PDV: monta o XML (NFeXML), assina, envia à
 * SEFAZ e persiste o retorno.
 */
public class NFeEnviar {

    /**
     * Private so the class is used only through its static methods.
     */
    private NFeEnviar() {
    }

    /**
     * Verifica se a configuração atual da empresa + venda impede a emissão da
     * NF-e e devolve a mensagem clara para o operador; devolve {@code null}
     * quando tudo está certo para emitir.
     */
    public static String motivoQueImpedeEmissao(Venda venda) {
        // Checks run in a fixed order and the first failing one returns, so the operator sees one
        // problem at a time.
        if (Global.emissaoNfePdv <= 0) {
            return "A emissão de NF-e não está habilitada para esta empresa.\n"
                    + "Ative em Configurações > PDV Desktop > Emitir NF-e no PDV.";
        }
        if (!Global.elevaEmpresa.isCertificadoValido()) {
            return "Certificado digital inválido ou vencido.";
        }
        // The NF-e record may be null here, so the contingency check only runs when one is loaded.
        if (venda.getVendaNFCe() != null && venda.getVendaNFCe().getIsContingencia() == 1) {
            return "A NF-e não pode ser emitida em contingência.\n"
                    + "Restabeleça a conexão com a internet e transmita novamente.";
        }
        if (!venda.temClienteSelecionado()) {
            return "A NF-e só pode ser emitida com um cliente cadastrado na venda.\n"
                    + "Adicione o cliente à venda e emita a NF-e novamente.";
        }
        String cpfCnpj = venda.cpfCnpjXML();
        // Only a document of 11 digits (CPF) or 14 digits (CNPJ) passes; any other length or null
        // blocks the note.
        if (cpfCnpj == null || (cpfCnpj.length() != 11 && cpfCnpj.length() != 14)) {
            return "A NF-e exige o CPF ou CNPJ do destinatário.\n"
                    + "Informe o documento no cadastro do cliente e emita a NF-e novamente.";
        }
        if (venda.getCliente().getNomeRazaoSocial() == null
                || venda.getCliente().getNomeRazaoSocial().trim().length() < 2) {
            return "A NF-e exige o nome ou razão social do destinatário.\n"
                    + "Acerte o cadastro do cliente e emita a NF-e novamente.";
        }
        if (!venda.getCliente().temEnderecoValido()) {
            return "A NF-e exige o endereço completo do destinatário\n"
                    + "(logradouro, número, bairro, município, UF e CEP).\n"
                    + "Acerte o endereço no cadastro do cliente e emita a NF-e novamente.";
        }
        // Esta versão emite só operação dentro do estado.
        String ufDestino = venda.getCliente().getEndereco().getEstado() == null ? ""
                : venda.getCliente().getEndereco().getEstado().getSigla();
        // A missing state becomes the empty string, which never equals the company UF, so a client
        // without a state is refused here too.
        if (ufDestino != null && !ufDestino.equalsIgnoreCase(Global.elevaEmpresa.getUfEmpresa())) {
            return "Esta versão emite NF-e apenas para destinatário do mesmo estado ("
                    + Global.elevaEmpresa.getUfEmpresa() + ").\n"
                    + "O destinatário está em " + ufDestino + ".";
        }
        if (!VendaNFeDAO.existeSerieCadastrada(serieNFe())) {
            return "A série " + serieNFe() + " não está cadastrada para este PDV.\n"
                    + "Cadastre a série da NF-e antes de emitir.";
        }
        return null;
    }

    /** Série da NF-e configurada para o PDV. */
    private static int serieNFe() {
        // The same value drives the series check above and the series assigned in enviar when the
        // record has none.
        return Global.numSerie;
    }

    /**
     * Returns a RetornoDFe whose codRetorno is "0" for a refusal before transmission, the SEFAZ
     * status after a send, "timeOut" for network failures or the exception text otherwise; returns
     * null when the certificate cannot be initialized.
     */
    public static RetornoDFe enviar(String vendaUnicoId) {
        SimpleDateFormat formataData = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formataHora = new SimpleDateFormat("HH:mm:ss");
        RetornoDFe ret = new RetornoDFe();
        try {
            // The three child loads fill the sale before the checks, because
            // motivoQueImpedeEmissao and the XML builder read the NF-e record, items and payments
            // from it.
            Venda venda = VendaDAO.getByVendaId(vendaUnicoId, null, true);
            venda.setVendaNFCe(VendaNFeDAO.carregarNFe(vendaUnicoId));
            venda.setItens(VendaProdutoDAO.getVendaProdutoByVendaId(vendaUnicoId));
            venda.setRecebimentos(VendaRecebimentoDAO.getVendaRecebimentoByVendaId(vendaUnicoId));

            // Rejeita cedo, antes de inicializar o certificado ou montar o XML
            // — a mensagem chega ao operador, não a um erro cru.
            String impedimento = motivoQueImpedeEmissao(venda);
            if (impedimento != null) {
                // Code "0" with validacao set marks a refusal found before anything is sent; the
                // XSD failure below reports the same way.
                ret.setCodRetorno("0");
                ret.setRetorno(impedimento);
                ret.setValidacao(true);
                ret.setVendaNFCe(venda.getVendaNFCe());
                return ret;
            }

            if (!CertificadoService.inicializaCertificado(Global.elevaEmpresa.getCertificado())) {
                // No RetornoDFe is built on this path, so the caller receives null.
                return null;
            }

            URL url = new URL(Global.elevaEmpresa.getServidorNfe());

            // Series and number are only set when missing, so a retransmitted note keeps the ones
            // it already has.
            if (venda.getVendaNFCe().getSerie() <= 0) {
                venda.getVendaNFCe().setSerie(serieNFe());
            }
            if (venda.getVendaNFCe().getnNf() <= 0) {
                venda.getVendaNFCe().setnNf(VendaNFeDAO.pegaNumeroNFe(venda.getVendaNFCe().getSerie()));
                // The allocated number is written back at once, so the next note on this series
                // receives a different one.
                VendaNFeDAO.atualizaNumeroNFe(venda.getVendaNFCe().getSerie(), venda.getVendaNFCe().getnNf());
            }

            // For a fuso of 3 the zone is "GMT-03:00" and dhEmi looks like
            // 2024-05-10T14:30:00-03:00, with the time taken in that zone.
            formataHora.setTimeZone(TimeZone.getTimeZone("GMT-0" + Global.elevaEmpresa.getFuso() + ":00"));
            venda.getVendaNFCe().setDhEmi(formataData.format(new Date()) + "T" + formataHora.format(new Date())
                + "-0" + Global.elevaEmpresa.getFuso() + ":00");

            // A valid stored key is reused, so cNF and the key stay stable across retries; only a
            // missing or invalid key triggers a new one.
            if (!br.com.solravo.velopdv.dfe.util.Utilitarios.validaChaveDFe(venda.getVendaNFCe().getChNFce())) {
                // cNF is a random fraction rounded up to 8 places and scaled: 0.123456789 becomes
                // 0.12345679 and then 12345679.
                venda.getVendaNFCe().setCnf(
                    new BigDecimal(Math.random()).setScale(8, RoundingMode.UP)
                        .multiply(new BigDecimal(100000000)).intValueExact());
                venda.getVendaNFCe().setChNFce(
                    br.com.solravo.velopdv.dfe.util.Utilitarios.gerarChaveNFCe(venda.getVendaNFCe().getnNf(),
                        venda.getVendaNFCe().getCnf(), false, Global.elevaEmpresa.getCnpj(),
                        venda.getVendaNFCe().getSerie(), Global.elevaEmpresa.getCodigoIbgeEstado(), "55"));
            }

            venda.getVendaNFCe().setCodStatus("998");
            venda.getVendaNFCe().setMotivoStatus("Pendente de autorização");
            // The record is saved as pending before signing and sending, so a failure later on
            // leaves it at 998 instead of unsaved.
            VendaNFeDAO.gravaRetornoNFe(venda);

            StringBuilder xmlNfe = NFeXML.geraXMLVenda(venda);
            VeloLog.logInfo(xmlNfe);

            // The stored XML is the signed NFe alone; the batch wrapper below is built around it
            // and never stored.
            venda.getVendaNFCe().setXml(Assinar.assinaDocNFe(xmlNfe.toString(), AssinaturaEnum.NFE));

            OMElement omeNfe = AXIOMUtil.stringToOM(venda.getVendaNFCe().getXml());

            StringBuilder xmlLote = new StringBuilder();
            // The batch id reuses the note number, and indSinc 1 asks SEFAZ to answer
            // synchronously in the same reply.
            xmlLote.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>")
                .append("<enviNFe versao=\"4.00\" xmlns=\"http://www.portalfiscal.inf.br/nfe\">")
                .append("<idLote>").append(venda.getVendaNFCe().getnNf()).append("</idLote>")
                .append("<indSinc>1</indSinc>")
                .append(omeNfe.toString())
                .append("</enviNFe>");

            // The signed XML is written to a temporary file before validation, so it exists even
            // when the XSD check rejects it.
            venda.getVendaNFCe().salvarArquivo(VendaNFCe.TipoArquivo.TEMP);

            // Valida o XML no XSD antes de enviar à SEFAZ.
            String erros = Validar.validaXml(xmlLote.toString(), "envio");
            if (!ObjetoUtil.isEmpty(erros)) {
                ret.setCodRetorno("0");
                ret.setVendaNFCe(venda.getVendaNFCe());
                ret.setRetorno(erros);
                ret.setValidacao(true);
                // On XSD errors the signed XML is cleared and status 999 is stored with the errors
                // joined into one line and apostrophes replaced by spaces.
                venda.getVendaNFCe().setXml("");
                venda.getVendaNFCe().setCodStatus("999");
                venda.getVendaNFCe().setMotivoStatus(erros.replaceAll("\n", "").replaceAll("\r", "").replaceAll("'", " "));
                VendaNFeDAO.gravaRetornoNFe(venda);
                return ret;
            }

            OMElement omeLote = AXIOMUtil.stringToOM(xmlLote.toString());
            // For state code 41 each NFe child of the batch gets an explicit xmlns attribute
            // before sending.
            if (Global.elevaEmpresa.getCodigoIbgeEstado().equalsIgnoreCase("41")) {
                for (@SuppressWarnings("rawtypes")
                Iterator children = omeLote.getChildrenWithLocalName("NFe"); children.hasNext();) {
                    OMElement omElement = (OMElement) children.next();
                    if (omElement != null && "NFe".equals(omElement.getLocalName())) {
                        omElement.addAttribute("xmlns", "http://www.portalfiscal.inf.br/nfe", null);
                    }
                }
            }

            // Network failures from this call land in the first catch below and yield codRetorno
            // "timeOut".
            String retornoSefaz = DfeHttpService.enviar(url.toString(), omeLote.toString());
            VeloLog.logInfo(retornoSefaz);

            // lerRetornoNFCe updates the record's status from the reply and returns the message,
            // so codStatus is read only after it runs.
            ret.setRetorno(DadosNFCe.lerRetornoNFCe(venda.getVendaNFCe(), retornoSefaz));
            ret.setCodRetorno(venda.getVendaNFCe().getCodStatus());
            VendaNFeDAO.gravaRetornoNFe(venda);

            if (venda.getVendaNFCe().isAutorizado()) {
                String xmlNFe;
                String xmlProtNFe;
                Document document1 = UtilXML.documentFactory(venda.getVendaNFCe().getXml());
                NodeList nodeListNfe = document1.getElementsByTagName("NFe");
                NodeList nodeListInfNfe = document1.getElementsByTagName("infNFe");
                // NFe and infNFe lists are paired by index, which relies on each NFe element
                // holding exactly one infNFe.
                for (int i = 0; i < nodeListNfe.getLength(); i++) {
                    Element el1 = (Element) nodeListInfNfe.item(i);
                    String chaveNFe = el1.getAttribute("Id");
                    xmlNFe = UtilXML.outputXML(nodeListNfe.item(i));
                    // The protocol is matched to the note by the infNFe Id, and the pair is stored
                    // as nfeProc, saved to file and sent on.
                    xmlProtNFe = UtilXML.getProtNFe(retornoSefaz, chaveNFe);
                    venda.getVendaNFCe().setXml(UtilXML.buildNFeProc(xmlNFe, xmlProtNFe));
                    venda.getVendaNFCe().salvarArquivo(VendaNFCe.TipoArquivo.XML);
                    venda.getVendaNFCe().enviarArquivo();
                }
            }

            // Ainda pendente: consulta o protocolo.
            if ("998".equals(venda.getVendaNFCe().getCodStatus())) {
                NFCeConsultaProtocolo.consultaProtocolo(venda);
            }
            ret.setVendaNFCe(venda.getVendaNFCe());
        } catch (SocketTimeoutException | SocketException | UnknownHostException f) {
            // The failing sale id is logged, and the record keeps whatever status was last
            // persisted.
            VeloLog.logErro("Erro no envio da NF-e da venda " + vendaUnicoId, f);
            ret.setRetorno("Erro no envio da NF-e");
            ret.setCodRetorno("timeOut");
        } catch (Exception e) {
            // Any other exception, including XML, signing or DAO failures, reports its own text as
            // codRetorno.
            VeloLog.logErro("Erro no envio da NF-e da venda " + vendaUnicoId, e);
            ret.setRetorno("Erro no envio da NF-e");
            ret.setCodRetorno(e.toString());
        }
        return ret;
    }
}
