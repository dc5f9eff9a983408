/*
 * Defines network failures whose factories also set retry hints on the base error: connection
 * failures and timeouts are marked retryable with different retryAfter values, while exhausted
 * retries are not retryable and carry none.
 */
package dev.obvora.starscript.error;

/**
 * NetworkError - errors about connections, timeouts and retries
 */
public class NetworkError extends LunarCoreError {

    public static final String CODE_CONNECTION_FAILED = "LC_ERR_NET_001";
    public static final String CODE_TIMEOUT = "LC_ERR_NET_002";
    public static final String CODE_RETRY_EXHAUSTED = "LC_ERR_NET_003";

    public NetworkError(String message, String code) {
        super(message, code);
    }

    public NetworkError(String message, String code, boolean retryable, Integer retryAfter) {
        super(message, code, retryable, retryAfter);
    }

    public NetworkError(String message, String code, Throwable cause) {
        super(message, code, cause);
    }

    /**
     * Connection failed
     */
    public static NetworkError connectionFailed(String host, int port) {
        // retryAfter is fixed at 5000 whatever the host; for example host db and port 5432 give
        // Failed to connect to db:5432.
        return new NetworkError(
                String.format("Failed to connect to %s:%d. Check network connectivity.", host, port),
                CODE_CONNECTION_FAILED,
                true,
                5000
        );
    }

    /**
     * Request timeout
     */
    public static NetworkError timeout(String operation, int timeoutMs) {
        // retryAfter is always 1000 here; timeoutMs only appears in the message.
        return new NetworkError(
                String.format("Operation '%s' timed out after %dms. The service may be unavailable.",
                        operation, timeoutMs),
                CODE_TIMEOUT,
                true,
                1000
        );
    }

    /**
     * Retry exhausted
     */
    public static NetworkError retryExhausted(String operation, int attempts) {
        // attempts is only echoed in the message; for example 3 gives failed after 3 retry
        // attempts.
        return new NetworkError(
                String.format("Operation '%s' failed after %d retry attempts. Service may be down.",
                        operation, attempts),
                CODE_RETRY_EXHAUSTED,
                false,
                null
        );
    }
}
