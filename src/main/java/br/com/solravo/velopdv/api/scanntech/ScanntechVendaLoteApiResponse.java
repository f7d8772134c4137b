package br.com.solravo.velopdv.api.scanntech;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Resposta da Scanntech ao envio de um lote de vendas: o id do lote e as vendas rejeitadas.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ScanntechVendaLoteApiResponse {

    private String idLote;

    private List<ScanntechErroVendaLoteApiResponse> errores;
}
