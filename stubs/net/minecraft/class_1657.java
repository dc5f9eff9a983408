// Stand-in for Minecraft's net.minecraft.entity.player.PlayerEntity (class_1657): a living entity
// with a game profile, experience (level, total points) and a player inventory. tick() and
// applyDamage() are declared here because the mod's PlayerEntityMixin injects into them.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    public int field_7520;  // experienceLevel
    public int field_7495;  // totalExperience
    /** host side: experience points gathered towards the next level. */
    public int experiencePointsInLevel;

    private final GameProfile profile;
    private final class_1661 inventory;

    protected class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.field_6097, world); // EntityType.PLAYER
        this.profile = profile;
        this.inventory = new class_1661(this);
        if (profile != null && profile.id() != null) {
            setUuid(profile.id());
        }
    }

    /** host side: the player's game profile. */
    public GameProfile getGameProfile() {
        return profile;
    }

    @Override
    public class_2561 method_5477() { // getName(): the profile name
        return class_2561.method_43470(profile == null ? "Player" : profile.name());
    }

    public class_1661 method_31548() { // getInventory()
        return inventory;
    }

    // ---- hooks the mod's mixin injects into ----

    @Override
    public void method_5773() { // tick(): nothing to do beyond the entity's own tick
        super.method_5773();
    }

    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) { // damage(ServerWorld, DamageSource, float): lowers health, 0 health means dead
        return super.method_64397(world, source, amount);
    }

    @Override
    protected void method_6074(class_3218 world, class_1282 source, float amount) { // applyDamage(ServerWorld, DamageSource, float): absorption takes the damage first, the rest comes off health
        // Only absorption is applied in this stub. Minecraft's applyDamage first reduces the
        // damage for armour, resistance and enchantments.
        float left = Math.max(amount - method_6067(), 0.0f);
        method_6073(method_6067() - (amount - left));
        if (left != 0.0f) {
            method_6033(method_6032() - left);
        }
    }

    // ---- items ----

    public boolean method_7270(class_1799 stack) { // giveItemStack(ItemStack): inserts into the inventory
        return inventory.method_7394(stack);
    }

    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) { // dropItem(ItemStack, retainOwnership): an item entity at the player's feet, recorded on the world
        if (stack.method_7960()) {
            return null;
        }
        class_1542 item = new class_1542(world, method_23317(), method_23318(), method_23321(), stack.method_7972());
        if (world != null) {
            world.recordDroppedItem(item);
        }
        return item;
    }

    @Override
    public class_1799 method_6047() { // getMainHandStack(): the selected hotbar slot
        return inventory.method_5438(inventory.selectedSlot);
    }

    @Override
    public class_1799 method_6079() { // getOffHandStack(): the off-hand slot of the inventory
        return inventory.method_5438(class_1661.OFF_HAND_SLOT);
    }

    @Override
    public void setStackInHand(class_1268 hand, class_1799 stack) { // host side
        inventory.setStack(hand == class_1268.OFF_HAND ? class_1661.OFF_HAND_SLOT : inventory.selectedSlot, stack);
    }

    // ---- messages ----

    public void method_7353(class_2561 message, boolean overlay) { // sendMessage(Text, actionBar): a plain player shows nothing
    }

    // ---- experience ----

    /** host side: the points needed to go from the given level to the next one. */
    public static int experienceForLevel(int level) {
        if (level >= 30) {
            return 112 + (level - 30) * 9;
        }
        if (level >= 15) {
            return 37 + (level - 15) * 5;
        }
        return 7 + level * 2;
    }

    public void method_7255(int experience) { // addExperience(int): changes the total (not below 0) and moves the level up or down; prints "[xp] <+/-points> level <level>"
        // This stub keeps whole points towards the next level. Minecraft keeps experienceProgress
        // instead, a fraction of the next level's points.
        field_7495 = (int) Math.max(0L, Math.min(Integer.MAX_VALUE, (long) field_7495 + experience));
        experiencePointsInLevel += experience;
        while (experiencePointsInLevel >= experienceForLevel(field_7520)) {
            experiencePointsInLevel -= experienceForLevel(field_7520);
            field_7520++;
        }
        while (experiencePointsInLevel < 0) {
            if (field_7520 <= 0) {
                experiencePointsInLevel = 0;
                break;
            }
            field_7520--;
            experiencePointsInLevel += experienceForLevel(field_7520);
        }
        System.out.println(String.format("[xp] %+d level %d", experience, field_7520));
    }

    public boolean method_68878() { // isCreative() (newer id; the mod's rendering player overrides it): no creative mode here
        return false;
    }
}
