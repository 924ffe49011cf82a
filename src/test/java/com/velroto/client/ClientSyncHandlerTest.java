package com.velroto.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static stubs.server.VelroToServer.assetChunk;
import static stubs.server.VelroToServer.assetMeta;
import static stubs.server.VelroToServer.definition;
import static stubs.server.VelroToServer.sha256;
import static stubs.server.VelroToServer.syncComplete;

import com.velroto.client.bridge.ResourcePackHelper;

import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.impl.resource.ResourceLoaderImpl;
import net.minecraft.client.main.Main;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.server.VelroToServer;

class ClientSyncHandlerTest {
    /**
     * Seven bytes used as an asset's contents; the tests expect exactly these bytes back from the
     * cache and from the generated dir.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    /**
     * Every buffer the client sends to the server during this test. JUnit makes a new test
     * instance per method, so the list starts empty each time.
     */
    private final List<ByteBuf> sent = new ArrayList<>();

    @BeforeEach
    void join() {
        Main.start();
        // start does nothing after its first call, but join runs before every test. It points the
        // client's sends at sent and fires JOIN again.
        Main.join((type, buf) -> sent.add(buf));
    }

    private static void deliver(ByteBuf buf) {
        Main.deliver(VelroToServer.CHANNEL, buf);
    }

    private static void deliverDefinition(String type, String id, String json) {
        deliver(definition(type, id, json.getBytes(StandardCharsets.UTF_8)));
    }

    private static DefinitionRegistry registry() {
        return VelroToClient.getDefinitionRegistry();
    }

    @Test
    void startRegistersThePayloadTypeBothWaysAndItsReceiver() {
        // One type id needs a codec in both directions and a receiver. Without the serverbound
        // codec ClientPlayNetworking.send throws, and without the clientbound codec or the
        // receiver Main.deliver drops the packet with a warning.
        Identifier type = VelroToSyncPackets.VelroToPayload.TYPE.id();
        assertNotNull(PayloadTypeRegistry.serverboundPlay().get(type));
        assertNotNull(PayloadTypeRegistry.clientboundPlay().get(type));
        assertNotNull(ClientPlayNetworking.getReceiver(type));
    }

    @Test
    void handshakeIsAcceptedAtProtocolOneOnly() {
        // Protocol 2 must be refused quietly: the client stays unconnected and sends no reply.
        deliver(VelroToServer.handshake(2, List.of("velroto")));
        assertFalse(ClientSyncHandler.isConnectedToVelroTo());
        assertTrue(sent.isEmpty());

        deliver(VelroToServer.handshake(1, List.of("velroto")));
        assertTrue(ClientSyncHandler.isConnectedToVelroTo());
        // The reply starts with the handshake-response channel byte, followed by an accepted flag
        // of true.
        assertEquals(VelroToSyncPackets.CHAN_HANDSHAKE_RESPONSE, sent.get(0).readByte());
        assertTrue(sent.get(0).readBoolean());
    }

    @Test
    void fullSyncRegistersTheContentWritesModelsAndCachesTheAsset() throws IOException {
        String asset = "synctest/textures/block/gem_block.png";
        // The cached copy is removed first so the asset has to arrive by chunk. An asset that is
        // already cached completes on its meta alone, as the cached-asset test expects.
        Files.deleteIfExists(AssetCache.getCachedFilePath(asset));
        deliverDefinition("block", "synctest:gem_block", """
                {"minecraft:block": {"components": {
                  "minecraft:destructible_by_mining": {"seconds_to_destroy": 2.5},
                  "minecraft:light_emission": 9, "minecraft:friction": 0.9, "minecraft:sound": "glass"}}}""");
        deliverDefinition("item", "synctest:gem", """
                {"minecraft:item": {"components": {
                  "minecraft:max_stack_size": 8, "minecraft:food": {"nutrition": 3}}}}""");
        deliverDefinition("entity_behavior", "synctest:golem", """
                {"minecraft:entity": {"components": {"minecraft:collision_box": {"width": 2.0}}}}""");
        // One chunk, index 0, carries all seven bytes, and the announced hash is taken over those
        // same bytes.
        deliver(assetMeta(asset, PNG.length, sha256(PNG), 1));
        deliver(assetChunk(asset, 0, PNG));
        deliver(syncComplete(3, 1, new byte[32]));

        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse("synctest:gem_block"));
        // Each component sets one block property: seconds_to_destroy 2.5 gives the destroy time,
        // light_emission 9 the light, friction 0.9 the friction, and "glass" gives
        // SoundType.GLASS.
        assertEquals(2.5f, block.defaultDestroyTime());
        assertEquals(9, block.defaultBlockState().getLightEmission());
        assertEquals(0.9f, block.getFriction());
        assertSame(SoundType.GLASS, block.getSoundType());
        // A block definition also yields a BlockItem under the same id, and that item points back
        // at the same Block instance.
        assertSame(block, ((BlockItem) BuiltInRegistries.ITEM.getValue(Identifier.parse("synctest:gem_block"))).getBlock());
        assertEquals(8, BuiltInRegistries.ITEM.getValue(Identifier.parse("synctest:gem")).getDefaultMaxStackSize());
        // The definition gives only nutrition 3, so the expected food has saturation modifier 0.6
        // and the always-eat flag false.
        assertEquals(new FoodProperties(3, 0.6f, false), BuiltInRegistries.ITEM.getValue(Identifier.parse("synctest:gem")).getFood());
        EntityType<?> golem = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse("synctest:golem"));
        assertEquals(2.0f, golem.getWidth());
        // The collision box gives only a width, so the expected height is 1.8.
        assertEquals(1.8f, golem.getHeight());
        assertNotNull(EntityRendererRegistry.get(golem));

        Path generated = ResourcePackHelper.getGeneratedDir();
        // The models land under models/<namespace>/block or item, and each one names its texture
        // at the same namespace and path.
        assertTrue(Files.readString(generated.resolve("models/synctest/block/gem_block.json")).contains("synctest:block/gem_block"));
        assertTrue(Files.readString(generated.resolve("models/synctest/item/gem.json")).contains("synctest:item/gem"));
        assertArrayEquals(PNG, Files.readAllBytes(AssetCache.getCachedFilePath(asset)));
        // The asset is written twice: once to the cache and once under the generated dir's assets
        // folder at its full id.
        assertArrayEquals(PNG, Files.readAllBytes(generated.resolve("assets").resolve(asset)));
        // The generated dir has to be a base path of a built-in pack so that the resource reload
        // serves the written files.
        assertTrue(ResourceLoaderImpl.builtinPacks().stream().anyMatch(entry -> entry.pack().basePaths().contains(generated)));
    }

    @Test
    void syncShortOfItsCountsRegistersNothing() {
        deliverDefinition("item", "shorttest:lost", "{\"minecraft:item\": {}}");
        // Two definitions are announced but only one arrives, so the sync falls short and the item
        // is never registered.
        deliver(syncComplete(2, 0, new byte[32]));
        assertNull(BuiltInRegistries.ITEM.getValue(Identifier.parse("shorttest:lost")));
    }

    @Test
    void assetChunksAreCheckedBeforeTheyComplete() throws IOException {
        Files.deleteIfExists(AssetCache.getCachedFilePath("rules/range.png"));
        // The meta announces the hash of a different byte, so the chunk that follows fails the
        // check and nothing is cached.
        deliver(assetMeta("rules/bad_hash.png", PNG.length, sha256(new byte[] {9}), 1));
        deliver(assetChunk("rules/bad_hash.png", 0, PNG));
        assertFalse(Files.exists(AssetCache.getCachedFilePath("rules/bad_hash.png")));

        deliver(assetMeta("rules/range.png", PNG.length, sha256(PNG), 1));
        // One chunk is announced, so only index 0 is valid. Index 1 must not complete the asset;
        // the in-range chunk then raises the count to 1.
        deliver(assetChunk("rules/range.png", 1, PNG));
        assertEquals(0, registry().getCompletedAssetCount());
        deliver(assetChunk("rules/range.png", 0, PNG));
        assertEquals(1, registry().getCompletedAssetCount());
    }

    @Test
    void cachedAssetsCompleteAtOnceAndEscapingIdsStayOutOfTheGeneratedDir() throws IOException {
        // Seeding the cache lets the meta complete the asset at once, so a sync that announces one
        // asset completes without any chunk.
        AssetCache.writeToCache("rules/cached.png", PNG);
        deliver(assetMeta("rules/cached.png", PNG.length, sha256(PNG), 1));
        deliver(syncComplete(0, 1, new byte[32]));
        assertTrue(registry().isSyncComplete());

        Files.deleteIfExists(AssetCache.getCachedFilePath("../escaped.png"));
        // Resolved against generated/assets, this id would reach generated/escaped.png. The cache
        // copy is still written, but nothing may appear at that spot.
        deliver(assetMeta("../escaped.png", PNG.length, sha256(PNG), 1));
        deliver(assetChunk("../escaped.png", 0, PNG));
        assertTrue(Files.exists(AssetCache.getCachedFilePath("../escaped.png")));
        assertFalse(Files.exists(ResourcePackHelper.getGeneratedDir().resolve("escaped.png")));
    }

    @Test
    void definitionsThatCannotRegisterAreSkippedAndTheOthersRegister() {
        deliverDefinition("block", "skiptest:no_wrapper", "{\"components\": {}}");
        deliverDefinition("block", "skiptest:no_seconds", """
                {"minecraft:block": {"components": {"minecraft:destructible_by_mining": {}}}}""");
        deliverDefinition("item", "skiptest:kept", "{\"minecraft:item\": {}}");
        // One block lacks the minecraft:block wrapper and one lacks seconds_to_destroy. Both are
        // skipped, yet the count of 3 includes them, and the valid item still registers.
        deliver(syncComplete(3, 0, new byte[32]));

        assertNull(BuiltInRegistries.BLOCK.getValue(Identifier.parse("skiptest:no_wrapper")));
        assertNull(BuiltInRegistries.BLOCK.getValue(Identifier.parse("skiptest:no_seconds")));
        assertNotNull(BuiltInRegistries.ITEM.getValue(Identifier.parse("skiptest:kept")));
    }

    @Test
    void definitionFieldsMapAsTheBridgesWriteThem() {
        deliverDefinition("block", "maptest:file_name", """
                {"minecraft:block": {"description": {"identifier": "maptest:renamed"},
                  "components": {"minecraft:sound": "cloth"}}}""");
        deliverDefinition("item", "maptest:good", """
                {"minecraft:item": {"components": {"minecraft:food": {"saturation_modifier": "good"}}}}""");
        deliverDefinition("item", "maptest:unknown", """
                {"minecraft:item": {"components": {"minecraft:food": {"saturation_modifier": "odd"}}}}""");
        deliver(syncComplete(3, 0, new byte[32]));

        // The description identifier wins over the id the definition was sent under, so only
        // maptest:renamed exists. Its sound "cloth" maps to SoundType.WOOL.
        assertNull(BuiltInRegistries.BLOCK.getValue(Identifier.parse("maptest:file_name")));
        assertSame(SoundType.WOOL, BuiltInRegistries.BLOCK.getValue(Identifier.parse("maptest:renamed")).getSoundType());
        // A "good" saturation_modifier gives 0.8, while an unknown value such as "odd" falls back
        // to the 0.6 of a food with none.
        assertEquals(0.8f, BuiltInRegistries.ITEM.getValue(Identifier.parse("maptest:good")).getFood().saturationModifier());
        assertEquals(0.6f, BuiltInRegistries.ITEM.getValue(Identifier.parse("maptest:unknown")).getFood().saturationModifier());
    }
}
