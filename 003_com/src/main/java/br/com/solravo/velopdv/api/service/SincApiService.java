/*
 * Sends synchronization records to the PDV API and reads server log entries back. The record's
 * acao code picks the HTTP verb (1 POST, 2 PUT, 3 PATCH), its tipo is appended to
 * DataSource.urlPDVAPI as the path, and its JSON string is the body. Every request carries
 * Global.veloIdCrypt as the veloId query parameter. enviar only reports success, enviarManual
 * returns the server's parsed reply, forcarEnvio posts to reenvioVenda with three part flags, and
 * receber fetches log records.
 */
package br.com.solravo.velopdv.api.service;

import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.ElevaLogPdv;
import br.com.solravo.velopdv.model.RetornoSincronismoAPI;
import br.com.solravo.velopdv.model.VeloPdvSincApi;

import java.nio.charset.Charset;
import java.util.List;

import kong.unirest.GenericType;
import kong.unirest.HttpResponse;
import kong.unirest.Unirest;

import unirest.shaded.org.apache.http.conn.HttpHostConnectException;

public class SincApiService {

    /**
     * Returns true only when a request was actually made and it came back with a 2xx status. For
     * example, acao 4 matches no case, so response stays null and the result is false. Connection
     * failures are not turned into false; they reach the caller as exceptions.
     */
    public static boolean enviar(VeloPdvSincApi sincApi) throws HttpHostConnectException, Exception {

        HttpResponse<String> response = null;

        try {
            switch (sincApi.getAcao()) {
                case 1:
                    // The base URL and the tipo segment are joined by plain concatenation, so any
                    // separator has to be part of DataSource.urlPDVAPI.
                    response = Unirest.post(DataSource.urlPDVAPI + sincApi.getTipo())
                            .header("Content-Type", "application/json")
                            .body(sincApi.getJSON())
                            .charset(Charset.forName("UTF-8"))
                            .queryString("veloId", Global.veloIdCrypt)
                            .asString();

                    break;
                case 2:
                    // This is the same request as the POST case except for the verb. Setting the
                    // charset before or after the body makes no difference to what is sent.
                    response = Unirest.put(DataSource.urlPDVAPI + sincApi.getTipo())
                            .header("Content-Type", "application/json")
                            .charset(Charset.forName("UTF-8"))
                            .body(sincApi.getJSON())
                            .queryString("veloId", Global.veloIdCrypt)
                            .asString();
                    break;
                case 3:
                    response = Unirest.patch(DataSource.urlPDVAPI + sincApi.getTipo())
                            .header("Content-Type", "application/json")
                            .charset(Charset.forName("UTF-8"))
                            .body(sincApi.getJSON())
                            .queryString("veloId", Global.veloIdCrypt)
                            .asString();

                    break;
            }
        } catch (Exception ex1) {
            // Rethrown unchanged, so a network error is told apart from a non-2xx answer, which
            // only yields false.
            throw ex1;
        }

        // isSuccess covers the 200 to 299 range. A 4xx or 5xx reply returns false without an
        // exception.
        return response != null && response.isSuccess();
    }

    /**
     * Returns the reply deserialized as RetornoSincronismoAPI whatever the HTTP status is. The
     * result is null when acao is outside 1 to 3. There is no catch, so Unirest's runtime
     * exceptions go straight to the caller.
     */
    public static RetornoSincronismoAPI enviarManual(VeloPdvSincApi sincApi) {
        RetornoSincronismoAPI response = null;

        switch (sincApi.getAcao()) {
            case 1:
                response = Unirest.post(DataSource.urlPDVAPI + sincApi.getTipo())
                        .header("Content-Type", "application/json")
                        .body(sincApi.getJSON())
                        .charset(Charset.forName("UTF-8"))
                        .queryString("veloId", Global.veloIdCrypt)
                        .asObject(new GenericType<RetornoSincronismoAPI>() {
                        }).getBody();

                break;
            case 2:
                response = Unirest.put(DataSource.urlPDVAPI + sincApi.getTipo())
                        .header("Content-Type", "application/json")
                        .body(sincApi.getJSON())
                        .charset(Charset.forName("UTF-8"))
                        .queryString("veloId", Global.veloIdCrypt)
                        .asObject(new GenericType<RetornoSincronismoAPI>() {
                        }).getBody();
                break;
            case 3:
                response = Unirest.patch(DataSource.urlPDVAPI + sincApi.getTipo())
                        .header("Content-Type", "application/json")
                        .body(sincApi.getJSON())
                        .charset(Charset.forName("UTF-8"))
                        .queryString("veloId", Global.veloIdCrypt)
                        .asObject(new GenericType<RetornoSincronismoAPI>() {
                        }).getBody();

                break;
        }

        return response;
    }

    /**
     * Posts the ready-made json to reenvioVenda. The three int flags are passed unchanged as
     * isVenda, isVendaProduto and isVendaRecebimento query parameters. Any failure is printed and
     * null is returned, so callers have to check for null.
     */
    public static RetornoSincronismoAPI forcarEnvio(String json, int isVenda, int isVendaProduto, int isVendaRecebimento) {
        RetornoSincronismoAPI response = null;
        try {
            response = Unirest.post(DataSource.urlPDVAPI + "reenvioVenda")
                    .connectTimeout(120000)
                    .header("Content-Type", "application/json")
                    .body(json)
                    .charset(Charset.forName("UTF-8"))
                    .queryString("veloId", Global.veloIdCrypt)
                    .queryString("isVenda", isVenda)
                    .queryString("isVendaProduto", isVendaProduto)
                    .queryString("isVendaRecebimento", isVendaRecebimento)
                    .asObject(new GenericType<RetornoSincronismoAPI>() {
                    }).getBody();
        } catch (Exception ex) {
            // The exception is swallowed here; the caller only sees the null response.
            ex.printStackTrace();
        }

        return response;
    }

    /**
     * Sends the caller's ultimoId with the veloId to listarLogServidor and maps the JSON array
     * into ElevaLogPdv objects. Errors propagate to the caller.
     */
    public static List<ElevaLogPdv> receber(int ultimoId) throws HttpHostConnectException, Exception {

        try {
            List<ElevaLogPdv> response = Unirest.get(DataSource.urlPDVAPI + "listarLogServidor")
                    .header("Content-Type", "application/json")
                    .queryString("veloId", Global.veloIdCrypt)
                    .queryString("ultimoId", ultimoId)
                    .asObject(new GenericType<List<ElevaLogPdv>>() {
                    }).getBody();

            return response;

        } catch (Exception ex) {
            throw ex;
        }

    }

}
