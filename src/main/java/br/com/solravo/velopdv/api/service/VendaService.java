/*
 * Fetches one sale from the remote API by its unique id, scoped to the current company and to this
 * installation's veloId.
 */
package br.com.solravo.velopdv.api.service;

import br.com.solravo.velopdv.api.http.VeloHttpClient;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.Venda;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.LinkedHashMap;
import java.util.Map;

public class VendaService {

    public static Venda getVendaById(String vendaUnicoId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("veloId", Global.veloIdCrypt);
        params.put("vendaUnicoId", vendaUnicoId);
        // Global.elevaEmpresa must be set before this call; otherwise getEmpresaId() throws
        // NullPointerException here, before any request is sent.
        params.put("empresaId", String.valueOf(Global.elevaEmpresa.getEmpresaId()));
        return VeloHttpClient.get("venda", params, new TypeReference<Venda>() {
        });
    }
}
