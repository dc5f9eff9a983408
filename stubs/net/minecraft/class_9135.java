// Stand-in for Minecraft's net.minecraft.network.codec.PacketCodecs (class_9135): codecs of plain values
// over a packet buffer, and toList() for a VarInt-counted list.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_9135 {
    private class_9135() {
    }

    public static final class_9139<class_2540, String> field_48554 = // STRING
            class_9139.ofStatic(class_2540::method_10814, class_2540::method_19772);

    public static final class_9139<class_2540, Integer> field_49675 = // INTEGER
            class_9139.ofStatic(class_2540::method_53002, class_2540::readInt);

    public static final class_9139<class_2540, Float> field_48552 = // FLOAT
            class_9139.ofStatic(class_2540::writeFloat, class_2540::readFloat);

    /** BOOL. Host side. */
    public static final class_9139<class_2540, Boolean> BOOL =
            class_9139.ofStatic(class_2540::method_52964, class_2540::readBoolean);

    /** toList(): a codec of a list, written as a VarInt count followed by each element. */
    public static <B extends class_2540, V> class_9139.class_9140<B, V, List<V>> method_56363() { // toList()
        return codec -> class_9139.ofStatic((buf, list) -> {
            buf.writeVarInt(list.size());
            for (V element : list) {
                codec.encode(buf, element);
            }
        }, buf -> {
            int size = buf.readVarInt();
            if (size < 0 || size > buf.readableBytes()) {
                throw new IllegalStateException("List size " + size + " is bigger than the readable bytes");
            }
            List<V> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                list.add(codec.decode(buf));
            }
            return list;
        });
    }
}
