/*
 * Reads and writes the fiscal-document records of a sale on the local database connection from
 * ConexaoManager: the sale's vendanfce row, per-series document counters in elevanumeronfcenfe,
 * event sequence numbers, and status history rows in vendadfestatus. Each method opens and closes
 * its own connection, and the only shared inputs are Global.elevaEmpresa, Global.numSerie and
 * Global.usuarioConectado. Numbering is split into steps: pegaNumeroNFCe and pegaNumeroNFe only
 * compute the next number (creating the counter row if absent), and the counter moves only when
 * atualizaNumeroNFCe or atualizaNumeroNFe stores the used value. The write paths also queue a JSON
 * copy of the sale through SincApiDAO.gravar. Errors are printed and turned into default return
 * values rather than thrown.
 */
package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.enums.TipoSincronismoApi;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.VeloPdvSincApi;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.dfe.VendaNFCe;
import br.com.solravo.velopdv.util.JacksonUtils;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Holds only static methods and no instance state, so calls from different threads share nothing
 * but the Global values and the database.
 */
public final class VendaNFCeDAO {
    /**
     * Always returns an NFCE-model object, never null; when no row matches or the query fails, the
     * object keeps only its constructor defaults, so a caller cannot tell a missing row from a
     * failed read by the return value.
     */
    public static VendaNFCe carregarNFCe(String vendaUnicoId) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        VendaNFCe ret = new VendaNFCe(VendaNFCe.Modelo.NFCE);
        // IFNULL covers only chNFce, nNf, cnf and dhEmi, so a NULL dhEmi comes back as an empty
        // string rather than null, while the other text columns can still come back as null.
        String strSql = "SELECT "
                + "      IFNULL(chNFce,'') as chNFce, "
                + "     IFNULL(nNf,0) as nNf, "
                + "     IFNULL(cnf,0) as cnf, "
                + "     serie, "
                + "     protNfe, "
                + "     digVal, "
                + "     tpAmb, "
                + "     IFNULL(dhEmi,'') as dhEmi, "
                + "     dhRec, "
                + "     codStatus, "
                + "     motivoStatus, "
                + "     versaoAplic, "
                + "     dhRegEvento, "
                + "     protEvento, "
                + "     isContigencia, "
                + "     dhContigencia, "
                + "     numSeqEvento, "
                + "     dataEnvio, "
                + "     horaEnvio, "
                + "     motivoCancelamento, "
                + "     vendaNfceId "
                + " FROM "
                + "     vendanfce  "
                + " WHERE "
                + "     vendaUnicoId = ? ";

        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setString(1, vendaUnicoId);
            rs = ps.executeQuery();
            // Only the first matching row is read; any further rows with the same vendaUnicoId are
            // ignored.
            if (rs.next()) {
                ret.setVendaNfceId(rs.getInt("vendaNfceId"));
                ret.setChNFce(rs.getString("chNFce"));
                ret.setnNf(rs.getInt("nNf"));
                ret.setCnf(rs.getInt("cnf"));
                ret.setSerie(rs.getInt("serie"));
                ret.setProtNfe(rs.getString("protNfe"));
                ret.setDigVal(rs.getString("digVal"));
                ret.setTpAmb(rs.getInt("tpAmb"));
                ret.setDhEmi(rs.getString("dhEmi"));
                ret.setDhRec(rs.getString("dhRec"));
                ret.setCodStatus(rs.getString("codStatus"));
                ret.setMotivoStatus(rs.getString("motivoStatus"));
                ret.setVersaoAplic(rs.getString("versaoAplic"));
                ret.setDhRegEvento(rs.getString("dhRegEvento"));
                ret.setProtEvento(rs.getString("protEvento"));
                ret.setIsContingencia(rs.getInt("isContigencia"));
                ret.setDhContingencia(rs.getString("dhContigencia"));
                ret.setNumSeqEvento(rs.getInt("numSeqEvento"));
                ret.setDataEnvio(rs.getDate("dataEnvio"));
                ret.setHoraEnvio(rs.getTime("horaEnvio"));
                ret.setMotivoCancelamento(rs.getString("motivoCancelamento"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, rs, con);
            // With the return inside finally, ret is returned even if an unchecked exception
            // escapes the try, and that exception is discarded.
            return ret;
        }
    }

    /**
     * Computes the next NFC-e number as the larger of counter plus one and the highest nNf already
     * stored plus one. Example: counter 41 and highest stored nNf 45 give 42 first, then 42 <= 45
     * raises it to 46. The counter is not written here; the caller stores the used number with
     * atualizaNumeroNFCe. Returns 0 if the query fails before ret is set.
     */
    public static int pegaNumeroNFCe(int serie) {
        Connection con = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        int ret = 0;
        // The maximum is read on its own connection before this method opens one, so the two reads
        // are not one consistent snapshot.
        int maiorNumeroNFCe = verificaMaiorNumeroNFCeGerado(serie);

        try {
            con = ConexaoManager.getConnexaoLocal();
            pst = con.prepareStatement(" SELECT "
                    + "     IFNULL(numeroNfce,0) as numeroNfce "
                    + " FROM "
                    + "     elevanumeronfcenfe "
                    + " WHERE "
                    + "     serie = ? "
                    + " AND "
                    + "     elevaEmpresaId = ?");
            pst.setInt(1, serie);
            pst.setInt(2, Global.elevaEmpresa.getEmpresaId());

            rs = pst.executeQuery();
            if (rs.next()) {
                // IFNULL makes a counter row whose numeroNfce is NULL give 1.
                ret = rs.getInt("numeroNfce") + 1;
            } else {
                // The new row gets only serie and company, so its numeroNfce is left to the
                // table's column default; the next call then reads that row.
                criaNumeroNFCe(serie);
                ret = 1;
            }

            //garante um numero acima do maior ja gravado em vendanfce
            if (ret <= maiorNumeroNFCe) {
                ret = maiorNumeroNFCe + 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(pst, rs, con);
            return ret;
        }

    }

    /**
     * Returns the highest absolute nNf among this company's vendanfce rows whose series matches by
     * absolute value, so rows stored as -1 count for series 1. The join with venda limits rows to
     * Global.elevaEmpresa. With no matching rows MAX yields one NULL row, which getInt reads as 0,
     * so the method returns 0.
     */
    public static int verificaMaiorNumeroNFCeGerado(int serie) {
        int ret = 0;
        Connection con = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            con = ConexaoManager.getConnexaoLocal();
            pst = con.prepareStatement(" SELECT "
                    + "     MAX(ABS(nNF)) as nNF "
                    + " FROM "
                    + "     vendanfce vn "
                    + " INNER JOIN "
                    + "     venda v ON v.vendaUnicoId = vn.vendaUnicoId	  "
                    + " WHERE "
                    + "     ABS(vn.serie) = ? "
                    + " AND "
                    + "     v.elevaEmpresaId = ? "
            );
            pst.setInt(1, serie);
            pst.setInt(2, Global.elevaEmpresa.getEmpresaId());

            rs = pst.executeQuery();
            if (rs.next()) {
                ret = rs.getInt("nNF");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(pst, rs, con);
        }
        // Unlike the sibling methods, the return follows the finally block, so an unchecked
        // exception other than Exception subclasses handled above would still propagate.
        return ret;
    }

    /**
     * Inserts without checking for an existing row; pegaNumeroNFCe calls it only after its SELECT
     * found none. The SQL matches criaNumeroNFe, so one row per series and company holds both the
     * NFC-e and NFe counters.
     */
    public static void criaNumeroNFCe(int serie) {
        Connection con = null;
        PreparedStatement pst = null;
        try {
            con = ConexaoManager.getConnexaoLocal();
            pst = con.prepareStatement(" INSERT INTO "
                    + "     elevanumeronfcenfe (serie, elevaEmpresaId) VALUES (?, ?)");
            pst.setInt(1, serie);
            pst.setInt(2, Global.elevaEmpresa.getEmpresaId());

            pst.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(pst, con);
        }
    }

    /**
     * Stores the last number used; pegaNumeroNFCe adds 1 on the next read. If no row matches the
     * series and company, nothing is updated and no error is reported.
     */
    public static void atualizaNumeroNFCe(int serie, int numeroNFCe) {
        Connection con = null;
        PreparedStatement pst = null;
        String strSql = " UPDATE "
                + "     elevanumeronfcenfe "
                + " SET "
                + "     numeroNfce = ? "
                + " WHERE "
                + "     serie = ? "
                + " AND "
                + "     elevaEmpresaId = ?";
        try {
            con = ConexaoManager.getConnexaoLocal();
            pst = con.prepareStatement(strSql);
            pst.setInt(1, numeroNFCe);
            pst.setInt(2, serie);
            pst.setInt(3, Global.elevaEmpresa.getEmpresaId());

            pst.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(pst, con);
        }

    }

    /**
     * Unlike pegaNumeroNFCe, this does not compare against numbers already stored in vendanfce; a
     * NULL numeroNfe reads as 0 through getInt, giving 1.
     */
    public static int pegaNumeroNFe(int serie) {
        Connection con = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        int ret = 0;

        try {
            con = ConexaoManager.getConnexaoLocal();
            pst = con.prepareStatement(" SELECT "
                    + "     numeroNfe "
                    + " FROM "
                    + "     elevanumeronfcenfe "
                    + " WHERE "
                    + "     serie = ? "
                    + " AND "
                    + "     elevaEmpresaId = ?");
            pst.setInt(1, serie);
            pst.setInt(2, Global.elevaEmpresa.getEmpresaId());

            rs = pst.executeQuery();
            if (rs.next()) {
                ret = rs.getInt("numeroNfe") + 1;
            } else {
                criaNumeroNFe(serie);
                ret = 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(pst, rs, con);
            return ret;
        }

    }

    /**
     * Same insert as criaNumeroNFCe; whichever counter is read first creates the shared row.
     */
    public static void criaNumeroNFe(int serie) {
        Connection con = null;
        PreparedStatement pst = null;
        try {
            con = ConexaoManager.getConnexaoLocal();
            pst = con.prepareStatement(" INSERT INTO "
                    + "     elevanumeronfcenfe (serie, elevaEmpresaId) VALUES (?, ?)");
            pst.setInt(1, serie);
            pst.setInt(2, Global.elevaEmpresa.getEmpresaId());

            pst.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(pst, con);
        }
    }

    /**
     * Stores the last NFe number used for the series and company; a missing row updates nothing.
     */
    public static void atualizaNumeroNFe(int serie, int numeroNFe) {
        Connection con = null;
        PreparedStatement pst = null;
        try {
            con = ConexaoManager.getConnexaoLocal();
            pst = con.prepareStatement(" "
                    + " UPDATE "
                    + "     elevanumeronfcenfe "
                    + " SET "
                    + "     numeroNfe = ? "
                    + " WHERE "
                    + "     serie = ? "
                    + " AND "
                    + "     elevaEmpresaId = ?");
            pst.setInt(1, numeroNFe);
            pst.setInt(2, serie);
            pst.setInt(3, Global.elevaEmpresa.getEmpresaId());

            pst.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(pst, con);
        }

    }

    /**
     * Returns the next event sequence for the vendanfce row with this number and series, matching
     * on those two values only, not on company. Example: stored numSeqEvento 2 gives 3; NULL gives
     * 1 through IFNULL; no row also gives 1. Both ints are written into the SQL text directly, so
     * no parameters are bound.
     */
    public static int pegaNumeroEventoNFCe(int nfceNumero, int nfceSerie) {
        Connection con = null;
        PreparedStatement pst = null;
        ResultSet rs = null;

        int ret = 0;

        try {
            con = ConexaoManager.getConnexaoLocal();
            pst = con.prepareStatement(" SELECT "
                    + "     IFNULL(numSeqEvento,0) as  numSeqEvento "
                    + " FROM "
                    + "     vendanfce "
                    + " WHERE "
                    + "     nNf = " + nfceNumero
                    + " AND "
                    + "     serie = " + nfceSerie);

            rs = pst.executeQuery();

            if (rs.next()) {
                ret = rs.getInt("numSeqEvento") + 1;
            } else {
                ret = 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(pst, rs, con);
            return ret;
        }
    }

    /**
     * Increments the stored sequence in SQL, with NULL treated as 0, on every row matching series
     * and number. It yields the same value pegaNumeroEventoNFCe predicted: stored 2 becomes 3.
     */
    public static void atualizaNumeroEventoNFCe(int nfceNumero, int nfceSerie) {
        Connection con = null;
        PreparedStatement pst = null;
        try {
            con = ConexaoManager.getConnexaoLocal();
            pst = con.prepareStatement(" UPDATE "
                    + "     vendanfce "
                    + " SET "
                    + "     numSeqEvento = IFNULL(numSeqEvento,0) + 1 "
                    + " WHERE "
                    + "     serie = " + nfceSerie
                    + " AND  "
                    + "     nNf = " + nfceNumero);
            pst.executeUpdate();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(pst, con);
        }
    }

    /**
     * Saves the authorization result of a sale's NFC-e: inserts when vendaNfceId is 0, otherwise
     * updates by vendaUnicoId, then queues a sync record with 1 for the insert path or 2 for the
     * update path. Only after that write succeeds does it mark the sale and add a status history
     * row. Returns false only when the vendanfce write or the sync queuing throws.
     */
    public static boolean gravaRetornoNFCe(Venda venda) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String strSql = "";

        try {
            con = ConexaoManager.getConnexaoLocal();

            //grava vendanfce
            if (venda.getVendaNFCe().getVendaNfceId() == 0) {
                strSql = " INSERT INTO vendanfce "
                        + "	    (chNFCe, "
                        + "	    nNf, "
                        + "	    cnf, "
                        + "	    serie, "
                        + "	    protNfe, "
                        + "	    digVal, "
                        + "        tpAmb, "
                        + "        dhEmi, "
                        + "        dhRec, "
                        + "        codStatus, "
                        + "        motivoStatus, "
                        + "        versaoAplic, "
                        + "        dhRegEvento, "
                        + "        protEvento, "
                        + "        isContigencia, "
                        + "        dhContigencia, "
                        + "        numSeqEvento, "
                        + "        dataEnvio, "
                        + "        horaEnvio, "
                        + "        motivoCancelamento, "
                        + "        elevaUsuarioId, "
                        + "        vendaUnicoId) "
                        + "	VALUES (?, ?, ?, ?, ?, "
                        + "             ?, ?, ?, ?, ?, "
                        + "             ? ,?, ?, ?, ?, "
                        + "             ?, ?, ?, ?, ?, ? ,?);";

                ps = con.prepareStatement(strSql, Statement.RETURN_GENERATED_KEYS);
            } else {
                strSql = " UPDATE vendanfce SET "
                        + "         chNFCe = ?, "
                        + "         nNf = ?, "
                        + "         cnf = ?, "
                        + "	    serie = ?, "
                        + "	    protNfe = ?, "
                        + "	    digVal = ?, "
                        + "         tpAmb = ?, "
                        + "         dhEmi = ?, "
                        + "         dhRec = ?, "
                        + "         codStatus = ?, "
                        + "         motivoStatus = ?, "
                        + "         versaoAplic = ?, "
                        + "         dhRegEvento = ?, "
                        + "         protEvento = ?, "
                        + "         isContigencia = ?, "
                        + "         dhContigencia = ?, "
                        + "         numSeqEvento = ?, "
                        + "         dataEnvio = ?, "
                        + "         horaEnvio = ?, "
                        + "         motivoCancelamento = ?, "
                        + "         elevaUsuarioId = ? "
                        + "     WHERE "
                        + "        vendaUnicoId = ? ";

                ps = con.prepareStatement(strSql);
            }

            // Both statements share this binding order: parameters 1 to 21 are the same columns in
            // both, and 22 is the vendaUnicoId column in the INSERT and the WHERE key in the
            // UPDATE.
            ps.setString(1, venda.getVendaNFCe().getChNFce());
            ps.setInt(2, venda.getVendaNFCe().getnNf());
            ps.setInt(3, venda.getVendaNFCe().getCnf());
            ps.setInt(4, venda.getVendaNFCe().getSerie());
            // Null text values are stored as empty strings, except codStatus, which falls back to
            // "0"; gravaVendaStatus applies the same fallbacks.
            ps.setString(5, venda.getVendaNFCe().getProtNfe() != null
                    ? venda.getVendaNFCe().getProtNfe() : "");
            ps.setString(6, venda.getVendaNFCe().getDigVal() != null
                    ? venda.getVendaNFCe().getDigVal() : "");
            ps.setInt(7, venda.getVendaNFCe().getTpAmb());
            ps.setString(8, venda.getVendaNFCe().getDhEmi() != null
                    ? venda.getVendaNFCe().getDhEmi() : "");
            ps.setString(9, venda.getVendaNFCe().getDhRec() != null
                    ? venda.getVendaNFCe().getDhRec() : "");
            ps.setString(10, venda.getVendaNFCe().getCodStatus() != null
                    ? venda.getVendaNFCe().getCodStatus() : "0");
            ps.setString(11, venda.getVendaNFCe().getMotivoStatus() != null
                    ? venda.getVendaNFCe().getMotivoStatus() : "");
            ps.setString(12, venda.getVendaNFCe().getVersaoAplic() != null
                    ? venda.getVendaNFCe().getVersaoAplic() : "");
            ps.setString(13, venda.getVendaNFCe().getDhRegEvento() != null
                    ? venda.getVendaNFCe().getDhRegEvento() : "");
            ps.setString(14, venda.getVendaNFCe().getProtEvento() != null
                    ? venda.getVendaNFCe().getProtEvento() : "");
            ps.setInt(15, venda.getVendaNFCe().getIsContingencia());
            ps.setString(16, venda.getVendaNFCe().getDhContingencia() != null
                    ? venda.getVendaNFCe().getDhContingencia() : "");
            ps.setInt(17, venda.getVendaNFCe().getNumSeqEvento());
            // dataEnvio and horaEnvio are cut from dhEmi by position: characters 0 to 9 and 11 to
            // 18, the date and time parts of a value shaped yyyy-MM-ddTHH:mm:ss. dhEmi must
            // therefore be null or at least 19 characters; an empty string, as carregarNFCe
            // returns for a NULL column, throws here and the method returns false.
            ps.setString(18, venda.getVendaNFCe().getDhEmi() != null
                    ? venda.getVendaNFCe().getDhEmi().substring(0, 10)
                    : venda.getVendaNFCe().getDataEnvio());
            ps.setString(19, venda.getVendaNFCe().getDhEmi() != null
                    ? venda.getVendaNFCe().getDhEmi().substring(11, 19)
                    : venda.getVendaNFCe().getHoraEnvio());
            ps.setString(20, venda.getVendaNFCe().getMotivoCancelamento() != null
                    ? venda.getVendaNFCe().getMotivoCancelamento() : "");
            ps.setInt(21, venda.getElevaUsuarioId());
            ps.setString(22, venda.getVendaUnicoId());

            VeloLog.logSql(ps);
            if (venda.getVendaNFCe().getVendaNfceId() == 0) {
                ps.executeUpdate();
                rs = ps.getGeneratedKeys();
                if (rs.next()) {
                    // Copying the generated id back means a later call with the same Venda takes
                    // the UPDATE path.
                    venda.getVendaNFCe().setVendaNfceId(rs.getInt(1));
                }

                // The sale is serialized after the id is set, so the queued JSON carries the new
                // vendaNfceId.
                SincApiDAO.gravar(new VeloPdvSincApi(JacksonUtils.toJson(venda), TipoSincronismoApi.vendaNFCe, 1));
            } else {
                ps.executeUpdate();
                SincApiDAO.gravar(new VeloPdvSincApi(JacksonUtils.toJson(venda), TipoSincronismoApi.vendaNFCe, 2));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }

        // These run on their own connections after this one is closed; they handle their SQL
        // errors themselves, so their failure does not change the true result.
        atualizaVendaSituacao(venda);
        gravaVendaStatus(venda);

        return true;
    }

    /**
     * Marks the sale with isSituacao 2 and isNfce 1, copies the first 19 characters of dhEmi into
     * venda.dhEmi and stamps dhSaiEnt with the database clock. A null or shorter dhEmi throws
     * inside the try, so the exception is only printed and the sale row is left unchanged.
     */
    public static void atualizaVendaSituacao(Venda venda) {
        Connection con = null;
        PreparedStatement ps = null;
        String strSql = " UPDATE "
                + "         venda "
                + "     SET "
                + "         isSituacao = 2, "
                + "	    isNfce = 1, "
                + "         dhEmi = ?, "
                + "         dhSaiEnt = NOW() "
                + "    WHERE "
                + "        vendaUnicoId = ? ";

        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setString(1, venda.getVendaNFCe().getDhEmi().substring(0, 19));
            ps.setString(2, venda.getVendaUnicoId());

            VeloLog.logSql(ps);

            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, null, con);
        }
    }

    /**
     * Removes the sale's vendanfce row and sets the sale back to isSituacao 1 and isNfce 0 using
     * one statement string holding two SQL commands, which runs in a single execute only where the
     * connection accepts several statements per call. Then queues a sync record with 3.
     */
    public static void apagaVendaNFCe(Venda venda) {
        Connection con = null;
        PreparedStatement ps = null;
        String strSql = " DELETE "
                + "         FROM vendaNfce "
                + "     WHERE "
                + "        vendaUnicoId = ? ;"
                + "     UPDATE "
                + "         venda "
                + "     SET "
                + "         isSituacao = 1, "
                + "	    isNfce = 0 "
                + "     WHERE "
                + "        vendaUnicoId = ? ";

        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setString(1, venda.getVendaUnicoId());
            ps.setString(2, venda.getVendaUnicoId());

            VeloLog.logSql(ps);

            ps.execute();

            // Reached only if execute did not throw, so no sync record is queued for a failed
            // delete.
            SincApiDAO.gravar(new VeloPdvSincApi(JacksonUtils.toJson(venda), TipoSincronismoApi.vendaNFCe, 3));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, null, con);
        }
    }

    /**
     * Saves the result of an event on an existing vendanfce row, touching only the event fields
     * and user. Unlike gravaRetornoNFCe there are no empty-string fallbacks, so null getters are
     * bound as given. Then adds a status history row and queues a vendaNFCeEvento sync record with
     * 2; returns true even if the history insert failed, because gravaVendaStatus handles its own
     * SQL errors.
     */
    public static boolean gravaRetornoEventoNFCe(Venda venda) {
        Connection con = null;
        PreparedStatement ps = null;
        String strSql = " UPDATE vendanfce SET "
                + "         digVal = ?, "
                + "         codStatus = ?, "
                + "	    motivoStatus = ?, "
                + "	    versaoAplic = ?, "
                + "         dhRegEvento = ?, "
                + "         protEvento = ?, "
                + "         motivoCancelamento = ?, "
                + "         elevaUsuarioId = ? "
                + " WHERE "
                + "        vendaUnicoId = ? ";

        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);

            ps.setString(1, venda.getVendaNFCe().getDigVal());
            ps.setString(2, venda.getVendaNFCe().getCodStatus());
            ps.setString(3, venda.getVendaNFCe().getMotivoStatus());
            ps.setString(4, venda.getVendaNFCe().getVersaoAplic());
            ps.setString(5, venda.getVendaNFCe().getDhRegEvento());
            ps.setString(6, venda.getVendaNFCe().getProtEvento());
            ps.setString(7, venda.getVendaNFCe().getMotivoCancelamento());
            ps.setInt(8, venda.getElevaUsuarioId());
            ps.setString(9, venda.getVendaUnicoId());

            ps.execute();

            // Runs while this method's connection is still open; gravaVendaStatus opens a second
            // one.
            gravaVendaStatus(venda);

            SincApiDAO.gravar(new VeloPdvSincApi(JacksonUtils.toJson(venda), TipoSincronismoApi.vendaNFCeEvento, 2));

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            ConexaoManager.fechar(ps, con);
        }
    }

    /**
     * Appends a status history row built from the sale's current NFC-e fields, using dhRec as the
     * timestamp and empty strings or "0" for nulls. Only SQLException is caught, so a runtime
     * exception such as a null getVendaNFCe() reaches the caller.
     */
    public static void gravaVendaStatus(Venda venda) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String strSql = "";

        strSql = " INSERT INTO vendadfestatus ("
                + "     codStatus, "
                + "     motivoStatus, "
                + "     vendaUnicoId, "
                + "     dataHora, "
                + "     protEvento, "
                + "     tpEvento, "
                + "     tpEventoDesc) VALUES(?,?,?,?,?,?,?)";

        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setString(1, venda.getVendaNFCe().getCodStatus() != null
                    ? venda.getVendaNFCe().getCodStatus() : "0");
            ps.setString(2, venda.getVendaNFCe().getMotivoStatus() != null
                    ? venda.getVendaNFCe().getMotivoStatus() : "");
            ps.setString(3, venda.getVendaUnicoId());
            ps.setString(4, venda.getVendaNFCe().getDhRec() != null
                    ? venda.getVendaNFCe().getDhRec() : "");
            ps.setString(5, venda.getVendaNFCe().getProtEvento() != null
                    ? venda.getVendaNFCe().getProtEvento() : "");
            ps.setString(6, "0");
            // The description is "Aguardando envio" only when isContingencia is 1 and codStatus is
            // null or "0"; any other combination, including contingency 1 with a non-zero code, is
            // written as "Autorização de Uso".
            ps.setString(7, venda.getVendaNFCe().getIsContingencia() == 1
                    && (venda.getVendaNFCe().getCodStatus() == null
                    || venda.getVendaNFCe().getCodStatus().equalsIgnoreCase("0"))
                            ? "Aguardando envio" : "Autorização de Uso");

            ps.execute();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
    }

    /**
     * Returns the xml blob of the sale's vendanfce row as a stream, or null when no row matches. A
     * NULL xml column makes getBlob return null, the following call throws inside the try, and the
     * method returns null.
     */
    public static InputStream carregarArqXML(String vendaUnicoId) {
        Connection con = null;
        PreparedStatement pst = null;
        ResultSet rs = null;

        InputStream ret = null;
        try {
            con = ConexaoManager.getConnexaoLocal();
            pst = con.prepareStatement(" SELECT "
                    + "     xml "
                    + " FROM "
                    + "     vendaNfce "
                    + " WHERE "
                    + "     vendaUnicoId = ? ");
            pst.setString(1, vendaUnicoId);

            rs = pst.executeQuery();
            if (rs.next()) {
                ret = rs.getBlob("xml").getBinaryStream();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(pst, rs, con);
            return ret;
        }
    }

    /**
     * Inserts a vendanfce row for a payment receipt rather than a sale: the vendaUnicoId column
     * gets the payment package list wrapped in pipes, series comes from Global.numSerie, the user
     * from Global.usuarioConectado, and status is fixed as pending. The row is read back by that
     * key and queued for sync with 1. Returns false when parsing, substring or SQL throws.
     */
    public static boolean insereNFCeRecebimento(String chnfceRecebimento, int nfceRecebimentoCnf, String numeroNfceRecebimento, String dataFormatada, String arrPacotePagamentos) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String strSql = "";

        // Each comma becomes a pipe and the whole is bracketed with pipes, so "12,15" becomes
        // "|12|15|". This runs before the try, so a null list throws to the caller instead of
        // returning false.
        arrPacotePagamentos = "|" + arrPacotePagamentos.replace(",", "|") + "|";

        try {
            con = ConexaoManager.getConnexaoLocal();

            //grava vendanfce
            strSql = " INSERT INTO vendanfce "
                    + "	    (chNFCe, "
                    + "	    nNf, "
                    + "	    cnf, "
                    + "	    serie, "
                    + "	    protNfe, "
                    + "	    digVal, "
                    + "        tpAmb, "
                    + "        dhEmi, "
                    + "        dhRec, "
                    + "        codStatus, "
                    + "        motivoStatus, "
                    + "        versaoAplic, "
                    + "        dhRegEvento, "
                    + "        protEvento, "
                    + "        isContigencia, "
                    + "        dhContigencia, "
                    + "        numSeqEvento, "
                    + "        dataEnvio, "
                    + "        horaEnvio, "
                    + "        motivoCancelamento, "
                    + "        elevaUsuarioId, "
                    + "        vendaUnicoId) "
                    + "	VALUES (?, ?, ?, ?, ?, "
                    + "             ?, ?, ?, ?, ?, "
                    + "             ? ,?, ?, ?, ?, "
                    + "             ?, ?, ?, ?, ?, ? ,?);";

            ps = con.prepareStatement(strSql, Statement.RETURN_GENERATED_KEYS);
            ps.setString(1, chnfceRecebimento);
            // Integer.valueOf throws NumberFormatException for a non-numeric number, which the
            // catch turns into false.
            ps.setInt(2, Integer.valueOf(numeroNfceRecebimento));
            ps.setInt(3, nfceRecebimentoCnf);
            ps.setInt(4, Global.numSerie);
            ps.setString(5, "");
            ps.setString(6, "");
            ps.setInt(7, 1);
            ps.setString(8, dataFormatada);
            ps.setString(9, "");
            ps.setString(10, "998");
            ps.setString(11, "Pendente de autorização");
            ps.setString(12, "");
            ps.setString(13, "");
            ps.setString(14, "");
            ps.setInt(15, 0);
            ps.setString(16, "");
            ps.setInt(17, 0);
            // dataFormatada is cut as in gravaRetornoNFCe and must be at least 19 characters.
            ps.setString(18, dataFormatada.substring(0, 10));
            ps.setString(19, dataFormatada.substring(11, 19));
            ps.setString(20, "");
            ps.setInt(21, Global.usuarioConectado.getUsuarioId());
            ps.setString(22, arrPacotePagamentos);

            VeloLog.logSql(ps);
            ps.executeUpdate();
            rs = ps.getGeneratedKeys();
            // The sync copy is a Venda holding only the key and the reloaded NFC-e; carregarNFCe
            // returns the first row with that key if several receipts share the same payment list.
            if (rs.next()) {
                Venda venda = new Venda();
                venda.setVendaUnicoId(arrPacotePagamentos);
                venda.setVendaNFCe(VendaNFCeDAO.carregarNFCe(arrPacotePagamentos));

                SincApiDAO.gravar(new VeloPdvSincApi(JacksonUtils.toJson(venda), TipoSincronismoApi.vendaNFCe, 1));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }

        return true;
    }
}
