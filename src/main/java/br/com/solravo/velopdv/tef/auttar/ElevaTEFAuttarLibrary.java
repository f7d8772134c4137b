/*
 * JNA binding to the native "ctfclient" library. Each call reports its outcome by writing into a
 * caller-allocated resultado byte array, which callers read as a two-character code.
 */
package br.com.solravo.velopdv.tef.auttar;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface ElevaTEFAuttarLibrary extends Library {

    /**
     * Loaded when the interface is first initialized, so a missing native library fails at the
     * first use of INSTANCE.
     */
    ElevaTEFAuttarLibrary INSTANCE = (ElevaTEFAuttarLibrary) Native.load("ctfclient", ElevaTEFAuttarLibrary.class);

    void iniciaClientCTF(byte[] resultado, String identificacao, String versao, String nomeAplicacao, String codigo, String protocolo, String ambiente, String modo, String opcao, String parametros);

    void iniciaTransacaoCTF(byte[] resultado, String operacao, String valor, String documento, String codigo, String data);

    void iniciaTransacaoCTFext(byte[] resultado, String operacao, String valor, String documento, String codigo, String data, String extra);

    /**
     * All arguments here are caller-supplied byte buffers that the native side reads or fills in.
     */
    void continuaTransacaoCTF(byte[] resultado, byte[] entrada, byte[] saida, byte[] mensagem, byte[] codigo, byte[] dados);

    void finalizaTransacaoCTF(byte[] resultado, String confirmar, String numTrans, String dataCli);

    void finalizaTransacaoCTFext(byte[] resultado, String confirmar, String numTrans, String dataCli, String extra);
}
