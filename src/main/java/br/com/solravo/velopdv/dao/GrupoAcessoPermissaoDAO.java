package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.log.VeloLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Acesso às permissões de um grupo de acesso por função do PDV (tabela
 * {@code elevagrupoacessopermissaopdv}).
 *
 * <p>A chave é o id da função (elevaModuloPdvId) + id do grupo de acesso
 * (elevaGrupoAcessoId), e o campo {@code permissao} indica se a função está
 * LIBERADA (1) ou BLOQUEADA (0).</p>
 *
 * <p>Função sem linha com {@code permissao = 0} é considerada permitida.</p>
 */
public class GrupoAcessoPermissaoDAO {

	/** Grupo Administrador sempre libera tudo. */
	private static final int GRUPO_ADMINISTRADOR = 1;

	private GrupoAcessoPermissaoDAO() {
	}

	/**
	 * Cria a tabela {@code elevagrupoacessopermissaopdv} no banco local, se
	 * ainda não existir.
	 */
	public static void criarTabelaSeNaoExistir() {
		String strSql = " CREATE TABLE IF NOT EXISTS elevagrupoacessopermissaopdv ( " +
				"    elevaModuloPdvId   INT        NOT NULL,  " +
				"    elevaGrupoAcessoId INT        NOT NULL,  " +
				"    permissao          TINYINT(1) NOT NULL DEFAULT 0,  " +
				"    PRIMARY KEY (elevaModuloPdvId, elevaGrupoAcessoId)  " +
				")";

		try (Connection con = ConexaoManager.getConnexaoLocal();
				PreparedStatement ps = con.prepareStatement(strSql)) {
			ps.execute();
		} catch (Exception ex) {
			VeloLog.logErro("Erro ao criar tabela elevagrupoacessopermissaopdv", ex);
		}
	}

	/**
	 * Carrega o conjunto de ids de função BLOQUEADOS para o grupo informado
	 * (linhas com {@code permissao = 0}).
	 *
	 * <p>Funções fora desse conjunto são consideradas liberadas por padrão.
	 * Grupo Administrador (1) ou id ≤ 0 retorna vazio (libera tudo).</p>
	 *
	 * @param grupoAcessoId id do grupo de acesso do usuário (elevaGrupoAcessoId)
	 * @return funções bloqueadas; vazio se nenhuma / grupo Administrador / falha
	 */
	public static Set<Integer> carregarFuncoesBloqueadas(int grupoAcessoId) {
		if (grupoAcessoId <= GRUPO_ADMINISTRADOR) {
			return Collections.emptySet();
		}

		Set<Integer> bloqueadas = new HashSet<>();
		String strSql = " SELECT elevaModuloPdvId FROM elevagrupoacessopermissaopdv " +
				" WHERE elevaGrupoAcessoId = ? AND permissao = 0 ";

		try (Connection con = ConexaoManager.getConnexaoLocal();
				PreparedStatement ps = con.prepareStatement(strSql)) {
			ps.setInt(1, grupoAcessoId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					bloqueadas.add(rs.getInt("elevaModuloPdvId"));
				}
			}
		} catch (Exception ex) {
			VeloLog.logErro("Erro ao carregar permissões de função do grupo " + grupoAcessoId, ex);
			return Collections.emptySet();
		}

		return bloqueadas;
	}
}
