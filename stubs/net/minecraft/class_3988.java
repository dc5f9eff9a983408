// Stand-in for Minecraft's net.minecraft.entity.passive.MerchantEntity (class_3988): a living entity that trades
// with its customer. A trade prints "[trade] <entity name>" and then runs the subclass's after-trade step.
package net.minecraft;

public abstract class class_3988 extends class_1309 {
    private class_1657 field_17722; // customer

    protected class_3988(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public class_1657 method_8257() { // getCustomer()
        return field_17722;
    }

    /** host side: setCustomer(player), as opening the trade screen does. */
    public void setCustomer(class_1657 customer) {
        this.field_17722 = customer;
    }

    public void method_8262(class_1914 offer) { // trade(TradeOffer)
        // The offer's uses are not counted here, unlike Minecraft's trade.
        System.out.println("[trade] " + method_5477().getString());
        method_18008(offer);
    }

    protected abstract void method_18008(class_1914 offer); // afterUsing(TradeOffer)
}
