/*
 * Stores and reads the NF-e (model 55) data of a sale in the local vendanfe table, and works out
 * the next NF-e number and the next event sequence number for each series of the connected
 * company. Every method is static and opens its own connection from ConexaoManager. Errors are
 * logged through VeloLog instead of thrown, so a failure shows up only as a default result: 0,
 * false, or an empty model. Table setup reads venda's collation first, creates vendanfe with it,
 * then converts vendanfe if the two still differ. gravaRetornoNFe writes the record and queues a
 * sync entry through SincApiDAO, then marks the sale as issued and stores its status through
 * VendaNFCeDAO.
 */
package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.enums.TipoSincronismoApi;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.VeloPdvSincApi;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.dfe.VendaNFCe;
import br.com.solravo.velopdv.sinc.dto.VendaSincMapper;
import br.com.solravo.velopdv.util.JacksonUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Persistência das informações da NF-e relacionadas à venda ({@code vendanfe}) e do controle de
 * numeração da NF-e por empresa ({@code elevanumeronfcenfe}).
 *
 * @see VendaNFCeDAO
 */
public final class VendaNFeDAO {

    /**
     * Private constructor, so the class is never instantiated and is used only through its static
     * methods.
     */
    private VendaNFeDAO() {
    }

    /**
     * Cria a tabela {@code vendanfe} caso ela ainda não exista e garante que a collation das colunas
     * textuais case com a da tabela {@code venda}.
     */
    public static void criarTabelaSeNaoExistir() {
        // The collation is read before the CREATE so that the new table gets a COLLATE clause
        // matching venda; when it is null the clause is left out and the server default applies.
        String collationVenda = collationDaTabela("venda");
        // Only the collation name is spliced into the DDL, and collationDaTabela returns just
        // names made of letters, digits and underscores, or null.
        String strSql =
                " CREATE TABLE IF NOT EXISTS vendanfe ( "
                        + "    vendaNfeId         INT          NOT NULL AUTO_INCREMENT, "
                        + "    vendaUnicoId       VARCHAR(50)  NULL, "
                        + "    chNFe              VARCHAR(44)  NULL, "
                        + "    nNf                INT          NULL, "
                        + "    cnf                INT          NULL, "
                        + "    serie              INT          NULL, "
                        + "    protNfe            VARCHAR(50)  NULL, "
                        + "    digVal             VARCHAR(50)  NULL, "
                        + "    tpAmb              INT          NULL, "
                        + "    dhEmi              VARCHAR(30)  NULL, "
                        + "    dhRec              VARCHAR(30)  NULL, "
                        + "    codStatus          VARCHAR(10)  NULL, "
                        + "    motivoStatus       VARCHAR(255) NULL, "
                        + "    versaoAplic        VARCHAR(50)  NULL, "
                        + "    dhRegEvento        VARCHAR(30)  NULL, "
                        + "    protEvento         VARCHAR(50)  NULL, "
                        + "    isContigencia      INT          NULL DEFAULT 0, "
                        + "    dhContigencia      VARCHAR(30)  NULL, "
                        + "    numSeqEvento       INT          NULL DEFAULT 0, "
                        + "    dataEnvio          DATE         NULL, "
                        + "    horaEnvio          TIME         NULL, "
                        + "    motivoCancelamento VARCHAR(255) NULL, "
                        + "    elevaUsuarioId     INT          NULL, "
                        + "    PRIMARY KEY (vendaNfeId), "
                        + "    KEY idx_vendanfe_vendaunicoid (vendaUnicoId) "
                        + " )"
                        + (collationVenda == null ? "" : " COLLATE=" + collationVenda);

        // A failure here is only logged, and the collation alignment below still runs.
        try (Connection con = ConexaoManager.getConnexaoLocal();
             PreparedStatement ps = con.prepareStatement(strSql)) {
            ps.execute();
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao criar tabela vendanfe", ex);
        }

        // CREATE TABLE IF NOT EXISTS leaves an existing vendanfe untouched, so a table created
        // earlier with another collation is converted here instead.
        alinhaCollationComVenda(collationVenda);
    }

    /**
     * Looks the table up in information_schema for the current schema (DATABASE()); returns null
     * when the table does not exist, the name fails the pattern, or the query throws.
     */
    private static String collationDaTabela(String tabela) {
        String strSql =
                " SELECT TABLE_COLLATION "
                        + " FROM information_schema.TABLES "
                        + " WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? ";

        try (Connection con = ConexaoManager.getConnexaoLocal();
             PreparedStatement ps = con.prepareStatement(strSql)) {
            ps.setString(1, tabela);

            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    String collation = rs.getString("TABLE_COLLATION");
                    // The pattern check matters because callers concatenate the returned value
                    // directly into CREATE and ALTER statements.
                    if (collation != null && collation.matches("[A-Za-z0-9_]+")) {
                        return collation;
                    }
                }
            }
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao verificar a collation da tabela " + tabela, ex);
        }
        return null;
    }

    private static void alinhaCollationComVenda(String collationVenda) {
        if (collationVenda == null) {
            return;
        }
        // A null here, meaning vendanfe is missing or unreadable, skips the conversion entirely.
        String collationNFe = collationDaTabela("vendanfe");

        if (collationNFe != null && !collationNFe.equalsIgnoreCase(collationVenda)
                && collationVenda.indexOf('_') > 0) {
            // For example, utf8mb4_general_ci gives charset utf8mb4, and the statement becomes
            // CONVERT TO CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci.
            String charset = collationVenda.substring(0, collationVenda.indexOf('_'));
            String strSql = " ALTER TABLE vendanfe CONVERT TO CHARACTER SET " + charset + " COLLATE " + collationVenda;

            try (Connection con = ConexaoManager.getConnexaoLocal();
                 PreparedStatement ps = con.prepareStatement(strSql)) {
                ps.execute();
                VeloLog.logInfo("Tabela vendanfe convertida de " + collationNFe + " para " + collationVenda);
            } catch (Exception ex) {
                VeloLog.logErro("Erro ao alinhar a collation da tabela vendanfe com a venda", ex);
            }
        }
    }

    /** Carrega a NF-e (modelo 55) associada à venda; retorna um modelo vazio se nenhuma for encontrada. */
    public static VendaNFCe carregarNFe(String vendaUnicoId) {
        // The model is built before the query, so callers always get a non-null object; with no
        // row or an error, vendaNfceId keeps the constructor's value, which gravaRetornoNFe
        // compares with 0 to choose INSERT.
        VendaNFCe ret = new VendaNFCe(VendaNFCe.Modelo.NFE);

        // IFNULL turns a NULL chNFe or dhEmi into '' and a NULL nNf or cnf into 0; other columns
        // can still be NULL, which getInt reads as 0 and getString as null.
        String strSql =
                " SELECT "
                        + "     IFNULL(chNFe,'') as chNFe, "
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
                        + "     vendaNfeId "
                        + " FROM "
                        + "     vendanfe "
                        + " WHERE "
                        + "     vendaUnicoId = ? ";

        try (Connection con = ConexaoManager.getConnexaoLocal();
             PreparedStatement ps = con.prepareStatement(strSql)) {
            ps.setString(1, vendaUnicoId);

            try (ResultSet rs = ps.executeQuery()) {
                // Only the first row is read; the index on vendaUnicoId is not unique, so nothing
                // in the table stops a sale from having more than one row.
                if (rs.next()) {
                    ret.setVendaNfceId(rs.getInt("vendaNfeId"));
                    ret.setChNFce(rs.getString("chNFe"));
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
                    // Dates and times are copied only when non-null, so a NULL column leaves the
                    // model's own default in place.
                    if (rs.getDate("dataEnvio") != null) {
                        ret.setDataEnvio(rs.getDate("dataEnvio"));
                    }
                    if (rs.getTime("horaEnvio") != null) {
                        ret.setHoraEnvio(rs.getTime("horaEnvio"));
                    }
                    ret.setMotivoCancelamento(rs.getString("motivoCancelamento"));
                }
            }
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao carregar a NF-e da venda " + vendaUnicoId, ex);
        }
        return ret;
    }

    /** Retorna o próximo número de NF-e (modelo 55) na série informada, considerando o maior já gerado. */
    public static int pegaNumeroNFe(int serie) {
        // If the counter query fails, ret stays 0 and the result falls back to the highest number
        // found in vendanfe plus one.
        int ret = 0;
        // Computed before the counter is read, so numbers already used in vendanfe are taken into
        // account even when the counter lags behind them.
        int maiorNumeroNFe = verificaMaiorNumeroNFeGerado(serie);

        String strSql =
                " SELECT "
                        + "     IFNULL(numeroNfe,0) as numeroNfe "
                        + " FROM "
                        + "     elevanumeronfcenfe "
                        + " WHERE "
                        + "     serie = ? "
                        + " AND "
                        + "     elevaEmpresaId = ?";

        try (Connection con = ConexaoManager.getConnexaoLocal();
             PreparedStatement ps = con.prepareStatement(strSql)) {
            ps.setInt(1, serie);
            ps.setInt(2, Global.elevaEmpresa.getEmpresaId());

            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    // The next number is the stored last number plus one; a missing row, meaning
                    // the series is not registered, starts the series at 1.
                    ret = rs.getInt("numeroNfe") + 1;
                } else {
                    ret = 1;
                }
            }
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao obter o número da NF-e da série " + serie, ex);
        }

        // For example, a counter of 10 gives ret 11, and a highest issued number of 15 makes the
        // result 16. Nothing is reserved here: the counter changes only when atualizaNumeroNFe is
        // called.
        return Math.max(ret, maiorNumeroNFe + 1);
    }

    /** Retorna o maior número de NF-e (modelo 55) já gerado na série informada, ignorando o sinal. */
    public static int verificaMaiorNumeroNFeGerado(int serie) {
        int ret = 0;

        // The join with venda limits the search to sales of the connected company. ABS makes
        // negative nNF and serie values count by their size. MAX over no rows is NULL, which
        // getInt reads as 0, so pegaNumeroNFe then returns at least 1.
        String strSql =
                " SELECT "
                        + "     MAX(ABS(nNF)) as nNF "
                        + " FROM "
                        + "     vendanfe vn "
                        + " INNER JOIN "
                        + "     venda v ON v.vendaUnicoId = vn.vendaUnicoId "
                        + " WHERE "
                        + "     ABS(vn.serie) = ? "
                        + " AND "
                        + "     v.elevaEmpresaId = ? ";

        try (Connection con = ConexaoManager.getConnexaoLocal();
             PreparedStatement ps = con.prepareStatement(strSql)) {
            ps.setInt(1, serie);
            ps.setInt(2, Global.elevaEmpresa.getEmpresaId());

            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    ret = rs.getInt("nNF");
                }
            }
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao verificar o maior número de NF-e gerado na série " + serie, ex);
        }
        return ret;
    }

    /** Indica se a série informada já está cadastrada para a empresa conectada. */
    public static boolean existeSerieCadastrada(int serie) {
        // SELECT 1 with LIMIT 1 only tests whether a row exists and stops at the first match.
        String strSql =
                " SELECT 1 "
                        + " FROM elevanumeronfcenfe "
                        + " WHERE serie = ? AND elevaEmpresaId = ? "
                        + " LIMIT 1 ";

        try (Connection con = ConexaoManager.getConnexaoLocal();
             PreparedStatement ps = con.prepareStatement(strSql)) {
            ps.setInt(1, serie);
            ps.setInt(2, Global.elevaEmpresa.getEmpresaId());

            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao verificar a série " + serie + " da NF-e", ex);
            // A query error is reported as false, the same answer as a series that is not
            // registered.
            return false;
        }
    }

    /** Atualiza o último número de NF-e (modelo 55) utilizado na série informada. */
    public static void atualizaNumeroNFe(int serie, int numeroNFe) {
        // Only updates a row that already exists; for a series with no row, zero rows are
        // affected, nothing is inserted and no error is logged.
        String strSql =
                " UPDATE "
                        + "     elevanumeronfcenfe "
                        + " SET "
                        + "     numeroNfe = ? "
                        + " WHERE "
                        + "     serie = ? "
                        + " AND "
                        + "     elevaEmpresaId = ?";

        try (Connection con = ConexaoManager.getConnexaoLocal();
             PreparedStatement ps = con.prepareStatement(strSql)) {
            ps.setInt(1, numeroNFe);
            ps.setInt(2, serie);
            ps.setInt(3, Global.elevaEmpresa.getEmpresaId());
            ps.execute();
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao atualizar o número da NF-e da série " + serie, ex);
        }
    }

    /** Grava (insert/update) o retorno da NF-e da venda e registra o sincronismo com a API. */
    public static boolean gravaRetornoNFe(Venda venda) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String strSql;

        // vendaNfceId is 0 when carregarNFe found no row, which selects INSERT; otherwise the
        // UPDATE is keyed by vendaUnicoId, not by vendaNfeId.
        boolean novo = (venda.getVendaNFCe().getVendaNfceId() == 0);

        if (novo) {
            // Both statements take the same 22 parameters in the same order, with vendaUnicoId
            // last, so one binding block serves both: a column value in the INSERT and the WHERE
            // key in the UPDATE.
            strSql = " INSERT INTO vendanfe "
                    + "     (chNFe, nNf, cnf, serie, protNfe, digVal, tpAmb, dhEmi, dhRec, "
                    + "      codStatus, motivoStatus, versaoAplic, dhRegEvento, protEvento, "
                    + "      isContigencia, dhContigencia, numSeqEvento, dataEnvio, horaEnvio, "
                    + "      motivoCancelamento, elevaUsuarioId, vendaUnicoId) "
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        } else {
            strSql = " UPDATE vendanfe SET "
                    + "     chNFe = ?, nNf = ?, cnf = ?, serie = ?, protNfe = ?, digVal = ?, "
                    + "     tpAmb = ?, dhEmi = ?, dhRec = ?, codStatus = ?, motivoStatus = ?, "
                    + "     versaoAplic = ?, dhRegEvento = ?, protEvento = ?, isContigencia = ?, "
                    + "     dhContigencia = ?, numSeqEvento = ?, dataEnvio = ?, horaEnvio = ?, "
                    + "     motivoCancelamento = ?, elevaUsuarioId = ? "
                    + " WHERE vendaUnicoId = ?";
        }

        try {
            con = ConexaoManager.getConnexaoLocal();
            // Generated keys are requested on both paths but read only on the insert path.
            ps = con.prepareStatement(strSql, PreparedStatement.RETURN_GENERATED_KEYS);

            VendaNFCe nfe = venda.getVendaNFCe();
            ps.setString(1, nfe.getChNFce());
            ps.setInt(2, nfe.getnNf());
            ps.setInt(3, nfe.getCnf());
            ps.setInt(4, nfe.getSerie());
            ps.setString(5, nfe.getProtNfe());
            ps.setString(6, nfe.getDigVal());
            ps.setInt(7, nfe.getTpAmb());
            ps.setString(8, nfe.getDhEmi());
            ps.setString(9, nfe.getDhRec());
            ps.setString(10, nfe.getCodStatus());
            ps.setString(11, nfe.getMotivoStatus());
            ps.setString(12, nfe.getVersaoAplic());
            ps.setString(13, nfe.getDhRegEvento());
            ps.setString(14, nfe.getProtEvento());
            ps.setInt(15, nfe.getIsContingencia());
            ps.setString(16, nfe.getDhContingencia());
            ps.setInt(17, nfe.getNumSeqEvento());
            // Empty dataEnvio and horaEnvio strings are stored as NULL so the DATE and TIME
            // columns get no empty text; other string fields are passed as they are.
            ps.setString(18, (nfe.getDataEnvio() == null || nfe.getDataEnvio().isEmpty()) ? null : nfe.getDataEnvio());
            ps.setString(19, (nfe.getHoraEnvio() == null || nfe.getHoraEnvio().isEmpty()) ? null : nfe.getHoraEnvio());
            ps.setString(20, nfe.getMotivoCancelamento());
            // The user comes from Global.usuarioConectado, whereas gravaRetornoEventoNFe takes it
            // from the sale itself.
            ps.setInt(21, Global.usuarioConectado.getUsuarioId());
            ps.setString(22, venda.getVendaUnicoId());

            if (novo) {
                ps.execute();
                rs = ps.getGeneratedKeys();
                if (rs.next()) {
                    // The new id is written back into the model, so a later call with the same
                    // Venda takes the UPDATE branch.
                    venda.getVendaNFCe().setVendaNfceId(rs.getInt(1));
                }

                // The sync record is built from the Venda after the insert; this path passes 1 as
                // the last argument and the update path passes 2.
                SincApiDAO.gravar(new VeloPdvSincApi(JacksonUtils.toJson(VendaSincMapper.toNFCeEvento(venda)), TipoSincronismoApi.vendaNFe, 1));
            } else {
                ps.executeUpdate();

                SincApiDAO.gravar(new VeloPdvSincApi(JacksonUtils.toJson(VendaSincMapper.toNFCeEvento(venda)), TipoSincronismoApi.vendaNFe, 2));
            }
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao gravar o retorno da NF-e da venda " + venda.getVendaUnicoId(), ex);
            return false;
        } finally {
            // con, ps and rs are declared outside the try, so they are closed manually here; rs is
            // still null on the update path.
            ConexaoManager.fechar(ps, rs, con);
        }

        // Runs only after the write and the sync entry succeed; any exception above returns false
        // before the sale is marked or its status stored.
        atualizaVendaSituacao(venda);
        VendaNFCeDAO.gravaVendaStatus(venda);

        return true;
    }

    /** Retorna o próximo número sequencial de evento da NF-e (modelo 55) referente ao número/série informados. */
    public static int pegaNumeroEventoNFe(int nfeNumero, int nfeSerie) {
        // Stays 0 only if the query fails; a NF-e that is not found gives 1.
        int ret = 0;

        String strSql =
                " SELECT "
                        + "     IFNULL(vn.numSeqEvento,0) as numSeqEvento "
                        + " FROM "
                        + "     vendanfe vn "
                        + " INNER JOIN "
                        + "     venda v ON v.vendaUnicoId = vn.vendaUnicoId "
                        + " WHERE "
                        + "     vn.nNf = ? "
                        + " AND "
                        + "     vn.serie = ? "
                        + " AND "
                        + "     v.elevaEmpresaId = ? ";

        try (Connection con = ConexaoManager.getConnexaoLocal();
             PreparedStatement ps = con.prepareStatement(strSql)) {
            ps.setInt(1, nfeNumero);
            ps.setInt(2, nfeSerie);
            ps.setInt(3, Global.elevaEmpresa.getEmpresaId());

            try (ResultSet rs = ps.executeQuery()) {
                // The next event number is the stored sequence plus one, for example a stored 2
                // gives 3; a NULL sequence counts as 0 and gives 1.
                ret = rs.next() ? rs.getInt("numSeqEvento") + 1 : 1;
            }
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao obter o número do evento da NF-e " + nfeNumero, ex);
        }

        return ret;
    }

    /** Incrementa o controle de numeração sequencial de eventos emitidos para a NF-e informada. */
    public static void atualizaNumeroEventoNFe(int nfeNumero, int nfeSerie) {
        // Increments in the database instead of writing the value from pegaNumeroEventoNFe, so
        // calling both methods, one after the other, moves the stored sequence to the number just
        // handed out.
        String strSql =
                " UPDATE "
                        + "     vendanfe vn "
                        + " INNER JOIN "
                        + "     venda v ON v.vendaUnicoId = vn.vendaUnicoId "
                        + " SET "
                        + "     vn.numSeqEvento = IFNULL(vn.numSeqEvento,0) + 1 "
                        + " WHERE "
                        + "     vn.serie = ? "
                        + " AND "
                        + "     vn.nNf = ? "
                        + " AND "
                        + "     v.elevaEmpresaId = ? ";

        try (Connection con = ConexaoManager.getConnexaoLocal();
             PreparedStatement ps = con.prepareStatement(strSql)) {
            // The parameter order here is series first and number second, the reverse of
            // pegaNumeroEventoNFe.
            ps.setInt(1, nfeSerie);
            ps.setInt(2, nfeNumero);
            ps.setInt(3, Global.elevaEmpresa.getEmpresaId());
            // Every vendanfe row of the company with this number and series is incremented,
            // whether there is one match, none or several.
            ps.executeUpdate();
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao atualizar o número do evento da NF-e " + nfeNumero, ex);
        }
    }

    /** Atualiza o retorno de um evento da NF-e na tabela {@code vendanfe}. */
    public static boolean gravaRetornoEventoNFe(Venda venda) {
        // Only the event-related columns are written; the key, number and series fields are left
        // as they were.
        String strSql =
                " UPDATE vendanfe SET "
                        + "         digVal = ?, "
                        + "         codStatus = ?, "
                        + "         motivoStatus = ?, "
                        + "         versaoAplic = ?, "
                        + "         dhRegEvento = ?, "
                        + "         protEvento = ?, "
                        + "         motivoCancelamento = ?, "
                        + "         elevaUsuarioId = ? "
                        + " WHERE "
                        + "         vendaUnicoId = ? ";

        try (Connection con = ConexaoManager.getConnexaoLocal();
             PreparedStatement ps = con.prepareStatement(strSql)) {
            ps.setString(1, venda.getVendaNFCe().getDigVal());
            ps.setString(2, venda.getVendaNFCe().getCodStatus());
            ps.setString(3, venda.getVendaNFCe().getMotivoStatus());
            ps.setString(4, venda.getVendaNFCe().getVersaoAplic());
            ps.setString(5, venda.getVendaNFCe().getDhRegEvento());
            ps.setString(6, venda.getVendaNFCe().getProtEvento());
            ps.setString(7, venda.getVendaNFCe().getMotivoCancelamento());
            // Unlike gravaRetornoNFe, the user id is taken from the Venda rather than from the
            // connected user.
            ps.setInt(8, venda.getElevaUsuarioId());
            ps.setString(9, venda.getVendaUnicoId());
            // The update runs even if no row matches vendaUnicoId, and the status and sync steps
            // below still follow.
            ps.execute();

            // Status and sync run inside the same try, so a failure in either makes the method
            // return false after the row has already been updated.
            VendaNFCeDAO.gravaVendaStatus(venda);
            SincApiDAO.gravar(new VeloPdvSincApi(JacksonUtils.toJson(VendaSincMapper.toNFCeEvento(venda)), TipoSincronismoApi.vendaNFeEvento, 2));
            return true;
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao gravar o retorno do evento da NF-e da venda " + venda.getVendaUnicoId(), ex);
            return false;
        }
    }

    /**
     * Atualiza a venda com os dados de emissão da NF-e: situação = 3,
     * isNfe = 1 e a data/hora de emissão.
     */
    public static void atualizaVendaSituacao(Venda venda) {
        // Situation 3 and isNfe 1 are fixed values; dhSaiEnt takes the database server's clock
        // through NOW(), not the application's.
        String strSql =
                " UPDATE "
                        + "         venda "
                        + "     SET "
                        + "         isSituacao = 3, "
                        + "         isNfe = 1, "
                        + "         dhEmi = ?, "
                        + "         dhSaiEnt = NOW() "
                        + "     WHERE "
                        + "         vendaUnicoId = ? ";

        try (Connection con = ConexaoManager.getConnexaoLocal();
             PreparedStatement ps = con.prepareStatement(strSql)) {
            // Keeps the first 19 characters, so a value shaped yyyy-MM-ddTHH:mm:ss±hh:mm loses its
            // offset. A shorter or null dhEmi, such as the '' left by carregarNFe, throws; the
            // exception is caught and logged, and the sale is left unchanged.
            ps.setString(1, venda.getVendaNFCe().getDhEmi().substring(0, 19));
            ps.setString(2, venda.getVendaUnicoId());
            ps.executeUpdate();
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao atualizar a situação da venda " + venda.getVendaUnicoId() + " para NF-e", ex);
        }
    }
}
