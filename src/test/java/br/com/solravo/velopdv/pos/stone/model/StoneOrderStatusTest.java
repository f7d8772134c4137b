package br.com.solravo.velopdv.pos.stone.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StoneOrderStatusTest {

    @Test
    void fechamentoDoPedidoUsaStatusDaStone() {
        assertEquals("paid", new StoneOrderStatus().confirmar().getStatus());
        assertEquals("canceled", new StoneOrderStatus().cancelar().getStatus());
        assertEquals("failed", new StoneOrderStatus().rejeitar().getStatus());
    }
}
