package br.com.solravo.velopdv.pos.velosmartpay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.FormaRecebimento;
import br.com.solravo.velopdv.tef.ElevaTEFTransacao;
import br.com.solravo.velopdv.teste.ApiTeste;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.commons.lang3.SerializationUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Pagamento no POS VeloSmartPay (VERO) como VeloSmartPay.iniciarPOS o faz: o POS da forma de recebimento listado
 * (FormaRecebimentoDAO: verificaVeloSmartPayPOS), a transação de crédito à vista enviada a ele (criarPedido) e
 * consultada até ficar concluída (verificaStatus), e a transação do PDV montada com o que o POS devolveu
 * (getTransacaoPOS). O POS é o que a retaguarda do stand-in tem cadastrado (standinpos).
 */
class VeloSmartPayTest {

    private static final int FORMA_POS = 9;
    private static final String POS = "POS-TESTE-1";

    @BeforeAll
    static void posNaRetaguarda() throws Exception {
        ApiTeste.preparar();
        ApiTeste.retaguarda("DELETE FROM standinpos WHERE elevaEmpresaId = 1 AND operadoraFormaRecebimentoId = ?", FORMA_POS);
        ApiTeste.retaguarda("INSERT INTO standinpos (elevaEmpresaId, elevaPdvId, operadoraFormaRecebimentoId, device_token, descricao)"
                + " VALUES (1, 1, ?, ?, 'POS do caixa 1')", FORMA_POS, POS);
    }

    @Test
    void transacaoEnviadaAoPosVoltaAprovadaComONsuDoTerminal() throws Exception {
        FormaRecebimento forma = new FormaRecebimento(FORMA_POS, "POS Vero");
        forma.setIsTEF(2);
        forma.setAdquirentePOS(2);
        forma.setPrazos(new ArrayList<>());
        ConnectVeloSmartPay.verificaVeloSmartPayPOS(forma, forma.getAdquirentePOS());
        assertEquals(1, forma.getListaPOS().size());
        // o diálogo de pagamento copia cada forma com o seu POS (Recebimento: SerializationUtils.clone)
        assertEquals(POS, SerializationUtils.clone(forma).getListaPOS().get(0).getDevice_token());

        // iniciarPOS: um POS só, menu Crédito > A vista do VERO
        VeloSmartPayAdquirente vero = new VeloSmartPayVERO();
        VeloSmartPayMenu creditoAVista = vero.geraMenu().get(2).getSubMenu().get(0);
        VeloSmartPayRequest request = new VeloSmartPayRequest(VeloSmarPayAdquirenteEnum.VERO);
        request.setValor(Global.formataValor.format(new BigDecimal("35.90")).replace(",", ""));
        request.setDevice_token(forma.getListaPOS().get(0).getDevice_token());
        request.setParametros(vero.geraParametros(creditoAVista, null));
        request.getParametros().put("IMPRIMIR_COMPROVANTE", "true");
        request.setTipoTransacao("br.com.execucao.PAGAR");
        String transactionId = ConnectVeloSmartPay.criarPedido(request);
        assertFalse(transactionId == null || transactionId.isEmpty());

        VeloSmartPayResponse event = ConnectVeloSmartPay.verificaStatus(transactionId);
        assertEquals("CONCLUIDA", event.getStatus());
        ElevaTEFTransacao transacao = new ElevaTEFTransacao();
        transacao.setNSU(event.getNSU());
        transacao.setCnpjCredenciadora(event.getCnpjCredenciadora());
        transacao.setFormaRecebimento(event.getFormaRecebimento());
        transacao.setCodigoBandeiraVelo(vero.getCodigoBandeiraVelo(event));
        transacao.setModalidadePagamentoVelo(vero.getModalidadePagamentoVelo(event));
        transacao.setNumParcelas(event.getNumParcelas());
        transacao.setTPagNFCe(vero.getTPagNFCe(event));
        transacao.setTBandNFCe(vero.getTBandNFCe(event));
        transacao.setConcluida(true);

        // VeloSmartPayService: a forma e o prazo da transação aprovada
        transacao = vero.getTransacaoPOS(transacao, forma);
        assertFalse(transacao.getNSU() == null || transacao.getNSU().isEmpty());
        assertEquals(2, transacao.getModalidadePagamentoVelo()); // crédito
        assertEquals("03", transacao.getTPagNFCe());
        assertSame(forma, transacao.getFormaRecebimentoTEF());
        assertEquals("03", forma.getCodigoNfe());
        assertEquals(1, transacao.getPrazoTEF().getNumParcelas());
    }

    @Test
    void debitoParceladoLevaAoPosAsParcelasInformadas() throws Exception {
        // menu Débito > Parcelado do VERO, 3 parcelas informadas no pedido de dado do menu
        VeloSmartPayAdquirente vero = new VeloSmartPayVERO();
        VeloSmartPayMenu debitoParcelado = vero.geraMenu().get(1).getSubMenu().get(2);
        VeloSmartPayRequest request = new VeloSmartPayRequest(VeloSmarPayAdquirenteEnum.VERO);
        request.setValor("3000");
        request.setDevice_token(POS);
        request.setParametros(vero.geraParametros(debitoParcelado, "3"));
        request.setTipoTransacao("br.com.execucao.PAGAR");

        VeloSmartPayResponse event = ConnectVeloSmartPay.verificaStatus(ConnectVeloSmartPay.criarPedido(request));
        assertEquals("CONCLUIDA", event.getStatus());
        assertEquals(3, event.getNumParcelas());
    }
}
