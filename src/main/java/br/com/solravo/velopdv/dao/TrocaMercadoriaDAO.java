/*
 * Provides static database access for merchandise exchanges. pesquisaTrocasRealizadas lists
 * movimentoObservacao rows with tipoMovimentacao 7, filtered by name and optional date bounds,
 * newest first, and maps each row to a TrocaRealizada. It opens its own local connection and
 * releases it before returning.
 */
package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.model.TrocaRealizada;
import br.com.solravo.velopdv.model.VendaProduto;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TrocaMercadoriaDAO {
    
    public static String salvarTroca(List<VendaProduto> itensSelecionados, String clienteTrocaUnicoId, String clienteTroca, String cpfCnpjClienteTroca, String totalSelecionado, String motivoTroca, String motivoTrocaId) throws SQLException{
        
        PreparedStatement pst = null;
        ResultSet rs = null;
        String strProdutoUnicoId = "";
        String strProdutoGradeUnicoId = "";
        String strValor = "";
        String strValorCusto = "";
        String strValorTotal = "";
        String strQtd = "";
        String strTipoProduto = "";
        String strIsControleEstoque = "";
        String strVendaPdvUnicoId = "";
        String strVendaPdvProdutoIndice = "";
        String strSerial = "";
        
        if (!strProdutoUnicoId.isEmpty()) {
        strProdutoUnicoId = strProdutoUnicoId.substring(0, strProdutoUnicoId.length() - 1);
        strProdutoGradeUnicoId = strProdutoGradeUnicoId.substring(0, strProdutoGradeUnicoId.length() - 1);
        strValor = strValor.substring(0, strValor.length() - 1);
        strValorCusto = strValorCusto.substring(0, strValorCusto.length() - 1);
        strValorTotal = strValorTotal.substring(0, strValorTotal.length() - 1);
        strQtd = strQtd.substring(0, strQtd.length() - 1);
        strTipoProduto = strTipoProduto.substring(0, strTipoProduto.length() - 1);
        strIsControleEstoque = strIsControleEstoque.substring(0, strIsControleEstoque.length() - 1);
        strVendaPdvUnicoId = strVendaPdvUnicoId.substring(0, strVendaPdvUnicoId.length() - 1);
        strVendaPdvProdutoIndice = strVendaPdvProdutoIndice.substring(0, strVendaPdvProdutoIndice.length() - 1);
        strSerial = strSerial.substring(0, strSerial.length() - 2);
        }
        
        return "";
    }
    
    /**
     * Empty dataInicial or dataFinal leaves that bound out of the query. Never returns null: on
     * any failure the caller gets the rows mapped so far, which may be an empty list.
     */
    public static List<TrocaRealizada> pesquisaTrocasRealizadas(String dataInicial, String dataFinal, String strChave){
        Connection con = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        List<TrocaRealizada> ret = new ArrayList<>();
        try {
            // The two optional date clauses are appended in the same order in which their values
            // are bound below, so the placeholders and the values stay aligned.
            String strSql = "SELECT "
                    + "         mo.pessoaNome as nomeRazaoSocial, "
                    + "         mo.valor as valorTotal, "
                    + "        mo.dataAtualizacao, "
                    + "         mo.horaAtualizacao, "
                    + "        mo.movimentoObservacaoUnicoId "
                    + "     FROM "
                    + "         movimentoObservacao mo "
                    + "     WHERE "
                    + "         mo.tipoMovimentacao = 7 "
                    + "     AND "
                    + "         mo.pessoaNome LIKE ? "
                    + ( dataInicial.equalsIgnoreCase("") ? "" : " AND mo.dataMovimento >= ? " )
                    + ( dataFinal.equalsIgnoreCase("") ? "" : " AND mo.dataMovimento <= ? " )
                    + "     ORDER BY "
                    + "         mo.dataMovimento DESC ";
            con = ConexaoManager.getConnexaoLocal();
            pst = con.prepareStatement(strSql);
            // p moves past each bound placeholder, so its position follows the clauses actually
            // appended. For example, with only dataFinal given, the name pattern is bound at 1 and
            // dataFinal at 2.
            int p = 1;
            // Each space becomes a wildcard, so "ana souza" becomes "%ana%souza%". That matches
            // any name containing both words in that order, with anything between them.
            pst.setString(p++, "%" + strChave.replaceAll(" ", "%") + "%");
            // Date bounds are bound as strings, so they are compared in whatever form the database
            // applies to dataMovimento against a text value.
            if (!dataInicial.equalsIgnoreCase("")) pst.setString(p++, dataInicial);
            if (!dataFinal.equalsIgnoreCase("")) pst.setString(p++, dataFinal);
            rs = pst.executeQuery();
            while (rs.next()) {
                // Each row becomes a new TrocaRealizada filled by column alias, so the aliases in
                // the SELECT must match these names.
                TrocaRealizada troca = new TrocaRealizada();
                troca.setNomeRazaoSocial(rs.getString("nomeRazaoSocial"));
                troca.setValorTotal(rs.getBigDecimal("valorTotal"));
                troca.setDataAtualizacao(rs.getString("dataAtualizacao"));
                troca.setHoraAtualizacao(rs.getString("horaAtualizacao"));
                troca.setMovimentoObservacaoUnicoId(rs.getString("movimentoObservacaoUnicoId"));
                ret.add(troca);
            }
        } catch (Exception e) {
            // Every exception is printed and swallowed, including a NullPointerException from a
            // null argument raised inside the try, so callers cannot tell an error from a search
            // with no matches.
            e.printStackTrace();
        } finally {
            // This runs on both success and failure, so the connection and statement are handed
            // back for release on every path.
            ConexaoManager.fechar(pst, rs, con);
        }
        return ret;
    }
}
