/*
 * Drives one card or Pix payment through the PayGo interop library and maps its results onto the
 * inherited payment fields. configurarTransacao resolves any pending transaction recorded in a
 * file, opens a new transaction and adds fixed parameters. executarTransacao then runs the capture
 * loop with getData and numParams. carregarRetornoTransacao reads every result code into modality,
 * brand, network, NSUs, receipts and print mode. confirmarTransacao or trancasaoPendente fill
 * confirmData and hand it to executaProcessoDeConfirmacao, which confirms and polls the event
 * loop. salvarArquivoTransacao writes the same identifiers to an INI file keyed by payment index.
 */
package br.com.solravo.velopdv.tef.paygo;

import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.tef.ElevaTEFPagamento;
import br.com.solravo.velopdv.tef.ElevaTEFUtils;
import br.com.solravo.velopdv.util.IniFiles;
import br.com.paygo.enums.PWCnf;
import br.com.paygo.enums.PWInfo;
import br.com.paygo.enums.PWOper;
import br.com.paygo.enums.PWRet;
import br.com.paygo.interop.LibFunctions;
import br.com.paygo.interop.PWGetData;

import com.sun.jna.ptr.ShortByReference;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ElevaTEFPayGoPagamento extends ElevaTEFPagamento {

    /**
     * Operation passed to newTransaction; it also decides whether the sale parameters are added
     * and is written to the transaction file.
     */
    private PWOper operation;
    /**
     * Contiguous array of numParams capture structures, handed with numParams to
     * executeTransaction.
     */
    public PWGetData[] getData;
    private HashMap<PWInfo, String> params = new HashMap<>();
    public final ShortByReference numParams;
    public byte[] displayMessage;
    /**
     * Result buffer for confirmarTransacao; 1000 bytes is the size used for every getResult call
     * in this class.
     */
    private byte[] value;
    /**
     * Insertion-ordered, because executaProcessoDeConfirmacao passes its values as a positional
     * list; the order follows the required parameter list that filled it.
     */
    public LinkedHashMap<PWInfo, String> confirmData = new LinkedHashMap<PWInfo, String>();
    private String msgViaCompleta;
    /**
     * Print mode read from RCPTPRN: 0 when parsing fails, and 2 is raised to 4 when a full receipt
     * is already loaded.
     */
    public int impressao = 0;

    public ElevaTEFPayGoPagamento(PWOper operation) {
        this.operation = operation;
        displayMessage = new byte[128];
        value = new byte[1000];

        // The count of 9 is fixed here and sizes the getData array built on the next line.
        numParams = new ShortByReference((short) 9);
        // JNA toArray lays out 9 structures in one native block so the library can address them as
        // an array.
        getData = (PWGetData[]) new PWGetData().toArray(numParams.getValue());
    }

    public String getMsgViaCompleta() {
        return this.msgViaCompleta;
    }

    public void setMsgViaCompleta(String msgViaCompleta) {
        this.msgViaCompleta = msgViaCompleta;
    }

    @Override
    public String getFormaPagamentoPrazoDesc() {
        // Modality "3" and "4" both render as installment credit; with 6 installments the text is
        // "Cartão de crédito - 6 x". Any other code, including "5", falls to the debit text. The
        // modality must not be null, since a switch on a null String throws NullPointerException.
        String ret = "";
        switch (getModalidadePagamento()) {
            case "1":
                ret = "Cartão de crédito - a vista";
                break;
            case "2":
                ret = "Cartão de débito - a vista";
                break;
            case "3":
                ret = "Cartão de crédito - " + getNumParcelas() + " x";
                break;
            case "4":
                ret = "Cartão de crédito - " + getNumParcelas() + " x";
                break;
            default:
                ret = "Cartão de débito - a vista";
                break;
        }
        return ret;

    }

    public PWRet configurarTransacao() throws Exception {
        // A pending transaction left on file is settled before a new one is opened; any non-OK
        // result stops here and is returned unchanged.
        PWRet ret = ElevaTEFPayGoEvents.resolverPendenciaArquivo();
        if (ret != PWRet.OK) {
            return ret;
        }

        ret = LibFunctions.newTransaction(operation);

        if (ret == PWRet.OK) {
            VeloLog.logInfo("=> PW_iNewTransac: " + ret + "(" + ret.getValue() + ")");
            // A rejected parameter is only logged, so the returned code reflects newTransaction
            // alone.
            for (Map.Entry<PWInfo, String> entry : parametrosConfiguracao.entrySet()) {
                PWRet retParam = addParam(entry.getKey(), entry.getValue());
                if (retParam != PWRet.OK) {
                    VeloLog.logInfo("Parâmetro obrigatório {" + entry.getKey() + ", " + entry.getValue() + "} inválido.");
                }
            }
            // Currency and QR-preference parameters are sent only for these five operations; other
            // operations get the identification parameters alone.
            if ((operation == PWOper.SALE) || (operation == PWOper.SALEVOID) || (operation == PWOper.PREAUTH) || (operation == PWOper.SALEPRE) || (operation == PWOper.CASHWDRWL)) {
                for (Map.Entry<PWInfo, String> entry : parametrosVenda.entrySet()) {
                    PWRet retParamVenda = addParam(entry.getKey(), entry.getValue());
                    if (retParamVenda != PWRet.OK) {
                        VeloLog.logInfo("Parâmetro obrigatório {" + entry.getKey() + ", " + entry.getValue() + "} inválido.");
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Identification values added to every new transaction, built with an anonymous HashMap
     * subclass, so the order in which they are sent is not fixed.
     */
    private static final Map<PWInfo, String> parametrosConfiguracao = new HashMap<PWInfo, String>() {
        {
            put(PWInfo.AUTDEV, "VELO SISTEMA");
            put(PWInfo.AUTVER, "1.0");
            put(PWInfo.AUTNAME, "VELO PDV");
            put(PWInfo.AUTCAP, "476");
            put(PWInfo.AUTHTECHUSER, "VELO");
        }
    };

    /**
     * Sale-only values for the operations listed in configurarTransacao.
     */
    private static final Map<PWInfo, String> parametrosVenda = new HashMap<PWInfo, String>() {
        {
            put(PWInfo.CURRENCY, "986");
            put(PWInfo.CURREXP, "2");
            put(PWInfo.DSPQRPREF, "1");
        }
    };

    /**
     * Order matters: getDadosParaConfirmacao reads these in sequence into a LinkedHashMap whose
     * values go positionally to confirmTransaction.
     */
    private static final List<PWInfo> requiredConfirmationParams = new LinkedList<PWInfo>() {
        {
            add(PWInfo.REQNUM);
            add(PWInfo.AUTLOCREF);
            add(PWInfo.AUTEXTREF);
            add(PWInfo.VIRTMERCH);
            add(PWInfo.AUTHSYST);
        }
    };

    /**
     * Lista de parâmetros obrigatórios para confirmação pendente
     */
    private static final List<PWInfo> requiredPendingConfirmationParams = new LinkedList<PWInfo>() {
        {
            // Position-for-position counterparts of the normal confirmation list, used when the
            // transaction was not approved or is pending.
            add(PWInfo.PNDREQNUM);
            add(PWInfo.PNDAUTLOCREF);
            add(PWInfo.PNDAUTEXTREF);
            add(PWInfo.PNDVIRTMERCH);
            add(PWInfo.PNDAUTHSYST);
        }
    };

    public PWRet executarTransacao() {

        // Returns whatever code the capture loop ends with; results are read afterwards by
        // carregarRetornoTransacao.
        return ElevaTEFPayGoEvents.executeTransaction(getData, numParams);

    }

    public PWRet confirmarTransacao() {
        // A fresh buffer keeps bytes from an earlier, longer result from trailing after the new
        // one.
        value = new byte[1000];
        PWRet returnedCode = PWRet.OK;

        ElevaTEFPayGoEvents.getResult(PWInfo.CNFREQ, value);

        // Confirmation runs only when CNFREQ reads "1"; otherwise OK is returned and nothing is
        // confirmed.
        if (ElevaTEFUtils.formatByteMessage(value).equals("1")) {
            // An unapproved transaction is confirmed with the pending-transaction identifiers
            // instead of the normal ones.
            confirmData = this.getDadosParaConfirmacao(!this.isAprovado());

            returnedCode = executaProcessoDeConfirmacao();
        }

        return returnedCode;
    }

    public LinkedHashMap<PWInfo, String> getDadosParaConfirmacao(boolean transacaoPendente) {
        LinkedHashMap<PWInfo, String> params = new LinkedHashMap<>();
        List<PWInfo> pendingParams = transacaoPendente
                ? requiredPendingConfirmationParams : requiredConfirmationParams;

        for (PWInfo info : pendingParams) {
            // A new buffer per item stops one result's bytes from mixing into the next.
            byte[] value = new byte[1000];
            // The return code is not checked, so each item is stored with whatever text the buffer
            // yields.
            LibFunctions.getResult(info, value);
            VeloLog.logInfo(info + "<0X" + Integer.toHexString(info.getValue()) + "> = " + ElevaTEFUtils.formatByteMessage(value));
            params.put(info, ElevaTEFUtils.formatByteMessage(value));
        }

        return params;
    }

    public PWRet executaProcessoDeConfirmacao() {
        // Values are sent in confirmData's insertion order; a non-OK result is returned before any
        // polling.
        PWRet pwRet = LibFunctions.confirmTransaction(PWCnf.AUTO, new LinkedList<>(this.confirmData.values()));

        if (pwRet != PWRet.OK) {
            return pwRet;
        }

        PWRet iRet = null;
        byte[] displayMessage = new byte[100];
        // Polls up to 20 times, 500 ms apart, about 10 seconds in all, and stops at the first code
        // other than NOTHING.
        for (int i = 0; i < 20; i++) {

            iRet = LibFunctions.eventLoop(displayMessage);
            System.out.println("pwRet: " + pwRet + "- iRet: " + iRet + " - Message: " + new String(displayMessage));
            if (iRet != PWRet.NOTHING) {
                break;
            }

            // An interrupt is printed and the loop continues, so polling is not cut short.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (iRet == PWRet.OK) {

        }

        // Returns the last event code, which is NOTHING if all 20 polls came back empty.
        return iRet;
    }

    public PWRet addParam(PWInfo param, String data) {
        // The log line is written whatever the library returns; the caller decides what a failure
        // means.
        PWRet returnedCode = LibFunctions.addParam(param, data);
        VeloLog.logInfo("=> PW_iAddParam (" + param.getValue() + " - " + param + "): " + data);

        return returnedCode;
    }

    public void executeIdleProc() {
    }

    public int salvarArquivoTransacao(PWCnf transactionStatus, String arquivo, int indicePagamento) {
        try {
            // Writes to velmeno/<arquivo>.tef relative to the working directory; for index 2 the
            // keys go into section "2".
            IniFiles ini = new IniFiles("velmeno" + File.separator + arquivo + ".tef");
            try {
                if (!ini.exists()) {
                    // The parent directory is created only when velmeno is missing, before the
                    // file itself is created.
                    if (!(new File("velmeno").exists())) {
                        ini.getParentFile().mkdirs();
                    }
                    ini.createNewFile();
                }
                // Always reads the normal identifiers, never the pending ones, and stores each
                // under its own key alongside the operation.
                LinkedHashMap<PWInfo, String> dadosArquivo = getDadosParaConfirmacao(false);
                ini.setString(Integer.toString(indicePagamento), "PWOper", this.operation.toString());
                ini.setString(Integer.toString(indicePagamento), "REQNUM", dadosArquivo.get(PWInfo.REQNUM));
                ini.setString(Integer.toString(indicePagamento), "AUTLOCREF", dadosArquivo.get(PWInfo.AUTLOCREF));
                ini.setString(Integer.toString(indicePagamento), "AUTEXTREF", dadosArquivo.get(PWInfo.AUTEXTREF));
                ini.setString(Integer.toString(indicePagamento), "VIRTMERCH", dadosArquivo.get(PWInfo.VIRTMERCH));
                ini.setString(Integer.toString(indicePagamento), "AUTHSYST", dadosArquivo.get(PWInfo.AUTHSYST));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return PWRet.OK.getValue();
    }

    public void trancasaoPendente() {
        VeloLog.logErro("Existe uma transação pendente");
        VeloLog.logInfo("===========================================\n"
                + "== ERRO - EXISTE UMA TRANSAÇÃO PENDENTE ==\n"
                + "===========================================");

        // Reuses identifiers already gathered by confirmarTransacao; otherwise reads the
        // pending-transaction set.
        if (this.confirmData.isEmpty()) {
            confirmData = this.getDadosParaConfirmacao(true);
        }
        // Cleared only on success, so a failed attempt keeps the same identifiers for the next
        // call.
        if ((this.executaProcessoDeConfirmacao() == PWRet.OK)) {
            confirmData.clear();
        }
    }

    public void carregarRetornoTransacao() {

        VeloLog.logInfo("============== PARAMETROS ==============");

        // Walks every non-negative short code from 0 to 32766 instead of a fixed list. Because
        // codes are visited in ascending order, FINTYPE and PAYMNTTYPE can only rewrite the
        // modality when CARDTYPE has a smaller code. Likewise RCPTPRN only sees the full receipt
        // when RCPTFULL comes earlier.
        for (int i = 0; i < 32767; i++) {
            byte[] tempValue = new byte[1000];

            PWRet ret = LibFunctions.getResult(i, tempValue);
            try {

                // Codes with no PWInfo constant give null and skip the switch; exceptions are
                // caught per code so one bad value does not end the loop.
                if (null != PWInfo.valueOf((short) i)) {
                    switch (PWInfo.valueOf((short) i)) {
                        case CARDTYPE:
                            // Modalidade de pagamento
                            setModalidadePagamento(ElevaTEFUtils.formatByteMessage(tempValue));
                            break;
                        case PRODUCTNAME:
                            //Descrição do agrupador da modalidade de pagamento
                            setFormaPagamentoPrazoDesc(ElevaTEFUtils.formatByteMessage(tempValue));
                            break;
                        case AUTHSYST:

                            // Nome da rede autorizadora
                            setNomeRedeAutorizadora(ElevaTEFUtils.formatByteMessage(tempValue));
                            // The network name is looked up in redesPayGo; unknown names leave the
                            // code and CNPJ unchanged.
                            String rede = redesPayGo.get(getNomeRedeAutorizadora());

                            if (rede != null) {
                                // Codigo da rede autorizadora
                                String[] strRede = rede.split("\\|");
                                if (strRede.length >= 1) {
                                    setCodigoRedeAutorizadora(rede.split("\\|")[0]);
                                }
                                if (strRede.length >= 2) {
                                }
                                //CNPJ da credenciadora
                                if (strRede.length >= 3) {
                                    setCnpjCredenciadora(rede.split("\\|")[2]);
                                }
                            }
                            break;
                        case CARDNAME:
                            //Bandeira
                            String bandeira = ElevaTEFUtils.formatByteMessage(tempValue).toLowerCase();
                            setNomeBandeira(ElevaTEFUtils.formatByteMessage(tempValue));
                            if (bandeira.startsWith("visa")) {
                                setCodigoBandeira("1");
                            } else if (bandeira.startsWith("mastercard")) {
                                setCodigoBandeira("2");
                            } else if (bandeira.startsWith("american")) {
                                setCodigoBandeira("3");
                            } else if (bandeira.startsWith("sorocred")) {
                                setCodigoBandeira("4");
                            } else if (bandeira.startsWith("diners")) {
                                setCodigoBandeira("5");
                            } else if (bandeira.startsWith("elo")) {
                                setCodigoBandeira("6");
                            } else if (bandeira.startsWith("hipercard")) {
                                setCodigoBandeira("7");
                            } else if (bandeira.startsWith("aura")) {
                                setCodigoBandeira("8");
                            } else if (bandeira.startsWith("cabal")) {
                                setCodigoBandeira("9");
                            } else {
                                setCodigoBandeira("99");
                            }
                            break;

                        case FINTYPE:
                            //A vista ou parcelado
                            if (getModalidadePagamento().equalsIgnoreCase("1")) {
                                if (ElevaTEFUtils.formatByteMessage(tempValue).equalsIgnoreCase("4")) {
                                    setModalidadePagamento("3");
                                } else if (ElevaTEFUtils.formatByteMessage(tempValue).equalsIgnoreCase("3")) {
                                    setModalidadePagamento("4");
                                }
                            }

                            break;
                        case INSTALLMENTS:
                            // A non-numeric or empty installment count becomes 1.
                            try {
                                setNumParcelas(Integer.parseInt(ElevaTEFUtils.formatByteMessage(tempValue)));
                            } catch (Exception ex) {
                                setNumParcelas(1);
                            }
                            break;
                        case AUTLOCREF:
                            //NSU TEF
                            setNSU_TEF(ElevaTEFUtils.formatByteMessage(tempValue));
                            break;
                        case AUTEXTREF:
                            //NSU Host
                            setNSU_Host(ElevaTEFUtils.formatByteMessage(tempValue));
                            break;
                        case AUTHCODE:
                            //autorizacao
                            setCodigoAutorizacaoTransacao(ElevaTEFUtils.formatByteMessage(tempValue));
                            break;
                        case RCPTFULL:
                            // The native buffer is NUL-padded; NULs become spaces and are trimmed
                            // away so only the receipt text remains.
                            setMsgViaCompleta(new String(tempValue).replace('\0', ' ').trim());
                            break;
                        case RCPTMERCH:
                            setMsgViaCaixa(new String(tempValue).replace('\0', ' ').trim());
                            break;
                        case RCPTCHOLDER:
                            setMsgViaCliente(new String(tempValue).replace('\0', ' ').trim());
                            break;
                        case RCPTCHSHORT:
                            // Carriage returns are turned into line feeds for the short cardholder
                            // receipt only.
                            setMsgViaClienteReduzido(new String(tempValue).replace('\0', ' ').replace("\r", "\n").trim());
                            VeloLog.logInfo(getMsgViaClienteReduzido());
                            break;
                        case RCPTPRN:
                            try {
                                this.impressao = Integer.parseInt(ElevaTEFUtils.formatByteMessage(tempValue));

                                // Mode 2 is raised to 4 only when a non-empty full receipt was
                                // already read in this pass.
                                if (this.impressao == 2 && this.getMsgViaCompleta() != null && !this.getMsgViaCompleta().equalsIgnoreCase("")) {
                                    this.impressao = 4;
                                }
                            } catch (Exception ex) {
                                this.impressao = 0;
                            }
                            break;
                        case PAYMNTTYPE:
                            //Tipo de Pagameto 8 – Pix
                            String paymentType = ElevaTEFUtils.formatByteMessage(tempValue);

                            // Payment type "8" sets modality "5", which the NFC-e getters below
                            // map to "17".
                            if (paymentType.equalsIgnoreCase("8")) {
                                setModalidadePagamento("5");
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Only codes the library answered with OK are logged, with their hex code and text.
            if (ret == PWRet.OK) {
                VeloLog.logInfo(PWInfo.valueOf((short) i) + "<0X" + Integer.toHexString(i) + "> = " + ElevaTEFUtils.formatByteMessage(tempValue));
            }
        }

        VeloLog.logInfo("========================================\n");
    }

    /**
     * Each value is "code|second field|CNPJ", split in carregarRetornoTransacao; an empty third
     * field means no CNPJ is set. For a name put twice, HashMap keeps the later value.
     */
    private static final Map<String, String> redesPayGo = new HashMap<String, String>() {
        {
            put("VISANET", "000|012|01027058000191");
            put("REDECARD", "001|025|01425787000104");
            put("BANRISUL", "004||92702067000196");
            put("CSHOP", "006||62895230000113");
            put("TRIBANCO", "008|034|61071387000161");
            put("POLICARD", "009|023|00904951000195");
            put("FANCARD", "011||09205425000101");
            put("BANCRED", "012||08602597000237");
            put("BCARD", "013||03847413000102");
            put("ACCORD", "014||60539095000148");
            put("COOPERCR", "015||36767291000195");
            put("ORGCARD", "016||");
            put("GETNET", "017||10440482000154");
            put("REPOM", "018||12815827000132");
            put("VLCARD", "019|033|00604122000430");
            put("MUXX", "020||06167186000154");
            put("TKTCAR", "021|032|47866934000174");
            put("PREMMIA", "022||");
            put("NEUS", "023||04815773000187");
            put("ALGORIX", "025||05903733000150");
            put("SENFF", "026||11970623000103");
            put("VERYCARD", "027||");
            put("FILLIP", "043||");
            put("VISANET", "044|012|01027058000191");
            put("ELAVON", "045||12592831000189");
            put("LIBCARD", "046||09370323000141");
            put("RV", "047||05022353000106");
            put("FSTDATA", "048||04962772000165");
            put("FDCORBAN", "049||04962772000165");
            put("CONDUCT", "050||03645772000179");
            put("REDECARD", "052|025|01425787000104");
            put("CREDSYST", "053||04670195000138");
            put("0ICARDS", "54||01583361000170");
            put("NDDCARGO", "056||06255692000103");
            put("BANRISUL", "057||92702067000196");
            put("GLOBAL", "058||17887874000105");
            put("GAX", "059||28653025000103");            
            put("STONE", "060||16501555000157");
            put("DMCARD", "061||16581207000137");
            put("CTF", "062||72840002000108");
            put("TKTLOG", "063||03506307000157");
            put("GETNET", "064||10440482000154");
            put("VCMAIS", "065||");
            put("SAFRA", "066|005|58160789000128");
            put("PAGSEG", "067||08561701000101");
            put("BEBLUE", "068||20551972000181");
            put("MERCPAG", "069||10573521000191");
            put("FEPAS", "070||");
            put("ACCENTIV", "071||59158642000166");
            put("ASPEB", "072||34889238000131");
            put("FLEETCOF", "073||72840002000108");
            put("VALLEEXP", "074||18419115000180");
            put("GOLDICAR", "075||20217208000174");
            put("FLEETCOR", "076||72840002000108");
            put("GREENCAR", "077||92559830000171");
            put("FLEETCAR", "078||60786191000271");
            put("DAYCARD", "079||08644984000155");
            put("GREENCF", "080||");
            put("VERDECAR", "081||01722480000167");
            put("HUBPREPA", "082||23484182000119");
            put("GOODCARD", "083||14484405000157");
            put("JGV", "084||");
            put("RVCARDS", "085||27509356000101");
            put("REDEUSE", "086||13147504000180");
            put("SOFTLAB", "087||");
            put("NUCASH", "088||27739561000163");
            put("VELOE", "089||04740876000125");
            put("IZPAY", "090||24734420000160");
            put("BANCOPAN", "091||59285411000113");
            put("REDETREL", "092||09437293000143");
            put("WIZEO", "093||69034668000156");
            put("VALOREM", "094||18488755000495");
            put("ALELO", "095||04740876000125");
            put("VEE", "096||26401688000105");
            put("PASSEPAY", "097||");
            put("ITAU", "098||60701190000104");
            put("TICKET", "099||47866934000174");
            put("DEMO", "100||");
            put("C6BANK", "101||31872495000172");
            put("AME", "102||32778350000170");
            put("PAGBANK", "103||08561701000101");
            put("RAPPI", "104||26900161000125");
            put("SENFF", "105||11970623000103");
            put("BCARD", "106||03847413000102");
            put("ALELO", "107||04740876000125");
            put("C6PIX", "108||31872495000172");
        }
    };

    @Override
    public String getCodigoBandeiraVelo() {
        // Returns the code chosen from the card name, "99" when no prefix matched.
        return getCodigoBandeira();
    }

    @Override
    public int getTipoCartaoVelo() {
        // Parses the modality code, e.g. "3" gives 3; null or non-numeric text gives 99.
        String strModalidade = getModalidadePagamento();
        try {
            return Integer.parseInt(strModalidade);
        } catch (Exception ex) {
            return 99;
        }
    }

    @Override
    public String getTBandNFCe() {
        // Pix, modality "5", always reports "17" instead of a card brand code.
        if (getModalidadePagamento().equalsIgnoreCase("5")) {//PIX
            return "17";
        }

        
        
        return getCodigoBandeiraVelo();
    }

    @Override
    public String getTPagNFCe() {
        // Modality 5 gives "17" and debit (2) gives "04"; credit codes 1, 3, 4 and the fallback 99
        // all give "03".
        if (getTipoCartaoVelo() == 5) {//PIX
            return "17";
        }
        if (getTipoCartaoVelo() == 2) {
            return "04";
        }

        return "03";
    }
}
