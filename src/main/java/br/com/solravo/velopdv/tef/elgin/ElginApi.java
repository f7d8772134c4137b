/*
 * Declares the JNA mapping for the native TEF library "E1_Tef01"; JNA binds each method to the
 * exported function with the same name. The library is loaded once into the API constant. carregar
 * works out the jar folder and a working-directory "elgin" folder only for its log line. It then
 * adds a fixed Windows folder to JNA's search path for that library before loading.
 */
package br.com.solravo.velopdv.tef.elgin;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

import java.io.File;
import java.net.URISyntaxException;

public interface ElginApi extends Library {

    /**
     * Set when the interface is first initialized, so every call goes through this single loaded
     * instance and a load failure stops all of them.
     */
    ElginApi API = carregar();
    
    static ElginApi carregar() {
        try {
            File jarFile = new File(ElginApi.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            String jarDir = jarFile.getParent();
            
            String elginDir = System.getProperty("user.dir") + File.separator + "elgin";
            
            System.out.println(">> ElginApi: tentando carregar DLL em: " + elginDir + "e" + jarDir);
            // Adiciona ao path nativo JNA
            NativeLibrary.addSearchPath("E1_Tef01", "C:\\Elgin\\TEF");
            // The search path added above is tried along with JNA's usual lookup; if the library
            // cannot be found, an unchecked error propagates out of initialization.
            return Native.load("E1_Tef01", ElginApi.class);
        } catch (URISyntaxException e) {
            throw new RuntimeException("Erro ao localizar a dll", e);
        }
    }

    /**
     * @return Codigo do produto que esta sendo utilizado
     */
    int GetProdutoTef();

    /**
     * @return o Ip e Porta configurados
     */
    String GetClientTCP();

    String SetClientTCP(String ip, int porta);

    String ConfigurarDadosPDV(String textoPinpad, String versaoAC, String nomeEstabelecimento, String loja, String identificadorPontoCaptura);

    String IniciarOperacaoTEF(String dadosCaptura);

    String RecuperarOperacaoTEF(String dadosCaptura);

    String RealizarPagamentoTEF(int codigoOperacao, String dadosCaptura, boolean novaTransacao);

    String RealizarAdmTEF(int codigoOperacao, String dadosCaptura, boolean novaTransacao);

    String RealizarPixTEF(String dadosCaptura, boolean novaTransacao);

    String ConfirmarOperacaoTEF(int id, int acao);

    String FinalizarOperacaoTEF(int id);

    String RealizarColetaPinPad(int tipoColeta, boolean confirmar);

    String ConfirmarCapturaPinPad(int tipoCaptura, String dadosCaptura);

}
