/*
 * Reads the data shown by the touch-screen layout: the product groups that have active products in
 * a company, then the products of the chosen group with the price to charge today. Both queries
 * join produto with produtoempresa for the given company and keep only active links. Errors are
 * logged and the list built so far is returned, so an empty list can mean either no data or a
 * failure.
 */
package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.GrupoProdutoTouch;
import br.com.solravo.velopdv.model.Produto;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Acesso aos dados do layout Touch.
 */
public class TouchDAO {

    /** Lista os grupos (produtos ativos na empresa) que possuem categoria, sem duplicatas. */
    public static List<GrupoProdutoTouch> listarGrupos(int elevaEmpresaId) {
        List<GrupoProdutoTouch> ret = new ArrayList<>();
        // DISTINCT works on the pair of id and name, and groups with a null or empty name are left
        // out, so products without a group never appear.
        final String sql = "SELECT DISTINCT p.produtoGrupoId, p.grupo "
                + "  FROM produto p "
                + " INNER JOIN produtoempresa pe ON p.produtoId = pe.produtoId "
                + "AND pe.elevaEmpresaId = ? "
                + " WHERE pe.isAtivo = 1 "
                + "AND p.grupo IS NOT NULL AND p.grupo <> '' "
                + " ORDER BY p.grupo";

        try (Connection con = ConexaoManager.getConnexaoLocal();
                PreparedStatement pst = con.prepareStatement(sql)) {
            pst.setInt(1, elevaEmpresaId);
            try (ResultSet rs = pst.executeQuery()) {
                while (rs.next()) {
                    ret.add(new GrupoProdutoTouch(rs.getInt("produtoGrupoId"),
                            rs.getString("grupo")));
                }
            }
        } catch (Exception e) {
            VeloLog.logErro("Erro ao listar grupos do layout Touch", e);
        }
        return ret;
    }

    /**
     * Lista os produtos ativos de um grupo. O preco ja considera promocao.
     */
    public static List<Produto> listarProdutosPorGrupo(int elevaEmpresaId, int produtoGrupoId) {
        List<Produto> ret = new ArrayList<>();
        // The promotional price applies when isPromocao is 1, when today lies in the promotion
        // date range, or when isPromocaoSemana contains today's WEEKDAY digit (0 for Monday); e.g.
        // "05" matches on a Monday, but a promotional price of 0 still falls back to precoVenda.
        // The list is cut at 300 products in name order.
        final String sql = "SELECT p.produtoId, p.produto, p.codBarras, p.urlImagem, "
                + "       IF(pe.isPromocao = 1 OR CURDATE() BETWEEN pe.dataPromocaoInicial AND pe.dataPromocaoFinal "
                + "          OR pe.isPromocaoSemana LIKE CONCAT('%', WEEKDAY(CURDATE()), '%'), "
                + "          IF(pe.precoPromocao > 0, pe.precoPromocao, pe.precoVenda), pe.precoVenda) AS precoVenda "
                + "  FROM produto p "
                + " INNER JOIN produtoempresa pe ON p.produtoId = pe.produtoId "
                + "AND pe.elevaEmpresaId = ? "
                + " WHERE pe.isAtivo = 1 AND p.produtoGrupoId = ? "
                + " ORDER BY p.produto "
                + " LIMIT 300";

        try (Connection con = ConexaoManager.getConnexaoLocal();
                PreparedStatement pst = con.prepareStatement(sql)) {
            pst.setInt(1, elevaEmpresaId);
            pst.setInt(2, produtoGrupoId);
            try (ResultSet rs = pst.executeQuery()) {
                while (rs.next()) {
                    Produto p = new Produto();
                    p.setProdutoId(rs.getInt("produtoId"));
                    p.setProduto(rs.getString("produto"));
                    p.setCodBarras(rs.getString("codBarras"));
                    p.setUrlImagem(rs.getString("urlImagem"));
                    // The precoVenda alias already holds the chosen price, so the field gets the
                    // promotional price when one applies.
                    p.precoVenda = rs.getBigDecimal("precoVenda");
                    ret.add(p);
                }
            }
        } catch (Exception e) {
            VeloLog.logErro("Erro ao listar produtos do grupo no layout Touch", e);
        }
        return ret;
    }
}
