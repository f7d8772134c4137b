package br.com.solravo.velopdv.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Pessoa do cadastro (cliente, vendedor ou transportador).
 */
@Data
@NoArgsConstructor
public class Pessoa {

    private int pessoaId;
    private String nomeRazaoSocial;
    private String apelidoFantasia;
    /** isTipo do cadastro: tipo de pessoa (física / jurídica) */
    private int tipoPessoa;
    private String cpfCnpj = "";
    private String rgIm;
    private String cnhIe;
    private String telefone;
    private Date dataNascimento;
    private int empresaId;
    private Endereco endereco;
    private int produtoTabelaPrecoId;
    private int pessoaClassificacaoId;
    private PessoaClassificacao pessoaClassificacao;
    /** Limite de crédito informado no cadastro de um novo cliente */
    private BigDecimal limite;
    /** Saldo de crédito disponível na loja (pessoa.saldoCredito) */
    private BigDecimal limiteCreditoLoja = BigDecimal.ZERO;
    /** Limite de crédito total (pessoa.limiteCredito) */
    private BigDecimal limiteTotal = BigDecimal.ZERO;
    private BigDecimal bonusCashback = BigDecimal.ZERO;
    private BigDecimal totalPontos = BigDecimal.ZERO;
    private BigDecimal valorCashbackFidelidade;

    public Pessoa(String nomeRazaoSocial) {
        this.nomeRazaoSocial = nomeRazaoSocial;
    }

    public Pessoa(int pessoaId, String nomeRazaoSocial) {
        this.pessoaId = pessoaId;
        this.nomeRazaoSocial = nomeRazaoSocial;
    }

    /**
     * CPF (000.000.000-00) ou CNPJ (00.000.000/0000-00) formatado; outro valor volta como está.
     */
    @JsonIgnore
    public String getCpfCnpjFormatado() {
        if (cpfCnpj == null) {
            return "";
        }
        String num = cpfCnpj.replaceAll("[^0-9]", "");
        if (num.length() == 11) {
            return num.replaceFirst("(\\d{3})(\\d{3})(\\d{3})(\\d{2})", "$1.$2.$3-$4");
        }
        if (num.length() == 14) {
            return num.replaceFirst("(\\d{2})(\\d{3})(\\d{3})(\\d{4})(\\d{2})", "$1.$2.$3/$4-$5");
        }
        return cpfCnpj;
    }

    /**
     * Cliente sem limite de crédito definido no cadastro (limiteCredito zero) não tem o
     * saldo de crédito bloqueado nas formas de recebimento com controle de crédito.
     */
    public boolean naoBloquearLimite() {
        return limiteTotal == null || limiteTotal.compareTo(BigDecimal.ZERO) == 0;
    }

    /**
     * Endereço completo exigido na NF-e: logradouro, número, bairro, município (com código IBGE), UF e CEP.
     */
    public boolean temEnderecoValido() {
        return endereco != null
                && preenchido(endereco.getLogradouro())
                && preenchido(endereco.getNumero())
                && endereco.getBairro() != null && preenchido(endereco.getBairro().getBairro())
                && endereco.getMunicipio() != null && preenchido(endereco.getMunicipio().getMunicipio())
                && endereco.getMunicipio().getMunicipioCodigoIbge() > 0
                && endereco.getEstado() != null && preenchido(endereco.getEstado().getSigla())
                && preenchido(endereco.getCep());
    }

    /** Pontos de fidelidade do cliente, para exibição ("12,5 pontos"). */
    public String totalPontosDescricao() {
        BigDecimal pontos = totalPontos == null ? BigDecimal.ZERO : totalPontos;
        return new DecimalFormat("#,##0.##").format(pontos) + (pontos.compareTo(BigDecimal.ONE) == 0 ? " ponto" : " pontos");
    }

    private static boolean preenchido(String valor) {
        return valor != null && !valor.trim().isEmpty();
    }

    /** O nome, como a pessoa aparece nas listas (vendedor da pré-venda, escolhas). */
    @Override
    public String toString() {
        return nomeRazaoSocial;
    }
}
