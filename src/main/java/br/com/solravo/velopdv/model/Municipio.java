package br.com.solravo.velopdv.model;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Município de um endereço, com o código IBGE.
 */
@Data
@NoArgsConstructor
public class Municipio {

    private String municipio;
    private int municipioCodigoIbge;

    public Municipio(String municipio) {
        this.municipio = municipio;
    }

    public Municipio(String municipio, int municipioCodigoIbge) {
        this.municipio = municipio;
        this.municipioCodigoIbge = municipioCodigoIbge;
    }

    @Override
    public String toString() {
        return municipio == null ? "" : municipio;
    }
}
