package br.com.solravo.velopdv.print;

import br.com.solravo.velopdv.enums.TamanhoImpressao;

import java.io.File;
import java.util.Arrays;

import net.sf.jasperreports.components.list.DesignListContents;
import net.sf.jasperreports.components.list.ListComponent;
import net.sf.jasperreports.engine.JRBand;
import net.sf.jasperreports.engine.JRComponentElement;
import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JRFrame;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.design.JRDesignElement;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

/**
 * Compila os layouts dos relatórios (src/main/reports/*.jrxml) para as pastas que o PDV lê da sua pasta de
 * trabalho: reports/IMP_58MM, reports/IMP_80MM e reports/IMP_A4 (uma por {@link TamanhoImpressao}).
 * Roda no build (exec-maven-plugin, fase process-classes).
 * <p>
 * Os layouts de bobina são desenhados para 80 mm; para 58 mm e A4 a largura dos elementos é ajustada na
 * proporção da página. Os desenhados para A4 (DANFE) vão sem ajuste.
 * <p>
 * Uso: {@code CompilaRelatorios <pasta dos .jrxml> <pasta reports>}
 */
public class CompilaRelatorios {

    private static final int LARGURA_A4 = 595;
    private static final int ALTURA_A4 = 842;
    private static final int MARGEM_A4 = 20;

    public static void main(String[] args) throws Exception {
        File origem = new File(args[0]);
        File destino = new File(args[1]);
        File[] layouts = origem.listFiles((pasta, nome) -> nome.endsWith(".jrxml"));
        if (layouts == null) {
            throw new IllegalArgumentException("Pasta de layouts não encontrada: " + origem);
        }
        Arrays.sort(layouts);
        for (TamanhoImpressao tamanho : TamanhoImpressao.values()) {
            File pasta = new File(destino, tamanho.name());
            pasta.mkdirs();
            for (File layout : layouts) {
                String nome = layout.getName().substring(0, layout.getName().length() - ".jrxml".length());
                JasperDesign design = JRXmlLoader.load(layout);
                ajustarLargura(design, tamanho);
                JasperCompileManager.compileReportToFile(design, new File(pasta, nome + ".jasper").getPath());
            }
            System.out.println(layouts.length + " relatórios compilados em " + pasta);
        }
    }

    /** Página do tamanho de impressão, com os elementos na proporção da nova largura útil. */
    static void ajustarLargura(JasperDesign design, TamanhoImpressao tamanho) {
        if (design.getPageWidth() >= LARGURA_A4) {
            return;
        }
        int largura;
        switch (tamanho) {
            case IMP_58MM:
                largura = 164;
                break;
            case IMP_80MM:
                largura = 226;
                break;
            default:
                largura = LARGURA_A4;
                design.setPageHeight(ALTURA_A4);
                design.setIgnorePagination(false);
                design.setLeftMargin(MARGEM_A4);
                design.setRightMargin(MARGEM_A4);
                design.setTopMargin(MARGEM_A4);
                design.setBottomMargin(MARGEM_A4);
                break;
        }
        int coluna = largura - design.getLeftMargin() - design.getRightMargin();
        double fator = (double) coluna / design.getColumnWidth();
        design.setPageWidth(largura);
        design.setColumnWidth(coluna);
        for (JRBand banda : design.getAllBands()) {
            escalar(banda.getElements(), fator);
        }
    }

    private static void escalar(JRElement[] elementos, double fator) {
        for (JRElement elemento : elementos) {
            int x = (int) Math.round(elemento.getX() * fator);
            int largura = (int) Math.round((elemento.getX() + elemento.getWidth()) * fator) - x;
            ((JRDesignElement) elemento).setX(x);
            ((JRDesignElement) elemento).setWidth(largura);
            if (elemento instanceof JRFrame) {
                escalar(((JRFrame) elemento).getElements(), fator);
            } else if (elemento instanceof JRComponentElement
                    && ((JRComponentElement) elemento).getComponent() instanceof ListComponent) {
                DesignListContents lista = (DesignListContents) ((ListComponent) ((JRComponentElement) elemento)
                        .getComponent()).getContents();
                lista.setWidth(largura);
                escalar(lista.getElements(), fator);
            }
        }
    }
}
