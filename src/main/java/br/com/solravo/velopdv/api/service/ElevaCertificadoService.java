/*
 * Fetches the current company's certificate from the PDV API by CNPJ. It reads the body as a
 * Spring HATEOAS Resource and unwraps it through Response to return the plain certificate.
 */
package br.com.solravo.velopdv.api.service;

import br.com.solravo.velopdv.api.response.Response;
import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.ElevaEmpresaCertificado;

import kong.unirest.GenericType;
import kong.unirest.HttpResponse;
import kong.unirest.Unirest;

import org.springframework.hateoas.Resource;

public class ElevaCertificadoService {

    public static ElevaEmpresaCertificado listar(){

        // The CNPJ is read from Global.elevaEmpresa, so that company must be loaded before
        // calling.
        HttpResponse<Resource<ElevaEmpresaCertificado>> response = Unirest.get(DataSource.urlPDVAPI+"listarCertificado")
                .header("Content-Type", "application/json")
                .queryString("cnpjEmpresa", Global.elevaEmpresa.getCnpj())
                .queryString("veloId",Global.veloIdCrypt)
                .asObject(new GenericType<Resource<ElevaEmpresaCertificado>>(){});

        return new Response<>(response.getBody()).getContent();
    }
}
