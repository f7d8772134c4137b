package br.com.solravo.velopdv.enums;

/**
 * Tamanho do papel da impressão. O nome é gravado no VELO.INI
 * ([IMPRESSORA] TAMANHO_IMPRESSAO) e é o nome da pasta dos relatórios
 * (reports/IMP_80MM/...).
 */
public enum TamanhoImpressao {
    IMP_58MM,
    IMP_80MM,
    IMP_A4
}
