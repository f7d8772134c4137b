package br.com.solravo.velopdv.api.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.pix.PaymentResponse;
import br.com.solravo.velopdv.model.pix.PixCobrancaResponse;
import br.com.solravo.velopdv.teste.ApiTeste;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Pagamento PIX da venda como PopPIXQRcode o faz: a cobrança criada com o QR Code (texto copia e cola e imagem),
 * consultada até o cliente pagar (POST standin/pix/pagar no stand-in) e então lida como paga. A conta PIX da
 * empresa é a que a retaguarda guarda (elevaempresa, standincontapix).
 */
class PixServiceTest {

    private static final String CHAVE_PIX = "11222333000181";

    @BeforeAll
    static void contaPixNaRetaguarda() throws Exception {
        ApiTeste.preparar();
        assertEquals(ApiTeste.URL, PixService.URL_PIX_MATERA, "PixService carregado antes de DataSource.urlPix apontar para o stand-in");
        ApiTeste.retaguarda("INSERT IGNORE INTO elevaempresa (elevaEmpresaId, razaoSocial, nomeFantasia, cnpj, municipio, uf)"
                + " VALUES (1, 'Mercado Teste Ltda', 'Mercado Teste', '11222333000181', 'São Paulo', 'SP')");
        ApiTeste.retaguarda("REPLACE INTO standincontapix (elevaEmpresaId, accountId, alias) VALUES (1, 'conta-teste-1', ?)", CHAVE_PIX);
        Global.venda = new Venda();
        Global.venda.setVendaId(4321);
    }

    private static void pagar(String transactionId) throws Exception {
        ApiTeste.standin("standin/pix/pagar?veloId=" + Global.getVeloId() + "&transactionId=" + transactionId);
    }

    @Test
    void cobrancaMateraComQrCodeLidaComoAprovadaDepoisDoPagamento() throws Exception {
        // FormaRecebimentoDAO, forma PIX carregada: a conta Matera da empresa, numa thread
        Global.materaContaPix = null;
        PixService.verificaContaMatera();
        for (int i = 0; i < 50 && Global.materaContaPix == null; i++) {
            Thread.sleep(100);
        }
        assertEquals(CHAVE_PIX, Global.materaContaPix.getAlias());

        PaymentResponse cob = PixService.gerarCobrancaMatera(new BigDecimal("12.34"), "4321.1");
        String qr = cob.getInstantPayment().getTextContent();
        assertTrue(qr.startsWith("000201") && qr.contains(CHAVE_PIX) && qr.contains("540512.34"), qr);
        byte[] png = Base64.getMimeDecoder().decode(cob.getInstantPayment().getGenerateImage().getImageContent());
        assertNotNull(ImageIO.read(new ByteArrayInputStream(png)));
        assertEquals("CREATED", PixService.verificaStatusPixMatera(cob.getTransactionId()).getStatus());

        pagar(cob.getTransactionId());
        assertEquals("APPROVED", PixService.verificaStatusPixMatera(cob.getTransactionId()).getStatus());
    }

    @Test
    void cobrancaEfiComCopiaEColaLidaComoConcluidaDepoisDoPagamento() throws Exception {
        PixCobrancaResponse cob = PixService.gerarCobrancaEfi(new BigDecimal("7.50"), "4321.1");
        assertTrue(cob.getEmvContent().contains(CHAVE_PIX) && cob.getEmvContent().contains("54047.50"), cob.getEmvContent());
        assertEquals("ACTIVE", PixService.verificaStatusPixEfi(cob.getTransactionId()).getStatus());

        pagar(cob.getTransactionId());
        assertEquals("COMPLETED", PixService.verificaStatusPixEfi(cob.getTransactionId()).getStatus());
    }
}
