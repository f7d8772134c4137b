/*
 * Carries the data for one VeloSmartPay call: the acquirer, device token, session, transaction
 * type and method, the amount, and the parameter map built by an acquirer's geraParametros. Only
 * the constructor sets defaults; every other field stays null until its setter is called.
 */
package br.com.solravo.velopdv.pos.velosmartpay;

import br.com.solravo.velopdv.model.Geral;

import java.util.HashMap;
import java.util.UUID;

public class VeloSmartPayRequest extends Geral {
    
        /**
         * Each new request gets a fresh random UUID here, unless setExternalIdentifier overwrites
         * it later.
         */
        private String externalIdentifier;
        private String transactionId;
        private String device_token;
        private VeloSmarPayAdquirenteEnum adquirente;
        private String tipoPagamento;
        private String metodoPagamento;
        private String sessionId;
        private String tipoTransacao;
        /**
         * The amount is kept as text and starts as "0", so a request whose amount was never set
         * still carries a value.
         */
        private String valor;
        /**
         * setParametros stores the given map itself, not a copy, so later changes to the caller's
         * map show up here.
         */
        private HashMap<String, String> parametros;

        /**
         * Only the acquirer is required here; transactionId, sessionId and parametros remain null
         * until they are set.
         */
        public VeloSmartPayRequest(VeloSmarPayAdquirenteEnum adquirente) {
            this.valor = "0";
            this.externalIdentifier = UUID.randomUUID().toString(); 
            this.adquirente = adquirente;
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public String getTipoTransacao() {
            return tipoTransacao;
        }

        public void setTipoTransacao(String tipoTransacao) {
            this.tipoTransacao = tipoTransacao;
        }

        public String getValor() {
            return valor;
        }

        public void setValor(String valor) {
            this.valor = valor;
        }

        public String getDevice_token() {
            return device_token;
        }

        public void setDevice_token(String device_token) {
            this.device_token = device_token;
        }

        public VeloSmarPayAdquirenteEnum getAdquirente() {
            return adquirente;
        }

        public void setAdquirente(VeloSmarPayAdquirenteEnum adquirente) {
            this.adquirente = adquirente;
        }

        public String getTipoPagamento() {
            return tipoPagamento;
        }

        public void setTipoPagamento(String tipoPagamento) {
            this.tipoPagamento = tipoPagamento;
        }

        public String getMetodoPagamento() {
            return metodoPagamento;
        }

        public void setMetodoPagamento(String metodoPagamento) {
            this.metodoPagamento = metodoPagamento;
        }

        public String getExternalIdentifier() {
            return externalIdentifier;
        }

        public void setExternalIdentifier(String externalIdentifier) {
            this.externalIdentifier = externalIdentifier;
        }

        public String getTransactionId() {
            return transactionId;
        }

        public void setTransactionId(String transactionId) {
            this.transactionId = transactionId;
        }
    
        public HashMap<String, String> getParametros() {
            return parametros;
        }

        public void setParametros(HashMap<String, String> parametros) {
            this.parametros = parametros;
        }
   
}
