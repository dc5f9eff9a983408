// Stand-in for Minecraft's net.minecraft.advancement.PlayerAdvancementTracker (class_2985): one player's
// advancement progress. Granting a criterion prints "[advancement] <id> <criterion>", revoking one
// "[advancement] revoked <id> <criterion>".
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2985 {
    private final class_3222 field_13391; // owner
    private final Map<class_8779, class_167> progress = new HashMap<>();

    /** host side: the tracker of the given player. */
    public class_2985(class_3222 owner) {
        this.field_13391 = owner;
    }

    public class_167 method_12882(class_8779 advancement) { // getProgress(AdvancementEntry)
        return progress.computeIfAbsent(advancement, key -> new class_167());
    }

    public boolean method_12878(class_8779 advancement, String criterion) { // grantCriterion(AdvancementEntry, String)
        boolean granted = method_12882(advancement).obtain(criterion);
        if (granted) {
            // Granting only prints here; the game also applies rewards and announces an
            // advancement that the criterion completes.
            System.out.println("[advancement] " + advancement + " " + criterion);
        }
        return granted;
    }

    public boolean method_12883(class_8779 advancement, String criterion) { // revokeCriterion(AdvancementEntry, String)
        boolean revoked = method_12882(advancement).method_729(criterion);
        if (revoked) {
            System.out.println("[advancement] revoked " + advancement + " " + criterion);
        }
        return revoked;
    }
}
