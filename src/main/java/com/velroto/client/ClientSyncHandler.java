/*
 * Receives server packets on the VelroTo payload and routes each one by its first byte to a
 * handler that reads fields in a fixed order. A handshake with a matching version sets the shared
 * connected flag and sends an answer. Definition and asset packets fill the DefinitionRegistry,
 * and finished assets are written to AssetCache and to the generated resource pack. A
 * sync-complete packet compares counts and, when everything has arrived, registers every stored
 * definition through the bridges. Joining a server resets the flag, the registry and the sleep
 * state, so each connection syncs from scratch.
 */
package com.velroto.client;

import com.velroto.client.bridge.BlockBridge;
import com.velroto.client.bridge.EntityBridge;
import com.velroto.client.bridge.GeneratedResourcePack;
import com.velroto.client.bridge.ItemBridge;
import com.velroto.client.bridge.ModelGenerator;
import com.velroto.client.bridge.ResourcePackHelper;

import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientSyncHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger("velroto-client");
    /**
     * Static so other code can read it through isConnectedToVelroTo without a handler instance; it
     * is false until a handshake with the expected version succeeds.
     */
    private static boolean connectedToVelroTo = false;

    public static boolean isConnectedToVelroTo() {
        return connectedToVelroTo;
    }

    private final DefinitionRegistry registry;

    public ClientSyncHandler(DefinitionRegistry registry) {
        this.registry = registry;
    }

    public void register() {
        // Cleared on join so that definitions and assets from a previous server never mix with the
        // new sync.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            connectedToVelroTo = false;
            registry.clear();
            SidewaysSleepManager.clear();
        });
        // Only sleep state is dropped on disconnect; registry contents stay until the next join.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            SidewaysSleepManager.clear();
        });
    }

    public void handlePacket(VelroToSyncPackets.VelroToPayload payload, ClientPlayNetworking.Context context) {
        FriendlyByteBuf buf = payload.buf();
        // The first byte is the sub-channel, and the chosen handler reads the rest of the same
        // buffer in its own field order. An unknown byte is logged and the remaining data is left
        // unread.
        byte channel = buf.readByte();

        switch (channel) {
            case VelroToSyncPackets.CHAN_HANDSHAKE -> handleHandshake(context.client(), buf);
            case VelroToSyncPackets.CHAN_DEFINITION -> handleDefinition(buf);
            case VelroToSyncPackets.CHAN_ASSET_META -> handleAssetMeta(buf);
            case VelroToSyncPackets.CHAN_ASSET_CHUNK -> handleAssetChunk(buf);
            case VelroToSyncPackets.CHAN_SYNC_COMPLETE -> handleSyncComplete(buf);
            case VelroToSyncPackets.CHAN_ENTITY_EVENT -> handleEntityEvent(buf);
            case VelroToSyncPackets.CHAN_ANIMATION_TRIGGER -> handleAnimationTrigger(buf);
            default -> LOGGER.warn("Unknown VelroTo channel: {}", channel);
        }
    }

    /**
     * Length-prefixed UTF-8: a 4-byte int byte count, then that many bytes.
     */
    private String readString(FriendlyByteBuf buf) {
        int len = buf.readInt();
        byte[] bytes = new byte[len];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private void handleHandshake(Minecraft client, FriendlyByteBuf buf) {
        try {
            int protocolVersion = buf.readInt();
            // On a mismatch the flag stays false and no response is sent.
            if (protocolVersion != VelroToSyncPackets.HANDSHAKE_VERSION) {
                LOGGER.warn("VelroTo server protocol version mismatch: server={}, client={}",
                        protocolVersion, VelroToSyncPackets.HANDSHAKE_VERSION);
                return;
            }
            int modCount = buf.readInt();
            LOGGER.info("Received VelroTo handshake: {} mod(s) require client extension", modCount);
            // Each entry must be read in full, the id string and then one flag byte, even though
            // it is only logged. Masking with 0xFF prints a negative byte such as -128 as "80".
            for (int i = 0; i < modCount; i++) {
                String modId = readString(buf);
                byte flags = buf.readByte();
                LOGGER.debug("  Mod: {} flags=0x{}", modId, Integer.toHexString(flags & 0xFF));
            }
            connectedToVelroTo = true;
            // The response is the response sub-channel byte followed by an accept boolean, sent
            // back on the same payload type.
            FriendlyByteBuf responseBuf = new FriendlyByteBuf(Unpooled.buffer());
            responseBuf.writeByte(VelroToSyncPackets.CHAN_HANDSHAKE_RESPONSE);
            responseBuf.writeBoolean(true);
            ClientPlayNetworking.send(new VelroToSyncPackets.VelroToPayload(responseBuf));
            LOGGER.info("VelroTo handshake accepted");
        } catch (Exception e) {
            LOGGER.error("Failed to handle handshake", e);
        }
    }

    private void handleDefinition(FriendlyByteBuf buf) {
        try {
            String type = readString(buf);
            String id = readString(buf);
            int jsonLen = buf.readInt();
            byte[] jsonBytes = new byte[jsonLen];
            buf.readBytes(jsonBytes);
            registry.storeDefinition(type, id, jsonBytes);
            LOGGER.debug("Received definition: {} {}", type, id);
        } catch (Exception e) {
            LOGGER.error("Failed to handle definition packet", e);
        }
    }

    private void handleAssetMeta(FriendlyByteBuf buf) {
        try {
            String assetId = readString(buf);
            long totalSize = buf.readLong();
            int hashLen = buf.readInt();
            byte[] hash = new byte[hashLen];
            buf.readBytes(hash);
            int chunkCount = buf.readInt();
            // A cached file whose hash matches is recorded as completed with an empty placeholder,
            // so it still counts toward the asset total and no chunks are expected for it.
            if (AssetCache.isCached(assetId, hash)) {
                LOGGER.debug("Asset already cached: {} ({} bytes)", assetId, totalSize);
                registry.completeAsset(assetId);
                return;
            }
            // Allocates the buffer from totalSize; chunks for an id that was never expected here
            // are ignored by the registry.
            registry.expectAsset(assetId, totalSize, hash, chunkCount);
            LOGGER.debug("Expecting asset: {} ({} bytes, {} chunks)", assetId, totalSize, chunkCount);
        } catch (Exception e) {
            LOGGER.error("Failed to handle asset meta", e);
        }
    }

    private void handleAssetChunk(FriendlyByteBuf buf) {
        try {
            String assetId = readString(buf);
            int chunkIndex = buf.readInt();
            int dataLen = buf.readInt();
            byte[] chunkData = new byte[dataLen];
            buf.readBytes(chunkData);
            // True only when this was the last chunk and the assembled bytes matched the hash;
            // otherwise nothing is written yet.
            boolean complete = registry.storeAssetChunk(assetId, chunkIndex, chunkData);
            if (complete) {
                byte[] fullData = registry.getAssetData(assetId);
                if (fullData != null) {
                    // The flat cache copy is written first, so a cache write failure skips the
                    // generated copy through the outer catch.
                    AssetCache.writeToCache(assetId, fullData);
                    maybeWriteToGeneratedDir(assetId, fullData);
                    LOGGER.debug("Asset completed and cached: {}", assetId);
                }
            }
        } catch (Exception e) {
            LOGGER.error("Failed to handle asset chunk", e);
        }
    }

    private void maybeWriteToGeneratedDir(String assetId, byte[] data) {
        try {
            Path root = ResourcePackHelper.getGeneratedDir();
            Path assetsDir = root.resolve("assets").normalize();
            // Unlike the cache, the id keeps its slashes here, so "ns/textures/block/x.png" lands
            // at assets/ns/textures/block/x.png.
            Path target = assetsDir.resolve(assetId).normalize();
            // Asset ids come from the server; keep writes inside the assets directory
            if (!target.startsWith(assetsDir)) {
                LOGGER.warn("Rejected asset path outside generated dir: {}", assetId);
                return;
            }
            Files.createDirectories(target.getParent());
            Files.write(target, data);
        } catch (Exception e) {
            LOGGER.error("Failed to write asset to generated dir: {}", assetId, e);
        }
    }

    private void handleSyncComplete(FriendlyByteBuf buf) {
        try {
            int defCount = buf.readInt();
            int assetCount = buf.readInt();
            int csLen = buf.readInt();
            byte[] checksum = new byte[csLen];
            buf.readBytes(checksum);
            // Counts arrive only at the end, so completeness is judged once, here, against what
            // has accumulated; if the sync is incomplete, nothing is registered.
            registry.setExpectedCounts(defCount, assetCount);
            if (registry.isSyncComplete()) {
                LOGGER.info("VelroTo sync complete: {} definitions, {} assets",
                        registry.getDefinitionCount(), registry.getCompletedAssetCount());
                registerAllFromDefinitions();
            } else {
                LOGGER.warn("VelroTo sync may be incomplete: {}/{} defs, {}/{} assets",
                        registry.getDefinitionCount(), defCount, registry.getCompletedAssetCount(), assetCount);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to handle sync complete", e);
        }
    }

    private void handleAnimationTrigger(FriendlyByteBuf buf) {
        try {
            long msb = buf.readLong();
            long lsb = buf.readLong();
            int animationId = buf.readInt();
            float data = buf.readFloat();
            // The two longs rebuild the entity UUID, most significant half first, and data is
            // handed to the sleep manager unchanged.
            SidewaysSleepManager.handleAnimation(new UUID(msb, lsb), animationId, data);
            LOGGER.debug("Animation trigger: uuid={}, animId={}, data={}",
                    new UUID(msb, lsb), animationId, data);
        } catch (Exception e) {
            LOGGER.error("Failed to handle animation trigger", e);
        }
    }

    /**
     * Reads the entity UUID and event id and only logs them.
     */
    private void handleEntityEvent(FriendlyByteBuf buf) {
        try {
            long msb = buf.readLong();
            long lsb = buf.readLong();
            int eventId = buf.readInt();
            LOGGER.debug("Entity event: uuid={}, eventId={}", new UUID(msb, lsb), eventId);
        } catch (Exception e) {
            LOGGER.error("Failed to handle entity event", e);
        }
    }

    private void registerAllFromDefinitions() {
        // Both resource-pack setups run before the loop, ahead of any bridge registration or model
        // generation.
        ResourcePackHelper.ensureInitialized();
        GeneratedResourcePack.ensureRegistered();
        for (DefinitionRegistry.StoredDefinition def : registry.getAllDefinitions()) {
            // Identifier.parse throws on a malformed id. That stops the remaining definitions and
            // the flushes, and the exception is caught in handleSyncComplete.
            Identifier id = Identifier.parse(def.id());
            switch (def.type()) {
                case "block" -> {
                    BlockBridge.registerFromDefinition(id, def.jsonBytes());
                    // The texture reference comes from the id: "mymod:ruby" becomes
                    // "mymod:block/ruby", and the item case below gives "mymod:item/ruby".
                    ModelGenerator.generateBlockCubeAll(id, id.getNamespace() + ":block/" + id.getPath());
                }
                case "item" -> {
                    ItemBridge.registerFromDefinition(id, def.jsonBytes());
                    ModelGenerator.generateItemHandheld(id, id.getNamespace() + ":item/" + id.getPath());
                }
                case "entity_behavior" -> EntityBridge.registerFromDefinition(id, def.jsonBytes());
                default -> LOGGER.debug("No bridge for definition type: {}", def.type());
            }
        }
        // Each bridge is flushed once, after every definition has been passed to it.
        BlockBridge.flush();
        ItemBridge.flush();
        EntityBridge.flush();
        LOGGER.info("All definitions registered via Fabric API bridges");
    }
}
