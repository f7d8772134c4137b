package br.com.solravo.velopdv.estilo;

/**
 * Documento do campo de quantidade: número com até 3 casas decimais
 * (o formato "1,000" de Global.formataQtd[3]).
 */
public class FormataQuantidade extends FormataValor {

    private static final long serialVersionUID = 1L;

    public FormataQuantidade() {
        super(6, 3);
    }
}
