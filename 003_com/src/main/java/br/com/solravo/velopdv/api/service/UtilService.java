/*
 * Holds helpers for two services. The PDV API reads and updates the NFC-e number for a series and
 * company, and both of those methods return the raw reply text. An external CNPJ lookup returns
 * JSON that is mapped into ConsultaCNPJResponse, and consultarCNPJ turns every failure into a null
 * result.
 */
package br.com.solravo.velopdv.api.service;

import br.com.solravo.velopdv.api.response.ConsultaCNPJResponse;
import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.geral.Global;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import kong.unirest.HttpResponse;
import kong.unirest.Unirest;

public class UtilService {

	public static String carregarNumNFCeSerie(int serie, int elevaEmpresaId) {
		// The server's text is returned unparsed. With no throws clause, request failures can only
		// escape as unchecked exceptions.
		HttpResponse<String> response = Unirest.get(DataSource.urlPDVAPI + "carregarNumNFCeSerie")
				.header("Content-Type", "application/json").queryString("serie", serie)
				.queryString("elevaEmpresaId", elevaEmpresaId).queryString("veloId", Global.veloIdCrypt).asString();

		return response.getBody();
	}

	public static String atualizarNumNFCeSerie(int numero, int serie, int elevaEmpresaId) throws Exception {
		// All parameters, including the new number, travel in the query string, and the POST has
		// no body.
		HttpResponse<String> response = Unirest.post(DataSource.urlPDVAPI + "atualizarNumNFCeSerie")
				.header("Content-Type", "application/json").queryString("numero", numero).queryString("serie", serie)
				.queryString("elevaEmpresaId", elevaEmpresaId).queryString("veloId", Global.veloIdCrypt).asString();
		return response.getBody();
	}

	public static ConsultaCNPJResponse consultarCNPJ(String cnpj) {
		String ret = "";
		ObjectMapper Obj = new ObjectMapper();
		Obj.configure(SerializationFeature.WRITE_NULL_MAP_VALUES, false);
		Obj.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		// Fields in the lookup's JSON that ConsultaCNPJResponse lacks are ignored instead of
		// failing the mapping.
		Obj.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		HttpURLConnection conn = null;

		try {
			URL url = new URL("https://comercial.cnpj.ws/cnpj/" + cnpj + "?token=YOUR_CNPJ_WS_TOKEN");
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			// Redirects are not followed, so a 3xx answer falls into the non-200/201 branch and
			// yields null.
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("charset", "utf-8");
			conn.setUseCaches(false);

			// Only 200 and 201 count as success. Any other code ends in null, and the body read in
			// that branch is thrown away.
			if (conn.getResponseCode() != 201 && conn.getResponseCode() != 200) {
				try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
					String line;
					while ((line = bufferedReader.readLine()) != null) {
						ret += line;
					}
					return null;
				}
			} else {
				try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
					String line;
					while ((line = bufferedReader.readLine()) != null) {
						System.out.println("Line: " + line);
						ret += line;
					}

					// Lines are joined without separators. This keeps the JSON valid, because line
					// breaks between JSON tokens carry no meaning.
					ConsultaCNPJResponse informacoes = Obj.readValue(ret, new TypeReference<ConsultaCNPJResponse>() {});
					return informacoes;
				}
			}
		} catch (Exception e) {
			// Any exception from connecting, reading or mapping is printed and turned into null,
			// so callers must treat null as a failed lookup.
			e.printStackTrace();
			return null;
		} finally {
			// The connection is released on every path, including the returns inside the try
			// blocks.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
