/*
 * Defines field validation failures, each factory formatting the field name and details into a
 * fixed message paired with one of the code constants; none is retryable.
 */
package dev.obvora.starscript.error;

/**
 * ValidationError - errors about invalid field values
 */
public class ValidationError extends LunarCoreError {

    public static final String CODE_INVALID_TYPE = "LC_ERR_VAL_001";
    public static final String CODE_OUT_OF_RANGE = "LC_ERR_VAL_002";
    public static final String CODE_INVALID_FORMAT = "LC_ERR_VAL_003";
    public static final String CODE_REQUIRED_FIELD = "LC_ERR_VAL_004";

    public ValidationError(String message, String code) {
        super(message, code);
    }

    /**
     * Invalid field type
     */
    public static ValidationError invalidType(String field, String expected, String actual) {
        return new ValidationError(
                String.format("Field '%s' must be %s, got %s", field, expected, actual),
                CODE_INVALID_TYPE
        );
    }

    /**
     * Value out of range
     */
    public static ValidationError outOfRange(String field, Object min, Object max, Object actual) {
        // Bounds and value are formatted with %s, so numbers or any objects work: field volume
        // with 0, 100 and 150 gives must be between 0 and 100, got 150.
        return new ValidationError(
                String.format("Field '%s' must be between %s and %s, got %s", field, min, max, actual),
                CODE_OUT_OF_RANGE
        );
    }

    /**
     * Required field missing
     */
    public static ValidationError requiredField(String field) {
        // Takes only the field name; name gives Required field 'name' is missing.
        return new ValidationError(
                String.format("Required field '%s' is missing", field),
                CODE_REQUIRED_FIELD
        );
    }
}
