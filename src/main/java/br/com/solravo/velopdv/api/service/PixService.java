/*
 * Creates PIX charges and checks their status. The Matera account is fetched from the PDV API on a
 * background thread and stored in Global.materaContaPix. Matera charges and status go to the PIX
 * base URL with query parameters only. Efí and Fiserv share two private helpers that post a
 * PixCobrancaRequest as JSON, or query the status by id, log any error and return null.
 * gerarCobrancaMatera reads Global.materaContaPix without a null check, so the thread in
 * verificaContaMatera must have finished and succeeded before it is called.
 */
package br.com.solravo.velopdv.api.service;

import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.pix.MateraConta;
import br.com.solravo.velopdv.model.pix.PaymentResponse;
import br.com.solravo.velopdv.model.pix.PixCobrancaRequest;
import br.com.solravo.velopdv.model.pix.PixCobrancaResponse;
import br.com.solravo.velopdv.model.pix.PixMateraTransacoes;
import br.com.solravo.velopdv.model.pix.PixStatusResponse;

import java.math.BigDecimal;

import kong.unirest.GenericType;
import kong.unirest.HttpResponse;
import kong.unirest.Unirest;

public class PixService {

    /**
     * Copied from DataSource.urlPix once, when the class is initialised, and used as the base for
     * every gateway, not only Matera. Changes made to DataSource.urlPix afterwards are not seen.
     */
    static final String URL_PIX_MATERA = DataSource.urlPix;

    /**
     * Returns at once; the lookup runs on its own thread. On failure it only logs, and
     * Global.materaContaPix keeps its previous value.
     */
    public static void verificaContaMatera() {
        Thread thr = new Thread() {
            @Override
            public void run() {
                try {
                    HttpResponse<MateraConta> response = Unirest.get(DataSource.urlPDVAPI + "verificaContaMatera")
                            .header("Content-Type", "application/json")
                            .queryString("empresaId", Global.elevaEmpresa.getEmpresaId())
                            .queryString("veloId", Global.veloIdCrypt)
                            .asObject(new GenericType<MateraConta>() {
                            });

                    Global.materaContaPix = response.getBody();

                } catch (Exception ex) {
                    VeloLog.logErro("Não foi possível consultar a conta MATERA PIX");
                }
            }
        };
        thr.start();
    }

    public static PaymentResponse gerarCobrancaMatera(BigDecimal valor, String vendaUnicoId) {

        // Needs Global.venda set, since its id goes into the recipient comment. origem and
        // revendaId are always sent as "1". Errors are not caught.
        PaymentResponse response = Unirest.post(URL_PIX_MATERA + "gerarCobrancaEstaticaMatera")
                .header("Content-Type", "application/json")
                .queryString("veloId", Global.veloIdCrypt)
                .queryString("alias", Global.materaContaPix.getAlias())
                .queryString("accountId", Global.materaContaPix.getAccountId())
                .queryString("totalAmount", valor)
                .queryString("recipientComment", "Cupom número: " + Global.venda.getVendaId())
                .queryString("registroId", vendaUnicoId)
                .queryString("origem", "1")
                .queryString("revendaId", "1")
                .asObject(new GenericType<PaymentResponse>() {
                }).getBody();

        return response;
    }

    public static PixMateraTransacoes verificaStatusPixMatera(String transactionId) {
        // Queries a Matera transaction by id and returns the mapped body. Exceptions propagate.
        PixMateraTransacoes response = Unirest.get(URL_PIX_MATERA + "verificaStatusPix")
                .header("Content-Type", "application/json")
                .queryString("veloId", Global.veloIdCrypt)
                .queryString("id", transactionId)
                .asObject(new GenericType<PixMateraTransacoes>() {
                }).getBody();

        return response;
    }

    public static PixCobrancaResponse gerarCobrancaEfi(BigDecimal valor, String vendaUnicoId) {
        return gerarCobranca("gerarCobrancaEfi", 4, valor, vendaUnicoId);
    }

    public static PixCobrancaResponse gerarCobrancaFiserv(BigDecimal valor, String vendaUnicoId) {
        return gerarCobranca("gerarCobrancaFiserv", 3, valor, vendaUnicoId);
    }

    /**
     * The Efí and Fiserv status checks differ only in the path passed to the shared helper.
     */
    public static PixStatusResponse verificaStatusPixEfi(String transactionId) {
        return verificaStatus("verificaStatusPixEfi", transactionId);
    }

    public static PixStatusResponse verificaStatusPixFiserv(String transactionId) {
        return verificaStatus("verificaStatusPixFiserv", transactionId);
    }

    // Cobrança PIX com QR Code (copia e cola) pelo gateway; isPix 3 = Fiserv, 4 = Efí (como em Recebimento)
    private static PixCobrancaResponse gerarCobranca(String path, int isPix, BigDecimal valor, String vendaUnicoId) {
        try {
            // The body takes veloId from Global.getVeloId(), while the query string uses
            // Global.veloIdCrypt. origem 1 and the "Cupom número" description match what the
            // Matera charge sends.
            PixCobrancaRequest request = PixCobrancaRequest.builder()
                    .veloId(Global.getVeloId())
                    .empresaId(Global.elevaEmpresa.getEmpresaId())
                    .isPix(isPix)
                    .valor(valor)
                    .registroId(vendaUnicoId)
                    .origem(1)
                    .descricao("Cupom número: " + Global.venda.getVendaId())
                    .build();

            return Unirest.post(URL_PIX_MATERA + path)
                    .header("Content-Type", "application/json")
                    .queryString("veloId", Global.veloIdCrypt)
                    .body(request)
                    .asObject(new GenericType<PixCobrancaResponse>() {
                    }).getBody();
        } catch (Exception ex) {
            // The error is logged with its path and null is returned, so callers must check for
            // null before reading the QR code.
            VeloLog.logErro("Não foi possível gerar a cobrança PIX (" + path + ")", ex);
            return null;
        }
    }

    /**
     * Shared status lookup for the Efí and Fiserv paths. Any error is logged and returns null.
     */
    private static PixStatusResponse verificaStatus(String path, String transactionId) {
        try {
            return Unirest.get(URL_PIX_MATERA + path)
                    .header("Content-Type", "application/json")
                    .queryString("veloId", Global.veloIdCrypt)
                    .queryString("id", transactionId)
                    .asObject(new GenericType<PixStatusResponse>() {
                    }).getBody();
        } catch (Exception ex) {
            VeloLog.logErro("Não foi possível verificar o status do PIX (" + path + ")", ex);
            return null;
        }
    }

}
