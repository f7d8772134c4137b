package br.com.solravo.velopdv.api.http;

import java.util.Collections;
import java.util.Map;

public class VeloHttpResponse<T> {
    private final int statusCode;
    private final T body;
    private final String rawBody;
    private final boolean success;
    private final Map<String, String> responseHeaders;

    public VeloHttpResponse(int statusCode, T body, String rawBody) {
        this(statusCode, body, rawBody, Collections.emptyMap());
    }

    public VeloHttpResponse(int statusCode, T body, String rawBody, Map<String, String> responseHeaders) {
        this.statusCode = statusCode;
        this.body = body;
        this.rawBody = rawBody;
        this.success = statusCode >= 200 && statusCode < 300;
        this.responseHeaders = responseHeaders != null ? responseHeaders : Collections.emptyMap();
    }

    public int getStatusCode() { return statusCode; }
    public T getBody() { return body; }
    public String getRawBody() { return rawBody; }
    public boolean isSuccess() { return success; }

    public String getHeader(String name) {
        return responseHeaders.get(name);
    }
}
