// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking: server-side receivers
// per payload id, and send(player, payload), which hands the decoded copy to the client receiver in-process.
package net.fabricmc.fabric.api.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();

    private ServerPlayNetworking() {
    }

    /**
     * Registers the server receiver for a client-to-server payload id; the id must already be registered with
     * PayloadTypeRegistry.playC2S(). Returns false if the id already has a receiver.
     */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
                                                                        PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.playC2S().isRegistered(type)) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \""
                + type + "\" for play C2S");
        }
        if (RECEIVERS.containsKey(type)) {
            return false;
        }
        RECEIVERS.put(type, handler);
        return true;
    }

    /** Sends a payload to the player's client: encoded and decoded with its play S2C codec, then received there. */
    public static void send(class_3222 player, class_8710 payload) {
        class_8710 received = PayloadTypeRegistry.playS2C().transfer(payload);
        // Unlike Fabric, which queues the packet for the client thread to handle later, the client
        // receiver runs here before send returns.
        ClientPlayNetworking.receive(received);
    }

    /** host side: the server receives a decoded client-to-server payload from this player (same thread). */
    @SuppressWarnings("unchecked")
    public static void receive(class_3222 player, MinecraftServer server, class_8710 payload) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479());
        if (handler == null) {
            System.err.println("No server receiver for payload " + payload.method_56479());
            return;
        }
        handler.receive(payload, new ServerContext(player, server));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_3222 player();

        MinecraftServer server();

        PacketSender responseSender();
    }

    private record ServerContext(class_3222 player, MinecraftServer server) implements Context {
        @Override
        public PacketSender responseSender() {
            return payload -> send(player, payload);
        }
    }
}
