// Stand-in for Minecraft's net.minecraft.entity.LivingEntity (class_1309): an entity with health,
// attributes (max health, attack damage, movement speed), status effects and two hand stacks.
// Damage lowers health (a player's absorption takes it first); the after-damage event fires, or at 0 health the entity is dead and the after-death event fires. No AI, no armour, no regeneration.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1309 extends class_1297 {
    private final Map<class_6880<class_1320>, class_1324> attributes = new LinkedHashMap<>();
    private final Map<class_6880<class_1291>, class_1293> activeEffects = new LinkedHashMap<>();
    private class_1799 mainHandStack = class_1799.field_8037;
    private class_1799 offHandStack = class_1799.field_8037;
    private float health;
    private float absorption;

    public class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
        addAttribute(class_5134.field_23716, 20.0);  // MAX_HEALTH
        addAttribute(class_5134.field_23721, 2.0);   // ATTACK_DAMAGE
        addAttribute(class_5134.field_23719, 0.1);   // MOVEMENT_SPEED
        this.health = method_6063();
    }

    /** host side: give this entity an attribute with a base value (a boss type may raise max health). */
    public void addAttribute(class_6880<class_1320> attribute, double baseValue) {
        attributes.put(attribute, new class_1324(attribute, baseValue));
    }

    // ---- health ----

    public float method_6032() { // getHealth()
        return health;
    }

    public void method_6033(float health) { // setHealth(float): kept between 0 and the max health
        this.health = Math.max(0.0f, Math.min(health, method_6063()));
    }

    public float method_6063() { // getMaxHealth(): the value of the max-health attribute
        class_1324 instance = attributes.get(class_5134.field_23716);
        return instance == null ? 20.0f : (float) instance.getValue();
    }

    public float method_6067() { // getAbsorptionAmount()
        return absorption;
    }

    public void method_6073(float absorption) { // setAbsorptionAmount(float)
        this.absorption = Math.max(0.0f, absorption);
    }

    /** host side: whether health reached 0. */
    public boolean isDead() {
        return health <= 0.0f;
    }

    @Override
    public boolean method_5805() { // isAlive()
        return super.method_5805() && !isDead();
    }

    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) { // damage(ServerWorld, DamageSource, float): lowers health; false when nothing was taken
        if (isDead() || isRemoved() || amount <= 0.0f) {
            return false;
        }
        if (isInvulnerable()) { // an invulnerable entity (a boss in a shielded phase) ignores damage
            return false;
        }
        method_6074(world, source, amount);
        if (isDead()) { // onDeath: Fabric API's after-death event fires on the server
            net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        } else { // Fabric API's after-damage event fires for damage the entity survived
            net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, amount, amount, false);
        }
        return true;
    }

    protected void method_6074(class_3218 world, class_1282 source, float amount) { // applyDamage(ServerWorld, DamageSource, float): lowers health
        method_6033(health - amount);
    }

    // ---- attributes ----

    public class_1324 method_5996(class_6880<class_1320> attribute) { // getAttributeInstance(RegistryEntry<EntityAttribute>), null when the entity has none
        return attributes.get(attribute);
    }

    // ---- status effects ----

    public Map<class_6880<class_1291>, class_1293> method_6088() { // getActiveStatusEffects()
        return activeEffects;
    }

    public boolean method_6092(class_1293 effect) { // addStatusEffect(StatusEffectInstance): replaces an effect of the same type; absorption gives 4 absorption per level
        // A same-type effect is replaced outright here, unlike Minecraft, which only upgrades the
        // existing effect when the new one is stronger or lasts longer.
        activeEffects.put(effect.method_5579(), effect);
        if ("minecraft:absorption".equals(String.valueOf(class_7923.field_41174.method_10221(effect.method_5579().comp_349())))) {
            // Absorption is granted at once and never taken back here, unlike Minecraft, which
            // drops it when the effect ends. Amplifier 1 gives max(current, 8).
            method_6073(Math.max(absorption, 4 * (1 + effect.method_5578())));
        }
        return true;
    }

    // ---- hands ----

    public class_1799 method_5998(class_1268 hand) { // getStackInHand(Hand)
        return hand == class_1268.OFF_HAND ? method_6079() : method_6047();
    }

    public class_1799 method_6047() { // getMainHandStack()
        return mainHandStack;
    }

    public class_1799 method_6079() { // getOffHandStack()
        return offHandStack;
    }

    /** host side: put a stack into a hand. */
    public void setStackInHand(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.OFF_HAND) {
            offHandStack = stack;
        } else {
            mainHandStack = stack;
        }
    }
}
