/*
 * Wraps the backend calls used by merchandise exchange and customer store credit. Lookups find
 * sold items by fiscal document key, series and number, by customer, by barcode within a date
 * range, or by exchange coupon. Writes save or reverse a Troca, and create, update or mark as used
 * PessoaCredito records. Each method builds a veloId-bearing parameter map, makes one
 * VeloHttpClient call and rethrows any exception unchanged, so nothing here retries or substitutes
 * a default for a null reply.
 */
package br.com.solravo.velopdv.api.service;

import br.com.solravo.velopdv.api.http.VeloHttpClient;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.PessoaCredito;
import br.com.solravo.velopdv.model.Troca;
import br.com.solravo.velopdv.model.TrocaProduto;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serviço HTTP de trocas de mercadoria.
 */
public class TrocaMercadoriaService {

    /**
     * All four lookup values go out as text, with isTipo sent as its decimal string, and the list
     * is returned without a null check.
     */
    public static List<TrocaProduto> listarItensCupom(String chNFe, String serie, String nnf, int isTipo) throws Exception {
        try {
            Map<String, String> lRequestPropertiesTemp = new LinkedHashMap<String, String>();
            lRequestPropertiesTemp.put("veloId", Global.veloIdCrypt);
            lRequestPropertiesTemp.put("chNFe", chNFe);
            lRequestPropertiesTemp.put("serie", serie);
            lRequestPropertiesTemp.put("nnf", nnf);
            lRequestPropertiesTemp.put("isTipo", String.valueOf(isTipo));

            List<TrocaProduto> itensCupom = VeloHttpClient.get("carregaNfProduto", lRequestPropertiesTemp, new TypeReference<List<TrocaProduto>>() {});
            return itensCupom;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * The customer id is sent under the key pessoaId.
     */
    public static List<TrocaProduto> listarItensCliente(int clienteId) throws Exception {
        try {
            Map<String, String> lRequestPropertiesTemp = new LinkedHashMap<String, String>();
            lRequestPropertiesTemp.put("veloId", Global.veloIdCrypt);
            lRequestPropertiesTemp.put("pessoaId", String.valueOf(clienteId));

            List<TrocaProduto> itensCompra = VeloHttpClient.get("carregaProdutoCliente", lRequestPropertiesTemp, new TypeReference<List<TrocaProduto>>() {});
            return itensCompra;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Dates arrive in the Global.formataData pattern and are rewritten to the Global.gravaData
     * pattern before sending. Each date is handled on its own, so a null or unparseable date
     * becomes an empty string while the other keeps its value.
     */
    public static List<TrocaProduto> listarItensProduto(String codBarras, String dataInicial, String dataFinal) throws Exception {
        try {
            try {
                dataInicial = Global.gravaData.format(Global.formataData.parse(dataInicial));
            } catch(Exception ex) {
                dataInicial = "";
            }

            try {
                dataFinal = Global.gravaData.format(Global.formataData.parse(dataFinal));
            } catch(Exception ex) {
                dataFinal = "";
            }

            Map<String, String> lRequestPropertiesTemp = new LinkedHashMap<String, String>();
            lRequestPropertiesTemp.put("veloId", Global.veloIdCrypt);
            lRequestPropertiesTemp.put("codBarras", codBarras);
            lRequestPropertiesTemp.put("dataInicio", dataInicial);
            lRequestPropertiesTemp.put("dataFim", dataFinal);

            List<TrocaProduto> itensProduto = VeloHttpClient.get("carregaVendaProduto", lRequestPropertiesTemp, new TypeReference<List<TrocaProduto>>() {});
            return itensProduto;
        } catch (Exception ex) {
            throw ex;
        }
    }

    public static List<TrocaProduto> listarCupomTroca(String codBarras) throws Exception {
        try {
            Map<String, String> lRequestPropertiesTemp = new LinkedHashMap<String, String>();
            lRequestPropertiesTemp.put("veloId", Global.veloIdCrypt);
            lRequestPropertiesTemp.put("codBarras", codBarras);

            List<TrocaProduto> itensVenda = VeloHttpClient.get("carregaCupomTroca", lRequestPropertiesTemp, new TypeReference<List<TrocaProduto>>() {});
            return itensVenda;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Saving and reversing post the same Troca shape to different endpoints, and each returns the
     * Troca decoded from the server's reply, not the argument.
     */
    public static Troca salvarTroca(final Troca movimentacaoTroca) throws Exception {
        try {
            Map<String, String> lRequestPropertiesTemp = new LinkedHashMap<String, String>();
            lRequestPropertiesTemp.put("veloId", Global.veloIdCrypt);

            Troca response = VeloHttpClient.post("gravarTroca", movimentacaoTroca, lRequestPropertiesTemp, new TypeReference<Troca>() {});
            return response;
        } catch (Exception ex) {
            throw ex;
        }
    }

    public static Troca estornarTroca(final Troca movimentacaoTroca) throws Exception {
        try {
            Map<String, String> lRequestPropertiesTemp = new LinkedHashMap<String, String>();
            lRequestPropertiesTemp.put("veloId", Global.veloIdCrypt);

            Troca response = VeloHttpClient.post("estornarTroca", movimentacaoTroca, lRequestPropertiesTemp, new TypeReference<Troca>() {});
            return response;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * The barcode is sent as given, with no trimming or validation, and a single PessoaCredito is
     * decoded from the reply.
     */
    public static PessoaCredito pesquisarCredito(String codBarras) throws Exception {
        try {
            Map<String, String> lRequestPropertiesTemp = new LinkedHashMap<String, String>();
            lRequestPropertiesTemp.put("veloId", Global.veloIdCrypt);
            lRequestPropertiesTemp.put("codBarras", codBarras);

            PessoaCredito response = VeloHttpClient.get("pesquisarPessoaCredito", lRequestPropertiesTemp, new TypeReference<PessoaCredito>() {});
            return response;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Posts the whole list in one request and returns the server's reply as raw text.
     */
    public static String atualizarPessoaCredito(List<PessoaCredito> creditosUtlilizados) throws Exception {
        try {
            Map<String, String> lRequestPropertiesTemp = new LinkedHashMap<String, String>();
            lRequestPropertiesTemp.put("veloId", Global.veloIdCrypt);

            return VeloHttpClient.postString("atualizarPessoaCredito", creditosUtlilizados, lRequestPropertiesTemp);
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Returns the PessoaCredito decoded from the reply rather than the argument passed in.
     */
    public static PessoaCredito adicionarPessoaCredito(PessoaCredito credito) throws Exception {
        try {
            Map<String, String> lRequestPropertiesTemp = new LinkedHashMap<String, String>();
            lRequestPropertiesTemp.put("veloId", Global.veloIdCrypt);

            PessoaCredito response = VeloHttpClient.post("adicionarPessoaCredito", credito, lRequestPropertiesTemp, new TypeReference<PessoaCredito>() {});
            return response;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * The barcode string itself is the POST body; only veloId goes in the parameter map.
     */
    public static String gravaUtilizacaoCreditoCodBarras(String codBarras) throws Exception {
        try {
            Map<String, String> lRequestPropertiesTemp = new LinkedHashMap<String, String>();
            lRequestPropertiesTemp.put("veloId", Global.veloIdCrypt);
            return VeloHttpClient.postString("gravaUtilizacaoCreditoCodBarras", codBarras, lRequestPropertiesTemp);
        } catch (Exception ex) {
            throw ex;
        }
    }
}
