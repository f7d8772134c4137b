/*
 * Reads promotion data from the local database and spreads a promotion's discount, surcharge and
 * freight over the matching vendaProduto lines of the current sale, or reverts it. The main path
 * starts in carregaPercentualAcrescimoDescontoProdutosScanntech. It turns each total into a
 * fraction of the matching lines' valorTotal and asks the three verificaDiferenca methods how many
 * cents per-line rounding would lose. It then applies the fractions through
 * descontoAcrescimoVendaRecebimentoScanntech and puts any leftover on the highest-valued line
 * through corrigeCentavosAcrescimoDescontoProdutosScanntech. Most methods take the sale id from
 * Global.venda, and several refresh it afterwards with VendaDAO.atualizaVenda. codBarras and ids
 * are pasted into SQL IN(...) lists as given, and an empty ids means no vendaProdutoId filter.
 */
package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.ScanntechCartaoBines;
import br.com.solravo.velopdv.model.ScanntechProduto;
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

public class ScanntechDAO
{
/**
 * Shared logger; most methods log the prepared statement at info level just before running it.
 */
private static final Logger LOGGER = LogManager.getLogger(ScanntechDAO.class);
	
	/**
	 * Gives one ScanntechProduto per pair of active promotion item and non-cancelled line of sale
	 * id with the same barcode. A barcode sold on two lines, or listed in two promotions,
	 * therefore yields several entries. Returns an empty list when nothing matches and null on any
	 * exception, so callers must tell the two apart.
	 */
	public static List<ScanntechProduto> getDescontoScanntechPedidoId(String id) 
	{
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// qtdVendida and valorUnitarioOriginal are aliased so these two values are read from the
		// sale line rather than from any same-named column in sp.* or spp.*.
		String strSql = 
				" SELECT  " +
						" sp.*, " + 
						" spp.*, " + 
						" vp.quantidade AS qtdVendida,"+ 
						" vp.valorUnitarioOriginal as valorUnitarioOriginal " +
					" FROM " +  
						" scanntechPromocao sp " + 
					" INNER JOIN scanntechPromocaoItem spp ON spp.id_promocao = sp.id_promocao " + 
					" INNER JOIN vendaProduto vp ON vp.codBarras = spp.codBarras " +
					" WHERE " + 
						" vp.isCancelado = 0 " +  
					" AND " +
						" sp.isAtivo = 1 " + 
					" AND " + 
						" vp.vendaUnicoId = ? ";
		ScanntechProduto item = null;
		List<ScanntechProduto> lista = new ArrayList<>();
		try 
		{
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setString(1, id);
			LOGGER.info(ps);
			rs = ps.executeQuery();
			while (rs.next())
			{
				item = new ScanntechProduto();
				item.setScanntechPromocaoItemId(rs.getInt("scanntechpromocaoitemid"));
				// Qualified with sp because both sp and spp carry an id_promocao column, as the
				// join condition shows.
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
		}
		catch (Exception e)
		{
			VeloLog.logErro("Erro ao carregar desconto por quantidade", e);
			e.printStackTrace();
			return null;
		}
		finally
		{
			ConexaoManager.fechar(ps, rs, con);
		}
	}
	
	
	/**
	 * Each fraction is total * 100 / sum / 100, which is total / sum of valorTotal over the
	 * matching non-cancelled lines. For example, a discount of 10.00 over lines summing 80.00
	 * gives 0.125. The rounding checks run before the update because they must measure against the
	 * pre-update valorTotal; after the update they would see already-discounted totals.
	 */
	public static void carregaPercentualAcrescimoDescontoProdutosScanntech(BigDecimal totalDesconto, BigDecimal totalAcrescimo, BigDecimal totalFrete, String codBarras, String ids)
	{
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		// The three totals are written into the SQL text through BigDecimal.toString, not bound as
		// parameters.
		String strSql = 
				
				"   SELECT " + 
				" " +	
				"	(" + totalAcrescimo + " * 100)/IFNULL(SUM(vp.valorTotal),0)/100 as percentualAcrescimo," + 
				"	(" + totalDesconto + " * 100)/IFNULL(SUM(vp.valorTotal),0)/100 as percentualDesconto," + 
				"	(" + totalFrete + " * 100)/IFNULL(SUM(vp.valorTotal),0)/100 as percentualFrete " + 
				" FROM" +
				"	vendaproduto vp " +
				" WHERE " +
				"	vp.vendaUnicoId = ? " +
				" AND " +
				"	vp.isCancelado = 0 " +
				" AND " +
				"	vp.codBarras IN(" + codBarras + ") ";
				// ids must not be null, since equals is called on it; an empty string applies the
				// split to every line with a listed barcode.
				if(!ids.equals(""))
				{
					strSql = strSql + " AND vendaProdutoId IN(" + ids + ") ";
				}
			
				try 
				{
					con = ConexaoManager.getConnexaoLocal();
					ps = con.prepareStatement(strSql);
					ps.setString(1, Global.venda.getVendaUnicoId());
					LOGGER.info(ps);
					rs = ps.executeQuery();
					double diferencaDesconto = 0;
					double diferencaAcrescimo = 0;
					double diferencaFrete = 0;
					// An aggregate query without GROUP BY returns one row, so this branch is
					// entered whenever the query runs.
					if(rs.next())
					{
						// compareTo returns 1 only for a strictly positive total; zero or negative
						// totals keep a difference of 0 and get no cents correction.
						if(totalDesconto.compareTo(BigDecimal.ZERO) == 1)
						{	
							diferencaDesconto = verificaDiferencaDescontoAplicadoScanntech(rs.getBigDecimal("percentualDesconto"), totalDesconto,  codBarras,  ids);
						}
						if(totalAcrescimo.compareTo(BigDecimal.ZERO) == 1)
						{
							diferencaAcrescimo = verificaDiferencaAcrescimoAplicadoScanntech(rs.getBigDecimal("percentualAcrescimo"), totalAcrescimo, codBarras, ids);
						}
						if(totalFrete.compareTo(BigDecimal.ZERO) == 1)
						{
							diferencaFrete = verificaDiferencaFreteAplicadoScanntech(rs.getBigDecimal("percentualFrete"), totalFrete, codBarras, ids);
						}
						
						// All three fractions are applied even when a total was zero, which just
						// adds nothing to that accumulator.
						descontoAcrescimoVendaRecebimentoScanntech(rs.getBigDecimal("percentualDesconto"), rs.getBigDecimal("percentualAcrescimo"), rs.getBigDecimal("percentualFrete"), codBarras, ids);
						
						// Ajusta os centavos perdidos no arredondamento do rateio
						if((diferencaDesconto != 0) || (diferencaAcrescimo != 0) || (diferencaFrete != 0))
						{
							corrigeCentavosAcrescimoDescontoProdutosScanntech(diferencaDesconto, diferencaAcrescimo, diferencaFrete, codBarras, ids);
						}
					}
				} 
				catch (SQLException e) 
				{
					// Only the fraction query can fail here, because the called methods catch
					// their own SQLException; in that case nothing is applied.
					e.printStackTrace();
					return;
				}
				finally
				{
					ConexaoManager.fechar(ps, rs, con);
				}
	}
	
	/**
	 * Returns the given total minus the sum of each line's share rounded to two places: positive
	 * when rounding under-applies, negative when it over-applies. Example: 10.00 over three lines
	 * of 10.00 gives a fraction of 0.3333…, each share rounds to 3.33, the sum is 9.99 and the
	 * result is 0.01. Returns 0 if no row is read or the query fails.
	 */
	private static double verificaDiferencaDescontoAplicadoScanntech(BigDecimal percDesconto, BigDecimal descontoDadoRecebimento, String codBarras, String ids)
	{
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		double result = 0;
		String strSql = 
				"	 " +
				"	SELECT " +
				"		? - SUM(ROUND((valorTotal * ?),2)) as diferencaDescontoAplicado " +
				"	FROM " +
				"		vendaProduto vp " +
				"	WHERE " +
				"	    vp.vendaUnicoId = ? " +
				"	AND " +
				"		vp.isCancelado = 0" +
				"	AND " +
				"		vp.codBarras IN(" + codBarras + ") ";
				if(!ids.equals(""))
				{
					strSql = strSql + " AND vendaProdutoId IN(" + ids + ") ";
				}
				
				try 
				{
					con = ConexaoManager.getConnexaoLocal();
					ps = con.prepareStatement(strSql);
					ps.setBigDecimal(1, descontoDadoRecebimento);
					ps.setBigDecimal(2, percDesconto);
					ps.setString(3, Global.venda.getVendaUnicoId());
					LOGGER.info(ps);
					rs = ps.executeQuery();
					if(rs.next())
					{	
						result = rs.getDouble("diferencaDescontoAplicado");
						VeloLog.logInfo("Diferença desconto dado e aplicado: " +  result);
					}
				} 
				catch (SQLException e) 
				{
					e.printStackTrace();
					return result;
				}
				finally
				{
					ConexaoManager.fechar(ps, rs, con);
				}
				
				return result;
	}
	
	/**
	 * Same rounding check as the discount version, applied to the surcharge total and its
	 * fraction.
	 */
	private static double verificaDiferencaAcrescimoAplicadoScanntech(BigDecimal percAcrescimo, BigDecimal acrescimoDadoRecebimento, String codBarras, String ids)
	{
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		double result = 0;
		String strSql = 
					" 	 " +
					"	SELECT " +
					"		? - SUM(ROUND((valorTotal * ?),2)) as diferencaAcrescimoAplicado " +
					"	FROM " +
					"		vendaProduto vp " +
					"	WHERE " +
					"	    vp.vendaUnicoId = ? " +
					"	AND " +
					"		vp.isCancelado = 0" +
					"	AND " +
					"		vp.codBarras IN(" + codBarras + ") ";
					if(!ids.equals(""))
					{
						strSql = strSql + " AND vendaProdutoId IN(" + ids + ") ";
					}
				
					try 
					{
						con = ConexaoManager.getConnexaoLocal();
						ps = con.prepareStatement(strSql);
						ps.setBigDecimal(1, acrescimoDadoRecebimento);
						ps.setBigDecimal(2, percAcrescimo);
						ps.setString(3, Global.venda.getVendaUnicoId());
						LOGGER.info(ps);
						rs = ps.executeQuery();
					
						if(rs.next())
						{	
							result = rs.getDouble("diferencaAcrescimoAplicado");
							VeloLog.logInfo("Diferença acrescimo dado e aplicado: " +  result);
						}
					} 
					catch (SQLException e) 
					{
						e.printStackTrace();
						return result;
					}
					finally
					{
						ConexaoManager.fechar(ps, rs, con);
					}
					
					return result;
	}
	
	/**
	 * Same rounding check as the discount version, applied to the freight total and its fraction.
	 */
	private static double verificaDiferencaFreteAplicadoScanntech(BigDecimal percFrete, BigDecimal freteDadoRecebimento, String codBarras, String ids)
	{
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		double result = 0;
		String strSql = 
					" 	 " +
					"	SELECT " +
					"		? - SUM(ROUND((valorTotal * ?),2)) as diferencaFreteAplicado " +
					"	FROM " +
					"		vendaProduto vp " +
					"	WHERE " +
					"	    vp.vendaUnicoId = ? " +
					"	AND " +
					"		vp.isCancelado = 0" +
					"	AND " +
					"		vp.codBarras IN(" + codBarras + ") ";
					if(!ids.equals(""))
					{
						strSql = strSql + " AND vendaProdutoId IN(" + ids + ") ";
					}
				
					try 
					{
						con = ConexaoManager.getConnexaoLocal();
						ps = con.prepareStatement(strSql);
						ps.setBigDecimal(1, freteDadoRecebimento);
						ps.setBigDecimal(2, percFrete);
						ps.setString(3, Global.venda.getVendaUnicoId());
						LOGGER.info(ps);
						rs = ps.executeQuery();
					
						if(rs.next())
						{	
							result = rs.getDouble("diferencaFreteAplicado");
							VeloLog.logInfo("Diferença frete dado e aplicado: " +  result);
						}
					} 
					catch (SQLException e) 
					{
						e.printStackTrace();
						return result;
					}
					finally
					{
						ConexaoManager.fechar(ps, rs, con);
					}
					
					return result;
	}
	
	/**
	 * MySQL evaluates single-table UPDATE assignments left to right with already-updated values,
	 * so the SET order matters. The three accumulators grow by the old valorTotal times their
	 * fraction; valorTotal is then rebuilt from the original price and the new totals, and
	 * valorUnitario from the new valorTotal. Example: original 10.00, quantity 3, fraction 0.125
	 * gives a discount of 3.75, valorTotal 26.25 and valorUnitario 8.75. vFrete is not part of
	 * valorTotal.
	 */
	public static void descontoAcrescimoVendaRecebimentoScanntech(BigDecimal percDesconto, BigDecimal percAcrescimo, BigDecimal percFrete, String codBarras, String ids)
	{
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		String strSql =  
				" 	 " +
				"	UPDATE " +
				"		vendaproduto " +
				"	SET" +
				"		valorDescontoTotal = ((valorTotal * ?) + valorDescontoTotal), " + 
				"		valorAcrescimoTotal = ((valorTotal * ?) + valorAcrescimoTotal), " + 
				"		vFrete = ((valorTotal * ?) + vFrete), " + 
				"		valorTotal = ROUND(((valorUnitarioOriginal * quantidade) + valorAcrescimoTotal - valorDescontoTotal),2), " + 
				"		valorUnitario = (valorTotal / quantidade), " + 
				"		elevaUsuarioDescontoId = ? " + 
				"	WHERE" + 
				"		vendaUnicoId = ? " + 
				"	 AND " + 
				"		codBarras IN(" + codBarras + ") ";
				if(!ids.equals(""))
				{
					strSql = strSql + " AND vendaProdutoId IN(" + ids + ") ";
				}
				
				try 
				{
					con = ConexaoManager.getConnexaoLocal();
					ps = con.prepareStatement(strSql);
					ps.setBigDecimal(1, percDesconto);
					ps.setBigDecimal(2, percAcrescimo);
					ps.setBigDecimal(3, percFrete);
					// Records the logged-in user as the one who applied the discount.
					ps.setInt(4, Global.usuarioConectado.getUsuarioId());
					ps.setString(5, Global.venda.getVendaUnicoId());
					
					LOGGER.info(ps);
					ps.executeUpdate();
				} 
				catch (SQLException e) 
				{
					e.printStackTrace();
					return;
				}
				finally
				{
					ConexaoManager.fechar(ps, rs, con);
				}
	}
	
	/**
	 * Adds the signed leftover cents to a single line, chosen by numItem as the highest valorTotal
	 * among the lines still matching the barcode and id filters. Recomputes that line's totals in
	 * the same SET order as the percentage update, then refreshes the sale.
	 */
	public static void corrigeCentavosAcrescimoDescontoProdutosScanntech(double diferencaDescontoFinal, double diferencaAcrescimoFinal, double diferencaFreteFinal, String codBarras, String ids)
	{
		Connection con = null;
		PreparedStatement ps = null; 
		String strSql = 
				" 	 " +
				"	UPDATE " +
				"		vendaproduto " +
				"	SET" +
				"		valorDescontoTotal = (valorDescontoTotal + (?)), " +
				"		valorAcrescimoTotal = (valorAcrescimoTotal + (?)), " + 
				"		vFrete = (vFrete + (?)), " +
				"		valorTotal = ROUND(((valorUnitarioOriginal * quantidade) + valorAcrescimoTotal - valorDescontoTotal),2), " + 
				"		valorUnitario = (valorTotal / quantidade) " + 
				"	WHERE" + 
				"		vendaUnicoId = ? " + 
				"	 AND " + 
				"		numItem = ? " +
				"	 AND " + 
				"		codBarras IN(" + codBarras + ") ";
				if(!ids.equals(""))
				{
					strSql = strSql + " AND vendaProdutoId IN(" + ids + ") ";
				}
				
				try 
				{
					con = ConexaoManager.getConnexaoLocal();
					ps = con.prepareStatement(strSql);
					ps.setDouble(1, diferencaDescontoFinal);
					ps.setDouble(2, diferencaAcrescimoFinal);
					ps.setDouble(3, diferencaFreteFinal);
					ps.setString(4, Global.venda.getVendaUnicoId());
					// The lookup runs after the percentage update, so "highest" compares
					// already-adjusted totals; if no line matches, numItem 1 is used.
					ps.setInt(5, pegarIndiceVendaProdutoMaiorValorScanntech(Global.venda.getVendaUnicoId(), ids, codBarras));
					LOGGER.info(ps);
					
					ps.executeUpdate();
					
					VendaDAO.atualizaVenda(Global.venda);
				} 
				catch (SQLException e) 
				{
					e.printStackTrace();
					return;
				}
				finally
				{
					ConexaoManager.fechar(ps, null, con);
				}
	}
	
	/**
	 * Marks the sale's lines with the given barcodes with isTipoPrecoOriginal = 5, the marker
	 * reverteDescontoScanntechAplicado later uses to find lines to reset, then refreshes the sale.
	 */
	public static void atualizaTipoPrecoProdutoScanntech(String codBarras)
	{
		Connection con = null;
		PreparedStatement ps = null; 
		String strSql = 
				" 	 " +
				"	UPDATE " +
				"		vendaproduto " +
				"	SET " +
				"		isTipoPrecoOriginal = 5 " +
				"	WHERE" + 
				"		vendaUnicoId = ? " + 
				"	 AND " + 
				"		codBarras IN(" + codBarras + ") ";
				
				try 
				{
					con = ConexaoManager.getConnexaoLocal();
					ps = con.prepareStatement(strSql);
					ps.setString(1, Global.venda.getVendaUnicoId());
					LOGGER.info(ps);
					
					ps.executeUpdate();					
					
					VendaDAO.atualizaVenda(Global.venda);
				} 
				catch (SQLException e) 
				{
					e.printStackTrace();
					return;
				}
				finally
				{
					ConexaoManager.fechar(ps, null, con);
				}
	}
	
	/**
	 * Lists each bin and payment type code of promotion id for the company in Global.elevaEmpresa.
	 * Returns an empty list when none exist and null on SQL error.
	 */
	public static List<ScanntechCartaoBines> getBinesById_promocao(int id) 
	{
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		ScanntechCartaoBines bin = null;
		List<ScanntechCartaoBines> bines = new ArrayList<>();
		String strSql = 
				" 	 " +
				"	SELECT " +
				"		bin, " +
				"       codigoTipoPagamento " +
				"	FROM " +
				"		scanntechPromocaoBin " +
				"	WHERE" + 
				"		id_promocao = ? " + 
				"	 AND " + 
				"		elevaEmpresaId = ?";
		
		try 
		{
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setInt(1, id);
			ps.setInt(2, Global.elevaEmpresa.getEmpresaId());
			LOGGER.info(ps);
			
			rs = ps.executeQuery();
			while(rs.next())
			{
				bin = new ScanntechCartaoBines();
				bin.setBin(rs.getString("bin"));
				bin.setCodigoTipoPagamento(rs.getInt("codigoTipoPagamento"));
				
				bines.add(bin);
			}
			
			return bines;
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			ConexaoManager.fechar(ps, null, con);
		}
	}
	
	/**
	 * GROUP BY gives each distinct code once, and the codes are joined into one string and tested
	 * by substring. Example: codes 10 and 13 give "1013" and return 3; only 10 gives "10" and
	 * returns 2. Any other set, including no rows, returns 3; an SQL error returns 0.
	 */
	public static int getTipoCartao(int id) 
	{
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String codigoTipoPagamento = "";
		int tipo = 0;
		String strSql = 
				" 	 " +
				"	SELECT " +
				"		codigoTipoPagamento " +
				"	FROM " +
				"		scanntechPromocaoBin " +
				"	WHERE" + 
				"		id_promocao = ? " + 
				"	 AND " + 
				"		elevaEmpresaId = ? " 
				+ " GROUP BY "
				+ "	 	   id_promocao, codigoTipoPagamento";
		
		try 
		{
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setInt(1, id);
			ps.setInt(2, Global.elevaEmpresa.getEmpresaId());
			LOGGER.info(ps);
			
			rs = ps.executeQuery();
			while(rs.next())
			{
				codigoTipoPagamento += rs.getString("codigoTipoPagamento");
			}
			
			if(codigoTipoPagamento.contains("10") && codigoTipoPagamento.contains("13"))
			{
				tipo = 3;
			}
			else if(codigoTipoPagamento.contains("10") && !codigoTipoPagamento.contains("13"))
			{
				tipo = 2;
			}
			else
			{
				tipo = 3;
			}
			
			return tipo;
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
			return tipo;
		}
		finally
		{
			ConexaoManager.fechar(ps, null, con);
		}
	}
	
	/**
	 * Overwrites descontoTotalVenda with valorTotalDesconto on the sale row of Global.venda, then
	 * refreshes the sale.
	 */
	public static void atualizaVendaDescontoAplicado(String vendaUnicoId, BigDecimal valorTotalDesconto)
	{
		Connection con = null;
		PreparedStatement ps = null; 
		String strSql = 
				" 	 " +
				"	UPDATE " +
				"		venda v " +
				"	SET " +
				"		v.descontoTotalVenda = ? " +
				"	WHERE" + 
				"		v.vendaUnicoId = ? ";
				
				try 
				{
					con = ConexaoManager.getConnexaoLocal();
					ps = con.prepareStatement(strSql);
					ps.setBigDecimal(1, valorTotalDesconto);
					ps.setString(2, Global.venda.getVendaUnicoId());
					LOGGER.info(ps);
					
					ps.executeUpdate();					
					
					VendaDAO.atualizaVenda(Global.venda);
				} 
				catch (SQLException e) 
				{
					e.printStackTrace();
					return;
				}
				finally
				{
					ConexaoManager.fechar(ps, null, con);
				}
	}
	
	/**
	 * Restores every line marked 5 to its original unit price times quantity with no discount, and
	 * marks it 2 so a second call finds nothing to change. Only valorDescontoTotal is cleared;
	 * valorAcrescimoTotal and vFrete are not touched here.
	 */
	public static void reverteDescontoScanntechAplicado(String vendaUnicoId)
	{
		Connection con = null;
		PreparedStatement ps = null; 
		String strSql = 
				" 	 " +
				"	UPDATE " +
				"		vendaProduto vp " +
				"	SET " +
				"		vp.valorDescontoTotal = 0, " +
				"		vp.valorUnitario = vp.valorUnitarioOriginal, " +
				"		vp.valorTotal = vp.valorUnitarioOriginal * vp.quantidade, " +
				"		vp.isTipoPrecoOriginal = 2 " +
				"	WHERE" + 
				"		vp.vendaUnicoId = ? AND vp.isTipoPrecoOriginal = 5 ";
		
				try 
				{
					con = ConexaoManager.getConnexaoLocal();
					ps = con.prepareStatement(strSql);
					ps.setString(1, Global.venda.getVendaUnicoId());
					LOGGER.info(ps);
					
					ps.executeUpdate();
					
					
					VendaDAO.atualizaVenda(Global.venda);
					
				} 
				catch (SQLException e) 
				{
					e.printStackTrace();
					return;
				}
				finally
				{
					ConexaoManager.fechar(ps, null, con);
				}
	}
	
	/**
	 * Counterpart of atualizaVendaDescontoAplicado: zeroes descontoTotalVenda on the sale row of
	 * Global.venda, then refreshes the sale.
	 */
	public static void reverteDescontoScanntechAplicadoVenda(String vendaUnicoId)
	{
		Connection con = null;
		PreparedStatement ps = null; 
		String strSql = 
				" 	 " +
				"	UPDATE " +
				"		venda v " +
				"	SET " +
				"		v.descontoTotalVenda = 0 " +
				"	WHERE" + 
				"		v.vendaUnicoId = ? ";
		
				try 
				{
					con = ConexaoManager.getConnexaoLocal();
					ps = con.prepareStatement(strSql);
					ps.setString(1, Global.venda.getVendaUnicoId());
					LOGGER.info(ps);
					
					ps.executeUpdate();								
					
					VendaDAO.atualizaVenda(Global.venda);
				} 
				catch (SQLException e) 
				{
					e.printStackTrace();
					return;
				}
				finally
				{
					ConexaoManager.fechar(ps, null, con);
				}
	}
	
	/**
	 * Lists the non-cancelled lines of vendaUnicoId whose barcode belongs to promotion
	 * id_promocao, cheapest current unit price first. A barcode listed twice in the promotion's
	 * items yields the line twice. On error, returns whatever rows were read before the failure.
	 */
	public static List<VendaProduto> carregaVendaProdutoPromocaoScanntechQtdAdicionada(int id_promocao, String vendaUnicoId) 
	{
		Connection con = null;
		PreparedStatement ps = null; 
		ResultSet rs = null;
		List<VendaProduto> listaProdutosTipo3 = new ArrayList<>();
		
		String strSql = 
				" 	 " +
				"	SELECT " +
				"		vp.vendaProdutoId, " +
				"		vp.quantidade, " +
				"		vp.valorTotal, " +
				"		vp.valorUnitarioOriginal " +
				"	FROM " +
				"		vendaProduto vp " +
				"	INNER JOIN " +
				"		scanntechPromocaoItem spi " +
				"	ON " +
				"		vp.codBarras = spi.codBarras " +
				"	WHERE " +
				"	    vp.vendaUnicoId = ? " +
				"	AND " +
				"		vp.isCancelado = 0" +
				"	AND " +
				"		spi.id_promocao = ? " +
				"	ORDER BY " +
				"		(vp.valorTotal/vp.quantidade) ";
		
				try 
				{
					con = ConexaoManager.getConnexaoLocal();
					ps = con.prepareStatement(strSql);
					ps.setString(1, vendaUnicoId);
					ps.setInt(2, id_promocao);
					LOGGER.info(ps);
					
					rs = ps.executeQuery();					
					VendaProduto item = null;
					while(rs.next())
					{
						item = new VendaProduto();
						item.setVendaProdutoId(rs.getInt("vendaProdutoId"));
						item.setQuantidade(rs.getBigDecimal("quantidade"));
						item.setValorTotal(rs.getBigDecimal("valorTotal"));
						item.setValorUnitarioOriginal(rs.getBigDecimal("valorUnitarioOriginal"));
						listaProdutosTipo3.add(item);
					}
				} 
				catch (SQLException e) 
				{
					e.printStackTrace();
					return listaProdutosTipo3;
				}
				finally
				{
					ConexaoManager.fechar(ps, rs, con);
				}
				
				return listaProdutosTipo3;
	}
	
	/**
	 * Variant without a barcode filter; passing null skips the codBarras clause.
	 */
	public static int pegarIndiceVendaProdutoMaiorValorScanntech(String vendaUnicoId, String ids)
	{
		return pegarIndiceVendaProdutoMaiorValorScanntech(vendaUnicoId, ids, null);
	}
	
	/**
	 * Returns numItem of the non-cancelled line with the largest valorTotal, optionally limited by
	 * ids and codBarras. Returns 1 when no line matches or the query fails. With equal top totals,
	 * ORDER BY alone does not decide which row LIMIT 1 returns.
	 */
	private static int pegarIndiceVendaProdutoMaiorValorScanntech(String vendaUnicoId, String ids, String codBarras)
	{
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		String strSql = " SELECT numItem FROM vendaProduto WHERE vendaUnicoId = ? AND isCancelado = 0 ";
		
		if(!ids.equals(""))
		{
			strSql = strSql + " AND vendaProdutoId IN(" + ids + ") ";
		}
		
		if(codBarras != null)
		{
			strSql = strSql + " AND codBarras IN(" + codBarras + ") ";
		}
		
		strSql = strSql + " ORDER BY valorTotal DESC LIMIT 1";

		try 
		{
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setString(1, vendaUnicoId);
			rs = ps.executeQuery();
			
			if(rs.next())
			{
				return rs.getInt("numItem");
			}
			else
			{
				return 1;
			}
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
			return 1;
		}
		finally
		{
			ConexaoManager.fechar(ps, rs, con);
		}
	}
}
