package br.com.solravo.velopdv.model;

/**
 * E-mail de um documento fiscal (parâmetro de dfe/NFCeEmail). O envio em si é feito por
 * util/Email com api/request/DocumentoEmailRequest; nenhum chamador lê campos deste modelo.
 */
public class Email {
}
