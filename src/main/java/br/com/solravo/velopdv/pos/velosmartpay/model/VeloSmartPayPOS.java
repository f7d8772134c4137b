package br.com.solravo.velopdv.pos.velosmartpay.model;

/**
 * POS VeloSmartPay vinculado à forma de recebimento (smartpay-listarPOS); o device_token identifica
 * o aparelho na transação. Aparece na lista de escolha do POS pelo toString.
 */
public class VeloSmartPayPOS implements java.io.Serializable {

    private String device_token;
    private String descricao;

    public String getDevice_token() {
        return device_token;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    @Override
    public String toString() {
        return descricao != null && !descricao.trim().isEmpty() ? descricao : device_token;
    }
}
