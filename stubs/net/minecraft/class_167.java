// Stand-in for Minecraft's net.minecraft.advancement.AdvancementProgress (class_167): the criteria a player has
// obtained for one advancement. Criteria are not modelled: every stand-in advancement has one, so it is done
// once any criterion is obtained.
package net.minecraft;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class class_167 {
    private final Set<String> obtained = new HashSet<>();

    public boolean method_740() { // isDone()
        return !obtained.isEmpty();
    }

    public Iterable<String> method_731() { // getUnobtainedCriteria(): the one criterion, "done", until one is obtained
        return obtained.isEmpty() ? List.of("done") : List.of();
    }

    public Iterable<String> method_734() { // getObtainedCriteria()
        return List.copyOf(obtained);
    }

    public boolean method_729(String criterion) { // reset(String): false when it was not obtained
        return obtained.remove(criterion);
    }

    /** host side: obtain(criterion); false when it was already obtained. */
    public boolean obtain(String criterion) {
        return obtained.add(criterion);
    }
}
