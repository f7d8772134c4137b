package br.com.solravo.velopdv.visual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.api.service.SincApiService;
import br.com.solravo.velopdv.dao.FormaRecebimentoDAO;
import br.com.solravo.velopdv.dao.VendaDAO;
import br.com.solravo.velopdv.dao.VendaDAOTest;
import br.com.solravo.velopdv.dao.VendaRecebimentoDAO;
import br.com.solravo.velopdv.enums.TipoSincronismoApi;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.geral.Principal;
import br.com.solravo.velopdv.model.FormaRecebimento;
import br.com.solravo.velopdv.model.Pessoa;
import br.com.solravo.velopdv.model.PrazoRecebimento;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.VendaRecebimento;
import br.com.solravo.velopdv.model.VeloPdvSincApi;
import br.com.solravo.velopdv.sinc.dto.VendaSincMapper;
import br.com.solravo.velopdv.teste.ApiTeste;
import br.com.solravo.velopdv.util.JacksonUtils;

import java.math.BigDecimal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Crédito do cliente usado no caixa (forma 8 com o saldo de PopCreditoCliente): a venda, enviada à API como a
 * fila do sincronismo a envia, tira do saldo do cliente na retaguarda (stand-in) o que pagou com ele, uma vez só.
 */
class PopCreditoClienteTest {

    private static final int CLIENTE = 922; // só deste teste na retaguarda
    private String vendaUnicoId;

    @AfterEach
    void limpar() throws Exception {
        ApiTeste.apagarLocal(vendaUnicoId);
        ApiTeste.retaguarda("DELETE FROM pessoacredito WHERE pessoaId = ?", CLIENTE);
    }

    @Test
    void saldoUsadoNaVendaSaiDoCreditoDoClienteUmaVez() throws Exception {
        ApiTeste.preparar();
        ApiTeste.abrirCaixa();
        // 27,90 com o cliente: 6,39 do saldo na forma 8 (Recebimento, PopCreditoCliente) e o resto em dinheiro
        Global.venda = new Venda();
        assertTrue(VendaDAO.iniciarVenda());
        vendaUnicoId = Global.venda.getVendaUnicoId();
        VendaDAOTest.vender("7891000000014", BigDecimal.ONE);
        Global.venda.setCliente(new Pessoa(CLIENTE, "Cliente do crédito"));
        VendaDAO.atualizaVenda(Global.venda);
        receber(FormaRecebimentoDAO.listarFormasRecebimento().stream().filter(f -> f.getFormaRecebimentoId() == 8)
                .findFirst().orElseThrow(), "6.39");
        receber(new FormaRecebimento(1, "Dinheiro"), "21.51");
        assertTrue(VendaDAO.finalizaVenda(Global.venda));
        ApiTeste.retaguarda("INSERT INTO pessoacredito (pessoaId, tipoRegistro, valor, isAtivo) VALUES (?, 1, 20.00, 1)", CLIENTE);
        assertEquals(0, new BigDecimal("20.00").compareTo(PopCreditoCliente.saldoDisponivel(CLIENTE, BigDecimal.ZERO)));

        // o que a fila do sincronismo envia (Principal.gravarVendaApi, SincPdvParaApi): a venda e depois uma atualização
        String json = JacksonUtils.toJson(VendaSincMapper.toRequest(Principal.listarVendaLocal(vendaUnicoId)));
        assertTrue(SincApiService.enviar(new VeloPdvSincApi(json, TipoSincronismoApi.venda, 1)));
        assertEquals(0, new BigDecimal("13.61").compareTo(PopCreditoCliente.saldoDisponivel(CLIENTE, BigDecimal.ZERO)));
        assertTrue(SincApiService.enviar(new VeloPdvSincApi(json, TipoSincronismoApi.venda, 3)));
        assertEquals(0, new BigDecimal("13.61").compareTo(PopCreditoCliente.saldoDisponivel(CLIENTE, BigDecimal.ZERO)));
    }

    private void receber(FormaRecebimento forma, String valor) {
        VendaRecebimento recebimento = new VendaRecebimento();
        recebimento.setFormaRecebimento(forma);
        recebimento.setValorRecebido(new BigDecimal(valor));
        recebimento.setValorRecebimento(new BigDecimal(valor));
        recebimento.setPrazoRecebimento(new PrazoRecebimento(1, "A vista"));
        assertTrue(VendaRecebimentoDAO.gravarVendaRecebimentoVenda(recebimento, vendaUnicoId, 1));
    }
}
