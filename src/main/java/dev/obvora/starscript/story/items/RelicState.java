package dev.obvora.starscript.story.items;

/**
 * Possible states of an adventure relic
 */
public enum RelicState {
    DORMANT("Dormant", "§7", "The relic lies dormant, its power sealed."),
    AWAKENED("Awakened", "§b", "The relic has awakened, channeling ancient power."),
    CORRUPTED("Corrupted", "§5", "The relic has been corrupted by dark forces.");
    
    private final String displayName;
    private final String colorCode;
    private final String description;
    
    RelicState(String displayName, String colorCode, String description) {
        this.displayName = displayName;
        this.colorCode = colorCode;
        this.description = description;
    }
    
    public String getDisplayName() {
        return displayName;
    }
    
    public String getColorCode() {
        return colorCode;
    }
    
    public String getDescription() {
        return description;
    }
    
    public String getFormattedName() {
        // The colour code is a section-sign formatting prefix, so the name is rendered in that
        // colour.
        return colorCode + displayName;
    }
    
    /**
     * Get the next state in the transition chain
     */
    public RelicState getNext() {
        return switch (this) {
            case DORMANT -> AWAKENED;
            case AWAKENED -> CORRUPTED;
            // CORRUPTED is terminal, so calling getNext repeatedly settles there.
            case CORRUPTED -> CORRUPTED; // Can't get more corrupted
        };
    }
    
    /**
     * Check if this state can transition to the target state
     */
    public boolean canTransitionTo(RelicState target) {
        // All states can transition to all other states
        return true;
    }
    
    public static RelicState fromString(String str) {
        // Null is treated the same as an unrecognised string.
        if (str == null) return DORMANT;
        
        // Matching ignores case and accepts synonyms. For example, "Active" and "ACTIVE" both give
        // AWAKENED, while any unrecognised text gives DORMANT.
        return switch (str.toLowerCase()) {
            case "awakened", "awake", "active" -> AWAKENED;
            case "corrupted", "corrupt", "tainted" -> CORRUPTED;
            default -> DORMANT;
        };
    }
}
