package br.com.solravo.velopdv.api.scanntech;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Venda rejeitada em um lote enviado à Scanntech: número e data da venda e o erro.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ScanntechErroVendaLoteApiResponse {

    /** Numero da venda (vendaUnicoId) */
    private String numero;

    /** Data e hora da venda */
    private String fecha;

    private Erro error;

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Erro {

        private String code;

        private String message;
    }
}
