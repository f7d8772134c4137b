/*
 * Reads and updates the local database for Scanntech promotions on the current sale, and queues
 * finished sales for sending. carregaPercentualAcrescimoDescontoProdutosScanntech spreads a
 * sale-level discount, surcharge and freight over the matching vendaProduto lines in three steps:
 * it computes each total's share as a fraction, measures the rounding gap, applies the shares, and
 * then puts the gap on one line. Most methods take the sale, user, company and till from Global
 * rather than from their arguments. Lists of barcodes or ids arrive as text such as '1','2','3';
 * marcadores and atribuirValores turn them into bound placeholders. Each query method opens and
 * closes its own connection, so consecutive steps do not share a transaction.
 */
package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.ScanntechCartaoBines;
import br.com.solravo.velopdv.model.ScanntechFechamento;
import br.com.solravo.velopdv.model.ScanntechProduto;
import br.com.solravo.velopdv.model.ScanntechVenda;
import br.com.solravo.velopdv.model.VendaProduto;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScanntechDAO {

    private static final Logger LOGGER = LogManager.getLogger(ScanntechDAO.class);

	/**
	 * Joins active promotions whose end date is after the current date, their items and the sale's
	 * non-cancelled lines by barcode, producing one row per promotion item and sale line pair. A
	 * barcode in two promotions therefore yields two entries. Returns an empty list when nothing
	 * matches and null on any exception, so callers must tell the two apart.
	 */
	public static List<ScanntechProduto> getDescontoScanntechPedidoId(String id) {

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		final String strSql = "SELECT "
				+ " sp.*, "
				+ " spp.*, "
				+ " vp.quantidade AS qtdVendida, vp.valorUnitarioOriginal as valorUnitarioOriginal "
				+ "     FROM "
				+ " scanntechPromocao sp "
				+ "    INNER JOIN scanntechPromocaoItem spp ON spp.id_promocao = sp.id_promocao "
				+ "     INNER JOIN vendaProduto vp ON vp.codBarras = spp.codBarras "
				+ "     WHERE "
				+ " vp.isCancelado = 0 "
				+ "    AND "
				+ " sp.isAtivo = 1 "
				+ "     AND "
				+ " vp.vendaUnicoId = ? "
				+ "     AND "
				+ " sp.dataFim > CURDATE(); ";

		List<ScanntechProduto> lista = new ArrayList<ScanntechProduto>();

		try {
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setString(1, id);

			LOGGER.info(ps);
			rs = ps.executeQuery();

			while (rs.next()) {
				ScanntechProduto item = new ScanntechProduto();

				item.setScanntechPromocaoItemId(rs.getInt("scanntechpromocaoitemid"));
				// Qualified with sp because both joined promotion tables are selected with * and
				// both carry id_promocao.
				item.setId_promocao(rs.getInt("sp.id_promocao"));
				item.setElevaEmpresaId(rs.getInt("elevaEmpresaId"));
				item.setTitulo(rs.getString("titulo"));
				item.setDescricao(rs.getString("descricao"));
				item.setTipoId(rs.getInt("tipoId"));
				item.setIsFormaPago(rs.getInt("isFormaPago"));
				item.setPrecoDescuento(rs.getBigDecimal("precoDescuento"));
				item.setQtdMin(rs.getInt("qtdMin"));
				item.setQtdPaga(rs.getInt("qtdPaga"));
				item.setLimitePorVenda(rs.getInt("limitePorVenda"));
				item.setIsAtivo(rs.getInt("isAtivo"));
				item.setCodBarras(rs.getString("codBarras"));
				item.setProdutoNome(rs.getString("produtoNome"));
				item.setQtdVendida(rs.getInt("qtdVendida"));
				item.setValorUnitarioOriginal(rs.getBigDecimal("valorUnitarioOriginal"));

				lista.add(item);
			}

			return lista;
		} catch (Exception e) {
			VeloLog.logErro("Erro ao carregar desconto Scanntech", e);
			e.printStackTrace();
			return null;
		} finally {
			ConexaoManager.fechar(ps, rs, con);
		}
	}

	/**
	 * Carrega as porcentagens de acréscimo e desconto de todos os itens elegíveis (filtrado por codBarras e, se não vazio, por vendaProdutoId)
	 * o parâmetro de ids deve ser informado como caracteres no formato '1','2','3'
	 **/
	public static void carregaPercentualAcrescimoDescontoProdutosScanntech(BigDecimal totalDesconto, BigDecimal totalAcrescimo, BigDecimal totalFrete, String codBarras, String ids) {

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		String strSql = "   SELECT"
				+ "  "
				+ "  ("+totalAcrescimo+" * 100)/IFNULL(SUM(vp.valorTotal),0)/100 as percentualAcrescimo,"
				+ "  ("+totalDesconto+" * 100)/IFNULL(SUM(vp.valorTotal),0)/100 as percentualDesconto, "
				+ "  ("+totalFrete+" * 100)/IFNULL(SUM(vp.valorTotal),0)/100 as percentualFrete"
				+ "  "
				+ "  FROM  "
				+ "  vendaproduto vp"
				+ "  "
				+ "  WHERE  "
				+ "  vp.vendaUnicoId = ?"
				+ "  AND  "
				+ "  vp.isCancelado = 0"
				+ "  AND "
				+ "  vp.codBarras IN(" + marcadores(codBarras) + ") ";
		
		// ids must not be null, because equals is called on it. An empty string drops the
		// vendaProdutoId filter. codBarras is not checked, and an empty barcode list yields an
		// empty IN() list.
		if(!ids.equals("")) {
			strSql += " AND vendaProdutoId IN(" + marcadores(ids) + ") ";
		}

		try {

			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setString(1, Global.venda.getVendaUnicoId());
			// Placeholder 1 is the sale id and barcodes start at 2. The returned index is the
			// first free slot for the optional ids.
			int indice = atribuirValores(ps, 2, codBarras);
			if(!ids.equals("")) {
				atribuirValores(ps, indice, ids);
			}

			LOGGER.info(ps);
			rs = ps.executeQuery();

			// An aggregate with no GROUP BY returns exactly one row, so this branch runs whenever
			// the query succeeds.
			if (rs.next()) {

				double diferencaDesconto  = 0;
				double diferencaAcrescimo = 0;
				double diferencaFrete     = 0;

				if (totalDesconto.compareTo(BigDecimal.ZERO) == 1) {

					diferencaDesconto = ScanntechDAO.verificaDiferencaDescontoAplicadoScanntech(rs.getBigDecimal("percentualDesconto"), totalDesconto, codBarras, ids);
				}

				if (totalAcrescimo.compareTo(BigDecimal.ZERO) == 1) {

					diferencaAcrescimo = ScanntechDAO.verificaDiferencaAcrescimoAplicadoScanntech(rs.getBigDecimal("percentualAcrescimo"), totalAcrescimo, codBarras, ids);
				}

				if (totalFrete.compareTo(BigDecimal.ZERO) == 1) {

					diferencaFrete = ScanntechDAO.verificaDiferencaFreteAplicadoScanntech(rs.getBigDecimal("percentualFrete"), totalFrete, codBarras, ids);
				}

				// Runs even when every total is zero, in which case it adds zero shares but still
				// recomputes the line totals and sets the discount user.
				descontoAcrescimoVendaRecebimentoScanntech(rs.getBigDecimal("percentualDesconto"), rs.getBigDecimal("percentualAcrescimo"), rs.getBigDecimal("percentualFrete"), codBarras, ids);

				// Exact double comparison. Any nonzero leftover, positive or negative, is pushed
				// onto a single line.
				if (diferencaDesconto != 0 || diferencaAcrescimo != 0 || diferencaFrete != 0) {

					corrigeCentavosAcrescimoDescontoProdutosScanntech(diferencaDesconto, diferencaAcrescimo, diferencaFrete, codBarras, ids);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			ConexaoManager.fechar(ps, rs, con);
		}
	}

	/**
	 * Verifica a diferença de valor - Inicialmente deve retornar 0 (quando o desconto dado no recebimento estará igual ao desconto aplicado no produto)
	 **/
	private static double verificaDiferencaDescontoAplicadoScanntech(BigDecimal percDesconto, BigDecimal descontoDadoRecebimento, String codBarras, String ids) {

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		double result = 0;

		String strSql = "     "
				+ " SELECT"
				+ "     ? - SUM(ROUND((valorTotal * ?),2)) as diferencaDescontoAplicado"
				+ "     FROM "
				+ "         vendaProduto vp "
				+ "	WHERE "
				+ "	    vp.vendaUnicoId = ?"
				+ "     AND"
				+ "         vp.isCancelado = 0"
				+ "     AND"
				+ "         vp.codBarras IN(" + marcadores(codBarras) + ") ";

		if(!ids.equals("")) {
			strSql += " AND vendaProdutoId IN(" + marcadores(ids) + ") ";
		}

		try {

			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			// Binding order follows the placeholders: given total, fraction, sale id, then
			// barcodes from index 4 and ids after them.
			ps.setBigDecimal(1, descontoDadoRecebimento);
			ps.setBigDecimal(2, percDesconto);
			ps.setString(3, Global.venda.getVendaUnicoId());
			int indice = atribuirValores(ps, 4, codBarras);
			if(!ids.equals("")) {
				atribuirValores(ps, indice, ids);
			}

			LOGGER.info(ps);
			rs = ps.executeQuery();

			if (rs.next()) {
				result = rs.getDouble("diferencaDescontoAplicado");
				VeloLog.logInfo("Diferença desconto dado e aplicado: " + result);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			ConexaoManager.fechar(ps, rs, con);
		}

		return result;
	}

	/**
	 * Same calculation as the discount check, applied to the surcharge: given amount minus the sum
	 * of per-line shares rounded to cents. Returns 0 on failure.
	 */
	private static double verificaDiferencaAcrescimoAplicadoScanntech(BigDecimal percAcrescimo, BigDecimal acrescimoDadoRecebimento, String codBarras, String ids) {

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		double result = 0;

		String strSql = "     "
				+ " SELECT"
				+ "     ? - SUM(ROUND((valorTotal * ?),2)) as diferencaAcrescimoAplicado"
				+ "     FROM "
				+ "         vendaProduto vp "
				+ "	WHERE "
				+ "	    vp.vendaUnicoId = ?"
				+ "     AND"
				+ "         vp.isCancelado = 0"
				+ "     AND"
				+ "         vp.codBarras IN(" + marcadores(codBarras) + ") ";

		if(!ids.equals("")) {
			strSql += " AND vendaProdutoId IN(" + marcadores(ids) + ") ";
		}

		try {

			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setBigDecimal(1, acrescimoDadoRecebimento);
			ps.setBigDecimal(2, percAcrescimo);
			ps.setString(3, Global.venda.getVendaUnicoId());
			int indice = atribuirValores(ps, 4, codBarras);
			if(!ids.equals("")) {
				atribuirValores(ps, indice, ids);
			}

			LOGGER.info(ps);
			rs = ps.executeQuery();

			if (rs.next()) {
				result = rs.getDouble("diferencaAcrescimoAplicado");
				VeloLog.logInfo("Diferença acrescimo dado e aplicado: " + result);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			ConexaoManager.fechar(ps, rs, con);
		}

		return result;
	}

	/**
	 * Same calculation for freight. The result is later added to vFrete of one line.
	 */
	private static double verificaDiferencaFreteAplicadoScanntech(BigDecimal percFrete, BigDecimal freteDadoRecebimento, String codBarras, String ids) {

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		double result = 0;

		String strSql = "     "
				+ " SELECT"
				+ "     ? - SUM(ROUND((valorTotal * ?),2)) as diferencaFreteAplicado"
				+ "     FROM "
				+ "         vendaProduto vp "
				+ "	WHERE "
				+ "	    vp.vendaUnicoId = ?"
				+ "     AND"
				+ "         vp.isCancelado = 0"
				+ "     AND"
				+ "         vp.codBarras IN(" + marcadores(codBarras) + ") ";

		if(!ids.equals("")) {
			strSql += " AND vendaProdutoId IN(" + marcadores(ids) + ") ";
		}

		try {

			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setBigDecimal(1, freteDadoRecebimento);
			ps.setBigDecimal(2, percFrete);
			ps.setString(3, Global.venda.getVendaUnicoId());
			int indice = atribuirValores(ps, 4, codBarras);
			if(!ids.equals("")) {
				atribuirValores(ps, indice, ids);
			}

			LOGGER.info(ps);
			rs = ps.executeQuery();

			if (rs.next()) {
				result = rs.getDouble("diferencaFreteAplicado");
				VeloLog.logInfo("Diferença frete dado e aplicado: " + result);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			ConexaoManager.fechar(ps, rs, con);
		}

		return result;
	}

	/**
	 * MySQL applies single-table SET assignments left to right, using values already updated. The
	 * three share lines therefore use the old valorTotal, the valorTotal line uses the new
	 * discount and surcharge, and valorUnitario uses the new valorTotal. Reordering them changes
	 * the results. Example: original price 10, quantity 2, fraction 0.05 → discount +1, valorTotal
	 * 20 - 1 = 19, valorUnitario 9.5. vFrete is not part of valorTotal. This WHERE has no
	 * isCancelado condition, unlike the reads.
	 */
	public static void descontoAcrescimoVendaRecebimentoScanntech(BigDecimal percDesconto, BigDecimal percAcrescimo, BigDecimal percFrete, String codBarras, String ids) {

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		String strSql = "     "
				+ " UPDATE "
				+ "		vendaproduto "
				+ " SET"
				+ "		valorDescontoTotal = ((valorTotal * ?) + valorDescontoTotal), "
				+ "		valorAcrescimoTotal = ((valorTotal * ?) + valorAcrescimoTotal), "
				+ "		vFrete = ((valorTotal * ?) + vFrete), "
				+ "		valorTotal = ROUND(((valorUnitarioOriginal * quantidade) + valorAcrescimoTotal - valorDescontoTotal),2), "
				+ "		valorUnitario = (valorTotal / quantidade), "
				+ "		elevaUsuarioDescontoId = ? "
				+ " WHERE"
				+ "		vendaUnicoId = ?"
				+ "     AND"
				+ "             codBarras IN(" + marcadores(codBarras) + ") ";

		if(!ids.equals("")) {
			strSql += " AND vendaProdutoId IN(" + marcadores(ids) + ") ";
		}

		try {

			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setBigDecimal(1, percDesconto);
			ps.setBigDecimal(2, percAcrescimo);
			ps.setBigDecimal(3, percFrete);
			// Every matched line records the connected user as the one who gave the discount.
			ps.setInt(4, Global.usuarioConectado.getUsuarioId());
			ps.setString(5, Global.venda.getVendaUnicoId());
			int indice = atribuirValores(ps, 6, codBarras);
			if(!ids.equals("")) {
				atribuirValores(ps, indice, ids);
			}

			LOGGER.info(ps);
			ps.executeUpdate();

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			ConexaoManager.fechar(ps, rs, con);
		}
	}

	/**
	 * Adds the signed leftovers to one line only: the non-cancelled matching line with the highest
	 * valorTotal, looked up after the shares were applied. It then recomputes that line's totals
	 * with the same left-to-right SET order. Example: a leftover of 0.01 raises that line's
	 * discount by 0.01 and lowers its total by 0.01, so line discounts add up to the given 10.
	 */
	public static void corrigeCentavosAcrescimoDescontoProdutosScanntech(double diferencaDescontoFinal, double diferencaAcrescimoFinal, double diferencaFreteFinal, String codBarras, String ids) {

		Connection con = null;
		PreparedStatement ps = null;

		String strSql = "     "
				+ " UPDATE "
				+ "		vendaproduto "
				+ " SET"
				+ "		valorDescontoTotal = (valorDescontoTotal + (?)), "
				+ "		valorAcrescimoTotal = (valorAcrescimoTotal + (?)), "
				+ "		vFrete = (vFrete + (?)), "
				+ "		valorTotal = ROUND(((valorUnitarioOriginal * quantidade) + valorAcrescimoTotal - valorDescontoTotal),2), "
				+ "		valorUnitario = (valorTotal / quantidade) "
				+ " WHERE"
				+ "		vendaUnicoId = ?"
				+ "     AND "
				+ "		numItem = ? "
				+ "    AND"
				+ "             codBarras IN(" + marcadores(codBarras) + ") ";

		if(!ids.equals("")) {
			strSql += " AND vendaProdutoId IN(" + marcadores(ids) + ") ";
		}

		try {

			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setDouble(1, diferencaDescontoFinal);
			ps.setDouble(2, diferencaAcrescimoFinal);
			ps.setDouble(3, diferencaFreteFinal);
			ps.setString(4, Global.venda.getVendaUnicoId());
			// The lookup opens its own connection and may throw, which is caught below. If no line
			// matches, it returns 1, and the UPDATE changes nothing unless item 1 also passes the
			// barcode and id filters.
			ps.setInt(5, pegarIndiceMaiorValorCodBarras(Global.venda.getVendaUnicoId(), codBarras, ids));
			int indice = atribuirValores(ps, 6, codBarras);
			if(!ids.equals("")) {
				atribuirValores(ps, indice, ids);
			}

			LOGGER.info(ps);
			ps.executeUpdate();

			VendaDAO.atualizaVenda(Global.venda);

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			ConexaoManager.fechar(ps, null, con);
		}
	}

	/**
	 * Marks every line of the current sale with these barcodes, cancelled or not, with price type
	 * 5. reverteDescontoScanntechAplicado selects lines by that same value.
	 */
	public static void atualizaTipoPrecoProdutoScanntech(String codBarras) {

		Connection con = null;
		PreparedStatement ps = null;

		String strSql = "     "
				+ " UPDATE "
				+ "		vendaproduto "
				+ " SET "
				+ "		isTipoPrecoOriginal = 5 "
				+ " WHERE"
				+ "		vendaUnicoId = ?"
				+ "     AND"
				+ "             codBarras IN(" + marcadores(codBarras) + ") ";

		try {

			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setString(1, Global.venda.getVendaUnicoId());
			atribuirValores(ps, 2, codBarras);

			LOGGER.info(ps);
			ps.executeUpdate();

			VendaDAO.atualizaVenda(Global.venda);

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			ConexaoManager.fechar(ps, null, con);
		}
	}

	/**
	 * Lists the BINs and payment type codes configured for a promotion in the current company.
	 * Returns null on a database error.
	 */
	public static List<ScanntechCartaoBines> getBinesById_promocao(int id) {

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		List<ScanntechCartaoBines> bines = new ArrayList<ScanntechCartaoBines>();

		final String strSql = "     "
				+ " SELECT "
				+ "		bin, "
				+ "             codigoTipoPagamento "
				+ " FROM "
				+ "		scanntechPromocaoBin "
				+ " WHERE"
				+ "		id_promocao = ?"
				+ "     AND"
				+ "             elevaEmpresaId = ?";

		try {

			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setInt(1, id);
			ps.setInt(2, Global.elevaEmpresa.getEmpresaId());

			LOGGER.info(ps);
			rs = ps.executeQuery();

			while (rs.next()) {
				ScanntechCartaoBines bin = new ScanntechCartaoBines();
				bin.setBin(rs.getString("bin"));
				bin.setCodigoTipoPagamento(rs.getInt("codigoTipoPagamento"));
				bines.add(bin);
			}

			return bines;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			ConexaoManager.fechar(ps, null, con);
		}
	}

	/**
	 * Concatenates the distinct payment codes into one string and tests for the substrings "10"
	 * and "13". Example: codes 10 and 13 give "1013" → 3; only 10 → 2; only 13 or no rows → 3.
	 * Returns 0 if the query fails, because the catch falls through to the final return.
	 */
	public static int getTipoCartao(int id) {

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		String codigoTipoPagamento = "";
		int tipo = 0;

		final String strSql = "     "
				+ " SELECT "
				+ "             codigoTipoPagamento "
				+ " FROM "
				+ "             scanntechPromocaoBin "
				+ " WHERE"
				+ "             id_promocao = ?"
				+ "     AND"
				+ "             elevaEmpresaId = ?"
				+ "    GROUP BY "
				+ "            id_promocao, codigoTipoPagamento";

		try {

			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setInt(1, id);
			ps.setInt(2, Global.elevaEmpresa.getEmpresaId());

			LOGGER.info(ps);
			rs = ps.executeQuery();

			while (rs.next()) {
				codigoTipoPagamento += rs.getString("codigoTipoPagamento");
			}

			if (codigoTipoPagamento.contains("10") && codigoTipoPagamento.contains("13")) {
				tipo = 3;
			} else if (codigoTipoPagamento.contains("10") && !codigoTipoPagamento.contains("13")) {
				tipo = 2;
			} else {
				tipo = 3;
			}

			return tipo;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			ConexaoManager.fechar(ps, null, con);
		}

		return tipo;
	}

	/**
	 * Writes descontoTotalVenda for the sale identified by Global.venda, then passes Global.venda
	 * to VendaDAO.atualizaVenda.
	 */
	public static void atualizaVendaDescontoAplicado(String vendaUnicoId, BigDecimal valorTotalDesconto) {

		Connection con = null;
		PreparedStatement ps = null;

		String strSql = "     "
				+ " UPDATE "
				+ "		venda v "
				+ " SET "
				+ "		v.descontoTotalVenda = ? "
				+ " WHERE"
				+ "		v.vendaUnicoId = ? ";

		try {

			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setBigDecimal(1, valorTotalDesconto);
			ps.setString(2, Global.venda.getVendaUnicoId());

			LOGGER.info(ps);
			ps.executeUpdate();

			VendaDAO.atualizaVenda(Global.venda);

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			ConexaoManager.fechar(ps, null, con);
		}
	}

	/**
	 * For lines of the current sale marked with type 5, clears the discount, restores the unit
	 * price and the total from the original price, and sets the type to 2. valorAcrescimoTotal and
	 * vFrete are left as they are.
	 */
	public static void reverteDescontoScanntechAplicado(String vendaUnicoId) {

		Connection con = null;
		PreparedStatement ps = null;

		String strSql = "     "
				+ " UPDATE "
				+ "		vendaProduto vp "
				+ " SET "
				+ "		vp.valorDescontoTotal = 0, "
				+ "     vp.valorUnitario = vp.valorUnitarioOriginal, "
				+ "     vp.valorTotal = vp.valorUnitarioOriginal * vp.quantidade, "
				+ "    vp.isTipoPrecoOriginal = 2"
				+ " WHERE"
				+ "		vp.vendaUnicoId = ? AND vp.isTipoPrecoOriginal = 5 ";

		try {

			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setString(1, Global.venda.getVendaUnicoId());

			LOGGER.info(ps);
			ps.executeUpdate();

			VendaDAO.atualizaVenda(Global.venda);

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			ConexaoManager.fechar(ps, null, con);
		}
	}

	/**
	 * Clears the sale-level discount of the current sale. Line values are left alone;
	 * reverteDescontoScanntechAplicado handles those.
	 */
	public static void reverteDescontoScanntechAplicadoVenda(String vendaUnicoId) {

		Connection con = null;
		PreparedStatement ps = null;

		String strSql = "     "
				+ " UPDATE "
				+ "		venda v "
				+ " SET "
				+ "		v.descontoTotalVenda = 0 "
				+ " WHERE"
				+ "		v.vendaUnicoId = ? ";

		try {

			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setString(1, Global.venda.getVendaUnicoId());

			LOGGER.info(ps);
			ps.executeUpdate();

			VendaDAO.atualizaVenda(Global.venda);

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			ConexaoManager.fechar(ps, null, con);
		}
	}

	/**
	 * Lists the sale's non-cancelled lines whose barcode belongs to the promotion, cheapest
	 * effective unit price first. A barcode listed twice in the promotion returns its line twice.
	 * Unlike most readers here, it returns the list collected so far rather than null when a
	 * database error occurs.
	 */
	public static List<VendaProduto> carregaVendaProdutoPromocaoScanntechQtdAdicionada(int id_promocao, String vendaUnicoId) {

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		List<VendaProduto> listaProdutosTipo3 =  new ArrayList<>();

		String strSql = "     "
				+ " SELECT "
				+ "         vp.vendaProdutoId, "
				+ "         vp.quantidade, "
				+ "         vp.valorTotal, "
				+ "         vp.valorUnitarioOriginal "
				+ "     FROM "
				+ "         vendaProduto vp "
				+ "     INNER JOIN "
				+ "         scanntechPromocaoItem spi "
				+ "     ON "
				+ "         vp.codBarras = spi.codBarras "
				+ "	WHERE "
				+ "	    vp.vendaUnicoId = ? "
				+ "     AND "
				+ "         vp.isCancelado = 0 "
				+ "     AND "
				+ "         spi.id_promocao = ? "
				+ "     ORDER BY "
				+ "         (vp.valorTotal/vp.quantidade) ";

		try {

			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setString(1, vendaUnicoId);
			ps.setInt(2, id_promocao);

			LOGGER.info(ps);
			rs = ps.executeQuery();

			while (rs.next()) {
				VendaProduto item = new VendaProduto();
				item.setVendaProdutoId(rs.getInt("vendaProdutoId"));
				item.setQuantidade(rs.getBigDecimal("quantidade"));
				item.setValorTotal(rs.getBigDecimal("valorTotal"));
				item.setValorUnitarioOriginal(rs.getBigDecimal("valorUnitarioOriginal"));
				listaProdutosTipo3.add(item);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			ConexaoManager.fechar(ps, rs, con);
		}

		return listaProdutosTipo3;
	}


	/** Retorna o numItem do produto não cancelado de maior valorTotal da venda, ou 1 se não houver */
	public static int pegarIndiceVendaProdutoMaiorValorScanntech(String vendaUnicoId, String ids) {

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		String strSql = " SELECT numItem FROM vendaProduto WHERE vendaUnicoId = ? AND isCancelado = 0 ";

		if(!ids.equals("")) {
			strSql += " AND vendaProdutoId IN(" + marcadores(ids) + ") ";
		}

		strSql += " ORDER BY valorTotal DESC LIMIT 1";

		try {
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setString(1, vendaUnicoId);
			if(!ids.equals("")) {
				atribuirValores(ps, 2, ids);
			}

			rs = ps.executeQuery();

			if (rs.next()) {
				return rs.getInt("numItem");
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			ConexaoManager.fechar(ps, rs, con);
		}

		return 1;
	}

	/** Retorna o numItem do produto não cancelado de maior valorTotal entre os codBarras (e ids, se informados), ou 1 se não houver */
	private static int pegarIndiceMaiorValorCodBarras(String vendaUnicoId, String codBarras, String ids) throws SQLException {

		String strSql = " SELECT numItem FROM vendaProduto WHERE vendaUnicoId = ? AND isCancelado = 0 "
				+ " AND codBarras IN(" + marcadores(codBarras) + ") ";

		if(!ids.equals("")) {
			strSql += " AND vendaProdutoId IN(" + marcadores(ids) + ") ";
		}

		strSql += " ORDER BY valorTotal DESC LIMIT 1";

		try (Connection con = ConexaoManager.getConnexaoLocal();
				PreparedStatement ps = con.prepareStatement(strSql)) {
			ps.setString(1, vendaUnicoId);
			int indice = atribuirValores(ps, 2, codBarras);
			if(!ids.equals("")) {
				atribuirValores(ps, indice, ids);
			}
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					return rs.getInt("numItem");
				}
			}
		}

		return 1;
	}

	/** Separa uma lista no formato '1','2','3' (ou 1,2,3) em seus valores */
	private static List<String> valoresLista(String lista) {
		List<String> valores = new ArrayList<>();
		if (lista == null) {
			return valores;
		}
		int i = 0;
		int n = lista.length();
		while (i < n) {
			char c = lista.charAt(i);
			if (c == ',' || Character.isWhitespace(c)) {
				i++;
			} else if (c == '\'' || c == '"') {
				StringBuilder valor = new StringBuilder();
				i++;
				while (i < n) {
					char atual = lista.charAt(i++);
					if (atual == c) {
						if (i < n && lista.charAt(i) == c) {
							valor.append(c);
							i++;
						} else {
							break;
						}
					} else {
						valor.append(atual);
					}
				}
				valores.add(valor.toString());
			} else {
				int fim = lista.indexOf(',', i);
				if (fim < 0) {
					fim = n;
				}
				valores.add(lista.substring(i, fim).trim());
				i = fim;
			}
		}
		return valores;
	}

	/**
	 * Produces one ? per parsed value, for example '1','2' → ?,?. It must be given the same text
	 * later passed to atribuirValores, or the placeholder and binding counts differ.
	 */
	private static String marcadores(String lista) {
		int quantidade = valoresLista(lista).size();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < quantidade; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append('?');
		}
		return sb.toString();
	}

	/**
	 * Binds each parsed value as a string from indice onward and returns the next free index.
	 * Example: indice 2 with three values binds 2, 3 and 4 and returns 5.
	 */
	private static int atribuirValores(PreparedStatement ps, int indice, String lista) throws SQLException {
		for (String valor : valoresLista(lista)) {
			ps.setString(indice++, valor);
		}
		return indice;
	}

	/**
	 * INSERT ... SELECT makes this a no-op unless the sale exists, has a dataFim, has isSituacao 1
	 * or 2, and has no queue row with the same cancelamento flag. dataRegistro is stored as the
	 * current date, a literal T, and the current time. Errors are logged and not rethrown.
	 */
	public static void inserirVenda(String vendaUnicoId, int cancelamento) {

		final String sql =
				" INSERT INTO scanntechvenda (vendaUnicoId, caixaId, elevaEmpresaId, dataRegistro, cancelamento) "
				+ " SELECT v.vendaUnicoId, ?, ?, CONCAT(CURDATE(),'T',CURTIME()), ? "
				+ " FROM venda v "
				+ " WHERE v.vendaUnicoId = ? AND v.dataFim IS NOT NULL AND v.isSituacao IN (1,2) "
				+ " AND NOT EXISTS (SELECT 1 FROM scanntechvenda sv WHERE sv.vendaUnicoId = ? AND sv.cancelamento = ?) ";

		try (Connection con = ConexaoManager.getConnexaoLocal();
				PreparedStatement ps = con.prepareStatement(sql)) {
			ps.setInt(1, Global.caixaAbertura.getElevaPdvId());
			ps.setInt(2, Global.elevaEmpresa.getEmpresaId());
			ps.setInt(3, cancelamento);
			ps.setString(4, vendaUnicoId);
			ps.setString(5, vendaUnicoId);
			ps.setInt(6, cancelamento);
			ps.executeUpdate();
		} catch (final SQLException e) {
			VeloLog.logErro("Scanntech - erro ao registrar venda para envio: " + vendaUnicoId, e);
			e.printStackTrace();
		}

	}

	// reconciliacao: insere registros faltantes em scanntechvenda para vendas fechadas nos ultimos N dias que nunca foram enfileiradas.
	public static int inserirVendasFaltantes(int diasRetroativos) {

		int inseridas = 0;

		final String sqlVendas =
				" INSERT INTO scanntechvenda (vendaUnicoId, caixaId, elevaEmpresaId, dataRegistro, cancelamento) "
				+ " SELECT v.vendaUnicoId, ?, ?, CONCAT(CURDATE(),'T',CURTIME()), 0 "
				+ " FROM venda v "
				+ " INNER JOIN caixaAbertura ca ON ca.caixaAberturaUnicoId = v.caixaAberturaUnicoId "
				+ " WHERE v.dataFim >= DATE_FORMAT(DATE_SUB(CURDATE(), INTERVAL ? DAY), '%Y-%m-%d') "
				+ " AND v.isSituacao IN (1,2) AND ca.elevapdvId = ? "
				+ " AND NOT EXISTS (SELECT 1 FROM scanntechvenda sv WHERE sv.vendaUnicoId = v.vendaUnicoId AND sv.cancelamento = 0) ";

		final String sqlCancelamentos =
				" INSERT INTO scanntechvenda (vendaUnicoId, caixaId, elevaEmpresaId, dataRegistro, cancelamento) "
				+ " SELECT v.vendaUnicoId, ?, ?, CONCAT(CURDATE(),'T',CURTIME()), 1 "
				+ " FROM venda v "
				+ " INNER JOIN caixaAbertura ca ON ca.caixaAberturaUnicoId = v.caixaAberturaUnicoId "
				+ " WHERE v.dataFim >= DATE_FORMAT(DATE_SUB(CURDATE(), INTERVAL ? DAY), '%Y-%m-%d') "
				+ " AND v.isSituacao IN (1,2) AND v.isCancelado = 1 AND ca.elevapdvId = ? "
				+ " AND NOT EXISTS (SELECT 1 FROM scanntechvenda sv WHERE sv.vendaUnicoId = v.vendaUnicoId AND sv.cancelamento = 1) ";

		try (Connection con = ConexaoManager.getConnexaoLocal();
				PreparedStatement psVendas = con.prepareStatement(sqlVendas);
				PreparedStatement psCancelamentos = con.prepareStatement(sqlCancelamentos)) {

			psVendas.setInt(1, Global.caixaAbertura.getElevaPdvId());
			psVendas.setInt(2, Global.elevaEmpresa.getEmpresaId());
			psVendas.setInt(3, diasRetroativos);
			psVendas.setInt(4, Global.caixaAbertura.getElevaPdvId());
			inseridas += psVendas.executeUpdate();

			psCancelamentos.setInt(1, Global.caixaAbertura.getElevaPdvId());
			psCancelamentos.setInt(2, Global.elevaEmpresa.getEmpresaId());
			psCancelamentos.setInt(3, diasRetroativos);
			psCancelamentos.setInt(4, Global.caixaAbertura.getElevaPdvId());
			inseridas += psCancelamentos.executeUpdate();

		} catch (final SQLException e) {
			VeloLog.logErro("Scanntech - erro ao reconciliar vendas faltantes para envio", e);
			e.printStackTrace();
		}

		if (inseridas > 0) {
			VeloLog.logInfo("Scanntech - reconciliação inseriu " + inseridas
					+ " registro(s) de venda que estavam fora da fila de envio");
		}

		return inseridas;
	}

	/**
	 * filtro is matched as a substring of vendaUnicoId or retorno, so % and _ inside it act as
	 * LIKE wildcards. The date bounds are bound as text and compared with dataRegistro, which the
	 * inserts write as date, T and time. Returns null on a database error.
	 */
	public static List<ScanntechVenda> getVendasScanntech(String strDataInicial, String strDataFinal, String filtro) {

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		boolean hasStrFilter = false;

		List<ScanntechVenda> lista = new ArrayList<>();

		String sql = " SELECT * FROM scanntechVenda WHERE dataRegistro BETWEEN ? AND ? ";

		if (filtro != null && !filtro.equals("")) {
			hasStrFilter = true;
			sql += " AND (vendaUnicoId LIKE ? OR retorno LIKE ?) ";
		}

		try {
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(sql);
			ps.setString(1, strDataInicial);
			ps.setString(2, strDataFinal);

			if (hasStrFilter) {
				ps.setString(3, "%" + filtro + "%");
				ps.setString(4, "%" + filtro + "%");
			}

			rs = ps.executeQuery();

			while (rs.next()) {
				ScanntechVenda v = new ScanntechVenda();
				v.setScanntechVendaId(rs.getInt("scanntechVendaId"));
				v.setTransmitido(rs.getInt("transmitido"));
				v.setRetorno(rs.getString("retorno"));
				v.setVendaUnicoId(rs.getString("vendaUnicoId"));
				v.setElevaEmpresaId(rs.getInt("elevaEmpresaId"));
				v.setDataEnvio(rs.getString("dataEnvio"));
				v.setDataRegistro(rs.getString("dataRegistro"));
				v.setCancelamento(rs.getInt("cancelamento"));

				lista.add(v);
			}

			return lista;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			ConexaoManager.fechar(ps, null, con);
		}
	}

	/**
	 * Same pattern as getVendasScanntech for closings, filtering by dataFechamento and by retorno
	 * only. Returns null on a database error.
	 */
	public static List<ScanntechFechamento> getFechamentosScanntech(String strDataInicial, String strDataFinal, String filtro) {

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		boolean hasStrFilter = false;

		List<ScanntechFechamento> lista = new ArrayList<>();

		String sql = " SELECT * FROM scanntechFechamento WHERE dataFechamento BETWEEN ? AND ? ";

		if (filtro != null && !filtro.equals("")) {
			hasStrFilter = true;
			sql += " AND retorno LIKE ? ";
		}

		try {
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(sql);
			ps.setString(1, strDataInicial);
			ps.setString(2, strDataFinal);

			if (hasStrFilter) {
				ps.setString(3, "%" + filtro + "%");
			}

			rs = ps.executeQuery();

			while (rs.next()) {
				ScanntechFechamento f = new ScanntechFechamento();
				f.setScanntechFechamentoId(rs.getInt("scanntechFechamentoId"));
				f.setTransmitido(rs.getInt("transmitido"));
				f.setRetorno(rs.getString("retorno"));
				f.setElevaEmpresaId(rs.getInt("elevaEmpresaId"));
				f.setDataEnvio(rs.getString("dataEnvio"));
				f.setDataFechamento(rs.getString("dataFechamento"));
				f.setCaixaId(rs.getInt("caixaId"));

				lista.add(f);
			}

			return lista;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			ConexaoManager.fechar(ps, null, con);
		}
	}
}
