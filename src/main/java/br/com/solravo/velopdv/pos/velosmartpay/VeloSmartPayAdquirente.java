/*
 * Contract that each acquirer implements for VeloSmartPay. An implementation builds the option
 * menu and the request parameters, and maps a final VeloSmartPayResponse into the brand, payment
 * modality and NFC-e codes stored on the transaction.
 */
package br.com.solravo.velopdv.pos.velosmartpay;

import br.com.solravo.velopdv.model.FormaRecebimento;
import br.com.solravo.velopdv.tef.ElevaTEFTransacao;

import java.util.HashMap;
import java.util.List;

public abstract interface VeloSmartPayAdquirente {

    public abstract List<VeloSmartPayMenu> geraMenu();

    /**
     * infoAdcional is the value typed for a menu entry that asks for data. It is null when no data
     * was requested.
     */
    public abstract HashMap<String, String> geraParametros(VeloSmartPayMenu smartPayMenu, String infoAdcional);

    public abstract ElevaTEFTransacao getTransacaoPOS(ElevaTEFTransacao transacao, FormaRecebimento FormaRecebimento);

    public abstract String getCodigoBandeiraVelo(VeloSmartPayResponse tefTransacao);

    public abstract int getModalidadePagamentoVelo(VeloSmartPayResponse tefTransacao);

    public abstract String getTPagNFCe(VeloSmartPayResponse tefTransacao);

    public abstract String getTBandNFCe(VeloSmartPayResponse tefTransacao);
}
