package dev.obvora.starscript.error;

import com.google.gson.JsonObject;

import java.time.Instant;

/**
 * LunarCoreError - Base error class for all Starscript errors
 */
public class LunarCoreError extends RuntimeException {

    private final String code;
    private final String timestamp;
    private final boolean retryable;
    /**
     * retryAfter is boxed so that null can mean no delay. toJson then leaves the key out instead
     * of writing a number.
     */
    private final Integer retryAfter;

    public LunarCoreError(String message, String code) {
        this(message, code, false, null);
    }

    public LunarCoreError(String message, String code, boolean retryable, Integer retryAfter) {
        super(message);
        this.code = code;
        // The timestamp is taken as an ISO-8601 string when the error is constructed, not when it
        // is thrown.
        this.timestamp = Instant.now().toString();
        this.retryable = retryable;
        this.retryAfter = retryAfter;
    }

    public LunarCoreError(String message, String code, Throwable cause) {
        super(message, cause);
        this.code = code;
        this.timestamp = Instant.now().toString();
        this.retryable = false;
        this.retryAfter = null;
    }

    /**
     * Get the error name (class name)
     */
    public String getName() {
        // Because this uses the runtime class, subclasses report their own simple name without
        // overriding it.
        return getClass().getSimpleName();
    }

    /**
     * Get the error code
     */
    public String getCode() {
        return code;
    }

    /**
     * Get the timestamp when the error occurred
     */
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Get whether this error is retryable
     */
    public boolean isRetryable() {
        return retryable;
    }

    /**
     * Get the retry-after delay
     */
    public Integer getRetryAfter() {
        return retryAfter;
    }

    /**
     * Serialize error to JSON
     */
    public String toJson() {
        // retryable is always written as a bare true or false. For example, retryAfter 5000 appends
        // ,"retryAfter":5000.
        JsonObject json = new JsonObject();
        json.addProperty("name", getName());
        json.addProperty("message", getMessage());
        json.addProperty("code", code);
        json.addProperty("timestamp", timestamp);
        json.addProperty("retryable", retryable);
        if (retryAfter != null) {
            json.addProperty("retryAfter", retryAfter);
        }
        return json.toString();
    }

    /**
     * Get detailed error string for debugging
     */
    @Override
    public String toString() {
        return String.format("[%s] %s (code: %s, timestamp: %s)", getName(), getMessage(), code, timestamp);
    }
}
