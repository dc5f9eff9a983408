// Stand-in for Minecraft's net.minecraft.entity.damage.DamageSource (class_1282): a named cause of
// damage with an optional attacking entity.
package net.minecraft;

public class class_1282 {
    private final String name;
    private final class_1297 attacker;

    /** host side: a damage source, e.g. new class_1282("generic", null) or ("player", player). */
    public class_1282(String name, class_1297 attacker) {
        this.name = name;
        this.attacker = attacker;
    }

    public class_1297 method_5529() { // getAttacker(), null when no entity caused it
        return attacker;
    }

    /** host side: the kind of damage ("generic", "player", "mob", ...). */
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "DamageSource[" + name + (attacker == null ? "" : " by " + attacker.method_5477().getString()) + "]";
    }
}
