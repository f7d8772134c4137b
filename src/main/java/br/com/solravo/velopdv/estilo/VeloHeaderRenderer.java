package br.com.solravo.velopdv.estilo;

/**
 * Cabeçalho de coluna alinhado; mesmo desenho de {@link VeloTableHeaderRenderer}.
 */
public class VeloHeaderRenderer extends VeloTableHeaderRenderer {

    public VeloHeaderRenderer(int alinhamento) {
        super(alinhamento);
    }
}
