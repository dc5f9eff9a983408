package dev.obvora.starscript.error;

import com.google.gson.JsonObject;

/**
 * ResourceError - errors about missing, conflicting or locked resources
 */
public class ResourceError extends LunarCoreError {

    public static final String CODE_NOT_FOUND = "LC_ERR_RES_001";
    public static final String CODE_CONFLICT = "LC_ERR_RES_002";
    public static final String CODE_LOCKED = "LC_ERR_RES_003";

    private final String resourceType;
    private final String resourceId;

    /**
     * Resource errors always go through the two-argument base constructor, so they are never
     * retryable.
     */
    public ResourceError(String message, String code, String resourceType, String resourceId) {
        super(message, code);
        this.resourceType = resourceType;
        this.resourceId = resourceId;
    }

    /**
     * Get the resource type
     */
    public String getResourceType() {
        return resourceType;
    }

    /**
     * Get the resource ID
     */
    public String getResourceId() {
        return resourceId;
    }

    /**
     * Resource not found
     */
    public static ResourceError notFound(String resourceType, String resourceId) {
        // resourceType is the first format argument, so a value such as "Story" gives "Story 'x'
        // not found...".
        return new ResourceError(
                String.format("%s '%s' not found. Verify the ID is correct and the resource exists.",
                        resourceType, resourceId),
                CODE_NOT_FOUND,
                resourceType,
                resourceId
        );
    }

    /**
     * Resource conflict
     */
    public static ResourceError conflict(String resourceType, String resourceId, String reason) {
        // The reason appears only in the message text. It is not stored in any field.
        return new ResourceError(
                String.format("%s '%s' conflict: %s", resourceType, resourceId, reason),
                CODE_CONFLICT,
                resourceType,
                resourceId
        );
    }

    /**
     * Resource locked
     */
    public static ResourceError locked(String resourceType, String resourceId) {
        return new ResourceError(
                String.format("%s '%s' is locked and cannot be modified at this time.",
                        resourceType, resourceId),
                CODE_LOCKED,
                resourceType,
                resourceId
        );
    }

    /**
     * Serialize to JSON (includes resourceType and resourceId)
     */
    @Override
    public String toJson() {
        // Unlike the other subclasses, both extra keys are always written; a null type or id comes
        // out as JSON null.
        JsonObject json = new JsonObject();
        json.addProperty("name", getName());
        json.addProperty("message", getMessage());
        json.addProperty("code", getCode());
        json.addProperty("timestamp", getTimestamp());
        json.addProperty("resourceType", resourceType);
        json.addProperty("resourceId", resourceId);
        return json.toString();
    }
}
