/*
 * Sends commands to a fiscal SAT device or an MFe through native libraries bound with JNA, and
 * turns each pipe-delimited reply into a short message for the user. Each command method picks a
 * binding, using the isMFe flag where the method has one and otherwise modelo 1 to 9, and passes a
 * fresh random session number. It stores the raw reply in the static field resposta, splits it
 * into respostaSplited, logs it and formats chosen fields. The homologation getters supply fixed
 * CNPJ, IE and signature values that testeFimAFim writes into its test coupon and vincularChave
 * uses when ambiente is 2. No call order is required, but the four command methods all overwrite
 * the same two static fields.
 */
package br.com.solravo.velopdv.sat;

import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.sat.dll.DLLMFE;
import br.com.solravo.velopdv.sat.dll.DLLSAT;
import br.com.solravo.velopdv.sat.dll.DLLSAT_BEMA;
import br.com.solravo.velopdv.sat.dll.DLLSAT_DIMEP;
import br.com.solravo.velopdv.sat.dll.DLLSAT_ELGIN;
import br.com.solravo.velopdv.sat.dll.DLLSAT_SWEDA;
import br.com.solravo.velopdv.sat.dll.GerSATdll;
import br.com.solravo.velopdv.sat.dll.SATCaredll;
import br.com.solravo.velopdv.sat.dll.SATIddll;

import com.sun.jna.Function;
import com.sun.jna.Library;
import com.sun.jna.Platform;

import java.util.Collections;
import java.util.Map;
import java.util.Random;

/**
 * @brief Classe utilitária para realizar comunicações com SAT fiscal e mfce 
 */
public class SATCFeUtilitario {

    /** Opções das DLLs StdCall: fora do Windows a JNA não conhece a convenção stdcall, só a C */
    public static final Map<String, Object> OPCOES_DLL = Platform.isWindows() ? Collections.emptyMap()
            : Collections.singletonMap(Library.OPTION_CALLING_CONVENTION, Function.C_CONVENTION);

    /**
     * Last raw reply from any command method; it is shared by all of them, so each later call
     * replaces it.
     */
    private static String resposta = "";
    /**
     * Fields of resposta split on the pipe character, rebuilt after every command.
     */
    private static String[] respostaSplited = null;
  
    /**
     * Queries whether the device answers. With isMFe true the MFe binding is used and modelo is
     * ignored; otherwise modelo 1 to 9 selects the binding. The result shows the reply's second
     * and third fields, so a reply "a|b|c|d" gives "Resposta do SAT: b - c".
     */
    public static String consultar(int modelo, boolean isMFe){
        // Session number for the call: nextInt(999999) yields 0 to 999998, drawn anew for each
        // command.
        Random gerador = new Random(); 
    
        if(isMFe){
            DLLMFE mfedll = DLLMFE.INSTANCE;
            // The binding returns a native pointer, and getString(0, "UTF-8") reads the
            // NUL-terminated text from its start, decoding it as UTF-8.
            resposta = mfedll.ConsultarSAT(gerador.nextInt(999999)).getString(0, "UTF-8");
        } else {
            switch (modelo){
                case 1:
                    SATIddll satiddll = SATIddll.INSTANCE;
                    resposta = satiddll.ConsultarSAT(gerador.nextInt(999999)).getString(0, "UTF-8");
                    break;
                case 2: //Tancad
                    DLLSAT tancaddll = DLLSAT.INSTANCE;
                    resposta = tancaddll.ConsultarSAT(gerador.nextInt(999999)).getString(0, "UTF-8");
                    break;
                case 3: //CARE
                    SATCaredll satcaredll = SATCaredll.INSTANCE;
                    resposta = satcaredll.ConsultarSAT(gerador.nextInt(999999)).getString(0, "UTF-8");
                    break;
                case 4: //GertecSAT
                    GerSATdll gersatdll = GerSATdll.INSTANCE;
                    resposta = gersatdll.ConsultarSAT(gerador.nextInt(999999)).getString(0, "UTF-8");
                    break;
                case 5: //DarumaSAT
                    // Case 5 calls the same GerSATdll binding as case 4.
                    GerSATdll darumaSat = GerSATdll.INSTANCE;
                    resposta = darumaSat.ConsultarSAT(gerador.nextInt(999999)).getString(0, "UTF-8");
                    break;
                case 6://Leader Elgin
                    DLLSAT_ELGIN elgindll = DLLSAT_ELGIN.INSTANCE;
                    resposta = elgindll.ConsultarSAT(gerador.nextInt(999999)).getString(0, "UTF-8");
                    break;
                case 7: //BEMA
                    DLLSAT_BEMA bemaDll = DLLSAT_BEMA.INSTANCE;
                    resposta = bemaDll.ConsultarSAT(gerador.nextInt(999999)).getString(0, "UTF-8");
                    break;
                case 8: //SWEDA
                    DLLSAT_SWEDA swedaDll = DLLSAT_SWEDA.INSTANCE;
                    // This binding returns the reply as a String, so no pointer conversion is done
                    // here.
                    resposta = swedaDll.ConsultarSAT(gerador.nextInt(999999));
                    break;    
                case 9: //DIMEP
                    DLLSAT_DIMEP dimepDll = DLLSAT_DIMEP.INSTANCE;
                    resposta = dimepDll.ConsultarSAT(gerador.nextInt(999999)).getString(0, "UTF-8");
            }
        }
        
        // The pipe is a regex metacharacter, so it is escaped. String.split drops trailing empty
        // fields: "1|2|" yields only two elements, so index 2 below is out of range.
        respostaSplited = resposta.split("\\|");
        // The raw reply is logged before any field is read, so it is recorded even when parsing
        // fails.
        VeloLog.logInfo(resposta);
        // A reply with fewer than three fields throws ArrayIndexOutOfBoundsException here. The
        // catch turns it into the user message instead of letting it propagate.
        try{
            return "Resposta do SAT: " + respostaSplited[1] +" - "+respostaSplited[2];
        }catch(Exception ex){
            ex.printStackTrace();
            return "Não foi possível consultar o SAT, verifique se está conectado";
        }

    }

    /**
     * Asks for the operational status, passing the activation code. Binding choice and reply
     * handling match consultar, but extra device fields are appended when the reply is long
     * enough.
     */
    public static String ConsultarStatusOperacional(int modelo, String codAtivacao, boolean isMFe){
        Random gerador = new Random(); 
    
        if(isMFe){
            DLLMFE mfedll = DLLMFE.INSTANCE;
            resposta = mfedll.ConsultarStatusOperacional(gerador.nextInt(999999),codAtivacao).getString(0, "UTF-8");
        } else {
            switch (modelo){
                case 1:
                    SATIddll satiddll = SATIddll.INSTANCE;
                    resposta = satiddll.ConsultarStatusOperacional(gerador.nextInt(999999),codAtivacao).getString(0, "UTF-8");
                    break;
                case 2: //Tancad
                    DLLSAT tancaddll = DLLSAT.INSTANCE;
                    resposta = tancaddll.ConsultarStatusOperacional(gerador.nextInt(999999),codAtivacao).getString(0, "UTF-8");
                    break;
                case 3: //CARE
                    SATCaredll satcaredll = SATCaredll.INSTANCE;
                    resposta = satcaredll.ConsultarStatusOperacional(gerador.nextInt(999999),codAtivacao).getString(0, "UTF-8");
                    break;
                case 4: //GertecSAT
                    GerSATdll gersatdll = GerSATdll.INSTANCE;
                    resposta = gersatdll.ConsultarStatusOperacional(gerador.nextInt(999999),codAtivacao).getString(0, "UTF-8");
                    break;
                case 5: //DarumaSAT
                    GerSATdll darumaSat = GerSATdll.INSTANCE;
                    resposta = darumaSat.ConsultarStatusOperacional(gerador.nextInt(999999),codAtivacao).getString(0, "UTF-8");
                    break;
                case 6://Leader Elgin
                    DLLSAT_ELGIN elgindll = DLLSAT_ELGIN.INSTANCE;
                    resposta = elgindll.ConsultarStatusOperacional(gerador.nextInt(999999),codAtivacao).getString(0, "UTF-8");
                    break;
                case 7: //BEMA
                    DLLSAT_BEMA bemaDll = DLLSAT_BEMA.INSTANCE;
                    resposta = bemaDll.ConsultarStatusOperacional(gerador.nextInt(999999),codAtivacao).getString(0, "UTF-8");
                    break;
                case 8: //SWEDA
                    DLLSAT_SWEDA swedaDll = DLLSAT_SWEDA.INSTANCE;
                    resposta = swedaDll.ConsultarStatusOperacional(gerador.nextInt(999999),codAtivacao);
                    break;    
                case 9: //DIMEP
                    DLLSAT_DIMEP dimepDll = DLLSAT_DIMEP.INSTANCE;
                    resposta = dimepDll.ConsultarStatusOperacional(gerador.nextInt(999999),codAtivacao).getString(0, "UTF-8");
                    break;     
            }
        }

        respostaSplited = resposta.split("\\|");
        VeloLog.logInfo(resposta);
        try{
            // Logs fields 0, 1 and 2 joined with no separator. A reply with under three fields
            // throws here, before ret is built, and ends in the catch.
            VeloLog.logInfo("Resposta do SAT:" + respostaSplited[0] +""+ respostaSplited[1] +""+ respostaSplited[2]);
            String ret = "Resposta do SAT: " + respostaSplited[1] +" - "+respostaSplited[2];
            // length > 14 means at least 15 fields, so index 14 is the highest one read and is in
            // range. Shorter replies keep only the two-field message. Fields 5 to 8, 13 and 14 are
            // labeled as serial, network type, IP, MAC, network status and battery level.
            if (respostaSplited.length > 14){
              ret += "\nSERIE: " + respostaSplited[5] +"\nTIPO DE REDE: " + respostaSplited[6] + 
              "\nIP: " + respostaSplited[7] + "\nMAC: " + respostaSplited[8] + "\nSTATUS DE REDE: "  + respostaSplited[13] + "\nNIVEL_BATERIA: " + respostaSplited[14]; 
            }

            return ret;
        }catch(Exception ex){
            ex.printStackTrace();
            return "Não foi possível consultar o SAT, verifique se está conectado";
        }

    }

    /**
     * Sends a fixed one-item test coupon built as XML. versao goes into the versaoDadosEnt
     * attribute, and the emitter CNPJ and IE come from the homologation getters for modelo.
     */
    public static String testeFimAFim(int modelo, String codAtivacao, String versao, boolean isMFe){
        // The item is 1.0000 unit at 10.00 and the single payment vMP is 10.00, so payment equals
        // the item value. The total element is left empty. A modelo outside 1 to 9 takes the
        // getters' default branch for the emitter CNPJ and IE.
        String testeFim = "<CFe>"+
            "<infCFe versaoDadosEnt="+"\""+versao+"\""+">"+
                "<ide>"+
                    "<CNPJ>"+getCnpjSHHomologacao()+"</CNPJ>"+
                    "<signAC>"+getAssinaturaHomologacao()+"</signAC>"+
                    "<numeroCaixa>001</numeroCaixa>"+
                "</ide>"+
                "<emit>"+
                    "<CNPJ>"+getCnpjContribuinteHomologacao(modelo)+"</CNPJ>"+
                    "<IE>"+getIEContribuinteHomologacao(modelo)+"</IE>"+
                    "<indRatISSQN>N</indRatISSQN>"+
                "</emit>"+
                "<dest></dest>"+
                "<det nItem=\"001\">"+
                    "<prod>"+
                        "<cProd>0001</cProd>"+
                        "<xProd>Produto teste 1</xProd>"+
                        "<CFOP>5001</CFOP>"+
                        "<uCom>kg</uCom>"+
                        "<qCom>1.0000</qCom>"+
                        "<vUnCom>10.00</vUnCom>"+
                        "<indRegra>A</indRegra>"+
                    "</prod>"+
                    "<imposto>"+
                        "<ICMS><ICMS00><Orig>0</Orig><CST>00</CST><pICMS>10.00</pICMS></ICMS00></ICMS>"+
                        "<PIS><PISNT><CST>08</CST></PISNT></PIS>"+
                        "<COFINS><COFINSNT><CST>08</CST></COFINSNT></COFINS>"+
                    "</imposto>"+
                "</det>"+
                "<total></total>"+
                "<pgto>"+
                    "<MP><cMP>01</cMP><vMP>10.00</vMP></MP>"+
                "</pgto>"+
            "</infCFe>"+
        "</CFe>";
        Random gerador = new Random();
        // With isMFe true the MFe binding is used whatever modelo holds.
        if (isMFe){
          DLLMFE mfedll = DLLMFE.INSTANCE;
          resposta = mfedll.TesteFimAFim(gerador.nextInt(999999),codAtivacao,testeFim).getString(0, "UTF-8");
        }else{
          switch (modelo){
            case 1:
                SATIddll satiddll = SATIddll.INSTANCE;
                resposta = satiddll.TesteFimAFim(gerador.nextInt(999999),codAtivacao,testeFim).getString(0, "UTF-8");
                break;
            case 2: //tancad
                DLLSAT tancaddll = DLLSAT.INSTANCE;
                resposta = tancaddll.TesteFimAFim(gerador.nextInt(999999),codAtivacao,testeFim).getString(0, "UTF-8");
                break;
            case 3: //CARE
                SATCaredll satcaredll = SATCaredll.INSTANCE;
                resposta = satcaredll.TesteFimAFim(gerador.nextInt(999999),codAtivacao,testeFim).getString(0, "UTF-8");
                break;
            case 4: //GertecSAT
                GerSATdll gersatdll = GerSATdll.INSTANCE;
                resposta = gersatdll.TesteFimAFim(gerador.nextInt(999999),codAtivacao,testeFim).getString(0, "UTF-8");
                break;
            case 5: //DarumaSAT
                GerSATdll darumaSat = GerSATdll.INSTANCE;
                resposta = darumaSat.TesteFimAFim(gerador.nextInt(999999),codAtivacao,testeFim).getString(0, "UTF-8");
                break;
            case 6://Leader Elgin
                DLLSAT_ELGIN elgindll = DLLSAT_ELGIN.INSTANCE;
                resposta = elgindll.TesteFimAFim(gerador.nextInt(999999),codAtivacao,testeFim).getString(0, "UTF-8");
                break;
            case 7: //BEMA
                DLLSAT_BEMA bemaDll = DLLSAT_BEMA.INSTANCE;
                resposta = bemaDll.TesteFimAFim(gerador.nextInt(999999),codAtivacao,testeFim).getString(0, "UTF-8");
                break;
            case 8://SWEDA
                DLLSAT_SWEDA swedaDll = DLLSAT_SWEDA.INSTANCE;
                resposta = swedaDll.TesteFimAFim(gerador.nextInt(999999),codAtivacao,testeFim);
                break;  
            case 9://DIMEP
                DLLSAT_DIMEP dimepDll = DLLSAT_DIMEP.INSTANCE;
                resposta = dimepDll.TesteFimAFim(gerador.nextInt(999999),codAtivacao,testeFim).getString(0, "UTF-8");
                break;      
          } 
        }  
        // Reply handling matches consultar: fields 1 and 2, or the failure message when the reply
        // has fewer than three fields.
        respostaSplited = resposta.split("\\|");
        VeloLog.logInfo(resposta);
        try{
            return "Resposta do SAT: " + respostaSplited[1] +" - "+respostaSplited[2];
        }catch(Exception ex){
            ex.printStackTrace();
            return "Não foi possível consultar o SAT, verifique se está conectado";
        }

    }
    
    /**
     * Associates a signature with the device. Unlike the other commands it has no MFe branch, so
     * only the SAT bindings are reachable. It reports fields 1 and 3 of the reply rather than 1
     * and 2.
     */
    public static String vincularChave(int modelo, String codAtivacao, String assinatura, String cnpj, int ambiente){
        Random gerador = new Random(); 
        // In ambiente 2 the caller's cnpj is replaced by the getCnpjSHHomologacao value followed
        // by the getCnpjContribuinteHomologacao value for modelo. For modelo 1 to 9 both are 14
        // digits, so the result has 28.
        if (ambiente == 2){
          cnpj = getCnpjSHHomologacao()+getCnpjContribuinteHomologacao(modelo);
        }
        switch (modelo){
            case 1:
                SATIddll satiddll = SATIddll.INSTANCE;
                resposta = satiddll.AssociarAssinatura(gerador.nextInt(999999),codAtivacao,cnpj, assinatura).getString(0, "UTF-8");
                break;
            case 2: //tancad
                DLLSAT tancaddll = DLLSAT.INSTANCE;
                resposta = tancaddll.AssociarAssinatura(gerador.nextInt(999999),codAtivacao,cnpj, assinatura).getString(0, "UTF-8");
                break;
            case 3: //CARE
                SATCaredll satcaredll = SATCaredll.INSTANCE;
                resposta = satcaredll.AssociarAssinatura(gerador.nextInt(999999),codAtivacao,cnpj, assinatura).getString(0, "UTF-8");
                break;
            case 4: //GertecSAT
                GerSATdll gersatdll = GerSATdll.INSTANCE;
                resposta = gersatdll.AssociarAssinatura(gerador.nextInt(999999),codAtivacao,cnpj, assinatura).getString(0, "UTF-8");
                break;
            case 5: //DarumaSAT
                GerSATdll darumaSat = GerSATdll.INSTANCE;
                resposta = darumaSat.AssociarAssinatura(gerador.nextInt(999999),codAtivacao,cnpj, assinatura).getString(0, "UTF-8");
                break;      
            case 6://Leader Elgin
                DLLSAT_ELGIN elgindll = DLLSAT_ELGIN.INSTANCE;
                resposta = elgindll.AssociarAssinatura(gerador.nextInt(999999),codAtivacao,cnpj, assinatura).getString(0, "UTF-8");
                break;
            case 7: //BEMA
                DLLSAT_BEMA bemaDll = DLLSAT_BEMA.INSTANCE;
                resposta = bemaDll.AssociarAssinatura(gerador.nextInt(999999),codAtivacao,cnpj, assinatura).getString(0, "UTF-8");
                break; 
            case 8://SWEDA
                DLLSAT_SWEDA swedaDll = DLLSAT_SWEDA.INSTANCE;
                resposta = swedaDll.AssociarAssinatura(gerador.nextInt(999999),codAtivacao,cnpj, assinatura);
                break;   
            case 9://DIMEP
                DLLSAT_DIMEP dimepDll = DLLSAT_DIMEP.INSTANCE;
                resposta = dimepDll.AssociarAssinatura(gerador.nextInt(999999),codAtivacao,cnpj, assinatura).getString(0, "UTF-8");
                break;   
        }
        respostaSplited = resposta.split("\\|");
        VeloLog.logInfo(resposta);
        try{
            // Needs at least four fields; a reply "a|b|c" splits into three elements and falls
            // into the catch.
            return "Resposta do SAT: " + respostaSplited[1] +" - "+respostaSplited[3];
        }catch(Exception ex){
            ex.printStackTrace();
            return "Não foi possível consultar o SAT, verifique se está conectado";
        }

    }

    /**
     * Fixed contributor CNPJ per modelo, 14 digits each. Modelos outside 1 to 9 take the default
     * branch.
     */
    public static String getCnpjContribuinteHomologacao(int modelo){
        String cnpj;
        switch (modelo){
            case 1:
                cnpj = "08238299000129";
                break;
            case 2: //tancad
                cnpj = "08723218000186";
                break;
            case 3: //CARE
                cnpj = "30832338000170";
                break;
            case 4: //GertecSAT
                cnpj = "03654119000176";
                break;
            case 5: //DarumaSAT
                cnpj = "45170289000125";
                break;   
            case 6://Leader Elgin
                cnpj = "14200166000166";
                break;
            case 7: //BEMA
                cnpj = "82373077000171";
                break;    
            case 8: //SWEDA
                cnpj = "53485215000106";
                break; 
            case 9: //Dimep
                cnpj = "61099008000141";
                break;     
        default:
          cnpj = "";
        }
        return cnpj;
    }
    
    /**
     * Fixed IE per modelo, 12 digits each, with the same default branch as the CNPJ getter.
     */
    public static String getIEContribuinteHomologacao(int modelo){
        String ie;
        switch (modelo){
            case 1:
                ie = "149392863111";
                break;
            case 2: //tancad
                ie = "149626224113";
                break;
            case 3: //CARE
                ie = "645926050113";
                break;
            case 4: //GertecSAT
                ie = "805012389118";
                break;
            case 5: //DarumaSAT
                ie = "688023460111";
                break;   
            case 6://Leader Elgin
                ie = "111111111111";
                break;
            case 7: //BEMA
                ie = "128571670117";
                break;    
            case 8: //SWEDA
                ie = "111072115110";
                break;    
            case 9: //DIMEP
                ie = "105903231114";
                break;    
            default:
                ie  = "";
        }
        return ie;
    }

    /**
     * Constant CNPJ used both in the ide block of the test coupon and as the first half of the
     * cnpj in ambiente 2.
     */
    public static String getCnpjSHHomologacao(){
    return "16716114000172";
  }

    /**
     * Constant signature written into the signAC element of the test coupon.
     */
    public static String getAssinaturaHomologacao(){
      return "SGR-SAT SISTEMA DE GESTAO E RETAGUARDA DO SAT";
  }
}
