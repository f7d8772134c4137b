/*
 * Fetches one sale from the PDV API by its unique id, limited to the current company.
 */
package br.com.solravo.velopdv.api.service;

import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.Venda;

import kong.unirest.GenericType;
import kong.unirest.Unirest;

public class VendaService {
	
	public static Venda getVendaById(String vendaUnicoId) {
		Venda response = Unirest.get(DataSource.urlPDVAPI + "venda")				
				.header("Content-Type", "application/json")
				.queryString("veloId", Global.veloIdCrypt)
				.queryString("vendaUnicoId", vendaUnicoId)
				.queryString("empresaId", Global.elevaEmpresa.getEmpresaId())
				.asObject(new GenericType<Venda>() {
				})
				.getBody();
		
		return response;
	}
	
}
