package br.com.solravo.velopdv.dfe.util;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Dados de um certificado digital lido de um arquivo PFX (A1) ou do
 * repositório do Windows (A3): nome (o alias), CNPJ/CPF do titular e validade.
 */
@Getter
@AllArgsConstructor
public class Certificado {

    private String nome;
    private String cnpjCpf;
    private LocalDate dataInicio;
    private LocalDate vencimento;
    /** Conteúdo do arquivo PFX (nulo para o A3) */
    private byte[] arquivoBytes;
    /** Certificado encontrado com a sua chave privada */
    private boolean valido;
}
