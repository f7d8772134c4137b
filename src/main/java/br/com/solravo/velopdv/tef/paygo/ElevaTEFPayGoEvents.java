/*
 * Initializes the PayGo library and keeps a volatile ready flag that other classes read through
 * bibliotecaPronta. When initialization succeeds, it settles pending transactions before putting
 * the idle message on the PIN-pad. Pending work comes from two places: ".tef" INI files in the
 * "velmeno" directory, which hold numbered sections of confirmation data, and the library's own
 * pending record, read through a SALE payment object. Each pending transaction goes through the
 * confirmation process marked as not approved. getResult and executeTransaction hand their
 * arguments straight to LibFunctions.
 */
package br.com.solravo.velopdv.tef.paygo;

import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.tef.ElevaTEFUtils;
import br.com.solravo.velopdv.util.IniFiles;
import br.com.paygo.enums.PWInfo;
import br.com.paygo.enums.PWOper;
import br.com.paygo.enums.PWRet;
import br.com.paygo.interop.LibFunctions;
import br.com.paygo.interop.PWGetData;

import com.sun.jna.ptr.ShortByReference;

import java.io.File;
import java.util.LinkedHashMap;

public class ElevaTEFPayGoEvents
{
    /**
     * Directory given to LibFunctions.init, which is the current working directory.
     */
    private static final String PATH = ".";
    /**
     * volatile so that a value written by inicializarPayGo is visible to any thread that calls
     * bibliotecaPronta.
     */
    private static volatile boolean bibliotecaPronta = false;

    public static boolean bibliotecaPronta()
    {
        return bibliotecaPronta;
    }

    public static void inicializarPayGo()
    {
        try
        {
            PWRet returnedCode = LibFunctions.init(PATH);
            if (returnedCode != PWRet.OK)
            {
                bibliotecaPronta = false;
                VeloLog.logErro("Erro ao iniciar a biblioteca: " + returnedCode);
            }
            else
            {
                bibliotecaPronta = true;
                // File-based pending transactions are resolved before the library's pending
                // record, and both run only in this branch, after init returned OK.
                ElevaTEFPayGoEvents.resolverPendenciaArquivo();
                ElevaTEFPayGoEvents.resolverPendencia();
                LibFunctions.showMessageOnPINPad("    VELO TEF\r    VELO PDV");
            }
        }
        catch (Exception e)
        {
            // Any exception here leaves the flag false, including one from showMessageOnPINPad
            // after init already succeeded.
            bibliotecaPronta = false;
            VeloLog.logErro("Erro ao iniciar a comunicação.");
        }
    }

    public static String getValue(boolean formatted, byte[] value)
    {
        // Without formatting, the whole array, including any trailing zero bytes, is decoded with
        // the platform default charset.
        return formatted ? ElevaTEFUtils.formatByteMessage(value) : new String(value);
    }

    public static PWRet getResult(PWInfo param, byte[] value)
    {
        return LibFunctions.getResult(param, value);
    }

    public static PWRet executeTransaction(PWGetData[] getData, ShortByReference numParams)
    {
        return LibFunctions.executeTransaction(getData, numParams);
    }

    public static PWRet resolverPendenciaArquivo()
    {
        try
        {
            File directoryPath = new File("velmeno" + File.separator);
            // listFiles returns null when "velmeno" is not a directory or cannot be read, and the
            // check below turns that into doing nothing.
            File[] filesList = directoryPath.listFiles();
            if ((filesList != null) && (filesList.length > 0))
            {
                for (File file : filesList)
                {
                    // contains rather than endsWith, so a name such as "a.tef.old" also matches.
                    if (file.getName().contains(".tef"))
                    {
                        IniFiles ini = new IniFiles("velmeno" + File.separator + file.getName());
                        LinkedHashMap<PWInfo, String> dadosArquivo = null;
                        if (ini.exists())
                        {
                            // One map is created per file and reused across its sections: each
                            // section overwrites the same five keys, and every transaction from
                            // the file receives this same instance.
                            dadosArquivo = new LinkedHashMap<>();
                            int indice = 1;
                            boolean pendenciaComFalha = false;
                            // Sections are read as "1", "2" and so on until one has a null or
                            // empty REQNUM. For example, with sections 1 and 2 filled and 3
                            // absent, two confirmations run and indice is then set to 0.
                            while (indice > 0)
                            {
                                try
                                {
                                    if ((ini.getString(Integer.toString(indice), "REQNUM") == null) || ini.getString(Integer.toString(indice), "REQNUM").equalsIgnoreCase(""))
                                    {
                                        indice = 0; //encerra o while
                                    }
                                    else
                                    {
                                        dadosArquivo.put(PWInfo.REQNUM, ini.getString(Integer.toString(indice), "REQNUM"));
                                        dadosArquivo.put(PWInfo.AUTLOCREF, ini.getString(Integer.toString(indice), "AUTLOCREF"));
                                        dadosArquivo.put(PWInfo.AUTEXTREF, ini.getString(Integer.toString(indice), "AUTEXTREF"));
                                        dadosArquivo.put(PWInfo.VIRTMERCH, ini.getString(Integer.toString(indice), "VIRTMERCH"));
                                        dadosArquivo.put(PWInfo.AUTHSYST, ini.getString(Integer.toString(indice), "AUTHSYST"));
                                        // An unknown or missing PWOper name throws from valueOf,
                                        // which lands in the catch below and marks the file as
                                        // failed.
                                        ElevaTEFPayGoPagamento transacaoPendente = new ElevaTEFPayGoPagamento(PWOper.valueOf(ini.getString(Integer.toString(indice), "PWOper")));
                                        transacaoPendente.confirmData = dadosArquivo;
                                        transacaoPendente.setAprovado(false);
                                        transacaoPendente.executaProcessoDeConfirmacao();
                                        indice++;
                                    }
                                }
                                catch (Exception ex)
                                {
                                    // Sections confirmed before the failure are not undone, and
                                    // the file is kept, so the next initialization reads it again
                                    // from section 1.
                                    pendenciaComFalha = true;
                                    ex.printStackTrace();
                                    indice = 0; //encerra o while
                                }
                            }
                            // The file is deleted only when every section up to the first empty
                            // REQNUM was confirmed without an exception.
                            if (!pendenciaComFalha)
                            {
                                deletaPendencia(file.getName());
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Returns OK whatever happened above.
        return PWRet.OK;
    }

    public static PWRet resolverPendencia()
    {
        try
        {
            ElevaTEFPayGoPagamento transacaoPendente = new ElevaTEFPayGoPagamento(PWOper.SALE);
            // If the returned map has no PNDREQNUM, get yields null and the comparison throws,
            // which the empty catch absorbs, so nothing is confirmed.
            transacaoPendente.confirmData = transacaoPendente.getDadosParaConfirmacao(true);
            if (!transacaoPendente.confirmData.get(PWInfo.PNDREQNUM).equalsIgnoreCase(""))
            {
                transacaoPendente.setAprovado(false);
                transacaoPendente.executaProcessoDeConfirmacao();
            }
        }
        catch (Exception ex)
        {
        }
        return PWRet.OK;
    }

    /**
     * Deletes one file under "velmeno" and returns PWRet.OK's numeric value whether or not the
     * file existed or was removed.
     */
    public static int deletaPendencia(String arquivo)
    {
        try
        {
            File arquivoDeletar = new File("velmeno" + File.separator + arquivo);
            if (arquivoDeletar.exists())
            {
                try
                {
                    // File.delete reports failure by returning false rather than throwing, and
                    // only a successful delete is logged.
                    if (arquivoDeletar.delete())
                    {
                        VeloLog.logInfo("Arquivo " + arquivoDeletar.getName() + " deletado");
                    }
                }
                catch (Exception e)
                {
                    VeloLog.logErro("" + arquivoDeletar.getName());
                    e.printStackTrace();
                }
                finally
                {
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return PWRet.OK.getValue();
    }

    /**
     * Removes every ".tef" file in "velmeno" without confirming its contents first.
     */
    public static void deletaPendencias()
    {
        try
        {
            File directoryPath = new File("velmeno");
            File[] filesList = directoryPath.listFiles();
            if ((filesList != null) && (filesList.length > 0))
            {
                for (File file : filesList)
                {
                    if (file.getName().contains(".tef"))
                    {
                        try
                        {
                            if (file.delete())
                            {
                                VeloLog.logInfo("Arquivo " + file.getName() + " deletado");
                            }
                        }
                        catch (Exception e)
                        {
                            VeloLog.logErro("" + file.getName());
                            e.printStackTrace();
                        }
                        finally
                        {
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
