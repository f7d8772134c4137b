package br.com.solravo.velopdv.valepresente;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.api.service.GiftCardService;
import br.com.solravo.velopdv.model.PessoaCredito;
import br.com.solravo.velopdv.teste.ApiTeste;
import br.com.solravo.velopdv.util.VeloException;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Emissão de gift card (ValePresente.adicionarCredito: GiftCardService.adicionarGiftCard) com o código de barras
 * lido do cartão, listado como ValePresenteEmitido o lista; o mesmo código de novo é recusado (409) com a mensagem
 * que a tela mostra. Contra o stand-in da API.
 */
class ValePresenteTest {

    @BeforeAll
    static void preparar() throws Exception {
        ApiTeste.preparar();
    }

    // ValePresente.adicionarCredito, cartão sem cliente: o código de barras do campo
    private static PessoaCredito giftCard(String codBarras, String valor) {
        PessoaCredito giftCard = new PessoaCredito();
        giftCard.setTipoRegistro(3);
        giftCard.setValor(new BigDecimal(valor));
        giftCard.setCodBarras(codBarras);
        giftCard.setPessoaId(0);
        return giftCard;
    }

    @Test
    void giftCardEmitidoComOCodigoDoCartaoEOMesmoCodigoRecusado() throws Exception {
        String codBarras = String.format("29%011d", System.currentTimeMillis() % 100_000_000_000L);

        PessoaCredito emitido = GiftCardService.adicionarGiftCard(giftCard(codBarras, "50.00"));
        assertTrue(emitido.getPessoaCreditoId() > 0);
        assertFalse(emitido.getRegistroUnicoId().isEmpty());
        assertEquals(codBarras, emitido.getCodBarras());
        assertEquals(0, new BigDecimal("50.00").compareTo(emitido.getValor()));

        List<PessoaCredito> emitidos = GiftCardService.listarGiftCard("", "", "", codBarras);
        assertEquals(1, emitidos.size());
        assertEquals(emitido.getPessoaCreditoId(), emitidos.get(0).getPessoaCreditoId());

        VeloException recusado = assertThrows(VeloException.class, () -> GiftCardService.adicionarGiftCard(giftCard(codBarras, "30.00")));
        assertEquals("Código de barras já utilizado", recusado.getMessage());
    }
}
