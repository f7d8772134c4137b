/*
 * Asks the remote PDV API, through VeloHttpClient, to validate this terminal, fetch server
 * configuration and check package status, sending Global.veloIdCrypt with every request. Serial
 * validation is the involved path: validaPdvSerial starts validaPdvSerialWithRetry at attempt 1.
 * That method calls validaPdvSerialV2 and branches on the HTTP status. For a 503, an unexpected
 * status or a body that fails isValidElevaPDV, it sleeps for calcularBackoffExponencial and calls
 * itself with the next attempt number. The other methods make a single request, and all but
 * getPacoteAtivo pass failures to the caller.
 */
package br.com.solravo.velopdv.api.service;

import br.com.solravo.velopdv.api.exception.PdvDesativadoException;
import br.com.solravo.velopdv.api.exception.PdvNaoVinculadoException;
import br.com.solravo.velopdv.api.http.VeloHttpClient;
import br.com.solravo.velopdv.api.http.VeloHttpResponse;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.ConfigServer;
import br.com.solravo.velopdv.model.ElevaPDV;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidacaoService {

    private static final Logger logger = LoggerFactory.getLogger(ValidacaoService.class);

    // Timeout e retry para validação de PDV Serial
    private static final int VALIDACAO_TIMEOUT_SECONDS = 30;
    /**
     * Attempt number VALIDACAO_MAX_RETRIES is the last one, so one validation sends at most three
     * requests and sleeps at most twice.
     */
    private static final int VALIDACAO_MAX_RETRIES = 3;

    /**
     * Single request with no retry; the catch rethrows the same exception unchanged, so callers
     * see VeloHttpClient's failure as it was raised.
     */
    public static ElevaPDV validaPdvTokenSerial(String token, String cpuName) throws Exception {
        try {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("token", token);
            params.put("cpuName", cpuName);
            params.put("veloId", Global.veloIdCrypt);
            return VeloHttpClient.get("validaPdvTokenSerial", params, new TypeReference<ElevaPDV>() {
            });
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Passing 1 as the starting attempt bounds the sequence to three requests; for example, two
     * 503 replies followed by success cost roughly 3000 to 3600 ms of sleeping (1000-1200 plus
     * 2000-2400).
     */
    public static ElevaPDV validaPdvSerial(String serialCrypt, String enderecoMac, String diskSerial, String biosNS,
            String motherboardNS, String cpuName) throws Exception {
        // Método público com retry integrado
        return validaPdvSerialWithRetry(serialCrypt, enderecoMac, diskSerial, biosNS, motherboardNS, cpuName, 1);
    }

    /**
     * Valida PDV Serial com retry automático
     * Diferencia erros recuperáveis (503, resposta incompleta, status inesperado)
     * de não-recuperáveis (404, 500)
     * Logs detalhados em cada tentativa
     */
    private static ElevaPDV validaPdvSerialWithRetry(String serialCrypt, String enderecoMac, String diskSerial,
            String biosNS, String motherboardNS, String cpuName, int tentativa) throws Exception {
        try {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("serialCrypt", serialCrypt);
            params.put("enderecoMac", enderecoMac);
            params.put("motherboardNS", motherboardNS);
            params.put("biosNS", biosNS);
            params.put("diskSerial", diskSerial);
            params.put("cpuName", cpuName);
            params.put("veloId", Global.veloIdCrypt);

            logger.info("[ValidacaoService] Validando PDV Serial V2 - tentativa {}/{}, timeout: {}s",
                tentativa, VALIDACAO_MAX_RETRIES, VALIDACAO_TIMEOUT_SECONDS);

            // Usa getAsResponse para capturar o status HTTP
            VeloHttpResponse<ElevaPDV> response = VeloHttpClient.getAsResponse("validaPdvSerialV2", params,
                    new TypeReference<ElevaPDV>() {
                    });

            // A null response is not retried: the exception goes straight to the general catch
            // below, which logs it and rethrows it.
            if (response == null) {
                throw new Exception("Resposta nula do servidor");
            }

            int statusCode = response.getStatusCode();

            // Sucesso: 200
            if (statusCode == 200) {
                ElevaPDV resultado = response.getBody();
                if (resultado != null && isValidElevaPDV(resultado)) {
                    // Validar se o PDV está ativo
                    if (!resultado.isAtivo()) {
                        logger.error("[ValidacaoService] PDV desativado no servidor");
                        throw new PdvDesativadoException(
                                "PDV desativado na retaguarda");
                    }
                    logger.info("[ValidacaoService] PDV Serial validado com sucesso na tentativa {}", tentativa);
                    return resultado;
                } else {
                    logger.warn("[ValidacaoService] Resposta incompleta do servidor na tentativa {}", tentativa);
                    // A 200 whose body lacks a token or serial, or has a non-positive id, counts
                    // as transient: attempts 1 and 2 sleep and recurse, while attempt 3 falls
                    // through to the exception.
                    if (tentativa < VALIDACAO_MAX_RETRIES) {
                        long delayMs = calcularBackoffExponencial(tentativa);
                        logger.warn("[ValidacaoService] Retentando em {}ms...", delayMs);
                        Thread.sleep(delayMs);
                        return validaPdvSerialWithRetry(serialCrypt, enderecoMac, diskSerial, biosNS, motherboardNS,
                                cpuName, tentativa + 1);
                    }
                    throw new Exception("Resposta incompleta do servidor após " + VALIDACAO_MAX_RETRIES + " tentativas");
                }
            }

            // Erro não-recuperável: 404 Not Found (PDV desvinculado)
            else if (statusCode == 404) {
                // 404 and 500 end the sequence on their first occurrence; only 503, other
                // unexpected statuses and incomplete 200 bodies are retried.
                logger.error("[ValidacaoService] PDV não encontrado no servidor (HTTP 404) - desvinculado desta máquina");
                throw new PdvNaoVinculadoException(
                        "PDV desvinculado desta máquina na retaguarda");
            }

            // Erro de servidor: 500 Internal Server Error (não-recuperável imediatamente)
            else if (statusCode == 500) {
                logger.error("[ValidacaoService] Erro interno do servidor (HTTP 500)");
                throw new Exception("Erro interno do servidor. Contate o suporte.");
            }

            // Erro recuperável: 503 Service Unavailable
            else if (statusCode == 503) {
                if (tentativa < VALIDACAO_MAX_RETRIES) {
                    long delayMs = calcularBackoffExponencial(tentativa);
                    logger.warn("[ValidacaoService] Servidor indisponível (HTTP 503) na tentativa {}. Retentando em {}ms...",
                            tentativa, delayMs);
                    Thread.sleep(delayMs);
                    return validaPdvSerialWithRetry(serialCrypt, enderecoMac, diskSerial, biosNS, motherboardNS,
                            cpuName, tentativa + 1);
                }
                logger.error("[ValidacaoService] Servidor indisponível após {} tentativas", VALIDACAO_MAX_RETRIES);
                throw new Exception("Servidor indisponível. Verifique sua conexão e tente novamente.");
            }

            // Status inesperado
            else {
                logger.warn("[ValidacaoService] Status code inesperado: {} na tentativa {}", statusCode, tentativa);
                // Any status other than 200, 404, 500 or 503 (for example 502 or 401) is retried
                // like 503, but the check is inverted: it throws as soon as tentativa reaches the
                // cap, before computing a delay.
                if (tentativa >= VALIDACAO_MAX_RETRIES) {
                    throw new Exception(
                            "Falha ao validar PDV Serial após " + VALIDACAO_MAX_RETRIES + " tentativas (status: "
                                    + statusCode + ")");
                }
                long delayMs = calcularBackoffExponencial(tentativa);
                logger.warn("[ValidacaoService] Retentando em {}ms...", delayMs);
                Thread.sleep(delayMs);
                return validaPdvSerialWithRetry(serialCrypt, enderecoMac, diskSerial, biosNS, motherboardNS, cpuName,
                        tentativa + 1);
            }

        } catch (InterruptedException e) {
            // Restoring the interrupt flag before wrapping lets code further up the thread still
            // see the interruption; the wrapper is a plain Exception, so outer recursion frames
            // handle it in their general catch.
            Thread.currentThread().interrupt();
            logger.error("[ValidacaoService] Erro de interrupção: {}", e.getMessage());
            throw new Exception("Validação interrompida", e);
        } catch (Exception ex) {
            // Because retries recurse, an exception raised in attempt 3 also passes through the
            // catches of attempts 2 and 1, so it is logged once per frame, each with that frame's
            // attempt number, before it reaches the caller.
            logger.error("[ValidacaoService] Erro ao validar PDV Serial na tentativa {}: {}", tentativa, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Calcula delay com backoff exponencial + jitter
     * Tentativa 1: 1000-1200ms
     * Tentativa 2: 2000-2400ms
     * Tentativa 3: 4000-4800ms
     */
    private static long calcularBackoffExponencial(int tentativa) {
        // The base is 2^(tentativa-1) seconds; attempt 2 gives 2^1 × 1000 = 2000 ms. In practice
        // only attempts 1 and 2 reach this, because attempt 3 never schedules another retry.
        long delayMs = ((long) Math.pow(2, tentativa - 1)) * 1000;
        // Math.random() lies in [0,1), so the jitter stays below 20% of the base; for 2000 ms it
        // adds from 0 to just under 400 ms.
        long jitterMs = (long) (Math.random() * delayMs * 0.2);
        return delayMs + jitterMs;
    }

    /**
     * Valida se o ElevaPDV tem campos necessários
     */
    private static boolean isValidElevaPDV(ElevaPDV pdv) {
        // trim() makes a whitespace-only token or serial count as missing, and an id of 0 or below
        // also fails; any of these sends the 200 response into the retry path.
        return pdv != null
                && pdv.getTokenApi() != null
                && !pdv.getTokenApi().trim().isEmpty()
                && pdv.getSerialCrypt() != null
                && !pdv.getSerialCrypt().trim().isEmpty()
                && pdv.getElevaPdvId() > 0;
    }

    /**
     * Single request for the server configuration; failures propagate unchanged.
     */
    public static ConfigServer getConfigServer() throws Exception {
        try {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("veloId", Global.veloIdCrypt);
            return VeloHttpClient.get("carregarInfoServidor", params, new TypeReference<ConfigServer>() {
            });
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Unlike getPlanoPacotes, this swallows any failure and returns null, so callers must read
     * null as "could not check" rather than as a value from the server.
     */
    public static Integer getPacoteAtivo(int pacoteId) {
        try {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("veloId", Global.veloIdCrypt);
            params.put("pacoteId", String.valueOf(pacoteId));
            return VeloHttpClient.get("verificaPacoteAtivo", params, new TypeReference<Integer>() {
            });
        } catch (Exception ex) {
            // Não propaga exceção — retorna null em caso de falha
            logger.warn("[ValidacaoService] Nao foi possivel verificar o pacote {}: {}", pacoteId, ex.getMessage());
            return null;
        }
    }

    /**
     * Takes the same parameters as getPacoteAtivo but calls the verificaPacote endpoint, and
     * exceptions reach the caller.
     */
    public static Integer getPlanoPacotes(int pacoteId) throws Exception {
        try {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("veloId", Global.veloIdCrypt);
            params.put("pacoteId", String.valueOf(pacoteId));
            return VeloHttpClient.get("verificaPacote", params, new TypeReference<Integer>() {
            });
        } catch (Exception ex) {
            throw ex;
        }
    }
}
