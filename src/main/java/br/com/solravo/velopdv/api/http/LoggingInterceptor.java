package br.com.solravo.velopdv.api.http;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingInterceptor implements Interceptor {
    private static final Logger logger = LoggerFactory.getLogger(LoggingInterceptor.class);

    public enum Level {
        BASIC, HEADERS, BODY
    }

    private final Level level;

    public LoggingInterceptor() {
        this(Level.BASIC);
    }

    public LoggingInterceptor(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long startTime = System.nanoTime();

        logRequest(request, chain.connection());

        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            long durationMs = (System.nanoTime() - startTime) / 1_000_000;
            logError(request, e, durationMs);
            throw e;
        }

        long durationMs = (System.nanoTime() - startTime) / 1_000_000;
        logResponse(request, response, durationMs);

        return response;
    }

    private void logRequest(Request request, Connection connection) {
        String connInfo = "";
        if (connection != null) {
            try {
                InetAddress addr = connection.socket().getInetAddress();
                connInfo = String.format(" [%s:%d]",
                    addr.getHostAddress(),
                    connection.socket().getPort());
            } catch (Exception ignored) {
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("[HTTP] >>> {} {}{}", request.method(), request.url(), connInfo);

            if (level == Level.HEADERS || level == Level.BODY) {
                request.headers().forEach(header -> {
                    String key = header.getFirst();
                    String value = maskSensitiveHeader(key, header.getSecond());
                    logger.debug("[HTTP]     {}: {}", key, value);
                });
            }
        }
    }

    private void logResponse(Request request, Response response, long durationMs) {
        int code = response.code();
        determineLogLevel(code);

        String logMessage = String.format("[HTTP] <<< %s %s - %d (%dms)",
            request.method(),
            request.url(),
            code,
            durationMs);

        if (code >= 500) {
            logger.error(logMessage);
        } else if (code >= 400) {
            logger.warn(logMessage);
        } else if (durationMs > 5000) {
            logger.warn("{} [LENTA]", logMessage);
        } else {
            logger.debug(logMessage);
        }

        if (code >= 400 && (level == Level.HEADERS || level == Level.BODY)) {
            response.headers().forEach(header ->
                logger.debug("[HTTP]     {}: {}", header.getFirst(), header.getSecond()));
        }
    }

    private void logError(Request request, IOException e, long durationMs) {
        String errorType = e.getClass().getSimpleName();
        String errorMessage = e.getMessage() != null ? e.getMessage() : "sem mensagem";

        logger.error("[HTTP] !!! {} {} - FALHA após {}ms", request.method(), request.url(), durationMs);
        logger.error("[HTTP]     Tipo: {} | Mensagem: {}", errorType, errorMessage);

        if (e instanceof SocketTimeoutException) {
            logger.error("[HTTP]     TIMEOUT - Verifique latência de rede ou aumente timeout");
        } else if (e instanceof UnknownHostException) {
            logger.error("[HTTP]     DNS FALHOU - Verifique conectividade de rede");
        } else if (e instanceof ConnectException) {
            logger.error("[HTTP]     CONEXÃO RECUSADA - Servidor pode estar offline");
        } else if (e instanceof SSLException) {
            logger.error("[HTTP]     ERRO SSL - Possível problema de certificado");
        }
    }

    private String determineLogLevel(int code) {
        if (code >= 500) return "ERROR";
        if (code >= 400) return "WARN";
        return "DEBUG";
    }

    private String maskSensitiveHeader(String name, String value) {
        String lowerName = name.toLowerCase();
        if (lowerName.contains("authorization") ||
            lowerName.contains("token") ||
            lowerName.contains("key") ||
            lowerName.contains("secret")) {

            if (value != null && value.length() > 10) {
                return value.substring(0, 6) + "****" + value.substring(value.length() - 4);
            }
            return "****";
        }
        return value;
    }
}
