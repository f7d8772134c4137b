/*
 * Queries the PDV API for account installments and accounts, by search text, date range or code.
 * Every call is scoped to the current company and device id, and one method posts account
 * receipts. Lists are read through asObject with a GenericType, so the Jackson mapper builds typed
 * lists, and a body that fails to parse yields null rather than an exception. gravarRecebimento
 * also stores the receipt's payment forms locally, but only after the server reports success.
 */
package br.com.solravo.velopdv.api.service;

import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.dao.RecebimentoContaDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.Conta;
import br.com.solravo.velopdv.model.ContaParcela;
import br.com.solravo.velopdv.model.ContaRecebimento;

import java.util.List;

import kong.unirest.GenericType;
import kong.unirest.HttpResponse;
import kong.unirest.Unirest;

public class ContaService {

	/**
	 * The dates are passed through as text in whatever format the caller supplies, and
	 * tipoPesquisa is likewise forwarded unchanged.
	 */
	public static List<ContaParcela> listarParcelas(String strTexto, String dataInicial, String dataFinal, String tipoPesquisa) {

		List<ContaParcela> response = Unirest.get(DataSource.urlPDVAPI + "listarParcelas")
				.header("Content-Type", "application/json")
				.queryString("veloId", Global.veloIdCrypt)
				.queryString("strTexto", strTexto)
				.queryString("dataInicial", dataInicial)
				.queryString("dataFinal", dataFinal)
				.queryString("tipoPesquisa", tipoPesquisa)
				.queryString("empresaId", Global.elevaEmpresa.getEmpresaId())
				.asObject(new GenericType<List<ContaParcela>>() {
				}).getBody();
        
		return response;
	}

	
	/**
	 * The catch rethrows the same exception, so failures propagate exactly as without it,
	 * typically as the interceptor's VeloException.
	 */
	public static List<ContaParcela> listarParcelasCliente(String strTexto) throws Exception {

		try {
			List<ContaParcela> response = Unirest.get(DataSource.urlPDVAPI + "listarParcelasCliente")
					.header("Content-Type", "application/json").queryString("veloId", Global.veloIdCrypt)
					.queryString("strTexto", strTexto)
					.queryString("empresaId", Global.elevaEmpresa.getEmpresaId())
					.asObject(new GenericType<List<ContaParcela>>() {
					}).getBody();
			return response;
		} catch (Exception ex) {
			throw ex;
		}

	}
	
	
	/**
	 * Same query shape as listarParcelasCliente, but it returns whole accounts (Conta) instead of
	 * installments.
	 */
	public static List<Conta> listaContasCliente(String strTexto) {

		List<Conta> response = Unirest.get(DataSource.urlPDVAPI + "listaContasCliente")
				.header("Content-Type", "application/json").queryString("veloId", Global.veloIdCrypt)
				.queryString("strTexto", strTexto)
				.queryString("empresaId", Global.elevaEmpresa.getEmpresaId())
				.asObject(new GenericType<List<Conta>>() {
				}).getBody();
		return response;

	}
	
	public static List<ContaParcela> listarContasCodigo(String strTexto) {
		List<ContaParcela> response = Unirest.get(DataSource.urlPDVAPI+"listarContasCodigo") .header("Content-Type", "application/json")
												.queryString("veloId", Global.veloIdCrypt)
												.queryString("strTexto",strTexto)
												.queryString("empresaId", Global.elevaEmpresa.getEmpresaId())
												.asObject(new GenericType<List<ContaParcela>>(){}).getBody();
		return response;
	}
	
	
	/**
	 * The local write happens only after a successful POST, so payment forms are never stored for
	 * a receipt the server rejected. The body is returned in both cases.
	 */
	public static String gravarRecebimento(ContaRecebimento contaRecebimento) {
		HttpResponse<String> response = Unirest.post(DataSource.urlPDVAPI+"gravarRecebimento")
				.header("Content-Type", "application/json")
				.body(contaRecebimento)
				.queryString("veloId",Global.veloIdCrypt)
				.queryString("empresaId", Global.elevaEmpresa.getEmpresaId())
				.asString();
		
		if (response.isSuccess()) {
			RecebimentoContaDAO.gravarFormasRecebimento(contaRecebimento.getRecebimentos());
		}
		
		return response.getBody();
	}
	
}
