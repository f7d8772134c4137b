/*
 * Runs a POS payment for one received amount and returns the resulting transaction. The acquirer
 * code of the FormaRecebimento picks the adapter: 2 for VERO, 3 for PAGBANK. A VeloSmartPay dialog
 * is then shown with the current sale id and the amount. On success, the adapter binds the
 * dialog's transaction to the registered card form and term.
 */
package br.com.solravo.velopdv.pos.velosmartpay;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.FormaRecebimento;
import br.com.solravo.velopdv.tef.ElevaTEFTransacao;

import java.math.BigDecimal;

import javax.swing.JDialog;

public class VeloSmartPayService {

    public static ElevaTEFTransacao recebimentoVeloSmartPay(JDialog parent, FormaRecebimento formaOperadora, BigDecimal valorRecebido, int indiceRecebimento) {
        ElevaTEFTransacao transacao = new ElevaTEFTransacao();
        VeloSmartPayAdquirente adquirente;
        // Any other code skips both branches and returns the freshly created transaction
        // untouched.
        switch (formaOperadora.getAdquirentePOS()) {
            case 2:
                adquirente =  new VeloSmartPayVERO();
                VeloSmartPay veloSmartPayPOS = new VeloSmartPay(parent, Global.venda.getVendaUnicoId(), valorRecebido, adquirente, formaOperadora, "br.com.execucao.PAGAR", VeloSmarPayAdquirenteEnum.VERO);
                veloSmartPayPOS.setVisible(true);

                // The flags are read right after setVisible returns. If the operator cancelled or
                // the operation failed, the fresh transaction is marked not concluded and the
                // dialog's transaction is not used.
                if (veloSmartPayPOS.canceladoOperador || !veloSmartPayPOS.operacaoOk) {
                    transacao.setConcluida(false);
                } else {
                    transacao = adquirente.getTransacaoPOS(veloSmartPayPOS.transacao, formaOperadora);
                    transacao.setConcluida(true);
                }
                break;
            case 3:
                adquirente =  new VeloSmartPayPAGBANK();
                VeloSmartPay veloSmartPayPagBankPOS = new VeloSmartPay(parent, Global.venda.getVendaUnicoId(), valorRecebido, adquirente, formaOperadora, "br.com.execucao.PAGAR", VeloSmarPayAdquirenteEnum.PAGBANK);
                veloSmartPayPagBankPOS.setVisible(true);

                if (veloSmartPayPagBankPOS.canceladoOperador || !veloSmartPayPagBankPOS.operacaoOk) {
                    transacao.setConcluida(false);
                } else {
                    transacao = adquirente.getTransacaoPOS(veloSmartPayPagBankPOS.transacao, formaOperadora);
                    transacao.setConcluida(true);
                }
                break;
        }
        return transacao;
    }
}
