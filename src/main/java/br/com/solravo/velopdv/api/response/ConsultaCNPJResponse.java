package br.com.solravo.velopdv.api.response;

import java.util.List;

/**
 * Resposta da consulta de CNPJ (cnpj.ws): razão social e o estabelecimento com as inscrições estaduais.
 */
public class ConsultaCNPJResponse {

    private String razao_social;
    private Estabelecimento estabelecimento;

    public String getRazao_social() {
        return razao_social;
    }

    public void setRazao_social(String razao_social) {
        this.razao_social = razao_social;
    }

    public Estabelecimento getEstabelecimento() {
        return estabelecimento;
    }

    public void setEstabelecimento(Estabelecimento estabelecimento) {
        this.estabelecimento = estabelecimento;
    }

    public static class Estabelecimento {

        private String cnpj;
        private String nome_fantasia;
        private List<ConsultaCNPJInscricaoEstadualResponse> inscricoes_estaduais;

        public String getCnpj() {
            return cnpj;
        }

        public void setCnpj(String cnpj) {
            this.cnpj = cnpj;
        }

        public String getNome_fantasia() {
            return nome_fantasia;
        }

        public void setNome_fantasia(String nome_fantasia) {
            this.nome_fantasia = nome_fantasia;
        }

        public List<ConsultaCNPJInscricaoEstadualResponse> getInscricoes_estaduais() {
            return inscricoes_estaduais;
        }

        public void setInscricoes_estaduais(List<ConsultaCNPJInscricaoEstadualResponse> inscricoes_estaduais) {
            this.inscricoes_estaduais = inscricoes_estaduais;
        }
    }
}
