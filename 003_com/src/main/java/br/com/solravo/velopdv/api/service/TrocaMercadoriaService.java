/*
 * Wraps the PDV API calls for merchandise exchanges and customer credit. Each static method builds
 * one Unirest GET or POST against DataSource.urlPDVAPI plus an endpoint name, adds
 * Global.veloIdCrypt as the veloId query parameter, and maps the reply into a TrocaProduto list, a
 * Troca, a PessoaCredito or plain text. The class keeps no state, so the base URL and veloId in
 * DataSource and Global must be set before any call. Every catch block rethrows the same
 * exception, so any request failure reaches the caller unchanged.
 */
package br.com.solravo.velopdv.api.service;

import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.PessoaCredito;
import br.com.solravo.velopdv.model.Troca;
import br.com.solravo.velopdv.model.TrocaProduto;

import java.util.List;

import kong.unirest.GenericType;
import kong.unirest.HttpResponse;
import kong.unirest.Unirest;

public class TrocaMercadoriaService {

	public static List<TrocaProduto> listarItensCupom(String chNFe, String serie, String nnf, int isTipo)
			throws Exception {
		try {

			// The fiscal document is identified by access key, series and number, and isTipo is
			// passed through as an integer the server interprets. The HTTP status is not
			// inspected, so the caller gets whatever body came back, mapped to a list.
			List<TrocaProduto> response = Unirest.get(DataSource.urlPDVAPI + "carregaNfProduto")
					.header("Content-Type", "application/json").queryString("veloId", Global.veloIdCrypt)
					.queryString("chNFe", chNFe).queryString("serie", serie).queryString("nnf", nnf)
					.queryString("isTipo", isTipo).asObject(new GenericType<List<TrocaProduto>>() {
					}).getBody();

			return response;
		} catch (Exception ex) {
			throw ex;
		}
	}

	public static List<TrocaProduto> listarItensCliente(int pessoaId) throws Exception {
		try {

			// The only filter is the customer's pessoaId.
			List<TrocaProduto> response = Unirest.get(DataSource.urlPDVAPI + "carregaProdutoCliente")
					.header("Content-Type", "application/json").queryString("veloId", Global.veloIdCrypt)
					.queryString("pessoaId", pessoaId).asObject(new GenericType<List<TrocaProduto>>() {
					}).getBody();

			return response;
		} catch (Exception ex) {
			throw ex;
		}
	}

	public static List<TrocaProduto> listarItensProduto(String codBarras, String dataInicio, String dataFim)
			throws Exception {
		try {

			// Each date is parsed with Global.formataData and rewritten with Global.gravaData
			// before sending. Any exception during that conversion leaves the bound as an empty
			// string, so one bad date does not stop the query.
			try {
				dataInicio = Global.gravaData.format(Global.formataData.parse(dataInicio));
			} catch (Exception ex) {
				dataInicio = "";
			}

			// The end date is converted on its own, so a valid start date with an unreadable end
			// date still sends the start bound.
			try {
				dataFim = Global.gravaData.format(Global.formataData.parse(dataFim));
			} catch (Exception ex) {
				dataFim = "";
			}

			List<TrocaProduto> response = Unirest.get(DataSource.urlPDVAPI + "carregaVendaProduto")
					.header("Content-Type", "application/json").queryString("veloId", Global.veloIdCrypt)
					.queryString("codBarras", codBarras).queryString("dataInicio", dataInicio)
					.queryString("dataFim", dataFim).asObject(new GenericType<List<TrocaProduto>>() {
					}).getBody();

			return response;
		} catch (Exception ex) {
			throw ex;
		}
	}

	public static List<TrocaProduto> listarCupomTroca(String codBarras) throws Exception {
		try {

			// Exchange coupon items are looked up by one barcode value only.
			List<TrocaProduto> response = Unirest.get(DataSource.urlPDVAPI + "carregaCupomTroca")
					.header("Content-Type", "application/json").queryString("veloId", Global.veloIdCrypt)
					.queryString("codBarras", codBarras).asObject(new GenericType<List<TrocaProduto>>() {
					}).getBody();

			return response;
		} catch (Exception ex) {
			throw ex;
		}
	}

	public static Troca salvarTroca(Troca movimentacaoTroca) throws Exception {
		try {

			// The whole Troca goes out as the JSON body. The method returns the Troca mapped from
			// the server's reply, not the object passed in.
			Troca response = Unirest.post(DataSource.urlPDVAPI + "gravarTroca")
					.header("Content-Type", "application/json").queryString("veloId", Global.veloIdCrypt)
					.body(movimentacaoTroca).asObject(new GenericType<Troca>() {
					}).getBody();

			return response;
		} catch (Exception ex) {
			throw ex;
		}
	}

	public static Troca estornarTroca(Troca movimentacaoTroca) throws Exception {
		try {

			// The request has the same shape as salvarTroca and differs only in the endpoint.
			Troca response = Unirest.post(DataSource.urlPDVAPI + "estornarTroca")
					.header("Content-Type", "application/json").queryString("veloId", Global.veloIdCrypt)
					.body(movimentacaoTroca).asObject(new GenericType<Troca>() {
					}).getBody();

			return response;
		} catch (Exception ex) {
			throw ex;
		}
	}

	public static PessoaCredito pesquisarCredito(String codBarras) throws Exception {
		try {
			PessoaCredito response = Unirest.get(DataSource.urlPDVAPI + "pesquisarPessoaCredito")
					.header("Content-Type", "application/json").queryString("veloId", Global.veloIdCrypt)
					.queryString("codBarras", codBarras).asObject(new GenericType<PessoaCredito>() {
					}).getBody();

			return response;
		} catch (Exception ex) {
			throw ex;
		}
	}

	public static String atualizarPessoaCredito(List<PessoaCredito> creditosUtlilizados) throws Exception {
		try {
			// The credit list is serialized as one JSON array, and the reply is returned as raw
			// text without mapping.
			HttpResponse<String> response = Unirest.post(DataSource.urlPDVAPI + "atualizarPessoaCredito")
					.header("Content-Type", "application/json").queryString("veloId", Global.veloIdCrypt)
					.body(creditosUtlilizados).asString();

			return response.getBody();
		} catch (Exception ex) {
			throw ex;
		}
	}

	public static PessoaCredito adicionarPessoaCredito(PessoaCredito credito) throws Exception {
		try {
			PessoaCredito response = Unirest.post(DataSource.urlPDVAPI + "adicionarPessoaCredito")
					.header("Content-Type", "application/json").queryString("veloId", Global.veloIdCrypt).body(credito)
					.asObject(new GenericType<PessoaCredito>() {
					}).getBody();

			return response;
		} catch (Exception ex) {
			throw ex;
		}
	}

	public static String gravaUtilizacaoCreditoCodBarras(String codBarras) throws Exception {
		try {
			// The barcode string itself is the request body. The reply is mapped to a String
			// instead of being read raw as in atualizarPessoaCredito.
			String response = Unirest.post(DataSource.urlPDVAPI + "gravaUtilizacaoCreditoCodBarras")
					.header("Content-Type", "application/json").queryString("veloId", Global.veloIdCrypt)
					.body(codBarras).asObject(new GenericType<String>() {
					}).getBody();

			return response;
		} catch (Exception ex) {
			throw ex;
		}
	}
}
