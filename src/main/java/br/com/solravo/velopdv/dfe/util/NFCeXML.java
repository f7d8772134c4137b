package br.com.solravo.velopdv.dfe.util;

import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.fiscal.CalculoFiscalService;
import br.com.solravo.velopdv.fiscal.ResultadoFiscalItem;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.ContaRecebimento;
import br.com.solravo.velopdv.model.ElevaEmpresa;
import br.com.solravo.velopdv.model.Endereco;
import br.com.solravo.velopdv.model.Pessoa;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.VendaProduto;
import br.com.solravo.velopdv.model.VendaRecebimento;
import br.com.solravo.velopdv.model.dfe.VendaNFCe;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * XML da NFC-e (modelo 65) e da NF-e (modelo 55, por {@link NFeXML}), leiaute
 * 4.00, ainda sem assinatura: emitente da Global.elevaEmpresa, destinatário
 * quando há CPF/CNPJ, itens com os impostos do CalculoFiscalService, totais
 * somados dos itens, pagamentos das formas de recebimento e informações
 * adicionais. A chave de acesso, número, série e data vêm da VendaNFCe.
 */
public final class NFCeXML {

    private static final String HOMOLOGACAO_NFCE = "NOTA FISCAL EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";
    private static final String HOMOLOGACAO_NFE = "NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";

    private NFCeXML() {
    }

    public static StringBuilder geraXMLVenda(Venda venda) {
        return geraXML(venda, Global.elevaEmpresa, "65");
    }

    /**
     * NFC-e do recebimento de parcelas de carnê: um item "RECEBIMENTO DE CARNE"
     * (CFOP 5949, sem ICMS) no valor recebido, pago com as formas de
     * recebimento da conta.
     */
    public static StringBuilder geraXMLRecebimentoCarne(String arrPacotePagamentos, ContaRecebimento contaRecebimento,
            BigDecimal totalRecebimento, String chave, String dhEmi, int cNF, int nNF) {
        ElevaEmpresa empresa = Global.elevaEmpresa;

        VendaProduto item = new VendaProduto();
        item.setNumItem(1);
        item.setProduto("RECEBIMENTO DE CARNE");
        item.setUnidade("UN");
        item.setQuantidade(BigDecimal.ONE);
        item.setQuantidadeTributavel(BigDecimal.ONE);
        item.setValorUnitarioOriginal(totalRecebimento);
        item.setValorUnitario(totalRecebimento);
        item.setValorTotal(totalRecebimento);
        item.setNcm("00000000");
        item.setCfop("5949");
        item.setCstOrigem("0");
        item.setCstCsosn(crt(empresa) == 3 ? "41" : "400");
        item.setCstPis("49");
        item.setCstCofins("49");

        Venda venda = new Venda();
        venda.setCliente(contaRecebimento.getCliente() == null ? new Pessoa() : contaRecebimento.getCliente());
        venda.setItens(new ArrayList<>(List.of(item)));
        venda.setRecebimentos(contaRecebimento.getRecebimentos());
        venda.setObservacao("Recebimento de carne: " + arrPacotePagamentos.replace("'", ""));

        VendaNFCe nfce = new VendaNFCe(VendaNFCe.Modelo.NFCE);
        nfce.setChNFce(chave);
        nfce.setDhEmi(dhEmi);
        nfce.setCnf(cNF);
        nfce.setnNf(nNF);
        nfce.setSerie(Global.numSerie);
        venda.setVendaNFCe(nfce);

        return geraXML(venda, empresa, "65");
    }

    static StringBuilder geraXML(Venda venda, ElevaEmpresa empresa, String modelo) {
        boolean nfce = "65".equals(modelo);
        VendaNFCe dfe = venda.getVendaNFCe();
        String chave = dfe.getChNFce();
        int tpAmb = empresa.getCertificado() != null && empresa.getCertificado().getAmbienteCertificado() == 1 ? 1 : 2;
        int crt = crt(empresa);
        List<ResultadoFiscalItem> fiscal = CalculoFiscalService.calcular(venda).getItens();

        StringBuilder xml = new StringBuilder();
        xml.append("<NFe xmlns=\"").append(UtilXML.NS_NFE).append("\">")
                .append("<infNFe versao=\"4.00\" Id=\"NFe").append(chave).append("\">");

        // Identificação
        xml.append("<ide>");
        tag(xml, "cUF", chave.substring(0, 2));
        tag(xml, "cNF", chave.substring(35, 43));
        tag(xml, "natOp", ObjetoUtil.isEmpty(venda.getNatOp()) ? "VENDA" : texto(venda.getNatOp(), 60));
        tag(xml, "mod", modelo);
        tag(xml, "serie", dfe.getSerie());
        tag(xml, "nNF", dfe.getnNf());
        tag(xml, "dhEmi", dfe.getDhEmi());
        if (!nfce && venda.getDhSaiEnt() != null && venda.getDhSaiEnt().matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}[-+]\\d{2}:\\d{2}")) {
            tag(xml, "dhSaiEnt", venda.getDhSaiEnt());
        }
        tag(xml, "tpNF", 1);
        tag(xml, "idDest", 1);
        tag(xml, "cMunFG", empresa.getCodigoMunicipioEmpresa());
        tag(xml, "tpImp", nfce ? 4 : 1);
        tag(xml, "tpEmis", chave.charAt(34));
        tag(xml, "cDV", chave.charAt(43));
        tag(xml, "tpAmb", tpAmb);
        tag(xml, "finNFe", venda.getFinNfe() > 0 ? venda.getFinNfe() : 1);
        tag(xml, "indFinal", 1);
        tag(xml, "indPres", venda.getIndPres() > 0 ? venda.getIndPres() : 1);
        tag(xml, "indIntermed", venda.getIndIntermed() == 1 ? 1 : 0);
        tag(xml, "procEmi", 0);
        tag(xml, "verProc", "VeloPDV " + DataSource.versaoPdv);
        if (chave.charAt(34) == '9') {
            tag(xml, "dhCont", dfe.getDhEmi());
            tag(xml, "xJust", "Falha de comunicacao com o servidor da SEFAZ");
        }
        xml.append("</ide>");

        emitente(xml, empresa, crt);
        destinatario(xml, venda.getCliente(), nfce, tpAmb);

        // Itens
        Totais tot = new Totais();
        int nItem = 0;
        for (int i = 0; i < venda.getItens().size(); i++) {
            VendaProduto item = venda.getItens().get(i);
            if (item.getIsCancelado() == 1) {
                continue;
            }
            nItem++;
            item(xml, nItem, item, fiscal.get(i), empresa, crt, nfce && tpAmb == 2 && nItem == 1, tot);
        }

        BigDecimal vNF = tot.vProd.subtract(tot.vDesc).add(tot.vOutro).add(tot.vFrete);
        xml.append("<total><ICMSTot>");
        tag(xml, "vBC", dec(tot.vBC, 2));
        tag(xml, "vICMS", dec(tot.vICMS, 2));
        tag(xml, "vICMSDeson", dec(tot.vICMSDeson, 2));
        tag(xml, "vFCP", "0.00");
        tag(xml, "vBCST", "0.00");
        tag(xml, "vST", "0.00");
        tag(xml, "vFCPST", "0.00");
        tag(xml, "vFCPSTRet", "0.00");
        if (tot.qBCMonoRet != null) {
            tag(xml, "qBCMonoRet", dec(tot.qBCMonoRet, 4));
            tag(xml, "vICMSMonoRet", dec(tot.vICMSMonoRet, 2));
        }
        tag(xml, "vProd", dec(tot.vProd, 2));
        tag(xml, "vFrete", dec(tot.vFrete, 2));
        tag(xml, "vSeg", "0.00");
        tag(xml, "vDesc", dec(tot.vDesc, 2));
        tag(xml, "vII", "0.00");
        tag(xml, "vIPI", "0.00");
        tag(xml, "vIPIDevol", "0.00");
        tag(xml, "vPIS", dec(tot.vPIS, 2));
        tag(xml, "vCOFINS", dec(tot.vCOFINS, 2));
        tag(xml, "vOutro", dec(tot.vOutro, 2));
        tag(xml, "vNF", dec(vNF, 2));
        tag(xml, "vTotTrib", dec(tot.vTotTrib, 2));
        xml.append("</ICMSTot></total>");

        transporte(xml, nfce ? null : venda.getTransportador(), tot.vFrete);
        pagamento(xml, venda.getRecebimentos(), vNF);

        if (venda.getIndIntermed() == 1 && venda.getCNPJIntermediador() != null
                && venda.getCNPJIntermediador().replaceAll("\\D", "").length() == 14) {
            xml.append("<infIntermed>");
            tag(xml, "CNPJ", venda.getCNPJIntermediador().replaceAll("\\D", ""));
            tag(xml, "idCadIntTran", texto(venda.getIdentificadorIntermediador(), 60));
            xml.append("</infIntermed>");
        }

        if (!ObjetoUtil.isEmpty(venda.getObservacao())) {
            xml.append("<infAdic>");
            tag(xml, "infCpl", texto(venda.getObservacao().trim().replaceAll("\\s*[\\r\\n]+\\s*", "; "), 5000));
            xml.append("</infAdic>");
        }

        xml.append("</infNFe></NFe>");
        return xml;
    }

    private static void emitente(StringBuilder xml, ElevaEmpresa empresa, int crt) {
        xml.append("<emit>");
        tag(xml, "CNPJ", numeros(empresa.getCnpj()));
        tag(xml, "xNome", texto(empresa.getRazaoSocial(), 60));
        if (!ObjetoUtil.isEmpty(empresa.getNomeFantasia())) {
            tag(xml, "xFant", texto(empresa.getNomeFantasia(), 60));
        }
        xml.append("<enderEmit>");
        tag(xml, "xLgr", texto(empresa.getEnderecoEmpresa(), 60));
        tag(xml, "nro", ObjetoUtil.isEmpty(empresa.getNumeroEnderecoEmpresa()) ? "S/N" : texto(empresa.getNumeroEnderecoEmpresa(), 60));
        tag(xml, "xBairro", texto(empresa.getBairroEmpresa(), 60));
        tag(xml, "cMun", empresa.getCodigoMunicipioEmpresa());
        tag(xml, "xMun", texto(empresa.getMunicipioEmpresa(), 60));
        tag(xml, "UF", empresa.getUfEmpresa());
        tag(xml, "CEP", numeros(empresa.getCepEmpresa()));
        tag(xml, "cPais", "1058");
        tag(xml, "xPais", "BRASIL");
        String fone = numeros(empresa.getTelefone());
        if (fone.length() >= 6 && fone.length() <= 14) {
            tag(xml, "fone", fone);
        }
        xml.append("</enderEmit>");
        tag(xml, "IE", numeros(empresa.getIe()));
        tag(xml, "CRT", crt);
        xml.append("</emit>");
    }

    /** Destinatário só com CPF/CNPJ; na NF-e com o endereço e a indicação da IE. */
    private static void destinatario(StringBuilder xml, Pessoa cliente, boolean nfce, int tpAmb) {
        String doc = cliente == null ? "" : numeros(cliente.getCpfCnpj());
        if (doc.length() != 11 && doc.length() != 14) {
            return;
        }
        xml.append("<dest>");
        tag(xml, doc.length() == 14 ? "CNPJ" : "CPF", doc);
        if (!nfce && tpAmb == 2) {
            tag(xml, "xNome", HOMOLOGACAO_NFE);
        } else if (cliente.getNomeRazaoSocial() != null && cliente.getNomeRazaoSocial().trim().length() >= 2) {
            tag(xml, "xNome", texto(cliente.getNomeRazaoSocial(), 60));
        }
        String ie = cliente.getCnhIe() == null ? "" : cliente.getCnhIe().trim();
        if (!nfce && cliente.getEndereco() != null) {
            Endereco end = cliente.getEndereco();
            xml.append("<enderDest>");
            tag(xml, "xLgr", texto(end.getLogradouro(), 60));
            tag(xml, "nro", ObjetoUtil.isEmpty(end.getNumero()) ? "S/N" : texto(end.getNumero(), 60));
            if (!ObjetoUtil.isEmpty(end.getComplemento())) {
                tag(xml, "xCpl", texto(end.getComplemento(), 60));
            }
            tag(xml, "xBairro", texto(end.getBairro() == null ? "" : end.getBairro().getBairro(), 60));
            tag(xml, "cMun", end.getMunicipio() == null ? "" : end.getMunicipio().getMunicipioCodigoIbge());
            tag(xml, "xMun", texto(end.getMunicipio() == null ? "" : end.getMunicipio().getMunicipio(), 60));
            tag(xml, "UF", end.getEstado() == null ? "" : end.getEstado().getSigla());
            tag(xml, "CEP", numeros(end.getCep()));
            tag(xml, "cPais", end.getPais() != null && end.getPais().getCodigoIbgePais() > 0 ? end.getPais().getCodigoIbgePais() : 1058);
            tag(xml, "xPais", end.getPais() != null && !ObjetoUtil.isEmpty(end.getPais().getPais()) ? texto(end.getPais().getPais(), 60) : "BRASIL");
            String fone = numeros(cliente.getTelefone());
            if (fone.length() >= 6 && fone.length() <= 14) {
                tag(xml, "fone", fone);
            }
            xml.append("</enderDest>");
        }
        // 1 contribuinte (CNPJ com IE), 2 isento, 9 não contribuinte (sempre 9 na NFC-e)
        if (!nfce && doc.length() == 14 && numeros(ie).length() >= 2) {
            tag(xml, "indIEDest", 1);
            tag(xml, "IE", numeros(ie));
        } else if (!nfce && doc.length() == 14 && ie.equalsIgnoreCase("ISENTO")) {
            tag(xml, "indIEDest", 2);
        } else {
            tag(xml, "indIEDest", 9);
        }
        xml.append("</dest>");
    }

    private static void item(StringBuilder xml, int nItem, VendaProduto item, ResultadoFiscalItem r, ElevaEmpresa empresa,
            int crt, boolean homologacao, Totais tot) {
        BigDecimal qCom = nvl(r.getQuantidade());
        BigDecimal vUnCom = nvl(r.getValorUnitarioOriginal());
        BigDecimal vProd = vUnCom.multiply(qCom).setScale(2, RoundingMode.HALF_UP);
        BigDecimal vDesc = nvl(r.getVDescProporcional()).setScale(2, RoundingMode.HALF_UP);
        BigDecimal vOutro = nvl(r.getVOutro()).setScale(2, RoundingMode.HALF_UP);
        BigDecimal vFrete = nvl(r.getVFrete()).setScale(2, RoundingMode.HALF_UP);
        BigDecimal qTrib = nvl(r.getQuantidadeTributavel()).signum() > 0 ? r.getQuantidadeTributavel() : qCom;
        String uCom = ObjetoUtil.isEmpty(r.getUnidade()) ? "UN" : texto(r.getUnidade(), 6);
        String xProd = homologacao ? HOMOLOGACAO_NFCE : texto(item.getProduto(), 120);
        String gtin = gtin(item.getCodBarras());

        xml.append("<det nItem=\"").append(nItem).append("\"><prod>");
        tag(xml, "cProd", item.getProdutoId());
        tag(xml, "cEAN", gtin);
        tag(xml, "xProd", xProd);
        tag(xml, "NCM", r.getNcm() != null && r.getNcm().matches("\\d{8}") ? r.getNcm() : "00000000");
        if (r.getCest() != null && r.getCest().matches("\\d{7}") && !r.getCest().equals("0000000")) {
            tag(xml, "CEST", r.getCest());
        }
        if (!ObjetoUtil.isEmpty(r.getCBenef())) {
            tag(xml, "cBenef", r.getCBenef().trim());
        }
        tag(xml, "CFOP", ObjetoUtil.isEmpty(r.getCfop()) ? "5102" : numeros(r.getCfop()));
        tag(xml, "uCom", uCom);
        tag(xml, "qCom", dec(qCom, 4));
        tag(xml, "vUnCom", decMin2(vUnCom, 10));
        tag(xml, "vProd", dec(vProd, 2));
        tag(xml, "cEANTrib", gtin);
        tag(xml, "uTrib", ObjetoUtil.isEmpty(r.getUnidadeTributavel()) ? uCom : texto(r.getUnidadeTributavel(), 6));
        tag(xml, "qTrib", dec(qTrib, 4));
        tag(xml, "vUnTrib", qTrib.compareTo(qCom) == 0 ? decMin2(vUnCom, 10) : decMin2(vProd.divide(qTrib, 10, RoundingMode.HALF_UP), 10));
        if (vFrete.signum() > 0) {
            tag(xml, "vFrete", dec(vFrete, 2));
        }
        if (vDesc.signum() > 0) {
            tag(xml, "vDesc", dec(vDesc, 2));
        }
        if (vOutro.signum() > 0) {
            tag(xml, "vOutro", dec(vOutro, 2));
        }
        tag(xml, "indTot", 1);
        if (!ObjetoUtil.isEmpty(r.getCProdANP())) {
            xml.append("<comb>");
            tag(xml, "cProdANP", r.getCProdANP().trim());
            tag(xml, "descANP", texto(item.getProduto(), 95));
            if (nvl(r.getValorPartida()).signum() > 0) {
                tag(xml, "vPart", dec(r.getValorPartida(), 2));
            }
            tag(xml, "UFCons", empresa.getUfEmpresa());
            xml.append("</comb>");
        }
        xml.append("</prod><imposto>");
        if (nvl(r.getVTotTrib()).signum() > 0) {
            tag(xml, "vTotTrib", dec(r.getVTotTrib(), 2));
        }
        icms(xml, r, crt, qTrib, tot);
        pisCofins(xml, "PIS", r.getCstPis(), r.getVBCPis(), r.getPPis(), r.getVPis(), qTrib);
        pisCofins(xml, "COFINS", r.getCstCofins(), r.getVBCCofins(), r.getPCofins(), r.getVCofins(), qTrib);
        xml.append("</imposto></det>");

        tot.vProd = tot.vProd.add(vProd);
        tot.vDesc = tot.vDesc.add(vDesc);
        tot.vOutro = tot.vOutro.add(vOutro);
        tot.vFrete = tot.vFrete.add(vFrete);
        tot.vPIS = tot.vPIS.add(nvl(r.getVPis()).setScale(2, RoundingMode.HALF_UP));
        tot.vCOFINS = tot.vCOFINS.add(nvl(r.getVCofins()).setScale(2, RoundingMode.HALF_UP));
        tot.vTotTrib = tot.vTotTrib.add(nvl(r.getVTotTrib()).setScale(2, RoundingMode.HALF_UP));
    }

    /** ICMS do item pelo CSOSN (Simples Nacional) ou CST (regime normal). */
    private static void icms(StringBuilder xml, ResultadoFiscalItem r, int crt, BigDecimal qTrib, Totais tot) {
        String orig = ObjetoUtil.isEmpty(r.getCstOrigem()) ? "0" : r.getCstOrigem().trim();
        String cst = r.getCstCsosn() == null ? "" : r.getCstCsosn().trim();
        BigDecimal vICMSDeson = nvl(r.getVICMSDeson()).setScale(2, RoundingMode.HALF_UP);
        xml.append("<ICMS>");
        if (crt != 3) {
            String grupo = cst.equals("101") ? "101"
                    : cst.equals("102") || cst.equals("103") || cst.equals("300") || cst.equals("400") ? "102"
                    : cst.equals("500") ? "500" : "900";
            xml.append("<ICMSSN").append(grupo).append(">");
            tag(xml, "orig", orig);
            tag(xml, "CSOSN", grupo.equals("102") ? cst : grupo);
            if (grupo.equals("101")) {
                tag(xml, "pCredSN", dec(r.getPCredSN(), 4));
                tag(xml, "vCredICMSSN", dec(r.getVCredICMSSN(), 2));
            }
            xml.append("</ICMSSN").append(grupo).append(">");
        } else if (cst.equals("00") || cst.equals("0")) {
            BigDecimal vBC = nvl(r.getVBC()).setScale(2, RoundingMode.HALF_UP);
            BigDecimal vICMS = nvl(r.getVICMSOp()).setScale(2, RoundingMode.HALF_UP);
            xml.append("<ICMS00>");
            tag(xml, "orig", orig);
            tag(xml, "CST", "00");
            tag(xml, "modBC", 3);
            tag(xml, "vBC", dec(vBC, 2));
            tag(xml, "pICMS", dec(r.getPICMS(), 4));
            tag(xml, "vICMS", dec(vICMS, 2));
            xml.append("</ICMS00>");
            tot.vBC = tot.vBC.add(vBC);
            tot.vICMS = tot.vICMS.add(vICMS);
        } else if (cst.equals("20")) {
            BigDecimal vBC = nvl(r.getVBC()).setScale(2, RoundingMode.HALF_UP);
            BigDecimal vICMS = nvl(r.getVICMSOp()).setScale(2, RoundingMode.HALF_UP);
            xml.append("<ICMS20>");
            tag(xml, "orig", orig);
            tag(xml, "CST", "20");
            tag(xml, "modBC", 3);
            tag(xml, "pRedBC", dec(r.getPRedBC(), 4));
            tag(xml, "vBC", dec(vBC, 2));
            tag(xml, "pICMS", dec(r.getPICMS(), 4));
            tag(xml, "vICMS", dec(vICMS, 2));
            desoneracao(xml, r, vICMSDeson, tot);
            xml.append("</ICMS20>");
            tot.vBC = tot.vBC.add(vBC);
            tot.vICMS = tot.vICMS.add(vICMS);
        } else if (cst.equals("40") || cst.equals("41") || cst.equals("50")) {
            xml.append("<ICMS40>");
            tag(xml, "orig", orig);
            tag(xml, "CST", cst);
            desoneracao(xml, r, vICMSDeson, tot);
            xml.append("</ICMS40>");
        } else if (cst.equals("51") || cst.equals("60")) {
            xml.append("<ICMS").append(cst).append(">");
            tag(xml, "orig", orig);
            tag(xml, "CST", cst);
            xml.append("</ICMS").append(cst).append(">");
        } else if (cst.equals("61")) {
            // Monofásico retido anteriormente (combustíveis): ad rem x quantidade tributável
            BigDecimal vICMSMonoRet = nvl(r.getVICMSOp()).setScale(2, RoundingMode.HALF_UP);
            xml.append("<ICMS61>");
            tag(xml, "orig", orig);
            tag(xml, "CST", "61");
            tag(xml, "qBCMonoRet", dec(qTrib, 4));
            tag(xml, "adRemICMSRet", dec(r.getAdRemICMSRet(), 4));
            tag(xml, "vICMSMonoRet", dec(vICMSMonoRet, 2));
            xml.append("</ICMS61>");
            tot.qBCMonoRet = nvl(tot.qBCMonoRet).add(qTrib);
            tot.vICMSMonoRet = tot.vICMSMonoRet.add(vICMSMonoRet);
        } else {
            BigDecimal vBC = nvl(r.getVBC()).setScale(2, RoundingMode.HALF_UP);
            BigDecimal vICMS = nvl(r.getVICMSOp()).setScale(2, RoundingMode.HALF_UP);
            xml.append("<ICMS90>");
            tag(xml, "orig", orig);
            tag(xml, "CST", "90");
            if (vBC.signum() > 0 && vICMS.signum() > 0) {
                tag(xml, "modBC", 3);
                tag(xml, "vBC", dec(vBC, 2));
                tag(xml, "pICMS", dec(r.getPICMS(), 4));
                tag(xml, "vICMS", dec(vICMS, 2));
                tot.vBC = tot.vBC.add(vBC);
                tot.vICMS = tot.vICMS.add(vICMS);
            }
            xml.append("</ICMS90>");
        }
        xml.append("</ICMS>");
    }

    /** ICMS desonerado informado, sem deduzir do valor da nota (indDeduzDeson 0). */
    private static void desoneracao(StringBuilder xml, ResultadoFiscalItem r, BigDecimal vICMSDeson, Totais tot) {
        if (vICMSDeson.signum() > 0 && r.getMotDesICMS() > 0) {
            tag(xml, "vICMSDeson", dec(vICMSDeson, 2));
            tag(xml, "motDesICMS", r.getMotDesICMS());
            tag(xml, "indDeduzDeson", 0);
            tot.vICMSDeson = tot.vICMSDeson.add(vICMSDeson);
        }
    }

    /** CST 03 (alíquota por unidade) no grupo Qtde sobre a quantidade tributável; os demais CST como antes. */
    private static void pisCofins(StringBuilder xml, String imposto, String cstInformado, BigDecimal vBC, BigDecimal aliquota, BigDecimal valor, BigDecimal qTrib) {
        String cst = ObjetoUtil.isEmpty(cstInformado) ? "49" : lpad2(cstInformado.trim());
        if (!cst.equals("03")) {
            pisCofins(xml, imposto, cstInformado, vBC, aliquota, valor);
            return;
        }
        BigDecimal q = nvl(qTrib);
        xml.append('<').append(imposto).append('>').append('<').append(imposto).append("Qtde>");
        tag(xml, "CST", cst);
        tag(xml, "qBCProd", dec(q, 4));
        tag(xml, "vAliqProd", dec(q.signum() > 0 ? nvl(valor).divide(q, 4, RoundingMode.HALF_UP) : BigDecimal.ZERO, 4));
        tag(xml, "v" + imposto, dec(valor, 2));
        xml.append("</").append(imposto).append("Qtde></").append(imposto).append('>');
    }

    private static void pisCofins(StringBuilder xml, String imposto, String cstInformado, BigDecimal vBC, BigDecimal aliquota, BigDecimal valor) {
        String cst = ObjetoUtil.isEmpty(cstInformado) ? "49" : lpad2(cstInformado.trim());
        String grupo = cst.equals("01") || cst.equals("02") ? "Aliq"
                : cst.compareTo("04") >= 0 && cst.compareTo("09") <= 0 ? "NT" : "Outr";
        xml.append('<').append(imposto).append('>').append('<').append(imposto).append(grupo).append('>');
        tag(xml, "CST", cst);
        if (!grupo.equals("NT")) {
            tag(xml, "vBC", dec(vBC, 2));
            tag(xml, "p" + imposto, dec(aliquota, 4));
            tag(xml, "v" + imposto, dec(valor, 2));
        }
        xml.append("</").append(imposto).append(grupo).append("></").append(imposto).append('>');
    }

    /** Sem frete (9) na NFC-e; na NF-e, por conta do emitente (0) com o transportador da venda, quando há. */
    private static void transporte(StringBuilder xml, Pessoa transportador, BigDecimal vFrete) {
        String doc = transportador == null ? "" : numeros(transportador.getCpfCnpj());
        boolean temTransportador = doc.length() == 11 || doc.length() == 14;
        xml.append("<transp>");
        tag(xml, "modFrete", temTransportador || (transportador != null && vFrete.signum() > 0) ? 0 : 9);
        if (temTransportador) {
            xml.append("<transporta>");
            tag(xml, doc.length() == 14 ? "CNPJ" : "CPF", doc);
            if (!ObjetoUtil.isEmpty(transportador.getNomeRazaoSocial())) {
                tag(xml, "xNome", texto(transportador.getNomeRazaoSocial(), 60));
            }
            if (numeros(transportador.getCnhIe()).length() >= 2 && doc.length() == 14) {
                tag(xml, "IE", numeros(transportador.getCnhIe()));
            }
            Endereco end = transportador.getEndereco();
            if (end != null && !ObjetoUtil.isEmpty(end.getLogradouro())) {
                tag(xml, "xEnder", texto(end.getLogradouro(), 60));
            }
            if (end != null && end.getMunicipio() != null && !ObjetoUtil.isEmpty(end.getMunicipio().getMunicipio())) {
                tag(xml, "xMun", texto(end.getMunicipio().getMunicipio(), 60));
            }
            if (end != null && end.getEstado() != null && end.getEstado().getSigla() != null && end.getEstado().getSigla().trim().length() == 2) {
                tag(xml, "UF", end.getEstado().getSigla().trim().toUpperCase());
            }
            xml.append("</transporta>");
        }
        xml.append("</transp>");
    }

    /** Um detPag por forma de recebimento (tPag do codigoNfe da forma); o que passa do total da nota é troco. */
    private static void pagamento(StringBuilder xml, List<VendaRecebimento> recebimentos, BigDecimal vNF) {
        BigDecimal totalPago = BigDecimal.ZERO;
        xml.append("<pag>");
        if (recebimentos != null) {
            for (VendaRecebimento rec : recebimentos) {
                BigDecimal vPag = nvl(rec.getValorRecebimento()).setScale(2, RoundingMode.HALF_UP);
                if (rec.getIsCancelado() == 1 || rec.getFormaRecebimento() == null || vPag.signum() <= 0) {
                    continue;
                }
                String tPag = ObjetoUtil.isEmpty(rec.getFormaRecebimento().getCodigoNfe()) ? "01" : lpad2(rec.getFormaRecebimento().getCodigoNfe().trim());
                xml.append("<detPag>");
                tag(xml, "indPag", rec.getPrazoRecebimento() != null && rec.getPrazoRecebimento().getPrazoRecebimentoId() > 1 ? 1 : 0);
                tag(xml, "tPag", tPag);
                if (tPag.equals("99")) {
                    tag(xml, "xPag", ObjetoUtil.isEmpty(rec.getFormaRecebimento().getFormaRecebimento()) ? "Outros" : texto(rec.getFormaRecebimento().getFormaRecebimento(), 60));
                }
                tag(xml, "vPag", dec(vPag, 2));
                if (tPag.equals("03") || tPag.equals("04") || tPag.equals("17")) {
                    xml.append("<card>");
                    tag(xml, "tpIntegra", rec.getFormaRecebimento().getIsTEF() == 1 ? 1 : 2);
                    if (numeros(rec.getCnpjCredenciadora()).length() == 14) {
                        tag(xml, "CNPJ", numeros(rec.getCnpjCredenciadora()));
                    }
                    if (!ObjetoUtil.isEmpty(rec.getFormaRecebimento().gettBand())) {
                        tag(xml, "tBand", lpad2(rec.getFormaRecebimento().gettBand().trim()));
                    }
                    if (!ObjetoUtil.isEmpty(rec.getNumeroTransacao())) {
                        tag(xml, "cAut", texto(rec.getNumeroTransacao(), 128));
                    }
                    xml.append("</card>");
                }
                xml.append("</detPag>");
                totalPago = totalPago.add(vPag);
            }
        }
        if (totalPago.signum() == 0) {
            xml.append("<detPag>");
            tag(xml, "tPag", "01");
            tag(xml, "vPag", dec(vNF, 2));
            xml.append("</detPag>");
        } else if (totalPago.compareTo(vNF) > 0) {
            tag(xml, "vTroco", dec(totalPago.subtract(vNF), 2));
        }
        xml.append("</pag>");
    }

    static int crt(ElevaEmpresa empresa) {
        int tipo = empresa.getTipoEnquadramento();
        return tipo == 1 || tipo == 2 || tipo == 4 ? tipo : 3;
    }

    /** GTIN-8/12/13/14 com o dígito verificador certo, ou "SEM GTIN". */
    private static String gtin(String codBarras) {
        String cod = codBarras == null ? "" : codBarras.trim();
        if (!cod.matches("\\d{8}|\\d{12,14}")) {
            return "SEM GTIN";
        }
        int soma = 0;
        for (int i = cod.length() - 2, peso = 3; i >= 0; i--, peso = peso == 3 ? 1 : 3) {
            soma += (cod.charAt(i) - '0') * peso;
        }
        return (10 - soma % 10) % 10 == cod.charAt(cod.length() - 1) - '0' ? cod : "SEM GTIN";
    }

    private static void tag(StringBuilder xml, String nome, Object valor) {
        xml.append('<').append(nome).append('>').append(valor == null ? "" : valor).append("</").append(nome).append('>');
    }

    /** Texto sem acentos, espaços repetidos e caracteres reservados do XML, no tamanho máximo do campo. */
    private static String texto(String valor, int tamanho) {
        String ret = Utilitarios.tiraAcento(valor).replaceAll("\\s+", " ").trim();
        ret = ret.length() > tamanho ? ret.substring(0, tamanho).trim() : ret;
        return ret.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String numeros(String valor) {
        return valor == null ? "" : valor.replaceAll("\\D", "");
    }

    private static String lpad2(String valor) {
        return Utilitarios.lpadTo(valor, 2, '0');
    }

    private static BigDecimal nvl(BigDecimal valor) {
        return valor == null ? BigDecimal.ZERO : valor;
    }

    private static String dec(BigDecimal valor, int casas) {
        return nvl(valor).setScale(casas, RoundingMode.HALF_UP).toPlainString();
    }

    /** Valor com 2 a {@code max} casas decimais. */
    private static String decMin2(BigDecimal valor, int max) {
        BigDecimal v = nvl(valor).setScale(max, RoundingMode.HALF_UP).stripTrailingZeros();
        return v.scale() < 2 ? v.setScale(2).toPlainString() : v.toPlainString();
    }

    /** Totais somados dos valores gravados nos itens. */
    private static final class Totais {
        BigDecimal vBC = BigDecimal.ZERO;
        BigDecimal vICMS = BigDecimal.ZERO;
        BigDecimal vICMSDeson = BigDecimal.ZERO;
        BigDecimal qBCMonoRet;
        BigDecimal vICMSMonoRet = BigDecimal.ZERO;
        BigDecimal vProd = BigDecimal.ZERO;
        BigDecimal vFrete = BigDecimal.ZERO;
        BigDecimal vDesc = BigDecimal.ZERO;
        BigDecimal vOutro = BigDecimal.ZERO;
        BigDecimal vPIS = BigDecimal.ZERO;
        BigDecimal vCOFINS = BigDecimal.ZERO;
        BigDecimal vTotTrib = BigDecimal.ZERO;
    }
}
