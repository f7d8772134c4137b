package br.com.solravo.velopdv.conf;

import br.com.solravo.velopdv.api.service.ValidacaoService;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class ConexaoManager {

	private static volatile HikariDataSource dataSourceLocal;
	private static volatile HikariDataSource dataSourcePrevenda;

	// Método que retorna uma conexão do pool
	public static Connection getConnexaoLocal() {

		// Cada chamada precisa de uma nova conexão
		// Pegar conexão só local
		try {
			// Inicializar o pool, se ainda não foi inicializado
			if (dataSourceLocal == null) {
				synchronized (ConexaoManager.class) {
					if (dataSourceLocal == null) {
						dataSourceLocal = getDataSource(
								DataSource.hostLocal + ":33306/pdv", "db_usuario", "DB_PASSWORD_PLACEHOLDER",
								10, 1, 10000 // 10 segundos
						);
					}
				}
			}

			return dataSourceLocal.getConnection();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Obtém a conexão para o banco de pré-venda. Se o host for "localhost", retorna
	 * a conexão local. Caso contrário, tenta criar um pool de conexões remoto usando
	 * get datasource e retorna uma conexão
	 * 
	 * @return Connection para o banco configurado.
	 */
	public static Connection getConexaoPreVenda() {

		try {
			if (DataSource.hostPreVenda.equalsIgnoreCase("localhost")) {

				return getConnexaoLocal();
			} else {

				if (dataSourcePrevenda == null) {

					synchronized (ConexaoManager.class) {

						if (dataSourcePrevenda == null) {

							dataSourcePrevenda = getDataSource(
									DataSource.hostPreVenda + ":33306/pdv",
									"db_usuario", "DB_PASSWORD_PLACEHOLDER",
									5, 1, 10000 // 10 segundos
							);
						}
					}
				}

				return dataSourcePrevenda.getConnection();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	public static Connection getConnexaoRemoto(int veloId) {

		try {

			if (Global.configServer == null || Global.configServer.getUrlServidor().equalsIgnoreCase("")
					|| Global.configServer.getUsuarioServidor().equalsIgnoreCase("")
					|| Global.configServer.getSenhaServidor().equalsIgnoreCase("")) {

				Global.configServer = ValidacaoService.getConfigServer();
			}

			// variável que armazena o nome da base remota
			String nomeBase = veloId > 0 ? "base_" + veloId : "cep";
			Connection connection = conectar(
					Global.configServer.getUrlServidor(),
					nomeBase,
					Global.configServer.getUsuarioServidor(),
					Global.configServer.getSenhaServidor());

			return connection;

		} catch (Exception ex) {
			VeloLog.logInfo("Não foi possível obter a conexão remota");
		}

		return null;
	}

	// Método para obter o DataSource com configuração do pool
	private static HikariDataSource getDataSource(String url, String usuario, String senha,
			int maxPoolSize, int minIdle, int connectionTimeout) {

		HikariConfig config = null;

		try {
			config = new HikariConfig();
			config.setJdbcUrl("jdbc:mysql://" + url + "?useTimeZone=true"
					+ "&useUnicode=true"
					+ "&characterEncoding=UTF-8"
					+ "&serverTimezone=UTC"
					+ "&allowMultiQueries=true"
					+ "&sslMode=PREFERRED"
					+ "&allowZeroDateTime=true"
					+ "&convertZeroDatetime=true"
					+ "&sessionVariables=FOREIGN_KEY_CHECKS=0");
			config.setDriverClassName("com.mysql.cj.jdbc.Driver");
			config.setUsername(usuario);
			config.setPassword(senha);

			// Cache de prepared statements
			config.addDataSourceProperty("cachePrepStmts", "true");
			config.addDataSourceProperty("prepStmtCacheSize", "250");
			config.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");

			// Detecção de vazamento de conexões
			config.setLeakDetectionThreshold(240000); // 4 minutos

			// Configuração do pool conforme os parâmetros
			config.setMaximumPoolSize(maxPoolSize);
			config.setMinimumIdle(minIdle);
			config.setConnectionTimeout(connectionTimeout);

			return new HikariDataSource(config);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	// Conectar ao banco de dados MySQL
	public static Connection conectar(String ipBase, String nomeBase, String usuario, String senha) {

		Connection conexao = null;

		try {
			Class.forName("com.mysql.cj.jdbc.Driver");
			conexao = DriverManager.getConnection("jdbc:mysql://" + ipBase + "/" + nomeBase +
					"?useTimeZone=true"
					+ "&useUnicode=true"
					+ "&characterEncoding=UTF-8"
					+ "&serverTimezone=UTC"
					+ "&allowMultiQueries=true"
					+ "&sslMode=PREFERRED"
					+ "&allowZeroDateTime=true"
					+ "&convertZeroDatetime=true"
					+ "&autoReconnect=true"
					+ "&sessionVariables=FOREIGN_KEY_CHECKS=0", usuario, senha);

		} catch (Exception e) {
		}
		return conexao;
	}

	// Método que fecha o Statement
	private static void fechar(Statement stmt) {
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (Exception e) {
		}
	}

	private static void fechar(Statement stmt, ResultSet rs) {
		try {
			if (stmt != null) {
				fechar(stmt);
			}

			if (rs != null) {
				rs.close();
			}
		} catch (Exception e) {
		}
	}

	public static void fechar(Statement stmt, Connection con) {
		try {
			fechar(stmt);

			if (con != null) {
				con.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void fechar(Statement stmt, ResultSet rs, Connection con) {
		try {
			fechar(stmt, rs);

			if (con != null) {
				con.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
