/*
 * Saves a certificate to the local database in one call: every existing row in elevacertificado is
 * marked inactive, then the given certificate is inserted as a new row. The company id comes from
 * the global current company, not from the passed object. Errors are logged rather than thrown.
 */
package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.ElevaEmpresaCertificado;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ElevaCertificadoDao {
	
	public static void gravar(ElevaEmpresaCertificado elevaCertificado) {
		Connection con = null;
		PreparedStatement ps = null;
		// Both statements sit in one prepared string and run in a single execute, so placeholders
		// 1 to 11 all belong to the INSERT.
		String strSql = " UPDATE elevaCertificado SET isAtivo = 0;" +
						"   " +
						"    INSERT INTO elevacertificado ( " +
						"				certificado, " +
						"				senha, " +
						"				elevaEmpresaId, " +
						"				isAtivo, " +
						"				dataInicioValidade, " +
						"				dataValidade, " +
						"				nomeArquivo,  " +
						"				ambienteCertificado,"+
						"				isSolicitarSenha,"+
						"				cnpj,"+
						"				modeloCertificado)"+
						"			VALUES"+
						"				(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
		
		try {
			con = ConexaoManager.getConnexaoLocal();
			
			ps = con.prepareStatement(strSql);
			
			// A null certificate is stored as an empty byte stream instead of SQL NULL.
			ps.setBinaryStream(1, new ByteArrayInputStream((elevaCertificado.getCertificado()!=null ? elevaCertificado.getCertificado() : new byte[0])));
			
			ps.setString(2, elevaCertificado.getSenha());
			ps.setInt(3, Global.elevaEmpresa.getEmpresaId());
			ps.setInt(4, elevaCertificado.getIsAtivo());
			// Dates are written as text in the shared Global.gravaData format.
			ps.setString(5, Global.gravaData.format(elevaCertificado.getDataInicioValidade()));
			ps.setString(6, Global.gravaData.format(elevaCertificado.getDataValidade()));
			ps.setString(7, elevaCertificado.getNomeArquivo());
			ps.setInt(8, elevaCertificado.getAmbienteCertificado());
			
			
			ps.setInt(9, elevaCertificado.getIsSolicitarSenha());
			ps.setString(10, elevaCertificado.getCnpj());
			ps.setString(11, elevaCertificado.getModeloCertificado());
			
			ps.execute();
		} catch (SQLException e) {
			VeloLog.logErro("Erro ao atualizar o certificado", e);
			e.printStackTrace();
		} finally {
			ConexaoManager.fechar(ps, con);
		}
	}

}
