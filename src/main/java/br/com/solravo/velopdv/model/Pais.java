package br.com.solravo.velopdv.model;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * País de um endereço, com o código IBGE (1058 = Brasil).
 */
@Data
@NoArgsConstructor
public class Pais {

    private String pais;
    private int codigoIbgePais;

    public Pais(String pais, int codigoIbgePais) {
        this.pais = pais;
        this.codigoIbgePais = codigoIbgePais;
    }

    @Override
    public String toString() {
        return pais == null ? "" : pais;
    }
}
