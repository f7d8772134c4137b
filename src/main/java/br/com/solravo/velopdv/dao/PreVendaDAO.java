/*
 * Reads and cancels pre-sales and quotes held in a separate pre-sale database, reached through
 * ConexaoManager.getConexaoPreVenda. listar returns a filtered summary for choosing a pre-sale.
 * getByPreVendaId loads one pre-sale header with client, address, carrier and freight.
 * getProdutoByPreVendaId loads its active items with prices and tax fields for the current
 * company. alterarSituacaoPrevendaLocal marks every pre-sale id held in Global.venda as cancelled
 * with the reason Importado PDV, which hides them from listar unless cancelled rows are requested;
 * each method opens and closes its own connection and shares no fields.
 */
package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.Endereco;
import br.com.solravo.velopdv.model.Estado;
import br.com.solravo.velopdv.model.Municipio;
import br.com.solravo.velopdv.model.Pais;
import br.com.solravo.velopdv.model.Pessoa;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.VendaProduto;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static methods only; each one builds its SQL, binds parameters by position and hands its
 * statement, result set and connection to ConexaoManager.fechar in a finally block, so resources
 * are released on both success and failure.
 */
public class PreVendaDAO {

    /**
     * Returns one Venda per pre-sale whose client name matches strTexto or whose vendaId equals
     * it, and whose dataFim lies between the two date strings. Cancelled rows are skipped unless
     * mostrarCancelados is true. Errors are printed and rethrown, so the caller sees them, and an
     * empty list means nothing matched.
     */
    public static List<Venda> listar(String strTexto, String dataInicial, String dataFinal, boolean mostrarCancelados) throws Exception {

        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        // The join to vendaproduto yields one row per item, so GROUP BY vendaUnicoId folds them
        // back into one row per pre-sale, with the distinct vendor names joined by commas. The
        // listed total adds freight to the sale value, e.g. 100.00 plus 15.00 freight shows
        // 115.00. Only isSituacao 4 and 5 get a label in the CASE. When Global.venda already has a
        // positive id, that sale is excluded by concatenating its integer id into the text.
        String strSql = "   SELECT "
                + "      v.vendaId, "
                + "     v.vendaUnicoId, "
                + "     DATE_FORMAT(v.dataInicio,'%d/%m/%Y') as dataInicio, "
                + "     v.horaInicio, "
                + "     IFNULL(v.valorTotalVenda,0) + IFNULL(v.vFrete,0) as valorTotalVenda, "
                + "     IFNULL(v.descontoTotalVenda,0) as descontoTotalVenda, "
                + "     v.numeroItens, "
                + "     v.nomeRazaoSocial, "
                + "     v.isCancelado, "
                + "	v.pessoaId, "
                + "	v.isSituacao, "
                + "     eu.nomeUsuario,"
                + "	v.elevaEmpresaId, "
                + "    IFNULL(v.observacao,'') as observacao, "
                + "    GROUP_CONCAT(DISTINCT(vp.vendedor) SEPARATOR ',') AS vendedor, "
                + "     vp.elevaUsuarioVendedorId, "
                + "     CASE "
                + "         WHEN v.isSituacao = 4 AND (v.vFrete IS NULL OR v.vFrete = 0) THEN 'Pré venda' "
                + "         WHEN v.isSituacao = 5 AND (v.vFrete IS NULL OR v.vFrete = 0) THEN  'Orçamento' "
                + "         WHEN v.isSituacao = 4 AND (v.vFrete > 0) THEN 'Pré venda c/ Frete' "
                + "         WHEN v.isSituacao = 5 AND (v.vFrete > 0) THEN  'Orçamento c/ Frete' "
                + "     END AS situacao "
                + " FROM "
                + "     venda v "
                + " INNER JOIN "
                + "     elevausuario eu ON eu.elevaUsuarioId = v.elevaUsuarioId "
                + " INNER JOIN "
                + "     vendaproduto vp ON v.vendaUnicoId = vp.vendaUnicoId "
                + " WHERE "
                + "     v.isLocalOrigem = 5 "
                + " AND "
                + "     v.isSituacao IN (4,5,6)"
                + " AND "
                + "	(IFNULL(v.nomeRazaoSocial,'') LIKE ? "
                + " OR v.vendaId = ?) "
                + " AND "
                + "	v.dataFim BETWEEN ? AND ? "
                + (mostrarCancelados ? " " : " AND v.isCancelado = 0 ")
                +(Global.venda != null && Global.venda.getVendaId() > 0 ? " AND v.vendaId <> "+Global.venda.getVendaId() : " ")
                + " GROUP BY "
                + "    v.vendaUnicoId ORDER BY "
                + "	v.dataInicio DESC, v.horaInicio DESC";

        List<Venda> lista = new ArrayList<>();

        try {
            con = ConexaoManager.getConexaoPreVenda();
            ps = con.prepareStatement(strSql);

            // Spaces become wildcards so the words can match with anything between them, e.g. "ana
            // souza" becomes "%ana%souza%" and also matches "Ana Maria Souza"; a null strTexto
            // would throw here before the query runs.
            ps.setString(1, "%" + strTexto.replaceAll(" ", "%") + "%");
            // The same raw text is compared to vendaId, so typing a pre-sale number finds it even
            // when the name does not contain that number.
            ps.setString(2, strTexto);
            // Both dates are bound as plain strings, so they must already be in the format the
            // database compares dataFim against; BETWEEN includes both ends.
            ps.setString(3, dataInicial);
            ps.setString(4, dataFinal);

            VeloLog.logSql(ps);

            rs = ps.executeQuery();
            while (rs.next()) {
                //seta os dados na nova venda
                Venda venda = new Venda(rs.getString("vendaUnicoId"), rs.getString("nomeRazaoSocial"), rs.getInt("pessoaId"), rs.getInt("isSituacao"));
                // The remaining fields are copied straight from the grouped row; dataInicio
                // arrives already formatted as dd/mm/yyyy by DATE_FORMAT.
                venda.setVendaId(rs.getInt("vendaId"));
                venda.setDataInicio(rs.getString("dataInicio"));
                venda.setHoraInicio(rs.getString("horaInicio"));
                venda.setValorTotalVenda(rs.getBigDecimal("valorTotalVenda"));
                venda.setElevaEmpresaId(rs.getInt("elevaEmpresaId"));
                // The label is null for isSituacao 6, because the CASE has no branch for it.
                venda.setSituacao(rs.getString("situacao"));

                // IFNULL in the SQL guarantees a non-null string here. Only the text before
                // "\nOperador:" is kept, e.g. "Entregar cedo\nOperador: X" becomes "Entregar
                // cedo". When the marker is missing or sits at index 0, the observation becomes
                // empty.
                String observacao = rs.getString("observacao");
                if (observacao.indexOf("\nOperador:") > 0) {//caso tenha operador na observacao, separamos ela
                    observacao = observacao.substring(0, observacao.indexOf("\nOperador:"));
                } else {
                    observacao = "";
                }
                venda.setObservacao(observacao);

                // getInt returns 0 for a NULL vendor id, so a vendor is attached only for a real
                // id. The id comes from one item row of the group, while the name may be several
                // comma-joined names.
                if (rs.getInt("elevaUsuarioVendedorId") > 0) {
                    venda.setVendedor(new Pessoa(rs.getInt("elevaUsuarioVendedorId"), rs.getString("vendedor")));
                }

                lista.add(venda);
            }

        } catch (Exception e) {
            // The stack trace is printed and the same exception is rethrown; the finally block
            // still closes the resources.
            e.printStackTrace();
            throw e;
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }

        return lista;
    }

    /**
     * Loads the header of the pre-sale whose vendaUnicoId equals id, or returns null. Null comes
     * back both when no row exists and when any exception occurs, because the exception is printed
     * and swallowed. Callers cannot tell a missing pre-sale from a failed query.
     */
    public static Venda getByPreVendaId(String id) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        // Unlike listar, valorTotalVenda here excludes freight, which is returned separately as
        // vFrete. Client address, phone and document are the copies stored on the venda row. The
        // carrier's cnhIe is read from pessoa through a subquery. Text columns default to '' and
        // the IBGE codes default to '0', so the getInt calls below yield 0 rather than failing.
        String strSql = " SELECT "
                + "     v.vendaId, "
                + "     v.nomeRazaoSocial, "
                + "     v.pessoaId, "
                + "    v.isSituacao,"
                + "	v.vendaUnicoId, "
                + "    v.telefone, "
                + "     DATE_FORMAT(v.dataInicio,'%d/%m/%Y') as dataInicio, "
                + "     v.horaInicio, "
                + "     IFNULL(v.valorTotalVenda,0) as valorTotalVenda, "
                + "     IFNULL(v.descontoTotalVenda,0) as descontoTotalVenda, "
                + "     v.numeroItens, "
                + "     v.isCancelado, "
                + "	v.elevaEmpresaId, "
                + "     v.pessoaEnderecoId, "
                + "     IFNULL(v.cpfCnpj,'') as cpfCnpj, "
                + "     IFNULL(v.cep,'') as cep, "
                + "     IFNULL(v.logradouro,'') as logradouro, "
                + "     IFNULL(v.numero,'') as numero, "
                + "     IFNULL(v.bairro,'') as bairro, "
                + "     IFNULL(v.complemento,'') as complemento, "
                + "     IFNULL(v.referencia,'') as referencia, "
                + "     IFNULL(v.cidade,'') as cidade, "
                + "    IFNULL(v.codigoIbge,'0') as codigoIbge, "
                + "    IFNULL(v.estado,'') as estado, "
                + "     IFNULL(v.pais,'') as pais, "
                + "     IFNULL(v.codigoIbgePais,'0') as codigoIbgePais, "
                + "     IFNULL(v.observacao,'') as observacao, "
                + "     IFNULL(v.nomeRazaoSocialTransportadora,'') as nomeRazaoSocialTransportadora, "
                + "     v.pessoaTransportadoraId, "
                + "    IFNULL(v.cpfCnpjTransportadora,'') as cpfCnpjTransportadora, "
                + "     IFNULL(v.logradouroTransportadora,'') as logradouroTransportadora, "
                + "     IFNULL(v.cidadeTransportadora,'') as cidadeTransportadora, "
                + "    IFNULL(v.estadoTransportadora,'') as estadoTransportadora, "
                + "     (SELECT cnhIe FROM pessoa WHERE pessoaId = v.pessoaTransportadoraId) as cnhIeTransportadora, "
                + "     IFNULL(v.vFrete,0) as vFrete "
                + " FROM "
                + "	venda v "
                + " WHERE "
                + "	v.vendaUnicoId = ? ";

        Venda venda = null;
        try {
            con = ConexaoManager.getConexaoPreVenda();
            ps = con.prepareStatement(strSql);
            ps.setString(1, id);

            rs = ps.executeQuery();

            // Only the first matching row is read; any further rows with the same vendaUnicoId are
            // ignored.
            if (rs.next()) {

                venda = new Venda(rs.getString("vendaUnicoId"), rs.getString("nomeRazaoSocial"), rs.getInt("pessoaId"), rs.getInt("isSituacao"));

                venda.setVendaId(rs.getInt("vendaId"));

                venda.setDataInicio(rs.getString("dataInicio"));
                venda.setHoraInicio(rs.getString("horaInicio"));
                venda.setValorTotalVenda(rs.getBigDecimal("valorTotalVenda"));

                venda.setElevaEmpresaId(rs.getInt("elevaEmpresaId"));

                //seta o endereco
                venda.getCliente().setEndereco(new Endereco(rs.getInt("pessoaEnderecoId"),
                        new Pais(rs.getString("pais"), rs.getInt("codigoIbgePais")),
                        new Estado(rs.getString("estado")),
                        new Municipio(rs.getString("cidade"), rs.getInt("codigoIbge")),
                        rs.getString("bairro"), rs.getString("numero"), rs.getString("cep"),
                        rs.getString("complemento"), rs.getString("logradouro"), rs.getString("referencia")));

                // Phone and CPF/CNPJ go onto the Pessoa returned by venda.getCliente(), the same
                // object that received the address built from the venda columns just above.
                venda.getCliente().setTelefone(rs.getString("telefone"));
                venda.getCliente().setCpfCnpj(rs.getString("cpfCnpj"));

                venda.setDescontoTotalVenda(rs.getBigDecimal("descontoTotalVenda"));
                venda.setVendaId(rs.getInt("vendaId"));
                venda.setValorTotalVenda(rs.getBigDecimal("valorTotalVenda"));

                // Same trimming rule as in listar: only the text before "\nOperador:" survives,
                // otherwise the observation becomes empty.
                String observacao = rs.getString("observacao");
                if (observacao.indexOf("\nOperador:") > 0) {//caso tenha operador na observacao, separamos ela
                    observacao = observacao.substring(0, observacao.indexOf("\nOperador:"));
                } else {
                    observacao = "";
                }
                venda.setObservacao(observacao);

                // A carrier is built only when pessoaTransportadoraId is positive, since a NULL id
                // reads as 0. Its address carries just city, state and street. The
                // cnhIeTransportadora column is selected but not read here.
                if (rs.getInt("pessoaTransportadoraId") > 0) {
                    Pessoa transportador = new Pessoa();
                    transportador.setPessoaId(rs.getInt("pessoaTransportadoraId"));
                    transportador.setNomeRazaoSocial(rs.getString("nomeRazaoSocialTransportadora"));
                    transportador.setCpfCnpj(rs.getString("cpfCnpjTransportadora"));

                    Endereco endTransportador = new Endereco();
                    endTransportador.setMunicipio(new Municipio(rs.getString("cidadeTransportadora")));
                    endTransportador.setEstado(new Estado(rs.getString("estadoTransportadora")));
                    endTransportador.setLogradouro(rs.getString("logradouroTransportadora"));

                    transportador.setEndereco(endTransportador);

                    venda.setTransportador(transportador);
                }

                // vFrete was wrapped in IFNULL(...,0), so freight is zero rather than null when
                // none was recorded.
                venda.setFreteTotalVenda(rs.getBigDecimal("vFrete"));
            }
            return venda;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }

        return null;
    }

    /**
     * Lists the non-cancelled items of one pre-sale, oldest item numbered 1, then returns them
     * newest first. Items whose product has no produtoEmpresa row for Global.elevaEmpresa are left
     * out by the inner join. Any error, including a zero or null quantity or discount, is logged
     * and turns the result into null instead of a partial list.
     */
    public static List<VendaProduto> getProdutoByPreVendaId(String vendaUnicoId) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        // The CST/CSOSN stored on the item wins over the company default. Missing tax settings
        // fall back to fixed defaults: CFOP '5102', CST 99 for PIS, COFINS and IPI, and zero
        // rates. Per-unit discount and surcharge are computed in SQL as total divided by quantity.
        String strSql = " SELECT " +
                        "            vp.vendaProdutoId, " +
                        "		vp.produtoId, " +
                        "		vp.produtoGradeId, " +
                        "		vp.quantidade, " +
                        "		vp.valorUnitario, " +
                        "		vp.valorUnitarioOriginal, " +
                        "            vp.produtoEstoqueId, " +
                        "		vp.valorTotal, " +
                        "		vp.valorDescontoTotal, " +
                        "		pe.descontoMaximo, " +
                        "            IFNULL(pe.precoMinimo,0) AS precoMinimo, " +
                        "		p.casaDecimal, " +
                        "		p.produto, " +
                        "		p.unidade, " +
                        "		vp.isTipoPrecoOriginal, " +
                        "		vp.isCancelado, " +
                        "            vp.elevaUsuarioVendedorId, " +
                        "            IFNULL(eu.nomeUsuario,'') as nomeUsuario, " +
                        "            IFNULL(vp.vendedor,'') as vendedor, " +
                        "            vp.elevaUsuarioVendedorId, " +
                        "            vp.codBarras, " +
                        "            vp.produtoTabelaPrecoId, " +
                        "            vp.produtoTabelaPrecoId, " +
                        "            vp.produtoTabelaPrecoEspecialId, " +
                        "            vp.percentualpreco, " +
                        "            vp.isTipoTabelaPreco, " +
                        "            vp.precoCusto, " +
                        "            vp.precoVenda, " +
                        "            vp.impostoFederal, " +
                        "            vp.impostoEstadual, " +
                        "            vp.impostoMunicipal, " +
                        "            vp.impostoImportado, " +
                        "            vp.cest, " +
                        "            vp.ncm, " +
                        "            IFNULL(vp.cstCsosn, pe.cstCsosnNfce) as cstCsosnNfce, " +
                        "            IFNULL(vp.cstOrigem, 0) as cstOrigem, " +
                        "            pe.aliquotaIcmsNfce, " +
                        "            pe.aliquotaFcpNfce, " +
                        "            pe.aliquotaFcpStNfce, " +
                        "            IFNULL(pe.precoMinimo,0) AS precoMinimo, " +
                        "            IFNULL(pe.cfopNfce, '5102') as cfop, " +
                        "            IFNULL(pe.cstPis,99) AS cstPis, " +
                        "            IFNULL(pe.pPist,0) AS pPis, " +
                        "            IFNULL(pe.cstCofins,99) AS cstCofins, " +
                        "            IFNULL(pe.pCofins,0) AS pCofins, " +
                        "            IFNULL(pe.cstIpi,99) AS cstIpi, " +
                        "            IFNULL(pe.aliquotaIpi,0) AS pIpi, " +
                        "            IFNULL(pe.codigoEnquadramentoIpi,999) AS cEnqIpi, " +
                        "            IFNULL(pe.motivoDesoneracao,0) AS motivoDesoneracao, " +
                        "            vp.valorAcrescimoTotal, " +
                        "		IFNULL(vp.valorDescontoTotal/vp.quantidade,0) as valorDescontoUnitario, " +
                        "		IFNULL(vp.valorAcrescimoTotal/vp.quantidade,0) as valorAcrescimoUnitario, " +
                        "            p.isSerial, " +
                        "            vp.produtoGrupoTributarioId " +
                        " FROM " +
                        "		vendaproduto vp " +
                        " INNER JOIN " +
                        "		produto p ON p.produtoId = vp.produtoId " +
                        " INNER JOIN " +
                        "		produtoEmpresa pe ON pe.produtoId = p.produtoId " +
                        " LEFT JOIN " +
                        "            elevaUsuario eu ON eu.elevaUsuarioId = vp.elevaUsuarioVendedorId " +
                        " WHERE " +
                        "		vp.vendaUnicoId = ? " +
                        " AND " +
                        "            vp.isCancelado = 0 " +
                        " AND " + 
                        "            pe.elevaEmpresaId = ? " +
                        " ORDER BY " +
                        "     vp.vendaProdutoId ASC";

        List<VendaProduto> lista = new ArrayList<>();

        try {
            con = ConexaoManager.getConexaoPreVenda();
            ps = con.prepareStatement(strSql);
            ps.setString(1, vendaUnicoId);
            // Global.elevaEmpresa must be set before this call; its id limits produtoEmpresa to
            // the logged-in company.
            ps.setInt(2, Global.elevaEmpresa.getEmpresaId());
            rs = ps.executeQuery();


            // numItem follows ascending vendaProdutoId, so the first item recorded gets 1. The
            // number stays with the item after the list is reversed below.
            int numItem = 1;
            while (rs.next()) {
                // valorUnitario is passed twice, as the current and as the constructor's other
                // unit price; the real original price is set right after. The unit discount is the
                // total discount divided by quantity, rounded to 2 places HALF_UP: 10.00 over 3
                // units gives 3.33. A quantity of 0 throws ArithmeticException and sends control
                // to the catch block.
                VendaProduto item = new VendaProduto(vendaUnicoId, rs.getInt("produtoId"), rs.getInt("elevaUsuarioVendedorId"),
                        rs.getBigDecimal("valorUnitario"), rs.getBigDecimal("valorTotal"),
                        rs.getBigDecimal("quantidade"), rs.getInt("isCancelado"), rs.getInt("produtoGradeId"),
                        rs.getBigDecimal("valorUnitario"), rs.getInt("produtoEstoqueId"),
                        rs.getInt("vendaProdutoId"),
                        rs.getBigDecimal("valorDescontoTotal").divide(rs.getBigDecimal("quantidade"), 2, RoundingMode.HALF_UP), //vem o total, e divide p/ criar o unitário
                        rs.getString("produto"), rs.getString("unidade"), rs.getBigDecimal("descontoMaximo"),
                        rs.getInt("casaDecimal"), rs.getInt("isTipoPrecoOriginal"));

                // Setters overwrite or add values the constructor does not take; the discount
                // total is kept unrounded alongside the rounded unit value.
                item.setValorUnitarioOriginal(rs.getBigDecimal("valorUnitarioOriginal"));
                item.setValorDescontoTotal(rs.getBigDecimal("valorDescontoTotal"));
                item.setElevaUsuarioVendedorId(rs.getInt("elevaUsuarioVendedorId"));
                item.setVendedor(rs.getString("vendedor"));
                item.setVendedor(rs.getString("vendedor"));
                item.setNumItem(numItem);               
                item.setCodBarras(rs.getString("codBarras"));                
                item.setProdutoTabelaPrecoId(rs.getInt("produtoTabelaPrecoId"));
                item.setProdutoTabelaPrecoEspecialId(rs.getInt("produtoTabelaPrecoEspecialId"));
                // The label "percentualPreco" reaches the SQL column percentualpreco because the
                // database matches column labels without regard to case.
                item.setPercentualPreco(rs.getBigDecimal("percentualPreco"));
                item.setIsTipoTabelaPreco(rs.getInt("isTipoTabelaPreco"));
                item.setPrecoCusto(rs.getBigDecimal("precoCusto"));
                item.setPrecoVenda(rs.getBigDecimal("precoVenda"));
                item.setPrecoMinimo(rs.getBigDecimal("precoMinimo"));
                item.setImpostoFederal(rs.getBigDecimal("impostoFederal"));
                item.setImpostoEstadual(rs.getBigDecimal("impostoEstadual"));
                item.setImpostoMunicipal(rs.getBigDecimal("impostoMunicipal"));
                item.setImpostoImportado(rs.getBigDecimal("impostoImportado"));
                item.setCest(rs.getString("cest"));
                item.setNcm(rs.getString("ncm"));
                item.setCfop(rs.getString("cfop")); // cfop
                item.setPrecoMinimo(rs.getBigDecimal("precoMinimo"));
                item.setValorAcrescimoTotal(rs.getBigDecimal("valorAcrescimoTotal"));
                // These per-unit values come from the SQL division and are not rounded to 2 places
                // like the constructor's unit discount.
                item.setValorDescontoUnitario(rs.getBigDecimal("valorDescontoUnitario"));
                item.setValorAcrescimoUnitario(rs.getBigDecimal("valorAcrescimoUnitario"));
                item.setCstOrigem(rs.getString("cstOrigem")); // cstOrigem
                item.setCstCsosn(rs.getString("cstCsosnNfce")); // cstCsosn
                item.setCstCofins(rs.getString("cstCofins")); // cstCofins
                item.setCstPis(rs.getString("cstPis")); // cstPis
                // The PIS and COFINS bases are the item total as held by the VendaProduto built
                // above, so they must be set after construction.
                item.setvBCCofins(item.getValorTotal()); // vBCCofins
                item.setvBCPis(item.getValorTotal()); // vBCPis
                item.setpCofins(rs.getBigDecimal("pCofins")); // pCofins
                item.setpPis(rs.getBigDecimal("pPis")); // pPis
                // Tax value is base times rate over 100, rounded to 2 places HALF_UP: a base of
                // 50.00 at 7.60 percent gives 3.80. A null rate cannot occur because the SQL
                // defaults it to 0, but a null total would throw.
                item.setvCofins(item.getvBCCofins().multiply(item.getpCofins()).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP));// vCofins -> vBCCofins * (pCofins/100)
                item.setvPis(item.getvBCPis().multiply(item.getpPis()).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP)); // vPis -> vBCPis * (pPis/100)
                item.setIsSerial(rs.getInt("isSerial"));
                // The desonerated ICMS value starts at zero here while the desoneration reason is
                // still read from the company product.
                item.setVICMSDeson(BigDecimal.ZERO);// vICMSDeson
                item.setMotivoDesoneracao(rs.getInt("motivoDesoneracao"));
                item.setProdutoGrupoTributarioId(rs.getInt("produtoGrupoTributarioId"));
                
                numItem++;
                
                lista.add(item);
            }
            // Reversing puts the most recent item first while keeping each item's numItem from
            // insertion order.
            Collections.reverse(lista);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, null is returned instead of the items read so far; an empty list means
            // the pre-sale has no active items.
            VeloLog.logErro("Erro ao listar os itens da prevenda local", e);
            return null;
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
        return lista;
    }

    /**
     * Cancels, in the pre-sale database, every pre-sale whose id is in
     * Global.venda.getPrevendasId(), together with its items and receipts. Returns false when
     * there are no ids or a SQLException occurs, and true once the statement executes.
     */
    public static boolean alterarSituacaoPrevendaLocal() {
        
        List<String> prevendasId = Global.venda.getPrevendasId();

        // Without ids the IN lists would be empty and the SQL invalid, so the method returns false
        // before opening any connection.
        if ( prevendasId == null || prevendasId.isEmpty()) {
            return false;
        }

        // One placeholder per id, e.g. three ids give "?,?,?"; the same list is used in all three
        // UPDATEs.
        String placeholders = String.join(",", Collections.nCopies(prevendasId.size(), "?"));

        Connection con = null;
        PreparedStatement ps = null;
        // Sale and items record the cancelling user, the reason on the sale, and the current date
        // and time; receipts only get the isCancelado flag. Each UPDATE ends with a semicolon.
        String strSql = " UPDATE " +
                        "		venda" +
                        "	SET" +
                        "		isCancelado = 1," +
                        "		motivoCancelamento = \"Importado PDV\"," +
                        "		elevaUsuarioCancelamentoId = ?," +
                        "		dataCancelamento = CURDATE()," +
                        "		horaCancelamento = CURTIME()" +
                        "	WHERE"
                        + "		vendaUnicoId IN (" + placeholders + ");" 
                        + "	UPDATE " +
                        "		vendaproduto" +
                        "	SET" +
                        "		isCancelado = 1," +
                        "		elevaUsuarioCancelamentoId = ?," +
                        "		dataCancelamento = CURDATE()," +
                        "		horaCancelamento = CURTIME()" +
                        "	WHERE"
                        + "		vendaUnicoId IN (" + placeholders + ");" 
                        + "	UPDATE " +
                        "		vendarecebimento" +
                        "	SET" +
                        "		isCancelado = 1" +
                        "	WHERE"
                        + "		vendaUnicoId IN (" + placeholders + ");";

        try {

            con = ConexaoManager.getConexaoPreVenda();
            // All three UPDATEs go out in a single execute, so the connection returned by
            // getConexaoPreVenda has to accept several statements per call.
            ps = con.prepareStatement(strSql);

            // Binding follows the placeholder order in the SQL: user id, ids, user id, ids, ids.
            // That makes 3n+2 parameters, e.g. 8 for two pre-sales; changing the SQL order
            // requires changing this sequence.
            int indice = 1;
            ps.setInt(indice++, Global.usuarioConectado.getUsuarioId());

            for (String prevendaId : prevendasId) {
                ps.setString(indice++, prevendaId);
            }
            
            ps.setInt(indice++, Global.usuarioConectado.getUsuarioId());
                        
            for (String prevendaId : prevendasId) {
                ps.setString(indice++, prevendaId);
            }
            
            for (String prevendaId : prevendasId) {
                ps.setString(indice++, prevendaId);
            }

            VeloLog.logSql(ps);
            ps.execute();
            // true only means the statement ran; it says nothing about how many rows matched the
            // ids.
            return true;

        } catch (SQLException e) {
            // Only SQLException is caught; any other exception, such as a null
            // Global.usuarioConectado, propagates to the caller after the finally block closes the
            // statement and connection.
            e.printStackTrace();
            return false;
        } finally {
            ConexaoManager.fechar(ps, con);
        }

    }
}
