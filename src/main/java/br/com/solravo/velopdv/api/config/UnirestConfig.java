/*
 * Sets Unirest's global defaults: a charset header, the Jackson-backed mapper from
 * ObjectMapperConfig, an interceptor and disabled cookie management. configure has to run before
 * the services send requests, since they all use the static Unirest instance. The interceptor adds
 * a bearer token and two identification headers to calls aimed at the PDV API base URL. It also
 * turns any request failure into a thrown VeloException.
 */
package br.com.solravo.velopdv.api.config;

import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.util.VeloException;

import kong.unirest.Config;
import kong.unirest.HttpRequest;
import kong.unirest.HttpRequestSummary;
import kong.unirest.HttpResponse;
import kong.unirest.Interceptor;
import kong.unirest.Unirest;

public final class UnirestConfig {
	
    public static void configure() {
        Unirest.config().setDefaultHeader("charset","utf-8");
       
        Unirest.config().setObjectMapper(ObjectMapperConfig.objectMapper());
        Unirest.config().interceptor(requestInterceptor());
        Unirest.config().enableCookieManagement(false);
     
    }
	
    private static Interceptor requestInterceptor() {
        return new Interceptor() {
            @Override
            public void onRequest(HttpRequest<?> request, Config config) {
                // Cabeçalhos de autenticação só vão para a API do PDV e quando há token
                if (request.getUrl().contains(DataSource.urlPDVAPI)) {
                    // A null elevaPDV or a null or blank token means none of the three headers is
                    // added, not only Authorization.
                    if (Global.elevaPDV != null && Global.elevaPDV.getTokenApi() != null && !Global.elevaPDV.getTokenApi().equalsIgnoreCase("")) {
                        request.header("Authorization", "Bearer " + Global.elevaPDV.getTokenApi());
                        request.header("X-Velo-Id", Global.veloIdCrypt); 
                        request.header("X-Device-Serial", Global.SERIAL_CRYPT);
                    }
                }
            }

            @Override
            public void onResponse(HttpResponse<?> response, HttpRequestSummary request, Config config) {
               
            }

            // Throwing here, rather than returning a fallback response, makes every transport
            // failure reach the calling service as a VeloException wrapping the original
            // exception.
            @Override
            public HttpResponse<?> onFail(Exception e, HttpRequestSummary request, Config config) {          
                throw new VeloException(e);           
            }
        };
    }
}
