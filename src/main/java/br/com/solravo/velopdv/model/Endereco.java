package br.com.solravo.velopdv.model;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Endereço de uma pessoa.
 */
@Data
@NoArgsConstructor
public class Endereco {

    private int enderecoId;
    private Pais pais;
    private Estado estado;
    private Municipio municipio;
    private Bairro bairro;
    private String numero;
    private String cep;
    private String complemento;
    private String logradouro;
    private String referencia;

    public Endereco(int enderecoId, Pais pais, Estado estado, Municipio municipio, String bairro, String numero,
            String cep, String complemento, String logradouro, String referencia) {
        this.enderecoId = enderecoId;
        this.pais = pais;
        this.estado = estado;
        this.municipio = municipio;
        this.bairro = new Bairro(bairro);
        this.numero = numero;
        this.cep = cep;
        this.complemento = complemento;
        this.logradouro = logradouro;
        this.referencia = referencia;
    }

    public Endereco(String logradouro, String numero, String bairro, String municipio, String estado) {
        this.logradouro = logradouro;
        this.numero = numero;
        this.bairro = new Bairro(bairro);
        this.municipio = new Municipio(municipio);
        this.estado = new Estado(estado);
    }

    /** Endereço em uma linha: "logradouro, número - bairro - município/UF". */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (logradouro != null && !logradouro.trim().isEmpty()) {
            sb.append(logradouro.trim());
            if (numero != null && !numero.trim().isEmpty()) {
                sb.append(", ").append(numero.trim());
            }
        }
        if (bairro != null && !bairro.toString().trim().isEmpty()) {
            sb.append(sb.length() > 0 ? " - " : "").append(bairro.toString().trim());
        }
        if (municipio != null && !municipio.toString().trim().isEmpty()) {
            sb.append(sb.length() > 0 ? " - " : "").append(municipio.toString().trim());
            if (estado != null && !estado.toString().trim().isEmpty()) {
                sb.append("/").append(estado.toString().trim());
            }
        }
        return sb.toString();
    }
}
