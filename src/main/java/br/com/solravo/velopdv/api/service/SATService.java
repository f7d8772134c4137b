/*
 * Asks the PDV API's gerarAssinatura endpoint for a signature tied to the CNPJ of
 * Global.elevaEmpresa and returns the raw text body; no veloId is sent and errors propagate.
 */
package br.com.solravo.velopdv.api.service;

import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.geral.Global;

import kong.unirest.HttpResponse;
import kong.unirest.Unirest;

public class SATService {

    public static String gerarSignAC() {
        HttpResponse<String> response = Unirest.get(DataSource.urlPDVAPI + "gerarAssinatura")
                .header("Content-Type", "text/plain")
                .queryString("cnpjCliente", Global.elevaEmpresa.getCnpj())
                .asString();

        return response.getBody();

    }

}
