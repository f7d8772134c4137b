package br.com.solravo.velopdv.model;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Estado (UF) de um endereço.
 */
@Data
@NoArgsConstructor
public class Estado {

    private int codigoIbgeEstado;
    private String sigla;
    private String estado;

    public Estado(String sigla) {
        this.sigla = sigla;
    }

    public Estado(int codigoIbgeEstado, String sigla, String estado) {
        this.codigoIbgeEstado = codigoIbgeEstado;
        this.sigla = sigla;
        this.estado = estado;
    }

    @Override
    public String toString() {
        return sigla == null ? "" : sigla;
    }
}
