package br.com.solravo.velopdv.print;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.enums.TamanhoImpressao;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;

import java.sql.Connection;
import java.util.HashMap;

import net.sf.jasperreports.engine.JasperFillManager;

/**
 * Pedido: o comprovante não fiscal da venda, no tamanho de impressão escolhido
 * (reports/&lt;tamanho&gt;/Pedido_PDV.jasper).
 */
public class ImprimirVenda {

    public static void imprimir(String vendaUnicoId, TamanhoImpressao tamanhoImpressao) {
        Connection con = null;
        try {
            HashMap<String, Object> parametros = new HashMap<>();
            parametros.put("vVendaUnicoId", vendaUnicoId);
            parametros.putAll(Global.getLogosImpressao());
            con = ConexaoManager.getConnexaoLocal();
            Imprimir.imprimir(JasperFillManager.fillReport("reports/" + tamanhoImpressao + "/Pedido_PDV.jasper", parametros, con));
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao imprimir o pedido da venda " + vendaUnicoId, ex);
        } finally {
            ConexaoManager.fechar(null, con);
        }
    }
}
