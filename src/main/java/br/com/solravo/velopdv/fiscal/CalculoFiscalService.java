/*
 * Computes the tax figures of a sale in memory and never writes anything anywhere. calcular walks
 * the sale's items and passes each one to calcularItem. calcularItem runs calcularICMS,
 * calcularPISCOFINS and calcularIBSCBS, which each fill a small mutable holder, and merges those
 * holders with the item's own fields into a ResultadoFiscalItem. calcular then sums the
 * non-cancelled item results into sale totals, rounds each total to two decimals and builds a
 * ResultadoFiscalVenda. The class keeps no state beyond constants and cannot be instantiated, so
 * every call goes through the static calcular.
 */
package br.com.solravo.velopdv.fiscal;

import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.VendaProduto;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Serviço de Cálculo Fiscal
 * 
 * Responsável por calcular impostos de uma venda.
 * NÃO persiste dados, NÃO acessa DB.
 * 
 * ICMS, PIS/COFINS e Reforma Tributária (IBS/CBS)
 */
public class CalculoFiscalService {

    /**
     * Divisor that turns a percentage into a fraction, e.g. a base of 100.00 at rate 18 gives
     * 100.00 × 18 / 100 = 18.00.
     */
    private static final BigDecimal CEM = new BigDecimal(100);
    /**
     * Every rounding in the class uses HALF_UP, so an exact half goes up, e.g. 0.825 becomes 0.83.
     */
    private static final RoundingMode ROUNDING = RoundingMode.HALF_UP;
    private static final int SCALE_VALOR = 2; // Casas para valores monetários
    /**
     * Scale used when a reduction percentage is divided by 100 before it is subtracted from one;
     * four decimals keep a reduction like 33.33 as 0.3333.
     */
    private static final int SCALE_ALIQUOTA = 4; // Casas para alíquotas

    /**
     * Only static methods exist, so the constructor is private.
     */
    private CalculoFiscalService() {}

    /**
     * Calcula impostos fiscais para uma venda.
     * NÃO persiste, NÃO acessa DB.
     * 
     * @param venda Venda com itens
     * @return ResultadoFiscalVenda com impostos calculados (vazio se não houver itens)
     */
    public static ResultadoFiscalVenda calcular(Venda venda) {
        // A null sale, a null item list or an empty item list yields a result built without
        // setting any field.
        if (venda == null || venda.getItens() == null || venda.getItens().isEmpty()) {
            return ResultadoFiscalVenda.builder().build();
        }

        // Results are kept for every item, cancelled ones included, so the list mirrors the sale's
        // items; only the totals skip cancelled items.
        List<ResultadoFiscalItem> itensResultado = new ArrayList<>();

        // Acumuladores
        BigDecimal totalVBC = BigDecimal.ZERO;
        BigDecimal totalVICMS = BigDecimal.ZERO;
        BigDecimal totalVBCST = BigDecimal.ZERO;
        BigDecimal totalVST = BigDecimal.ZERO;
        BigDecimal totalVICMSDeson = BigDecimal.ZERO;
        BigDecimal totalVFCP = BigDecimal.ZERO;
        BigDecimal totalVFCPST = BigDecimal.ZERO;
        BigDecimal totalVFCPSTRet = BigDecimal.ZERO;
        BigDecimal totalVIpi = BigDecimal.ZERO;
        BigDecimal totalVIpiDevol = BigDecimal.ZERO;
        BigDecimal totalVPis = BigDecimal.ZERO;
        BigDecimal totalVCofins = BigDecimal.ZERO;
        BigDecimal totalVTotTrib = BigDecimal.ZERO;
        BigDecimal totalVProdutos = BigDecimal.ZERO;
        BigDecimal totalVFrete = BigDecimal.ZERO;
        BigDecimal totalVSeg = BigDecimal.ZERO;
        BigDecimal totalVOutro = BigDecimal.ZERO;
        BigDecimal totalVDescProporcional = BigDecimal.ZERO;
        BigDecimal totalValorImpostoFederal = BigDecimal.ZERO;
        BigDecimal totalValorImpostoEstadual = BigDecimal.ZERO;
        BigDecimal totalValorImpostoMunicipal = BigDecimal.ZERO;
        BigDecimal totalValorImpostoImportado = BigDecimal.ZERO;
        // Feeds numeroItens and counts only the non-cancelled items.
        int numeroItensValidos = 0;

        // Processar cada item
        for (VendaProduto item : venda.getItens()) {
            ResultadoFiscalItem resultado = calcularItem(item);
            itensResultado.add(resultado);

            // Acumular apenas itens não cancelados
            if (item.getIsCancelado() != 1) {
                numeroItensValidos++;

                // A null value in an item result counts as zero in every total.
                totalVBC = totalVBC.add(resultado.getVBC() == null ? BigDecimal.ZERO : resultado.getVBC());
                totalVICMS = totalVICMS.add(resultado.getVICMSOp() == null ? BigDecimal.ZERO : resultado.getVICMSOp());
                totalVBCST = totalVBCST.add(resultado.getVBCST() == null ? BigDecimal.ZERO : resultado.getVBCST());
                totalVST = totalVST.add(resultado.getVICMSST() == null ? BigDecimal.ZERO : resultado.getVICMSST());
                totalVICMSDeson = totalVICMSDeson
                        .add(resultado.getVICMSDeson() == null ? BigDecimal.ZERO : resultado.getVICMSDeson());
                // FCP is derived rather than read: base × rate / 100 at two decimals, e.g. 60.00 ×
                // 2 / 100 = 1.20.
                totalVFCP = totalVFCP.add(resultado.getAliquotaFcp() == null ? BigDecimal.ZERO
                        : resultado.getVBC().multiply(resultado.getAliquotaFcp()).divide(CEM, 2, ROUNDING));
                totalVFCPST = totalVFCPST.add(resultado.getAliquotaFcpsT() == null ? BigDecimal.ZERO
                        : resultado.getVBCST().multiply(resultado.getAliquotaFcpsT()).divide(CEM, 2, ROUNDING));
                totalVFCPSTRet = totalVFCPSTRet.add(resultado.getVICMSSTRet() == null ? BigDecimal.ZERO : resultado.getVICMSSTRet());
                totalVIpi = totalVIpi.add(resultado.getVIpi() == null ? BigDecimal.ZERO : resultado.getVIpi());
                totalVIpiDevol = totalVIpiDevol.add(resultado.getVIpiDevol() == null ? BigDecimal.ZERO : resultado.getVIpiDevol());
                totalVPis = totalVPis.add(resultado.getVPis() == null ? BigDecimal.ZERO : resultado.getVPis());
                totalVCofins = totalVCofins.add(resultado.getVCofins() == null ? BigDecimal.ZERO : resultado.getVCofins());
                totalVTotTrib = totalVTotTrib.add(resultado.getVTotTrib() == null ? BigDecimal.ZERO : resultado.getVTotTrib());
                // The product value is rounded per item before it is summed, e.g. 3.333 × 3 =
                // 9.999 adds 10.00.
                totalVProdutos = totalVProdutos.add(resultado.getValorUnitarioOriginal().multiply(resultado.getQuantidade()).setScale(2, RoundingMode.HALF_UP));
                totalVFrete = totalVFrete.add(resultado.getVFrete() == null ? BigDecimal.ZERO : resultado.getVFrete());
                totalVSeg = totalVSeg.add(resultado.getVSeg() == null ? BigDecimal.ZERO : resultado.getVSeg());
                totalVOutro = totalVOutro.add(resultado.getVOutro() == null ? BigDecimal.ZERO : resultado.getVOutro());
                totalVDescProporcional = totalVDescProporcional
                        .add(resultado.getVDescProporcional() == null ? BigDecimal.ZERO
                                : resultado.getVDescProporcional());
                // The approximate tax amounts by sphere come straight from the sale item, not from
                // the computed result.
                totalValorImpostoFederal = totalValorImpostoFederal.add(
                        item.getValorImpostoFederal() == null ? BigDecimal.ZERO : item.getValorImpostoFederal());
                totalValorImpostoEstadual = totalValorImpostoEstadual.add(
                        item.getValorImpostoEstadual() == null ? BigDecimal.ZERO : item.getValorImpostoEstadual());
                totalValorImpostoMunicipal = totalValorImpostoMunicipal.add(
                        item.getValorImpostoMunicipal() == null ? BigDecimal.ZERO : item.getValorImpostoMunicipal());
                totalValorImpostoImportado = totalValorImpostoImportado.add(
                        item.getValorImpostoImportado() == null ? BigDecimal.ZERO : item.getValorImpostoImportado());
            }
        }

        // Descontar do vICMS total o ICMS diferido dos itens
        BigDecimal totalVICMSAjustado = totalVICMS;
        // Only positive deferred amounts are subtracted from the ICMS total; a zero or null
        // vICMSDif leaves it unchanged.
        for (ResultadoFiscalItem item : itensResultado) {
            if (item.getVICMSDif() != null && item.getVICMSDif().compareTo(BigDecimal.ZERO) > 0) {
                totalVICMSAjustado = totalVICMSAjustado.subtract(item.getVICMSDif());
            }
        }

        // Calcular totais
        BigDecimal valorTotalVenda = totalVProdutos.subtract(totalVDescProporcional).add(totalVOutro).add(totalVFrete)
                .setScale(2, ROUNDING);

        // Each total is rescaled to two decimals here. valorTotalVenda, computed just above, is
        // products minus discount plus acréscimo plus frete, with insurance left out, e.g. 100.00
        // − 10.00 + 2.00 + 5.00 = 97.00.
        return ResultadoFiscalVenda.builder()
                .itens(itensResultado)
                .vBC(totalVBC.setScale(2, ROUNDING))
                .vICMS(totalVICMSAjustado.setScale(2, ROUNDING))
                .vBCST(totalVBCST.setScale(2, ROUNDING))
                .vST(totalVST.setScale(2, ROUNDING))
                .vICMSDeson(totalVICMSDeson.setScale(2, ROUNDING))
                .vFCP(totalVFCP.setScale(2, ROUNDING))
                .vFCPST(totalVFCPST.setScale(2, ROUNDING))
                .vFCPSTRet(totalVFCPSTRet.setScale(2, ROUNDING))
                .vIpi(totalVIpi.setScale(2, ROUNDING))
                .vIpiDevol(totalVIpiDevol.setScale(2, ROUNDING))
                .vPis(totalVPis.setScale(2, ROUNDING))
                .vCofins(totalVCofins.setScale(2, ROUNDING))
                .vTotTrib(totalVTotTrib.setScale(2, ROUNDING))
                .valorProdutos(totalVProdutos.setScale(2, ROUNDING))
                .descontoTotalVenda(totalVDescProporcional.setScale(2, ROUNDING))
                .valorTotalVenda(valorTotalVenda)
                .numeroItens(numeroItensValidos)
                .vFrete(totalVFrete.setScale(2, ROUNDING))
                .vSeg(totalVSeg.setScale(2, ROUNDING))
                .valorImpostoFederal(totalValorImpostoFederal.setScale(2, ROUNDING))
                .valorImpostoEstadual(totalValorImpostoEstadual.setScale(2, ROUNDING))
                .valorImpostoMunicipal(totalValorImpostoMunicipal.setScale(2, ROUNDING))
                .valorImpostoImportado(totalValorImpostoImportado.setScale(2, ROUNDING))
                .build();
    }

    /**
     * Calcula impostos para um item individual
     */
    private static ResultadoFiscalItem calcularItem(VendaProduto item) {
        // Each of the three calculators reads only the item and returns its own holder, so they do
        // not depend on one another's order.
        ICMSCalculo icms = calcularICMS(item);
        PISCOFINSCalculo piscofins = calcularPISCOFINS(item);
        // The four approximate tax amounts are added with no null check, so all four must be
        // non-null at this point; the sum is rounded to two decimals.
        BigDecimal vTotTrib = item.getValorImpostoFederal()
                                    .add(item.getValorImpostoEstadual())
                                    .add(item.getValorImpostoMunicipal())
                                    .add(item.getValorImpostoImportado())
                                    .setScale(2, ROUNDING);

        IBSCBSCalculo ibscbs = calcularIBSCBS(item);

        // Nullable numeric item fields become zero, insurance and both FCP rates are fixed at
        // zero, vOutro carries the item's acréscimo and vDescProporcional its total discount. If
        // the item has a reform CST but no UF or CBS rate, the holder's null is replaced here by
        // 0.1 and 0.9; a missing municipal rate becomes zero. A null CEST is replaced by a fixed
        // seven-digit default.
        return ResultadoFiscalItem.builder()
                .numItem(item.getNumItem())
                .vendaProdutoId(item.getVendaProdutoId())
                .cfop(item.getCfop())
                .ncm(item.getNcm())
                .cest(item.getCest() == null ? "0000000" : item.getCest())
                .unidade(item.getUnidade())
                .unidadeTributavel(item.getUnidadeTributavel())
                .quantidade(item.getQuantidade())
                .quantidadeTributavel(item.getQuantidadeTributavel())
                .valorUnitario(item.getValorUnitario())
                .valorUnitarioOriginal(item.getValorUnitarioOriginal())
                .valorTotal(item.getValorTotal())
                .valorPartida(item.getValorPartida() == null ? BigDecimal.ZERO : item.getValorPartida())
                .cProdANP(item.getcProdANP())
                .vFrete(item.getvFrete() == null ? BigDecimal.ZERO : item.getvFrete())
                .vSeg(BigDecimal.ZERO)
                .vOutro(item.getValorAcrescimoTotal() == null ? BigDecimal.ZERO : item.getValorAcrescimoTotal())
                .vDescProporcional(item.getValorDescontoTotal() == null ? BigDecimal.ZERO : item.getValorDescontoTotal())
                .cstOrigem(item.getCstOrigem())
                .cstCsosn(item.getCstCsosn())
                .pRedBC(item.getpRedBC() == null ? BigDecimal.ZERO : item.getpRedBC())
                .cBenef(item.getcBenef())
                .motDesICMS(item.getMotivoDesoneracao())
                .aliquotaFcp(BigDecimal.ZERO)
                .aliquotaFcpsT(BigDecimal.ZERO)
                .adRemICMSRet(item.getAdRemICMSRet() == null ? BigDecimal.ZERO : item.getAdRemICMSRet())
                .cstPis(item.getCstPis())
                .cstCofins(item.getCstCofins())
                .cstReforma(ibscbs.cstReforma)
                .cClassTrib(ibscbs.cClassTrib)
                .descClassTrib(item.getDescClassTrib())
                .aliqIbsUf(ibscbs.aliqIbsUf == null ? new BigDecimal("0.1") : ibscbs.aliqIbsUf)
                .aliqIbsMun(ibscbs.aliqIbsMun == null ? BigDecimal.ZERO : ibscbs.aliqIbsMun)
                .aliqCbs(ibscbs.aliqCbs == null ? new BigDecimal("0.9") : ibscbs.aliqCbs)
                .baseCalculoIbsCbs(
                        item.getBaseCalculoIbsCbs() == null ? BigDecimal.ZERO : item.getBaseCalculoIbsCbs())
                .percReducaoIbsUf(item.getPercReducaoIbsUf() == null ? BigDecimal.ZERO : item.getPercReducaoIbsUf())
                .percReducaoIbsMun(
                        item.getPercReducaoIbsMun() == null ? BigDecimal.ZERO : item.getPercReducaoIbsMun())
                .percReducaoCbs(
                        item.getPercReducaoCbs() == null ? BigDecimal.ZERO : item.getPercReducaoCbs())
                .pICMS(icms.pICMS)
                .vBC(icms.vBC)
                .vICMSOp(icms.vICMSOp)
                .pDif(icms.pDif)
                .vICMSDif(icms.vICMSDif)
                .pMVAST(icms.pMVAST)
                .pRedBCST(icms.pRedBCST)
                .vBCST(icms.vBCST)
                .pICMSST(icms.pICMSST)
                .vICMSST(icms.vICMSST)
                .vBCSTRet(icms.vBCSTRet)
                .vICMSSTRet(icms.vICMSSTRet)
                .pSTRet(icms.pSTRet)
                .vICMSSubstituto(icms.vICMSSubstituto)
                .pICMSEfet(icms.pICMSEfet)
                .pRedBCEfet(icms.pRedBCEfet)
                .vICMSDeson(icms.vICMSDeson)
                .pCredSN(icms.pCredSN)
                .vCredICMSSN(icms.vCredICMSSN)
                .vBCPis(piscofins.vBCPis)
                .pPis(piscofins.pPis)
                .vPis(piscofins.vPis)
                .vBCCofins(piscofins.vBCCofins)
                .pCofins(piscofins.pCofins)
                .vCofins(piscofins.vCofins)
                .vTotTrib(vTotTrib)
                .build();
    }

    /**
     * Valores de ICMS do item
     */
    private static class ICMSCalculo {
        /**
         * Every field starts at zero, so each CST branch sets only the values that apply to it and
         * the rest stay zero.
         */
        BigDecimal pICMS = BigDecimal.ZERO;
        BigDecimal vBC = BigDecimal.ZERO;
        BigDecimal vICMSOp = BigDecimal.ZERO;
        BigDecimal pDif = BigDecimal.ZERO;
        BigDecimal vICMSDif = BigDecimal.ZERO;
        BigDecimal pMVAST = BigDecimal.ZERO;
        BigDecimal pRedBCST = BigDecimal.ZERO;
        BigDecimal vBCST = BigDecimal.ZERO;
        BigDecimal pICMSST = BigDecimal.ZERO;
        BigDecimal vICMSST = BigDecimal.ZERO;
        BigDecimal vBCSTRet = BigDecimal.ZERO;
        BigDecimal vICMSSTRet = BigDecimal.ZERO;
        BigDecimal pSTRet = BigDecimal.ZERO;
        BigDecimal vICMSSubstituto = BigDecimal.ZERO;
        BigDecimal pICMSEfet = BigDecimal.ZERO;
        BigDecimal pRedBCEfet = BigDecimal.ZERO;
        BigDecimal vICMSDeson = BigDecimal.ZERO;
        BigDecimal pCredSN = BigDecimal.ZERO;
        BigDecimal vCredICMSSN = BigDecimal.ZERO;
    }

    /**
     * Base, rate and value for PIS and for COFINS; calcularPISCOFINS uses the same base for both.
     */
    private static class PISCOFINSCalculo {
        BigDecimal vBCPis = BigDecimal.ZERO;
        BigDecimal pPis = BigDecimal.ZERO;
        BigDecimal vPis = BigDecimal.ZERO;
        BigDecimal vBCCofins = BigDecimal.ZERO;
        BigDecimal pCofins = BigDecimal.ZERO;
        BigDecimal vCofins = BigDecimal.ZERO;
    }

    /**
     * The reform codes start null and the rates start at zero until calcularIBSCBS fills them.
     */
    private static class IBSCBSCalculo {
        String cstReforma;
        String cClassTrib;
        BigDecimal aliqIbsUf = BigDecimal.ZERO;
        BigDecimal aliqIbsMun = BigDecimal.ZERO;
        BigDecimal aliqCbs = BigDecimal.ZERO;
    }

    /**
     * Calcula ICMS do item conforme CST/CSOSN
     */
    private static ICMSCalculo calcularICMS(VendaProduto item) {
        ICMSCalculo result = new ICMSCalculo();

        // A null CST becomes an empty string, which matches no branch and falls through to the
        // final else.
        String cst = item.getCstCsosn() == null ? "" : item.getCstCsosn();
        BigDecimal aliquota = item.getAliquotaIcms() == null ? BigDecimal.ZERO : item.getAliquotaIcms();
        BigDecimal pRedBC = item.getpRedBC() == null ? BigDecimal.ZERO : item.getpRedBC();
        BigDecimal valorTotal = item.getValorTotal();

        // The informed rate is reported in every branch, including the exempt ones.
        result.pICMS = aliquota;

        // The full item value is the base, e.g. 100.00 at 18 gives vICMS 18.00.
        if (cst.equals("00") || cst.equals("0") || cst.equals("101")) {
            // CST 00 / 0 / 101 - Tributado integralmente / Simples Nacional com crédito
            BigDecimal vBC = valorTotal;
            BigDecimal vICMS = vBC.multiply(aliquota).divide(CEM, 2, ROUNDING);
            result.vBC = vBC;
            result.vICMSOp = vICMS;
        } else if (cst.equals("20")) {
            // CST 20 - Tributado com redução de base de cálculo
            BigDecimal vBC = valorTotal.multiply(BigDecimal.ONE.subtract(pRedBC.divide(CEM, SCALE_ALIQUOTA, ROUNDING)))
                    .setScale(2, ROUNDING);
            // Worked example: value 100.00, pRedBC 40 and rate 18 give a factor of 1 − 0.4000, a
            // base of 60.00 and vICMS of 60.00 × 18 / 100 = 10.80.
            BigDecimal vICMS = vBC.multiply(aliquota).divide(CEM, 2, ROUNDING);

            BigDecimal vICMSSemReducao = valorTotal.multiply(aliquota).divide(CEM, 2, ROUNDING);
            // The relieved amount is the ICMS without reduction minus the reduced ICMS, e.g. 18.00
            // − 10.80 = 7.20.
            BigDecimal vICMSDeson = vICMSSemReducao.subtract(vICMS).setScale(2, ROUNDING);

            result.vBC = vBC;
            result.vICMSOp = vICMS;
            // The relieved amount is recorded only when a relief reason greater than zero is
            // informed; otherwise it stays zero.
            if (item.getMotivoDesoneracao() > 0)
                result.vICMSDeson = vICMSDeson;
        } else if (cst.equals("40") || cst.equals("41") || cst.equals("103") || cst.equals("300") || cst.equals("400")) {
            // CST 40 / 41 / 103 / 300 / 400 - Isento / Não tributado
            result.vBC = BigDecimal.ZERO;
            result.vICMSOp = BigDecimal.ZERO;
            // For exempt codes with a relief reason, the whole ICMS that would have been due is
            // reported as relieved, e.g. 100.00 at 18 gives 18.00.
            if (item.getMotivoDesoneracao() > 0) {
                BigDecimal vICMSSemReducao = valorTotal.multiply(aliquota).divide(CEM, 2, ROUNDING);
                result.vICMSDeson = vICMSSemReducao;
            }
        } else if (cst.equals("60")) {
            // CST 60 - ICMS cobrado anteriormente
            result.vBC = BigDecimal.ZERO;
            result.vICMSOp = BigDecimal.ZERO;
            // The effective rate falls back to the item's normal ICMS rate when none is informed.
            BigDecimal pICMSEfet = item.getPIcmsEfet() == null ? aliquota : item.getPIcmsEfet();
            result.pICMSEfet = pICMSEfet;
        } else if (cst.equals("61")) {
            // CST 61 - ICMS monofásico retido anteriormente (ad rem x quantidade tributável)
            BigDecimal adRemICMSRet = item.getAdRemICMSRet() == null ? BigDecimal.ZERO : item.getAdRemICMSRet();
            // The retained amount is the ad rem rate times the taxable quantity, e.g. 1.2345 × 10
            // = 12.345, rounded to 12.35; vBC keeps its default of zero.
            BigDecimal vICMSMonoRet = adRemICMSRet.multiply(item.getQuantidadeTributavel()).setScale(2, ROUNDING);
            result.vICMSOp = vICMSMonoRet;
        } else {
            // Demais códigos
            result.vBC = BigDecimal.ZERO;
            // Any other code, the empty one included, has no base and no ICMS.
            result.vICMSOp = BigDecimal.ZERO;
        }

        return result;
    }

    /**
     * Calcula PIS + COFINS sobre a base com redução
     */
    private static PISCOFINSCalculo calcularPISCOFINS(VendaProduto item) {
        PISCOFINSCalculo result = new PISCOFINSCalculo();

        BigDecimal pRedBC = item.getpRedBC() == null ? BigDecimal.ZERO : item.getpRedBC();
        BigDecimal valorTotal = item.getValorTotal();
        // The PIS/COFINS base reuses the ICMS pRedBC whatever the CST is, e.g. 200.00 with a
        // reduction of 10 gives 200.00 × 0.9000 = 180.00.
        BigDecimal baseCalculo = valorTotal.multiply(BigDecimal.ONE.subtract(pRedBC.divide(CEM, SCALE_ALIQUOTA, ROUNDING)))
                .setScale(2, ROUNDING);

        // PIS
        BigDecimal pPis = item.getpPis() == null ? BigDecimal.ZERO : item.getpPis();
        // Worked example: a base of 50.00 at 1.65 gives 0.825, which HALF_UP rounds to 0.83.
        BigDecimal vPis = baseCalculo.multiply(pPis).divide(CEM, 2, ROUNDING);
        result.pPis = pPis;
        result.vBCPis = baseCalculo;
        result.vPis = vPis;

        // COFINS
        BigDecimal pCofins = item.getpCofins() == null ? BigDecimal.ZERO : item.getpCofins();
        // COFINS is computed on the same base as PIS, only with its own rate.
        BigDecimal vCofins = baseCalculo.multiply(pCofins).divide(CEM, 2, ROUNDING);
        result.pCofins = pCofins;
        result.vBCCofins = baseCalculo;
        result.vCofins = vCofins;

        return result;
    }

    /**
     * Calcula IBS/CBS (Reforma Tributária)
     * Sem CST da reforma no item: IBS UF = 0,1%, CBS = 0,9%
     */
    private static IBSCBSCalculo calcularIBSCBS(VendaProduto item) {
        IBSCBSCalculo result = new IBSCBSCalculo();

        // Valores informados no item
        if (item.getCstReforma() != null && !item.getCstReforma().trim().isEmpty()) {
            // A non-blank reform CST makes all five values come from the item as they are, so the
            // rates may be null; calcularItem supplies defaults for those.
            result.cstReforma = item.getCstReforma();
            result.cClassTrib = item.getCClassTrib();
            result.aliqIbsUf = item.getAliqIbsUf();
            result.aliqIbsMun = item.getAliqIbsMun();
            result.aliqCbs = item.getAliqCbs();
        } else {
            // With no reform CST, fixed defaults apply: CST 000, class 000001, IBS UF 0.1,
            // municipal IBS zero and CBS 0.9.
            result.cstReforma = "000";
            result.cClassTrib = "000001";
            result.aliqIbsUf = new BigDecimal("0.1");
            result.aliqIbsMun = BigDecimal.ZERO;
            result.aliqCbs = new BigDecimal("0.9");
        }

        return result;
    }
}
