package br.com.solravo.velopdv.api.response;

import org.springframework.hateoas.Resource;

/**
 * Resposta da API no formato spring-hateoas: dá acesso ao conteúdo do {@link Resource} recebido.
 */
public class Response<T> {

    private final Resource<T> resource;

    public Response(Resource<T> resource) {
        this.resource = resource;
    }

    public T getContent() {
        return resource == null ? null : resource.getContent();
    }
}
