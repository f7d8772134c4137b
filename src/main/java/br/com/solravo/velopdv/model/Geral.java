package br.com.solravo.velopdv.model;

import br.com.solravo.velopdv.geral.Global;

import java.util.Random;

/**
 * Base dos registros gravados pelo PDV: guarda a empresa, o usuário conectado
 * e o PDV em que o registro foi gerado (enviados junto no sincronismo).
 */
public class Geral {

    private int empresaId;
    private int usuarioId;
    private int elevaPdvId;

    public Geral() {
        if (Global.elevaEmpresa != null) {
            this.empresaId = Global.elevaEmpresa.getEmpresaId();
        }
        if (Global.usuarioConectado != null) {
            this.usuarioId = Global.usuarioConectado.getUsuarioId();
        }
        if (Global.elevaPDV != null) {
            this.elevaPdvId = Global.elevaPDV.getElevaPdvId();
        }
    }

    /**
     * Gera um id único provisório no formato dos registros do PDV
     * ("&lt;número&gt;.&lt;elevaPdvId&gt;"), com um número aleatório no lugar do id gravado.
     */
    public String gerarRandomUnicoId() {
        return (new Random().nextInt(Integer.MAX_VALUE - 1) + 1) + "." + elevaPdvId;
    }

    public int getEmpresaId() {
        return empresaId;
    }

    public void setEmpresaId(int empresaId) {
        this.empresaId = empresaId;
    }

    public int getUsuarioId() {
        return usuarioId;
    }

    public void setUsuarioId(int usuarioId) {
        this.usuarioId = usuarioId;
    }

    public int getElevaPdvId() {
        return elevaPdvId;
    }

    public void setElevaPdvId(int elevaPdvId) {
        this.elevaPdvId = elevaPdvId;
    }
}
