/*
 * Lists the entry kinds as constants, each holding a public label spelled exactly like the
 * constant's own name.
 */
package br.com.solravo.velopdv.enums;

public enum TipoLancamento {
    Abertura("Abertura"),
    Fechamento("Fechamento"),
    Sangria("Sangria"),
    Suprimento("Suprimento"),
    RecebimentoConta("RecebimentoConta"),
    RecebimentoCupom("RecebimentoCupom"),
    GiftCard("GiftCard");
    public final String label;
    private TipoLancamento(String label) {
        this.label = label;
    }

}
