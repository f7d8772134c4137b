/*
 * Builds a CF-e sale document as an XML string from a stored sale, sends it to the SAT or MF-e
 * device through a native library binding, and turns the device's pipe-separated reply into a
 * RetornoDFe. The sale, its NFC-e record, its items and its receipts are loaded first, because the
 * XML sections are filled from them in a fixed order: ide, emit, dest, det items, total, pgto,
 * infAdic. Item totals gathered in the loop feed the total and fallback payment sections. When the
 * reply code is 6000, the returned XML is parsed into the sale's NFC-e record, saved, sent,
 * printed and persisted.
 */
package br.com.solravo.velopdv.sat;

import br.com.solravo.velopdv.dao.VendaDAO;
import br.com.solravo.velopdv.dao.VendaNFCeDAO;
import br.com.solravo.velopdv.dao.VendaProdutoDAO;
import br.com.solravo.velopdv.dao.VendaRecebimentoDAO;
import br.com.solravo.velopdv.dfe.util.Utilitarios;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.VendaProduto;
import br.com.solravo.velopdv.model.VendaRecebimento;
import br.com.solravo.velopdv.model.dfe.RetornoDFe;
import br.com.solravo.velopdv.model.dfe.VendaNFCe;
import br.com.solravo.velopdv.print.SATCFeImprimir;
import br.com.solravo.velopdv.sat.dll.DLLMFE;
import br.com.solravo.velopdv.sat.dll.DLLSAT;
import br.com.solravo.velopdv.sat.dll.DLLSAT_BEMA;
import br.com.solravo.velopdv.sat.dll.DLLSAT_DIMEP;
import br.com.solravo.velopdv.sat.dll.DLLSAT_ELGIN;
import br.com.solravo.velopdv.sat.dll.DLLSAT_SWEDA;
import br.com.solravo.velopdv.sat.dll.GerSATdll;
import br.com.solravo.velopdv.sat.dll.SATCaredll;
import br.com.solravo.velopdv.sat.dll.SATIddll;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Random;

import org.apache.commons.codec.binary.Base64;

public class SATCFeEnviar {

    /**
     * Returns a RetornoDFe whose codRetorno holds the device's return code as text, or "-1" when
     * no code could be read. The retorno message is filled only when the code is not 6000. Any
     * exception thrown anywhere in the method is caught and yields only the generic message,
     * leaving codRetorno unset.
     */
    public static RetornoDFe enviar(String vendaUnicoId, boolean isReenvio, boolean isMFe) {
        String rodapeCupom = "";
        // Supplies the session number passed to the device on each send, in the range 0 to 998 998
        // inclusive.
        Random gerador = new Random();
        RetornoDFe ret = new RetornoDFe();
        try {

            // All four loads must finish before building the XML, since getVendaNFCe, getItens and
            // getRecebimentos are read further down.
            Venda venda = VendaDAO.getByVendaId(vendaUnicoId, null, true);
            venda.setVendaNFCe(VendaNFCeDAO.carregarNFCe(vendaUnicoId));
            venda.setItens(VendaProdutoDAO.getVendaProdutoByVendaId(vendaUnicoId));
            venda.setRecebimentos(VendaRecebimentoDAO.getVendaRecebimentoByVendaId(vendaUnicoId));

            StringBuilder xml = new StringBuilder();

            // When Global.SATAmbiente is 1 the real software-house and company data are used. Any
            // other value takes homologation values from SATCFeUtilitario, and the emit values
            // depend on Global.SATmodelo. The cash register number is left-padded to three digits,
            // so 7 becomes "007".
            xml.append("<CFe>")
                    .append("<infCFe versaoDadosEnt=\"").append(Global.SATVersao).append("\">")
                    .append("<ide>")
                    .append("<CNPJ>").append((Global.SATAmbiente == 1) ? Global.cnpjSoftwareHouse : SATCFeUtilitario.getCnpjSHHomologacao()).append("</CNPJ>")
                    .append("<signAC>").append((Global.SATAmbiente == 1) ? Global.SATSignAC : SATCFeUtilitario.getAssinaturaHomologacao()).append("</signAC>")
                    .append("<numeroCaixa>").append(Utilitarios.lpadTo(Integer.toString(Global.SATNumCaixa), 3, '0')).append("</numeroCaixa>")
                    .append("</ide>")
                    .append("<emit>")
                    .append("<CNPJ>").append((Global.SATAmbiente == 1) ? Global.elevaEmpresa.getCnpj() : SATCFeUtilitario.getCnpjContribuinteHomologacao(Global.SATmodelo)).append("</CNPJ>")
                    .append("<IE>").append((Global.SATAmbiente == 1) ? Global.elevaEmpresa.getIe() : SATCFeUtilitario.getIEContribuinteHomologacao(Global.SATmodelo)).append("</IE>")
                    .append("<cRegTribISSQN>").append("1").append("</cRegTribISSQN>");

            // Written to standard output only; it has no effect on the XML.
            System.out.println("Tipo Enquadramento: " + Global.elevaEmpresa.getTipoEnquadramento());

            xml.append("<indRatISSQN>").append("N").append("</indRatISSQN>")
                    .append("</emit>");

            //XML dest
            if (venda.getCliente().getCpfCnpj() != null && venda.getCliente().getCpfCnpj().replaceAll("\\.", "").replaceAll("-", "").replaceAll("/", "").replaceAll("_", "").trim().length() >= 11) {
                // Reached only when the customer document, with dots, dashes, slashes and
                // underscores removed and trimmed, has at least 11 characters; for example
                // "123.456.789-09" becomes 11 digits. Otherwise an empty dest element is written.
                xml.append("<dest>");

                //CNPJ ou CPF
                if (venda.getCliente().getCpfCnpj().replaceAll("\\.", "").replaceAll("-", "").replaceAll("/", "").length() > 11) {
                    // More than 11 characters after stripping is treated as a company number, as
                    // with "12.345.678/0001-90", which becomes 14 digits.
                    xml.append("<CNPJ>").append(venda.getCliente().getCpfCnpj().replaceAll("\\.", "").replaceAll("-", "").replaceAll("/", "")).append("</CNPJ>");
                } else {
                    // For the individual number only dots and dashes are stripped before writing.
                    xml.append("<CPF>").append(venda.getCliente().getCpfCnpj().replaceAll("\\.", "").replaceAll("-", "")).append("</CPF>");
                }

                // The name is written only when it is longer than two characters. Accents are
                // removed and XML special characters are escaped so the text cannot break the
                // document.
                if (venda.getCliente().getNomeRazaoSocial().length() > 2) {
                    xml.append("<xNome>").append(escaparXml(Utilitarios.tiraAcento(venda.getCliente().getNomeRazaoSocial().trim()))).append("</xNome>");
                }

                xml.append("</dest>");
            } else {
                xml.append("<dest/>");
            }

            // valorIcms and baseCalculo change only in the non-1 tax-regime branch. totalProdutos,
            // totalDesconto and totalAcrescimo feed the fallback payment, and totalImpostos feeds
            // vCFeLei12741.
            BigDecimal valorIcms = BigDecimal.ZERO;
            BigDecimal totalImpostos = BigDecimal.ZERO;

            BigDecimal totalProdutos = BigDecimal.ZERO;
            BigDecimal totalDesconto = BigDecimal.ZERO;
            BigDecimal totalAcrescimo = BigDecimal.ZERO;

            BigDecimal baseCalculo = BigDecimal.ZERO;
            BigDecimal totalFCP = BigDecimal.ZERO;

            // Counts only non-cancelled items, so nItem runs 1, 2, 3 without gaps even when
            // cancelled items sit between them.
            int numItem = 0;
            for (VendaProduto it : venda.getItens()) {
                if (it.getIsCancelado() == 0) {

                    numItem++;
                    // Freight and item addition are summed, with null treated as zero; for example
                    // 1.50 freight plus 0.25 addition gives vOutro 1.75.
                    BigDecimal vOutro = (it.getvFrete() != null ? it.getvFrete() : BigDecimal.ZERO).add(it.getValorAcrescimoTotal() != null ? it.getValorAcrescimoTotal() : BigDecimal.ZERO);

                    // NCM falls back to eight zeros when it is missing or shorter than 8
                    // characters, and CEST is written only for layout version "0.08". qCom is the
                    // quantity followed by a literal "0", so 2.000 is written as "2.0000". vDesc
                    // and vOutro appear only when positive after rounding to cents, so 0.004
                    // rounds to 0.00 and is omitted.
                    xml.append("<det nItem=\"").append(numItem).append("\">")
                            .append("<prod>")
                            .append("<cProd>").append(it.getProdutoId()).append("</cProd>")
                            .append("<xProd>").append(escaparXml(Utilitarios.tiraAcento(it.getProduto()).trim())).append("</xProd>")
                            .append("<NCM>").append(it.getNcm() != null && it.getNcm().length() >= 8 ? it.getNcm() : "00000000").append("</NCM>")
                            .append((Global.SATVersao.equalsIgnoreCase("0.08")) ? "<CEST>" + it.getCest() + "</CEST>" : "") //CEST apenas versao 0.08
                            .append("<CFOP>").append(it.getCfop()).append("</CFOP>")
                            .append("<uCom>").append(Utilitarios.tiraAcento(it.getUnidade())).append("</uCom>")
                            .append("<qCom>").append(it.getQuantidade()).append("0</qCom>")
                            .append("<vUnCom>").append(it.getValorUnitarioOriginal().setScale(2, RoundingMode.HALF_UP)).append("</vUnCom>")
                            .append("<indRegra>").append("A").append("</indRegra>")
                            .append((it.getValorDescontoTotal() != null && it.getValorDescontoTotal().setScale(2, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) == 1) ? "<vDesc>" + it.getValorDescontoTotal().setScale(2, RoundingMode.HALF_UP) + "</vDesc>" : "")
                            .append((vOutro != null && vOutro.setScale(2, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) == 1) ? "<vOutro>" + vOutro.setScale(2, RoundingMode.HALF_UP) + "</vOutro>" : "")
                            .append("</prod>")
                            .append("<imposto>");

                    // The test sums municipal, state and federal tax, while the written value also
                    // adds imported tax. For example, 1.00 + 2.00 + 3.00 passes the test, and with
                    // 0.50 imported the element holds 6.50.
                    if (it.getValorImpostoMunicipal().add(it.getValorImpostoEstadual().add(it.getValorImpostoFederal())).compareTo(BigDecimal.ZERO) == 1) {
                        xml.append("<vItem12741>").append(it.getValorImpostoMunicipal().add(it.getValorImpostoEstadual().add(it.getValorImpostoFederal()).add(it.getValorImpostoImportado())).setScale(2, RoundingMode.HALF_UP)).append("</vItem12741>");
                    }

                    //ICMS
                    xml.append("<ICMS>");

                    //Totalizadores
                    totalProdutos = totalProdutos.add(it.getValorUnitarioOriginal().multiply(it.getQuantidade()).setScale(2, RoundingMode.HALF_UP));
                    // Discounts and additions are added per item after rounding to cents, just
                    // like the gross total above, which is unit price times quantity rounded per
                    // item.
                    totalDesconto = totalDesconto.add((it.getValorDescontoTotal() != null ? it.getValorDescontoTotal() : BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP));
                    totalAcrescimo = totalAcrescimo.add((it.getValorAcrescimoTotal() != null ? it.getValorAcrescimoTotal() : BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP));

                    // The running tax total includes imported tax and is re-rounded to cents after
                    // each item.
                    totalImpostos = totalImpostos.add(it.getValorImpostoMunicipal().add(it.getValorImpostoEstadual().add(it.getValorImpostoFederal()).add(it.getValorImpostoImportado()))).setScale(2, RoundingMode.HALF_UP);

                    // Tax regime 1 maps each CSOSN onto a small set of groups, always with origin
                    // 0. 101, 102, 103 and 400 become group ICMSSN102 with code 102. 201 keeps its
                    // own group, and 202 or 203 become ICMSSN202 with code 202. 300 and 500 use
                    // the ICMSSN102 group but keep their own code. Any other value becomes
                    // ICMSSN900.
                    if (Global.elevaEmpresa.getTipoEnquadramento() == 1) {
                        if (it.getCstCsosn().equalsIgnoreCase("101") || it.getCstCsosn().equalsIgnoreCase("102") || it.getCstCsosn().equalsIgnoreCase("103") || it.getCstCsosn().equalsIgnoreCase("400")) { //Isento do ICMS
                            xml.append("<ICMSSN102>")
                                    .append("<Orig>").append("0").append("</Orig>")
                                    .append("<CSOSN>").append("102").append("</CSOSN>")
                                    .append("</ICMSSN102>");

                        } else if (it.getCstCsosn().equalsIgnoreCase("201")) { //ICMS APENAS ST
                            xml.append("<ICMSSN201>")
                                    .append("<Orig>").append("0").append("</Orig>")
                                    .append("<CSOSN>").append("201").append("</CSOSN>")
                                    .append("</ICMSSN201>");

                        } else if (it.getCstCsosn().equalsIgnoreCase("202") || it.getCstCsosn().equalsIgnoreCase("203")) {
                            xml.append("<ICMSSN202>")
                                    .append("<Orig>").append("0").append("</Orig>")
                                    .append("<CSOSN>").append("202").append("</CSOSN>")
                                    .append("</ICMSSN202>");
                        } else if (it.getCstCsosn().equalsIgnoreCase("300")) { //Isento do ICMS
                            xml.append("<ICMSSN102>")
                                    .append("<Orig>").append("0").append("</Orig>")
                                    .append("<CSOSN>").append("300").append("</CSOSN>")
                                    .append("</ICMSSN102>");
                        } else if (it.getCstCsosn().equalsIgnoreCase("500")) {//Cobrado anteriormente
                            xml.append("<ICMSSN102>")
                                    .append("<Orig>").append("0").append("</Orig>")
                                    .append("<CSOSN>").append("500").append("</CSOSN>")
                                    .append("</ICMSSN102>");
                        } else {
                            xml.append("<ICMSSN900>")
                                    .append("<Orig>").append("0").append("</Orig>")
                                    .append("<CSOSN>").append("900").append("</CSOSN>")
                                    .append("</ICMSSN900>");
                        }
                    } else {

                        // Outside regime 1, only code "102" produces a taxed ICMS00 entry with the
                        // item's origin and rate; every other code becomes exempt ICMS40.
                        if (it.getCstCsosn().equalsIgnoreCase("102")) {
                            xml
                                    .append("<ICMS00>")
                                    .append("<Orig>").append(it.getCstOrigem()).append("</Orig>")
                                    .append("<CST>").append("00").append("</CST>")
                                    .append("<pICMS>").append(new BigDecimal(it.getAliquota()).setScale(2)).append("</pICMS>")
                                    .append("</ICMS00>");

                            // Adds the item total to baseCalculo.
                            baseCalculo = baseCalculo.add(it.getValorTotal().setScale(2, RoundingMode.HALF_UP));
                            // The rate is divided by 100 and rounded to two decimals before
                            // multiplying. With rate 18 and item total 50.00 the tax is 9.00; with
                            // rate 17.5 the factor rounds to 0.18.
                            valorIcms = valorIcms.add(it.getValorTotal().multiply(new BigDecimal(it.getAliquota()).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP));
                        } else {
                            xml.append("<ICMS40>")
                                    .append("<Orig>").append(it.getCstOrigem()).append("</Orig>")
                                    .append("<CST>").append("40").append("</CST>")
                                    .append("</ICMS40>");
                        }
                    }
                    // PIS and COFINS always use CST 49 plus ST groups, whose base is unit price
                    // times quantity rounded to cents and whose rate is fixed at 0.0250.
                    xml
                            .append("</ICMS>")
                            .append("<PIS>")
                            .append("<PISSN>")
                            .append("<CST>").append("49").append("</CST>")
                            .append("</PISSN>")
                            .append("</PIS>")
                            .append("<PISST>")
                            .append("<vBC>").append(it.getValorUnitarioOriginal().multiply(it.getQuantidade()).setScale(2, RoundingMode.HALF_UP)).append("</vBC>")
                            .append("<pPIS>").append("0.0250").append("</pPIS>")
                            .append("</PISST>")
                            .append("<COFINS>")
                            .append("<COFINSSN>")
                            .append("<CST>").append("49").append("</CST>")
                            .append("</COFINSSN>")
                            .append("</COFINS>")
                            .append("<COFINSST>")
                            .append("<vBC>").append(it.getValorUnitarioOriginal().multiply(it.getQuantidade()).setScale(2, RoundingMode.HALF_UP)).append("</vBC>")
                            .append("<pCOFINS>").append("0.0250").append("</pCOFINS>")
                            .append("</COFINSST>")
                            .append("</imposto>")
                            .append("</det>");

                }
            }

            // The total section carries only the summed tax figure vCFeLei12741.
            xml.append("<total>");

            if (totalImpostos.compareTo(BigDecimal.ZERO) == 1) {
            }

            xml.append("<vCFeLei12741>").append(totalImpostos.setScale(2, RoundingMode.HALF_UP)).append("</vCFeLei12741>")
                    .append("</total>");

            // Each stored receipt becomes one MP entry. Without receipts, a single cash entry is
            // written instead.
            if (venda.getRecebimentos() != null && venda.getRecebimentos().size() >= 1) {
                xml.append("<pgto>");
                // codFP is reassigned by the switch on every pass, so the initial "01" only
                // matters if nothing below sets it.
                String codFP = "01";
                for (VendaRecebimento fpc : venda.getRecebimentos()) {
                    // Ids 1, 2 and 5 map directly to codes 01, 02 and 05. Ids 3 and 4 become "99"
                    // when the global Global.isMFe flag is set, which is independent of the isMFe
                    // argument.
                    switch (fpc.getFormaRecebimento().getFormaRecebimentoId()) {
                        case 1:
                            codFP = "01";
                            break;
                        case 2:
                            codFP = "02";
                            break;
                        case 3:
                            codFP = (Global.isMFe) ? "99" : "03";
                            break;
                        case 4:
                            codFP = (Global.isMFe) ? "99" : "04";
                            break;
                        case 5:
                            codFP = "05";
                            break;
                        default:
                            // Other ids with a card operator map by card type, outside MF-e mode:
                            // type 1 gives "04" and anything else gives "03". Otherwise the code
                            // is "99".
                            if (!Global.isMFe && fpc.getFormaRecebimento().getOperadoraId() > 0) {
                                if (fpc.getFormaRecebimento().getTipoCartao() == 1) {
                                    codFP = "04";
                                } else {
                                    codFP = "03";
                                }
                            } else {
                                codFP = "99";
                            }
                            break;
                    }

                    // The received amount is written rounded to cents.
                    xml
                            .append("<MP>")
                            .append("<cMP>").append(codFP).append("</cMP>")
                            .append("<vMP>").append(fpc.getValorRecebimento().setScale(2, RoundingMode.HALF_UP)).append("</vMP>")
                            .append("</MP>");

                }
                xml.append("</pgto>");
            } else {
                // The fallback amount is products minus discounts plus additions; for example
                // 100.00 - 5.00 + 2.00 gives a single cash entry of 97.00.
                xml.append("<pgto>");
                xml
                        .append("<MP>")
                        .append("<cMP>").append("01").append("</cMP>")
                        .append("<vMP>").append(totalProdutos.subtract(totalDesconto).add(totalAcrescimo).setScale(2, RoundingMode.HALF_UP)).append("</vMP>")
                        .append("</MP>");

                xml.append("</pgto>");
            }

            // The sale observation becomes infCpl only when it is non-empty. Newlines are replaced
            // by "!!", accents are removed, and the text is escaped before it is written.
            rodapeCupom = (venda.getObservacao() == null) ? "" : venda.getObservacao();

            if (!rodapeCupom.equalsIgnoreCase("")) {
                xml
                        .append("<infAdic>")
                        .append("<infCpl>")
                        .append(escaparXml(Utilitarios.tiraAcento(rodapeCupom).replaceAll("\\n", "!!").trim()))
                        .append("</infCpl>")
                        .append("</infAdic>");
            }

            xml
                    .append("</infCFe>")
                    .append("</CFe>");

            // The isMFe argument selects the MF-e binding; otherwise Global.SATmodelo picks one of
            // nine bindings, with models 4 and 5 sharing GerSATdll. Model 8 returns a String
            // directly, while the others return native memory read as UTF-8 from offset 0. An
            // unmatched model leaves resposta empty, which later yields code -1 and the
            // no-communication message.
            String resposta = "";
            if (isMFe) {
                DLLMFE mfedll = DLLMFE.INSTANCE;
                resposta = mfedll.EnviarDadosVenda(gerador.nextInt(999999), Global.SATCodAtivacao, xml.toString()).getString(0, "UTF-8");

            } else {
                switch (Global.SATmodelo) {
                    case 1:
                        SATIddll sdll = SATIddll.INSTANCE;
                        resposta = sdll.EnviarDadosVenda(gerador.nextInt(999999), Global.SATCodAtivacao, xml.toString()).getString(0, "UTF-8");

                        break;
                    case 2:
                        DLLSAT tancadll = DLLSAT.INSTANCE;
                        resposta = tancadll.EnviarDadosVenda(gerador.nextInt(999999), Global.SATCodAtivacao, xml.toString()).getString(0, "UTF-8");

                        break;
                    case 3:
                        SATCaredll satcaredll = SATCaredll.INSTANCE;
                        resposta = satcaredll.EnviarDadosVenda(gerador.nextInt(999999), Global.SATCodAtivacao, xml.toString()).getString(0, "UTF-8");

                        break;
                    case 4:
                        GerSATdll gerdll = GerSATdll.INSTANCE;
                        resposta = gerdll.EnviarDadosVenda(gerador.nextInt(999999), Global.SATCodAtivacao, xml.toString()).getString(0, "UTF-8");

                        break;
                    case 5:
                        GerSATdll darumaSat = GerSATdll.INSTANCE;
                        resposta = darumaSat.EnviarDadosVenda(gerador.nextInt(999999), Global.SATCodAtivacao, xml.toString()).getString(0, "UTF-8");

                        break;
                    case 6:
                        DLLSAT_ELGIN elgindll = DLLSAT_ELGIN.INSTANCE;
                        resposta = elgindll.EnviarDadosVenda(gerador.nextInt(999999), Global.SATCodAtivacao, xml.toString()).getString(0, "UTF-8");

                        break;
                    case 7:
                        DLLSAT_BEMA bemaDll = DLLSAT_BEMA.INSTANCE;
                        resposta = bemaDll.EnviarDadosVenda(gerador.nextInt(999999), Global.SATCodAtivacao, xml.toString()).getString(0, "UTF-8");

                        break;
                    case 8:
                        DLLSAT_SWEDA swedaDll = DLLSAT_SWEDA.INSTANCE;
                        resposta = swedaDll.EnviarDadosVenda(gerador.nextInt(999999), Global.SATCodAtivacao, xml.toString());

                        break;
                    case 9:
                        DLLSAT_DIMEP dimepDll = DLLSAT_DIMEP.INSTANCE;
                        resposta = dimepDll.EnviarDadosVenda(gerador.nextInt(999999), Global.SATCodAtivacao, xml.toString()).getString(0, "UTF-8");

                        break;
                }
            }

            // Both the sent XML and the raw reply are logged so each send can be traced.
            VeloLog.logInfo(xml.toString());
            VeloLog.logInfo(resposta);

            // The reply is split on pipes. Field 1 is parsed as the integer code, and fields 1 to
            // 3 are joined into the message, so parts "x|6001|1999|msg" give "6001 - 1999 - msg".
            // Field 6 is Base64-decoded into the returned XML. A non-numeric field 1 raises an
            // exception that ends in the generic error.
            String[] respostaSplited = resposta.split("\\|");

            String xmlStr = "";
            int codRet = -1;
            String strRet = "";
            for (int i = 0; i < respostaSplited.length; i++) {
                switch (i) {
                    case 1:
                        codRet = Integer.parseInt(respostaSplited[i]);
                        strRet += respostaSplited[i] + " - ";
                        break;
                    case 2:
                        strRet += respostaSplited[i] + " - ";
                        break;

                    case 3:
                        strRet += respostaSplited[i];
                        break;

                    case 6:
                        byte[] byteArray = Base64.decodeBase64(respostaSplited[i].getBytes());
                        xmlStr = new String(byteArray, "UTF-8");
                        break;
                }
            }

            // The series and the decoded XML, which may be empty, are set on the in-memory record
            // before the code is checked, so both branches carry them.
            venda.getVendaNFCe().setSerie(Global.numSerie);
            venda.getVendaNFCe().setXml(xmlStr);

            // Only code 6000 counts as success. Failures while saving, sending or printing are
            // just printed, so gravaRetornoNFCe still runs afterwards.
            if (codRet == 6000) {
                DadosSAT.lerRetornoSAT(venda.getVendaNFCe(), xmlStr);
                venda.getVendaNFCe().setCodStatus("6000");
                venda.getVendaNFCe().setMotivoStatus("Emitido com sucesso");
                try {
                    venda.getVendaNFCe().salvarArquivo(VendaNFCe.TipoArquivo.XML);
                    venda.getVendaNFCe().enviarArquivo();
                    SATCFeImprimir.imprimir(xmlStr);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                VendaNFCeDAO.gravaRetornoNFCe(venda);
            } else {

                // -1 means field 1 never appeared in the reply, so no code was read.
                if (codRet == -1) {
                    strRet = "Sem comunicação com o SAT";
                }

                ret.setRetorno(strRet);
            }
            ret.setCodRetorno(Integer.toString(codRet));
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            ret.setRetorno("Erro no envio da NFCe");
            return ret;
        }
    }

    /**
     * "&" is replaced first so the entities added afterwards are not escaped again; for example
     * "A&B<1>" becomes "A&amp;B&lt;1&gt;".
     */
    private static String escaparXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}
