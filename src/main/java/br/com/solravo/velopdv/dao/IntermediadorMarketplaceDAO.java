/*
 * Searches the local intermediadorMarketplace table for rows whose identificador or
 * nomeMarketplace matches a text, and maps each row to an IntermediadorMarketplace. The query
 * itself adds a fixed row with id 0 and an empty CNPJ, meaning an operation without an
 * intermediary. That row appears whatever the search text is. Any failure is printed and leaves
 * the rows collected so far.
 */
package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.model.IntermediadorMarketplace;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO de {@link IntermediadorMarketplace}.
*/
public class IntermediadorMarketplaceDAO {

	public List<IntermediadorMarketplace> pesquisaListaIntermediadores(String strTexto, int elevaEmpresaId) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		Connection con = null;
		List<IntermediadorMarketplace> ret = new ArrayList<IntermediadorMarketplace>();

		try {
			// Ordering by isPrincipal = 1 ascending places non-principal rows before principal
			// ones, including the fixed row, and sorts each group by id.
			String strSql = "   SELECT      \r\n"
							+ "	0 as intermediadorMarketplaceId, \r\n"
							+ "	'' as cnpj, \r\n"
							+ "	'Operação sem intermediador (em site ou plataforma própria)' as nomeMarketplace,\r\n"
							+ "	'' as identificador, \r\n"
							+ "	1 as isPrincipal \r\n"
							+ "	\r\n"
							+ "	UNION ALL \r\n"
							+ "	\r\n"
							+ "	SELECT  \r\n"
							+ "	\r\n"
							+ "	intermediadorMarketplaceId, \r\n"
							+ "	cnpj,\r\n"
							+ "	nomeMarketplace, \r\n"
							+ "	identificador, \r\n"
							+ "	isPrincipal\r\n"
							+ "	\r\n"
							+ "	FROM\r\n"
							+ "	intermediadorMarketplace im \r\n"
							+ "	WHERE\r\n"
							+ "	 \r\n"
							+ "	im.identificador LIKE ? || im.nomeMarketplace LIKE ? \r\n"
							+ "	ORDER BY\r\n"
							+ "\r\n"
							+ "	isPrincipal = 1, intermediadorMarketplaceId ";
			
			con = ConexaoManager.getConnexaoLocal();
			ps = con.prepareStatement(strSql);
			// Spaces become wildcards, so mercado livre becomes %mercado%livre% and matches those
			// words in that order with anything between them. The same pattern fills both
			// placeholders. A null strTexto throws here, and the catch then yields an empty list.
			ps.setString(1, "%" + strTexto.replaceAll(" ", "%") + "%");
			ps.setString(2, "%" + strTexto.replaceAll(" ", "%") + "%");
			rs = ps.executeQuery();

			IntermediadorMarketplace tmpPes = null;
			while (rs.next()) {
				tmpPes = new IntermediadorMarketplace();
				tmpPes.setIntermediadorMarketplaceId(rs.getInt("intermediadorMarketplaceId"));
				tmpPes.setCNPJ(rs.getString("cnpj"));
				tmpPes.setNomeMarketplace(rs.getString("nomeMarketplace"));
				tmpPes.setIdentificador(rs.getString("identificador"));

				ret.add(tmpPes);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			ConexaoManager.fechar(ps, rs, con);
		}

		return ret;
	}
}
