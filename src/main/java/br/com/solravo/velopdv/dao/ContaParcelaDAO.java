/*
 * Stores a sale's receivable installments in the local database and reads them back.
 * gravarContaParcela batch-inserts one contaParcela row per installment of the receipt, taking
 * client, company and category data from Global. It then passes each generated key to
 * atualizaContaParcela, which rewrites the row's unique id and barcode over a separate connection.
 * carregarParcelaContaById loads an account's installments joined with their receipt method and
 * payment term, and works out each one's operator fee amount.
 */
package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.dfe.util.Utilitarios;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.ContaParcela;
import br.com.solravo.velopdv.model.VendaRecebimento;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ContaParcelaDAO {

	/**
	 * Returns recebimento.getConta().getContaUnicoId() on success, not the contaUnicoId argument,
	 * and null on SQLException. Global.venda, Global.elevaEmpresa and Global.elevaPDV must already
	 * be set.
	 */
	public static String gravarContaParcela(VendaRecebimento recebimento, String contaUnicoId) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		// The SQL has 24 placeholders. dataCompetencia and dataEmissao are set to CURDATE(),
		// cartaoCaixaId to 0 and totalCategoriaCentroCusto to 1 for every row.
		String strSql = "INSERT INTO contaParcela " + "\t(    "
				+ " contaUnicoId, " + "\tpessoaId, " + "\tnomeRazaoSocial, " + "\tisTipo, " + "\tdescricao, "
				+ "\tcategoria, " + "\tcentroCusto, " + "\tdocumento, " + "\tparcela, " + "\tdataVencimento, "
				+ "\tvalorParcela, " + "\tformaRecebimentoId, " + "\tformaRecebimento, " + "\tcadastroCaixaId, "
				+ "\tcaixa," + "\tprazoRecebimentoId," + "\tmultaAtraso," + "\tjurosAtraso," + "\tcarenciaMulta,"
				+ "\tcarenciaJuros," + "\tcpfCnpj," + "\tdataCompetencia," + "\tdataEmissao," + "\tcartaoCaixaId,"
				+ "\ttotalCategoriaCentroCusto, " + "    contaParcelaUnicoId, " + "    isControleCredito, "
				+ "    elevaEmpresaId) " + "\tVALUES " + "     (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, CURDATE(), CURDATE(), 0, 1, ?, ?, ?)";

		try {
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql, Statement.RETURN_GENERATED_KEYS);
			// p is the 1-based position of the installment. It builds the "p/total" label and the
			// provisional contaParcelaUnicoId.
			int p = 0;
			for (ContaParcela parcela : recebimento.getConta().getContaParcela()) {
				p++;
				ps.setString(1, contaUnicoId); // contaUnicoId,
				ps.setInt(2, Global.venda.getCliente().getPessoaId());// pessoaId,
				ps.setString(3, Global.venda.getCliente().getNomeRazaoSocial());// nomeRazaoSocial,
				ps.setInt(4, 1);// isTipo, 1 receita
				ps.setString(5, "Conta gerada através do PDV");// descricao,
				ps.setString(6, Global.categoriaReceita);// categoria,
				ps.setString(7, Global.centroCusto);// centroCusto,
				ps.setString(8, parcela.getDocumento());// documento,
				// The total is the term's numParcelas when a term exists, otherwise the list size.
				// For example, the second of three installments is stored as "2/3".
				ps.setString(9, p + "/" + (recebimento.getPrazoRecebimento() == null
						? recebimento.getConta().getContaParcela().size()
						: recebimento.getPrazoRecebimento().getNumParcelas()));// parcela,
				ps.setString(10, parcela.getDataVencimento());// dataVencimento,
				ps.setBigDecimal(11, parcela.getValorParcela());// valorParcela,
				ps.setInt(12, recebimento.getFormaRecebimento().getFormaRecebimentoId());// formaRecebimentoId,
				ps.setString(13, recebimento.getFormaRecebimento().getFormaRecebimento());// formaRecebimento,
				ps.setInt(14, recebimento.getFormaRecebimento().getCadastroCaixaId());// cadastroCaixaId,
				ps.setString(15, recebimento.getFormaRecebimento().getCaixa() == null ? "Sem caixa"
						: recebimento.getFormaRecebimento().getCaixa());// caixa,
				ps.setInt(16, recebimento.getPrazoRecebimento() == null ? 0
						: recebimento.getPrazoRecebimento().getPrazoRecebimentoId());// prazoRecebimentoId,
				ps.setBigDecimal(17, recebimento.getFormaRecebimento().getMultaAtraso() == null ? BigDecimal.ZERO
						: recebimento.getFormaRecebimento().getMultaAtraso());// multaAtraso,
				ps.setBigDecimal(18, recebimento.getFormaRecebimento().getJurosAtraso() == null ? BigDecimal.ZERO
						: recebimento.getFormaRecebimento().getJurosAtraso());// jurosAtraso,
				int carenciaJuros = recebimento.getFormaRecebimento().getCarenciaJuros();
				int carenciaMulta = recebimento.getFormaRecebimento().getCarenciaMulta();
				// When carenciaMulta is zero or negative, the juros grace period is stored in its
				// place.
				ps.setInt(19, carenciaMulta > 0 ? carenciaMulta : carenciaJuros);// carenciaMulta,
				ps.setInt(20, carenciaJuros);// carenciaJuros,
				ps.setString(21, Global.venda.getCliente().getCpfCnpj());// cpfCnpj,
				// This provisional value is overwritten for each generated key by
				// atualizaContaParcela.
				ps.setString(22, contaUnicoId + "." + p);// contaParcelaUnicoId
				ps.setInt(23, recebimento.getFormaRecebimento().getIsControleCredito());// isControleCredito
				ps.setInt(24, Global.elevaEmpresa.getEmpresaId());// elevaEmpresaId
				ps.addBatch();
			}
			VeloLog.logSql(ps);
			// All rows are sent in one batch. A failure lands in the catch, so no generated key is
			// processed and null is returned.
			ps.executeBatch();
			rs = ps.getGeneratedKeys();

			// Each key gets its own UPDATE and connection. The new unique id is
			// "key.empresaId.pdvId", for example "57.2.4" for key 57, company 2 and PDV 4.
			while (rs.next()) {
				atualizaContaParcela(rs.getInt(1), rs.getInt(1) + "." + Global.elevaEmpresa.getEmpresaId() + "." + Global.elevaPDV.getElevaPdvId() );
			}

		} catch (SQLException e) {
			VeloLog.logErro("Erro ao gravar a parcela da conta", e);
			e.printStackTrace();
			return null;
		} finally {
			ConexaoManager.fechar(ps, rs, con);
		}
		return recebimento.getConta().getContaUnicoId();
	}

	/**
	 * Errors are only logged. The caller gets no signal, so the row keeps its provisional unique
	 * id and has no barcode.
	 */
	public static void atualizaContaParcela(int contaParcelaId, String contaParcelaUnicoId) {
		Connection con = null;
		PreparedStatement ps = null;

		// The dots are stripped from the unique id. The 3-digit zero-padded PDV id, the 3-digit
		// zero-padded company id and "000" are appended, and the result goes to lpadTo with width
		// 20 and '0' before "9" is prefixed. For "57.2.4" the inner string is "5724" + "004" +
		// "002" + "000" = "5724004002000".
		String codBarras = "9"
			+ Utilitarios.lpadTo(contaParcelaUnicoId.replaceAll("\\.", "")
			+ Utilitarios.lpadTo(Integer.toString(Global.elevaPDV.getElevaPdvId()), 3, '0')
			+ Utilitarios.lpadTo(Integer.toString(Global.elevaEmpresa.getEmpresaId()), 3, '0')
			+ "000", 20, '0');
		String strSql = " UPDATE contaParcela SET contaParcelaUnicoId = ?, codBarras = ? WHERE contaParcelaId = ?;";

		try {
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setString(1, contaParcelaUnicoId);
			ps.setString(2, codBarras);
			ps.setInt(3, contaParcelaId);
			ps.execute();
		} catch (SQLException e) {
			VeloLog.logErro("Erro ao atualizar o id da parcela", e);
			e.printStackTrace();
		} finally {
			ConexaoManager.fechar(ps, con);
		}
	}

	/**
	 * On SQLException the error is logged and the list is still returned, holding whatever rows
	 * were read before the failure.
	 */
	public static List<ContaParcela> carregarParcelaContaById(String contaUnicoId) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		List<ContaParcela> parcelas = new ArrayList<>();

		// The inner joins leave out any installment without a matching formaRecebimento,
		// formaprazorecebimento or prazorecebimento row. The fee rate comes first from the
		// method-term pair, then from the method, and defaults to 0.
		String strSql = "SELECT "
		+ "         cp.contaUnicoId, "
		+ "         cp.contaParcelaUnicoId, "
		+ "         cp.pessoaId, "
		+ "         cp.nomeRazaoSocial, "
		+ "         cp.isTipo, "
		+ "         cp.descricao, "
		+ "         cp.categoria, "
		+ "         cp.centroCusto, "
		+ "         cp.documento, "
		+ "         cp.parcela, "
		+ "         cp.dataVencimento, "
		+ "         cp.valorParcela, "
		+ "         cp.formaRecebimentoId, "
		+ "         cp.formaRecebimento, "
		+ "         cp.cadastroCaixaId, "
		+ "         cp.caixa, "
		+ "         cp.prazoRecebimentoId, "
		+ "         cp.multaAtraso, "
		+ "         cp.jurosAtraso, "
		+ "         cp.carenciaMulta, "
		+ "         cp.carenciaJuros, "
		+ "         cp.cpfCnpj, "
		+ "         cp.dataCompetencia, "
		+ "         cp.dataEmissao, "
		+ "         cp.cartaoCaixaId, "
		+ "         cp.totalCategoriaCentroCusto, "
		+ "         cp.codBarras, "
		+ "         cp.isControleCredito, "
		+ "         fr.operadoraId, "
		+ "         fr.isBoleto, "
		+ "         fr.tipoCartao, "
		+ "         IFNULL(fpr.taxaOperacao,IFNULL(fr.taxaOperacao,0)) as taxaOperacao, "
		+ "        pr.numParcelas "
		+ "\tFROM contaParcela cp "
		+ " INNER JOIN formaRecebimento fr ON cp.formaRecebimentoId = fr.formaRecebimentoId "
		+ " INNER JOIN formaprazorecebimento fpr ON cp.formaRecebimentoId = fpr.formaRecebimentoId AND cp.prazoRecebimentoId = fpr.prazoRecebimentoId "
		+ " INNER JOIN prazorecebimento pr ON cp.prazoRecebimentoId = pr.prazoRecebimentoId "
		+ " WHERE cp.contaUnicoId = ? ";

		try {
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setString(1, contaUnicoId);
			rs = ps.executeQuery();
			while(rs.next()){
				ContaParcela tmpParcela = new ContaParcela();
				tmpParcela.setContaUnicoId(rs.getString("contaUnicoId"));
				tmpParcela.setContaParcelaUnicoId(rs.getString("contaParcelaUnicoId"));
				tmpParcela.setPessoaId(rs.getInt("pessoaId"));
				tmpParcela.setNomeRazaoSocial(rs.getString("nomeRazaoSocial"));
				tmpParcela.setIsTipo(rs.getInt("isTipo"));
				tmpParcela.setDescricao(rs.getString("descricao"));
				tmpParcela.setCategoria(rs.getString("categoria"));
				tmpParcela.setCentroCusto(rs.getString("centroCusto"));
				tmpParcela.setDocumento(rs.getString("documento"));
				tmpParcela.setParcela(rs.getString("parcela"));
				tmpParcela.setDataVencimento(rs.getString("dataVencimento"));
				tmpParcela.setValorParcela(rs.getBigDecimal("valorParcela"));
				tmpParcela.setFormaRecebimentoId(rs.getInt("formaRecebimentoId"));
				tmpParcela.setFormaRecebimento(rs.getString("formaRecebimento"));
				tmpParcela.setCadastroCaixaId(rs.getInt("cadastroCaixaId"));
				tmpParcela.setCaixa(rs.getString("caixa"));
				tmpParcela.setPrazoRecebimentoId(rs.getInt("prazoRecebimentoId"));
				tmpParcela.setMultaAtraso(rs.getBigDecimal("multaAtraso"));
				tmpParcela.setJurosAtraso(rs.getBigDecimal("jurosAtraso"));
				tmpParcela.setCarenciaMulta(rs.getInt("carenciaMulta"));
				tmpParcela.setCarenciaJuros(rs.getInt("carenciaJuros"));
				tmpParcela.setCpfCnpj(rs.getString("cpfCnpj"));
				tmpParcela.setDataCompetencia(rs.getString("dataCompetencia"));
				tmpParcela.setDataEmissao(rs.getString("dataEmissao"));
				tmpParcela.setCartaoCaixaId(rs.getInt("cartaoCaixaId"));
				tmpParcela.setTotalCategoriaCentroCusto(rs.getInt("totalCategoriaCentroCusto"));
				tmpParcela.setCodBarras(rs.getString("codBarras"));
				tmpParcela.setIsControleCredito(rs.getInt("isControleCredito"));
				tmpParcela.setOperadoraId(rs.getInt("operadoraId"));
				tmpParcela.setBoletoId(rs.getInt("isBoleto"));
				tmpParcela.setNumParcela(rs.getInt("numParcelas"));
				// The fee amount stays zero unless the rate is positive, so a zero rate gives a
				// ZERO amount.
				BigDecimal valorTaxaOperacao = BigDecimal.ZERO;
				BigDecimal taxaOperacao;
				taxaOperacao = rs.getBigDecimal("taxaOperacao");
				if(taxaOperacao.compareTo(BigDecimal.ZERO) > 0) {
					// The rate is a percentage. Dividing by 100 always terminates, so no
					// MathContext is needed. For example, 200.00 at rate 2.5 gives 200.00 × 0.025
					// = 5.00000, and no rounding is applied.
					valorTaxaOperacao = tmpParcela.getValorParcela().multiply(taxaOperacao.divide(new BigDecimal(100)));
				}
				tmpParcela.setValorTaxaOperacao(valorTaxaOperacao);
				// Rows are added in the order the query returns them. The query has no ORDER BY,
				// so installment order is not guaranteed.
				parcelas.add(tmpParcela);
			}
		} catch (SQLException e) {
			VeloLog.logErro("Erro ao listar as parcelas pelo id da conta", e);
			e.printStackTrace();
		}finally {
			// The statement, result set and connection are closed whether the query succeeds or
			// fails.
			ConexaoManager.fechar(
				ps,
				rs,
				con
			);
		}
		return parcelas;
	}

}
