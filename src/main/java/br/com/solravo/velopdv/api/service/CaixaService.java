/*
 * Asks the PDV API for the print package matching one payment. It sends the payment's value,
 * compensation date and time, register id, payment method id and register-opening id as query
 * parameters.
 */
package br.com.solravo.velopdv.api.service;

import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.PacotePagamento;

import java.text.SimpleDateFormat;

import kong.unirest.HttpResponse;
import kong.unirest.Unirest;

public class CaixaService {


	public static String retornaPacoteImpressao(PacotePagamento pacotePagamento) {
		// The date is sent as yyyy-MM-dd, so 5 March becomes "…-03-05", and a null date makes
		// format throw before any request is sent. There is no local handler, so failures surface
		// as the interceptor's VeloException.
		HttpResponse<String> response = Unirest.get(DataSource.urlPDVAPI+"retornaPacoteImpressao").header("Content-Type", "application/json")
							.queryString("veloId", Global.veloIdCrypt)
							.queryString("valor",pacotePagamento.getValor())
							.queryString("dataCompensado",new SimpleDateFormat("yyyy-MM-dd").format(pacotePagamento.getDataCompensado()))
							.queryString("horaCompensado",pacotePagamento.getHoraCompensado())
							.queryString("cadastroCaixaId", pacotePagamento.getCadastroCaixaId())
							.queryString("formaRecebimentoId",pacotePagamento.getFormaRecebimentoId())
							.queryString("caixaAberturaUnicoId",pacotePagamento.getCaixaAberturaUnicoId()).asString();

		return response.getBody();
	}
}
