package br.com.solravo.velopdv.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.fiscal.ResultadoFiscalItem;
import br.com.solravo.velopdv.fiscal.ResultadoFiscalVenda;
import br.com.solravo.velopdv.model.VendaProdutoKit;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Precisa do banco local (127.0.0.1:33306, base pdv, db/servidor.sh).
 */
class VendaProdutoDAOTest {

    private final String vendaUnicoId = "TESTE-" + UUID.randomUUID();

    @AfterEach
    void limpar() throws Exception {
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            st.executeUpdate("DELETE FROM vendaproduto WHERE vendaUnicoId = '" + vendaUnicoId + "'");
            st.executeUpdate("DELETE FROM vendaprodutokit WHERE vendaUnicoId = '" + vendaUnicoId + "'");
        }
    }

    private void executar(String sql) throws Exception {
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            st.executeUpdate(sql);
        }
    }

    private static ResultadoFiscalItem item(int numItem, String vBC, String pICMS, String vICMS, String pPis, String vPis,
            String pCofins, String vCofins, String vTotTrib) {
        return ResultadoFiscalItem.builder().numItem(numItem)
                .vBC(new BigDecimal(vBC)).pICMS(new BigDecimal(pICMS)).vICMSOp(new BigDecimal(vICMS))
                .vBCPis(new BigDecimal(vBC)).pPis(new BigDecimal(pPis)).vPis(new BigDecimal(vPis))
                .vBCCofins(new BigDecimal(vBC)).pCofins(new BigDecimal(pCofins)).vCofins(new BigDecimal(vCofins))
                .vTotTrib(new BigDecimal(vTotTrib)).build();
    }

    @Test
    void atualizaFiscalItensGravaEmCadaItemOsValoresFiscaisRecebidos() throws Exception {
        executar("INSERT INTO vendaproduto (vendaUnicoId, numItem, valorTotal) VALUES "
                + "('" + vendaUnicoId + "', 1, 100.00), ('" + vendaUnicoId + "', 2, 50.00)");

        ResultadoFiscalVenda resultado = ResultadoFiscalVenda.builder().itens(List.of(
                item(1, "100.00", "18.0000", "18.00", "1.6500", "1.65", "7.6000", "7.60", "31.45"),
                item(2, "40.00", "12.0000", "4.80", "0.6500", "0.26", "3.0000", "1.20", "9.10"))).build();

        VendaProdutoDAO.atualizaFiscalItens(vendaUnicoId, resultado);

        String sql = "SELECT vBC, pIcms, vICMSOp, vBCPis, pPis, vPis, vBCCofins, pCofins, vCofins, vTotTrib "
                + "FROM vendaproduto WHERE vendaUnicoId = ? AND numItem = ?";
        try (Connection con = ConexaoManager.getConnexaoLocal(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, vendaUnicoId);
            for (ResultadoFiscalItem esperado : resultado.getItens()) {
                ps.setInt(2, esperado.getNumItem());
                try (ResultSet rs = ps.executeQuery()) {
                    rs.next();
                    assertEquals(0, esperado.getVBC().compareTo(rs.getBigDecimal("vBC")));
                    assertEquals(0, esperado.getPICMS().compareTo(rs.getBigDecimal("pIcms")));
                    assertEquals(0, esperado.getVICMSOp().compareTo(rs.getBigDecimal("vICMSOp")));
                    assertEquals(0, esperado.getVBCPis().compareTo(rs.getBigDecimal("vBCPis")));
                    assertEquals(0, esperado.getPPis().compareTo(rs.getBigDecimal("pPis")));
                    assertEquals(0, esperado.getVPis().compareTo(rs.getBigDecimal("vPis")));
                    assertEquals(0, esperado.getVBCCofins().compareTo(rs.getBigDecimal("vBCCofins")));
                    assertEquals(0, esperado.getPCofins().compareTo(rs.getBigDecimal("pCofins")));
                    assertEquals(0, esperado.getVCofins().compareTo(rs.getBigDecimal("vCofins")));
                    assertEquals(0, esperado.getVTotTrib().compareTo(rs.getBigDecimal("vTotTrib")));
                }
            }
        }
    }

    @Test
    void cancelarVendaProdutoKitCancelaSoOsComponentesDoItemInformado() throws Exception {
        executar("INSERT INTO vendaprodutokit (vendaUnicoId, numItem, produtoId, isCancelado) VALUES "
                + "('" + vendaUnicoId + "', 1, 10, 0), ('" + vendaUnicoId + "', 1, 11, 0), ('" + vendaUnicoId + "', 2, 12, 0)");

        VendaProdutoDAO.cancelarVendaProdutoKit(1, vendaUnicoId);

        for (VendaProdutoKit kit : VendaProdutoDAO.getVendaProdutoKitByVendaId(vendaUnicoId)) {
            assertEquals(kit.getProdutoId() == 12 ? 0 : 1, kit.getIsCancelado(), "produto " + kit.getProdutoId());
        }
    }

    @Test
    void carregaVendaProdutoKitAfterInsertTrazOsComponentesDoItem() throws Exception {
        executar("INSERT INTO vendaprodutokit (vendaUnicoId, numItem, produtoId, quantidade) VALUES "
                + "('" + vendaUnicoId + "', 1, 10, 2), ('" + vendaUnicoId + "', 2, 11, 1), ('" + vendaUnicoId + "', 2, 12, 3)");

        List<VendaProdutoKit> kit = VendaProdutoDAO.carregaVendaProdutoKitAfterInsert(vendaUnicoId, 2);

        assertEquals(2, kit.size());
        assertEquals(List.of(11, 12), kit.stream().map(VendaProdutoKit::getProdutoId).sorted().toList());
        kit.forEach(k -> assertEquals(2, k.getNumItem()));
    }
}
