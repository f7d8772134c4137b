/*
 * Writes cash withdrawals and top-ups (sangria/suprimento) to caixasangriasuprimento, and lists
 * the active categories and cost centres. gravarSangriaSuprimento first inserts the row. Once the
 * database returns the generated key, a second update stamps a unique id built from that key and
 * the PDV id, and the same id is set on the object that is returned. The two list methods each
 * read one table in a fixed order. On error, the category list shows a dialog and returns what it
 * read so far, while the cost-centre list returns null.
 */
package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.dfe.util.Utilitarios;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.Categoria;
import br.com.solravo.velopdv.model.CentroCusto;
import br.com.solravo.velopdv.model.SangriaSuprimento;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class SangriaSuprimentoDAO {

    public static SangriaSuprimento gravarSangriaSuprimento(SangriaSuprimento sangriaSuprimento) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        // Date and time come from the database clock through CURDATE() and CURTIME(), not from the
        // object.
        String strSql = " INSERT INTO caixasangriasuprimento ("
                + "		valor, "
                + "		isSangriaSuprimento, "
                + "		observacao, "
                + "		dataLancamento, "
                + "		horaLancamento, "
                + "		isAberturaFechamento, "
                + "		elevaUsuarioId, "
                + "		caixaAberturaUnicoId,"
                + "		elevaEmpresaId,             caixaSangriaSuprimentoUnicoId)"
                + "	VALUES("
                + "		?, ?, ?, CURDATE(), CURTIME(), ?, ?, ?, ?, ?);";
        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql, Statement.RETURN_GENERATED_KEYS);
            ps.setBigDecimal(1, sangriaSuprimento.getValor());
            ps.setInt(2, sangriaSuprimento.getIsSangriaSuprimento());
            ps.setString(3, sangriaSuprimento.getObservacao());
            ps.setInt(4, sangriaSuprimento.getIsAberturaFechamento());
            ps.setInt(5, sangriaSuprimento.getUsuarioId());
            ps.setString(6, sangriaSuprimento.getCaixaAberturaUnicoId());
            ps.setInt(7, sangriaSuprimento.getEmpresaId());
            // The insert stores whatever unique id the object already carries, and
            // gravarCaixaSangriaSuprimentoUnicoId replaces it right after.
            ps.setString(8, sangriaSuprimento.getCaixaSangriaSuprimentoUnicoId());
            ps.executeUpdate();
            rs = ps.getGeneratedKeys();
            // The unique id is rebuilt only when a key was generated; otherwise the object keeps
            // its earlier value. The call runs before the finally block, so a second connection is
            // opened while this one is still held.
            if (rs.next()) {
                sangriaSuprimento.setCaixaSangriaSuprimentoUnicoId(gravarCaixaSangriaSuprimentoUnicoId(rs.getInt(1)));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
        // Returns the same instance that was passed in, updated in place.
        return sangriaSuprimento;
    }

    private static String gravarCaixaSangriaSuprimentoUnicoId(int caixasangriasuprimentoId) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String strSql = " UPDATE caixasangriasuprimento SET caixaSangriaSuprimentoUnicoId = ? WHERE caixaSangriaSuprimentoId = ?;";
        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            // The id is the generated key, a dot, then the PDV id from Global: key 57 on PDV 3
            // gives "57.3".
            ps.setString(1, caixasangriasuprimentoId + "." + Global.elevaPDV.getElevaPdvId());
            ps.setInt(2, caixasangriasuprimentoId);
            ps.executeUpdate();
            return caixasangriasuprimentoId + "." + Global.elevaPDV.getElevaPdvId();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
        // Reached only after an SQLException, in which case the caller stores an empty unique id
        // on the object.
        return "";
    }

    public static List<Categoria> listarCategorias() {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Categoria> ret = new ArrayList<Categoria>();

        try {
            con = ConexaoManager.getConnexaoLocal();
            // Keeps only active categories with isTipo 0, sorted by the composite id string.
            ps = con.prepareStatement(
                    " SELECT "
                    + "     *"
                    + " FROM "
                    + "     categoria c"
                    + " WHERE "
                    + "     isTipo = 0"
                    + " AND "
                    + "     isAtivo = 1"
                    + " ORDER BY "
                    + "     categoriacompletoid "
            );
            rs = ps.executeQuery();
            Categoria cat = null;
            while (rs.next()) {
                // Adiciono a lista de categorias
                cat = new Categoria();
                cat.setCategoriaId(rs.getInt("categoriaId"));
                cat.setCategoriaCompletoId(rs.getString("categoriaCompletoId"));
                cat.setCategoriaPaiId(rs.getInt("categoriaPaiId"));
                cat.setOrdem(rs.getInt("ordem"));
                cat.setExisteFilho(rs.getInt("existeFilho"));
                // The level is the count of '|' characters in categoriaCompletoId, halved with
                // integer division, minus one. Four separators give 4/2-1 = 1, five also give 1,
                // and two give 0. The name and that level are passed to Utilitarios.lpadTo with a
                // three-space filler.
                cat.setCategoria(Utilitarios.lpadTo(rs.getString("categoria"), ((rs.getString("categoriaCompletoId").length() - rs.getString("categoriaCompletoId").replaceAll("\\|", "").length()) / 2) - 1, "   "));
                ret.add(cat);
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, "Erro ao listar as categorias", "Atenção", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
        return ret;
    }

    public static List<CentroCusto> listarCentroCusto() {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String strSql = "   SELECT "
                + "      *"
                + "  FROM "
                + "      centroCusto"
                + "  WHERE "
                + "      isAtivo = 1"
                + "  ORDER BY "
                + "      centroCusto ASC ";
        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            rs = ps.executeQuery();
            List<CentroCusto> lista = new ArrayList<CentroCusto>();
            CentroCusto retornoSugestao;
            while (rs.next()) {
                // Each row becomes a CentroCusto built from its id and name only, and any other
                // columns selected by * are ignored.
                retornoSugestao = new CentroCusto(rs.getInt("centroCustoId"), rs.getString("centroCusto"));
                lista.add(retornoSugestao);
            }
            return lista;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
        // Reached only after an SQLException, so callers get null on error but an empty list when
        // no cost centre is active.
        return null;
    }

}
