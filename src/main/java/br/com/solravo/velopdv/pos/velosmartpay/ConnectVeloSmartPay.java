/*
 * Wraps the three HTTP calls that the smart POS flow makes to the PDV API, each built from
 * DataSource.urlPDVAPI plus an endpoint name. verificaVeloSmartPayPOS loads the POS terminals
 * linked to a payment method into that FormaRecebimento before a payment starts. A payment is
 * created with criarPedido, whose raw response body serves as the transaction id, and then polled
 * with verificaStatus until it reaches a final status.
 */
package br.com.solravo.velopdv.pos.velosmartpay;

import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.FormaRecebimento;
import br.com.solravo.velopdv.pos.velosmartpay.model.VeloSmartPayPOS;
import br.com.solravo.velopdv.util.JacksonUtils;

import java.util.List;

import kong.unirest.GenericType;
import kong.unirest.HttpResponse;
import kong.unirest.Unirest;

public class ConnectVeloSmartPay {

    /**
     * Posts the request as JSON and returns the response body unparsed. VeloSmartPay uses that
     * text as the transaction id, and a null or empty body counts as a failed creation.
     */
    public static String criarPedido(VeloSmartPayRequest request) {
        System.out.println(JacksonUtils.toJson(request));
        HttpResponse<String> response;
        response = Unirest.post(DataSource.urlPDVAPI + "smartpay-criartransacao")
            .header("Content-Type", "application/json")
            .body(request)
            .asString();
        return response.getBody();
    }

    /**
     * Unirest's object mapper turns the body into a VeloSmartPayResponse. The polling loop treats
     * a null body as "not ready yet" and asks again.
     */
    public static VeloSmartPayResponse verificaStatus(String trasactionId) {
        HttpResponse<VeloSmartPayResponse> response;
        response = Unirest.get(DataSource.urlPDVAPI + "smartpay-consultatransacao")
            .header("Content-Type", "application/json")
            .queryString("transactionId", trasactionId)
            .asObject(new GenericType<VeloSmartPayResponse>() {
            });
        return response.getBody();
    }

    public static void verificaVeloSmartPayPOS(FormaRecebimento formaRecebimento, int adquirenteId) throws Exception {
        try {
            HttpResponse<List<VeloSmartPayPOS>> response;
            response = Unirest.get(DataSource.urlPDVAPI + "smartpay-listarPOS")
                .header("Content-Type", "application/json")
                .queryString("elevaEmpresaId", Global.elevaEmpresa.getEmpresaId())
                .queryString("veloId", Global.veloIdCrypt)
                .queryString("elevaPDVId", Global.elevaPDV.getElevaPdvId())
                .queryString("operadoraFormaRecebimentoId", formaRecebimento.getFormaRecebimentoId())
                .asObject(new GenericType<List<VeloSmartPayPOS>>() {
                });
            // The list on formaRecebimento is replaced only on a 2xx answer with at least one POS.
            // Otherwise any earlier list stays as it was.
            if (response.isSuccess() && response.getBody() != null && !response.getBody().isEmpty()) {
                formaRecebimento.setListaPOS(response.getBody());
            }
        } catch (Exception e) {
            VeloLog.logErro("Não foi possível lstar os POS's, verifique as configurações");
            // The failure is logged and then rethrown, so the caller still sees the exception.
            throw e;
        }
    }
}
