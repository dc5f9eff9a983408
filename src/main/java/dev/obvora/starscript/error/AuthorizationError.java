/*
 * Defines permission failures, which add an optional required permission to the base error and
 * write it into the JSON form when it is set. The factories build either a missing-permission
 * error that records the permission or an access-denied error that records none.
 */
package dev.obvora.starscript.error;

import com.google.gson.JsonObject;

/**
 * AuthorizationError - errors about missing permissions or denied access
 */
public class AuthorizationError extends LunarCoreError {

    public static final String CODE_INSUFFICIENT_PERMISSIONS = "LC_ERR_AUTHZ_001";
    public static final String CODE_ACCESS_DENIED = "LC_ERR_AUTHZ_002";

    /**
     * May be null; accessDenied always passes null, and toJson then omits the key.
     */
    private final String requiredPermission;

    public AuthorizationError(String message, String code, String requiredPermission) {
        super(message, code);
        this.requiredPermission = requiredPermission;
    }

    /**
     * Get the required permission
     */
    public String getRequiredPermission() {
        return requiredPermission;
    }

    /**
     * Insufficient permissions
     */
    public static AuthorizationError insufficientPermissions(String permission) {
        // For example permission "story.edit" yields the message Insufficient permissions.
        // Required permission: 'story.edit', and getRequiredPermission returns the same string.
        return new AuthorizationError(
                String.format("Insufficient permissions. Required permission: '%s'", permission),
                CODE_INSUFFICIENT_PERMISSIONS,
                permission
        );
    }

    /**
     * Access denied
     */
    public static AuthorizationError accessDenied(String resource) {
        // The resource name appears only in the message, not in any field.
        return new AuthorizationError(
                String.format("Access denied to resource: '%s'", resource),
                CODE_ACCESS_DENIED,
                null
        );
    }

    /**
     * Serialize to JSON (includes requiredPermission)
     */
    @Override
    public String toJson() {
        // Unlike the base class, the output has no retryable or retryAfter fields.
        JsonObject json = new JsonObject();
        // getName is the simple class name, here AuthorizationError.
        json.addProperty("name", getName());
        json.addProperty("message", getMessage());
        json.addProperty("code", getCode());
        json.addProperty("timestamp", getTimestamp());
        if (requiredPermission != null) {
            json.addProperty("requiredPermission", requiredPermission);
        }
        return json.toString();
    }
}
