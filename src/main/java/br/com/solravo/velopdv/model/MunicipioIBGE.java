package br.com.solravo.velopdv.model;

import lombok.Data;

/**
 * Município da API de localidades do IBGE (servicodados.ibge.gov.br): código e nome.
 */
@Data
public class MunicipioIBGE {

    private int id;
    private String nome;

    @Override
    public String toString() {
        return nome == null ? "" : nome;
    }
}
