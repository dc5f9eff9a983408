// Stand-in for Minecraft's net.minecraft.advancement.AdvancementProgress (class_167): the criteria a player has
// obtained for one advancement. Criteria are not modelled: every stand-in advancement has one, so it is done
// once any criterion is obtained.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_167 {
    private final Set<String> obtained = new HashSet<>();

    public boolean method_740() { // isDone()
        return !obtained.isEmpty();
    }

    /** host side: obtain(criterion); false when it was already obtained. */
    public boolean obtain(String criterion) {
        return obtained.add(criterion);
    }
}
