package br.com.solravo.velopdv.model.pix;

import lombok.Data;

/**
 * Conta PIX Matera da empresa (verificaContaMatera): a conta e a chave (alias) usadas na cobrança.
 */
@Data
public class MateraConta {

    private String accountId;
    private String alias;
}
