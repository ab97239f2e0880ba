package core;

/**
 * Erro de execução do framework. A forma com pilha mantém o rastro do erro original, cuja
 * mensagem é repassada.
 */
public class AppException extends RuntimeException {

    public AppException() {
        super();
    }

    public AppException(String message) {
        super(message);
    }

    public AppException(String message, StackTraceElement[] stackTrace) {
        super(message);
        setStackTrace(stackTrace);
    }

}
