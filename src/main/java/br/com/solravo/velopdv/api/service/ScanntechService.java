/*
 * Sends sales batches and daily closings from one cash register to the Scanntech REST API, and
 * fetches the credentials those calls need from the Velo backend. getAuth is static and reads the
 * current company from Global. The ScanntechAuth it returns supplies the company and store ids for
 * the URL path, and the e-mail and password for Basic authentication in both senders. Each sender
 * serializes its payload to JSON through getBody, posts it, and turns any failure into a
 * VeloException.
 */
package br.com.solravo.velopdv.api.service;

import br.com.solravo.velopdv.api.http.VeloHttpClient;
import br.com.solravo.velopdv.api.scanntech.ScanntechFechamentoApiRequest;
import br.com.solravo.velopdv.api.scanntech.ScanntechVendaApiRequest;
import br.com.solravo.velopdv.api.scanntech.ScanntechVendaLoteApiResponse;
import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.ScanntechAuth;
import br.com.solravo.velopdv.util.JacksonUtils;
import br.com.solravo.velopdv.util.VeloException;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Serviço HTTP simples que fala com a API da Scanntech.
 *
 * Não mantém cache de autenticação nem regras de negócio.
 */
public class ScanntechService {

    /** Buscar dados de autenticação do backend Velo da empresa atual. */
    public static ScanntechAuth getAuth() {
        // Global.elevaEmpresa has to be loaded before this call, since its id is read here.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("veloId", Global.veloIdCrypt);
        params.put("empresaId", String.valueOf(Global.elevaEmpresa.getEmpresaId()));
        return VeloHttpClient.get("scanntechAuth/getAuth", params, new TypeReference<ScanntechAuth>() {});
    }

    /**
     * The base is joined to the company id with no separator, so it must end in a slash.
     */
    private final String URL_BASE = DataSource.urlScanntech;

    /**
     * Path pieces come straight from auth and idCaixa: with idEmpresa 5, idLocal 2 and idCaixa 3
     * the request goes to the base plus 5/locales/2/cajas/3/movimientos/lotes.
     */
    public ScanntechVendaLoteApiResponse enviarVendaLote(List<ScanntechVendaApiRequest> lote, ScanntechAuth auth, int idCaixa) throws VeloException {
        //URL path: {idEmpresa}/locales/{idLocal}/cajas/{idCaixa}/movimientos/lotes
        String url = URL_BASE + auth.getIdEmpresa() + "/locales/" + auth.getIdLocal() + "/cajas/" + idCaixa + "/movimientos/lotes";

        // Credentials.basic encodes e-mail and password as an HTTP Basic Authorization value.
        String credential = Credentials.basic(auth.getEmail(), auth.getSenha());

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .post(getBody(lote))
                .header("Authorization", credential)
                .header("backend-version", "08.04.25")
                .header("pdv-version", "1.03.22")
                .build();

        try (final Response response = client.newCall(request).execute()) {
            final String strResponse = response.body().string();
            // The body is read before the status check so that an error response's text becomes
            // the exception message; the catch below then wraps that VeloException in another one,
            // as it does for I/O and JSON parsing errors.
            if (!response.isSuccessful()) {
                throw new VeloException(strResponse);
            }

            return JacksonUtils.toObject(strResponse, ScanntechVendaLoteApiResponse.class);

        } catch (Exception e) {
            throw new VeloException(e);
        }
    }

    /**
     * Same request shape as enviarVendaLote on the cierresDiarios path, but a successful response
     * body is returned as raw text instead of being parsed.
     */
    public String enviarFechamentoDiario(ScanntechFechamentoApiRequest fechamento, ScanntechAuth auth, int idCaixa) throws VeloException {
        //URL path: {idEmpresa}/locales/{idLocal}/cajas/{idCaixa}/cierresDiarios
        String url = URL_BASE + auth.getIdEmpresa() + "/locales/" + auth.getIdLocal() + "/cajas/" + idCaixa + "/cierresDiarios";

        String credential = Credentials.basic(auth.getEmail(), auth.getSenha());

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .post(getBody(fechamento))
                .header("Authorization", credential)
                .header("backend-version", "08.04.25")
                .header("pdv-version", "1.03.22")
                .build();

        try (final Response response = client.newCall(request).execute()) {
            final String strResponse = response.body().string();
            if (!response.isSuccessful()) {
                throw new VeloException(strResponse);
            }

            return strResponse;

        } catch (Exception e) {
            throw new VeloException(e);
        }
    }

    /**
     * Serializes any payload with JacksonUtils and labels it application/json, so both senders
     * share one encoding.
     */
    private RequestBody getBody(final Object request) {
        String strBody = JacksonUtils.toJson(request);
        return RequestBody.create(strBody, MediaType.parse("application/json"));
    }
}
