package br.com.solravo.velopdv.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Quantidade de registros pendentes de sincronismo por tipo e situação.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SincTipoJson {

    private String tipo;
    private int quantidade;
    private String situacao;
}
