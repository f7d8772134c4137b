/*
 * Provides address lookups. pesquisaViaCep and pesquisaMunicipiosIBGE each send a fresh HTTP GET
 * to a base URL from DataSource, read the whole body as UTF-8 and map it with Jackson. Both return
 * null when the status is not a success or when anything throws. listarEstados reads states from
 * the local database through ConexaoManager. No state is shared between calls: each method builds
 * its own mapper and connection and releases them before returning.
 */
package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.EnderecoViaCep;
import br.com.solravo.velopdv.model.Estado;
import br.com.solravo.velopdv.model.MunicipioIBGE;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class EnderecoDAO {

	public static EnderecoViaCep pesquisaViaCep(String cep) {
		HttpURLConnection conn = null;
		String ret = "";
		EnderecoViaCep enderecoCep = null;
		// Unknown JSON properties are ignored, so extra fields in the reply do not make readValue
		// throw.
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(SerializationFeature.WRITE_NULL_MAP_VALUES, false);
		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	
		try {
			// The CEP is appended exactly as given, with no formatting or validation. For cep
			// 01001000 the request goes to urlViaCep followed by ws/01001000/json/.
			URL url = new URL(DataSource.urlViaCep + "ws/" + cep + "/json/");
	
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			// Redirects are not followed, so a 3xx reply falls into the non-success branch below
			// and yields null.
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("charset", "utf-8");
			conn.setUseCaches(false);
	
			// Only 200 and 201 count as success. Any other status reads and discards the body and
			// returns null. If getInputStream throws for an error status, the catch below also
			// returns null.
			if (conn.getResponseCode() != 201 && conn.getResponseCode() != 200) {
				try(BufferedReader bufferedReader = new BufferedReader(new InputStreamReader((conn.getInputStream()), "UTF-8"))) {
					String line;
					while ((line = bufferedReader.readLine()) != null) {
						ret += line;
					}
				}
				
				enderecoCep = null;
			} else {
				try(BufferedReader bufferedReader = new BufferedReader(new InputStreamReader((conn.getInputStream()), "UTF-8"))) {
					String line;
					while ((line = bufferedReader.readLine()) != null) {
						ret += line;
					}
					
					// The anonymous TypeReference gives Jackson the target type. A body that does
					// not map to EnderecoViaCep throws, and the catch turns that into null.
					enderecoCep = mapper.readValue(ret, new TypeReference<EnderecoViaCep>() {});
				}
			}
		} catch (Exception e) {
			// Every failure, whether network or parsing, is logged and reaches the caller only as
			// a null result.
			VeloLog.logErro("Erro ao pesquisar cep na api", e);
			e.printStackTrace();
			enderecoCep = null;
		} finally {
			// The connection is released on success and failure alike. conn stays null only if
			// building the URL or openConnection failed.
			if (conn != null)
				conn.disconnect();
		}
	
		return enderecoCep;
	}

	public static List<MunicipioIBGE> pesquisaMunicipiosIBGE(int codigoIBGEEstado) {
		List<MunicipioIBGE> listaMunicipios = null;
		HttpURLConnection conn = null;
		String ret = "";
		
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(SerializationFeature.WRITE_NULL_MAP_VALUES, false);
		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		
		try {
			// Follows the same request pattern as pesquisaViaCep; orderBy=nome asks the service to
			// sort municipalities by name, and the list keeps that order. A code of 35 gives
			// estados/35/municipios?orderBy=nome after urlIbge.
			URL url = new URL(DataSource.urlIbge + "api/v1/localidades/estados/" + codigoIBGEEstado + "/municipios?orderBy=nome");
	
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("charset", "utf-8");
			conn.setUseCaches(false);
	
			if (conn.getResponseCode() != 201 && conn.getResponseCode() != 200) {
				try(BufferedReader bufferedReader = new BufferedReader(new InputStreamReader((conn.getInputStream()), "UTF-8"))) {
					String line;
					while ((line = bufferedReader.readLine()) != null) {
						ret += line;
					}
				}
				
				listaMunicipios = null;
			} else {
				try(BufferedReader bufferedReader = new BufferedReader(new InputStreamReader((conn.getInputStream()), "UTF-8"))) {
					String line;
					while ((line = bufferedReader.readLine()) != null) {
						ret += line;
					}
					
					// Failures give null rather than an empty list, while an empty JSON array
					// gives an empty list, so callers must check for null.
					listaMunicipios = mapper.readValue(ret, new TypeReference<List<MunicipioIBGE>>() {});
				}
			}
		} catch (Exception e) {
			VeloLog.logErro("Erro ao listar municipios por codigo do estado", e);
			e.printStackTrace();
			listaMunicipios = null;
		} finally {
			if(conn != null)
				conn.disconnect();
		}
		
		return listaMunicipios;
	}
	
	/**
	 * Applies the platform's default SSL certificate and host name verification to the given connection.
	 * @param connection connection to be configured
	 */
	public static void disableSSLVerificationForConnection(HttpsURLConnection connection) {
	    
	    // Any exception from the two setters is only printed. The caller gets no signal, and the
	    // connection may keep its previous settings.
	    try {  
	        connection.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
	        connection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	public static List<Estado> listarEstados(int paisId, String order) {
		ResultSet rs = null;
		PreparedStatement pst = null;
		Connection con = null;
		List<Estado> ret = new ArrayList<Estado>();

		// Sorting first by the comparison sigla = ? DESC puts the matching state first. With order
		// SP, SP comes first and the rest follow alphabetically by sigla. An order that matches no
		// row leaves plain alphabetical order.
		String strSql = "  SELECT    \r\n"
						+ "	codigoIbgeEstado, sigla, estado  FROM \r\n"
						+ "	estado  ORDER BY\r\n"
						+ "	 \r\n"
						+ "	sigla = ? DESC, sigla ASC ";

		try {
			con = ConexaoManager.getConnexaoLocal();
			pst = con.prepareStatement(strSql);
			pst.setString(1, order);
			rs = pst.executeQuery();

			while (rs.next()) {
				ret.add(new Estado(rs.getInt("codigoIbgeEstado"), rs.getString("sigla"), rs.getString("estado")));
			}

		} catch (SQLException ex) {
			VeloLog.logErro("Erro ao listar estados", ex);
			ex.printStackTrace();
		} finally {
			ConexaoManager.fechar(pst, rs, con);
			// Returning from finally means the method always returns the list, holding whatever
			// rows were read before a failure. Any exception, SQL or not, is dropped.
			return ret;
		}
	}

}
