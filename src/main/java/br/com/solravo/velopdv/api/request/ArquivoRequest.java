package br.com.solravo.velopdv.api.request;

import java.io.InputStream;

import lombok.Data;

/**
 * Arquivo enviado ao / baixado do armazenamento da API: pasta (caminhoArquivo), nome e conteúdo
 * (stream para o envio multipart, base64 para o log de reenvio).
 */
@Data
public class ArquivoRequest {

    private String caminhoArquivo;
    private String nomeArquivo;
    private InputStream arquivo;
    private String arquivoBase64;
}
