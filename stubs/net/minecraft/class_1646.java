// Stand-in for Minecraft's net.minecraft.entity.passive.VillagerEntity (class_1646): a merchant
// carrying villager data (its profession, a registered entry of the villager profession registry).
package net.minecraft;

public class class_1646 extends class_3988 {
    private class_3850 villagerData = new class_3850(profession("minecraft:none"), 1);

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
        this.villagerData = new class_3850(profession(professionId), villagerData.level());
    }

    @Override
    protected void method_18008(class_1914 offer) { // afterUsing(TradeOffer): the villager's experience, not modelled
    }

    /** host side: the registry entry of the profession with this id. */
    private static class_6880<class_3852> profession(String id) {
        return new class_6880.class_6883<>(class_5321.of(class_7924.VILLAGER_PROFESSION, class_2960.method_60654(id)), new class_3852());
    }
}
