package br.com.solravo.velopdv.model;

import lombok.Data;

/**
 * Intermediador (marketplace) da venda, informado na NFC-e.
 */
@Data
public class IntermediadorMarketplace {

    private int intermediadorMarketplaceId;
    private String nomeMarketplace;
    private String CNPJ;
    private String identificador;

    @Override
    public String toString() {
        return nomeMarketplace;
    }
}
