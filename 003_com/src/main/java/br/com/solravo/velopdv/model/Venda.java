/*
 * Holds everything known about one sale in memory: identifiers, the client, seller and carrier as
 * Pessoa objects, start, end and cancellation dates and times as strings, money totals as
 * BigDecimal, status codes, the item, kit and payment lists, and the attached NFC-e record. Most
 * members just store and return values. A few derive results: dataFimExibicao reformats the end
 * date through the shared Global formatters, cpfCnpjXML and isCNPJNota strip punctuation from the
 * client's document number, and totalPrecoMinimoItens sums minimum prices. descricaoSituacao turns
 * isSituacao and the NFC-e status into a label, and retornaIndiceCodBarras looks up barcodes
 * through ProdutoDAO.
 */
package br.com.solravo.velopdv.model;

import br.com.solravo.velopdv.dao.ProdutoDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.dfe.VendaNFCe;
import br.com.solravo.velopdv.util.UUIDUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Every constructor creates cliente and transportador and fresh recebimentos, itens and itensKit
 * lists, so callers can read or add to these right after construction without null checks;
 * vendedor is only built by the constructor that takes a seller name, and contas is never built
 * here.
 */
public class Venda {

    /**
     * Stays null until gerarUUID or setVendaUUID assigns it; no constructor sets it.
     */
    private UUID vendaUUID;
    private int vendaId;
    private int elevaEmpresaId;
    private int elevaUsuarioId;
    /**
     * Starts as an empty string unless a constructor that takes vendaUnicoId supplies one.
     */
    private String vendaUnicoId = "";
    private int elevaUsuarioVendedorId;
    private int elevaUsuarioCancelamentoId;
    private Pessoa vendedor;
    private Pessoa cliente;
    private Pessoa transportador;

    private String dataInicio = "";
    private String horaInicio = "";
    private String dataFim = "";
    private String horaFim = "";

    /**
     * These totals start at ZERO, but their setters store whatever is passed, null included, and
     * the getters return it unchanged except for descontoFinalizacao and acrescimoFinalizacao.
     */
    private BigDecimal valorTotalVenda = BigDecimal.ZERO;
    private BigDecimal valorProdutos = BigDecimal.ZERO;
    private BigDecimal valorTotalTributos = BigDecimal.ZERO;
    private BigDecimal descontoTotalVenda = BigDecimal.ZERO;
    private BigDecimal acrescimoTotalVenda = BigDecimal.ZERO;
    private BigDecimal descontoFinalizacao = BigDecimal.ZERO;
    private BigDecimal acrescimoFinalizacao = BigDecimal.ZERO;
    private BigDecimal descontoTabelaPreco = BigDecimal.ZERO;
    private BigDecimal freteTotalVenda = BigDecimal.ZERO;
    private int numeroItens;

    private int isCancelado;
    /**
     * Read by descricaoSituacao: 1, 2 and 3 select specific labels and any other value, including
     * the default 0, reads as not finalized.
     */
    private int isSituacao;
    private String motivoCancelamento = "";
    private String dataCancelamento;
    private String horaCancelamento;
    private boolean finalizado;
    private String situacao = "";
    private String status = "";
    private int codStatus = 0;
    private String observacao = "";
    private BigDecimal valorTroco = BigDecimal.ZERO;
    /**
     * The four tax values and percentualPreco have no initializer, so their getters return null
     * until a setter runs.
     */
    private BigDecimal valorImpostoFederal;
    private BigDecimal valorImpostoEstadual;
    private BigDecimal valorImpostoMunicipal;
    private BigDecimal valorImpostoImportado;
    private String listaVendedor;
    private String listaFormaRecebimento;
    private BigDecimal percentualPreco;
    private int isTipoTabelaPreco;
    private int produtoTabelaPrecoId;
    private String tabelaPreco = "";
    private int isTipoPreco;
    private String dhEmi;
    private String dhSaiEnt;
    private int finNfe;
    private String natOp;

    private String caixaAberturaUnicoId;
    private int isFaturado;

    private String operador;
    /**
     * indPres starts at 1 and indIntermed and intermediadorMarketplaceId at 0; the intermediary
     * CNPJ and identifier start as empty strings.
     */
    private int indPres = 1;
    private int indIntermed = 0;
    private int intermediadorMarketplaceId = 0;
    private String CNPJIntermediador = "";
    private String identificadorIntermediador = "";

    //LISTAS
    private List<VendaRecebimento> recebimentos = new ArrayList<>();
    private List<VendaProduto> itens = new ArrayList<>();
    private List<VendaProdutoKit> itensKit = new ArrayList<>();
    /**
     * No initializer and no constructor sets it, so getContas returns null until setContas is
     * called.
     */
    private List<Conta> contas;

    //NFC-e
    private VendaNFCe vendaNFCe;
    /**
     * Starts as an empty list, so callers can add ids without creating the list first.
     */
    private List<String> prevendasId = new ArrayList<>();
    private String senhaEntrega;
    private boolean selecionado;

    /**
     * Blank sale: cliente and transportador are empty Pessoa objects and vendaUnicoId keeps its
     * empty-string default.
     */
    public Venda() {
        this.cliente = new Pessoa();
        this.transportador = new Pessoa();
        this.recebimentos = new ArrayList<>();
        this.itens = new ArrayList<>();
        this.itensKit = new ArrayList<>();
    }

    /**
     * Same as the no-argument constructor but with the unique id already set.
     */
    public Venda(String vendaUnicoId) {
        this.cliente = new Pessoa();
        this.transportador = new Pessoa();
        this.vendaUnicoId = vendaUnicoId;
        this.recebimentos = new ArrayList<>();
        this.itens = new ArrayList<>();
        this.itensKit = new ArrayList<>();
    }

    /**
     * Builds the client from its id and name and keeps the given situation code; everything else
     * keeps its field defaults.
     */
    public Venda(String vendaUnicoId, String nomeRazaoSocial, int pessoaId, int isSituacao) {
        this.vendaUnicoId = vendaUnicoId;
        this.cliente = new Pessoa(pessoaId, nomeRazaoSocial);
        this.transportador = new Pessoa();
        this.isSituacao = isSituacao;
        this.recebimentos = new ArrayList<>();
        this.itens = new ArrayList<>();
        this.itensKit = new ArrayList<>();
    }

    /**
     * Wraps the seller name in a new Pessoa and stores the seller user id separately; the client
     * is left as an empty Pessoa.
     */
    public Venda(String vendaUnicoId, int elevaUsuarioVendedorId, String vendedor, int isCancelado) {
        this.vendaUnicoId = vendaUnicoId;
        this.elevaUsuarioVendedorId = elevaUsuarioVendedorId;
        this.vendedor = new Pessoa(vendedor);
        this.isCancelado = isCancelado;
        
        this.cliente = new Pessoa();
        this.transportador = new Pessoa();
        this.recebimentos = new ArrayList<>();
        this.itens = new ArrayList<>();
        this.itensKit = new ArrayList<>();
    }

    public int getVendaId() {
        return vendaId;
    }

    public void setVendaId(int vendaId) {
        this.vendaId = vendaId;
    }

    public BigDecimal getDescontoFinalizacao() {
        // A null stored through the setter reads back as ZERO, so sums using this getter do not
        // need their own null check.
        return (descontoFinalizacao == null ? BigDecimal.ZERO : descontoFinalizacao);
    }

    public void setDescontoFinalizacao(BigDecimal descontoFinalizacao) {
        this.descontoFinalizacao = descontoFinalizacao;
    }

    public int getNumeroItens() {
        return numeroItens;
    }

    public void setNumeroItens(int numeroItens) {
        this.numeroItens = numeroItens;
    }

    public String getDataInicio() {
        return dataInicio;
    }

    public void setDataInicio(String dataInicio) {
        this.dataInicio = dataInicio;
    }

    public String getHoraInicio() {
        return horaInicio;
    }

    public void setHoraInicio(String horaInicio) {
        this.horaInicio = horaInicio;
    }

    public String getDataFim() {
        return dataFim;
    }

    /**
     * Parses dataFim with Global.gravaData and writes it back with Global.formataData; if either
     * step throws, the stored text is returned unchanged instead of failing the caller.
     */
    public String dataFimExibicao() {
        try {
            return Global.formataData.format(Global.gravaData.parse(dataFim));
        } catch (Exception ex) {
            return dataFim;
        }
    }

    public void setDataFim(String dataFim) {
        this.dataFim = dataFim;
    }

    public String getHoraFim() {
        return horaFim;
    }

    public void setHoraFim(String horaFim) {
        this.horaFim = horaFim;
    }

    public BigDecimal getValorTotalVenda() {
        return valorTotalVenda;
    }

    public void setValorTotalVenda(BigDecimal valorTotalVenda) {
        this.valorTotalVenda = valorTotalVenda;
    }

    public BigDecimal getDescontoTotalVenda() {
        return descontoTotalVenda;
    }

    public void setDescontoTotalVenda(BigDecimal descontoTotalVenda) {
        this.descontoTotalVenda = descontoTotalVenda;
    }

    public BigDecimal getAcrescimoTotalVenda() {
        return acrescimoTotalVenda;
    }

    public void setAcrescimoTotalVenda(BigDecimal acrescimoTotalVenda) {
        this.acrescimoTotalVenda = acrescimoTotalVenda;
    }

    public Pessoa getVendedor() {
        return vendedor;
    }

    public void setVendedor(Pessoa vendedor) {
        this.vendedor = vendedor;
    }

    public int getElevaUsuarioVendedorId() {
        return elevaUsuarioVendedorId;
    }

    public void setElevaUsuarioVendedorId(int elevaUsuarioVendedorId) {
        this.elevaUsuarioVendedorId = elevaUsuarioVendedorId;
    }

    public List<VendaRecebimento> getRecebimentos() {
        return recebimentos;
    }

    public void setRecebimentos(List<VendaRecebimento> recebimentos) {
        this.recebimentos = recebimentos;
    }

    public String getVendaUnicoId() {
        return vendaUnicoId;
    }

    public void setVendaUnicoId(String vendaUnicoId) {
        this.vendaUnicoId = vendaUnicoId;
    }

    public VendaNFCe getVendaNFCe() {
        return vendaNFCe;
    }

    public void setVendaNFCe(VendaNFCe vendaNFCe) {
        this.vendaNFCe = vendaNFCe;
    }

    public int getIsCancelado() {
        return isCancelado;
    }

    public void setIsCancelado(int isCancelado) {
        this.isCancelado = isCancelado;
    }

    public int getIsSituacao() {
        return isSituacao;
    }

    public void setIsSituacao(int isSituacao) {
        this.isSituacao = isSituacao;
    }

    public List<VendaProduto> getItens() {
        return itens;
    }

    public void setItens(List<VendaProduto> itens) {
        this.itens = itens;
    }

    public int getElevaEmpresaId() {
        return elevaEmpresaId;
    }

    public void setElevaEmpresaId(int elevaEmpresaId) {
        this.elevaEmpresaId = elevaEmpresaId;
    }

    public int getElevaUsuarioId() {
        return elevaUsuarioId;
    }

    public void setElevaUsuarioId(int elevaUsuarioId) {
        this.elevaUsuarioId = elevaUsuarioId;
    }

    public String getMotivoCancelamento() {
        return motivoCancelamento;
    }

    public void setMotivoCancelamento(String motivoCancelamento) {
        this.motivoCancelamento = motivoCancelamento;
    }

    public boolean isFinalizado() {
        return finalizado;
    }

    public void setFinalizado(boolean finalizado) {
        this.finalizado = finalizado;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public BigDecimal getValorTroco() {
        return valorTroco;
    }

    public void setValorTroco(BigDecimal valorTroco) {
        this.valorTroco = valorTroco;
    }

    public BigDecimal getPercentualPreco() {
        return percentualPreco;
    }

    public void setPercentualPreco(BigDecimal percentualPreco) {
        this.percentualPreco = percentualPreco;
    }

    public int getIsTipoTabelaPreco() {
        return isTipoTabelaPreco;
    }

    public void setIsTipoTabelaPreco(int isTipoTabelaPreco) {
        this.isTipoTabelaPreco = isTipoTabelaPreco;
    }

    public int getProdutoTabelaPrecoId() {
        return produtoTabelaPrecoId;
    }

    public void setProdutoTabelaPrecoId(int produtoTabelaPrecoId) {
        this.produtoTabelaPrecoId = produtoTabelaPrecoId;
    }

    public String getTabelaPreco() {
        return tabelaPreco;
    }

    public void setTabelaPreco(String tabelaPreco) {
        this.tabelaPreco = tabelaPreco;
    }

    public int getIsTipoPreco() {
        return isTipoPreco;
    }

    public BigDecimal getDescontoTabelaPreco() {
        return descontoTabelaPreco;
    }

    public void setDescontoTabelaPreco(BigDecimal descontoTabelaPreco) {
        this.descontoTabelaPreco = descontoTabelaPreco;
    }

    public void setIsTipoPreco(int isTipoPreco) {
        this.isTipoPreco = isTipoPreco;
    }

    public BigDecimal getValorImpostoFederal() {
        return valorImpostoFederal;
    }

    public void setValorImpostoFederal(BigDecimal valorImpostoFederal) {
        this.valorImpostoFederal = valorImpostoFederal;
    }

    public BigDecimal getValorImpostoEstadual() {
        return valorImpostoEstadual;
    }

    public void setValorImpostoEstadual(BigDecimal valorImpostoEstadual) {
        this.valorImpostoEstadual = valorImpostoEstadual;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getCodStatus() {
        return codStatus;
    }

    public void setCodStatus(int codStatus) {
        this.codStatus = codStatus;
    }

    public BigDecimal getAcrescimoFinalizacao() {
        // Like getDescontoFinalizacao, a null stored value reads back as ZERO.
        return (acrescimoFinalizacao == null ? BigDecimal.ZERO : acrescimoFinalizacao);
    }

    public void setAcrescimoFinalizacao(BigDecimal acrescimoFinalizacao) {
        this.acrescimoFinalizacao = acrescimoFinalizacao;
    }

    public BigDecimal getValorImpostoMunicipal() {
        return valorImpostoMunicipal;
    }

    public void setValorImpostoMunicipal(BigDecimal valorImpostoMunicipal) {
        this.valorImpostoMunicipal = valorImpostoMunicipal;
    }

    public BigDecimal getValorImpostoImportado() {
        return valorImpostoImportado;
    }

    public void setValorImpostoImportado(BigDecimal valorImpostoImportado) {
        this.valorImpostoImportado = valorImpostoImportado;
    }

    public Pessoa getCliente() {
        return cliente;
    }

    public void setCliente(Pessoa cliente) {
        this.cliente = cliente;
    }

    public BigDecimal getValorProdutos() {
        return valorProdutos;
    }

    public void setValorProdutos(BigDecimal valorProdutos) {
        this.valorProdutos = valorProdutos;
    }

    public BigDecimal getValorTotalTributos() {
        return valorTotalTributos;
    }

    public void setValorTotalTributos(BigDecimal valorTotalTributos) {
        this.valorTotalTributos = valorTotalTributos;
    }

    public String getDhEmi() {
        return dhEmi;
    }

    public void setDhEmi(String dhEmi) {
        this.dhEmi = dhEmi;
    }

    public String getDhSaiEnt() {
        return dhSaiEnt;
    }

    public void setDhSaiEnt(String dhSaiEnt) {
        this.dhSaiEnt = dhSaiEnt;
    }

    public int getFinNfe() {
        return finNfe;
    }

    public void setFinNfe(int finNfe) {
        this.finNfe = finNfe;
    }

    public String getNatOp() {
        return natOp;
    }

    public void setNatOp(String natOp) {
        this.natOp = natOp;
    }

    public String getCaixaAberturaUnicoId() {
        return caixaAberturaUnicoId;
    }

    public void setCaixaAberturaUnicoId(String caixaAberturaUnicoId) {
        this.caixaAberturaUnicoId = caixaAberturaUnicoId;
    }

    public int getIsFaturado() {
        return isFaturado;
    }

    public void setIsFaturado(int isFaturado) {
        this.isFaturado = isFaturado;
    }

    public List<Conta> getContas() {
        return contas;
    }

    public void setContas(List<Conta> contas) {
        this.contas = contas;
    }

    public int getElevaUsuarioCancelamentoId() {
        return elevaUsuarioCancelamentoId;
    }

    public void setElevaUsuarioCancelamentoId(int elevaUsuarioCancelamentoId) {
        this.elevaUsuarioCancelamentoId = elevaUsuarioCancelamentoId;
    }

    public String getDataCancelamento() {
        return dataCancelamento;
    }

    public void setDataCancelamento(String dataCancelamento) {
        this.dataCancelamento = dataCancelamento;
    }

    public String getHoraCancelamento() {
        return horaCancelamento;
    }

    public void setHoraCancelamento(String horaCancelamento) {
        this.horaCancelamento = horaCancelamento;
    }

    public BigDecimal getFreteTotalVenda() {
        return freteTotalVenda;
    }

    public void setFreteTotalVenda(BigDecimal freteTotalVenda) {
        this.freteTotalVenda = freteTotalVenda;
    }

    public List<String> getPrevendasId() {
        return prevendasId;
    }

    public void setPrevendasId(List<String> prevendasId) {
        this.prevendasId = prevendasId;
    }

    public List<VendaProdutoKit> getItensKit() {
        return itensKit;
    }

    public void setItensKit(List<VendaProdutoKit> itensKit) {
        this.itensKit = itensKit;
    }

    public String getOperador() {
        return operador;
    }

    public void setOperador(String operador) {
        this.operador = operador;
    }

    public int getIndPres() {
        return indPres;
    }

    public void setIndPres(int indPres) {
        this.indPres = indPres;
    }

    public int getIndIntermed() {
        return indIntermed;
    }

    public void setIndIntermed(int indIntermed) {
        this.indIntermed = indIntermed;
    }

    public int getIntermediadorMarketplaceId() {
        return intermediadorMarketplaceId;
    }

    public void setIntermediadorMarketplaceId(int intermediadorMarketplaceId) {
        this.intermediadorMarketplaceId = intermediadorMarketplaceId;
    }

    public String getCNPJIntermediador() {
        return CNPJIntermediador;
    }

    public void setCNPJIntermediador(String CNPJIntermediador) {
        this.CNPJIntermediador = CNPJIntermediador;
    }

    public String getIdentificadorIntermediador() {
        return identificadorIntermediador;
    }

    public void setIdentificadorIntermediador(String identificadorIntermediador) {
        this.identificadorIntermediador = identificadorIntermediador;
    }

    public Pessoa getTransportador() {
        return transportador;
    }

    public void setTransportador(Pessoa transportador) {
        this.transportador = transportador;
    }

    public String getListaVendedor() {
        return listaVendedor;
    }

    public void setListaVendedor(String listaVendedor) {
        this.listaVendedor = listaVendedor;
    }

    public String getListaFormaRecebimento() {
        return listaFormaRecebimento;
    }

    public void setListaFormaRecebimento(String listaFormaRecebimento) {
        this.listaFormaRecebimento = listaFormaRecebimento;
    }

    /**
     * Removes every dot, hyphen and slash from the client's document number, leaving the other
     * characters as they are; for example "123.456.789-09" becomes "12345678909". It needs a
     * non-null cliente; the constructors set one, but setCliente can replace it.
     */
    public String cpfCnpjXML() {
        return cliente.getCpfCnpj().replaceAll("\\.", "").replaceAll("-", "").replaceAll("/", "");
    }

    /**
     * Strips the same punctuation as cpfCnpjXML and reports true when more than 11 characters
     * remain. An 11-digit CPF such as "123.456.789-09" gives false, and a 14-digit CNPJ such as
     * "12.345.678/0001-90" gives true.
     */
    public boolean isCNPJNota() {
        return cliente.getCpfCnpj().replaceAll("\\.", "").replaceAll("-", "").replaceAll("/", "").length() > 11;
    }

    public UUID getVendaUUID() {
        return vendaUUID;
    }

    public void setVendaUUID(UUID vendaUUID) {
        this.vendaUUID = vendaUUID;
    }

    /**
     * Cria uma nova instância de {@link UUID}
     *
     * @return UUID criado.
     */
    public UUID gerarUUID() {
        // Assigns the new UUID to vendaUUID and returns the same object, so any earlier id is
        // replaced on each call.
        return this.vendaUUID = UUIDUtil.gerarUUID();
    }

    public String getSenhaEntrega() {
        return senhaEntrega;
    }

    public void setSenhaEntrega(String senhaEntrega) {
        this.senhaEntrega = senhaEntrega;
    }

    /**
     * Adds precoMinimo times quantidade for each item whose isCancelado is not 1, so any other
     * flag value is counted. For example, items of 2.50 × 3 and 4.00 × 1 with the second cancelled
     * give 7.50; an empty item list gives ZERO.
     */
    public BigDecimal totalPrecoMinimoItens() {
        BigDecimal result = BigDecimal.ZERO;

        for (VendaProduto item : itens) {
            if (item.getIsCancelado() != 1) {
                result = result.add(item.getPrecoMinimo().multiply(item.getQuantidade()));
            }
        }

        return result;
    }

    public String descricaoSituacao() {
        // Code 2 is refined by the attached NFC-e: status "0" gives the contingency label, "6000"
        // gives SAT, and a missing vendaNFCe or any other status gives plain NFC-e.
        switch (isSituacao) {
            case 1:
                return "Sem documento Fiscal";
            case 2:
                // DESCOBRIR SE É NFC-e ou SAT
                if (vendaNFCe != null) {
                    if (vendaNFCe.getCodStatus().equalsIgnoreCase("0")) {
                        return "NFC-e contingência";
                    } else if (vendaNFCe.getCodStatus().equalsIgnoreCase("6000")) {
                        return "SAT";
                    }
                }
                return "NFC-e";
            case 3:
                return "NF-e";
            default:
                return "Não finalizada";
        }
    }

    /**
     * True only when a client object exists and its id is positive; a client id of 0 or below
     * counts as none.
     */
    public boolean temClienteSelecionado() {
        return (cliente != null && cliente.getPessoaId() > 0);
    }

    /**
     * Walks the items in list order and, for each one, fetches all its barcodes from ProdutoDAO by
     * product and grade id, so a sale with n items runs up to n lookups. codBarras must be
     * non-null. It returns the item's numItem, not its position in the list, for the first barcode
     * match, compared ignoring case, on an item whose isCancelado is exactly 0; it returns -1 when
     * nothing matches.
     */
    public int retornaIndiceCodBarras(String codBarras) {
        for (int i = 0; i < itens.size(); i++) {

            List<String> lista = ProdutoDAO.listarCodBarrasCancelamento(itens.get(i).getProdutoId(), itens.get(i).getProdutoGradeId());

            for (int cb = 0; cb < lista.size(); cb++) {
                // The cancellation check runs only after a barcode matches, so cancelled items are
                // still queried and skipped here, and the search goes on to later items carrying
                // the same barcode.
                if (codBarras.equalsIgnoreCase(lista.get(cb).intern()) && itens.get(i).getIsCancelado() == 0) {
                    return itens.get(i).getNumItem();
                }
            }
        }
        return -1;
    }

    public boolean isSelecionado() {
        return selecionado;
    }

    public void setSelecionado(boolean selecionado) {
        this.selecionado = selecionado;
    }

    /**
     * Flips the selection flag on each call, so two calls leave it as it was.
     */
    public void isSelecionadoAction() {
        this.selecionado = !selecionado;
    }

}
