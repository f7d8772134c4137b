/*
 * Holds one sale as a Lombok @Data bean: seller, customer and carrier, start and end dates, price
 * and tax totals, payments, items and kit items, plus a few helpers that derive values from them.
 * Every constructor creates placeholder cliente and transportador objects and fresh lists, so
 * helpers that read cliente or iterate itens work on a new instance. The derived values come from
 * the stored state: display date, digits-only document, minimum-price total, situation label and
 * the desonerated ICMS total. The barcode lookup is the one helper that queries ProdutoDAO.
 */
package br.com.solravo.velopdv.model;

import br.com.solravo.velopdv.dao.ProdutoDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.dfe.VendaNFCe;
import br.com.solravo.velopdv.util.UUIDUtil;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.Data;

@Data
public class Venda {

    /**
     * Filled by gerarUUID, which replaces any earlier value.
     */
    private UUID vendaUUID;

    private int vendaId;
    private int elevaEmpresaId;
    private int elevaUsuarioId;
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
     * These four totals have no initializer and stay null until set, unlike the zero-initialized
     * amounts around them.
     */
    private BigDecimal valorImpostoFederal;
    private BigDecimal valorImpostoEstadual;
    private BigDecimal valorImpostoMunicipal;
    private BigDecimal valorImpostoImportado;

    /**
     * With Lombok the getter is getVBC, which Jackson would map to "vbc"; each annotation here
     * pins the exact property name.
     */
    @JsonProperty("vBC")
    private BigDecimal vBC = BigDecimal.ZERO;
    @JsonProperty("vICMS")
    private BigDecimal vICMS = BigDecimal.ZERO;
    @JsonProperty("vBCST")
    private BigDecimal vBCST = BigDecimal.ZERO;
    @JsonProperty("vST")
    private BigDecimal vST = BigDecimal.ZERO;
    @JsonProperty("vICMSDeson")
    private BigDecimal vICMSDeson = BigDecimal.ZERO;

    @JsonProperty("vFCP")
    private BigDecimal vFCP = BigDecimal.ZERO;
    @JsonProperty("vFCPST")
    private BigDecimal vFCPST = BigDecimal.ZERO;
    @JsonProperty("vFCPSTRet")
    private BigDecimal vFCPSTRet = BigDecimal.ZERO;

    @JsonProperty("vSeg")
    private BigDecimal vSeg = BigDecimal.ZERO;

    @JsonProperty("vIpi")
    private BigDecimal vIpi = BigDecimal.ZERO;
    @JsonProperty("vIpiDevol")
    private BigDecimal vIpiDevol = BigDecimal.ZERO;

    @JsonProperty("vPis")
    private BigDecimal vPis = BigDecimal.ZERO;

    @JsonProperty("vCofins")
    private BigDecimal vCofins = BigDecimal.ZERO;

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

    private int indPres = 1;

    private int indIntermed = 0;

    private int intermediadorMarketplaceId = 0;

    private String CNPJIntermediador = "";

    private String identificadorIntermediador = "";

    private List<VendaRecebimento> recebimentos = new ArrayList<>();

    private List<VendaProduto> itens = new ArrayList<>();

    private List<VendaProdutoKit> itensKit = new ArrayList<>();

    /**
     * Not initialized, so it is null until a setter assigns it, unlike the other lists.
     */
    private List<Conta> contas;
    private VendaNFCe vendaNFCe;

    private List<String> prevendasId = new ArrayList<>();

    private String senhaEntrega;

    private boolean selecionado;

    private int isNfe;

    private int tpAmb;

    /**
     * Replaces the Lombok getter so callers get zero instead of null, for example after
     * setDescontoFinalizacao(null).
     */
    public BigDecimal getDescontoFinalizacao() {
        return this.descontoFinalizacao == null ? BigDecimal.ZERO : this.descontoFinalizacao;
    }

    /**
     * The vendedor field is left null here and in the next two constructors; only the
     * four-argument seller constructor creates it.
     */
    public Venda() {
        this.cliente = new Pessoa();
        this.transportador = new Pessoa();
        recebimentos = new ArrayList<>();
        itens = new ArrayList<>();
        itensKit = new ArrayList<>();
    }

    public Venda(String vendaUnicoId) {
        this.cliente = new Pessoa();
        this.transportador = new Pessoa();
        this.vendaUnicoId = vendaUnicoId;
        recebimentos = new ArrayList<>();
        itens = new ArrayList<>();
        itensKit = new ArrayList<>();
    }

    public Venda(String vendaUnicoId, String nomeRazaoSocial, int pessoaId, int isSituacao) {
        this.vendaUnicoId = vendaUnicoId;
        this.cliente = new Pessoa(pessoaId, nomeRazaoSocial);
        this.transportador = new Pessoa();
        this.isSituacao = isSituacao;
        recebimentos = new ArrayList<>();
        itens = new ArrayList<>();
        itensKit = new ArrayList<>();
    }

    public Venda(String vendaUnicoId, int elevaUsuarioVendedorId, String vendedor, int isCancelado) {
        this.vendaUnicoId = vendaUnicoId;
        this.elevaUsuarioVendedorId = elevaUsuarioVendedorId;
        this.vendedor = new Pessoa(vendedor);
        this.isCancelado = isCancelado;
        this.cliente = new Pessoa();
        this.transportador = new Pessoa();
        recebimentos = new ArrayList<>();
        itens = new ArrayList<>();
        itensKit = new ArrayList<>();
    }

    /**
     * Converts dataFim from the Global.gravaData pattern to the Global.formataData pattern; if
     * parsing fails for any reason, the stored text is returned unchanged.
     */
    public String dataFimExibicao() {
        try {
            return Global.formataData.format(Global.gravaData.parse(dataFim));
        } catch (Exception ex) {
            return dataFim;
        }
    }

    /**
     * Removes dots, hyphens and slashes, so "123.456.789-09" becomes "12345678909".
     */
    public String cpfCnpjXML() {
        return this.cliente.getCpfCnpj().replaceAll("\\.", "").replaceAll("-", "").replaceAll("/", "");
    }

    /**
     * Strips the same characters and treats more than 11 remaining characters as a company number:
     * an 11-digit CPF gives false, a 14-digit CNPJ gives true.
     */
    public boolean isCNPJNota() {
        return this.cliente.getCpfCnpj().replaceAll("\\.", "").replaceAll("-", "").replaceAll("/", "").length() > 11;
    }

    /**
     * Adds precoMinimo × quantidade for each item whose isCancelado is not 1; items 3 × 5.00 and 2
     * × 4.00, with the second cancelled, give 15.00.
     */
    public BigDecimal totalPrecoMinimoItens() {
        BigDecimal result = BigDecimal.ZERO;
        for (VendaProduto item : this.itens) {
            if (item.getIsCancelado() != 1) {
                result = result.add(item.getPrecoMinimo().multiply(item.getQuantidade()));
            }
        }

        return result;
    }

    /**
     * isSituacao 2 is refined by the NFC-e status: "0" gives contingency, "6000" gives SAT, and
     * any other status or a missing vendaNFCe gives plain NFC-e. Values other than 1, 2 and 3 fall
     * to the default, including 0, which an unset isSituacao holds.
     */
    public String descricaoSituacao() {
        switch (this.isSituacao) {
            case 1:
                return "Sem documento Fiscal";
            case 2:
                if (this.vendaNFCe != null) {
                    if (this.vendaNFCe.getCodStatus().equalsIgnoreCase("0")) {
                        return "NFC-e contingência";
                    } else if (this.vendaNFCe.getCodStatus().equalsIgnoreCase("6000")) {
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
     * A placeholder Pessoa without a positive pessoaId counts as no customer.
     */
    public boolean temClienteSelecionado() {
        return this.cliente != null && this.cliente.getPessoaId() > 0;
    }

    /**
     * Runs one ProdutoDAO query per item, in list order, and stops at the first item whose
     * barcodes match case-insensitively and whose isCancelado is 0. Returns that item's numItem
     * rather than its list position, or -1 when nothing matches.
     */
    public int retornaIndiceCodBarras(String codBarras) {
        for (int i = 0; i < itens.size(); i++) {
            List<String> lista = ProdutoDAO.listarCodBarrasCancelamento(itens.get(i).getProdutoId(), itens.get(i).getProdutoGradeId());
            for (int cb = 0; cb < lista.size(); cb++) {
                if (codBarras.equalsIgnoreCase(lista.get(cb).intern()) && itens.get(i).getIsCancelado() == 0) {
                    return itens.get(i).getNumItem();
                }
            }
        }
        return -1;
    }

    /**
     * Stores the new UUID before returning it, so the caller and the field hold the same value.
     */
    public UUID gerarUUID() {
        this.vendaUUID = UUIDUtil.gerarUUID();
        return this.vendaUUID;
    }

    /**
     * Resets to zero first so repeated calls do not double-count; items with a null value are
     * skipped. Call it after itens is filled, because setting items does not update this total.
     */
    public void calcularTotalICMSDesonerado() {
        this.vICMSDeson = BigDecimal.ZERO;
        for (VendaProduto item : this.itens) {
            if (item.getVICMSDeson() != null) {
                this.vICMSDeson = this.vICMSDeson.add(item.getVICMSDeson());
            }
        }
    }

}
