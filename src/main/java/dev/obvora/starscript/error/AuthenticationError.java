/*
 * Defines credential failures as a LunarCoreError subclass with three fixed codes and static
 * factories that pair each code with a fixed message. All instances go through the two-argument
 * base constructor, so they are never retryable and carry no retryAfter.
 */
package dev.obvora.starscript.error;

/**
 * AuthenticationError - errors about missing, invalid or expired credentials
 */
public class AuthenticationError extends LunarCoreError {

    public static final String CODE_INVALID_CREDENTIALS = "LC_ERR_AUTH_001";
    public static final String CODE_EXPIRED_TOKEN = "LC_ERR_AUTH_002";
    public static final String CODE_MISSING_CREDENTIALS = "LC_ERR_AUTH_003";

    /**
     * Public, so callers can pair any message with any code, including codes not listed here.
     */
    public AuthenticationError(String message, String code) {
        super(message, code);
    }

    /**
     * Invalid credentials
     */
    public static AuthenticationError invalidCredentials() {
        return new AuthenticationError(
                "Invalid credentials provided. Check your API key or authentication token.",
                CODE_INVALID_CREDENTIALS
        );
    }

    /**
     * Expired token
     */
    public static AuthenticationError expiredToken() {
        return new AuthenticationError(
                "Authentication token has expired. Please refresh your token or re-authenticate.",
                CODE_EXPIRED_TOKEN
        );
    }

    /**
     * Missing credentials
     */
    public static AuthenticationError missingCredentials() {
        return new AuthenticationError(
                "No credentials provided. Set LUNARCORE_API_KEY environment variable or provide credentials programmatically.",
                CODE_MISSING_CREDENTIALS
        );
    }
}
