/*
 * Loads, for the current company, the receipt methods stored in the local database and builds a
 * tree of them. Each top-level method carries its active installment terms if it is not a card
 * operator. An operator carries its child card methods, method 6 carries debit-account methods and
 * method 7 carries boleto methods. Every query opens its own connection through ConexaoManager and
 * closes it in a finally block. Nested lookups run while the outer result set is still open. PIX
 * and POS integrations are checked as each method is read, and a failing POS check drops that
 * method from the result.
 */
package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.api.service.PixService;
import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.FormaRecebimento;
import br.com.solravo.velopdv.model.PrazoRecebimento;
import br.com.solravo.velopdv.pos.stone.ConnectStone;
import br.com.solravo.velopdv.pos.velosmartpay.ConnectVeloSmartPay;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class FormaRecebimentoDAO {

	/**
	 * Lista as formas de pagamento que são formas de recebimento
	 * @return lista de formas de pagamento
	 */
	public static List<FormaRecebimento> listarFormasRecebimento() {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		// The cross join with (SELECT @n := 0) resets the MySQL user variable, so @n numbers the
		// rows of this query into "ordem". Only top-level rows qualify: operadoraId 0, receipt
		// enabled, and not debit, boleto or caixinha. Operator rows must also list the company in
		// empresasId.
		String strSql = "   SELECT   \r\n"
						+ "    \r\n"
						+ "	* \r\n"
						+ "	,(@n := @n+1) as ordem   \r\n"
						+ "	FROM\r\n"
						+ "	 \r\n"
						+ "	formaRecebimento   \r\n"
						+ " ,(SELECT @n := 0) r \r\n"
						+ "    \r\n"
						+ "	WHERE \r\n"
						+ "	 \r\n"
						+ "	operadoraId = 0 \r\n"
						+ " \r\n"
						+ "	AND \r\n"
						+ "	 \r\n"
						+ "	isDebitoConta = 0 \r\n"
						+ "	 \r\n"
						+ "	AND \r\n"
						+ "	 \r\n"
						+ "	isBoleto = 0 \r\n"
						+ "	 \r\n"
						+ "	AND \r\n"
						+ "	 \r\n"
						+ "	isRecebimento = 1 \r\n"
						+ "	 \r\n"
						+ "	AND \r\n"
						+ "	 \r\n"
						+ "	isCaixinha = 0 \r\n"
						+ "	 \r\n"
						+ "	AND \r\n"
						+ "	 \r\n"
						+ "	(isOperadora = 0 || FIND_IN_SET(?, empresasId)) ORDER BY\r\n"
						+ "	\r\n"
						+ "	formaRecebimentoId ";

		try {
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			// FIND_IN_SET matches a whole entry of the comma list, so company 3 matches "1,3" but
			// not "13".
			ps.setInt(1, Global.elevaEmpresa.getEmpresaId());
			System.out.println(ps);
			rs = ps.executeQuery();
			List<FormaRecebimento> lista = new ArrayList<FormaRecebimento>();

			while (rs.next()) {
				int formaRecebimentoId = rs.getInt("formaRecebimentoId");
				int isOperadora = rs.getInt("isOperadora");
				// Only non-operator methods get installment terms; operators get their card
				// children instead.
				List<PrazoRecebimento> prazos = isOperadora == 0 ? listarPrazos(formaRecebimentoId) : null;
				// For example, an operator row with id 4 gets every receipt row whose operadoraId
				// is 4. A non-operator row with id 6 gets both its terms and the debit-account
				// list. Any other row gets null here.
				List<FormaRecebimento> formaRecebimentoCartao = isOperadora == 1 ? listarCartoes(formaRecebimentoId)
						: formaRecebimentoId == 6 ? listarDebitoConta()
								: null;
				// Only the row with id 7 gets the boleto children, independent of the operator
				// branch above.
				List<FormaRecebimento> formaRecebimentoBoleto = formaRecebimentoId == 7 ? listarBoletos() : null;

				FormaRecebimento formaRecebimento = new FormaRecebimento(formaRecebimentoId,
						rs.getString("formaRecebimento"), rs.getInt("operadoraId"), rs.getInt("isOperadora"),
						rs.getInt("carenciaJuros"), rs.getInt("carenciaMulta"), rs.getBigDecimal("multaAtraso"),
						rs.getBigDecimal("jurosAtraso"), prazos, formaRecebimentoCartao, formaRecebimentoBoleto);

				formaRecebimento.setOrdem(rs.getInt("ordem"));
				formaRecebimento.setCadastroCaixaId(rs.getInt("cadastroCaixaId"));
				formaRecebimento.setCaixa(rs.getString("caixa"));
				formaRecebimento.setExigeCliente(rs.getInt("exigeCliente"));
				formaRecebimento.setTaxaOperacao(rs.getBigDecimal("taxaOperacao"));
				formaRecebimento.setIsQuitarParcela(rs.getInt("isQuitarParcela"));
				formaRecebimento.setIsPIX(rs.getInt("isPIX"));
				formaRecebimento.setIsControleCredito(rs.getInt("isControleCredito"));
				formaRecebimento.setTipoCartao(rs.getInt("tipoCartao"));
				formaRecebimento.setIsDebitoConta(rs.getInt("isDebitoConta"));
				formaRecebimento.setIsTEF(rs.getInt("isTEF"));
				formaRecebimento.setAdquirentePOS(rs.getInt("adquirentePOS"));
				formaRecebimento.setNumeroSeriePOS(rs.getString("numeroSeriePOS"));
				formaRecebimento.setCodigoNfe(rs.getString("codigoNfe"));
				formaRecebimento.setIsGiftCard(rs.getInt("isGiftCard"));
				formaRecebimento.setIsSolicitarNSUVenda(rs.getInt("isSolicitarNSUVenda"));

				// The Matera account check is called once for every PIX row read.
				if (formaRecebimento.getIsPIX() > 0)
					PixService.verificaContaMatera();
				
				// For isTEF 2, acquirer 1 is checked through Stone and any other acquirer value
				// through VeloSmartPay, which receives the method itself.
				if(formaRecebimento.getIsTEF() == 2) {
					try {
						if(formaRecebimento.getAdquirentePOS() == 1) {
							ConnectStone.verificaIntegracaoStone();
						} else {
							ConnectVeloSmartPay.verificaVeloSmartPayPOS(formaRecebimento, formaRecebimento.getAdquirentePOS());
						}
					} catch(Exception e) {
						// A failed POS check skips only this method; the loop keeps reading the
						// remaining rows.
						continue;
					}
				}
				
				System.out.println("Adicionando forma: " + formaRecebimento.getFormaRecebimento());
				
				lista.add(formaRecebimento);
			}

			return lista;
		} catch (Exception e) {
			VeloLog.logErro("Erro ao listar formas de recebimento", e);
			e.printStackTrace();
			return null;
		} finally {
			ConexaoManager.fechar(ps, rs, con);
		}
	}

	/**
	 * Método que lista os cartões associados ao recebimento em cartão
	 * 
	 * @param id Id da operadora de cartão
	 * @return Lista de todos os cartões associados à operadora
	 */
	private static List<FormaRecebimento> listarCartoes(int id) {
		// The row counter is reset the same way as in the top-level query. A null tBand is
		// reported as 99. Card rows are matched by their operadoraId and sorted by name.
		String strSql = " SELECT  \r\n"
						+ "	  \r\n"
						+ "	IFNULL(tBand, 99) as tBand, \r\n"
						+ "	formaRecebimento.*,\r\n"
						+ "	(@n := @n+1) as ordem   \r\n"
						+ "	 \r\n"
						+ "	FROM \r\n"
						+ "	 \r\n"
						+ "	formaRecebimento  \r\n"
						+ " ,(SELECT @n := 0) r \r\n"
						+ "	 \r\n"
						+ "	WHERE \r\n"
						+ "	 \r\n"
						+ "	isRecebimento = 1 \r\n"
						+ "	 \r\n"
						+ "	AND \r\n"
						+ "	 \r\n"
						+ "	operadoraId = ? \r\n"
						+ "	 \r\n"
						+ "	ORDER BY \r\n"
						+ "	 \r\n"
						+ "	formaRecebimento";

		// The operator id is bound as the single positional parameter.
		return executarConsultaFormaRecebimento(strSql, id);
	}

	/**
	 * Método que lista as formas de recebimento em débito em conta
	 * 
	 * @return Lista das formas de recebimento em débito em conta
	 */
	private static List<FormaRecebimento> listarDebitoConta() {
		// No company filter applies here, so every receipt-enabled debit-account row is returned.
		String strSql = " SELECT \r\n"
						+ "	*, \r\n"
						+ "	(@n := @n+1) as ordem   FROM\r\n"
						+ "	 \r\n"
						+ "	formaRecebimento   \r\n"
						+ " ,(SELECT @n := 0) r \r\n"
						+ "	WHERE \r\n"
						+ "	 \r\n"
						+ "	isRecebimento = 1 \r\n"
						+ "	 \r\n"
						+ "	AND \r\n"
						+ "	 \r\n"
						+ "	isDebitoConta = 1 \r\n"
						+ "	 \r\n"
						+ "	ORDER BY \r\n"
						+ "	 \r\n"
						+ "	formaRecebimento ";

		return executarConsultaFormaRecebimento(strSql);
	}

	/**
	 * Método que lista as formas de recebimento em boleto
	 * 
	 * @return Lista das formas de recebimento em boleto
	 */
	private static List<FormaRecebimento> listarBoletos() {
		// Unlike the other queries, this one does not filter on isRecebimento. Any positive
		// isBoleto value qualifies.
		String strSql = " SELECT \r\n"
						+ "	*, \r\n"
						+ "	(@n := @n+1) as ordem   FROM\r\n"
						+ "	 \r\n"
						+ "	formaRecebimento   \r\n"
						+ " ,(SELECT @n := 0) r \r\n"
						+ "	WHERE \r\n"
						+ "	 \r\n"
						+ "	isBoleto > 0 \r\n"
						+ "	 \r\n"
						+ "	ORDER BY \r\n"
						+ "	 \r\n"
						+ "	formaRecebimento ";

		return executarConsultaFormaRecebimento(strSql);
	}

	/**
	 * Shared loader for child methods: params bind in order to the ? markers, starting at index 1.
	 * Each row is mapped with the shorter column set used for card, debit and boleto entries.
	 */
	private static List<FormaRecebimento> executarConsultaFormaRecebimento(String strSql, Object... params) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<FormaRecebimento> lista = new ArrayList<>();

		try {
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			VeloLog.logSql(ps);
			rs = ps.executeQuery();

			while (rs.next()) {
				// Each child row triggers its own listarPrazos call, which opens a further
				// connection per row.
				FormaRecebimento formaRecebimento = new FormaRecebimento(rs.getInt("formaRecebimentoId"),
						rs.getString("formaRecebimento"), rs.getInt("isRecebimento"), rs.getBigDecimal("taxaOperacao"),
						rs.getInt("creditoEm"), rs.getString("tBand"), rs.getInt("isQuitarParcela"),
						rs.getInt("tipoCartao"), 2, listarPrazos(rs.getInt("formaRecebimentoId")),
						rs.getInt("operadoraId"), rs.getInt("cadastroCaixaId"), rs.getString("caixa"),
						rs.getInt("carenciaJuros"), rs.getInt("carenciaMulta"), rs.getBigDecimal("multaAtraso"),
						rs.getBigDecimal("jurosAtraso"));

				formaRecebimento.setCodigoNfe(rs.getString("codigoNfe"));
				formaRecebimento.setIsBoleto(rs.getInt("isBoleto"));
				formaRecebimento.setOrdem(rs.getInt("ordem"));
				formaRecebimento.setIsSolicitarNSUVenda(rs.getInt("isSolicitarNSUVenda"));
				
				lista.add(formaRecebimento);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the rows already read are returned, so a partial list can come back where
			// the other loaders return null.
			return lista;
		} finally {
			ConexaoManager.fechar(ps, rs, con);
		}

		return lista;
	}

	/**
	 * Método que lista os prazos de uma forma de recebimento
	 * @param id Id da forma de pagamento
	 * @return Lista de prazos de recebimento da forma de pagamento
	 */
	private static List<PrazoRecebimento> listarPrazos(int id) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		// Only active terms linked to the given method are joined. They are sorted by periodicity
		// type first. Within that, rows with tipoJuros 0 come first and then rows with taxaJuros
		// 0, because a true comparison is 1 and sorts first under DESC. After that come fewer
		// installments, then the name.
		String strSql = "   SELECT   \r\n"
						+ "	 \r\n"
						+ "	pr.* \r\n"
						+ "	 \r\n"
						+ "	,fpr.taxaOperacao \r\n"
						+ "	,(@n := @n+1) as ordem   \r\n"
						+ "	FROM\r\n"
						+ "	 \r\n"
						+ "	prazoRecebimento pr  INNER JOIN \r\n"
						+ " formaprazorecebimento fpr ON fpr.prazoRecebimentoId = pr.prazoRecebimentoId \r\n"
						+ "	,(SELECT @n := 0) r \r\n"
						+ "	WHERE \r\n"
						+ "	  \r\n"
						+ "	pr.isAtivo = 1 \r\n"
						+ "	AND fpr.formaRecebimentoId = ? \r\n"
						+ "	ORDER BY \r\n"
						+ "	tipoPeriodicidade, \r\n"
						+ " tipoJuros = 0 DESC, \r\n"
						+ " taxaJuros = 0 DESC, \r\n"
						+ " numParcelas ASC, \r\n"
						+ "	prazo";

		try {
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setInt(1, id);
			rs = ps.executeQuery();
			List<PrazoRecebimento> lista = new ArrayList<PrazoRecebimento>();

			while (rs.next()) {
				PrazoRecebimento prazoRecebimento = new PrazoRecebimento(rs.getInt("prazoRecebimentoId"),
						rs.getString("prazo"), rs.getInt("isPrimeiraProgramada"), rs.getInt("prazoPrimeira"),
						rs.getInt("numParcelas"), rs.getString("periodicidade"),
						rs.getInt("tipoPeriodicidade"), rs.getInt("tipoJuros"),
						rs.getBigDecimal("taxaJuros"), rs.getInt("isAtivo"));

				// The operation fee comes from the link table, so the same term can carry a
				// different fee for each receipt method.
				prazoRecebimento.setTaxaOperacao(rs.getBigDecimal("taxaOperacao"));
				prazoRecebimento.setOrdem(rs.getInt("ordem"));

				lista.add(prazoRecebimento);
			}

			return lista;
		} catch (Exception e) {
			VeloLog.logErro("Erro ao listar prazos", e);
			e.printStackTrace();
			// A null here is passed on unchanged as the prazos of the receipt method being built.
			return null;
		} finally {
			ConexaoManager.fechar(ps, rs, con);
		}
	}

}
