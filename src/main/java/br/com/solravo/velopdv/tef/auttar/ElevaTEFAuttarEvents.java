/*
 * Static glue between the PDV and the native CTF client: configura starts the client,
 * finalizarTransacao confirms or ends a transaction, and the other methods keep a per-sale INI
 * file of TEF payments. salvarArquivoTemporario writes each payment to "<vendaId>.auttar" under a
 * section numbered by its payment index, and lerArquivoTemporario reads those sections back in
 * order from "1". verificaTransacoesPendentes uses that file for the last TEF sale to open an undo
 * dialog for each pending NSU. Both a successful finalization and the pending check end by
 * deleting every ".auttar" file in the working directory.
 */
package br.com.solravo.velopdv.tef.auttar;

import br.com.solravo.velopdv.dao.VendaDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.util.IniFiles;
import br.com.solravo.velopdv.visual.PrincipalView;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class ElevaTEFAuttarEvents {

    /**
     * Holds the most recently created undo dialog; each pending NSU replaces it.
     */
    private static ElevaTEFAuttar elevaTefAuttar;

    public static boolean configura() {
        // The native call writes a two-byte result code into this buffer; configura prints it but
        // returns true whatever the code is.
        final byte[] resultado = new byte[2];
        ElevaTEFAuttarLibrary.INSTANCE.iniciaClientCTF(resultado, "000000000000", "1.0", "VELO PDV", "00", "HTTPS", "0", "1", "1", "[]");
        System.out.println(new String(resultado));
        return true;
    }

    public static boolean finalizarTransacao(String confirmar, String num_trans, String data_cli) {
        final byte[] resultado = new byte[2];
        ElevaTEFAuttarLibrary.INSTANCE.finalizaTransacaoCTF(resultado, confirmar, num_trans, data_cli);
        System.out.println("Confirmação: " + new String(resultado));
        // Only "00" counts as success, and only then are the payment files removed, so a failed
        // finalization leaves them for the next pending check.
        if (new String(resultado).equalsIgnoreCase("00")) {
            apagaArquivoTemporario();
            return true;
        }
        return false;
    }
    
    public static void verificaTransacoesPendentes() {
        try {
            Venda tmpVenda = VendaDAO.carregaUltCupomTEF();
            // The part of the unique id before the first dot names the file, so "123.4" reads
            // "123.auttar"; it must match the vendaId given to salvarArquivoTemporario.
            String numUltCupomStr = tmpVenda.getVendaUnicoId().split("\\.")[0];
            List<ElevaTEFAuttarPagamento> listaDePagamentosPendentes = lerArquivoTemporario(numUltCupomStr);
            BigDecimal totalPendente = BigDecimal.ZERO;
            String msgPendente = "";
            if (listaDePagamentosPendentes != null && !listaDePagamentosPendentes.isEmpty()) {
                for (ElevaTEFAuttarPagamento nsu: listaDePagamentosPendentes) {
                    // Entries with a null or empty NSU_TEF are skipped: they are not undone,
                    // summed or listed.
                    if (nsu.getNSU_TEF() != null && !nsu.getNSU_TEF().equalsIgnoreCase("")) {
                        totalPendente = totalPendente.add(nsu.getValorPagamento());
                        msgPendente += "NSU: " + nsu.getNSU_TEF() + "\n";
                        elevaTefAuttar = new ElevaTEFAuttar(PrincipalView.getPrincipal(), true, BigDecimal.ZERO, "", ElevaTEFAuttarTipoOperacao.DESFAZIMENTO, 0);
                        // The stored client date is reparsed from gravaDataTef into the
                        // gravaDataTefCancelamento format; a parse failure jumps to the outer
                        // catch, skipping the remaining entries and the file deletion.
                        elevaTefAuttar.dataDesfazimento = Global.gravaDataTefCancelamento.format(Global.gravaDataTef.parse(nsu.getData_cli()));
                        elevaTefAuttar.nsuDesfazimento = nsu.getNSU_TEF();
                        elevaTefAuttar.setVisible(true);
                    }
                }
                if (!msgPendente.equalsIgnoreCase("")) {
                    msgPendente = "TRANSAÇÃO NÃO APROVADA\n" + msgPendente;
                    JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), msgPendente , "ATENÇÃO", JOptionPane.INFORMATION_MESSAGE);
                }
                // Runs whenever the list is non-empty, even if no entry had an NSU_TEF.
                apagaArquivoTemporario();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void salvarArquivoTemporario(int vendaId, ElevaTEFAuttarPagamento novoPagamentoTEF, int indicePagamento) {
        try {
            // A relative name, so the file lives in the working directory that
            // apagaArquivoTemporario scans; writing the same index again overwrites that section.
            IniFiles ini = new IniFiles(vendaId + ".auttar");
            try {
                if (!ini.exists()) {
                    ini.createNewFile();
                }
                ini.setString(Integer.toString(indicePagamento), "NUM_TRANS", novoPagamentoTEF.getNum_trans());
                ini.setString(Integer.toString(indicePagamento), "DATA_CLI", novoPagamentoTEF.getData_cli());
                ini.setString(Integer.toString(indicePagamento), "VALOR_PAGAMENTO", novoPagamentoTEF.getValorPagamento().toString());
                ini.setString(Integer.toString(indicePagamento), "NSU_HOST", novoPagamentoTEF.getNSU_Host());
                ini.setString(Integer.toString(indicePagamento), "NSU_TEF", novoPagamentoTEF.getNSU_TEF());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Returns null when the file is absent, otherwise the sections "1", "2", … up to the first one
     * whose NSU_HOST is empty or that fails to load (for example a missing VALOR_PAGAMENTO
     * breaking BigDecimal); with sections 1, 2 and 4 only two payments come back.
     */
    public static List<ElevaTEFAuttarPagamento> lerArquivoTemporario(String vendaId) {
        try {
            IniFiles ini = new IniFiles(vendaId + ".auttar");
            List<ElevaTEFAuttarPagamento> ret = null;
            int indice;
            if (ini.exists()) {
                ret = new ArrayList<>();
                indice = 1;
                while (indice > 0) {
                    try {
                        ElevaTEFAuttarPagamento tmpPagamento = new ElevaTEFAuttarPagamento();
                        tmpPagamento.setNum_trans(ini.getString(Integer.toString(indice), "NUM_TRANS"));
                        tmpPagamento.setData_cli(ini.getString(Integer.toString(indice), "DATA_CLI"));
                        tmpPagamento.setValorPagamento(new BigDecimal(ini.getString(Integer.toString(indice), "VALOR_PAGAMENTO")));
                        tmpPagamento.setNSU_Host(ini.getString(Integer.toString(indice), "NSU_HOST"));
                        tmpPagamento.setNSU_TEF(ini.getString(Integer.toString(indice), "NSU_TEF"));
                        if (tmpPagamento.getNSU_Host() != null && !tmpPagamento.getNSU_Host().equalsIgnoreCase("")) {
                            ret.add(tmpPagamento);
                            indice++;
                        } else {
                            indice = 0;
                        }
                    } catch (Exception ex) {
                        indice = 0;
                    }
                }
            }
            return ret;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes every file in the working directory whose name contains ".auttar", not just one
     * sale's file; a failure on one file is logged and the loop goes on.
     */
    public static void apagaArquivoTemporario() {
        try {
            File directoryPath = new File(".");
            File[] filesList = directoryPath.listFiles();
            if (filesList != null && filesList.length > 0) {
                for (File file : filesList) {
                    if (file.getName().contains(".auttar")) {
                        try {
                            if (file.delete()) {
                                VeloLog.logTef("Arquivo " + file.getName() + " deletado");
                            }
                        } catch (Exception e) {
                            VeloLog.logErro(file.getName());
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
