/*
 * Converts a locally stored sale into the request objects sent for synchronization, copying each
 * field into a builder-made payload. Two public entry points exist: toRequest builds the full sale
 * payload, and toNFCeEvento builds a smaller one carrying only the sale identifiers and its NFC-e
 * record. Nested parts (customer, address, NFC-e record, items, payments, payment form, term,
 * account, installments, kit items) each have a private converter that returns null for null
 * input. Lists pass through mapList, which never returns null. All methods are static and share no
 * state, so calls can happen in any order and from any thread that owns the source objects.
 */
package br.com.solravo.velopdv.sinc.dto;

import br.com.solravo.velopdv.model.Conta;
import br.com.solravo.velopdv.model.ContaParcela;
import br.com.solravo.velopdv.model.Endereco;
import br.com.solravo.velopdv.model.FormaRecebimento;
import br.com.solravo.velopdv.model.Pessoa;
import br.com.solravo.velopdv.model.PrazoRecebimento;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.VendaProduto;
import br.com.solravo.velopdv.model.VendaProdutoKit;
import br.com.solravo.velopdv.model.VendaRecebimento;
import br.com.solravo.velopdv.model.dfe.VendaNFCe;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Utility class to map local sale entity objects to sync request DTO payloads.
 */
public final class VendaSincMapper {

    private VendaSincMapper() {
        // Private constructor to prevent instantiation of utility class
    }

    /**
     * Builds the full sale payload. Scalar fields are copied as they are, with no defaults or
     * rounding. Customer and NFC-e go through their own converters, so a sale without a customer
     * or NFC-e sends null for those parts. Items, payments and kit items go through mapList, so a
     * sale with none sends empty lists. The vTotTrib field is filled from getValorTotalTributos,
     * so it always carries the same value as valorTotalTributos.
     */
    public static VendaSincRequest toRequest(Venda venda) {
        // A null sale yields a null payload rather than an exception, so callers must check the
        // result before sending it.
        if (venda == null) {
            return null;
        }

        // Nested converters run while the builder chain is evaluated, so one call produces the
        // whole object tree: sale, items, payments with their accounts and installments, and kit
        // items.
        return VendaSincRequest.builder()
                .vendaUUID(venda.getVendaUUID())
                .vendaId(venda.getVendaId())
                .elevaEmpresaId(venda.getElevaEmpresaId())
                .elevaUsuarioId(venda.getElevaUsuarioId())
                .vendaUnicoId(venda.getVendaUnicoId())
                .caixaAberturaUnicoId(venda.getCaixaAberturaUnicoId())
                .valorTotalVenda(venda.getValorTotalVenda())
                .isCancelado(venda.getIsCancelado())
                .elevaUsuarioCancelamentoId(venda.getElevaUsuarioCancelamentoId())
                .motivoCancelamento(venda.getMotivoCancelamento())
                .dataCancelamento(venda.getDataCancelamento())
                .horaCancelamento(venda.getHoraCancelamento())
                .dataInicio(venda.getDataInicio())
                .horaInicio(venda.getHoraInicio())
                .dataFim(venda.getDataFim())
                .horaFim(venda.getHoraFim())
                .dhEmi(venda.getDhEmi())
                .dhSaiEnt(venda.getDhSaiEnt())
                .finNfe(venda.getFinNfe())
                .tpAmb(venda.getTpAmb())
                .natOp(venda.getNatOp())
                .numeroItens(venda.getNumeroItens())
                .descontoTotalVenda(venda.getDescontoTotalVenda())
                .acrescimoTotalVenda(venda.getAcrescimoTotalVenda())
                .observacao(venda.getObservacao())
                .valorImpostoFederal(venda.getValorImpostoFederal())
                .valorImpostoEstadual(venda.getValorImpostoEstadual())
                .valorImpostoMunicipal(venda.getValorImpostoMunicipal())
                .valorImpostoImportado(venda.getValorImpostoImportado())
                .valorProdutos(venda.getValorProdutos())
                .valorTotalTributos(venda.getValorTotalTributos())
                .valorTroco(venda.getValorTroco())
                .isSituacao(venda.getIsSituacao())
                .isFaturado(venda.getIsFaturado())
                .freteTotalVenda(venda.getFreteTotalVenda())
                .cliente(toCliente(venda.getCliente()))
                .vendaNFCe(toNFCe(venda.getVendaNFCe()))
                .itens(mapList(venda.getItens(), VendaSincMapper::toItem))
                .recebimentos(mapList(venda.getRecebimentos(), VendaSincMapper::toRecebimento))
                .itensKit(mapList(venda.getItensKit(), VendaSincMapper::toKit))
                .prevendasId(venda.getPrevendasId())
                .vBC(venda.getVBC())
                .vICMS(venda.getVICMS())
                .vBCST(venda.getVBCST())
                .vST(venda.getVST())
                .vICMSDeson(venda.getVICMSDeson())
                .vFCP(venda.getVFCP())
                .vFCPST(venda.getVFCPST())
                .vFCPSTRet(venda.getVFCPSTRet())
                .vSeg(venda.getVSeg())
                .vIpi(venda.getVIpi())
                .vIpiDevol(venda.getVIpiDevol())
                .vPis(venda.getVPis())
                .vCofins(venda.getVCofins())
                .vTotTrib(venda.getValorTotalTributos())
                .build();
    }

    /**
     * Sends only the customer's identifying data (id, CPF/CNPJ, CNH/IE and name) plus the address.
     * No other customer attributes reach the payload.
     */
    private static VendaClienteSincRequest toCliente(Pessoa cliente) {
        // A walk-in sale with no customer sends cliente as null, and the address converter is
        // never reached.
        if (cliente == null) {
            return null;
        }
        return VendaClienteSincRequest.builder()
                .pessoaId(cliente.getPessoaId())
                .cpfCnpj(cliente.getCpfCnpj())
                .cnhIe(cliente.getCnhIe())
                .nomeRazaoSocial(cliente.getNomeRazaoSocial())
                .endereco(toEndereco(cliente.getEndereco()))
                .build();
    }

    /**
     * Plain address fields are copied and may stay null. Lookup-based fields are flattened to text
     * or codes with fixed fallbacks, so the receiver never sees a null for them.
     */
    private static EnderecoSincRequest toEndereco(Endereco endereco) {
        if (endereco == null) {
            return null;
        }
        // Fallbacks when a lookup is missing: an empty string for neighbourhood, city and state,
        // and 0 for the city code. For country, the name "Brasil" is used together with the fixed
        // code 1058. For example, an address with no municipality sends municipio "" and
        // municipioCodigoIbge 0, while the other fields still come from the entity.
        return EnderecoSincRequest.builder()
                .enderecoId(endereco.getEnderecoId())
                .logradouro(endereco.getLogradouro())
                .numero(endereco.getNumero())
                .complemento(endereco.getComplemento())
                .bairro(endereco.getBairro() == null ? "" : endereco.getBairro().getBairro())
                .cep(endereco.getCep())
                .referencia(endereco.getReferencia())
                .municipio(endereco.getMunicipio() == null ? "" : endereco.getMunicipio().getMunicipio())
                .municipioCodigoIbge(endereco.getMunicipio() == null ? 0 : endereco.getMunicipio().getMunicipioCodigoIbge())
                .estado(endereco.getEstado() == null ? "" : endereco.getEstado().getSigla())
                .pais(endereco.getPais() == null ? "Brasil" : endereco.getPais().getPais())
                .codigoIbgePais(endereco.getPais() == null ? 1058 : endereco.getPais().getCodigoIbgePais())
                .build();
    }

    /**
     * Builds the event payload for the NFC-e. It carries only the sale's unique id, user and
     * company, so the receiver can locate an existing sale without the full sale data.
     */
    public static VendaNFCeEventoSincRequest toNFCeEvento(Venda venda) {
        // A null sale yields a null payload, the same rule as toRequest.
        if (venda == null) {
            return null;
        }
        // This reuses toNFCe, so the NFC-e part matches what toRequest would send for the same
        // sale. If the sale has no NFC-e record, the event goes out with vendaNFCe null.
        return VendaNFCeEventoSincRequest.builder()
                .vendaUnicoId(venda.getVendaUnicoId())
                .elevaUsuarioId(venda.getElevaUsuarioId())
                .elevaEmpresaId(venda.getElevaEmpresaId())
                .vendaNFCe(toNFCe(venda.getVendaNFCe()))
                .build();
    }

    /**
     * Copies the NFC-e record one field to one field, with no defaults. It covers the access key,
     * number, series, protocol, status, contingency data, event registration and send date and
     * time.
     */
    private static VendaNFCeSincRequest toNFCe(VendaNFCe nfce) {
        // Shared by toRequest and toNFCeEvento. Both send null for a sale that has no NFC-e
        // record.
        if (nfce == null) {
            return null;
        }
        return VendaNFCeSincRequest.builder()
                .vendaNfceId(nfce.getVendaNfceId())
                .chNFce(nfce.getChNFce())
                .nNf(nfce.getnNf())
                .cnf(nfce.getCnf())
                .serie(nfce.getSerie())
                .protNfe(nfce.getProtNfe())
                .digVal(nfce.getDigVal())
                .tpAmb(nfce.getTpAmb())
                .dhEmi(nfce.getDhEmi())
                .dhRec(nfce.getDhRec())
                .codStatus(nfce.getCodStatus())
                .motivoStatus(nfce.getMotivoStatus())
                .versaoAplic(nfce.getVersaoAplic())
                .dhRegEvento(nfce.getDhRegEvento())
                .protEvento(nfce.getProtEvento())
                .isContingencia(nfce.getIsContingencia())
                .dhContingencia(nfce.getDhContingencia())
                .numSeqEvento(nfce.getNumSeqEvento())
                .dataEnvio(nfce.getDataEnvio())
                .horaEnvio(nfce.getHoraEnvio())
                .motivoCancelamento(nfce.getMotivoCancelamento())
                .build();
    }

    /**
     * Copies each sale item field directly, with two exceptions. cProdANP is converted from the
     * entity's text to an int by parseCProdANP. motDesICMS is read from getMotivoDesoneracao. Tax
     * bases, rates and values for ICMS, PIS and COFINS pass through unchanged.
     */
    private static VendaProdutoSincRequest toItem(VendaProduto item) {
        // mapList keeps null list elements as null entries, so this guard is what stops a null
        // item from throwing here.
        if (item == null) {
            return null;
        }
        // Changes to item fields must be made on both this builder and the item request class.
        // Fields that are not set here are left at the builder's defaults in the payload.
        return VendaProdutoSincRequest.builder()
                .vendaProdutoUUID(item.getVendaProdutoUUID())
                .vendaUnicoId(item.getVendaUnicoId())
                .numItem(item.getNumItem())
                .produtoId(item.getProdutoId())
                .produtoGradeId(item.getProdutoGradeId())
                .produto(item.getProduto())
                .codBarras(item.getCodBarras())
                .unidade(item.getUnidade())
                .precoVenda(item.getPrecoVenda())
                .precoCusto(item.getPrecoCusto())
                .precoPromocao(item.getPrecoPromocao())
                .isTipoPrecoOriginal(item.getIsTipoPrecoOriginal())
                .valorUnitario(item.getValorUnitario())
                .valorUnitarioOriginal(item.getValorUnitarioOriginal())
                .quantidade(item.getQuantidade())
                .valorTotal(item.getValorTotal())
                .valorDescontoTotal(item.getValorDescontoTotal())
                .valorAcrescimoTotal(item.getValorAcrescimoTotal())
                .produtoTabelaPrecoId(item.getProdutoTabelaPrecoId())
                .produtoTabelaPrecoEspecialId(item.getProdutoTabelaPrecoEspecialId())
                .tabelaPreco(item.getTabelaPreco())
                .percentualPreco(item.getPercentualPreco())
                .isTipoTabelaPreco(item.getIsTipoTabelaPreco())
                .elevaUsuarioVendedorId(item.getElevaUsuarioVendedorId())
                .vendedor(item.getVendedor())
                .descontoMaximo(item.getDescontoMaximo())
                .isCancelado(item.getIsCancelado())
                .isControleEstoque(item.getIsControleEstoque())
                .produtoEstoqueId(item.getProdutoEstoqueId())
                .produtoGrupoTributarioId(item.getProdutoGrupoTributarioId())
                .cfop(item.getCfop())
                .ncm(item.getNcm())
                .cest(item.getCest())
                .cstCsosn(item.getCstCsosn())
                .cstOrigem(item.getCstOrigem())
                .impostoFederal(item.getImpostoFederal())
                .impostoEstadual(item.getImpostoEstadual())
                .impostoMunicipal(item.getImpostoMunicipal())
                .impostoImportado(item.getImpostoImportado())
                .produtoSerial(item.getProdutoSerial())
                .produtoSerialId(item.getProdutoSerialId())
                .serial(item.getSerial())
                .pRedBC(item.getpRedBC())
                .vBC(item.getvBC())
                .pIcms(item.getpIcms())
                .vIcmsOp(item.getvIcmsOp())
                .pIcmsEfet(item.getPIcmsEfet())
                .vFrete(item.getvFrete())
                .vICMSDeson(item.getVICMSDeson())
                .motDesICMS(item.getMotivoDesoneracao())
                .cstPis(item.getCstPis())
                .vBCPis(item.getvBCPis())
                .pPis(item.getpPis())
                .vPis(item.getvPis())
                .cstCofins(item.getCstCofins())
                .vBCCofins(item.getvBCCofins())
                .pCofins(item.getpCofins())
                .vCofins(item.getvCofins())
                .cProdANP(parseCProdANP(item.getcProdANP()))
                .cBenef(item.getcBenef())
                .unidadeTributavel(item.getUnidadeTributavel())
                .quantidadeTributavel(item.getQuantidadeTributavel())
                .valorPartida(item.getValorPartida())
                .dataCancelamento(item.getDataCancelamento())
                .horaCancelamento(item.getHoraCancelamento())
                .build();
    }

    /**
     * Turns the entity's text code into the int the payload expects, and never throws. Examples: "
     * 123 " is trimmed and gives 123; null or "" gives 0; "12A" gives 0.
     */
    private static int parseCProdANP(String cProdANP) {
        // The emptiness check runs before trimming, so a whitespace-only string passes this check.
        // It becomes "" after trim, parseInt then throws, and the catch returns 0.
        if (cProdANP == null || cProdANP.isEmpty()) {
            return 0;
        }
        try {
            // Integer.parseInt also rejects values outside the int range. For example,
            // "99999999999" throws and ends up as 0 as well.
            return Integer.parseInt(cProdANP.trim());
        } catch (NumberFormatException e) {
            // Malformed and too-large codes collapse to 0, the same value as a missing code, so
            // the receiver cannot tell them apart.
            return 0;
        }
    }

    /**
     * Builds one payment entry. Payment form, term and account each go through their own
     * converter, and each comes out null when absent. Amounts, fees, discount, interest and card
     * transaction data are copied unchanged.
     */
    private static VendaRecebimentoSincRequest toRecebimento(VendaRecebimento rec) {
        // mapList can hand null elements to this converter, so the null check is required.
        if (rec == null) {
            return null;
        }
        // Through toConta, a payment can carry a full account with all its installments, so one
        // payment can make up most of the payload size.
        return VendaRecebimentoSincRequest.builder()
                .vendaRecebimentoUUID(rec.getVendaRecebimentoUUID())
                .vendaRecebimentoId(rec.getVendaRecebimentoId())
                .valorRecebido(rec.getValorRecebido())
                .vendaUnicoId(rec.getVendaUnicoId())
                .isCancelado(rec.getIsCancelado())
                .formaRecebimento(toForma(rec.getFormaRecebimento()))
                .valorRecebimento(rec.getValorRecebimento())
                .prazoRecebimento(toPrazo(rec.getPrazoRecebimento()))
                .isTipo(rec.getIsTipo())
                .numIndice(rec.getNumIndice())
                .valorTaxaCartao(rec.getValorTaxaCartao())
                .valorDesconto(rec.getValorDesconto())
                .valorJuros(rec.getValorJuros())
                .numeroTransacao(rec.getNumeroTransacao())
                .cnpjCredenciadora(rec.getCnpjCredenciadora())
                .binCartao(rec.getBinCartao())
                .ultimosDigitosCartao(rec.getUltimosDigitosCartao())
                .conta(toConta(rec.getConta()))
                .build();
    }

    /**
     * Only five attributes of the payment form are sent: id, the account-debit flag, card brand,
     * NFe code and cash register id. Any other data on the entity is dropped.
     */
    private static VendaRecebimentoFormaSincRequest toForma(FormaRecebimento forma) {
        // Payments without a form send formaRecebimento as null.
        if (forma == null) {
            return null;
        }
        return VendaRecebimentoFormaSincRequest.builder()
                .formaRecebimentoId(forma.getFormaRecebimentoId())
                .isDebitoConta(forma.getIsDebitoConta())
                .tBand(forma.gettBand())
                .codigoNfe(forma.getCodigoNfe())
                .cadastroCaixaId(forma.getCadastroCaixaId())
                .build();
    }

    /**
     * Only the term's id is sent. The receiver has to resolve the rest of the term from that id.
     */
    private static VendaRecebimentoPrazoSincRequest toPrazo(PrazoRecebimento prazo) {
        // Payments without a term send prazoRecebimento as null.
        if (prazo == null) {
            return null;
        }
        return VendaRecebimentoPrazoSincRequest.builder()
                .prazoRecebimentoId(prazo.getPrazoRecebimentoId())
                .build();
    }

    /**
     * Copies the account header (amount, number of installments, dates, ids, category and cost
     * centre). Its installments go through mapList.
     */
    private static VendaContaSincRequest toConta(Conta conta) {
        // Payments that did not create an account send conta as null.
        if (conta == null) {
            return null;
        }
        // numParcelas is copied from the entity and is not checked against the size of the
        // contaParcela list. The two values can differ if the entity's data disagree.
        return VendaContaSincRequest.builder()
                .cupom(conta.getCupom())
                .nomeRazaoSocial(conta.getNomeRazaoSocial())
                .dataEmissao(conta.getDataEmissao())
                .valor(conta.getValor())
                .numParcelas(conta.getNumParcelas())
                .contaUnicoId(conta.getContaUnicoId())
                .pessoaId(conta.getPessoaId())
                .registroUnicoId(conta.getRegistroUnicoId())
                .descricao(conta.getDescricao())
                .isTipo(conta.getIsTipo())
                .elevaUsuarioId(conta.getElevaUsuarioId())
                .dataCadastro(conta.getDataCadastro())
                .horaCadastro(conta.getHoraCadastro())
                .observacao(conta.getObservacao())
                .formaRecebimentoId(conta.getFormaRecebimentoId())
                .cadastroCaixaId(conta.getCadastroCaixaId())
                .prazoRecebimentoId(conta.getPrazoRecebimentoId())
                .valorJurosPrazo(conta.getValorJurosPrazo())
                .dataCompetencia(conta.getDataCompetencia())
                .tipoRegistro(conta.getTipoRegistro())
                .elevaEmpresaId(conta.getElevaEmpresaId())
                .isTipoParcelamento(conta.getIsTipoParcelamento())
                .cartaoCaixaId(conta.getCartaoCaixaId())
                .categoriaReceitaId(conta.getCategoriaReceitaId())
                .categoriaReceita(conta.getCategoriaReceita())
                .centroCustoId(conta.getCentroCustoId())
                .centroCusto(conta.getCentroCusto())
                .contaParcela(mapList(conta.getContaParcela(), VendaSincMapper::toContaParcela))
                .build();
    }

    /**
     * Copies each installment field directly, including its summary totals such as received,
     * overdue, today, future and cancelled amounts. No values are recalculated here.
     */
    private static VendaContaParcelaSincRequest toContaParcela(ContaParcela p) {
        // Null installments in the account's list stay null entries in the payload because of this
        // guard.
        if (p == null) {
            return null;
        }
        // Interest, fine and grace-period settings are copied as stored, so any late-payment
        // calculation is left to whoever consumes the payload.
        return VendaContaParcelaSincRequest.builder()
                .contaParcelaUnicoId(p.getContaParcelaUnicoId())
                .contaUnicoId(p.getContaUnicoId())
                .nomeRazaoSocial(p.getNomeRazaoSocial())
                .cpfCnpj(p.getCpfCnpj())
                .observacao(p.getObservacao())
                .operadoraId(p.getOperadoraId())
                .isTipo(p.getIsTipo())
                .pessoaId(p.getPessoaId())
                .boletoId(p.getBoletoId())
                .descricao(p.getDescricao())
                .categoria(p.getCategoria())
                .centroCusto(p.getCentroCusto())
                .documento(p.getDocumento())
                .parcela(p.getParcela())
                .dataVencimento(p.getDataVencimento())
                .totalDesconto(p.getTotalDesconto())
                .totalAcrescimo(p.getTotalAcrescimo())
                .dataEmissao(p.getDataEmissao())
                .isCompensado(p.getIsCompensado())
                .isCancelado(p.getIsCancelado())
                .valorParcela(p.getValorParcela())
                .totalParcela(p.getTotalParcela())
                .totalValorPago(p.getTotalValorPago())
                .totalJuros(p.getTotalJuros())
                .somaJuros(p.getSomaJuros())
                .valorSaldo(p.getValorSaldo())
                .valorPago(p.getValorPago())
                .valorTaxaOperacao(p.getValorTaxaOperacao())
                .valorJuros(p.getValorJuros())
                .valorJurosPago(p.getValorJurosPago())
                .valorDesconto(p.getValorDesconto())
                .valorDescontoPago(p.getValorDescontoPago())
                .formaRecebimentoId(p.getFormaRecebimentoId())
                .isSituacao(p.getIsSituacao())
                .formaRecebimento(p.getFormaRecebimento())
                .cadastroCaixaId(p.getCadastroCaixaId())
                .caixa(p.getCaixa())
                .categoriaId(p.getCategoriaId())
                .totalCategoriaCentroCusto(p.getTotalCategoriaCentroCusto())
                .centroCustoId(p.getCentroCustoId())
                .totalRecebido(p.getTotalRecebido())
                .totalVencido(p.getTotalVencido())
                .totalDia(p.getTotalDia())
                .totalFuturo(p.getTotalFuturo())
                .totalCancelado(p.getTotalCancelado())
                .numParcela(p.getNumParcela())
                .codBarras(p.getCodBarras())
                .prazoRecebimentoId(p.getPrazoRecebimentoId())
                .multaAtraso(p.getMultaAtraso())
                .jurosAtraso(p.getJurosAtraso())
                .carenciaMulta(p.getCarenciaMulta())
                .carenciaJuros(p.getCarenciaJuros())
                .dataCompetencia(p.getDataCompetencia())
                .cartaoCaixaId(p.getCartaoCaixaId())
                .isControleCredito(p.getIsControleCredito())
                .tipoRegistro(p.getTipoRegistro())
                .registroUnicoId(p.getRegistroUnicoId())
                .build();
    }

    /**
     * Copies a kit component: product and variant ids, quantity, unit and total values, stock
     * control, cancellation, item number, cost and sale price.
     */
    private static VendaProdutoKitSincRequest toKit(VendaProdutoKit kit) {
        // Null kit entries stay null in the resulting list, as with the other converters.
        if (kit == null) {
            return null;
        }
        return VendaProdutoKitSincRequest.builder()
                .produtoId(kit.getProdutoId())
                .produtoGradeId(kit.getProdutoGradeId())
                .quantidade(kit.getQuantidade())
                .valorUnitario(kit.getValorUnitario())
                .valorTotal(kit.getValorTotal())
                .isControleEstoque(kit.getIsControleEstoque())
                .produtoEstoqueId(kit.getProdutoEstoqueId())
                .isCancelado(kit.getIsCancelado())
                .numItem(kit.getNumItem())
                .precoCusto(kit.getPrecoCusto())
                .precoVenda(kit.getPrecoVenda())
                .build();
    }

    /**
     * Shared list adapter for items, payments, kit items and installments. It keeps source order,
     * and one output element is produced per input element.
     */
    private static <S, T> List<T> mapList(List<S> source, Function<S, T> mapper) {
        // Null and empty sources are treated the same way, so payload lists are present even when
        // there is no data.
        if (source == null || source.isEmpty()) {
            // Collections.emptyList returns a shared immutable list. Code that later tries to add
            // to this payload list will throw.
            return Collections.emptyList();
        }
        // Each element goes through the mapper, and nulls are preserved in place. For example, [a,
        // null, b] becomes [A, null, B], because every converter returns null for null input.
        return source.stream()
                .map(mapper)
                .collect(Collectors.toList());
    }
}
