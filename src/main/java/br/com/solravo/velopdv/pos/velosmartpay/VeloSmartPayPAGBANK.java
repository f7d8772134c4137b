/*
 * Adapts VeloSmartPay operations to the PAGBANK acquirer. It builds the payment menu, turns the
 * chosen entry into request parameters, maps a VeloSmartPayResponse to brand, payment-mode and
 * NFC-e codes, and binds a finished ElevaTEFTransacao to a registered card form and installment
 * term. getTransacaoPOS relies on those codes already being stored on the transaction, and it may
 * alter the FormaRecebimento it receives.
 */
package br.com.solravo.velopdv.pos.velosmartpay;

import br.com.solravo.velopdv.model.FormaRecebimento;
import br.com.solravo.velopdv.model.PrazoRecebimento;
import br.com.solravo.velopdv.tef.ElevaTEFTransacao;
import br.com.solravo.velopdv.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VeloSmartPayPAGBANK  implements VeloSmartPayAdquirente {
    
    @Override
    public HashMap<String, String> geraParametros(VeloSmartPayMenu menuSelecionado, String valor) {
        HashMap<String, String> parametros = new HashMap<>();
        String tipoPagamento = menuSelecionado.getValor();
        String tipoParcela = "1";
        // "30" becomes payment type 1 with installment type 2, and "40" becomes payment type 1
        // with installment type 3; these are the strings of the two installment credit entries in
        // geraMenu. Any other value is sent unchanged with installment type 1. Example: "2" gives
        // {TIPO_PAGAMENTO=2, TIPO_PARCELA=1}.
        if(menuSelecionado.getValor().equals("30")){
            tipoPagamento = "1";
            tipoParcela = "2";
        }
        if(menuSelecionado.getValor().equals("40")){
            tipoPagamento = "1";
            tipoParcela = "3";
        }
        
        parametros.put("TIPO_PAGAMENTO", tipoPagamento);
        parametros.put("TIPO_PARCELA", tipoParcela);
        // Typed input is added only for entries that ask for it, keyed by the entry's own data
        // key.
        if(menuSelecionado.isSolicitarDado()){
            parametros.put(menuSelecionado.getValorDado(), valor);
        }
        
        return parametros;
    }

    @Override
    public List<VeloSmartPayMenu> geraMenu() {
        List menuVERO = new ArrayList<VeloSmartPayMenu>();
        // Débito and Crédito are groups built with an empty string and holding submenus; PIX,
        // Voucher and the prepaid card are single entries.
        VeloSmartPayMenu menuDebito = new VeloSmartPayMenu("Débito", "", "1")
                .addSubMenu(new VeloSmartPayMenu("A vista", "2" , "1"))
                .addSubMenu(new VeloSmartPayMenu("QRCode", "4" , "2"));
        VeloSmartPayMenu menuCredito = new VeloSmartPayMenu("Crédito", "", "2")
                .addSubMenu(new VeloSmartPayMenu("A vista", "1" , "1"))
                .addSubMenu(new VeloSmartPayMenu("Parcelado lojista", "30" , "2", "Parcelas", "NUMPARCELAS" ))
                .addSubMenu(new VeloSmartPayMenu("Parcelado emissor", "40" , "3", "Parcelas", "NUMPARCELAS" )); 
        VeloSmartPayMenu menuPIX = new VeloSmartPayMenu("PIX", "5", "3");
        VeloSmartPayMenu voucher = new VeloSmartPayMenu("Voucher", "3" , "4");
        VeloSmartPayMenu preautorizado = new VeloSmartPayMenu("Cartão Pré-Pago", "6" , "5");
        menuVERO.add(menuDebito);
        menuVERO.add(menuCredito);
        menuVERO.add(menuPIX);
        menuVERO.add(voucher);
        menuVERO.add(preautorizado);
        return menuVERO;
    }
    
    @Override
    public String getCodigoBandeiraVelo(VeloSmartPayResponse event) {
        // The brand name is trimmed and upper-cased before matching, so " visa" gives "1"; any
        // brand other than VISA or MASTERCARD gives "99".
        switch (event.getNomeBandeiraCartao().trim().toUpperCase()) {
            case "VISA":
                return "1";
            case "MASTERCARD":
                return "2";
            default:
                return "99";
        }
    }
    
    @Override
    public int getModalidadePagamentoVelo(VeloSmartPayResponse event) {
        //1=Débito;2=Crédito
        if (StringUtils.normalizeString(event.getFormaRecebimento()).toUpperCase().contains("DEBITO")) {
            return 1;
        }
        return 2;
    }
    
    @Override
    public String getTPagNFCe(VeloSmartPayResponse event) {
        //03=Cartão de Crédito;04=Cartão de Débito
        if (StringUtils.normalizeString(event.getFormaRecebimento()).toUpperCase().contains("DEBITO")) {
            return "04";
        }
        return "03";
    }
    
    
    @Override
    public String getTBandNFCe(VeloSmartPayResponse event) {
        switch (event.getNomeBandeiraCartao().trim().toUpperCase()) {
            case "VISA":
                return "01";
            case "MASTERCARD":
                return "02";
            default:
                return "99";
        }
    }
    
    
    @Override
    public ElevaTEFTransacao getTransacaoPOS(ElevaTEFTransacao transacao, FormaRecebimento formaOperadora ){
        // Each card form that matches the transaction's brand and mode overwrites the previous
        // one, so the last match in list order is kept.
        if(formaOperadora.getFormaRecebimentoCartao() != null && !formaOperadora.getFormaRecebimentoCartao().isEmpty()){
            formaOperadora.getFormaRecebimentoCartao().stream().filter((fpCartaoTef) 
                    -> (fpCartaoTef.verificaFPTEF(transacao.getCodigoBandeiraVelo(), transacao.getModalidadePagamentoVelo())))
                    .forEachOrdered((fpCartaoTef) -> { transacao.setFormaRecebimentoTEF(fpCartaoTef); });
        }
        // configuração genérica de transacoes.
        if(transacao.getFormaRecebimentoTEF() == null){
            // When no card form matches, the operator's own form is used, stamped with the
            // transaction's NFC-e codes; this changes the caller's object.
            formaOperadora.setCodigoNfe(transacao.getTPagNFCe());
            formaOperadora.settBand(transacao.getTBandNFCe());
            transacao.setFormaRecebimentoTEF(formaOperadora);
        }
        // Terms follow the same last-match rule against numParcelas; an existing prazoTEF is
        // replaced only by a match.
        transacao.getFormaRecebimentoTEF().getPrazos().stream().filter((prCartaoTef) 
                -> (prCartaoTef.verificaPrazoNumParcelas(transacao.getNumParcelas()))).forEachOrdered((prCartaoTef) -> { transacao.setPrazoTEF(prCartaoTef); });
        
        // Without a registered term, a placeholder is built; for example, 3 installments give the
        // label "3 x" and a count of 3.
        if(transacao.getPrazoTEF() == null){
            //configura um prazo de recebimento sem cadastro
            transacao.setPrazoTEF(new PrazoRecebimento( 0 , transacao.getNumParcelas() + " x", transacao.getNumParcelas()) );
        }

        return  transacao;
    }
    
}
