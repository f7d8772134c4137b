package br.com.solravo.velopdv.api.http;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Circuit Breaker para chamadas HTTP da API.
 */
public final class ApiCircuitBreaker {

    public enum State { CLOSED, OPEN, HALF_OPEN }

    private static final Logger logger = LoggerFactory.getLogger(ApiCircuitBreaker.class);

    private static final ApiCircuitBreaker INSTANCE = new ApiCircuitBreaker();

    /** Falhas consecutivas necessárias para abrir o circuito */
    private static final int FAILURE_THRESHOLD = 2;

    /** Tempo de espera (ms) antes de permitir um probe */
    private static final long OPEN_DURATION_MS = 30_000;

    private final AtomicReference<State> state = new AtomicReference<>(State.CLOSED);
    private final AtomicInteger consecutiveFailures = new AtomicInteger(0);
    private final AtomicLong openedAt = new AtomicLong(0);
    private final AtomicReference<Consumer<Boolean>> stateChangeListener = new AtomicReference<>();

    private ApiCircuitBreaker() {
    }

    public static ApiCircuitBreaker getInstance() {
        return INSTANCE;
    }

    /**
     * Verifica se uma chamada à API deve ser permitida.
     *
     * @return true se a chamada pode prosseguir
     */
    public boolean allowRequest() {
        State current = state.get();

        if (current == State.CLOSED) {
            return true;
        }

        if (current == State.OPEN) {
            long elapsed = System.currentTimeMillis() - openedAt.get();
            if (elapsed >= OPEN_DURATION_MS) {
                // Transição para HALF_OPEN: permite um probe
                if (state.compareAndSet(State.OPEN, State.HALF_OPEN)) {
                    logger.info("[CircuitBreaker] OPEN -> HALF_OPEN (probe permitido após {}ms)", elapsed);
                }
                return true;
            }
            return false;
        }

        // HALF_OPEN: permite (o probe em andamento resolve o estado)
        return true;
    }

    /**
     * Notifica o circuit breaker de que uma chamada foi bem-sucedida.
     */
    public void recordSuccess() {
        State previous = state.getAndSet(State.CLOSED);
        int failuresBefore = consecutiveFailures.getAndSet(0);

        if (previous != State.CLOSED) {
            logger.info("[CircuitBreaker] {} -> CLOSED (API voltou ao normal)", previous);
            notifyListener(true);
        } else if (failuresBefore > 0) {
            logger.debug("[CircuitBreaker] Sucesso após {} falhas — contador resetado", failuresBefore);
        }
    }

    /**
     * Notifica o circuit breaker de que uma chamada falhou.
     */
    public void recordFailure() {
        State current = state.get();

        if (current == State.HALF_OPEN) {
            // Probe falhou: volta para OPEN e reinicia o timer
            openedAt.set(System.currentTimeMillis());
            if (state.compareAndSet(State.HALF_OPEN, State.OPEN)) {
                logger.warn("[CircuitBreaker] HALF_OPEN -> OPEN (probe falhou, nova janela de {}s)",
                        OPEN_DURATION_MS / 1000);
            }
            return;
        }

        int failures = consecutiveFailures.incrementAndGet();

        if (current == State.CLOSED && failures >= FAILURE_THRESHOLD) {
            openedAt.set(System.currentTimeMillis());
            if (state.compareAndSet(State.CLOSED, State.OPEN)) {
                logger.warn("[CircuitBreaker] CLOSED -> OPEN após {} falhas consecutivas — " +
                                "chamadas serão curto-circuitadas por {}s",
                        failures, OPEN_DURATION_MS / 1000);
                notifyListener(false);
            }
        }
    }

    public State getState() {
        return state.get();
    }

    public boolean isOpen() {
        return state.get() == State.OPEN;
    }

    public boolean isOnline() {
        return state.get() != State.OPEN;
    }

    public void setStateChangeListener(Consumer<Boolean> listener) {
        this.stateChangeListener.set(listener);
    }

    private void notifyListener(boolean online) {
        Consumer<Boolean> listener = stateChangeListener.get();
        if (listener != null) {
            try {
                listener.accept(online);
            } catch (Exception ex) {
                logger.error("[CircuitBreaker] Erro ao notificar listener de mudança de estado", ex);
            }
        }
    }
}
