/*
 * Carries the data for emailing a sale's fiscal document: recipient, PDF as Base64 text, document
 * identifiers, status, customer, total and company colours, with Lombok-generated accessors.
 */
package br.com.solravo.velopdv.api.request;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class DocumentoEmailRequest {
    private String vendaUnicoId;
    private String to;
    private String pdfBase64;
    /**
     * Starts as true on each new instance; only an explicit setter call turns it off.
     */
    private boolean incluirXml = true;
    private String chave;
    private int nNf;
    private String serie;
    private String codStatus;
    private String dhEmi;
    private String nomeCliente;
    private BigDecimal valorTotal;
    private String nomeEmpresa;
    private String corPrincipal;
    private String corSecundaria;
}
