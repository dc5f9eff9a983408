// Stand-in for Minecraft's net.minecraft.entity.passive.VillagerEntity (class_1646): a living
// entity carrying villager data (its profession).
package net.minecraft;

public class class_1646 extends class_1309 {
    private class_3850 villagerData = new class_3850(class_6880.method_40223(new class_3852("minecraft:none")), 1);

    public class_1646(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public class_3850 method_7231() { // getVillagerData()
        return villagerData;
    }

    /** host side: set the villager's data (e.g. its profession). */
    public void setVillagerData(class_3850 data) {
        this.villagerData = data;
    }

    /** host side: give the villager a profession by id, e.g. "minecraft:farmer". */
    public void setProfession(String professionId) {
        this.villagerData = new class_3850(class_6880.method_40223(new class_3852(professionId)), villagerData.level());
    }
}
