package br.com.solravo.velopdv.pos.stone;

import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.pos.stone.model.StoneCardType;
import br.com.solravo.velopdv.pos.stone.model.StoneInstallmentType;
import br.com.solravo.velopdv.pos.stone.model.StoneItem;
import br.com.solravo.velopdv.pos.stone.model.StoneListOrder;
import br.com.solravo.velopdv.pos.stone.model.StoneOrder;
import br.com.solravo.velopdv.pos.stone.model.StoneOrderStatus;
import br.com.solravo.velopdv.pos.stone.model.StonePayment;
import br.com.solravo.velopdv.pos.stone.model.StonePaymentSetup;
import br.com.solravo.velopdv.pos.stone.model.StonePoiPaymentSettings;
import br.com.solravo.velopdv.pos.stone.model.StoneWebhookEvent;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kong.unirest.HttpResponse;
import kong.unirest.Unirest;

/**
 * Pedidos do POS Stone (Stone Connect), pela API do PDV (DataSource.urlPDVAPI), como o ConnectVeloSmartPay: a API
 * guarda a chave da Stone da empresa, cria e fecha os pedidos e recebe os eventos (webhooks) que o PDV consulta.
 * A autenticação (token da API, veloId) vai nos cabeçalhos que o UnirestConfig põe nas chamadas à API do PDV.
 */
public class ConnectStone {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Cria o pedido no POS: um item com o valor (em centavos), aberto, para o terminal de número de série dado,
     * com o tipo de pagamento e o parcelamento escolhidos
     *
     * @return o pedido criado, ou null se a API recusou
     */
    public static StoneOrder criarPedido(String referencia, BigDecimal valor, StoneCardType tipoCartao, int parcelas,
                                         StoneInstallmentType tipoParcelamento, String numeroSeriePOS) throws Exception {
        StoneItem item = new StoneItem();
        item.setAmount(valor.setScale(2, RoundingMode.HALF_UP).movePointRight(2).intValueExact());
        item.setDescription(referencia);
        item.setQuantity(1);

        StonePaymentSetup setup = new StonePaymentSetup();
        setup.setType(tipoCartao.name().toLowerCase());
        setup.setInstallments(parcelas);
        setup.setInstallment_type(tipoParcelamento.name().toLowerCase());

        StonePoiPaymentSettings settings = new StonePoiPaymentSettings();
        List<String> terminais = new ArrayList<>();
        terminais.add(numeroSeriePOS);
        settings.setDevices_serial_number(terminais);
        settings.setPayment_setup(setup);

        StonePayment pedido = new StonePayment();
        pedido.setItems(Collections.singletonList(item));
        pedido.setClosed(false);
        pedido.setPoi_payment_settings(settings);

        HttpResponse<String> response = Unirest.post(DataSource.urlPDVAPI + "stone-criarpedido")
                .header("Content-Type", "application/json")
                .body(MAPPER.writeValueAsString(pedido))
                .asString();
        if (!response.isSuccess()) {
            VeloLog.logErro("Stone: pedido não criado (" + response.getStatus() + "): " + response.getBody());
            return null;
        }
        return MAPPER.readValue(response.getBody(), StoneOrder.class);
    }

    /**
     * O último evento do pedido (charge.paid, charge.refunded...); null enquanto não há evento ou a consulta falha
     */
    public static StoneWebhookEvent verificaStatus(StoneOrder pedido) {
        try {
            HttpResponse<String> response = Unirest.get(DataSource.urlPDVAPI + "stone-consultapedido")
                    .header("Content-Type", "application/json")
                    .queryString("orderId", pedido.getId())
                    .asString();
            if (!response.isSuccess() || response.getBody() == null || response.getBody().trim().isEmpty()) {
                return null;
            }
            return MAPPER.readValue(response.getBody(), StoneWebhookEvent.class);
        } catch (Exception e) {
            VeloLog.logErro("Stone: erro ao consultar o pedido " + pedido.getId(), e);
            return null;
        }
    }

    /**
     * Fecha o pedido com a situação dada (pago, cancelado ou com falha)
     *
     * @return a resposta da API ("" sem pedido)
     */
    public static String fecharPedido(StoneOrder pedido, StoneOrderStatus situacao) {
        if (pedido == null || pedido.getId() == null || pedido.getId().isEmpty()) {
            return "";
        }
        return fechar(pedido.getId(), situacao);
    }

    /**
     * Pedidos ainda abertos no POS (criados e não fechados); sem resposta da API, a lista vem vazia
     */
    public static StoneListOrder listarPedidosPendentes() {
        try {
            HttpResponse<String> response = Unirest.get(DataSource.urlPDVAPI + "stone-listarpedidos")
                    .header("Content-Type", "application/json")
                    .asString();
            if (response.isSuccess()) {
                StoneListOrder lista = MAPPER.readValue(response.getBody(), StoneListOrder.class);
                if (lista != null && lista.getData() != null) {
                    return lista;
                }
            } else {
                VeloLog.logErro("Stone: pedidos não listados (" + response.getStatus() + "): " + response.getBody());
            }
        } catch (Exception e) {
            VeloLog.logErro("Stone: erro ao listar os pedidos pendentes", e);
        }
        StoneListOrder vazia = new StoneListOrder();
        vazia.setData(new ArrayList<>());
        return vazia;
    }

    /**
     * Cancela (fecha como cancelado) um pedido pendente
     */
    public static String cancelarPedidoPendente(String idPedido) {
        return fechar(idPedido, new StoneOrderStatus().cancelar());
    }

    /**
     * Verifica se a empresa tem a integração com a Stone ativa na API; se não tem, lança exceção (a forma de
     * recebimento pelo POS Stone não é oferecida)
     */
    public static void verificaIntegracaoStone() throws Exception {
        HttpResponse<String> response = Unirest.get(DataSource.urlPDVAPI + "stone-verificaintegracao")
                .header("Content-Type", "application/json")
                .asString();
        if (!response.isSuccess()) {
            throw new Exception("Integração com a Stone não disponível (" + response.getStatus() + ")");
        }
    }

    private static String fechar(String idPedido, StoneOrderStatus situacao) {
        try {
            HttpResponse<String> response = Unirest.patch(DataSource.urlPDVAPI + "stone-fecharpedido")
                    .header("Content-Type", "application/json")
                    .queryString("orderId", idPedido)
                    .body(MAPPER.writeValueAsString(situacao))
                    .asString();
            if (!response.isSuccess()) {
                VeloLog.logErro("Stone: pedido " + idPedido + " não fechado (" + response.getStatus() + "): " + response.getBody());
            }
            return response.getBody();
        } catch (Exception e) {
            VeloLog.logErro("Stone: erro ao fechar o pedido " + idPedido, e);
            return "";
        }
    }
}
