package br.com.solravo.velopdv.model;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Bairro de um endereço.
 */
@Data
@NoArgsConstructor
public class Bairro {

    private String bairro;

    public Bairro(String bairro) {
        this.bairro = bairro;
    }

    @Override
    public String toString() {
        return bairro == null ? "" : bairro;
    }
}
