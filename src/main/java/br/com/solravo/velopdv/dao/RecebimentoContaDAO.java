/*
 * Records receipts of accounts receivable in the local database and keeps their text unique ids in
 * step with the online database. gravarFormasRecebimento inserts one contapacotepagamento row for
 * each payment form, reads the generated key and turns it into an id of the form key + "." + PDV
 * id. It writes that id back with atualizaContaPacotePagamentoUnicoId, then calls
 * gravarParcelasRecebimento to insert the contapagamento rows that point at it. Amounts, the
 * cash-register opening, the user, the PDV and the account being paid all come from shared state
 * in Global. The two corrige methods later swap the local id for the online one in both tables.
 */
package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.ContaParcela;
import br.com.solravo.velopdv.model.VendaRecebimento;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecebimentoContaDAO {
	
	// --------------------
	// ----------- CONTA A RECEBER
	// --------------------
	
	public static String gravarFormasRecebimento(List<VendaRecebimento> recebimentos) {
			// Holds the id of the last package written, so only the last payment form's id reaches
			// the caller; an empty list returns "" and any failure returns "" at once.
			String ret = "";
		for(VendaRecebimento vr: recebimentos){
			Connection con = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
	
			int contaPacotePagamentoUnicoId = 0;
			String contaPacotePagamentoUnicoIdPdv = "";
			
			final String strSql = ""
					+ " INSERT INTO contapacotepagamento"
					+ "("
					+ "			contaPacotePagamentoUnicoId, "
					+ "			valor, "
					+ "			valorTaxaCartao, "
					+ "			isCompensado, "
					+ "			dataCompensado, "
					+ "			horaCompensado, "
					+ "			dataPacote, "
					+ "			horaPacote, "
					+ "			dataVencimento, "
					+ "			caixaAberturaUnicoId, "
					+ "			formaRecebimentoId,"
					+ "			cadastroCaixaId, "
                    + "                valorJuros"
					+ ")"
					+ "		VALUES"
					+ "("
					+ "			'', "
					+ "			?, "
					+ "			?, "
					+ "			?, "
					+ "			?, "
					+ "			?, "
					+ "			CURDATE(), "
					+ "			CURTIME(),"
					+ "			?,"
					+ "			?, "
					+ "			?, "
					+ "			?, "
					+ "                 ? "
					+ ")";

			try {
				con = ConexaoManager.getConnexaoLocal();
				ps = con.prepareStatement(strSql, Statement.RETURN_GENERATED_KEYS);
				ps.setBigDecimal(1, vr.getValorRecebido());
				ps.setBigDecimal(2, vr.getValorTaxaCartao());
				// The package is marked as compensated right away, which is why the compensation
				// date and time are "now".
				ps.setInt(3, 1);
				ps.setString(4, Global.gravaData.format(new Date())); 
				ps.setString(5, Global.gravaHora.format(new Date())); 
				ps.setString(6, Global.gravaData.format(new Date())); 
				// Needs an open cash register and a logged-in user in Global; a null there throws
				// inside the try and the method returns "".
				ps.setString(7, Global.caixaAbertura.getCaixaAberturaUnicoId());
				ps.setInt(8, vr.getFormaRecebimento().getFormaRecebimentoId());
				ps.setInt(9, Global.usuarioConectado.getCadastroCaixaId());
                ps.setBigDecimal(10, vr.getValorJuros());

				VeloLog.logSql(ps);
				ps.executeUpdate();
				
				// The key is readable only because the statement was prepared with
				// RETURN_GENERATED_KEYS.
				rs = ps.getGeneratedKeys();
				
				// Example: generated key 57 on PDV 3 gives the id "57.3", written to the row and
				// used by its installments.
				if (rs.next()) {
					contaPacotePagamentoUnicoId = rs.getInt(1);
					contaPacotePagamentoUnicoIdPdv = contaPacotePagamentoUnicoId + "." + Global.elevaPDV.getElevaPdvId();
					// atualizaContaPacotePagamentoUnicoId rethrows database errors as
					// RuntimeException, which the catch below turns into a "" result.
					RecebimentoContaDAO.atualizaContaPacotePagamentoUnicoId(contaPacotePagamentoUnicoId, contaPacotePagamentoUnicoIdPdv);
					// On failure the package rows already inserted stay in the table; nothing in
					// this method deletes them.
					if (!RecebimentoContaDAO.gravarParcelasRecebimento(contaPacotePagamentoUnicoIdPdv, vr)) {
						return "";
					}
					ret = contaPacotePagamentoUnicoIdPdv;
				}
				
	
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			} finally {
				// Runs on the early returns too, so every iteration's statement and connection get
				// closed.
				ConexaoManager.fechar(ps, rs, con);
			}
		}
		
		return ret;
	}
	
	/**
	 * Inserts one contapagamento row for each installment of Global.contaRecebimento, all tagged
	 * with vr's payment form and the given package id, with the amounts split by the installment's
	 * own calculation methods; it stops at the first error and returns false, keeping rows already
	 * written.
	 */
	public static boolean gravarParcelasRecebimento(String contaPacotePagamentoUnicoIdPdv, VendaRecebimento vr){
		
		for(ContaParcela cp: Global.contaRecebimento.getParcelas()){
			Connection con = null;
			PreparedStatement ps = null;
			
			final String strSql = ""
					+ " INSERT INTO contapagamento"
					+ "("
					+ "			contaParcelaUnicoId, "
					+ "			formaRecebimentoId, "
					+ "			elevaUsuarioId, "
					+ "			valor, "
					+ "			dataPagamento, "
					+ "			horaPagamento, "
					+ "			contaPacotePagamentoUnicoId, "
					+ "			valorDesconto, "
					+ "			valorJuros,"
                    + "                      cadastroCaixaId  "
					+ ")"
					+ "		VALUES"
					+ "("
					+ "			?, "
					+ "			?, "
					+ "			?, "
					+ "			?, "
					+ "			CURDATE(), "
					+ "			CURTIME(),"
					+ "			?, "
					+ "			?, "
					+ "			?,"
                    + "                      ?)";

			try {
				con = ConexaoManager.getConnexaoLocal();
				ps = con.prepareStatement(strSql, Statement.RETURN_GENERATED_KEYS);
				ps.setString(1, cp.getContaParcelaUnicoId());
				ps.setInt(2, vr.getFormaRecebimento().getFormaRecebimentoId());
				ps.setInt(3, Global.usuarioConectado.getUsuarioId());
				// The paid value is derived from the account's full total and the amount received
				// with this payment form.
				ps.setBigDecimal(4, cp.calculaValorPagoParcela(Global.contaRecebimento.getValorTotal(), vr.getValorRecebido()));
				ps.setString(5, contaPacotePagamentoUnicoIdPdv);
				// Unlike the paid value and the interest, the discount share is based on the total
				// minus the closing discount (descontoFinalizacao).
				ps.setBigDecimal(6, cp.calculaValorDescontoParcela(Global.contaRecebimento.getValorTotal().subtract(Global.contaRecebimento.getDescontoFinalizacao()), vr.getValorRecebido()));
				ps.setBigDecimal(7, cp.calculaValorJurosParcela(Global.contaRecebimento.getValorTotal(), vr.getValorRecebido()));
				ps.setInt(8, cp.getPessoaId());
				
				VeloLog.logSql(ps);
				ps.execute();
	
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				ConexaoManager.fechar(ps, null, con);
			}
		}
		
		return true;
	}
	
	/**
	 * Sets the text unique id on the row found by its numeric key, wrapping SQL errors in a
	 * RuntimeException so the caller's catch sees the failure.
	 */
	public static void atualizaContaPacotePagamentoUnicoId(int contaPagamentoId, String contaPagamentoUnicoId) {
		
		Connection con = null;
		PreparedStatement ps = null;
		final String strSql = ""
				+ " UPDATE "
				+ "		 contapacotepagamento "
				+ "       SET "
				+ "		 contaPacotePagamentoUnicoId = ?"
				+ "	  WHERE "
				+ "		 contaPacotePagamentoId = ?; ";
		
		try{
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setString(1, contaPagamentoUnicoId);
			ps.setInt(2, contaPagamentoId);
			
			ps.executeUpdate();
		}catch(SQLException e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}finally{
			ConexaoManager.fechar(ps, null, con);
		}
		
	}
	
	/**
	 * Returns the unique ids of the qtd rows with the highest numeric key, newest first ("ORDER BY
	 * 1" sorts by the first selected column); on an SQL error it prints the trace and returns what
	 * was read so far.
	 */
	public static List<String> capturaUltimosContaPacotePagamento(int qtd){
		List<String> ids = new ArrayList<>();
		
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		final String strSql = ""
				+ " SELECT  "
				+ "		 contapacotepagamentoid, contapacotepagamentounicoid "
				+ "       FROM "
				+ "		 contaPacotePagamento "
				+ "	  ORDER BY "
				+ "		 1 DESC LIMIT ?; ";
		
		try{
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setInt(1, qtd);
			
			rs = ps.executeQuery();
			
			while(rs.next()){
				ids.add(rs.getString("contapacotepagamentounicoid"));
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			ConexaoManager.fechar(ps, null, con);
		}
		return ids;
		
	}
	
	/**
	 * Replaces a local unique id with the one assigned online;
	 * corrigeContaPagamentoFromBancoOnline must get the same pair so the payments still match
	 * their package, since they link by this text.
	 */
	public static void corrigeContaPacotePagamentoFromBancoOnline(String unicoIdOnline, String unicoIdLocal){
		Connection con = null;
		PreparedStatement ps = null;
		final String strSql = ""
				+ " UPDATE "
				+ "		 contapacotepagamento "
				+ "       SET "
				+ "		 contaPacotePagamentoUnicoId = ?"
				+ "	  WHERE "
				+ "		 contaPacotePagamentoUnicoId = ?; ";
		
		try{
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setString(1, unicoIdOnline);
			ps.setString(2, unicoIdLocal);
			
			ps.executeUpdate();
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			ConexaoManager.fechar(ps, null, con);
		}
	}
	
	/**
	 * Same id swap for the payment rows that reference a package; errors are only printed and the
	 * caller gets no sign of how many rows changed.
	 */
	public static void corrigeContaPagamentoFromBancoOnline(String unicoIdOnline, String unicoIdLocal){
		Connection con = null;
		PreparedStatement ps = null;
		final String strSql = ""
				+ " UPDATE "
				+ "		 contaPagamento "
				+ "       SET "
				+ "		 contaPacotePagamentoUnicoId = ?"
				+ "	  WHERE "
				+ "		 contaPacotePagamentoUnicoId = ?; ";
		
		try{
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setString(1, unicoIdOnline);
			ps.setString(2, unicoIdLocal);
			
			ps.executeUpdate();
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			ConexaoManager.fechar(ps, null, con);
		}
	}
	
	
}
