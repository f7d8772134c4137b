/*
 * Sends GET, POST, PUT, PATCH and DELETE requests through one shared OkHttp client and returns the
 * reply as a typed object, raw text, bytes or a VeloHttpResponse. Each public method follows the
 * same path. buildUrl joins the base URL and endpoint and appends the non-null query parameters. A
 * Request.Builder then gets the method, a JSON body from JacksonUtils or a multipart body, and
 * headers, and one of five execute methods runs it. Requests whose URL contains
 * DataSource.urlPDVAPI get bearer and device headers from Global and are tracked by
 * ApiCircuitBreaker: an open breaker short-circuits them, 5xx replies and I/O errors record
 * failures, and 2xx and 4xx replies record successes. Four execute methods return null on
 * connection errors, while executeRequestWithResponse throws VeloHttpException.
 */
package br.com.solravo.velopdv.api.http;

import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.util.JacksonUtils;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static members and a private constructor. Every call therefore shares the client,
 * pool and logger set up once in the static initializer when the class is first used.
 */
public final class VeloHttpClient {

    private static final Logger logger = LoggerFactory.getLogger(VeloHttpClient.class);

    /**
     * Every JSON body is created with this type, and RequestBody.create(String, MediaType) encodes
     * the string in the charset named here, so the bytes sent are UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Content type of the file part in both multipart uploads, whether the data comes from a File
     * or from an InputStream.
     */
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    // ✅ Timeouts configuráveis por chamada
    private static final int DEFAULT_TIMEOUT_SECONDS = 30;
    /**
     * Applied to the shared client and set again on every derived client. A caller-supplied
     * timeout changes the read and write limits, but connecting is still capped at five seconds.
     */
    private static final int CONNECT_TIMEOUT_SECONDS = 5;
    /**
     * Passed to RetryInterceptor when the shared client is built and echoed in the startup log.
     * Changing it affects every request this class sends.
     */
    private static final int MAX_RETRIES = 3;

    // ✅ ConnectionPool compartilhado (mantém conexões abertas)
    private static final ConnectionPool sharedConnectionPool = new ConnectionPool(
            10,  // máximo de conexões idle
            5,   // tempo keep-alive (minutos)
            TimeUnit.MINUTES
    );

    /**
     * Built once in the static block and used directly for the 30-second default. Other timeouts
     * get a copy made by newBuilder, which keeps this client's connection pool and interceptors.
     */
    private static final OkHttpClient defaultClient;

    static {
        // RetryInterceptor is added before LoggingInterceptor, so it is the outer application
        // interceptor and wraps the logging one. retryOnConnectionFailure is OkHttp's own
        // reconnect on route or connection failure and works alongside the interceptor.
        defaultClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .connectionPool(sharedConnectionPool)
                .retryOnConnectionFailure(true)  // ✅ Tenta reconectar automaticamente
                .addInterceptor(new RetryInterceptor(MAX_RETRIES))
                .addInterceptor(new LoggingInterceptor())
                .build();

        // The pool size in this message is the literal 10 and is not read from the pool, so it has
        // to be edited together with the ConnectionPool arguments above.
        logger.info("[HTTP] VeloHttpClient inicializado - connectTimeout: {}s, readTimeout: {}s, maxRetries: {}, poolSize: {}",
                CONNECT_TIMEOUT_SECONDS, DEFAULT_TIMEOUT_SECONDS, MAX_RETRIES, 10);
    }

    /**
     * Private and empty so the class cannot be instantiated; callers use the static methods.
     */
    private VeloHttpClient() {
    }

    // =====================
    // MÉTODOS AUXILIARES
    // =====================

    private static OkHttpClient getClientWithTimeout(int timeoutSeconds) {
        // Returns the shared instance when the default is asked for, so no new client is built per
        // call. Any other value, say 120, builds a derived client with 120-second read and write
        // timeouts and the fixed 5-second connect timeout. That client reuses the shared pool.
        if (timeoutSeconds == DEFAULT_TIMEOUT_SECONDS) {
            return defaultClient;
        }
        return defaultClient.newBuilder()
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
    }

    private static HttpUrl.Builder buildUrl(String baseUrl, String endpoint, Map<String, String> queryParams) {
        HttpUrl baseHttpUrl = HttpUrl.parse(baseUrl + endpoint);
        // HttpUrl.parse yields null for anything it cannot read as an http or https URL, such as a
        // missing scheme. Throwing here stops the request before any header, body or breaker work
        // happens.
        if (baseHttpUrl == null) {
            throw new VeloHttpException("Invalid URL: " + baseUrl + endpoint);
        }

        HttpUrl.Builder urlBuilder = baseHttpUrl.newBuilder();

        if (queryParams != null) {
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                if (entry.getValue() != null) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }

        return urlBuilder;
    }

    /**
     * ✅ Adiciona headers de autenticação apenas para URLs do PDVAPI
     */
    private static void addAuthHeaders(Request.Builder requestBuilder, String url) {
        // Checks whether the final URL, query string included, contains the configured PDV API
        // base, so other hosts do not receive the token. When the token is null or empty, none of
        // the three headers is added and the request still goes out without them.
        if (url.contains(DataSource.urlPDVAPI)) {
            if (Global.elevaPDV != null && Global.elevaPDV.getTokenApi() != null
                    && !Global.elevaPDV.getTokenApi().equalsIgnoreCase("")) {
                // header() replaces any earlier value with the same name and runs after the
                // builder's defaults, so the bearer token ends up as the single Authorization
                // header.
                requestBuilder.header("Authorization", "Bearer " + Global.elevaPDV.getTokenApi());
                requestBuilder.header("X-Velo-Id", Global.veloIdCrypt);
                requestBuilder.header("X-Device-Serial", Global.SERIAL_CRYPT);
            }
        }
    }

    /**
     * Adiciona headers customizados
     */
    private static void addCustomHeaders(Request.Builder requestBuilder, Map<String, String> headers) {
        // Runs after the default Content-Type and charset headers are set. Since header() replaces
        // by name, a caller map that contains Content-Type overrides the JSON default. Entries
        // with null values are dropped, and a null map adds nothing.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getValue() != null) {
                    requestBuilder.header(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    // =====================
    // GET
    // =====================

    public static <T> T get(String endpoint, Map<String, String> queryParams, TypeReference<T> typeRef) {
        // The short overloads in each family fill in DataSource.urlPDVAPI as the base, and
        // DEFAULT_TIMEOUT_SECONDS where no timeout is given, then delegate to the full overload.
        return get(DataSource.urlPDVAPI, endpoint, queryParams, typeRef, DEFAULT_TIMEOUT_SECONDS);
    }

    public static <T> T get(String endpoint, Map<String, String> queryParams, TypeReference<T> typeRef, int timeoutSeconds) {
        return get(DataSource.urlPDVAPI, endpoint, queryParams, typeRef, timeoutSeconds);
    }

    public static <T> T get(String baseUrl, String endpoint, Map<String, String> queryParams, TypeReference<T> typeRef) {
        return get(baseUrl, endpoint, queryParams, typeRef, DEFAULT_TIMEOUT_SECONDS);
    }

    /**
     * Builds the URL, sets JSON headers even though there is no body, adds the PDV API auth
     * headers when the URL matches, then parses the reply into typeRef. The result is null when
     * the breaker is open, the status is not 2xx, the body is empty or parsing fails, so callers
     * cannot tell these cases apart from the return value.
     */
    public static <T> T get(String baseUrl, String endpoint, Map<String, String> queryParams, TypeReference<T> typeRef, int timeoutSeconds) {
        HttpUrl.Builder urlBuilder = buildUrl(baseUrl, endpoint, queryParams);
        // The URL is turned into a String so addAuthHeaders can check it against the configured
        // base.
        String url = urlBuilder.build().toString();

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .header("charset", "utf-8")
                .get();

        addAuthHeaders(requestBuilder, url);

        return executeRequest(requestBuilder.build(), typeRef, timeoutSeconds);
    }

    public static String getString(String endpoint, Map<String, String> queryParams) {
        return getString(DataSource.urlPDVAPI, endpoint, queryParams, DEFAULT_TIMEOUT_SECONDS);
    }

    /**
     * Returns the body text of a 2xx reply unchanged, or an empty string when the server sends no
     * body. It returns null for an open breaker, a non-2xx status or a connection error.
     */
    public static String getString(String baseUrl, String endpoint, Map<String, String> queryParams, int timeoutSeconds) {
        HttpUrl.Builder urlBuilder = buildUrl(baseUrl, endpoint, queryParams);
        String url = urlBuilder.build().toString();

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .header("charset", "utf-8")
                .get();

        addAuthHeaders(requestBuilder, url);

        return executeRequestRaw(requestBuilder.build(), timeoutSeconds);
    }

    public static byte[] getBytes(String endpoint, Map<String, String> queryParams) {
        return getBytes(DataSource.urlPDVAPI, endpoint, queryParams);
    }

    /**
     * Fetches binary content. No Content-Type is set because nothing is sent. There is no timeout
     * parameter because executeRequestBytes uses the shared 30-second client.
     */
    public static byte[] getBytes(String baseUrl, String endpoint, Map<String, String> queryParams) {
        HttpUrl.Builder urlBuilder = buildUrl(baseUrl, endpoint, queryParams);
        String url = urlBuilder.build().toString();

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .header("charset", "utf-8")
                .get();

        addAuthHeaders(requestBuilder, url);

        return executeRequestBytes(requestBuilder.build());
    }

    /**
     * ✅ GET retornando VeloHttpResponse completo (para acessar headers)
     */
    public static <T> VeloHttpResponse<T> getAsResponse(String endpoint, Map<String, String> queryParams, TypeReference<T> typeRef) {
        // Aimed at the PDV API base with the default timeout. Unlike get, a non-2xx status still
        // returns a VeloHttpResponse with the status code, raw body and response headers, and a
        // null typed body.
        HttpUrl.Builder urlBuilder = buildUrl(DataSource.urlPDVAPI, endpoint, queryParams);
        String url = urlBuilder.build().toString();

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .header("charset", "utf-8")
                .get();

        addAuthHeaders(requestBuilder, url);

        return executeRequestAsResponse(requestBuilder.build(), typeRef, DEFAULT_TIMEOUT_SECONDS);
    }

    /**
     * ✅ GET com headers customizados
     */
    public static <T> T getWithHeaders(String baseUrl, String endpoint, Map<String, String> queryParams,
                                       Map<String, String> headers, TypeReference<T> typeRef) {
        // Sends only the caller's headers: addAuthHeaders is not called, so a PDV API URL gets no
        // token unless the map supplies one. The circuit breaker still applies, because the
        // execute methods decide that from the URL, not from the headers.
        HttpUrl.Builder urlBuilder = buildUrl(baseUrl, endpoint, queryParams);
        String url = urlBuilder.build().toString();

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .header("charset", "utf-8")
                .get();

        addCustomHeaders(requestBuilder, headers);

        return executeRequest(requestBuilder.build(), typeRef, DEFAULT_TIMEOUT_SECONDS);
    }

    // =====================
    // POST
    // =====================

    public static <T> T post(String endpoint, Object body, Map<String, String> queryParams, TypeReference<T> typeRef) {
        return post(DataSource.urlPDVAPI, endpoint, body, queryParams, typeRef, DEFAULT_TIMEOUT_SECONDS);
    }

    public static <T> T post(String endpoint, Object body, Map<String, String> queryParams, TypeReference<T> typeRef, int timeoutSeconds) {
        return post(DataSource.urlPDVAPI, endpoint, body, queryParams, typeRef, timeoutSeconds);
    }

    public static <T> T post(String baseUrl, String endpoint, Object body, Map<String, String> queryParams, TypeReference<T> typeRef) {
        return post(baseUrl, endpoint, body, queryParams, typeRef, DEFAULT_TIMEOUT_SECONDS);
    }

    /**
     * A null body is sent as an empty JSON-typed body, so the request still carries a POST payload
     * of length zero. Any other object is serialized through JacksonUtils before the request is
     * built.
     */
    public static <T> T post(String baseUrl, String endpoint, Object body, Map<String, String> queryParams, TypeReference<T> typeRef, int timeoutSeconds) {
        HttpUrl.Builder urlBuilder = buildUrl(baseUrl, endpoint, queryParams);
        String url = urlBuilder.build().toString();

        String jsonBody = body != null ? JacksonUtils.toJson(body) : "";
        RequestBody requestBody = RequestBody.create(jsonBody, JSON);

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .header("charset", "utf-8")
                .post(requestBody);

        addAuthHeaders(requestBuilder, url);

        return executeRequest(requestBuilder.build(), typeRef, timeoutSeconds);
    }

    public static String postString(String endpoint, Object body, Map<String, String> queryParams) {
        return postString(DataSource.urlPDVAPI, endpoint, body, queryParams, DEFAULT_TIMEOUT_SECONDS);
    }

    public static String postString(String endpoint, Object body, Map<String, String> queryParams, int timeoutSeconds) {
        return postString(DataSource.urlPDVAPI, endpoint, body, queryParams, timeoutSeconds);
    }

    /**
     * Sends the same request as post but returns the reply as text through executeRequestRaw, so
     * an empty 2xx body comes back as "" rather than null.
     */
    public static String postString(String baseUrl, String endpoint, Object body, Map<String, String> queryParams, int timeoutSeconds) {
        HttpUrl.Builder urlBuilder = buildUrl(baseUrl, endpoint, queryParams);
        String url = urlBuilder.build().toString();

        String jsonBody = body != null ? JacksonUtils.toJson(body) : "";
        RequestBody requestBody = RequestBody.create(jsonBody, JSON);

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .header("charset", "utf-8")
                .post(requestBody);

        addAuthHeaders(requestBuilder, url);

        return executeRequestRaw(requestBuilder.build(), timeoutSeconds);
    }

    /**
     * ✅ POST retornando VeloHttpResponse completo
     */
    public static VeloHttpResponse<String> postWithResponse(String endpoint, Object body, Map<String, String> queryParams) {
        return postWithResponse(DataSource.urlPDVAPI, endpoint, body, queryParams, DEFAULT_TIMEOUT_SECONDS);
    }

    /**
     * This form does not return null. An open breaker or a connection error raises
     * VeloHttpException, and every HTTP status, 4xx and 5xx included, comes back as a
     * VeloHttpResponse with the raw text as both body and text.
     */
    public static VeloHttpResponse<String> postWithResponse(String baseUrl, String endpoint, Object body,
                                                            Map<String, String> queryParams, int timeoutSeconds) {
        HttpUrl.Builder urlBuilder = buildUrl(baseUrl, endpoint, queryParams);
        String url = urlBuilder.build().toString();

        String jsonBody = body != null ? JacksonUtils.toJson(body) : "";
        RequestBody requestBody = RequestBody.create(jsonBody, JSON);

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .header("charset", "utf-8")
                .post(requestBody);

        addAuthHeaders(requestBuilder, url);

        return executeRequestWithResponse(requestBuilder.build(), timeoutSeconds);
    }

    /**
     * ✅ POST com headers customizados
     */
    public static <T> T postWithHeaders(String baseUrl, String endpoint, Object body,
                                        Map<String, String> queryParams, Map<String, String> headers,
                                        TypeReference<T> typeRef) {
        // Uses the caller's header map instead of the PDV API auth headers, with the default
        // timeout. The typed result follows the same null rules as post.
        HttpUrl.Builder urlBuilder = buildUrl(baseUrl, endpoint, queryParams);
        String url = urlBuilder.build().toString();

        String jsonBody = body != null ? JacksonUtils.toJson(body) : "";
        RequestBody requestBody = RequestBody.create(jsonBody, JSON);

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .header("charset", "utf-8")
                .post(requestBody);

        addCustomHeaders(requestBuilder, headers);

        return executeRequest(requestBuilder.build(), typeRef, DEFAULT_TIMEOUT_SECONDS);
    }

    /**
     * ✅ POST com headers customizados retornando VeloHttpResponse
     */
    public static VeloHttpResponse<String> postWithHeadersResponse(String baseUrl, String endpoint, Object body,
                                                                   Map<String, String> queryParams, Map<String, String> headers) {
        // Combines the caller's headers with executeRequestWithResponse. HTTP errors come back as
        // a response object, while an open breaker or an I/O failure raises VeloHttpException.
        HttpUrl.Builder urlBuilder = buildUrl(baseUrl, endpoint, queryParams);
        String url = urlBuilder.build().toString();

        String jsonBody = body != null ? JacksonUtils.toJson(body) : "";
        RequestBody requestBody = RequestBody.create(jsonBody, JSON);

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .header("charset", "utf-8")
                .post(requestBody);

        addCustomHeaders(requestBuilder, headers);

        return executeRequestWithResponse(requestBuilder.build(), DEFAULT_TIMEOUT_SECONDS);
    }

    /**
     * POST multipart - upload de arquivo
     */
    public static String postMultipart(String endpoint, File file, String fieldName, Map<String, String> queryParams) {
        return postMultipart(DataSource.urlPDVAPI, endpoint, file, fieldName, queryParams);
    }

    /**
     * Uploads one file as a multipart form field whose part takes the file's own name.
     * RequestBody.create(File, ...) reads the file when the body is written, not here.
     * MultipartBody supplies the boundary Content-Type, so no JSON header is set.
     */
    public static String postMultipart(String baseUrl, String endpoint, File file, String fieldName, Map<String, String> queryParams) {
        HttpUrl.Builder urlBuilder = buildUrl(baseUrl, endpoint, queryParams);
        String url = urlBuilder.build().toString();

        RequestBody fileBody = RequestBody.create(file, OCTET_STREAM);

        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(fieldName, file.getName(), fileBody)
                .build();

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .header("charset", "utf-8")
                .post(requestBody);

        addAuthHeaders(requestBuilder, url);

        return executeRequestRaw(requestBuilder.build(), DEFAULT_TIMEOUT_SECONDS);
    }

    /**
     * ✅ POST multipart com InputStream e retorno de VeloHttpResponse
     */
    public static VeloHttpResponse<String> postMultipartStream(String endpoint, InputStream inputStream,
                                                               String fileName, String fieldName,
                                                               Map<String, String> queryParams) {
        return postMultipartStream(DataSource.urlPDVAPI, endpoint, inputStream, fileName, fieldName, queryParams);
    }

    public static VeloHttpResponse<String> postMultipartStream(String baseUrl, String endpoint, InputStream inputStream,
                                                               String fileName, String fieldName,
                                                               Map<String, String> queryParams) {
        HttpUrl.Builder urlBuilder = buildUrl(baseUrl, endpoint, queryParams);
        String url = urlBuilder.build().toString();

        // Wraps the stream so the body can be written more than once. The first writeTo reads the
        // whole stream into memory and closes it, and later calls, such as a repeat send, write
        // the cached bytes instead of an exhausted stream. contentLength is not overridden, so the
        // length stays unknown for the multipart body.
        RequestBody streamBody = new RequestBody() {
            private byte[] content;

            @Override
            public MediaType contentType() {
                return OCTET_STREAM;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                if (content == null) {
                    // Closing the Okio source also closes the caller's InputStream, so the stream
                    // cannot be read again after this request.
                    try (Source source = Okio.source(inputStream);
                         BufferedSource buffered = Okio.buffer(source)) {
                        content = buffered.readByteArray();
                    }
                }
                sink.write(content);
            }
        };

        // fieldName is the form field the server reads, and fileName is the name the server sees
        // for the uploaded file. Both come straight from the caller.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(fieldName, fileName, streamBody)
                .build();

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .header("charset", "utf-8")
                .post(requestBody);

        addAuthHeaders(requestBuilder, url);

        // Goes through executeRequestWithResponse, so this upload throws VeloHttpException on an
        // open breaker or a connection error instead of returning null.
        return executeRequestWithResponse(requestBuilder.build(), DEFAULT_TIMEOUT_SECONDS);
    }

    // =====================
    // PUT
    // =====================

    public static <T> T put(String endpoint, Object body, Map<String, String> queryParams, TypeReference<T> typeRef) {
        return put(DataSource.urlPDVAPI, endpoint, body, queryParams, typeRef, DEFAULT_TIMEOUT_SECONDS);
    }

    public static <T> T put(String endpoint, Object body, Map<String, String> queryParams, TypeReference<T> typeRef, int timeoutSeconds) {
        return put(DataSource.urlPDVAPI, endpoint, body, queryParams, typeRef, timeoutSeconds);
    }

    /**
     * Mirrors post for PUT, with the same null-body rule, auth headers and null results. The
     * caller's timeout applies to read and write.
     */
    public static <T> T put(String baseUrl, String endpoint, Object body, Map<String, String> queryParams, TypeReference<T> typeRef, int timeoutSeconds) {
        HttpUrl.Builder urlBuilder = buildUrl(baseUrl, endpoint, queryParams);
        String url = urlBuilder.build().toString();

        String jsonBody = body != null ? JacksonUtils.toJson(body) : "";
        RequestBody requestBody = RequestBody.create(jsonBody, JSON);

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .header("charset", "utf-8")
                .put(requestBody);

        addAuthHeaders(requestBuilder, url);

        return executeRequest(requestBuilder.build(), typeRef, timeoutSeconds);
    }

    public static String putString(String endpoint, Object body, Map<String, String> queryParams) {
        return putString(DataSource.urlPDVAPI, endpoint, body, queryParams, DEFAULT_TIMEOUT_SECONDS);
    }

    public static String putString(String endpoint, Object body, Map<String, String> queryParams, int timeoutSeconds) {
        return putString(DataSource.urlPDVAPI, endpoint, body, queryParams, timeoutSeconds);
    }

    /**
     * Returns "" for an empty 2xx body, and null for an open breaker, a non-2xx status or a
     * connection error.
     */
    public static String putString(String baseUrl, String endpoint, Object body, Map<String, String> queryParams, int timeoutSeconds) {
        HttpUrl.Builder urlBuilder = buildUrl(baseUrl, endpoint, queryParams);
        String url = urlBuilder.build().toString();

        String jsonBody = body != null ? JacksonUtils.toJson(body) : "";
        RequestBody requestBody = RequestBody.create(jsonBody, JSON);

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .header("charset", "utf-8")
                .put(requestBody);

        addAuthHeaders(requestBuilder, url);

        return executeRequestRaw(requestBuilder.build(), timeoutSeconds);
    }

    /**
     * ✅ PUT retornando VeloHttpResponse completo
     */
    public static VeloHttpResponse<String> putWithResponse(String endpoint, Object body, Map<String, String> queryParams) {
        return putWithResponse(DataSource.urlPDVAPI, endpoint, body, queryParams, DEFAULT_TIMEOUT_SECONDS);
    }

    /**
     * Throws on an open breaker or a connection error and otherwise returns every status with its
     * raw body.
     */
    public static VeloHttpResponse<String> putWithResponse(String baseUrl, String endpoint, Object body,
                                                           Map<String, String> queryParams, int timeoutSeconds) {
        HttpUrl.Builder urlBuilder = buildUrl(baseUrl, endpoint, queryParams);
        String url = urlBuilder.build().toString();

        String jsonBody = body != null ? JacksonUtils.toJson(body) : "";
        RequestBody requestBody = RequestBody.create(jsonBody, JSON);

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .header("charset", "utf-8")
                .put(requestBody);

        addAuthHeaders(requestBuilder, url);

        return executeRequestWithResponse(requestBuilder.build(), timeoutSeconds);
    }

    // =====================
    // PATCH
    // =====================

    public static <T> T patch(String endpoint, Object body, Map<String, String> queryParams, TypeReference<T> typeRef) {
        return patch(DataSource.urlPDVAPI, endpoint, body, queryParams, typeRef, DEFAULT_TIMEOUT_SECONDS);
    }

    public static <T> T patch(String endpoint, Object body, Map<String, String> queryParams, TypeReference<T> typeRef, int timeoutSeconds) {
        return patch(DataSource.urlPDVAPI, endpoint, body, queryParams, typeRef, timeoutSeconds);
    }

    /**
     * Mirrors post for PATCH, sending the serialized body as a PATCH request. Results follow the
     * executeRequest null rules.
     */
    public static <T> T patch(String baseUrl, String endpoint, Object body, Map<String, String> queryParams, TypeReference<T> typeRef, int timeoutSeconds) {
        HttpUrl.Builder urlBuilder = buildUrl(baseUrl, endpoint, queryParams);
        String url = urlBuilder.build().toString();

        String jsonBody = body != null ? JacksonUtils.toJson(body) : "";
        RequestBody requestBody = RequestBody.create(jsonBody, JSON);

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .header("charset", "utf-8")
                .patch(requestBody);

        addAuthHeaders(requestBuilder, url);

        return executeRequest(requestBuilder.build(), typeRef, timeoutSeconds);
    }

    public static String patchString(String endpoint, Object body, Map<String, String> queryParams) {
        return patchString(DataSource.urlPDVAPI, endpoint, body, queryParams, DEFAULT_TIMEOUT_SECONDS);
    }

    public static String patchString(String endpoint, Object body, Map<String, String> queryParams, int timeoutSeconds) {
        return patchString(DataSource.urlPDVAPI, endpoint, body, queryParams, timeoutSeconds);
    }

    /**
     * Returns text with the same "" versus null distinction as the other raw methods.
     */
    public static String patchString(String baseUrl, String endpoint, Object body, Map<String, String> queryParams, int timeoutSeconds) {
        HttpUrl.Builder urlBuilder = buildUrl(baseUrl, endpoint, queryParams);
        String url = urlBuilder.build().toString();

        String jsonBody = body != null ? JacksonUtils.toJson(body) : "";
        RequestBody requestBody = RequestBody.create(jsonBody, JSON);

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .header("charset", "utf-8")
                .patch(requestBody);

        addAuthHeaders(requestBuilder, url);

        return executeRequestRaw(requestBuilder.build(), timeoutSeconds);
    }

    /**
     * ✅ PATCH retornando VeloHttpResponse completo
     */
    public static VeloHttpResponse<String> patchWithResponse(String endpoint, Object body, Map<String, String> queryParams) {
        return patchWithResponse(DataSource.urlPDVAPI, endpoint, body, queryParams, DEFAULT_TIMEOUT_SECONDS);
    }

    /**
     * Built on executeRequestWithResponse: any HTTP status is returned, while breaker and I/O
     * failures throw.
     */
    public static VeloHttpResponse<String> patchWithResponse(String baseUrl, String endpoint, Object body,
                                                             Map<String, String> queryParams, int timeoutSeconds) {
        HttpUrl.Builder urlBuilder = buildUrl(baseUrl, endpoint, queryParams);
        String url = urlBuilder.build().toString();

        String jsonBody = body != null ? JacksonUtils.toJson(body) : "";
        RequestBody requestBody = RequestBody.create(jsonBody, JSON);

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .header("charset", "utf-8")
                .patch(requestBody);

        addAuthHeaders(requestBuilder, url);

        return executeRequestWithResponse(requestBuilder.build(), timeoutSeconds);
    }

    /**
     * ✅ PATCH com headers customizados
     */
    public static <T> T patchWithHeaders(String baseUrl, String endpoint, Object body,
                                         Map<String, String> queryParams, Map<String, String> headers,
                                         TypeReference<T> typeRef) {
        // Caller headers replace the auth headers, and the default timeout is used. Returns the
        // parsed body, or null as in executeRequest.
        HttpUrl.Builder urlBuilder = buildUrl(baseUrl, endpoint, queryParams);
        String url = urlBuilder.build().toString();

        String jsonBody = body != null ? JacksonUtils.toJson(body) : "";
        RequestBody requestBody = RequestBody.create(jsonBody, JSON);

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .header("charset", "utf-8")
                .patch(requestBody);

        addCustomHeaders(requestBuilder, headers);

        return executeRequest(requestBuilder.build(), typeRef, DEFAULT_TIMEOUT_SECONDS);
    }

    /**
     * ✅ PATCH com headers customizados retornando String
     */
    public static String patchWithHeadersString(String baseUrl, String endpoint, Object body,
                                                Map<String, String> queryParams, Map<String, String> headers) {
        // Combines caller headers with a raw text result and the default timeout. The return and
        // exception rules are those of executeRequestRaw.
        HttpUrl.Builder urlBuilder = buildUrl(baseUrl, endpoint, queryParams);
        String url = urlBuilder.build().toString();

        String jsonBody = body != null ? JacksonUtils.toJson(body) : "";
        RequestBody requestBody = RequestBody.create(jsonBody, JSON);

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .header("charset", "utf-8")
                .patch(requestBody);

        addCustomHeaders(requestBuilder, headers);

        return executeRequestRaw(requestBuilder.build(), DEFAULT_TIMEOUT_SECONDS);
    }

    // =====================
    // DELETE
    // =====================

    public static <T> T delete(String endpoint, Map<String, String> queryParams, TypeReference<T> typeRef) {
        return delete(DataSource.urlPDVAPI, endpoint, queryParams, typeRef);
    }

    /**
     * Sends DELETE without a body and has no timeout overload, so it uses the 30-second default.
     * The JSON Content-Type header is sent even though there is no payload.
     */
    public static <T> T delete(String baseUrl, String endpoint, Map<String, String> queryParams, TypeReference<T> typeRef) {
        HttpUrl.Builder urlBuilder = buildUrl(baseUrl, endpoint, queryParams);
        String url = urlBuilder.build().toString();

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .header("charset", "utf-8")
                .delete();

        addAuthHeaders(requestBuilder, url);

        return executeRequest(requestBuilder.build(), typeRef, DEFAULT_TIMEOUT_SECONDS);
    }

    public static String deleteString(String endpoint, Map<String, String> queryParams) {
        return deleteString(DataSource.urlPDVAPI, endpoint, queryParams);
    }

    /**
     * Returns the body of a 2xx reply as is, or "" when it is empty.
     */
    public static String deleteString(String baseUrl, String endpoint, Map<String, String> queryParams) {
        HttpUrl.Builder urlBuilder = buildUrl(baseUrl, endpoint, queryParams);
        String url = urlBuilder.build().toString();

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .header("charset", "utf-8")
                .delete();

        addAuthHeaders(requestBuilder, url);

        return executeRequestRaw(requestBuilder.build(), DEFAULT_TIMEOUT_SECONDS);
    }

    // =====================
    // MÉTODOS DE EXECUÇÃO INTERNOS
    // =====================

    private static boolean isPdvApiRequest(Request request) {
        // Uses the same substring test as addAuthHeaders. Breaker tracking follows the URL, so the
        // custom-header methods that skip the token are tracked too.
        return request.url().toString().contains(DataSource.urlPDVAPI);
    }

    /**
     * Com o circuit breaker aberto, chamadas à API do PDV são curto-circuitadas
     * sem tentar conexão (evita acumular retries/timeouts).
     */
    private static boolean circuitOpenFor(Request request) {
        // Requests to any other host skip the breaker entirely, so its state never blocks or
        // counts them.
        if (!isPdvApiRequest(request)) return false;
        // When allowRequest refuses, no connection is attempted, and each execute method then
        // returns its own failure value, null or an exception.
        if (!ApiCircuitBreaker.getInstance().allowRequest()) {
            logger.debug("[HTTP] Circuit breaker aberto — curto-circuitando {} {}", request.method(), request.url());
            return true;
        }
        return false;
    }

    private static void notifyCircuitSuccess(Request request) {
        // Called for 2xx and for 4xx replies, since either one shows the PDV API answered. Non-PDV
        // requests are ignored.
        if (isPdvApiRequest(request)) ApiCircuitBreaker.getInstance().recordSuccess();
    }

    private static void notifyCircuitFailure(Request request) {
        // Called for 5xx replies and for connection errors on PDV API requests.
        if (isPdvApiRequest(request)) ApiCircuitBreaker.getInstance().recordFailure();
    }

    /**
     * Core of the typed methods. It checks the breaker, picks the client for the timeout, runs the
     * call on the calling thread and reads the whole body as a string. A non-2xx reply logs up to
     * 500 characters and returns null, an empty 2xx body returns null, and anything else is parsed
     * into typeRef. try-with-resources closes the response so the connection goes back to the
     * pool.
     */
    private static <T> T executeRequest(Request request, TypeReference<T> typeRef, int timeoutSeconds) {
        if (circuitOpenFor(request)) return null;
        OkHttpClient client = getClientWithTimeout(timeoutSeconds);
        try (Response response = client.newCall(request).execute()) {
            // The body is read before the status check so an error reply can be logged. It is
            // consumed once here, and only the string is used afterwards.
            String responseBody = response.body() != null ? response.body().string() : "";

            if (!response.isSuccessful()) {
                logger.warn("[HTTP] Resposta não-sucesso: {} {} - código {} | body: {}",
                        request.method(), request.url(), response.code(),
                        truncateBody(responseBody, 500));
                // For example, a 503 counts as a breaker failure, while a 404 or 422 counts as a
                // success. Either way the method returns null.
                if (response.code() >= 500) {
                    notifyCircuitFailure(request);
                } else {
                    notifyCircuitSuccess(request); // 4xx = API respondeu, está viva
                }
                return null;
            }

            notifyCircuitSuccess(request);
            // A 2xx reply with no body, such as a 204, maps to null instead of being handed to
            // Jackson as empty input.
            if (responseBody.isEmpty()) {
                logger.debug("[HTTP] Resposta vazia para {} {}", request.method(), request.url());
                return null;
            }

            // Deserializes with the shared ObjectMapper from JacksonUtils, so that mapper's
            // configuration decides how the JSON maps onto typeRef.
            return JacksonUtils.getObjectMapper().readValue(responseBody, typeRef);

        } catch (IOException e) {
            // Timeouts arrive here too, since OkHttp reports them as IOException subclasses.
            // Jackson's parse errors also extend IOException, so a body that does not match
            // typeRef lands here and records a breaker failure after a success was already
            // recorded.
            logger.error("[HTTP] Erro de conexão em {} {}: {} - {}",
                    request.method(), request.url(), e.getClass().getSimpleName(), e.getMessage());
            notifyCircuitFailure(request);
            return null;
        } catch (Exception e) {
            // Catches unchecked exceptions thrown inside the try. They are logged and return null
            // without touching the breaker.
            logger.error("[HTTP] Erro ao processar resposta de {} {}: {} - {}",
                    request.method(), request.url(), e.getClass().getSimpleName(), e.getMessage());
            return null;
        }
    }

    /**
     * Erros são logados com detalhes para diagnóstico
     */
    private static String executeRequestRaw(Request request, int timeoutSeconds) {
        // Runs the same flow as executeRequest but skips parsing and returns the body text. Only
        // IOException is caught, so an unchecked exception thrown during the call reaches the
        // caller instead of becoming null.
        if (circuitOpenFor(request)) return null;
        OkHttpClient client = getClientWithTimeout(timeoutSeconds);
        try (Response response = client.newCall(request).execute()) {
            String responseBody = response.body() != null ? response.body().string() : "";

            if (!response.isSuccessful()) {
                logger.warn("[HTTP] Resposta não-sucesso (raw): {} {} - código {} | body: {}",
                        request.method(), request.url(), response.code(),
                        truncateBody(responseBody, 500));
                if (response.code() >= 500) {
                    notifyCircuitFailure(request);
                } else {
                    notifyCircuitSuccess(request);
                }
                return null;
            }

            notifyCircuitSuccess(request);
            // Returned even when empty, so a 2xx reply without a body yields "" and callers can
            // tell it apart from the null of a failure.
            return responseBody;

        } catch (IOException e) {
            logger.error("[HTTP] Erro de conexão (raw) em {} {}: {} - {}",
                    request.method(), request.url(), e.getClass().getSimpleName(), e.getMessage());
            notifyCircuitFailure(request);
            return null;
        }
    }

    /**
     * ✅ Executa request retornando VeloHttpResponse completo (com headers)
     */
    private static <T> VeloHttpResponse<T> executeRequestAsResponse(Request request, TypeReference<T> typeRef, int timeoutSeconds) {
        // Like executeRequest, but wraps the outcome with status and headers. It returns null for
        // an open breaker and for exceptions, while any HTTP status produces a response object.
        if (circuitOpenFor(request)) return null;
        OkHttpClient client = getClientWithTimeout(timeoutSeconds);
        try (Response response = client.newCall(request).execute()) {
            String responseBody = response.body() != null ? response.body().string() : "";

            Map<String, String> headers = new HashMap<>();
            // Copies the response headers into a plain map. For a header sent several times,
            // response.header(name) returns the last value, so repeated headers collapse to one
            // entry.
            for (String name : response.headers().names()) {
                headers.put(name, response.header(name));
            }

            if (!response.isSuccessful()) {
                logger.warn("[HTTP] Resposta não-sucesso: {} {} - código {} | body: {}",
                        request.method(), request.url(), response.code(),
                        truncateBody(responseBody, 500));
                if (response.code() >= 500) {
                    notifyCircuitFailure(request);
                } else {
                    notifyCircuitSuccess(request);
                }
                // The typed body is null here, but the raw text and status are kept so callers can
                // read an error payload.
                return new VeloHttpResponse<>(response.code(), null, responseBody, headers);
            }

            notifyCircuitSuccess(request);
            if (responseBody.isEmpty()) {
                // For an empty 2xx body the typed body is null, while the status and headers are
                // still available.
                return new VeloHttpResponse<>(response.code(), null, responseBody, headers);
            }

            // A body that fails to parse raises an IOException subclass in Jackson, which takes
            // the connection-error branch below and returns null.
            T body = JacksonUtils.getObjectMapper().readValue(responseBody, typeRef);
            return new VeloHttpResponse<>(response.code(), body, responseBody, headers);

        } catch (IOException e) {
            logger.error("[HTTP] Erro de conexão em {} {}: {} - {}",
                    request.method(), request.url(), e.getClass().getSimpleName(), e.getMessage());
            notifyCircuitFailure(request);
            return null;
        } catch (Exception e) {
            logger.error("[HTTP] Erro ao processar resposta de {} {}: {} - {}",
                    request.method(), request.url(), e.getClass().getSimpleName(), e.getMessage());
            return null;
        }
    }

    /**
     * ✅ Executa request retornando VeloHttpResponse com body String
     */
    private static VeloHttpResponse<String> executeRequestWithResponse(Request request, int timeoutSeconds) {
        // Throws instead of returning null, so callers of the WithResponse and multipart-stream
        // methods see an open breaker as VeloHttpException.
        if (circuitOpenFor(request)) {
            throw new VeloHttpException("Circuit breaker aberto — API offline");
        }
        OkHttpClient client = getClientWithTimeout(timeoutSeconds);
        try (Response response = client.newCall(request).execute()) {
            String responseBody = response.body() != null ? response.body().string() : "";

            if (!response.isSuccessful()) {
                // ✅ Log de resposta de erro
                logger.warn("[HTTP] Resposta não-sucesso (withResponse): {} {} - código {} | body: {}",
                        request.method(), request.url(), response.code(),
                        truncateBody(responseBody, 500));
                if (response.code() >= 500) {
                    notifyCircuitFailure(request);
                } else {
                    notifyCircuitSuccess(request);
                }
            } else {
                notifyCircuitSuccess(request);
            }

            // The body text goes into both the typed and the raw slot, and response headers are
            // not passed, unlike executeRequestAsResponse.
            return new VeloHttpResponse<>(response.code(), responseBody, responseBody);

        } catch (IOException e) {
            logger.error("[HTTP] Erro de conexão (withResponse) em {} {}: {} - {}",
                    request.method(), request.url(), e.getClass().getSimpleName(), e.getMessage());
            notifyCircuitFailure(request);
            // Keeps the original IOException as the cause, so the timeout or connection error
            // stays visible to whoever catches the exception.
            throw new VeloHttpException("HTTP request failed: " + e.getMessage(), e);
        }
    }

    /**
     * Método para retornar bytes (arquivos)
     */
    private static byte[] executeRequestBytes(Request request) {
        // Uses defaultClient directly, so downloads get the 30-second read and write timeouts
        // whatever the caller needs.
        if (circuitOpenFor(request)) return null;
        try (Response response = defaultClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // On failure only the status is logged; the body is not read here.
                logger.warn("[HTTP] Resposta não-sucesso (bytes): {} {} - código {}",
                        request.method(), request.url(), response.code());
                if (response.code() >= 500) {
                    notifyCircuitFailure(request);
                } else {
                    notifyCircuitSuccess(request);
                }
                return null;
            }

            notifyCircuitSuccess(request);
            // bytes() loads the whole payload into memory. A missing body yields an empty array,
            // so null still means failure.
            return response.body() != null ? response.body().bytes() : new byte[0];

        } catch (IOException e) {
            logger.error("[HTTP] Erro de conexão (bytes) em {} {}: {} - {}",
                    request.method(), request.url(), e.getClass().getSimpleName(), e.getMessage());
            notifyCircuitFailure(request);
            return null;
        }
    }

    // =====================
    // LOG HELPERS
    // =====================

    private static String truncateBody(String body, int maxLength) {
        // For example, a 1200-character body with maxLength 500 gives the first 500 characters
        // followed by "... [truncado, total: 1200 chars]". A body of 500 or fewer characters is
        // returned whole, and null becomes the text "null".
        if (body == null) return "null";
        if (body.length() <= maxLength) return body;
        return body.substring(0, maxLength) + "... [truncado, total: " + body.length() + " chars]";
    }

    /**
     * Estatísticas do pool de conexões (útil para debug)
     */
    public static String getConnectionPoolStats() {
        // Reads the shared pool's counts at call time. The idle count is the part of the total
        // that is not serving a call.
        return String.format("ConnectionPool - idle: %d, total: %d",
                sharedConnectionPool.idleConnectionCount(),
                sharedConnectionPool.connectionCount());
    }
}
