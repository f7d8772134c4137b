package br.com.solravo.velopdv.print;

import br.com.solravo.velopdv.enums.TamanhoImpressao;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.dfe.VendaNFCe;
import br.com.solravo.velopdv.util.Email;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRXmlDataSource;
import net.sf.jasperreports.engine.util.JRLoader;

import org.w3c.dom.Document;

/**
 * DANFE: o documento auxiliar da NF-e (modelo 55), sempre em A4 (reports/IMP_A4/DanfeNFe_v1_print.jasper), do XML
 * autorizado (nfeProc) que as classes de dfe gravam.
 */
public class NFeImprimir {

    static final String RELATORIO = "reports/" + TamanhoImpressao.IMP_A4 + "/DanfeNFe_v1_print.jasper";

    /** Imprime a DANFE do XML autorizado; sem o XML, do arquivo gravado da NF-e. */
    public static void imprimir(String xml, VendaNFCe vendaNFe) {
        try {
            String xmlNFe = xml == null || xml.trim().isEmpty() ? vendaNFe.carregaStringLocal(VendaNFCe.TipoArquivo.XML) : xml;
            Imprimir.imprimir(preencher(relatorio(), NFCeImprimir.documento(xmlNFe)));
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao imprimir a DANFE da NF-e " + vendaNFe.getChNFce(), ex);
        }
    }

    /** Reimprime a DANFE do XML gravado; na visualização, o botão de e-mail envia a NF-e ao cliente da venda. */
    public static void reimprimir(VendaNFCe vendaNFe, Venda venda) {
        try {
            JasperPrint impressao = preencher(relatorio(), documentoGravado(vendaNFe));
            if (venda == null) {
                Imprimir.imprimir(impressao);
                return;
            }
            int pessoaId = venda.getCliente() == null ? 0 : venda.getCliente().getPessoaId();
            Imprimir.imprimir(impressao, () -> Email.enviarEmailNFe(venda.getVendaUnicoId(), pessoaId, vendaNFe));
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao reimprimir a DANFE da NF-e " + vendaNFe.getChNFce(), ex);
        }
    }

    /** O PDF da DANFE do XML gravado; {@code null} se não puder ser gerado. */
    public static byte[] gerarArquivoPdf(VendaNFCe vendaNFe) {
        try {
            return JasperExportManager.exportReportToPdf(preencher(relatorio(), documentoGravado(vendaNFe)));
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao gerar o PDF da DANFE da NF-e " + vendaNFe.getChNFce(), ex);
            return null;
        }
    }

    /** Preenche o layout com os itens (//det) do documento; os demais campos vêm do documento inteiro. */
    static JasperPrint preencher(JasperReport relatorio, Document documento) throws JRException {
        HashMap<String, Object> parametros = new HashMap<>();
        parametros.put("XML_DATA_DOCUMENT", documento);
        parametros.putAll(Global.getLogoNfe());
        JRXmlDataSource fonte = new JRXmlDataSource(documento, "//det");
        fonte.setLocale(Locale.US); // os valores do XML têm ponto decimal, qualquer que seja o idioma da máquina
        return JasperFillManager.fillReport(relatorio, parametros, fonte);
    }

    private static Document documentoGravado(VendaNFCe vendaNFe) throws Exception {
        try (FileInputStream xml = new FileInputStream(vendaNFe.carregaArquivoLocal(VendaNFCe.TipoArquivo.XML))) {
            return NFCeImprimir.documentXml(xml);
        }
    }

    private static JasperReport relatorio() throws JRException {
        return (JasperReport) JRLoader.loadObjectFromFile(RELATORIO);
    }
}
