// Stand-in for Fabric API's net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents: after a living
// entity took damage (and lived), after it died.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1282;
import net.minecraft.class_1309;

/**
 * Each event's invoker calls every registered callback in turn with the same arguments, and an
 * exception from one callback stops the rest.
 */
public final class ServerLivingEntityEvents {
    private ServerLivingEntityEvents() {
    }

    public static final Event<AfterDeath> AFTER_DEATH = EventFactory.createArrayBacked(AfterDeath.class,
        callbacks -> (entity, damageSource) -> {
            for (AfterDeath callback : callbacks) {
                callback.afterDeath(entity, damageSource);
            }
        });

    public static final Event<AfterDamage> AFTER_DAMAGE = EventFactory.createArrayBacked(AfterDamage.class,
        callbacks -> (entity, source, baseDamageTaken, damageTaken, blocked) -> {
            for (AfterDamage callback : callbacks) {
                callback.afterDamage(entity, source, baseDamageTaken, damageTaken, blocked);
            }
        });

    @FunctionalInterface
    public interface AfterDamage {
        void afterDamage(class_1309 entity, class_1282 source, float baseDamageTaken, float damageTaken, boolean blocked);
    }

    @FunctionalInterface
    public interface AfterDeath {
        void afterDeath(class_1309 entity, class_1282 damageSource);
    }
}
