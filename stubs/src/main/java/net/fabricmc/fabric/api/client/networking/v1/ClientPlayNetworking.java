// Stand-in for Fabric API: the client's payload receivers, and sending to whatever it is connected to.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static BiConsumer<Identifier, ByteBuf> connection;

    private ClientPlayNetworking() {}

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                              PlayPayloadHandler<T> handler) {
        RECEIVERS.put(type.id(), handler);
    }

    /** Encodes the payload with its serverbound codec and hands it to the connection. */
    public static void send(CustomPacketPayload payload) {
        if (connection == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        Identifier type = payload.type().id();
        StreamCodec<ByteBuf, CustomPacketPayload> codec = PayloadTypeRegistry.serverboundPlay().get(type);
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + type + " is not registered serverbound");
        }
        ByteBuf buf = Unpooled.buffer();
        codec.encode(buf, payload);
        connection.accept(type, buf);
    }

    /** The receiver registered for a type, or null. Not Fabric API: the stand-in game reads it. */
    @SuppressWarnings("unchecked")
    public static PlayPayloadHandler<CustomPacketPayload> getReceiver(Identifier type) {
        return (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(type);
    }

    /** Sets where sent payloads go, or null when disconnected. Not Fabric API: the stand-in game sets it. */
    public static void connect(BiConsumer<Identifier, ByteBuf> serverConnection) {
        connection = serverConnection;
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(Minecraft client) {}
}
