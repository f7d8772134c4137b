/*
 * Reads product data for the point-of-sale from the local database given by ConexaoManager and
 * maps each result into the model types Produto, ProdutoGrade, ProdutoKit, ProdutoSerial and
 * ProdutoTabelaPreco. The SQL text changes shape with shared settings in Global (separate stock,
 * letters in barcodes, current company, stock id) and with optional price-table, grade and
 * search-field arguments. Each public method opens a connection, runs its query, reads the rows
 * and closes statement, result set and connection in finally through ConexaoManager.fechar. The
 * two kit loaders call pesquisaProduto or the private option helper once per row, while their own
 * result set is still open. Most failures are printed and end in null, false, an empty or partial
 * list, or 1; listarTabelasDePrecos rethrows instead, and the kit loaders also show a Swing
 * warning dialog.
 */
package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.Produto;
import br.com.solravo.velopdv.model.ProdutoGrade;
import br.com.solravo.velopdv.model.ProdutoKit;
import br.com.solravo.velopdv.model.ProdutoSerial;
import br.com.solravo.velopdv.model.ProdutoTabelaPreco;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Has only static methods and no fields, so it keeps no state between calls; company, stock and
 * search settings are read from Global at each call.
 */
public class ProdutoDAO {
	
	/**
	 * Finds one active product of the current company by barcode, or by id optionally narrowed to
	 * a grade, and maps the first row into a Produto. It returns null when nothing matches or the
	 * query fails. A price table id of 0 means no table, and the four table columns then come back
	 * as 0. produtoGradeId is also used by the separate-stock join even when a barcode is given.
	 */
	public static Produto pesquisaProduto(String codBarras, int produtoId, int produtoGradeId, int produtoTabelaPrecoId){
		
		ResultSet rs = null;
		PreparedStatement pst = null;
		Connection con = null;
		
		Produto ret = null;
		
		try {
			
			// Stays empty unless a price table is requested, so the FROM clause only gets the
			// extra join in that case.
			String strSqlTabelaPrecoInner = "";
			
			// precoVenda: when tipoProduto is 2 and the grade company row has a positive price,
			// the grade price is used; otherwise the product company price. Either price is
			// replaced by precoPromocao only if a promotion is active and precoPromocao is
			// positive and lower. A promotion is active when isPromocao = 1, today lies between
			// the promotion dates, or isPromocaoSemana contains today's WEEKDAY digit (0 Monday to
			// 6 Sunday). Example: price 10.00, promotion 8.50, isPromocaoSemana '05', on a
			// Saturday WEEKDAY is 5, so the result is 8.50.
			String strSql  = "   SELECT 			"
					+ "			 p.produtoId, "
					+ "			 COUNT(pg.produtoGradeId) AS temGrade, "
					+ "			 p.produto, "
					+ "			 IF(p.isGrade > 0, IF(p.isGrade = 1,CONCAT('(',pg.coluna,')'),CONCAT('(',pg.coluna,' - ',pg.linha,')')),'') AS nomeGrade, "
					+ "			 p.produtoGrupoId, "
					+ "			 p.grupo, "
					+ "			 p.produtoMarcaId, "
					+ "			 p.marca, "
					+ "			 p.unidade, "
					+ "			 pb.codBarras, "
					+ "			 pb.multiplicador, "
					+ "			 p.ncm, "
					+ "			 p.cest, "
					+ "			 p.casaDecimal, "
					+ "		    p.isGrade, "
					+ "			 p.isControleEstoque, "
					+ "			 p.isBalanca, "
					+ "			 p.isBalancaCheckout, "
					+ "			 p.urlImagem, "
					+ "  			IF(p.tipoProduto = 2 AND pge.precoCusto > 0, pge.precoCusto ,pe.precoCusto) AS precoCusto, "
					+ "			 IF(p.tipoProduto = 2 AND pge.precoVenda > 0,  "
					+ "					IF(	(pe.isPromocao = 1 OR CURDATE() BETWEEN pe.dataPromocaoInicial AND pe.dataPromocaoFinal OR pe.isPromocaoSemana LIKE CONCAT('%',WEEKDAY(CURDATE()),'%')) "
					+ "					AND pe.precoPromocao > 0 AND pe.precoPromocao < pge.precoVenda, pe.precoPromocao, pge.precoVenda), "
					+ "			  	IF( pe.precoPromocao > 0 AND pe.precoPromocao < pe.precoVenda AND  "
					+ "					(pe.isPromocao = 1 OR CURDATE() BETWEEN pe.dataPromocaoInicial AND pe.dataPromocaoFinal OR pe.isPromocaoSemana LIKE CONCAT('%',WEEKDAY(CURDATE()),'%')), pe.precoPromocao, "
					+ "			  	pe.precoVenda)) AS precoVenda,"
					+ " 			IF(p.tipoProduto = 2 AND pge.precoVenda > 0, 4 ,IF(pe.isPromocao = 1 OR CURDATE() BETWEEN pe.dataPromocaoInicial AND pe.dataPromocaoFinal OR pe.isPromocaoSemana LIKE CONCAT('%',WEEKDAY(CURDATE()),'%'),IF(pe.precoPromocao > 0, 3,2),2)) AS isTipoPreco, ";
			
			// With separate stock, the quantity comes from the produtoEstoqueQtd row joined below;
			// otherwise from the grade company row for graded products or the product company row,
			// with a missing value read as 0.
			if(Global.isParametroEstoqueSeparado) {
				strSql += "     	    IFNULL(peq.quantidade, 0) as quantidade, ";
			} else {
				strSql += "     	    IFNULL(IF(p.isGrade > 0, pge.quantidade, pe.quantidade),0) as quantidade, ";
			}
			
			strSql += "     	    pe.impostoFederal, "
					+ "     	    pe.impostoEstadual, "
					+ "     	    pe.impostoMunicipal, "
					+ "     	    pe.impostoImportado, "
					+ "			    pe.isPrecoAberto, "
					+ "			    pe.produtoGrupoTributarioId, "
					+ "             pe.cstCsosnNfce, "
					+ "             pe.cstOrigem, "
					+ "            IFNULL(pe.precoMinimo,0) AS precoMinimo, "
					+ "             IFNULL(pe.cfopNfce, '5102') as cfop, "
					+ "             pe.redBcIcmsNfce, "
					+ "             pe.descontoMaximo, "
					+ "             IF(p.isGrade > 0, pg.produtoGradeId, 0) AS produtoGradeId, "
					+ "             IFNULL(pg.codBarras,'') AS codBarrasGrade, "
					+ "             pg.coluna, "
					+ "             pg.linha, "
					+ "             p.tipoProduto, "
					+ "             p.isKitDesmembrado, "
					+ "             p.isKitOpcao, "
					+ "             p.isSerial, "
					+ "             IFNULL(pe.cstPis,99) AS cstPis, "
					+ "             IFNULL(pe.pPist,0) AS pPis, "
					+ "             IFNULL(pe.cstCofins,99) AS cstCofins, "
					+ "             IFNULL(pe.pCofins,0) AS pCofins, "
					+ "             IFNULL(pe.cstIpi,99) AS cstIpi, "
					+ "             IFNULL(pe.aliquotaIpi,0) AS pIpi, "
					+ "             IFNULL(pe.codigoEnquadramentoIpi,999) AS cEnqIpi, "
					+ "             IFNULL(pe.aliquotaIcms,0) as aliqIcms ";
			
			// The table id is written into the join text rather than bound as a ?, so the
			// positions of the placeholders bound below stay the same with or without a table.
			if(produtoTabelaPrecoId != 0) {
				strSql += "     ,ptpe.isTipoTabelaPreco "
						+ "     ,IFNULL(ptpe.percentualPreco,0) AS percentualPreco "
						+ "     ,ptpe.produtoTabelaPrecoEspecialId "
						+ "     ,ptpe.produtoTabelaPrecoId ";
				strSqlTabelaPrecoInner = "  LEFT JOIN "
						+ "     produtoTabelaPrecoEspecial ptpe ON ptpe.produtoId = p.produtoId AND ptpe.produtoTabelaPrecoId = " + produtoTabelaPrecoId;
			} else {
				// The literals keep the same column names in the result, so the mapping code reads
				// them in both cases; '0' comes back as 0 from getInt and getBigDecimal.
				strSql += "     ,'0' AS isTipoTabelaPreco "
						+ "     ,'0' AS percentualPreco "
						+ "     ,'0' AS produtoTabelaPrecoEspecialId "
						+ "     ,'0' AS produtoTabelaPrecoId ";
			}
			
			// The ? in this join is parameter 1, the current company; only rows whose company
			// entry is active pass the WHERE clause.
			strSql += "        FROM "
					+ "             produto p "
					+ "         INNER JOIN "
					+ "             produtoempresa pe ON p.produtoId = pe.produtoId AND pe.elevaEmpresaId = ? "
					+ " 	INNER JOIN "
					+ "     	    produtoBarras pb ON pb.produtoId = p.produtoId ";
			
			// This is an inner join, so with separate stock a product that has no
			// produtoEstoqueQtd row for the configured stock and this grade id returns no row, and
			// the lookup yields null.
			if(Global.isParametroEstoqueSeparado) {
				strSql += "        INNER JOIN "
						+ "             produtoEstoqueQtd peq ON p.produtoId = peq.produtoId AND peq.produtoGradeId = "+produtoGradeId+" AND peq.produtoEstoqueId = "+Global.produtoEstoqueId;
			}
			
			// The grade joins are LEFT, so products without grades still match with null grade
			// columns; the ? here is parameter 2. The filter is chosen in order: a non-empty
			// barcode compared with both the product barcode table and the grade barcode, else a
			// positive produtoId, optionally narrowed by a positive produtoGradeId.
			strSql += "        LEFT JOIN "
					+ "             produtograde pg ON pg.isAtivo = 1 AND pg.produtoId = p.produtoId "
					+ "         LEFT JOIN "
					+ "            produtogradeempresa pge ON p.isGrade <> 0 AND pge.produtoGradeId = pg.produtoGradeId AND pge.elevaEmpresaId = ? "
					+ strSqlTabelaPrecoInner
					+ "        WHERE "
					+ (codBarras != null && !codBarras.equalsIgnoreCase("") ? " (pb.codBarras = ?  OR  pg.codBarras = ?) " : 
						(produtoId > 0 ? " p.produtoId = ? " + (produtoGradeId > 0 ? " AND pg.produtoGradeId = ? " : "") : ""))
					+ "        AND "
					+ "             pe.isAtivo = 1 ";
			
			con = ConexaoManager.getConnexaoLocal();
			pst = con.prepareStatement(strSql);
			// Both company placeholders appear in the joins before any WHERE placeholder, so they
			// are always 1 and 2; the barcode is bound twice because it is compared against pb and
			// pg.
			pst.setInt(1, Global.elevaEmpresa.getEmpresaId());
			pst.setInt(2, Global.elevaEmpresa.getEmpresaId());
			if(codBarras != null && !codBarras.equalsIgnoreCase("")){
				pst.setString(3, codBarras);
				pst.setString(4, codBarras);
			}
			else if(produtoId > 0){
				pst.setInt(3, produtoId);
				if(produtoGradeId > 0)
					pst.setInt(4, produtoGradeId);
			}
			
			VeloLog.logSql(pst);
			
			rs = pst.executeQuery();
			// Only the first row is read, so when several grades match and no grade filter is
			// given, which grade's columns fill the product depends on the row the database
			// returns first.
			if(rs.next()){
				ret = new Produto();
				ret.setProdutoId(rs.getInt("produtoId"));
				ret.setProduto(rs.getString("produto"));
				ret.setProdutoGrupoId(rs.getInt("produtoGrupoId"));
				ret.setGrupo(rs.getString("grupo"));
				ret.setProdutoMarcaId(rs.getInt("produtoMarcaId"));
				ret.setMarca(rs.getString("marca"));
				ret.setUnidade(rs.getString("unidade"));
				ret.setCodBarras(rs.getString("codBarras"));
				ret.setMultiplicador(rs.getBigDecimal("multiplicador"));
				ret.setNcm(rs.getString("ncm"));
				ret.setCest(rs.getString("cest"));
				ret.setCasaDecimal(rs.getInt("casaDecimal"));
				ret.setBalanca(rs.getBoolean("isBalanca"));
				ret.setBalancaCheckout(rs.getBoolean("isBalancaCheckout"));
				ret.setPrecoVenda(rs.getBigDecimal("precoVenda"));
				ret.setPrecoMinimo(rs.getBigDecimal("precoMinimo"));
				ret.setPrecoCusto(rs.getBigDecimal("precoCusto"));
				ret.setControleEstoque(rs.getInt("isControleEstoque") == 1);
				ret.setQuantidadeEstoque(rs.getBigDecimal("quantidade"));
				ret.setCstCsosnNfce(rs.getString("cstCsosnNfce"));
				ret.setCstOrigem(rs.getString("cstOrigem"));
				ret.setGrade(rs.getInt("isGrade") > 0);
				ret.setCfopNfce(rs.getString("cfop"));
				ret.setDescontoMaximo(rs.getBigDecimal("descontoMaximo"));
				ret.setIsControleEstoque(rs.getInt("isControleEstoque"));
				ret.setImpostoFederal(rs.getBigDecimal("impostoFederal"));
				ret.setImpostoEstadual(rs.getBigDecimal("impostoEstadual"));
				ret.setImpostoMunicipal(rs.getBigDecimal("impostoMunicipal"));
				ret.setImpostoImportado(rs.getBigDecimal("impostoImportado"));
				ret.setPrecoAberto(rs.getInt("isPrecoAberto") == 1);
				// isTipoPreco is computed in the SELECT: 4 when the grade price branch applies, 3
				// when a promotion is active and precoPromocao is positive, 2 in every other case.
				ret.setIsTipoPreco(rs.getInt("isTipoPreco"));
				ret.setUrlImagem(rs.getString("urlImagem"));
				ret.setTipoProduto(rs.getInt("tipoProduto"));
				ret.setIsKitDesmembrado(rs.getInt("isKitDesmembrado"));
				ret.setIsKitOpcao(rs.getInt("isKitOpcao"));
				
				// A ProdutoGrade is attached only for graded products whose row resolved a
				// positive grade id and where temGrade counted exactly one grade row, for example
				// a barcode lookup that hit one grade's own codBarras.
				if(ret.isGrade() && rs.getInt("produtoGradeId") > 0 && rs.getInt("temGrade") == 1)
					ret.setProdutoGrade(new ProdutoGrade(rs.getInt("produtoGradeId"), rs.getString("coluna"), rs.getString("linha"), rs.getString("codBarrasGrade")));
				
				// These four values come from the price-table join or from the literal zeros
				// chosen above.
				ret.setIsTipoTabelaPreco(rs.getInt("isTipoTabelaPreco"));
				ret.setPercentualPreco(rs.getBigDecimal("percentualPreco"));
				ret.setProdutoTabelaPrecoId(rs.getInt("produtoTabelaPrecoId"));
				ret.setProdutoTabelaPrecoEspecialId(rs.getInt("produtoTabelaPrecoEspecialId"));
				ret.setpPis(rs.getBigDecimal("pPis"));
				ret.setpCofins(rs.getBigDecimal("pCofins"));					
				ret.setAliquotaIpi(rs.getBigDecimal("pIpi"));
				ret.setCstIpi(rs.getString("cstIpi"));
				ret.setCstCofins(rs.getString("cstCofins"));					
				ret.setCstPis(rs.getString("cstPis"));
				ret.setCodigoEnquadramentoIpi(rs.getString("cEnqIpi"));
				ret.setIsSerial(rs.getBoolean("isSerial"));
				ret.setProdutoGrupoTributarioId(rs.getInt("produtoGrupoTributarioId"));
				ret.setRedBcIcmsNfce(rs.getBigDecimal("redBcIcmsNfce"));
				ret.setAliquotaIcmsNfce(rs.getBigDecimal("aliqIcms"));
			}
			
		} catch (Exception ex) {
			// The error is only printed; the caller receives null, the same as for no match.
			ex.printStackTrace();
		} finally{
			ConexaoManager.fechar(pst, rs, con);
		}
		
		return ret;
	}
	
	/**
	 * Searches active products of the given company by text over the chosen fields, sorts them and
	 * returns at most 50 rows as Produto objects with raw and formatted stock. Unlike
	 * pesquisaProduto it reads p.codBarras instead of the barcode table and ignores grades.
	 */
	public static List<Produto> pesquisaProdutos(String strTexto, int elevaEmpresaId, int produtoTabelaPrecoId, 
			int ordenacao, int tipoOrdenacao, boolean chkPesquisaCodigo, boolean chkPesquisaProduto, 
			boolean chkPesquisaBarras, boolean chkPesquisaReferencia){
		
		ResultSet rs = null;
		PreparedStatement pst = null;
		Connection con = null;
		
		List<Produto> ret = new ArrayList<Produto>();
		
		try {
			String strSqlTabelaPrecoInner = "";
			
			// The promotion price is taken whenever a promotion is active and precoPromocao is
			// positive, without the lower-than-precoVenda check that pesquisaProduto applies;
			// precoCusto reads 0 when missing.
			String strSql  = "   SELECT 			"
					+ "			p.produtoId, "
					+ "			p.produto, "
					+ "			p.produtoGrupoId, "
					+ "			p.grupo, "
					+ "			p.produtoMarcaId, "
					+ "			p.marca, "
					+ "			p.unidade, "
					+ "			p.codBarras, "
					+ "			p.ncm, "
					+ "			p.cest, "
					+ "			p.casaDecimal, "
					+ "			p.isBalanca, "
					+ "			p.isBalancaCheckout, "
					+ "			IF(pe.isPromocao = 1 OR CURDATE() BETWEEN pe.dataPromocaoInicial AND pe.dataPromocaoFinal OR pe.isPromocaoSemana LIKE CONCAT('%',WEEKDAY(CURDATE()),'%')," 
					+ "			IF(pe.precoPromocao > 0, pe.precoPromocao,pe.precoVenda),pe.precoVenda) AS precoVenda, "
					+ "			p.referencia, "
					+ "			IFNULL(pe.precoCusto,0) as precoCusto,";
			
			// FORMAT with the pt_BR locale gives comma decimals and dot thousands, so 1234.5 with
			// casaDecimal 2 becomes 1.234,50.
			if(Global.isParametroEstoqueSeparado) {
				strSql += "     	    IFNULL(peq.quantidade, 0) as qtdEstoque, "
						+ "			FORMAT(IFNULL(peq.quantidade, 0), p.casaDecimal,'pt_BR') as qtdEstoqueFormatado,";
			} else {
				strSql += "     	    IFNULL(pe.quantidade,0) as qtdEstoque, "
						+ "			FORMAT(IFNULL(pe.quantidade,0), p.casaDecimal,'pt_BR') as qtdEstoqueFormatado,";
			}
			
			// The observation text is wrapped in html tags, a form Swing text components render as
			// HTML; a missing observation becomes an empty body.
			strSql += "			IFNULL(pe.localizacao,'') as localizacao, "
					+ "			CONCAT('<html>',IFNULL(p.observacao,''),'</html>') as observacao, "
					+ "			p.isSerial, "
					+ "			pe.produtoGrupoTributarioId ";
			
			if(produtoTabelaPrecoId != 0) {
				strSql += "     ,ptpe.isTipoTabelaPreco "
						+ "     ,IFNULL(ptpe.percentualPreco,0) AS percentualPreco "
						+ "     ,ptpe.produtoTabelaPrecoEspecialId "
						+ "     ,ptpe.produtoTabelaPrecoId ";
				strSqlTabelaPrecoInner = "  LEFT JOIN "
						+ "     produtoTabelaPrecoEspecial ptpe ON ptpe.produtoId = p.produtoId AND ptpe.produtoTabelaPrecoId = " + produtoTabelaPrecoId;
			} else {
				strSql += "     ,'0' AS isTipoTabelaPreco "
						+ "     ,'0' AS percentualPreco "
						+ "     ,'0' AS produtoTabelaPrecoEspecialId "
						+ "     ,'0' AS produtoTabelaPrecoId ";
			}
			
			strSql += "        FROM "
					+ "            produto p "
					+ "        INNER JOIN "
					+ "            produtoempresa pe ON p.produtoId = pe.produtoId AND pe.elevaEmpresaId = ? "
							+ strSqlTabelaPrecoInner;
			
			// With separate stock, only the product-level row of the configured stock
			// (produtoGradeId 0) is joined, and products without that row drop out of the list.
			if(Global.isParametroEstoqueSeparado) {
				strSql += "        INNER JOIN "
						+ "             produtoEstoqueQtd peq ON p.produtoId = peq.produtoId AND peq.produtoEstoqueId = "+Global.produtoEstoqueId+" AND peq.produtoGradeId = 0";
			}
			
			// The search conditions sit inside parentheses so the AND on pe.isAtivo applies to
			// every OR branch.
			strSql += "        WHERE ( ";
			
			// valores da pesquisa, na ordem dos parâmetros a partir do segundo
			List<String> parametros = new ArrayList<String>();
			
			// Each enabled field appends its condition and its value to parametros in the same
			// order, keeping the ? positions and the bound values aligned.
			if(chkPesquisaProduto) {
				strSql += " p.produto LIKE ? ";
				// Spaces turn into wildcards, so the text coca lata matches %coca%lata%, meaning
				// both words in that order with anything between.
				parametros.add("%" + strTexto.replaceAll(" ", "%") + "%");
			}
			
			// A connector is added only when the field before it and at least one later field are
			// enabled; produto plus barras gives p.produto LIKE ? OR p.codBarras LIKE ?.
			if(chkPesquisaProduto && (chkPesquisaCodigo || chkPesquisaReferencia || chkPesquisaBarras))
				strSql +=" OR ";
			
			if(chkPesquisaCodigo) {
				strSql += " p.produtoId = ? ";
				// The code field is an exact comparison, bound as the raw text without wildcards.
				parametros.add(strTexto);
			}
			
			if(chkPesquisaCodigo && (chkPesquisaReferencia || chkPesquisaBarras))
				strSql +=" OR ";
			
			if(chkPesquisaBarras) {
				strSql += " p.codBarras LIKE ? ";
				parametros.add("%" + strTexto.replaceAll(" ", "%") + "%");
			}
			
			if(chkPesquisaBarras && chkPesquisaReferencia)
				strSql +=" OR ";
			
			if(chkPesquisaReferencia) {
				strSql += " p.referencia LIKE ? ";
				parametros.add("%" + strTexto.replaceAll(" ", "%") + "%");
			}

			strSql += "          )"
					+ "           AND "
					+ "              pe.isAtivo = 1";
					
					// ordenacao 0 sorts by id, 1 by name, 2 by brand and any other value by the
					// computed precoVenda alias.
					switch (ordenacao) {
					case 0:
						strSql += " ORDER BY p.produtoId";
						break;
					case 1:
						strSql += " ORDER BY p.produto";
						break;
					case 2:
						strSql += " ORDER BY p.marca";
						break;
					default:
						strSql += " ORDER BY precoVenda";	
						break;
					}
					
					// tipoOrdenacao 0 gives ascending order, any other value descending.
					if(tipoOrdenacao == 0)
						strSql += " ASC ";
					else
						strSql += " DESC ";

					strSql += 
					"        LIMIT 50";
				
			con = ConexaoManager.getConnexaoLocal();
			pst = con.prepareStatement(strSql);
			// Parameter 1 is the company; the search values follow from position 2 in the order
			// they were appended.
			pst.setInt(1, elevaEmpresaId);
			for(int i = 0; i < parametros.size(); i++)
				pst.setString(i + 2, parametros.get(i));
			
			VeloLog.logInfo(pst);
			
			rs = pst.executeQuery();
			Produto tmpProd = null;
			while(rs.next()){
				tmpProd = new Produto();
				tmpProd.setProdutoId(rs.getInt("produtoId"));
				tmpProd.setProduto(rs.getString("produto"));
				tmpProd.setProdutoGrupoId(rs.getInt("produtoGrupoId"));
				tmpProd.setGrupo(rs.getString("grupo"));
				tmpProd.setProdutoMarcaId(rs.getInt("produtoMarcaId"));
				tmpProd.setMarca(rs.getString("marca"));
				tmpProd.setUnidade(rs.getString("unidade"));
				tmpProd.setCodBarras(rs.getString("codBarras"));
				tmpProd.setNcm(rs.getString("ncm"));
				tmpProd.setCest(rs.getString("cest"));
				tmpProd.setCasaDecimal(rs.getInt("casaDecimal"));
				tmpProd.setBalanca(rs.getBoolean("isBalanca"));
				tmpProd.setBalancaCheckout(rs.getBoolean("isBalancaCheckout"));
				tmpProd.setPrecoVenda(rs.getBigDecimal("precoVenda"));
				tmpProd.setPrecoCusto(rs.getBigDecimal("precoCusto"));
				tmpProd.setReferencia(rs.getString("referencia"));
				tmpProd.setQuantidadeEstoque(rs.getBigDecimal("qtdEstoque"));
				tmpProd.setEstoqueFormatado(rs.getString("qtdEstoqueFormatado"));
				tmpProd.setLocalizacao(rs.getString("localizacao"));
				tmpProd.setObservacao(rs.getString("observacao"));
				tmpProd.setIsTipoTabelaPreco(rs.getInt("isTipoTabelaPreco"));
				tmpProd.setPercentualPreco(rs.getBigDecimal("percentualPreco"));
				tmpProd.setProdutoTabelaPrecoId(rs.getInt("produtoTabelaPrecoId"));
				tmpProd.setProdutoTabelaPrecoEspecialId(rs.getInt("produtoTabelaPrecoEspecialId"));
				tmpProd.setIsSerial(rs.getBoolean("isSerial"));
				tmpProd.setProdutoGrupoTributarioId(rs.getInt("produtoGrupoTributarioId"));
				
				ret.add(tmpProd);
			}
			
		} catch (Exception ex) {
			// On failure the list keeps whatever rows were read before the error.
			ex.printStackTrace();
		} finally{
			ConexaoManager.fechar(pst, rs, con);
		}
		
		return ret;
	}
	
	/**
	 * Reports whether an active product has a barcode equal to codBarras, checking product.isAtivo
	 * and no company row. When Global.permiteCodBarrasComLetra is false the stored barcode is
	 * compared by its numeric ABS value, so leading zeros are ignored: a stored 0789 matches 789.
	 */
	public static boolean existeProdutoNormal(String codBarras){
		
		ResultSet rs = null;
		PreparedStatement pst = null;
		Connection con = null;
		
		try {
		
			String strSql = "";
			
			strSql = " SELECT "
					+ "     p.produtoid "
					+ " FROM "
					+ "     produto p "
					+ " INNER JOIN "
					+ "     produtoBarras pb ON p.produtoId = pb.produtoId "
					+ " WHERE "
					+ (Global.permiteCodBarrasComLetra ? "     (pb.codBarras = ?)" : "     (ABS(pb.codBarras) = ?)")
					+ " AND "
					+ "     p.isAtivo = 1 ";
	
			con = ConexaoManager.getConnexaoLocal();
			pst = con.prepareStatement(strSql);
			pst.setString(1, codBarras);
			
			rs = pst.executeQuery();
			if(rs.next())
				return true;
			else
				return false;
		
		} catch (Exception ex) {
			ex.printStackTrace();
			// A failed query reads as not found.
			return false;
		} finally{
			ConexaoManager.fechar(pst, rs, con);
		}
	}
	
	/**
	 * Lists the active grades of a product for the current company, ordered by row order then
	 * column order, each with price, cost, margin, markup, stock and unit. It returns null when
	 * the query fails.
	 */
	public static List<ProdutoGrade> listarGrade(int produtoId){
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			List<ProdutoGrade> lista = new ArrayList<>();
			
			// When the grade's company price is 0, the product company price is used, else the
			// grade price; either is swapped for an active promotion price when that is positive
			// and lower. Example: grade price 0, product price 20, active promotion 18 gives 18.
			String strSql = "  SELECT "
					+ "     pg.*, "
					+ "     pge.precoCusto, "
					+ "	IF(pge.precoVenda = 0, "
					+ "     IF(pem.precoPromocao > 0 AND pem.precoPromocao < pem.precoVenda AND (pem.isPromocao = 1 OR CURDATE() BETWEEN pem.dataPromocaoInicial AND pem.dataPromocaoFinal OR pem.isPromocaoSemana LIKE CONCAT('%',WEEKDAY(CURDATE()),'%')), pem.precoPromocao, pem.precoVenda), "
					+ "     IF(pem.precoPromocao > 0 AND pem.precoPromocao < pge.precoVenda AND (pem.isPromocao = 1 OR CURDATE() BETWEEN pem.dataPromocaoInicial AND pem.dataPromocaoFinal OR pem.isPromocaoSemana LIKE CONCAT('%',WEEKDAY(CURDATE()),'%')), pem.precoPromocao, pge.precoVenda)  ) AS precoVenda, "
					+ "     pge.margemVenda, "
					+ "     pge.markupVenda, "
					+ "     CONCAT(pg.coluna,IF(pg.linha <> '',' - ',''),pg.linha) AS colunaLinha, "
					+ "     pem.precoVenda AS precoVendaOriginal, "
					+ "     pge.quantidade, "
					+ "     (SELECT COUNT(DISTINCT coluna) FROM produtograde WHERE isAtivo = 1 AND produtoId = \""+produtoId+"\") AS numColuna, "
					+ "     (SELECT COUNT(DISTINCT linha) FROM produtograde WHERE isAtivo = 1 AND produtoId = \""+produtoId+"\") AS numLinha, "
					+ "     p.unidade "
					+ " FROM "
					+ "     produtograde pg "
					+ " INNER JOIN "
					+ "     produtogradeempresa pge ON pge.produtoGradeId = pg.produtoGradeId AND pge.elevaEmpresaId = ? "
					+ " INNER JOIN "
					+ "     produtoempresa pem ON pem.produtoId = pg.produtoId AND pem.elevaEmpresaId = ?"
					+ " INNER JOIN "
					+ "     produto p ON pg.produtoId = p.produtoId "
					+ " WHERE "
					+ "     pg.produtoId = ? "
					+ " AND "
					+ "     pg.isAtivo = 1  "
					+ "  ORDER BY "
					+ "     pg.ordemLinha, "
					+ "     pg.ordemColuna ";
			
			// Holds the last grade id added, so consecutive rows with the same id produce only one
			// entry.
			int produtoGradeId = 0;
			
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setInt(1, Global.elevaEmpresa.getEmpresaId());
			ps.setInt(2, Global.elevaEmpresa.getEmpresaId());
			ps.setInt(3, produtoId);
			
			rs = ps.executeQuery();
			while(rs.next()){
			    if(produtoGradeId != rs.getInt("produtoGradeId")){
			    	produtoGradeId = rs.getInt("produtoGradeId");
				ProdutoGrade produtoGrade = new ProdutoGrade(rs.getInt("produtoGradeId"), rs.getString("coluna"), rs.getString("linha"), rs.getString("colunaLinha"), rs.getString("codBarras"), rs.getBigDecimal("precoVenda"), rs.getBigDecimal("precoVenda") , rs.getBigDecimal("precoCusto"), rs.getBigDecimal("precoCusto"), rs.getBigDecimal("margemVenda"), rs.getBigDecimal("markupVenda"), rs.getInt("isAtivo"), 2, rs.getInt("ordemColuna"), rs.getInt("ordemLinha"), rs.getBigDecimal("precoVendaOriginal"));
				// numColuna and numLinha count the distinct active columns and rows of the whole
				// product: grades (P, Azul), (M, Azul) and (P, Verde) give 2 and 2.
				produtoGrade.setNumColuna(rs.getInt("numColuna"));
				produtoGrade.setNumLinha(rs.getInt("numLinha"));
				produtoGrade.setEstoqueAtual(rs.getBigDecimal("quantidade"));
				produtoGrade.setUnidade(rs.getString("unidade"));
				lista.add(produtoGrade);
			    }
			}
			
			return lista;
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			ConexaoManager.fechar(ps, rs, con);
		}
		return null;
	}
	
	/**
	 * Returns the active price tables whose name contains the words of strTexto in order. Errors,
	 * including a null strTexto failing in replaceAll, are rethrown as RuntimeException, so
	 * callers see them rather than an empty list.
	 */
	public static List<ProdutoTabelaPreco> listarTabelasDePrecos(String strTexto, int elevaEmpresaId){
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection con = null;
		
		String strSql = " SELECT * FROM produtoTabelaPreco "
				+ " WHERE " 
				+ "tabelaPreco LIKE ?"
				+ " AND isAtivo = 1 ";
		
		List<ProdutoTabelaPreco> ret = new ArrayList<ProdutoTabelaPreco>();
		
		try {
			
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			
			ps.setString(1, "%" + strTexto.replaceAll(" ", "%") + "%");

			rs = ps.executeQuery();
			ProdutoTabelaPreco tmptab = null;
			while(rs.next()){
				tmptab = new ProdutoTabelaPreco(rs.getInt("produtoTabelaPrecoId"), rs.getString("tabelaPreco"), rs.getInt("isAtivo"), rs.getInt("isTipoTabelaPreco"), rs.getBigDecimal("percentualPreco"));
				ret.add(tmptab);
			}
			
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally{
			ConexaoManager.fechar(ps, rs, con);
		} 
		
		return ret;
	}
	
	/**
	 * Returns the active price table with that id, or null when it is missing, inactive or the
	 * query fails.
	 */
	public static ProdutoTabelaPreco tabelasDePrecoById(int produtoTabelaPrecoId, int elevaEmpresaId){
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection con = null;
		
		String strSql = " SELECT * FROM produtoTabelaPreco "
				+ " WHERE " 
				+ "produtoTabelaPrecoId = ?"
				+ " AND isAtivo = 1 ";
		
		try {
			
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			
			ps.setInt(1, produtoTabelaPrecoId);

			rs = ps.executeQuery();
			ProdutoTabelaPreco tmptab = null;
			if(rs.next()){
				tmptab = new ProdutoTabelaPreco(rs.getInt("produtoTabelaPrecoId"), rs.getString("tabelaPreco"), rs.getInt("isAtivo"), rs.getInt("isTipoTabelaPreco"), rs.getBigDecimal("percentualPreco"));
			}
			
			return tmptab;
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			ConexaoManager.fechar(ps, rs, con);
		} 
		return null;
	}
	
	/**
	 * Loads the fixed components of kit produtoId, those with produtoKitOpcaoId 0, and resolves
	 * each through pesquisaProduto with its grade and the given price table. Components whose
	 * lookup returns null are left out. Because the return sits in finally, the list collected so
	 * far comes back even after an error has shown the dialog.
	 */
	public static List<ProdutoKit> carregaKitProduto(int produtoId, int produtoTabelaPrecoId) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<ProdutoKit> lista = new ArrayList<>();
		try {
			String strSql = "  SELECT "
					+ "     produtoKitId, "
					+ "     produtoId, "
					+ "     produtoGradeId, "
					+ "     quantidade, "
					+ "     valorAdicional "
					+ " FROM "
					+ "     produtoKit pk "
					+ " WHERE "
					+ "     pk.produtoPaiId = ? "
					+ " AND "
					+ "     pk.produtoKitOpcaoId = 0";
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setInt(1, produtoId);
			VeloLog.logSql(ps);
			rs = ps.executeQuery();
			while(rs.next()){
				ProdutoKit produtoKit = new ProdutoKit();
				produtoKit.setProdutoKitId(rs.getInt("produtoKitId"));
				produtoKit.setProdutoId(rs.getInt("produtoId"));
				produtoKit.setProdutoGradeId(rs.getInt("produtoGradeId"));
				produtoKit.setQuantidadeKit(rs.getBigDecimal("quantidade"));
				produtoKit.setValorAdicionaKit(rs.getBigDecimal("valorAdicional"));
				// The empty barcode makes pesquisaProduto filter by the component's id and grade;
				// this opens another connection while this result set is still being read.
				produtoKit.setProduto(pesquisaProduto("", rs.getInt("produtoId"), rs.getInt("produtoGradeId"), produtoTabelaPrecoId));
				if(produtoKit.getProduto() != null)
				    lista.add(produtoKit);
			}
		}catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Erro ao pesquisar o produto", "Atenção", JOptionPane.WARNING_MESSAGE);
			e.printStackTrace();
		}finally{
			ConexaoManager.fechar(ps, rs, con);
			return lista;
		}
	}
	
	/**
	 * Returns one entry per distinct option group of the kit, ordered by option name, each holding
	 * its item list from getProdutoKitComOpcaoByIdItens. If that helper fails it returns null, and
	 * that null is stored as the option's items.
	 */
	public static List<ProdutoKit> carregaKitComOpcao(int produtoId) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<ProdutoKit> lista = new ArrayList<>();
		try {
			String strSql = "  SELECT "
					+ "     DISTINCT(pk.produtoKitOpcaoId) , "
					+ "     pko.opcao "
					+ " FROM "
					+ "     produtoKit pk"
					+ " INNER JOIN "
					+ "     produtoKitOpcao pko ON pko.produtoKitOpcaoId = pk.produtoKitOpcaoId "
					+ " WHERE "
					+ "     pk.produtoPaiId = ? "
					+ " ORDER BY "
					+ "     pko.opcao ";
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setInt(1, produtoId);
			VeloLog.logSql(ps);
			rs = ps.executeQuery();
			while(rs.next()){
				ProdutoKit produtoKit = new ProdutoKit(rs.getInt("produtoKitOpcaoId"), rs.getString("opcao"), getProdutoKitComOpcaoByIdItens(rs.getInt("produtoKitOpcaoId"), produtoId));
				lista.add(produtoKit);
			}
		}catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Erro ao pesquisar o produto", "Atenção", JOptionPane.WARNING_MESSAGE);
			e.printStackTrace();
		}finally{
			ConexaoManager.fechar(ps, rs, con);
			return lista;
		}
	}
	
	/**
	 * Lists the items of one option of a kit, ordered by product name. The display name is the
	 * product name plus a grade suffix: isGrade 1 adds the column, as in (P), other positive
	 * values add column and row, as in (P - Azul).
	 */
	private static List<ProdutoKit> getProdutoKitComOpcaoByIdItens(int produtoKitOpcaoId, int produtoPaiId){
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String strSql = "  SELECT "
				+ "     pk.*, "
				+ "     p.produto, "
				+ "     IF(p.isGrade > 0, IF(p.isGrade = 1,CONCAT(' (',pg.coluna,')'),CONCAT(' (',pg.coluna,' - ',pg.linha,')')),'') AS nomeGrade "
				+ " FROM "
				+ "     produtoKit pk"
				+ " INNER JOIN "
				+ "     produto p ON p.produtoId = pk.produtoId "
				+ " LEFT JOIN "
				+ "     produtograde pg ON pg.produtoGradeId = pk.produtoGradeId "
				+ " WHERE "
				+ "     pk.produtoPaiId = ?"
				+ " AND "
				+ "     pk.produtoKitOpcaoId = ? "
				+ " ORDER BY "
				+ "     p.produto ";
		List<ProdutoKit> lista = new ArrayList<>();
		try {
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setInt(1, produtoPaiId);
			ps.setInt(2, produtoKitOpcaoId);
			VeloLog.logSql(ps);
			rs = ps.executeQuery();
			while(rs.next()){
				ProdutoKit produtoKit = new ProdutoKit(rs.getInt("produtoGradeId"), rs.getInt("produtoPaiId"), rs.getInt("produtoId"), rs.getString("produto")+rs.getString("nomeGrade"), rs.getInt("produtoKitOpcaoId"), rs.getBigDecimal("valorAdicional"));
				produtoKit.setQuantidadeKit(rs.getBigDecimal("quantidade"));
				lista.add(produtoKit);
			}
			return lista;
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			ConexaoManager.fechar(ps, rs, con);
		}
		return null;
	}
	
	/**
	 * Counts the fixed components of a kit, those with produtoKitOpcaoId 0. The COUNT query yields
	 * a single row, so the loop sets qtd once. On failure it returns 1 instead of a count.
	 */
	public static int getProdutoKitNaoOpcionais(int produtoId){
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		int qtd = 0;
		
		String strSql = "  SELECT "
				+ "     count(produtoKitId) as qtd "
				+ " FROM"
				+ "     produtoKit "
				+ " WHERE"
				+ "     produtoPaiId = ? "
				+ " AND"
				+ "     produtoKitOpcaoId = 0 ";
		try {
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setInt(1, produtoId);
			VeloLog.logSql(ps);
			rs = ps.executeQuery();
			while(rs.next()){
				qtd = rs.getInt("qtd");
			}
			return qtd;
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			ConexaoManager.fechar(ps, rs, con);
		}
		
		return 1;
	}
	
	/**
	 * Returns the barcodes of a product: product barcodes when isGrade is 0, else grade barcodes.
	 * The grade join matches on product id only, so each produtoBarras row repeats per joined
	 * grade row: a graded product with two produtoBarras rows and a grade filter returns that
	 * grade's code twice.
	 */
	public static ArrayList listarCodBarrasCancelamento(int produtoId, int produtoGradeId){
		
		ResultSet rs = null;
		PreparedStatement ps = null;
		Connection con = null;
		
		String strSql = "   SELECT 	"
				+ "		IF(p.isGrade = 0, pb.codBarras, pg.codBarras) as codBarras "
				+ "	 FROM  "
				+ "		produtoBarras pb "
				+ " INNER JOIN "
				+ "		produto p ON p.produtoId = pb.produtoId "
				+ " LEFT JOIN "
				+ "		produtoGrade pg ON pg.produtoId = pb.produtoId "
				+ " WHERE "
				+ "		pb.produtoId = ? ";
		if(produtoGradeId > 0)
			strSql += "         AND 	"
					+ "		pg.produtoGradeId = ? ";
		
		ArrayList<String> lista = new ArrayList<String>();
		try {
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setInt(1, produtoId);
			if(produtoGradeId > 0)
				ps.setInt(2, produtoGradeId);
			
			VeloLog.logSql(ps);
			
			rs = ps.executeQuery();
			while(rs.next()){
				lista.add(rs.getString("codBarras"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			ConexaoManager.fechar(ps, rs, con);
		}
		
		return lista;
	}
	
	/**
	 * Returns the serials of a product and exact grade id whose text contains strTexto and whose
	 * isSituacao is 0. The text is wrapped in wildcards without turning spaces into wildcards. A
	 * null produto fails inside the try, which leaves the list empty.
	 */
	public static List<ProdutoSerial> pesquisaListaSerialProduto(String strTexto, Produto produto, int produtoGradeId){
		
		ResultSet rs = null;
		PreparedStatement ps = null;
		Connection con = null;
		
		List<ProdutoSerial> ret = new ArrayList<ProdutoSerial>();
		
		try {
			String strSql = "   SELECT 	"
					+ "		produtoSerialId, "
					+ "		produtoId, "
					+ "		produtoGradeId, "
					+ "		serial, "
					+ "		isSituacao " 
					+ " 	 FROM  "
					+ "		produtoSerial ps "
					+ " WHERE "
					+ "		ps.Serial LIKE ? "
					+ " AND 	"
					+ "	    ps.produtoId = ? "
					+ " AND "
					+ "	    ps.isSituacao = 0"
					+ " AND 	"
					+ "	    ps.produtoGradeId = ? ";
			
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			
			ps.setString(1, "%"+strTexto+"%");
			ps.setInt(2, produto.getProdutoId());
			ps.setInt(3, produtoGradeId);
			
			rs = ps.executeQuery();
			ProdutoSerial tmpPs = null;
			while(rs.next()){
				tmpPs = new ProdutoSerial( 
						rs.getInt("produtoSerialId"),
						rs.getInt("produtoId"),
						rs.getInt("produtoGradeId"),
						rs.getString("serial"),
						rs.getInt("isSituacao"));
				ret.add(tmpPs);
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally{
			ConexaoManager.fechar(ps, rs, con);
		}
		
		return ret;
	}

}
