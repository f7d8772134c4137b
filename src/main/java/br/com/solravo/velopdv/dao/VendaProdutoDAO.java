/*
 * Static data-access helpers that write, read and adjust the item rows (vendaproduto) and
 * kit-component rows (vendaprodutokit) of a point-of-sale sale in the local database. Most methods
 * take the current sale id from Global.venda, and the company, user and stock ids from other
 * Global fields. Each method opens its own connection, runs its statements and closes the
 * connection, so a multi-step operation such as spreading a discount runs as several separate
 * statements. Items are addressed by vendaUnicoId plus numItem, and kit rows reuse their parent
 * item's numItem. Sale-level discount, surcharge and freight are spread over items in proportion
 * to valorTotal, any rounding residue is added to the item with the largest valorTotal, and
 * VendaDAO.atualizaVenda then refreshes the sale totals; PIS/COFINS bases must be written before
 * the taxes derived from them.
 */
package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.fiscal.ResultadoFiscalItem;
import br.com.solravo.velopdv.fiscal.ResultadoFiscalVenda;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.Produto;
import br.com.solravo.velopdv.model.ProdutoKit;
import br.com.solravo.velopdv.model.VendaProduto;
import br.com.solravo.velopdv.model.VendaProdutoKit;
import br.com.solravo.velopdv.util.UUIDUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds only static methods and a logger, so there is no per-instance state; everything shared
 * between calls lives in the database rows and in the Global fields the methods read.
 */
public class VendaProdutoDAO {
	/**
	 * Receives most prepared statements just before they execute; what text is logged depends on
	 * the JDBC driver's toString for the statement.
	 */
	private static final Logger LOGGER = LogManager.getLogger(VendaProdutoDAO.class);
	
	/**
	 * Computes the next item number for a sale as one more than the highest numItem already stored
	 * for it, using a DBLocalService query instead of ConexaoManager. Example: a sale with rows
	 * numbered 1, 2 and 3 gives 4.
	 */
	public static int gerarIndiceVendaProduto(String vendaUnicoId) {
		
		// MAX runs over every row of the sale, cancelled ones included, so a cancelled item's
		// number is never handed out again.
		String strSql = " SELECT MAX(numItem) as numItem FROM vendaProduto WHERE " + " vendaUnicoId = ?";	
		
		int result = 1;
		
		try(DBLocalService service = new DBLocalService();) {
			
			ResultSet rs = service.executeQuery(strSql, vendaUnicoId);
			
			// An aggregate query always returns one row; for a sale with no items MAX is NULL,
			// getInt turns that into 0, and the result is 1.
			if(rs.next()) {
				result = rs.getInt("numItem") + 1;	
			}
				
		} catch (Exception e) {
			// Any failure is only printed, and the method still returns 1, the same value a new
			// sale gets.
			e.printStackTrace();
		}
	
		return result; 
		
	}

	/**
	 * Entry point for adding an item when its taxation still needs completing: fills in the
	 * reduced ICMS base for CST 20, inserts the row through the two-argument overload, and then,
	 * if the item has no tax group, copies the group and base reduction from the product's company
	 * settings into the stored rows. Returns the item number, or 0 when the insert failed.
	 */
	public static int gravarVendaProduto(VendaProduto item) {
		
		 // Only CST/CSOSN "20" gets a reduced ICMS base computed here; getCstCsosn must not be
		 // null, since equals is called on it.
		 if(item.getCstCsosn().equals("20")) {
		
			// The base is the item total minus pRedBC percent of it, rounded half-up to cents.
			// Example: valorTotal 100.00 with pRedBC 40 gives 100.00 - 40.00 = 60.00. Dividing by
			// 100 always terminates, so divide without a MathContext cannot throw here.
			BigDecimal vBc020 = item.getValorTotal().subtract(
					item.getValorTotal().multiply(item.getpRedBC().divide(new BigDecimal(100)))).setScale(2, RoundingMode.HALF_UP);
			BigDecimal aliq020 = item.getAliquotaIcms();
			// ICMS is the reduced base times the rate over 100, rounded to cents. Example: base
			// 60.00 at 18 gives 60.00 * 0.18 = 10.80.
			BigDecimal vIcms020 = vBc020.multiply(aliq020.divide(new BigDecimal(100))).setScale(2, RoundingMode.HALF_UP);
			
			item.setvBC(vBc020);
			item.setAliquotaIcms(aliq020);
			item.setvIcms(vIcms020);
		 }
		 
		 // The insert uses the values just set on the item, so the CST 20 block must run before
		 // it.
		 int numItem = gravarVendaProduto(item, 1);
		 
		 // Runs even when the insert returned 0. The update matches the current Global sale and
		 // the product id, so every row of that product in the sale receives the group id and
		 // pRedBC, not only the row just written.
		 if(item.getProdutoGrupoTributarioId() < 1) {
			 atualizaVendaProdutoGrupoTributario(Global.venda.getVendaUnicoId(), item.getProdutoId());
		 }
		
		return numItem;
		
	}
	
	/**
	 * Este método deve ser usado somente após verificar a 
	 * tributação do produto e atribuir aos itens da venda
	 */
	public static int gravarVendaProduto(VendaProduto item, int isVerificouTributacao) {
		
		Connection con = null;
		PreparedStatement ps = null;
		
		// Column order here must match the parameter indices set below, one for one; the trailing
		// comments mark the positions of numItem and the PIS/COFINS block for that reason.
		String strSql = "INSERT INTO vendaproduto( "
								+ "						quantidade,"
								+ "						valorUnitario,"
								+ "						valorTotal, "
								+ "						vendaUnicoId,"
								+ "						produto,"
								+ "						produtoId,"
								+ "						produtoGradeId,"
								+ "						produtoEstoqueId,"
								+ "						valorUnitarioOriginal,"
								+ "						valorDescontoTotal,"
								+ "						precoCusto,"
								+ "						precoVenda,"
								+ "						precoPromocao,"
								+ "						isTipoPrecoOriginal,"
								+ "						produtoTabelaPrecoId,"
								+ "						produtoTabelaPrecoEspecialId,"
								+ "						percentualpreco,"
								+ "						isTipoTabelaPreco, "
								+ "						elevaUsuarioVendedorId,"
								+ "						codBarras,"
								+ "						unidade,"
								+ "						vendedor,"
								+ "						elevaEmpresaId,"
								+ "						elevaUsuarioId,"
								+ "						valorImpostoFederal,"
								+ "						valorImpostoEstadual,"
								+ "						valorImpostoMunicipal,"
								+ "						valorImpostoImportado,"
								+ "						impostoFederal,"
								+ "						impostoEstadual,"
								+ "						impostoMunicipal,"
								+ "						impostoImportado,"
								+ "						isControleEstoque,"
								+ "						descontoMaximo,"
								+ "						cfop,"
								+ "						ncm,"
								+ "						cest,"
								+ "						cstCsosn,"
								+ "						cstOrigem,"
								+ "						vTotTrib,"
								+ "						numItem,"//41
								+ "                        cstPis,"//42
								+ "                        pPis,"//43
								+ "                        vPis,"//44
								+ "                        vBCPis,"//45
								+ "                        cstCofins,"//46
								+ "                        pCofins,"//47
								+ "                        vCofins,"//48
								+ "                        vBCCofins,"//49
								+ "                        vendaProdutoUUID,"
								+ "						valorAcrescimoTotal,"
								+ "						serial,"
								+ "                        produtoSerialId,"
								+ "                        produtoGrupoTributarioId,"
								+ "                        pRedBC,"
								+ "                        pIcms,"
								+ "                        vBc,"
								+ "                        vICMSOp)"
								+ "					VALUES("
								+ "						?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "								//1-10
								+ "						?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " 								//11-20
								+ "						?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " 								//21-30
								+ "						?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"									//31-40
								+ "                         ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"						//41-50
								+ "                         ?, ?, ?, ?, ?, ?, ?, ?)";								//51-58

		try {
			
			// The number is read by a separate query on its own connection before the insert, so
			// the row gets MAX(numItem)+1 as it stood at that moment.
			int numItem = gerarIndiceVendaProduto(Global.venda.getVendaUnicoId());
			
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			
			ps.setBigDecimal(1, item.getQuantidade());
			ps.setBigDecimal(2, item.getValorUnitario());
			ps.setBigDecimal(3, item.getValorTotal());
			ps.setString(4, Global.venda.getVendaUnicoId());
			ps.setString(5, item.getProduto());
			ps.setInt(6, item.getProdutoId());
			ps.setInt(7, item.getProdutoGradeId());
			// The stock location comes from Global.produtoEstoqueId, not from the item, so every
			// item is written against the terminal's current stock.
			ps.setInt(8, Global.produtoEstoqueId);
			ps.setBigDecimal(9, item.getValorUnitarioOriginal());
			ps.setBigDecimal(10, item.getValorDescontoTotal());
			ps.setBigDecimal(11, item.getPrecoCusto());
			ps.setBigDecimal(12, item.getPrecoVenda());
			ps.setBigDecimal(13, item.getPrecoPromocao());
			// The isTipoPrecoOriginal column is filled from getIsTipoPreco.
			ps.setInt(14, item.getIsTipoPreco());
			ps.setInt(15, item.getProdutoTabelaPrecoId());
			ps.setInt(16, item.getProdutoTabelaPrecoEspecialId());
			ps.setBigDecimal(17, item.getPercentualPreco());
			ps.setInt(18, item.getIsTipoTabelaPreco());
			ps.setInt(19, item.getElevaUsuarioVendedorId());
			ps.setString(20, item.getCodBarras());
			// Units longer than three characters are stored as their first two characters; units
			// of up to three characters pass unchanged. getUnidade must not be null.
			ps.setString(21,  item.getUnidade().length() > 3 ? item.getUnidade().substring(0, 2) : item.getUnidade());
			ps.setString(22, item.getVendedor());
			ps.setInt(23, Global.elevaEmpresa.getEmpresaId());
			ps.setInt(24,Global.usuarioConectado.getUsuarioId());
			ps.setBigDecimal(25, item.getValorImpostoFederal());
			ps.setBigDecimal(26, item.getValorImpostoEstadual());
			ps.setBigDecimal(27, item.getValorImpostoMunicipal());
			ps.setBigDecimal(28, item.getValorImpostoImportado());
			ps.setBigDecimal(29, item.getImpostoFederal());
			ps.setBigDecimal(30, item.getImpostoEstadual());
			ps.setBigDecimal(31, item.getImpostoMunicipal());
			ps.setBigDecimal(32, item.getImpostoImportado());
			ps.setInt(33, item.getIsControleEstoque());
			ps.setBigDecimal(34, item.getDescontoMaximo());
			ps.setString(35, item.getCfop());
			ps.setString(36, item.getNcm());
			ps.setString(37, item.getCest());
			ps.setString(38, item.getCstCsosn());
			ps.setString(39, item.getCstOrigem());
			ps.setBigDecimal(40, item.getvTotTrib());
			ps.setInt(41, numItem);
			
			ps.setString(42, item.getCstPis());
			ps.setBigDecimal(43, item.getpPis());
			ps.setBigDecimal(44, item.getvPis());
			ps.setBigDecimal(45, item.getvBCPis());
			ps.setString(46, item.getCstCofins());
			ps.setBigDecimal(47, item.getpCofins());
			ps.setBigDecimal(48, item.getvCofins());
			ps.setBigDecimal(49, item.getvBCCofins());
			
            // A UUID is generated for the item and stored as raw bytes; getVendaProdutoByVendaId
            // converts it back with UUIDUtil.bytesToUUID.
            ps.setBytes(50, UUIDUtil.UUIDToBytes(item.gerarUUID()));
            ps.setBigDecimal(51, item.getValorAcrescimoTotal());
            // Items without a serial store an empty serial and serial id 0, matching the IFNULL
            // defaults used when the rows are read back.
            ps.setString(52, (item.getProdutoSerial() != null ? item.getProdutoSerial().getSerial() : ""));
            ps.setInt(53, (item.getProdutoSerial() != null ? item.getProdutoSerial().getProdutoSerialId() : 0));
            ps.setInt(54, item.getProdutoGrupoTributarioId());
            ps.setBigDecimal(55, item.getpRedBC());
            ps.setBigDecimal(56, item.getAliquotaIcms());
            ps.setBigDecimal(57, item.getvBC());
            ps.setBigDecimal(58, item.getvIcmsOp());
			LOGGER.info(ps);
			ps.execute();
			
			
			// Callers use the returned number to address this row later (kit rows, discounts,
			// cancellation); 0 means the insert failed and the error was logged.
			return numItem;
		} catch (SQLException e) {
			e.printStackTrace();
			VeloLog.logErro("Erro ao gravar o item da venda", e);
			return 0;
		} finally {		
			ConexaoManager.fechar(ps, con);
		}	
	}
	
	/**
	 * Writes one vendaprodutokit row per kit component, all tied to the parent item's numItem in
	 * the current sale, as a single JDBC batch. Returns true after the batch runs and false on any
	 * SQL error.
	 */
	public static boolean gravarVendaProdutoKit(List<ProdutoKit> listaProdutoKit, int numItem, BigDecimal quantidade) {
		
		Connection con = null;
		PreparedStatement ps = null;
		
		String strSql = "INSERT INTO vendaprodutokit( "
								+ "						vendaUnicoId,"
								+ "						numItem,"
								+ "						produtoId,"
								+ "						produtoGradeId,"
								+ "						quantidade,"
								+ "						valorUnitario,"
								+ "						valorTotal,"
								+ "						isControleEstoque,"
								+ "						isOrcamento,"
								+ "						produtoEstoqueId,"
								+ "						elevaEmpresaId,"
								+ "						elevaUsuarioId,"
								+ "						isCancelado,"
								+ "						precoCusto,"
								+ "						precoVenda)"
								+ "					VALUES("
								+ "						?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " 								//1-10
								+ "						?, ?, ?, ?, ?)";												//11-15

		try {
			
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			
			// Every one of the 15 parameters is set again on each pass before addBatch, so no
			// value carries over from the previous component.
			for (ProdutoKit itemKit : listaProdutoKit) {
				
				ps.setString(1, Global.venda.getVendaUnicoId());
				ps.setInt(2, numItem);
				ps.setInt(3, itemKit.getProdutoId());
				ps.setInt(4, itemKit.getProdutoGradeId());
				// Stored quantity is the sold quantity of the kit times the component's per-kit
				// quantity. Example: 3 kits with 2 units of a component per kit gives 6.
				ps.setBigDecimal(5, quantidade.multiply(itemKit.getQuantidadeKit()));
				ps.setBigDecimal(6, itemKit.getValorUnitario());
				ps.setBigDecimal(7, itemKit.getValorTotal());
				ps.setInt(8, itemKit.getProduto().getIsControleEstoque());
                // New kit rows are always written as not a quote (isOrcamento 0) and, with
                // parameter 13, as not cancelled.
                ps.setInt(9, 0);
				ps.setInt(10, Global.produtoEstoqueId);
				ps.setInt(11, Global.elevaEmpresa.getEmpresaId());
				ps.setInt(12,Global.usuarioConectado.getUsuarioId());
				ps.setInt(13, 0);
				// Cost and sale price are copied from the component's Produto, so getProduto must
				// be non-null for every component.
				ps.setBigDecimal(14, itemKit.getProduto().getPrecoCusto());
				ps.setBigDecimal(15, itemKit.getProduto().getPrecoVenda());
				ps.addBatch();
			}
			
			LOGGER.info(ps);
			// An empty list executes an empty batch and still returns true.
			ps.executeBatch();
			
			return true;
			
		} catch (SQLException e) {
			e.printStackTrace();
			VeloLog.logErro("Erro ao gravar o item de kit da venda", e);
			return false;			
		} finally {		
			ConexaoManager.fechar(ps, con);
		}	
	}
	
	/**
	 * Sets the seller id and seller name on one item of the current Global sale, found by the
	 * item's numItem. Returns true whenever the UPDATE runs, even if no row matched, and false
	 * only on an SQL error.
	 */
	public static boolean alterarVendedorProduto(VendaProduto item, int vendedorId, String vendedor) {
		
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		String strSql = " UPDATE "
						+ "		 vendaproduto "
						+ "       SET "
						+ "		 elevaUsuarioVendedorId = ?,"
						+ "		 vendedor = ?"
						+ "	  WHERE "
						+ "		vendaUnicoId = ? "
						+ "	AND "
						+ "		numItem = ?; ";

		try {
			
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			
			ps.setInt(1, vendedorId);
			ps.setString(2, vendedor);
			ps.setString(3, Global.venda.getVendaUnicoId());

			ps.setInt(4, item.getNumItem());
			
			VeloLog.logInfo(ps);
			ps.executeUpdate();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {		
			ConexaoManager.fechar(ps, rs, con);
		}		
	}
	
	
	/**
	 * Loads every item of a sale, cancelled ones included, joined with product and company data
	 * for the current company, and builds a VendaProduto per row with its display text and a
	 * Produto snapshot. The list comes back newest item first, an empty list when the sale has no
	 * matching rows, and null on any exception.
	 */
	public static List<VendaProduto> getVendaProdutoByVendaId(String vendaUnicoId){
		
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		String strSql = " SELECT"
						+ "		pe.descontoMaximo, "
						+ "		p.casaDecimal,"
						+ "             p.ncm,"
						+ "             pe.aliquotaIcmsNfce,"
						+ "             pe.aliquotaFcpNfce,"
						+ "             pe.aliquotaFcpStNfce,"
						+ "             vp.pIcms as aliqIcmsVendaProduto,"
						+ "             pe.cfopNfce,"
						+ "             IFNULL(p.cProdANP,'0') as cProdANP,"
						+ "             IFNULL(pe.precoMinimo, 0) as precoMinimo,"
						+ "             IF(p.cest IS NULL OR p.cest = '', '0000000', p.cest) as cest, "
						+ "             p.produtoGrupoId,"
						+ "             p.grupo,"
						+ "             p.produtoMarcaId,"
						+ "             p.marca,"
						+ "             p.unidade,"
						+ "             p.casaDecimal, "
						+ "		p.isGrade,"
						+ "             p.isControleEstoque, ";
		
						// With separate stock enabled, the stock quantity comes from the
						// per-location table for Global.produtoEstoqueId; otherwise it comes from
						// the grade's company stock for grade products and from the product's
						// company stock for the rest.
						if(Global.isParametroEstoqueSeparado) {
							strSql +=	"     	    IFNULL(peq.quantidade, 0) as quantidadeEstoque, ";
						} else {
							strSql +=	"     	    IFNULL(IF(p.isGrade > 0, pge.quantidade, pe.quantidade),0) as quantidadeEstoque, ";
						}
						
						strSql +=	"             vp.isControleEstoque as isControleEstoqueVendaProduto,"
						+ "             vp.vendaProdutoId, "
						+ "		vp.produtoId, "
						+ "		vp.produtoGradeId, "
						+ "		vp.quantidade, "
						+ "		vp.valorUnitario, "
						+ "		vp.valorUnitarioOriginal,"
						+ "             vp.produtoEstoqueId, "
						+ "		vp.valorTotal, "
						+ "		vp.valorDescontoTotal, "
						+ "		vp.produto, "
						+ "		vp.unidade, "
						+ "		vp.isTipoPrecoOriginal, "
						+ "		vp.isCancelado,"
						+ "             vp.elevaUsuarioVendedorId,"
						+ "             vp.elevaEmpresaId, "
						+ "             vp.elevaUsuarioId,"
						+ "             IFNULL(eu.nomeUsuario,'') as nomeUsuario,"
						+ "             IFNULL(vp.vendedor,'') as vendedor,"
						+ "             vp.numItem, "
						+ "             vp.dataCancelamento, "
						+ "             vp.elevaUsuarioCancelamentoId, "
						+ "             vp.elevaUsuarioDescontoId, "
						+ "             vp.horaCancelamento, "
						+ "             vp.isTipoTabelaPreco, "
						+ "             vp.percentualPreco, "
						+ "             vp.precoCusto, "
						+ "             vp.precoVenda, "
						+ "             vp.produtoTabelaPrecoEspecialId, "
						+ "             vp.produtoTabelaPrecoId, "
						+ "             vp.valorAcrescimoTotal, "
						+ "             vp.codBarras, "
						+ "             IFNULL(vp.cstCsosn, pe.cstCsosnNfce) as cstCsosnNfce, "
						+ "             IFNULL(vp.cstOrigem, 0) as cstOrigem, "
						+ "             IFNULL(vp.impostoEstadual,0) as impostoEstadual, "
						+ "             IFNULL(vp.impostoFederal,0) as impostoFederal, "
						+ "             IFNULL(vp.impostoMunicipal,0) as impostoMunicipal, "
						+ "             IFNULL(vp.impostoImportado,0) as impostoImportado, "
						+ "             IFNULL(vp.valorImpostoEstadual,0) as valorImpostoEstadual,"
						+ "             IFNULL(vp.valorImpostoFederal,0) as valorImpostoFederal,"
						+ "             IFNULL(vp.valorImpostoMunicipal,0) as valorImpostoMunicipal,"
						+ "             IFNULL(vp.valorImpostoImportado,0) as valorImpostoImportado,"
						+ "             IFNULL(p.unidadeTributavel, IFNULL(p.unidade, vp.unidade)) as unidadeTributavel,"
						+ "             IF(p.quantidadeTributavel IS NULL OR p.quantidadeTributavel = 0, vp.quantidade, p.quantidadeTributavel*vp.quantidade) as quantidadeTributavel,"
						+ "             IFNULL(vp.valorPartida, 0) as valorPartida,"
						+ "             IFNULL(vp.cstPis,99) as cstPis,"
						+ "             IFNULL(pPis,0) as pPis,"
						+ "            IFNULL(vPis,0) as vPis,"
						+ "            IFNULL(vBCPis,0) as vBCPis,"
						+ "             IFNULL(vp.cstCofins,0) as cstCofins,"
						+ "             IFNULL(vp.pCofins,0) as pCofins,"
						+ "             IFNULL(vp.vCofins,0) as vCofins,"
						+ "             IFNULL(vp.vBCCofins,0) as vBCCofins, "
						+ "		IFNULL(vp.valorDescontoTotal/vp.quantidade,0) as valorDescontoUnitario, "
						+ "		IFNULL(vp.valorAcrescimoTotal/vp.quantidade,0) as valorAcrescimoUnitario,"
						+ "             IFNULL(pe.adRemICMSRet, 0) AS adRemICMSRet,"
						+ "             vp.vendaProdutoUUID,"
						+ "             IFNULL(pe.cBenef, '') AS cBenef,"
						+ "             IFNULL(vp.vFrete,0) as vFrete,"
                        + "             IFNULL(vp.serial,'') as serial,"
                        + "             IFNULL(vp.produtoSerialId,0) as produtoSerialId,"
                        + "             vp.produtoGrupoTributarioId,"
                        + "             vp.pRedBC,"
                        + "             vp.vBC,"
                        + "             vp.vIcmsOp, "
                        + "             vp.pIcms "
						+ " FROM "
						+ "		vendaproduto vp "
						+ " INNER JOIN "
						+ "		produto p ON p.produtoId = vp.produtoId "
						+ " INNER JOIN "
						+ "		produtoEmpresa pe ON pe.produtoId = p.produtoId ";
						
						// This is an inner join, so with separate stock enabled an item whose
						// product and grade have no row for the current stock location is left out
						// of the result. The location id is concatenated into the SQL text, so the
						// placeholder count is the same in both branches.
						if(Global.isParametroEstoqueSeparado) {
							strSql +=	"         INNER JOIN "
									+ "             produtoEstoqueQtd peq ON vp.produtoId = peq.produtoId "
									+ "             AND vp.produtoGradeId = peq.produtoGradeId "
									+ "             AND peq.produtoEstoqueId = " + Global.produtoEstoqueId;
						}
						
						// Placeholder order in the final text is: company for the grade-stock
						// join, sale id, then company for produtoEmpresa; the setters below follow
						// that order.
						strSql +=	" LEFT JOIN "
									+ " 		produtogradeempresa pge ON pge.produtoGradeId = vp.produtoGradeId AND pge.elevaEmpresaId = ? "
						+ " LEFT JOIN "
						+ "             elevaUsuario eu ON eu.elevaUsuarioId = vp.elevaUsuarioVendedorId "
						+ " WHERE "
						+ "		vp.vendaUnicoId = ? "
						+ " AND "
						+ "             pe.elevaEmpresaId = ? "
						+ " ORDER BY"
						+ "             vp.vendaProdutoId ASC";
		
		List<VendaProduto> lista = new ArrayList<VendaProduto>();

		try {
			
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);	
			
			// Items only appear if their product has a produtoEmpresa row for the current company,
			// because of the inner join filtered on parameter 3.
			ps.setInt(1, Global.elevaEmpresa.getEmpresaId());
			ps.setString(2, vendaUnicoId);
			ps.setInt(3, Global.elevaEmpresa.getEmpresaId());
			
			LOGGER.info(ps);
			rs = ps.executeQuery();
			
			while(rs.next()) {
		
				VendaProduto item = new VendaProduto(vendaUnicoId, rs.getInt("produtoId"), rs.getInt("elevaUsuarioVendedorId"), rs.getBigDecimal("valorUnitario"), rs.getBigDecimal("valorTotal"), 
										rs.getBigDecimal("quantidade"), rs.getInt("isCancelado"), rs.getInt("produtoGradeId"), 
										rs.getBigDecimal("valorUnitarioOriginal"), rs.getInt("produtoEstoqueId"), rs.getInt("vendaProdutoId"), BigDecimal.ZERO, 
										rs.getString("produto"), rs.getString("unidade"), rs.getBigDecimal("descontoMaximo"), 
										rs.getInt("casaDecimal"), rs.getInt("isTipoPrecoOriginal"));
				
				item.setAliquota(rs.getString("aliquotaIcmsNfce"));
				item.setAliquotaIcms(rs.getBigDecimal("aliqIcmsVendaProduto"));
				// A stored ICMS base of zero falls back to the item total, so items written
				// without a computed base are treated as having an unreduced base.
				item.setvBC(rs.getBigDecimal("vBC").compareTo(BigDecimal.ZERO) == 0 ? rs.getBigDecimal("valorTotal") : rs.getBigDecimal("vBC"));
				item.setCfop(rs.getString("cfopNfce"));
				item.setDataCancelamento(rs.getString("dataCancelamento"));
				item.setElevaUsuarioCancelamentoId(rs.getInt("elevaUsuarioCancelamentoId"));
				item.setElevaUsuarioDescontoId(rs.getInt("elevaUsuarioDescontoId"));
				item.setHoraCancelamento(rs.getString("horaCancelamento"));
				item.setValorImpostoEstadual(rs.getBigDecimal("valorImpostoEstadual"));
				item.setValorImpostoFederal(rs.getBigDecimal("valorImpostoFederal"));
				item.setValorImpostoMunicipal(rs.getBigDecimal("valorImpostoMunicipal"));
				item.setValorImpostoImportado(rs.getBigDecimal("valorImpostoImportado"));
				item.setImpostoEstadual(rs.getBigDecimal("impostoEstadual"));
				item.setImpostoFederal(rs.getBigDecimal("impostoFederal"));
				item.setImpostoMunicipal(rs.getBigDecimal("impostoMunicipal"));
				item.setImpostoImportado(rs.getBigDecimal("impostoImportado"));
				item.setIsCancelado(rs.getInt("isCancelado"));
				item.setIsTipoPrecoOriginal(rs.getInt("isTipoPrecoOriginal"));
				item.setIsTipoTabelaPreco(rs.getInt("isTipoTabelaPreco"));
				item.setNumItem(rs.getInt("numItem"));
				item.setPercentualPreco(rs.getBigDecimal("percentualPreco"));
				item.setPrecoCusto(rs.getBigDecimal("precoCusto"));
				item.setPrecoVenda(rs.getBigDecimal("precoVenda"));
				item.setProdutoEstoqueId(rs.getInt("produtoEstoqueId"));
				item.setProdutoGradeId(rs.getInt("produtoGradeId"));
				item.setProdutoId(rs.getInt("produtoId"));
				item.setProdutoTabelaPrecoEspecialId(rs.getInt("produtoTabelaPrecoEspecialId"));
				item.setProdutoTabelaPrecoId(rs.getInt("produtoTabelaPrecoId"));
				item.setQuantidade(rs.getBigDecimal("quantidade"));
				// The alias cstCsosnNfce holds the item's own CST/CSOSN when stored and the
				// product's company NFC-e value only when the item's is NULL.
				item.setCstCsosn(rs.getString("cstCsosnNfce"));
				item.setUnidade(rs.getString("unidade"));
				item.setValorAcrescimoTotal(rs.getBigDecimal("valorAcrescimoTotal"));
				item.setValorDescontoTotal(rs.getBigDecimal("valorDescontoTotal"));
				item.setValorTotal(rs.getBigDecimal("valorTotal"));
				item.setValorUnitario(rs.getBigDecimal("valorUnitario"));
				item.setValorUnitarioOriginal(rs.getBigDecimal("valorUnitarioOriginal"));
				item.setVendaUnicoId(vendaUnicoId);
				item.setVendaProdutoId(rs.getInt("vendaProdutoId"));
				item.setCest(rs.getString("cest"));
				item.setNcm(rs.getString("ncm"));
				// Spaces are stripped from the item's barcode, while the Produto snapshot below
				// keeps the column as stored.
				item.setCodBarras(rs.getString("codBarras").trim().replace(" ", ""));
				item.setProduto(rs.getString("produto"));
				item.setcProdANP(rs.getString("cProdANP"));
				// When the product has no taxable-unit factor (NULL or 0) this equals the sold
				// quantity; otherwise it is factor times quantity. Example: factor 12 and quantity
				// 2 give 24.
				item.setQuantidadeTributavel(rs.getBigDecimal("quantidadeTributavel"));
				item.setUnidadeTributavel(rs.getString("unidadeTributavel"));
				item.setValorPartida(rs.getBigDecimal("valorPartida"));
				item.setElevaUsuarioVendedorId(rs.getInt("elevaUsuarioVendedorId"));
				item.setVendedor(rs.getString("vendedor"));
				item.setElevaEmpresaId(rs.getInt("elevaEmpresaId"));
				item.setElevaUsuarioId(rs.getInt("elevaUsuarioId"));
				item.setNumItem(rs.getInt("numItem"));
				item.setProdutoDesc(item.getProduto());
				item.setPrecoMinimo(rs.getBigDecimal("precoMinimo"));
				// Unit discount and unit surcharge are the totals divided by quantity in SQL; a
				// zero quantity gives NULL in MySQL, which IFNULL turns into 0.
				item.setValorDescontoUnitario(rs.getBigDecimal("valorDescontoUnitario"));
				item.setValorAcrescimoUnitario(rs.getBigDecimal("valorAcrescimoUnitario"));
				item.setCstOrigem(rs.getString("cstOrigem"));
				item.setIsControleEstoque(rs.getInt("isControleEstoqueVendaProduto"));
				item.setCstPis(rs.getString("cstPis"));
				item.setpPis(rs.getBigDecimal("pPis"));
				item.setvPis(rs.getBigDecimal("vPis"));
				item.setvBCPis(rs.getBigDecimal("vBCPis"));
				item.setCstCofins(rs.getString("cstCofins"));
				item.setpCofins(rs.getBigDecimal("pCofins"));
				item.setvCofins(rs.getBigDecimal("vCofins"));
				item.setvBCCofins(rs.getBigDecimal("vBCCofins"));
				item.setAdRemICMSRet(rs.getBigDecimal("adRemICMSRet"));
				item.setcBenef(rs.getString("cBenef"));
				item.setvFrete(rs.getBigDecimal("vFrete"));
                item.setSerial(rs.getString("serial"));
                item.setProdutoSerialId(rs.getInt("produtoSerialId"));
                item.setProdutoGrupoTributarioId(rs.getInt("produtoGrupoTributarioId"));
                item.setpRedBC(rs.getBigDecimal("pRedBC"));
                item.setpIcms(rs.getBigDecimal("pIcms"));
				
				// Older rows without a UUID keep whatever the item had, because the setter is only
				// called for non-null bytes.
				if(rs.getBytes("vendaProdutoUUID") != null) {
                    item.setVendaProdutoUUID(UUIDUtil.bytesToUUID(rs.getBytes("vendaProdutoUUID")));
                }
				
				// A positive total discount appends a line break and a small green "Desc. R$" line
				// to the description, with the amount formatted by Global.formataValor.
				if(item.getValorDescontoTotal().compareTo(BigDecimal.ZERO) == 1) {
					item.setProdutoDesc(item.getProdutoDesc() + "<br><span style=\"font-family:Arial;font-size:8px;color:green\">" 
					+ "<em>Desc. R$ "+Global.formataValor.format(item.getValorDescontoTotal())+"</em></span>");
				}
				
				// The seller line needs its own line break only when no discount line was added,
				// since the discount block already starts with one. getVendedor is never null here
				// because the query applies IFNULL to it.
				if(!item.getVendedor().equalsIgnoreCase("")) {
					item.setProdutoDesc(item.getProdutoDesc() 
							+ (item.getValorDescontoTotal().compareTo(BigDecimal.ZERO) < 1 ? "<br>" : "")
							+ "<span style=\"font-family:Arial;font-size:8px;\">" 
							+ "<em>(Vend.: "+item.getVendedor()+")</em></span>");
				}
				
				// The whole description is wrapped in html tags so it is rendered as markup rather
				// than shown as text.
				item.setProdutoDesc("<html>" + item.getProdutoDesc() + "</html>");
				
				// Builds a Produto from the joined columns so the item carries its product's
				// group, brand, stock-control flag and current stock quantity alongside the sale
				// values.
				Produto produtoOrigem = new Produto();
				produtoOrigem.setProdutoId(rs.getInt("produtoId"));
				produtoOrigem.setProduto(rs.getString("produto"));
				produtoOrigem.setProdutoGrupoId(rs.getInt("produtoGrupoId"));
				produtoOrigem.setGrupo(rs.getString("grupo"));
				produtoOrigem.setProdutoMarcaId(rs.getInt("produtoMarcaId"));
				produtoOrigem.setMarca(rs.getString("marca"));
				produtoOrigem.setUnidade(rs.getString("unidade"));
				produtoOrigem.setCodBarras(rs.getString("codBarras"));
				produtoOrigem.setNcm(rs.getString("ncm"));
				produtoOrigem.setCest(rs.getString("cest"));
				produtoOrigem.setCasaDecimal(rs.getInt("casaDecimal"));
				produtoOrigem.setControleEstoque(rs.getInt("isControleEstoque") == 1);
				produtoOrigem.setQuantidadeEstoque(rs.getBigDecimal("quantidadeEstoque"));
				// The multiplier is fixed at one for every loaded item.
				produtoOrigem.setMultiplicador(BigDecimal.ONE);
				
				item.setProdutoOrigem(produtoOrigem);
				
				// Runs after all setters, because the ICMS value is derived from the rate, base
				// and values just loaded.
				item.calculaValorIcms();
				
				lista.add(item);
			}
			
			// The query returns items oldest first by vendaProdutoId; reversing puts the latest
			// item at index 0.
			Collections.reverse(lista);
			
			return lista;
			
		} catch (Exception e) {
			e.printStackTrace();
			VeloLog.logErro("Erro ao listar os itens da venda", e);
			// Null, not an empty list, signals failure, so callers must tell the two apart.
			return null;
		} finally {	
			ConexaoManager.fechar(ps, rs, con);
		}
	}
	
	/**
	 * Returns all kit-component rows of a sale, cancelled ones included, with no ordering in the
	 * SQL. Returns an empty list when there are none and null on an SQL error.
	 */
	public static List<VendaProdutoKit> getVendaProdutoKitByVendaId(String vendaUnicoId){
		
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		VendaProdutoKit vendaProdutoKit = null;
		List<VendaProdutoKit> listaRetorno = new ArrayList<VendaProdutoKit>();
		
		String strSql = "SELECT "
					  + " 	 vendaprodutokitId, "
					  + "	vendaUnicoId, "
					  + "	numItem, "
					  + "	produtoId, "
					  + "	produtoGradeId, "
					  + "	quantidade, "
					  + "	valorUnitario, "
					  + "	valorTotal, "
					  + "	isControleEstoque, "
					  + "	isOrcamento, "
					  + "	produtoEstoqueId, "
					  + "	isCancelado, "
					  + "	precoCusto, "
					  + "	precoVenda "
					  + " FROM "
					  + "	vendaprodutokit "
					  + " WHERE "
					  + "     vendaUnicoId = ? ";
		
		try {
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			
			ps.setString(1, vendaUnicoId);
			
			rs = ps.executeQuery();
			
			while(rs.next()) {
				
				vendaProdutoKit = new VendaProdutoKit();
				vendaProdutoKit.setIsControleEstoque(rs.getInt("isControleEstoque"));
				vendaProdutoKit.setPrecoCusto(rs.getBigDecimal("precoCusto"));
				vendaProdutoKit.setPrecoVenda(rs.getBigDecimal("precoVenda"));
				vendaProdutoKit.setProdutoEstoqueId(rs.getInt("produtoEstoqueId"));
				vendaProdutoKit.setProdutoGradeId(rs.getInt("produtoGradeId"));
				vendaProdutoKit.setProdutoId(rs.getInt("produtoId"));
				vendaProdutoKit.setQuantidade(rs.getBigDecimal("quantidade"));
				vendaProdutoKit.setValorTotal(rs.getBigDecimal("valorTotal"));
				vendaProdutoKit.setValorUnitario(rs.getBigDecimal("valorUnitario"));
				vendaProdutoKit.setIsCancelado(rs.getInt("isCancelado"));
				
				listaRetorno.add(vendaProdutoKit);
				
			}
			
			return listaRetorno;
			
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {		
			ConexaoManager.fechar(ps, rs, con);
		}
	}

	/**
	 * Carrega os produtos do kit gravados para o item da venda (logo após o gravarVendaProdutoKit)
	 */
	public static List<VendaProdutoKit> carregaVendaProdutoKitAfterInsert(String vendaUnicoId, int numItem){
		
		List<VendaProdutoKit> listaRetorno = new ArrayList<VendaProdutoKit>();
		
		String strSql = "SELECT "
					  + "	numItem, "
					  + "	produtoId, "
					  + "	produtoGradeId, "
					  + "	quantidade, "
					  + "	valorUnitario, "
					  + "	valorTotal, "
					  + "	isControleEstoque, "
					  + "	produtoEstoqueId, "
					  + "	isCancelado, "
					  + "	precoCusto, "
					  + "	precoVenda "
					  + " FROM "
					  + "	vendaprodutokit "
					  + " WHERE "
					  + "     vendaUnicoId = ? "
					  + " AND "
					  + "     numItem = ? ";
		
		try (Connection con = ConexaoManager.getConnexaoLocal();
				PreparedStatement ps = con.prepareStatement(strSql)) {
			
			ps.setString(1, vendaUnicoId);
			ps.setInt(2, numItem);
			
			try (ResultSet rs = ps.executeQuery()) {
				while(rs.next()) {
					VendaProdutoKit vendaProdutoKit = new VendaProdutoKit();
					vendaProdutoKit.setNumItem(rs.getInt("numItem"));
					vendaProdutoKit.setIsControleEstoque(rs.getInt("isControleEstoque"));
					vendaProdutoKit.setPrecoCusto(rs.getBigDecimal("precoCusto"));
					vendaProdutoKit.setPrecoVenda(rs.getBigDecimal("precoVenda"));
					vendaProdutoKit.setProdutoEstoqueId(rs.getInt("produtoEstoqueId"));
					vendaProdutoKit.setProdutoGradeId(rs.getInt("produtoGradeId"));
					vendaProdutoKit.setProdutoId(rs.getInt("produtoId"));
					vendaProdutoKit.setQuantidade(rs.getBigDecimal("quantidade"));
					vendaProdutoKit.setValorTotal(rs.getBigDecimal("valorTotal"));
					vendaProdutoKit.setValorUnitario(rs.getBigDecimal("valorUnitario"));
					vendaProdutoKit.setIsCancelado(rs.getInt("isCancelado"));
					
					listaRetorno.add(vendaProdutoKit);
				}
			}
			
		} catch (SQLException e) {
			// On error the failure is logged and the list built so far is returned, which may be
			// empty; this method never returns null.
			VeloLog.logErro("Erro ao carregar os itens de kit do item da venda", e);
		}
		return listaRetorno;
	}
	
	/**
	 * Cancela os produtos do kit do item cancelado da venda
	 */
	public static boolean cancelarVendaProdutoKit(int numItem, String vendaUnicoId) {
		
		String strSql = " 	UPDATE "
						+ "                 vendaprodutokit "
						+ "             SET "
						+ "                 isCancelado = 1 "
						+ "             WHERE "
						+ " 		    vendaUnicoId = ? "
						+ "             AND "
						+ " 		    numItem = ?;";
		
		try (Connection con = ConexaoManager.getConnexaoLocal();
				PreparedStatement ps = con.prepareStatement(strSql)) {
			
			ps.setString(1, vendaUnicoId);
			ps.setInt(2, numItem);
			
			LOGGER.info(ps);
			ps.executeUpdate();
			
			return true;
			
		} catch (SQLException e) {
			VeloLog.logErro("Erro ao cancelar os itens de kit do item da venda", e);
			return false;
		}
	}
	
	/**
	 * Grava nos itens da venda os valores fiscais calculados (CalculoFiscalService)
	 */
	public static void atualizaFiscalItens(String vendaUnicoId, ResultadoFiscalVenda resultado) throws SQLException {
		
		// A null result, a null item list or an empty one does nothing and reaches no database.
		if (resultado == null || resultado.getItens() == null || resultado.getItens().isEmpty()) {
			return;
		}
		
		String strSql = "      UPDATE "
					+ "		vendaproduto "
					+ "	SET"
					+ "		vBC = ?, "
					+ "		pIcms = ?, "
					+ "		vICMSOp = ?, "
					+ "		vBCPis = ?, "
					+ "		pPis = ?, "
					+ "		vPis = ?, "
					+ "		vBCCofins = ?, "
					+ "		pCofins = ?, "
					+ "		vCofins = ?, "
					+ "		vTotTrib = ? "
					+ "     WHERE "
					+ "         vendaUnicoId = ? "
					+ "     AND "
					+ "         numItem = ? ";
		
		// Unlike the other writers here, SQL errors are not caught; they propagate to the caller
		// after the resources are closed.
		try (Connection con = ConexaoManager.getConnexaoLocal();
				PreparedStatement ps = con.prepareStatement(strSql)) {
			
			for (ResultadoFiscalItem item : resultado.getItens()) {
				ps.setBigDecimal(1, item.getVBC());
				ps.setBigDecimal(2, item.getPICMS());
				ps.setBigDecimal(3, item.getVICMSOp());
				ps.setBigDecimal(4, item.getVBCPis());
				ps.setBigDecimal(5, item.getPPis());
				ps.setBigDecimal(6, item.getVPis());
				ps.setBigDecimal(7, item.getVBCCofins());
				ps.setBigDecimal(8, item.getPCofins());
				ps.setBigDecimal(9, item.getVCofins());
				ps.setBigDecimal(10, item.getVTotTrib());
				ps.setString(11, vendaUnicoId);
				ps.setInt(12, item.getNumItem());
				ps.addBatch();
			}
			
			LOGGER.info(ps);
			ps.executeBatch();
		}
	}

	/**
	 * Stores an item's new quantity, discount, surcharge and total, then recomputes the sale
	 * totals. The item must already carry the recalculated values; nothing is derived here.
	 * Returns false on an SQL error.
	 */
	public static boolean alteraQuantidadeProdutoVenda(VendaProduto item) {

		Connection con = null;
		PreparedStatement ps = null;
		
		String strSql = "	     UPDATE "
						+ "		vendaproduto"
						+ "			SET "
						+ "            quantidade = ?, "
						+ "		valorDescontoTotal = ?, "
						+ "		valorAcrescimoTotal = ?, "
						+ "		valorTotal = ? "
						+ "	WHERE "
						+ "		vendaUnicoId = ? "
						+ "	AND "
						+ "		numItem = ?; ";
		
		try {
			
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			
			ps.setBigDecimal(1, item.getQuantidade());
			ps.setBigDecimal(2, item.getValorDescontoTotal());
			ps.setBigDecimal(3, item.getValorAcrescimoTotal());
			ps.setBigDecimal(4, item.getValorTotal());
			ps.setString(5, Global.venda.getVendaUnicoId());
			ps.setInt(6, item.getNumItem());
			LOGGER.info(ps);
			ps.executeUpdate();
			
			// The sale refresh runs only after the item update succeeded, so the sale totals are
			// computed from the new item values.
			VendaDAO.atualizaVenda(Global.venda);
			return true;
			
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {		
			ConexaoManager.fechar(ps, null, con);
		}	
	}

	/**
	 * Stores an item's discount total, unit price and total for the current sale, recording the
	 * connected user as the one who gave the discount. Returns true after the update runs and
	 * false on error.
	 */
	public static boolean descontoProdutoVenda(VendaProduto item, boolean isFinalizacao) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		String strSql = "	     UPDATE "
						+ "		vendaproduto"
						+ "			SET "
						+ "		valorDescontoTotal = ?, "
						+ "		elevaUsuarioDescontoId = ?, "
						+ "		valorUnitario = ?, "
						+ "		valorTotal = ? "
						+ "	WHERE "
						+ "		vendaUnicoId = ? "
						+ "	AND "
						+ "		numItem = ?; ";
		
		try {
			
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			
			ps.setBigDecimal(1, item.getValorDescontoTotal());
			ps.setInt(2, Global.usuarioConectado.getUsuarioId());
			ps.setBigDecimal(3, item.getValorUnitario());
			ps.setBigDecimal(4, item.getValorTotal());
			ps.setString(5, Global.venda.getVendaUnicoId());
			ps.setInt(6, item.getNumItem());
			
			LOGGER.info(ps);
			ps.executeUpdate();
			// During finalization the sale totals are left untouched here; in every other case
			// they are refreshed straight after the item update.
			if(!isFinalizacao) {
				VendaDAO.atualizaVenda(Global.venda);
			}
			
			return true;
			
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {		
			ConexaoManager.fechar(ps, rs, con);
		}	
	}
	
	/**
	 * Stores an item's surcharge total, unit price and total for the current sale and then
	 * refreshes the sale totals. Returns true after the update runs and false on error.
	 */
	public static boolean acrescimoProdutoVenda(VendaProduto item) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		String strSql = "	     UPDATE "
						+ "		vendaproduto"
						+ "			SET "
						+ "		valorAcrescimoTotal = ?, "
						+ "		elevaUsuarioDescontoId = ?, "
						+ "		valorUnitario = ?, "
						+ "		valorTotal = ? "
						+ "	WHERE "
						+ "		vendaUnicoId = ? "
						+ "	AND "
						+ "		numItem = ? ;";
		
		try {
			
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			
			ps.setBigDecimal(1, item.getValorAcrescimoTotal());
			// The author column is filled from the item's own user id, not from the connected user
			// as in the discount update.
			ps.setInt(2, item.getElevaUsuarioId());
			ps.setBigDecimal(3, item.getValorUnitario());
			ps.setBigDecimal(4, item.getValorTotal());
			ps.setString(5, Global.venda.getVendaUnicoId());
			ps.setInt(6, item.getNumItem());
			
			ps.executeUpdate();
			
			VendaDAO.atualizaVenda(Global.venda);
			
			return true;
			
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {		
			ConexaoManager.fechar(ps, rs, con);
		}	
	}
	
	/**
	 * Writes the item's cancel flag for the current sale with the cancelling user, refreshes the
	 * sale totals and releases the item's serial from the in-use set. Returns false on an SQL
	 * error.
	 */
	public static boolean cancelarProdutoVenda(VendaProduto item) {
		
		Connection con = null;
		PreparedStatement ps = null;
		
		// Cancellation date and time come from the database server's clock through CURDATE and
		// CURTIME, not from the terminal.
		String strSql = " 	UPDATE "
						+ "                 vendaproduto "
						+ "             SET "
						+ "                 isCancelado = ?, "
						+ "                 dataCancelamento = CURDATE(), "
						+ "                horaCancelamento = CURTIME(), "
						+ "                elevaUsuarioCancelamentoId = ? "
						+ "             WHERE "
						+ " 		    vendaUnicoId = ? "
						+ "             AND "
						+ " 		    numItem = ?;";
		
		try {			
			
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			
			// The flag is whatever the item holds, so the caller sets isCancelado on the item
			// before calling.
			ps.setInt(1, item.getIsCancelado());
			ps.setInt(2, Global.usuarioConectado.getUsuarioId());
			ps.setString(3, Global.venda.getVendaUnicoId());
			ps.setInt(4, item.getNumItem());
			
			ps.executeUpdate();
			
			VendaDAO.atualizaVenda(Global.venda);

            // The serial is released only after the update and the sale refresh succeed; on an SQL
            // error it stays in Global.serialEmUso.
            Global.serialEmUso.remove(item.getProdutoSerial());
			
			return true;
			
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {		
			ConexaoManager.fechar(ps, null, con);
		}	
	}
	
	/**
	 * Spreads a sale-level discount, surcharge and freight over the active items in proportion to
	 * each item's valorTotal, then places any rounding residue on the largest item. Each total
	 * becomes a fraction of the sum of active item totals; the rounding differences are measured
	 * first, the fractions are applied, and the correction runs only if some difference is
	 * non-zero.
	 */
	public static void carregaPercentualAcrescimoDescontoProdutos(BigDecimal totalDesconto, BigDecimal totalAcrescimo, BigDecimal totalFrete) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		// The totals are written into the SQL text, and (total * 100)/sum/100 equals total/sum.
		// Example: a discount of 10.00 over active items summing to 200.00 gives 0.05.
		String strSql = "   SELECT  "
					+ "      (" + totalAcrescimo + " * 100)/IFNULL(SUM(vp.valorTotal),0)/100 as percentualAcrescimo, "
					+ "     (" + totalDesconto + " * 100)/IFNULL(SUM(vp.valorTotal),0)/100 as percentualDesconto, "
					+ "     (" + totalFrete + " * 100)/IFNULL(SUM(vp.valorTotal),0)/100 as percentualFrete "
					+ " FROM "
					+ "     vendaproduto vp "
					+ " WHERE "
					+ "     vp.vendaUnicoId = ? "
					+ " AND "
					+ "     vp.isCancelado = 0 ";
		
		try {		
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setString(1, Global.venda.getVendaUnicoId());
			LOGGER.info(ps);
			
			rs = ps.executeQuery();
			
			if(rs.next()) {
				
				double diferencaDesconto = 0.0;
				double diferencaAcrescimo = 0.0;
				double diferencaFrete = 0.0;
				
				// Differences must be measured before descontoAcrescimoVendaRecebimento runs,
				// because that update changes valorTotal, the column the difference queries
				// multiply by the fraction. Zero or negative totals skip the query and keep a
				// difference of 0.
				if(totalDesconto.compareTo(BigDecimal.ZERO) == 1) {
					diferencaDesconto = verificaDiferencaDescontoAplicado(rs.getBigDecimal("percentualDesconto"), totalDesconto);
				}
				
				if(totalAcrescimo.compareTo(BigDecimal.ZERO) == 1) {
					diferencaAcrescimo = verificaDiferencaAcrescimoAplicado(rs.getBigDecimal("percentualAcrescimo"), totalAcrescimo);
				}
				
				if(totalFrete.compareTo(BigDecimal.ZERO) == 1) {
					diferencaFrete = verificaDiferencaFreteAplicado(rs.getBigDecimal("percentualFrete"), totalFrete);
				}
				
				// Runs even when every total is zero; the fractions are then 0 and the update
				// leaves discount, surcharge and freight as they were while recomputing totals and
				// unit prices.
				descontoAcrescimoVendaRecebimento(rs.getBigDecimal("percentualDesconto"), rs.getBigDecimal("percentualAcrescimo"), rs.getBigDecimal("percentualFrete"));
				
				if(diferencaDesconto != 0.0 || diferencaAcrescimo != 0.0 || diferencaFrete != 0.0) {
					corrigeCentavosAcrescimoDescontoProdutos(diferencaDesconto, diferencaAcrescimo, diferencaFrete);
				}
				
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {			
			ConexaoManager.fechar(ps, rs, con);
		}
		
	}

	/**
	 * Returns the given discount minus the sum of each active item's valorTotal times the
	 * fraction, each product rounded to cents. Example: 10.00 over three items of 33.33, 33.33 and
	 * 33.34 with fraction 0.1 gives shares 3.33, 3.33 and 3.33, so the result is 0.01. Returns 0.0
	 * when there is no row or on an SQL error.
	 */
	private static double verificaDiferencaDescontoAplicado(BigDecimal percDesconto, BigDecimal descontoDadoRecebimento) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		double result = 0.0;
		
		String strSql = "      SELECT "
					+ "         ? - SUM(ROUND((valorTotal * ?),2)) as diferencaDescontoAplicado "
					+ "     FROM "
					+ "         vendaProduto vp " 
					+ "	WHERE "  
					+ "	    vp.vendaUnicoId = ? " 
					+ "     AND "
					+ "         vp.isCancelado = 0 ";
		
		try {			
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setBigDecimal(1, descontoDadoRecebimento);
			ps.setBigDecimal(2, percDesconto);
			ps.setString(3, Global.venda.getVendaUnicoId());
			LOGGER.info(ps);
			
			rs = ps.executeQuery();
			
			if(rs.next()) {		
				// The difference is read as a double, and the later correction binds it with
				// setDouble.
				result = rs.getDouble("diferencaDescontoAplicado");
				VeloLog.logInfo("Diferença desconto dado e aplicado: " + result);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
			return result;
		} finally {			
			ConexaoManager.fechar(ps, rs, con);
		}
		
		return result;
	}
	
	/**
	 * Same calculation as the discount version, applied to the surcharge: given surcharge minus
	 * the sum of the rounded per-item shares, 0.0 when no row or on error.
	 */
	private static double verificaDiferencaAcrescimoAplicado(BigDecimal percAcrescimo, BigDecimal acrescimoDadoRecebimento) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		double result = 0.0;
		
		String strSql = "      SELECT "
					+ "         ? - SUM(ROUND((valorTotal * ?),2)) as diferencaAcrescimoAplicado "
					+ "     FROM "
					+ "         vendaProduto vp " 
					+ "	WHERE "  
					+ "	    vp.vendaUnicoId = ? " 
					+ "     AND "
					+ "         vp.isCancelado = 0 ";
		
		try {			
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setBigDecimal(1, acrescimoDadoRecebimento);
			ps.setBigDecimal(2, percAcrescimo);
			ps.setString(3, Global.venda.getVendaUnicoId());
			LOGGER.info(ps);
			
			rs = ps.executeQuery();
			
			if(rs.next()) {		
				result = rs.getDouble("diferencaAcrescimoAplicado");
				VeloLog.logInfo("Diferença acrescimo dado e aplicado: " + result);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
			return result;
		} finally {			
			ConexaoManager.fechar(ps, rs, con);
		}
		
		return result;
	}
	
	/**
	 * Same calculation for freight: given freight minus the sum of the rounded per-item shares
	 * over active items, 0.0 when no row or on error.
	 */
	private static double verificaDiferencaFreteAplicado(BigDecimal percFrete, BigDecimal freteDadoRecebimento) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		double result = 0.0;
		
		String strSql = "      SELECT "
					+ "         ? - SUM(ROUND((valorTotal * ?),2)) as diferencaFreteAplicado "
					+ "     FROM "
					+ "         vendaProduto vp " 
					+ "	WHERE  "
					+ "	    vp.vendaUnicoId = ? " 
					+ "     AND "
					+ "         vp.isCancelado = 0 ";
		
		try {			
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setBigDecimal(1, freteDadoRecebimento);
			ps.setBigDecimal(2, percFrete);
			ps.setString(3, Global.venda.getVendaUnicoId());
			LOGGER.info(ps);
			
			rs = ps.executeQuery();
			
			if(rs.next()) {		
				result = rs.getDouble("diferencaFreteAplicado");
				VeloLog.logInfo("Diferença frete dado e aplicado: " + result);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
			return result;
		} finally {			
			ConexaoManager.fechar(ps, rs, con);
		}
		
		return result;
	}
	
	/**
	 * Adds each item's proportional share of discount, surcharge and freight to the values it
	 * already holds, then recomputes its total and unit price, for every row of the current sale
	 * in one UPDATE. Errors are printed and not reported to the caller.
	 */
	public static void descontoAcrescimoVendaRecebimento(BigDecimal percDesconto, BigDecimal percAcrescimo, BigDecimal percFrete) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		// MySQL evaluates single-table UPDATE assignments left to right using values already
		// changed, so valorTotal sees the new discount and surcharge and valorUnitario sees the
		// new total. Example: original unit price 10, quantity 3, total 30, fraction 0.1: discount
		// becomes 3, total ROUND(30 + 0 - 3, 2) = 27, unit price 9. Reordering these assignments
		// would change the results.
		String strSql = "      UPDATE "
					+ "		vendaproduto "
					+ "	SET"
					+ "		valorDescontoTotal = ((valorTotal * ?) + valorDescontoTotal), "
					+ "		valorAcrescimoTotal = ((valorTotal * ?) + valorAcrescimoTotal), "
					+ "		vFrete = ((valorTotal * ?) + vFrete), "
					+ "		valorTotal = ROUND(((valorUnitarioOriginal * quantidade) + valorAcrescimoTotal - valorDescontoTotal),2), "
					+ "		valorUnitario = (valorTotal / quantidade), "
					+ "		elevaUsuarioDescontoId = ? "
					+ "	WHERE"
					+ "		vendaUnicoId = ? ";
		
		try {			
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setBigDecimal(1, percDesconto);
			ps.setBigDecimal(2, percAcrescimo);
			ps.setBigDecimal(3, percFrete);
			ps.setInt(4, Global.usuarioConectado.getUsuarioId());
			ps.setString(5, Global.venda.getVendaUnicoId());
			
			LOGGER.info(ps);
			ps.executeUpdate();
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {			
			ConexaoManager.fechar(ps, rs, con);
		}		
	}
	
	/**
	 * Reads the discount, surcharge and freight stored on the current sale, if it is not
	 * cancelled, and starts the item-level check only when the discount or the surcharge is
	 * positive. A sale with freight alone does not trigger the check.
	 */
	public static void verificaAcrescimoDescontoVenda() {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		String strSql = "   SELECT  "
					+ "     IFNULL(descontoTotalVenda,0) as descontoTotalVenda, "
					+ "     IFNULL(acrescimoTotalVenda,0) as acrescimoTotalVenda, "
					+ "     IFNULL(vFrete,0) as freteTotalVenda "
					+ " FROM "
					+ "     venda v "
					+ " WHERE "
					+ "     v.vendaUnicoId = ? "
					+ " AND "
					+ "     v.isCancelado = 0 ";
		
		try {		
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setString(1, Global.venda.getVendaUnicoId());
			LOGGER.info(ps);
			
			rs = ps.executeQuery();
			
			// The three sale totals are passed on as doubles.
			if(rs.next() && (rs.getBigDecimal("descontoTotalVenda").compareTo(BigDecimal.ZERO) == 1 || rs.getBigDecimal("acrescimoTotalVenda").compareTo(BigDecimal.ZERO) == 1)) {				
				verificaAcrescimoDescontoProdutos(rs.getDouble("descontoTotalVenda"), rs.getDouble("acrescimoTotalVenda"), rs.getDouble("freteTotalVenda"));				
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {			
			ConexaoManager.fechar(ps, rs, con);
		}
		
	}
	
	/**
	 * Compares the sale's discount, surcharge and freight with the sums over its active items, and
	 * either refreshes the sale totals when discount and surcharge already match or places the
	 * differences on the largest item through corrigeCentavosAcrescimoDescontoProdutos.
	 */
	public static void verificaAcrescimoDescontoProdutos(double descontoTotalVenda, double acrescimoTotalVenda, double freteTotalVenda) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		String strSql = "   SELECT  "
					+ "     IFNULL(SUM(vp.valorAcrescimoTotal),0) as valorAcrescimoTotal, "
					+ "     IFNULL(SUM(vp.valorDescontoTotal),0) as valorDescontoTotal, "
					+ "     IFNULL(SUM(vp.vFrete),0) as valorFreteTotal "
					+ " FROM "
					+ "     venda v "
					+ " INNER JOIN "				
					+ "     vendaproduto vp ON vp.vendaUnicoId = v.vendaUnicoId " 
					+ " WHERE "
					+ "     v.vendaUnicoId = ? "
					+ " AND "
					+ "     v.isCancelado = 0 "
					+ " AND "
					+ "     vp.isCancelado = 0 ";
		
		try {		
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setString(1, Global.venda.getVendaUnicoId());
			LOGGER.info(ps);
			
			rs = ps.executeQuery();
			
			if(rs.next()) {

				// Each difference is the sale value minus the item sum. Example: sale discount
				// 10.00 with items summing to 9.99 gives 0.01, which is added to the largest
				// item's discount.
				double diferencaDesconto = descontoTotalVenda - rs.getDouble("valorDescontoTotal");
				double diferencaAcrescimo = acrescimoTotalVenda - rs.getDouble("valorAcrescimoTotal");
				double diferencaFrete = freteTotalVenda - rs.getDouble("valorFreteTotal");
				
				// The freight difference is not part of this test; it is applied only together
				// with a discount or surcharge difference, and the comparisons are exact on
				// doubles.
				if(diferencaDesconto == 0 && diferencaAcrescimo == 0) {
					VendaDAO.atualizaVenda(Global.venda);
				} else {
					corrigeCentavosAcrescimoDescontoProdutos(diferencaDesconto, diferencaAcrescimo, diferencaFrete);
				}				
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {			
			ConexaoManager.fechar(ps, rs, con);
		}
		
	}
	
	/**
	 * Returns the numItem of the active item with the highest valorTotal in the sale; between
	 * equal totals the database's choice decides. Returns 1 when the sale has no active items or
	 * on an SQL error.
	 */
	public static int pegarIndiceVendaProdutoMaiorValor(String vendaUnicoId) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		String strSql = " SELECT numItem FROM vendaProduto WHERE vendaUnicoId = ? AND isCancelado = 0 ORDER BY valorTotal DESC LIMIT 1";
		
		try {
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setString(1, vendaUnicoId);
			
			rs = ps.executeQuery();
			
			if(rs.next()) {
				return rs.getInt("numItem");
			}
			return 1;
		} catch (SQLException e) {
			e.printStackTrace();
			return 1;
		} finally {
			ConexaoManager.fechar(ps, rs, con);
		}	
	}
	
	/**
	 * Adds signed discount, surcharge and freight differences to the single largest active item of
	 * the current sale, recomputes that item's total and unit price, and refreshes the sale
	 * totals.
	 */
	public static void corrigeCentavosAcrescimoDescontoProdutos(double diferencaDescontoFinal, double diferencaAcrescimoFinal, double diferencaFreteFinal) {
		
		Connection con = null;
		PreparedStatement ps = null;
		
		// Each placeholder is wrapped in parentheses so negative differences subtract cleanly,
		// e.g. a difference of -0.01 lowers that item's discount by one cent. The same
		// left-to-right order as the proportional update applies: total after the adjustments,
		// unit price after the total.
		String strSql = "      UPDATE "
					+ "		vendaproduto "
					+ "	SET"
					+ "		valorDescontoTotal = (valorDescontoTotal + (?)), "
					+ "		valorAcrescimoTotal = (valorAcrescimoTotal + (?)), "
					+ "		vFrete = (vFrete + (?)), "
					+ "		valorTotal = ROUND(((valorUnitarioOriginal * quantidade) + valorAcrescimoTotal - valorDescontoTotal),2), "
					+ "		valorUnitario = (valorTotal / quantidade) "
					+ "	WHERE"
					+ "		vendaUnicoId = ? "
					+ "     AND "
					+ "		numItem = ?";
		
		try {			
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			
			ps.setDouble(1, diferencaDescontoFinal);
			ps.setDouble(2, diferencaAcrescimoFinal);
			ps.setDouble(3, diferencaFreteFinal);
			ps.setString(4, Global.venda.getVendaUnicoId());
			// The target item is chosen by a separate query on its own connection, made while this
			// statement is being prepared.
			ps.setInt(5, VendaProdutoDAO.pegarIndiceVendaProdutoMaiorValor(Global.venda.getVendaUnicoId()));
			
			LOGGER.info(ps);
			ps.executeUpdate();
			
			// The sale refresh runs only after the correction succeeded; on an SQL error it is
			// skipped and the error is only printed.
			VendaDAO.atualizaVenda(Global.venda);
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {			
			ConexaoManager.fechar(ps, null, con);
		}
		
	}
	
	/**
	 * Copies the product's tax group id and NFC-e ICMS base reduction for the current company onto
	 * every row of the given sale that holds that product. The product and company ids are written
	 * into the SQL text; only the sale id and product id in the WHERE clause are bound.
	 */
	public static void atualizaVendaProdutoGrupoTributario(String VendaUnicoId, int produtoId) {
		Connection con = null;
		PreparedStatement ps = null;
		
		// Each value comes from a scalar subquery; with no produtoEmpresa row for the product and
		// company the subquery yields NULL and that NULL is stored.
		String strSql = "      UPDATE "
					+ "		vendaProduto "
					+ "	SET"
					+ "		produtoGrupoTributarioId =  "
					+ "         (SELECT "
					+ "              produtoGrupoTributarioId "
					+ "          FROM "
					+ "              produtoEmpresa "
					+ "          WHERE "
					+ "              produtoId = " + produtoId
					+ "          AND "
					+ "              elevaEmpresaId = " + Global.elevaEmpresa.getEmpresaId() + "),"
					+ "             pRedBC = "
					+ "         (SELECT "
					+ "              redBcIcmsNfce "
					+ "          FROM "
					+ "              produtoEmpresa "
					+ "          WHERE "
					+ "              produtoId = " + produtoId
					+ "          AND "
					+ "              elevaEmpresaId = " + Global.elevaEmpresa.getEmpresaId() + ") "
					+ "     WHERE "
					+ "         vendaUnicoId = ? "
					+ "     AND "
					+ "         produtoId = ? ";
		
		try {			
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			
			ps.setString(1, VendaUnicoId);
			ps.setInt(2, produtoId);
			
			LOGGER.info(ps);
			ps.executeUpdate();
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {			
			ConexaoManager.fechar(ps, null, con);
		}
	}
	
	/**
	 * Sets the PIS and COFINS base of every item in the sale to its total reduced by pRedBC
	 * percent, with a NULL reduction treated as 0. Example: total 200.00 with pRedBC 25 gives
	 * 200.00 - 50.00 = 150.00 for both bases.
	 */
	public static void atualizaBaseCalculo(String vendaUnicoId) {
		Connection con = null;
		PreparedStatement ps = null;
		
		String strSql = "      UPDATE "
					+ "		vendaProduto "
					+ "	SET"
					+ "		vBCCofins = valorTotal - (valorTotal * (IFNULL(pRedBC,0)/100)),"
					+ "             vBCPis = valorTotal - (valorTotal * (IFNULL(pRedBC,0)/100))"
					+ "     WHERE "
					+ "         vendaUnicoId = ? ";
		
		try {			
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			
			ps.setString(1, vendaUnicoId);
			LOGGER.info(ps);
			ps.executeUpdate();			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {			
			ConexaoManager.fechar(ps, null, con);
		}
	}
	
	/**
	 * Sets PIS and COFINS values as base times rate over 100 for every item in the sale, so
	 * atualizaBaseCalculo must run first for the new bases to be used. Example: base 150.00 at a
	 * PIS rate of 1.65 gives 150.00 * 0.0165 = 2.475 before any rounding the column applies.
	 */
	public static void atualizaTributacoes(String vendaUnicoId) {
		Connection con = null;
		PreparedStatement ps = null;
		
		String strSql = "      UPDATE "
					+ "		vendaProduto "
					+ "	SET"
					+ "		vCofins = vBCCofins * (pCofins/100),"
					+ "             vPis = vBCPis * (pPis/100)"
					+ "     WHERE "
					+ "         vendaUnicoId = ? ";
		
		try {			
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			
			ps.setString(1, vendaUnicoId);
			LOGGER.info(ps);
			ps.executeUpdate();			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {			
			ConexaoManager.fechar(ps, null, con);
		}
	}

}
