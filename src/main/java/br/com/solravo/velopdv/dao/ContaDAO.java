/*
 * Persists and reads the receivable accounts ("conta" rows) created by a sale, using connections
 * from ConexaoManager and context held in Global. gravarConta inserts a row with a blank unique
 * id, reads the generated key, builds the composite id from it and then calls atualizaConta to
 * store that id. The two loaders read rows back only where tipoRegistro is 1, the value
 * gravarConta writes, and attach each account's installments through ContaParcelaDAO. SQL errors
 * are logged and swallowed in every method, so callers get an empty string, an empty list or null
 * instead of an exception.
 */
package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.Conta;
import br.com.solravo.velopdv.model.VendaRecebimento;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO para gerenciar as contas recebiveis geradas.
 */
public class ContaDAO {
	
	/**
	 * Método para gravar a(s) conta(s) geradas.
	 * 
	 * @param recebimento - (VendaRecebimento) Forma de recebimento escolhida.
	 * @param vendaUnicoId - (String) Id unico da venda.
	 * @return - (String) contaUnicoId - retorna o id unico da conta.
	 */
	public static String gravarConta(VendaRecebimento recebimento, String vendaUnicoId){
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		// Stays empty when the insert fails or returns no generated key, and that empty value is
		// what the caller receives.
		String contaUnicoId = "";
		
		// dataEmissao, dataCadastro, dataCompetencia and horaCadastro come from the database clock
		// through CURDATE() and CURTIME(), so only fourteen placeholders are bound below.
		String strSql = "INSERT INTO conta "
				+ "			(contaUnicoId, "
				+ "			registroUnicoId, "
				+ "			tipoRegistro,"
				+ "			elevaEmpresaId, "
				+ "			pessoaId, "
				+ "			descricao, "
				+ "			valor, "
				+ "			isTipo, "
				+ "			dataEmissao, "
				+ "			elevaUsuarioId, "
				+ "			dataCadastro, "
				+ "			horaCadastro, "
				+ "			observacao,"
				+ "			formaRecebimentoId,"
				+ "			cadastroCaixaId,"
				+ "			prazoRecebimentoId,"
				+ "			valorJurosPrazo,"
				+ "			dataCompetencia)"
				+ "	VALUES "
				+ "                    (?, ?, ?, ?, ?, ?, ?, ?, CURDATE(), ?, CURDATE(), CURTIME(), ?, ?, ?, ?, ?, CURDATE());";
		
		try {
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql, Statement.RETURN_GENERATED_KEYS);
			ps.setString(1, "");
			ps.setString(2, vendaUnicoId);
			// tipoRegistro 1 ties the row to a sale, and both loaders filter on this same value to
			// find it again.
			ps.setInt(3, 1);
			// Global.elevaEmpresa, Global.venda with its client, Global.usuarioConectado and
			// Global.elevaPDV must already be set before this method is called.
			ps.setInt(4, Global.elevaEmpresa.getEmpresaId());
			ps.setInt(5, Global.venda.getCliente().getPessoaId());
			ps.setString(6, "Conta gerada através do PDV. Ref. ID: " + vendaUnicoId);
			ps.setBigDecimal(7, recebimento.getValorRecebimento());
			ps.setInt(8, 1);
			ps.setInt(9, Global.usuarioConectado.getUsuarioId());
			ps.setString(10, "");
			ps.setInt(11, recebimento.getFormaRecebimento().getFormaRecebimentoId());
			ps.setInt(12, recebimento.getFormaRecebimento().getCadastroCaixaId());
			ps.setInt(13, recebimento.getPrazoRecebimento().getPrazoRecebimentoId());
			ps.setBigDecimal(14, recebimento.getValorJuros());

			
			ps.execute();
			
			rs = ps.getGeneratedKeys();
			
			if (rs.next()) {
				// Composite id is generatedKey.empresaId.pdvId; for example, key 42 in company 3
				// on PDV 7 gives "42.3.7".
				contaUnicoId = rs.getInt(1) + "." + Global.elevaEmpresa.getEmpresaId() + "." + Global.elevaPDV.getElevaPdvId();
				// atualizaConta opens its own connection, so the insert and this update are
				// separate statements, and a failed update leaves the row with the blank id while
				// this method still returns the composite id.
				atualizaConta(rs.getInt(1), contaUnicoId);
			}
			
			// tratando as parcelas para imprimir o carnê
			if(recebimento.getFormaRecebimento().getFormaRecebimentoId() == 5) {
				// Payment form id 5 queues the account in Global.arrCarneConta for carnê printing;
				// this check runs even when no key was read, in which case the queued Conta
				// carries an empty id.
				Global.arrCarneConta.add(new Conta(recebimento.getValorRecebimento(), contaUnicoId));
			} // fim carnê
			
		} catch (SQLException e) {
			VeloLog.logErro("Erro ao gravar a conta", e);
			e.printStackTrace();
		} finally{
			ConexaoManager.fechar(ps, con);
		}
		// Returned whether or not the insert succeeded, so an empty result is the caller's only
		// sign of failure.
		return contaUnicoId;
	}
	
	/**
	 * Método para atualizar a conta para um id unico contaUnicoId.
	 * 
	 * @param contaId - (int) Id da conta.
	 * @param contaUnicoId - (String) Id unico da conta.
	 */
	public static void atualizaConta(int contaId, String contaUnicoId){
		Connection con = null;
		PreparedStatement ps = null;
		// Keyed by the numeric contaId, the generated key that gravarConta passes in.
		String strSql = " UPDATE conta SET contaUnicoId = ? WHERE contaId = ?;";
		
		try {
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setString(1, contaUnicoId);
			ps.setInt(2, contaId);
			
			ps.execute();
			
		} catch (SQLException e) {
			// Errors are logged only, so gravarConta cannot tell that the update did not happen.
			VeloLog.logErro("Erro ao atualizar o id da conta", e);
			e.printStackTrace();
		} finally{
			ConexaoManager.fechar(ps, con);
		}
	}
	
	/**
	 * Método para carregar as contas pelo id unico da venda.
	 * 
	 * @param vendaUnicoId - (String) Id unico da venda.
	 * @return - (List<Conta>) Retorna uma lista de Conta.
	 */
	public static List<Conta> carregarContaById (String vendaUnicoId) {
		
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		// Starts empty and is returned as is when no rows match or the query fails.
		List<Conta> contas = new ArrayList<Conta>();
		
		String strSql = "SELECT "
				+ "	contaUnicoId, "
				+ "	registroUnicoId, "
				+ "	tipoRegistro, "
				+ "	elevaEmpresaId, "
				+ "	pessoaId, "
				+ "	descricao, "
				+ "	valor, "
				+ "	isTipo, "
				+ "	dataEmissao, "
				+ "	elevaUsuarioId, "
				+ "	dataCadastro, "
				+ "	horaCadastro, "
				+ "	isTipoParcelamento, "
				+ "	observacao, "
				+ "	formaRecebimentoId, "
				+ "	cadastroCaixaId, "
				+ "	prazoRecebimentoId, "
				+ "	valorJurosPrazo, "
				+ "	dataCompetencia, "
				+ "	cartaoCaixaId "
				+ "	FROM "
				+ "         conta "
				+ "     WHERE "
				+ "         registroUnicoId = ? "
				+ "     AND "
				+ "         tipoRegistro = 1 ";
		
		try {
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			// Matches registroUnicoId, the column gravarConta fills with the sale's unique id.
			ps.setString(1, vendaUnicoId);
			
			rs = ps.executeQuery();
			
			while (rs.next()) {
				
				Conta tmpConta = new Conta();
				
				tmpConta.setContaUnicoId(rs.getString("contaUnicoId"));
				tmpConta.setRegistroUnicoId(rs.getString("registroUnicoId"));
				tmpConta.setTipoRegistro(rs.getInt("tipoRegistro"));
				tmpConta.setElevaEmpresaId(rs.getInt("elevaEmpresaId"));
				tmpConta.setPessoaId(rs.getInt("pessoaId"));
				tmpConta.setDescricao(rs.getString("descricao"));
				tmpConta.setValor(rs.getBigDecimal("valor"));
				tmpConta.setIsTipo(rs.getInt("isTipo"));
				tmpConta.setDataEmissao(rs.getString("dataEmissao"));
				tmpConta.setElevaUsuarioId(rs.getInt("elevaUsuarioId"));
				tmpConta.setDataCadastro(rs.getString("dataCadastro"));
				tmpConta.setHoraCadastro(rs.getString("horaCadastro"));
				tmpConta.setIsTipoParcelamento(rs.getInt("isTipoParcelamento"));
				tmpConta.setObservacao(rs.getString("observacao"));
				tmpConta.setFormaRecebimentoId(rs.getInt("formaRecebimentoId"));
				tmpConta.setCadastroCaixaId(rs.getInt("cadastroCaixaId"));
				tmpConta.setPrazoRecebimentoId(rs.getInt("prazoRecebimentoId"));
				tmpConta.setValorJurosPrazo(rs.getBigDecimal("valorJurosPrazo"));
				tmpConta.setDataCompetencia(rs.getString("dataCompetencia"));
				tmpConta.setCartaoCaixaId(rs.getInt("cartaoCaixaId"));
				// Each row triggers a further query for its installments, keyed by the composite
				// contaUnicoId, so one sale with three accounts costs four queries.
				tmpConta.setContaParcela(ContaParcelaDAO.carregarParcelaContaById(tmpConta.getContaUnicoId()));
				
				contas.add(tmpConta);
			}
			
		} catch (SQLException e) {
			VeloLog.logErro("Erro ao carregar as contas da venda", e);
			e.printStackTrace();
		} finally {
			ConexaoManager.fechar(ps, con);
		}
		return contas;
	}

	/**
	 * Método para carregar a conta por forma de recebimento.
	 * 
	 * @param vendaRecebimento - (VendaRecebimento) Da venda efetuado.
	 * @return - (Conta) Retorna o objeto conta.
	 */
	public static Conta carregarContaByVendaRecebimentoId (VendaRecebimento vendaRecebimento) {

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		// Stays null when no row matches or the query throws.
		Conta tmpConta = null;
		
		String strSql = "SELECT "
				+ "	contaUnicoId, "
				+ "	registroUnicoId, "
				+ "	tipoRegistro, "
				+ "	elevaEmpresaId, "
				+ "	pessoaId, "
				+ "	descricao, "
				+ "	valor, "
				+ "	isTipo, "
				+ "	dataEmissao, "
				+ "	elevaUsuarioId, "
				+ "	dataCadastro, "
				+ "	horaCadastro, "
				+ "	isTipoParcelamento, "
				+ "	observacao, "
				+ "	formaRecebimentoId, "
				+ "	cadastroCaixaId, "
				+ "	prazoRecebimentoId, "
				+ "	valorJurosPrazo, "
				+ "	dataCompetencia, "
				+ "	cartaoCaixaId "
				+ "	FROM "
				+ "         conta "
				+ "     WHERE "
				+ "         registroUnicoId = ? "
				+ "     AND "
				+ "         formaRecebimentoId = ? "
				+ "     AND "
				+ "         prazoRecebimentoId = ? "
				+ "     AND "
				+ "         tipoRegistro = 1 ";
		
		try {
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			// All three filters come from the recebimento: the sale id, the payment form and the
			// payment term, plus tipoRegistro 1.
			ps.setString(1, vendaRecebimento.getVendaUnicoId());
			ps.setInt(2, vendaRecebimento.getFormaRecebimento().getFormaRecebimentoId());
			ps.setInt(3, vendaRecebimento.getPrazoRecebimento().getPrazoRecebimentoId());
			
			// The bound statement is logged before it runs.
			VeloLog.logSql(ps);
			rs = ps.executeQuery();

			// Only the first matching row is read; any further rows with the same sale, form and
			// term are ignored.
			if (rs.next()) {
				
				tmpConta = new Conta();
				tmpConta.setContaUnicoId(rs.getString("contaUnicoId"));
				tmpConta.setRegistroUnicoId(rs.getString("registroUnicoId"));
				tmpConta.setTipoRegistro(rs.getInt("tipoRegistro"));
				tmpConta.setElevaEmpresaId(rs.getInt("elevaEmpresaId"));
				tmpConta.setPessoaId(rs.getInt("pessoaId"));
				tmpConta.setDescricao(rs.getString("descricao"));
				tmpConta.setValor(rs.getBigDecimal("valor"));
				tmpConta.setIsTipo(rs.getInt("isTipo"));
				tmpConta.setDataEmissao(rs.getString("dataEmissao"));
				tmpConta.setElevaUsuarioId(rs.getInt("elevaUsuarioId"));
				tmpConta.setDataCadastro(rs.getString("dataCadastro"));
				tmpConta.setHoraCadastro(rs.getString("horaCadastro"));
				tmpConta.setIsTipoParcelamento(rs.getInt("isTipoParcelamento"));
				tmpConta.setObservacao(rs.getString("observacao"));
				tmpConta.setFormaRecebimentoId(rs.getInt("formaRecebimentoId"));
				tmpConta.setCadastroCaixaId(rs.getInt("cadastroCaixaId"));
				tmpConta.setPrazoRecebimentoId(rs.getInt("prazoRecebimentoId"));
				tmpConta.setValorJurosPrazo(rs.getBigDecimal("valorJurosPrazo"));
				tmpConta.setDataCompetencia(rs.getString("dataCompetencia"));
				tmpConta.setCartaoCaixaId(rs.getInt("cartaoCaixaId"));
				// Revenue category and cost center are not read from the row; they are copied from
				// the current Global values.
				tmpConta.setCategoriaReceita(Global.categoriaReceita);
				tmpConta.setCategoriaReceitaId(Global.categoriaReceitaId);
				tmpConta.setCentroCusto(Global.centroCusto);
				tmpConta.setCentroCustoId(Global.centroCustoId);
				tmpConta.setContaParcela(ContaParcelaDAO.carregarParcelaContaById(tmpConta.getContaUnicoId()));
				
			}
		} catch (SQLException e) {
			VeloLog.logErro("Erro ao carregar a conta por forma de recebimento", e);
			e.printStackTrace();
		} finally {
			ConexaoManager.fechar(ps, con);
		}
		// Null tells the caller that no account exists for this sale, payment form and term, or
		// that the query failed.
		return tmpConta;
	}
}
