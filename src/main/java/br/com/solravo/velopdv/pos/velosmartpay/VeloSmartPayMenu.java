/*
 * Node of the option tree shown in VeloSmartPayOpcoes: an entry with children opens them, and a
 * leaf is returned as the operator's choice. A leaf built with the five-argument constructor also
 * asks the operator for an extra value, described by descricaoDado, before the payment is sent.
 */
package br.com.solravo.velopdv.pos.velosmartpay;

import java.util.ArrayList;
import java.util.List;

public class VeloSmartPayMenu {

    private String idMenu;
    private String opcaoMenu;
    private String valor;
    private String atalhoMenu;

    private List<VeloSmartPayMenu> subMenu;

    /**
     * Set by the five-argument constructor or by its setter. VeloSmartPay checks it to decide
     * whether to open the data-entry field.
     */
    private boolean solicitarDado;
    private String descricaoDado;
    private String valorDado;

    public VeloSmartPayMenu(String opcaoMenu, String valor, String atalhoMenu) {
        this.opcaoMenu = opcaoMenu;
        this.valor = valor;
        this.atalhoMenu = atalhoMenu;
    }

    public VeloSmartPayMenu(String opcaoMenu, String valor, String atalhoMenu, String descricaoDado, String valorDado) {
        this.opcaoMenu = opcaoMenu;
        this.valor = valor;
        this.atalhoMenu = atalhoMenu;
        this.solicitarDado = true;
        this.descricaoDado = descricaoDado;
        this.valorDado = valorDado;
    }

    public String getIdMenu() {
        return idMenu;
    }

    public void setIdMenu(String idMenu) {
        this.idMenu = idMenu;
    }

    public String getOpcaoMenu() {
        return opcaoMenu;
    }

    public void setOpcaoMenu(String opcaoMenu) {
        this.opcaoMenu = opcaoMenu;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public String getAtalhoMenu() {
        return atalhoMenu;
    }

    public void setAtalhoMenu(String atalhoMenu) {
        this.atalhoMenu = atalhoMenu;
    }

    public List<VeloSmartPayMenu> getSubMenu() {
        return subMenu;
    }

    public void setSubMenu(List<VeloSmartPayMenu> subMenu) {
        this.subMenu = subMenu;
    }

    public boolean isSolicitarDado() {
        return solicitarDado;
    }

    public void setSolicitarDado(boolean solicitarDado) {
        this.solicitarDado = solicitarDado;
    }

    public String getDescricaoDado() {
        return descricaoDado;
    }

    public void setDescricaoDado(String descricaoDado) {
        this.descricaoDado = descricaoDado;
    }

    public String getValorDado() {
        return valorDado;
    }

    public void setValorDado(String valorDado) {
        this.valorDado = valorDado;
    }

    /**
     * Creates the child list on first use and returns this node, so calls can be chained:
     * parent.addSubMenu(a).addSubMenu(b) gives a two-entry submenu.
     */
    public VeloSmartPayMenu addSubMenu(VeloSmartPayMenu subMenu) {
        if (this.subMenu == null) {
            this.subMenu = new ArrayList<>();
        }
        this.subMenu.add(subMenu);
        return this;
    }

    /**
     * A null child list and an empty one both mean a leaf, which VeloSmartPayOpcoes selects
     * instead of descending into.
     */
    public boolean temSubMenu() {
        return subMenu != null && !subMenu.isEmpty();
    }

    @Override
    public String toString() {
        return atalhoMenu + " - " + opcaoMenu;
    }

}
