/*
 * Wraps file upload, rename and download calls to the PDV API. Each call identifies the file by
 * its path and name plus the current company id and encrypted device id from Global. An upload
 * that fails, either through a non-success status or an exception, is queued locally by
 * gerarLogArquivo. That method stores the file as Base64 JSON in a sync record so it can be sent
 * later. Rename and download only print errors, returning an empty string or null.
 */
package br.com.solravo.velopdv.api.service;

import br.com.solravo.velopdv.api.request.ArquivoRequest;
import br.com.solravo.velopdv.api.request.ArquivoS3Log;
import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.dao.SincApiDAO;
import br.com.solravo.velopdv.enums.TipoSincronismoApi;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.VeloPdvSincApi;
import br.com.solravo.velopdv.util.JacksonUtils;

import kong.unirest.HttpResponse;
import kong.unirest.Unirest;

public class ArquivoService {

    /**
     * The body is returned for any status; after a non-success status the file has also been
     * queued. On an exception the file is queued and an empty string is returned.
     */
    public static String enviarArquivo(ArquivoRequest arquivo){
        try {
            HttpResponse<String> response =  Unirest.post(DataSource.urlPDVAPI+"enviarArquivo")
                    .multiPartContent()
                    .field("arquivo",arquivo.getArquivo(), arquivo.getNomeArquivo())
                    .queryString("key",arquivo.getCaminhoArquivo() + "/" + arquivo.getNomeArquivo())
                    .queryString("empresaId",Global.elevaEmpresa.getEmpresaId())
                    .queryString("veloId", Global.veloIdCrypt)
                    .asString();
            if (!response.isSuccess()) {
                gerarLogArquivo(arquivo);
            }
            return response.getBody();
        }catch (Exception ex){
            gerarLogArquivo(arquivo);
            VeloLog.logInfo("Não foi possivel enviar o xml, gerando log para sincronização");
        }
        return "";
    }

    public static void gerarLogArquivo(ArquivoRequest arquivo){
        // Uses the request's Base64 content, so the queued record can be resent without the
        // original file.
        ArquivoS3Log arquivoLog = new ArquivoS3Log(arquivo.getArquivoBase64(),arquivo.getCaminhoArquivo() + "/" + arquivo.getNomeArquivo(), Global.elevaEmpresa.getEmpresaId());
        SincApiDAO.gravar(new VeloPdvSincApi(JacksonUtils.toJson(arquivoLog), TipoSincronismoApi.enviarArquivoLog, 1));
    }

    public static String renomearArquivo(ArquivoRequest arquivo, String novoNomeArquivo){
        try {
            HttpResponse<String> response =  Unirest.post(DataSource.urlPDVAPI+"renomearArquivo")
                    .queryString("nomeArquivo",arquivo.getNomeArquivo())
                    .queryString("novoNomeArquivo",novoNomeArquivo)
                    .queryString("empresaId",Global.elevaEmpresa.getEmpresaId())
                    .queryString("prefixo",arquivo.getCaminhoArquivo())
                    .queryString("veloId", Global.veloIdCrypt)
                    .asString();
            // The body is returned whatever the status code; only an exception falls back to an
            // empty string.
            return response.getBody();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return "";
    }

    public static byte[] baixarArquivo(ArquivoRequest arquivo){
        try {
            HttpResponse<byte[]> response =  Unirest.get(DataSource.urlPDVAPI+"baixarArquivo")
                    .queryString("key",arquivo.getCaminhoArquivo() + "/" + arquivo.getNomeArquivo())
                    .queryString("empresaId",Global.elevaEmpresa.getEmpresaId())
                    .queryString("veloId", Global.veloIdCrypt)
                    .asBytes();
            // null covers both a non-success status and an exception, so callers must check for
            // null before using the bytes.
            if (!response.isSuccess()) {
                return null;
            }
            return response.getBody();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

}
