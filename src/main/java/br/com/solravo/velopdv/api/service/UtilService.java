/*
 * Reads and advances the NFC-e number kept by the backend for a series and company, and looks up
 * company registration data by CNPJ on a separate web service.
 */
package br.com.solravo.velopdv.api.service;

import br.com.solravo.velopdv.api.http.VeloHttpClient;
import br.com.solravo.velopdv.api.response.ConsultaCNPJResponse;
import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.geral.Global;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serviço HTTP que consulta dados globais: série NFC-e e CNPJ.
 */
public class UtilService {

    /**
     * Host for CNPJ lookups, read from DataSource instead of the default backend address.
     */
    private static final String CNPJ_WS_BASE_URL = DataSource.urlCnpjWs;

    public static String carregarNumNFCeSerie(int serie, int elevaEmpresaId) {
        Map<String, String> lRequestPropertiesTemp = new LinkedHashMap<String, String>();
        lRequestPropertiesTemp.put("serie", String.valueOf(serie));
        lRequestPropertiesTemp.put("elevaEmpresaId", String.valueOf(elevaEmpresaId));
        lRequestPropertiesTemp.put("veloId", Global.veloIdCrypt);
        // Returns the reply as raw text, with no conversion to a number.
        return VeloHttpClient.getString("carregarNumNFCeSerie", lRequestPropertiesTemp);
    }

    public static String atualizarNumNFCeSerie(int num, int serie, int elevaEmpresaId) throws Exception {
        Map<String, String> lRequestPropertiesTemp = new LinkedHashMap<String, String>();
        lRequestPropertiesTemp.put("numero", String.valueOf(num));
        lRequestPropertiesTemp.put("serie", String.valueOf(serie));
        lRequestPropertiesTemp.put("elevaEmpresaId", String.valueOf(elevaEmpresaId));
        lRequestPropertiesTemp.put("veloId", Global.veloIdCrypt);
        // All values travel in the parameter map, and the POST body is null.
        return VeloHttpClient.postString("atualizarNumNFCeSerie", null, lRequestPropertiesTemp);
    }

    /**
     * Uses the VeloHttpClient.get overload that takes an explicit base URL, appending the CNPJ
     * unchanged to the cnpj/ path. Any error is printed and null is returned.
     */
    public static ConsultaCNPJResponse consultarCNPJ(String cnpj) {
        try {
            Map<String, String> lRequestPropertiesTemp = new LinkedHashMap<String, String>();
            lRequestPropertiesTemp.put("token", "YOUR_CNPJ_WS_TOKEN");
            return VeloHttpClient.get(CNPJ_WS_BASE_URL, "cnpj/" + cnpj, lRequestPropertiesTemp, new TypeReference<ConsultaCNPJResponse>() {});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
