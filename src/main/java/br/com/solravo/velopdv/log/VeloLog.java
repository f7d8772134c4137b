package br.com.solravo.velopdv.log;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Classe de log da aplicacao
 */
public class VeloLog {

	/** Logger para gravar informacoes gerais */
	public static final Logger LOGGER = LogManager.getRootLogger();
	
	/** Logger para gravar erros */
	public static final Logger LOGGER_ERRO = LogManager.getLogger("PDV");
	
	/** Logger para gravar informacoes de TEF */
	public static final Logger LOGGER_TEF = LogManager.getLogger("TEF");
	
	/** Logger para gravar informacoes sql */
	public static final Logger LOGGER_SQL = LogManager.getLogger("SQL");
	
	/** Indica se o log de sql esta habilitado */
	public static boolean IS_LOG_SQL = false;
	
	/**
	 * Metodo para gravar log em arquivo
	 * @param log informacao de log
	 */
	public static void logInfo(Object log){
		LOGGER.info(log);
	}
	
	/**
	 * Metodo para gravar log de erro em arquivo
	 * @param log
	 */
	public static void logErro(Object log){
		LOGGER_ERRO.error(log);
	}
	
	/**
	 * Metodo para gravar log em arquivo
	 * @param log informacao de log
	 * @param t excecao
	 */
	public static void logErro(Object log, Throwable t){
		LOGGER_ERRO.error(log, t);
	}
	
	/**
	 * Metodo para gravar logSql em arquivo
	 * @param log informacao de log
	 */
	public static void logSql(Object log){
		if(IS_LOG_SQL) {
			LOGGER_SQL.info(log);
		}
	}
	
	/**
	 * Metodo para gravar logTef em arquivo
	 * @param log informacao de log
	 */
	public static void logTef(Object log){
		LOGGER_TEF.info(log);
	}
}
