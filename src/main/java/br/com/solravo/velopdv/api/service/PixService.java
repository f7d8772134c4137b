package br.com.solravo.velopdv.api.service;

import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.pix.MateraConta;
import br.com.solravo.velopdv.model.pix.PaymentResponse;
import br.com.solravo.velopdv.model.pix.PixMateraTransacoes;

import java.math.BigDecimal;

import kong.unirest.GenericType;
import kong.unirest.HttpResponse;
import kong.unirest.Unirest;

public class PixService {

    static final String URL_PIX_MATERA = "https://pix-gateway.example/";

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
        PixMateraTransacoes response = Unirest.get(URL_PIX_MATERA + "verificaStatusPix")
                .header("Content-Type", "application/json")
                .queryString("veloId", Global.veloIdCrypt)
                .queryString("id", transactionId)
                .asObject(new GenericType<PixMateraTransacoes>() {
                }).getBody();

        return response;
    }

}
