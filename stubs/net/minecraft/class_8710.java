// Stand-in for Minecraft's net.minecraft.network.packet.CustomPayload (class_8710): a mod payload, known by
// its type id.
package net.minecraft;

public interface class_8710 {
    class_9154<? extends class_8710> method_56479(); // getId()

    /** Stand-in for CustomPayload.Id (class_9154): the id of a payload type. */
    record class_9154<T extends class_8710>(class_2960 id) {
        @Override
        public String toString() {
            return id.toString();
        }
    }
}
