/*
 * Holds a company's registration, address, contact, token, tax-server and certificate data. Eight
 * constructors each fill a different subset of fields. Anything a constructor skips keeps Java's
 * default of null for references or zero for ints, so callers must pick the right constructor or
 * call setters for every field their later code reads. The five inutilizacao, return-authorization
 * and protocol-query server fields are never set by a constructor, only by their setters. The one
 * method with logic, isCertificadoValido, depends on certificado, which only two constructors or
 * setCertificado fill.
 */
package br.com.solravo.velopdv.model;

import java.util.Date;

/**
 * Representa a empresa
 */
public class ElevaEmpresa {

    /**
     * Read by getEmpresaId and written by the constructors and by setEmpresaI; the no-argument
     * constructor leaves it at zero.
     */
    private int empresaId;

    private String razaoSocial;
    private String nomeFantasia;
    private String cnpj;
    private String ie;
    private String im;

    /**
     * Stored as a bare int with no range check; the no-argument constructor, the six-argument
     * constructor and the nineteen-argument one without it leave it at zero.
     */
    private int tipoEnquadramento;
    /**
     * Filled only by the nineteen-argument constructor or setCodigoEstadoEmpresa; every other
     * constructor leaves it null.
     */
    private String codigoEstadoEmpresa;
    /**
     * Like the state code above, only the nineteen-argument constructor or setNumCaixa sets this,
     * so it is zero otherwise.
     */
    private int numCaixa;
    private String codigoMunicipioEmpresa;
    private String enderecoEmpresa;
    private String numeroEnderecoEmpresa;
    private String bairroEmpresa;
    private String municipioEmpresa;
    private String ufEmpresa;
    private String cepEmpresa;
    /**
     * Telephone, email and site are set only by the seventeen-argument constructor or their
     * setters; all other constructors leave them null.
     */
    private String telefone;
    private String email;
    private String site;

    /**
     * Both tokens come only from the nineteen-argument constructor, where tokenId takes the
     * parameter named idToken, or from their setters.
     */
    private String tokenNFCe;
    private String tokenId;

    /**
     * Of these server fields, the twenty-two and twenty-three argument constructors fill both
     * by-key queries and the four nfce and nfe issue and cancel fields; servidorNfeInutilizacao is
     * left for its setter.
     */
    private String servidorNfeConsultarPorChave;
    private String servidorNfceConsultarPorChave;
    private String servidorNfce;
    private String servidorNfceCancelar;
    private String servidorNfe;
    private String servidorNfeCancelar;
    private String servidorNfeInutilizacao;

    /**
     * These two are never set by a constructor, so they stay null until their setters run.
     */
    private String servidorNfceInutilizacao;
    private String servidorNfceRetAutorizacao;

    private String codigoIbgeEstado;
    private String servidorNfceQrCode;
    private String fuso;

    /**
     * Both protocol-query fields are likewise null until their setters are called.
     */
    private String servidorNfeConsultaProtocolo;
    private String servidorNfceConsultaProtocolo;

    /**
     * Stays null unless the nineteen or twenty-three argument constructor or setCertificado
     * supplies it, and while null isCertificadoValido returns false.
     */
    private ElevaEmpresaCertificado certificado;

    /**
     * Sets identity including im, the state code, the register number, the address, both tokens
     * and the certificate. All server fields, the IBGE state code, fuso and the contact fields
     * stay null.
     */
    public ElevaEmpresa(int empresaId, String razaoSocial,
                        String nomeFantasia, String cnpj, String ie, String im,
                        int tipoEnquadramento, String codigoEstadoEmpresa, int numCaixa,
                        String codigoMunicipioEmpresa, String enderecoEmpresa,
                        String numeroEnderecoEmpresa, String bairroEmpresa,
                        String municipioEmpresa, String ufEmpresa, String cepEmpresa, String tokenNFCe,
                        String idToken, ElevaEmpresaCertificado certificado) {

        super();
        this.empresaId = empresaId;
        this.razaoSocial = razaoSocial;
        this.nomeFantasia = nomeFantasia;
        this.cnpj = cnpj;
        this.ie = ie;
        this.im = im;
        this.tipoEnquadramento = tipoEnquadramento;
        this.codigoEstadoEmpresa = codigoEstadoEmpresa;
        this.numCaixa = numCaixa;
        this.codigoMunicipioEmpresa = codigoMunicipioEmpresa;
        this.enderecoEmpresa = enderecoEmpresa;
        this.numeroEnderecoEmpresa = numeroEnderecoEmpresa;
        this.bairroEmpresa = bairroEmpresa;
        this.municipioEmpresa = municipioEmpresa;
        this.ufEmpresa = ufEmpresa;
        this.cepEmpresa = cepEmpresa;
        this.certificado = certificado;
        this.tokenNFCe = tokenNFCe;
        // The parameter idToken lands in tokenId, so the setter and getter for it use the name
        // tokenId.
        this.tokenId = idToken;
    }

    /**
     * Leaves every field at its default, so all values must come from setters afterwards.
     */
    public ElevaEmpresa() {

    }

    /**
     * Fills identity without im, the address, the seven issue, cancel, by-key and QR-code server
     * fields, the IBGE state code, fuso and the certificate. The Nfe by-key parameter comes before
     * the Nfce one and both are Strings, so swapped arguments compile and land in each other's
     * field.
     */
    public ElevaEmpresa(int empresaId, String razaoSocial, String nomeFantasia, String cnpj, String ie, int tipoEnquadramento, String codigoMunicipioEmpresa, String enderecoEmpresa, String numeroEnderecoEmpresa, String bairroEmpresa, String municipioEmpresa, String ufEmpresa, String cepEmpresa, String servidorNfce, String servidorNfceCancelar, String servidorNfe, String servidorNfeCancelar, String servidorNfeConsultarPorChave, String servidorNfceConsultarPorChave, String codigoIbgeEstado, String servidorNfceQrCode, String fuso, ElevaEmpresaCertificado certificadoDigital) {

        super();
        this.empresaId = empresaId;
        this.razaoSocial = razaoSocial;
        this.nomeFantasia = nomeFantasia;
        this.cnpj = cnpj;
        this.ie = ie;
        this.tipoEnquadramento = tipoEnquadramento;
        this.codigoMunicipioEmpresa = codigoMunicipioEmpresa;
        this.enderecoEmpresa = enderecoEmpresa;
        this.numeroEnderecoEmpresa = numeroEnderecoEmpresa;
        this.bairroEmpresa = bairroEmpresa;
        this.municipioEmpresa = municipioEmpresa;
        this.ufEmpresa = ufEmpresa;
        this.cepEmpresa = cepEmpresa;
        this.servidorNfce = servidorNfce;
        this.servidorNfceCancelar = servidorNfceCancelar;
        this.servidorNfe = servidorNfe;
        this.servidorNfeCancelar = servidorNfeCancelar;
        this.servidorNfceConsultarPorChave = servidorNfceConsultarPorChave;
        this.servidorNfeConsultarPorChave = servidorNfeConsultarPorChave;
        this.codigoIbgeEstado = codigoIbgeEstado;
        // Assigned without this because the parameter name, certificadoDigital, differs from the
        // field name.
        certificado = certificadoDigital;
        this.servidorNfceQrCode = servidorNfceQrCode;
        this.fuso = fuso;
    }

    /**
     * Same field set as the twenty-three argument constructor except the certificate. An instance
     * built this way makes isCertificadoValido return false until setCertificado is called.
     */
    public ElevaEmpresa(int empresaId, String razaoSocial,
                        String nomeFantasia, String cnpj, String ie,
                        int tipoEnquadramento, String codigoMunicipioEmpresa,
                        String enderecoEmpresa, String numeroEnderecoEmpresa,
                        String bairroEmpresa, String municipioEmpresa,
                        String ufEmpresa, String cepEmpresa,
                        String servidorNfce, String servidorNfceCancelar,
                        String servidorNfe, String servidorNfeCancelar, String servidorNfeConsultarPorChave, String servidorNfceConsultarPorChave, String codigoIbgeEstado, String servidorNfceQrCode, String fuso) {

        super();
        this.empresaId = empresaId;
        this.razaoSocial = razaoSocial;
        this.nomeFantasia = nomeFantasia;
        this.cnpj = cnpj;
        this.ie = ie;
        this.tipoEnquadramento = tipoEnquadramento;
        this.codigoMunicipioEmpresa = codigoMunicipioEmpresa;
        this.enderecoEmpresa = enderecoEmpresa;
        this.numeroEnderecoEmpresa = numeroEnderecoEmpresa;
        this.bairroEmpresa = bairroEmpresa;
        this.municipioEmpresa = municipioEmpresa;
        this.ufEmpresa = ufEmpresa;
        this.cepEmpresa = cepEmpresa;
        this.servidorNfce = servidorNfce;
        this.servidorNfceCancelar = servidorNfceCancelar;
        this.servidorNfe = servidorNfe;
        this.servidorNfeCancelar = servidorNfeCancelar;
        this.servidorNfceConsultarPorChave = servidorNfceConsultarPorChave;
        this.servidorNfeConsultarPorChave = servidorNfeConsultarPorChave;
        this.codigoIbgeEstado = codigoIbgeEstado;
        this.servidorNfceQrCode = servidorNfceQrCode;
        this.fuso = fuso;
    }

    /**
     * Fills identity without im plus the address only; servers, tokens, contacts and certificate
     * stay null.
     */
    public ElevaEmpresa(int empresaId, String razaoSocial,
                        String nomeFantasia, String cnpj, String ie,
                        int tipoEnquadramento, String codigoMunicipioEmpresa,
                        String enderecoEmpresa, String numeroEnderecoEmpresa,
                        String bairroEmpresa, String municipioEmpresa,
                        String ufEmpresa, String cepEmpresa) {

        super();
        this.empresaId = empresaId;
        this.razaoSocial = razaoSocial;
        this.nomeFantasia = nomeFantasia;
        this.cnpj = cnpj;
        this.ie = ie;
        this.tipoEnquadramento = tipoEnquadramento;
        this.codigoMunicipioEmpresa = codigoMunicipioEmpresa;
        this.enderecoEmpresa = enderecoEmpresa;
        this.numeroEnderecoEmpresa = numeroEnderecoEmpresa;
        this.bairroEmpresa = bairroEmpresa;
        this.municipioEmpresa = municipioEmpresa;
        this.ufEmpresa = ufEmpresa;
        this.cepEmpresa = cepEmpresa;
    }

    /**
     * Fills the five identity strings and the id only. tipoEnquadramento stays zero, and leaving
     * out super() here has the same effect as writing it, since the implicit call still runs.
     */
    public ElevaEmpresa(int elevaEmpresaId, String razaoSocial,
                        String nomeFantasia, String cnpj, String ie, String im) {

        empresaId = elevaEmpresaId;
        this.razaoSocial = razaoSocial;
        this.nomeFantasia = nomeFantasia;
        this.cnpj = cnpj;
        this.ie = ie;
        this.im = im;
    }

    /**
     * Same as the six-argument constructor plus tipoEnquadramento.
     */
    public ElevaEmpresa(int elevaEmpresaId, String razaoSocial,
                        String nomeFantasia, String cnpj, String ie, String im,
                        int tipoEnquadramento) {

        empresaId = elevaEmpresaId;
        this.razaoSocial = razaoSocial;
        this.nomeFantasia = nomeFantasia;
        this.cnpj = cnpj;
        this.ie = ie;
        this.im = im;
        this.tipoEnquadramento = tipoEnquadramento;
    }

    /**
     * Fills identity with im, tipoEnquadramento and the address, and it is the only constructor
     * that sets telefone, email and site.
     */
    public ElevaEmpresa(int empresaId, String razaoSocial, String nomeFantasia,
            String cnpj, String ie, String im, int tipoEnquadramento,
            String codigoMunicipioEmpresa, String enderecoEmpresa,
            String numeroEnderecoEmpresa, String bairroEmpresa,
            String municipioEmpresa, String ufEmpresa, String cepEmpresa,
            String telefone, String email, String site) {

        this.empresaId = empresaId;
        this.razaoSocial = razaoSocial;
        this.nomeFantasia = nomeFantasia;
        this.cnpj = cnpj;
        this.ie = ie;
        this.im = im;
        this.tipoEnquadramento = tipoEnquadramento;
        this.codigoMunicipioEmpresa = codigoMunicipioEmpresa;
        this.enderecoEmpresa = enderecoEmpresa;
        this.numeroEnderecoEmpresa = numeroEnderecoEmpresa;
        this.bairroEmpresa = bairroEmpresa;
        this.municipioEmpresa = municipioEmpresa;
        this.ufEmpresa = ufEmpresa;
        this.cepEmpresa = cepEmpresa;
        this.telefone = telefone;
        this.email = email;
        this.site = site;
    }

    public int getEmpresaId() {

        return empresaId;
    }

    /**
     * Writes the same empresaId field that getEmpresaId reads.
     */
    public void setEmpresaI(int elevaEmpresaId) {

        empresaId = elevaEmpresaId;
    }

    public String getRazaoSocial() {

        return razaoSocial;
    }

    public void setRazaoSocial(String razaoSocial) {

        this.razaoSocial = razaoSocial;
    }

    public String getNomeFantasia() {

        return nomeFantasia;
    }

    public void setNomeFantasia(String nomeFantasia) {

        this.nomeFantasia = nomeFantasia;
    }

    public String getCnpj() {

        return cnpj;
    }

    public void setCnpj(String cnpj) {

        this.cnpj = cnpj;
    }

    public String getIe() {

        return ie;
    }

    public void setIe(String ie) {

        this.ie = ie;
    }

    public String getIm() {

        return im;
    }

    public void setIm(String im) {

        this.im = im;
    }

    public int getTipoEnquadramento() {

        return tipoEnquadramento;
    }

    public void setTipoEnquadramento(int tipoEnquadramento) {

        this.tipoEnquadramento = tipoEnquadramento;
    }

    public ElevaEmpresaCertificado getCertificado() {

        return certificado;
    }

    public void setCertificado(ElevaEmpresaCertificado certificado) {

        this.certificado = certificado;
    }

    /**
     * Returns true only when a certificate is present and its validity date has not yet passed.
     * The validity date is compared with the current clock at each call, so the answer can change
     * between calls on the same instance.
     */
    public boolean isCertificadoValido() {

        // Prints to standard output on every call, so code that checks often will fill the console
        // with this line.
        System.out.println("Validando certificado");
        // The && stops at a null certificate and returns false without calling getDataValidade; a
        // certificate whose date is null throws a NullPointerException here. Example: with
        // validity at 10:00, a check at 09:59 finds the date not before now and returns true, and
        // a check at 10:01 returns false.
        return certificado != null && !certificado.getDataValidade().before(new Date());
    }

    public void setCodigoEstadoEmpresa(String codigoEstadoEmpresa) {

        this.codigoEstadoEmpresa = codigoEstadoEmpresa;
    }

    public int getNumCaixa() {

        return numCaixa;
    }

    public void setNumCaixa(int numCaixa) {

        this.numCaixa = numCaixa;
    }

    public String getCodigoMunicipioEmpresa() {

        return codigoMunicipioEmpresa;
    }

    public void setCodigoMunicipioEmpresa(String codigoMunicipioEmpresa) {

        this.codigoMunicipioEmpresa = codigoMunicipioEmpresa;
    }

    public String getEnderecoEmpresa() {

        return enderecoEmpresa;
    }

    public void setEnderecoEmpresa(String enderecoEmpresa) {

        this.enderecoEmpresa = enderecoEmpresa;
    }

    public String getNumeroEnderecoEmpresa() {

        return numeroEnderecoEmpresa;
    }

    public void setNumeroEnderecoEmpresa(String numeroEnderecoEmpresa) {

        this.numeroEnderecoEmpresa = numeroEnderecoEmpresa;
    }

    public String getBairroEmpresa() {

        return bairroEmpresa;
    }

    public void setBairroEmpresa(String bairroEmpresa) {

        this.bairroEmpresa = bairroEmpresa;
    }

    public String getMunicipioEmpresa() {

        return municipioEmpresa;
    }

    public void setMunicipioEmpresa(String municipioEmpresa) {

        this.municipioEmpresa = municipioEmpresa;
    }

    public String getUfEmpresa() {

        return ufEmpresa;
    }

    public void setUfEmpresa(String ufEmpresa) {

        this.ufEmpresa = ufEmpresa;
    }

    public String getCepEmpresa() {

        return cepEmpresa;
    }

    public void setCepEmpresa(String cepEmpresa) {

        this.cepEmpresa = cepEmpresa;
    }

    /**
     * Null unless the nineteen-argument constructor or setTokenNFCe supplied a value.
     */
    public String getTokenNFCe() {

        return tokenNFCe;
    }

    public void setTokenNFCe(String tokenNFCe) {

        this.tokenNFCe = tokenNFCe;
    }

    public String getTokenId() {

        return tokenId;
    }

    public void setTokenId(String tokenId) {

        this.tokenId = tokenId;
    }

    public String getTelefone() {

        return telefone;
    }

    public void setTelefone(String telefone) {

        this.telefone = telefone;
    }

    public String getEmail() {

        return email;
    }

    public void setEmail(String email) {

        this.email = email;
    }

    public String getSite() {

        return site;
    }

    public void setSite(String site) {

        this.site = site;
    }

    public String getServidorNfeConsultarPorChave() {

        return servidorNfeConsultarPorChave;
    }

    public void setServidorNfeConsultarPorChave(String servidorNfeConsultarPorChave) {

        this.servidorNfeConsultarPorChave = servidorNfeConsultarPorChave;
    }

    public String getServidorNfceConsultarPorChave() {

        return servidorNfceConsultarPorChave;
    }

    public void setServidorNfceConsultarPorChave(String servidorNfceConsultarPorChave) {

        this.servidorNfceConsultarPorChave = servidorNfceConsultarPorChave;
    }

    public String getServidorNfce() {

        return servidorNfce;
    }

    public void setServidorNfce(String servidorNfce) {

        this.servidorNfce = servidorNfce;
    }

    public String getServidorNfceCancelar() {

        return servidorNfceCancelar;
    }

    public void setServidorNfceCancelar(String servidorNfceCancelar) {

        this.servidorNfceCancelar = servidorNfceCancelar;
    }

    public String getServidorNfe() {

        return servidorNfe;
    }

    public void setServidorNfe(String servidorNfe) {

        this.servidorNfe = servidorNfe;
    }

    public String getServidorNfeCancelar() {

        return servidorNfeCancelar;
    }

    public void setServidorNfeCancelar(String servidorNfeCancelar) {

        this.servidorNfeCancelar = servidorNfeCancelar;
    }

    public String getServidorNfeInutilizacao() {

        return servidorNfeInutilizacao;
    }

    public void setServidorNfeInutilizacao(String servidorNfeInutilizacao) {

        this.servidorNfeInutilizacao = servidorNfeInutilizacao;
    }

    public String getServidorNfceInutilizacao() {

        return servidorNfceInutilizacao;
    }

    public void setServidorNfceInutilizacao(String servidorNfceInutilizacao) {

        this.servidorNfceInutilizacao = servidorNfceInutilizacao;
    }

    public String getCodigoIbgeEstado() {

        return codigoIbgeEstado;
    }

    public void setCodigoIbgeEstado(String codigoIbgeEstado) {

        this.codigoIbgeEstado = codigoIbgeEstado;
    }

    public String getServidorNfceQrCode() {

        return servidorNfceQrCode;
    }

    public void setServidorNfceQrCode(String servidorNfceQrCode) {

        this.servidorNfceQrCode = servidorNfceQrCode;
    }

    /**
     * Null unless setServidorNfceRetAutorizacao has run, since no constructor assigns this field.
     */
    public String getServidorNfceRetAutorizacao() {

        return servidorNfceRetAutorizacao;
    }

    public void setServidorNfceRetAutorizacao(String servidorNfceRetAutorizacao) {

        this.servidorNfceRetAutorizacao = servidorNfceRetAutorizacao;
    }

    /**
     * Returned exactly as stored; only the twenty-two and twenty-three argument constructors or
     * setFuso give it a value.
     */
    public String getFuso() {

        return fuso;
    }

    public void setFuso(String fuso) {

        this.fuso = fuso;
    }

    /**
     * No constructor assigns this, so callers get null until setServidorNfeConsultaProtocolo is
     * called.
     */
    public String getServidorNfeConsultaProtocolo() {

        return servidorNfeConsultaProtocolo;
    }

    public void setServidorNfeConsultaProtocolo(String servidorNfeConsultaProtocolo) {

        this.servidorNfeConsultaProtocolo = servidorNfeConsultaProtocolo;
    }

    /**
     * The nfce counterpart of the field above, with the same rule: null until its setter runs.
     */
    public String getServidorNfceConsultaProtocolo() {

        return servidorNfceConsultaProtocolo;
    }

    public void setServidorNfceConsultaProtocolo(String servidorNfceConsultaProtocolo) {

        this.servidorNfceConsultaProtocolo = servidorNfceConsultaProtocolo;
    }

}
