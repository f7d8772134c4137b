/*
 * Calls the PDV API's gift card endpoints to create, reverse and list gift cards and to record
 * payments made with them. Every request identifies the company and the PDV through
 * Global.elevaEmpresa and Global.elevaPDV, and sends Global.veloIdCrypt. The reversal and payment
 * calls also read Global.caixaAbertura, so those globals have to be set before these methods run,
 * or a NullPointerException is thrown. Errors are not handled here; they go to the caller.
 */
package br.com.solravo.velopdv.api.service;

import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.PessoaCredito;
import br.com.solravo.velopdv.model.VendaRecebimento;
import br.com.solravo.velopdv.util.VeloException;

import java.util.List;

import kong.unirest.GenericType;
import kong.unirest.HttpResponse;
import kong.unirest.Unirest;

public class GiftCardService {

    /**
     * Posts the PessoaCredito as the JSON body to giftCardNew and returns the server's version of
     * it.
     */
    public static PessoaCredito adicionarGiftCard(PessoaCredito credito) throws Exception, VeloException {
        try {
            HttpResponse<PessoaCredito> response = Unirest.post(DataSource.urlPDVAPI + "giftCardNew")
                    .header("Content-Type", "application/json")
                    .queryString("veloId", Global.veloIdCrypt)
                    .queryString("elevaEmpresaId", Global.elevaEmpresa.getEmpresaId())
                    .queryString("elevaPdvId", Global.elevaPDV.getElevaPdvId())
                    .body(credito)
                    .asObject(new GenericType<PessoaCredito>() {
                    });

            // Status 409 is the only status turned into a business error, and it is checked before
            // the body is read. Any other status, including other errors, falls through and
            // returns whatever body was mapped.
            if (response.getStatus() == 409) {
                throw new VeloException("Código de barras já utilizado");
            }

            return response.getBody();

        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Sends a DELETE to the same giftCardNew path, with the credit as the body and the open cash
     * session's unique id as a query parameter. The reply body is ignored; only the status counts.
     */
    public static void estornarGiftCard(PessoaCredito credito) throws Exception {
        try {
            HttpResponse<PessoaCredito> response = Unirest.delete(DataSource.urlPDVAPI + "giftCardNew")
                    .header("Content-Type", "application/json")
                    .queryString("veloId", Global.veloIdCrypt)
                    .queryString("elevaEmpresaId", Global.elevaEmpresa.getEmpresaId())
                    .queryString("elevaPdvId", Global.elevaPDV.getElevaPdvId())
                    .queryString("caixaAberturaUnicoId", Global.caixaAbertura.getCaixaAberturaUnicoId())
                    .body(credito)
                    .asObject(new GenericType<PessoaCredito>() {
                    });

            // Any status outside 2xx throws. For example, a 404 gives "Falha ao estornar gift
            // card. Status: 404".
            if (response.getStatus() < 200 || response.getStatus() >= 300) {
                throw new Exception("Falha ao estornar gift card. Status: " + response.getStatus());
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * The four filters go to the server as query parameters exactly as given, and the reply is
     * mapped into a list of PessoaCredito.
     */
    public static List<PessoaCredito> listarGiftCard(String dataInicial, String dataFinal, String cliente, String codBarras) throws Exception {
        try {
            List<PessoaCredito> response = Unirest.get(DataSource.urlPDVAPI + "giftCardNew")
                    .header("Content-Type", "application/json")
                    .queryString("veloId", Global.veloIdCrypt)
                    .queryString("elevaEmpresaId", Global.elevaEmpresa.getEmpresaId())
                    .queryString("elevaPdvId", Global.elevaPDV.getElevaPdvId())
                    .queryString("dataInicial", dataInicial)
                    .queryString("dataFinal", dataFinal)
                    .queryString("cliente", cliente)
                    .queryString("codBarras", codBarras)
                    .asObject(new GenericType<List<PessoaCredito>>() {
                    }).getBody();

            return response;

        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Posts the payment lines as a JSON array together with the cash session, user, record id and
     * credit id. It returns the reply body as a raw String. Global.usuarioConectado has to be set.
     */
    public static String enviarRecebimentoGiftCard(List<VendaRecebimento> recebimentos, String registroUnicoId, int pessoaCreditoId) throws Exception {
        try {
            String response = Unirest.post(DataSource.urlPDVAPI + "giftCardRecebimento")
                    .header("Content-Type", "application/json")
                    .queryString("elevaPdvId", Global.elevaPDV.getElevaPdvId())
                    .queryString("caixaAberturaUnicoId", Global.caixaAbertura.getCaixaAberturaUnicoId())
                    .queryString("elevaEmpresaId", Global.elevaEmpresa.getEmpresaId())
                    .queryString("veloId", Global.veloIdCrypt)
                    .queryString("pessoaId", Global.pessoaGiftCard != null ? Global.pessoaGiftCard.getPessoaId() : 0)
                    .queryString("usuarioId", Global.usuarioConectado.getUsuarioId())
                    .queryString("registroUnicoId", registroUnicoId)
                    .queryString("pessoaCreditoId", pessoaCreditoId)
                    .body(recebimentos)
                    .asObject(new GenericType<String>() {
                    }).getBody();

            return response;

        } catch (Exception ex) {
            throw ex;
        }
    }

}
