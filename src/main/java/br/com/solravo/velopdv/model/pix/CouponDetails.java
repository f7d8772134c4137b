package br.com.solravo.velopdv.model.pix;

/**
 * Detalhes de cupom da resposta do gateway PIX Matera (PaymentResponse). Nenhum chamador lê seus campos;
 * os que vierem no JSON são ignorados (FAIL_ON_UNKNOWN_PROPERTIES desligado em JacksonUtils).
 */
public class CouponDetails {
}
