package br.com.solravo.velopdv.print;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.print.viewer.ElevaViewer2;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Locale;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

public class Imprimir {

	public static void imprimir(String nomeReport, HashMap parametros) {
		Connection con = null;
		try {
			con = ConexaoManager.getConnexaoLocal();
			JasperPrint impressao = JasperFillManager.fillReport("reports/" + Global.tamanhoImpressao + "/" + nomeReport
					+ ".jasper", parametros, con);
			imprimir(impressao);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			ConexaoManager.fechar(null, con);
		}
	}

	public static void imprimirCarne(String nomeReport, HashMap parametros) {
		Connection con = null;
		try {
			con = ConexaoManager.getConnexaoLocal();
			JasperPrint impressao = JasperFillManager.fillReport("reports/" + Global.tamanhoImpressaoCarne + "/"
					+ nomeReport + ".jasper", parametros, con);
			imprimir(impressao);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			ConexaoManager.fechar(null, con);
		}
	}

	public static void imprimirRemoto(String nomeReport, HashMap parametros) {
		Connection con = null;
		try {
			con = ConexaoManager.getConnexaoRemoto(Global.getVeloId());
			parametros.put("veloId", Global.getVeloId());
			JasperPrint impressao = JasperFillManager.fillReport("reports/" + Global.tamanhoImpressao + "/" + nomeReport
					+ ".jasper", parametros, con);
			imprimir(impressao);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			ConexaoManager.fechar(null, con);
		}
	}

	public static void imprimirRemotoCarneConf(String nomeReport, HashMap parametros) {
		Connection con = null;
		try {
			con = ConexaoManager.getConnexaoRemoto(Global.getVeloId());
			parametros.put("veloId", Global.getVeloId());
			JasperPrint impressao = JasperFillManager.fillReport("reports/" + Global.tamanhoImpressaoCarne + "/"
					+ nomeReport + ".jasper", parametros, con);
			imprimir(impressao);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			ConexaoManager.fechar(null, con);
		}
	}

	/**
	 * Envia um relatório para impressão
	 * 
	 * @param impressao
	 */
	public static void imprimir(JasperPrint impressao) {
		imprimir(impressao, 1);
	}

	/**
	 * Envia um relatório para impressão e define uma ação para o botão de e-mail
	 * 
	 * @param impressao
	 * @param acaoEmail - Runnable com a ação de envio de e-mail
	 */
	public static void imprimir(JasperPrint impressao, Runnable acaoEmail) {
		// Define a ação do botão de e-mail antes de abrir o visualizador
		ElevaViewer2.prepararAcaoEmail(acaoEmail);
		imprimir(impressao, 1);
	}

	public static void imprimir(JasperPrint impressao, int numVias) {
		try {
			// Se selecionado para mostrar impressão OU se a impressora NÃO estiver
			// configurada, mostra na visualização
			if (Global.mostrarPreview
					|| Global.impressoraSelecionada == null
					|| Global.impressoraSelecionada.equalsIgnoreCase("SEM IMPRESSORA")) {
				ElevaViewer2.viewReport(impressao, false, new Locale("pt", "BR"));
			} else {
				// Impressão direta - limpa a ação de e-mail anterior
				ElevaViewer2.prepararAcaoEmail(null);
				for (int qtdImpressoes = 0; qtdImpressoes < numVias; qtdImpressoes++) {
					PrinterUtils.imprimirDireto(impressao, false);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
