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
import br.com.solravo.velopdv.model.dfe.VendaNFCe;
import br.com.solravo.velopdv.util.UUIDUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds no instance state: every member is static, and the only field is the logger.
 */
public class VendaDAO {

    /**
     * Most statements are passed to LOGGER.info before they run, and the text that appears depends
     * on the JDBC driver's toString of the prepared statement. cancelarVenda, the cancelling
     * updates, listarDuplicidades and carregaUltCupomTEF do not log.
     */
    private static final Logger LOGGER = LogManager.getLogger(VendaDAO.class);

    /**
     * Opens a new sale by inserting the venda row, then hands the generated vendaId to
     * gravarVendaUnicoId, which replaces the temporary vendaUnicoId. Returns true only when the
     * insert produced a key and that second update succeeded. Global.elevaEmpresa,
     * Global.usuarioConectado, Global.caixaAbertura, Global.elevaPDV and Global.venda must all be
     * set, because they are dereferenced without checks.
     */
    public static boolean iniciarVenda() {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean isOk = false;
        // Start and end date and time both take the database's current date and time;
        // finalizaVenda later overwrites dataFim and horaFim. finNfe, natOp and isLocalOrigem are
        // fixed literals, which leaves five placeholders to bind below.
        String strSql = " INSERT INTO venda("
                + "     elevaEmpresaId,"
                + "	     dataInicio, "
                + "     horaInicio, "
                + "     dataFim, "
                + "     horaFim, "
                + "     elevaUsuarioId, "
                + "     finNfe, "
                + "     natOp, "
                + "     caixaAberturaUnicoId, "
                + "     isLocalOrigem, "
                + "     vendaUnicoId, "
                + "     vendaUUID"
                + ") VALUES("
                + "     ?,"
                + "     CURDATE(), "
                + "     CURTIME(), "
                + "     CURDATE(), "
                + "     CURTIME(), "
                + "     ?,"
                + "     1,"
                + "     'Nota Fiscal de Venda',"
                + "     ?,"
                + "     2,"
                + "     ?,"
                + "     ?"
                + ");";
        try {
            con = ConexaoManager.getConnexaoLocal();
            // RETURN_GENERATED_KEYS makes the auto-increment vendaId available through
            // getGeneratedKeys. Without it the key read below would not be returned, and the sale
            // would never get its composed vendaUnicoId.
            ps = con.prepareStatement(strSql, PreparedStatement.RETURN_GENERATED_KEYS);
            ps.setInt(1, Global.elevaEmpresa.getEmpresaId());
            ps.setInt(2, Global.usuarioConectado.getUsuarioId());
            ps.setString(3, Global.caixaAbertura.getCaixaAberturaUnicoId());
            // Temporary value for vendaUnicoId, drawn from 0 to Integer.MAX_VALUE - 1. It lasts
            // only until gravarVendaUnicoId overwrites it with the composed id.
            ps.setInt(4, new Random().nextInt(Integer.MAX_VALUE));
            // The UUID comes from Global.venda.gerarUUID and is stored as bytes; getByVendaId
            // turns those bytes back into a UUID with UUIDUtil.bytesToUUID.
            ps.setBytes(5, UUIDUtil.UUIDToBytes(Global.venda.gerarUUID()));
            LOGGER.info(ps);
            ps.execute();

            // seta o vendaunicoid
            rs = ps.getGeneratedKeys();
            // The insert creates a single row, so only the first generated key is read. If the
            // driver returns none, isOk stays false.
            if (rs.next()) {
                isOk = gravarVendaUnicoId(rs.getInt(1));
            }
            // Assigned whatever the id update returned, so a failed update also marks the coupon
            // as not open. A SQLException skips this line and leaves the flag as it was.
            Global.cupomAberto = isOk; // indica que o cupom está aberto
            return isOk;
        } catch (SQLException e) {
            // The insert and the id update are separate statements, so a failure after execute can
            // return false even though the row already exists.
            e.printStackTrace();
            VeloLog.logErro("Erro ao iniciar a venda", e);
            return false;
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
    }

    /**
     * Composes vendaUnicoId as vendaId + "." + the PDV id, writes it to the row and mirrors both
     * ids into Global.venda. It uses its own connection, separate from the one that ran the
     * insert. Returns false on SQLException; otherwise returns true when at least one row was
     * updated and the stored id is neither empty nor "0".
     */
    private static boolean gravarVendaUnicoId(int vendaId) {
        Connection con = null;
        PreparedStatement ps = null;
        int retUpdate = 0;
        String strSql = " UPDATE venda SET vendaUnicoId = ? WHERE vendaId = ?;";

        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            // Example: vendaId 57 on PDV 3 gives "57.3"; the same string is built again for
            // Global.venda below.
            ps.setString(1, vendaId + "." + Global.elevaPDV.getElevaPdvId());
            ps.setInt(2, vendaId);

            LOGGER.info(ps);
            retUpdate = ps.executeUpdate();
            // seta na global
            Global.venda.setVendaId(vendaId);
            Global.venda.setVendaUnicoId(vendaId + "." + Global.elevaPDV.getElevaPdvId());
        } catch (SQLException e) {
            e.printStackTrace();
            VeloLog.logErro("Erro ao atualizar o unicoid da venda", e);
            return false;
        } finally {
            ConexaoManager.fechar(ps, null, con);
        }

        return retUpdate > 0
                && !Global.venda.getVendaUnicoId().equalsIgnoreCase("")
                && !Global.venda.getVendaUnicoId().equalsIgnoreCase("0");
    }

    /**
     * Finds the sale's items whose product has a special price entry with a positive percentage
     * for the given price table. Each becomes a VendaProduto carrying the data
     * alterarTabelaPrecoEspecial needs, and the whole list goes there. A SQLException from the
     * query is logged and swallowed, but a RuntimeException thrown by alterarTabelaPrecoEspecial
     * is not caught and reaches the caller. The item updates run while this method's connection is
     * still open, because fechar runs only after that call returns.
     */
    public static void carregaProdutoTabelaEspecial(String vendaUnicoId, int produtoTabelaPrecoId, String tabelaPreco, boolean isCalculou) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        ArrayList<VendaProduto> lista = new ArrayList<>();
        // The inner join drops items whose product has no special row, and percentualPreco > 0
        // drops zero-percentage rows, so an empty result leaves every item at its general table
        // price.
        String strSql = "SELECT "
                + "         ptbe.isTipoTabelaPreco, "
                + "         ptbe.produtoTabelaPrecoEspecialId, "
                + "         ptbe.percentualPreco, "
                + "         vp.vendaProdutoId, "
                + "         vp.numItem "
                + "	FROM "
                + "         vendaproduto vp "
                + "     INNER JOIN "
                + "         produtotabelaprecoespecial ptbe ON ptbe.produtoId = vp.produtoId "
                + "     WHERE "
                + "         ptbe.produtoTabelaPrecoId = ?"
                + "     AND "
                + "         ptbe.percentualPreco > 0"
                + "     AND "
                + "         vp.vendaUnicoId = ? ";
        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setInt(1, produtoTabelaPrecoId);
            ps.setString(2, vendaUnicoId);
            LOGGER.info(ps);

            rs = ps.executeQuery();

            while (rs.next()) {
                VendaProduto produto = new VendaProduto();
                produto.setIsTipoTabelaPreco(rs.getInt("isTipoTabelaPreco"));
                produto.setProdutoTabelaPrecoEspecialId(rs.getInt("produtoTabelaPrecoEspecialId"));
                // The price table id comes from the argument, because the query filters on it but
                // does not select it.
                produto.setProdutoTabelaPrecoId(produtoTabelaPrecoId);
                produto.setPercentualPreco(rs.getBigDecimal("percentualPreco"));
                produto.setVendaProdutoId(rs.getInt("vendaProdutoId"));
                produto.setNumItem(rs.getInt("numItem"));
                lista.add(produto);
            }
            // With an empty list the callee's loop never runs, so no item is touched.
            VendaDAO.alterarTabelaPrecoEspecial(lista, tabelaPreco, isCalculou);
        } catch (SQLException e) {
            VeloLog.logErro("Erro ao carregar a tabela especial do produto: " + produtoTabelaPrecoId, e);
            e.printStackTrace();
            return;
        } finally {
            ConexaoManager.fechar(ps, con);
        }
    }

    /**
     * Applies a price table to every item of the sale in one UPDATE. It clears item discounts and
     * surcharges, records the table and, unless isCalculou is true, recomputes valorUnitario by
     * the rule that isTipoPreco selects. It then always calls carregaProdutoTabelaEspecial so that
     * items with special prices are repriced afterwards. A SQLException from the UPDATE is only
     * logged and does not change the true return value.
     */
    public static boolean alterarTabelaPreco(Venda pedidoVenda, boolean isCalculou) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        // The SET list is built in pieces: these fixed columns, then an optional valorUnitario
        // expression, then the trailing columns and the WHERE.
        String strSql = " UPDATE "
                + "             vendaproduto "
                + "         SET "
                + "             valorDescontoTotal = ?,"
                + "            valorAcrescimoTotal = ?, "
                + "             isTipoTabelaPreco = ?, "
                + "             produtoTabelaPrecoId = ?, "
                + "             tabelaPreco = ?, ";
        try {
            con = ConexaoManager.getConnexaoLocal();
            // When isCalculou is true the unit prices stay as they are, and only table data, the
            // percentage and the totals are rewritten.
            if (!isCalculou) {
                switch (pedidoVenda.getIsTipoPreco()) {
                    // Case 0 uses the promotional price when it is above zero, otherwise the
                    // regular sale price.
                    case 0:
                        strSql += " valorUnitario = IF(precoPromocao > 0, precoPromocao, precoVenda), ";
                        break;
                    // Example for case 1 with percentage 10 and precoVenda 20.00: 10 / 100 = 0.1,
                    // so valorUnitario = 20.00 + ROUND(2.000, 2) = 22.00. Dividing a BigDecimal by
                    // 100 always gives a terminating result, so divide without a scale cannot
                    // throw here.
                    case 1:
                        strSql += " valorUnitario = precoVenda + ROUND((" + (pedidoVenda.getPercentualPreco().divide(new BigDecimal(100))) + " * precoVenda),2) , ";
                        break;
                    // Case 2 applies the same percentage as a markdown: 10 on precoVenda 20.00
                    // gives 20.00 - 2.00 = 18.00.
                    case 2:
                        strSql += " valorUnitario = precoVenda - ROUND((" + (pedidoVenda.getPercentualPreco().divide(new BigDecimal(100))) + " * precoVenda),2) , ";
                        break;
                    // Case 3 marks up the cost price: percentage 25 on precoCusto 12.00 gives
                    // 12.00 + 3.00 = 15.00.
                    case 3:
                        strSql += " valorUnitario = precoCusto + ROUND((" + (pedidoVenda.getPercentualPreco().divide(new BigDecimal(100))) + " * precoCusto),2) , ";
                        break;
                    // Case 4 treats the percentage as a share of the final price: precoCusto 12.00
                    // with 25 gives ROUND(1200 / 75, 2) = 16.00, and 25% of 16.00 is the 4.00
                    // above cost. A percentage of 100 makes the divisor zero.
                    case 4:
                        strSql += " valorUnitario = ROUND((precoCusto*100) / (100-" + pedidoVenda.getPercentualPreco() + "),2), ";
                        break;

                    // Any other type adds no valorUnitario assignment, so existing unit prices
                    // remain.
                    default:
                        break;
                }
            }

            // The percentage is written into the SQL text through BigDecimal.toString rather than
            // bound. MySQL evaluates single-table UPDATE assignments left to right, so
            // valorUnitarioOriginal and valorTotal see the valorUnitario assigned just before
            // them; putting them ahead of that expression would copy the old price. Example:
            // valorUnitario 22.00 and quantidade 3 give valorTotal 66.00.
            strSql += "                 "
                    + " percentualPreco = " + pedidoVenda.getPercentualPreco() + ","
                    + "         valorUnitarioOriginal = valorUnitario,"
                    + "         valorTotal = ROUND((valorUnitario * quantidade),2)"
                    + "     WHERE "
                    + "         vendaUnicoId = ? ";
            // For type 0, only items that currently carry a price table are reset. The WHERE sees
            // each row's values from before the SET.
            if (pedidoVenda.getIsTipoPreco() == 0) {
                strSql += "     AND "
                        + "         produtoTabelaPrecoId <> 0;";
            }
            // Placeholder order: discount, surcharge, table type, table id, table name, then the
            // sale id in the WHERE.
            ps = con.prepareStatement(strSql);
            // Both item totals are forced to zero, so applying a table drops any manual item
            // discount or surcharge.
            ps.setBigDecimal(1, BigDecimal.ZERO);
            ps.setBigDecimal(2, BigDecimal.ZERO);
            ps.setInt(3, pedidoVenda.getIsTipoTabelaPreco());
            ps.setInt(4, pedidoVenda.getProdutoTabelaPrecoId());
            ps.setString(5, pedidoVenda.getTabelaPreco());
            ps.setString(6, pedidoVenda.getVendaUnicoId());

            LOGGER.info(ps);
            ps.executeUpdate();
        } catch (SQLException e) {
            VeloLog.logErro("Erro ao alterar tabela de preco", e);
            e.printStackTrace();

        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }

        // Runs only after the general statement has executed and its connection is closed, so
        // special prices override the general ones. In the reverse order the general update would
        // overwrite them.
        VendaDAO.carregaProdutoTabelaEspecial(pedidoVenda.getVendaUnicoId(), pedidoVenda.getProdutoTabelaPrecoId(), pedidoVenda.getTabelaPreco(), isCalculou);

        return true;
    }

    /**
     * Reprices each listed item by its own special-price rule, with one UPDATE per item matched by
     * vendaProdutoId. Each iteration opens and closes its own connection.
     */
    public static void alterarTabelaPrecoEspecial(ArrayList<VendaProduto> produtos, String tabelaPreco, boolean isCalculou) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String strSql = "";
        // The SQL string is rebuilt from scratch for each item so that clauses from the previous
        // item do not carry over.
        for (VendaProduto vp : produtos) {
            strSql = " UPDATE "
                    + "             vendaproduto "
                    + "         SET "
                    + "             valorDescontoTotal = ?,"
                    + "            valorAcrescimoTotal = ?, "
                    + "             isTipoTabelaPreco = ?, "
                    + "             produtoTabelaPrecoId = ?, "
                    + "             tabelaPreco = ?, "
                    + "             produtoTabelaPrecoEspecialId = ?, ";
            try {
                con = ConexaoManager.getConnexaoLocal();
                // Unlike alterarTabelaPreco, the switch uses the item's own isTipoTabelaPreco, and
                // valorUnitario is not rounded here; only valorTotal is.
                if (!isCalculou) {
                    switch (vp.getIsTipoTabelaPreco()) {
                        case 0:
                            strSql += " valorUnitario = IF(precoPromocao > 0, precoPromocao, precoVenda), ";
                            break;
                        // Case 1 example: percentage 10 on precoVenda 20.00 gives 0.1 × 20.00 +
                        // 20.00 = 22.00.
                        case 1:
                            strSql += " valorUnitario = (" + (vp.getPercentualPreco().divide(new BigDecimal(100))) + " * precoVenda) + precoVenda, ";
                            break;

                        case 2:
                            strSql += " valorUnitario = precoVenda - (" + (vp.getPercentualPreco().divide(new BigDecimal(100))) + " * precoVenda), ";
                            break;
                        case 3:
                            strSql += " valorUnitario = (" + (vp.getPercentualPreco().divide(new BigDecimal(100))) + " * precoCusto) + precoCusto , ";
                            break;
                        // Case 4 uses the same margin formula as the general table but without
                        // ROUND: precoCusto 12 with 25 gives 1200 / 75 = 16.
                        case 4:
                            strSql += " valorUnitario = (precoCusto*100) / (100-" + vp.getPercentualPreco() + "), ";
                            break;
                        // Case 5 uses the stored percentage as the unit price itself, so a value
                        // of 9.90 sets valorUnitario to 9.90.
                        case 5:
                            strSql += " valorUnitario = " + vp.getPercentualPreco() + ", ";
                            break;
                        default:
                            break;
                    }
                }
                // The left-to-right order matters here as it does in alterarTabelaPreco:
                // valorUnitarioOriginal and valorTotal must follow the valorUnitario assignment to
                // pick up the new price.
                strSql += "                  percentualPreco = ?,"
                        + "         valorUnitarioOriginal = valorUnitario,"
                        + "         valorTotal = ROUND((valorUnitario * quantidade),2)"
                        + "     WHERE "
                        + "         vendaProdutoId = ? ";
                // For type 0, the row is updated only when it still carries a price table, judged
                // by its value before the SET.
                if (vp.getIsTipoTabelaPreco() == 0) {
                    strSql += "     AND "
                            + "         produtoTabelaPrecoId <> 0;";
                }
                ps = con.prepareStatement(strSql);
                ps.setBigDecimal(1, BigDecimal.ZERO);
                ps.setBigDecimal(2, BigDecimal.ZERO);
                ps.setInt(3, vp.getIsTipoTabelaPreco());
                // For type 0, the table id, table name, special id and percentage are cleared to 0
                // or "", which unlinks the item from any table. Other types store the values from
                // the list.
                ps.setInt(4, (vp.getIsTipoTabelaPreco() == 0 ? 0 : vp.getProdutoTabelaPrecoId()));
                ps.setString(5, (vp.getIsTipoTabelaPreco() == 0 ? "" : tabelaPreco));
                ps.setInt(6, (vp.getIsTipoTabelaPreco() == 0 ? 0 : vp.getProdutoTabelaPrecoEspecialId()));
                ps.setBigDecimal(7, (vp.getIsTipoTabelaPreco() == 0 ? new BigDecimal(0) : vp.getPercentualPreco()));
                ps.setInt(8, vp.getVendaProdutoId());

                LOGGER.info(ps);
                ps.executeUpdate();
            } catch (SQLException e) {
                VeloLog.logErro("Erro ao alterar tabela de preco especial", e);
                // The first failure stops the loop. Items handled in earlier iterations have
                // already run their updates.
                throw new RuntimeException(e);
            } finally {
                ConexaoManager.fechar(ps, rs, con);
            }
        }
    }

    /**
     * Writes the seller's id and name onto every item row of the sale, cancelled ones included.
     * Returns true on success; a SQLException is logged and rethrown as a RuntimeException, so
     * false is never returned.
     */
    public static boolean alterarVendedor(String vendaUnicoId, Pessoa pessoaVendedor) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String strSql = " UPDATE vendaproduto SET elevaUsuarioVendedorId = ?, vendedor = ? WHERE vendaUnicoId = ?;";
        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setInt(1, pessoaVendedor.getPessoaId());
            ps.setString(2, pessoaVendedor.getNomeRazaoSocial());
            ps.setString(3, vendaUnicoId);

            LOGGER.info(ps);
            ps.executeUpdate();
        } catch (SQLException e) {
            VeloLog.logErro("Erro ao alterar vendedor", e);
            throw new RuntimeException(e);
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
        return true;
    }

    /**
     * Sums the sale's non-cancelled items and stores on the given Venda the item count, totals,
     * discounts, surcharges, product value and tax totals. With no items, COUNT gives 0 and the
     * IFNULL-wrapped sums give 0, but valorTotalProdutosSoma has its IFNULL inside SUM and comes
     * back null. Any exception is logged and swallowed, and fields not yet set keep their earlier
     * values.
     */
    public static void getTotaisVenda(Venda venda) {
        // carrega os totais dos itens
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = ConexaoManager.getConnexaoLocal();
            // valorTotalProdutosSoma multiplies valorUnitarioOriginal by quantity and rounds each
            // item to two decimals before summing. For example, 3 × 22.00 and 2 × 4.50 give 66.00
            // + 9.00 = 75.00.
            ps = con.prepareStatement("SELECT "
                    + "     COUNT(vendaProdutoId) as numItens, "
                    + "     IFNULL(SUM(valorTotal),0) as valorTotalSoma, "
                    + "     IFNULL(SUM(valorDescontoTotal),0)  as valorDescontoTotalSoma, "
                    + "     IFNULL(SUM(valorAcrescimoTotal),0)  as valorAcrescimoTotalSoma, "
                    + "     SUM(ROUND(IFNULL(valorUnitarioOriginal * quantidade,0),2)) as valorTotalProdutosSoma, "
                    + "     IFNULL(SUM(vTotTrib),0)  as valorTotalTributosSoma, "
                    + "     IFNULL(SUM(valorImpostoFederal),0)  as valorImpostoFederal, "
                    + "     IFNULL(SUM(valorImpostoEstadual),0)  as valorImpostoEstadual, "
                    + "     IFNULL(SUM(valorImpostoMunicipal),0)  as valorImpostoMunicipal, "
                    + "     IFNULL(SUM(valorImpostoImportado),0)  as valorImpostoImportado "
                    + " FROM "
                    + "     vendaproduto "
                    + " WHERE "
                    + "     vendaUnicoId = ? "
                    + " AND "
                    + "     isCancelado = 0;"
            );
            ps.setString(1, venda.getVendaUnicoId());
            LOGGER.info(ps);
            rs = ps.executeQuery();
            // An aggregate query without GROUP BY returns one row even when no item matches, so
            // this branch runs whenever the query succeeds.
            if (rs.next()) {
                venda.setNumeroItens(rs.getInt("numItens"));
                venda.setValorTotalVenda(rs.getBigDecimal("valorTotalSoma"));
                venda.setDescontoTotalVenda(rs.getBigDecimal("valorDescontoTotalSoma"));
                venda.setAcrescimoTotalVenda(rs.getBigDecimal("valorAcrescimoTotalSoma"));
                venda.setValorProdutos(rs.getBigDecimal("valorTotalProdutosSoma"));
                // soma dos tributos
                venda.setValorTotalTributos(rs.getBigDecimal("valorTotalTributosSoma"));
                venda.setValorImpostoFederal(rs.getBigDecimal("valorImpostoFederal"));
                venda.setValorImpostoEstadual(rs.getBigDecimal("valorImpostoEstadual"));
                venda.setValorImpostoMunicipal(rs.getBigDecimal("valorImpostoMunicipal"));
                venda.setValorImpostoImportado(rs.getBigDecimal("valorImpostoImportado"));
            }
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao carregar totais da venda", ex);
            ex.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
    }

    /**
     * Recomputes the totals with getTotaisVenda, then writes totals, customer, address,
     * intermediary and carrier data onto the sale row in one UPDATE with 41 placeholders. A
     * missing customer, address or carrier part falls back to "" or 0. A SQLException is logged
     * and rethrown; any other exception, such as a null value dereferenced while binding, is
     * logged and turns into false.
     */
    public static boolean atualizaVenda(Venda venda) throws SQLException {
        Connection con = null;
        PreparedStatement ps = null;
        // Must run before binding so that the values bound below are fresh item sums. It uses its
        // own connection and swallows its own errors, so if it fails, the totals already on the
        // Venda are the ones written.
        getTotaisVenda(venda);

        String strSql = " UPDATE "
                + "		venda "
                + "	SET "
                + " "
                + "		numeroItens = ?,"
                + " "
                + "		valorTotalVenda = ?,"
                + " "
                + "		descontoTotalVenda = ?,"
                + " "
                + "		pessoaId = ?,"
                + " "
                + "		nomeRazaoSocial = ?,"
                + " "
                + "		observacao = ?,"
                + "	 "
                + "		logradouro = ?,"
                + " "
                + "		numero = ?,"
                + " "
                + "		bairro = ?,"
                + " "
                + "		complemento = ?,"
                + " "
                + "		cidade = ?,"
                + " "
                + "		codigoIbge = ?,"
                + " "
                + "		estado = ?,"
                + " "
                + "		pais = ?,"
                + " "
                + "		codigoIbgePais = ?,"
                + " "
                + "		cep = ?,"
                + " "
                + "		referencia = ?,"
                + " "
                + "		pessoaEnderecoId = ?,"
                + " "
                + "		valorProdutos = ?,"
                + " "
                + "		vTotTrib = ?,"
                + "            valorImpostoFederal = ?,"
                + "            valorImpostoEstadual = ?,"
                + "            valorImpostoMunicipal = ?,"
                + "            valorImpostoImportado = ?,"
                + " "
                + "		acrescimoTotalVenda = ?,"
                + " "
                + "		cpfCnpj = ?,"
                + "	 "
                + "		cnhIe = ?, "
                + "             "
                + "             telefone = ?, "
                + "             "
                + "             vFrete = ?,"
                + "            indPres = ?, "
                + "             "
                + "             indIntermed = ?, "
                + "             "
                + "             intermediadorMarketplaceId = ?, "
                + "             "
                + "             CNPJIntermediador = ?, "
                + "             "
                + "             identificadorIntermediador = ?, "
                + "		pessoaTransportadoraId = ?,"
                + " "
                + "		cpfCnpjTransportadora = ?,"
                + "	 "
                + "		nomeRazaoSocialTransportadora = ?,"
                + " "
                + "		cidadeTransportadora = ?,"
                + "	 "
                + "		logradouroTransportadora = ?,"
                + " "
                + "		estadoTransportadora = ?"
                + " "
                + "	WHERE "
                + " "
                + "		vendaUnicoId = ?;";
        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setInt(1, venda.getNumeroItens());
            // valorTotalVenda stores the item total plus freight, so items of 100.00 with freight
            // of 15.00 store 115.00. The item sum from getTotaisVenda does not include freight, so
            // freight is not counted twice.
            ps.setBigDecimal(2, venda.getValorTotalVenda().add(venda.getFreteTotalVenda()));// soma frete,
            ps.setBigDecimal(3, venda.getDescontoTotalVenda());

            // pessoaId 0 and an empty name stand for a sale without a customer.
            ps.setInt(4, venda.getCliente() != null ? venda.getCliente().getPessoaId() : 0);

            ps.setString(5, venda.getCliente() != null ? venda.getCliente().getNomeRazaoSocial() : "");
            ps.setString(6, venda.getObservacao());
            ps.setString(7, (venda.getCliente() != null && venda.getCliente().getEndereco() != null) ? venda.getCliente().getEndereco().getLogradouro() : "");
            ps.setString(8, (venda.getCliente() != null && venda.getCliente().getEndereco() != null) ? venda.getCliente().getEndereco().getNumero() : "");
            // Bairro, município, estado and país are stored through their toString, while the IBGE
            // codes come from the numeric getters. Each falls back to "" or 0 when the customer,
            // the address or that part is null.
            ps.setString(9, (venda.getCliente() != null && venda.getCliente().getEndereco() != null && venda.getCliente().getEndereco().getBairro() != null) ? venda.getCliente().getEndereco().getBairro().toString() : "");
            ps.setString(10, (venda.getCliente() != null && venda.getCliente().getEndereco() != null) ? venda.getCliente().getEndereco().getComplemento() : "");
            ps.setString(11, (venda.getCliente() != null && venda.getCliente().getEndereco() != null && venda.getCliente().getEndereco().getMunicipio() != null) ? venda.getCliente().getEndereco().getMunicipio().toString() : "");
            ps.setInt(12, (venda.getCliente() != null && venda.getCliente().getEndereco() != null && venda.getCliente().getEndereco().getMunicipio() != null) ? venda.getCliente().getEndereco().getMunicipio().getMunicipioCodigoIbge() : 0);
            ps.setString(13, (venda.getCliente() != null && venda.getCliente().getEndereco() != null && venda.getCliente().getEndereco().getEstado() != null) ? venda.getCliente().getEndereco().getEstado().toString() : "");
            ps.setString(14, (venda.getCliente() != null && venda.getCliente().getEndereco() != null && venda.getCliente().getEndereco().getPais() != null) ? venda.getCliente().getEndereco().getPais().toString() : "");
            ps.setInt(15, (venda.getCliente() != null && venda.getCliente().getEndereco() != null && venda.getCliente().getEndereco().getPais() != null) ? venda.getCliente().getEndereco().getPais().getCodigoIbgePais() : 0);
            ps.setString(16, (venda.getCliente() != null && venda.getCliente().getEndereco() != null) ? venda.getCliente().getEndereco().getCep() : "");
            ps.setString(17, (venda.getCliente() != null && venda.getCliente().getEndereco() != null) ? venda.getCliente().getEndereco().getReferencia() : "");
            ps.setInt(18, (venda.getCliente() != null && venda.getCliente().getEndereco() != null) ? venda.getCliente().getEndereco().getEnderecoId() : 0);

            ps.setBigDecimal(19, venda.getValorProdutos());
            // tributacao
            ps.setBigDecimal(20, venda.getValorTotalTributos());
            // impostos
            ps.setBigDecimal(21, venda.getValorImpostoFederal());
            ps.setBigDecimal(22, venda.getValorImpostoEstadual());
            ps.setBigDecimal(23, venda.getValorImpostoMunicipal());
            ps.setBigDecimal(24, venda.getValorImpostoImportado());
            ps.setBigDecimal(25, venda.getAcrescimoTotalVenda());
            ps.setString(26, venda.getCliente() != null ? venda.getCliente().getCpfCnpj() : "");
            ps.setString(27, venda.getCliente() != null ? venda.getCliente().getCnhIe() : "");
            ps.setString(28, venda.getCliente() != null ? venda.getCliente().getTelefone() : "");
            // Freight also goes into its own vFrete column, apart from being included in
            // valorTotalVenda.
            ps.setBigDecimal(29, venda.getFreteTotalVenda());
            ps.setInt(30, venda.getIndPres());
            ps.setInt(31, venda.getIndIntermed());
            ps.setInt(32, venda.getIntermediadorMarketplaceId());
            ps.setString(33, venda.getCNPJIntermediador());
            ps.setString(34, venda.getIdentificadorIntermediador());

            // Carrier fields fall back to 0 or "" when there is no carrier. Only the logradouro,
            // município and estado of its address are stored; getByVendaId reads the carrier's
            // cnhIe back from the pessoa table.
            ps.setInt(35, venda.getTransportador() != null ? venda.getTransportador().getPessoaId() : 0);
            ps.setString(36, (venda.getTransportador() != null && venda.getTransportador().getCpfCnpj() != null) ? venda.getTransportador().getCpfCnpj() : "");
            ps.setString(37, (venda.getTransportador() != null) ? venda.getTransportador().getNomeRazaoSocial() : "");
            ps.setString(38, (venda.getTransportador() != null && venda.getTransportador().getEndereco() != null && venda.getTransportador().getEndereco().getMunicipio() != null) ? venda.getTransportador().getEndereco().getMunicipio().toString() : "");
            ps.setString(39, (venda.getTransportador() != null && venda.getTransportador().getEndereco() != null) ? venda.getTransportador().getEndereco().getLogradouro() : "");
            ps.setString(40, (venda.getTransportador() != null && venda.getTransportador().getEndereco() != null && venda.getTransportador().getEndereco().getEstado() != null) ? venda.getTransportador().getEndereco().getEstado().toString() : "");
            // The 41st placeholder is the WHERE key, so adding a column to the SET means
            // renumbering every index after the insertion point.
            ps.setString(41, venda.getVendaUnicoId());

            LOGGER.info(ps);
            ps.executeUpdate();
        } catch (SQLException se) {
            VeloLog.logErro("Erro ao atualizar a venda", se);
            throw se;
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao atualizar a venda", ex);
            ex.printStackTrace();
            return false;
        } finally {
            ConexaoManager.fechar(ps, con);
        }
        return true;
    }

    /**
     * Stores a delivery password on the sale row and returns false only on SQLException.
     */
    public static boolean insereSenhaEntrega(String senhaEntrega, Venda venda) {
        Connection con = null;
        PreparedStatement ps = null;
        String strSql = " UPDATE venda SET senhaEntrega = ? WHERE  vendaUnicoId = ?;";
        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setString(1, senhaEntrega);
            ps.setString(2, venda.getVendaUnicoId());
            LOGGER.info(ps);
            ps.executeUpdate();
            return true;
        } catch (SQLException e) {
            VeloLog.logErro("Erro ao inserir a senha de entrega na venda", e);
            e.printStackTrace();
            return false;
        } finally {
            ConexaoManager.fechar(ps, con);
        }
    }

    /**
     * Closes a sale. It sets isSituacao and isFaturado to 1, stamps the end date and time, records
     * the change and the current cash opening, and appends a footer with the operator, the sale id
     * and, when present, the seller to the observation. The change is read from Global.venda,
     * while the footer and the WHERE use the argument. Returns false on SQLException and true
     * otherwise, even when no row matched.
     */
    public static boolean finalizaVenda(Venda venda) {
        Connection con = null;
        PreparedStatement ps = null;
        // A line break goes before the footer only when the observation is not empty. listar's
        // CASE labels isSituacao 1 as 'Sem documento Fiscal'.
        String strSql = " UPDATE "
                + "		venda "
                + "	SET "
                + " "
                + "		valorTroco = ?,"
                + " "
                + "		isSituacao = 1,"
                + " "
                + "		dataFim = CURDATE(),"
                + " "
                + "		horaFim = CURTIME(),"
                + " "
                + "		isFaturado = 1, "
                + "             "
                + "             observacao = CONCAT(observacao, IF(observacao <> '','\n',''), ?),"
                + "            caixaAberturaUnicoId = ?"
                + "	WHERE "
                + " "
                + "		vendaUnicoId = ?;";
        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            // For sale "57.3" the footer reads "Operador: <operator name> \nReferente a venda
            // número: 57.3", followed by "\nVendedor: <name>" when there is a seller. getByVendaId
            // cuts the observation back at "\nOperador:".
            String rodapeCupom = "Operador: " + Global.usuarioConectado.getNomeUsuario()
                    + " \nReferente a venda número: " + venda.getVendaUnicoId();
            // The seller line is added only when the seller is non-null and has a non-empty name.
            if (venda.getVendedor() != null && !venda.getVendedor().getNomeRazaoSocial().equalsIgnoreCase("")) {
                rodapeCupom += "\nVendedor: " + venda.getVendedor().getNomeRazaoSocial() + "";
            }
            ps.setBigDecimal(1, Global.venda.getValorTroco());
            ps.setString(2, rodapeCupom);
            // Moves the sale to the cash opening current at finishing time, which can differ from
            // the one recorded when the sale started.
            ps.setString(3, Global.caixaAbertura.getCaixaAberturaUnicoId());
            ps.setString(4, venda.getVendaUnicoId());

            LOGGER.info(ps);
            ps.executeUpdate();
        } catch (SQLException e) {
            VeloLog.logErro("Erro ao finalizar a venda", e);
            e.printStackTrace();
            return false;
        } finally {
            ConexaoManager.fechar(ps, con);
        }
        return true;
    }

    /**
     * Loads a sale into a new Venda, with the operator footer removed from the observation.
     */
    public static Venda getByVendaId(String vendaUnicoId) {
        return getByVendaId(vendaUnicoId, null, false);
    }

    /**
     * Reads one sale row by vendaUnicoId and fills either the given Venda or a new one with
     * totals, dates, status, cancellation data, the customer with address, intermediary and
     * carrier data. If no row matches, it returns the argument as passed, which is null from the
     * one-argument overload; any exception also returns null. Passing isTransmissao as true keeps
     * the operator footer in the observation.
     */
    public static Venda getByVendaId(String vendaUnicoId, Venda venda, boolean isTransmissao) {
        Connection con = null;

        PreparedStatement ps = null;
        ResultSet rs = null;

        // Dates come back as day/month/year text, and most nullable columns are replaced by '' or
        // 0 so the setters receive non-null values. The carrier's cnhIe comes from a subquery on
        // pessoa keyed by pessoaTransportadoraId.
        String strSql = " SELECT "
                + "     v.vendaId, "
                + "     IFNULL(v.nomeRazaoSocial,'') as nomeRazaoSocial, "
                + "     v.pessoaId, "
                + "    v.isSituacao,"
                + "	v.vendaUnicoId,"
                + "	IFNULL(v.valorTotalVenda,0) as valorTotalVenda, "
                + "     IFNULL(v.descontoTotalVenda,0) as descontoTotalVenda, "
                + "     IFNULL(v.acrescimoTotalVenda,0) as acrescimoTotalVenda, "
                + "     IFNULL(v.vFrete,0) as vFrete, "
                + "     v.numeroItens, "
                + "     v.isCancelado, "
                + "	v.elevaEmpresaId, "
                + "	v.elevaUsuarioId, "
                + "     DATE_FORMAT(v.dataInicio,'%d/%m/%Y') as dataInicio, "
                + "     v.horaInicio, "
                + "     DATE_FORMAT(v.dataFim,'%d/%m/%Y') as dataFim, "
                + "     v.horaFim, "
                + "     IFNULL(v.valorImpostoFederal,0) as valorImpostoFederal, "
                + "     IFNULL(v.valorImpostoEstadual,0) as valorImpostoEstadual, "
                + "     IFNULL(v.valorImpostoMunicipal,0) as valorImpostoMunicipal, "
                + "     IFNULL(v.valorImpostoImportado,0) as valorImpostoImportado, "
                + "     IFNULL(v.valorTroco,0) as valorTroco, "
                + "     IFNULL(v.observacao, '') as observacao, "
                + "     IFNULL(v.pessoaEnderecoId,0) as pessoaEnderecoId, "
                + "     IFNULL(v.cpfCnpj,'') as cpfCnpj, "
                + "     IFNULL(v.cep,'') as cep, "
                + "     IFNULL(v.logradouro,'') as logradouro, "
                + "     IFNULL(v.numero,'') as numero, "
                + "     IFNULL(v.bairro,'') as bairro, "
                + "     IFNULL(v.complemento,'') as complemento, "
                + "     IFNULL(v.referencia,'') as referencia, "
                + "     IFNULL(v.cidade,'') as cidade,"
                + "    IFNULL(v.codigoIbge,'0') as codigoIbge,"
                + "    IFNULL(v.estado,'') as estado, "
                + "     IFNULL(v.pais,'') as pais, "
                + "     IFNULL(v.codigoIbgePais,'0') as codigoIbgePais, "
                + "     IFNULL(v.cnhIe,'') as cnhIe, "
                + "     IFNULL(v.telefone,'') as telefone, "
                + "             "
                + "             dhSaiEnt, "
                + "             finNfe, "
                + "             natOp, "
                + "             caixaAberturaUnicoId, "
                + "             IFNULL(valorProdutos,0) as valorProdutos, "
                + " 	IFNULL(vTotTrib,0) as vTotTrib, "
                + "             motivoCancelamento,"
                + "            elevaUsuarioCancelamentoId, "
                + "             dataCancelamento, "
                + "             horaCancelamento, "
                + "             vendaUUID, "
                + "             IFNULL(senhaEntrega,'') as senhaEntrega, "
                + "             indPres, "
                + "             indIntermed, "
                + "             intermediadorMarketplaceId, "
                + "             IFNULL(CNPJIntermediador, '') as CNPJIntermediador, "
                + "             IFNULL(identificadorIntermediador, '') as identificadorIntermediador, "
                + "             IFNULL(v.nomeRazaoSocialTransportadora,'') as nomeRazaoSocialTransportadora, "
                + "             v.pessoaTransportadoraId,"
                + "            IFNULL(v.cpfCnpjTransportadora,'') as cpfCnpjTransportadora, "
                + "             IFNULL(v.logradouroTransportadora,'') as logradouroTransportadora, "
                + "             IFNULL(v.cidadeTransportadora,'') as cidadeTransportadora,"
                + "            IFNULL(v.estadoTransportadora,'') as estadoTransportadora, "
                + "             (SELECT cnhIe FROM pessoa WHERE pessoaId = v.pessoaTransportadoraId) as cnhIeTransportadora "
                + " FROM "
                + "	venda v "
                + " WHERE "
                + "	v.vendaUnicoId = ? ";
        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setString(1, vendaUnicoId);
            LOGGER.info(ps);
            rs = ps.executeQuery();
            if (rs.next()) {
                if (venda == null) {
                    venda = new Venda();
                }
                venda.setVendaUnicoId(rs.getString("vendaUnicoId"));

                // A customer object is always attached, with pessoaId 0 when the sale has none, so
                // getCliente() is non-null after a successful load.
                venda.setCliente(new Pessoa(rs.getInt("pessoaId"), rs.getString("nomeRazaoSocial")));
                venda.setIsSituacao(rs.getInt("isSituacao"));
                venda.setVendaId(rs.getInt("vendaId"));
                venda.setValorTotalVenda(rs.getBigDecimal("valorTotalVenda"));
                venda.setDescontoTotalVenda(rs.getBigDecimal("descontoTotalVenda"));
                venda.setAcrescimoTotalVenda(rs.getBigDecimal("acrescimoTotalVenda"));
                venda.setFreteTotalVenda(rs.getBigDecimal("vFrete"));
                venda.setNumeroItens(rs.getInt("numeroItens"));
                venda.setIsCancelado(rs.getInt("isCancelado"));
                venda.setElevaEmpresaId(rs.getInt("elevaEmpresaId"));
                venda.setElevaUsuarioId(rs.getInt("elevaUsuarioId"));
                venda.setDhSaiEnt(rs.getString("dhSaiEnt"));
                venda.setFinNfe(rs.getInt("finNfe"));
                venda.setNatOp(rs.getString("natOp"));
                venda.setCaixaAberturaUnicoId(rs.getString("caixaAberturaUnicoId"));
                venda.setValorProdutos(rs.getBigDecimal("valorProdutos"));
                venda.setValorTotalTributos(rs.getBigDecimal("vTotTrib"));
                venda.setDataInicio(rs.getString("dataInicio"));
                venda.setHoraInicio(rs.getString("horaInicio"));
                venda.setDataFim(rs.getString("dataFim"));
                venda.setHoraFim(rs.getString("horaFim"));
                venda.setValorImpostoFederal(rs.getBigDecimal("valorImpostoFederal"));
                venda.setValorImpostoEstadual(rs.getBigDecimal("valorImpostoEstadual"));
                venda.setValorImpostoMunicipal(rs.getBigDecimal("valorImpostoMunicipal"));
                venda.setValorImpostoImportado(rs.getBigDecimal("valorImpostoImportado"));
                venda.setValorTroco(rs.getBigDecimal("valorTroco"));
                // This value is replaced further down by the observation with the footer removed.
                venda.setObservacao(rs.getString("observacao"));
                venda.setMotivoCancelamento(rs.getString("motivoCancelamento"));
                venda.setElevaUsuarioCancelamentoId(rs.getInt("elevaUsuarioCancelamentoId"));
                venda.setDataCancelamento(rs.getString("dataCancelamento"));
                venda.setHoraCancelamento(rs.getString("horaCancelamento"));

                // The address is rebuilt from the copies stored on the sale row, not read from the
                // customer's own record.
                venda.getCliente().setEndereco(new Endereco(rs.getInt("pessoaEnderecoId"),
                        new Pais(rs.getString("pais"), rs.getInt("codigoIbgePais")),
                        new Estado(rs.getString("estado")),
                        new Municipio(rs.getString("cidade"), rs.getInt("codigoIbge")),
                        rs.getString("bairro"),
                        rs.getString("numero"),
                        rs.getString("cep"),
                        rs.getString("complemento"),
                        rs.getString("logradouro"),
                        rs.getString("referencia"))
                );
                venda.getCliente().setCpfCnpj(rs.getString("cpfCnpj"));
                venda.getCliente().setCnhIe(rs.getString("cnhIe"));
                venda.getCliente().setTelefone(rs.getString("telefone"));

                // The UUID is set only when the column has a value; a reused Venda keeps its
                // previous UUID when the column is null.
                if (rs.getBytes("vendaUUID") != null) {
                    venda.setVendaUUID(UUIDUtil.bytesToUUID(rs.getBytes("vendaUUID")));
                }

                // remove o rodape do operador da observacao
                String observacao = rs.getString("observacao");

                // Only a footer that follows some text is cut: "Entregar à tarde\nOperador: ..."
                // becomes "Entregar à tarde". An observation that starts with "Operador:" has no
                // line break before it, so indexOf returns -1 and the text stays whole. observacao
                // is non-null here because the query wraps it in IFNULL.
                if (!isTransmissao
                        && observacao.indexOf("\nOperador:") > 0) {
                    observacao = observacao.substring(0, observacao.indexOf("\nOperador:"));
                }

                venda.setObservacao(observacao);
                venda.setSenhaEntrega(rs.getString("senhaEntrega"));

                venda.setIndPres(rs.getInt("indPres"));
                venda.setIndIntermed(rs.getInt("indIntermed"));
                venda.setCNPJIntermediador(rs.getString("CNPJIntermediador"));
                venda.setIntermediadorMarketplaceId(rs.getInt("intermediadorMarketplaceId"));
                venda.setIdentificadorIntermediador(rs.getString("identificadorIntermediador"));
                // A carrier object is always attached, with id 0 when none was set, so callers can
                // dereference getTransportador() after a load.
                venda.setTransportador(new Pessoa(
                        rs.getInt("pessoaTransportadoraId"),
                        rs.getString("nomeRazaoSocialTransportadora")
                ));
                venda.getTransportador().setCpfCnpj(rs.getString("cpfCnpjTransportadora"));
                venda.getTransportador().setEndereco(new Endereco(
                        rs.getString("logradouroTransportadora"),
                        "", "", rs.getString("cidadeTransportadora"),
                        rs.getString("estadoTransportadora")
                ));
                venda.getTransportador().setCnhIe(rs.getString("cnhIeTransportadora"));
            }

        } catch (Exception e) {
            e.printStackTrace();
            VeloLog.logErro("Erro ao carregar a venda", e);
            return null;
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
        return venda;
    }

    /**
     * Flags the sale as cancelled with the reason, the user and the current date and time. Items,
     * kits, receipts, installments and serials are handled by separate methods. Returns true only
     * when a row changed; any exception gives false.
     */
    public static boolean cancelarVenda(Venda venda, String motivo, int usuarioCancelamentoId) {
        Connection con = null;
        PreparedStatement ps = null;
        String strSql = "   UPDATE "
                + "		venda "
                + "         SET"
                + "		isCancelado = 1,"
                + "		motivoCancelamento = ?,"
                + "		elevaUsuarioCancelamentoId = ?,"
                + "		dataCancelamento = CURDATE(),"
                + "		horaCancelamento = CURTIME() "
                + "         WHERE"
                + "		vendaUnicoId = ?;";
        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setString(1, motivo);
            ps.setInt(2, usuarioCancelamentoId);
            ps.setString(3, venda.getVendaUnicoId());
            return ps.executeUpdate() > 0;
        } catch (Exception e) {
            VeloLog.logErro("Erro ao cancelar a venda", e);
            e.printStackTrace();
            return false;
        } finally {
            ConexaoManager.fechar(ps, con);
        }
    }

    /**
     * Flags every item of the sale as cancelled, with the cancelling user and the current date and
     * time. Errors are logged and swallowed, so callers get no sign of failure.
     */
    public static void cancelaVendaProdutoVenda(Venda venda, int usuarioCancelamentoId) {
        Connection con = null;
        PreparedStatement ps = null;
        String strSql = "      UPDATE "
                + "		vendaproduto"
                + "	SET"
                + "		isCancelado = 1,"
                + "		elevaUsuarioCancelamentoId = ?,"
                + "		dataCancelamento = CURDATE(),"
                + "		horaCancelamento = CURTIME()"
                + "	WHERE"
                + "		vendaUnicoId = ?;";
        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setInt(1, usuarioCancelamentoId);
            ps.setString(2, venda.getVendaUnicoId());

            ps.executeUpdate();
        } catch (SQLException e) {
            VeloLog.logErro("Erro ao cancelar item da venda", e);
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, con);
        }
    }

    /**
     * Flags every kit entry of the sale as cancelled. Returns false on SQLException, which is
     * printed but not sent to VeloLog.
     */
    public static boolean cancelarProdutoKitVenda(Venda venda, int usuarioCancelamentoId) {
        Connection con = null;
        PreparedStatement ps = null;
        String strSql = " 	UPDATE "
                + "                 vendaprodutoKit "
                + "             SET "
                + "                 isCancelado = 1 "
                + "             WHERE "
                + "		    vendaUnicoId = ? ";
        try {
            con = ConexaoManager.getConnexaoLocal();

            ps = con.prepareStatement(strSql);
            ps.setString(1, venda.getVendaUnicoId());
            ps.executeUpdate();

        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            ConexaoManager.fechar(ps, null, con);
        }
        return true;
    }

    /**
     * Flags every receipt of the sale as cancelled; errors are logged and swallowed.
     */
    public static void cancelaVendaRecebimento(Venda venda) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        String strSql = "       UPDATE "
                + "		vendarecebimento"
                + "	SET"
                + "		isCancelado = 1"
                + "	WHERE"
                + "		vendaUnicoId = ?;";
        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setString(1, venda.getVendaUnicoId());
            ps.executeUpdate();
        } catch (SQLException e) {
            VeloLog.logErro("Erro ao cancelar recebimento da venda", e);
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
    }

    /**
     * Sets isSituacao to 2 on rows of the installment-to-account join whose registroUnicoId equals
     * the sale id. Errors are logged and swallowed.
     */
    public static void cancelaContasParcelas(Venda venda) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String strSql = " UPDATE "
                + "     contaparcela cp "
                + " INNER JOIN "
                + "     conta c ON cp.contaUnicoId = c.contaUnicoId "
                + " SET "
                + "     isSituacao = 2 "
                + " WHERE "
                + " registroUnicoId = ? ";
        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setString(1, venda.getVendaUnicoId());
            ps.executeUpdate();
        } catch (SQLException e) {
            VeloLog.logErro("Erro ao cancelar parcelas da venda", e);
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
    }

    /**
     * Lists the company's sales newest first, filtered by customer-name text, a date range on
     * dataFim, a cancellation mode, situation flags and NFC-e state flags. The query joins items,
     * receipts, payment forms and NFC-e data and groups by sale, so each sale appears once with
     * its sellers and payment forms concatenated. A SQLException is logged and rethrown as a
     * RuntimeException.
     */
    public static List<Venda> listar(String strTexto, String dataInicial,
            String dataFinal, int mostrarCancelados,
            String aberturaCaixaId, boolean isAguardando, boolean isFinalizados, boolean isTransmitidos, boolean isContingencia,
            boolean isPendentes) {
        Connection con = null;

        PreparedStatement ps = null;
        ResultSet rs = null;

        // Builds the IN list for isSituacao: waiting adds "0,", finished adds "1," and transmitted
        // adds "2,3". Waiting plus finished gives "0,1,", which the replace of ",)" turns into
        // IN(0,1); with no flag set, no situation filter is added.
        String strSituacao = "";
        if (isAguardando) {
            strSituacao += "0,";
        }

        if (isFinalizados) {
            strSituacao += "1,";
        }

        if (isTransmitidos) {
            strSituacao += "2,3";
        }

        // The situation label comes from isSituacao: 1 means no fiscal document; 2 means NFC-e,
        // contingency NFC-e when codStatus is 0, or SAT when codStatus is 6000 or more; 3 means
        // NF-e; anything else means not finished. mostrarCancelados 0 shows only active sales, 1
        // shows all, and any other value shows only cancelled ones. The current Global.venda is
        // left out when it has an id. The inner join on vendaProduto excludes sales with no item
        // rows.
        String strSql = "   SELECT "
                + "      v.vendaId, "
                + "     v.vendaUnicoId, "
                + "     DATE_FORMAT(v.dataInicio,'%d/%m/%Y') as dataInicio, "
                + "     v.horaInicio, "
                + "     v.horaInicio, "
                + "     IFNULL(v.valorTotalVenda,0) as valorTotalVenda, "
                + "     IFNULL(v.descontoTotalVenda,0) as descontoTotalVenda, "
                + "     IFNULL(v.acrescimoTotalVenda,0) as acrescimoTotalVenda, "
                + "     v.numeroItens, "
                + "     v.nomeRazaoSocial, "
                + "     vns.codStatus, "
                + "     v.isCancelado, "
                + "	v.pessoaId, "
                + "	v.isSituacao, "
                + "     eu.nomeUsuario,"
                + "	v.elevaEmpresaId, "
                + "     v.dataFim, "
                + "     v.horaFim, "
                + "     CASE "
                + "         WHEN isSituacao = 1 THEN 'Sem documento Fiscal' "
                + "         WHEN isSituacao = 2 THEN IF(vns.codStatus = 0, 'NFC-e contingência',IF(vns.codStatus >= 6000, 'SAT','NFC-e')) "
                + "         WHEN isSituacao = 3 THEN 'NF-e' "
                + "         ELSE 'Não finalizada' "
                + "     END AS situacao,"
                + "     IF(v.isSituacao > 0, 1, 0) as isFinalizado,"
                + "     IF(v.isCancelado = 1, 'Cancelado', "
                + "         IFNULL(CONCAT(vns.codStatus,'-',vns.motivoStatus), '')) as status,"
                + "     IFNULL(vns.isContigencia,0) as isContigencia, "
                + "     IFNULL(vns.nNF,0) as nNF, "
                + "     IFNULL(vns.serie,0) as serie, "
                + "     v.caixaAberturaUnicoId, "
                + "     IFNULL(v.pessoaEnderecoId,0) as pessoaEnderecoId, "
                + "     IFNULL(v.cpfCnpj,'') as cpfCnpj, "
                + "     IFNULL(v.cep,'') as cep, "
                + "     IFNULL(v.logradouro,'') as logradouro, "
                + "     IFNULL(v.numero,'') as numero, "
                + "     IFNULL(v.bairro,'') as bairro, "
                + "     IFNULL(v.complemento,'') as complemento, "
                + "     IFNULL(v.referencia,'') as referencia, "
                + "     IFNULL(v.cidade,'') as cidade,"
                + "    IFNULL(v.codigoIbge,'0') as codigoIbge,"
                + "    IFNULL(v.estado,'') as estado, "
                + "     IFNULL(v.pais,'') as pais, "
                + "     IFNULL(v.codigoIbgePais,'0') as codigoIbgePais, "
                + "     IFNULL(v.cnhIe,'') as cnhIe, "
                + "     v.nomeRazaoSocial,"
                + "     v.observacao,"
                + "     GROUP_CONCAT(DISTINCT IFNULL(vp.vendedor,'')) as vendedor,"
                + "     GROUP_CONCAT(DISTINCT IFNULL(fr.formaRecebimento,'')) as formaRecebimento"
                + " FROM "
                + "     venda v "
                + " INNER JOIN "
                + "     elevausuario eu ON eu.elevaUsuarioId = v.elevaUsuarioId "
                + " INNER JOIN "
                + "     vendaProduto vp ON vp.vendaUnicoId = v.vendaUnicoId "
                + " LEFT JOIN "
                + "     vendaRecebimento vr ON vr.vendaUnicoId = v.vendaUnicoId "
                + " LEFT JOIN "
                + "     formaRecebimento fr ON vr.formaRecebimentoId = fr.formaRecebimentoId "
                + " LEFT JOIN "
                + "     vendanfce vns ON vns.vendaUnicoId = v.vendaUnicoId "
                + " WHERE "
                + "     v.elevaEmpresaId = ? "
                + " AND "
                + "		IFNULL(v.nomeRazaoSocial,'') LIKE ? "
                + " AND "
                + "		v.dataFim BETWEEN ? AND ? "
                + ((mostrarCancelados == 0) ? " AND v.isCancelado = 0 " : (mostrarCancelados == 1) ? " " : " AND v.isCancelado = 1 ")
                + ((Global.venda != null && Global.venda.getVendaId() > 0) ? " AND v.vendaId <> " + Global.venda.getVendaId() : " ")
                + ((!strSituacao.equalsIgnoreCase("")) ? (" AND isSituacao IN(" + strSituacao + ")").replace(",)", ")") : "")
                + (isContingencia ? " AND vns.isContigencia = 1 AND vns.codStatus = 0 " : " ")
                + (isPendentes ? " AND vns.codStatus NOT IN('100','150') AND vns.codStatus <> 6000 " : " ")
                + " GROUP BY "
                + "     v.vendaUnicoId "
                + " ORDER BY "
                + "	v.dataInicio DESC, v.horaInicio DESC";

        List<Venda> lista = new ArrayList<>();
        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setInt(1, Global.elevaEmpresa.getEmpresaId());
            // Spaces become wildcards, so "casa nova" turns into "%casa%nova%" and matches names
            // containing both words in that order. Empty text matches every sale, unnamed ones
            // included, because the name is wrapped in IFNULL.
            ps.setString(2, "%" + strTexto.replaceAll(" ", "%") + "%");
            // The dates are bound exactly as received, with no parsing in Java, and compared with
            // BETWEEN against dataFim.
            ps.setString(3, dataInicial);
            ps.setString(4, dataFinal);
            LOGGER.info(ps);
            rs = ps.executeQuery();
            while (rs.next()) {
                Venda venda = new Venda(rs.getString("vendaUnicoId"), rs.getString("nomeRazaoSocial"),
                        rs.getInt("pessoaId"), rs.getInt("isSituacao"));

                venda.setVendaId(rs.getInt("vendaId"));
                venda.setDataInicio(rs.getString("dataInicio"));
                venda.setHoraInicio(rs.getString("horaInicio"));
                venda.setValorTotalVenda(rs.getBigDecimal("valorTotalVenda"));
                venda.setDescontoTotalVenda(rs.getBigDecimal("descontoTotalVenda"));
                venda.setAcrescimoTotalVenda(rs.getBigDecimal("acrescimoTotalVenda"));
                venda.setSituacao(rs.getString("situacao"));
                // isFinalizado is 1 for any isSituacao above 0.
                venda.setFinalizado(rs.getInt("isFinalizado") == 1);
                venda.setElevaEmpresaId(rs.getInt("elevaEmpresaId"));
                venda.setStatus(rs.getString("status"));
                venda.setCodStatus(rs.getInt("codStatus"));
                // Every row gets an NFC-e-model VendaNFCe with the contingency flag, number and
                // series, all of which are 0 when the sale has no NFC-e record.
                venda.setVendaNFCe(new VendaNFCe(rs.getInt("isContigencia"), VendaNFCe.Modelo.NFCE, rs.getInt("nNF"), rs.getInt("serie")));
                venda.setIsCancelado(rs.getInt("isCancelado"));
                venda.setCaixaAberturaUnicoId(rs.getString("caixaAberturaUnicoId"));
                venda.setOperador(rs.getString("nomeUsuario"));
                venda.setNumeroItens(rs.getInt("numeroItens"));
                venda.setDataFim(rs.getString("dataFim"));
                venda.setHoraFim(rs.getString("horaFim"));
                venda.setCliente(new Pessoa(rs.getInt("pessoaId"), rs.getString("nomeRazaoSocial")));
                venda.setVendedor(new Pessoa(dataInicial));
                venda.getCliente().setEndereco(new Endereco(rs.getInt("pessoaEnderecoId"),
                        new Pais(rs.getString("pais"), rs.getInt("codigoIbgePais")),
                        new Estado(rs.getString("estado")),
                        new Municipio(rs.getString("cidade"), rs.getInt("codigoIbge")),
                        rs.getString("bairro"),
                        rs.getString("numero"),
                        rs.getString("cep"),
                        rs.getString("complemento"),
                        rs.getString("logradouro"),
                        rs.getString("referencia"))
                );
                venda.getCliente().setCpfCnpj(rs.getString("cpfCnpj"));
                venda.getCliente().setCnhIe(rs.getString("cnhIe"));
                // Sellers and payment forms arrive as comma-separated distinct values from
                // GROUP_CONCAT.
                venda.setListaVendedor(rs.getString("vendedor"));
                venda.setListaFormaRecebimento(rs.getString("formaRecebimento"));
                venda.setObservacao(rs.getString("observacao"));

                lista.add(venda);
            }

        } catch (SQLException e) {
            VeloLog.logErro("Erro ao listar vendas", e);
            throw new RuntimeException(e);
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
        return lista;
    }

    /**
     * Computes quantity-tier discounts for a sale. For each product whose eligible quantity
     * reaches its smallest tier in produtoprecoqtd, it returns one VendaProduto with the summed
     * quantity, the total discount and the discount per unit. Only active items with no manual
     * discount or surcharge and an isTipoPrecoOriginal other than 5 count. Any exception,
     * including a zero quantity in the per-unit division, makes it return null instead of a list.
     */
    public static List<VendaProduto> getDescontoPrecoQtdPedidoId(String id) {
        Connection con = null;

        PreparedStatement ps = null;
        ResultSet rs = null;

        // The tier applied is the one with the largest quantity not above the product's active
        // sold quantity. If that tier's tipoVenda is 0, the discount is SUM(valorTotal) minus
        // SUM(quantidade) times the tier's valorFinal, so 12 units totalling 60.00 with valorFinal
        // 4.50 give 60.00 − 54.00 = 6.00. Otherwise only whole multiples of the tier quantity get
        // the tier price: 25 units at 5.00 with a 10-unit tier at 4.50 give TRUNCATE(2.5) × 10 =
        // 20 units, and 20 × 5.00 − 20 × 4.50 = 10.00.
        String strSql
                = "SELECT "
                + "	vpp.vendaProdutoId,"
                + "	vpp.produto,"
                + "	vpp.produtoId, "
                + "    vpp.numItem, "
                + "    vpp.valorUnitario, "
                + "    vpp.valorTotal, "
                + "    IF((SELECT "
                + "         pp.tipoVenda "
                + "         FROM "
                + "         produtoprecoqtd pp "
                + "         WHERE "
                + "         pp.produtoId = vpp.produtoId "
                + "         AND "
                + "         IFNULL((SELECT SUM(quantidade) FROM vendaproduto WHERE vendaUnicoId = ? AND isCancelado = 0 AND produtoId = vpp.produtoId),0) >= pp.quantidade ORDER BY pp.quantidade DESC LIMIT 1) = 0, "
                + "         SUM(vpp.quantidade), (SELECT (((SELECT SUM(quantidade) FROM vendaproduto WHERE vendaUnicoId = ? AND isCancelado = 0 AND produtoId = vpp.produtoId) / pp.quantidade) * pp.quantidade) FROM produtoprecoqtd pp WHERE pp.produtoId = vpp.produtoId ORDER BY pp.quantidade  DESC LIMIT 1)"
                + "	) AS quantidade,"
                + "    IF((SELECT "
                + "                 pp.tipoVenda "
                + "          "
                + "             FROM "
                + "                 produtoprecoqtd pp "
                + "             WHERE "
                + "                 pp.produtoId = vpp.produtoId "
                + "             AND"
                + "                 IFNULL((SELECT SUM(quantidade) FROM vendaproduto WHERE vendaUnicoId = ? AND isCancelado = 0 AND produtoId = vpp.produtoId),0)"
                + "                     >= pp.quantidade ORDER BY pp.quantidade DESC LIMIT 1) = 0, "
                + "                    "
                + "                   (SUM(vpp.valorTotal) - (SUM(vpp.quantidade) * "
                + "               IFNULL((SELECT "
                + "                 pp.valorFinal "
                + "              "
                + "             FROM "
                + "                 produtoprecoqtd pp "
                + "             WHERE "
                + "                 pp.produtoId = vpp.produtoId "
                + "             AND"
                + "                 IFNULL((SELECT SUM(quantidade) FROM vendaproduto WHERE vendaUnicoId = ? AND isCancelado = 0 AND produtoId = vpp.produtoId),vpp.valorTotal)"
                + "                     >= pp.quantidade ORDER BY pp.quantidade DESC LIMIT 1),vpp.valorUnitario))), "
                + "             (IFNULL((SELECT "
                + "             "
                + "                 ((TRUNCATE(((SELECT SUM(quantidade) FROM vendaproduto WHERE vendaUnicoId = ? AND isCancelado = 0 AND produtoId = vpp.produtoId) / pp.quantidade),0) * pp.quantidade) * vpp.valorUnitario) - ((TRUNCATE(((SELECT SUM(quantidade) FROM vendaproduto WHERE vendaUnicoId = ? AND isCancelado = 0 AND produtoId = vpp.produtoId) / pp.quantidade),0) * pp.quantidade) * pp.valorFinal) "
                + "			FROM "
                + "				produtoprecoqtd pp "
                + "			WHERE "
                + "				pp.produtoId = vpp.produtoId "
                + "			AND "
                + "				IFNULL((SELECT SUM(quantidade) FROM vendaproduto WHERE vendaUnicoId = ? AND isCancelado = 0 AND produtoId = vpp.produtoId),vpp.valorTotal)"
                + "				     >= pp.quantidade ORDER BY pp.quantidade DESC LIMIT 1),0)))"
                + " AS desconto"
                + " FROM "
                + "	vendaproduto vpp "
                + " WHERE "
                + "	vpp.vendaUnicoId = ? "
                + " AND "
                + "	vpp.isCancelado = 0 "
                + " AND "
                + "	vpp.valorDescontoTotal = 0	"
                + " AND "
                + "	vpp.valorAcrescimoTotal = 0	"
                + " AND "
                + "     vpp.isTipoPrecoOriginal <> 5 "
                + " AND "
                + "		("
                + "		SELECT "
                + "			SUM(quantidade)"
                + "		FROM "
                + "			vendaproduto "
                + "		WHERE "
                + "			vendaUnicoId = ? "
                + "             AND                         "
                + "                   produtoId = vpp.produtoId "
                + "		AND "
                + "			isCancelado = 0"
                + "		AND "
                + "			valorDescontoTotal = 0"
                + "			AND "
                + "			valorAcrescimoTotal = 0"
                + "		) >= (SELECT pp.quantidade FROM produtoprecoqtd pp WHERE pp.produtoId = vpp.produtoId ORDER BY pp.quantidade ASC LIMIT 1) GROUP BY "
                + "	vpp.produtoId;";

        List<VendaProduto> lista = new ArrayList<>();
        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            // All nine placeholders take the same sale id, in the order they appear in the query
            // text.
            ps.setString(1, id);
            ps.setString(2, id);
            ps.setString(3, id);
            ps.setString(4, id);
            ps.setString(5, id);
            ps.setString(6, id);
            ps.setString(7, id);
            ps.setString(8, id);
            ps.setString(9, id);

            LOGGER.info(ps);
            rs = ps.executeQuery();

            while (rs.next()) {

                VendaProduto item = new VendaProduto();
                item.setProduto(rs.getString("produto"));
                item.setProdutoId(rs.getInt("produtoId"));
                item.setNumItem(rs.getInt("numItem"));

                // A negative computed discount is clamped to zero.
                item.setValorDescontoTotal(rs.getBigDecimal("desconto").compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : rs.getBigDecimal("desconto"));
                item.setQuantidade(rs.getBigDecimal("quantidade"));
                // Example: a discount of 6.00 over 12 units gives 0.500000, at six decimals
                // rounded half up.
                item.setValorDescontoUnitario(item.getValorDescontoTotal().divide(item.getQuantidade(), 6, RoundingMode.HALF_UP));

                item.setValorUnitario(rs.getBigDecimal("valorUnitario"));
                item.setValorTotal(rs.getBigDecimal("valorTotal"));

                lista.add(item);
            }
        } catch (Exception e) {
            VeloLog.logErro("Erro ao carregar desconto por quantidade", e);
            e.printStackTrace();
            return null;
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
        return lista;
    }

    /**
     * Counts the company's active sales whose NFC-e record is in contingency and still has
     * codStatus 0. Although the join is LEFT, the WHERE conditions on the NFC-e columns exclude
     * sales without such a record, because NULL fails those comparisons. A SQLException is logged
     * and rethrown as a RuntimeException.
     */
    public static int VerificaCuponsEmContingencia() {
        Connection con = null;

        PreparedStatement ps = null;
        ResultSet rs = null;
        int ret = 0;

        String strSql = "   SELECT "
                + " "
                + "     COUNT(v.vendaId) as numCupom"
                + " FROM "
                + " "
                + "     venda v "
                + " LEFT JOIN "
                + " "
                + "     vendanfce vns ON vns.vendaUnicoId = v.vendaUnicoId "
                + " WHERE "
                + " "
                + "     v.elevaEmpresaId = ? "
                + " AND "
                + " "
                + "     vns.isContigencia = 1"
                + "" // somente notas com isContigencia = 1
                + " AND"
                + " "
                + "     vns.codStatus = 0"
                + "" // contingencia com 0 é necessario transmitir
                + " AND"
                + " "
                + "     v.isCancelado = 0";

        try {

            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setInt(1, Global.elevaEmpresa.getEmpresaId());

            LOGGER.info(ps);
            rs = ps.executeQuery();
            if (rs.next()) {
                ret = rs.getInt("numCupom");
            }
        } catch (SQLException e) {
            VeloLog.logErro("Erro ao verificar cupons em contingência", e);
            throw new RuntimeException(e);
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
        return ret;
    }

    /**
     * Lists the company's sales whose NFC-e codStatus is in a fixed set of codes, newest first,
     * with the same situation and status labels as listar but without seller and payment
     * aggregation. Cancelled sales are not filtered out, and sales without an NFC-e record drop
     * out through the WHERE. The statement is not logged, and a SQLException becomes a
     * RuntimeException without reaching VeloLog.
     */
    public static List<Venda> listarDuplicidades() {

        Connection con = null;

        PreparedStatement ps = null;
        ResultSet rs = null;

        String strSql = "   SELECT "
                + " "
                + "     v.vendaId, "
                + "     v.vendaUnicoId, "
                + "     DATE_FORMAT(v.dataInicio,'%d/%m/%Y') as dataInicio, "
                + "     v.horaInicio, "
                + "     v.horaInicio, "
                + "     IFNULL(v.valorTotalVenda,0) as valorTotalVenda, "
                + "     IFNULL(v.descontoTotalVenda,0) as descontoTotalVenda, "
                + "     IFNULL(v.acrescimoTotalVenda,0) as acrescimoTotalVenda, "
                + "     v.numeroItens, "
                + "     v.nomeRazaoSocial, "
                + "     vns.codStatus, "
                + "     v.isCancelado, "
                + "	v.pessoaId, "
                + "	v.isSituacao, "
                + "     eu.nomeUsuario,"
                + "	v.elevaEmpresaId, "
                + "     v.dataFim, "
                + "     v.horaFim, "
                + "     CASE "
                + "         WHEN isSituacao = 1 THEN 'Sem documento Fiscal' "
                + "         WHEN isSituacao = 2 THEN IF(vns.codStatus = 0, 'NFC-e contingência',IF(vns.codStatus >= 6000, 'SAT','NFC-e')) "
                + "         WHEN isSituacao = 3 THEN 'NF-e' "
                + "         ELSE 'Não finalizada' "
                + "     END AS situacao,"
                + "     IF(v.isSituacao > 0, 1, 0) as isFinalizado,"
                + "     IF(v.isCancelado = 1, 'Cancelado', "
                + "         IFNULL(CONCAT(vns.codStatus,'-',vns.motivoStatus), '')) as status,"
                + "     IFNULL(vns.isContigencia,0) as isContigencia, "
                + "     IFNULL(vns.nNF,0) as nNF, "
                + "     IFNULL(vns.serie,0) as serie, "
                + "     v.caixaAberturaUnicoId, "
                + "     IFNULL(v.pessoaEnderecoId,0) as pessoaEnderecoId, "
                + "     IFNULL(v.cpfCnpj,'') as cpfCnpj, "
                + "     IFNULL(v.cep,'') as cep, "
                + "     IFNULL(v.logradouro,'') as logradouro, "
                + "     IFNULL(v.numero,'') as numero, "
                + "     IFNULL(v.bairro,'') as bairro, "
                + "     IFNULL(v.complemento,'') as complemento, "
                + "     IFNULL(v.referencia,'') as referencia, "
                + "     IFNULL(v.cidade,'') as cidade,"
                + "    IFNULL(v.codigoIbge,'0') as codigoIbge,"
                + "    IFNULL(v.estado,'') as estado, "
                + "     IFNULL(v.pais,'') as pais, "
                + "     IFNULL(v.codigoIbgePais,'0') as codigoIbgePais, "
                + "     IFNULL(v.cnhIe,'') as cnhIe, "
                + "     v.nomeRazaoSocial"
                + " FROM "
                + " "
                + "     venda v "
                + " "
                + " INNER JOIN "
                + " "
                + "     elevausuario eu ON eu.elevaUsuarioId = v.elevaUsuarioId "
                + " "
                + " LEFT JOIN "
                + " "
                + "     vendanfce vns ON vns.vendaUnicoId = v.vendaUnicoId "
                + " WHERE "
                + " "
                + "     v.elevaEmpresaId = ? "
                + " "
                + " AND "
                + " "
                + "     vns.codStatus IN(539, 204, 216, 236, 253, 455, 494, 502, 522, 524, 562) "
                + ""
                + " ORDER BY "
                + "	v.dataInicio DESC, v.horaInicio DESC";

        List<Venda> lista = new ArrayList<>();
        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setInt(1, Global.elevaEmpresa.getEmpresaId());

            rs = ps.executeQuery();
            while (rs.next()) {
                Venda venda = new Venda(rs.getString("vendaUnicoId"), rs.getString("nomeRazaoSocial"),
                        rs.getInt("pessoaId"), rs.getInt("isSituacao"));

                venda.setVendaId(rs.getInt("vendaId"));
                venda.setDataInicio(rs.getString("dataInicio"));
                venda.setHoraInicio(rs.getString("horaInicio"));
                venda.setValorTotalVenda(rs.getBigDecimal("valorTotalVenda"));
                venda.setDescontoTotalVenda(rs.getBigDecimal("descontoTotalVenda"));
                venda.setAcrescimoTotalVenda(rs.getBigDecimal("acrescimoTotalVenda"));
                venda.setSituacao(rs.getString("situacao"));
                venda.setFinalizado(rs.getInt("isFinalizado") == 1);
                venda.setElevaEmpresaId(rs.getInt("elevaEmpresaId"));
                venda.setStatus(rs.getString("status"));
                venda.setCodStatus(rs.getInt("codStatus"));
                venda.setVendaNFCe(new VendaNFCe(rs.getInt("isContigencia"), VendaNFCe.Modelo.NFCE, rs.getInt("nNF"), rs.getInt("serie")));
                venda.setIsCancelado(rs.getInt("isCancelado"));
                venda.setCaixaAberturaUnicoId(rs.getString("caixaAberturaUnicoId"));
                venda.setOperador(rs.getString("nomeUsuario"));
                venda.setNumeroItens(rs.getInt("numeroItens"));
                venda.setDataFim(rs.getString("dataFim"));
                venda.setHoraFim(rs.getString("horaFim"));
                venda.setCliente(new Pessoa(rs.getInt("pessoaId"), rs.getString("nomeRazaoSocial")));
                venda.getCliente().setEndereco(new Endereco(rs.getInt("pessoaEnderecoId"),
                        new Pais(rs.getString("pais"), rs.getInt("codigoIbgePais")),
                        new Estado(rs.getString("estado")),
                        new Municipio(rs.getString("cidade"), rs.getInt("codigoIbge")),
                        rs.getString("bairro"),
                        rs.getString("numero"),
                        rs.getString("cep"),
                        rs.getString("complemento"),
                        rs.getString("logradouro"),
                        rs.getString("referencia"))
                );
                venda.getCliente().setCpfCnpj(rs.getString("cpfCnpj"));
                venda.getCliente().setCnhIe(rs.getString("cnhIe"));

                lista.add(venda);

            }

        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
        return lista;
    }

    /**
     * Returns the sale with the highest vendaId in the whole table, with no company filter.
     * Returns null when the table is empty or on any exception, which is only printed.
     */
    public static Venda carregaUltCupomTEF() throws SQLException {
        Connection con = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {

            // busca a ultima venda registrada
            String strSql = " SELECT "
                    + "     * "
                    + " FROM "
                    + "     venda "
                    + "ORDER BY "
                    + "     vendaId DESC LIMIT 0,1";

            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            rs = ps.executeQuery();

            if (!rs.next()) {
                return null;
            }

            // Only these three columns are copied, so the returned Venda carries nothing else.
            Venda ret = new Venda();
            ret.setVendaUnicoId(rs.getString("vendaUnicoId"));
            ret.setIsSituacao(rs.getInt("isSituacao"));
            ret.setValorTotalVenda(rs.getBigDecimal("valorTotalVenda"));

            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
    }

    /**
     * Stores a transaction number on the receipt row of the sale whose numIndice equals
     * indicePagamento. Exceptions are only printed, so callers cannot tell whether a row was
     * updated.
     */
    public static void atualizaNSUSiTEFCupom(String vendaUnicoId, String nsuSitef, int indicePagamento) throws SQLException {
        Connection con = null;
        PreparedStatement ps = null;
        try {
            String strSql = " UPDATE "
                    + "         vendaRecebimento "
                    + "     SET "
                    + "         numeroTransacao = ? "
                    + "     WHERE "
                    + "         vendaUnicoId = ? "
                    + "     AND "
                    + "         numIndice = ? ";

            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setString(1, nsuSitef);
            ps.setString(2, vendaUnicoId);
            ps.setInt(3, indicePagamento);

            LOGGER.info(ps);
            ps.execute();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, null, con);
        }
    }

    /**
     * Writes the customer's CPF/CNPJ, taken from the Venda, onto the sale row, using "" when it is
     * null. A SQLException is logged and rethrown; any other exception, such as a sale without a
     * customer, is logged and returns false.
     */
    public static boolean atualizaVendaCpfCnpj(Venda venda, String cpfCnpj) throws SQLException {
        Connection con = null;
        PreparedStatement ps = null;

        String strSql = " UPDATE "
                + "		venda "
                + "	SET "
                + " "
                + "		cpfCnpj = ? "
                + "	WHERE "
                + " "
                + "		vendaUnicoId = ?;";
        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setString(1, venda.getCliente().getCpfCnpj() != null ? venda.getCliente().getCpfCnpj() : "");
            ps.setString(2, venda.getVendaUnicoId());

            LOGGER.info(ps);
            ps.executeUpdate();
        } catch (SQLException se) {
            VeloLog.logErro("Erro ao atualizar a venda", se);
            throw se;
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao atualizar a venda", ex);
            ex.printStackTrace();
            return false;
        } finally {
            ConexaoManager.fechar(ps, con);
        }
        return true;
    }

    /**
     * Marks a serial as sold by setting its isSituacao to 1; retornaSeriaisVendaCancelada sets it
     * back to 0. A SQLException is logged and rethrown, and any other exception returns false.
     */
    public static boolean lancaSerialVendido(int produtoSerialId) throws SQLException {
        Connection con = null;
        PreparedStatement ps = null;

        String strSql = " UPDATE "
                + "		produtoSerial "
                + "	SET "
                + " "
                + "		isSituacao = 1 "
                + "	WHERE "
                + " "
                + "		produtoSerialId = ?;";
        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setInt(1, produtoSerialId);

            LOGGER.info(ps);
            ps.executeUpdate();
        } catch (SQLException se) {
            VeloLog.logErro("Erro ao atualizar a venda", se);
            throw se;
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao atualizar a venda", ex);
            ex.printStackTrace();
            return false;
        } finally {
            ConexaoManager.fechar(ps, con);
        }
        return true;
    }

    /**
     * Sets isSituacao back to 0 on every serial referenced by any item of the sale, cancelled or
     * not, which undoes lancaSerialVendido. Errors are handled the same way as in
     * lancaSerialVendido.
     */
    public static boolean retornaSeriaisVendaCancelada(Venda venda) throws SQLException {
        Connection con = null;
        PreparedStatement ps = null;

        String strSql = " UPDATE "
                + "		produtoSerial "
                + "	SET "
                + " "
                + "		isSituacao = 0 "
                + "	WHERE "
                + " "
                + "		produtoSerialId IN(SELECT produtoSerialId FROM vendaProduto WHERE vendaUnicoId = ?);";
        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setString(1, venda.getVendaUnicoId());

            LOGGER.info(ps);
            ps.executeUpdate();
        } catch (SQLException se) {
            VeloLog.logErro("Erro ao atualizar a venda", se);
            throw se;
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao atualizar a venda", ex);
            ex.printStackTrace();
            return false;
        } finally {
            ConexaoManager.fechar(ps, con);
        }
        return true;
    }

}
