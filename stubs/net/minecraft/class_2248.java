// Stand-in for Minecraft's net.minecraft.block.Block (class_2248): a block kind with one default state.
// Its id is whatever Registries.BLOCK holds it under.
package net.minecraft;

public class class_2248 {
    private final class_2680 defaultState;

    /** A new block. Host side. */
    public class_2248() {
        this.defaultState = new class_2680(this);
    }

    public class_2680 method_9564() { // getDefaultState()
        return defaultState;
    }

    /** getName(): a readable name made from the registry id. Host side. */
    public class_2561 getName() {
        // Literal text here; Minecraft gives translatable text.
        return class_2561.method_43470(class_1792.displayName(class_7923.field_41175.method_10221(this)));
    }

    @Override
    public String toString() {
        return "Block{" + class_7923.field_41175.method_10221(this) + "}";
    }
}
