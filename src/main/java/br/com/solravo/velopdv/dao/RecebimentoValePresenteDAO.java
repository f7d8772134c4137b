/*
 * Records gift-card receipts and later cancels them in the giftCardRecebimento table, and
 * separately sets the unique id of a contapacotepagamento row. gravarFormasRecebimento inserts one
 * row per receipt, and every row shares the caller's registroUnicoId. estornarGiftCard then
 * cancels exactly those rows by that same key. Each method gets its own connection from
 * ConexaoManager and closes it in a finally block. Errors are printed rather than thrown, so
 * callers get no signal that a write failed.
 */
package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.VendaRecebimento;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class RecebimentoValePresenteDAO {
    
    /**
     * Insere uma lista de recebimentos dentro de giftCardRecebimento
     * 
     * @param recebimentos
     */
    public static void gravarFormasRecebimento(List<VendaRecebimento> recebimentos, String registroUnicoId, int pessoaCreditoId) {
        String ret = "";
        int indexVr = 0;
        // Each receipt uses its own connection and statement. A failure on one row is printed and
        // the loop goes on, so earlier rows stay written and later ones are still tried.
        for (VendaRecebimento vr : recebimentos) {
            // Incremented before use, so numIndice is 1-based: a list of three receipts stores 1,
            // 2 and 3.
            indexVr++;
            Connection con = null;
            PreparedStatement ps = null;
            ResultSet rs = null;
            // Evaluated outside the try, so a receipt with a null forma de recebimento throws out
            // of the method and the remaining receipts are not inserted.
            int caixaId = vr.getFormaRecebimento().getCadastroCaixaId()==0 ? 
                Global.usuarioConectado.getCadastroCaixaId() : vr.getFormaRecebimento().getCadastroCaixaId();
            String strSql = " INSERT INTO giftCardRecebimento(                 valorRecebido, "
                    + " formaRecebimentoId, "
                    + " isCancelado, "
                    + " valorRecebimento, "
                    + " caixaAberturaUnicoId, "
                    + " registroUnicoId, "
                    + " prazoRecebimentoId, "
                    + " isTipo, "
                    + " isSituacaoPagamento, "
                    + " numeroTransacao, "
                    + " numIndice, "
                    + " codBandeira, "
                    + " cnpjCredenciadora, "
                    + " codNF, "
                    + " pessoaCreditoId)"
                    + "		VALUES("
                    + " ?, ?, ?, "
                    + " ?, ?, ?, "
                    + " ?, ?, ?, "
                    + " ?, ?, ?, "
                    + " ?, ?, ?) ";
            try {
                con = ConexaoManager.getConnexaoLocal();
                ps = con.prepareStatement(strSql, Statement.RETURN_GENERATED_KEYS);
                ps.setBigDecimal(1, vr.getValorRecebido());
                ps.setInt(2, vr.getFormaRecebimento().getFormaRecebimentoId());
                // New rows start with isCancelado 0, and estornarGiftCard later sets it to 1.
                ps.setInt(3, 0);
                ps.setBigDecimal(4, vr.getValorRecebimento());
                // Reads the open cash session from Global, so a cash register opening must already
                // be loaded before this method is called.
                ps.setString(5, Global.caixaAbertura.getCaixaAberturaUnicoId());
                ps.setString(6, registroUnicoId);
                ps.setInt(7, vr.getPrazoRecebimento().getPrazoRecebimentoId());
                // isTipo and isSituacaoPagamento are fixed at 1 for every row written here.
                ps.setInt(8, 1);
                ps.setInt(9, 1);
                ps.setString(10, vr.getNumeroTransacao());
                ps.setInt(11, indexVr);
                ps.setString(12, vr.getFormaRecebimento().gettBand());
                ps.setString(13, vr.getCnpjCredenciadora());
                ps.setString(14, vr.getFormaRecebimento().getCodigoNfe());
                ps.setInt(15, pessoaCreditoId);
                ps.executeUpdate();
                rs = ps.getGeneratedKeys();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ConexaoManager.fechar(ps, rs, con);
            }
        }
    }
    
    public static void estornarGiftCard(String registroUnicoId) {
        Connection con = null;
        PreparedStatement ps = null;
        // Matches every row inserted with this registroUnicoId, so all receipts of one operation
        // are cancelled together. When no row matches, nothing changes and no error is raised.
        String strSql = " UPDATE giftCardRecebimento SET isCancelado = 1 WHERE registroUnicoId = ? ";
        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setString(1, registroUnicoId);
            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, con);
        }
    }

    public static void atualizaContaPacotePagamentoUnicoId(int contaPagamentoId, String contaPagamentoUnicoId) {
        Connection con = null;
        PreparedStatement ps = null;
        // Targets contapacotepagamento, not the gift-card table, and finds the row by its numeric
        // id.
        String strSql = " UPDATE "
                + "		 contapacotepagamento "
                + "       SET "
                + "		 contaPacotePagamentoUnicoId = ?"
                + "	  WHERE "
                + "		 contaPacotePagamentoId = ?; ";
        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setString(1, contaPagamentoUnicoId);
            ps.setInt(2, contaPagamentoId);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, null, con);
        }
    }

}
