/*
 * Lombok's @Data generates the accessors, equals, hashCode, toString and a no-argument constructor
 * for these fields; boolean getters take the is prefix, and toString prints every field.
 */
package br.com.solravo.velopdv.model;

import java.util.Date;

import lombok.Data;

@Data
public class ElevaPDV {
    private int elevaPdvId;
    private int numeroPdv;
    private String descricaoPdv;
    private String enderecoMac;
    private boolean ativo;
    private boolean ecf;
    private String observacao;
    private boolean mobile;
    private String tokenPdv;
    private Date dataValidacao;
    private String impressora;
    private boolean preview;
    private int elevaEmpresaId;
    private boolean expirado;
    private String serialCrypt;
    private String tokenApi;
}
