/*
 * Holds reseller customization settings as plain values: three integer colors with a color-type
 * integer, image, login-logo and favicon strings, and an integer customization marker, each with a
 * getter and setter and no logic.
 */
package br.com.solravo.velopdv.model;

public class CustomizacaoRevenda {

    private int tipoCor;
    private int cor1;
    private int cor2;
    private int cor3;
    /**
     * This field, logoLogin and favIcon are public, so code can write them directly and skip the
     * setters; the getters read the same fields either way.
     */
    public String urlImagem;
    /**
     * Kept as an int, not a boolean; the getter and setter pass the number through unchanged.
     */
    private int isCustomizacao;
    public String logoLogin;
    public String favIcon;

    public int getTipoCor() {

        return tipoCor;
    }

    public void setTipoCor(int tipoCor) {

        this.tipoCor = tipoCor;
    }

    public int getCor1() {

        return cor1;
    }

    public void setCor1(int cor1) {

        this.cor1 = cor1;
    }

    public int getCor2() {

        return cor2;
    }

    public void setCor2(int cor2) {

        this.cor2 = cor2;
    }

    public int getCor3() {

        return cor3;
    }

    public void setCor3(int cor3) {

        this.cor3 = cor3;
    }

    public String getUrlImagem() {

        return urlImagem;
    }

    public void setUrlImagem(String urlImagem) {

        this.urlImagem = urlImagem;
    }

    public int getIsCustomizacao() {

        return isCustomizacao;
    }

    public void setIsCustomizacao(int isCustomizacao) {

        this.isCustomizacao = isCustomizacao;
    }

    public String getLogoLogin() {

        return logoLogin;
    }

    public void setLogoLogin(String logoLogin) {

        this.logoLogin = logoLogin;
    }

    public String getFavIcon() {

        return favIcon;
    }

    public void setFavIcon(String favIcon) {

        this.favIcon = favIcon;
    }
}
