package br.com.solravo.velopdv.visual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.api.service.ContaService;
import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.ContaParcela;
import br.com.solravo.velopdv.model.ContaRecebimento;
import br.com.solravo.velopdv.model.FormaRecebimento;
import br.com.solravo.velopdv.model.VendaRecebimento;
import br.com.solravo.velopdv.teste.ApiTeste;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Contas a receber: as parcelas em aberto do cliente (RecebimentoParcela.listarParcelas), uma delas quitada em
 * dinheiro (fechamentoRapidoRecebimentoParcela: ContaService.gravarRecebimento) e lida de volta pelo pacote que
 * o comprovante usa e pela reimpressão (ImpressaoPagamentoParcela). A conta do cliente está na retaguarda do
 * stand-in da API.
 */
class RecebimentoParcelaTest {

    private static final String CONTA = "T" + System.currentTimeMillis() + ".1.1";

    @BeforeAll
    static void contaNaRetaguarda() throws Exception {
        ApiTeste.preparar();
        ApiTeste.abrirCaixa();
        ApiTeste.retaguarda("INSERT INTO conta (contaUnicoId, tipoRegistro, elevaEmpresaId, pessoaId, valor, isTipo, dataEmissao)"
                + " VALUES (?, 1, 1, 1, 100.00, 1, CURDATE())", CONTA);
        for (int p = 1; p <= 2; p++) {
            ApiTeste.retaguarda("INSERT INTO contaparcela (contaUnicoId, contaParcelaUnicoId, pessoaId, nomeRazaoSocial, isTipo, parcela,"
                    + " dataVencimento, valorParcela, elevaEmpresaId, dataEmissao, isSituacao)"
                    + " VALUES (?, ?, 1, 'Cliente Teste', 1, ?, CURDATE() + INTERVAL ? MONTH, 50.00, 1, CURDATE(), 0)",
                    CONTA, CONTA + "." + p, p + "/2", p);
        }
    }

    @AfterAll
    static void apagar() throws Exception {
        String parcelas = "'" + CONTA + ".1', '" + CONTA + ".2'";
        ApiTeste.retaguarda("DELETE FROM contapacotepagamento WHERE contaPacotePagamentoUnicoId IN (SELECT contaPacotePagamentoUnicoId"
                + " FROM contapagamento WHERE contaParcelaUnicoId IN (" + parcelas + "))");
        ApiTeste.retaguarda("DELETE FROM contapagamento WHERE contaParcelaUnicoId IN (" + parcelas + ")");
        ApiTeste.retaguarda("DELETE FROM contaparcela WHERE contaUnicoId = ?", CONTA);
        ApiTeste.retaguarda("DELETE FROM conta WHERE contaUnicoId = ?", CONTA);
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            st.executeUpdate("DELETE FROM contapagamento WHERE contaParcelaUnicoId IN (" + parcelas + ")");
            st.executeUpdate("DELETE FROM contapacotepagamento WHERE caixaAberturaUnicoId = '" + Global.caixaAbertura.getCaixaAberturaUnicoId() + "'");
        }
        ApiTeste.apagarLocal(null);
    }

    private static List<ContaParcela> parcelasDaConta(List<ContaParcela> lista) {
        return lista.stream().filter(cp -> CONTA.equals(cp.getContaUnicoId())).collect(Collectors.toList());
    }

    @Test
    void parcelaQuitadaSaiDasAbertasEApareceComOPagamento() throws Exception {
        List<ContaParcela> abertas = parcelasDaConta(ContaService.listarParcelasCliente("1"));
        assertEquals(2, abertas.size());
        ContaParcela primeira = abertas.get(0);
        assertEquals(CONTA + ".1", primeira.getContaParcelaUnicoId());
        assertEquals(0, new BigDecimal("50.00").compareTo(primeira.getTotalParcela()));

        // fechamentoRapidoRecebimentoParcela: a parcela selecionada, paga em dinheiro pelo total
        Global.contaRecebimento = new ContaRecebimento();
        Global.contaRecebimento.getParcelas().add(primeira);
        Global.contaRecebimento.setValorTotal(Global.contaRecebimento.getValorTotal().add(primeira.getTotalParcela()));
        primeira.setValorPago(primeira.getTotalParcela());
        VendaRecebimento vr = new VendaRecebimento();
        vr.setFormaRecebimento(new FormaRecebimento(1, "Dinheiro"));
        vr.setValorRecebido(Global.contaRecebimento.getValorTotal());
        vr.setValorTaxaCartao(BigDecimal.ZERO);
        vr.setValorRecebimento(Global.contaRecebimento.getValorTotal());
        Global.contaRecebimento.setRecebimentos(new ArrayList<>(List.of(vr)));
        Global.contaRecebimento.setFinalizado(true);
        vr.setValorJuros(vr.getValorRecebimento().multiply(primeira.getValorJuros())); // juros do rótulo: 0,00 (em dia)
        vr.setValorDesconto(BigDecimal.ZERO);

        String pacoteRecebimento = ContaService.gravarRecebimento(Global.contaRecebimento);

        // o comprovante: "WHERE contaPacotePagamentoUnicoId IN ('<pacote>', ...)"
        String[] arrPacote = pacoteRecebimento.substring(0, pacoteRecebimento.length() - 1).split(",");
        assertEquals(1, arrPacote.length);
        assertTrue(Integer.parseInt(arrPacote[0]) > 0);

        List<ContaParcela> depois = parcelasDaConta(ContaService.listarParcelasCliente("1"));
        assertEquals(1, depois.size());
        assertEquals(CONTA + ".2", depois.get(0).getContaParcelaUnicoId());

        String hoje = Global.gravaData.format(new Date());
        List<ContaParcela> pagas = parcelasDaConta(ContaService.listarParcelas("Cliente Teste", hoje, hoje, "0"));
        assertEquals(1, pagas.size());
        assertEquals(CONTA + ".1", pagas.get(0).getContaParcelaUnicoId());
        assertEquals(0, new BigDecimal("50.00").compareTo(pagas.get(0).getTotalValorPago()));
    }
}
