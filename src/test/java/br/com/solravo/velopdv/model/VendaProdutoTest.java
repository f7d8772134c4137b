package br.com.solravo.velopdv.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import org.junit.jupiter.api.Test;

class VendaProdutoTest {

    @Test
    void calculaValorIcmsAplicaAliquotaSobreBaseEZeraSemAliquota() {
        VendaProduto item = new VendaProduto();
        item.setvBC(new BigDecimal("123.45"));
        item.setAliquota("18");
        item.calculaValorIcms();
        assertEquals(new BigDecimal("22.22"), item.getvIcmsOp());

        item.setAliquota(null);
        item.calculaValorIcms();
        assertEquals(BigDecimal.ZERO, item.getvIcmsOp());
    }
}
