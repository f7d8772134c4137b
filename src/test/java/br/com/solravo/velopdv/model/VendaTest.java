package br.com.solravo.velopdv.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import org.junit.jupiter.api.Test;

class VendaTest {

    private static VendaProduto item(String precoMinimo, String quantidade, int isCancelado) {
        VendaProduto item = new VendaProduto();
        item.setPrecoMinimo(new BigDecimal(precoMinimo));
        item.setQuantidade(new BigDecimal(quantidade));
        item.setIsCancelado(isCancelado);
        return item;
    }

    @Test
    void totalPrecoMinimoSomaItensNaoCancelados() {
        Venda venda = new Venda();
        venda.getItens().add(item("2.50", "2", 0));
        venda.getItens().add(item("10.00", "1", 1));
        venda.getItens().add(item("1.25", "4", 0));
        assertEquals(0, new BigDecimal("10.00").compareTo(venda.totalPrecoMinimoItens()));
    }
}
