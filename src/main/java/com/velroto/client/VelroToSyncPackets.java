/*
 * Defines the wire constants and one custom payload type, velroto:hybrid, used in both directions.
 * Its raw buffer begins with a sub-channel byte from the CHAN constants, followed by that
 * sub-channel's fields. Registering the type and registering the client receiver are separate
 * calls.
 */
package com.velroto.client;

import io.netty.buffer.ByteBuf;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class VelroToSyncPackets {
    public static final int HANDSHAKE_VERSION = 1;

    public static final byte CHAN_HANDSHAKE = 0;
    public static final byte CHAN_DEFINITION = 1;
    public static final byte CHAN_ASSET_META = 2;
    public static final byte CHAN_ASSET_CHUNK = 3;
    public static final byte CHAN_SYNC_COMPLETE = 4;
    public static final byte CHAN_ENTITY_EVENT = 5;
    public static final byte CHAN_BLOCK_EVENT = 6;
    public static final byte CHAN_ANIMATION_TRIGGER = 7;
    public static final byte CHAN_HANDSHAKE_RESPONSE = 8;

    /**
     * Animation ids carried by animation-trigger packets and matched by the sleep manager.
     */
    public static final int ANIM_SLEEP_SIDEWAYS = 1;
    public static final int ANIM_WAKE_UP = 2;

    private VelroToSyncPackets() {}

    public record VelroToPayload(FriendlyByteBuf buf) implements CustomPacketPayload {
        public static final Type<VelroToPayload> TYPE =
                new Type<>(Identifier.fromNamespaceAndPath("velroto", "hybrid"));

        /**
         * Encoding writes a slice, so the payload's own reader index is unchanged. Decoding copies
         * all remaining readable bytes into a new buffer held by the payload.
         */
        public static final StreamCodec<ByteBuf, VelroToPayload> CODEC = StreamCodec.of(
                (buf, payload) -> buf.writeBytes(payload.buf.slice()),
                buf -> new VelroToPayload(new FriendlyByteBuf(buf.readBytes(buf.readableBytes())))
        );

        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public static void register() {
        // Registered in both directions so the same payload can carry the handshake response to
        // the server.
        PayloadTypeRegistry.serverboundPlay().register(VelroToPayload.TYPE, VelroToPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(VelroToPayload.TYPE, VelroToPayload.CODEC);
    }

    public static void registerHandlers(ClientSyncHandler syncHandler) {
        ClientPlayNetworking.registerGlobalReceiver(VelroToPayload.TYPE, syncHandler::handlePacket);
    }
}
