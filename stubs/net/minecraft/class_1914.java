// Stand-in for Minecraft's net.minecraft.village.TradeOffer (class_1914): one trade of a merchant. What is
// bought and sold is not modelled.
package net.minecraft;

public class class_1914 {
}
