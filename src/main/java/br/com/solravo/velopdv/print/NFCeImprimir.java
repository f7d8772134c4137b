package br.com.solravo.velopdv.print;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.dfe.VendaNFCe;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRXmlDataSource;
import net.sf.jasperreports.engine.util.JRLoader;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * DANFC-e: o documento auxiliar da NFC-e, do XML autorizado (nfeProc) que as classes de dfe gravam, ou do XML
 * emitido em contingência. Layout reports/&lt;tamanho&gt;/DanfeNFCe_v1_print.jasper.
 */
public class NFCeImprimir {

    static final String RELATORIO = "DanfeNFCe_v1_print";

    /**
     * Imprime a DANFC-e do XML da NFC-e.
     *
     * @param isContingencia emitida em contingência (pendente de autorização)
     * @param isResumido     sem a relação dos itens
     */
    public static void imprimir(String xml, boolean isContingencia, boolean isResumido) {
        try {
            Imprimir.imprimir(preencher(relatorio(RELATORIO), documento(xml), parametros(isContingencia, isResumido)));
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao imprimir a DANFC-e", ex);
        }
    }

    /** Reimprime a DANFC-e do XML gravado da NFC-e. */
    public static void reimprimir(VendaNFCe vendaNFCe) {
        try (FileInputStream xml = new FileInputStream(vendaNFCe.carregaArquivoLocal(VendaNFCe.TipoArquivo.XML))) {
            Document documento = documentXml(xml);
            // emitida em contingencia e ainda sem o protocolo de autorizacao no XML gravado
            boolean semAutorizacao = vendaNFCe.getIsContingencia() == 1 && documento.getElementsByTagName("nProt").getLength() == 0;
            HashMap<Object, Object> parametros = parametros(semAutorizacao, Global.tipoImpressaoDanfce == 1);
            Imprimir.imprimir(preencher(relatorio(RELATORIO), documento, parametros));
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao reimprimir a DANFC-e " + vendaNFCe.getChNFce(), ex);
        }
    }

    /** O XML lido como documento DOM (sem DOCTYPE); {@code null} se não puder ser lido. */
    public static Document documentXml(InputStream xml) {
        try {
            return documento(new InputSource(xml));
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao ler o XML da NFC-e", ex);
            return null;
        }
    }

    /** O PDF do relatório reports/&lt;tamanho&gt;/&lt;nomeRelatorio&gt;.jasper preenchido com o documento. */
    public static byte[] gerarArquivoPdf(Document documento, String nomeRelatorio, HashMap<Object, Object> parametros) {
        try {
            return JasperExportManager.exportReportToPdf(preencher(relatorio(nomeRelatorio), documento, parametros));
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao gerar o PDF da DANFC-e", ex);
            return null;
        }
    }

    /** Preenche o layout com o documento: um registro, com o documento também em XML_DATA_DOCUMENT (listas). */
    static JasperPrint preencher(JasperReport relatorio, Document documento, Map<?, ?> parametros)
            throws JRException {
        HashMap<String, Object> reportParams = new HashMap<>();
        parametros.forEach((chave, valor) -> reportParams.put(String.valueOf(chave), valor));
        reportParams.put("XML_DATA_DOCUMENT", documento);
        reportParams.putAll(Global.getLogosImpressao());
        JRXmlDataSource fonte = new JRXmlDataSource(documento);
        fonte.setLocale(Locale.US); // os valores do XML têm ponto decimal, qualquer que seja o idioma da máquina
        return JasperFillManager.fillReport(relatorio, reportParams, fonte);
    }

    private static HashMap<Object, Object> parametros(boolean isContingencia, boolean isResumido) {
        HashMap<Object, Object> parametros = new HashMap<>();
        parametros.put("vContingencia", isContingencia);
        parametros.put("vResumido", isResumido);
        return parametros;
    }

    private static JasperReport relatorio(String nome) throws JRException {
        return (JasperReport) JRLoader.loadObjectFromFile("reports/" + Global.tamanhoImpressao + "/" + nome + ".jasper");
    }

    static Document documento(String xml) throws Exception {
        return documento(new InputSource(new StringReader(xml)));
    }

    private static Document documento(InputSource xml) throws Exception {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // Bloqueia DOCTYPE para impedir resolução de entidades externas
        dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        return dBuilder.parse(xml);
    }
}
