/*
 * Adapts a point-of-sale payment flow to one acquirer. It builds the nested option menu, turns a
 * chosen option into request parameters, and maps response card brands and payment forms to
 * internal codes and NFC-e codes. getTransacaoPOS then uses those codes, already stored on the
 * transaction, to attach a receiving form and term to it. That method writes its results into the
 * objects it is given.
 */
package br.com.solravo.velopdv.pos.velosmartpay;

import br.com.solravo.velopdv.model.FormaRecebimento;
import br.com.solravo.velopdv.model.PrazoRecebimento;
import br.com.solravo.velopdv.tef.ElevaTEFTransacao;
import br.com.solravo.velopdv.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VeloSmartPayVERO implements VeloSmartPayAdquirente {
    
    @Override
    public HashMap<String, String> geraParametros(VeloSmartPayMenu menuSelecionado, String valor) {
        // The chosen menu's value always goes under TRANSACAO; a second entry is added only when
        // that option asks the operator for extra data.
        HashMap<String, String> parametros = new HashMap<>();
        parametros.put("TRANSACAO", menuSelecionado.getValor());
        if(menuSelecionado.isSolicitarDado()){
            parametros.put(menuSelecionado.getValorDado(), valor);
        }
        return parametros;
    }

    @Override
    public List<VeloSmartPayMenu> geraMenu() {
        // Entries with an empty value act as groups that hold submenus, while Wallet and PIX carry
        // their own value and have no submenus.
        List menuVERO = new ArrayList<VeloSmartPayMenu>();
        // Banricompras and Débito offer the same second to fourth options with the same values;
        // only their "A vista" value differs.
        VeloSmartPayMenu menuBanriCompras = new VeloSmartPayMenu("Banricompras", "", "1")
                .addSubMenu(new VeloSmartPayMenu("A vista", "BANRICOMPRAS" , "1"))
                .addSubMenu(new VeloSmartPayMenu("Pré datado", "PREDATADO" , "2", "Prazo", "PRAZO" ))
                .addSubMenu(new VeloSmartPayMenu("Parcelado", "DEBITO_PARCELADO" , "3",  "Parcelas", "NUMPARCELAS" ))
                .addSubMenu(new VeloSmartPayMenu("Crédito 1 minuto", "CREDITO1M" , "4", "Parcelas", "NUMPARCELAS" ));
        VeloSmartPayMenu menuDebito = new VeloSmartPayMenu("Débito", "", "2")
                .addSubMenu(new VeloSmartPayMenu("A vista", "DEBITO_VISTA" , "1"))
                .addSubMenu(new VeloSmartPayMenu("Pré datado", "PREDATADO" , "2", "Prazo", "PRAZO" ))
                .addSubMenu(new VeloSmartPayMenu("Parcelado", "DEBITO_PARCELADO" , "3",  "Parcelas", "NUMPARCELAS" ))
                .addSubMenu(new VeloSmartPayMenu("Crédito 1 minuto", "CREDITO1M" , "4", "Parcelas", "NUMPARCELAS" ));
        VeloSmartPayMenu menuCredito = new VeloSmartPayMenu("Crédito", "", "3")
                .addSubMenu(new VeloSmartPayMenu("A vista", "CREDITO" , "1"))
                .addSubMenu(new VeloSmartPayMenu("Parcelado lojista", "PARCELADO_LOJISTA" , "2", "Parcelas", "NUMPARCELAS" ))
                .addSubMenu(new VeloSmartPayMenu("Parcelado emissor", "PARCELADO_EMISSOR", "3", "Parcelas", "NUMPARCELAS" )); 
        VeloSmartPayMenu menuWallet = new VeloSmartPayMenu("Wallet", "WALLET", "4");
        VeloSmartPayMenu menuPIX = new VeloSmartPayMenu("PIX", "PIX", "5");
        menuVERO.add(menuBanriCompras);
        menuVERO.add(menuDebito);
        menuVERO.add(menuCredito);
        menuVERO.add(menuWallet);
        menuVERO.add(menuPIX);
        return menuVERO;
    }
    
    @Override
    public String getCodigoBandeiraVelo(VeloSmartPayResponse event) {
        // Trimming and upper-casing lets spacing or case differences still match; any brand other
        // than these two maps to "99", and the brand name must not be null.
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
        // Same brand matching as the internal brand code, but returns two-digit NFC-e codes with
        // "99" for others.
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
        // Every card form matching the transaction's brand and modality overwrites the previous
        // one, so the last match in list order wins.
        if(formaOperadora.getFormaRecebimentoCartao() != null && !formaOperadora.getFormaRecebimentoCartao().isEmpty()){
            formaOperadora.getFormaRecebimentoCartao().stream().filter((fpCartaoTef) 
                    -> (fpCartaoTef.verificaFPTEF(transacao.getCodigoBandeiraVelo(), transacao.getModalidadePagamentoVelo())))
                    .forEachOrdered((fpCartaoTef) -> { transacao.setFormaRecebimentoTEF(fpCartaoTef); });
        }
        // configuração genérica de transacoes.
        if(transacao.getFormaRecebimentoTEF() == null){
            formaOperadora.setCodigoNfe(transacao.getTPagNFCe());
            formaOperadora.settBand(transacao.getTBandNFCe());
            transacao.setFormaRecebimentoTEF(formaOperadora);
        }
        // Terms are matched by installment count; as above, the last matching term wins.
        transacao.getFormaRecebimentoTEF().getPrazos().stream().filter((prCartaoTef) 
                -> (prCartaoTef.verificaPrazoNumParcelas(transacao.getNumParcelas()))).forEachOrdered((prCartaoTef) -> { transacao.setPrazoTEF(prCartaoTef); });
        
        // An unmatched count still gets a term: for 3 installments the description is "3 x", with
        // 0 as the first argument.
        if(transacao.getPrazoTEF() == null){
            //configura um prazo de recebimento sem cadastro
            transacao.setPrazoTEF(new PrazoRecebimento( 0 , transacao.getNumParcelas() + " x", transacao.getNumParcelas()) );
        }

        // The same transaction instance is returned, now holding its form and term.
        return  transacao;
    }
    
}
