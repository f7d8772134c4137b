/*
 * Keeps the local database structure in step with a list of numbered SQL commands held in the
 * remote table cep.velopdvupdate. criaTabelaModeloAtualizado creates the local tracking table
 * once. consultaAlteracaoModelo then reads the highest id applied locally and fetches every remote
 * command with a larger id. It runs each command locally through executaAlteracaoModelo and
 * records the last id that succeeded through atualizaUltimoId. If the tracking table is missing,
 * the first query fails and is only printed, so the starting id stays 0 and every remote command
 * is fetched.
 */
package br.com.solravo.velopdv.sinc;

import br.com.solravo.velopdv.conf.ConexaoManager;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class SincModel {

    /**
     * Cria a tabela VeloPdvUpdateAtualizado
     */
    public static void criaTabelaModeloAtualizado() {

        Connection con = ConexaoManager.getConnexaoLocal();
        PreparedStatement stm = null;
        ResultSet rs = null;

        try {

            DatabaseMetaData dbm = con.getMetaData();
            // The lookup uses catalog "pdv" and the lowercase table name; any matching row means
            // the table exists, so the create statement runs at most once per database.
            rs = dbm.getTables("pdv", null, "velopdvupdateatualizado", null);
            if (rs.next()) {
                return;
            }

            stm = con.prepareStatement(
                    "create table `velopdvupdateatualizado` ("
                    + "\t`ultimoId` double,"
                    + "\t`dataHoraAtualizacao` datetime "
                    + "); "
            );
            stm.executeUpdate();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(stm, rs, con);
        }
    }

    /**
     * Consulta se tem novas alterações de banco
     */
    public static void consultaAlteracaoModelo() throws Exception {

        Connection con = null;
        PreparedStatement stm = null;
        ResultSet rs = null;
        // When the table is empty, MAX returns SQL NULL and getInt maps it to 0, so the remote
        // query below returns every command.
        int ultimoId = 0;

        /*
        Consulta o ultimo ID aplicado localmente
         */
        try {
            String consultaUpdate
                    = " SELECT"
                    + "          MAX(ultimoId) as ultimoId "
                    + " FROM "
                    + "          velopdvupdateatualizado "
                    + " LIMIT 1";

            con = ConexaoManager.getConnexaoLocal();
            stm = con.prepareStatement(consultaUpdate);
            rs = stm.executeQuery();
            if (rs.next()) {
                ultimoId = rs.getInt("ultimoId");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(stm, rs, con);
        }

        /*
        Consulta os registros a partir do último aplicado localmente
         */
        int idAtualizacao = 0;
        try {
            String consultaUpdate
                    = " SELECT"
                    + "          velopdvupdateid, "
                    + "          comando "
                    + " FROM "
                    + "          cep.velopdvupdate "
                    + " WHERE "
                    + "         velopdvupdateid > " + ultimoId;
            // The con, stm and rs variables are reused for the remote connection; the local ones
            // were already closed in the finally block above.
            con = ConexaoManager.getConnexaoRemoto(0);
            stm = con.prepareStatement(consultaUpdate);
            rs = stm.executeQuery();
            while (rs.next()) {
                executaAlteracaoModelo(rs.getString("comando"));
                // The id is taken only after the command has run without throwing, so it always
                // names the last command that succeeded, in the order the server returns the rows.
                idAtualizacao = rs.getInt("velopdvupdateid");
            }
            if (idAtualizacao > 0) {
                atualizaUltimoId(idAtualizacao);
            }
        } catch (Exception ex) {
            // When a command fails partway, its RuntimeException lands here. The commands that
            // already succeeded are still recorded before the error is rethrown. Example: for ids
            // 5, 6 and 7 where 7 fails, id 6 is saved, and the next call fetches ids greater than
            // 6, so 7 is tried again.
            if (idAtualizacao > 0) {
                atualizaUltimoId(idAtualizacao);
            }
            throw ex;
        } finally {
            ConexaoManager.fechar(stm, rs, con);
        }
    }

    /**
     * Aplica alteração no banco
     */
    private static void executaAlteracaoModelo(String sql) {

        Connection con = null;
        PreparedStatement stm = null;

        try {

            con = ConexaoManager.getConnexaoLocal();
            stm = con.prepareStatement(sql);
            stm.executeUpdate();

        } catch (Exception ex) {
            ex.printStackTrace();
            // The exception is rethrown wrapped so that the loop in consultaAlteracaoModelo stops
            // at the first failing command.
            throw new RuntimeException(ex);
        } finally {
            ConexaoManager.fechar(stm, con);
        }

    }

    /**
     * Atualiza o ultimo ID aplicado no banco local
     */
    private static void atualizaUltimoId(int ultimoId) {

        Connection con = null;
        PreparedStatement stm = null;

        try {

            con = ConexaoManager.getConnexaoLocal();
            // Each call inserts a new row and never updates an old one, so the table grows with
            // every sync; the MAX query picks the highest id.
            stm = con.prepareStatement("INSERT INTO velopdvupdateatualizado (ultimoId, dataHoraAtualizacao) VALUES (?, CURRENT_TIMESTAMP())");
            stm.setInt(1, ultimoId);
            stm.execute();

        } catch (Exception ex) {
            // A failure here is only printed, so the next run will fetch the same commands again.
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(stm, con);
        }
    }
}
