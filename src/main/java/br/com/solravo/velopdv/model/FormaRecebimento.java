/*
 * Holds one payment-receipt method and all its settings: integer flags, penalty and interest
 * values, card and POS data, and a list of payment terms. It also links to nested card and boleto
 * methods and to a list of VeloSmartPayPOS entries. Every constructor sets the terms list; when
 * none is supplied, the list starts with a single PrazoRecebimento(1, "A Vista"). Callers pick the
 * constructor that matches the columns they hold and set the rest with setters. verificaFPTEF
 * matches the method against a card modality and brand code. toString gives the ordem-and-name
 * label.
 */
package br.com.solravo.velopdv.model;

import br.com.solravo.velopdv.pos.velosmartpay.model.VeloSmartPayPOS;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Lombok builds equals and hashCode from every non-static, non-transient field, including the
 * terms, nested and POS lists. Two instances are equal only when all of these match, and nested
 * FormaRecebimento lists are compared recursively. Changing any field also changes the hash, so an
 * instance must not be mutated while it is a key in a HashMap or held in a HashSet.
 */
@EqualsAndHashCode
public class FormaRecebimento implements Serializable {

    /**
     * Most fields that follow use int rather than boolean for their is-style flags, so a flag that
     * is never set reads as 0.
     */
    private int formaRecebimentoId;
    private String formaRecebimento;
    private int isPdvOnline;
    private int isPdv;
    private int isNota;
    private String codigoNfe;
    private int isPermiteTroco;
    private BigDecimal valorMinimo;
    private int ordem;
    private BigDecimal multaAtraso;
    private BigDecimal jurosAtraso;
    private String vencimentoCartao;
    private int carenciaMulta;
    private int carenciaJuros;
    private int operadoraId;
    private int isOperadora; // para saber se eh uma operadora (cartao)
    private int creditoEm;
    private BigDecimal taxaOperacao;
    private int isRecebimento;
    private int isPagamento;
    private int isQuitarParcela;
    /**
     * Card brand code compared case-insensitively by verificaFPTEF. Only the long constructor with
     * taxaOperacao defaults it, to "99" when it is null or empty. Everywhere else it stays null
     * until settBand is called.
     */
    private String tBand;
    private int cadastroCaixaId;
    private String caixa;
    private int tipoCartao;
    private int isBoleto;
    private int isCompensado;
    private int isPIX;
    private int isControleCredito;
    private int isDebitoConta;
    /**
     * The explicit 0 initializers here and on isGiftCard, exigeCliente and adquirentePOS match the
     * int default. They run before any constructor body, so the four-argument constructor can
     * still overwrite isTEF.
     */
    private int isTEF = 0;
    private String bin;
    private String embosso;
    private int isGiftCard = 0;
    private int exigeCliente = 0;
    private int adquirentePOS = 0;
    private String numeroSeriePOS;
    private String cnpjIntegradora;

    /**
     * Every constructor fills this list, so after construction it is never null unless a caller
     * passes null to setPrazos.
     */
    private List<PrazoRecebimento> prazos;
    /**
     * Nested methods of the same type, used for the card and boleto variants. Constructors store
     * these lists by reference, and the copy constructor shares them with its source.
     */
    private List<FormaRecebimento> formaRecebimentoCartao;
    private List<FormaRecebimento> formaRecebimentoBoleto;

    /**
     * Set only through setListaPOS or the copy constructor; every other constructor leaves it
     * null.
     */
    private List<VeloSmartPayPOS> listaPOS;
    
    /**
     * Lombok generates getIsSolicitarNSU and setIsSolicitarNSU for this field. The hand-written
     * getIsSolicitarNSUVenda and setIsSolicitarNSUVenda further down read and write the same
     * field, so either pair works.
     */
    @Getter
    @Setter
    private int isSolicitarNSU;
    

    /**
     * Leaves every other field at its default and seeds the terms with one cash-on-delivery entry.
     * The double-brace initializer creates an anonymous ArrayList subclass holding that entry, and
     * the list can still be changed afterwards.
     */
    public FormaRecebimento() {
        prazos = new ArrayList<PrazoRecebimento>() {
            {
                add(new PrazoRecebimento(1, "A Vista"));
            }
        };
    }

    public FormaRecebimento(String formaRecebimento) {
        this.formaRecebimento = formaRecebimento;
        prazos = new ArrayList<PrazoRecebimento>() {
            {
                add(new PrazoRecebimento(1, "A Vista"));
            }
        };
    }

    /**
     * Builds a copy from fp field by field and throws NullPointerException if fp is null. The
     * terms, card, boleto and POS lists are shared with fp, not duplicated, so adding or removing
     * an entry through either object shows in both. bin and embosso are not copied and stay null.
     */
    public FormaRecebimento(FormaRecebimento fp) {
        this.formaRecebimentoId = fp.getFormaRecebimentoId();
        this.formaRecebimento = fp.getFormaRecebimento();
        this.isPdvOnline = fp.getIsPdvOnline();
        this.isPdv = fp.getIsPdv();
        this.isNota = fp.getIsNota();
        this.codigoNfe = fp.getCodigoNfe();
        this.isPermiteTroco = fp.getIsPermiteTroco();
        this.valorMinimo = fp.getValorMinimo();
        this.ordem = fp.getOrdem();
        this.multaAtraso = fp.getMultaAtraso();
        this.jurosAtraso = fp.getJurosAtraso();
        this.vencimentoCartao = fp.getVencimentoCartao();
        this.carenciaMulta = fp.getCarenciaMulta();
        this.carenciaJuros = fp.getCarenciaJuros();
        this.operadoraId = fp.getOperadoraId();
        this.isOperadora = fp.getIsOperadora();
        this.creditoEm = fp.getCreditoEm();
        this.taxaOperacao = fp.getTaxaOperacao();
        this.isRecebimento = fp.getIsRecebimento();
        this.isPagamento = fp.getIsPagamento();
        this.isQuitarParcela = fp.getIsQuitarParcela();
        this.tBand = fp.gettBand();
        this.cadastroCaixaId = fp.getCadastroCaixaId();
        this.caixa = fp.getCaixa();
        this.tipoCartao = fp.getTipoCartao();
        this.isBoleto = fp.getIsBoleto();
        this.isCompensado = fp.getIsCompensado();
        // A source with null terms gets a fresh default list instead. This keeps the rule that
        // prazos is non-null after construction.
        this.prazos = fp.getPrazos() == null ? new ArrayList<PrazoRecebimento>() {
            {
                add(new PrazoRecebimento(1, "A Vista"));
            }
        } : fp.getPrazos();
        this.formaRecebimentoCartao = fp.getFormaRecebimentoCartao();
        this.formaRecebimentoBoleto = fp.getFormaRecebimentoBoleto();
        this.exigeCliente = fp.getExigeCliente();
        this.isPIX = fp.getIsPIX();
        this.isControleCredito = fp.getIsControleCredito();
        this.isDebitoConta = fp.getIsDebitoConta();
        this.isTEF = fp.getIsTEF();
        this.adquirentePOS = fp.getAdquirentePOS();
        this.numeroSeriePOS = fp.getNumeroSeriePOS();
        this.listaPOS = fp.getListaPOS();
        this.isGiftCard = fp.getIsGiftCard();
        // Copies the NSU flag through the Venda-named getter, which returns the same field as the
        // Lombok getter.
        this.isSolicitarNSU = fp.getIsSolicitarNSUVenda();
        this.cnpjIntegradora = fp.getCnpjIntegradora();
    }

    /**
     * Constructor for the flags and fields read by the point-of-sale side. Penalty, card and POS
     * fields keep their defaults.
     */
    public FormaRecebimento(int formaRecebimentoId, String formaRecebimento, int isPdvOnline, int isPdv, int isNota,
            String codigoNfe, int isPermiteTroco, BigDecimal valorMinimo) {
        this.formaRecebimentoId = formaRecebimentoId;
        this.formaRecebimento = formaRecebimento;
        this.isPdvOnline = isPdvOnline;
        this.isPdv = isPdv;
        this.isNota = isNota;
        this.codigoNfe = codigoNfe;
        this.isPermiteTroco = isPermiteTroco;
        this.valorMinimo = valorMinimo;
        this.prazos = new ArrayList<PrazoRecebimento>() {
            {
                add(new PrazoRecebimento(1, "A Vista"));
            }
        };
    }

    public FormaRecebimento(int formaRecebimentoId, String formaRecebimento) {
        this.formaRecebimentoId = formaRecebimentoId;
        this.formaRecebimento = formaRecebimento;
        this.prazos = new ArrayList<PrazoRecebimento>() {
            {
                add(new PrazoRecebimento(1, "A Vista"));
            }
        };
    }

    public FormaRecebimento(int formaRecebimentoId, String formaRecebimento, int ordem, int isTEF) {
        this.formaRecebimentoId = formaRecebimentoId;
        this.formaRecebimento = formaRecebimento;
        this.ordem = ordem;
        this.isTEF = isTEF;
        this.prazos = new ArrayList<PrazoRecebimento>() {
            {
                add(new PrazoRecebimento(1, "A Vista"));
            }
        };
    }

    public FormaRecebimento(int formaRecebimentoId, String formaRecebimento, int ordem) {
        this.formaRecebimentoId = formaRecebimentoId;
        this.formaRecebimento = formaRecebimento;
        this.ordem = ordem;
        this.prazos = new ArrayList<PrazoRecebimento>() {
            {
                add(new PrazoRecebimento(1, "A Vista"));
            }
        };
    }

    public FormaRecebimento(int formaRecebimentoId, String formaRecebimento, String codigoNfe) {
        this.formaRecebimentoId = formaRecebimentoId;
        this.formaRecebimento = formaRecebimento;
        this.codigoNfe = codigoNfe;
        this.prazos = new ArrayList<PrazoRecebimento>() {
            {
                add(new PrazoRecebimento(1, "A Vista"));
            }
        };
    }

    /**
     * Constructor for the card-linked setup: operator, card type, account-debit flag and
     * cash-register id, plus the NFe code. isOperadora and the brand code are not set here.
     */
    public FormaRecebimento(int formaRecebimentoId, String formaRecebimento, String codigoNfe, int operadoraId,
            int tipoCartao, int isDebitoConta, int cadastroCaixaId) {
        this.formaRecebimentoId = formaRecebimentoId;
        this.formaRecebimento = formaRecebimento;
        this.codigoNfe = codigoNfe;
        this.operadoraId = operadoraId;
        this.tipoCartao = tipoCartao;
        this.isDebitoConta = isDebitoConta;
        this.cadastroCaixaId = cadastroCaixaId;
        this.prazos = new ArrayList<PrazoRecebimento>() {
            {
                add(new PrazoRecebimento(1, "A Vista"));
            }
        };
    }

    /**
     * Constructor for the operator setup, including the nested card and boleto lists. A null
     * prazoRecebimento is replaced with the default single-entry list; a non-null list is stored
     * by reference.
     */
    public FormaRecebimento(int formaRecebimentoId, String formaRecebimento, int operadoraId, int isOperadora,
            int carenciaJuros, int carenciaMulta, BigDecimal multaAtraso, BigDecimal jurosAtraso,
            List<PrazoRecebimento> prazoRecebimento, List<FormaRecebimento> formaRecebimentoCartao,
            List<FormaRecebimento> formaRecebimentoBoleto) {
        this.formaRecebimentoId = formaRecebimentoId;
        this.formaRecebimento = formaRecebimento;
        this.operadoraId = operadoraId;
        this.carenciaJuros = carenciaJuros;
        this.carenciaMulta = carenciaMulta;
        this.multaAtraso = multaAtraso;
        this.jurosAtraso = jurosAtraso;
        this.isOperadora = isOperadora;
        this.prazos = prazoRecebimento == null ? new ArrayList<PrazoRecebimento>() {
            {
                add(new PrazoRecebimento(1, "A Vista"));
            }
        } : prazoRecebimento;
        this.formaRecebimentoCartao = formaRecebimentoCartao;
        this.formaRecebimentoBoleto = formaRecebimentoBoleto;
    }

    /**
     * Constructor for the financial setup. The acao argument is not stored in any field, and
     * isPagamento keeps its default.
     */
    public FormaRecebimento(int formaRecebimentoId, String formaRecebimento, int isRecebimento, BigDecimal taxaOperacao,
            int creditoEm, String tBand, int isQuitarParcela, int tipoCartao, int acao,
            List<PrazoRecebimento> prazoRecebimento, int operadoraId, int cadastroCaixaId, String caixa,
            int carenciaJuros, int carenciaMulta, BigDecimal multaAtraso, BigDecimal jurosAtraso) {
        this.formaRecebimentoId = formaRecebimentoId;
        this.formaRecebimento = formaRecebimento;
        this.isRecebimento = isRecebimento;
        this.taxaOperacao = taxaOperacao;
        this.creditoEm = creditoEm;
        // Normalizes the brand code. For example, null or "" becomes "99", and "01" is kept as
        // "01". This makes verificaFPTEF safe to call on instances built here.
        this.tBand = tBand == null || tBand.equalsIgnoreCase("") ? "99" : tBand;
        this.isQuitarParcela = isQuitarParcela;
        this.tipoCartao = tipoCartao;

        this.prazos = prazoRecebimento == null ? new ArrayList<PrazoRecebimento>() {
            {
                add(new PrazoRecebimento(1, "A Vista"));
            }
        } : prazoRecebimento;

        this.operadoraId = operadoraId;
        this.cadastroCaixaId = cadastroCaixaId;
        this.caixa = caixa;
        this.carenciaJuros = carenciaJuros;
        this.carenciaMulta = carenciaMulta;
        this.multaAtraso = multaAtraso;
        this.jurosAtraso = jurosAtraso;
    }

    public int getFormaRecebimentoId() {
        return formaRecebimentoId;
    }

    public void setFormaRecebimentoId(int formaRecebimentoId) {
        this.formaRecebimentoId = formaRecebimentoId;
    }

    public String getFormaRecebimento() {
        return formaRecebimento;
    }

    public void setFormaRecebimento(String formaRecebimento) {
        this.formaRecebimento = formaRecebimento;
    }

    public int getIsPdvOnline() {
        return isPdvOnline;
    }

    public void setIsPdvOnline(int isPdvOnline) {
        this.isPdvOnline = isPdvOnline;
    }

    public int getIsPdv() {
        return isPdv;
    }

    public void setIsPdv(int isPdv) {
        this.isPdv = isPdv;
    }

    public int getIsNota() {
        return isNota;
    }

    public void setIsNota(int isNota) {
        this.isNota = isNota;
    }

    public String getCodigoNfe() {
        return codigoNfe;
    }

    public void setCodigoNfe(String codigoNfe) {
        this.codigoNfe = codigoNfe;
    }

    public int getIsPermiteTroco() {
        return isPermiteTroco;
    }

    public void setIsPermiteTroco(int isPermiteTroco) {
        this.isPermiteTroco = isPermiteTroco;
    }

    public BigDecimal getValorMinimo() {
        return valorMinimo;
    }

    public void setValorMinimo(BigDecimal valorMinimo) {
        this.valorMinimo = valorMinimo;
    }

    public int getOrdem() {
        return ordem;
    }

    public void setOrdem(int ordem) {
        this.ordem = ordem;
    }

    public List<PrazoRecebimento> getPrazos() {
        return prazos;
    }

    /**
     * Stores the list by reference without a null check. Unlike the constructors, it does not fall
     * back to the default terms, so passing null here breaks the non-null guarantee.
     */
    public void setPrazos(List<PrazoRecebimento> prazos) {
        this.prazos = prazos;
    }

    /**
     * Discards whatever terms were held and replaces them with a new list holding only
     * PrazoRecebimento(1, "A Vista"). Callers that need to keep existing terms must copy them
     * first.
     */
    public void criaPrazoAVista() {
        this.prazos = new ArrayList<PrazoRecebimento>() {
            {
                add(new PrazoRecebimento(1, "A Vista"));
            }
        };
    }

    public List<FormaRecebimento> getFormaRecebimentoCartao() {
        return formaRecebimentoCartao;
    }

    public void setFormaRecebimentoCartao(List<FormaRecebimento> formaRecebimentoCartao) {
        this.formaRecebimentoCartao = formaRecebimentoCartao;
    }

    public List<FormaRecebimento> getFormaRecebimentoBoleto() {
        return formaRecebimentoBoleto;
    }

    public void setFormaRecebimentoBoleto(List<FormaRecebimento> formaRecebimentoBoleto) {
        this.formaRecebimentoBoleto = formaRecebimentoBoleto;
    }

    public BigDecimal getMultaAtraso() {
        return multaAtraso;
    }

    public void setMultaAtraso(BigDecimal multaAtraso) {
        this.multaAtraso = multaAtraso;
    }

    public BigDecimal getJurosAtraso() {
        return jurosAtraso;
    }

    public void setJurosAtraso(BigDecimal jurosAtraso) {
        this.jurosAtraso = jurosAtraso;
    }

    public String getVencimentoCartao() {
        return vencimentoCartao;
    }

    public void setVencimentoCartao(String vencimentoCartao) {
        this.vencimentoCartao = vencimentoCartao;
    }

    public int getCarenciaMulta() {
        return carenciaMulta;
    }

    public void setCarenciaMulta(int carenciaMulta) {
        this.carenciaMulta = carenciaMulta;
    }

    public int getCarenciaJuros() {
        return carenciaJuros;
    }

    public void setCarenciaJuros(int carenciaJuros) {
        this.carenciaJuros = carenciaJuros;
    }

    public int getOperadoraId() {
        return operadoraId;
    }

    public void setOperadoraId(int operadoraId) {
        this.operadoraId = operadoraId;
    }

    public int getIsOperadora() {
        return isOperadora;
    }

    public void setIsOperadora(int isOperadora) {
        this.isOperadora = isOperadora;
    }

    public int getCreditoEm() {
        return creditoEm;
    }

    public void setCreditoEm(int creditoEm) {
        this.creditoEm = creditoEm;
    }

    public BigDecimal getTaxaOperacao() {
        return taxaOperacao;
    }

    public void setTaxaOperacao(BigDecimal taxaOperacao) {
        this.taxaOperacao = taxaOperacao;
    }

    public int getIsRecebimento() {
        return isRecebimento;
    }

    public void setIsRecebimento(int isRecebimento) {
        this.isRecebimento = isRecebimento;
    }

    public int getIsPagamento() {
        return isPagamento;
    }

    public void setIsPagamento(int isPagamento) {
        this.isPagamento = isPagamento;
    }

    public int getIsQuitarParcela() {
        return isQuitarParcela;
    }

    public void setIsQuitarParcela(int isQuitarParcela) {
        this.isQuitarParcela = isQuitarParcela;
    }

    /**
     * The lowercase t after get matches the field name tBand. The copy constructor relies on this
     * accessor.
     */
    public String gettBand() {
        return tBand;
    }

    public void settBand(String tBand) {
        this.tBand = tBand;
    }

    public int getCadastroCaixaId() {
        return cadastroCaixaId;
    }

    public void setCadastroCaixaId(int cadastroCaixaId) {
        this.cadastroCaixaId = cadastroCaixaId;
    }

    public String getCaixa() {
        return caixa;
    }

    public void setCaixa(String caixa) {
        this.caixa = caixa;
    }

    public int getTipoCartao() {
        return tipoCartao;
    }

    public void setTipoCartao(int tipoCartao) {
        this.tipoCartao = tipoCartao;
    }

    public int getIsBoleto() {
        return isBoleto;
    }

    public void setIsBoleto(int isBoleto) {
        this.isBoleto = isBoleto;
    }

    public int getIsCompensado() {
        return isCompensado;
    }

    public void setIsCompensado(int isCompensado) {
        this.isCompensado = isCompensado;
    }

    public int getExigeCliente() {
        return exigeCliente;
    }

    public void setExigeCliente(int exigeCliente) {
        this.exigeCliente = exigeCliente;
    }

    public int getIsPIX() {
        return isPIX;
    }

    public void setIsPIX(int isPIX) {
        this.isPIX = isPIX;
    }

    public int getIsControleCredito() {
        return isControleCredito;
    }

    public void setIsControleCredito(int isControleCredito) {
        this.isControleCredito = isControleCredito;
    }

    public int getIsDebitoConta() {
        return isDebitoConta;
    }

    public void setIsDebitoConta(int isDebitoConta) {
        this.isDebitoConta = isDebitoConta;
    }

    public int getIsTEF() {
        return isTEF;
    }

    public void setIsTEF(int isTEF) {
        this.isTEF = isTEF;
    }

    public int getAdquirentePOS() {
        return adquirentePOS;
    }

    public void setAdquirentePOS(int adquirentePOS) {
        this.adquirentePOS = adquirentePOS;
    }

    public String getNumeroSeriePOS() {
        return numeroSeriePOS;
    }

    public void setNumeroSeriePOS(String numeroSeriePOS) {
        this.numeroSeriePOS = numeroSeriePOS;
    }

    public String getCnpjIntegradora() {
        return cnpjIntegradora;
    }

    public void setCnpjIntegradora(String cnpjIntegradora) {
        this.cnpjIntegradora = cnpjIntegradora;
    }

    public int getIsGiftCard() {
        return isGiftCard;
    }

    public void setIsGiftCard(int isGiftCard) {
        this.isGiftCard = isGiftCard;
    }

    /**
     * True only when both the card type and the brand code match. For example, with tipoCartao 2
     * and tBand "01", the call ("01", 2) returns true, ("01", 1) returns false, and a null
     * codigoBandeiraVelo returns false. tBand must be non-null, otherwise the call throws
     * NullPointerException. That holds after the long constructor or after settBand.
     */
    public boolean verificaFPTEF(String codigoBandeiraVelo, int modalidadePagamentoVelo) {
        return tipoCartao == modalidadePagamentoVelo && tBand.equalsIgnoreCase(codigoBandeiraVelo);
    }

    public List<VeloSmartPayPOS> getListaPOS() {
        return listaPOS;
    }

    public void setListaPOS(List<VeloSmartPayPOS> listaPOS) {
        this.listaPOS = listaPOS;
    }

    /**
     * Same field as the Lombok getIsSolicitarNSU. The copy constructor reads it through this name.
     */
    public int getIsSolicitarNSUVenda() {
        return isSolicitarNSU;
    }

    public void setIsSolicitarNSUVenda(int isSolicitarNSU) {
        this.isSolicitarNSU = isSolicitarNSU;
    }

    /**
     * Label built as ordem, a dash, then the name. For example, ordem 3 and name Dinheiro give "3
     * - Dinheiro". A null name prints as "null", and an unset ordem shows as 0.
     */
    @Override
    public String toString() {
        return ordem + " - " + formaRecebimento;
    }

    /**
     * Plain accessor with no normalization of the stored value. This field is not carried over by
     * the copy constructor.
     */
    public String getBin() {
        return this.bin;
    }

    public void setBin(String bin) {
        this.bin = bin;
    }

    /**
     * Like bin, set only through this accessor pair and left null by every constructor.
     */
    public String getEmbosso() {
        return this.embosso;
    }

    public void setEmbosso(String embosso) {
        this.embosso = embosso;
    }

    
}
