// Stand-in for Minecraft's net.minecraft.item.Item (class_1792): an item kind with a max stack size.
// Its id is whatever Registries.ITEM holds it under.
package net.minecraft;

public class class_1792 {
    private final int maxCount;

    /** An item stacking to 64. Host side. */
    public class_1792() {
        this(64);
    }

    /** An item stacking to maxCount. Host side. */
    public class_1792(int maxCount) {
        this.maxCount = maxCount;
    }

    /** getMaxCount(): largest stack size. Host side. */
    public int getMaxCount() {
        return maxCount;
    }

    /** getName(): a readable name made from the registry id ("diamond_sword" -> "Diamond Sword"). Host side. */
    public class_2561 getName() {
        // Minecraft gives a translated name from the item's key. This stub builds one from the id.
        return class_2561.method_43470(displayName(class_7923.field_41178.method_10221(this)));
    }

    /** "minecraft:diamond_sword" -> "Diamond Sword". Host side. */
    static String displayName(class_2960 id) {
        String path = id == null ? "unknown" : id.method_12832();
        path = path.substring(path.lastIndexOf('/') + 1);
        StringBuilder sb = new StringBuilder();
        for (String word : path.split("_")) {
            if (word.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id == null ? "unknown" : id.method_12832();
    }
}
