/*
 * Prints a gift card receipt by putting the card's barcode, value and person id, the current
 * company id and a fixed observation text into a map and passing it to Imprimir under the report
 * name "comprovanteCredito".
 */
package br.com.solravo.velopdv.valepresente;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.PessoaCredito;
import br.com.solravo.velopdv.print.Imprimir;

import java.util.HashMap;

public class ValePresenteImprimir {

    public static void imprimir(PessoaCredito giftCard) {

        HashMap parametros = new HashMap();
        parametros.put("vCodBarras", giftCard.getCodBarras());
        parametros.put("vElevaEmpresaId", Global.elevaEmpresa.getEmpresaId());
        parametros.put("vValor", giftCard.getValor());
        parametros.put("vObservacao", "Gift Card ");
        parametros.put("vPessoaId", giftCard.getPessoaId());

        Imprimir.imprimir("comprovanteCredito", parametros);

    }

}
