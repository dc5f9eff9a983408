/*
 * Defines configuration failures with fixed codes, factories that format the field and offending
 * value into the message, and a constructor that keeps an underlying cause. None of them is
 * retryable, since both constructors reach base constructors that set retryable to false.
 */
package dev.obvora.starscript.error;

/**
 * ConfigurationError - errors about missing or invalid configuration
 */
public class ConfigurationError extends LunarCoreError {

    public static final String CODE_MISSING_REQUIRED = "LC_ERR_CFG_001";
    public static final String CODE_INVALID_VALUE = "LC_ERR_CFG_002";
    public static final String CODE_INVALID_FORMAT = "LC_ERR_CFG_003";
    public static final String CODE_VALIDATION_FAILED = "LC_ERR_CFG_004";

    public ConfigurationError(String message, String code) {
        super(message, code);
    }

    public ConfigurationError(String message, String code, Throwable cause) {
        super(message, code, cause);
    }

    /**
     * Missing required configuration
     */
    public static ConfigurationError missingRequired(String field, String... sources) {
        // Sources are joined with a comma and a space: field apiKey with sources env and config
        // file gives Provide via: env, config file; with no sources the text after the colon is
        // empty.
        String sourcesList = String.join(", ", sources);
        return new ConfigurationError(
                String.format("Missing required configuration field '%s'. Provide via: %s", field, sourcesList),
                CODE_MISSING_REQUIRED
        );
    }

    /**
     * Invalid configuration value
     */
    public static ConfigurationError invalidValue(String field, String value, String expected) {
        // %s prints null for a null argument, so null input still formats.
        return new ConfigurationError(
                String.format("Invalid value for '%s': got '%s', expected %s", field, value, expected),
                CODE_INVALID_VALUE
        );
    }

    /**
     * Invalid configuration format
     */
    public static ConfigurationError invalidFormat(String field, String value, String expectedFormat) {
        return new ConfigurationError(
                String.format("Invalid format for '%s': got '%s', expected format: %s", field, value, expectedFormat),
                CODE_INVALID_FORMAT
        );
    }
}
