package br.com.solravo.velopdv.api.http;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetryInterceptor implements Interceptor {
    private static final Logger logger = LoggerFactory.getLogger(RetryInterceptor.class);

    private final int maxRetries;
    private final long initialDelayMs;

    public RetryInterceptor(int maxRetries) {
        this(maxRetries, 1000);
    }

    public RetryInterceptor(int maxRetries, long initialDelayMs) {
        this.maxRetries = maxRetries;
        this.initialDelayMs = initialDelayMs;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        IOException lastException = null;

        for (int attempt = 0; attempt <= maxRetries; attempt++) {
            try {
                if (attempt > 0) {
                    long delay = calculateBackoff(attempt);
                    logger.warn("[RETRY] Tentativa {} de {} para {} - aguardando {}ms",
                        attempt, maxRetries, request.method(), delay);
                    Thread.sleep(delay);
                }

                response = chain.proceed(request);

                if (response.code() >= 500 && attempt < maxRetries && isIdempotent(request)) {
                    logger.warn("[RETRY] Servidor retornou {} para {} - tentando novamente",
                        response.code(), request.method());
                    response.close();
                    continue;
                }

                if (response.code() == 429 && attempt < maxRetries) {
                    logger.warn("[RETRY] Rate limit (429) para {} - tentando novamente",
                        request.method());
                    response.close();
                    continue;
                }

                return response;

            } catch (SocketTimeoutException e) {
                lastException = e;
                logger.warn("[RETRY] Timeout na tentativa {} para {} : {}",
                    attempt + 1, request.method(), e.getMessage());

                if (!isIdempotent(request)) {
                    break;
                }

            } catch (UnknownHostException e) {
                lastException = e;
                logger.error("[RETRY] DNS não resolvido para {} : {} - pode ser problema de rede",
                    request.method(), e.getMessage());

                if (attempt >= 1) {
                    break;
                }

            } catch (IOException e) {
                lastException = e;
                logger.warn("[RETRY] Erro de conexão na tentativa {} para {} : {} - {}",
                    attempt + 1, request.method(), e.getClass().getSimpleName(), e.getMessage());

                if (e instanceof ConnectException && isLocalHost(request)) {
                    logger.warn("[RETRY] ConnectException em host local — abortando retries para falhar rápido");
                    break;
                }

                if (!(e instanceof ConnectException) && !isIdempotent(request)) {
                    break;
                }

            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                logger.error("[RETRY] Retry interrompido para {} ", request.method());
                throw new IOException("Retry interrompido", e);
            }
        }

        logger.error("[RETRY] Todas as {} tentativas falharam para {} - último erro: {}",
            maxRetries + 1, request.method(),
            lastException != null ? lastException.getMessage() : "desconhecido");

        if (lastException != null) {
            throw lastException;
        }
        throw new IOException("Máximo de tentativas excedido ");
    }

    private boolean isIdempotent(Request request) {
        String method = request.method();
        return "GET".equals(method) || "HEAD".equals(method) || "PUT".equals(method)
            || "DELETE".equals(method) || "OPTIONS".equals(method);
    }

    private boolean isLocalHost(Request request) {
        String host = request.url().host();
        return "localhost".equalsIgnoreCase(host)
            || "127.0.0.1".equals(host)
            || "::1".equals(host)
            || "0:0:0:0:0:0:0:1".equals(host);
    }

    private long calculateBackoff(int attempt) {
        long exponentialDelay = initialDelayMs * (long) Math.pow(2, attempt - 1);
        long maxDelay = 30000;
        long delay = Math.min(exponentialDelay, maxDelay);
        long jitter = (long) (delay * 0.2 * Math.random());
        return delay + jitter;
    }
}
