package br.com.solravo.velopdv.print;

import java.util.HashMap;

/**
 * Pedidos de entrega em sequência (Global.imprimirSequenciaPedidoEntrega): uma via por item da venda, numeradas
 * "Pedido #00000-1, -2, ...", com o local do produto (reports/&lt;tamanho&gt;/produtosLocal_PDV.jasper).
 */
public class ImprimirProdutosLocal {

    public static void imprimir(String vendaUnicoId) {
        HashMap parametros = new HashMap();
        parametros.put("vVendaUnicoId", vendaUnicoId);
        Imprimir.imprimir("produtosLocal_PDV", parametros);
    }
}
