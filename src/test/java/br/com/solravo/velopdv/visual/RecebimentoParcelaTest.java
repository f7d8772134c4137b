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
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.ResultSet;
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
        String parcelas = "'" + CONTA + ".1', '" + CONTA + ".2', '" + CONTA + "J.1', '" + CONTA + "J.2'";
        ApiTeste.retaguarda("DELETE FROM contapacotepagamento WHERE contaPacotePagamentoUnicoId IN (SELECT contaPacotePagamentoUnicoId"
                + " FROM contapagamento WHERE contaParcelaUnicoId IN (" + parcelas + "))");
        ApiTeste.retaguarda("DELETE FROM contapagamento WHERE contaParcelaUnicoId IN (" + parcelas + ")");
        ApiTeste.retaguarda("DELETE FROM contaparcela WHERE contaUnicoId IN (?, ?)", CONTA, CONTA + "J");
        ApiTeste.retaguarda("DELETE FROM conta WHERE contaUnicoId IN (?, ?)", CONTA, CONTA + "J");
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

        String pacoteRecebimento = quitarEmDinheiro(List.of(primeira), BigDecimal.ZERO); // juros do rótulo: 0,00 (em dia)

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
    /** fechamentoRapidoRecebimentoParcela (F8): as parcelas selecionadas pagas em dinheiro pelo total, com os juros do rótulo. */
    private static String quitarEmDinheiro(List<ContaParcela> selecionadas, BigDecimal jurosSelecionados) {
        Global.contaRecebimento = new ContaRecebimento();
        for (ContaParcela cp : selecionadas) {
            Global.contaRecebimento.getParcelas().add(cp);
            Global.contaRecebimento.setValorTotal(Global.contaRecebimento.getValorTotal().add(cp.getTotalParcela()));
            cp.setValorPago(cp.getTotalParcela());
        }
        VendaRecebimento vr = new VendaRecebimento();
        vr.setFormaRecebimento(new FormaRecebimento(1, "Dinheiro"));
        vr.setValorRecebido(Global.contaRecebimento.getValorTotal());
        vr.setValorTaxaCartao(BigDecimal.ZERO);
        vr.setValorRecebimento(Global.contaRecebimento.getValorTotal());
        Global.contaRecebimento.setRecebimentos(new ArrayList<>(List.of(vr)));
        Global.contaRecebimento.setFinalizado(true);
        vr.setValorJuros(vr.getValorRecebimento().multiply(jurosSelecionados.divide(Global.contaRecebimento.getValorTotal(), 5, RoundingMode.HALF_UP)));
        vr.setValorDesconto(BigDecimal.ZERO);
        return ContaService.gravarRecebimento(Global.contaRecebimento);
    }

    @Test
    void duasParcelasQuitadasCadaUmaComSeusJuros() throws Exception {
        // a segunda conta: uma parcela 30 dias atrasada (3% ao mês: 1,50 de juros) e uma em dia
        String conta = CONTA + "J";
        ApiTeste.retaguarda("INSERT INTO conta (contaUnicoId, tipoRegistro, elevaEmpresaId, pessoaId, valor, isTipo, dataEmissao)"
                + " VALUES (?, 1, 1, 1, 130.00, 1, CURDATE())", conta);
        ApiTeste.retaguarda("INSERT INTO contaparcela (contaUnicoId, contaParcelaUnicoId, pessoaId, nomeRazaoSocial, isTipo, parcela,"
                + " dataVencimento, valorParcela, elevaEmpresaId, dataEmissao, isSituacao, jurosAtraso)"
                + " VALUES (?, ?, 1, 'Cliente Teste', 1, '1/2', CURDATE() - INTERVAL 30 DAY, 50.00, 1, CURDATE(), 0, 3),"
                + " (?, ?, 1, 'Cliente Teste', 1, '2/2', CURDATE() + INTERVAL 1 MONTH, 80.00, 1, CURDATE(), 0, 3)",
                conta, conta + ".1", conta, conta + ".2");
        List<ContaParcela> abertas = ContaService.listarParcelasCliente("1").stream()
                .filter(cp -> conta.equals(cp.getContaUnicoId())).collect(Collectors.toList());
        assertEquals(0, new BigDecimal("1.50").compareTo(abertas.get(0).getValorJuros()));

        quitarEmDinheiro(abertas, new BigDecimal("1.50"));

        assertTrue(ContaService.listarParcelasCliente("1").stream().noneMatch(cp -> conta.equals(cp.getContaUnicoId())));
        try (Connection con = ConexaoManager.conectar("127.0.0.1:33306", "base_1", "db_usuario", "DB_PASSWORD_PLACEHOLDER");
                Statement st = con.createStatement();
                ResultSet rs = st.executeQuery("SELECT valorJuros FROM contapagamento WHERE contaParcelaUnicoId LIKE '" + conta
                        + ".%' ORDER BY contaParcelaUnicoId")) {
            assertTrue(rs.next());
            assertEquals(0, new BigDecimal("1.50").compareTo(rs.getBigDecimal(1)));
            assertTrue(rs.next());
            assertEquals(0, BigDecimal.ZERO.compareTo(rs.getBigDecimal(1)));
        }
    }
}
