/*
 * Static data-access methods that read and update people and sales users in the local database
 * reached through ConexaoManager.getConnexaoLocal. Each method opens its own connection, runs one
 * prepared statement, maps the result rows into model objects such as Pessoa, Endereco and
 * PessoaClassificacao, and hands statement, result set and connection to ConexaoManager.fechar in
 * a finally block. No state is kept between calls, so the methods can be called in any order.
 * Errors are caught inside each method and turned into an empty, partial, null or default result
 * rather than thrown to the caller.
 */
package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.ElevaUsuario;
import br.com.solravo.velopdv.model.Endereco;
import br.com.solravo.velopdv.model.Estado;
import br.com.solravo.velopdv.model.Municipio;
import br.com.solravo.velopdv.model.Pais;
import br.com.solravo.velopdv.model.Pessoa;
import br.com.solravo.velopdv.model.PessoaClassificacao;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PessoaDAO {

    /**
     * Searches people by name, trade name, document, exact id or phone digits and returns at most
     * 100 of them. When isFornecedor is true, only rows flagged as both supplier and carrier
     * match; otherwise only customers match. If an exception occurs while reading rows, the rows
     * already added are still returned, and an error before the query gives an empty list.
     */
    public static List<Pessoa> pesquisaListaClientes(String strTexto, int elevaEmpresaId, boolean isFornecedor) {
        ResultSet rs = null;
        PreparedStatement pst = null;
        Connection con = null;

        List<Pessoa> ret = new ArrayList<Pessoa>();

        try {
            // Text columns are wrapped in IFNULL so the mapped strings are empty rather than null,
            // and the two credit columns default to 0 so the BigDecimal setters get a number. The
            // phone condition strips brackets, dashes, spaces and plus signs from the stored value
            // so it can be compared with the digits-only pattern bound as the fifth parameter.
            String strSql = "" +
                "   SELECT" +
                "              p.pessoaId," +
                "              IFNULL(p.nomeRazaoSocial,'') as nomeRazaoSocial," +
                "              IFNULL(p.apelidoFantasia,'') as apelidoFantasia," +
                "              IFNULL(p.cpfCnpj,'') as cpfCnpj," +
                "              IFNULL(p.cnhIe,'') as cnhIe," +
                "              produtoTabelaPreco," +
                "              IFNULL(email,'') AS email,\n" +
                "             IFNULL(telefone,'') AS telefone,\n" +
                "             IFNULL(pessoaEnderecoId,'') AS pessoaEnderecoId,\n" +
                "             IFNULL(logradouro,'') AS logradouro," +
                "              IFNULL(numero,'') AS numero," +
                "              IFNULL(bairro,'') AS bairro," +
                "              IFNULL(cidade,'') AS cidade," +
                "              IFNULL(codigoIbge,'') AS codigoIbge," +
                "              IFNULL(estado,'') AS estado," +
                "              IFNULL(cep,'') AS cep," +
                "              IFNULL(pais,'') AS pais," +
                "              IFNULL(codigoIbgePais,'') AS codigoIbgePais," +
                "              IFNULL(complemento,'') AS complemento," +
                "              IFNULL(referencia,'') AS referencia," +
                "              p.isTipo," +
                "              p.produtoTabelaPrecoId," +
                "              p.pessoaClassificacaoId," +
                "             IFNULL(p.saldoCredito,0) as saldoCredito," +
                "              IFNULL(p.limiteCredito,0) as limiteCredito" +
                "          FROM" +
                "              pessoa p" +
                "          WHERE" +
                "             ( p.nomeRazaoSocial LIKE ? " +
                "                 OR p.apelidoFantasia LIKE ? " +
                "                 OR p.cpfCnpj LIKE ? " +
                "                 OR p.pessoaId = ? " +
                "                 OR REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(telefone, '(', ''), ')', ''), '-', ''), ' ', ''), '+', '') LIKE ?)" +
                "         AND " + (isFornecedor ? " p.isFornecedor = 1 AND p.isTransporte = 1 " : " p.isCliente = 1 ") +
                "         LIMIT 100";

            con = ConexaoManager.getConnexaoLocal();
            pst = con.prepareStatement(strSql);
            // Spaces become wildcards so words can match with other text between them: "joao
            // silva" becomes "%joao%silva%".
            pst.setString(1, "%" +  strTexto.replaceAll(" ", "%") + "%");
            pst.setString(2, "%" +  strTexto.replaceAll(" ", "%") + "%");
            // Dots, dashes and slashes are also removed so a formatted document number matches the
            // stored form: "123.456.789-00" becomes "%12345678900%".
            pst.setString(3, "%" +  strTexto.replaceAll(" ", "%").replaceAll("\\.", "").replaceAll("-","").replaceAll("/","") + "%");
            // Bound as a string and compared with equality, so it only matches when the whole
            // search text equals a person id, such as "42".
            pst.setString(4, strTexto);
            // Every character that is not a letter or digit is removed, spaces included, so "(11)
            // 9999-0000" becomes "%1199990000%" to match the normalized phone column.
            pst.setString(5, "%" +  strTexto.replaceAll("[^a-zA-Z0-9]","").trim() + "%"); //Buscando por telefone
            VeloLog.logSql(pst);
            rs = pst.executeQuery();
            Pessoa tmpPes = null;
            while(rs.next()){
                tmpPes = new Pessoa();
                tmpPes.setPessoaId(rs.getInt("pessoaId"));
                tmpPes.setNomeRazaoSocial(rs.getString("nomeRazaoSocial"));
                tmpPes.setApelidoFantasia(rs.getString("apelidoFantasia"));
                tmpPes.setCpfCnpj(rs.getString("cpfCnpj"));
                tmpPes.setCnhIe(rs.getString("cnhIe"));

                tmpPes.setEndereco(new Endereco(
                    rs.getInt("pessoaEnderecoId"),
                    new Pais(rs.getString("pais"), rs.getInt("codigoIbgePais")),
                    new Estado(rs.getString("estado")),
                    new Municipio(rs.getString("cidade"), rs.getInt("codigoIbge")),
                    rs.getString("bairro"),
                    rs.getString("numero"),
                    rs.getString("cep"),
                    rs.getString("complemento"),
                    rs.getString("logradouro"),
                    rs.getString("referencia")
                ));

                // The saldoCredito column feeds the store credit limit and limiteCredito feeds the
                // total limit, so the two names differ between table and model.
                tmpPes.setLimiteCreditoLoja(rs.getBigDecimal("saldoCredito"));
                tmpPes.setLimiteTotal(rs.getBigDecimal("limiteCredito"));
                tmpPes.setProdutoTabelaPrecoId(rs.getInt("produtoTabelaPrecoId"));
                tmpPes.setTipoPessoa(rs.getInt("isTipo"));
                tmpPes.setTelefone(rs.getString("telefone"));
                tmpPes.setPessoaClassificacaoId(rs.getInt("pessoaClassificacaoId"));
                // Cashback is not read from the database and always starts at zero for search
                // results.
                tmpPes.setBonusCashback(BigDecimal.ZERO);
                ret.add(tmpPes);
            }
        }catch(Exception ex){
            VeloLog.logErro("Erro ao pesquisar cliente", ex);
            ex.printStackTrace();
        }finally{
            ConexaoManager.fechar(pst,rs,con);
        }

        return ret;
    }

    /**
     * Converts the id to text and reuses the string lookup, so both overloads apply the same
     * customer-only filter.
     */
    public static Pessoa pesquisaClienteById(int pessoaId) {
        return pesquisaClienteById(Integer.toString(pessoaId));
    }

    /**
     * Returns the customer whose id equals the given text, or null when no customer row matches or
     * the query fails. Unlike the list search, it does not fill the total credit limit or the
     * classification id. Only the first row is read.
     */
    public static Pessoa pesquisaClienteById(String strTexto) {
        ResultSet rs = null;
        PreparedStatement pst = null;
        Connection con = null;
        Pessoa tmpPes = null;
        try {
            String strSql = "" +
                "   SELECT" +
                "              p.pessoaId," +
                "              IFNULL(p.nomeRazaoSocial,'') as nomeRazaoSocial," +
                "              IFNULL(p.apelidoFantasia,'') as apelidoFantasia," +
                "              IFNULL(p.cpfCnpj,'') as cpfCnpj," +
                "              IFNULL(p.cnhIe,'') as cnhIe," +
                "              produtoTabelaPreco, " +
                " 			   IFNULL(email,'') AS email,\n" +
                "             IFNULL(telefone,'') AS telefone,\n" +
                "             IFNULL(pessoaEnderecoId,'') AS pessoaEnderecoId,\n" +
                "             IFNULL(logradouro,'') AS logradouro," +
                "              IFNULL(numero,'') AS numero," +
                "              IFNULL(bairro,'') AS bairro," +
                "              IFNULL(cidade,'') AS cidade," +
                "              IFNULL(codigoIbge,'') AS codigoIbge," +
                "              IFNULL(estado,'') AS estado," +
                "              IFNULL(cep,'') AS cep," +
                "              IFNULL(pais,'') AS pais," +
                "              IFNULL(codigoIbgePais,'') AS codigoIbgePais," +
                "              IFNULL(complemento,'') AS complemento," +
                "              IFNULL(referencia,'') AS referencia," +
                "              p.isTipo," +
                "              p.produtoTabelaPrecoId," +
                "              p.pessoaClassificacaoId," +
                "             IFNULL(p.saldoCredito,0) as saldoCredito" +
                "          FROM" +
                "              pessoa p" +
                "          WHERE" +
                "              p.pessoaId = ?" +
                "          AND" +
                "              p.isCliente = 1 ";

            // The id is bound with setString, so the database compares the text against the
            // numeric pessoaId column.
            con = ConexaoManager.getConnexaoLocal();
            pst = con.prepareStatement(strSql);
            pst.setString(1, strTexto);
            VeloLog.logInfo("CONSULTA BAIANO: " + pst.toString());
            rs = pst.executeQuery();
            // A person who exists but is not flagged as customer produces no row here, so the
            // method returns null for them too.
            if(rs.next()){
                tmpPes = new Pessoa();
                tmpPes.setPessoaId(rs.getInt("pessoaId"));
                tmpPes.setNomeRazaoSocial(rs.getString("nomeRazaoSocial"));
                tmpPes.setApelidoFantasia(rs.getString("apelidoFantasia"));
                tmpPes.setCpfCnpj(rs.getString("cpfCnpj"));
                tmpPes.setCnhIe(rs.getString("cnhIe"));

                tmpPes.setEndereco(new Endereco(
                    rs.getInt("pessoaEnderecoId"),
                    new Pais(rs.getString("pais"), rs.getInt("codigoIbgePais")),
                    new Estado(rs.getString("estado")),
                    new Municipio(rs.getString("cidade"), rs.getInt("codigoIbge")),
                    rs.getString("bairro"),
                    rs.getString("numero"),
                    rs.getString("cep"),
                    rs.getString("complemento"),
                    rs.getString("logradouro"),
                    rs.getString("referencia")
                ));

                tmpPes.setProdutoTabelaPrecoId(rs.getInt("produtoTabelaPrecoId"));
                tmpPes.setTipoPessoa(rs.getInt("isTipo"));
                tmpPes.setTelefone(rs.getString("telefone"));
                tmpPes.setLimiteCreditoLoja(rs.getBigDecimal("saldoCredito"));
                tmpPes.setBonusCashback(BigDecimal.ZERO);
            }
        }catch(Exception ex){
            VeloLog.logErro("Erro ao pesquisar cliente pelo id",ex);
            ex.printStackTrace();

        }finally{
            ConexaoManager.fechar(pst,rs,con);
        }
        return tmpPes;
    }

    /**
     * The argument is a person id, not a classification id: it finds the classification attached
     * to that person. The inner join means a person without a classification, or an unknown id,
     * gives null. Only SQLException is caught; other exceptions reach the caller.
     */
    public static PessoaClassificacao pesquisaPessoaClassificacaoById(int pessoaId) {
        Connection con=null;
        PreparedStatement ps=null;
        ResultSet rs=null;

        // totalRegistros is 0 when isBloquearVendas is 0 and 1 when it is 2. For any other value
        // it counts that person's installments due on or before today minus numDiasBloquearVendas
        // days. With 10 days and today the 20th, installments due up to the 10th are counted. The
        // person id is an int, so it is concatenated into the subquery and also bound as the outer
        // parameter.
        String strSql = " SELECT" +
            "     p.pessoaClassificacaoId," +
            "      pc.numDiasBloquearVendas," +
            "      pc.isBloquearVendas," +
            "     pc.pessoaClassificacao," +
            "     IF(pc.isBloquearVendas = 0,0,IF(pc.isBloquearVendas = 2, 1, (SELECT COUNT(contaParcelaUnicoId) FROM contaParcela cp WHERE pessoaId = " + pessoaId + " AND cp.dataVencimento <= DATE_SUB(CURDATE(), INTERVAL + pc.numDiasBloquearVendas DAY)))) AS totalRegistros" +
            " FROM" +
            "     pessoa p" +
            " INNER JOIN" +
            "     pessoaclassificacao pc ON p.pessoaClassificacaoId = pc.pessoaClassificacaoId" +
            " WHERE " +
            "	p.pessoaId = ? ";

         PessoaClassificacao pessoaClassificacao = null;
        try{
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setInt(1, pessoaId);
            rs = ps.executeQuery();

            if(rs.next()){
                pessoaClassificacao = new PessoaClassificacao();
                pessoaClassificacao.setPessoaClassificacaoId(rs.getInt("pessoaClassificacaoId"));
                pessoaClassificacao.setIsBloquearVendas(rs.getInt("isBloquearVendas"));
                pessoaClassificacao.setPessoaClassificacao(rs.getString("pessoaClassificacao"));
                pessoaClassificacao.setNumDiasBloquearVendas(rs.getInt("numDiasBloquearVendas"));
                pessoaClassificacao.setTotalRegistros(rs.getInt("totalRegistros")); //esse campo se refere ao campo numero de contas vencidas
            }
        }catch(SQLException e){
            VeloLog.logErro("Erro ao listar pessoaclassificacao", e);
            e.printStackTrace();
        }finally{
            ConexaoManager.fechar(ps, rs, con);
        }

        return pessoaClassificacao;
    }

    /**
     * Lists active users who hold permission 6 with a value above zero in the current company,
     * filtered by name. Each user is returned as a Pessoa whose pessoaId is the user id, so
     * callers treat sellers like people. Any exception is only printed and yields the rows read so
     * far.
     */
    public static List<Pessoa> pesquisaListaVendedores(String strTexto, int elevaEmpresaId) {
        ResultSet rs=null;
        PreparedStatement ps=null;
        Connection con=null;

        List<Pessoa> ret = new ArrayList<Pessoa>();
        try{
            // When Global.isSempreSolicitarVendedor is false, a pseudo-row with id 0 and the label
            // "(SEM VENDEDOR)" is joined in with UNION ALL. Ordering by id then puts it first, so
            // the caller can choose no seller. The name pattern still applies only to the real
            // users.
            String strSql = "" +
                "  " + (Global.isSempreSolicitarVendedor ? "" : "SELECT " +
                     "     0 as elevaUsuarioId, " +
                     "    '(SEM VENDEDOR)' as nomeUsuario " +
                     " UNION ALL") + " SELECT " +
                 "      eu.elevaUsuarioId " +
                 "     ,eu.nomeUsuario " +
                 " FROM " +
                 "     elevausuario eu" +
                 " INNER JOIN" +
                 "     elevausuarioempresa eue ON eue.elevaUsuarioId = eu.elevaUsuarioId " +
                 " INNER JOIN" +
                 "     elevausuariopermissaoempresa eupe ON eupe.elevaUsuarioId = eu.elevaUsuarioId " +
                 " WHERE" +
                 "     eu.isAtivo = 1" +
                 " AND" +
                 "     eupe.elevaUsuarioPermissaoId = 6" +
                 " AND" +
                 "     eupe.valor > 0" +
                 " AND" +
                 "     eu.nomeUsuario LIKE ?" +
                 " AND" +
                 "     eue.elevaEmpresaId = ?" +
                 " AND" +
                 "     eupe.elevaEmpresaId = ?" +
                 " ORDER BY " +
                 "     elevaUsuarioId";

            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setString(1, "%" +  strTexto.replaceAll(" ", "%") + "%");
            // Both company filters take the company from Global.elevaEmpresa, so the user must be
            // linked to that company and hold the permission there.
            ps.setInt(2, Global.elevaEmpresa.getEmpresaId());
            ps.setInt(3, Global.elevaEmpresa.getEmpresaId());
            rs = ps.executeQuery();
            Pessoa tmpPes = null;
            while(rs.next()){
                tmpPes = new Pessoa();
                tmpPes.setPessoaId(rs.getInt("elevaUsuarioId"));
                tmpPes.setNomeRazaoSocial(rs.getString("nomeUsuario"));
                ret.add(tmpPes);
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            ConexaoManager.fechar(ps,rs,con);
        }
        return ret;
    }

    /**
     * Returns the person's e-mail. The result is an empty string when no row exists or the query
     * fails, but a single space when the row exists with a null e-mail, because the IFNULL default
     * is ' '. Callers that test for emptiness see these two cases differently.
     */
    public static String verificaEmailPessoa(int pessoaId) {
        ResultSet rs = null;
        PreparedStatement pst = null;
        Connection con = null;
        String emailPessoa = "";
        try {
            String strSql = ""
                    + "   SELECT "
                    + "             IFNULL(email,' ') as email "
                    + "         FROM "
                    + "             pessoa p "
                    + "         WHERE "
                    + "             p.pessoaId = ? ";

            con = ConexaoManager.getConnexaoLocal();
            pst = con.prepareStatement(strSql);
            pst.setInt(1, pessoaId);
            rs = pst.executeQuery();
            if (rs.next()) {
                emailPessoa = rs.getString("email");
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            ConexaoManager.fechar(pst, rs, con);
        }
        return emailPessoa;
    }

    /**
     * Subtracts valor from the stored credit balance, treating a null balance as 0. A balance of
     * 100 and valor 30 leaves 70, and a null balance with valor 30 leaves -30. A negative valor
     * raises the balance. An unknown person id updates nothing and raises no error, and failures
     * are only logged.
     */
    public static void atualizaLimiteCreditoLocal(int pessoaId,BigDecimal valor) {
        PreparedStatement pst = null;
        Connection con = null;
        try {
            // The subtraction runs inside the database in one statement, so the new balance is
            // worked out from the value stored at update time rather than from a value read
            // earlier.
            String strSql = ""
                    + "   UPDATE "
                    + "             pessoa"
                    + "         SET "
                    + "             saldoCredito = IFNULL(saldoCredito,0) - ? "
                    + "         WHERE "
                    + "             pessoaId = ?";

            con = ConexaoManager.getConnexaoLocal();
            pst = con.prepareStatement(strSql);
            pst.setBigDecimal(1, valor);
            pst.setInt(2, pessoaId);

            pst.execute();
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao atualizar saldo de credito da pessoa", ex);
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(pst, null, con);
        }
    }

    /**
     * Wraps a user as a Pessoa with the user id and name, as pesquisaListaVendedores does. The
     * returned object is never null: an unknown id, a failed query or a null argument leaves a
     * Pessoa with nothing set, since the getUsuarioId call is inside the try.
     */
    public static Pessoa selecionaUsuarioAsVendedor(ElevaUsuario elevaUsuario) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        Connection con = null;

        Pessoa tmpPes = new Pessoa();

        try {
            String strSql = ""
                    + "   SELECT "
                    + "       eu.elevaUsuarioId "
                    + "      ,eu.nomeUsuario "
                    + "  FROM "
                    + "      elevausuario eu"
                    + "  WHERE"
                    + "      eu.elevaUsuarioId = ?";

            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setInt(1, elevaUsuario.getUsuarioId());
            rs = ps.executeQuery();

            // Each row overwrites the same object, so if more than one row came back the last one
            // would be kept.
            while (rs.next()) {
                tmpPes.setPessoaId(rs.getInt("elevaUsuarioId"));
                tmpPes.setNomeRazaoSocial(rs.getString("nomeUsuario"));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
        return tmpPes;
    }

}
