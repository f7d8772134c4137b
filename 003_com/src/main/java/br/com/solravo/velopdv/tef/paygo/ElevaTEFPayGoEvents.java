/*
 * Starts the PayGo library and settles pending transactions before the terminal is used. After
 * LibFunctions.init succeeds, confirmations recorded in ".tef" INI files under the velmeno
 * directory are replayed as not approved, and each file is then deleted. Any pending request the
 * library itself reports is handled the same way. The remaining methods pass calls through to
 * LibFunctions, decode byte buffers, or delete pending files without replaying them.
 */
package br.com.solravo.velopdv.tef.paygo;

import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.tef.ElevaTEFUtils;
import br.com.solravo.velopdv.util.IniFiles;
import br.com.paygo.enums.PWInfo;
import br.com.paygo.enums.PWOper;
import br.com.paygo.enums.PWRet;
import br.com.paygo.interop.LibFunctions;

import java.io.File;
import java.util.LinkedHashMap;

public class ElevaTEFPayGoEvents {

    /**
     * Working directory handed to LibFunctions.init.
     */
    private static final String PATH = ".";

    public static void inicializarPayGo() {
        try {
            PWRet returnedCode = LibFunctions.init(PATH);

            // If init fails, neither resolution step runs and nothing is shown on the PIN pad.
            if (returnedCode != PWRet.OK)
                VeloLog.logErro("Erro ao iniciar a biblioteca: " + returnedCode);
            else {
                // File-recorded pendings are confirmed first, then the one the library reports.
                resolverPendenciaArquivo();

                resolverPendencia();


                LibFunctions.showMessageOnPINPad("    VELO TEF\r    VELO PDV");
            }
        } catch (Exception e) {
            // A failure in init or in the display call lands here, and only this fixed message is
            // logged.
            VeloLog.logErro("Erro ao iniciar a comunicação.");
        }
    }

    /**
     * Formatted output comes from ElevaTEFUtils.formatByteMessage; otherwise the bytes are decoded
     * with the platform default charset.
     */
    public static String getValue(boolean formatted, byte[] value) {
        return
            formatted
                ?
            ElevaTEFUtils.formatByteMessage(value)
                :
            new String(value);
    }

    public static br.com.paygo.enums.PWRet getResult(br.com.paygo.enums.PWInfo mensagemRetornar, byte[] buffer) {
        return LibFunctions.getResult(mensagemRetornar, buffer);
    }

    public static br.com.paygo.enums.PWRet executeTransaction(br.com.paygo.interop.PWGetData[] arrayDados, com.sun.jna.ptr.ShortByReference tamanhoArrayDados) {
        return LibFunctions.executeTransaction(arrayDados, tamanhoArrayDados);
    }

    /**
     * Matches any file whose name contains ".tef" anywhere, not only as a suffix. Each file is
     * read as INI sections named "1", "2" and so on, and always returns OK.
     */
    public static PWRet resolverPendenciaArquivo() {
        try {
            File diretorio = new File("velmeno" + File.separator);
            // listFiles gives null when velmeno is missing or is not a directory, so nothing is
            // processed.
            File[] arquivos = diretorio.listFiles();

            if(arquivos != null && arquivos.length > 0) {
                for (File arquivo : arquivos) {
                    if (arquivo.getName().contains(".tef")) {
                        IniFiles ini = new IniFiles("velmeno" + File.separator + arquivo.getName());

                        LinkedHashMap<PWInfo, String> dadosArquivo = null;

                        if (ini.exists()) {
                            int x = 1;
                            // One map serves the whole file; each section overwrites the same five
                            // keys before its confirmation runs.
                            dadosArquivo = new LinkedHashMap<PWInfo, String>();

                            try {
                                // For example, with sections 1 and 2 holding REQNUM and section 3
                                // lacking it, two confirmations run and x becomes 0.
                                while (x > 0) {
                                    if (ini.getString(Integer.toString(x), "REQNUM") != null && !ini.getString(Integer.toString(x), "REQNUM").equalsIgnoreCase("")) {
                                        dadosArquivo.put(PWInfo.REQNUM, ini.getString(Integer.toString(x), "REQNUM"));
                                        dadosArquivo.put(PWInfo.AUTLOCREF, ini.getString(Integer.toString(x), "AUTLOCREF"));
                                        dadosArquivo.put(PWInfo.AUTEXTREF, ini.getString(Integer.toString(x), "AUTEXTREF"));
                                        dadosArquivo.put(PWInfo.VIRTMERCH, ini.getString(Integer.toString(x), "VIRTMERCH"));
                                        dadosArquivo.put(PWInfo.AUTHSYST, ini.getString(Integer.toString(x), "AUTHSYST"));

                                        // PWOper.valueOf throws when the stored text names no
                                        // constant, which ends the loop through the catch below.
                                        ElevaTEFPayGoPagamento ElevaTEFPayGoPagamento = new ElevaTEFPayGoPagamento(PWOper.valueOf(ini.getString(Integer.toString(x), "PWOper")));
                                        ElevaTEFPayGoPagamento.confirmData = dadosArquivo;
                                        ElevaTEFPayGoPagamento.setAprovado(false);
                                        ElevaTEFPayGoPagamento.executaProcessoDeConfirmacao();

                                        x++;
                                    } else {
                                        x = 0;
                                    }
                                }
                            } catch (Exception ex) {
                                // Any error stops the remaining sections of this file but still
                                // lets it be deleted.
                                x = 0;
                            }

                            // Deletion follows whatever happened in the loop, so a file is never
                            // replayed twice.
                            deletaPendencia(arquivo.getName());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return PWRet.OK;
    }

    /**
     * Fetches confirmation data through a SALE payment with the flag true, and confirms as not
     * approved only when PNDREQNUM is non-empty. Any exception, including a missing PNDREQNUM
     * entry, is ignored and OK is returned.
     */
    public static PWRet resolverPendencia() {
        try {
            ElevaTEFPayGoPagamento ElevaTEFPayGoPagamento = new ElevaTEFPayGoPagamento(PWOper.SALE);
            ElevaTEFPayGoPagamento.getDadosParaConfirmacao(true);

            // só executa a confirmação se houver REQNUM pendente
            if (!ElevaTEFPayGoPagamento.confirmData.get(PWInfo.PNDREQNUM).equalsIgnoreCase("")) {

                ElevaTEFPayGoPagamento.setAprovado(false);
                ElevaTEFPayGoPagamento.executaProcessoDeConfirmacao();
            }
        } catch (Exception e) {
        }

        return PWRet.OK;
    }

    /**
     * Deletes one file inside velmeno and returns PWRet.OK's numeric value whether or not the file
     * existed or was removed. Only a successful deletion is logged.
     */
    public static int deletaPendencia(String nomeArquivo) {
        try {

            File arquivo = new File("velmeno" + File.separator + nomeArquivo);

            if (arquivo.exists()) {
                try {
                    // apagar o arquivo
                    try {
                        if (arquivo.delete()) {
                            VeloLog.logInfo("Arquivo " + arquivo.getName() + " deletado");
                        }
                    } catch (Exception e) {
                        VeloLog.logErro(arquivo.getName());
                        e.printStackTrace();
                    }

                } finally {

                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return PWRet.OK.getValue();
    }

    /**
     * Removes every ".tef" file without replaying it, so the confirmations it recorded are
     * discarded.
     */
    public static void deletaPendencias() {
        try {
            File diretorio = new File("velmeno");
            File[] arquivos = diretorio.listFiles();

            if(arquivos != null && arquivos.length > 0) {
                for (File arquivo : arquivos) {
                    if (arquivo.getName().contains(".tef")) {
                        try {
                            // apagar o arquivo
                            try {
                                // A false return from delete is neither logged nor reported.
                                if (arquivo.delete()) {
                                    VeloLog.logInfo("Arquivo " + arquivo.getName() + " deletado");
                                }
                            } catch (Exception e) {
                                VeloLog.logErro(arquivo.getName());
                                e.printStackTrace();
                            }
                        } finally {
                        }

                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
