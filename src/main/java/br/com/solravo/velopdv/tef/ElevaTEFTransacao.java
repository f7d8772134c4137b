/*
 * Holds the outcome of one TEF payment in the fields the point of sale and the NFC-e need. builder
 * copies most of them from an ElevaTEFPagamento and chooses the NSU through nsuDe. modelo,
 * concluida, prazoTEF, formaRecebimentoTEF and cnpjIntegradora are not touched there, so each must
 * be set through its own setter. Two setters normalise their input: an instalment count of zero
 * becomes one, and a receiving method without terms gets a cash term before it is stored.
 */
package br.com.solravo.velopdv.tef;

import br.com.solravo.velopdv.model.FormaRecebimento;
import br.com.solravo.velopdv.model.PrazoRecebimento;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class ElevaTEFTransacao {

	private ElevaTEFModelo modelo;

	private String NSU;	
	private String cnpjCredenciadora;	
	private String formaRecebimento;
	private PrazoRecebimento prazoTEF;
	private FormaRecebimento formaRecebimentoTEF;
	private boolean concluida;
	private String codigoBandeiraVelo;
	private int modalidadePagamentoVelo;
	private int numParcelas;
	private String tBandNFCe;
	private String tPagNFCe;
	private String bin, embosso;
	private String cnpjIntegradora;	
	
	/**
	 * Reads every value through the payment's getters, so a subclass that overrides them, such as
	 * the Destaxa payment, decides the NFC-e codes, card modality and brand code stored here.
	 * Calling it again overwrites the same fields.
	 */
	public void builder(ElevaTEFPagamento tefPagamento) {
		setNSU(nsuDe(tefPagamento));
		setCnpjCredenciadora(tefPagamento.getCnpjCredenciadora());
		setFormaRecebimento(tefPagamento.getFormaPagamentoPrazoDesc());
		setCodigoBandeiraVelo(tefPagamento.getCodigoBandeiraVelo());
		setModalidadePagamentoVelo(tefPagamento.getTipoCartaoVelo());
		setTPagNFCe(tefPagamento.getTPagNFCe());
		setTBandNFCe(tefPagamento.getTBandNFCe());
		setNumParcelas(tefPagamento.getNumParcelas());
		setBin(tefPagamento.getPrimeirasPosicoesCartao());
		setEmbosso(tefPagamento.getUltimasPosicoesCartao());
	}
	
	/*
	 * Por padrão CodigoAutorizacaoTransacao tem prioridade sobre NSU_HOST,
	 * exceto para transações Pix (tPag 17), onde o END_TO_END_ID é usado
	 * quando preenchido.
	 */
	public static String nsuDe(ElevaTEFPagamento tefPagamento) {
		// Worked cases: tPag "17" with end-to-end id "E1" returns "E1"; tPag "17" with an empty id
		// falls through to the next rule; tPag "03" with authorization code "A9" returns "A9", and
		// with a null or empty code returns the host NSU as given.
		if ("17".equalsIgnoreCase(tefPagamento.getTPagNFCe())
				&& tefPagamento.getEndToEndId() != null
				&& !tefPagamento.getEndToEndId().isEmpty()) {
			return tefPagamento.getEndToEndId();
		}
		return tefPagamento.getCodigoAutorizacaoTransacao() != null
				&& !tefPagamento.getCodigoAutorizacaoTransacao().isEmpty()
						? tefPagamento.getCodigoAutorizacaoTransacao()
						: tefPagamento.getNSU_Host();
	}

	public ElevaTEFModelo getModelo() {
		return modelo;
	}

	public void setModelo(ElevaTEFModelo modelo) {
		this.modelo = modelo;
	}

	public String getNSU() {
		return NSU;
	}

	public void setNSU(String NSU) {
		this.NSU = NSU;
	}

	public String getCnpjCredenciadora() {
		return cnpjCredenciadora;
	}

	public void setCnpjCredenciadora(String cnpjCredenciadora) {
		this.cnpjCredenciadora = cnpjCredenciadora;
	}

	public String getFormaRecebimento() {
		return formaRecebimento;
	}

	public void setFormaRecebimento(String formaRecebimento) {
		this.formaRecebimento = formaRecebimento;
	}

	public PrazoRecebimento getPrazoTEF() {
		return prazoTEF;
	}

	public void setPrazoTEF(PrazoRecebimento prazoTEF) {
		this.prazoTEF = prazoTEF;
	}

	public FormaRecebimento getFormaRecebimentoTEF() {
		return formaRecebimentoTEF;
	}
	
	public void setFormaRecebimentoTEF(FormaRecebimento formaRecebimentoTEF) {
		// The passed object itself is changed: when its term list is null or empty,
		// criaPrazoAVista runs on it before it is kept, and the caller sees that change because it
		// holds the same instance.
		if (formaRecebimentoTEF.getPrazos() == null || formaRecebimentoTEF.getPrazos().size() < 1) {
			formaRecebimentoTEF.criaPrazoAVista();
		}
		this.formaRecebimentoTEF = formaRecebimentoTEF;
	}

	public boolean isConcluida() {
		return concluida;
	}

	public void setConcluida(boolean concluida) {
		this.concluida = concluida;
	}

	public String getCodigoBandeiraVelo() {
		return codigoBandeiraVelo;
	}

	public void setCodigoBandeiraVelo(String codigoBandeiraVelo) {
		this.codigoBandeiraVelo = codigoBandeiraVelo;
	}

	public int getModalidadePagamentoVelo() {
		return modalidadePagamentoVelo;
	}

	public void setModalidadePagamentoVelo(int modalidadePagamentoVelo) {
		this.modalidadePagamentoVelo = modalidadePagamentoVelo;
	}

	public int getNumParcelas() {
		return numParcelas;
	}

	public String getTBandNFCe() {
		return tBandNFCe;
	}

	public void setTBandNFCe(String tBandNFCe) {
		this.tBandNFCe = tBandNFCe;
	}

	public String getTPagNFCe() {
		return tPagNFCe;
	}

	public void setTPagNFCe(String tPagNFCe) {
		this.tPagNFCe = tPagNFCe;
	}
	
	public void setNumParcelas(int numParcelas) {
		// Zero is read as a single payment, so 0 is stored as 1; negative and other values are
		// stored as given.
		if (numParcelas == 0)
			numParcelas = 1;
		this.numParcelas = numParcelas;
	}

	public String getBin() {
		return bin;
	}

	public void setBin(String bin) {
		this.bin = bin;
	}

	public String getEmbosso() {
		return embosso;
	}

	public void setEmbosso(String embosso) {
		this.embosso = embosso;
	}

	public String getCnpjIntegradora() {
		return cnpjIntegradora;
	}

	public void setCnpjIntegradora(String cnpjIntegradora) {
		this.cnpjIntegradora = cnpjIntegradora;
	}
}
