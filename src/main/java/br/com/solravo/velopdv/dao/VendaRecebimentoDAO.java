package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.FormaRecebimento;
import br.com.solravo.velopdv.model.PrazoRecebimento;
import br.com.solravo.velopdv.model.VendaRecebimento;
import br.com.solravo.velopdv.util.UUIDUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads and writes the payment lines of a sale in the vendaRecebimento table, each method opening
 * its own local connection and closing it in finally.
 */
public class VendaRecebimentoDAO {
	
	private static final Logger LOGGER = LogManager.getLogger(VendaRecebimentoDAO.class);
	
	/**
	 * Inserts one payment line for the given sale and reports success as a boolean; a SQLException
	 * is printed and turns into false rather than being thrown, so callers must check the result.
	 */
	public static boolean gravarVendaRecebimentoVenda(VendaRecebimento recebimento, String vendaUnicoId, int indiceRecebimento) {
		
		Connection con = null;
		PreparedStatement ps = null;
		String strSql = ""
				+ "INSERT INTO vendaRecebimento "
				+ " ( "
				+ "	valorRecebido, "
				+ "	valorRecebimento, "
				+ "	formaRecebimentoId, "
				+ "	caixaAberturaUnicoId, "
				+ "	prazoRecebimentoId, "
				+ "	vendaUnicoId, "
				+ "	numIndice, "
				+ "    numeroTransacao, "
				+ "    codBandeira, "
				+ "    cnpjCredenciadora, "
				+ "    codNF, "
				+ "    vendaRecebimentoUUID,  "
				+ "    binCartao,  "
				+ "    ultimosDigitosCartao"
				+ ") "
				+ "	VALUES"
				+ "	(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
		
		
		
		
		
		
		try {
			
			// The connection is local only; ps and con stay null if this throws, and the finally
			// block receives them as they are.
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);

			ps.setBigDecimal(1, recebimento.getValorRecebido());
			ps.setBigDecimal(2, recebimento.getValorRecebimento());
			// Forma and prazo must both be set on the payment, or the getters chained here throw a
			// NullPointerException that the SQLException catch does not handle.
			ps.setInt(3, recebimento.getFormaRecebimento().getFormaRecebimentoId());
			// Every line is tied to the currently open cash session held in Global.caixaAbertura,
			// so that session must exist before any payment is saved.
			ps.setString(4, Global.caixaAbertura.getCaixaAberturaUnicoId());
			ps.setInt(5, recebimento.getPrazoRecebimento().getPrazoRecebimentoId());
			ps.setString(6, vendaUnicoId);
			ps.setInt(7, indiceRecebimento);
			ps.setString(8, recebimento.getNumeroTransacao());
			ps.setString(9, recebimento.getFormaRecebimento().gettBand());
			ps.setString(10, recebimento.getCnpjCredenciadora());
			ps.setString(11, recebimento.getFormaRecebimento().getCodigoNfe());
			// The UUID is produced by the payment object itself and stored as raw bytes; the
			// reader converts it back with bytesToUUID.
			ps.setBytes(12, UUIDUtil.UUIDToBytes(recebimento.gerarUUID()));
			ps.setString(13, recebimento.getFormaRecebimento().getBin());
			ps.setString(14, recebimento.getFormaRecebimento().getEmbosso());
			
			
			// Logs the prepared statement, including the bound card and transaction values, at
			// info level.
			LOGGER.info(ps);
			
			ps.execute();
			return true;

		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}finally {
			ConexaoManager.fechar(ps, con);
		}
		
		
		
	}
	
	
	/**
	 * Loads the non-cancelled payment lines of one sale; returns an empty list when none match but
	 * null on a SQLException, so callers must handle both cases.
	 */
	public static List<VendaRecebimento> getVendaRecebimentoByVendaId(String vendaUnicoId) {
		
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		VendaRecebimento vr = null;
		List<VendaRecebimento> ret = new ArrayList<>();
		
		
		
		// IFNULL and IF supply defaults in the query itself: a missing or empty codBandeira comes
		// back as '99', a null codNF as '01', and null nsu, prazo or cnpjCredenciadora as empty
		// strings. The LEFT JOIN keeps lines whose prazo has no match, while the INNER JOIN drops
		// lines without a valid forma.
		String strSql = 
				"SELECT "
				+ "      vr.vendaRecebimentoId, "
				+ "     vr.valorRecebimento, "
				+ "     vr.isCancelado, "
				+ "     vr.formaRecebimentoId, "
				+ "     vr.prazoRecebimentoId, "
				+ "     vr.valorRecebido, "
				+ "     vr.isTipo, "
				+ "     vr.numIndice, "
				+ "     fr.formaRecebimento, "
				+ "     fr.codigoNfe,"
				+ "     IFNULL(pr.prazo,'') as prazo,"
				+ "     fr.operadoraId, "
				+ "     fr.tipoCartao, "
				+ "     fr.isDebitoConta, "
				+ "     fr.cadastroCaixaId, "
				+ "     fr.isTef,"
				+ "     IFNULL(vr.numeroTransacao,'') as nsu, "
				+ "     IF(vr.codBandeira IS NULL OR vr.codBandeira = '','99', vr.codBandeira) as codBandeira, "
				+ "     IFNULL(vr.cnpjCredenciadora,'') as cnpjCredenciadora, "
				+ "     IFNULL(vr.codNF,'01') as codNF, "
				+ "     vr.vendaRecebimentoUUID, "
				+ "     fr.isSolicitarNSUVenda, "
				+ "     vr.numeroTransacao, "
				+ "     vr.binCartao, "
				+ "     vr.ultimosDigitosCartao "
				+ " FROM "
				+ "     vendarecebimento vr "
				+ " INNER JOIN"
				+ "     formaRecebimento fr ON vr.formaRecebimentoId = fr.formaRecebimentoId "
				+ " LEFT JOIN"
				+ "     prazoRecebimento pr ON vr.prazoRecebimentoId = pr.prazoRecebimentoId "
				+ " WHERE "
				+ "     vr.vendaUnicoId = ? "
				+ " AND "
				+ "     vr.isCancelado = 0 ";
		
		
		
		
		try {
			
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			ps.setString(1, vendaUnicoId);
			rs = ps.executeQuery();
			
			while(rs.next()) {
				 vr = new VendaRecebimento();
				 vr.setVendaRecebimentoId(rs.getInt("vendaRecebimentoId"));
				 vr.setValorRecebido(rs.getBigDecimal("valorRecebido"));
				 vr.setValorRecebimento(rs.getBigDecimal("valorRecebimento"));
				 vr.setVendaUnicoId(vendaUnicoId);
				 vr.setIsCancelado(rs.getInt("isCancelado"));
				 // prazo is never null here because of the IFNULL in the query, even when the LEFT
				 // JOIN found no prazo row.
				 vr.setPrazoRecebimento(new PrazoRecebimento(rs.getInt("prazoRecebimentoId"), rs.getString("prazo")));
				 vr.setFormaRecebimento(new FormaRecebimento(
						 										rs.getInt("formaRecebimentoId"),
						 										rs.getString("formaRecebimento"),
						 										rs.getString("codigoNfe"),
						 										rs.getInt("operadoraId"),
						 										rs.getInt("tipoCartao"),
						 										rs.getInt("isDebitoConta"),
						 										rs.getInt("cadastroCaixaId")
						 ));
				
				 vr.setIsTipo(rs.getInt("isTipo"));
				 vr.setNumIndice(rs.getInt("numIndice"));				 
				 vr.getFormaRecebimento().setIsTEF(rs.getInt("isTEF"));
				 
					 // These overwrite the values set by the FormaRecebimento constructor, so
					 // codigoNfe ends up as the per-line codNF (or '01') and not the forma's own
					 // code.
					 vr.setNumeroTransacao(rs.getString("nsu"));
					 vr.getFormaRecebimento().settBand(rs.getString("codBandeira"));
					 vr.setCnpjCredenciadora(rs.getString("cnpjCredenciadora"));
					 vr.getFormaRecebimento().setCodigoNfe(rs.getString("codNF"));
					 vr.getFormaRecebimento().setIsSolicitarNSUVenda(rs.getInt("isSolicitarNSUVenda"));
					
				 // Older or incomplete rows may lack a UUID; conversion is skipped then and the
				 // field keeps its default.
				 if(rs.getBytes("vendaRecebimentoUUID") != null)				 
					 vr.setVendaRecebimentoUUID(UUIDUtil.bytesToUUID(rs.getBytes("vendaRecebimentoUUID")));
	 
				 vr.setBinCartao(rs.getString("binCartao"));
				 vr.setUltimosDigitosCartao(rs.getString("ultimosDigitosCartao"));
				 
				 // Runs a further account lookup for each row, using the object already filled in
				 // above, so a sale with many payments makes one extra query per payment.
				 vr.setConta(ContaDAO.carregarContaByVendaRecebimentoId(vr));
				 
				 
				 ret.add(vr);
				
			}
			
			return ret;
			
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}finally {
			// Closes the result set, statement and connection on every path, including after the
			// early return of ret.
			ConexaoManager.fechar(ps, rs, con);
		}		
		
		
		
	}
	
	

}
