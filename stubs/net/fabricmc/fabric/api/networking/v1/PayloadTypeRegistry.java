// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry: the codec registered for
// each payload id, per direction (play S2C, play C2S). Sending through the in-process network encodes a payload
// with its codec into a fresh buffer and decodes a copy from it.
package net.fabricmc.fabric.api.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B extends class_2540> {
    /**
     * Only the play directions exist here; Fabric also offers configurationS2C and
     * configurationC2S registries.
     */
    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>("play S2C", class_9129::new);
    private static final PayloadTypeRegistry<class_9129> PLAY_C2S = new PayloadTypeRegistry<>("play C2S", class_9129::new);

    private final String name;
    private final Supplier<B> newBuffer;
    private final Map<class_8710.class_9154<?>, class_9139<? super B, ?>> codecs = new LinkedHashMap<>();

    private PayloadTypeRegistry(String name, Supplier<B> newBuffer) {
        this.name = name;
        this.newBuffer = newBuffer;
    }

    public static PayloadTypeRegistry<class_9129> playS2C() {
        return PLAY_S2C;
    }

    public static PayloadTypeRegistry<class_9129> playC2S() {
        return PLAY_C2S;
    }

    /** Registers the codec for a payload id; an id can only be registered once per direction. */
    public <T extends class_8710> class_8710.class_9154<T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.containsKey(id)) {
            throw new IllegalArgumentException("Packet type " + id + " is already registered (" + name + ")!");
        }
        codecs.put(id, codec);
        return id;
    }

    /** host side: whether a codec is registered for this id. */
    public boolean isRegistered(class_8710.class_9154<?> id) {
        return codecs.containsKey(id);
    }

    /** host side: the codec registered for this id, or null. */
    public class_9139<? super B, ?> getCodec(class_8710.class_9154<?> id) {
        return codecs.get(id);
    }

    /**
     * host side: encodes the payload with its registered codec into a fresh buffer and decodes the copy the other
     * side receives. An unregistered payload type throws, as Fabric does.
     */
    @SuppressWarnings("unchecked")
    public class_8710 transfer(class_8710 payload) {
        class_8710.class_9154<?> id = payload.method_56479();
        class_9139<? super B, class_8710> codec = (class_9139<? super B, class_8710>) codecs.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload " + id + " (" + payload.getClass().getName()
                + ") may not be sent as it is not registered (" + name + ")");
        }
        B buffer = newBuffer.get();
        codec.encode(buffer, payload);
        return codec.decode(buffer);
    }
}
