/*
 * Reads users and their per-company permissions from the local database and turns the rows into
 * ElevaUsuario objects. login and verificaUsuarioSuporte store their result in the shared
 * Global.usuarioConectado. getUsuario and getUsuarioCartao return a new object and leave Global
 * untouched. Each lookup that finds a registered user then calls getPermissaoUsuario, which fills
 * the permission fields and the blocked PDV functions, so that call must come after
 * setElevaGrupoAcessoId. Each method opens its own connection and closes it in finally, and caught
 * SQL errors become false, null or an empty list.
 */
package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.ElevaUsuario;
import br.com.solravo.velopdv.model.ElevaUsuarioPermissaoEmpresa;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UsuarioDAO {

    /**
     * Returns true when a registered user matches, or else when the support access matches; on a
     * match Global.usuarioConectado holds the user. The typed name is checked against both the
     * usuario and emailUsuario columns. The password is hashed with MySQL MD5 inside the query,
     * and only active users with system access pass. Any exception leaves the result false.
     */
    public boolean login(String usuario, String senha, int idEmpresa) {
        ResultSet rs = null;
        PreparedStatement pst = null;
        Connection con = null;
        boolean ret = false;

        try {
            String sqlLogin
                    = "SELECT "
                    + "     elevaUsuarioId, "
                    + "     nomeUsuario, "
                    + "     emailUsuario, "
                    + "     isAtivo, "
                    + "     isAcessoSistema, "
                    + "     cadastroCaixaId, "
                    + "     elevaGrupoAcessoId "
                    + " FROM "
                    + "     elevausuario "
                    + " WHERE "
                    + "     isAtivo = 1 "
                    + " AND "
                    + "     isAcessoSistema = 1 "
                    + " AND "
                    + "     (usuario = ? OR emailUsuario = ? ) "
                    + " AND "
                    + "     senha = MD5(?) "
                    + " AND "
                    + "     arrEmpresas REGEXP ? ";
            con = ConexaoManager.getConnexaoLocal();
            pst = con.prepareStatement(sqlLogin);
            pst.setString(1, usuario);
            pst.setString(2, usuario);
            pst.setString(3, senha);
            // The company filter uses the global company, not idEmpresa. The pattern only matches
            // the id as a whole number inside arrEmpresas: for id 5 it becomes
            // (^|[^0-9])5([^0-9]|$), which matches "3,5,12" but not "15,25".
            pst.setString(4, "(^|[^0-9])" + Global.elevaEmpresa.getEmpresaId() + "([^0-9]|$)");

            rs = pst.executeQuery();

            if (rs.next()) {
                // The stored login is the value the user typed, which may be the e-mail rather
                // than the usuario column.
                Global.usuarioConectado = new ElevaUsuario(rs.getInt("elevaUsuarioId"),
                        rs.getString("nomeUsuario"),
                        rs.getString("emailUsuario"),
                        rs.getInt("isAtivo"),
                        rs.getInt("isAcessoSistema"),
                        usuario);

                Global.usuarioConectado.setCadastroCaixaId(rs.getInt("cadastroCaixaId"));
                Global.usuarioConectado.setElevaGrupoAcessoId(rs.getInt("elevaGrupoAcessoId"));
                // Needs the group id set on the line above, because getPermissaoUsuario loads the
                // blocked functions by that group.
                getPermissaoUsuario(Global.usuarioConectado, idEmpresa);
                ret = true;
            } else {
                // Sem usuário cadastrado: tenta o acesso de suporte
                ret = verificaUsuarioSuporte(usuario, senha, idEmpresa);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            VeloLog.logErro(pst, ex);
        } finally {
            ConexaoManager.fechar(pst, rs, con);
        }
        return ret;
    }

    /**
     * Copies each permission row for this user and company into the matching field of usuario,
     * chosen by permission id. Ids outside 1 to 7 are ignored, and fields with no row keep their
     * previous values. valor is text: ids 2 and 3 parse it as BigDecimal, the rest as int. A null
     * or non-numeric valor, except for id 7, throws and ends the loop, so later rows are skipped,
     * but the blocked functions are still loaded afterwards.
     */
    public void getPermissaoUsuario(ElevaUsuario usuario, int empresaId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection con = null;
        String strSql
                = " SELECT "
                + "     DISTINCT(elevaUsuarioPermissaoId) as elevaUsuarioPermissaoId, "
                + "     valor "
                + " FROM "
                + "     elevausuariopermissaoempresa "
                + " WHERE "
                + "     elevaUsuarioId = ? "
                + " AND "
                + "     elevaEmpresaId = ? ";

        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setInt(1, usuario.getUsuarioId());
            ps.setInt(2, empresaId);
            rs = ps.executeQuery();
            while (rs.next()) {
                // Ids de permissão: 1 cancelar produto, 2 desconto, 3 acréscimo, 4 cancelar venda,
                // 5 venda sem estoque, 6 vendedor, 7 acesso ao recebimento
                switch (rs.getInt("elevaUsuarioPermissaoId")) {
                    case 1:
                        usuario.setIsCancelarProduto(Integer.parseInt(rs.getString("valor")));
                        break;
                    case 2:
                        usuario.setDesconto(new BigDecimal(rs.getString("valor")));
                        break;
                    case 3:
                        usuario.setAcrescimo(new BigDecimal(rs.getString("valor")));
                        break;
                    case 4:
                        usuario.setIsCancelarVenda(Integer.parseInt(rs.getString("valor")));
                        break;
                    case 5:
                        usuario.setIsLiberarVendaEstoqueInsuficiente(Integer.parseInt(rs.getString("valor")));
                        break;
                    case 6:
                        usuario.setIsVendedor(Integer.parseInt(rs.getString("valor")));
                        break;
                    case 7:
                        // A null valor for this permission defaults to 1 instead of throwing.
                        usuario.setIsAcessoRecebimentoPDV(Integer.parseInt(rs.getString("valor") == null ? "1" : rs.getString("valor")));
                        break;
                }
            }
        } catch (Exception e) {
            VeloLog.logErro(ps, e);
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }

        // Sits outside the try, so it runs even when the permission query fails; it sets the
        // blocked-function set from the user's access group.
        usuario.setFuncoesPdvBloqueadas(GrupoAcessoPermissaoDAO.carregarFuncoesBloqueadas(usuario.getElevaGrupoAcessoId()));
    }

    /**
     * Método responsável por verificar se os parâmetros passado correspondem a
     * um registro na tabela elevaUsuarioPermissaoEmpresa do banco local
     */
    public List<ElevaUsuarioPermissaoEmpresa> verificaParametrosUsuarioEmpresa(String elevaUsuarioPermissaoId, String usuario, String senha, String empresaId, String veloId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<ElevaUsuarioPermissaoEmpresa> listaParams = new ArrayList<>();
        Connection con = null;
        String strSql
                = "   SELECT "
                + "     eu.elevaUsuarioId "
                + "     ,ep.elevaUsuarioPermissaoId "
                + "     ,ep.valor "
                + " FROM "
                + "     elevausuario eu "
                + " INNER JOIN "
                + "     elevausuariopermissaoempresa ep ON ep.elevaUsuarioId = eu.elevaUsuarioId "
                + " WHERE "
                + "     ep.elevaEmpresaId = ? "
                + " AND "
                + "     ep.elevaUsuarioPermissaoId = ? "
                + " AND "
                + "     eu.senha = MD5(?) ";
        if (!usuario.equalsIgnoreCase("")) {
            strSql += " AND      eu.usuario = ?";
        }

        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setString(1, empresaId);
            ps.setString(2, elevaUsuarioPermissaoId);
            ps.setString(3, senha);
            // Placeholder 4 exists only when the clause was appended above, so both checks must
            // stay in step or the parameter count will not match the SQL.
            if (!usuario.equalsIgnoreCase("")) {
                ps.setString(4, usuario);
            }

            rs = ps.executeQuery();
            while (rs.next()) {
                ElevaUsuarioPermissaoEmpresa parametro
                        = new ElevaUsuarioPermissaoEmpresa(
                                rs.getInt("elevaUsuarioPermissaoId"),
                                rs.getString("valor"),
                                rs.getInt("elevaUsuarioId"));
                listaParams.add(parametro);
            }
        } catch (SQLException e) {
            VeloLog.logErro(ps, e);
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
        return listaParams;
    }

    /**
     * Looks up an active user by login or e-mail plus password and returns a new ElevaUsuario with
     * permissions for idEmpresa, without touching Global. Unlike login, it does not require
     * isAcessoSistema = 1 or the company in arrEmpresas, and it never falls back to the support
     * access. Returns null when nothing matches or the query fails.
     */
    public ElevaUsuario getUsuario(String usuario, String senha, int idEmpresa) {
        ResultSet rs = null;
        PreparedStatement pst = null;
        Connection con = null;
        ElevaUsuario ret = null;

        try {
            String sqlLogin
                    = "SELECT elevaUsuarioId, nomeUsuario, emailUsuario, isAtivo, isAcessoSistema, cadastroCaixaId, elevaGrupoAcessoId FROM elevausuario WHERE isAtivo = 1 AND (usuario = ? OR emailUsuario = ? ) AND senha = MD5(?)";
            con = ConexaoManager.getConnexaoLocal();
            pst = con.prepareStatement(sqlLogin);
            pst.setString(1, usuario);
            pst.setString(2, usuario);
            pst.setString(3, senha);
            rs = pst.executeQuery();
            if (rs.next()) {
                ret = new ElevaUsuario(rs.getInt("elevaUsuarioId"),
                        rs.getString("nomeUsuario"),
                        rs.getString("emailUsuario"),
                        rs.getInt("isAtivo"),
                        rs.getInt("isAcessoSistema"),
                        usuario);
                ret.setCadastroCaixaId(rs.getInt("cadastroCaixaId"));
                ret.setElevaGrupoAcessoId(rs.getInt("elevaGrupoAcessoId"));
                getPermissaoUsuario(ret, idEmpresa);
            }
        } catch (Exception ex) {
            VeloLog.logErro(pst, ex);
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(pst, rs, con);
        }
        return ret;
    }

    /**
     * Finds an active user by the cartaoAutorizacao value alone, with no password, and returns it
     * with permissions for idEmpresa. The login name comes from the row here, not from input.
     * Returns null when no card matches or on error.
     */
    public ElevaUsuario getUsuarioCartao(String cartao, int idEmpresa) {
        ResultSet rs = null;
        PreparedStatement pst = null;
        Connection con = null;
        ElevaUsuario ret = null;

        try {
            String sqlLogin
                    = "SELECT elevaUsuarioId, usuario, nomeUsuario, emailUsuario, isAtivo, isAcessoSistema, cadastroCaixaId, elevaGrupoAcessoId FROM elevausuario WHERE isAtivo = 1 AND cartaoAutorizacao = ? ";
            con = ConexaoManager.getConnexaoLocal();
            pst = con.prepareStatement(sqlLogin);
            pst.setString(1, cartao);
            rs = pst.executeQuery();
            if (rs.next()) {
                ret = new ElevaUsuario(rs.getInt("elevaUsuarioId"),
                        rs.getString("nomeUsuario"),
                        rs.getString("emailUsuario"),
                        rs.getInt("isAtivo"),
                        rs.getInt("isAcessoSistema"),
                        rs.getString("usuario"));
                ret.setCadastroCaixaId(rs.getInt("cadastroCaixaId"));
                ret.setElevaGrupoAcessoId(rs.getInt("elevaGrupoAcessoId"));
                getPermissaoUsuario(ret, idEmpresa);
            }
        } catch (Exception ex) {
            VeloLog.logErro(pst, ex);
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(pst, rs, con);
        }
        return ret;
    }

    /**
     * Método que verifica o usuário de suporte
     *
     * @return true(usuário de suporte) false(não é um usuário de suporte)
     */
    public boolean verificaUsuarioSuporte(String usuario, String senha, int idEmpresa) {
        ResultSet rs = null;
        PreparedStatement pst = null;
        Connection con = null;
        boolean ret = false;

        try {
            String sqlLogin
                    = "SELECT "
                    + "     99 as elevaUsuarioId, "
                    + "     'Suporte' as nomeUsuario, "
                    + "     'Suporte' as emailUsuario, "
                    + "     1 as isAtivo, "
                    + "     1 as isAcessoSistema, "
                    + "     0 as cadastroCaixaId "
                    + " FROM "
                    + "     elevaEmpresa ee "
                    + " INNER JOIN "
                    + "     elevaPdv ep ON ee.elevaEmpresaId = ep.elevaEmpresaId"
                    + " WHERE "
                    + "     ep.elevaPdvId = ? "
                    + " AND "
                    + "     (ee.veloId = ? OR ee.cnpj = ?) "
                    + " AND "
                    + "     (ee.veloId + DATE_FORMAT(CURDATE(),\"%d%m\")) = ? ";
            con = ConexaoManager.getConnexaoLocal();
            pst = con.prepareStatement(sqlLogin);
            // The PDV id comes from Global.elevaPDV, so that object must be loaded before login
            // reaches this point.
            pst.setInt(1, Global.elevaPDV.getElevaPdvId());
            pst.setString(2, usuario);
            pst.setString(3, usuario);
            // In MySQL, + adds numerically: DATE_FORMAT gives "0503" on 5 March, so veloId 1200
            // expects senha "1703".
            pst.setString(4, senha);

            rs = pst.executeQuery();
            if (rs.next()) {
                // Here the typed usuario, a veloId or cnpj, becomes the user's login.
                Global.usuarioConectado = new ElevaUsuario(rs.getInt("elevaUsuarioId"),
                        rs.getString("nomeUsuario"),
                        rs.getString("emailUsuario"),
                        rs.getInt("isAtivo"),
                        rs.getInt("isAcessoSistema"),
                        usuario);

                Global.usuarioConectado.setCadastroCaixaId(rs.getInt("cadastroCaixaId"));

                // Permissions are set directly here. getPermissaoUsuario is not called and no
                // access group is set, so no blocked-function set is loaded for this user.
                Global.usuarioConectado.setIsCancelarProduto(1);
                Global.usuarioConectado.setDesconto(new BigDecimal(100));
                Global.usuarioConectado.setAcrescimo(new BigDecimal(100));
                Global.usuarioConectado.setIsCancelarVenda(1);
                Global.usuarioConectado.setIsLiberarVendaEstoqueInsuficiente(1);
                Global.usuarioConectado.setIsVendedor(0);

                // Nothing in this class sets it back to false.
                Global.isUsuarioSuporte = true;

                ret = true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            VeloLog.logErro(pst, ex);
        } finally {
            ConexaoManager.fechar(pst, rs, con);
        }
        return ret;
    }
}
