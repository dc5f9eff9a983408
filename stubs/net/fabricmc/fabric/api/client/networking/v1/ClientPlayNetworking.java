// Stand-in for Fabric API's net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking: client-side
// receivers per payload id (a received payload is printed "[payload] <id> <payload>" and handed to its receiver
// on the same thread), and send(payload) to the server receiver of the connected player.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();

    private static class_3222 serverPlayer;

    private ClientPlayNetworking() {
    }

    /**
     * Registers the client receiver for a server-to-client payload id; the id must already be registered with
     * PayloadTypeRegistry.playS2C(). Returns false if the id already has a receiver.
     */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
                                                                        PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.playS2C().isRegistered(type)) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \""
                + type + "\" for play S2C");
        }
        if (RECEIVERS.containsKey(type)) {
            return false;
        }
        RECEIVERS.put(type, handler);
        return true;
    }

    /** Sends a payload to the server: encoded and decoded with its play C2S codec, then received there when the
     * server next handles its network input. */
    public static void send(class_8710 payload) {
        if (serverPlayer == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        class_8710 received = PayloadTypeRegistry.playC2S().transfer(payload);
        class_3222 player = serverPlayer;
        player.getServer().queueFromClient(() -> ServerPlayNetworking.receive(player, player.getServer(), received));
    }

    /** host side: the server-side player this client is connected as (null: not in game); set by the launcher. */
    public static void connect(class_3222 player) {
        serverPlayer = player;
    }

    /** host side: the server-side player this client is connected as, or null. */
    public static class_3222 connectedPlayer() {
        return serverPlayer;
    }

    /** host side: the client receives a decoded server-to-client payload (printed, then handed to its receiver). */
    @SuppressWarnings("unchecked")
    public static void receive(class_8710 payload) {
        System.out.println("[payload] " + payload.method_56479() + " " + payload);
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479());
        if (handler != null) {
            handler.receive(payload, new ClientContext(class_310.method_1551()));
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        PacketSender responseSender();
    }

    private record ClientContext(class_310 client) implements Context {
        @Override
        public PacketSender responseSender() {
            return ClientPlayNetworking::send;
        }
    }
}
