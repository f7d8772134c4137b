/*
 * Holds a login email, senha and two integer ids with getters only; no constructor or setters
 * assign them here.
 */
package br.com.solravo.velopdv.model;

public class ScanntechAuth {
    private String email;
    private String senha;
    private int idEmpresa;
    private int idLocal;

    public String getEmail() { return email; }
    public String getSenha() { return senha; }
    public int getIdEmpresa() { return idEmpresa; }
    public int getIdLocal() { return idLocal; }
}
