/*
 * Adds a client resource pack rooted at the generated assets directory to Fabric's built-in pack
 * set, so files written there load as always-enabled resources. ensureRegistered builds Fabric's
 * internal BuiltinModPackSource, ModNioPackResources and BuiltinPackResourcesEntry through
 * reflection. It then adds the entry to ResourceLoaderImpl's static BUILTIN_PACK_RESOURCES set.
 * After the first call, later calls return immediately, and any failure is logged rather than
 * thrown.
 */
package com.velroto.client.bridge;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.fabric.api.resource.v1.pack.PackActivationType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeneratedResourcePack {
    private static final Logger LOGGER = LoggerFactory.getLogger("velroto-bridge");
    private static boolean registered = false;

    private GeneratedResourcePack() {
    }

    public static void ensureRegistered() {
        if (registered) return;

        // ResourcePackHelper is initialised before its generated directory is read below.
        ResourcePackHelper.ensureInitialized();

        try {
            Path generatedDir = ResourcePackHelper.getGeneratedDir();

            // A missing velroto-client mod container throws here and falls through to the catch,
            // so no pack is added.
            ModContainer container = FabricLoader.getInstance()
                .getModContainer("velroto-client")
                .orElseThrow(() -> new RuntimeException("velroto-client not found"));

            // Build BuiltinPackResourcesEntry directly via reflection on Fabric internals
            Class<?> builtinEntryClass = Class.forName("net.fabricmc.fabric.impl.resource.ResourceLoaderImpl$BuiltinPackResourcesEntry");
            Class<?> modNioClass = Class.forName("net.fabricmc.fabric.impl.resource.pack.ModNioPackResources");

            // PackSource
            Class<?> builtinModPackSourceClass = Class.forName("net.fabricmc.fabric.impl.resource.pack.BuiltinModPackSource");
            // The pack source is built with the velroto-client id and handed to PackLocationInfo,
            // which takes a PackSource, hence the cast.
            Object packSource = builtinModPackSourceClass.getConstructor(String.class).newInstance("velroto-client");

            // PackLocationInfo
            PackLocationInfo locationInfo = new PackLocationInfo(
                "velroto-generated",
                Component.literal("VelroTo Generated Assets"),
                (PackSource) packSource,
                Optional.empty()
            );

            // Construct ModNioPackResources directly
            Constructor<?> modNioConstructor = modNioClass.getDeclaredConstructor(
                String.class, ModContainer.class, List.class, PackType.class,
                PackActivationType.class, boolean.class, PackLocationInfo.class
            );
            modNioConstructor.setAccessible(true);
            // The pack is named velroto-generated, takes the generated directory as its only root,
            // serves client resources and is always enabled.
            Object pack = modNioConstructor.newInstance(
                "velroto-generated",
                container,
                List.of(generatedDir),
                PackType.CLIENT_RESOURCES,
                PackActivationType.ALWAYS_ENABLED,
                false,
                locationInfo
            );

            // Construct BuiltinPackResourcesEntry
            Constructor<?> entryConstructor = builtinEntryClass.getDeclaredConstructor(Component.class, modNioClass);
            entryConstructor.setAccessible(true);
            // The entry pairs the pack with its display name.
            Object entry = entryConstructor.newInstance(
                Component.literal("VelroTo Generated Assets"),
                pack
            );

            // Inject into BUILTIN_PACK_RESOURCES
            Class<?> implClass = Class.forName("net.fabricmc.fabric.impl.resource.ResourceLoaderImpl");
            Field builtinField = implClass.getDeclaredField("BUILTIN_PACK_RESOURCES");
            builtinField.setAccessible(true);
            @SuppressWarnings("unchecked")
            Set<Object> builtinSet = (Set<Object>) builtinField.get(null);
            // Adding the entry to this static set is the only step that exposes the pack; the
            // objects built above are otherwise unreferenced.
            builtinSet.add(entry);

            LOGGER.info("Registered generated assets resource pack at {}", generatedDir);

        } catch (Exception e) {
            LOGGER.error("Failed to register generated resource pack", e);
        }
        // The flag is set outside the try, so a failed attempt also counts as registered and later
        // calls do not retry.
        registered = true;
    }
}
