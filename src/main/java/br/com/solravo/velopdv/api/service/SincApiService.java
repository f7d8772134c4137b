/*
 * Moves synchronization data between the point-of-sale and the Velo backend through
 * VeloHttpClient, each call passing its parameters in an insertion-ordered map. An outbound
 * VeloPdvSincApi record holds a numeric action code and stored JSON text. enviar and enviarManual
 * parse that text into a tree, pick POST, PUT or PATCH from the code, and send to the path named
 * by the record's type label. Inbound calls page server logs by the last id already received, and
 * read model updates and table indices, replacing null replies with 0 or an empty list where
 * noted.
 */
package br.com.solravo.velopdv.api.service;

import br.com.solravo.velopdv.api.http.VeloHttpClient;
import br.com.solravo.velopdv.api.http.VeloHttpResponse;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.AtualizacaoModeloItem;
import br.com.solravo.velopdv.model.ElevaLogPdv;
import br.com.solravo.velopdv.model.IndicesTabelasResponse;
import br.com.solravo.velopdv.model.RetornoSincronismoAPI;
import br.com.solravo.velopdv.model.SincRecebimentoResposta;
import br.com.solravo.velopdv.model.VeloPdvSincApi;
import br.com.solravo.velopdv.util.JacksonUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;

import java.net.ConnectException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serviço HTTP de sincronização do PDV.
 */
public class SincApiService {

    /**
     * Returns true only when a request was sent and its response reports success; an action code
     * other than 1, 2 or 3 sends nothing and returns false. Malformed stored JSON fails in
     * readTree, and that exception reaches the caller.
     */
    public static boolean enviar(VeloPdvSincApi pdvSinc) throws ConnectException, Exception {
        VeloHttpResponse<String> retorno = null;

        try {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("veloId", Global.veloIdCrypt);

            switch (pdvSinc.getAcao()) {
                case 1: // POST
                    retorno = VeloHttpClient.postWithResponse(pdvSinc.getTipo().label, JacksonUtils.getObjectMapper().readTree(pdvSinc.getJSON()), params);
                    break;
                case 2: // PUT
                    retorno = VeloHttpClient.putWithResponse(pdvSinc.getTipo().label, JacksonUtils.getObjectMapper().readTree(pdvSinc.getJSON()), params);
                    break;
                case 3: // PATCH
                    retorno = VeloHttpClient.patchWithResponse(pdvSinc.getTipo().label, JacksonUtils.getObjectMapper().readTree(pdvSinc.getJSON()), params);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            throw e;
        }

        return retorno != null && retorno.isSuccess();
    }

    /**
     * Unlike enviar, errors are printed and swallowed here, so a null result means either an
     * unknown action code or a failed request or parse.
     */
    public static RetornoSincronismoAPI enviarManual(VeloPdvSincApi pdvSinc) {
        RetornoSincronismoAPI resposta = null;
        Map<String, String> lRequestPropertiesTemp = new LinkedHashMap<String, String>();

        lRequestPropertiesTemp.put("veloId", Global.veloIdCrypt);

        try {
            switch(pdvSinc.getAcao()) {
                case 1: // POST
                    resposta = VeloHttpClient.post(pdvSinc.getTipo().label, JacksonUtils.getObjectMapper().readTree(pdvSinc.getJSON()), lRequestPropertiesTemp, new TypeReference<RetornoSincronismoAPI>() {});
                    break;
                case 2: // PUT
                    resposta = VeloHttpClient.put(pdvSinc.getTipo().label, JacksonUtils.getObjectMapper().readTree(pdvSinc.getJSON()), lRequestPropertiesTemp, new TypeReference<RetornoSincronismoAPI>() {});
                    break;
                case 3: // PATCH
                    resposta = VeloHttpClient.patch(pdvSinc.getTipo().label, JacksonUtils.getObjectMapper().readTree(pdvSinc.getJSON()), lRequestPropertiesTemp, new TypeReference<RetornoSincronismoAPI>() {});
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return resposta;
    }

    /**
     * Resends a sale; the three int flags travel as their decimal text, so isVenda 1 becomes "1".
     * Any failure, including bad JSON, is printed and yields null.
     */
    public static RetornoSincronismoAPI forcarEnvio(String json, final int isVenda, final int isVendaProduto, final int isVendaRecebimento) {
        RetornoSincronismoAPI resposta = null;
        try {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("veloId", Global.veloIdCrypt);
            params.put("isVenda", String.valueOf(isVenda));
            params.put("isVendaProduto", String.valueOf(isVendaProduto));
            params.put("isVendaRecebimento", String.valueOf(isVendaRecebimento));

            JsonNode jsonNode = JacksonUtils.getObjectMapper().readTree(json);
            resposta = VeloHttpClient.post("reenvioVenda", jsonNode, params, new TypeReference<RetornoSincronismoAPI>() {}, 120);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resposta;
    }

    /**
     * Fetches one page of server logs after ultimoId. A null or unsuccessful response is raised as
     * a ConnectException rather than returned as an empty page.
     */
    public static SincRecebimentoResposta receber(final int ultimoId) throws ConnectException, Exception {
        Map<String, String> lRequestPropertiesTemp = new LinkedHashMap<String, String>();
        lRequestPropertiesTemp.put("veloId", Global.veloIdCrypt);
        lRequestPropertiesTemp.put("ultimoId", String.valueOf(ultimoId));

        VeloHttpResponse<List<ElevaLogPdv>> retorno = VeloHttpClient.getAsResponse("v2/listarLogServidor", lRequestPropertiesTemp, new TypeReference<List<ElevaLogPdv>>() {});

        if (retorno == null || !retorno.isSuccess()) {
            throw new ConnectException("Falha ao buscar logs do servidor");
        }

        // A null body becomes an immutable empty list.
        List<ElevaLogPdv> lista = retorno.getBody() != null ? retorno.getBody() : Collections.emptyList();
        // Boolean.parseBoolean is true only for the text true in any letter case, so an absent
        // header (null) or a value such as 1 gives false.
        boolean temMais = Boolean.parseBoolean(retorno.getHeader("X-Has-More"));

        return new SincRecebimentoResposta(lista, temMais);
    }

    /**
     * Sends no veloId, unlike the other calls, and maps a null reply to 0.
     */
    public static int consultarUltimoIdModelo() throws Exception {
        Integer result = VeloHttpClient.get("v2/ultimoIdModelo", new LinkedHashMap<String, String>(), new TypeReference<Integer>() {});
        return result != null ? result : 0;
    }

    public static List<AtualizacaoModeloItem> consultarAtualizacoesModelo(final int ultimoId) throws Exception {
        Map<String, String> lRequestPropertiesTemp = new LinkedHashMap<String, String>();
        lRequestPropertiesTemp.put("ultimoId", String.valueOf(ultimoId));

        List<AtualizacaoModeloItem> result = VeloHttpClient.get("v2/atualizacoesModelo", lRequestPropertiesTemp, new TypeReference<List<AtualizacaoModeloItem>>() {});
        // A null reply becomes Collections.emptyList(), which rejects add and remove.
        return result != null ? result : Collections.emptyList();
    }

    public static IndicesTabelasResponse consultarIndiceTabelas(final int pdvId) throws Exception {
        Map<String, String> lRequestPropertiesTemp = new LinkedHashMap<String, String>();
        lRequestPropertiesTemp.put("veloId", Global.veloIdCrypt);
        lRequestPropertiesTemp.put("elevaPdvId", String.valueOf(pdvId));
        // No null substitution here; whatever VeloHttpClient.get yields is passed straight to the
        // caller.
        return VeloHttpClient.get("v2/indiceTabelas", lRequestPropertiesTemp, new TypeReference<IndicesTabelasResponse>() {});
    }

    /**
     * A null reply maps to 0; exceptions propagate unchanged.
     */
    public static int receberUltimoIdLog() throws ConnectException, Exception {
        try {
            Map<String, String> lRequestPropertiesTemp = new LinkedHashMap<String, String>();
            lRequestPropertiesTemp.put("veloId", Global.veloIdCrypt);

            Integer response = VeloHttpClient.get("v2/ultimoSequencialLog", lRequestPropertiesTemp, new TypeReference<Integer>() {});
            return response != null ? response : 0;
        } catch (Exception ex) {
            throw ex;
        }
    }
}
