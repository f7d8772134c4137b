/*
 * Calls the PDV API endpoints that validate this terminal and load server-side settings. A token,
 * or an encrypted serial plus hardware identifiers, is checked and answered with an ElevaPDV, and
 * separate calls fetch ConfigServer and a package check. Each request carries Global.veloIdCrypt
 * as veloId and returns the mapped body without checking the HTTP status.
 */
package br.com.solravo.velopdv.api.service;

import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.ConfigServer;
import br.com.solravo.velopdv.model.ElevaPDV;

import kong.unirest.GenericType;
import kong.unirest.HttpResponse;
import kong.unirest.Unirest;

public class ValidacaoService {

	public static ElevaPDV validaPdvTokenSerial(String token, String cpuName) throws Exception {
		try {
			HttpResponse<ElevaPDV> response = Unirest.get(DataSource.urlPDVAPI + "validaPdvTokenSerial")
					.header("Content-Type", "application/json").queryString("token", token)
					.queryString("cpuName", cpuName).queryString("veloId", Global.veloIdCrypt)
					.asObject(new GenericType<ElevaPDV>() {
					});

			return response.getBody();
		} catch (Exception ex) {
			throw ex;
		}
	}

	public static ElevaPDV validaPdvSerial(String serialCrypt, String enderecoMac, String diskSerial, String biosNS,
			String motherboardNS, String cpuName) throws Exception {
		try {
			// The hardware identifiers go as query parameters next to the encrypted serial.
			// connectTimeout(1200000) sets 1,200,000 ms, or twenty minutes, for this request only.
			// A failure is printed before it is rethrown.
			HttpResponse<ElevaPDV> response = Unirest.get(DataSource.urlPDVAPI + "validaPdvSerial")
					.header("Content-Type", "application/json").queryString("serialCrypt", serialCrypt)
					.queryString("enderecoMac", enderecoMac).queryString("motherboardNS", motherboardNS)
					.queryString("biosNS", biosNS).queryString("diskSerial", diskSerial)
					.queryString("cpuName", cpuName)
					.queryString("veloId", Global.veloIdCrypt).connectTimeout(1200000)
					.asObject(new GenericType<ElevaPDV>() {
					});

			return response.getBody();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	public static ConfigServer getConfigServer() throws Exception {
		try {
			HttpResponse<ConfigServer> response = Unirest.get(DataSource.urlPDVAPI + "carregarInfoServidor")
					.header("Content-Type", "application/json").queryString("veloId", Global.veloIdCrypt)
					.asObject(new GenericType<ConfigServer>() {
					});

			return response.getBody();
		} catch (Exception ex) {
			throw ex;
		}
	}

	public static Integer getPlanoPacotes(int pacoteId) throws Exception {
		try {
			// The reply for the given pacoteId is mapped to a boxed Integer, and the server
			// defines what its values mean.
			HttpResponse<Integer> response = Unirest.get(DataSource.urlPDVAPI + "verificaPacote")
					.header("Content-Type", "application/json").queryString("veloId", Global.veloIdCrypt)
					.queryString("pacoteId", pacoteId).asObject(new GenericType<Integer>() {
					});

			return response.getBody();
		} catch (Exception ex) {
			throw ex;
		}
	}

}
