/*
 * Reads pre-sales from the PDV API: a filtered list, a single pre-sale by id, and the items of one
 * pre-sale. The single fetch deserializes a Spring HATEOAS Resource and unwraps the Venda through
 * the project's Response class. The list methods need Global.elevaEmpresa set, and no method
 * catches errors.
 */
package br.com.solravo.velopdv.api.service;

import br.com.solravo.velopdv.api.response.Response;
import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.VendaProduto;

import java.util.List;

import kong.unirest.GenericType;
import kong.unirest.HttpResponse;
import kong.unirest.Unirest;

import org.springframework.hateoas.Resource;

public class PreVendaService {

    public static List<Venda> listarPreVenda(String strTexto, String dataInicial, String dataFinal, boolean mostrarCancelados) {
        // The text, date range and the flag for including cancelled pre-sales are sent as query
        // parameters, scoped to the current company.
        List<Venda> response = Unirest.get(DataSource.urlPDVAPI + "listarPreVenda")
                .header("Content-Type", "application/json")
                .queryString("veloId", Global.veloIdCrypt)
                .queryString("strTexto", strTexto)
                .queryString("dataInicial", dataInicial)
                .queryString("dataFinal", dataFinal)
                .queryString("mostrarCancelados", mostrarCancelados)
                .queryString("empresaId", Global.elevaEmpresa.getEmpresaId())
                .asObject(new GenericType<List<Venda>>() {
                }).getBody();

        return response;
    }

    public static Venda listarPreVendaPorId(String prevendaId) {

        // The body is mapped into a Resource wrapper rather than a bare Venda.
        HttpResponse<Resource<Venda>> response = Unirest.get(DataSource.urlPDVAPI + "listarPreVendaPorId")
                .header("Content-Type", "application/json")
                .queryString("veloId", Global.veloIdCrypt)
                .queryString("prevendaId", prevendaId)
                .asObject(new GenericType<Resource<Venda>>() {
                });

        // Response is built from the raw type here, and getContent returns the wrapped Venda.
        Response<Venda> vendaResponse = new Response(response.getBody());
        Venda venda = vendaResponse.getContent();

        return venda;

    }

    public static List<VendaProduto> listarItensPreVenda(String prevendaId) {

        // Fetches the products of one pre-sale, scoped to the current company.
        List<VendaProduto> response = Unirest.get(DataSource.urlPDVAPI + "listarItensPreVenda")
                .header("Content-Type", "application/json")
                .queryString("veloId", Global.veloIdCrypt)
                .queryString("prevendaId", prevendaId)
                .queryString("empresaId", Global.elevaEmpresa.getEmpresaId())
                .asObject(new GenericType<List<VendaProduto>>() {
                }).getBody();

        return response;
    }
}
