/*
 * Data access for a point-of-sale cash register session: opening, closing, balances and a
 * statement of movements, all run as SQL against the local database connection from
 * ConexaoManager. Each public method opens its own connection, binds parameters, logs the
 * statement through VeloLog and closes everything in a finally block. On error it logs and returns
 * null, an empty or partial list, or zero instead of throwing. Sessions are linked across tables
 * by a text key, caixaAberturaUnicoId, built from the generated row id and the PDV id right after
 * an opening is inserted. That key is then the filter for totals, closing records and the movement
 * listing.
 */
package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.enums.TipoLancamento;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.CaixaAbertura;
import br.com.solravo.velopdv.model.FechamentoCaixaRecebimento;
import br.com.solravo.velopdv.model.LancamentoCaixa;
import br.com.solravo.velopdv.model.PacotePagamento;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * All members are static and the class keeps no state of its own; the PDV and the connected user
 * come from Global.
 */
public class CaixaDAO {

    public static CaixaAbertura gravarAberturaCaixa(CaixaAbertura caixaAbertura) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String strSql
                = " INSERT INTO caixaabertura "
                + "\t\t(dataAbertura, "
                + "\t\thoraAbertura, "
                + "\t\televaEmpresaId, "
                + "\t\televaUsuarioId, "
                + "\t\tobservacao, "
                + "\t\televaPdvId) "
                + "\tVALUES(\t\t"
                + "?, ?, ?, ?, ?, ?);";
        try {
            con = ConexaoManager.getConnexaoLocal();
            // RETURN_GENERATED_KEYS is needed so getGeneratedKeys below yields the new
            // caixaAberturaId that the unique id is built from.
            ps = con.prepareStatement(strSql, Statement.RETURN_GENERATED_KEYS);
            // The date goes in as text formatted by Global.gravaData, so the column receives
            // whatever layout that formatter produces.
            ps.setString(1, Global.gravaData.format(caixaAbertura.getDataAbertura()));
            ps.setString(2, caixaAbertura.getHoraAbertura());
            ps.setInt(3, caixaAbertura.getEmpresaId());
            ps.setInt(4, caixaAbertura.getUsuarioId());
            ps.setString(5, caixaAbertura.getObservacao());
            ps.setInt(6, caixaAbertura.getElevaPdvId());
            VeloLog.logSql(ps);
            ps.executeUpdate();

            rs = ps.getGeneratedKeys();

            if (rs.next()) {
                // The update runs on a separate connection while this statement and connection are
                // still open, and it is not wrapped in a shared transaction.
                caixaAbertura.setCaixaAberturaUnicoId(gravarCaixaUnicoId(rs.getInt(1)));
            } else {
                return null;
            }
            return caixaAbertura;
        } catch (Exception e) {
            e.printStackTrace();
            VeloLog.logErro("Erro ao gravar a abertura de caixa", e);
            return null;
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
    }

    /**
     * Builds the session key as "<generated id>.<PDV id>" and writes it onto the row just
     * inserted. For example, id 57 on PDV 3 gives "57.3". The PDV id comes from Global.elevaPDV,
     * not from the CaixaAbertura that was inserted.
     */
    private static String gravarCaixaUnicoId(int aberturaCaixaId) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String strSql = " UPDATE caixaabertura SET caixaAberturaUnicoId = ? WHERE caixaAberturaId = ?;";
        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            // The same concatenation is repeated in the return, so the stored value and the
            // returned value match.
            ps.setString(1, aberturaCaixaId + "." + Global.elevaPDV.getElevaPdvId());
            ps.setInt(2, aberturaCaixaId);
            VeloLog.logSql(ps);
            ps.executeUpdate();
            return aberturaCaixaId + "." + Global.elevaPDV.getElevaPdvId();
        } catch (SQLException e) {
            VeloLog.logErro("Erro ao atualizar o caixaaberturaunicoid da abertura de caixa", e);
            e.printStackTrace();
            // On a database error the caller gets an empty string, and gravarAberturaCaixa still
            // returns the object with that empty id.
            return "";
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
    }

    /**
     * Finds the open session for the current PDV. Returns null when there is none or the query
     * fails.
     */
    public static CaixaAbertura verificaCaixaAberto() {
        // For user id 99 no query runs, and a fixed record with id "0", the current date and
        // "00:00:00" is returned instead.
        if (Global.usuarioConectado.getUsuarioId() == 99) {
            return new CaixaAbertura("0", new Date(), "00:00:00", "Caixa Usuario Suporte");
        } else {
            Connection con = null;
            PreparedStatement ps = null;
            ResultSet rs = null;
            // isSituacao = 0 marks a session still open. gravarFechamentoCaixa sets it to 1.
            // Ordering by id descending lets the newest open session win if several exist.
            String strSql
                    = "  SELECT\n"
                    + "     *\n"
                    + "  FROM\n"
                    + "     caixaAbertura \n"
                    + "  WHERE\n"
                    + "     isSituacao = 0 \n"
                    + " AND\n"
                    + "     elevaPdvId = ? \n"
                    + "  ORDER BY\n"
                    + "     caixaAberturaId DESC";
            CaixaAbertura caixaAbertura = null;
            try {
                con = ConexaoManager.getConnexaoLocal();
                ps = con.prepareStatement(strSql);
                ps.setInt(1, Global.elevaPDV.getElevaPdvId());
                VeloLog.logSql(ps);
                rs = ps.executeQuery();
                if (rs.next()) {
                    // Only the first row is read, and only the unique id, opening date, hour and
                    // note are copied. Company, user and PDV ids stay unset on the returned
                    // object.
                    caixaAbertura = new CaixaAbertura(rs.getString("caixaAberturaUnicoId"), rs.getDate("dataAbertura"),
                            rs.getString("horaAbertura"), rs.getString("observacao"));
                }
            } catch (Exception e) {
                VeloLog.logErro("Erro ao verificar o caixa aberto", e);
                e.printStackTrace();
                return caixaAbertura;
            } finally {
                ConexaoManager.fechar(ps, rs, con);
            }
            return caixaAbertura;
        }
    }

    /**
     * Builds the closing breakdown, one entry per payment form with the amount received in this
     * session. The cash form also gets the net of sangria and suprimento added, normally the value
     * from verificaSangriaSuprimento.
     */
    public static List<FechamentoCaixaRecebimento> formaRecebimentoFechamentoCaixa(String caixaAberturaUnicoId, BigDecimal totalSangriaSuprimento) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        // The inner UNION ALL sums account payments, non-cancelled sale receipts and non-cancelled
        // gift card receipts separately per form. The outer GROUP BY then adds the three partial
        // sums into one row per form.
        String strSql = " SELECT SUM(valor) AS valor,\t   formaRecebimentoId,\t   formaRecebimento\n"
                + "       FROM (\t   \t\t\n"
                + "             SELECT\n"
                + "                  IFNULL(SUM(cpp.valor),0) AS valor,\n"
                + "                  f.formaRecebimentoId,\n"
                + "                  f.formaRecebimento\n"
                + "              FROM\n"
                + "                  contapacotepagamento cpp\n"
                + "             INNER JOIN \t\t\n"
                + "\t\t    formaRecebimento f  ON cpp.formaRecebimentoId = f.formaRecebimentoId \n"
                + "               WHERE\n"
                + "                  cpp.caixaAberturaUnicoId = ?\n"
                + "              GROUP BY \n"
                + "                   f.formaRecebimentoId\n"
                + "\n"
                + "              UNION ALL\n"
                + "\n"
                + "              SELECT\n"
                + "                  IFNULL(SUM(vr.valorRecebido),0) AS valor,\n"
                + "                  f.formaRecebimentoId, \t\t\n"
                + "\t\t    f.formaRecebimento\n"
                + "              FROM \t\t\n"
                + "\t\t    vendarecebimento vr\n"
                + "             INNER JOIN \t\t\n"
                + "\t\t    formaRecebimento f  ON vr.formaRecebimentoId = f.formaRecebimentoId AND vr.isCancelado = 0\n"
                + "              WHERE\t                     \n"
                + "\t                     vr.caixaAberturaUnicoId = ?\n"
                + "\t\t\t     AND\n"
                + "                  vr.isCancelado = 0\n"
                + "             GROUP BY \n"
                + "                   f.formaRecebimentoId\n"
                + "             \n"
                + "             UNION ALL\n"
                + "\n"
                + "             SELECT\n"
                + "                  IFNULL(SUM(gcr.valorRecebido),0) AS valor,\n"
                + "                  f.formaRecebimentoId, \t\t\n"
                + "\t\t    f.formaRecebimento\n"
                + "              FROM \t\t\n"
                + "\t\t    giftCardRecebimento gcr\n"
                + "             INNER JOIN \t\t\n"
                + "\t\t    formaRecebimento f  ON gcr.formaRecebimentoId = f.formaRecebimentoId AND gcr.isCancelado = 0\n"
                + "              WHERE\t                     \n"
                + "\t                     gcr.caixaAberturaUnicoId = ?\n"
                + "\t\t\t     AND\n"
                + "                  gcr.isCancelado = 0\n"
                + "             GROUP BY \n"
                + "                   f.formaRecebimentoId\n"
                + "         ) AS g \n"
                + "       GROUP BY formaRecebimentoId";
        List<FechamentoCaixaRecebimento> lista = new ArrayList<>();
        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            // The same session key fills all three placeholders, one per inner block, in order.
            ps.setString(1, caixaAberturaUnicoId);
            ps.setString(2, caixaAberturaUnicoId);
            ps.setString(3, caixaAberturaUnicoId);
            VeloLog.logSql(ps);
            rs = ps.executeQuery();
            BigDecimal valor;
            boolean isTemDinheiro = false;
            while (rs.next()) {
                // Form id 1 is the one adjusted by the sangria/suprimento net. For example, sales
                // 200 plus account payments 50 plus a net of 70 gives 320.
                if (rs.getInt("formaRecebimentoId") == 1) {
                    valor = rs.getBigDecimal("valor").add(totalSangriaSuprimento);
                    isTemDinheiro = true;
                } else {
                    valor = rs.getBigDecimal("valor");
                }
                FechamentoCaixaRecebimento formaRecebimento = new FechamentoCaixaRecebimento();
                formaRecebimento.setFormaRecebimentoId(rs.getInt("formaRecebimentoId"));
                formaRecebimento.setFormaRecebimento(rs.getString("formaRecebimento"));
                // Both the register value and the operator value start from the same computed
                // amount.
                formaRecebimento.setValorCaixa(valor);
                formaRecebimento.setValorOperador(valor);
                lista.add(formaRecebimento);
            }

            //Verifico se o caso é pegar sangria em um caixa em que o usuario não recebeu nada em dinheiro
            if (!isTemDinheiro && totalSangriaSuprimento.compareTo(BigDecimal.ZERO) == 1) {
                FechamentoCaixaRecebimento formaRecebimento = new FechamentoCaixaRecebimento();
                formaRecebimento.setFormaRecebimentoId(1);
                formaRecebimento.setFormaRecebimento("Dinheiro");
                formaRecebimento.setValorCaixa(totalSangriaSuprimento);
                formaRecebimento.setValorOperador(totalSangriaSuprimento);
                lista.add(formaRecebimento);
            }
        } catch (Exception e) {
            VeloLog.logErro("Erro ao listar as formas de recebimento do fechamento de caixa", e);
            e.printStackTrace();
            // If the loop fails part-way, the rows already added are returned.
            return lista;
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
        return lista;
    }

    /**
     * Returns the suprimento total minus the sangria total for a session. For example, suprimento
     * 100 and sangria 30 give 70. The result is negative when more was withdrawn than added.
     */
    public static BigDecimal verificaSangriaSuprimento(String caixaAberturaUnicoId) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        // isSangriaSuprimento = 0 counts as sangria and 1 as suprimento. Rows are not filtered on
        // isAberturaFechamento, so opening and closing entries are included. IFNULL turns a
        // session with no entries into 0 rather than null.
        String strSql
                = "  SELECT\n"
                + "     IFNULL((SELECT SUM(valor) FROM caixasangriasuprimento WHERE caixaAberturaUnicoId = ? AND isSangriaSuprimento = 0), 0) AS totalSangria,\n"
                + "     IFNULL((SELECT SUM(valor) FROM caixasangriasuprimento WHERE caixaAberturaUnicoId = ? AND isSangriaSuprimento = 1), 0) AS totalSuprimento\n"
                + " FROM\n"
                + "     caixaAbertura \n"
                + " WHERE\n"
                + "     caixaAberturaUnicoId = ? ";
        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setString(1, caixaAberturaUnicoId);
            ps.setString(2, caixaAberturaUnicoId);
            ps.setString(3, caixaAberturaUnicoId);
            VeloLog.logSql(ps);
            rs = ps.executeQuery();
            if (rs.next()) {
                // Three placeholders take the same key: two for the subqueries and one for the
                // outer WHERE.
                return rs.getBigDecimal("totalSuprimento").subtract(rs.getBigDecimal("totalSangria"));
            }
        } catch (Exception e) {
            VeloLog.logErro("Erro ao verificar sangria e suprimento do fechamento de caixa", e);
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
        return BigDecimal.ZERO;
    }

    /**
     * Marks the session closed and then records the per-form closing amounts. Returns the same
     * object, or null if the update throws.
     */
    public static CaixaAbertura gravarFechamentoCaixa(CaixaAbertura caixaAbertura) {
        Connection con = null;
        PreparedStatement ps = null;
        String strSql
                = " UPDATE \n"
                + "         caixaabertura "
                + "       SET \n"
                + "        dataFechamento = ?, "
                + "         horaFechamento = ?, \n"
                + "\t    observacaoFechamento = ?, "
                + "         elevaUsuarioFechamentoId = ?, \n"
                + "\t    isSituacao = 1 \n"
                + "\tWHERE "
                + "         caixaAberturaUnicoId = ? ";
        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setString(1, Global.gravaData.format(caixaAbertura.getDataFechamento()));
            ps.setString(2, caixaAbertura.getHoraFechamento());
            ps.setString(3, caixaAbertura.getObservacaoFechamento());
            // The closing user column is filled from getUsuarioId() on the object passed in.
            ps.setInt(4, caixaAbertura.getUsuarioId());
            ps.setString(5, caixaAbertura.getCaixaAberturaUnicoId());
            VeloLog.logSql(ps);
            ps.executeUpdate();

            // Runs after the update and on its own connection. Its boolean result is not checked
            // here.
            gravarFormaFechamentoCaixa(caixaAbertura);

            return caixaAbertura;
        } catch (Exception e) {
            VeloLog.logErro("Erro ao gravar o fechamento de caixa: " + caixaAbertura.getCaixaAberturaUnicoId(), e);
            e.printStackTrace();
            return null;
        } finally {
            ConexaoManager.fechar(ps, con);
        }
    }

    /**
     * Writes one caixafechamento row per entry from getFormaRecebimento(), keyed by the session
     * id. A null or empty list returns true without opening a connection.
     */
    private static boolean gravarFormaFechamentoCaixa(CaixaAbertura caixaAbertura) {
        Connection con = null;
        PreparedStatement ps = null;
        try {
            if (caixaAbertura.getFormaRecebimento() != null && !caixaAbertura.getFormaRecebimento().isEmpty()) {
                String strSql
                        = " INSERT INTO caixafechamento "
                        + "\t\t(valor, "
                        + "\t\tvalorInformado, "
                        + "\t\tformaRecebimentoId, "
                        + "\t\tcaixaAberturaUnicoId) "
                        + "\t  VALUES(?, ?, ?, ?)";
                con = ConexaoManager.getConnexaoLocal();
                ps = con.prepareStatement(strSql);
                // Parameters are rebound and added to a batch for each entry, so all rows go out
                // in a single executeBatch call.
                for (FechamentoCaixaRecebimento em : caixaAbertura.getFormaRecebimento()) {
                    ps.setBigDecimal(1, em.getValorCaixa());
                    ps.setBigDecimal(2, em.getValorOperador());
                    ps.setInt(3, em.getFormaRecebimentoId());
                    ps.setString(4, caixaAbertura.getCaixaAberturaUnicoId());
                    ps.addBatch();
                }
                ps.executeBatch();
            }
            return true;
        } catch (SQLException e) {
            VeloLog.logErro("Erro ao gravar as formas do fechamento de caixa: "
                    + caixaAbertura.getCaixaAberturaUnicoId(), e);
            e.printStackTrace();
            // Only SQLException is caught here. False means the batch or connection failed.
            return false;
        } finally {
            ConexaoManager.fechar(ps, con);
        }
    }

    /**
     * Returns the movement statement, either for one session (tipoPesquisa 0) or for a date range
     * (any other value). It merges five sources: account payments, sale receipts, manual
     * sangria/suprimento, opening lines and closing lines. Rows are sorted newest first.
     */
    public static List<LancamentoCaixa> listarResumoCaixa(int tipoPesquisa, //0 -> Caixa aberto, 1 -> Data de caixa
            String caixaAberturaUnicoId, String dataInicial, String dataFinal, boolean isSomenteDinheiro) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String strSql
                = " SELECT \n"
                + "             valor,\n"
                + "             descricao,\n"
                + "             DATE_FORMAT(dataLancamento,'%d/%m/%Y') as dataFormatada,\n"
                + "             horaLancamento,\n"
                + "            tipo,\n"
                + "             registroUnicoId,\n"
                + "             dataLancamento\n"
                + "       FROM (\n"
                + "            SELECT\n"
                + "                 cpp.valor AS valor,\n"
                + "                 CONCAT('Recebimento de conta - ',f.formaRecebimento) as descricao,\n"
                + "                 cpp.dataPacote as dataLancamento,\n"
                + "                 cpp.horaPacote as horaLancamento,\n"
                + "                 'RecebimentoConta' as tipo,\n"
                + "                 cpp.contaPacotePagamentoUnicoId as registroUnicoId\n"
                + "             FROM\n"
                + "                 contapacotepagamento cpp\n"
                + "            INNER JOIN \t\t\n"
                + "\t\t    formaRecebimento f  ON cpp.formaRecebimentoId = f.formaRecebimentoId \n"
                + "              WHERE "
                + (tipoPesquisa == 0 ? " cpp.caixaAberturaUnicoId = ? "
                        : " cpp.dataPacote BETWEEN ? AND ? ")
                + (isSomenteDinheiro ? " AND f.formaRecebimentoId = 1 " : " ")
                + "            UNION ALL\n"
                + "            SELECT\n"
                + "                 vr.valorRecebido AS valor,\n"
                + "                 CONCAT('Recebimento de venda - ',f.formaRecebimento) as descricao,\n"
                + "                 v.dataFim as dataLancamento,\n"
                + "                 v.horaFim as horaLancamento,\n"
                + "                 'RecebimentoCupom' as tipo,\n"
                + "                 vr.vendaRecebimentoId as registroUnicoId\n"
                + "             FROM \t\t    \n"
                + "\t\t    vendarecebimento vr\n"
                + "            INNER JOIN\n"
                + "                 venda v ON v.vendaUnicoId = vr.vendaUnicoId\n"
                + "             INNER JOIN \t\t\n"
                + "\t\t    formaRecebimento f  ON vr.formaRecebimentoId = f.formaRecebimentoId AND vr.isCancelado = 0\n"
                + "             WHERE\t    "
                + (tipoPesquisa == 0 ? " vr.caixaAberturaUnicoId = ? "
                        : " v.dataFim BETWEEN ? AND ? ")
                + (isSomenteDinheiro ? " AND f.formaRecebimentoId = 1 " : " ")
                + "            AND\n"
                + "                 vr.isCancelado = 0 \n"
                + "             UNION ALL\n"
                + "            SELECT\n"
                + "                 valor, \n"
                + "                  CONCAT(IF(isSangriaSuprimento = 1, 'Suprimento', 'Sangria'),' - ',observacao) as descricao, \n"
                + "                 css.dataLancamento as dataLancamento,\n"
                + "                 css.horaLancamento as horaLancamento,\n"
                + "                 IF(isSangriaSuprimento = 1, 'Suprimento', 'Sangria') as tipo,\n"
                + "                 css.caixaSangriaSuprimentoUnicoId as registroUnicoId\n"
                + "             FROM\n"
                + "                 caixasangriasuprimento css \n"
                + "             WHERE "
                + (tipoPesquisa == 0 ? " css.caixaAberturaUnicoId = ? "
                        : " css.dataLancamento BETWEEN ? AND ? ")
                + "            AND\n"
                + "                 isAberturaFechamento = 0\n"
                + "             UNION ALL\n"
                + "            SELECT\n"
                + "                 IFNULL(css.valor,0) as valor, \n"
                + "                  CONCAT('Abertura de caixa - ',IFNULL(css.observacao,'')) as descricao, \n"
                + "                 ca.dataAbertura as dataLancamento,\n"
                + "                 ca.horaAbertura as horaLancamento,\n"
                + "                 'Abertura' as tipo,\n"
                + "                 ca.caixaAberturaUnicoId as registroUnicoId\n"
                + "             FROM\n"
                + "                 caixaabertura ca \n"
                + "             LEFT JOIN \n"
                + "                  caixasangriasuprimento css ON ca.caixaAberturaUnicoId = css.caixaAberturaUnicoId\n"
                + "                         AND css.isAberturaFechamento =  1\n"
                + "                         AND css.isSangriaSuprimento = 1 \n"
                + "             WHERE "
                + (tipoPesquisa == 0 ? " ca.caixaAberturaUnicoId = ? "
                        : " ca.dataAbertura BETWEEN ? AND ? ")
                + "             UNION ALL\n"
                + "            SELECT\n"
                + "                 IFNULL(css.valor,0) as valor, \n"
                + "                  CONCAT('Fechamento de caixa - ',IFNULL(css.observacao,'')) as descricao, \n"
                + "                 ca.dataFechamento as dataLancamento,\n"
                + "                 ca.horaFechamento as horaLancamento,\n"
                + "                 'Fechamento' as tipo,\n"
                + "                 ca.caixaAberturaUnicoId as registroUnicoId\n"
                + "             FROM\n"
                + "                 caixaabertura ca \n"
                + "             LEFT JOIN \n"
                + "                  caixasangriasuprimento css ON ca.caixaAberturaUnicoId = css.caixaAberturaUnicoId\n"
                + "                         AND css.isAberturaFechamento =  1\n"
                + "                         AND css.isSangriaSuprimento = 0 \n"
                + "             WHERE "
                + (tipoPesquisa == 0 ? " ca.caixaAberturaUnicoId = ? "
                        : " ca.dataFechamento BETWEEN ? AND ? ")
                + "            AND\n"
                + "                 ca.isSituacao = 1 ) as rc"
                + "  ORDER BY dataLancamento DESC, horaLancamento DESC ";
        List<LancamentoCaixa> lista = new ArrayList<>();
        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            // cada um dos cinco blocos filtra pelo caixa ou pelo periodo
            int indice = 1;
            // Five iterations match the five blocks, giving 5 parameters for a session or 10 for a
            // date range, in block order.
            for (int i = 0; i < 5; i++) {
                if (tipoPesquisa == 0) {
                    ps.setString(indice++, caixaAberturaUnicoId);
                } else {
                    ps.setString(indice++, dataInicial);
                    ps.setString(indice++, dataFinal);
                }
            }
            VeloLog.logSql(ps);
            rs = ps.executeQuery();
            while (rs.next()) {
                LancamentoCaixa lancamentoCaixa = new LancamentoCaixa();
                lancamentoCaixa.setValor(rs.getBigDecimal("valor"));
                lancamentoCaixa.setDescricao(rs.getString("descricao"));
                lancamentoCaixa.setDataLancamento(rs.getString("dataFormatada"));
                lancamentoCaixa.setHoraLancamento(rs.getString("horaLancamento"));
                // The tipo text from SQL must equal a TipoLancamento constant name. An unknown
                // value makes valueOf throw, and the rows read before it are returned.
                lancamentoCaixa.setTipo(TipoLancamento.valueOf(rs.getString("tipo")));
                lancamentoCaixa.setRegistroUnicoId(rs.getString("registroUnicoId"));
                lista.add(lancamentoCaixa);
            }
        } catch (Exception e) {
            VeloLog.logErro("Erro ao listar o resumo de caixa", e);
            e.printStackTrace();
            return lista;
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
        return lista;
    }

    /**
     * Lists sessions of the current PDV, newest first, with the name of the user who opened each.
     * The limit is "count" or "offset,count", for example "10" or "20,10".
     */
    public static List<CaixaAbertura> listarAberturaCaixas(String limit) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        // A null limit yields zero parts, which the check below rejects.
        String[] limites = limit == null ? new String[0] : limit.split(",");
        String strSql
                = "  SELECT\n"
                + "     ca.*, eu.nomeUsuario\n"
                + "  FROM\n"
                + "     caixaAbertura ca \n"
                + " INNER JOIN \n"
                + "     elevaUsuario eu ON ca.elevaUsuarioId = eu.elevaUsuarioId\n"
                + " WHERE \n"
                + "     ca.elevaPdvId = ? \n "
                + " ORDER BY \n"
                + "    ca.caixaAberturaId DESC \n"
                + " LIMIT " + (limites.length > 1 ? "?, ?" : "?");
        List<CaixaAbertura> caixas = new ArrayList<>();
        try {
            // Zero or more than two parts throw before any connection is opened. The catch below
            // logs this and returns the empty list.
            if (limites.length < 1 || limites.length > 2) {
                throw new NumberFormatException("Limite invalido: " + limit);
            }
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setInt(1, Global.elevaPDV.getElevaPdvId());
            for (int i = 0; i < limites.length; i++) {
                // Limit values start at parameter 2 because parameter 1 is the PDV id. A
                // non-numeric part, including an empty one from an empty string, throws
                // NumberFormatException and yields an empty list.
                ps.setInt(i + 2, Integer.parseInt(limites[i].trim()));
            }
            VeloLog.logSql(ps);
            rs = ps.executeQuery();
            while (rs.next()) {
                // The INNER JOIN drops sessions whose user has no matching elevaUsuario row.
                CaixaAbertura caixaAbertura = new CaixaAbertura(rs.getString("caixaAberturaUnicoId"), rs.getDate("dataAbertura"),
                        rs.getString("horaAbertura"), rs.getString("observacao"));
                caixaAbertura.setUsuarioAbertura(rs.getString("nomeUsuario"));
                caixas.add(caixaAbertura);
            }
        } catch (Exception e) {
            VeloLog.logErro("Erro ao listar as aberturas de caixa", e);
            e.printStackTrace();
            return caixas;
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
        return caixas;
    }

    /**
     * Returns the cash balance of a session. It adds cash (form 1) from non-cancelled sale
     * receipts, cash account payments, and suprimentos, then subtracts sangrias. For example, 150
     * + 40 + 100 − 30 = 260. Zero is returned on error.
     */
    public static BigDecimal verificaSaldoCaixaPedido(String caixaAberturaUnicoId) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        // The SELECT has no FROM and always yields one row. Each IFNULL keeps an empty source from
        // making the whole sum null.
        String strSql
                = " SELECT (IFNULL((SELECT SUM(valorRecebido) FROM vendarecebimento WHERE caixaAberturaUnicoId = ? AND isCancelado = 0 AND formaRecebimentoId = 1),0) + "
                + "         IFNULL((SELECT SUM(valor) FROM contapacotepagamento WHERE caixaAberturaUnicoId = ? AND formaRecebimentoId = 1),0) + "
                + "\t  IFNULL((SELECT SUM(IF(isSangriaSuprimento = 1,valor,valor*-1)) FROM caixasangriasuprimento WHERE caixaAberturaUnicoId = ?),0)) AS saldo ";

        BigDecimal ret = new BigDecimal(0);
        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setString(1, caixaAberturaUnicoId);
            ps.setString(2, caixaAberturaUnicoId);
            ps.setString(3, caixaAberturaUnicoId);
            // Unlike the other queries, this statement is not passed to VeloLog.logSql. The
            // statement text only appears in the error log.
            rs = ps.executeQuery();
            if (rs.next()) {
                ret = rs.getBigDecimal("saldo");
            }
        } catch (Exception e) {
            e.printStackTrace();
            VeloLog.logErro("Erro ao verificar o saldo em caixa: " + String.valueOf(ps), e);
            return ret;
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
        return ret;
    }

    /**
     * Loads the amount, compensation date and hour, the register id of the payment form, the form
     * id and the session key of one account payment. Returns null when the id matches nothing.
     */
    public static PacotePagamento pegaDadosRecebimento(String registroUnicoId) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String strSql
                = " SELECT\n"
                + "     cpp.valor,\n"
                + "     cpp.dataCompensado,\n"
                + "     cpp.horaCompensado,\n"
                + "     fr.cadastroCaixaId,\n"
                + "     cpp.formaRecebimentoId,\n"
                + "     cpp.caixaAberturaUnicoId\n"
                + " FROM\n"
                + "     contapacotepagamento cpp\n"
                + "INNER JOIN \n"
                + "     formaRecebimento fr ON fr.formaRecebimentoId = cpp.formaRecebimentoId \n"
                + " WHERE\n"
                + "     cpp.contaPacotePagamentoUnicoId = ? ";

        PacotePagamento pacotePagamento = null;
        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setString(1, registroUnicoId);
            VeloLog.logSql(ps);
            rs = ps.executeQuery();
            // If several rows matched, each overwrites the previous one, so the last row is
            // returned.
            while (rs.next()) {
                pacotePagamento
                        = new PacotePagamento(rs.getBigDecimal("valor"), rs.getDate("dataCompensado"), rs.getString("horaCompensado"),
                                rs.getInt("cadastroCaixaId"), rs.getInt("formaRecebimentoId"), rs.getString("caixaAberturaUnicoId"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            VeloLog.logErro("Erro ao verificar dados do pagamento de conta.");
            // On error, whatever was built before the failure is returned, usually null. The log
            // call here does not pass the exception.
            return pacotePagamento;
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
        return pacotePagamento;
    }

}
