package br.com.solravo.velopdv.tef.paygo;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.tef.CpfPinPad;
import br.com.solravo.velopdv.tef.ElevaTEFModelo;
import br.com.solravo.velopdv.tef.visual.ColetaCpfPinPad;
import br.com.paygo.enums.PWRet;
import br.com.paygo.enums.PWUserDataMessage;
import br.com.paygo.interop.LibFunctions;

import java.awt.Window;

/**
 * Coleta de CPF do comprador pelo visor do PIN-pad baseada na API
 * {@code PW_iPPGetUserData} (PAY&GO Integrado). A aplicacao fornece o tipo de dado a pedir
 * (enum {@link PWUserDataMessage}) e o comprimento desejado (minimo/maximo): a biblioteca exibe
 * a mensagem no PIN-pad, captura o dado e o devolve no buffer informado.
 */
public final class PayGoCpfPinPad
{
    /** Buffer de resultado da captura; comfortavelmente maior que o documento (11 digitos). */
    private static final int TAMANHO_BUFFER = 64;

    /** Mensagem do visor quando ocioso. */
    private static final String MENSAGEM_PERMANENTE_PINPAD = "    VELO TEF\r    VELO PDV";

    private PayGoCpfPinPad()
    {
    }

    /**
     * @return {@code null} quando da para pedir o CPF; senao o motivo curto de por que nao pode.
     */
    public static String impedimento()
    {
        if (Global.isTEF != ElevaTEFModelo.VELMENO)
        {
            return "o TEF deste caixa nao e PayGo (esta como " + Global.isTEF + ")";
        }
        if (!ElevaTEFPayGoEvents.bibliotecaPronta())
        {
            return "a biblioteca do PayGo nao inicializou na abertura do PDV";
        }
        return null;
    }

    public static String coletar(Window pai)
    {
        return ColetaCpfPinPad.executar(pai, new ColetaCpfPinPad.Coletor()
        {
            @Override
            public String coletar(ColetaCpfPinPad tela)
            {
                try
                {
                    return pedirAoPinPad();
                }
                finally
                {
                    restaurarVisorDoPinPad();
                }
            }

            @Override
            public void aoCancelar()
            {
                PWRet ret = LibFunctions.abortTransaction();
                VeloLog.logTef("CPF no pinpad (PayGo): PW_iPPAbort -> " + ret);
            }
        });
    }

    private static String pedirAoPinPad()
    {
        byte[] valor = new byte[TAMANHO_BUFFER];

        VeloLog.logTef("CPF no pinpad (PayGo): PW_iPPGetUserData codigo 7"
                + " (" + PWUserDataMessage.DIGITE_O_CPF + "), " + CpfPinPad.DIGITOS
                + " digitos, timeout " + CpfPinPad.TIMEOUT_SEGUNDOS + "s");
        PWRet ret = LibFunctions.getUserDataOnPINPad(PWUserDataMessage.DIGITE_O_CPF,
                CpfPinPad.DIGITOS, CpfPinPad.DIGITOS, CpfPinPad.TIMEOUT_SEGUNDOS, valor);

        String coletado = ateOZero(valor);
        VeloLog.logTef("CPF no pinpad (PayGo): retorno " + ret
                + (CpfPinPad.pareceCpf(coletado) ? " (com CPF)" : " (sem CPF)"));

        if (ret != PWRet.OK)
        {
            return null;
        }
        return CpfPinPad.pareceCpf(coletado) ? coletado.trim() : null;
    }

    /** Le o buffer do PW_iPPGetUserData ate o primeiro zero. */
    public static String ateOZero(byte[] valor)
    {
        if (valor == null)
        {
            return "";
        }
        int fim = 0;
        while (fim < valor.length && valor[fim] != 0)
        {
            fim++;
        }
        return new String(valor, 0, fim);
    }

    /**
     * Recoloca a mensagem permanente no visor ao sair da captura do CPF.
     */
    private static void restaurarVisorDoPinPad()
    {
        try
        {
            LibFunctions.showMessageOnPINPad(MENSAGEM_PERMANENTE_PINPAD);
        }
        catch (Throwable t)
        {
            VeloLog.logErro("Nao foi possivel restaurar a mensagem do pinpad apos a coleta do CPF",
                    new Exception(t));
        }
    }
}
