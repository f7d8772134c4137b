package br.com.solravo.velopdv.print;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimplePrintServiceExporterConfiguration;

/**
 * Impressão direta e abertura da gaveta na impressora configurada
 * ({@link Global#impressoraSelecionada}), pelo serviço de impressão do Java.
 */
public class PrinterUtils {

    /** Pulso da gaveta no padrão ESC/POS: ESC p 0 25 250. */
    private static final byte[] PULSO_GAVETA_ESCPOS = {0x1B, 0x70, 0x00, 0x19, (byte) 0xFA};

    /** Pulso da gaveta no modo ESC/Bema das Bematech: ESC v 140. */
    private static final byte[] PULSO_GAVETA_BEMATECH = {0x1B, 0x76, (byte) 0x8C};

    private PrinterUtils() {
    }

    /** Envia o pulso de abertura da gaveta à impressora configurada. */
    public static void abrirGaveta() {
        PrintService impressora = localizarImpressora();
        if (impressora == null) {
            VeloLog.logInfo("Gaveta: impressora '" + Global.impressoraSelecionada + "' não encontrada");
            return;
        }
        // modelos 5 e 6 da configuração: Bematech MP 4200 e MP 2500
        byte[] comando = (Global.impressoraModelo == 5 || Global.impressoraModelo == 6)
                ? PULSO_GAVETA_BEMATECH : PULSO_GAVETA_ESCPOS;
        try {
            DocPrintJob job = impressora.createPrintJob();
            job.print(new SimpleDoc(comando, DocFlavor.BYTE_ARRAY.AUTOSENSE, null), null);
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao abrir a gaveta", ex);
        }
    }

    /**
     * Imprime o relatório na impressora configurada.
     *
     * @param comDialogo exibe o diálogo de impressão antes de imprimir
     */
    public static void imprimirDireto(JasperPrint impressao, boolean comDialogo) throws JRException {
        PrintService impressora = localizarImpressora();
        if (impressora == null) {
            throw new JRException("Impressora '" + Global.impressoraSelecionada + "' não encontrada");
        }
        SimplePrintServiceExporterConfiguration configuracao = new SimplePrintServiceExporterConfiguration();
        configuracao.setPrintService(impressora);
        configuracao.setDisplayPageDialog(false);
        configuracao.setDisplayPrintDialog(comDialogo);

        JRPrintServiceExporter exporter = new JRPrintServiceExporter();
        exporter.setExporterInput(new SimpleExporterInput(impressao));
        exporter.setConfiguration(configuracao);
        exporter.exportReport();
    }

    private static PrintService localizarImpressora() {
        if (Global.impressoraSelecionada == null) {
            return null;
        }
        for (PrintService servico : PrintServiceLookup.lookupPrintServices(null, null)) {
            if (servico.getName().equalsIgnoreCase(Global.impressoraSelecionada.trim())) {
                return servico;
            }
        }
        return null;
    }
}
