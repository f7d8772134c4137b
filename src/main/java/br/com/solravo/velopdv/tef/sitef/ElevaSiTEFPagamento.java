/*
 * Holds one card or PIX payment made through the TEF terminal software, together with the fiscal
 * keys and confirmation data used to confirm or undo it later. It also translates the raw codes
 * the payment carries into the codes the fiscal document and the point of sale expect.
 * getTBandNFCe maps the numeric bandeira code to an NFC-e tBand string, and getCodigoBandeiraVelo
 * derives a one-digit code from that result; getTPagNFCe and getTipoCartaoVelo classify the
 * payment from its four-character modalidade. getCnpjCredenciadora fills in a missing acquirer
 * CNPJ by resolving the authorizing network code, numeric or two-character, through mapa and then
 * searching psps and adquirentes. Nothing in the class changes those three tables after
 * construction.
 */
package br.com.solravo.velopdv.tef.sitef;

import br.com.solravo.velopdv.tef.ElevaTEFAdquirente;
import br.com.solravo.velopdv.tef.ElevaTEFPagamento;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Values inherited from ElevaTEFPagamento (getCodigoBandeira, getNomeBandeira,
 * getModalidadePagamento, getCodigoRedeAutorizadora, getCodPSP) are the raw inputs every mapping
 * method below reads; this class stores none of them itself.
 */
public class ElevaSiTEFPagamento extends ElevaTEFPagamento {

  /**
   * Confirmation payload for the transaction; it is only stored and returned here, and no method
   * in this class reads it.
   */
  private String dadosConfirmacaoTransacao;

  /**
   * These card-digit accessors and the establishment-code accessors are backed by this class's own
   * private fields, declared further down; Java lets methods use fields declared later in the
   * class body.
   */
  @Override
  public String getPrimeirasPosicoesCartao() {
    return primeirasPosicoesCartao;
  }

  @Override
  public void setPrimeirasPosicoesCartao(String primeirasPosicoesCartao){
    this.primeirasPosicoesCartao = primeirasPosicoesCartao;
  }

  public String getCodEstabelecimento() {
    return codEstabelecimento;
  }

  public void setCodEstabelecimento(String codEstabelecimento) {
    this.codEstabelecimento = codEstabelecimento;
  }

  public String getDadosConfirmacaoTransacao() {
    return dadosConfirmacaoTransacao;
  }

  public void setDadosConfirmacaoTransacao(String dadosConfirmacaoTransacao) {
    this.dadosConfirmacaoTransacao = dadosConfirmacaoTransacao;
  }

  @Override
  public String getUltimasPosicoesCartao(){
    return ultimasPosicoesCartao;
  }

  @Override
  public void setUltimasPosicoesCartao(String ultimasPosicoesCartao){
    this.ultimasPosicoesCartao = ultimasPosicoesCartao;
  }

  /**
   * These three start as null because they have no initializer, unlike the fiscal keys below,
   * which start as empty strings.
   */
  private String primeirasPosicoesCartao;
  private String codEstabelecimento;
  private String ultimasPosicoesCartao;

  // Chaves fiscais com que a transação foi iniciada na CliSiTef (as mesmas confirmam ou desfazem o cupom)
  private String cupomFiscal = "";
  private String dataFiscal = "";
  private String horaFiscal = "";
  // Número do pagamento no cupom (campo 161), para desfazer só este pagamento
  private String numeroPagamentoCupom = "";
  // Pagamento já desfeito: não é confirmado nem desfeito de novo
  private boolean estornado = false;

  /**
   * Stores the three keys exactly as passed, with no null check or trimming, so a null argument
   * replaces the empty-string default and the matching getter then returns null.
   */
  public void setChavesFiscais(String cupomFiscal, String dataFiscal, String horaFiscal) {
    this.cupomFiscal = cupomFiscal;
    this.dataFiscal = dataFiscal;
    this.horaFiscal = horaFiscal;
  }

  public String getCupomFiscal() {
    return cupomFiscal;
  }

  public String getDataFiscal() {
    return dataFiscal;
  }

  public String getHoraFiscal() {
    return horaFiscal;
  }

  public String getNumeroPagamentoCupom() {
    return numeroPagamentoCupom;
  }

  public void setNumeroPagamentoCupom(String numeroPagamentoCupom) {
    // Normalizes the input: null becomes the empty string and surrounding whitespace is removed,
    // so " 2 " is stored as "2". Unlike the fiscal keys, this value can therefore never be null.
    this.numeroPagamentoCupom = numeroPagamentoCupom != null ? numeroPagamentoCupom.trim() : "";
  }

  public boolean isEstornado() {
    return estornado;
  }

  /**
   * Plain setter; no method in this class resets the flag once it has been set to true.
   */
  public void setEstornado(boolean estornado) {
    this.estornado = estornado;
  }

  @Override
  public String getTBandNFCe() {
    // Converte o código de bandeira SiTEF para o código tBand da NFC-e

    int codigoBandeiraInt = 0;

    // A bandeira code that is null, empty or not a plain decimal integer makes parseInt throw
    // NumberFormatException and yields the fallback "99". This is the same value returned for a
    // number that matches no case. parseInt does not trim, so " 1" also gives "99" rather than
    // "01".
    try {
      codigoBandeiraInt = Integer.parseInt(getCodigoBandeira());
    } catch (NumberFormatException ex) {
      return "99";
    }

    // Several source codes share one result through fall-through. For example, "20002" parses to
    // 20002 and reaches the group returning "01", while "3" returns "05".
    switch (codigoBandeiraInt) {
      case 1:
      case 10002:
      case 20002:
        return "01";
      case 2:
      case 20001:
        return "02";
      case 3:
        return "05";
      case 4:
        return "03";
      case 10037:
      case 15:
        return "04";
      case 90:
        return "12";
      case 11:
        return "18";
      case 20003:
      case 30:
      case 10012:
        // Returned without a leading zero, unlike the two-digit results; getCodigoBandeiraVelo
        // parses it back to 9 and returns "9".
        return "9";
      case 281:
        return "22";
      case 476:
        return "14";
      case 57:
        return "19";
      case 20032:
      case 31:
        return "6";
      case 20036:
      case 35:
        return "11";
      case 20037:
      case 12:
        return "7";
      case 13:
        return "8";
      case 70:
        return "13";
      case 20076:
      case 10054:
      case 72:
      case 10001:
      case 10024:
      case 10025:
      case 10027:
        // Seven source codes map to "27". getCodigoBandeiraVelo turns this into "99" because 27 is
        // not below 10.
        return "27";
      case 10005:
      case 20191:
      case 10173:
      case 10174:
      case 10175:
      case 10279:
        return "16";
      case 10008:
      case 10090:
      case 10176:
      case 10177:
      case 10265:
      case 269:
        return "25";
      case 20034:
      case 33:
        return "21";
      case 10055:
      case 10011:
        return "24";
      case 10019:
      case 10021:
      case 10023:
        return "10";
      case 20131:
      case 10135:
      case 10134:
      case 10133:
      case 10132:        
      case 130:
        return "15";
      case 10032:
      case 10030:
      case 10033:
      case 10028:
      case 10031:
      case 10029:
      case 10003:
        return "23";
      case 10285:
      case 10083:
      case 10070:
      case 10050:
      case 10049:
      case 10048:
      case 10047:
        return "26";
    }
    // Reached by every integer that has no case, for example 0 or 99999.
    return "99";
  }

  @Override
  public String getTPagNFCe() {
      // The literal bandeira code is compared as a string, so a zero-padded or otherwise different
      // spelling does not match. The name check ignores case, so "pix" also matches, and it is
      // skipped when the code already matched.
      if (getCodigoBandeira().equalsIgnoreCase("60110024") || getNomeBandeira().equalsIgnoreCase("PIX"))
      { 
          //PIX
          return "17";
      }else{
          // The modalidade must have at least four characters, because substring(0, 2) and
          // substring(2, 4) throw StringIndexOutOfBoundsException otherwise. Only the first two
          // characters decide the result, so "0203" gives grupo "02" and returns "03".
          String grupo   = getModalidadePagamento().substring(0, 2);
          String submodo = getModalidadePagamento().substring(2, 4);

          // Any group other than 01, 02 or 03, for example "04", gets the same "03" as group 02.
          switch (grupo) {
            case "01":
              return "04";
            case "02":
              return "03";
            case "03":
              return "10";
            default:
              return "03";
          }
      }      
  }

  @Override
  public String getCodigoBandeiraVelo() {
    try
    {
      // Reuses getTBandNFCe and parses its string. "01" becomes 1 and is returned as "1", and "9"
      // stays "9". Results of 10 or more, such as "12" or the fallback "99", all collapse to "99".
      int retorno = Integer.parseInt(getTBandNFCe());

      if(retorno < 10)
      {
        return Integer.toString(retorno);
      }
      else{
        return "99";
      }
    }
    catch(NumberFormatException e){
      return "99";
    }
  }

  @Override
  public int getTipoCartaoVelo() {

      // This bandeira check comes before the modalidade switch, so a payment with that code
      // returns 5 whatever its modalidade is.
      if (getCodigoBandeira().equalsIgnoreCase("60110024"))
          return 5;

      // Matches the whole four-character modalidade, unlike getTPagNFCe, which looks only at the
      // first two; "0202" gives 3 here but "03" there. Unlisted values such as "0204" fall to 1,
      // the same result "0100" and "0101" give explicitly.
      switch (getModalidadePagamento()) {
          case "0200":
              return 2;
          case "0201":
              return 2;
          case "0100":
              return 1;
          case "0101":
              return 1;
          case "0202":
              return 3;
          case "0203":
              return 4;
          case "0300":
              return 7;
          default:
              return 1;
      }
  }

  /**
   * Resolution order: a fixed replacement of one specific CNPJ comes first. Then, only when the
   * inherited value is empty, the PSP table is searched for the literal bandeira code and the
   * network table by codRede. If nothing matches, the inherited value is returned unchanged.
   */
  @Override
  public String getCnpjCredenciadora(){
    // The replacement check runs first, so that particular inherited CNPJ never reaches the
    // lookups below.
    if(super.getCnpjCredenciadora().equalsIgnoreCase("02038232000164"))
    {
      return "01181521000155";
    }

    // Lookup runs only when the inherited value is empty; any other non-empty CNPJ skips straight
    // to the final return.
    if(super.getCnpjCredenciadora().equalsIgnoreCase(""))
    {
      int codRede = 0;
      try {
        // A numeric network code is used directly, so "125" gives 125. Codes that parseInt
        // rejects, such as "FG", go through mapa instead.
        codRede = Integer.parseInt(getCodigoRedeAutorizadora());
      } catch (NumberFormatException ex) {
        // mapa keys are upper case and HashMap lookup is case-sensitive, so "FG" gives 296 while
        // "fg", or any code with no key, leaves codRede at 0.
        Integer codMapa = mapa.get(getCodigoRedeAutorizadora());
        codRede = codMapa != null ? codMapa : 0;
      }

      // Zero or negative codes, for example from "0", "-1" or an unmapped string, skip both
      // searches and return the empty inherited value.
      if(codRede > 0) {

        // The PSP search is nested inside the codRede check, so even for this bandeira it runs
        // only when the network code resolved to a positive number. Within it, entries are matched
        // on getCodPSP(), not on codRede.
        if (getCodigoBandeira().equalsIgnoreCase("60110024")) {
          for (ElevaTEFAdquirente adquirente : psps) {

            // The first entry whose getCodSitef() equals the PSP code and whose CNPJ is non-empty
            // wins. If none matches, control continues to the network search below instead of
            // returning.
            if (super.getCodPSP() == adquirente.getCodSitef() && !adquirente.getCnpj().equalsIgnoreCase("")) {
              return adquirente.getCnpj();
            }
          }
        }

        for (ElevaTEFAdquirente adquirente : adquirentes) {

          // Entries with an empty CNPJ never match. For codRede 1, the only entry found has an
          // empty CNPJ, so the method returns the empty inherited value. For codRede 296, the
          // entry carrying codSitef 296 has a CNPJ, and that CNPJ is returned.
          if (codRede == adquirente.getCodSitef() && !adquirente.getCnpj().equalsIgnoreCase("")) {
            return adquirente.getCnpj();
          }
        }
      }
    }

    // At this point the value is either a non-empty CNPJ that needed no lookup or the empty string
    // left when no table entry matched.
    return super.getCnpjCredenciadora();

  }

/**
 * PSP table, searched only for the literal bandeira code by comparing each codSitef with
 * getCodPSP(). Double-brace initialization builds an anonymous ArrayList subclass, and because the
 * field is not static, every payment object builds its own copy.
 */
private final List<ElevaTEFAdquirente> psps =
      new ArrayList<ElevaTEFAdquirente>() {
        {
          add(new ElevaTEFAdquirente("01181521000155", "SICREDI", 1181521,"",""));
          add(new ElevaTEFAdquirente("00000000000191", "BANCO DO BRASIL", 0,"",""));
          add(new ElevaTEFAdquirente("60701190000104", "ITAU", 60701190,"",""));
          add(new ElevaTEFAdquirente("90400888000142", "SANTANDER", 90400888,"",""));
          add(new ElevaTEFAdquirente("10573521000191", "MERCADO PAGO", 10573521,"",""));
        }
      };

  /**
   * Network table, matched by codSitef against the resolved codRede. Entries with an empty CNPJ
   * are kept but can never be returned. Some codSitef values have no entry (for example 271, 274,
   * 278 to 295 and 304 to 333), so those codes fall back to the inherited value. Several entries
   * share one CNPJ; that is harmless because the search keys on codSitef.
   */
  private final List<ElevaTEFAdquirente> adquirentes =
      new ArrayList<ElevaTEFAdquirente>() {
        {
          add(new ElevaTEFAdquirente("", "Outra, não definida", 0,"",""));
          add(new ElevaTEFAdquirente("", "Tecban", 1,"",""));
          add(new ElevaTEFAdquirente("60701190000104", "ITAÚ", 2,"",""));
          add(new ElevaTEFAdquirente("59438325000101", "BRADESCO", 3,"",""));
          add(new ElevaTEFAdquirente("01027058000191", "Visanet - Especificação 200001", 4,"",""));
          add(new ElevaTEFAdquirente("01425787000104", "Redecard", 5,"",""));
          add(new ElevaTEFAdquirente("60419645000195", "Amex", 6,"",""));
          add(new ElevaTEFAdquirente("", "SOLLO", 7,"",""));
          add(new ElevaTEFAdquirente("", "E CAPTURE", 8,"",""));
          add(new ElevaTEFAdquirente("", "Serasa", 9,"",""));
          add(new ElevaTEFAdquirente("", "SPC Brasil", 10,"",""));
          add(new ElevaTEFAdquirente("", "SERASA DETALHADO", 11,"",""));
          add(new ElevaTEFAdquirente("", "TELEDATA", 12,"",""));
          add(new ElevaTEFAdquirente("", "ACSP", 13,"",""));
          add(new ElevaTEFAdquirente("", "ACSP DETALHADO", 14,"",""));
          add(new ElevaTEFAdquirente("", "TECBIZ", 15,"",""));
          add(new ElevaTEFAdquirente("", "CDL DF", 16,"",""));
          add(new ElevaTEFAdquirente("65697260000103", "Repom", 17,"",""));
          add(new ElevaTEFAdquirente("", "STANDBY", 18,"",""));
          add(new ElevaTEFAdquirente("", "EDMCARD", 19,"",""));
          add(new ElevaTEFAdquirente("", "CREDICESTA", 20,"",""));
          add(new ElevaTEFAdquirente("92934215000106", "Banrisul", 21,"",""));
          add(new ElevaTEFAdquirente("", "ACC CARD", 22,"",""));
          add(new ElevaTEFAdquirente("", "Clubcard", 23,"",""));
          add(new ElevaTEFAdquirente("", "ACPR", 24,"",""));
          add(new ElevaTEFAdquirente("", "Vidalink", 25,"",""));
          add(new ElevaTEFAdquirente("", "CCC_WEB", 26,"",""));
          add(new ElevaTEFAdquirente("", "Ediguay", 27,"",""));
          add(new ElevaTEFAdquirente("", "Carrefour", 28,"",""));
          add(new ElevaTEFAdquirente("", "Softway", 29,"",""));
          add(new ElevaTEFAdquirente("", "Multicheque", 30,"",""));
          add(new ElevaTEFAdquirente("", "Ticket combustível", 31,"",""));
          add(new ElevaTEFAdquirente("", "YAMADA", 32,"",""));
          add(new ElevaTEFAdquirente("", "Citibank", 33,"",""));
          add(new ElevaTEFAdquirente("", "Infocard", 34,"",""));
          add(new ElevaTEFAdquirente("", "BESC", 35,"",""));
          add(new ElevaTEFAdquirente("", "EMS", 36,"",""));
          add(new ElevaTEFAdquirente("", "CHEQUE CASH", 37,"",""));
          add(new ElevaTEFAdquirente("", "Central Card", 38,"",""));
          add(new ElevaTEFAdquirente("", "Drogaraia", 39,"",""));
          add(new ElevaTEFAdquirente("", "OUTRO SERVIÇO", 40,"",""));
          add(new ElevaTEFAdquirente("", "Edenred", 41,"",""));
          add(new ElevaTEFAdquirente("", "EPAY GIFT", 42,"",""));
          add(new ElevaTEFAdquirente("", "Parati", 43,"",""));
          add(new ElevaTEFAdquirente("", "TOKORO", 44,"",""));
          add(new ElevaTEFAdquirente("36767291000195", "Coopercred", 45,"",""));
          add(new ElevaTEFAdquirente("", "SERVCEL", 46,"",""));
          add(new ElevaTEFAdquirente("60114865000100", "Sorocred", 47,"",""));
          add(new ElevaTEFAdquirente("", "Vital", 48,"",""));
          add(new ElevaTEFAdquirente("", "SAX FINANCEIRA", 49,"",""));
          add(new ElevaTEFAdquirente("", "Formosa", 50,"",""));
          add(new ElevaTEFAdquirente("03012230000169", "Hipercard", 51,"",""));
          add(new ElevaTEFAdquirente("", "Tricard", 52,"",""));
          add(new ElevaTEFAdquirente("", "CHECK OK", 53,"",""));
          add(new ElevaTEFAdquirente("00904951000195", "Policard", 54,"",""));
          add(new ElevaTEFAdquirente("03722919000187", "Cetelem Carrefour", 55,"",""));
          add(new ElevaTEFAdquirente("", "LEADER", 56,"",""));
          add(new ElevaTEFAdquirente("", "Consórcio Credicard Venezuela", 57,"",""));
          add(new ElevaTEFAdquirente("", "GAZINCRED", 58,"",""));
          add(new ElevaTEFAdquirente("", "Telenet", 59,"",""));
          add(new ElevaTEFAdquirente("", "Cheque Pré", 60,"",""));
          add(new ElevaTEFAdquirente("03130170000189", "Brasil Card", 61,"",""));
          add(new ElevaTEFAdquirente("", "Epharma", 62,"",""));
          add(new ElevaTEFAdquirente("", "Total", 63,"",""));
          add(new ElevaTEFAdquirente("", "Consórcio Amex Venezuela", 64,"",""));
          add(new ElevaTEFAdquirente("28653025000103", "GAX", 65,"",""));
          add(new ElevaTEFAdquirente("", "Peralta", 66,"",""));
          add(new ElevaTEFAdquirente("", "SERVIDOR PAGAMENTO", 67,"",""));
          add(new ElevaTEFAdquirente("", "BANESE", 68,"",""));
          add(new ElevaTEFAdquirente("", "RESOMAQ", 69,"",""));
          add(new ElevaTEFAdquirente("", "Sysdata", 70,"",""));
          add(new ElevaTEFAdquirente("", "CDL POA", 71,"",""));
          add(new ElevaTEFAdquirente("04627085000193", "BIGCARD", 72,"",""));
          add(new ElevaTEFAdquirente("", "DTRANSFER", 73,"",""));
          add(new ElevaTEFAdquirente("", "VIAVAREJO", 74,"",""));
          add(new ElevaTEFAdquirente("", "CHECK EXPRESS", 75,"",""));
          add(new ElevaTEFAdquirente("", "Givex", 76,"",""));
          add(new ElevaTEFAdquirente("", "Valecard", 77,"",""));
          add(new ElevaTEFAdquirente("", "Portal Card", 78,"",""));
          add(new ElevaTEFAdquirente("", "Banpara", 79,"",""));
          add(new ElevaTEFAdquirente("", "SOFTNEX", 80,"",""));
          add(new ElevaTEFAdquirente("", "SUPERCARD", 81,"",""));
          add(new ElevaTEFAdquirente("10440482000154", "GetNet", 82,"",""));
          add(new ElevaTEFAdquirente("", "Prevsaude", 83,"",""));
          add(new ElevaTEFAdquirente("", "BANCO POTTENCIAL", 84,"",""));
          add(new ElevaTEFAdquirente("", "SOPHUS", 85,"",""));
          add(new ElevaTEFAdquirente("", "MARISA 2", 86,"",""));
          add(new ElevaTEFAdquirente("", "MAXICRED", 87,"",""));
          add(new ElevaTEFAdquirente("", "BLACKHAWK", 88,"",""));
          add(new ElevaTEFAdquirente("", "EXPANSIVA", 89,"",""));
          add(new ElevaTEFAdquirente("", "SAS NT", 90,"",""));
          add(new ElevaTEFAdquirente("", "LEADER 2", 91,"",""));
          add(new ElevaTEFAdquirente("", "SOMAR", 92,"",""));
          add(new ElevaTEFAdquirente("", "CETELEM AURA", 93,"",""));
          add(new ElevaTEFAdquirente("03766873000106", "CABAL", 94,"",""));
          add(new ElevaTEFAdquirente("", "CREDSYSTEM", 95,"",""));
          add(new ElevaTEFAdquirente("", "Banco Provincial", 96,"",""));
          add(new ElevaTEFAdquirente("", "CARTESYS", 97,"",""));
          add(new ElevaTEFAdquirente("", "CISA", 98,"",""));
          add(new ElevaTEFAdquirente("", "TRNCENTRE", 99,"",""));
          add(new ElevaTEFAdquirente("", "ACPR D", 100,"",""));
          add(new ElevaTEFAdquirente("", "CARDCO", 101,"",""));
          add(new ElevaTEFAdquirente("", "CHECK CHECK", 102,"",""));
          add(new ElevaTEFAdquirente("", "CADASA", 103,"",""));
          add(new ElevaTEFAdquirente("", "PRIVATE BRADESCO", 104,"",""));
          add(new ElevaTEFAdquirente("", "CREDMAIS", 105,"",""));
          add(new ElevaTEFAdquirente("", "GWCEL", 106,"",""));
          add(new ElevaTEFAdquirente("", "CHECK EXPRESS 2", 107,"",""));
          add(new ElevaTEFAdquirente("10440482000154", "GETNET PBM", 108,"",""));
          add(new ElevaTEFAdquirente("", "USECRED", 109,"",""));
          add(new ElevaTEFAdquirente("", "SERV VOUCHER", 110,"",""));
          add(new ElevaTEFAdquirente("", "TREDENEXX", 111,"",""));
          add(new ElevaTEFAdquirente("", "Bonus Presente Carrefour", 112,"",""));
          add(new ElevaTEFAdquirente("", "CREDISHOP", 113,"",""));
          add(new ElevaTEFAdquirente("", "ESTAPAR", 114,"",""));
          add(new ElevaTEFAdquirente("", "Banco Ibi", 115,"",""));
          add(new ElevaTEFAdquirente("", "WORKERCARD", 116,"",""));
          add(new ElevaTEFAdquirente("", "Telecheque", 117,"",""));
          add(new ElevaTEFAdquirente("", "OBOE", 118,"",""));
          add(new ElevaTEFAdquirente("", "PROTEGE", 119,"",""));
          add(new ElevaTEFAdquirente("", "SERASA CARDS", 120,"",""));
          add(new ElevaTEFAdquirente("", "Hotcard", 121,"",""));
          add(new ElevaTEFAdquirente("59285411000113", "Banco Panamericano", 122,"",""));
          add(new ElevaTEFAdquirente("", "Banco Mercantil", 123,"",""));
          add(new ElevaTEFAdquirente("04966359000179", "Sigacred", 124,"",""));
          add(new ElevaTEFAdquirente("01027058000191", "Visanet – Especificação 4.1", 125,"",""));
          add(new ElevaTEFAdquirente("", "SPTRANS", 126,"",""));
          add(new ElevaTEFAdquirente("", "PRESENTE MARISA", 127,"",""));
          add(new ElevaTEFAdquirente("", "COOPLIFE", 128,"",""));
          add(new ElevaTEFAdquirente("", "BOD", 129,"",""));
          add(new ElevaTEFAdquirente("", "G CARD", 130,"",""));
          add(new ElevaTEFAdquirente("", "TCREDIT", 131,"",""));
          add(new ElevaTEFAdquirente("", "SISCRED", 132,"",""));
          add(new ElevaTEFAdquirente("", "FOXWINCARDS", 133,"",""));
          add(new ElevaTEFAdquirente("", "CONVCARD", 134,"",""));
          add(new ElevaTEFAdquirente("", "Voucher", 135,"",""));
          add(new ElevaTEFAdquirente("", "EXPAND CARDS", 136,"",""));
          add(new ElevaTEFAdquirente("", "Ultragaz", 137,"",""));
          add(new ElevaTEFAdquirente("", "Qualicard", 138,"",""));
          add(new ElevaTEFAdquirente("", "HSBC UK", 139,"",""));
          add(new ElevaTEFAdquirente("", "Wappa", 140,"",""));
          add(new ElevaTEFAdquirente("", "SQCF", 141,"",""));
          add(new ElevaTEFAdquirente("", "INTELLISYS", 142,"",""));
          add(new ElevaTEFAdquirente("", "BOD DÉBITO", 143,"",""));
          add(new ElevaTEFAdquirente("", "ACCREDITO", 144,"",""));
          add(new ElevaTEFAdquirente("", "COMPROCARD", 145,"",""));
          add(new ElevaTEFAdquirente("", "ORGCARD", 146,"",""));
          add(new ElevaTEFAdquirente("", "MINASCRED", 147,"",""));
          add(new ElevaTEFAdquirente("", "Farmácia Popular", 148,"",""));
          add(new ElevaTEFAdquirente("", "Fidelidade Mais", 149,"",""));
          add(new ElevaTEFAdquirente("", "ITAÚ SHOPLINE", 150,"",""));
          add(new ElevaTEFAdquirente("", "CDL RIO", 151,"",""));
          add(new ElevaTEFAdquirente("", "FORTCARD", 152,"",""));
          add(new ElevaTEFAdquirente("", "PAGGO", 153,"",""));
          add(new ElevaTEFAdquirente("", "SMARTNET", 154,"",""));
          add(new ElevaTEFAdquirente("", "INTERFARMACIA", 155,"",""));
          add(new ElevaTEFAdquirente("", "VALECON", 156,"",""));
          add(new ElevaTEFAdquirente("", "CARTÃO EVANGÉLICO", 157,"",""));
          add(new ElevaTEFAdquirente("", "VEGASCARD", 158,"",""));
          add(new ElevaTEFAdquirente("", "SCCARD", 159,"",""));
          add(new ElevaTEFAdquirente("", "ORBITALL", 160,"",""));
          add(new ElevaTEFAdquirente("", "ICARDS", 161,"",""));
          add(new ElevaTEFAdquirente("", "FACILCARD", 162,"",""));
          add(new ElevaTEFAdquirente("", "FIDELIZE", 163,"",""));
          add(new ElevaTEFAdquirente("", "FINAMAX", 164,"",""));
          add(new ElevaTEFAdquirente("61421979000129", "BANCO GE", 165,"",""));
          add(new ElevaTEFAdquirente("", "UNIK", 166,"",""));
          add(new ElevaTEFAdquirente("", "TIVIT", 167,"",""));
          add(new ElevaTEFAdquirente("", "VALIDATA", 168,"",""));
          add(new ElevaTEFAdquirente("", "BANESCARD", 169,"",""));
          add(new ElevaTEFAdquirente("", "CSU CARREFOUR", 170,"",""));
          add(new ElevaTEFAdquirente("", "VALESHOP", 171,"",""));
          add(new ElevaTEFAdquirente("", "SOMAR CARD", 172,"",""));
          add(new ElevaTEFAdquirente("", "OMNION", 173,"",""));
          add(new ElevaTEFAdquirente("", "CONDOR", 174,"",""));
          add(new ElevaTEFAdquirente("", "STANDBYDUP", 175,"",""));
          add(new ElevaTEFAdquirente("", "BPAG BOLDCRON", 176,"",""));
          add(new ElevaTEFAdquirente("", "MARISA SAX SYSIN", 177,"",""));
          add(new ElevaTEFAdquirente("", "STARFICHE", 178,"",""));
          add(new ElevaTEFAdquirente("", "ACE SEGUROS", 179,"",""));
          add(new ElevaTEFAdquirente("", "TOP CARD", 180,"",""));
          add(new ElevaTEFAdquirente("10440482000154", "GETNET LAC", 181,"",""));
          add(new ElevaTEFAdquirente("", "UP SIGHT", 182,"",""));
          add(new ElevaTEFAdquirente("", "MAR", 183,"",""));
          add(new ElevaTEFAdquirente("03322366000175", "FUNCIONAL CARD", 184,"",""));
          add(new ElevaTEFAdquirente("", "PHARMA SYSTEM", 185,"",""));
          add(new ElevaTEFAdquirente("", "MARKET PAY", 186,"",""));
          add(new ElevaTEFAdquirente("03106213000271", "SICREDI", 187,"",""));
          add(new ElevaTEFAdquirente("", "ESCALENA", 188,"",""));
          add(new ElevaTEFAdquirente("", "N SERVIÇOS", 189,"",""));
          add(new ElevaTEFAdquirente("", "CSF CARREFOUR", 190,"",""));
          add(new ElevaTEFAdquirente("", "ATP", 191,"",""));
          add(new ElevaTEFAdquirente("", "AVST", 192,"",""));
          add(new ElevaTEFAdquirente("05903733000150", "ALGORIX", 193,"",""));
          add(new ElevaTEFAdquirente("", "AMEX EMV", 194,"",""));
          add(new ElevaTEFAdquirente("", "COMPREMAX", 195,"",""));
          add(new ElevaTEFAdquirente("", "LIBERCARD", 196,"",""));
          add(new ElevaTEFAdquirente("", "SEICON", 197,"",""));
          add(new ElevaTEFAdquirente("", "SERASA AUTORIZ CRÉDITO", 198,"",""));
          add(new ElevaTEFAdquirente("", "SMARTN", 199,"",""));
          add(new ElevaTEFAdquirente("", "PLATCO", 200,"",""));
          add(new ElevaTEFAdquirente("", "SMARTNET EMV", 201,"",""));
          add(new ElevaTEFAdquirente("", "PROSA MÉXICO", 202,"",""));
          add(new ElevaTEFAdquirente("", "PEELA", 203,"",""));
          add(new ElevaTEFAdquirente("", "NUTRIK", 204,"",""));
          add(new ElevaTEFAdquirente("", "GOLDENFARMA PBM", 205,"",""));
          add(new ElevaTEFAdquirente("17887874000105", "GLOBAL PAYMENTS", 206,"",""));
          add(new ElevaTEFAdquirente("12592831000189", "ELAVON", 207,"",""));
          add(new ElevaTEFAdquirente("", "CTF", 208,"",""));
          add(new ElevaTEFAdquirente("", "BANESTIK", 209,"",""));
          add(new ElevaTEFAdquirente("", "VISA ARG", 210,"",""));
          add(new ElevaTEFAdquirente("", "AMEX ARG", 211,"",""));
          add(new ElevaTEFAdquirente("", "POSNET ARG", 212,"",""));
          add(new ElevaTEFAdquirente("", "AMEX MÉXICO", 213,"",""));
          add(new ElevaTEFAdquirente("", "ELETROZEMA", 214,"",""));
          add(new ElevaTEFAdquirente("", "BARIGUI", 215,"",""));
          add(new ElevaTEFAdquirente("", "SIMEC", 216,"",""));
          add(new ElevaTEFAdquirente("", "SGF", 217,"",""));
          add(new ElevaTEFAdquirente("", "HUG", 218,"",""));
          add(new ElevaTEFAdquirente("", "CARTÃO CONSIGNUM CARTÃO METTACARD", 219,"",""));
          add(new ElevaTEFAdquirente("", "DDTOTAL", 220,"",""));
          add(new ElevaTEFAdquirente("", "CARTÃO QUALIDADE", 221,"",""));
          add(new ElevaTEFAdquirente("", "REDECONV", 222,"",""));
          add(new ElevaTEFAdquirente("", "NUTRICARD", 223,"",""));
          add(new ElevaTEFAdquirente("", "DOTZ", 224,"",""));
          add(new ElevaTEFAdquirente("", "PREMIAÇÕES RAIZEN", 225,"",""));
          add(new ElevaTEFAdquirente("", "TROCO SOLIDÁRIO", 226,"",""));
          add(new ElevaTEFAdquirente("", "AMBEV SÓCIO TORCEDOR", 227,"",""));
          add(new ElevaTEFAdquirente("", "SEMPRE", 228,"",""));
          add(new ElevaTEFAdquirente("04962772000165", "BIN", 229,"",""));
          add(new ElevaTEFAdquirente("", "COCIPA", 230,"",""));
          add(new ElevaTEFAdquirente("", "IBI MÉXICO", 231,"",""));
          add(new ElevaTEFAdquirente("", "SIANET", 232,"",""));
          add(new ElevaTEFAdquirente("", "SGCARDS", 233,"",""));
          add(new ElevaTEFAdquirente("", "CIAGROUP", 234,"",""));
          add(new ElevaTEFAdquirente("", "FILLIP", 235,"",""));
          add(new ElevaTEFAdquirente("", "CONDUCTOR", 236,"",""));
          add(new ElevaTEFAdquirente("", "LTM RAIZEN", 237,"",""));
          add(new ElevaTEFAdquirente("", "INCOMM", 238,"",""));
          add(new ElevaTEFAdquirente("", "VISA PASS FIRST", 239,"",""));
          add(new ElevaTEFAdquirente("", "CENCOSUD", 240,"",""));
          add(new ElevaTEFAdquirente("", "HIPERLIFE", 241,"",""));
          add(new ElevaTEFAdquirente("", "SITPOS", 242,"",""));
          add(new ElevaTEFAdquirente("", "AGT", 243,"",""));
          add(new ElevaTEFAdquirente("", "MIRA", 244,"",""));
          add(new ElevaTEFAdquirente("", "AMBEV 2 SÓCIO TORCEDOR", 245,"",""));
          add(new ElevaTEFAdquirente("", "JGV", 246,"",""));
          add(new ElevaTEFAdquirente("", "CREDSAT", 247,"",""));
          add(new ElevaTEFAdquirente("", "BRAZILIAN CARD", 248,"",""));
          add(new ElevaTEFAdquirente("33200056000149", "RIACHUELO", 249,"",""));
          add(new ElevaTEFAdquirente("", "ITS RAIZEN", 250,"",""));
          add(new ElevaTEFAdquirente("", "SIMCRED", 251,"",""));
          add(new ElevaTEFAdquirente("08602597000156", "BANCRED CARD", 252,"",""));
          add(new ElevaTEFAdquirente("", "CONEKTA", 253,"",""));
          add(new ElevaTEFAdquirente("", "SOFTCARD", 254,"",""));
          add(new ElevaTEFAdquirente("", "ECOPAG", 255,"",""));
          add(new ElevaTEFAdquirente("", "C&A AUTOMAÇÃO IBI", 256,"",""));
          add(new ElevaTEFAdquirente("", "C&A PARCERIAS BRADESCARD", 257,"",""));
          add(new ElevaTEFAdquirente("", "OGLOBA", 258,"",""));
          add(new ElevaTEFAdquirente("", "BANESE VOUCHER", 259,"",""));
          add(new ElevaTEFAdquirente("26900161000125", "RAPP", 260,"",""));
          add(new ElevaTEFAdquirente("", "Monitora POS", 261,"",""));
          add(new ElevaTEFAdquirente("", "SOLLUS", 262,"",""));
          add(new ElevaTEFAdquirente("", "FITCARD", 263,"",""));
          add(new ElevaTEFAdquirente("", "ADIANTI", 264,"",""));
          add(new ElevaTEFAdquirente("16501555000157", "STONE", 265,"",""));
          add(new ElevaTEFAdquirente("16581207000137", "DMCARD", 266,"",""));
          add(new ElevaTEFAdquirente("", "ICATU 2", 267,"",""));
          add(new ElevaTEFAdquirente("", "FARMASEG", 268,"",""));
          add(new ElevaTEFAdquirente("", "BIZ", 269,"",""));
          add(new ElevaTEFAdquirente("", "SEMPARAR RAIZEN", 270,"",""));
          add(new ElevaTEFAdquirente("", "PBM GLOBAL", 272,"",""));
          add(new ElevaTEFAdquirente("", "PAYSMART", 273,"",""));
          add(new ElevaTEFAdquirente("", "ONEBOX", 275,"",""));
          add(new ElevaTEFAdquirente("", "CARTO", 276,"",""));
          add(new ElevaTEFAdquirente("", "WAYUP", 277,"",""));
          add(new ElevaTEFAdquirente("58160789000128", "SAFRA", 296,"",""));
          add(new ElevaTEFAdquirente("72840002000108", "CTF Frota", 301,"",""));
          add(new ElevaTEFAdquirente("08561701000101", "PAG SEGURO", 302,"",""));
          add(new ElevaTEFAdquirente("", "SIPAG", 303,"",""));
          // This CNPJ also appears on the entry for codSitef 187; each entry is reached only by
          // its own code.
          add(new ElevaTEFAdquirente("03106213000271", "SICREDI", 334,"",""));
        }
      };

  // Códigos alfanuméricos de rede autorizadora -> código numérico SiTEF
  private final Map<String, Integer> mapa =
      new HashMap<String, Integer>() {
        {
          // From A0 to FZ each key is one integer above the previous, with the second character
          // running 0 to 9 and then A to Z. So A0 is 100, AZ is 135 and B0 is 136, and each first
          // letter spans 36 codes.
          put("A0", 100);
          put("A1", 101);
          put("A2", 102);
          put("A3", 103);
          put("A4", 104);
          put("A5", 105);
          put("A6", 106);
          put("A7", 107);
          put("A8", 108);
          put("A9", 109);
          put("AA", 110);
          put("AB", 111);
          put("AC", 112);
          put("AD", 113);
          put("AE", 114);
          put("AF", 115);
          put("AG", 116);
          put("AH", 117);
          put("AI", 118);
          put("AJ", 119);
          put("AK", 120);
          put("AL", 121);
          put("AM", 122);
          put("AN", 123);
          put("AO", 124);
          put("AP", 125);
          put("AQ", 126);
          put("AR", 127);
          put("AS", 128);
          put("AT", 129);
          put("AU", 130);
          put("AV", 131);
          put("AW", 132);
          put("AX", 133);
          put("AY", 134);
          put("AZ", 135);
          put("B0", 136);
          put("B1", 137);
          put("B2", 138);
          put("B3", 139);
          put("B4", 140);
          put("B5", 141);
          put("B6", 142);
          put("B7", 143);
          put("B8", 144);
          put("B9", 145);
          put("BA", 146);
          put("BB", 147);
          put("BC", 148);
          put("BD", 149);
          put("BE", 150);
          put("BF", 151);
          put("BG", 152);
          put("BH", 153);
          put("BI", 154);
          put("BJ", 155);
          put("BK", 156);
          put("BL", 157);
          put("BM", 158);
          put("BN", 159);
          put("BO", 160);
          put("BP", 161);
          put("BQ", 162);
          put("BR", 163);
          put("BS", 164);
          put("BT", 165);
          put("BU", 166);
          put("BV", 167);
          put("BW", 168);
          put("BX", 169);
          put("BY", 170);
          put("BZ", 171);
          put("C0", 172);
          put("C1", 173);
          put("C2", 174);
          put("C3", 175);
          put("C4", 176);
          put("C5", 177);
          put("C6", 178);
          put("C7", 179);
          put("C8", 180);
          put("C9", 181);
          put("CA", 182);
          put("CB", 183);
          put("CC", 184);
          put("CD", 185);
          put("CE", 186);
          put("CF", 187);
          put("CG", 188);
          put("CH", 189);
          put("CI", 190);
          put("CJ", 191);
          put("CK", 192);
          put("CL", 193);
          put("CM", 194);
          put("CN", 195);
          put("CO", 196);
          put("CP", 197);
          put("CQ", 198);
          put("CR", 199);
          put("CS", 200);
          put("CT", 201);
          put("CU", 202);
          put("CV", 203);
          put("CW", 204);
          put("CX", 205);
          put("CY", 206);
          put("CZ", 207);
          put("D0", 208);
          put("D1", 209);
          put("D2", 210);
          put("D3", 211);
          put("D4", 212);
          put("D5", 213);
          put("D6", 214);
          put("D7", 215);
          put("D8", 216);
          put("D9", 217);
          put("DA", 218);
          put("DB", 219);
          put("DC", 220);
          put("DD", 221);
          put("DE", 222);
          put("DF", 223);
          put("DG", 224);
          put("DH", 225);
          put("DI", 226);
          put("DJ", 227);
          put("DK", 228);
          put("DL", 229);
          put("DM", 230);
          put("DN", 231);
          put("DO", 232);
          put("DP", 233);
          put("DQ", 234);
          put("DR", 235);
          put("DS", 236);
          put("DT", 237);
          put("DU", 238);
          put("DV", 239);
          put("DW", 240);
          put("DX", 241);
          put("DY", 242);
          put("DZ", 243);
          put("E0", 244);
          put("E1", 245);
          put("E2", 246);
          put("E3", 247);
          put("E4", 248);
          put("E5", 249);
          put("E6", 250);
          put("E7", 251);
          put("E8", 252);
          put("E9", 253);
          put("EA", 254);
          put("EB", 255);
          put("EC", 256);
          put("ED", 257);
          put("EE", 258);
          put("EF", 259);
          put("EG", 260);
          put("EH", 261);
          put("EI", 262);
          put("EJ", 263);
          put("EK", 264);
          put("EL", 265);
          put("EM", 266);
          put("EN", 267);
          put("EO", 268);
          put("EP", 269);
          put("EQ", 270);
          put("ER", 271);
          put("ES", 272); // PBM GLOBAL
          put("ET", 273); // PAYSMART
          // Codes such as EU (274) resolve to a codSitef with no adquirentes entry, so
          // getCnpjCredenciadora returns the inherited value for them.
          put("EU", 274);
          put("EV", 275); // ONEBOX
          put("EW", 276); // CARTO
          put("EX", 277); // WAYUP
          put("EY", 278);
          put("EZ", 279);
          put("F0", 280);
          put("F1", 281);
          put("F2", 282);
          put("F3", 283);
          put("F4", 284);
          put("F5", 285);
          put("F6", 286);
          put("F7", 287);
          put("F8", 288);
          put("F9", 289);
          put("FA", 290);
          put("FB", 291);
          put("FC", 292);
          put("FD", 293);
          put("FE", 294);
          put("FF", 295);
          put("FG", 296); // SAFRA
          put("FH", 297);
          put("FI", 298);
          put("FJ", 299);
          put("FK", 300);
          put("FL", 301); //CTF FROTA
          put("FM", 302); //PAG SEGURO
          put("FN", 303); // SIPAG
          put("FO", 304);
          put("FP", 305);
          put("FQ", 306);
          put("FR", 307);
          put("FS", 308);
          put("FT", 309);
          put("FU", 310);
          put("FV", 311);
          put("FW", 312);
          put("FX", 313);
          put("FY", 314);
          put("FZ", 315);
          // After FZ (315) the listing continues with GA at 316, and no G0 to G9 keys are defined,
          // so those codes resolve to 0 and skip the lookups.
          put("GA", 316);
          put("GB", 317);
          put("GC", 318);
          put("GD", 319);
          put("GE", 320);
          put("GF", 321);
          put("GG", 322);
          put("GH", 323);
          // GI jumps from GH's 323 to 334, the codSitef of the last adquirentes entry, so network
          // codes 324 to 333 have no key here.
          put("GI", 334); // SICREDI
        }
      };
}
