package dev.obvora.starscript.story;

import com.google.gson.JsonObject;

/**
 * Represents text display effects for dialogue
 * Used to configure how text is revealed and animated on screen
 */
public class TextEffect {
    private String mode; // Display mode (default: "normal")
    private float typewriterSpeed; // Characters per second (default: 20)
    private boolean shake; // Enable shake effect
    private float shakeIntensity; // Shake intensity (default: 2.0)

    public TextEffect() {
        this.mode = "normal";
        this.typewriterSpeed = 20.0f;
        this.shake = false;
        this.shakeIntensity = 2.0f;
    }

    public TextEffect(String mode, float typewriterSpeed, boolean shake, float shakeIntensity) {
        // Only the constructor substitutes "normal" for null; setMode stores null as given.
        this.mode = mode != null ? mode : "normal";
        this.typewriterSpeed = typewriterSpeed;
        this.shake = shake;
        this.shakeIntensity = shakeIntensity;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public float getTypewriterSpeed() {
        return typewriterSpeed;
    }

    public void setTypewriterSpeed(float typewriterSpeed) {
        this.typewriterSpeed = typewriterSpeed;
    }

    public boolean isShake() {
        return shake;
    }

    public void setShake(boolean shake) {
        this.shake = shake;
    }

    public float getShakeIntensity() {
        return shakeIntensity;
    }

    public void setShakeIntensity(float shakeIntensity) {
        this.shakeIntensity = shakeIntensity;
    }

    /**
     * Get milliseconds per character for typewriter effect
     */
    public long getDelayPerChar() {
        // Zero or negative speed means no delay, so text is shown all at once instead of dividing
        // by zero.
        if (typewriterSpeed <= 0) {
            return 0;
        }
        // Truncates toward zero, e.g. the default 20 characters per second gives 1000 / 20 = 50
        // ms, and 30 gives 33 ms.
        return (long)(1000.0f / typewriterSpeed);
    }

    /**
     * Check if this is the default (normal with no effects)
     */
    public boolean isDefault() {
        // shakeIntensity is ignored, so an effect that differs only in intensity still counts as
        // default.
        return "normal".equals(mode) && typewriterSpeed == 20.0f && !shake;
    }

    /**
     * Create TextEffect from JSON
     */
    public static TextEffect fromJson(JsonObject json) {
        String mode = json.has("mode") ? json.get("mode").getAsString() : "normal";
        // Keys are snake_case here, matching toJson; a missing key falls back to the same defaults
        // as the no-argument constructor.
        float typewriterSpeed = json.has("typewriter_speed") ? json.get("typewriter_speed").getAsFloat() : 20.0f;
        boolean shake = json.has("shake") ? json.get("shake").getAsBoolean() : false;
        float shakeIntensity = json.has("shake_intensity") ? json.get("shake_intensity").getAsFloat() : 2.0f;

        return new TextEffect(mode, typewriterSpeed, shake, shakeIntensity);
    }

    /**
     * Convert to JSON
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        // A null mode set through setMode is written as a JSON null, which fromJson would then
        // fail to read with getAsString.
        json.addProperty("mode", mode);
        json.addProperty("typewriter_speed", typewriterSpeed);
        json.addProperty("shake", shake);
        json.addProperty("shake_intensity", shakeIntensity);
        return json;
    }
}
