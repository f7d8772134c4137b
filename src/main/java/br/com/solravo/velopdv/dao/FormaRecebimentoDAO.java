/*
 * Builds the payment forms the PDV offers, from the local formaRecebimento table.
 * listarFormasRecebimento reads the top-level forms for the current company. Per row, it attaches
 * either terms or a sub-list of card, debit-account or boleto forms, each loaded by its own query
 * through executarConsultaFormaRecebimento or listarPrazos. POS TEF forms (isTEF 2) are kept only
 * if their device check passes: adquirentePOS 1 is checked inline and the others in parallel in
 * carregarSmartPayParalelo. Every query numbers its rows with a MySQL user variable @n, reset in a
 * derived table, and exposes that number as ordem.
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
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class FormaRecebimentoDAO {

	/**
	 * Returns null on any exception, including one thrown by the PIX check. Returns an empty list
	 * when no form qualifies.
	 */
	public static List<FormaRecebimento> listarFormasRecebimento() {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		// Selects top-level receivable forms: no operadoraId, not debit account, not boleto, not
		// caixinha. Operator forms are kept only when the company id appears in the comma list
		// empresasId. For example, empresasId "1,3" and company 3 match through FIND_IN_SET.
		String strSql = "   SELECT "
				+ "      * "
				+ "\t,(@n := @n+1) as ordem "
				+ " FROM "
				+ "     formaRecebimento "
				+ "   ,(SELECT @n := 0) r "
				+ " WHERE "
				+ "     operadoraId = 0 "
				+ " AND "
				+ "     isDebitoConta = 0 "
				+ " AND "
				+ "     isBoleto = 0 "
				+ " AND "
				+ "     isRecebimento = 1 "
				+ " AND "
				+ "     isCaixinha = 0 "
				+ " AND "
				+ "     (isOperadora = 0 || FIND_IN_SET(?, empresasId)) "
				+ "ORDER BY "
				+ "     formaRecebimentoId ";

		try {
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setInt(1, Global.elevaEmpresa.getEmpresaId());
			System.out.println(ps);
			rs = ps.executeQuery();
			List<FormaRecebimento> lista = new ArrayList<>();
			List<FormaRecebimento> formasSmartPayPendentes = new ArrayList<>();

			while (rs.next()) {
				int formaRecebimentoId = rs.getInt("formaRecebimentoId");
				int isOperadora = rs.getInt("isOperadora");
				// Only non-operator forms get terms. The sub-list depends on the row: operator
				// rows get their card forms, id 6 gets debit-account forms, and any other row gets
				// null.
				List<PrazoRecebimento> prazos = isOperadora == 0 ? FormaRecebimentoDAO.listarPrazos(formaRecebimentoId)
						: null;
				List<FormaRecebimento> formaRecebimentoCartao = (isOperadora == 1) ? FormaRecebimentoDAO.listarCartoes(formaRecebimentoId)
						: (formaRecebimentoId == 6) ? FormaRecebimentoDAO.listarDebitoConta() : null;
				// Only id 7 gets the boleto list.
				List<FormaRecebimento> formaRecebimentoBoleto = (formaRecebimentoId == 7) ? FormaRecebimentoDAO.listarBoletos()
						: null;

				FormaRecebimento formaRecebimento = new FormaRecebimento(rs.getInt("formaRecebimentoId"), // formaRecebimentoId
				rs.getString("formaRecebimento"), // formaRecebimento
				rs.getInt("operadoraId"), // operadoraId
				rs.getInt("isOperadora"), // isOperadora
				rs.getInt("carenciaJuros"), // carenciaJuros
				rs.getInt("carenciaMulta"), // carenciaMulta
				rs.getBigDecimal("multaAtraso"), // multaAtraso
				rs.getBigDecimal("jurosAtraso"), // jurosAtraso
				prazos, // prazos
				formaRecebimentoCartao,
				formaRecebimentoBoleto);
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
				formaRecebimento.setCnpjIntegradora(rs.getString("cnpjIntegradora"));

				// Runs the PixService check once per PIX row. Its result is not used here, but any
				// exception it throws ends the whole listing with null.
				if (formaRecebimento.getIsPIX() > 0) {
					PixService.verificaContaMatera();
				}

				// TEF via POS: adquirentes diferentes de Stone são verificados depois, em paralelo.
				// Não conectamos ao POS aqui — a verificação é adiada para paralelo abaixo.
				if (formaRecebimento.getIsTEF() == 2) {
					// Forms with acquirers other than 1 skip the add here. They return only
					// through carregarSmartPayParalelo.
					if (formaRecebimento.getAdquirentePOS() != 1) {
						formasSmartPayPendentes.add(formaRecebimento);
						continue; // será adicionado após verificação paralela
					}
					// Stone tem sua própria lógica de verificação
					try {
						// If this check throws, the form is dropped without logging.
						ConnectStone.verificaIntegracaoStone();
					} catch (Exception e) {
						continue;
					}
				}

				System.out.println("Adicionando forma: " + formaRecebimento.getFormaRecebimento());
				lista.add(formaRecebimento);
			}

			// Verifica todos os SmartPays pendentes em paralelo.
			lista.addAll(carregarSmartPayParalelo(formasSmartPayPendentes));

			// Ordenação ASC por formaRecebimentoId
			lista.sort(Comparator.comparingInt(FormaRecebimento::getFormaRecebimentoId));

			// The list was sorted by id just before this return. Without that sort, the forms
			// verified in parallel would sit at the end, since they are appended after the loop.
			return lista;
		} catch (Exception e) {
			VeloLog.logErro("Erro ao listar formas de recebimento", e);
			e.printStackTrace();
			return null;
		} finally {
			// Runs after the return value is built. The nested helpers have already opened and
			// closed their own connections while this one stayed open.
			ConexaoManager.fechar(ps, rs, con);
		}
	}

	/**
	 * Verifica a conectividade de todos os SmartPays pendentes em paralelo
	 * e retorna apenas os que responderam com sucesso.
	 */
	private static List<FormaRecebimento> carregarSmartPayParalelo(List<FormaRecebimento> formas) {
		// Returns early so no thread pool is created when there is nothing to check.
		if (formas.isEmpty()) return new ArrayList<>();
		// Caps the pool at five threads. For example, eight pending forms run on five threads and
		// three of them wait.
		int parallelism = Math.min(formas.size(), 5);
		// Daemon threads do not keep the JVM alive if a device check hangs.
		ExecutorService pool = Executors.newFixedThreadPool(parallelism, r -> {
			Thread t = new Thread(r, "SmartPayLoader");
			t.setDaemon(true);
			return t;
		});
		try {
			List<CompletableFuture<FormaRecebimento>> futures = formas.stream()
				.map(f -> CompletableFuture.supplyAsync(() -> {
					try {
						// Any exception turns into a null result instead of a failed future. The
						// joins below therefore do not throw for a failed check.
						ConnectVeloSmartPay.verificaVeloSmartPayPOS(f, f.getAdquirentePOS());
						return f; // conectou com sucesso
					} catch (Exception e) {
						return null; // falha na verificação — exclui silenciosamente
					}
				}, pool))
				.collect(Collectors.toList());
			CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();
			// Results keep the input order, not the order in which checks finished. The nulls from
			// failed checks are removed.
			return futures.stream()
				.map(CompletableFuture::join)
				.filter(Objects::nonNull)
				.peek(f -> System.out.println("Adicionando forma: " + f.getFormaRecebimento()))
				.collect(Collectors.toList());
		} finally {
			// Every task has already been joined, so shutdown only releases the threads.
			pool.shutdown();
		}
	}

	/**
	 * Card forms of one operator, ordered by name. A null tBand is returned as "99".
	 */
	private static List<FormaRecebimento> listarCartoes(int id) {
		String strSql = " SELECT "
				+ "     IFNULL(tBand, 99) as tBand, "
				+ "     formaRecebimento.*, "
				+ "\t(@n := @n+1) as ordem "
				+ " FROM "
				+ "     formaRecebimento "
				+ "    ,(SELECT @n := 0) r "
				+ " WHERE "
				+ "     isRecebimento = 1 "
				+ " AND "
				+ "     operadoraId = ? "
				+ " ORDER BY "
				+ "     formaRecebimento ";
		return executarConsultaFormaRecebimento(strSql, id);
	}

	/**
	 * Every receivable form flagged as debit account, ordered by name.
	 */
	private static List<FormaRecebimento> listarDebitoConta() {
		String strSql = " SELECT "
				+ "     *, "
				+ "\t(@n := @n+1) as ordem "
				+ " FROM "
				+ "     formaRecebimento "
				+ "   ,(SELECT @n := 0) r "
				+ " WHERE "
				+ "     isRecebimento = 1 "
				+ " AND "
				+ "     isDebitoConta = 1 "
				+ " ORDER BY "
				+ "     formaRecebimento ";
		return executarConsultaFormaRecebimento(strSql);
	}

	/**
	 * Every form with isBoleto above zero, ordered by name.
	 */
	private static List<FormaRecebimento> listarBoletos() {
		String strSql = " SELECT "
				+ "     *, "
				+ "\t(@n := @n+1) as ordem "
				+ " FROM "
				+ "     formaRecebimento "
				+ "   ,(SELECT @n := 0) r "
				+ " WHERE "
				+ "     isBoleto > 0 "
				+ " ORDER BY "
				+ "     formaRecebimento ";
		return executarConsultaFormaRecebimento(strSql);
	}

	/**
	 * Binds params in order, 1-based, with setObject. For each row it calls listarPrazos, which
	 * opens another connection while this one is still open. On error it only prints the trace and
	 * returns the rows read so far.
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
				FormaRecebimento formaRecebimento = new FormaRecebimento(
						rs.getInt("formaRecebimentoId"),
						rs.getString("formaRecebimento"),
						rs.getInt("isRecebimento"),
						rs.getBigDecimal("taxaOperacao"),
						rs.getInt("creditoEm"),
						rs.getString("tBand"),
						rs.getInt("isQuitarParcela"),
						rs.getInt("tipoCartao"),
						2,
						FormaRecebimentoDAO.listarPrazos(rs.getInt("formaRecebimentoId")),
						rs.getInt("operadoraId"),
						rs.getInt("cadastroCaixaId"),
						rs.getString("caixa"),
						rs.getInt("carenciaJuros"),
						rs.getInt("carenciaMulta"),
						rs.getBigDecimal("multaAtraso"),
						rs.getBigDecimal("jurosAtraso"));
				formaRecebimento.setCodigoNfe(rs.getString("codigoNfe"));
				formaRecebimento.setIsBoleto(rs.getInt("isBoleto"));
				formaRecebimento.setOrdem(rs.getInt("ordem"));
				formaRecebimento.setIsSolicitarNSUVenda(rs.getInt("isSolicitarNSUVenda"));
				lista.add(formaRecebimento);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			ConexaoManager.fechar(
				ps,
				rs,
				con
			);
		}
		return lista;
	}

	/**
	 * Loads the active terms linked to a form, with the rate stored on that link. The ORDER BY
	 * groups terms by periodicity. Within a group, the boolean DESC keys put tipoJuros 0 and
	 * taxaJuros 0 first, followed by fewer installments and then the prazo text.
	 */
	private static List<PrazoRecebimento> listarPrazos(int id) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		String strSql = "   SELECT "
				+ "      pr.* "
				+ "     ,fpr.taxaOperacao "
				+ "\t,(@n := @n+1) as ordem "
				+ " FROM "
				+ "     prazoRecebimento pr "
				+ " INNER JOIN "
				+ "     formaprazorecebimento fpr ON fpr.prazoRecebimentoId = pr.prazoRecebimentoId "
				+ "   ,(SELECT @n := 0) r "
				+ " WHERE "
				+ "     pr.isAtivo = 1 "
				+ " AND "
				+ "     fpr.formaRecebimentoId = ? "
				+ " ORDER BY "
				+ "     tipoPeriodicidade, tipoJuros = 0 DESC, taxaJuros = 0 DESC, numParcelas ASC, prazo ";
		try {
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setInt(1, id);
			rs = ps.executeQuery();
			List<PrazoRecebimento> lista = new ArrayList<>();
			while (rs.next()) {
				PrazoRecebimento prazoRecebimento = new PrazoRecebimento(rs.getInt("prazoRecebimentoId"),
						rs.getString("prazo"),
						rs.getInt("isPrimeiraProgramada"),
						rs.getInt("prazoPrimeira"),
						rs.getInt("numParcelas"),
						rs.getString("periodicidade"),
						rs.getInt("tipoPeriodicidade"),
						rs.getInt("tipoJuros"),
						rs.getBigDecimal("taxaJuros"),
						rs.getInt("isAtivo"));
				prazoRecebimento.setTaxaOperacao(rs.getBigDecimal("taxaOperacao"));
				prazoRecebimento.setOrdem(rs.getInt("ordem"));
				lista.add(prazoRecebimento);
			}
			return lista;
		} catch (Exception e) {
			VeloLog.logErro("Erro ao listar prazos", e);
			e.printStackTrace();
		}
		finally {
			ConexaoManager.fechar(
				ps,
				rs,
				con
			);
		}
		// Reached only after an exception, so a form's prazos list may be null.
		return null;
	}

}
