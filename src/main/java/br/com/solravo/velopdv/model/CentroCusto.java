package br.com.solravo.velopdv.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Centro de custo dos lançamentos de caixa.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CentroCusto {

    private int centroCustoId;
    private String centroCusto;

    @Override
    public String toString() {
        return centroCusto;
    }
}
